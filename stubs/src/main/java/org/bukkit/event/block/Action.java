// Stand-in for Bukkit's Action: only the right clicks. Not the real API.
package org.bukkit.event.block;

public enum Action {
	RIGHT_CLICK_AIR, RIGHT_CLICK_BLOCK
}
