// Stand-in for the Bukkit API, which no registry here serves: only the members that the plug-in and the
// Spigot server stand-in call.
package org.bukkit;

import java.util.Collection;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * The server that runs the plugins.
 */
public interface Server {

	Collection<? extends Player> getOnlinePlayers();

	// Sends the message to every player and the console
	void broadcastMessage(String message);

	// Runs a command line without its slash; false when no such command exists
	boolean dispatchCommand(CommandSender sender, String commandLine);

	CommandSender getConsoleSender();

	BukkitScheduler getScheduler();

	PluginManager getPluginManager();

	// The command of that name that a plugin.yml declares, or null
	Command getPluginCommand(String name);
}
