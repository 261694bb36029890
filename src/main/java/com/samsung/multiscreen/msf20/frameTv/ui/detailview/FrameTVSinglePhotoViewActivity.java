/*
 * Shows one item of a Frame TV category, either TV content or a phone photo, in a full-height
 * ViewPager with a horizontal thumbnail strip, and lets the user set, preview, buy, save, delete,
 * matte or collage it on the TV. onCreate and onConfigurationChanged each inflate the layout for
 * the current orientation and call initView, which loads the category lists from
 * FrameTVContentsDataManager, builds both adapters and calls selectedPosition to sync pager,
 * strip, info strings and Set button. Clicks and popup menu items go through handleClickEvent into
 * the base class's TV commands. TV replies arrive through the two FrameDataResponse callbacks,
 * broadcast messages and updateContentsLists, and each posts its changes to the UI thread.
 * mSelectedPosition is the one index shared by mContentsLists, mLocalMedia, the pager and the
 * strip.
 */
package com.samsung.multiscreen.msf20.frameTv.ui.detailview;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.activities.BaseActivity;
import com.samsung.multiscreen.msf20.analytics.AnalyticsManager;
import com.samsung.multiscreen.msf20.frameTv.FrameTVActivity;
import com.samsung.multiscreen.msf20.frameTv.FrameTVBaseActivity;
import com.samsung.multiscreen.msf20.frameTv.FrameTVResult;
import com.samsung.multiscreen.msf20.frameTv.data.FrameTVContentInterface;
import com.samsung.multiscreen.msf20.frameTv.data.FrameTVContentsDataManager;
import com.samsung.multiscreen.msf20.frameTv.db.FrameToPhoneMapHelper;
import com.samsung.multiscreen.msf20.frameTv.frameTVServer.responses.Content;
import com.samsung.multiscreen.msf20.frameTv.ui.FrameTVAlert;
import com.samsung.multiscreen.msf20.frameTv.ui.FrameTVSinglePhotoInfoLayout;
import com.samsung.multiscreen.msf20.frameTv.ui.TimedDialogHandler;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVConstants;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVImageLoader;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVSinglePhotoInfoFragment;
import com.samsung.multiscreen.msf20.frameTv.ui.collageview.FrameTVCollageActivity;
import com.samsung.multiscreen.msf20.frameTv.ui.collageview.fragments.FrameTVCollageCoachDialog;
import com.samsung.multiscreen.msf20.frameTv.ui.detailview.matte.FrameTVMatteActivity;
import com.samsung.multiscreen.msf20.frameTv.ui.subscription.FrameSubscriptionActivity;
import com.samsung.multiscreen.msf20.multiscreen.data.FrameTVDataManager;
import com.samsung.multiscreen.msf20.multiscreen.frame.FrameContentItem;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameDataResponse;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.utils.Utils;
import com.samsung.multiscreen.msf20.views.Button600;
import com.samsung.multiscreen.msf20.views.ResourceUtils;
import com.samsung.multiscreen.msf20.views.TextView400;
import com.samsung.multiscreen.msf20.views.TextView600;
import com.samsung.smartview.multimedia.model.Media;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * Implements FrameTVContentInterface so FrameTVContentsDataManager can push list changes into
 * updateContentsLists while this activity is registered, which is from onCreate until onDestroy.
 */
public class FrameTVSinglePhotoViewActivity extends FrameTVBaseActivity implements View.OnClickListener, FrameTVContentInterface {

