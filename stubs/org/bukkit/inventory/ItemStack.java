// Stand-in for a stack of items: the item id, the amount and the data.
package org.bukkit.inventory;

public class ItemStack {
	private final int type;
	private final int amount;
	private final Byte data;

	/**
	 * Damage is dropped here; Bukkit keeps it.
	 */
	public ItemStack(int type, int amount, short damage, Byte data) {
		this.type = type;
		this.amount = amount;
		this.data = data;
	}

	public String toString() {
		return "item " + type + " x" + amount + " data " + data;
	}
}
