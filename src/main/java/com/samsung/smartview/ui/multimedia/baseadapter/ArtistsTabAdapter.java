/*
 * Shows music artists as a list whose rows each hold a GridView of artists, followed by one
 * trailing spacer row. Two collections drive it. data, filled by addItem or addHeader, sets how
 * many positions exist, while list, filled by addArtistList, supplies the artists for the grid at
 * each position, so list needs an entry for every position below data.size(). getView builds a
 * fresh ArtistTabGridAdapter on each bind, sizes the grid to show all of its rows, and passes taps
 * to the selection listener. Positions are padded to a multiple of the column count, and the
 * spacer height follows the playback queue and edit mode through setMarginBottom.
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
import android.widget.LinearLayout;

import com.samsung.smartview.multimedia.model.Artist;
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

public class ArtistsTabAdapter <T extends Media> extends BaseAdapter implements MultiMediaBaseAdapterInterface {
    protected static final int TYPE_ITEM = 0;
    protected static final int TYPE_HEADER = 1;
    protected static final int TYPE_MAX_COUNT = TYPE_HEADER + 1;

    private static final int ITEM_TYPE_NORMAL = 0;

    private static final int ITEM_TYPE_MARGIN_BOTTOM = 2;

    private static final int ITEM_TYPE_NORMAL_DUMMY = 1;

    private static final int ITEM_COUNT = 3;
    
    /**
     * Filler cell width: a single value on phones, and on tablets a value picked by the
     * orientation read when the adapter is created.
     */
    protected int THUMB_WIDTH = CompatibilityUtils.isPhone() ? ResourceUtils
            .getDimension(R.dimen.dimen_71dp_w) :
                ResourceUtils.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 
                        ResourceUtils.getDimension(R.dimen.dimen_369dp_w) : ResourceUtils.getDimension(R.dimen.dimen_403dp_w);

    /**
     * Filler cell height, chosen by device type.
     */
    protected int THUMB_HEIGHT = CompatibilityUtils.isPhone() ? ResourceUtils
            .getDimension(R.dimen.dimen_71dp_h) :  ResourceUtils.getDimension(R.dimen.dimen_1dp_h);

    private static final int MARGIN_BOTTOM_NORMAL = CompatibilityUtils.isPhone() ? 0 : 
        ResourceUtils.getDimension(R.dimen.dimen_30dp_h);
    
    private static final int MARGIN_BOTTOM = CompatibilityUtils.isPhone() ?
        ResourceUtils.getDimension(R.dimen.dimen_85dp_h) :  
            ResourceUtils.getDimension(R.dimen.dimen_110dp_h);
    
    
    /**
     * Holds the positions of entries added through addHeader; the TreeSet keeps them sorted and
     * drops duplicates.
     */
    protected final Collection<Integer> headersSet = new TreeSet<Integer>();

    /**
     * Sets the row count and the split between entries, filler and spacer, but not what each grid
     * shows.
     */
    protected final List<T> data = new ArrayList<T>();

    ListSelectionListener<Artist> selectionListener;

    protected final LayoutInflater inflater;

    /**
     * Holds the grid adapter from the most recent bind; every bind overwrites it, so it does not
     * track any particular row.
     */
    protected ArtistTabGridAdapter<Artist> adapter;

    /**
     * Holds the artists of the most recently bound row, overwritten on every bind.
     */
    protected List<T> gridData = new ArrayList<T>();
    
    protected Activity activity;
    
    /**
     * One artist sublist per row position; getView reads it to fill that row's grid.
     */
    List<List<Artist>> list = new ArrayList<List<Artist>>();
    
    private MultiMediaUi ui;
    
    private boolean marginBottom;
    
    private MultiMediaQueueManager queueManager;

    /**
     * In portrait Column size is 2
     * In landscape - Column size is 3
     * Phone - 1
     */
    private int COLUMN_SIZE = CompatibilityUtils.isPhone() ? 1 : 
        ResourceUtils.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 2 : 3;
    
    /**
     * Callback type the constructor takes; it receives the artist tapped in any row's grid.
     */
    public interface ListSelectionListener<T extends Media> {
        void onSelected(T item);
    }

    public ArtistsTabAdapter(Activity act, ListSelectionListener<Artist> listener) {
        // The activity must be a MultiMediaActivity, otherwise this cast throws
        // ClassCastException.
        this.activity = (MultiMediaActivity)act;
        ui = ((MultiMediaActivity) act).getController().getUI();                
        inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        selectionListener = listener;
        TwonkyService twonkyService = (TwonkyService) act.getSystemService("com.samsung.companion.TWONKY_CONTROLLER");
        queueManager = twonkyService.getQueueManager();
        // Called after ui and queueManager are set, since it reads both.
        setMarginBottom();
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        View currentView = convertView;
        int type = getItemViewType(position);
        if (currentView == null) {
            holder = new ViewHolder();
            switch (type) {
                case ITEM_TYPE_NORMAL:
                    currentView = inflater.inflate(R.layout.multimedia_music_artist_tab_items,parent, false);
                    holder.gridView = (GridView) currentView.findViewById(R.id.music_artist_item_grid);
                    currentView.setTag(holder);
                    break;
                case ITEM_TYPE_NORMAL_DUMMY:
                    currentView = new View(activity);
                    break;
                case ITEM_TYPE_MARGIN_BOTTOM:
                    currentView = new View(activity);
                    break;
            }
        } else {
            holder = (ViewHolder) currentView.getTag();
        }

        switch (type) {
            case ITEM_TYPE_NORMAL:
                // The row position indexes list directly, and the raw cast only retypes the
                // sublist; a position with no entry throws IndexOutOfBoundsException.
                gridData = (List<T>) (List) list.get(position);
                // A new grid adapter is built on each bind, and its callback forwards a tapped
                // artist to the outer listener.
                adapter = new ArtistTabGridAdapter<Artist>(activity, (List<Artist>) (List) gridData,
                        new ArtistTabGridAdapter.ListSelectionListener<Artist>() {

                            @Override
                            public void onSelected(Artist item) {
                                selectionListener.onSelected(item);
                            }
                        });
                holder.gridView.setAdapter(adapter);
            
                // The grid sits inside a list row, so its height is set to fit all of its rows.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)holder.gridView.getLayoutParams();
                params.height = getHeight(gridData.size(), holder.gridView);
                holder.gridView.setLayoutParams(params);

                // In edit mode setMarginBottom always yields true, so binding any artist row
                // switches the spacer to the tall height. Outside edit mode the flag is left as it
                // was.
                if (ui.isEditModeEnabled()) {
                    setMarginBottom();
                } 
                break;
            case ITEM_TYPE_NORMAL_DUMMY:
                // Filler rows take this tab's thumbnail size and ignore taps.
                currentView.setLayoutParams(new AbsListView.LayoutParams(THUMB_WIDTH, THUMB_HEIGHT));
                currentView.setOnClickListener(null);
                break;
            case ITEM_TYPE_MARGIN_BOTTOM:
                // The height follows the flag as last computed, not the live queue state.
                if (marginBottom) {
                    currentView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, MARGIN_BOTTOM));
                } else {
                    currentView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, MARGIN_BOTTOM_NORMAL));
                } 
                currentView.setOnClickListener(null);
                break;
        }
        return currentView;
    }

    /**
     * Only artist rows carry this tag; filler and spacer Views have none, and holder is not read
     * for them.
     */
    private static final class ViewHolder {
        private GridView gridView;
    }

    /**
     * Does not refresh the list; the caller must refresh it afterwards, for example through
     * notifyAdapter.
     */
    public void addItem(final T item) {
        data.add(item);
    }

    /**
     * Records the new entry's index, which is size minus one, and then refreshes. Example: adding
     * to 4 existing entries stores index 4.
     */
    public void addHeader(final T item) {
        data.add(item);
        headersSet.add(data.size() - 1);
        notifyDataSetChanged();
    }
    
    /**
     * Appends one row's artists without refreshing; the sublist's index becomes the row position
     * it fills.
     */
    public void addArtistList(List<Artist> item){
        list.add(item);
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Rows needed times a fixed row height. Example: 5 items in 2 columns gives ceil(2.5) = 3
     * rows. count is a double so the division is not truncated before ceil. A grid not yet
     * measured reports AUTO_FIT (-1) columns; its layout has one column, so at least one is used.
     */
    private int getHeight(double count, GridView gridView) {
        int height = 0;
        double no_columns = Math.max(1, gridView.getNumColumns());
        height = (int) (Math.ceil(count / no_columns) * ResourceUtils.getDimension(R.dimen.dimen_108dp_h));
        return height;
    }

    /**
     * Queue mode start needs no action in this tab.
     */
    @Override
    public void onQueueModeStartBroadcast() {
        
    }
    
    @Override
    public void onSubActionBarStateChanged() {
        if(!ui.isEditModeEnabled()) {
        }
    }
    
    /**
     * Recomputes the spacer flag before the refresh so the spacer row rebinds at the current
     * height.
     */
    @Override
    public void notifyAdapter() {
        setMarginBottom();

        notifyDataSetChanged();
    }
    
    private void setMarginBottom() {
        // True when at least one local queue item exists or edit mode is on.
        if(queueManager.getLocalItems().size() > 0 || ui.isEditModeEnabled()) {
            marginBottom = true;
        } else {
            marginBottom = false;
        }
    }
    
    
    /**
     * Rounds the entry count up to a multiple of COLUMN_SIZE and adds one spacer. Example with 2
     * columns: 3 entries give remainder 1 and divident 1, so (1+1)*2+1 = 5; 4 entries also give
     * 2*2+1 = 5. Zero entries give zero rows and no spacer.
     */
    @Override
    public int getCount() {
        int count = data.size();
        if (count==0) {
            return 0;
        } else {
            int remainder = count%COLUMN_SIZE;
            int divident = count/COLUMN_SIZE;
            if (remainder == 0) {
                return (divident)*COLUMN_SIZE + 1;
            }else {
                return ((divident + 1) * COLUMN_SIZE) + 1;
            }
            
        }
    }
    
    /**
     * Positions past the entries, which are filler and spacer, return null.
     */
    @Override
    public T getItem(int position) {
        if (position < data.size()) {
            return data.get(position);
        }
        return null;
    }

    /**
     * Entries come first, the final position is the spacer, and positions in between are filler.
     * With 3 entries and 2 columns, positions 0-2 are entries, 3 is filler and 4 is the spacer.
     */
    @Override
    public int getItemViewType(int position) {
        int type = 0;
        if (position < data.size()) {
            type = ITEM_TYPE_NORMAL;
        } else {
            if(position == getCount() - 1 ) {
                return ITEM_TYPE_MARGIN_BOTTOM;
            }
            type = ITEM_TYPE_NORMAL_DUMMY;
        }
        
        return type;
    }

    /**
     * Three view types, one for each ITEM_TYPE constant, so each has its own recycle pool.
     */
    @Override
    public int getViewTypeCount() {
        return ArtistsTabAdapter.ITEM_COUNT;
    }

    /**
     * This callback and the playback and queue callbacks below have empty bodies; the tab does not
     * react to them.
     */
    @Override
    public void onRenderingStarted() {
        
    }

    @Override
    public void onPlayFromTV() {
        
    }

    @Override
    public void onPauseFromTV() {
        
    }

    @Override
    public void displayMediaProgress(String currentDuration, String totalDuration) {
        
    }

    @Override
    public void onOtherMediaPushBroadcast() {
        
    }

    @Override
    public void onMediaPushBroadcast() {
        
    }

    @Override
    public void onRenderingFinished() {
        
    }

    @Override
    public void onImageRendered() {
        
    }

    @Override
    public void onBadMediaHandleBroadcast(int errorCode) {
        
    }
    @Override
    public void onMediaSendError(int errorCode, int errorMediaType) {
        
    }
    @Override
    public void onNextQueueItemPlay() {
        
    }
    
    @Override
    public void onTVDMRExit() {
        
    }

}
