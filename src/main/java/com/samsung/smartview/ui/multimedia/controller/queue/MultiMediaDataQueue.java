/*
 * Tracks playback of a media queue and of single pushed items on a TV or player, turning
 * broadcasts from the queue timer into state changes and listener callbacks. After start()
 * registers the broadcast receiver, each recognised timer action is routed to a proceed method.
 * That method reads the queue manager's now-playing item and updates the shared queue state, item
 * index and TV volume flag. It then advances or stops the queue through the now-playing controls
 * listener and notifies either the queue-mode or the push-mode rendering listeners. Queue images
 * drive a one-second progress ticker and may schedule a delayed stop after the last item. KPI
 * start data is recorded when playback starts and sent as a log string when it stops; stop()
 * unregisters the receiver and halts the ticker.
 */
package com.samsung.smartview.ui.multimedia.controller.queue;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.samsung.smartview.dlna.upnp.exception.UPnPActionException;
import com.samsung.smartview.kpi.KpiService;
import com.samsung.smartview.kpi.SmartViewConstants;
import com.samsung.smartview.multimedia.model.util.MediaType;
import com.samsung.smartview.multimedia.queue.model.QueueItem;
import com.samsung.smartview.ui.miniplayer.MiniPlayerFragment;
import com.samsung.smartview.ui.playlist.PlayListController;
import com.samsung.smartview.util.preferences.CompanionSharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 *
 * This class is used to abstract media rendering operation over TV/BD...
 * This class communicates with TV and BD to perform rendering operations like start play, continue play, resume, pause...
 * This class also provide callback to implemented class for rendering state of clicked item like play, start, pause, stop...
 */
@SuppressWarnings("deprecation")
public class MultiMediaDataQueue extends MultiMediaQueue {

    /**
     * Passed as the source class to every logger entering and exiting call in this class.
     */
    private static final String CLASS_NAME = MultiMediaDataQueue.class.getName();
    private static final Logger logger = Logger.getLogger(CLASS_NAME);

    // 'Now Playing' bar and queue controls listener
    private NowPlayingDQControlsListener npControlsListener;

    /**
     * Only one progress listener is held, so setting a new one replaces the previous one. Progress
     * broadcasts are dropped while it is null.
     */
    private ProgressBroadcastListener progressBroadcastListener;

    /**
     * Holds listeners that are MiniPlayerFragment or PlayListController instances. They are
     * notified for queue-mode items and for every event that is sent to both lists.
     */
    private final List<RenderingStatusListener> renderingStatusListenerQueueMode = new ArrayList<RenderingStatusListener>();

    /**
     * Holds every other listener; these are notified for push-mode items. Both lists are plain
     * ArrayLists walked with for-each, so adding or removing a listener from inside a callback
     * during iteration would throw ConcurrentModificationException.
     */
    private final List<RenderingStatusListener> renderingStatusListenerPushMode = new ArrayList<RenderingStatusListener>();

    /**
     * Set by start() and cleared by stop(). stop() only unregisters the receiver while it is set,
     * and changeActivity() does nothing while it is false.
     */
    private boolean isInitialized = false;

    private CompanionSharedPreferences sharedPreferences;

    /**
     * Set when audio or video is rendered. Cleared on finish of audio or video, on a media push,
     * on an other-media push and on DMR exit.
     */
    private boolean mTVVolumeControl = false;

    /**
     * Zero-based position of the now-playing item in the local queue list, or INVALID_POSITION
     * (-1) when no queue item is active. Handlers compare getLocalItems().size() with this index
     * plus one to detect the last item.
     */
    private volatile int mItemIndex = INVALID_POSITION;

    private static final int INVALID_POSITION = -1;

    /**
     * Seconds already counted for the current queue image by imageProgressHandler. It is reset to
     * 0 when a new item is rendered or when the ticker finds nothing left to count.
     */
    private int imageProgressDuration = 0;

    /**
     * Message code for imageProgressHandler; each handled message advances the image progress by
     * one second.
     */
    private static final int UPDATE_PROGRESS = 100;

    private QueueState mQueueState = QueueState.NOT_STARTED;

    /**
     * Saved before the queue is stopped by a media push, a DMR exit or a locked-transport error. A
     * push-mode bad-media broadcast restores it into mQueueState.
     */
    private QueueState mQueueOldState = QueueState.NOT_STARTED;

    /**
     * Records which control started the queue, for the stop KPI log. It is reset to UNKNOWN after
     * that log is sent.
     */
    private QUEUE_START_MODE mQueueStartMode = QUEUE_START_MODE.UNKNOWN;

    /**
     * Start time of the queue as returned by the KPI service. sendQueueStopKpiLog sends nothing
     * until setQueueStartKpiLog has filled it, and it clears the value again after sending.
     */
    private String mQueueStartTime = "";

    /**
     * Recorded by setPushModeStartKpiLog together with the start time. sendPushModeStopKpiLog uses
     * both to build the shared-content log.
     */
    private MediaType mPushModeMediaType;

    private String mPushModeStartTime;

    /**
     * Only checked for null in proceedRenderedBroadcast. When it is set, a stop log for the
     * earlier push is sent before the new push start is recorded. It changes only through its
     * setter.
     */
    private QueueItem previousPushModeNowPlayingItem;

    /**
     * Stop task for the last queue image, posted on mHandler. It is kept in a field so
     * removeStopQueueAfterLastItemHandler can cancel it before its delay ends.
     */
    private Runnable stopQueueAfterLastItem;

    /**
     * Handler() binds to the looper of the thread that constructs this object, so the delayed stop
     * task runs on that thread.
     */
    private Handler mHandler = new Handler();


    /**
     * Leaves activity, sharedPreferences and npControlsListener unset. init() must supply them
     * before any broadcast is handled, because the handlers use npControlsListener and
     * sharedPreferences directly.
     */
    public MultiMediaDataQueue() {
    }

    /**
     * mmService and queueTimer passed to the controls listener are inherited fields, read after
     * super(activity) has run. mItemIndex is set back to INVALID_POSITION explicitly.
     */
    public MultiMediaDataQueue(Activity activity,
                               CompanionSharedPreferences sharedPreferences) {
        super(activity);
        this.sharedPreferences = sharedPreferences;
        mItemIndex = INVALID_POSITION;
        npControlsListener = new NowPlayingDQControlsListener(activity,
                mmService, queueTimer, sharedPreferences);
    }

