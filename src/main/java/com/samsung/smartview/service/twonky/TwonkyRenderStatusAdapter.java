/*
 * Tracks the Twonky renderer context for the TV that the phone casts to, and passes renderer
 * callbacks on to registered LocalRenderListener objects. Each constructor creates the renderer
 * context and registers this adapter and a TwonkyQueueStatusAdapter on it. setDevice and
 * moveToTVRenderer then move the context's cursor to the renderer that matches the TVINFO device.
 * When playback stops, the track URI host is checked against the phone IP and the TV title against
 * MediaInformation's current media. The TV is then asked for its stop reason over SOAP, and after
 * the reply or a 1000 ms timeout each listener gets either a user-exit stop or a plain stop. Other
 * code reads and resets the flags processDMRStop, onRendererStopped and isErrorOccured and the
 * seek fields through getters and setters.
 */
package com.samsung.smartview.service.twonky;

import android.content.Context;
import android.net.Uri;

import com.pv.twonky.mediacontrol.AsyncListener;
import com.pv.twonky.mediacontrol.AsyncOperation;
import com.pv.twonky.mediacontrol.Bookmark;
import com.pv.twonky.mediacontrol.MediaControl;
import com.pv.twonky.mediacontrol.MediaControlResult;
import com.pv.twonky.mediacontrol.RendererContext;
import com.pv.twonky.mediacontrol.RendererStatusAdapter;
import com.pv.twonky.mediacontrol.SoapActionResponse;
import com.pv.twonky.metadata.DeviceMetadata;
import com.pv.twonky.metadata.MediaItemMetadata;
import com.samsung.smartview.SmartViewShare;
import com.samsung.smartview.multimedia.model.Media;
import com.samsung.smartview.multimedia.model.MediaInformation;
import com.samsung.smartview.multimedia.model.util.MediaType;
import com.samsung.smartview.multimedia.twonky.MultiMediaTVListener;
import com.samsung.smartview.multimedia.twonky.TwonkyTVListener;
import com.samsung.smartview.util.CompanionUtils;
import com.sec.android.app.qwertyremocon.rccore.TVINFO;

import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

public class TwonkyRenderStatusAdapter extends RendererStatusAdapter {
    private static final String CLASS_NAME = TwonkyRenderStatusAdapter.class.getName();
    /**
     * Guards creation and replacement of renderContext in the constructors, onRendererDetected,
     * destroyRendererContext and getRenderContext; the other methods read renderContext without
     * holding it.
     */
    private final Object rcLock = new Object();
    private static final Logger logger = Logger.getLogger(CLASS_NAME);
    private final Context context;
    /**
     * Copy-on-write list, so callbacks can iterate a snapshot while listeners are added or removed
     * from other threads.
     */
    private final Collection<LocalRenderListener> localRenderListeners;
    private RendererContext renderContext;
    /**
     * Set true by the SOAP stop-reason reply for a user, control-point or detach stop, and it
     * picks the callback that onRendererStopped sends. Nothing in this class sets it back to false
     * except setProcessDMRStop.
     */
    private boolean processDMRStop;
    /**
     * Set true by onRendererStopped when a stop happens with no pending error; read and cleared
     * from outside through the getter and setter.
     */
    private boolean onRendererStopped;
    /**
     * Keyed by the persistent bookmark string of a track; onRendererPlaying looks up the Media for
     * the playing item here. Nothing in this class adds entries.
     */
    public HashMap<String, Media> mediaHashMap;
    /**
     * Compared, ignoring case, with the host of the TV's track URI to decide whether the media is
     * served from this phone; while it is null isLocalMediaOnTv returns false.
     */
    private String mobileIp = null;
    private TVINFO device = null;
    /**
     * Upper bound, inclusive, of the seek values that seekMillis records.
     */
    private static final int PROGRESS_THRESHOLD = 2;
    boolean isSeeking = false;
    long mSeekTime;
    /**
     * Set by onRendererErrorStatusChanged and consumed by the next onRendererStopped;
     * onRendererPlaying clears it.
     */
    boolean isErrorOccured = false;

