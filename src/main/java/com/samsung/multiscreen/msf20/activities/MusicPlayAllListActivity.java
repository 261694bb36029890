package com.samsung.multiscreen.msf20.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pv.twonky.mediacontrol.RendererState;
import com.pv.twonky.mediacontrol.RendererStatus;
import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.adapters.music.MusicPlayAllListAdapter;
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
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.smartview.multimedia.control.MultiMediaControlHandler;
import com.samsung.smartview.multimedia.model.Media;
import com.samsung.smartview.multimedia.model.Music;
import com.samsung.smartview.multimedia.model.util.MusicUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * All Songs Screen for Artist/Album/Genre/Playlist/Songs
 */
public class MusicPlayAllListActivity extends BaseActivity implements View.OnClickListener, RenderingStatusListener {

	private final static String TAG = MusicPlayAllListActivity.class.getSimpleName();

	private static final int INVALID_INDEX = -1;
	private static final int ZERO = 0;
	private List<Music> mMusicList;
	private MusicPlayAllListAdapter mAdapter;
	private boolean mIsPlaying;
	private MultiMediaPlaylist mMultiMediaPlaylist;
	private boolean mRepeatOn;
	private boolean mShuffleOn;
	private MultiMediaWrapper mMultiMediaWrapper;
	/**
	 * The Shuffle ImageView
	 */
	private ImageView mShuffle;
	/**
	 * The Repeat ImageView
	 */
	private ImageView mRepeat;
	/**
	 * The Rewind ImageView
	 */
	private ImageView mRewind;
	/**
	 * The Play/Pause ImageView
	 */
	private ImageView mPlayPause;
	/**
	 * The Forward ImageView
	 */
	private ImageView mForward;
	/**
	 * Enable alpha for view when state is enable
	 */
	private static float ENABLED_ALPHA = 1.0f;
	/**
	 * Disable alpha for view when state is disable
	 */
	private static float DISABLED_ALPHA = 0.5f;

	/**
	 * A single-threaded executor for processing commands intended for the TV.
	 */
	private final ExecutorService executorService = Executors.newSingleThreadExecutor();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		setContentView(R.layout.activity_music_play_all_list);
		// The playlist and wrapper come from the application, so this screen shares them with
		// other screens rather than owning them.
		mMultiMediaPlaylist = SmartViewApplication.getInstance().getMultiMediaPlaylist();
		mMultiMediaWrapper = SmartViewApplication.getInstance().getMultiMediaWrapper();
		TVStateListener.getInstance().registerRenderingStatusListener(this);

		Intent intent = getIntent();
		MusicSortCategory category = (MusicSortCategory) intent.getExtras().getSerializable("category");
		String id = intent.getStringExtra("id");
		String name = intent.getStringExtra("name");
		TextView headerTxt = (TextView) findViewById(R.id.txt_header);
		headerTxt.setText(name);
		mShuffle = (ImageView) findViewById(R.id.img_shuffle);
		mRewind = (ImageView) findViewById(R.id.img_rwd);
		mPlayPause = (ImageView) findViewById(R.id.img_play_pause);
		mForward = (ImageView) findViewById(R.id.img_fwd);
		mRepeat = (ImageView) findViewById(R.id.img_repeat);
		findViewById(R.id.fl_back).setOnClickListener(this);
		mShuffle.setOnClickListener(this);
		mRewind.setOnClickListener(this);
		mPlayPause.setOnClickListener(this);
		mForward.setOnClickListener(this);
		mRepeat.setOnClickListener(this);
		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		if (category == MusicSortCategory.ALBUMS) {
			mMusicList = MusicUtil.getAlbumMusicOrderedByTitle(this.getContentResolver(), id);
		} else if (category == MusicSortCategory.ARTISTS) {
			mMusicList = MusicUtil.getArtistMusicOrderedByAlbumId(this.getContentResolver(), id);
		} else if (category == MusicSortCategory.GENRES) {
			mMusicList = MusicUtil.getGenreSongsOrderedByTitle(this.getContentResolver(), id);
		} else if (category == MusicSortCategory.PLAYLISTS) {
			mMusicList = MusicUtil.getPlaylistByID(this.getContentResolver(), id);
		} else if (category == MusicSortCategory.SONGS) {
			mMusicList = MusicUtil.getMusicTracksOrderedByTitle(this.getContentResolver());
		}
		recyclerView.setAdapter(mAdapter = new MusicPlayAllListAdapter(mMusicList));
		RendererState state = mMultiMediaWrapper.getState();
		// With no renderer state, the icon and mIsPlaying keep their initial play state.
		if (state != null) {
			if (mMultiMediaWrapper.getState().status == RendererStatus.PLAYING) {
				togglePlayPauseImage(true);
			} else {
				togglePlayPauseImage(false);
			}
		}

