package org.bukkit.scheduler;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for the Bukkit API's runnable task: schedules itself on the server's scheduler, where
 * one tick is 50 ms.
 */
public abstract class BukkitRunnable implements Runnable {
    private static final long TICK_MILLIS = 50L;
    private Future<?> task;

    /**
     * Cancelling a task that was never scheduled does nothing here, where Bukkit throws
     * IllegalStateException.
     */
    public synchronized void cancel() {
        if (task != null) {
            task.cancel(false);
        }
    }

    public synchronized void runTaskAsynchronously(JavaPlugin plugin) {
        task = plugin.getServer().getScheduler().submit(this);
    }

    public synchronized void runTaskLater(JavaPlugin plugin, long delay) {
        task = plugin.getServer().getScheduler().schedule(this, delay * TICK_MILLIS, TimeUnit.MILLISECONDS);
    }

    public synchronized void runTaskTimerAsynchronously(JavaPlugin plugin, long delay, long period) {
        task = plugin.getServer().getScheduler().scheduleAtFixedRate(this, delay * TICK_MILLIS,
            Math.max(1L, period) * TICK_MILLIS, TimeUnit.MILLISECONDS);
    }
}