    private TwonkyTVListener mTwonkyTVListener = null;

    public interface LocalRenderListener {
        void onRendererStopped();
        void onRendererPausedPlayback();
        void onRendererPlaying(Media media);
        void onQueueItemPlaybackFailed();
        void onQueueItemNotSupported();
        void onUserExitRendererStop();
        void onRendererLost();
        void onRendererVolumeChanged();
        void onQueueThirdPartyStop();
    }

    /**
     * Leaves device and mobileIp null, so moveToTVRenderer returns early and isLocalMediaOnTv
     * returns false until setDevice supplies them.
     */
    public TwonkyRenderStatusAdapter(Context pContext) {
        logger.entering(CLASS_NAME, "TwonkyRenderStatusAdapter");
        context = pContext;
        localRenderListeners = new CopyOnWriteArrayList<LocalRenderListener>();
        processDMRStop = false;
        onRendererStopped = false;
        mediaHashMap = new HashMap<>();

        // In a new instance renderContext is still null here, so this branch always runs. If
        // createRendererContext returns null, no listener is registered.
        if (renderContext == null || renderContext.isClosed()) {
            logger.info("renderContext " + (renderContext == null ? "null" : "not null & renderContext.isClosed() true"));
            synchronized (rcLock) {
                logger.info("TwonkyRenderStatusAdapter rcLock acquired");
                renderContext = MediaControl.createRendererContext();
                if (renderContext != null) {
                    logger.info("createRendererContext OK");
                    renderContext.enablePreloadNotifications(true, true);
                    renderContext.addRendererStatusListener(this);
                    // The queue adapter is given this adapter, so queue events can reach the same
                    // local listeners.
                    TwonkyQueueStatusAdapter twonkyQueueStatusAdapter = new TwonkyQueueStatusAdapter(this);
                    renderContext.addQueueStatusListener(twonkyQueueStatusAdapter);
                }
            }
        }
        logger.exiting(CLASS_NAME, "TwonkyRenderStatusAdapter");
    }

    /**
     * TwonkyRenderStatusAdapter constructor
     */
    public TwonkyRenderStatusAdapter(final TVINFO device, final String mobileIp, Context pContext) {
        logger.entering(CLASS_NAME, "TwonkyRenderStatusAdapter");
        context = pContext;
        // Storing the device and IP here lets moveToTVRenderer and isLocalMediaOnTv act at once,
        // with no setDevice call needed.
        this.device = device;
        this.mobileIp = mobileIp;
        localRenderListeners = new CopyOnWriteArrayList<LocalRenderListener>();
        processDMRStop = false;
        onRendererStopped = false;
        mediaHashMap = new HashMap<>();

        if (renderContext == null || renderContext.isClosed()) {
            logger.info("renderContext " + (renderContext == null ? "null" : "not null & renderContext.isClosed() true"));
            synchronized (rcLock) {
                logger.info("TwonkyRenderStatusAdapter rcLock acquired");
                renderContext = MediaControl.createRendererContext();
                if (renderContext != null) {
                    logger.info("createRendererContext OK");
                    renderContext.enablePreloadNotifications(true, true);
                    renderContext.addRendererStatusListener(this);
                    TwonkyQueueStatusAdapter twonkyQueueStatusAdapter = new TwonkyQueueStatusAdapter(this);
                    renderContext.addQueueStatusListener(twonkyQueueStatusAdapter);
                }
            }
        }
        logger.exiting(CLASS_NAME, "TwonkyRenderStatusAdapter");
    }

