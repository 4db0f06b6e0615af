// Stand-in for Velocity's API.
package com.velocitypowered.api.scheduler;

public interface ScheduledTask {
}
