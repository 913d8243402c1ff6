// Stand-in for the Paper server's scheduler: runs tasks on the ticks that the server runs.
package standin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public final class HostScheduler implements BukkitScheduler {
    private final List<Task> tasks = new ArrayList<>();
    private long current;

    private static final class Task implements BukkitTask {
        private final Plugin plugin;
        private final Runnable run;
        private final long period;
        private long next;
        private boolean cancelled;

        private Task(Plugin plugin, Runnable run, long next, long period) {
            this.plugin = plugin;
            this.run = run;
            this.next = next;
            this.period = period;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }

    /** A delay below 1 runs on the next tick; a period below 1 runs the task once. */
    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable run, long delay, long period) {
        Task t = new Task(plugin, run, current + Math.max(1, delay), period);
        tasks.add(t);
        return t;
    }

    /** Runs every task that is due, in the order they were scheduled. */
    void tick() {
        current++;
        for (Task t : new ArrayList<>(tasks)) {
            if (!t.cancelled && t.next <= current) {
                t.next = current + t.period;
                t.cancelled = t.period < 1;
                t.run.run();
            }
        }
        tasks.removeIf(t -> t.cancelled);
    }

    void cancelTasks(Plugin plugin) {
        tasks.forEach(t -> t.cancelled |= t.plugin == plugin);
    }
}