    /**
     * Device and IP are assigned first because moveToTVRenderer returns early while device is
     * null. Each call replaces the context's listeners with this adapter and a new
     * TwonkyQueueStatusAdapter.
     */
    public void setDevice(final TVINFO device, final String mobileIp) {
        logger.entering(CLASS_NAME, "setDevice");
        this.device = device;
        this.mobileIp = mobileIp;

        moveToTVRenderer();
        if (renderContext != null) {
            renderContext.enablePreloadNotifications(true, true);
            // All listeners are removed before this adapter is added again, so repeated setDevice
            // calls don't register it twice and deliver each callback twice.
            renderContext.removeAllRendererStatusListeners();
            renderContext.removeAllQueueStatusListeners();
            renderContext.addRendererStatusListener(this);
            TwonkyQueueStatusAdapter twonkyQueueStatusAdapter = new TwonkyQueueStatusAdapter(this);
            renderContext.addQueueStatusListener(twonkyQueueStatusAdapter);
        }
        logger.exiting(CLASS_NAME, "setDevice");
    }

    /**
     * setPreloadingInfoToTV
     */
    private void setPreloadingInfoToTV() {
        logger.entering(CLASS_NAME, "setPreloadingInfoToTV");
        // Only the 2016 and 2017 Tizen and Orsay model years qualify; they are compared by enum
        // ordinal against m_nModelYear. A null device or any other year does nothing.
        if (device != null && (device.m_nModelYear == CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2016_TIZEN.ordinal() ||
                device.m_nModelYear == CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2016_ORSAY.ordinal() ||
                device.m_nModelYear == CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2017_TIZEN.ordinal() ||
                device.m_nModelYear == CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2017_ORSAY.ordinal())) {
            // The service comes from the SmartViewShare singleton; if it is null, no preload info
            // is sent.
            TwonkyService twonkyService = SmartViewShare.getInstance().getTwonkyService();
            if (twonkyService != null) {
                logger.info("setPreloadingInfoToTV calling twonkyService::setPlayerLoad");
                twonkyService.setPlayerLoad();
            }
        }
        logger.exiting(CLASS_NAME, "setPreloadingInfoToTV");
    }

    /**
     * initRendererContext
     */
    public void initRendererContext() {
        logger.entering(CLASS_NAME, "initRendererContext");
        // Creates no context; it only sends preload info for the qualifying model years.
        setPreloadingInfoToTV();
        logger.exiting(CLASS_NAME, "initRendererContext");
    }

    /**
     * DestroyRendererContext
     */
    public void destroyRendererContext() {
        logger.entering(CLASS_NAME, "destroyRendererContext");
        synchronized (rcLock) {
            // Listeners are cleared before the closed check, so they are dropped even when the
            // context is already gone. Because the list is empty by the time stop() runs, no stop
            // callback triggered by it reaches any local listener.
            localRenderListeners.clear();
            if (renderContext == null || renderContext.isClosed()) {
                return;
            }
            stopMediaOnExit();
            renderContext.removeAllRendererStatusListeners();
            renderContext.removeAllQueueStatusListeners();
            // Listeners are detached before the queue is cleared, so clearing the queue produces
            // no callbacks into this adapter.
            renderContext.clearQueue();
        }
        logger.exiting(CLASS_NAME, "destroyRendererContext");
    }

    /**
     * stopMediaOnExit
     */
    private void stopMediaOnExit() {
        // Only media served from this phone is stopped; content the TV plays from other sources
        // keeps running.
        if (isLocalMediaOnTv()) {
            logger.info("isLocalMediaOnTv returned true stopMediaOnExit");
            renderContext.stop();
        } else {
            logger.info("isLocalMediaOnTv returned false");
        }
    }

    public Boolean isLocalMediaOnTv() {
        logger.entering(CLASS_NAME, "isLocalMediaOnTv");
        // Reads the track URI of the current renderer entry. A URI whose host equals mobileIp,
        // ignoring case, gives true; a null URI, null host or null mobileIp gives false.
        String trackUri = renderContext.extractMetadata(MediaItemMetadata.TRACK_URI, 0);

        String trackHost = trackUri != null ? Uri.parse(trackUri).getHost() : null;
        if (trackHost != null && mobileIp != null && trackHost.equalsIgnoreCase(mobileIp)) {
            logger.exiting(CLASS_NAME, "isLocalMediaOnTv return true");
            return true;
        } else {
            logger.exiting(CLASS_NAME, "isLocalMediaOnTv return false");
            return false;
        }
    }

