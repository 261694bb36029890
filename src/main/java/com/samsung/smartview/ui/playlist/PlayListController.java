/*
 * Runs the full-screen playlist screen for a media queue sent to a TV. A ViewPager header shows
 * one item per page, and a list shows every item with a progress bar on each row. User actions
 * such as page swipes, row taps, transport buttons and seek drags become requests on the shared
 * MultiMediaDataQueue. The queue calls back through the rendering-status and progress listener
 * methods to move the header, list and seek bar. Selecting a header page is itself what starts
 * playback, so callbacks that only sync the UI detach the page listener around setCurrentItem.
 * Image items get a local per-second progress counter, and an edit mode lets rows be selected and
 * deleted before Done applies the change.
 */
package com.samsung.smartview.ui.playlist;

import static com.samsung.smartview.kpi.SmartViewConstants.KPI_EVENT.EVENT_SLIDESHOW_SPEED_TYPE;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Toast;

import com.samsung.smartview.app.CompanionActivity;
import com.samsung.smartview.kpi.KpiService;
import com.samsung.smartview.multimedia.MultiMediaService;
import com.samsung.smartview.multimedia.model.util.MediaType;
import com.samsung.smartview.multimedia.queue.MultiMediaQueueManager;
import com.samsung.smartview.multimedia.queue.model.QueueItem;
import com.samsung.smartview.multimedia.queue.model.QueueItem.PlayMode;
import com.samsung.smartview.service.common.AppEvent;
import com.samsung.smartview.service.twonky.TwonkyService;
import com.samsung.smartview.ui.AbstractUiController;
import com.samsung.smartview.ui.components.view.PlayListViewPager;
import com.samsung.smartview.ui.dialog.CachedDialogListeners;
import com.samsung.smartview.ui.dialog.messagedialog.MessageDialog;
import com.samsung.smartview.ui.multimedia.adapter.CustomPagerAdapter;
import com.samsung.smartview.ui.multimedia.adapter.PlayListAdapter;
import com.samsung.smartview.ui.multimedia.adapter.PlayListAdapter.ViewHolder;
import com.samsung.smartview.ui.multimedia.controller.queue.MultiMediaDataQueue;
import com.samsung.smartview.ui.multimedia.controller.queue.MultiMediaDataQueue.QUEUE_START_MODE;
import com.samsung.smartview.ui.multimedia.controller.queue.MultiMediaDataQueue.QueueState;
import com.samsung.smartview.ui.multimedia.controller.queue.MultiMediaQueueTimer;
import com.samsung.smartview.ui.multimedia.controller.queue.MultiMediaQueueTimer.TimerDelay;
import com.samsung.smartview.ui.multimedia.controller.upnp.MultiMediaTVListener.TVRenderListener.TVRenderState;
import com.samsung.smartview.ui.multimedia.ui.SelectionMode;
import com.samsung.smartview.ui.multimedia.util.MultiMediaUtil;
import com.samsung.smartview.util.CompatibilityUtils;
import com.samsung.smartview.util.MediaUtils;
import com.samsung.smartview.util.ResourceUtils;
import com.samsung.smartview.util.preferences.CompanionSharedPreferences;
import com.samsung.smartviewad.R;

import java.util.HashMap;
import java.util.List;
import java.util.logging.Logger;

/**
 * 
 * Responsible to handle the play_list ui events and items
 *
 */
