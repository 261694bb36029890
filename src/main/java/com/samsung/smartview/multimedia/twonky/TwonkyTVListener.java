/*
 * Bridges Twonky renderer callbacks into the base TV listener's state and events. subscribe
 * registers MyStatusListener with the service's render status adapter, then a background task
 * waits for the service to become ready before creating the renderer context and marking the
 * listener subscribed; unSubscribe reverses this and bumps subscribeGeneration so a still-waiting
 * task gives up. MyStatusListener turns renderer events into TVRenderState values passed to
 * TwonkyRenderListener.setState, which starts or cancels two one-second pollers. progressReader
 * reports playback position and detects the end of the media, while dmrStatusCheck watches the
 * renderer status for a stop or lost contact; both can end in onDMRStatusCheckStateStopped. The
 * two duration helpers convert between milliseconds and HH:MM:SS text for the end-of-media
 * comparison.
 */
package com.samsung.smartview.multimedia.twonky;

import com.pv.twonky.mediacontrol.RendererStatus;
import com.samsung.smartview.multimedia.ITVStateListener;
import com.samsung.smartview.multimedia.MultiMediaService;
import com.samsung.smartview.multimedia.model.Media;
import com.samsung.smartview.multimedia.model.MediaInformation;
import com.samsung.smartview.multimedia.model.util.MediaType;
import com.samsung.smartview.service.twonky.TwonkyRenderStatusAdapter;
import com.samsung.smartview.service.twonky.TwonkyService;
import com.samsung.smartview.service.twonky.control.TwonkyPlayMediaControl;

import java.text.Normalizer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <code>TwonkyTVListener</code> handles TV events for Twonky Multimedia TV
 */
public class TwonkyTVListener extends MultiMediaTVListener {

    /**
     * Used as the source-class name in the logger's entering and exiting calls.
     */
    private static final String CLASS_NAME = TwonkyTVListener.class.getSimpleName();
    private static final Logger logger = Logger.getLogger(TwonkyTVListener.class.getName());

    /** Renderer status listener object */
    private final MyStatusListener statusListener = new MyStatusListener();

    /** Changed by every subscribe and unSubscribe call, so a waiting subscribe task can tell it is stale */
    private volatile int subscribeGeneration = 0;

    /**
     * Creates an instance of <code>TwonkyTVListener</code> class.
     * 
     * @param multiMediaService
     *            A client for Twonky service.
     * @param stateListener
     *            The listener for TV events.
     */
    public TwonkyTVListener(MultiMediaService multiMediaService, ITVStateListener stateListener) {
        super(multiMediaService, stateListener);
    }

    /**
     * Returns at once while the work runs on a background task; isSubscribed becomes true only
     * when that task finds the service ready, the adapter present and no later subscribe or
     * unSubscribe call, so callers cannot assume a subscription when this returns.
     */
    @Override
    public void subscribe() {

        logger.entering(CLASS_NAME, "subscribe");
        // Pre-increment gives this call its own number; a second subscribe also makes an earlier
        // still-waiting task stale, so only the latest one initialises the renderer context.
        final int generation = ++subscribeGeneration;
        // A fresh executor per call, so each waiting task has its own thread.
        ExecutorService es = Executors.newSingleThreadExecutor();
        es.submit(new Runnable() {

            public void run() {
                logger.entering(CLASS_NAME, "run");
                // With no service the task does nothing and isSubscribed is not touched.
                if (null != mmService) {
                    ((TwonkyService) mmService).getRenderStatusAdapter().registerRendererStatusListener(statusListener);

                    // An interrupt is logged and the wait continues, so this loop ends only when
                    // the service reports ready or unSubscribe is called.
                    while (!mmService.isReady() && generation == subscribeGeneration) {
                        try {
                            // Polls every 100 ms; a service that becomes ready after one second is
                            // seen within about ten passes.
                            TimeUnit.MILLISECONDS.sleep(100);
                        } catch (InterruptedException e) {
                            logger.warning("InterruptedException in subscribe");
                            e.printStackTrace();
                        }
                    }

                    logger.info("mmService is Ready");
                    // A changed generation means another subscribe or unSubscribe ended the wait,
                    // so the renderer context is not created and isSubscribed is left alone.
                    if (generation != subscribeGeneration) {
                        logger.info("unSubscribe was called before mmService was ready");
                    }
                    else if (null != ((TwonkyService) mmService).getRenderStatusAdapter()) {
                        ((TwonkyService) mmService).getRenderStatusAdapter().initRendererContext();
                        // Set after initRendererContext, so a subscription made through this path
                        // already has its context when the pollers and callbacks test it.
                        isSubscribed = true;
                        logger.info("subscribed");
                    }
                    else {
                        logger.warning("RenderStatusAdapter is null");
                    }
                }

                logger.exiting(CLASS_NAME, "run");
            }
        });
        // shutdown accepts no further tasks but lets the submitted one run to completion, after
        // which the thread ends; it does not interrupt the waiting loop.
        es.shutdown();

        logger.exiting(CLASS_NAME, "subscribe");
    }

