// Stand-in for the game server: one world, the players online, the ops in ./ops.txt and the nodes granted in ./permissions.yml.
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.util.config.Configuration;

public class Server {
	private final World world = new World("world");
	private final PluginManager pluginManager = new PluginManager();
	private final Map<String, Player> players = new HashMap<String, Player>();
	private final List<String> ops = new ArrayList<String>();
	private final Configuration permissions;

	public Server(File folder) throws IOException {
		final File opsFile = new File(folder, "ops.txt");
		if (opsFile.exists()) {
			ops.addAll(Files.readAllLines(opsFile.toPath()));
		}
		permissions = new Configuration(new File(folder, "permissions.yml"));
		permissions.load();
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	/**
	 * Only an exact, case-sensitive name matches here; Bukkit's getPlayer ignores case and also
	 * matches a name prefix.
	 */
	public Player getPlayer(String name) {
		return players.get(name);
	}

	public Player join(String name) {
		return players.computeIfAbsent(name, n -> new Player(n, world, ops.contains(n), permissions.getStringList(n, List.of())));
	}
}
