// Stand-in for Bukkit's Material: the game's item table, only the numeric ids that config.yml names. Not the real API.
package org.bukkit;

public enum Material {
	AIR(0), TNT(46), REDSTONE_BLOCK(152), WATCH(347);

	private final int id;

	Material(int id) {
		this.id = id;
	}

	/** The material of that numeric id, or null where this table has none. */
	public static Material getMaterial(int id) {
		for (Material material : values()) {
			if (material.id == id) {
				return material;
			}
		}
		return null;
	}
}