    /**
     * This method compares media name of phone and tv and returns true if they are equal
     * @return boolean
     */
    public boolean isNowPlayingMediaOnTV() {
        logger.entering(CLASS_NAME, "isNowPlayingMediaOnTV");
        // The TV title is trimmed and compared, ignoring case, with the phone's current media.
        // Audio and video use their title, other types use the file name up to the last dot, so
        // "beach.day.jpg" becomes "beach.day". A null TV title or null current media gives false.
        String mediaOnTvTitle = renderContext.extractMetadata(MediaItemMetadata.TITLE, 0);
        if (mediaOnTvTitle != null) {
            mediaOnTvTitle = mediaOnTvTitle.trim();
        }
        String mediaOnPhoneTitle = null;
        boolean returnValue = false;

        Media media = MediaInformation.getInstance().getCurMedia();
        if (media != null && mediaOnTvTitle != null) {
            if (media.getType() == MediaType.AUDIO || media.getType() == MediaType.VIDEO) {
                mediaOnPhoneTitle = media.getTitle().trim();
            } else {
                mediaOnPhoneTitle = getMediaNameWithoutExtension(media.getName()).trim();
            }
            if (mediaOnPhoneTitle.equalsIgnoreCase(mediaOnTvTitle)) {
                returnValue = true;
            }
        }
        logger.info(" MediaOnPhone : " + mediaOnPhoneTitle + " MediaOnTV : " + mediaOnTvTitle);
        logger.exiting(CLASS_NAME, "isNowPlayingMediaOnTV returnValue: " + returnValue);
        return returnValue;
    }

    /**
     * This method returns filename without extension
     * @param name
     * @return String
     */
    private String getMediaNameWithoutExtension(String name) {
        // A null name is treated as having no extension to strip.
        if (name == null) name = "";
        if (name.lastIndexOf(".") != -1)
            return name.substring(0, name.lastIndexOf("."));
        else
            return name;
    }

    public void registerRendererStatusListener(LocalRenderListener rendererStatusListener) {
        // The contains check, which uses equals, stops a listener from being notified twice.
        if (!localRenderListeners.contains(rendererStatusListener)) {
            localRenderListeners.add(rendererStatusListener);
        }
    }

    public void unRegisterRendererStatusListener(
            LocalRenderListener rendererStatusListener) {
        localRenderListeners.remove(rendererStatusListener);
    }

    /**
     * Returns the live list itself, so changes made by callers change who is notified.
     */
    public Collection<LocalRenderListener> getLocalRenderListeners() {
        return localRenderListeners;
    }

    @Override
    public void onRendererStatusChanged(RendererContext pRenderContext) {
        super.onRendererStatusChanged(pRenderContext);
        logger.entering(CLASS_NAME, "onRendererStatusChanged");

        logger.exiting(CLASS_NAME, "onRendererStatusChanged");
    }

    /**
     * onRendererErrorStatusChanged
     */
    @Override
    public void onRendererErrorStatusChanged(RendererContext pRenderContext) {
        super.onRendererErrorStatusChanged(pRenderContext);
        logger.entering(CLASS_NAME, "onRendererErrorStatusChanged");
        // The error flag is only set when the failing item is both served from this phone and the
        // phone's current media.
        if (isLocalMediaOnTv() && isNowPlayingMediaOnTV()) {
            isErrorOccured = true;
            logger.info("isNowPlayingMediaOnTV returned true, isErrorOccured set to " + isErrorOccured);
        }
        logger.exiting(CLASS_NAME, "onRendererErrorStatusChanged isErrorOccured: " + isErrorOccured);
    }

    @Override
    public void onRendererDetected(final RendererContext pRenderContext, final Bookmark bookmark) {
        logger.entering(CLASS_NAME, "onRendererDetected");
        super.onRendererDetected(pRenderContext, bookmark);
        synchronized (rcLock) {
            // The detected context replaces the stored one under the lock, and the cursor is then
            // moved to the TV's renderer.
            renderContext = pRenderContext;
            moveToTVRenderer();
        }
    }

