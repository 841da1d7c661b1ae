// Stand-in for the Bukkit API, which no registry here serves: only the members that the plug-in and the
// Spigot server stand-in call.
package org.bukkit.command;

/**
 * A player or the console.
 */
public interface CommandSender {

	void sendMessage(String message);

	String getName();

	boolean hasPermission(String name);
}
