/*
 * Handles one request to play a local QueueItem on the TV. The constructor runs when the request
 * starts. It records the item playing at that moment and sends push or queue broadcasts through
 * the MultiMediaQueueTimer. If the service is ready and the TV listener is subscribed, it also
 * marks the new item as now playing. onResult then either confirms delivery or acts on the UPnP
 * error code. On error it restores or clears the now-playing item, resets the render state, shows
 * a dialog and broadcasts the error. The bad-format dialog closes itself after a timeout unless
 * its button is pressed first.
 */
package com.samsung.smartview.ui.multimedia.controller.upnp;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;

import com.samsung.smartview.dlna.control.multiscreen.PlayMediaResult;
import com.samsung.smartview.dlna.upnp.exception.UPnPActionException;
import com.samsung.smartview.multimedia.MultiMediaService;
import com.samsung.smartview.multimedia.control.MultiMediaControlHandler;
import com.samsung.smartview.multimedia.queue.model.QueueItem;
import com.samsung.smartview.multimedia.queue.model.QueueItem.PlayMode;
import com.samsung.smartview.service.twonky.TwonkyService;
import com.samsung.smartview.service.twonky.control.TwonkyPlayMediaControl;
import com.samsung.smartview.ui.dialog.CachedDialogListeners;
import com.samsung.smartview.ui.dialog.messagedialog.MessageDialog;
import com.samsung.smartview.ui.multimedia.controller.queue.MultiMediaQueue;
import com.samsung.smartview.ui.multimedia.controller.queue.MultiMediaQueueTimer;
import com.samsung.smartview.ui.multimedia.controller.upnp.MultiMediaTVListener.TVRenderListener.TVRenderState;
import com.samsung.smartview.util.MediaUtils;
import com.samsung.smartviewad.R;

import java.util.logging.Logger;

public class PlayLocalMediaHandler implements MultiMediaControlHandler<PlayMediaResult> {

    /**
     * Ten seconds, in milliseconds, before formatNotSupportedTimeout closes the bad-format dialog.
     */
    private static final long TAG_DLG_BAD_MEDIA_FORMAT_TIMEOUT = 10000;
    private static final String CLASS_NAME = PlayLocalMediaHandler.class.getName();
    private static final Logger logger = Logger.getLogger(CLASS_NAME);
    private static final String TAG_DLG_UNABLE_TO_SEND_TO_TV = CLASS_NAME + ".TAG_DLG_UNABLE_TO_SEND_TO_TV";
    private static final String TAG_DLG_BAD_MEDIA_FORMAT = CLASS_NAME + ".TAG_DLG_BAD_MEDIA_FORMAT";
    private final Activity activity;
    private final MultiMediaService mmService;
    private final QueueItem queueItem;
    /**
     * This Handler is created on the thread that builds the object, so posted runnables run on
     * that thread's Looper. That thread must therefore have a Looper, as the UI thread does.
     */
    private final Handler handler = new Handler();
    /**
     * The item that was playing before this request, or null if none was. A format error restores
     * it.
     */
    private final QueueItem previousMediaItem;

    /**
     * Finds the dialog by its tag instead of holding a reference. The isAdded check means nothing
     * happens if the dialog is already gone. dismissAllowingStateLoss avoids an exception when the
     * activity has already saved its state.
     */
    private final Runnable formatNotSupportedTimeout = new Runnable() {
        @Override
        public void run() {
            logger.entering(CLASS_NAME, "run formatNotSupportedTimeout");
            FragmentManager fragmentManager = activity.getFragmentManager();
            MessageDialog messageDialog = (MessageDialog) fragmentManager.findFragmentByTag(TAG_DLG_BAD_MEDIA_FORMAT);
            if (messageDialog != null && messageDialog.isAdded()) {
                messageDialog.dismissAllowingStateLoss();
            }
        }
    };

    /**
     * Once OK is pressed, the pending auto-dismiss is cancelled, so it never runs after the user
     * has closed the dialog.
     */
    private final OnClickListener onClickListenerFormatNotSupported = new OnClickListener() {
        @Override
        public void onClick(View v) {
            logger.entering(CLASS_NAME, "onClick onClickListenerFormatNotSupported");
            handler.removeCallbacks(formatNotSupportedTimeout);
        }
    };

