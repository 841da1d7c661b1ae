/*
 * Starts the filter on a BungeeCord proxy and holds its settings and shared state. onEnable
 * publishes the instance, loads config.yml and messages.yml, parses the language once, registers
 * the filter command and both listeners, and starts a one-second timer that counts down the nospam
 * waits written by the chat listener. The other getters read config anew on each call, so addWord
 * and removeWord take effect on the next message without a restart.
 */
package de.branevan.chatfilter.bungee.main;

import de.branevan.chatfilter.bungee.commands.FilterCommandBungee;
import de.branevan.chatfilter.bungee.listener.ChatListenerBungee;
import de.branevan.chatfilter.bungee.listener.JoinListenerBungee;
import de.branevan.chatfilter.enums.FilterType;
import de.branevan.chatfilter.enums.Languages;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

/**
 * The plugin class that a BungeeCord proxy loads through bungee.yml.
 */
public class ChatFilterBungeeMain extends Plugin {

	/**
	 * Set in onEnable; getInstance returns null before that.
	 */
	private static ChatFilterBungeeMain instance;

	public Languages lang;
	public Configuration config;
	public Configuration message;
	// Players who sent a message lately, with the seconds left until they may write again
	public Map<ProxiedPlayer, Integer> nospam = new ConcurrentHashMap<>();
	public ProxyServer ps;

	public static ChatFilterBungeeMain getInstance() {
		return instance;
	}

	@Override
	public void onEnable() {
		// Set first, since the command and listeners registered below reach the plugin only
		// through getInstance.
		instance = this;
		ps = getProxy();
		config = load("config.yml");
		message = load("messages.yml");
		// Parsed once at start: the value must be ENGLISH, GERMAN or OWN in exactly that case, or
		// valueOf throws and the plugin fails to enable.
		lang = Languages.valueOf(config.getString("language"));

		ps.getPluginManager().registerCommand(this, new FilterCommandBungee("filter"));
		ps.getPluginManager().registerListener(this, new ChatListenerBungee());
		ps.getPluginManager().registerListener(this, new JoinListenerBungee());

		// Counts the spam wait down once a second and lets the player write again at zero
		ps.getScheduler().schedule(this, () -> {
			// A ConcurrentHashMap key set may be iterated while entries are removed, with no
			// ConcurrentModificationException.
			for (ProxiedPlayer p : nospam.keySet()) {
				// Returning null removes the entry. With spam_time 2 the value goes 2, then 1,
				// then is removed on the second tick; 1 or less is removed on the first tick.
				nospam.computeIfPresent(p, (player, seconds) -> seconds > 1 ? seconds - 1 : null);
			}
		}, 1, 1, TimeUnit.SECONDS);
	}

	// Loads a file of the data folder, copied there from the jar when missing
	private Configuration load(String name) {
		File file = new File(getDataFolder(), name);
		try {
			if (!file.exists()) {
				getDataFolder().mkdirs();
				try (InputStream in = getResourceAsStream(name)) {
					Files.copy(in, file.toPath());
				}
			}
			return ConfigurationProvider.getProvider(YamlConfiguration.class).load(file);
		} catch (IOException e) {
			// Wrapped unchecked, so a failed copy or read aborts onEnable.
			throw new UncheckedIOException(e);
		}
	}

	public Configuration getConfig() {
		return config;
	}

	public String getBypassPerm() {
		return config.getString("bypass_permission");
	}

	public String getFilterCMDPerm() {
		return config.getString("filter_command_permission");
	}

	public boolean isNotification() {
		return config.getBoolean("notification");
	}

	public boolean isRunCMD() {
		return config.getBoolean("run_command");
	}

	// Run console commands: every command listed for the type, with %PLAYER% as the sender
	public void runCommand(FilterType type, ProxiedPlayer p) {
		// An empty or absent list for the type runs nothing.
		for (String command : config.getStringList("commands." + type.name())) {
			ps.getPluginManager().dispatchCommand(ps.getConsole(), command.replace("%PLAYER%", p.getName()));
		}
	}

	public int getSpamTime() {
		return config.getInt("spam_time");
	}

	public List<String> getWords() {
		return config.getStringList("words");
	}

	public void addWord(String word) {
		List<String> words = getWords();
		// Duplicates are not checked, so a word added twice is stored twice; removeWord drops only
		// the first entry equal in exact case.
		words.add(word);
		config.set("words", words);
		saveConfig();
	}

	public void removeWord(String word) {
		List<String> words = getWords();
		words.remove(word);
		config.set("words", words);
		saveConfig();
	}

	private void saveConfig() {
		try {
			ConfigurationProvider.getProvider(YamlConfiguration.class).save(config, new File(getDataFolder(), "config.yml"));
		} catch (IOException e) {
			// Only logged, so the changed list stays in memory but config.yml on disk keeps the
			// old one.
			getLogger().warning("Could not save config.yml: " + e.getMessage());
		}
	}

	public boolean getAllowWriteInsultsWithBlank() {
		return config.getBoolean("allow_write_insults_with_blank");
	}

	public int getUppercaseLetterCount() {
		return config.getInt("uppercase_letter_count");
	}

	public int getMaxPointsInSentenceCount() {
		return config.getInt("max_points_in_sentence");
	}
}
