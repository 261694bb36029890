/*
 * Shows the tracks of one music collection in a RecyclerView and starts their playback, either
 * from a single track or from a play-all row. The sort category sets the row layout. Albums and
 * playlists get a cover row and a play-all row before the tracks. Artists and genres get only a
 * play-all row, plus a thumbnail on each track. Any other category lists the tracks alone, and
 * every layout ends with a blank footer. getItemCount, getItemViewType and onBindViewHolder must
 * agree on these offsets. Both click paths write the list, id, name and category into the shared
 * MultiMediaPlaylist, while a handler, the last clicked holder and a click-lock flag drive a timed
 * loading spinner.
 */
package com.samsung.multiscreen.msf20.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.activities.PlayAllMusicActivity;
import com.samsung.multiscreen.msf20.analytics.AnalyticsManager;
import com.samsung.multiscreen.msf20.fragments.PlayAllMusicFragment;
import com.samsung.multiscreen.msf20.multimedia.MediaUtils;
import com.samsung.multiscreen.msf20.multimedia.RenderedMediaInfo;
import com.samsung.multiscreen.msf20.multimedia.queue.MediaItem;
import com.samsung.multiscreen.msf20.multimedia.queue.MultiMediaPlaylist;
import com.samsung.multiscreen.msf20.multimedia.sdk.MultiMediaWrapper;
import com.samsung.multiscreen.msf20.multimedia.sort.MusicSortCategory;
import com.samsung.multiscreen.msf20.multiscreen.wow.Util;
import com.samsung.multiscreen.msf20.views.ResourceUtils;
import com.samsung.smartview.multimedia.model.Album;
import com.samsung.smartview.multimedia.model.Media;
import com.samsung.smartview.multimedia.model.Music;
import com.samsung.smartview.multimedia.model.util.MusicUtil;
import com.samsung.smartview.multimedia.twonky.MultiMediaTVListener;
import com.samsung.smartview.util.CompatibilityUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Keeps the caller's list itself rather than a copy, and both play actions hand that same list
 * object to the shared playlist.
 */