		mShuffleOn = mMultiMediaPlaylist.isShuffleOn();
		// Any repeat option other than REPEAT_OFF counts as repeat on.
		mRepeatOn = mMultiMediaPlaylist.getRepeatOptions() == PlayListRepeatOptions.REPEAT_OFF ? false : true;
		setRepeatImage();
		setShuffleImage();

		// With repeat or shuffle on, rewind and forward can always move, so both stay enabled
		// whatever the position.
		if (!mRepeatOn && !mShuffleOn) {
			setRewindForwardStatus();
		} else {
			enableRewindForward();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.fl_back:
			finish();
			break;
		/**
		 * Dispatches a command to the TV to pause or resume the playlist
		 * depending on the isPlaying flag. The flag is updated once the TV
		 * confirms the command.
		 */
		case R.id.img_play_pause:
			// The icon and mIsPlaying change only when the TV reports success. A false result
			// leaves the previous state shown.
			if (mIsPlaying) {
				mMultiMediaWrapper.pauseItem(new MultiMediaControlHandler<Boolean>() {

					@Override
					public void onResult(Boolean state) {
						if (state) {
							togglePlayPauseImage(false);
						}
					}
				});
			} else {
				mMultiMediaWrapper.resumeItem(new MultiMediaControlHandler<Boolean>() {

					@Override
					public void onResult(Boolean state) {
						if (state) {
							togglePlayPauseImage(true);
						}
					}
				});
			}
			break;
		/**
		 * Updates the behavior of the repeat button and then dispatches a
		 * command to the TV.
		 */
		case R.id.img_repeat:
			// These checks use the flags before the toggle below. Turning repeat on always enables
			// both buttons. Turning it off with shuffle also off falls back to the position-based
			// state. Turning it off while shuffle is on leaves them enabled.
			if (!mRepeatOn) {
				enableRewindForward();
			} else if (!mShuffleOn) {
				setRewindForwardStatus();
			}
			toggleRepeatImage();
			mMultiMediaPlaylist.setRepeatOptions(mRepeatOn);
			break;
		/**
		 * Tells the TV to play the previous item in the playlist.
		 */
		case R.id.img_rwd:
			// Previous and next go through the single-thread executor, so they run off the UI
			// thread in click order.
			executorService.submit(new Runnable() {

				@Override
				public void run() {
					mMultiMediaPlaylist.playPreviousItem();
				}
			});
			break;
		/**
		 * Tells the TV to play the next item in the playlist.
		 */
		case R.id.img_fwd:
			executorService.submit(new Runnable() {

				@Override
				public void run() {
					mMultiMediaPlaylist.playNextItem();
				}
			});
			break;
		/**
		 * Updates the behavior of the shuffle button and then dispatches a
		 * command to the TV.
		 */
		case R.id.img_shuffle:
			// Same rule as repeat: the buttons follow the position only when both shuffle and
			// repeat end up off.
			if (!mShuffleOn) {
				enableRewindForward();
			} else if (!mRepeatOn) {
				setRewindForwardStatus();
			}
			// Toggling first matters: the submitted task reads mShuffleOn and must see the new
			// value.
			toggleShuffleImage();
			executorService.submit(new Runnable() {

				@Override
				public void run() {
					// The reordered playlist is pushed before the shuffle flag is set on the
					// playlist.
					updateMusicPlaylist();
					mMultiMediaPlaylist.setShuffleOn(mShuffleOn);
				}
			});
			break;

		default:
			break;
		}
	}

	/**
	 * This method handles the case where each of the rewind buttons and
	 * forwardbutton are being rendered. This handles the case where we are at
	 * end of list and need to make buttons inactive.
	 */
	private void setRewindForwardStatus() {
		Log.v(TAG, "setRewindForwardStatus ENTRY");
		// An index of -1 means nothing is playing, and the buttons keep whatever state they
		// already had.
		int index = mMultiMediaPlaylist.getCurrentPlayingItemIndex();
		if (index == INVALID_INDEX) {
			Log.d(TAG, "setRewindForwardStatus index = -1 return");
			return;
		}
		// The bounds come from this screen's list size. A single track disables both directions.
		if (mMusicList.size() == 1) {
			setAlphaAndEnableState(mRewind, false);
			setAlphaAndEnableState(mForward, false);
		} else if (index == ZERO) {
			setAlphaAndEnableState(mRewind, false);
			setAlphaAndEnableState(mForward, true);
		} else if (index == mMusicList.size() - 1) {
			setAlphaAndEnableState(mRewind, true);
			setAlphaAndEnableState(mForward, false);
		} else {
			setAlphaAndEnableState(mRewind, true);
			setAlphaAndEnableState(mForward, true);
		}
		Log.v(TAG, "setRewindForwardStatus EXIT");
	}

	/**
	 * Enable Rewind and Forward when repeat or shuffle is on
	 */
	private void enableRewindForward() {
		setAlphaAndEnableState(mRewind, true);
		setAlphaAndEnableState(mForward, true);
	}

	/**
	 * Enables/disables a given image button and sets the alpha appropriately
	 * based on that enabled/disabled state.
	 *
	 * @param button
	 *            The button to toggle between enabled/disabled states
	 * @param isEnabled
	 *            The desired button state
	 */
	private void setAlphaAndEnableState(View button, final boolean isEnabled) {
		button.setEnabled(isEnabled);
		button.setAlpha(isEnabled ? ENABLED_ALPHA : DISABLED_ALPHA);
	}

	@Override
	public void onRendererPlaying(Media currentMedia) {
		Log.d(TAG, "onRendererPlaying");
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// A playing event clears any loading indicator on the tiles and replaces the
				// header with the current album name.
				mAdapter.setProgressBar(false);
				mAdapter.notifyDataSetChanged();
				togglePlayPauseImage(true);
				MediaItem mediaItem = RenderedMediaInfo.getInstance().getNowRenderingMediaItem();
				if (mediaItem != null) {
					TextView headerTxt = (TextView) findViewById(R.id.txt_header);
					headerTxt.setText(((Music) mediaItem.getMedia()).getAlbumName());
				}
				// Only the no-repeat, no-shuffle mode needs the bounds rechecked after a track
				// change.
				if (!mRepeatOn && !mShuffleOn) {
					setRewindForwardStatus();
				}
			}
		});
	}

	/**
	 * When the playlist status is unknown after a stop, we stop any progress
	 * bars that were being displayed on the tile.
	 */
	@Override
	public void onRendererStopped() {
		Log.d(TAG, "onRendererStopped");
		// Progress bars are cleared only when the playlist status is UNKNOWN. Other stop states
		// leave the tiles as they are.
		if (mMultiMediaPlaylist.getPlayListStatus() == PlayListStatus.UNKNOWN) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mAdapter.setProgressBar(false);
					mAdapter.notifyDataSetChanged();
				}
			});
		}
	}

	/**
	 * After the playlist is paused, we update the UI.
	 */
	@Override
	public void onRendererPaused() {
		Log.d(TAG, "onRendererPaused");
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				togglePlayPauseImage(false);
			}
		});
	}

	/**
	 * After the playlist is resumed, we update the UI.
	 */
	@Override
	public void onRendererResumed() {
		Log.d(TAG, "onRendererResumed");
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				togglePlayPauseImage(true);
			}
		});
	}

	/**
	 * When we detect the MR is controlled from another source, we close this
	 * screen.
	 */
	@Override
	public void onMediaRendererOtherDevice() {
		Log.d(TAG, "onMediaRendererOtherDevice");
		// Called directly rather than posted to the UI thread.
		finish();
	}

	/**
	 * When we detect that the App on the TV has stopped, we close this screen.
	 */
	@Override
	public void onRendererExitTVIR() {
		Log.d(TAG, "onRendererExitTVIR");
		finish();
	}

	/**
	 * This method passes the elapsed time and the remaining duration of the
	 * song to the adapter.
	 *
	 * @param time
	 *            Denotes how far in time you are in the song.
	 * @param durationString
	 *            Denotes the duration of the song.
	 */
	@Override
	public void mediaRenderingProgress(final String time, final String durationString) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Holds whole seconds, not milliseconds. Example: elapsed 90500 ms gives 90 and
				// duration 240000 ms gives 240. The remaining time is (240 - 90) * 1000 = 150000
				// ms, so sub-second parts are dropped.
				int millis = Util.millisFromDurationString(time) / 1000;
				mAdapter.setProgress(time, millis, Util.millisIntoDurationString(((Util.millisFromDurationString(durationString) / 1000) - millis) * 1000));
			}
		});
	}

	/**
	 * Volume changes are only logged.
	 */
	@Override
	public void onRendererVolumeChanged() {
		Log.d(TAG, "onRendererVolumeChanged");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering stops renderer callbacks from reaching this screen after destruction.
		TVStateListener.getInstance().unregisterRenderingStatusListener(this);
		// shutdownNow drops queued TV commands and interrupts a running one.
		executorService.shutdownNow();
	}

	/**
	 * Update MusicPlaylist when shuffle on/off
	 */
	private void updateMusicPlaylist() {
		// Runs on the executor thread. With no item playing (-1), the playlist is left unchanged
		// and the button state is not refreshed.
		int index = mMultiMediaPlaylist.getCurrentPlayingItemIndex();
		if (index == INVALID_INDEX) {
			return;
		}

		if (mShuffleOn) {
			List<Music> musicList = mMultiMediaPlaylist.getMusicList();
			// Shuffle keeps the current track first and shuffles only the rest, so the track
			// playing now stays at index 0. Example: playing index 2 of [A,B,C,D,E] gives [C, then
			// A,B,D,E in random order].
			Music currentPlayingMusic = musicList.get(index);
			List<Music> suffledList = new ArrayList<Music>();
			List<Music> temp = new ArrayList<Music>();
			temp.add(currentPlayingMusic);
			if (index > ZERO) {
				suffledList.addAll(musicList.subList(ZERO, index));
			}
			if (index < musicList.size() - 1) {
				suffledList.addAll(musicList.subList(index + 1, musicList.size()));
			}
			Collections.shuffle(suffledList);
			temp.addAll(suffledList);
			mMultiMediaPlaylist.updateMusicPlaylist(temp);
		} else {
			// Turning shuffle off restores this screen's own list order, not the order held before
			// shuffling.
			mMultiMediaPlaylist.updateMusicPlaylist(mMusicList);
		}
		// Button state must change on the UI thread, since this method runs on the executor.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (!mRepeatOn && !mShuffleOn) {
					setRewindForwardStatus();
				}
			}
		});
	}

	/**
	 * This method updates the UI according to the isPlaying flag. When we are
	 * in a playing state we show the pause icon, when we are not we show the
	 * play icon.
	 *
	 * @param isPlaying
	 *            Whether the playlist is currently playing
	 */
	private void togglePlayPauseImage(boolean isPlaying) {
		// This is the only place mIsPlaying is written, so the flag always matches the shown icon.
		mIsPlaying = isPlaying;
		if (isPlaying) {
			mPlayPause.setImageResource(R.drawable.mini_remote_pause);
		} else {
			mPlayPause.setImageResource(R.drawable.mini_remote_play);
		}
	}

	/**
	 * This method toggles the repeat on/off and invokes the method to update
	 * the GUI correspondingly.
	 */
	private void toggleRepeatImage() {
		mRepeatOn = !mRepeatOn;
		setRepeatImage();
	}

	/**
	 * This method sets the repeat image as highlighted when repeat is active
	 * or the unhighlighted when it is not.
	 */
	private void setRepeatImage() {
		if (mRepeatOn) {
			mRepeat.setImageResource(R.drawable.repeat_blue);
		} else {
			mRepeat.setImageResource(R.drawable.repeat);
		}
	}

	/**
	 * This method toggles the shuffle on/off and invokes the method to update
	 * the GUI correspondingly.
	 */
	private void toggleShuffleImage() {
		mShuffleOn = !mShuffleOn;
		setShuffleImage();
	}

	/**
	 * This method sets the shuffle image as highlighted when shuffle is active
	 * or the unhighlighted when it is not.
	 */
	private void setShuffleImage() {
		if (mShuffleOn) {
			mShuffle.setImageResource(R.drawable.shuffle_blue);
		} else {
			mShuffle.setImageResource(R.drawable.shuffle);
		}
	}
}
