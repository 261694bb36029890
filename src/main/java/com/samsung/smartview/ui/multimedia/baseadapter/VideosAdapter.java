/*
 * Binds a list of local video Images into a grid whose cells use one of six layouts: a normal
 * thumbnail cell, an inline muted preview, a sending cell with a loading animation, a
 * playback-control cell, blank padding and a trailing bottom spacer. Three position fields choose
 * the special layouts: mPreviewPosition, mVideoSendPosition and mVideoPlayPosition. Click
 * handlers, queue-manager state and the TV callbacks of MultiMediaBaseAdapterInterface change
 * those positions, then call notifyDataSetChanged so getView rebinds. In edit mode, taps toggle
 * items in the queue manager's local list, and checkSelectState keeps the select-all label in
 * step. Progress and play/pause updates from the TV reach the visible row directly through
 * getViewHolder instead of through a rebind.
 */
package com.samsung.smartview.ui.multimedia.baseadapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.samsung.smartview.multimedia.model.Image;
import com.samsung.smartview.multimedia.model.util.MediaType;
import com.samsung.smartview.multimedia.queue.MultiMediaQueueManager;
import com.samsung.smartview.multimedia.queue.model.QueueItem;
import com.samsung.smartview.service.twonky.TwonkyService;
import com.samsung.smartview.ui.miniplayer.MiniPlayerFragment;
import com.samsung.smartview.ui.multimedia.activity.MultiMediaActivity;
import com.samsung.smartview.ui.multimedia.activity.VideoFragment;
import com.samsung.smartview.ui.multimedia.adapter.MultiMediaBaseAdapterInterface;
import com.samsung.smartview.ui.multimedia.controller.queue.MultiMediaQueueTimer;
import com.samsung.smartview.ui.multimedia.controller.upnp.MultiMediaTVListener;
import com.samsung.smartview.ui.multimedia.ui.MultiMediaUi;
import com.samsung.smartview.ui.multimedia.ui.SelectionMode;
import com.samsung.smartview.ui.multimedia.util.MultiMediaUtil;
import com.samsung.smartview.util.CompatibilityUtils;
import com.samsung.smartview.util.MediaUtils;
import com.samsung.smartview.util.ResourceUtils;
import com.samsung.smartview.volley.FileLoadingService;
import com.samsung.smartview.volley.local.error.LoadingError;
import com.samsung.smartview.volley.local.request.LocalVideoThumbByIdRequest;
import com.samsung.smartview.volley.local.response.Response;
import com.samsung.smartviewad.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.logging.Logger;

/**
 * VideosAdapter holds the logic for displaying the grid of videos.
 */
public class VideosAdapter extends ArrayAdapter<Image> implements MultiMediaBaseAdapterInterface {

    private static final String CLASS_NAME = VideosAdapter.class.getName();
    private static final Logger logger = Logger.getLogger(CLASS_NAME);

    /**
     * Shown when no time is known; its 8-character length is also what getDuration uses to decide
     * whether an hours field is missing.
     */
    private static final String START_TIME = "00:00:00";
    /**
     * Equals -1, which is what ArrayAdapter.getPosition returns for an item not in the list, so a
     * now-playing item absent from this grid maps straight to no position.
     */
    private static final int INVALID_POSITION = -1;
    /**
     * View type ids returned by getItemViewType; list recycling keeps a scrap pile per type, so
     * every id must stay below ITEM_COUNT.
     */
    private static final int ITEM_TYPE_NORMAL = 0;
    private static final int ITEM_TYPE_VIDEO_PREVIEW = 1;
    private static final int ITEM_TYPE_VIDEO_SEND = 2;
    private static final int ITEM_TYPE_VIDEO_PLAY = 3;
    private static final int ITEM_TYPE_NORMAL_DUMMY = 4;
    private static final int ITEM_TYPE_MARGIN_BOTTOM = 5;
    private static final int ITEM_COUNT = 6;
    /**
     * Height given to the seek bar's parent while idle and while being dragged; applied by
     * changeSeekBar from the touch callbacks.
     */
    private final int SEEK_BAR_HEIGHT_NORMAL =
            ResourceUtils.getDimension(CompatibilityUtils.isPhone() ? R.dimen.dimen_19dp_h : R.dimen.dimen_33dp_h);
    private final int SEEK_BAR_HEIGHT_PRESSED =
            ResourceUtils.getDimension(CompatibilityUtils.isPhone() ? R.dimen.dimen_28dp_h : R.dimen.dimen_36dp_h);
    /**
     * Size of the blank padding cells; on tablets width and height read the same resource, so
     * those cells are square.
     */
    private final int THUMBNAIL_WIDTH =
            ResourceUtils.getDimension(CompatibilityUtils.isPhone() ? R.dimen.dimen_346dp_w : R.dimen.dimen_242dp_w);
    private final int THUMBNAIL_HEIGHT =
            ResourceUtils.getDimension(CompatibilityUtils.isPhone() ? R.dimen.dimen_130dp_h : R.dimen.dimen_242dp_w);
    /**
     * Height of the trailing spacer cell, picked by mMarginBottom: the larger value when queued
     * local items exist or edit mode is on.
     */
    private static final int MARGIN_BOTTOM =
            ResourceUtils.getDimension(CompatibilityUtils.isPhone() ? R.dimen.dimen_85dp_h : R.dimen.dimen_110dp_h);
    private static final int MARGIN_BOTTOM_NORMAL =
            ResourceUtils.getDimension(CompatibilityUtils.isPhone() ? R.dimen.dimen_0dp : R.dimen.dimen_30dp_h);

