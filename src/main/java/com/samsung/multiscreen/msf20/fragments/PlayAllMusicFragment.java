/*
 * Runs the now-playing screen for casting a local music list to a TV. It loads the tracks of one
 * category through the content resolver, hands them to the shared MultiMediaPlaylist, and shows
 * the track details, art, progress and volume. Button presses reach the playlist either on the UI
 * thread or on a single background executor. Renderer callbacks registered with TVStateListener
 * update the displayed track, the play/pause icon and the times. mMusicList is the local copy of
 * the queue; shuffle reorders it with the current track first, and mBackupPlaylist keeps the
 * previous order so it can be restored.
 */
package com.samsung.multiscreen.msf20.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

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
import com.samsung.multiscreen.msf20.multiscreen.wow.Util;
import com.samsung.multiscreen.msf20.views.ResourceUtils;
import com.samsung.multiscreen.msf20.views.TextView400;
import com.samsung.multiscreen.msf20.views.TextView600;
import com.samsung.smartview.multimedia.control.MultiMediaControlHandler;
import com.samsung.smartview.multimedia.model.Album;
import com.samsung.smartview.multimedia.model.Media;
import com.samsung.smartview.multimedia.model.Music;
import com.samsung.smartview.multimedia.model.util.MusicUtil;
import com.samsung.smartview.util.CompatibilityUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Registers itself as the rendering listener in onCreate and unregisters in onDestroy. It is also
 * the change listener of the volume bar, while the position bar uses the separate
 * onSeekBarChangeListener field.
 */