    public PlayLocalMediaHandler(Activity activity, QueueItem queueItem) {
        this.activity = activity;
        this.queueItem = queueItem;
        this.mmService = (MultiMediaService) activity.getApplication().getSystemService(
                "com.samsung.companion.MULTI_MEDIA_SERVICE");
        // Read before setNowPlayingItem below replaces the now-playing item, so it captures the
        // earlier item.
        this.previousMediaItem = mmService.getQueueManager().getNowPlayingItem();
        MultiMediaQueueTimer queueTimer = (MultiMediaQueueTimer) activity.getApplication().getSystemService(
                "com.samsung.companion.MULTI_MEDIA_QUEUE_TIMER");

        if (queueTimer != null) {
            if (queueItem.getPlayMode() == PlayMode.PUSH_MODE) {
                QueueItem nowPlayingItem = mmService.getQueueManager().getNowPlayingItem();
                // The cast assumes the service is a TwonkyService. Any other implementation would
                // throw ClassCastException here.
                if (nowPlayingItem != null && nowPlayingItem.getPlayMode() == PlayMode.PUSH_MODE) {
                    ((TwonkyService) mmService).getMultiMediaDataQueue().setPreviousPushModeNowPlayingItem(
                            nowPlayingItem);
                }
                // Sent for every push-mode item, whether or not an earlier push item was recorded.
                queueTimer.sendMediaPushBroadcast();

            }
            // The render state becomes NEXT_STARTED_STATE before the now-playing item changes. If
            // the service is not ready or the listener is not subscribed, neither change happens,
            // and previousMediaItem stays the current item.
            if (mmService.isReady() && queueTimer.getTvMediaListener().isSubscribed()) {
                queueTimer.getTvMediaListener().getRenderListener()
                        .setState(TVRenderState.NEXT_STARTED_STATE);
                logger.info("setNowPlayingItem queueItem " + queueItem);
                mmService.getQueueManager().setNowPlayingItem(queueItem, true);
            }
            // Separate from the readiness check above, so this broadcast is sent even when the
            // now-playing item was not changed.
            if (queueItem.getPlayMode() == PlayMode.QUEUE_MODE) {
                queueTimer.sendNextQueueItemPlayBroadcast();
            }
        }
        else {
            logger.info("Queue timer is null");
        }
    }

