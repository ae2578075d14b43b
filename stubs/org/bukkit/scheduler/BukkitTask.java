// Stand-in for Bukkit's BukkitTask: a scheduled runnable with its next tick and period.
package org.bukkit.scheduler;

public final class BukkitTask {
    final Runnable task;
    long nextTick;
    final long period;
    boolean cancelled;

    BukkitTask(Runnable task, long nextTick, long period) {
        this.task = task;
        this.nextTick = nextTick;
        this.period = period;
    }

    public void cancel() {
        cancelled = true;
    }
}
