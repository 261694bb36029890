/*
 * Shows artists as grid cells with the name, the album count (or "n/a"), the track count and a
 * thumbnail. The list is padded so the last row is full and one spacer closes it. Items are
 * appended to data with addItem or addHeader; getCount, getItemViewType and getView then turn data
 * into artist cells, fillers and the spacer, whose height follows mMarginBottom. That flag comes
 * from the queue manager's local items and the UI's edit mode, and is refreshed at construction,
 * on notifyAdapter and while artist cells are bound in edit mode. Taps pass the artist to the
 * ListSelectionListener, and loadImage fetches the thumbnail file through Picasso.
 */
package com.samsung.smartview.ui.multimedia.baseadapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.smartview.multimedia.model.Artist;
import com.samsung.smartview.multimedia.model.Media;
import com.samsung.smartview.multimedia.queue.MultiMediaQueueManager;
import com.samsung.smartview.service.twonky.TwonkyService;
import com.samsung.smartview.ui.multimedia.activity.MultiMediaActivity;
import com.samsung.smartview.ui.multimedia.adapter.MultiMediaBaseAdapterInterface;
import com.samsung.smartview.ui.multimedia.ui.MultiMediaUi;
import com.samsung.smartview.ui.multimedia.util.MultiMediaUtil;
import com.samsung.smartview.util.CompatibilityUtils;
import com.samsung.smartview.util.ResourceUtils;
import com.samsung.smartviewad.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;

public class ArtistFirstDepth<T extends Media> extends BaseAdapter implements MultiMediaBaseAdapterInterface {

    /**
     * Number of view types the list recycles separately; the three ITEM_TYPE_ values must stay
     * below it.
     */
    private static final int ITEM_COUNT = 3;
    private static final int ITEM_TYPE_NORMAL = 0;
    private static final int ITEM_TYPE_NORMAL_DUMMY = 1;
    private static final int ITEM_TYPE_MARGIN_BOTTOM = 2;

    /**
     * Child views of one inflated artist cell, kept as the view's tag so a recycled cell skips the
     * lookups.
     */
    private static final class ViewHolder {
        private ImageView imgView;
        private TextView txtAlbumTitle;
        private TextView txtArtistName;
        private TextView txtNumberOfSongs;
        private RelativeLayout container;

    }
    
    protected static final int TYPE_ITEM = 0;
    protected static final int TYPE_HEADER = 1;
    protected static final int TYPE_MAX_COUNT = 2;
    
    /**
     * Decode size handed to Picasso in loadImage. THUMB_WIDTH and THUMB_HEIGHT below size the
     * filler cells instead.
     */
    protected static final int IMAGE_WIDTH = ((CompatibilityUtils.isPhone()) ? ResourceUtils.getDimension(R.dimen.dimen_98dp_w) : ResourceUtils
            .getDimension(R.dimen.dimen_80dp_w) );
    protected static final int IMAGE_HEIGHT = ((CompatibilityUtils.isPhone()) ? ResourceUtils.getDimension(R.dimen.dimen_98dp_h) : ResourceUtils
            .getDimension(R.dimen.dimen_80dp_w) );
    

    /**
     * Spacer heights chosen by mMarginBottom; on phones the normal spacer has zero height.
     */
    private static final int MARGIN_BOTTOM_NORMAL = ((CompatibilityUtils.isPhone()) ? 0 : ResourceUtils.getDimension(R.dimen.dimen_30dp_h));
    private static final int MARGIN_BOTTOM = ((CompatibilityUtils.isPhone()) ? ResourceUtils.getDimension(R.dimen.dimen_85dp_h) : ResourceUtils
            .getDimension(R.dimen.dimen_110dp_h)  );

    protected ArtistTabGridAdapter<Artist> adapter;
    protected final Drawable thumb;
    /**
     * Filler cell size: fixed dimensions on phones, and on other devices a width that depends on
     * the orientation when the adapter is created.
     */
    protected int THUMB_WIDTH = (CompatibilityUtils.isPhone()) ? ResourceUtils.getDimension(R.dimen.dimen_71dp_w) : ((ResourceUtils.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) ? ResourceUtils.getDimension(R.dimen.dimen_369dp_w)
            : ResourceUtils.getDimension(R.dimen.dimen_403dp_w));
    protected int THUMB_HEIGHT = (CompatibilityUtils.isPhone()) ? ResourceUtils.getDimension(R.dimen.dimen_71dp_h) : ResourceUtils.getDimension(R.dimen.dimen_96dp_h);
    /**
     * Indexes into data of the entries added through addHeader; the TreeSet keeps them sorted and
     * free of duplicates.
     */
    protected final Collection<Integer> headersSet = new TreeSet<Integer>();
    /**
     * Backing items in insertion order; every position below data.size() maps directly onto this
     * list.
     */
    protected final List<T> data = new ArrayList<T>();