    @Override
    public void unSubscribe() {
        logger.entering(CLASS_NAME, "unSubscribe");
        // Incremented before the null checks, so a waiting subscribe task is released even when
        // the service or adapter is missing.
        subscribeGeneration++;

        if (null != mmService && null != ((TwonkyService) mmService).getRenderStatusAdapter()) {
            // Cleared before the listener is unregistered and the context destroyed;
            // progressReader and dmrStatusCheck test this field and stop reposting themselves at
            // their next run.
            isSubscribed = false;
            logger.info("set isSubscribed = false");
            
            ((TwonkyService) mmService).getRenderStatusAdapter().unRegisterRendererStatusListener(statusListener);
            ((TwonkyService) mmService).getRenderStatusAdapter().destroyRendererContext();
            logger.info("un-subscribed");
        }

        logger.exiting(CLASS_NAME, "unSubscribe");
    }

    @Override
    protected TVRenderListener registerRenderListener() {
        // Each call creates a fresh listener starting in UNKNOWN_STATE with no durations set and
        // no pollers pending.
        return new TwonkyRenderListener();
    }

    /**
     * Holds the current TVRenderState and drives two self-reposting handler tasks from it:
     * entering RENDERED_STATE for audio or video starts them, while STOPPED, ANOTHER_DEVICE,
     * NEXT_STARTED and DMR_STOPPED_USER_OR_CP cancel both.
     */
    private final class TwonkyRenderListener implements TVRenderListener {

        /**
         * Volatile so a write made through setState is visible to the pollers and to getState
         * callers running on other threads.
         */
        private volatile TVRenderState state = TVRenderState.UNKNOWN_STATE;
        /**
         * Set on each RENDERED_STATE for audio or video to the media duration as HH:MM:SS;
         * progressReader turns it back into whole-second milliseconds for its end test.
         */
        private String durationStr;
        /**
         * Media duration in milliseconds as taken from the current media; unlike durationStr it
         * keeps any sub-second part.
         */
        private long totalDuration;
        private long prevPosition = 0;

