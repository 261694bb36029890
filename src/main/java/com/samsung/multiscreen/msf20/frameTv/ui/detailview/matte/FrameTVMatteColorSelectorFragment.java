/*
 * Lets the user pick a color variant of a chosen matte for one artwork or phone photo. It shows a
 * swipeable preview per color in a ViewPager and a horizontal strip of color swatches in a
 * RecyclerView. onCreateView reads the arguments, looks up the selected item, builds the
 * color-name list and wires both views to that one list. Swiping the pager or tapping a swatch
 * updates mSelectedColor, and selectedColorPosition keeps the other view in step. Button clicks
 * hand the chosen matte-color name to the hosting FrameTVMatteActivity, which closes the selector,
 * opens cropping, saves the matte or starts a preview.
 */
package com.samsung.multiscreen.msf20.frameTv.ui.detailview.matte;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.frameTv.data.FrameTVContentsDataManager;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVConstants;
import com.samsung.multiscreen.msf20.frameTv.ui.detailview.FrameTVSinglePhotoViewAdapter;
import com.samsung.multiscreen.msf20.multiscreen.frame.FrameContentItem;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.views.TextView400;
import com.samsung.multiscreen.msf20.views.TextView600;
import com.samsung.smartview.multimedia.model.Media;

import java.util.ArrayList;
import java.util.List;

public class FrameTVMatteColorSelectorFragment extends Fragment implements View.OnClickListener {
    private static String TAG = FrameTVMatteColorSelectorFragment.class.getSimpleName();

    /**
     * Argument key for the matte name. The other argument keys are literal strings and must match
     * those read back in onCreateView.
     */
    private static final String SELECTED_MATTE_KEY = "selected matte key";

    private Media mSelectedMedia;

    /**
     * Matte-color names on offer, each built as the matte prefix plus "_" plus one entry of
     * FrameTVConstants.mMatteColors. The list is empty when the matte is "none". The pager
     * adapter, the swatch adapter and onClick all share it and index it by mSelectedColor.
     */
    private List<String> mAvailableColors;

    /* Current Tab position */
    private int mTabPosition;

    /* Item list view */
    private RecyclerView mRecyclerView;

    /* ViewPager */
    private ViewPager mImageListsViewPager;

    /* ViewPager Adapter */
    private FrameTVMattePagerAdapter mFrameTVMattePagerAdapter;

    private int mSelectedPosition;

    private FrameContentItem mFrameContentItem;

    private String mCategoryName;

    private List<ImageView> mEllipseList;

    /**
     * Index into mAvailableColors of the chosen color; both the pager page and the highlighted
     * swatch follow it.
     */
    private int mSelectedColor;

    private int mPreviousSelectedColor;

    private FrameTVSinglePhotoViewAdapter mFrameTVSinglePhotoViewAdapter;

    private String mSelectedMatteName;

    // At default, first matte color is selected
    private int mSelectedMattePosition = FrameTVConstants.INT_ZERO;

    private LinearLayoutManager mLinearLayoutManager;

    private int mPreviousMattePosition = FrameTVConstants.INT_ZERO;

