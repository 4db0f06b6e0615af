/*
 * Runs the plugin end to end inside StandInProxy: start writes config.yml into a fresh temp
 * folder, builds a proxy over the named backends and lets it create the plugin, then run feeds
 * console lines and returns what was printed. run needs start first, since it talks to the proxy
 * start built, and it clears the captured output each time, so an assertion sees only its own
 * lines. The last test calls ConfigurationContainer and ColorTranslator directly.
 */
package es.quavotor.rswitch;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import es.quavotor.rswitch.config.ColorTranslator;
import es.quavotor.rswitch.config.Config;
import es.quavotor.rswitch.config.ConfigurationContainer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletionException;

import net.kyori.adventure.text.format.NamedTextColor;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInProxy;

/**
 * The commands and the kick fallback through the stand-in proxy, as its start joins RSwitch: console
 * lines in, printed lines out.
 */
class RSwitchTest {

    @TempDir
    Path dir;

    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private StandInProxy proxy;

    /** Writes config.yml (only the keys that differ from the defaults), then starts a new proxy. */
    private void start(String config, String... servers) throws Exception {
        // StandInProxy gives a plugin plugins/<id> as its data folder, so this path holds only
        // while the plugin's id is rswitch.
        Files.createDirectories(dir.resolve("plugins/rswitch"));
        Files.writeString(dir.resolve("plugins/rswitch/config.yml"), config);
        proxy = new StandInProxy(dir, new PrintStream(printed, true, UTF_8), servers);
        // The test class loader carries velocity-plugin.json and the plugin's classes, which start
        // reads and creates.
        proxy.start(getClass().getClassLoader());
    }

    private String run(String... lines) {
        printed.reset();
        for (String line : lines) proxy.console(line);
        return printed.toString(UTF_8);
    }

    @Test
    void startRegistersEveryCommandAndWritesTheDefaults() throws Exception {
        // The empty file leaves every default, and loading writes them back, so start-balance: 50
        // appears though the test never wrote it.
        start("", "lobby", "survival");
        String config = Files.readString(dir.resolve("plugins/rswitch/config.yml"));
        assertTrue(config.contains("start-balance: 50") && config.contains("server-permission: rswitch.server."), config);
        assertTrue(Files.exists(dir.resolve("plugins/bStats/config.txt")));
        // alice holds nodes for lobby and survival; /hub returns her to lobby, /lobby while there
        // only answers, and the about reply carries the plugin's version.
        assertEquals("""
                alice -> survival
                alice -> lobby
                alice -> survival
                alice -> lobby
                [alice] You are already in a lobby.
                [console] RSwitch 1.6-RELEASE
                """, run("join alice survival rswitch.server.lobby rswitch.server.survival",
                "alice /switch lobby", "alice /server survival", "alice /hub", "alice /lobby", "console /rswitch about"));
    }

    @Test
    void switchKeepsToBlockedServersPermissionsAndUsage() throws Exception {
        start("blocked-servers: [jail]\n", "lobby", "survival", "jail");
        // bob's jail node loses to the block, survival has no node, nowhere has a node but no
        // server, zero or two arguments give usage, and the console gets usage too; carol's bypass
        // opens jail, while dan, on blocked jail, is refused lobby despite its node.
        assertEquals("""
                bob -> lobby
                [bob] You do not have permission to do that.
                [bob] You do not have permission to do that.
                [bob] That server does not exist.
                [bob] Usage: /switch <server>
                [bob] Usage: /switch <server>
                [console] Usage: /switch <server>
                carol -> lobby
                carol -> jail
                dan -> jail
                [dan] You do not have permission to do that.
                """, run("join bob lobby rswitch.server.jail rswitch.server.nowhere",
                "bob /switch jail", "bob /switch survival", "bob /switch nowhere", "bob /switch", "bob /server a b",
                "console /switch lobby",
                "join carol lobby rswitch.server.jail rswitch.bypass", "carol /switch jail",
                "join dan jail rswitch.server.lobby", "dan /switch lobby"));
    }

    @Test
    void switchSuggestsOnlyAllowedServers() throws Exception {
        start("blocked-servers: [jail]\n", "lobby", "survival", "jail");
        // Join lines are dropped; erin sees survival only, fay's bypass adds jail, and gus, on
        // blocked jail, gets nothing.
        assertEquals("""
                [survival]
                [survival, jail]
                []
                """, run("join erin lobby rswitch.server.survival rswitch.server.jail", "tab erin /switch",
                "join fay lobby rswitch.server.survival rswitch.server.jail rswitch.bypass", "tab fay /switch",
                "join gus jail rswitch.server.survival", "tab gus /switch").replaceAll(".* -> .*\n", ""));
    }

