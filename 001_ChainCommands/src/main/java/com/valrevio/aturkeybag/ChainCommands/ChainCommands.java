package com.valrevio.aturkeybag.ChainCommands;

import java.io.IOException;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

public final class ChainCommands extends JavaPlugin implements Listener{

	/**
	 * Replaced in onEnable by the configured MaxRadius. Only senders without the noradius
	 * permission are held to it.
	 */
	public static double MaxRadius = 100000;
	@Override
	public void onEnable(){
		this.getLogger().info("Chain commands has been enabled!");
		this.getServer().getPluginManager().registerEvents(this, this);
	      
		//writes the default config if there isn't one yet
		saveDefaultConfig();
		
		//assigns max radius
		ChainCommands.MaxRadius = getConfig().getDouble("MaxRadius");

		//registers executors
		getCommand("chain").setExecutor(new ChainCommandsCommandExecutor(this));
		
		//allows for statistics to be collected
		try
		{
			MetricsLite metrics = new MetricsLite(this);
			metrics.start();
		}
		catch (IOException e)
		{
			// Failed to submit the stats :-(
		}
		
		//Creates a config section called groups if there isn't one, 
		//it will be a list of the players in each group
		if (getConfig().getConfigurationSection("Groups") == null) {
			getConfig().createSection("Groups");
		}
		saveConfig();
	}
	
	@EventHandler
	public void onPlayerQuit(PlayerQuitEvent event) {
		Player player = event.getPlayer();
		// Safe status is keyed by name and held only in memory, so it ends when the player leaves.
		ChainCommandsCommandExecutor.safe.remove(player.getName());
	}
	
	@Override
	public void onDisable(){
		
		//tells players who are safe from being chain commanded that they lose that on reload
		for(Player player : getServer().getOnlinePlayers()){
			// The safe set is never written to the config, so nobody keeps it across a reload.
			if(ChainCommandsCommandExecutor.safe.contains(player.getName())){
				player.sendMessage("You are no longer unaffected by chained commands!");
				player.sendMessage("Chain Commands is reloading.");
			}
		}

		this.getLogger().info("Chain commands has been disabled!");
	}
}
