/*
 * Lets the user pick a collage matte layout for the images chosen earlier, and sends each choice
 * to the hosting activity so the TV can show it. The number of chosen images decides the choices:
 * updateMatteName and getMatteList both yield "mix" for two images and "squares" or "triptych" for
 * three. A horizontal RecyclerView of matte types and a ViewPager of matte pages are kept in step
 * through shared index fields. A swipe reaches the list through onPageSelected and
 * selectedMattePosition, and a tap on a list item reaches the pager through onClick and
 * setCurrentItem.
 */
package com.samsung.multiscreen.msf20.frameTv.ui.collageview.fragments;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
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
import android.widget.LinearLayout;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVConstants;
import com.samsung.multiscreen.msf20.frameTv.ui.collageview.FrameTVCollageActivity;
import com.samsung.multiscreen.msf20.frameTv.ui.collageview.adapters.FrameTVCollageMattePagerAdapter;
import com.samsung.multiscreen.msf20.frameTv.ui.collageview.adapters.FrameTVMatteSelectAdapter;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.views.ResourceUtils;
import com.samsung.smartview.multimedia.model.Media;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FrameTVCollageMatteSelectFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = FrameTVCollageMatteSelectFragment.class.getSimpleName();

    private RecyclerView mRecyclerView;

    private FrameTVCollageMattePagerAdapter mFrameTVCollageMattePagerAdapter;

    private FrameTVMatteSelectAdapter mFrameTVMatteSelectAdapter;

    private ViewPager mCollageMatteViewPager;

    private SendMatte mSendMatte;

    private ArrayList<Media> mSelectedImages;

    private List<ImageView> mEllipseList;

    /**
     * Index of the matte that is highlighted in the list and shown in the pager; it is set from a
     * page swipe or from a tapped item's tag.
     */
    private int mSelectedMatte = FrameTVConstants.INT_ZERO;

    /**
     * Starts at 1, so the first selectedMattePosition call clears the highlight at index 1 before
     * it marks the current index; after that it holds the index last marked selected.
     */
    private int mPreviousSelectedMatte = 1;

    /**
     * Recomputed by updateMatteName from the image count and mSelectedMattePosition; it is always
     * sent with "_polar" appended.
     */
    private String mSelectedMatteName = "squares";

    /**
     * Index of the page-indicator dot in mEllipseList; mPreviousMattePosition holds the dot last
     * painted as selected.
     */
    private int mSelectedMattePosition = FrameTVConstants.INT_ZERO;

    private int mPreviousMattePosition = FrameTVConstants.INT_ZERO;

    private Button preview;

    private static final String SELECTED_IMAGES = "selected_images";

    /**
     * Static map from matte type ("mix", "squares", "triptych") to a 10-slot array of matte ids,
     * indexed by the colour's position in FrameTVConstants.mMatteColors; generateMatteImagesMap
     * rebuilds it on each onCreateView.
     */
    private static Map<String, String[]> mMatteImageMap;

    private Bitmap mFinalPreviewBitmap;

    /**
     * The images go in the argument Bundle, which the framework keeps when it re-creates the
     * fragment.
     */
    public static FrameTVCollageMatteSelectFragment getInstance(ArrayList<Media> selectedImages) {
        FrameTVCollageMatteSelectFragment frameTVPreviewMatteFragment = new FrameTVCollageMatteSelectFragment();
        Bundle b = new Bundle();
        b.putParcelableArrayList(SELECTED_IMAGES, selectedImages);
        frameTVPreviewMatteFragment.setArguments(b);
        return frameTVPreviewMatteFragment;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        //when the fragment becomes visible again, resend the selected matte
        if (!hidden) {
            mSendMatte.sendMatte(mSelectedMatteName+"_polar");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        View rootView = inflater.inflate(R.layout.frametv_collage_select_matte, container, false);

        Bundle frameTVPreviewMatteFragmentArgs = getArguments();
        // The argument list is used without a null check, by the loop below and by every later
        // size check.
        mSelectedImages = frameTVPreviewMatteFragmentArgs.getParcelableArrayList(SELECTED_IMAGES);
        for(Media currentMedia : mSelectedImages) {
            Log.d(TAG, "selected Image path: " + currentMedia.getPath());
        }

        // The activity is stored as the SendMatte callback; a failing cast is only logged.
        try {
            mSendMatte = (FrameTVCollageActivity) getActivity();
        } catch (ClassCastException e) {
            e.printStackTrace();
            Log.d(TAG, "Cant send matte for preview " + e.getMessage());
        }

        LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.ellipse_layout);

        preview = (Button) rootView.findViewById(R.id.frametv_collage_preview);
        preview.setOnClickListener(this);

        mEllipseList = new ArrayList<ImageView>();
        // Sends the starting matte name (position 0) before the views are wired, since it depends
        // only on the image count.
        updateMatteName();
        // Dots are built only for three images, one for each of the two matte types offered; the
        // row is hidden right after.
        if (mSelectedImages.size() == 3) {
            for (int i = 0; i < 2; i++) {
                ImageView img_slider = new ImageView(getContext());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -1);
                layoutParams.height = ResourceUtils.getDimension(R.dimen.dimen_7dp_h);
                layoutParams.width = ResourceUtils.getDimension(R.dimen.dimen_7dp_w);
                layoutParams.setMargins(0, 0, ResourceUtils.getDimension(R.dimen.dimen_6dp_w), 0);
                img_slider.setLayoutParams(layoutParams);
                img_slider.setImageResource(R.drawable.frametv_ellipse_not_selected);
                linearLayout.addView(img_slider);
                mEllipseList.add(img_slider);
            }
        }
        linearLayout.setVisibility(View.GONE);

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.frametv_matte_type_recycler);

        generateMatteImagesMap();

        mCollageMatteViewPager = (ViewPager) rootView.findViewById(R.id.frametv_center_image);
        mFrameTVCollageMattePagerAdapter = new FrameTVCollageMattePagerAdapter(getActivity().getSupportFragmentManager(),
                mSelectedImages, FrameTVCollageActivity.MATTE_STEP_1, mSelectedMatteName);
        mCollageMatteViewPager.setAdapter(mFrameTVCollageMattePagerAdapter);

        mCollageMatteViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                Log.d(TAG, "position : " + position);
                Log.d(TAG, "count of mattes" + mFrameTVCollageMattePagerAdapter.getCount());
                // Runs before the new position is stored, so it repaints using the old indexes and
                // then copies the old selected index into mPreviousMattePosition.
                updateMattePosition();
                mSelectedMattePosition = position;

                // The matte index follows the page; for example, page 1 with three images becomes
                // "triptych", and updateMatteName sends "triptych_polar".
                mSelectedMatte = position;
                updateMatteName();
                mCollageMatteViewPager.getAdapter().notifyDataSetChanged();
                selectedMattePosition();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setHasFixedSize(true);

        // The list holds one entry per matte type from getMatteList, at the same indexes used by
        // mSelectedMatte and the pager.
        mFrameTVMatteSelectAdapter = new FrameTVMatteSelectAdapter(getContext(), this, getMatteList());
        mRecyclerView.setAdapter(mFrameTVMatteSelectAdapter);

        // Marks the first index in the adapter and highlights it, then refreshes the dots.
        mSelectedMattePosition = FrameTVConstants.FIRST_INDEX_VALUE;
        mFrameTVMatteSelectAdapter.setItemPosition(FrameTVConstants.FIRST_INDEX_VALUE);
        selectedMattePosition();
        updateMattePosition();

        return rootView;

    }

    /**
     * Creates a fixed 10-slot array for a type on first use; position must be 0 to 9, and a later
     * id with the same type and colour overwrites the earlier one.
     */
    private void addMatteListsOnMatteMap(String type, String string, int position) {
        if (mMatteImageMap.get(type) == null) {
            mMatteImageMap.put(type, new String[10]);
        }
        mMatteImageMap.get(type)[position] = string;
    }


    /**
     * Keeps only the valid ids that start with mix, squares or triptych, and files each one under
     * its type at the index of its colour code.
     */
    private void generateMatteImagesMap() {
        Log.d(TAG, "generateMatteImagesMap:");
        //filter from the valid mattes
        List<String> tempMattes = new ArrayList<>();
        List<String> source = new ArrayList<>();

        tempMattes.addAll(FrameTVConstants.mValidMatteId);
        for (String matte : tempMattes) {
            if (matte.startsWith("mix") || matte.startsWith("squares") || matte.startsWith("triptych")) {
                source.add(matte);
            }
        }

        mMatteImageMap = new HashMap<>();
        for (String matte : source) {
            // The colour code is the second part when the id is split on underscores, so "mix_c"
            // gives "c"; an id with no underscore would throw here.
            String colorCode = matte.split("\\_")[1];
            Log.d(TAG, "color: " + colorCode);
            // A colour not found in mMatteColors gives -1, and that id is skipped.
            int position = Arrays.asList(FrameTVConstants.mMatteColors).indexOf(colorCode);
            if (position > -1) {
                if (matte.contains("triptych")) {
                    addMatteListsOnMatteMap("triptych", matte, position);
                    Log.d(TAG, "adding" + matte + " at " + position);
                } else if (matte.contains("mix")) {
                    addMatteListsOnMatteMap("mix", matte, position);
                    Log.d(TAG, "adding" + matte + " at " + position);
                } else if (matte.contains("squares")) {
                    Log.d(TAG, "adding" + matte + " at " + position);
                    addMatteListsOnMatteMap("squares", matte, position);
                }
            }
        }
    }

    /**
     * Dots exist only for three images; with other counts only the previous index moves forward.
     */
    private void updateMattePosition() {
        if (mSelectedImages.size() == 3) {
            Log.d(TAG, "mEllipseList.size: " + mEllipseList.size());
            mEllipseList.get(mPreviousMattePosition).setImageResource(R.drawable.frametv_ellipse_not_selected);
            mEllipseList.get(mSelectedMattePosition).setImageResource(R.drawable.frametv_ellipse_selected);
        }
        mPreviousMattePosition = mSelectedMattePosition;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.frametv_single_view_selected:
                // The tapped view carries its matte index as a String tag; a tag that is not a
                // number throws NumberFormatException.
                mSelectedMatte = Integer.valueOf((String) v.getTag());
                Log.d(TAG, "Get selected Matte : " + mSelectedMatte);
                mCollageMatteViewPager.getAdapter().notifyDataSetChanged();
                updateMattePosition();
                mSelectedMattePosition = mSelectedMatte;
                updateMatteName();
                mCollageMatteViewPager.getAdapter().notifyDataSetChanged();
                // ViewPager also calls onPageSelected when the page really changes, which repeats
                // the name update and highlight for the same index.
                mCollageMatteViewPager.setCurrentItem(mSelectedMatte);
                selectedMattePosition();
                break;

            case R.id.frametv_collage_preview:
                Log.d(TAG, "preview clicked");
                ((FrameTVCollageActivity)getActivity()).showPreview();

        }
    }

    public String getMatte() {
        Log.d(TAG, "Selected Matte name : " + mSelectedMatteName);
        return mSelectedMatteName;
    }

    /**
     * Scrolls the list to the selected index, clears the highlight on the old holder and
     * highlights the new one. findViewHolderForAdapterPosition gives null for positions not laid
     * out, and that null is passed to the adapter as is.
     */
    private void selectedMattePosition() {
        Log.d(TAG, "selectedMattePosition : " + mSelectedMatte);

        mFrameTVMatteSelectAdapter.setItemPosition(mSelectedMatte);

        mRecyclerView.scrollToPosition(mSelectedMatte);

        mFrameTVMatteSelectAdapter.setItemUnselected((FrameTVMatteSelectAdapter.ViewHolder)
                mRecyclerView.findViewHolderForAdapterPosition(mPreviousSelectedMatte), mPreviousSelectedMatte);

        // Updated between the unselect and select calls, so the next call clears this index.
        mPreviousSelectedMatte = mSelectedMatte;

        Log.d(TAG, "previous selectedMattePosition : " + mPreviousSelectedMatte);

        mFrameTVMatteSelectAdapter.setItemSelected((FrameTVMatteSelectAdapter.ViewHolder)
                mRecyclerView.findViewHolderForAdapterPosition(mSelectedMatte), mSelectedMatte);

    }

    /**
     * With three images, position 0 gives "squares" and any other position gives "triptych"; any
     * other count gives "mix". The name is sent each time, even if it has not changed.
     */
    private void updateMatteName() {
        if (mSelectedImages.size() == 3) {
            if (mSelectedMattePosition == 0) {
                mSelectedMatteName = "squares";
            } else {
                mSelectedMatteName = "triptych";
            }
        } else {
            mSelectedMatteName = "mix";
        }

        mSendMatte.sendMatte(mSelectedMatteName+"_polar");
    }

    /**
     * Two images give ["mix"]; any other count gives ["squares", "triptych"], in the index order
     * that updateMatteName uses.
     */
    private List<String> getMatteList() {
        List<String> matteList = new ArrayList<>();
        if (mSelectedImages.size() == 2) {  //if 2 pics selected
            matteList.add("mix");
        } else {
            matteList.add("squares");
            matteList.add("triptych");
        }
        return matteList;
    }

    public ArrayList<Media> getSelectedImages() {
        return mSelectedImages;
    }

    public String getSelectedMatteId() {
        return mSelectedMatteName;
    }

    /**
     * Resets to the first matte and sends its name; the adapter highlight and the pager page are
     * not touched here.
     */
    public void initializeMatte() {
        mSelectedMattePosition = 0;
        updateMatteName();
        mRecyclerView.scrollToPosition(0);
    }
}