    @Override
    public void onRendererLost(RendererContext pRenderContext,
                               final Bookmark bookmark) {
        logger.entering(CLASS_NAME, "onRendererLost");
        // Only a loss whose bookmark equals the current renderer's device bookmark is passed on;
        // losses of other renderers are ignored.
        if (renderContext.getBookmark().getDeviceBookmark().equals(bookmark)) {
            logger.warning("onRendererLost send notification to all listeners");
            for (LocalRenderListener rendererListener : localRenderListeners) {
                rendererListener.onRendererLost();
            }
        }
    }

    @Override
    public void onRendererPausedPlayback(RendererContext pRenderContext) {
        logger.entering(CLASS_NAME, "onRendererPausedPlayback");
        for (LocalRenderListener rendererStatusListener : localRenderListeners) {
            rendererStatusListener.onRendererPausedPlayback();
        }
        logger.exiting(CLASS_NAME, "onRendererPausedPlayback");
    }

    @Override
    public void onRendererPlaying(RendererContext pRenderContext) {
        logger.entering(CLASS_NAME, "onRendererPlaying");
        // Reselects the TV's renderer first, so the metadata read next comes from it.
        moveToTVRenderer();
        Media media = null;
        if (isLocalMediaOnTv()) {
            String bookmark = pRenderContext.extractMetadata(MediaItemMetadata.PERSISTENT_BOOKMARK, 0);
            // Media stays null when the item isn't served from this phone or has no map entry, and
            // listeners are still notified with null.
            media = mediaHashMap.get(bookmark);
            if (media != null) {
                logger.info("onRendererPlaying: type " + media.getType() + " name " + media.getName() + " Title " + media.getTitle());
            }
        }
        for (LocalRenderListener rendererStatusListener : localRenderListeners) {
            rendererStatusListener.onRendererPlaying(media);
        }
        // Cleared only after the listeners are notified, so a new successful playback drops any
        // error left from an earlier item.
        isErrorOccured = false;
        logger.exiting(CLASS_NAME, "onRendererPlaying");
    }

