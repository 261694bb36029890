/*
 * Lets the user pick a color for a collage matte chosen earlier, starting from the images and
 * matte name passed as arguments. A color index selects an entry of FrameTVConstants.mMatteColors,
 * and the matte name is rebuilt as the chosen matte's prefix plus that color. The index can change
 * by swiping the ViewPager of matte previews or by tapping the horizontal color list. Both paths
 * store the index, send the new name to the activity through SendMatte and recenter the list. On
 * layout, while the crop coach has not been shown, the matte layout is drawn into a bitmap and
 * handed to the activity through SendBitmap.
 */
package com.samsung.multiscreen.msf20.frameTv.ui.collageview.fragments;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.request.target.SimpleTarget;
import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVConstants;
import com.samsung.multiscreen.msf20.frameTv.ui.collageview.FrameTVCollageActivity;
import com.samsung.multiscreen.msf20.frameTv.ui.collageview.SendBitmap;
import com.samsung.multiscreen.msf20.frameTv.ui.collageview.adapters.FrameTVCollageMattePagerAdapter;
import com.samsung.multiscreen.msf20.frameTv.ui.detailview.FrameTVSinglePhotoViewAdapter;
import com.samsung.multiscreen.msf20.frameTv.ui.detailview.matte.FrameTVMatteActivity;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.smartview.multimedia.model.Media;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FrameTVCollageColorSelectFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = FrameTVCollageColorSelectFragment.class.getSimpleName();
    /**
     * Argument keys written by getInstance and read back in onCreateView.
     */
    private static final String SELECTED_IMAGES = "selected_images";
    private static final String SELECTED_MATTE = "selected_matte";

    // Adapter for the matte color items that will be displayed
    // at the horizontal list
    private FrameTVSinglePhotoViewAdapter mFrameTVSinglePhotoViewAdapter;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    private HashMap<String, String> mColorMap;
    private ImageView mMatteImage;
    private ArrayList<Media> mSelectedImages;
    private Bitmap mFinalMatteBitmap;
    /**
     * Static, so it holds the last name set by any instance and stays readable through
     * getSelectedMatteColor after the fragment is gone.
     */
    private static String mFinalMatteColor;
    /**
     * Index into FrameTVConstants.mMatteColors; it also serves as the pager page and the list
     * position.
     */
    private int mSelectedColor;
    private SendBitmap mSendBitmap;
    private int mPreviousSelectedColor;
    private RelativeLayout mFinalMatte;
    private ImageView mSelectedImageFirst;
    private ImageView mSelectedImageSecond;
    private ImageView mSelectedImageThird;
    private ViewPager mCollageMatteViewPager;
    private FrameTVCollageActivity mActivity;
    private String mSelectedMatte;
    private final List<SimpleTarget> targets = new ArrayList<SimpleTarget>();
    private SendMatte mSendMatte;
    private FrameTVCollageMattePagerAdapter mFrameTVCollageMattePagerAdapter;

    public static FrameTVCollageColorSelectFragment getInstance(ArrayList<Media> selectedImages, String selectedMatte) {
        FrameTVCollageColorSelectFragment frametvCollageSelectColorFragment = new FrameTVCollageColorSelectFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(SELECTED_IMAGES, selectedImages);
        args.putString(SELECTED_MATTE, selectedMatte);
        frametvCollageSelectColorFragment.setArguments(args);
        return frametvCollageSelectColorFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // This cast is outside the try blocks, so the host activity must be a
        // FrameTVCollageActivity.
        mActivity = (FrameTVCollageActivity) getActivity();

        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.frametv_collage_select_color, container, false);


        mSelectedImages = getArguments().getParcelableArrayList(SELECTED_IMAGES);

        for (Media path : mSelectedImages) {
            Log.d(TAG, "selected Image path: " + path.getPath());
        }

        mSelectedMatte = getArguments().getString(SELECTED_MATTE);
        Log.d(TAG, "selected matte: " + mSelectedMatte);

        mSelectedColor = FrameTVConstants.INT_ZERO;
        // Keeps only the text before the first underscore. For example, "a_b" becomes "a_" plus
        // the first color, and a name without an underscore is used whole.
        mFinalMatteColor = mSelectedMatte.split("\\_")[0] + '_' +
                FrameTVConstants.mMatteColors[FrameTVConstants.INT_ZERO];

        Button previewButton = (Button) view.findViewById(R.id.frametv_collage_preview);
        previewButton.setOnClickListener(this);

        try {
            // If the activity does not implement SendBitmap, the field stays null and sendBitmap
            // skips the hand-off.
            mSendBitmap = (SendBitmap) mActivity;
            Log.d(TAG, "mSendBitmap: " + mSendBitmap);
        } catch (ClassCastException e) {
            e.printStackTrace();
            Log.d(TAG, "Cant send bitmap for preview " + e.getMessage());
        }

        try {
            mSendMatte = (SendMatte) mActivity;
        } catch (ClassCastException e) {
            e.printStackTrace();
            Log.d(TAG, "Cant send matte for preview " + e.getMessage());
        }

        // Gives the activity the default color matte before the user picks anything.
        mSendMatte.sendMatte(mFinalMatteColor);

        mFinalMatte = (RelativeLayout) view.findViewById(R.id.frametv_color_main_view);

        // The listener stays registered, so every layout pass redraws and resends the bitmap while
        // the crop coach flag is false.
        mFinalMatte.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Log.d(TAG, "mFinalMatte onGlobalLayout ");
                if (!SmartViewApplication.getInstance().hasShownCollageCropCoach()) {
                    sendBitmap();
                }
            }
        });

        mCollageMatteViewPager = (ViewPager) view.findViewById(R.id.frametv_color_center_image);
        // Pages are built from the same images and matte, with MATTE_STEP_2 as the step argument.
        mFrameTVCollageMattePagerAdapter = new FrameTVCollageMattePagerAdapter(getActivity().getSupportFragmentManager(), mSelectedImages, FrameTVCollageActivity.MATTE_STEP_2, mSelectedMatte);
        mCollageMatteViewPager.setAdapter(mFrameTVCollageMattePagerAdapter);

        mCollageMatteViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

                Log.d(TAG, "setting on page selected : " + position);
                int currentPos = position;
                Log.d(TAG, "position : " + currentPos);

                Log.d(TAG, "count of mattes" + mFrameTVCollageMattePagerAdapter.getCount());

                // Update the previous selected color
                updateColorPosition();

                // Select new color
                mSelectedColor = currentPos;
                mFinalMatteColor = getSelectedMattefromColor(mSelectedColor);
                mSendMatte.sendMatte(mFinalMatteColor);
                selectedColorPosition();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Will show the list of items in the view
        mRecyclerView = (RecyclerView) view.findViewById(R.id.frametv_matte_color_recycler);
        Log.i(TAG, "calling adapter");
        // This fragment is the click listener, so list taps reach onClick below.
        mFrameTVSinglePhotoViewAdapter = new FrameTVSinglePhotoViewAdapter(FrameTVConstants.VIEW_TYPE_COLLAGE_COLOR_SELECTOR_IMAGE, this, null, null, null);
        mRecyclerView.setAdapter(mFrameTVSinglePhotoViewAdapter);
        mLinearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(mFrameTVSinglePhotoViewAdapter);
        // Centers the list on color 0 to match the initial matte sent above.
        selectedColorPosition();
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.frametv_single_view_selected:
                // Get the selected color position
                mSelectedColor = Integer.valueOf((String) view.getTag());
                Log.i(TAG, "Get selected color : " + mSelectedColor);
                updateColorPosition();
                mFinalMatteColor = getSelectedMattefromColor(mSelectedColor);
                mSendMatte.sendMatte(mFinalMatteColor);
                // When the page actually changes, moving the pager also fires onPageSelected,
                // which applies the same index again.
                mCollageMatteViewPager.setCurrentItem(mSelectedColor);
                selectedColorPosition();
                break;
            case R.id.frametv_collage_preview:
                Log.i(TAG, "preview clicked");
                // Preview is handed to the activity; the default case does nothing.
                mActivity.showPreview();
            default:
        }
    }

    private String getSelectedMattefromColor(int SelectedColorPosition) {

        // Same derivation as in onCreateView. For example, with selected matte "a_b" and index 2,
        // the result is "a_" plus mMatteColors[2].
        String newMatte = mSelectedMatte.split("\\_")[0] + '_' +
                FrameTVConstants.mMatteColors[SelectedColorPosition];

        Log.i(TAG, "new selected matte" + newMatte);
        return newMatte;
    }

    /**
     * Make the selected color position in the center of view
     */
    private void selectedColorPosition() {

        Log.i(TAG, "selectedColorPosition : " + mSelectedColor);
        // Marks the index in the adapter, and the notify call at the end rebinds the items so the
        // highlight moves.
        mFrameTVSinglePhotoViewAdapter.setItemPosition(mSelectedColor);
        int width = SmartViewApplication.getInstance().getApplicationContext().
                getResources().getDisplayMetrics().widthPixels;
        // Offset that centers the selected item. For example, a 1080-pixel-wide screen and a
        // 200-pixel item give (1080 - 200) / 2 = 440.
        int avg = (width - FrameTVMatteActivity.SELECTED_MATTE_COLOR_WIDTH) / 2;
        mLinearLayoutManager.scrollToPositionWithOffset(mSelectedColor, avg);

        mPreviousSelectedColor = mSelectedColor;

        mFrameTVSinglePhotoViewAdapter.notifyDataSetChanged();
    }

/**
 * Returns the last name set by any instance, or null if no instance has created its view yet.
 */
public static String getSelectedMatteColor(){
    return mFinalMatteColor;
}

    private void updateColorPosition() {

        mPreviousSelectedColor = mSelectedColor;
    }


    private void sendBitmap(){
        // Render the final matte layout into a bitmap for the preview
        Bitmap b = Bitmap.createBitmap(mFinalMatte.getMeasuredWidth(),
                mFinalMatte.getMeasuredHeight(),
                Bitmap.Config.RGB_565);

        Canvas c = new Canvas(b);
        // Lays the view out at its current bounds so that draw renders it into the canvas.
        mFinalMatte.layout(mFinalMatte.getLeft(),
                mFinalMatte.getTop(), mFinalMatte.getRight(),
                mFinalMatte.getBottom());
        mFinalMatte.draw(c);

        mFinalMatteBitmap = b;
        // Skipped when the activity does not implement SendBitmap.
        if (mSendBitmap != null) {
            Log.d(TAG, "sending bitmap for preview");
            mSendBitmap.sendBitmap(mFinalMatteBitmap);
        }
    }

}
