/*
 * Backs a RecyclerView that lists the songs of one music group and lays out header rows by sort
 * category. Albums and playlists get a cover row and a Play All row, artists and genres get only
 * the Play All row, and every list ends with a blank footer. getItemCount and getItemViewType
 * define that row layout, and onBindViewHolder shifts each position by the header count to find
 * the song. Tapping Play All or a song first stores the list, id, name and category in the shared
 * MultiMediaPlaylist. A song tap also shows a row spinner, and one delayed runnable, shared with
 * binding, hides it and re-enables taps after a timeout.
 */
package com.samsung.multiscreen.msf20.adapters.music;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.activities.MusicListActivity;
import com.samsung.multiscreen.msf20.activities.PlayAllMusicActivity;
import com.samsung.multiscreen.msf20.fragments.Media.MediaPlayAllMusicFragment;
import com.samsung.multiscreen.msf20.multimedia.RenderedMediaInfo;
import com.samsung.multiscreen.msf20.multimedia.queue.MediaItem;
import com.samsung.multiscreen.msf20.multimedia.queue.MultiMediaPlaylist;
import com.samsung.multiscreen.msf20.multimedia.sdk.MultiMediaWrapper;
import com.samsung.multiscreen.msf20.multimedia.sdk.TVStateListener;
import com.samsung.multiscreen.msf20.multimedia.sort.MusicSortCategory;
import com.samsung.multiscreen.msf20.multiscreen.ble.wow.Util;
import com.samsung.multiscreen.msf20.multiscreen.providers.DMRProvider;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.views.ResourceUtils;
import com.samsung.smartview.multimedia.model.Album;
import com.samsung.smartview.multimedia.model.Media;
import com.samsung.smartview.multimedia.model.Music;
import com.samsung.smartview.multimedia.model.util.MusicUtil;
import com.samsung.smartview.multimedia.twonky.MultiMediaTVListener;
import com.samsung.smartview.util.CompatibilityUtils;

import java.io.File;
import java.util.List;
import java.util.Map;

