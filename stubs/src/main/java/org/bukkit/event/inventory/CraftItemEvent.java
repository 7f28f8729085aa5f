// Stand-in for Bukkit's CraftItemEvent: a player takes a recipe's result, unless a listener cancels it. Not the real API.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class CraftItemEvent {
	private final ItemStack item;
	private final Player whoClicked;
	private boolean cancelled;

	public CraftItemEvent(ItemStack item, Player whoClicked) {
		this.item = item;
		this.whoClicked = whoClicked;
	}

	public ItemStack getCurrentItem() {
		return item;
	}

	public Player getWhoClicked() {
		return whoClicked;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
}
