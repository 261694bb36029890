/*
 * Lets the user position one photo behind a chosen matte, then renders a frame-sized bitmap from
 * that position and sends it to the TV to preview or save. onCreate reads the photo and matte id
 * from the intent and starts an asynchronous Glide load. When the load returns, the bitmap is
 * stored, the crop coach may be shown, and initView binds the views. Portrait and landscape use
 * separate image views, and zoom state is copied between them on each switch. The preview and save
 * buttons pick a renderer by matte id, and each renderer maps the portrait view's matrix into
 * output coordinates. TV replies arrive through mFrameTvMatteCropResponse and
 * getFrameTVBroadcastMessage, and the activity always ends through sendResultToActivity.
 */
package com.samsung.multiscreen.msf20.frameTv.ui.detailview.matte;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.activities.BaseActivity;
import com.samsung.multiscreen.msf20.frameTv.FrameTVBaseActivity;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVConstants;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVImageLoader;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVMatteCreator;
import com.samsung.multiscreen.msf20.frameTv.ui.collageview.FrameZoomImageView;
import com.samsung.multiscreen.msf20.frameTv.ui.collageview.fragments.FrameTVCollageCropCoachDialog;
import com.samsung.multiscreen.msf20.multiscreen.frame.FrameContentItem;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameDataResponse;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.utils.Utils;
import com.samsung.multiscreen.msf20.views.TextView400;
import com.samsung.multiscreen.msf20.views.TextView600;
import com.samsung.smartview.multimedia.model.Media;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Class to  select a photo and add to tv.
 */
public class FrameTVMatteCropActivity extends FrameTVBaseActivity implements OnClickListener {

    /**
     * Intent extra keys that onCreate reads: the Media to crop and the matte id string.
     */
    public static final String MATTE_CROP_SELECTED_IMAGE = "MATTE_CROP_SELECTED_IMAGE";
    public static final String MATTE_CROP_SELECTED_MATTE = "MATTE_CROP_SELECTED_MATTE";
    private static final String TAG = FrameTVMatteCropActivity.class.getSimpleName();
    /**
     * Window inside the output frame that getModernBitmap maps the photo into. Its top-left corner
     * is at (10, 90) and it is 3820 by 2000, so it ends at x 3830 and y 2090.
     */
    public static final int MODERN_TV_X_1 = 10;
    public static final int MODERN_TV_Y_1 = 90;
    public static final int MODERN_TV_MATTE_WIDTH = 3820;
    public static final int MODERN_TV_MATTE_HEIGHT = 2000;
    /**
     * Window used by getPanoramicBitmap: top-left at (180, 739) and 3480 wide. Its cut-outs leave
     * x 180 to 3660 and y 739 to 1422 visible.
     */
    public static final int PANORAMIC_TV_X_1 = 180;
    public static final int PANORAMIC_TV_Y_1 = 739;
    public static final int PANORAMIC_TV_MATTE_WIDTH = 3480;
    public static final int PANORAMIC_TV_MATTE_HEIGHT = 683;
    public static final int TRYP_TV_X_1 = 408;
    public static final int TRYP_TV_Y_1 = 437;
    public static final int TRYP_TV_MATTE_WIDTH = 3024;
    public static final int TRYP_TV_MATTE_HEIGHT = 1286;
    public static final int PAN_TV_X_1 = 167;
    public static final int PAN_TV_Y_1 = 738;
    public static final int PAN_TV_MATTE_WIDTH = 3500;
    public static final int PAN_TV_MATTE_HEIGHT = 688;
    /**
     * Photo loaded by loadBitmap and the source for every render path. The render methods compare
     * their argument against it, so they never recycle it; resetFields does.
     */
    private Bitmap mBitmap;

    private View mMatteCropContentLayout;
    /**
     * Set by viewLandscape. setUpPortraitView reads it to decide whether the landscape zoom must
     * be copied back.
     */
    private boolean isLandscapeLaunched;
    private ImageView mRotateButton;
    private ImageView mCollapseButton;
    private Media mSelectedMedia;
    private RelativeLayout mFirstImageLayout;
    private FrameZoomImageView mFirstImage;
    private RelativeLayout mFirstImageLayoutLand;
    private ImageView mMatteImage;
    private FrameZoomImageView mFirstImageLand;
    private ImageView mMatteImageLand;
    /**
     * Pixel size of the loaded bitmap, set in onResourceReady. getShadowboxMatteBitmap multiplies
     * these by the matrix scale to find how far the photo extends.
     */
    private int referencW, referencH;
    private String mSelectedMatteId;
    /**
     * mMatte is drawn in the portrait matte view and mMatteLand in the landscape one; each view
     * gets its own Drawable instance.
     */
    private Drawable mMatteLand, mMatte;
    private PercentRelativeLayout mFinalCollageShellLand;
    private PercentRelativeLayout mTabLabel;
    private RelativeLayout mFinalCollageShell;
    private RelativeLayout mMatteCropImageLayoutLand;
    private RelativeLayout mMatteCropImageLayout;
    private View mButtonView;
    private TextView400 mCropTitle;
    /**
     * Stays true until the first delayed landscape draw completes, so only the first landscape
     * entry waits.
     */
    private boolean mIsFirstLandscapeDrawing;
    private int mReferenceImageWidth;
    private int mReferenceImageHeight;
    private AlertDialog mDialog;
    private View mMattePreviewLayout;
    private ImageView mMattePreviewCenterImage;
    private ImageView mPreviewMatteView;
    private ImageView mPreviewShadowBoxImage;
    private Bitmap mPreviewBitmap;
    private ProgressBar mPreviewProgressBar;
    private Button mPreviewCancelButton;
    private TextView400 mPurchaseTextLine2;
    private Button mPreviewButton;
    /**
     * True while the landscape shell is drawn. onBackPressed uses it to rotate back to portrait
     * instead of leaving the activity.
     */
    private boolean mIsLandscapeDrawn = false;

