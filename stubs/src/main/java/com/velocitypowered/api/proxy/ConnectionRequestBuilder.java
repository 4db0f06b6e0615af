// Stand-in for Velocity's API.
package com.velocitypowered.api.proxy;

public interface ConnectionRequestBuilder {

    void fireAndForget();
}
