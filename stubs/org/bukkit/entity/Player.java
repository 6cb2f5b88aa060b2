// Stand-in for a player online: an op holds every node, any other player the nodes that ./permissions.yml grants them.
package org.bukkit.entity;

import java.util.List;

import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public class Player implements CommandSender {
	private final String name;
	private final World world;
	private final boolean op;
	private final List<String> nodes;
	private final PlayerInventory inventory;

	public Player(String name, World world, boolean op, List<String> nodes) {
		this.name = name;
		this.world = world;
		this.op = op;
		this.nodes = nodes;
		this.inventory = new PlayerInventory(name);
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return name;
	}

	public World getWorld() {
		return world;
	}

	public PlayerInventory getInventory() {
		return inventory;
	}

	public boolean isOp() {
		return op;
	}

	/**
	 * Ops pass every node here; in Bukkit a node declared with default false is withheld from ops
	 * too.
	 */
	public boolean hasPermission(String node) {
		return op || nodes.contains(node);
	}

	public void sendMessage(String message) {
		System.out.println("[" + name + "] " + message);
	}
}
