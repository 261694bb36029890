/*
 * Shows music albums in a two-column grid, followed by an empty cell that fills out an odd last
 * row and a footer spacer. getItemCount and getItemViewType agree on that layout: albums take the
 * first positions, the last position is the footer, and any position between is empty. Binding
 * loads each album's art from a local file with Glide over a default image, and tapping the art
 * opens MusicListActivity for that album. Recycling an album cell cancels its Glide load, and
 * every recycle clears Glide's memory cache.
 */
package com.samsung.multiscreen.msf20.adapters.music;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.activities.MainActivity;
import com.samsung.multiscreen.msf20.activities.MusicListActivity;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.views.ResourceUtils;
import com.samsung.smartview.multimedia.model.Album;
import com.samsung.smartview.util.CompatibilityUtils;

import java.io.File;
import java.util.List;

public class MusicAlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private static final String TAG = MusicAlbumAdapter.class.getName();
	private static final int VIEW_TYPE_MUSIC = 0, VIEW_TYPE_EMPTY = 1, VIEW_TYPE_FOOTER = 2;
	private static final int DIMEN_FOOTER = ResourceUtils.getDimension(R.dimen.dimen_97dp_h);
	/**
	 * Album and empty cells are square, with a smaller side on phones than on other devices.
	 */
	private static final int DIMEN_MUSIC = CompatibilityUtils.isPhone() ? ResourceUtils.getDimension(R.dimen.dimen_173dp_w) : ResourceUtils.getDimension(R.dimen.dimen_393dp_w);
	private static final int MAX_SPAN_COUNT = 2;
	private Context mContext;
	private List<Album> mAlbums;

	public MusicAlbumAdapter(Context context, List<Album> albums) {
		mContext = context;
		mAlbums = albums;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		Log.d(TAG, "onCreateViewHolder");
		View view;
		LayoutInflater l = LayoutInflater.from(parent.getContext());
		switch (viewType) {
			case VIEW_TYPE_MUSIC:
				view = l.inflate(R.layout.music_album, parent, false);
				// Overrides the inflated layout's size so every album cell is DIMEN_MUSIC square,
				// whatever the layout file declares.
				view.getLayoutParams().width = DIMEN_MUSIC;
				view.getLayoutParams().height = DIMEN_MUSIC;
				return new ViewHolderAlbum(view);
			case VIEW_TYPE_EMPTY:
				view = new View(parent.getContext());
				view.setLayoutParams(new RecyclerView.LayoutParams(DIMEN_MUSIC, DIMEN_MUSIC));
				return new ViewHolder(view);
			case VIEW_TYPE_FOOTER:
				view = new View(parent.getContext());
				view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, DIMEN_FOOTER));
				return new ViewHolder(view);
			default:
				return null;
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int pos) {
		Log.d(TAG, "onBindViewHolder : position : " + pos);
		if (holder.getItemViewType() == VIEW_TYPE_MUSIC) {
			final Album album = mAlbums.get(pos);
			ViewHolderAlbum viewHolderAlbum = (ViewHolderAlbum) holder;

			// The default image is set first so a recycled cell never keeps the previous album's
			// art while the file loads or when this album has no art.
			viewHolderAlbum.albumArt.setImageResource(R.drawable.music_1_1_half);
			if (album != null && album.getArt() != null && !album.getArt().isEmpty()) {
				// Art is read from the path as a local file, skips Glide's memory cache, is
				// centre-cropped, and falls back to the default image if loading fails.
				Glide.with(mContext)
					 .load(new File(album.getArt()))
					 .skipMemoryCache(true)
					 .centerCrop()
					 .error(R.drawable.music_1_1_half)
					 .into(viewHolderAlbum.albumArt);
			}

			viewHolderAlbum.album.setText(album.getName());
			// The song count is a string that must parse as an integer, or NumberFormatException
			// is thrown; counts above 1 get the plural label, while 0 and 1 get the singular one.
			if (Integer.parseInt(album.getSongs()) > 1) {
				viewHolderAlbum.artist.setText(album.getArtist() + " - " + album.getSongs() + " " + ResourceUtils.getString(R.string.MULTIPLE_MUSIC_TRACKS));
			} else {
				viewHolderAlbum.artist.setText(album.getArtist() + " - " + album.getSongs() + " " + ResourceUtils.getString(R.string.SINGLE_MUSIC_TRACK));
			}
			viewHolderAlbum.albumArt.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(mContext, MusicListActivity.class);
					intent.putExtra("category", "albums");
					intent.putExtra("id", album.getId());
					intent.putExtra("name", album.getName());
					// The context must be a MainActivity, or these casts throw ClassCastException
					// when the art is tapped.
					intent.putExtra("miniPlayerMainText", ((MainActivity) mContext).returnMiniPlayerMainText());
					intent.putExtra("miniPlayerAppName", ((MainActivity) mContext).returnMiniPlayerAppName());
					mContext.startActivity(intent);
				}
			});
		}
	}

	@Override
	public void onViewRecycled(RecyclerView.ViewHolder holder) {
		super.onViewRecycled(holder);
		Log.d(TAG, "onViewRecycled:Position : " + holder.getAdapterPosition());
		if (holder instanceof ViewHolderAlbum) {
			ViewHolderAlbum viewHolderAlbum = (ViewHolderAlbum) holder;
			// Cancels any pending load so it cannot land in this view after it is reused for
			// another album.
			Glide.clear(viewHolderAlbum.albumArt);
		}
		Glide.get(mContext).clearMemory();
	}

	@Override
	public int getItemCount() {
		// An odd count is rounded up to a full row, plus the footer: 3 albums give 2 * (1 + 1) + 1
		// = 5 items (three albums, one empty cell, the footer). 4 albums give 5 with no empty
		// cell, and 0 albums give only the footer.
		return ((mAlbums.size()) % MAX_SPAN_COUNT != 0) ? (MAX_SPAN_COUNT * ((mAlbums.size()) / MAX_SPAN_COUNT + 1) + 1) : mAlbums.size() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		// Positions past the albums are empty cells, except the last one, which is the footer.
		return position < mAlbums.size() ? VIEW_TYPE_MUSIC : (position == (getItemCount() - 1)) ? VIEW_TYPE_FOOTER : VIEW_TYPE_EMPTY;
	}

	private static class ViewHolderAlbum extends RecyclerView.ViewHolder {
		private ImageView albumArt;
		private TextView album;
		private TextView artist;

		private ViewHolderAlbum(View view) {
			super(view);
			albumArt = (ImageView) view.findViewById(R.id.img_album);
			album = (TextView) view.findViewById(R.id.txt_album);
			artist = (TextView) view.findViewById(R.id.txt_artist);
		}
	}

	private static class ViewHolder extends RecyclerView.ViewHolder {
		private ViewHolder(View view) {
			super(view);
		}
	}
}
