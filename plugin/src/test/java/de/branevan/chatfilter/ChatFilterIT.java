/*
 * Runs the packaged plug-in end to end on a Spigot and a BungeeCord host program, once per host
 * for each test. Each Host gets a fresh plugins folder holding the plug-in jar and a config.yml
 * built from the shipped one with the given settings; run feeds script lines such as join, chat,
 * wait and console to the host's standard input and returns all it printed. In that text, "[name]
 * " starts what a player or the console was sent, "[all] " a broadcast, and "<name> " chat that
 * reached the others.
 */
package de.branevan.chatfilter;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Starts the packaged plug-in in the console stand-in of each host, which has its own listener and
 * command code, and reads what the players and the console are sent.
 */
class ChatFilterIT {

	/**
	 * The English text for both BLACKLIST and SERVER_ADDRESS blocks, so tests of either rule look
	 * for the same line.
	 */
	private static final String BLOCKED = "§e[§cChatFilter§e] §7You can't write that.";

	@ParameterizedTest
	@ValueSource(strings = { "spigot", "bungee" })
	void blocksListedWordAndTellsSender(String host) throws Exception {
		String out = new Host(host, "words: [bad]").run("join alice", "join bob", "chat alice you are bad", "chat bob hello there");
		assertShows(out, "[alice] " + BLOCKED, "<bob> hello there");
		assertHides(out, "<alice>");
	}

	@ParameterizedTest
	@ValueSource(strings = { "spigot", "bungee" })
	void filterCommandEditsListsAndClears(String host) throws Exception {
		Host server = new Host(host);
		String out = server.run("join admin chatfilter.command,chatfilter.bypass", "join guest",
				"chat admin /filter add foo", "chat admin /filter add bar", "chat admin /filter list", "chat admin /filter remove foo",
				"chat admin /filter help", "chat admin /filter clearchat", "chat guest /filter list");
		assertShows(out, "[admin] §7Added §e'§cfoo§e' §7to Filter.", "[admin] §6Blackwords: §4foo / bar",
				"[admin] §7Removed §e'§cfoo§e' §7from Filter.", "[admin] §a> §e/filter remove <word>",
				"[all] §7The Chat has been cleared by §eadmin", "[guest] §cYou cant do that!");
		// clearchat broadcasts 100 empty lines, counted as lines equal to the bare "[all] "
		// prefix.
		assertEquals(100, out.lines().filter("[all] "::equals).count());
		assertHides(out, "[guest] §6");
		// The list was saved with config.yml
		assertShows(server.run("console filter list"), "[console] §6Blackwords: §4bar\n");
	}

	@ParameterizedTest
	@ValueSource(strings = { "spigot", "bungee" })
	void announcesAuthorOnJoin(String host) throws Exception {
		String author = host.equals("spigot") ? "ExampleAuthor" : "SampleCreator";
		String out = new Host(host).run("join alice", "join " + author);
		assertShows(out, "[all]     §7My creator " + author + " is now Online!");
		// Only the author's join is announced, so alice joining first adds no second line.
		assertEquals(1, out.lines().filter(line -> line.contains("My creator")).count());
	}

	@ParameterizedTest
	@ValueSource(strings = { "spigot", "bungee" })
	void spamWaitBlocksUntilCountedDown(String host) throws Exception {
		// With spam_time 2 the wait ends after two ticks, so "two", sent at once, is blocked and
		// "three", sent after three seconds, passes.
		String out = new Host(host, "spam_time: 2").run("join alice", "chat alice one", "chat alice two", "wait 3", "chat alice three",
				"join admin chatfilter.command", "chat admin /filter list", "chat admin hi", "chat admin /filter list");
		assertShows(out, "<alice> one", "[alice] §e[§cChatFilter§e] §7Please wait before you send a new message.", "<alice> three", "<admin> hi");
		// "[admin] §e" starts every plugin notice, so admin got none, for either list or for hi.
		assertHides(out, "<alice> two", "[admin] §e");
		// Commands are neither filtered nor start the spam wait
		assertEquals(2, out.lines().filter("[admin] §6Blackwords: §4"::equals).count());
	}

