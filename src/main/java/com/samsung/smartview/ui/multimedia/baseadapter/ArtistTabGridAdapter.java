/*
 * Binds a supplied list of artists into rows showing the artist name, an album summary, a track
 * count and a thumbnail, and reports a tap on a row's container to the selection listener with
 * that row's artist. Each row first shows a placeholder drawable, which is replaced by a Picasso
 * load of the artist's thumb file when one is set.
 */
package com.samsung.smartview.ui.multimedia.baseadapter;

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

public class ArtistTabGridAdapter<T extends Artist> extends BaseAdapter {

    private static final class ViewHolder {
        // Artist
        private ImageView imgView;
        private TextView txtAlbumTitle, txtArtistName, txtNumberOfSongs;
        private RelativeLayout container;
    }

    /**
     * Target size for the Picasso resize; width and height are swapped for images the rotation
     * check flags.
     */
    protected static final int THUMB_WIDTH = CompatibilityUtils.isPhone() ? ResourceUtils
            .getDimension(R.dimen.dimen_98dp_w) : ResourceUtils.getDimension(R.dimen.dimen_80dp_w);

    protected static final int THUMB_HEIGHT = CompatibilityUtils.isPhone() ? ResourceUtils
            .getDimension(R.dimen.dimen_98dp_h) : ResourceUtils.getDimension(R.dimen.dimen_80dp_h);

    private List<Artist> data = new ArrayList<Artist>();
    protected final Drawable thumb;
    private final LayoutInflater inflater;
    private final Activity activity;
    ListSelectionListener<Artist> selectionListener;

    public interface ListSelectionListener<T extends Media> {
        public void onSelected(T item);
    }

    public ArtistTabGridAdapter(Activity activity, List<Artist> list,
                                ListSelectionListener<Artist> selectionListener) {
        this.activity = activity;
        this.selectionListener = selectionListener;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Keeps the caller's list itself rather than a copy, so later changes to it show once
        // notifyDataSetChanged is called.
        this.data = list;
        thumb = initThumb();
    }

    protected Drawable initThumb() {
        // The placeholder shown before or without a loaded thumbnail differs between phone and
        // tablet.
        return CompatibilityUtils.isPhone() ? ResourceUtils.getDrawable(R.drawable.sv_multi_nocontent_m02)
                : ResourceUtils.getDrawable(R.drawable.sv_multi_m_thumb_list);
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
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View rowView = convertView;
        if (rowView == null) {
            holder = new ViewHolder();
            // Inflated against the parent without attaching, so the item layout's params are
            // resolved for the parent.
            rowView = inflater.inflate(R.layout.multimedia_data_music_artists_list_item, parent, false);
            holder.imgView = (ImageView) rowView.findViewById(R.id.artist_thumbnail);
            holder.txtAlbumTitle = (TextView) rowView.findViewById(R.id.tv_album_title);
            holder.txtArtistName = (TextView) rowView.findViewById(R.id.tv_artist_album_count_title);
            holder.txtNumberOfSongs = (TextView) rowView.findViewById(R.id.tv_artist_songs_count);
            holder.container = (RelativeLayout) rowView
                    .findViewById(R.id.multi_media_list_music_artists_item_container);

            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        Artist item = (Artist) getItem(position);
        holder.txtAlbumTitle.setText(item.getName());
        holder.txtArtistName
                .setText(item.getAlbums() == null || item.getAlbums().isEmpty() ? "n/a" : item.getAlbums());
        holder.txtNumberOfSongs.setText(item.getTracks());
        holder.imgView.setImageDrawable(thumb);
        // A new listener is set on each bind, so a recycled row reports the artist it currently
        // shows.
        holder.container.setOnClickListener(new MusicArtistsItemClickListener(item));

        loadImage(holder, position);
        return rowView;
    }

    protected final class MusicArtistsItemClickListener implements View.OnClickListener {

        private final Artist item;

        MusicArtistsItemClickListener(Artist item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            selectionListener.onSelected(item);
        }

    }

    /**
     * Loads the thumb file when one is set; otherwise it cancels any pending request so a recycled
     * row keeps the placeholder.
     */
    protected void loadImage(final ViewHolder holder, final int position) {
        Artist artist = (Artist) getItem(position);
        if (artist != null && artist.getThumb() != null && !artist.getThumb().isEmpty()) {
            int w = THUMB_WIDTH;
            int h = THUMB_HEIGHT;

            // Swaps the target width and height for a rotated image, so centerCrop fills the view
            // in the right orientation.
            if (MultiMediaUtil.checkImageRotation(artist.getThumb())) {
                int tmp = w;
                w = h;
                h = tmp;
            }
            Picasso.with(activity).load(new File(artist.getThumb())).placeholder(thumb).resize(w, h).centerCrop()
                    .into(holder.imgView);
        } else {
            Picasso.with(activity).cancelRequest(holder.imgView);
        }
    }
}
