/*
 * Owns the views of the playlist screen and offers the operations its controller calls to change
 * them. The constructor fetches the file-loading service, the queue timer and a map from music to
 * album art, then binds the views and makes the activity the click listener for the buttons, so
 * taps travel to the activity and on to the controller. The screen switches between edit and
 * normal layouts, and between the player controls and a speed panel. The speed panel's background
 * is a blurred picture of the current item: Picasso loads it for photos and album art, a thumbnail
 * request loads it for other media, and RenderScript blurs it.
 */
package com.samsung.smartview.ui.playlist;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.samsung.smartview.app.CompanionActivity;
import com.samsung.smartview.multimedia.model.Media;
import com.samsung.smartview.multimedia.model.Music;
import com.samsung.smartview.multimedia.model.util.MediaType;
import com.samsung.smartview.multimedia.model.util.MusicUtil;
import com.samsung.smartview.multimedia.queue.model.QueueItem;
import com.samsung.smartview.ui.BaseUI;
import com.samsung.smartview.ui.components.view.PlayListViewPager;
import com.samsung.smartview.ui.components.view.TextViewLight;
import com.samsung.smartview.ui.components.view.ViewGestureDetector;
import com.samsung.smartview.ui.multimedia.controller.MultiMediaController;
import com.samsung.smartview.ui.multimedia.controller.dragndrop.QueueDragAndSwapListView;
import com.samsung.smartview.ui.multimedia.controller.queue.MultiMediaDataQueue;
import com.samsung.smartview.ui.multimedia.controller.queue.MultiMediaQueueTimer;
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
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.util.Map;
import java.util.logging.Logger;

public class PlayListUi extends BaseUI {

    /**
     * Computed once at class load from dimension resources, with separate phone and tablet sizes.
     * showSpeedOptions resizes loaded pictures to this box before they are blurred.
     */
    public static final int THUMB_HEIGHT = CompatibilityUtils.isPhone() ? ResourceUtils.getDimension(R.dimen.dimen_203dp_h) : ResourceUtils
        .getDimension(R.dimen.dimen_293dp_h);
    public static final int THUMB_WIDTH = CompatibilityUtils.isPhone() ? ResourceUtils.getDimension(R.dimen.dimen_360dp_w) : ResourceUtils
        .getDimension(R.dimen.dimen_520dp_h);
    private static final Logger logger = Logger.getLogger(PlayListUi.class.getName());
    /**
     * Alpha on the 0 to 255 scale: 204 / 255 = 0.8, so the volume bar background is drawn at 80%
     * opacity.
     */
    private static final int VOLUME_BAR_OPACITY = 204;
    private TextView photo, music, video;
    private TextView edit, selectAll, delete, done;
    private TextViewLight mVolumeLevel;
    private View volumeBar;
    private TextView progressDuration, totalDuration;
    private TextView headerTitle, headerSummary;
    private ImageView speedBg, repeatAll;
    public ImageView header;
    private ImageView cancel, loading;
    private Button prev, playPause, next, more, closeSpeed, share;
    private SeekBar seekbar;
    private RelativeLayout speedSlow, speedNormal, speedFast;
    private RelativeLayout mainLayout, closeLayout, playListInfo;
    private QueueDragAndSwapListView playlistView;
    private PlayListViewPager playListHeader;
    /**
     * Only stored and returned here; nothing in this class reads it to change the layout.
     */
    private SelectionMode selectionMode = SelectionMode.NORMAL_MODE;

    /**
     * Receives the pictures Picasso loads in showSpeedOptions and blurs them with radius 20 into
     * the speed panel background, or blurs the no-content drawable on failure. It is kept in a
     * field because Picasso holds targets only weakly, and a target held nowhere else could be
     * collected before its callback runs.
     */
    Target target = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

            speedBg.setImageBitmap(createBlurredImage(bitmap, 20));
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {

            speedBg.setImageBitmap(createBlurredImage(BitmapFactory.decodeResource(activity.getResources(), R.drawable.sv_multi_nocontent_m01), 20));
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    };
    /**
     * Fallback no-content picture, used as the Picasso placeholder and as the error image in
     * loadImage.
     */
    private final Drawable thumb;
    private FileLoadingService loadingService;
    private MultiMediaQueueTimer queueTimer;
    /**
     * Filled once in the constructor, so album art that appears later is not in it. A missing
     * entry makes showSpeedOptions fall back to the blurred placeholder.
     */
    private Map<Music, String> musicAlbumArtMap;

