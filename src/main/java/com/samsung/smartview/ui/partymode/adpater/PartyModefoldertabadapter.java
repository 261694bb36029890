/*
 * Lays out albums in a list where each row embeds a GridView of that album's songs, then pads the
 * row count with blank filler cells and one bottom spacer. Album song lists are appended to list
 * with addAlbumList. getCount and getItemViewType work out each row's kind from the size of list
 * and from COLUMN_SIZE. For each album row, getView builds a fresh PartyModeMusicTabAdapter that
 * passes song taps on to the selection listener given to the constructor. The constructor
 * registers the adapter with PartyModeUi, and both select-all and sub-action-bar changes just
 * redraw all rows.
 */
package com.samsung.smartview.ui.partymode.adpater;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.samsung.smartview.multimedia.model.Music;
import com.samsung.smartview.ui.partymode.activity.PartyModeActivity;
import com.samsung.smartview.ui.partymode.ui.PartyModeUi;
import com.samsung.smartview.util.CompatibilityUtils;
import com.samsung.smartview.util.ResourceUtils;
import com.samsung.smartviewad.R;

import java.util.ArrayList;
import java.util.List;

public class PartyModefoldertabadapter extends PartyModeListAdapter<Music> implements PartyModeUi.SelectAllListener,
        PartyModeUi.SubActionbarStateListener {
    /**
     * viewtype constants
     */
    private static final int ITEM_TYPE_NORMAL = 0;
    /**
     * Filler rows that pad the album count up to a full multiple of COLUMN_SIZE; each is drawn as
     * a 1dp blank view.
     */
    private static final int ITEM_TYPE_NORMAL_DUMMY = 1;
    /**
     * Always the last row: a blank spacer whose height is MARGIN_BOTTOM or MARGIN_BOTTOM_NORMAL.
     */
    private static final int ITEM_TYPE_MARGIN_BOTTOM = 2;
    /**
     * Number of view types, returned by getViewTypeCount so that a recycled row only comes back
     * for a position of the same type.
     */
    private static final int ITEM_COUNT = 3;
    private static final int SAMPLE_WIDTH = ResourceUtils.getDimension(R.dimen.dimen_1dp_w);
    private static final int SAMPLE_HEIGHT = ResourceUtils.getDimension(R.dimen.dimen_1dp_w);
    private static final int MARGIN_BOTTOM_NORMAL = CompatibilityUtils.isPhone() ? 0 :
            ResourceUtils.getDimension(R.dimen.dimen_30dp_h);
    private static final int MARGIN_BOTTOM = CompatibilityUtils.isPhone() ? ResourceUtils
            .getDimension(R.dimen.dimen_85dp_h) :
            ResourceUtils.getDimension(R.dimen.dimen_110dp_h);
    /**
     * The adapter is used for the merge view to show image,folder and song name.
     */
    private PartyModeMusicTabAdapter adapter;
    /**
     * holds the song lists of the albums.
     */
    List<List<Music>> list = new ArrayList<List<Music>>();
    /**
     * album list data.
     */
    protected List<Music> gridData = new ArrayList<Music>();

    /**
     * Read once when the adapter is built: 1 on phones, otherwise 2 in portrait and 3 in
     * landscape, so a rotation only takes effect in a new adapter.
     */
    private final int COLUMN_SIZE = CompatibilityUtils.isPhone() ? 1 :
            (ResourceUtils.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) ? 2 : 3;
    private boolean mMarginBottom;
    private Activity activity;
    private PartyModeUi ui;

    public PartyModefoldertabadapter(Activity activity, List<Music> objects,
            PartyModeListAdapter.ListSelectionListener<Music> selectionListener) {
        super(activity, selectionListener);
        this.activity = activity;
        // Requires activity to be a PartyModeActivity, otherwise this cast throws
        // ClassCastException.
        ui = ((PartyModeActivity) activity).getController().getUI();
        /**
         * Setting the listener for select all button.
         */
        ui.setOnSelectAllListener(this);
        /**
         * Set the text of selectAll button from the current selection state.
         */
        if (ui.isAllItemsAdded()) {
            ui.getSelectAllText().setText(R.string.COM_SID_DESELECT_ALL_KR_CANCEL_ALL);
            ((PartyModeActivity) activity).getController().setSelectAll(true);
        } else {
            ui.getSelectAllText().setText(R.string.COM_SID_SELECT_ALL);
            ((PartyModeActivity) activity).getController().setSelectAll(false);
        }
        ui.setSubActionBarStateChangeListener(this);
        // Sets mMarginBottom to true, so the bottom spacer uses the taller MARGIN_BOTTOM.
        setMarginBottom();
    }

    @Override
    public View getView(final int position, View row, ViewGroup parent) {
        View view = row;
        final PartyModefoldertabadapter.ViewHolder holder;
        if (view == null) {
            // create holder object for display objects
            holder = new PartyModefoldertabadapter.ViewHolder();
            // Only album rows get a holder tag; filler and spacer rows are bare Views, and the
            // separate view types keep them from being recycled into album rows.
            switch (getItemViewType(position)) {
                case ITEM_TYPE_NORMAL:
                    view = inflater.inflate(R.layout.multimedia_music_genre_tab_item, parent, false);
                    holder.gridView = (GridView) view.findViewById(R.id.music_genre_item_grid);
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
            holder = (PartyModefoldertabadapter.ViewHolder) view.getTag();
        }
        switch (getItemViewType(position)) {
            case ITEM_TYPE_NORMAL:
                // Overwrites the shared gridData and adapter fields on every album row bound, so
                // they only reflect the row bound most recently.
                gridData = list.get(position);
                // A new nested adapter is built on every bind, so the grid shows the current song
                // list of the album at this position.
                adapter = new PartyModeMusicTabAdapter(activity, holder.gridView,
                        gridData, new ListSelectionListener<Music>() {

                    @Override
                    public void onSelected(Music item) {
                        selectionListener.onSelected(item);
                    }

                });
                holder.gridView.setAdapter(adapter);
                LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) holder.gridView
                        .getLayoutParams();
                // Gives the grid an explicit height that covers all of its song rows, as computed
                // by getHeight.
                params.height = getHeight((double) gridData.size(), holder.gridView);
                holder.gridView.setLayoutParams(params);
                break;

            case ITEM_TYPE_NORMAL_DUMMY:
                view.setLayoutParams(new AbsListView.LayoutParams(SAMPLE_WIDTH, SAMPLE_HEIGHT));
                view.setOnClickListener(null);
                break;

            case ITEM_TYPE_MARGIN_BOTTOM:
                if (mMarginBottom) {
                    view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MARGIN_BOTTOM));
                } else {
                    view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            MARGIN_BOTTOM_NORMAL));
                }
                view.setOnClickListener(null);
                break;
        }
        return view;
    }

    /**
     * Returns the height needed to show all grid items in rows.
     */
    private int getHeight(double count, GridView gridView) {
        // Example: 7 songs in a 3-column grid give ceil(7 / 3.0) = 3 rows, so the height is 3
        // times the 96dp row dimension; doubles keep the partial last row that integer division
        // would drop.
        double no_columns = gridView.getNumColumns();
        return (int) (Math.ceil(count / no_columns) * ResourceUtils.getDimension(R.dimen.dimen_96dp_h));

    }

    public void addHeaderItemList(List<Music> items) {
        // Replaces gridData, but the next album row bound in getView overwrites it again.
        gridData = items;
    }

    public void addAlbumList(List<Music> songList) {
        list.add(songList);
    }

    @Override
    protected void loadImage(PartyModeListAdapter<Music>.ViewHolder holder, final int position) {

    }

    @Override
    protected Drawable initThumb() {
        return null;
    }

    private static final class ViewHolder {
        private GridView gridView;
    }

    @Override
    public void onSelectAll() {
        notifyDataSetChanged();
    }

    @Override
    public void onSubActionBarStateChanged() {
        notifyDataSetChanged();
    }

    private void setMarginBottom() {
        mMarginBottom = true;
    }

    @Override
    public void addHeader(Music item) {
        data.add(item);
        // Records the index of the item just added, which is the last one in data, as a header
        // position.
        headersSet.add(data.size() - 1);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        final int numberOfDataItems = list.size();
        // Rounds the album count up to a multiple of COLUMN_SIZE and adds one spacer row; zero
        // albums give zero rows. Example: 5 albums with COLUMN_SIZE 2 give 3 * 2 + 1 = 7 rows,
        // made of 5 album rows, 1 filler and the spacer.
        int size = numberOfDataItems == 0 ? 0 : ((numberOfDataItems % COLUMN_SIZE) != 0 ? (numberOfDataItems / COLUMN_SIZE) + 1
                : (numberOfDataItems / COLUMN_SIZE)) * COLUMN_SIZE + 1;
        return size;
    }

    /**
     * Returns the data item associated with the specified position in the data set.
     *
     * @param position Position of the item whose data we want within the adapter's data set.
     * @return The data item at the specified position.
     */
    @Override
    public Music getItem(int position) {
        // Returns the album's first song as its item, and null for filler and spacer positions.
        // Each album list must hold at least one song, or get(0) throws.
        return position < list.size() ? list.get(position).get(0) : null;
    }

    @Override
    public int getViewTypeCount() {
        return ITEM_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        final int dataSize = list.size();
        // Album positions come first, the last position is the spacer, and any position between
        // them is filler.
        if (position < dataSize) {
            type = ITEM_TYPE_NORMAL;
        } else if (position == getCount() - 1) {
            type = ITEM_TYPE_MARGIN_BOTTOM;
        } else {
            type = ITEM_TYPE_NORMAL_DUMMY;
        }

        return type;
    }

}