	@ParameterizedTest
	@ValueSource(strings = { "spigot", "bungee" })
	void blocksAddressesOutsideAllowedDomains(String host) throws Exception {
		// play.example.org equals an exact entry; shop.friends.net/vote contains .friends.net once
		// the "*" is removed; other.com ends in .com and mc.server.xyz fits the address pattern.
		String out = new Host(host, "allowed_domains: [play.example.org, '*.friends.net']").run("join a", "join b", "join c", "join d",
				"chat a join play.example.org", "chat b vote at shop.friends.net/vote", "chat c visit other.com", "chat d try mc.server.xyz");
		assertShows(out, "<a> join play.example.org", "<b> vote at shop.friends.net/vote", "[c] " + BLOCKED, "[d] " + BLOCKED);
		assertHides(out, "<c>", "<d>");
	}

	@ParameterizedTest
	@ValueSource(strings = { "spigot", "bungee" })
	void limitsCapsAndDots(String host) throws Exception {
		// With limits 5 and 3, five capitals and three dots pass, while six capitals give the caps
		// text and four dots the address text.
		String out = new Host(host, "uppercase_letter_count: 5", "max_points_in_sentence: 3").run("join a", "join b", "join c", "join d",
				"chat a HELLO friend", "chat b HELLOO", "chat c so... ok", "chat d wait....");
		assertShows(out, "<a> HELLO friend", "[b] §e[§cChatFilter§e] §7Please don't write in uppercase.", "<c> so... ok", "[d] " + BLOCKED);
		assertHides(out, "<b>", "<d>");
	}

	@ParameterizedTest
	@ValueSource(strings = { "spigot", "bungee" })
	void spacedOutWordsCaughtOnlyWhenNotAllowed(String host) throws Exception {
		assertShows(new Host(host, "words: [bad]", "allow_write_insults_with_blank: false").run("join a", "chat a b a d"), "[a] " + BLOCKED);
		assertShows(new Host(host, "words: [bad]", "allow_write_insults_with_blank: true").run("join a", "chat a b a d"), "<a> b a d");
	}

	@ParameterizedTest
	@ValueSource(strings = { "spigot", "bungee" })
	void bypassPermissionSkipsFilterAndSpamWait(String host) throws Exception {
		// The second message also passes, so a bypass player gets neither a block nor a spam wait.
		String out = new Host(host, "words: [bad]").run("join vip chatfilter.bypass", "chat vip bad one", "chat vip bad two");
		assertShows(out, "<vip> bad one", "<vip> bad two");
		assertHides(out, "[vip]");
	}

	@ParameterizedTest
	@ValueSource(strings = { "spigot", "bungee" })
	void staffNoticeReachesTeamPermissionOnly(String host) throws Exception {
		String out = new Host(host, "words: [bad]", "team_notification: true").run("join staff chatfilter.team", "join other", "join alice",
				"chat alice so bad");
		assertShows(out, "[staff] §e[§cChatFilter§e] §7Message from §ealice §7has been blocked. \n§7[§eBLACKLIST§7]",
				"[staff] §e[§cChatFilter§e] §e'§7so bad§e'");
		// other, without chatfilter.team, is sent nothing at all.
		assertHides(out, "[other]");
	}

	@ParameterizedTest
	@ValueSource(strings = { "spigot", "bungee" })
	void ownLanguageTakesTextsFromMessagesFile(String host) throws Exception {
		// Only the CAPS and FILTER_LIST texts are replaced; with no listed words %WORDS% becomes
		// empty, hence the bare "Liste: " line.
		String out = new Host(host, "language: OWN").write("messages.yml", "CAPS: '&cLeise!'", "FILTER_LIST: '&6Liste: %WORDS%'")
				.run("join staff chatfilter.team", "join alice", "chat alice SHOUTING", "console filter list");
		assertShows(out, "[alice] §cLeise!", "[staff] §e[§cChatFilter§e] §7Message from §ealice §7has been blocked. [§eCAPS§7]",
				"[staff] §e[§cChatFilter§e] §e'§7SHOUTING§e'", "[console] §6Liste: \n");
	}

