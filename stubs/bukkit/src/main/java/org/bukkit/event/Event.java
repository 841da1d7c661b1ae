// Stand-in for the Bukkit API, which no registry here serves: only the members that the plug-in and the
// Spigot server stand-in call.
package org.bukkit.event;

/**
 * Something that happened on the server.
 */
public abstract class Event {
}
