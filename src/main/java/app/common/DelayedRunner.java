/*
 * Runs an action once after a deadline measured on a Stopwatch, which the constructor starts. A
 * ScheduledExecutorService only waits; an Executor runs each deadline check and the action itself.
 * Each DeadlineCheck reads armed and deadlineNanos. If time remains, it schedules a PostCheck for
 * the remainder, which hands a new check back to the executor. Once the deadline has passed, it
 * disarms, clears future and runs the action. Clearing armed stops it at the next check.
 */
package app.common;

import com.google.common.base.Stopwatch;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

final class DelayedRunner {
    public final Runnable action;
    public boolean armed;
    public final Stopwatch clock;
    /**
     * The deadline is a reading of clock in nanoseconds since construction, not wall-clock time.
     */
    public long deadlineNanos;
    public final Executor executor;
    /**
     * Holds the pending scheduler task while waiting; it is set to null whenever a check finishes
     * without rescheduling.
     */
    public ScheduledFuture future;
    public final ScheduledExecutorService scheduler;

    public DelayedRunner(Runnable runnable, Executor executor, ScheduledExecutorService scheduledExecutorService, Stopwatch clock) {
        this.action = runnable;
        this.executor = executor;
        this.scheduler = scheduledExecutorService;
        this.clock = clock;
        clock.start();
    }

    public final class DeadlineCheck implements Runnable {
        private DeadlineCheck() {
        }

        // Runs the action once the deadline has passed; otherwise reschedules for the remaining time.
        @Override
        public final void run() {
            DelayedRunner delayedRunner = DelayedRunner.this;
            if (!delayedRunner.armed) {
                delayedRunner.future = null;
                return;
            }
            long nanos = delayedRunner.clock.elapsed(TimeUnit.NANOSECONDS);
            // Example: with deadlineNanos at 5,000,000 and 2,000,000 elapsed, PostCheck is
            // scheduled 3,000,000 ns out. A deadline moved later in the meantime just causes
            // another reschedule.
            if (delayedRunner.deadlineNanos - nanos > 0) {
                delayedRunner.future = delayedRunner.scheduler.schedule(delayedRunner.new PostCheck(), delayedRunner.deadlineNanos - nanos, TimeUnit.NANOSECONDS);
                return;
            }
            // Disarms and clears future before running the action, so state is already idle if the
            // action arms the runner again.
            delayedRunner.armed = false;
            delayedRunner.future = null;
            delayedRunner.action.run();
        }
    }

    public final class PostCheck implements Runnable {
        private PostCheck() {
        }

        @Override
        public final void run() {
            DelayedRunner delayedRunner = DelayedRunner.this;
            // Hops back through the executor, so the check and the action never run on the
            // scheduler's thread.
            delayedRunner.executor.execute(delayedRunner.new DeadlineCheck());
        }
    }
}
