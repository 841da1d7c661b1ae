/*
 * Broadcasts a three-line banner to all players when the joining player's UUID string matches
 * either of two fixed values, or their name matches a fixed name.
 */
package de.branevan.chatfilter.listener;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class JoinListener implements Listener {
	
	// Announces the plugin author when they join
	@EventHandler
	public void onJoin(PlayerJoinEvent e){
		
		// All three comparisons ignore case.
		if(e.getPlayer().getUniqueId().toString().equalsIgnoreCase("00000000-0000-4000-8000-000000000001") || e.getPlayer().getUniqueId().toString().equalsIgnoreCase("00000000-0000-3000-8000-000000000002") || e.getPlayer().getName().equalsIgnoreCase("ExampleAuthor")){
			
			Bukkit.broadcastMessage("§c[]§e----------ChatFilter------------§c[]");
			Bukkit.broadcastMessage("    §7My creator "+e.getPlayer().getName()+" is now Online!");
			Bukkit.broadcastMessage("§c[]§e----------ChatFilter------------§c[]");
		}
		
	}

}
