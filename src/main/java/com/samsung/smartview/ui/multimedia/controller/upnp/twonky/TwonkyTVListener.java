/*
 * Tracks media that this app has sent to a TV through the Twonky render status adapter, and turns
 * renderer callbacks and polled renderer state into TVRenderState transitions. subscribe waits on
 * a background thread until the service is ready, then registers MyStatusListener; unSubscribe
 * removes it again. Each callback checks isSubscribed() and then moves the TwonkyRenderListener to
 * a new state. setState cancels, starts or keeps two once-a-second pollers, progressReader and
 * dmrStatusCheck, which run on the shared handler and read the render context. mmService is always
 * cast to TwonkyService, so the service passed in must be one.
 */
package com.samsung.smartview.ui.multimedia.controller.upnp.twonky;

import android.os.Handler;

import com.pv.twonky.mediacontrol.RendererStatus;
import com.samsung.smartview.multimedia.MultiMediaService;
import com.samsung.smartview.multimedia.model.Media;
import com.samsung.smartview.multimedia.model.util.MediaType;
import com.samsung.smartview.multimedia.queue.model.QueueItem;
import com.samsung.smartview.service.twonky.TwonkyRenderStatusAdapter;
import com.samsung.smartview.service.twonky.TwonkyService;
import com.samsung.smartview.service.twonky.control.TwonkyPlayMediaControl;
import com.samsung.smartview.ui.multimedia.controller.queue.MultiMediaQueueTimer;
import com.samsung.smartview.ui.multimedia.controller.upnp.MultiMediaTVListener;
import com.samsung.smartview.ui.multimedia.controller.upnp.MultiMediaTVListener.TVRenderListener.TVRenderState;
import com.samsung.smartview.ui.multimedia.util.MultiMediaUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

public class TwonkyTVListener extends MultiMediaTVListener {

    private static final String CLASS_NAME = TwonkyTVListener.class.getName();

    private static final Logger logger = Logger.getLogger(CLASS_NAME);

    /**
     * The one listener instance that is registered and unregistered. It is also the lock that
     * keeps a late background registration from interleaving with unSubscribe.
     */
    private final MyStatusListener statusListener;

    // Bumped by subscribe and unSubscribe; a background subscribe task only registers while its
    // own value is still current.
    private volatile int subscribeGeneration;

    public TwonkyTVListener(MultiMediaService mmService, MultiMediaQueueTimer queueTimer, Handler handler) {
        super(mmService, queueTimer, handler);

        this.statusListener = new MyStatusListener();
    }

    /**
     * Returns at once; the waiting and registering happen on a new single-thread executor. For
     * example, if subscribe takes generation 1 and unSubscribe bumps the field to 2 before the
     * service is ready, the loop exits, the check under the lock sees 1 != 2, and nothing is
     * registered.
     */
    @Override
    public void subscribe() {
        logger.entering(CLASS_NAME, "subscribe");
        ExecutorService exec = Executors.newSingleThreadExecutor();
        // Pre-increment makes this call's value the current one, so a second subscribe supersedes
        // any earlier task that is still waiting.
        final int generation = ++subscribeGeneration;

        exec.submit(new Runnable() {
            @Override
            public void run() {
                logger.entering(CLASS_NAME, "run");
                // With a null service the task does nothing and isSubscribed is left unchanged.
                if (mmService != null) {
                    // Polls every 100 ms with no timeout, and stops only when the service is ready
                    // or this call is superseded; an interrupt is logged and the loop keeps going.
                    while (!mmService.isReady() && generation == subscribeGeneration) {
                        try {
                            TimeUnit.MILLISECONDS.sleep(100);
                        } catch (InterruptedException e) {
                            logger.warning("InterruptedException in subscribe");
                            e.printStackTrace();
                        }
                    }
                    logger.fine("mmService is Ready");
                    // Generation is checked again under the lock because unSubscribe may run
                    // between the end of the loop and this point.
                    synchronized (statusListener) {
                        if (generation != subscribeGeneration) {
                            logger.fine("subscribe superseded");
                        } else if (((TwonkyService)mmService).getRenderStatusAdapter() != null) {
                            // The engine makes its render status adapter when the server starts.
                            ((TwonkyService)mmService).getRenderStatusAdapter().registerRendererStatusListener(statusListener);
                            ((TwonkyService)mmService).getRenderStatusAdapter().initRendererContext();
                            // Set only after the listener is registered and the renderer context
                            // is initialised; callbacks that arrive before this are dropped by
                            // their isSubscribed() check.
                            isSubscribed = true;
                            logger.fine("subscribed");
                        } else {
                            logger.warning("RenderStatusAdapter is null");
                        }
                    }
                }
                logger.exiting(CLASS_NAME, "run");
            }
        });

        // shutdown does not cancel the submitted task; the task still runs to the end, and the
        // executor's thread then finishes.
        exec.shutdown();
        logger.exiting(CLASS_NAME, "subscribe");
    }

