// Stand-in for the Bukkit API, which no registry here serves: only the members that the plug-in and the
// Spigot server stand-in call.
package org.bukkit;

/**
 * Colour codes of chat texts.
 */
public final class ChatColor {

	private ChatColor() {
	}

	// Turns the alternate colour code character, such as '&', into the section sign
	public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
		return net.md_5.bungee.api.ChatColor.translateAlternateColorCodes(altColorChar, textToTranslate);
	}
}
