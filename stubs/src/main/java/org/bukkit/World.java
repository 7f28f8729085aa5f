// Stand-in for Bukkit's World: a named world with no game in it; an explosion is only printed. Not the real API.
package org.bukkit;

public class World {
	private final Server server;
	private final String name;

	public World(Server server, String name) {
		this.server = server;
		this.name = name;
	}

	public boolean createExplosion(Location location, float power) {
		server.getLogger().info("Explosion of power " + power + " at " + location);
		return true;
	}

	@Override
	public String toString() {
		return name;
	}
}
