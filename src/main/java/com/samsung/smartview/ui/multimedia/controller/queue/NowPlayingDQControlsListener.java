/*
 * Drives the now-playing queue from its controls: play, pause, previous, next, seek and stopping
 * the queue. It reads and writes the current position through the data queue reached by casting
 * the service to TwonkyService. Every play request posts a Runnable on one Handler, and
 * showNextRunnable keeps the latest so that each new request, and stopQueue, removes it first,
 * leaving at most one pending. The Runnable calls playMedia, whose result callback resets the
 * failure count on success, only broadcasts on error 702, or skips to the next index on other
 * errors. The callback stops the queue at the end without repeat-all, or once consecutive failures
 * reach the queue size.
 */
package com.samsung.smartview.ui.multimedia.controller.queue;

import android.app.Activity;
import android.os.Handler;

import com.samsung.smartview.dlna.control.multiscreen.PlayMediaResult;
import com.samsung.smartview.dlna.upnp.exception.UPnPActionException;
import com.samsung.smartview.multimedia.MultiMediaService;
import com.samsung.smartview.multimedia.model.util.MediaType;
import com.samsung.smartview.multimedia.queue.model.QueueItem;
import com.samsung.smartview.service.twonky.TwonkyService;
import com.samsung.smartview.ui.multimedia.controller.upnp.PlayLocalMediaHandler;
import com.samsung.smartview.ui.multimedia.util.MultiMediaUtil;
import com.samsung.smartview.util.preferences.CompanionSharedPreferences;

import java.util.Date;
import java.util.logging.Logger;

/**
 * Control Listener which handle all the functionality(actions) on the
 * NowPlayingDQ screen
 */
public final class NowPlayingDQControlsListener {

    /**
     * Last Runnable posted on handler, kept so removeCallbacks can cancel it before another is
     * posted or the queue stops.
     */
    private Runnable showNextRunnable;

    private static final String CLASS_NAME = NowPlayingDQControlsListener.class.getName();

    private static final Logger logger = Logger.getLogger(CLASS_NAME);

    private final MultiMediaService mmService;

    /**
     * Not final because changeActivity replaces it; it is read only when playMedia builds its
     * result handler.
     */
    private Activity activity;

    private final MultiMediaQueueTimer queueTimer;

    /**
     * Created by the no-argument constructor, so it is bound to the Looper of the thread that
     * builds this listener, and every play Runnable runs on that thread.
     */
    private final Handler handler;

    private CompanionSharedPreferences sharedPreferences;

    /** Plays failed in a row; once every item of the queue has failed, the queue stops. */
    private int failedPlaysInARow;

    /**
     * Package-private, so it can be built only from within this package; the constructing thread
     * needs a Looper for the Handler.
     */
    NowPlayingDQControlsListener(Activity activity, MultiMediaService mmService, MultiMediaQueueTimer queueTimer, CompanionSharedPreferences sharedPreferences) {
        this.activity = activity;
        this.mmService = mmService;
        this.queueTimer = queueTimer;
        handler = new Handler();
        this.sharedPreferences = sharedPreferences;
    }

    /**
     * Affects only later playMedia calls; result handlers already created keep the activity they
     * were given.
     */
    public void changeActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * When the big play button is clicked
     *
     * @param indexItem index of the item which should be played
     */
    public void performBigPlayClicks(final int indexItem) {
        logger.entering(CLASS_NAME, "performBigPlayClicks");
        // A next-slot index is ignored: with 3 items, index 3 starts nothing. A negative index
        // passes here, starts the timer, and is then rejected by playTopItemWithoutDelay.
        if (indexItem < mmService.getQueueManager().getLocalItems().size()) {
            queueTimer.start();
            logger.info("Started queueTimer.start(); " +
                    "in playTopItemWithoutDelay index: " + indexItem);
            playTopItemWithoutDelay(indexItem);
        } else {
            logger.info("queueTimer.start()");
        }
    }

