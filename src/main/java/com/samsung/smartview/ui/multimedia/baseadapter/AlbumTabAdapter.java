/*
 * Adapter whose data rows each hold a nested GridView of albums, built from the lists supplied
 * through addAlbumList. Each grid gets its own AlbumTabGridItemAdapter, which forwards a tapped
 * album to this adapter's ListSelectionListener. Counting and view types follow the same scheme as
 * a padded row list: the data size is rounded up to a multiple of COLUMN_SIZE, fillers cover the
 * gap, and one trailing spacer follows. The spacer's height depends on the queue and edit-mode
 * state read through setMarginBottom. A grid is bound only at positions whose data entry is null,
 * and the album list for it is chosen by position / 2.
 */
package com.samsung.smartview.ui.multimedia.baseadapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.samsung.smartview.multimedia.model.Album;
import com.samsung.smartview.multimedia.model.Media;
import com.samsung.smartview.multimedia.queue.MultiMediaQueueManager;
import com.samsung.smartview.service.twonky.TwonkyService;
import com.samsung.smartview.ui.multimedia.activity.MultiMediaActivity;
import com.samsung.smartview.ui.multimedia.adapter.MultiMediaBaseAdapterInterface;
import com.samsung.smartview.ui.multimedia.ui.MultiMediaUi;
import com.samsung.smartview.util.CompatibilityUtils;
import com.samsung.smartview.util.ResourceUtils;
import com.samsung.smartviewad.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;

public class AlbumTabAdapter<T extends Media> extends BaseAdapter implements MultiMediaBaseAdapterInterface {

    protected static final int TYPE_ITEM = 0;
    protected static final int TYPE_HEADER = 1;
    protected static final int TYPE_MAX_COUNT = 2;
    private static final int ITEM_TYPE_NORMAL = 0;
    private static final int ITEM_TYPE_NORMAL_DUMMY = 1;
    private static final int ITEM_TYPE_MARGIN_BOTTOM = 2;
    private static final int ITEM_COUNT = 3;
    private static final int MARGIN_BOTTOM_NORMAL = CompatibilityUtils.isPhone() ? 0 : ResourceUtils
            .getDimension(R.dimen.dimen_30dp_h);
    private static final int MARGIN_BOTTOM = CompatibilityUtils.isPhone() ? ResourceUtils
            .getDimension(R.dimen.dimen_85dp_h) : ResourceUtils.getDimension(R.dimen.dimen_110dp_h);
    protected AlbumTabGridItemAdapter<Album> adapter;
    private boolean mMarginBottom;

    protected int THUMB_WIDTH = CompatibilityUtils.isPhone() ? ResourceUtils.getDimension(R.dimen.dimen_71dp_w)
            : ResourceUtils.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 
                    ResourceUtils.getDimension(R.dimen.dimen_369dp_w) : ResourceUtils.getDimension(R.dimen.dimen_403dp_w);
    /**
     * On tablets the filler height comes from the 1dp dimension, so filler cells there take almost
     * no vertical space.
     */
    protected int THUMB_HEIGHT = CompatibilityUtils.isPhone() ? ResourceUtils.getDimension(R.dimen.dimen_71dp_h)
            : ResourceUtils.getDimension(R.dimen.dimen_1dp_h);

    protected final Collection<Integer> headersSet = new TreeSet<Integer>();
    protected final List<T> data = new ArrayList<T>();
    protected List<Album> gridData = new ArrayList<Album>();
    /**
     * One album list per grid row, added in order by addAlbumList; getView indexes into it by
     * position / 2.
     */
    List<List<Album>> list = new ArrayList<List<Album>>();
    private final int COLUMN_SIZE = CompatibilityUtils.isPhone() ? 1 :
            ResourceUtils.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 3 : 5;

    protected Activity activity;
    protected final LayoutInflater inflater;

    ListSelectionListener<Album> selectionListener;
    private MultiMediaUi ui;
    private MultiMediaQueueManager queueManager;