    @Override
    public void onRendererStopped(RendererContext pRenderContext) {
        logger.entering(CLASS_NAME, "onRendererStopped");
        // Handles only a stop of phone-served media that matches the phone's current media; any
        // other stop notifies nobody.
        if (isLocalMediaOnTv()) {
            logger.info("isLocalMediaOnTv true");
            if (isNowPlayingMediaOnTV()) {
                logger.info("isNowPlayingMediaOnTV true");
                for (final LocalRenderListener localRenderListener : localRenderListeners) {
                    // With a pending error, the first listener's pass resets the TV render state
                    // and clears the flag. Later listeners in the same loop take the else branch
                    // and set onRendererStopped.
                    if (isErrorOccured) {
                        if (mTwonkyTVListener != null) {
                            logger.info("isErrorOccured: " + isErrorOccured + " state: " + mTwonkyTVListener.getRenderListener().getState());
                            mTwonkyTVListener.getRenderListener().setState(MultiMediaTVListener.TVRenderListener.TVRenderState.RENDERED_STATE);
                            logger.info("state changed to RENDERED_STATE. state: " + mTwonkyTVListener.getRenderListener().getState());
                        }
                        isErrorOccured = false;
                    } else {
                        onRendererStopped = true;
                    }
                    // Each listener gets its own latch and its own SOAP stop-reason request, and
                    // the reply counts down that latch.
                    final CountDownLatch latch = new CountDownLatch(1);
                    getDMRStopReason(latch);

                    // Wait for the stop reason reply (or the timeout) before notifying the listener
                    ExecutorService executor = Executors.newFixedThreadPool(1);
                    // Waiting happens on a separate thread, so the renderer callback thread isn't
                    // blocked for up to 1000 ms. If no reply arrives in time, processDMRStop is
                    // read as it stands, which normally means onRendererStopped is called.
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                latch.await(DMR_STOP_REASON_CHECK_TIMEOUT, TimeUnit.MILLISECONDS);
                            } catch (InterruptedException e) {
                                logger.warning("InterruptedException in onRendererStopped");
                                e.printStackTrace();
                            }
                            if (processDMRStop) {
                                logger.info("processDMRStop " + processDMRStop + ", Calling onUserExitRendererStop");
                                localRenderListener.onUserExitRendererStop();
                            } else {
                                logger.info("processDMRStop " + processDMRStop + ", Calling onRendererStopped");
                                localRenderListener.onRendererStopped();
                            }
                        }
                    });
                    // shutdown lets the thread end after its one task without cancelling the wait.
                    executor.shutdown();
                }
            }
        }
        logger.exiting(CLASS_NAME, "onRendererStopped");
    }

    @Override
    public void onRendererVolumeChanged(RendererContext pRenderContext) {
        logger.entering(CLASS_NAME, "onRendererVolumeChanged");
        for (LocalRenderListener rendererStatusListener : localRenderListeners) {
            rendererStatusListener.onRendererVolumeChanged();
        }
        logger.exiting(CLASS_NAME, "onRendererVolumeChanged");
    }

    /**
     *
     * @return onRendererStopped
     */
    public boolean getOnRendererStopped() {
        logger.entering(CLASS_NAME, "getOnRendererStopped");
        logger.exiting(CLASS_NAME, "getOnRendererStopped onRendererStopped: " + onRendererStopped);
        return onRendererStopped;
    }

    public void setOnRendererStopped(boolean pOnRendererStopped) {
        logger.entering(CLASS_NAME, "setOnRendererStopped onRendererStopped: " + pOnRendererStopped);
        onRendererStopped = pOnRendererStopped;
        logger.exiting(CLASS_NAME, "setOnRendererStopped");
    }

    /**
     * getProcessDMRStop
     *
     * @return processDMRStop
     */
    public boolean getProcessDMRStop() {
        logger.entering(CLASS_NAME, "getProcessDMRStop");
        logger.exiting(CLASS_NAME, "getProcessDMRStop processDMRStop: " + processDMRStop);
        return processDMRStop;
    }

    public void setProcessDMRStop(boolean pProcessDMRStop) {
        logger.entering(CLASS_NAME, "setProcessDMRStop processDMRStop: " + pProcessDMRStop);
        processDMRStop = pProcessDMRStop;
        logger.exiting(CLASS_NAME, "setProcessDMRStop");
    }

    /**
     * SOAP envelope that calls X_GetStoppedReason on AVTransport instance 0; the header gives the
     * matching SOAPACTION line, ending in CRLF.
     */
    private static final String DMR_STOP_REASON_BODY = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
            "<s:Envelope s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><u:X_GetStoppedReason xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\"><InstanceID>0</InstanceID></u:X_GetStoppedReason></s:Body></s:Envelope>";
    private static final String DMR_STOP_REASON_HEADER = "SOAPACTION: \"urn:schemas-upnp-org:service:AVTransport:1#X_GetStoppedReason\"\r\n";
    /**
     * Milliseconds that the notifier thread waits for the stop-reason reply.
     */
    private static final int DMR_STOP_REASON_CHECK_TIMEOUT = 1000;

    /**
     * Asks the renderer why playback stopped and sets processDMRStop for
     * stops caused by the user or a control point; counts down the latch when the reply arrives.
     * @param latch
     */
    private void getDMRStopReason(final CountDownLatch latch) {
        logger.entering(CLASS_NAME, "getDMRStopReason");
        // The control URL is read from the current renderer's metadata by appending "AVTransport"
        // to the service control URL prefix key.
        MediaControl.invokeSoapActionAsync(renderContext.extractMetadata(DeviceMetadata.SERVICECONTROLURLPREFIX + "AVTransport", 0),
                DMR_STOP_REASON_HEADER, DMR_STOP_REASON_BODY, new AsyncListener<SoapActionResponse>() {
                    @Override
                    public void onAsyncResult(AsyncOperation asyncOperation, MediaControlResult mediaControlResult, SoapActionResponse soapActionResponse) {
                        logger.entering(CLASS_NAME, "onAsyncResult");

                        // A null response, or a body without the tag, leaves processDMRStop as it
                        // was, but the latch is still counted down.
                        String bodyResult = soapActionResponse != null ? soapActionResponse.getBody() : null;
                        if (bodyResult != null && bodyResult.contains("<StoppedReason>")) {
                            logger.info("Response contains StoppedReason");

                            String startedTag = "<StoppedReason>";
                            String endTag = "</StoppedReason>";
                            // For a body holding "<StoppedReason>STOPPED_USER</StoppedReason>",
                            // start points just past the open tag and end at the close tag, so the
                            // reason is "STOPPED_USER" and processDMRStop becomes true. With no
                            // close tag the reason is empty and nothing changes.
                            int start = bodyResult.indexOf(startedTag) + startedTag.length();
                            int end = bodyResult.indexOf(endTag, start);

                            String stoppedReason = end >= 0 ? bodyResult.substring(start, end) : "";
                            logger.info("StoppedReason value " + stoppedReason);

                            if (stoppedReason.equalsIgnoreCase("STOPPED_CP") ||
                                    stoppedReason.equalsIgnoreCase("STOPPED_USER") ||
                                    stoppedReason.equalsIgnoreCase("X_DETACH_PLAYER")) {
                                processDMRStop = true;
                            }
                        }

                        // Counting down on every reply wakes the waiting thread early, so it
                        // doesn't sit out the full timeout.
                        latch.countDown();
                        logger.exiting(CLASS_NAME, "onAsyncResult");
                    }
                }, 0L);
        logger.exiting(CLASS_NAME, "getDMRStopReason");
    }

    public void moveToTVRenderer() {
        logger.entering(CLASS_NAME, "moveToTVRenderer");
        // With no device there is nothing to match, so the context cursor is left untouched.
        if (device == null) {
            logger.warning("device is null");
            logger.exiting(CLASS_NAME, "moveToTVRenderer");
            return;
        }
        logger.info("device: " + device.m_szName);
        // Steps the cursor through the renderer list and stops at the first entry that
        // TwonkyUtil.checkDMRonTV accepts. With three entries and no match, the cursor ends on
        // index 2; with zero entries nothing moves.
        final int count = renderContext.getCount();
        for (int i = 0; i < count; i++) {
            renderContext.goIndex(i);
            boolean result = TwonkyUtil.checkDMRonTV(device, renderContext);
            if (result) {
                logger.info("selected renderContext");
                break;
            }
        }
    }

    public void seekMillis(final long mSeekTime) {
        logger.entering(CLASS_NAME, "seekMillis");
        // Only values from 0 to 2 inclusive are recorded: 1 sets isSeeking true and mSeekTime to
        // 1, while -1 or 5 changes nothing. isSeeking is cleared only through setisSeeking.
        if (mSeekTime >= 0 && mSeekTime <= PROGRESS_THRESHOLD) {
            this.isSeeking = true;
            this.mSeekTime = mSeekTime;
        }
        logger.exiting(CLASS_NAME, "seekMillis");
    }

    /**
     * getisSeeking
     * @return current seek status
     */
    public boolean getisSeeking() {
        return isSeeking;
    }

    /**
     * setisSeeking
     * @param isSeeking
     */
    public void setisSeeking(final boolean isSeeking) {
        this.isSeeking = isSeeking;
    }

    /**
     * getSeekTime
     * @return current seek position where seek happened
     */
    public long getSeekTime() {
        return mSeekTime;
    }

    public RendererContext getRenderContext() {
        // Synchronized, so a caller waits for any context creation or replacement that is in
        // progress.
        synchronized (rcLock) {
            return renderContext;
        }

    }

    public void setTwonkyTVListener(final TwonkyTVListener pTwonkyTVListener) {
        // onRendererStopped uses this listener to set the TV render state to RENDERED_STATE after
        // an error; while it is null, that step is skipped.
        mTwonkyTVListener = pTwonkyTVListener;
    }

    public TwonkyTVListener getTwonkyTVListener() {
        return mTwonkyTVListener;
    }
}
