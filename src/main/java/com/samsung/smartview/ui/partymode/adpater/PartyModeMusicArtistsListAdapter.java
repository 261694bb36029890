/*
 * Feeds a list view with party-mode artist rows, padding the last row so the list lines up as a
 * grid of COLUMN_SIZE columns. getCount and getItemViewType together split positions into real
 * artist rows, empty filler views and one trailing spacer. getView builds or reuses a view for
 * each type and binds artist text, a placeholder thumbnail and a click listener. loadImage then
 * swaps the placeholder for the artist's image file through Picasso, and taps reach the selection
 * listener given to the constructor.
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

import com.samsung.smartview.multimedia.model.Artist;
import com.samsung.smartview.multimedia.queue.MultiMediaQueueManager;
import com.samsung.smartview.service.twonky.TwonkyService;
import com.samsung.smartview.ui.multimedia.util.MultiMediaUtil;
import com.samsung.smartview.util.CompatibilityUtils;
import com.samsung.smartview.util.ResourceUtils;
import com.samsung.smartviewad.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PartyModeMusicArtistsListAdapter extends PartyModeListAdapter<Artist> {

    /**
     * View type ids returned by getItemViewType; getViewTypeCount reports ITEM_COUNT so a recycled
     * view is only handed back for a position of the same type.
     */
    private static final int ITEM_TYPE_NORMAL = 0;
    private static final int ITEM_TYPE_NORMAL_DUMMY = ITEM_TYPE_NORMAL + 1;
    private static final int ITEM_TYPE_MARGIN_BOTTOM = ITEM_TYPE_NORMAL + 2;
    private static final int ITEM_COUNT = ITEM_TYPE_NORMAL + 3;

    /**
     * Spacer heights for the last position; on a phone the normal spacer is zero high.
     */
    private static final int MARGIN_BOTTOM_NORMAL = CompatibilityUtils.isPhone() ? 0 : ResourceUtils
            .getDimension(R.dimen.dimen_30dp_h);
    private static final int MARGIN_BOTTOM = CompatibilityUtils.isPhone() ? ResourceUtils
            .getDimension(R.dimen.dimen_85dp_h) : ResourceUtils.getDimension(R.dimen.dimen_110dp_h);

    /**
     * Chooses between the two spacer heights; the constructor sets it to true, so the spacer uses
     * MARGIN_BOTTOM.
     */
    private boolean mMarginBottom;

    /**
     * Target size for Picasso resizing, also used for filler views so they match a real cell.
     */
    protected static final int THUMB_WIDTH = CompatibilityUtils.isPhone() ? ResourceUtils
            .getDimension(R.dimen.dimen_53dp_w) : ResourceUtils.getDimension(R.dimen.dimen_80dp_w);
    protected static final int THUMB_HEIGHT = CompatibilityUtils.isPhone() ? ResourceUtils
            .getDimension(R.dimen.dimen_53dp_h) : ResourceUtils.getDimension(R.dimen.dimen_80dp_h);

    /**
     * Columns per row: 1 on a phone, otherwise 2 in portrait and 3 in any other orientation, read
     * once when the adapter is built.
     */
    private final int COLUMN_SIZE;

    List<Artist> artists = new ArrayList<Artist>();

    private MultiMediaQueueManager queueManager;

    public PartyModeMusicArtistsListAdapter(Activity activity, List<Artist> artists,
            ListSelectionListener<Artist> selectionListener) {
        super(activity, selectionListener);

        COLUMN_SIZE = !CompatibilityUtils.isPhone() ? ResourceUtils.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 2
                : 3 : 1;

        // The cast needs the activity to answer this custom service name with a TwonkyService
        // object.
        TwonkyService twonkyService = (TwonkyService) activity
                .getSystemService("com.samsung.companion.TWONKY_CONTROLLER");
        queueManager = twonkyService.getQueueManager();

        // The list reference is kept as given, and getCount and getItemViewType read it on every
        // call.
        this.artists = artists;
        setMarginBottom();
    }

    @Override
    protected Drawable initThumb() {
        return ResourceUtils.getDrawable(R.drawable.sv_multi_nocontent_m01);
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder = null;
        getItemViewType(position);
        // A view is only built when none is recycled; a recycled row carries its holder in the
        // tag, while filler and spacer views have no tag and leave holder null, which their
        // branches never read.
        if (view == null) {
            holder = new ViewHolder();
            switch (getItemViewType(position)) {
            case ITEM_TYPE_NORMAL:
                view = inflater.inflate(R.layout.multimedia_data_music_artists_list_item, parent, false);
                holder.setTxt1((TextView) view.findViewById(R.id.tv_album_title));
                holder.setThumb((ImageView) view.findViewById(R.id.artist_thumbnail));
                holder.setTxt2((TextView) view.findViewById(R.id.tv_artist));
                holder.setTxt3((TextView) view.findViewById(R.id.tv_artist_songs_count));
                holder.setDataContainer(view.findViewById(R.id.multi_media_list_music_artists_item_container));
                view.setTag(holder);
                break;
            case ITEM_TYPE_NORMAL_DUMMY:
                view = new View(activity);
                break;
            case ITEM_TYPE_MARGIN_BOTTOM:
                view = new View(activity);
                break;
            default:
                break;
            }
        } else {
            holder = (ViewHolder) view.getTag();
        }

        switch (getItemViewType(position)) {
        case ITEM_TYPE_NORMAL:
            // Reads the artist through the parent class's getItem, not this class's override.
            Artist item = super.getItem(position);
            holder.getTxt1().setText(item.getName());
            holder.getTxt2().setText(item.getAlbums());
            holder.getTxt3().setText(item.getTracks());
            // Resets the image to the placeholder first so a recycled row does not keep the
            // previous artist's picture while the new one loads.
            holder.getThumb().setImageDrawable(thumb);
            loadImage(holder, position);
            // A new listener per bind captures the current artist, so a recycled container reports
            // the artist it now shows.
            holder.getDataContainer().setOnClickListener(new MusicArtistsItemClickListener(item));
            break;
        case ITEM_TYPE_NORMAL_DUMMY:
            // Filler views take the thumbnail size and drop any click listener so empty cells do
            // nothing when tapped.
            view.setLayoutParams(new AbsListView.LayoutParams(THUMB_WIDTH, THUMB_HEIGHT));
            view.setOnClickListener(null);
            break;
        case ITEM_TYPE_MARGIN_BOTTOM:
            if (mMarginBottom) {
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, MARGIN_BOTTOM));
            } else {
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, MARGIN_BOTTOM_NORMAL));
            }
            view.setOnClickListener(null);
            break;
        }
        return view;
    }

    @Override
    protected void loadImage(ViewHolder holder, int position) {
        Artist artist = super.getItem(position);
        // Without a thumbnail path nothing is loaded and the placeholder set in getView stays.
        if (artist != null && artist.getThumb() != null && !artist.getThumb().isEmpty()) {
            int imageWidth = THUMB_WIDTH;
            int imageHeight = THUMB_HEIGHT;
            // When checkImageRotation returns true, the target width and height are swapped before
            // resizing.
            if (MultiMediaUtil.checkImageRotation(artist.getThumb())) {
                imageWidth = THUMB_HEIGHT;
                imageHeight = THUMB_WIDTH;
            }
            // Picasso decodes the file off the main thread, resizes it to the target box and
            // center-crops it into the row's image view, showing the placeholder until it is done.
            Picasso.with(activity).load(new File(artist.getThumb())).placeholder(thumb)
                    .resize(imageWidth, imageHeight).centerCrop().into(holder.getThumb());
        }
    }

    private void setMarginBottom() {
        mMarginBottom = true;
    }

    @Override
    public int getCount() {
        // Example: 7 artists with 3 columns give rest 1, so 3 rows, 9 cells and 1 spacer for 10
        // positions: 0 to 6 artists, 7 and 8 fillers, 9 the spacer. An empty list gives 0, with no
        // spacer.
        int size = artists.size();
        if (size == 0) {
            size = 0;
        } else {
            // Fill up the last row with dummy items and add one bottom margin item
            int rest = size % COLUMN_SIZE;
            size = rest != 0 ? size / COLUMN_SIZE + 1 : size / COLUMN_SIZE;
            size = size * COLUMN_SIZE + 1;
        }
        return size;
    }

    @Override
    public Artist getItem(int position) {
        // Filler and spacer positions return null instead of throwing.
        return position < artists.size() ? artists.get(position) : null;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is the spacer because getCount adds exactly one cell after the padded
        // rows.
        return position < artists.size() ? ITEM_TYPE_NORMAL
                : position == getCount() - 1 ? ITEM_TYPE_MARGIN_BOTTOM : ITEM_TYPE_NORMAL_DUMMY;
    }

    @Override
    public int getViewTypeCount() {
        return ITEM_COUNT;
    }

    /**
     * Holds the artist bound in getView and passes it to the selection listener on click.
     */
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
}