public class PlayAllMusicFragment extends Fragment implements RenderingStatusListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Request code for the playlist screen opened from the playlist button; onActivityResult
     * re-syncs only for this code and does not check the result code.
     */
    private static final int REQUEST_CODE = 100;
    private static final int ZERO = 0;
    /**
     * Marks that no item index is set; the shuffle helpers return early when they see it.
     */
    private static final int INVALID_INDEX = -1;
    /**
     * Shown as the elapsed time each time initUI switches to a track, before any progress callback
     * arrives.
     */
    private static final String ZERO_PROGRESS = "00:00";
    /**
     * The elapsed and remaining time strings are cut after the first occurrence of this character
     * to drop the leading field.
     */
    private static final String DELIMITER_IN_DURATION = ":";
    private static PlayAllMusicFragment mPlayAllMusicFragment = null;
    private static final String TAG = PlayAllMusicFragment.class.getSimpleName();

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static PlayAllMusicFragment getInstance() {
        if (mPlayAllMusicFragment == null) {
            mPlayAllMusicFragment = new PlayAllMusicFragment();
        }
        return mPlayAllMusicFragment;
    }

    /**
     * Art size in pixels, chosen once when the class loads by whether the device is a phone. It
     * sizes the art view and is also the Picasso resize target, so loaded art matches the view.
     */
    private static final int DIMEN_MUSIC_ART_HEIGHT = ResourceUtils.getDimension(CompatibilityUtils.isPhone()
            ? R.dimen.dimen_466dp_h
            : R.dimen.dimen_1100dp_h);

    private static final int DIMEN_MUSIC_ART_WIDTH = ResourceUtils.getDimension(CompatibilityUtils.isPhone()
            ? R.dimen.dimen_360dp_w
            : R.dimen.dimen_800dp_w);

    /**
     * Starting position for playall.
     */
    public static String STARTING_INDEX = "STARTING_INDEX";

    /**
     * Determines from where this fragment has received the intent for playall and music item click.
     */
    public static String IS_PLAYALL = "isplayall";

    /**
     * Music list id.
     */
    public static String ID = "id";

    /**
     * Music category.
     */
    public static String CATEGORY = "category";

    /**
     * Music category name.
     */
    public static String NAME = "name";


    /**
     * Playing index.
     */
    public static String PLAYING_INDEX = "playingIndex";

    /**
     * ImageView to display Music Art.
     */
    private ImageView mMusicArt;

    /**
     * ImageView to display Music Art same as background.
     */
    private ImageView mMusicArtDummy;

    /**
     * TextView400 to display Music Album.
     */
    private TextView400 mMusicAlbum;

    /**
     * TextView600 to display Music song title.
     */
    private TextView600 mMusicSongTitle;

    /**
     * TextView400 to display Music artist.
     */
    private TextView400 mMusicArtist;

    /**
     * ImageView to display shuffle play button.
     */
    private ImageView mShuffle;

    /**
     * ImageView to display repeat play button.
     */
    private ImageView mRepeat;

    /**
     * ImageView to display previous button.
     */
    private ImageView mRewind;

    /**
     * ImageView to display play/pause button.
     */
    private ImageView mPlayPause;

    /**
     * ImageView to display next button.
     */
    private ImageView mForward;

    /**
     * ImageButton to go back to the previous fragment.
     */
    private ImageButton mBack;

    /**
     * ImageView to go back to the music home screen.
     */
    private ImageView mMusicBack;

    /**
     * ImageView to go to playlist where playall songs will be displayed.
     */
    private ImageView mMusicPlayList;

    /**
     * SeekBar to display music progress.
     */
    private SeekBar mSeekBar;

    /**
     * SeekBar to control volume.
     */
    private SeekBar mVolume;

    /**
     * TextView400 to display remaining music time.
     */
    private TextView400 mLeftTime;

    /**
     * TextView400 to display current music progress.
     */
    private TextView400 mCurrentTime;

    /**
     * Music items of the playlist.
     */
    private List<Music> mMusicList = new ArrayList<>();

    /**
     * Flag to determine if this fragment was opened to play all.
     */
    public boolean isPlayAll;

    /**
     * Flag to determine if shuffle is on.
     */
    private boolean mShuffleOn;

    /**
     * Flag to determine if repeat is on.
     */
    private boolean mRepeatOn;

    /**
     * Flag to determine whether to show play image in case pause is pressed.
     */
    private boolean mShowPlayImage;

    /**
     * Map containing albums.
     */
    private Map<String, Album> mAlbums;

    /**
     * MultiMediaPlaylist to fetch and perform operation on playlist.
     */
    private MultiMediaPlaylist mMultiMediaPlaylist;

    /**
     * Playlist music whose item is currently playing based on index.
     */
    private int mCurrentPlayingItemIndex;

    /**
     * Index of the playlist item to be played.
     */
    private int mToBePlayedItemIndex;

    /**
     * Multimedia wrapper.
     */
    private MultiMediaWrapper mMultiMediaWrapper;

    /**
     * Copy of original playlist so that it can be used in case of shuffle off.
     */
    private List<Music> mBackupPlaylist = null;

    /**
     * Variables containing value of NAME, CATEGORY and ID keys.
     */
    private MusicSortCategory mCategory;
    private String mID;
    private String mName;

    /**
     * Starting of the playall list.
     */
    private int mStartingIndex;

    /**
     * Alpha values for the previous and next buttons: full when enabled, half when disabled,
     * applied together with the enabled state in setAlphaAndEnableState.
     */
    private static float DISABLED_ALPHA = 0.5f;
    private static float ENABLED_ALPHA = 1.0f;

    /**
     * One worker thread, so shuffle updates and previous or next requests run in submission order.
     * onDestroy calls shutdownNow, which drops tasks that have not started.
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();

    /**
     * Reads the shared playlist's state before any view exists so that initUI can draw the
     * matching icons. mShowPlayImage becomes true for PAUSED, STOPPED and UNKNOWN, so the play
     * icon shows unless the list is in some other status such as PLAYING. Without a playlist all
     * three flags fall back to off or play.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAlbums = MusicUtil.getMapWithMusicAlbums(getContext().getContentResolver());
        mMultiMediaPlaylist = SmartViewApplication.getInstance().getMultiMediaPlaylist();
        mMultiMediaWrapper = SmartViewApplication.getInstance().getMultiMediaWrapper();
        // Registers in onCreate, paired with the unregister in onDestroy, so callbacks can arrive
        // while the view is being built.
        TVStateListener.getInstance().registerRenderingStatusListener(this);
        if (mMultiMediaPlaylist != null) {
            mShuffleOn = mMultiMediaPlaylist.isShuffleOn();
            if (mMultiMediaPlaylist.getRepeatOptions() == PlayListRepeatOptions.REPEAT_OFF) {
                mRepeatOn = false;
            } else {
                mRepeatOn = true;
            }

            if ((mMultiMediaPlaylist.getPlayListStatus() == PlayListStatus.PAUSED) ||
                    (mMultiMediaPlaylist.getPlayListStatus() == PlayListStatus.STOPPED) ||
                    (mMultiMediaPlaylist.getPlayListStatus() == PlayListStatus.UNKNOWN)) {
                mShowPlayImage = true;
            } else {
                mShowPlayImage = false;
            }

        } else {
            Log.w(TAG, "mMultiMediaPlaylist is null");
            mRepeatOn = false;
            mShuffleOn = false;
            mShowPlayImage = true;
        }
        // Starts empty and is filled the first time a shuffle reorders mMusicList.
        mBackupPlaylist = new ArrayList<>();
    }

    /**
     * Views are looked up and listeners attached before getMusicInfo and init run, because those
     * calls set button states and text on these views. In play-all mode playback starts at
     * mToBePlayedItemIndex after init; with shuffle on, init has moved the chosen track to the
     * front, so this index is 0.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RelativeLayout playallMusicLayout = (RelativeLayout) inflater.inflate(R.layout.playall_music_fragment, container, false);

        mMusicArtDummy = (ImageView) playallMusicLayout.findViewById(R.id.playall_music_art_dummy);
        mMusicArt = (ImageView) playallMusicLayout.findViewById(R.id.playall_music_art);

        // The art view sits in a FrameLayout parent, so it gets FrameLayout params with the size
        // picked for phone or tablet.
        FrameLayout.LayoutParams musicArtPhoneLayoutParams = new FrameLayout.LayoutParams(DIMEN_MUSIC_ART_WIDTH, DIMEN_MUSIC_ART_HEIGHT);
        mMusicArt.setLayoutParams(musicArtPhoneLayoutParams);
        mMusicAlbum = (TextView400) playallMusicLayout.findViewById(R.id.playall_music_album);
        mMusicSongTitle = (TextView600) playallMusicLayout.findViewById(R.id.playall_music_songtitle);
        mMusicArtist = (TextView400) playallMusicLayout.findViewById(R.id.playall_music_artist);
        mShuffle = (ImageView) playallMusicLayout.findViewById(R.id.img_shuffle);
        mRepeat = (ImageView) playallMusicLayout.findViewById(R.id.img_repeat);
        mRewind = (ImageView) playallMusicLayout.findViewById(R.id.img_rwd);
        mPlayPause = (ImageView) playallMusicLayout.findViewById(R.id.img_play_pause);
        mForward = (ImageView) playallMusicLayout.findViewById(R.id.img_fwd);
        mMusicBack = (ImageView) playallMusicLayout.findViewById(R.id.playall_music_back);
        mMusicPlayList = (ImageView) playallMusicLayout.findViewById(R.id.playall_music_playlist);
        mSeekBar = (SeekBar) playallMusicLayout.findViewById(R.id.playall_music_seek_bar);
        // The view with id current_progress is stored as mLeftTime and the one with id duration as
        // mCurrentTime. The code writes remaining time into mLeftTime and elapsed time into
        // mCurrentTime.
        mLeftTime = (TextView400) playallMusicLayout.findViewById(R.id.playall_music_current_progress);
        mCurrentTime = (TextView400) playallMusicLayout.findViewById(R.id.playall_music_duration);
        mBack = (ImageButton) playallMusicLayout.findViewById(R.id.playall_arrow_down_icon);

        mShuffle.setOnClickListener(this);
        mRepeat.setOnClickListener(this);
        mRewind.setOnClickListener(this);
        mPlayPause.setOnClickListener(this);
        mForward.setOnClickListener(this);
        mMusicBack.setOnClickListener(this);
        mMusicPlayList.setOnClickListener(this);
        mBack.setOnClickListener(this);
        mVolume = (SeekBar) playallMusicLayout.findViewById(R.id.seek_bar_volume);

        if (mMultiMediaPlaylist != null) {
            getMusicInfo();
            init();
            if (isPlayAll) {
                mMultiMediaPlaylist.playMediaList(mToBePlayedItemIndex, false);
            }
        } else {
            Log.w(TAG, "mMultiMediaPlaylist == null");
        }

        // The position bar and the volume bar use different listeners: the field below seeks the
        // track, and this fragment's own methods stream the volume.
        mSeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        mVolume.setOnSeekBarChangeListener(this);
        // Shows the TV's current volume on the bar; a negative reading leaves the bar unchanged.
        setVolume();
        return playallMusicLayout;
    }

    /**
     * When the screen comes back while a queued track from this list is playing or paused, it
     * redraws the title, album, artist and art for that track. The track is found by indexOf on
     * mMusicList, which matches it by equality with the rendered media.
     */
    @Override
    public void onStart(){
        super.onStart();
        Log.v(TAG, "onStart ENTRY");
        MediaItem currentPlayingMediaItem = RenderedMediaInfo.getInstance().getNowRenderingMediaItem();
        // All three checks are needed: a null item means nothing is rendering, other play modes
        // are not queue playback, and a track outside this list has no index to show.
        if (currentPlayingMediaItem != null && currentPlayingMediaItem.getPlayMode() == MediaItem.PlayMode.QUEUE_MODE
                && mMusicList.contains(currentPlayingMediaItem.getMedia())) {
            if ((mMultiMediaPlaylist.getPlayListStatus() == PlayListStatus.PLAYING) ||
                    mMultiMediaPlaylist.getPlayListStatus() == PlayListStatus.PAUSED) {
                int musicItem = mMusicList.indexOf(currentPlayingMediaItem.getMedia());
                Music mediaItem = mMusicList.get(musicItem);
                mMusicAlbum.setText(mediaItem.getAlbumName());
                mMusicSongTitle.setText(mediaItem.getTitle());
                mMusicArtist.setText(mediaItem.getArtist());
                setMusicArt(musicItem);
            }
        }
        Log.v(TAG, "onStart EXIT");
    }


    /**
     * Chooses the art in three steps. It uses the cached bitmap for the track's album id if there
     * is one. Otherwise it loads the album's art file through Picasso, resized to the art
     * dimensions. Otherwise it shows the placeholder view. In each case exactly one of the two
     * image views is visible.
     */
    private void setMusicArt(int musicItem) {
        Log.v(TAG, "setMusicArt ENTRY");
        Bitmap musicBitmap = MediaUtils.getBitmap(mMusicList.get(musicItem).getAlbumId());
        if (musicBitmap != null) {
            mMusicArt.setImageBitmap(musicBitmap);
            mMusicArt.setVisibility(View.VISIBLE);
            mMusicArtDummy.setVisibility(View.INVISIBLE);
        } else {
            Album album = mAlbums.get(mMusicList.get(musicItem).getAlbumId());
            // The album can be missing from the map built in onCreate, or it can have no art path,
            // so both are checked before a file is built from the path.
            if (album != null && album.getArt() != null && !album.getArt().isEmpty()) {
                Picasso.with(getContext())
                        .load(new File(album.getArt()))
                        .resize(DIMEN_MUSIC_ART_WIDTH,DIMEN_MUSIC_ART_HEIGHT)
                        .into(mMusicArt);
                mMusicArt.setVisibility(View.VISIBLE);
                mMusicArtDummy.setVisibility(View.INVISIBLE);
            } else {
                mMusicArtDummy.setVisibility(View.VISIBLE);
                mMusicArt.setVisibility(View.INVISIBLE);
            }
        }
        Log.v(TAG, "setMusicArt EXIT");
    }


    /**
     * Method to set the volume.
     */
    private void setVolume() {
        // A negative value is treated as no reading, so the bar keeps its current position.
        int vol = mMultiMediaWrapper.getVolume();
        if (vol >= 0) {
            mVolume.setProgress(vol);
        }
    }

    /**
     * Gets Music Info from intent extras.
     */
    private void getMusicInfo() {
        // Reads what the calling activity put in its intent. In play-all mode the start index
        // comes from STARTING_INDEX; otherwise the playing index comes from PLAYING_INDEX. It then
        // loads the track list for the category and id and gives it to the shared playlist. The
        // extras bundle must be present, because getExtras() is dereferenced directly.
        Intent intent = getActivity().getIntent();
        isPlayAll = intent.getExtras().getBoolean(IS_PLAYALL);
        mCategory = (MusicSortCategory) intent.getExtras().getSerializable(CATEGORY);
        mID = intent.getStringExtra(ID);
        mName = intent.getStringExtra(NAME);
        int tempIndex;
        if (isPlayAll) {
            mStartingIndex = intent.getExtras().getInt(STARTING_INDEX);
            tempIndex = mStartingIndex;
        } else {
            mCurrentPlayingItemIndex = intent.getExtras().getInt(PLAYING_INDEX);
            tempIndex = mCurrentPlayingItemIndex;
        }

        // Each category uses its own query and ordering; SONGS loads every track and ignores mID.
        // If the category matches none of these, mMusicList keeps its previous contents, which is
        // the empty initial list on first use.
        if (mCategory == MusicSortCategory.ALBUMS) {
            mMusicList = MusicUtil.getAlbumMusicOrderedByTitle(getActivity().getContentResolver(), mID);
        } else if (mCategory == MusicSortCategory.ARTISTS) {
            mMusicList = MusicUtil.getArtistMusicOrderedByAlbumId(getActivity().getContentResolver(), mID);
        }  else if (mCategory == MusicSortCategory.GENRES) {
            mMusicList = MusicUtil.getGenreSongsOrderedByTitle(getActivity().getContentResolver(), mID);
        }  else if (mCategory == MusicSortCategory.PLAYLISTS) {
            mMusicList = MusicUtil.getPlaylistByID(getActivity().getContentResolver(), mID);
        }  else if (mCategory == MusicSortCategory.SONGS) {
            mMusicList = MusicUtil.getMusicTracksOrderedByTitle(getActivity().getContentResolver());
        }
        mMultiMediaPlaylist.setMusicPlaylist(mMusicList);

        // With repeat or shuffle on, both buttons stay usable at any position. Otherwise the index
        // decides: for a 5-track list, index 0 disables previous and index 4 disables next.
        if (mRepeatOn || mShuffleOn) {
            enableRewindForward();
        } else {
            setRewindForwardStatus(tempIndex);
        }
        Log.d(TAG, "getMusicInfo" +
                " isPlayAll " + isPlayAll +
                " mCategory " + mCategory + " mID " + mID + " mName " + mName +
                " mStartingIndex " + mStartingIndex + " mCurrentPlayingItemIndex " + mCurrentPlayingItemIndex);
    }


    /**
     * Method to initialize the UI with values fetched from extras passed to intent.
     */
    private void initUI(int musicItem) {
        Log.d(TAG, "initUI" + " AlbumID " + mMusicList.get(musicItem).getAlbumId());
        setRepeatImage();
        setShuffleImage();
        setPlayPauseImage();
        setMusicArt(musicItem);
        mMusicAlbum.setText(mMusicList.get(musicItem).getAlbumName());
        mMusicSongTitle.setText(mMusicList.get(musicItem).getTitle());
        mMusicArtist.setText(mMusicList.get(musicItem).getArtist());
        mCurrentTime.setText(ZERO_PROGRESS);
        String duration = mMusicList.get(musicItem).getDuration();
        int firstPosition;
        if(duration != null) {
            String totalDuration = Util.millisIntoDurationString(Long.parseLong(duration));
            firstPosition = totalDuration.indexOf(DELIMITER_IN_DURATION);
            mLeftTime.setText(totalDuration.substring(firstPosition + 1));
        }
    }

    /**
     * Method to initialise the playlist and the UI.
     */
    private void init() {
        if (isPlayAll) {
            mToBePlayedItemIndex = mStartingIndex;
            if (mShuffleOn) {
                updateMusicPlaylistPlayAll();
                mMultiMediaPlaylist.setMusicPlaylist(mMusicList);
            }
            // In play-all mode the starting index is copied into mToBePlayedItemIndex before the
            // list is reordered around it.
            initUI(mToBePlayedItemIndex);
        } else {
            if (mShuffleOn) {
                updateMusicPlaylist();
                mMultiMediaPlaylist.setMusicPlaylist(mMusicList);
            }
            mToBePlayedItemIndex = INVALID_INDEX;
            initUI(mCurrentPlayingItemIndex);
        }
    }

    /**
     * Stops renderer callbacks from reaching this fragment and drops queued playlist tasks once it
     * is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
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

    /**
     * Called when the renderer starts a track, so the UI work is posted to the UI thread. It runs
     * only for queue playback of a track in this list while the playlist reports PLAYING. The
     * index comes from the playlist, which must use the same order as mMusicList for the shown
     * track to be correct.
     */
    @Override
    public void onRendererPlaying(Media media) {
        Log.v(TAG, "onRendererPlaying ENTRY title " + media.getTitle());
        MediaItem currentPlayingMediaItem = RenderedMediaInfo.getInstance().getNowRenderingMediaItem();
        if (currentPlayingMediaItem.getPlayMode() == MediaItem.PlayMode.QUEUE_MODE && mMusicList.contains(currentPlayingMediaItem.getMedia())
                && mMultiMediaPlaylist.getPlayListStatus() == PlayListStatus.PLAYING) {
            mCurrentPlayingItemIndex = mMultiMediaPlaylist.getCurrentPlayingItemIndex();
            Log.i(TAG, "onRendererPlaying mCurrentPlayingItemIndex " + mCurrentPlayingItemIndex);
            mShowPlayImage = false;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initUI(mCurrentPlayingItemIndex);
                    // Under shuffle or repeat both buttons stay enabled, so only the plain mode
                    // recomputes them for the new position.
                    if(!mRepeatOn && !mShuffleOn) {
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
     * Enables previous and next according to where index falls in mMusicList. The single-track
     * check comes first, so a one-track list disables both even at index 0. Any index that is
     * neither 0 nor the last position enables both buttons.
     */
    private void setRewindForwardStatus(int index) {
        Log.v(TAG, "setRewindForwardStatus ENTRY mCurrentPlayingItemIndex " + mCurrentPlayingItemIndex);
        if(mMusicList.size() == 1) {
            setAlphaAndEnableState(mRewind,false);
            setAlphaAndEnableState(mForward,false);
        } else if( index == ZERO) {
            setAlphaAndEnableState(mRewind,false);
            setAlphaAndEnableState(mForward,true);
        } else if( index == mMusicList.size() - 1) {
            setAlphaAndEnableState(mRewind,true);
            setAlphaAndEnableState(mForward,false);
        } else {
            setAlphaAndEnableState(mRewind,true);
            setAlphaAndEnableState(mForward,true);
        }
        Log.v(TAG, "setRewindForwardStatus EXIT");
    }

    private void enableRewindForward() {
            setAlphaAndEnableState(mRewind,true);
            setAlphaAndEnableState(mForward,true);
    }

    /**
     * Disabled buttons are also drawn at half opacity, so they ignore clicks and look inactive.
     */
    private void setAlphaAndEnableState(View view, boolean enable) {
        view.setEnabled(enable);
        view.setAlpha(enable ? ENABLED_ALPHA : DISABLED_ALPHA);
    }

    /**
     * Stopped rendering, playback moving to another device and the TV leaving the mode all close
     * the hosting activity rather than leaving a stale screen.
     */
    @Override
    public void onRendererStopped() {
        Log.v(TAG, "onRendererStopped ENTRY");
        getActivity().finish();
        Log.v(TAG, "onRendererStopped EXIT");
    }

    /**
     * Only the flag and the icon change here; the play/pause click handler reads mShowPlayImage to
     * decide between resume and pause.
     */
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

    /**
     * Both arguments are duration strings; they are turned into milliseconds to get the remaining
     * time and the bar position. For a total of 200000 ms and a current position of 50000 ms,
     * 150000 ms is left. Both labels are cut at the colon position found in currentProgress, so
     * the remaining string is assumed to share that layout.
     */
    @Override
    public void mediaRenderingProgress(String currentProgress, String totalDuration) {
        int firstPosition = currentProgress.indexOf(DELIMITER_IN_DURATION);
        int curProgress = MediaUtils.millisFromDurationString(currentProgress);
        int totalProgress = MediaUtils.millisFromDurationString(totalDuration);
        int leftProgress = totalProgress - curProgress;
        mCurrentTime.setText(currentProgress.substring(firstPosition + 1));
        mLeftTime.setText(Util.millisIntoDurationString(leftProgress).substring(firstPosition + 1));
        // MediaUtils scales the elapsed time against the total into the bar's progress units.
        int progress = MediaUtils.progressFromMillisDuration(curProgress, totalProgress);
        mSeekBar.setProgress(progress);
    }

    /**
     * The volume can change on the TV side, so the bar is re-read from the wrapper on the UI
     * thread.
     */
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

    /**
     * Handles every button of the screen. Shuffle and repeat first set the previous and next
     * buttons from the state they are leaving, then toggle it. The playback buttons call the
     * shared playlist and leave the display to the renderer callbacks. The two exit buttons set a
     * preference flag before closing.
     */
    @Override
    public void onClick(View v) {
        Log.v(TAG, "onClick ID: " + v.getId());

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        SharedPreferences.Editor editor = preferences.edit();
        switch (v.getId()) {
            case R.id.img_shuffle:
                // Turning shuffle on enables both buttons at once. Turning it off with repeat also
                // off restores the limits at the list ends for the current index; with repeat on
                // both buttons stay enabled.
                if(!mShuffleOn) {
                    enableRewindForward();
                } else if(!mRepeatOn) {
                    setRewindForwardStatus(mCurrentPlayingItemIndex);
                }
                toggleShuffleImage();
                // The list is reordered here on the UI thread; pushing it runs on the single
                // executor thread, so a later previous or next press queued there runs after the
                // new order is in place. mShuffleOn is read after the toggle above.
                updateMusicPlaylist();
                final boolean shuffleOn = mShuffleOn;
                // The copy is made here, so later changes to mMusicList on the UI thread cannot
                // reach the worker thread while it is sending the list.
                final List<Music> musicList = new ArrayList<>(mMusicList);
                executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        mMultiMediaPlaylist.setShuffleOn(shuffleOn);
                        mMultiMediaPlaylist.updateMusicPlaylist(musicList);
                    }
                });
                break;
            // Previous and next run on the worker thread, after any pending shuffle update. This
            // handler changes no view; the track fields change in onRendererPlaying.
            case R.id.img_rwd:
                executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        mMultiMediaPlaylist.playPreviousItem();
                    }
                });
                break;
            case R.id.img_play_pause:
                // An unknown or stopped list is started again from the last known index, or from
                // the first track if the index is -1. Otherwise mShowPlayImage tells the state:
                // true means paused, so resume; false means playing, so pause. The icon is not
                // changed here; the pause and resume callbacks set it.
                if ((PlayListStatus.UNKNOWN == mMultiMediaPlaylist.getPlayListStatus()) ||
                        (PlayListStatus.STOPPED == mMultiMediaPlaylist.getPlayListStatus())) {
                    mToBePlayedItemIndex = mCurrentPlayingItemIndex != -1 ? mCurrentPlayingItemIndex : ZERO;
                    mMultiMediaPlaylist.playMediaList(mToBePlayedItemIndex, false);
                } else {
                    boolean playPause;
                    playPause = mShowPlayImage != true;
                    if (playPause) {
                        mMultiMediaPlaylist.pauseItem();
                    } else {
                        mMultiMediaPlaylist.resumeItem();
                    }
                }
                break;
            case R.id.img_fwd:
                executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        mMultiMediaPlaylist.playNextItem();
                    }
                });
                break;
            case R.id.img_repeat:
                // Same button rule as shuffle, with the roles of the two flags swapped. The new
                // repeat state is then passed to the playlist on the UI thread.
                if(!mRepeatOn) {
                    enableRewindForward();
                } else if(!mShuffleOn) {
                    setRewindForwardStatus(mCurrentPlayingItemIndex);
                }
                toggleRepeatImage();
                mMultiMediaPlaylist.setRepeatOptions(mRepeatOn);
                break;
            // Closes the screen and leaves playback running; the preference flag tells the next
            // screen that it is returning from music casting.
            case R.id.playall_arrow_down_icon:
                editor.putBoolean("ReturningFromMusicCasting", true);
                editor.apply();
                getActivity().finish();
                break;
            // Unlike the arrow, this stops playlist rendering before it closes the screen.
            case R.id.playall_music_back:
                mMultiMediaPlaylist.stopPlaylistRendering();
                editor.putBoolean("ReturningFromMusicCasting", true);
                editor.apply();
                getActivity().finish();
                break;
            case R.id.playall_music_playlist:
                // Opens the list screen for the same category, id and name. Its result comes back
                // in onActivityResult with REQUEST_CODE. The literal keys here equal the values of
                // the CATEGORY, ID and NAME fields.
                Intent intent = new Intent(getContext(), MusicPlayAllListActivity.class);
                intent.putExtra("category", mCategory);
                intent.putExtra("id", mID);
                intent.putExtra("name", mName);
                startActivityForResult(intent, REQUEST_CODE);
                break;
            default:
                Log.w(TAG, "Wrong onClick received");
                break;
        }
    }

    /**
     * Method to toggle the play/pause image.
     */
    private void togglePlayPauseImage() {
        Log.v(TAG, "togglePlayPauseImage ENTRY mShowPlayImage " + mShowPlayImage);
        mShowPlayImage = !mShowPlayImage;
        Log.v(TAG, "togglePlayPauseImage EXIT mShowPlayImage " + mShowPlayImage);
    }

    /**
     * Method to set the play/pause image based on mShowPlayImage.
     */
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
     * Method to toggle the repeat image.
     */
    private void toggleRepeatImage() {
        Log.v(TAG, "toggleRepeatImage ENTRY mRepeatOn " + mRepeatOn);
        mRepeatOn = !mRepeatOn;
        setRepeatImage();
        Log.v(TAG, "toggleRepeatImage EXIT mRepeatOn " + mRepeatOn);
    }

    /**
     * Method to set the repeat image based on mRepeatOn.
     */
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
     * Method to toggle the shuffle image.
     */
    private void toggleShuffleImage() {
        Log.v(TAG, "toggleShuffleImage ENTRY mShuffleOn " + mShuffleOn);
        mShuffleOn = !mShuffleOn;
        setShuffleImage();
        Log.v(TAG, "toggleShuffleImage EXIT mShuffleOn " + mShuffleOn);
    }

    /**
     * Method to set the shuffle image based on mShuffleOn.
     */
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
     * Method to shuffle the user side playlist around the current item, or restore it when shuffle is off.
     */
    private void updateMusicPlaylist() {
        Log.v(TAG, "updateMusicPlaylist ENTRY");

        if (mCurrentPlayingItemIndex == INVALID_INDEX) {
            Log.v(TAG, "updateMusicPlaylist mCurrentPlayingItemIndex == INVALID_INDEX EXIT");
            return;
        }
        if (mShuffleOn) {

            Log.d(TAG, "mCurrentPlayingItemIndex " + mCurrentPlayingItemIndex + " mShuffleOn " + mShuffleOn);
            Music currentPlayingMusic = mMusicList.get(mCurrentPlayingItemIndex);
            List<Music> tempListForShuffling = new ArrayList<>();
            List<Music> shuffledList = new ArrayList<>();

            // The current track goes first and the tracks before and after it are shuffled
            // together behind it. For [A, B, C, D] with C current, the result is C followed by
            // some order of A, B and D, and the index becomes 0.
            shuffledList.add(currentPlayingMusic);
            if( mCurrentPlayingItemIndex > 0) {
                List<Music> previousToNowPlaying = mMusicList.subList(0, mCurrentPlayingItemIndex);
                tempListForShuffling.addAll(previousToNowPlaying);
            }

            if (mCurrentPlayingItemIndex < mMusicList.size() - 1) {
                List<Music> nextToNowPlaying = mMusicList.subList(mCurrentPlayingItemIndex + 1, mMusicList.size());
                tempListForShuffling.addAll(nextToNowPlaying);
            }
            Collections.shuffle(tempListForShuffling);
            shuffledList.addAll(tempListForShuffling);
            // The pre-shuffle order is saved before mMusicList is cleared, so turning shuffle off
            // can restore it.
            mBackupPlaylist.clear();
            mBackupPlaylist.addAll(mMusicList);
            mMusicList.clear();
            mMusicList.addAll(shuffledList);
            mCurrentPlayingItemIndex = mMusicList.indexOf(currentPlayingMusic);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The condition is checked again when the posted task runs, so the buttons are
                    // recomputed only if neither mode is on at that moment.
                    if(!mRepeatOn && !mShuffleOn) {
                        setRewindForwardStatus(mCurrentPlayingItemIndex);
                    }
                }
            });
            Log.d(TAG, "After shuffle mCurrentPlayingItemIndex " + mCurrentPlayingItemIndex);
        } else {
            Log.d(TAG, "mCurrentPlayingItemIndex " + mCurrentPlayingItemIndex + " mShuffleOn " + mShuffleOn);
            // The track is taken before the list is replaced, so its position in the restored
            // order can be found. This assumes mBackupPlaylist was filled by an earlier shuffle or
            // by onActivityResult.
            Music currentPlayingMusic = mMusicList.get(mCurrentPlayingItemIndex);
            mMusicList.clear();
            mMusicList.addAll(mBackupPlaylist);
            mCurrentPlayingItemIndex = mMusicList.indexOf(currentPlayingMusic);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(!mRepeatOn && !mShuffleOn) {
                        setRewindForwardStatus(mCurrentPlayingItemIndex);
                    }
                }
            });
            Log.d(TAG, "After shuffle mCurrentPlayingItemIndex " + mCurrentPlayingItemIndex);
        }
        Log.v(TAG, "updateMusicPlaylist EXIT");
    }

    /**
     * Play-all version of the shuffle step: it runs before playback starts and reorders around
     * mToBePlayedItemIndex instead of the playing index. It touches no views. For [A, B, C, D, E]
     * with start index 3, the list becomes D followed by a shuffle of the rest, so playback starts
     * at index 0. Nothing happens when shuffle is off.
     */
    private void updateMusicPlaylistPlayAll() {
        Log.v(TAG, "updateMusicPlaylistPlayAll ENTRY");
        if (mToBePlayedItemIndex == INVALID_INDEX) {
            Log.v(TAG, "updateMusicPlaylist mToBePlayedItemIndex == INVALID_INDEX EXIT");
            return;
        }
        if (mShuffleOn) {
            Log.d(TAG, "mToBePlayedItemIndex " + mToBePlayedItemIndex + " mShuffleOn " + mShuffleOn);
            Music musicToPlay = mMusicList.get(mToBePlayedItemIndex);
            List<Music> tempListForShuffling = new ArrayList<>();
            List<Music> shuffledList = new ArrayList<>();
            shuffledList.add(musicToPlay);
            if( mToBePlayedItemIndex > 0) {
                List<Music> previousToMusicToPlay = mMusicList.subList(0, mToBePlayedItemIndex);
                tempListForShuffling.addAll(previousToMusicToPlay);
            }

            if (mToBePlayedItemIndex < mMusicList.size() - 1) {
                List<Music> nextToMusicToPlay = mMusicList.subList(mToBePlayedItemIndex + 1, mMusicList.size());
                tempListForShuffling.addAll(nextToMusicToPlay);
            }
            Collections.shuffle(tempListForShuffling);
            shuffledList.addAll(tempListForShuffling);
            // Saves the original order so that a later shuffle-off in updateMusicPlaylist can
            // restore it.
            mBackupPlaylist.clear();
            mBackupPlaylist.addAll(mMusicList);
            mMusicList.clear();
            mMusicList.addAll(shuffledList);
            mToBePlayedItemIndex = mMusicList.indexOf(musicToPlay);
            Log.d(TAG, "After shuffle mToBePlayedItemIndex " + mToBePlayedItemIndex);
        }
        Log.v(TAG, "updateMusicPlaylistPlayAll EXIT");
    }

    /**
     * The list screen can change shuffle, repeat and the queue, so the flags, icons and mMusicList
     * are reloaded from the shared playlist. The playing index is then found again in the reloaded
     * list, and the button states follow from it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) {
            mShuffleOn = mMultiMediaPlaylist.isShuffleOn();
            setShuffleImage();
            mRepeatOn = mMultiMediaPlaylist.getRepeatOptions() != PlayListRepeatOptions.REPEAT_OFF;
            setRepeatImage();
            mMusicList.clear();
            mMusicList.addAll(mMultiMediaPlaylist.getMusicList());
            // A saved order that no longer holds the same tracks is replaced by the reloaded list.
            if (mBackupPlaylist.size() != mMusicList.size() || !mBackupPlaylist.containsAll(mMusicList)) {
                mBackupPlaylist.clear();
                mBackupPlaylist.addAll(mMusicList);
            }
            MediaItem currentPlayingMediaItem = RenderedMediaInfo.getInstance().getNowRenderingMediaItem();
            if (currentPlayingMediaItem != null && currentPlayingMediaItem.getPlayMode() == MediaItem.PlayMode.QUEUE_MODE
                    && mMusicList.contains(currentPlayingMediaItem.getMedia())) {
                mCurrentPlayingItemIndex = mMusicList.indexOf(currentPlayingMediaItem.getMedia());
                if(!mRepeatOn && !mShuffleOn) {
                    setRewindForwardStatus(mCurrentPlayingItemIndex);
                } else {
                    enableRewindForward();
                }
                Log.i(TAG, "onActivityResult mCurrentPlayingItemIndex " + mCurrentPlayingItemIndex);
            }
        }
    }

    /**
     * Listener for the track position bar. It acts only when the user releases the bar; dragging
     * changes nothing until then.
     */
    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            Log.v(TAG, "onStartTrackingTouch ENTRY");
        }

        // Converts the released bar position into milliseconds of the current track, updates both
        // time labels and asks the TV to seek. The duration string is parsed as an int of
        // milliseconds; a null duration returns before any seek. Each label drops its first three
        // characters; for a formatted value like 00:02:10 that leaves 02:10.
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            Log.v(TAG, "onStopTrackingTouch ENTRY");
            String duration = mMusicList.get(mCurrentPlayingItemIndex).getDuration();
            if (duration == null) {
                return;
            }
            int totalDuration = Integer.parseInt(duration);
            int progress = mSeekBar.getProgress();
            long durationMillis = MediaUtils.millisDurationFromProgress(progress, totalDuration);
            long leftDuration = totalDuration - durationMillis;
            mCurrentTime.setText(Util.millisIntoDurationString(durationMillis).substring(3));
            mLeftTime.setText(Util.millisIntoDurationString(leftDuration).substring(3));
            Log.v(TAG, "onStopTrackingTouch progress " + progress + " durationMillis " + durationMillis);
            mMultiMediaWrapper.seekItem(new MultiMediaControlHandler<Boolean>() {
                @Override
                public void onResult(Boolean aBoolean) {
                    Log.v(TAG, "onStopTrackingTouch onResult ENTRY");
                }
            },durationMillis);
        }
    };

    /**
     * Starts a new scheduler for each volume drag and runs the send loop at once. The loop keeps
     * sending the latest mProgress until the touch ends.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        Log.d(TAG,"onStartTrackingTouch");
        mProgress = seekBar.getProgress();
        mScheduler = Executors.newSingleThreadScheduledExecutor();
        mScheduler.execute(mRunnable);

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        Log.d(TAG,"onProgressChanged");
        // Only records the value; the scheduler thread sends it on its next run, so a fast drag
        // results in at most one send per period.
        mProgress = progress;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        Log.d(TAG,"onStopTrackingTouch");
        // Shutting down the scheduler makes it refuse new tasks, which ends the self-rescheduling
        // loop.
        mScheduler.shutdown();
    }

    /**
     * Sends the current volume and then schedules itself again after 100 ms, so the TV follows the
     * bar about ten times a second while it is held.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG,"mRunnable");
            mMultiMediaWrapper.setVolume(mProgress);
            mScheduler.schedule(mRunnable, 100, TimeUnit.MILLISECONDS);
        }
    };

    /**
     * Written by the volume bar callbacks on the UI thread and read on the scheduler thread, so it
     * is volatile to make each new value visible there.
     */
    private volatile int mProgress;
    /**
     * Replaced with a new scheduler at each drag start; onStopTrackingTouch shuts down whichever
     * one was created last.
     */
    private ScheduledExecutorService mScheduler;
}