    /**
     * Packs the tab, item position, category, matte name and starting color name into the fragment
     * arguments; onCreateView reads them back by the same keys.
     */
    public static FrameTVMatteColorSelectorFragment getInstance(int position, int selected,
                                                                String categoryName, String selectedMatteName, String colorType) {
        FrameTVMatteColorSelectorFragment fragment = new FrameTVMatteColorSelectorFragment();

        Log.d(TAG, "getInstance: tabPostion - " + position +
                ", selectedImagePosition - " + selected + ", categoryName - " + categoryName +
                ", selectedMatteName - " + selectedMatteName);

        Bundle bundle = new Bundle();
        bundle.putInt("tab_position", position);
        bundle.putInt("pos key", selected);
        bundle.putString("category name key", categoryName);
        bundle.putString(SELECTED_MATTE_KEY, selectedMatteName);
        bundle.putString("color_type", colorType);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle arguments) {
        // Inflate the layout for this fragment
        ViewGroup view = (ViewGroup) inflater.
                inflate(R.layout.frametv_matte_fragment, container, false);
        // The third parameter is overwritten with getArguments(), so every value below comes from
        // getInstance.
        arguments = getArguments();

        mTabPosition = arguments.getInt("tab_position");
        mSelectedPosition = arguments.getInt("pos key");
        mCategoryName = arguments.getString("category name key");
        mSelectedMatteName = arguments.getString(SELECTED_MATTE_KEY);
        String colorType = arguments.getString("color_type");

        ImageView nextArrow = (ImageView) view.findViewById(R.id.frametv_next_arrow);

        // For tab 1, phone photos come from the local photos map, except for three gallery
        // categories. Those categories, like every other tab, come from the content item list.
        // Only one of mSelectedMedia and mFrameContentItem is assigned.
        if ((mTabPosition == 1) &&
                !(mCategoryName.equals(FrameTVContentsDataManager.MY_GALLERY_PHOTOS_ON_TV_CATEGORY_NAME)) &&
                !(mCategoryName.equals(FrameTVContentsDataManager.MY_GALLERY_PURCHASED_ARTWORK_CATEGORY_NAME)) &&
                !(mCategoryName.equals(FrameTVContentsDataManager.MY_GALLERY_RECENTLY_SET_CATEGORY_NAME)))
            mSelectedMedia = FrameTVContentsDataManager.getmLocalPhotosMap(mCategoryName).get(mSelectedPosition);
        else
            mFrameContentItem = FrameTVContentsDataManager.
                    getContentItemList(mTabPosition, mCategoryName).get(mSelectedPosition);


        ImageView exit = (ImageView) view.findViewById(R.id.frametv_artwork_exit);
        exit.setOnClickListener(this);

        TextView sendMatteChange = (TextView) view.findViewById(R.id.frametv_send_matte_change);

        Button previewButton = (Button) view.findViewById(R.id.frametv_matte_preview);
        previewButton.setOnClickListener(this);

        int detailsViewType = FrameTVContentsDataManager.getViewType(mTabPosition, mCategoryName);

        // Phone images go on to a crop step through the next arrow, while other items save the
        // matte directly from the send-change text.
        if (detailsViewType == FrameTVConstants.VIEW_TYPE_PHONE_IMAGE) {
            nextArrow.setVisibility(View.VISIBLE);
            nextArrow.setOnClickListener(this);
            sendMatteChange.setVisibility(View.GONE);
        } else {
            sendMatteChange.setVisibility(View.VISIBLE);
            sendMatteChange.setOnClickListener(this);
            nextArrow.setVisibility(View.GONE);
        }

        // Example: if the matte name were "shadowbox_polar", the split would give "shadowbox" and
        // "polar". The element at FIRST_INDEX_VALUE becomes the prefix of every color name built
        // below.
        String[] selectedMatte = mSelectedMatteName.split("_");

        mAvailableColors = new ArrayList<>();

        // With "none" the list stays empty, so the pager shows a single "none" page and the swatch
        // strip has no entries.
        if (!mSelectedMatteName.equals("none")) {
            for (int i = FrameTVConstants.INT_ZERO; i < FrameTVConstants.mMatteColors.length; i++) {
                mAvailableColors.add(selectedMatte[FrameTVConstants.FIRST_INDEX_VALUE] + "_" + FrameTVConstants.mMatteColors[i]);
            }
        }

        // Starts on the color passed as colorType. When indexOf reports it absent by returning
        // DEFAULT_INDEX_VALUE, the color at FIRST_INDEX_VALUE is used instead.
        mSelectedColor = mAvailableColors.indexOf(colorType) == FrameTVConstants.DEFAULT_INDEX_VALUE ?
                FrameTVConstants.FIRST_INDEX_VALUE : mAvailableColors.indexOf(colorType);

        mImageListsViewPager = (ViewPager) view.findViewById(R.id.frametv_center_image);
        mFrameTVMattePagerAdapter = new FrameTVMattePagerAdapter(getChildFragmentManager(),
                mAvailableColors, mTabPosition, mCategoryName, mSelectedPosition);

        mImageListsViewPager.setAdapter(mFrameTVMattePagerAdapter);
        // Passing false jumps straight to the starting color. Because this runs before the
        // listener is added, it does not reach onPageSelected.
        mImageListsViewPager.setCurrentItem(mSelectedColor, false);
        mImageListsViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A swipe makes the new page the selected color and matte name; the steps below
                // then recentre the swatch strip on it.
                mSelectedMattePosition = position;
                mSelectedColor = mSelectedMattePosition;
                mSelectedMatteName = mAvailableColors.get(mSelectedMattePosition);

                updateMattePosition();
                selectedColorPosition();

                // notifyDataSetChanged makes the adapter's getItemPosition call updateMatteColor
                // on each page fragment it holds, which redraws those pages in place.
                mImageListsViewPager.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        List<String> mSelectedMattelists = new ArrayList<String>();
        mSelectedMattelists.add(mSelectedMatteName);

        // Kept in a field because selectedColorPosition scrolls through this manager.
        mLinearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.frametv_matte_color_recycler);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.setHasFixedSize(true);

        // List of the matte colors available for the selected matte
        mFrameTVSinglePhotoViewAdapter = new FrameTVSinglePhotoViewAdapter(FrameTVConstants.VIEW_TYPE_MATTE_COLOR_SELECTOR_IMAGE,
                this, null, null, mAvailableColors);