    public int getImageProgressDuration() {
        return imageProgressDuration;
    }

    /**
     * Swaps the activity used for KPI service lookups and by the controls listener. The call is
     * ignored before start() and after stop().
     */
    public void changeActivity(Activity activity){
        if(isInitialized && this.npControlsListener!=null){
            this.activity = activity;
            this.npControlsListener.changeActivity(activity);
        }
    }

    /**
     * The value is stored without a bounds check; callers may pass INVALID_POSITION to mark that
     * no queue item is active. The field is volatile, so the write is seen by other threads.
     */
    public void setItemIndex(int itemIndex) {
        logger.entering(CLASS_NAME, "setItemIndex itemIndex: " + itemIndex);
        this.mItemIndex = itemIndex;
    }

    public int getItemIndex() {
        return mItemIndex;
    }

    public QueueState getQueueState() {
        return mQueueState;
    }

    public void setQueueState(QueueState mQueueState) {
        logger.info("setQueueState : " + mQueueState);
        this.mQueueState = mQueueState;
    }

    /**
     * Callbacks fired from the broadcast handlers below. The boolean passed to onImageRendered and
     * onRenderingFinished is true when the queue has just been stopped, or a stop has been
     * scheduled, because the last item was reached.
     */
    public static interface RenderingStatusListener {
        void onImageRendered(boolean queueStopped);

        void onRenderingStarted();

        void onPauseFromTV();

        void onPlayFromTV();

        void onRenderingFinished(boolean queueStopped);

        void onMediaPushBroadcast();

        void onOtherMediaPushBroadcast();

        void onMediaSendError(int playMode, int eventCode);

        void onTVDMRExit();

        void onBadMediaHandleBroadcast(int playmode);

        void onQueueModeStartBroadcast();

        void onNextQueueItemPlay();
    }

    /**
     * Interface used to update progress for song playing on BD
     */
    public static interface ProgressBroadcastListener {
        /**
         * Receives the relative and total time strings exactly as carried in the progress
         * broadcast extras. Either one is null when its extra is absent, since getStringExtra
         * returns null for a missing key.
         */
        void displayMediaProgress(String currentTime, String totalTime);
    }

    /**
     * Add listener for broadcast rendering status. For eg when song/image stop,end...
     *
     * @param renderingStatusListener
     */
    public void addRenderingStatusListener(
            RenderingStatusListener renderingStatusListener) {
        // Listeners are routed by runtime type: the mini player and the playlist controller go to
        // the queue-mode list, and everything else goes to the push-mode list. The contains check
        // keeps each listener in a list at most once, so repeated adds are harmless.
        if (renderingStatusListener instanceof MiniPlayerFragment
                || renderingStatusListener instanceof PlayListController) {
            if (!renderingStatusListenerQueueMode
                    .contains(renderingStatusListener))
                renderingStatusListenerQueueMode.add(renderingStatusListener);
        } else {
            if (!renderingStatusListenerPushMode
                    .contains(renderingStatusListener))
                renderingStatusListenerPushMode.add(renderingStatusListener);
        }
    }

    /**
     * Removes the listener from whichever list holds it; a listener found in neither list is
     * ignored.
     */
    public void removeRenderingStatusListener(
            RenderingStatusListener renderingStatusListener) {
        if (renderingStatusListenerQueueMode.contains(renderingStatusListener))
            renderingStatusListenerQueueMode.remove(renderingStatusListener);
        else if (renderingStatusListenerPushMode
                .contains(renderingStatusListener))
            renderingStatusListenerPushMode.remove(renderingStatusListener);
    }

    public void clearRenderingStatusListener() {
        renderingStatusListenerQueueMode.clear();
        renderingStatusListenerPushMode.clear();
    }

    /**
     * Second-phase setup for the no-arg constructor. It replaces any controls listener made
     * earlier, so a caller that kept the old one from getNowPlayingDQControlsListener still holds
     * the previous instance.
     */
    public void init(Activity activity, CompanionSharedPreferences sharedPreferences) {
        super.init(activity);
        this.sharedPreferences = sharedPreferences;
        npControlsListener = new NowPlayingDQControlsListener(activity,
                mmService, queueTimer, sharedPreferences);
    }

    public NowPlayingDQControlsListener getNowPlayingDQControlsListener() {
        return npControlsListener;
    }

    /**
     * Must come before stop(). Setting isInitialized lets stop() unregister the receiver later and
     * lets changeActivity() take effect.
     */
    @Override
    public void start() {
        logger.info("start");
        isInitialized = true;
        subscribeTimerBroadcasting(timerBroadcastsListener);
    }

    @Override
    public void stop() {
        logger.info("stop");
        if (isInitialized) {
            isInitialized = false;
            unSubscribeTimerBroadcasting(timerBroadcastsListener);
        }
        // Runs even when the queue was never started, so no pending image tick fires after stop().
        imageProgressHandler.removeMessages(UPDATE_PROGRESS);
    }

    public void removeStopQueueAfterLastItemHandler(){

        logger.entering(CLASS_NAME, " removeStopQueueAfterLastItemHandler");

        // Cancels the pending last-image stop if it has not run yet; after it has run, this call
        // has nothing to cancel.
        mHandler.removeCallbacks(stopQueueAfterLastItem);

        logger.exiting(CLASS_NAME, " removeStopQueueAfterLastItemHandler");

    }

