// Stand-in for the Bukkit API, which no registry here serves: only the members that the plug-in and the
// Spigot server stand-in call.
package org.bukkit.command;

/**
 * Runs a command; false makes the server show the command's usage.
 */
public interface CommandExecutor {

	boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
