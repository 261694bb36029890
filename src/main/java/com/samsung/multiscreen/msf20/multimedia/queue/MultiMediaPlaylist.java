package com.samsung.multiscreen.msf20.multimedia.queue;

import android.app.Activity;
import android.content.Intent;

import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.activities.BaseActivity;
import com.samsung.multiscreen.msf20.activities.PlayAllMusicActivity;
import com.samsung.multiscreen.msf20.fragments.Media.MediaPlayAllMusicFragment;
import com.samsung.multiscreen.msf20.multimedia.RenderedMediaInfo;
import com.samsung.multiscreen.msf20.multimedia.RenderingStatusListener;
import com.samsung.multiscreen.msf20.multimedia.control.PlayLocalMediaHandler;
import com.samsung.multiscreen.msf20.multimedia.sdk.MultiMediaWrapper;
import com.samsung.multiscreen.msf20.multimedia.sdk.TVStateListener;
import com.samsung.multiscreen.msf20.multimedia.sort.MusicSortCategory;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.smartview.dlna.control.multiscreen.PlayMediaResult;
import com.samsung.smartview.dlna.upnp.exception.UPnPActionException;
import com.samsung.smartview.multimedia.control.MultiMediaControlHandler;
import com.samsung.smartview.multimedia.model.Media;
import com.samsung.smartview.multimedia.model.Music;
import com.samsung.smartview.multimedia.model.util.MediaType;

import java.util.ArrayList;
import java.util.List;

/*
 * Controls the actions on the playlist 
 * plays next, previous, resume and pause
 * gets completion call back and plays next song
 */
public class MultiMediaPlaylist implements RenderingStatusListener {

	private static final String TAG = MultiMediaPlaylist.class.getSimpleName();
	private static MultiMediaPlaylist mMultiMediaPlaylist = null;
	/**
	 * -1 marks no item, and previousItemId also uses it to detect stepping below index 0.
	 */
	private static final int INVALID_INDEX = -1;
	private static final int ZERO = 0;

	/** The m multi media wrapper. */
	private MultiMediaWrapper mMultiMediaWrapper;
	/** The m activity. */
	private Activity mActivity;

	/** The m activity list. */
	private List<Activity> mActivityList;

	/** The m music list. */
	private List<Music> mMusicList = null;

	/** The unsupported music. */
	private List<Music> mUnsupportedMusic = null;

	/** The m music sort category. */
	private MusicSortCategory mMusicSortCategory;

	/** The id. */
	private String id;

	/** The name. */
	private String name;

	/** The category. */
	private MusicSortCategory category;

	/** The m is initialized. */
	private boolean mIsInitialized;

	/** The m shuffle on. */
	private boolean mShuffleOn;

	/** The m repeat options. */
	private PlayListRepeatOptions mRepeatOptions;

	/** The m playlist status. */
	private PlayListStatus mPlayListStatus;

	/** The m playing item index. */
	private int mCurrentPlayingItemIndex;

	/** The m last played item index. */
	private int mLastPlayedItemIndex;

	/** The m next item index. */
	private int mNextItemIndex;

	/** Sends failed in a row; a skip stops once every song of the list has failed. */
	private int mFailedSendsInARow;

	/** The m full controls. */
	private boolean mShowFullPlayer = false;

	/**
	 * Instantiates a new multi media playlist.
	 */
	private MultiMediaPlaylist() {
		Log.v(TAG, "MultiMediaPlaylist ENTRY");
	}

	/**
	 * Instantiates a new multi media playlist.
	 *
	 * @param activity
	 *            the activity
	 */
	private MultiMediaPlaylist(Activity activity) {
		Log.v(TAG, "MultiMediaPlaylist ENTRY  Param1: " + activity.toString());
		mActivity = activity;

		// Default Parameters
		mShuffleOn = false;
		mRepeatOptions = PlayListRepeatOptions.REPEAT_OFF;
		mIsInitialized = false;
		mPlayListStatus = PlayListStatus.UNKNOWN;
		mCurrentPlayingItemIndex = INVALID_INDEX;
		mLastPlayedItemIndex = INVALID_INDEX;
		mNextItemIndex = INVALID_INDEX;
		mActivityList = new ArrayList<Activity>();
	}

