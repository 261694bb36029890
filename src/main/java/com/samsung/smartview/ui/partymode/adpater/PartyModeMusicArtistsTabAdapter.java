/*
 * Feeds a list view in which each position shows a whole group of artists as a nested GridView,
 * padding the last row to COLUMN_SIZE cells and adding one trailing spacer. Groups are appended
 * one at a time through addArtistList, and the order they are added is their position order.
 * getView binds each group to a fresh MusicArtistTabGridAdapter and sets the grid's height from
 * its row count. Taps on an artist in any grid are forwarded to the listener given to the
 * constructor.
 */
package com.samsung.smartview.ui.partymode.adpater;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.samsung.smartview.multimedia.model.Artist;
import com.samsung.smartview.multimedia.model.Media;
import com.samsung.smartview.multimedia.queue.MultiMediaQueueManager;
import com.samsung.smartview.service.twonky.TwonkyService;
import com.samsung.smartview.ui.multimedia.adapter.MusicArtistTabGridAdapter;
import com.samsung.smartview.util.CompatibilityUtils;
import com.samsung.smartview.util.ResourceUtils;
import com.samsung.smartviewad.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class PartyModeMusicArtistsTabAdapter<T extends Media> extends BaseAdapter {

    /**
     * View type ids for group rows, fillers and the spacer; getViewTypeCount reports ITEM_COUNT so
     * recycled views only return to positions of the same type.
     */
    private static final int ITEM_TYPE_NORMAL = 0;
    private static final int ITEM_TYPE_NORMAL_DUMMY = ITEM_TYPE_NORMAL + 1;
    private static final int ITEM_TYPE_MARGIN_BOTTOM = ITEM_TYPE_NORMAL + 2;
    private static final int ITEM_COUNT = ITEM_TYPE_NORMAL + 3;

    protected static final int TYPE_ITEM = 0;
    protected static final int TYPE_HEADER = 1;
    protected static final int TYPE_MAX_COUNT = TYPE_HEADER + 1;

    protected static final int THUMB_WIDTH = CompatibilityUtils.isPhone() ? ResourceUtils
            .getDimension(R.dimen.dimen_98dp_w) : ResourceUtils.getDimension(R.dimen.dimen_80dp_w);
    protected static final int THUMB_HEIGHT = CompatibilityUtils.isPhone() ? ResourceUtils
            .getDimension(R.dimen.dimen_98dp_h) : ResourceUtils.getDimension(R.dimen.dimen_80dp_w);

    /**
     * Size of filler views, one dp each way, so padding cells take almost no space.
     */
    private static final int SAMPLE_WIDTH = ResourceUtils.getDimension(R.dimen.dimen_1dp_w);
    private static final int SAMPLE_HEIGHT = ResourceUtils.getDimension(R.dimen.dimen_1dp_w);

    /**
     * Spacer heights for the last position; on a phone the normal spacer is zero high, and the
     * constructor's setMarginBottom makes the spacer use MARGIN_BOTTOM.
     */
    private static final int MARGIN_BOTTOM_NORMAL = CompatibilityUtils.isPhone() ? 0 : ResourceUtils
            .getDimension(R.dimen.dimen_30dp_h);
    private static final int MARGIN_BOTTOM = CompatibilityUtils.isPhone() ? ResourceUtils
            .getDimension(R.dimen.dimen_85dp_h) : ResourceUtils.getDimension(R.dimen.dimen_110dp_h);

    private Map<String, List<Artist>> map;

    protected final Collection<Integer> headersSet = new TreeSet<Integer>();

    protected final List<T> data = new ArrayList<T>();

    protected List<T> gridData = new ArrayList<T>();

    protected final LayoutInflater inflater;

    private Activity activity;

    private String prevItem;

    private boolean mMarginBottom;

    protected MusicArtistTabGridAdapter adapter;

    ListSelectionListener<Artist> selectionListener;

    /**
     * One artist group per list position, in the order addArtistList received them.
     */
    List<List<Artist>> list = new ArrayList<List<Artist>>();

    /**
     * Columns per row: 1 on a phone, otherwise 2 in portrait and 3 in any other orientation, fixed
     * when the adapter is built.
     */
    private final int COLUMN_SIZE;

    private MultiMediaQueueManager queueManager;

    public PartyModeMusicArtistsTabAdapter(Activity activity, ListSelectionListener<Artist> listener) {

        COLUMN_SIZE = !CompatibilityUtils.isPhone() ? ResourceUtils.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 2
                : 3 : 1;

        this.activity = activity;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        selectionListener = listener;
        // The cast needs the activity to answer this custom service name with a TwonkyService
        // object.
        TwonkyService twonkyService = (TwonkyService) activity
                .getSystemService("com.samsung.companion.TWONKY_CONTROLLER");
        queueManager = twonkyService.getQueueManager();
        setMarginBottom();
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        ViewHolder holder = null;

        // A view is only built when none is recycled; group rows keep their GridView holder in the
        // tag, while filler and spacer views have no tag and leave holder null, which their
        // branches never read.
        if (view == null) {
            holder = new ViewHolder();
            switch (getItemViewType(position)) {
            case ITEM_TYPE_NORMAL:
                view = inflater.inflate(R.layout.multimedia_music_artist_tab_items, parent, false);
                holder.gridView = (GridView) view.findViewById(R.id.music_artist_item_grid);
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
            // Each grid row binds the list added for its position. The raw cast lets those Artist
            // lists stand in for List<T>.
            gridData = (List<T>) (List) list.get(position);

            // A new grid adapter is made on every bind, so a recycled row always shows the group
            // for its current position; the field keeps only the last one bound.
            adapter = new MusicArtistTabGridAdapter(activity, gridData,
                    new MusicArtistTabGridAdapter.ListSelectionListener<Artist>() {
                        @Override
                        public void onSelected(Artist t) {
                            PartyModeMusicArtistsTabAdapter.this.selectionListener.onSelected(t);
                        }
                    });

            holder.gridView.setAdapter(adapter);

            // The cast assumes the GridView's parent in the inflated layout is a LinearLayout.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.gridView.getLayoutParams();
            // Example: 5 artists in a 2-column grid give ceil(2.5) = 3 rows, so the height is
            // three times the 96dp dimension.
            params.height = getHeight(gridData.size(), holder.gridView);
            holder.gridView.setLayoutParams(params);

            break;
        case ITEM_TYPE_NORMAL_DUMMY:
            // Fillers shrink to the one-dp sample size and drop click listeners so empty cells
            // ignore taps.
            view.setLayoutParams(new AbsListView.LayoutParams(SAMPLE_WIDTH, SAMPLE_HEIGHT));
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

    /**
     * Appends a group at the next position; it does not call notifyDataSetChanged, so a list
     * already on screen only picks it up after the caller refreshes it.
     */
    public void addArtistList(List<Artist> list) {
        this.list.add(list);
    }

    public void setMap(Map<String, List<Artist>> map) {
        this.map = map;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds only the group's GridView, stored as the row view's tag for reuse.
     */
    private static final class ViewHolder {
        private GridView gridView;
    }

    /**
     * Callback type for artist taps; the listener the constructor takes is of this nested type.
     */
    public interface ListSelectionListener<T extends Media> {

        void onSelected(T t);

    }

    /**
     * Takes the size as a double so the division keeps its fraction and Math.ceil can round up to
     * whole rows.
     */
    private int getHeight(double arrSize, GridView grid) {

        double no_columns = grid.getNumColumns();

        return (int) (Math.ceil(arrSize / no_columns) * ResourceUtils.getDimension(R.dimen.dimen_96dp_h));
    }

    private void setMarginBottom() {
        mMarginBottom = true;
    }

    @Override
    public int getCount() {
        // Counts groups, not artists. Example: 4 groups with 3 columns give rest 1, so 2 rows, 6
        // cells and 1 spacer for 7 positions: 0 to 3 groups, 4 and 5 fillers, 6 the spacer. No
        // groups gives 0, with no spacer.
        int size = list.size();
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
        // Below the list count, this returns the first artist of the list at that index. Padding
        // and spacer positions return null.
        return position < list.size() ? list.get(position).get(0) : null;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is the spacer because getCount adds exactly one cell after the padded
        // rows.
        return position < list.size() ? ITEM_TYPE_NORMAL
                : position == getCount() - 1 ? ITEM_TYPE_MARGIN_BOTTOM : ITEM_TYPE_NORMAL_DUMMY;
    }

    @Override
    public int getViewTypeCount() {
        return ITEM_COUNT;
    }
}
