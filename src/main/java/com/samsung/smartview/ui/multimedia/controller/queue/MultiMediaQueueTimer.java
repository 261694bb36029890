/*
 * Application-wide service that turns renderer events into local intent broadcasts and keeps the
 * queue delay setting. The constructor builds a TwonkyTVListener that is given this timer,
 * subscribes it, and loads the saved delay from shared preferences. Each send method broadcasts
 * one action, some with extras, which MultiMediaQueue subclasses receive through their registered
 * filters. An atomic flag records whether the queue is running. start() and stop() toggle it, and
 * shutdownRegistryItem() clears it.
 */
package com.samsung.smartview.ui.multimedia.controller.queue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.samsung.companion.ServiceRegistryItem;
import com.samsung.smartview.multimedia.MultiMediaService;
import com.samsung.smartview.ui.multimedia.controller.upnp.MultiMediaTVListener;
import com.samsung.smartview.ui.multimedia.controller.upnp.twonky.TwonkyTVListener;
import com.samsung.smartview.util.preferences.CompanionSharedPreferences;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Logger;

public class MultiMediaQueueTimer implements ServiceRegistryItem {

    private final static String CLASS_NAME = MultiMediaQueueTimer.class.getName();
    private final static Logger logger = Logger.getLogger(CLASS_NAME);

    /**
     * The preference stores the speed index 0, 1 or 2, not the delay value, so it stays tied to
     * the enum order.
     */
    public final static String QUEUE_TIMER_DELAY_PREFERENCE = CLASS_NAME
            + ".QUEUE_TIMER_DELAY_PREFERENCE";
    /**
     * Each action is prefixed with the class name to keep it distinct from other broadcasts, and
     * MultiMediaQueue registers for these exact strings.
     */
    public final static String MM_QUEUE_MEDIA_RENDERED = CLASS_NAME + ".MM_QUEUE_MEDIA_RENDERED";
    public final static String MM_QUEUE_MEDIA_PAUSED = CLASS_NAME + ".MM_QUEUE_MEDIA_PAUSED";
    public final static String MM_QUEUE_MEDIA_RELEASED = CLASS_NAME + ".MM_QUEUE_MEDIA_RELEASED";
    public final static String MM_QUEUE_MEDIA_FINISHED = CLASS_NAME + ".MM_QUEUE_MEDIA_FINISHED";
    public final static String MM_QUEUE_MEDIA_PROGRESS = CLASS_NAME + ".MM_QUEUE_MEDIA_PROGRESS";
    public final static String MM_QUEUE_MEDIA_PUSH = CLASS_NAME + ".MM_QUEUE_MEDIA_PUSH";
    public final static String MM_QUEUE_OTHERMEDIA_PUSH = CLASS_NAME + ".MM_QUEUE_OTHERMEDIA_PUSH";
    public final static String MM_QUEUE_BAD_MEDIA_FORMAT = CLASS_NAME
            + ".MM_QUEUE_BAD_MEDIA_FORMAT";
    public final static String MM_QUEUE_ERROR = CLASS_NAME + ".MM_QUEUE_ERROR";
    public final static String MM_QUEUE_MODE_START = CLASS_NAME + ".MM_QUEUE_MODE_START";
    public final static String MM_QUEUE_DMR_EXIT_TV_IR = CLASS_NAME + ".MM_QUEUE_DMR_EXIT_TV_IR";
    public static final String MM_QUEUE_NEXT_ITEM_PLAY_START = CLASS_NAME
            + ".MM_QUEUE_NEXT_ITEM_PLAY_START";

    /**
     * Extras on the progress broadcast, both carried as strings; receivers must read them with
     * these constants because the text of the rel key differs from the field name.
     */
    public final static String MM_QUEUE_MEDIA_TOTAL_PROGRESS_EXTRA = CLASS_NAME
            + ".MM_QUEUE_MEDIA_TOTAL_PROGRESS_EXTRA";
    public final static String MM_QUEUE_MEDIA_REL_PROGRESS_EXTRA = CLASS_NAME
            + ".MM_QUEUE_MEDIA_REL_PROGRESS";
    /**
     * Atomic so that start, stop and shutdown can be called from different threads and readers
     * still see the latest value.
     */
    private final AtomicBoolean isRun = new AtomicBoolean(false);
    private final Context context;
    private final MultiMediaTVListener tvMediaListener;
    private final CompanionSharedPreferences sharedPreferences;
    private TimerDelay queueTimerDelay;
    /**
     * These values equal the enum's declaration positions, so getByPosition(SPEED_FAST) yields
     * FAST_DELAY.
     */
    private final static int SPEED_SLOW = 0;
    private final static int SPEED_NORMAL = 1;
    private final static int SPEED_FAST = 2;