	/**
	 * Gets the single instance of MultiMediaPlaylist.
	 *
	 * @param aActivity
	 *            the activity
	 * @return single instance of MultiMediaPlaylist
	 */
	public static MultiMediaPlaylist getInstance(Activity aActivity) {
		Log.v(TAG, "MultiMediaPlaylist getInstance ENTRY");
		// The activity is used only on the first call. Later calls ignore their argument, and
		// mActivity keeps the first activity for intents and media handlers.
		if (mMultiMediaPlaylist == null) {
			mMultiMediaPlaylist = new MultiMediaPlaylist(aActivity);
		}
		return mMultiMediaPlaylist;
	}

	/**
	 * Inits the.
	 *
	 * @return true, if successful
	 */
	public boolean init() {
		Log.v(TAG, "init ENTRY");
		mMultiMediaWrapper = SmartViewApplication.getInstance()
				.getMultiMediaWrapper();
		mMusicList = new ArrayList<Music>();
		mUnsupportedMusic = new ArrayList<Music>();
		// Registration makes this playlist receive renderer events, and those events drive
		// auto-advance in onRendererStopped.
		TVStateListener.getInstance().registerRenderingStatusListener(this);
		mIsInitialized = true;
		return true;
	}

	/**
	 * Deinit the.
	 *
	 * @return true, if successful
	 */
	public boolean deinit() {
		Log.v(TAG, "deinit ENTRY");
		// The lists are cleared, not released, so a later init allocates fresh ones.
		// mLastPlayedItemIndex and the shuffle and repeat settings survive.
		mIsInitialized = false;
		TVStateListener.getInstance().unregisterRenderingStatusListener(this);
		mPlayListStatus = PlayListStatus.UNKNOWN;
		mCurrentPlayingItemIndex = INVALID_INDEX;
		mNextItemIndex = INVALID_INDEX;
		mMusicList.clear();
		mUnsupportedMusic.clear();
		return true;
	}

	/**
	 * Register activity for direct calls
	 * 
	 * @param aActivity
	 */
	public void registerForDirectCalls(Activity aActivity) {
		// Duplicates are ignored, so each activity receives a message once per send.
		if (!mActivityList.contains(aActivity)) {
			mActivityList.add(aActivity);
			Log.d(TAG, "added");
		} else {
			Log.d(TAG, "Already added");
		}
	}

	/**
	 * De Register activity for direct calls
	 * 
	 * @param aActivity
	 */
	public void deRegisterForDirectCalls(Activity aActivity) {
		if (mActivityList.contains(aActivity)) {
			mActivityList.remove(aActivity);
			Log.d(TAG, "removed");
		} else {
			Log.d(TAG, "Not added");
		}

	}

	/**
	 * Send direct results to all the registered activities
	 * 
	 * @param aDirectCallMessage
	 */
	private void sendDirectResults(DirectCallMessage aDirectCallMessage) {
		// Every registered activity is cast to BaseActivity, so only BaseActivity subclasses may
		// be registered.
		for (Activity activity : mActivityList) {
			((BaseActivity) activity).handleDirectCall(aDirectCallMessage);
		}
	}

	/**
	 * Sets the music playlist.
	 *
	 * @param aMediaList
	 *            the new music playlist
	 */
	public void setMusicPlaylist(List<Music> aMediaList) {
		Log.v(TAG, "setMusicPlaylist ENTRY");
		// Before init, or after deinit, this call and the play calls silently do nothing.
		if (mIsInitialized) {
			// Replacing the list also forgets every unsupported mark. The current index moves to
			// the playing song's place in the new list, -1 when it is not there. The next index is
			// not reset.
			Music currentMusic = mCurrentPlayingItemIndex == INVALID_INDEX ? null
					: mMusicList.get(mCurrentPlayingItemIndex);
			mUnsupportedMusic.clear();
			mMusicList.clear();
			mMusicList.addAll(aMediaList);
			mCurrentPlayingItemIndex = mMusicList.indexOf(currentMusic);
		}
	}

