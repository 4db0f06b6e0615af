// Stand-in for Velocity's API.
package com.velocitypowered.api.proxy;

import com.velocitypowered.api.command.CommandManager;
import com.velocitypowered.api.event.EventManager;
import com.velocitypowered.api.plugin.PluginManager;
import com.velocitypowered.api.proxy.config.ProxyConfig;
import com.velocitypowered.api.proxy.server.RegisteredServer;
import com.velocitypowered.api.scheduler.Scheduler;
import com.velocitypowered.api.util.ProxyVersion;

import java.util.Collection;
import java.util.Optional;

/**
 * Declares only these calls; Velocity's ProxyServer also extends Audience and offers many more,
 * such as getAllPlayers.
 */
public interface ProxyServer {

    CommandManager getCommandManager();

    EventManager getEventManager();

    Optional<RegisteredServer> getServer(String name);

    Collection<RegisteredServer> getAllServers();

    PluginManager getPluginManager();

    Scheduler getScheduler();

    int getPlayerCount();

    ProxyConfig getConfiguration();

    ProxyVersion getVersion();
}