    /**
     * Evaluated once when the adapter is built: 1 on phones, 3 for tablet portrait, 5 for tablet
     * landscape; getCount pads the grid to whole rows of this width.
     */
    private final int COLUMN_SIZE =
            (CompatibilityUtils.isPhone() ? 1 :
                    (ResourceUtils.getConfiguration().orientation ==
                            Configuration.ORIENTATION_PORTRAIT ? 3 : 5));

    /**
     * Adapter positions that get the preview, send and play layouts; INVALID_POSITION means no
     * cell uses that layout.
     */
    private int mPreviewPosition = INVALID_POSITION;
    private int mVideoSendPosition = INVALID_POSITION;
    private int mVideoPlayPosition = INVALID_POSITION;
    private int mVideoUnselectId = CompatibilityUtils.isPhone() ?
            R.drawable.sv_cm_multi_unsel_02 : R.drawable.sv_multi_check_nor;
    private int mVideoSelectId = CompatibilityUtils.isPhone() ?
            R.drawable.sv_cm_multi_sel_02 : R.drawable.sv_multi_check_sel;
    private int mVideoThumbnailId = CompatibilityUtils.isPhone() ?
            R.drawable.sv_multi_nocontent_v01 : R.drawable.sv_multi_v_thumb_list;
    /**
     * True while the user drags the play seek bar, so updateProgress leaves the bar alone and TV
     * progress reports do not fight the drag.
     */
    private volatile boolean mFreezeProgress;
    private FileLoadingService mLoadingService;
    private MultiMediaActivity mActivity;
    private List<Image> mList;
    private SelectionMode mSelection;
    private MultiMediaUi mUi;
    private GridItemListener mItemListener;
    private TwonkyService mTwonkyService;
    private MultiMediaQueueManager mQueueManager;
    private MultiMediaQueueTimer mQueueTimer;
    private boolean mMarginBottom;

    /**
     * Fetches the loading, Twonky and queue-timer services by name before decideViewType runs,
     * because decideViewType reads the queue manager, the UI and the timer's render state. The
     * select-all state is worked out up front only in edit mode.
     */
    public VideosAdapter(Activity activity, int resource, List<Image> objects, GridItemListener listener) {
        super(activity, resource, objects);
        mLoadingService =
                (FileLoadingService) activity.getApplication().getSystemService(
                        "com.samsung.companion.FILE_LOADING_SERVICE");
        mActivity = (MultiMediaActivity) activity;
        mList = objects;
        mUi = mActivity.getController().getUI();
        mItemListener = listener;
        mTwonkyService =
                (TwonkyService) activity.getSystemService(
                        "com.samsung.companion.TWONKY_CONTROLLER");
        mQueueManager = mTwonkyService.getQueueManager();
        mQueueTimer = (MultiMediaQueueTimer) activity.getApplication().getSystemService("com.samsung.companion.MULTI_MEDIA_QUEUE_TIMER");
        decideViewType();
        if (mUi.isEditModeEnabled()) {
            checkSelectState();
        }
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        ViewHolder holder;

        // A fresh row is inflated for the layout of this position's view type; recycled rows
        // arrive with the same type, so their tag already holds a matching holder.
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater)
                    getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            holder = new ViewHolder();

