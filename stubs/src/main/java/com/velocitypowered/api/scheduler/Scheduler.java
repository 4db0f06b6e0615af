// Stand-in for Velocity's API.
package com.velocitypowered.api.scheduler;

public interface Scheduler {

    TaskBuilder buildTask(Object plugin, Runnable task);

    /**
     * Velocity's TaskBuilder also sets delay and repeat; this one only schedules.
     */
    interface TaskBuilder {

        ScheduledTask schedule();
    }
}