    protected List<T> gridData = new ArrayList<T>();

    /**
     * Each call to addArtistList appends a whole list here as a single entry.
     */
    List<List<Artist>> list = new ArrayList<List<Artist>>();

    private boolean mMarginBottom;

    /**
     * Columns per row used for padding: one on phones, and otherwise two in portrait and three in
     * landscape. It is fixed when the adapter is created.
     */
    private final int COLUMN_SIZE = ((CompatibilityUtils.isPhone()) ? 1 : ((ResourceUtils.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) ? 2 : 3));
    protected Activity activity;
    private MultiMediaUi ui;
    protected final LayoutInflater inflater;
    ListSelectionListener<Artist> selectionListener;
    private MultiMediaQueueManager queueManager;

    /**
     * The activity must be a MultiMediaActivity because of the casts. queueManager is assigned
     * before setMarginBottom, which reads it along with ui. thumb comes from the overridable
     * initThumb.
     */
    public ArtistFirstDepth(final Activity activity, ListSelectionListener<Artist> selection) {
        this.activity = (MultiMediaActivity) activity;
        this.ui = ((MultiMediaActivity) activity).getController().getUI();
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.selectionListener = selection;
        TwonkyService twonkyService = (TwonkyService)activity.getSystemService("com.samsung.companion.TWONKY_CONTROLLER");
        this.queueManager = twonkyService.getQueueManager();
        this.setMarginBottom();
        this.thumb = initThumb();
    }

    /**
     * Default artwork for cells without a thumbnail, with a separate drawable used on phones.
     */
    protected Drawable initThumb() {
        return CompatibilityUtils.isPhone() ? ResourceUtils.getDrawable(R.drawable.sv_multi_nocontent_m02) : ResourceUtils
                .getDrawable(R.drawable.sv_multi_m_thumb_list);
    }

    @Override
    public View getView(final int position, View view, final ViewGroup viewGroup) {

        final int rowType = this.getItemViewType(position);

        ViewHolder holder = null;

        // Only artist cells get a holder tag. Filler and spacer views are bare Views, so holder
        // stays null for them and is used only in the ITEM_TYPE_NORMAL branch.
        if (view == null) {
            holder = new ViewHolder();

            switch (rowType) {
            case ITEM_TYPE_NORMAL:
                view = inflater.inflate(R.layout.multimedia_data_music_artists_list_item,viewGroup, false);
                holder.imgView = (ImageView) view.findViewById(R.id.artist_thumbnail);
                holder.txtAlbumTitle = (TextView) view.findViewById(R.id.tv_album_title);
                holder.txtArtistName = (TextView) view.findViewById(R.id.tv_artist_album_count_title);
                holder.txtNumberOfSongs = (TextView) view.findViewById(R.id.tv_artist_songs_count);
                holder.container = (RelativeLayout) view.findViewById(R.id.multi_media_list_music_artists_item_container);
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


        switch (rowType) {
        case ITEM_TYPE_NORMAL:

            final Artist item = (Artist) getItem(position);
            holder.txtAlbumTitle.setText(item.getName());
            holder.txtArtistName.setText( (item.getAlbums() == null || item.getAlbums().isEmpty() ) ? "n/a" : item.getAlbums());
            holder.txtNumberOfSongs.setText(item.getTracks());
            // The default artwork is set first, so a recycled cell shows no stale picture while
            // loadImage works.
            holder.imgView.setImageDrawable(thumb);
            holder.container.setOnClickListener(new MusicArtistsItemClickListener(item));
            loadImage(holder, position);
            // In edit mode each bound artist cell refreshes mMarginBottom, so a spacer bound later
            // in the same pass sees the current queue and edit state.
            if (ui.isEditModeEnabled() )
                setMarginBottom();
            break;

        case ITEM_TYPE_MARGIN_BOTTOM:
            if (mMarginBottom)
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, MARGIN_BOTTOM));
            else
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, MARGIN_BOTTOM_NORMAL));

            view.setOnClickListener(null);
            break;

