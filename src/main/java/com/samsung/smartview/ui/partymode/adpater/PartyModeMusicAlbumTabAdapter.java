/*
 * Shows a vertical list in which each real row is a grid of albums. Each List<Album> passed to
 * addAlbumList becomes one row, drawn by a GridView with a fresh MusicAlbumTabGridItemAdapter on
 * every bind. getCount pads the row count up to a multiple of COLUMN_SIZE and adds one trailing
 * spacer. getItemViewType sorts positions into real rows, tiny dummy fillers and that spacer.
 * getView creates or reuses a view for the type, then binds it, sizing each grid's height from its
 * album count. Album taps inside a grid are passed on to the selectionListener given to the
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
import android.widget.RelativeLayout;

import com.samsung.smartview.multimedia.model.Album;
import com.samsung.smartview.multimedia.model.Media;
import com.samsung.smartview.ui.multimedia.adapter.MusicAlbumTabGridItemAdapter;
import com.samsung.smartview.util.CompatibilityUtils;
import com.samsung.smartview.util.ResourceUtils;
import com.samsung.smartviewad.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;

public class PartyModeMusicAlbumTabAdapter<T extends Media> extends BaseAdapter {

    protected static final int TYPE_ITEM = 0;
    protected static final int TYPE_HEADER = 1;
    protected static final int TYPE_MAX_COUNT = TYPE_HEADER + 1;

    /**
     * Positions in data of the items added through addHeader, kept sorted and free of duplicates
     * by the TreeSet.
     */
    protected final Collection<Integer> headersSet = new TreeSet<Integer>();
    protected final List<T> data = new ArrayList<T>();
    protected final LayoutInflater inflater;

    protected static final int THUMB_WIDTH = CompatibilityUtils.isPhone() ? ResourceUtils.getDimension(R.dimen.dimen_98dp_w)
            : ResourceUtils.getDimension(R.dimen.dimen_80dp_w);
    protected static final int THUMB_HEIGHT = CompatibilityUtils.isPhone() ? ResourceUtils.getDimension(R.dimen.dimen_98dp_h)
            : ResourceUtils.getDimension(R.dimen.dimen_80dp_w);

    // Dummy item size
    private static final int SAMPLE_WIDTH = ResourceUtils.getDimension(R.dimen.dimen_1dp_w);
    private static final int SAMPLE_HEIGHT = ResourceUtils.getDimension(R.dimen.dimen_1dp_w);
    private boolean mMarginBottom;

    protected MusicAlbumTabGridItemAdapter adapter;
    private Activity activity;

    ListSelectionListener<Album> selectionListener;
    private static final int MARGIN_BOTTOM_NORMAL = CompatibilityUtils.isPhone() ? 0 : ResourceUtils
            .getDimension(R.dimen.dimen_30dp_h);
    private static final int MARGIN_BOTTOM = CompatibilityUtils.isPhone() ? ResourceUtils.getDimension(R.dimen.dimen_85dp_h)
            : ResourceUtils.getDimension(R.dimen.dimen_110dp_h);

    /**
     * Holds the album list of the most recently bound row; getView overwrites it on every real-row
     * bind, so it does not belong to any one row.
     */
    protected List<T> gridData = new ArrayList<>();

    /**
     * One entry per real row; each inner list holds the albums shown in that row's grid, and its
     * first album stands for the row in getItem.
     */
    List<List<Album>> list = new ArrayList<>();
    /**
     * Fixed when the adapter is built: one column on phones, otherwise 3 in portrait and 5 in
     * landscape, so a new orientation only applies to a new adapter instance.
     */
    private final int COLUMN_SIZE = CompatibilityUtils.isPhone() ? 1 : ResourceUtils
            .getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 3 : 5;
    private static final int ITEM_TYPE_NORMAL = 0;
    private static final int ITEM_TYPE_NORMAL_DUMMY = 1;
    private static final int ITEM_TYPE_MARGIN_BOTTOM = 2;
    /**
     * Must equal the number of distinct values getItemViewType returns (0, 1 and 2) so the list
     * keeps a separate recycle pool for each type.
     */
    private static final int ITEM_COUNT = 3;
    
    public PartyModeMusicAlbumTabAdapter(Activity activity, ListSelectionListener<Album> selectionListener) {
        this.activity = activity;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.selectionListener = selectionListener;
        // Sets mMarginBottom, so the spacer uses the taller MARGIN_BOTTOM height instead of
        // MARGIN_BOTTOM_NORMAL.
        setMarginBottom();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        ViewHolder holder = null;

        // A recycled convertView comes from the pool of the same view type, so only fresh views
        // need creating per type; only grid rows store a ViewHolder tag, and only grid rows read
        // it.
        if (view == null) {
            holder = new ViewHolder();
            switch (getItemViewType(position)) {
            case ITEM_TYPE_NORMAL:
                view = inflater.inflate(R.layout.multimedia_album_list_item, parent, false);
                holder.gridView = (GridView) view.findViewById(R.id.music_album_item_grid);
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
            // Raw-type cast that lets the row's List<Album> sit in the List<T> field; no element
            // is converted.
            gridData = (List<T>) (List) list.get(position);
            // A new grid adapter is built on each bind, so a recycled row never keeps the previous
            // row's albums.
            adapter = new MusicAlbumTabGridItemAdapter(activity, gridData,
                    new MusicAlbumTabGridItemAdapter.ListSelectionListener<Album>() {

                        @Override
                        public void onSelected(Album item) {
                            selectionListener.onSelected(item);
                        }
                    });
            
            holder.gridView.setAdapter(adapter);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.gridView.getLayoutParams();
            // Gives the grid enough height for all of its lines of albums, as computed by
            // getHeight.
            params.height = getHeight(gridData.size(), holder.gridView);
            break;
        case ITEM_TYPE_NORMAL_DUMMY:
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

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void addItem(final T item) {
        data.add(item);
    }

    public void addHeaderItemList(List<T> values) {
        gridData = values;
    }

    public void addHeader(final T item) {
        data.add(item);
        // The index just appended, size minus one, is recorded as a header position before
        // observers are told to refresh.
        headersSet.add(data.size() - 1);
        notifyDataSetChanged();
    }

    public void addAlbumList(List<Album> value) {
        list.add(value);
    }

    /**
     * Line count is the ceiling of albums over columns, times the fixed line height dimen_293dp_h;
     * size is a double so the division keeps its fraction, e.g. 7 albums in 3 columns gives
     * ceil(2.33) = 3 lines.
     */
    private int getHeight(double size, GridView gridView) {
        int res = 0;
        double no_columns = gridView.getNumColumns();
        res = (int) (Math.ceil(size / no_columns) * ResourceUtils
                .getDimension(R.dimen.dimen_293dp_h));
        return res;
    }

    private void setMarginBottom() {
        mMarginBottom = true;
    }

    @Override
    public int getCount() {
        // An empty row list returns 0, so not even the bottom spacer is shown.
        int size = list.size();
        if (size == 0) {
            return 0;
        }
        // With COLUMN_SIZE 3, 6 rows give 6 + 1 = 7, and 7 rows give (2 + 1) * 3 + 1 = 10: seven
        // real rows, two dummies and the spacer. On a phone, with one column, the count is size +
        // 1.
        return (size % COLUMN_SIZE == 0) ? size / COLUMN_SIZE * COLUMN_SIZE + 1 : (size / COLUMN_SIZE + 1)
                * COLUMN_SIZE + 1;
    }
    
    @Override
    public Album getItem(int position){
        // Each row list must hold at least one album or get(0) throws; dummy and spacer positions
        // return null.
        return position < list.size() ? list.get(position).get(0) : null;
    }
    
    @Override
    public int getItemViewType(int position) {
        // Positions below list.size() are real rows; among the padding positions, the last is the
        // spacer and the rest are dummies, e.g. with 10 items positions 7 and 8 are dummies and 9
        // is the spacer.
        return position < list.size() ? ITEM_TYPE_NORMAL : position
                == getCount() - 1 ? ITEM_TYPE_MARGIN_BOTTOM : ITEM_TYPE_NORMAL_DUMMY;
    }
    
    @Override
    public int getViewTypeCount() {
        return ITEM_COUNT;
    }

    private static final class ViewHolder {
        private GridView gridView;
    }

    public interface ListSelectionListener<T extends Media> {

        void onSelected(T item);
    }
}