    /**
     * Requires a MultiMediaActivity and the Twonky system service, as the casts show.
     * setMarginBottom runs last because it reads ui and queueManager.
     */
    public AlbumTabAdapter(Activity activity, ListSelectionListener<Album> selectionListener) {
        this.activity = (MultiMediaActivity) activity;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.selectionListener = selectionListener;
        ui = ((MultiMediaActivity) activity).getController().getUI();
        TwonkyService twonkyService = (TwonkyService) activity
                .getSystemService("com.samsung.companion.TWONKY_CONTROLLER");
        this.queueManager = twonkyService.getQueueManager();
        setMarginBottom();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // Only data rows inflate the grid layout and carry a ViewHolder tag; filler and spacer
        // rows are plain Views.
        if (convertView == null) {

            holder = new ViewHolder();

            switch (getItemViewType(position)) {
            case ITEM_TYPE_NORMAL:
                convertView = inflater.inflate(R.layout.multimedia_album_list_item, parent, false);
                holder.gridView = (GridView) convertView
                        .findViewById(R.id.music_album_item_grid);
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

            // getItem returns the stored entry, which may itself be null; that null is what marks
            // a grid row.
            final Album item = (Album) getItem(position);

            if (item == null) {
                // Positions 2k and 2k+1 share album list k, for example positions 2 and 3 both use
                // list.get(1). So list must have at least position / 2 + 1 entries, or get throws
                // IndexOutOfBoundsException.
                int top = position / 2;
                gridData = list.get(top);

                // A new grid adapter is created on every bind, so a recycled row never keeps the
                // previous row's albums.
                adapter = new AlbumTabGridItemAdapter<Album>(activity, gridData,
                        new AlbumTabGridItemAdapter.ListSelectionListener<Album>() {

                    @Override
                    public void onSelected(Album item) {
                        selectionListener.onSelected(item);
                    }
                });

                holder.gridView.setAdapter(adapter);
                // The cast requires the grid's parent in multimedia_album_list_item to be a
                // RelativeLayout.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.gridView.getLayoutParams();
                // The height is set explicitly to cover every grid row. getHeight gives, for
                // example, 7 albums in 3 columns as ceil(7 / 3.0) = 3 rows times the 293dp height
                // dimension.
                params.height = getHeight(gridData.size(), holder.gridView);
                holder.gridView.setLayoutParams(params);

            }
            break;

        case ITEM_TYPE_NORMAL_DUMMY:
            // Filler cells pad out the last row and ignore clicks.
            convertView.setLayoutParams(new AbsListView.LayoutParams(THUMB_WIDTH, THUMB_HEIGHT));
            convertView.setOnClickListener(null);
            break;

        case ITEM_TYPE_MARGIN_BOTTOM:
            // The taller MARGIN_BOTTOM is used while the queue has items or edit mode is on.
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
     * Does not notify; the caller must call notifyDataSetChanged or notifyAdapter afterwards.
     */
    public void addItem(final T item) {
        data.add(item);
    }

    public void addHeaderItemList(List<Album> items) {
        gridData = items;
    }

    /**
     * Records the index the header gets after appending, then notifies the list.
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

    /**
     * The column count is divided as a double, so a partly filled last row still counts as a full
     * row under Math.ceil.
     */
    private int getHeight(double count, GridView gridView) {
        double no_columns = gridView.getNumColumns();
        return (int) (Math.ceil(count / no_columns) * ResourceUtils.getDimension(R.dimen.dimen_293dp_h));
    }

    @Override
    public void onQueueModeStartBroadcast() {

    }

    @Override
    public void onNextQueueItemPlay() {

    }

    @Override
    public void onTVDMRExit() {

    }

    @Override
    public void onSubActionBarStateChanged() {

    }

    @Override
    public void notifyAdapter() {
        // The flag is refreshed before the redraw so the spacer matches the current state.
        setMarginBottom();
        notifyDataSetChanged();
    }

    private void setMarginBottom() {
        if (queueManager.getLocalItems().size() > 0 || ui.isEditModeEnabled())
            mMarginBottom = true;
        else
            mMarginBottom = false;
    }

    @Override
    public int getCount() {
        // Example on a phone (COLUMN_SIZE 1) with 4 entries: 4 rows plus one spacer gives 5. With
        // 0 entries the result is 0 and there is no spacer.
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
        // Past the data, positions are fillers or the spacer and return null. A null stored inside
        // data also comes back as null.
        return position < data.size() ? data.get(position) : null;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is the spacer, and any other position past data is a filler.
        return position < data.size() ? ITEM_TYPE_NORMAL : (position == getCount() - 1 ? ITEM_TYPE_MARGIN_BOTTOM
                : ITEM_TYPE_NORMAL_DUMMY);
    }

    @Override
    public int getViewTypeCount() {
        return ITEM_COUNT;
    }

    public static interface ListSelectionListener<T extends Media> {
        public void onSelected(T item);
    }

    /**
     * Holds only the nested grid, since data rows bind nothing else.
     */
    private static final class ViewHolder {
        private GridView gridView;
    }

}
