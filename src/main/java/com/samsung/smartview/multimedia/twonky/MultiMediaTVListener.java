/*
 * Base class that turns renderer (TV) events into callbacks on an ITVStateListener. Subclasses
 * implement subscribe and unSubscribe, supply a TVRenderListener, feed raw event strings into
 * onTvEvent and call the protected notifiers for finish, other-device playback, exit, progress and
 * volume changes. onTvEvent passes the events to the render listener first, then maps the state it
 * ends in to a playing, paused or resumed callback. The finish, other-device and exit notifiers
 * clear the current media in the MediaInformation singleton before notifying. Subscription is
 * tracked in a volatile flag that starts true.
 */
package com.samsung.smartview.multimedia.twonky;

import android.os.Handler;

import com.samsung.smartview.multimedia.ITVStateListener;
import com.samsung.smartview.multimedia.MultiMediaService;
import com.samsung.smartview.multimedia.model.Media;
import com.samsung.smartview.multimedia.model.MediaInformation;

import java.util.concurrent.ExecutorService;
import java.util.logging.Logger;

public abstract class MultiMediaTVListener {

    private final static String CLASS_NAME = MultiMediaTVListener.class.getSimpleName();
    private static final Logger logger = Logger.getLogger(MultiMediaTVListener.class.getName());

    protected final MultiMediaService mmService;
    protected final TVRenderListener renderListener;
    /**
     * new Handler() binds to the Looper of the thread running the constructor, so objects must be
     * built on a thread that has one, or construction throws.
     */
    protected final Handler handler = new Handler();
    protected ExecutorService simpleExec;
    /**
     * Volatile so a value written on one thread is seen by reads on another; starts true.
     */
    protected volatile boolean isSubscribed = true;
    private ITVStateListener itvStateListener;

    /**
     * registerRenderListener runs inside this superclass constructor, before the subclass's own
     * field initializers and constructor body, so an override must not rely on them; its result
     * may be null, which onTvEvent tolerates.
     */
    protected MultiMediaTVListener(MultiMediaService inService, ITVStateListener mmListener) {
        this.mmService = inService;
        this.itvStateListener = mmListener;
        renderListener = registerRenderListener();
    }

    public abstract void subscribe();

    public abstract void unSubscribe();

    protected abstract TVRenderListener registerRenderListener();

    public interface TVRenderListener {
        /**
         * onTvEvent reacts only to RENDERED_STATE, PAUSED_STATE and RELEASED_STATE; the other
         * values produce no callback there.
         */
        enum TVRenderState {
            RENDERED_STATE, PAUSED_STATE, RELEASED_STATE, STOPPED_STATE, ANOTHER_DEVICE_STATE, NEXT_STARTED_STATE,
            UNKNOWN_STATE,

            DMR_STATUS_STOPPED_STATE, DMR_STOPPED_USER_OR_CP,

        }

        static final long PROGRESS_DELAY = 1000;
        static final long FINISH_CONDITION_DELAY = 0;
        static final long DMRSTATUSCHECK_DELAY = 1000;

        void setState(TVRenderState state);

        TVRenderState getState();

        /**
         * Receives the raw event strings given to onTvEvent, and is expected to update the state
         * that getState then reports.
         */
        void proceedTvEvent(String... events);

        boolean isMediaRendered();

        boolean isMediaPaused();

        boolean isMediaReleased();
    }

    public TVRenderListener getRenderListener() {
        return renderListener;
    }

    public boolean isSubscribed() {
        return isSubscribed;
    }

    public void setIsSubscribed(boolean inIsSubscribed) {
        logger.entering(CLASS_NAME, "setIsSubscribed " + inIsSubscribed);
        isSubscribed = inIsSubscribed;
    }

    /**
     * Order matters: proceedTvEvent must run first so the following getState reflects these
     * events; switching on a null state would throw.
     */
    protected void onTvEvent(String... events) {

        if (renderListener != null) {
            renderListener.proceedTvEvent(events);
            switch (renderListener.getState()) {
                case RENDERED_STATE:
                    logger.warning("Media rendered");
                    displayNowPlaying();
                    break;
                case PAUSED_STATE:
                    logger.warning("Media paused");
                    pauseNowPlaying();
                    break;
                // A RELEASED state is reported to the listener through onRendererResumed.
                case RELEASED_STATE:
                    logger.warning("Media released");
                    releaseNowPlaying();
                    break;
            }
        }
    }

    /**
     * Passes the media currently held by the MediaInformation singleton, possibly null, to the
     * listener as the one now playing.
     */
    private void displayNowPlaying() {
        logger.entering(CLASS_NAME, "displayNowPlaying");
        Media curUrl = MediaInformation.getInstance().getCurMedia();
        itvStateListener.onRendererPlaying(curUrl);
        logger.exiting(CLASS_NAME, "displayNowPlaying");
    }

    private void pauseNowPlaying() {
        logger.entering(CLASS_NAME, "pauseNowPlaying");
        logger.info("pauseNowPlaying renderState : " + renderListener.getState().toString());
        itvStateListener.onRendererPaused();
        logger.exiting(CLASS_NAME, "pauseNowPlaying");
    }

    private void releaseNowPlaying() {
        logger.entering(CLASS_NAME, "releaseNowPlaying");
        logger.info("releaseNowPlaying renderState : " + renderListener.getState().toString());
        itvStateListener.onRendererResumed();
        logger.exiting(CLASS_NAME, "releaseNowPlaying");
    }

    /**
     * Like the other protected notifiers, its logging reads renderListener.getState(), so it needs
     * a non-null render listener with a non-null state.
     */
    protected void mediaFinished() {
        logger.entering(CLASS_NAME, "mediaFinished");
        logger.info("mediaFinished renderState : " + renderListener.getState().toString());
        // Cleared before the callback, so the listener already sees no current media when it is
        // told playback stopped.
        MediaInformation.getInstance().setCurMedia(null);
        itvStateListener.onRendererStopped();
        logger.exiting(CLASS_NAME, "mediaFinished");
    }

    protected void otherMediaPlayed() {
        logger.entering(CLASS_NAME, "otherMediaPlayed");
        logger.info("otherMediaPlayed renderState : " + renderListener.getState().toString());
        // Same clear-then-notify order as mediaFinished, here for playback taken over by another
        // device.
        MediaInformation.getInstance().setCurMedia(null);
        itvStateListener.onMediaRendererOtherDevice();
        logger.exiting(CLASS_NAME, "otherMediaPlayed");
    }

    protected void sendDMRExitTVIR() {
        logger.entering(CLASS_NAME, "sendDMRExitTVIR");
        logger.info("sendDMRExitTVIR renderState : " + renderListener.getState().toString());
        MediaInformation.getInstance().setCurMedia(null);
        itvStateListener.onRendererExitTVIR();
        logger.exiting(CLASS_NAME, "sendDMRExitTVIR");
    }

    /**
     * remain and duration are passed to the listener unchanged, as text.
     */
    protected void mediaProgress(String remain, String duration) {
        logger.entering(CLASS_NAME, "mediaProgress " + remain + " " + duration);
        logger.info("mediaProgress " + remain + " " + duration);
        logger.info("mediaProgress renderState : " + renderListener.getState().toString());
        itvStateListener.mediaRenderingProgress(remain, duration);
        logger.exiting(CLASS_NAME, "mediaProgress");
    }

    protected void onVolumeChanged() {
        logger.entering(CLASS_NAME, "onRendererVolumeChanged");
        itvStateListener.onRendererVolumeChanged();
        logger.exiting(CLASS_NAME, "onRendererVolumeChanged");
    }
}
