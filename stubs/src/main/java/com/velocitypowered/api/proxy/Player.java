// Stand-in for Velocity's API.
package com.velocitypowered.api.proxy;

import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.proxy.server.RegisteredServer;

import java.util.Optional;

/**
 * Declares three of the many methods Velocity's Player has.
 */
public interface Player extends CommandSource {

    Optional<ServerConnection> getCurrentServer();

    String getUsername();

    ConnectionRequestBuilder createConnectionRequest(RegisteredServer server);
}