    public PlayListUi(CompanionActivity activity, int layoutId, Bundle savedInstanceState) {
        super(activity, layoutId, savedInstanceState);
        // Both services are looked up on the application by custom names, and the casts expect
        // these exact types back.
        this.loadingService = (FileLoadingService)activity.getApplication().getSystemService("com.samsung.companion.FILE_LOADING_SERVICE");

        this.queueTimer =
            (MultiMediaQueueTimer)activity.getApplication()
                .getSystemService("com.samsung.companion.MULTI_MEDIA_QUEUE_TIMER");
        this.musicAlbumArtMap = MusicUtil.getMapWithMusicAlbumArt(activity.getContentResolver());

        thumb = ResourceUtils.getDrawable(R.drawable.sv_multi_nocontent_m01);
        // instantiate views
        initializeViews();

    }

    /**
     * Views guarded by null checks here (closeLayout, cancel, mainLayout) may be absent from a
     * layout. The buttons, text views and speed rows wired below are used without checks and must
     * exist, or construction fails with a NullPointerException.
     */
    public void initializeViews() {

        photo = (TextView)findViewById(R.id.tv_pics_count);
        music = (TextView)findViewById(R.id.tv_music_count);
        video = (TextView)findViewById(R.id.tv_video_count);
        edit = (TextView)findViewById(R.id.tv_edit);
        selectAll = (TextView)findViewById(R.id.tv_select_all);
        delete = (TextView)findViewById(R.id.tv_delete);
        done = (TextView)findViewById(R.id.tv_done);
        progressDuration = (TextView)findViewById(R.id.tv_progress_duration);
        totalDuration = (TextView)findViewById(R.id.tv_total_duration);
        headerTitle = (TextView)findViewById(R.id.tv_title);
        headerSummary = (TextView)findViewById(R.id.tv_summary);
        speedBg = (ImageView)findViewById(R.id.iv_speed_ctrl_bg);
        repeatAll = (ImageView)findViewById(R.id.iv_repeat_all);
        cancel = (ImageView)findViewById(R.id.iv_cancel);
        more = (Button)findViewById(R.id.btn_more);
        closeSpeed = (Button)findViewById(R.id.btn_close_speed);
        share = (Button)findViewById(R.id.btn_stop);
        prev = (Button)findViewById(R.id.btn_prev);
        next = (Button)findViewById(R.id.btn_next);
        playPause = (Button)findViewById(R.id.btn_play_pause);
        header = (ImageView)findViewById(R.id.iv_header);
        seekbar = (SeekBar)findViewById(R.id.seek_bar);
        playlistView = (QueueDragAndSwapListView)findViewById(R.id.list);
        playListHeader = (PlayListViewPager)findViewById(R.id.pager_playlist_header);
        speedSlow = (RelativeLayout)findViewById(R.id.rl_speed_slow);
        speedNormal = (RelativeLayout)findViewById(R.id.rl_speed_normal);
        speedFast = (RelativeLayout)findViewById(R.id.rl_speed_fast);
        closeLayout = (RelativeLayout)findViewById(R.id.rl_close);
        playListInfo = (RelativeLayout)findViewById(R.id.rl_play_list);
        mainLayout = (RelativeLayout)findViewById(R.id.main_layout);
        loading = (ImageView)findViewById(R.id.iv_loading);

        // closeLayout gets both a click listener and a touch listener. When the gesture detector
        // reports an event as consumed, onTouch returns true and the view's own click handling
        // never sees it. A click therefore reaches the activity only for touches the detector
        // leaves alone.
        if (closeLayout != null) {
            closeLayout.setOnClickListener((View.OnClickListener)activity);
            final GestureDetector gestureDetector =
                new GestureDetector(activity, new ViewGestureDetector(closeLayout, 20));
            closeLayout.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    return gestureDetector.onTouchEvent(event);
                }
            });
        }
        // Each listener is the activity cast to View.OnClickListener, which PlayListActivity
        // implements; its onClick forwards the tapped view to the controller.
        more.setOnClickListener((View.OnClickListener)activity);
        share.setOnClickListener((View.OnClickListener)activity);
        closeSpeed.setOnClickListener((View.OnClickListener)activity);
        prev.setOnClickListener((View.OnClickListener)activity);
        next.setOnClickListener((View.OnClickListener)activity);
        playPause.setOnClickListener((View.OnClickListener)activity);
        edit.setOnClickListener((View.OnClickListener)activity);
        selectAll.setOnClickListener((View.OnClickListener)activity);
        delete.setOnClickListener((View.OnClickListener)activity);
        done.setOnClickListener((View.OnClickListener)activity);
        repeatAll.setOnClickListener((View.OnClickListener)activity);

        speedSlow.setOnClickListener((View.OnClickListener)activity);
        speedNormal.setOnClickListener((View.OnClickListener)activity);
        speedFast.setOnClickListener((View.OnClickListener)activity);

        if (cancel != null) {
            cancel.setOnClickListener((View.OnClickListener)activity);
        }

        // When main_layout exists, rl_play_list and play_list_edit_layout are assumed to exist too
        // and are wired without their own null checks.
        if (mainLayout != null) {
            mainLayout.setOnClickListener((View.OnClickListener)activity);
            findViewById(R.id.rl_play_list).setOnClickListener((View.OnClickListener)activity);
            findViewById(R.id.play_list_edit_layout).setOnClickListener((View.OnClickListener)activity);
        }

        mVolumeLevel = (TextViewLight)findViewById(R.id.volume_level);
        volumeBar = findViewById(R.id.pl_volume_bar);
        volumeBar.getBackground().setAlpha(VOLUME_BAR_OPACITY);
    }

    public void loadPlaylistContent(int photoCount, int musicCount, int videoCount) {

        // String concatenation turns each count into text. Passing the int straight to setText
        // would treat it as a string resource id.
        this.photo.setText("" + photoCount);
        this.music.setText("" + musicCount);
        this.video.setText("" + videoCount);
    }

    public void updateMediaProgress(String cdr, String tdr) {

        // Both duration strings are converted to milliseconds, and MultiMediaUtil turns the pair
        // into a seekbar position. The elapsed text is shown exactly as passed in.
        int progrs = MultiMediaUtil.progressFromMillisDuration(MultiMediaUtil.millisFromDurationString(cdr), MultiMediaUtil.millisFromDurationString(tdr));
        updateProgress(progrs);
        this.progressDuration.setText(cdr);
    }

    public QueueDragAndSwapListView getPlayListView() {

        return this.playlistView;
    }

    public PlayListViewPager getPlayListHeader() {

        return playListHeader;
    }

    /**
     * In edit mode the edit bar replaces the playlist info, and the player controls turn INVISIBLE
     * so they keep their space. The dummy seekbar is removed and header paging is switched off.
     * Delete starts greyed and Done is made clickable.
     */
    public void loadPlayListInEditMode() {

        findViewById(R.id.play_list_edit_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_play_list).setVisibility(View.GONE);
        findViewById(R.id.rl_playist_control).setVisibility(View.INVISIBLE);
        findViewById(R.id.dummy_seekbar).setVisibility(View.GONE);
        playListHeader.setPagingEnabled(false);
        disableDeleteButton();
        enableDoneButton();
    }

    public void loadPlayListInNormalMode() {

        findViewById(R.id.play_list_edit_layout).setVisibility(View.GONE);
        findViewById(R.id.rl_play_list).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_playist_control).setVisibility(View.VISIBLE);
        // Exactly one of the real seekbar and the dummy placeholder is shown in the seekbar slot.
        if (seekbar.getVisibility() == View.VISIBLE) {
            findViewById(R.id.dummy_seekbar).setVisibility(View.GONE);
        } else {
            findViewById(R.id.dummy_seekbar).setVisibility(View.VISIBLE);
        }
    }

    public SelectionMode getSelectionMode() {

        return this.selectionMode;
    }

    public void setSelectionMode(SelectionMode selectionMode) {

        this.selectionMode = selectionMode;
    }

    public void updateProgress(int value) {

        seekbar.setProgress(value);
    }

    /**
     * Swaps the player controls for the speed panel and hides the header pager; showPlayerOptions
     * undoes this. The highlighted speed comes from the queue timer's current delay. The
     * background depends on media type: a photo loads from its own file, music loads its album art
     * when the map has a path for it, and any other type goes through loadImage.
     */
    public void showSpeedOptions(QueueItem nowPlaying, MultiMediaQueueTimer.TimerDelay timerDelay) {

        findViewById(R.id.rl_playist_control).setVisibility(View.INVISIBLE);
        findViewById(R.id.rl_speed_control).setVisibility(View.VISIBLE);

        if (nowPlaying.getMedia().getType() == MediaType.IMAGE) {
            // Picasso requires resize before centerCrop. The picture is scaled to THUMB_WIDTH x
            // THUMB_HEIGHT, cropped, and then delivered to target for blurring.
            Picasso.with(activity).load(new File(nowPlaying.getMedia().getPath())).placeholder(thumb).resize(THUMB_WIDTH, THUMB_HEIGHT).centerCrop()
                .into(target);
        } else if (nowPlaying.getMedia().getType() == MediaType.AUDIO) {
            // AUDIO items are cast to Music for the album art lookup.
            String imagePath = this.musicAlbumArtMap.get((Music)nowPlaying.getMedia());
            if (imagePath != null) {
                Picasso.with(activity).load(new File(imagePath)).placeholder(thumb).resize(THUMB_WIDTH, THUMB_HEIGHT).centerCrop().into(target);
            } else {
                // With no album art, the no-content drawable is decoded and blurred right here
                // instead of through Picasso.
                speedBg.setImageBitmap(createBlurredImage(BitmapFactory.decodeResource(activity.getResources(), R.drawable.sv_multi_nocontent_m01), 20));
            }
        } else {
            loadImage(nowPlaying, speedBg);
        }

        findViewById(R.id.pager_playlist_header).setVisibility(View.INVISIBLE);
        updateSpeedButtonSelection(this.queueTimer.getTimerDelay());
    }

    public void resetSpeedLayoutBackground() {

        speedBg.setImageBitmap(null);
    }

    /**
     * Returns a blurred copy of bitmap and leaves the source untouched. The pixels go into an
     * input Allocation, ScriptIntrinsicBlur writes into an output Allocation of the same type, and
     * that result is copied into the mutable copy bmOut. The intrinsic accepts radii above 0 up to
     * 25. If the blur class cannot be loaded, the copy comes back unblurred. The finally block
     * frees the allocations and the RenderScript context on every path, and each call builds a new
     * context.
     */
    private Bitmap createBlurredImage(Bitmap bitmap, int radius) {

        Bitmap bmOut = bitmap.copy(bitmap.getConfig(), true);
        RenderScript rs = RenderScript.create(activity);
        Allocation input = Allocation.createFromBitmap(rs, bitmap, Allocation.MipmapControl.MIPMAP_FULL, Allocation.USAGE_SCRIPT);
        Allocation output = Allocation.createTyped(rs, input.getType());
        try {
            // Element.U8_4 means four 8-bit channels per pixel, so the bitmaps are expected in a
            // 32-bit layout such as ARGB_8888.
            ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            script.setInput(input);
            script.setRadius(radius);
            script.forEach(output);
            output.copyTo(bmOut);
            script.destroy();
        } catch (NoClassDefFoundError er) {
            logger.warning("ScriptIntrinsicBlur class not available");
        } finally {
            input.destroy();
            output.destroy();
            rs.destroy();
        }
        return bmOut;
    }

    /**
     * Requests the media's video thumbnail by its id, parsed as a long, so a non-numeric id throws
     * NumberFormatException before any request is made. The request is queued on the file-loading
     * service under MultiMediaController.CLASS_NAME, and its listeners update iv later.
     */
    protected void loadImage(QueueItem media, final ImageView iv) {

        LocalVideoThumbByIdRequest req =
            new LocalVideoThumbByIdRequest(activity.getContentResolver(), Long.parseLong(media.getMedia().getId()), new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap response) {

                    // On success the raw thumbnail is set, center-cropped, and at once replaced by
                    // its blurred copy.
                    iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    iv.setImageBitmap(response);
                    iv.setImageBitmap(createBlurredImage(response, 20));
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(LoadingError error) {

                    // On error the fallback drawable is set, then replaced by the blurred
                    // no-content bitmap fitted to the view's center.
                    iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    iv.setImageDrawable(thumb);
                    iv.setImageBitmap(createBlurredImage(
                        BitmapFactory.decodeResource(activity.getResources(), R.drawable.sv_multi_nocontent_m01), 20));
                }
            });
        // execute asynchronous request
        loadingService.getLocalLoading().loadVideoThumbById(req, MultiMediaController.CLASS_NAME);
    }

    /**
     * Reverses showSpeedOptions. The blurred background stays in speedBg until
     * resetSpeedLayoutBackground clears it.
     */
    public void showPlayerOptions() {

        findViewById(R.id.rl_playist_control).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_speed_control).setVisibility(View.INVISIBLE);
        findViewById(R.id.pager_playlist_header).setVisibility(View.VISIBLE);
    }

    /**
     * Images hide the progress bar and show the more button. Every other type shows the bar, with
     * elapsed time reset to zero and the total taken from getDuration as milliseconds. Audio shows
     * title and artist; images and other types show name and size in readable units. Duration and
     * size arrive as strings and go through Long.parseLong, so null or non-numeric values throw.
     */
    public void updateHeaderInfo(Media media) {

        if (media.getType() == MediaType.IMAGE) {
            findViewById(R.id.rl_progress_bar).setVisibility(View.GONE);

        } else {
            findViewById(R.id.rl_progress_bar).setVisibility(View.VISIBLE);
            progressDuration.setText(MultiMediaUtil.millisIntoDurationString(0L));
            totalDuration.setText(MultiMediaUtil.millisIntoDurationString(Long.parseLong(media.getDuration())));

        }

        if (media.getType() == MediaType.IMAGE) {
            this.headerTitle.setText(media.getName());
            this.headerSummary.setText(MediaUtils.humanReadableByteCount(Long.parseLong(media.getSize()), false));
        } else if (media.getType() == MediaType.AUDIO) {
            this.headerTitle.setText(((Music)media).getTitle());
            this.headerSummary.setText(((Music)media).getArtist());
        } else {
            this.headerTitle.setText(media.getName());
            this.headerSummary.setText(MediaUtils.humanReadableByteCount(Long.parseLong(media.getSize()), false));
        }

        if (media.getType() == MediaType.IMAGE) {
            this.more.setVisibility(View.VISIBLE);

        } else {
            this.more.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Exactly one speed row is selected. Any delay other than SLOW_DELAY or NORMAL_DELAY,
     * including null, selects fast.
     */
    public void updateSpeedButtonSelection(MultiMediaQueueTimer.TimerDelay td) {

        if (td == MultiMediaQueueTimer.TimerDelay.SLOW_DELAY) {
            speedSlow.setSelected(true);
            speedNormal.setSelected(false);
            speedFast.setSelected(false);
        } else if (td == MultiMediaQueueTimer.TimerDelay.NORMAL_DELAY) {
            speedSlow.setSelected(false);
            speedNormal.setSelected(true);
            speedFast.setSelected(false);
        } else {
            speedSlow.setSelected(false);
            speedNormal.setSelected(false);
            speedFast.setSelected(true);
        }
    }

    /**
     * Only PLAYING shows the pause icon; any other state shows play. PLAYING and PAUSED show
     * share, previous and next; every other state, null included, removes them with GONE.
     */
    public void updatePlayPauseButton(MultiMediaDataQueue.QueueState state) {

        if (state == MultiMediaDataQueue.QueueState.PLAYING) {
            playPause.setBackgroundResource(R.drawable.playlist_pause_button_selector);
        } else {
            playPause.setBackgroundResource(R.drawable.playlist_play_button_selector);
        }

        if (state == MultiMediaDataQueue.QueueState.PLAYING || state == MultiMediaDataQueue.QueueState.PAUSED) {
            share.setVisibility(View.VISIBLE);
            prev.setVisibility(View.VISIBLE);
            next.setVisibility(View.VISIBLE);
        } else {
            share.setVisibility(View.GONE);
            prev.setVisibility(View.GONE);
            next.setVisibility(View.GONE);
        }

    }

    public void setPreviousButtonEnabled(boolean isEnabled) {

        prev.setEnabled(isEnabled);
    }

    public void setNextButtonisEnabled(boolean isEnabled) {

        next.setEnabled(isEnabled);
    }

    /**
     * Sets the background drawable rather than the selected flag: on uses the repeat selector, off
     * uses a fixed off icon.
     */
    public void setRepeatAllState(boolean isSelected) {

        if (isSelected) {
            repeatAll.setBackground(activity.getResources().getDrawable(R.drawable.playlist_repeat_button_selector));
        } else {
            repeatAll.setBackground(activity.getResources().getDrawable(R.drawable.sv_full_list_ic_repeat_off));
        }
    }

    public void setVisibilityofEditMore(int visibility) {

        findViewById(R.id.rl_play_list).setVisibility(visibility);
    }

    /**
     * Dummy seekbar visibility follows the listener, not the visibility argument: a null listener
     * shows the placeholder, and a listener hides it.
     */
    public void updateSeekbar(int visibility, SeekBar.OnSeekBarChangeListener seekBarChangeListener) {

        seekbar.setVisibility(visibility);
        seekbar.setOnSeekBarChangeListener(seekBarChangeListener);
        if (seekBarChangeListener != null) {
            findViewById(R.id.dummy_seekbar).setVisibility(View.GONE);
        } else {
            findViewById(R.id.dummy_seekbar).setVisibility(View.VISIBLE);
        }

    }

    /**
     * Only the dummy placeholder is toggled here; the real seekbar's enabled state and listener
     * are untouched.
     */
    public void enableSeekbar() {

        findViewById(R.id.dummy_seekbar).setVisibility(View.GONE);
    }

    public void disableSeekbar() {

        findViewById(R.id.dummy_seekbar).setVisibility(View.VISIBLE);
    }

    public SeekBar getSeekbar() {

        return seekbar;
    }

    public ImageView getLoadingBar() {

        return loading;
    }

    public TextView getSelectAll() {

        return selectAll;
    }

    public Button getPlayPause() {

        return this.playPause;
    }

    public TextView getProgressDuration() {

        return progressDuration;
    }

    public TextViewLight getVolumeLevel() {

        return mVolumeLevel;
    }

    public View getVolumeBar() {

        return volumeBar;
    }

    /**
     * closeLayout slides up, while one fade-in Animation instance is shared by the playlist info,
     * the close button and the control panel, so the three fade together. playListInfo and
     * rl_playist_control must exist, since neither is null-checked.
     */
    public void setPlayerAnimation() {

        Animation animation;
        animation = AnimationUtils.loadAnimation(activity, R.anim.playlist_item_trans_up);
        if (closeLayout != null) {
            closeLayout.startAnimation(animation);
        }
        animation = AnimationUtils.loadAnimation(activity, R.anim.playlist_icon_fade_in);
        playListInfo.startAnimation(animation);
        View view = findViewById(R.id.btn_close);
        if (view != null) {
            view.startAnimation(animation);
        }
        findViewById(R.id.rl_playist_control).startAnimation(animation);
    }

    /**
     * Only the text colour changes, with phone and tablet using different colour resources. The
     * click listener stays, so taps on delete still reach the activity whether it looks enabled or
     * not.
     */
    public void enableDeleteButton() {

        if (CompatibilityUtils.isPhone()) {
            delete.setTextColor(activity.getResources().getColor(R.color.COLOR_000000));
        } else {
            delete.setTextColor(activity.getResources().getColor(R.color.COLOR_CC000000));
        }
    }

    public void disableDeleteButton() {

        delete.setTextColor(activity.getResources().getColor(R.color.COLOR_66000000));
    }

    public void applyLocalisation() {

        ((TextView)findViewById(R.id.tv_speed)).setText(R.string.COM_TV_SID_SPEED);
        ((TextView)findViewById(R.id.tv_speed_slow)).setText(R.string.COM_SID_SLOW);
        ((TextView)findViewById(R.id.tv_speed_normal)).setText(R.string.COM_SID_NORMAL);
        ((TextView)findViewById(R.id.tv_speed_fast)).setText(R.string.COM_SID_FAST);
        ((TextView)findViewById(R.id.tv_close_speed)).setText(R.string.COM_SID_OK);
        edit.setText(R.string.COM_SID_EDIT);
        delete.setText(R.string.COM_SID_DELETE);
        done.setText(R.string.COM_SID_DONE);
    }

    /**
     * Done keeps its listener, but setClickable(false) stops it from producing clicks until
     * enableDoneButton, which edit mode calls.
     */
    public void disableDoneButton() {

        done.setClickable(false);
    }

    public void enableDoneButton() {

        done.setClickable(true);
    }

}
