/*
 * Drives a full-screen music player that plays a list of local tracks on a TV through a shared
 * playlist and mirrors the TV's playback state. onCreate reads shuffle, repeat and play state from
 * the application's playlist, then onCreateView loads the track list named by the activity's
 * intent extras, hands it to that playlist and, in play-all mode, starts playback. Renderer
 * callbacks arrive through the registered RenderingStatusListener and are posted to the UI thread
 * to refresh title, art, times and buttons. Button clicks either call the playlist directly or
 * queue playlist calls on a single background thread; the two seek bars control position and
 * volume.
 */
package com.samsung.multiscreen.msf20.fragments.Media;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.activities.MusicPlayAllListActivity;
import com.samsung.multiscreen.msf20.multimedia.MediaUtils;
import com.samsung.multiscreen.msf20.multimedia.RenderedMediaInfo;
import com.samsung.multiscreen.msf20.multimedia.RenderingStatusListener;
import com.samsung.multiscreen.msf20.multimedia.queue.MediaItem;
import com.samsung.multiscreen.msf20.multimedia.queue.MultiMediaPlaylist;
import com.samsung.multiscreen.msf20.multimedia.queue.PlayListRepeatOptions;
import com.samsung.multiscreen.msf20.multimedia.queue.PlayListStatus;
import com.samsung.multiscreen.msf20.multimedia.sdk.MultiMediaWrapper;
import com.samsung.multiscreen.msf20.multimedia.sdk.TVStateListener;
import com.samsung.multiscreen.msf20.multimedia.sort.MusicSortCategory;
import com.samsung.multiscreen.msf20.multiscreen.ble.wow.Util;
import com.samsung.multiscreen.msf20.multiscreen.providers.DMRProvider;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.views.ResourceUtils;
import com.samsung.multiscreen.msf20.views.TextView400;
import com.samsung.multiscreen.msf20.views.TextView600;
import com.samsung.smartview.multimedia.control.MultiMediaControlHandler;
import com.samsung.smartview.multimedia.model.Album;
import com.samsung.smartview.multimedia.model.Media;
import com.samsung.smartview.multimedia.model.Music;
import com.samsung.smartview.multimedia.model.util.MusicUtil;
import com.samsung.smartview.util.CompatibilityUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class MediaPlayAllMusicFragment extends Fragment implements RenderingStatusListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private static final String TAG = MediaPlayAllMusicFragment.class.getSimpleName();

    /**
     * Intent extra keys read in getMusicInfo. The playlist click sends its extras under the
     * literal keys "category", "id" and "name", which match the values of CATEGORY, ID and NAME.
     */
    public static String STARTING_INDEX = "STARTING_INDEX";
    public static String IS_PLAYALL = "isplayall";
    public static String ID = "id";
    public static String CATEGORY = "category";
    public static String NAME = "name";
    public static String PLAYING_INDEX = "playingIndex";

    /**
     * Album art size is picked once, when the class loads, from the phone or non-phone dimension
     * resources; onCreateView applies it to the art view.
     */
    private static final int DIMEN_MUSIC_ART_HEIGHT = ResourceUtils.getDimension(CompatibilityUtils.isPhone()
        ? R.dimen.dimen_466dp_h
        : R.dimen.dimen_1100dp_h);
    private static final int DIMEN_MUSIC_ART_WIDTH = ResourceUtils.getDimension(CompatibilityUtils.isPhone()
        ? R.dimen.dimen_360dp_w
        : R.dimen.dimen_800dp_w);

    /**
     * Marks mCurrentPlayingItemIndex or mToBePlayedItemIndex as having no track; both playlist
     * reorder methods return early on it.
     */
    private static final int INVALID_INDEX = -1;
    private static final String DELIMITER_IN_DURATION = ":";
    private static final String ZERO_PROGRESS = "00:00";
    private static final int ZERO = 0;
    /**
     * Alpha for a disabled rewind or forward button; setAlphaAndEnableState pairs it with
     * setEnabled so the dimmed look matches the state.
     */
    private static float DISABLED_ALPHA = 0.5f;
    private static float ENABLED_ALPHA = 1.0f;
    private static final int REQUEST_CODE = 100;

    /**
     * True when the screen was opened to start playing from STARTING_INDEX; false when it attaches
     * to playback already running at PLAYING_INDEX.
     */
    public boolean isPlayAll;
    private boolean mShuffleOn;
    private boolean mRepeatOn;
    /**
     * True while the play icon is shown, meaning playback is not running. The play/pause click
     * reads it to pick pause or resume, and the renderer callbacks set it.
     */
    private boolean mShowPlayImage;
    private int mStartingIndex;
    /**
     * Index into mMusicList of the track now playing; it has to be remapped whenever mMusicList is
     * reordered.
     */
    private int mCurrentPlayingItemIndex;
    /**
     * Start track for play-all mode, passed to playMediaList; init sets it to INVALID_INDEX when
     * not in play-all mode.
     */
    private int mToBePlayedItemIndex;
    /**
     * Latest volume seek bar value. It is volatile because the UI thread writes it and the
     * scheduler thread reads it in mRunnable.
     */
    private volatile int mProgress;
    private TextView400 mLeftTime;
    private TextView400 mCurrentTime;
    private ImageView mShuffle;
    private ImageView mRepeat;
    private ImageView mRewind;
    private ImageView mPlayPause;
    private ImageView mForward;
    private ImageView mMusicBack;
    private ImageView mMusicPlayList;
    private ImageView mMusicArt;
    private ImageView mMusicArtDummy;
    private SeekBar mSeekBar;
    private List<Music> mMusicList = new ArrayList<>();
    /**
     * The unshuffled order of mMusicList, saved when shuffling and copied back when shuffle is
     * turned off.
     */
    private List<Music> mBackupPlaylist = null;
    /**
     * Created afresh for each volume drag and shut down when the drag ends.
     */
    private ScheduledExecutorService mScheduler;
    /**
     * Albums keyed by album id, loaded once in onCreate and used by setMusicArt to find art file
     * paths.
     */
    private Map<String, Album> mAlbums;

    private TextView400 mMusicAlbum;
    private TextView600 mMusicSongTitle;
    private TextView400 mMusicArtist;

    private SeekBar mVolume;

    private ImageButton mBack;

    private MusicSortCategory mCategory;
    private String mID;
    private String mName;

    private MultiMediaPlaylist mMultiMediaPlaylist;
    private MultiMediaWrapper mMultiMediaWrapper;
    /**
     * Runs playlist calls triggered by clicks off the UI thread, one at a time and in click order;
     * onDestroy shuts it down.
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAlbums = MusicUtil.getMapWithMusicAlbums(getContext().getContentResolver());
        mMultiMediaPlaylist = SmartViewApplication.getInstance().getMultiMediaPlaylist();
        mMultiMediaWrapper = SmartViewApplication.getInstance().getMultiMediaWrapper();
        TVStateListener.getInstance().registerRenderingStatusListener(this);
        if (mMultiMediaPlaylist != null) {
            mShuffleOn = mMultiMediaPlaylist.isShuffleOn();
            // Any repeat option other than REPEAT_OFF counts as repeat on.
            mRepeatOn = mMultiMediaPlaylist.getRepeatOptions() == PlayListRepeatOptions.REPEAT_OFF ? false : true;
            // PAUSED, STOPPED and UNKNOWN all show the play icon, so only states outside these
            // three show pause.
            mShowPlayImage = mMultiMediaPlaylist.getPlayListStatus() == PlayListStatus.PAUSED
                || mMultiMediaPlaylist.getPlayListStatus() == PlayListStatus.STOPPED
                || mMultiMediaPlaylist.getPlayListStatus() == PlayListStatus.UNKNOWN;
        } else {
            Log.w(TAG, "mMultiMediaPlaylist is null");
            mShuffleOn = false;
            mRepeatOn = false;
            mShowPlayImage = true;
        }
        // Starts empty; it is filled only when a list is shuffled or when a playlist result
        // arrives.
        mBackupPlaylist = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.playall_music_fragment, container, false);
        mMusicArtDummy = (ImageView) view.findViewById(R.id.playall_music_art_dummy);
        mMusicArt = (ImageView) view.findViewById(R.id.playall_music_art);
        // Replaces the layout params with FrameLayout params of the size chosen at class load, so
        // the art view is expected to sit inside a FrameLayout.
        mMusicArt.setLayoutParams(new FrameLayout.LayoutParams(DIMEN_MUSIC_ART_WIDTH, DIMEN_MUSIC_ART_HEIGHT));
        mMusicAlbum = (TextView400) view.findViewById(R.id.playall_music_album);
        mMusicSongTitle = (TextView600) view.findViewById(R.id.playall_music_songtitle);
        mMusicArtist = (TextView400) view.findViewById(R.id.playall_music_artist);
        mShuffle = (ImageView) view.findViewById(R.id.img_shuffle);
        mRepeat = (ImageView) view.findViewById(R.id.img_repeat);
        mRewind = (ImageView) view.findViewById(R.id.img_rwd);
        mPlayPause = (ImageView) view.findViewById(R.id.img_play_pause);
        mForward = (ImageView) view.findViewById(R.id.img_fwd);
        mMusicBack = (ImageView) view.findViewById(R.id.playall_music_back);
        mMusicPlayList = (ImageView) view.findViewById(R.id.playall_music_playlist);
        mSeekBar = (SeekBar) view.findViewById(R.id.playall_music_seek_bar);
        mLeftTime = (TextView400) view.findViewById(R.id.playall_music_current_progress);
        mCurrentTime = (TextView400) view.findViewById(R.id.playall_music_duration);
        mBack = (ImageButton) view.findViewById(R.id.playall_arrow_down_icon);
        mShuffle.setOnClickListener(this);
        mRepeat.setOnClickListener(this);
        mRewind.setOnClickListener(this);
        mPlayPause.setOnClickListener(this);
        mForward.setOnClickListener(this);
        mMusicBack.setOnClickListener(this);
        mMusicPlayList.setOnClickListener(this);
        mBack.setOnClickListener(this);
        mVolume = (SeekBar) view.findViewById(R.id.seek_bar_volume);
        if (mMultiMediaPlaylist != null) {
            getMusicInfo();
            init();
            if (isPlayAll) {
                // Uses mToBePlayedItemIndex after init because, with shuffle on, init has moved
                // the start track to index 0 of a reordered list.
                mMultiMediaPlaylist.playMediaList(mToBePlayedItemIndex, false);
            }
        } else {
            Log.w(TAG, "mMultiMediaPlaylist == null");
        }

        // The position bar and the volume bar use different listeners: the inner one seeks, this
        // fragment's own methods set volume.
        mSeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        mVolume.setOnSeekBarChangeListener(this);
        setVolume();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.v(TAG, "onStart ENTRY");
        MediaItem mediaItem = RenderedMediaInfo.getInstance().getNowRenderingMediaItem();

        if (mediaItem != null && mediaItem.getPlayMode() == MediaItem.PlayMode.QUEUE_MODE
            && mMusicList.contains(mediaItem.getMedia())
            && (mMultiMediaPlaylist.getPlayListStatus() == PlayListStatus.PLAYING
            || mMultiMediaPlaylist.getPlayListStatus() == PlayListStatus.PAUSED)) {
            int index = mMusicList.indexOf(mediaItem.getMedia());
            Music music = mMusicList.get(index);
            mMusicAlbum.setText(music.getAlbumName());
            mMusicSongTitle.setText(music.getTitle());
            mMusicArtist.setText(music.getArtist());
            setMusicArt(index);
        }
        Log.v(TAG, "onStart EXIT");
    }

    /**
     * Looks up the track's album in mAlbums. With an art path it loads that file with Glide as a
     * bitmap, skipping the memory cache and using the default drawable on error; without an album
     * or art path it shows the default drawable at once.
     */
    private void setMusicArt(int currentPlayingItemIndex) {
        Log.v(TAG, "setMusicArt ENTRY");
        Album album = mAlbums.get(mMusicList.get(currentPlayingItemIndex).getAlbumId());
        if (album != null && album.getArt() != null && !album.getArt().isEmpty()) {
            Glide.with(getContext())
                    .load(new File(album.getArt()))
                    .asBitmap()
                    .skipMemoryCache(true)
                    .error(R.drawable.music_1_1_full)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            mMusicArt.setImageBitmap(resource);
                        }
                    });
        } else {
            mMusicArt.setImageResource(R.drawable.music_1_1_full);
        }
        Log.v(TAG, "setMusicArt EXIT");
    }

    /**
     * Copies the TV volume from the wrapper into the volume bar. A negative value leaves the bar
     * unchanged. Without a wrapper the hosting activity is closed.
     */
    private void setVolume() {
        if (mMultiMediaWrapper == null) {
            getActivity().finish();
            return;
        }
        int volume = mMultiMediaWrapper.getVolume();
        if (volume >= 0) {
            mVolume.setProgress(volume);
        }
    }

    /**
     * Reads the launch intent: mode, category, id and name, then only one of the two index extras
     * depending on the mode, so the other index keeps its current value. The category selects
     * which MusicUtil query fills mMusicList; a category matching none of the five keeps the
     * existing list. The list is handed to the playlist, and rewind and forward are set by
     * position only when both repeat and shuffle are off.
     */
    private void getMusicInfo() {
        Intent data = getActivity().getIntent();
        isPlayAll = data.getExtras().getBoolean(IS_PLAYALL);
        mCategory = (MusicSortCategory) data.getExtras().getSerializable(CATEGORY);
        mID = data.getStringExtra(ID);
        mName = data.getStringExtra(NAME);

        if (isPlayAll) {
            mStartingIndex = data.getExtras().getInt(STARTING_INDEX);
        } else {
            mCurrentPlayingItemIndex = data.getExtras().getInt(PLAYING_INDEX);
        }

        if (mCategory == MusicSortCategory.ALBUMS) {
            mMusicList = MusicUtil.
                getAlbumMusicOrderedByTitle(getActivity().getContentResolver(), mID);
        } else if (mCategory == MusicSortCategory.ARTISTS) {
            mMusicList = MusicUtil.
                getArtistMusicOrderedByAlbumId(getActivity().getContentResolver(), mID);
        } else if (mCategory == MusicSortCategory.GENRES) {
            mMusicList = MusicUtil.
                getGenreSongsOrderedByTitle(getActivity().getContentResolver(), mID);
        } else if (mCategory == MusicSortCategory.PLAYLISTS) {
            mMusicList = MusicUtil.
                getPlaylistByID(getActivity().getContentResolver(), mID);
        } else if (mCategory == MusicSortCategory.SONGS) {
            mMusicList = MusicUtil.
                getMusicTracksOrderedByTitle(getActivity().getContentResolver());
        }
        mMultiMediaPlaylist.setMusicPlaylist(mMusicList);
        if (!mRepeatOn && !mShuffleOn) {
            setRewindForwardStatus(isPlayAll ? mStartingIndex : mCurrentPlayingItemIndex);
        } else {
            enableRewindForward();
        }

        Log.d(TAG, "getMusicInfo isPlayAll " + isPlayAll + " mCategory " + mCategory
            + " mID " + mID + " mName " + mName + " mStartingIndex " + mStartingIndex
            + " mCurrentPlayingItemIndex " + mCurrentPlayingItemIndex);

    }

    /**
     * Redraws the whole screen for one track: repeat, shuffle and play icons from their flags,
     * art, texts, a zero elapsed time, and the full track length as the remaining time.
     */
    private void initUI(final int currentPlayingItemIndex) {
        Log.d(TAG, "initUI AlbumID " + mMusicList.get(currentPlayingItemIndex).getAlbumId());
        setRepeatImage();
        setShuffleImage();
        setPlayPauseImage();
        setMusicArt(currentPlayingItemIndex);
        mMusicAlbum.setText(mMusicList.get(currentPlayingItemIndex).getAlbumName());
        mMusicSongTitle.setText(mMusicList.get(currentPlayingItemIndex).getTitle());
        mMusicArtist.setText(mMusicList.get(currentPlayingItemIndex).getArtist());
        mCurrentTime.setText(ZERO_PROGRESS);
        String duration = mMusicList.get(currentPlayingItemIndex).getDuration();
        if (duration != null) {
            // The duration is parsed as milliseconds. Only the text after the first colon is
            // shown, so a string such as 01:03:25 shows as 03:25.
            String currentProgressHours = Util.millisIntoDurationString(Long.parseLong(duration));
            int firstPosition = currentProgressHours.indexOf(DELIMITER_IN_DURATION);
            mLeftTime.setText(currentProgressHours.substring(firstPosition + 1));
        }
    }

    /**
     * Chooses the starting track and applies any shuffle already active. In play-all mode the
     * starting track is moved to the front; otherwise the current track is. The reordered list is
     * passed back to the playlist.
     */
    private void init() {
        if (isPlayAll) {
            mToBePlayedItemIndex = mStartingIndex;
            // With shuffle already on, the list is reordered around the starting track and handed
            // to the playlist again.
            if (mShuffleOn) {
                updateMusicPlaylistPlayAll();
                mMultiMediaPlaylist.setMusicPlaylist(mMusicList);
            }
            initUI(mToBePlayedItemIndex);
        } else {
            if (mShuffleOn) {
                updateMusicPlaylist();
                mMultiMediaPlaylist.setMusicPlaylist(mMusicList);
            }
            // In attach mode nothing is started, so no pending start index is kept.
            mToBePlayedItemIndex = INVALID_INDEX;
            initUI(mCurrentPlayingItemIndex);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Glide.get(getContext()).clearMemory();
        TVStateListener.getInstance().unregisterRenderingStatusListener(this);
        executorService.shutdownNow();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onRendererPlaying(Media media) {
        Log.v(TAG, "onRendererPlaying ENTRY title " + media.getTitle());
        MediaItem mediaItem = RenderedMediaInfo.getInstance().getNowRenderingMediaItem();
        if (mediaItem.getPlayMode() == MediaItem.PlayMode.QUEUE_MODE && mMusicList.contains(mediaItem.getMedia())
            && mMultiMediaPlaylist.getPlayListStatus() == PlayListStatus.PLAYING) {
            mCurrentPlayingItemIndex = mMultiMediaPlaylist.getCurrentPlayingItemIndex();
            Log.i(TAG, "onRendererPlaying mCurrentPlayingItemIndex " + mCurrentPlayingItemIndex);
            mShowPlayImage = false;
            // View updates are posted through runOnUiThread so they run on the main thread
            // whichever thread delivers the callback.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initUI(mCurrentPlayingItemIndex);
                    if (!mRepeatOn && !mShuffleOn) {
                        setRewindForwardStatus(mCurrentPlayingItemIndex);
                    }
                }
            });
        } else {
            Log.d(TAG, "onRendererPlaying UI not updated");
        }
        Log.v(TAG, "onRendererPlaying EXIT");
    }

    /**
     * Dims rewind on the first track and forward on the last. The single-track check must come
     * first, because there index 0 is also the last index. For 5 tracks: index 0 gives rewind off
     * and forward on, index 4 gives rewind on and forward off, index 2 enables both.
     */
    private void setRewindForwardStatus(int newPlayingIndex) {
        Log.v(TAG, "setRewindForwardStatus ENTRY mCurrentPlayingItemIndex " + mCurrentPlayingItemIndex);
        if (mMusicList.size() == 1) {
            setAlphaAndEnableState(mRewind, false);
            setAlphaAndEnableState(mForward, false);
        } else if (newPlayingIndex == ZERO) {
            setAlphaAndEnableState(mRewind, false);
            setAlphaAndEnableState(mForward, true);
        } else if (newPlayingIndex == (mMusicList.size() - 1)) {
            setAlphaAndEnableState(mRewind, true);
            setAlphaAndEnableState(mForward, false);
        } else {
            setAlphaAndEnableState(mRewind, true);
            setAlphaAndEnableState(mForward, true);
        }
        Log.v(TAG, "setRewindForwardStatus EXIT");
    }

    /**
     * Used whenever repeat or shuffle is on, since then stepping past either end of the list is
     * allowed.
     */
    private void enableRewindForward() {
        setAlphaAndEnableState(mRewind, true);
        setAlphaAndEnableState(mForward, true);
    }

    private void setAlphaAndEnableState(View view, boolean enabled) {
        view.setEnabled(enabled);
        view.setAlpha(enabled ? ENABLED_ALPHA : DISABLED_ALPHA);
    }

    @Override
    public void onRendererStopped() {
        Log.v(TAG, "onRendererStopped ENTRY");
        mShowPlayImage = true;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setPlayPauseImage();
                mSeekBar.setProgress(ZERO);
                mCurrentTime.setText(ZERO_PROGRESS);
                mLeftTime.setText(ZERO_PROGRESS);
            }
        });
        Log.v(TAG, "onRendererStopped EXIT");
    }

    @Override
    public void onRendererPaused() {
        Log.v(TAG, "onRendererPaused ENTRY");
        mShowPlayImage = true;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setPlayPauseImage();
            }
        });
    }

    @Override
    public void onRendererResumed() {
        Log.v(TAG, "onRendererResumed ENTRY");
        mShowPlayImage = false;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setPlayPauseImage();
            }
        });
    }

    @Override
    public void onMediaRendererOtherDevice() {
        Log.v(TAG, "onMediaRendererOtherDevice ENTRY");
        getActivity().finish();
        Log.v(TAG, "onMediaRendererOtherDevice EXIT");
    }

    @Override
    public void onRendererExitTVIR() {
        Log.v(TAG, "onRendererExitTVIR ENTRY");
        getActivity().finish();
        Log.v(TAG, "onRendererExitTVIR EXIT");
    }

    @Override
    public void mediaRenderingProgress(final String currentProgress, final String duration) {
        final int firstPosition = currentProgress.indexOf(DELIMITER_IN_DURATION);
        final int progressMillis = MediaUtils.millisFromDurationString(currentProgress);
        int durationMillis = MediaUtils.millisFromDurationString(duration);
        final int leftProgress = durationMillis - progressMillis;
        final int progress = MediaUtils.progressFromMillisDuration(progressMillis, durationMillis);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCurrentTime.setText(currentProgress.substring(firstPosition + 1));
                mLeftTime.setText(Util.millisIntoDurationString(leftProgress)
                    .substring(firstPosition + 1));
                mSeekBar.setProgress(progress);
            }
        });
    }

    @Override
    public void onRendererVolumeChanged() {
        Log.d(TAG, "onRendererVolumeChanged ENTRY");
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setVolume();
            }
        });
    }

    @Override
    public void onClick(View v) {
        Log.v(TAG, "onClick ID: " + v.getId());
        SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(getActivity()
            .getApplicationContext()).edit();
        DMRProvider.getInstance().checkArtMode();
        switch (v.getId()) {
            case R.id.img_repeat: {
                // Reads the old repeat flag before toggling: turning repeat on enables both
                // buttons; turning it off recomputes them by position only when shuffle is off,
                // and leaves them enabled when shuffle is on.
                if (!mRepeatOn) {
                    enableRewindForward();
                } else if (!mShuffleOn) {
                    setRewindForwardStatus(mCurrentPlayingItemIndex);
                }
                toggleRepeatImage();
                mMultiMediaPlaylist.setRepeatOptions(mRepeatOn);
                break;
            }
            case R.id.img_rwd: {
                // Queued on the single background thread, so fast taps are sent to the playlist
                // one after another.
                executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        mMultiMediaPlaylist.playPreviousItem();
                    }
                });
                break;
            }
            case R.id.img_fwd: {
                executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        mMultiMediaPlaylist.playNextItem();
                    }
                });
                break;
            }
            case R.id.img_shuffle: {
                // Same rule as repeat, with the roles swapped: turning shuffle off leaves the
                // buttons enabled if repeat is still on.
                if (!mShuffleOn) {
                    enableRewindForward();
                } else if (!mRepeatOn) {
                    setRewindForwardStatus(mCurrentPlayingItemIndex);
                }
                // The toggle must come first, because updateMusicPlaylist reads mShuffleOn to
                // choose between shuffling and restoring.
                toggleShuffleImage();
                updateMusicPlaylist();
                // The worker gets a snapshot of the flag and a copy of the list, so later
                // UI-thread changes to mMusicList don't affect the update it applies.
                final boolean shuffleOn = mShuffleOn;
                final List<Music> musicList = new ArrayList<>(mMusicList);
                executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        mMultiMediaPlaylist.setShuffleOn(shuffleOn);
                        mMultiMediaPlaylist.updateMusicPlaylist(musicList);
                    }
                });
                break;
            }
            case R.id.img_play_pause: {
                // UNKNOWN or STOPPED means nothing is loaded, so playback restarts from the
                // current track, or from track 0 when the index is INVALID_INDEX. Otherwise the
                // icon state picks pause or resume. The icon itself changes only later, through
                // onRendererPaused or onRendererResumed.
                if ((PlayListStatus.UNKNOWN == mMultiMediaPlaylist.getPlayListStatus())
                    || (PlayListStatus.STOPPED == mMultiMediaPlaylist.getPlayListStatus())) {
                    int indx = mCurrentPlayingItemIndex == INVALID_INDEX ? 0 : mCurrentPlayingItemIndex;
                    mToBePlayedItemIndex = indx;
                    mMultiMediaPlaylist.playMediaList(indx, false);
                } else {
                    if (!mShowPlayImage) {
                        mMultiMediaPlaylist.pauseItem();
                    } else {
                        mMultiMediaPlaylist.resumeItem();
                    }
                }
                break;
            }
            // Closes the screen and leaves playback running; the saved flag is set for whatever
            // reads it next.
            case R.id.playall_arrow_down_icon: {
                prefEditor.putBoolean("ReturningFromMusicCasting", true);
                prefEditor.apply();
                getActivity().finish();
                break;
            }
            case R.id.playall_music_back: {
                // Unlike the arrow, this stops rendering on the TV before closing.
                mMultiMediaPlaylist.stopPlaylistRendering();
                prefEditor.putBoolean("ReturningFromMusicCasting", true);
                prefEditor.apply();
                getActivity().finish();
                break;
            }
            case R.id.playall_music_playlist: {
                Intent intent = new Intent(getContext(), MusicPlayAllListActivity.class);
                intent.putExtra("category", mCategory);
                intent.putExtra("id", mID);
                intent.putExtra("name", mName);
                // The list activity shares the same playlist object; onActivityResult reloads from
                // it under REQUEST_CODE.
                startActivityForResult(intent, REQUEST_CODE);
                break;
            }
            default:
                Log.w(TAG, "Wrong onClick received");
                break;
        }
    }

    /**
     * Flips the flag only; setPlayPauseImage has to run afterwards for the icon to change.
     */
    private void togglePlayPauseImage() {
        Log.v(TAG, "togglePlayPauseImage ENTRY mShowPlayImage " + mShowPlayImage);
        mShowPlayImage = !mShowPlayImage;
        Log.v(TAG, "togglePlayPauseImage EXIT mShowPlayImage " + mShowPlayImage);
    }

    private void setPlayPauseImage() {
        Log.v(TAG, "setPlayPauseImage ENTRY mShowPlayImage " + mShowPlayImage);
        if (mShowPlayImage) {
            mPlayPause.setImageResource(R.drawable.mini_remote_play);
        } else {
            mPlayPause.setImageResource(R.drawable.mini_remote_pause);
        }
        Log.v(TAG, "setPlayPauseImage EXIT");
    }

    /**
     * Flips repeat and redraws its icon; the playlist learns the new value separately in onClick.
     */
    private void toggleRepeatImage() {
        Log.v(TAG, "toggleRepeatImage ENTRY mRepeatOn " + mRepeatOn);
        mRepeatOn = !mRepeatOn;
        setRepeatImage();
        Log.v(TAG, "toggleRepeatImage EXIT mRepeatOn " + mRepeatOn);
    }

    private void setRepeatImage() {
        Log.v(TAG, "setRepeatImage ENTRY mRepeatOn " + mRepeatOn);
        if (mRepeatOn) {
            mRepeat.setImageResource(R.drawable.repeat_blue);
        } else {
            mRepeat.setImageResource(R.drawable.repeat);
        }
        Log.v(TAG, "setRepeatImage EXIT");
    }

    /**
     * Flips shuffle and redraws its icon. onClick calls it before updateMusicPlaylist, which
     * branches on the new value.
     */
    private void toggleShuffleImage() {
        Log.v(TAG, "toggleShuffleImage ENTRY mShuffleOn " + mShuffleOn);
        mShuffleOn = !mShuffleOn;
        setShuffleImage();
        Log.v(TAG, "toggleShuffleImage EXIT mShuffleOn " + mShuffleOn);
    }

    private void setShuffleImage() {
        Log.v(TAG, "setShuffleImage ENTRY mShuffleOn " + mShuffleOn);
        if (mShuffleOn) {
            mShuffle.setImageResource(R.drawable.shuffle_blue);

        } else {
            mShuffle.setImageResource(R.drawable.shuffle);
        }
        Log.v(TAG, "setShuffleImage EXIT");
    }

    /**
     * Reorders mMusicList in place for the new shuffle state and keeps mCurrentPlayingItemIndex on
     * the same track. Does nothing when no track is current. It runs on the UI thread, and the
     * button update is posted to run after it.
     */
    private void updateMusicPlaylist() {
        Log.v(TAG, "updateMusicPlaylist ENTRY");
        if (mCurrentPlayingItemIndex == INVALID_INDEX) {
            Log.v(TAG, "updateMusicPlaylist mCurrentPlayingItemIndex == INVALID_INDEX EXIT");
            return;
        }
        // Shuffle on: the current track goes first and all other tracks follow in random order.
        // For [A,B,C,D,E] at index 2 this gives C followed by a random order of A, B, D and E,
        // with the index now 0. The old order is saved as the backup first.
        if (mShuffleOn) {
            Log.d(TAG, "mCurrentPlayingItemIndex " + mCurrentPlayingItemIndex
                + " mShuffleOn " + mShuffleOn);
            Music nowPlaying = mMusicList.get(mCurrentPlayingItemIndex);
            List<Music> beforeNowPlayImage = new ArrayList<Music>();
            List<Music> shuffleList = new ArrayList<Music>();
            shuffleList.add(nowPlaying);
            if (mCurrentPlayingItemIndex > ZERO) {
                beforeNowPlayImage.addAll(mMusicList.subList(ZERO, mCurrentPlayingItemIndex));
            }
            if (mCurrentPlayingItemIndex < (mMusicList.size() - 1)) {
                beforeNowPlayImage.addAll(mMusicList.subList(mCurrentPlayingItemIndex + 1,
                    mMusicList.size()));
            }
            Collections.shuffle(beforeNowPlayImage);
            shuffleList.addAll(beforeNowPlayImage);
            mBackupPlaylist.clear();
            mBackupPlaylist.addAll(mMusicList);
            mMusicList.clear();
            mMusicList.addAll(shuffleList);
            // indexOf finds the first equal entry, so with duplicate tracks the index points at
            // the first copy.
            mCurrentPlayingItemIndex = mMusicList.indexOf(nowPlaying);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Shuffle is on in this branch, so the posted update changes the buttons only
                    // if both flags are off by the time it runs.
                    if (!mRepeatOn && !mShuffleOn) {
                        setRewindForwardStatus(mCurrentPlayingItemIndex);
                    }
                }
            });
            Log.d(TAG, "After shuffle mCurrentPlayingItemIndex " + mCurrentPlayingItemIndex);
        } else {
            Log.d(TAG, "mCurrentPlayingItemIndex " + mCurrentPlayingItemIndex
                + " mShuffleOn " + mShuffleOn);
            Music nowPlaying = mMusicList.get(mCurrentPlayingItemIndex);
            mMusicList.clear();
            mMusicList.addAll(mBackupPlaylist);
            mCurrentPlayingItemIndex = mMusicList.indexOf(nowPlaying);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!mRepeatOn && !mShuffleOn) {
                        setRewindForwardStatus(mCurrentPlayingItemIndex);
                    }
                }
            });
            Log.d(TAG, "After shuffle mCurrentPlayingItemIndex " + mCurrentPlayingItemIndex);
        }
        Log.v(TAG, "updateMusicPlaylist EXIT");
    }

    /**
     * Play-all counterpart of the shuffle-on branch, keyed on the start index before playback
     * begins. It neither updates buttons nor restores an order when shuffle is off.
     */
    private void updateMusicPlaylistPlayAll() {
        Log.v(TAG, "updateMusicPlaylistPlayAll ENTRY");
        if (mToBePlayedItemIndex == INVALID_INDEX) {
            Log.v(TAG, "updateMusicPlaylist mToBePlayedItemIndex == INVALID_INDEX EXIT");
            return;
        }
        if (mShuffleOn) {
            Log.d(TAG, "mToBePlayedItemIndex " + mToBePlayedItemIndex
                + " mShuffleOn " + mShuffleOn);
            Music nowPlaying = mMusicList.get(mToBePlayedItemIndex);
            List<Music> beforeNowPlayImage = new ArrayList<Music>();
            List<Music> shuffleList = new ArrayList<Music>();
            shuffleList.add(nowPlaying);
            if (mToBePlayedItemIndex > ZERO) {
                beforeNowPlayImage.addAll(mMusicList.subList(ZERO, mToBePlayedItemIndex));
            }
            if (mToBePlayedItemIndex < (mMusicList.size() - 1)) {
                beforeNowPlayImage.addAll(mMusicList.subList(mToBePlayedItemIndex
                    + 1, mMusicList.size()));
            }
            Collections.shuffle(beforeNowPlayImage);
            shuffleList.addAll(beforeNowPlayImage);
            mBackupPlaylist.clear();
            mBackupPlaylist.addAll(mMusicList);
            mMusicList.clear();
            mMusicList.addAll(shuffleList);
            mToBePlayedItemIndex = mMusicList.indexOf(nowPlaying);
            Log.d(TAG, "After shuffle mToBePlayedItemIndex " + mToBePlayedItemIndex);
        }
        Log.v(TAG, "updateMusicPlaylistPlayAll EXIT");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) {
            mShuffleOn = mMultiMediaPlaylist.isShuffleOn();
            setShuffleImage();
            mRepeatOn = mMultiMediaPlaylist.getRepeatOptions() == PlayListRepeatOptions.REPEAT_OFF ?
                false : true;
            setRepeatImage();
            mMusicList.clear();
            mMusicList.addAll(mMultiMediaPlaylist.getMusicList());
            // A saved order that no longer holds the same tracks is replaced by the reloaded list.
            if (mBackupPlaylist.size() != mMusicList.size() || !mBackupPlaylist.containsAll(mMusicList)) {
                mBackupPlaylist.clear();
                mBackupPlaylist.addAll(mMusicList);
            }

            MediaItem mediaItem = RenderedMediaInfo.getInstance().getNowRenderingMediaItem();

            if (mediaItem != null && mediaItem.getPlayMode() == MediaItem.PlayMode.QUEUE_MODE
                && mMusicList.contains(mediaItem.getMedia())) {

                // If the rendered track is not in the reloaded list, the old index is kept
                // unchanged.
                mCurrentPlayingItemIndex = mMusicList.indexOf(mediaItem.getMedia());
                if (!mRepeatOn && !mShuffleOn) {
                    setRewindForwardStatus(mCurrentPlayingItemIndex);
                } else {
                    enableRewindForward();
                }
                Log.i(TAG, "onActivityResult mCurrentPlayingItemIndex " + mCurrentPlayingItemIndex);
            }
        }
    }

    // Seek bar listener for the playback position
    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            Log.v(TAG, "onStartTrackingTouch ENTRY");
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            Log.v(TAG, "onStopTrackingTouch ENTRY");
            // Uses the current track's duration, parsed as int milliseconds; a track without a
            // duration is not seeked.
            String duration = mMusicList.get(mCurrentPlayingItemIndex).getDuration();
            if (duration == null) {
                return;
            }
            int durationMillis = Integer.parseInt(duration);
            int progress = mSeekBar.getProgress();
            long newPlaybackPosition = MediaUtils.millisDurationFromProgress(progress,
                durationMillis);
            // Labels update at once from the computed position instead of waiting for the seek
            // result, whose callback only logs. The first three characters of each string are
            // dropped.
            mCurrentTime.setText
                (Util.millisIntoDurationString(newPlaybackPosition).substring(3));
            mLeftTime.setText
                (Util.millisIntoDurationString(durationMillis - newPlaybackPosition).substring(3));
            Log.v(TAG, "onStopTrackingTouch progress " + progress + " durationMillis "
                + newPlaybackPosition);
            mMultiMediaWrapper.seekItem(new MultiMediaControlHandler<Boolean>() {
                @Override
                public void onResult(Boolean result) {
                    Log.v(TAG, "onStopTrackingTouch onResult ENTRY");
                }
            }, newPlaybackPosition);
        }
    };

    /**
     * Sends the latest volume value, then schedules itself again 100 ms later, so the TV volume
     * follows the bar about ten times a second while it is dragged.
     */
    Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            Log.d(TAG, "mRunnable");
            mMultiMediaWrapper.setVolume(mProgress);
            mScheduler.schedule(mRunnable, 100L, TimeUnit.MILLISECONDS);
        }
    };

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        Log.d(TAG, "onStartTrackingTouch");
        mProgress = seekBar.getProgress();

        mScheduler = Executors.newSingleThreadScheduledExecutor();
        mScheduler.execute(mRunnable);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
        boolean fromUser) {
        Log.d(TAG, "onProgressChanged");

        mProgress = progress;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        Log.d(TAG, "onStopTrackingTouch");
        mScheduler.shutdown();
    }
}
