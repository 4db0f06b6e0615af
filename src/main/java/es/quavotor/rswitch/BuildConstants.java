package es.quavotor.rswitch;

/**
 * Constants for the current build.
 */
public class BuildConstants {

    /**
     * The version of the plugin.
     */
    public static final String VERSION = "1.6-RELEASE";

}
