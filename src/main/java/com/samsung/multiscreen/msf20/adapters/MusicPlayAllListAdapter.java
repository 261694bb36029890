/*
 * Lists the tracks of a play-all queue, followed by one footer spacer. The track now rendering on
 * the TV gets a separate layout with a seek bar and elapsed and remaining times. Tapping another
 * row asks the shared MultiMediaPlaylist to play from that track and shows a loading spinner on
 * that row; further taps are ignored until a 3000 ms timer hides the spinner. Releasing the seek
 * bar turns its position into milliseconds and sends a seek through MultiMediaWrapper. The playing
 * row's holder is kept so setProgress can update its times and position from outside, and
 * mLastItemClickHolder tracks the one row whose spinner may be showing.
 */
package com.samsung.multiscreen.msf20.adapters;

import android.graphics.PorterDuff;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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
import com.samsung.multiscreen.msf20.multiscreen.wow.Util;
import com.samsung.multiscreen.msf20.views.ResourceUtils;
import com.samsung.smartview.multimedia.control.MultiMediaControlHandler;
import com.samsung.smartview.multimedia.model.Media;
import com.samsung.smartview.multimedia.model.Music;
import com.samsung.smartview.multimedia.twonky.MultiMediaTVListener;

import java.util.List;

public class MusicPlayAllListAdapter extends RecyclerView.Adapter<MusicPlayAllListAdapter.ViewHolder> implements SeekBar.OnSeekBarChangeListener {

    private static final String TAG = MusicPlayAllListAdapter.class.getName();

    private static final int VIEW_TYPE_MUSIC_ITEM = 0;
    private static final int VIEW_TYPE_MUSIC_ITEM_PLAYING = 1;
    private static final int VIEW_TYPE_FOOTER = 2;
    private static final int DIMEN_FOOTER = ResourceUtils.getDimension(R.dimen.dimen_97dp_h);
    /**
     * Number of characters cut from the front of time strings before display, so "00:00:00"
     * becomes "00:00".
     */
    private static final int START_INDEX = 3;
    private final static int LOADING_PROGRESS_BAR_TIMEOUT = 3000;
    private final static int LOADING_PROGRESS_BAR_COLOR = 0xff2eb0c8;

    private List<Music> mMusicList;
    /**
     * Holder of the most recently bound playing row and the only target of setProgress. It stays
     * null until such a row is bound.
     */
    private ViewHolder mHolder;
    private MultiMediaWrapper mMultiMediaWrapper;
    private MultiMediaPlaylist mMultiMediaPlaylist;
    /**
     * The single row whose spinner may be showing; showProgressBar hides the previous one before
     * replacing it.
     */
    private ViewHolder mLastItemClickHolder;
    /**
     * Created with the constructing thread's Looper, so the adapter must be built on a Looper
     * thread, and the dismiss runnable runs on that thread.
     */
    private Handler mLoadingProgressBarHandler = new Handler();
    /**
     * After the timeout, hides the spinner on the last clicked row and lets row clicks through
     * again.
     */
    private Runnable mDismissProgressBarRunnable = new Runnable() {
        public void run() {
            if (mLastItemClickHolder != null) {
                mLastItemClickHolder.loadingProgressBar.setVisibility(View.GONE);
                mDoNotProcessClick = false;
            }
        }
    };
    /**
     * While true, row clicks are ignored. It is set by a click or by binding the row about to
     * render, and cleared only by the dismiss runnable.
     */
    private boolean mDoNotProcessClick;

