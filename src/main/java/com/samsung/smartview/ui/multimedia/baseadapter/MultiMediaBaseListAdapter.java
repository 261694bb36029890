/*
 * Backs a list that mixes media rows with caption rows, all stored in one list, `data`. addItem
 * and addHeader append to `data`. addHeader also records the new index in headersSet, and
 * getItemViewType uses that set to tell a caption row from a media row. getView inflates one of
 * two layouts, caches the child views in a ViewHolder kept as the row's tag, and binds the name
 * text. Subclasses supply a placeholder drawable through initThumb, called once at the end of
 * construction, and load thumbnails through loadImage, which getView calls only when a row's path
 * changes. Header indices are raw positions in `data`, so inserting or removing entries elsewhere
 * would leave them pointing at other rows.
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

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public abstract class MultiMediaBaseListAdapter<T extends Media> extends BaseAdapter implements
        MultiMediaBaseAdapterInterface {

    /**
     * The BaseAdapter contract requires view types to lie in the range 0 to getViewTypeCount()
     * minus 1. With two types, TYPE_ITEM and TYPE_HEADER must stay 0 and 1, and TYPE_MAX_COUNT
     * must stay 2.
     */
    protected static final int TYPE_ITEM = 0;
    protected static final int TYPE_HEADER = 1;
    protected static final int TYPE_MAX_COUNT = 2;
    /**
     * Static constants are evaluated once, when the class is first initialized. The phone check
     * and the chosen dimension are therefore fixed for the life of the process, not rechecked per
     * adapter.
     */
    protected static final int THUMB_WIDTH = CompatibilityUtils.isPhone() ? ResourceUtils
            .getDimension(R.dimen.dimen_72dp_w) : ResourceUtils.getDimension(R.dimen.dimen_80dp_w);
    protected static final int THUMB_HEIGHT = CompatibilityUtils.isPhone() ? ResourceUtils
            .getDimension(R.dimen.dimen_53dp_h) : ResourceUtils.getDimension(R.dimen.dimen_80dp_h);
    /**
     * getView applies this padding to the left and right of every caption row and leaves top and
     * bottom at 0.
     */
    protected static final int HEADER_PADDING = CompatibilityUtils.isPhone() ? ResourceUtils
            .getDimension(R.dimen.dimen_17dp_w) : ResourceUtils.getDimension(R.dimen.dimen_40dp_w);
    /**
     * Unlike the sizes above, this width does not depend on the phone check.
     */
    protected static final int CLICK_SHIFT_WIDTH = ResourceUtils
            .getDimension(R.dimen.dimen_20dp_w);

    /**
     * Holds the placeholder returned by initThumb, assigned as the last step of the constructor.
     */
    protected final Drawable thumb;
    /**
     * Looked up by name on the application rather than on the activity, then cast to
     * FileLoadingService.
     */
    protected final FileLoadingService loadingService;
    protected final LayoutInflater inflater;
    /**
     * Sorted set of positions in `data` that are caption rows. Adding the same index twice keeps
     * one copy, and contains is logarithmic in the number of headers.
     */
    protected final Collection<Integer> headersSet = new TreeSet<Integer>();
    protected Activity activity;
    /**
     * The constructor keeps the caller's list itself, so the adapter's appends show up in the
     * caller's list. Any change the caller makes directly still needs notifyDataSetChanged before
     * the list sees it.
     */
    protected List<T> data;
    protected final ListSelectionListener<T> selectionListener;

    /**
     * Every field except `thumb` is set before initThumb runs, so an override can use `inflater`
     * or `loadingService`. Fields declared in the subclass itself are not yet initialized at that
     * point, because the subclass constructor body has not run.
     */
    public MultiMediaBaseListAdapter(Activity activity, List<T> data,
            ListSelectionListener<T> selectionListener) {
        this.data = data;
        this.activity = activity;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.loadingService = (FileLoadingService) activity.getApplication().getSystemService(
                "com.samsung.companion.FILE_LOADING_SERVICE");

        this.selectionListener = selectionListener;
        this.thumb = initThumb();
    }

    /**
     * Appends a media row and asks the attached list to redraw. Like any change that notifies an
     * adapter, call it from the UI thread.
     */
    public void addItem(T item) {
        data.add(item);
        notifyDataSetChanged();
    }

    public void addHeader(T item) {
        data.add(item);
        // The new entry's index is the list size after the add, minus 1. For example, with 3
        // entries already present, the caption lands at index 3, and 3 is recorded as a header
        // position.
        headersSet.add(data.size() - 1);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: after addItem, addHeader, addItem, headersSet holds {1}. Position 1 returns
        // TYPE_HEADER, and positions 0 and 2 return TYPE_ITEM.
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
        // The position serves as the id, so ids are not stable. If a row's position changes, its
        // id changes with it.
        return position;
    }

    /**
     * Produces the row for one position in two steps. First it builds or reuses a view of the
     * right type with its ViewHolder. Then it binds the item's name, and for media rows it may
     * trigger loadImage.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View v = convertView;
        int type = getItemViewType(position);

        // A new view gets a fresh holder stored as its tag, so later reuse can skip the
        // findViewById lookups.
        if (v == null) {
            holder = new ViewHolder();
            switch (type) {
                case TYPE_ITEM:
                    v = inflater.inflate(R.layout.multimedia_data_media_list_item, parent, false);
                    holder.thumb = (ImageView) v.findViewById(R.id.multi_media_grid_item_thumb);
                    holder.dim = (ImageView) v.findViewById(R.id.multi_media_grid_item_dim);
                    holder.txt1 = (TextView) v.findViewById(R.id.multi_media_list_item_txt);
                    holder.dataContainer = v.findViewById(R.id.multi_media_list_item_container);
                    holder.focusPlay = v.findViewById(R.id.multi_media_list_item_focus_play);

                    v.setTag(holder);
                    break;
                case TYPE_HEADER:
                    v = inflater.inflate(R.layout.multimedia_data_list_alphabetical_caption,
                            parent, false);
                    holder.headerTxt1 = (TextView) v
                            .findViewById(R.id.multi_media_list_alphabetical_caption);
                    v.setTag(holder);
                    break;
                // getItemViewType returns only 0 or 1, so this branch is not reached.
                default:
                    break;
            }
        } else {
            // Because getViewTypeCount reports two types, the list hands back only a recycled view
            // of the same type. The tagged holder therefore has the fields this type needs, and a
            // header holder is never bound as a media row.
            holder = (ViewHolder) v.getTag();
        }

        T item = getItem(position);
        switch (type) {
            case TYPE_ITEM:
                // The name is set on every bind, because a recycled row may still show the
                // previous item's text.
                holder.txt1.setText(item.getName());
                // Reload the thumbnail only when the recycled row shows a different file
                if (holder.path == null || !holder.path.equals(item.getPath())) {
                    // The path is stored before loadImage runs, so the subclass can read the
                    // current path from the holder. Example: a row reused from "a.jpg" for "b.jpg"
                    // reloads, while a rebind of "a.jpg" keeps the current thumbnail. A null path
                    // on the holder always forces a reload.
                    holder.path = item.getPath();
                    loadImage(holder, position);

                }
                break;
            case TYPE_HEADER:
                holder.headerTxt1.setText(item.getName());
                // The padding is set on every bind. The invalidate call asks the caption to redraw
                // with the new text and padding.
                holder.headerTxt1.setPadding(HEADER_PADDING, 0, HEADER_PADDING, 0);
                holder.headerTxt1.invalidate();
                break;
            default:
                break;
        }
        return v;
    }

    /**
     * Called exactly once, from the constructor. The result is kept in `thumb`.
     */
    protected abstract Drawable initThumb();

    /**
     * Called from getView only for media rows, and only after the holder's path has changed to the
     * path of the item at `position`.
     */
    protected abstract void loadImage(ViewHolder holder, int position);

    /**
     * An inner, non-static class, so each holder keeps a reference to its adapter. getView fills
     * only thumb, dim, txt1, dataContainer, focusPlay and headerTxt1. Every other view field stays
     * null until set through its setter.
     */
    public final class ViewHolder {
        private ImageView thumb;
        private ImageView dim;
        private TextView txt1;
        private TextView txt2;
        private TextView txt3;
        private TextView txt4;
        private TextView headerTxt1;
        private TextView headerTxt2;
        private TextView headerTxt3;
        private ImageView headerImg;
        private View dataContainer;
        private String path;
        private String id;
        private View focusPlay;
        ImageView uploadArrow;
        ImageView selectCheckIconNormal;
        ImageView selectCheckIconSelected;
        ImageView shareIcon;

        ImageView thumbnail;
        ImageView thumbnailPlaying;
        ImageView itemRightBorder;
        TextView title;
        TextView titlePlaying;
        TextView artist;
        TextView artistPlaying;
        TextView totalDuration;
        TextView currentDuration;
        ProgressBar progressBar;
        RegularFontButton pauseButton;
        RegularFontButton playButton;
        View rowBlackDim;

        RelativeLayout rowLayout;
        RelativeLayout rowPlayingLayout;
        RelativeLayout multiSelect;

        SeekBar seekBar;

        ImageView unsupported;
        View unsupported_background;

        /**
         * Stays null until the first addClickShift call, so getClickShifts can return null.
         */
        private Set<View> clickShifts;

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
         * Creates the set on first use. Because it is a HashSet, adding the same view twice stores
         * it once.
         */
        public void addClickShift(View clickShift) {
            if (clickShifts == null) {
                clickShifts = new HashSet<View>();
            }

            clickShifts.add(clickShift);

        }
    }

    /**
     * Callback that receives the chosen item. The adapter stores the listener in
     * `selectionListener`.
     */
    public interface ListSelectionListener<T extends Media> {

        public void onSelected(T item);
    }
}
