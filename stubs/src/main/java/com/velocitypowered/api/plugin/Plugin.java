// Stand-in for Velocity's API.
package com.velocitypowered.api.plugin;

/**
 * No element has a default here, and Velocity's dependencies element is absent.
 */
public @interface Plugin {

    String id();

    String name();

    String version();

    String description();

    String url();

    String[] authors();
}