            switch (getItemViewType(position)) {

                case ITEM_TYPE_NORMAL: {
                    row = inflater.inflate(R.layout.multimedia_data_videos_grid_item, parent, false);
                    holder.thumbnail = (ImageView) row.findViewById(R.id.img_video_thumbnail);
                    holder.title = (TextView) row.findViewById(R.id.txt_video_title);
                    holder.duration = (TextView) row.findViewById(R.id.txt_video_duration);
                    holder.previewPlay = (FrameLayout) row.findViewById(R.id.fl_preview_play);
                    holder.select = (ImageView) row.findViewById(R.id.iv_video_select);
                    holder.dummy = row.findViewById(R.id.dummy);
                    holder.unsupported = (ImageView) row.findViewById(R.id.video_unsupported);
                    row.setTag(holder);
                    break;
                }

                case ITEM_TYPE_VIDEO_PREVIEW: {
                    row = inflater.inflate(R.layout.multimedia_preview_video, parent, false);
                    holder.videoView = (VideoView) row.findViewById(R.id.video_view);
                    holder.frameLayout = (FrameLayout) row.findViewById(R.id.frame_layout);
                    holder.previewStop = (FrameLayout) row.findViewById(R.id.fl_preview_stop);
                    row.setTag(holder);
                    break;
                }

                case ITEM_TYPE_VIDEO_SEND: {
                    row = inflater.inflate(R.layout.multimedia_send_video, parent, false);
                    holder.thumbnail = (ImageView) row.findViewById(R.id.img_video_thumbnail);
                    holder.title = (TextView) row.findViewById(R.id.txt_video_title);
                    holder.send = (FrameLayout) row.findViewById(R.id.fl_send);
                    row.setTag(holder);
                    break;
                }

                case ITEM_TYPE_VIDEO_PLAY: {
                    row = inflater.inflate(R.layout.multimedia_playing_video, parent, false);
                    holder.thumbnail = (ImageView) row.findViewById(R.id.img_video_thumbnail);
                    holder.title = (TextView) row.findViewById(R.id.txt_video_title);
                    holder.time = (TextView) row.findViewById(R.id.txt_video_time);
                    holder.duration = (TextView) row.findViewById(R.id.txt_video_duration);
                    holder.play = (ImageView) row.findViewById(R.id.img_play);
                    holder.pause = (ImageView) row.findViewById(R.id.img_pause);
                    holder.stop = (ImageView) row.findViewById(R.id.img_stop);
                    holder.seekBar = (SeekBar) row.findViewById(R.id.seek_bar);
                    row.setTag(holder);
                    break;
                }
                // Padding and spacer rows are bare Views with no tag, so when reused the holder
                // below is null; their binding branches never touch it.
                case ITEM_TYPE_NORMAL_DUMMY: {
                    row = new View(mActivity);
                    break;
                }
                case ITEM_TYPE_MARGIN_BOTTOM: {
                    row = new View(mActivity);
                    break;
                }
            }
        } else {
            holder = (ViewHolder) row.getTag();
        }

        // Null for padding and spacer positions, which lie past the end of the list; only the
        // branches for list positions read it.
        final Image videoItem = getItem(position);

        switch (getItemViewType(position)) {

            case ITEM_TYPE_NORMAL: {
                // Skips rebinding when the row already shows this item's path, so scrolling back
                // over a bound row does not reload its thumbnail or reset its listeners.
                if (holder.path == null || !holder.path.equals(videoItem.getPath())) {
                    holder.path = videoItem.getPath();
                    holder.title.setText(videoItem.getName());
                    String duration = videoItem.getDuration();
                    holder.duration.setText(duration != null ? getDuration
                            (duration) : START_TIME);
                    holder.thumbnail.setOnClickListener(new GridItemClick(videoItem, position));
                    holder.previewPlay.setOnClickListener(new GridItemClick(videoItem, position));
                    // Long-press toggles queue membership, like a tap in edit mode: an item
                    // already in the local list is removed and shown unselected, otherwise it is
                    // queued in QUEUE_MODE with the current time in milliseconds as its id string.
                    // Outside edit mode it returns false, so the long-press is left unconsumed.
                    holder.thumbnail.setOnLongClickListener(new View.OnLongClickListener() {

                        @Override
                        public boolean onLongClick(View v) {

                            if (!mUi.isEditModeEnabled()) {
                                return false;
                            }
                            // The membership test doubles as the selected flag; the mini player is
                            // told ADD or REMOVE so it stays in step, then checkSelectState
                            // recomputes the select-all label.
                            if (mQueueManager.willBeDuplicateLocalItem(videoItem)) {
                                holder.select.setImageResource(mVideoUnselectId);
                                mQueueManager.deleteItemFromLocalList(videoItem);
                                mUi.performAction(MiniPlayerFragment.Action.REMOVE);
                            } else {
                                holder.select.setImageResource(mVideoSelectId);
                                mQueueManager.addLocalItem(new QueueItem(videoItem, Long.toString(Calendar
                                        .getInstance().getTimeInMillis()), QueueItem
                                        .PlayMode.QUEUE_MODE));
                                mUi.performAction(MiniPlayerFragment.Action.ADD);
                            }
                            checkSelectState();
                            return true;
                        }
                    });

                    setThumbnail(holder, position);
                }

                // Runs on every bind, not only on a path change, because edit mode can change
                // without the path changing. A missing size, a size of "0" or a shown duration of
                // 00:00:00 (also shown when duration is null) marks the row unsupported and removes
                // its thumbnail click handlers.
                if (videoItem.getSize() == null || videoItem.getSize().equals("0") || holder.duration.getText().toString
                        ().equals("00:00:00")) {
                    holder.thumbnail.setOnClickListener(null);
                    holder.thumbnail.setOnLongClickListener(null);
                    holder.unsupported.setVisibility(View.VISIBLE);
                    holder.dummy.setBackgroundColor(0xB3FFFFFF);
                    holder.dummy.setVisibility(View.VISIBLE);
                    holder.previewPlay.setVisibility(View.GONE);
                    holder.select.setVisibility(View.GONE);
                } else {
                    holder.previewPlay.setVisibility(View.VISIBLE);
                    holder.unsupported.setVisibility(View.GONE);
                    holder.dummy.setBackgroundColor(0x1A000000);

                    if (!mUi.isEditModeEnabled()) {
                        holder.select.setVisibility(View.GONE);
                        holder.dummy.setVisibility(View.GONE);
                        holder.previewPlay.setVisibility(View.VISIBLE);
                    } else {
                        holder.select.setVisibility(View.VISIBLE);
                        holder.dummy.setVisibility(View.VISIBLE);
                        holder.previewPlay.setVisibility(View.GONE);
                        if (mQueueManager.willBeDuplicateLocalItem(videoItem)) {
                            holder.select.setImageResource(mVideoSelectId);
                        } else {
                            holder.select.setImageResource(mVideoUnselectId);
                        }
                    }
                }
                break;
            }

            // Inline preview: a tap on the stop button or on the frame goes to GridItemClick,
            // which stops the preview or sends the item.
            case ITEM_TYPE_VIDEO_PREVIEW: {
                if (holder.path == null || !holder.path.equals(videoItem.getPath())) {
                    holder.path = videoItem.getPath();
                    holder.previewStop.setOnClickListener(new GridItemClick(videoItem, position));
                    holder.frameLayout.setOnClickListener(new GridItemClick(videoItem, position));

                    // The video view is hidden and shown again before a new path is set on it;
                    // playback starts once the player reports it is prepared.
                    holder.videoView.setVisibility(View.GONE);
                    holder.videoView.setVisibility(View.VISIBLE);
                    holder.videoView.setVideoPath(holder.path);
                    holder.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            stopVideoPreview();
                        }
                    });
                    // Returning true marks the error as handled, so the completion listener is not
                    // invoked for a failed preview.
                    holder.videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            return true;
                        }
                    });
                    // Preview playback is silent: volume is set to zero on both channels as soon
                    // as it starts.
                    holder.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            holder.videoView.start();
                            mp.setVolume(0f, 0f);
                        }
                    });
                }
                break;
            }

            // Sending cell: shows the title and thumbnail with a loading animation until
            // onRenderingStarted switches this position to the play layout.
            case ITEM_TYPE_VIDEO_SEND: {
                if (holder.path == null || !holder.path.equals(videoItem.getPath())) {
                    holder.path = videoItem.getPath();
                    holder.title.setText(videoItem.getName());
                    holder.send.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.animation_loading));
                    setThumbnail(holder, position);
                }
                break;
            }

            // Play-control cell starts at 00:00:00 with progress 0 and the pause button shown,
            // since playback on the TV is assumed to be running; displayMediaProgress and the TV
            // play/pause callbacks then update it in place.
            case ITEM_TYPE_VIDEO_PLAY: {
                if (holder.path == null || !holder.path.equals(videoItem.getPath())) {
                    holder.path = videoItem.getPath();
                    holder.title.setText(videoItem.getName());
                    holder.time.setText(START_TIME);
                    String duration = videoItem.getDuration();
                    holder.duration.setText(duration != null ? getDuration(duration) : START_TIME);
                    holder.seekBar.setProgress(0);
                    holder.play.setVisibility(View.GONE);
                    holder.pause.setVisibility(View.VISIBLE);

                    // Progress changes are ignored here; only the release of a drag seeks, using
                    // the bar's final progress value.
                    holder.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                            // Guarded by the flag so repeated start callbacks do not resize again;
                            // the bar grows to the pressed height while held.
                            if (!mFreezeProgress) {
                                changeSeekBar(seekBar, SEEK_BAR_HEIGHT_PRESSED);
                                mFreezeProgress = true;
                            }
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                            if (mFreezeProgress) {
                                changeSeekBar(seekBar, SEEK_BAR_HEIGHT_NORMAL);
                                mFreezeProgress = false;
                            }

                            // The seek goes to the now-playing controls listener of the data queue
                            // after the flag is cleared, so later progress reports move the bar
                            // again.
                            mTwonkyService.getMultiMediaDataQueue().getNowPlayingDQControlsListener().seekMedia(seekBar.getProgress());
                        }
                    });
                    // Stop asks the service to stop playback, then clears the send and play
                    // positions through onRenderingFinished so this cell returns to the normal
                    // layout.
                    holder.stop.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mTwonkyService.stopItem(null);
                            onRenderingFinished();
                        }
                    });
                    // Play and pause swap their own visibility right away, before the TV confirms;
                    // onPauseFromTV and onPlayFromTV apply the same swap for changes that start on
                    // the TV.
                    holder.pause.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            holder.pause.setVisibility(View.GONE);
                            holder.play.setVisibility(View.VISIBLE);
                            mTwonkyService.getMultiMediaDataQueue().getNowPlayingDQControlsListener().performSmallPauseClick();
                        }
                    });
                    holder.play.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            holder.play.setVisibility(View.GONE);
                            holder.pause.setVisibility(View.VISIBLE);
                            mTwonkyService.getMultiMediaDataQueue().getNowPlayingDQControlsListener().performSmallPlayClick();
                        }
                    });
                    setThumbnail(holder, position);
                }
                break;
            }

            // Padding cells fill out the last grid row and take no clicks.
            case ITEM_TYPE_NORMAL_DUMMY: {
                row.setLayoutParams(new AbsListView.LayoutParams(THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT));
                row.setOnClickListener(null);
                break;
            }
            // Spacer row after the padding; it spans the row width and its height depends on
            // mMarginBottom as set by decideViewType.
            case ITEM_TYPE_MARGIN_BOTTOM: {
                if (mMarginBottom) {
                    row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup
                            .LayoutParams.MATCH_PARENT, MARGIN_BOTTOM));
                } else {
                    row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup
                            .LayoutParams.MATCH_PARENT, MARGIN_BOTTOM_NORMAL));
                }
                row.setOnClickListener(null);
                break;
            }
        }

        return row;
    }

    /**
     * One holder class serves every layout; fields a layout lacks stay null, which is why callers
     * that get a holder by position null-check the views they use. path records the item bound to
     * the row and drives the rebinding and stale-callback checks.
     */
    private class ViewHolder {

        private ImageView thumbnail;
        private TextView title;
        private TextView time;
        private TextView duration;
        private FrameLayout previewPlay;
        private FrameLayout previewStop;
        private FrameLayout send;
        private ImageView select;
        private ImageView play;
        private ImageView pause;
        private ImageView stop;
        private SeekBar seekBar;
        private FrameLayout frameLayout;
        private VideoView videoView;
        private View dummy;
        private String path;
        private ImageView unsupported;
    }

    /**
     * Pads the count up to whole rows and adds one spacer cell. Example: 7 videos with 3 columns
     * gives overflow 1, rows 3, count 3 * 3 + 1 = 10, so positions 7 and 8 are padding and 9 is
     * the spacer. An empty list yields 0 with no spacer.
     */
    @Override
    public int getCount() {
        int count = mList.size();
        if (count != 0) {
            int overflow = count % COLUMN_SIZE;
            int rows = count / COLUMN_SIZE + (overflow != 0 ? 1 : 0);
            count = rows * COLUMN_SIZE + 1; //adding last margin item(empty item)
        }
        return count;
    }

    /**
     * Positions past the end of the list are padding or spacer cells and have no item.
     */
    @Override
    public Image getItem(int position) {
        if (position < mList.size()) {
            return mList.get(position);
        }
        return null;
    }

    /**
     * Checked in this order: preview, send, play, then normal for any list position, spacer for
     * the final position, padding for the rest. With 7 videos in 3 columns, position 9 is the
     * spacer and 7 and 8 are padding.
     */
    @Override
    public int getItemViewType(int position) {

        return position == mPreviewPosition ? ITEM_TYPE_VIDEO_PREVIEW : position == mVideoSendPosition ? ITEM_TYPE_VIDEO_SEND :
                position == mVideoPlayPosition ? ITEM_TYPE_VIDEO_PLAY :
                        position < mList.size() ? ITEM_TYPE_NORMAL : position == getCount() - 1 ?
                                ITEM_TYPE_MARGIN_BOTTOM : ITEM_TYPE_NORMAL_DUMMY;
    }

    @Override
    public int getViewTypeCount() {
        return ITEM_COUNT;
    }

    /**
     * Only a now-playing video in PUSH_MODE counts; queued playback and other media types give
     * INVALID_POSITION. The lookup uses ArrayAdapter.getPosition, which returns -1 when the item
     * is not in this list.
     */
    private int getPlayingItemPosition() {
        QueueItem queueItem = mQueueManager.getNowPlayingItem();
        return queueItem != null && queueItem.getMedia().getType() == MediaType.VIDEO &&
                queueItem.getPlayMode() == QueueItem.PlayMode.PUSH_MODE ?
                getPosition((Image) queueItem.getMedia()) : INVALID_POSITION;
    }

    /**
     * Decides which item shows the send or the play layout and whether the bottom margin is enlarged.
     */
    private void decideViewType() {
        // Edit mode suppresses both the send and play layouts, even while a video is pushed.
        int position = getPlayingItemPosition();
        if (position != INVALID_POSITION && !mUi.isEditModeEnabled()) {
            MultiMediaTVListener.TVRenderListener.TVRenderState renderState =
                    mQueueTimer.getTvMediaListener().getRenderListener().getState();
            // While the TV reports NEXT_STARTED_STATE the item is still being sent, so it gets the
            // loading cell; any other render state shows the play controls.
            if (renderState == MultiMediaTVListener.TVRenderListener.TVRenderState.NEXT_STARTED_STATE) {
                mVideoSendPosition = position;
                mVideoPlayPosition = INVALID_POSITION;
            } else {
                mVideoPlayPosition = position;
                mVideoSendPosition = INVALID_POSITION;
            }
        } else {
            mVideoPlayPosition = INVALID_POSITION;
            mVideoSendPosition = INVALID_POSITION;
        }
        // The larger spacer is used whenever the local queue has items or edit mode is on; only an
        // empty queue outside edit mode keeps the normal height.
        if (mQueueManager.getLocalItems().size() <= 0 && !mUi.isEditModeEnabled()) {
            mMarginBottom = false;
        } else {
            mMarginBottom = true;
        }
    }

    /**
     * A cached bitmap is used at once. On a phone a portrait bitmap is cropped by getBitmap and
     * centred on black, while every other bitmap is centre-cropped. A cache miss shows the
     * placeholder drawable and starts an asynchronous load.
     */
    private void setThumbnail(ViewHolder holder, int position) {
        Bitmap bitmap = MediaUtils.getBitmapFromMemoryCache(holder.path);

        if (bitmap != null) {
            if (CompatibilityUtils.isPhone() && bitmap.getHeight() > bitmap.getWidth()) {
                holder.thumbnail.setImageBitmap(getBitmap(bitmap, position));
                holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER);
                holder.thumbnail.setBackgroundColor(Color.BLACK);
            } else {
                holder.thumbnail.setImageBitmap(bitmap);
                holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        } else {
            holder.thumbnail.setImageResource(mVideoThumbnailId);
            holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            loadThumbnail(holder, position);
        }
    }

    /**
     * Crops the bitmap to its own width and a fixed height: the 130dp height for normal cells and
     * the 195dp height for the send and play cells.
     */
    private Bitmap getBitmap(Bitmap bitmap, int position) {
        return ThumbnailUtils.extractThumbnail(bitmap, bitmap.getWidth(),
                position != mVideoSendPosition && position != mVideoPlayPosition ?
                        ResourceUtils.getDimension(R.dimen.dimen_130dp_h) : ResourceUtils.getDimension(R.dimen.dimen_195dp_h));
    }

    /**
     * Loads the thumbnail by the item's numeric id, parsed with Long.parseLong, so a non-numeric
     * id throws NumberFormatException here.
     */
    private void loadThumbnail(final ViewHolder holder, final int position) {
        final Image videoItem = getItem(position);
        LocalVideoThumbByIdRequest request = new LocalVideoThumbByIdRequest(
                getContext().getContentResolver(),
                Long.parseLong(videoItem.getId()),
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        // The holder may have been recycled for another item before the load
                        // finished; the result is applied, and cached under the path, only while
                        // the holder still shows this item.
                        if (holder.path.equals(videoItem.getPath())) {
                            MediaUtils.addBitmapToMemoryCache(videoItem.getPath(), bitmap);
                            if (CompatibilityUtils.isPhone() && bitmap.getHeight() > bitmap.getWidth()) {
                                holder.thumbnail.setImageBitmap(getBitmap(bitmap, position));
                                holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER);
                                holder.thumbnail.setBackgroundColor(Color.BLACK);
                            } else {
                                holder.thumbnail.setImageBitmap(bitmap);
                                holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(LoadingError error) {
                        // On failure the placeholder is set only if the holder still belongs to
                        // this item; stopVideoPreview can set a holder's path to null, hence the
                        // null check.
                        if (holder.path != null && holder.path.equals(videoItem.getPath())) {
                            holder.thumbnail.setImageResource(mVideoThumbnailId);
                        }
                    }
                }
        );
        mLoadingService.getLocalLoading().loadVideoThumbById(request, MediaUtils.class.getName());
    }

    /**
     * Derives the select-all mode and label from how many valid videos are in the local video
     * queue. A video counts as valid when it has a path, a size other than "0" and a duration
     * other than "0".
     */
    public void checkSelectState() {
        List<String> playingItems = new ArrayList<String>();
        int selectedItems = 0;

        for (int j = 0; j < mQueueManager.getLocalVideoItems().size(); j++) {
            playingItems.add(mQueueManager.getLocalVideoItems().get(j).getMedia().getPath());
        }

        // Counts selected valid items but stops at the first unselected valid item once a
        // selection has been seen. Example: valid A, B, C with A and C queued counts A, then
        // breaks at B, giving 1. The count reaches the valid total only when all valid items are
        // selected, and it is 0 only when none are.
        for (int i = 0; i < mList.size(); i++) {
            Image item = mList.get(i);
            if (item.getPath() != null && item.getSize() != null && !item.getSize().equals("0") && item.getDuration() != null && !item.getDuration().equals("0")) {
                if (playingItems.contains(item.getPath())) {
                    selectedItems++;
                } else if (selectedItems > 0) {
                    break;
                }
            }
        }

        // Total of valid items, using the same test, for comparison with the selected count.
        int validitemsize = 0;
        for (int i = 0; i < mList.size(); i++) {
            Image item = mList.get(i);
            if (item.getPath() != null && item.getSize() != null && !item.getSize().equals("0") && item.getDuration() != null && !item.getDuration().equals("0")) {
                validitemsize++;
            }
        }
        // Checked first, so a list with no valid items (0 == 0) lands in select-all mode with the
        // deselect label. Otherwise none selected gives deselect-all mode, and a partial selection
        // gives multi-select, both showing the select label.
        if (selectedItems == validitemsize) {
            mSelection = SelectionMode.VIDEO_SELECT_ALL_MODE;
            mUi.setSelecAllText(R.string.COM_SID_DESELECT_ALL_KR_CANCEL_ALL);
        } else if (selectedItems == 0) {
            mSelection = SelectionMode.VIDEO_DESELECT_ALL_MODE;
            mUi.setSelecAllText(R.string.COM_SID_SELECT_ALL);
        } else {
            mSelection = SelectionMode.MULTI_SELECT_MODE;
            mUi.setSelecAllText(R.string.COM_SID_SELECT_ALL);
        }
    }

    /**
     * Handles the select-all toggle: select-all mode flips to deselect-all, and any other mode,
     * multi-select included, flips to select-all. The label is set to match before the queue is
     * changed.
     */
    @Override
    public void onSubActionBarStateChanged() {

        if (mSelection == SelectionMode.VIDEO_SELECT_ALL_MODE) {
            mUi.setSelecAllText(R.string.COM_SID_SELECT_ALL);
            mSelection = SelectionMode.VIDEO_DESELECT_ALL_MODE;
        } else {
            mUi.setSelecAllText(R.string.COM_SID_DESELECT_ALL_KR_CANCEL_ALL);
            mSelection = SelectionMode.VIDEO_SELECT_ALL_MODE;
        }

        // Applies the new mode to the local queue; addAllItems and removeAllItems also notify the
        // mini player.
        if (mSelection == SelectionMode.VIDEO_SELECT_ALL_MODE) {

            addAllItems();
        } else if (mSelection == SelectionMode.VIDEO_DESELECT_ALL_MODE) {

            removeAllItems();
        } else if (mSelection == SelectionMode.MULTI_SELECT_MODE) {

            checkSelectState();
        }

        // Recomputes the special positions and stops any preview; stopVideoPreview ends with
        // notifyDataSetChanged, which redraws the selection marks.
        decideViewType();
        stopVideoPreview();
    }

    /**
     * Progress reports matter only while a play-control cell exists; times arrive as strings and
     * are converted in updateProgress.
     */
    @Override
    public void displayMediaProgress(String currentPosition, String totalDuration) {
        if (mVideoPlayPosition != INVALID_POSITION) {
            updateProgress(mVideoPlayPosition, currentPosition, totalDuration);
        }
    }

    /**
     * Once rendering starts the sending cell is cleared and the now-playing position, if any, gets
     * the play layout. In edit mode nothing changes, matching decideViewType.
     */
    @Override
    public void onRenderingStarted() {
        logger.entering(CLASS_NAME, "onRenderingStarted");
        if (!mUi.isEditModeEnabled()) {
            mVideoSendPosition = INVALID_POSITION;
            mVideoPlayPosition = getPlayingItemPosition();
            notifyDataSetChanged();
        }
    }

    /**
     * resetParams must run before the play position is cleared, because it looks up the row by
     * that position to zero its time and seek bar.
     */
    @Override
    public void onRenderingFinished() {
        resetParams();
        mVideoSendPosition = INVALID_POSITION;
        mVideoPlayPosition = INVALID_POSITION;
        notifyDataSetChanged();
    }

    /**
     * Mirrors a pause made on the TV by showing the play button. If the row is off screen or is
     * not a play-control row, the holder or its buttons are null and nothing happens.
     */
    @Override
    public void onPauseFromTV() {
        if (mVideoPlayPosition != INVALID_POSITION) {
            ViewHolder holder = getViewHolder(mVideoPlayPosition);
            if (holder != null && holder.pause != null && holder.play != null) {
                holder.pause.setVisibility(View.GONE);
                holder.play.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onPlayFromTV() {
        if (mVideoPlayPosition != INVALID_POSITION) {
            ViewHolder holder = getViewHolder(mVideoPlayPosition);
            if (holder != null && holder.pause != null && holder.play != null) {
                holder.play.setVisibility(View.GONE);
                holder.pause.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Another media push, TV exit, a send error, a queue-mode start and a bad-media broadcast each
     * end the push display the same way, through onRenderingFinished.
     */
    @Override
    public void onOtherMediaPushBroadcast() {
        onRenderingFinished();
    }

    @Override
    public void onTVDMRExit() {
        onRenderingFinished();
    }

    @Override
    public void onMediaPushBroadcast() {
        // Do nothing
    }

    @Override
    public void onImageRendered() {
        logger.entering(CLASS_NAME, "onImageRendered");
    }

    @Override
    public void onMediaSendError(int playMode, int errorNumber) {
        onRenderingFinished();
    }

    @Override
    public void onQueueModeStartBroadcast() {
        logger.entering(CLASS_NAME, "onQueueModeStartBroadcast");
        onRenderingFinished();
    }

    @Override
    public void onNextQueueItemPlay() {
        // Do nothing
    }

    @Override
    public void onBadMediaHandleBroadcast(int playMode) {
        onRenderingFinished();

    }

    /**
     * Called when the underlying data changes: the selection state is refreshed in edit mode, the
     * special positions are recomputed, and the preview is stopped, which also triggers the
     * redraw.
     */
    @Override
    public void notifyAdapter() {
        if (mUi.isEditModeEnabled()) {
            checkSelectState();
        }
        decideViewType();
        stopVideoPreview();
    }

    /**
     * Queues each valid item not already in the local list, each with a timestamp id and
     * QUEUE_MODE, then tells the mini player ADD_ALL once.
     */
    private void addAllItems() {

        for (Image item : mList) {

            if (!mQueueManager.willBeDuplicateLocalItem(item) && item.getSize() != null && !item.getSize().equals("0") && item.getDuration() != null && !item.getDuration().equals("0")) {

                mQueueManager.addLocalItem(new QueueItem(item, Long.toString(Calendar.getInstance()
                        .getTimeInMillis()), QueueItem.PlayMode.QUEUE_MODE));
            }
        }
        mUi.performAction(MiniPlayerFragment.Action.ADD_ALL);
    }

    /**
     * Deletes every item of this list from the local queue, valid or not, then tells the mini
     * player REMOVE once.
     */
    private void removeAllItems() {
        for (Image item : mList) {
            mQueueManager.deleteItemFromLocalList(item);
        }
        mUi.performAction(MiniPlayerFragment.Action.REMOVE);
    }

    /**
     * Skipped while the user is dragging or the row is not on screen. Otherwise the time text and
     * a seek bar progress derived from the current and total durations are set.
     */
    private void updateProgress(int playingItemPosition, String currentTime, String duration) {

        ViewHolder holder = getViewHolder(playingItemPosition);
        if (!mFreezeProgress && holder != null && holder.time != null && holder.seekBar != null) {
            holder.time.setText(currentTime);
            int progress = MultiMediaUtil.progressFromMillisDuration(
                    MultiMediaUtil.millisFromDurationString(currentTime),
                    MultiMediaUtil.millisFromDurationString(duration));
            holder.seekBar.setProgress(progress);
        }
    }

    /**
     * Reaches the grid through the pager's item at index 1 and maps the adapter position to a
     * child index by subtracting the first visible position. ViewGroup.getChildAt returns null for
     * an index outside the children, so off-screen positions and INVALID_POSITION give null; the
     * tag is null for padding rows.
     */
    @Nullable
    private ViewHolder getViewHolder(int playingItemPosition) {
        GridView gridView = ((VideoFragment) mUi.getPagerAdapter().getItem(1)).getVideoGrid();
        if (gridView != null) {
            View view = gridView.getChildAt(playingItemPosition - gridView.getFirstVisiblePosition());
            if (view != null) {
                return (ViewHolder) view.getTag();
            }
        }
        return null;
    }

    /**
     * Resizes the seek bar's parent rather than the bar itself: it is given full width, the
     * requested height and bottom alignment in its own parent. Those params are RelativeLayout
     * ones, so the parent's container must be a RelativeLayout.
     */
    private void changeSeekBar(SeekBar seekBar, int height) {
        View parentView = (View) seekBar.getParent();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        parentView.setLayoutParams(layoutParams);
    }

    /**
     * Click handler bound to one item and position when a row binds; in edit mode the item is read
     * again through getItem(position).
     */
    private class GridItemClick implements View.OnClickListener {

        private Image image;
        private int position;

        GridItemClick(Image image, int position) {

            this.image = image;
            this.position = position;
        }

        @Override
        public void onClick(View v) {

            // The holder comes from the tag on the clicked view's parent, so a clickable view must
            // sit directly inside the row root for this cast to find it.
            if (mUi.isEditModeEnabled()) {
                ViewHolder holder = (ViewHolder) ((View) v.getParent()).getTag();

                if (mQueueManager.willBeDuplicateLocalItem(getItem(position))) {
                    holder.select.setImageResource(mVideoUnselectId);
                    mQueueManager.deleteItemFromLocalList(getItem(position));
                    mUi.performAction(MiniPlayerFragment.Action.REMOVE);
                } else {
                    holder.select.setImageResource(mVideoSelectId);
                    mQueueManager.addLocalItem(new QueueItem(getItem(position), Long.toString(Calendar.getInstance().getTimeInMillis
                            ()), QueueItem.PlayMode.QUEUE_MODE));
                    mUi.performAction(MiniPlayerFragment.Action.ADD);
                }

                checkSelectState();

            } else {
                // Starting a preview only records the position; the rebind turns that cell into
                // the preview layout, which begins playback when prepared.
                if (v.getId() == R.id.fl_preview_play) {
                    mPreviewPosition = position;
                    notifyDataSetChanged();
                } else if (v.getId() == R.id.fl_preview_stop) {
                    stopVideoPreview();
                } else if (v.getId() == R.id.img_video_thumbnail || v.getId() == R.id.frame_layout) {
                    // Sends the item and shows the loading cell at once; decideViewType and
                    // onRenderingStarted later move it to the play layout. A preview running in
                    // the same cell is stopped first.
                    mItemListener.onItemClick(image, position);
                    mVideoSendPosition = position;
                    mVideoPlayPosition = INVALID_POSITION;
                    if (mPreviewPosition == position) {
                        stopVideoPreview();
                    }
                    notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Stops the previewing VideoView if its row is visible and clears the holder's path, so the
     * next bind of that holder fully rebinds. The preview position is cleared even when the row is
     * off screen.
     */
    private void stopVideoPreview() {
        ViewHolder holder = getViewHolder(mPreviewPosition);
        if (holder != null && holder.videoView != null) {
            holder.videoView.stopPlayback();
            holder.path = null;
        }
        mPreviewPosition = INVALID_POSITION;
        notifyDataSetChanged();
    }

    /**
     * Zeros the time and seek bar on the visible play-control row; nothing happens when that row
     * is off screen.
     */
    private void resetParams() {
        ViewHolder holder = getViewHolder(mVideoPlayPosition);

        if (holder != null && holder.time != null && holder.seekBar != null) {
            holder.time.setText(START_TIME);
            holder.seekBar.setProgress(0);
        }
    }

    /**
     * Stops the preview once its cell leaves the visible range firstVisibleItem to
     * firstVisibleItem + visibleItemCount - 1. Example: first 6 and count 9 keep positions 6 to
     * 14.
     */
    public void onScroll(int firstVisibleItem, int visibleItemCount) {
        if (mPreviewPosition != INVALID_POSITION && (mPreviewPosition < firstVisibleItem || mPreviewPosition > firstVisibleItem + visibleItemCount - 1)) {
            stopVideoPreview();
        }
    }

    /**
     * Receives taps that send an item; GridItemClick calls it before switching that cell to the
     * sending layout.
     */
    public interface GridItemListener {

        void onItemClick(Image image, int position);
    }

    /**
     * Strings with a colon but not 8 characters long get an hours field prepended, so "05:30"
     * becomes "00:05:30". Strings without a colon are read as milliseconds and formatted by
     * MultiMediaUtil; a non-numeric value there throws NumberFormatException.
     */
    private String getDuration(String duration) {
        if (duration.contains(":")) {
            if (duration.length() != START_TIME.length()) {
                duration = "00:" + duration;
            }
        } else {
            duration = MultiMediaUtil.millisIntoDurationString(Long.parseLong(duration));
        }
        return duration;
    }
}
