/*
 * Backs a list of media entries in which some positions are section headers, as an abstract
 * adapter that subclasses finish by supplying a placeholder drawable and an image loader. Callers
 * append entries with addItem or addHeader, and addHeader also records the new index in
 * headersSet. getItemViewType reads that set to choose between the two row layouts. getView
 * inflates a row only when no recycled view is given, caches its child views in a ViewHolder
 * stored as the view's tag, then binds the entry's name; for item rows it calls loadImage when the
 * holder's remembered path differs from the entry's. ViewHolder also exposes setters for many more
 * views that getView itself never fills.
 */
package com.samsung.smartview.ui.multimedia.adapter;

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

/**
 * T is bounded by Media so getView can read getName and getPath from each entry; data and
 * headersSet must stay aligned, because headersSet holds positions into data.
 */
public abstract class MultiMediaListAdapter<T extends Media> extends BaseAdapter implements MultiMediaBaseAdapterInterface {

    protected final LayoutInflater inflater;
    protected final Drawable thumb;
    /**
     * View type ids returned by getItemViewType; ListView requires each id to lie between 0 and
     * getViewTypeCount() - 1, so TYPE_MAX_COUNT must stay one above the largest id.
     */
    protected static final int TYPE_ITEM = 0;
    protected static final int TYPE_HEADER = 1;
    protected static final int TYPE_MAX_COUNT = 2;

    /**
     * These pixel sizes are picked once, when the class is initialised, from phone or non-phone
     * dimension resources, and they do not change afterwards.
     */
    protected static final int THUMB_WIDTH = CompatibilityUtils.isPhone() ? ResourceUtils.getDimension(R.dimen.dimen_72dp_w) : ResourceUtils.getDimension(R.dimen.dimen_80dp_w);
    protected static final int THUMB_HEIGHT = CompatibilityUtils.isPhone() ? ResourceUtils.getDimension(R.dimen.dimen_53dp_h) : ResourceUtils.getDimension(R.dimen.dimen_80dp_h);
    protected static final int HEADER_PADDING = CompatibilityUtils.isPhone() ? ResourceUtils.getDimension(R.dimen.dimen_17dp_w) : ResourceUtils.getDimension(R.dimen.dimen_40dp_w);
    protected static final int CLICK_SHIFT_WIDTH = ResourceUtils.getDimension(R.dimen.dimen_20dp_w);

    /**
     * Looked up from the Application by a custom service name and cast, so if that lookup returns
     * any other type the constructor throws ClassCastException.
     */
    protected final FileLoadingService loadingService;
    protected Activity activity;
    /**
     * Positions in data that hold header entries; the TreeSet keeps them sorted and drops
     * duplicates, and because entries are only appended each stored index stays valid.
     */
    protected final Collection<Integer> headersSet = new TreeSet<Integer>();
    protected final ListSelectionListener<T> selectionListener;
    /**
     * One ordered list of both headers and items, where the list index is the adapter position.
     */
    protected final List<T> data = new ArrayList<>();

    public MultiMediaListAdapter(Activity activity, ListSelectionListener<T> selectionListener) {
        this.activity = activity;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        loadingService = (FileLoadingService) activity.getApplication().getSystemService("com.samsung.companion.FILE_LOADING_SERVICE");
        this.selectionListener = selectionListener;
        // initThumb runs inside this constructor, so an override executes before the subclass's
        // own field initialisers and constructor body and cannot rely on them.
        this.thumb = initThumb();
    }

    protected abstract Drawable initThumb();

    /**
     * Each call notifies observers on its own, so adding many entries one at a time triggers one
     * data-set change per entry.
     */
    public void addItem(final T item) {
        data.add(item);
        notifyDataSetChanged();
    }

    /**
     * The header's index is size - 1 after the add; for example, with three entries already
     * present the header lands at position 3, and 3 goes into headersSet.
     */
    public void addHeader(T item) {
        data.add(item);
        headersSet.add(data.size() - 1);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Any position not recorded in headersSet, including one past the end, is reported as an
        // item.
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The type is computed before inflating because ListView only passes back a convertView
        // built for the same view type, which is why the tag's holder has the fields this row
        // needs.
        int type = getItemViewType(position);
        if (convertView == null) {
            // A fresh holder has a null path, so the first bind of an item row always loads its
            // image.
            holder = new ViewHolder();
            switch (type) {
            case TYPE_ITEM:
                convertView = inflater.inflate(R.layout.multimedia_data_media_list_item, parent, false);
                holder.thumb = (ImageView) convertView.findViewById(R.id.multi_media_grid_item_thumb);
                holder.dim = (ImageView) convertView.findViewById(R.id.multi_media_grid_item_dim);
                holder.txt1 = (TextView) convertView.findViewById(R.id.multi_media_list_item_txt);
                holder.dataContainer = convertView.findViewById(R.id.multi_media_list_item_container);
                holder.focusPlay = convertView.findViewById(R.id.multi_media_list_item_focus_play);
                convertView.setTag(holder);

                break;
            // Header rows cache only headerTxt1, so every item-only field of their holder stays
            // null.
            case TYPE_HEADER:
                convertView = inflater.inflate(R.layout.multimedia_data_list_alphabetical_caption, parent, false);
                holder.headerTxt1 = (TextView) convertView.findViewById(R.id.multi_media_list_alphabetical_caption);
                convertView.setTag(holder);
                break;
            }
        } else {
            // For a recycled view, reuse the holder made when it was inflated instead of searching
            // the view hierarchy again.
            holder = (ViewHolder) convertView.getTag();
        }

        T item = getItem(position);
        switch (type) {
        case TYPE_ITEM:
            holder.txt1.setText(item.getName());
            // The image is reloaded only when the row now shows a different path. For example, a
            // row that showed a.jpg and is recycled for b.jpg reloads, while a rebind for a.jpg
            // keeps its current image. An entry with a null path reloads on every bind, because
            // the holder's path stays null.
            if (holder.path == null || !holder.path.equals(item.getPath())) {
                holder.path = item.getPath();
                loadImage(holder, position);
            }
            break;
        case TYPE_HEADER:
            holder.headerTxt1.setText(item.getName());
            // Padding is reapplied on each bind, with HEADER_PADDING on the left and right and
            // none at the top or bottom.
            holder.headerTxt1.setPadding(HEADER_PADDING, 0, HEADER_PADDING, 0);
            holder.headerTxt1.invalidate();
            break;
        }
        return convertView;
    }

