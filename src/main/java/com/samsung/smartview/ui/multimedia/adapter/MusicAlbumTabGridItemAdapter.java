/*
 * Shows albums in a grid by binding each album's name, artist and song count to a cached cell and
 * loading its cover art from a local file with Picasso. The list passed to the constructor becomes
 * the adapter's data without being copied, so getCount and getItem see any changes the caller
 * makes to it. Each bind cancels any image request still pending for the reused cell and resets it
 * to the placeholder. It then attaches a click listener holding the current album and starts a new
 * load when the album has art. A click hands that album to selectionListener.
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

import com.samsung.smartview.multimedia.model.Album;
import com.samsung.smartview.multimedia.model.Media;
import com.samsung.smartview.ui.multimedia.util.MultiMediaUtil;
import com.samsung.smartview.util.CompatibilityUtils;
import com.samsung.smartview.util.ResourceUtils;
import com.samsung.smartviewad.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MusicAlbumTabGridItemAdapter<T extends Album> extends BaseAdapter {

	private List<Album> data = new ArrayList<Album>();

	private final Activity activity;
	private final LayoutInflater inflater;
	protected final Drawable thumb;

	ListSelectionListener<Album> selectionListener;

	protected static final int THUMB_WIDTH = CompatibilityUtils.isPhone() ? ResourceUtils
			.getDimension(R.dimen.dimen_98dp_w) : ResourceUtils
			.getDimension(R.dimen.dimen_80dp_w);
	protected static final int THUMB_HEIGHT = CompatibilityUtils.isPhone() ? ResourceUtils
			.getDimension(R.dimen.dimen_98dp_h) : ResourceUtils
			.getDimension(R.dimen.dimen_80dp_h);

	public MusicAlbumTabGridItemAdapter(Activity activity,
			List<Album> allAlbums, ListSelectionListener<Album> selectionListener) {
		this.activity = activity;
		this.selectionListener = selectionListener;
		this.inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.data = allAlbums;
		this.thumb = initThumb();
	}

	protected Drawable initThumb() {
		return ResourceUtils.getDrawable(R.drawable.sv_multi_m_thumb_album);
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
					R.layout.multimedia_music_albums_item, parent, false);
			holder.container = (RelativeLayout) convertView
					.findViewById(R.id.multi_media_list_music_albums_item_container);
			holder.imgView = (ImageView) convertView
					.findViewById(R.id.albums_thumbnail);
			holder.txtAlbumTitle = (TextView) convertView
					.findViewById(R.id.tv_album_title);
			holder.txtArtistName = (TextView) convertView
					.findViewById(R.id.tv_artist_album_count_title);
			holder.txtNumberOfSongs = (TextView) convertView
					.findViewById(R.id.tv_artist_songs_count);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Album album = (Album) getItem(position);

		holder.txtAlbumTitle.setText(album.getName());

		// A null or empty artist shows the literal text n/a.
		holder.txtArtistName
				.setText(null == album.getArtist() || album.getArtist().isEmpty() ? "n/a"
						: album.getArtist());
		holder.txtNumberOfSongs.setText(album.getSongs());
		// Cancelling first stops a load started for the cell's previous album from finishing later
		// and overwriting this album's placeholder or cover.
		Picasso.with(activity).cancelRequest(holder.imgView);
		holder.imgView.setImageDrawable(thumb);

		// A new listener is made on each bind, so a recycled cell reports the album it now shows,
		// not the one it was created for.
		holder.container.setOnClickListener(new MusicAlbumItemClickListener(
				album));
		loadImage(holder, position);
		return convertView;
	}

	protected void loadImage(ViewHolder vh, final int position) {

		Album item = (Album) getItem(position);

        // Without an art path no request is made, and the cell keeps the placeholder set in
        // getView.
        if (item != null && item.getArt() != null && !item.getArt().isEmpty()) {
            int imageWidth = THUMB_WIDTH;
            int imageHeight = THUMB_HEIGHT;
            // rotated images get swapped target dimensions
            if (MultiMediaUtil.checkImageRotation(item.getArt())) {
                imageWidth = THUMB_HEIGHT;
                imageHeight = THUMB_WIDTH;
            }
            // Picasso decodes the file scaled to the target box and crops the centre to fill it,
            // showing thumb until the image is ready.
            Picasso.with(activity).load(new File(item.getArt()))
                    .placeholder(thumb).resize(imageWidth, imageHeight)
                    .centerCrop().into(vh.imgView);
        }
	}

	private static final class ViewHolder {
		private ImageView imgView;
		private TextView txtAlbumTitle;
		private TextView txtArtistName;
		private TextView txtNumberOfSongs;
		private RelativeLayout container;

	}

	public interface ListSelectionListener<T extends Media> {
		void onSelected(T album);
	}

	protected final class MusicAlbumItemClickListener implements
			View.OnClickListener {

		private final Album item;

		MusicAlbumItemClickListener(Album Album) {
			this.item = Album;
		}

		@Override
		public void onClick(View v) {
			selectionListener.onSelected(item);
		}

	}
}
