/*
 * Gives the shape of config.yml for Configurate's object mapper: the top level holds the server
 * lists, the bypass switch and the player messages, and four nested groups hold the kick fallback,
 * lobby balancing, permission nodes and admin messages. Every field starts at its default, so when
 * ConfigurationContainer.load passes a new instance as the default, keys the file lacks keep these
 * values and are then written back.
 */
package es.quavotor.rswitch.config;

import java.util.List;

import org.spongepowered.configurate.objectmapping.ConfigSerializable;

/**
 * The values of config.yml; keys are the field names in lower-case-dashed form, such as
 * {@code start-balance}.
 */
@ConfigSerializable
public class Config {

    /**
     * Mapped like the private fields; each group becomes its own section, such as lobby-balance.
     */
    public Fallback fallback = new Fallback();
    public LobbyBalance lobbyBalance = new LobbyBalance();
    public Permissions permissions = new Permissions();
    public Admin admin = new Admin();

    /**
     * Empty by default, so nothing is blocked until the file lists servers.
     */
    private List<String> blockedServers = List.of();
    private List<String> lobbyServers = List.of("lobby");
    private boolean allowBypass = true;
    private String serverNotFoundMessage = "&cThat server does not exist.";
    private String lobbiesFullMessage = "&cAll lobbies are full.";
    private String alreadyLobbyMessage = "&eYou are already in a lobby.";
    private String usageMessage = "&cUsage: /switch <server>";
    private String noPermissionMessage = "&cYou do not have permission to do that.";

    public List<String> getBlockedServers() {
        return blockedServers;
    }

    public List<String> getLobbyServers() {
        return lobbyServers;
    }

    public boolean getAllowBypass() {
        return allowBypass;
    }

    public String getServerNotFoundMessage() {
        return serverNotFoundMessage;
    }

    public String getLobbiesFullMessage() {
        return lobbiesFullMessage;
    }

    public String getAlreadyLobbyMessage() {
        return alreadyLobbyMessage;
    }

    public String getUsageMessage() {
        return usageMessage;
    }

    public String getNoPermissionMessage() {
        return noPermissionMessage;
    }

    @ConfigSerializable
    public static class Fallback {

        private boolean enabled = true;
        private List<String> fallbackServer = List.of("lobby");
        private boolean useLobbyBalance = false;
        /**
         * One entry per message line; the fallback test expects %server% to become the server left
         * and %fallbackServer% the chosen target.
         */
        private List<String> fallbackMessage = List.of("&cYou were kicked from %server%.", "&aYou have been sent to %fallbackServer%.");

        public boolean enabled() {
            return enabled;
        }

        public List<String> getFallbackServer() {
            return fallbackServer;
        }

        public boolean useLobbyBalance() {
            return useLobbyBalance;
        }

        public List<String> getFallbackMessage() {
            return fallbackMessage;
        }
    }

    @ConfigSerializable
    public static class LobbyBalance {

        private boolean enabled = true;
        /**
         * The balance test sets 2 and, with balancing off, expects a lobby holding two players to
         * count as full.
         */
        private int startBalance = 50;

        public boolean enabled() {
            return enabled;
        }

        public int getStartBalance() {
            return startBalance;
        }
    }

    @ConfigSerializable
    public static class Permissions {

        private String adminPermission = "rswitch.admin";
        private String bypassPermission = "rswitch.bypass";
        /**
         * A prefix: the tests grant rswitch.server.<name>, such as rswitch.server.lobby, per
         * server.
         */
        private String serverPermission = "rswitch.server.";

        public String getAdminPermission() {
            return adminPermission;
        }

        public String getBypassPermission() {
            return bypassPermission;
        }

        public String getServerPermission() {
            return serverPermission;
        }
    }

    @ConfigSerializable
    public static class Admin {

        private String adminUsage = "&cUsage: /rswitch <reload|about>";
        private String reloadMessage = "&aRSwitch reloaded.";
        /**
         * The tests expect %version% to become the plugin's version.
         */
        private String aboutMessage = "&bRSwitch &f%version%";

        public String getAdminUsage() {
            return adminUsage;
        }

        public String getReloadMessage() {
            return reloadMessage;
        }

        public String getAboutMessage() {
            return aboutMessage;
        }
    }

}