    public static enum TimerDelay {
        /**
         * Declaration order matters because getByPosition indexes values(), and the speed indexes
         * stored in preferences depend on it.
         */
        SLOW_DELAY(15000), NORMAL_DELAY(10000), FAST_DELAY(5000);

        private final long delay;

        private TimerDelay(long delay) {
            this.delay = delay;
        }

        public long getDelay() {
            return this.delay;
        }

        /**
         * Positions outside 0 to 2 throw ArrayIndexOutOfBoundsException. For example, 1 returns
         * NORMAL_DELAY with 10000.
         */
        public static TimerDelay getByPosition(int position) {
            return TimerDelay.values()[position];
        }

        /**
         * Matches the parsed number against each delay, so "5000" gives FAST_DELAY, an unmatched
         * number such as "7000" gives null, and non-numeric text throws NumberFormatException.
         */
        public static TimerDelay getByValue(String delay) {
            TimerDelay d = null;
            for (TimerDelay td : TimerDelay.values()) {
                if (td.getDelay() == Long.parseLong(delay)) {
                    d = td;
                    break;
                }
            }
            return d;
        }
    }

    public MultiMediaQueueTimer(Context context) {

        this.context = context;
        MultiMediaService mmService = (MultiMediaService) context
                .getSystemService("com.samsung.companion.TWONKY_CONTROLLER");
        // new Handler() binds to the looper of the constructing thread, so the timer must be
        // created on a thread that has a Looper, or the constructor throws.
        tvMediaListener = new TwonkyTVListener(mmService, this, new Handler());
        // Listens to the renderer once the media server runs, so the queue learns what the TV plays.
        tvMediaListener.subscribe();
        // Must come before getSavedDelay(), which reads from these preferences; swapping the two
        // lines would give a NullPointerException.
        sharedPreferences = new CompanionSharedPreferences(context);
        queueTimerDelay = getSavedDelay();
    }

    public void start() {
        logger.info("start");
        // Only flips from false to true, so repeated start() calls leave the flag unchanged.
        isRun.compareAndSet(false, true);
    }

    public void stop() {
        logger.info("stop");
        isRun.compareAndSet(true, false);
    }

    public MultiMediaTVListener getTvMediaListener() {
        return tvMediaListener;
    }

    /**
     * Like the other parameterless senders below, this one broadcasts a bare action with no extras
     * to every registered receiver.
     */
    public void sendMediaRenderedBroadcast() {
        logger.entering(CLASS_NAME, "sendMediaRenderedBroadcast");
        context.sendBroadcast(new Intent(MM_QUEUE_MEDIA_RENDERED));
    }

    public void sendMediaPushBroadcast() {
        logger.entering(CLASS_NAME, "sendMediaPushBroadcast");
        context.sendBroadcast(new Intent(MM_QUEUE_MEDIA_PUSH));
    }

    public void sendNextQueueItemPlayBroadcast() {
        logger.entering(CLASS_NAME, "sendNextQueueItemPlayBroadcast");
        context.sendBroadcast(new Intent(MM_QUEUE_NEXT_ITEM_PLAY_START));
        logger.exiting(CLASS_NAME, "sendNextQueueItemPlayBroadcast");
    }

    public void sendQueueModeStartBroadcast() {
        logger.entering(CLASS_NAME, "sendQueueModeStartBroadcast");
        context.sendBroadcast(new Intent(MM_QUEUE_MODE_START));
    }

    public void sendMediaPausedBroadcast() {
        logger.entering(CLASS_NAME, "sendMediaPausedBroadcast");
        context.sendBroadcast(new Intent(MM_QUEUE_MEDIA_PAUSED));
    }

    public void sendMediaReleasedBroadcast() {
        logger.entering(CLASS_NAME, "sendMediaReleasedBroadcast");
        context.sendBroadcast(new Intent(MM_QUEUE_MEDIA_RELEASED));
    }

