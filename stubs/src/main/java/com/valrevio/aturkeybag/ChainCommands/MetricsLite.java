// Stand-in for the MetricsLite statistics client, whose service can't be reached here: it sends nothing.
package com.valrevio.aturkeybag.ChainCommands;

import java.io.IOException;

import org.bukkit.plugin.java.JavaPlugin;

public class MetricsLite {
	private final JavaPlugin plugin;

	public MetricsLite(JavaPlugin plugin) throws IOException {
		this.plugin = plugin;
	}

	public boolean start() {
		plugin.getLogger().info("MetricsLite stand-in: no statistics are sent");
		return true;
	}
}
