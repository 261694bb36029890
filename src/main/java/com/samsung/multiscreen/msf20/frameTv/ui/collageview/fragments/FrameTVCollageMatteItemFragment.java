/*
 * Builds a small preview of a collage: two or three selected photos placed over a generated matte
 * drawable. getInstance packs the matte name and the media list into the arguments. onCreateView
 * reads them, starts Glide loads into three fixed photo slots, draws the matte, then sizes and
 * positions the slots by image count and by whether the matte name starts with "triptych". Later,
 * updateMatteColorAndMatteType takes the matte name from the sibling select fragment or the colour
 * fragment's static selection, redraws the matte, and raises the photos above it again. The host
 * must be a FrameTVCollageActivity.
 */
package com.samsung.multiscreen.msf20.frameTv.ui.collageview.fragments;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.ViewTarget;
import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVConstants;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVMatteCreator;
import com.samsung.multiscreen.msf20.frameTv.ui.collageview.FrameTVCollageActivity;
import com.samsung.multiscreen.msf20.frameTv.ui.collageview.SendBitmap;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.utils.Utils;
import com.samsung.smartview.multimedia.model.Media;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FrameTVCollageMatteItemFragment extends Fragment {

    private static final String TAG = FrameTVCollageMatteItemFragment.class.getSimpleName();

    private static final String SELECTED_IMAGE_KEY = "selected_image_key";
    private static final String MATTE_NAME_KEY = "matte_name_key";

    /**
     * Photo slots filled in list order: index 0, 1 and 2 go to first, second and third.
     */
    private ImageView mSelectedImageFirst, mSelectedImageSecond, mSelectedImageThird;
    private ArrayList<Media> mSelectedImages;

    private ImageView mMatteImage;
    private RelativeLayout mFinalMatte;

    private FrameTVCollageActivity mActivity;
    /**
     * Sibling fragments taken from the host activity. updateMatteColorAndMatteType checks whether
     * the matte fragment is visible to decide where the new matte name comes from.
     */
    private FrameTVCollageMatteSelectFragment mFrameTVCollageMatteSelectFragment;
    private FrameTVCollageColorSelectFragment mFrameTVCollageColorSelectFragment;
    private SendBitmap mSendBitmap;
    private String mMatteName;
    private Bitmap mFinalMatteBitmap;
    private List<SimpleTarget> targets = new ArrayList<SimpleTarget>();

    /**
     * The matte name uses the form "matte" or "matte_color", as parsed by updateMatteImage. The
     * image list should hold two or three items.
     */
    public static FrameTVCollageMatteItemFragment getInstance(String matte, ArrayList<Media> images) {

        FrameTVCollageMatteItemFragment fragment = new FrameTVCollageMatteItemFragment();

        Bundle args = new Bundle();

        args.putString(MATTE_NAME_KEY, matte);
        args.putParcelableArrayList(SELECTED_IMAGE_KEY, images);
        fragment.setArguments(args);

        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d(TAG, "getActivity " + getActivity().getClass().getSimpleName());
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The cast fails with ClassCastException if the fragment is hosted by any other activity.
        mActivity = ((FrameTVCollageActivity) getActivity());
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.frametv_collage_matte_item, container, false);
        mFrameTVCollageMatteSelectFragment = ((FrameTVCollageActivity) getActivity()).getFrameTVCollageMatteSelectFragmentInstance();
        mFrameTVCollageColorSelectFragment = ((FrameTVCollageActivity) getActivity()).getmFrameTVCollageColorSelectFragmentInstance();

        Bundle getData = getArguments();
        mSelectedImages = getData.getParcelableArrayList(SELECTED_IMAGE_KEY);
        mMatteName = getData.getString(MATTE_NAME_KEY);

        Log.d(TAG, "mMatteName: " + mMatteName);
        try {
            mSendBitmap = mActivity;
            Log.d(TAG, "mSendBitmap: " + mSendBitmap);
        } catch (ClassCastException e) {
            e.printStackTrace();
            Log.d(TAG, "Cant send bitmap for preview " + e.getMessage());
        }
        Log.d(TAG, "Matte type selected: " + mMatteName);

        mFinalMatte = (RelativeLayout) root.findViewById(R.id.collage_matte);
        mSelectedImageFirst = (ImageView) root.findViewById(R.id.photo_detail_collage1);
        mSelectedImageSecond = (ImageView) root.findViewById(R.id.photo_detail_collage2);
        mSelectedImageThird = (ImageView) root.findViewById(R.id.photo_detail_collage3);

        // Needs mSelectedImages and the three slot views set first. Glide then fills the slots
        // asynchronously, after this method has returned.
        loadPhotos();

        mMatteImage = (ImageView) root.findViewById(R.id.frametv_matte);
        mMatteImage.setVisibility(View.VISIBLE);

        // Needs mMatteName from the arguments and mMatteImage found just above.
        updateMatteImage();

        Log.d(TAG, "size: " + mSelectedImages.size());

        // Exactly two images hides the third slot. Every other count goes to the layout branch and
        // makes the third slot visible, even if nothing is loaded into it.
        if (mSelectedImages.size() == 2) {
            mSelectedImageThird.setVisibility(View.GONE);
        } else {
            // Triptych slots are portrait, 80 by 122 dp, with a 41 dp top margin and 22 dp gaps,
            // plus a 38 dp left margin on the first slot only. Other mattes get square 75 dp slots
            // with a 65 dp top margin, gaps of 29 and 28 dp, and a 40 dp left margin. The last
            // slot never has a right margin.
            if (mMatteName.startsWith("triptych")) {
                //set margin according to dpi
                Log.d(TAG, "selected tryptych");
                RelativeLayout.LayoutParams pic1LayoutParams = (RelativeLayout.LayoutParams) mSelectedImageFirst.getLayoutParams();
                pic1LayoutParams.width = Utils.getDpToPxNew(80);
                pic1LayoutParams.height = Utils.getDpToPxNew(122);
                pic1LayoutParams.setMargins(Utils.getDpToPxNew(38), Utils.getDpToPxNew(41), Utils.getDpToPxNew(22), 0);
                mSelectedImageFirst.setLayoutParams(pic1LayoutParams);
                RelativeLayout.LayoutParams pic2LayoutParams = (RelativeLayout.LayoutParams) mSelectedImageSecond.getLayoutParams();
                pic2LayoutParams.width = Utils.getDpToPxNew(80);
                pic2LayoutParams.height = Utils.getDpToPxNew(122);
                pic2LayoutParams.setMargins(0, Utils.getDpToPxNew(41), Utils.getDpToPxNew(22), 0);
                mSelectedImageSecond.setLayoutParams(pic2LayoutParams);
                RelativeLayout.LayoutParams pic3LayoutParams = (RelativeLayout.LayoutParams) mSelectedImageThird.getLayoutParams();
                pic3LayoutParams.width = Utils.getDpToPxNew(80);
                pic3LayoutParams.height = Utils.getDpToPxNew(122);
                pic3LayoutParams.setMargins(0, Utils.getDpToPxNew(41), 0, 0);
                mSelectedImageThird.setLayoutParams(pic3LayoutParams);
            } else {
                RelativeLayout.LayoutParams pic1LayoutParams = (RelativeLayout.LayoutParams) mSelectedImageFirst.getLayoutParams();
                pic1LayoutParams.width = Utils.getDpToPxNew(75);
                pic1LayoutParams.height = Utils.getDpToPxNew(75);
                pic1LayoutParams.setMargins(Utils.getDpToPxNew(40), Utils.getDpToPxNew(65), Utils.getDpToPxNew(29), 0);
                mSelectedImageFirst.setLayoutParams(pic1LayoutParams);
                RelativeLayout.LayoutParams pic2LayoutParams = (RelativeLayout.LayoutParams) mSelectedImageSecond.getLayoutParams();
                pic2LayoutParams.width = Utils.getDpToPxNew(75);
                pic2LayoutParams.height = Utils.getDpToPxNew(75);
                pic2LayoutParams.setMargins(0, Utils.getDpToPxNew(65), Utils.getDpToPxNew(28), 0);
                mSelectedImageSecond.setLayoutParams(pic2LayoutParams);
                RelativeLayout.LayoutParams pic3LayoutParams = (RelativeLayout.LayoutParams) mSelectedImageThird.getLayoutParams();
                pic3LayoutParams.width = Utils.getDpToPxNew(75);
                pic3LayoutParams.height = Utils.getDpToPxNew(75);
                pic3LayoutParams.setMargins(0, Utils.getDpToPxNew(65), 0, 0);
                mSelectedImageThird.setLayoutParams(pic3LayoutParams);
            }
            // Restores the third slot in case an earlier two-image layout left it GONE.
            mSelectedImageThird.setVisibility(View.VISIBLE);
        }

        // Make these images always come up at top
        mSelectedImageFirst.bringToFront();
        // Raising the slots in order 1, 2, 3 leaves the third slot topmost among them, and all
        // three above the matte.
        mSelectedImageSecond.bringToFront();
        mSelectedImageThird.bringToFront();

        return root;
    }

    /**
     * The matte name comes from the matte select fragment only while that fragment is visible.
     * Otherwise it is the colour fragment's static selection. Photos are raised again afterwards
     * because the matte view must stay beneath them.
     */
    public void updateMatteColorAndMatteType() {

        Log.d(TAG, "updateMatteColorAndMatteType");
        mMatteImage.setVisibility(View.VISIBLE);
        if (mFrameTVCollageMatteSelectFragment.isVisible())
            mMatteName = mFrameTVCollageMatteSelectFragment.getMatte();
        else
            mMatteName = FrameTVCollageColorSelectFragment.getSelectedMatteColor();
        Log.d(TAG, "updateMatteColorAndMatteType : mMattename" + mMatteName);
        updateMatteImage();
        mMatteImage.invalidate();

        // re-order images from matte
        mSelectedImageFirst.bringToFront();
        mSelectedImageSecond.bringToFront();
        mSelectedImageThird.bringToFront();
    }

    /**
     * Splits the name on "_". For example, "shadowbox_polar" gives matte "shadowbox" and colour
     * "polar", and the colour is looked up in mMatteColorMap. A name without "_" uses the "polar"
     * colour. Parts after the second "_" are ignored. A colour missing from the map makes get
     * return null, and intValue then throws NullPointerException.
     */
    private void updateMatteImage() {
        if (mMatteName.contains("_")) {
            String color = mMatteName.split("\\_")[1];
            String matte = mMatteName.split("\\_")[0];
            Log.d(TAG, "updateMatteColorAndMatteType : color" + color);
            Log.d(TAG, "updateMatteColorAndMatteType : matte" + matte);
            mMatteImage.setImageDrawable(FrameTVMatteCreator.generateMatte(matte, FrameTVConstants.mMatteColorMap.get(color).intValue()));
        } else
            mMatteImage.setImageDrawable(FrameTVMatteCreator.generateMatte(mMatteName, FrameTVConstants.mMatteColorMap.get("polar").intValue()));
    }

    /**
     * Target sizes come from Utils.getTargetImageDimen with a 400 by 400 bound for each file.
     * Images past index 2 fall through the switch and are not shown. Any exception stops the
     * remaining loads and is only logged.
     */
    private void loadPhotos() {
        Log.d(TAG, "loadPhotos" + mSelectedImages.size());
        try {
            for (int i = 0; i < mSelectedImages.size(); i++) {
                String path = mSelectedImages.get(i).getPath();
                Log.d(TAG, "loading " + path);
                Utils.ImageDimension dimen = Utils.getTargetImageDimen(path, 400, 400);
                int width = dimen.mWidth;
                int height = dimen.mHeight;
                switch (i) {
                    case 0:
                        setImageWithGlide(getContext(), mSelectedImages.get(i), mSelectedImageFirst, width, height);
                        break;
                    case 1:
                        setImageWithGlide(getContext(), mSelectedImages.get(i), mSelectedImageSecond, width, height);
                        break;
                    case 2:
                        setImageWithGlide(getContext(), mSelectedImages.get(i), mSelectedImageThird, width, height);
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Local Image Loading Exception : " + e.getMessage());
        }
    }

    /**
     * Loads the file at the fixed computed size with fitCenter, bypassing Glide's memory cache.
     * The custom ViewTarget sets the drawable itself when the load succeeds.
     */
    private void setImageWithGlide(Context context, Media inputImage, ImageView targetView, int width, int height) {
        Glide.with(context)
                .load(new File(inputImage.getPath()))
                .override(width, height)
                .skipMemoryCache(true)
                .fitCenter()
                .into(new ViewTarget<ImageView, GlideDrawable>(targetView) {
                    @Override
                    public void onResourceReady(GlideDrawable resource,
                                                GlideAnimation<? super GlideDrawable> glideAnimation) {
                        targetView.setImageDrawable(resource.getCurrent());
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        // On a failed load the slot gets a click listener that does nothing, so
                        // clicks on that slot are consumed with no action.
                        targetView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Do nothing
                            }
                        });
                    }
                });
    }
}