    /**
     * Bumps the generation under the same lock as subscribe, so a pending subscribe task stops
     * waiting and will not register. Unregistering only happens when the adapter exists; otherwise
     * isSubscribed is left as it is.
     */
    @Override
    public void unSubscribe() {
        logger.entering(CLASS_NAME, "unSubscribe");
        synchronized (statusListener) {
            subscribeGeneration++;
            if (null != mmService) {
                if (((TwonkyService)mmService).getRenderStatusAdapter() != null) {
                    // Cleared before the listener is removed so that callbacks checking
                    // isSubscribed() already see it as false.
                    isSubscribed = false;
                    logger.fine("set isSubscribed = false");
                    ((TwonkyService)mmService).getRenderStatusAdapter().unRegisterRendererStatusListener(statusListener);
                    ((TwonkyService)mmService).getRenderStatusAdapter().destroyRendererContext();
                    logger.fine("un-subscribed");
                }
            }
        }
        logger.exiting(CLASS_NAME, "unSubscribe");
    }

    /**
     * Creates a fresh TwonkyRenderListener on each call, starting in UNKNOWN_STATE.
     */
    @Override
    protected TVRenderListener registerRenderListener() {
        return new TwonkyRenderListener();
    }

    /**
     * Shared end point for both pollers when playback seems over. The state check means a second
     * detection, or one that follows a stop or a next-item start, does not call setState again,
     * which would run mediaFinished a second time.
     */
    private void onDMRStatusCheckStateStopped() {
        logger.entering(CLASS_NAME, "onDMRStatusCheckStateStopped");
        if (!isSubscribed()) {
            logger.exiting(CLASS_NAME, "onDMRStatusCheckStateStopped isSubscribed return false");
            return;
        }
        if (renderListener.getState() != TVRenderState.DMR_STATUS_STOPPED_STATE
                && renderListener.getState() != TVRenderState.STOPPED_STATE
                && renderListener.getState() != TVRenderState.NEXT_STARTED_STATE) {
            logger.fine("onDMRStatusCheckStateStopped calling setState");
            renderListener.setState(TVRenderState.DMR_STATUS_STOPPED_STATE);
        }
        logger.exiting(CLASS_NAME, "onDMRStatusCheckStateStopped");
    }

