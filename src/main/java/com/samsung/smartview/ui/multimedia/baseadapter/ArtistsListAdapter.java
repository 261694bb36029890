/*
 * Shows music artists as rows of a list that behave like a grid. getCount pads the artist count up
 * to a whole multiple of the column count and adds one trailing spacer. getItemViewType maps each
 * position to an artist, filler or spacer type, and getView builds or recycles the matching view.
 * Artist rows bind name, albums and tracks, start an asynchronous Picasso thumbnail load, and
 * forward taps to the selection listener. The spacer's height follows a flag that setMarginBottom
 * derives from the playback queue and edit mode, which the constructor and notifyAdapter refresh.
 */
package com.samsung.smartview.ui.multimedia.baseadapter;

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
import com.samsung.smartview.ui.multimedia.activity.MultiMediaActivity;
import com.samsung.smartview.ui.multimedia.adapter.MultiMediaBaseAdapterInterface;
import com.samsung.smartview.ui.multimedia.adapter.MultiMediaListAdapter;
import com.samsung.smartview.ui.multimedia.ui.MultiMediaUi;
import com.samsung.smartview.ui.multimedia.util.MultiMediaUtil;
import com.samsung.smartview.util.CompatibilityUtils;
import com.samsung.smartview.util.ResourceUtils;
import com.samsung.smartviewad.R;
import com.squareup.picasso.Picasso;

import java.io.File;

