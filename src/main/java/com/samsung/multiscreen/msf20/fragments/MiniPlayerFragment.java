/*
 * Drives a compact music bar for audio being rendered on a TV. It shows the title, artist, elapsed
 * and remaining time, a seek bar and a play/pause button. It registers as a
 * RenderingStatusListener in onCreate and unregisters in onDestroy. Each rendering callback moves
 * to the UI thread and either refreshes the audio bar through setMiniPlayer and updateMiniPlayerUI
 * or hands over to the TV bar through showTVMiniPlayer. Taps for play/pause, seek and opening the
 * full player go through the shared MultiMediaWrapper and MultiMediaPlaylist from
 * SmartViewApplication, while RenderedMediaInfo supplies the item shown.
 */
package com.samsung.multiscreen.msf20.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.pv.twonky.mediacontrol.RendererStatus;
import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.activities.BaseActivity;
import com.samsung.multiscreen.msf20.activities.MainActivity;
import com.samsung.multiscreen.msf20.activities.PlayAllMusicActivity;
import com.samsung.multiscreen.msf20.fragments.Media.MediaPlayAllMusicFragment;
import com.samsung.multiscreen.msf20.multimedia.RenderedMediaInfo;
import com.samsung.multiscreen.msf20.multimedia.RenderingStatusListener;
import com.samsung.multiscreen.msf20.multimedia.queue.MediaItem;
import com.samsung.multiscreen.msf20.multimedia.queue.MultiMediaPlaylist;
import com.samsung.multiscreen.msf20.multimedia.queue.PlayListStatus;
import com.samsung.multiscreen.msf20.multimedia.sdk.MultiMediaWrapper;
import com.samsung.multiscreen.msf20.multimedia.sdk.TVStateListener;
import com.samsung.multiscreen.msf20.multimedia.sort.MusicSortCategory;
import com.samsung.multiscreen.msf20.multiscreen.ble.wow.Util;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.views.TextView400;
import com.samsung.multiscreen.msf20.views.TextView600;
import com.samsung.smartview.multimedia.control.MultiMediaControlHandler;
import com.samsung.smartview.multimedia.model.Media;
import com.samsung.smartview.multimedia.model.Music;
import com.samsung.smartview.multimedia.model.util.MediaType;
import com.samsung.smartview.multimedia.model.util.MusicUtil;