public class MusicListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The fully qualified class name, used as the log tag.
     */
    private static final String TAG = MusicListAdapter.class.getName();

    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder; they only need to be distinct.
     */
    private static final int VIEW_TYPE_COVER = 0;
    private static final int VIEW_TYPE_TEXT = 1;
    private static final int VIEW_TYPE_MUSIC_ALBUM_PLAYLIST = 2;
    private static final int VIEW_TYPE_MUSIC_ARTIST_GENRE = 3;
    private static final int VIEW_TYPE_FOOTER = 4;

    /**
     * Resolved once when the class loads; CompatibilityUtils.isPhone picks between the two
     * dimension resources for the full-size cover square.
     */
    private static final int DIMEN_MUSIC_COVER_SINGLE = ResourceUtils.getDimension(CompatibilityUtils.isPhone() ?
            R.dimen.dimen_320dp_w : R.dimen.dimen_760dp_w);
    /**
     * Side of one cell in the four-image playlist collage, chosen the same way as the single cover
     * size.
     */
    private static final int DIMEN_MUSIC_COVER_MULTIPLE = ResourceUtils.getDimension(CompatibilityUtils.isPhone() ?
            R.dimen.dimen_160dp_w : R.dimen.dimen_380dp_w);
    /**
     * Square size Picasso scales album art to for artist and genre row thumbnails.
     */
    private static final int DIMEN_MUSIC_THUMB = ResourceUtils.getDimension(R.dimen.dimen_75dp_w);
    /**
     * Height of the blank footer row created in onCreateViewHolder.
     */
    private static final int DIMEN_FOOTER = ResourceUtils.getDimension(R.dimen.dimen_97dp_h);
    /**
     * Colour multiplied onto the loading spinner's indeterminate drawable, in both the bind path
     * and the click path.
     */
    private static final int LOADING_PROGRESS_BAR_COLOR = 0xff2eb0c8;
    /**
     * Milliseconds before mDismissProgressBarRunnable hides the spinner and releases the click
     * lock.
     */
    private static final int LOADING_PROGRESS_BAR_TIMEOUT = 3000;

    /**
     * Built with no looper argument, so it posts to the thread that constructs the adapter; when
     * that is the UI thread, the dismiss runnable touches views there.
     */
    private Handler mLoadingProgressBarHandler = new Handler();

    private List<Music> mMusicList;
    private Context mContext;
    private MusicSortCategory mCategory;
    /**
     * Album metadata keyed by album id, read once in the constructor; art paths come from here
     * only when MediaUtils has no bitmap.
     */
    private Map<String, Album> mAlbums;
    private MultiMediaPlaylist mMultiMediaPlaylist;
    /**
     * Collection id and name given to the shared playlist and, for genres and playlists, placed in
     * the play-all intent.
     */
    private String mID;
    private String mName;

    /**
     * Row whose spinner was shown last, so a new click or the timeout can hide it again.
     */
    private MusicViewHolder mLastItemClickHolder;
    /**
     * Click lock: set by a track click and cleared only by mDismissProgressBarRunnable, so further
     * track taps are ignored until the timeout fires.
     */
    private boolean mDoNotProcessClick = false;

    AnalyticsManager mAnalyticsManager;

    /**
     * The context must be an Activity, because it is cast for MultiMediaPlaylist.getInstance, and
     * musics must be non-null, because its size is logged first.
     */
    public MusicListAdapter(Context context, List<Music> musics, MusicSortCategory category, String id, String name) {
        Log.d(TAG,"music list size "+musics.size());
        mID = id;
        mName = name;
        mContext = context;
        mMusicList = musics;
        mCategory = category;
        mAlbums = MusicUtil.getMapWithMusicAlbums(mContext.getContentResolver());
        mAnalyticsManager = AnalyticsManager.getInstance();
        // The playlist instance is fetched once and shared by the row and play-all click paths.
        mMultiMediaPlaylist = MultiMediaPlaylist.getInstance((Activity)mContext);
    }

    /**
     * Inflates a layout for each view type; the cover row is forced to a fixed square and the
     * footer is a bare View sized by DIMEN_FOOTER.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        Log.d(TAG,"onCreateViewHolder");
        RecyclerView.ViewHolder viewHolder = null;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;

        switch (viewType) {
            case VIEW_TYPE_COVER:
                view = inflater.inflate(R.layout.music_list_cover, parent, false);
                // Overrides the inflated layout's own size, so the cover is always a
                // DIMEN_MUSIC_COVER_SINGLE square.
                view.getLayoutParams().width = DIMEN_MUSIC_COVER_SINGLE;
                view.getLayoutParams().height = DIMEN_MUSIC_COVER_SINGLE;
                viewHolder = new CoverViewHolder(view);
                break;

            case VIEW_TYPE_TEXT:
                view = inflater.inflate(R.layout.music_list_play_all, parent, false);
                viewHolder = new TextViewHolder(view);
                break;

            case VIEW_TYPE_MUSIC_ALBUM_PLAYLIST:
                view = inflater.inflate(R.layout.music_list_item, parent, false);
                viewHolder = new MusicViewHolder(view);
                break;

            case VIEW_TYPE_MUSIC_ARTIST_GENRE:
                view = inflater.inflate(R.layout.music_artist_genre_list_item, parent, false);
                viewHolder = new MusicViewHolder(view);
                break;

            case VIEW_TYPE_FOOTER:
                 // The footer reuses MusicViewHolder; findViewById finds nothing in a bare View,
                 // so all its fields are null, and onBindViewHolder has no case for this type.
                 view = new View(parent.getContext());
                view.setLayoutParams(new RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT, DIMEN_FOOTER));
                viewHolder = new MusicViewHolder(view);
                break;
        }

        return viewHolder;
    }

    /**
     * Dispatches on the holder's view type; track rows turn the adapter position back into a list
     * index with the same offsets getItemViewType uses.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        Log.d(TAG,"onBindViewHolder : Position : "+position);
        switch (holder.getItemViewType()) {
            // Cover rows exist only for albums and playlists and sit at position 0, so for albums
            // the first track's album gives the cover; playlists build a collage in getCoverPhoto
            // instead.
            case VIEW_TYPE_COVER:
                // With an empty list the first track cannot be read, so the cover image is left
                // unset and only a warning is logged.
                if(mMusicList.size()>0) {
                    if(mCategory != MusicSortCategory.PLAYLISTS)
                    {
                        Log.d(TAG,"MusicListAdapter onBindViewHolder "+mCategory);
                        ImageView image = ((CoverViewHolder) holder).singleImage;
                        // Art lookup order: MediaUtils bitmap by album id, then the album's art
                        // file scaled by Picasso, then a placeholder drawable.
                        Bitmap musicBitmap = MediaUtils.getBitmap(mMusicList.get(position).getAlbumId());
                        ((CoverViewHolder) holder).fourImagesLayout.setVisibility(View.INVISIBLE);

                        if (musicBitmap != null) {
                            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            image.setImageBitmap(musicBitmap);
                        }
                        else {
                            // Reached only when MediaUtils has no bitmap; a missing album or an
                            // empty art path falls through to the placeholder.
                            Album album = mAlbums.get(mMusicList.get(position).getAlbumId());

                            if (album != null && album.getArt() != null && !album.getArt().isEmpty()) {
                                Picasso.with(mContext).load(new File(album.getArt()))
                                        .resize(DIMEN_MUSIC_COVER_SINGLE, DIMEN_MUSIC_COVER_SINGLE).centerCrop().into(image);
                            }
                            else {
                                image.setImageResource(R.drawable.music_1_1_half);
                            }
                        }
                    }
                    else
                        getCoverPhoto(((CoverViewHolder) holder));
                }
                else {
                    Log.w(TAG, "mMusicList size = 0");
                }

                if(mCategory != MusicSortCategory.PLAYLISTS)
                {
                    Log.d(TAG,"MusicListAdapter onBindViewHolder "+mCategory);
                    ImageView image = ((CoverViewHolder) holder).singleImage;
                    if(mMusicList.size()>0) {
                        Bitmap musicBitmap = MediaUtils.getBitmap(mMusicList.get(position).getAlbumId());
                        ((CoverViewHolder) holder).fourImagesLayout.setVisibility(View.INVISIBLE);

                        if (musicBitmap != null) {
                            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            image.setImageBitmap(musicBitmap);
                        }
                        else {
                            Album album = mAlbums.get(mMusicList.get(position).getAlbumId());

                            if (album != null && album.getArt() != null && !album.getArt().isEmpty()) {
                                Picasso.with(mContext).load(new File(album.getArt()))
                                        .resize(DIMEN_MUSIC_COVER_SINGLE, DIMEN_MUSIC_COVER_SINGLE).centerCrop().into(image);
                            }
                            else {
                                image.setImageResource(R.drawable.music_1_1_half);
                            }
                        }
                    }
                    else {
                        Log.w(TAG, "mMusicList size = 0");
                    }
                }
                else
                    getCoverPhoto(((CoverViewHolder) holder));

                break;

            case VIEW_TYPE_TEXT:
                ((TextViewHolder) holder).playAll.setOnClickListener(playAllClickListener);
                break;

            case VIEW_TYPE_MUSIC_ALBUM_PLAYLIST:
                // Albums and playlists have two header rows: with 5 tracks there are 8 rows, and
                // positions 2 to 6 map to indices 0 to 4. Other categories reaching this case have
                // no header, so the position is the index.
                Music musicAlbum = mMusicList.get((mCategory == MusicSortCategory.ALBUMS
                        || mCategory == MusicSortCategory.PLAYLISTS) ? position - 2 : position);

                ((MusicViewHolder) holder).title.setText(musicAlbum.getTitle());
                ((MusicViewHolder) holder).artist.setText(musicAlbum.getArtist());
                ((MusicViewHolder) holder).duration.setText(Util.millisIntoMusicDuration(
                        Long.parseLong(musicAlbum.getDuration())));
                ((MusicViewHolder) holder).item.setOnClickListener(new OnClickListener(
                        ((MusicViewHolder) holder), musicAlbum));

                // Rebinding the row whose track the TV is starting shows its spinner again and
                // restarts the timeout, so the indicator comes back when the row scrolls back into
                // view.
                if (isShowProgressBar(musicAlbum)) {
                    ((MusicViewHolder) holder).loadingProgressBar.setVisibility(View.VISIBLE);
                    ((MusicViewHolder) holder).loadingProgressBar.getIndeterminateDrawable().setColorFilter(
                            LOADING_PROGRESS_BAR_COLOR, android.graphics.PorterDuff.Mode.MULTIPLY);
                    mLastItemClickHolder = (MusicViewHolder) holder;
                    // Removing first leaves at most one pending dismissal, so the 3000 ms count
                    // restarts from this bind.
                    mLoadingProgressBarHandler.removeCallbacks(mDismissProgressBarRunnable);
                    mLoadingProgressBarHandler.postDelayed(mDismissProgressBarRunnable, LOADING_PROGRESS_BAR_TIMEOUT);
                }
                else {
                    ((MusicViewHolder) holder).loadingProgressBar.setVisibility(View.GONE);
                }

                break;

            case VIEW_TYPE_MUSIC_ARTIST_GENRE:
                // Only the play-all row comes before the tracks; with 4 tracks, positions 1 to 4
                // map to indices 0 to 3.
                Music musicArtist = mMusicList.get(position - 1);
                ImageView thumb = ((MusicViewHolder) holder).thumb;
                // Same art lookup order as the cover, but scaled to DIMEN_MUSIC_THUMB and falling
                // back to the list placeholder.
                Bitmap musicBitmap = MediaUtils.getBitmap(musicArtist.getAlbumId());

                if (musicBitmap != null) {
                    thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    thumb.setImageBitmap(musicBitmap);
                }
                else {
                    Album album = mAlbums.get(musicArtist.getAlbumId());

                    if (album != null && album.getArt() != null && !album.getArt().isEmpty()) {
                        Picasso.with(mContext).load(new File(album.getArt())).
                                resize(DIMEN_MUSIC_THUMB, DIMEN_MUSIC_THUMB).centerCrop().into(thumb);
                    }
                    else {
                        thumb.setImageResource(R.drawable.music_1_1_list);
                    }
                }

                ((MusicViewHolder) holder).title.setText(musicArtist.getTitle());
                ((MusicViewHolder) holder).artist.setText(musicArtist.getArtist());
                ((MusicViewHolder) holder).item.setOnClickListener(new OnClickListener(
                        ((MusicViewHolder) holder), musicArtist));

                if (isShowProgressBar(musicArtist)) {
                    ((MusicViewHolder) holder).loadingProgressBar.setVisibility(View.VISIBLE);
                    ((MusicViewHolder) holder).loadingProgressBar.getIndeterminateDrawable().setColorFilter(
                            LOADING_PROGRESS_BAR_COLOR, android.graphics.PorterDuff.Mode.MULTIPLY);
                    mLastItemClickHolder = (MusicViewHolder) holder;
                    mLoadingProgressBarHandler.removeCallbacks(mDismissProgressBarRunnable);
                    mLoadingProgressBarHandler.postDelayed(mDismissProgressBarRunnable, LOADING_PROGRESS_BAR_TIMEOUT);
                }
                else {
                    ((MusicViewHolder) holder).loadingProgressBar.setVisibility(View.GONE);
                }

                break;
        }
    }

    /**
     * Header rows plus one footer: albums and playlists add 3 (cover, play-all, footer), artists
     * and genres add 2 (play-all, footer), and others add 1. An empty album therefore still has 3
     * rows.
     */
    @Override
    public int getItemCount() {
        return (mCategory == MusicSortCategory.ALBUMS || mCategory == MusicSortCategory.PLAYLISTS) ?
                mMusicList.size() + 3 : (mCategory == MusicSortCategory.ARTISTS || mCategory == MusicSortCategory.GENRES) ?
                mMusicList.size() + 2 : mMusicList.size() + 1;
    }

    /**
     * Must mirror getItemCount; for example, a playlist of 2 tracks gives position 0 cover, 1
     * play-all, 2 and 3 tracks, and 4 footer.
     */
    @Override
    public int getItemViewType(int position) {

        if (mCategory == MusicSortCategory.ALBUMS || mCategory == MusicSortCategory.PLAYLISTS) {
            if (position == 0) {
                return VIEW_TYPE_COVER;
            }
            else if (position == 1) {
                return VIEW_TYPE_TEXT;
            }
            else if (position >= mMusicList.size() + 2) {
                return VIEW_TYPE_FOOTER;
            }
            else {
                return VIEW_TYPE_MUSIC_ALBUM_PLAYLIST;
            }
        }
        else if (mCategory == MusicSortCategory.ARTISTS || mCategory == MusicSortCategory.GENRES) {
            if (position == 0) {
                return VIEW_TYPE_TEXT;
            }
            else if (position < mMusicList.size() + 1) {
                return VIEW_TYPE_MUSIC_ARTIST_GENRE;
            }
            else {
                return VIEW_TYPE_FOOTER;
            }
        }
        else {
            // With no header rows, 3 tracks give positions 0 to 2 as tracks and 3 as the footer.
            if (position < mMusicList.size()) {
                return VIEW_TYPE_MUSIC_ALBUM_PLAYLIST;
            }
            else {
                return VIEW_TYPE_FOOTER;
            }
        }
    }

    /**
     * Hold a reference to views
     */
    private static class MusicViewHolder extends RecyclerView.ViewHolder {

        /**
         * Music thumb image
         */
        private ImageView thumb;

        /**
         * Tinted when its row is clicked; the spinner that is shown and hidden is
         * loadingProgressBar.
         */
        private ProgressBar progressBar;

        private RelativeLayout item;

        private TextView title;

        private TextView artist;

        private TextView duration;

        /**
         * Made visible while the TV starts this row's track; toggled by bind, by click and by the
         * dismiss runnable.
         */
        private ProgressBar loadingProgressBar;

        /**
         * Resolves every view id once so bind does not repeat the lookups; ids missing from the
         * inflated layout leave their field null.
         */
        public MusicViewHolder(View view) {

            super(view);
            thumb = (ImageView) view.findViewById(R.id.img_thumb);
            progressBar = (ProgressBar) view.findViewById(R.id.eden_progressBar);
            item = (RelativeLayout) view.findViewById(R.id.rl_item);
            title = (TextView) view.findViewById(R.id.txt_title);
            artist = (TextView) view.findViewById(R.id.txt_artist);
            duration = (TextView) view.findViewById(R.id.txt_duration);
            loadingProgressBar = (ProgressBar) view.findViewById(R.id.loading_progressbar);
        }
    }

    /**
     * Hold a reference to views
     */
    private static class CoverViewHolder extends RecyclerView.ViewHolder {

        /**
         * Used for album covers and one-track playlists; fourImagesLayout holds the four quarter
         * cells for playlists with two or more tracks.
         */
        private ImageView singleImage;
        private LinearLayout fourImagesLayout;
        private ImageView caseFourImagesFirstImage;
        private ImageView caseFourImagesSecondImage;
        private ImageView caseFourImagesThirdImage;
        private ImageView caseFourImagesFourthImage;

        public CoverViewHolder(View view) {

            super(view);
            singleImage = (ImageView) view.findViewById(R.id.case_single_image);
            fourImagesLayout = (LinearLayout) view.findViewById(R.id.case_four_images);
            caseFourImagesFirstImage = (ImageView) view.findViewById(R.id.first_image);
            caseFourImagesSecondImage = (ImageView) view.findViewById(R.id.second_image);
            caseFourImagesThirdImage = (ImageView) view.findViewById(R.id.third_image);
            caseFourImagesFourthImage = (ImageView) view.findViewById(R.id.fourth_image);
        }
    }

    /**
     * Not static, since its constructor reads the adapter's playAllClickListener.
     */
    private class TextViewHolder extends RecyclerView.ViewHolder {

        private TextView playAll;

        public TextViewHolder(View view) {

            super(view);
            playAll = (TextView) view.findViewById(R.id.play_all);
            playAll.setOnClickListener(playAllClickListener);
        }
    }

    /**
     * An empty list is ignored, as the lines below read track 0.
     * The playlist state is set before the activity starts so that playback sees this list.
     */
    private View.OnClickListener playAllClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (mMusicList.isEmpty()) {
                Log.w(TAG, "mMusicList size = 0");
                return;
            }
            Log.d(TAG,"Album id: "+mMusicList.get(0).getAlbumId());
            Log.d(TAG,"category: "+mCategory);
            Log.d(TAG,"Album name: "+mMusicList.get(0).getAlbumName());
            // Same playlist writes as a row click, so either path leaves the shared playlist
            // describing this collection.
            mMultiMediaPlaylist.setMusicPlaylist(mMusicList);
            mMultiMediaPlaylist.setId(mID);
            mMultiMediaPlaylist.setName(mName);
            mMultiMediaPlaylist.setCategory(mCategory);

            Intent intent = new Intent(mContext,PlayAllMusicActivity.class );
            Log.d(TAG,"called from MusicListAdapter");
            // Starting index 0 makes play-all begin with the first track of the list just stored
            // in the playlist.
            intent.putExtra(PlayAllMusicFragment.IS_PLAYALL, true);
            intent.putExtra(PlayAllMusicFragment.STARTING_INDEX, 0);

                    // Albums and artists take id and name from the first track, while genres and
                    // playlists use the constructor's values. Any other category starts the
                    // activity without category, id or name extras.
                    if(mCategory == MusicSortCategory.ALBUMS) {
                        intent.putExtra(PlayAllMusicFragment.CATEGORY, MusicSortCategory.ALBUMS);
                        intent.putExtra(PlayAllMusicFragment.ID, mMusicList.get(0).getAlbumId());
                        intent.putExtra(PlayAllMusicFragment.NAME, mMusicList.get(0).getAlbumName());
                        Log.d(TAG,"ALBUMS "+mMusicList.get(0).getAlbumId()+" "+mMusicList.get(0).getAlbumName());
                    }
                    else if(mCategory == MusicSortCategory.ARTISTS) {
                        intent.putExtra(PlayAllMusicFragment.CATEGORY, MusicSortCategory.ARTISTS);
                        intent.putExtra(PlayAllMusicFragment.ID, mMusicList.get(0).getArtistId());
                        intent.putExtra(PlayAllMusicFragment.NAME, mMusicList.get(0).getArtist());
                        Log.d(TAG, "ARTISTS " + mMusicList.get(0).getArtistId() + " " + mMusicList.get(0).getArtist());
                    }
                    else if(mCategory == MusicSortCategory.GENRES) {
                        intent.putExtra(PlayAllMusicFragment.CATEGORY, MusicSortCategory.GENRES);
                        intent.putExtra(PlayAllMusicFragment.ID, mID);
                        intent.putExtra(PlayAllMusicFragment.NAME, mName);
                        Log.d(TAG,"GENRES "+mID+" "+mName);
                    }
                    else if(mCategory == MusicSortCategory.PLAYLISTS) {
                        intent.putExtra(PlayAllMusicFragment.CATEGORY, MusicSortCategory.PLAYLISTS);
                        intent.putExtra(PlayAllMusicFragment.ID, mID);
                        intent.putExtra(PlayAllMusicFragment.NAME, mName);
                        Log.d(TAG,"PLAYLISTS "+mID+" "+mName);
                    }
                    else {
                        Log.w(TAG, "Unhandled Category");
                    }

            mContext.startActivity(intent);
        }
    };

    /**
     * Per-row listener that captures the holder and track at bind time. Inside the adapter this
     * class hides View.OnClickListener, which is why playAllClickListener names the interface in
     * full.
     */
    private class OnClickListener implements View.OnClickListener {

        private MusicViewHolder holder;
        private Media media;

        public OnClickListener(MusicViewHolder holder, Media media) {

            this.holder = holder;
            this.media = media;
        }

        @Override
        public void onClick(View v) {

            // This prevents bad interaction with user where user presses more than once on gallery.
            if (!mDoNotProcessClick) {
                // The lock is taken before any work, so a second tap during the timeout does
                // nothing.
                mDoNotProcessClick = true;

                // Animate progress bar to signal user, we're processing his request.
                final MusicViewHolder lastItemClickHolder = holder;
                lastItemClickHolder.progressBar.getIndeterminateDrawable().setColorFilter(
                        mContext.getResources().getColor(R.color.settings_white), android.graphics.PorterDuff.Mode.SRC_IN);

                // Shared playlist state is written on the UI thread before the background thread
                // reads it to start playback.
                mMultiMediaPlaylist.setMusicPlaylist(mMusicList);
                mMultiMediaPlaylist.setId(mID);
                mMultiMediaPlaylist.setName(mName);
                mMultiMediaPlaylist.setCategory(mCategory);


                 // playMediaList runs off the UI thread; indexOf matches by equals and returns the
                 // first equal entry, or -1 if the track is not in the list.
                 new Thread(new Runnable() {

                     @Override
                     public void run() {
                         Log.d(TAG, "onClick item pressed : " + media.getTitle() + " and index is : "
                                 + mMusicList.indexOf(media));
                         mMultiMediaPlaylist.playMediaList(mMusicList.indexOf(media), true);
                     }
                 }).start();

                // Only one row shows the spinner at a time: the previous row's spinner is hidden
                // before this one is shown.
                if (mLastItemClickHolder != null) {
                    mLastItemClickHolder.loadingProgressBar.setVisibility(View.GONE);
                }
                holder.loadingProgressBar.setVisibility(View.VISIBLE);
                holder.loadingProgressBar.getIndeterminateDrawable().setColorFilter(
                        LOADING_PROGRESS_BAR_COLOR, android.graphics.PorterDuff.Mode.MULTIPLY);

                mLastItemClickHolder = holder;

                // Replaces any pending dismissal, so the spinner and the click lock last 3000 ms
                // from this click.
                mLoadingProgressBarHandler.removeCallbacks(mDismissProgressBarRunnable);
                mLoadingProgressBarHandler.postDelayed(
                        mDismissProgressBarRunnable, LOADING_PROGRESS_BAR_TIMEOUT);

            }
        }
    }

    /**
     * Hides the last shown spinner and releases the click lock; both are reached only after some
     * row has been recorded.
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
     * Hides both views first, so a recycled holder does not keep the previous layout. Then 1 track
     * fills the single image, 2 or 3 tracks fill that many cells, and 4 or more use the first
     * four; with 0 tracks both views stay hidden.
     */
    public void getCoverPhoto(CoverViewHolder holder){
        holder.singleImage.setVisibility(View.GONE);
        holder.fourImagesLayout.setVisibility(View.GONE);
        int musicCount = mMusicList.size();

        if (musicCount == 1){
            holder.singleImage.setVisibility(View.VISIBLE);
            showSingleItemGird(holder, mMusicList);
        } else if (musicCount == 2){
            holder.fourImagesLayout.setVisibility(View.VISIBLE);
            showTwoItemsGrid(holder, mMusicList);
        } else if (musicCount == 3){
            holder.fourImagesLayout.setVisibility(View.VISIBLE);
            showThreeItemsGrid(holder, mMusicList);
        } else if(musicCount >= 4) {
            holder.fourImagesLayout.setVisibility(View.VISIBLE);
            showFourItemsGrid(holder, mMusicList);
        }
    }

    /**
     * Reads indices 0 to 3, and getCoverPhoto calls it only when there are at least four tracks.
     */
    private void showFourItemsGrid(CoverViewHolder holder, List<Music> genreMusics){
        Music item = genreMusics.get(0);
        loadImage(holder.caseFourImagesFirstImage, item, true);

        item = genreMusics.get(1);
        loadImage(holder.caseFourImagesSecondImage, item, true);

        item  = genreMusics.get(2);
        loadImage(holder.caseFourImagesThirdImage, item, true);

        item  = genreMusics.get(3);
        loadImage(holder.caseFourImagesFourthImage, item, true);
    }

    /**
     * A null first entry gets the dummy image instead of art; the second and third entries are
     * loaded without a null check.
     */
    private void showThreeItemsGrid(CoverViewHolder holder, List<Music> genreMusics){

        Music item = genreMusics.get(0);
        if (item != null){
            loadImage(holder.caseFourImagesFirstImage, item, true);
        } else {
            holder.caseFourImagesFirstImage.setImageResource(R.drawable.dummy_img);
        }

        item  = genreMusics.get(1);
        loadImage(holder.caseFourImagesSecondImage, item, true);
        item  = genreMusics.get(2);
        loadImage(holder.caseFourImagesThirdImage, item, true);
    }

    /**
     * Each of the two cells falls back to the dummy image when its track entry is null.
     */
    private void showTwoItemsGrid(CoverViewHolder holder, List<Music> genreMusics){

        Music item = genreMusics.get(0);
        if (item != null){
            loadImage(holder.caseFourImagesFirstImage, item, true);
        } else {
            holder.caseFourImagesFirstImage.setImageResource(R.drawable.dummy_img);
        }

        item  = genreMusics.get(1);
        if (item != null){
            loadImage(holder.caseFourImagesSecondImage, item, true);
        } else {
            holder.caseFourImagesSecondImage.setImageResource(R.drawable.dummy_img);
        }
    }

    /**
     * Passes multiple as false, so the art is scaled to the full single-cover size.
     */
    private void showSingleItemGird(CoverViewHolder holder, List<Music> genreMusics){

        Music item = genreMusics.get(0);
        loadImage(holder.singleImage, item, false);
    }

    /**
     * multiple chooses the quarter-cell size over the full cover size for Picasso's resize; a
     * bitmap from MediaUtils is set directly with CENTER_CROP and is not resized.
     */
    protected void loadImage(final ImageView imageView, final Music music, boolean multiple) {
        int dimen = multiple ? DIMEN_MUSIC_COVER_MULTIPLE : DIMEN_MUSIC_COVER_SINGLE;
        Bitmap musicBitmap = MediaUtils.getBitmap(music.getAlbumId());

        if (musicBitmap != null) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageBitmap(musicBitmap);
        }
        else {
            Album album = mAlbums.get(music.getAlbumId());

            if (album != null && album.getArt() != null && !album.getArt().isEmpty()) {
                Picasso.with(mContext).load(new File(album.getArt())).resize(dimen, dimen).centerCrop().into(imageView);
            }
            else {
                imageView.setImageResource(R.drawable.music_1_1_list);
            }
        }
    }

    /**
     * True only while the TV render state is NEXT_STARTED_STATE and the media queued for rendering
     * equals model, so the spinner marks the track being started; a null queued item gives false.
     */
    private boolean isShowProgressBar(final Media model) {
        MultiMediaTVListener.TVRenderListener.TVRenderState tvState = MultiMediaWrapper.getInstance().getTVRenderState();

        if (tvState == MultiMediaTVListener.TVRenderListener.TVRenderState.NEXT_STARTED_STATE) {
            MediaItem mediaItem = RenderedMediaInfo.getInstance().getMediaItemToRender();
            if (mediaItem != null) {
                Media current = mediaItem.getMedia();
                return model.equals(current);
            }
        }

        return false;
    }
}
