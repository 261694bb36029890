/*
 * Backs a party-mode music grid in which each row shows a track's title, artist and album-art
 * thumbnail, and a tap adds the track to or removes it from the party-mode local list held by the
 * shared list manager. getView reuses rows through a ViewHolder and hands them to inflateListItem,
 * which sets the selected mark from that list and attaches click listeners. Tracks whose size
 * string is "0" are drawn as unsupported and get no listeners. Each click updates the list, then
 * checkSelectState recounts selections to switch the select-all label and controller flag, and
 * notifyDataSetChanged redraws every row from the new list.
 */
package com.samsung.smartview.ui.partymode.adpater;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.samsung.smartview.multimedia.model.Album;
import com.samsung.smartview.multimedia.model.Music;
import com.samsung.smartview.multimedia.model.util.MusicUtil;
import com.samsung.smartview.partymode.control.MultiScreenController;
import com.samsung.smartview.partymode.list.PartyModeListManager;
import com.samsung.smartview.partymode.queue.model.ListItem.ListItem;
import com.samsung.smartview.ui.components.view.RegularFontButton;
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
import java.util.Set;

public class PartyModeMusicTabAdapter extends PartyModeListAdapter<Music> {
    /**
     * The constructor replaces this empty list with the caller's list reference itself, not a
     * copy, so count, item lookup and selection counting all read that same list.
     */
    private List<Music> data = new ArrayList<Music>();
    /**
     * Phones use the 71dp dimensions and other devices the 80dp ones; loadImage passes these to
     * the image resize step.
     */
    protected static final int THUMB_WIDTH = CompatibilityUtils.isPhone() ? ResourceUtils.getDimension(R.dimen.dimen_71dp_w) : ResourceUtils
            .getDimension(R.dimen.dimen_80dp_w);
    protected static final int THUMB_HEIGHT = CompatibilityUtils.isPhone() ? ResourceUtils.getDimension(R.dimen.dimen_71dp_h) : ResourceUtils
            .getDimension(R.dimen.dimen_80dp_h);
    protected static final int THUMB_WIDTH_PRESSED = ResourceUtils.getDimension(R.dimen.dimen_67dp_w);
    protected static final int THUMB_HEIGHT_PRESSED = ResourceUtils.getDimension(R.dimen.dimen_67dp_h);

    /**
     * Album lookup keyed by album id, read from the content resolver once at construction and not
     * refreshed anywhere in this adapter.
     */
    private final Map<String, Album> albumsMap;
    private GridView gridView;
    private ListItem partyModeItem;
    private PartyModeListManager partyListManager;
    private Activity activity;
    private PartyModeUi ui;

    public PartyModeMusicTabAdapter(Activity activity, GridView gridView, List<Music> objects, ListSelectionListener<Music> selectionListener) {
        super(activity, selectionListener);
        partyListManager = MultiScreenController.getInstance().getPartyModeListManager();
        this.activity = activity;
        // Requires the hosting activity to be a PartyModeActivity; any other activity fails this
        // cast with a ClassCastException.
        ui = ((PartyModeActivity) activity).getController().getUI();
        albumsMap = MusicUtil.getMapWithMusicAlbums(activity.getContentResolver());
        data = objects;
        this.gridView = gridView;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        final PartyModeMusicTabAdapter.ViewHolder holder;
        // A null convertView means a fresh row, so its child views are looked up once and cached
        // in a holder stored as the view's tag; recycled rows take the holder back from the tag.
        if (convertView == null) {
            holder = new PartyModeMusicTabAdapter.ViewHolder();
            view = inflater.inflate(R.layout.partymode_music_row, null);
            holder.setRowLayout((RelativeLayout) view.findViewById(R.id.partymode_music_list_row_normal));
            holder.setTitle((TextView) view.findViewById(R.id.partymode_music_title));
            holder.setArtist((TextView) view.findViewById(R.id.partymode_music_artist));
            holder.setThumbnail((ImageView) view.findViewById(R.id.partymode_music_list_image));
            holder.selectedImage = (ImageView) view.findViewById(R.id.img_selected);
            holder.unSelectedImage = (ImageView) view.findViewById(R.id.img_unselected);
            holder.setDataContainer(view.findViewById(R.id.partymode_music_list_row));
            holder.unsupported = (ImageView) view.findViewById(R.id.music_unsupported);
            holder.unsupported_background = view.findViewById(R.id.music_unsupported_background);
            holder.imageDim = view.findViewById(R.id.image_dim);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (PartyModeMusicTabAdapter.ViewHolder) view.getTag();
        }
        Music album = getItem(position);
        inflateListItem(position, holder, album);
        return view;
    }

