// Stand-in for Bukkit's scheduler: tasks run on the main thread when the server ticks.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.plugin.java.JavaPlugin;

public final class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;

    public BukkitTask runTaskLater(JavaPlugin plugin, Runnable task, long delay) {
        return runTaskTimer(plugin, task, delay, 0);
    }

    /** period 0 runs once. */
    public BukkitTask runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        BukkitTask scheduled = new BukkitTask(task, currentTick + Math.max(1, delay), period);
        tasks.add(scheduled);
        return scheduled;
    }

    /** One game tick: runs every task due now; once-only and cancelled tasks are dropped. */
    public void tick() {
        currentTick++;
        for (BukkitTask scheduled : new ArrayList<>(tasks)) {
            if (!scheduled.cancelled && scheduled.nextTick <= currentTick) {
                scheduled.task.run();
                scheduled.nextTick += scheduled.period;
                if (scheduled.period <= 0) scheduled.cancelled = true;
            }
            if (scheduled.cancelled) tasks.remove(scheduled);
        }
    }
}