        /**
         * Always replaces the state, even with the same value; states not handled below leave the
         * pollers as they are, so in PAUSED_STATE progressReader keeps running while
         * dmrStatusCheck, which needs RENDERED_STATE, stops at its next run.
         */
        @Override
        public void setState(TVRenderState newState) {
            logger.info("setState: " + newState);
            handler.removeCallbacks(finishListener);
            state = newState;
            logger.info("updated setState: " + state);
            if (newState == TVRenderState.RENDERED_STATE) {
                // Cancelling before reposting keeps a single chain of each poller even when
                // RENDERED_STATE is set again for a new item, as onRendererPlaying does.
                handler.removeCallbacks(progressReader);
                handler.removeCallbacks(dmrStatusCheck);
                prevPosition = 0;

                Media nowPayingItem = MediaInformation.getInstance().getCurMedia();

                if (null != nowPayingItem) {
                    // Only audio and video get position polling; for other media types the pollers
                    // stay cancelled and the duration fields keep their previous values.
                    if ((nowPayingItem.getType() == MediaType.AUDIO) || (nowPayingItem.getType() == MediaType.VIDEO)) {
                        totalDuration = Long.valueOf(nowPayingItem.getDuration());
                        // For example a duration of 125400 becomes "00:02:05", dropping the 400
                        // ms.
                        durationStr = millisIntoDurationString(totalDuration);
                        // First poll comes after one second; each poller then reposts itself while
                        // its conditions hold.
                        handler.postDelayed(progressReader, 1000);
                        handler.postDelayed(dmrStatusCheck, 1000);
                    }
                }
                logger.info("nowPayingItem: " + nowPayingItem + " totalDuration: " + totalDuration + " durationStr: "
                        + durationStr);
            }
            else if (newState == TVRenderState.STOPPED_STATE) {
                handler.removeCallbacks(progressReader);
                handler.removeCallbacks(dmrStatusCheck);
                mediaFinished();
            }
            else if (newState == TVRenderState.ANOTHER_DEVICE_STATE) {
                handler.removeCallbacks(progressReader);
                handler.removeCallbacks(dmrStatusCheck);
                otherMediaPlayed();
            }
            else if (newState == TVRenderState.NEXT_STARTED_STATE) {
                handler.removeCallbacks(progressReader);
                handler.removeCallbacks(dmrStatusCheck);
            }
            else if (newState == TVRenderState.DMR_STATUS_STOPPED_STATE) {
                // dmrStatusCheck is not cancelled here, but a pending run does nothing because it
                // acts only in RENDERED_STATE.
                handler.removeCallbacks(progressReader);
                mediaFinished();
            }
            else if (newState == TVRenderState.DMR_STOPPED_USER_OR_CP) {
                // Both pollers stop and the exit event is sent instead of mediaFinished.
                handler.removeCallbacks(progressReader);
                handler.removeCallbacks(dmrStatusCheck);
                sendDMRExitTVIR();
            }
        }

        @Override
        public TVRenderState getState() {
            return state;
        }

        @Override
        public boolean isMediaPaused() {
            return false;
        }

        @Override
        public boolean isMediaReleased() {
            return false;
        }

        @Override
        public boolean isMediaRendered() {
            return false;
        }

        @Override
        public void proceedTvEvent(String... args) {

        }

        private final Runnable finishListener = new Runnable() {

            @Override
            public void run() {
                mediaFinished();
            }
        };

