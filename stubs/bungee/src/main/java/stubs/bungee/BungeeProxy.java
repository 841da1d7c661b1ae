// Stand-in for a BungeeCord proxy, which no registry here serves: a console that loads the plug-in jars of a
// folder with the real PluginManager of the BungeeCord API and plays what players do, one action a line of
// standard input. Not a proxy: it connects to no server.
package stubs.bungee;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Logger;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.ServerConnectRequest;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.ChatEvent;
import net.md_5.bungee.api.event.ServerConnectEvent;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;

/**
 * Usage: java -jar bungee-proxy.jar PLUGINS_FOLDER, then one action a line:
 * join NAME [PERMISSION,...] | chat NAME TEXT | console COMMAND | wait SECONDS.
 * Every message is printed as "[receiver] text", a broadcast once as "[all] text".
 */
public class BungeeProxy extends ProxyServer {

	private final Logger logger = Logger.getLogger("BungeeProxy");
	private final File pluginsFolder;
	private final Map<String, ProxiedPlayer> players = new LinkedHashMap<>();
	private final CommandSender console = sender(CommandSender.class, "CONSOLE", "console", null);
	private final Scheduler scheduler = new Scheduler();
	private final PluginManager pluginManager;
	// The server that players connect to; it answers nothing but its name
	private final ServerInfo lobby = (ServerInfo) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ServerInfo.class },
			(proxy, method, args) -> switch (method.getName()) {
			case "getName", "toString" -> "lobby";
			default -> throw new UnsupportedOperationException(method.getName());
			});

	BungeeProxy(File pluginsFolder) {
		this.pluginsFolder = pluginsFolder;
		ProxyServer.setInstance(this);
		pluginManager = new PluginManager(this);
	}

	public static void main(String[] args) throws Exception {
		System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
		if (args.length != 1) {
			System.err.println("Usage: java -jar bungee-proxy.jar PLUGINS_FOLDER");
			System.exit(2);
		}
		BungeeProxy proxy = new BungeeProxy(new File(args[0]));
		proxy.pluginManager.detectPlugins(proxy.pluginsFolder);
		proxy.pluginManager.loadPlugins();
		proxy.pluginManager.enablePlugins();
		// loadPlugins only logs a plug-in that fails
		if (proxy.pluginManager.getPlugins().isEmpty()) {
			System.err.println("No plug-in was loaded from " + proxy.pluginsFolder);
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			proxy.perform(line.split(" ", 3));
		}
		// The API has no call that disables a plug-in
		for (Plugin plugin : proxy.pluginManager.getPlugins()) {
			plugin.onDisable();
			proxy.scheduler.cancel(plugin);
			proxy.pluginManager.unregisterListeners(plugin);
			proxy.pluginManager.unregisterCommands(plugin);
		}
	}

	// A player, or the console when permissions is null (it holds every permission)
	private static <T extends CommandSender> T sender(Class<T> type, String name, String label, Set<String> permissions) {
		UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
		return type.cast(Proxy.newProxyInstance(BungeeProxy.class.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			switch (method.getName()) {
			case "getName", "getDisplayName", "toString":
				return name;
			case "getUniqueId":
				return uuid;
			case "hasPermission":
				return permissions == null || permissions.contains((String) args[0]);
			case "equals":
				return proxy == args[0];
			case "hashCode":
				return System.identityHashCode(proxy);
			// A message is printed to standard output under the receiver's label, unlike
			// BungeeCord, which sends it to the player's client or, for the console, writes it to
			// the log.
			case "sendMessage", "sendMessages":
				Object message = args[args.length - 1];
				if (message instanceof BaseComponent[] components) {
					System.out.println("[" + label + "] " + BaseComponent.toPlainText(components));
				} else if (message instanceof BaseComponent component) {
					System.out.println("[" + label + "] " + component.toPlainText());
				} else if (message instanceof String[] lines) {
					for (String line : lines) {
						System.out.println("[" + label + "] " + line);
					}
				} else {
					System.out.println("[" + label + "] " + message);
				}
				return null;
			default:
				throw new UnsupportedOperationException(method.getName());
			}
		}));
	}

	private void perform(String[] words) {
		switch (words[0]) {
		case "join" -> {
			Set<String> permissions = words.length > 2 ? Set.of(words[2].split(",")) : Set.of();
			ProxiedPlayer player = players.computeIfAbsent(words[1], name -> sender(ProxiedPlayer.class, name, name, permissions));
			ServerConnectRequest request = ServerConnectRequest.builder().target(lobby).reason(ServerConnectEvent.Reason.JOIN_PROXY).build();
			pluginManager.callEvent(new ServerConnectEvent(player, lobby, ServerConnectEvent.Reason.JOIN_PROXY, request));
		}
		case "chat" -> {
			ProxiedPlayer player = players.get(words[1]);
			if (player == null) {
				System.err.println("No player " + words[1] + " has joined");
				return;
			}
			// The proxy sends commands through the chat event too
			ChatEvent event = pluginManager.callEvent(new ChatEvent(player, null, words[2]));
			if (event.isCancelled()) {
				return;
			}
			if (event.isCommand()) {
				if (!pluginManager.dispatchCommand(player, event.getMessage().substring(1))) {
					player.sendMessage("Unknown command: " + event.getMessage());
				}
			} else {
				// Chat that no plug-in cancels and that is not a command is only printed here,
				// unlike BungeeCord, which forwards it to the server the player is connected to.
				System.out.println("<" + player.getName() + "> " + event.getMessage());
			}
		}
		case "console" -> {
			String command = words.length > 2 ? words[1] + " " + words[2] : words[1];
			if (!pluginManager.dispatchCommand(console, command)) {
				console.sendMessage("Command not found");
			}
		}
		case "wait" -> scheduler.advance(Long.parseLong(words[1]) * 1000);
		default -> System.err.println("Unknown action: " + words[0]);
		}
	}

	@Override
	public String getName() {
		return "BungeeProxy";
	}

	/**
	 * This stub reports a fixed text as its version, unlike BungeeCord, which gives the version of
	 * the running build.
	 */
	@Override
	public String getVersion() {
		return "stand-in";
	}

	@Override
	public Logger getLogger() {
		return logger;
	}

	@Override
	public Collection<ProxiedPlayer> getPlayers() {
		return players.values();
	}

	@Override
	public ProxiedPlayer getPlayer(String name) {
		return players.get(name);
	}

	@Override
	public PluginManager getPluginManager() {
		return pluginManager;
	}

	@Override
	public CommandSender getConsole() {
		return console;
	}

	@Override
	public File getPluginsFolder() {
		return pluginsFolder;
	}

	@Override
	public TaskScheduler getScheduler() {
		return scheduler;
	}

	@Override
	public int getOnlineCount() {
		return players.size();
	}

	/**
	 * A broadcast is printed once here, unlike BungeeCord, which sends it to each connected player
	 * and logs it on the console.
	 */
	@Override
	public void broadcast(String message) {
		System.out.println("[all] " + message);
	}

	@Override
	public void broadcast(BaseComponent... message) {
		System.out.println("[all] " + BaseComponent.toPlainText(message));
	}

	@Override
	public void broadcast(BaseComponent message) {
		System.out.println("[all] " + message.toPlainText());
	}

	/**
	 * No command is ever disabled in this stub, unlike BungeeCord, which returns the disabled
	 * commands set in its config.yml.
	 */
	@Override
	public Collection<String> getDisabledCommands() {
		return Set.of();
	}

	// Asked only whether commands are logged and how long a connection to a server may take
	@Override
	public ProxyConfig getConfig() {
		return (ProxyConfig) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ProxyConfig.class },
				(proxy, method, args) -> switch (method.getName()) {
				case "isLogCommands" -> false;
				case "getServerConnectTimeout" -> 5000;
				default -> throw new UnsupportedOperationException(method.getName());
				});
	}

	// What a proxy does beyond loading plug-ins, passing chat and running commands is not stood in for

	@Override
	public String getTranslation(String name, Object... args) {
		throw new UnsupportedOperationException();
	}

	@Override
	public ProxiedPlayer getPlayer(UUID uuid) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Map<String, ServerInfo> getServers() {
		throw new UnsupportedOperationException();
	}

	@Override
	public ServerInfo getServerInfo(String name) {
		throw new UnsupportedOperationException();
	}

	@Override
	public ConfigurationAdapter getConfigurationAdapter() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setConfigurationAdapter(ConfigurationAdapter adapter) {
		throw new UnsupportedOperationException();
	}

	@Override
	public ReconnectHandler getReconnectHandler() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setReconnectHandler(ReconnectHandler handler) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Stopping throws here, unlike BungeeCord, which disconnects the players, disables the
	 * plug-ins and shuts the proxy down.
	 */
	@Override
	public void stop() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void stop(String reason) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void registerChannel(String channel) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void unregisterChannel(String channel) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Collection<String> getChannels() {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getGameVersion() {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getProtocolVersion() {
		throw new UnsupportedOperationException();
	}

	@Override
	public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) {
		throw new UnsupportedOperationException();
	}

	@Override
	public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Collection<ProxiedPlayer> matchPlayer(String match) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Title createTitle() {
		throw new UnsupportedOperationException();
	}

	@Override
	public Unsafe unsafe() {
		throw new UnsupportedOperationException();
	}
}
