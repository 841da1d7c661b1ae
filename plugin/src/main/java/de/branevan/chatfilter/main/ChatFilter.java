package de.branevan.chatfilter.main;

import de.branevan.chatfilter.client.listener.ChatListenerClient;
import de.branevan.chatfilter.commands.FilterCommand;
import de.branevan.chatfilter.enums.FilterType;
import de.branevan.chatfilter.enums.Languages;
import de.branevan.chatfilter.listener.JoinListener;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plugin class that a Spigot server loads through plugin.yml.
 */
public class ChatFilter extends JavaPlugin {

	private static ChatFilter instance;

	public Languages lang;
	public YamlConfiguration messages;
	// Players who sent a message lately, with the seconds left until they may write again
	public Map<Player, Integer> nospam = new ConcurrentHashMap<>();

	public static ChatFilter getInstance() {
		return instance;
	}

	@Override
	public void onEnable() {
		instance = this;
		saveDefaultConfig();
		if (!new File(getDataFolder(), "messages.yml").exists()) {
			saveResource("messages.yml", false);
		}
		messages = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "messages.yml"));
		lang = Languages.valueOf(getConfig().getString("language"));

		Bukkit.getPluginManager().registerEvents(new ChatListenerClient(), this);
		Bukkit.getPluginManager().registerEvents(new JoinListener(), this);
		getCommand("filter").setExecutor(new FilterCommand());

		// Counts the spam wait down once a second and lets the player write again at zero
		Bukkit.getScheduler().runTaskTimer(this, () -> {
			for (Player p : nospam.keySet()) {
				nospam.computeIfPresent(p, (player, seconds) -> seconds > 1 ? seconds - 1 : null);
			}
		}, 20, 20);
	}

	public String getFilterCMDPerm() {
		return getConfig().getString("filter_command_permission");
	}

	public String getBypassPerm() {
		return getConfig().getString("bypass_permission");
	}

	public boolean isNotification() {
		return getConfig().getBoolean("notification");
	}

	public boolean isTeamNotification() {
		return getConfig().getBoolean("team_notification");
	}

	public String getTeamNotifPerm() {
		return getConfig().getString("team_notification_permission");
	}

	public boolean isRunCMD() {
		return getConfig().getBoolean("run_command");
	}

	// Run console commands: every command listed for the type, with %PLAYER% as the sender
	public void runCommand(FilterType type, Player p) {
		for (String command : getConfig().getStringList("commands." + type.name())) {
			String line = command.replace("%PLAYER%", p.getName());
			// Chat events are asynchronous, and commands belong on the server thread
			Bukkit.getScheduler().runTask(this, () -> Bukkit.dispatchCommand(Bukkit.getConsoleSender(), line));
		}
	}

	public int getSpamTime() {
		return getConfig().getInt("spam_time");
	}

	public List<String> getWords() {
		return getConfig().getStringList("words");
	}

	public void addWord(String word) {
		List<String> words = getWords();
		words.add(word);
		getConfig().set("words", words);
		saveConfig();
	}

	public void removeWord(String word) {
		List<String> words = getWords();
		words.remove(word);
		getConfig().set("words", words);
		saveConfig();
	}

	public boolean getAllowWriteInsultsWithBlank() {
		return getConfig().getBoolean("allow_write_insults_with_blank");
	}

	public int getUppercaseLetterCount() {
		return getConfig().getInt("uppercase_letter_count");
	}

	public int getMaxPointsInSentenceCount() {
		return getConfig().getInt("max_points_in_sentence");
	}
}
