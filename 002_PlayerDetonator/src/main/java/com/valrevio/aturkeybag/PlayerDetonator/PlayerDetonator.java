/*
 * Loads the plugin's settings from the config into static fields, builds a named item with lore
 * from them and registers a 3x3 shaped recipe that produces it, then reacts to player events.
 * Right-clicking with an item of the configured type whose lore contains SDlore uses up one of it,
 * makes an explosion at the holder and kills them. Crafting that item is cancelled for players who
 * have neither the cancraft permission nor operator status. The static limits Dmax and CDmax are
 * read by PlayerDetonatorCommandExecutor, and quitting removes the player's name from that class's
 * shared safe set.
 */
package com.valrevio.aturkeybag.PlayerDetonator;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

public final class PlayerDetonator extends JavaPlugin implements Listener {
	
	/**
	 * These are defaults that onEnable replaces with config values; they are static so the
	 * listeners and the command executor read the same values.
	 */
	public static float SDpower = 4.0F;
	public static String SDname = ChatColor.WHITE + "Time Bomb";
	public static String SDlore = ChatColor.AQUA + "Take your enemies down with you!";
	public static String SDench = "ARROW_DAMAGE";
	public static int SDenchLevel = 1;
	public static int SDitem = 347;
	public static short SDitemData = 0;
	/**
	 * Only its type is used: onInteract compares the held item's type against it, so the data
	 * value and display name play no part in recognising the item.
	 */
	public static ItemStack SDitemCheck = new ItemStack(SDitem);
	
	/**
	 * Ingredient stacks for the nine recipe slots, each named after the shape letter it fills;
	 * only getType() is used, and the matching xData short supplies the data value.
	 */
	ItemStack A = new ItemStack(152);
	ItemStack B = new ItemStack(46);
	ItemStack C = new ItemStack(152);
	ItemStack D = new ItemStack(46);
	ItemStack E = new ItemStack(347);
	ItemStack F = new ItemStack(46);
	ItemStack G = new ItemStack(152);
	ItemStack H = new ItemStack(46);
	ItemStack I = new ItemStack(152);
	public static short AData = 0;
	public static short BData = 0;
	public static short CData = 0;
	public static short DData = 0;
	public static short EData = 0;
	public static short FData = 0;
	public static short GData = 0;
	public static short HData = 0;
	public static short IData = 0;
	
	/**
	 * Power limits that the command executor checks when a detonate or chaindetonate runs, not
	 * when /pd power sets the value.
	 */
	public static int Dmax = 40;
	public static int CDmax = 15;

	@Override
	public void onEnable() {
		
		getLogger().info("Player Detonator has been enabled!");
		getServer().getPluginManager().registerEvents(this, this);
		// The executor receives this plugin so that it can reach the server's online players and
		// the logger.
		getCommand("pd").setExecutor(new PlayerDetonatorCommandExecutor(this));
		
		// Writes the bundled config only when none exists, so the reads below use the server's
		// file whenever one is present.
		saveDefaultConfig();
		Dmax = getConfig().getInt("Detonate Max");
		CDmax = getConfig().getInt("ChainDetonate Max");
		// Power and the data shorts are read as strings and parsed; a non-numeric value throws
		// NumberFormatException here, and the rest of onEnable, including recipe registration,
		// does not run.
		SDpower = Float.parseFloat(getConfig().getString("Self Detonate Power"));
		SDname = ChatColor.WHITE + getConfig().getString("Self Detonate Name");
		// The colour prefix becomes part of the stored lore line, and both listeners match against
		// this exact prefixed string.
		SDlore = ChatColor.AQUA + getConfig().getString("Self Detonate Lore");
		SDench = getConfig().getString("Self Detonate Ench");
		SDenchLevel = getConfig().getInt("Self Detonate EnchLevel");
		SDitem = getConfig().getInt("Self Detonate Item");
		// The data value of the result item comes from the plain key "Data".
		SDitemData = Short.parseShort(getConfig().getString("Data"));
		SDitemCheck = new ItemStack(SDitem);
		
		ItemStack selfdetonator = new ItemStack(SDitem, 1, SDitemData);
		ItemMeta meta = selfdetonator.getItemMeta();
		meta.setDisplayName(SDname);
		List<String> lore = new ArrayList<String>();
		lore.add(SDlore);
		meta.setLore(lore);
		selfdetonator.setItemMeta(meta);
		// "none", in any letter case, skips the enchantment; otherwise addUnsafeEnchantment
		// applies the named enchantment even where a normal enchantment would be refused.
		if (!SDench.equalsIgnoreCase("none")) {
			selfdetonator.addUnsafeEnchantment(Enchantment.getByName(SDench), SDenchLevel);
        }
		
		A = new ItemStack(getConfig().getInt("A"));
		B = new ItemStack(getConfig().getInt("B"));
		C = new ItemStack(getConfig().getInt("C"));
		D = new ItemStack(getConfig().getInt("D"));
		E = new ItemStack(getConfig().getInt("E"));
		F = new ItemStack(getConfig().getInt("F"));
		G = new ItemStack(getConfig().getInt("G"));
		H = new ItemStack(getConfig().getInt("H"));
		I = new ItemStack(getConfig().getInt("I"));
		AData = Short.parseShort(getConfig().getString("AData"));
		BData = Short.parseShort(getConfig().getString("BData"));
		CData = Short.parseShort(getConfig().getString("CData"));
		DData = Short.parseShort(getConfig().getString("DData"));
		EData = Short.parseShort(getConfig().getString("EData"));
		FData = Short.parseShort(getConfig().getString("FData"));
		GData = Short.parseShort(getConfig().getString("GData"));
		HData = Short.parseShort(getConfig().getString("HData"));
		IData = Short.parseShort(getConfig().getString("IData"));
		
		// The recipe result carries the meta set above, so every crafted item has the lore that
		// onInteract and onCraftItemEvent look for.
		ShapedRecipe strecipe = new ShapedRecipe(selfdetonator);
		strecipe.shape(new String[] {"ABC", "DEF", "GHI"});				
		strecipe.setIngredient('A', A.getType(), AData);		
		strecipe.setIngredient('B', B.getType(), BData);		
		strecipe.setIngredient('C', C.getType(), CData);		
		strecipe.setIngredient('D', D.getType(), DData);		
		strecipe.setIngredient('E', E.getType(), EData);		
		strecipe.setIngredient('F', F.getType(), FData);	
		strecipe.setIngredient('G', G.getType(), GData);
		strecipe.setIngredient('H', H.getType(), HData);
		strecipe.setIngredient('I', I.getType(), IData);		
		getServer().addRecipe(strecipe);

	}
	