    /**
     * When the small play button is clicked
     */
    public void performSmallPlayClick() {
        logger.entering(CLASS_NAME, "performSmallPlayClick");
        final QueueItem nowPlayingItem = mmService.getQueueManager().getNowPlayingItem();
        // Image items resume by starting the timer and replaying the current index; any other
        // type, or no item, resumes on the renderer through playItem(null).
        if (nowPlayingItem != null && nowPlayingItem.getType() == MediaType.IMAGE) {
            queueTimer.start();
            final int indexItem = ((TwonkyService) mmService).getMultiMediaDataQueue().getItemIndex();
            logger.info("Calling playTopItemWithoutDelay with IndexItem: " + indexItem);
            playTopItemWithoutDelay(indexItem);
        } else {
            mmService.playItem(null);
        }
    }

    /**
     * When the small pause button is clicked
     */
    public void performSmallPauseClick() {
        logger.entering(CLASS_NAME, "performSmallPauseClick");
        final QueueItem nowPlayingItem = mmService.getQueueManager().getNowPlayingItem();
        ((TwonkyService) mmService).getMultiMediaDataQueue().removeStopQueueAfterLastItemHandler();
        // For images, pause means stopping the queue without the KPI log, which cancels the
        // pending Runnable and stops the timer.
        if (nowPlayingItem != null && nowPlayingItem.getType() == MediaType.IMAGE) {
            stopQueue(false);
        } else {
            mmService.pauseItem(null);
        }
    }

    /**
     * When the small previous button is clicked
     */
    public void performSmallPrevClick() {
        logger.entering(CLASS_NAME, "performSmallPrevClick");
        final QueueItem nowPlayingItem = mmService.getQueueManager().getNowPlayingItem();
        // With nothing playing there is nothing to step back from, so the index is left unchanged.
        if (nowPlayingItem == null) {
            return;
        }
        final boolean repeatAll = sharedPreferences.getPlayListRepeatAll();
        int IndexItem = ((TwonkyService) mmService).getMultiMediaDataQueue().getItemIndex() - 1;
        // Wraps backwards only with repeat-all: at index 0 in a 4-item queue the new index is 3;
        // without repeat-all the click does nothing.
        if (IndexItem < 0) {
            if (!repeatAll) {
                return;
            }
            IndexItem = mmService.getQueueManager().getLocalItems().size() - 1;
        }
        ((TwonkyService) mmService).getMultiMediaDataQueue().setItemIndex(IndexItem);
        // The timer is restarted only for push-mode items; the item itself is played immediately
        // in either mode.
        if (nowPlayingItem.getPlayMode() == QueueItem.PlayMode.PUSH_MODE) {
            queueTimer.start();
            logger.info("queueTimer.start()");
        }
        logger.info("Call playTopItemWithoutDelay with index " + IndexItem);
        playTopItemWithoutDelay(IndexItem);
    }

    /**
     * When the small next button is clicked
     */
    public void performSmallNextClick() {
        logger.entering(CLASS_NAME, "performSmallNextClick");
        final QueueItem nowPlayingItem = mmService.getQueueManager().getNowPlayingItem();
        final boolean repeatAll = sharedPreferences.getPlayListRepeatAll();
        // Unlike previous, this proceeds when nothing is playing. With 4 items and index 3, the
        // next index 4 is out of range, so it becomes 0 under repeat-all, otherwise the click is
        // ignored.
        int IndexItem = ((TwonkyService) mmService).getMultiMediaDataQueue().getItemIndex() + 1;
        if (IndexItem >= mmService.getQueueManager().getLocalItems().size()) {
            if (!repeatAll) {
                return;
            }
            IndexItem = 0;
        }
        ((TwonkyService) mmService).getMultiMediaDataQueue().setItemIndex(IndexItem);
        if (nowPlayingItem != null && nowPlayingItem.getPlayMode() == QueueItem.PlayMode.PUSH_MODE) {
            queueTimer.start();
            logger.info("queueTimer.start()");
        }
        logger.info("Call playTopItemWithoutDelay with index " + IndexItem);
        playTopItemWithoutDelay(IndexItem);
    }

