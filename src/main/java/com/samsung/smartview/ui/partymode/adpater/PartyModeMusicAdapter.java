/*
 * Shows local songs in a grid of COLUMN_SIZE columns (1 on a phone, 2 on a tablet in portrait, 3
 * in landscape) so the user can pick songs for the party-mode list. The adapter registers itself
 * with PartyModeUi and redraws whenever select-all or the sub action bar changes. getCount pads
 * the song count up to a full last row with blank filler cells and adds one bottom margin cell,
 * and getItemViewType tells the three kinds of cell apart. Tapping a song toggles it in the
 * PartyModeListManager's local list and updates the select-all label and the controller's flag.
 * Zero-byte songs are shown as unsupported and have no click handling.
 */
package com.samsung.smartview.ui.partymode.adpater;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.smartview.multimedia.model.Album;
import com.samsung.smartview.multimedia.model.Music;
import com.samsung.smartview.multimedia.model.util.MusicUtil;
import com.samsung.smartview.partymode.control.MultiScreenController;
import com.samsung.smartview.partymode.list.PartyModeListManager;
import com.samsung.smartview.partymode.queue.model.ListItem.ListItem;
import com.samsung.smartview.ui.multimedia.ui.SelectionMode;
import com.samsung.smartview.ui.multimedia.util.MultiMediaUtil;
import com.samsung.smartview.ui.partymode.activity.PartyModeActivity;
import com.samsung.smartview.ui.partymode.ui.PartyModeUi;
import com.samsung.smartview.util.CompatibilityUtils;
import com.samsung.smartview.util.ResourceUtils;
import com.samsung.smartviewad.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PartyModeMusicAdapter extends PartyModeListAdapter<Music> implements PartyModeUi.SelectAllListener,
        PartyModeUi.SubActionbarStateListener {

    private Activity activity;

    /**
     * The caller's list itself is kept, not a copy; getCount, getItem and getItemViewType read it
     * instead of the base class's data list.
     */
    private List<Music> listItems;

    /**
     * Maps album id to Album, loaded once from the content resolver in the constructor; loadImage
     * uses it to find album art.
     */
    private final Map<String, Album> albumsMap;

    /**
     * Computed once per adapter at construction, so a new orientation only takes effect in a newly
     * created adapter.
     */
    private final int COLUMN_SIZE = CompatibilityUtils.isPhone() ? 1
            : ResourceUtils.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 2 : 3;

    /**
     * Three view types, numbered 0 to 2 below, as Android's recycling requires.
     */
    private static final int ITEM_COUNT = 3;

    private static final int ITEM_TYPE_NORMAL = 0;

    private static final int ITEM_TYPE_NORMAL_DUMMY = 1;

    private static final int ITEM_TYPE_MARGIN_BOTTOM = 2;

    /**
     * These hide the base class's thumbnail sizes, so code in this class uses these sizes (71dp on
     * a phone) for thumbnails and filler cells.
     */
    protected static final int THUMB_WIDTH = CompatibilityUtils.isPhone() ? ResourceUtils
            .getDimension(R.dimen.dimen_71dp_w) : ResourceUtils.getDimension(R.dimen.dimen_80dp_w);
    protected static final int THUMB_HEIGHT = CompatibilityUtils.isPhone() ? ResourceUtils
            .getDimension(R.dimen.dimen_71dp_h) : ResourceUtils.getDimension(R.dimen.dimen_80dp_h);

    protected static final int THUMB_WIDTH_PRESSED = ResourceUtils.getDimension(R.dimen.dimen_67dp_w);
    protected static final int THUMB_HEIGHT_PRESSED = ResourceUtils.getDimension(R.dimen.dimen_67dp_h);

    private PartyModeUi ui;

    private boolean mMarginBottom;

    /**
     * Bottom margin cell heights; on a phone the normal height is 0.
     */
    private static final int MARGIN_BOTTOM_NORMAL = CompatibilityUtils.isPhone() ? 0 : ResourceUtils
            .getDimension(R.dimen.dimen_30dp_h);

    private static final int MARGIN_BOTTOM = CompatibilityUtils.isPhone() ? ResourceUtils.getDimension(R.dimen.dimen_85dp_h)
            : ResourceUtils.getDimension(R.dimen.dimen_110dp_h);

    /**
     * Taken from the controller singleton when the adapter is created; selection state is read
     * from its local item list.
     */
    private PartyModeListManager partyListManager = MultiScreenController.getInstance().getPartyModeListManager();

    /**
     * The item most recently added to the local list by a tap.
     */
    private ListItem partyModeItem;

    public PartyModeMusicAdapter(Activity activity, List<Music> objects,
            ListSelectionListener<Music> selectionListener) {

        super(activity, selectionListener);
        this.activity = activity;

        this.listItems = new ArrayList<Music>();
        listItems.clear();
        // The casts assume the activity is a PartyModeActivity; any other activity throws
        // ClassCastException here.
        ui = ((PartyModeActivity)activity).getController().getUI();
        this.albumsMap = MusicUtil.getMapWithMusicAlbums(activity.getContentResolver());
        listItems = objects;

        // After these registrations, every select-all change or sub action bar change redraws the
        // grid through notifyDataSetChanged.
        this.ui.setOnSelectAllListener(this);
        ui.setSubActionBarStateChangeListener(this);

        // The label and controller flag start out matching whether every item is already in the
        // party list.
        if (ui.isAllItemsAdded()) {
            ui.getSelectAllText().setText(R.string.COM_SID_DESELECT_ALL_KR_CANCEL_ALL);
            ((PartyModeActivity)activity).getController().setSelectAll(true);
        } else {
            ui.getSelectAllText().setText(R.string.COM_SID_SELECT_ALL);
            ((PartyModeActivity)activity).getController().setSelectAll(false);
        }
        // This sets mMarginBottom to true, so the margin cell uses the taller MARGIN_BOTTOM
        // height.
        setMarginBottom();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View view = convertView;
        final int type = getItemViewType(position);
        if (view == null) {
            holder = new ViewHolder();
            switch (type) {
                case ITEM_TYPE_NORMAL:
                    // Inflated with a null root, so the row's own layout params are set by the
                    // list view rather than taken from the layout's root attributes.
                    view = inflater.inflate(R.layout.partymode_music_row, null);
                    holder.rowLayout = (RelativeLayout)view.findViewById(R.id.partymode_music_list_row_normal);
                    holder.title = (TextView)view.findViewById(R.id.partymode_music_title);
                    holder.artist = (TextView)view.findViewById(R.id.partymode_music_artist);
                    holder.thumbnail = (ImageView)view.findViewById(R.id.partymode_music_list_image);
                    holder.selectedImage = (ImageView)view.findViewById(R.id.img_selected);
                    holder.unSelectedImage = (ImageView)view.findViewById(R.id.img_unselected);
                    holder.setDataContainer(view.findViewById(R.id.partymode_music_list_row));
                    holder.unsupported = (ImageView)view.findViewById(R.id.music_unsupported);
                    holder.unsupported_background = view.findViewById(R.id.music_unsupported_background);
                    holder.imageDim = view.findViewById(R.id.image_dim);
                    view.setTag(holder);
                    break;
                // Filler and margin cells are plain Views with no tag, so holder stays null for
                // them; only the song branch below reads the holder.
                case ITEM_TYPE_NORMAL_DUMMY:
                    view = new View(activity);
                    break;
                case ITEM_TYPE_MARGIN_BOTTOM:
                    view = new View(activity);
                    break;
            }
        } else {
            holder = (ViewHolder)view.getTag();
        }

        switch (type) {
            case ITEM_TYPE_NORMAL: {
                Music item = getItem(position);
                // A song is zero-byte only when its size string equals "0" (ignoring case); a null
                // size counts as playable, the same rule getPlayableCount uses.
                boolean zeroByte = false;
                if (getItem(position) != null && getItem(position).getSize() != null) {
                    zeroByte = getItem(position).getSize().equalsIgnoreCase("0");
                }

                holder.getTitle().setText(item.getTitle());
                holder.getArtist().setText(item.getArtist());
                if (!zeroByte) {
                    holder.getDataContainer().setOnClickListener(
                            new MusicListItemClickListener(holder, item, position));
                    holder.setPath(item.getPath());
                }

                // Listeners are cleared because a recycled row may still carry those of a playable
                // song it showed before.
                if (zeroByte) {
                    holder.getDataContainer().setOnClickListener(null);
                    holder.rowLayout.setOnClickListener(null);
                    holder.rowLayout.setOnLongClickListener(null);
                    holder.unsupported.setVisibility(View.VISIBLE);
                    holder.unsupported_background.setVisibility(View.VISIBLE);
                    holder.unSelectedImage.setVisibility(View.GONE);
                    holder.selectedImage.setVisibility(View.GONE);
                    holder.imageDim.setVisibility(View.GONE);

                } else {
                    holder.unsupported.setVisibility(View.GONE);
                    holder.unsupported_background.setVisibility(View.GONE);
                    holder.rowLayout.setOnClickListener(new MusicListItemClickListener(holder, item, position));

                }

                // A song shows as selected when the UI is in select-all mode or when the local
                // list contains a ListItem built from it, so this depends on ListItem equality.
                if (!zeroByte) {
                    if (ui.getUiSelectionMode() != SelectionMode.PLAY_LIST_SELECT_ALL_MODE
                            && !partyListManager.getLocalItems().contains(new ListItem(getItem(position)))) {
                        holder.unSelectedImage.setVisibility(View.VISIBLE);
                        holder.selectedImage.setVisibility(View.INVISIBLE);
                        holder.imageDim.setVisibility(View.GONE);
                    } else {
                        holder.selectedImage.setVisibility(View.VISIBLE);
                        holder.unSelectedImage.setVisibility(View.INVISIBLE);
                        holder.imageDim.setVisibility(View.VISIBLE);
                    }
                }

                // Unlike the base getView, the image is reloaded on every bind, whatever path was
                // bound before.
                loadImage(holder, position);

                break;
            }
            case ITEM_TYPE_NORMAL_DUMMY:
                // Filler cells take the thumbnail size so that a partly filled last row keeps the
                // grid's cell size.
                view.setLayoutParams(new AbsListView.LayoutParams(THUMB_WIDTH, THUMB_HEIGHT));
                view.setOnClickListener(null);
                break;

            case ITEM_TYPE_MARGIN_BOTTOM:
                // The bottom cell adds blank space after the last row, full width and
                // MARGIN_BOTTOM or MARGIN_BOTTOM_NORMAL high.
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

    @Override
    protected Drawable initThumb() {
        return ResourceUtils.getDrawable(R.drawable.sv_multi_nocontent_m02);
    }

    /**
     * Loads album art looked up by the song's album id through Picasso, showing the no-content
     * drawable as the placeholder while it loads.
     */
    @Override
    protected void loadImage(ViewHolder holder, int position) {
        Music item = getItem(position);
        String albumId = item.getAlbumId();
        Album album = albumsMap.get(albumId);
        if (album != null && album.getArt() != null && !album.getArt().isEmpty()) {
            int imageWidth = THUMB_WIDTH;
            int imageHeight = THUMB_HEIGHT;

            // For art that checkImageRotation flags, width and height are swapped so resize and
            // centerCrop fit the rotated image.
            if (MultiMediaUtil.checkImageRotation(album.getArt())) {
                imageWidth = THUMB_HEIGHT;
                imageHeight = THUMB_WIDTH;
            }
            Picasso.with(activity).load(new File(album.getArt())).placeholder(thumb).resize(imageWidth, imageHeight)
                    .centerCrop().into(holder.getThumbnail());
        } else {
            // With no Album entry, or null or empty art, the no-content drawable is shown whole
            // instead of cropped.
            holder.getThumbnail().setScaleType(ImageView.ScaleType.FIT_CENTER);
            holder.getThumbnail().setImageDrawable(thumb);
        }

    }

    /**
     * Captures the holder, song and position at bind time; onClick looks the song up again through
     * getItem(position).
     */
    protected final class MusicListItemClickListener implements View.OnClickListener {
        private final Music item;

        ViewHolder holder;

        int position;

        MusicListItemClickListener(ViewHolder holder, Music item, int position) {
            this.item = item;
            this.holder = holder;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Any tap switches the UI into multi-select mode before toggling the song.
            ui.setUiSelectionMode(SelectionMode.MULTI_SELECT_MODE);
            if (!partyListManager.getLocalItems().contains(new ListItem(getItem(position)))) {
                holder.selectedImage.setVisibility(View.INVISIBLE);
                holder.unSelectedImage.setVisibility(View.VISIBLE);
                holder.imageDim.setVisibility(View.GONE);
                partyModeItem = new ListItem(getItem(position));
                MultiScreenController.getInstance().getPartyModeListManager().addLocalItem(partyModeItem);
                // Select-all turns on when the local list size reaches the playable song count. For
                // example, with 5 playable songs, the 5th pick flips the label.
                if (MultiScreenController.getInstance().getPartyModeListManager().getLocalItems().size() ==
                        getPlayableCount()) {
                    ui.getSelectAllText().setText(R.string.COM_SID_DESELECT_ALL_KR_CANCEL_ALL);
                    ((PartyModeActivity)activity).getController().setSelectAll(true);
                }
                // Called only on the add path, after the item is stored and the select-all state
                // checked.
                ui.addItemToMP();
            } else {
                holder.selectedImage.setVisibility(View.VISIBLE);
                holder.unSelectedImage.setVisibility(View.INVISIBLE);
                holder.imageDim.setVisibility(View.VISIBLE);

                // After a removal at least one song is unselected, so select-all is cleared and
                // the label goes back to select all.
                partyListManager.deleteItemFromLocalList(getItem(position));
                ((PartyModeActivity)activity).getController().setSelectAll(false);
                ui.getSelectAllText().setText(R.string.COM_SID_SELECT_ALL);
                ui.removeItemFromMP();
            }
            // Redrawing rebinds every visible row, so the selection icons follow the local list
            // after this toggle.
            notifyDataSetChanged();
        }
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

    /**
     * Counts songs that can be picked: null entries, null sizes and non-"0" sizes count. For
     * example, sizes "0", "123" and null give 2.
     */
    private int getPlayableCount() {
        int count = 0;
        for (Music music : listItems) {
            if (music == null || music.getSize() == null || !music.getSize().equalsIgnoreCase("0")) {
                count++;
            }
        }
        return count;
    }

    @Override
    public int getCount() {
        // With no songs there are no filler or margin cells either.
        int count = listItems.size();
        if (count == 0) {
            return 0;
        }
        // Rounds up to whole rows; for example, 5 songs in 2 columns give remainder 1, rows 2 + 1
        // = 3, 6 cells, plus the margin cell, 7.
        int remainder = count % COLUMN_SIZE;
        int divident = count / COLUMN_SIZE;
        if (remainder != 0) {
            divident++;
        }
        count = divident * COLUMN_SIZE;

        return count + 1;// add extra margin item
    }

    @Override
    public Music getItem(int position) {
        // Positions past the songs (filler and margin cells) return null.
        return position < listItems.size() ? listItems.get(position) : null;
    }

    @Override
    public int getItemViewType(int position) {
        // Songs fill the first positions, the last position is the margin cell, and any positions
        // between are filler; with COLUMN_SIZE 1 there is never filler.
        return position < listItems.size() ? ITEM_TYPE_NORMAL
                : position == (getCount() - 1) ? ITEM_TYPE_MARGIN_BOTTOM : ITEM_TYPE_NORMAL_DUMMY;
    }

    @Override
    public int getViewTypeCount() {
        return ITEM_COUNT;
    }

}
