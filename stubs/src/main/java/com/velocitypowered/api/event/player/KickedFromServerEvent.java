// Stand-in for Velocity's API.
package com.velocitypowered.api.event.player;

import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.server.RegisteredServer;

import net.kyori.adventure.text.Component;

public final class KickedFromServerEvent {

    private final Player player;
    private final RegisteredServer server;
    private ServerKickResult result;

    public KickedFromServerEvent(Player player, RegisteredServer server, ServerKickResult result) {
        this.player = player;
        this.server = server;
        this.result = result;
    }

    public Player getPlayer() {
        return player;
    }

    public RegisteredServer getServer() {
        return server;
    }

    public ServerKickResult getResult() {
        return result;
    }

    public void setResult(ServerKickResult result) {
        this.result = result;
    }

    public interface ServerKickResult {
    }

    /**
     * Velocity's results are classes built by create and read through getReasonComponent,
     * getServer and getMessageComponent, not records.
     */
    public record DisconnectPlayer(Component reason) implements ServerKickResult {
    }

    public record RedirectPlayer(RegisteredServer server, Component message) implements ServerKickResult {

        public static RedirectPlayer create(RegisteredServer server, Component message) {
            return new RedirectPlayer(server, message);
        }
    }
}