    /**
     * Send command for play the item on the top in queue</br>
     * <b>It's always peek the item, and send play command after a delay. The
     * delay is specified by the QueueTimer object</b></br></br>
     * <p/>
     *
     * @param index - index of the list
     * @return the item will be played <br/>
     * <b>NULL</b> in case there is no item to play
     */
    public QueueItem playTopItemAfterDelay(final int index) {
        // The index only selects the returned item and is checked for range; the Runnable plays
        // the item after the data queue's index at run time, not this index.
        logger.entering(CLASS_NAME, "playTopItemAfterDelay index " + index);
        QueueItem queueItem = null;
        if (showNextRunnable != null) {
            // remove the old handler to avoid skipping images
            handler.removeCallbacks(showNextRunnable);
        }
        logger.info("Start next showing thread in: " +
                new Date(System.currentTimeMillis()).toString());
        // An invalid index returns null with nothing posted, although any earlier pending Runnable
        // has already been removed.
        if (index < 0 || index >= mmService.getQueueManager().getLocalItems().size()) {
            logger.severe("index: " + index + " is not valid");
        } else {
            queueItem = mmService.getQueueManager().getLocalItems().get(index);
            showNextRunnable = new Runnable() {
                @Override
                public void run() {
                    logger.info("Execute next showing thread in: " +
                            new Date(System.currentTimeMillis()).toString());
                    // The check is made when the Runnable runs, so a timer stopped during the
                    // delay stops the advance.
                    if (!queueTimer.isRun()) {
                        logger.info("QueueTimer is stopped");
                    } else {
                        int currIndex = ((TwonkyService) mmService).getMultiMediaDataQueue().getItemIndex();
                        int IndexItem = currIndex + 1;
                        final boolean repeatAll = sharedPreferences.getPlayListRepeatAll();
                        int localItemsSize = mmService.getQueueManager().getLocalItems().size();
                        if (0 == localItemsSize) {
                            // nothing to show when all items were removed from the queue
                            return;
                        }
                        // With 5 items and current index 4, the next index 5 wraps to 0 under
                        // repeat-all; otherwise the Runnable returns and nothing more is
                        // scheduled.
                        if (IndexItem >= mmService.getQueueManager().getLocalItems().size()) {
                            if (!repeatAll) {
                                return;
                            }
                            IndexItem = 0;
                        }

                        ((TwonkyService) mmService).getMultiMediaDataQueue().setItemIndex(IndexItem);
                        // The index is stored before playing so that the failure path in playMedia
                        // computes the following item from it.
                        QueueItem queueTopItem = mmService.getQueueManager().getLocalItems().get(IndexItem);

                        // A null entry ends the queue: state goes back to NOT_STARTED and
                        // stopQueue sends the stop KPI log.
                        if (queueTopItem != null) {
                            logger.info("calling playMedia");
                            playMedia(queueTopItem);
                        } else {
                            ((TwonkyService) mmService).getMultiMediaDataQueue().setQueueState(
                                    MultiMediaDataQueue.QueueState.NOT_STARTED);
                            stopQueue(true);
                        }
                    }
                }
            };

            // The delay is read from the timer when the Runnable is posted, not when it runs.
            handler.postDelayed(showNextRunnable, queueTimer.getTimerDelay().getDelay());
        }
        return queueItem;
    }

