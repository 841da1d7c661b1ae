/*
 * Handles the /filter subcommands through the shared ChatFilter instance, which holds the word
 * list, the permission names, the lang setting and the messages config. Each reply is chosen by
 * comparing lang against ENGLISH, GERMAN or OWN. For OWN, a template is read from messages and its
 * & codes are turned into colours. Only add and remove change state, through addWord and
 * removeWord.
 */
package de.branevan.chatfilter.commands;

import de.branevan.chatfilter.enums.Languages;
import de.branevan.chatfilter.main.ChatFilter;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/**
 * Handles /filter: help, list and clearchat take one argument, add and remove take two, and
 * anything else gets the short usage hint. Every path ends by returning true, as each one
 * sends its own reply.
 */
public class FilterCommand implements CommandExecutor {
	
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		
		// A sender without this permission skips every subcommand and gets only the refusal in the
		// outer else.
		if(sender.hasPermission(ChatFilter.getInstance().getFilterCMDPerm())){
		
		if(args.length == 1){
			
			if(args[0].equalsIgnoreCase("help")){
				
				// Help sends nothing for a lang other than these three, because the chain has no
				// final else.
				if(ChatFilter.getInstance().lang.equals(Languages.ENGLISH)){
					
					sender.sendMessage("§a> §e/filter add <word>");
					sender.sendMessage("§a> §e/filter remove <word>");
					sender.sendMessage("§a> §e/filter list");
					sender.sendMessage("§a> §e/filter clearchat");
					
				}else if(ChatFilter.getInstance().lang.equals(Languages.GERMAN)){
					
					sender.sendMessage("§a> §e/filter add <wort>");
					sender.sendMessage("§a> §e/filter remove <wort>");
					sender.sendMessage("§a> §e/filter list");
					sender.sendMessage("§a> §e/filter clearchat");
					
				}else if(ChatFilter.getInstance().lang.equals(Languages.OWN)){
					
					// The lines of the FILTER_HELP list are sent in their config order, so the
					// config sets how long the help is.
					for(String s : ChatFilter.getInstance().messages.getStringList("messages.FILTER_HELP")){
						sender.sendMessage(ChatColor.translateAlternateColorCodes('&', s));
					}
					
				}
				
			}else if(args[0].equalsIgnoreCase("list")){

					// Starting empty keeps a separator off the front, so words a, b, c give "a
					// / b / c". With an empty word list nothing is shown after the label.
					String blackwords = "";
					for(String s : ChatFilter.getInstance().getWords()){
						
						if(!blackwords.isEmpty()){
							blackwords = blackwords+" / "+s;
						}else
							blackwords = s; 
					}
					
					
					if(ChatFilter.getInstance().lang.equals(Languages.ENGLISH)){
						
						sender.sendMessage("§6Blackwords: §4"+blackwords);
						return true;

					}else if(ChatFilter.getInstance().lang.equals(Languages.GERMAN)){
						
						sender.sendMessage("§6Verbotene Wörter: §4"+blackwords);
						return true;
						
					}else if(ChatFilter.getInstance().lang.equals(Languages.OWN)){
						// %WORDS% is replaced with the joined string, so an empty word list leaves
						// only the template's other text.
						sender.sendMessage(ChatColor.translateAlternateColorCodes('&', ChatFilter.getInstance().messages.getString("messages.FILTER_LIST").replace("%WORDS%", blackwords)));
						return true;
					}
					

			}else if(args[0].equalsIgnoreCase("clearchat")){
				
				// One hundred empty lines are broadcast to every online player first, which pushes
				// older chat out of view; the notice comes after so it stays visible.
				for(int i = 100; i > 0; i--){
					Bukkit.broadcastMessage("");	
				}
				
				if(ChatFilter.getInstance().lang.equals(Languages.ENGLISH)){
					Bukkit.broadcastMessage("§7The Chat has been cleared by §e"+sender.getName());
					return true;
				}else if(ChatFilter.getInstance().lang.equals(Languages.GERMAN)){
					Bukkit.broadcastMessage("§7Der Chat wurde von §e"+sender.getName()+" §7geleert.");
					return true;
				}else if(ChatFilter.getInstance().lang.equals(Languages.OWN)){
					// %PLAYER% becomes the sender's name, so a console sender is named the same
					// way a player would be.
					Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', ChatFilter.getInstance().messages.getString("messages.CHAT_CLEARED").replace("%PLAYER%", sender.getName())));
					return true;
				}
				
				
			}else{
				sendHelp(sender);
			}

			
		}else if(args.length == 2){
			
			// The word is stored before any reply is sent. The confirmation repeats args[1] as
			// typed and does not look at what addWord did with it.
			if(args[0].equalsIgnoreCase("add")){
				ChatFilter.getInstance().addWord(args[1]);
				
				if(ChatFilter.getInstance().lang.equals(Languages.ENGLISH)){
					sender.sendMessage("§7Added §e'§c"+args[1]+"§e' §7to Filter.");
				}else if(ChatFilter.getInstance().lang.equals(Languages.GERMAN)){
					sender.sendMessage("§7Das Wort §e'§c"+args[1]+"§e' §7wurde hinzugefügt.");
				}else if(ChatFilter.getInstance().lang.equals(Languages.OWN)){
					sender.sendMessage(ChatColor.translateAlternateColorCodes('&', ChatFilter.getInstance().messages.getString("messages.FILTER_ADD").replace("%WORD%", args[1])));
				}
			
			}else if(args[0].equalsIgnoreCase("remove")){
				// As with add, the reply is sent whether or not args[1] was on the list.
				ChatFilter.getInstance().removeWord(args[1]);
				
				if(ChatFilter.getInstance().lang.equals(Languages.ENGLISH)){
					sender.sendMessage("§7Removed §e'§c"+args[1]+"§e' §7from Filter.");
				}else if(ChatFilter.getInstance().lang.equals(Languages.GERMAN)){
					sender.sendMessage("§7Das Wort §e'§c"+args[1]+"§e' §7wurde entfernt.");
				}else if(ChatFilter.getInstance().lang.equals(Languages.OWN)){
					sender.sendMessage(ChatColor.translateAlternateColorCodes('&', ChatFilter.getInstance().messages.getString("messages.FILTER_REMOVE").replace("%WORD%", args[1])));
				}

			}else{
				sendHelp(sender);
			}
			
			
		}else{
			
			// Reached with zero arguments or with three or more.
			sendHelp(sender);
			
		}
		
		}else{
			
			if(ChatFilter.getInstance().lang.equals(Languages.ENGLISH)){
			sender.sendMessage("§cYou cant do that!");
			}else if(ChatFilter.getInstance().lang.equals(Languages.GERMAN)){
			sender.sendMessage("§cDu darfst das nicht machen!");
			}else if(ChatFilter.getInstance().lang.equals(Languages.OWN)){
			sender.sendMessage(ChatColor.translateAlternateColorCodes('&', ChatFilter.getInstance().messages.getString("messages.NO_PERMISSIONS")));	
			}
			
		}
		
		// Returning false would make Bukkit also print the command's usage text, so true is kept
		// on every path.
		return true;
	}

	/**
	 * Only points the sender to /filter help. For OWN it reads the CMD_UNKOWN key, spelled as
	 * shown.
	 */
	void sendHelp(CommandSender sender){
		
		if(ChatFilter.getInstance().lang.equals(Languages.ENGLISH)){
			sender.sendMessage("§cUse: /filter help");
		}else if(ChatFilter.getInstance().lang.equals(Languages.GERMAN)){
			sender.sendMessage("§cBenutze: /filter help");
		}else if(ChatFilter.getInstance().lang.equals(Languages.OWN)){
			sender.sendMessage(ChatColor.translateAlternateColorCodes('&', ChatFilter.getInstance().messages.getString("messages.CMD_UNKOWN")));  
		}
		
	}
	
}
