/*
 * Base for screens that drive a media queue: the constructor or init() saves the activity and
 * fetches the shared MultiMediaService and MultiMediaQueueTimer by name from the application.
 * Subclasses then hand a BroadcastReceiver to subscribeTimerBroadcasting() to hear every action
 * the timer broadcasts, and later release it through unSubscribeTimerBroadcasting(). Both calls
 * use the activity stored at setup time, so setup must come first.
 */
package com.samsung.smartview.ui.multimedia.controller.queue;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import com.samsung.smartview.multimedia.MultiMediaService;
import com.samsung.smartview.multimedia.queue.model.QueueItem;

import java.util.logging.Logger;

public abstract class MultiMediaQueue {

    private final static String CLASS_NAME = MultiMediaQueue.class.getName();
    private final static Logger logger = Logger.getLogger(CLASS_NAME);
    /**
     * Bundle keys that the timer uses for the int extras of its bad-format and error broadcasts;
     * receivers read the values back with these same keys.
     */
    public final static String PLAY_MODE = "MODE";
    public final static String ERROR_VALUE = "ERROR_VALUE";

    public final static int PUSH = 0x1;
    public final static int QUEUE = 0x2;
    protected Activity activity;
    /**
     * Set together with activity in both setup paths, but only ever used to register and
     * unregister the receiver, so both calls go through the same activity.
     */
    private Activity mHomeActivity;
    protected MultiMediaService mmService;
    protected MultiMediaQueueTimer queueTimer;

    /**
     * Leaves every field null, so a subclass built this way must call init() before subscribing or
     * the receiver calls fail on a null activity.
     */
    protected MultiMediaQueue() {

    }

    public abstract void stop();

    public abstract void start();

    public abstract void dismissProgressDialog();

    protected MultiMediaQueue(Activity activity) {
        this.activity = activity;
        this.mHomeActivity = activity;

        // The casts throw ClassCastException if the application returns a different type under
        // either name.
        mmService = (MultiMediaService) activity.getApplication().getSystemService(
                "com.samsung.companion.MULTI_MEDIA_SERVICE");
        queueTimer = (MultiMediaQueueTimer) activity.getApplication().getSystemService(
                "com.samsung.companion.MULTI_MEDIA_QUEUE_TIMER");

    }

    /**
     * Repeats the constructor's setup, which lets a subclass that was built without an activity
     * attach one later or switch to another one.
     */
    protected void init(Activity activity) {
        this.activity = activity;
        this.mHomeActivity = activity;

        mmService = (MultiMediaService) activity.getApplication().getSystemService(
                "com.samsung.companion.MULTI_MEDIA_SERVICE");
        queueTimer = (MultiMediaQueueTimer) activity.getApplication().getSystemService(
                "com.samsung.companion.MULTI_MEDIA_QUEUE_TIMER");

    }

    /**
     * The twelve actions below cover every broadcast the timer sends, so one receiver gets all
     * queue events and has to tell them apart by intent action.
     */
    protected void subscribeTimerBroadcasting(BroadcastReceiver tvControlReceiver) {
        logger.info("subscribeTimerBroadcasting");

        IntentFilter queueTimerEventFilter = new IntentFilter();
        queueTimerEventFilter.addAction(MultiMediaQueueTimer.MM_QUEUE_MEDIA_RENDERED);
        queueTimerEventFilter.addAction(MultiMediaQueueTimer.MM_QUEUE_MEDIA_PAUSED);
        queueTimerEventFilter.addAction(MultiMediaQueueTimer.MM_QUEUE_MEDIA_RELEASED);
        queueTimerEventFilter.addAction(MultiMediaQueueTimer.MM_QUEUE_MEDIA_FINISHED);
        queueTimerEventFilter.addAction(MultiMediaQueueTimer.MM_QUEUE_MEDIA_PROGRESS);
        queueTimerEventFilter.addAction(MultiMediaQueueTimer.MM_QUEUE_MEDIA_PUSH);
        queueTimerEventFilter.addAction(MultiMediaQueueTimer.MM_QUEUE_OTHERMEDIA_PUSH);
        queueTimerEventFilter.addAction(MultiMediaQueueTimer.MM_QUEUE_BAD_MEDIA_FORMAT);
        queueTimerEventFilter.addAction(MultiMediaQueueTimer.MM_QUEUE_ERROR);
        queueTimerEventFilter.addAction(MultiMediaQueueTimer.MM_QUEUE_MODE_START);
        queueTimerEventFilter.addAction(MultiMediaQueueTimer.MM_QUEUE_DMR_EXIT_TV_IR);
        queueTimerEventFilter.addAction(MultiMediaQueueTimer.MM_QUEUE_NEXT_ITEM_PLAY_START);
        // pay attention that 'activity' should be 'home activity'
        mHomeActivity.registerReceiver(tvControlReceiver, queueTimerEventFilter);
    }

    /**
     * Swallowing the exception turns a second call, or a call made before subscribing, into a
     * no-op instead of a crash.
     */
    protected void unSubscribeTimerBroadcasting(BroadcastReceiver tvControlReceiver) {
        logger.info("unSubscribeTimerBroadcasting");
        try {
            mHomeActivity.unregisterReceiver(tvControlReceiver);
        } catch (IllegalArgumentException e) {
            // receiver was not registered
        }
    }

    /**
     * Callback that receives queue items one at a time.
     */
    public static interface QueueItemsContainer {

        public void addQueueItem(QueueItem item);
    }

}
