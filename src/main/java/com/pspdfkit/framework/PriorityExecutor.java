/*
 * Wraps a fixed-size ThreadPoolExecutor whose queue is a PriorityBlockingQueue. getScheduler gives
 * RxJava a scheduler that wraps each command in a Task carrying a priority and a sequence number,
 * and the queue orders Tasks by those two values.
 */
package com.pspdfkit.framework;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/**
 * A named pool of threads that runs waiting tasks by priority (lower numbers first), in order of
 * submission within one priority.
 */
public class PriorityExecutor {
    private final ThreadPoolExecutor executor;
    /**
     * Shared by all schedulers of this executor, so submission order holds within a priority
     * across them.
     */
    private final AtomicLong sequence = new AtomicLong();

    public PriorityExecutor(@NonNull String name, int threads) {
        AtomicInteger count = new AtomicInteger();
        // The queue is unbounded, so the pool never grows past threads and nothing is rejected for
        // lack of room; a task arriving while fewer than threads are running starts a thread
        // directly, skipping the queue.
        executor = new ThreadPoolExecutor(threads, threads, 30, TimeUnit.SECONDS, new PriorityBlockingQueue<>(), runnable -> {
            Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
            // Daemon threads do not keep the JVM alive.
            thread.setDaemon(true);
            return thread;
        });
        // Lets even core threads exit after 30 idle seconds.
        executor.allowCoreThreadTimeOut(true);
    }

    /** A scheduler whose work waits in this executor's queue at the given priority. */
    @NonNull
    public Scheduler getScheduler(int priority) {
        Executor prioritized = command -> executor.execute(new Task(command, priority, sequence.getAndIncrement()));
        return Schedulers.from(prioritized);
    }

    public void shutdown() {
        executor.shutdown();
    }

    private static final class Task implements Runnable, Comparable<Task> {
        private final Runnable command;
        private final int priority;
        private final long order;

        Task(Runnable command, int priority, long order) {
            this.command = command;
            this.priority = priority;
            this.order = order;
        }

        @Override
        public void run() {
            command.run();
        }

        @Override
        public int compareTo(Task other) {
            int byPriority = Integer.compare(priority, other.priority);
            // Equal priorities fall back to the sequence number, so two priority-5 tasks run in
            // the order they were submitted.
            return byPriority != 0 ? byPriority : Long.compare(order, other.order);
        }
    }
}
