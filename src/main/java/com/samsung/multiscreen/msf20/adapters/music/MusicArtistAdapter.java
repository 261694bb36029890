/*
 * Lists music artists, one row each with the artist name and track count, followed by a single
 * footer spacer at the last position. Tapping a row opens MusicListActivity with category
 * "artists", the artist's id and name, and the mini-player texts read from MainActivity.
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
import com.samsung.smartview.multimedia.model.Artist;

import java.util.List;

public class MusicArtistAdapter extends RecyclerView.Adapter<MusicArtistAdapter.ViewHolder> {

	private static final String TAG = MusicArtistAdapter.class.getName();
	private static final int VIEW_TYPE_MUSIC = 0, VIEW_TYPE_FOOTER = 1;
	private static final int DIMEN_FOOTER = ResourceUtils.getDimension(R.dimen.dimen_97dp_h);
	private Context mContext;
	private List<Artist> mArtists;

	public MusicArtistAdapter(Context context, List<Artist> artists) {
		mContext = context;
		mArtists = artists;
	}

	@Override
	public MusicArtistAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		Log.d(TAG, "onCreateViewHolder");
		View view;
		LayoutInflater l = LayoutInflater.from(parent.getContext());
		switch (viewType) {
			case VIEW_TYPE_MUSIC:
				view = l.inflate(R.layout.music_artist_genre, parent, false);
				return new ViewHolder(view);
			case VIEW_TYPE_FOOTER:
				view = new View(parent.getContext());
				// The footer is a blank square spacer with DIMEN_FOOTER on each side.
				view.setLayoutParams(new RecyclerView.LayoutParams(DIMEN_FOOTER, DIMEN_FOOTER));
				return new ViewHolder(view);
			default:
				return null;
		}
	}

	@Override
	public void onBindViewHolder(MusicArtistAdapter.ViewHolder holder, int pos) {
		Log.d(TAG, "onBindViewHolder : position : " + pos);
		if (holder.getItemViewType() == VIEW_TYPE_MUSIC) {
			final Artist artist = mArtists.get(pos);
			holder.artist.setText(artist.getName());
			// The track count is a string that must parse as an integer, or NumberFormatException
			// is thrown; only counts above 1 use the plural label.
			if (Integer.parseInt(artist.getTracks()) > 1) {
				holder.track.setText(artist.getTracks() + " " + ResourceUtils.getString(R.string.MULTIPLE_MUSIC_TRACKS));
			} else {
				holder.track.setText(artist.getTracks() + " " + ResourceUtils.getString(R.string.SINGLE_MUSIC_TRACK));
			}
			holder.item.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(mContext, MusicListActivity.class);
					intent.putExtra("category", "artists");
					intent.putExtra("id", artist.getId());
					intent.putExtra("name", artist.getName());
					// The context must be a MainActivity, or these casts throw ClassCastException
					// when the row is tapped.
					intent.putExtra("miniPlayerMainText", ((MainActivity) mContext).returnMiniPlayerMainText());
					intent.putExtra("miniPlayerAppName", ((MainActivity) mContext).returnMiniPlayerAppName());
					mContext.startActivity(intent);
				}
			});
		}
	}

	@Override
	public int getItemCount() {
		// The extra item is the footer, so an empty artist list still yields one item.
		return mArtists.size() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		// Every position past the artists is treated as the footer, since getItemCount adds
		// exactly one.
		return position < mArtists.size() ? VIEW_TYPE_MUSIC : VIEW_TYPE_FOOTER;
	}

	/**
	 * Shared by artist rows and the footer; for the footer's plain View the lookups find nothing
	 * and the fields stay null, so binding skips that holder.
	 */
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
