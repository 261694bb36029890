/*
 * Turns the media-share interface calls into calls on the TwonkyService taken from the
 * SmartViewShare singleton, most of them forwarded directly. initialize must run first: it stores
 * the TV state listener and creates a single-thread executor. setTwonkyOption then builds and
 * subscribes a TwonkyTVListener and queues a background task. That task sets the device, waits for
 * the service to be ready, links the listener to the render status adapter and applies the
 * options. sendMedia uses that listener, so it depends on setTwonkyOption having run. stopServer
 * undoes the setup.
 */
package com.samsung.smartview.multimedia;

import com.pv.twonky.mediacontrol.MediaControl;
import com.pv.twonky.mediacontrol.RendererState;
import com.samsung.smartview.SmartViewShare;
import com.samsung.smartview.dlna.control.multiscreen.PlayMediaResult;
import com.samsung.smartview.multimedia.control.MultiMediaControlHandler;
import com.samsung.smartview.multimedia.model.Media;
import com.samsung.smartview.multimedia.model.MediaInformation;
import com.samsung.smartview.multimedia.twonky.MultiMediaTVListener;
import com.samsung.smartview.multimedia.twonky.TwonkyTVListener;
import com.samsung.smartview.service.twonky.TwonkyService;
import com.samsung.smartview.service.twonky.TwonkyUtil;
import com.sec.android.app.qwertyremocon.rccore.TVINFO;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

public class MediaShareWrapper implements IMediaShareWrapper {

    private final Logger logger = Logger.getLogger(MediaShareWrapper.class.getName());
    private final static String CLASS_NAME = MediaShareWrapper.class.getSimpleName();
    /**
     * Set once by initialize and never reset; clearMediaMap, isDMRFound and
     * setNowPlayingItemForceFull do nothing without it.
     */
    private boolean mIsInitialized = false;
    private TwonkyService mTwonkyService;
    private TwonkyTVListener mTwonkyTVListener;
    private TVINFO mTVInfo;
    private ITVStateListener tvStateListener;
    /**
     * Interval in milliseconds between the readiness checks in twonkyOptions.
     */
    private static int TWONKY_WAIT_TIME = 100;
    /**
     * A single thread, so queued option tasks run one at a time in the order they were submitted.
     */
    private ExecutorService executorService;

    public MediaShareWrapper() {
        mTwonkyService = SmartViewShare.getInstance().getTwonkyService();
    }

    /**
     * A null listener returns false and changes nothing. Later calls return true but keep the
     * first listener and executor.
     */
    public boolean initialize(ITVStateListener listener) {
        logger.entering(CLASS_NAME, "initialize");

        if (listener == null) {
            logger.warning("Required params not passed");
            logger.exiting(CLASS_NAME, "initialize");
            return false;
        }
        if (!mIsInitialized) {
            tvStateListener = listener;
            executorService = Executors.newSingleThreadExecutor();
            mIsInitialized = true;
        }

        logger.exiting(CLASS_NAME, "initialize");

        return true;
    }

    @Override
    public boolean isServerStarted() {
        return mTwonkyService.getIsServerStarted();
    }

    @Override
    public void startServer(IMediaServerStartResult<Boolean> mediaServerStartResult) {

    }

    @Override
    public void stopServer() {
        // Unsubscribes the listener first, then stops the running controls and shuts down the
        // registry item. It clears the media map last, and that step only takes effect after
        // initialize.
        unsubscribeTwonkyTVListener();
        if (mTwonkyService != null) {
            mTwonkyService.getControlExecutor().terminateAllControls();
            mTwonkyService.shutdownRegistryItem();
        }
        clearMediaMap();
    }

    private void unsubscribeTwonkyTVListener() {
        if (mTwonkyTVListener != null) {
            mTwonkyTVListener.unSubscribe();
        }
    }


    @Override
    public void setTwonkyOption(TVINFO tvInfo) {

        // Builds the listener once, from the listener given to initialize, so initialize must
        // come first. Later calls subscribe the same listener again.
        if (mTwonkyTVListener == null) {
            mTwonkyTVListener = new TwonkyTVListener(mTwonkyService, tvStateListener);
        }
        mTwonkyTVListener.subscribe();
        // Stored in a field instead of being passed to the task, so a queued task reads whatever
        // value the most recent call left here.
        mTVInfo = tvInfo;
        // Every call queues the same Runnable again, so repeated calls run the whole setup again
        // in order.
        executorService.submit(twonkyOptions);
    }

    private Runnable twonkyOptions = new Runnable() {
        @Override
        public void run() {
            logger.entering(CLASS_NAME, "twonkyOptions");
            try {
                // Runs on the executor thread, using the mTVInfo value present when the task
                // starts.
                mTwonkyService.setDevice(mTVInfo);

                logger.fine("serverStarted "+ mTwonkyService.isReady()
                    +" serverStarting "+mTwonkyService.isServerStarting());
                // Blocks until isReady is true, checking every TWONKY_WAIT_TIME (100) ms. An
                // interrupt during sleep is only logged, and the checks continue.
                while (!mTwonkyService.isReady()) {
                    try {
                        TimeUnit.MILLISECONDS.sleep(TWONKY_WAIT_TIME);
                    } catch (InterruptedException e) {
                        logger.warning("InterruptedException in doInBackground");
                        e.printStackTrace();
                    }
                }
                // Linked only after the service is ready, so the adapter gets the listener built
                // by setTwonkyOption.
                mTwonkyService.getRenderStatusAdapter().setTwonkyTVListener(mTwonkyTVListener);
                mTwonkyService.setTwonkyOption();

            } catch (Exception e) {
                // Any exception from these steps ends the task here with a warning that leaves out
                // the exception itself.
                logger.warning("doInBackground exception");
            }

        }
    };

