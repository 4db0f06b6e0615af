// Stand-in for Velocity's API.
package com.velocitypowered.api.proxy.config;

public interface ProxyConfig {

    boolean isOnlineMode();
}