    @Override
    public void onResult(PlayMediaResult result) {
        logger.entering(CLASS_NAME, "onResult result " + result);

        // Looked up again instead of kept from the constructor. It may be null, and each use below
        // checks for that.
        MultiMediaQueueTimer queueTimer = (MultiMediaQueueTimer) activity.getApplication().getSystemService(
                "com.samsung.companion.MULTI_MEDIA_QUEUE_TIMER");
        if (!result.isSuccess()) {
            logger.severe("Media is not delivered to TV: " + queueItem.getMedia().getId());

            switch (result.getActionErrorCode()) {
                case UPnPActionException.ACTION_ERROR_NO_SUPPORTED_OBJECTS:
                case UPnPActionException.ACTION_ERROR_FORMAT_NOT_SUPPORTED_FOR_PLAYBACK:
                    // Restores the item captured in the constructor. If the constructor never
                    // changed the now-playing item, this sets the same value again.
                    mmService.getQueueManager().setNowPlayingItem(previousMediaItem, false);

                    showBadMediaFormatDlg();

                    // in case queue timer is available send replace error
                    if (queueTimer != null) {
                    // set media rendered
                        if (previousMediaItem != null) {
                            // When an earlier item was restored, the TV is treated as still
                            // showing it. With no earlier item, the state is unknown.
                            queueTimer.getTvMediaListener().getRenderListener()
                                    .setState(TVRenderState.RENDERED_STATE);
                        }
                        else {
                            queueTimer.getTvMediaListener().getRenderListener()
                                    .setState(TVRenderState.UNKNOWN_STATE);
                        }

                        // send error broadcast
                        if (queueItem.getPlayMode() == PlayMode.PUSH_MODE) {
                            // PUSH marks push mode and QUEUE queue mode, as in sendErrorBroadCast. Only
                            // queue items are recorded as unsupported.
                            queueTimer.sendBadMediaFormatBroadcast(MultiMediaQueue.PUSH);
                        }
                        else {
                            MediaUtils.addUnsupportedItem(queueItem);
                            queueTimer.sendBadMediaFormatBroadcast(MultiMediaQueue.QUEUE);
                        }
                    }
                    break;

                // Nothing is rolled back and no dialog is shown. The static delivered flag is also
                // not set, because only the success branch sets it.
                case UPnPActionException.ACTION_ERROR_TRANSITION_NOT_AVAILABLE:
                    logger.info("ACTION_ERROR_TRANSITION_NOT_AVAILABLE, treat it as success case");
                    break;

                case UPnPActionException.ACTION_ERROR_NO_CONTENTS:
                    logger.warning("ACTION_ERROR_NO_CONTENTS handling done in playMedia");
                    break;

                // This case and the next have no break. Both set UNKNOWN_STATE and then continue
                // into the default handling below.
                case UPnPActionException.ACTION_ERROR_TRANSPORT_IS_LOCKED:
                    if (queueTimer != null) {
                        queueTimer.getTvMediaListener().getRenderListener()
                                .setState(TVRenderState.UNKNOWN_STATE);
                    }
                case UPnPActionException.ACTION_ERROR_TV_NOT_RESPOND:
                    if (queueTimer != null) {
                        queueTimer.getTvMediaListener().getRenderListener()
                                .setState(TVRenderState.UNKNOWN_STATE);
                    }
                default:
                    logger.warning("ActionErrorCode " + result.getActionErrorCode());

                    // Unlike the format-error path, this clears the now-playing item instead of
                    // restoring the earlier one. The raw error code is passed on in the broadcast.
                    mmService.getQueueManager().setNowPlayingItem(null, false);

                    // Message box with an OK button
                    showUnableToSendDlg();

                    // in case queue timer is available send replace error
                    if (queueTimer != null) {
                        if (queueItem.getPlayMode() == PlayMode.PUSH_MODE) {
                            queueTimer.sendErrorBroadCast(MultiMediaQueue.PUSH, result.getActionErrorCode());
                        }
                        else {
                            queueTimer.sendErrorBroadCast(MultiMediaQueue.QUEUE, result.getActionErrorCode());
                        }
                    }
                    break;
            }

            // Logged for every failure, including the codes that are handled as success or handled
            // elsewhere.
            logger.severe("result.getActionErrorCode():: " + result.getActionErrorCode());
            logger.severe("UPnPActionException: "
                    + UPnPActionException.getErrorTextByCode(result.getActionErrorCode()));
        }
        else {
            // A static flag that is shared beyond this instance. This handler only ever sets it to
            // true.
            TwonkyPlayMediaControl.isDelieveredToTv = true;
            logger.info("Successfully delivered local media to TV: " + queueItem.getMedia().getId());

            // Queue-mode start is announced only when play moves from a push item to a queue item.
            // With no earlier item, nothing is broadcast.
            if (previousMediaItem != null) {
                if (previousMediaItem.getPlayMode() == PlayMode.PUSH_MODE
                        && queueItem.getPlayMode() == PlayMode.QUEUE_MODE) {
                    logger.info("Queue mode start");
                    if (queueTimer != null) {
                        queueTimer.sendQueueModeStartBroadcast();
                    }
                }
            }
        }
    }

    /**
     * Shown under a fixed tag with no click listener and no timeout, so it stays open until the
     * user closes it.
     */
    public void showUnableToSendDlg() {
        try {
            MessageDialog messageDialog = new MessageDialog();
            messageDialog.message(activity.getString(R.string.MAPP_SID_UNABLE_SEND_TV_TRY));
            messageDialog.positiveButton(R.string.COM_SID_OK);
            messageDialog.show(activity.getFragmentManager(), TAG_DLG_UNABLE_TO_SEND_TO_TV);
        } catch (IllegalStateException e) {
            // Already paused and saved instance state, dialog is not started(it's ok to skip this one)
        }
    }

    /**
     * The click listener is stored in the cached-listeners service under the dialog's tag before
     * the dialog is shown, then the ten-second auto-dismiss is posted. If an IllegalStateException
     * is thrown, the timeout is never posted, but a listener that was already stored stays
     * registered.
     */
    public void showBadMediaFormatDlg() {
        try {
            CachedDialogListeners cachedDialogListeners = (CachedDialogListeners) activity
                    .getSystemService("com.samsung.companion.COMPANION_CACHED_DIALOG_LISTENERS");
            cachedDialogListeners.putListener(TAG_DLG_BAD_MEDIA_FORMAT, onClickListenerFormatNotSupported);

            MessageDialog messageDialog = new MessageDialog();
            messageDialog.message(activity.getString(R.string.MAPP_SID_CONTENT_SENT_BECAUSE_FORMAT_NOT));
            messageDialog.positiveButton(R.string.COM_SID_OK);
            messageDialog.show(activity.getFragmentManager(), TAG_DLG_BAD_MEDIA_FORMAT);

            handler.postDelayed(formatNotSupportedTimeout, TAG_DLG_BAD_MEDIA_FORMAT_TIMEOUT);
        } catch (IllegalStateException e) {
            // Already paused and saved instance state, dialog is not started(it's ok to skip this one)
        }
    }

}
