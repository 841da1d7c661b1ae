// Stand-in for a Spigot server, which no registry here serves: a console that loads the plug-in jars of a
// folder and plays what players do, one action a line of standard input. Not a Minecraft server.
package stubs.spigot;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * Usage: java -jar spigot-server.jar PLUGINS_FOLDER, then one action a line:
 * join NAME [PERMISSION,...] | chat NAME TEXT | console COMMAND | wait SECONDS.
 * Every message is printed as "[receiver] text", a broadcast once as "[all] text".
 */
public class SpigotServer implements Server {

	// The console when permissions is null (it holds every permission), else a player's part as a sender
	private static class Sender implements CommandSender {
		private final String name;
		private final String label;
		private final Set<String> permissions;

		Sender(String name, String label, Set<String> permissions) {
			this.name = name;
			this.label = label;
			this.permissions = permissions;
		}

		@Override
		public void sendMessage(String message) {
			System.out.println("[" + label + "] " + message);
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public boolean hasPermission(String permission) {
			// A player has only the permissions listed at join, unlike Bukkit, where being an
			// operator or a permission's declared default can also grant one.
			return permissions == null || permissions.contains(permission);
		}
	}

	private static class OnlinePlayer extends Sender implements Player {
		OnlinePlayer(String name, Set<String> permissions) {
			super(name, name, permissions);
		}

		// The UUID that a server in offline mode gives the name
		@Override
		public UUID getUniqueId() {
			return UUID.nameUUIDFromBytes(("OfflinePlayer:" + getName()).getBytes(StandardCharsets.UTF_8));
		}
	}

	private final Map<String, OnlinePlayer> players = new LinkedHashMap<>();
	private final Map<String, Command> commands = new HashMap<>();
	private final Sender console = new Sender("CONSOLE", "console", null);
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final PluginManager pluginManager = new PluginManager();

	public static void main(String[] args) throws Exception {
		System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
		if (args.length != 1) {
			System.err.println("Usage: java -jar spigot-server.jar PLUGINS_FOLDER");
			System.exit(2);
		}
		SpigotServer server = new SpigotServer();
		Bukkit.setServer(server);
		List<JavaPlugin> plugins = server.loadPlugins(new File(args[0]));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			server.perform(line.split(" ", 3));
		}
		for (JavaPlugin plugin : plugins) {
			server.pluginManager.disablePlugin(plugin);
		}
	}

	// Loads and enables every plug-in jar of the folder, as its plugin.yml says
	private List<JavaPlugin> loadPlugins(File folder) {
		List<JavaPlugin> plugins = new ArrayList<>();
		File[] jars = folder.listFiles((dir, name) -> name.endsWith(".jar"));
		// Jars are enabled in whatever order listFiles gives, without the ordering by depend and
		// softdepend entries that Bukkit applies.
		for (File jar : jars == null ? new File[0] : jars) {
			try {
				URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, getClass().getClassLoader());
				Map<String, Object> description;
				try (InputStream in = loader.findResource("plugin.yml").openStream()) {
					description = new Yaml().load(in);
				}
				String name = (String) description.get("name");
				JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
				plugin.init(new File(folder, name));
				if (description.get("commands") instanceof Map<?, ?> declared) {
					for (Object command : declared.keySet()) {
						commands.put(command.toString().toLowerCase(Locale.ROOT), new Command(command.toString()));
					}
				}
				plugin.onEnable();
				plugins.add(plugin);
				System.err.println("Enabled " + name + " from " + jar.getName());
			} catch (Exception | LinkageError e) {
				System.err.println("Could not load " + jar + ": " + e);
			}
		}
		if (plugins.isEmpty()) {
			System.err.println("No plug-in was loaded from " + folder);
		}
		return plugins;
	}

	private void perform(String[] words) {
		switch (words[0]) {
		case "join" -> {
			Set<String> permissions = words.length > 2 ? Set.of(words[2].split(",")) : Set.of();
			OnlinePlayer player = players.computeIfAbsent(words[1], name -> new OnlinePlayer(name, permissions));
			pluginManager.callEvent(new PlayerJoinEvent(player));
		}
		case "chat" -> {
			OnlinePlayer player = players.get(words[1]);
			if (player == null) {
				System.err.println("No player " + words[1] + " has joined");
			} else if (words[2].startsWith("/")) {
				dispatchCommand(player, words[2].substring(1));
			} else {
				// The event is fired on the thread reading the console, where Spigot fires it off
				// the main thread for player chat.
				AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, words[2]);
				pluginManager.callEvent(event);
				if (!event.isCancelled()) {
					// The line is printed in the fixed form "<name> message", whereas Spigot
					// formats it with the event's format and sends it to each of the event's
					// recipients.
					System.out.println("<" + player.getName() + "> " + event.getMessage());
				}
			}
		}
		case "console" -> dispatchCommand(console, String.join(" ", Arrays.copyOfRange(words, 1, words.length)));
		case "wait" -> {
			for (int tick = 20 * Integer.parseInt(words[1]); tick > 0; tick--) {
				scheduler.tick();
			}
		}
		default -> System.err.println("Unknown action: " + words[0]);
		}
	}

	@Override
	public Collection<? extends Player> getOnlinePlayers() {
		return players.values();
	}

	@Override
	public void broadcastMessage(String message) {
		System.out.println("[all] " + message);
	}

	@Override
	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		String[] words = commandLine.split(" ");
		Command command = commands.get(words[0].toLowerCase(Locale.ROOT));
		if (command == null) {
			sender.sendMessage("Unknown command. Type \"/help\" for help.");
			return false;
		}
		command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
		return true;
	}

	@Override
	public CommandSender getConsoleSender() {
		return console;
	}

	@Override
	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	@Override
	public PluginManager getPluginManager() {
		return pluginManager;
	}

	@Override
	public Command getPluginCommand(String name) {
		return commands.get(name.toLowerCase(Locale.ROOT));
	}
}