    /************************* LocalRenderListener private class *****************************/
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
            if (((TwonkyService)mmService).getRenderStatusAdapter().isLocalMediaOnTv()) {
                if (((TwonkyService)mmService).getRenderStatusAdapter().isNowPlayingMediaOnTV()) {
                    if (renderListener.getState() != TVRenderState.STOPPED_STATE) {
                        logger.warning("Play back failed, calling setState with STOPPED_STATE");
                        renderListener.setState(TVRenderState.STOPPED_STATE);
                    }
                } else {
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
            if (TwonkyPlayMediaControl.isDelieveredToTv) {
                renderListener.setState(TVRenderState.STOPPED_STATE);
            }
        }

        @Override
        public void onUserExitRendererStop() {
            logger.entering(CLASS_NAME, "onUserExitRendererStop");
            if (!isSubscribed()) {
                logger.exiting(CLASS_NAME, "onUserExitRendererStop isSubscribed returned false");
                return;
            }
            boolean processDMRStop = ((TwonkyService)mmService).getRenderStatusAdapter().getProcessDMRStop();
            if (processDMRStop) {
                logger.fine("onUserExitRendererStop renderListener.getState() " + renderListener.getState());
                if (renderListener.getState() != TVRenderState.ANOTHER_DEVICE_STATE
                        && renderListener.getState() != TVRenderState.STOPPED_STATE
                        && renderListener.getState() != TVRenderState.NEXT_STARTED_STATE
                        && renderListener.getState() != TVRenderState.DMR_STATUS_STOPPED_STATE) {
                    if (((TwonkyService)mmService).getRenderStatusAdapter() != null) {
                        ((TwonkyService)mmService).getRenderStatusAdapter().setProcessDMRStop(!processDMRStop);
                        TVRenderState rendererState = TVRenderState.DMR_STOPPED_USER_OR_CP;
                        logger.fine("DMR_STOPPED_USER_OR_CP!! calling setState " + rendererState);
                        renderListener.setState(rendererState);
                    }
                } else {
                    logger
                            .fine("Don't process onUserExitRendererStop, State is STOPPED_STATE or NEXT_STARTED_STATE or DMR_STATUS_STOPPED_STATE");
                }
            } else {
                logger.fine("Stop not due to user exit or close by CP!!!");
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
            if (renderListener.getState() != TVRenderState.ANOTHER_DEVICE_STATE
                    && renderListener.getState() != TVRenderState.STOPPED_STATE
                    && renderListener.getState() != TVRenderState.NEXT_STARTED_STATE
                    && renderListener.getState() != TVRenderState.DMR_STATUS_STOPPED_STATE) {
                if (((TwonkyService)mmService).getRenderStatusAdapter() != null) {
                    TVRenderState rendererState = TVRenderState.STOPPED_STATE;
                    logger.fine("calling setState " + rendererState);
                    renderListener.setState(rendererState);
                }
            } else {
                logger
                        .fine("Don't process onRendererStop, State is STOPPED_STATE or NEXT_STARTED_STATE or DMR_STATUS_STOPPED_STATE");
            }
            logger.exiting(CLASS_NAME, "onRendererStopped");
        }

        @Override
        public void onRendererVolumeChanged() {
            // the old screens read the TV volume when they need it
        }

        /**
         * Three cases. Media not from this app becomes ANOTHER_DEVICE_STATE. A resume from pause
         * becomes RELEASED_STATE. Otherwise the first playing event becomes RENDERED_STATE. A
         * repeated playing event while already RENDERED changes nothing, so polling is not
         * restarted.
         */
        @Override
        public void onRendererPlaying(Media media) {
            logger.entering(CLASS_NAME, "onRendererPlaying");
            if (!isSubscribed()) {
                logger.exiting(CLASS_NAME, "onRendererPlaying isSubscribed returned false");
                return;
            }

            if (!((TwonkyService)mmService).getRenderStatusAdapter().isLocalMediaOnTv()) {
                logger.fine("calling setState with ANOTHER_DEVICE_STATE");
                renderListener.setState(TVRenderState.ANOTHER_DEVICE_STATE);
            } else if (renderListener.getState() == TVRenderState.PAUSED_STATE) {
                logger.fine("calling setState with PAUSED_STATE");
                // RELEASED_STATE has no branch in setState, so only the state changes.
                // progressReader keeps its schedule, but dmrStatusCheck, which ends itself once
                // the state is not RENDERED_STATE, is not restarted here.
                renderListener.setState(TVRenderState.RELEASED_STATE);

                onTvEvent("");
            } else if (renderListener.getState() != TVRenderState.RENDERED_STATE) {
                ((TwonkyService)mmService).getRenderStatusAdapter().setOnRendererStopped(false);
                logger.fine("calling setState with RENDERED_STATE");
                renderListener.setState(TVRenderState.RENDERED_STATE);
                onTvEvent("");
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

            if (renderListener.getState() != TVRenderState.PAUSED_STATE) {
                renderListener.setState(TVRenderState.PAUSED_STATE);

                onTvEvent("");
            }
        }

        @Override
        public void onRendererLost() {
            logger.entering(CLASS_NAME, "onRendererLost");
            if (!isSubscribed()) {
                logger.info("onRendererLost");
            }
        }

    }

    /************************* TVRenderListener private class *****************************/
    private final class TwonkyRenderListener implements TVRenderListener {

        private TVRenderState state;
        private String durationStr;
        /**
         * Duration of the now-playing item in milliseconds, as passed to millisIntoDurationString;
         * durationStr is its formatted form.
         */
        private long totalDuration;
        // last reported position, used to detect playback jumping back to the start
        private long prevPosition;

        private final Runnable finishListener = new Runnable() {
            @Override
            public void run() {
                mediaFinished();
            }
        };

        public TwonkyRenderListener() {
            super();

            this.state = TVRenderState.UNKNOWN_STATE;
            this.prevPosition = 0l;
        }

        @Override
        public void setState(TVRenderState state) {

            logger.info("setState: " + state);

            // Any pending finishListener post is cancelled on every transition, whatever the new
            // state.
            handler.removeCallbacks(finishListener);
            this.state = state;

            // Removing both pollers before posting them again leaves at most one of each queued.
            // prevPosition is reset so the jump-to-zero test starts fresh. Only audio and video
            // items get polling.
            if (state == TVRenderState.RENDERED_STATE) {
                handler.removeCallbacks(progressReader);
                handler.removeCallbacks(dmrStatusCheck);
                prevPosition = 0l;
                QueueItem nowPayingItem = mmService.getQueueManager().getNowPlayingItem();
                if (null != nowPayingItem
                        && (nowPayingItem.getType() == MediaType.AUDIO || nowPayingItem.getType() == MediaType.VIDEO)) {
                    this.totalDuration = Long.valueOf(nowPayingItem.getMedia().getDuration());
                    this.durationStr = MultiMediaUtil.millisIntoDurationString(this.totalDuration);
                    handler.postDelayed(progressReader, 1000);
                    handler.postDelayed(dmrStatusCheck, 1000);
                }

            } else if (state == TVRenderState.STOPPED_STATE) {
                handler.removeCallbacks(progressReader);
                handler.removeCallbacks(dmrStatusCheck);
                mediaFinished();

            } else if (state == TVRenderState.ANOTHER_DEVICE_STATE) {
                handler.removeCallbacks(progressReader);
                handler.removeCallbacks(dmrStatusCheck);
                otherMediaPlayed();

            } else if (state == TVRenderState.NEXT_STARTED_STATE) {
                handler.removeCallbacks(progressReader);
                handler.removeCallbacks(dmrStatusCheck);

            } else if (state == TVRenderState.DMR_STATUS_STOPPED_STATE) {
                handler.removeCallbacks(progressReader);
                mediaFinished();

            } else if (state == TVRenderState.DMR_STOPPED_USER_OR_CP) {
                handler.removeCallbacks(progressReader);
                handler.removeCallbacks(dmrStatusCheck);
                sendDMRExitTVIR();
            }
        }

        @Override
        public TVRenderState getState() {
            return state;
        }

        /**
         * Ignores its arguments.
         */
        @Override
        public void proceedTvEvent(String... args) {
        }

        /**
         * Always returns false, as do isMediaPaused and isMediaReleased.
         */
        @Override
        public boolean isMediaRendered() {
            boolean isMediaRendered = false;
            return isMediaRendered;
        }

        @Override
        public boolean isMediaPaused() {
            boolean isMediaPaused = false;
            return isMediaPaused;
        }

        @Override
        public boolean isMediaReleased() {
            boolean isMediaReleased = false;
            return isMediaReleased;
        }

        /**
         * Runs once a second. It reads the renderer position and ends in one of four ways: reached
         * the end, jumped back to zero, still in progress (reschedule), or past the duration (stop
         * the item).
         */
        private final Runnable progressReader = new Runnable() {
            private static final int PROGRESS_THRESHOLD = 2;
            private static final int SLEEP_TIME_BEFORE_STOP = 50;

            @Override
            public void run() {
                mmService.getQueueManager().getNowPlayingItem();
                // Once a stop state is recorded, the chain ends without rescheduling.
                if (state == TVRenderState.STOPPED_STATE || state == TVRenderState.DMR_STATUS_STOPPED_STATE) {
                    return;
                }

                boolean isSubscribed = TwonkyTVListener.this.isSubscribed;
                try {
                    if (!isSubscribed || ((TwonkyService)mmService).getRenderContext() == null) {
                        return;

                    } else if (((TwonkyService)mmService).getRenderContext().getState() == null) {
                        logger.warning("((TwonkyService) mmService).getRenderContext().getState() is null");
                        return;
                    }

                    String positionStr = ((TwonkyService)mmService).getRenderContext().getState().position;
                    long curPosition = MultiMediaUtil.millisFromDurationString(positionStr);
                    // durationStr is converted back to milliseconds, so the position is compared
                    // with the duration at the precision of the formatted string.
                    long totalDurationInSeconds = MultiMediaUtil.millisFromDurationString(durationStr);

                    logger.warning("Media progress: cur=" + positionStr + " total=" + durationStr
                            + " totalDurationInSeconds " + totalDurationInSeconds + " curPosition " + curPosition
                            + " prevPosition " + prevPosition);
                    // End reached: report the final progress, pause 50 ms on the handler thread,
                    // cancel both pollers and mark the media as stopped.
                    if (totalDurationInSeconds == curPosition) {
                        logger.info("progressReader onDMRStatusCheckStateStopped");
                        mediaProgress(positionStr, durationStr);
                        prevPosition = curPosition;
                        try {
                            Thread.sleep(SLEEP_TIME_BEFORE_STOP);
                        } catch (InterruptedException e) {
                            logger.warning("InterruptedException " + e.toString());
                        }

                        handler.removeCallbacks(dmrStatusCheck);
                        handler.removeCallbacks(progressReader);
                        onDMRStatusCheckStateStopped();
                    } else if (!((TwonkyService)mmService).getRenderStatusAdapter().getOnRendererStopped()
                            && !((TwonkyService)mmService).getRenderStatusAdapter().getisSeeking()
                            && prevPosition > PROGRESS_THRESHOLD && curPosition < prevPosition && curPosition == 0l) {

                        handler.removeCallbacks(dmrStatusCheck);
                        handler.removeCallbacks(progressReader);
                        onDMRStatusCheckStateStopped();
                    } else if (totalDuration > curPosition) {
                        mediaProgress(positionStr, durationStr);
                        prevPosition = curPosition;
                        ((TwonkyService)mmService).getRenderStatusAdapter().setisSeeking(false);
                        handler.postDelayed(progressReader, 1000);
                    } else {
                        logger.warning("Stop playing item on TV");
                        handler.removeCallbacks(progressReader);
                        mmService.stopItem(null);
                    }
                } catch (NullPointerException e) {
                    logger.warning("TwonkyRenderListener::run NullPointerException " + e.toString());
                }
            }
        };

        /**
         * Runs once a second while the state is RENDERED_STATE and the listener is subscribed.
         * CONTACT_LOST or STOPPED marks the media stopped; any other status reschedules. Once the
         * chain ends, only setState(RENDERED_STATE) starts it again.
         */
        private final Runnable dmrStatusCheck = new Runnable() {
            @Override
            public void run() {
                // Reads the outer isSubscribed field directly, not isSubscribed().
                if (state != TVRenderState.RENDERED_STATE || !isSubscribed) {
                    return;
                }
                try {
                    if (((TwonkyService)mmService).getRenderContext() == null) {
                        return;

                    } else if (((TwonkyService)mmService).getRenderContext().getState() == null) {
                        logger.warning("((TwonkyService) mmService).getRenderContext().getState() is null");
                        return;
                    }
                    RendererStatus rendererStatus = ((TwonkyService)mmService).getRenderContext().getState().status;
                    logger.info("rendererStatus: " + rendererStatus);
                    // A lost connection is handled the same way as a stop, so the item finishes
                    // rather than waiting.
                    if (rendererStatus == RendererStatus.CONTACT_LOST || rendererStatus == RendererStatus.STOPPED) {
                        logger.warning("rendererStatus: " + rendererStatus);
                        onDMRStatusCheckStateStopped();
                    } else {
                        handler.postDelayed(dmrStatusCheck, 1000);
                    }

                } catch (NullPointerException e) {
                    logger.warning("TwonkyRenderListener::run NullPointerException " + e.toString());
                }

            }
        };

    }
}
