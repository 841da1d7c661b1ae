/*
 * Handles the /filter command on the proxy. A sender with the filter permission can show help,
 * list, add or remove blacklisted words, or clear everyone's chat, and anyone else gets a
 * no-permission reply. Dispatch goes by argument count first, one or two, then by the first
 * argument compared case-insensitively. Every other shape ends in sendHelp. Words change through
 * the singleton's addWord and removeWord, and each reply is picked by the configured language,
 * with OWN reading templates from the message file.
 */
package de.branevan.chatfilter.bungee.commands;

import de.branevan.chatfilter.bungee.main.ChatFilterBungeeMain;
import de.branevan.chatfilter.enums.Languages;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.plugin.Command;

public class FilterCommandBungee extends Command{

	public FilterCommandBungee(String name) {
		// The name given here is the command label passed to the BungeeCord Command base class.
		super(name);
	}

	@Override
	public void execute(CommandSender sender, String[] args) {
			// The permission check wraps every subcommand, so even help is refused without it.
			if(sender.hasPermission(ChatFilterBungeeMain.getInstance().getFilterCMDPerm())) {
			if(args.length == 1) {
				if(args[0].equalsIgnoreCase("help")) {
					if(ChatFilterBungeeMain.getInstance().lang.equals(Languages.ENGLISH)) {
						sender.sendMessage(new ComponentBuilder("§a> §e/filter add <word>").create());
						sender.sendMessage(new ComponentBuilder("§a> §e/filter remove <word>").create());
						sender.sendMessage(new ComponentBuilder("§a> §e/filter list").create());
						sender.sendMessage(new ComponentBuilder("§a> §e/filter clearchat").create());
					}else if(ChatFilterBungeeMain.getInstance().lang.equals(Languages.GERMAN)) {
						sender.sendMessage(new ComponentBuilder("§a> §e/filter add <wort>").create());
						sender.sendMessage(new ComponentBuilder("§a> §e/filter remove <wort>").create());
						sender.sendMessage(new ComponentBuilder("§a> §e/filter list").create());
						sender.sendMessage(new ComponentBuilder("§a> §e/filter clearchat").create());
					}else if(ChatFilterBungeeMain.getInstance().lang.equals(Languages.OWN)) {
						// In OWN mode, help is a string list and each entry is sent as its own
						// line with & colour codes translated.
						for(String s : ChatFilterBungeeMain.getInstance().message.getStringList("messages.FILTER_HELP")) {
							sender.sendMessage(new ComponentBuilder(ChatColor.translateAlternateColorCodes('&', s)).create());
						}
					}
				}
				else if(args[0].equalsIgnoreCase("list")) {
					// Stays empty until the first word. The separator goes only between words, so
					// the words a, b and c give "a / b / c".
					String blackwords = "";
					// With an empty word list, blackwords stays "", so the reply shows only the
					// label, or %WORDS% is replaced by nothing.
					for(String string : ChatFilterBungeeMain.getInstance().getWords()) {
						if(!blackwords.isEmpty()) {
							blackwords = blackwords + " / "+string;
						}else {
						blackwords = string;
						}
					}
					if(ChatFilterBungeeMain.getInstance().lang.equals(Languages.ENGLISH)) {
						sender.sendMessage(new ComponentBuilder("§6Blackwords: §4"+blackwords).create());
					}else if(ChatFilterBungeeMain.getInstance().lang.equals(Languages.GERMAN)) {
						sender.sendMessage(new ComponentBuilder("§6Verbotene Wörter: §4"+blackwords).create());
					}else if(ChatFilterBungeeMain.getInstance().lang.equals(Languages.OWN)) {
						sender.sendMessage(new ComponentBuilder(ChatColor.translateAlternateColorCodes('&', ChatFilterBungeeMain.getInstance().message.getString("messages.FILTER_LIST").replace("%WORDS%", blackwords))).create());
					}
				}
				else if(args[0].equalsIgnoreCase("clearchat")) {
					// One hundred empty lines go to every player on the proxy to push older chat
					// out of view, and then the clear is announced with the sender's name.
					for(int i = 100 ; i> 0; i--) {
						ProxyServer.getInstance().broadcast(new ComponentBuilder("").create());
					}
					if(ChatFilterBungeeMain.getInstance().lang.equals(Languages.ENGLISH)) {
						ProxyServer.getInstance().broadcast(new ComponentBuilder("§7The Chat has been cleared by §e"+sender.getName()).create());
					}else if(ChatFilterBungeeMain.getInstance().lang.equals(Languages.GERMAN)) {
						ProxyServer.getInstance().broadcast(new ComponentBuilder("§7Der Chat wurde von §e"+sender.getName()+" §7geleert.").create());
					}else if(ChatFilterBungeeMain.getInstance().lang.equals(Languages.OWN)) {
						ProxyServer.getInstance().broadcast(new ComponentBuilder(ChatColor.translateAlternateColorCodes('&', ChatFilterBungeeMain.getInstance().message.getString("messages.CHAT_CLEARED").replace("%PLAYER%", sender.getName()))).create());
				
					}
				}else {
						// A single unknown argument, for example "/filter foo", gets only the
						// short usage hint.
						sendHelp(sender);
				}
			}
			else if(args.length == 2) {
				// Only exactly two arguments reach add and remove, so a phrase with a space
				// becomes three arguments and falls through to the help hint.
				if(args[0].equalsIgnoreCase("add")) {
					ChatFilterBungeeMain.getInstance().addWord(args[1]);
					// The confirmation is sent after the call whatever addWord did with the word;
					// the same holds for removeWord below.
					if(ChatFilterBungeeMain.getInstance().lang.equals(Languages.ENGLISH)) {
						sender.sendMessage(new ComponentBuilder("§7Added §e'§c"+args[1]+"§e' §7to Filter.").create());
					}else if(ChatFilterBungeeMain.getInstance().lang.equals(Languages.GERMAN)) {
						sender.sendMessage(new ComponentBuilder("§7Das Wort §e'§c"+args[1]+"§e' §7wurde hinzugefügt.").create());
					}else if(ChatFilterBungeeMain.getInstance().lang.equals(Languages.OWN)) {						
						sender.sendMessage(new ComponentBuilder(ChatColor.translateAlternateColorCodes('&', ChatFilterBungeeMain.getInstance().message.getString("messages.FILTER_ADD").replace("%WORD%", args[1]))).create());
					}

				}else if(args[0].equalsIgnoreCase("remove")) {
					ChatFilterBungeeMain.getInstance().removeWord(args[1]);
					if(ChatFilterBungeeMain.getInstance().lang.equals(Languages.ENGLISH)) {
						sender.sendMessage(new ComponentBuilder("§7Removed §e'§c"+args[1]+"§e' §7from Filter.").create());
					}else if(ChatFilterBungeeMain.getInstance().lang.equals(Languages.GERMAN)) {
						sender.sendMessage(new ComponentBuilder("§7Das Wort §e'§c"+args[1]+"§e' §7wurde entfernt.").create());
					}else if(ChatFilterBungeeMain.getInstance().lang.equals(Languages.OWN)) {						
						sender.sendMessage(new ComponentBuilder(ChatColor.translateAlternateColorCodes('&', ChatFilterBungeeMain.getInstance().message.getString("messages.FILTER_REMOVE").replace("%WORD%", args[1]))).create());
					}
				}else {
						sendHelp(sender);
				}
			}else {
					// No arguments, or three or more, end here.
					sendHelp(sender);
			} 
			
		} else {
			if(ChatFilterBungeeMain.getInstance().lang.equals(Languages.ENGLISH)) {
				sender.sendMessage(new ComponentBuilder("§cYou cant do that!").create());
			}else if(ChatFilterBungeeMain.getInstance().lang.equals(Languages.GERMAN)) {
				sender.sendMessage(new ComponentBuilder("§cDu darfst das nicht machen!").create());
			}else if(ChatFilterBungeeMain.getInstance().lang.equals(Languages.OWN)) {						
				sender.sendMessage(new ComponentBuilder(ChatColor.translateAlternateColorCodes('&', ChatFilterBungeeMain.getInstance().message.getString("messages.NO_PERMISSIONS"))).create());
			}
		}
	}
	/**
	 * Sends only a pointer to "/filter help", not the full list, and picks the text by language
	 * like the other replies.
	 */
	void sendHelp(CommandSender p) {
		if(ChatFilterBungeeMain.getInstance().lang.equals(Languages.ENGLISH)) {
			p.sendMessage(new ComponentBuilder("§cUse: /filter help").create());
		}else if(ChatFilterBungeeMain.getInstance().lang.equals(Languages.GERMAN)) {
			p.sendMessage(new ComponentBuilder("§cBenutze: /filter help").create());
		}else if(ChatFilterBungeeMain.getInstance().lang.equals(Languages.OWN)) {						
			p.sendMessage(new ComponentBuilder(ChatColor.translateAlternateColorCodes('&', ChatFilterBungeeMain.getInstance().message.getString("messages.CMD_UNKOWN"))).create());
		}
	}
}
