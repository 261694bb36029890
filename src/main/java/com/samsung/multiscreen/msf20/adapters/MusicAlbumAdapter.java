/*
 * Shows albums as fixed-size square cells with their art, name, artist and track count, and opens
 * MusicListActivity for an album when its art is tapped. getItemCount pads the album count up to a
 * multiple of MAX_SPAN_COUNT with blank cells and then adds one footer. getItemViewType maps each
 * position to an album, blank or footer type by comparing it with the list size and that count.
 * onCreateViewHolder builds a view for each type, and onBindViewHolder fills in only album cells.
 */
package com.samsung.multiscreen.msf20.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.activities.MusicListActivity;
import com.samsung.multiscreen.msf20.views.ResourceUtils;
import com.samsung.smartview.multimedia.model.Album;
import com.samsung.smartview.util.CompatibilityUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class MusicAlbumAdapter extends RecyclerView.Adapter<MusicAlbumAdapter.ViewHolder> {

    private static final String TAG = MusicAlbumAdapter.class.getName();

    private static final int VIEW_TYPE_MUSIC = 0;
    private static final int VIEW_TYPE_EMPTY = 1;
    private static final int VIEW_TYPE_FOOTER = 2;
    /**
     * Computed once when the class loads, and phones get the smaller side. Album cells and blank
     * padding cells both use it, so blanks take the same space as albums.
     */
    private static final int DIMEN_MUSIC = ResourceUtils.getDimension(CompatibilityUtils.isPhone() ? R.dimen
            .dimen_173dp_w : R.dimen.dimen_393dp_w);
    private static final int DIMEN_FOOTER = ResourceUtils.getDimension(R.dimen.dimen_97dp_h);
    /**
     * Multiple that the album count is rounded up to before the footer is added.
     */
    private static final int MAX_SPAN_COUNT = 2;

    private List<Album> mAlbums;
    private Context mContext;

    public MusicAlbumAdapter(Context context, List<Album> albums) {

        mContext = context;
        mAlbums = albums;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        Log.d(TAG, "onCreateViewHolder");

        // Stays null for any view type other than the three below.
        ViewHolder viewHolder = null;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case VIEW_TYPE_MUSIC: {
                View view = inflater.inflate(R.layout.music_album, parent, false);
                // Overrides the inflated layout's size so every album cell is a DIMEN_MUSIC
                // square, whatever the XML says.
                view.getLayoutParams().width = DIMEN_MUSIC;
                view.getLayoutParams().height = DIMEN_MUSIC;
                viewHolder = new ViewHolder(view);
                break;
            }
            case VIEW_TYPE_EMPTY: {
                // Blank filler cell with no child views. Its ViewHolder fields come back null from
                // findViewById, which is why onBindViewHolder does nothing for this type.
                View view = new View(parent.getContext());
                view.setLayoutParams(new RecyclerView.LayoutParams(DIMEN_MUSIC, DIMEN_MUSIC));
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

        Log.d(TAG, "onBindViewHolder : position : " + position);

        switch (holder.getItemViewType()) {
            case VIEW_TYPE_MUSIC: {
                final Album album = mAlbums.get(position);
                // A null album, or one with no art path, gets the bundled placeholder. Otherwise
                // Picasso loads the local file, scaled and center-cropped to the cell's square
                // size.
                if (album == null || album.getArt() == null || album.getArt().isEmpty()) {
                    holder.albumArt.setImageResource(R.drawable.music_1_1_list);
                } else {
                    Picasso.with(mContext).load(new File(album.getArt())).resize(DIMEN_MUSIC, DIMEN_MUSIC)
                            .centerCrop().into(holder.albumArt);
                }

                // Recycled holders may still carry text and a click listener from an earlier
                // album, so a null album clears all three before leaving.
                if (album == null) {
                    holder.album.setText(null);
                    holder.artist.setText(null);
                    holder.albumArt.setOnClickListener(null);
                    break;
                }
                holder.album.setText(album.getName());
                // getSongs must hold a decimal integer string, or parseInt throws
                // NumberFormatException. A count above 1 takes the plural label, so "3" gives
                // "Artist - 3 " plus the multiple-tracks string, while "1" or "0" takes the
                // single-track one.
                if (Integer.parseInt(album.getSongs()) > 1) {
                    holder.artist.setText(album.getArtist() + " - " + album.getSongs() + " "
                            + ResourceUtils.getString(R.string.MULTIPLE_MUSIC_TRACKS));
                } else {
                    holder.artist.setText(album.getArtist() + " - " + album.getSongs() + " "
                            + ResourceUtils.getString(R.string.SINGLE_MUSIC_TRACK));
                }
                holder.albumArt.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {

                        // Tells MusicListActivity what to list through the category "albums" plus
                        // this album's id and name.
                        Intent intent = new Intent(mContext, MusicListActivity.class);
                        intent.putExtra("category", "albums");
                        intent.putExtra("id", album.getId());
                        intent.putExtra("name", album.getName());
                        mContext.startActivity(intent);
                    }
                });

                break;
            }
            case VIEW_TYPE_EMPTY: {

                break;
            }
            case VIEW_TYPE_FOOTER: {

                break;
            }
        }
    }

    @Override
    public int getItemCount() {

        // Rounds the album count up to a multiple of MAX_SPAN_COUNT, then adds one footer. For 5
        // albums, 5 % 2 is 1, so the count is (5 / 2 + 1) * 2 + 1 = 7: positions 0-4 are albums, 5
        // is blank and 6 is the footer. For 4 albums it is 4 + 1 = 5, and an empty list gives only
        // the footer.
        return mAlbums.size() % MAX_SPAN_COUNT != 0 ? ((mAlbums.size() / MAX_SPAN_COUNT) + 1) * MAX_SPAN_COUNT + 1 :
                mAlbums.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {

        // Positions below the list size are albums, the last position is the footer, and anything
        // between is blank padding. With 5 albums, position 5 is blank and 6 is the footer.
        return position < mAlbums.size() ? VIEW_TYPE_MUSIC : position == getItemCount() - 1 ? VIEW_TYPE_FOOTER :
                VIEW_TYPE_EMPTY;
    }

    /**
     * Caches the three child views of the album layout. For blank and footer views, all three
     * lookups return null.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView albumArt;
        private TextView album;
        private TextView artist;

        public ViewHolder(View view) {

            super(view);

            albumArt = (ImageView) view.findViewById(R.id.img_album);
            album = (TextView) view.findViewById(R.id.txt_album);
            artist = (TextView) view.findViewById(R.id.txt_artist);
        }
    }
}
