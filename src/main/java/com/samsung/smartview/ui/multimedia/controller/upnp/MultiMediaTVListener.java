/*
 * Follows a TV renderer's playback state and turns it into broadcasts sent through the shared
 * MultiMediaQueueTimer. Each TV event string is passed to a TVRenderListener that the subclass
 * supplies, and the state it reports picks the broadcast to send. Every broadcast runs on a new
 * single-thread executor stored in simpleExec, whether it comes from onTvEvent or from the
 * protected helpers. Making a new executor first shuts down the previous one, so a task that has
 * not started yet gives way to the newest event. Subscription is only a volatile flag:
 * setIsSubscribed writes it and isSubscribed reads it.
 */
package com.samsung.smartview.ui.multimedia.controller.upnp;

import android.os.Handler;

import com.samsung.smartview.multimedia.MultiMediaService;
import com.samsung.smartview.ui.multimedia.controller.queue.MultiMediaQueueTimer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

public abstract class MultiMediaTVListener {
    
    private static final String CLASS_NAME = MultiMediaTVListener.class.getName();
    private static final Logger logger = Logger.getLogger(CLASS_NAME);

    protected final Handler handler;
    protected final MultiMediaService mmService;
    protected final TVRenderListener renderListener;

    /**
     * Volatile so that a value written on one thread is seen by another thread that calls
     * isSubscribed, with no locking.
     */
    protected volatile boolean isSubscribed;
    /**
     * Holds the executor of the latest broadcast. It stays null until the first broadcast, and
     * each broadcast method replaces it with a new one.
     */
    protected ExecutorService simpleExec;
    protected final MultiMediaQueueTimer queueTimer;

    protected MultiMediaTVListener(MultiMediaService mmService, MultiMediaQueueTimer queueTimer, Handler handler) {
        this.mmService = mmService;
        this.queueTimer = queueTimer;
        this.handler = handler;
        // registerRenderListener runs inside this constructor, before a subclass's field
        // initializers and constructor body. An override therefore must not rely on the subclass's
        // own fields. If it returns null, onTvEvent ignores every event.
        this.renderListener = registerRenderListener();
    }

    public TVRenderListener getRenderListener() {
        return renderListener;
    }

    public boolean isSubscribed() {
        return isSubscribed;
    }

    public void setIsSubscribed(boolean isSubscribed) {
        logger.entering(CLASS_NAME, "setIsSubscribed " + isSubscribed);
        this.isSubscribed = isSubscribed;
    }

    public abstract void subscribe();

    public abstract void unSubscribe();

    protected abstract TVRenderListener registerRenderListener();

    /**
     * The listener parses the event first, so getState already reflects it. Only the rendered,
     * paused and released states lead to a broadcast. Other states, such as STOPPED_STATE or
     * UNKNOWN_STATE, pass through here with no action.
     */
    protected void onTvEvent(String... lastChange) {
        if (renderListener != null) {
            renderListener.proceedTvEvent(lastChange);
            switch (renderListener.getState()) {
                case RENDERED_STATE:
                    logger.warning("Media rendered");
                    displayNowPlaying();
                    break;
                case PAUSED_STATE:
                    logger.warning("Media paused");
                    pauseNowPlaying();
                    break;
                case RELEASED_STATE:
                    logger.warning("Media released");
                    releaseNowPlaying();
                    break;
            }
        }
    }

    private void displayNowPlaying() {
        logger.entering(CLASS_NAME, "displayNowPlaying");
        if (simpleExec != null) {
            // shutdownNow interrupts the old executor and drops any task still queued there. A
            // broadcast for an earlier event that has not begun is therefore cancelled by the
            // newer one.
            simpleExec.shutdownNow();
        }
        simpleExec = Executors.newSingleThreadExecutor();
        simpleExec.submit(new Runnable() {
            @Override
            public void run() {
                queueTimer.sendMediaRenderedBroadcast();
            };
        });
    }

    private void pauseNowPlaying() {
        if (simpleExec != null) {
            simpleExec.shutdownNow();
        }
        simpleExec = Executors.newSingleThreadExecutor();
        simpleExec.submit(new Runnable() {
            @Override
            public void run() {
                queueTimer.sendMediaPausedBroadcast();
            };
        });
    }

    private void releaseNowPlaying() {
        if (simpleExec != null) {
            simpleExec.shutdownNow();
        }
        simpleExec = Executors.newSingleThreadExecutor();
        simpleExec.submit(new Runnable() {
            @Override
            public void run() {
                queueTimer.sendMediaReleasedBroadcast();
            };
        });
    }

    /**
     * Subclasses call this helper and the ones below directly, not through onTvEvent. They share
     * the same simpleExec, so any of them also cancels a pending broadcast started by another.
     */
    protected void mediaFinished() {
        logger.warning("Media finished");
        if (simpleExec != null) {
            simpleExec.shutdownNow();
        }
        simpleExec = Executors.newSingleThreadExecutor();
        simpleExec.submit(new Runnable() {
            @Override
            public void run() {
                queueTimer.sendMediaFinishedBroadcast();
            };
        });
    }

    protected void otherMediaPlayed() {
        logger.warning("otherMediaPlayed");
        if (simpleExec != null) {
            simpleExec.shutdownNow();
        }
        simpleExec = Executors.newSingleThreadExecutor();
        simpleExec.submit(new Runnable() {
            @Override
            public void run() {
                queueTimer.sendOtherMediaPush();
            };
        });
    }

    protected void sendDMRExitTVIR() {
        logger.warning("sendDMRExitTVIR");
        if (simpleExec != null) {
            simpleExec.shutdownNow();
        }
        simpleExec = Executors.newSingleThreadExecutor();
        simpleExec.submit(new Runnable() {
            @Override
            public void run() {
                queueTimer.sendDMRExitTVIR();
            };
        });
    }

    /**
     * Both times are final so the anonymous Runnable can capture them. They are passed to the
     * queue timer unchanged.
     */
    protected void mediaProgress(final String relTime, final String totalTime) {
        if (simpleExec != null) {
            simpleExec.shutdownNow();
        }
        simpleExec = Executors.newSingleThreadExecutor();
        simpleExec.submit(new Runnable() {
            @Override
            public void run() {
                queueTimer.sendMediaProgressBroadcast(relTime, totalTime);
            };
        });
    }

    public interface TVRenderListener {

        public static enum TVRenderState {
            RENDERED_STATE, PAUSED_STATE, RELEASED_STATE, STOPPED_STATE, ANOTHER_DEVICE_STATE, NEXT_STARTED_STATE, UNKNOWN_STATE, DMR_STATUS_STOPPED_STATE, DMR_STOPPED_USER_OR_CP
        }

        public static final long FINISH_CONDITION_DELAY = 0L;
        public static final long DMRSTATUSCHECK_DELAY = 1000L;
        public static final long PROGRESS_DELAY = 1000L;

        void proceedTvEvent(String... event);

        TVRenderState getState();

        void setState(TVRenderState state);

        boolean isMediaPaused();

        boolean isMediaReleased();

        boolean isMediaRendered();
    }
    
}
