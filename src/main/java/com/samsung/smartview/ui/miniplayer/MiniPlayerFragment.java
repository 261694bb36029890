/*
 * Shows the media queue's current item in a small player bar, with its thumbnail, title and size
 * or artist, a count badge, and Play, Pause, Prev and Next buttons for the queue that the Twonky
 * service sends to a TV. onAttach gets the services, the shared item list and the data queue from
 * the host activity and registers for rendering callbacks. onStart runs any Action stored by
 * setAction. A button press drives the data queue's controls listener and updates the view ahead
 * of time with a loading spinner. The rendering callbacks later hide the spinner and rebuild the
 * buttons from the queue state. Delayed work goes through one Handler, using two runnables that
 * are cancelled when the view is destroyed.
 */
package com.samsung.smartview.ui.miniplayer;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static com.samsung.smartview.util.CompatibilityUtils.isPhone;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewFlipper;
import android.widget.ViewSwitcher;

import com.samsung.smartview.dlna.upnp.exception.UPnPActionException;
import com.samsung.smartview.multimedia.model.Album;
import com.samsung.smartview.multimedia.model.Music;
import com.samsung.smartview.multimedia.model.util.MediaType;
import com.samsung.smartview.multimedia.model.util.MusicUtil;
import com.samsung.smartview.multimedia.queue.model.QueueItem;
import com.samsung.smartview.service.twonky.TwonkyService;
import com.samsung.smartview.ui.components.view.TextViewLight;
import com.samsung.smartview.ui.components.view.ViewGestureDetector;
import com.samsung.smartview.ui.multimedia.activity.MultiMediaActivity;
import com.samsung.smartview.ui.multimedia.controller.queue.MultiMediaDataQueue;
import com.samsung.smartview.ui.multimedia.controller.queue.MultiMediaDataQueue.QUEUE_START_MODE;
import com.samsung.smartview.ui.multimedia.controller.queue.MultiMediaDataQueue.QueueState;
import com.samsung.smartview.ui.multimedia.controller.queue.MultiMediaDataQueue.RenderingStatusListener;
import com.samsung.smartview.ui.multimedia.controller.queue.MultiMediaQueueTimer;
import com.samsung.smartview.ui.multimedia.controller.upnp.MultiMediaTVListener;
import com.samsung.smartview.ui.multimedia.ui.MultiMediaUi;
import com.samsung.smartview.ui.playlist.PlayListActivityPhone;
import com.samsung.smartview.ui.playlist.PlayListActivityTablet;
import com.samsung.smartview.util.MediaUtils;
import com.samsung.smartview.util.ResourceUtils;
import com.samsung.smartview.util.preferences.CompanionSharedPreferences;
import com.samsung.smartview.volley.FileLoadingService;
import com.samsung.smartview.volley.local.error.LoadingError;
import com.samsung.smartview.volley.local.request.LocalVideoThumbByIdRequest;
import com.samsung.smartview.volley.local.response.Response;
import com.samsung.smartviewad.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class MiniPlayerFragment extends Fragment implements View.OnClickListener, RenderingStatusListener {

    private static final String CLASS_NAME = MiniPlayerFragment.class.getName();
    private static final Logger logger = Logger.getLogger(CLASS_NAME);
    /**
     * Placeholder thumbnails are picked once, when the class loads, by phone or tablet. They are
     * static, so every instance shares the same Drawable objects.
     */
    private static final Drawable PHOTO = ResourceUtils.getDrawable(isPhone() ? R.drawable.sv_multi_nocontent_p01 : R.drawable.sv_multi_p_thumb_list);
    private static final Drawable VIDEO = ResourceUtils.getDrawable(isPhone() ? R.drawable.sv_multi_nocontent_v01 : R.drawable.sv_multi_v_thumb_list);
    private static final Drawable MUSIC = ResourceUtils.getDrawable(isPhone() ? R.drawable.sv_multi_nocontent_m01 : R.drawable.sv_multi_m_thumb_list);
    /**
     * Target pixel size for Picasso's resize and centerCrop of photo and album-art thumbnails.
     */
    private static final int WIDTH = ResourceUtils.getDimension(isPhone() ? R.dimen.dimen_59dp_w : R.dimen.dimen_72dp_w);
    private static final int HEIGHT = ResourceUtils.getDimension(isPhone() ? R.dimen.dimen_59dp_h : R.dimen.dimen_72dp_h);
    /**
     * Pixel sizes, applied with COMPLEX_UNIT_PX in getTitleView and getSizeView.
     */
    private static final int TITLE_TXT_SIZE = ResourceUtils.getDimension(isPhone() ? R.dimen.dimen_15sp : R.dimen.dimen_17sp);
    private static final int SIZE_TXT_SIZE = ResourceUtils.getDimension(isPhone() ? R.dimen.dimen_10sp : R.dimen.dimen_14sp);
    /**
     * Milliseconds the count badge stays up after an add or a remove, before mControlRunnable
     * brings the buttons back.
     */
    private static final long ADD_COUNT_DISPLAY_TIME = 767L;
    private static final long REMOVE_COUNT_DISPLAY_TIME = 667L;
    /**
     * Request code passed to startActivityForResult when the playlist screen opens. The activity
     * that receives the result must match it.
     */
    public static final int PLAYLIST_LAUNCH_REQUEST_CODE = 100;
    private MultiMediaUi mUi;
    private Activity mActivity;
    /**
     * A Handler made this way binds to the Looper of the thread that builds the fragment. Both
     * runnables touch views, so that thread must be the UI thread.
     */
    private Handler mHandler = new Handler();
    private TextView mNoContent, mCount;
    private TextSwitcher mTitleSwitcher, mSizeSwitcher;
    private RelativeLayout mOpenPlaylist, mPlayingControl;
    private ViewFlipper mViewFlipper;
    private FrameLayout mPlay, mPause, mPrev, mNext, mLoading;
    private CompanionSharedPreferences mSharedPreferences;
    /**
     * List of queue items taken from the queue manager in onAttach. This fragment only reads it
     * and never changes it. Its size and order drive every index used here.
     */
    private List<QueueItem> mList;
    /**
     * Pending action, run and reset to NONE by onAction when onStart is called.
     */
    private Action mAction = Action.NONE;
    private MultiMediaDataQueue mDataQueue;
    private MultiMediaQueueTimer mQueueTimer;
    private TwonkyService mTwonkyService;
    private FileLoadingService mLoadingService;
    private Map<String, Album> mAlbumsMap;
    /**
     * Set by addItem when the list already held other items. showPlayingControls then swaps the
     * newly added item back to the now-playing item once the count badge ends.
     */
    private volatile boolean mDisplayFirstItem;

    /**
     * Runs a queue-timer delay after the last image has been shown. It stops the TV, shows only
     * Play, and puts the first item back on display. Pause, Prev, a Next that moves and
     * onDestroyView remove it so it cannot fire later.
     */
    private Runnable mFirstItemRunnable = new Runnable() {
        @Override
        public void run() {
            logger.entering(CLASS_NAME, " mFirstItemRunnable::run");
            mPause.setVisibility(GONE);
            mPrev.setVisibility(GONE);
            mNext.setVisibility(GONE);
            mPlay.setVisibility(VISIBLE);
            mTwonkyService.stopItem(null);
            // The list can empty while the delay runs, so it is checked before reading item 0.
            if (!mList.isEmpty()) {
                setContent(mList.get(0), false);
            }
            logger.exiting(CLASS_NAME, " mFirstItemRunnable::run");
        }
    };

    /**
     * Posted by showCount to end the count badge. showCount and onDestroyView remove it, so only
     * the latest badge timer fires.
     */
    private Runnable mControlRunnable = new Runnable() {
        @Override
        public void run() {
            showPlayingControls();
        }
    };

    /**
     * Selects what onAction does: ADD, ADD_ALL or REMOVE redraw after a list change with a count
     * badge, SET redraws the current item, RESET shows the empty state, and NONE does nothing.
     */
    public enum Action {
        NONE, ADD, ADD_ALL, REMOVE, SET, RESET
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view is inflated without being attached, because the Fragment framework adds it to
        // the container itself.
        final View view = inflater.inflate(R.layout.fragment_mini_player, container, false);
        mNoContent = (TextView) view.findViewById(R.id.txt_no_content);
        mCount = (TextView) view.findViewById(R.id.txt_count);
        mTitleSwitcher = (TextSwitcher) view.findViewById(R.id.txt_title);
        mSizeSwitcher = (TextSwitcher) view.findViewById(R.id.txt_size);
        mOpenPlaylist = (RelativeLayout) view.findViewById(R.id.open_playlist);
        mPlayingControl = (RelativeLayout) view.findViewById(R.id.playing_control);
        mPrev = (FrameLayout) view.findViewById(R.id.fl_prev);
        mPlay = (FrameLayout) view.findViewById(R.id.fl_play);
        mPause = (FrameLayout) view.findViewById(R.id.fl_pause);
        mNext = (FrameLayout) view.findViewById(R.id.fl_next);
        mLoading = (FrameLayout) view.findViewById(R.id.fl_loading);
        mViewFlipper = (ViewFlipper) view.findViewById(R.id.view_flipper);
        // When the detector consumes a touch, the layout's own touch handling is skipped. The
        // click listener set below then fires only for events the detector returns false for.
        final GestureDetector gestureDetector = new GestureDetector(mActivity, new ViewGestureDetector(mOpenPlaylist, 10));
        mOpenPlaylist.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
        mOpenPlaylist.setOnClickListener(this);
        mPrev.setOnClickListener(this);
        mPlay.setOnClickListener(this);
        mPause.setOnClickListener(this);
        mNext.setOnClickListener(this);
        // Each TextSwitcher needs its factory to build its two child TextViews before setText is
        // first called, and setContent calls it.
        mTitleSwitcher.setFactory(new ViewSwitcher.ViewFactory() {

            @Override
            public View makeView() {
                return getTitleView();
            }

        });
        mSizeSwitcher.setFactory(new ViewSwitcher.ViewFactory() {

            @Override
            public View makeView() {
                return getSizeView();
            }

        });
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        // These lookups depend on the host activity answering getSystemService for these custom
        // names.
        mTwonkyService = (TwonkyService) mActivity.getSystemService("com.samsung.companion.TWONKY_CONTROLLER");
        mDataQueue = mTwonkyService.getMultiMediaDataQueue();
        // Registration happens here, and removal happens in onDestroyView.
        mDataQueue.addRenderingStatusListener(this);
        mList = mTwonkyService.getQueueManager().getLocalItems();
        mQueueTimer = (MultiMediaQueueTimer) activity.getSystemService("com.samsung.companion.MULTI_MEDIA_QUEUE_TIMER");
        mSharedPreferences = new CompanionSharedPreferences(activity);
        mLoadingService = (FileLoadingService) mActivity.getSystemService("com.samsung.companion.FILE_LOADING_SERVICE");
        // Built once per attach. loadMusicImage looks up each track's album art in it.
        mAlbumsMap = MusicUtil.getMapWithMusicAlbums(mActivity.getContentResolver());
    }

    @Override
    public void onStart() {
        super.onStart();
        // The host activity must be a MultiMediaActivity. mUi is needed by setNoContentText and
        // onClick.
        mUi = ((MultiMediaActivity) mActivity).getController().getUI();
        setNoContentText();
        // Replays an action that was stored while the fragment was not started, now that the views
        // exist.
        onAction(mAction);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters and cancels both pending runnables, so no callback or delayed task reaches
        // the destroyed views.
        mDataQueue.removeRenderingStatusListener(this);
        removeFirstItemRunnable();
        mHandler.removeCallbacks(mControlRunnable);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Opens the playlist only when it has items, leaving edit mode first.
            case R.id.open_playlist:
                if (!mList.isEmpty()) {
                    if (mUi.isEditModeEnabled()) {
                        mUi.enableNormalMode();
                    }
                    launchPlaylistActivity();
                }
                break;
            case R.id.fl_prev:
                removeFirstItemRunnable();
                // Prev does nothing for a one-item list. Otherwise it moves when not at the start
                // or when repeat-all is on. With 3 items at index 0 and repeat-all on, item 2 is
                // shown. The target is drawn with the spinner before the TV confirms, and
                // onRenderingStarted hides the spinner.
                if (mList.size() != 1 && (getNowPlayingIndex() > 0 || mSharedPreferences.getPlayListRepeatAll())) {
                    showLoading();
                    mPlay.setVisibility(GONE);
                    mPause.setVisibility(GONE);
                    if (getNowPlayingIndex() != 0) {
                        setContent(mList.get(getNowPlayingIndex() - 1), false);
                    } else {
                        setContent(mList.get(mList.size() - 1), false);
                    }
                    mDataQueue.setQueueState(QueueState.PLAYING);
                    mDataQueue.getNowPlayingDQControlsListener().performSmallPrevClick();
                }
                break;
            case R.id.fl_play:
                // From NOT_STARTED or STOPPED, the queue starts at the current index. From PAUSED,
                // playback resumes. In any other state the press only hides Play and leaves edit
                // mode.
                if (mDataQueue.getQueueState() == QueueState.NOT_STARTED || mDataQueue.getQueueState() == QueueState.STOPPED) {
                    showLoading();
                    mPrev.setVisibility(VISIBLE);
                    mNext.setVisibility(VISIBLE);
                    mDataQueue.setItemIndex(getNowPlayingIndex());
                    mDataQueue.getNowPlayingDQControlsListener().performBigPlayClicks(getNowPlayingIndex());
                } else if (mDataQueue.getQueueState() == QueueState.PAUSED) {
                    mDataQueue.getNowPlayingDQControlsListener().performSmallPlayClick();
                    mDataQueue.setQueueState(QueueState.PLAYING);
                    setPlayingControls();
                }
                mPlay.setVisibility(GONE);
                mUi.enableNormalMode();
                // The KPI log of the previous start mode is closed and a new one opened, only when
                // the mode changes to the mini player's Play button.
                if (mDataQueue.getQueueStartMode() != QUEUE_START_MODE.MINIPLAYER_PLAY_BUTTON) {
                    mDataQueue.sendQueueStopKpiLog();
                    mDataQueue.setQueueStartKpiLog(QUEUE_START_MODE.MINIPLAYER_PLAY_BUTTON);
                }
                break;
            case R.id.fl_pause:
                removeFirstItemRunnable();
                // The state is set to PAUSED before the buttons are rebuilt, so setPlayingControls
                // shows Play with Prev and Next.
                mDataQueue.setQueueState(QueueState.PAUSED);
                mDataQueue.getNowPlayingDQControlsListener().performSmallPauseClick();
                setPlayingControls();
                break;
            case R.id.fl_next:
                // Next follows the same rule as Prev, but at the end of the list. With 3 items at
                // index 2 and repeat-all off, nothing happens. With repeat-all on, item 0 is
                // shown. The pending first-item runnable is cancelled only when the press moves.
                if (mList.size() != 1 && (getNowPlayingIndex() != mList.size() - 1 || mSharedPreferences.getPlayListRepeatAll())) {
                    removeFirstItemRunnable();
                    showLoading();
                    mPlay.setVisibility(GONE);
                    mPause.setVisibility(GONE);
                    if (getNowPlayingIndex() != mList.size() - 1) {
                        setContent(mList.get(getNowPlayingIndex() + 1), false);
                    } else {
                        setContent(mList.get(0), false);
                    }
                    mDataQueue.setQueueState(QueueState.PLAYING);
                    mDataQueue.getNowPlayingDQControlsListener().performSmallNextClick();
                }
                break;
            default:
                break;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onRenderingStarted() {
        // The TV has started rendering, so the spinner goes and the buttons show the PLAYING
        // layout.
        hideLoading();
        mDataQueue.setQueueState(QueueState.PLAYING);
        setPlayingControls();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onRenderingFinished(boolean isLastItem) {
        // Only the last item's end rewinds the display to item 0. The buttons follow whatever
        // state the queue now reports.
        if (isLastItem) {
            if (!mList.isEmpty()) {
                setPlayingControls();
                setContent(mList.get(0), false);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onImageRendered(boolean isLastItem) {
        // For the last image, mFirstItemRunnable is scheduled after the queue timer's delay. With
        // a 5000 ms delay, the bar resets to item 0 with only Play five seconds later, unless
        // Pause, Prev, Next or onDestroyView cancel it.
        hideLoading();
        mDataQueue.setQueueState(QueueState.PLAYING);
        setPlayingControls();
        if (isLastItem) {
            mHandler.postDelayed(mFirstItemRunnable, mQueueTimer.getTimerDelay().getDelay());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onQueueModeStartBroadcast() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPauseFromTV() {
        setPlayingControls();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPlayFromTV() {
        setPlayingControls();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onOtherMediaPushBroadcast() {
        hideLoading();
        setPlayingControls();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onTVDMRExit() {
        logger.entering(CLASS_NAME, "onTVDMRExit");
        hideLoading();
        setPlayingControls();
        logger.exiting(CLASS_NAME, "onTVDMRExit");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onMediaPushBroadcast() {
        hideLoading();
        setPlayingControls();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBadMediaHandleBroadcast(int playMode) {
        hideLoading();
        setPlayingControls();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onNextQueueItemPlay() {
        logger.entering(CLASS_NAME, "onNextQueueItemPlay");
        setContent();
        logger.exiting(CLASS_NAME, "onNextQueueItemPlay");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onMediaSendError(int playMode, int errorNumber) {
        // When the TV reports no contents, the bar redraws the current item, or shows the empty
        // state if the list is now empty. Any other error only restores the buttons.
        if (errorNumber == UPnPActionException.ACTION_ERROR_NO_CONTENTS) {
            if (!mList.isEmpty()) {
                setContent();
            } else {
                resetContent();
            }
        } else {
            hideLoading();
            setPlayingControls();
        }
    }

    /**
     * Remove first item runnable from handler queue.
     */
    public void removeFirstItemRunnable() {
        logger.entering(CLASS_NAME, " removeFirstItemRunnable");
        mHandler.removeCallbacks(mFirstItemRunnable);
        logger.exiting(CLASS_NAME, " removeFirstItemRunnable");
    }

    /**
     * Clamps the queue's index into the list. With 3 items, index 5 gives 2 and index -1 gives 0.
     * With an empty list and a non-negative index, the result is -1.
     */
    private int getNowPlayingIndex() {
        int size = mList.size();
        int index = mDataQueue.getItemIndex();
        if (index != -1)
            index = index < size ? index : size - 1;
        else
            index = 0;
        return index;
    }

    /**
     * Set given mAction.
     */
    public void setAction(Action action) {
        // Stores the action only. It runs on the next onStart, or on an explicit onAction call.
        mAction = action;
    }

    /**
     * Perform given mAction.
     */
    public void onAction(Action action) {
        // mAction is reset after any action, so a later onStart does not repeat it.
        switch (action) {
            case ADD:
                addItem();
                break;
            case ADD_ALL:
                addAllItems();
                break;
            case REMOVE:
                removeItem();
                break;
            case SET:
                setContent();
                break;
            case RESET:
                resetContent();
                break;
            default:
                break;
        }
        mAction = Action.NONE;
    }

    private void setContent() {
        // Draws the now-playing item. If the TV render listener reports that the next item is
        // starting, the bar shows the spinner with only Prev and Next. Otherwise the buttons
        // follow the queue state.
        setContent(mList.get(getNowPlayingIndex()), false);
        MultiMediaTVListener.TVRenderListener.TVRenderState renderState = mQueueTimer.getTvMediaListener().getRenderListener().getState();
        if (renderState == MultiMediaTVListener.TVRenderListener.TVRenderState.NEXT_STARTED_STATE) {
            showLoading();
            mPlay.setVisibility(GONE);
            mPause.setVisibility(GONE);
            mPrev.setVisibility(VISIBLE);
            mNext.setVisibility(VISIBLE);
        } else {
            hideLoading();
            setPlayingControls();
        }
    }

    private void resetContent() {
        // Empty state: image, texts, buttons and badge are cleared and the hint is shown. The
        // queue is set to NOT_STARTED, so the next Play press takes the start branch.
        mViewFlipper.removeAllViews();
        mTitleSwitcher.setText("");
        mSizeSwitcher.setText("");
        mOpenPlaylist.setVisibility(GONE);
        mPlayingControl.setVisibility(GONE);
        mCount.setVisibility(GONE);
        mNoContent.setVisibility(VISIBLE);
        mDataQueue.setQueueState(QueueState.NOT_STARTED);
    }

    private void addItem() {
        // The newly appended item slides in. When there are other items, mDisplayFirstItem brings
        // the now-playing item back after the badge. With one item, the added item is also the
        // now-playing one, at index 0.
        mDisplayFirstItem = mList.size() != 1;
        mNoContent.setVisibility(GONE);
        mOpenPlaylist.setVisibility(VISIBLE);
        mPlayingControl.setVisibility(VISIBLE);
        showCount(ADD_COUNT_DISPLAY_TIME);
        setContent(mList.get(mList.size() - 1), true);
    }

    private void addAllItems() {
        // After adding many items, the now-playing item is shown directly, without a slide and
        // without a later swap.
        mDisplayFirstItem = false;
        mNoContent.setVisibility(GONE);
        mOpenPlaylist.setVisibility(VISIBLE);
        mPlayingControl.setVisibility(VISIBLE);
        showCount(ADD_COUNT_DISPLAY_TIME);
        setContent(mList.get(getNowPlayingIndex()), false);
    }

    private void removeItem() {
        // The badge shows the new size. An empty list leads to the empty state instead of an item.
        mDisplayFirstItem = false;
        showCount(REMOVE_COUNT_DISPLAY_TIME);
        if (!mList.isEmpty()) {
            setContent(mList.get(getNowPlayingIndex()), false);
        } else {
            resetContent();
        }
    }

    /**
     * Text changes first, then the thumbnail by type. Any type other than IMAGE or VIDEO is
     * treated as music and cast to Music.
     */
    private void setContent(QueueItem item, boolean animation) {
        setTextSwitcher(item, animation);
        if (item.getType() == MediaType.IMAGE) {
            loadPhotoImage(item, animation);
        } else if (item.getType() == MediaType.VIDEO) {
            loadVideoImage(item, animation);
        } else {
            loadMusicImage(item, animation);
        }
    }

    private void showCount(long duration) {
        // Removing the earlier callback restarts the timer. With two adds 500 ms apart, the badge
        // stays until 767 ms after the second add.
        hideLoading();
        hideButtons();
        mHandler.removeCallbacks(mControlRunnable);
        mCount.setVisibility(VISIBLE);
        mCount.setText(String.valueOf(mList.size()));
        mHandler.postDelayed(mControlRunnable, duration);
    }

    private void showPlayingControls() {
        mCount.setVisibility(GONE);
        // Runs after the badge, and redraws the now-playing item only when addItem asked for it.
        if (!mList.isEmpty() && mDisplayFirstItem) {
            setContent(mList.get(getNowPlayingIndex()), false);
        }
        setPlayingControls();
    }

    private void hideButtons() {
        mPrev.setVisibility(GONE);
        mPause.setVisibility(GONE);
        mNext.setVisibility(GONE);
        mPlay.setVisibility(GONE);
    }

    private void setPlayingControls() {
        // PLAYING shows Pause, Prev and Next. PAUSED shows Play, Prev and Next. Any other state
        // shows Play alone.
        if (mDataQueue.getQueueState() == QueueState.PLAYING) {
            mPlay.setVisibility(GONE);
            mPause.setVisibility(VISIBLE);
            mPrev.setVisibility(VISIBLE);
            mNext.setVisibility(VISIBLE);
        } else if (mDataQueue.getQueueState() == QueueState.PAUSED) {
            mPause.setVisibility(GONE);
            mPlay.setVisibility(VISIBLE);
            mPrev.setVisibility(VISIBLE);
            mNext.setVisibility(VISIBLE);
        } else {
            mPause.setVisibility(GONE);
            mPrev.setVisibility(GONE);
            mNext.setVisibility(GONE);
            mPlay.setVisibility(VISIBLE);
        }
    }

    private void launchPlaylistActivity() {
        // The playlist screen class depends on phone or tablet. It slides up over an empty exit
        // animation.
        Intent intent = new Intent(mActivity, isPhone() ? PlayListActivityPhone.class : PlayListActivityTablet.class);
        mActivity.startActivityForResult(intent, PLAYLIST_LAUNCH_REQUEST_CODE);
        mActivity.overridePendingTransition(R.anim.activity_slide_up, R.anim.activity_empty_anim);
    }

    private void showLoading() {
        mLoading.setVisibility(VISIBLE);
        // The animation is reloaded on each call, and hideLoading clears it along with the
        // visibility.
        mLoading.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.animation_loading));
    }

    private void hideLoading() {
        mLoading.setVisibility(GONE);
        mLoading.clearAnimation();
    }

	private void loadPhotoImage(QueueItem item, boolean animation) {
		ImageView imageView = new ImageView(mActivity);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// A photo's thumbnail comes from the memory cache keyed by file path. Otherwise Picasso
		// loads the file into the view after it is added to the flipper. A missing or empty path
		// gets the PHOTO placeholder.
		if (item != null && item.getMedia().getPath() != null && !item.getMedia().getPath().isEmpty()) {
			Bitmap bitmap = MediaUtils.getBitmapFromMemoryCache(item.getMedia().getPath());
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			} else {
				Picasso.with(mActivity).load(new File(item.getMedia().getPath())).placeholder(PHOTO).resize(WIDTH, HEIGHT).centerCrop().into(imageView);
			}
		} else {
			imageView.setImageDrawable(PHOTO);
		}
		setViewFlipper(imageView, mList.indexOf(item), animation);
	}

	private void loadVideoImage(final QueueItem item, final boolean animation) {
		final ImageView imageView = new ImageView(mActivity);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The media id is parsed as a long, so a non-numeric id throws NumberFormatException. The
		// flipper changes only inside the callbacks, so the previous image stays until the
		// thumbnail request answers. Successful results are cached under the path, the same key
		// used by loadPhotoImage.
		LocalVideoThumbByIdRequest request = new LocalVideoThumbByIdRequest(mActivity.getContentResolver(), Long.parseLong(item.getMedia().getId()), new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap bitmap) {
				MediaUtils.addBitmapToMemoryCache(item.getMedia().getPath(), bitmap);
				imageView.setImageBitmap(bitmap);
				setViewFlipper(imageView, mList.indexOf(item), animation);
			}

		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(LoadingError error) {
				imageView.setImageDrawable(VIDEO);
				setViewFlipper(imageView, mList.indexOf(item), animation);
			}
		});
		mLoadingService.getLocalLoading().loadVideoThumbById(request, MediaUtils.class.getName());
	}

	private void loadMusicImage(final QueueItem item, final boolean animation) {
		ImageView imageView = new ImageView(mActivity);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		Music music = (Music) item.getMedia();
		String id = music.getAlbumId();
		Album album = mAlbumsMap.get(id);
		// Music thumbnails are cached by album id. If none is cached, the album art file loads
		// through Picasso. Without art, the MUSIC placeholder is used.
		Bitmap bitmap = MediaUtils.getBitmapFromMemoryCache(id);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else if (album != null && album.getArt() != null && !album.getArt().isEmpty()) {
			Picasso.with(mActivity).load(new File(album.getArt())).placeholder(MUSIC).resize(WIDTH, HEIGHT).centerCrop().into(imageView);
		} else {
			imageView.setImageDrawable(MUSIC);
		}
		setViewFlipper(imageView, mList.indexOf(item), animation);
	}

    private void setTextSwitcher(QueueItem item, boolean animation) {
        if (animation) {
            // setViewFlipper uses the same easing curve, so text and image slide together.
            Interpolator interpolator = PathInterpolatorCompat.create(0.33730f, 0.0f, 0.0f, 1.0f);
            Animation inTitleAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.mp_txt_title_trans_in);
            inTitleAnimation.setInterpolator(interpolator);
            Animation outTitleAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.mp_txt_title_trans_out);
            outTitleAnimation.setInterpolator(interpolator);
            Animation inSizeAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.mp_txt_size_trans_in);
            inSizeAnimation.setInterpolator(interpolator);
            Animation outSizeAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.mp_txt_size_trans_out);
            outSizeAnimation.setInterpolator(interpolator);
            mTitleSwitcher.setInAnimation(inTitleAnimation);
            mTitleSwitcher.setOutAnimation(outTitleAnimation);
            mSizeSwitcher.setInAnimation(inSizeAnimation);
            mSizeSwitcher.setOutAnimation(outSizeAnimation);
        } else {
            mTitleSwitcher.setInAnimation(mActivity, R.anim.mp_txt_title_fade_in);
            mTitleSwitcher.setOutAnimation(mActivity, R.anim.mp_txt_title_fade_out);
            mSizeSwitcher.setInAnimation(mActivity, R.anim.mp_txt_size_fade_in);
            mSizeSwitcher.setOutAnimation(mActivity, R.anim.mp_txt_size_fade_out);
        }
        // Audio shows title and artist. Other media show the name and a formatted byte count,
        // parsed from the size string with Long.parseLong.
        mTitleSwitcher.setText(item.getMedia().getType() == MediaType.AUDIO ? ((Music) item.getMedia()).getTitle() : item.getMedia().getName());
        mSizeSwitcher.setText(item.getMedia().getType() == MediaType.AUDIO ? ((Music) item.getMedia()).getArtist() : MediaUtils.humanReadableByteCount(Long.parseLong(item.getMedia().getSize()), false));
    }

    private TextView getTitleView() {
        TextViewLight title = new TextViewLight(mActivity);
        // Title and size views differ only in alpha and text size, chosen by device type.
        title.setAlpha(isPhone() ? 1.0f : 0.95f);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setMaxLines(1);
        title.setTextColor(Color.BLACK);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, TITLE_TXT_SIZE);
        return title;
    }

    private TextView getSizeView() {
        TextViewLight size = new TextViewLight(mActivity);
        size.setAlpha(isPhone() ? 0.5f : 0.6f);
        size.setEllipsize(TextUtils.TruncateAt.END);
        size.setMaxLines(1);
        size.setTextColor(Color.BLACK);
        size.setTextSize(TypedValue.COMPLEX_UNIT_PX, SIZE_TXT_SIZE);
        return size;
    }

    /**
     * The flipper always ends with two children showing index 1. When animated, the first call
     * adds a blank at 0. Later calls drop child 0, so the old image moves to 0 and slides out
     * while the new one at 1 slides in. Without animation, everything is cleared and the image
     * fades in over a blank.
     */
    private void setViewFlipper(ImageView imageView, int position, boolean animation) {
        if (animation) {
            Interpolator interpolator = PathInterpolatorCompat.create(0.33730f, 0.0f, 0.0f, 1.0f);
            Animation inAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.mp_img_trans_in);
            inAnimation.setInterpolator(interpolator);
            Animation outAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.mp_img_trans_out);
            outAnimation.setInterpolator(interpolator);
            mViewFlipper.setInAnimation(inAnimation);
            mViewFlipper.setOutAnimation(outAnimation);
            if (mViewFlipper.getChildCount() == 0) {
                mViewFlipper.addView(new ImageView(mActivity), 0);
                mViewFlipper.addView(imageView, 1);
            } else {
                mViewFlipper.removeViewAt(0);
                mViewFlipper.addView(imageView, 1);
            }
        } else {
            mViewFlipper.setInAnimation(mActivity, R.anim.mp_img_fade_in);
            mViewFlipper.setOutAnimation(mActivity, R.anim.mp_img_fade_out);
            mViewFlipper.removeAllViews();
            mViewFlipper.addView(new ImageView(mActivity), 0);
            mViewFlipper.addView(imageView, 1);
        }
        mViewFlipper.setDisplayedChild(1);
    }

    private void setNoContentText() {
        // Pager pages 0, 1 and 2 pick the photo, video and music hint. Any other index leaves the
        // current text.
        switch (mUi.getPagerAdapter().getCurrentIndex()) {
            case 0:
                updateNoContentText(R.string.MAPP_SID_SELECT_PHOTOS_TO_ADD_TO_THE_PLAYLIST);
                break;
            case 1:
                updateNoContentText(R.string.MAPP_SID_SELECT_VIDEOS_TO_ADD_TO_THE_PLAYLIST);
                break;
            case 2:
                updateNoContentText(R.string.MAPP_SID_SELECT_MUSIC_TO_ADD_TO_THE_PLAYLIST);
                break;
            default:
                break;
        }
    }

    /**
     * Update "No Content" TextView string resource id.
     */
    public void updateNoContentText(int sid) {
        // Takes a string resource id, which TextView resolves, not literal text.
        mNoContent.setText(sid);
    }
}