public class ArtistsListAdapter extends MultiMediaListAdapter<Artist> implements
        MultiMediaBaseAdapterInterface {

    private static final int ITEM_TYPE_NORMAL = 0;

    private static final int ITEM_TYPE_NORMAL_DUMMY = 1;

    private static final int ITEM_TYPE_MARGIN_BOTTOM = 2;

    private static final int ITEM_COUNT = 3;

    /**
     * Items per visual row: 1 on phones, 2 in portrait, 3 otherwise. The field is final, so it
     * stays fixed for this adapter's lifetime even if the orientation changes.
     */
    private final int COLUMN_SIZE = CompatibilityUtils.isPhone() ? 1 : 
        ResourceUtils.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 2 : 3;

    /**
     * Thumbnail size in pixels, chosen by device type once when the class loads; it also sizes the
     * filler cells.
     */
    protected static final int THUMB_WIDTH = CompatibilityUtils.isPhone() ?  ResourceUtils
            .getDimension(R.dimen.dimen_53dp_w) : 
                ResourceUtils.getDimension(R.dimen.dimen_80dp_w);

    protected static final int THUMB_HEIGHT = CompatibilityUtils.isPhone() ? ResourceUtils
            .getDimension(R.dimen.dimen_53dp_h) :  ResourceUtils.getDimension(R.dimen.dimen_80dp_h);

    /**
     * Spacer height used when the queue has no local items and edit mode is off; zero on phones.
     */
    private static final int MARGIN_BOTTOM_NORMAL = CompatibilityUtils.isPhone() ? 0 : 
        ResourceUtils.getDimension(R.dimen.dimen_30dp_h);
    
    /**
     * Taller spacer height, used while mMarginBottom is set.
     */
    private static final int MARGIN_BOTTOM = CompatibilityUtils.isPhone() ?
        ResourceUtils.getDimension(R.dimen.dimen_85dp_h) :  
            ResourceUtils.getDimension(R.dimen.dimen_110dp_h);
    
    protected Activity activity;
    
    private MultiMediaQueueManager queueManager;
    
    /**
     * Chooses which of the two spacer heights the last row gets; only setMarginBottom writes it.
     */
    private boolean mMarginBottom;
    
    private MultiMediaUi ui;

    public ArtistsListAdapter(Activity act, ListSelectionListener<Artist> listener) {
        super(act, listener);
        // The activity must be a MultiMediaActivity; any other Activity makes this cast throw
        // ClassCastException.
        ui = ((MultiMediaActivity) act).getController().getUI();                
        this.activity = act;
        // The queue manager comes from a custom system service that is looked up by name on the
        // activity.
        TwonkyService twonkyService = (TwonkyService) act
                .getSystemService("com.samsung.companion.TWONKY_CONTROLLER");
        queueManager = twonkyService.getQueueManager();
        // Runs last because it reads both queueManager and ui, which are assigned above.
        setMarginBottom();

    }

    @Override
    protected Drawable initThumb() {
        return ResourceUtils.getDrawable(R.drawable.sv_multi_nocontent_m01);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View currentView = convertView;
        int type = getItemViewType(position);
        // A fresh view is built for each type; only artist rows get a ViewHolder tag, while filler
        // and spacer rows are bare Views.
        if (currentView == null) {
            holder = new ViewHolder();
            switch (type) {
                case ITEM_TYPE_NORMAL:
                    currentView = inflater.inflate(R.layout.multimedia_data_music_artists_list_item, parent,
                            false);
                    holder.setTxt1((TextView) currentView.findViewById(R.id.tv_album_title));
                    holder.setThumb((ImageView) currentView.findViewById(R.id.artist_thumbnail));
                    holder.setTxt2((TextView) currentView.findViewById(R.id.tv_artist));
                    holder.setTxt3((TextView) currentView.findViewById(R.id.tv_artist_songs_count));
                    holder.setDataContainer(currentView
                            .findViewById(R.id.multi_media_list_music_artists_item_container));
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
            // The list hands back only a view of the same type, since getViewTypeCount reports all
            // three. For filler and spacer rows the tag is null, but holder is read only in the
            // artist branch.
            holder = (ViewHolder) currentView.getTag();
        }
        switch (type) {
            case ITEM_TYPE_NORMAL:
                Artist item = super.getItem(position);
                holder.getTxt1().setText(item.getName());
                holder.getTxt2().setText(item.getAlbums());
                holder.getTxt3().setText(item.getTracks());
                // Resetting to the placeholder first keeps a recycled row from showing the
                // previous artist's picture while the new one loads.
                holder.getThumb().setImageDrawable(thumb);
                loadImage(holder, position);
                // A new listener on each bind captures the artist now shown, so a recycled row
                // reports the right artist.
                holder.getDataContainer().setOnClickListener(new MusicArtistsItemClickListener(item));
                break;
            case ITEM_TYPE_NORMAL_DUMMY:
                // Filler cells pad the last visual row out to a full set of columns and ignore
                // taps.
                currentView.setLayoutParams(new AbsListView.LayoutParams(THUMB_WIDTH, THUMB_HEIGHT));
                currentView.setOnClickListener(null);
                break;
            case ITEM_TYPE_MARGIN_BOTTOM:
                // The height follows the flag as setMarginBottom last computed it, not the live
                // queue state.
                if (mMarginBottom) {
                    currentView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, MARGIN_BOTTOM));
                } else {
                    currentView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, MARGIN_BOTTOM_NORMAL));
                } 
                currentView.setOnClickListener(null);
                break;
        }
        return currentView;
    }
    
    @Override
    protected void loadImage(ViewHolder holder, int position) {
        Artist artist = super.getItem(position);
        if (artist != null) {
            // Only a non-empty path is loaded, and it is read as a local file.
            if (artist.getThumb() != null && !artist.getThumb().isEmpty()) {
                int imageWidth = THUMB_WIDTH;
                int imageHeight = THUMB_HEIGHT;
                
                // When checkImageRotation reports true, width and height are swapped, so a W x H
                // target becomes H x W to match the rotated image.
                if(MultiMediaUtil.checkImageRotation(artist.getThumb())) {
                    imageWidth = THUMB_HEIGHT;
                    imageHeight = THUMB_WIDTH;
                }

                // Picasso resizes the decoded bitmap to the target size and crops its centre,
                // showing the placeholder until the image is ready.
                Picasso.with(activity).load(new File(artist.getThumb())).placeholder(thumb)
                .resize(imageWidth, imageHeight).centerCrop().into(holder.getThumb()); 
            } else {
                // With no path, any load still aimed at this recycled ImageView is cancelled, so
                // an earlier artist's image cannot arrive later; the placeholder set in getView
                // stays.
                Picasso.with(activity).cancelRequest(holder.getThumb());
            }
        }
    }

    /**
     * Holds the artist bound when the row was last shown and passes it to the selection listener
     * on click.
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
    
    /**
     * This callback and the playback and queue callbacks below have empty bodies; the artist list
     * does not react to them.
     */
    @Override
    public void onQueueModeStartBroadcast() {
        
    }
    

    @Override
    public void onImageRendered() {
        
    }

    @Override
    public void onNextQueueItemPlay() {
        
    }

    @Override
    public void onTVDMRExit() {
        
    }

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
    public void onBadMediaHandleBroadcast(int playMode) {

    }
    @Override
    public void onMediaSendError(int playMode, int errorNumber) {

    }

    /**
     * The flag is recomputed before the refresh so the rebound spacer row uses the current height.
     */
    @Override
    public void notifyAdapter() {
        setMarginBottom();
        notifyDataSetChanged();
    }

    
    @Override
    public void onSubActionBarStateChanged() {
    }
    
    private void setMarginBottom() {
        // True when at least one local queue item exists or edit mode is on.
        if(queueManager.getLocalItems().size() > 0 || ui.isEditModeEnabled()) {
            mMarginBottom = true;
        } else {
            mMarginBottom = false;
        }
        
    }
    
    /**
     * Rounds the artist count up to a multiple of COLUMN_SIZE and adds one spacer. Example with 3
     * columns: 5 artists give remainder 2 and divident 1, so (1+1)*3+1 = 7 positions; 6 artists
     * give 6+1 = 7. With no artists there is no spacer either.
     */
    @Override
    public int getCount() {
        int count = data.size();
        if (count == 0) {
            return 0;
        } else {
            int remainder = count % COLUMN_SIZE;
            int divident = count / COLUMN_SIZE;
            if (remainder == 0) {
                return divident * COLUMN_SIZE + 1;
            } else {
                return ((divident + 1) * COLUMN_SIZE) + 1;
            }

        }
    }
    
    /**
     * Filler and spacer positions lie beyond the data and return null.
     */
    @Override
    public Artist getItem(int position) {
        if (position < data.size()) {
            return data.get(position);
        }
        return null;
    }

    /**
     * Positions below the artist count are artists, the final position is the spacer, and any in
     * between are filler. With 5 artists and 3 columns, positions 0-4 are artists, 5 is filler and
     * 6 is the spacer.
     */
    @Override
    public int getItemViewType(int position) {
        int type = 0;
        if (position < data.size()) {
            type = ITEM_TYPE_NORMAL;
        } else {
            if (position == getCount() - 1) {
                return ITEM_TYPE_MARGIN_BOTTOM;
            }
            type = ITEM_TYPE_NORMAL_DUMMY;
        }

        return type;
    }

    /**
     * Matches the three type constants so the list keeps a separate recycle pool for each type.
     */
    @Override
    public int getViewTypeCount() {
        return ArtistsListAdapter.ITEM_COUNT;
    }
}
