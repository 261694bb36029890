/*
 * Fills a two-column grid with playlist tiles, then blank tiles to complete the last row, then one
 * footer spacer. Each tile shows the playlist name, a track-count label and a cover built from the
 * album art of its tracks: one large image for a single track, or a 2×2 grid for two or more.
 * Album art paths come from a map of albums read once in the constructor, and each image is loaded
 * from file with Glide. Tapping the cover of a playlist that has tracks opens MusicListActivity
 * for it.
 */
package com.samsung.multiscreen.msf20.adapters.music;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.activities.MainActivity;
import com.samsung.multiscreen.msf20.activities.MusicListActivity;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.views.ResourceUtils;
import com.samsung.smartview.multimedia.model.Album;
import com.samsung.smartview.multimedia.model.Music;
import com.samsung.smartview.multimedia.model.Playlist;
import com.samsung.smartview.multimedia.model.util.MusicUtil;
import com.samsung.smartview.util.CompatibilityUtils;

import java.io.File;
import java.util.List;
import java.util.Map;

public class MusicPlaylistAdapter extends RecyclerView.Adapter<MusicPlaylistAdapter.ViewHolder> {

    private static final String TAG = MusicPlaylistAdapter.class.getName();
    private static final int VIEW_TYPE_MUSIC = 0;
    private static final int VIEW_TYPE_EMPTY = 1;
    private static final int VIEW_TYPE_FOOTER = 2;
    /**
     * Column count of the grid; getItemCount pads the playlist count up to a multiple of it.
     */
    private static final int MAX_SPAN_COUNT = 2;
    /**
     * Tile size, and also the size a single-image cover is loaded at; phones use the smaller
     * dimension.
     */
    private static final int DIMEN_MUSIC_SINGLE = ResourceUtils.getDimension(CompatibilityUtils.isPhone() ? R.dimen.dimen_173dp_w : R.dimen.dimen_393dp_w);
    /**
     * Size a cover image is loaded at for each cell of the 2×2 grid.
     */
    private static final int DIMEN_MUSIC_MULTIPLE = ResourceUtils.getDimension(CompatibilityUtils.isPhone() ? R.dimen.dimen_87dp_w : R.dimen.dimen_197dp_w);

    private static final int DIMEN_FOOTER = ResourceUtils.getDimension(R.dimen.dimen_97dp_h);

    private List<Playlist> playlists;
    private Context mContext;
    /**
     * Albums keyed by album id, loaded once; loadImage looks up each track's art path here.
     */
    private Map<String, Album> mAlbums;