    /**
     * Listens for the events broadcast by the MultiMediaQueueTimer
     * (MM_QUEUE_MEDIA_RENDERED, MM_QUEUE_MEDIA_PUSH, MM_QUEUE_MEDIA_PAUSED,
     * MM_QUEUE_MEDIA_RELEASED, MM_QUEUE_MEDIA_FINISHED, MM_QUEUE_MEDIA_PROGRESS,
     * MM_QUEUE_ERROR, ...) and notifies the renderingStatusListeners accordingly
     */
    private final BroadcastReceiver timerBroadcastsListener = new BroadcastReceiver() {

        // Matches the action against each timer constant in turn, and actions that match none are
        // ignored. For bad-media and error actions the play mode and error code come from the
        // extras, and Bundle.getInt returns 0 for a missing key.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(MultiMediaQueueTimer.MM_QUEUE_MEDIA_RENDERED)) {
                logger.info("MultiMediaQueueTimer MM_QUEUE_MEDIA_RENDERED");
                proceedRenderedBroadcast();
            } else if (action
                    .equals(MultiMediaQueueTimer.MM_QUEUE_MEDIA_PAUSED)) {
                logger.info("MultiMediaQueueTimer MM_QUEUE_MEDIA_PAUSED");
                proceedPausedBroadcast();
            } else if (action
                    .equals(MultiMediaQueueTimer.MM_QUEUE_MEDIA_RELEASED)) {
                logger.info("MultiMediaQueueTimer MM_QUEUE_MEDIA_RELEASED");
                proceedReleasedBroadcast();
            } else if (action
                    .equals(MultiMediaQueueTimer.MM_QUEUE_MEDIA_FINISHED)) {
                logger.info("MultiMediaQueueTimer MM_QUEUE_MEDIA_FINISHED");
                proceedFinishedBroadcast();
            } else if (action.equals(MultiMediaQueueTimer.MM_QUEUE_MEDIA_PUSH)) {
                logger.info("MultiMediaQueueTimer MM_QUEUE_MEDIA_PUSH");
                proceedMediaPushBroadcast();
            } else if (action
                    .equals(MultiMediaQueueTimer.MM_QUEUE_OTHERMEDIA_PUSH)) {
                logger.info("MultiMediaQueueTimer MM_QUEUE_OTHERMEDIA_PUSH");
                proceedOtherMediaPushBroadcast();
            } else if (action
                    .equals(MultiMediaQueueTimer.MM_QUEUE_BAD_MEDIA_FORMAT)) {
                logger.info("MultiMediaQueueTimer MM_QUEUE_BAD_MEDIA_FORMAT");
                Bundle bundle = intent.getExtras();
                int playMode = bundle.getInt("MODE");
                proceedBadMediaHandleBroadcast(playMode);
            } else if (action
                    .equals(MultiMediaQueueTimer.MM_QUEUE_MEDIA_PROGRESS)) {
                logger.info("MultiMediaQueueTimer MM_QUEUE_MEDIA_PROGRESS");
                proceedProgressBroadcast(intent);
            }else if (action.equals(MultiMediaQueueTimer.MM_QUEUE_ERROR)) {
                logger.info("MultiMediaQueueTimer MM_QUEUE_ERROR");
                Bundle bundle = intent.getExtras();
                int playMode = bundle.getInt("MODE");
                int errorNumber = bundle.getInt("ERROR_VALUE");
                proceedErrorBroadcast(playMode, errorNumber);
            } else if (action
                    .equals(MultiMediaQueueTimer.MM_QUEUE_MODE_START)) {
                logger.info("MultiMediaQueueTimer MM_QUEUE_MODE_START");
                proceedQueueModeStartBroadcast();
            } else if (action
                    .equals(MultiMediaQueueTimer.MM_QUEUE_NEXT_ITEM_PLAY_START)) {
                logger.info("MultiMediaQueueTimer MM_QUEUE_NEXT_ITEM_PLAY_START");
                proceedNextQueueItemPlayBroadcast();
            }  else if (action
                    .equals(MultiMediaQueueTimer.MM_QUEUE_DMR_EXIT_TV_IR)) {
                logger.info("MultiMediaQueueTimer MM_QUEUE_DMR_EXIT_TV_IR");
                proceedDMRExitTVIRBroadcast();
            }
        }
    };

    /**
     * Notifies rendering status of content being displayed on BD/TV
     */
    private void proceedRenderedBroadcast() {
        logger.entering(CLASS_NAME, " proceedRenderedBroadcast");
        // Called each time the timer reports that an item has started rendering. It updates KPI
        // timing and image progress, may schedule the next item or the final stop, and then
        // notifies the listeners.
        QueueItem nowPlayingItem = mmService.getQueueManager()
                .getNowPlayingItem();

        boolean bStopQueue = false ;

        if (nowPlayingItem != null) {
            if (nowPlayingItem.getPlayMode() == QueueItem.PlayMode.PUSH_MODE) {
                // A stored previous push item means a push session is already being timed, so its
                // stop log is sent before the new start overwrites mPushModeMediaType and
                // mPushModeStartTime.
                if(previousPushModeNowPlayingItem != null) {
                    // PUSH MODE STOP KPI LOG
                    sendPushModeStopKpiLog();
                }
                setPushModeStartKpiLog(nowPlayingItem.getType());
            }
            // Drops ticks left from the previous item and resets the counter, so progress for the
            // new item starts from zero.
            imageProgressHandler.removeMessages(UPDATE_PROGRESS);
            imageProgressDuration = 0;

            if(nowPlayingItem.getPlayMode() == QueueItem.PlayMode.QUEUE_MODE) {
                boolean repeatAll = sharedPreferences.getPlayListRepeatAll();

                if (nowPlayingItem.getType() == MediaType.IMAGE) {

                    // start image progress from 0
                    imageProgressHandler.sendEmptyMessage(UPDATE_PROGRESS);

                    // While the timer runs, the next item is scheduled after the image delay when
                    // another item follows or when repeat-all wraps around. Example with 3 local
                    // items: at index 1, 3 > 2, so it advances; at index 2 it advances only with
                    // repeat-all.
                    if (queueTimer.isRun() ) {
                        if (mmService.getQueueManager().getLocalItems().size() > getItemIndex() + 1 || repeatAll) {
                            npControlsListener.playTopItemAfterDelay(mItemIndex);
                        }
                    }

                    // On the last image without repeat-all, the queue stop is posted after one
                    // timer delay, so the final image gets the same display time as the others.
                    // The state reset, index invalidation and clearing of now playing happen
                    // inside the task. Example: 3 items at index 2 gives 3 == 2 + 1.
                    if (mmService.getQueueManager().getLocalItems().size() == getItemIndex() + 1 && !repeatAll) {
                        logger.info("Calling npControlsListener.stopQueue");
                        stopQueueAfterLastItem = new Runnable() {
                            @Override
                            public void run() {
                                //Stop Queue for the last image
                                npControlsListener.stopQueue(true);
                                setQueueState(QueueState.NOT_STARTED);
                                setItemIndex(INVALID_POSITION);
                                mmService.getQueueManager().setNowPlayingItem(null, false);
                            }
                        };

                        logger.info("Queue delay " + queueTimer.getTimerDelay().getDelay());
                        mHandler.postDelayed(stopQueueAfterLastItem, queueTimer.getTimerDelay().getDelay());
                        // Tells the image listeners below that the queue will stop after this
                        // image.
                        bStopQueue = true;
                    }
                }
            }

            // Audio and video enable TV volume control and report that rendering started. Images
            // report onImageRendered with the scheduled-stop flag. The play mode of the item
            // decides which listener list is notified.
            if (nowPlayingItem.getType() == MediaType.AUDIO || nowPlayingItem.getType() == MediaType.VIDEO) {
                mTVVolumeControl = true;
                logger.info("mTVVolumeControl " + mTVVolumeControl);
                if (nowPlayingItem.getPlayMode() == QueueItem.PlayMode.PUSH_MODE) {
                    for (RenderingStatusListener objects : renderingStatusListenerPushMode) {
                        objects.onRenderingStarted();
                    }
                } else {
                    for (RenderingStatusListener objects : renderingStatusListenerQueueMode) {
                        objects.onRenderingStarted();
                    }
                }
            } else if (nowPlayingItem.getType() == MediaType.IMAGE) {
                logger.info("Media Type is Image");
                if (nowPlayingItem.getPlayMode() == QueueItem.PlayMode.PUSH_MODE) {
                    logger.info("calling onImageRendered PUSH_MODE bStopQueue " + bStopQueue);
                    for (RenderingStatusListener objects : renderingStatusListenerPushMode) {
                        objects.onImageRendered(bStopQueue);
                    }
                } else {
                    logger.info("calling onImageRendered QUEUE_MODE bStopQueue " + bStopQueue);
                    for (RenderingStatusListener objects : renderingStatusListenerQueueMode) {
                        objects.onImageRendered(bStopQueue);
                    }
                }
            }
        } else {
            logger.severe("Received unexpected Rendered event");
        }
        logger.exiting(CLASS_NAME, " proceedRenderedBroadcast");
    }

    /**
     * Set tv volume control
     *
     */
    public void setTVVolumeControl(boolean tvVolumeControl) {
        logger.entering(CLASS_NAME, "setTVVolumeControl tvVolumeControl "
                + tvVolumeControl);
        mTVVolumeControl = tvVolumeControl;
    }

    /**
     * get tv volume control
     *
     */
    public boolean getTVVolumeControl() {
        logger.entering(CLASS_NAME, "getTVVolumeControl mTVVolumeControl "
                + mTVVolumeControl);
        return mTVVolumeControl;
    }

    /**
     * Notifies Bad Media status of content being displayed on BD/TV
     */
    public void proceedBadMediaHandleBroadcast(int playmode) {
        logger.entering(CLASS_NAME, "proceedBadMediaHandleBroadcast");
        QueueItem nowPlayingItem = mmService.getQueueManager()
                .getNowPlayingItem();

        // Only playmode PUSH restarts the timer, restores the saved queue state and notifies
        // push-mode listeners. Queue-mode listeners are notified for every playmode.
        if(playmode == PUSH) {
            // Restarts the timer and puts back the state saved before the interruption. For an
            // image the queue continues from mItemIndex after the image delay.
            queueTimer.start();
            setQueueState(mQueueOldState);

            if (nowPlayingItem != null && nowPlayingItem.getType() == MediaType.IMAGE) {
                logger.info("calling playTopItemAfterDelay mItemIndex " + mItemIndex);
                npControlsListener.playTopItemAfterDelay(mItemIndex);
            } else
                logger.info("nowPlayingItem is Audio or video");


            for (RenderingStatusListener object : renderingStatusListenerPushMode) {
                object.onBadMediaHandleBroadcast(playmode);
            }
        }

        for (RenderingStatusListener object : renderingStatusListenerQueueMode) {
            object.onBadMediaHandleBroadcast(playmode);
        }

    }

    /**
     * Notifies pause status of content being displayed on BD/TV
     */
    private void proceedPausedBroadcast() {
        // Only audio and video react; a pause broadcast for an image is ignored. Queue mode
        // records PAUSED before its listeners run, so they see the new state, and a later image
        // tick stops counting in that state.
        logger.entering(CLASS_NAME, "proceedPausedBroadcast");
        QueueItem nowPlayingItem = mmService.getQueueManager()
                .getNowPlayingItem();
        if (nowPlayingItem != null
                && (nowPlayingItem.getType() == MediaType.AUDIO || nowPlayingItem
                .getType() == MediaType.VIDEO)) {
            if (nowPlayingItem.getPlayMode() == QueueItem.PlayMode.PUSH_MODE) {
                for (RenderingStatusListener objects : renderingStatusListenerPushMode) {
                    objects.onPauseFromTV();
                }
            } else {
                setQueueState(QueueState.PAUSED);
                for (RenderingStatusListener objects : renderingStatusListenerQueueMode) {
                    objects.onPauseFromTV();
                }
            }
        }
    }

    /**
     * Notifies released status of content being displayed on BD/TV
     */
    private void proceedReleasedBroadcast() {
        // A released broadcast is treated as a resume: listeners get onPlayFromTV, and queue mode
        // returns to PLAYING first.
        logger.entering(CLASS_NAME, "proceedReleasedBroadcast");
        QueueItem nowPlayingItem = mmService.getQueueManager()
                .getNowPlayingItem();
        if (nowPlayingItem != null
                && (nowPlayingItem.getType() == MediaType.AUDIO || nowPlayingItem
                .getType() == MediaType.VIDEO)) {
            if (nowPlayingItem.getPlayMode() == QueueItem.PlayMode.PUSH_MODE) {
                for (RenderingStatusListener objects : renderingStatusListenerPushMode) {
                    objects.onPlayFromTV();
                }
            } else {
                setQueueState(QueueState.PLAYING);
                for (RenderingStatusListener objects : renderingStatusListenerQueueMode) {
                    objects.onPlayFromTV();
                }
            }
        }
    }

    /**
     * Notifies DMR Exit status of content while being displayed on TV
     */
    public void proceedDMRExitTVIRBroadcast() {
        // A push item sends its stop KPI log and is cleared from now playing. A queue item stops
        // the queue, saves the old state for a later restore, and changes PLAYING or PAUSED to
        // STOPPED, leaving NOT_STARTED unchanged. Both lists are notified even when nothing was
        // playing.
        logger.entering(CLASS_NAME, "proceedDMRExitTVIRBroadcast");
        mTVVolumeControl = false;
        logger.info("mTVVolumeControl " + mTVVolumeControl);
        QueueItem nowPlayingItem = mmService.getQueueManager().getNowPlayingItem();
        if (nowPlayingItem != null) {
            if (nowPlayingItem.getPlayMode() == QueueItem.PlayMode.PUSH_MODE) {
                // PUSH MODE STOP KPI LOG
                sendPushModeStopKpiLog();
                mmService.getQueueManager().setNowPlayingItem(null, false);
            } else {
                npControlsListener.stopQueue(true);
                mQueueOldState = mQueueState;
                if (mQueueState == QueueState.PLAYING || mQueueState == QueueState.PAUSED) {
                    setQueueState(QueueState.STOPPED);
                }
            }
        }

        for (RenderingStatusListener objects : renderingStatusListenerQueueMode) {
            objects.onTVDMRExit();
        }
        for (RenderingStatusListener objects : renderingStatusListenerPushMode) {
            objects.onTVDMRExit();
        }
        logger.exiting(CLASS_NAME, "proceedDMRExitTVIRBroadcast");
    }

    /**
     * Notifies finished status of content while being displayed on TV
     */
    private void proceedFinishedBroadcast() {
        // Called when the current item ends. A running timer means queue playback, so this decides
        // the next index or stops the queue; otherwise only push bookkeeping is done. Listeners
        // are notified afterwards, and the now-playing item is cleared last.
        logger.entering(CLASS_NAME, "proceedFinishedBroadcast");
        QueueItem nowPlayingItem = mmService.getQueueManager()
                .getNowPlayingItem();

        if (nowPlayingItem != null) {
            boolean isStopQueue = false;
            if (queueTimer.isRun()) {
                boolean repeatAll = sharedPreferences.getPlayListRepeatAll();
                if (nowPlayingItem.getType() == MediaType.AUDIO || nowPlayingItem.getType() == MediaType.VIDEO) {
                    // Audio/video rendering has finished, update mTVVolumeControl state
                    mTVVolumeControl = false;
                    logger.info("mTVVolumeControl " + mTVVolumeControl);

                    // Example for audio or video with 3 items: at index 2, where 3 == 2 + 1,
                    // repeat-all wraps to 0 and otherwise the queue stops. At index 0 the index
                    // becomes 1, and that item plays at once without a delay.
                    if (mmService.getQueueManager().getLocalItems().size() == getItemIndex() + 1) {
                        if (repeatAll)
                            setItemIndex(0);
                        else
                            isStopQueue = true;
                    } else {
                        setItemIndex(mItemIndex + 1);
                    }
                    if (!isStopQueue) {
                        logger.info("Do not stop Queue NextItemIndex: "
                                + mItemIndex);
                        npControlsListener.playTopItemWithoutDelay(mItemIndex);
                    }

                } else {
                    // Images keep the index unchanged and use the delayed play, and they stop when
                    // no later item exists; repeat-all is not read in this branch.
                    if (mmService.getQueueManager().getLocalItems().size() > getItemIndex() + 1) {
                        npControlsListener.playTopItemAfterDelay(mItemIndex);
                    } else {
                        isStopQueue = true;
                    }
                }
                // The stop happens before listeners are notified, so they see NOT_STARTED when
                // isStopQueue is passed as true.
                if (isStopQueue) {
                    npControlsListener.stopQueue(true);
                    setQueueState(QueueState.NOT_STARTED);
                }
            } else {
                logger.info("queueTimer.isRun() " + queueTimer.isRun());
                // With the timer stopped, only a push item gets its stop KPI log and, for audio or
                // video, clears the volume flag.
                if (nowPlayingItem.getPlayMode() == QueueItem.PlayMode.PUSH_MODE) {
                    // PUSH MODE STOP KPI LOG
                    sendPushModeStopKpiLog();

                    // Audio/video rendering has finished, update mTVVolumeControl state
                    if (nowPlayingItem.getType() == MediaType.AUDIO || nowPlayingItem.getType() == MediaType.VIDEO) {
                        mTVVolumeControl = false;
                        logger.info("mTVVolumeControl " + mTVVolumeControl);
                    }
                }
            }
            // The listener list is chosen by the play mode of the item that finished, read before
            // now playing is cleared below.
            if (nowPlayingItem.getPlayMode() == QueueItem.PlayMode.PUSH_MODE) {
                logger.info("PUSH_MODE calling onRenderingFinished isStopQueue " + isStopQueue);
                for (RenderingStatusListener objects : renderingStatusListenerPushMode) {
                    objects.onRenderingFinished(isStopQueue);
                }
            } else {
                logger.info("QUEUE_MODE calling onRenderingFinished isStopQueue " + isStopQueue);
                for (RenderingStatusListener objects : renderingStatusListenerQueueMode) {
                    objects.onRenderingFinished(isStopQueue);
                }
            }

            // Outside queue playback the finished item is cleared only after listeners have seen
            // it. For a stopped queue the index is also invalidated, so it no longer points into
            // the list.
            if (!queueTimer.isRun())
                mmService.getQueueManager().setNowPlayingItem(null, false);

            if (isStopQueue) {
                setItemIndex(INVALID_POSITION);
                mmService.getQueueManager().setNowPlayingItem(null, false);
            }
        } else {
            logger.severe("Finished NowPlaying item is not known");
        }
    }

    /**
     * Notifies Media Push status while being displayed on TV
     */
    private void proceedMediaPushBroadcast() {
        // Another push has taken over playback, so the queue is stopped whatever its state. The
        // current state is saved for a later bad-media restore, and both lists are notified.
        logger.entering(CLASS_NAME, "proceedMediaPushBroadcast");

        mTVVolumeControl = false;
        logger.info("mTVVolumeControl " + mTVVolumeControl);

        npControlsListener.stopQueue(true);
        mQueueOldState = mQueueState;
        if (mQueueState == QueueState.PLAYING || mQueueState == QueueState.PAUSED) {
            setQueueState(QueueState.STOPPED);
        }

        for (RenderingStatusListener objects : renderingStatusListenerQueueMode) {
            objects.onMediaPushBroadcast();
        }
        for (RenderingStatusListener objects : renderingStatusListenerPushMode) {
            objects.onMediaPushBroadcast();
        }
    }

    /**
     * Notifies Other Media Push status while being displayed on TV
     */
    private void proceedOtherMediaPushBroadcast() {
        logger.entering(CLASS_NAME, "proceedOtherMediaPushBroadcast");
        QueueItem nowPlayingItem = mmService.getQueueManager().getNowPlayingItem();

        // Only a pushed image gets its stop KPI log here; pushed audio or video is cleared below
        // without one.
        if(nowPlayingItem != null
                && (nowPlayingItem.getPlayMode() == QueueItem.PlayMode.PUSH_MODE
                && nowPlayingItem.getMedia().getType() == MediaType.IMAGE )) {

            // PUSH MODE STOP KPI LOG
            sendPushModeStopKpiLog();
        }

        // Any push item is cleared from now playing, while a queue item stays set.
        if (nowPlayingItem != null && nowPlayingItem.getPlayMode() == QueueItem.PlayMode.PUSH_MODE) {
            mmService.getQueueManager().setNowPlayingItem(null, false);
        }

        mTVVolumeControl = false;
        logger.info("mTVVolumeControl " + mTVVolumeControl);

        // Unlike a media push, the old state is not saved here, so a later bad-media restore uses
        // whatever state was saved before.
        npControlsListener.stopQueue(true);

        if (mQueueState == QueueState.PLAYING || mQueueState == QueueState.PAUSED) {
            setQueueState(QueueState.STOPPED);
        }

        for (RenderingStatusListener objects : renderingStatusListenerQueueMode) {
            objects.onOtherMediaPushBroadcast();
        }
        for (RenderingStatusListener objects : renderingStatusListenerPushMode) {
            objects.onOtherMediaPushBroadcast();
        }
    }

    /**
     * Notifies media playing progress status of content while being displayed
     * on TV
     */
    private void proceedProgressBroadcast(Intent intent) {
        logger.entering(CLASS_NAME, "proceedProgressBroadcast");
        QueueItem nowPlayingItem = mmService.getQueueManager()
                .getNowPlayingItem();
        // Progress is forwarded only for audio or video, and only while a progress listener is
        // set.
        if (nowPlayingItem != null
                && (nowPlayingItem.getType() == MediaType.AUDIO || nowPlayingItem
                .getType() == MediaType.VIDEO)) {
            String relTime = intent
                    .getStringExtra(MultiMediaQueueTimer.MM_QUEUE_MEDIA_REL_PROGRESS_EXTRA);
            String totalTime = intent
                    .getStringExtra(MultiMediaQueueTimer.MM_QUEUE_MEDIA_TOTAL_PROGRESS_EXTRA);
            if (progressBroadcastListener != null) {
                progressBroadcastListener.displayMediaProgress(relTime,
                        totalTime);
            }
        }
    }

    /**
     * Listeners receive the same callback as for an other-media push, but the now-playing item and
     * the volume flag are left unchanged and no KPI log is sent.
     */
    public void proceedPartyModeStartedOnTV() {
        logger.entering(CLASS_NAME, "proceedPartyModeStartedOnTV");

        npControlsListener.stopQueue(true);
        if (mQueueState == QueueState.PLAYING || mQueueState == QueueState.PAUSED) {
            setQueueState(QueueState.STOPPED);
        }

        for (RenderingStatusListener objects : renderingStatusListenerQueueMode) {
            objects.onOtherMediaPushBroadcast();
        }
        for (RenderingStatusListener objects : renderingStatusListenerPushMode) {
            objects.onOtherMediaPushBroadcast();
        }
    }

    /**
     * Notifies Error status of content while being displayed on TV
     */
    private void proceedErrorBroadcast(int playMode, int errorNumber) {

        logger.entering(CLASS_NAME, "proceedErrorBroadcast");

        logger.fine("playMode " + playMode + " errorNumber " + errorNumber);

        // A TV that does not respond stops the queue in any play mode.
        if(errorNumber == UPnPActionException.ACTION_ERROR_TV_NOT_RESPOND) {
            npControlsListener.stopQueue(true);
            setQueueState(QueueState.NOT_STARTED);
        }

        // A locked transport stops only queue-mode playback, and saves the state before resetting
        // it.
        if(errorNumber == UPnPActionException.ACTION_ERROR_TRANSPORT_IS_LOCKED
                && playMode == QUEUE) {

            npControlsListener.stopQueue(true);
            mQueueOldState = mQueueState;
            logger.fine("mQueueState " + mQueueState);
            setQueueState(QueueState.NOT_STARTED);
        }

        // Missing content in queue mode removes the item and continues with the next one.
        if(errorNumber == UPnPActionException.ACTION_ERROR_NO_CONTENTS
                && playMode == QUEUE) {

            deleteAndPlayNextQueueItem();
        }

        // Listeners in both lists receive every error, including the codes handled above, after
        // that handling has finished.
        for (RenderingStatusListener objects : renderingStatusListenerQueueMode) {
            objects.onMediaSendError(playMode, errorNumber);
        }
        for (RenderingStatusListener objects : renderingStatusListenerPushMode) {
            objects.onMediaSendError(playMode, errorNumber);
        }
    }

    /**
     * Removes the now playing item from the local queue and continues with the item at the same index
     */
    private void deleteAndPlayNextQueueItem() {
        logger.entering(CLASS_NAME, "playNextQueueItem");
        QueueItem nowPlayingItem = mmService.getQueueManager().getNowPlayingItem();
        if (nowPlayingItem != null) {
            // The size is read before deletion so the last-item test uses the position the item
            // had. Example with 3 items at index 1: the item is removed and the index stays 1,
            // which now names the former third item, and that item plays at once. At index 2, 3 ==
            // 2 + 1, so it wraps to 0 with repeat-all or stops otherwise.
            int queueSizeBeforeDeletion = mmService.getQueueManager().getLocalItems().size();
            mmService.getQueueManager().deleteItemFromLocalList(nowPlayingItem.getMedia());

            boolean isStopQueue = false;
            if (queueTimer.isRun()) {
                boolean repeatAll = sharedPreferences.getPlayListRepeatAll();
                if (queueSizeBeforeDeletion == getItemIndex() + 1) {
                    if (repeatAll)
                        setItemIndex(0);
                    else
                        isStopQueue = true;
                } else {
                    setItemIndex(mItemIndex);
                }
                if (!isStopQueue) {
                    logger.info("Do not stop Queue NextItemIndex: "
                            + mItemIndex);
                    npControlsListener.playTopItemWithoutDelay(mItemIndex);
                }

                if (isStopQueue) {
                    npControlsListener.stopQueue(true);
                    setQueueState(QueueState.NOT_STARTED);
                }
            } else {
                // With the timer stopped, the item is only removed and nothing plays next.
                logger.info("queueTimer.isRun() " + queueTimer.isRun());
            }

        } else {
            logger.severe("NowPlaying item is not known");
        }
    }

    /**
     * Notifies Queue Mode play started on Device
     */
    private void proceedQueueModeStartBroadcast() {
        logger.entering(CLASS_NAME, "proceedQueueModeStartBroadcast");
        // Push-mode listeners are notified before queue-mode listeners here and in the next-item
        // broadcast.
        for (RenderingStatusListener objects : renderingStatusListenerPushMode) {
            objects.onQueueModeStartBroadcast();
        }
        for (RenderingStatusListener objects : renderingStatusListenerQueueMode) {
            objects.onQueueModeStartBroadcast();
        }
    }

    /**
     * Notifies status of started play for next element in the queue
     */
    private void proceedNextQueueItemPlayBroadcast() {
        logger.entering(CLASS_NAME, " proceedNextQueueItemPlayBroadcast");

        for (RenderingStatusListener objects : renderingStatusListenerPushMode) {
            objects.onNextQueueItemPlay();
        }
        for (RenderingStatusListener objects : renderingStatusListenerQueueMode) {
            objects.onNextQueueItemPlay();
        }
        logger.exiting(CLASS_NAME, " proceedNextQueueItemPlayBroadcast");
    }

    /**
     * Set received listener from Fragment/Activity to the local progressBroadcastListener
     *
     * @param progressBroadcastListener
     */
    public void setProgressBroadcastListener(
            ProgressBroadcastListener progressBroadcastListener) {
        this.progressBroadcastListener = progressBroadcastListener;
    }

    /**
     * Ticks once per second while a queue image plays. Each UPDATE_PROGRESS message resets and
     * stops when there is no item, the item is not an image, or the queue is STOPPED or
     * NOT_STARTED. While PLAYING it increments and reposts until the count reaches the delay in
     * whole seconds, and when PAUSED it stops but keeps the count. Example: a 5000 ms delay gives
     * 5, so the count runs from 1 to 5 and the next tick posts nothing more; 2500 ms truncates to
     * 2.
     */
    private Handler imageProgressHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case UPDATE_PROGRESS:
                    QueueItem nowPlayingItem = mmService.getQueueManager().getNowPlayingItem();
                    if (nowPlayingItem == null || (nowPlayingItem != null && nowPlayingItem.getType() != MediaType.IMAGE)
                            || (getQueueState() == QueueState.STOPPED || getQueueState() == QueueState.NOT_STARTED)) {

                        imageProgressHandler.removeMessages(UPDATE_PROGRESS);
                        imageProgressDuration = 0;
                        break;
                    }
                    if (getQueueState() == QueueState.PLAYING) {
                        if (imageProgressDuration <  queueTimer.getTimerDelay().getDelay() / 1000) {
                            imageProgressDuration++;
                            imageProgressHandler.sendEmptyMessageDelayed(
                                    UPDATE_PROGRESS, 1000);
                            logger.info("image progress duration : " + imageProgressDuration);
                        } else {
                            imageProgressHandler.removeMessages(UPDATE_PROGRESS);
                        }
                    } else if (getQueueState() == QueueState.PAUSED) {
                        imageProgressHandler.removeMessages(UPDATE_PROGRESS);
                    }
                    break;

            }
        }
    };

    @Override
    public void dismissProgressDialog() {
    }

    /**
     * Playback state of the whole queue on the TV.
     */
    public enum QueueState {
        NOT_STARTED, PLAYING, PAUSED, STOPPED
    }

    // To Measure KPI LOG
    public enum QUEUE_START_MODE {
        UNKNOWN, MINIPLAYER_PLAY_BUTTON, FULLPLAYER_PLAY_BUTTON, FULLPLAYER_ITEM_SELECT
    }

    public QUEUE_START_MODE getQueueStartMode() {
        return mQueueStartMode;
    }

    public void setQueueStartMode(QUEUE_START_MODE startMode) {
        this.mQueueStartMode = startMode;
    }

    public String getQueueStartTime() {
        return mQueueStartTime;
    }

    public void setQueueStartTime(String startTime) {
        this.mQueueStartTime = startTime;
    }

    // To Measure KPI
    public void setQueueStartKpiLog(QUEUE_START_MODE queueMode) {
        // Records the mode and start time only when the KPI service is available. Otherwise both
        // keep their old values, and a later stop log may be skipped.
        logger.entering(CLASS_NAME, "setQueueStartKpiLog");
        KpiService service = (KpiService) activity.getSystemService("com.samsung.companion.APP_KPI_SERVICE");
        if (service == null) {
            logger.warning("kpiService is null");
            logger.exiting(CLASS_NAME, "setQueueStartKpiLog");
        } else {
            mQueueStartMode = queueMode;
            mQueueStartTime = service.getCurrentDateTime();
            logger.exiting(CLASS_NAME, "setQueueStartKpiLog mQueueStartMode "
                    + mQueueStartMode + " mQueueStartTime " + mQueueStartTime);
        }
    }

    public void sendQueueStopKpiLog() {
        logger.entering(CLASS_NAME, "sendQueueStopKpiLog");

        // Without a recorded start nothing is sent, and the start mode is not reset.
        if (mQueueStartTime.equals("")) {
            logger.exiting(CLASS_NAME,
                    "sendQueueStopKpiLog setQueueStartKpiLog is not called before");
        } else {

            KpiService service = (KpiService) activity.getSystemService("com.samsung.companion.APP_KPI_SERVICE");

            if (service == null) {
                logger.warning("kpiService is NULL");
                logger.exiting(CLASS_NAME, "setQueueStopKpiLog");
            } else {
                // The payload holds the current counts of local image, audio and video items, then
                // the duration from getTotalTimeSpent. Example: 2 images, 3 songs and 0 videos
                // give np=2;nm=3;nv=0;sdt= followed by the duration and a semicolon.
                StringBuffer temp = new StringBuffer();
                long imageCount = mmService.getQueueManager().getLocalImageItems().size();
                long musicCount = mmService.getQueueManager().getLocalAudioItems().size();
                long videoCount = mmService.getQueueManager().getLocalVideoItems().size();

                temp.append("np=" + imageCount + ";");
                temp.append("nm=" + musicCount + ";");
                temp.append("nv=" + videoCount + ";");

                String stopTime = service.getCurrentDateTime();

                long duration = service
                        .getTotalTimeSpent(mQueueStartTime, stopTime);
                temp.append("sdt=" + duration + ";");

                // The event id and name are chosen from the start mode. UNKNOWN sends nothing but
                // still clears the start data below.
                switch (mQueueStartMode) {
                    case MINIPLAYER_PLAY_BUTTON:
                        logger.info("EVENT_MINI_PLAY_STOPPED "
                                + temp.toString());
                        service.sendLog(
                                SmartViewConstants.KPI_EVENT.EVENT_MINI_PLAY_STOPPED.id,
                                SmartViewConstants.KPI_EVENT.EVENT_MINI_PLAY_STOPPED.name, temp
                                        .toString());
                        break;
                    case FULLPLAYER_PLAY_BUTTON:
                        logger.info("EVENT_BTN_PLAY " + temp.toString());
                        service.sendLog(SmartViewConstants.KPI_EVENT.EVENT_BTN_PLAY.id,
                                SmartViewConstants.KPI_EVENT.EVENT_BTN_PLAY.name, temp.toString());
                        break;
                    case FULLPLAYER_ITEM_SELECT:
                        logger.info("EVENT_QUEUE_LIST_PLAY "
                                + temp.toString());
                        service.sendLog(
                                SmartViewConstants.KPI_EVENT.EVENT_QUEUE_LIST_PLAY.id,
                                SmartViewConstants.KPI_EVENT.EVENT_QUEUE_LIST_PLAY.name, temp
                                        .toString());
                        break;
                    default:
                        logger.warning("Unhandled Queue mode");
                        break;
                }
                // Clearing the start data here means each recorded start produces at most one stop
                // log.
                mQueueStartTime = "";
                mQueueStartMode = QUEUE_START_MODE.UNKNOWN;
                logger.exiting(CLASS_NAME, "sendQueueStopKpiLog");
            }
        }
    }

    // To Measure KPI LOG
    public MediaType getPushModeMediaType() {
        return mPushModeMediaType;
    }

    public void setPushModeMediaType(MediaType pushModeMediaType) {
        this.mPushModeMediaType = pushModeMediaType;
    }

    public String getPushModeStartTime() {
        return mPushModeStartTime;
    }

    public void setPushModeStartTime(String pushModeStartTime) {
        this.mPushModeStartTime = pushModeStartTime;
    }

    // To Measure KPI
    public void setPushModeStartKpiLog(MediaType mediaType) {
        logger.entering(CLASS_NAME, "setPushModeStartKpiLog");
        // Records the type and start time only when the KPI service is available; otherwise the
        // previous push values remain.
        KpiService service = (KpiService) activity.getSystemService("com.samsung.companion.APP_KPI_SERVICE");
        if (service == null) {
            logger.warning("kpiService is null");
            logger.exiting(CLASS_NAME, "setPushModeStartKpiLog");
        } else {
            mPushModeMediaType = mediaType;
            mPushModeStartTime = service.getCurrentDateTime();
            logger.exiting(
                    CLASS_NAME,
                    "setPushModeStartKpiLog mPushModeMediaType "
                            + mPushModeMediaType + " mPushModeStartTime "
                            + mPushModeStartTime);
        }
    }

    public void sendPushModeStopKpiLog() {
        logger.entering(CLASS_NAME, "sendPushModeStopKpiLog");

        KpiService service = (KpiService) activity.getSystemService("com.samsung.companion.APP_KPI_SERVICE");

        if (service == null) {
            logger.warning("kpiService is NULL");
            logger.exiting(CLASS_NAME, "sendPushModeStopKpiLog");
        } else {

            // Sends a log only when a push media type has been recorded. The type and start time
            // are not cleared afterwards, so a second call sends another log measured from the
            // same start.
            if (mPushModeMediaType != null) {
                StringBuffer temp = new StringBuffer();
                String endTime = service.getCurrentDateTime();
                long duration = service.getTotalTimeSpent(mPushModeStartTime,
                        endTime);

                // The payload is ct= followed by the media type's toString, then st= followed by
                // the duration from the recorded start to now.
                temp.append("ct=" + mPushModeMediaType.toString() + ";");

                temp.append("st=" + duration);
                logger.info("EVENT_SHARED_TV_NAME " + temp.toString());

                service.sendLog(SmartViewConstants.KPI_EVENT.EVENT_SHARED_TV_NAME.id,
                        SmartViewConstants.KPI_EVENT.EVENT_SHARED_TV_NAME.name, temp.toString());
            } else {
                logger.info("mPushModeMediaType is null");
            }
            logger.exiting(CLASS_NAME, "sendPushModeStopKpiLog");
        }
    }

    public QueueItem getPreviousPushModeNowPlayingItem() {
        return previousPushModeNowPlayingItem;
    }

    public void setPreviousPushModeNowPlayingItem(QueueItem previousPushModeNowPlayingItem) {
        this.previousPushModeNowPlayingItem = previousPushModeNowPlayingItem;
    }
}
