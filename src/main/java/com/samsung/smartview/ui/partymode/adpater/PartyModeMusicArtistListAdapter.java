/*
 * Binds an artist's songs for party mode and lets the user add or remove each song from the local
 * party list held by the shared PartyModeListManager. getView inflates one layout per row kind. It
 * numbers song rows, and it marks a song as selected when the manager's local items contain a
 * ListItem built from it. It loads album art into header rows through Picasso. A row click adds or
 * deletes the song, updates the UI's count, resets the Select All / Deselect All label and the
 * controller flag, and rebinds every row. Select-all and sub-action-bar callbacks from PartyModeUi
 * also rebind every row, so the selection marks follow the manager's list.
 */
package com.samsung.smartview.ui.partymode.adpater;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.smartview.multimedia.model.Album;
import com.samsung.smartview.multimedia.model.Media;
import com.samsung.smartview.multimedia.model.Music;
import com.samsung.smartview.multimedia.model.util.MusicUtil;
import com.samsung.smartview.partymode.control.MultiScreenController;
import com.samsung.smartview.partymode.list.PartyModeListManager;
import com.samsung.smartview.partymode.queue.model.ListItem.ListItem;
import com.samsung.smartview.ui.multimedia.util.MultiMediaUtil;
import com.samsung.smartview.ui.partymode.activity.PartyModeActivity;
import com.samsung.smartview.ui.partymode.ui.PartyModeUi;
import com.samsung.smartview.util.CompatibilityUtils;
import com.samsung.smartview.util.ResourceUtils;
import com.samsung.smartviewad.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.Map;

/**
 * Lists an artist's songs grouped under album headers. Type 1 rows are album headers. Type 0 rows
 * are songs, numbered by their place under their header.
 */