	@EventHandler
	public void onInteract(PlayerInteractEvent event){
		// The checks run from cheapest to most specific: type, then meta, then lore, then a right
		// click on a block or in the air; any other action falls through.
		if (event.getPlayer().getItemInHand().getType().equals(SDitemCheck.getType())){
			if (event.getPlayer().getItemInHand().hasItemMeta()) {
				if (event.getPlayer().getItemInHand().getItemMeta().hasLore()) {
					if (event.getPlayer().getItemInHand().getItemMeta().getLore().contains(SDlore)) {
					  if ((event.getAction().equals(Action.RIGHT_CLICK_BLOCK)) || (event.getAction().equals(Action.RIGHT_CLICK_AIR))) {
					  
							Player target = event.getPlayer();
							if (!(target.isDead())) {
					
								// One bomb is taken from the hand before the explosion and the kill,
								// so each bomb is used once.
								if (target.getItemInHand().getAmount() > 1) {
									target.getItemInHand().setAmount(target.getItemInHand().getAmount() - 1);
								} else {
									target.setItemInHand(null);
								}
								// The explosion uses SDpower, and setHealth(0) then kills the
								// holder even if the blast alone did not.
								target.getWorld().createExplosion(target.getLocation(), SDpower);
								target.setHealth(0);
							}
					  }
					}
				}
			}
		}
	}
	
	@EventHandler()
	public void onCraftItemEvent(CraftItemEvent event) {
	    ItemStack item = event.getCurrentItem();
	 	       
	    // getCurrentItem is the crafting result; only results whose lore contains SDlore are
	    // checked, and every other craft passes unchanged.
	    if (item != null && item.hasItemMeta() && item.getItemMeta().hasLore()
	    		&& item.getItemMeta().getLore().contains(SDlore)) {
		    Player player = (Player) event.getWhoClicked();
		    // A player with the permission, or an operator, crafts normally; anyone else gets a
		    // message and the craft is cancelled.
		    if (!(player.hasPermission("PlayerDetonator.cancraft"))) {		
			   if (player.isOp()) {
				 return;
				}
			    player.sendMessage("You don't have permission to craft that item!");
			    event.setCancelled(true);
			    return;
		    }
		    return;
	    }
     }
	
	@EventHandler
	public void onPlayerQuit(PlayerQuitEvent event) {
		Player player = event.getPlayer();
		// Keeps names of offline players out of safe, so a player who rejoins starts without
		// immunity.
		PlayerDetonatorCommandExecutor.safe.remove(player.getName());
	}
	
	@Override
	public void onDisable() {
		// Only warns the immune players; this method does not clear the static safe set itself.
		for (Player player : getServer().getOnlinePlayers()) {
			if (PlayerDetonatorCommandExecutor.safe.contains(player.getName())){
				player.sendMessage("You are no longer immune to chaining effects!");
				player.sendMessage("Player Detonator is reloading.");
			}
		}
		
		getLogger().info("Player Detonator has been disabled!");
	}
	

}