public class PlayListController extends AbstractUiController<PlayListUi>
        implements MultiMediaDataQueue.RenderingStatusListener, MultiMediaDataQueue.ProgressBroadcastListener {

    /**
     * Tag for the discard-changes dialog, and also the key its click listener is stored under in
     * CachedDialogListeners.
     */
    private static final String DIALOG_EDIT_MODE_ALERT = "DIALOG_EDIT_MODE_ALERT";
    /**
     * Tick interval in milliseconds for the local image progress counter, so each handled message
     * advances the image by one second.
     */
    private static final int IMAGE_PROGRESS_UPDATE_DELAY = 1000;
    /**
     * The Message.what code that imageProgressHandler reacts to. It is also used to cancel every
     * pending tick with removeMessages.
     */
    private static final int UPDATE_PROGRESS = 100;
    /**
     * Item index written to the data queue when nothing is playing. isValidIndex rejects it.
     */
    private static final int INVALID_INDEX = -1;
    /**
     * Seek bar container height while not being dragged, with the dimension chosen by whether the
     * device is a phone.
     */
    private static final int SEEK_BAR_HEIGHT_NORMAL = CompatibilityUtils.isPhone()
            ? ResourceUtils.getDimension(R.dimen.dimen_19dp_h) : ResourceUtils.getDimension(R.dimen.dimen_24dp_h);
    /**
     * Taller container height applied while the thumb is pressed, so the bar grows during a drag.
     */
    private static final int SEEK_BAR_HEIGHT_PRESSED = CompatibilityUtils.isPhone()
            ? ResourceUtils.getDimension(R.dimen.dimen_28dp_h) : ResourceUtils.getDimension(R.dimen.dimen_27dp_h);

    protected final String CLASS_NAME = getClass().getSimpleName();
    protected final Logger logger = Logger.getLogger(getClass().getName());
    protected CompanionSharedPreferences sharedPreferences;

    private PlayListAdapter adapter;
    private CustomPagerAdapter pagerAdapter;
    private MultiMediaQueueManager mmQueueManager;
    private MultiMediaDataQueue dataQueue;
    private MultiMediaService mmService;
    private TwonkyService twonkyService;
    /**
     * The live local item list from the queue manager. Both adapters are built on it, and
     * handlePlaylistOnDone may clear it.
     */
    private List<QueueItem> playlist;
    private MultiMediaQueueTimer queueTimer;
    /**
     * Cached copy of the queue state. It is refreshed from dataQueue in init, the play/pause click
     * and updateMediaState.
     */
    private QueueState playState;
    private KpiService kpiService;
    /**
     * Cover-art cache handed to both the list adapter and the pager adapter. Rebuilding the pager
     * after an edit replaces it with a new map.
     */
    private HashMap<String, Bitmap> coverArtMap;

    private boolean isRepeatAll = false;
    /**
     * Set to false after the first init, so the list layout animation runs once per controller
     * instance.
     */
    boolean animationrequired = true;
    /**
     * Runs delayed UI tasks: the return to the first thumbnail, and hiding the volume bar.
     */
    private Handler mHandler = new Handler();
    /**
     * True while the user drags the seek bar. While set, displayMediaProgress skips progress
     * updates so TV position reports do not move the thumb under the finger.
     */
    private volatile boolean freezeProgress;
    /**
     * Elapsed seconds of the current image item, as counted by imageProgressHandler. It is reset
     * to 0 whenever the counter is cancelled.
     */
    private int currentDuration = 0;
    /**
     * Runs after the last image of the queue has had its full display time. It stops the item on
     * the TV and shows page 0 again. It also refreshes the play/pause state and cancels the image
     * counter.
     */
    private Runnable showFirstThumbnail = new Runnable() {

        @Override
        public void run() {
            twonkyService.stopItem(null);
            // The page listener stays attached here. If the header is on another page, the move to
            // page 0 also runs onPageSelected, which refreshes row state through playItem(0).
            ui.getPlayListHeader().setCurrentItem(0);
            logger.info("QueueState >> " + dataQueue.getQueueState());
            updateMediaState();
            currentDuration = 0;
            imageProgressHandler.removeMessages(UPDATE_PROGRESS);
        }
    };

    /**
     * Counts image display time locally, since images give no TV progress. arg1 holds elapsed
     * seconds and arg2 holds the total seconds from the timer delay. Each message redraws the
     * playing row and reposts itself one second later until the elapsed time reaches the total.
     */
    private Handler imageProgressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_PROGRESS:
                    currentDuration = msg.arg1;
                    int totalDuration = msg.arg2;
                    if (adapter != null) {
                        // List children exist only for visible rows, so the adapter index is
                        // offset by the first visible position. An off-screen row gives null and
                        // is skipped.
                        View view = ui.getPlayListView()
                                .getChildAt(adapter.getNowPlaylingIndex() - ui.getPlayListView().getFirstVisiblePosition());
                        if (view != null) {
                            ViewHolder holder = (ViewHolder) view.getTag();
                            if (holder != null) {
                                // Integer percentage of elapsed over total. For example, 2 of 5
                                // seconds gives 40, and 5 of 5 gives 100.
                                int percentage = (currentDuration * 100) / totalDuration;
                                adapter.updateProgress(holder, percentage);
                            }
                        }
                    }

                    // The counter stops reposting once elapsed reaches total. While the queue is
                    // PAUSED it keeps reposting the same value each second without advancing, so
                    // resuming continues from the frozen point.
                    if (currentDuration < totalDuration) {
                        if (dataQueue.getQueueState() != QueueState.PAUSED) {
                            currentDuration += 1;
                        }
                        updateImageProgress(currentDuration, IMAGE_PROGRESS_UPDATE_DELAY);
                    }
                    break;
            }
        }
    };

    /**
     * In an edit selection mode a tap toggles that row's selection. In normal mode a tap on a
     * supported item starts it on the TV.
     */
    private OnItemClickListener onItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (ui.getSelectionMode() != SelectionMode.NORMAL_MODE) {
                ViewHolder holder = (ViewHolder) view.getTag();
                adapter.setSelection(holder, position);
            } else {
                QueueItem item = adapter.getItem(position);

                if (!MediaUtils.isUnsupportedContent(item)) {
                    logger.info(CLASS_NAME + "onItemClick >> position : " + position + " & playlist item index : "
                            + adapter.getNowPlaylingIndex());
                    // Tapping the row that is already playing or paused does nothing, so the
                    // current item is not restarted.
                    if ((dataQueue.getQueueState() == QueueState.PLAYING || dataQueue.getQueueState() == QueueState.PAUSED)
                            && position == adapter.getNowPlaylingIndex()) {
                        return;
                    }
                    imageProgressHandler.removeMessages(UPDATE_PROGRESS);
                    currentDuration = 0;

                    // The KPI session is only restarted when playback was last started by a
                    // different trigger. The previous session is closed before a new one begins
                    // with FULLPLAYER_ITEM_SELECT.
                    QUEUE_START_MODE queueStartMode = dataQueue.getQueueStartMode();
                    if (queueStartMode != QUEUE_START_MODE.FULLPLAYER_ITEM_SELECT) {
                        sendQueueStopKPILog();
                        setQueueStartKPILogTime(QUEUE_START_MODE.FULLPLAYER_ITEM_SELECT);
                    }
                    dataQueue.getNowPlayingDQControlsListener().performBigPlayClicks(position);
                    dataQueue.setItemIndex(position);
                    dataQueue.setQueueState(QueueState.PLAYING);
                    showLoading();
                    // The seek bar stays hidden until onRenderingStarted shows it again for the
                    // new item.
                    ui.updateSeekbar(View.INVISIBLE, null);
                    // playItem only updates the header, list and buttons. The play request itself
                    // was sent by performBigPlayClicks above.
                    playItem(position);
                }
            }

        }
    };

    /**
     * Enlarges the bar and freezes incoming progress while dragging. On release it restores the
     * height and seeks the TV to the released position.
     */
    private OnSeekBarChangeListener seekBarChangeListener = new OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (freezeProgress) {
                changeSeekBar(seekBar, SEEK_BAR_HEIGHT_NORMAL);
                freezeProgress = false;
            }
            dataQueue.getNowPlayingDQControlsListener().seekMedia(seekBar.getProgress());
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (!freezeProgress) {
                changeSeekBar(seekBar, SEEK_BAR_HEIGHT_PRESSED);
                freezeProgress = true;
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }
    };
    /**
     * Selecting a header page is the main playback trigger for swipes and for the prev/next
     * buttons, which only change the current page.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            logger.entering(CLASS_NAME, "onPageSelected");
            // The new page's item is sent to the TV only while the queue is playing. Otherwise
            // only the UI moves to that page.
            if (dataQueue.getQueueState() == QueueState.PLAYING) {
                dataQueue.getNowPlayingDQControlsListener().performBigPlayClicks(position);
                dataQueue.setItemIndex(position);
                dataQueue.setQueueState(QueueState.PLAYING);
                showLoading();
            }
            // After a manual page change, the pending last-item handling is dropped: a broadcast
            // is sent and showFirstThumbnail is cancelled, so the header does not jump back to
            // page 0 later.
            Intent intent = new Intent(AppEvent.REMOVE_LAST_ITEM_HANDLER.getFullName());
            activity.sendBroadcast(intent);
            mHandler.removeCallbacks(showFirstThumbnail);
            currentDuration = 0;
            playItem(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Handles the positive button of the discard-changes dialog by closing the activity, which
     * drops the unsaved playlist edits.
     */
    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.common_message_dialog_btn_positive:
                    activity.finish();
                    break;
            }
        }
    };

    /**
     * Initializes the play list view.
     *
     * @param activity
     *              The activity that creates the view
     * @param ui
     *              The main presentation layer for the play list
     */
    protected PlayListController(CompanionActivity activity, PlayListUi ui) {
        super(activity, ui);
        // The KPI service is looked up by this name from the activity. It is used for queue
        // start/stop and slideshow-speed logging.
        kpiService = (KpiService) activity.getSystemService("com.samsung.companion.APP_KPI_SERVICE");
    }

    @Override
    public void init(Bundle savedInstanceState) {
        sharedPreferences = new CompanionSharedPreferences(activity.getApplicationContext());
        twonkyService = (TwonkyService) activity.getSystemService("com.samsung.companion.TWONKY_CONTROLLER");
        dataQueue = twonkyService.getMultiMediaDataQueue();
        dataQueue.changeActivity(activity);
        // Registers this controller for rendering callbacks. onDestroy removes the registration.
        dataQueue.addRenderingStatusListener(this);
        queueTimer = (MultiMediaQueueTimer) activity.getApplication()
                .getSystemService("com.samsung.companion.MULTI_MEDIA_QUEUE_TIMER");
        mmQueueManager = twonkyService.getQueueManager();
        playlist = mmQueueManager.getLocalItems();

        if (playlist.isEmpty()) {
            activity.finish();
        } else {
            playState = dataQueue.getQueueState();
            ui.loadPlaylistContent(mmQueueManager.getLocalImageItems().size(),
                    mmQueueManager.getLocalAudioItems().size(), mmQueueManager.getLocalVideoItems().size());

            coverArtMap = new HashMap<String, Bitmap>();
            adapter = new PlayListAdapter(activity, R.layout.playlist_item, playlist, coverArtMap);
            pagerAdapter = new CustomPagerAdapter(activity, playlist, coverArtMap);
            ui.getPlayListHeader().setAdapter(pagerAdapter);
            ui.getPlayListView().setAdapter(adapter);
            if (animationrequired) {
                final LayoutAnimationController lac = new LayoutAnimationController(
                        AnimationUtils.loadAnimation(activity, R.anim.playlist_item_trans_up), 0.17f);
                ui.getPlayListView().setLayoutAnimation(lac);
                ui.setPlayerAnimation();
                animationrequired = !animationrequired;
            }

            ui.getPlayListView().addOnLongClickListener();
            ui.getPlayListView().setOnItemClickListener(onItemClickListener);

            QueueItem nowPlaying = mmQueueManager.getNowPlayingItem();
            int nowPlayingIndex;
            // When a queue item is already active, the screen resumes at the queue's index.
            // Otherwise it shows the first item with zero progress.
            if (nowPlaying != null && nowPlaying.getPlayMode() == PlayMode.QUEUE_MODE) {
                nowPlayingIndex = dataQueue.getItemIndex();
                ui.getPlayListHeader().setCurrentItem(nowPlayingIndex);
                ui.updateHeaderInfo(nowPlaying.getMedia());
                adapter.setNowPlaying(nowPlaying);
                TVRenderState renderState = queueTimer.getTvMediaListener().getRenderListener().getState();
                // NEXT_STARTED_STATE from the renderer listener shows the loading spinner instead
                // of play/pause, so the screen reopens in the waiting state if the next item was
                // requested but not yet rendered.
                if (renderState == TVRenderState.NEXT_STARTED_STATE) {
                    showLoading();
                } else {
                    hideLoading();
                }
            } else {
                nowPlayingIndex = 0;
                nowPlaying = playlist.get(nowPlayingIndex);
                ui.getPlayListHeader().setCurrentItem(nowPlayingIndex);
                ui.updateHeaderInfo(nowPlaying.getMedia());
                adapter.setNowPlaying(nowPlaying);
                updateNowPlaylingProgress("", "");
            }
            // The page listener is attached only after the initial setCurrentItem calls, so
            // restoring the page does not itself send a play request.
            ui.getPlayListHeader().setOnPageChangeListener(pageChangeListener);

            isRepeatAll = sharedPreferences.getPlayListRepeatAll();
            ui.setRepeatAllState(isRepeatAll);
            ui.updatePlayPauseButton(playState);
            handlePrevNextButtonClickable(nowPlayingIndex);

            // A playing item gets an interactive seek bar. A paused item shows the bar disabled.
            // Any other state hides it.
            if (playState == QueueState.PLAYING) {
                ui.updateSeekbar(View.VISIBLE, seekBarChangeListener);
            } else if (playState == QueueState.PAUSED) {
                ui.updateSeekbar(View.VISIBLE, seekBarChangeListener);
                ui.disableSeekbar();
            } else {
                ui.updateSeekbar(View.INVISIBLE, null);
            }
            // Progress callbacks are only taken for an active queue item. onRenderingStarted
            // registers them later in other cases.
            if ((playState == QueueState.PLAYING || playState == QueueState.PAUSED)
                    && nowPlaying.getPlayMode() == PlayMode.QUEUE_MODE) {
                dataQueue.setProgressBroadcastListener(this);
            }

            if (mmQueueManager.getNowPlayingItem() != null
                    && mmQueueManager.getNowPlayingItem().getType() == MediaType.IMAGE) {
                // For an image that is playing or paused, the counter restarts at once (delay 0)
                // from the elapsed seconds the queue stored.
                currentDuration = dataQueue.getImageProgressDuration();
                logger.info("QueueState." + playState + " : " + currentDuration);
                if (playState == QueueState.PLAYING || playState == QueueState.PAUSED) {
                    updateImageProgress(currentDuration, 0);
                }
            }
            mmService = (MultiMediaService) activity.getApplication()
                    .getSystemService("com.samsung.companion.MULTI_MEDIA_SERVICE");

            // If the last item is an image that is still playing, the return to the first
            // thumbnail is rescheduled for the remaining time plus 2000 ms. For example, with a
            // 5000 ms delay and 3 seconds already shown, the delay is 5000 - 3000 + 2000 = 4000
            // ms.
            if (nowPlaying != null && nowPlaying.getType() == MediaType.IMAGE && playState == QueueState.PLAYING
                    && dataQueue.getItemIndex() == playlist.size() - 1
                    && nowPlaying.getPlayMode() == PlayMode.QUEUE_MODE) {
                logger.info("init() post runnable in handler for last item is image and playing ");
                mHandler.postDelayed(showFirstThumbnail,
                        queueTimer.getTimerDelay().getDelay() - dataQueue.getImageProgressDuration() * 1000 + 2000);
            }
        }
    }

    /**
     * Sets prev/next enablement for an index. Repeat-all or a middle index enables both buttons.
     * Index 0 disables only prev, and the last index disables only next. With one item, index 0 is
     * also the last, so the second check wins and leaves prev on and next off. An index of -1
     * without repeat leaves both buttons unchanged.
     */
    private void handlePrevNextButtonClickable(int nowPlaylingIndex) {
        if (isRepeatAll || (nowPlaylingIndex > 0 && nowPlaylingIndex < playlist.size() - 1)) {
            ui.setPreviousButtonEnabled(true);
            ui.setNextButtonisEnabled(true);
        } else {
            if (nowPlaylingIndex == 0) {
                ui.setPreviousButtonEnabled(false);
                ui.setNextButtonisEnabled(true);
            }
            if (nowPlaylingIndex == playlist.size() - 1) {
                ui.setPreviousButtonEnabled(true);
                ui.setNextButtonisEnabled(false);
            }
        }
    }

    /**
     * Replaces the seek bar parent's layout params with a full-width box of the given height,
     * pinned to the bottom of a RelativeLayout.
     */
    private void changeSeekBar(SeekBar seekBar, int dimen) {
        View view = (View) seekBar.getParent();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, dimen);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        view.setLayoutParams(params);
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dataQueue.removeRenderingStatusListener(this);
        if (adapter != null) {
            adapter.onDestroy();
            adapter = null;
        }
        if (pagerAdapter != null) {
            pagerAdapter.onDestroy();
            pagerAdapter = null;
        }

        mHandler.removeCallbacks(showFirstThumbnail);
        imageProgressHandler.removeMessages(UPDATE_PROGRESS);
        currentDuration = 0;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ui.applyLocalisation();
        // After a configuration change, localized text is reapplied. In edit mode the adapter
        // recomputes its selection state; otherwise the select-all label is reset.
        if (ui.getSelectionMode() != SelectionMode.NORMAL_MODE) {
            adapter.checkSelectState();
        } else {
            ui.getSelectAll().setText(R.string.COM_SID_SELECT_ALL);
        }
    }

    /**
     * Releases both adapters without closing the activity. handlePlaylistOnDone calls it before
     * activity.finish when the whole playlist is deleted.
     */
    public void finish() {
        if (adapter != null) {
            adapter.onDestroy();
            adapter = null;
        }
        if (pagerAdapter != null) {
            pagerAdapter.onDestroy();
            pagerAdapter = null;
        }
    }

    private void showEditModeAlertDialog() {
        CachedDialogListeners cachedDialogListeners = (CachedDialogListeners) activity
                .getSystemService("com.samsung.companion.COMPANION_CACHED_DIALOG_LISTENERS");
        // The button listener is stored under the same key as the dialog tag, which is how the
        // dialog's positive button reaches onClickListener.
        cachedDialogListeners.putListener(DIALOG_EDIT_MODE_ALERT, onClickListener);
        MessageDialog editModeAlertDialog = new MessageDialog();
        editModeAlertDialog.message(R.string.MAPP_SID_CAHGNES_DISCARDED_CONTINU);
        editModeAlertDialog.positiveButton(R.string.COM_SID_OK);
        editModeAlertDialog.negativeButton(R.string.COM_SID_CANCEL);
        editModeAlertDialog.show(activity.getFragmentManager(), DIALOG_EDIT_MODE_ALERT);
    }

    /**
     * Dispatches every button on the screen by view id. The close buttons may ask for confirmation
     * first. The transport buttons act on the data queue, the speed buttons set the slideshow
     * timer, and the edit buttons drive selection mode.
     */
    public void onClick(View view) {
        int id = view.getId();

        switch (id) {
            case R.id.main_layout:
            case R.id.iv_cancel:
            case R.id.rl_close:
                // Closing while editing asks for confirmation only if the adapter reports the
                // playlist was changed. Otherwise the screen closes immediately.
                if (ui.getSelectionMode() != SelectionMode.NORMAL_MODE && adapter.isPlaylistModified()) {
                    showEditModeAlertDialog();
                } else {
                    activity.finish();
                }
                break;

            case R.id.btn_more:
                // The speed panel is opened for the item on the current header page, with the
                // timer's current delay preselected.
                ui.showSpeedOptions(playlist.get(ui.getPlayListHeader().getCurrentItem()),
                        queueTimer.getTimerDelay());
                break;

            case R.id.btn_stop:
                // The image counter is cancelled before stopping, so no pending tick redraws
                // progress after the reset.
                imageProgressHandler.removeMessages(UPDATE_PROGRESS);
                currentDuration = 0;

                stopRendering();
                ui.getPlayListHeader().setCurrentItem(0);
                ui.updateHeaderInfo(playlist.get(0).getMedia());
                // Called with false, so it only resets the seek bar and progress text. The header
                // has already been moved to page 0 directly.
                onRenderingFinished(false);
                if (ui.getLoadingBar().getVisibility() == View.VISIBLE) {
                    hideLoading();
                }

                if (adapter != null) {
                    // Only the first list child is reset to zero. This is the row for item 0 only
                    // while the list is scrolled to the top.
                    View item = ui.getPlayListView().getChildAt(0);
                    if (item != null) {
                        ViewHolder holder = (ViewHolder) item.getTag();
                        if (holder != null) {
                            adapter.updateProgress(holder, 0);
                        }
                    }
                }
                break;

            case R.id.btn_prev:
                playPreviousItem();
                break;

            // Play/pause is handled according to the current queue state. NOT_STARTED starts the
            // item on the current page. PAUSED resumes. STOPPED restarts the queue's remembered
            // index. PLAYING pauses.
            case R.id.btn_play_pause:
                playState = dataQueue.getQueueState();
                logger.info(CLASS_NAME + " playState : " + playState);
                // For NOT_STARTED, state is set to PLAYING before the big-play request, and the
                // KPI session starts as a play-button start.
                if (playState == QueueState.NOT_STARTED) {
                    showLoading();
                    dataQueue.setQueueState(QueueState.PLAYING);
                    dataQueue.getNowPlayingDQControlsListener()
                            .performBigPlayClicks(ui.getPlayListHeader().getCurrentItem());
                    dataQueue.setItemIndex(ui.getPlayListHeader().getCurrentItem());
                    setQueueStartKPILogTime(QUEUE_START_MODE.FULLPLAYER_PLAY_BUTTON);
                } else if (playState == QueueState.PAUSED) {
                    showLoading();
                    dataQueue.setQueueState(QueueState.PLAYING);
                    ui.enableSeekbar();
                    dataQueue.getNowPlayingDQControlsListener().performSmallPlayClick();
                    QUEUE_START_MODE queueStartMode = dataQueue.getQueueStartMode();
                    // A resume only opens a new KPI session when the last start came from a
                    // different trigger.
                    if (queueStartMode != QUEUE_START_MODE.FULLPLAYER_PLAY_BUTTON) {
                        sendQueueStopKPILog();
                        setQueueStartKPILogTime(QUEUE_START_MODE.FULLPLAYER_PLAY_BUTTON);
                    }
                } else if (playState == QueueState.STOPPED) {
                    showLoading();
                    int currentIndex = dataQueue.getItemIndex();
                    dataQueue.getNowPlayingDQControlsListener().performBigPlayClicks(currentIndex);
                    dataQueue.setItemIndex(currentIndex);
                    setQueueStartKPILogTime(QUEUE_START_MODE.FULLPLAYER_PLAY_BUTTON);
                } else if (playState == QueueState.PLAYING) {
                    // Pausing drops any pending last-item handling, so a paused slideshow does not
                    // jump back to page 0.
                    Intent intent = new Intent(AppEvent.REMOVE_LAST_ITEM_HANDLER.getFullName());
                    activity.sendBroadcast(intent);
                    mHandler.removeCallbacks(showFirstThumbnail);
                    dataQueue.setQueueState(QueueState.PAUSED);
                    if (mmQueueManager.getNowPlayingItem() != null) {
                        // A paused image has its counter cancelled and zeroed. A paused video or
                        // audio item keeps its seek bar visible but disabled.
                        if (mmQueueManager.getNowPlayingItem().getType() == MediaType.IMAGE) {
                            imageProgressHandler.removeMessages(UPDATE_PROGRESS);
                            currentDuration = 0;
                            updateMediaState();
                        } else {
                            ui.disableSeekbar();
                        }
                    }
                    dataQueue.getNowPlayingDQControlsListener().performSmallPauseClick();
                }
                break;

            case R.id.btn_next:
                playNextItem();
                break;

            case R.id.rl_speed_slow:
                // Each speed option logs a KPI event, sets the shared queue timer's delay and
                // highlights the chosen option. The new delay also changes the total used by the
                // next image progress tick.
                kpiService.sendLog(EVENT_SLIDESHOW_SPEED_TYPE.id, EVENT_SLIDESHOW_SPEED_TYPE.name, "spt=slow");
                queueTimer.setDelay(TimerDelay.SLOW_DELAY);
                ui.updateSpeedButtonSelection(TimerDelay.SLOW_DELAY);
                break;

            case R.id.rl_speed_normal:
                kpiService.sendLog(EVENT_SLIDESHOW_SPEED_TYPE.id, EVENT_SLIDESHOW_SPEED_TYPE.name, "spt=normal");
                queueTimer.setDelay(TimerDelay.NORMAL_DELAY);
                ui.updateSpeedButtonSelection(TimerDelay.NORMAL_DELAY);
                break;

            case R.id.rl_speed_fast:
                kpiService.sendLog(EVENT_SLIDESHOW_SPEED_TYPE.id, EVENT_SLIDESHOW_SPEED_TYPE.name, "spt=fast");
                queueTimer.setDelay(TimerDelay.FAST_DELAY);
                ui.updateSpeedButtonSelection(TimerDelay.FAST_DELAY);
                break;

            case R.id.btn_close_speed:
                ui.showPlayerOptions();
                ui.resetSpeedLayoutBackground();
                break;

            case R.id.iv_repeat_all:
                // Repeat-all is toggled and stored in shared preferences so it survives the next
                // init.
                isRepeatAll = !isRepeatAll;
                sharedPreferences.putPlayListRepeatAll(isRepeatAll);
                int index = playlist.indexOf(mmQueueManager.getNowPlayingItem());
                // Only the first and last positions change with repeat-all, since a middle index
                // enables both buttons either way. An index of -1 from a missing now-playing item
                // is skipped.
                if (index == 0 || index == playlist.size() - 1) {
                    handlePrevNextButtonClickable(index);
                }
                ui.setRepeatAllState(isRepeatAll);
                break;

            // Entering edit mode switches to multi-select, reloads the list in edit layout and
            // copies the items into the adapter's temporary list for deletions.
            case R.id.tv_edit:
                if (playlist != null && !playlist.isEmpty()) {
                    ui.setSelectionMode(SelectionMode.MULTI_SELECT_MODE);
                    ui.loadPlayListInEditMode();
                    adapter.addItemInTempList();
                    adapter.notifyDataSetChanged();
                    ui.getSelectAll().setVisibility(View.VISIBLE);
                }
                break;

            case R.id.tv_select_all:
                // Select-all toggles between PLAY_LIST_SELECT_ALL_MODE with every row selected and
                // delete enabled, and MULTI_SELECT_MODE with the selection cleared and delete
                // disabled.
                if (ui.getSelectionMode() == SelectionMode.MULTI_SELECT_MODE) {
                    ui.getSelectAll().setText(R.string.COM_SID_DESELECT_ALL_KR_CANCEL_ALL);
                    ui.setSelectionMode(SelectionMode.PLAY_LIST_SELECT_ALL_MODE);
                    adapter.selectAll();
                    ui.enableDeleteButton();
                } else {
                    ui.getSelectAll().setText(R.string.COM_SID_SELECT_ALL);
                    ui.setSelectionMode(SelectionMode.MULTI_SELECT_MODE);
                    adapter.resetSelection();
                    ui.disableDeleteButton();
                }
                break;

            case R.id.tv_done:
                // Done is disabled before the edits are applied.
                ui.disableDoneButton();
                handlePlaylistOnDone();
                break;

            case R.id.tv_delete:
                // Counts the selected rows. If every row is selected, select-all is hidden, since
                // no rows will remain after the temporary delete.
                int count = 0;
                for (boolean value : adapter.getSelectedItems()) {
                    if (value) {
                        count++;
                    }
                }
                if (count == adapter.getCount()) {
                    ui.getSelectAll().setVisibility(View.GONE);
                    logger.info("count " + count + " adapter.getCount() " + adapter.getCount());
                }
                ui.disableDeleteButton();
                // Rows are only removed from the adapter's temporary list here. Done applies the
                // change, and back or close discards it.
                adapter.deleteItemsTemporarily();
                break;
        }
    }

    private void sendQueueStopKPILog() {
        logger.entering(CLASS_NAME, "sendQueueStopKPILog");
        dataQueue.sendQueueStopKpiLog();
        logger.exiting(CLASS_NAME, "sendQueueStopKPILog");
    }

    private void setQueueStartKPILogTime(QUEUE_START_MODE queueStartMode) {
        logger.entering(CLASS_NAME, "setQueueStartKPILogTime");
        dataQueue.setQueueStartKpiLog(queueStartMode);
        logger.exiting(CLASS_NAME, "setQueueStartKPILogTime");
    }

    /**
     * Fully resets the queue. It stops the queue and the TV item, clears the now-playing item,
     * sets the index to INVALID_INDEX and the state to NOT_STARTED, and marks the renderer state
     * unknown before refreshing the play/pause button.
     */
    public void stopRendering() {
        dataQueue.getNowPlayingDQControlsListener().stopQueue(true);
        twonkyService.stopItem(null);
        twonkyService.getQueueManager().setNowPlayingItem(null, false);
        dataQueue.setItemIndex(INVALID_INDEX);
        dataQueue.setQueueState(QueueState.NOT_STARTED);
        queueTimer.getTvMediaListener().getRenderListener().setState(TVRenderState.UNKNOWN_STATE);
        updateMediaState();
    }

    /**
     * In edit mode, back leaves edit mode without applying deletions, reloads the media counts and
     * reports the event as handled. Otherwise the base controller decides.
     */
    @Override
    public boolean onBackPressed() {
        boolean handled;
        if (ui.getSelectionMode() != SelectionMode.NORMAL_MODE) {
            loadPlayListInNormalMode();
            ui.loadPlaylistContent(mmQueueManager.getLocalImageItems().size(),
                    mmQueueManager.getLocalAudioItems().size(), mmQueueManager.getLocalVideoItems().size());
            handled = true;
        } else {
            handled = super.onBackPressed();
        }
        return handled;
    }

    /**
     * Returns the screen to normal mode. It turns header paging back on, clears the selection,
     * reloads the list layout and resets the select-all label.
     */
    private void loadPlayListInNormalMode() {
        ui.getPlayListHeader().setPagingEnabled(true);
        ui.setSelectionMode(SelectionMode.NORMAL_MODE);
        adapter.resetSelection();
        ui.loadPlayListInNormalMode();
        adapter.notifyDataSetChanged();
        ui.getSelectAll().setText(R.string.COM_SID_SELECT_ALL);
    }

    /**
     * Moves the header one page back, which starts that item through onPageSelected. The base is
     * the visible page when not playing, or the now-playing item's position while playing. With 5
     * items and repeat-all, index 0 wraps to 4. Without repeat-all, -1 is rejected and only
     * logged.
     */
    private void playPreviousItem() {
        imageProgressHandler.removeMessages(UPDATE_PROGRESS);
        int index;
        if (dataQueue.getQueueState() != QueueState.PLAYING) {
            index = ui.getPlayListHeader().getCurrentItem();
        } else {
            index = playlist.indexOf(mmQueueManager.getNowPlayingItem());
        }
        index = index - 1;
        if (isRepeatAll && index == -1) {
            index = playlist.size() - 1;
            ui.getPlayListHeader().setCurrentItem(index);
        } else if (isValidIndex(index)) {
            ui.getPlayListHeader().setCurrentItem(index);
        } else {
            logger.entering(CLASS_NAME, "Can not play Previous Item");
        }
    }

    /**
     * Moves the header one page forward, with the same base index rules as playPreviousItem. With
     * 5 items and repeat-all, index 4 wraps to 0. Without repeat-all, 5 is out of range and only
     * logged.
     */
    private void playNextItem() {
        imageProgressHandler.removeMessages(UPDATE_PROGRESS);
        int index;
        if (dataQueue.getQueueState() != QueueState.PLAYING) {
            index = ui.getPlayListHeader().getCurrentItem();
        } else {
            index = playlist.indexOf(mmQueueManager.getNowPlayingItem());
        }
        index = index + 1;
        if (isRepeatAll && index == playlist.size()) {
            index = 0;
            ui.getPlayListHeader().setCurrentItem(index);
        } else if (isValidIndex(index)) {
            ui.getPlayListHeader().setCurrentItem(index);
        } else {
            logger.entering(CLASS_NAME, "Can not play Next Item");
        }
    }

    /**
     * True for indexes 0 through size-1 inclusive. An empty playlist makes every index invalid.
     */
    private boolean isValidIndex(int index) {
        return (index >= 0) && (index <= playlist.size() - 1);
    }

    /**
     * Brings the UI in line with the item at index without requesting playback. It resets the
     * image counter, updates header info, marks the now-playing row, zeroes row and seek bar
     * progress and refreshes prev/next. index must be inside the playlist. In edit mode, the list
     * and header are not moved.
     */
    public void playItem(int index) {
        imageProgressHandler.removeMessages(UPDATE_PROGRESS);
        currentDuration = 0;
        QueueItem nowPlaying = playlist.get(index);
        ui.updateHeaderInfo(nowPlaying.getMedia());
        adapter.setNowPlaying(nowPlaying);
        // The header is only moved in normal mode. This keeps an edit session's list from
        // scrolling or refreshing under the user.
        if (ui.getSelectionMode() == SelectionMode.NORMAL_MODE) {
            adapter.notifyDataSetChanged();
            ui.getPlayListHeader().setCurrentItem(index);
            ui.getPlayListView().smoothScrollToPosition(index);
        }
        updateNowPlaylingProgress("", "");
        ui.getSeekbar().setProgress(0);
        handlePrevNextButtonClickable(index);
    }

    /**
     * Updates the TextView that displays the current and total media's play time
     */
    @Override
    public void displayMediaProgress(String currentDuration, String totalDuration) {
        int index = dataQueue.getItemIndex();
        if (dataQueue.getQueueState() == QueueState.PLAYING && index != ui.getPlayListHeader().getCurrentItem()
                && index != INVALID_INDEX) {
            ui.getPlayListHeader().setOnPageChangeListener(null);
            playItem(index);
            ui.getPlayListHeader().setOnPageChangeListener(pageChangeListener);
        }

        // The first progress report after a start also clears the loading spinner. Reports are
        // ignored while the seek bar is being dragged.
        if (!freezeProgress) {
            if (ui.getLoadingBar().getVisibility() == View.VISIBLE) {
                hideLoading();
            }
            ui.updateMediaProgress(currentDuration, totalDuration);
            updateNowPlaylingProgress(currentDuration, totalDuration);
        }
    }

    @Override
    public void onRenderingStarted() {
        hideLoading();
        dataQueue.setProgressBroadcastListener(this);
        dataQueue.setQueueState(QueueState.PLAYING);
        int index = mmQueueManager.getLocalItems().indexOf(mmQueueManager.getNowPlayingItem());
        if (!isValidIndex(index)) {
            index = 0;
        }
        ui.getPlayListHeader().setOnPageChangeListener(null);
        playItem(index);
        handlePrevNextButtonClickable(index);
        ui.getPlayListHeader().setOnPageChangeListener(pageChangeListener);
        updateMediaState();
        ui.getPlayPause().setVisibility(View.VISIBLE);
        ui.updateSeekbar(View.VISIBLE, seekBarChangeListener);
        ui.getSeekbar().setProgress(0);
    }

    @Override
    public void onRenderingFinished(boolean isLastItem) {
        logger.entering(CLASS_NAME, "onRenderingFinished");

        dataQueue.setProgressBroadcastListener(null);
        ui.updateSeekbar(View.INVISIBLE, null);
        ui.getProgressDuration().setText(MultiMediaUtil.millisIntoDurationString(0));
        if (isLastItem) {
            ui.getPlayListHeader().setCurrentItem(0);
            updateMediaState();
        }

        updateNowPlaylingProgress("", "");

        logger.exiting(CLASS_NAME, "onRenderingFinished");
    }

    @Override
    public void onPauseFromTV() {
        updateMediaState();
    }

    @Override
    public void onPlayFromTV() {
        updateMediaState();
    }

    @Override
    public void onOtherMediaPushBroadcast() {
        updateMediaState();
        imageProgressHandler.removeMessages(UPDATE_PROGRESS);
        currentDuration = 0;
        updateNowPlaylingProgress("", "");
        if (mmQueueManager != null && mmQueueManager.getNowPlayingItem() != null) {
            ui.updateMediaProgress("00:00:00", mmQueueManager.getNowPlayingItem().getMedia().getDuration());
        }
    }

    @Override
    public void onMediaPushBroadcast() {
    }

    @Override
    public void onTVDMRExit() {
        logger.entering(CLASS_NAME, "onTVDMRExit");
        updateMediaState();
        imageProgressHandler.removeMessages(UPDATE_PROGRESS);
        currentDuration = 0;
        updateNowPlaylingProgress("", "");
        if (mmQueueManager != null && mmQueueManager.getNowPlayingItem() != null) {
            ui.updateMediaProgress("00:00:00", mmQueueManager.getNowPlayingItem().getMedia().getDuration());
        }
        logger.exiting(CLASS_NAME, "onTVDMRExit");
    }

    @Override
    public void onNextQueueItemPlay() {
        logger.entering(CLASS_NAME, "onNextQueueItemPlay");
        ui.getPlayListHeader().setOnPageChangeListener(null);
        playItem(dataQueue.getItemIndex());
        showLoading();
        ui.getPlayListHeader().setOnPageChangeListener(pageChangeListener);
        logger.exiting(CLASS_NAME, "onNextQueueItemPlay");
    }

    /**
     * Re-reads the queue state into playState, updates the play/pause button and clears the
     * spinner if it is shown.
     */
    private void updateMediaState() {
        logger.entering(CLASS_NAME, "updateMediaState");
        playState = dataQueue.getQueueState();
        ui.updatePlayPauseButton(playState);
        if (ui.getLoadingBar().getVisibility() == View.VISIBLE) {
            hideLoading();
        }
        logger.exiting(CLASS_NAME, "updateMediaState");
    }

    @Override
    public void onImageRendered(boolean isLastItem) {
        logger.entering(CLASS_NAME, "onImageRendered");
        hideLoading();
        int index = mmQueueManager.getLocalItems().indexOf(mmQueueManager.getNowPlayingItem());
        if (!isValidIndex(index)) {
            index = 0;
        }
        ui.getPlayListHeader().setOnPageChangeListener(null);
        playItem(index);
        ui.getPlayListHeader().setOnPageChangeListener(pageChangeListener);

        imageProgressHandler.removeMessages(UPDATE_PROGRESS);
        currentDuration = 1;
        updateImageProgress(currentDuration, 0);

        if (isLastItem) {
            mHandler.postDelayed(showFirstThumbnail, queueTimer.getTimerDelay().getDelay());
        }
        updateMediaState();

        logger.exiting(CLASS_NAME, "onImageRendered");
    }

    /**
     * The spinner and the play/pause button share a spot, so showing one hides the other.
     */
    private void showLoading() {
        ui.getLoadingBar().clearAnimation();
        ui.getLoadingBar().setVisibility(View.VISIBLE);
        ui.getLoadingBar().startAnimation(AnimationUtils.loadAnimation(activity, R.anim.animation_loading));
        ui.getPlayPause().setVisibility(View.GONE);
    }

    private void hideLoading() {
        ui.getLoadingBar().clearAnimation();
        ui.getLoadingBar().setVisibility(View.GONE);
        ui.getPlayPause().setVisibility(View.VISIBLE);
    }

    /**
     * Queues one progress tick. The total is recomputed as the timer delay divided by 1000 each
     * time, so a 5000 ms delay gives arg2 = 5.
     */
    private void updateImageProgress(int currentDuration, int delay) {

        Message message = new Message();
        message.what = UPDATE_PROGRESS;
        message.arg1 = currentDuration;
        message.arg2 = (int) (queueTimer.getTimerDelay().getDelay() / 1000);
        imageProgressHandler.sendMessageDelayed(message, delay);
    }

    /**
     * Sets the now-playing row's progress bar from TV duration strings. A null or empty current
     * value means zero. Otherwise both strings are converted to milliseconds and then to a
     * progress value. The row is skipped when it is scrolled off screen.
     */
    private void updateNowPlaylingProgress(String currentDuration, String totalDuration) {
        if (adapter != null) {
            View view = ui.getPlayListView()
                    .getChildAt(adapter.getNowPlaylingIndex() - ui.getPlayListView().getFirstVisiblePosition());
            if (view != null) {
                ViewHolder holder = (ViewHolder) view.getTag();
                if (holder != null) {
                    if (currentDuration == null || currentDuration.isEmpty()) {
                        adapter.updateProgress(holder, 0);
                    } else {
                        adapter.updateProgress(holder, MultiMediaUtil.progressFromMillisDuration(MultiMediaUtil.millisFromDurationString(currentDuration),
                                MultiMediaUtil.millisFromDurationString(totalDuration)));
                    }
                }
            }
        }
    }

    /**
     * Applies the edit session. If the temporary list is empty, every item was deleted: the
     * playlist is cleared, the queue stopped if playing, the index invalidated and the screen
     * closed. Otherwise the adapter writes the changes back, and the header gets a fresh pager
     * adapter and cover-art map positioned on the now-playing item with the page listener
     * detached.
     */
    private void handlePlaylistOnDone() {
        logger.entering(CLASS_NAME, "handlePlaylistOnDone");
        // A null temporary list takes the update path rather than the delete-all path.
        if (adapter.getTempItems() != null && adapter.getTempItems().isEmpty()) {
            playlist.clear();
            Toast.makeText(activity, R.string.MAPP_SID_PLAYLIST_BEEN_DELETED, Toast.LENGTH_SHORT).show();
            if (dataQueue.getQueueState() == QueueState.PLAYING) {
                stopRendering();
            }
            getPagerAdapter().notifyDataSetChanged();
            dataQueue.setItemIndex(INVALID_INDEX);
            finish();
            activity.finish();
        } else {
            adapter.updatePlaylist(this, dataQueue.getQueueState(), dataQueue);
            int index = mmQueueManager.getLocalItems().indexOf(mmQueueManager.getNowPlayingItem());
            coverArtMap = new HashMap<String, Bitmap>();
            pagerAdapter = new CustomPagerAdapter(activity, playlist, coverArtMap);
            PlayListViewPager viewPager = ui.getPlayListHeader();
            viewPager.setOnPageChangeListener(null);
            viewPager.setAdapter(pagerAdapter);
            // The page listener is detached while the adapter is swapped and the page restored, so
            // rebuilding the header does not start playback.
            viewPager.setCurrentItem(index);
            viewPager.setOnPageChangeListener(pageChangeListener);
            handlePrevNextButtonClickable(index);
            loadPlayListInNormalMode();
            ui.loadPlaylistContent(mmQueueManager.getLocalImageItems().size(),
                    mmQueueManager.getLocalAudioItems().size(), mmQueueManager.getLocalVideoItems().size());
        }
        logger.exiting(CLASS_NAME, "handlePlaylistOnDone");
    }

    public boolean isRepeatAll() {
        return isRepeatAll;
    }

    public void setRepeatAll(boolean isRepeatAll) {
        this.isRepeatAll = isRepeatAll;
    }

    @Override
    public void onBadMediaHandleBroadcast(int playMode) {
        logger.entering(CLASS_NAME, "onBadMediaHandleBroadcast");

        adapter.notifyDataSetChanged();
        updateMediaState();

        logger.exiting(CLASS_NAME, "onBadMediaHandleBroadcast");
    }

    @Override
    public void onQueueModeStartBroadcast() {
    }

    @Override
    public void onMediaSendError(int playMode, int errorNumber) {
        if(!playlist.isEmpty()) {
            pagerAdapter.notifyDataSetChanged();
            adapter.notifyDataSetChanged();
            if (mmQueueManager != null && mmQueueManager.getNowPlayingItem() != null) {
                ui.updateHeaderInfo(mmQueueManager.getNowPlayingItem().getMedia());
            }
            updateMediaState();
        }else{
            activity.finish();
        }
    }

    public CustomPagerAdapter getPagerAdapter() {
        return pagerAdapter;
    }

    /**
     * Steps the TV volume by one for a hardware volume key and briefly shows the new level. Any
     * key code other than VOLUME_DOWN counts as volume up.
     */
    public void controlVolumeKey(int keyCode) {
        logger.entering(CLASS_NAME, "controlVolumeKey");

        // Passing null clears every task queued on mHandler. This includes a pending
        // showFirstThumbnail and an earlier hide-volume task, so the 3-second hide timer restarts
        // on each press.
        mHandler.removeCallbacksAndMessages(null);
        int rendererVolume = mmService.getTVVolume();

        // A volume of -1 means the TV level is unavailable, so only a warning is logged.
        if (rendererVolume != -1) {
            logger.info("TV Volume: " + rendererVolume);

            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                // Volume down stops at 0. Volume up only moves from 0 to 99, so 99 becomes 100 and
                // a press at 100 is ignored.
                if (rendererVolume == 0) {
                    return;
                }
                rendererVolume--;
            } else {
                if (rendererVolume >= 0 && rendererVolume < 100) {
                    rendererVolume++;
                } else {
                    return;
                }
            }

            mmService.setTVVolume(rendererVolume);
            String volumeString = String.valueOf(rendererVolume);
            logger.info("updated TV Volume: " + rendererVolume + " volumeString " + volumeString);

            ui.getVolumeLevel().setText(volumeString);
            ui.getVolumeBar().setVisibility(View.VISIBLE);

            // Hides the volume bar 3000 ms after the last key press.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ui.getVolumeBar().setVisibility(View.GONE);
                }
            }, 3000);
        } else {
            logger.warning("Renderer Volume: " + rendererVolume);
        }
    }
}
