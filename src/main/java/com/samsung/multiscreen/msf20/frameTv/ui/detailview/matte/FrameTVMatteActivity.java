/*
 * Lets the user pick a matte style and colour for one photo, preview it on the TV and save it
 * there. onCreate runs initView, which takes the selected item from the intent extras (either a
 * phone Media or a TV FrameContentItem). It then builds the matte ids the image qualifies for with
 * generateMatteImagesMap and wires a ViewPager and a horizontal colour RecyclerView that share one
 * index, mSelectedMatte. Preview and save requests go through base-class calls that all report to
 * mFrameTvMatteResponse, while TV broadcasts arrive in getFrameTVBroadcastMessage. Both of these
 * clear mPreviewPrepare, which blocks back, exit, next and save while a preview is being set up.
 * Some phone previews are decoded with Glide, masked on a Canvas and sent as a bitmap, and a
 * finished save returns REFRESH_MATTE_COMMAND to the caller.
 */
package com.samsung.multiscreen.msf20.frameTv.ui.detailview.matte;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.activities.BaseActivity;
import com.samsung.multiscreen.msf20.frameTv.FrameTVBaseActivity;
import com.samsung.multiscreen.msf20.frameTv.FrameTVResult;
import com.samsung.multiscreen.msf20.frameTv.data.FrameTVContentInterface;
import com.samsung.multiscreen.msf20.frameTv.data.FrameTVContentsDataManager;
import com.samsung.multiscreen.msf20.frameTv.db.FrameToPhoneMapHelper;
import com.samsung.multiscreen.msf20.frameTv.ui.FrameTVAlert;
import com.samsung.multiscreen.msf20.frameTv.ui.TimedDialogHandler;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVConstants;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVImageLoader;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVMatteCreator;
import com.samsung.multiscreen.msf20.frameTv.ui.collageview.fragments.FrameTVCollageImageCropFragment;
import com.samsung.multiscreen.msf20.frameTv.ui.detailview.FrameTVSinglePhotoViewAdapter;
import com.samsung.multiscreen.msf20.multiscreen.frame.FrameContentItem;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameDataResponse;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.utils.Utils;
import com.samsung.multiscreen.msf20.views.ResourceUtils;
import com.samsung.multiscreen.msf20.views.TextView400;
import com.samsung.multiscreen.msf20.views.TextView600;
import com.samsung.smartview.multimedia.model.Media;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click listener for every button here and for the colour list items, and implements
 * FrameTVContentInterface so FrameTVContentsDataManager can notify it between registration in
 * onCreate and removal in onDestroy.
 */
public class FrameTVMatteActivity extends FrameTVBaseActivity implements View.OnClickListener, FrameTVContentInterface {
    private static final String TAG = "FrameTVMatteActivity";
    private ImageView mPreviewMatteView;

    /**
     * Maps a matte type such as "modern" to the matte ids added under it; it is rebuilt from
     * scratch on each generateMatteImagesMap call.
     */
    private Map<String , List<String>> mMatteImageMap;

    private ImageView mMattePreviewCenterImage;
    private ImageView mPreviewShadowBoxImage;

    /**
     * Ordered matte ids offered to the user, such as "none" or "shadowbox_polar"; the pager pages,
     * colour list items and ellipses all follow this order, and mSelectedMatte indexes into it.
     */
    private List<String> mAvailableMatteType;
    /**
     * initView sets exactly one of mFrameContentItem (content already on the TV) and
     * mSelectedMedia (a photo on the phone); the other stays null, and most branches below test
     * which one is set.
     */
    private FrameContentItem mFrameContentItem;
    private Media mSelectedMedia;

    /**
     * Matte id of the most recent preview; the save button and the crop screen use this rather
     * than the current pager selection.
     */
    private String mPreviewMatteId;
    /**
     * Set by startPreviewByColorSelector so hidePreviewPage returns the user to the colour
     * selector instead of the main matte page.
     */
    private boolean mIsPreviewByColorSelector;
    private String mCategoryName;
    private String mSelectedMatteName;

    /**
     * Current and previous pager positions, kept so updateMattePosition can reset the old ellipse
     * before marking the new one.
     */
    private int mSelectedMattePosition = FrameTVConstants.INT_ZERO;
    private int mPreviousMattePosition = FrameTVConstants.INT_ZERO;

    // Matte Color RecyclerView
    public static int SELECTED_MATTE_COLOR_WIDTH = Utils.convertWidthPixelValue(R.dimen.dimen_134dp_w);
    /**
     * These public sizes, with the selected width declared just above, are computed once when the
     * class loads; only the selected width is used here, to centre the chosen colour item.
     */
    public static int SELECTED_MATTE_COLOR_HEIGHT = Utils.getAdaptiveHeightValue(212);
    public static int UNSELECTED_MATTE_COLOR_WIDTH  = Utils.convertWidthPixelValue(R.dimen.dimen_107dp_w);
    public static int UNSELECTED_MATTE_COLOR_HEIGHT = Utils.getAdaptiveHeightValue(192);

    /**
     * Used as the request code for the crop screen and as the result code this activity returns,
     * with REFRESH_MATTE_KEY carrying the boolean extra in both directions.
     */
    public static int REFRESH_MATTE_COMMAND = 101;
    public static String REFRESH_MATTE_KEY = "REFRESH_MATTE_KEY";

    private ImageView mNextArrow;

    private View mMatteColorSelectorLayout;

    /**
     * One indicator ImageView per entry of mAvailableMatteType, in the same order.
     */
    private List<ImageView> mEllipseList;

    private int mPreviousSelectedMatte;
    /**
     * Index into mAvailableMatteType shared by the pager, the colour list, onClick and loadBitmap;
     * mPreviousSelectedMatte is only written.
     */
    private int mSelectedMatte;

    /**
     * Item position and tab read from the intent; together with mCategoryName they locate the item
     * in FrameTVContentsDataManager and are passed on to the adapters and fragments.
     */
    private int mSelectedPosition;
    private int mTabPosition;
    private Button mPreviewCancel;
    private FrameTVMatteColorSelectorFragment mFrameTVMatteColorSelectorFragment;
    private LinearLayoutManager mLinearLayoutManager;
    private FrameTVSinglePhotoViewAdapter mFrameTVSinglePhotoViewAdapter;
    private RecyclerView mRecyclerView;
    private ViewPager mImageListsViewPager;

    private TextView400 mPurchaseTextLine2;
    private View mMatteContentLayout;
    private View mMattePreviewLayout;
    private View mMatteCropLayout;
    private ProgressBar mPreviewProgressBar;
    private TextView mSaveButton;
    private FrameTVMattePagerAdapter mFrameTVMattePagerAdapter;
    /**
     * True from previewSelectedImage until the TV answers, loading fails or an error arrives;
     * while true, back, exit, next and save taps return early.
     */
    private boolean mPreviewPrepare;
    private final static String MATTE_COLOR_SELECTOR_FRAGMENT_TAG = "matte color selector fragment tag";
    private final static String MATTE_CROP_SELECTOR_FRAGMENT_TAG = "matte crop selector fragment tag";

