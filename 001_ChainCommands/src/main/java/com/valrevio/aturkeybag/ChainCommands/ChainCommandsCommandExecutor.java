/*
 * Handles every /chain subcommand in one method: toggling and listing who is safe, editing named
 * groups kept as config sections, and replaying a command once per target player name. onCommand
 * works out the permission flags, then matches args[0] in a fixed order: help, safelist, safe, the
 * name of an existing group, the word group, and last a numeric radius. Radius chains go through
 * ChainCmd, which spreads out from one target to every online player within the radius of anyone
 * already reached. The static sets keep state between commands; safe is also emptied per player by
 * the plugin's quit handler and read when the plugin is disabled.
 */
package com.valrevio.aturkeybag.ChainCommands;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ChainCommandsCommandExecutor implements CommandExecutor {
	
	//makes a new list which contains a list of all the players
	public static Set<String> playerList = new HashSet<String>();
	//list of all the players who are safe from being chained to other players
	public static Set<String> safe = new HashSet<String>();
	//list of all the players effected by the chain command
	public static Set<String> chained = new HashSet<String>();
	
	/**
	 * Plugin instance used for server lookups and for reading and saving the config that holds the
	 * groups.
	 */
	private ChainCommands chaincommands;
	public ChainCommandsCommandExecutor(ChainCommands chaincommands)
    {
          this.chaincommands = chaincommands;
    }
	
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if (cmd.getName().equalsIgnoreCase("chain")) {
					
			// Each flag is true for an op or for any sender that is not a Player, such as the
			// console, whatever permission nodes it has.
			boolean CanChain = sender.hasPermission("ChainCommands.canchain")||sender.isOp() ||!(sender instanceof Player);
			boolean CanSafe = sender.hasPermission("ChainCommands.cansafe")||sender.isOp() ||!(sender instanceof Player);
			boolean NoRadius = sender.hasPermission("ChainCommands.noradius")||sender.isOp() ||!(sender instanceof Player);
			
			boolean GroupChain = sender.hasPermission("ChainCommands.groupchain")||sender.isOp() ||!(sender instanceof Player);
			boolean OwnGroupChain = sender.hasPermission("ChainCommands.owngroupchain")||sender.isOp() ||!(sender instanceof Player);
			
			boolean OwnGroupEdit = sender.hasPermission("ChainCommands.owngroupedit")||sender.isOp() ||!(sender instanceof Player);
			boolean GroupEdit = sender.hasPermission("ChainCommands.groupedit")||sender.isOp() ||!(sender instanceof Player);
			
			// NoRadius is left out of this gate, so a sender with only that node is turned away
			// here.
			if(!(CanChain||CanSafe||GroupChain||OwnGroupEdit||GroupEdit||OwnGroupChain)){
				sender.sendMessage("You don't have permission to do that!");
				return true;
			}
			
			if(args.length<=0){
				sender.sendMessage("Not enough arguments!");
				this.InfoArea(sender);
				return true;
			}
			if(args[0].equalsIgnoreCase("help")||args[0].equalsIgnoreCase("h")){
				sender.sendMessage("Chain commands help:");
				this.InfoArea(sender);
				return true;
			}
		
			if(args[0].equalsIgnoreCase("safelist")||args[0].equalsIgnoreCase("sl")){
				if(CanSafe){
					sender.sendMessage("Players currently safe:");
					sender.sendMessage(safe.toString());
				}
				else{
					sender.sendMessage("You don't have permission to do that!");
				}
				return true;
			}
			
			//resets the list of player names
			playerList.clear();
			
			//sets the list of player names to equal all the current names
			for (Player player:this.chaincommands.getServer().getOnlinePlayers()){
				// Rebuilt on every call so it holds the exact names online right now; the safe
				// branch uses it for a case-sensitive exact match before the looser getPlayer
				// lookup.
				playerList.add(player.getName());
			}
			
			if(args[0].equalsIgnoreCase("safe")||args[0].equalsIgnoreCase("s")){
				if(!CanSafe){
					sender.sendMessage("You don't have permission to do that!");
					return true;
				}
				// With no name the sender toggles itself, which needs a Player; with a name the
				// named player is toggled and both sides are told.
				if(args.length==1){
					if(!(sender instanceof Player)){
						sender.sendMessage("You must be a player to do that!");
						return true;
					}
					if(!safe.contains(sender.getName())){
						safe.add(sender.getName());
						sender.sendMessage("You are now unaffected by chained commands!");
					}
					else if(safe.contains(sender.getName())){
						safe.remove(sender.getName());
						sender.sendMessage("You are no longer unaffected by chained commands!");
					}
				}
				else{
					if(!playerList.contains(args[1])){
						sender.sendMessage("Target isn't online or is spelt wrong!");
						return true;
					}
					// Only reached after the exact-name check above, so the lookup finds that
					// online player.
					Player chainsafe = this.chaincommands.getServer().getPlayer(args[1]);
						if(!safe.contains(chainsafe.getName())){
							safe.add(chainsafe.getName());
							chainsafe.sendMessage("You are now unaffected by chained commands!");
							sender.sendMessage(chainsafe.getName()+" is now unaffected by chained commands!");
						}
						else if(safe.contains(chainsafe.getName())){
							safe.remove(chainsafe.getName());
							chainsafe.sendMessage("You are no longer unaffected by chained commands!");
							sender.sendMessage(chainsafe.getName()+" is no longer unaffected by chained commands!");
					}
				}
				return true;
			}
			
			// Group names are checked before the radius is parsed, so a group called "25" is run
			// as a group and never as radius 25; group names equal to help, h, safelist, sl, safe
			// or s are caught by the earlier branches and never reach here.
			if(!(args[0].equalsIgnoreCase("group")||args[0].equalsIgnoreCase("g")) && this.chaincommands.getConfig().getConfigurationSection("Groups."+args[0])!=null){
				if(!(GroupEdit||OwnGroupEdit||GroupChain||OwnGroupChain)){
					sender.sendMessage("You don't have permission to do that!");
					return true;
				}
				if(args.length<3){
					sender.sendMessage("Not enough arguments!");
					this.InfoArea(sender);
					return true;
				}
				if(args[1].equalsIgnoreCase("add")||args[1].equalsIgnoreCase("a")){
					// Members are the child keys of Groups.<group>, so OwnGroupEdit only counts
					// when the sender's own name is a key in that group, while GroupEdit covers
					// every group.
					if(!((OwnGroupEdit&&this.chaincommands.getConfig().getConfigurationSection("Groups."+args[0]+"."+sender.getName())!=null)||GroupEdit)){
						sender.sendMessage("You don't have permission to do that!");
						return true;
					}
					
					if(this.chaincommands.getConfig().getConfigurationSection("Groups."+args[0]+"."+args[2])!=null){
						sender.sendMessage(args[2]+" is already in "+args[0]+"!");
						return true;
					}
					// A member is stored as an empty section named after the player and written to
					// disk at once; the name is not checked against online players.
					this.chaincommands.getConfig().createSection("Groups."+args[0]+"."+args[2]);
					this.chaincommands.saveConfig();
					sender.sendMessage(args[2]+" added to "+args[0]+"!");
					
					return true;
				}
				else if(args[1].equalsIgnoreCase("remove")||args[1].equalsIgnoreCase("r")){
					if(!((OwnGroupEdit&&this.chaincommands.getConfig().getConfigurationSection("Groups."+args[0]+"."+sender.getName())!=null)||GroupEdit)){
						sender.sendMessage("You don't have permission to do that!");
						return true;
					}
					
					if(this.chaincommands.getConfig().getConfigurationSection("Groups."+args[0]+"."+args[2])==null){
						sender.sendMessage(args[2]+" was not in "+args[0]+"!");
						return true;
					}
					// Setting the member key to null deletes it from the group section before
					// saving.
					this.chaincommands.getConfig().getConfigurationSection("Groups."+args[0]).set(args[2], null);
					this.chaincommands.saveConfig();
					sender.sendMessage(args[2]+" removed from "+args[0]+"!");
					
					return true;
				}
				else{
					// Any second word other than add or remove is taken as a chain request, where
					// args[1] is either "offline" or the player arg number.
					if(!(sender instanceof Player)){
						sender.sendMessage("You must be a player to do that!");
						return true;
					}
					if((OwnGroupChain&& this.chaincommands.getConfig().getConfigurationSection("Groups."+args[0]+"."+sender.getName())!=null)||GroupChain){
						// Cleared first so the report lists only the players hit by this run.
						chained.clear();
						String[] SetArgs={"","","","","","",""};
						Player psender = this.chaincommands.getServer().getPlayer(sender.getName());
						// The offline form shifts every argument one place right: args[2] is the
						// number and args[3] the command.
						if(args[1].equalsIgnoreCase("offline")){
							if(args.length<5){
								sender.sendMessage("Not enough arguments!");
								this.InfoArea(sender);
								return true;
							}
							// A chained command may not start another chain, except chain safe.
							if(args[3].equalsIgnoreCase("chain")&&!(args[4].equalsIgnoreCase("safe"))){
								sender.sendMessage("Chainception is forbidden!");
								return true;
							}
							int parg;
							try{
								// The number counts the command word as 1, so "2" puts each member
								// name into the first word after the command (slot 1).
								parg = Integer.parseInt(args[2])-1;
							}
							catch(NumberFormatException e){
								sender.sendMessage(args[2]+" is not a player arg number!");
								return true;
							}
							SetArgs[0]=args[3];
							SetArgs[1]=args[4];
							if(args.length>5){SetArgs[2]=args[5];}
							if(args.length>6){SetArgs[3]=args[6];}
							if(args.length>7){SetArgs[4]=args[7];}
							if(args.length>8){SetArgs[5]=args[8];}
							if(args.length>9){SetArgs[6]=args[9];}
							// args[3] to args[9] fill the seven slots; a longer command is refused
							// after the copy.
							if (args.length > 10){
								sender.sendMessage("Command has too many arguments! Message command probably? If this is a big problem I can fix it so please message me (ExampleAuthor) on devbukkit!");
								return true;
							}
							
							// Every member key is used whether that player is online or not, and
							// the safe set is not consulted.
							for(String GroupPlayer:this.chaincommands.getConfig().getConfigurationSection("Groups."+args[0]).getKeys(false)){
								SetArgs[parg]=GroupPlayer;
								// All seven slots are joined with single spaces, so empty slots
								// leave trailing spaces, e.g. "kick Bob" plus five more spaces.
								psender.performCommand(SetArgs[0]+" "+SetArgs[1]+" "+SetArgs[2]+" "+SetArgs[3]+" "+SetArgs[4]+" "+SetArgs[5]+" "+SetArgs[6]);
								chained.add(GroupPlayer);
							}
							sender.sendMessage("Players affected:");
							sender.sendMessage(chained.toString());
							
							//parg = args[2]
							//command = [3]/SetArgs[0]
							//arguments = [4]/SetArgs[1] etc
							return true;
						}
						
						if(args.length<4){
							sender.sendMessage("Not enough arguments!");
							this.InfoArea(sender);
							return true;
						}
						if(args[2].equalsIgnoreCase("chain")&&!(args[3].equalsIgnoreCase("safe"))){
							sender.sendMessage("Chainception is forbidden!");
							return true;
						}
						int parg;
						try{
							parg = Integer.parseInt(args[1])-1;
						}
						catch(NumberFormatException e){
							sender.sendMessage(args[1]+" is not a player arg number!");
							return true;
						}
						SetArgs[0]=args[2];
						SetArgs[1]=args[3];
						if(args.length>4){SetArgs[2]=args[4];}
						if(args.length>5){SetArgs[3]=args[5];}
						if(args.length>6){SetArgs[4]=args[6];}
						if(args.length>7){SetArgs[5]=args[7];}
						if(args.length>8){SetArgs[6]=args[8];}
						if (args.length > 9){
							sender.sendMessage("Command has too many arguments! Message command probably? If this is a big problem I can fix it so please message me (ExampleAuthor) on devbukkit!");
							return true;
						}
						
						for(String GroupPlayer:this.chaincommands.getConfig().getConfigurationSection("Groups."+args[0]).getKeys(false)){
							// Without "offline", members who are not online are skipped.
							if(this.chaincommands.getServer().getPlayer(GroupPlayer)!= null){
								SetArgs[parg]=GroupPlayer;
								psender.performCommand(SetArgs[0]+" "+SetArgs[1]+" "+SetArgs[2]+" "+SetArgs[3]+" "+SetArgs[4]+" "+SetArgs[5]+" "+SetArgs[6]);
								chained.add(GroupPlayer);
							}
						}
						sender.sendMessage("Players affected:");
						sender.sendMessage(chained.toString());
						
						//command = [2]/SetArgs[0]
						//arguments = [3]/SetArgs[1] etc
						return true;	
					}
					else{
						sender.sendMessage("You don't have permission to do that!");
						return true;
					}
				}

			}
			
			if(args[0].equalsIgnoreCase("group")||args[0].equalsIgnoreCase("g")){
				if(!(OwnGroupEdit||GroupEdit||GroupChain||OwnGroupChain)){
					sender.sendMessage("You don't have permission to do that!");
					return true;
				}
				// Group commands take two or three words: group <sub> [name].
				if(args.length>3){
					sender.sendMessage("Too many arguments!");
					this.InfoArea(sender);
					return true;
				}
				if(args.length<2){
					sender.sendMessage("Not enough arguments!");
					this.InfoArea(sender);
					return true;
				}
				if(args[1].equalsIgnoreCase("display")||args[1].equalsIgnoreCase("dis")){
					if(args.length==2){
						// Listing every group needs the general GroupEdit or GroupChain; the
						// own-group permissions only allow listing a group the sender belongs to.
						if(GroupEdit||GroupChain){
							sender.sendMessage("List of all groups:");
							sender.sendMessage(this.chaincommands.getConfig().getConfigurationSection("Groups").getKeys(false).toString());
							return true;
						}
						else{
							sender.sendMessage("You don't have permission to do that!");
							return true;
						}
					}
					else if(args.length==3){
						if(this.chaincommands.getConfig().getConfigurationSection("Groups."+args[2])==null){
							sender.sendMessage(args[2]+" does not exist!");
							return true;
						}
						if(((OwnGroupEdit||OwnGroupChain)&&this.chaincommands.getConfig().getConfigurationSection("Groups."+args[2]+"."+sender.getName())!=null)||GroupEdit||GroupChain){ 
							sender.sendMessage("List of players in group "+args[2]+":");
							sender.sendMessage(this.chaincommands.getConfig().getConfigurationSection("Groups."+args[2]).getKeys(false).toString());
							return true;
						}
						else{
							sender.sendMessage("You don't have permission to do that!");
							return true;
						}
					}
				}
				// Everything past display, namely create and delete, needs GroupEdit.
				if(!GroupEdit){
					sender.sendMessage("You don't have permission to do that!");
					return true;
				}
				// Create and delete need a group name in args[2].
				if(args.length<3&&(args[1].equalsIgnoreCase("create")||args[1].equalsIgnoreCase("c")||args[1].equalsIgnoreCase("delete")||args[1].equalsIgnoreCase("d"))){
					sender.sendMessage("Not enough arguments!");
					this.InfoArea(sender);
					return true;
				}
				if(args[1].equalsIgnoreCase("create")||args[1].equalsIgnoreCase("c")){
					if(this.chaincommands.getConfig().getConfigurationSection("Groups."+args[2])!=null){
						sender.sendMessage("Group "+args[2]+" already exists!");
						return true;
					}
					this.chaincommands.getConfig().createSection("Groups."+args[2]);
					this.chaincommands.saveConfig();
					sender.sendMessage("Created group "+args[2]+"!");
					return true;
				}
				
				if(args[1].equalsIgnoreCase("delete")||args[1].equalsIgnoreCase("d")){
					if(this.chaincommands.getConfig().getConfigurationSection("Groups."+args[2])!=null){
						// Setting the child to null under Groups removes the group and every
						// member key in it.
						this.chaincommands.getConfig().getConfigurationSection("Groups").set(args[2], null);
						this.chaincommands.saveConfig();
						sender.sendMessage("Deleted group "+args[2]+"!");
						return true;
					}
					else{
						sender.sendMessage("Group "+args[2]+" did not exist!");
						return true;
					}
				}
				// An unknown group subcommand ends here without any message.
				return true;
			}
			
			// Radius chains run each command as the sending player and measure around a target, so
			// the console cannot use them.
			if(!(sender instanceof Player)){
				sender.sendMessage("You must be a player to do that!");
				return true;
			}
			if(!CanChain){
				sender.sendMessage("You don't have permission to do that!");
				return true;
			}
			// The command takes at least one argument, the slot that the player names fill.
			if(args.length<4){
				sender.sendMessage("Not enough arguments!");
				this.InfoArea(sender);
				return true;
			}
			// A nested chain is refused unless it is chain safe or chain <group> add/remove.
			if(args[2].equalsIgnoreCase("chain")&&!(args[3].equalsIgnoreCase("safe"))&&!(args.length>4&&(args[4].equalsIgnoreCase("add")||args[4].equalsIgnoreCase("remove")))){
				sender.sendMessage("Chainception is forbidden!");
				return true;
			}
						
			Player psender = this.chaincommands.getServer().getPlayer(sender.getName());
			double radius;
			try{
				// Reached when args[0] matched no keyword and no group, so a non-number here means
				// an unknown word.
				radius = Double.parseDouble(args[0]);
			}
			catch(NumberFormatException e){
				sender.sendMessage(args[0]+" is not a group or a radius!");
				return true;
			}
			// NoRadius lifts the MaxRadius cap read from the config at enable time.
			if(!NoRadius && radius > ChainCommands.MaxRadius){
				sender.sendMessage("Radius can't exceed "+ChainCommands.MaxRadius);
				return true;
			}
			int parg;
			try{
				// Example: /chain 10 2 tp Bob Alice gives radius 10, parg 1 and SetArgs
				// ["tp","Bob","Alice","","","",""], so the first target is Bob; numbers 1 to 7
				// pick one of the seven slots, and 1 picks the command word itself.
				parg = Integer.parseInt(args[1])-1;
			}
			catch(NumberFormatException e){
				sender.sendMessage(args[1]+" is not a player arg number!");
				return true;
			}
			
			String[] SetArgs={"","","","","","",""};
		
			//copies the command and its arguments into SetArgs
			SetArgs[0]=args[2];
			SetArgs[1]=args[3];
			if(args.length>4){SetArgs[2]=args[4];}
			if(args.length>5){SetArgs[3]=args[5];}
			if(args.length>6){SetArgs[4]=args[6];}
			if(args.length>7){SetArgs[5]=args[7];}
			if(args.length>8){SetArgs[6]=args[8];}
			if (args.length > 9){
				sender.sendMessage("Command has too many arguments! Message command probably? If this is a big problem I can fix it so please message me (ExampleAuthor) on devbukkit!");
				return true;
			}
			// The first target is whatever name the sender typed in the chosen slot.
			Player target = this.chaincommands.getServer().getPlayer(SetArgs[parg]);
			if (target == null){
				sender.sendMessage("Target isn't online or is spelt wrong!");
				return true;			
			}			
			chained.clear();
			
			// A safe target still acts as the centre of the spread, but is not listed and gets no
			// command.
			if(!(safe.contains(target.getName()))){
				chained.add(target.getName());
			}
			
			this.ChainCmd(target, psender, SetArgs, radius, parg);
			
			sender.sendMessage("Players chained:");
			sender.sendMessage(chained.toString());
			return true;
		}
		return false;
	}
		
	/**
	 * Sends the usage lines shown with the help command and after argument errors.
	 */
	private void InfoArea(CommandSender sender){
		sender.sendMessage("/chain [radius] [player arg number] [command] - Chains a command");
		sender.sendMessage("/chain safe [player] - Makes a player unaffected by chaining. Targets self if left blank");
		sender.sendMessage("/chain safelist - Displays all players currently unaffected by chaining");
		sender.sendMessage("/chain group create [groupname] - Creates a group");
		sender.sendMessage("/chain group delete [groupname] - Deletes a group");
		sender.sendMessage("/chain group display - Shows all groups");
		sender.sendMessage("/chain group display [groupname] - Shows all members in a group");
		sender.sendMessage("/chain [groupname] add [playername] - Adds a player to a group");
		sender.sendMessage("/chain [groupname] remove [playername] - Removes a player from a group");
		sender.sendMessage("/chain [groupname] <offline> [player arg number] [command] - Chain a command to a group. Add 'offline' if you want offline players to also be targeted");
		sender.sendMessage("/chain help - Shows these commands");
	}
	
	/**
	 * Runs the command for target, then recurses into every unsafe, not-yet-chained player in the
	 * same world within radius of target, so the chain spreads step by step: with radius 5,
	 * players 4 and 8 blocks from Bob are both reached if the second is within 5 of the first. The
	 * sender is included too when in range and not safe.
	 */
	private boolean ChainCmd(Player target, Player psender, String[] SetArgs, double radius, int parg){		

		if(!(safe.contains(target.getName()))){
			// SetArgs is shared by every level of the recursion and overwritten in place; the
			// command string is built before recursing, so deeper calls changing the slot do no
			// harm.
			SetArgs[parg]=target.getName();
			psender.performCommand(SetArgs[0]+" "+SetArgs[1]+" "+SetArgs[2]+" "+SetArgs[3]+" "+SetArgs[4]+" "+SetArgs[5]+" "+SetArgs[6]);
		}
		
		for (Player nearby:this.chaincommands.getServer().getOnlinePlayers()){
			// Location.distance throws when the two locations are in different worlds, so the
			// world is compared first.
			if(nearby.getWorld().equals(target.getWorld())){
				if(nearby.getLocation().distance(target.getLocation())<=radius){
					// Adding to chained before recursing means each player is visited once, which
					// is what ends the recursion; the target is already in chained, so its own
					// zero distance is skipped.
					if(!(chained.contains(nearby.getName()))&&!(safe.contains(nearby.getName()))){
						chained.add(nearby.getName());
						ChainCmd(nearby,psender, SetArgs, radius, parg);
					}
				}
			}
		}
		// Always true, and the caller ignores the value.
		return true;
	}
}
