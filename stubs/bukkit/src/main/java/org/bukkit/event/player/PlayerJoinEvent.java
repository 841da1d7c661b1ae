// Stand-in for the Bukkit API, which no registry here serves: only the members that the plug-in and the
// Spigot server stand-in call.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/**
 * A player joined the server.
 */
public class PlayerJoinEvent extends PlayerEvent {

	public PlayerJoinEvent(Player player) {
		super(player);
	}
}