    /**
     * Subclasses start the thumbnail load for the entry at position into vh; getView calls this
     * only after storing the new path in vh.
     */
    protected abstract void loadImage(MultiMediaListAdapter<T>.ViewHolder vh, int position);

    /**
     * Callback type for the selectionListener field, which this class only stores.
     */
    public interface ListSelectionListener<T extends Media> {
        void onSelected(T m);
    }

    /**
     * A non-static inner class, so each holder is tied to the adapter instance that made it; this
     * is why loadImage's parameter is written as MultiMediaListAdapter<T>.ViewHolder.
     */
    public final class ViewHolder {
        TextView artist, artistPlaying, currentDuration, totalDuration;
        private TextView txt1, txt2, txt3, txt4;
        private Set<View> clickShifts;
        RegularFontButton playButton, pauseButton;
        RelativeLayout playPauseContainer;
        ImageView unsupported, shareIcon;
        SeekBar seekBar;
        ProgressBar progressBar;
        View unsupported_background, rowBlackDim;
        RelativeLayout multiSelect;
        RelativeLayout rowLayout;
        RelativeLayout rowPlayingLayout;
        ImageView selectCheckIconSelected, selectCheckIconNormal, uploadArrow, itemRightBorder;
        private View imageDim;
        private View dataContainer;
        TextView title, titlePlaying;
        ImageView thumbnail, thumbnailPlaying;
        private ImageView thumb, dim, headerImg;
        private View focusPlay;
        /**
         * Path of the media whose image this row last started loading; getView compares against it
         * to skip repeat loads.
         */
        private String path;
        private String id;
        private TextView headerTxt1, headerTxt2, headerTxt3;

        public View getImageDim() {
            return imageDim;
        }

        public void setImageDim(View imageDim) {
            this.imageDim = imageDim;
        }

        public RelativeLayout getPlayPauseContainer() {
            return playPauseContainer;
        }

        public void setPlayPauseContainer(RelativeLayout playPauseContainer) {
            this.playPauseContainer = playPauseContainer;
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
         * Returns null until addClickShift has been called at least once.
         */
        public Set<View> getClickShifts() {
            return clickShifts;
        }

        public void setUploadArrow(ImageView uploadArrow) {
            this.uploadArrow = uploadArrow;
        }

        public ImageView getUploadArrow() {
            return uploadArrow;
        }

        public void setSelectCheckIconNormal(ImageView selectCheckIconNormal) {
            this.selectCheckIconNormal = selectCheckIconNormal;
        }

        public ImageView getSelectCheckIconNormal() {
            return selectCheckIconNormal;
        }

        public void setSelectCheckIconSelected(ImageView selectCheckIconSelected) {
            this.selectCheckIconSelected = selectCheckIconSelected;
        }

        public ImageView getSelectCheckIconSelected() {
            return selectCheckIconSelected;
        }

        public void setShareIcon(ImageView shareIcon) {
            this.shareIcon = shareIcon;
        }

        public ImageView getShareIcon() {
            return shareIcon;
        }

        public void setPauseButton(RegularFontButton pauseButton) {
            this.pauseButton = pauseButton;
        }

        public RegularFontButton getPauseButton() {
            return pauseButton;
        }

        public void setPlayButton(RegularFontButton playButton) {
            this.playButton = playButton;
        }

        public RegularFontButton getPlayButton() {
            return playButton;
        }

        public void setUnSupported(ImageView unsupported) {
            this.unsupported = unsupported;
        }

        public ImageView getUnSupported() {
            return unsupported;
        }

        public void setUnSupportedBackGround(View unsupported_background) {
            this.unsupported_background = unsupported_background;
        }

        public View getUnSupportedBackGround() {
            return unsupported_background;
        }

        /**
         * The set is created on first use, and as a HashSet it ignores a view that was already
         * added.
         */
        public void addClickShift(View clickShift) {
            if (clickShifts == null) {
                clickShifts = new HashSet<View>();
            }
            clickShifts.add(clickShift);
        }
    }

}
