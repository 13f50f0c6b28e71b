/*
 * Runs the plug-in end to end: each test writes an optional config.yml into a temporary folder,
 * then feeds console lines to a Server that loads the plug-in and runs stop once the input ends.
 * Everything printed is captured and checked. The "[Discord]" lines trace, in order, each bot
 * login with its status and each shutdown. The "[to NAME]" and "[NAME got]" lines show what
 * senders received. The config file left on disk is read back. Because every run ends in a
 * disable, each expected Discord list closes with a bot offline line whenever a bot was running.
 */
package pelrorix.pelrorix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each test runs the stand-in server's console, which loads the plug-in from plugin.yml. */
class PelrorixTest {
    /**
     * A token of three dot-separated parts, which JDABuilder.build accepts, and version 6.0, which
     * the rebuild test shows to be the current one, so this config is used as it stands.
     */
    static final String TOKEN = "BotToken: a.b.c\npluginversion: 6.0\n";
    /**
     * Tests append what follows the prefix: a count such as "0", "1 : alice", or, with the count
     * off, " alice".
     */
    static final String ONLINE = "[Discord] bot online, status: Players online: ";
    static final String OFF = "[Discord] bot offline";

    /**
     * JUnit gives each test method its own empty directory, so config files never carry over
     * between tests; only the loop in the rebuild test reuses one.
     */
    @TempDir
    Path dir;

    /** Writes config.yml when given, runs the lines and returns what the console printed. */
    String console(String config, String... lines) throws Exception {
        // A null config leaves the data folder empty, so the plug-in takes its first-start path.
        if (config != null) {
            Files.createDirectories(config().getParent());
            Files.writeString(config(), config);
        }
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        // System.out is already the capture stream here, so stack traces such as the
        // LoginException land in the same buffer, interleaved in print order.
        System.setErr(System.out);
        try {
            // Lines are joined with newlines into one reader; when it runs dry the Server runs
            // stop itself, so no test needs a final stop.
            new Server(dir.toFile()).console(new BufferedReader(new StringReader(String.join("\n", lines))));
        } finally {
            // Restored in finally so a failing run does not leave later tests printing into a dead
            // buffer.
            System.setOut(out);
            System.setErr(err);
        }
        return printed.toString();
    }

    Path config() {
        return dir.resolve("plugins/Pelrorix/config.yml");
    }

    static List<String> discord(String out) {
        return out.lines().filter(line -> line.startsWith("[Discord]")).toList();
    }

    @Test
    void firstStartCopiesConfigAndStartsNoBot() throws Exception {
        String out = console(null, "join alice");
        assertTrue(out.contains("Insert the discord bot token in the config.yml file"));
        assertTrue(out.contains("reload the server by using reload in the console"));
        assertEquals(List.of(), discord(out));
        // The first start must copy the bundled config.yml unchanged.
        assertEquals(new String(getClass().getResourceAsStream("/config.yml").readAllBytes()), Files.readString(config()));
    }

    @Test
    void tokenInConfigStartsBotAlsoAfterReload() throws Exception {
        String out = console(TOKEN, "join alice", "reload");
        // Trace: enable shows 0, join alice restarts the bot with "1 : alice", reload disables
        // then enables with alice still online, and the final stop gives the last offline line.
        assertEquals(List.of(ONLINE + "0", OFF, ONLINE + "1 : alice", OFF, ONLINE + "1 : alice", OFF), discord(out));
    }

    @Test
    void oldOrUnversionedConfigIsRebuiltKeepingUserValues() throws Exception {
        String mine = "BotToken: a.b.c\nnoplayersmessage: Nobody\nstartingmessage: 'On: '\nshowamountofplayers: false\nshowplayernames: false\n";
        // Covers both an older version number and no version key at all.
        for (String version : new String[] {"pluginversion: 5.0\n", ""}) {
            String out = console(mine + version);
            assertTrue(out.contains("Plugin update detected"));
            // With both display flags false the expected login carries no status.
            assertEquals(List.of("[Discord] bot online, no status", OFF), discord(out));
            // The rebuilt file keeps the user's keys in their order and appends only the new
            // version.
            assertEquals(mine + "pluginversion: 6.0\n", Files.readString(config()));
        }
    }

    @Test
    void settokenSavesTokenAndReplacesRunningBot() throws Exception {
        // Trace: join with no token starts nothing, the first settoken logs in, the second shuts
        // that bot down and logs in again, and stop ends it.
        String out = console(null, "join alice", "pelrorix settoken a.b.c", "pelrorix settoken d.e.f");
        assertTrue(out.contains("[to console] BotToken is set to: d.e.f"));
        assertEquals(List.of(ONLINE + "1 : alice", OFF, ONLINE + "1 : alice", OFF), discord(out));
        assertTrue(Files.readString(config()).contains("BotToken: d.e.f"));
    }