        /**
         * Reads the renderer position each second, reports it through mediaProgress and decides
         * whether playback has reached, passed or not yet reached the end. It reposts itself only
         * in the not-yet-reached branch, so a null render context or state, a
         * NullPointerException, or the end and overrun branches all end the chain until
         * RENDERED_STATE starts it again.
         */
        private final Runnable progressReader = new Runnable() {

            private static final int PROGRESS_THRESHOLD = 2;
            private static final int SLEEP_TIME_BEFORE_STOP = 50;

            @Override
            public void run() {

                logger.entering("progressReader", "run state: " + state);

                // Any state other than the two stopped ones keeps polling, including PAUSED_STATE,
                // as long as the listener is subscribed.
                if ((state != TVRenderState.STOPPED_STATE) && (state != TVRenderState.DMR_STATUS_STOPPED_STATE)
                        && isSubscribed) {
                    try {
                        logger.info("progressReader STATE : " + state);

                        if (null != ((TwonkyService) mmService).getRenderContext()) {
                            if (null != ((TwonkyService) mmService).getRenderContext().getState()) {
                                String curPositionStr = ((TwonkyService) mmService).getRenderContext().getState()
                                        .position;
                                // Empty or unparsable position text gives 0, which is below any
                                // positive duration and so keeps polling.
                                long curPosition = millisFromDurationString(curPositionStr);
                                // Despite its name this is milliseconds with whole seconds only,
                                // matching the whole-second precision of curPosition so the end
                                // can be matched exactly.
                                long totalDurationInSeconds = millisFromDurationString(durationStr);

                                logger.warning("Media progress: cur=" + curPositionStr + " total=" + durationStr
                                        + " totalDurationInSeconds " + totalDurationInSeconds + " curPosition "
                                        + curPosition + " prevPosition " + prevPosition);

                                // Example: totalDuration 125400 gives durationStr "00:02:05" and
                                // 125000 here, so a position of "00:02:05" counts as the end; a
                                // zero duration gives 0 and a position of 0 ends at once.
                                if (totalDurationInSeconds == curPosition) {
                                    logger.info("progressReader onDMRStatusCheckStateStopped");
                                    mediaProgress(curPositionStr, durationStr);
                                    prevPosition = curPosition;

                                    try {
                                        // Waits 50 ms on the polling thread after the final
                                        // progress report before the pollers are cancelled and the
                                        // stop is raised.
                                        Thread.sleep(SLEEP_TIME_BEFORE_STOP);
                                    }
                                    catch (InterruptedException e) {
                                        logger.warning("InterruptedException " + e.toString());
                                    }

                                    // Both chains are cancelled before the stop so neither reports
                                    // again for this item.
                                    handler.removeCallbacks(dmrStatusCheck);
                                    handler.removeCallbacks(progressReader);
                                    onDMRStatusCheckStateStopped();
                                }
                                else if ((totalDuration > curPosition)) {
                                    mediaProgress(curPositionStr, durationStr);
                                    prevPosition = curPosition;
                                    ((TwonkyService) mmService).getRenderStatusAdapter().setisSeeking(false);
                                    handler.postDelayed(progressReader, 1000);
                                }
                                else {
                                    // Reached when the position passes totalDuration without
                                    // equalling the whole-second duration, for example 126000
                                    // against 125400; the item is stopped on the TV instead of
                                    // going through onDMRStatusCheckStateStopped.
                                    logger.warning("Stop playing item on TV");
                                    handler.removeCallbacks(progressReader);
                                    mmService.stopItem(null);
                                }
                            }
                            else {
                                logger.warning("((TwonkyService) mmService).getRenderContext().getState() is null");
                            }
                        }
                    }
                    catch (NullPointerException npe) {
                        logger.warning("TwonkyRenderListener::run NullPointerException " + npe.toString());
                    }
                }
                logger.exiting("progressReader", "run state: " + state);
            }
        };

        /**
         * Checks the renderer status each second while in RENDERED_STATE; a stop or lost contact
         * goes to onDMRStatusCheckStateStopped, any other status reposts it, and a null context or
         * state ends the chain without reposting.
         */
        private final Runnable dmrStatusCheck = new Runnable() {

            @Override
            public void run() {

                // Leaving RENDERED_STATE, including for a pause, ends this chain at its next run.
                if (state == TVRenderState.RENDERED_STATE && isSubscribed) {
                    try {
                        if (null != ((TwonkyService) mmService).getRenderContext()) {

                            if (null != ((TwonkyService) mmService).getRenderContext().getState()) {

                                RendererStatus rendererStatus = null;
                                rendererStatus = ((TwonkyService) mmService).getRenderContext().getState().status;

                                logger.info("rendererStatus: " + rendererStatus);

                                if (rendererStatus == RendererStatus.CONTACT_LOST
                                        || rendererStatus == RendererStatus.STOPPED) {
                                    logger.warning("rendererStatus: " + rendererStatus);
                                    onDMRStatusCheckStateStopped();
                                }
                                else {
                                    handler.postDelayed(dmrStatusCheck, 1000);
                                }
                            }
                            else {
                                logger.warning("((TwonkyService) mmService).getRenderContext().getState() is null");
                            }
                        }
                    }
                    catch (NullPointerException npe) {
                        logger.warning("TwonkyRenderListener::run NullPointerException " + npe.toString());
                    }
                }
            }
        };
    }

    /**
     * Receives renderer callbacks from the render status adapter once subscribe has registered it.
     * Every handler except onRendererVolumeChanged returns early when the listener is not
     * subscribed.
     */
    private final class MyStatusListener implements TwonkyRenderStatusAdapter.LocalRenderListener {

