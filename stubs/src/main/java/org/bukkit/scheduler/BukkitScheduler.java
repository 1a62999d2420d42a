// Stand-in for Paper 1.21.1 (org.bukkit.scheduler.BukkitScheduler): tasks run on the server's ticks.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;
    private int nextId = 1;

    private final class Task implements BukkitTask {
        final int id = nextId++;
        final Plugin plugin;
        final Runnable runnable;
        final long period;
        long nextRun;
        boolean cancelled;

        Task(Plugin plugin, Runnable runnable, long delay, long period) {
            this.plugin = plugin;
            this.runnable = runnable;
            this.period = period;
            this.nextRun = currentTick + Math.max(1, delay);
        }

        @Override public int getTaskId() { return id; }
        @Override public boolean isCancelled() { return cancelled; }
        @Override public void cancel() { cancelled = true; }
    }

    public BukkitTask runTask(Plugin plugin, Runnable task) { return runTaskLater(plugin, task, 0); }

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return runTaskTimer(plugin, task, delay, -1); }

    /**
     * A period of zero runs the task once in this stub, unlike Paper's scheduler, which repeats it
     * every tick; a null plugin or task is not rejected here as it is there.
     */
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        Task t = new Task(plugin, task, delay, period);
        tasks.add(t);
        return t;
    }

    public void cancelTask(int taskId) { tasks.forEach(t -> { if (t.id == taskId) t.cancel(); }); }

    public void cancelTasks(Plugin plugin) { tasks.forEach(t -> { if (t.plugin == plugin) t.cancel(); }); }

    /** Un tick del server: esegue i task in scadenza (lato server). */
    public void tick() {
        currentTick++;
        for (Task t : new ArrayList<>(tasks)) {
            if (t.cancelled || t.nextRun > currentTick) continue;
            try {
                t.runnable.run();
            } catch (RuntimeException e) {
                org.bukkit.Bukkit.getServer().print("Plugin " + t.plugin.getName() + " generated an exception while executing task " + t.id + ": " + e);
                e.printStackTrace();
            }
            if (t.period > 0) t.nextRun = currentTick + t.period;
            else t.cancelled = true;
        }
        tasks.removeIf(t -> t.cancelled);
    }
}
