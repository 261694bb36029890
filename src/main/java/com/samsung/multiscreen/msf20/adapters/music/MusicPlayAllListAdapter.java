/*
 * Shows a vertical list of music tracks for play-all mode, followed by one blank footer row. The
 * row of the track now rendering gets a separate layout with a seek bar. Tapping another row asks
 * the shared playlist to play that track and shows a spinner on the row. Further taps are ignored
 * until a 3-second timer hides the spinner and clears the click guard. The playing row's holder is
 * kept so outside callers can push elapsed and remaining time into it through setProgress.
 */
package com.samsung.multiscreen.msf20.adapters.music;

import android.graphics.PorterDuff;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.multimedia.RenderedMediaInfo;
import com.samsung.multiscreen.msf20.multimedia.queue.MediaItem;
import com.samsung.multiscreen.msf20.multimedia.queue.MultiMediaPlaylist;
import com.samsung.multiscreen.msf20.multimedia.sdk.MultiMediaWrapper;
import com.samsung.multiscreen.msf20.multiscreen.ble.wow.Util;
import com.samsung.multiscreen.msf20.multiscreen.providers.DMRProvider;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.views.ResourceUtils;
import com.samsung.smartview.multimedia.control.MultiMediaControlHandler;
import com.samsung.smartview.multimedia.model.Music;
import com.samsung.smartview.multimedia.twonky.MultiMediaTVListener;

import java.util.List;

