/*
 * Supplies the rows of a category spinner from a fixed array of category names and tracks one
 * selected index. The closed spinner shows only the filtered name of the current item. Each
 * drop-down row shows the filtered name, a thumbnail chosen by the kind of category, and a
 * checkmark on the selected row. The selected index starts at the position of the name passed to
 * the constructor and changes through setSelectedPosition. Thumbnails come from the contents data
 * manager, using the tab index given at construction.
 */
package com.samsung.multiscreen.msf20.frameTv.ui.browseview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.frameTv.data.FrameTVContentsDataManager;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVConstants;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVImageLoader;
import com.samsung.multiscreen.msf20.multiscreen.frame.FrameContentItem;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.utils.Utils;
import com.samsung.multiscreen.msf20.views.ResourceUtils;
import com.samsung.multiscreen.msf20.views.TextView400;
import com.samsung.smartview.multimedia.model.Media;

import java.util.List;

public class FrameTVCategorySpinnerAdapter extends ArrayAdapter<String> {
    /**
     * Thumbnail edge for local device photos, read once when the class loads and used for both
     * width and height.
     */
    private static final int DIMEN = ResourceUtils.getDimension(R.dimen.dimen_20dp_w);
    private final String TAG = "FrameTVCategorySpinnerAdapter";
    private String[] mCategories;
    private int mTabIndex;
    private Context mContext;
    private int mSelectedPosition;

    public FrameTVCategorySpinnerAdapter(Context context, String[] categories, String categoryName, int tabIndex) {
        super(context, R.layout.frametv_category_spinner_row, R.id.frametv_spinner_row_name, categories);
        this.mCategories = categories;
        this.mContext = context;
        // mCategories must be assigned before this call, because the search reads it.
        this.mSelectedPosition = findSelectedCategoryIndex(categoryName);
        this.mTabIndex = tabIndex;
    }

    /**
     * Linear search for the first exact match, so with duplicate names the earliest index wins. A
     * null or unknown name never equals any entry and returns
     * FrameTVConstants.DEFAULT_INDEX_VALUE.
     */
    public int findSelectedCategoryIndex(String name) {
        for (int i = 0; i < mCategories.length; i++) {
            if (mCategories[i].equals(name)) {
                return i;
            }
        }
        return FrameTVConstants.DEFAULT_INDEX_VALUE;
    }

    /**
     * Records the new checked row and returns the raw, unfiltered category name at that index. pos
     * must lie within the array or the lookup throws.
     */
    public String setSelectedPosition(int pos) {
        this.mSelectedPosition = pos;
        return mCategories[pos];
    }

    /**
     * Rows are recycled through a ViewHolder stored as the view tag, so every field set here has
     * to be reset on each call, not only on first inflation.
     */
    public View getDropDownView(int position, View contentView, ViewGroup parent) {
        ViewHolder myViewHolder;
        if (contentView == null) {
            contentView = LayoutInflater.from(mContext).inflate(R.layout.frametv_category_spinner_row, parent, false);
            TextView mName = contentView.findViewById(R.id.frametv_spinner_row_name);
            ImageView mImage = contentView.findViewById(R.id.frametv_spinner_row_image);
            ImageView mCheck = contentView.findViewById(R.id.frametv_spinner_checker);
            myViewHolder = new ViewHolder(mName, mImage, mCheck);
            contentView.setTag(myViewHolder);
        } else {
            myViewHolder = (ViewHolder) contentView.getTag();
        }

        String categoryName = mCategories[position];
        Log.d(TAG, "position : " + position + " , name : " + categoryName + " size of categories : " + mCategories.length);
        // The raw name is kept in mCategories for the category comparisons below; only the
        // displayed text is filtered.
        categoryName = Utils.filterCategoryName(mCategories[position]);
        myViewHolder.name.setText(categoryName);
        myViewHolder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Clearing the drawable first keeps a recycled row from showing the previous row's
        // thumbnail, and leaves the icon empty for categories that load nothing.
        myViewHolder.icon.setImageDrawable(null);
        // Photos on the TV use the first content item of this tab's list as the thumbnail; a null
        // or empty list leaves the icon blank.
        if (mCategories[position].equals(FrameTVContentsDataManager.MY_GALLERY_PHOTOS_ON_TV_CATEGORY_NAME)) {
            List<FrameContentItem> contentsList = FrameTVContentsDataManager.getContentItemList(mTabIndex, mCategories[position]);
            if (contentsList != null && !contentsList.isEmpty()) {
                FrameTVImageLoader.loadTVImages(contentsList.get(FrameTVConstants.FIRST_INDEX_VALUE), myViewHolder.icon);
            }
        } else if (!mCategories[position].equals(FrameTVContentsDataManager.MY_GALLERY_PURCHASED_ARTWORK_CATEGORY_NAME) && !mCategories[position].equals(FrameTVContentsDataManager.MY_GALLERY_RECENTLY_SET_CATEGORY_NAME)) {
            List<Media> localPhotosList = FrameTVContentsDataManager.
                    getmLocalPhotosMap(mCategories[position]);
            Media mediaObject = localPhotosList.get(FrameTVConstants.FIRST_INDEX_VALUE);
            FrameTVImageLoader.loadLocalPhotos(mediaObject, myViewHolder.icon, DIMEN, DIMEN);
        }

        // Only the row at mSelectedPosition shows the checkmark. Other rows hide it with
        // INVISIBLE, so the row layout keeps the checkmark's space.
        if (position == mSelectedPosition) {
            myViewHolder.check.setImageResource(R.drawable.frametv_checkmark_icon);
            myViewHolder.check.setVisibility(View.VISIBLE);
        } else {
            myViewHolder.check.setVisibility(View.INVISIBLE);
        }

        return contentView;
    }

    /**
     * Builds the collapsed spinner face from a separate layout that holds just the filtered name,
     * and reuses its holder the same way the drop-down rows do.
     */
    public View getView(int position, View contentViewClosed, ViewGroup parent) {

        ViewHolderClosed myViewHolderClosed;
        if (contentViewClosed == null) {
            contentViewClosed = LayoutInflater.from(mContext).inflate(R.layout.media_image_music_folder_spinner, parent, false);
            TextView400 mName = contentViewClosed.findViewById(R.id.media_image_music_folder_textview);
            myViewHolderClosed = new ViewHolderClosed(mName);
            contentViewClosed.setTag(myViewHolderClosed);
        } else {
            myViewHolderClosed = (ViewHolderClosed) contentViewClosed.getTag();
        }

        String mCategory = Utils.filterCategoryName(mCategories[position]);
        myViewHolderClosed.name.setText(mCategory);

        return contentViewClosed;
    }

    private static class ViewHolder {
        ImageView icon;
        TextView name;
        ImageView check;

        public ViewHolder(TextView name, ImageView icon, ImageView check) {
            this.name = name;
            this.icon = icon;
            this.check = check;
        }
    }

    private static class ViewHolderClosed {
        TextView400 name;

        public ViewHolderClosed(TextView400 name) {
            this.name = name;
        }
    }
}