	public List<Music> getMusicList() {
		// This returns the live list, so changes made by callers alter what plays next and what
		// the index points to.
		return mMusicList;

	}

	/**
	 * Play media list.
	 *
	 * @param aItemIndex
	 *            the item index
	 */
	public void playMediaList(int aItemIndex) {
		Log.v(TAG, "playMediaList ENTRY");
		if (mIsInitialized) {
			// The index is taken as given, and playMedia reads the item at that position.
			mNextItemIndex = aItemIndex;
			playMedia();
		}
	}

	/**
	 * Play media list.
	 *
	 * @param aItemIndex
	 *            the item index
	 */
	public void playMediaList(int aItemIndex, boolean aIsFull) {
		Log.v(TAG, "playMediaList ENTRY");
		if (mIsInitialized) {
			mShowFullPlayer = aIsFull;
			mNextItemIndex = aItemIndex;
			playMedia();
		}
	}

	/**
	 * Play previous item.
	 *
	 * @return true, if successful
	 */
	public boolean playPreviousItem() {
		Log.v(TAG, "playPreviousItem ENTRY");
		if (mIsInitialized) {
			if (previousItemId()) {
				playMedia();
				return true;
			}
			Log.d(TAG, "playPreviousItem did not play previous song");
		}
		return false;
	}

	/**
	 * Plays Next Item in play
	 *
	 * @return true, if successful
	 */
	public boolean playNextItem() {
		Log.v(TAG, "playNextItem ENTRY");
		if (mIsInitialized) {
			if (nextItemId()) {
				playMedia();
				return true;
			}
			Log.d(TAG, "playNextItem did not play next song");
		}
		return false;
	}

	/**
	 * Resume Item in queue.
	 */
	public void resumeItem() {
		Log.v(TAG, "resumeItem ENTRY");
		if (mIsInitialized) {
			mMultiMediaWrapper
					.resumeItem(new MultiMediaControlHandler<Boolean>() {

						@Override
						public void onResult(Boolean aBoolean) {
							Log.i(TAG, "resumeItem onResult aBoolean "
									+ aBoolean);
						}
					});
		}
	}

	/**
	 * Pause Item in queue.
	 */
	public void pauseItem() {
		Log.d(TAG, "pauseItem ENTRY");
		if (mIsInitialized) {
			mMultiMediaWrapper
					.pauseItem(new MultiMediaControlHandler<Boolean>() {

						@Override
						public void onResult(Boolean aBoolean) {
							Log.i(TAG,
									"pauseItem onResult aBoolean " + aBoolean);
						}
					});
		}
	}

	/**
	 * Stops the current item in play.
	 */
	public void stopItem() {
		Log.v(TAG, "stopItem ENTRY");
		if (mIsInitialized) {
			// This does not change mPlayListStatus. If the renderer then reports stopped while the
			// status is PLAYING or PAUSED, onRendererStopped advances to the next item.
			mMultiMediaWrapper
					.stopItem(new MultiMediaControlHandler<Boolean>() {

						@Override
						public void onResult(Boolean aBoolean) {
							Log.i(TAG, "stopItem onResult aBoolean " + aBoolean);

						}
					});
		}
	}

	/**
	 * Stops the playlist rendering if it is playing or paused.
	 */
	public void stopPlaylistRendering() {
		Log.v(TAG, "stopPlaylistRendering ENTRY");
		if (mIsInitialized) {
			if ((mPlayListStatus == PlayListStatus.PLAYING)
					|| (mPlayListStatus == PlayListStatus.PAUSED)) {
				// The status becomes STOPPED before the stop request is sent. The following
				// onRendererStopped then sees neither PLAYING nor PAUSED and does not start the
				// next item.
				mPlayListStatus = PlayListStatus.STOPPED;
				mMultiMediaWrapper
						.stopItem(new MultiMediaControlHandler<Boolean>() {

							@Override
							public void onResult(Boolean aBoolean) {
								Log.i(TAG, "stopItem onResult aBoolean "
										+ aBoolean);

							}
						});
			}
		}
	}

