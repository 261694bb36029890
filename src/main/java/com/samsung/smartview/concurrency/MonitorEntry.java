package com.samsung.smartview.concurrency;

/**
 * A task registered in {@link TaskMonitor} with the time it was added. Two entries are equal when
 * they hold the same task, whatever their start times, so an entry made only for lookup finds the
 * registered one.
 */
final class MonitorEntry {

    final long startTime;
    final BackgroundTask task;

    MonitorEntry(long startTime, BackgroundTask task) {
        this.startTime = startTime;
        this.task = task;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MonitorEntry && ((MonitorEntry) o).task.equals(task);
    }

    @Override
    public int hashCode() {
        return task.hashCode();
    }
}
