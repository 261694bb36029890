/*
 * Renders a list of Artist objects as grid cells. Each cell shows the name, the album text, the
 * track count, and a thumbnail loaded from a local file through Picasso. The constructor stores
 * the caller's list reference, so the cells show whatever that list holds when they are bound.
 */
package com.samsung.smartview.ui.partymode.adpater;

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

/**
 * Adapter which used for data management and rendering ArrayList of Artist items
 * entities
 * 
 * 
 * @param <T> which extends Artist class
 */
public class PartyModeMusicArtistTabGridAdpater<T extends Artist> extends BaseAdapter {

    public interface ListSelectionListener<T extends Media> {
        void onSelected(T data);
    }

    private final Activity activity;
    ListSelectionListener<Artist> selectionListener;
    private final LayoutInflater inflater;

    private List<Artist> data = new ArrayList<Artist>();

    protected static final int THUMB_WIDTH = CompatibilityUtils.isPhone() ? ResourceUtils
            .getDimension(R.dimen.dimen_98dp_w) : ResourceUtils.getDimension(R.dimen.dimen_80dp_w);
    protected static final int THUMB_HEIGHT = CompatibilityUtils.isPhone() ? ResourceUtils
            .getDimension(R.dimen.dimen_98dp_h) : ResourceUtils.getDimension(R.dimen.dimen_80dp_h);

    protected final Drawable thumb;

    public PartyModeMusicArtistTabGridAdpater(Activity activity, List<Artist> data, ListSelectionListener<Artist> selectionListener) {

        this.activity = activity;
        this.selectionListener = selectionListener;

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Replaces the initial empty list with the caller's list itself, so getCount and getItem
        // read that list directly.
        this.data = data;
        thumb = initThumb();
    }

    protected Drawable initThumb() {

        // The placeholder drawable differs between phone and tablet.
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
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.multimedia_data_music_artists_list_item, parent, false);
            holder.imgView = (ImageView) convertView.findViewById(R.id.artist_thumbnail);
            holder.txtAlbumTitle = (TextView) convertView.findViewById(R.id.tv_album_title);
            holder.txtArtistName = (TextView) convertView.findViewById(R.id.tv_artist_album_count_title);
            holder.txtNumberOfSongs = (TextView) convertView.findViewById(R.id.tv_artist_songs_count);
            holder.container = (RelativeLayout) convertView
                    .findViewById(R.id.multi_media_list_music_artists_item_container);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Artist artist = (Artist) getItem(position);

        holder.txtAlbumTitle.setText(artist.getName());
        // Falls back to "n/a" when the albums text is null or empty.
        holder.txtArtistName.setText(artist.getAlbums() != null && !artist.getAlbums().isEmpty() ? artist.getAlbums()
                : "n/a");
        holder.txtNumberOfSongs.setText(artist.getTracks());
        // The placeholder is set first, so a recycled cell drops the previous artist's picture
        // before a new load, or for good when this artist has no thumbnail.
        holder.imgView.setImageDrawable(thumb);

        loadImage(holder, position);

        return convertView;
    }

    /**
     * Loads only when the artist has a non-empty thumbnail path, which is read as a file. Width
     * and height swap when checkImageRotation reports the image as rotated, before centerCrop
     * fills the cell.
     */
    protected void loadImage(ViewHolder holder, int position) {

        final Artist artist = (Artist) getItem(position);

        // load the artist thumbnail only if one is available
        if (artist != null && artist.getThumb() != null && !artist.getThumb().isEmpty()) {

            int mImageWidth = THUMB_WIDTH;
            int mImageHeight = THUMB_HEIGHT;
            if (MultiMediaUtil.checkImageRotation(artist.getThumb())) {
                mImageWidth = THUMB_HEIGHT;
                mImageHeight = THUMB_WIDTH;
            }
            Picasso.with(activity).load(new File(artist.getThumb())).placeholder(thumb).resize(mImageWidth, mImageHeight)
                    .centerCrop().into(holder.imgView);

        }

    }

    /**
     * Views are looked up once per inflated cell and reused through the view tag.
     */
    private static final class ViewHolder {

        private RelativeLayout container;
        private ImageView imgView;
        private TextView txtAlbumTitle;
        private TextView txtArtistName;
        private TextView txtNumberOfSongs;
    }

}
