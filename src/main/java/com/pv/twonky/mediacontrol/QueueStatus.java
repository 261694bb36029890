/*
 * Lists queue events and translates the numeric codes reported for queues into them.
 */
package com.pv.twonky.mediacontrol;

/** MediaControl status events that may occur for queues. */
public enum QueueStatus {
    UNKNOWN,
    CLEARED,
    ITEM_ADDED,
    ITEM_MOVED,
    ITEM_REMOVED,
    PLAYING,
    SHUFFLED,
    STOPPED,
    OUT_OF_SYNC,
    THIRD_PARTY_STOP,
    PRELOAD_STARTED,
    PRELOAD_FINISHED,
    PRELOAD_FAILED,
    ;
    
    /**
     * Codes 0 and 1 map to STOPPED and PLAYING, and 1001 to 1006 and 1010 to 1012 map to queue
     * changes and preloading; any other value, such as 1007, gives UNKNOWN.
     */
    static QueueStatus toQueueStatus(int value) {
        switch (value) {
        case 0:
            return STOPPED;
        case 1:
            return PLAYING;
        case 1001:
            return CLEARED;
        case 1002:
            return SHUFFLED;
        case 1003:
            return ITEM_REMOVED;
        case 1004:
            return ITEM_ADDED;
        case 1005:
            return ITEM_MOVED;
        case 1006:
            return OUT_OF_SYNC;
        case 1010:
            return PRELOAD_STARTED;
        case 1011:
            return PRELOAD_FINISHED;
        case 1012:
            return PRELOAD_FAILED;
        default:
            return UNKNOWN;
        }
    }
}