    public void sendMediaFinishedBroadcast() {
        logger.entering(CLASS_NAME, "sendMediaFinishedBroadcast");
        context.sendBroadcast(new Intent(MM_QUEUE_MEDIA_FINISHED));
    }

    public void sendOtherMediaPush() {
        logger.entering(CLASS_NAME, "sendOtherMediaPush");
        context.sendBroadcast(new Intent(MM_QUEUE_OTHERMEDIA_PUSH));
    }

    public void sendDMRExitTVIR() {
        logger.entering(CLASS_NAME, "sendDMRExitTVIR");
        context.sendBroadcast(new Intent(MM_QUEUE_DMR_EXIT_TV_IR));
    }

    /**
     * Both strings pass through unchanged under their extra keys. The log line concatenates them,
     * so null values appear there as "null".
     */
    public void sendMediaProgressBroadcast(String relProgress, String totalProgress) {
        logger.entering(CLASS_NAME, "sendMediaProgressBroadcast " + relProgress + " - "
                + totalProgress);

        Intent intent = new Intent(MM_QUEUE_MEDIA_PROGRESS);
        intent.putExtra(MM_QUEUE_MEDIA_REL_PROGRESS_EXTRA, relProgress);
        intent.putExtra(MM_QUEUE_MEDIA_TOTAL_PROGRESS_EXTRA, totalProgress);
        context.sendBroadcast(intent);
    }

    public void sendBadMediaFormatBroadcast(int modeType) {
        logger.entering(CLASS_NAME, "sendBadMediaFormatBroadcast");

        if (context != null) {
            Intent intent = new Intent(MM_QUEUE_BAD_MEDIA_FORMAT);

            Bundle b = new Bundle();
            // The mode is stored under MultiMediaQueue.PLAY_MODE so that the queue side can read
            // it with its own constant.
            b.putInt(MultiMediaQueue.PLAY_MODE, modeType);
            intent.putExtras(b);
            context.sendBroadcast(intent);
        }
    }

    public void sendErrorBroadCast(int modeType, int error) {
        logger.entering(CLASS_NAME, "sendErrorBroadCast type: " + modeType + " errorNumber "
                + error);
        if (context != null) {
            Intent intent = new Intent(MM_QUEUE_ERROR);

            // The mode and the error code travel together in one Bundle, under PLAY_MODE and
            // ERROR_VALUE.
            Bundle b = new Bundle();
            b.putInt(MultiMediaQueue.PLAY_MODE, modeType);
            b.putInt(MultiMediaQueue.ERROR_VALUE, error);
            intent.putExtras(b);
            context.sendBroadcast(intent);
        }
    }

    private TimerDelay getSavedDelay() {

        // With nothing saved the default SPEED_NORMAL gives NORMAL_DELAY, while a saved 2 gives
        // FAST_DELAY.
        int position = sharedPreferences.getInt(QUEUE_TIMER_DELAY_PREFERENCE, SPEED_NORMAL);
        return TimerDelay.getByPosition(position);
    }

    public boolean isRun() {
        return isRun.get();
    }

    /**
     * Updates the in-memory delay at once and persists its index synchronously with commit(). For
     * example, FAST_DELAY stores 2, which the next timer reads back as FAST_DELAY. A null argument
     * stores the normal index but leaves the field null.
     */
    public void setDelay(TimerDelay d) {
        queueTimerDelay = d;
        int speed = SPEED_NORMAL;
        if (d == TimerDelay.SLOW_DELAY) {
            speed = SPEED_SLOW;
        } else if (d == TimerDelay.NORMAL_DELAY) {
            speed = SPEED_NORMAL;
        } else if (d == TimerDelay.FAST_DELAY) {
            speed = SPEED_FAST;
        }
        sharedPreferences.edit().putInt(QUEUE_TIMER_DELAY_PREFERENCE, speed).commit();

    }

    /**
     * Returns the in-memory value, which setDelay() changes at once without rereading preferences.
     */
    public TimerDelay getTimerDelay() {

        return queueTimerDelay;
    }

    @Override
    public void shutdownRegistryItem() {
        // Resets only the run flag, with the same result as stop() but without logging.
        this.isRun.set(false);

    }

}