        case ITEM_TYPE_NORMAL_DUMMY:
            // Fillers take the THUMB_WIDTH by THUMB_HEIGHT size and fill the empty slots of the
            // last row.
            view.setLayoutParams(new AbsListView.LayoutParams(THUMB_WIDTH, THUMB_HEIGHT));
            view.setOnClickListener(null);
            break;
        }

        return view;
    }

    /**
     * Created on each bind with the artist shown at that moment, so a recycled cell reports its
     * current artist.
     */
    protected final class MusicArtistsItemClickListener implements View.OnClickListener {

        private final Artist item;

        MusicArtistsItemClickListener(final Artist item) {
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

    /**
     * Appends without notifying, so the caller must call notifyDataSetChanged or notifyAdapter for
     * the grid to show the new item.
     */
    public void addItem(final T item) {
        data.add(item);
    }

    /**
     * Appends the item, records its index (for example 3 when data held three items) and refreshes
     * the grid at once.
     */
    public void addHeader(final T item) {
        data.add(item);
        headersSet.add(data.size() - 1);
        notifyDataSetChanged();
    }

    public void addArtistList(final List<Artist> items) {
        list.add(items);

    }


    @Override
    public long getItemId(final int position) {
        return position;
    }

    /**
     * Height in pixels needed to show size cells at the grid's current column count, with rows
     * rounded up: for example, 5 cells in 2 columns give ceil(2.5)=3 rows times the dimen_108dp_h
     * cell height.
     */
    private int getHeight(double size, final GridView mGridView) {
        double no_columns = mGridView.getNumColumns();
        int cellHeight = ResourceUtils.getDimension(R.dimen.dimen_108dp_h);
        return (int)(Math.ceil(size / no_columns) * cellHeight);
    }

    /**
     * The rendering, playback and queue callbacks below do nothing in this adapter.
     */
    @Override
    public void onRenderingFinished() {
    }

    @Override
    public void onPauseFromTV() {
    }

    @Override
    public void onPlayFromTV() {
    }

    @Override
    public void onRenderingStarted() {
    }

    @Override
    public void onOtherMediaPushBroadcast() {
    }

    @Override
    public void onMediaPushBroadcast() {

    }

    @Override
    public void displayMediaProgress(String progressString, String durationString) {

    }

    @Override
    public void onImageRendered() {
    }

    @Override
    public void onTVDMRExit() {
    }

    @Override
    public void onBadMediaHandleBroadcast(int kind) {
    }

    @Override
    public void onMediaSendError(int mediaType, int offset) {

    }
    @Override
    public void onQueueModeStartBroadcast() {

    }

    @Override
    public void onNextQueueItemPlay() {

    }

    @Override
    public void onSubActionBarStateChanged() {
        if (!ui.isEditModeEnabled() )
        {

        }
    }

    @Override
    public void notifyAdapter() {
        // The spacer flag is recomputed before notifying, so the redrawn spacer matches the
        // current queue and edit mode.
        setMarginBottom();
        notifyDataSetChanged();
    }

    private void setMarginBottom() {
        if (queueManager.getLocalItems().size() > 0 || ui.isEditModeEnabled()) {
            mMarginBottom = true;
        } else
            mMarginBottom = false;
    }

    @Override
    public int getCount() {
        // Empty data gives zero, so there is no spacer either. For example, 7 artists with
        // COLUMN_SIZE 3 give remainder 1 and divident 2, so 9 slots plus 1 spacer makes 10:
        // positions 0-6 are artists, 7-8 are fillers and 9 is the spacer.
        int count = data.size();
        if (count == 0)
            count = 0;
        else {
            int remainder = count % COLUMN_SIZE;
            int divident = count / COLUMN_SIZE;
            if (remainder != 0)
                count = COLUMN_SIZE * (divident + 1);
            else
                count = COLUMN_SIZE * (divident);

            count += 1;
        }

        return count;
    }

    @Override
    public T getItem(final int position) {
        // Returns null for filler and spacer positions; loadImage checks for null.
        if (position < data.size())
            return data.get(position);
        else
            return null;

    }

    @Override
    public int getItemViewType(final int position) {
            // Positions below data.size() are artists, the last position is the spacer, and any
            // position between them is a filler.
            return (position < data.size() ? ITEM_TYPE_NORMAL : ((position == getCount() - 1) ? ITEM_TYPE_MARGIN_BOTTOM : ITEM_TYPE_NORMAL_DUMMY));
    }

    @Override
    public int getViewTypeCount() {
        return ITEM_COUNT;
    }

    /**
     * Loads the artist thumbnail file at the IMAGE_ size, with width and height swapped when
     * checkImageRotation reports rotation. With no thumbnail, any pending request for the recycled
     * ImageView is cancelled so it cannot replace the default drawable set in getView.
     */
    protected void loadImage(final ViewHolder holder, final int position) {
        final Artist item = (Artist) getItem(position);
        if (item != null && item.getThumb() != null && !item.getThumb().isEmpty()) {
            int widthAux = IMAGE_WIDTH;
            int heightAux = IMAGE_HEIGHT;

            // if image is rotated then just change width and height in picasso
            if (MultiMediaUtil.checkImageRotation(item.getThumb())) {
                widthAux = IMAGE_HEIGHT;
                heightAux = IMAGE_WIDTH;
            }
            Picasso.with(activity).load(new File(item.getThumb())).placeholder(thumb).resize(widthAux, heightAux).centerCrop().into(holder.imgView);
        } else {
            Picasso.with(activity).cancelRequest(holder.imgView);
        }
    }
}
