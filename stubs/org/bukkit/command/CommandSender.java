// Stand-in for whoever sends a command: the console or a player.
package org.bukkit.command;

public interface CommandSender {
	void sendMessage(String message);
}
