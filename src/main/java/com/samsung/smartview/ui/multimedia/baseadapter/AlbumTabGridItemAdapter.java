/*
 * Binds a list of albums to grid cells, each showing the title, the artist (or "n/a" when there is
 * none), the song count and the artwork. getView inflates a new cell or reuses a recycled one, and
 * keeps the cell's child views in a ViewHolder stored as its tag. It then fills in the texts,
 * resets the image to the default drawable and passes the cell to loadImage, which has Picasso
 * decode the album art file at thumbnail size. Tapping a cell's container sends that cell's album
 * to the ListSelectionListener given to the constructor.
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

public class AlbumTabGridItemAdapter<T extends Album> extends BaseAdapter {

    /**
     * Thumbnail target size in pixels, chosen once when the class loads: the 98dp dimensions on
     * phones and the 80dp ones otherwise. loadImage passes this size to Picasso's resize.
     */
    protected static final int THUMB_WIDTH = ((CompatibilityUtils.isPhone()) ? ResourceUtils.getDimension(R.dimen.dimen_98dp_w) : ResourceUtils
            .getDimension(R.dimen.dimen_80dp_w) );
    protected static final int THUMB_HEIGHT = ((CompatibilityUtils.isPhone()) ? ResourceUtils.getDimension(R.dimen.dimen_98dp_h) : ResourceUtils
            .getDimension(R.dimen.dimen_80dp_h) );

    /**
     * Holds the child views of one inflated cell, so a recycled cell can be rebound without
     * repeating the findViewById lookups.
     */
    private static final class ViewHolder {
        private ImageView imgView;
        private TextView txtAlbumTitle;
        private TextView txtArtistName;
        private TextView txtNumberOfSongs;
        private RelativeLayout container;
    }

    /**
     * Captures the album bound when the listener is created, so a recycled cell reports the album
     * it shows now rather than an earlier one.
     */
    protected final class MusicAlbumItemClickListener implements View.OnClickListener {

        private final Album item;

        MusicAlbumItemClickListener(final Album item) {
            this.item = item;
        }

        @Override
        public void onClick(final View v) {
            selectionListener.onSelected(item);
        }
    }

    public interface ListSelectionListener<T extends Media> {
        void onSelected(final T item);
    }

    protected final Drawable thumb;
    private List<Album> data = new ArrayList<Album>();
    private final Activity activity;
    private final LayoutInflater inflater;

    ListSelectionListener<Album> selectionListener;

    /**
     * The list is kept by reference, not copied, so a caller that changes it must call
     * notifyDataSetChanged. It must not be null, because getCount calls size on it. thumb comes
     * from the overridable initThumb, so a subclass can supply different default artwork.
     */
    public AlbumTabGridItemAdapter(final Activity activity, List<Album> items, ListSelectionListener<Album> selection) {
        this.activity = activity;
        this.selectionListener = selection;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.data = items;
        thumb = initThumb();
    }

    protected Drawable initThumb() {
        return ResourceUtils.getDrawable(R.drawable.sv_multi_m_thumb_album);
    }



    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(final int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup parent) {
        ViewHolder holder = null;
        // A null view means there is nothing to recycle, so a new cell is inflated and its holder
        // is stored as the tag. Otherwise the tag already holds the holder from that earlier
        // inflation.
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.multimedia_music_albums_item,parent, false);
            holder.container = (RelativeLayout) view.findViewById(R.id.multi_media_list_music_albums_item_container);
            holder.imgView = (ImageView) view.findViewById(R.id.albums_thumbnail);
            holder.txtAlbumTitle = (TextView) view.findViewById(R.id.tv_album_title);
            holder.txtArtistName = (TextView) view.findViewById(R.id.tv_artist_album_count_title);
            holder.txtNumberOfSongs = (TextView) view.findViewById(R.id.tv_artist_songs_count);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final Album item = (Album) getItem(position);
        holder.txtAlbumTitle.setText(item.getName());
        holder.txtArtistName.setText( (item.getArtist() == null || item.getArtist().isEmpty() ) ? "n/a" : item.getArtist());
        holder.txtNumberOfSongs.setText(item.getSongs());
        // The default artwork is set before loading, so a recycled cell does not keep the previous
        // album's picture while the new one is decoded.
        holder.imgView.setImageDrawable(thumb);
        holder.container.setOnClickListener(new MusicAlbumItemClickListener(item));
        loadImage(holder, position);

        return view;
    }

    protected void loadImage(final ViewHolder holder, final int position) {
        final Album item = (Album) getItem(position);
        // A load starts only for a non-empty art path. With THUMB_WIDTH W and THUMB_HEIGHT H, an
        // image that checkImageRotation reports as rotated is resized to H by W before centerCrop.
        if (item != null && item.getArt() != null && !item.getArt().isEmpty()) {
            int widthAux = THUMB_WIDTH;
            int heightAux = THUMB_HEIGHT;
            // if image is rotated then just change width and height in picasso
            if (MultiMediaUtil.checkImageRotation(item.getArt())) {
                widthAux = THUMB_HEIGHT;
                heightAux = THUMB_WIDTH;
            }
            Picasso.with(activity).load(new File(item.getArt())).placeholder(thumb).resize(widthAux, heightAux).centerCrop().into(holder.imgView);
        } else {
            // With no art, any pending Picasso request for this recycled ImageView is cancelled,
            // so it cannot later replace the default drawable that getView set.
            Picasso.with(activity).cancelRequest(holder.imgView);
        }
    }
}
