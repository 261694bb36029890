/*
 * Shows artists in a grid by putting each artist's name, album text and track count into a cached
 * cell and loading the artist's thumbnail from a local file with Picasso. The constructor takes
 * the caller's list directly as its data. On each bind getView resets the cell to the placeholder,
 * attaches a click listener holding the current artist, then calls loadImage. loadImage either
 * starts a sized, centre-cropped load or cancels any pending one for that cell. A click hands the
 * artist to selectionListener.
 */
package com.samsung.smartview.ui.multimedia.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.smartview.multimedia.model.Artist;
import com.samsung.smartview.multimedia.model.Media;
import com.samsung.smartview.ui.multimedia.util.MultiMediaUtil;
import com.samsung.smartview.util.CompatibilityUtils;
import com.samsung.smartview.util.ResourceUtils;
import com.samsung.smartviewad.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MusicArtistTabGridAdapter<T extends Artist> extends BaseAdapter {

	private List<Artist> data = new ArrayList<Artist>();

	private final Activity activity;
	private final LayoutInflater inflater;
	protected final Drawable thumb;

	ListSelectionListener<Artist> selectionListener;

	protected static final int THUMB_WIDTH = CompatibilityUtils.isPhone() ? ResourceUtils
			.getDimension(R.dimen.dimen_98dp_w) : ResourceUtils
			.getDimension(R.dimen.dimen_80dp_w);
	protected static final int THUMB_HEIGHT = CompatibilityUtils.isPhone() ? ResourceUtils
			.getDimension(R.dimen.dimen_98dp_h) : ResourceUtils
			.getDimension(R.dimen.dimen_80dp_h);

	public MusicArtistTabGridAdapter(Activity activity,
			List<Artist> allAlbums,
			ListSelectionListener<Artist> selectionListener) {
		this.activity = activity;
		this.selectionListener = selectionListener;
		this.inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.data = allAlbums;
		this.thumb = initThumb();
	}

	/**
	 * The placeholder is one drawable on phones and another on other devices; it is created once
	 * in the constructor and shared by every cell.
	 */
	protected Drawable initThumb() {
		return CompatibilityUtils.isPhone() ? ResourceUtils
				.getDrawable(R.drawable.sv_multi_nocontent_m02)
				: ResourceUtils
						.getDrawable(R.drawable.sv_multi_m_thumb_list);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every position reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {

			holder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.multimedia_data_music_artists_list_item, parent,
					false);
			holder.imgView = (ImageView) convertView
					.findViewById(R.id.artist_thumbnail);
			holder.txtAlbumTitle = (TextView) convertView
					.findViewById(R.id.tv_album_title);
			holder.txtArtistName = (TextView) convertView
					.findViewById(R.id.tv_artist_album_count_title);
			holder.txtNumberOfSongs = (TextView) convertView
					.findViewById(R.id.tv_artist_songs_count);
			holder.container = (RelativeLayout) convertView
					.findViewById(R.id.multi_media_list_music_artists_item_container);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Artist artist = (Artist) getItem(position);

		// Field names follow the album grid's: txtAlbumTitle holds the artist's name and
		// txtArtistName holds its album text, which shows n/a when that text is null or empty.
		holder.txtAlbumTitle.setText(artist.getName());
		holder.txtArtistName
				.setText(null == artist.getAlbums() || artist.getAlbums().isEmpty() ? "n/a"
						: artist.getAlbums());
		holder.txtNumberOfSongs.setText(artist.getTracks());
		// Resetting to the placeholder clears a recycled cell's previous image. loadImage only
		// cancels any pending load for the view when the artist has no thumb path.
		holder.imgView.setImageDrawable(thumb);

		// A new listener is made on each bind, so a recycled cell reports the artist it currently
		// shows.
		holder.container.setOnClickListener(new MusicArtistsItemClickListener(
				artist));
		loadImage(holder, position);

		return convertView;
	}

	protected void loadImage(ViewHolder vh, final int position) {

		Artist item = (Artist) getItem(position);
        // A new Picasso request into the same ImageView replaces any request still pending for it,
        // so only the else branch needs an explicit cancel.
        if (item != null && item.getThumb() != null && !item.getThumb().isEmpty()) {
            int imageWidth = THUMB_WIDTH;
            int imageHeight = THUMB_HEIGHT;
            // rotated images get swapped target dimensions
            if (MultiMediaUtil.checkImageRotation(item.getThumb())) {
                imageWidth = THUMB_HEIGHT;
                imageHeight = THUMB_WIDTH;
            }
            // The target is THUMB_WIDTH by THUMB_HEIGHT, or the reverse for rotated files; on a
            // phone these come from the 98dp width and height dimensions, and on other devices
            // from the 80dp ones.
            Picasso.with(activity).load(new File(item.getThumb()))
                    .placeholder(thumb).resize(imageWidth, imageHeight)
                    .centerCrop().into(vh.imgView);
        } else {
            Picasso.with(activity).cancelRequest(vh.imgView);
        }
	}

	private static final class ViewHolder {
		private ImageView imgView;
		private TextView txtAlbumTitle;
		private TextView txtArtistName;
		private TextView txtNumberOfSongs;
		private RelativeLayout container;

	}

	/**
	 * Callback type for selectionListener, which the click listener calls with the tapped artist.
	 */
	public interface ListSelectionListener<T extends Media> {

		void onSelected(T music);
	}

	protected final class MusicArtistsItemClickListener implements
			View.OnClickListener {

		private final Artist item;

		MusicArtistsItemClickListener(Artist artist) {
			this.item = artist;
		}

		@Override
		public void onClick(View v) {
			selectionListener.onSelected(item);
		}

	}
}
