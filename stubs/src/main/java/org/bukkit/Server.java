package org.bukkit;

import java.util.concurrent.ScheduledExecutorService;

import org.bukkit.plugin.PluginManager;

/**
 * Stand-in for the Bukkit API's server: the worlds, the plug-in manager and the task scheduler.
 */
public interface Server {
    World getWorld(String name);

    PluginManager getPluginManager();

    /** Runs the plug-in's tasks; one tick is 50 ms. */
    ScheduledExecutorService getScheduler();
}
