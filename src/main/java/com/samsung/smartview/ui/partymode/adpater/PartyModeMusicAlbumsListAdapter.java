/*
 * Shows albums as list cells on top of PartyModeListAdapter, reading from the album list passed to
 * the constructor. getCount pads the album count up to a multiple of COLUMN_SIZE and adds one
 * bottom spacer. getItemViewType splits positions into real cells, thumbnail-sized dummies and
 * that spacer. For a real cell, getView binds the name, the artist or "n/a", and the song count,
 * resets the thumbnail and loads the album art through Picasso. A click on the cell's data
 * container hands the album to selectionListener.
 */
package com.samsung.smartview.ui.partymode.adpater;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.smartview.multimedia.model.Album;
import com.samsung.smartview.ui.multimedia.util.MultiMediaUtil;
import com.samsung.smartview.util.CompatibilityUtils;
import com.samsung.smartview.util.ResourceUtils;
import com.samsung.smartviewad.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PartyModeMusicAlbumsListAdapter extends PartyModeListAdapter<Album> {

    private static final int ITEM_TYPE_NORMAL = 0;
    private static final int ITEM_TYPE_NORMAL_DUMMY = 1;
    private static final int ITEM_TYPE_MARGIN_BOTTOM = 2;
    private static final int ITEM_COUNT = 3;
    private boolean mMarginBottom;
    protected static final int THUMB_WIDTH = CompatibilityUtils.isPhone() ? ResourceUtils.getDimension(R.dimen.dimen_98dp_w)
            : ResourceUtils.getDimension(R.dimen.dimen_80dp_w);
    protected static final int THUMB_HEIGHT = CompatibilityUtils.isPhone() ? ResourceUtils.getDimension(R.dimen.dimen_98dp_h)
            : ResourceUtils.getDimension(R.dimen.dimen_80dp_h);
    private static final int MARGIN_BOTTOM_NORMAL = CompatibilityUtils.isPhone() ? 0 : ResourceUtils
            .getDimension(R.dimen.dimen_30dp_h);
    private static final int MARGIN_BOTTOM = CompatibilityUtils.isPhone() ? ResourceUtils.getDimension(R.dimen.dimen_85dp_h)
            : ResourceUtils.getDimension(R.dimen.dimen_110dp_h);
    /**
     * Fixed per instance: one column on phones, otherwise 2 in portrait and 3 in landscape.
     */
    private final int COLUMN_SIZE = CompatibilityUtils.isPhone() ? 1 : ResourceUtils
            .getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 2 : 3;

    /**
     * Replaced by the caller's list in the constructor; getCount, getItem and getItemViewType all
     * index into it.
     */
    List<Album> albums = new ArrayList<>();

    public PartyModeMusicAlbumsListAdapter(Activity activity, List<Album> albums,
            ListSelectionListener<Album> selectionListener) {
        super(activity, selectionListener);
        this.albums = albums;
        // Selects the taller MARGIN_BOTTOM height for the spacer.
        setMarginBottom();
    }

    @Override
    protected Drawable initThumb() {
        // Overrides the parent's default-thumbnail drawable with sv_multi_nocontent_m01.
        return ResourceUtils.getDrawable(R.drawable.sv_multi_nocontent_m01);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        getItemViewType(position);
        ViewHolder holder = null;
        if (view == null) {
            holder = new ViewHolder();
            // A recycled view always comes from the same type's pool, so only new views are built
            // per type, and only real cells get a ViewHolder tag.
            switch (getItemViewType(position)) {
            case ITEM_TYPE_NORMAL:
                view = inflater.inflate(R.layout.multimedia_data_music_artists_list_item, parent,
                        false);
                holder.setTxt1((TextView) view.findViewById(R.id.tv_album_title));
                view.findViewById(R.id.tv_artist_album_count_title)
                        .setVisibility(View.GONE);
                holder.setTxt2((TextView) view.findViewById(R.id.tv_artist));
                holder.getTxt2().setTypeface(ResourceUtils.getLightTypeFace());
                holder.setTxt3((TextView) view.findViewById(R.id.tv_artist_songs_count));
                // txt3 and txt4 refer to the same song-count view; only txt3 is written below.
                holder.setTxt4((TextView) view.findViewById(R.id.tv_artist_songs_count));
                holder.setThumb((ImageView) view.findViewById(R.id.artist_thumbnail));
                holder.setDataContainer(view
                        .findViewById(R.id.multi_media_list_music_artists_item_container));

                view.setTag(holder);
                break;
            case ITEM_TYPE_NORMAL_DUMMY:
                view = new View(activity);
                break;
            case ITEM_TYPE_MARGIN_BOTTOM:
                view = new View(activity);
                break;
            }
        } else {
            holder = (ViewHolder) view.getTag();
        }
        switch (getItemViewType(position)) {
        case ITEM_TYPE_NORMAL:
            // Declared final so the click listener below captures this cell's album; each bind
            // sets a new listener, so a recycled cell never reports an earlier album.
            final Album item = getItem(position);
            holder.getTxt1().setText(item.getName());
            holder.getTxt2().setText(
                    item.getArtist() != null && !item.getArtist().isEmpty() ? item.getArtist()
                            : "n/a");
            holder.getTxt3().setText(item.getSongs());
            // Cancels any load still pending for this reused ImageView so an earlier album's art
            // cannot replace the new one.
            Picasso.with(activity).cancelRequest(holder.getThumb());
            holder.getThumb().setImageDrawable(thumb);
            loadImage(holder, position);

            holder.getDataContainer().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    selectionListener.onSelected(item);
                }
            });
            break;
        case ITEM_TYPE_NORMAL_DUMMY:
            // Dummy cells take the thumbnail box size, THUMB_WIDTH by THUMB_HEIGHT.
            view.setLayoutParams(new AbsListView.LayoutParams(THUMB_WIDTH, THUMB_HEIGHT));
            view.setOnClickListener(null);
            break;
        case ITEM_TYPE_MARGIN_BOTTOM:
            if (mMarginBottom) {
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, MARGIN_BOTTOM));
            } else {
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        MARGIN_BOTTOM_NORMAL));
            }
            view.setOnClickListener(null);
            break;
        }
        return view;
    }

    @Override
    protected void loadImage(ViewHolder holder, int position) {
        // Calls the parent's getItem rather than this class's override, which reads albums.
        Album album = super.getItem(position);
        if (album != null && album.getArt() != null && !album.getArt().isEmpty()) {
            int imageWidth = THUMB_WIDTH;
            int imageHeight = THUMB_HEIGHT;
            // Swaps the requested width and height when checkImageRotation returns true.
            if (MultiMediaUtil.checkImageRotation(album.getArt())) {
                imageWidth = THUMB_HEIGHT;
                imageHeight = THUMB_WIDTH;
            }
            Picasso.with(activity).load(new File(album.getArt())).placeholder(thumb)
                    .resize(imageWidth, imageHeight).centerCrop().into(holder.getThumb());
        }
    }

    private void setMarginBottom() {
        mMarginBottom = true;
    }

    @Override
    public int getCount() {
        // With COLUMN_SIZE 2, five albums give (2 + 1) * 2 + 1 = 7 positions: 0 to 4 real, 5 a
        // dummy, 6 the spacer; four albums give 5; an empty list gives 0 and no spacer.
        int size = albums.size();
        if (size == 0) {
            return 0;
        }
        return (size % COLUMN_SIZE == 0) ? size / COLUMN_SIZE * COLUMN_SIZE + 1 : (size / COLUMN_SIZE + 1)
                * COLUMN_SIZE + 1;
    }

    @Override
    public Album getItem(int position) {
        // Padding positions past the albums return null.
        return position < albums.size() ? albums.get(position) : null;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions below albums.size() are real cells; among the rest, the last is the spacer and
        // the others are dummies.
        return position < albums.size() ? ITEM_TYPE_NORMAL
                : position == getCount() - 1 ? ITEM_TYPE_MARGIN_BOTTOM : ITEM_TYPE_NORMAL_DUMMY;
    }

    @Override
    public int getViewTypeCount() {
        // Three types, matching the three values getItemViewType returns, so each type recycles
        // only its own views.
        return ITEM_COUNT;
    }

}