        @Override
        public void onQueueThirdPartyStop() {
            logger.entering(CLASS_NAME, "onQueueThirdPartyStop");
            if (!isSubscribed()) {
                logger.exiting(CLASS_NAME, "onQueueThirdPartyStop isSubscribed return false");
                return;
            }

            logger.exiting(CLASS_NAME, "onQueueThirdPartyStop");
        }

        @Override
        public void onQueueItemPlaybackFailed() {
            logger.entering(CLASS_NAME, "onQueueItemPlaybackFailed");
            if (!isSubscribed()) {
                logger.info("onQueueItemPlaybackFailed");
                return;
            }

            // STOPPED_STATE is set only when both the local media and the now-playing item are on
            // the TV; a failure for other media only logs.
            if (((TwonkyService) mmService).getRenderStatusAdapter().isLocalMediaOnTv()) {
                if (((TwonkyService) mmService).getRenderStatusAdapter().isNowPlayingMediaOnTV()) {
                    logger.warning("Play back failed, calling setState with STOPPED_STATE");
                    renderListener.setState(TVRenderListener.TVRenderState.STOPPED_STATE);
                }
                else {
                    logger.warning("NowPlayingMedia different from TV media");
                }
            }
        }

        @Override
        public void onQueueItemNotSupported() {
            logger.entering(CLASS_NAME, "onQueueItemNotSupported");
            if (!isSubscribed()) {
                logger.info("onQueueItemNotSupported");
                return;
            }

            logger.warning("ItemNotSupported");
            // The stop is raised only when the play control's static flag marks the item as
            // delivered to the TV.
            if (TwonkyPlayMediaControl.isDelieveredToTv) {
                renderListener.setState(TVRenderListener.TVRenderState.STOPPED_STATE);
            }
        }

        @Override
        public void onUserExitRendererStop() {
            logger.entering(CLASS_NAME, "onUserExitRendererStop");
            if (!isSubscribed()) {
                logger.exiting(CLASS_NAME, "onUserExitRendererStop isSubscribed returned false");
                return;
            }
            // The adapter's flag separates a user exit or content-provider close from other
            // renderer stops; the exit path is taken only when it is true.
            boolean processDMRStop = ((TwonkyService) mmService).getRenderStatusAdapter().getProcessDMRStop();

            if (processDMRStop) {
                // Ignored once the listener is in a stopped, next-started or other-device state,
                // so a late stop callback does not raise a second exit.
                if (renderListener.getState() != TVRenderListener.TVRenderState.ANOTHER_DEVICE_STATE
                        && renderListener.getState() != TVRenderListener.TVRenderState.STOPPED_STATE
                        && renderListener.getState() != TVRenderListener.TVRenderState.NEXT_STARTED_STATE
                        && renderListener.getState() != TVRenderListener.TVRenderState.DMR_STATUS_STOPPED_STATE) {

                    if (null != ((TwonkyService) mmService).getRenderStatusAdapter()) {
                        ((TwonkyService) mmService).getRenderStatusAdapter().setProcessDMRStop(!processDMRStop);

                        // The flag was cleared just above, so a repeated callback for the same
                        // stop finds it false and only logs.
                        TVRenderListener.TVRenderState newState = TVRenderListener.TVRenderState.DMR_STOPPED_USER_OR_CP;

                        logger.info("DMR_STOPPED_USER_OR_CP!! calling setState " + newState);
                        renderListener.setState(newState);
                    }
                }
                else {
                    logger.info("Don't process onUserExitRendererStop, "
                            + "State is STOPPED_STATE or NEXT_STARTED_STATE or DMR_STATUS_STOPPED_STATE");
                }
            }
            else {
                logger.info("Stop not due to user exit or close by CP!!!");
            }
            logger.exiting(CLASS_NAME, "onUserExitRendererStop");
        }

