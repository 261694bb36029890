/*
 * Keeps a set of background tasks, each stamped with the time it was added, and shuts down any
 * task still present once its age reaches the timeout given to the constructor. A single-thread
 * scheduler runs one checker at a time. The checker shuts down and drops overdue entries, then
 * re-arms itself for the nearest remaining deadline. Adding the first task arms a checker, and
 * removing the last one cancels it. The set, the pending future and the shared log buffer are only
 * touched while holding reentrantLock, so the add, remove and cancel calls may come from any
 * thread.
 */
package com.samsung.smartview.concurrency;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TaskMonitor {

    /**
     * Margin in ms added to every checker delay. With a timeout of 5000, the first check runs 5030
     * ms after the first task is added, once that entry's age has reached the timeout.
     */
    private static final int DELAY_INCREASE_INT = 30;

    private static final String CLASS_NAME = TaskMonitor.class.getName();

    private final Logger logger = Logger.getLogger(TaskMonitor.class.getName());
    /**
     * Insertion-ordered, so checks and cancellation visit tasks in the order they were added.
     */
    private final Set<MonitorEntry> backgroundTasks = new LinkedHashSet<>();

    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    /**
     * Future of the armed checker, or null when none is pending. A checker only does work while
     * its own future still equals this field.
     */
    private ScheduledFuture<?> scheduledFuture;
    private final long timeout;

    private final Lock reentrantLock = new ReentrantLock();
    /**
     * Shared log buffer, used only under the lock and emptied after each message.
     */
    private final StringBuilder stringBuilder = new StringBuilder();

    public TaskMonitor(long timeout) {
        this.timeout = timeout;
    }

    /**
     * Arms a checker delayed by timeDelay plus the margin. It is called with the lock already held
     * from add and run, which the reentrant lock permits.
     */
    private void startNewScheduleTask(long timeDelay) {
        logger.fine("Scheduling new task checker... Delay = " + timeDelay);

        reentrantLock.lock();

        try {
            IvyAsyncTaskProgressChecker checker = new IvyAsyncTaskProgressChecker();
            scheduledFuture = scheduler.schedule(checker, DELAY_INCREASE_INT + timeDelay, TimeUnit.MILLISECONDS);
            // Assigned before the lock is released. Since run() takes the same lock first, a
            // checker that fires early waits until its future is set and then compares correctly.
            checker.future = scheduledFuture;

        } finally {
            reentrantLock.unlock();
        }
    }

    /**
     * Caller holds the lock. cancel(false) does not interrupt; a checker already waiting on the
     * lock then sees the field is null and returns without work.
     */
    private void cancelScheduleTaskIfNeeded() {
        if (backgroundTasks.isEmpty() && scheduledFuture != null) {
            scheduledFuture.cancel(false);
            scheduledFuture = null;
        }
    }

    /**
     * Stamps the task with the current time. Returns false without logging when the set already
     * holds an equal entry. Only an add that makes the set size one arms a checker, and only if
     * none is pending.
     */
    public boolean addBackgroundTask(final BackgroundTask backgroundTask) {
        final String methodName = "addBackgroundTask";
        logger.entering(CLASS_NAME, methodName);

        boolean result = false;

        reentrantLock.lock();

        try {
            MonitorEntry monitorEntry = new MonitorEntry(System.currentTimeMillis(), backgroundTask);

            if (backgroundTasks.add(monitorEntry)) {
                if (backgroundTasks.size() == 1) {
                    if (scheduledFuture == null) {
                        startNewScheduleTask(timeout);
                    }
                }

                stringBuilder.
                        append("add new async ivy task. PoolSize = ").append(backgroundTasks.size()).append("\n").
                        append("=============================== \n").
                        append("Task Name = ").append(backgroundTask.getTaskName()).append(" \n").
                        append("Instance = ").append(backgroundTask).append(" \n").
                        append("=============================== \n");

                logger.logp(Level.FINE, CLASS_NAME, methodName, stringBuilder.toString());

                stringBuilder.delete(0, stringBuilder.length());

                result = true;
            }

        } finally {
            reentrantLock.unlock();
        }

        return result;
    }

    public boolean removeBackgroundTask(final BackgroundTask backgroundTask) {
        final String methodName = "removeBackgroundTask";
        logger.entering(CLASS_NAME, methodName);

        boolean result = false;

        reentrantLock.lock();

        try {
            // The lookup entry carries start time 0, so it matches a stored entry only if
            // MonitorEntry equality ignores the start time.
            MonitorEntry monitorEntry = new MonitorEntry(0, backgroundTask);

            if (backgroundTasks.remove(monitorEntry)) {

                stringBuilder.
                        append("remove async ivy task before timeout is reached. PoolSize = ").append(backgroundTasks.size()).append("\n").
                        append("=============================== \n").
                        append("Task Name = ").append(backgroundTask.getTaskName()).append(" \n").
                        append("Instance = ").append(backgroundTask).append(" \n").
                        append("=============================== \n");

                logger.logp(Level.FINE, CLASS_NAME, methodName, stringBuilder.toString());

                stringBuilder.delete(0, stringBuilder.length());

                // Disarms the checker once this removal empties the set.
                cancelScheduleTaskIfNeeded();

                result = true;
            }

        } finally {
            reentrantLock.unlock();
        }

        return result;
    }

    /**
     * Read under the lock so the size reflects a consistent set.
     */
    public int getTaskCount() {
        reentrantLock.lock();

        try {
            return backgroundTasks.size();

        } finally {
            reentrantLock.unlock();
        }
    }

    /**
     * Shuts down and removes each entry in insertion order, then disarms the checker because the
     * set is now empty.
     */
    public void cancelAllTasks() {
        logger.config("cancelAllTasks");

        reentrantLock.lock();

        try {
            logger.fine("size = " + backgroundTasks.size());

            Iterator<MonitorEntry> iterator = backgroundTasks.iterator();
            while (iterator.hasNext()) {
                MonitorEntry element = iterator.next();

                element.task.shutDown();

                iterator.remove();
            }

            cancelScheduleTaskIfNeeded();

        } finally {
            reentrantLock.unlock();
        }
    }

    public void shutdown() {
        logger.config("shutdown");
        // Stopping the scheduler first keeps a pending checker from running while the tasks are
        // being cancelled.
        scheduler.shutdownNow();
        cancelAllTasks();
    }

    private class IvyAsyncTaskProgressChecker implements Runnable {
        private ScheduledFuture<?> future;

        @Override
        public void run() {

            reentrantLock.lock();

            try {
                // A checker whose future was cancelled or replaced returns without touching any
                // task.
                if (future != scheduledFuture) {
                    return;
                }

                logger.config("Start checking... AsyncTask pool size = " + backgroundTasks.size());

                long scheduleTime = Long.MAX_VALUE;
                // Cleared before the scan, so if every task expires nothing stays pending and the
                // next add arms a fresh checker.
                scheduledFuture = null;

                Iterator<MonitorEntry> iterator = backgroundTasks.iterator();
                while (iterator.hasNext()) {
                    MonitorEntry element = iterator.next();

                    long currentTime = System.currentTimeMillis();
                    long timeShift = currentTime - element.startTime;

                    // Remaining time for this entry. Overdue entries give a value of 0 or less and
                    // so never set the next delay.
                    long tempSchedule = timeout - timeShift;
                    if (tempSchedule > 0 && tempSchedule < scheduleTime) {
                        scheduleTime = tempSchedule;
                    }

                    if (timeShift >= timeout) {
                        // Caught here so that one failing shutdown still removes its entry and
                        // lets the scan go on.
                        try {
                            element.task.shutDown();
                        } catch (RuntimeException e) {
                            logger.logp(Level.WARNING, CLASS_NAME, "IvyAsyncTaskProgressChecker", "", e);
                        }

                        iterator.remove();

                        continue;
                    }

                    stringBuilder.
                            append("\n=============================== \n").
                            append("Task Name = ").append(element.task.getTaskName()).append(" \n").
                            append("Instance = ").append(element.task).append(" \n").
                            append("TimeShift = ").append(timeShift).append(" \n").
                            append("Schedule Time = ").append(scheduleTime).append(" \n").
                            append("=============================== \n");

                    logger.logp(Level.FINE, CLASS_NAME, "IvyAsyncTaskProgressChecker", stringBuilder.toString());

                    stringBuilder.delete(0, stringBuilder.length());
                }

                // With a timeout of 5000, an entry aged 5030 is shut down, and one aged 2000
                // leaves scheduleTime 3000. The next check then runs 3030 ms later.
                if (!backgroundTasks.isEmpty() && scheduleTime != Long.MAX_VALUE && scheduleTime > 0) {
                    startNewScheduleTask(scheduleTime);
                }

            } catch (Exception e) {
                logger.logp(Level.WARNING, CLASS_NAME, "IvyAsyncTaskProgressChecker", "", e);

                // After an unexpected error, remaining tasks still get a checker, using the full
                // timeout as the delay.
                if (!backgroundTasks.isEmpty() && scheduledFuture == null) {
                    startNewScheduleTask(timeout);
                }

            } finally {
                reentrantLock.unlock();
            }
        }
    }
}
