// Stand-in for Velocity's API.
package com.velocitypowered.api.util;

public final class ProxyVersion {

    private final String name;
    private final String vendor;
    private final String version;

    /**
     * Unlike Velocity's, takes nulls unchecked and defines no equals or toString.
     */
    public ProxyVersion(String name, String vendor, String version) {
        this.name = name;
        this.vendor = vendor;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public String getVendor() {
        return vendor;
    }

    public String getVersion() {
        return version;
    }
}
