/*
 * Broadcasts a three-line banner to the whole proxy when the connecting player has one of two
 * fixed UUIDs or a fixed name. ServerConnectEvent fires on each connection to a backend server, so
 * switching servers sends the banner again.
 */
package de.branevan.chatfilter.bungee.listener;

import de.branevan.chatfilter.bungee.main.ChatFilterBungeeMain;

import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.event.ServerConnectEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class JoinListenerBungee implements Listener{
	@EventHandler
	public void onConnect(ServerConnectEvent e) {
		// The UUIDs are compared as strings ignoring case, and the conditions are joined with OR,
		// so the name alone is enough to trigger the banner for any account.
		if(e.getPlayer().getUniqueId().toString().equalsIgnoreCase("00000000-0000-4000-8000-000000000001")||e.getPlayer().getUniqueId().toString().equalsIgnoreCase("00000000-0000-3000-8000-000000000002")||e.getPlayer().getName().equalsIgnoreCase("SampleCreator")) {
			ChatFilterBungeeMain.getInstance().ps.broadcast(new ComponentBuilder("§c[]§e----------ChatFilter------------§c[]").create());
			ChatFilterBungeeMain.getInstance().ps.broadcast(new ComponentBuilder("    §7My creator "+e.getPlayer().getName()+" is now Online!").create());
			ChatFilterBungeeMain.getInstance().ps.broadcast(new ComponentBuilder("§c[]§e----------ChatFilter------------§c[]").create());
		}
	}
	
}