    public MusicPlayAllListAdapter(List<Music> musicList) {
        mMusicList = musicList;
        mMultiMediaWrapper = SmartViewApplication.getInstance().getMultiMediaWrapper();
        mMultiMediaPlaylist = SmartViewApplication.getInstance().getMultiMediaPlaylist();
        mDoNotProcessClick = false;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        Log.d(TAG, "onCreateViewHolder");

        ViewHolder viewHolder = null;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case VIEW_TYPE_MUSIC_ITEM: {
                View view = inflater.inflate(R.layout.music_play_all_list_item, parent, false);
                viewHolder = new ViewHolder(view);
                break;
            }
            case VIEW_TYPE_MUSIC_ITEM_PLAYING: {
                View view = inflater.inflate(R.layout.music_play_all_list_item_playing, parent, false);
                viewHolder = new ViewHolder(view);
                break;
            }
            case VIEW_TYPE_FOOTER: {
                View view = new View(parent.getContext());
                view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                        DIMEN_FOOTER));
                viewHolder = new ViewHolder(view);
                break;
            }
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        Log.d(TAG, "onBindViewHolder : Position : " + position);

        switch (holder.getItemViewType()) {
            case VIEW_TYPE_MUSIC_ITEM: {
                final Music item = mMusicList.get(position);

                holder.title.setText(item.getTitle());
                holder.artist.setText(item.getArtist());
                long duration = Long.parseLong(item.getDuration());
                holder.duration.setText(Util.millisIntoMusicDuration(duration));

                // While the TV is starting the next track, that upcoming track's row shows the
                // spinner and blocks clicks, just as after a tap.
                if (isShowProgressBar(item)) {
                    mDoNotProcessClick = true;
                    showProgressBar(holder);
                }
                holder.item.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        if (!mDoNotProcessClick) {
                            mDoNotProcessClick = true;
                            // Maps this adapter's position, captured at bind time, to the track's
                            // index in the playlist's own music list through indexOf, then starts
                            // playback from that index.
                            mMultiMediaPlaylist.playMediaList(mMultiMediaPlaylist.getMusicList().indexOf(mMusicList.get(position)), false);
                            showProgressBar(holder);
                        }
                    }
                });

                break;
            }
            case VIEW_TYPE_MUSIC_ITEM_PLAYING: {
                final Music item = mMusicList.get(position);

                // Remembered so that later setProgress calls reach this row's seek bar and time
                // labels.
                mHolder = holder;
                holder.title.setText(item.getTitle());
                holder.artist.setText(item.getArtist());
                long duration = Long.parseLong(item.getDuration());
                holder.duration.setText(Util.millisIntoMusicDuration(duration));
                // The cast binds before the division, so the millisecond duration, as an int, is
                // divided by 1000: "245000" gives a max of 245 seconds.
                mHolder.seekBar.setMax((int) Long.parseLong(item.getDuration()) / 1000);
                mHolder.seekBar.setOnSeekBarChangeListener(this);
                // Resets the row to zero elapsed and shows the full duration as remaining;
                // setProgress cuts the first three characters from both strings.
                setProgress("00:00:00", 0, Util.millisIntoDurationString(Long.parseLong(item.getDuration())));

                break;
            }
            case VIEW_TYPE_FOOTER: {

                break;
            }
        }
    }

    @Override
    public int getItemCount() {

        return mMusicList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {

        Log.d(TAG, "getItemViewType : Position : " + position);

        if (position < mMusicList.size()) {
            // The now-rendering item is read on every call and matched by id, ignoring case, so
            // only that track's row gets the playing layout. Rows change layout only when
            // RecyclerView asks for the view type again.
            MediaItem mediaItem = RenderedMediaInfo.getInstance().getNowRenderingMediaItem();
            if (mediaItem != null) {
                if (mMusicList.get(position).getId().equalsIgnoreCase(mediaItem.getMedia().getId())) {
                    return VIEW_TYPE_MUSIC_ITEM_PLAYING;
                } else {
                    return VIEW_TYPE_MUSIC_ITEM;
                }
            } else {
                return VIEW_TYPE_MUSIC_ITEM;
            }
        } else {
            return VIEW_TYPE_FOOTER;
        }
    }

    /**
     * Dragging sends nothing; the seek is issued once, on release, in onStopTrackingTouch.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        // Progress is in seconds, matching the max set when the playing row was bound.
        int progressValue = seekBar.getProgress();

        MediaItem mediaItem = RenderedMediaInfo.getInstance().getNowRenderingMediaItem();
        if (mediaItem != null) {

            Media currentMedia = mediaItem.getMedia();

            // Uses the duration of the media now rendering, not of the bound row. Progress 49 on a
            // 245000 ms track gives a total of 245, a percent of 0.2 and a seek to 49000 ms.
            Long duration  = Long.parseLong(currentMedia.getDuration());
            float seekBarTotal = (float)(duration/1000);
            float seekBarProgress = (float)(progressValue);
            float percent = seekBarProgress/seekBarTotal;

            final long seekTime = (long) (duration*percent);
            // The seek result is discarded.
            mMultiMediaWrapper.seekItem(new MultiMediaControlHandler<Boolean>() {
                public void onResult(Boolean aBoolean) {

                }
            }, seekTime);
        }
    }

    /**
     * Does nothing until a playing row has been bound. Both time strings must be longer than
     * START_INDEX characters, or substring throws.
     */
    public void setProgress(String outTime, int progress, String totalTime) {

        if (mHolder != null) {
            mHolder.elapsed.setText(outTime.substring(START_INDEX));
            mHolder.seekBar.setProgress(progress);
            mHolder.remaining.setText(totalTime.substring(START_INDEX));
        }
    }

    /**
     * Toggles only the last clicked row's spinner; unlike the click path, it changes neither the
     * click block nor the dismiss timer.
     */
    public void setProgressBar(boolean showProgressBar) {
        if (mLastItemClickHolder != null) {
            if (showProgressBar) {
                mLastItemClickHolder.loadingProgressBar.setVisibility(View.VISIBLE);
            } else {
                mLastItemClickHolder.loadingProgressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Removing pending callbacks before posting leaves only one dismissal pending, so each call
     * restarts a full 3000 ms.
     */
    private void showProgressBar(ViewHolder holder) {
        if (mLastItemClickHolder != null) {
            mLastItemClickHolder.loadingProgressBar.setVisibility(View.GONE);
        }
        holder.loadingProgressBar.setVisibility(View.VISIBLE);
        // Tints the indeterminate spinner's drawable with a fixed color using MULTIPLY.
        holder.loadingProgressBar.getIndeterminateDrawable().setColorFilter(LOADING_PROGRESS_BAR_COLOR, PorterDuff.Mode.MULTIPLY);
        mLastItemClickHolder = holder;
        mLoadingProgressBarHandler.removeCallbacks(mDismissProgressBarRunnable);
        mLoadingProgressBarHandler.postDelayed(mDismissProgressBarRunnable, LOADING_PROGRESS_BAR_TIMEOUT);
    }

    private boolean isShowProgressBar(Music item) {
        boolean returnValue = false;
        // The item is compared, with equals, to the media queued to render next only in
        // NEXT_STARTED_STATE.
        if (MultiMediaWrapper.getInstance().getTVRenderState() == MultiMediaTVListener.TVRenderListener.TVRenderState.NEXT_STARTED_STATE) {
            MediaItem mediaItem = RenderedMediaInfo.getInstance().getMediaItemToRender();
            if (item.equals(mediaItem.getMedia())) {
                returnValue = true;
            }
        }
        return returnValue;
    }


    /**
     * Holds every view any row type might use. Lookups for ids absent from the inflated view stay
     * null, and all of them do for the footer.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout item;
        private TextView title;
        private TextView artist;
        private TextView duration;
        private SeekBar seekBar;
        private TextView elapsed;
        private TextView remaining;
        private ProgressBar loadingProgressBar;

        public ViewHolder(View view) {

            super(view);

            item = (RelativeLayout) view.findViewById(R.id.rl_item);
            seekBar = (SeekBar) view.findViewById(R.id.seek_bar);
            title = (TextView) view.findViewById(R.id.txt_title);
            artist = (TextView) view.findViewById(R.id.txt_artist);
            duration = (TextView) view.findViewById(R.id.txt_duration);
            elapsed = (TextView) view.findViewById(R.id.txt_elapsed_time);
            remaining = (TextView) view.findViewById(R.id.txt_remaining_time);
            loadingProgressBar = (ProgressBar) view.findViewById(R.id.loading_progressbar);
        }
    }
}
