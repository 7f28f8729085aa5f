// Stand-in for Bukkit's ChatColor: only the colours the plug-ins use. Not the real API.
package org.bukkit;

public enum ChatColor {
	AQUA('b'), WHITE('f');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00A7" + code;
	}
}
