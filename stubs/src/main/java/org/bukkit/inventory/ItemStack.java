// Stand-in for Bukkit's ItemStack: an item known by its numeric id, with amount, data, meta and enchantments. Not the real API.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
	private final Material type;
	private int amount;
	private final short data;
	private final Map<Enchantment, Integer> enchantments = new HashMap<Enchantment, Integer>();
	private ItemMeta meta;

	public ItemStack(int type) {
		this(type, 1, (short) 0);
	}

	public ItemStack(int type, int amount, short data) {
		this.type = Material.getMaterial(type);
		this.amount = amount;
		this.data = data;
	}

	public Material getType() {
		return type;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public boolean hasItemMeta() {
		return meta != null;
	}

	/** The item's meta, or a new empty one that counts only once it is set back. */
	public ItemMeta getItemMeta() {
		return meta == null ? new ItemMeta() : meta;
	}

	public boolean setItemMeta(ItemMeta meta) {
		this.meta = meta;
		return true;
	}

	public void addUnsafeEnchantment(Enchantment enchantment, int level) {
		enchantments.put(enchantment, level);
	}

	@Override
	public String toString() {
		return amount + " " + type + ":" + data + (meta == null ? "" : " " + meta) + " " + enchantments;
	}
}