	@ParameterizedTest
	@ValueSource(strings = { "spigot", "bungee" })
	void runsConfiguredConsoleCommandForPlayer(String host) throws Exception {
		// The BLACKLIST setting replaces that type's command list, so the block makes the console
		// run filter add mallory; wait 1 leaves time for it to run before input ends.
		String out = new Host(host, "words: [bad]", "run_command: true", "BLACKLIST: ['filter add %PLAYER%']").run("join mallory",
				"chat mallory bad", "wait 1");
		assertShows(out, "[mallory] " + BLOCKED, "[console] §7Added §e'§cmallory§e' §7to Filter.");
	}

	private static void assertShows(String out, String... texts) {
		for (String text : texts) {
			// A substring check over the whole output, which the failure message prints in full.
			assertTrue(out.contains(text), "missing " + text + " in:\n" + out);
		}
	}

	private static void assertHides(String out, String... texts) {
		for (String text : texts) {
			assertFalse(out.contains(text), "unexpected " + text + " in:\n" + out);
		}
	}

	/**
	 * A host stand-in with a fresh plugins folder that holds the packaged plug-in and its settings.
	 */
	private static final class Host {
		private final String jar;
		private final Path plugins;
		private final Path dataFolder;

		Host(String name, String... settings) throws IOException {
			// The host program's jar comes from a system property named after the host, such as
			// spigot.jar; the plug-in's from plugin.jar.
			jar = System.getProperty(name + ".jar");
			plugins = Files.createTempDirectory(name);
			dataFolder = Files.createDirectories(plugins.resolve("ChatFilter"));
			Files.copy(Path.of(System.getProperty("plugin.jar")), plugins.resolve("ChatFilter.jar"));
			write("config.yml", settings);
		}

		// Writes the shipped file to the data folder, each "key: value" in place of that key's line
		Host write(String file, String... settings) throws IOException {
			// Starts from the shipped file on the test class path, so keys not named keep their
			// shipped values.
			String text = new String(ChatFilterIT.class.getResourceAsStream("/" + file).readAllBytes(), UTF_8);
			for (String setting : settings) {
				// Finds the first line whose key equals the part before the colon, at any
				// indentation; a key missing from the file fails the test. With "spam_time: 2", a
				// line "  spam_time: 10" becomes "  spam_time: 2".
				Matcher line = Pattern.compile("(?m)^( *)" + Pattern.quote(setting.substring(0, setting.indexOf(':'))) + ":.*$").matcher(text);
				assertTrue(line.find(), setting);
				// quoteReplacement keeps a $ or \ in the setting literal; $1 puts the indentation
				// back.
				text = line.replaceFirst("$1" + Matcher.quoteReplacement(setting));
			}
			Files.writeString(dataFolder.resolve(file), text);
			return this;
		}

		String run(String... lines) throws Exception {
			Path out = plugins.resolve("out.txt");
			// Uses the java of the running JVM; the plugins folder is the host's only argument,
			// and its error stream joins the output file.
			Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-jar", jar, plugins.toString())
					.redirectErrorStream(true).redirectOutput(out.toFile()).start();
			// Closing the stream after the script is written gives the host end of input; the
			// lines are joined without a final newline.
			try (OutputStream in = process.getOutputStream()) {
				in.write(String.join("\n", lines).getBytes(UTF_8));
			}
			assertTrue(process.waitFor(60, TimeUnit.SECONDS), "the host did not stop");
			return new String(Files.readAllBytes(out), UTF_8);
		}
	}
}
