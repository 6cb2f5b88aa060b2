// Stand-in for the Permissions plug-in's handler: the groups of each user and the nodes of each group, per world, from that plug-in's config.yml.
package com.nijiko.permissions;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.util.config.Configuration;

public class PermissionHandler {
	private final Configuration config;

	public PermissionHandler(Configuration config) {
		this.config = config;
	}

	public String[] getGroups(String world, String name) {
		return config.getStringList(world + ".users." + name, List.of("default")).toArray(new String[0]);
	}

	public String getGroup(String world, String name) {
		return getGroups(world, name)[0];
	}

	public boolean has(Player player, String node) {
		final String world = player.getWorld().getName();
		for (String group : getGroups(world, player.getName())) {
			if (config.getStringList(world + ".groups." + group, List.of()).contains(node)) {
				return true;
			}
		}
		return false;
	}
}
