/*
 * Shows one matte page: the selected photo or artwork layered with a matte image, both sized to
 * the portrait preview dimensions. onCreateView reads the matte name and the item's location from
 * its arguments, resolves the item and draws it through updateMatteColor. The pager adapter calls
 * updateMatteColor again whenever the pager's data set is notified.
 */
package com.samsung.multiscreen.msf20.frameTv.ui.detailview.matte;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.frameTv.data.FrameTVContentsDataManager;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVConstants;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVImageLoader;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVMatteCreator;
import com.samsung.multiscreen.msf20.multiscreen.frame.FrameContentItem;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.smartview.multimedia.model.Media;

public class FrameTVMatteItemFragment extends Fragment {
    private static final String TAG = "FrameTVMatteItemFragment";

    private static final String MATTE_NAME_KEY = "matte_name_key";

    private ImageView mSelectedImage;

    private Media mSelectedMedia;

    private ImageView mMatteImage;

    private String mMatteName;

    private int mSelectedPosition;

    private FrameContentItem mFrameContentItem;

    /**
     * These argument keys must match those read in onCreateView; the tab and category decide where
     * the item is looked up.
     */
    public static FrameTVMatteItemFragment getInstance(String matteName,
            int tabPosition, String categoryName, int selectedPosition) {
        FrameTVMatteItemFragment fragment = new FrameTVMatteItemFragment();
        Bundle arguments = new Bundle();
        arguments.putString(MATTE_NAME_KEY, matteName);
        arguments.putInt("tab_position", tabPosition);
        arguments.putString("category name key", categoryName);
        arguments.putInt("pos key", selectedPosition);
        fragment.setArguments(arguments);
        Log.d(TAG, "getInstance - selected position : " + selectedPosition);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle arguments) {
        // Inflate the layout for this fragment
        ViewGroup view = (ViewGroup) inflater.
                inflate(R.layout.frametv_matte_select, container, false);
        arguments = getArguments();

        int tabPosition = arguments.getInt("tab_position");
        mSelectedPosition = arguments.getInt("pos key");
        String categoryName = arguments.getString("category name key");
        mMatteName = arguments.getString(MATTE_NAME_KEY);

        // Same lookup as the color selector: the local photos map for tab 1 outside the three
        // gallery categories, and the content item list otherwise. The field not chosen stays
        // null.
        if ((tabPosition == 1) &&
                !(categoryName.equals(FrameTVContentsDataManager.MY_GALLERY_PHOTOS_ON_TV_CATEGORY_NAME)) &&
                !(categoryName.equals(FrameTVContentsDataManager.MY_GALLERY_PURCHASED_ARTWORK_CATEGORY_NAME)) &&
                !(categoryName.equals(FrameTVContentsDataManager.MY_GALLERY_RECENTLY_SET_CATEGORY_NAME)))
            mSelectedMedia = FrameTVContentsDataManager.getmLocalPhotosMap(categoryName).get(mSelectedPosition);
        else
            mFrameContentItem = FrameTVContentsDataManager.
                    getContentItemList(tabPosition, categoryName).get(mSelectedPosition);

        Log.d(TAG, "selected position : " + mSelectedPosition);


        mSelectedImage = (ImageView) view.findViewById(R.id.photo_detail_bottom);
        mMatteImage = (ImageView) view.findViewById(R.id.frametv_matte);

        updateMatteColor();

        return view;
    }

    /**
     * Needs the views set up in onCreateView. For a shadowbox matte, the picture is shrunk by
     * SHADOWBOX_MATTE_REDUCE_RATIO and drawn on top of the matte. For any other matte, the picture
     * takes the full size and the matte is drawn over it. Example: with a ratio of 0.8 and a width
     * of 500, the picture gets width (int)(500 * 0.8) = 400.
     */
    public void updateMatteColor() {
        mMatteImage.setImageDrawable(FrameTVMatteCreator.getMatte(mMatteName));
        mMatteImage.setScaleType(ImageView.ScaleType.FIT_XY);
        mMatteImage.getLayoutParams().width = FrameTVConstants.PORTAIT_VIEW_IMAGE_WIDTH;
        mMatteImage.getLayoutParams().height = FrameTVConstants.PORTAIT_VIEW_IMAGE_HEIGHT;

        if (mMatteName.contains("shadowbox")) {
            FrameTVImageLoader.updateSelectedImage(mMatteName, mSelectedImage,
                    mFrameContentItem, mSelectedMedia,
                    (int) (FrameTVConstants.PORTAIT_VIEW_IMAGE_WIDTH * FrameTVConstants.SHADOWBOX_MATTE_REDUCE_RATIO),
                    (int) (FrameTVConstants.PORTAIT_VIEW_IMAGE_HEIGHT * FrameTVConstants.SHADOWBOX_MATTE_REDUCE_RATIO), false);
            mSelectedImage.bringToFront();
        } else {

            FrameTVImageLoader.updateSelectedImage(mMatteName, mSelectedImage, mFrameContentItem, mSelectedMedia,
                    FrameTVConstants.PORTAIT_VIEW_IMAGE_WIDTH, FrameTVConstants.PORTAIT_VIEW_IMAGE_HEIGHT, false);
            mMatteImage.bringToFront();
            mSelectedImage.setScaleType(ImageView.ScaleType.FIT_XY);
        }

        // Redraws both views after the drawable and stacking order change, which matters when this
        // runs on a page that is already shown.
        mMatteImage.invalidate();
        mSelectedImage.invalidate();
    }
}