    public MusicPlaylistAdapter(Context context, List<Playlist> playlists) {
        this.mContext = context;
        this.playlists = playlists;
        this.mAlbums = MusicUtil.getMapWithMusicAlbums(context.getContentResolver());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Log.d(TAG, "onCreateViewHolder");
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view;

        switch (viewType) {
            case VIEW_TYPE_MUSIC:
                view = inflater.inflate(R.layout.music_playlist, viewGroup, false);
                // Forces each playlist tile to a square of DIMEN_MUSIC_SINGLE, whatever size the
                // layout file declares.
                view.getLayoutParams().width = DIMEN_MUSIC_SINGLE;
                view.getLayoutParams().height = DIMEN_MUSIC_SINGLE;
                return new ViewHolder(view);
            case VIEW_TYPE_FOOTER:
                view = new View(viewGroup.getContext());
                view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, DIMEN_FOOTER));
                return new ViewHolder(view);
            // Blank tile the same size as a playlist tile, used to complete a half-filled last
            // row.
            case VIEW_TYPE_EMPTY:
                view = new View(viewGroup.getContext());
                view.setLayoutParams(new RecyclerView.LayoutParams(DIMEN_MUSIC_SINGLE, DIMEN_MUSIC_SINGLE));
                return new ViewHolder(view);
            default:
                break;
        }

        return null;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Log.d(TAG, "onBindViewHolder : position : " +position);
        if (holder.getItemViewType() == VIEW_TYPE_MUSIC) {
            final Playlist playlist = playlists.get(position);
            if (playlist != null) {
                getCoverPhoto(holder, playlist);
            }
            // The tracks label is plural for more than one track and singular for one or zero.
            holder.plName.setText(playlist.getPlName());
            if (playlist.getPlsize() > 1) {
                holder.plSize.setText(playlist.getPlsize() + " " + ResourceUtils.getString(R.string.MULTIPLE_MUSIC_TRACKS));
            } else {
                holder.plSize.setText(playlist.getPlsize() + " " + ResourceUtils.getString(R.string.SINGLE_MUSIC_TRACK));
            }

            holder.plArt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Playlists with no tracks ignore the tap.
                    if (playlist.getPlsize() > 0) {
                        Intent intent = new Intent(mContext, MusicListActivity.class);
                        intent.putExtra("category", "playlists");
                        intent.putExtra("id", String.valueOf(playlist.getPlID()));
                        intent.putExtra("name", playlist.getPlName());
                        // The context must be a MainActivity here, or the cast throws
                        // ClassCastException.
                        intent.putExtra("miniPlayerMainText", ((MainActivity) mContext).returnMiniPlayerMainText());
                        intent.putExtra("miniPlayerAppName", ((MainActivity) mContext).returnMiniPlayerAppName());
                        mContext.startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * Hides both cover layouts first, so a recycled tile shows only the layout picked for this
     * playlist. The playlist's tracks are queried on each bind, and their count picks the layout:
     * one shows the large image, two or three fill part of the grid, and four or more use the
     * first four. With no tracks, both layouts stay hidden.
     */
    private void getCoverPhoto(ViewHolder holder, Playlist playlist) {
        holder.singleImage.setVisibility(View.GONE);
        holder.fourImagesLayout.setVisibility(View.GONE);
        List<Music> playlistMusicFour = MusicUtil.getPlaylistByID(mContext.getContentResolver(), String.valueOf(playlist.getPlID()));
        int size = playlistMusicFour.size();

        if (size == 1) {
            holder.singleImage.setVisibility(View.VISIBLE);
            showSingleItemGird(holder, playlistMusicFour);
        } else if (size == 2) {
            holder.fourImagesLayout.setVisibility(View.VISIBLE);
            showTwoItemsGrid(holder, playlistMusicFour);
        } else if (size == 3) {
            holder.fourImagesLayout.setVisibility(View.VISIBLE);
            showThreeItemsGrid(holder, playlistMusicFour);
        } else if (size >= 4) {
            holder.fourImagesLayout.setVisibility(View.VISIBLE);
            showFourItemsGrid(holder, playlistMusicFour);
        }
    }

    /**
     * Pads the playlist count up to a whole number of rows, then adds one footer. For 3 playlists:
     * 3 % 2 = 1, so (3 / 2 + 1) * 2 + 1 = 5 items, with tiles at 0 to 2, a blank tile at 3 and the
     * footer at 4. For 4 playlists: 4 + 1 = 5, with no blank tile. For none, only the footer
     * remains.
     */
    @Override
    public int getItemCount() {
        int emptyViews = 1;
        if (playlists.size() % MAX_SPAN_COUNT != 0) {
            return (((playlists.size() / MAX_SPAN_COUNT) + 1) * MAX_SPAN_COUNT) + emptyViews;
        }

        return playlists.size() + emptyViews;
    }

    @Override
    public int getItemViewType(int position) {
        if (position < playlists.size()) {
            return VIEW_TYPE_MUSIC;
        } else if (position == getItemCount() - 1) {
            return VIEW_TYPE_FOOTER;
        } else {
            return VIEW_TYPE_EMPTY;
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView plName;
        private TextView plSize;
        private View plArt;
        private ImageView singleImage;
        private LinearLayout fourImagesLayout;
        private ImageView caseFourImagesFirstImage;
        private ImageView caseFourImagesSecondImage;
        private ImageView caseFourImagesThirdImage;
        private ImageView caseFourImagesFourthImage;

        public ViewHolder(View v) {
            super(v);
            plArt = v.findViewById(R.id.img_pl);
            plName = (TextView) v.findViewById(R.id.txt_plName);
            plSize = (TextView) v.findViewById(R.id.txt_plSize);
            singleImage = (ImageView) v.findViewById(R.id.case_single_image);
            fourImagesLayout = (LinearLayout) v.findViewById(R.id.case_four_images);
            caseFourImagesFirstImage = (ImageView) v.findViewById(R.id.first_image);
            caseFourImagesSecondImage = (ImageView) v.findViewById(R.id.second_image);
            caseFourImagesThirdImage = (ImageView) v.findViewById(R.id.third_image);
            caseFourImagesFourthImage = (ImageView) v.findViewById(R.id.fourth_image);
        }
    }

    /**
     * Only the first four tracks are shown, in list order.
     */
    private void showFourItemsGrid(ViewHolder holder, List<Music> playlistMusicFourSize) {
        Music firstItem = playlistMusicFourSize.get(0);
        loadImage(holder.caseFourImagesFirstImage, firstItem, true);

        Music secondItem = playlistMusicFourSize.get(1);
        loadImage(holder.caseFourImagesSecondImage, secondItem, true);

        Music thirdItem = playlistMusicFourSize.get(2);
        loadImage(holder.caseFourImagesThirdImage, thirdItem, true);

        Music fourthItem = playlistMusicFourSize.get(3);
        loadImage(holder.caseFourImagesFourthImage, fourthItem, true);
    }

    private void showThreeItemsGrid(ViewHolder holder, List<Music> playlistMusicThreeSize) {
        Music firstItem = playlistMusicThreeSize.get(0);
        if (firstItem != null) {
            loadImage(holder.caseFourImagesFirstImage, firstItem, true);
        } else {
            holder.caseFourImagesFirstImage.setImageResource(R.drawable.dummy_img);
        }

        Music secondItem = playlistMusicThreeSize.get(1);
        loadImage(holder.caseFourImagesSecondImage, secondItem, true);
        Music thirdItem = playlistMusicThreeSize.get(2);
        loadImage(holder.caseFourImagesThirdImage, thirdItem, true);
        // The fourth cell has no track. Its pending Glide request is cleared before the
        // placeholder is set, so a load started when this view was bound before cannot paint old
        // art over it.
        Glide.clear(holder.caseFourImagesFourthImage);
        holder.caseFourImagesFourthImage.setImageResource(R.drawable.music_1_1_list);
    }

    private void showTwoItemsGrid(ViewHolder holder, List<Music> playlistMusicTwoSize) {
        Music firstItem = playlistMusicTwoSize.get(0);
        if (firstItem != null) {
            loadImage(holder.caseFourImagesFirstImage, firstItem, true);
        } else {
            holder.caseFourImagesFirstImage.setImageResource(R.drawable.dummy_img);
        }

        Music secondItem = playlistMusicTwoSize.get(1);
        if (secondItem != null) {
            loadImage(holder.caseFourImagesSecondImage, secondItem, true);
        } else {
            holder.caseFourImagesSecondImage.setImageResource(R.drawable.dummy_img);
        }
        // Cells three and four have no track. Each is cleared of pending loads and set to the
        // placeholder, so art from an earlier binding of this recycled view cannot show.
        Glide.clear(holder.caseFourImagesThirdImage);
        holder.caseFourImagesThirdImage.setImageResource(R.drawable.music_1_1_list);
        Glide.clear(holder.caseFourImagesFourthImage);
        holder.caseFourImagesFourthImage.setImageResource(R.drawable.music_1_1_list);
    }

    private void showSingleItemGird(ViewHolder holder, List<Music> playlistMusicOneSize) {
        Music music = playlistMusicOneSize.get(0);
        loadImage(holder.singleImage, music, false);
    }

    /**
     * Chooses load size and placeholder by layout: grid cells use DIMEN_MUSIC_MULTIPLE with the
     * list placeholder, and the single cover uses DIMEN_MUSIC_SINGLE with the half placeholder.
     */
    private void loadImage(ImageView imageView, Music item, boolean isMultiple) {
        int size = isMultiple ? DIMEN_MUSIC_MULTIPLE : DIMEN_MUSIC_SINGLE;
        int image = isMultiple ? R.drawable.music_1_1_list : R.drawable.music_1_1_half;

        Album album = mAlbums.get(item.getAlbumId());

        // Cancelling the earlier request on this view first keeps a late load from replacing the
        // image set here.
        Glide.clear(imageView);
        imageView.setImageResource(image);

        // Art loads only when the track's album is in the map and has a non-empty path; otherwise
        // the placeholder stays. The file is cropped to a square of the chosen size, skips Glide's
        // memory cache, and falls back to the placeholder if loading fails.
        if (album != null && album.getArt() != null && !album.getArt().isEmpty()) {
            Glide.with(mContext)
                    .load(new File(album.getArt()))
                    .skipMemoryCache(true)
                    .override(size, size)
                    .centerCrop()
                    .error(image)
                    .into(imageView);
        }
    }
}