    /**
     * Send command for play the item on the top in queue, without any delay</br>
     * <br/>
     *
     * @param index - index of the list
     * @return the item will be played <br/>
     * <b>NULL</b> in case there is no item to play
     */
    public QueueItem playTopItemWithoutDelay(final int index) {
        // Still asynchronous: the Runnable is posted with no delay and runs on the handler's
        // thread after this returns. This method does not change the data queue's index; previous,
        // next and the failure path set it before calling.
        logger.entering(CLASS_NAME, "playTopItemWithoutDelay index: " + index);
        QueueItem queueItem = null;
        if (showNextRunnable != null) {
            // remove the old handler to avoid skipping images
            handler.removeCallbacks(showNextRunnable);
        }
        logger.info("Start next showing thread in: " +
                new Date(System.currentTimeMillis()).toString());
        if (index < 0 || index >= mmService.getQueueManager().getLocalItems().size()) {
            logger.severe("index: " + index + " is not valid");
        } else {
            queueItem = mmService.getQueueManager().getLocalItems().get(index);
            showNextRunnable = new Runnable() {
                @Override
                public void run() {
                    logger.info("Execute next showing thread in: " +
                            new Date(System.currentTimeMillis()).toString());
                    // The list is read again when the Runnable runs, using the index captured when
                    // it was posted.
                    QueueItem queueTopItem = mmService.getQueueManager().getLocalItems().get(index);
                    if (queueTopItem != null) {
                        logger.info("calling playMedia");
                        playMedia(queueTopItem);
                    } else {
                        ((TwonkyService) mmService).getMultiMediaDataQueue().setQueueState(
                                MultiMediaDataQueue.QueueState.NOT_STARTED);
                        stopQueue(true);
                    }
                }
            };

            // post rather than a direct call keeps playback on the handler's thread and lets a
            // later request or stopQueue cancel it.
            handler.post(showNextRunnable);
        }
        return queueItem;
    }

    /**
     * Stop queue drawer and control
     *
     * @param sendQueueStopKpiLogs - if true-> send queueStopLog
     */
    public void stopQueue(boolean sendQueueStopKpiLogs) {
        // Any pending Runnable is removed before the timer stops, so no queued play runs after
        // this returns.
        logger.entering(CLASS_NAME, "stopQueue");
        if (showNextRunnable != null) {
            // remove the old handler to avoid skipping images
            handler.removeCallbacks(showNextRunnable);
        }
        // Pausing an image passes false; the end-of-queue and failure paths pass true.
        if (sendQueueStopKpiLogs) {
            ((TwonkyService) mmService).getMultiMediaDataQueue().sendQueueStopKpiLog();
        }
        queueTimer.stop();
        logger.exiting(CLASS_NAME, "stopQueue");
    }

