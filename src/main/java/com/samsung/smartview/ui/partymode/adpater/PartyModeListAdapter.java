/*
 * Base list adapter for party-mode media lists. It keeps the media items in an ArrayList and
 * records which of their positions are section headers, so the list view can recycle header rows
 * and item rows separately. The constructor gets the inflater and a file loading service from the
 * activity, then asks the subclass for a placeholder drawable through initThumb. getView reuses a
 * ViewHolder stored as the row's tag and calls the subclass's loadImage only when the row's bound
 * path changes. Picks are reported back through ListSelectionListener.
 */
package com.samsung.smartview.ui.partymode.adpater;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
 * T is bounded by Media so getView can read each item's path to decide whether the thumbnail must
 * be reloaded.
 */
public abstract class PartyModeListAdapter<T extends Media> extends BaseAdapter {

    /**
     * View type ids must stay in the range 0 to getViewTypeCount() - 1, which Android's list
     * recycling requires; TYPE_MAX_COUNT is therefore 2.
     */
    protected static final int TYPE_ITEM = 0;
    protected static final int TYPE_HEADER = 1;
    protected static final int TYPE_MAX_COUNT = TYPE_HEADER + 1;

    /**
     * Thumbnail and padding sizes are resolved once, at class load, from phone or tablet dimension
     * resources.
     */
    protected static final int THUMB_WIDTH = CompatibilityUtils.isPhone() ? ResourceUtils
            .getDimension(R.dimen.dimen_72dp_w) : ResourceUtils.getDimension(R.dimen.dimen_80dp_w);
    protected static final int THUMB_HEIGHT = CompatibilityUtils.isPhone() ? ResourceUtils
            .getDimension(R.dimen.dimen_53dp_h) : ResourceUtils.getDimension(R.dimen.dimen_80dp_h);

    protected static final int HEADER_PADDING = CompatibilityUtils.isPhone() ? ResourceUtils
            .getDimension(R.dimen.dimen_17dp_w) : ResourceUtils.getDimension(R.dimen.dimen_40dp_w);

    protected static final int CLICK_SHIFT_WIDTH = ResourceUtils.getDimension(R.dimen.dimen_20dp_w);

    /**
     * Holds indices into data that are headers; a set ignores duplicates, and the indices stay
     * valid because items are only ever appended.
     */
    protected final Collection<Integer> headersSet = new TreeSet<Integer>();

    /**
     * Backing list for getCount and getItem; its order is the on-screen order.
     */
    protected final List<T> data = new ArrayList<T>();

    protected final FileLoadingService loadingService;

    protected final LayoutInflater inflater;

    protected final Drawable thumb;

    protected final ListSelectionListener<T> selectionListener;

    protected Activity activity;

    public PartyModeListAdapter(Activity activity, ListSelectionListener<T> selectionListener) {
        super();
        this.activity = activity;
        this.inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The service is looked up on the Application under a custom name, and the cast assumes
        // that name yields a FileLoadingService.
        this.loadingService = (FileLoadingService)activity.getApplication().getSystemService(
                "com.samsung.companion.FILE_LOADING_SERVICE");
        this.selectionListener = selectionListener;
        // initThumb runs inside the base constructor, before the subclass's own fields are
        // assigned, so an override must not read those fields.
        this.thumb = initThumb();
    }

    protected abstract Drawable initThumb();

    /**
     * Appending and then calling notifyDataSetChanged makes the attached list view query getCount
     * and getView again.
     */
    public void addItem(final T item) {
        data.add(item);
        notifyDataSetChanged();
    }

    public void addHeader(final T item) {
        data.add(item);
        // The header's index is that of the item just appended; for example, with 3 items already
        // present, the new header is stored at index 3.
        headersSet.add(data.size() - 1);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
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
        // The id is just the position, so it carries no identity of the media item itself.
        return position;
    }

    /**
     * Every row, header or not, is inflated from the same layout here; subclasses that need
     * different rows override this method.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View view = convertView;
        getItemViewType(position);
        if (view == null) {
            holder = new ViewHolder();
            // The parent is passed only so the row gets proper layout params; attachToRoot is
            // false because the list view attaches rows itself.
            view = inflater.inflate(R.layout.multimedia_data_media_list_item, parent, false);
            holder.thumb = (ImageView)view.findViewById(R.id.multi_media_grid_item_thumb);
            holder.dataContainer = view.findViewById(R.id.multi_media_list_item_container);
            // Storing the holder as the tag lets a recycled convertView skip the findViewById
            // lookups.
            view.setTag(holder);
        } else {
            holder = (ViewHolder)view.getTag();
        }
        T item = getItem(position);
        // A new holder has a null path, so the first bind always loads; a recycled row reloads
        // only when it now shows a different path, e.g. switching from one file to another.
        if (holder.path == null || !holder.path.equals(item.getPath())) {
            holder.path = item.getPath();
            loadImage(holder, position);
        }

        return view;
    }

    /**
     * Subclasses fill the holder's image for the item at position; the base getView calls this
     * only after holder.path has been updated.
     */
    protected abstract void loadImage(ViewHolder holder, int position);

    /**
     * Caches the child views of one row so they are looked up once per inflated view; subclasses
     * fill whichever fields their layout has.
     */
    protected final class ViewHolder {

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
            return progressbar;
        }

        public void setSeekBar(SeekBar progressbar) {
            this.progressbar = progressbar;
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
         * Returns null until addClickShift has been called at least once, because the set is
         * created lazily.
         */
        public Set<View> getClickShifts() {
            return clickShifts;
        }

        public void addClickShift(View clickShift) {
            if (clickShifts == null) {
                clickShifts = new HashSet<View>();
            }
            clickShifts.add(clickShift);
        }

        private ImageView thumb;

        RegularFontButton pauseButton;

        RegularFontButton playButton;

        RelativeLayout rowLayout;

        RelativeLayout rowPlayingLayout;

        RelativeLayout multiSelect;

        TextView title;

        TextView artist;

        TextView titlePlaying;

        TextView artistPlaying;

        private TextView txt1;

        private TextView txt2;

        private TextView txt3;

        private TextView txt4;

        ImageView thumbnail;

        ImageView thumbnailPlaying;

        TextView currentDuration;

        TextView totalDuration;

        SeekBar progressbar;

        private View focusPlay;

        private ImageView dim;

        private View dataContainer;

        private Set<View> clickShifts;

        /**
         * Last path bound to this row, compared in the base getView to avoid reloading the same
         * image.
         */
        private String path;

        private String id;

        private TextView headerTxt1;

        private TextView headerTxt2;

        private TextView headerTxt3;

        private ImageView headerImg;

        ImageView selectedImage;

        ImageView unSelectedImage;

        View imageDim;

        ImageView unsupported;

        View unsupported_background;

        ImageView shareIcon;

        ImageView uploadArrow;

        public ImageView getDim() {
            return dim;
        }

        public void setDim(ImageView dim) {
            this.dim = dim;
        }

    }

    /**
     * Callback through which subclasses can report that the user picked an item.
     */
    public static interface ListSelectionListener<T extends Media> {

        public void onSelected(T item);

    }

}
