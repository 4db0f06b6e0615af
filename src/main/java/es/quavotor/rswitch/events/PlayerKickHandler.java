/*
 * When a player is kicked from a backend server, this handler picks the registered fallback server
 * with the fewest connected players and redirects the player there. It reads every setting through
 * the injected configuration container each time one is needed. A kick from a blocked server, or
 * finding no target, ends the handler with a configured message instead of a redirect. With lobby
 * balancing on, servers below the balance threshold are preferred. On success it sets the event's
 * redirect result, logs the move and sends the fallback messages with placeholders filled in.
 */
package es.quavotor.rswitch.events;

import com.google.inject.Inject;
import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.player.KickedFromServerEvent;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ProxyServer;
import com.velocitypowered.api.proxy.server.RegisteredServer;

import es.quavotor.rswitch.config.ColorTranslator;
import es.quavotor.rswitch.config.Config;
import es.quavotor.rswitch.config.ConfigurationContainer;

import java.util.List;
import java.util.Optional;

import net.kyori.adventure.text.Component;

import org.slf4j.Logger;

public class PlayerKickHandler {

    @Inject private ProxyServer server;
    @Inject private Logger logger;
    @Inject private ConfigurationContainer<Config> config;

    @Subscribe
    public void onPlayerKicked(KickedFromServerEvent event) {
        // With fallback disabled the event result is left exactly as the proxy set it.
        if (!config.get().fallback.enabled()) return;

        Player player = event.getPlayer();
        String currentServer = event.getServer().getServerInfo().getName();

        // A kick from a blocked server only sends the not-found message and leaves the event
        // result unchanged.
        if (config.get().getBlockedServers().contains(currentServer)) {
            player.sendMessage(ColorTranslator.translate(config.get().getServerNotFoundMessage()));
            return;
        }

        // The server the player was kicked from is never a fallback.
        List<String> fallbackServers = config.get().fallback.getFallbackServer().stream()
                .filter(serverName -> !serverName.equals(currentServer)).toList();
        String targetServer = null;
        // Starting at Integer.MAX_VALUE lets the first registered server win. Because the test is
        // strict, a tie keeps the name that comes earlier in the list.
        int minPlayers = Integer.MAX_VALUE;

        if (config.get().fallback.useLobbyBalance()) {
            // Prefer the emptiest server below the balance threshold, otherwise the emptiest overall
            for (String serverName : fallbackServers) {
                Optional<RegisteredServer> registeredServer = server.getServer(serverName);
                if (registeredServer.isPresent()) {
                    int playerCount = registeredServer.get().getPlayersConnected().size();
                    // Example: with startBalance 10 and counts A=12, B=4, C=7, B is chosen with 4.
                    // If every count is 10 or more, targetServer stays null and the second pass
                    // runs.
                    if (playerCount < config.get().lobbyBalance.getStartBalance() && playerCount < minPlayers) {
                        targetServer = serverName;
                        minPlayers = playerCount;
                    }
                }
            }

            // minPlayers is still Integer.MAX_VALUE here, so this pass is the same plain minimum
            // search as the else branch.
            if (targetServer == null) {
                for (String serverName : fallbackServers) {
                    Optional<RegisteredServer> registeredServer = server.getServer(serverName);
                    if (registeredServer.isPresent()) {
                        int playerCount = registeredServer.get().getPlayersConnected().size();
                        if (playerCount < minPlayers) {
                            targetServer = serverName;
                            minPlayers = playerCount;
                        }
                    }
                }
            }
        } else {
            for (String serverName : fallbackServers) {
                // Names the proxy does not know are skipped rather than treated as errors.
                Optional<RegisteredServer> registeredServer = server.getServer(serverName);
                if (registeredServer.isPresent()) {
                    int playerCount = registeredServer.get().getPlayersConnected().size();
                    if (playerCount < minPlayers) {
                        targetServer = serverName;
                        minPlayers = playerCount;
                    }
                }
            }
        }

        // This is null only when the fallback list is empty or none of its names, other than the
        // server the player was kicked from, is registered with the proxy.
        if (targetServer == null) {
            player.sendMessage(ColorTranslator.translate(config.get().getLobbiesFullMessage()));
            return;
        }

        // The lambda below needs an effectively final copy of targetServer.
        String finalTargetServer = targetServer;
        // The server is looked up a second time here. If it is no longer registered, the player
        // gets no redirect and no message.
        server.getServer(finalTargetServer).ifPresent(fallbackServer -> {
            event.setResult(KickedFromServerEvent.RedirectPlayer.create(
                    fallbackServer,
                    Component.text("You have been moved to a fallback server.")
            ));
            logger.info("Redirected player {} to fallback server {}.", player.getUsername(), finalTargetServer);

            List<String> fallbackMessages = config.get().fallback.getFallbackMessage();
            for (String message : fallbackMessages) {
                // %server% becomes the server the player was kicked from and %fallbackServer% the
                // chosen target. Each configured line goes out as a separate message, translated
                // after the replacement.
                player.sendMessage(ColorTranslator.translate(message
                        .replace("%server%", currentServer)
                        .replace("%fallbackServer%", finalTargetServer)));
            }
        });
    }
}
