/*
 * Lets the user pan and zoom each photo of a two- or three-photo collage inside its matte, using a
 * portrait editing layout and a full-screen landscape layout that both live in one inflated view.
 * Each layout has its own zoom views, but every decoded bitmap is set on the portrait and
 * landscape view of the same slot, and zoom state is copied from the visible set to the other set
 * when the orientation switches. The matte id given at creation picks the decode size of each
 * photo and whether three-photo layouts use tall triptych slots or squares; the photo count picks
 * two or three slots. Callers switch layouts through changeOrientation and read crop state through
 * getImageView and isImageCropped, which look only at the portrait views.
 */
package com.samsung.multiscreen.msf20.frameTv.ui.collageview.fragments;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.frameTv.FrameTVBaseActivity;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVConstants;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVMatteCreator;
import com.samsung.multiscreen.msf20.frameTv.ui.collageview.FrameTVCollageActivity;
import com.samsung.multiscreen.msf20.frameTv.ui.collageview.FrameTVCollageBitmap;
import com.samsung.multiscreen.msf20.frameTv.ui.collageview.FrameZoomImageView;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.utils.Utils;
import com.samsung.multiscreen.msf20.views.TextView400;
import com.samsung.smartview.multimedia.model.Media;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FrameTVCollageImageCropFragment extends Fragment {
    private static final String TAG = FrameTVCollageImageCropFragment.class.getSimpleName();
    private static final String SELECTED_IMAGES = "selected_images";
    private static final String SELECTED_MATTE = "selected_matte";
    private static final int LAND_SQ_IMG = Utils.getAdaptiveWidthValue(577);
    private static final int LAND_TR_IMG_W = Utils.getAdaptiveWidthValue(615);
    private static final int LAND_TR_IMG_H = Utils.getAdaptiveHeightValue(860);
    private static final int LAND_TR_IMG_T = 291;
    private static final int LAND_TR_IMG1_L = 279;
    private static final int LAND_TR_IMG23_L = 160;

    private static final int LAND_SQ_IMG_T = 455;
    private static final int LAND_SQ_IMG1_L = 279;
    private static final int LAND_SQ_IMG23_L = 208;
    private ImageView mRotateButton;
    private ImageView mMatteImage, mMatteImageLand;
    private TextView400 mCropTitle;
    private PercentRelativeLayout mFinalCollageShellLand, mFinalCollageLand;
    private RelativeLayout mFinalCollageShell, mFinalCollage;
    private PercentRelativeLayout mTabLabel;
    private FrameZoomImageView mFirstImage, mSecondImage, mThirdImage, mFirstImageLand, mSecondImageLand, mThirdImageLand;
    private RelativeLayout mFirstImageLayout, mSecondImageLayout, mThirdImageLayout;
    private RelativeLayout mFirstImageLayoutLand, mSecondImageLayoutLand, mThirdImageLayoutLand;
    /**
     * mMatte and mMatteLand are set to the same Drawable instance in onCreateView, so the portrait
     * and landscape matte image views share one drawable object.
     */
    private Drawable mMatte, mMatteLand;
    private ImageView mCollapseButton;
    private FrameTVBaseActivity mActivity;
    /**
     * True until the landscape layout has been shown once after creation or after the fragment
     * stops; while true, switching to landscape shows a progress dialog and delays the layout by
     * FrameTVConstants.SEC_500msec.
     */
    private boolean mIsFirstLandscapeDrawing;
    private final int IMAGE_SIZE_ONE = 1, IMAGE_SIZE_TWO = 2, IMAGE_SIZE_THREE = 3;
    private ArrayList<Media> mSelectedImages;
    /**
     * Holds one Glide target per photo still loading; each target removes itself on success or
     * failure, and an empty list on success hides the progress dialog. The list also keeps the
     * anonymous targets strongly reachable while their loads run.
     */
    private List<SimpleTarget> targets = new ArrayList<>();
    /**
     * Set when the landscape layout becomes visible, so that the next portrait setup knows the
     * landscape views hold the newest zoom state and copies it back.
     */
    private boolean isLandscapeLaunched;
    private String mSelectedMatteId;
    private Button preview;

    /**
     * Packs the selected media list and the matte id into the fragment arguments; initView reads
     * both back under the same keys, so the fragment must be built through this method or given
     * equal arguments.
     */
    public static FrameTVCollageImageCropFragment getInstance(ArrayList<Media> images, String selectedMatteId) {
        Log.d(TAG, "selected matte: " + selectedMatteId);
        FrameTVCollageImageCropFragment fragment = new FrameTVCollageImageCropFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(SELECTED_IMAGES, images);
        bundle.putString(SELECTED_MATTE, selectedMatteId);
        fragment.setArguments(bundle);
        return fragment;

    }

    @Override
    public void onStop() {
        // Resetting the flag makes the next landscape switch after the fragment returns go through
        // the delayed, dialog-covered path again.
        super.onStop();
        mIsFirstLandscapeDrawing = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = (FrameTVBaseActivity) getActivity();
        // Portrait is requested on each view creation; the switch below still reads the
        // configuration current at inflation, which can be landscape until the request takes
        // effect.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mIsFirstLandscapeDrawing = true;
        View v = inflater.inflate(R.layout.frametv_collage_crop, container, false);
        initView(v);
        // Must run after initView, because initView is what reads mSelectedMatteId from the
        // arguments; the matte drawable is looked up by that id.
        mMatteLand = mMatte = FrameTVMatteCreator.getMatte(mSelectedMatteId);
        // Any orientation other than landscape, including undefined, falls to the portrait setup.
        switch (mActivity.getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                setUpLandscapeView();
                break;
            case Configuration.ORIENTATION_PORTRAIT:
            default:
                setUpPortraitView();
        }


        return v;
    }

    private void initView(View v) {
        // The arguments are read before loadPhotos runs below, since loading depends on both the
        // image list and the matte id.
        mSelectedImages = getArguments().getParcelableArrayList(SELECTED_IMAGES);
        mSelectedMatteId = getArguments().getString(SELECTED_MATTE);
        mFinalCollageShell = (RelativeLayout) v.findViewById(R.id.frametv_crop_shell);
        mFinalCollage = (RelativeLayout) v.findViewById(R.id.frametv_crop_main_view);
        mTabLabel = (PercentRelativeLayout) v.findViewById(R.id.tab_label);
        mCropTitle = (TextView400) v.findViewById(R.id.frametv_crop_fixed_string);


        mRotateButton = (ImageView) v.findViewById(R.id.rotate);
        // The rotate and collapse buttons only request an orientation; the actual layout swap
        // happens later when changeOrientation is called with the new orientation.
        mRotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        });

        mCollapseButton = (ImageView) v.findViewById(R.id.collapse);
        mCollapseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });
        mFirstImageLayout = (RelativeLayout) v.findViewById(R.id.photo_collage1);
        mSecondImageLayout = (RelativeLayout) v.findViewById(R.id.photo_collage2);
        mThirdImageLayout = (RelativeLayout) v.findViewById(R.id.photo_collage3);

        mFinalCollageShellLand = (PercentRelativeLayout) v.findViewById(R.id.frametv_crop_shell_land);
        mFinalCollageLand = (PercentRelativeLayout) v.findViewById(R.id.frametv_crop_main_view_land);
        mFirstImageLayoutLand = (RelativeLayout) v.findViewById(R.id.photo_collage1_land);
        mSecondImageLayoutLand = (RelativeLayout) v.findViewById(R.id.photo_collage2_land);
        mThirdImageLayoutLand = (RelativeLayout) v.findViewById(R.id.photo_collage3_land);

        mFirstImage = (FrameZoomImageView) v.findViewById(R.id.photo_detail_collage1);
        mSecondImage = (FrameZoomImageView) v.findViewById(R.id.photo_detail_collage2);
        mThirdImage = (FrameZoomImageView) v.findViewById(R.id.photo_detail_collage3);
        mMatteImage = (ImageView) v.findViewById(R.id.frametv_crop_matte);

        mFirstImageLand = (FrameZoomImageView) v.findViewById(R.id.photo_detail_collage1_land);
        mSecondImageLand = (FrameZoomImageView) v.findViewById(R.id.photo_detail_collage2_land);
        mThirdImageLand = (FrameZoomImageView) v.findViewById(R.id.photo_detail_collage3_land);

        mMatteImageLand = (ImageView) v.findViewById(R.id.frametv_crop_matte_land);

        // Loading starts here, before the preview button is bound, and sets each bitmap on both
        // the portrait and landscape view of its slot, so either layout can be shown without
        // reloading.
        loadPhotos();
        preview = (Button) v.findViewById(R.id.frametv_collage_preview);

        preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((FrameTVCollageActivity)getActivity()).showPreview();
            }
        });
    }

    /**
     * switch the crop layout to the given orientation
     *
     * @param orientation new screen orientation
     */
    public void changeOrientation(int orientation) {
        // Landscape gets the landscape layout; portrait and every other value get the portrait
        // layout, matching the choice made in onCreateView.
        Log.d(TAG, "onConfigurationChanged : changeOrientation + " + orientation);
        switch (orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                setUpLandscapeView();
                break;
            case Configuration.ORIENTATION_PORTRAIT:
            default:
                setUpPortraitView();
                break;
        }
    }

    /**
     * Lays out the landscape slots, copies zoom from the portrait views into the landscape views,
     * hides the portrait controls and then reveals the landscape shell, either at once or after a
     * delay on the first drawing.
     */
    private void setUpLandscapeView() {
        Log.d(TAG, "Orientation: landscape");

        // The slot count comes from the number of selected photos, not the matte id; exactly two
        // photos use the two-slot layout and any other count uses three slots.
        if (mSelectedImages.size() == IMAGE_SIZE_TWO) {
            drawTowImagesLandscape();
            mFirstImageLand.setZoom(mFirstImage);
            mSecondImageLand.setZoom(mSecondImage);

        } else {
                // Shown again because the two-photo layout may have hidden the third landscape
                // slot.
                mThirdImageLayoutLand.setVisibility(View.VISIBLE);
            Log.d(TAG,"mSelectedMatteId "+mSelectedMatteId);
            // Only a matte id starting with "triptych" gets tall slots; every other three-photo
            // matte id gets square slots.
            if(mSelectedMatteId.startsWith("triptych")){
                mainViewTrLandscape();
            }else{
                mainViewSqLandscape();
            }
            // Zoom goes from portrait to landscape here because the portrait views are the ones
            // the user last edited before rotating.
            mFirstImageLand.setZoom(mFirstImage);
            mSecondImageLand.setZoom(mSecondImage);
            mThirdImageLand.setZoom(mThirdImage);

        }
        // The portrait shell and controls are hidden before the landscape shell appears, so during
        // the first-drawing delay neither collage is visible and only the progress dialog shows.
        mFinalCollageShell.setVisibility(View.GONE);
        mMatteImage.setVisibility(View.GONE);
        mRotateButton.setVisibility(View.GONE);
        preview.setVisibility(View.GONE);
        mTabLabel.setVisibility(View.GONE);
        mCropTitle.setVisibility(View.GONE);
        if (mIsFirstLandscapeDrawing) {
            mActivity.showProgressDiaglog();
            // The delayed run re-checks that the fragment still has a view and that the device is
            // still landscape; if either fails it only hides the dialog and leaves the flag set,
            // so the next landscape switch delays again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mActivity.hideProgressDiaglog();
                    if (getView() == null || mActivity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                        return;
                    }
                    viewLandScapeView();
                    mIsFirstLandscapeDrawing = false;
                }
            }, FrameTVConstants.SEC_500msec);
        } else {
            viewLandScapeView();
        }
    }

    /**
     * Makes the landscape shell, matte and collapse button visible and switches the window to full
     * screen; setUpPortraitView undoes each of these.
     */
    private void viewLandScapeView() {
        // Read by setUpPortraitView to decide whether zoom must be copied back from the landscape
        // views.
        isLandscapeLaunched = true;
        mFinalCollageShellLand.setVisibility(View.VISIBLE);
        // mutate gives this drawable its own constant state, so changing it here does not alter
        // other drawables loaded from the same resource.
        mMatteLand.mutate();
        mMatteImageLand.setVisibility(View.VISIBLE);
        // Clearing the drawable before setting it again forces the image view to re-attach the
        // shared matte drawable, which the portrait matte view may have held until now.
        mMatteImageLand.setImageDrawable(null);
        mMatteImageLand.setImageDrawable(mMatteLand);
        mMatteImageLand.invalidateDrawable(mMatteLand);
        mCollapseButton.setVisibility(View.VISIBLE);

        // Full screen is added only once the landscape collage is actually shown, so a cancelled
        // delayed run leaves the window flags unchanged.
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Places the two landscape slots in TV-dimension units that Utils scales to the screen, and
     * hides the third slot.
     */
    private void drawTowImagesLandscape() {
        // The first slot is 989 by 1391 at left 369, top 385; it ends at 369 + 989 = 1358, leaving
        // a 155-unit gap before the second slot at 1513.
        PercentRelativeLayout.LayoutParams param1 = new PercentRelativeLayout.LayoutParams(Utils.getAdaptiveWidthValueAgainstTVDimension(989), Utils.getAdaptiveHeightValueAgainstTVDimension(1391));
        param1.setMargins(Utils.getAdaptiveWidthValueAgainstTVDimension(369), Utils.getAdaptiveHeightValueAgainstTVDimension(385), 0, 0);
        // Only the first slot gets ALIGN_PARENT_START; the new LayoutParams for the other slots
        // carry no rules, so they sit at the parent's top-left offset by their margins alone.
        param1.addRule(RelativeLayout.ALIGN_PARENT_START);
        mFirstImageLayoutLand.setLayoutParams(param1);
        // The second slot is twice as wide as the first, 1958 units, with the same height and top
        // margin, so both slots share one top and bottom edge.
        PercentRelativeLayout.LayoutParams param2 = new PercentRelativeLayout.LayoutParams(Utils.getAdaptiveWidthValueAgainstTVDimension(1958), Utils.getAdaptiveHeightValueAgainstTVDimension(1391));
        param2.setMargins(Utils.getAdaptiveWidthValueAgainstTVDimension(1513), Utils.getAdaptiveHeightValueAgainstTVDimension(385), 0, 0);
        mSecondImageLayoutLand.setLayoutParams(param2);
        mThirdImageLayoutLand.setVisibility(View.GONE);
    }

    /**
     * Three equal 782-unit squares on one row at top 689 in TV-dimension units.
     */
    private void mainViewSqLandscape(){
        Log.d(TAG, "mainViewSqLandscape");
        // Lefts are 430, 1529 and 2628; each square ends 782 units later, at 1212 and 2311, so
        // both gaps are 317 units.
        PercentRelativeLayout.LayoutParams param1 = new PercentRelativeLayout.LayoutParams(Utils.getAdaptiveWidthValueAgainstTVDimension(782),Utils.getAdaptiveHeightValueAgainstTVDimension(782));
        param1.setMargins(Utils.getAdaptiveWidthValueAgainstTVDimension(430),Utils.getAdaptiveHeightValueAgainstTVDimension(689),0,0);
        param1.addRule(RelativeLayout.ALIGN_PARENT_START);
        mFirstImageLayoutLand.setLayoutParams(param1);
        PercentRelativeLayout.LayoutParams param2 = new PercentRelativeLayout.LayoutParams(Utils.getAdaptiveWidthValueAgainstTVDimension(782),Utils.getAdaptiveHeightValueAgainstTVDimension(782));
        param2.setMargins(Utils.getAdaptiveWidthValueAgainstTVDimension(1529),Utils.getAdaptiveHeightValueAgainstTVDimension(689),0,0);
        mSecondImageLayoutLand.setLayoutParams(param2);
        PercentRelativeLayout.LayoutParams param3 = new PercentRelativeLayout.LayoutParams(Utils.getAdaptiveWidthValueAgainstTVDimension(782),Utils.getAdaptiveHeightValueAgainstTVDimension(782));
        param3.setMargins(Utils.getAdaptiveWidthValueAgainstTVDimension(2628),Utils.getAdaptiveHeightValueAgainstTVDimension(689),0,0);
        mThirdImageLayoutLand.setLayoutParams(param3);
    }
    /**
     * Three equal 853 by 1282 tall slots at top 439 in TV-dimension units.
     */
    private void mainViewTrLandscape() {
        // Lefts are 405, 1494 and 2582; the slots end at 1258 and 2347, giving gaps of 236 and 235
        // units.
        PercentRelativeLayout.LayoutParams param1 = new PercentRelativeLayout.LayoutParams(Utils.getAdaptiveWidthValueAgainstTVDimension(853), Utils.getAdaptiveHeightValueAgainstTVDimension(1282));
        param1.setMargins(Utils.getAdaptiveWidthValueAgainstTVDimension(405), Utils.getAdaptiveHeightValueAgainstTVDimension(439), 0, 0);
        param1.addRule(RelativeLayout.ALIGN_PARENT_START);
        mFirstImageLayoutLand.setLayoutParams(param1);
        PercentRelativeLayout.LayoutParams param2 = new PercentRelativeLayout.LayoutParams(Utils.getAdaptiveWidthValueAgainstTVDimension(853), Utils.getAdaptiveHeightValueAgainstTVDimension(1282));
        param2.setMargins(Utils.getAdaptiveWidthValueAgainstTVDimension(1494), Utils.getAdaptiveHeightValueAgainstTVDimension(439), 0, 0);
        mSecondImageLayoutLand.setLayoutParams(param2);
        PercentRelativeLayout.LayoutParams param3 = new PercentRelativeLayout.LayoutParams(Utils.getAdaptiveWidthValueAgainstTVDimension(853), Utils.getAdaptiveHeightValueAgainstTVDimension(1282));
        param3.setMargins(Utils.getAdaptiveWidthValueAgainstTVDimension(2582), Utils.getAdaptiveHeightValueAgainstTVDimension(439), 0, 0);
        mThirdImageLayoutLand.setLayoutParams(param3);
    }

    /**
     * Restores the portrait layout and controls, copies zoom back from landscape when landscape
     * was shown, and clears the full-screen flag.
     */
    private void setUpPortraitView() {
        Log.d(TAG, "Orientation: portrait");
        // With two photos only the third slot is hidden; the first two keep whatever layout
        // parameters they already have, so they are not resized here.
        if (mSelectedImages.size() == IMAGE_SIZE_TWO) {
            mThirdImageLayout.setVisibility(View.GONE);
            // Copying happens only after a landscape session, because otherwise the landscape
            // views hold no user changes and would overwrite the portrait zoom.
            if (isLandscapeLaunched) {
                mFirstImage.setZoom(mFirstImageLand);
                mSecondImage.setZoom(mSecondImageLand);
            }
        } else {
            Log.d(TAG, "Orientation: portrait : "+mSelectedMatteId);
                // Shown again in case it was hidden; the slot count follows the photo count, as in
                // the landscape setup.
                mThirdImageLayout.setVisibility(View.VISIBLE);
            if(mSelectedMatteId.startsWith("triptych")){
                mainViewTrPortrait();
            }else{
                mainViewSqPortrait();
            }
            if (isLandscapeLaunched) {
                mFirstImage.setZoom(mFirstImageLand);
                mSecondImage.setZoom(mSecondImageLand);
                mThirdImage.setZoom(mThirdImageLand);
            }
        }

        // Cleared after the copy so that a later portrait setup without a landscape session in
        // between does not copy stale landscape zoom.
        isLandscapeLaunched = false;
        mMatteImageLand.setVisibility(View.GONE);
        mFinalCollageShell.setVisibility(View.VISIBLE);
        mMatteImage.setVisibility(View.VISIBLE);
        // Same mutate, clear and re-set sequence as in the landscape path, here applied to the
        // portrait matte view, which shares the one drawable.
        mMatte.mutate();
        mMatteImage.setImageDrawable(null);
        mMatteImage.setImageDrawable(mMatte);
        mMatteImage.invalidateDrawable(mMatte);
        mFinalCollageShellLand.setVisibility(View.GONE);
        // LAYOUT_STABLE is set on the portrait shell as the window leaves full screen, so its
        // insets stay fixed while the system bars return.
        mFinalCollageShell.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        mCollapseButton.setVisibility(View.GONE);
        mRotateButton.setVisibility(View.VISIBLE);
        preview.setVisibility(View.VISIBLE);
        mTabLabel.setVisibility(View.VISIBLE);
        mCropTitle.setVisibility(View.VISIBLE);
        // Undoes the full-screen flag that viewLandScapeView added.
        mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Resizes the three portrait slots to 75 dp squares on a 65 dp top margin by editing their
     * existing RelativeLayout params, so rules already on those params are kept.
     */
    private void mainViewSqPortrait(){
        RelativeLayout.LayoutParams param1 = (RelativeLayout.LayoutParams) mFirstImageLayout.getLayoutParams();
        param1.width = Utils.getDpToPxNew(75);
        param1.height = Utils.getDpToPxNew(75);
        // Horizontal spacing comes from margins: 40 dp left on the first, 29 dp and 28 dp right on
        // the first two, so the row spans 40 + 75 + 29 + 75 + 28 + 75 = 322 dp.
        param1.setMargins(Utils.getDpToPxNew(40), Utils.getDpToPxNew(65), Utils.getDpToPxNew(29), 0);
        mFirstImageLayout.setLayoutParams(param1);
        RelativeLayout.LayoutParams param2 = (RelativeLayout.LayoutParams) mSecondImageLayout.getLayoutParams();
        param2.width = Utils.getDpToPxNew(75);
        param2.height = Utils.getDpToPxNew(75);
        param2.setMargins(0, Utils.getDpToPxNew(65), Utils.getDpToPxNew(28), 0);
        mSecondImageLayout.setLayoutParams(param2);
        RelativeLayout.LayoutParams param3 = (RelativeLayout.LayoutParams) mThirdImageLayout.getLayoutParams();
        param3.width = Utils.getDpToPxNew(75);
        param3.height = Utils.getDpToPxNew(75);
        param3.setMargins(0, Utils.getDpToPxNew(65), 0, 0);
        mThirdImageLayout.setLayoutParams(param3);
    }
    /**
     * Resizes the three portrait slots to 80 by 122 dp tall slots on a 41 dp top margin, again by
     * editing the existing params.
     */
    private void mainViewTrPortrait(){
        RelativeLayout.LayoutParams param1 = (RelativeLayout.LayoutParams) mFirstImageLayout.getLayoutParams();
        param1.width = Utils.getDpToPxNew(80);
        param1.height = Utils.getDpToPxNew(122);
        // The margins give 38 + 80 + 22 + 80 + 22 + 80 = 322 dp, the same row span as the square
        // layout.
        param1.setMargins(Utils.getDpToPxNew(38), Utils.getDpToPxNew(41), Utils.getDpToPxNew(22), 0);
        mFirstImageLayout.setLayoutParams(param1);

        RelativeLayout.LayoutParams param2 = (RelativeLayout.LayoutParams) mSecondImageLayout.getLayoutParams();
        param2.width = Utils.getDpToPxNew(80);
        param2.height = Utils.getDpToPxNew(122);
        param2.setMargins(0, Utils.getDpToPxNew(41), Utils.getDpToPxNew(22), 0);
        mSecondImageLayout.setLayoutParams(param2);
        RelativeLayout.LayoutParams param3 = (RelativeLayout.LayoutParams) mThirdImageLayout.getLayoutParams();
        param3.width = Utils.getDpToPxNew(80);
        param3.height = Utils.getDpToPxNew(122);
        param3.setMargins(0, Utils.getDpToPxNew(41), 0, 0);
        mThirdImageLayout.setLayoutParams(param3);
    }

    /**
     * Starts one asynchronous Glide decode per slot under a progress dialog and stores each
     * decoded bitmap on both the portrait and landscape view of its slot.
     */
    private void loadPhotos() {

        ((FrameTVCollageActivity) getActivity()).showProgressDiaglog();
        // Builds the file path and requested size for each slot from the matte id; for an id with
        // none of the known prefixes the list is empty and no load starts.
        List<FrameTVCollageBitmap> frameTVCollageBitmaps = createFrameTVCollageBitmap();
        Log.d(TAG, "loadPhotos");
        try {
            for (int i = 0; i < frameTVCollageBitmaps.size(); i++) {
                final FrameTVCollageBitmap frameTVCollageBitmap = frameTVCollageBitmaps.get(i);
                final String path = frameTVCollageBitmap.getPath();
                Log.d(TAG, "loading " + path);
                Log.d(TAG, "image size requested for matte:" + frameTVCollageBitmap.getWidth() + "x" + frameTVCollageBitmap.getHeight());
                // The decode size comes from the file and the size the matte asks for; w and h are
                // then passed both to the target and to override so Glide decodes at that size.
                Utils.ImageDimension targetDimen = Utils.getTargetImageDimenForMinimumResolution(path, frameTVCollageBitmap.getWidth(), frameTVCollageBitmap.getHeight());
                int w = targetDimen.mWidth;
                int h = targetDimen.mHeight;
                Log.d(TAG, "target - w : " + targetDimen.mWidth + ", h : " + targetDimen.mHeight);
                // Each callback needs its own final copy of the loop index to know which slot its
                // bitmap belongs to.
                final int k = i;
                SimpleTarget target = new SimpleTarget<Bitmap>(w, h) {
                    @Override
                    public void onResourceReady(final Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                        Log.d(TAG, "Loaded: target" + k);
                        Log.d(TAG, "image loaded successfully");
                        Log.d(TAG, "loaded image size: " + bitmap.getWidth() + "x" + bitmap.getHeight());
                        // The same Bitmap object goes to the portrait and the landscape view of
                        // the slot; an index outside 0 to 2 sets no view.
                        switch (k) {
                            case 0:
                                mFirstImage.setImageBitmap(bitmap);
                                mFirstImageLand.setImageBitmap(bitmap);
                                break;
                            case 1:
                                mSecondImage.setImageBitmap(bitmap);
                                mSecondImageLand.setImageBitmap(bitmap);
                                break;
                            case 2:
                                mThirdImage.setImageBitmap(bitmap);
                                mThirdImageLand.setImageBitmap(bitmap);
                                break;
                        }
                        // Removal happens after the bitmap is set, so the dialog closes only once
                        // every slot that has not failed has its image.
                        targets.remove(this);
                        Log.d(TAG, "targets left to load" + targets.size());
                        if (targets.size() == 0) {
                            Log.d(TAG, "finished loading all");
                            if (mActivity.isProgressDiaglogShown())
                                mActivity.hideProgressDiaglog();
                        }
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {

                        // A failure removes its target and shows an error alert instead of an
                        // image; the dialog is hidden here because the success path will no longer
                        // see an empty list.
                        Log.i("loadBitmaps", "Image not loaded successfully");
                        if (((FrameTVCollageActivity) getActivity()).isProgressDiaglogShown()) {
                            ((FrameTVCollageActivity) getActivity()).hideProgressDiaglog();
                        }
                        targets.remove(this);
                        String msg = getResources().getString(R.string.MAPP_SID_FRAMETV_THERE_WAS_A_SYSTEM_ERROR_AGAIN_LATER);
                        ((FrameTVCollageActivity) getActivity()).showAlertDialog(msg);
                    }
                };
                // The target is registered before the Glide request starts, so it is in the list
                // by the time either callback removes it.
                targets.add(target);
                // skipMemoryCache keeps these full-size decodes out of Glide's memory cache, so
                // each load decodes from the file.
                Glide
                        .with(getActivity())
                        .load(new File(path))
                        .asBitmap()
                        .skipMemoryCache(true)
                        .override(w, h)
                        .into(target);
            }
        } catch (Exception e) {
            // Any exception raised while sizing or starting a load ends with the same dialog
            // cleanup and error alert as a failed load.
            Log.e(TAG, "Local Image Loading Exception : " + e.getMessage());
            if (((FrameTVCollageActivity) getActivity()).isProgressDiaglogShown()) {
                ((FrameTVCollageActivity) getActivity()).hideProgressDiaglog();
            }
            targets.remove(this);
            String msg = getResources().getString(R.string.MAPP_SID_FRAMETV_THERE_WAS_A_SYSTEM_ERROR_AGAIN_LATER);
            ((FrameTVCollageActivity) getActivity()).showAlertDialog(msg);
        }
    }

    /**
     * Returns the portrait zoom view for slot 0, 1 or 2, and null for any other index; landscape
     * edits reach these views only after a switch back to portrait.
     */
    public FrameZoomImageView getImageView(int i) {
        switch (i) {
            case 0:
                return mFirstImage;
            case 1:
                return mSecondImage;
            case 2:
                return mThirdImage;
            default:
                return null;
        }
    }

    /**
     * Reports whether the user changed the portrait view of slot 0, 1 or 2; any other index is
     * reported as not cropped.
     */
    public boolean isImageCropped(int i) {
        Log.d(TAG, "isImageCropped: " + i);
        switch (i) {
            case 0:
                return isImageCroppedOrScrolled(mFirstImage);
            case 1:
                return isImageCroppedOrScrolled(mSecondImage);
            case 2:
                return isImageCroppedOrScrolled(mThirdImage);
            default:
                Log.d(TAG, "isImageCropped: none ");
                return false;
        }

    }

    /**
     * A view counts as changed when it is zoomed, or when it is not zoomed but has been touched,
     * as by a pan.
     */
    private boolean isImageCroppedOrScrolled(FrameZoomImageView view) {
        if (view.isZoomed()) {
            Log.d(TAG, "isImageCroppedOrScrolled: isZoomed");
            return true;
        }
        return view.isTouched();
    }

    /**
     * Pairs each selected photo's path with the pixel size its matte slot needs, in the same order
     * as the selected images.
     */
    private List<FrameTVCollageBitmap> createFrameTVCollageBitmap() {
        Log.d(TAG, "createFrameTVCollageBitmap" + mSelectedMatteId);
        List<FrameTVCollageBitmap> list = new ArrayList<>();
        // A "mix" matte uses the first two photos at two different sizes; "squares" and "triptych"
        // mattes use three photos at one shared size each, so the image list must hold at least
        // that many entries.
        if (mSelectedMatteId.startsWith("mix")) {
            list.add(new FrameTVCollageBitmap(mSelectedImages.get(0).getPath(), FrameTVCollageActivity.MIX_IMG_1_W, FrameTVCollageActivity.MIX_IMG_1_H));
            list.add(new FrameTVCollageBitmap(mSelectedImages.get(1).getPath(), FrameTVCollageActivity.MIX_IMG_2_W, FrameTVCollageActivity.MIX_IMG_2_H));
        } else if (mSelectedMatteId.startsWith("squares")) {
            // All three square slots ask for SQUARES_SZ in both directions, giving square decodes.
            list.add(new FrameTVCollageBitmap(mSelectedImages.get(0).getPath(), FrameTVCollageActivity.SQUARES_SZ, FrameTVCollageActivity.SQUARES_SZ));
            list.add(new FrameTVCollageBitmap(mSelectedImages.get(1).getPath(), FrameTVCollageActivity.SQUARES_SZ, FrameTVCollageActivity.SQUARES_SZ));
            list.add(new FrameTVCollageBitmap(mSelectedImages.get(2).getPath(), FrameTVCollageActivity.SQUARES_SZ, FrameTVCollageActivity.SQUARES_SZ));
        } else if (mSelectedMatteId.startsWith("triptych")) {
            // Triptych slots ask for TRYITCH_W by TRYITCH_H, matching the tall slots that the
            // triptych layouts draw.
            list.add(new FrameTVCollageBitmap(mSelectedImages.get(0).getPath(), FrameTVCollageActivity.TRYITCH_W, FrameTVCollageActivity.TRYITCH_H));
            list.add(new FrameTVCollageBitmap(mSelectedImages.get(1).getPath(), FrameTVCollageActivity.TRYITCH_W, FrameTVCollageActivity.TRYITCH_H));
            list.add(new FrameTVCollageBitmap(mSelectedImages.get(2).getPath(), FrameTVCollageActivity.TRYITCH_W, FrameTVCollageActivity.TRYITCH_H));
        }
        return list;
    }
}
