/*
 * Shows matte names as a horizontal list, one item per entry of the name list, each with a matte
 * image and a localized title. On each bind, the item's position is compared with
 * mSelectedPosition to pick the selected styling (larger, raised, title shown) or the unselected
 * styling (smaller, flat, title hidden, pushed down). Taps go through an internal listener that
 * records the tapped position, gives the view a fixed id and forwards the click to the listener
 * given to the constructor. Neither that listener nor setItemPosition refreshes the list, so the
 * owner must request a rebind before new styling appears.
 */
package com.samsung.multiscreen.msf20.frameTv.ui.collageview.adapters;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVConstants;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVMatteCreator;
import com.samsung.multiscreen.msf20.frameTv.ui.detailview.FrameTVSinglePhotoViewActivity;
import com.samsung.multiscreen.msf20.frameTv.ui.detailview.matte.FrameTVMatteActivity;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.utils.Utils;
import com.samsung.multiscreen.msf20.views.TextView400;

import java.util.List;

/**
 * This adapter displays the list of mattes that need to be displayed
 * over a horizontal list.
 */
public class FrameTVMatteSelectAdapter extends RecyclerView.Adapter<FrameTVMatteSelectAdapter.ViewHolder> {

    private final String TAG = FrameTVMatteSelectAdapter.class.getSimpleName();

    /**
     * Declare fields which are required
     */
    private Context mContext;
    /**
     * Receives every item click after the adapter has stored the new selected position.
     */
    private View.OnClickListener mFragmentClickListener;
    /**
     * Matte base names without a color suffix; a null list yields zero items.
     */
    private List<String> mMatteLists;
    /**
     * Starts at 0, so the first matte is styled as selected until the owner changes it.
     */
    private int mSelectedPosition = 0;
    /**
     * Appended to a base name to form the drawable key for its default color, so a name "x" is
     * looked up as "x_polar".
     */
    private final String DEFAULT_COLOR_MATTE = "_polar";

    /**
     * Constructor to initialize the field values
     *
     * @param context
     * @param listener
     * @param matteLists
     */
    public FrameTVMatteSelectAdapter(Context context, View.OnClickListener listener, List<String> matteLists) {
        mFragmentClickListener = listener;
        mMatteLists = matteLists;
        mContext = context;
    }

    // Create a new ViewHolder
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because the RecyclerView attaches the item view itself.
        View view = inflater.inflate(R.layout.frametv_detail_bottom_item, parent, false);

