package com.samsung.smartview.multimedia.queue;

/**
 * Listener registered with {@link MultiMediaQueueManager} for changes of the queue.
 */
public interface MultiMediaQueueListener {
}
