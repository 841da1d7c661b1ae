// Stand-in for the Bukkit API, which no registry here serves: only the members that the plug-in and the
// Spigot server stand-in call.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Runs tasks on the server thread, counted in ticks (20 a second) that the server advances.
 */
public class BukkitScheduler {

	private static final class Task {
		final JavaPlugin plugin;
		final Runnable runnable;
		final long period;
		long nextTick;

		Task(JavaPlugin plugin, Runnable runnable, long nextTick, long period) {
			this.plugin = plugin;
			this.runnable = runnable;
			this.nextTick = nextTick;
			this.period = period;
		}
	}

	private final List<Task> tasks = new ArrayList<>();
	private long currentTick;

	// Runs the task once, on the next tick
	public synchronized void runTask(JavaPlugin plugin, Runnable task) {
		tasks.add(new Task(plugin, task, currentTick + 1, 0));
	}

	// Runs the task after delay ticks, then every period ticks
	public synchronized void runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
		tasks.add(new Task(plugin, task, currentTick + Math.max(1, delay), Math.max(1, period)));
	}

	public synchronized void cancelTasks(JavaPlugin plugin) {
		tasks.removeIf(task -> task.plugin == plugin);
	}

	// Advances the clock by one tick and runs the tasks due then, in the order they were scheduled
	public void tick() {
		List<Task> due = new ArrayList<>();
		synchronized (this) {
			currentTick++;
			for (Iterator<Task> it = tasks.iterator(); it.hasNext();) {
				Task task = it.next();
				if (task.nextTick <= currentTick) {
					due.add(task);
					if (task.period == 0) {
						it.remove();
					} else {
						task.nextTick += task.period;
					}
				}
			}
		}
		for (Task task : due) {
			task.runnable.run();
		}
	}
}
