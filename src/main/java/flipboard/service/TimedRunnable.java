/*
 * Wraps a task so that each run flags its start and finish and reports an info-level error when
 * one run takes more than ten seconds.
 */
package flipboard.service;

import android.os.SystemClock;

import flipboard.util.FlipboardUtil;

public final class TimedRunnable implements Runnable {
    public TimedRunnable(Runnable task) {
        this.task = task;
    }

    Runnable task;
    boolean started;
    boolean finished;

    @Override
    public final void run() {
        long start;
        long totalTime;

        started = true;

        // SystemClock.uptimeMillis is not affected by wall-clock changes and does not count deep
        // sleep.
        start = SystemClock.uptimeMillis();
        // If the task throws, finished stays false and no timing report is made.
        task.run();
        totalTime = SystemClock.uptimeMillis() - start;

        finished = true;

        // check how long the runnable took
        long warning = 10000;
        // Example: a run of 12,500 ms exceeds the 10,000 ms limit and is reported with its total
        // time; exactly 10,000 ms is not reported.
        if (totalTime > warning) {
            FlipboardUtil.reportError(new IllegalStateException(
                    "Runnable " + task.getClass().getName() + " finally finished after more than " + warning + " milliseconds"),
                    FlipboardUtil.ErrorSeverity.INFO,
                    "Total Running Time: " + totalTime + " milliseconds\n");
        }
    }
}