        @Override
        public void onRendererStopped() {
            logger.entering(CLASS_NAME, "onRendererStopped");
            if (!isSubscribed()) {
                logger.exiting(CLASS_NAME, "onRendererStopped isSubscribed returned false");
                return;
            }

            // Same state guard as onUserExitRendererStop, so a stop arriving after the pollers
            // already set DMR_STATUS_STOPPED_STATE does not call mediaFinished again.
            if (renderListener.getState() != TVRenderListener.TVRenderState.ANOTHER_DEVICE_STATE
                    && renderListener.getState() != TVRenderListener.TVRenderState.STOPPED_STATE
                    && renderListener.getState() != TVRenderListener.TVRenderState.NEXT_STARTED_STATE
                    && renderListener.getState() != TVRenderListener.TVRenderState.DMR_STATUS_STOPPED_STATE) {

                if (null != ((TwonkyService) mmService).getRenderStatusAdapter()) {
                    TVRenderListener.TVRenderState newState = TVRenderListener.TVRenderState.STOPPED_STATE;
                    logger.info("calling setState " + newState);
                    renderListener.setState(newState);
                }
            }
            else {
                logger.info("Don't process onRendererStop, "
                        + "State is STOPPED_STATE or NEXT_STARTED_STATE or DMR_STATUS_STOPPED_STATE");
            }

            logger.exiting(CLASS_NAME, "onRendererStopped");
        }

        @Override
        public void onRendererPlaying(Media media) {
            logger.entering(CLASS_NAME, "onRendererPlaying");
            logger.info("onRendererPlaying isSubscribed() : " + isSubscribed() + " state : " + renderListener.getState());
            if (!isSubscribed()) {
                logger.exiting(CLASS_NAME, "onRendererPlaying isSubscribed returned false");
                return;
            }
            
            // A null media, or media not from this device, is treated as another device using the
            // TV and leads to ANOTHER_DEVICE_STATE.
            if (null != media && ((TwonkyService) mmService).getRenderStatusAdapter().isLocalMediaOnTv()) {

                // Resuming from pause goes to RELEASED_STATE and leaves the pollers as they are.
                if (renderListener.getState() == TVRenderListener.TVRenderState.PAUSED_STATE) {
                    logger.info("calling setState with RELEASED_STATE");
                    renderListener.setState(TVRenderListener.TVRenderState.RELEASED_STATE);
                    onTvEvent("");
                }
                else if ((renderListener.getState() != TVRenderListener.TVRenderState.RENDERED_STATE)) {
                    MediaInformation.getInstance().setCurMedia(media);
                    ((TwonkyService) mmService).getRenderStatusAdapter().setOnRendererStopped(false);
                    logger.info("calling setState with RENDERED_STATE");
                    renderListener.setState(TVRenderListener.TVRenderState.RENDERED_STATE);
                    onTvEvent("");
                }
                else if ((renderListener.getState() == TVRenderListener.TVRenderState.RENDERED_STATE)) {
                    MediaInformation.getInstance().setCurMedia(media);
                    logger.info("State is RENDERED_STATE");
                    renderListener.setState(TVRenderListener.TVRenderState.RENDERED_STATE);
                    onTvEvent("");
                }
            }
            else {
                logger.info("calling setState with ANOTHER_DEVICE_STATE");
                renderListener.setState(TVRenderListener.TVRenderState.ANOTHER_DEVICE_STATE);
            }
            logger.exiting(CLASS_NAME, "onRendererPlaying");
        }

        @Override
        public void onRendererPausedPlayback() {
            logger.entering(CLASS_NAME, "onRendererPausedPlayback");
            if (!isSubscribed()) {
                logger.info("onRendererPausedPlayback");
                return;
            }

            // Only a change into PAUSED_STATE raises onTvEvent, so repeated pause callbacks are
            // reported once.
            if (renderListener.getState() != TVRenderListener.TVRenderState.PAUSED_STATE) {
                renderListener.setState(TVRenderListener.TVRenderState.PAUSED_STATE);
                onTvEvent("");
            }
        }

        @Override
        public void onRendererLost() {
            logger.entering(CLASS_NAME, "onRendererLost");

            if (!isSubscribed()) {
                logger.exiting(CLASS_NAME, "onRendererLost");
                return;
            }

            logger.exiting(CLASS_NAME, "onRendererLost");
        }

