/*
 * Screens each player chat message that passes through the proxy and blocks any message that
 * breaks a filter rule. onChat hands the text to isValid, which returns the first rule hit as a
 * FilterType, or null if none is hit. On a hit the event is cancelled, staff holding the
 * configured permission may be told, the sender gets a notice in the configured language and
 * console commands may run. Spam control relies on the nospam map on the shared
 * ChatFilterBungeeMain instance: a passed message adds the sender, and while the sender is a key
 * there every further message is rejected as SPAM.
 */
package de.branevan.chatfilter.bungee.listener;

import de.branevan.chatfilter.bungee.main.ChatFilterBungeeMain;
import de.branevan.chatfilter.enums.FilterType;
import de.branevan.chatfilter.enums.Languages;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.ChatEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class ChatListenerBungee implements Listener {

	// Filters the chat everytime someone writes a message
	@EventHandler
	public void onChat(ChatEvent e) {
		// Commands and non-player senders are never filtered.
		if(e.getSender() instanceof ProxiedPlayer && !e.isCommand()) {
	
			ProxiedPlayer player = (ProxiedPlayer) e.getSender();
			
			FilterType filterType = isValid(e.getMessage(), player);
			if(filterType != null) {
				// Players with the bypass permission are neither blocked nor told anything, so
				// their flagged message goes through unchanged; the else branch below also keeps
				// them out of nospam.
				if(!player.hasPermission(ChatFilterBungeeMain.getInstance().getBypassPerm())) {
					// Team notices go to every online player holding the permission named in the
					// config, the sender included if they hold it; each gets one line naming
					// sender and rule and one line quoting the blocked text.
					if(ChatFilterBungeeMain.getInstance().config.getBoolean("team_notification")) {
						for(ProxiedPlayer p : ProxyServer.getInstance().getPlayers()) {
							if(p.hasPermission(ChatFilterBungeeMain.getInstance().config.getString("team_notification_permission"))) {
								if(ChatFilterBungeeMain.getInstance().lang.equals(Languages.ENGLISH)) {
									p.sendMessage(new ComponentBuilder("§e[§cChatFilter§e] §7Message from §e" + player.getName() + " §7has been blocked. \n§7[§e" + filterType.name()+"§7]").create());
									p.sendMessage(new ComponentBuilder("§e[§cChatFilter§e] §e'§7"+e.getMessage()+"§e'").create());
								}else if(ChatFilterBungeeMain.getInstance().lang.equals(Languages.GERMAN)) {
									p.sendMessage(new ComponentBuilder("§e[§cChatFilter§e] §7Die Nachricht §e" + player.getName() + " §7wurde geblockt. \n§7[§e" + filterType.name()+"§7]").create());
									p.sendMessage(new ComponentBuilder("§e[§cChatFilter§e] §e'§7"+e.getMessage()+"§e'").create());
								}else if(ChatFilterBungeeMain.getInstance().lang.equals(Languages.OWN)) {
									// With the OWN language the texts come from the messages file,
									// with %PLAYER%, %TYPE% and %MSG% replaced and '&' color codes
									// translated; if lang is none of the three values, no notice
									// is sent.
									p.sendMessage(new ComponentBuilder(ChatColor.translateAlternateColorCodes('&', ChatFilterBungeeMain.getInstance().message.getString("messages.messages.NOTIFY_TEAM").replace("%PLAYER%", player.getName()).replace("%TYPE%", filterType.name())) ).create());
									p.sendMessage(new ComponentBuilder(ChatColor.translateAlternateColorCodes('&', ChatFilterBungeeMain.getInstance().message.getString("messages.messages.NOTIFY_TEAM_MESSAGE").replace("%MSG%", e.getMessage()))).create());
								}
								
								
							}
						}
					}
					
					// Each branch only picks the sender's notice text; every branch calls
					// runCommand with the same filterType when enabled, so any choice of command
					// per rule is made there.
					if(filterType.equals(FilterType.BLACKLIST)) {
						if(ChatFilterBungeeMain.getInstance().isNotification()) {
							if(ChatFilterBungeeMain.getInstance().lang.equals(Languages.ENGLISH)) {
								player.sendMessage(new ComponentBuilder("§e[§cChatFilter§e] §7You can't write that.").create());
							}else if(ChatFilterBungeeMain.getInstance().lang.equals(Languages.GERMAN)) {
								player.sendMessage(new ComponentBuilder("§e[§cChatFilter§e] §7Du darfst das nicht schreiben.").create());
							}else if(ChatFilterBungeeMain.getInstance().lang.equals(Languages.OWN)) {
								player.sendMessage(new ComponentBuilder(ChatColor.translateAlternateColorCodes('&', ChatFilterBungeeMain.getInstance().message.getString("messages.WRONG_WORD_SELECTION"))).create());
							}
						}//Run console commands (blacklist)
						if(ChatFilterBungeeMain.getInstance().isRunCMD()) {
							ChatFilterBungeeMain.getInstance().runCommand(filterType, player);
						}
					}else if(filterType.equals(FilterType.CAPS)) {
						if(ChatFilterBungeeMain.getInstance().isNotification()) {
							if(ChatFilterBungeeMain.getInstance().lang.equals(Languages.ENGLISH)) {
								player.sendMessage(new ComponentBuilder("§e[§cChatFilter§e] §7Please don't write in uppercase.").create());
							}else if(ChatFilterBungeeMain.getInstance().lang.equals(Languages.GERMAN)) {
								player.sendMessage(new ComponentBuilder("§e[§cChatFilter§e] §7Bitte schreibe nicht in Großbuchstaben.").create());
							}else if(ChatFilterBungeeMain.getInstance().lang.equals(Languages.OWN)) {
								player.sendMessage(new ComponentBuilder(ChatColor.translateAlternateColorCodes('&', ChatFilterBungeeMain.getInstance().message.getString("messages.CAPS"))).create());
							}
						}//Run console commands (caps)
						if(ChatFilterBungeeMain.getInstance().isRunCMD()) {
							ChatFilterBungeeMain.getInstance().runCommand(filterType, player);
						}
					}else if(filterType.equals(FilterType.SERVER_ADDRESS)) {
						if(ChatFilterBungeeMain.getInstance().isNotification()) {
							if(ChatFilterBungeeMain.getInstance().lang.equals(Languages.ENGLISH)) {
								player.sendMessage(new ComponentBuilder("§e[§cChatFilter§e] §7You can't write that.").create());
							}else if(ChatFilterBungeeMain.getInstance().lang.equals(Languages.GERMAN)) {
								player.sendMessage(new ComponentBuilder("§e[§cChatFilter§e] §7Du darfst das nicht schreiben.").create());
							}else if(ChatFilterBungeeMain.getInstance().lang.equals(Languages.OWN)) {
								player.sendMessage(new ComponentBuilder(ChatColor.translateAlternateColorCodes('&', ChatFilterBungeeMain.getInstance().message.getString("messages.ADS"))).create());
							}
						}//Run console commands (send ad)
						if(ChatFilterBungeeMain.getInstance().isRunCMD()) {
							ChatFilterBungeeMain.getInstance().runCommand(filterType, player);
						}
					}else if(filterType.equals(FilterType.SPAM)) {
						if(ChatFilterBungeeMain.getInstance().isNotification()) {
							if(ChatFilterBungeeMain.getInstance().lang.equals(Languages.ENGLISH)) {
								player.sendMessage(new ComponentBuilder("§e[§cChatFilter§e] §7Please wait before you send a new message.").create());
							}else if(ChatFilterBungeeMain.getInstance().lang.equals(Languages.GERMAN)) {
								player.sendMessage(new ComponentBuilder("§e[§cChatFilter§e] §7Bitte warte bevor du erneut eine Nachricht schreiben kannst.").create());
							}else if(ChatFilterBungeeMain.getInstance().lang.equals(Languages.OWN)) {
								player.sendMessage(new ComponentBuilder(ChatColor.translateAlternateColorCodes('&', ChatFilterBungeeMain.getInstance().message.getString("messages.SPAM"))).create());
							}
						}//Run console commands (spam)
						if(ChatFilterBungeeMain.getInstance().isRunCMD()) {
							ChatFilterBungeeMain.getInstance().runCommand(filterType, player);
						}
					}else {
						if(ChatFilterBungeeMain.getInstance().isNotification()) {
							if(ChatFilterBungeeMain.getInstance().lang.equals(Languages.ENGLISH)) {
								player.sendMessage(new ComponentBuilder("§e[§cChatFilter§e] §7You can't write that.").create());
							}else if(ChatFilterBungeeMain.getInstance().lang.equals(Languages.GERMAN)) {
								player.sendMessage(new ComponentBuilder("§e[§cChatFilter§e] §7Du darfst das nicht schreiben.").create());
							}else if(ChatFilterBungeeMain.getInstance().lang.equals(Languages.OWN)) {
								player.sendMessage(new ComponentBuilder(ChatColor.translateAlternateColorCodes('&', ChatFilterBungeeMain.getInstance().message.getString("messages.WRONG_WORD_SELECTION"))).create());
							}
						}//Run console commands (unknown)
						if(ChatFilterBungeeMain.getInstance().isRunCMD()) {
							ChatFilterBungeeMain.getInstance().runCommand(filterType, player);
						}
					}
					// Cancelling here keeps the message from being forwarded to the backend
					// server.
					e.setCancelled(true);
				}
			}else {
				// Only messages that passed every filter start the spam timer, stored as
				// getSpamTime(); a message rejected as SPAM does not renew the entry.
				if(!player.hasPermission(ChatFilterBungeeMain.getInstance().getBypassPerm())) {
					ChatFilterBungeeMain.getInstance().nospam.put(player, ChatFilterBungeeMain.getInstance().getSpamTime());
				}
			}
		}
	}

	/**
	 * Checks run in a fixed order: SPAM, then addresses, then blacklist words, then CAPS, then too
	 * many dots. The order decides which notice the player sees, e.g. "VISIT abc.xy" reports
	 * SERVER_ADDRESS even if it also exceeds the uppercase limit.
	 */
	public FilterType isValid(String message, ProxiedPlayer player) {
		int uppercase_count = 0;
		int points = 0;
	    // A sender still listed in nospam is rejected before the text is looked at.
	    if(ChatFilterBungeeMain.getInstance().nospam.containsKey(player)) {
    		return FilterType.SPAM;
		}
		// Counts are taken over the whole raw message before any word checks; every '.' counts,
		// including those in allowed domains.
		for (char ch : message.toCharArray()) {
			if (Character.isLetter(ch) && Character.isUpperCase(ch)) {
				uppercase_count++;
			}
			if(ch == '.') {
				points++;
			}
		}
		// Each space-separated word is checked against allowed_domains first; a matching word
		// skips only the address checks and still counts toward the blacklist, caps and dot
		// checks.
		List<String> allowed = ChatFilterBungeeMain.getInstance().getConfig().getStringList("allowed_domains");
		
		for(String word : message.split(" ")) {
			boolean adressAllowed = false;
			for(String allowedDomain : allowed) {
				// An entry starting with '*' is a wildcard: all '*' are removed and the rest must
				// occur anywhere in the word, ignoring case, so "*.example.org" allows
				// "shop.example.org/page".
				if(allowedDomain.trim().startsWith("*")) {
					if(word.toLowerCase().contains(allowedDomain.toLowerCase().replace("*", new String()))) {
						adressAllowed = true;
						break; 
					}
				}else {
					// Without '*' the word must equal the entry exactly, ignoring case, so
					// "example.org/" is not covered by "example.org".
					if(word.equalsIgnoreCase(allowedDomain)) {
						adressAllowed = true;
						break;
					}
				}
			}
			if(!adressAllowed) {
				word = word.toLowerCase(); 
				// Suffix check on the lowercased word; "abc.de" hits, but "abc.de," with trailing
				// punctuation falls through to the pattern.
				if(word.endsWith(".de") || word.endsWith(".com") ||word.endsWith(".net")  || word.endsWith(".cc")  || word.endsWith(".tk") || word.endsWith(".eu")) {
					return FilterType.SERVER_ADDRESS;
				}
				
				// The pattern needs a run of letters, digits, '_' or '-' followed by at least one
				// '.' plus two or more such characters, so "abc.xy" and even "end.Next" (two
				// sentences without a space) count as addresses, while "a.b" does not.
				Pattern pattern = Pattern
					    .compile("(@)?(href=')?(HREF=')?(HREF=\")?(href=\")?(http://)?[a-zA-Z_0-9\\-]+(\\.\\w[a-zA-Z_0-9\\-]+)+(/[#&\\n\\-=?\\+\\%/\\.\\w]+)?");

				final Matcher matcher = pattern.matcher(word);
				if(matcher.matches()) {
					return FilterType.SERVER_ADDRESS;
				}
				
				// find catches an address inside a word that matches() rejected as a whole, such
				// as "(abc.xy)".
				if (matcher.find()) {
					return FilterType.SERVER_ADDRESS;
				}
			}
		}

		// Each filter word is first looked for inside every single word, ignoring case, so "abc"
		// in the list blocks "xabcx".
		for (String filterwords : ChatFilterBungeeMain.getInstance().getWords()) {
			for(String word : message.split(" ")) {
				if(word.equalsIgnoreCase(filterwords)  || word.toLowerCase().contains(filterwords.toLowerCase()) || word.toLowerCase().contains(filterwords.toLowerCase().toLowerCase()) || word.toLowerCase().contains(filterwords.toUpperCase().toLowerCase())) {
					return FilterType.BLACKLIST;
				}
			}
			// When insults with blanks are not allowed, spaces are stripped first, so "a b c" is
			// caught by "abc"; otherwise the plain whole-message search below still catches list
			// entries that themselves contain spaces.
			if (!ChatFilterBungeeMain.getInstance().getAllowWriteInsultsWithBlank() && message.toLowerCase().replace(" ", "").contains(filterwords.toLowerCase()) ) {
				return FilterType.BLACKLIST;
			}else if (message.toLowerCase().contains(filterwords.toLowerCase()) || message.equalsIgnoreCase(filterwords)) {
				return FilterType.BLACKLIST;
			} 
		}
		
		// Strictly more than the limit is needed: with a limit of 5, "HELLO" passes and "HELLOS"
		// is CAPS. Only characters that are both letters and uppercase count.
		if(uppercase_count > ChatFilterBungeeMain.getInstance().getUppercaseLetterCount()) {
			return FilterType.CAPS;
		}
		
		// Too many dots is reported as an address rather than its own type; with a limit of 3,
		// "wait...." has four and is blocked.
		if(points > ChatFilterBungeeMain.getInstance().getMaxPointsInSentenceCount()) {
			return FilterType.SERVER_ADDRESS;
		}

		// Null tells onChat the message passed, which starts the sender's spam timer.
		return null;
	}


}
