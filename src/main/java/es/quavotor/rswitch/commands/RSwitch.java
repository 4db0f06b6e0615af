/*
 * Admin command with reload and about subcommands. The configured admin permission gates both
 * running it and tab completion. Subcommand names match case-insensitively; any other argument, or
 * none, shows the admin usage text.
 */
package es.quavotor.rswitch.commands;

import com.google.inject.Inject;
import com.velocitypowered.api.command.SimpleCommand;

import es.quavotor.rswitch.BuildConstants;
import es.quavotor.rswitch.config.ColorTranslator;
import es.quavotor.rswitch.config.Config;
import es.quavotor.rswitch.config.ConfigurationContainer;

import java.util.List;
import java.util.stream.Stream;

public class RSwitch implements SimpleCommand {

    /* ===| INJECTORS |=== */

    @Inject
    private ConfigurationContainer<Config> config;

    /* ===| METHODS |=== */

    @Override
    public void execute(Invocation invocation) {

        if (!invocation.source().hasPermission(config.get().permissions.getAdminPermission())) {
            invocation.source().sendMessage(ColorTranslator.translate(config.get().getNoPermissionMessage()));
            return;
        }

        String[] args = invocation.arguments();

        if (args.length == 0) {
            invocation.source().sendMessage(ColorTranslator.translate(config.get().admin.getAdminUsage()));
            return;
        }

        switch (args[0].toLowerCase()) {
            // The reload runs asynchronously. The confirmation is sent only when the returned
            // future completes, and its text comes from the reloaded configuration. If the future
            // completes exceptionally, thenApply is skipped and no message is sent.
            case "reload" -> config.reload().thenApply(v -> {
                invocation.source().sendMessage(ColorTranslator.translate(config.get().admin.getReloadMessage()));
                return null;
            });
            // The %version% placeholder in the about message is replaced with the build version.
            case "about" -> invocation.source().sendMessage(ColorTranslator.translate(config.get().admin.getAboutMessage().replace("%version%", BuildConstants.VERSION)));
            default -> invocation.source().sendMessage(ColorTranslator.translate(config.get().admin.getAdminUsage()));
        }

    }

    @Override
    public List<String> suggest(Invocation invocation) {

        if (invocation.source().hasPermission(config.get().permissions.getAdminPermission())) {
            // Suggestions are filtered by prefix on the first argument, case-sensitively, unlike
            // execute. For example, "re" yields [reload], and no argument offers both subcommands.
            return Stream.of("reload", "about").filter(subCommand -> subCommand.startsWith(invocation.arguments().length > 0 ? invocation.arguments()[0] : "")).toList();
        }

        return List.of();
    }

}
