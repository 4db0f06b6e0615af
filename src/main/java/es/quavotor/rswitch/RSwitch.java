/*
 * Plugin entry point for the Velocity proxy. When the proxy initializes, it builds a child
 * injector holding the configuration bindings, starts bStats metrics, registers the three commands
 * and the kick listener, then logs a startup banner. Velocity fills the fields when it creates the
 * plugin, before this event fires. The commands and the handler take their dependencies from the
 * child injector.
 */
package es.quavotor.rswitch;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.proxy.ProxyInitializeEvent;
import com.velocitypowered.api.plugin.Plugin;
import com.velocitypowered.api.plugin.annotation.DataDirectory;
import com.velocitypowered.api.proxy.ProxyServer;

import org.bstats.velocity.Metrics;
import es.quavotor.rswitch.commands.Lobby;
import es.quavotor.rswitch.commands.Switch;
import es.quavotor.rswitch.events.PlayerKickHandler;

import java.nio.file.Path;

import org.slf4j.Logger;

@Plugin(
        id = "rswitch",
        name = "RSwitch",
        version = BuildConstants.VERSION,
        description = "A better server switch command.",
        url = "https://exampledev.example/projects/rswitch",
        authors = {"ExampleDev"}
)
public class RSwitch {

    /* ===| INJECTORS |=== */

    @Inject
    private ProxyServer server;

    @Inject
    private Logger logger;

    @Inject
    @DataDirectory
    private Path dataDirectory;

    @Inject
    private Injector injector;

    @Inject
    private Metrics.Factory metricsFactory;

    /* ===| METHODS |=== */

    @Subscribe
    public void onProxyInitialization(ProxyInitializeEvent event) {

        // The child injector keeps the proxy's bindings and adds PluginModule. It must exist
        // before any getInstance call below, since the commands and the handler need the
        // configuration bindings. Replacing the field means later lookups through it also see
        // those bindings.
        this.injector = injector.createChildInjector(new PluginModule(this));

        metricsFactory.make(this, 22139);

        // Registers /switch with the alias /server; /lobby below also answers to /hub. The admin
        // command is written fully qualified because it shares this class's simple name.
        server.getCommandManager().register("switch", injector.getInstance(Switch.class), "server");
        server.getCommandManager().register("rswitch", injector.getInstance(es.quavotor.rswitch.commands.RSwitch.class));
        server.getCommandManager().register("lobby", injector.getInstance(Lobby.class), "hub");

        // The kick handler is registered with this plugin as its owner, so its event subscriptions
        // are tied to this plugin.
        server.getEventManager().register(this, injector.getInstance(PlayerKickHandler.class));

        logger.debug("RSwitch loaded in Debug mode.");
        logger.info("RSwitch v" + BuildConstants.VERSION + " by ExampleDev | https://exampledev.example/links/discord");
        logger.info("  ⭐  | Please consider rating the plugin!");
        logger.info("                                 ");
        logger.info(" _____ _____       _ _       _   ");
        logger.info("| __  |   __|_ _ _|_| |_ ___| |_ ");
        logger.info("|    -|__   | | | | |  _|  _|   |");
        logger.info("|__|__|_____|_____|_|_| |___|_|_|");
        logger.info("                                 ");
        logger.info("");

    }

    // PluginModule reads this to locate the configuration files.
    public Path getDataDirectory() {
        return dataDirectory;
    }
}
