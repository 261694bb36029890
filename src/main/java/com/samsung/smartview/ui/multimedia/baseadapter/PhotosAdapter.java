/*
 * Backs the photo grid with a list of images: each image gets a thumbnail cell, and extra cells
 * pad the last row and add a bottom spacer. Two positions are tracked and reset from queue and TV
 * callbacks: the image tapped and still loading, shown with a dim overlay, and the image shown on
 * the TV, shown with a stop button. decideViewType and notifyDataSetChanged are paired so these
 * positions are refreshed before cells are redrawn. In edit mode, taps add or remove images from
 * the local queue list instead, and checkSelectState keeps the select-all label in step with what
 * is queued.
 */
package com.samsung.smartview.ui.multimedia.baseadapter;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.samsung.smartview.multimedia.model.Image;
import com.samsung.smartview.multimedia.model.util.MediaType;
import com.samsung.smartview.multimedia.queue.MultiMediaQueueManager;
import com.samsung.smartview.multimedia.queue.model.QueueItem;
import com.samsung.smartview.service.twonky.TwonkyService;
import com.samsung.smartview.ui.miniplayer.MiniPlayerFragment;
import com.samsung.smartview.ui.multimedia.activity.MultiMediaActivity;
import com.samsung.smartview.ui.multimedia.activity.PhotoFragment;
import com.samsung.smartview.ui.multimedia.adapter.MultiMediaBaseAdapterInterface;
import com.samsung.smartview.ui.multimedia.controller.queue.MultiMediaQueueTimer;
import com.samsung.smartview.ui.multimedia.controller.upnp.MultiMediaTVListener;
import com.samsung.smartview.ui.multimedia.ui.MultiMediaUi;
import com.samsung.smartview.ui.multimedia.ui.SelectionMode;
import com.samsung.smartview.util.CompatibilityUtils;
import com.samsung.smartview.util.MediaUtils;
import com.samsung.smartview.util.ResourceUtils;
import com.samsung.smartview.util.preferences.CompanionSharedPreferences;
import com.samsung.smartview.volley.FileLoadingService;
import com.samsung.smartviewad.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.logging.Logger;

/**
 * The PhotosAdapter implementation.
 * 
 * This is the implementation of an {@link ArrayAdapter} used to display a
 * list of {@link Image} in a grid view. It loads thumbnails, shows the
 * clicked and rendered state of an image, lets the user select images for
 * the queue in edit mode, and fills the last grid row with dummy views
 * followed by a bottom margin view.
 * 
 */