	/**
	 * Plays Item at current position.
	 */
	private void playMedia() {
		Log.v(TAG, "playMedia ENTRY");
		if (null == mMultiMediaWrapper) {
			mMultiMediaWrapper = MultiMediaWrapper.getInstance();
		}
		// Run in separate thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (mNextItemIndex >= mMusicList.size()) {
					playNextItem();
					return;
				}
				final MediaItem mediaItem = new MediaItem(
						mMusicList.get(mNextItemIndex),
						MediaItem.PlayMode.QUEUE_MODE);
				mMultiMediaWrapper.sendMedia(mediaItem,
						new PlayLocalMediaHandler(mediaItem, mActivity, null) {

							@Override
							public void onResult(PlayMediaResult aResult) {
								super.onResult(aResult);
								if (!aResult.isSuccess()) {
									Log.w(TAG, "Media sent failure "
											+ aResult.getActionErrorCode());
									// Codes 25 and 704 record the item as unsupported and then
									// skip it. Code 702 only skips. After as many failures in a
									// row as the list has songs, the skip stops, so repeat-all or
									// shuffle does not go round for ever. Codes 705 and 1000 set the
									// status to UNKNOWN, so a later onRendererStopped does not
									// move on by itself. Codes 1001, 1002 and any other code only
									// log, and the status is left unchanged.
									switch (aResult.getActionErrorCode()) {
									case UPnPActionException.ACTION_ERROR_NO_SUPPORTED_OBJECTS:
									case UPnPActionException.ACTION_ERROR_FORMAT_NOT_SUPPORTED_FOR_PLAYBACK:
										// Remember the failed item as unsupported and skip it
										MediaItem mediaItemToRender = RenderedMediaInfo
												.getInstance()
												.getMediaItemToRender();
										if (mediaItemToRender != null
												&& mediaItemToRender.getMedia() instanceof Music) {
											Music music = (Music) mediaItemToRender
													.getMedia();
											addUnsupportedItem(music);
										}
										if (++mFailedSendsInARow < mMusicList.size()) {
											playNextItem();
										} else {
											mFailedSendsInARow = 0;
										}
										break;
									case UPnPActionException.ACTION_ERROR_NO_CONTENTS:
										if (++mFailedSendsInARow < mMusicList.size()) {
											playNextItem();
										} else {
											mFailedSendsInARow = 0;
										}
										break;
									case UPnPActionException.ACTION_ERROR_TRANSPORT_IS_LOCKED:
									case UPnPActionException.ACTION_ERROR_TV_NOT_RESPOND:
										mPlayListStatus = PlayListStatus.UNKNOWN;
										Log.w(TAG,
												"mPlayListStatus set to PlayListStatus.UNKNOWN");
										break;
									case UPnPActionException.ACTION_ERROR_ADDTOQUEUE_FAILED:
									case UPnPActionException.ACTION_ERROR_GET_TWONKY_BOOKMARK_FAILED:
										Log.w(TAG,
												"ACTION_ERROR_ADDTOQUEUE_FAILED or ACTION_ERROR_GET_TWONKY_BOOKMARK_FAILED");
										break;
									default:
										Log.w(TAG, "Not handled case "
												+ aResult.getActionErrorCode());
										break;
									}
								} else {
									Log.i(TAG, "playMedia onResult Media sent success");
									mFailedSendsInARow = 0;
									// The full-player request is used once, on the first
									// successful send, and then cleared. Later successful sends
									// only notify the mini player.
									if (mShowFullPlayer) {
										mShowFullPlayer = false;
										openPlayAllScreen((Music) mediaItem.getMedia());
									}
									sendDirectResults(DirectCallMessage.SHOW_MINI_PLAYER_REMOTE);
								}
							}
						});

			}
		}).start();
	}

	/**
	 * Method opens play all screen for the current music.
	 * 
	 * @param aMusic
	 *            current music to decide index.
	 */
	private void openPlayAllScreen(Music aMusic) {
		Log.v(TAG, "openPlayAllScreen ENTRY music " + aMusic.getTitle());
		Log.d(TAG, "openPlayAllScreen " + id + " " + name + " " + category);
		Log.d(TAG,
				"openPlayAllScreen mMusicList "
						+ (mMusicList.size() > 0 ? mMusicList.get(0).getName()
								: "No music in mMusicList"));
		Intent intent = new Intent(mActivity, PlayAllMusicActivity.class);
		
		intent.putExtra(MediaPlayAllMusicFragment.IS_PLAYALL, false);
		// PLAYING_INDEX is added only when the song is in mMusicList. Otherwise the screen opens
		// without it.
		if (mMusicList.contains(aMusic)) {
			int currentIndex = mMusicList.indexOf(aMusic);
			Log.d(TAG, "openPlayAllScreen mCurrentPlayingItemIndex " + currentIndex);
			intent.putExtra(MediaPlayAllMusicFragment.PLAYING_INDEX,
					currentIndex);
		}
		if (category == MusicSortCategory.ALBUMS) {
			intent.putExtra(MediaPlayAllMusicFragment.CATEGORY,
					MusicSortCategory.ALBUMS);
			intent.putExtra(MediaPlayAllMusicFragment.ID, id);
			intent.putExtra(MediaPlayAllMusicFragment.NAME, name);
			Log.d(TAG, "openPlayAllScreen ALBUMS Album id " + id
					+ " Album Name " + name);
		} else if (category == MusicSortCategory.ARTISTS) {
			intent.putExtra(MediaPlayAllMusicFragment.CATEGORY,
					MusicSortCategory.ARTISTS);
			intent.putExtra(MediaPlayAllMusicFragment.ID, id);
			intent.putExtra(MediaPlayAllMusicFragment.NAME, name);
			Log.d(TAG, "openPlayAllScreen ARTISTS Artist id " + id
					+ " Artist name " + name);
		} else if (category == MusicSortCategory.GENRES) {
			intent.putExtra(MediaPlayAllMusicFragment.CATEGORY,
					MusicSortCategory.GENRES);
			intent.putExtra(MediaPlayAllMusicFragment.ID, id);
			intent.putExtra(MediaPlayAllMusicFragment.NAME, name);
			Log.d(TAG, "openPlayAllScreen GENRES id " + id + " name " + name);
		} else if (category == MusicSortCategory.PLAYLISTS) {
			intent.putExtra(MediaPlayAllMusicFragment.CATEGORY,
					MusicSortCategory.PLAYLISTS);
			intent.putExtra(MediaPlayAllMusicFragment.ID, id);
			intent.putExtra(MediaPlayAllMusicFragment.NAME, name);
			Log.d(TAG, "openPlayAllScreen PLAYLISTS id " + id + " name " + name);
		} else if (category == MusicSortCategory.SONGS) {
			intent.putExtra(MediaPlayAllMusicFragment.CATEGORY,
					MusicSortCategory.SONGS);
			intent.putExtra(MediaPlayAllMusicFragment.ID, id);
			intent.putExtra(MediaPlayAllMusicFragment.NAME, name);
			Log.d(TAG, "openPlayAllScreen SONGS id " + id + " name " + name);
		} else {
			Log.w(TAG, "openPlayAllScreen Unhandled Category");
		}

		mActivity.startActivity(intent);
		Log.v(TAG, "openPlayAllScreen EXIT");
	}

	/**
	 * Next item index based on shuffle and repeat options
	 *
	 * @return true, if increment boundary is not reached
	 */
	private boolean nextItemId() {
		Log.v(TAG, "nextItemId ENTRY mNextItemIndex " + mNextItemIndex);
		int size = mMusicList.size();
		boolean returnValue = true;
		// Shuffle does not reorder anything here; it only lets the index wrap like REPEAT_ALL. For
		// example, with size 3 and index 2 the step gives 3, which reaches size. It wraps to 0, or,
		// with both options off or an empty list, it stays at size - 1 and returns false.
		mNextItemIndex++;
		if (mNextItemIndex >= size) {
			if ((mRepeatOptions == PlayListRepeatOptions.REPEAT_ALL || mShuffleOn) && size > ZERO) {
				mNextItemIndex = 0;
			} else {
				// Incrementation reached max. no item to play
				returnValue = false;
				mNextItemIndex = size - 1;
			}

		}
		Log.v(TAG, "nextItemId EXIT mNextItemIndex " + mNextItemIndex);
		return returnValue;
	}

	/**
	 * Previous item index based on shuffle and repeat options.
	 *
	 * @return true, if decrement boundary is not reached
	 */
	private boolean previousItemId() {
		Log.v(TAG, "previousItemId ENTRY mNextItemIndex " + mNextItemIndex);
		int size = mMusicList.size();
		boolean returnValue = true;
		// This mirrors nextItemId. From index 0 the step gives -1, which becomes size - 1 (for
		// example 2 of 3) when wrapping is allowed. Otherwise it stays at 0 and returns false.
		mNextItemIndex--;
		if (mNextItemIndex == INVALID_INDEX) {
			if (mRepeatOptions == PlayListRepeatOptions.REPEAT_ALL || mShuffleOn) {
				mNextItemIndex = size - 1;
			} else {
				// Decrementation reached max. no previous item to play
				returnValue = false;
				mNextItemIndex = ZERO;
			}
		}
		Log.v(TAG, "previousItemId EXIT mNextItemIndex " + mNextItemIndex
				+ " mCurrentPlayingItemIndex " + mCurrentPlayingItemIndex);
		return returnValue;
	}

	@Override
	public void onRendererPlaying(Media aMedia) {
		Log.v(TAG, "onRendererPlaying ENTRY mCurrentPlayingItemIndex "
				+ mCurrentPlayingItemIndex + " mNextItemIndex "
				+ mNextItemIndex);
		Log.i(TAG, "onRendererPlaying media " + aMedia.getName());
		Log.i(TAG,
				"onRendererPlaying mMusicList "
						+ (mMusicList.size() > 0 ? mMusicList.get(0).getName()
								: "No music in mMusicList"));
		final MediaItem nowRenderingMediaItem = RenderedMediaInfo.getInstance()
				.getNowRenderingMediaItem();
		// Only queue-mode audio updates the playlist position. Any other media marks a known
		// status as STOPPED, but UNKNOWN stays UNKNOWN.
		if (nowRenderingMediaItem.getPlayMode() == MediaItem.PlayMode.QUEUE_MODE
				&& nowRenderingMediaItem.getMedia().getType() == MediaType.AUDIO) {
			if (mMusicList.contains(nowRenderingMediaItem.getMedia())) {
				Log.d(TAG,
						"onRendererPlaying mMusicList contains "
								+ nowRenderingMediaItem.getMedia().getName());
				mPlayListStatus = PlayListStatus.PLAYING;
				mCurrentPlayingItemIndex = mMusicList
						.indexOf(nowRenderingMediaItem.getMedia());
			} else {
				Log.d(TAG,
						"onRendererPlaying mMusicList DOES NOT contains "
								+ nowRenderingMediaItem.getMedia().getName());
				// Fall back to the item that was sent for rendering
				final MediaItem nowMediaItem = RenderedMediaInfo.getInstance().getMediaItemToRender();
				RenderedMediaInfo.getInstance().setNowRenderingMediaItem(nowMediaItem);
				if (mMusicList.contains(nowMediaItem.getMedia())) {
					Log.d(TAG,
							"onRendererPlaying mMusicList contains "
									+ nowMediaItem.getMedia().getName());
					mPlayListStatus = PlayListStatus.PLAYING;
					mCurrentPlayingItemIndex = mMusicList
							.indexOf(nowMediaItem.getMedia());
				}
				MultiMediaWrapper.getInstance().setNowPlayingItemForceFull(nowMediaItem.getMedia());
			}
		} else {
			Log.i(TAG, "onRendererPlaying MediaType " + nowRenderingMediaItem.getMedia().getType());
			if(mPlayListStatus != PlayListStatus.UNKNOWN) {
				mPlayListStatus = PlayListStatus.STOPPED;
			}
		}
		Log.v(TAG, "onRendererPlaying EXIT mCurrentPlayingItemIndex "
				+ mCurrentPlayingItemIndex + " Media title "
				+ nowRenderingMediaItem.getMedia().getTitle());
	}

	@Override
	public void onRendererStopped() {
		Log.v(TAG, "onRendererStopped ENTRY");
		Log.d(TAG, "mCurrentPlayingItemIndex " + mCurrentPlayingItemIndex);
		final MediaItem nowMediaItem = RenderedMediaInfo.getInstance()
				.getNowRenderingMediaItem();
		// A null now-rendering item is treated like audio and can advance the playlist. Only a
		// known non-audio item returns early.
		if (nowMediaItem != null
				&& nowMediaItem.getMedia().getType() != MediaType.AUDIO) {
			Log.d(TAG, "onRendererStopped mediatype is " + nowMediaItem
					.getMedia().getType());
			Log.v(TAG, "onRendererStopped EXIT");
			return;
		}
		// Only a running or paused playlist auto-advances. At the end of the list with no
		// wrapping, the status drops to UNKNOWN, so later stop events do nothing.
		if ((PlayListStatus.PLAYING == mPlayListStatus)
				|| (PlayListStatus.PAUSED == mPlayListStatus)) {
			if (nextItemId()) {
				playMedia();
				// Time to setback current playing item index to -1
				mCurrentPlayingItemIndex = INVALID_INDEX;
			} else {
				mPlayListStatus = PlayListStatus.UNKNOWN;
				Log.d(TAG,
						"onRendererStopped did not play next song. mPlayListStatus "
								+ mPlayListStatus);
			}
		}
		Log.v(TAG, "onRendererStopped EXIT");
	}

	@Override
	public void mediaRenderingProgress(String aCurrentDuration,
			String aTotalDuration) {
		// Need to take care when time is displayed in UI.
	}

	@Override
	public void onRendererPaused() {
		Log.v(TAG, "onRendererPaused ENTRY");
		mPlayListStatus = PlayListStatus.PAUSED;
	}

	@Override
	public void onRendererResumed() {
		Log.v(TAG, "onRendererResumed ENTRY");
		mPlayListStatus = PlayListStatus.PLAYING;
	}

	@Override
	public void onMediaRendererOtherDevice() {
		Log.v(TAG, "onMediaRendererOtherDevice ENTRY");
		mPlayListStatus = PlayListStatus.STOPPED;
		Log.v(TAG, "onMediaRendererOtherDevice EXIT");
	}

	@Override
	public void onRendererExitTVIR() {
		Log.v(TAG, "onRendererExitTVIR ENTRY");
		if ((PlayListStatus.PLAYING == mPlayListStatus)
				|| (PlayListStatus.PAUSED == mPlayListStatus)) {
			mPlayListStatus = PlayListStatus.STOPPED;
		}
		Log.v(TAG, "onRendererExitTVIR EXIT");
	}

	@Override
	public void onRendererVolumeChanged() {
		Log.d(TAG, "onRendererVolumeChanged ENTRY");
	}

	// ////////////////////////////////////////////////////////
	// Getters & Setters
	// ////////////////////////////////////////////////////////

	/**
	 * Gets the playing item index.
	 *
	 * @return the playing item index
	 */
	public int getCurrentPlayingItemIndex() {
		return mCurrentPlayingItemIndex;
	}

	/**
	 * Gets the play list status.
	 *
	 * @return the play list status
	 */
	public PlayListStatus getPlayListStatus() {
		return mPlayListStatus;
	}

	/**
	 * Gets the shuffle ON.
	 *
	 * @return true, if shuffling is on
	 */
	public boolean isShuffleOn() {
		return mShuffleOn;
	}

	/**
	 * Sets the shuffle status.
	 *
	 * @param aShuffleOn
	 */
	public void setShuffleOn(boolean aShuffleOn) {
		mShuffleOn = aShuffleOn;
	}

	/**
	 * Gets the repeat options.
	 *
	 * @return the repeat options
	 */
	public PlayListRepeatOptions getRepeatOptions() {
		return mRepeatOptions;
	}

	/**
	 * Sets the repeat options.
	 *
	 * @param aRepeatON
	 */
	public void setRepeatOptions(boolean aRepeatON) {
		Log.i(TAG, "setRepeatOptions ENTRY repeatON " + aRepeatON);
		// Only two states are reachable from here: true maps to REPEAT_ALL and false maps to
		// REPEAT_OFF.
		if (aRepeatON) {
			mRepeatOptions = PlayListRepeatOptions.REPEAT_ALL;
		} else {
			mRepeatOptions = PlayListRepeatOptions.REPEAT_OFF;
		}
		Log.i(TAG, "setRepeatOptions EXIT mRepeatOptions " + mRepeatOptions);
	}

	/**
	 * Replaces the PlayList (mMusicList) with aMediaList and moves the current
	 * and next item indexes to the position of the currently playing music.
	 *
	 * @param aMediaList
	 *            the new music playlist
	 */
	public void updateMusicPlaylist(List<Music> aMediaList) {
		Log.v(TAG, "updateMusicPlaylist ENTRY");
		Log.d(TAG, "mCurrentPlayingItemIndex " + mCurrentPlayingItemIndex + " mShuffleOn " + mShuffleOn);
		// With nothing playing, the new list is dropped and the old one is kept unchanged.
		if(mCurrentPlayingItemIndex == INVALID_INDEX) {
			Log.w(TAG,"mCurrentPlayingItemIndex is -1");
			Log.v(TAG, "updateMusicPlaylist EXIT");
			return;
		}
		Music currentMusic = mMusicList.get(mCurrentPlayingItemIndex);
		mMusicList.clear();
		mMusicList.addAll(aMediaList);
		// Updating current playing item and next item index.
		mCurrentPlayingItemIndex = mMusicList.indexOf(currentMusic);
		mNextItemIndex = mCurrentPlayingItemIndex;
		Log.d(TAG, "After update mCurrentPlayingItemIndex "
				+ mCurrentPlayingItemIndex);
		Log.v(TAG, "updateMusicPlaylist EXIT");
	}

	/**
	 * Adds the unsupported item.
	 * 
	 * @param aMusic
	 *            the music
	 */
	public void addUnsupportedItem(Music aMusic) {
		mUnsupportedMusic.add(aMusic);
	}

	/**
	 * Checks if is unsupported content.
	 * 
	 * @param aMusic
	 *            the music
	 * @return true, if is unsupported content
	 */
	public boolean isUnsupportedContent(Music aMusic) {
		// Membership uses Music equality. Duplicates added by addUnsupportedItem do not change the
		// answer.
		if (mUnsupportedMusic.contains(aMusic)) {
			return true;
		}
		return false;
	}

	/**
	 * Gets the id.
	 *
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * Sets the id.
	 *
	 * @param id
	 *            the new id
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Gets the name.
	 *
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the name.
	 *
	 * @param name
	 *            the new name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Gets the category.
	 *
	 * @return the category
	 */
	public MusicSortCategory getCategory() {
		return category;
	}

	/**
	 * Sets the category.
	 *
	 * @param category
	 *            the new category
	 */
	public void setCategory(MusicSortCategory category) {
		this.category = category;
	}

}