    private FrameTVCollageImageCropFragment mFrameTVCollageImageCropFragment;
    private Bitmap mBitmap;

    /**
     * Only logged.
     */
    private String mNewSavedFrameContentItem = null;
    /**
     * Value of the "color_type" extra, handed unchanged to the colour selector fragment.
     */
    private String matteId;
    /**
     * Dialog shown after a successful save; both its button and mSavedCollageDialogTimer dismiss
     * it.
     */
    private AlertDialog mDialog;

    /**
     * Single callback for every preview, stop, save and matte-change request sent from here; each
     * handler switches to the UI thread before touching views.
     */
    private FrameDataResponse mFrameTvMatteResponse = new FrameDataResponse() {
        @Override
        public void onResponse(String requestId, final String response, final List<FrameContentItem> frameContentItems) {
            Log.d(TAG, "onResponse - matte : " + response);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Dispatches on the TV's reply text; replies not listed are ignored.
                    switch (response) {
                    case "image_previewed":
                    case "image_showed":
                        // Marks the preview as started by this screen, so the next
                        // "preview_started" broadcast takes the confirmed-preview branch in
                        // getFrameTVBroadcastMessage.
                        mIsPreviewBroadCastRxBlocked = true;
                        break;

                    // Stopping a preview only hides the preview page if it is still on screen, so
                    // a late reply does not reset a screen that has already moved on.
                    case "preview_stopped":
                        cancelProgressTimer();
                        if (mPreviewMatteView != null && mPreviewMatteView.isShown()) {
                            hidePreviewPage();
                            hideProgressDiaglog();
                        }
                        break;

                    case "matte_changed":
                        hideProgressDiaglog();
                        if (mFrameContentItem != null) {
                            // Copies the new matte id from the first returned item into the local
                            // item so it shows the saved matte, then confirms with the saved
                            // dialog.
                            mFrameContentItem.setMatteID(frameContentItems.get(FrameTVConstants.FIRST_INDEX_VALUE).getMatteID());
                            String savedMessage = getResources().getString(R.string.MAPP_SID_FRAMETV_THE_PHOTO_HAS_BEEN_SAVED_TO_THE_FRAME);
                            showAlertDialog(savedMessage);
                        }
                        break;

                    case "image_added":
                        Handler handler = new Handler();
                        // A phone photo became new TV content: its TV images are force-reloaded,
                        // and the confirmation waits FrameTVConstants.SEC_2 on the main looper.
                        FrameTVImageLoader.loadForceTVImages(frameContentItems.get(FrameTVConstants.FIRST_INDEX_VALUE));
                        // Give the TV images time to reload before confirming the save
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isProgressDiaglogShown()) {
                                    hideProgressDiaglog();
                                }
                                String savedMessage = getResources().getString(R.string.MAPP_SID_FRAMETV_THE_PHOTO_HAS_BEEN_SAVED_TO_THE_FRAME);
                                showAlertDialog(savedMessage);
                            }
                        }, FrameTVConstants.SEC_2);
                        break;

                    default:
                        break;
                    }
                }
            });
        }

        @Override
        public void onError(final String requestId, final String errorCode, final String errorMessage) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Any failed request clears mPreviewPrepare so navigation works again, returns
                    // to the matte page and shows the base-class error display.
                    mPreviewPrepare = false;
                    hidePreviewPage();
                    hideProgressDiaglog();
                    displayTVError(BaseActivity.getActivity(), requestId, errorCode, errorMessage);
                }
            });
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registration with the data manager happens only if initView succeeds; on failure the
        // activity has already called finish or shown an alert configured to finish it.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.frametv_matte_fragment);

        FrameTVResult ret = initView(getIntent());
        if(ret != FrameTVResult.ERROR_NONE){
            Log.e(TAG, "onCreate:initView failed : ret " + ret);
            return;
        }
        FrameTVContentsDataManager.registerContentsUploadSubscribtion(this);
    }


    @Override
    protected void onDestroy() {
        FrameTVContentsDataManager.UnregisterContentsUploadSubscribtion(this);
        super.onDestroy();
    }


    @Override
    public void onBackPressed() {
        // Back is ignored while a preview is being set up; otherwise it closes, in order, an open
        // preview (telling the TV to stop), then the colour selector, and only then the activity.
        if(mPreviewPrepare){
            return;
        }
        if(mPreviewMatteView != null && mPreviewMatteView.isShown()){
            hidePreviewPage();
            stopPreviewOnTV(Utils.getRandomUUID(), mFrameTvMatteResponse);
            hideProgressDiaglog();
        }else if(mMatteColorSelectorLayout != null && mMatteColorSelectorLayout.isShown()){
            hideMatteColorSelector();
        }else{
            super.onBackPressed();
        }
    }


    @Override
    protected void getFrameTVBroadcastMessage(String label, String message, String requestId, Intent intent) {
        // A "preview_started" arriving before this screen's own "image_previewed"/"image_showed"
        // reply, while the preview page is up, closes the preview page.
        if(label.equalsIgnoreCase("preview_started") && !mIsPreviewBroadCastRxBlocked && mMattePreviewLayout.isShown()){
            mPreviewPrepare = false;
            hidePreviewPage();
        }else if(label.equalsIgnoreCase("preview_started") && mIsPreviewBroadCastRxBlocked){
            mPreviewPrepare = false;
            hideMatteContent();
            timer.start();
            mIsPreviewBroadCastRxBlocked = false;
        }else
            if(label.equals("image_selected")) {
                // A missing "is_shown" extra counts as shown; when the TV shows another image, an
                // open preview is closed unless one is still being prepared.
                boolean imageShown = intent.getBooleanExtra("is_shown", true);
                // TV shown the preview of another image...
                if (imageShown) {
                    if (mMattePreviewLayout != null && mMattePreviewLayout.isShown() && !mPreviewPrepare) {
                        cancelProgressTimer();
                        hidePreviewPage();
                    }
                }
            }else {
                super.getFrameTVBroadcastMessage(label, message, requestId, intent);
            }
    }


    /**
     * Reads the position extras, resolves the selected item and builds the matte list before
     * inflating anything, because the ellipses and both adapters are sized from
     * mAvailableMatteType.
     */
    private FrameTVResult initView(Intent intent) {
        if(intent != null){
            mTabPosition = intent.getIntExtra("tab_position", FrameTVConstants.FIRST_INDEX_VALUE);
            mSelectedPosition = intent.getIntExtra("pos key", FrameTVConstants.FIRST_INDEX_VALUE);
            mCategoryName = intent.getStringExtra("category name key");
            matteId=intent.getStringExtra("color_type");
        }
        Log.d(TAG, " page : " + mTabPosition + ", mSelectedPosition : " + mSelectedPosition + " , mCategoryName : " + mCategoryName);

        // On tab 1, categories other than the three TV-side gallery categories hold phone photos,
        // so the item comes from the local photo map; every other case reads a TV content item.
        if(mTabPosition == 1 && 
            !mCategoryName.equals(FrameTVContentsDataManager.MY_GALLERY_PHOTOS_ON_TV_CATEGORY_NAME) &&
            !mCategoryName.equals(FrameTVContentsDataManager.MY_GALLERY_PURCHASED_ARTWORK_CATEGORY_NAME) &&
            !mCategoryName.equals(FrameTVContentsDataManager.MY_GALLERY_RECENTLY_SET_CATEGORY_NAME)){     
            mSelectedMedia = FrameTVContentsDataManager.getmLocalPhotosMap(mCategoryName).get(mSelectedPosition);
        }else {
            mFrameContentItem = FrameTVContentsDataManager.getContentItemList(mTabPosition, mCategoryName).get(mSelectedPosition);
        }

        FrameTVResult result = generateMatteImagesMap();
        if (FrameTVResult.ERROR_NONE != result) {
            Log.e(TAG, "generateMatteImagesMap failed : error : " + result);
            return result;
        }
        mFABRemote.setVisibility(View.GONE);
        mRemoteFragmentLayout = findViewById(R.id.remote_fragment);
        ImageView exitButton = (ImageView) findViewById(R.id.frametv_artwork_exit);
        exitButton.setOnClickListener(this);

        mSaveButton = (TextView) findViewById(R.id.frametv_send_matte_change);
        mSaveButton.setOnClickListener(this);
        // Save stays hidden until startPreviewByColorSelector reveals it for mattes that need no
        // crop step.
        mSaveButton.setVisibility(View.GONE);

        mPreviewButton = (Button) findViewById(R.id.frametv_matte_preview);
        mPreviewButton.setOnClickListener(this);

        mPreviewProgressBar = (ProgressBar) findViewById(R.id.frametv_preview_progressbar);

        mMatteContentLayout = findViewById(R.id.frametv_matte_content_layout);
        mMattePreviewLayout = findViewById(R.id.frametv_artwork_purchase_layout);

        mMattePreviewCenterImage = (ImageView) findViewById(R.id.frametv_preview_image);
        mPreviewShadowBoxImage = (ImageView) findViewById(R.id.frametv_preview_shadowbox_image);
        mPurchaseTextLine1 = (TextView400) findViewById(R.id.frametv_purchase_text_line1);
        mPurchaseTextLine2 = (TextView400) findViewById(R.id.frametv_purchase_text_line2);

        // One ellipse indicator per available matte type
        LinearLayout ellipseLayout = (LinearLayout) findViewById(R.id.ellipse_layout);
        // Guards the case where no matte id was added; the activity finishes and the caller gets
        // ERROR_NO_AVAILABLE_MATTES.
        if(mAvailableMatteType == null || mAvailableMatteType.isEmpty()){
            Log.i(TAG, "No valid Matte Types");
            finish();
            return FrameTVResult.ERROR_NO_AVAILABLE_MATTES;
        }

        // The ellipse row is filled to match the matte list and then hidden; updateMattePosition
        // still updates the hidden views.
        mEllipseList =  new ArrayList<ImageView>();
        for(int i=0 ; i< mAvailableMatteType.size() ;i++){
            ImageView imageView = new ImageView(getApplicationContext());
            LinearLayout.LayoutParams ellipseParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ellipseParam.height = ResourceUtils.getDimension(R.dimen.dimen_7dp_h);
            ellipseParam.width = ResourceUtils.getDimension(R.dimen.dimen_7dp_w);
            ellipseParam.setMargins(0, 0, ResourceUtils.getDimension(R.dimen.dimen_6dp_w), 0);
            imageView.setLayoutParams(ellipseParam);
            imageView.setImageResource(R.drawable.frametv_ellipse_not_selected);
            ellipseLayout.addView(imageView);
            mEllipseList.add(imageView);
        }
        ellipseLayout.setVisibility(View.GONE);

        View tapLabelView = findViewById(R.id.tab_label);
        tapLabelView.setVisibility(View.GONE);
        // The tab label is shown only for phone photos.
        if(FrameTVContentsDataManager.getViewType(mTabPosition, mCategoryName) == FrameTVConstants.VIEW_TYPE_PHONE_IMAGE) {
            tapLabelView.setVisibility(View.VISIBLE);
        }

        // Starts on position 0, the first matte id in the list.
        mSelectedMatteName = mAvailableMatteType.get(mSelectedMattePosition);

        mImageListsViewPager = (ViewPager) findViewById(R.id.frametv_center_image);
        mFrameTVMattePagerAdapter = new FrameTVMattePagerAdapter(getSupportFragmentManager(), mAvailableMatteType, mTabPosition, mCategoryName, mSelectedPosition);
        mImageListsViewPager.setAdapter(mFrameTVMattePagerAdapter);

        mProgressBar = (ProgressBar) findViewById(R.id.frametv_artwork_progress_bar);

        // Swiping the pager copies the new position into mSelectedMatte and the name, then
        // re-syncs the ellipses and colour list; notifyDataSetChanged makes the pager rebuild its
        // pages.
        mImageListsViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mSelectedMattePosition = position;
                mSelectedMatte = mSelectedMattePosition;
                mSelectedMatteName = mAvailableMatteType.get(mSelectedMattePosition);
                updateMattePosition();
                selectedColorPosition();

                mImageListsViewPager.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        mNextArrow = (ImageView) findViewById(R.id.frametv_next_arrow);
        mNextArrow.setOnClickListener(this);

        // Matte Color Recycler View
        mMatteColorSelectorLayout = findViewById(R.id.frametv_matte_color_fragment);
        mRecyclerView = (RecyclerView) findViewById(R.id.frametv_matte_color_recycler);
        mLinearLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);

        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.setHasFixedSize(true);

        List<String> shadowBox = mMatteImageMap.get("shadowbox");

        // The colour list shows the same matte ids; its items click back into onClick with id
        // frametv_single_view_selected and a string tag holding the item index.
        mFrameTVSinglePhotoViewAdapter = new FrameTVSinglePhotoViewAdapter(FrameTVConstants.VIEW_TYPE_MATTE_MATTE_SELECTOR_IMAGE,
                this, null, null, mAvailableMatteType);
        mRecyclerView.setAdapter(mFrameTVSinglePhotoViewAdapter);

        // Brings the colour list and ellipses in line with the initial selection before the screen
        // appears.
        selectedColorPosition();
        updateMattePosition();

        mPreviewMatteView = (ImageView) findViewById(R.id.frametv_preview_matte);
        mPreviewCancel = (Button) findViewById(R.id.frametv_preview_cancel_button);
        mPreviewCancel.setOnClickListener(this);
        
        return FrameTVResult.ERROR_NONE;
    }


    /**
     * Teardown hook from the base class: Glide.clear cancels pending loads into the two preview
     * ImageViews before their references drop, and any colour selector fragment is removed.
     */
    @Override
    protected void resetFields() {
        mCategoryName = null;
        mEllipseList = null;
        mImageListsViewPager = null;
        mRecyclerView = null;
        mMatteImageMap = null;
        mFrameTVMattePagerAdapter = null;
        mFrameTVSinglePhotoViewAdapter = null;
        mSelectedMatteName = null;

        mSelectedMedia = null;
        mFrameContentItem = null;
        mAvailableMatteType = null;
        mMatteContentLayout = null;
        mMattePreviewLayout = null;
        mMatteCropLayout = null;
        mPreviewProgressBar = null;
        if(mMattePreviewCenterImage != null){
            Glide.clear(mMattePreviewCenterImage);
            mMattePreviewCenterImage = null;
        }
        if(mPreviewShadowBoxImage != null){
            Glide.clear(mPreviewShadowBoxImage);
            mPreviewShadowBoxImage = null;
        }
        mMatteColorSelectorLayout = null;

        mSaveButton = null;
        mNextArrow = null;
        mPreviewMatteId = null;
        mPreviewCancel = null;
        mPurchaseTextLine2 = null;
        if(mFrameTVMatteColorSelectorFragment != null){
            removeFragment(this, mFrameTVMatteColorSelectorFragment);
            mFrameTVMatteColorSelectorFragment = null;
        }
        mLinearLayoutManager = null;
    }


    /**
     * The previous ellipse is reset before the new one is set, so when both positions match the
     * indicator ends up selected. Example: moving from 0 to 2 clears ellipse 0, marks ellipse 2
     * and stores 2.
     */
    private void updateMattePosition() {
        mEllipseList.get(mPreviousMattePosition).setImageResource(R.drawable.frametv_ellipse_not_selected);
        mEllipseList.get(mSelectedMattePosition).setImageResource(R.drawable.frametv_ellipse_selected);
        mPreviousMattePosition = mSelectedMattePosition;
    }

    /**
     * Highlights mSelectedMatte in the colour list and scrolls it so its left edge sits at (screen
     * width - selected item width) / 2, centring it. Example: a 1080-pixel screen and a 300-pixel
     * item give an offset of 390.
     */
    private void selectedColorPosition() {
        Log.d(TAG, "selectedColorPosition : " + mSelectedMatte);
        TextView600 textView = (TextView600) findViewById(R.id.frametv_matte_step_three);
        textView.setVisibility(View.VISIBLE);
        mFrameTVSinglePhotoViewAdapter.setItemPosition(mSelectedMatte);
        // Reads the width from the application's display metrics, not this activity's.
        int midDivision = (SmartViewApplication.getInstance().getApplicationContext().getResources().getDisplayMetrics().widthPixels - SELECTED_MATTE_COLOR_WIDTH) / 2;
        mLinearLayoutManager.scrollToPositionWithOffset(mSelectedMatte, midDivision);
        mPreviousSelectedMatte = mSelectedMatte;
        mFrameTVSinglePhotoViewAdapter.notifyDataSetChanged();
    }

    /**
     * Appends the id to its type's list, creating the list on first use; the shared list gets the
     * id only once, so repeated calls with "shadowbox_polar" add one entry.
     */
    private void addMatteListsOnMatteMap(String matteType, String matteId) {
        Log.d(TAG, "Added Matte type : " + matteType +" , matteId : " + matteId);
        if(mMatteImageMap.get(matteType) == null){
            mMatteImageMap.put(matteType, new ArrayList<String>());
        }
        mMatteImageMap.get(matteType).add(matteId);

        if(!mAvailableMatteType.contains(matteId)) {
            mAvailableMatteType.add(matteId);
        }
    }

    /**
     * Builds the matte ids offered for the selected image, with "none" first when the image is
     * large enough, then the candidates below in their listed order. It fails before touching the
     * map when no image path or URL exists, or when a phone image is unsupported.
     */
    private FrameTVResult generateMatteImagesMap() {
        List<String> matteLists = new ArrayList<String>();
        matteLists.add("panoramic_polar");
        matteLists.add("shadowbox_polar");
        matteLists.add("modern_polar");
        matteLists.add("triptych_polar");
        String url = null;
        if(mSelectedMedia != null){
            url = mSelectedMedia.getPath();
        }else if(mFrameContentItem != null){
            url = mFrameContentItem.getIconUrl();
        }
        Log.d(TAG, "matteLists - " + matteLists + ", url - " + url + " mFrameContentItem - " + mFrameContentItem + ", mSelectedMedia - "
                + mSelectedMedia + ", mFrameContentItem - " + mFrameContentItem);
        if(url == null){
            Log.e(TAG, "MatteList is null");
            return FrameTVResult.ERROR_FRAME_UNKNOWN;
        }
        int viewType = FrameTVContentsDataManager.getViewType(mTabPosition, mCategoryName);
        // An unsupported phone image gets a timed alert configured to finish the activity, and
        // ERROR_UNSUPPORTED_IMAGE stops initView.
        if(viewType == FrameTVConstants.VIEW_TYPE_PHONE_IMAGE && !Utils.isSupportedImage(url)){
            Log.d(TAG, "generateMatteImagesMap : Unsupported image");
            FrameTVAlert unsupportedAlert = new FrameTVAlert(this, R.string.MAPP_SID_FRAMETV_THIS_IMAGE_IS_TOO_SMALL_FOR_A_MATTE, null);
            unsupportedAlert.showNegativeButton(false).showPositiveButton(true).title(R.string.MAPP_SID_FRAMETV_UNAVAILABLE).finishActivity(true).timeout(FrameTVConstants.DELAY_DIALOG_DISMISS_8000);
            unsupportedAlert.show();
            return FrameTVResult.ERROR_UNSUPPORTED_IMAGE;
        }

        mMatteImageMap = new HashMap();
        mAvailableMatteType = new ArrayList<String>();

        // A TV item whose saved matte id is not "none", modern or shadowbox is offered only its
        // own type: the segment of the id at FIRST_INDEX_VALUE after splitting on "_", with
        // "_polar" appended, and nothing else.
        if(mFrameContentItem != null && !mFrameContentItem.getMatteID().startsWith("none")
                && !mFrameContentItem.getMatteID().contains("modern")
                && !mFrameContentItem.getMatteID().contains("shadowbox")){
            String matteType = mFrameContentItem.getMatteID().split("_")[FrameTVConstants.FIRST_INDEX_VALUE];
            // Always true here, since ids starting with "none" were excluded above.
            if(!mFrameContentItem.getMatteID().equals("none")){
                addMatteListsOnMatteMap(matteType, matteType + "_polar");
            }
            return FrameTVResult.ERROR_NONE;
        }
        
        if(viewType == FrameTVConstants.VIEW_TYPE_PHONE_IMAGE){
            // Phone photo sizes come first from the orientation-aware reader; if it returns the
            // default width and height, the size is read again with BitmapFactory.
            Utils.ImageDimension imageDimen = Utils.getCameraPhotoOrientation(url);
            int width = imageDimen.mWidth;
            int height = imageDimen.mHeight;
            if(width == Utils.DEFAULT_WIDTH && height == Utils.DEFAULT_HEIGHT){
                imageDimen = Utils.getImageDimensionWithBitmapFactory(url);
                width = imageDimen.mWidth;
                height = imageDimen.mHeight;
            }
            // "none" (no matte) is offered only when both sides reach the NO_MATTE minimums;
            // smaller images must take a matte.
            if(width < FrameTVConstants.NO_MATTE_MIN_WIDTH || height < FrameTVConstants.NO_MATTE_MIN_HEIGHT){
            }else{
                mAvailableMatteType.add("none");
            }
        }else{
            if(mFrameContentItem.getWidth() < FrameTVConstants.NO_MATTE_MIN_WIDTH ||
                    mFrameContentItem.getHeight() < FrameTVConstants.NO_MATTE_MIN_HEIGHT){
            }else{
                mAvailableMatteType.add("none");
            }
        }
        // Shadowbox is always added, modern needs isValidForMatte, and panoramic and triptych need
        // both a phone photo and a valid check. Example: a large phone photo passing every check
        // yields none, panoramic_polar, shadowbox_polar, modern_polar, triptych_polar.
        Iterator<String> ite = matteLists.iterator();
        while(ite.hasNext()){
            String matteId = ite.next();
            Log.d(TAG, "matteId : " + matteId);
            if(matteId.contains("modern") && Utils.isValidForMatte(url, mFrameContentItem, "modern")){
                addMatteListsOnMatteMap("modern", matteId);
            }else if(matteId.contains("shadowbox")){
                addMatteListsOnMatteMap("shadowbox", matteId);
            }else if(matteId.contains("panoramic") && viewType == FrameTVConstants.VIEW_TYPE_PHONE_IMAGE && 
                    Utils.isValidForMatte(url, mFrameContentItem, "panoramic")){
                addMatteListsOnMatteMap("panoramic", matteId);
            }else if(matteId.contains("triptych")  && viewType == FrameTVConstants.VIEW_TYPE_PHONE_IMAGE 
                    && Utils.isValidForMatte(url, mFrameContentItem, "triptych")){
                addMatteListsOnMatteMap("triptych", matteId);
            }
        }
        return FrameTVResult.ERROR_NONE;
    }

    /**
     * Previews a matte picked in the colour selector. Phone photos with any matte except shadowbox
     * get the next arrow, which leads to cropping; everything else gets the save button. The
     * selector is then hidden and the preview starts.
     */
    protected void startPreviewByColorSelector(String matteId) {
        mPreviewMatteId = matteId;
        if(FrameTVContentsDataManager.getViewType(mTabPosition, mCategoryName) == FrameTVConstants.VIEW_TYPE_PHONE_IMAGE 
            && !matteId.startsWith("shadowbox")){
            mSaveButton.setVisibility(View.GONE);
            mNextArrow.setVisibility(View.VISIBLE);
        }else{
            mNextArrow.setVisibility(View.GONE);
            mSaveButton.setVisibility(View.VISIBLE);
        }
        mIsPreviewByColorSelector = true;
        mMatteColorSelectorLayout.setVisibility(View.GONE);
        previewSelectedImage(matteId);
    }

    /**
     * TV content only has its matte id changed, while a phone photo is uploaded with the matte,
     * and the reply arrives in mFrameTvMatteResponse. When neither item is set, nothing is sent.
     */
    protected void sendMatteSaveRequest(String matteId) {

        if(mFrameContentItem != null) {
            // The progress text is set before the request so the base class shows it while saving.
            mProgressDialogContent = getString(R.string.MAPP_SID_FRAMETV_SAVING_TO_THE_FRAME_DOT);
            changeMatteId(Utils.getRandomUUID(), matteId, mFrameContentItem.getContentId(), mFrameTvMatteResponse);
        } else if (mSelectedMedia != null) {
            if(Utils.isSupportedImage(mSelectedMedia.getPath())){
                // Add the Photo on the TV.
                saveImageToTV(Utils.getRandomUUID(), matteId, null, mSelectedMedia, mFrameTvMatteResponse);
            }else{
                Log.d(TAG, "Image is too small for TV: min is 320 X 180");
                String title = getResources().getString(R.string.MAPP_SID_FRAMETV_UNABLE_TO_SAVE_THE_IMAGE_TO_THE_FRAME);
                // Photos that fail the size check get a timed error dialog and nothing is sent.
                showErrorAlertDialog(title, R.string.MAPP_SID_FRAMETV_THIS_IMAGE_SIZE_IS_NOT_SUPPORTED, FrameTVConstants.DELAY_DIALOG_DISMISS_8000);
            }
        }
    }

    @Override
    public void onClick(View view) {
        Log.d(TAG, "mMatteImageMap : " + mMatteImageMap + ", mSelectedMatteName : " + mSelectedMatteName);
        // The current matte id is read on every click, before the switch, so mSelectedMatte must
        // index a valid entry even for clicks that do not use it.
        String selectedMatteId = mAvailableMatteType.get(mSelectedMatte);
        Log.d(TAG, "selectedMatteId : " + selectedMatteId);
        switch (view.getId()) {
        case R.id.frametv_artwork_exit:
            if(mPreviewPrepare){
                return;
            }
            // Restores the next-arrow listener that launchMatteColorSelector detaches, then either
            // closes an open preview (stopping it on the TV) or finishes.
            mNextArrow.setOnClickListener(this);
            Log.d(TAG, "Disable Activity Next Button");
            if(mMattePreviewLayout.isShown()){
                hidePreviewPage();
                stopPreviewOnTV(Utils.getRandomUUID(), mFrameTvMatteResponse);
                hideProgressDiaglog();
            }else {
                finishActivity();
            }
            break;

        case R.id.frametv_matte_preview:
            Log.d(TAG, "Selected Matte Id : " + selectedMatteId);
            // Records the id before previewing, so a later save or crop applies the matte that was
            // previewed.
            mPreviewMatteId = selectedMatteId;
            previewSelectedImage(selectedMatteId);
            break;

        case R.id.frametv_next_arrow:
            Log.d(TAG, "onClick - R.id.frametv_next_arrow: mPreviewPrepare - " + mPreviewPrepare + ", mPreviewMatteView - " +
                    mPreviewMatteView + ", mMatteColorSelectorLayout - " + mMatteColorSelectorLayout);
            if (mPreviewPrepare) {
                return;
            }
            // An open preview is closed and stopped on the TV before moving on.
            if(mMattePreviewLayout.isShown()){
                hidePreviewPage();
                stopPreviewOnTV(Utils.getRandomUUID(), mFrameTvMatteResponse);
                hideProgressDiaglog();
            }
            // With the colour selector showing, next opens the crop screen for the last previewed
            // matte; otherwise it opens the selector and detaches its own listener so repeated
            // taps cannot stack selectors.
            if (mMatteColorSelectorLayout != null && (mMatteColorSelectorLayout == null || mMatteColorSelectorLayout.isShown())) {
                Log.d(TAG, "onClick: showCropFragment with " + mPreviewMatteId);
                showCropFragment(mPreviewMatteId);
            } else {
                launchMatteColorSelector();
                mNextArrow.setOnClickListener(null);
                Log.d(TAG, "Disable Activity Next Button");
            }
            break;

        case R.id.frametv_preview_cancel_button:
            // Only asks the TV to stop; the preview page closes when the "preview_stopped" reply
            // arrives.
            if (mMattePreviewLayout.isShown()) {
                stopPreviewOnTV(Utils.getRandomUUID(), mFrameTvMatteResponse);
                hideProgressDiaglog();
            }
            break;
        
        case R.id.frametv_send_matte_change:
            if(mPreviewPrepare){
                return;
            }
            if(mMattePreviewLayout.isShown()){
                hidePreviewPage();
                stopPreviewOnTV(Utils.getRandomUUID(), mFrameTvMatteResponse);
            }
            // Saves mPreviewMatteId, the last previewed matte, not the pager's current selection.
            sendMatteSaveRequest(mPreviewMatteId);
            break;

        case R.id.frametv_single_view_selected:

            // The tag is the item index as a string; setting the pager's current item fires
            // onPageSelected when the position actually changes.
            mSelectedMatte  = Integer.valueOf((String) view.getTag());
            Log.d (TAG, "Get selected color : " + mSelectedMatte);

            mImageListsViewPager.setCurrentItem(mSelectedMatte);
            mImageListsViewPager.getAdapter().notifyDataSetChanged();

            selectedColorPosition();
            break;

        case R.id.fab_remote:
            setFabVisibility(false);
            showRemote(this.getClass().getSimpleName());
            break;

        default:
            break;
        }
    }

    /**
     * Sets mPreviewPrepare first, which locks navigation until a reply, broadcast or failure
     * clears it, then picks one of several paths to get the image and matte onto the TV.
     */
    private void previewSelectedImage(String matteId) {
        mPreviewPrepare = true;
        // Phone photos with triptych, panoramic or modern mattes show a local preview and are
        // always sent as a masked bitmap built by loadBitmap.
        if(FrameTVContentsDataManager.getViewType(mTabPosition, mCategoryName) == FrameTVConstants.VIEW_TYPE_PHONE_IMAGE 
            && (matteId.contains("triptych") 
                || matteId.contains("panoramic") 
                || matteId.contains("modern"))){
            FrameTVImageLoader.loadPreviewDevicePhoto(mPreviewMatteView, mPreviewShadowBoxImage, mMattePreviewCenterImage, mSelectedMedia, matteId);
            loadBitmap();
        }else{
            showPreviewPreparing();
            if(mSelectedMedia != null){        
                FrameTVImageLoader.loadPreviewDevicePhoto(mPreviewMatteView, mPreviewShadowBoxImage, mMattePreviewCenterImage, mSelectedMedia, matteId);
                FrameToPhoneMapHelper mapHelper = FrameToPhoneMapHelper.getInstance();
                // A phone photo already mapped to TV content is previewed by content id instead of
                // being uploaded again.
                if(mapHelper.containsImage(mSelectedMedia.getPath())){
                    showImageOnTV(Utils.getRandomUUID(), matteId, mapHelper.getContentId(), mFrameTvMatteResponse);
                }else{
                    if(Utils.isSupportedImage(mSelectedMedia.getPath())){
                        // isGreater needs both rotated dimensions at or above the 4K constants.
                        // Example: a 4032x3024 photo qualifies, but a 3000x4000 portrait does not
                        // because its width is too small.
                        Utils.ImageDimension imageDimen = Utils.getTargetImageRealDimenWithRotation(mSelectedMedia.getPath());
                        boolean isGreater = false;
                        if(imageDimen.mHeight < FrameTVConstants.HEIGHT_4K ||
                            imageDimen.mWidth < FrameTVConstants.WIDTH_4K){
                        }else{
                            isGreater = true;
                        }

                        // Images of at least 3840x2160 are scaled down and sent as a bitmap
                        if(isGreater){
                            loadBitmap();
                        }else{
                            previewImageOnTV(Utils.getRandomUUID(), matteId, mSelectedMedia, mFrameTvMatteResponse);
                        }
                    }else{
                        Log.d(TAG, "Image is too small for TV: min is 320 X 180");
                        showErrorAlertDialog("Can't Preview the Photo on TV", R.string.MAPP_SID_FRAMETV_THIS_IMAGE_SIZE_IS_NOT_SUPPORTED, FrameTVConstants.DELAY_DIALOG_DISMISS_8000);
                    }
                }
            }else if(mFrameContentItem != null){
                // TV content is previewed by its content id after loading the local preview
                // images.
                FrameTVImageLoader.loadPreviewTvContent(mPreviewMatteView, mPreviewShadowBoxImage, mMattePreviewCenterImage, mFrameContentItem, matteId);
                showImageOnTV(Utils.getRandomUUID(), matteId, mFrameContentItem.getContentId(), mFrameTvMatteResponse);
            }
        }
    }

    /**
     * Starts FrameTVMatteCropActivity for a result with REFRESH_MATTE_COMMAND; onActivityResult
     * passes its refresh flag on. Only phone photos can be cropped, and TV content gets a generic
     * error alert.
     */
    public void showCropFragment(String matteId) {
        if(mSelectedMedia != null) {
            mNextArrow.setOnClickListener(this);
            Log.d(TAG, "Enable Activity Next Button");
            Log.d(TAG, "showCropFragment: matteId - " + matteId + ", mSelectedMedia - " + mSelectedMedia + ", mFrameContentItem - " + mFrameContentItem);
            Intent intent = new Intent(getActivity(), FrameTVMatteCropActivity.class);
            intent.putExtra("MATTE_CROP_SELECTED_MATTE", matteId);
            intent.putExtra("MATTE_CROP_SELECTED_IMAGE", mSelectedMedia);
            startActivityForResult(intent, REFRESH_MATTE_COMMAND);
        } else {
            FrameTVAlert errorDialog = new FrameTVAlert(this, R.string.MAPP_SID_FRAMETV_THERE_WAS_A_SYSTEM_ERROR_AGAIN_LATER, null);
            errorDialog.showPositiveButton(true).title(R.string.FRAME_SID_ERROR_DIALOG_GENERAL_TITLE).show();
        }
    }


    /**
     * Any existing selector fragment is removed and replaced by a new one carrying the current
     * matte id and the intent's colour type. The transaction goes on the back stack,
     * commitAllowingStateLoss avoids the exception a plain commit throws after state is saved, and
     * bringToFront draws the container above the pager.
     */
    private void launchMatteColorSelector() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment matteColorSelectorFragment = getSupportFragmentManager().findFragmentByTag(MATTE_COLOR_SELECTOR_FRAGMENT_TAG);
        if (matteColorSelectorFragment != null) {
            transaction.remove(matteColorSelectorFragment);
        }
        transaction.addToBackStack(null);
        mFrameTVMatteColorSelectorFragment = FrameTVMatteColorSelectorFragment.getInstance(mTabPosition, mSelectedPosition, mCategoryName, mAvailableMatteType.get(mSelectedMatte), matteId);
        transaction.replace(R.id.frametv_matte_color_fragment, mFrameTVMatteColorSelectorFragment, MATTE_COLOR_SELECTOR_FRAGMENT_TAG).commitAllowingStateLoss();
        mMatteColorSelectorLayout.bringToFront();
        mMatteColorSelectorLayout.setVisibility(View.VISIBLE);
    }


    /**
     * Hides the selector without removing its fragment and re-enables the next arrow.
     */
    protected void hideMatteColorSelector() {
        mMatteColorSelectorLayout.setVisibility(View.GONE);
        mNextArrow.setOnClickListener(this);
    }


    /**
     * Builds a matte drawable from the current matte name, using mSelectedMatte to look up its
     * colour in mMatteColors and mMatteColorMap.
     */
    protected Drawable getMatte() {
        return FrameTVMatteCreator.generateMatte(mSelectedMatteName,
            FrameTVConstants.mMatteColorMap.get(FrameTVConstants.mMatteColors[mSelectedMatte]));
    }


    @Override
    protected void hidePreviewPage() {
        // Does nothing unless the preview page is visible; exceptions are logged and swallowed, so
        // a call made mid-teardown does not crash.
        try {
            if (mMattePreviewLayout.getVisibility() == View.VISIBLE) {
                // After a colour-selector preview, the selector comes back on top with the next
                // arrow instead of save, and its pager is refreshed; the flag resets so later
                // previews start fresh.
                if (mIsPreviewByColorSelector) {
                    mNextArrow.setVisibility(View.VISIBLE);
                    mSaveButton.setVisibility(View.GONE);
                    mFrameTVMatteColorSelectorFragment.refreshViewPager();
                    mMatteColorSelectorLayout.setVisibility(View.VISIBLE);
                    mMatteColorSelectorLayout.bringToFront();
                    mIsPreviewByColorSelector = false;
                }
                showMatteContent();
                mFrameTVMattePagerAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            Log.e(TAG, "hidePreviewPage: Exception - " + e.getMessage());
        }
    }


    /**
     * Lets the base class attach this activity as the listener for controls it wires itself, such
     * as the remote button handled in onClick.
     */
    @Override
    protected View.OnClickListener provideOnClickListener() {
        return this;
    }


    private void finishActivity() {
        finish();
    }


    private void showMatteContent() {
        mMatteContentLayout.setVisibility(View.VISIBLE);
        mMattePreviewLayout.setVisibility(View.GONE);
        mPreviewCancel.setVisibility(View.GONE);
    }


    /**
     * Leaves the preview page up but stops its spinner and shows the cancel button, once the TV
     * confirms the preview.
     */
    private void hideMatteContent() {
        mPurchaseTextLine1.setText(getText(R.string.MAPP_SID_FRAMETV_PREPARING_PREVIEW_DOT));
        if(FrameTVContentsDataManager.getViewType(mTabPosition, mCategoryName) == FrameTVConstants.VIEW_TYPE_ARTWORK_IMAGE) {
            mPurchaseTextLine1.setText(getText(R.string.MAPP_SID_FRAMETV_PREPARING_PREVIEW_DOT));
        }
        mPreviewProgressBar.setVisibility(View.GONE);
        mPreviewButton.setVisibility(View.VISIBLE);
        mPreviewCancel.setVisibility(View.VISIBLE);
    }


    /**
     * Swaps the matte page for the preview page with a spinner; the cancel button stays hidden
     * until the TV confirms.
     */
    private void showPreviewPreparing() {
        mMatteContentLayout.setVisibility(View.GONE);
        mMattePreviewLayout.setVisibility(View.VISIBLE);
        mPurchaseTextLine1.setText(getText(R.string.MAPP_SID_FRAMETV_PREPARING_PREVIEW_DOT));
        mPurchaseTextLine2.setVisibility(View.GONE);
        mPreviewProgressBar.setVisibility(View.VISIBLE);
        mPreviewCancel.setVisibility(View.GONE);
    }


    /**
     * Returns the dialog, or null if building it threw. The OK button is centred only after show
     * because AlertDialog creates its buttons then. A positive timeout starts a
     * TimedDialogHandler, which is cancelled when the dialog is dismissed.
     */
    private Dialog showErrorAlertDialog(String title, int msgId, long timeout) {
        Dialog dialog = null;
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(msgId)
                .setPositiveButton(R.string.COM_SID_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            builder.setTitle(title);
            dialog = builder.create();
            dialog.show();

            Button button = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)button.getLayoutParams();
            params.gravity = Gravity.CENTER;
            button.setLayoutParams(params);

            if(timeout > 0) {
                Log.i(TAG, "Creating timed Dialog");
                final TimedDialogHandler tHandler = new TimedDialogHandler(dialog, timeout);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        tHandler.cancel();
                    }
                });
                tHandler.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return dialog;
    }


    /**
     * Content list updates need no action on this screen; they are only logged.
     */
    @Override
    public void updateContentsLists(int event, int page, String categoryName, FrameTVResult result) {
        Log.d(TAG, "updateContentsLists : " + event + ", tabPosition : " + page + "mNewSavedFrameContentItem : " + mNewSavedFrameContentItem);
    }
    
    /**
     * Counts down FrameTVConstants.SEC_8 after the save dialog appears, then closes it and returns
     * a refresh result; the dialog's OK and back handlers cancel it first.
     */
    protected CountDownTimer mSavedCollageDialogTimer = new CountDownTimer(FrameTVConstants.SEC_8, FrameTVConstants.SEC_1) {
        public void onTick(long millisUntilFinished) {}
        public void onFinish() {
            mDialog.dismiss();
            sendResultToOtherActivity(true);
        }
    };
    
    /**
     * Returns REFRESH_MATTE_COMMAND as the result code with the boolean under REFRESH_MATTE_KEY,
     * then finishes.
     */
    private void sendResultToOtherActivity(boolean b) {
        Log.d(TAG, "sendResultToOtherActivity: b - " + b);
        Intent intent = new Intent();
        intent.putExtra(REFRESH_MATTE_KEY, b);
        setResult(REFRESH_MATTE_COMMAND, intent);
        finish();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult: " + requestCode);
        super.onActivityResult(requestCode, resultCode, data);
        // Only the crop screen's result is handled, and resultCode is not checked; a true refresh
        // flag is passed on to this activity's caller, closing it too.
        if (requestCode == REFRESH_MATTE_COMMAND) {
            if (data != null) {
                boolean b = data.getBooleanExtra(REFRESH_MATTE_KEY, false);
                if (b) {
                    sendResultToOtherActivity(true);
                }
            }
        }
    }
    
    /**
     * Sends the masked bitmap as a preview for mPreviewMatteId and then recycles the decoded
     * source.
     */
    private void sendPreviewRequest(Bitmap bitmap) {
        previewCollageOnTV(Utils.getRandomUUID(), mPreviewMatteId, bitmap, mFrameTvMatteResponse);
        mBitmap.recycle();
        mBitmap = null;
    }

    /**
     * SRC_OUT with a transparent colour writes source times (1 - destination alpha), so every
     * pixel under a drawn rect becomes fully transparent: the paint punches holes in the canvas.
     */
    private Paint getTransparentPaint() {
        Paint transparentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        transparentPaint.setColor(Color.TRANSPARENT);
        transparentPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        transparentPaint.setAntiAlias(true);
        return transparentPaint;
    }
    
    /**
     * Shows the progress dialog, then has Glide decode the photo scaled to fit within WIDTH_4K by
     * HEIGHT_4K, skipping the memory cache so the bitmap is not shared with the cache.
     */
    private void loadBitmap() {
        showProgressDiaglog();
        SimpleTarget<Bitmap> simpleTarget = new SimpleTarget<Bitmap>() {            
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                Log.d(TAG, "onBitmapLoaded");
                hideProgressDiaglog();
                showPreviewPreparing();
                mBitmap = resource;
                if (mBitmap == null) {
                    Log.e(TAG, " Bitmap is null");
                    return;
                }
                // The mask follows the current matte in mSelectedMatte: panoramic and triptych get
                // their cut-outs, while modern, shadowbox and "none" are stretched to the full
                // frame; other names send nothing.
                String name = mAvailableMatteType.get(mSelectedMatte);
                if(name.contains("panoramic")) {
                    sendPreviewRequest(getPanoramicBitmap(mBitmap));               
                }else if(name.contains("triptych")) {                    
                    sendPreviewRequest(getTriptychBitmap(mBitmap));                
                }else if(name.startsWith("modern")|| name.startsWith("shadowbox") || name.startsWith("none")) {
                    sendPreviewRequest(getModernMatteBitmap(mBitmap));
                }
                
                if(mBitmap != null) {
                    mBitmap.recycle();
                    mBitmap = null;
                }
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                Log.i(TAG, "Image not loaded successfully");
                mPreviewPrepare = false;
                hidePreviewPage();
                hideProgressDiaglog();
            }
        };
        Glide.with(SmartViewApplication.getInstance().getApplicationContext()).load(
                new File(mSelectedMedia.getPath())).asBitmap()
                .override(FrameTVConstants.WIDTH_4K, FrameTVConstants.HEIGHT_4K)
                .fitCenter()
                .skipMemoryCache(true)
                .into(simpleTarget);        
    }

    /**
     * Stretches the image over the whole WIDTH_4K by HEIGHT_4K canvas, ignoring its aspect ratio.
     * ARGB_4444 uses 2 bytes per pixel, half of ARGB_8888, and the source bitmap is recycled here.
     */
    private Bitmap getModernMatteBitmap(Bitmap bitmap) {
        Bitmap resultBitmap = Bitmap.createBitmap(FrameTVConstants.WIDTH_4K, FrameTVConstants.HEIGHT_4K, Bitmap.Config.ARGB_4444); 
        Canvas canvas = new Canvas(resultBitmap);           
        Rect toCreateOverlayRect = new Rect(FrameTVConstants.INT_ZERO, FrameTVConstants.INT_ZERO, FrameTVConstants.WIDTH_4K, FrameTVConstants.HEIGHT_4K);
        canvas.drawBitmap(bitmap, null, toCreateOverlayRect, null);
        bitmap.recycle();
        return resultBitmap;
    }

    /**
     * Draws the image across the full canvas, then clears the edge strips. Rect right and bottom
     * edges are exclusive, so the opaque window spans x 180 to 3660 and y 739 to 1422, which is
     * 3480 by 683 pixels.
     */
    private Bitmap getPanoramicBitmap(Bitmap bitmap) {
        int width = FrameTVConstants.WIDTH_4K;
        int height = FrameTVConstants.HEIGHT_4K;
        Bitmap resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444); 
        Canvas canvas = new Canvas(resultBitmap);  
        Paint transparentPaint = getTransparentPaint();          
        
        Rect toCreateOverlayRect = new Rect(0, 0, FrameTVConstants.WIDTH_4K, FrameTVConstants.HEIGHT_4K);
        canvas.drawBitmap(bitmap, null, toCreateOverlayRect, null);     
        List<Rect> rectList = new ArrayList<Rect>();
        // Top band: rows 0 to 738.
        rectList.add(new Rect(FrameTVConstants.INT_ZERO, FrameTVConstants.INT_ZERO, 3840, 739));
        rectList.add(new Rect(FrameTVConstants.INT_ZERO, 1422, 3840, 2160));
        // Left and right strips are 180 pixels wide.
        rectList.add(new Rect(FrameTVConstants.INT_ZERO, FrameTVConstants.INT_ZERO, 180, 2160));
        rectList.add(new Rect(3660, FrameTVConstants.INT_ZERO, 3840, 2160));
        for(Rect rect:rectList) {
            canvas.drawRect(rect, transparentPaint);
        }
        return resultBitmap;
    }

    /**
     * Clears a top band, a bottom band and four vertical strips, leaving three opaque panels at x
     * 405 to 1258, 1494 to 2347 and 2582 to 3435. Each panel is 853 pixels wide and spans y 439 to
     * 1721, 1282 rows.
     */
    private Bitmap getTriptychBitmap(Bitmap bitmap) {

        int width = FrameTVConstants.WIDTH_4K;
        int height = FrameTVConstants.HEIGHT_4K;
        Bitmap resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444); 
        Canvas canvas = new Canvas(resultBitmap);
        Paint transparentPaint = getTransparentPaint();

        Rect toCreateOverlayRect = new Rect(0, 0, FrameTVConstants.WIDTH_4K, FrameTVConstants.HEIGHT_4K);
        canvas.drawBitmap(bitmap, null, toCreateOverlayRect, null);

        List<Rect> rectList = new ArrayList<Rect>();
        rectList.add(new Rect(FrameTVConstants.INT_ZERO, FrameTVConstants.INT_ZERO, 3840, 439));
        rectList.add(new Rect(FrameTVConstants.INT_ZERO, 1721, 3840, 2160));
        // Outer left and right strips are 405 pixels wide, and the two inner gaps are 236 and 235
        // pixels.
        rectList.add(new Rect(FrameTVConstants.INT_ZERO, 439, 405, 1721));
        rectList.add(new Rect(1258, 439, 1494, 1721));
        rectList.add(new Rect(2347, 439, 2582, 1721));
        rectList.add(new Rect(3435, 439, 3840, 1721));

        for(Rect rect : rectList) {
            canvas.drawRect(rect, transparentPaint);
        }
        
        return resultBitmap;
    }

    /**
     * Shows the "saved" message after closing any progress dialog. OK or the back key cancels the
     * auto-close timer and returns the refresh result, and touching outside does nothing. The key
     * listener returns true for every key, so the dialog consumes all key events.
     */
    private void showAlertDialog(String alert) {
        try {
            if (isProgressDiaglogShown()) {
                hideProgressDiaglog();
            }
            String okButton = getResources().getString(R.string.COM_SID_OK);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(alert).setPositiveButton(okButton, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    mSavedCollageDialogTimer.cancel();
                    sendResultToOtherActivity(true);
                }
            });

            mDialog = builder.create();
            mDialog.show();
            
            mDialog.setCanceledOnTouchOutside(false);   
            mDialog.setOnKeyListener(
                    new DialogInterface.OnKeyListener() { 
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                mSavedCollageDialogTimer.cancel();
                                sendResultToOtherActivity(true); 
                                finish();
                                mDialog.dismiss();
                            }
                            return true;
                        }
                    });
            // The timer starts only after the dialog is shown, so onFinish always finds mDialog
            // set.
            mSavedCollageDialogTimer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }        
    }
}
