// Stand-in for the Permissions plug-in: its handler answers from plugins/Permissions/config.yml.
package com.nijikokun.bukkit.Permissions;

import com.nijiko.permissions.PermissionHandler;

import org.bukkit.plugin.java.JavaPlugin;

public class Permissions extends JavaPlugin {
	public void onEnable() {
	}

	public void onDisable() {
	}

	public PermissionHandler getHandler() {
		return new PermissionHandler(getConfiguration());
	}
}
