/*
 * Shows albums as grid cells and pads the list so the last row is full and a spacer follows it.
 * getCount rounds the album count up to a multiple of COLUMN_SIZE and adds one. getItemViewType
 * maps each position to an album cell, an empty filler or the closing spacer, and getView inflates
 * or sizes a view to match. The spacer's height follows mMarginBottom, which setMarginBottom
 * derives from the queue manager's local items and the UI's edit mode, both at construction and on
 * each notifyAdapter call. Taps on an album cell go to the selection listener, and the rendering
 * and playback callbacks do nothing.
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

import com.samsung.smartview.multimedia.model.Album;
import com.samsung.smartview.multimedia.queue.MultiMediaQueueManager;
import com.samsung.smartview.service.twonky.TwonkyService;
import com.samsung.smartview.ui.multimedia.activity.MultiMediaActivity;
import com.samsung.smartview.ui.multimedia.adapter.MultiMediaListAdapter;
import com.samsung.smartview.ui.multimedia.ui.MultiMediaUi;
import com.samsung.smartview.ui.multimedia.util.MultiMediaUtil;
import com.samsung.smartview.util.CompatibilityUtils;
import com.samsung.smartview.util.ResourceUtils;
import com.samsung.smartviewad.R;
import com.squareup.picasso.Picasso;

import java.io.File;

public class AlbumsListAdapter extends MultiMediaListAdapter<Album> {

    /**
     * Number of view types reported by getViewTypeCount; each ITEM_TYPE_ value must stay below it
     * so the list can recycle views separately per type.
     */
    private static final int ITEM_COUNT = 3;
    private static final int ITEM_TYPE_NORMAL = 0;
    private static final int ITEM_TYPE_NORMAL_DUMMY = 1;
    private static final int ITEM_TYPE_MARGIN_BOTTOM = 2;

    protected static final int THUMB_WIDTH = ((CompatibilityUtils.isPhone()) ? ResourceUtils.getDimension(R.dimen.dimen_98dp_w) : ResourceUtils
            .getDimension(R.dimen.dimen_80dp_w) );
    protected static final int THUMB_HEIGHT = ((CompatibilityUtils.isPhone()) ? ResourceUtils.getDimension(R.dimen.dimen_98dp_h) : ResourceUtils
            .getDimension(R.dimen.dimen_80dp_h) );

    /**
     * Spacer heights: MARGIN_BOTTOM when mMarginBottom is set, otherwise MARGIN_BOTTOM_NORMAL,
     * which is zero on phones.
     */
    private static final int MARGIN_BOTTOM_NORMAL = ((CompatibilityUtils.isPhone()) ? 0 : ResourceUtils.getDimension(R.dimen.dimen_30dp_h));
    private static final int MARGIN_BOTTOM = ((CompatibilityUtils.isPhone()) ? ResourceUtils.getDimension(R.dimen.dimen_85dp_h) : ResourceUtils
            .getDimension(R.dimen.dimen_110dp_h)  );

    private boolean mMarginBottom;
    private MultiMediaUi ui;
    /**
     * Columns per grid row: one on phones, and on other devices two in portrait and three in
     * landscape. It is fixed when the adapter is created, so the padding matches a new orientation
     * only in a new adapter.
     */
    private final int COLUMN_SIZE = ((CompatibilityUtils.isPhone()) ? 1 : ((ResourceUtils.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) ? 2 : 3));
    private MultiMediaQueueManager queueManager;

    /**
     * The activity must be a MultiMediaActivity, because it is cast to reach the UI.
     * setMarginBottom runs last because it reads both ui and queueManager.
     */
    public AlbumsListAdapter(final Activity activity, ListSelectionListener<Album> selection) {
        super(activity, selection);
        ui = ((MultiMediaActivity) activity).getController().getUI();
        TwonkyService twonkyService = (TwonkyService) activity.getSystemService("com.samsung.companion.TWONKY_CONTROLLER");
        queueManager = twonkyService.getQueueManager();

        setMarginBottom();
    }

    @Override
    protected Drawable initThumb() {
        return ResourceUtils.getDrawable(R.drawable.sv_multi_nocontent_m01);
    }

    @Override
    public View getView(final int position, View view, final ViewGroup viewGroup) {
        final int rowType = this.getItemViewType(position);

        ViewHolder holder = null;

        // Only album cells get a holder tag. Filler and spacer views are bare Views, so for them
        // holder stays null when recycled and is never read.
        if (view == null) {
            holder = new ViewHolder();

            switch (rowType) {
            case ITEM_TYPE_NORMAL:
                view = inflater.inflate(R.layout.multimedia_data_music_artists_list_item,viewGroup, false);
                holder.setTxt1((TextView) view.findViewById(R.id.tv_album_title));
                // This layout is shared with artist rows, so here the album-count text is hidden
                // and tv_artist shows the artist name in the light typeface.
                view.findViewById(R.id.tv_artist_album_count_title).setVisibility(View.GONE);
                holder.setTxt2((TextView) view.findViewById(R.id.tv_artist));
                holder.getTxt2().setTypeface(ResourceUtils.getLightTypeFace());
                holder.setTxt3((TextView) view.findViewById(R.id.tv_artist_songs_count));
                holder.setThumb((ImageView) view.findViewById(R.id.artist_thumbnail));
                holder.setDataContainer(view.findViewById(R.id.multi_media_list_music_artists_item_container));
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
            // Normal positions are always below data.size(), so item is non-null here.
            final Album item = super.getItem(position);
            holder.getTxt1().setText(item.getName());
            holder.getTxt2().setText( (item.getArtist() == null || item.getArtist().isEmpty() ) ? "n/a" : item.getArtist());
            holder.getTxt3().setText(item.getSongs());
            holder.getThumb().setImageDrawable(thumb);
            loadImage(holder, position);
            // A new listener is created on every bind and captures this album, so a recycled cell
            // reports the album it shows now.
            holder.getDataContainer().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    selectionListener.onSelected(item);
                }
            });

            break;

        case ITEM_TYPE_MARGIN_BOTTOM:
            if (mMarginBottom)
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, MARGIN_BOTTOM));
            else
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, MARGIN_BOTTOM_NORMAL));

            view.setOnClickListener(null);
            break;


        case ITEM_TYPE_NORMAL_DUMMY:
            // Filler cells fill the empty slots of the last row and are sized like a thumbnail.
            view.setLayoutParams(new AbsListView.LayoutParams(THUMB_WIDTH, THUMB_HEIGHT));
            view.setOnClickListener(null);
            break;
        }

        return view;
    }

    @Override
    protected void loadImage(ViewHolder holder, final int position) {
        final Album item = super.getItem(position);
        if (item != null && item.getArt() != null && !item.getArt().isEmpty()) {
            int widthAux = THUMB_WIDTH;
            int heightAux = THUMB_HEIGHT;

            // if image is rotated then just change width and height in picasso
            if (MultiMediaUtil.checkImageRotation(item.getArt())) {
                widthAux = THUMB_HEIGHT;
                heightAux = THUMB_WIDTH;
            }
            Picasso.with(activity).load(new File(item.getArt())).placeholder(thumb).resize(widthAux, heightAux).centerCrop().into(holder.getThumb());
        } else {
            Picasso.with(activity).cancelRequest(holder.getThumb());
        }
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
    public void onBadMediaHandleBroadcast(int playMode) {
    }

    @Override
    public void onMediaSendError(int playMode, int errorNumber) {
    }

    @Override
    public void onQueueModeStartBroadcast() {

    }

    @Override
    public void onNextQueueItemPlay() {

    }

    /**
     * The spacer flag is recomputed before notifying, so the spacer redrawn by the following
     * getView calls reflects the current queue and edit mode.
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
        if (queueManager.getLocalItems().size() > 0 || ui.isEditModeEnabled()) {
            mMarginBottom = true;
        } else
            mMarginBottom = false;
    }

    @Override
    public int getCount() {
        // Empty data gives zero, so there is no spacer either. For example, 5 albums with
        // COLUMN_SIZE 2 give remainder 1 and divident 2, so 2*3=6 slots plus 1 spacer makes 7:
        // positions 0-4 are albums, 5 is a filler and 6 is the spacer. With 4 albums the count is
        // 5 and there is no filler.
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

    /**
     * Padding positions at or past data.size() have no album and return null; loadImage checks for
     * null.
     */
    @Override
    public Album getItem(final int position) {
        if (position < data.size())
            return data.get(position);
        else
            return null;

    }

    @Override
    public int getItemViewType(final int position) {
            // Positions below data.size() are albums, the last position is the spacer, and any
            // position between them is a filler.
            return (position < data.size() ? ITEM_TYPE_NORMAL : ((position == getCount() - 1) ? ITEM_TYPE_MARGIN_BOTTOM : ITEM_TYPE_NORMAL_DUMMY));
    }

    @Override
    public int getViewTypeCount() {
        return ITEM_COUNT;
    }
}