    /**
     * Over ride for oncreate method.
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frametv_matte_crop);
        // Set before loadBitmap so that the first switch to landscape takes the delayed path in
        // setUpLandscapeView.
        mIsFirstLandscapeDrawing = true;
        Intent intent = getIntent();
        mSelectedMedia = intent.getParcelableExtra(MATTE_CROP_SELECTED_IMAGE);
        mSelectedMatteId = intent.getStringExtra(MATTE_CROP_SELECTED_MATTE);
        mMatte = FrameTVMatteCreator.getMatte(mSelectedMatteId);
        if (mSelectedMatteId != null && !mSelectedMatteId.equalsIgnoreCase("none")) {
            // A new Drawable built from the mutated constant state gives the landscape view its
            // own instance. A Drawable holds one callback and one set of bounds, so sharing a
            // single instance between two ImageViews would make them overwrite each other.
            mMatteLand = mMatte.mutate().getConstantState().newDrawable();
        }
        // The load is asynchronous. No view field is bound until onResourceReady calls initView,
        // so nothing here may touch the views.
        loadBitmap();
    }

    /**
     * One callback object serves the preview, save and stop requests; the action string tells the
     * replies apart.
     */
    FrameDataResponse mFrameTvMatteCropResponse = new FrameDataResponse() {
        @Override
        public void onResponse(String requestId, final String action, final List<FrameContentItem> data) {
            // Each case touches views or dialogs, so the work is posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (action) {
                        case "image_added":
                            // Refreshes the TV image cache with the first returned item, which
                            // assumes data holds at least one entry.
                            FrameTVImageLoader.loadForceTVImages(data.get(FrameTVConstants.FIRST_INDEX_VALUE));

                            // After a SEC_2 delay, hides any progress dialog and shows the saved
                            // message. That dialog starts mSavedCollageDialogTimer.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (isProgressDiaglogShown()) {
                                        hideProgressDiaglog();
                                    }
                                    String message = getResources().getString(R.string.MAPP_SID_FRAMETV_THE_PHOTO_HAS_BEEN_SAVED_TO_THE_FRAME);
                                    showAlertDialog(message);
                                }
                            }, FrameTVConstants.SEC_2);

                            break;

                        case "image_previewed":
                            // Marks that the TV accepted this screen's preview request. The next
                            // preview_started broadcast is then handled as this screen's own in
                            // getFrameTVBroadcastMessage.
                            mIsPreviewBroadCastRxBlocked = true;
                            break;

                        case "preview_stopped":
                            // Leaves the preview page only if it is actually on screen; otherwise
                            // a stop reply changes nothing.
                            if (mMattePreviewLayout != null && mMattePreviewLayout.isShown()) {
                                hidePreviewPage();
                                if (isProgressDiaglogShown()) {
                                    hideProgressDiaglog();
                                }
                            }
                            break;
                    }
                }
            });
        }

        @Override
        public void onError(String requestId, String errorCode, String errorMessage) {
            Log.d(TAG, "error saving collage on TV" + errorMessage);
            // A "Preview Not Started" error (case ignored) closes the preview page before the
            // error is shown.
            if (errorMessage.equalsIgnoreCase("Preview Not Started")) {
                hidePreviewPage();
            }
            displayTVError(BaseActivity.getActivity(), requestId, errorCode, errorMessage);
            if (isProgressDiaglogShown()) {
                hideProgressDiaglog();
            }
            // Re-enables the save button that onClick disabled, so the user can retry after a
            // failure.
            TextView600 sendMatte = (TextView600) findViewById(R.id.frametv_send_matte_change);
            sendMatte.setEnabled(true);
        }
    };

    /**
     * Over ride for getbroadcast method.
     *
     * @param event
     * @param token
     * @param deviceId
     * @param intent
     */
    @Override
    protected void getFrameTVBroadcastMessage(String event, String token, String deviceId, Intent intent) {
        // A preview_started that arrives while the flag is clear and the preview page is open
        // closes that page. This happens when no image_previewed reply came first.
        if (event.equalsIgnoreCase("preview_started") && !mIsPreviewBroadCastRxBlocked && (mMattePreviewLayout != null && mMattePreviewLayout.isShown())) {
            hidePreviewPage();
            hideProgressDiaglog();
        } else if (event.equalsIgnoreCase("preview_started") && mIsPreviewBroadCastRxBlocked) {
            mIsPreviewBroadCastRxBlocked = false;
            if (isProgressDiaglogShown()) {
                hideProgressDiaglog();
            }
            timer.start();
            showPreviewContent();
        } else if (event.equals("image_selected")) {
            // A missing is_shown extra counts as true.
            if (intent.getBooleanExtra("is_shown", true)) {
                if (mMattePreviewLayout != null && mMattePreviewLayout.isShown()) {
                    hidePreviewPage();
                }
            }

        } else {
            // Every other event, including a preview_started that matched neither branch, goes to
            // the base activity.
            super.getFrameTVBroadcastMessage(event, token, deviceId, intent);
        }
    }

    /**
     * Over ride for reset fields.
     */

    @Override
    protected void resetFields() {
        // Recycles both bitmaps and clears any Glide loads into the preview and matte views. Each
        // field is then nulled; the views are not bound again until initView runs.
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }

        if (mMatteImage != null) {
            Glide.clear(mMatteImage);
            mMatteImage = null;
        }

        if (mMattePreviewCenterImage != null) {
            Glide.clear(mMattePreviewCenterImage);
            mMattePreviewCenterImage = null;
        }

        if (mPreviewMatteView != null) {
            Glide.clear(mPreviewMatteView);
            mPreviewMatteView = null;
        }

        if (mPreviewShadowBoxImage != null) {
            Glide.clear(mPreviewShadowBoxImage);
            mPreviewShadowBoxImage = null;
        }

        if (mPreviewBitmap != null) {
            mPreviewBitmap.recycle();
            mPreviewBitmap = null;
        }
    }

    /**
     * Over ride for onconfigurationchanged method.
     *
     * @param newConfig
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // A visible broadcast dialog fragment is dismissed through the base handler before the
        // configuration change is processed.
        if (mFrameTVBroadcastDialogFragment != null && mFrameTVBroadcastDialogFragment.isVisible()) {
            handleImageSetDialogDismissAction(true, false);
        }

        super.onConfigurationChanged(newConfig);

        // Views are bound in initView after the photo loads; initView reads the orientation then.
        if (mButtonView == null) {
            return;
        }

        // This is the same orientation branch that initView ends with. The remote button layout is
        // hidden in landscape and shown in portrait.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setUpLandscapeView();
            updateLandscapeMatte();
            mButtonView.setVisibility(View.GONE);
        } else {
            setUpPortraitView();
            updateMattePortrait();
            mButtonView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Display crop coach.
     */
    private void showCropCoachScreen() {
        // Shown only while the application flag reports that the coach has not been shown yet.
        if (!(SmartViewApplication.getInstance().hasShownMatteCropCoach())) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // Removes any coach fragment already added under this tag, so two coaches never stack.
            Fragment prev = getSupportFragmentManager().findFragmentByTag("collageCropCoach");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);
            FrameTVCollageCropCoachDialog dialog = FrameTVCollageCropCoachDialog.newInstance(mBitmap, true);
            dialog.setMatteFeatureFlag(true);
            dialog.setSelectedMatte(mSelectedMatteId);
            dialog.setMediaInfo(mSelectedMedia);
            // Runs from a Glide callback that can arrive after the activity's state is saved.
            // commitAllowingStateLoss avoids the exception a plain commit would throw in that
            // case.
            ft.add(dialog, "collageCropCoach").commitAllowingStateLoss();
            // Locks the screen to portrait while the coach is up.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Init view
     */
    private void initView() {

        // Runs after the photo loads and again from every hidePreviewPage call. Each run finds the
        // views again and re-sets their listeners.
        mFinalCollageShell = (RelativeLayout) findViewById(R.id.frametv_crop_shell);
        mMatteCropImageLayout = (RelativeLayout) findViewById(R.id.frametv_matte_crop_image_layout);
        mTabLabel  = (PercentRelativeLayout)findViewById(R.id.tab_label);
        mCropTitle = (TextView400)findViewById(R.id.frametv_crop_fixed_string);
        mRotateButton = ((ImageView) findViewById(R.id.rotate));
        // The button only requests an orientation. The layout switch itself is done by the
        // orientation branch in onConfigurationChanged.
        mRotateButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        });
        mCollapseButton = ((ImageView) findViewById(R.id.collapse));
        mCollapseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });
        mFirstImageLayout = ((RelativeLayout) findViewById(R.id.photo_collage1));
        mFinalCollageShellLand = ((PercentRelativeLayout) findViewById(R.id.frametv_crop_shell_land));
        mMatteCropImageLayoutLand = (RelativeLayout) findViewById(R.id.frametv_matte_crop_image_layout_land);
        mFirstImageLayoutLand = ((RelativeLayout) findViewById(R.id.photo_collage1_land));
        mFirstImage = (FrameZoomImageView) findViewById(R.id.photo_detail_collage1);
        mMatteImage = (ImageView) findViewById(R.id.frametv_crop_matte);
        mFirstImageLand = (FrameZoomImageView) findViewById(R.id.photo_detail_collage1_land);
        mMatteImageLand = (ImageView) findViewById(R.id.frametv_crop_matte_land);
        mButtonView = findViewById(R.id.remote_button_layout);
        ImageView exit = (ImageView) findViewById(R.id.frametv_artwork_exit);
        exit.setOnClickListener(this);
        mMatteCropContentLayout = findViewById(R.id.frametv_crop_content);
        TextView600 sendMatteBtn = (TextView600) findViewById(R.id.frametv_send_matte_change);
        sendMatteBtn.setOnClickListener(this);
        mMattePreviewLayout = findViewById(R.id.frametv_artwork_purchase_layout);
        // mProgressBar and mPurchaseTextLine1 are inherited from the base activity and are bound
        // here with the rest.
        mProgressBar = (ProgressBar) findViewById(R.id.frametv_artwork_progress_bar);
        mPreviewMatteView = (ImageView) findViewById(R.id.frametv_preview_matte);
        mMattePreviewCenterImage = (ImageView) findViewById(R.id.frametv_preview_image);
        mPreviewShadowBoxImage = (ImageView) findViewById(R.id.frametv_preview_shadowbox_image);
        mPreviewProgressBar = (ProgressBar) findViewById(R.id.frametv_preview_progressbar);
        mPreviewCancelButton = (Button) findViewById(R.id.frametv_preview_cancel_button);
        mPreviewCancelButton.setOnClickListener(this);
        mPurchaseTextLine1 = (TextView400) findViewById(R.id.frametv_purchase_text_line1);
         mPurchaseTextLine2 = (TextView400) findViewById(R.id.frametv_purchase_text_line2);
        mPreviewButton = (Button) findViewById(R.id.frametv_mattecrop_preview);
        mPreviewButton.setOnClickListener(this);

        // Without a matte drawable, both matte views stay hidden. setUpPortraitView and
        // viewLandscape only show them when a drawable exists.
        if (mMatte == null) {
            mMatteImage.setVisibility(View.GONE);
            mMatteImageLand.setVisibility(View.GONE);
        }

        // No configuration change fires at start-up, so the layout for the current orientation is
        // applied directly.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setUpLandscapeView();
            updateLandscapeMatte();
            mButtonView.setVisibility(View.GONE);
        } else {
            setUpPortraitView();
            updateMattePortrait();
            mButtonView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Switch the crop screen to the landscape layout.
     */
    private void setUpLandscapeView() {
        Log.d(TAG, "Orientation: landscape");
        // Copies the portrait view's zoom into the landscape view, so the crop the user chose
        // carries over.
        mFirstImageLand.setZoom(mFirstImage);
        mFinalCollageShell.setVisibility(View.GONE);
        mMatteImage.setVisibility(View.GONE);
        mRotateButton.setVisibility(View.GONE);
        mPreviewButton.setVisibility(View.GONE);
        mTabLabel.setVisibility(View.GONE);
        mCropTitle.setVisibility(View.GONE);

        // The first landscape entry waits SEC_1 before showing the shell; later entries draw at
        // once.
        if (mIsFirstLandscapeDrawing) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The user may rotate back during the delay. Drawing is then skipped and both
                    // flags keep their values, so the next landscape entry waits again.
                    if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                        return;
                    }
                    viewLandscape();
                    mIsFirstLandscapeDrawing = false;
                    mIsLandscapeDrawn = true;
                }
            }, FrameTVConstants.SEC_1);
        } else {
            mIsLandscapeDrawn = true;
            viewLandscape();
        }
    }

    private void viewLandscape() {
        isLandscapeLaunched = true;
        mFinalCollageShellLand.setVisibility(View.VISIBLE);
        if (mMatteLand != null) {
            // mutate keeps state changes on this drawable from reaching other drawables loaded
            // from the same resource.
            mMatteLand.mutate();
            mMatteImageLand.setVisibility(View.VISIBLE);
            mMatteImageLand.setImageDrawable(mMatteLand);
            mMatteImageLand.invalidateDrawable(mMatteLand);
        }
        mCollapseButton.setVisibility(View.VISIBLE);
        // Landscape runs fullscreen; setUpPortraitView clears this flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Set the portrait view for the activity, show the background and the matte
     */
    private void setUpPortraitView() {
        Log.d(TAG, "Orientation: portrait");
        // Zoom is copied back only after landscape was shown. Otherwise the first portrait setup
        // would overwrite the portrait zoom with the untouched landscape view's state.
        if (isLandscapeLaunched) {
            mFirstImage.setZoom(mFirstImageLand);
        }
        isLandscapeLaunched = false;
        mMatteImageLand.setVisibility(View.GONE);
        mFinalCollageShell.setVisibility(View.VISIBLE);
        if (mMatte != null) {
            mMatteImage.setVisibility(View.VISIBLE);
            mMatte.mutate();
            mMatteImage.setImageDrawable(mMatte);
            mMatteImage.invalidateDrawable(mMatte);
        }
        mFinalCollageShellLand.setVisibility(View.GONE);
        mFinalCollageShell.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        mCollapseButton.setVisibility(View.GONE);
        mRotateButton.setVisibility(View.VISIBLE);
        mPreviewButton.setVisibility(View.VISIBLE);
        mTabLabel.setVisibility(View.VISIBLE);
        mCropTitle.setVisibility(View.VISIBLE);
        // Cleared so that a back press in portrait leaves the activity instead of rotating.
        mIsLandscapeDrawn = false;
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Method to update the portrait matte based on current orientation.
     */
    public void updateMattePortrait() {

        // The matte view is sized to the portrait constants and given a fresh drawable from
        // getMatte rather than mMatte. FIT_XY stretches that drawable to the view's size.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mMatteImage
                .getLayoutParams();
        params.height = FrameTVConstants.PORTAIT_VIEW_IMAGE_HEIGHT;
        params.width = FrameTVConstants.PORTAIT_VIEW_IMAGE_WIDTH;

        mMatteImage.setImageDrawable(FrameTVMatteCreator
                .getMatte(mSelectedMatteId));
        mMatteImage.setScaleType(ImageView.ScaleType.FIT_XY);
        mReferenceImageWidth = FrameTVConstants.PORTAIT_VIEW_IMAGE_WIDTH;
        mReferenceImageHeight = FrameTVConstants.PORTAIT_VIEW_IMAGE_HEIGHT;

        // Rotation-aware photo size, used only for the wide-or-tall test below.
        Utils.ImageDimension imageDimension = Utils.getTargetImageDimenWithRotation(mSelectedMedia.getPath());
        int width = imageDimension.mWidth;
        int height = imageDimension.mHeight;

        // Shadowbox: the photo view shrinks by SHADOWBOX_MATTE_REDUCE_RATIO and moves down by a
        // 14dp height margin, then sits under the crop layout.
        if (mSelectedMatteId.startsWith("shadowbox")) {
            RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) mFirstImage
                    .getLayoutParams();
            imageParams.width = (int) (FrameTVConstants.PORTAIT_VIEW_IMAGE_WIDTH * FrameTVConstants.SHADOWBOX_MATTE_REDUCE_RATIO);
            int diff = Utils.convertHeightPixelValue(R.dimen.dimen_14dp_h);
            imageParams.height = (int) (FrameTVConstants.PORTAIT_VIEW_IMAGE_HEIGHT * FrameTVConstants.SHADOWBOX_MATTE_REDUCE_RATIO);
            imageDimension = Utils.getTargetImageRealDimenWithRotation(mSelectedMedia.getPath());
            // The 4K test uses the real rotated dimensions, not the target dimensions read above.
            boolean isFourkImage = (imageDimension.mHeight >= FrameTVConstants.HEIGHT_4K && imageDimension.mWidth >= FrameTVConstants.WIDTH_4K);

            // Only wide photos (height < width) and photos at least 4K in both dimensions are
            // center-cropped. Tall photos keep the view's current scale type.
            if (height < width || isFourkImage) {
                mFirstImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            mReferenceImageWidth = imageParams.width;
            mReferenceImageHeight = imageParams.height;
            imageParams.setMargins(FrameTVConstants.INT_ZERO, diff, FrameTVConstants.INT_ZERO, FrameTVConstants.INT_ZERO);
            mFirstImage.setLayoutParams(imageParams);
            // The image is raised first and the crop layout second, so the crop layout ends up on
            // top.
            mFirstImage.bringToFront();
            mMatteCropImageLayout.bringToFront();

        } else {

            RelativeLayout.LayoutParams mMatteCropImageLayoutParams = (RelativeLayout.LayoutParams) mMatteCropImageLayout
                    .getLayoutParams();
            // Other mattes: setViewport sizes the crop layout and sets its margins for portrait,
            // and the matte is drawn over the photo.
            setViewport(mMatteCropImageLayoutParams, 1);
            mMatteImage.bringToFront();
            mFirstImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

        }
        // The bitmap is assigned after the layout params change, and both views are then
        // invalidated to redraw.
        mFirstImage.setImageBitmap(mBitmap);
        mMatteImage.invalidate();
        mFirstImage.invalidate();
    }


    /**
     * set Matte view port
     *
     * @param mMatteCropImageLayoutParams
     * @param orientation                 1 for portrait and 2 for landscape orientation
     */
    private void setViewport(RelativeLayout.LayoutParams mMatteCropImageLayoutParams, int orientation) {
        // Starts from the full portrait size with zero margins. Any id that no case below matches
        // keeps these values.
        int width = FrameTVConstants.PORTAIT_VIEW_IMAGE_WIDTH;
        int height = FrameTVConstants.PORTAIT_VIEW_IMAGE_HEIGHT;
        int leftMargin = FrameTVConstants.INT_ZERO;
        int topMargin = FrameTVConstants.INT_ZERO;
        int rightMargin = FrameTVConstants.INT_ZERO;
        int bottomMargin = FrameTVConstants.INT_ZERO;

        // The switch runs only for ids that split into exactly two parts on underscores; the first
        // part picks the case.
        String[] matte = mSelectedMatteId.split("_");
        if (matte.length == 2) {
            Log.i(TAG, ": matte id - " + matte[0] + ", orientation - " + orientation);
            switch (matte[0]) {
                case "modern":
                    if (orientation == 1) {
                        // Modern portrait: both dimensions shrink by an adaptive 146, and the top
                        // and left margins are 73, half of that. The window therefore stays
                        // centered.
                        width = width - Utils.getAdaptiveWidthValue(146);
                        height = height - Utils.getAdaptiveWidthValue(146);
                        topMargin = Utils.getAdaptiveWidthValue(73);
                        leftMargin = Utils.getAdaptiveWidthValue(73);
                    } else {
                        // Landscape cases compute a size and use equal left and right, and equal
                        // top and bottom, margins.
                        width = Utils.getAdaptiveWidthValueOnLandScape(2301);
                        height = Utils.getAdaptiveHeightValueOnLandscape(1182);
                        bottomMargin = Utils.getAdaptiveHeightValueOnLandscape(129);
                        rightMargin = Utils.getAdaptiveWidthValueOnLandScape(130);
                        leftMargin = rightMargin;
                        topMargin = bottomMargin;
                    }
                    break;

                case "mix":
                // These mattes return before any parameter is written, so the layout is left
                // untouched.
                case "shadowbox":
                case "squares":
                    Log.d(TAG, "Not used for Single Photo Matte");
                    return;

                case "panoramic":
                    if (orientation == 1) {
                        // Panoramic portrait: width shrinks by 138 with a left margin of 69, and
                        // height by 558 with a top margin of 279. Each margin is half its shrink,
                        // so the window is centered.
                        width = width - Utils.getAdaptiveWidthValue(138);
                        height = height - Utils.getAdaptiveWidthValue(558);
                        topMargin = Utils.getAdaptiveWidthValue(279);
                        leftMargin = Utils.getAdaptiveWidthValue(69);
                    } else {
                        width = Utils.getAdaptiveWidthValueOnLandScape(2314);
                        height = Utils.getAdaptiveHeightValueOnLandscape(455);
                        bottomMargin = Utils.getAdaptiveHeightValueOnLandscape(492);
                        rightMargin = Utils.getAdaptiveWidthValueOnLandScape(127);
                        leftMargin = rightMargin;
                        topMargin = bottomMargin;
                    }
                    break;
                case "triptych":
                    if (orientation == 1) {
                        // Triptych portrait: shrinks of 306 and 330 with margins of 153 and 165,
                        // again halves that keep the window centered.
                        width = width - Utils.getAdaptiveWidthValue(306);
                        height = height - Utils.getAdaptiveWidthValue(330);
                        topMargin = Utils.getAdaptiveWidthValue(165);
                        leftMargin = Utils.getAdaptiveWidthValue(153);
                    } else {
                        width = Utils.getAdaptiveWidthValueOnLandScape(2016);
                        height = Utils.getAdaptiveHeightValueOnLandscape(858);
                        bottomMargin = Utils.getAdaptiveHeightValueOnLandscape(291);
                        rightMargin = Utils.getAdaptiveWidthValueOnLandScape(272);
                        leftMargin = rightMargin;
                        topMargin = bottomMargin;
                    }
                    break;
            }
        } else if (mSelectedMatteId.equals("none")) {
            if (orientation == 2) {
                width = Utils.getRealDeviceWidthHeight().mWidth;
                height = Utils.getRealDeviceWidthHeight().mHeight;
            }
        }

        // Width and height are written only for portrait. Landscape applies the margins alone, so
        // the landscape window size comes from the layout.
        if (orientation == 1) {
            mMatteCropImageLayoutParams.width = width;
            mMatteCropImageLayoutParams.height = height;
        }

        mMatteCropImageLayoutParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
    }

    /***
     * Method to update the matte based on current orientation.
     */
    public void updateLandscapeMatte() {
        // Application-level display metrics, which reflect the current orientation.
        DisplayMetrics displayMetrics = SmartViewApplication.getInstance().getApplicationContext().getResources().getDisplayMetrics();

        mMatteImageLand.setImageDrawable(FrameTVMatteCreator.getMatte(mSelectedMatteId));
        mMatteImageLand.setScaleType(ImageView.ScaleType.FIT_XY);

        // Shadowbox matches any id containing the word. Example: on a 2000 by 1000 display with
        // diff 20, the photo becomes 1700 wide and 830 high, with a left margin of 160 and a top
        // margin of 80.
        if (mSelectedMatteId.contains("shadowbox")) {
            RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) mFirstImageLand.getLayoutParams();
            imageParams.width = (int) (displayMetrics.widthPixels * 0.85f);
            int diff = Utils.convertHeightPixelValue(R.dimen.dimen_15dp_h);
            imageParams.height = (int) (displayMetrics.heightPixels * 0.85f) - diff;
            imageParams.setMargins((diff * 8), (diff * 4), FrameTVConstants.INT_ZERO, FrameTVConstants.INT_ZERO);
            mFirstImageLand.setLayoutParams(imageParams);
            mFirstImageLand.bringToFront();
            mMatteCropImageLayoutLand.bringToFront();

        } else {
            RelativeLayout.LayoutParams mMatteCropImageLayoutLandParams = (RelativeLayout.LayoutParams) mMatteCropImageLayoutLand
                    .getLayoutParams();
            // Orientation 2 means setViewport writes only the margins onto the landscape crop
            // layout.
            setViewport(mMatteCropImageLayoutLandParams, 2);
            mMatteImageLand.bringToFront();
            mFirstImageLand.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        mFirstImageLand.setImageBitmap(mBitmap);
        mMatteImageLand.invalidate();
        mFirstImageLand.invalidate();
    }

    @Override
    protected void hidePreviewPage() {
        try {
            // Cancels the progress timer first. initView then rebinds the views and re-applies the
            // orientation layout before the preview page is swapped back for the crop content. Any
            // exception is logged and swallowed.
            cancelProgressTimer();
            initView();
            mPreviewCancelButton.setVisibility(View.GONE);
            mMattePreviewLayout.setVisibility(View.GONE);
            mMatteCropContentLayout.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            Log.e(TAG, "hidePreviewPage: Exception - " + e.getMessage());
        }
    }

    /***
     * Show the preview page(layout) when user clicks on preview button.
     *
     * @param bitmap
     */
    private void showPreviewPreparing(Bitmap bitmap) {
        Log.i(TAG, "showPreviewPreparing");
        // Preview size is whatever getAllowedMaximumResolution returns for the preview holder box
        // and the bitmap's own size.
        Utils.ImageDimension imageDimension = Utils.getAllowedMaximumResolution(FrameTVImageLoader.PREVIEW_MATTE_HOLDER_WIDTH,
                FrameTVImageLoader.PREVIEW_MATTE_HOLDER_HEIGHT,
                new Utils.ImageDimension(bitmap.getWidth(), bitmap.getHeight()));

        int previewHeight = imageDimension.mHeight;
        int previewWidth = imageDimension.mWidth;

        // Shadowbox previews shrink by the same ratio the portrait crop view uses.
        if (mSelectedMatteId.startsWith("shadowbox")) {
            previewHeight = (int) (previewHeight * FrameTVConstants.SHADOWBOX_MATTE_REDUCE_RATIO);
            previewWidth = (int) (previewWidth * FrameTVConstants.SHADOWBOX_MATTE_REDUCE_RATIO);
        }

        // create bitmap with available resolution
        if (bitmap != null) {
            // The filter flag is false, so scaling skips bilinear filtering. The scaled copy is
            // only for display on the phone.
            mPreviewBitmap = Bitmap.createScaledBitmap(bitmap, previewWidth, previewHeight, false);
        }
        mPreviewShadowBoxImage.setVisibility(View.GONE);
        mMattePreviewCenterImage.setVisibility(View.VISIBLE);
        FrameTVImageLoader.loadPreviewDevicePhotoWithBitmap(mPreviewMatteView, mPreviewShadowBoxImage, mMattePreviewCenterImage, mSelectedMedia,
                mSelectedMatteId, mPreviewBitmap);
        mMatteCropContentLayout.setVisibility(View.GONE);
        mPreviewCancelButton.setVisibility(View.GONE);
        mMattePreviewLayout.setVisibility(View.VISIBLE);

        // isInputBlocked compares against this exact text, so back, exit and save are ignored
        // while it shows.
        mPurchaseTextLine1.setText(getText(R.string.MAPP_SID_FRAMETV_PREPARING_PREVIEW_DOT));
        mPurchaseTextLine2.setVisibility(View.GONE);
        mPreviewProgressBar.setVisibility(View.VISIBLE);
    }

    private void showPreviewContent() {
        mPurchaseTextLine1.setText(getText(R.string.MAPP_SID_FRAMETV_PREPARING_PREVIEW_DOT));
        mPreviewProgressBar.setVisibility(View.GONE);
        mPreviewCancelButton.setVisibility(View.VISIBLE);
    }

    /***
     * Update the selected image to this module - like position, size, etc.
     *
     * @param view
     * @param media
     * @param width
     * @param height
     */
    protected void updateSelectedImage(ImageView view, Media media,
                                       int width, int height) {

        // Height loses a 7dp height value. Shadowbox adds a top margin of twice that and a bottom
        // margin of once that. With a diff of 10 and a height of 500, the height becomes 490 and
        // the margins are 20 on top and 10 on the bottom.
        RelativeLayout.LayoutParams mSelectedImageviewParmas = (RelativeLayout.LayoutParams) view
                .getLayoutParams();
        mSelectedImageviewParmas.width = width;
        int diff = Utils.convertHeightPixelValue(R.dimen.dimen_7dp_h);
        mSelectedImageviewParmas.height = height - diff;

        Log.d(TAG, "selected matte : " + mSelectedMatteId);

        if (mSelectedMatteId.contains("shadowbox")) {
            mSelectedImageviewParmas.setMargins(FrameTVConstants.INT_ZERO, (diff * 2),
                    FrameTVConstants.INT_ZERO, diff);
        } else {
            mSelectedImageviewParmas.setMargins(FrameTVConstants.INT_ZERO, FrameTVConstants.INT_ZERO,
                    FrameTVConstants.INT_ZERO, FrameTVConstants.INT_ZERO);
        }
    }

    private void sendPreviewRequest(Bitmap bitmap) {
        // Each request gets a fresh random id, and its replies come back to
        // mFrameTvMatteCropResponse.
        previewCollageOnTV(Utils.getRandomUUID(), mSelectedMatteId, bitmap, mFrameTvMatteCropResponse);
    }

    private void sendSaveRequest(Bitmap bitmap) {
        // The progress text is set to the saving message before the save call is made.
        mProgressDialogContent = getString(R.string.MAPP_SID_FRAMETV_SAVING_TO_THE_FRAME_DOT);
        saveCollageOnTV(Utils.getRandomUUID(), mSelectedMatteId, bitmap, mFrameTvMatteCropResponse);
    }

    /**
     * Fallback renderer. It maps the photo over the whole WIDTH_4K by HEIGHT_4K canvas with no
     * cut-outs.
     */
    private Bitmap getOtherMatteBitmap(Bitmap bitmap) {
        final int frameWidth = FrameTVConstants.WIDTH_4K;
        final int frameHeight = FrameTVConstants.HEIGHT_4K;
        Bitmap output = Bitmap.createBitmap(frameWidth, frameHeight,
                Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);
        canvas.drawBitmap(bitmap, getCroppedMatrix(frameWidth, frameHeight), paint);
        // Recycles the source only when it is not mBitmap, which later previews and saves still
        // need.
        if (bitmap != mBitmap) {
            bitmap.recycle();
        }
        return output;
    }

    private Bitmap getShadowboxMatteBitmap(Bitmap bitmap) {
        final int frameWidth = FrameTVConstants.WIDTH_4K;
        final int frameHeight = FrameTVConstants.HEIGHT_4K;
        Bitmap output = Bitmap.createBitmap(frameWidth,
                frameHeight, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);

        // Draws the full frame first, then crops the output to the rectangle the photo covers,
        // taken from the same matrix.
        Matrix matrix = getCroppedMatrix(frameWidth, frameHeight);
        float[] matrixValues = new float[9];
        matrix.getValues(matrixValues);

        for (float matrixValue : matrixValues) {
            Log.d(TAG, "matrixValue:" + matrixValue);
        }
        canvas.drawBitmap(bitmap, matrix, paint);
        if (bitmap != mBitmap) {
            bitmap.recycle();
        }

        // In the matrix values, indices 2 and 5 are the translation and 0 and 4 are the scale. The
        // photo's extent is therefore scale times referencW and referencH.
        int x = (int) matrixValues[2];
        int y = (int) matrixValues[5];
        int calcWidth = (int) (matrixValues[0] * referencW);
        int calcHeight = (int) (matrixValues[4] * referencH);

        // If the photo starts left of the edge, x moves to 0 and the width is capped at the output
        // width. The right-edge clamp below can then trim it further.
        if (x < FrameTVConstants.INT_ZERO) {
            if (calcWidth > output.getWidth()) {
                calcWidth = output.getWidth();
            }
            x = FrameTVConstants.INT_ZERO;
        }
        if (y < FrameTVConstants.INT_ZERO) {
            if (calcHeight > output.getHeight()) {
                calcHeight = output.getHeight();
            }
            y = FrameTVConstants.INT_ZERO;
        }

        // Keeps the crop inside the output. With x at 200 and a scaled width reaching 100 pixels
        // past the right edge, calcWidth is cut by those 100.
        if (x + calcWidth > output.getWidth()) {
            calcWidth = output.getWidth() - x;
        }

        if (y + calcHeight > output.getHeight()) {
            calcHeight = output.getHeight() - y;
        }

        // A width or height of zero or less falls back to the full output in that axis, so
        // createBitmap always gets a positive size.
        if (calcWidth <= FrameTVConstants.INT_ZERO) {
            calcWidth = output.getWidth();
            x = FrameTVConstants.INT_ZERO;
        }

        if (calcHeight <= FrameTVConstants.INT_ZERO) {
            calcHeight = output.getHeight();
            y = FrameTVConstants.INT_ZERO;
        }

        // The cropped sub-bitmap is made before the full output is recycled.
        Bitmap croppedBitmap = Bitmap.createBitmap(output, x, y, calcWidth, calcHeight);
        output.recycle();
        return croppedBitmap;
    }

    private Bitmap getModernBitmap(Bitmap bitmap) {
        final int frameWidth = FrameTVConstants.WIDTH_4K;
        final int frameHeight = FrameTVConstants.HEIGHT_4K;
        Bitmap output = Bitmap.createBitmap(frameWidth,
                frameHeight, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        paint.setFilterBitmap(true);
        // The matrix is built for the 3820 by 2000 window and then shifted by (10, 90) to place it
        // inside the frame.
        Matrix matrix = getCroppedMatrix(MODERN_TV_MATTE_WIDTH, MODERN_TV_MATTE_HEIGHT);
        matrix.postTranslate(MODERN_TV_X_1, MODERN_TV_Y_1);
        canvas.drawBitmap(bitmap, matrix, paint);
        if (bitmap != mBitmap) {
            bitmap.recycle();
        }
        return output;
    }

    /***
     * Method to crop the image based on the panoramic matte selection.
     *
     * @param bitmap
     * @return
     */
    private Bitmap getPanoramicBitmap(Bitmap bitmap) {
        final int frameWidth = FrameTVConstants.WIDTH_4K;
        final int frameHeight = FrameTVConstants.HEIGHT_4K;
        Bitmap output = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        paint.setFilterBitmap(true);
        // The photo is mapped into a window 3480 by 682 at (180, 739).
        Matrix matrix = getCroppedMatrix(PANORAMIC_TV_MATTE_WIDTH, 682);
        matrix.postTranslate(PANORAMIC_TV_X_1, PANORAMIC_TV_Y_1);
        canvas.drawBitmap(bitmap, matrix, paint);

        final Paint transparentPaint = getTransparentPaint();

        //top, bottom, left, right
        List<Rect> panoramicFrameCrops = new ArrayList<>();
        // Clears everything outside the window: the top band above y 739, the bottom band from y
        // 1422, the left strip below x 180, and the right strip from x 3660.
        panoramicFrameCrops.add(new Rect(FrameTVConstants.INT_ZERO, FrameTVConstants.INT_ZERO, frameWidth, PANORAMIC_TV_Y_1));
        panoramicFrameCrops.add(new Rect(FrameTVConstants.INT_ZERO, PANORAMIC_TV_Y_1 + PANORAMIC_TV_MATTE_HEIGHT, frameWidth, frameHeight));
        panoramicFrameCrops.add(new Rect(FrameTVConstants.INT_ZERO, FrameTVConstants.INT_ZERO, PANORAMIC_TV_X_1, frameHeight));
        panoramicFrameCrops.add(new Rect(PANORAMIC_TV_MATTE_WIDTH + PANORAMIC_TV_X_1, FrameTVConstants.INT_ZERO, frameWidth, frameHeight));

        for (Rect panoramicFrameCrop : panoramicFrameCrops) {
            canvas.drawRect(panoramicFrameCrop, transparentPaint);
        }

        if (bitmap != mBitmap) {
            bitmap.recycle();
        }
        return output;
    }

    /***
     * Method to crop the image based on the triptych matte selection.
     *
     * @param bitmap
     * @return
     */
    private Bitmap getTriptychBitmap(Bitmap bitmap) {
        final int frameWidth = FrameTVConstants.WIDTH_4K;
        final int frameHeight = FrameTVConstants.HEIGHT_4K;
        Bitmap output = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        // The photo is mapped into a window 3030 by 1282 at (405, 439), so it ends at x 3435 and y
        // 1721.
        Matrix matrix = getCroppedMatrix(3030, 1282);
        matrix.postTranslate(405, 439);
        canvas.drawBitmap(bitmap, matrix, paint);

        final Paint transparentPaint = getTransparentPaint();
        //top, bottom, left, first gap, second gap, right
        List<Rect> tryptychFrameCrops = new ArrayList<>();
        // The six cleared rectangles leave three panels between y 439 and 1721: x 405 to 1258,
        // 1494 to 2347 and 2582 to 3435. Each panel is 853 wide, separated by gaps of 236 and 235.
        tryptychFrameCrops.add(new Rect(FrameTVConstants.INT_ZERO, FrameTVConstants.INT_ZERO, frameWidth, 439));
        tryptychFrameCrops.add(new Rect(FrameTVConstants.INT_ZERO, 1721, frameWidth, frameHeight));
        tryptychFrameCrops.add(new Rect(FrameTVConstants.INT_ZERO, 439, 405, 1721));
        tryptychFrameCrops.add(new Rect(1258, 439, 1494, 1721));
        tryptychFrameCrops.add(new Rect(2347, 439, 2582, 1721));
        tryptychFrameCrops.add(new Rect(3435, 439, frameWidth, 1721));

        for (Rect tryptychFrameCrop : tryptychFrameCrops) {
            canvas.drawRect(tryptychFrameCrop, transparentPaint);
        }

        if (bitmap != mBitmap) {
            bitmap.recycle();
        }

        return output;
    }

    private Paint getTransparentPaint() {
        final Paint transparentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        transparentPaint.setColor(Color.TRANSPARENT);
        // With SRC_OUT, result alpha is source alpha times (1 − destination alpha). The source is
        // transparent, so every pixel inside a drawn rectangle becomes fully transparent.
        transparentPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        transparentPaint.setAntiAlias(true);
        return transparentPaint;
    }

    /**
     * Method to get the crop dimensions of the image.
     */
    private Matrix getCroppedMatrix(int fWidth, int fHeight) {
        Log.d(TAG, "getBitmapCropped");
        // Always reads the portrait view's matrix and size, whichever orientation is showing.
        FrameZoomImageView imageView = mFirstImage;
        if (imageView != null) {
            Matrix m = imageView.getM();

            int width = imageView.getWidth();
            int height = imageView.getHeight();
            Log.d(TAG, "width - " + width + ", height - " + height);

            // Scales view pixels to target pixels. With a view 1000 wide and a target of 3820,
            // ratiox is 3.82. An image scale of 0.5 then becomes 1.91, and a translation of −100
            // becomes −382.
            float ratiox = fWidth / (float) width;
            float ratioy = fHeight / (float) height;
            Log.d(TAG, "scale x - " + ratiox + ", scale y - " + ratioy);
            float[] mval = new float[9];
            m.getValues(mval);
            for (float aMval : mval) {
                Log.d(TAG, "mval:" + aMval);
            }

            Matrix matrix = new Matrix();
            // Only the scale and translation entries are carried over; any skew in the view matrix
            // is dropped.
            matrix.postScale(mval[0] * ratiox, mval[4] * ratioy);
            matrix.postTranslate(mval[2] * ratiox, mval[5] * ratioy);
            return matrix;
        }
        // Returns null when the portrait image view is not bound.
        return null;
    }

    // load bitmap for crop process
    private void loadBitmap() {
        showProgressDiaglog();

        // get dimensions for full load
        Utils.ImageDimension imageDimension = Utils.getTargetImageDimenForMinimumResolution(mSelectedMedia.getPath(), FrameTVConstants.WIDTH_4K, FrameTVConstants.HEIGHT_4K);
        int width = imageDimension.mWidth;
        int height = imageDimension.mHeight;

        SimpleTarget target = new SimpleTarget<Bitmap>(width, height) {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation anim) {
                Log.d(TAG, "onBitmapLoaded w : " + bitmap.getWidth() + " , h : " + bitmap.getHeight());
                // Stored for the shadowbox crop, which measures the photo's extent in these units.
                referencW = bitmap.getWidth();
                referencH = bitmap.getHeight();
                hideProgressDiaglog();
                // mBitmap is assigned before the coach and initView run, because both read it.
                mBitmap = bitmap;
                showCropCoachScreen();
                initView();
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                Log.i(TAG, "Image not loaded successfully");
                hideProgressDiaglog();
                // A failed load finishes the activity with a false result.
                sendResultToActivity(false);
            }
        };
        // The request uses the application context and skips the memory cache. The returned bitmap
        // is therefore not shared through Glide's memory cache, which matters because resetFields
        // recycles it.
        Glide.with(SmartViewApplication.getInstance().getApplicationContext()).load(new File(mSelectedMedia.getPath())).asBitmap().centerCrop().skipMemoryCache(true).into(target);
    }

    /**
     * @param position
     * @return
     */
    public FrameZoomImageView getImageView(int position) {
        // Only position 0 maps to a view; every other position returns null.
        FrameZoomImageView view = null;
        if (position == 0) {
            view = mFirstImage;
        }
        return view;
    }

    /**
     * @param position
     * @return
     */
    public boolean isImageCropped(int position) {
        Log.d(TAG, "isImageCropped: " + position);
        boolean isCropped = false;
        if (position == 0) {
            // Position 0 counts as cropped when its view is zoomed or has been touched; other
            // positions always return false.
            isCropped = isImageCroppedOrScrolled(mFirstImage);
        } else {
            Log.d(TAG, "isImageCropped: none ");
        }
        return isCropped;
    }

    /**
     * @param view
     * @return
     */
    private boolean isImageCroppedOrScrolled(FrameZoomImageView view) {
        if (view.isZoomed()) {
            Log.d(TAG, "isImageCroppedOrScrolled: isZoomed");
            return true;
        } else {
            return view.isTouched();
        }
    }

    @Override
    public void onBackPressed() {

        // Ignored while the preparing-preview text is shown.
        if (isInputBlocked()) {
            return;
        }
        // Priority order: close an open preview and stop it on the TV, then rotate back from
        // landscape, and only then leave with a false result.
        if (mMattePreviewLayout != null && mMattePreviewLayout.isShown()) {
            hidePreviewPage();
            stopPreviewOnTV(Utils.getRandomUUID(), mFrameTvMatteCropResponse);
            hideProgressDiaglog();
        } else if (mIsLandscapeDrawn) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            sendResultToActivity(false);
            super.onBackPressed();
        }
    }

    private boolean isInputBlocked() {
        return mPurchaseTextLine1 != null && mPurchaseTextLine1.isShown() && mPurchaseTextLine1.getText().equals(getText(R.string.MAPP_SID_FRAMETV_PREPARING_PREVIEW_DOT));
    }

    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.frametv_artwork_exit:
                    if (isInputBlocked()) {
                        return;
                    }
                    if (mMattePreviewLayout != null && mMattePreviewLayout.isShown()) {
                        stopPreviewOnTV(Utils.getRandomUUID(), mFrameTvMatteCropResponse);
                        hideProgressDiaglog();
                    } else {
                        sendResultToActivity(false);
                    }
                    break;

                case R.id.frametv_mattecrop_preview:
                    // preview on tv
                    Bitmap previewBitmap;
                    Log.i(TAG, "R.id.frametv_mattecrop_preview:");
                    // The contains checks run in this order, so an id holding several keywords
                    // takes the first match. The save branch below uses the same order.
                    if (mSelectedMatteId.contains("panoramic")) {
                        previewBitmap = getPanoramicBitmap(mBitmap);
                    } else if (mSelectedMatteId.contains("triptych")) {
                        previewBitmap = getTriptychBitmap(mBitmap);
                    } else if (mSelectedMatteId.contains("shadowbox")) {
                        previewBitmap = getShadowboxMatteBitmap(mBitmap);
                    } else if (mSelectedMatteId.contains("modern")) {
                        previewBitmap = getModernBitmap(mBitmap);
                    } else {
                        previewBitmap = getOtherMatteBitmap(mBitmap);
                    }

                    // The preparing page is shown before the request is sent, so it is already up
                    // when the reply arrives.
                    showPreviewPreparing(previewBitmap);

                    sendPreviewRequest(previewBitmap);

                    break;

                case R.id.frametv_preview_cancel_button:
                    // Only sends the stop request. The page closes when the preview_stopped reply
                    // comes in.
                    stopPreviewOnTV(Utils.getRandomUUID(), mFrameTvMatteCropResponse);
                    break;

                case R.id.frametv_send_matte_change:

                    if (isInputBlocked()) {
                        return;
                    }
                    TextView600 sendMatte = (TextView600) findViewById(R.id.frametv_send_matte_change);
                    // Disabled to prevent a second send; onError enables it again.
                    sendMatte.setEnabled(false);

                    // An open preview is stopped and its page closed before the save bitmap is
                    // rendered.
                    if (mMattePreviewLayout != null && mMattePreviewLayout.isShown()) {
                        stopPreviewOnTV(Utils.getRandomUUID(), mFrameTvMatteCropResponse);
                        hidePreviewPage();
                    }
                    if (mSelectedMatteId.contains("panoramic")) {
                        sendSaveRequest(getPanoramicBitmap(mBitmap));
                    } else if (mSelectedMatteId.contains("triptych")) {
                        sendSaveRequest(getTriptychBitmap(mBitmap));
                    } else if (mSelectedMatteId.contains("shadowbox")) {
                        sendSaveRequest(getShadowboxMatteBitmap(mBitmap));
                    } else if (mSelectedMatteId.contains("modern")) {
                        sendSaveRequest(getModernBitmap(mBitmap));
                    } else {
                        sendSaveRequest(getOtherMatteBitmap(mBitmap));
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method to display the alert dialog.
     *
     * @param msg
     */
    private void showAlertDialog(String msg) {
        try {
            if (isProgressDiaglogShown()) {
                hideProgressDiaglog();
            }
            // OK cancels the auto-close timer before finishing, so the result is not delivered a
            // second time.
            String OK_KEY = getResources().getString(R.string.COM_SID_OK);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(msg)
                    .setPositiveButton(OK_KEY,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    dialog.dismiss();
                                    mSavedCollageDialogTimer.cancel();
                                    sendResultToActivity(true);
                                }
                            });

            mDialog = builder.create();
            mDialog.show();
            // A touch outside the dialog does not dismiss it.
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    // Back cancels the timer and finishes with a true result. The listener returns
                    // true for every key, so the dialog never handles any key itself.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        mSavedCollageDialogTimer.cancel();
                        sendResultToActivity(true);
                        finish();
                        mDialog.dismiss();
                    }
                    return true;
                }
            });
            // Starts the auto-close countdown once the dialog is showing.
            mSavedCollageDialogTimer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ticks do nothing. After SEC_8 the timer dismisses mDialog, which showAlertDialog sets before
     * starting it, and finishes with a true result.
     */
    protected CountDownTimer mSavedCollageDialogTimer = new CountDownTimer(FrameTVConstants.SEC_8, FrameTVConstants.SEC_1) {
        public void onTick(long millisUntilFinished) {
        }

        public void onFinish() {
            mDialog.dismiss();
            sendResultToActivity(true);
        }
    };

    private void sendResultToActivity(boolean isFinish) {
        Intent resultIntent = new Intent();
        // The result code is FrameTVMatteActivity.REFRESH_MATTE_COMMAND, and the boolean extra
        // tells the caller whether to refresh. finish follows immediately.
        resultIntent.putExtra(FrameTVMatteActivity.REFRESH_MATTE_KEY, isFinish);
        setResult(FrameTVMatteActivity.REFRESH_MATTE_COMMAND, resultIntent);
        finish();
    }

    @Override
    protected OnClickListener provideOnClickListener() {
        // The base activity uses this activity itself as its click listener.
        return this;
    }
}
