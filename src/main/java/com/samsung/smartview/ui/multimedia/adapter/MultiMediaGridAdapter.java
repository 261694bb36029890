package com.samsung.smartview.ui.multimedia.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.smartview.multimedia.model.Image;
import com.samsung.smartview.util.CompatibilityUtils;
import com.samsung.smartview.util.ResourceUtils;
import com.samsung.smartview.volley.FileLoadingService;
import com.samsung.smartviewad.R;

import java.util.List;

/**
 * Abstract class used by grid adapters which implements common methods and
 * inner classes.
 */
public abstract class MultiMediaGridAdapter extends ArrayAdapter<Image> {

    /** The width of item**/
    public static final int THUMB_WIDTH = CompatibilityUtils.isPhone() ? ResourceUtils
            .getDimension(R.dimen.dimen_103dp_w) : ResourceUtils.getDimension(R.dimen.dimen_224dp_w);
    /** The height of item**/
    public static final int THUMB_HEIGHT = CompatibilityUtils.isPhone() ? ResourceUtils
            .getDimension(R.dimen.dimen_77dp_w) : ResourceUtils.getDimension(R.dimen.dimen_165dp_w);
    /** The loading service which loads pictures on UI. **/
    protected final FileLoadingService loadingService;
    /** The default thumb that is displayed in grid item, before its real thumb is loaded. **/
    protected final Drawable thumb;
    /** The listener that handles selection events from user. **/
    protected final GridSelectionListener selectionListener;

    /**
     * Method which is specific for each grid adapter. Used for initialize
     * default thumb.
     * 
     * @return default thumb
     */
    protected abstract Drawable initThumb();

    /**
     * Method used to load thumb into holder object.
     * 
     * @param holder
     *            the {@link ViewHolder} object.
     * @param position
     *            position of item into list.
     */
    protected abstract void loadImage(ViewHolder holder, int position);

    /**
     * Constructor.
     * 
     * @param activity
     *            the activity that start UI.
     * @param textViewResourceId
     *            layout for list item.
     * @param objects
     *            items that are added into grid.
     * @param selectionListener
     *            listener which handles selection events from user.
     * 
     */
    public MultiMediaGridAdapter(Activity activity, int textViewResourceId, List<Image> objects,
            GridSelectionListener selectionListener) {
        // The layout passed to super is not used by getView, which inflates
        // multimedia_data_media_grid_item itself.
        super(activity, textViewResourceId, objects);
        // Looked up by a custom service name on the Application, not on the Activity.
        this.loadingService = (FileLoadingService) activity.getApplication().getSystemService(
                "com.samsung.companion.FILE_LOADING_SERVICE");
        this.selectionListener = selectionListener;
        // Runs inside this constructor, before subclass field initializers. Implementations must
        // not rely on subclass instance fields.
        this.thumb = initThumb();
    }

    /*
     * (non-Javadoc)
     * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.multimedia_data_media_grid_item, parent, false);
            holder = new ViewHolder();
            holder.setThumb((ImageView) view.findViewById(R.id.multi_media_grid_item_thumb));
            holder.setDim((ImageView) view.findViewById(R.id.multi_media_grid_item_dim));
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // A new holder has a null path. A recycled holder that already shows this item's path
        // keeps its image and listener, which avoids reloading on every getView.
        if ((holder.getPath() == null) || !holder.getPath().equals(getItem(position).getPath())) {
            holder.setPath(getItem(position).getPath());
            // A new listener is created whenever the holder moves to another item, so taps select
            // the image now shown.
            holder.getThumb().setOnTouchListener(new GridItemTouchListener(holder.getDim(), getItem(position)));
            loadImage(holder, position);
        }
        return view;
    }

    /**
     * Interface for listener that handles selection events from user.
     */
    public interface GridSelectionListener {
        /**
         * Method that notifies listener after user selected image.
         * 
         * @param image
         *            selected image.
         */
        public void onSelected(Image image);
    }

    /**
     * Inner class which is used as OnTouchListener on grid item.
     */
    protected final class GridItemTouchListener implements View.OnTouchListener {
        private final Image item;
        private final ImageView dim;

        /**
         * Fires only for a confirmed single tap, so the first tap of a double tap does not select.
         */
        GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                selectionListener.onSelected(item);
                return true;
            }
        };

        /**
         * Each listener owns its own detector, tied to one item.
         */
        GestureDetector gestureDetector = new GestureDetector(getContext(), onGestureListener);

        /**
         * Constructor.
         * 
         * @param dim
         *            the view used to darken the selected image.
         * @param item
         *            image that was touched.
         */
        GridItemTouchListener(ImageView dim, Image item) {
            this.dim = dim;
            this.item = item;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean retVal = false;
            // Both the detector and the view see every event. If either one consumes it, the
            // result starts as true.
            if (gestureDetector.onTouchEvent(event) || v.onTouchEvent(event)) {
                retVal = true;
            }
            switch (event.getAction()) {
            // Returning true on DOWN keeps the rest of the gesture coming here. The dim overlay
            // stays visible until UP, CANCEL or HOVER_EXIT.
            case MotionEvent.ACTION_DOWN:
                dim.setVisibility(View.VISIBLE);
                retVal = true;
                break;
            case MotionEvent.ACTION_UP:
                dim.setVisibility(View.GONE);
                retVal = true;
                break;
            // Hides the dim overlay and returns false, even if the detector or the view consumed
            // the event.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_HOVER_EXIT:
                dim.setVisibility(View.GONE);
                retVal = false;
                break;
            default:
                break;
            }
            return retVal;
        }
    }

    /**
     * Holder class that contains all items needed for one grid item.
     */
    protected final class ViewHolder {
        private ImageView thumb;
        private ImageView dim;
        private TextView txt;
        /**
         * Path of the item the holder was last bound to. getView compares it to decide whether to
         * reload.
         */
        private String path;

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

        public TextView getTxt() {
            return txt;
        }

        public void setTxt(TextView txt) {
            this.txt = txt;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

    }
}