public class MusicListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = MusicListAdapter.class.getName();

    /**
     * Milliseconds that a row's loading spinner stays visible, and song taps stay blocked, after
     * the latest tap or rebind that posts mDismissProgressBarRunnable.
     */
    private static final int LOADING_PROGRESS_BAR_TIMEOUT = 3000;

    /**
     * Tint multiplied into the spinner's indeterminate drawable wherever a row spinner is shown.
     */
    private static final int LOADING_PROGRESS_BAR_COLOR = 0xFF2EB0C8;

    /**
     * Each view type below is returned by getItemViewType and handled by both onCreateViewHolder
     * and onBindViewHolder, except the footer, which needs no binding.
     */
    private static final int VIEW_TYPE_COVER = 0;

    private static final int VIEW_TYPE_TEXT = 1;

    private static final int VIEW_TYPE_MUSIC_ALBUM_PLAYLIST = 2;

    private static final int VIEW_TYPE_MUSIC_ARTIST_GENRE = 3;

    private static final int VIEW_TYPE_FOOTER = 4;

    /**
     * Resolved once when the class loads, using the phone or tablet dimension; it is both the
     * width and height of the cover row and the square decode size of a single playlist cover.
     */
    private static final int DIMEN_MUSIC_COVER_SINGLE = ResourceUtils.getDimension(
            CompatibilityUtils.isPhone() ? R.dimen.dimen_320dp_w : R.dimen.dimen_760dp_w);

    /**
     * Square decode size for each tile of the playlist cover grid, chosen for phone or tablet in
     * the same way.
     */
    private static final int DIMEN_MUSIC_COVER_MULTIPLE = ResourceUtils.getDimension(
            CompatibilityUtils.isPhone() ? R.dimen.dimen_160dp_w : R.dimen.dimen_380dp_w);

    /**
     * Height of the blank footer row that follows the last song.
     */
    private static final int DIMEN_FOOTER = ResourceUtils.getDimension(R.dimen.dimen_97dp_h);

    private Context mContext;

    /**
     * Songs in display order; positions map onto this list, and any tap hands this same list to
     * MultiMediaPlaylist, so play indices refer to it.
     */
    private List<Music> mMusicList;

    private MusicSortCategory mCategory;

    /**
     * Album id to Album lookup, read once from the content resolver in the constructor and used to
     * find each song's cover art path.
     */
    private Map<String, Album> mAlbums;

    private MultiMediaPlaylist mMultiMediaPlaylist;

    /**
     * Row whose spinner was shown last, by a tap or a rebind; the dismiss runnable hides only this
     * row's spinner.
     */
    private MusicViewHolder mLastItemClickHolder;

    /**
     * Created on the thread that builds the adapter, so the dismiss runnable runs on that thread's
     * looper.
     */
    private Handler mLoadingProgressBarHandler = new Handler();

    /**
     * Set by a song tap and cleared only by mDismissProgressBarRunnable, so further song taps are
     * ignored until the timeout passes.
     */
    private boolean mDoNotProcessClick = false;

    /**
     * Group id and display name supplied by the caller; each tap stores them in the playlist, and
     * Play All sends them as extras for GENRES and PLAYLISTS.
     */
    private String mID;
    private String mName;

    public MusicListAdapter(Context context, List<Music> musicList, MusicSortCategory category, final String id,
            final String name) {
        // musicList must be non-null: its size is read here and in every row calculation.
        Log.d(TAG, "music list size " + musicList.size());
        mID = id;
        mName = name;
        mContext = context;
        mMusicList = musicList;
        mCategory = category;
        mAlbums = MusicUtil.getMapWithMusicAlbums(context.getContentResolver());
        // The context must be an Activity for this cast; the Play All timer later also casts it to
        // MusicListActivity.
        mMultiMediaPlaylist = MultiMediaPlaylist.getInstance((Activity)mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d(TAG, "onCreateViewHolder");

        View view;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case VIEW_TYPE_COVER: {
                view = inflater.inflate(R.layout.music_list_cover, parent, false);
                ViewGroup.LayoutParams lp = view.getLayoutParams();

                // Forces the cover row to a square of DIMEN_MUSIC_COVER_SINGLE, whatever size the
                // inflated layout declares.
                lp.width = DIMEN_MUSIC_COVER_SINGLE;
                lp.height = DIMEN_MUSIC_COVER_SINGLE;

                return new CoverViewHolder(view);
            }

            case VIEW_TYPE_TEXT: {
                view = inflater.inflate(R.layout.music_list_play_all, parent, false);
                return new TextViewHolder(view);
            }

            case VIEW_TYPE_FOOTER: {
                // The footer is an empty View built in code, so the MusicViewHolder lookups find
                // none of its views; onBindViewHolder has no footer case and never touches those
                // fields.
                view = new View(parent.getContext());
                view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, DIMEN_FOOTER));

                return new MusicViewHolder(view);
            }

            case VIEW_TYPE_MUSIC_ALBUM_PLAYLIST: {
                view = inflater.inflate(R.layout.music_list_item, parent, false);
                return new MusicViewHolder(view);
            }

            case VIEW_TYPE_MUSIC_ARTIST_GENRE: {
                view = inflater.inflate(R.layout.music_artist_genre_list_item, parent, false);
                return new MusicViewHolder(view);
            }
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Log.d(TAG, "onBindViewHolder : Position : " + position);

        Music music;

        switch (holder.getItemViewType()) {
            case VIEW_TYPE_COVER:
                // With no songs the cover row is left unbound, because both branches below read at
                // least the first song.
                if (mMusicList.size() > 0) {
                    if (mCategory == MusicSortCategory.ALBUMS) {
                        ImageView imgMusicThumb;

                        CoverViewHolder coverViewHolder = (CoverViewHolder) holder;
                        imgMusicThumb = coverViewHolder.singleImage;
                        coverViewHolder.fourImagesLayout.setVisibility(View.INVISIBLE);
                        // The cover row is always at position 0, so this reads the first song, and
                        // that song's album art stands for the whole list.
                        music = mMusicList.get(position);
                        Album album = mAlbums.get(music.getAlbumId());
                        // The placeholder is set first so that a recycled view never keeps old
                        // art; Glide replaces it only when the album has an art path.
                        imgMusicThumb.setImageResource(R.drawable.music_1_1_half);

                        if (album != null && album.getArt() != null && !album.getArt().isEmpty()) {

                            Glide.with(mContext)
                                    .load(new File(album.getArt()))
                                    .skipMemoryCache(true)
                                    .centerCrop()
                                    .error(R.drawable.music_1_1_half)
                                    .into(imgMusicThumb);
                        }
                    } else if (mCategory == MusicSortCategory.PLAYLISTS) {
                        // Playlists build the cover from the art of up to four songs, not from a
                        // single album.
                        getCoverPhoto((CoverViewHolder) holder);
                    }
                } else {
                    Log.w(TAG, "mMusicList size = 0");
                }
                break;

            case VIEW_TYPE_TEXT:
                TextViewHolder textViewHolder = (TextViewHolder) holder;
                textViewHolder.playAll.setOnClickListener(playAllClickListener);
                break;

            case VIEW_TYPE_MUSIC_ALBUM_PLAYLIST:
                // For ALBUMS and PLAYLISTS, rows 0 and 1 are the cover and Play All. For example,
                // with 5 songs, positions 2 to 6 map to indices 0 to 4, and position 7 is the
                // footer. Other categories have no header rows.
                music = mMusicList.get(mCategory == MusicSortCategory.ALBUMS
                        || mCategory == MusicSortCategory.PLAYLISTS ? position - 2 : position);

                final MusicViewHolder holder1 = ((MusicViewHolder) holder);
                holder1.title.setText(music.getTitle());
                holder1.artist.setText(music.getArtist());

                // The duration string holds milliseconds and is parsed as a long; a missing value
                // shows 00:00, while non-numeric text would throw NumberFormatException.
                if (music.getDuration() != null) {
                    holder1.duration
                            .setText(Util.millisIntoMusicDuration(Long.parseLong(music.getDuration())));
                } else {
                    holder1.duration.setText("00:00");
                }

                // A new listener on every bind captures this holder and song, so a recycled row
                // always acts on the song it shows now.
                holder1.item.setOnClickListener(new OnClickListener(holder1, music));

                // Rebinding restores the spinner on the row of the song queued for the TV, and it
                // re-arms the timeout, so scrolling onto that row extends the spinner for another
                // three seconds.
                if (isShowProgressBar(music)) {
                    holder1.loadingProgressBar.setVisibility(View.VISIBLE);

                    holder1.loadingProgressBar.getIndeterminateDrawable().setColorFilter(LOADING_PROGRESS_BAR_COLOR, PorterDuff.Mode.MULTIPLY);
                    mLastItemClickHolder = holder1;
                    mLoadingProgressBarHandler.removeCallbacks(mDismissProgressBarRunnable);
                    mLoadingProgressBarHandler.postDelayed(mDismissProgressBarRunnable, LOADING_PROGRESS_BAR_TIMEOUT);
                } else {
                    // Hiding it otherwise clears a spinner left over from whatever song the
                    // recycled holder showed before.
                    holder1.loadingProgressBar.setVisibility(View.GONE);
                }

                break;

            case VIEW_TYPE_MUSIC_ARTIST_GENRE:
                // Row 0 is Play All for ARTISTS and GENRES, so, for example, position 3 reads
                // index 2.
                music = mMusicList.get(position - 1);

                final MusicViewHolder holder2 = ((MusicViewHolder) holder);
                ImageView imgThumb = holder2.thumb;
                Album album = mAlbums.get(music.getAlbumId());
                // Same placeholder-first rule as the album cover, using the list-sized
                // placeholder.
                imgThumb.setImageResource(R.drawable.music_1_1_list);

                if (album != null && album.getArt() != null && !album.getArt().isEmpty()) {

                    Glide.with(mContext)
                            .load(new File(album.getArt()))
                            .skipMemoryCache(true)
                            .centerCrop()
                            .error(R.drawable.music_1_1_list)
                            .into(imgThumb);
                }

                holder2.title.setText(music.getTitle());
                holder2.artist.setText(music.getArtist());
                holder2.item.setOnClickListener(new OnClickListener(holder2, music));

                if (isShowProgressBar(music)) {
                    holder2.loadingProgressBar.setVisibility(View.VISIBLE);
                    holder2.loadingProgressBar.getIndeterminateDrawable().setColorFilter(LOADING_PROGRESS_BAR_COLOR, PorterDuff.Mode.MULTIPLY);
                    mLastItemClickHolder = holder2;
                    mLoadingProgressBarHandler.removeCallbacks(mDismissProgressBarRunnable);
                    mLoadingProgressBarHandler.postDelayed(mDismissProgressBarRunnable, LOADING_PROGRESS_BAR_TIMEOUT);
                } else {
                    holder2.loadingProgressBar.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Header and footer counts must match getItemViewType and the offsets in onBindViewHolder.
        // With 5 songs: ALBUMS gives 8 rows (cover 0, Play All 1, songs 2 to 6, footer 7), ARTISTS
        // gives 7, and other categories give 6.
        if (mCategory == MusicSortCategory.ALBUMS || mCategory == MusicSortCategory.PLAYLISTS) {
            return mMusicList.size() + 3;
        } else if (mCategory == MusicSortCategory.ARTISTS || mCategory == MusicSortCategory.GENRES) {
            return mMusicList.size() + 2;
        } else {
            return mMusicList.size() + 1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Mirrors getItemCount: after the header rows, the positions below size plus the header
        // count are songs, and the single position after them is the footer.
        if (mCategory == MusicSortCategory.ALBUMS || mCategory == MusicSortCategory.PLAYLISTS) {
            if (position == 0) {
                return VIEW_TYPE_COVER;
            } else if (position == 1) {
                return VIEW_TYPE_TEXT;
            } else if (position < mMusicList.size() + 2) {
                return VIEW_TYPE_MUSIC_ALBUM_PLAYLIST;
            } else {
                return VIEW_TYPE_FOOTER;
            }
        } else if (mCategory == MusicSortCategory.ARTISTS || mCategory == MusicSortCategory.GENRES) {
            if (position == 0) {
                return VIEW_TYPE_TEXT;
            } else if (position < mMusicList.size() + 1) {
                return VIEW_TYPE_MUSIC_ARTIST_GENRE;
            } else {
                return VIEW_TYPE_FOOTER;
            }
        } else if (position < mMusicList.size()) {
            return VIEW_TYPE_MUSIC_ALBUM_PLAYLIST;
        } else {
            return VIEW_TYPE_FOOTER;
        }
    }

    /**
     * Single Play All listener, shared by every TextViewHolder.
     */
    private View.OnClickListener playAllClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // An empty list is ignored: the log lines below and the ALBUMS and ARTISTS branches
            // read element 0.
            if (mMusicList.isEmpty()) {
                return;
            }
            // Asks for the mini player to refresh before the play-all screen is launched.
            TVStateListener.getInstance().setUpdateMiniPlayer(true);
            Log.d(TAG, "Album id: " + mMusicList.get(0).getAlbumId());
            Log.d(TAG, "category: " + mCategory);
            Log.d(TAG, "Album name: " + mMusicList.get(0).getAlbumName());
            // The playlist holds the whole list, id, name and category before the activity starts,
            // with the starting index fixed at 0.
            mMultiMediaPlaylist.setMusicPlaylist(mMusicList);
            mMultiMediaPlaylist.setId(mID);
            mMultiMediaPlaylist.setName(mName);
            mMultiMediaPlaylist.setCategory(mCategory);
            Intent intent = new Intent(mContext, PlayAllMusicActivity.class);
            Log.d(TAG, "called from MusicListAdapter");
            intent.putExtra(MediaPlayAllMusicFragment.IS_PLAYALL, true);
            intent.putExtra(MediaPlayAllMusicFragment.STARTING_INDEX, 0);
            if (mCategory == MusicSortCategory.ALBUMS) {
                intent.putExtra(MediaPlayAllMusicFragment.CATEGORY, MusicSortCategory.ALBUMS);
                // For ALBUMS and ARTISTS, the id and name extras come from the first song's album
                // or artist fields.
                intent.putExtra(MediaPlayAllMusicFragment.ID, mMusicList.get(0).getAlbumId());
                intent.putExtra(MediaPlayAllMusicFragment.NAME, mMusicList.get(0).getAlbumName());
                Log.d(TAG, "ALBUMS " + mMusicList.get(0).getAlbumId() + " " + mMusicList.get(0).getAlbumName());
            } else if (mCategory == MusicSortCategory.ARTISTS) {
                intent.putExtra(MediaPlayAllMusicFragment.CATEGORY, MusicSortCategory.ARTISTS);
                intent.putExtra(MediaPlayAllMusicFragment.ID, mMusicList.get(0).getArtistId());
                intent.putExtra(MediaPlayAllMusicFragment.NAME, mMusicList.get(0).getArtist());
                Log.d(TAG, "ARTISTS " + mMusicList.get(0).getArtistId() + " " + mMusicList.get(0).getArtist());
            } else if (mCategory == MusicSortCategory.GENRES) {
                intent.putExtra(MediaPlayAllMusicFragment.CATEGORY, MusicSortCategory.GENRES);
                // For GENRES and PLAYLISTS, the id and name extras come from the values the caller
                // passed in, not from a song.
                intent.putExtra(MediaPlayAllMusicFragment.ID, mID);
                intent.putExtra(MediaPlayAllMusicFragment.NAME, mName);
                Log.d(TAG, "GENRES " + mID + " " + mName);
            } else if (mCategory == MusicSortCategory.PLAYLISTS) {
                intent.putExtra(MediaPlayAllMusicFragment.CATEGORY, MusicSortCategory.PLAYLISTS);
                intent.putExtra(MediaPlayAllMusicFragment.ID, mID);
                intent.putExtra(MediaPlayAllMusicFragment.NAME, mName);
                Log.d(TAG, "PLAYLISTS " + mID + " " + mName);
            } else {
                // For any other category no CATEGORY, ID or NAME extra is added, but the activity
                // still starts.
                Log.w(TAG, "Unhandled Category");
            }

            mContext.startActivity(intent);

            //timer to update mini player after loading data
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    ((MusicListActivity) mContext).updateMiniPlayer();
                }
            }, 2000);
        }
    };

    /**
     * Both cover layouts are hidden first, so only the one for the current count is shown, and
     * with no songs both stay hidden. For example, 6 songs show the grid filled from the first
     * four.
     */
    private void getCoverPhoto(CoverViewHolder viewHolder) {
        viewHolder.singleImage.setVisibility(View.GONE);
        viewHolder.fourImagesLayout.setVisibility(View.GONE);

        int songListSize = mMusicList.size();

        if (songListSize == 1) {
            viewHolder.singleImage.setVisibility(View.VISIBLE);
            showSingleItemGird(viewHolder, mMusicList);
        } else if (songListSize == 2) {
            viewHolder.fourImagesLayout.setVisibility(View.VISIBLE);
            showTwoItemsGrid(viewHolder, mMusicList);
        } else if (songListSize == 3) {
            viewHolder.fourImagesLayout.setVisibility(View.VISIBLE);
            showThreeItemsGrid(viewHolder, mMusicList);
        } else if (songListSize >= 4) {
            viewHolder.fourImagesLayout.setVisibility(View.VISIBLE);
            showFourItemsGrid(viewHolder, mMusicList);
        }
    }

    /**
     * The caller calls this only with at least four songs, so indices 0 to 3 exist.
     */
    private void showFourItemsGrid(CoverViewHolder viewHolder, List<Music> albumSongs) {
        Music firstMediaItem = albumSongs.get(0);
        ImageView caseFourImagesFirstImage = viewHolder.caseFourImagesFirstImage;
        loadImage(caseFourImagesFirstImage, firstMediaItem, true);

        Music secondMediaItem = albumSongs.get(1);
        ImageView caseFourImagesSecondImage = viewHolder.caseFourImagesSecondImage;
        loadImage(caseFourImagesSecondImage, secondMediaItem, true);

        Music thirdMediaItem = albumSongs.get(2);
        ImageView caseFourImagesThirdImage = viewHolder.caseFourImagesThirdImage;
        loadImage(caseFourImagesThirdImage, thirdMediaItem, true);

        Music fourthMediaItem = albumSongs.get(3);
        ImageView caseFourImagesFourthImage = viewHolder.caseFourImagesFourthImage;
        loadImage(caseFourImagesFourthImage, fourthMediaItem, true);
    }

    private void showThreeItemsGrid(CoverViewHolder viewHolder, List<Music> albumSongs) {
        Music firstMediaItem = albumSongs.get(0);
        ImageView firstImage = viewHolder.caseFourImagesFirstImage;
        // A null first entry gets the dummy image in place of loaded art.
        if (firstMediaItem != null) {
            loadImage(firstImage, firstMediaItem, true);
        } else {
            viewHolder.caseFourImagesFirstImage.setImageResource(R.drawable.dummy_img);
        }

        Music secondMediaItem = albumSongs.get(1);
        ImageView secondImage = viewHolder.caseFourImagesSecondImage;
        loadImage(secondImage, secondMediaItem, true);

        Music thirdMediaItem = albumSongs.get(2);
        ImageView thirdImage = viewHolder.caseFourImagesThirdImage;
        loadImage(thirdImage, thirdMediaItem, true);
    }

    /**
     * Fills only the first two grid tiles, using the dummy image for any null entry.
     */
    private void showTwoItemsGrid(CoverViewHolder viewHolder, List<Music> albumSongs) {
        Music firstMediaItem = albumSongs.get(0);
        ImageView firstImage = viewHolder.caseFourImagesFirstImage;
        if (firstMediaItem != null) {
            loadImage(firstImage, firstMediaItem, true);
        } else {
            viewHolder.caseFourImagesFirstImage.setImageResource(R.drawable.dummy_img);
        }

        Music secondMediaItem = albumSongs.get(1);
        ImageView secondImage = viewHolder.caseFourImagesSecondImage;
        if (secondMediaItem != null) {
            loadImage(secondImage, secondMediaItem, true);
        } else {
            viewHolder.caseFourImagesSecondImage.setImageResource(R.drawable.dummy_img);
        }
    }

    /**
     * A single song fills the whole cover at full size with the larger placeholder.
     */
    private void showSingleItemGird(CoverViewHolder viewHolder, List<Music> albumSongs) {
        Music firstMediaItem = albumSongs.get(0);
        ImageView firstImage = viewHolder.singleImage;
        loadImage(firstImage, firstMediaItem, false);
    }

    /**
     * Grid tiles use the smaller size and list placeholder, and the single cover uses the larger
     * ones. For example, multiImage true decodes the art at DIMEN_MUSIC_COVER_MULTIPLE square.
     */
    private void loadImage(ImageView imageView, Music music, boolean multiImage) {
        int size = multiImage ? DIMEN_MUSIC_COVER_MULTIPLE : DIMEN_MUSIC_COVER_SINGLE;
        int placeholder = multiImage ? R.drawable.music_1_1_list : R.drawable.music_1_1_half;
        Album album = mAlbums.get(music.getAlbumId());
        // The placeholder is shown at once, and it stays in place when the album or its art path
        // is missing or empty.
        imageView.setImageResource(placeholder);

        if (album != null && album.getArt() != null && !album.getArt().isEmpty()) {
            // Bypasses the memory cache, decodes at size by size, center-crops, and falls back to
            // the placeholder if the file fails to load.
            Glide.with(mContext)
                    .load(new File(album.getArt()))
                    .skipMemoryCache(true)
                    .override(size, size)
                    .centerCrop()
                    .error(placeholder)
                    .into(imageView);
        }
    }

    /**
     * True only while the TV render state is NEXT_STARTED_STATE and this song equals, by equals,
     * the media queued for rendering.
     */
    private boolean isShowProgressBar(final Music media) {
        boolean isShowProgressBar = false;

        if (MultiMediaWrapper.getInstance().getTVRenderState()
                == MultiMediaTVListener.TVRenderListener.TVRenderState.NEXT_STARTED_STATE) {
            MediaItem mediaItemToRender = RenderedMediaInfo
                    .getInstance()
                    .getMediaItemToRender();
            if (mediaItemToRender != null) {
                isShowProgressBar = media.equals(mediaItemToRender
                        .getMedia());
            }
        }
        return isShowProgressBar;
    }

    private Runnable mDismissProgressBarRunnable = new Runnable() {
        @Override
        public void run() {
            // onClick sets this holder whenever it sets the tap block, so after a tap this branch
            // always runs and clears the block.
            if (mLastItemClickHolder != null) {
                mLastItemClickHolder.loadingProgressBar.setVisibility(View.GONE);
                mDoNotProcessClick = false;
            }
        }
    };

    /**
     * Holds the cover row's views: singleImage for albums and one-song playlists, and the
     * four-tile grid for larger playlists.
     */
    private static class CoverViewHolder extends RecyclerView.ViewHolder {
        private ImageView singleImage;

        private LinearLayout fourImagesLayout;

        private ImageView caseFourImagesFirstImage;

        private ImageView caseFourImagesSecondImage;

        private ImageView caseFourImagesThirdImage;

        private ImageView caseFourImagesFourthImage;

        private CoverViewHolder(View itemView) {
            super(itemView);

            singleImage = (ImageView) itemView.findViewById(R.id.case_single_image);
            fourImagesLayout = (LinearLayout) itemView.findViewById(R.id.case_four_images);
            caseFourImagesFirstImage = (ImageView) itemView.findViewById(R.id.first_image);
            caseFourImagesSecondImage = (ImageView) itemView.findViewById(R.id.second_image);
            caseFourImagesThirdImage = (ImageView) itemView.findViewById(R.id.third_image);
            caseFourImagesFourthImage = (ImageView) itemView.findViewById(R.id.fourth_image);
        }
    }

    private class TextViewHolder extends RecyclerView.ViewHolder {
        private TextView playAll;

        private TextViewHolder(View itemView) {
            super(itemView);

            playAll = (TextView) itemView.findViewById(R.id.play_all);
            // Attaches the shared Play All listener once, when the holder is created.
            playAll.setOnClickListener(playAllClickListener);
        }
    }

    /**
     * Serves song rows and the footer; the album and playlist binding never uses thumb, and footer
     * rows have none of these views.
     */
    private static class MusicViewHolder extends RecyclerView.ViewHolder {

        private ImageView thumb;

        private ProgressBar progressBar;

        private RelativeLayout item;

        private TextView title;

        private TextView artist;

        private TextView duration;

        private ProgressBar loadingProgressBar;

        private MusicViewHolder(View itemView) {
            super(itemView);

            thumb = (ImageView) itemView.findViewById(R.id.img_thumb);
            progressBar = (ProgressBar) itemView.findViewById(R.id.eden_progressBar);
            item = (RelativeLayout) itemView.findViewById(R.id.rl_item);
            title = (TextView) itemView.findViewById(R.id.txt_title);
            artist = (TextView) itemView.findViewById(R.id.txt_artist);
            duration = (TextView) itemView.findViewById(R.id.txt_duration);
            loadingProgressBar = (ProgressBar) itemView.findViewById(R.id.loading_progressbar);
        }
    }

    /**
     * Per-row tap handler that plays the captured song from the current list and shows that row's
     * spinner.
     */
    private class OnClickListener implements View.OnClickListener {

        private MusicViewHolder holder;

        private Media media;

        public OnClickListener(MusicViewHolder holder, Media media) {
            super();
            this.holder = holder;
            this.media = media;
        }

        @Override
        public void onClick(View v) {
            // Runs on every tap, before the block check, so even ignored taps reach it.
            DMRProvider.getInstance().checkArtMode();

            if (mDoNotProcessClick) {
                return;
            } else {
                mDoNotProcessClick = true;
            }
            // Tints this row's progressBar with the settings_white color, separately from the
            // loading spinner below.
            holder.progressBar.getIndeterminateDrawable().setColorFilter(mContext.getResources().getColor(R.color.settings_white), PorterDuff.Mode.SRC_IN);

            mMultiMediaPlaylist.setMusicPlaylist(mMusicList);
            mMultiMediaPlaylist.setId(mID);
            mMultiMediaPlaylist.setName(mName);
            mMultiMediaPlaylist.setCategory(mCategory);
            // Playback starts on a new thread. indexOf finds the first equal song, so with
            // duplicates the earlier copy plays, and a song missing from the list passes -1.
            new Thread((new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "onClick item pressed : " + media.getTitle() + " and index is : " + mMusicList.indexOf(media));
                    mMultiMediaPlaylist.playMediaList(mMusicList.indexOf(media), true);
                }
            })).start();

            // Hides the previous row's spinner so that only one row shows loading at a time.
            if (mLastItemClickHolder != null) {
                mLastItemClickHolder.loadingProgressBar.setVisibility(View.GONE);
            }

            holder.loadingProgressBar.setVisibility(View.VISIBLE);
            holder.loadingProgressBar.getIndeterminateDrawable().setColorFilter(LOADING_PROGRESS_BAR_COLOR, PorterDuff.Mode.MULTIPLY);

            mLastItemClickHolder = holder;
            // Removing the pending runnable before posting leaves one dismissal, which runs three
            // seconds after the latest tap.
            mLoadingProgressBarHandler.removeCallbacks(mDismissProgressBarRunnable);
            mLoadingProgressBarHandler.postDelayed(mDismissProgressBarRunnable, LOADING_PROGRESS_BAR_TIMEOUT);
        }
    }
}