public class PhotosAdapter extends ArrayAdapter<Image> implements
        MultiMediaBaseAdapterInterface {

    /**
     * Also the value ArrayAdapter.getPosition returns when an item is absent, so
     * getPlayingItemPosition can return that result unchanged.
     */
    private static final int INVALID_POSITION = -1;

    private static final String CLASS_NAME = PhotosAdapter.class.getName();

    private static final Logger logger = Logger.getLogger(CLASS_NAME);


    /**
     * Placeholder drawable shown while Picasso loads a thumbnail, picked by device type in
     * initThumb.
     */
    protected final Drawable thumb;

    /**
     * Side length in pixels of a thumbnail cell; Picasso resizes images to it and dummy cells take
     * it as both width and height.
     */
    private final int DIMEN = ResourceUtils
            .getDimension(CompatibilityUtils.isPhone() ? R.dimen.dimen_113dp_w
                    : R.dimen.dimen_171dp_w);

    /**
     * Icons for the edit-mode select marker: the checked one when the image is already in the
     * local queue list, the unchecked one otherwise.
     */
    private int checkedDrawable = CompatibilityUtils.isPhone() ? R.drawable.sv_cm_multi_sel_01
            : R.drawable.sv_multi_check_sel;

    private int uncheckedDrawable = CompatibilityUtils.isPhone() ? R.drawable.sv_cm_multi_unsel_01
            : R.drawable.sv_multi_check_nor;

    /**
     * The same list handed to the ArrayAdapter constructor; getCount, getItem and getItemViewType
     * all read this list directly.
     */
    private List<Image> imageList;

    private Activity activity;

    private MultiMediaQueueTimer mQueueTimer;


    /**
     * The view type for the dummy <code>View</code>.
     */
    private static final int ITEM_TYPE_NORMAL_DUMMY = 1;

    /**
     * The view type for the <code>View</code> located at the bottom of an
     * <code>ArrayAdapter</code>.
     */
    private static final int ITEM_TYPE_MARGIN_BOTTOM = 2;

    /**
     * The view type for the main <code>View</code> of an
     * <code>ArrayAdapter</code>.
     */
    private static final int ITEM_TYPE_NORMAL = 0;

    /**
     * The number of view types in an adapter like: ITEM_TYPE_MARGIN_BOTTOM,
     * ITEM_TYPE_NORMAL, ITEM_TYPE_NORMAL_DUMMY.
     */
    private static final int ITEM_COUNT = 3;

    /**
     * The number of columns in a <code>GridView</code>.
     */
    private final int COLUMN_SIZE = CompatibilityUtils.isPhone() ? 3
            : ResourceUtils.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 4
                    : 7;

    /**
     * Two heights for the bottom spacer cell; setMarginBottom picks the larger MARGIN_BOTTOM or
     * the smaller MARGIN_BOTTOM_NORMAL.
     */
    private static final int MARGIN_BOTTOM = ResourceUtils
            .getDimension(CompatibilityUtils.isPhone() ? R.dimen.dimen_85dp_h
                    : R.dimen.dimen_110dp_h);

    private static final int MARGIN_BOTTOM_NORMAL = ResourceUtils
            .getDimension(CompatibilityUtils.isPhone() ? R.dimen.dimen_0dp
                    : R.dimen.dimen_30dp_h);

    /**
     * Set by setMarginBottom; true selects the taller spacer height when the margin cell is bound.
     */
    private boolean mMarginBottom;



    protected final FileLoadingService loadingService;

    protected final GridSelectionListener selectionListener;

    /**
     * Caches the child views of one thumbnail cell; getView stores it as the view tag, and
     * getViewHolder reads it back to update a visible cell directly.
     */
    protected final class ViewHolder {

        private ImageView thumb;

        private ImageView dim;

        private ImageView select;

        private View multiSelectDimBackground;

        private ImageView stop;

        private ImageView unsupported;

        /**
         * Path of the image last bound to this cell; getView compares it to skip reloading the
         * thumbnail and rewiring listeners when the same image is bound again.
         */
        private String path;

    }

    /**
     * The position of an {@link Image} which was clicked by the user.
     */
    private int mClickedImagePosition = INVALID_POSITION;

    /**
     * Position of the image currently shown on the TV; the cell at this position shows the stop
     * button, and -1 means none.
     */
    private int mRenderedImagePosition = INVALID_POSITION;

    private TwonkyService mTwonkyService;

    private MultiMediaQueueManager queueManager;

    /**
     * Last selection state computed by checkSelectState or toggled by onSubActionBarStateChanged;
     * it decides whether the next select-all tap adds or removes everything.
     */
    private SelectionMode mSelection;


    private MultiMediaUi ui;

    /**
     * The activity must be a MultiMediaActivity and must supply the named services used below,
     * because the constructor casts it and dereferences the results without null checks.
     */
    public PhotosAdapter(Activity activity, int textViewResourceId,
            List<Image> objects, boolean isTitle,
            GridSelectionListener selectionListener) {
        super(activity, textViewResourceId, objects);
        this.ui = ((MultiMediaActivity) activity).getController().getUI();
        MultiMediaQueueManager queueManager;
        imageList = objects;
        // Custom service names are looked up on the application or activity; a null here would
        // only fail later, on first use.
        loadingService = (FileLoadingService) activity
                .getApplication()
                .getSystemService("com.samsung.companion.FILE_LOADING_SERVICE");
        this.selectionListener = selectionListener;
        this.thumb = initThumb();

        this.activity = (MultiMediaActivity) activity;

        mTwonkyService = (TwonkyService) activity.getSystemService("com.samsung.companion.TWONKY_CONTROLLER");
        queueManager = mTwonkyService.getQueueManager();
        this.queueManager = queueManager;
        mQueueTimer = (MultiMediaQueueTimer) activity.getApplication()
                .getSystemService("com.samsung.companion.MULTI_MEDIA_QUEUE_TIMER");
        // Seeds the clicked and rendered positions from whatever is already playing, so a rebuilt
        // grid marks the right cell straight away.
        decideViewType();
        CompanionSharedPreferences sharedPreferences = new CompanionSharedPreferences(
                activity.getApplicationContext());
        // The hint toast appears only for a non-empty list and only when the preference flag
        // allows it; setMediaSendToast is called right before it is shown.
        if (imageList != null && !imageList.isEmpty() && sharedPreferences.getMediaSendToast()) {
            sharedPreferences.setMediaSendToast();
            Toast.makeText(activity,
                    ResourceUtils.getString(R.string.MAPP_SID_SELECT_A_PHOTO_TO_VIEW_ON_YOUR_TV),
                    Toast.LENGTH_SHORT).show();
        }

        // Brings the select-all label in line with the queue when the adapter is created while
        // edit mode is already on.
        if (ui.isEditModeEnabled()) {
            checkSelectState();
        }

    }

    /**
     * Picks the placeholder by device type: the phone drawable on phones, the list thumbnail
     * drawable otherwise.
     */
    private Drawable initThumb() {
        return CompatibilityUtils.isPhone() ? ResourceUtils.getDrawable(R.drawable.sv_multi_nocontent_p01)
                : ResourceUtils.getDrawable(R.drawable.sv_multi_p_thumb_list);
    }

    /**
     * A null item or a null or empty path leaves the thumbnail untouched; otherwise Picasso loads
     * the file asynchronously, resized to a DIMEN square and center-cropped.
     */
    private void loadImage(ViewHolder holder, int position) {
        if (getItem(position) != null && getItem(position).getPath() != null && !getItem(position)
                .getPath().isEmpty()) {
            Picasso.with(getContext()).load(new File(getItem(position).getPath()))
                    .placeholder(thumb).resize(DIMEN, DIMEN).centerCrop()
                    .into(holder.thumb);
        }
    }

    /**
     * Clears the overlay of the previously marked cell before a new tap, preferring the clicked
     * position over the rendered one when both are set.
     */
    private void stopProgress() {
        logger.entering(CLASS_NAME, "stopProgress");
        if (mClickedImagePosition != INVALID_POSITION || mRenderedImagePosition != INVALID_POSITION) {
            final ViewHolder holder = getViewHolder(mClickedImagePosition != INVALID_POSITION
                    ? mClickedImagePosition
                    : mRenderedImagePosition);

            if (holder != null) {
                logger.info("holder != null");
                holder.dim.clearAnimation();
                holder.dim.setVisibility(View.GONE);
                holder.stop.setVisibility(View.GONE);
                holder.multiSelectDimBackground.setVisibility(View.GONE);
            }
            // Only the rendered position is reset here; the caller overwrites the clicked position
            // right after.
            mRenderedImagePosition = INVALID_POSITION;
        } else {
            logger.info("invalid position");

        }
    }

    /**
     * Returns the holder only for a cell currently on screen, or null when the position is
     * scrolled out, is -1, or maps to a dummy or spacer view that has no tag.
     */
    private ViewHolder getViewHolder(int position) {
        // Assumes the first pager page is the PhotoFragment holding this grid.
        GridView gridView = ((PhotoFragment) ui.getPagerAdapter().getItem(0)).getPhotoGrid();
        if (gridView != null) {
            // Grid children cover only the visible range, so the adapter position is converted to
            // a child index; with first visible 12 and position 14, child 2 is used.
            View view = gridView.getChildAt(position - gridView.getFirstVisiblePosition());
            if (view != null) {
                return (ViewHolder) view.getTag();
            }
        }
        return null;
    }

    public void animateSlideWithAlphaAppear(Context context, View view) {
        view.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.animation_loading));
    }

    /**
     * Shrinks the view to 95% in both axes over 300 ms, then the end listener calls animateScaleUp
     * to restore full size, giving a press bounce of 600 ms in all.
     */
    public void animateScaleDown(final View view) {
        final ObjectAnimator scaleDownX = ObjectAnimator
                .ofFloat(view, "scaleX", 0.95f);
        final ObjectAnimator scaleDownY = ObjectAnimator
                .ofFloat(view, "scaleY", 0.95f);
        scaleDownX.setDuration(300);
        scaleDownY.setDuration(300);

        AnimatorSet scaleDown = new AnimatorSet();
        scaleDown.play(scaleDownX).with(scaleDownY);

        scaleDown.start();
        scaleDown.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animateScaleUp(view);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });

    }

    /**
     * Returns both scale axes to 1 over 300 ms; called from the end of animateScaleDown.
     */
    public void animateScaleUp(View view) {
        ObjectAnimator scaleUpX = ObjectAnimator.ofFloat(view, "scaleX", 1f);
        ObjectAnimator scaleUpY = ObjectAnimator.ofFloat(view, "scaleY", 1f);
        scaleUpX.setDuration(300);
        scaleUpY.setDuration(300);
        AnimatorSet scaleUp = new AnimatorSet();
        scaleUp.play(scaleUpX).with(scaleUpY);
        scaleUp.start();
    }

    /**
     * {@inheritDoc}
     */

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;

        final ViewHolder viewHolder;

        // Layouts are inflated only when no recycled view is given; because getViewTypeCount
        // reports three types, a recycled view always comes from the same type, so a normal cell
        // always carries its ViewHolder tag.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            viewHolder = new ViewHolder();

            // Dummy and spacer cells are plain views with no tag, so the ViewHolder made above is
            // used only for normal cells.
            switch (getItemViewType(position)) {
            case ITEM_TYPE_NORMAL:
                view = inflater.inflate(R.layout.multimedia_data_media_grid_item,
                        parent, false);
                viewHolder.thumb = (ImageView) view
                        .findViewById(R.id.multi_media_grid_item_thumb);
                viewHolder.dim = (ImageView) view
                        .findViewById(R.id.multi_media_grid_item_dim);
                viewHolder.select = (ImageView) view
                        .findViewById(R.id.img_multi_media_photo_selected);
                viewHolder.multiSelectDimBackground = view
                        .findViewById(R.id.multi_select_background);
                viewHolder.stop = (ImageView) view.findViewById(R.id.img_multi_media_share);
                viewHolder.unsupported = (ImageView) view
                        .findViewById(R.id.multi_media_grid_item_unsupported);
                view.setTag(viewHolder);

                break;
            case ITEM_TYPE_NORMAL_DUMMY:
                view = new View(activity);
                break;

            case ITEM_TYPE_MARGIN_BOTTOM:
                view = new View(activity);
                break;
            default:
                break;
            }
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // An image whose size string is "0" is treated as a zero-byte file, drawn as unsupported,
        // with its tap and long-press handlers cleared.
        boolean zeroByte = false;
        switch (getItemViewType(position)) {

        case ITEM_TYPE_NORMAL:
            if (getItem(position) != null && getItem(position).getSize() != null) {
                zeroByte = "0".equalsIgnoreCase(getItem(position).getSize());
            }

            // Thumbnail loading and listener setup run only when this cell is bound to a different
            // path than before, so rebinding the same image costs nothing here.
            if (!(viewHolder.path != null && viewHolder.path
                    .equals(getItem(position).getPath()))) {

                logger.info("getItem(position).getSize() " + getItem(position).getSize()
                        + " getItem(position).getPath() " + getItem(position).getPath());
                viewHolder.path = getItem(position).getPath();

                // A bitmap already in the memory cache is shown at once; otherwise loadImage
                // starts an asynchronous load with the placeholder.
                Bitmap bitmap = MediaUtils
                        .getBitmapFromMemoryCache(viewHolder.path);
                if (bitmap != null) {
                    viewHolder.thumb.setImageBitmap(bitmap);
                } else {
                    loadImage(viewHolder, position);
                }

                // Final copy of the holder so the anonymous listeners below can reach the cell's
                // views.
                final ViewHolder viewHolder2 = viewHolder;
                viewHolder.thumb
                        .setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                boolean result = false;

                                // Long press works only in edit mode, where it toggles queue
                                // membership; outside edit mode it returns false and leaves the
                                // event unconsumed.
                                if (ui.isEditModeEnabled()) {
                                    // willBeDuplicateLocalItem is true when the image is already
                                    // in the local queue list, so this branch removes it, and the
                                    // other adds it with the current time in milliseconds as its
                                    // id.
                                    if (queueManager.willBeDuplicateLocalItem(getItem(position))) {
                                        viewHolder2.select.setImageResource(uncheckedDrawable);

                                        queueManager
                                                .deleteItemFromLocalList(imageList.get
                                                        (position));
                                        ui.performAction(MiniPlayerFragment.Action.REMOVE);

                                    } else {
                                        viewHolder2.select.setImageResource(checkedDrawable);

                                        queueManager.addLocalItem(new QueueItem(imageList.get
                                                (position), Long.toString(Calendar.getInstance()
                                                .getTimeInMillis()),
                                                QueueItem.PlayMode.QUEUE_MODE));
                                        ui.performAction(MiniPlayerFragment.Action.ADD);
                                    }

                                    // Recounts the selection so the select-all label reflects the
                                    // change just made.
                                    checkSelectState();

                                    result = true;
                                }


                                return result;
                            }
                        });

                viewHolder.thumb.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // In normal mode a tap sends the image out: the old marked cell is
                        // cleared, this cell gets the dim overlay with the loading animation and a
                        // bounce, and the listener receives the image.
                        if (!ui.isEditModeEnabled()) {

                            stopProgress();

                            viewHolder2.dim.setVisibility(View.VISIBLE);
                            animateSlideWithAlphaAppear(activity, viewHolder2.dim);
                            animateScaleDown(viewHolder2.thumb);
                            // Recorded so getView keeps drawing the loading overlay on this cell
                            // until a TV callback resets it.
                            mClickedImagePosition = position;
                            selectionListener.onSelected(getItem(position));

                        } else {

                            // Same toggle as the long press, except the select icon is not set
                            // here; the notifyDataSetChanged below redraws it from queue
                            // membership.
                            if (queueManager.willBeDuplicateLocalItem(getItem(position))) {

                                queueManager
                                        .deleteItemFromLocalList(imageList.get(
                                                position));
                                ui.performAction(MiniPlayerFragment.Action.REMOVE);

                            } else {
                                queueManager.addLocalItem(new QueueItem
                                        (imageList.get(position),
                                                Long.toString(Calendar.getInstance()
                                                        .getTimeInMillis()),
                                                QueueItem.PlayMode.QUEUE_MODE));
                                ui.performAction(MiniPlayerFragment.Action.ADD);
                            }

                            checkSelectState();
                        }

                        // Redraws every visible cell so overlays, stop buttons and select icons
                        // match the updated positions and queue.
                        notifyDataSetChanged();

                    } // onClick
                });
            }

            // Visibility of every overlay is set on each bind, because a recycled view may still
            // show the state of the image it held before.
            if (!zeroByte) {

                viewHolder.unsupported.setVisibility(View.GONE);

                // Resets the overlay color, since a recycled cell may last have been drawn as
                // zero-byte with a different color.
                viewHolder.multiSelectDimBackground
                        .setBackgroundColor(0x1a000000);
                viewHolder.multiSelectDimBackground.setVisibility(View.GONE);

                // Outside edit mode, a cell shows the stop button when rendered, the animated dim
                // when clicked, and the background overlay in either case.
                if (!ui.isEditModeEnabled()) {

                    if (position == mRenderedImagePosition) {
                        logger.info("getView mRenderedImagePosition " + mRenderedImagePosition);

                        viewHolder.stop.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.stop.setVisibility(View.GONE);

                    }

                    if (position == mClickedImagePosition) {
                        viewHolder.dim.setVisibility(View.VISIBLE);
                        animateSlideWithAlphaAppear(activity, viewHolder.dim);
                    } else {
                        viewHolder.dim.setVisibility(View.GONE);
                        viewHolder.dim.clearAnimation();
                    }

                    if (position == mRenderedImagePosition
                            || position == mClickedImagePosition) {
                        viewHolder.multiSelectDimBackground
                                .setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.multiSelectDimBackground.setVisibility(View.GONE);
                    }

                    viewHolder.select.setVisibility(View.GONE);
                } else {

                    viewHolder.stop.setVisibility(View.GONE);
                    viewHolder.dim.setVisibility(View.GONE);
                    viewHolder.select.setVisibility(View.VISIBLE);
                    viewHolder.dim.clearAnimation();
                    // In edit mode every supported cell shows the overlay and a select marker,
                    // checked when the image is already in the local queue list.
                    viewHolder.multiSelectDimBackground.setVisibility(View.VISIBLE);




                    if (queueManager.willBeDuplicateLocalItem(getItem(position))) {
                        viewHolder.select.setImageResource(checkedDrawable);
 
                    } else {
                        viewHolder.select.setImageResource(uncheckedDrawable);
                    }

                }

                // The stop button clears both tracked positions, asks mTwonkyService to stop with
                // a null argument, and redraws the grid.
                viewHolder.stop.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mClickedImagePosition = INVALID_POSITION;
                        mRenderedImagePosition = INVALID_POSITION;
                        mTwonkyService.stopItem(null);
                        notifyDataSetChanged();

                    }
                });
                // Ends the switch here for supported images, so the zero-byte handling below runs
                // only when zeroByte is true.
                break;
            } else {
                logger.info("zeroByte content");
                // Zero-byte cells lose their listeners so taps do nothing, and they show the
                // unsupported marker over a different overlay color.
                viewHolder.thumb.setOnClickListener(null);
                viewHolder.thumb.setOnLongClickListener(null);
                viewHolder.unsupported.setVisibility(View.VISIBLE);
                viewHolder.stop.setVisibility(View.GONE);
                viewHolder.stop.setOnClickListener(null);
                viewHolder.dim.clearAnimation();
                viewHolder.dim.setVisibility(View.GONE);
                viewHolder.select.setVisibility(View.GONE);
                viewHolder.multiSelectDimBackground.setBackgroundColor(0xb3ffffff);
                viewHolder.multiSelectDimBackground.setVisibility(View.VISIBLE);

                if (ui.isEditModeEnabled()) {
                    logger.info("zeroByte content and NOT NORMAL_MODE");
                    viewHolder.select.setVisibility(View.GONE);
                }
            }


            break;

        case ITEM_TYPE_NORMAL_DUMMY:
            // Filler cells that pad the last row take the thumbnail size, so the row lines up with
            // the other rows.
            view.setLayoutParams(new AbsListView.LayoutParams(DIMEN, DIMEN));
            view.setOnClickListener(null);
            break;

        case ITEM_TYPE_MARGIN_BOTTOM:
            // The spacer is full width; its height is MARGIN_BOTTOM when the local queue has items
            // or edit mode is on, else MARGIN_BOTTOM_NORMAL.
            if (mMarginBottom) {
                view.setLayoutParams(new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, MARGIN_BOTTOM));
            } else {
                view.setLayoutParams(new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, MARGIN_BOTTOM_NORMAL));
            }

            view.setOnClickListener(null);

            break;

        default:
            break;

        }

        return view;
    }

    /**
     * {@inheritDoc}
     */

    @Override
    public int getCount() {
        int count = (imageList.size());

        // An empty list yields no cells at all, not even the bottom spacer.
        if (count == 0) {
            return 0;
        }

        int remainder = count % COLUMN_SIZE;
        int rows = count / COLUMN_SIZE;
        // Rounds up to whole rows; with 3 columns and 7 images, 7 / 3 = 2 rows plus 1 for the
        // remainder gives 3 rows, so 3 * 3 + 1 = 10 cells: 7 images, 2 dummies and the spacer.
        int rowCount = (remainder == 0 ? rows : rows + 1);

        // full rows of cells plus one bottom margin view
        return COLUMN_SIZE * rowCount + 1;
    }

    /**
     * Gets an {@link Image} based on a specified position.
     * 
     * @return an instance of {@link Image} based on a specified position or
     *         <code>null</code> if no <code>Image</code> found under the
     *         id <code>position</code>.
     */

    @Override
    public Image getItem(int position) {
        // Positions past the data belong to dummy and spacer cells, so callers get null for them.
        return position < imageList.size() ? imageList.get(position) : null;
    }

    /**
     * Gets the current view type based on a received <code>position</code>.
     * 
     * @return the current view type ( {@link #ITEM_TYPE_NORMAL},
     *         {@link #ITEM_TYPE_NORMAL_DUMMY} or {@link #ITEM_TYPE_MARGIN_BOTTOM}
     *         ) from the GridView.
     */

    @Override
    public int getItemViewType(int position) {
        // Data positions are normal cells, the very last position is the spacer, and anything
        // between is a dummy; with 7 images in 10 cells, positions 7 and 8 are dummies and 9 is
        // the spacer.
        return position < imageList.size() ? ITEM_TYPE_NORMAL
                : position == getCount() - 1 ? ITEM_TYPE_MARGIN_BOTTOM
                        : ITEM_TYPE_NORMAL_DUMMY;
    }

    /**
     * Gets the number of views used for this adapter.
     * 
     * @return 3 as number of used views for this adapter.
     */

    @Override
    public int getViewTypeCount() {
        return ITEM_COUNT;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void onRenderingFinished() {
        // Rendering is over, so neither the loading overlay nor the stop button should remain on
        // any cell.
        mRenderedImagePosition = INVALID_POSITION;
        mClickedImagePosition = INVALID_POSITION;
        notifyDataSetChanged();
    }

    /**
     * {@inheritDoc}
     */

    @Override
    public void onPauseFromTV() {

    }

    /**
     * {@inheritDoc}
     */

    @Override
    public void onPlayFromTV() {

    }


    @Override
    public void onRenderingStarted() {
        logger.entering(CLASS_NAME, "onRenderingStarted");

    }


    /**
     * {@inheritDoc}
     */

    @Override
    public void onOtherMediaPushBroadcast() {
        logger.entering(CLASS_NAME, "onOtherMediaPushBroadcast");
        // Clears the rendered cell; clearAnimation also stops the loading animation and resets the
        // clicked position.
        mRenderedImagePosition = INVALID_POSITION;
        clearAnimation();
        notifyDataSetChanged();
    }

    /**
     * {@inheritDoc}
     */

    @Override
    public void onTVDMRExit() {
        logger.entering(CLASS_NAME, "onTVDMRExit");

        mRenderedImagePosition = INVALID_POSITION;
        clearAnimation();
        notifyDataSetChanged();
        logger.exiting(CLASS_NAME, "onTVDMRExit");


    }

    @Override
    public void onMediaPushBroadcast() {

    }

    @Override
    public void displayMediaProgress(String currentDuration, String totalDuration) {

    }


    @Override
    public void onImageRendered() {
        logger.entering(CLASS_NAME, "onImageRendered");
        clearAnimation();
        // clearAnimation has just reset the clicked position, so the cell moves from the loading
        // overlay to showing the stop button for the item now playing.
        mRenderedImagePosition = getPlayingItemPosition();
        logger.info("onImageRendered mRenderedImagePosition " + mRenderedImagePosition
                + " mClickedImagePosition " + mClickedImagePosition);
        notifyDataSetChanged();

    }

    @Override
    public void onBadMediaHandleBroadcast(int state) {
        logger.entering(CLASS_NAME, "onBadMediaHandleBroadcast");
        clearAnimation();
        notifyDataSetChanged();

    }

    @Override
    public void onMediaSendError(final int state, int messageId) {
        logger.entering(CLASS_NAME, "onMediaSendError");

        clearAnimation();
        notifyDataSetChanged();
    }


    @Override
    public void onQueueModeStartBroadcast() {
        logger.entering(CLASS_NAME, "onQueueModeStartBroadcast");
        clearAnimation();
        mRenderedImagePosition = INVALID_POSITION;
        notifyDataSetChanged();
    }

    @Override
    public void onNextQueueItemPlay() {

    }

    private void decideViewType() {
        // Only an image pushed directly, not a queued one, maps to a grid position here; anything
        // else yields -1 and clears both markers.
        int position = getPlayingItemPosition();
        if (position != INVALID_POSITION) {
            if (!ui.isEditModeEnabled()) {
                MultiMediaTVListener.TVRenderListener.TVRenderState state = mQueueTimer.getTvMediaListener()
                        .getRenderListener()
                        .getState();
                // When the TV is still starting the next item, the cell is marked as clicked,
                // showing the loading overlay; otherwise it is marked as rendered, showing the
                // stop button.
                if (state == MultiMediaTVListener.TVRenderListener.TVRenderState.NEXT_STARTED_STATE) {
                    mClickedImagePosition = position;
                    mRenderedImagePosition = INVALID_POSITION;
                } else {
                    mRenderedImagePosition = position;
                    mClickedImagePosition = INVALID_POSITION;
                }
            } else {
                mRenderedImagePosition = INVALID_POSITION;
                mClickedImagePosition = INVALID_POSITION;
            }
        } else {
            mRenderedImagePosition = INVALID_POSITION;
            mClickedImagePosition = INVALID_POSITION;
        }
        // The spacer height is recomputed on each refresh because it depends on the queue size and
        // on edit mode.
        setMarginBottom();
    }

    private int getPlayingItemPosition() {
        QueueItem item = queueManager.getNowPlayingItem();
        // ArrayAdapter.getPosition finds the image by equality in the list and returns -1 when it
        // is not in this grid.
        return
                (item != null && item.getMedia().getType() == MediaType.IMAGE
                        && item.getPlayMode() == QueueItem.PlayMode
                        .PUSH_MODE)
                        ?
                        getPosition((Image) item.getMedia())
                        : INVALID_POSITION;
    }

    private void clearAnimation() {
        // Stops the loading animation on the clicked cell if it is visible, then forgets the
        // clicked position, even when the cell is off screen.
        ViewHolder holder = getViewHolder(mClickedImagePosition);
        if (holder != null && holder.dim != null) {
            holder.dim.clearAnimation();
        }
        mClickedImagePosition = INVALID_POSITION;
    }

    /**
     * Receives the image the user tapped outside edit mode; called after the cell is marked as
     * clicked.
     */
    public interface GridSelectionListener {

        void onSelected(Image image);
    }

    public interface ImageNowPlayingListener {

        void onShareClicked();

    }


    public void checkSelectState() {
        int selectedItemsCount = 0;
        int photoItemsCount = 0;
        List<String> pathArray = new ArrayList<String>();

        // Queue membership is compared by file path, collected once from the local image items.
        for (int i = 0; i < queueManager.getLocalImageItems().size(); i++) {
            pathArray.add(queueManager.getLocalImageItems().get(i).getMedia().getPath());
        }

        for (int i = 0; i < imageList.size(); i++) {
            // A null entry fails instanceof and is skipped, so the null checks that follow only
            // see non-null images.
            if (!(imageList.get(i) instanceof Image)) {
                continue;
            }

            if (imageList.get(i) != null && imageList.get(i).getPath() != null && !"0"
                    .equalsIgnoreCase(imageList.get(i).getSize())) {

                if (pathArray.contains(imageList.get(i).getPath())) {
                    ++selectedItemsCount;

                } else {
                    // Counting stops at the first unselected photo after a selected one; with
                    // photos A, B and C and only A and C queued, the count stops at 1.
                    if (selectedItemsCount > 0) {
                        break;
                    }
                }
            }
        }

        // Counts every photo that can be selected: a non-null path and a size other than "0".
        for (int i = 0; i < imageList.size(); i++) {
            if (!(imageList.get(i) instanceof Image)) {
                continue;
            }
            if (imageList.get(i) != null && imageList.get(i).getPath() != null && !"0"
                    .equalsIgnoreCase(imageList.get(i).getSize())) {
                ++photoItemsCount;
            }
        }

        // Equal counts select the all-selected state and the deselect label; an empty grid gives 0
        // == 0 and also lands here.
        if (selectedItemsCount == photoItemsCount) {
            mSelection = SelectionMode.PHOTO_SELECT_ALL_MODE;

            ui.setSelecAllText(R.string.COM_SID_DESELECT_ALL_KR_CANCEL_ALL);

        } else if (selectedItemsCount == 0) {
            mSelection = SelectionMode.PHOTO_DESELECT_ALL_MODE;

            ui.setSelecAllText(R.string.COM_SID_SELECT_ALL);

        } else {
            mSelection = SelectionMode.MULTI_SELECT_MODE;

            ui.setSelecAllText(R.string.COM_SID_SELECT_ALL);
        }
    }

    @Override
    public void onSubActionBarStateChanged() {
        // Flips between all-selected and all-deselected, based on the state left by the last
        // checkSelectState or toggle.
        if (mSelection == SelectionMode.PHOTO_SELECT_ALL_MODE) {
            ui.setSelecAllText(R.string.COM_SID_SELECT_ALL);
            mSelection = SelectionMode.PHOTO_DESELECT_ALL_MODE;
        } else {
            ui.setSelecAllText(R.string.COM_SID_DESELECT_ALL_KR_CANCEL_ALL);
            mSelection = SelectionMode.PHOTO_SELECT_ALL_MODE;
        }

        // Select all adds each image not already queued and not zero-byte, each with a fresh
        // time-based id.
        if (mSelection == SelectionMode.PHOTO_SELECT_ALL_MODE) {
            for (Image item : imageList) {
                if (!queueManager.willBeDuplicateLocalItem(item) && !"0".equalsIgnoreCase(item.getSize
                        ())) {
                    queueManager.addLocalItem(new QueueItem(item, Long.toString(
                            Calendar.getInstance().getTimeInMillis()), QueueItem
                            .PlayMode.QUEUE_MODE));
                }
            }

            ui.performAction(MiniPlayerFragment.Action.ADD_ALL);

        } else if (mSelection == SelectionMode.PHOTO_DESELECT_ALL_MODE) {
            // Deselect all removes every image in this grid from the local queue list.
            for (Image item : imageList) {
                queueManager.deleteItemFromLocalList(item);
            }

            ui.performAction(MiniPlayerFragment.Action.REMOVE);

        } else if (mSelection == SelectionMode.MULTI_SELECT_MODE) {
            checkSelectState();
        }

        // Refreshes the markers and the spacer height, since edit mode and queue size may have
        // changed.
        decideViewType();
        notifyDataSetChanged();
    }

    @Override
    public void notifyAdapter() {

        // The selection is recounted only in edit mode, where the select-all label is shown.
        if (ui.isEditModeEnabled()) {
            checkSelectState();
        }

        decideViewType();
        notifyDataSetChanged();
    }

    private void setMarginBottom() {
        // The taller spacer is used when the local queue has any items or edit mode is on; the
        // smaller one only when both are false.
        if (queueManager.getLocalItems().size() <= 0 && !ui.isEditModeEnabled()) {
            mMarginBottom = false;
        } else {
            mMarginBottom = true;
        }
    }
}
