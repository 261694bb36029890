/*
 * Runs a step-by-step collage editor whose result goes to a TV: the user picks images, then a
 * matte layout, then a matte color, then crops, and can preview on the TV from the middle steps or
 * save. The current step is held in mFragmentTab; going forward hides the current fragment and
 * adds a new one, going back removes the current fragment and shows the hidden earlier one.
 * Preview and save share one path: createFrameTVCollageBitmap lists the image slots, loadBitmaps
 * decodes each with Glide, and once every load has arrived a get*Bitmap method draws them onto one
 * large canvas that is then previewed or saved on the TV. Replies from the TV arrive through
 * mFrameTvCollageResponse and broadcast events, which close the preview, start timers and show the
 * saved dialog.
 */
package com.samsung.multiscreen.msf20.frameTv.ui.collageview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.activities.BaseActivity;
import com.samsung.multiscreen.msf20.frameTv.FrameTVActivity;
import com.samsung.multiscreen.msf20.frameTv.FrameTVBaseActivity;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVConstants;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVImageLoader;
import com.samsung.multiscreen.msf20.frameTv.ui.collageview.fragments.FrameTVCollageColorSelectFragment;
import com.samsung.multiscreen.msf20.frameTv.ui.collageview.fragments.FrameTVCollageCropCoachDialog;
import com.samsung.multiscreen.msf20.frameTv.ui.collageview.fragments.FrameTVCollageImageCoachDialog;
import com.samsung.multiscreen.msf20.frameTv.ui.collageview.fragments.FrameTVCollageImageCropFragment;
import com.samsung.multiscreen.msf20.frameTv.ui.collageview.fragments.FrameTVCollageImageSelectFragment;
import com.samsung.multiscreen.msf20.frameTv.ui.collageview.fragments.FrameTVCollageMatteSelectFragment;
import com.samsung.multiscreen.msf20.frameTv.ui.collageview.fragments.FrameTVCollagePreviewFragment;
import com.samsung.multiscreen.msf20.frameTv.ui.collageview.fragments.SendMatte;
import com.samsung.multiscreen.msf20.multiscreen.frame.FrameContentItem;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameDataResponse;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.utils.Utils;
import com.samsung.multiscreen.msf20.views.TextView400;
import com.samsung.smartview.multimedia.model.Media;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FrameTVCollageActivity extends FrameTVBaseActivity implements View.OnClickListener, SendBitmap, SendMatte {

    private static final String TAG = FrameTVCollageActivity.class.getSimpleName();
    // Collage fragment tags
    private static final String FrameTVCollageImageSelectFragmentTAG = "FrameTVCollageImageSelectFragmentTAG";
    private static final String FrameTVCollageMatteSelectFragmentTAG = "FrameTVCollageMatteSelectFragmentTAG";
    private static final String FrameTVCollagePreviewFragmentTAG = "FrameTVCollagePreviewFragmentTAG";
    private static final String FrameTVCollageColorSelectFragmentTAG = "FrameTVCollageColorSelectFragmentTAG";
    private static final String FrameTVCollageImageCropFragmentTAG = "FrameTVCollageImageCropFragmentTAG";

    // Intent extras for the previously selected album and image position
    public static final String SELECTED_ALBUM = "selected_album";
    public static final String SELECTED_IMAGE_POSITION = "selected_image_position";
    public static final int MATTE_STEP_1 = 1;
    public static final int MATTE_STEP_2 = 2;
    // Positions and sizes of the images on the collage canvas
    public static final int MIX_X_1 = 369, MIX_Y_1 = 385, MIX_IMG_1_W = 989, MIX_IMG_1_H = 1391;
    /**
     * The second mix slot starts at x 1513, which is 155 pixels right of where the first one ends
     * (369 + 989 = 1358). Both mix slots share the top y 385 and the height 1391.
     */
    public static final int MIX_X_2 = 1513, MIX_Y_2 = 385, MIX_IMG_2_W = 1958, MIX_IMG_2_H = 1391;
    /**
     * Squares slots are 782 by 782 and sit on one row at y 689. With starts at 430, 1529 and 2628,
     * each gap between slots is 1529 − (430 + 782) = 317 pixels.
     */
    public static final int SQ_X_1 = 430, SQ_Y_1 = 689, SQUARES_SZ = 782;
    public static final int SQ_X_2 = 1529, SQ_Y_2 = 689;
    public static final int SQ_X_3 = 2628, SQ_Y_3 = 689;
    /**
     * Triptych slots are 853 wide and 1282 tall at y 439. The gaps between them are 1494 − 1258 =
     * 236 and 2582 − 2347 = 235 pixels.
     */
    public static final int TR_X_1 = 405, TR_Y_1 = 439, TRYITCH_W = 853, TRYITCH_H = 1282;
    public static final int TR_X_2 = 1494, TR_Y_2 = 439;
    public static final int TR_X_3 = 2582, TR_Y_3 = 439;
    /**
     * Forward arrow. onCreate hides it, and during the crop step Save is shown in its place.
     */
    public ImageView mNext;
    /**
     * Content id the TV returns in its image_added reply. sendResultToActivity adds a result extra
     * only when this is set.
     */
    public String mSavedCollageContentId;
    protected ImageView mBack;
    protected TextView400 mCancel;
    protected TextView400 mSave;
    /**
     * Shared callback for every preview, stop and save request this activity sends to the TV.
     * onResponse wraps its work in runOnUiThread, so the switch that touches fragments, timers and
     * dialogs runs on the UI thread whatever thread delivers the reply.
     */
    FrameDataResponse mFrameTvCollageResponse = new FrameDataResponse() {

        @Override
        public void onResponse(String requestId, String event, List<FrameContentItem> response) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (event) {
                        case "image_added":
                            // Only the first item of the reply is used, and its content id is kept
                            // for the activity result.
                            mSavedCollageContentId = response.get(0).getContentId();
                            Log.d(TAG, "savedCollageContentId:" + mSavedCollageContentId);
                            FrameTVImageLoader.loadForceTVImages(response.get(0));
                            // The saved message appears after FrameTVConstants.SEC_2 rather than
                            // at once. showAlertDialog also starts the timer that closes the
                            // screen.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    String msg = getResources().getString(R.string.MAPP_SID_FRAMETV_THE_PHOTO_HAS_BEEN_SAVED_TO_THE_FRAME);
                                    showAlertDialog(msg);
                                }
                            }, FrameTVConstants.SEC_2);
                            break;
                        case "image_previewed":
                            // Any progress dialog is closed once the TV reports that the preview
                            // is showing.
                            if (isProgressDiaglogShown()) {
                                hideProgressDiaglog();
                            }
                            // The local progress display and mPreviewTimer run only while the
                            // preview fragment is on screen. The timer's onFinish closes the
                            // preview when it runs out.
                            if (mFrameTVCollagePreviewFragment != null && mFrameTVCollagePreviewFragment.isVisible()) {
                                mFrameTVCollagePreviewFragment.startCollageProgressTimer();
                                mPreviewTimer.start();
                            } else {
                                // Sync issue between Mobile & TV. Lets cancel the preview on TV to recover it.
                                Log.e(TAG, "Mobile & TV are out of sync. Re-request cancel preview");
                                stopPreviewOnTV(Utils.getRandomUUID(), mFrameTvCollageResponse);
                                mPreviewTimer.cancel();
                            }
                            break;
                        // A preview_stopped reply returns the editor to the step before preview if
                        // the preview is still visible. The timer is always cancelled, so its
                        // onFinish cannot call previewDone again.
                        case "preview_stopped":
                            if (mFrameTVCollagePreviewFragment != null && mFrameTVCollagePreviewFragment.isVisible()) {
                                previewDone();
                            }
                            mPreviewTimer.cancel();
                            break;
                    }
                }
            });
        }

        // Failure path for any of the TV requests. The preview is closed, the error is shown
        // through displayTVError, the progress dialog is hidden, and Save is enabled again so the
        // user can retry.
        @Override
        public void onError(final String requestId, String title, final String msg) {
            Log.d(TAG, "error saving collage on TV" + msg);
            if (mFrameTVCollagePreviewFragment != null && mFrameTVCollagePreviewFragment.isVisible()) {
                previewDone();
            }
            BaseActivity ma = (BaseActivity) getActivity();
            displayTVError(ma, requestId, title, msg);
            if (isProgressDiaglogShown()) {
                hideProgressDiaglog();
            }
            mSave.setEnabled(true);
        }
    };
    private PercentRelativeLayout mCollageTitle;
    private LinearLayout mFragment;
    private FrameTVCollageImageSelectFragment mFrameTVCollageImageSelectFragment;
    private FrameTVCollageMatteSelectFragment mFrameTVCollageMatteSelectFragment;
    private FrameTVCollageImageCropFragment mFrameTVCollageImageCropFragment;
    private FrameTVCollagePreviewFragment mFrameTVCollagePreviewFragment;
    private FrameTVCollageColorSelectFragment mFrameTVCollageColorSelectFragment;
    private FrameTVCollageCropCoachDialog mFrameTVCollageCropCoachDialog;
    /**
     * Matte id from the matte or color step, passed to the color and crop fragments when they are
     * created.
     */
    private String mMatte;
    /**
     * Per-slot bitmaps that loadBitmaps fills by slot index 0, 1 and 2 as loads finish. Only the
     * squares and triptych layouts fill b3.
     */
    private Bitmap b1, b2, b3;
    /**
     * Small thumbnail made for the preview fragment. It is recycled whenever preview ends in
     * previewDone.
     */
    private Bitmap mPreviewBitmap;
    /**
     * Images chosen in the first step. Their order decides which slot each one fills.
     */
    private List<Media> mSelectedImages;
    /**
     * Number of image loads from the current loadBitmaps call that have not yet succeeded.
     * Composition starts when it reaches zero, and a failed load never decrements it.
     */
    private int mSizeOfTarget;
    /**
     * Matte id sent to the TV that also chooses the layout. A value starting with mix, squares or
     * triptych picks the slots in createFrameTVCollageBitmap, loadBitmaps and getBitmapCropped. It
     * is updated by the Next steps and by sendMatte.
     */
    private String mCurrentMatte = "mix_polar";
    /**
     * Current editor step, one of the *_STATE constants below.
     */
    private int mFragmentTab = 0;
    /**
     * Step to return to when the preview closes. showPreview sets it, previewCollageImage,
     * loadBitmaps and previewDone read it, and it is reset to COLLAGE_INIT_STATE afterwards.
     */
    private int mPrevFragmentTab = 0;
    /**
     * Saved or error dialog built by showAlertDialog, which mSavedCollageDialogTimer dismisses
     * when it runs out.
     */
    private AlertDialog mDialog;
    private String mAlreadySelectedAlbum = "";
    private int mAlreadySelectedImagePosition = FrameTVConstants.DEFAULT_INDEX_VALUE;
    /**
     * Steps in order: image selection, matte layout, matte color, crop, and preview, which is
     * entered from any of the three middle steps.
     */
    private final int COLLAGE_INIT_STATE = 0;
    private final int MATTE_SELECT_STATE = 1;
    private final int COLOR_SELECT_STATE = 2;
    private final int CROP_STATE = 3;
    private final int PREVIEW_STATE = 4;
    public boolean isCoachShowing = false;
    private final String FrameTVCollageCropCoachDialog_TAG = "collageCropCoach";
    /**
     * Runs for FrameTVConstants.SEC_30, ticking every SEC_1, while the TV shows a preview.
     * onFinish closes the local preview.
     */
    protected CountDownTimer mPreviewTimer = new CountDownTimer(FrameTVConstants.SEC_30, FrameTVConstants.SEC_1) {
        @Override
        public void onTick(long l) {
            // Percentage of the timer elapsed plus 7, capped at 100. With l at half of SEC_30 this
            // gives 50 + 7 = 57, which is written to the log.
            int progress = (int) ((FrameTVConstants.SEC_30 - l) * 100 / FrameTVConstants.SEC_30) + 7;
            if (progress > 100) {
                progress = 100;
            }
            Log.d(TAG, "... still previewing image on TV - progress : " + progress + ",  l " + l);
        }

        @Override
        public void onFinish() {
            Log.d(TAG, "preview over on TV");
            previewDone();
        }
    };
    /**
     * Closes the saved dialog and ends the activity with its result if the user has not pressed OK
     * within FrameTVConstants.SEC_8. showAlertDialog starts it, and the OK and back handlers
     * cancel it.
     */
    protected CountDownTimer mSavedCollageDialogTimer = new CountDownTimer(FrameTVConstants.SEC_8, FrameTVConstants.SEC_1) {
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            Log.d(TAG, "saved collage go back");
            mDialog.dismiss();
            sendResultToActivity();
        }
    };
    /**
     * Bitmap received through sendBitmap and handed to the crop coach dialog.
     */
    private Bitmap mFinalBitmapForCoach;
    /**
     * Glide targets from loadBitmaps that have not yet finished. Each one removes itself on
     * success or on failure.
     */
    private List<SimpleTarget> targets = new ArrayList<>();

    /**
     * Sets up the header for the first step (Cancel shown; Back, Next and the remote button
     * hidden). It then adds the image selection fragment, passing along any album and position
     * from the launching intent so the fragment can start from them.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frametv_collage);

        mRemoteFragmentLayout = findViewById(R.id.remote_fragment);

        // Get the previously selected album and image position and start the Image Select Fragment
        if (getIntent().hasExtra(SELECTED_ALBUM))
            mAlreadySelectedAlbum = getIntent().getStringExtra(SELECTED_ALBUM);

        // Without this extra the position stays FrameTVConstants.DEFAULT_INDEX_VALUE.
        if (getIntent().hasExtra(SELECTED_IMAGE_POSITION))
            mAlreadySelectedImagePosition = getIntent().getIntExtra(SELECTED_IMAGE_POSITION, FrameTVConstants.DEFAULT_INDEX_VALUE);

        Log.d(TAG, "alreadySelected" + mAlreadySelectedAlbum);

        mCollageTitle = (PercentRelativeLayout) findViewById(R.id.frametv_collage);
        mFragment = (LinearLayout) findViewById(R.id.fragment_container);

        mBack = (ImageView) findViewById(R.id.frametv_collage_back);
        mBack.setOnClickListener(this);
        mNext = (ImageView) findViewById(R.id.frametv_collage_next);
        mNext.setOnClickListener(this);
        mSave = (TextView400) findViewById(R.id.frametv_collage_save);
        mSave.setOnClickListener(this);
        mCancel = (TextView400) findViewById(R.id.frametv_collage_cancel);
        mCancel.setOnClickListener(this);

        mFABRemote.setVisibility(View.GONE);
        mCancel.setVisibility(View.VISIBLE);
        mBack.setVisibility(View.GONE);
        mNext.setVisibility(View.GONE);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        mFrameTVCollageImageSelectFragment = FrameTVCollageImageSelectFragment.getInstance(mAlreadySelectedAlbum, mAlreadySelectedImagePosition);
        ft.add(R.id.fragment_container, mFrameTVCollageImageSelectFragment, FrameTVCollageImageSelectFragmentTAG);
        ft.commit();
    }

    /**
     * Clears this screen's references: the header views, every step fragment (removed through
     * removeFragment), the loaded, coach and preview bitmaps (recycled), and the selection and
     * dialog state. None of these fields may be used afterwards, because they become null and the
     * bitmaps become unusable.
     */
    @Override
    protected void resetFields() {
        mSave = null;
        mCancel = null;
        mNext = null;
        mBack = null;
        if (mFrameTVCollageImageSelectFragment != null) {
            removeFragment(this, mFrameTVCollageImageSelectFragment);
            mFrameTVCollageImageSelectFragment = null;
        }
        if (mFrameTVCollageMatteSelectFragment != null) {
            removeFragment(this, mFrameTVCollageMatteSelectFragment);
            mFrameTVCollageMatteSelectFragment = null;
        }
        if (mFrameTVCollageImageCropFragment != null) {
            removeFragment(this, mFrameTVCollageImageCropFragment);
            mFrameTVCollageImageCropFragment = null;
        }
        if (mFrameTVCollagePreviewFragment != null) {
            removeFragment(this, mFrameTVCollagePreviewFragment);
            mFrameTVCollagePreviewFragment = null;
        }
        if (mFrameTVCollageColorSelectFragment != null) {
            removeFragment(this, mFrameTVCollageColorSelectFragment);
            mFrameTVCollageColorSelectFragment = null;
        }
        if (b1 != null) {
            b1.recycle();
        }
        if (b2 != null) {
            b2.recycle();
        }
        if (b3 != null) {
            b3.recycle();
        }
        if (mFinalBitmapForCoach != null) {
            mFinalBitmapForCoach.recycle();
        }
        if (mPreviewBitmap != null) {
            mPreviewBitmap.recycle();
        }
        mSelectedImages = null;
        mMatte = null;
        mAlreadySelectedAlbum = null;
        mDialog = null;
        mSavedCollageContentId = null;
        mCollageTitle = null;
        mFragment = null;
        targets = null;
    }

    // ==============================================================================================
    @Override
    protected void getFrameTVBroadcastMessage(String event, String id, String ipAddr, Intent intent) {
        // preview_started opens the local preview only while mIsPreviewBroadCastRxBlocked is true.
        // The flag is then cleared, so a repeated broadcast does not start the preview twice.
        if (event.equalsIgnoreCase("preview_started") && mIsPreviewBroadCastRxBlocked) {
            showPreview();
            mIsPreviewBroadCastRxBlocked = false;
        } else if (mTVCommandHolder == null && event.equals("preview_stopped")) {
            mPreviewTimer.cancel();
            previewDone();
        } else if (event.equals("image_selected")) {
            boolean isShown = intent.getBooleanExtra("is_shown", true);
            if (isShown && mFrameTVCollagePreviewFragment != null && mFrameTVCollagePreviewFragment.isVisible()) {
                mPreviewTimer.cancel();
                previewDone();
            }
        } else {
            super.getFrameTVBroadcastMessage(event, id, ipAddr, intent);
        }
    }

    /**
     * Every header button first ignores taps while the preview fragment is still preparing. It
     * then closes a visible preview, both locally and on the TV, before doing its own work.
     */
    @Override
    public void onClick(View v) {
        FragmentManager fm = getSupportFragmentManager();
        switch (v.getId()) {
            case R.id.frametv_collage_save:
                if (mFrameTVCollagePreviewFragment != null && mFrameTVCollagePreviewFragment.isPreviewPreparing())
                    return;
                // Saving from preview closes the preview first, so the stop request is sent before
                // the save request.
                if (mFrameTVCollagePreviewFragment != null && mFrameTVCollagePreviewFragment.isVisible()) {
                    previewDone();
                    stopPreviewOnTV(Utils.getRandomUUID(), mFrameTvCollageResponse);
                    sendSave();
                } else {
                    sendSave();
                }
                break;
            case R.id.frametv_collage_back:
                Log.d(TAG, "back arrow pressed");
                if (mFrameTVCollagePreviewFragment != null && mFrameTVCollagePreviewFragment.isPreviewPreparing())
                    return;
                if (mFrameTVCollagePreviewFragment != null && mFrameTVCollagePreviewFragment.isVisible()) {
                    previewDone();
                    stopPreviewOnTV(Utils.getRandomUUID(), mFrameTvCollageResponse);
                }
                // mFragmentTab is read after the preview-closing block above, and previewDone
                // there may already have moved it back to the step before preview.
                switch (mFragmentTab) {

                    // Each back step removes the current step's fragment and shows the previous
                    // one, which going forward had only hidden.
                    case COLLAGE_INIT_STATE:
                        break;

                    // Unlike the system back key, the back arrow keeps the remote button hidden
                    // here. It also calls initializeMatte on the matte fragment before that
                    // fragment is removed.
                    case MATTE_SELECT_STATE:
                        mFragmentTab = COLLAGE_INIT_STATE;
                        mCancel.setVisibility(View.VISIBLE);
                        mBack.setVisibility(View.GONE);
                        mFABRemote.setVisibility(View.GONE);
                        mFrameTVCollageMatteSelectFragment.initializeMatte();
                        FragmentTransaction ft1 = fm.beginTransaction();
                        changeFragmentOrder(ft1, mFrameTVCollageMatteSelectFragment, mFrameTVCollageImageSelectFragment);
                        ft1.commit();
                        break;

                    case COLOR_SELECT_STATE:
                        mFragmentTab = MATTE_SELECT_STATE;
                        FragmentTransaction ft2 = fm.beginTransaction();
                        changeFragmentOrder(ft2, mFrameTVCollageColorSelectFragment, mFrameTVCollageMatteSelectFragment);
                        ft2.commit();
                        // mMatte is read again from the matte fragment, so it matches the layout
                        // step now shown.
                        mMatte = mFrameTVCollageMatteSelectFragment.getSelectedMatteId();
                        break;

                    // Leaving crop swaps Save back out for Next.
                    case CROP_STATE:
                        mFragmentTab = COLOR_SELECT_STATE;
                        mSave.setVisibility(View.GONE);
                        mNext.setVisibility(View.VISIBLE);
                        FragmentTransaction ft3 = fm.beginTransaction();
                        changeFragmentOrder(ft3, mFrameTVCollageImageCropFragment, mFrameTVCollageColorSelectFragment);
                        ft3.commit();
                        break;

                    // Sends a stop request to the TV and hides any progress dialog, without
                    // swapping fragments here.
                    case PREVIEW_STATE:
                        previewStopped();
                        break;

                    default:
                        break;
                }
                break;

            case R.id.frametv_collage_next:
                Log.d(TAG, "next arrow pressed");
                if (mFrameTVCollagePreviewFragment != null && mFrameTVCollagePreviewFragment.isPreviewPreparing())
                    return;
                if (mFrameTVCollagePreviewFragment != null && mFrameTVCollagePreviewFragment.isVisible()) {
                    previewDone();
                    stopPreviewOnTV(Utils.getRandomUUID(), mFrameTvCollageResponse);
                }
                // The matte step starts only when the selection fragment returns a non-null list.
                // More than two images set the default layout to squares; otherwise it is mix.
                if (mFragmentTab == COLLAGE_INIT_STATE) {
                    mFABRemote.setVisibility(View.GONE);
                    mSelectedImages = mFrameTVCollageImageSelectFragment.getSelectedImages();

                    if (mSelectedImages != null) {
                        mCancel.setVisibility(View.GONE);
                        mBack.setVisibility(View.VISIBLE);
                        mFragmentTab = MATTE_SELECT_STATE;
                        // Example: three selected images give squares_polar, and two give
                        // mix_polar.
                        if (mSelectedImages.size() > 2) {
                            mCurrentMatte = "squares_polar";
                        } else {
                            mCurrentMatte = "mix_polar";
                        }
                        FragmentTransaction ft4 = fm.beginTransaction();
                        ft4.hide(mFrameTVCollageImageSelectFragment);
                        // getInstance takes an ArrayList, so the selection is cast to one.
                        mFrameTVCollageMatteSelectFragment = FrameTVCollageMatteSelectFragment.getInstance((ArrayList<Media>) mSelectedImages);
                        ft4.add(R.id.fragment_container, mFrameTVCollageMatteSelectFragment, FrameTVCollageMatteSelectFragmentTAG);
                        ft4.commit();

                    } else {
                        Log.d(TAG, "No images selected");
                    }

                } else if (mFragmentTab == MATTE_SELECT_STATE) {
                    // The selected matte id plus _polar becomes mCurrentMatte; for example, mix
                    // becomes mix_polar.
                    mFragmentTab = COLOR_SELECT_STATE;
                    mMatte = mFrameTVCollageMatteSelectFragment.getSelectedMatteId();
                    mCurrentMatte = mMatte + "_polar";
                    Log.d(TAG, "matte" + mMatte);
                    FragmentTransaction ft5 = fm.beginTransaction();
                    ft5.hide(mFrameTVCollageMatteSelectFragment);
                    mFrameTVCollageColorSelectFragment = FrameTVCollageColorSelectFragment.getInstance((ArrayList<Media>) mSelectedImages, mMatte);
                    ft5.add(R.id.fragment_container, mFrameTVCollageColorSelectFragment, FrameTVCollageColorSelectFragmentTAG);
                    ft5.commit();
                } else if (mFragmentTab == COLOR_SELECT_STATE) {
                    // Entering crop shows the crop coach after a delay and swaps Next for Save.
                    // The chosen color matte id comes from the color fragment's static getter and
                    // is stored in both mMatte and mCurrentMatte.
                    mFragmentTab = CROP_STATE;
                    showCropCoachScreen();
                    mNext.setVisibility(View.GONE);
                    mSave.setVisibility(View.VISIBLE);
                    mMatte = mCurrentMatte = FrameTVCollageColorSelectFragment.getSelectedMatteColor();
                    Log.d(TAG, "matte" + mMatte);
                    FragmentTransaction ft6 = fm.beginTransaction();
                    ft6.hide(mFrameTVCollageColorSelectFragment);
                    mFrameTVCollageImageCropFragment = FrameTVCollageImageCropFragment.getInstance((ArrayList<Media>) mSelectedImages, mMatte);
                    ft6.add(R.id.fragment_container, mFrameTVCollageImageCropFragment, FrameTVCollageImageCropFragmentTAG);
                    ft6.commit();
                }
                break;
            case R.id.frametv_collage_cancel:
                onBackPressed();
                break;
            // The floating remote button hides itself and shows the remote fragment for this
            // screen.
            case R.id.fab_remote:
                setFabVisibility(false);
                showRemote(this.getClass().getSimpleName());
                break;
        }
    }

    /**
     * Gives other classes access to the matte fragment. It is null until the matte step is first
     * entered.
     */
    public FrameTVCollageMatteSelectFragment getFrameTVCollageMatteSelectFragmentInstance() {
        return mFrameTVCollageMatteSelectFragment;
    }

    public FrameTVCollageColorSelectFragment getmFrameTVCollageColorSelectFragmentInstance() {
        return mFrameTVCollageColorSelectFragment;
    }

    /**
     * Closes any visible broadcast dialog before the base class handles the change, then sizes the
     * fragment container. Landscape hides the title and gives the container weight 100; portrait
     * shows the title with weight 91.68. Height 0 lets the weight alone decide the container's
     * height. Finally the crop fragment is told the new orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        if (mFrameTVBroadcastDialogFragment != null && mFrameTVBroadcastDialogFragment.isVisible()) {
            handleImageSetDialogDismissAction(true, false);
        }

        super.onConfigurationChanged(newConfig);

        Log.d(TAG, "onConfigurationChanged");
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mCollageTitle.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mFragment.getLayoutParams();
            params.height = 0;
            params.weight = 100f;
            mFragment.setLayoutParams(params);
            mFragment.requestLayout();
        } else {
            // Requests a fixed portrait orientation, which stays in effect until another
            // orientation is requested.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mCollageTitle.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mFragment.getLayoutParams();
            params.height = 0;
            params.weight = 91.68f;
            mFragment.setLayoutParams(params);
            mFragment.requestLayout();
        }

        if (mFrameTVCollageImageCropFragment != null) {
            mFrameTVCollageImageCropFragment.changeOrientation(newConfig.orientation);
        }
    }

    // ==============================================================================================
    public void previewStopped() {
        // Only asks the TV to stop and closes the progress dialog; the local fragments are not
        // changed here.
        Log.d(TAG, "Stopping preview");
        stopPreviewOnTV(Utils.getRandomUUID(), mFrameTvCollageResponse);
        if (isProgressDiaglogShown())
            hideProgressDiaglog();
    }

    /**
     * Leaves preview: cancels the preview fragment's progress timer, removes the preview fragment
     * and shows the fragment of the step recorded in mPrevFragmentTab, then resets that to
     * COLLAGE_INIT_STATE. Several paths can call it for one preview (buttons, back key, TV reply,
     * broadcast, timer). After the first call mPrevFragmentTab matches no branch, so later calls
     * swap nothing.
     */
    protected void previewDone() {
        Log.i(TAG, "previewDone");
        try {
            mFrameTVCollagePreviewFragment.cancelCollageProgressTimer();
            FragmentManager fm = getSupportFragmentManager();
            if (mPrevFragmentTab == CROP_STATE) {
                mFragmentTab = CROP_STATE;
                FragmentTransaction ft1 = fm.beginTransaction();
                changeFragmentOrder(ft1, mFrameTVCollagePreviewFragment, mFrameTVCollageImageCropFragment);
                ft1.commit();
            } else if (mPrevFragmentTab == COLOR_SELECT_STATE) {
                mFragmentTab = COLOR_SELECT_STATE;
                FragmentTransaction ft2 = fm.beginTransaction();
                changeFragmentOrder(ft2, mFrameTVCollagePreviewFragment, mFrameTVCollageColorSelectFragment);
                ft2.commit();
            } else if (mPrevFragmentTab == MATTE_SELECT_STATE) {
                mFragmentTab = MATTE_SELECT_STATE;
                mNext.setVisibility(View.VISIBLE);
                mSave.setVisibility(View.GONE);
                FragmentTransaction ft3 = fm.beginTransaction();
                changeFragmentOrder(ft3, mFrameTVCollagePreviewFragment, mFrameTVCollageMatteSelectFragment);
                ft3.commit();
            }

            mPrevFragmentTab = COLLAGE_INIT_STATE;
            // Runs the commit at once, so the fragment swap is finished before any following code
            // checks isVisible.
            fm.executePendingTransactions();
        } catch (Exception e) {
            // Any exception in the swap, including a missing preview fragment, is logged, and the
            // preview bitmap below is still recycled.
            Log.e(TAG, "previewDone: " + e.getMessage());
        }

        // The 192 by 108 thumbnail from previewCollageImage is freed every time this method runs.
        if (mPreviewBitmap != null) {
            mPreviewBitmap.recycle();
        }
    }

    /**
     * Starts a preview from the matte, color or crop step. It records that step in
     * mPrevFragmentTab, switches to PREVIEW_STATE and starts loading the images; the preview
     * fragment is added only after every load has arrived. In any other step nothing is loaded,
     * but the progress dialog is still hidden.
     */
    public void showPreview() {
        Log.d(TAG, "preview clicked mFragmentTab - " + mFragmentTab);

        if (mFragmentTab == CROP_STATE) {
            mPrevFragmentTab = CROP_STATE;
            mFragmentTab = PREVIEW_STATE;
            List<FrameTVCollageBitmap> bitmaps = createFrameTVCollageBitmap();
            loadBitmaps(bitmaps, false);

        } else if (mFragmentTab == COLOR_SELECT_STATE) {
            mPrevFragmentTab = COLOR_SELECT_STATE;
            mFragmentTab = PREVIEW_STATE;
            List<FrameTVCollageBitmap> bitmaps = createFrameTVCollageBitmap();
            loadBitmaps(bitmaps, false);

        } else if (mFragmentTab == MATTE_SELECT_STATE) {
            mPrevFragmentTab = MATTE_SELECT_STATE;
            mFragmentTab = PREVIEW_STATE;
            List<FrameTVCollageBitmap> bitmaps = createFrameTVCollageBitmap();
            loadBitmaps(bitmaps, false);
        }

        if (isProgressDiaglogShown()) {
            hideProgressDiaglog();
        }

    }

    /**
     * Runs the same load-and-compose path as preview with isSend true, so the finished canvas goes
     * to saveCollageOnTV instead of to the preview.
     */
    public void sendSave() {
        Log.d(TAG, "send clicked ");
        List<FrameTVCollageBitmap> bitmaps = createFrameTVCollageBitmap();
        loadBitmaps(bitmaps, true);
    }

    /**
     * Shrinks the composed canvas to a 192 by 108 thumbnail for the local preview fragment, hides
     * the step recorded in mPrevFragmentTab and adds the preview fragment. It then sends the
     * full-size canvas to the TV. If collageBitmap is null, the earlier mPreviewBitmap is passed
     * on instead.
     */
    private void previewCollageImage(Bitmap collageBitmap) {
        if (collageBitmap != null)
            mPreviewBitmap = Bitmap.createScaledBitmap(collageBitmap, 192, 108, false);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (mPrevFragmentTab == CROP_STATE) {
            ft.hide(mFrameTVCollageImageCropFragment);
        } else if (mPrevFragmentTab == COLOR_SELECT_STATE) {
            ft.hide(mFrameTVCollageColorSelectFragment);
        } else if (mPrevFragmentTab == MATTE_SELECT_STATE) {
            ft.hide(mFrameTVCollageMatteSelectFragment);
        }

        mFrameTVCollagePreviewFragment = FrameTVCollagePreviewFragment.getInstance(mPreviewBitmap, mCurrentMatte);
        ft.add(R.id.fragment_container, mFrameTVCollagePreviewFragment, FrameTVCollagePreviewFragmentTAG);
        ft.commit();
        Log.d(TAG, "Previewing with matte: " + mCurrentMatte);
        // The TV's image_previewed reply to this request starts the progress timers.
        previewCollageOnTV(Utils.getRandomUUID(), mCurrentMatte, collageBitmap, mFrameTvCollageResponse);
    }

    /**
     * Releasing the back key is routed to onBackPressed and reported as handled, so the default
     * handling does not also run.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    // ==============================================================================================
    @Override
    public void onBackPressed() {
        // Checks run in order, and the first that applies ends the call. A preparing preview
        // ignores the key, landscape is turned back to portrait, a visible preview is closed
        // locally and on the TV, and a visible remote is hidden. Only after all of these does the
        // editor step back.
        Log.d(TAG, "onBackPressed()");
        if (mFrameTVCollagePreviewFragment != null && mFrameTVCollagePreviewFragment.isPreviewPreparing())
            return;

        //If Activity is landscape and back is pressed it should change to Portrait Mode
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return;
        }

        if (mFrameTVCollagePreviewFragment != null && mFrameTVCollagePreviewFragment.isVisible()) {
            Log.i(TAG, "Preview is on. Closing preview.");
            previewDone();
            stopPreviewOnTV(Utils.getRandomUUID(), mFrameTvCollageResponse);
            return;
        }

        if (showingRemoteFragment) {
            hideRemote(true);
        } else {
            FragmentManager fm = getSupportFragmentManager();
            switch (mFragmentTab) {
                // Only from the first step does back leave the activity.
                case COLLAGE_INIT_STATE:
                    super.onBackPressed();
                    this.finish();
                    break;

                case MATTE_SELECT_STATE:
                    mFragmentTab = COLLAGE_INIT_STATE;
                    mCancel.setVisibility(View.VISIBLE);
                    mBack.setVisibility(View.GONE);
                    // Unlike the back arrow, the system back key shows the remote button again
                    // here.
                    mFABRemote.setVisibility(View.VISIBLE);
                    FragmentTransaction ft1 = fm.beginTransaction();
                    changeFragmentOrder(ft1, mFrameTVCollageMatteSelectFragment, mFrameTVCollageImageSelectFragment);
                    ft1.commit();
                    break;

                case COLOR_SELECT_STATE:
                    mFragmentTab = MATTE_SELECT_STATE;
                    FragmentTransaction ft2 = fm.beginTransaction();
                    changeFragmentOrder(ft2, mFrameTVCollageColorSelectFragment, mFrameTVCollageMatteSelectFragment);
                    ft2.commit();
                    break;

                case CROP_STATE:
                    mFragmentTab = COLOR_SELECT_STATE;
                    mSave.setVisibility(View.GONE);
                    mNext.setVisibility(View.VISIBLE);
                    FragmentTransaction ft3 = fm.beginTransaction();
                    changeFragmentOrder(ft3, mFrameTVCollageImageCropFragment, mFrameTVCollageColorSelectFragment);
                    ft3.commit();
                    break;

                // Reached only when the preview is not visible. It returns to the step recorded
                // before preview, and mPrevFragmentTab ends as COLLAGE_INIT_STATE whichever branch
                // ran, because of the reset after them.
                case PREVIEW_STATE:
                    if (mPrevFragmentTab == CROP_STATE) {
                        mFragmentTab = CROP_STATE;
                        mPrevFragmentTab = COLOR_SELECT_STATE;
                        FragmentTransaction ft4 = fm.beginTransaction();
                        changeFragmentOrder(ft4, mFrameTVCollagePreviewFragment, mFrameTVCollageImageCropFragment);
                        ft4.commit();
                    } else if (mPrevFragmentTab == COLOR_SELECT_STATE) {
                        mFragmentTab = COLOR_SELECT_STATE;
                        mPrevFragmentTab = MATTE_SELECT_STATE;
                        mNext.setVisibility(View.VISIBLE);
                        mSave.setVisibility(View.GONE);
                        FragmentTransaction ft5 = fm.beginTransaction();
                        changeFragmentOrder(ft5, mFrameTVCollagePreviewFragment, mFrameTVCollageColorSelectFragment);
                        ft5.commit();
                    } else if (mPrevFragmentTab == MATTE_SELECT_STATE) {
                        mFragmentTab = MATTE_SELECT_STATE;
                        mPrevFragmentTab = COLLAGE_INIT_STATE;
                        mNext.setVisibility(View.VISIBLE);
                        mSave.setVisibility(View.GONE);
                        FragmentTransaction ft6 = fm.beginTransaction();
                        changeFragmentOrder(ft6, mFrameTVCollagePreviewFragment, mFrameTVCollageMatteSelectFragment);
                        ft6.commit();
                    }
                    mPrevFragmentTab = COLLAGE_INIT_STATE;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Removes the step being left and shows the earlier step, which going forward had only hidden.
     * A removed fragment is created anew the next time its step is entered. A null argument is
     * skipped.
     */
    private void changeFragmentOrder(FragmentTransaction ft, Fragment past, Fragment nv) {
        if (past != null)
            ft.remove(past);
        if (nv != null)
            ft.show(nv);
    }

    /**
     * Receives the bitmap that the crop coach dialog shows later.
     */
    @Override
    public void sendBitmap(Bitmap b) {
        mFinalBitmapForCoach = b;
    }

    /**
     * Lets a fragment change the matte id that decides the layout and the id sent to the TV.
     */
    @Override
    public void sendMatte(String matte) {
        Log.d(TAG, "matte received");
        mCurrentMatte = matte;
    }

    /**
     * Shows a message with an OK button and starts mSavedCollageDialogTimer. Whether the user taps
     * OK, presses back or waits, the activity ends through sendResultToActivity. Both the saved
     * message and image load errors use this dialog, so a load error also closes the screen.
     */
    public void showAlertDialog(String msg) {
        try {
            if (isProgressDiaglogShown()) {
                hideProgressDiaglog();
            }
            String txt = getResources().getString(R.string.COM_SID_OK);
            AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(this);
            mAlertDialog.setMessage(msg).setPositiveButton(txt,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            mSavedCollageDialogTimer.cancel();
                            sendResultToActivity();
                        }
                    });
            mDialog = mAlertDialog.create();
            mDialog.show();
            // Taps outside the dialog do not close it.
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Back inside the dialog sets the result and finishes directly. The listener
                    // returns true for every key, so the dialog consumes all keys.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        sendResultToActivity();
                        mSavedCollageDialogTimer.cancel();
                        finish();
                        mDialog.dismiss();
                    }
                    return true;
                }
            });
            mSavedCollageDialogTimer.start();
        } catch (Exception e) {
            // A failure before the timer's start call leaves the timer unstarted.
            e.printStackTrace();
        }
    }

    /**
     * Shows the image coach dialog only when the preference allows it and the application has not
     * yet shown it. An existing dialog with the same tag is removed first, and
     * commitAllowingStateLoss lets the commit go through even after the activity state has been
     * saved.
     */
    public void showCoachScreen() {
        if (SmartViewApplication.getInstance().getSharedPreferences().getShowCollageImageCoach() &&
                !SmartViewApplication.getInstance().hasShownCollageImageCoach()) {
            String tag = "collageImageCoach";
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            Fragment prev = getSupportFragmentManager().findFragmentByTag(tag);
            if (prev != null) {
                transaction.remove(prev);
            }
            transaction.addToBackStack(null);

            transaction.add(FrameTVCollageImageCoachDialog.newInstance(),
                    tag).commitAllowingStateLoss();

            isCoachShowing = true;

        }
    }

    /**
     * Shows the crop coach after FrameTVConstants.SEC_500msec unless the application has recorded
     * it as shown. mFinalBitmapForCoach is read when the delayed code runs, so a bitmap from
     * sendBitmap that arrives during the delay is used.
     */
    public void showCropCoachScreen() {
        if (!SmartViewApplication.getInstance().hasShownCollageCropCoach()) {

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    Fragment prev = getSupportFragmentManager().findFragmentByTag(FrameTVCollageCropCoachDialog_TAG);
                    if (prev != null) {
                        transaction.remove(prev);
                    }
                    transaction.addToBackStack(null);

                    mFrameTVCollageCropCoachDialog = FrameTVCollageCropCoachDialog.newInstance(mFinalBitmapForCoach, false);
                    mFrameTVCollageCropCoachDialog.setMatteFeatureFlag(false);
                    transaction.add(mFrameTVCollageCropCoachDialog,
                            FrameTVCollageCropCoachDialog_TAG).commitAllowingStateLoss();
                }
            }, FrameTVConstants.SEC_500msec);
        }
    }

    /**
     * Ends the activity with result code FrameTVActivity.SHOW_SAVED_COLLAGE_REQUEST. The extra is
     * added only when a save reply has stored a content id, so its presence marks a completed
     * save.
     */
    private void sendResultToActivity() {
        Log.d(TAG, "sendResultToActivity : 200");
        Intent result = new Intent();
        if (mSavedCollageContentId != null) {
            result.putExtra("saved collage request key", 0);
        }
        setResult(FrameTVActivity.SHOW_SAVED_COLLAGE_REQUEST, result);
        finish();
    }

    /**
     * Pairs each selected image path with its slot size for the current layout, in slot order: two
     * mix entries (989 by 1391, then 1958 by 1391), three 782-pixel squares, or three 853 by 1282
     * triptych slots. Mix reads two selected images and the other layouts read three. A matte id
     * matching none of the prefixes yields an empty list, for which loadBitmaps starts no loads
     * and nothing is composed.
     */
    private List<FrameTVCollageBitmap> createFrameTVCollageBitmap() {
        Log.d(TAG, "createFrameTVCollageBitmap" + mCurrentMatte);
        List<FrameTVCollageBitmap> bitmaps = new ArrayList<>();
        if (mCurrentMatte.startsWith("mix")) {
            bitmaps.add(new FrameTVCollageBitmap(mSelectedImages.get(0).getPath(), MIX_IMG_1_W, MIX_IMG_1_H));
            bitmaps.add(new FrameTVCollageBitmap(mSelectedImages.get(1).getPath(), MIX_IMG_2_W, MIX_IMG_2_H));
        } else if (mCurrentMatte.startsWith("squares")) {
            bitmaps.add(new FrameTVCollageBitmap(mSelectedImages.get(0).getPath(), SQUARES_SZ, SQUARES_SZ));
            bitmaps.add(new FrameTVCollageBitmap(mSelectedImages.get(1).getPath(), SQUARES_SZ, SQUARES_SZ));
            bitmaps.add(new FrameTVCollageBitmap(mSelectedImages.get(2).getPath(), SQUARES_SZ, SQUARES_SZ));
        } else if (mCurrentMatte.startsWith("triptych")) {
            bitmaps.add(new FrameTVCollageBitmap(mSelectedImages.get(0).getPath(), TRYITCH_W, TRYITCH_H));
            bitmaps.add(new FrameTVCollageBitmap(mSelectedImages.get(1).getPath(), TRYITCH_W, TRYITCH_H));
            bitmaps.add(new FrameTVCollageBitmap(mSelectedImages.get(2).getPath(), TRYITCH_W, TRYITCH_H));
        }

        return bitmaps;
    }

    /**
     * Draws the three loaded images at their slot positions on a FrameTVConstants.WIDTH_4K by
     * HEIGHT_4K canvas at two bytes per pixel (ARGB_4444). The inputs are then recycled, and the
     * canvas is saved on the TV or previewed depending on isSend.
     */
    public void getSquaresBitmap(Bitmap bit1, Bitmap bit2, Bitmap bit3, boolean isSend) {
        Bitmap frameTvBitmap = Bitmap.createBitmap(FrameTVConstants.WIDTH_4K, FrameTVConstants.HEIGHT_4K, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(frameTvBitmap);
        canvas.drawBitmap(bit1, SQ_X_1, SQ_Y_1, null);
        canvas.drawBitmap(bit2, SQ_X_2, SQ_Y_2, null);
        canvas.drawBitmap(bit3, SQ_X_3, SQ_Y_3, null);
        bit1.recycle();
        bit2.recycle();
        bit3.recycle();
        if (isSend) {
            // Progress text for the save request that follows.
            mProgressDialogContent = getString(R.string.MAPP_SID_FRAMETV_SAVING_TO_THE_FRAME_DOT);
            saveCollageOnTV(Utils.getRandomUUID(), mCurrentMatte, frameTvBitmap, mFrameTvCollageResponse);
        } else {
            previewCollageImage(frameTvBitmap);
        }
    }

    /**
     * Same steps as getSquaresBitmap, using the triptych slot positions.
     */
    public void getTriptychBitmap(Bitmap bit1, Bitmap bit2, Bitmap bit3, boolean isSend) {
        Bitmap frameTvBitmap = Bitmap.createBitmap(FrameTVConstants.WIDTH_4K, FrameTVConstants.HEIGHT_4K, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(frameTvBitmap);
        canvas.drawBitmap(bit1, TR_X_1, TR_Y_1, null);
        canvas.drawBitmap(bit2, TR_X_2, TR_Y_2, null);
        canvas.drawBitmap(bit3, TR_X_3, TR_Y_3, null);
        bit1.recycle();
        bit2.recycle();
        bit3.recycle();
        if (isSend) {
            mProgressDialogContent = getString(R.string.MAPP_SID_FRAMETV_SAVING_TO_THE_FRAME_DOT);
            saveCollageOnTV(Utils.getRandomUUID(), mCurrentMatte, frameTvBitmap, mFrameTvCollageResponse);
        } else {
            previewCollageImage(frameTvBitmap);
        }
    }

    /**
     * Same steps for the two mix slots. The inputs are drawn at their own size, so only images
     * already sized to 989 by 1391 and 1958 by 1391 fill the slots exactly.
     */
    public void getMixBitmap(Bitmap bit1, Bitmap bit2, boolean isSend) {
        Bitmap frameTvBitmap = Bitmap.createBitmap(FrameTVConstants.WIDTH_4K, FrameTVConstants.HEIGHT_4K, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(frameTvBitmap);
        Log.d(TAG, "canvas " + canvas.getWidth() + "x" + canvas.getHeight());
        canvas.drawBitmap(bit1, MIX_X_1, MIX_Y_1, null);
        canvas.drawBitmap(bit2, MIX_X_2, MIX_Y_2, null);
        Log.d(TAG, "mMatte: " + mMatte);
        bit1.recycle();
        bit2.recycle();
        if (isSend) {
            mProgressDialogContent = getString(R.string.MAPP_SID_FRAMETV_SAVING_TO_THE_FRAME_DOT);
            saveCollageOnTV(Utils.getRandomUUID(), mCurrentMatte, frameTvBitmap, mFrameTvCollageResponse);
        } else {
            previewCollageImage(frameTvBitmap);
        }
    }

    /**
     * Starts one Glide load per slot and composes when the last one succeeds. Loads can finish in
     * any order, so each target stores its bitmap by index into b1, b2 or b3 and decrements
     * mSizeOfTarget; whichever finishes last calls the compose method for the current layout. A
     * failed load shows an error dialog and leaves the counter above zero, so nothing is composed
     * for that call.
     */
    private void loadBitmaps(final List<FrameTVCollageBitmap> bitmaps, final boolean isSend) {
        Log.d(TAG, "loadBitmaps");

        try {
            // The counter is set before any load starts, so a load that finishes early cannot
            // bring it to zero too soon.
            mSizeOfTarget = bitmaps.size();

            for (int i = 0; i < bitmaps.size(); i++) {
                final FrameTVCollageBitmap bit = bitmaps.get(i);
                final int targetIndex = i;
                String imgPath = bit.getPath();
                Log.d(TAG, "Loaded: target - loading " + imgPath + ", size of bitmaps : " + bitmaps.size());
                int width = bit.getWidth();
                int height = bit.getHeight();
                // Crop-adjusted sizing applies when saving, or when previewing from the crop step,
                // and only to images the user has cropped. The request size then comes from
                // Utils.getTargetImageDimenForMinimumResolution, based on the slot size, instead
                // of the slot size itself.
                if ((isSend || mPrevFragmentTab == CROP_STATE) &&
                        mFrameTVCollageImageCropFragment.isImageCropped(i)) {
                    Utils.ImageDimension targetDimensions = Utils.getTargetImageDimenForMinimumResolution(
                            imgPath,
                            bit.getWidth(),
                            bit.getHeight()
                    );
                    width = targetDimensions.mWidth;
                    height = targetDimensions.mHeight;
                }

                // Each target asks Glide for a bitmap of width by height and remembers its slot
                // through targetIndex.
                SimpleTarget target = new SimpleTarget<Bitmap>(width, height) {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        Log.d(TAG, "image size loaded: " + resource.getWidth() + "x" + resource.getHeight());
                        Log.d(TAG, "Loaded: target - " + targetIndex + " size of targets - " + targets.size());
                        mSizeOfTarget--;

                        // Cropped images are mapped into their slot through getBitmapCropped.
                        // Others are used as decoded, since the centerCrop load below has already
                        // sized them to the slot.
                        if (mCurrentMatte.startsWith("mix")) {
                            switch (targetIndex) {
                                case 0:
                                    Log.d(TAG, "mPrevFragmentTab: " + mPrevFragmentTab);
                                    if ((isSend || mPrevFragmentTab == CROP_STATE) &&
                                            mFrameTVCollageImageCropFragment.isImageCropped(targetIndex)) {
                                        Log.d(TAG, "getting cropped bitmap:b" + targetIndex + "1");
                                        b1 = getBitmapCropped(resource, targetIndex, mCurrentMatte);
                                    } else {
                                        b1 = resource;
                                    }
                                    break;

                                case 1:
                                    if ((isSend || mPrevFragmentTab == CROP_STATE) &&
                                            mFrameTVCollageImageCropFragment.isImageCropped(targetIndex)) {
                                        Log.d(TAG, "getting cropped bitmap:b" + targetIndex + "1");
                                        b2 = getBitmapCropped(resource, targetIndex, mCurrentMatte);
                                    } else {
                                        b2 = resource;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        } else if (mCurrentMatte.startsWith("squares") ||
                                mCurrentMatte.startsWith("triptych")) {
                            switch (targetIndex) {
                                case 0:
                                    if ((isSend || mPrevFragmentTab == CROP_STATE) &&
                                            mFrameTVCollageImageCropFragment.isImageCropped(targetIndex)) {
                                        Log.d(TAG, "getting cropped bitmap:b" + targetIndex + "1");
                                        b1 = getBitmapCropped(resource, targetIndex, mCurrentMatte);
                                    } else {
                                        b1 = resource;
                                    }
                                    break;

                                case 1:
                                    if ((isSend || mPrevFragmentTab == CROP_STATE) &&
                                            mFrameTVCollageImageCropFragment.isImageCropped(targetIndex)) {
                                        Log.d(TAG, "getting cropped bitmap:b" + targetIndex + "1");
                                        b2 = getBitmapCropped(resource, targetIndex, mCurrentMatte);
                                    } else {
                                        b2 = resource;
                                    }
                                    break;

                                case 2:
                                    if ((isSend || mPrevFragmentTab == CROP_STATE) &&
                                            mFrameTVCollageImageCropFragment.isImageCropped(targetIndex)) {
                                        Log.d(TAG, "getting cropped bitmap:b" + targetIndex + "1");
                                        b3 = getBitmapCropped(resource, targetIndex, mCurrentMatte);
                                    } else {
                                        b3 = resource;
                                    }
                                    break;

                                default:
                                    break;
                            }
                        }

                        // mSizeOfTarget, not the targets list, decides when all loads are done.
                        targets.remove(this);
                        Log.i(TAG, "targets left to load - " + targets.size() + " , mSizeOfTarget - " + mSizeOfTarget);
                        if (mSizeOfTarget == 0) {
                            Log.d(TAG, "Done Loading. mCurrentMatte - " + mCurrentMatte);
                            if (mCurrentMatte.startsWith("mix")) {
                                getMixBitmap(b1, b2, isSend);
                            } else if (mCurrentMatte.startsWith("squares")) {
                                getSquaresBitmap(b1, b2, b3, isSend);
                            } else if (mCurrentMatte.startsWith("triptych")) {
                                getTriptychBitmap(b1, b2, b3, isSend);
                            }
                        }
                    }

                    // On failure the progress dialog is closed and the error dialog is shown.
                    // showAlertDialog also starts the timer that ends the activity.
                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        Log.i("loadBitmaps", "Image not loaded successfully");
                        BaseActivity ma = (BaseActivity) getActivity();
                        if (((FrameTVCollageActivity) ma).isProgressDiaglogShown()) {
                            ((FrameTVCollageActivity) ma).hideProgressDiaglog();
                        }
                        targets.remove(this);
                        String msg = getResources().getString(R.string.MAPP_SID_FRAMETV_THERE_WAS_A_SYSTEM_ERROR_AGAIN_LATER);
                        showAlertDialog(msg);
                    }
                };
                targets.add(target);
                // Cropped images load without centerCrop, so the picture is not trimmed to the
                // slot's shape before getBitmapCropped places it with the user's zoom. Others are
                // center-cropped by Glide to fill the slot exactly. skipMemoryCache keeps the
                // decoded bitmaps out of Glide's memory cache, which matters because the compose
                // methods recycle them.
                if ((isSend || mPrevFragmentTab == CROP_STATE) &&
                        mFrameTVCollageImageCropFragment.isImageCropped(i)) {
                    Log.d(TAG, "loading for crop preview or save");
                    Log.d(TAG, "image size requested for cropping:" + width + "x" + height);
                    Glide.with(this).load(new File(bit.getPath())).
                            asBitmap().
                            skipMemoryCache(true).
                            override(width, height).
                            into(target);
                } else {
                    Log.d(TAG, "loading for matte or color preview");
                    Log.d(TAG, "image size requested for matte:" + width + "x" + height);
                    Glide.with(this).load(new File(bit.getPath())).
                            asBitmap().
                            centerCrop().
                            skipMemoryCache(true).
                            override(width, height).
                            into(target);

                }
            }

        } catch (Exception e) {
            // An exception while starting the loads shows the generic error dialog, which also
            // ends the activity through its timer.
            e.printStackTrace();
            Log.e("loadBitmaps", "Local Image Loading Exception : " + e.getMessage());
            showAlertDialog(getResources().getString(R.string.MAPP_SID_FRAMETV_THERE_WAS_A_SYSTEM_ERROR_AGAIN_LATER));
        }

    }

    /**
     * Redraws a loaded image into a new bitmap of its slot size, using the zoom matrix of the
     * matching image view in the crop fragment. The matrix is in view pixels, so its scale and
     * translation are multiplied by slot size over view size; rotation or skew in the matrix is
     * not carried over. The input is recycled. When the fragment has no view at that index, null
     * is returned and the input is kept.
     */
    private Bitmap getBitmapCropped(Bitmap bmpIn, int targetIndex, String currentMatte) {
        Log.d(TAG, "getBitmapCropped");
        FrameZoomImageView vw = mFrameTVCollageImageCropFragment.getImageView(targetIndex);
        if (vw != null) {
            Matrix m = vw.getM();
            int vW = vw.getWidth();
            int vH = vw.getHeight();

            // These slot sizes repeat the MIX_, SQUARES_SZ and TRYITCH_ constants. Any layout not
            // starting with mix or squares is treated as triptych.
            float scale_x = 1;
            float scale_y = 1;
            int Dest_W = 782;
            int Dest_H = 782;
            if (currentMatte.startsWith("mix")) {
                if (targetIndex == 0) {
                    scale_x = 989f / vW;
                    scale_y = 1391f / vH;
                    Dest_W = 989;
                    Dest_H = 1391;
                } else {
                    scale_x = 1958f / vW;
                    scale_y = 1391f / vH;
                    Dest_W = 1958;
                    Dest_H = 1391;
                }

            } else if (currentMatte.startsWith("squares")) {
                scale_x = 782f / vW;
                scale_y = 782f / vH;
                Dest_W = 782;
                Dest_H = 782;
            } else {
                scale_x = 853f / vW;
                scale_y = 1282f / vH;
                Dest_W = 853;
                Dest_H = 1282;
            }

            Log.d(TAG, "scale x" + scale_x);
            Log.d(TAG, "scale y" + scale_y);
            Paint pnt = new Paint();
            pnt.setFilterBitmap(true);
            float[] values = new float[9];
            m.getValues(values);
            for (float mval : values) {
                Log.d(TAG, "mval:" + mval);
            }
            // Map the view's zoom matrix onto the destination image size
            Matrix mNew = new Matrix();
            // Example: a 500-pixel-wide view in the first mix slot gives scale_x = 989 / 500 =
            // 1.978. A view matrix with x scale 1.2 and x translation −40 then becomes x scale
            // 2.3736 and x translation −79.12 in slot pixels. The scale is applied first and the
            // translation after, so the translation is not scaled again.
            mNew.postScale(values[Matrix.MSCALE_X] * scale_x, values[Matrix.MSCALE_Y] * scale_y);
            mNew.postTranslate(values[Matrix.MTRANS_X] * scale_x, values[Matrix.MTRANS_Y] * scale_y);
            // The output uses ARGB_4444, as the collage canvas does.
            Bitmap dest = Bitmap.createBitmap(Dest_W, Dest_H, Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(dest);
            canvas.drawBitmap(bmpIn, mNew, pnt);
            bmpIn.recycle();
            Log.d(TAG, "dest x" + dest.getWidth());
            Log.d(TAG, "dest y" + dest.getHeight());
            return dest;
        } else return null;

    }

    /**
     * Returns this activity, so clicks that the base class routes through this listener arrive in
     * onClick.
     */
    @Override
    protected View.OnClickListener provideOnClickListener() {
        return this;
    }
}