    /**
     * Because rows are recycled, every branch here must set visibility and listeners explicitly,
     * or a row would keep state left over from the track it showed before.
     */
    private void inflateListItem(final int position, PartyModeMusicTabAdapter.ViewHolder holder, Music item) {
        boolean zeroByte = false;
        // A null size counts as playable; only a size string equal to "0", ignoring case, marks
        // the track as zero-byte.
        if (getItem(position) != null && getItem(position).getSize() != null)
            zeroByte = getItem(position).getSize().equalsIgnoreCase("0") ? true : false;
        holder.getTitle().setText(item.getTitle());
        holder.getArtist().setText(item.getArtist());
        if (!zeroByte) {
            holder.getDataContainer().setOnClickListener(new MusicListItemClickListener(holder, item, position));
            holder.setPath(item.getPath());
        }
        // Clearing all three listeners matters on recycled rows: without it a zero-byte row could
        // keep a click handler bound to the track it showed earlier.
        if (zeroByte) {
            holder.getDataContainer().setOnClickListener(null);
            holder.getRowLayout().setOnClickListener(null);
            holder.getRowLayout().setOnLongClickListener(null);
            holder.unsupported.setVisibility(View.VISIBLE);
            holder.unsupported_background.setVisibility(View.VISIBLE);
            holder.unSelectedImage.setVisibility(View.GONE);
            holder.selectedImage.setVisibility(View.GONE);
            holder.imageDim.setVisibility(View.GONE);
        } else {
            holder.unsupported.setVisibility(View.GONE);
            holder.unsupported_background.setVisibility(View.GONE);
            holder.getRowLayout().setOnClickListener(new MusicListItemClickListener(holder, item, position));
        }

        if (!zeroByte) {
            // A row shows as selected when the UI is in select-all mode or the local list contains
            // a ListItem wrapping this track; the contains check therefore depends on how ListItem
            // defines equality.
            if (ui.getUiSelectionMode() == SelectionMode.PLAY_LIST_SELECT_ALL_MODE || partyListManager.getLocalItems().contains(new ListItem(getItem(position)))) {
                holder.selectedImage.setVisibility(View.VISIBLE);
                holder.unSelectedImage.setVisibility(View.INVISIBLE);
                holder.imageDim.setVisibility(View.VISIBLE);
            } else {
                holder.unSelectedImage.setVisibility(View.VISIBLE);
                holder.selectedImage.setVisibility(View.INVISIBLE);
                holder.imageDim.setVisibility(View.GONE);
            }
        }
        // The holder's static type is this class's ViewHolder, so this call resolves to the
        // overload below, not to the base-class override.
        loadImage(holder, position);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Music getItem(int position) {
        return data.get(position);
    }

    @Override
    protected Drawable initThumb() {
        // Builds the no-content drawable from resources each time it is called.
        return ResourceUtils.getDrawable(R.drawable.sv_multi_nocontent_m02);
    }

    /**
     * Deliberately empty; rows of this adapter are drawn through the overload taking this class's
     * ViewHolder.
     */
    @Override
    protected void loadImage(PartyModeListAdapter<Music>.ViewHolder holder, int position) {
        // not to use
    }

    protected void loadImage(PartyModeMusicTabAdapter.ViewHolder holder, int position) {
        Music item = getItem(position);
        final String albumId = item.getAlbumId();
        final Album album = albumsMap.get(albumId);
        // With no album entry, or an album whose art path is null or empty, the thumbnail shows
        // the inherited thumb drawable, fitted centered.
        if (album == null || album.getArt() == null || album.getArt().isEmpty()) {
            holder.getThumbnail().setScaleType(ImageView.ScaleType.FIT_CENTER);
            holder.getThumbnail().setImageDrawable(thumb);
        } else {
            int imageWidth = THUMB_WIDTH;
            int imageHeight = THUMB_HEIGHT;
            // When the rotation check is true, the target size is swapped; for example a phone's
            // 71dp_w by 71dp_h target becomes 71dp_h by 71dp_w before the image is cropped.
            if (MultiMediaUtil.checkImageRotation(album.getArt())) {
                imageWidth = THUMB_HEIGHT;
                imageHeight = THUMB_WIDTH;
            }
            // Picasso loads the art file with thumb as placeholder, scales it to the target size
            // and center-crops it into the thumbnail view.
            Picasso.with(activity).load(new File(album.getArt()))
                    .placeholder(thumb)
                    .resize(imageWidth, imageHeight)
                    .centerCrop()
                    .into(holder.getThumbnail());
        }
    }

    /**
     * Caches a row's child views; getView fills only the row layout, title, artist, thumbnail, the
     * selected and unselected marks, the unsupported icon and background, the dim overlay and the
     * data container, so the other fields stay null for rows built here.
     */
    public final class ViewHolder {
        RelativeLayout rowLayout;
        RelativeLayout multiSelect;
        TextView title;
        TextView artist;
        ImageView thumbnail;
        RelativeLayout rowPlayingLayout;
        TextView titlePlaying;
        TextView artistPlaying;
        ImageView thumbnailPlaying;
        SeekBar seekBar;
        ProgressBar progressBar;
        ImageView uploadArrow;
        ImageView shareIcon;
        TextView currentDuration;
        TextView totalDuration;
        ImageView selectCheckIconSelected;
        ImageView selectCheckIconNormal;
        ImageView selectedImage;
        ImageView unsupported;
        View unsupported_background;
        ImageView unSelectedImage;
        View imageDim;
        private TextView txt1;
        private TextView txt2;
        private TextView txt3;
        private TextView txt4;
        private ImageView thumb;
        private ImageView dim;
        private View dataContainer;
        /**
         * Set only for playable tracks, so on a recycled zero-byte row it keeps whatever path was
         * set before.
         */
        private String path;
        private String id;
        private TextView headerTxt1;
        private TextView headerTxt2;
        private TextView headerTxt3;
        private ImageView headerImg;
        private View focusPlay;
        private Set<View> clickShifts;
        RegularFontButton pauseButton;
        RegularFontButton playButton;

        public RelativeLayout getRowLayout() {
            return rowLayout;
        }

        public void setRowLayout(RelativeLayout rowLayout) {
            this.rowLayout = rowLayout;
        }

        public RelativeLayout getRowPlayingLayout() {
            return rowPlayingLayout;
        }

        public void setRowPlayingLayout(RelativeLayout rowPlayingLayout) {
            this.rowPlayingLayout = rowPlayingLayout;
        }

        public RelativeLayout getMultiSelect() {
            return multiSelect;
        }

        public void setMultiSelect(RelativeLayout multiSelect) {
            this.multiSelect = multiSelect;
        }

        public TextView getTitle() {
            return title;
        }

        public void setTitle(TextView title) {
            this.title = title;
        }

        public TextView getArtist() {
            return artist;
        }

        public void setArtist(TextView artist) {
            this.artist = artist;
        }

        public ImageView getThumbnail() {
            return thumbnail;
        }

        public void setThumbnail(ImageView thumbnail) {
            this.thumbnail = thumbnail;
        }

        public TextView getTitlePlaying() {
            return titlePlaying;
        }

        public void setTitlePlaying(TextView titlePlaying) {
            this.titlePlaying = titlePlaying;
        }

        public TextView getArtistPlaying() {
            return artistPlaying;
        }

        public void setArtistPlaying(TextView artistPlaying) {
            this.artistPlaying = artistPlaying;
        }

        public ImageView getThumbnailPlaying() {
            return thumbnailPlaying;
        }

        public void setThumbnailPlaying(ImageView thumbnailPlaying) {
            this.thumbnailPlaying = thumbnailPlaying;
        }

        public SeekBar getSeekBar() {
            return seekBar;
        }

        public void setSeekBar(SeekBar progressbar) {
            this.seekBar = progressbar;
        }

        public TextView getCurrentDuration() {
            return currentDuration;
        }

        public void setCurrentDuration(TextView currentDuration) {
            this.currentDuration = currentDuration;
        }

        public TextView getTotalDuration() {
            return totalDuration;
        }

        public void setTotalDuration(TextView totalDuration) {
            this.totalDuration = totalDuration;
        }

        public TextView getTxt1() {
            return txt1;
        }

        public void setTxt1(TextView txt1) {
            this.txt1 = txt1;
        }

        public TextView getTxt2() {
            return txt2;
        }

        public void setTxt2(TextView txt2) {
            this.txt2 = txt2;
        }

        public TextView getTxt3() {
            return txt3;
        }

        public void setTxt3(TextView txt3) {
            this.txt3 = txt3;
        }

        public TextView getTxt4() {
            return txt4;
        }

        public void setTxt4(TextView txt4) {
            this.txt4 = txt4;
        }

        public ImageView getThumb() {
            return thumb;
        }

        public void setThumb(ImageView thumb) {
            this.thumb = thumb;
        }

        public ImageView getDim() {
            return dim;
        }

        public void setDim(ImageView dim) {
            this.dim = dim;
        }

        public View getDataContainer() {
            return dataContainer;
        }

        public void setDataContainer(View dataContainer) {
            this.dataContainer = dataContainer;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public TextView getHeaderTxt1() {
            return headerTxt1;
        }

        public void setHeaderTxt1(TextView header) {
            this.headerTxt1 = header;
        }

        public TextView getHeaderTxt2() {
            return headerTxt2;
        }

        public void setHeaderTxt2(TextView headerTxt2) {
            this.headerTxt2 = headerTxt2;
        }

        public TextView getHeaderTxt3() {
            return headerTxt3;
        }

        public void setHeaderTxt3(TextView headerTxt3) {
            this.headerTxt3 = headerTxt3;
        }

        public ImageView getHeaderImg() {
            return headerImg;
        }

        public void setHeaderImg(ImageView headerImg) {
            this.headerImg = headerImg;
        }

        public View getFocusPlay() {
            return focusPlay;
        }

        public void setFocusPlay(View focusPlay) {
            this.focusPlay = focusPlay;
        }

        public Set<View> getClickShifts() {
            return clickShifts;
        }
    }

    /**
     * Captures the holder, track and position at bind time; a new instance is made for every bind,
     * so a recycled row never keeps an old position.
     */
    protected final class MusicListItemClickListener implements View.OnClickListener {

        private final Music item;
        PartyModeMusicTabAdapter.ViewHolder holder;
        int position;

        MusicListItemClickListener(PartyModeMusicTabAdapter.ViewHolder holder, Music item, int position) {
            this.item = item;
            this.holder = holder;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Any tap moves the UI into multi-select mode before the list is changed.
            ui.setUiSelectionMode(SelectionMode.MULTI_SELECT_MODE);
            // The visibility changes made in this branch and the other are short-lived:
            // notifyDataSetChanged at the end rebinds every row, and inflateListItem then sets the
            // marks from the list's new contents.
            if (partyListManager.getLocalItems().contains(new ListItem(getItem(position)))) {
                holder.selectedImage.setVisibility(View.VISIBLE);
                holder.unSelectedImage.setVisibility(View.INVISIBLE);
                // The track is removed before checkSelectState runs, so the recount already
                // excludes it.
                partyListManager.deleteItemFromLocalList(getItem(position));
                checkSelectState();
                ui.removeItemFromMP();
            } else {
                holder.selectedImage.setVisibility(View.INVISIBLE);
                holder.unSelectedImage.setVisibility(View.VISIBLE);
                // The new ListItem is also kept in a field, which always holds the item added most
                // recently by any row's click.
                partyModeItem = new ListItem(getItem(position));
                MultiScreenController.getInstance().getPartyModeListManager().addLocalItem(partyModeItem);
                ui.addItemToMP();
                checkSelectState();
            }
            notifyDataSetChanged();
        }

        /**
         * Decides whether every playable track is selected by comparing a count of selected tracks
         * with the total of playable ones; tracks with a null path or a size of "0" are left out
         * of both counts, and null entries fail the instanceof check and are skipped too.
         */
        public void checkSelectState() {
            int selectedMusicItemsCount = 0;
            // Selection is matched by file path string, so two tracks sharing a path are both
            // counted as selected if that path is in the local list.
            List<String> pathArray = new ArrayList<String>();
            for (int i = 0; i < MultiScreenController.getInstance().getPartyModeListManager().getLocalItems().size(); i++) {
                pathArray.add(MultiScreenController.getInstance().getPartyModeListManager().getLocalItems().get(i).getMedia().getPath());
            }

            for (int i = 0; i < data.size(); i++) {
                if (data.get(i) instanceof Music) {
                    if ((data.get(i).getPath() == null) || ("0".equalsIgnoreCase(data.get(i).getSize()))) {
                        continue;
                    } else if (pathArray.contains(data.get(i).getPath())) {
                        selectedMusicItemsCount++;
                    } else if (selectedMusicItemsCount > 0) {
                        break;
                    }
                }
            }

            int musicItemsCount = 0;
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i) instanceof Music) {
                    if ((data.get(i).getPath() == null) || ("0".equalsIgnoreCase(data.get(i).getSize()))) {
                        continue;
                    } else {
                        musicItemsCount++;
                    }
                }
            }
            // An equal count shows the deselect-all label and sets the controller's select-all
            // flag. If there are no playable tracks, both counts are 0, so this branch runs as
            // well.
            if (selectedMusicItemsCount == musicItemsCount) {
                ui.getSelectAllText().setText(R.string.COM_SID_DESELECT_ALL_KR_CANCEL_ALL);
                ((PartyModeActivity) activity).getController().setSelectAll(true);
            } else {
                ((PartyModeActivity) activity).getController().setSelectAll(false);
                ui.getSelectAllText().setText(R.string.COM_SID_SELECT_ALL);
            }
        }
    }

}