        return new ViewHolder(view);
    }

    // Show images
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        Log.i(TAG, "Selected Position : " + position);

        final ImageView item = holder.imageView;
        item.setClickable(true);
        // The position is stored as a string and parsed back in the click listener; because it is
        // reset on every bind, a recycled view always carries its current position.
        item.setTag(String.valueOf(position));
        item.setOnClickListener(mAdapterClickListener);

        // Both branches rewrite the layout params, so a recycled view that was last selected is
        // fully reset when it is bound unselected.
        if (position == mSelectedPosition) {
            setItemSelected(holder, position);
        } else {
            setItemUnselected(holder, position);
        }

        final String name = mMatteLists.get(position);
        final String matte = name + DEFAULT_COLOR_MATTE;
        // A name with no entry in mMattNameStringIdMap makes this unboxing throw, just like the
        // drawable lookups.
        int resId = FrameTVConstants.mMattNameStringIdMap.get(name);
        String itemTitle = mContext.getResources().getString(resId);
        holder.mText.setText(itemTitle);

        // Runs after the styling call above, so this drawable replaces the resource image that
        // setItemSelected or setItemUnselected just set.
        item.setImageDrawable(FrameTVMatteCreator.getMatte(matte));
    }

    @Override
    public int getItemCount() {

        if (null == mMatteLists) {
            return FrameTVConstants.INT_ZERO;
        }

        return mMatteLists.size();
    }

    /**
     * Updates the selected item position
     */
    public void setItemPosition(int pos) {
        // Stores the index only; the owner must call a notify method so that onBindViewHolder
        // restyles the items.
        mSelectedPosition = pos;
    }

    /**
     * Class to store view instance in the cache
     *
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public TextView400 mText;


        public ViewHolder(View view) {
            super(view);

            imageView = (ImageView) view.findViewById(R.id.photo_detail_bottom);
            mText = (TextView400) view.findViewById(R.id.phot_detail_bottom_title);
            RelativeLayout.LayoutParams trailingMarginParams =
                    (RelativeLayout.LayoutParams) mText.getLayoutParams();
            // The title's top margin is 13dp plus the selected matte height plus an adaptive 70,
            // so the title sits below the space a selected matte takes up.
            int matteTextHeight = Utils.getAdaptiveHeightValue(70);
            trailingMarginParams.setMargins(Utils.convertWidthPixelValue(R.dimen.dimen_6dp_w),
                    Utils.convertHeightPixelValue(R.dimen.dimen_13dp_h) +
                            FrameTVMatteActivity.SELECTED_MATTE_COLOR_HEIGHT + matteTextHeight, FrameTVConstants.INT_ZERO,
                    FrameTVConstants.INT_ZERO);
            mText.setLayoutParams(trailingMarginParams);
        }
    }


    /**
     * Set the selected bottom views as selected
     */
    public void setItemSelected(ViewHolder holder, int position) {

        // Allows a call for a holder that is not currently available.
        if (holder == null) {
            return;
        }

        Log.d(TAG, "setItemSelected");
        holder.mText.setVisibility(View.VISIBLE);
        ImageView imageView = holder.imageView;
        // Elevation raises the selected item above its neighbours; setItemUnselected resets it to
        // 0.
        ViewCompat.setElevation(imageView, Utils.convertHeightPixelValue(R.dimen.dimen_5dp_h));

        RelativeLayout.LayoutParams lParams
                = (RelativeLayout.LayoutParams) imageView.getLayoutParams();

        lParams.height = FrameTVSinglePhotoViewActivity.SELECTED_IMAGE_HEIGHT;
        lParams.width = FrameTVSinglePhotoViewActivity.SELECTED_IMAGE_WIDTH;

        int marginH = Utils.convertWidthPixelValue(R.dimen.dimen_6dp_w);

        int marginTop = Utils.convertHeightPixelValue(R.dimen.dimen_13dp_h);

        // These replace the photo sizes assigned just above, so a selected matte ends up with the
        // matte color dimensions.
        lParams.height = FrameTVMatteActivity.SELECTED_MATTE_COLOR_HEIGHT;
        lParams.width = FrameTVMatteActivity.SELECTED_MATTE_COLOR_WIDTH;

        // Left margin 7dp and top margin 13dp; the unselected styling uses a 2dp left margin and a
        // larger top margin.
        lParams.setMargins(Utils.convertWidthPixelValue(R.dimen.dimen_7dp_w), marginTop, FrameTVConstants.INT_ZERO, FrameTVConstants.INT_ZERO);
        lParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        imageView.setLayoutParams(lParams);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        String matte = mMatteLists.get(position) + DEFAULT_COLOR_MATTE;
        // Unboxing throws if the key is missing from mMatteResourceMap.
        final int drawableId = FrameTVConstants.mMatteResourceMap.get(matte);
        imageView.setImageResource(drawableId);
    }

    /**
     * Disable the selected bottom view items
     */
    public void setItemUnselected(ViewHolder holder, int position) {

        if (holder == null) {
            return;
        }

        Log.d(TAG, "unsetItemSelected");

        ImageView imageView = holder.imageView;
        // INVISIBLE rather than GONE keeps the title's space in the layout, so items keep the same
        // height when selection changes.
        holder.mText.setVisibility(View.INVISIBLE);
        ViewCompat.setElevation(imageView, 0);

        final int selectedHeight = FrameTVSinglePhotoViewActivity.SELECTED_IMAGE_HEIGHT;
        final int unselectedHeigt = FrameTVSinglePhotoViewActivity.UNSELECTED_IMAGE_HEIGHT;

        RelativeLayout.LayoutParams lParams
                = (RelativeLayout.LayoutParams) imageView.getLayoutParams();

        lParams.height = FrameTVSinglePhotoViewActivity.UNSELECTED_IMAGE_HEIGHT;
        lParams.width = FrameTVSinglePhotoViewActivity.UNSELECTED_IMAGE_WIDTH;

        int marginH = Utils.convertWidthPixelValue(R.dimen.dimen_1dp_w);
        int marginTop = Utils.convertHeightPixelValue(R.dimen.dimen_13dp_h);

        lParams.height = FrameTVMatteActivity.UNSELECTED_MATTE_COLOR_HEIGHT;
        lParams.width = FrameTVMatteActivity.UNSELECTED_MATTE_COLOR_WIDTH;

        // Pushes the smaller image down by the height difference. For example, with a selected
        // height of 100 and an unselected height of 80, the top margin becomes 13dp plus 20
        // pixels.
        int diff = FrameTVMatteActivity.SELECTED_MATTE_COLOR_HEIGHT -
                FrameTVMatteActivity.UNSELECTED_MATTE_COLOR_HEIGHT;

        int autoMargin = Utils.convertWidthPixelValue(R.dimen.dimen_2dp_w);

        lParams.setMargins(autoMargin, marginTop +
                diff, FrameTVConstants.INT_ZERO, FrameTVConstants.INT_ZERO);
        lParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        imageView.setLayoutParams(lParams);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        String matte = mMatteLists.get(position) + DEFAULT_COLOR_MATTE;
        final int drawableId = FrameTVConstants.mMatteResourceMap.get(matte);
        imageView.setImageResource(drawableId);
    }

    /**
     * Click listener that performs click action on the item
     */
    private View.OnClickListener mAdapterClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Mark the clicked view as the selected item
            v.setId(R.id.frametv_single_view_selected);
            // The tag was set in onBindViewHolder, so it holds the position of the data currently
            // bound to this view.
            mSelectedPosition = Integer.valueOf((String) v.getTag());

            // Forwarded after the id change and position update, so the outer listener can
            // identify the click by id and read the tag.
            mFragmentClickListener.onClick(v);
        }
    };
}