public class PartyModeMusicArtistListAdapter extends PartyModeListAdapter<Media> implements
        PartyModeUi.SelectAllListener,
        PartyModeUi.SubActionbarStateListener {

    private PartyModeActivity activity;
    private ListItem partyModeItem;
    /**
     * Looked up once at construction. The selection checks in getView and onClick read its local
     * items, so the selected state lives in the manager, not in this adapter.
     */
    private PartyModeListManager partyListManager = MultiScreenController.getInstance().getPartyModeListManager();
    private PartyModeUi ui;
    /**
     * Maps album id to Album. It is read once from the content resolver in the constructor and
     * never refilled, so an album that is not in it when the adapter is built gets no art.
     */
    private final Map<String, Album> albumsMap;
    /**
     * Song number last shown in a song row. Each number is worked out from the row's place
     * after its header, so the order in which rows are bound does not matter.
     */
    private int counter;
    /**
     * Number before the first song under each header.
     */
    private int mStart;

    /**
     * The thumb size depends on whether the device is a phone. loadImage swaps width and height
     * when the art is rotated.
     */
    protected static final int THUMB_WIDTH = CompatibilityUtils.isPhone() ? ResourceUtils
            .getDimension(R.dimen.dimen_98dp_w) : ResourceUtils.getDimension(R.dimen.dimen_80dp_w);
    protected static final int THUMB_HEIGHT = CompatibilityUtils.isPhone() ? ResourceUtils
            .getDimension(R.dimen.dimen_98dp_h) : ResourceUtils.getDimension(R.dimen.dimen_80dp_h);

    /**
     * The activity must be a PartyModeActivity because of the cast. The label is set from
     * ui.isAllItemsAdded before any row is bound, so it matches the party list from the start.
     */
    public PartyModeMusicArtistListAdapter(Activity mActivity,
            com.samsung.smartview.ui.partymode.adpater.PartyModeListAdapter.ListSelectionListener<Media> listSelectionListener) {
        super(mActivity, listSelectionListener);
        this.albumsMap = MusicUtil.getMapWithMusicAlbums(mActivity.getContentResolver());
        activity = (PartyModeActivity) mActivity;
        ui = activity.getController().getUI();
        ui.setOnSelectAllListener(this);
        if (ui.isAllItemsAdded()) {
            showDeSelectAll(mActivity);
        } else {
            showSelectAll(mActivity);
        }
        ui.setSubActionBarStateChangeListener(this);

    }

    /**
     * The label and the controller's select-all flag change together: the Select All text goes
     * with false and the Deselect All text goes with true, as in showDeSelectAll.
     */
    private void showSelectAll(Activity mActivity) {
        ui.getSelectAllText().setText(R.string.COM_SID_SELECT_ALL);
        ((PartyModeActivity) mActivity).getController().setSelectAll(false);
    }

    private void showDeSelectAll(Activity mActivity) {
        ui.getSelectAllText().setText(R.string.COM_SID_DESELECT_ALL_KR_CANCEL_ALL);
        ((PartyModeActivity) mActivity).getController().setSelectAll(true);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        int type = getItemViewType(position);
        // Only new rows look up their views. The views are kept in the holder tag, so recycled
        // rows skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            switch (type) {
            case TYPE_ITEM:
                convertView = inflater.inflate(R.layout.partymode_data_music_artist_list_item, null);
                holder.rowLayout = (RelativeLayout) convertView
                        .findViewById(R.id.partymode_music_artist_list_row_normal);
                holder.title = (TextView) convertView.findViewById(R.id.partymode_music_title);
                holder.artist = (TextView) convertView.findViewById(R.id.partymode_music_index);
                holder.selectedImage = (ImageView) convertView
                        .findViewById(R.id.partymode_music_artist_img_selected);
                holder.unSelectedImage = (ImageView) convertView
                        .findViewById(R.id.partymode_music_artist_img_unselected);
                holder.setDataContainer(convertView
                        .findViewById(R.id.partymode_data_music_artist_list_item));
                holder.unsupported = (ImageView) convertView
                        .findViewById(R.id.music_unsupported);
                holder.unsupported_background = convertView
                        .findViewById(R.id.music_unsupported_background);
                holder.imageDim = convertView.findViewById(R.id.image_dim);
                convertView.setTag(holder);
                break;
            case TYPE_HEADER:
                convertView = inflater.inflate(R.layout.partymode_artist_header_item, parent, false);
                holder.setHeaderTxt1((TextView) convertView
                        .findViewById(R.id.partymode_list_music_item_txt1));
                holder.setHeaderTxt2((TextView) convertView
                        .findViewById(R.id.partymode_list_music_item_txt2));
                holder.setHeaderTxt3((TextView) convertView
                        .findViewById(R.id.partymode_list_music_item_txt3));
                holder.getHeaderTxt3().setVisibility(View.VISIBLE);
                holder.setHeaderImg((ImageView) convertView
                        .findViewById(R.id.multi_media_grid_item_thumb));
                holder.getHeaderImg().setScaleType(ImageView.ScaleType.FIT_CENTER);
                holder.getHeaderImg().setImageDrawable(thumb);
                convertView.setTag(holder);
                // disable list item interaction
                convertView.setClickable(false);
                convertView.setFocusable(false);
                break;
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Media item = getItem(position);
        switch (type) {
        case TYPE_ITEM:
            final Music music = (Music) item;
            // A size string of "0" marks an empty file. Such a song shows the unsupported marker,
            // gets no click listener and cannot be selected.
            boolean iZeroByte = getItem(position).getSize().equalsIgnoreCase("0");
            holder.getTitle().setText(music.getTitle());
            // Songs read mStart + 1, mStart + 2, ... counted from the header above them.
            int first = position;
            // Walks back to the row just after the nearest header. Example: a header at 2 and
            // songs at 3 to 6; binding row 5 stops at first = 3, so counter = mStart + 5 - 3 + 1 =
            // mStart + 3. The walk takes one step per song above the row in its group.
            while (first > 0 && getItemViewType(first - 1) == TYPE_ITEM) {
                first--;
            }
            counter = mStart + position - first + 1;
            holder.getArtist().setText(Integer.toString(counter));
            holder.artist.setTextColor(activity.getResources().getColor(R.color.COLOR_BLACK));
            holder.title.setTextColor(activity.getResources().getColor(R.color.COLOR_BLACK));

            if (!iZeroByte) {
                holder.unsupported.setVisibility(View.GONE);
                holder.unsupported_background.setVisibility(View.GONE);
                // A new ListItem is built only for this lookup, so whether it matches depends on
                // how ListItem compares equal to the one already in the list.
                if (partyListManager.getLocalItems().contains(new ListItem(item))) {
                    holder.selectedImage.setVisibility(View.VISIBLE);
                    holder.unSelectedImage.setVisibility(View.INVISIBLE);
                    holder.imageDim.setVisibility(View.VISIBLE);
                } else {
                    holder.selectedImage.setVisibility(View.INVISIBLE);
                    holder.unSelectedImage.setVisibility(View.VISIBLE);
                    holder.imageDim.setVisibility(View.GONE);
                }
                // A fresh listener on each bind carries this row's holder and position, so a
                // recycled row never acts on the song it showed before.
                ArtistMusicListItemClickListener clickListener = new ArtistMusicListItemClickListener(holder, music,
                        position);
                holder.rowLayout.setOnClickListener(clickListener);
                holder.setPath(item.getPath());
            } else {
                // Clearing both listeners stops a recycled row from keeping the handler of a
                // playable song it showed earlier.
                holder.rowLayout.setOnClickListener(null);
                holder.rowLayout.setOnLongClickListener(null);
                holder.unsupported.setVisibility(View.VISIBLE);
                holder.unsupported_background.setVisibility(View.VISIBLE);
                holder.unSelectedImage.setVisibility(View.GONE);
                holder.selectedImage.setVisibility(View.GONE);
                holder.imageDim.setVisibility(View.GONE);
            }
            break;
        case TYPE_HEADER:
            Album album = (Album) item;
            // Header text comes from the Album object in the list itself. Only the art is looked
            // up in albumsMap.
            holder.setId(item.getId());
            holder.getHeaderTxt1().setText(album.getName());
            holder.getHeaderTxt2().setText(album.getArtist());
            holder.getHeaderTxt3().setText(album.getSongs());
            // The placeholder is set before loadImage, so a recycled header never shows another
            // album's art while loading or when this album has none.
            holder.getHeaderImg().setImageDrawable(thumb);
            loadImage(holder, position);
            break;
        }
        return convertView;
    }

    @Override
    protected Drawable initThumb() {
        return ResourceUtils.getDrawable(R.drawable.sv_multi_nocontent_m01);
    }

    @Override
    protected void loadImage(ViewHolder holder, int position) {

        final Media media = getItem(position);
        final Album album = albumsMap.get(media.getId());

        // load the album art only if the album has one
        if (album != null && album.getArt() != null && !album.getArt().isEmpty()) {

            int mImageWidth = THUMB_WIDTH;
            int mImageHeight = THUMB_HEIGHT;
            if (MultiMediaUtil.checkImageRotation(album.getArt())) {
                mImageWidth = THUMB_HEIGHT;
                mImageHeight = THUMB_WIDTH;
            }
            Picasso.with(activity).load(new File(album.getArt()))
                    .placeholder(thumb).resize(mImageWidth, mImageHeight)
                    .centerCrop().into(holder.getHeaderImg());
        } else {
            Picasso.with(activity).cancelRequest(holder.getHeaderImg());
        }

    }

    /**
     * Keeps the holder and position of the row it was set on. The Music argument is not stored;
     * each click reads the song again with getItem(position).
     */
    protected final class ArtistMusicListItemClickListener implements
            View.OnClickListener {

        ViewHolder holder;
        int position;

        ArtistMusicListItemClickListener(ViewHolder holder, final Music item,
                int pos) {
            this.holder = holder;
            position = pos;
        }

        @Override
        public void onClick(View v) {
            // Toggle. An unselected song is added and marked, and a selected one is deleted.
            // ui.addItemToMP and ui.removeItemFromMP keep the UI's count in step with the manager.
            if (!partyListManager.getLocalItems()
                    .contains(new ListItem(getItem(position)))) {
                holder.selectedImage.setVisibility(View.VISIBLE);
                holder.unSelectedImage.setVisibility(View.INVISIBLE);
                partyModeItem = new ListItem(getItem(position));
                MultiScreenController.getInstance().getPartyModeListManager()
                        .addLocalItem(partyModeItem);
                ui.addItemToMP();
                if (ui.isAllItemsAdded()) {
                    showDeSelectAll(activity);
                } else {
                    showSelectAll(activity);
                }
            } else {
                // On removal the label goes straight back to Select All, without asking
                // ui.isAllItemsAdded.
                showSelectAll(activity);
                holder.selectedImage.setVisibility(View.INVISIBLE);
                holder.unSelectedImage.setVisibility(View.VISIBLE);
                partyListManager.deleteItemFromLocalList(getItem(position));
                ui.removeItemFromMP();
            }
            // Rebinds every row so the dim overlay, which is set only in getView, catches up with
            // the change.
            notifyDataSetChanged();
        }
    }

    /**
     * Select all changes the state of every row.
     */
    @Override
    public void onSelectAll() {
        notifyDataSetChanged();
    }

    @Override
    public void onSubActionBarStateChanged() {
        notifyDataSetChanged();
    }

}