        mRecyclerView.setAdapter(mFrameTVSinglePhotoViewAdapter);

        View tabLabelLayout = view.findViewById(R.id.tab_label);
        tabLabelLayout.setVisibility(View.GONE);

        // Step labels appear only in the phone-image flow, with step two highlighted and step one
        // dimmed.
        if (detailsViewType == FrameTVConstants.VIEW_TYPE_PHONE_IMAGE) {
            tabLabelLayout.setVisibility(View.VISIBLE);
            TextView step_one = (TextView600) view.findViewById(R.id.frametv_matte_step_one);
            step_one.setAlpha(0.3f);

            TextView step_two = (TextView600) view.findViewById(R.id.frametv_matte_step_two);
            step_two.setAlpha(1.0f);

            TextView step_three = (TextView600) view.findViewById(R.id.frametv_matte_step_three);
            step_three.setVisibility(View.VISIBLE);
        }

        // Must run after the swatch adapter and layout manager are created, since
        // selectedColorPosition uses both.
        selectedColorPosition();
        updateMattePosition();

        TextView fixedString = (TextView400) view.findViewById(R.id.frametv_matte_fixed_string);
        fixedString.setText(R.string.COM_IDS_COLOR);

        if (mSelectedMatteName.equals("none")) {
            fixedString.setVisibility(View.INVISIBLE);
        } else {
            fixedString.setVisibility(View.VISIBLE);
        }

        mRecyclerView.setVisibility(View.VISIBLE);
        // The swatch list is hidden only when there is no matte and no phone photo is selected.
        if (mSelectedMatteName.equals("none") && (mSelectedMedia == null)) {
            mRecyclerView.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Records the current page as the previous matte position; it is called on create and after
     * each page change.
     */
    private void updateMattePosition() {
        mPreviousMattePosition = mSelectedMattePosition;
    }

    /**
     * Lets callers force the page fragments to redraw through the pager adapter's getItemPosition.
     */
    public void refreshViewPager() {
        mFrameTVMattePagerAdapter.notifyDataSetChanged();
    }

    /**
     * Highlights the swatch at mSelectedColor and scrolls it to the middle of the screen. Example:
     * on a 1080-pixel-wide screen with a swatch width of 200, the offset is (1080 - 200) / 2 =
     * 440, so the swatch starts 440 pixels in.
     */
    private void selectedColorPosition() {
        Log.i(TAG, "selectedColorPosition : " + mSelectedColor);

        mFrameTVSinglePhotoViewAdapter.setItemPosition(mSelectedColor);
        int mWidthOfScreen = SmartViewApplication.getInstance().getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        // Offset that centres the selected color on screen
        int selectedColorMargin = (mWidthOfScreen - (FrameTVMatteActivity.SELECTED_MATTE_COLOR_WIDTH)) / 2;
        mLinearLayoutManager.scrollToPositionWithOffset(mSelectedColor, selectedColorMargin);

        mPreviousSelectedColor = mSelectedColor;
        mFrameTVSinglePhotoViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // The chosen name is "none" when no matte is set. Otherwise it is the color at
        // mSelectedColor as it stood before this click.
        String selectedColorMatte = "none";

        if (!mSelectedMatteName.equals("none")) {
            selectedColorMatte = mAvailableColors.get(mSelectedColor);
        }

        Log.d(TAG, "onClick: v.getId() - " + v.getId() + ", matteId - " + selectedColorMatte);

        switch (v.getId()) {
            case R.id.frametv_artwork_exit:
                // Each action casts the host to FrameTVMatteActivity, so the cast fails under any
                // other activity.
                FrameTVMatteActivity activity = (FrameTVMatteActivity) getActivity();
                activity.hideMatteColorSelector();
                break;

            case R.id.frametv_next_arrow:
                FrameTVMatteActivity frameTVMatteActivity = (FrameTVMatteActivity) getActivity();
                frameTVMatteActivity.showCropFragment(selectedColorMatte);
                break;

            case R.id.frametv_send_matte_change:
                FrameTVMatteActivity frameTVMatteActivity2 = (FrameTVMatteActivity) getActivity();
                frameTVMatteActivity2.sendMatteSaveRequest(selectedColorMatte);
                break;

            case R.id.frametv_single_view_selected:
                // Swatch views carry their index as a String tag. When the page actually changes,
                // moving the pager also fires onPageSelected, which repeats the same sync.
                mSelectedColor = Integer.valueOf((String) v.getTag());
                mImageListsViewPager.setCurrentItem(mSelectedColor);
                selectedColorPosition();
                break;

            case R.id.frametv_matte_preview:
                FrameTVMatteActivity preview = (FrameTVMatteActivity) getActivity();
                preview.startPreviewByColorSelector(selectedColorMatte);
                break;
        }
    }
}
