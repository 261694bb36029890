/*
 * Feeds a RecyclerView from a mixed list in which String entries become section headers and Music
 * entries become song rows, followed by one blank footer. Tapping a song hands the whole song-only
 * copy list to the shared playlist as a songs-category playlist, then starts playback from that
 * song's index on a background thread. A loading spinner shows on the tapped row, or on a bound
 * row whose song matches the media the TV is starting next. One delayed runnable hides the spinner
 * after three seconds and clears a flag that blocks further taps until then.
 */
package com.samsung.multiscreen.msf20.adapters.music;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.analytics.AnalyticsManager;
import com.samsung.multiscreen.msf20.multimedia.RenderedMediaInfo;
import com.samsung.multiscreen.msf20.multimedia.queue.MediaItem;
import com.samsung.multiscreen.msf20.multimedia.queue.MultiMediaPlaylist;
import com.samsung.multiscreen.msf20.multimedia.sdk.MultiMediaWrapper;
import com.samsung.multiscreen.msf20.multimedia.sdk.TVStateListener;
import com.samsung.multiscreen.msf20.multimedia.sort.MusicSortCategory;
import com.samsung.multiscreen.msf20.multiscreen.providers.DMRProvider;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.views.ResourceUtils;
import com.samsung.smartview.multimedia.model.Media;
import com.samsung.smartview.multimedia.model.Music;
import com.samsung.smartview.multimedia.twonky.MultiMediaTVListener;

import java.util.List;