    private static final String TAG_PHOTO_INFO_FRAGMENT = "PhotoInfoFragment";
    private static final String TAG = "FrameTVSinglePhotoViewActivity";
    private static final String FrameTVArtWorkFullScreenFragmentTAG = "FrameTVArtWorkFullScreenFragmentTAG";
    /**
     * Thumbnail sizes are static, so they are computed once from dimension resources when the
     * class loads and are shared by every instance; selectedPosition uses SELECTED_IMAGE_WIDTH to
     * center the chosen thumbnail.
     */
    public static int SELECTED_IMAGE_HEIGHT = Utils.convertHeightPixelValue(R.dimen.dimen_67dp_h);
    public static int UNSELECTED_IMAGE_HEIGHT = Utils.convertHeightPixelValue(R.dimen.dimen_54dp_h);
    /**
     * Widths copy the heights, so selected and unselected thumbnails are square.
     */
    public static int SELECTED_IMAGE_WIDTH = SELECTED_IMAGE_HEIGHT;
    public static int UNSELECTED_IMAGE_WIDTH = UNSELECTED_IMAGE_HEIGHT;
    /**
     * The view type picks the data path: artwork and TV-image types read mContentsLists, and every
     * other type reads mLocalMedia.
     */
    private int mViewType = FrameTVConstants.FIRST_INDEX_VALUE;
    /**
     * Set only in the phone-photo branch of updateCenterImage, so the collage action passes a
     * selected image position only after a phone photo has been shown.
     */
    private int mSelectedIndex = FrameTVConstants.DEFAULT_INDEX_VALUE;
    /**
     * mPreviousPosition keeps the last selection so setItemSelected can redraw that thumbnail as
     * unselected; mTabPosition and mCategoryName together identify which data manager list this
     * screen shows.
     */
    private int mSelectedPosition, mPreviousPosition, mTabPosition;
    private String mCategoryName;
    private Activity mActivity;
    private RecyclerView mImageLists;
    private FrameTVSinglePhotoViewAdapter mImageListsAdapter;
    private ViewPager mCenterViewPager;
    private FrameTVArtWorkDetailAdapter mImageViewPagerAdapter;
    private Button600 mSetButton;
    private String mImageUrl;
    private ProgressBar mPreviewProgressBar;
    private ImageView mMoreButton, mBackToEdenTV, mSetChecker, mHeaderDivider, mTopBarShadow;
    private ImageView mPreviewImage, mPreviewMatteView, mPreviewShadowBoxImage;
    private TextView600 mCategoryTextView;
    private TextView400 mPurchaseTextLine2;
    private View mPurchaseLayout, mActivityBottomView, mButtonLayerView, mFrameTVArtworkFullViewLayout, mCenterViewLayout;
    private FrameTVSinglePhotoInfoLayout mPagerViewlayout;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Phone photos of the category, or null when the data manager has none; indexed by
     * mSelectedPosition like mContentsLists.
     */
    private List<? extends Media> mLocalMedia;
    private List<FrameContentItem> mContentsLists;
    /**
     * Maps a phone file path to the content id the TV gave it when the photo was uploaded, so
     * later Set and Preview reuse the TV copy instead of uploading again.
     */
    private FrameToPhoneMapHelper mImageMapHelper;
    private Media mImageMedia;
    private Dialog mLaunchFailAlertDialog;
    private LinearLayout mSetPreviewButtonLayout;
    private DialogFragment mCoachDialogFragment;
    private FrameTVArtWorkFullScreenFragment mFrameTVArtWorkFullScreenFragment;
    private FrameTVSinglePhotoInfoFragment mPhotoInfoFragment;
    /**
     * Sentinel title for showAlertDialog: it swaps the button labels and makes the negative button
     * send the delete command. resetFields sets it to null.
     */
    private String DIALOG_TYPE_DELETE = "delete";
    private String mPhotoTitle, mPhotoTime, mPhotoSize, mPhotoResolution;
    /**
     * Kept across rotation so onConfigurationChanged can reopen the full-screen view after
     * rebuilding the layout.
     */
    private boolean mIsFrameTVArtWorkFullScreenFragmentShown;
    /**
     * TV item for a phone photo that is already on the TV; the set-image dialog buttons consume it
     * and clear it, otherwise they fall back to the current list item.
     */
    private FrameContentItem mSingleSetImage = null;
    private Button mPreviewCancelBn;
    /**
     * Set when this screen's own preview_started broadcast arrives in landscape; showPreviewPage
     * forces portrait, and the next initView then shows the preparing state and clears the flag.
     */
    private boolean mPreviewScrenNeeded = false;
    /**
     * Receives replies to uploads of phone photos started by the Set button. On image_added it
     * keeps the new TV item, asks the TV to select it with replies going to mFrameTvResponse, and
     * maps mImageUrl to the new content id so the next Set or Preview of the same file skips the
     * upload.
     */
    private FrameDataResponse mFrameTvSetResponseForDevicePhotos = new FrameDataResponse() {
        @Override
        public void onResponse(String requestId, String evenName, List<FrameContentItem> frameContentItems) {
            // The progress dialog is hidden first, so it closes on every reply, including events
            // this switch ignores.
            hideProgressDiaglog();
            // The first item is read on the callback thread, so the reply list must hold at least
            // one item.
            FrameContentItem item = frameContentItems.get(FrameTVConstants.FIRST_INDEX_VALUE);
            Log.d(TAG, "mFrameTvSetResponseForDevicePhotos : onResponse : " + item.toString() + ", eventName :" + evenName);
            // Replies may arrive off the main thread, so selection, map and view changes are
            // posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (evenName) {
                        case "image_added":
                            if (item != null) {
                                mSingleSetImage = item;
                                // isTv is false here; the reply reaches mFrameTvResponse, whose
                                // image_selected case refreshes the check mark and Set button.
                                selectImageToTVWrapper(Utils.getRandomUUID(), item.getContentId(), false, mFrameTvResponse);
                                if (mImageMapHelper.addImageMap(mImageUrl, item.getContentId())) {
                                    Log.d(TAG, "mFrameTvSetResponseForDevicePhotos : image added to map");
                                } else {
                                    Log.d(TAG, "mFrameTvSetResponseForDevicePhotos : problem adding image");
                                }
                            }
                            break;
                        case "image_selected":
                            // Recording the TV's latest set image is what showSetCheckMark
                            // compares against to show the check mark.
                            FrameTVContentsDataManager.setLastestSetImageValue
                                    (frameContentItems.get(FrameTVConstants.FIRST_INDEX_VALUE).getContentId());
                            break;
                    }
                }
            });
        }

        @Override
        public void onError(String requestId, String errorCode, String errorMessage) {
            // Errors hide the progress dialog and are shown through the base class's TV error
            // display.
            hideProgressDiaglog();
            displayTVError(mActivity, requestId, errorCode, errorMessage);
            Log.i(TAG, "mFrameTvSetResponseForDevicePhotos : onError : " + errorMessage);
        }
    };
    /**
     * Main reply handler for set, preview, show, save, delete and stop-preview commands sent from
     * this screen. Every branch runs on the UI thread and may touch the adapters, so it expects
     * initView to have bound them.
     */
    private FrameDataResponse mFrameTvResponse = new FrameDataResponse() {
        @Override
        public void onResponse(String requestId, String eventName, List<FrameContentItem> frameContentItems) {
            hideProgressDiaglog();
            // Like the upload handler, it reads the first item before switching, so an empty reply
            // list cannot be handled here.
            Log.d(TAG, "mFrameTvResponse : onResponse : " + frameContentItems.get(0).toString() + ", Status bar height : "
                    + Utils.getStatusBarHeight() + ", evenName :" + eventName);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (eventName) {
                        case "image_previewed":
                        case "image_showed":
                            // Marks the next preview_started broadcast as the answer to this
                            // screen's own request, so getFrameTVBroadcastMessage shows the
                            // preparing state instead of closing the preview page.
                            mIsPreviewBroadCastRxBlocked = true;
                            break;
                        case "image_added":
                            // An empty title makes showAlertDialog use the untitled layout, and
                            // the dialog closes itself after the timeout.
                            showAlertDialog("", R.string.MAPP_SID_FRAMETV_THE_PHOTO_HAS_BEEN_SAVED_TO_THE_FRAME,
                                    false, null, null, FrameTVConstants.DELAY_DIALOG_DISMISS_8000);
                            if (frameContentItems.size() > 0 && mImageMapHelper != null) {
                                FrameContentItem addedItem = frameContentItems.get(FrameTVConstants.FIRST_INDEX_VALUE);
                                // mImageUrl is the path recorded by the Save to TV or Preview
                                // click that started this upload, so the map links that file to
                                // the new TV content id.
                                mImageMapHelper.addImageMap(mImageUrl, addedItem.getContentId());
                            }
                            break;
                        case "image_deleted":
                            FrameContentItem deletedItem = frameContentItems.get(FrameTVConstants.FIRST_INDEX_VALUE);
                            Log.d(TAG, "size of : " + mContentsLists.size() + ", mSelectedPosition : " + mSelectedPosition);
                            if (deletedItem != null) {
                                Log.d(TAG, "deleted item content id:" + deletedItem.getContentId());
                                mImageMapHelper.removeDeletedImageMap(deletedItem.getContentId());
                                // The deleted id is removed from the map and from the pager
                                // adapter before the selection is clamped below.
                                mImageViewPagerAdapter.removeContentLists(deletedItem.getContentId());
                                mImageViewPagerAdapter.notifyDataSetChanged();
                                mImageListsAdapter.notifyDataSetChanged();
                            }
                            // Keeps the selection inside the list: with 4 items left and
                            // mSelectedPosition at 4, the selection moves to 3.
                            if (mSelectedPosition >= mContentsLists.size()) {
                                mSelectedPosition = mContentsLists.size() - 1;
                            }
                            // With nothing left to show, the screen closes instead of selecting an
                            // index in an empty list.
                            if (mContentsLists.isEmpty()) {
                                BaseActivity.getActivity().finish();
                                return;
                            }
                            Log.d(TAG, "After] size of : " + mContentsLists.size() + ", mSelectedPosition : " + mSelectedPosition);
                            // Reselecting refreshes the strip, pager, info strings and check mark
                            // for the item that now sits at the clamped index.
                            selectedPosition(mSelectedPosition);
                            mImageViewPagerAdapter.notifyDataSetChanged();
                            break;
                        case "preview_stopped":
                            hidePreviewPage();
                            break;
                        case "image_selected":
                            FrameTVContentsDataManager.setLastestSetImageValue
                                    (frameContentItems.get(FrameTVConstants.FIRST_INDEX_VALUE).getContentId());
                            // Reselecting the current item refreshes its check mark and Set button
                            // after the TV reports a new set image.
                            selectedPosition(mSelectedPosition);
                            break;
                        default:
                            break;
                    }
                }
            });
        }

        @Override
        public void onError(String requestId, String errorCode, String errorMessage) {
            hideProgressDiaglog();
            // A failed preview, or any error while a preview is being prepared, clears
            // mPreviewPrepare and closes the preview page so back and menu actions work again.
            if (errorMessage.equalsIgnoreCase("Preview Not Started") || mPreviewPrepare) {
                mPreviewPrepare = false;
                hidePreviewPage();
            }
            displayTVError(mActivity, requestId, errorCode, errorMessage);
        }
    };
    /**
     * True from a Preview click until preview_started arrives or an error comes back; while true,
     * back, pull-down, home, more and the popup menu are ignored.
     */
    private boolean mPreviewPrepare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        // The orientation read here picks the layout and is handed to initView, which looks up
        // views in that layout.
        final int screenOrientation = this.getResources().getConfiguration().orientation;
        if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.frametv_single_photoview);
        } else {
            setContentView(R.layout.frametv_single_photoview_landscape);
        }
        mFABRemote.setVisibility(View.GONE);

        // The window draws under the status bar; initView then pushes the button layer down by the
        // status bar height, and onDestroy drops the fullscreen layout flag.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        // Registration lets the data manager call updateContentsLists; onDestroy unregisters
        // before the base class tears down.
        FrameTVContentsDataManager.registerContentsUploadSubscribtion(this);

        mSelectedPosition = FrameTVConstants.INT_ZERO;
        // Only this call passes the intent, so the launch extras are read once; later initView
        // calls keep the current position, category and view type.
        initView(getIntent(), screenOrientation);
    }

    @Override
    protected void getFrameTVBroadcastMessage(String msg, String imageUrl, String userId,
                                              Intent intent) {
        // A preview_started this screen did not ask for, arriving while the preview page is shown,
        // means the TV moved on, so the page closes.
        if (msg.equalsIgnoreCase("preview_started") && !mIsPreviewBroadCastRxBlocked
                && mPurchaseLayout.isShown()) {
            mPreviewPrepare = false;
            hidePreviewPage();
        } else if (msg.equalsIgnoreCase("preview_started") && mIsPreviewBroadCastRxBlocked) {
            mPreviewPrepare = false;
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mPreviewScrenNeeded = true;
            } else {
                mPurchaseTextLine1.setText(getText(R.string.MAPP_SID_FRAMETV_PREPARING_PREVIEW_DOT));
                mPreviewProgressBar.setVisibility(View.GONE);
                mPurchaseTextLine2.setVisibility(View.VISIBLE);
                mPreviewCancelBn.setVisibility(View.VISIBLE);
                timer.start();
            }
            // Unblocking means the next preview_started is treated as coming from elsewhere unless
            // another preview request blocks it again.
            mIsPreviewBroadCastRxBlocked = false;
        } else if (msg.equals("image_selected")) {
            // is_shown defaults to true, so only an explicit false keeps the preview page; a
            // preview still being prepared is never closed here.
            if (intent.getBooleanExtra("is_shown", true)) {
                if (mPurchaseLayout != null && mPurchaseLayout.isShown() && !mPreviewPrepare) {
                    cancelProgressTimer();
                    hidePreviewPage();
                }
            }
        } else {
            // Other messages fall through to the base class handling.
            super.getFrameTVBroadcastMessage(msg, imageUrl, userId, intent);
        }
    }

    @Override
    public void onDestroy() {
        // The launch-failure alert is dismissed so it is not left attached to a destroyed window.
        if (mLaunchFailAlertDialog != null && mLaunchFailAlertDialog.isShowing()) {
            mLaunchFailAlertDialog.dismiss();
        }
        mLaunchFailAlertDialog = null;

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        FrameTVContentsDataManager.UnregisterContentsUploadSubscribtion(this);
        super.onDestroy();
    }

    /**
     * Rebuilds the screen in place for the new orientation, so fields such as mSelectedPosition,
     * mCategoryName and mViewType survive the rotation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.i(TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);

        // A visible set-image dialog is closed before the layout is replaced.
        if (mFrameTVBroadcastDialogFragment != null && mFrameTVBroadcastDialogFragment.isVisible()) {
            handleImageSetDialogDismissAction(true, false);
        }

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.frametv_single_photoview_landscape);
            mFABRemote.setVisibility(View.GONE);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.frametv_single_photoview);
        }
        // A null intent makes initView keep the current selection rather than rereading the launch
        // extras.
        initView(null, newConfig.orientation);

        if (mIsFrameTVArtWorkFullScreenFragmentShown) {
            showFrameTVArtWorkFullScreenFragment();
        }
    }

    /**
     * Must run after setContentView because it looks up views in the current layout. It loads the
     * category data, builds both adapters, binds listeners and calls selectedPosition; on failure
     * it shows the launch-failure alert and returns early, leaving later views unbound.
     */
    private void initView(Intent intent, int currentOrientation) {

        mImageMapHelper = FrameToPhoneMapHelper.getInstance();
        if (intent != null) {
            // The current and previous positions both start at the launch position, so the first
            // setItemSelected redraws a single thumbnail.
            mPreviousPosition = mSelectedPosition = intent.getIntExtra("pos key", FrameTVConstants.DEFAULT_INDEX_VALUE);
            mViewType = intent.getIntExtra("view type key", FrameTVConstants.DEFAULT_INDEX_VALUE);
            mCategoryName = intent.getStringExtra("category name key");
            mTabPosition = intent.getIntExtra("tab_position", FrameTVConstants.DEFAULT_INDEX_VALUE);
        }

        mRemoteFragmentLayout = findViewById(R.id.remote_fragment);
        mFrameTVArtworkFullViewLayout = findViewById(R.id.frametv_artwork_full_fragment);
        mPagerViewlayout = (FrameTVSinglePhotoInfoLayout) findViewById(R.id.frametv_view_pager_layout);

        Log.d(TAG, "Selected Position : " + mSelectedPosition + ", view Type : " + mViewType +
                ", category name : " + mCategoryName + ",  mTabPosition : " + mTabPosition);
        mLocalMedia = FrameTVContentsDataManager.getmLocalPhotosMap(mCategoryName);
        if (mLocalMedia != null) {
            // The launch position must be a valid index into the local media list whenever that
            // list exists.
            mImageMedia = mLocalMedia.get(mSelectedPosition);
        }

        // The spotlight list drops its first entry, so every position here is one less than in the
        // data manager's list: with 6 entries, pager index 0 is entry 1 and 5 items are shown.
        // updateContentsLists applies the same trim.
        if (mCategoryName.equalsIgnoreCase(FrameTVContentsDataManager.SPOTLIGHT_CATEGORY_NAME)) {
            List<FrameContentItem> contentItemList = FrameTVContentsDataManager.getContentItemList(mTabPosition, mCategoryName);
            mContentsLists = contentItemList.subList(1, contentItemList.size());
        } else {
            mContentsLists = FrameTVContentsDataManager.getContentItemList(mTabPosition, mCategoryName);
        }

        // The screen fails only when both sources are null; with one present, each view type reads
        // the list it uses.
        if (mContentsLists == null && mLocalMedia == null) {
            Log.e(TAG, "initView: No content to show. Launch failed.");
            launchFailedAlert();
            return;
        }
        // Runs before the visibility block because it binds mMoreButton, which that block shows or
        // hides.
        initPopupMenu();
        mCenterViewPager = (ViewPager) findViewById(R.id.landscape_view_pager);
        mCenterViewPager.setOnClickListener(this);
        mCenterViewLayout = findViewById(R.id.frametv_view_pager_layout);
        mButtonLayerView = findViewById(R.id.remote_button_layout);
        // The pager adapter gets both lists; the raw List cast lets the wildcard media list be
        // passed.
        mImageViewPagerAdapter = new FrameTVArtWorkDetailAdapter(getSupportFragmentManager(), mContentsLists,
                mTabPosition, mViewType, (List) mLocalMedia);
        mCenterViewPager.setAdapter(mImageViewPagerAdapter);
        ViewCompat.setNestedScrollingEnabled(mCenterViewPager, false);

        // The pager jumps to the launch position before the listener is added, so this first jump
        // does not trigger selectedPosition.
        mCenterViewPager.setCurrentItem(mSelectedPosition);
        mCenterViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // A swipe syncs the strip, info strings, check mark and Set button through
            // selectedPosition.
            @Override
            public void onPageSelected(int position) {
                selectedPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        mSetButton = (Button600) findViewById(R.id.frametv_single_photo_set);
        mSetButton.setOnClickListener(this);
        // The default label is Set; updateSetButtonText switches it to Buy for unpurchased content
        // on the store tabs.
        mSetButton.setText(R.string.COM_TV_SID_SET_EFL);
        if (mContentsLists != null) {
            updateSetButtonText(mContentsLists.get(mSelectedPosition).getContentId());
        }
        mPreviewButton = (Button) findViewById(R.id.frametv_single_photo_preview);
        mPreviewButton.setOnClickListener(this);
        mSetChecker = (ImageView) findViewById(R.id.frametv_set_checker);

        ImageView pullDownButton = (ImageView) findViewById(R.id.remote_pull_down);
        pullDownButton.setOnClickListener(this);

        mBackToEdenTV = (ImageView) findViewById(R.id.eden_tv_button);
        mBackToEdenTV.setOnClickListener(this);

        mProgressBar = (ProgressBar) findViewById(R.id.frametv_artwork_progress_bar);
        mCategoryTextView = (TextView600) findViewById(R.id.frametv_category_name);
        // The raw category name is filtered before setTitleCharacters, which maps it to a display
        // name only for artwork.
        setTitleCharacters(Utils.filterCategoryName(mCategoryName), currentOrientation);


        mImageLists = (RecyclerView) findViewById(R.id.landscape_recycler_view);
        // Horizontal, not reversed, so position 0 is the leftmost thumbnail.
        mLinearLayoutManager = new LinearLayoutManager(FrameTVSinglePhotoViewActivity.this, LinearLayoutManager.HORIZONTAL, false);
        mImageLists.setLayoutManager(mLinearLayoutManager);
        mImageListsAdapter = new FrameTVSinglePhotoViewAdapter(mViewType, this,
                mContentsLists, mCategoryName, null);
        // The strip adapter starts with the same position as the pager so both highlight the same
        // item.
        mImageListsAdapter.setItemPosition(mSelectedPosition);
        mImageLists.setAdapter(mImageListsAdapter);
        mImageLists.setHasFixedSize(true);
        mImageLists.setNestedScrollingEnabled(false);

        mHeaderDivider = (ImageView) findViewById(R.id.frametv_divider);
        mTopBarShadow = (ImageView) findViewById(R.id.top_bar_shadow);

        mSetPreviewButtonLayout = (LinearLayout) findViewById(R.id.framtv_set_preview_button_layout);

        // Landscape hides the header, Set, Preview and menu controls so the pager fills the
        // screen.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mTopBarShadow.setVisibility(View.VISIBLE);
            mMoreButton.setVisibility(View.VISIBLE);
            mBackToEdenTV.setVisibility(View.VISIBLE);
            mHeaderDivider.setVisibility(View.VISIBLE);
            mSetButton.setVisibility(View.VISIBLE);
            mPreviewButton.setVisibility(View.VISIBLE);
            mSetPreviewButtonLayout.setVisibility(View.VISIBLE);
        } else {
            mTopBarShadow.setVisibility(View.GONE);
            mMoreButton.setVisibility(View.GONE);
            mBackToEdenTV.setVisibility(View.GONE);
            mHeaderDivider.setVisibility(View.GONE);
            mSetButton.setVisibility(View.GONE);
            mPreviewButton.setVisibility(View.GONE);
            mSetPreviewButtonLayout.setVisibility(View.GONE);
        }
        // Artwork and the recently-set category never show the overflow menu, in either
        // orientation.
        if (mViewType == FrameTVConstants.VIEW_TYPE_ARTWORK_IMAGE || mCategoryName.equals(FrameTVContentsDataManager.MY_GALLERY_RECENTLY_SET_CATEGORY_NAME)) {
            mMoreButton.setVisibility(View.GONE);
        }

        Button cancelPreviewBn = (Button) findViewById(R.id.frametv_preview_cancel_button);
        cancelPreviewBn.setOnClickListener(this);

        mPreviewImage = (ImageView) findViewById(R.id.frametv_preview_image);
        mPreviewShadowBoxImage = (ImageView) findViewById(R.id.frametv_preview_shadowbox_image);
        mPurchaseTextLine1 = (TextView400) findViewById(R.id.frametv_purchase_text_line1);
        mPurchaseTextLine2 = (TextView400) findViewById(R.id.frametv_purchase_text_line2);
        mPurchaseTextLine2.setVisibility(View.GONE);
        mPreviewProgressBar = (ProgressBar) findViewById(R.id.frametv_preview_progressbar);
        mPreviewCancelBn = (Button) findViewById(R.id.frametv_preview_cancel_button);
        mPreviewCancelBn.setOnClickListener(this);

        mPurchaseLayout = findViewById(R.id.frametv_artwork_purchase_layout);
        mActivityBottomView = findViewById(R.id.frametv_single_photo_bottom_layout);

        mPreviewMatteView = (ImageView) findViewById(R.id.frametv_preview_matte);

        // The first full sync; if it fails, for example because the list to read is missing, the
        // launch-failure alert is shown.
        FrameTVResult result = selectedPosition(mSelectedPosition);
        if (result == FrameTVResult.ERROR_NONE) {
            // Because the window draws under the status bar, the button layer is pushed down by
            // its height.
            setRemateButtonLayoutTopMargine(Utils.getStatusBarHeight());
            // Restores the preparing state of a preview confirmed while in landscape, now that the
            // portrait layout is bound.
            if (mPreviewScrenNeeded) {
                showPreviewPage(false);
            }
        } else {
            Log.e(TAG, "initView: selectedPosition() failed.");
            launchFailedAlert();
            return;
        }

        // The coach screen is shown only in portrait; rotating to landscape dismisses a visible
        // one.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            showCoachScreen();
        } else {
            if (mCoachDialogFragment != null && mCoachDialogFragment.isVisible()) {
                mCoachDialogFragment.dismiss();
            }
        }

        // After a rebuild an open info fragment is recreated with the strings for the current
        // selection.
        if (mPhotoInfoFragment != null) {
            enableInfoData();
        }
    }

    @Override
    protected void resetFields() {
        mLocalMedia = null;
        mContentsLists = null;
        mCenterViewPager = null;
        mImageLists = null;
        mImageListsAdapter = null;
        mSetButton = null;
        mCategoryName = null;
        mImageMedia = null;
        mSetChecker = null;
        mMoreButton = null;
        mBackToEdenTV = null;
        mCategoryTextView = null;
        mHeaderDivider = null;
        mImageUrl = null;
        mTopBarShadow = null;
        mImageMapHelper = null;
        mFrameTVArtworkFullViewLayout = null;
        DIALOG_TYPE_DELETE = null;
        mPreviewProgressBar = null;
        if (mPreviewImage != null) {
            Glide.clear(mPreviewImage);
            mPreviewImage = null;
        }
        if (mPreviewMatteView != null) {
            Glide.clear(mPreviewMatteView);
            mPreviewMatteView = null;
        }
        if (mPreviewShadowBoxImage != null) {
            Glide.clear(mPreviewShadowBoxImage);
            mPreviewShadowBoxImage = null;
        }
        mPurchaseTextLine2 = null;
        mPurchaseLayout = null;
        mActivityBottomView = null;
        mButtonLayerView = null;
        mImageViewPagerAdapter = null;
        mPagerViewlayout = null;
        mPreviewCancelBn = null;
        mLinearLayoutManager = null;
        mSetPreviewButtonLayout = null;
        mPhotoTitle = null;
        mPhotoTime = null;
        mPhotoSize = null;
        mPhotoResolution = null;
        mCenterViewLayout = null;
        mActivity = null;

        if (mFrameTVArtWorkFullScreenFragment != null) {
            removeFragment(this, mFrameTVArtWorkFullScreenFragment);
            mFrameTVArtWorkFullScreenFragment = null;
        }

        FrameTVSinglePhotoInfoFragment infoFragment = (FrameTVSinglePhotoInfoFragment)
                getSupportFragmentManager().findFragmentByTag(TAG_PHOTO_INFO_FRAGMENT);
        if (infoFragment != null) {
            removeFragment(this, infoFragment);
        }
        mPhotoInfoFragment = null;

        Runtime.getRuntime().gc();
    }

    private void launchFailedAlert() {
        // Builds the error alert with a single positive button that closes this activity, either
        // when pressed or when the timeout ends.
        getLayoutInflater().inflate(R.layout.activity_frametv, null);

        FrameTVAlert alert = new FrameTVAlert(this, R.string.
                MAPP_SID_FRAMETV_THERE_IS_A_PROBLEM_WITH_THE_FILE, null);
        alert.showNegativeButton(false)
                .showPositiveButton(true)
                .title(R.string.FRAME_SID_ERROR_DIALOG_GENERAL_TITLE)
                .timeout(FrameTVConstants.DELAY_DIALOG_DISMISS_8000)
                .finishActivity(true);
        mLaunchFailAlertDialog = alert.show();
    }

    /**
     * Only for phone photos: shows the collage and matte coach when the preference allows it and
     * the app has not shown it yet. An instance already added under "collageCoach" is removed
     * before the same object is added again, so the dialog appears once.
     */
    private void showCoachScreen() {
        if (mViewType != FrameTVConstants.VIEW_TYPE_PHONE_IMAGE) {
            return;
        }
        Log.i(TAG, "showCoachScreen for collage and matte");
        Log.i(TAG, "getSharedPreferences " + SmartViewApplication.getInstance().getSharedPreferences().getShowCollageCoach());
        Log.i(TAG, "hasShownCollageCoach " + SmartViewApplication.getInstance().hasShownCollageCoach());
        if (SmartViewApplication.getInstance().getSharedPreferences().getShowCollageCoach() && !SmartViewApplication.getInstance().hasShownCollageCoach()) {
            Log.d(TAG, "showCoachScreen for collage and matte: showing");
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            Fragment prev = getSupportFragmentManager().findFragmentByTag("collageCoach");
            if (prev != null && mCoachDialogFragment != null) {
                Log.i(TAG, "prev - " + prev + ", mCoachDialogFragment - " + mCoachDialogFragment);
                fragmentTransaction.remove(mCoachDialogFragment);
            }

            if (mCoachDialogFragment == null) {
                mCoachDialogFragment = FrameTVCollageCoachDialog.newInstance(false);
            }
            Log.i(TAG, "mCoachDialogFragment - " + mCoachDialogFragment);
            fragmentTransaction.add(mCoachDialogFragment, "collageCoach").commitAllowingStateLoss();
        }
        Log.i(TAG, "showCoachScreen for collage and matte:  end");
    }

    /**
     * Artwork categories get their display name from the data manager for the current tab. A
     * single line and setSelected(true) let a marquee set in the layout scroll a long title.
     */
    private void setTitleCharacters(String newTitle, int currentOrientation) {
        if (mViewType == FrameTVConstants.VIEW_TYPE_ARTWORK_IMAGE) {
            newTitle = FrameTVContentsDataManager.getCategoryName(newTitle, mTabPosition);
        }
        mCategoryTextView.setText(newTitle);
        mCategoryTextView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        Log.i(TAG, "newTitle - " + newTitle);
        mCategoryTextView.setSingleLine(true);
        mCategoryTextView.setSelected(true);
    }

    /**
     * Moves the pager without animation, resets the too-small state and fills the info strings
     * from the TV item or the phone photo. It returns a database error when the list for the view
     * type is missing, empty or holds a null item, which makes initView show the launch-failure
     * alert.
     */
    private FrameTVResult updateCenterImage(int selectedIndex) {
        mCenterViewPager.setCurrentItem(selectedIndex, false);
        TextView tooSmallTv = (TextView) findViewById(R.id.frametv_image_too_small_tv);
        tooSmallTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Utils.getOptimizedFontSizeInDP());
        mSetPreviewButtonLayout.setVisibility(View.VISIBLE);
        tooSmallTv.setVisibility(View.GONE);
        if (mViewType == FrameTVConstants.VIEW_TYPE_ARTWORK_IMAGE || mViewType == FrameTVConstants.VIEW_TYPE_FRAMETV_IMAGE) {
            if (mContentsLists == null || mContentsLists.isEmpty()) {
                Log.e(TAG, "updateCenterImage: mContentsLists/selected item is null. Launch failed");
                return FrameTVResult.ERROR_FRAME_MOBILE_DB_ERROR;
            }
            FrameContentItem item = mContentsLists.get(selectedIndex);
            if (item == null) {
                Log.e(TAG, "updateCenterImage: mContentsLists/selected item is null. Launch failed");
                return FrameTVResult.ERROR_FRAME_MOBILE_DB_ERROR;
            }
            String contentId = item.getContentId();
            showSetCheckMark(contentId);
            // TV items have no file date or size, so only the title, taken from the content id,
            // and the resolution carry values.
            mPhotoTitle = getString(R.string.COM_SID_TITLE) + ": " + contentId;
            mPhotoTime = getString(R.string.MAPP_SID_FRAMETV_TIME) + ": " + "";
            mPhotoSize = getString(R.string.COM_SID_SIZE_KR_SIZE) + ": " + "";
            mPhotoResolution = getString(R.string.COM_SID_RESOLUTION) + ": " + item.getWidth() + " X " + item.getHeight();
            updateSetButtonText(contentId);
        } else {
            if (mLocalMedia == null) {
                Log.e(TAG, "updateCenterImage: mLocalMedia null. Launch failed");
                return FrameTVResult.ERROR_FRAME_MOBILE_DB_ERROR;
            }
            Media media = mLocalMedia.get(selectedIndex);
            // Recorded only for phone photos so the collage action can start from this image.
            mSelectedIndex = selectedIndex;
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decoding bounds only fills outWidth and outHeight without allocating pixels,
                // which is all the resolution line needs.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(media.getPath(), options);
                mPhotoTitle = getString(R.string.COM_SID_TITLE) + ": " + media.getName();
                SimpleDateFormat formatter = new SimpleDateFormat("EEEE, MMM dd, yyyy hh:mm aa",
                        this.getResources().getConfiguration().locale);
                Calendar calendar = Calendar.getInstance();
                // The media date is parsed as epoch milliseconds and shown in the device locale's
                // format.
                calendar.setTimeInMillis(Long.valueOf(media.getDate()));
                mPhotoTime = formatter.format(calendar.getTime());
                // Bytes are divided by 1,000,000 and cut to four characters: 2,345,678 bytes gives
                // "2.345678" then "2.34 MB", and 12,345,678 gives "12.3 MB". A value whose text is
                // shorter, such as 1,000,000 giving "1.0", throws and is caught below, and the
                // earlier strings stay.
                String mMediaSize = Float.toString(Integer.valueOf(media.getSize()).intValue() / (float) (1000 * 1000)).substring(0, 4);
                mPhotoSize = getString(R.string.COM_SID_SIZE_KR_SIZE) + ": " + mMediaSize + " MB";
                mPhotoResolution = getString(R.string.COM_SID_RESOLUTION) + ": " + options.outWidth + " X " + options.outHeight;
                // A phone photo shows the check mark only if it was uploaded and its mapped
                // content id is the TV's latest set image.
                if (mImageMapHelper.containsImage(media.getPath())) {
                    showSetCheckMark(mImageMapHelper.getContentId());
                } else {
                    showSetCheckMark(null);
                }
            } catch (Exception e) {
                Log.e(TAG, "Converter error");
                e.printStackTrace();
            }

            // Photos too small for the TV hide Set and Preview, keeping their space with
            // INVISIBLE, and show the too-small notice instead.
            if (!Utils.isSupportedImage(media.getPath())) {
                Log.d(TAG, "Image is too small for TV: min is 320 X 180");
                mSetPreviewButtonLayout.setVisibility(View.INVISIBLE);
                tooSmallTv.setVisibility(View.VISIBLE);
            }
        }
        return FrameTVResult.ERROR_NONE;
    }

    /**
     * A null id, or an id other than the TV's latest set image, hides the check mark and keeps Set
     * clickable; the current set image shows the mark and disables Set so it is not sent again.
     */
    private void showSetCheckMark(String contentId) {
        boolean isSelected = false;
        if (contentId != null) {
            isSelected = FrameTVContentsDataManager.
                    getLastestSetImageValue().equals(contentId);
        }
        mSetChecker.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
        mSetButton.setClickable(!isSelected);
    }

    /**
     * On tabs 2, 3 and 5, content that is neither in the purchased list nor covered by a
     * subscription shows Buy; the Set click compares this label to choose between purchase and
     * set.
     */
    private void updateSetButtonText(String contentId) {
        if ((mTabPosition == 2 || mTabPosition == 3 || mTabPosition == 5)
                && !isPurchased(contentId) && !(FrameSubscriptionActivity.isSubscribed())) {
            mSetButton.setText(R.string.COM_SID_BUY);
        } else {
            mSetButton.setText(R.string.COM_TV_SID_SET_EFL);
        }
    }

    /**
     * Scans the purchased-artwork list of tab 1 for the id; a null list means nothing is
     * purchased.
     */
    private boolean isPurchased(String contentId) {
        List<FrameContentItem> result = FrameTVContentsDataManager.
                getContentItemList(1, FrameTVContentsDataManager.MY_GALLERY_PURCHASED_ARTWORK_CATEGORY_NAME);
        if (result == null) {
            return false;
        }
        for (FrameContentItem item : result) {
            if (item.getContentId().equals(contentId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Dismisses any info fragment already under the tag, then adds a new one built from the
     * current four info strings, so the info shown always matches the selection.
     */
    private void enableInfoData() {
        FrameTVSinglePhotoInfoFragment recentFragment = (FrameTVSinglePhotoInfoFragment)
                getSupportFragmentManager().findFragmentByTag(TAG_PHOTO_INFO_FRAGMENT);
        if (recentFragment != null) {
            recentFragment.dismiss();
            mPhotoInfoFragment = null;
        }

        mPhotoInfoFragment = FrameTVSinglePhotoInfoFragment.getInstance(mPhotoTitle, mPhotoTime, mPhotoSize, mPhotoResolution);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Allowing state loss lets this commit run after rotation or from a menu click without
        // throwing if state was already saved.
        transaction.add(mPhotoInfoFragment, TAG_PHOTO_INFO_FRAGMENT).commitAllowingStateLoss();
    }

    private int getCurrentHeight() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    /**
     * Syncs pager height, strip scroll, center image and highlight to one position. It returns an
     * unknown error when the views are unbound, for example after resetFields, and commits the
     * selection only when updateCenterImage succeeds.
     */
    private FrameTVResult selectedPosition(final int position) {
        if (mPagerViewlayout == null || mImageLists == null || mLinearLayoutManager == null) {
            return FrameTVResult.ERROR_FRAME_UNKNOWN;
        }
        ViewGroup.LayoutParams params = mPagerViewlayout.getLayoutParams();
        // The pager layout is sized to the full display height.
        params.height = getCurrentHeight();
        if (mLocalMedia != null) {
            mImageMedia = mLocalMedia.get(position);
        }
        mImageLists.scrollToPosition(position);
        // Offset that centers the selected thumbnail: on a 1080-pixel-wide screen with a 200-pixel
        // thumbnail it is (1080 - 200) / 2 = 440.
        int offset = (SmartViewApplication.getInstance().getApplicationContext().getResources().getDisplayMetrics().widthPixels - SELECTED_IMAGE_WIDTH) / 2;
        mLinearLayoutManager.scrollToPositionWithOffset(position, offset);
        FrameTVResult result = updateCenterImage(position);
        if (result == FrameTVResult.ERROR_NONE) setItemSelected(position);
        return result;
    }

    /**
     * Both the old and new thumbnails are redrawn: the old one drops its highlight and the new one
     * gains it. Calling this with the same position redraws one item twice.
     */
    private void setItemSelected(int position) {
        mPreviousPosition = mSelectedPosition;
        mSelectedPosition = position;
        mImageListsAdapter.setItemPosition(mSelectedPosition);
        mImageListsAdapter.notifyItemChanged(mPreviousPosition);
        mImageListsAdapter.notifyItemChanged(mSelectedPosition);
    }

    /**
     * The header divider opens the same menu as the more button, except where both are disabled
     * for artwork and the recently-set category.
     */
    private void initPopupMenu() {
        mMoreButton = (ImageView) findViewById(R.id.more);
        if (mViewType == FrameTVConstants.VIEW_TYPE_ARTWORK_IMAGE || mCategoryName.equals(FrameTVContentsDataManager.MY_GALLERY_RECENTLY_SET_CATEGORY_NAME)) {
            mMoreButton.setVisibility(View.GONE);
        } else {
            MoreMenuClickListener onClickListener = new MoreMenuClickListener();
            mMoreButton.setOnClickListener(onClickListener);
            (findViewById(R.id.frametv_divider)).setOnClickListener(onClickListener);
        }
    }

    @Override
    public void onClick(View view) {
        // Every click is routed by view id; popup menu items reach the same handler with a null
        // view.
        handleClickEvent(view.getId(), view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the fullscreen flag on every resume so the status bar stays visible.
        getWindow().
                clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Back closes the top layer first, in order: remote, then, while a preview is being prepared,
     * it is ignored, then the full-screen view, the set-image dialog and the preview page, which
     * is also stopped on the TV. Only when none is open does the activity close.
     */
    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed is called");
        if (showingRemoteFragment) {
            hideRemote(true);
            return;
        }
        if (mPreviewPrepare) return;
        if (mFrameTVArtworkFullViewLayout.isShown()) {
            // Full Screen view is displayed. Hide screen and show minimized view.
            mFrameTVArtworkFullViewLayout.setVisibility(View.GONE);
            mIsFrameTVArtWorkFullScreenFragmentShown = false;
            return;
        }

        if (mFrameTVBroadcastDialogFragment != null && mFrameTVBroadcastDialogFragment.isVisible()) {
            hideSetImageDialog();
            return;
        }
        if (mPurchaseLayout != null && mPurchaseLayout.isShown()) {
            hidePreviewPage();
            stopPreviewOnTV(Utils.getRandomUUID(),
                    mFrameTvResponse);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Routes view clicks and popup menu items. Menu items arrive with a null view, so only
     * frametv_single_view_selected may read it. An analytics click event is sent only when a case
     * sets clickType, and buttonName falls back to originId.
     */
    private void handleClickEvent(int id, View view) {
        // click type sent to analytics; left at the default value when no event is reported
        int clickType = FrameTVConstants.DEFAULT_INDEX_VALUE;
        String buttonName = null;
        String originId = null;
        String originType = null;
        String pageName = mActivity2PageMapping.get(this.getClass().getSimpleName());
        // Changed only by the set-image dialog buttons below, where it decides whether the TV
        // shows the image.
        boolean isTv = true;
        switch (id) {
            case R.id.fab_remote:
                setFabVisibility(false);
                showRemote(this.getClass().getSimpleName());
                break;
            // During a visible preview the pull-down stops it on the TV, and the preview_stopped
            // reply closes the page; otherwise the screen closes with edenRequest false.
            case R.id.remote_pull_down:
                if (mPreviewPrepare) {
                    return;
                }
                if (mPurchaseLayout.isShown()) {
                    stopPreviewOnTV(Utils.getRandomUUID(),
                            mFrameTvResponse);
                } else {
                    sendResultToFrameTVActivity(false);
                }
                break;
            // The stop reply goes to the data manager's handler because this activity finishes on
            // the next line.
            case R.id.eden_tv_button:
                if (mPreviewPrepare) {
                    return;
                }
                if (mPurchaseLayout != null && mPurchaseLayout.isShown()) {
                    stopPreviewOnTV(Utils.getRandomUUID(),
                            FrameTVContentsDataManager.mDataManagerFrameDataResponse);
                }
                sendResultToFrameTVActivity(true);
                break;
            case R.id.more:
                if (mPreviewPrepare) {
                    return;
                }
                sendResultToFrameTVActivity(true);
                break;
            // Dismiss sets the image without showing it, and View on TV shows it. An already
            // uploaded phone photo takes precedence over the current list item, and
            // mLastSetContentId records which id was sent.
            case R.id.frametv_dialog_dismiss:
            case R.id.frametv_dialog_view_on_tv:
                isTv = false;
                if (id == R.id.frametv_dialog_view_on_tv) {
                    isTv = true;
                }
                if (mSingleSetImage != null) {
                    selectImageToTVWrapper(Utils.getRandomUUID(),
                            mSingleSetImage.getContentId(), isTv, mFrameTvResponse);
                    mLastSetContentId = mSingleSetImage.getContentId();
                    mSingleSetImage = null;
                } else if (mContentsLists != null) {
                    selectImageToTVWrapper(Utils.getRandomUUID(),
                            mContentsLists.get(mSelectedPosition).getContentId(), isTv, mFrameTvResponse);
                    mLastSetContentId = mContentsLists.get(mSelectedPosition).getContentId();
                } else {
                    Log.e(TAG, "Something wrong, both cases aren't applicable");
                }
                hideSetImageDialog();
                break;
            // The selected image position is passed only when a phone photo set it;
            // onActivityResult handles a saved collage.
            case R.id.collage_menu:
                buttonName = AnalyticsManager.SP_OVERFLOW_MENU_ACTION_NAME_COLLAGE;
                Intent collageactivityintent = new Intent(FrameTVSinglePhotoViewActivity.this, FrameTVCollageActivity.class);
                if (mSelectedIndex != FrameTVConstants.DEFAULT_INDEX_VALUE) {
                    Log.d(TAG, "selected :" + mSelectedIndex);
                    collageactivityintent.putExtra("selected_image_position", mSelectedIndex);
                }
                collageactivityintent.putExtra("selected_album", mCategoryName);
                startActivityForResult(collageactivityintent, FrameTVActivity.SHOW_SAVED_COLLAGE_REQUEST);
                clickType = AnalyticsManager.FRAME_CLICK_SINGLE_PHOTO_OVERFLOW_MENU;
                break;
            // Thumbnails carry their position as a String tag; this path skips selectedPosition,
            // so the strip is not scrolled.
            case R.id.frametv_single_view_selected:
                updateCenterImage(Integer.valueOf((String) view.getTag()));
                setItemSelected(Integer.valueOf((String) view.getTag()));
                break;
            case R.id.photo_detail_bottom:
            case R.id.landscape_view_pager:
                showFrameTVArtWorkFullScreenFragment();
                break;
            // Set has three paths: Buy opens the store purchase and the remote and returns before
            // analytics; TV content is selected directly; a phone photo is selected if already on
            // the TV, otherwise it is size-checked and uploaded, and the upload handler selects
            // it.
            case R.id.frametv_single_photo_set:
                if (mSetButton.getText().equals(getString(R.string.COM_SID_BUY))) {
                    purchaseContentInStore(Utils.getRandomUUID(),
                            mContentsLists.get(mSelectedPosition).getContentId(), mFrameTvResponse);
                    showRemote(null);
                    hideProgressDiaglog();
                    return;
                }
                if (mViewType == FrameTVConstants.VIEW_TYPE_ARTWORK_IMAGE || mViewType == FrameTVConstants.VIEW_TYPE_FRAMETV_IMAGE) {
                    Log.d(TAG, "Send Set command : " + mContentsLists.get(mSelectedPosition).getContentId());
                    selectImageToTVWrapper(Utils.getRandomUUID(),
                            mContentsLists.get(mSelectedPosition).getContentId(), false, mFrameTvResponse);
                    FrameContentItem item = mContentsLists.get(mSelectedPosition);
                    // For Content items analytics gets the title as origin id and the content id
                    // as origin type; other items send only the content id.
                    if (item instanceof Content) {
                        Content thisContent = (Content) item;
                        originId = thisContent.title;
                        originType = thisContent.getContentId();
                    } else {
                        originId = item.getContentId();
                    }
                    clickType = AnalyticsManager.FRAME_CLICK_SINGLE_PHOTO_SET;
                } else {
                    Media media = mLocalMedia.get(mSelectedPosition);
                    mImageUrl = media.getPath();
                    if (mImageMapHelper.containsImage(mImageUrl) && 
                            mImageMapHelper.getFrameContentItem(mImageMapHelper.getContentId()) != null) {
                        mSingleSetImage = mImageMapHelper.getFrameContentItem(mImageMapHelper.getContentId());
                        selectImageToTVWrapper(Utils.getRandomUUID(),
                                mSingleSetImage.getContentId(), false, mFrameTvResponse);
                    } else {
                        if (!Utils.isSupportedImage(media.getPath())) {
                            Log.d(TAG, "Image is too small for TV: min is 320 X 180");
                            showAlertDialog(getResources().
                                    getString(R.string.MAPP_SID_FRAMETV_UNABLE_TO_SAVE_THE_IMAGE_TO_THE_FRAME),
                                    R.string.MAPP_SID_FRAMETV_THIS_IMAGE_SIZE_IS_NOT_SUPPORTED, false, null, null, FrameTVConstants.DELAY_DIALOG_DISMISS_8000);
                            return;
                        }
                        saveImageToTV(Utils.getRandomUUID(), null, null, media, mFrameTvSetResponseForDevicePhotos);
                        originId = media.getTitle();
                        clickType = AnalyticsManager.FRAME_CLICK_SINGLE_PHOTO_SET;
                    }
                }
                break;
            // The preview page is shown with its spinner before the command is sent. TV content is
            // previewed with its own matte id, a phone photo already on the TV with
            // "shadowbox_antique", and any other phone photo is size-checked and then sent as a
            // file.
            case R.id.frametv_single_photo_preview:
                mPreviewPrepare = true;
                showPreviewPage(true);
                if (mViewType == FrameTVConstants.VIEW_TYPE_ARTWORK_IMAGE || mViewType == FrameTVConstants.VIEW_TYPE_FRAMETV_IMAGE) {
                    String id_ = mContentsLists.get(mSelectedPosition).getContentId();
                    String matteid_ = mContentsLists.get(mSelectedPosition).getMatteID();
                    Log.d(TAG, "Send show command : " + id_ + "Matte :" + matteid_);
                    showImageOnTV(Utils.getRandomUUID(),
                            matteid_, id_,
                            mFrameTvResponse);
                    FrameContentItem item = mContentsLists.get(mSelectedPosition);
                    if (item instanceof Content) {
                        Content thisContent = (Content) item;
                        originId = thisContent.title;
                        originType = thisContent.getContentId();
                    } else {
                        originId = item.getContentId();
                    }
                    clickType = AnalyticsManager.FRAME_CLICK_SINGLE_PHOTO_PREVIEW;
                } else {
                    Media media = mLocalMedia.get(mSelectedPosition);
                    mImageUrl = media.getPath();
                    Log.d(TAG, "Send Preview command : ");
                    if (mImageMapHelper.containsImage(mImageUrl)) {
                        showImageOnTV(Utils.getRandomUUID(),
                                "shadowbox_antique", mImageMapHelper.getContentId(),
                                mFrameTvResponse);
                        originId = media.getTitle();
                        clickType = AnalyticsManager.FRAME_CLICK_SINGLE_PHOTO_PREVIEW;
                    } else {
						if (!Utils.isSupportedImage(media.getPath())) {
                            Log.d(TAG, "Image is too small for TV: min is 320 X 180");
                            showAlertDialog(getResources().
                                    getString(R.string.MAPP_SID_FRAMETV__RESOLUTION_TOO_LOW_TO_PREVIEW_OR_SET_AS_THE_FRAME_IMAGE),
                                    R.string.MAPP_SID_FRAMETV_THIS_IMAGE_SIZE_IS_NOT_SUPPORTED, false, null, null, FrameTVConstants.DELAY_DIALOG_DISMISS_8000);
                            return;
                        }
                        previewImageOnTV(Utils.getRandomUUID(),
                                null, media, mFrameTvResponse);
                        originId = media.getTitle();
                        clickType = AnalyticsManager.FRAME_CLICK_SINGLE_PHOTO_PREVIEW;
                    }
                }
                break;
            // Only opens the confirmation; the delete command is sent from the dialog's Delete
            // button.
            case R.id.delete_menu:
                showAlertDialog(DIALOG_TYPE_DELETE, R.string.MAPP_SID_FRAMETV_1_IMAGE_WILL_BE_DELETED, true, null, null, 0);
                buttonName = AnalyticsManager.SP_OVERFLOW_MENU_ACTION_NAME_DELETE;
                clickType = AnalyticsManager.FRAME_CLICK_SINGLE_PHOTO_OVERFLOW_MENU;
                break;
            // A photo already on the TV opens a duplicate dialog whose OK uploads again with the
            // existing content id; otherwise the size check runs and the upload reply's
            // image_added maps the path to the new id.
            case R.id.save_to_tv_menu:
                Media media = mLocalMedia.get(mSelectedPosition);
                Log.d(TAG, "Selected position : " + mSelectedPosition);
                mImageUrl = media.getPath();
                Log.d(TAG, "Save to TV : " + media.getName());
                Log.d(TAG, "mImageUrl : " + mImageUrl);
                if (mImageMapHelper.containsImage(mImageUrl)) {
                    showAlertDialog(ResourceUtils.getString(R.string.MAPP_SID_FRAMETV_DUPLICATES_FOUND), R.string.MAPP_SID_FRAMETV_PHOTO_ALREADY_SAVED_TV_EXISTING, true, mImageMapHelper.getContentId(), media, 0);
                } else {
                    if (!Utils.isSupportedImage(media.getPath())) {
                        Log.d(TAG, "Image is too small for TV: min is 320 X 180");
                        showAlertDialog(getResources().
                                        getString(R.string.MAPP_SID_FRAMETV_UNABLE_TO_SAVE_THE_IMAGE_TO_THE_FRAME),
                                R.string.MAPP_SID_FRAMETV_THIS_IMAGE_SIZE_IS_NOT_SUPPORTED, false, null, null, FrameTVConstants.DELAY_DIALOG_DISMISS_8000);
                        return;
                    }
                    saveImageToTV(Utils.getRandomUUID(), null, null, media, mFrameTvResponse);
                    buttonName = AnalyticsManager.SP_OVERFLOW_MENU_ACTION_NAME_SAVE_TO_TV;
                    clickType = AnalyticsManager.FRAME_CLICK_SINGLE_PHOTO_OVERFLOW_MENU;
                }
                break;
            // Stops the TV preview; the preview_stopped reply closes the page.
            case R.id.frametv_preview_cancel_button:
                stopPreviewOnTV(Utils.getRandomUUID(),
                        mFrameTvResponse);
                hideProgressDiaglog();
                break;
            case R.id.info_menu:
                buttonName = AnalyticsManager.SP_OVERFLOW_MENU_ACTION_NAME_INFO;
                enableInfoData();
                clickType = AnalyticsManager.FRAME_CLICK_SINGLE_PHOTO_OVERFLOW_MENU;
                break;
            case R.id.matte_menu:
                launchFrameTVMatteActivity();
                buttonName = AnalyticsManager.SP_OVERFLOW_MENU_ACTION_NAME_MATTE;
                clickType = AnalyticsManager.FRAME_CLICK_SINGLE_PHOTO_OVERFLOW_MENU;
                break;
            default:
                break;
        }
        // Only cases that set clickType are reported, and a case without a menu name reports the
        // item's origin id instead.
        if (clickType != FrameTVConstants.DEFAULT_INDEX_VALUE) {
            if (buttonName == null) {
                buttonName = originId;
            }
            Log.d(TAG, "handleClickEvent: clickType - " + clickType + ", valueOne - " + buttonName + ", valueFour - "
                    + mCategoryName);
            AnalyticsManager.getInstance().sendClickEvent(clickType, buttonName, pageName, originType, mCategoryName);
        }
    }

    /**
     * Replaces the full-screen container's fragment, hands it the current TV item and phone photo
     * when present, brings the layout to the front and hides the remote button. The flag lets a
     * rotation reopen it.
     */
    private void showFrameTVArtWorkFullScreenFragment() {
        Log.i(TAG, "showFrameTVArtWorkFullScreenFragment()");
        mFrameTVArtWorkFullScreenFragment = FrameTVArtWorkFullScreenFragment.getInstance();
        getSupportFragmentManager().beginTransaction().
                replace(R.id.frametv_artwork_full_fragment, mFrameTVArtWorkFullScreenFragment, FrameTVArtWorkFullScreenFragmentTAG).
                commitAllowingStateLoss();
        if (mContentsLists != null) {
            mFrameTVArtWorkFullScreenFragment.setFrameContentItem(mContentsLists.get(mSelectedPosition));
        }
        if (mImageMedia != null) {
            mFrameTVArtWorkFullScreenFragment.setMediaItem(mImageMedia);
        }
        mFrameTVArtworkFullViewLayout.setVisibility(View.VISIBLE);
        mFrameTVArtworkFullViewLayout.bringToFront();
        mFABRemote.setVisibility(View.GONE);
        mIsFrameTVArtWorkFullScreenFragmentShown = true;
    }

    /**
     * Called by the data manager when a category list changes, possibly off the main thread. A
     * null category is ignored, and only the matching tab and category refresh the lists, clamp
     * the selection and reselect.
     */
    @Override
    public void updateContentsLists(final int eventType, final int tabPosition, final String categoryId, FrameTVResult result) {
        if (categoryId == null) {
            Log.e(TAG, "updateContentsLists: not intended for this instance.");
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (tabPosition == mTabPosition && categoryId.equals(mCategoryName)) {
                    Log.d(TAG, "mSelected Position : " + mSelectedPosition + ", categoryId : " + categoryId +
                            " , mCategoryName : " + mCategoryName);
                    // Event 101 on the recently-set category moves the selection to the first
                    // item.
                    if (eventType == 101 && categoryId.equals(FrameTVContentsDataManager.MY_GALLERY_RECENTLY_SET_CATEGORY_NAME) && mCategoryName.equals(FrameTVContentsDataManager.MY_GALLERY_RECENTLY_SET_CATEGORY_NAME)) {
                        mSelectedPosition = FrameTVConstants.FIRST_INDEX_VALUE;
                    }
                    // Event 102 moves the selection forward by one position.
                    if(eventType == 102){
                        mSelectedPosition = mSelectedPosition + FrameTVConstants.INT_ONE;
                    }

                    // The list is reloaded from the data manager and, for spotlight, trimmed of
                    // its first entry exactly as in initView.
                    mContentsLists = FrameTVContentsDataManager.getContentItemList(mTabPosition, mCategoryName);
                    if (mContentsLists != null && mCategoryName.equalsIgnoreCase(FrameTVContentsDataManager.SPOTLIGHT_CATEGORY_NAME)) {
                        mContentsLists = mContentsLists.subList(1, mContentsLists.size());
                    }

                    // Clamping keeps the index valid: a list of 3 with the selection at 3 moves it
                    // to 2.
                    if(mContentsLists != null && mSelectedPosition >= mContentsLists.size()){
                        mSelectedPosition = mContentsLists.size() - FrameTVConstants.INT_ONE;
                    }

                    mImageViewPagerAdapter.notifyDataSetChanged();
                    mImageListsAdapter.updateContentsLists(mContentsLists);
                    mImageListsAdapter.notifyDataSetChanged();
                    // Phone photos always reselect; TV categories with an empty list close the
                    // screen with edenRequest false.
                    if (mViewType == FrameTVConstants.VIEW_TYPE_PHONE_IMAGE || (mContentsLists != null && !mContentsLists.isEmpty())) {
                        selectedPosition(mSelectedPosition);
                    } else {
                        Log.i(TAG, "Content Lists would be empty");
                        sendResultToFrameTVActivity(false);
                    }
                }
            }
        });
    }

    /**
     * The title doubles as dialog type: DIALOG_TYPE_DELETE and "" both produce an untitled dialog,
     * and the delete type also swaps the buttons. isCancelNeeded adds the negative button and
     * turns OK into the duplicate-save action. A positive timeOut closes the dialog automatically.
     * Any exception is printed and no dialog appears.
     */
    private void showAlertDialog(String title, int message, boolean isCancelNeeded, final String contentId, final Media media, final long timeOut) {
        try {
            String temptitle = title;
            String okButton = getResources().getString(R.string.COM_SID_OK);
            String cancelButton = getResources().getString(R.string.COM_SID_CANCEL);
            // For delete the positive button reads Cancel and the negative one reads Delete.
            if (title.equals(DIALOG_TYPE_DELETE)) {
                okButton = getResources().getString(R.string.COM_SID_CANCEL);
                cancelButton = getResources().getString(R.string.COM_SID_DELETE);
                title = null;
            }

            if (temptitle.equals("")) {
                title = null;
            }
            // The original title is kept because title may have been set to null, and the button
            // handlers need to tell delete dialogs apart.
            final String parentTitle = temptitle;

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setPositiveButton(okButton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // With a negative button present and a non-delete title, OK is the
                    // duplicate-save confirmation: it uploads again under the existing content id
                    // after the size check.
                    if (isCancelNeeded) {
                        Log.d(TAG, "ok pressed");
                        if (!parentTitle.equals(DIALOG_TYPE_DELETE)) {
                            if (!Utils.isSupportedImage(media.getPath())) {
                                Log.d(TAG, "Image is too small for TV: min is 320 X 180");
                                showAlertDialog(getResources().
                                                getString(R.string.MAPP_SID_FRAMETV_UNABLE_TO_SAVE_THE_IMAGE_TO_THE_FRAME),
                                        R.string.MAPP_SID_FRAMETV_THIS_IMAGE_SIZE_IS_NOT_SUPPORTED, false, null, null, FrameTVConstants.DELAY_DIALOG_DISMISS_8000);
                                return;
                            }
                            saveImageToTV(Utils.getRandomUUID(), null, contentId, media, mFrameTvResponse);
                        }
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            if (isCancelNeeded) {
                builder.setNegativeButton(cancelButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d(TAG, "cancel pressed");
                        // The Delete button sends the delete command only for TV images; every
                        // negative button then dismisses the dialog.
                        if (parentTitle.equals(DIALOG_TYPE_DELETE) && mViewType == FrameTVConstants.VIEW_TYPE_FRAMETV_IMAGE) {
                            Log.d(TAG, "Send Delete command : " + mContentsLists.get(mSelectedPosition).getContentId());
                            deleteImageFromTV(Utils.getRandomUUID(),
                                    mContentsLists.get(mSelectedPosition).getContentId(), mFrameTvResponse);
                        }
                        dialog.dismiss();
                    }
                });
            }
            LayoutInflater inflater = getLayoutInflater();
            // A title uses the titled custom header with title and message; otherwise the
            // message-only header is used.
            if (title != null) {
                final View customDialogView = inflater.inflate(R.layout.custom_dialog_view, null);
                TextView dialogTitle = (TextView) customDialogView.findViewById(R.id.dialog_title);
                dialogTitle.setText(title);
                dialogTitle.setSelected(true);
                builder.setCustomTitle(customDialogView);
                TextView dialogMessage = (TextView) customDialogView.findViewById(R.id.dialog_message);
                dialogMessage.setText(message);
                dialogMessage.setTypeface(ResourceUtils.getRobotoRegularTypeFace());
            } else {
                final View customDialogView = inflater.inflate(R.layout.custom_dialog_view_wotitle, null);
                builder.setCustomTitle(customDialogView);
                TextView dialogMessage = (TextView) customDialogView.findViewById(R.id.dialog_message_wotitle);
                dialogMessage.setText(message);
                dialogMessage.setTypeface(ResourceUtils.getRobotoRegularTypeFace());
            }
            AlertDialog dialog = builder.create();

            // Buttons are looked up after show() because the dialog creates them only then.
            dialog.show();
            Log.i(TAG, "Remove & Change button Order");

            // The negative button aligns to the start and the neutral one to the end.
            final Button cancel = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            LinearLayout.LayoutParams negParams = (LinearLayout.LayoutParams) cancel.getLayoutParams();
            negParams.gravity = Gravity.START;
            cancel.setLayoutParams(negParams);

            final Button neutralButton = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
            LinearLayout.LayoutParams neutralPos = (LinearLayout.LayoutParams) neutralButton.getLayoutParams();
            neutralPos.gravity = Gravity.END;
            neutralButton.setLayoutParams(neutralPos);

            // For delete, the neutral and negative buttons are removed and appended after the
            // remaining children, so Delete ends up last in the row.
            if (parentTitle.equals(DIALOG_TYPE_DELETE)) {
                LinearLayout parent = (LinearLayout) cancel.getParent();
                parent.removeView(neutralButton);
                parent.removeView(cancel);
                int index = 0;
                // The loop only counts the remaining children, leaving index equal to the child
                // count, so both buttons are appended at the end.
                for (index = 0; index < parent.getChildCount(); index++)
                    Log.i(TAG, "Child @ " + index + " is " + parent.getChildAt(index));
                parent.addView(neutralButton, index);
                parent.addView(cancel, index + 1);
                parent.invalidate();
            }

            // The timer closes the dialog after timeOut; its dismiss listener cancels it on any
            // earlier dismissal.
            if(timeOut > 0) {
                final TimedDialogHandler timedDialog = new TimedDialogHandler(dialog, timeOut);
                dialog.setOnDismissListener(new TimedDialogDismissListener(timedDialog));
                timedDialog.start();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static so it holds no reference to the activity; cancelling on every dismissal, manual or
     * timed, stops the timer from acting on a closed dialog.
     */
    private static class TimedDialogDismissListener implements DialogInterface.OnDismissListener {
        private final TimedDialogHandler mTimedDialogHandler;

        public TimedDialogDismissListener(TimedDialogHandler timedDialog) {
            mTimedDialogHandler = timedDialog;
        }

        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            mTimedDialogHandler.cancel();
        }
    }

    /**
     * Always returns GO_TO_EDEN_REQUEST; the boolean extra tells the caller whether home was asked
     * for, and OriginActivity names this screen. The activity then finishes.
     */
    private void sendResultToFrameTVActivity(boolean edenRequest) {
        Intent intent = new Intent();
        intent.putExtra("eden request key", edenRequest);
        intent.putExtra("OriginActivity", this.getClass().getSimpleName());
        setResult(FrameTVActivity.GO_TO_EDEN_REQUEST, intent);
        finish();
    }

    /**
     * Tags the item with the "photo" category before the base class shows the set-image dialog.
     */
    @Override
    protected void showSetImageDialog(FrameContentItem frameContentItem) {
        frameContentItem.setCategoryId("photo");
        super.showSetImageDialog(frameContentItem);
    }

    /**
     * Opens the matte editor only when some matte fits the image and the TV reports a matte list.
     * TV items pass their current matte id and phone photos pass "none"; the result arrives in
     * onActivityResult as REFRESH_MATTE_COMMAND.
     */
    private void launchFrameTVMatteActivity() {
        FrameTVDataManager.getInstance().getMatteList();
        if (!isMatteAvailable()) {
            showAlertDialog(getResources().getString(R.string.MAPP_SID_FRAMETV_UNAVAILABLE),
                    R.string.MAPP_SID_FRAMETV_THIS_IMAGE_IS_TOO_SMALL_FOR_A_MATTE, false, null, null, FrameTVConstants.DELAY_DIALOG_DISMISS_8000);
            return;
        }
        if (FrameTVDataManager.getInstance().getMatteList() == null) {
            Log.i(TAG, "TV doesn't support any Matte type");
            return;
        }
        String mMatteId = "none";
        FrameContentItem frameContentItem = null;
        if (mContentsLists != null && (frameContentItem = mContentsLists.get(mSelectedPosition)) != null) {
            mMatteId = frameContentItem.getMatteID();
        }
        Log.i(TAG, "launchFrameTVMatteFragment");

        Intent matteActIntent = new Intent(FrameTVSinglePhotoViewActivity.this,
                FrameTVMatteActivity.class);

        matteActIntent.putExtra("category name key", mCategoryName);
        matteActIntent.putExtra("pos key", mSelectedPosition);
        matteActIntent.putExtra("tab_position", mTabPosition);
        matteActIntent.putExtra("color_type", mMatteId);
        startActivityForResult(matteActIntent, FrameTVMatteActivity.REFRESH_MATTE_COMMAND, null);
    }

    /**
     * Artwork categories, by the data manager's view type, always allow a matte. Otherwise the
     * path comes from the phone photo or the TV item's icon URL, phone photos must pass the size
     * check, and any of the modern, shadowbox, panoramic or triptych mattes fitting makes it true;
     * no path returns false.
     */
    private boolean isMatteAvailable() {
        String filePath = null;
        boolean isSupported = true;
        FrameContentItem frameContentItem = null;
        int viewType = FrameTVContentsDataManager.getViewType(mTabPosition, mCategoryName);
        if (viewType == FrameTVConstants.VIEW_TYPE_ARTWORK_IMAGE) {
            return true;
        }
        if (mImageMedia != null) {
            filePath = mImageMedia.getPath();
        } else if (mContentsLists != null) {
            frameContentItem = mContentsLists.get(mSelectedPosition);
            filePath = frameContentItem.getIconUrl();
        }
        if (filePath == null) {
            return false;
        }
        if (mViewType == FrameTVConstants.VIEW_TYPE_PHONE_IMAGE) {
            isSupported = Utils.isSupportedImage(filePath);
            if (isSupported == false) {
                return isSupported;
            }
        }
        if (Utils.isValidForMatte(filePath, frameContentItem, "modern")) {
            return isSupported;
        } else if (Utils.isValidForMatte(filePath, frameContentItem, "shadowbox")) {
            return isSupported;
        } else if (Utils.isValidForMatte(filePath, frameContentItem, "panoramic")) {
            return isSupported;
        } else if (Utils.isValidForMatte(filePath, frameContentItem, "triptych")) {
            return isSupported;
        }
        return false;
    }

    /**
     * Locks portrait, loads the matted preview for the current item and swaps the detail views for
     * the preview layout. true means waiting for the TV, with a spinner; false means the TV
     * confirmed, with preparing text, cancel button, the timeout timer and the landscape flag
     * cleared.
     */
    private void showPreviewPage(boolean isSupported) {
        Log.i(TAG, "showPreviewPage()3");
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (mViewType == FrameTVConstants.VIEW_TYPE_ARTWORK_IMAGE || mViewType == FrameTVConstants.VIEW_TYPE_FRAMETV_IMAGE) {
            FrameTVImageLoader.loadPreviewTvContent(mPreviewMatteView, mPreviewShadowBoxImage, mPreviewImage, mContentsLists.get(mSelectedPosition), null);
        } else {
            FrameTVImageLoader.loadPreviewDevicePhoto(mPreviewMatteView, mPreviewShadowBoxImage, mPreviewImage, mLocalMedia.get(mSelectedPosition), null);
        }
        mActivityBottomView.setVisibility(View.GONE);
        mCenterViewLayout.setVisibility(View.GONE);
        mPurchaseLayout.setVisibility(View.VISIBLE);
        mFABRemote.setVisibility(View.VISIBLE);
        if (!isSupported) {
            mPurchaseTextLine1.setText(getText(R.string.MAPP_SID_FRAMETV_PREPARING_PREVIEW_DOT));
            mPreviewProgressBar.setVisibility(View.GONE);
            mPurchaseTextLine2.setVisibility(View.VISIBLE);
            mPreviewCancelBn.setVisibility(View.VISIBLE);
            timer.start();
            mPreviewScrenNeeded = false;
        } else {
            mPurchaseTextLine1.setText(getText(R.string.MAPP_SID_FRAMETV_PREPARING_PREVIEW_DOT));
            mPurchaseTextLine2.setVisibility(View.GONE);
            mPreviewCancelBn.setVisibility(View.GONE);
            mPreviewProgressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Acts only while the preview layout is visible: cancels the timer, unlocks the orientation
     * and restores the detail views. Exceptions, such as views already released, are only logged.
     */
    @Override
    protected void hidePreviewPage() {
        try {
            if (mPurchaseLayout.getVisibility()==View.VISIBLE) {
                cancelProgressTimer();
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                Log.i(TAG, "hidePreviewPage() : type - " + mViewType);
                mPurchaseLayout.setVisibility(View.GONE);
                mFABRemote.setVisibility(View.GONE);
                mActivityBottomView.setVisibility(View.VISIBLE);
                mCenterViewLayout.setVisibility(View.VISIBLE);
                mImageViewPagerAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            Log.e(TAG, "hidePreviewPage: Exception - " + e.getMessage());
        }
    }

    /**
     * The button layer must sit in a RelativeLayout; only its top margin is set and the other
     * sides use the no-margin constant.
     */
    private void setRemateButtonLayoutTopMargine(int topMargin) {
        RelativeLayout.LayoutParams marginLayoutParams = (RelativeLayout.LayoutParams) mButtonLayerView.getLayoutParams();
        marginLayoutParams.setMargins(FrameTVConstants.NO_PADDING_OR_MARGIN, topMargin,
                FrameTVConstants.NO_PADDING_OR_MARGIN, FrameTVConstants.NO_PADDING_OR_MARGIN);
        mButtonLayerView.setLayoutParams(marginLayoutParams);
    }

    /**
     * A saved collage switches this screen to the photos-on-TV category at the returned position
     * and rebuilds it. A matte change rebuilds it too, moving non-TV views to the first photo on
     * TV, then hides the check mark and clears the latest set image.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        int currentOrientation = this.getResources().getConfiguration().orientation;
        if (requestCode == FrameTVActivity.SHOW_SAVED_COLLAGE_REQUEST) {
            if (data != null && data.hasExtra("saved collage request key")) {
                mSelectedPosition = data.getIntExtra("saved collage request key", 0);
                mCategoryName = FrameTVContentsDataManager.MY_GALLERY_PHOTOS_ON_TV_CATEGORY_NAME;
                mViewType = FrameTVConstants.VIEW_TYPE_FRAMETV_IMAGE;
                initView(null, currentOrientation);
            }
            // The strip is refreshed after a collage result even when no collage was saved.
            mImageListsAdapter.notifyDataSetChanged();

        } else if (requestCode == FrameTVMatteActivity.REFRESH_MATTE_COMMAND) {
            if (data != null && data.getBooleanExtra(FrameTVMatteActivity.REFRESH_MATTE_KEY, false)) {
                if (mViewType != FrameTVConstants.VIEW_TYPE_FRAMETV_IMAGE) {
                    mSelectedPosition = FrameTVConstants.FIRST_INDEX_VALUE;
                    mCategoryName = FrameTVContentsDataManager.MY_GALLERY_PHOTOS_ON_TV_CATEGORY_NAME;
                    mViewType = FrameTVConstants.VIEW_TYPE_FRAMETV_IMAGE;
                }
                initView(null, currentOrientation);
                mImageListsAdapter.notifyDataSetChanged();
                // " " matches no real latest set id, so the check mark hides and Set stays
                // clickable before the stored id is cleared.
                showSetCheckMark(" ");
                FrameTVContentsDataManager.setLastestSetImageValue("");
            }
        }
    }

    /**
     * With the reference cleared, initView does not recreate the info fragment on the next
     * rebuild.
     */
    public void resetInfoFragment() {
        mPhotoInfoFragment = null;
    }

    /**
     * Above Android M the base class hides the remote; older versions slide it down here and
     * restore the remote button when the animation ends. A request arriving during a running
     * animation only marks the remote hidden.
     */
    @Override
    protected void hideRemote(boolean anim) {
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M){
            super.hideRemote(anim);
            return;
        }
        Log.d(TAG, "hideRemote is called");
        showingRemoteFragment = false;

        if(anim && isRemoteAnimationOn()) return;

        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
        if (anim) {
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    setRemoteAnimationOn(true);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    setRemoteAnimationOn(false);
                    mRemoteFragmentLayout.setVisibility(View.GONE);
                    setFabVisibility(true);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mRemoteFragmentLayout.startAnimation(animation);
        } else {
            mRemoteFragmentLayout.setVisibility(View.GONE);
            setFabVisibility(true);
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Hands this activity to the base class as its click listener, so its views are handled by
     * onClick and handleClickEvent.
     */
    @Override
    protected View.OnClickListener provideOnClickListener() {
        return this;
    }

    /**
     * Builds a new popup on each click, ignored while a preview is being prepared. The
     * photos-on-TV category keeps delete and drops collage, save to TV and info; others drop
     * delete, and drop collage when the collage feature flag is off. Items go to handleClickEvent
     * with a null view.
     */
    private class MoreMenuClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (mPreviewPrepare) return;
            PopupMenu popupMenu = new PopupMenu(FrameTVSinglePhotoViewActivity.this, mMoreButton);
            popupMenu.getMenuInflater().inflate(R.menu.frame_photo_actions, popupMenu.getMenu());
            if (!mCategoryName.equals(FrameTVContentsDataManager.MY_GALLERY_PHOTOS_ON_TV_CATEGORY_NAME)) {
                popupMenu.getMenu().removeItem(R.id.delete_menu);
                if (FrameTVConstants.COLLAGE_FEATURE_ENABLE == false) {
                    popupMenu.getMenu().removeItem(R.id.collage_menu);
                }
            } else {
                popupMenu.getMenu().removeItem(R.id.collage_menu);
                popupMenu.getMenu().removeItem(R.id.save_to_tv_menu);
                popupMenu.getMenu().removeItem(R.id.info_menu);
            }
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    handleClickEvent(item.getItemId(), null);
                    return true;
                }
            });
            popupMenu.show();
        }
    }

}