        @Override
        public void onRendererVolumeChanged() {
            logger.entering(CLASS_NAME, "onRendererVolumeChanged");
            onVolumeChanged();
            logger.exiting(CLASS_NAME, "onRendererVolumeChanged");
        }
    };

    /**
     * Shared stop path for both pollers: it moves to DMR_STATUS_STOPPED_STATE, whose setState
     * branch cancels progressReader and calls mediaFinished. It is skipped when not subscribed or
     * when the state already shows a stop or next item, so the two pollers together report one
     * stop.
     */
    private void onDMRStatusCheckStateStopped() {

        logger.entering(CLASS_NAME, "onDMRStatusCheckStateStopped");

        if (!isSubscribed()) {
            logger.exiting(CLASS_NAME, "onDMRStatusCheckStateStopped isSubscribed return false");
            return;
        }

        if (renderListener.getState() != TVRenderListener.TVRenderState.DMR_STATUS_STOPPED_STATE
                && renderListener.getState() != TVRenderListener.TVRenderState.STOPPED_STATE
                && renderListener.getState() != TVRenderListener.TVRenderState.NEXT_STARTED_STATE) {

            logger.info("onDMRStatusCheckStateStopped calling setState");
            renderListener.setState(TVRenderListener.TVRenderState.DMR_STATUS_STOPPED_STATE);
        }

        logger.exiting(CLASS_NAME, "onDMRStatusCheckStateStopped");
    }

    /** convert milliseconds into Duration String */
    public String millisIntoDurationString(long totalDurationInMillis) {

        // Hours are not wrapped at 24 and %02d is a minimum width, so 100 hours print as three
        // digits, which the parser's \d{2,} still accepts. Example: 3725400 gives 1 hour, 62 - 60
        // = 2 minutes and 3725 - 3720 = 5 seconds, "01:02:05", with the 400 ms dropped.
        String duration = String.format(
                "%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(totalDurationInMillis),
                TimeUnit.MILLISECONDS.toMinutes(totalDurationInMillis)
                        - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(totalDurationInMillis)),
                TimeUnit.MILLISECONDS.toSeconds(totalDurationInMillis)
                        - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(totalDurationInMillis)));

        return duration;
    }

    /** Convert DurationString into milliseconds */
    public int millisFromDurationString(String positionStr) {

        int totalDurationInMillis = 0;

        if (positionStr == null || positionStr.isEmpty()) {
            return totalDurationInMillis;
        }

        // NFKC folds compatibility forms such as full-width digits and colons to ASCII, so the
        // pattern below can match them.
        positionStr = Normalizer.normalize(positionStr, Normalizer.Form.NFKC);
        // Needs at least two hour digits and exactly two for minutes and seconds; find takes the
        // first match anywhere, so "00:01:05.500" gives 65000 while a single-digit hour such as
        // "0:01:05" matches nothing and gives 0.
        String regex = "\\d{2,}:\\d{2}:\\d{2}";

        Matcher matcher = Pattern.compile(regex).matcher(positionStr);
        if (!matcher.find()) {
            return totalDurationInMillis;
        }

        String hhmmss = matcher.group();
        String[] tokens = hhmmss.split(":");
        // Minutes and seconds are not range-checked, so "00:75:90" gives 4500000 plus 90000,
        // 4590000; an hour field too long for int makes parseInt throw NumberFormatException.
        int hours = Integer.parseInt(tokens[0]);
        int minutes = Integer.parseInt(tokens[1]);
        int seconds = Integer.parseInt(tokens[2]);
        // Summed in long so the total itself does not overflow before the final cast.
        long totalMillis = TimeUnit.SECONDS.toMillis(seconds);

        if (minutes > 0) {
            totalMillis += TimeUnit.MINUTES.toMillis(minutes);
        }

        if (hours > 0) {
            totalMillis += TimeUnit.HOURS.toMillis(hours);
        }
        // The value is milliseconds. For example, "01:02:05" gives
        // 3725000. The int cast keeps results exact only below about 596 hours.
        totalDurationInMillis = (int) totalMillis;
        return totalDurationInMillis;
    }
}
