// Part of the BungeeCord proxy stand-in: runs the plug-ins' tasks in stand-in time, which passes only when
// the console says "wait".
package stubs.bungee;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.scheduler.ScheduledTask;
import net.md_5.bungee.api.scheduler.TaskScheduler;

/**
 * Keeps tasks on a clock that moves only inside advance, which runs each due task on the caller's
 * thread, unlike BungeeCord's scheduler, which runs tasks on its own threads as real time passes.
 */
class Scheduler implements TaskScheduler {

	private final class Task implements ScheduledTask {
		private final int id;
		private final Plugin owner;
		private final Runnable task;
		private final long period;
		private long next;

		Task(int id, Plugin owner, Runnable task, long next, long period) {
			this.id = id;
			this.owner = owner;
			this.task = task;
			this.next = next;
			this.period = period;
		}

		@Override
		public int getId() {
			return id;
		}

		@Override
		public Plugin getOwner() {
			return owner;
		}

		@Override
		public Runnable getTask() {
			return task;
		}

		@Override
		public void cancel() {
			Scheduler.this.cancel(this);
		}
	}

	private final List<Task> tasks = new ArrayList<>();
	private long now;
	private int lastId;

	// Lets the time pass, running each task as it falls due
	void advance(long millis) {
		long end = now + millis;
		while (true) {
			Task due;
			synchronized (this) {
				due = tasks.stream().filter(task -> task.next <= end).min(Comparator.comparingLong(task -> task.next)).orElse(null);
				if (due == null) {
					now = end;
					return;
				}
				now = due.next;
				if (due.period > 0) {
					due.next += due.period;
				} else {
					tasks.remove(due);
				}
			}
			due.task.run();
		}
	}

	@Override
	public synchronized ScheduledTask schedule(Plugin owner, Runnable task, long delay, long period, TimeUnit unit) {
		Task scheduled = new Task(++lastId, owner, task, now + unit.toMillis(delay), unit.toMillis(period));
		tasks.add(scheduled);
		return scheduled;
	}

	@Override
	public ScheduledTask schedule(Plugin owner, Runnable task, long delay, TimeUnit unit) {
		return schedule(owner, task, delay, 0, unit);
	}

	@Override
	public ScheduledTask runAsync(Plugin owner, Runnable task) {
		// The task is only queued for the next advance, where BungeeCord starts it at once on
		// another thread.
		return schedule(owner, task, 0, TimeUnit.MILLISECONDS);
	}

	@Override
	public synchronized void cancel(int id) {
		tasks.removeIf(task -> task.id == id);
	}

	@Override
	public synchronized void cancel(ScheduledTask task) {
		tasks.remove(task);
	}

	@Override
	public synchronized int cancel(Plugin plugin) {
		int before = tasks.size();
		tasks.removeIf(task -> task.owner == plugin);
		return before - tasks.size();
	}

	@Override
	public Unsafe unsafe() {
		throw new UnsupportedOperationException();
	}
}
