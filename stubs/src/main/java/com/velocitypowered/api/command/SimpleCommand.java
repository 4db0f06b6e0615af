// Stand-in for Velocity's API.
package com.velocitypowered.api.command;

import java.util.List;

public interface SimpleCommand extends Command {

    void execute(Invocation invocation);

    default List<String> suggest(Invocation invocation) {
        return List.of();
    }

    /**
     * Velocity's Invocation also offers alias(); this one doesn't.
     */
    interface Invocation {

        CommandSource source();

        String[] arguments();
    }
}
