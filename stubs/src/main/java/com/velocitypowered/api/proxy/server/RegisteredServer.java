// Stand-in for Velocity's API.
package com.velocitypowered.api.proxy.server;

import com.velocitypowered.api.proxy.Player;

import java.util.Collection;

/**
 * Velocity's also pings and sends plugin messages; only these two exist here.
 */
public interface RegisteredServer {

    ServerInfo getServerInfo();

    Collection<Player> getPlayersConnected();
}
