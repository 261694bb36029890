/*
 * Turns three failure callbacks from the Twonky playback queue into argument-free calls on each
 * local render listener held by the TwonkyRenderStatusAdapter given to the constructor. The
 * renderer context, DRM error code and message id are not passed on, so listeners learn only which
 * kind of failure happened.
 */
package com.samsung.smartview.service.twonky;

import com.pv.twonky.mediacontrol.QueueStatusAdapter;
import com.pv.twonky.mediacontrol.RendererContext;

import java.util.logging.Logger;

public class TwonkyQueueStatusAdapter extends QueueStatusAdapter {

    private static final String CLASS_NAME = TwonkyQueueStatusAdapter.class.getName();
    private static final Logger logger = Logger.getLogger(CLASS_NAME);
    /**
     * The listener list is read from this adapter on every callback, so listeners added or removed
     * later are still seen.
     */
    private final TwonkyRenderStatusAdapter renderStatusAdapter;

    public TwonkyQueueStatusAdapter(TwonkyRenderStatusAdapter renderStatusAdapter) {
        this.renderStatusAdapter = renderStatusAdapter;
    }

    @Override
    public void onQueueThirdPartyStop(RendererContext rendererContext, int drmErrorCode,
            int errorMsgId) {
        logger.entering(CLASS_NAME, "onQueueThirdPartyStop");

        // A null list means no listeners are registered, and the event is then only traced through
        // the entering and exiting log records.
        if (renderStatusAdapter.getLocalRenderListeners() != null) {
            for (TwonkyRenderStatusAdapter.LocalRenderListener listener : renderStatusAdapter.getLocalRenderListeners()) {
                listener.onQueueThirdPartyStop();
            }
        }
        logger.exiting(CLASS_NAME, "onQueueThirdPartyStop");
    }

    @Override
    public void onQueueItemNotSupported(RendererContext rendererContext, int drmErrorCode,
            int errorMsgId) {
        logger.entering(CLASS_NAME, "onQueueItemNotSupported");

        if (renderStatusAdapter.getLocalRenderListeners() != null) {
            for (TwonkyRenderStatusAdapter.LocalRenderListener listener : renderStatusAdapter.getLocalRenderListeners()) {
                listener.onQueueItemNotSupported();
            }
        }
        logger.exiting(CLASS_NAME, "onQueueItemNotSupported");
    }

    @Override
    public void onQueueItemPlaybackFailed(RendererContext rendererContext, int drmErrorCode,
            int errorMsgId) {
        logger.entering(CLASS_NAME, "onQueueItemPlaybackFailed");

        // Listeners are called in the list's iteration order on the callback's thread. One that
        // throws stops the rest and skips the exiting log record.
        if (renderStatusAdapter.getLocalRenderListeners() != null) {
            for (TwonkyRenderStatusAdapter.LocalRenderListener listener : renderStatusAdapter.getLocalRenderListeners()) {
                listener.onQueueItemPlaybackFailed();
            }
        }
        logger.exiting(CLASS_NAME, "onQueueItemPlaybackFailed");
    }
}
