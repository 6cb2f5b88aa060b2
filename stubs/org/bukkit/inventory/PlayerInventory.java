// Stand-in for a player's inventory: keeps the stacks it is given and prints each one.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

public class PlayerInventory {
	private final String owner;
	private final List<ItemStack> items = new ArrayList<ItemStack>();

	public PlayerInventory(String owner) {
		this.owner = owner;
	}

	/**
	 * Unlike Bukkit, keeps all stacks and returns no leftovers.
	 */
	public void addItem(ItemStack... stacks) {
		for (ItemStack stack : stacks) {
			items.add(stack);
			System.out.println("[" + owner + "'s inventory] + " + stack);
		}
	}
}