public class MyMusicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = MyMusicAdapter.class.getName();

    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_MUSIC = 1;
    private static final int VIEW_TYPE_FOOTER = 2;
    /**
     * Opaque ARGB tint multiplied into the loading spinner's indeterminate drawable.
     */
    private static final int LOADING_PROGRESS_BAR_COLOR = 0xFF2EB0C8;
    /**
     * Delay in milliseconds before mDismissProgressBarRunnable hides the spinner, so 3000 is three
     * seconds.
     */
    private static final int LOADING_PROGRESS_BAR_TIMEOUT = 3000;
    /**
     * Width and height of the square blank footer view.
     */
    private static final int DIMEN_FOOTER = ResourceUtils.getDimension(R.dimen.dimen_97dp_h);
    private Context mContext;
    /**
     * Mixed display list. Only String and Music entries get the header and song view types; any
     * other entry falls to the footer type.
     */
    private List<Object> mMusicList;
    private MultiMediaWrapper mMultiMediaWrapper;
    private MultiMediaPlaylist mMultiMediaPlaylist;
    /**
     * Songs only, with no headers. It is handed to the playlist on a tap and searched with indexOf
     * to find the start index.
     */
    private List<Music> mMusicListCopy;
    /**
     * Row whose loading spinner is currently shown. The next tap and the dismiss runnable hide its
     * spinner.
     */
    private MusicViewHolder mLastItemClickHolder;
    AnalyticsManager analyticsManager;
    private Handler mLoadingProgressBarHandler = new Handler();
    /**
     * Set on a tap and cleared only by mDismissProgressBarRunnable, so taps are ignored until that
     * runnable runs, about three seconds after the latest post.
     */
    private boolean mDoNotProcessClick;

    public MyMusicAdapter(Context context, List<Object> musicList, List<Music> musicListCopy) {
        this.mContext = context;
        this.mMusicList = musicList;
        this.mDoNotProcessClick = false;
        this.mMusicListCopy = musicListCopy;
        // Both come from the application-wide instance, so this adapter shares playlist state with
        // the rest of the app.
        mMultiMediaWrapper = SmartViewApplication.getInstance().getMultiMediaWrapper();
        mMultiMediaPlaylist = SmartViewApplication.getInstance().getMultiMediaPlaylist();
        analyticsManager = AnalyticsManager.getInstance();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d(TAG, "onCreateViewHolder");
        View musicItem;
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case VIEW_TYPE_HEADER:
                musicItem = layoutInflater.inflate(R.layout.myphone_header, parent, false);
                return new HeaderViewHolder(musicItem);
            case VIEW_TYPE_MUSIC:
                musicItem = layoutInflater.inflate(R.layout.myphone_music, parent, false);
                return new MusicViewHolder(musicItem);
            case VIEW_TYPE_FOOTER:
                // The footer is a plain empty View, DIMEN_FOOTER square, that adds blank space
                // after the last entry. onBindViewHolder does nothing for it.
                View view = new View(parent.getContext());
                view.setLayoutParams(new RecyclerView.LayoutParams(DIMEN_FOOTER, DIMEN_FOOTER));
                return new MusicViewHolder(view);
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Log.d(TAG, "onBindViewHolder : Position : " + position);
        switch (holder.getItemViewType()) {
            case VIEW_TYPE_HEADER:
                // The cast holds because getItemViewType gives the header type only for String
                // entries.
                String headerName = (String) mMusicList.get(position);
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                headerViewHolder.header.setText(headerName);
                break;
            case VIEW_TYPE_MUSIC:
                Music music = (Music) mMusicList.get(position);
                MusicViewHolder musicViewHolder = (MusicViewHolder) holder;
                musicViewHolder.title.setText(music.getTitle());
                musicViewHolder.artist.setText(music.getArtist());
                // A new listener is made on each bind, so it always refers to this holder and this
                // song.
                musicViewHolder.music.setOnClickListener(new OnClickListener(musicViewHolder, music));
                if (isShowProgressBar(music)) {
                    musicViewHolder.loadingProgressBar.setVisibility(View.VISIBLE);
                    musicViewHolder.loadingProgressBar.getIndeterminateDrawable().setColorFilter(LOADING_PROGRESS_BAR_COLOR, PorterDuff.Mode.MULTIPLY);
                    // Claims the spinner for this row and restarts the single dismiss timer.
                    // Removing the pending callback first leaves only one dismissal queued, so
                    // each rebind pushes the timeout back by another three seconds.
                    mLastItemClickHolder = musicViewHolder;
                    mLoadingProgressBarHandler.removeCallbacks(mDismissProgressBarRunnable);
                    mLoadingProgressBarHandler.postDelayed(mDismissProgressBarRunnable, LOADING_PROGRESS_BAR_TIMEOUT);
                } else {
                    TVStateListener.getInstance().setUpdateMiniPlayer(true);
                    musicViewHolder.loadingProgressBar.setVisibility(View.GONE);
                }
                break;
            case VIEW_TYPE_FOOTER:
                break;

        }
    }

    @Override
    public int getItemCount() {
        // The extra position is the footer, so an empty list still has a count of 1 and shows only
        // the footer.
        return 1 + mMusicList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with five entries, positions 0 to 4 are typed by their entry and position 5 is
        // the footer.
        if (position < mMusicList.size()) {
            if (mMusicList.get(position) instanceof String) {
                return VIEW_TYPE_HEADER;
            } else if (mMusicList.get(position) instanceof Music) {
                return VIEW_TYPE_MUSIC;
            }
        }
        return VIEW_TYPE_FOOTER;
    }

    private class OnClickListener implements View.OnClickListener {
        private MusicViewHolder holder;
        private Media media;

        public OnClickListener(MusicViewHolder holder, Media media) {
            this.holder = holder;
            this.media = media;
        }

        @Override
        public void onClick(View v) {
            // Runs before the debounce check, so it happens on every tap, including ignored ones.
            DMRProvider.getInstance().checkArtMode();
            if (mDoNotProcessClick) {
                return;
            }
            mDoNotProcessClick = true;
            holder.progressBar.getIndeterminateDrawable().setColorFilter(mContext.getResources().getColor(R.color.settings_white), PorterDuff.Mode.SRC_IN);
            // The playlist gets the full song list, an empty id, the tapped title as its name and
            // the SONGS category before playback starts.
            mMultiMediaPlaylist.setMusicPlaylist(mMusicListCopy);
            mMultiMediaPlaylist.setId("");
            mMultiMediaPlaylist.setName(media.getTitle());
            mMultiMediaPlaylist.setCategory(MusicSortCategory.SONGS);

            // Playback starts off the main thread. The index comes from mMusicListCopy, not from
            // the adapter position: the third song gives 2 even if headers place it at adapter
            // position 4.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "onClick item pressed : " + media.getTitle() + " and index is : " + mMusicListCopy.indexOf(media));
                    mMultiMediaPlaylist.playMediaList(mMusicListCopy.indexOf(media), true);
                }
            }).start();

            // Hides the earlier row's spinner so that only the tapped row shows one.
            if (mLastItemClickHolder != null) {
                mLastItemClickHolder.loadingProgressBar.setVisibility(View.GONE);
            }
            holder.loadingProgressBar.setVisibility(View.VISIBLE);
            holder.loadingProgressBar.getIndeterminateDrawable().setColorFilter(LOADING_PROGRESS_BAR_COLOR, PorterDuff.Mode.MULTIPLY);
            mLastItemClickHolder = holder;
            mLoadingProgressBarHandler.removeCallbacks(mDismissProgressBarRunnable);
            mLoadingProgressBarHandler.postDelayed(mDismissProgressBarRunnable, LOADING_PROGRESS_BAR_TIMEOUT);
        }
    }

    static private class MusicViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout music;
        private TextView title;
        private TextView artist;
        private ProgressBar loadingProgressBar, progressBar;

        public MusicViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.eden_progressBar);
            music = (RelativeLayout) itemView.findViewById(R.id.music_item);
            title = (TextView) itemView.findViewById(R.id.txt_music_title);
            artist = (TextView) itemView.findViewById(R.id.txt_music_artist);
            loadingProgressBar = (ProgressBar) itemView.findViewById(R.id.loading_progressbar);
        }
    }

    static private class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView header;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            header = (TextView) itemView.findViewById(R.id.txt_header);
        }
    }

    /**
     * True only when the TV render state is NEXT_STARTED_STATE and the media queued to render
     * equals this song. A null queued item gives false.
     */
    private boolean isShowProgressBar(Music music) {
        MediaItem mediaItem;
        if (MultiMediaWrapper.getInstance().getTVRenderState() == MultiMediaTVListener.TVRenderListener.TVRenderState.NEXT_STARTED_STATE) {
            mediaItem = RenderedMediaInfo.getInstance().getMediaItemToRender();
            if (mediaItem != null) {
                if (music.equals(mediaItem.getMedia())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Posted on mLoadingProgressBarHandler. It hides the last row's spinner and re-enables taps.
     * When no row has been claimed, it does nothing and the tap flag stays as it was.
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
}
