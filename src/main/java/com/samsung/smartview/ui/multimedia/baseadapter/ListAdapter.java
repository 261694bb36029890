/*
 * Backs a media list that mixes plain media rows and caption rows in one sequence. Both kinds are
 * appended to the same `data` list, and the index of each caption row is recorded in `headersSet`.
 * `getItemViewType` reads that set so the list view recycles each kind of row separately.
 * `getView` builds a row once, caches its widgets in a `ViewHolder` stored as the view tag, then
 * binds the media name. For media rows it calls the subclass's `loadImage`, but only when the
 * row's cached path differs from the media's path; subclasses also supply the placeholder drawable
 * through `initThumb`.
 */
package com.samsung.smartview.ui.multimedia.baseadapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.samsung.smartview.multimedia.model.Media;
import com.samsung.smartview.ui.components.view.RegularFontButton;
import com.samsung.smartview.ui.multimedia.adapter.MultiMediaBaseAdapterInterface;
import com.samsung.smartview.util.CompatibilityUtils;
import com.samsung.smartview.util.ResourceUtils;
import com.samsung.smartview.volley.FileLoadingService;
import com.samsung.smartviewad.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public abstract class ListAdapter<T extends Media> extends BaseAdapter implements MultiMediaBaseAdapterInterface {

    /**
     * View type codes must lie in the range 0 to getViewTypeCount() - 1 for BaseAdapter recycling,
     * so items are 0 and headers are 1, and the count is one past the last code, which is 2.
     */
    protected static final int TYPE_ITEM = 0;
    protected static final int TYPE_HEADER = 1;
    protected static final int TYPE_MAX_COUNT = TYPE_HEADER + 1;

    /**
     * Thumbnail and header sizes are resolved once, when the class is loaded, from phone or
     * non-phone dimension resources; they do not change afterwards even if the configuration does.
     */
    protected static final int THUMB_WIDTH = CompatibilityUtils.isPhone() ?
            ResourceUtils.getDimension(R.dimen.dimen_72dp_w) :
            ResourceUtils.getDimension(R.dimen.dimen_80dp_w);

    protected static final int THUMB_HEIGHT = CompatibilityUtils.isPhone() ?
            ResourceUtils.getDimension(R.dimen.dimen_53dp_h) :
            ResourceUtils.getDimension(R.dimen.dimen_80dp_h);

    protected static final int HEADER_PADDING = CompatibilityUtils.isPhone() ?
            ResourceUtils.getDimension(R.dimen.dimen_17dp_w) :
            ResourceUtils.getDimension(R.dimen.dimen_40dp_w);

    protected static final int CLICK_SHIFT_WIDTH = ResourceUtils.getDimension(R.dimen.dimen_20dp_w);

    protected final LayoutInflater inflater;
    protected final ListSelectionListener<T> selectionListener;
    protected final FileLoadingService loadingService;
    /**
     * Holds positions in `data`, not items. A TreeSet keeps them ordered and drops duplicates, and
     * the positions stay valid because the shown code only ever appends to `data`.
     */
    protected final Collection<Integer> headersSet = new TreeSet<>();
    protected final Drawable thumb;
    protected Activity activity;
    /**
     * Items and headers in display order; a header is an ordinary Media entry whose position is
     * also in headersSet.
     */
    protected List<T> data = new ArrayList<T>();

    /**
     * The inflater and loading service are looked up before initThumb runs, so an initThumb
     * override can already use them.
     */
    public ListAdapter(
            Activity activity, ListSelectionListener<T> selectionListener) {
        this.activity = activity;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        loadingService = (FileLoadingService) activity.getApplication()
                .getSystemService("com.samsung.companion.FILE_LOADING_SERVICE");
        this.selectionListener = selectionListener;
        // initThumb is an overridable call made inside the base constructor, so it runs before any
        // field initializers or constructor body of the subclass.
        this.thumb = initThumb();
    }

    public void addItem(T item) {
        data.add(item);
        // Notifying after every single append makes the list re-query counts and views each time,
        // so bulk loads trigger one refresh per row.
        notifyDataSetChanged();
    }

    public void addHeader(T item) {
        data.add(item);
        // The header's position is its index after the append, e.g. with 3 entries already in
        // data, the header lands at index 3 and 3 is stored.
        headersSet.add(data.size() - 1);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: after addItem, addItem, addHeader, position 2 is in headersSet and returns
        // TYPE_HEADER, while positions 0 and 1 return TYPE_ITEM.
        return headersSet.contains(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an id follows the slot rather than the media if the list
        // contents are reordered.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Because the list view only hands back a recycled view of the same type, the holder taken
        // from a reused view matches the layout inflated for this type.
        int type = getItemViewType(position);

        if (view == null) {
            viewHolder = new ViewHolder();
            // There is no default branch; getItemViewType only yields the two cases handled here,
            // so every new view gets a layout and a tag.
            switch (type) {

                case TYPE_ITEM:
                    view = inflater.inflate(R.layout.multimedia_data_media_list_item,
                            parent, false);
                    viewHolder.thumb = (ImageView) view
                            .findViewById(R.id.multi_media_grid_item_thumb);
                    viewHolder.dim = (ImageView) view
                            .findViewById(R.id.multi_media_grid_item_dim);
                    viewHolder.txt1 = (TextView) view
                            .findViewById(R.id.multi_media_list_item_txt);
                    viewHolder.dataContainer = view
                            .findViewById(R.id.multi_media_list_item_container);
                    viewHolder.focusPlay = view
                            .findViewById(R.id.multi_media_list_item_focus_play);
                    // Storing the holder as the tag is what lets the else branch below recover the
                    // cached widgets without further findViewById calls.
                    view.setTag(viewHolder);
                    break;

                case TYPE_HEADER:
                    view = inflater.inflate(R.layout.multimedia_data_list_alphabetical_caption,
                            parent, false);
                    viewHolder.headerTxt1 = (TextView) view
                            .findViewById(R.id.multi_media_list_alphabetical_caption);
                    view.setTag(viewHolder);
                    break;

            }
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        T media = getItem(position);
        switch (type) {
            case TYPE_ITEM:
                viewHolder.txt1.setText(media.getName());
                // A recycled row already showing the same path keeps its current thumbnail and
                // skips loadImage. A media with a null path never matches, so its row always
                // reloads.
                if (viewHolder.path != null &&
                        viewHolder.path.equals(media.getPath())) {
                    break;
                }
                // The path is written before loadImage runs, so loadImage sees the holder already
                // tagged with the media it is asked to show.
                viewHolder.path = media.getPath();

                loadImage(viewHolder, position);
                break;
            case TYPE_HEADER:
                viewHolder.headerTxt1.setText(media.getName());
                // Padding is set on every bind, not only on inflation, so a reused header row
                // always ends up with the horizontal HEADER_PADDING and no vertical padding.
                viewHolder.headerTxt1.setPadding(
                        HEADER_PADDING, 0, HEADER_PADDING, 0);
                viewHolder.headerTxt1.invalidate();
                break;
        }
        return view;
    }

    /**
     * Supplies the placeholder drawable kept in `thumb`. It is called once, from the constructor,
     * before subclass fields are initialized.
     */
    protected abstract Drawable initThumb();

    /**
     * Called by getView only for item rows, and only when the row's cached path has just changed.
     * The holder passed in already has thumb, dim, txt1, dataContainer and focusPlay filled and
     * its path set to the item's path.
     */
    protected abstract void loadImage(ViewHolder viewHolder, int position);

    /**
     * Callback that receives a chosen media item. The adapter only stores it in selectionListener.
     */
    public interface ListSelectionListener<T extends Media> {
        void onSelected(T media);
    }

    /**
     * Per-row cache of widget references plus the last bound path and an id. getView fills thumb,
     * dim, txt1, dataContainer and focusPlay for items and headerTxt1 for headers; every other
     * field stays null until assigned through its setter or directly from the same package.
     */
    public final class ViewHolder {

        /**
         * Created lazily by addClickShift, so it is null until the first view is added.
         */
        private Set<View> clickShifts;

        private ImageView thumb;
        private TextView txt1;
        private TextView txt2;
        private TextView txt3;
        private TextView txt4;
        private ImageView dim;
        private View dataContainer;
        private View focusPlay;
        private View imageDim;

        private TextView headerTxt1;
        private TextView headerTxt2;
        private TextView headerTxt3;
        private ImageView headerImg;

        public View getImageDim() {
            return imageDim;
        }

        public void setImageDim(View imageDim) {
            this.imageDim = imageDim;
        }

        public ImageView getShareIcon() {
            return shareIcon;
        }

        public void setShareIcon(ImageView shareIcon) {
            this.shareIcon = shareIcon;
        }

        public RegularFontButton getPauseButton() {
            return pauseButton;
        }

        public void setPauseButton(RegularFontButton pauseButton) {
            this.pauseButton = pauseButton;
        }

        public RegularFontButton getPlayButton() {
            return playButton;
        }

        public void setPlayButton(RegularFontButton playButton) {
            this.playButton = playButton;
        }

        public ImageView getUploadArrow() {
            return uploadArrow;
        }

        public void setUploadArrow(ImageView uploadArrow) {
            this.uploadArrow = uploadArrow;
        }

        public ImageView getSelectCheckIconNormal() {
            return selectCheckIconNormal;
        }

        public void setSelectCheckIconNormal(ImageView selectCheckIconNormal) {
            this.selectCheckIconNormal = selectCheckIconNormal;
        }

        public ImageView getSelectCheckIconSelected() {
            return selectCheckIconSelected;
        }

        public void setSelectCheckIconSelected(ImageView selectCheckIconSelected) {
            this.selectCheckIconSelected = selectCheckIconSelected;
        }

        public ImageView getUnSupported() {
            return unsupported;
        }

        public void setUnSupported(ImageView unsupported) {
            this.unsupported = unsupported;
        }

        public View getUnSupportedBackGround() {
            return unsupported_background;
        }

        public void setUnSupportedBackGround(View unsupported_background) {
            this.unsupported_background = unsupported_background;
        }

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

        /**
         * Path of the media last bound to this row, compared in getView to decide whether to
         * reload the thumbnail. It is null for a new holder, so the first bind always loads.
         */
        private String path;
        private String id;

        /**
         * These fields are package-private and have no initializers, so they start null; the
         * getters and setters above read and write them.
         */
        ImageView thumbnail, thumbnailPlaying, unsupported, selectCheckIconNormal, selectCheckIconSelected, shareIcon;
        RelativeLayout ivContainer, rowLayout, rowPlayingLayout, playPauseContainer, multiSelect;
        TextView title, artist, titlePlaying, artistPlaying, currentDuration, totalDuration;
        SeekBar seekBar;
        ImageView itemRightBorder;
        View unsupported_background, rowBlackDim;
        ProgressBar progressBar;
        RegularFontButton pauseButton, playButton;
        /**
         * Public, so it can be read or assigned directly as well as through getUploadArrow and
         * setUploadArrow.
         */
        public ImageView uploadArrow;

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

        /**
         * Returns the live set rather than a copy, or null when addClickShift has never been
         * called, so callers must handle null.
         */
        public Set<View> getClickShifts() {
            return clickShifts;
        }

        /**
         * Builds the HashSet on first use; adding the same view again leaves the set unchanged.
         */
        public void addClickShift(View clickShift) {
            if (clickShifts == null) {
                clickShifts = new HashSet<View>();
            }
            clickShifts.add(clickShift);
        }
    }
}
