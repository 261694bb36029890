/*
 * Shows a list of music genres in a RecyclerView, with one row per Media item followed by one
 * blank footer spacer. getItemCount and getItemViewType add the footer slot at the end,
 * onCreateViewHolder builds a row or the square spacer for that type, and onBindViewHolder fills
 * only genre rows. Tapping a row starts MusicListActivity with the genre's id and name plus the
 * host's mini-player texts.
 */
package com.samsung.multiscreen.msf20.adapters.music;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.activities.MainActivity;
import com.samsung.multiscreen.msf20.activities.MusicListActivity;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.views.ResourceUtils;
import com.samsung.smartview.multimedia.model.Media;

import java.util.List;

public class MusicGenreAdapter extends RecyclerView.Adapter<MusicGenreAdapter.ViewHolder> {

    private static final String TAG = MusicGenreAdapter.class.getName();

    /**
     * For the footer spacer these lookups find no matching views, so its fields stay null and are
     * never used.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView artist;
        private TextView track;
        private RelativeLayout item;

        public ViewHolder(View itemView) {
            super(itemView);

            item = (RelativeLayout)itemView.findViewById(R.id.rl_item);
            artist = (TextView)itemView.findViewById(R.id.txt_artist);
            track = (TextView)itemView.findViewById(R.id.txt_track);
        }
    }

    private Context mContext;
    private List<Media> mGenres;
    private static final int VIEW_TYPE_MUSIC = 0;
    private static final int VIEW_TYPE_FOOTER = 1;
    /**
     * Width and height of the footer spacer, read once when the class loads.
     */
    private static final int DIMEN_FOOTER = ResourceUtils.getDimension(R.dimen.dimen_97dp_h);

    /**
     * Stores the given list itself, so its current size drives every getItemCount call.
     */
    public MusicGenreAdapter(Context ctx, List<Media> data) {
        mContext = ctx;
        mGenres = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d(TAG, "onCreateViewHolder");
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case VIEW_TYPE_MUSIC: {
                View view = inflater.inflate(R.layout.music_artist_genre, parent, false);
                return new ViewHolder(view);
            }
            case VIEW_TYPE_FOOTER: {
                // Empty spacer view at the end of the list
                View view = new View(parent.getContext());
                view.setLayoutParams(new RecyclerView.LayoutParams(DIMEN_FOOTER, DIMEN_FOOTER));
                return new ViewHolder(view);
            }
            default:
                // getItemViewType only returns the two types above, so this branch is not reached.
                return null;
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Log.d(TAG, "onBindViewHolder : position : " + position);
        // Only genre rows are bound; the footer's position equals mGenres.size(), which is out of
        // range for get.
        if (holder.getItemViewType() == VIEW_TYPE_MUSIC) {
            final Media genre = mGenres.get(position);
            holder.artist.setText(genre.getName());

            // The count must parse as a decimal integer; "0" and "1" both take the single-track
            // label, while "2" or more take the plural one.
            if (Integer.parseInt(genre.getCount()) > 1) {
              holder.track.setText(genre.getCount() + " " + ResourceUtils.getString(R.string.MULTIPLE_MUSIC_TRACKS));
            } else {
              holder.track.setText(genre.getCount() + " " + ResourceUtils.getString(R.string.SINGLE_MUSIC_TRACK));
            }

            holder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent musicIntent = new Intent(mContext, MusicListActivity.class);
                    musicIntent.putExtra("category", "genres");
                    musicIntent.putExtra("id", genre.getId());
                    musicIntent.putExtra("name", genre.getName());
                    // The context is cast here, so a click needs the adapter's context to be a
                    // MainActivity.
                    musicIntent.putExtra("miniPlayerMainText", ((MainActivity)mContext).returnMiniPlayerMainText());
                    musicIntent.putExtra("miniPlayerAppName", ((MainActivity)mContext).returnMiniPlayerAppName());
                    Log.d(TAG, "Genre " + genre.getId() + " " + genre.getName());
                    mContext.startActivity(musicIntent);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // The extra slot is the footer; three genres give four items, with positions 0 to 2 as
        // rows and 3 as the spacer.
        return mGenres.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position < mGenres.size()) {
            return VIEW_TYPE_MUSIC;
        } else {
            return VIEW_TYPE_FOOTER;
        }
    }
}