    @Override
    public boolean setVolume(int volumeValue) {
        return mTwonkyService.setTVVolume(volumeValue);
    }

    @Override
    public int getVolume() {
        return mTwonkyService.getTVVolume();
    }

    @Override
    public boolean sendMedia(Media media, MultiMediaControlHandler<PlayMediaResult> handler) {
        // Marks the render state as NEXT_STARTED_STATE before playback starts. This needs
        // mTwonkyTVListener, which exists only after setTwonkyOption.
        mTwonkyTVListener.getRenderListener().setState(
                MultiMediaTVListener.TVRenderListener.TVRenderState.NEXT_STARTED_STATE);
        return mTwonkyService.playLocalItem(media, handler);

    }

    @Override
    public void setMediaType(MediaTypeConstants mediaTypeConstants) {
        mTwonkyService.setMediaTypeForDMR(mediaTypeConstants.getValue());
    }

    @Override
    public boolean setTVResolution(TVResolutionOptions tvResolutionOptions) {
        // Passes true only for TV_MAX_RESOLUTION and false for every other option; the method
        // returns true in all cases.
        mTwonkyService.setRendererResolution(tvResolutionOptions == TVResolutionOptions.TV_MAX_RESOLUTION);
        return true;
    }

    @Override
    public void pauseItem(MultiMediaControlHandler<Boolean> handler) {
        mTwonkyService.pauseItem(handler);
    }

    @Override
    public void seekItem(MultiMediaControlHandler<Boolean> handler, long pointInMillis) {
        mTwonkyService.seekItem(handler, pointInMillis);
    }

    @Override
    public void resumeItem(MultiMediaControlHandler<Boolean> handler) {
        mTwonkyService.resumeItem(handler);
    }

    @Override
    public void stopItem(MultiMediaControlHandler<Boolean> handler) {
        mTwonkyService.stopItem(handler);
    }

    @Override
    public RendererState getState() {

        return mTwonkyService.getRendererState();
    }

    @Override
    public Media getNowPlayingMedia() {
        // Reads the shared MediaInformation singleton, which setNowPlayingItemForceFull writes.
        return MediaInformation.getInstance().getCurMedia();
    }

    @Override
    public MultiMediaTVListener.TVRenderListener.TVRenderState getTVRenderState() {
        return mTwonkyService.getTVRenderState();
    }

    @Override

    public void setNowPlayingItemForceFull(Media curMedia) {
        logger.entering(CLASS_NAME, "setNowPlayingItemForceFull");

        // Before initialize the media is not stored; a null media is skipped without a warning.
        if (mIsInitialized) {
            if (curMedia != null) {

                logger.fine("setCurMedia called Media " + curMedia.getTitle());

                MediaInformation.getInstance().setCurMedia(curMedia);
            }

        } else {
            logger.warning("MediaShareWrapper, Not initialized");
        }


        logger.exiting(CLASS_NAME, "setNowPlayingItemForceFull");
    }

    public void clearMediaMap() {
        logger.entering(CLASS_NAME, "clearMediaMap");

        if (mIsInitialized) {
            if (mTwonkyService != null && mTwonkyService.getRenderStatusAdapter() != null) {
                // Reaches into the adapter's public mediaHashMap and empties it.
                mTwonkyService.getRenderStatusAdapter().mediaHashMap.clear();
            }
        }

        logger.exiting(CLASS_NAME, "clearMediaMap");
    }

    public void DMRReScan() {
        logger.entering(CLASS_NAME, "DMRReScan");
        // A static call that does not depend on initialize having run.
        MediaControl.rescan();
        logger.exiting(CLASS_NAME, "DMRReScan");
    }

    public boolean isDMRFound(TVINFO tvinfo) {
        logger.entering(CLASS_NAME, "isDMRFound");
        boolean isDmrFound = false;


        if (mIsInitialized) {
            if (mTwonkyService != null && mTwonkyService.getRenderStatusAdapter() != null) {

                // Switches the adapter to the TV renderer before its render context is checked.
                mTwonkyService.getRenderStatusAdapter().moveToTVRenderer();

                isDmrFound = TwonkyUtil.checkDMRonTV(tvinfo, mTwonkyService.getRenderStatusAdapter()
                    .getRenderContext());

            } else {
                logger.warning("isDMRFound mTwonkyService is null or RenderStatusAdapter is null");
            }

        } else {
            logger.warning("isDMRFound mIsInitialized " + mIsInitialized);
        }

        logger.exiting(CLASS_NAME, "isDMRFound");

        // False when not initialized, when the service or adapter is missing, or when checkDMRonTV
        // finds no match.
        return isDmrFound;
    }

}