    @Test
    void refusedTokenLeavesNoBotUntilSettoken() throws Exception {
        // Trace: enable shows 0; settoken nodots shuts that bot down and fails to log in; join and
        // the flag change start nothing; settoken a.b.c logs in showing the count only.
        String out = console(TOKEN, "pelrorix settoken nodots", "join alice", "pelrorix setshowplayernames false", "pelrorix settoken a.b.c");
        assertTrue(out.contains("LoginException"));
        assertEquals(List.of(ONLINE + "0", OFF, ONLINE + "1", OFF), discord(out));
    }

    @Test
    void nonOperatorsAndMissingValuesChangeNothing() throws Exception {
        String out = console(TOKEN, "join bob", "bob: /pelrorix settoken d.e.f", "bob: /pelrorix setshowamountofplayers false",
                "bob: /pelrorix setshowplayernames false", "pelrorix settoken", "pelrorix setshowamountofplayers", "pelrorix setshowplayernames");
        // Four pieces mean the refusal appears three times, once per command bob sent.
        assertEquals(4, out.split("\\[to bob\\] §4 You need to be operator te use this command!").length);
        assertEquals(List.of(ONLINE + "0", OFF, ONLINE + "1 : bob", OFF), discord(out));
        // Byte-for-byte equality proves neither the refused nor the valueless commands wrote the
        // file.
        assertEquals(TOKEN, Files.readString(config()));
    }

    @Test
    void setshowamountofplayersTakesOnlyExactTrue() throws Exception {
        // "True" with a capital letter is expected to count as false.
        String out = console(TOKEN, "join alice", "pelrorix setshowamountofplayers True");
        assertTrue(out.contains("[to console] showamountofplayers is set to: false"));
        // Index 4 is the login after the change: 0, offline, "1 : alice", offline, then this one.
        assertEquals(ONLINE + " alice", discord(out).get(4));
        assertTrue(Files.readString(config()).contains("showamountofplayers: false"));
    }

    @Test
    void setshowplayernamesFalseShowsCountOnly() throws Exception {
        String out = console(TOKEN, "join alice", "pelrorix setshowplayernames false");
        assertTrue(out.contains("[to console] showplayernames is set to: false"));
        assertEquals(ONLINE + "1", discord(out).get(4));
        assertTrue(Files.readString(config()).contains("showplayernames: false"));
    }

    @Test
    void helpGivesTheBookUntilTheInventoryIsFull() throws Exception {
        List<String> lines = new ArrayList<>(List.of("pelrorix help", "join alice"));
        // The inventory has 36 slots, so 36 requests each give a book and the 37th finds it full.
        lines.addAll(Collections.nCopies(37, "alice: /pelrorix help"));
        String out = console(null, lines.toArray(new String[0]));
        // Splitting on the marker gives one piece more than its count, so 37 means 36 books.
        assertEquals(37, out.split("\\[alice got\\]").length);
        assertTrue(out.contains("[alice got] WRITTEN_BOOK \"Pelrorix help book\" (Pelrorix help book) by PluginAuthor\n  page 1: There are 4"));
        assertTrue(out.contains("  page 5: The /pelrorix setshowamountofplayers command"));
        assertTrue(out.contains("[to alice] This book contains the help of pelrorix"));
        assertTrue(out.contains("[to console] Only players can get the help book\n"));
        // With no token no bot runs, so the disable is the last line.
        assertTrue(out.endsWith("[to alice] Your inventory is full, free up some space and use this command again\n[Server] Disabling Pelrorix\n"));
    }

    @Test
    void joinAddsThePlayerToTheStatus() throws Exception {
        String out = console(TOKEN, "join alice", "join bob");
        assertEquals(ONLINE + "2 : alice, bob", discord(out).get(4));
    }

    @Test
    void quitListsThePlayersThatStay() throws Exception {
        String out = console(TOKEN, "join alice", "join bob", "join carol", "quit bob", "quit carol");
        // Entries 0 to 7 come from enable and the three joins. The quit statuses are expected with
        // names joined by a bare comma, unlike join's comma and space.
        assertEquals(List.of(ONLINE + "2 : alice,carol", OFF, ONLINE + "1 : alice", OFF), discord(out).subList(8, 12));
    }

    @Test
    void namesOnlyShowNoPlayersMessageWhenNobodyIsOnline() throws Exception {
        String out = console(TOKEN + "showamountofplayers: false\n", "join alice", "join bob", "quit alice", "quit bob");
        String none = "[Discord] bot online, status: No players online";
        // When nobody is online the status switches to the no-players text instead of an empty
        // name list.
        assertEquals(List.of(none, OFF, ONLINE + " alice", OFF, ONLINE + " alice, bob", OFF, ONLINE + " bob", OFF, none, OFF), discord(out));
    }

    @Test
    void stopShutsTheBotDown() throws Exception {
        String out = console(TOKEN, "stop", "join alice");
        // Stop ends the console loop, so "join alice" never runs.
        assertTrue(out.endsWith("[Server] Disabling Pelrorix\n" + OFF + "\n"));
    }
}
