/*
 * Screens each chat message and blocks it if it breaks a rule. isValid checks the message against
 * several rules in a fixed order and returns the first FilterType that applies, or null if none
 * do. onChat acts on that result only when the sender lacks the bypass permission. It notifies
 * staff, tells the sender in the configured language, may run a configured command, and cancels
 * the message. When a message passes, onChat records the sender in the shared nospam map, so
 * isValid reports SPAM for that player while the entry stays there.
 */
package de.branevan.chatfilter.client.listener;

import de.branevan.chatfilter.main.ChatFilter;
import de.branevan.chatfilter.enums.FilterType;
import de.branevan.chatfilter.enums.Languages;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class ChatListenerClient implements Listener {

	/**
	 * Bukkit calls this for each chat message; AsyncPlayerChatEvent may be fired off the main
	 * server thread.
	 */
	@EventHandler
	public void onChat(AsyncPlayerChatEvent e) {
		// isValid runs even for bypass holders, but its result is ignored for them, and they are
		// never added to nospam.
		FilterType ft = isValid(e.getMessage(), e.getPlayer());
		if (ft != null && !e.getPlayer().hasPermission(ChatFilter.getInstance().getBypassPerm())) {
			if (ChatFilter.getInstance().isTeamNotification()) {
				// Every online player holding the team notification permission is told, including
				// the sender if they hold it.
				for (Player pls : Bukkit.getOnlinePlayers()) {
					if (pls.hasPermission(ChatFilter.getInstance().getTeamNotifPerm())) {
						if (ChatFilter.getInstance().lang.equals(Languages.ENGLISH)) {
							pls.sendMessage("§e[§cChatFilter§e] §7Message from §e" + e.getPlayer().getName() + " §7has been blocked. \n§7[§e" + ft.name() + "§7]");
							pls.sendMessage("§e[§cChatFilter§e] §e'§7" + e.getMessage() + "§e'");
						} else if (ChatFilter.getInstance().lang.equals(Languages.GERMAN)) {
							pls.sendMessage("§e[§cChatFilter§e] §7Die Nachricht §e" + e.getPlayer().getName() + " §7wurde geblockt. \n§7[§e" + ft.name() + "§7]");
							pls.sendMessage("§e[§cChatFilter§e] §e'§7" + e.getMessage() + "§e'");
						} else if (ChatFilter.getInstance().lang.equals(Languages.OWN)) {
							// The custom-language templates come from the messages config:
							// %PLAYER% and %TYPE% are substituted, then '&' colour codes are
							// turned into section-sign codes.
							pls.sendMessage(ChatColor.translateAlternateColorCodes('&', ChatFilter.getInstance().messages.getString("messages.messages.NOTIFY_TEAM").replace("%PLAYER%", e.getPlayer().getName()).replace("%TYPE%", ft.name())));
							pls.sendMessage(ChatColor.translateAlternateColorCodes('&', ChatFilter.getInstance().messages.getString("messages.messages.NOTIFY_TEAM_MESSAGE").replace("%MSG%", e.getMessage())));
						}
					}
				}
			}
			// Each branch only picks the sender's notice text; all branches run the same
			// runCommand call. The final else handles any FilterType not named here.
			if (ft.equals(FilterType.BLACKLIST)) {
				if (ChatFilter.getInstance().isNotification()) {
					if (ChatFilter.getInstance().lang.equals(Languages.ENGLISH)) {
						e.getPlayer().sendMessage("§e[§cChatFilter§e] §7You can't write that.");
					} else if (ChatFilter.getInstance().lang.equals(Languages.GERMAN)) {
						e.getPlayer().sendMessage("§e[§cChatFilter§e] §7Du darfst das nicht schreiben.");
					} else if (ChatFilter.getInstance().lang.equals(Languages.OWN)) {
						e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', ChatFilter.getInstance().messages.getString("messages.WRONG_WORD_SELECTION")));
					}
				}
				if (ChatFilter.getInstance().isRunCMD()) {
					ChatFilter.getInstance().runCommand(ft, e.getPlayer());
				}
			} else if (ft.equals(FilterType.CAPS)) {
				if (ChatFilter.getInstance().isNotification()) {
					if (ChatFilter.getInstance().lang.equals(Languages.ENGLISH)) {
						e.getPlayer().sendMessage("§e[§cChatFilter§e] §7Please don't write in uppercase.");
					} else if (ChatFilter.getInstance().lang.equals(Languages.GERMAN)) {
						e.getPlayer().sendMessage("§e[§cChatFilter§e] §7Bitte schreibe nicht in Großbuchstaben.");
					} else if (ChatFilter.getInstance().lang.equals(Languages.OWN)) {
						e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', ChatFilter.getInstance().messages.getString("messages.CAPS")));
					}
				}
				if (ChatFilter.getInstance().isRunCMD()) {
					ChatFilter.getInstance().runCommand(ft, e.getPlayer());
				}
			} else if (ft.equals(FilterType.SERVER_ADDRESS)) {
				if (ChatFilter.getInstance().isNotification()) {
					if (ChatFilter.getInstance().lang.equals(Languages.ENGLISH)) {
						e.getPlayer().sendMessage("§e[§cChatFilter§e] §7You can't write that.");
					} else if (ChatFilter.getInstance().lang.equals(Languages.GERMAN)) {
						e.getPlayer().sendMessage("§e[§cChatFilter§e] §7Du darfst das nicht schreiben.");
					} else if (ChatFilter.getInstance().lang.equals(Languages.OWN)) {
						e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', ChatFilter.getInstance().messages.getString("messages.ADS")));
					}
				}
				if (ChatFilter.getInstance().isRunCMD()) {
					ChatFilter.getInstance().runCommand(ft, e.getPlayer());
				}
			} else if (ft.equals(FilterType.SPAM)) {
				if (ChatFilter.getInstance().isNotification()) {
					if (ChatFilter.getInstance().lang.equals(Languages.ENGLISH)) {
						e.getPlayer().sendMessage("§e[§cChatFilter§e] §7Please wait before you send a new message.");
					} else if (ChatFilter.getInstance().lang.equals(Languages.GERMAN)) {
						e.getPlayer().sendMessage("§e[§cChatFilter§e] §7Bitte warte bevor du erneut eine Nachricht schreiben kannst.");
					} else if (ChatFilter.getInstance().lang.equals(Languages.OWN)) {
						e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', ChatFilter.getInstance().messages.getString("messages.SPAM")));
					}
				}
				if (ChatFilter.getInstance().isRunCMD()) {
					ChatFilter.getInstance().runCommand(ft, e.getPlayer());
				}
			} else {
				if (ChatFilter.getInstance().isNotification()) {
					if (ChatFilter.getInstance().lang.equals(Languages.ENGLISH)) {
						e.getPlayer().sendMessage("§e[§cChatFilter§e] §7You can't write that.");
					} else if (ChatFilter.getInstance().lang.equals(Languages.GERMAN)) {
						e.getPlayer().sendMessage("§e[§cChatFilter§e] §7Du darfst das nicht schreiben.");
					} else if (ChatFilter.getInstance().lang.equals(Languages.OWN)) {
						e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', ChatFilter.getInstance().messages.getString("messages.WRONG_WORD_SELECTION")));
					}
				}
				if (ChatFilter.getInstance().isRunCMD()) {
					ChatFilter.getInstance().runCommand(ft, e.getPlayer());
				}
			}
			// Cancelling means only staff notified above ever see the blocked text.
			e.setCancelled(true);
		} else {
			// This else is also reached when ft is non-null but the player may bypass; the
			// repeated permission test keeps bypass holders out of the cooldown.
			if (!e.getPlayer().hasPermission(ChatFilter.getInstance().getBypassPerm())) {
				// The value is the configured spam time, but isValid only tests whether the key is
				// present.
				ChatFilter.getInstance().nospam.put(e.getPlayer(), ChatFilter.getInstance().getSpamTime());
			}
		}
	}

	/**
	 * Checks in this order: cooldown, address-like words, blacklist, uppercase count, dot count.
	 * It returns null if the message passes all of them. It changes no state.
	 */
	public FilterType isValid(String message, Player p) {
		int upperCount = 0;
		int points = 0;

		// This runs first, so a player in cooldown gets SPAM whatever they wrote.
		if (ChatFilter.getInstance().nospam.containsKey(p)) {
			return FilterType.SPAM;
		}

		// The counts cover the whole message, but they are only used after the address and
		// blacklist checks pass.
		for (char c : message.toCharArray()) {
			if (Character.isLetter(c)) {
				if (Character.isUpperCase(c)) {
					upperCount++;
				}
			}
			if (c == '.') {
				points++;
			}
		}
		List<String> allowed = ChatFilter.getInstance().getConfig().getStringList("allowed_domains");
		// Splitting on single spaces makes doubled spaces yield empty words; these match nothing.
		for (String s : message.split(" ")) {
			boolean adressAllowed = false;
			for (String allowedDomain : allowed) {
				// A leading "*" makes the entry a substring match with the star removed. For
				// example, "*.myserver.net" becomes ".myserver.net", which "play.myserver.net"
				// contains. Other entries need an exact match, ignoring case.
				if (allowedDomain.trim().startsWith("*")) {
					if (s.toLowerCase().contains(allowedDomain.toLowerCase().replace("*", new String()))) {
						adressAllowed = true;
						break;
					}
				} else {
					if (s.equalsIgnoreCase(allowedDomain)) {
						adressAllowed = true;
						break;
					}
				}
			}
			if (adressAllowed)
				continue;
			s = s.toLowerCase();
			// A word ending in one of these suffixes after lowercasing counts as an address.
			// Allowed words skipped these checks.
			if (s.endsWith(".de") || s.endsWith(".com") || s.endsWith(".net") || s.endsWith(".cc") || s.endsWith(".tk") || s.endsWith(".eu")) {
				return FilterType.SERVER_ADDRESS;
			} else {
				// matches words that look like a domain or link
				Pattern pattern = Pattern.compile("(@)?(href=')?(HREF=')?(HREF=\")?(href=\")?(http://)?[a-zA-Z_0-9\\-]+(\\.\\w[a-zA-Z_0-9\\-]+)+(/[#&\\n\\-=?\\+\\%/\\.\\w]+)?");
				Matcher matcher = pattern.matcher(s);
				// matches() needs the whole word to fit the pattern. find() also catches an
				// address inside punctuation, such as "(abc.xy)". The pattern needs at least two
				// characters after a dot, so "e.g" is not flagged.
				if (matcher.matches()) {
					return FilterType.SERVER_ADDRESS;
				} else {
					if (matcher.find()) {
						return FilterType.SERVER_ADDRESS;
					}
				}
			}
		}
		// Matching is a case-insensitive substring test, so the filter word "bad" also blocks
		// "badge".
		for (String filterwords : ChatFilter.getInstance().getWords()) {

			for (String s : message.split(" ")) {
				if (s.equalsIgnoreCase(filterwords) || s.toLowerCase().contains(filterwords.toLowerCase())) {
					return FilterType.BLACKLIST;
				} else if (s.toLowerCase().contains(filterwords.toLowerCase().toLowerCase())) {
					return FilterType.BLACKLIST;
				} else if (s.toLowerCase().contains(filterwords.toUpperCase().toLowerCase())) {
					return FilterType.BLACKLIST;
				}
			}
			// When writing with blanks is not allowed, spaces are removed first, so "b a d" is
			// caught as "bad".
			if (!ChatFilter.getInstance().getAllowWriteInsultsWithBlank() && message.toLowerCase().replace(" ", "").contains(filterwords.toLowerCase())) {
				return FilterType.BLACKLIST;
			} else if (message.toLowerCase().contains(filterwords.toLowerCase()) || message.equalsIgnoreCase(filterwords)) {
				return FilterType.BLACKLIST;
			}
		}
		// The limit is a strict count, not a ratio. With a limit of 5, six capital letters give
		// CAPS and five pass.
		if (upperCount > ChatFilter.getInstance().getUppercaseLetterCount()) {
			return FilterType.CAPS;
		}
		// With a limit of 2, "Wait... ok." has four dots and is reported as SERVER_ADDRESS.
		if (points > ChatFilter.getInstance().getMaxPointsInSentenceCount()) {
			return FilterType.SERVER_ADDRESS;
		}
		// onChat treats null as allowed and starts the sender's cooldown.
		return null;
	}
}
