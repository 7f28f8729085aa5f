/*
 * Handles /pd by computing four permission flags, which operators and non-player senders always
 * pass, and then testing the first argument in a fixed order: help, self safe toggle, safelist,
 * argument-count checks, power, targeted safe toggle, detonate, chaindetonate and chainkill. State
 * is shared through static fields: safe holds immune names, chained holds the names already
 * reached in the running chain, and playerList holds the online names, rebuilt before each
 * targeted command. The chain commands recurse through the pairs ChainDetonate/ChainDetonate2 and
 * ChainKill/ChainKill2, spreading from each victim to non-safe players within chainpower blocks.
 * /pd power sets both power and chainpower.
 */
package com.valrevio.aturkeybag.PlayerDetonator;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class PlayerDetonatorCommandExecutor implements CommandExecutor {
	
	/**
	 * Targets are matched against this set with HashSet.contains, so a name must equal an online
	 * player's name exactly, including letter case.
	 */
	public static Set<String> playerList = new HashSet<String>();
	/**
	 * Names immune to chain effects; PlayerDetonator removes a name when that player quits.
	 */
	public static Set<String> safe = new HashSet<String>();
	/**
	 * Cleared and seeded with the target at the start of each chain command; a name is added
	 * before recursing from it, so no player is processed twice in one chain and the recursion
	 * ends.
	 */
	public static Set<String> chained = new HashSet<String>();
	/**
	 * Both fields are set from the same argument: power is the blast strength and chainpower the
	 * spread radius in blocks. For example, /pd power 10 gives blasts of 10 that spread to players
	 * within 10 blocks.
	 */
	public static float power = 7.0F;
	public static double chainpower = 7;
	private PlayerDetonator playerdetonator;
	
	public PlayerDetonatorCommandExecutor(PlayerDetonator playerdetonator) {
		
		this.playerdetonator = playerdetonator;
	}

	public boolean onCommand(CommandSender sender, Command cmd,String label,String[] args){
		if (cmd.getName().equalsIgnoreCase("pd")) {
				
				// Any sender that is not a Player, such as the console, gets every flag set to
				// true.
				boolean CanDet = sender.hasPermission("PlayerDetonator.detonate") || sender.isOp() || !(sender instanceof Player);
				boolean CanChainDet = sender.hasPermission("PlayerDetonator.chaindetonate") || sender.isOp() || !(sender instanceof Player);
				boolean CanPower = sender.hasPermission("PlayerDetonator.power") || sender.isOp() || !(sender instanceof Player);
				boolean CanSafe = sender.hasPermission("PlayerDetonator.safe") || sender.isOp() || !(sender instanceof Player);
				
				// This only rejects senders with none of the four flags; each subcommand then
				// checks its own flag.
				if ((!CanDet) && (!CanChainDet) && (!CanPower) && (!CanSafe)) {
					sender.sendMessage("You don't have permission to do that!");
					return true;
				}
				
				if (args.length<=0) {
					sender.sendMessage("Not enough arguments!");
					InfoArea(sender);
					return true;
				}
				
				if ((args[0].equalsIgnoreCase("help")) || (args[0].equalsIgnoreCase("h"))) {
					sender.sendMessage("Player Detonator help:");
					InfoArea(sender);
					return true;
				}
				
				// The length-1 condition limits this branch to toggling the sender; "safe"
				// followed by a name falls through to the targeted toggle further down.
				if (((args[0].equalsIgnoreCase("safe")) || (args[0].equalsIgnoreCase("s"))) && (args.length== 1)) {
					if (!CanSafe) {
						sender.sendMessage("You don't have permission to do that!");
						return true;
					}
					if (!(sender instanceof Player)) {
						sender.sendMessage("You must be a player to do that!");
						return true;
					}
					if (!safe.contains(sender.getName())) {
						safe.add(sender.getName());
						sender.sendMessage("You are now immune to chaining effects!");
						return true;
					}
					if (safe.contains(sender.getName())) {
						safe.remove(sender.getName());
						sender.sendMessage("You are no longer immune to chaining effects!");
						return true;
					}
					return true;
				}
				
				if (((args[0].equalsIgnoreCase("safelist")) || (args[0].equalsIgnoreCase("sl")))) {
					if (!CanSafe) {
						sender.sendMessage("You don't have permission to do that!");
						return true;
					}
					sender.sendMessage("Players currently safe:");
					sender.sendMessage(safe.toString());
					return true;
				}
				
				// From here every subcommand needs exactly two arguments; for example, "/pd d"
				// alone or "/pd d a b" stops here and prints the usage.
				if (args.length <= 1) {
					sender.sendMessage("Not enough arguments!");
					InfoArea(sender);
					return true;
				}
				
				if (args.length >=3) {
					sender.sendMessage("Too many arguments!");
					InfoArea(sender);
					return true;
				}
				
				if ((args[0].equalsIgnoreCase("power")) || (args[0].equalsIgnoreCase("p"))) {
					if (!CanPower) {
						sender.sendMessage("You don't have permission to do that!");
						return true;
					}
					
					String P = args[1];
					// parseFloat runs first, so a bad number throws before either field changes.
					try {
						power = Float.parseFloat(P);
						chainpower = Double.parseDouble(P);
					} catch (NumberFormatException e) {
						sender.sendMessage(P + " is not a number!");
						InfoArea(sender);
						return true;
					}
					
					// The change is announced to every online operator and every player holding
					// any of the four permissions, and it is also logged.
					for (Player player : playerdetonator.getServer().getOnlinePlayers()) {
			            if (player.isOp() || player.hasPermission("PlayerDetonator.detonate") || player.hasPermission("PlayerDetonator.chaindetonate") || player.hasPermission("PlayerDetonator.power") || player.hasPermission("PlayerDetonator.safe")) {
			                
				            player.sendMessage("Players will now detonate with an explosive power of " + P + "!");
			            }
			        }
					playerdetonator.getLogger().info("Players will now detonate with an explosive power of " + P + "!");
					return true;
				}
				
				// Rebuilt just before the targeted subcommands, so the online check reflects the
				// players present at this moment.
				playerList.clear();
		        for (Player player : playerdetonator.getServer().getOnlinePlayers()) {
		            playerList.add(player.getName());
		        }
				
				if ((args[0].equalsIgnoreCase("safe")) || (args[0].equalsIgnoreCase("s"))) {
					
					if (!CanSafe) {
						sender.sendMessage("You don't have permission to do that!");
						return true;
					}
					
					// Beyond this point the name is known to be online, and getPlayer resolves it
					// to the Player object.
					if (!playerList.contains(args[1])) {
						sender.sendMessage("Target isn't online or is spelt wrong!");
						return true;
					}
					Player chainsafe = playerdetonator.getServer().getPlayer(args[1]);
					
					if (!safe.contains(chainsafe.getName())) {
						safe.add(chainsafe.getName());
						chainsafe.sendMessage("You are now immune to chaining effects!");
						sender.sendMessage(chainsafe.getName() + " is now immune to chaining effects!");
						return true;
					}
					if (safe.contains(chainsafe.getName())) {
						safe.remove(chainsafe.getName());
						chainsafe.sendMessage("You are no longer immune to chaining effects!");
						sender.sendMessage(chainsafe.getName() + " is no longer immune to chaining effects!");
						return true;
					}
					return true;	
				}
		        
				
				if ((args[0].equalsIgnoreCase("detonate")) || (args[0].equalsIgnoreCase("d"))) {
					
					if (!CanDet) {
						sender.sendMessage("You don't have permission to do that!");
						return true;
					}
					
					if (!playerList.contains(args[1])) {
						sender.sendMessage("Target isn't online or is spelt wrong!");
						return true;
					}
					
					// Because the limit is checked at use, /pd power accepts any value. With
					// defaults, power 20 is refused here only if Dmax is below 20, and
					// chaindetonate refuses anything above CDmax, which defaults to 15.
					if (power > PlayerDetonator.Dmax) {
						sender.sendMessage("Power can't exceed " + PlayerDetonator.Dmax);
						return true;
					}
					
					Player target = playerdetonator.getServer().getPlayer(args[1]);
					// The explosion comes first; setHealth(0) then kills the target only if they
					// survived it.
					target.getWorld().createExplosion(target.getLocation(), power);
					if (!(target.isDead())) {
						target.setHealth(0);
					}
					// A player sender gets a confirmation and the target is told who did it; a
					// console sender is logged instead.
					if (sender instanceof Player) {
						sender.sendMessage("You detonated " + target.getName() + "!");
						target.sendMessage("You were detonated by " + sender.getName() + "!");
					} else {
						target.sendMessage("You were detonated by the console!");
						playerdetonator.getLogger().info("Console detonated " + target.getName() + "!");
					}
					return true;
				}
				
				if ((args[0].equalsIgnoreCase("chaindetonate")) || (args[0].equalsIgnoreCase("cd"))) {
					if (!CanChainDet) {
						sender.sendMessage("You don't have permission to do that!");
						return true;
					}
					
					if (!playerList.contains(args[1])) {
						sender.sendMessage("Target isn't online or is spelt wrong!");
						return true;
					}
					
					if (power > PlayerDetonator.CDmax) {
						sender.sendMessage("Power can't exceed " + PlayerDetonator.CDmax);
						return true;
					}
					
					Player target = playerdetonator.getServer().getPlayer(args[1]);
					// Clearing drops names left from any earlier chain, and seeding the target
					// keeps the spread from coming back to it.
					chained.clear();
					chained.add(target.getName());
					ChainDetonate(target, sender);
					return true;				
				}
				
				
				
				// Unlike the other two targeted commands, chainkill checks no power limit; it uses
				// chainpower only as the radius.
				if ((args[0].equalsIgnoreCase("chainkill")) || (args[0].equalsIgnoreCase("ck"))) {
					if (!CanChainDet) {
						sender.sendMessage("You don't have permission to do that!");
						return true;
					}
					
					if (!playerList.contains(args[1])) {
						sender.sendMessage("Target isn't online or is spelt wrong!");
						return true;
					}								
					Player target = playerdetonator.getServer().getPlayer(args[1]);
					
					chained.clear();
					chained.add(target.getName());
					ChainKill(target, sender);
					return true;	
				}
				
			}
			return false;
				
	}
	
	/**
	 * Prints the usage lines; the stated default of 7 matches the initial values of power and
	 * chainpower.
	 */
	private void InfoArea(CommandSender sender) {
				
		sender.sendMessage("/pd power [number] - Changes explosive power (default 7).");
		sender.sendMessage("/pd detonate [player] - Causes the player to explode.");
		sender.sendMessage("/pd chainDetonate [player] - Causes the player to explode. Any players hit by the explosion also explode.");
		sender.sendMessage("/pd chainKill [player] - Kills the target, chaining to any targets within range (defined by power).");
		sender.sendMessage("/pd safe [player] - Enable/disable immunity to chaining effects for the player. Targets you if left blank.");
		sender.sendMessage("/pd safelist - Lists all players currently safe.");
		sender.sendMessage("/pd help - Shows these commands.");
	}
	
	/**
	 * The target is harmed only when it is not safe, but the spread runs from its location in
	 * every case, so a safe target can still start a chain. With chainpower 7 and players A, B and
	 * C in a line at 0, 5 and 11, A reaches B, and B's own pass reaches C, because C is 6 from B
	 * although 11 from A.
	 */
	private boolean ChainDetonate(Player target, CommandSender sender) {
					
		if (!safe.contains(target.getName())) {
			target.getWorld().createExplosion(target.getLocation(), power);
			if (!(target.isDead())) {
				target.setHealth(0);
			}
			if (sender instanceof Player) {
				sender.sendMessage("You chain detonated " + target.getName() + "!");
				target.sendMessage("You were chain detonated by " + sender.getName() + "!");
			} else {
				target.sendMessage("You were chain detonated by the console!");
			}
			playerdetonator.getLogger().info("Console chain detonated " + target.getName() + "!");
		}
			
		for (Player nearby : playerdetonator.getServer().getOnlinePlayers()) {
			// The same-world check comes before the distance check, because Location.distance
			// throws IllegalArgumentException when the two locations are in different worlds.
			if (nearby.getWorld().equals(target.getWorld())) {
				if (nearby.getLocation().distance(target.getLocation()) <= chainpower) {
					if (!chained.contains(nearby.getName())) {
						if (!safe.contains(nearby.getName())) {
							// Marking a player before the recursive call keeps nested passes from
							// picking them up again.
							chained.add(nearby.getName());
							ChainDetonate2(nearby, sender);
						}
					}
				}
			}
		}
		return true;
			
	}
	
	/**
	 * Unlike ChainDetonate, this never checks safe for nearby, because callers pass only players they
	 * have already screened.
	 */
	private boolean ChainDetonate2(Player nearby, CommandSender sender) {
		
		// The blast uses the current power, the same strength that detonate uses.
		nearby.getWorld().createExplosion(nearby.getLocation(), power);
			
		if (!(nearby.isDead())) {
			nearby.setHealth(0);
		}
		if (sender instanceof Player) {
			sender.sendMessage("You chain detonated " + nearby.getName() + "!");
			nearby.sendMessage("You were chain detonated by " + sender.getName() + "!");
		} else {
			nearby.sendMessage("You were chain detonated by the console!");
		}
		playerdetonator.getLogger().info("Console chain detonated " + nearby.getName() + "!");
			
		// The same spreading rule as in ChainDetonate, which is called back for each new player;
		// its safe check passes because this loop has already screened the player.
		for (Player target : playerdetonator.getServer().getOnlinePlayers()) {
			if (target.getWorld().equals(nearby.getWorld())) {
				if (target.getLocation().distance(nearby.getLocation()) <= chainpower) {
					if (!chained.contains(target.getName())) {
						if (!safe.contains(target.getName())) {
							chained.add(target.getName());
							ChainDetonate(target, sender);
						}
					}
				}
			}	
		}
		return true;	
	}
	
	
	/**
	 * Has the same structure as ChainDetonate, but the blast strength is 0.0F, so setHealth(0)
	 * does the killing while chainpower still sets the spread radius.
	 */
	private boolean ChainKill(Player target, CommandSender sender) {
		
		if (!safe.contains(target.getName())) {
			target.getWorld().createExplosion(target.getLocation(), 0.0F);
			if (!(target.isDead())) {
				target.setHealth(0);
			}
			if (sender instanceof Player) {
				sender.sendMessage("You chain killed " + target.getName() + "!");
				target.sendMessage("You were chain killed by " + sender.getName() + "!");
			} else {
				target.sendMessage("You were chain killed by the console!");
			}
			playerdetonator.getLogger().info("Console chain killed " + target.getName() + "!");
		}
			
		for (Player nearby : playerdetonator.getServer().getOnlinePlayers()) {
			if (nearby.getWorld().equals(target.getWorld())) {
				if (nearby.getLocation().distance(target.getLocation()) <= chainpower) {
					if (!chained.contains(nearby.getName())) {
						if (!safe.contains(nearby.getName())) {
							chained.add(nearby.getName());
							ChainKill2(nearby, sender);
						}
					}
				}
			}
		}
		return true;
			
	}
	
	/**
	 * Mirrors ChainDetonate2 with a zero-strength blast, recursing back into ChainKill for each
	 * newly reached player.
	 */
	private boolean ChainKill2(Player nearby, CommandSender sender) {
		
		nearby.getWorld().createExplosion(nearby.getLocation(), 0.0F);
			
		if (!(nearby.isDead())) {
			nearby.setHealth(0);
		}
		if (sender instanceof Player) {
			sender.sendMessage("You chain killed " + nearby.getName() + "!");
			nearby.sendMessage("You were chain killed by " + sender.getName() + "!");
		} else {
			nearby.sendMessage("You were chain killed by the console!");
		}
		playerdetonator.getLogger().info("Console chain killed " + nearby.getName() + "!");
			
		// A player is marked in chained before the recursive call, so each name is handled at most
		// once in a single chain kill.
		for (Player target : playerdetonator.getServer().getOnlinePlayers()) {
			if (target.getWorld().equals(nearby.getWorld())) {
				if (target.getLocation().distance(nearby.getLocation()) <= chainpower) {
					if (!chained.contains(target.getName())) {
						if (!safe.contains(target.getName())) {
							chained.add(target.getName());
							ChainKill(target, sender);
						}
					}
				}
			}	
		}
		return true;	
	}
		
}
