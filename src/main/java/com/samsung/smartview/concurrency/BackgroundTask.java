package com.samsung.smartview.concurrency;

/**
 * A background task watched by {@link TaskMonitor}, which shuts it down when it runs too long.
 */
public interface BackgroundTask {

    String getTaskName();

    void shutDown();
}
