/*
 * Adapter that lists albums one per row, showing title, artist, song count and a thumbnail loaded
 * from a local file with Picasso; tapping a row passes its album to the ListSelectionListener.
 * Callers append entries with addItem or addHeader. getCount then rounds the entry count up to a
 * full multiple of COLUMN_SIZE and adds one trailing spacer. getItemViewType turns positions past
 * the data into blank filler cells or that final spacer. The spacer's height depends on whether
 * the queue manager holds local items or the UI is in edit mode; this is read at construction and
 * again on notifyAdapter. The playback and broadcast callbacks of MultiMediaBaseAdapterInterface
 * do nothing here.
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

import com.samsung.smartview.multimedia.model.Album;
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

public class AlbumFirstDepth<T extends Media> extends BaseAdapter implements MultiMediaBaseAdapterInterface {

    protected static final int TYPE_ITEM = 0;
    protected static final int TYPE_HEADER = 1;
    protected static final int TYPE_MAX_COUNT = 2;
    /**
     * Target size for Picasso's resize. loadImage swaps the two values when the art is reported as
     * rotated.
     */
    protected static final int IMAGE_WIDTH = CompatibilityUtils.isPhone() ? ResourceUtils
            .getDimension(R.dimen.dimen_98dp_w) : ResourceUtils.getDimension(R.dimen.dimen_80dp_w);
    protected static final int IMAGE_HEIGHT = CompatibilityUtils.isPhone() ? ResourceUtils
            .getDimension(R.dimen.dimen_98dp_h) : ResourceUtils.getDimension(R.dimen.dimen_80dp_w);
    /**
     * View type ids returned by getItemViewType. They must stay in the range 0 to ITEM_COUNT - 1,
     * because getViewTypeCount returns ITEM_COUNT and ListView uses these ids to recycle views.
     */
    private static final int ITEM_TYPE_NORMAL = 0;
    private static final int ITEM_TYPE_NORMAL_DUMMY = 1;
    private static final int ITEM_TYPE_MARGIN_BOTTOM = 2;
    private static final int ITEM_COUNT = 3;
    /**
     * Heights of the trailing spacer: MARGIN_BOTTOM when the queue has items or edit mode is on,
     * MARGIN_BOTTOM_NORMAL otherwise (0 on phones).
     */
    private static final int MARGIN_BOTTOM_NORMAL = CompatibilityUtils.isPhone() ? 0 : ResourceUtils
            .getDimension(R.dimen.dimen_30dp_h);
    private static final int MARGIN_BOTTOM = CompatibilityUtils.isPhone() ? ResourceUtils
            .getDimension(R.dimen.dimen_85dp_h) : ResourceUtils.getDimension(R.dimen.dimen_110dp_h);
    protected AlbumTabGridItemAdapter<Album> adapter;
    private boolean mMarginBottom;

    /**
     * Size of the blank filler cells. It is computed once when the adapter is created, so a later
     * orientation change is not picked up by this instance.
     */
    protected int THUMB_WIDTH = CompatibilityUtils.isPhone() ? ResourceUtils.getDimension(R.dimen.dimen_71dp_w)
            : ResourceUtils.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 
                    ResourceUtils.getDimension(R.dimen.dimen_369dp_w) : ResourceUtils.getDimension(R.dimen.dimen_403dp_w);
    protected int THUMB_HEIGHT = CompatibilityUtils.isPhone() ? ResourceUtils.getDimension(R.dimen.dimen_71dp_h)
            : ResourceUtils.getDimension(R.dimen.dimen_283dp_h);

    /**
     * Indexes into data of the entries added through addHeader. The TreeSet keeps them sorted and
     * without duplicates.
     */
    protected final Collection<Integer> headersSet = new TreeSet<Integer>();
    protected final List<T> data = new ArrayList<T>();
    protected List<Album> gridData = new ArrayList<Album>();
    List<List<Album>> list = new ArrayList<List<Album>>();
    /**
     * Cells per row used for padding in getCount: 1 on phones, 3 on a tablet in portrait, 5 on a
     * tablet in landscape. Fixed when the adapter is created.
     */
    private final int COLUMN_SIZE = CompatibilityUtils.isPhone() ? 1 :
            ResourceUtils.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 3 : 5;

    protected Activity activity;
    protected final LayoutInflater inflater;
    protected final Drawable thumb;

    ListSelectionListener<Album> selectionListener;
    private MultiMediaUi ui;
    private MultiMediaQueueManager queueManager;

    /**
     * The activity must be a MultiMediaActivity or the casts throw ClassCastException, and the
     * Twonky system service must return a TwonkyService. ui and queueManager are assigned before
     * setMarginBottom, which reads both.
     */
    public AlbumFirstDepth(Activity activity, ListSelectionListener<Album> selectionListener) {
        this.activity = (MultiMediaActivity) activity;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.selectionListener = selectionListener;
        ui = ((MultiMediaActivity) activity).getController().getUI();
        TwonkyService twonkyService = (TwonkyService) activity
                .getSystemService("com.samsung.companion.TWONKY_CONTROLLER");
        this.queueManager = twonkyService.getQueueManager();
        setMarginBottom();
        // initThumb is overridable and runs from the constructor, so an override runs before any
        // subclass field initializers.
        this.thumb = initThumb();
    }

    protected Drawable initThumb() {
        return ResourceUtils.getDrawable(R.drawable.sv_multi_m_thumb_album);
    }

    /**
     * A new view is built only when convertView is null. Because getViewTypeCount reports every
     * type, a recycled view always has the type this position asks for.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {

            holder = new ViewHolder();

            switch (getItemViewType(position)) {
            case ITEM_TYPE_NORMAL:
                convertView = inflater.inflate(R.layout.multimedia_music_albums_item, parent, false);
                holder.container = (RelativeLayout) convertView
                        .findViewById(R.id.multi_media_list_music_albums_item_container);
                holder.imgView = (ImageView) convertView.findViewById(R.id.albums_thumbnail);
                holder.txtAlbumTitle = (TextView) convertView.findViewById(R.id.tv_album_title);
                holder.txtArtistName = (TextView) convertView.findViewById(R.id.tv_artist_album_count_title);
                holder.txtNumberOfSongs = (TextView) convertView.findViewById(R.id.tv_artist_songs_count);
                convertView.setTag(holder);
                break;
            case ITEM_TYPE_NORMAL_DUMMY:
                convertView = new View(activity);
                break;
            case ITEM_TYPE_MARGIN_BOTTOM:
                convertView = new View(activity);
                break;
            default:
                break;
            }

        } else
            holder = (ViewHolder) convertView.getTag();

        switch (getItemViewType(position)) {

        case ITEM_TYPE_NORMAL:

            // position is below data.size() here, so item is not null. The cast to Album requires
            // data to hold Album objects.
            Album item = (Album) getItem(position);
            holder.txtAlbumTitle.setText(item.getName());
            // Falls back to "n/a" when the artist is missing or empty.
            holder.txtArtistName.setText(item.getArtist() != null && !item.getArtist().isEmpty() ? item.getArtist()
                    : "n/a");
            holder.txtNumberOfSongs.setText(item.getSongs());
            // Cancels any pending load and resets to the placeholder first, so a recycled cell never
            // keeps the previous album's art. This matters both while the load runs and when
            // loadImage skips an album with no art.
            Picasso.with(activity).cancelRequest(holder.imgView);
            holder.imgView.setImageDrawable(thumb);
            // A new listener on every bind, so a recycled row reports the album it shows now, not
            // the one it showed before.
            holder.container.setOnClickListener(new MusicAlbumItemClickListener(item));
            loadImage(holder, position);
            break;

        case ITEM_TYPE_NORMAL_DUMMY:
            // Filler cells only pad the last row to full width; clicks are cleared so they do
            // nothing.
            convertView.setLayoutParams(new AbsListView.LayoutParams(THUMB_WIDTH, THUMB_HEIGHT));
            convertView.setOnClickListener(null);
            break;

        case ITEM_TYPE_MARGIN_BOTTOM:
            // mMarginBottom is refreshed only in the constructor and in notifyAdapter.
            if (mMarginBottom)
                convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MARGIN_BOTTOM));
            else
                convertView
                        .setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MARGIN_BOTTOM_NORMAL));
            convertView.setOnClickListener(null);
            break;
        default:
            break;
        }

        return convertView;
    }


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
    public void displayMediaProgress(String currentDuration, String totalDuration) {

    }

    @Override
    public void onImageRendered() {

    }

    @Override
    public void onBadMediaHandleBroadcast(int playMode) {

    }

    @Override
    public void onMediaSendError(int playMode, int errorNumber) {

    }

    /**
     * Unlike addHeader, this does not call notifyDataSetChanged, so the caller must notify after
     * adding.
     */
    public void addItem(final T item) {
        data.add(item);
    }

    public void addHeaderItemList(List<Album> items) {
        gridData = items;
    }

    /**
     * The header's index is its position right after it is appended, for example 4 when data held
     * 4 entries before.
     */
    public void addHeader(final T item) {
        data.add(item);
        headersSet.add(data.size() - 1);
        notifyDataSetChanged();
    }

    public void addAlbumList(List<Album> list) {
        this.list.add(list);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private int getHeight(double count, GridView gridView) {
        double no_columns = gridView.getNumColumns();
        return (int) (Math.ceil(count / no_columns) * ResourceUtils.getDimension(R.dimen.dimen_293dp_h));
    }

    @Override
    public void onNextQueueItemPlay() {

    }

    @Override
    public void onQueueModeStartBroadcast() {

    }

    @Override
    public void onTVDMRExit() {

    }

    @Override
    public void onSubActionBarStateChanged() {

    }

    @Override
    public void notifyAdapter() {
        // The margin flag is refreshed first, so the redraw uses the current queue and edit-mode
        // state.
        setMarginBottom();
        notifyDataSetChanged();
    }

    private void setMarginBottom() {
        // True when the local queue has any item or edit mode is on; either one selects the taller
        // spacer.
        if (queueManager.getLocalItems().size() > 0 || ui.isEditModeEnabled())
            mMarginBottom = true;
        else
            mMarginBottom = false;
    }

    @Override
    public int getCount() {
        // Example with COLUMN_SIZE 3 and 7 entries: 7 % 3 = 1 and 7 / 3 = 2, which rounds up to 3
        // rows. That gives 3 * 3 + 1 = 10: positions 0 to 6 are albums, 7 and 8 are fillers, and 9
        // is the spacer. With no entries the count is 0, so there is no spacer at all.
        int itemCount = data.size();

        if (itemCount == 0)
            itemCount = 0;
        else {
            int extraItemCound = itemCount % COLUMN_SIZE;
            itemCount = itemCount / COLUMN_SIZE;
            if (extraItemCound != 0)
                itemCount++;
            // Add 1 + for creating extra white space at the end
            itemCount = (itemCount * COLUMN_SIZE) + 1;
        }
        return itemCount;
    }

    @Override
    public T getItem(int position) {
        // Returns null for filler and spacer positions.
        return position < data.size() ? data.get(position) : null;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is always the spacer; every other position past the data is a filler.
        return position < data.size() ? ITEM_TYPE_NORMAL : (position == getCount() - 1 ? ITEM_TYPE_MARGIN_BOTTOM
                : ITEM_TYPE_NORMAL_DUMMY);
    }

    @Override
    public int getViewTypeCount() {
        return ITEM_COUNT;
    }

    /**
     * When an album has no art, nothing is loaded, and the placeholder set in getView stays in
     * place.
     */
    protected void loadImage(final ViewHolder holder, final int position) {
        Album album = (Album) getItem(position);
        if (album != null && album.getArt() != null && !album.getArt().isEmpty()) {
            int imagewidth = IMAGE_WIDTH;
            int imageHeight = IMAGE_HEIGHT;
            // When checkImageRotation returns true, the target width and height are swapped before
            // resizing.
            if (MultiMediaUtil.checkImageRotation(album.getArt())) {
                imagewidth = IMAGE_HEIGHT;
                imageHeight = IMAGE_WIDTH;
            }
            // centerCrop fills the whole resized box. The placeholder shows until the file has
            // been decoded.
            Picasso.with(activity).load(new File(album.getArt())).placeholder(thumb).resize(imagewidth, imageHeight)
                    .centerCrop().into(holder.imgView);
        }
    }

    public static interface ListSelectionListener<T extends Media> {
        public void onSelected(T item);
    }

    /**
     * Holds the album bound to the row when the listener was created and forwards it to the outer
     * selectionListener.
     */
    protected final class MusicAlbumItemClickListener implements View.OnClickListener {

        private final Album item;

        MusicAlbumItemClickListener(Album item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            selectionListener.onSelected(item);
        }
    }

    /**
     * Cached child views of an album row. Only ITEM_TYPE_NORMAL views carry one as their tag.
     */
    private static final class ViewHolder {
        private ImageView imgView;
        private TextView txtAlbumTitle;
        private TextView txtArtistName;
        private TextView txtNumberOfSongs;
        private RelativeLayout container;
    }

}
