/*
 * Supplies one grid cell per album from a list handed in by the caller. For each cell, getView
 * inflates the layout and caches a ViewHolder on first use. It then binds the album name, the
 * artist (or "n/a" when null or empty) and the song count. Next it resets the thumbnail to a
 * default drawable and calls loadImage, which has Picasso load the album art file, resized and
 * center-cropped. The default drawable comes from initThumb, called once in the constructor.
 * MusicAlbumItemClickListener passes one album to the selectionListener on click.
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

public class PartyModeMusicAlbumTabGridAdapter<T extends Album> extends BaseAdapter {

    private final LayoutInflater inflater;
    private final Activity activity;
    protected final Drawable thumb;
    protected static final int THUMB_WIDTH = CompatibilityUtils.isPhone() ? ResourceUtils.getDimension(R.dimen.dimen_98dp_w)
            : ResourceUtils.getDimension(R.dimen.dimen_80dp_w);
    protected static final int THUMB_HEIGHT = CompatibilityUtils.isPhone() ? ResourceUtils.getDimension(R.dimen.dimen_98dp_h)
            : ResourceUtils.getDimension(R.dimen.dimen_80dp_h);
    /**
     * The constructor replaces this list with the caller's, so getCount and getItem read the
     * caller's list directly.
     */
    private List<Album> data = new ArrayList<Album>();
    ListSelectionListener<Album> selectionListener;

    public PartyModeMusicAlbumTabGridAdapter(Activity activity, List<Album> data, ListSelectionListener<Album> selectionListener) {
        this.activity = activity;
        this.selectionListener = selectionListener;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.data = data;
        // initThumb is overridable and runs inside this constructor, so an override runs before
        // any subclass field initializers and must not rely on them.
        thumb = initThumb();
    }
    
    /**
     * Default album picture, shown at once in getView and used as Picasso's placeholder.
     */
    protected Drawable initThumb(){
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
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        ViewHolder holder = null;
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.multimedia_music_albums_item, parent, false);
            holder.container = (RelativeLayout) view
                    .findViewById(R.id.multi_media_list_music_albums_item_container);
            holder.imgView = (ImageView) view.findViewById(R.id.albums_thumbnail);
            holder.txtAlbumTitle = (TextView) view.findViewById(R.id.tv_album_title);
            holder.txtArtistName = (TextView) view.findViewById(R.id.tv_artist_album_count_title);
            holder.txtNumberOfSongs = (TextView) view.findViewById(R.id.tv_artist_songs_count);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        Album item = (Album) getItem(position);
        holder.txtAlbumTitle.setText(item.getName());
        holder.txtArtistName
                .setText(item.getArtist() != null && !item.getArtist().isEmpty() ? item.getArtist() : "n/a");
        holder.txtNumberOfSongs.setText(item.getSongs());
        // Cancelling first stops an image still pending for this recycled view's earlier album
        // from landing on the new one; the default thumb then shows until loading ends, or stays
        // when there is no art.
        Picasso.with(activity).cancelRequest(holder.imgView);
        holder.imgView.setImageDrawable(thumb);
        loadImage(holder, position);
        return view;
    }

    protected void loadImage(ViewHolder holder, int position) {
        Album album = (Album) getItem(position);
        // Albums with no art path keep the default thumbnail set in getView.
        if (album != null && album.getArt() != null && !album.getArt().isEmpty()) {
            int imageWidth = THUMB_WIDTH;
            int imageHeight = THUMB_HEIGHT;
            // When checkImageRotation returns true, width and height trade places before resizing,
            // e.g. on a phone the 98dp width and 98dp height dimensions are swapped.
            if (MultiMediaUtil.checkImageRotation(album.getArt())) {
                imageWidth = THUMB_HEIGHT;
                imageHeight = THUMB_WIDTH;
            }
            // The art path is read as a local file, and centerCrop fills the whole thumbnail box
            // while keeping the picture's aspect ratio.
            Picasso.with(activity).load(new File(album.getArt())).placeholder(thumb)
                    .resize(imageWidth, imageHeight).centerCrop().into(holder.imgView);
        }

    }

    /**
     * Holds one album fixed at creation and gives it to the enclosing adapter's selectionListener
     * on each click.
     */
    protected final class MusicAlbumItemClickListener implements android.view.View.OnClickListener {

        private final Album item;

        MusicAlbumItemClickListener(Album item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            selectionListener.onSelected(item);
        }
    }

    public interface ListSelectionListener<T extends Media> {

        void onSelected(T item);
    }

    private static final class ViewHolder {

        private RelativeLayout container;
        private ImageView imgView;
        private TextView txtAlbumTitle;
        private TextView txtArtistName;
        private TextView txtNumberOfSongs;
    }
}
