/*
 * Adds item-spawning commands to a Bukkit plugin and limits which item IDs each group may spawn.
 * On enable, setupDependencies reads the superperms config flag; when that flag is off, it binds
 * the static handler from the Permissions plugin or falls back to lite mode. onCommand routes /i,
 * /item, /give and /slreload to their handlers. The item and give handlers parse an item name or
 * ID with an optional data value, check permission nodes, then ask checkWhitelist about the
 * config's per-group allowed or disallowed ID lists before giveItem adds the stack.
 */
package com.jalritro.spawnlist;

import com.nijiko.permissions.PermissionHandler;
import com.nijikokun.bukkit.Permissions.Permissions;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public class Spawnlist extends JavaPlugin {
	/**
	 * It is static, so it keeps its value across reloads, and setupDependencies only fills it
	 * while it is null. While it is null, no Permissions-plugin checks are made anywhere below.
	 */
	public static PermissionHandler Permissions = null;
	private boolean superPerm = false;
	/**
	 * Set true only when superperms is off and no Permissions plugin is found; when superPerm is
	 * true it keeps whatever value it had before.
	 */
	private boolean liteMode;

	public void onDisable() {
		System.out.println(this.getDescription().getName() + " V" + this.getDescription().getVersion() + " disabled. From ExampleDev");
		System.out.println("Like our plugin? Check my blog out out at http://www.devblog.example and remember to say thanks!");
	}

	public void onEnable() {
		setupDependencies();
		System.out.println(this.getDescription().getName() + " V" + this.getDescription().getVersion() + " enabled. From ExampleDev");

		// Any value other than 1 under show-warning hides the notice, and a missing key shows it.
		if (getConfiguration().getInt("show-warning", 1) == 1) {
			System.out.println("Remember: Spawnlist uses its own /item command.");
			System.out.println("If you use a plugin that has its own /item command, unexpected things may result");
			System.out.println("For your safety, please disable the /item command for all groups you want managed by Spawnlist");
		}

		if (liteMode) {
			System.out.println("Lite Mode enabled. Permissions needed for full mode. Only default/base level Spawnlist protection is available.");
		} else if (superPerm) {
			System.out.println("Detected superPerm flag, and will check superPerms instead of Permissions. Change the value in the config and restart if this is in error.");
		}
	}

	public void setupDependencies() {
		// Must run before any command handler, because superPerm and Permissions decide which
		// checks apply. A handler bound earlier is kept even if /slreload later turns superperms
		// on.
		superPerm = getConfiguration().getBoolean("superperms", false);
		if (!superPerm) {
			final Plugin test = this.getServer().getPluginManager().getPlugin("Permissions");

			if (Permissions == null) {
				if (test != null) {
					Permissions = ((Permissions) test).getHandler();
					liteMode = false;
				} else {
					liteMode = true;
				}
			}
		}
	}

	public boolean isLiteMode() {
		return liteMode;
	}

	public boolean onCommand(CommandSender sender, Command command, String commandLabel, String[] args) {
		// Matching uses the registered command name in lower case, not the alias the player typed.
		// Returning false makes Bukkit show the command's usage text.
		final String commandName = command.getName().toLowerCase();
		if (commandName.equals("i") || commandName.equals("item"))  {
			return itemCommand(sender, args);
		} else if (commandName.equals("slreload"))  {
			return reloadCommand(sender, args);
		} else if (commandName.equals("give")) {
			return giveCommand(sender, args);
		} else {
			return false;
		}
	}

	private boolean giveCommand(CommandSender sender, String[] args) {
		if (!(sender instanceof Player)) {
			sender.sendMessage("[Spawnlist] Cannot send yet from other places other then in-game");
			return true;
		}
		final Player player = (Player) sender;

		// Either permission system can deny here; in lite mode, with neither system active, every
		// player passes.
		if ((Permissions != null && !Permissions.has(player, "spawnlist.give")) ||
			(superPerm && !player.hasPermission("spawnlist.give"))) {
			player.sendMessage("\u00A7cYou do not have access to the /give command.");
			return true;
		}
		int itemAmount = 0;
		int itemId = 0;
		byte itemData = 0;
		Player given = null;
		// Accepts /give <player> <item>[:data] [amount]. For example, args "x", "35:14", "32" give
		// item 35 with data 14 and amount 32 to player x; any other argument count returns false.
		if ((args.length > 1) && (args.length < 4)) {
			
			//Sets item amount, defaulting to the stack size set in the config file. Then, parses it if a value is specified.
			if (args.length == 2) {
				itemAmount = getConfiguration().getInt("default-stack-size", 1);
			} else {
				try {
					itemAmount = Integer.parseInt(args[2]);
				} catch (NumberFormatException ex) {
					return false;
				}
			}
			
			//Sets the itemId and data, if any is specified. The value is split at a colon.
			final String[] itemArgs = args[1].split(":");
			// Only plain digit strings take the numeric path. Anything else goes to Item.getItem,
			// and any exception there, including a null result's field access, ends the command
			// with a message.
			if (itemArgs[0].matches("[0-9]+")) {
				itemId = Integer.parseInt(itemArgs[0]);
			} else {
				try {
					itemId = Item.getItem(itemArgs[0]).id;
				} catch (Exception ex) {
					player.sendMessage("\u00A7cInvalid item spelling. Try a different way, or use the ID number.");
					return true;
				}
			}
			if (itemArgs.length > 1) {
				try {
					// Byte.parseByte accepts only -128 to 127; any other value returns false and
					// shows the usage text.
					itemData = Byte.parseByte(itemArgs[1]);
				} catch (NumberFormatException ex) {
					return false;
				}
			}
			
			if (!Item.isValid(itemId)) {
				player.sendMessage("\u00A7cInvalid item ID.");
				return true;
			}

			//Gets the receiving player from the given name.
			given = getServer().getPlayer(args[0]);

			if (given == null) {
				player.sendMessage("\u00A7cNo such player. Check your spelling and try again.");
				return true;
			}
			
			//Spawnlist protection
			if (Permissions == null || Permissions.has(player, "spawnlist.spawnlisted") || !superPerm
					|| player.hasPermission("spawnlist.spawnlisted")) {
				boolean canSpawn = false;
				String group;
				
				//Gets the players group. If superPerms, from whatever the config value is. 
				//Otherwise, from Permissions with a fallback of "default"
				if (superPerm) {
					// The group comes from the config key <world>.<player name> and falls back to
					// "default".
					group = getConfiguration().getString(player.getWorld().getName() + "." + player.getName(), "default");
				} else if (Permissions != null) { 
					group = Permissions.getGroup(player.getWorld().getName(), player.getName());
				} else {
					group = "default";
				}
				// Only this one group is checked, whereas itemCommand checks every group the
				// player belongs to.
				canSpawn = checkWhitelist(player, group, itemId);
				if (!canSpawn) {
					player.sendMessage("\u00A7cYou can't spawn that.");
					return true;
				}
			}
			giveItem(given, itemId, itemAmount, itemData);
			player.sendMessage("\u00A77Item " + itemId + " given to " + given.getDisplayName());
			return true;
		} else {
			return false;
		}
	}

	private boolean reloadCommand(CommandSender sender, String[] args) {
		if (sender instanceof Player) {
			final Player player = (Player)sender;
			// A player must be an op and also pass whichever permission system is active; console
			// senders skip every check.
			if ((Permissions != null && !Permissions.has(player, "spawnlist.reload")) ||
				(superPerm && !player.hasPermission("spawnlist.reload")) ||
				!player.isOp()) {
				player.sendMessage("\u00A7cYou do not have access to the /slreload command.");
				return true;
			}
		}
		// The config is reloaded before setupDependencies so that a changed superperms flag is
		// read fresh.
		getConfiguration().load();
		setupDependencies();
		if (sender instanceof Player) {
			sender.sendMessage("\u00A7cSpawnlist Reloaded.");
		} else {
			sender.sendMessage("[Spawnlist] Spawnlist Reloaded.");
		}
		return true;
	}

	private boolean itemCommand(CommandSender sender, String[] args) {
		if (!(sender instanceof Player)) {
			sender.sendMessage("[Spawnlist] Cannot send yet from other places other then in-game");
			return true;
		}
		final Player player = (Player) sender;
		if ((Permissions != null && !Permissions.has(player, "spawnlist.item")) ||
				(superPerm && !player.hasPermission("spawnlist.item"))) {
			player.sendMessage("\u00A7cYou do not have access to the /item command.");
			return true;
		}
		
		//Strikingly similar to giveCommand
		int itemId = 0;
		byte itemData = 0;
		int itemAmount = 0;

		// Accepts /item <item>[:data or ^data] [amount]; no arguments, or three or more, return
		// false.
		if ((args.length == 0) || (args.length >= 3)) {
			return false;
		}

		if (args.length == 1) {
			itemAmount = getConfiguration().getInt("default-stack-size", 1);
		} else {
			try {
				itemAmount = Integer.parseInt(args[1]);
			} catch (NumberFormatException ex) {
				return false;
			}
		}
		
		// Either ':' or '^' splits off the data, so "35^14" and "35:14" both yield ID 35 with data
		// 14.
		final String[] itemArgs = args[0].split("[:^]");
		if (itemArgs[0].matches("[0-9]+")) {
			itemId = Integer.parseInt(itemArgs[0]);
		} else {
			try {
				itemId = Item.getItem(itemArgs[0]).id;
			} catch (Exception ex) {
				player.sendMessage("\u00A7cThat doesn't seem to be a valid item type.");
				return true;
			}
		}
		
		if (itemArgs.length > 1) {
			try {
				itemData = Byte.parseByte(itemArgs[1]);
			} catch (NumberFormatException ex) {
				return false;
			}
		}
		
		if (!Item.isValid(itemId)) {
			player.sendMessage("\u00A7cInvalid item ID.");
			return true;
		}
		
		//Spawnlist protection
		if (Permissions == null && !superPerm) {
			boolean canSpawn = checkWhitelist(player, "default", itemId);
			if (!canSpawn) {
				player.sendMessage("\u00A7cYou can't spawn that.");
				return true;
			}
			giveItem(player, itemId, itemAmount, itemData);
			return true;
		} else {
			boolean canSpawn = false;
			if (superPerm) {
				String group = getConfiguration().getString(player.getWorld().getName() + "." + player.getName(), "default");
				// When the group lists children, the group itself is appended and the item is
				// allowed if any group in the combined list allows it.
				List<String> groupList = getConfiguration().getStringList(group + ".children", new ArrayList<String>());
				if (groupList.size() == 0) {
					canSpawn = checkWhitelist(player, group, itemId);
				} else {
					groupList.add(group);
					String[] groups = groupList.toArray(new String[0]);
					canSpawn = checkWhitelist(player, groups, itemId);
				}
			} if (Permissions != null) {
				String[] groups = Permissions.getGroups(player.getWorld().getName(), player.getName());
				canSpawn = checkWhitelist(player, groups, itemId);
			}
			if (!canSpawn) {
				player.sendMessage("\u00A7cYou can't spawn that.");
				return true;
			}
			giveItem(player, itemId, itemAmount, itemData);
			return true;
		}
	}

	/**
	 * Stops at the first group that allows the item; an empty array returns false.
	 */
	public boolean checkWhitelist(Player player, String[] groups, int itemId) {
		boolean canSpawn = false;
		for (String groupName : groups) {
			canSpawn = checkWhitelist(player, groupName, itemId);
			if (canSpawn) {
				break;
			}
		}
		return canSpawn;
	}

	public boolean checkWhitelist(Player player, String group, int itemId) {
		// Holders of spawnlist.canspawnanything under the active system bypass both lists.
		if ((Permissions != null && Permissions.has(player, "spawnlist.canspawnanything")) || 
			(superPerm && player.hasPermission("spawnlist.canspawnanything")) ) {
			return true;
		}

		List<Integer> allowed = getConfiguration().getIntList(group + ".allowed", null);
		List<Integer> disallowed = getConfiguration().getIntList(group + ".disallowed", null);
		boolean youCanSpawn = false;
		// A non-empty disallowed list wins and the allowed list is then ignored. For example, with
		// disallowed [46] and allowed [1], items 1 and 2 pass and 46 is denied. If both lists are
		// missing or empty, nothing can be spawned.
		if (disallowed != null && !disallowed.isEmpty()) {
			if (!disallowed.contains(itemId)) {
				youCanSpawn = true;
			}
		} else if (allowed != null && !allowed.isEmpty()) {
			if (allowed.contains(itemId)) {
				youCanSpawn = true;
			}
		}
		return youCanSpawn;
	}

	private void giveItem(Player player, int itemId, int itemAmount, byte itemData) {
		// Damage is always 0, and the parsed data value is passed as the stack's data byte.
		final ItemStack s = new ItemStack(itemId, itemAmount, (short) 0, itemData);
		player.sendMessage("\u00A77Giving " + itemAmount + " of the item #" + itemId + ".");
		player.getInventory().addItem(s);
	}
}
