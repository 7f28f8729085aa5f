// Stand-in for Bukkit's Player: a player that a person plays from the console, with a spot, health, an item
// in hand, op status and the permissions granted to it. Not the real API.
package org.bukkit.entity;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;

public class Player implements CommandSender {
	private final Server server;
	private final String name;
	private final Location location;
	private final Set<String> permissions = new HashSet<String>();
	private boolean op;
	private double health = 20;
	private ItemStack itemInHand = new ItemStack(0);

	public Player(Server server, String name, Location location) {
		this.server = server;
		this.name = name;
		this.location = location;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void sendMessage(String message) {
		server.getLogger().info("[to " + name + "] " + message);
	}

	/** Ops hold every permission, as no plugin.yml gives one another default. */
	@Override
	public boolean hasPermission(String permission) {
		return op || permissions.contains(permission.toLowerCase());
	}

	@Override
	public boolean isOp() {
		return op;
	}

	public void setOp(boolean op) {
		this.op = op;
	}

	/** Stand-in for a permissions plug-in: grants one permission. */
	public void grant(String permission) {
		permissions.add(permission.toLowerCase());
	}

	/** Dispatches the line as this player would type it, without the slash. */
	public boolean performCommand(String command) {
		server.getLogger().info(name + " issued server command: /" + command.trim());
		return server.dispatchCommand(this, command);
	}

	public World getWorld() {
		return location.getWorld();
	}

	public Location getLocation() {
		return location;
	}

	public boolean isDead() {
		return health <= 0;
	}

	public void setHealth(double health) {
		this.health = health;
		if (isDead()) {
			server.getLogger().info(name + " died");
		}
	}

	public ItemStack getItemInHand() {
		return itemInHand;
	}

	public void setItemInHand(ItemStack item) {
		itemInHand = item == null ? new ItemStack(0) : item;
	}
}
