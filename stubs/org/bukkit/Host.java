// Stand-in for the game server's host program: loads the plug-ins from ./plugins, enables them and hands them typed commands.
package org.bukkit;

import com.nijikokun.bukkit.Permissions.Permissions;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Host {
	public static void main(String[] args) throws Exception {
		run(new File("."), new BufferedReader(new InputStreamReader(System.in)));
	}

	public static void run(File folder, BufferedReader in) throws Exception {
		final Server server = new Server(folder);
		if (new File(folder, "plugins/Permissions/config.yml").exists()) {
			enable(server, folder, new Permissions(), new PluginDescriptionFile(Map.of("name", "Permissions", "version", "stand-in")));
		}
		final PluginDescriptionFile description = new PluginDescriptionFile(new Yaml().load(Host.class.getResourceAsStream("/plugin.yml")));
		final JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain()).getConstructor().newInstance();
		enable(server, folder, plugin, description);

		final CommandSender console = message -> System.out.println("[console] " + message);
		String line;
		while ((line = in.readLine()) != null) {
			final String[] words = line.trim().split("\\s+");
			if (words[0].isEmpty()) {
				continue;
			}
			final CommandSender sender = words[0].equals("console") ? console : server.join(words[0]);
			if (words.length == 1) {
				continue;
			}
			final Map.Entry<String, Map<String, Object>> command = findCommand(description, words[1]);
			if (command == null) {
				sender.sendMessage("Unknown command: " + words[1]);
				continue;
			}
			try {
				if (!plugin.onCommand(sender, new Command(command.getKey()), words[1], Arrays.copyOfRange(words, 2, words.length))) {
					sender.sendMessage(String.valueOf(command.getValue().get("usage")));
				}
			} catch (RuntimeException ex) {
				sender.sendMessage("Error while running " + words[1] + ": " + ex);
			}
		}
		server.getPluginManager().disablePlugins();
	}

	private static void enable(Server server, File folder, JavaPlugin plugin, PluginDescriptionFile description) {
		plugin.initialize(server, description, new File(folder, "plugins/" + description.getName()));
		server.getPluginManager().enablePlugin(plugin);
	}

	private static Map.Entry<String, Map<String, Object>> findCommand(PluginDescriptionFile description, String label) {
		for (Map.Entry<String, Map<String, Object>> command : description.getCommands().entrySet()) {
			if (command.getKey().equals(label) || ((List<?>) command.getValue().getOrDefault("aliases", List.of())).contains(label)) {
				return command;
			}
		}
		return null;
	}
}
