/*
 * Supplies a RecyclerView with thumbnail rows from one source fixed at construction: frame content
 * items, local photos from a directory, matte names, or the shared matte colour array. mViewType
 * decides which backing collection is filled, and getItemCount, onBindViewHolder and getItem all
 * branch on it to read that collection. A click parses the row index from the image's string tag
 * into mSelectedPosition, then passes the view to the fragment's listener. Binding compares each
 * position with mSelectedPosition and styles the row either enlarged and raised or small and flat.
 * setItemPosition, updateContentsLists and removeFrameContentItem change state without refreshing
 * rows, so the change shows once rows are bound again.
 */
package com.samsung.multiscreen.msf20.frameTv.ui.detailview;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.frameTv.data.FrameTVContentsDataManager;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVConstants;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVImageLoader;
import com.samsung.multiscreen.msf20.frameTv.ui.detailview.matte.FrameTVMatteActivity;
import com.samsung.multiscreen.msf20.multiscreen.frame.FrameContentItem;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.utils.Utils;
import com.samsung.multiscreen.msf20.views.TextView400;
import com.samsung.smartview.multimedia.model.Media;

import java.util.List;

public class FrameTVSinglePhotoViewAdapter extends RecyclerView.Adapter<FrameTVSinglePhotoViewAdapter.ViewHolder> {
    private final String TAG = "FrameTVSinglePhotoViewAdapter";
    /**
     * Only the collection matching mViewType is assigned in the constructor; the others stay null,
     * which getItemCount turns into a count of zero.
     */
    private List<? extends Media> mMedia;
    private List<FrameContentItem> mContentsLists;
    private List<String> mMatteLists;
    /**
     * Same array object as FrameTVConstants.mMatteColors, so its indexes match the ones
     * setItemSelected and setItemUnselected read from that constant.
     */
    private String[] mColorList;
    /**
     * Holds -1 only until the constructor stores the caller's type; a value matching none of the
     * FrameTVConstants view types yields zero items.
     */
    private int mViewType = -1;
    /**
     * Must be non-null, because the adapter's click listener calls it after recording the
     * position.
     */
    private View.OnClickListener mFragmentClickListener;
    /**
     * Compared with each bound position; only the row whose index equals it gets the selected
     * styling. Clicks and setItemPosition update it.
     */
    private int mSelectedPosition = FrameTVConstants.DEFAULT_INDEX_VALUE;
    // Remembers the clicked position and forwards the click to the fragment
    private View.OnClickListener mAdapterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every clicked thumbnail gets the same id so the fragment's listener can recognise a
            // selection from this strip; recycled views keep that id.
            v.setId(R.id.frametv_single_view_selected);
            // The tag is the position string written in onBindViewHolder, so "3" becomes 3. No
            // rows are rebound here, so the enlarged styling moves only when the list is bound
            // again.
            mSelectedPosition = Integer.valueOf((String) v.getTag());
            mFragmentClickListener.onClick(v);
        }
    };

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView400 mText;

        /**
         * The title sits below the image: left margin 6dp, top margin 13dp plus the selected matte
         * height plus an adaptive 70. That places it under an enlarged matte or colour tile, and
         * only setItemSelected makes it visible, for those types.
         */
        public ViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.photo_detail_bottom);
            mText = (TextView400) view.findViewById(R.id.phot_detail_bottom_title);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mText.getLayoutParams();
            int marginHeightVal = Utils.getAdaptiveHeightValue(70);
            params.setMargins(Utils.convertWidthPixelValue(R.dimen.dimen_6dp_w),
                    Utils.convertHeightPixelValue(R.dimen.dimen_13dp_h) + FrameTVMatteActivity.SELECTED_MATTE_COLOR_HEIGHT + marginHeightVal, FrameTVConstants.INT_ZERO, FrameTVConstants.INT_ZERO);
            mText.setLayoutParams(params);
        }
    }

    // View types: 2, 3 show TV contents, 1 local photos, 4, 6 matte lists, 5 matte colors
    public FrameTVSinglePhotoViewAdapter(int viewType, View.OnClickListener fragmentClickListener, List<FrameContentItem> contentsLists, String directoryName, List<String> matteLists) {
        super();
        mViewType = viewType;
        mFragmentClickListener = fragmentClickListener;

        // Only the arguments relevant to the type are kept. For the phone type the media list
        // comes from the data manager by directoryName, and contentsLists and matteLists are
        // ignored.
        if (mViewType == FrameTVConstants.VIEW_TYPE_FRAMETV_IMAGE || mViewType == FrameTVConstants.VIEW_TYPE_ARTWORK_IMAGE) {
            mContentsLists = contentsLists;

        } else if (mViewType == FrameTVConstants.VIEW_TYPE_PHONE_IMAGE) {
            mMedia = FrameTVContentsDataManager.getmLocalPhotosMap(directoryName);

        } else if (mViewType == FrameTVConstants.VIEW_TYPE_MATTE_COLOR_SELECTOR_IMAGE || mViewType == FrameTVConstants.VIEW_TYPE_MATTE_MATTE_SELECTOR_IMAGE) {
            mMatteLists = matteLists;
        } else if (mViewType == FrameTVConstants.VIEW_TYPE_COLLAGE_COLOR_SELECTOR_IMAGE) {
            Log.d(TAG, "view" + mViewType);
            // Shares the constant array by reference rather than copying it.
            mColorList = FrameTVConstants.mMatteColors;
        }

    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // One layout serves every view type; the viewType argument is RecyclerView's own item
        // type, not mViewType, and it is not used.
        View view = inflater.inflate(R.layout.frametv_detail_bottom_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Log.d(TAG, "onBindViewHolder: Selected Position : " + mSelectedPosition);

        ImageView thumbnailView = holder.imageView;
        thumbnailView.setClickable(true);
        // The tag must be set before the styling calls below, because they parse it back with
        // Integer.valueOf and would fail on a missing tag.
        thumbnailView.setTag(String.valueOf(position));
        // set Click Listener
        thumbnailView.setOnClickListener(mAdapterClickListener);

        // Colour-collage rows pass their position so the styling can paint that entry of
        // mMatteColors. Other types use the default index, which those methods never read for
        // them.
        if (mViewType == FrameTVConstants.VIEW_TYPE_COLLAGE_COLOR_SELECTOR_IMAGE) {
            // mark the item at the selected position
            if (position == mSelectedPosition) {
                setItemSelected(holder, mSelectedPosition);
            } else {
                setItemUnselected(holder, position);
            }

        } else {
            // mark the item at the selected position
            if (position == mSelectedPosition) {
                setItemSelected(holder);
            } else {
                setItemUnselected(holder);
            }
        }

        if (mViewType == FrameTVConstants.VIEW_TYPE_FRAMETV_IMAGE
                || mViewType == FrameTVConstants.VIEW_TYPE_ARTWORK_IMAGE) {
            FrameTVImageLoader.loadTVImages(mContentsLists.get(position), thumbnailView);
        } else if (mViewType == FrameTVConstants.VIEW_TYPE_PHONE_IMAGE) {
            // Requests the photo at the unselected dimensions even for the selected row; only the
            // layout params enlarge the selected view.
            FrameTVImageLoader.loadLocalPhotosWithPlaceHolder(mMedia.get(position), thumbnailView, FrameTVSinglePhotoViewActivity.UNSELECTED_IMAGE_WIDTH, FrameTVSinglePhotoViewActivity.UNSELECTED_IMAGE_HEIGHT);
        } else if (mViewType == FrameTVConstants.VIEW_TYPE_MATTE_COLOR_SELECTOR_IMAGE) {
            // Takes the text after the first underscore as the colour key, so "a_b" gives "b".
            // Each entry needs at least one underscore, and its key must be present in
            // mMatteColorMap because the map value is unboxed to an int.
            String key = mMatteLists.get(position).split("_")[1];
            Log.i(TAG, "Selected Color : " + key);
            thumbnailView.setBackgroundColor(FrameTVConstants.mMatteColorMap.get(key));
        } else if (mViewType == FrameTVConstants.VIEW_TYPE_MATTE_MATTE_SELECTOR_IMAGE) {
            String mattelist = mMatteLists.get(position);
            // An entry starting with "none" shows the no-matte image and label. Any other entry
            // uses the whole string as the image key and its text before the first underscore as
            // the label key.
            if (!mattelist.startsWith("none")) {
                String[] matteKey = mattelist.split("_");
                Log.i(TAG, "matte Name " + mattelist);
                // An entry absent from either map is only logged, and the image or title stays as
                // the holder last had it.
                if (!FrameTVConstants.mMatteResourceMap.containsKey(mattelist)) {
                    Log.i(TAG, "mMatteResourceMap not contains " + mattelist);
                } else {
                    Log.i(TAG, "mMatteResourceMap contains " + mattelist);
                    thumbnailView.setImageResource(FrameTVConstants.mMatteResourceMap.get(mattelist));
                }

                if (!FrameTVConstants.mMattNameStringIdMap.containsKey(matteKey[0])) {
                    Log.i(TAG, "mMattNameStringIdMap not contains " + matteKey[0]);
                } else {
                    Log.i(TAG, "mMattNameStringIdMap contains " + matteKey[0]);
                    holder.mText.setText(SmartViewApplication.getInstance().getApplicationContext().getResources().getString(FrameTVConstants.mMattNameStringIdMap.get(matteKey[0])));
                }
            } else {
                thumbnailView.setImageResource(R.drawable.no_matte);
                holder.mText.setText(R.string.COM_TV_SID_FRAMETV_NO_MATTE);
            }
        } else if (mViewType == FrameTVConstants.VIEW_TYPE_COLLAGE_COLOR_SELECTOR_IMAGE) {
            Log.d(TAG, "Selected Color : " + mColorList[position]);
            // Repaints the same colour that setItemSelected or setItemUnselected just set from
            // mMatteColors, since mColorList is that array.
            thumbnailView.setBackgroundColor(FrameTVConstants.mMatteColorMap.get(mColorList[position]));
        }
    }

    @Override
    public int getItemCount() {
        int size;
        // Counts the collection that belongs to mViewType. A null collection gives zero, and so
        // does a type none of the branches knows, which is also logged as an error.
        if (mViewType == FrameTVConstants.VIEW_TYPE_FRAMETV_IMAGE
                || mViewType == FrameTVConstants.VIEW_TYPE_ARTWORK_IMAGE) {
            if (mContentsLists == null) {
                size = FrameTVConstants.INT_ZERO;
            } else {
                size = mContentsLists.size();
            }
        } else if (mViewType == FrameTVConstants.VIEW_TYPE_PHONE_IMAGE) {
            if (mMedia == null) {
                size = FrameTVConstants.INT_ZERO;
            } else {
                size = mMedia.size();
            }
        } else if ((mViewType == FrameTVConstants.VIEW_TYPE_MATTE_COLOR_SELECTOR_IMAGE) || (mViewType == FrameTVConstants.VIEW_TYPE_MATTE_MATTE_SELECTOR_IMAGE)) {
            if (mMatteLists == null) {
                size = FrameTVConstants.INT_ZERO;
            } else {
                size = mMatteLists.size();
            }
        } else if (mViewType == FrameTVConstants.VIEW_TYPE_COLLAGE_COLOR_SELECTOR_IMAGE) {
            if (mColorList == null) {
                size = FrameTVConstants.INT_ZERO;
            } else {
                size = mColorList.length;
            }
        } else {
            size = FrameTVConstants.INT_ZERO;
            Log.e(TAG, "getItemCount: size is zero??");
        }

        return size;
    }

    /**
     * Only stores the index; rows must be rebound for the styling to follow.
     */
    public void setItemPosition(int position) {
        mSelectedPosition = position;
    }

    /**
     * Returns null for every type other than frame and artwork content. For those two types, an
     * out-of-range position throws from List.get.
     */
    public FrameContentItem getItem(int position) {
        FrameContentItem item = null;

        if (mViewType == FrameTVConstants.VIEW_TYPE_FRAMETV_IMAGE
                || mViewType == FrameTVConstants.VIEW_TYPE_ARTWORK_IMAGE) {
            item = mContentsLists.get(position);
        }
        return item;
    }

    /**
     * Removes from the list object the adapter holds, which is the one passed to the constructor
     * or to updateContentsLists, so the caller's list shrinks too. No rows are refreshed here.
     */
    public void removeFrameContentItem(int position) {
        mContentsLists.remove(position);
    }


    /**
     * Used for every type except the colour collage; the default index is passed because only the
     * collage branch reads the position.
     */
    private void setItemSelected(ViewHolder viewHolder) {
        setItemSelected(viewHolder, FrameTVConstants.DEFAULT_INDEX_VALUE);
    }

    private void setItemSelected(ViewHolder viewHolder, int position) {

        if (viewHolder == null) {
            return;
        }

        Log.d(TAG, "setItemSelected - viewHolder : " + viewHolder);

        ImageView imageView = viewHolder.imageView;

        // Selected rows are raised by 5dp; setItemUnselected sets the elevation back to zero.
        ViewCompat.setElevation(imageView, Utils.convertHeightPixelValue(R.dimen.dimen_5dp_h));
        // Tag must hold a numeric position
        Integer.valueOf((String) imageView.getTag());

        // Set imageview size and margin
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        // Content and photo rows grow to the activity's selected size. Matte and colour rows use
        // the matte activity's selected size instead, with a 7dp left margin in place of 6dp.
        params.height = FrameTVSinglePhotoViewActivity.SELECTED_IMAGE_HEIGHT;
        params.width = FrameTVSinglePhotoViewActivity.SELECTED_IMAGE_WIDTH;
        int paddingValueWidth = Utils.convertWidthPixelValue(R.dimen.dimen_6dp_w); //Separation of current image and left layout show
        int paddingValueHeight = Utils.convertHeightPixelValue(R.dimen.dimen_13dp_h); //Padding between image and upper layout show

        if (mViewType == FrameTVConstants.VIEW_TYPE_MATTE_COLOR_SELECTOR_IMAGE || mViewType == FrameTVConstants.VIEW_TYPE_COLLAGE_COLOR_SELECTOR_IMAGE || mViewType == FrameTVConstants.VIEW_TYPE_MATTE_MATTE_SELECTOR_IMAGE) {
            params.height = FrameTVMatteActivity.SELECTED_MATTE_COLOR_HEIGHT;
            params.width = FrameTVMatteActivity.SELECTED_MATTE_COLOR_WIDTH;

            paddingValueWidth = Utils.convertWidthPixelValue(R.dimen.dimen_7dp_w);
        }

        params.setMargins(paddingValueWidth, paddingValueHeight, FrameTVConstants.INT_ZERO, FrameTVConstants.INT_ZERO);

        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageView.setLayoutParams(params);


        // Set imageview scaletype to center-crop
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // Set background resource to image background to show border
        if (mViewType == FrameTVConstants.VIEW_TYPE_MATTE_COLOR_SELECTOR_IMAGE
                || mViewType == FrameTVConstants.VIEW_TYPE_COLLAGE_COLOR_SELECTOR_IMAGE
                || mViewType == FrameTVConstants.VIEW_TYPE_MATTE_MATTE_SELECTOR_IMAGE) {
            // Matte and colour tiles get no border drawable and show their title instead, placed
            // under the tile by the margins set in ViewHolder.
            if (mViewType == FrameTVConstants.VIEW_TYPE_MATTE_COLOR_SELECTOR_IMAGE || mViewType == FrameTVConstants.VIEW_TYPE_MATTE_MATTE_SELECTOR_IMAGE
                    || mViewType == FrameTVConstants.VIEW_TYPE_COLLAGE_COLOR_SELECTOR_IMAGE) {
                Log.d(TAG, "setItemSelected - text top : ");
                viewHolder.mText.setVisibility(View.VISIBLE);
            }

        } else {
            imageView.setBackgroundResource(R.drawable.frametv_image_bg);
        }

        if (mViewType == FrameTVConstants.VIEW_TYPE_COLLAGE_COLOR_SELECTOR_IMAGE) {
            Log.d(TAG, "setItemSelected - position : " + position);
            // Set after the border branch because a background colour replaces any background;
            // position must be a valid index into mMatteColors.
            imageView.setBackgroundColor(FrameTVConstants.mMatteColorMap.get(FrameTVConstants.mMatteColors[position]));

        }

    }

    /**
     * Public counterpart of the one-argument setItemSelected, passing the same default index.
     */
    public void setItemUnselected(ViewHolder viewHolder) {
        setItemUnselected(viewHolder, FrameTVConstants.DEFAULT_INDEX_VALUE);
    }

    private void setItemUnselected(ViewHolder viewHolder, int position) {
        if (viewHolder == null) {
            return;
        }

        Log.d(TAG, "unsetItemSelected");
        // Hiding the title undoes what setItemSelected showed for matte and colour rows; for other
        // types the title stays hidden.
        viewHolder.mText.setVisibility(View.GONE);

        ImageView imageView = viewHolder.imageView;

        ViewCompat.setElevation(imageView, 0.0F);
        // Tag must hold a numeric position
        Integer.valueOf((String) imageView.getTag());


        // extraHeight adds the size difference to the top margin so that top margin plus height
        // equals a selected row's. With selected height 200 and unselected 150, the top margin is
        // 13dp plus 50, and 13dp + 50 + 150 = 13dp + 200. Matte and colour rows use their own pair
        // of heights.
        int extraHeight = FrameTVSinglePhotoViewActivity.SELECTED_IMAGE_HEIGHT - FrameTVSinglePhotoViewActivity.UNSELECTED_IMAGE_HEIGHT;
        // Set imageview size and margin
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        params.height = FrameTVSinglePhotoViewActivity.UNSELECTED_IMAGE_HEIGHT;
        params.width = FrameTVSinglePhotoViewActivity.UNSELECTED_IMAGE_WIDTH;

        // Unselected rows sit 1dp from the left, or 2dp for matte and colour rows, against 6dp and
        // 7dp when selected.
        int paddingValueWidth = Utils.convertWidthPixelValue(R.dimen.dimen_1dp_w); //Separation of current image and left layout show
        int paddingValueHeight = Utils.convertHeightPixelValue(R.dimen.dimen_13dp_h); //Padding between image and upper layout show

        if (mViewType == FrameTVConstants.VIEW_TYPE_MATTE_COLOR_SELECTOR_IMAGE || mViewType == FrameTVConstants.VIEW_TYPE_COLLAGE_COLOR_SELECTOR_IMAGE || mViewType == FrameTVConstants.VIEW_TYPE_MATTE_MATTE_SELECTOR_IMAGE) {
            params.height = FrameTVMatteActivity.UNSELECTED_MATTE_COLOR_HEIGHT;
            params.width = FrameTVMatteActivity.UNSELECTED_MATTE_COLOR_WIDTH;
            extraHeight = FrameTVMatteActivity.SELECTED_MATTE_COLOR_HEIGHT - FrameTVMatteActivity.UNSELECTED_MATTE_COLOR_HEIGHT;
            paddingValueWidth = Utils.convertWidthPixelValue(R.dimen.dimen_2dp_w);
        }

        params.setMargins(paddingValueWidth, extraHeight + paddingValueHeight, FrameTVConstants.INT_ZERO, FrameTVConstants.INT_ZERO);


        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageView.setLayoutParams(params);


        // Set imageview scaletype to center-crop
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // Set background resource to image background to show border
        if (!(mViewType == FrameTVConstants.VIEW_TYPE_MATTE_COLOR_SELECTOR_IMAGE || mViewType == FrameTVConstants.VIEW_TYPE_COLLAGE_COLOR_SELECTOR_IMAGE || mViewType == FrameTVConstants.VIEW_TYPE_MATTE_MATTE_SELECTOR_IMAGE)) {
            // Only content and photo rows get the border drawable; matte and colour rows keep the
            // background that binding paints.
            imageView.setBackgroundResource(R.drawable.frametv_image_bg);
        }

        if (mViewType == FrameTVConstants.VIEW_TYPE_COLLAGE_COLOR_SELECTOR_IMAGE) {
            // Collage rows take their fill from mMatteColors at the given position.
            imageView.setBackgroundColor(FrameTVConstants.mMatteColorMap.get(FrameTVConstants.mMatteColors[position]));
        }
    }


    /**
     * Swaps the reference only. Later counts and binds read the new list, and the selected index
     * stays as it was.
     */
    public void updateContentsLists(List<FrameContentItem> contentsLists) {
        mContentsLists = contentsLists;
    }
}