    /**
     * Send command to play the <strong>queueItem</strong>
     *
     * @param queueItem - item on the top of the list
     */
    private void playMedia(final QueueItem queueItem) {
        logger.entering(CLASS_NAME, "playMedia queueItem: " + queueItem);

        // The result handler takes the activity current at this call, so changeActivity after this
        // point does not reach it.
        mmService.playLocalItem(queueItem.getMedia(), new PlayLocalMediaHandler(this.activity, queueItem) {
            @Override
            public void onResult(final PlayMediaResult result) {
                // The base handler processes the result first; the queue logic below only decides
                // what plays next.
                super.onResult(result);
                // Error 702 (no contents) does not advance the queue. It only broadcasts the
                // error: MultiMediaQueue.PUSH for push-mode items, QUEUE for items in a batch.
                if (result.isSuccess()) {
                    logger.info("Successfully playing for: " + queueItem.getMedia().getId());
                    // Resetting here makes the counter count only consecutive failures.
                    failedPlaysInARow = 0;
                } else {
                    // 702: no contents
                    if (result.getActionErrorCode() == UPnPActionException.ACTION_ERROR_NO_CONTENTS) {
                        // This path neither increments failedPlaysInARow nor schedules another
                        // item.
                        if (queueTimer != null) {
                            if (queueItem.getPlayMode() == QueueItem.PlayMode.PUSH_MODE) {
                                queueTimer.sendErrorBroadCast(MultiMediaQueue.PUSH,
                                        result.getActionErrorCode());
                            } else {
                                // QueueItem is in a batch
                                queueTimer.sendErrorBroadCast(MultiMediaQueue.QUEUE,
                                        result.getActionErrorCode());
                            }
                        }
                        logger.info("ACTION_ERROR_NO_CONTENTS handling not done here");
                    } else {
                        final boolean repeatAll = sharedPreferences.getPlayListRepeatAll();
                        // Any other failure skips to the next item, so one bad file does not stall
                        // the queue. Once every item has failed in a row, the queue stops, so
                        // repeat-all does not send them round for ever.
                        int IndexItem = ((TwonkyService) mmService).getMultiMediaDataQueue().getItemIndex() + 1;
                        boolean stopQueue = false;
                        logger.info("Failed playing for: " + queueItem.getMedia().getId());
                        // True when an item exists after the current one: with 3 items, index 1
                        // gives 3 > 2 and moves to 2, while index 2 gives 3 > 3, which falls to
                        // wrap or stop.
                        if (mmService.getQueueManager().getLocalItems().size() > (((TwonkyService) mmService).getMultiMediaDataQueue().getItemIndex() + 1)) {
                            logger.info("Current index item: " + ((TwonkyService) mmService)
                                    .getMultiMediaDataQueue().getItemIndex());
                            logger.info("newItemIndex: " + IndexItem);
                        } else {
                            if (repeatAll) {
                                IndexItem = 0;
                                logger.info("Current index item is last and repeatAll is ON, start from beginning");
                                logger.info("Current index item: " + ((TwonkyService) mmService)
                                        .getMultiMediaDataQueue().getItemIndex());
                                logger.info("newItemIndex: " + IndexItem);
                            } else {
                                stopQueue = true;
                                logger.info("Last index item and repeatAll is off");
                            }
                        }
                        // The counter is incremented before the comparison: with 3 items, the
                        // third consecutive failure gives 3 >= 3 and stops the queue even under
                        // repeat-all.
                        if (++failedPlaysInARow >= mmService.getQueueManager().getLocalItems().size()) {
                            stopQueue = true;
                        }
                        if (!stopQueue) {
                            ((TwonkyService) mmService).getMultiMediaDataQueue().setItemIndex(IndexItem);
                            logger.info("Queue not empty, play next item newItemIndex " + IndexItem);
                            // The failed item is skipped at once, without waiting for the timer
                            // delay.
                            playTopItemWithoutDelay(IndexItem);
                        } else {
                            logger.info("Queue empty, no item to play");
                            // Reset so a restarted queue gets a fresh allowance of failures.
                            failedPlaysInARow = 0;
                            ((TwonkyService) mmService).getMultiMediaDataQueue().setQueueState(
                                    MultiMediaDataQueue.QueueState.NOT_STARTED);
                            stopQueue(true);
                            // These branches only log; the now-playing display is not changed
                            // here.
                            final QueueItem nowPlayingItem = mmService.getQueueManager().getNowPlayingItem();
                            if (nowPlayingItem != null) {
                                if (nowPlayingItem.getMedia().getType() != MediaType.IMAGE) {
                                    logger.info("Queue empty and error case, previous media " +
                                            "was audio/video, so hide now playing");
                                } else {
                                    logger.info("Queue empty and error case, previous media" +
                                            " was image, show it in now playing");
                                }
                            } else {
                                logger.info("Now playing item is null, " +
                                        "and error case occured while sending media");
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Send command to seek to <strong>progress</strong> position form seekbar
     *
     * @param progress - current progress
     */
    public void seekMedia(int progress) {
        logger.entering(CLASS_NAME, "seekMedia");
        if (mmService.getQueueManager().getNowPlayingItem() != null) {
            // The duration string is parsed as a decimal int; Integer.parseInt throws
            // NumberFormatException for anything else, so the seek is not sent.
            int totalDuration = Integer.parseInt(mmService.getQueueManager().getNowPlayingItem().getMedia().getDuration());
            // The seekbar progress is turned into a position in milliseconds relative to the
            // parsed total duration.
            long durationMillis = MultiMediaUtil.millisDurationFromProgress(progress, totalDuration);
            // Like play and pause, the seek targets the renderer's current item by passing null.
            mmService.seekItem(null, durationMillis);
        }
    }
}
