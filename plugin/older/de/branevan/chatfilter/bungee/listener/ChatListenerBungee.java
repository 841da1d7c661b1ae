/*
 * Filters player chat on the proxy. onChat asks isValid for the first rule a message breaks, then
 * tells staff, warns the sender, may run a configured command and cancels the message. isValid
 * checks in a fixed order: spam cooldown, URL shapes, domain endings, blacklisted words, uppercase
 * count and then dot count. A message that breaks several rules is therefore reported only by the
 * earliest check. Both methods share state on the plugin singleton: the nospam map, which onChat
 * fills after a message passes and isValid reads on the next message, plus the config, the
 * language and the message file.
 */
package de.branevan.chatfilter.bungee.listener;

import de.branevan.chatfilter.bungee.main.ChatFilterBungeeMain;
import de.branevan.chatfilter.enums.FilterType;
import de.branevan.chatfilter.enums.Languages;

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

	@EventHandler
	public void onChat(ChatEvent e) {
		// ChatEvent also carries commands. They are skipped, so only chat runs through the checks.
		if(e.getSender() instanceof ProxiedPlayer && !e.isCommand()) {
			ProxiedPlayer pp = (ProxiedPlayer)e.getSender() ;
				FilterType ft;
					// isValid runs before the bypass check, so bypass players are still evaluated,
					// but both branches below test the permission and neither acts for them: they
					// are never blocked and never put on cooldown.
					ft = isValid(e.getMessage(), pp);
				if(ft != null && !pp.hasPermission(ChatFilterBungeeMain.getInstance().getBypassPerm())) {
					if(ChatFilterBungeeMain.getInstance().config.getBoolean("team_notification")) {
						for(ProxiedPlayer pls : ProxyServer.getInstance().getPlayers()) {
							// The staff permission is read from config once per online player, and
							// each player holding it gets two lines: who was blocked and which
							// filter, then the quoted message.
							if(pls.hasPermission(ChatFilterBungeeMain.getInstance().config.getString("team_notification_permission"))) {
								// Every reply in this class follows one pattern: ENGLISH and
								// GERMAN use fixed text, while OWN reads a template from the
								// message file and turns & codes into colours. If lang is none of
								// the three, nothing is sent.
								if(ChatFilterBungeeMain.getInstance().lang.equals(Languages.ENGLISH)) {
									// ft.name() shows the enum constant as written, for example
									// SERVER_ADDRESS.
									pls.sendMessage(new ComponentBuilder("§e[§cChatFilter§e] §7Message from §e"+pp.getName()+" §7has been blocked."+" \n§7["+"§e"+ft.name()+"§7]").create());
									pls.sendMessage(new ComponentBuilder("§e[§cChatFilter§e] §e'§7"+e.getMessage()+"§e'").create());
								}else if(ChatFilterBungeeMain.getInstance().lang.equals(Languages.GERMAN)) {	
									pls.sendMessage(new ComponentBuilder("§e[§cChatFilter§e] §7Die Nachricht §e"+pp.getName()+" §7wurde geblockt."+" \n§7["+"§e"+ft.name()+"§7]").create());
									pls.sendMessage(new ComponentBuilder("§e[§cChatFilter§e] §e'§7"+e.getMessage()+"§e'").create());
								}else if(ChatFilterBungeeMain.getInstance().lang.equals(Languages.OWN)) {						
										pls.sendMessage(new ComponentBuilder(ChatColor.translateAlternateColorCodes('&', 
												ChatFilterBungeeMain.getInstance().message.getString("messages.messages.NOTIFY_TEAM").replace("%PLAYER%", pp.getName()).replace("%TYPE%", ft.name()))).create());
										pls.sendMessage(new ComponentBuilder(ChatColor.translateAlternateColorCodes('&', 
												ChatFilterBungeeMain.getInstance().message.getString("messages.messages.NOTIFY_TEAM_MESSAGE").replace("%MSG%", e.getMessage()))).create());
								}
							}
						}
					}
					// The branches differ only in the warning text or message key. Each one calls
					// runCommand with the detected type, so a per-type command choice, if any, is
					// made there.
					if(ft.equals(FilterType.BLACKLIST)) {
						if((ChatFilterBungeeMain.getInstance().isNotification())) {
							if(ChatFilterBungeeMain.getInstance().lang.equals(Languages.ENGLISH)) {
								pp.sendMessage(new ComponentBuilder("§e[§cChatFilter§e] §7You can't write that.").create());
							}else if(ChatFilterBungeeMain.getInstance().lang.equals(Languages.GERMAN)) {
								pp.sendMessage(new ComponentBuilder("§e[§cChatFilter§e] §7Du darfst das nicht schreiben.").create());
							}else if(ChatFilterBungeeMain.getInstance().lang.equals(Languages.OWN)) {
								pp.sendMessage(new ComponentBuilder(ChatColor.translateAlternateColorCodes('&', ChatFilterBungeeMain.getInstance().message.getString("messages.WRONG_WORD_SELECTION"))).create());
							}
						}
						if(ChatFilterBungeeMain.getInstance().isRunCMD()) {
							ChatFilterBungeeMain.getInstance().runCommand(ft, pp);
						}
						
					}else if(ft.equals(FilterType.CAPS)) {
						if((ChatFilterBungeeMain.getInstance().isNotification())) {
							if(ChatFilterBungeeMain.getInstance().lang.equals(Languages.ENGLISH)) {
								pp.sendMessage(new ComponentBuilder("§e[§cChatFilter§e] §7Please don't write in uppercase.").create());
							}else if(ChatFilterBungeeMain.getInstance().lang.equals(Languages.GERMAN)) {
								pp.sendMessage(new ComponentBuilder("§e[§cChatFilter§e] §7Bitte schreibe nicht in Großbuchstaben.").create());
							}else if(ChatFilterBungeeMain.getInstance().lang.equals(Languages.OWN)) {
								pp.sendMessage(new ComponentBuilder(ChatColor.translateAlternateColorCodes('&', ChatFilterBungeeMain.getInstance().message.getString("messages.CAPS"))).create());
							}
						}
						if(ChatFilterBungeeMain.getInstance().isRunCMD()) {
							ChatFilterBungeeMain.getInstance().runCommand(ft, pp);
						}

					}else if(ft.equals(FilterType.SERVER_ADDRESS)) {
						if((ChatFilterBungeeMain.getInstance().isNotification())) {
							if(ChatFilterBungeeMain.getInstance().lang.equals(Languages.ENGLISH)) {
								pp.sendMessage(new ComponentBuilder("§e[§cChatFilter§e] §7You can't write that.").create());
							}else if(ChatFilterBungeeMain.getInstance().lang.equals(Languages.GERMAN)) {
								pp.sendMessage(new ComponentBuilder("§e[§cChatFilter§e] §7Du darfst das nicht schreiben.").create());
							}else if(ChatFilterBungeeMain.getInstance().lang.equals(Languages.OWN)) {
								pp.sendMessage(new ComponentBuilder(ChatColor.translateAlternateColorCodes('&', ChatFilterBungeeMain.getInstance().message.getString("messages.ADS"))).create());
							}
						}
						if(ChatFilterBungeeMain.getInstance().isRunCMD()) {
							ChatFilterBungeeMain.getInstance().runCommand(ft, pp);
						}

					}else if(ft.equals(FilterType.SPAM)) {
						if((ChatFilterBungeeMain.getInstance().isNotification())) {
							if(ChatFilterBungeeMain.getInstance().lang.equals(Languages.ENGLISH)) {
								pp.sendMessage(new ComponentBuilder("§e[§cChatFilter§e] §7Please wait before you send a new message.").create());
							}else if(ChatFilterBungeeMain.getInstance().lang.equals(Languages.GERMAN)) {
								pp.sendMessage(new ComponentBuilder("§e[§cChatFilter§e] §7Bitte warte bevor du erneut eine Nachricht schreiben kannst.").create());
							}else if(ChatFilterBungeeMain.getInstance().lang.equals(Languages.OWN)) {
								pp.sendMessage(new ComponentBuilder(ChatColor.translateAlternateColorCodes('&', ChatFilterBungeeMain.getInstance().message.getString("messages.SPAM"))).create());
							}
						}
						if(ChatFilterBungeeMain.getInstance().isRunCMD()) {
							ChatFilterBungeeMain.getInstance().runCommand(ft, pp);
						}

					}else {
						if((ChatFilterBungeeMain.getInstance().isNotification())) {
							if(ChatFilterBungeeMain.getInstance().lang.equals(Languages.ENGLISH)) {
								pp.sendMessage(new ComponentBuilder("§e[§cChatFilter§e] §7You can't write that.").create());
							}else if(ChatFilterBungeeMain.getInstance().lang.equals(Languages.GERMAN)) {
								pp.sendMessage(new ComponentBuilder("§e[§cChatFilter§e] §7Du darfst das nicht schreiben.").create());
							}else if(ChatFilterBungeeMain.getInstance().lang.equals(Languages.OWN)) {
								pp.sendMessage(new ComponentBuilder(ChatColor.translateAlternateColorCodes('&', ChatFilterBungeeMain.getInstance().message.getString("messages.WRONG_WORD_SELECTION"))).create());
							}
						}
						if(ChatFilterBungeeMain.getInstance().isRunCMD()) {
							ChatFilterBungeeMain.getInstance().runCommand(ft, pp);
						}
					}
					// Cancelling happens after the notices are sent, so staff see the text even
					// though no one else receives it.
					e.setCancelled(true);
				}else if(!pp.hasPermission(ChatFilterBungeeMain.getInstance().getBypassPerm())) {
					// Message passed: start the spam cooldown for this player
					ChatFilterBungeeMain.getInstance().nospam.put(pp, ChatFilterBungeeMain.getInstance().getSpamTime());
				}
		}
	}
	// Returns the first filter the message violates, or null if it passes
	public FilterType isValid(String message,ProxiedPlayer p) {
		// upperCount counts uppercase letters and points counts dots over the whole message,
		// before any content check returns.
		int upperCount = 0;
		int points = 0;
		// The cooldown check comes first, so a player still in nospam gets SPAM even if the
		// message would also break the caps or word rules.
		if(ChatFilterBungeeMain.getInstance().nospam.containsKey(p)){
			return FilterType.SPAM;
		}
		// Example: "Hi.There" gives upperCount 2 and points 1.
		for(char c : message.toCharArray()) {
			if(Character.isLetter(c)) {
				if(Character.isUpperCase(c)) {
					upperCount++;
				}
			}
			if(c == '.') {
				points++;
			}
		}
		if(message.toLowerCase().matches("^(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]")) {
			return FilterType.SERVER_ADDRESS;
		}
		// Splitting on single spaces leaves an empty token for each doubled space; it matches no
		// ending and no pattern.
		for(String s : message.split(" ")) {
			s = s.toLowerCase();
			// Example: the token "play.example.de" ends with ".de" and is reported as
			// SERVER_ADDRESS.
			if(s.endsWith(".de")||s.endsWith(".com")||s.endsWith(".net")||s.endsWith(".cc")||s.endsWith(".tk")||s.endsWith(".eu")) {
				return FilterType.SERVER_ADDRESS;
			}
			// The pattern is compiled again for every token. matches() tests the whole token, and
			// find(), started again from the token's beginning after a failed matches(), accepts
			// any substring. Any token holding a name, a dot and two or more word characters is
			// therefore flagged: "yes.no" is, while "a.b" is not.
			Pattern pattern = Pattern.compile("(@)?(href=')?(HREF=')?(HREF=\")?(href=\")?(http://)?[a-zA-Z_0-9\\-]+(\\.\\w[a-zA-Z_0-9\\-]+)+(/[#&\\n\\-=?\\+\\%/\\.\\w]+)?");
			Matcher matcher = pattern.matcher(s);
			if(matcher.matches()) {
				return FilterType.SERVER_ADDRESS;
			}
			if(matcher.find()) {
				return FilterType.SERVER_ADDRESS;
			}
		}
		// For each blacklisted word there are three tries: each token contains it, the message
		// with spaces removed contains it (only when writing insults with blanks is not allowed),
		// and the whole message contains it. Example: with word "bad", "b a d" is caught only by
		// the second try.
		for(String filterwords : ChatFilterBungeeMain.getInstance().getWords()) {
			for(String s : message.split(" ")) {
				if(s.equalsIgnoreCase(filterwords) || s.toLowerCase().contains(filterwords.toLowerCase()) || s.toLowerCase().contains(filterwords.toLowerCase().toLowerCase()) || s.toLowerCase().contains(filterwords.toUpperCase().toLowerCase())) {
					return FilterType.BLACKLIST;
				}
			}
			if(!ChatFilterBungeeMain.getInstance().getAllowWriteInsultsWithBlank()) {
				if(message.toLowerCase().replace(" ", "").contains(filterwords.toLowerCase())) {
					return FilterType.BLACKLIST;
				}
			}
			if(message.toLowerCase().contains(filterwords.toLowerCase())||message.equalsIgnoreCase(filterwords)) {
				return FilterType.BLACKLIST;
			}
		}
		// The comparison is strict: with a limit of 5, six uppercase letters give CAPS and five
		// pass.
		if(upperCount > ChatFilterBungeeMain.getInstance().getUppercaseLetterCount()) {
			return FilterType.CAPS;
		}
		// Too many dots are reported as SERVER_ADDRESS, so "a.b.c.d" can be blocked as an address
		// once it goes over the dot limit.
		if(points > ChatFilterBungeeMain.getInstance().getMaxPointsInSentenceCount()) {
			return FilterType.SERVER_ADDRESS;
		}
		// null tells onChat the message passed, which then starts the cooldown for non-bypass
		// players.
		return null;
	}
}