public class MusicPlayAllListAdapter extends RecyclerView.Adapter<MusicPlayAllListAdapter.ViewHolder>
        implements SeekBar.OnSeekBarChangeListener {
    private static final String TAG = MusicPlayAllListAdapter.class.getName();
    /**
     * The view-type codes come from getItemViewType and are read back in onCreateViewHolder and
     * onBindViewHolder, so the three must stay distinct.
     */
    private static final int VIEW_TYPE_MUSIC_ITEM = 0;
    private static final int VIEW_TYPE_MUSIC_ITEM_PLAYING = 1;
    private static final int VIEW_TYPE_FOOTER = 2;
    private static final int DIMEN_FOOTER = ResourceUtils.getDimension(R.dimen.dimen_97dp_h);
    /**
     * setProgress drops this many leading characters from each time string, so "00:03:25" is shown
     * as "03:25".
     */
    private static final int START_INDEX = 3;
    /**
     * Holder of the row bound as the playing track; setProgress writes into it and does nothing
     * while it is null.
     */
    private ViewHolder mHolder;
    /**
     * Row whose spinner is shown now; showProgressBar and setProgressBar act on it, and the
     * dismiss runnable hides its spinner.
     */
    private ViewHolder mLastItemClickHolder;
    private static final int LOADING_PROGRESS_BAR_TIMEOUT = 3000;
    private static final int LOADING_PROGRESS_BAR_COLOR = 0xFF2EB0C8;
    private List<Music> mMusicList;
    private MultiMediaPlaylist mMultiMediaPlaylist;
    private MultiMediaWrapper mMultiMediaWrapper;
    private Handler mLoadingProgressBarHandler = new Handler();
    /**
     * Runs LOADING_PROGRESS_BAR_TIMEOUT ms after the latest showProgressBar call, hiding the
     * spinner and letting row clicks through again.
     */
    private Runnable mDismissProgressBarRunnable = new Runnable() {
        @Override
        public void run() {
            if (mLastItemClickHolder != null) {
                mLastItemClickHolder.loadingProgressBar.setVisibility(View.GONE);
                mDoNotProcessClick = false;
            }
        }
    };
    /**
     * Set while a play request is pending; when true, row clicks do nothing.
     */
    private boolean mDoNotProcessClick;

    public MusicPlayAllListAdapter(List<Music> musicList) {
        mMusicList = musicList;
        mMultiMediaWrapper = SmartViewApplication.getInstance().getMultiMediaWrapper();
        mMultiMediaPlaylist = SmartViewApplication.getInstance().getMultiMediaPlaylist();
        mDoNotProcessClick = false;
    }

    @Override
    public int getItemViewType(int position) {
        Log.d(TAG, "getItemViewType : Position : " + position);
        if (position < mMusicList.size()) {
            MediaItem mediaItem = RenderedMediaInfo.getInstance().getNowRenderingMediaItem();
            if (mediaItem != null && mMusicList.get(position).getId().equalsIgnoreCase(mediaItem.getMedia().getId())) {
                return VIEW_TYPE_MUSIC_ITEM_PLAYING;
            } else {
                return VIEW_TYPE_MUSIC_ITEM;
            }
        }
        return VIEW_TYPE_FOOTER;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d(TAG, "onCreateViewHolder");
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;

        switch (viewType) {
            case VIEW_TYPE_MUSIC_ITEM_PLAYING:
                view = inflater.inflate(R.layout.music_play_all_list_item_playing, parent, false);
                return new ViewHolder(view);
            case VIEW_TYPE_MUSIC_ITEM:
                view = inflater.inflate(R.layout.music_play_all_list_item, parent, false);
                return new ViewHolder(view);
            case VIEW_TYPE_FOOTER:
                // The footer is an empty View of height DIMEN_FOOTER, so its holder finds none of
                // the row views and its fields are null.
                view = new View(parent.getContext());
                view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, DIMEN_FOOTER));
                return new ViewHolder(view);
            default:
        }

        return null;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Log.d(TAG, "onBindViewHolder : Position : " + position);
        // Branches on the holder's view type, so a footer holder is left untouched here.
        int viewType = holder.getItemViewType();

        switch (viewType) {
            case VIEW_TYPE_MUSIC_ITEM:
                final Music item = mMusicList.get(position);
                holder.title.setText(item.getTitle());
                holder.artist.setText(item.getArtist());
                holder.duration.setText(Util.millisIntoMusicDuration(Long.parseLong(item.getDuration())));

                // A rebound row for the track queued next keeps its spinner and the click guard
                // while the TV reports NEXT_STARTED_STATE.
                if (isShowProgressBar(item)) {
                     mDoNotProcessClick = true;
                    showProgressBar(holder);
                }

                holder.item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // checkArtMode runs on every tap, even one the guard below ignores.
                        DMRProvider.getInstance().checkArtMode();
                        if (mDoNotProcessClick) {
                            return;
                        }

                        mDoNotProcessClick = true;
                        // The adapter's list and the shared playlist's music list can differ, so
                        // the track's index is looked up in the playlist list before playback
                        // starts.
                        mMultiMediaPlaylist.playMediaList(mMultiMediaPlaylist.getMusicList().indexOf(mMusicList.get(position)), false);
                        showProgressBar(holder);
                    }
                });
                break;
            case VIEW_TYPE_MUSIC_ITEM_PLAYING:
                final Music plItem = mMusicList.get(position);
                // Kept so setProgress can update this row later.
                mHolder = holder;
                mHolder.title.setText(plItem.getTitle());
                mHolder.artist.setText(plItem.getArtist());
                mHolder.duration.setText(Util.millisIntoMusicDuration(Long.parseLong(plItem.getDuration())));
                // The seek bar counts whole seconds: a duration of "215000" gives a maximum of
                // 215.
                mHolder.seekBar.setMax((int) Long.parseLong(plItem.getDuration()) / 1000);
                mHolder.seekBar.setOnSeekBarChangeListener(this);
                // Resets elapsed time to zero and shows the full length as the remaining time.
                setProgress("00:00:00", 0, Util.millisIntoDurationString(Long.parseLong(plItem.getDuration())));
                break;
        }
    }

    @Override
    public int getItemCount() {
        // One more than the track count, for the footer.
        return mMusicList.size() + 1;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int progress = seekBar.getProgress();
        MediaItem mediaItem = RenderedMediaInfo.getInstance().getNowRenderingMediaItem();
        if (mediaItem != null) {
            Long totalTime = Long.parseLong(mediaItem.getMedia().getDuration());
            float persentage = (float) progress / (float) (totalTime / 1000);
            long time = (long) (totalTime * persentage);
            mMultiMediaWrapper.seekItem(new MultiMediaControlHandler<Boolean>() {
                @Override
                public void onResult(Boolean data) {
                }
            }, time);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout item;
        private TextView elapsed;
        private TextView remaining;
        private SeekBar seekBar;

        private TextView title;
        private TextView artist;
        private TextView duration;
        private ProgressBar loadingProgressBar;

        public ViewHolder(View v) {
            super(v);
            item = (RelativeLayout) v.findViewById(R.id.rl_item);
            seekBar = (SeekBar) v.findViewById(R.id.seek_bar);
            title = (TextView) v.findViewById(R.id.txt_title);
            artist = (TextView) v.findViewById(R.id.txt_artist);
            duration = (TextView) v.findViewById(R.id.txt_duration);
            elapsed = (TextView) v.findViewById(R.id.txt_elapsed_time);
            remaining = (TextView) v.findViewById(R.id.txt_remaining_time);
            loadingProgressBar = (ProgressBar) v.findViewById(R.id.loading_progressbar);
        }
    }

    /**
     * Both strings need at least START_INDEX characters, since the first three are cut off before
     * display.
     */
    public void setProgress(String actual, int progress, String total) {
        if (mHolder != null) {
            mHolder.elapsed.setText(actual.substring(START_INDEX));
            mHolder.seekBar.setProgress(progress);
            mHolder.remaining.setText(total.substring(START_INDEX));
        }
    }

    /**
     * Only one row shows a spinner at a time. Calling again moves the spinner to the new holder
     * and restarts the 3-second dismiss timer, so the timer always counts from the latest call.
     */
    private void showProgressBar(final ViewHolder holder) {
        // Hide the loading progress bar for the last selected item
        if (mLastItemClickHolder != null)
            mLastItemClickHolder.loadingProgressBar.setVisibility(View.GONE);

        holder.loadingProgressBar.setVisibility(View.VISIBLE);
        holder.loadingProgressBar.getIndeterminateDrawable().setColorFilter(LOADING_PROGRESS_BAR_COLOR, PorterDuff.Mode.MULTIPLY);
        mLastItemClickHolder = holder;
        mLoadingProgressBarHandler.removeCallbacks(mDismissProgressBarRunnable);
        mLoadingProgressBarHandler.postDelayed(mDismissProgressBarRunnable, LOADING_PROGRESS_BAR_TIMEOUT);
    }

    /**
     * Changes only the spinner's visibility; it leaves the click guard and the dismiss timer as
     * they are.
     */
    public void setProgressBar(boolean show) {
        if(mLastItemClickHolder != null) {
            if(show) {
                mLastItemClickHolder.loadingProgressBar.setVisibility(View.VISIBLE);
            } else {
                mLastItemClickHolder.loadingProgressBar.setVisibility(View.GONE);
            }
        }
    }

    private boolean isShowProgressBar(Music item) {
        // True only when the TV is in NEXT_STARTED_STATE and this track equals the media queued to
        // render.
        return MultiMediaWrapper.getInstance().getTVRenderState() == MultiMediaTVListener.TVRenderListener.TVRenderState.NEXT_STARTED_STATE && item.equals(RenderedMediaInfo.getInstance().getMediaItemToRender().getMedia());
    }
}
