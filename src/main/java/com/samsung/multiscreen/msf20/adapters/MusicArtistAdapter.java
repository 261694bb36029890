/*
 * Lists artists, each row showing a name and a track count, followed by one footer spacer, and
 * opens MusicListActivity for an artist when its row is tapped. getItemViewType and getItemCount
 * agree that every position below the list size is an artist and that the single extra position is
 * the footer. An empty list therefore shows only the footer. Only artist rows are bound; the
 * footer is an empty view.
 */
package com.samsung.multiscreen.msf20.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.activities.MusicListActivity;
import com.samsung.multiscreen.msf20.views.ResourceUtils;
import com.samsung.smartview.multimedia.model.Artist;

import java.util.List;

public class MusicArtistAdapter extends RecyclerView.Adapter<MusicArtistAdapter.ViewHolder> {

    private static final String TAG = MusicArtistAdapter.class.getName();

    private static final int VIEW_TYPE_MUSIC = 0;
    private static final int VIEW_TYPE_FOOTER = 1;
    /**
     * Side of the square footer view, read once when the class loads.
     */
    private static final int DIMEN_FOOTER = ResourceUtils.getDimension(R.dimen.dimen_97dp_h);

    private List<Artist> mArtists;
    private Context mContext;

    public MusicArtistAdapter(Context context, List<Artist> artists) {

        mContext = context;
        mArtists = artists;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        Log.d(TAG, "onCreateViewHolder");

        ViewHolder viewHolder = null;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            // Inflates the row layout shared with MusicGenreAdapter, and the ViewHolder looks up
            // its row, name and track views by id.
            case VIEW_TYPE_MUSIC: {
                View view = inflater.inflate(R.layout.music_artist_genre, parent, false);
                viewHolder = new ViewHolder(view);
                break;
            }
            case VIEW_TYPE_FOOTER: {
                View view = new View(parent.getContext());
                // Plain spacer view, DIMEN_FOOTER by DIMEN_FOOTER, with no children. Its holder
                // fields stay null, and binding never touches them.
                view.setLayoutParams(new RecyclerView.LayoutParams(DIMEN_FOOTER, DIMEN_FOOTER));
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
                final Artist artist = mArtists.get(position);

                holder.artist.setText(artist.getName());
                // getTracks must be a decimal integer string, or parseInt throws
                // NumberFormatException. A count above 1 takes the plural label, so "12" gives "12
                // " plus the multiple-tracks string; 1 or less takes the singular.
                if (Integer.parseInt(artist.getTracks()) > 1) {
                    holder.track.setText(artist.getTracks() + " "
                            + ResourceUtils.getString(R.string.MULTIPLE_MUSIC_TRACKS));
                } else {
                    holder.track.setText(artist.getTracks() + " "
                            + ResourceUtils.getString(R.string.SINGLE_MUSIC_TRACK));
                }
                // A new listener replaces any listener left on a recycled row, so each tap opens
                // the artist bound last.
                holder.item.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {

                        // MusicListActivity receives the category "artists" plus the artist's id
                        // and name to choose what to list.
                        Intent intent = new Intent(mContext, MusicListActivity.class);
                        intent.putExtra("category", "artists");
                        intent.putExtra("id", artist.getId());
                        intent.putExtra("name", artist.getName());
                        mContext.startActivity(intent);
                    }
                });

                break;
            }
            case VIEW_TYPE_FOOTER: {
                break;
            }
        }
    }

    @Override
    public int getItemCount() {

        // One row per artist, plus the trailing footer.
        return mArtists.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {

        return position < mArtists.size() ? VIEW_TYPE_MUSIC : VIEW_TYPE_FOOTER;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout item;
        private TextView artist;
        private TextView track;

        public ViewHolder(View view) {

            super(view);

            item = (RelativeLayout) view.findViewById(R.id.rl_item);
            artist = (TextView) view.findViewById(R.id.txt_artist);
            track = (TextView) view.findViewById(R.id.txt_track);
        }
    }
}
