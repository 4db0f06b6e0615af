/*
 * Moves a player to a named backend server after three checks. Neither the player's current server
 * nor the target may be blocked, unless bypass is both allowed in config and granted to the
 * player. The player also needs the per-server permission, formed from the configured prefix plus
 * the server name. Tab completion applies the same rules to list the servers the player could
 * switch to.
 */
package es.quavotor.rswitch.commands;

import com.google.inject.Inject;
import com.velocitypowered.api.command.SimpleCommand;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ProxyServer;

import es.quavotor.rswitch.config.ColorTranslator;
import es.quavotor.rswitch.config.Config;
import es.quavotor.rswitch.config.ConfigurationContainer;

import java.util.List;
import java.util.stream.Collectors;

public class Switch implements SimpleCommand {

    /* ===| INJECTORS |=== */

    @Inject
    private ProxyServer server;

    @Inject
    private ConfigurationContainer<Config> config;

    /* ===| METHODS |=== */

    @Override
    public void execute(Invocation invocation) {

        if (invocation.source() instanceof Player player) {

            String currentServer = player.getCurrentServer().map(serverConnection -> serverConnection.getServerInfo().getName()).orElse("");

            // A listed server blocks the player when they lack the bypass permission or bypass is
            // disabled in config. A player on a blocked server therefore cannot leave it with this
            // command.
            if (config.get().getBlockedServers().contains(currentServer) && (!invocation.source().hasPermission(config.get().permissions.getBypassPermission()) || !config.get().getAllowBypass())) {
                player.sendMessage(ColorTranslator.translate(config.get().getNoPermissionMessage()));
                return;
            }

            String[] args = invocation.arguments();

            // Exactly one argument is required; extra words are rejected, not ignored.
            if (args.length != 1) {
                player.sendMessage(ColorTranslator.translate(config.get().getUsageMessage()));
                return;
            }

            String targetServer = args[0];

            // The same blocking rule is applied to the target server.
            if (config.get().getBlockedServers().contains(targetServer) && (!invocation.source().hasPermission(config.get().permissions.getBypassPermission()) || !config.get().getAllowBypass())) {
                player.sendMessage(ColorTranslator.translate(config.get().getNoPermissionMessage()));
                return;
            }

            // The server name is appended to the prefix exactly as typed. For example, a prefix
            // "srv." with the target "survival" requires "srv.survival". This check comes before
            // the lookup, so an unpermitted unknown name gets the no-permission message, not the
            // not-found one.
            if (!player.hasPermission(config.get().permissions.getServerPermission() + targetServer)) {
                player.sendMessage(ColorTranslator.translate(config.get().getNoPermissionMessage()));
                return;
            }

            // The connection is fire-and-forget, so a failed connect produces no message from this
            // command.
            server.getServer(targetServer).ifPresentOrElse(registeredServer -> player.createConnectionRequest(registeredServer).fireAndForget(), () -> player.sendMessage(ColorTranslator.translate(config.get().getServerNotFoundMessage())));
            return;
        }

        invocation.source().sendMessage(ColorTranslator.translate(config.get().getUsageMessage()));
    }

    @Override
    public List<String> suggest(Invocation invocation) {

        if (invocation.source() instanceof Player player) {

            String currentServer = player.getCurrentServer().map(serverConnection -> serverConnection.getServerInfo().getName()).orElse("");

            if (config.get().getBlockedServers().contains(currentServer) && (!invocation.source().hasPermission(config.get().permissions.getBypassPermission()) || !config.get().getAllowBypass())) {
                return List.of();
            }

            // The first filter mirrors execute: a server is kept if it is not blocked, or if the
            // player has bypass and bypass is allowed. Because && binds tighter than ||, the
            // condition groups that way. What the player has typed is not used, so every allowed
            // server is listed.
            return server.getAllServers().stream()
                    .map(registeredServer -> registeredServer.getServerInfo().getName())
                    .filter(s -> !config.get().getBlockedServers().contains(s) || invocation.source().hasPermission(config.get().permissions.getBypassPermission()) && config.get().getAllowBypass())
                    .filter(s -> player.hasPermission(config.get().permissions.getServerPermission() + s))
                    .collect(Collectors.toList());

        }

        // Non-player sources get no suggestions.
        return List.of();
    }

}