import java.text.Normalizer;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MiniPlayerFragment extends Fragment implements View.OnClickListener, RenderingStatusListener {
	private static final String TAG = MiniPlayerFragment.class.getSimpleName();

    private TextView400 mMusicDiscription, mCurrentTime, mLeftTime;
    private TextView600 mMusicTitle;

    private RelativeLayout mMiniPlayerLayout, music_mini_player_text_relative_layout;
    private ImageView mPlayPause;
    private SeekBar mMediaProgress;

	/**
	 * Last play state known to this bar. Only togglePlayPauseImage writes it, and the play/pause
	 * tap reads it to choose between pause and resume.
	 */
	private boolean mIsPlaying;

    /**
     * Application-wide objects fetched once in onCreate. The playlist's category and id decide
     * which track list the full player is opened with.
     */
    private MultiMediaWrapper mMultiMediaWrapper;
    private MultiMediaPlaylist mMultiMediaPlaylist;
	/**
	 * These views belong to the host activity, not to this fragment's layout. They are the music
	 * bar container and the remote-control bar it takes turns with.
	 */
	private View miniPlayerMusicProgress, mMiniRemoteControl;

	public static MiniPlayerFragment newInstance() {
		return new MiniPlayerFragment();
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMultiMediaWrapper = SmartViewApplication.getInstance().getMultiMediaWrapper();
        mMultiMediaPlaylist =  SmartViewApplication.getInstance().getMultiMediaPlaylist();
        // Paired with the unregister in onDestroy, so rendering callbacks reach this fragment from
        // here until it is destroyed.
        TVStateListener.getInstance().registerRenderingStatusListener(this);
    }

	@Override
	public void onStart() {
		super.onStart();
		// Runs after onCreateView, so the views are bound. It redraws the bar from whatever is
		// rendering now, so a fragment restarted mid-song shows that song. Only AUDIO items fill
		// the bar.
		MediaItem mediaItem = RenderedMediaInfo.getInstance().getNowRenderingMediaItem();
    	if (mediaItem != null) {
    		Media media = mediaItem.getMedia();
    		if (media.getType() == MediaType.AUDIO) {
    			setMiniPlayer(media);
    		}
		}
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMiniPlayerLayout = (RelativeLayout) inflater.inflate(R.layout.mini_player_music_progress, null);
        mMiniPlayerLayout.findViewById(R.id.fl_music_mini_player_pull_up).setOnClickListener(this);

        mPlayPause = (ImageView) mMiniPlayerLayout.findViewById(R.id.img_music_play_pause);
        mPlayPause.setOnClickListener(this);

        mCurrentTime = (TextView400) mMiniPlayerLayout.findViewById(R.id.txt_music_total_time);
        mLeftTime = (TextView400) mMiniPlayerLayout.findViewById(R.id.txt_music_current_time);

        mMusicTitle = (TextView600) mMiniPlayerLayout.findViewById(R.id.txt_music_title);

        mMusicDiscription = (TextView400) mMiniPlayerLayout.findViewById(R.id.txt_music_discription);

        mMediaProgress = (SeekBar) mMiniPlayerLayout.findViewById(R.id.seekbar_music);
        mMediaProgress.setOnSeekBarChangeListener(seekBarChangeListener);

        // Looked up in the activity's view tree rather than in mMiniPlayerLayout, so the host
        // layout must already hold both ids when this runs.
        miniPlayerMusicProgress=getActivity().findViewById(R.id.mini_player_music);
        mMiniRemoteControl=getActivity().findViewById(R.id.mini_player);

        // Tapping the title and artist area has the same effect as tapping the pull-up arrow.
        music_mini_player_text_relative_layout = (RelativeLayout) mMiniPlayerLayout.findViewById(R.id.music_mini_player_text_relative_layout);
        music_mini_player_text_relative_layout.setOnClickListener(this);

        return mMiniPlayerLayout;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // This branch and the text-area branch both open the full player on the now-rendering
        // track. Non-audio items and an empty render state are ignored.
        if (id == R.id.fl_music_mini_player_pull_up) {
        	Log.d(TAG, "Remote arrow up is pressed");
        	MediaItem mediaItem = RenderedMediaInfo.getInstance().getNowRenderingMediaItem();
        	if (mediaItem != null) {
        		Media media = mediaItem.getMedia();
        		if (media.getType() == MediaType.AUDIO) {
            		setCurrentMediaInPlayAll((Music) media);
        		}
        	}
        } else if (id == R.id.img_music_play_pause) {
        	Log.d(TAG, "Play pause is pressed mIsPlaying : " + mIsPlaying);
            // Each handler changes the icon and mIsPlaying only when the result is true. After a
            // failed pause or resume both stay as they were, and the next tap sends the same
            // command again.
            if (mIsPlaying) {
                mMultiMediaWrapper.pauseItem(new MultiMediaControlHandler<Boolean>() {

                    @Override
                    public void onResult(Boolean aBoolean) {
                    	Log.i(TAG,  "pauseItem onResult aBoolean " + aBoolean);
                        if (aBoolean) {
                        	togglePlayPauseImage(false);
                        }
                    }
                });
            } else {
            	mMultiMediaWrapper.resumeItem(new MultiMediaControlHandler<Boolean>() {

                    @Override
                    public void onResult(Boolean aBoolean) {
                    	 Log.i(TAG, "resumeItem onResult aBoolean " + aBoolean);
                        if (aBoolean) {
                        	togglePlayPauseImage(true);
                        }
                    }
                });
            }
        } else if (id == R.id.music_mini_player_text_relative_layout) {
        	Log.d(TAG, "Remote arrow up is pressed");
        	MediaItem mediaItem = RenderedMediaInfo.getInstance().getNowRenderingMediaItem();
        	if (mediaItem != null) {
        		Media media = mediaItem.getMedia();
        		if (media.getType() == MediaType.AUDIO) {
            		setCurrentMediaInPlayAll((Music) media);
        		}
        	}
        }
    }

    /**
     * Opens PlayAllMusicActivity positioned on the given track. The track list is rebuilt from the
     * device content resolver according to the playlist's category and id. The track's index in
     * that list is sent as PLAYING_INDEX, together with the category, id and name, so the activity
     * can describe the same list. Nothing happens when the application playlist is null.
     */
    private void setCurrentMediaInPlayAll(Music aCurrentMedia) {
    	Log.v(TAG, "setCurrentMediaInPlayAll ENTRY music " + aCurrentMedia.getTitle());
    	MultiMediaPlaylist multiMediaPlaylist = ((SmartViewApplication)getActivity().getApplication()).getMultiMediaPlaylist();
    	// Stays empty when the category matches none of the five branches. In that case no index
    	// is added, and the activity starts without CATEGORY, ID or NAME.
    	List<Music> musicList = Collections.emptyList();
		if (multiMediaPlaylist != null) {
			String id = multiMediaPlaylist.getId();
			String name = multiMediaPlaylist.getName();
			MusicSortCategory category = multiMediaPlaylist.getCategory();
    		Log.d(TAG, "setCurrentMediaInPlayAll " + id + " " + name + " " + category);
    		if (category == MusicSortCategory.ALBUMS) {
    			musicList = MusicUtil.getAlbumMusicOrderedByTitle(getActivity().getContentResolver(), id);
    		} else if (category == MusicSortCategory.ARTISTS) {
    			musicList = MusicUtil.getArtistMusicOrderedByAlbumId(getActivity().getContentResolver(), id);
    		} else if (category == MusicSortCategory.GENRES) {
    			musicList = MusicUtil.getGenreSongsOrderedByTitle(getActivity().getContentResolver(), id);
    		} else if (category == MusicSortCategory.PLAYLISTS) {
    			musicList = MusicUtil.getPlaylistByID(getActivity().getContentResolver(), id);
    		} else if (category == MusicSortCategory.SONGS) {
    			musicList = MusicUtil.getMusicTracksOrderedByTitle(getActivity().getContentResolver());
    		}
    		Log.d(TAG, "setCurrentMediaInPlayAll musicList " + (musicList.size() > 0 ? musicList.get(0).getName()
						: "No music in musicList"));
			Intent intent = new Intent(getActivity(), PlayAllMusicActivity.class);
    		intent.putExtra(MediaPlayAllMusicFragment.IS_PLAYALL, false);
			MediaItem mediaItem = RenderedMediaInfo.getInstance().getMediaItemToRender();
	    	Media currentMedia = null;
	    	if (mediaItem != null) {
	    		currentMedia = mediaItem.getMedia();
	    	}
	    	// The lookup relies on Music equality. The track passed in is tried first, then the
	    	// item queued to render. If neither is in the list, PLAYING_INDEX is left out. For
	    	// example, list [A, B, C] with B passed in gives index 1.
	    	if (musicList.contains(aCurrentMedia)) {
	    		int mCurrentPlayingItemIndex = musicList.indexOf(aCurrentMedia);
        		Log.d(TAG, "setCurrentMediaInPlayAll mCurrentPlayingItemIndex " + mCurrentPlayingItemIndex);
        		intent.putExtra(MediaPlayAllMusicFragment.PLAYING_INDEX, mCurrentPlayingItemIndex);
			} else if (currentMedia != null && musicList.contains(currentMedia)) {
				int mCurrentPlayingItemIndex = musicList.indexOf(currentMedia);
        		Log.d(TAG, "setCurrentMediaInPlayAll mCurrentPlayingItemIndex " + mCurrentPlayingItemIndex);
        		intent.putExtra(MediaPlayAllMusicFragment.PLAYING_INDEX, mCurrentPlayingItemIndex);
			}
    		// The category extra repeats the value used to build musicList above, so this method
    		// and the activity refer to the same selection.
    		if (category == MusicSortCategory.ALBUMS) {
    			intent.putExtra(MediaPlayAllMusicFragment.CATEGORY, MusicSortCategory.ALBUMS);
	    		intent.putExtra(MediaPlayAllMusicFragment.ID, id);
	    		intent.putExtra(MediaPlayAllMusicFragment.NAME, name);
	    		Log.d(TAG, "setCurrentMediaInPlayAll ALBUMS Album id " + id + " Album Name " + name);
    		} else if (category == MusicSortCategory.ARTISTS) {
    			intent.putExtra(MediaPlayAllMusicFragment.CATEGORY, MusicSortCategory.ARTISTS);
	    		intent.putExtra(MediaPlayAllMusicFragment.ID, id);
	    		intent.putExtra(MediaPlayAllMusicFragment.NAME, name);
	    		Log.d(TAG, "setCurrentMediaInPlayAll ARTISTS Artist id " + id + " Artist name " + name);
    		} else if (category == MusicSortCategory.GENRES) {
    			intent.putExtra(MediaPlayAllMusicFragment.CATEGORY, MusicSortCategory.GENRES);
	    		intent.putExtra(MediaPlayAllMusicFragment.ID, id);
	    		intent.putExtra(MediaPlayAllMusicFragment.NAME, name);
	    		Log.d(TAG, "setCurrentMediaInPlayAll GENRES id " + id + " name " + name);
    		} else if (category == MusicSortCategory.PLAYLISTS) {
    			intent.putExtra(MediaPlayAllMusicFragment.CATEGORY, MusicSortCategory.PLAYLISTS);
	    		intent.putExtra(MediaPlayAllMusicFragment.ID, id);
	    		intent.putExtra(MediaPlayAllMusicFragment.NAME, name);
	    		Log.d(TAG, "setCurrentMediaInPlayAll PLAYLISTS id " + id + " name " + name);
    		} else if (category == MusicSortCategory.SONGS) {
    			intent.putExtra(MediaPlayAllMusicFragment.CATEGORY, MusicSortCategory.SONGS);
	    		intent.putExtra(MediaPlayAllMusicFragment.ID, id);
	    		intent.putExtra(MediaPlayAllMusicFragment.NAME, name);
	    		Log.d(TAG, "setCurrentMediaInPlayAll SONGS id " + id + " name " + name);
    		} else {
    			// Reached for a null or unlisted category. The intent is still started below, only
    			// without the list details.
    			Log.w(TAG, "setCurrentMediaInPlayAll Unhandled Category");
    		}
    		startActivity(intent);
    	}
    	Log.v(TAG, "setCurrentMediaInPlayAll EXIT");
    }

    /*****************************************************************
     ************************* RenderingStatusListener START ********************* 
     ******************************************************************/
    @Override
    public void onRendererPlaying(Media media) {
        // Rendering callbacks come from TVStateListener and may arrive off the main thread, so
        // every view change is posted with runOnUiThread. Audio fills the music bar; any other
        // media type hands over to the TV bar. A null media does nothing.
        Log.v(TAG, "onRendererPlaying ENTRY");
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != media) {
                    if (media.getType() == MediaType.AUDIO) {
                        setMiniPlayer(media);
                    } else {
                    	showTVMiniPlayer();
                    }
                }
            }
        });
        Log.v(TAG, "onRendererPlaying EXIT");
    }

    @Override
    public void onRendererVolumeChanged() {
    	// A volume change does not affect anything shown in this bar, so only a log line is
    	// written.
    	Log.d(TAG, "onRendererVolumeChanged ENTRY" );
	}

    @Override
    public void onRendererStopped() {
        Log.v(TAG, "onRendererStopped ENTRY");
        // The audio bar is replaced only when the playlist status is UNKNOWN. In every other
        // status the bar keeps its current track and times.
        if (mMultiMediaPlaylist.getPlayListStatus() == PlayListStatus.UNKNOWN) {
            getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showTVMiniPlayer();
             }
            });
            Log.v(TAG, "onRendererStopped EXIT");
        }
    }

    @Override
    public void onRendererPaused() {
        Log.v(TAG, "onRendererPaused ENTRY");
        // Pause and resume from any controller come through here, so the icon and mIsPlaying stay
        // in step with the TV. The tap handlers update them too.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
               togglePlayPauseImage(false);
            }
        });
        Log.v(TAG, "onRendererPaused EXIT");
    }

    @Override
    public void onRendererResumed() {
        Log.v(TAG, "onRendererResumed ENTRY");
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                togglePlayPauseImage(true);
            }
        });
        Log.v(TAG, "onRendererResumed EXIT");
    }

    @Override
    public void onMediaRendererOtherDevice() {
        // This callback and onRendererExitTVIR both leave audio mode by switching to the TV bar.
        Log.v(TAG, "onMediaRendererOtherDevice ENTRY");
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	showTVMiniPlayer();
            }
        });
        Log.v(TAG, "onMediaRendererOtherDevice EXIT");
    }

    @Override
    public void onRendererExitTVIR() {
        Log.v(TAG, "onRendererExitTVIR ENTRY");
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	showTVMiniPlayer();
            }
        });
        Log.v(TAG, "onRendererExitTVIR EXIT");
    }

    @Override
    public void mediaRenderingProgress(final String aCurrentProgress, final String aDuration) {
        Log.v(TAG, "mediaRenderingProgress ENTRY");
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
        		int currentTimeInMillis = millisFromDurationString(aCurrentProgress);
        		int currentTimeInSecs = currentTimeInMillis / 1000;
                int totalDuration = millisFromDurationString(aDuration);
        		// The remaining time is worked out in whole seconds and then scaled back, so any
        		// millisecond part is dropped.
        		int leftTimeInMillis = (totalDuration/1000-currentTimeInSecs)*1000;
                // substring(3) drops the first three characters, the hours field, so "00:01:10"
                // shows as "01:10". The same cut is applied to the string from Util on the next
                // line. A string shorter than three characters throws.
                mCurrentTime.setText(aCurrentProgress.substring(3));
                mLeftTime.setText(Util.millisIntoDurationString(leftTimeInMillis).substring(3));
                mMediaProgress.setProgress(currentTimeInSecs);
                Log.d(TAG , "currentProgress : " + aCurrentProgress + " Media Progress : " + currentTimeInSecs);
            }
        });
        Log.v(TAG, "mediaRenderingProgress EXIT");
    }
    /*****************************************************************
     ************************* RenderingStatusListener END ********************* 
     ******************************************************************/

    private void togglePlayPauseImage(boolean aIsPlaying) {
        // The only writer of mIsPlaying, which keeps it and the icon together. Playing shows the
        // pause icon, and paused shows the play icon.
        mIsPlaying = aIsPlaying;
        Log.i(TAG, "togglePlayPauseImage ENTRY mIsPlaying " + mIsPlaying);
        if (aIsPlaying) {
            mPlayPause.setImageResource(R.drawable.mini_remote_pause);
        } else {
            mPlayPause.setImageResource(R.drawable.mini_remote_play);
        }
        Log.i(TAG, "togglePlayPauseImage EXIT mIsPlaying " + mIsPlaying);
    }

    /**
     * Converts an hh:mm:ss string to milliseconds. Null, empty or non-matching input gives 0.
     * Example: "01:02:03" becomes 3000 + 120000 + 3600000 = 3723000. The int cast holds values up
     * to about 596 hours.
     */
    private int millisFromDurationString(String durationString) {
        if (null != durationString && !durationString.isEmpty()) {
            final String hmsTimePattern = "\\d{2}:\\d{2}:\\d{2}";
            // NFKC folds full-width digits and colons into ASCII. Java's \d matches only ASCII
            // digits by default, so this lets the pattern match them.
            durationString  = Normalizer.normalize(durationString, Normalizer.Form.NFKC);
            Pattern p = Pattern.compile(hmsTimePattern);
            Matcher m = p.matcher(durationString);
            // find() accepts the pattern anywhere in the string, but split works on the whole
            // string. The first three colon-separated fields must therefore be bare numbers, or
            // parseInt throws.
            if (m.find()) {
                String[] time = durationString.split(":");
                int hours = Integer.parseInt(time[0]);
                int minutes = Integer.parseInt(time[1]);
                int seconds = Integer.parseInt(time[2]);
                long milliseconds = 0;

                milliseconds = TimeUnit.SECONDS.toMillis(seconds);
                if (minutes > 0) {
                    milliseconds += TimeUnit.MINUTES.toMillis(minutes);
                }
                if (hours > 0) {
                    milliseconds += TimeUnit.HOURS.toMillis(hours);
                }
                return (int) milliseconds;
            }
        }
        return 0;
    }

    /**
     * The argument is not read. The bar is filled from RenderedMediaInfo's now-rendering item, and
     * nothing changes when there is none.
     */
    public void setMiniPlayer(Media aMsgMedia) {
    	MediaItem mediaItem = RenderedMediaInfo.getInstance().getNowRenderingMediaItem();
    	if (mediaItem == null) {
    		Log.w(TAG, "setMiniPlayer getNowRenderingMediaItem == null return");
    		return;
    	}
    	Media media = mediaItem.getMedia();
    	updateMiniPlayerUI(media);
    }

    /**
     * Resets the bar for a new track. The seek bar's max is the duration in whole seconds, so a
     * duration of "205000" gives 205. With an empty duration the max stays 0 and the remaining
     * time keeps its old text. The media is cast to Music, so it must be one. The icon follows the
     * wrapper's renderer state: PLAYING shows pause, any other status shows play, and a null state
     * leaves the icon alone.
     */
    private void updateMiniPlayerUI(Media aMedia) {
    	Log.v(TAG, "updateMiniPlayerUI ENTRY");
    	int maxProgress = 0;
    	Media media = aMedia;
		if (media != null && !TextUtils.isEmpty(media.getDuration())) {
			// The int cast applies to the parsed milliseconds before the division by 1000.
			maxProgress = (int) Long.parseLong(media.getDuration()) / 1000;
			mLeftTime.setText(Util.millisIntoDurationString(Long
					.parseLong(aMedia.getDuration())).substring(3));
		}
		Log.d(TAG, "max progress : " + maxProgress);
		Log.d(TAG, "setMiniPlayer title " + media.getTitle());
		mMusicTitle.setText(media.getTitle());
		mMusicDiscription.setText(((Music) media).getArtist());
		// Elapsed time and progress restart at zero. The next mediaRenderingProgress callback
		// overwrites them.
		mCurrentTime.setText("00:00");
		mMediaProgress.setProgress(0);
		mMediaProgress.setMax(maxProgress);
		
		if (mMultiMediaWrapper.getState() != null) {
			if (mMultiMediaWrapper.getState().status == RendererStatus.PLAYING) {
				togglePlayPauseImage(true);
			} else {
				togglePlayPauseImage(false);
			}
		}
		showAudioMiniPlayer();
		Log.v(TAG, "updateMiniPlayerUI EXIT");
    }
    
    /**
     * Unlike setMiniPlayer, this reads the item queued to render, so it can fill the bar before
     * the TV reports playback. Nothing happens when no item is queued.
     */
    public void showAudioMiniPlayerByDirectCall() {
		MediaItem mediaItem = RenderedMediaInfo.getInstance()
				.getMediaItemToRender();
		if (mediaItem != null) {
			Media media = mediaItem.getMedia();
			updateMiniPlayerUI(media);
		}
	}

    /**
     * Shows the music bar in place of the remote-control bar. While the activity shows its remote
     * fragment, the visibility still changes, but the bar is not raised and the floating button is
     * left as is. The cast requires the host to be a BaseActivity.
     */
    public void showAudioMiniPlayer() {
    	mMiniRemoteControl.setVisibility(View.INVISIBLE);
    	miniPlayerMusicProgress.setVisibility(View.VISIBLE);
    	if (((BaseActivity) getActivity()).showingRemoteFragment) {
    		return;
    	}
        miniPlayerMusicProgress.bringToFront();
        if (getActivity() instanceof MainActivity) {
            ((MainActivity)getActivity()).mFloatingButtonPosition = 2;
        	((MainActivity)getActivity()).showFloatingButtonPosition();
        }
    }

    public void showTVMiniPlayer() {
        Log.v(TAG, "showTVMiniPlayer ENTRY");
    	miniPlayerMusicProgress.setVisibility(View.INVISIBLE);
    	// Inside MainActivity the floating-button position is reset to 0 even while the remote
    	// fragment is showing. The button is only redrawn when the remote fragment is not showing.
    	if (getActivity() instanceof MainActivity) {
    		((MainActivity)getActivity()).mFloatingButtonPosition = 0;
        	if (((BaseActivity) getActivity()).showingRemoteFragment) {
                Log.v(TAG, "showTVMiniPlayer showingRemoteFragment == true EXIT");
	    		return;
	    	}
        	((MainActivity)getActivity()).showFloatingButtonPosition();
    	}
        Log.v(TAG, "showTVMiniPlayer EXIT");
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes this fragment from the TVStateListener singleton, so no callbacks reach it after
		// destruction.
		TVStateListener.getInstance().unregisterRenderingStatusListener(this);
	}

	/**
	 * A seek is sent only when the finger is lifted. onProgressChanged only logs, so dragging
	 * alone sends no commands.
	 */
	SeekBar.OnSeekBarChangeListener seekBarChangeListener
				= new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The bar's progress is in whole seconds, because its max was set from the duration
            // divided by 1000.
            int progress = seekBar.getProgress();
            Log.d(TAG , "seek onStopTrackingTouch progress : " + seekBar.getProgress());
            MediaItem mediaItem = RenderedMediaInfo.getInstance().getNowRenderingMediaItem();
            if (mediaItem != null) {
                // Long.parseLong throws if the rendered item's duration is empty or not numeric.
                long totalDurationMillis = Long.parseLong(mediaItem.getMedia().getDuration());

                // Maps the bar position back to milliseconds. Example: a duration of 200500 ms
                // becomes 200 s after integer division, and progress 50 gives the fraction 0.25
                // and a seekTime of 50125 ms.
                float durationInSeconds = totalDurationMillis / 1000;
                float progressMs = ((float) progress / durationInSeconds);
                long seekTime = (long) (totalDurationMillis * progressMs);

                Log.d(TAG , "seek onStopTrackingTouch progress media seekTime : " + seekTime);
                // The texts are updated before the seek result arrives, and a failed seek does not
                // restore them.
                mCurrentTime.setText(Util.millisIntoDurationString(seekTime).substring(3));
        		
        		long leftTimeInMillis = totalDurationMillis - seekTime;
        		mLeftTime.setText(Util.millisIntoDurationString(leftTimeInMillis).substring(3));
        		
                mMultiMediaWrapper.seekItem(new MultiMediaControlHandler<Boolean>() {
                    @Override
                    public void onResult(Boolean aBoolean) {
                        Log.i(TAG , "seek seekItem onResult aBoolean " + aBoolean);
                    }
                } , seekTime);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			Log.d(TAG , "seek onProgressChanged progress : " + progress);
		}
    };
}
