/*
 * Screens each chat message and blocks those that break a filter rule. onChat asks isValid for the
 * first rule the message breaks. For a hit from a player without the bypass permission, it may
 * send a notice (if notifications are on), may run the configured command (if runCMD is on), and
 * always cancels the message. Every other message puts the player into the shared nospam map with
 * getSpamTime. That entry is what makes isValid return SPAM for the player's next message while it
 * remains.
 */
package de.branevan.chatfilter.listener;

import de.branevan.chatfilter.enums.FilterType;
import de.branevan.chatfilter.enums.Languages;
import de.branevan.chatfilter.main.ChatFilter;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class ChatListener implements Listener {

	@EventHandler
	public void onChat(AsyncPlayerChatEvent e){
		
		// The rules are checked before the bypass permission, so bypassing players are tested too,
		// but their result is ignored.
		FilterType ft = this.isValid(e.getMessage(), e.getPlayer());
		
		if(!(ft == null) && !e.getPlayer().hasPermission(ChatFilter.getInstance().getBypassPerm())){

			
			// BLACKLIST and the final else share the WRONG_WORD_SELECTION key. SERVER_ADDRESS uses
			// the same built-in texts but its own ADS key.
			if(ft.equals(FilterType.BLACKLIST)){
				
				if(ChatFilter.getInstance().isNotification()){
					
					
					if(ChatFilter.getInstance().lang.equals(Languages.ENGLISH)){
						e.getPlayer().sendMessage("§e[§cChatFilter§e] §7You can't write that.");	
					}else if(ChatFilter.getInstance().lang.equals(Languages.GERMAN)){
						e.getPlayer().sendMessage("§e[§cChatFilter§e] §7Du darfst das nicht schreiben.");
					}else if(ChatFilter.getInstance().lang.equals(Languages.OWN)){
						e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', ChatFilter.getInstance().messages.getString("messages.WRONG_WORD_SELECTION")));			
					}
					
					
				}
				
				if(ChatFilter.getInstance().isRunCMD()){
					ChatFilter.getInstance().runCommand(ft, e.getPlayer());
				}
				
			}else if(ft.equals(FilterType.CAPS)){
				
				if(ChatFilter.getInstance().isNotification()){
					
					if(ChatFilter.getInstance().lang.equals(Languages.ENGLISH)){
						e.getPlayer().sendMessage("§e[§cChatFilter§e] §7Please don't write in uppercase.");	
					}else if(ChatFilter.getInstance().lang.equals(Languages.GERMAN)){
						e.getPlayer().sendMessage("§e[§cChatFilter§e] §7Bitte schreibe nicht in Großbuchstaben.");
					}else if(ChatFilter.getInstance().lang.equals(Languages.OWN)){
						e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', ChatFilter.getInstance().messages.getString("messages.CAPS")));			
					}
					
				}
				
				if(ChatFilter.getInstance().isRunCMD()){
					ChatFilter.getInstance().runCommand(ft, e.getPlayer());
				}
				
			}else if(ft.equals(FilterType.SERVER_ADDRESS)){
			
				if(ChatFilter.getInstance().isNotification()){
					
					if(ChatFilter.getInstance().lang.equals(Languages.ENGLISH)){
						e.getPlayer().sendMessage("§e[§cChatFilter§e] §7You can't write that.");	
					}else if(ChatFilter.getInstance().lang.equals(Languages.GERMAN)){
						e.getPlayer().sendMessage("§e[§cChatFilter§e] §7Du darfst das nicht schreiben.");
					}else if(ChatFilter.getInstance().lang.equals(Languages.OWN)){
						e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', ChatFilter.getInstance().messages.getString("messages.ADS")));			
					}
					
				}
				
				if(ChatFilter.getInstance().isRunCMD()){
					ChatFilter.getInstance().runCommand(ft, e.getPlayer());
				}
				
			}else if(ft.equals(FilterType.SPAM)){
				
				if(ChatFilter.getInstance().isNotification()){
					
					if(ChatFilter.getInstance().lang.equals(Languages.ENGLISH)){
						e.getPlayer().sendMessage("§e[§cChatFilter§e] §7Please wait before you send a new message.");	
					}else if(ChatFilter.getInstance().lang.equals(Languages.GERMAN)){
						e.getPlayer().sendMessage("§e[§cChatFilter§e] §7Bitte warte bevor du erneut eine Nachricht schreiben kannst.");
					}else if(ChatFilter.getInstance().lang.equals(Languages.OWN)){
						e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', ChatFilter.getInstance().messages.getString("messages.SPAM")));			
					}
					
				}
				
				
				if(ChatFilter.getInstance().isRunCMD()){
					ChatFilter.getInstance().runCommand(ft, e.getPlayer());
				}
				
			}else{
				
				if(ChatFilter.getInstance().isNotification()){
					
					if(ChatFilter.getInstance().lang.equals(Languages.ENGLISH)){
						e.getPlayer().sendMessage("§e[§cChatFilter§e] §7You can't write that.");	
					}else if(ChatFilter.getInstance().lang.equals(Languages.GERMAN)){
						e.getPlayer().sendMessage("§e[§cChatFilter§e] §7Du darfst das nicht schreiben.");
					}else if(ChatFilter.getInstance().lang.equals(Languages.OWN)){
						e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', ChatFilter.getInstance().messages.getString("messages.WRONG_WORD_SELECTION")));			
					}
					
				}
				
				
				if(ChatFilter.getInstance().isRunCMD()){
					ChatFilter.getInstance().runCommand(ft, e.getPlayer());
				}
				
				
			}
			
			// Cancelling after the notice and command keeps the message from reaching other
			// players in every rule branch.
			e.setCancelled(true);
			
		}else{
			
			// put replaces any earlier value for the player. A message blocked as SPAM does not
			// reach here, so it does not renew the entry.
			ChatFilter.getInstance().nospam.put(e.getPlayer(), ChatFilter.getInstance().getSpamTime());
			
		}
		
	}

	/**
	 * Returns the first rule hit, or null. The order is spam, domain ending, blacklist, capitals,
	 * dots, so a player in nospam gets SPAM even for a blacklisted message.
	 */
	public FilterType isValid(String message, Player p) {

		int upperCount = 0;
		int points = 0;

		if(ChatFilter.getInstance().nospam.containsKey(p)){
			return FilterType.SPAM;
		}
		
		// Only letters count as capitals: "HEY 123!" gives 3. Dots are counted over the whole
		// text: "a.b.c" gives 2.
		for (char c : message.toCharArray()) {
			if (Character.isLetter(c) && Character.isUpperCase(c)) {
				upperCount++;
			}
			if (c == '.') {
				points++;
			}
		}

		// Tokens are split on single spaces and lowercased, so "Play.Example.NET" matches.
		// "example.net," with a trailing comma, or a .org ending, does not.
		for(String s : message.split(" "))
		{
			s = s.toLowerCase();
			if(s.endsWith(".de") || s.endsWith(".com") || s.endsWith(".net") || s.endsWith(".cc") || s.endsWith(".tk") || s.endsWith(".eu"))
			{
				return FilterType.SERVER_ADDRESS;
			}
		}
		
		
		for(String filterwords : ChatFilter.getInstance().getWords()){
			
			for(String s : message.split(" ")){
				// Any token containing the filter word, ignoring case, is enough: "bad" matches
				// "Badly".
				if(s.equalsIgnoreCase(filterwords) || s.toLowerCase().contains(filterwords.toLowerCase()) || s.toLowerCase().contains(filterwords.toLowerCase().toLowerCase()) || s.toLowerCase().contains(filterwords.toUpperCase().toLowerCase())){
					return FilterType.BLACKLIST;
				}
			}
		
			if(!ChatFilter.getInstance().getAllowWriteInsultsWithBlank()){
				// With spaces stripped, "b a d" becomes "bad" and is caught even though no single
				// token contains it.
				if(message.toLowerCase().replace(" ", "").contains(filterwords.toLowerCase())){
					return FilterType.BLACKLIST;
				}
			}
			
			
			// This whole-message test also catches a filter entry that itself contains a space,
			// such as "bad word", which no single token can hold.
			if(message.toLowerCase().contains(filterwords.toLowerCase()) || message.equalsIgnoreCase(filterwords)){
				return FilterType.BLACKLIST;
			}
			
		}
		
		

		// The test is strictly greater: with a limit of 5, five capitals pass and six are blocked.
		if (upperCount > ChatFilter.getInstance().getUppercaseLetterCount()) {
			return FilterType.CAPS;
		}

		if (points > ChatFilter.getInstance().getMaxPointsInSentenceCount()) {
			return FilterType.SERVER_ADDRESS;
		}

		

		return null;
	}
	
}
