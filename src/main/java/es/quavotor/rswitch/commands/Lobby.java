/*
 * Sends a player to one of the configured lobby servers, or tells them they are already in one or
 * that all are full. Non-player sources get the usage text. With lobby balancing on, it picks the
 * least-populated lobby, preferring those under the start-balance threshold. With balancing off,
 * it takes the first lobby in configured order that is under the threshold. Configuration is read
 * through the container on every call.
 */
package es.quavotor.rswitch.commands;

import com.google.inject.Inject;
import com.velocitypowered.api.command.SimpleCommand;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ProxyServer;
import com.velocitypowered.api.proxy.server.RegisteredServer;

import es.quavotor.rswitch.config.ColorTranslator;
import es.quavotor.rswitch.config.Config;
import es.quavotor.rswitch.config.ConfigurationContainer;

import java.util.List;
import java.util.Optional;

public class Lobby implements SimpleCommand {

    @Inject
    private ProxyServer server;

    @Inject
    private ConfigurationContainer<Config> config;

    @Override
    public void execute(Invocation invocation) {

        if (invocation.source() instanceof Player player) {

            // Players not connected to any backend are given an empty name instead of failing.
            String currentServer = player.getCurrentServer().map(serverConnection -> serverConnection.getServerInfo().getName()).orElse("");

            if (config.get().getLobbyServers().contains(currentServer)) {
                player.sendMessage(ColorTranslator.translate(config.get().getAlreadyLobbyMessage()));
                return;
            }

            if (config.get().lobbyBalance.enabled()) {
                List<String> lobbyServers = config.get().getLobbyServers();
                int startBalance = config.get().lobbyBalance.getStartBalance();

                // Prefer the emptiest lobby that is still below the balance threshold
                String targetServer = null;
                // Both passes share minPlayers. The fallback pass runs only when the first pass
                // chose nothing, so it starts again from Integer.MAX_VALUE. Example: startBalance
                // 20 with lobbies A=25, B=12, C=8 picks C. With A=25 and B=30, nothing is under
                // the threshold, so the second pass picks A.
                int minPlayers = Integer.MAX_VALUE;
                for (String serverName : lobbyServers) {
                    // Lobby names the proxy does not know are skipped in both passes.
                    Optional<RegisteredServer> registeredServer = server.getServer(serverName);
                    if (registeredServer.isPresent()) {
                        int playerCount = registeredServer.get().getPlayersConnected().size();
                        // On a tie the earlier lobby is kept, since only a strictly smaller count
                        // replaces the choice.
                        if (playerCount < startBalance) {
                            if (playerCount < minPlayers) {
                                targetServer = serverName;
                                minPlayers = playerCount;
                            }
                        }
                    }
                }

                // Otherwise fall back to the emptiest lobby overall
                if (targetServer == null) {
                    for (String serverName : lobbyServers) {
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

                // This is null only when no configured lobby is registered on the proxy, because
                // the fallback pass accepts any player count.
                if (targetServer == null) {
                    player.sendMessage(ColorTranslator.translate(config.get().getLobbiesFullMessage()));
                    return;
                } else {
                    // The connection request is fire-and-forget, so a failed connect produces no
                    // message from this command.
                    server.getServer(targetServer).ifPresent(s -> player.createConnectionRequest(s).fireAndForget());
                }

            } else {
                // The first lobby in list order that is under the threshold wins, so earlier
                // lobbies fill up to startBalance before later ones are used. Unlike the balanced
                // branch, there is no fallback once every lobby is at or above it.
                for (String serverName : config.get().getLobbyServers()) {
                    Optional<RegisteredServer> registeredServer = server.getServer(serverName);
                    if (registeredServer.isPresent()) {
                        if (registeredServer.get().getPlayersConnected().size() < config.get().lobbyBalance.getStartBalance()) {
                            player.createConnectionRequest(registeredServer.get()).fireAndForget();
                            return;
                        }
                    }
                }

                player.sendMessage(ColorTranslator.translate(config.get().getLobbiesFullMessage()));
            }

            return;
        }

        // Console and other non-player sources cannot be moved, so they only get the usage
        // message.
        invocation.source().sendMessage(ColorTranslator.translate(config.get().getUsageMessage()));
    }


}