    @Test
    void lobbyPicksByBalance() throws Exception {
        String lobbies = "lobby-servers: [lobby1, lobby2]\nlobby-balance:\n  start-balance: 2\n  enabled: ";
        start(lobbies + "true\n", "lobby1", "lobby2", "survival");
        run("join a lobby1", "join p survival", "join q survival");
        // Balancing on: lobby1 holds a and lobby2 nobody, so p goes to lobby2.
        assertEquals("p -> lobby2\n[p] You are already in a lobby.\n", run("p /lobby", "p /hub"));
        run("join b lobby1", "join c lobby2");
        // Both lobbies now hold two, the start balance, yet q is still placed, in lobby1.
        assertEquals("q -> lobby1\n", run("q /lobby"));
        assertEquals("[console] Usage: /switch <server>\n", run("console /lobby"));

        start(lobbies + "false\n", "lobby1", "lobby2", "survival");
        run("join a lobby1", "join p survival", "join q survival");
        // Balancing off: lobby1, listed first, has one of its two places taken, so p goes there.
        assertEquals("p -> lobby1\n", run("p /lobby"));
        run("join b lobby2", "join c lobby2");
        // a and p fill lobby1 and b and c fill lobby2, two each, so q is refused.
        assertEquals("[q] All lobbies are full.\n", run("q /lobby"));
    }

    @Test
    void rswitchIsForAdminsAndReloadPutsTheNewValuesInForce() throws Exception {
        start("blocked-servers: [jail]\n", "lobby", "jail");
        assertEquals("""
                [eve] You do not have permission to do that.
                []
                [root] Usage: /rswitch <reload|about>
                [root] Usage: /rswitch <reload|about>
                [root] RSwitch 1.6-RELEASE
                [reload]
                [reload, about]
                """, run("join eve lobby rswitch.server.jail rswitch.bypass", "eve /rswitch about", "tab eve /rswitch r",
                "join root lobby rswitch.admin", "root /rswitch", "root /rswitch foo", "root /rswitch ABOUT",
                "tab root /rswitch r", "tab root /rswitch").replaceAll(".* -> .*\n", ""));

        Files.writeString(dir.resolve("plugins/rswitch/config.yml"), "blocked-servers: [jail]\nallow-bypass: false\n"
                + "admin:\n  reload-message: '&aReloaded!'\n");
        run("root /rswitch reload");
        // The reload reply can come from another thread, so this polls up to 100 times 50 ms, 5 s,
        // before checking.
        for (int i = 0; i < 100 && !printed.toString(UTF_8).contains("[root] Reloaded!"); i++) Thread.sleep(50);
        // With allow-bypass false, eve's bypass node no longer opens blocked jail.
        assertEquals("[eve] You do not have permission to do that.\n", run("eve /switch jail"));
    }

    @Test
    void kickedPlayerGoesToTheEmptiestFallback() throws Exception {
        String fallback = "blocked-servers: [jail]\nfallback:\n  fallback-message: ['&cKicked from %server% to %fallbackServer%']\n";
        start(fallback + "  fallback-server: [survival, hub1, hub2, gone]\n", "hub1", "hub2", "survival", "jail");
        // p left survival, hub1 holds x, hub2 nobody and gone is no backend, so hub2 is chosen;
        // the kick line prints while the event fires, the redirect's message after p connects.
        assertEquals("""
                [p] Kicked from survival to hub2
                p -> hub2
                [p] You have been moved to a fallback server.
                [j] That server does not exist.
                j disconnected: out
                """, run("join x hub1", "join p survival", "join j jail", "kick p bye", "kick j out").replaceAll(".* -> (hub1|survival|jail)\n", ""));

        start(fallback + "  use-lobby-balance: true\n  fallback-server: [survival, gone]\n", "hub1", "survival");
        // The default lobby list names lobby, absent here; the test expects the full-lobbies
        // message, then disconnection with the kick reason.
        assertEquals("[p] All lobbies are full.\np disconnected: bye\n", run("join p survival", "kick p bye").replaceAll(".* -> survival\n", ""));

        start("fallback:\n  enabled: false\n", "lobby", "survival");
        assertEquals("p disconnected: bye\n", run("join p survival", "kick p bye").replaceAll(".* -> survival\n", ""));
    }

    /** Every other test reads its messages as plain text, so an untranslated & code fails them too. */
    @Test
    void configKeepsItsValuesWhenAReloadFailsAndColoursMessages() throws Exception {
        ConfigurationContainer<Config> container = ConfigurationContainer.load(dir, Config.class);
        Files.writeString(dir.resolve("config.yml"), "lobby-servers: [\n");
        // join wraps the UncheckedIOException thrown by reload in a CompletionException.
        assertThrows(CompletionException.class, () -> container.reload().join());
        // The failed reload left the first config, with its default lobby, in force.
        assertEquals("lobby", container.get().getLobbyServers().get(0));

        assertEquals(NamedTextColor.RED, ColorTranslator.translate("&cNo").color());
    }
}
