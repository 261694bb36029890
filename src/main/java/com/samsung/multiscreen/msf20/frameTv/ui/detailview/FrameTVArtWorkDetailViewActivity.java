/*
 * Shows one category of Frame TV content as a swipeable detail screen. It has a ViewPager of
 * items, a seven-dot position indicator, artist, title and description text, and buttons that set,
 * buy, preview or re-matte the current item on the connected TV. initView loads the item list for
 * the tab and category from FrameTVContentsDataManager, binds the views and calls
 * updateSelectedImage, which every page change calls again to refresh the dots and button states.
 * Requests to the TV carry mFrameTvResponse, and its callbacks work with the broadcasts arriving
 * in getFrameTVBroadcastMessage to drive the preview and purchase overlay. That flow is tracked by
 * mPreviewPrepare, the inherited mIsPreviewBroadCastRxBlocked flag and a countdown that reports a
 * timeout if the TV never confirms the preview. For the accessories category on tab 2 the screen
 * instead loads a web page chosen by the TV's screen size and skips the rest of the setup.
 */
package com.samsung.multiscreen.msf20.frameTv.ui.detailview;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.activities.BaseActivity;
import com.samsung.multiscreen.msf20.analytics.AnalyticsManager;
import com.samsung.multiscreen.msf20.frameTv.FrameTVActivity;
import com.samsung.multiscreen.msf20.frameTv.FrameTVBaseActivity;
import com.samsung.multiscreen.msf20.frameTv.data.FrameTVContentsDataManager;
import com.samsung.multiscreen.msf20.frameTv.frameTVServer.responses.Content;
import com.samsung.multiscreen.msf20.frameTv.frameTVServer.responses.FrameServerAccessory;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVConstants;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVImageLoader;
import com.samsung.multiscreen.msf20.frameTv.ui.detailview.matte.FrameTVMatteActivity;
import com.samsung.multiscreen.msf20.frameTv.ui.subscription.FrameSubscriptionActivity;
import com.samsung.multiscreen.msf20.multiscreen.data.FrameTVDataManager;
import com.samsung.multiscreen.msf20.multiscreen.frame.FrameContentItem;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameDataResponse;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.utils.Utils;
import com.samsung.multiscreen.msf20.views.ResourceUtils;
import com.samsung.multiscreen.msf20.views.TextView400;
import com.samsung.multiscreen.msf20.views.TextView600;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes many inherited fields directly, such as mPreviewButton, mPurchaseTextLine1,
 * mProgressBar, timer and mIsPreviewBroadCastRxBlocked, and is itself the click listener for its
 * buttons.
 */
public class FrameTVArtWorkDetailViewActivity extends FrameTVBaseActivity implements View.OnClickListener {
    private static final String TAG = "FrameTVArtWorkDetailViewActivity";
    /**
     * Static, so the values stored by the most recent initView are shared by every instance and
     * readable from the static launchArtworkBrowseView; mViewType is only stored, logged and
     * forwarded here.
     */
    private static int mViewType = FrameTVConstants.FIRST_INDEX_VALUE;
    private static String mCategoryName;
    /**
     * Tab index from the intent: 1 is used for the purchased-artwork lookup and analytics, 2
     * selects the spotlight offset, the accessories web view and checkout handling, and 2, 3 and 5
     * may show Buy.
     */
    private static int mTabPosition;

    /**
     * Base artist text size, multiplied in getArtistTextSizeValue by a density factor of at most 3
     * before adaptive scaling.
     */
    private int ARTIST_TEXT_VALUE_IN_DP_IN_1440_GUI = 30;
    /**
     * Number of indicator dots; handleEcillipseVisibility addresses indices 0 to 6 directly with
     * index 3 as the current item, so this value and that method must change together.
     */
    private int ELLIPSE_SIZE = 7;
    /**
     * Index of the shown page in mContentsLists, which for spotlight on tab 2 is one less than the
     * index of the same item in the data manager's list.
     */
    private int mSelectedPosition;
    private int mPreviousPosition;

    /**
     * Items backing the pager; null until initView loads them and again after resetFields.
     */
    private List<FrameContentItem> mContentsLists;
    /**
     * The seven indicator dots in left-to-right order, as added to the ellipses layout.
     */
    private List<ImageView> mEllipseList;

    private ViewPager mImageListsViewPager;
    private FrameTVArtWorkDetailAdapter mImageListsAdapter;

    private LinearLayout mLayout;
    private WebView mAccessaryDetailWebView;
    private TextView400 mArtist;
    private TextView400 mTitle;
    private TextView400 mDetail;
    private Button mArtworkSet;
    private Button mArtworkMatte;
    private ImageView mSetChecker;
    private View mDetailViewContentLayout;
    private View mPurchaseLayout;
    private ProgressBar mPreviewProgressBar;
    private ImageView mPreviewImage;
    private ImageView mPreviewMatteView;
    private ImageView mPreviewShadowBoxImage;
    private TextView400 mPurchaseTextLine2;
    private Button mPreviewCancelButton;
    private View mArtworkDetailPreviewLayout;
    /**
     * True from a Preview click until a preview_started broadcast or an error clears it; while
     * set, back, exit and back-to-eden clicks are ignored.
     */
    private boolean mPreviewPrepare;
    /**
     * Started when the TV answers image_showed and cancelled by any preview_started broadcast; if
     * it runs out, onFinish reports a timeout through mFrameTvResponse.
     */
    private CountDownTimerPreviewRequest countDownTimerPreviewRequest;


    private final String DIALOG_TAG = "dialog";

    /**
     * Callback passed with most TV requests from this screen. Responses may arrive on any thread,
     * so onResponse posts its view changes through runOnUiThread.
     */
    private FrameDataResponse mFrameTvResponse = new FrameDataResponse() {
        @Override
        public void onResponse(String requestId, final String event, final List<FrameContentItem> frameContentItems) {
            // A response can arrive after the activity is gone; returning here keeps it from
            // touching released views.
            if (isActivityDestoryed()) {
                Log.i(TAG, "FrameTVArtWorkDetailViewActivity is destroyed");
                return;
            }
            hideProgressDiaglog();
            Log.d(TAG, "Response : " + event);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (event) {
                        case "image_showed":
                            // The TV accepted the preview image. The flag tells the
                            // preview_started handler to switch the overlay to its previewing
                            // state, and the countdown reports a timeout if that broadcast never
                            // comes.
                            mIsPreviewBroadCastRxBlocked = true;
                            countDownTimerPreviewRequest.start();
                            break;
                        case "preview_stopped":
                            // The preview ended on the TV, for example after the cancel button or
                            // exit sent stopPreviewOnTV, so the detail layout returns and the
                            // progress timer stops.
                            hidePreviewPage();
                            cancelProgressTimer();
                            break;
                        case "image_selected":
                            // Only the first returned item is used; its id becomes the stored
                            // latest-set image so showSetCheckMark can match it.
                            String contentId = frameContentItems.get(FrameTVConstants.FIRST_INDEX_VALUE).getContentId();
                            FrameTVContentsDataManager.setLastestSetImageValue(contentId);
                            showSetCheckMark(contentId);
                            break;
                        default:
                            break;
                    }
                }
            });
        }

        @Override
        public void onError(String requestId, String event, String message) {
            // Either the TV says no preview started or a preview was still being prepared, which
            // includes the countdown timeout. The overlay is dismissed and the preparing state
            // cleared before the error is shown.
            if (message.equalsIgnoreCase("Preview Not Started") || mPreviewPrepare) {
                mPreviewPrepare = false;
                hidePreviewPage();
            }
            hideProgressDiaglog();
            Log.i(TAG, "onError : " + event);
            displayTVError(BaseActivity.getActivity(), requestId, event, message);
            // A failed purchase request leaves the checkout overlay up, so the detail layout is
            // restored here.
            if (event.equalsIgnoreCase("buy_content")) {
                if (mDetailViewContentLayout != null) {
                    mDetailViewContentLayout.setVisibility(View.VISIBLE);
                }
                if (mPurchaseLayout != null) {
                    mPurchaseLayout.setVisibility(View.GONE);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frametv_artwork_detail_activity);
        initView(getIntent());
        // Built after initView, so it exists before any Preview click can lead to an image_showed
        // response that starts it.
        countDownTimerPreviewRequest = new CountDownTimerPreviewRequest(FrameTVConstants.SEC_30, FrameTVConstants.SEC_1);
    }

    @Override
    protected void getFrameTVBroadcastMessage(String event , String status, String contentId, Intent data){
        Log.d(TAG, "getFrameTVBroadcastMessage: Event:" + event + " Status: " + status + " ContentId: " + contentId);

        // Any preview_started stops the timeout countdown before the branches below decide what
        // happens to the overlay.
        if (event.equalsIgnoreCase("preview_started")) {
            countDownTimerPreviewRequest.cancel();
        }

        if (event.equalsIgnoreCase("buy_checkout_finished")) {
            // A successful checkout turns Buy into Set and reveals Matte only for the item now on
            // screen on tab 2; the id comparison keeps a checkout for another item from changing
            // this page's buttons.
            if (status.equalsIgnoreCase("success") && contentId
                    .equalsIgnoreCase(mContentsLists.get(mSelectedPosition).getContentId()) && mTabPosition == 2) {
                mArtworkSet.setText(R.string.COM_TV_SID_SET_EFL);
                mArtworkMatte.setVisibility(View.VISIBLE);
            }

            // The overlay is closed for every finished checkout, whatever its status.
            if (mDetailViewContentLayout != null) {
                mDetailViewContentLayout.setVisibility(View.VISIBLE);
            }
            if (mPurchaseLayout != null) {
                mPurchaseLayout.setVisibility(View.GONE);
            }
        } else if (event.equalsIgnoreCase("preview_started") && !mIsPreviewBroadCastRxBlocked  && mPurchaseLayout.isShown()) {
                mPreviewPrepare = false;
                hidePreviewPage();

        } else if (event.equalsIgnoreCase("preview_started") && mIsPreviewBroadCastRxBlocked) {
            // Normal path after image_showed: it shows the previewing text, the cancel button and
            // the progress bar and starts the inherited timer. It then clears the flag so a later
            // preview_started does not repeat this.
            Log.d(TAG, "getFrameTVBroadcastMessage: Preview started and mIsPreviewBroadCastRxBlocked");
            mPreviewPrepare = false;
            mPurchaseTextLine1.setText(R.string.MAPP_SID_FRAMETV_PREVIEWING_IMAGE_ON_THE_FRAME);
            mPreviewCancelButton.setVisibility(View.VISIBLE);
            mPreviewProgressBar.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);
            this.mProgressBar.bringToFront();
            timer.start();
            mIsPreviewBroadCastRxBlocked = false;
        }else if(event.equals("image_selected")){
            Log.d(TAG,"getFrameTVBroadcastMessage : image_selected");
            Log.d(TAG,"getFrameTVBroadcastMessage : isshown: "+data.getBooleanExtra("is_shown",false));
            // A missing is_shown extra counts as true here. The overlay closes only when no
            // preview is being prepared, so a selection arriving mid-preparation does not cancel
            // it.
            if (data.getBooleanExtra("is_shown",true)) {
                Log.d(TAG,"getFrameTVBroadcastMessage : isShown : true");
                if (mPurchaseLayout != null && mPurchaseLayout.isShown() && !mPreviewPrepare) {
                    cancelProgressTimer();
                    hidePreviewPage();
                }
            }
            Log.d(TAG,"getFrameTVBroadcastMessage : isShown : done");
        }
        else {
            // Every other event, including preview_started when neither branch above matches, goes
            // to the base class.
            super.getFrameTVBroadcastMessage(event, status, contentId, data);
        }
    }

    /**
     * Cuts names of MAX_TITLE_SIZE_ARTWORK characters or more to the characters before index 39
     * plus an ellipsis; null and shorter names pass through unchanged.
     */
    private String setTitleCharacters(String title) {
        if (title != null && title.length() >= FrameTVConstants.MAX_TITLE_SIZE_ARTWORK) {
            title = title.substring(FrameTVConstants.FIRST_INDEX_VALUE,39) + "...";
        }

        return title;
    }
    /**
     * Returns the artist text size in pixels: the base value times densityDpi capped at 3, passed
     * through Utils.getAdaptiveWidthValue. densityDpi reports dots per inch, so any value of 3 or
     * more yields 3; for example 480 gives 30 * 3 = 90 before scaling.
     */
    private int getArtistTextSizeValue() {
        Resources resource = SmartViewApplication.getInstance().getApplicationContext().getResources();
        DisplayMetrics metrics = resource.getDisplayMetrics();
        int density = 1;
        if (metrics.densityDpi >= 3) {
            density = 3;
        } else {
            density = metrics.densityDpi;
        }
        int numTextSize = ARTIST_TEXT_VALUE_IN_DP_IN_1440_GUI * density;
        return Utils.getAdaptiveWidthValue(numTextSize);
    }

    /**
     * Wraps a title into lines by estimating width as character count times numTextSize, with no
     * measured text. It takes whole words while the running width stays below the available width,
     * ends the line with a newline and recurses on the rest. Example with size 90 and width 720:
     * "Blue Lake Dawn" is 14 * 90 = 1260 wide; "Blue" fits at 360 but "Blue Lake" at 810 does not.
     * The recursion repeats on "Lake Dawn", giving "Blue ", newline, "Lake ", newline, "Dawn".
     */
    private String trimTitleCharaters(int numTextSize, int avaiableSizeInPx, String title) {
        int numTitleSizeInPx = title.length() * numTextSize;
        Log.d(TAG, "numTitleSizeInPx : " + numTitleSizeInPx + " , availableWidth : " + avaiableSizeInPx);
        if (numTitleSizeInPx > avaiableSizeInPx) {
            String[] name_seq = title.split(" ");
            int leng = FrameTVConstants.INT_ZERO;
            String trimName = "";
            String newTitle = "";
            for (String name : name_seq) {
                newTitle += name;
                Log.d(TAG, "newTitle : " + newTitle + " , name : " + name + ", size : " + newTitle.length() * numTextSize);
                // Strictly less than, so a line exactly as wide as the space counts as too wide.
                if (newTitle.length() * numTextSize < avaiableSizeInPx) {
                    newTitle += " ";
                    trimName = newTitle;
                    // Counts the word plus the space that split removed, so substring(leng) starts
                    // at the next word.
                    leng += name.length() + FrameTVConstants.INT_ONE;
                } else {
                    break;
                }
            }

            // Even the first word is too wide; stop wrapping to avoid endless recursion
            if (leng == FrameTVConstants.INT_ZERO) {
                return title;
            }

            trimName += "\n";
            newTitle = trimTitleCharaters(numTextSize, avaiableSizeInPx, title.substring(leng, title.length()));
            trimName += newTitle;

            title = trimName;
        }

        return title;
    }

    /**
     * Reads position, view type, category and tab from the launching intent and binds the screen.
     * Order matters: the list must be loaded before the views use it, and the page listener is
     * added after setCurrentItem, so the final updateSelectedImage call renders the first page.
     */
    private void initView(Intent data) {
        mPreviousPosition = mSelectedPosition = data.getIntExtra("pos key", FrameTVConstants.DEFAULT_INDEX_VALUE);
        mViewType = data.getIntExtra("view type key", FrameTVConstants.DEFAULT_INDEX_VALUE);
        mCategoryName = data.getStringExtra("category name key");
        mTabPosition = data.getIntExtra("tab_position", FrameTVConstants.DEFAULT_INDEX_VALUE);

        Log.d(TAG, "Selected Position : " + mSelectedPosition + ", view Type : " + mViewType + ", category name : " +
                mCategoryName + ",  mTabPosition : " + mTabPosition);

        // Spotlight on tab 2 drops the first item of the data manager's list, so every index here
        // is shifted by one; launchFrameTVMatteActivity adds the 1 back.
        if (mTabPosition == 2 && mCategoryName.equals(FrameTVContentsDataManager.SPOTLIGHT_CATEGORY_NAME)) {
            List<FrameContentItem> tempList = FrameTVContentsDataManager.getContentItemList(mTabPosition, mCategoryName);
            mContentsLists = tempList.subList(1,tempList.size());
        } else {
            mContentsLists = FrameTVContentsDataManager.getContentItemList(mTabPosition, mCategoryName);
        }

        // No list for this tab and category: return before any view is bound or listener
        // registered.
        if (mContentsLists == null) {
            return;
        }

        int categoryNameID = R.id.frametv_category_name;
        TextView600 category_name_list = (TextView600) (findViewById(categoryNameID));
        String categoryNameString = Utils.filterCategoryName(FrameTVContentsDataManager.getCategoryName(mCategoryName,
                mTabPosition));
        category_name_list.setText(setTitleCharacters(categoryNameString));
        category_name_list.setSingleLine(true);
        category_name_list.setSelected(true);
        mAccessaryDetailWebView = (WebView) findViewById(R.id.frametv_accessary_dettail);
        mLayout = (LinearLayout) findViewById(R.id.frametv_single_photoview_layout);

        // Accessories on tab 2 show a web page for the selected item in place of the photo layout,
        // then return before the buttons, dots and pager are set up.
        if (mTabPosition == 2 && mCategoryName.equals(FrameTVContentsDataManager.ACCESSORIES_CATEGORY_NAME)) {
            mLayout.setVisibility(View.GONE);
            mAccessaryDetailWebView.setVisibility(View.VISIBLE);

            FrameContentItem contentItem = mContentsLists.get(mSelectedPosition);
            if (contentItem instanceof FrameServerAccessory) {
                String accessoriesURL = getAccessoriesURL((FrameServerAccessory) contentItem);
                if(accessoriesURL == null || accessoriesURL.isEmpty()) {
                    Log.e(TAG, "getAccessoriesURL failed");
                } else {
                    mAccessaryDetailWebView.loadUrl(accessoriesURL);
                }
            }
            return;
        } else {
            // The preview and purchase views are bound only on this path; hidePreviewPage, onClick
            // and the broadcast handler all rely on them.
            mAccessaryDetailWebView.setVisibility(View.GONE);
            mFABRemote.setVisibility(View.VISIBLE);
            mRemoteFragmentLayout = findViewById(R.id.remote_fragment);
            mPreviewProgressBar = (ProgressBar) findViewById(R.id.frametv_preview_progressbar);
            mPreviewCancelButton = (Button) findViewById(R.id.frametv_preview_cancel_button);
            mPreviewCancelButton.setOnClickListener(this);
            mPreviewButton = (Button) findViewById(R.id.frametv_artwork_preview);
            mPreviewButton.setOnClickListener(this);
            mPreviewButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,Utils.getOptimizedFontSizeInDP());
            mPreviewImage = (ImageView) findViewById(R.id.frametv_preview_image);
            mPreviewShadowBoxImage = (ImageView) findViewById(R.id.frametv_preview_shadowbox_image);
            mPurchaseTextLine1 = (TextView400) findViewById(R.id.frametv_purchase_text_line1);
            mPurchaseTextLine2 = (TextView400) findViewById(R.id.frametv_purchase_text_line2);
            mPreviewMatteView = (ImageView) findViewById(R.id.frametv_preview_matte);
            mSetChecker = (ImageView) findViewById(R.id.frametv_set_checker);
            mDetailViewContentLayout = findViewById(R.id.frametv_artwork_detail_content_layout);
            mPurchaseLayout = findViewById(R.id.frametv_artwork_purchase_layout);
            mArtworkDetailPreviewLayout = findViewById(R.id.frametv_artwork_detail_preview_layout);
        }

        mArtworkSet = (Button) (findViewById(R.id.COM_TV_SID_SET_EFL));
        mArtworkSet.setOnClickListener(this);
        mArtworkSet.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Utils.getOptimizedFontSizeInDP());
        mArtworkMatte = (Button) (findViewById(R.id.frametv_artwork_matte));
        mArtworkMatte.setOnClickListener(this);
        mArtworkMatte.setTextSize(TypedValue.COMPLEX_UNIT_DIP,Utils.getOptimizedFontSizeInDP());
        ImageView exitView = (ImageView) findViewById(R.id.frametv_artwork_exit);
        exitView.setOnClickListener(this);
        // Both exit and back-to-eden go through onClick, which deals with a running preview before
        // leaving.
        findViewById(R.id.frametv_back_to_eden).setOnClickListener(this);

        mArtist = (TextView400) findViewById(R.id.frametv_artist);
        // Pixel unit, because getArtistTextSizeValue already returns pixels, while the buttons
        // above use dip sizes.
        mArtist.setTextSize(TypedValue.COMPLEX_UNIT_PX, getArtistTextSizeValue());

        mTitle = (TextView400) findViewById(R.id.frametv_title);
        mDetail = (TextView400) findViewById(R.id.frametv_artwork_detail);

        LinearLayout mEllipsesLayout = (LinearLayout) findViewById(R.id.ellipses);
        mEllipseList = new ArrayList<ImageView>();

        // Creates the seven dots with a right margin and the frametv_ellipse_8_not_selected
        // drawable; handleEcillipseVisibility restyles them for each position.
        for (int i = 0; i < ELLIPSE_SIZE; i++) {
            ImageView ellipse = new ImageView(this);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            param.setMargins(0, 0, ResourceUtils.getDimension(R.dimen.dimen_6dp_w), 0);
            param.gravity = Gravity.CENTER_VERTICAL;
            ellipse.setLayoutParams(param);

            ellipse.setImageResource(R.drawable.frametv_ellipse_8_not_selected);

            mEllipsesLayout.addView(ellipse);
            mEllipseList.add(ellipse);
        }

        mProgressBar = (ProgressBar) (findViewById(R.id.frametv_artwork_progress_bar));
        mImageListsViewPager = (ViewPager) (findViewById(R.id.frametv_center_image));
        // The adapter gets the same list as this activity, so pager positions and
        // mSelectedPosition index the same items.
        mImageListsAdapter = new FrameTVArtWorkDetailAdapter(getSupportFragmentManager(), mContentsLists, mTabPosition,
                FrameTVConstants.VIEW_TYPE_ARTWORK_IMAGE, null);
        mImageListsViewPager.setAdapter(mImageListsAdapter);
        mImageListsViewPager.setCurrentItem(mSelectedPosition);
        mImageListsViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() { // for center position update

            @Override
            public void onPageSelected(int pos) {
                mSelectedPosition = pos;
                updateSelectedImage();
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        // Needed for the first page: setCurrentItem ran before the listener was registered, so it
        // produced no onPageSelected here.
        updateSelectedImage();
    }

    @Override
    protected void resetFields() {
        mEllipseList = null;
        mImageListsViewPager = null;
        mImageListsAdapter = null;
        mContentsLists = null;
        mDetail = null;
        mTitle = null;
        mArtist = null;
        mLayout = null;
        mSetChecker = null;
        mDetailViewContentLayout = null;
        mPurchaseLayout = null;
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
        mPreviewCancelButton = null;
        mArtworkSet = null;
        mArtworkMatte = null;
        mArtworkDetailPreviewLayout = null;
        mAccessaryDetailWebView = null;
    }

    /**
     * Shows the check mark and makes the Set button unclickable when contentId equals the stored
     * latest-set image id; a null id hides the mark. Nothing changes unless both views are bound,
     * which the accessories path never does.
     */
    private void showSetCheckMark(String contentId) {
        boolean isSetImage = false;

        if (contentId != null) {
            isSetImage = FrameTVContentsDataManager.getLastestSetImageValue().equals(contentId);
        }

        if (mSetChecker != null && mArtworkSet != null) {
            mSetChecker.setVisibility(isSetImage ? View.VISIBLE : View.INVISIBLE);
            mArtworkSet.setClickable(!isSetImage);
        }
    }

    /**
     * Scans the tab-1 purchased-artwork list for a matching id; a missing list counts as not
     * purchased.
     */
    private boolean isPurchased(String contentId) {
        List<FrameContentItem> myPurchasedArtworkList = FrameTVContentsDataManager.getContentItemList(1,
                FrameTVContentsDataManager.MY_GALLERY_PURCHASED_ARTWORK_CATEGORY_NAME);

        if (myPurchasedArtworkList == null) {
            return false;
        }

        for (FrameContentItem myPurchase : myPurchasedArtworkList) {
            if (myPurchase.getContentId().equals(contentId)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Back is handled in priority order. It is ignored while a preview is being prepared. It then
     * closes the remote, then the set-image dialog, then an open preview or checkout overlay, also
     * asking the TV to stop the preview. Only after that does it leave the screen.
     */
    @Override
    public void onBackPressed() {
        if(mPreviewPrepare){
            return;
        }

        if (showingRemoteFragment) {
            hideRemote(true);
        } else if (mFrameTVBroadcastDialogFragment != null && mFrameTVBroadcastDialogFragment.isVisible()) {
                hideSetImageDialog();
        } else if (mPurchaseLayout != null && mPurchaseLayout.isShown()) {
                hidePreviewPage();
                stopPreviewOnTV(Utils.getRandomUUID(), mFrameTvResponse);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Handles every button on this screen plus the remote and set-image dialog ids. The current
     * item is read first from mSelectedPosition. clickType stays at the DEFAULT_INDEX_VALUE
     * sentinel unless the click should be reported to analytics at the end.
     */
    @Override
    public void onClick(View view) {
        int clickType = FrameTVConstants.DEFAULT_INDEX_VALUE;
        String pageName = mActivity2PageMapping.get(getClass().getSimpleName());
        FrameContentItem contentItem = mContentsLists.get(mSelectedPosition);

        switch (view.getId()) {
            case R.id.frametv_artwork_exit:
                if (mPreviewPrepare){
                    return;
                }
                // If the overlay's first line shows a preview in progress or being prepared, exit
                // only asks the TV to stop. The preview_stopped response then closes the overlay
                // and the screen stays.
                if (mPurchaseLayout.isShown()) {
                    String subText = getResources().getString(R.string.MAPP_SID_FRAMETV_PREVIEWING_IMAGE_ON_THE_FRAME);
                    String preparingSubText = getResources().getString(R.string.MAPP_SID_FRAMETV_PREPARING_PREVIEW_DOT);
                    String currentText = mPurchaseTextLine1.getText().toString();
                    if (currentText.equalsIgnoreCase(subText) || currentText.equalsIgnoreCase(preparingSubText)) {
                        stopPreviewOnTV(Utils.getRandomUUID(), mFrameTvResponse);
                        return;
                    }
                }
                onBackPressed();
                return;
            case R.id.frametv_back_to_eden:
                if (mPreviewPrepare){
                    return;
                }

                if (mPurchaseLayout.isShown()) {
                    // This stop request uses the data manager's callback instead of
                    // mFrameTvResponse, since sendGoToEdenRequest finishes this activity right
                    // after.
                    stopPreviewOnTV(Utils.getRandomUUID(), FrameTVContentsDataManager.mDataManagerFrameDataResponse);
                }
                sendGoToEdenRequest(true);
                return;
            case R.id.fab_remote:
                setFabVisibility(false);
                showRemote(getClass().getSimpleName());
                break;
            case R.id.COM_TV_SID_SET_EFL:
                // The Buy label set by updateSelectedImage chooses this branch, so that label and
                // this comparison must stay in step.
                if (mArtworkSet.getText().equals(getText(R.string.COM_SID_BUY))) {
                    // Buy swaps to the overlay with the checkout message, shows the item, asks the
                    // TV to open checkout for this content id and opens the remote. The outcome
                    // arrives as a buy_checkout_finished broadcast, or through onError for a
                    // failed buy_content request.
                    mDetailViewContentLayout.setVisibility(View.GONE);
                    mPurchaseLayout.setVisibility(View.VISIBLE);
                    mPreviewCancelButton.setVisibility(View.GONE);
                    mPreviewProgressBar.setVisibility(View.GONE);
                    FrameTVImageLoader.loadPreviewTvContent(mPreviewMatteView, mPreviewShadowBoxImage,
                            mPreviewImage, contentItem, null);
                    mPurchaseTextLine1.setText(getResources().getText(R.string
                            .MAPP_SID_FRAMETV_COMPLETE_THE_CHECKOUT_PROCESS_ON_THE_FRAME));
                    mPurchaseTextLine2.setVisibility(View.VISIBLE);
                    purchaseContentInStore(Utils.getRandomUUID(), contentItem.getContentId(), mFrameTvResponse);
                    showRemote(null);
                    hideProgressDiaglog();
                    return;
                } else {
                    // Set selects the image on the TV without showing it; the image_selected
                    // response later stores the id and refreshes the check mark.
                    clickType = AnalyticsManager.FRAME_CLICK_PURCHASED_SET;
                    Content picture = (Content) contentItem;
                    selectImageToTVWrapper(Utils.getRandomUUID(), picture.id, false, mFrameTvResponse);
                    showSetCheckMark(contentItem.getContentId());
                    mPreviewCancelButton.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.frametv_artwork_preview:
                clickType = AnalyticsManager.FRAME_CLICK_PURCHASED_PREVIEW;
                // Blocks back and exit until the TV answers. Meanwhile the overlay shows the item
                // locally, and the TV gets the item's matte id and content id.
                mPreviewPrepare = true;
                showPurchaseLayout();
                mPurchaseTextLine1.setText(R.string.MAPP_SID_FRAMETV_PREPARING_PREVIEW_DOT);
                mPurchaseTextLine2.setText("");
                FrameTVImageLoader.loadPreviewTvContent(mPreviewMatteView, mPreviewShadowBoxImage,
                        mPreviewImage, mContentsLists.get(mSelectedPosition), null);
                mPreviewProgressBar.setVisibility(View.VISIBLE);
                Content previewContent = (Content) contentItem;
                String previewMatteId = contentItem.getMatteID();
                String previewContentId = previewContent.id;
                // The image_showed response starts the timeout countdown; a preview_started
                // broadcast then moves the overlay to its previewing state.
                showImageOnTV(Utils.getRandomUUID(), previewMatteId, previewContentId, mFrameTvResponse);
                break;
            case R.id.frametv_artwork_matte:
                clickType = AnalyticsManager.FRAME_CLICK_PURCHASED_MATTE;
                // Opens the matte screen; its result returns through onActivityResult with
                // REFRESH_MATTE_COMMAND.
                launchFrameTVMatteActivity();
                break;
            case R.id.frametv_dialog_view_on_tv:
            case R.id.frametv_dialog_dismiss: {
                // Both dialog buttons set the image, and only view-on-TV also shows it; the id is
                // kept in the inherited mLastSetContentId.
                boolean showOnTv = view.getId() == R.id.frametv_dialog_view_on_tv;
                Content picture = (Content) contentItem;
                selectImageToTVWrapper(Utils.getRandomUUID(), picture.id, showOnTv, mFrameTvResponse);
                mLastSetContentId = picture.id;
                hideSetImageDialog();
                break;
            }
            case R.id.frametv_preview_cancel_button:
                stopPreviewOnTV(Utils.getRandomUUID(), mFrameTvResponse);
                break;
        }
        // Analytics fire only for Set, Preview and Matte clicks in the tab-1 purchased-artwork
        // category; Buy and navigation clicks return earlier. Matte reports the page index as its
        // last value, the others the category name.
        if (clickType != FrameTVConstants.DEFAULT_INDEX_VALUE && mTabPosition == 1 &&
                mCategoryName.equalsIgnoreCase(FrameTVContentsDataManager.MY_GALLERY_PURCHASED_ARTWORK_CATEGORY_NAME)) {
            Content picture = (Content) contentItem;
            if (view.getId() == R.id.frametv_artwork_matte) {
                Log.d(TAG, "onClick: sendClickEvent clickType - " + clickType + ", title - " + picture.title +
                        ", contentId - " + picture.getContentId() + ", picIndex - " + mSelectedPosition);
                AnalyticsManager.getInstance().sendClickEvent(clickType, picture.title, pageName, picture
                        .getContentId(), String.valueOf(mSelectedPosition));
            } else {
                Log.d(TAG, "onClick: sendClickEvent clickType - " + clickType + ", title - " + picture.title +
                        ", contentId - " + picture.getContentId() + ", catId - " + mCategoryName);
                AnalyticsManager.getInstance().sendClickEvent(clickType, picture.title, pageName, picture
                        .getContentId(), mCategoryName);

            }
        }
    }

    /**
     * Used by Preview; the cancel button stays hidden until a preview_started broadcast shows it.
     */
    private void showPurchaseLayout() {
        mDetailViewContentLayout.setVisibility(View.GONE);
        mPurchaseLayout.setVisibility(View.VISIBLE);
        mPreviewCancelButton.setVisibility(View.GONE);
    }

    /**
     * Finishes with result code GO_TO_EDEN_REQUEST. A parent that launched this screen with that
     * request code forwards the result again, as onActivityResult does here, so the request climbs
     * the activity stack.
     */
    private void sendGoToEdenRequest(boolean saveSetContentId) {
        Intent intent = new Intent();
        intent.putExtra("eden request key", saveSetContentId);
        intent.putExtra("OriginActivity", getClass().getSimpleName());

        setResult(FrameTVActivity.GO_TO_EDEN_REQUEST, intent);
        finish();
    }

    /**
     * Acts only while the overlay is visible. Outside tab 2 the progress timer is cancelled if the
     * cancel button is showing. The detail layout then returns and the pager redraws its pages.
     * Exceptions inside are logged, not thrown.
     */
    @Override
    protected void hidePreviewPage() {
        Log.d(TAG, "hidePreviewPage: mPurchaseLayout visibility - " + mPurchaseLayout.getVisibility() + ", mDetailViewContentLayout visibility - "
        + mDetailViewContentLayout.getVisibility());
        try {
            if (mPurchaseLayout.getVisibility() == View.VISIBLE) {
                if (mTabPosition != 2) {
                    if (mPreviewCancelButton.isShown()) {
                        cancelProgressTimer();
                    }
                }
                mDetailViewContentLayout.setVisibility(View.VISIBLE);
                mPurchaseLayout.setVisibility(View.GONE);
                mImageListsAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            Log.e(TAG, "hidePreviewPage: Exception - " + e.getMessage());
        }
    }

    /**
     * Marks the item's category as artwork before the base dialog shows it.
     */
    @Override
    protected void showSetImageDialog(FrameContentItem frameContentItem) {
        frameContentItem.setCategoryId("artwork");
        super.showSetImageDialog(frameContentItem);
    }

    /**
     * Does nothing if the TV has reported no matte list. On spotlight the position gets 1 added so
     * it indexes the data manager's full list, undoing the subList(1) in initView.
     */
    private void launchFrameTVMatteActivity() {
        if (FrameTVDataManager.getInstance().getMatteList() == null) {
            Log.i(TAG, "TV doesn't support any Matte type");
            return;
        }
        Log.d(TAG, "launchFrameTVMatteFragment");
        Intent intent = new Intent(this, FrameTVMatteActivity.class);
        intent.putExtra("category name key", mCategoryName);
        if (mTabPosition == 2 && mCategoryName.equals(FrameTVContentsDataManager.SPOTLIGHT_CATEGORY_NAME)) {
            intent.putExtra("pos key", mSelectedPosition + 1);
        } else {
            intent.putExtra("pos key", mSelectedPosition);
        }
        intent.putExtra("tab_position", mTabPosition);
        startActivityForResult(intent, FrameTVMatteActivity.REFRESH_MATTE_COMMAND, null);
    }

    /**
     * Draws the indicator: index 3 stands for the current item, dots 2 to 0 for up to three
     * earlier items and 4 to 6 for up to three later ones. A dot is hidden where no item exists on
     * that side. Drawables step outward from the center: 23_selected, then 19, 13 and 8
     * not_selected. Every dot is made visible first because an earlier call may have hidden some.
     */
    private void handleEcillipseVisibility() {
        mEllipseList.get(0).setVisibility(View.VISIBLE);
        mEllipseList.get(1).setVisibility(View.VISIBLE);
        mEllipseList.get(2).setVisibility(View.VISIBLE);
        mEllipseList.get(3).setVisibility(View.VISIBLE);
        mEllipseList.get(4).setVisibility(View.VISIBLE);
        mEllipseList.get(5).setVisibility(View.VISIBLE);
        mEllipseList.get(6).setVisibility(View.VISIBLE);

        // Lists shorter than seven are handled one size at a time; an empty list matches no case
        // and leaves every dot visible.
        if (mContentsLists.size() < ELLIPSE_SIZE) {
            switch (mContentsLists.size()) {
                // A single item: only the center dot shows.
                case 1:
                    mEllipseList.get(0).setVisibility(View.INVISIBLE);
                    mEllipseList.get(1).setVisibility(View.INVISIBLE);
                    mEllipseList.get(2).setVisibility(View.INVISIBLE);
                    mEllipseList.get(4).setVisibility(View.INVISIBLE);
                    mEllipseList.get(5).setVisibility(View.INVISIBLE);
                    mEllipseList.get(6).setVisibility(View.INVISIBLE);
                    mEllipseList.get(3).setImageResource(R.drawable.frametv_ellipse_23_selected);
                    break;
                // Two items: one neighbour dot shows, on the side where the other item lies.
                case 2:
                    mEllipseList.get(0).setVisibility(View.INVISIBLE);
                    mEllipseList.get(1).setVisibility(View.INVISIBLE);
                    mEllipseList.get(5).setVisibility(View.INVISIBLE);
                    mEllipseList.get(6).setVisibility(View.INVISIBLE);
                    if (mSelectedPosition == 0) {
                        mEllipseList.get(2).setVisibility(View.INVISIBLE);
                        mEllipseList.get(3).setImageResource(R.drawable.frametv_ellipse_23_selected);
                        mEllipseList.get(4).setImageResource(R.drawable.frametv_ellipse_19_not_selected);
                    } else {
                        mEllipseList.get(4).setVisibility(View.INVISIBLE);
                        mEllipseList.get(3).setImageResource(R.drawable.frametv_ellipse_23_selected);
                        mEllipseList.get(2).setImageResource(R.drawable.frametv_ellipse_19_not_selected);
                    }
                    break;
                // Three items: the outer dots are always hidden, and which side loses more depends
                // on whether position 0, 1 or 2 is shown.
                case 3:
                    mEllipseList.get(0).setVisibility(View.INVISIBLE);
                    mEllipseList.get(6).setVisibility(View.INVISIBLE);
                    if (mSelectedPosition == 0) {
                        mEllipseList.get(1).setVisibility(View.INVISIBLE);
                        mEllipseList.get(2).setVisibility(View.INVISIBLE);
                        mEllipseList.get(3).setImageResource(R.drawable.frametv_ellipse_23_selected);
                        mEllipseList.get(4).setImageResource(R.drawable.frametv_ellipse_19_not_selected);
                        mEllipseList.get(5).setImageResource(R.drawable.frametv_ellipse_13_not_selected);
                    } else if (mSelectedPosition == 1) {
                        mEllipseList.get(1).setVisibility(View.INVISIBLE);
                        mEllipseList.get(2).setImageResource(R.drawable.frametv_ellipse_19_not_selected);
                        mEllipseList.get(3).setImageResource(R.drawable.frametv_ellipse_23_selected);
                        mEllipseList.get(4).setImageResource(R.drawable.frametv_ellipse_19_not_selected);
                        mEllipseList.get(5).setVisibility(View.INVISIBLE);
                    } else {
                        mEllipseList.get(1).setImageResource(R.drawable.frametv_ellipse_13_not_selected);
                        mEllipseList.get(2).setImageResource(R.drawable.frametv_ellipse_19_not_selected);
                        mEllipseList.get(3).setImageResource(R.drawable.frametv_ellipse_23_selected);
                        mEllipseList.get(4).setVisibility(View.INVISIBLE);
                        mEllipseList.get(5).setVisibility(View.INVISIBLE);
                    }
                    break;
                // Four items: each position hides the dots for the neighbours it lacks, e.g.
                // position 1 has one earlier and two later items, so dots 0, 1 and 6 are hidden.
                case 4:
                    if (mSelectedPosition == 0) {
                        mEllipseList.get(0).setVisibility(View.INVISIBLE);
                        mEllipseList.get(1).setVisibility(View.INVISIBLE);
                        mEllipseList.get(2).setVisibility(View.INVISIBLE);
                        mEllipseList.get(3).setImageResource(R.drawable.frametv_ellipse_23_selected);
                        mEllipseList.get(4).setImageResource(R.drawable.frametv_ellipse_19_not_selected);
                        mEllipseList.get(5).setImageResource(R.drawable.frametv_ellipse_13_not_selected);
                        mEllipseList.get(6).setImageResource(R.drawable.frametv_ellipse_8_not_selected);
                    } else if (mSelectedPosition == 1) {
                        mEllipseList.get(0).setVisibility(View.INVISIBLE);
                        mEllipseList.get(1).setVisibility(View.INVISIBLE);
                        mEllipseList.get(2).setImageResource(R.drawable.frametv_ellipse_19_not_selected);
                        mEllipseList.get(3).setImageResource(R.drawable.frametv_ellipse_23_selected);
                        mEllipseList.get(4).setImageResource(R.drawable.frametv_ellipse_19_not_selected);
                        mEllipseList.get(5).setImageResource(R.drawable.frametv_ellipse_13_not_selected);
                        mEllipseList.get(6).setVisibility(View.INVISIBLE);
                    } else if (mSelectedPosition == 2) {
                        mEllipseList.get(0).setVisibility(View.INVISIBLE);
                        mEllipseList.get(1).setImageResource(R.drawable.frametv_ellipse_13_not_selected);
                        mEllipseList.get(2).setImageResource(R.drawable.frametv_ellipse_19_not_selected);
                        mEllipseList.get(3).setImageResource(R.drawable.frametv_ellipse_23_selected);
                        mEllipseList.get(4).setImageResource(R.drawable.frametv_ellipse_19_not_selected);
                        mEllipseList.get(5).setVisibility(View.INVISIBLE);
                        mEllipseList.get(6).setVisibility(View.INVISIBLE);
                    } else {
                        mEllipseList.get(6).setVisibility(View.INVISIBLE);
                        mEllipseList.get(5).setVisibility(View.INVISIBLE);
                        mEllipseList.get(4).setVisibility(View.INVISIBLE);
                        mEllipseList.get(3).setImageResource(R.drawable.frametv_ellipse_23_selected);
                        mEllipseList.get(2).setImageResource(R.drawable.frametv_ellipse_19_not_selected);
                        mEllipseList.get(1).setImageResource(R.drawable.frametv_ellipse_13_not_selected);
                        mEllipseList.get(0).setImageResource(R.drawable.frametv_ellipse_8_not_selected);
                    }
                    break;
                // Five items follow the same rule; only position 2 has neighbours on both sides up
                // to two deep.
                case 5:
                    if (mSelectedPosition == 0) {
                        mEllipseList.get(0).setVisibility(View.INVISIBLE);
                        mEllipseList.get(1).setVisibility(View.INVISIBLE);
                        mEllipseList.get(2).setVisibility(View.INVISIBLE);
                        mEllipseList.get(3).setImageResource(R.drawable.frametv_ellipse_23_selected);
                        mEllipseList.get(4).setImageResource(R.drawable.frametv_ellipse_19_not_selected);
                        mEllipseList.get(5).setImageResource(R.drawable.frametv_ellipse_13_not_selected);
                        mEllipseList.get(6).setImageResource(R.drawable.frametv_ellipse_8_not_selected);
                    } else if (mSelectedPosition == 1) {
                        mEllipseList.get(0).setVisibility(View.INVISIBLE);
                        mEllipseList.get(1).setVisibility(View.INVISIBLE);
                        mEllipseList.get(2).setImageResource(R.drawable.frametv_ellipse_19_not_selected);
                        mEllipseList.get(3).setImageResource(R.drawable.frametv_ellipse_23_selected);
                        mEllipseList.get(4).setImageResource(R.drawable.frametv_ellipse_19_not_selected);
                        mEllipseList.get(5).setImageResource(R.drawable.frametv_ellipse_13_not_selected);
                        mEllipseList.get(6).setImageResource(R.drawable.frametv_ellipse_8_not_selected);
                    } else if (mSelectedPosition == 2) {
                        mEllipseList.get(0).setVisibility(View.INVISIBLE);
                        mEllipseList.get(1).setImageResource(R.drawable.frametv_ellipse_13_not_selected);
                        mEllipseList.get(2).setImageResource(R.drawable.frametv_ellipse_19_not_selected);
                        mEllipseList.get(3).setImageResource(R.drawable.frametv_ellipse_23_selected);
                        mEllipseList.get(4).setImageResource(R.drawable.frametv_ellipse_19_not_selected);
                        mEllipseList.get(5).setImageResource(R.drawable.frametv_ellipse_13_not_selected);
                        mEllipseList.get(6).setVisibility(View.INVISIBLE);
                    } else if (mSelectedPosition == 3) {
                        mEllipseList.get(0).setImageResource(R.drawable.frametv_ellipse_8_not_selected);
                        mEllipseList.get(1).setImageResource(R.drawable.frametv_ellipse_13_not_selected);
                        mEllipseList.get(2).setImageResource(R.drawable.frametv_ellipse_19_not_selected);
                        mEllipseList.get(3).setImageResource(R.drawable.frametv_ellipse_23_selected);
                        mEllipseList.get(4).setImageResource(R.drawable.frametv_ellipse_19_not_selected);
                        mEllipseList.get(5).setVisibility(View.INVISIBLE);
                        mEllipseList.get(6).setVisibility(View.INVISIBLE);
                    } else {
                        mEllipseList.get(0).setImageResource(R.drawable.frametv_ellipse_8_not_selected);
                        mEllipseList.get(1).setImageResource(R.drawable.frametv_ellipse_13_not_selected);
                        mEllipseList.get(2).setImageResource(R.drawable.frametv_ellipse_19_not_selected);
                        mEllipseList.get(3).setImageResource(R.drawable.frametv_ellipse_23_selected);
                        mEllipseList.get(4).setVisibility(View.INVISIBLE);
                        mEllipseList.get(5).setVisibility(View.INVISIBLE);
                        mEllipseList.get(6).setVisibility(View.INVISIBLE);
                    }
                    break;
                // Six items: positions 2 and 3 show the most dots, each missing one dot on the
                // short side.
                case 6:
                    if (mSelectedPosition == 0) {
                        mEllipseList.get(0).setVisibility(View.INVISIBLE);
                        mEllipseList.get(1).setVisibility(View.INVISIBLE);
                        mEllipseList.get(2).setVisibility(View.INVISIBLE);
                        mEllipseList.get(3).setImageResource(R.drawable.frametv_ellipse_23_selected);
                        mEllipseList.get(4).setImageResource(R.drawable.frametv_ellipse_19_not_selected);
                        mEllipseList.get(5).setImageResource(R.drawable.frametv_ellipse_13_not_selected);
                        mEllipseList.get(6).setImageResource(R.drawable.frametv_ellipse_8_not_selected);
                    } else if (mSelectedPosition == 1) {
                        mEllipseList.get(0).setVisibility(View.INVISIBLE);
                        mEllipseList.get(1).setVisibility(View.INVISIBLE);
                        mEllipseList.get(2).setImageResource(R.drawable.frametv_ellipse_19_not_selected);
                        mEllipseList.get(3).setImageResource(R.drawable.frametv_ellipse_23_selected);
                        mEllipseList.get(4).setImageResource(R.drawable.frametv_ellipse_19_not_selected);
                        mEllipseList.get(5).setImageResource(R.drawable.frametv_ellipse_13_not_selected);
                        mEllipseList.get(6).setImageResource(R.drawable.frametv_ellipse_8_not_selected);
                    } else if (mSelectedPosition == 2) {
                        mEllipseList.get(0).setVisibility(View.INVISIBLE);
                        mEllipseList.get(1).setImageResource(R.drawable.frametv_ellipse_13_not_selected);
                        mEllipseList.get(2).setImageResource(R.drawable.frametv_ellipse_19_not_selected);
                        mEllipseList.get(3).setImageResource(R.drawable.frametv_ellipse_23_selected);
                        mEllipseList.get(4).setImageResource(R.drawable.frametv_ellipse_19_not_selected);
                        mEllipseList.get(5).setImageResource(R.drawable.frametv_ellipse_13_not_selected);
                        mEllipseList.get(6).setImageResource(R.drawable.frametv_ellipse_8_not_selected);
                    } else if (mSelectedPosition == 3) {
                        mEllipseList.get(0).setImageResource(R.drawable.frametv_ellipse_8_not_selected);
                        mEllipseList.get(1).setImageResource(R.drawable.frametv_ellipse_13_not_selected);
                        mEllipseList.get(2).setImageResource(R.drawable.frametv_ellipse_19_not_selected);
                        mEllipseList.get(3).setImageResource(R.drawable.frametv_ellipse_23_selected);
                        mEllipseList.get(4).setImageResource(R.drawable.frametv_ellipse_19_not_selected);
                        mEllipseList.get(5).setImageResource(R.drawable.frametv_ellipse_13_not_selected);
                        mEllipseList.get(6).setVisibility(View.INVISIBLE);
                    } else if (mSelectedPosition == 4) {
                        mEllipseList.get(0).setImageResource(R.drawable.frametv_ellipse_8_not_selected);
                        mEllipseList.get(1).setImageResource(R.drawable.frametv_ellipse_13_not_selected);
                        mEllipseList.get(2).setImageResource(R.drawable.frametv_ellipse_19_not_selected);
                        mEllipseList.get(3).setImageResource(R.drawable.frametv_ellipse_23_selected);
                        mEllipseList.get(4).setImageResource(R.drawable.frametv_ellipse_19_not_selected);
                        mEllipseList.get(5).setVisibility(View.INVISIBLE);
                        mEllipseList.get(6).setVisibility(View.INVISIBLE);
                    } else {
                        mEllipseList.get(0).setImageResource(R.drawable.frametv_ellipse_8_not_selected);
                        mEllipseList.get(1).setImageResource(R.drawable.frametv_ellipse_13_not_selected);
                        mEllipseList.get(2).setImageResource(R.drawable.frametv_ellipse_19_not_selected);
                        mEllipseList.get(3).setImageResource(R.drawable.frametv_ellipse_23_selected);
                        mEllipseList.get(4).setVisibility(View.INVISIBLE);
                        mEllipseList.get(5).setVisibility(View.INVISIBLE);
                        mEllipseList.get(6).setVisibility(View.INVISIBLE);
                    }
                    break;
            }
        } else {
            Log.d(TAG, "mSelectedPosition: " + mSelectedPosition);
            Log.d(TAG, "mContentsLists.size(): " + mContentsLists.size());
            // Middle range: at least three items on each side, so the full symmetric pattern is
            // drawn; for 10 items this covers positions 3 to 6.
            if (mSelectedPosition >= 3 && mSelectedPosition <= mContentsLists.size() - 4) {
                for (int i = 0; i < ELLIPSE_SIZE; i++) {
                    switch (i) {
                        case 0:
                        case 6:
                            mEllipseList.get(i).setImageResource(R.drawable.frametv_ellipse_8_not_selected);
                            break;
                        case 1:
                        case 5:
                            mEllipseList.get(i).setImageResource(R.drawable.frametv_ellipse_13_not_selected);
                            break;
                        case 2:
                        case 4:
                            mEllipseList.get(i).setImageResource(R.drawable.frametv_ellipse_19_not_selected);
                            break;
                        case 3:
                            mEllipseList.get(i).setImageResource(R.drawable.frametv_ellipse_23_selected);
                            break;
                    }
                }
            } else if (mSelectedPosition == mContentsLists.size() - 1) {
                mEllipseList.get(0).setImageResource(R.drawable.frametv_ellipse_8_not_selected);
                mEllipseList.get(1).setImageResource(R.drawable.frametv_ellipse_13_not_selected);
                mEllipseList.get(2).setImageResource(R.drawable.frametv_ellipse_19_not_selected);
                mEllipseList.get(3).setImageResource(R.drawable.frametv_ellipse_23_selected);
                mEllipseList.get(4).setVisibility(View.INVISIBLE);
                mEllipseList.get(5).setVisibility(View.INVISIBLE);
                mEllipseList.get(6).setVisibility(View.INVISIBLE);
            } else if (mSelectedPosition == mContentsLists.size() - 2) {
                mEllipseList.get(0).setImageResource(R.drawable.frametv_ellipse_8_not_selected);
                mEllipseList.get(1).setImageResource(R.drawable.frametv_ellipse_13_not_selected);
                mEllipseList.get(2).setImageResource(R.drawable.frametv_ellipse_19_not_selected);
                mEllipseList.get(3).setImageResource(R.drawable.frametv_ellipse_23_selected);
                mEllipseList.get(4).setImageResource(R.drawable.frametv_ellipse_19_not_selected);
                mEllipseList.get(5).setVisibility(View.INVISIBLE);
                mEllipseList.get(6).setVisibility(View.INVISIBLE);
            } else if (mSelectedPosition == mContentsLists.size() - 3) {
                mEllipseList.get(0).setImageResource(R.drawable.frametv_ellipse_8_not_selected);
                mEllipseList.get(1).setImageResource(R.drawable.frametv_ellipse_13_not_selected);
                mEllipseList.get(2).setImageResource(R.drawable.frametv_ellipse_19_not_selected);
                mEllipseList.get(3).setImageResource(R.drawable.frametv_ellipse_23_selected);
                mEllipseList.get(4).setImageResource(R.drawable.frametv_ellipse_19_not_selected);
                mEllipseList.get(5).setImageResource(R.drawable.frametv_ellipse_13_not_selected);
                mEllipseList.get(6).setVisibility(View.INVISIBLE);
            } else if (mSelectedPosition == 2) {
                mEllipseList.get(0).setVisibility(View.INVISIBLE);
                mEllipseList.get(1).setImageResource(R.drawable.frametv_ellipse_13_not_selected);
                mEllipseList.get(2).setImageResource(R.drawable.frametv_ellipse_19_not_selected);
                mEllipseList.get(3).setImageResource(R.drawable.frametv_ellipse_23_selected);
                mEllipseList.get(4).setImageResource(R.drawable.frametv_ellipse_19_not_selected);
                mEllipseList.get(5).setImageResource(R.drawable.frametv_ellipse_13_not_selected);
                mEllipseList.get(6).setImageResource(R.drawable.frametv_ellipse_8_not_selected);
            } else if (mSelectedPosition == 1) {
                mEllipseList.get(0).setVisibility(View.INVISIBLE);
                mEllipseList.get(1).setVisibility(View.INVISIBLE);
                mEllipseList.get(2).setImageResource(R.drawable.frametv_ellipse_19_not_selected);
                mEllipseList.get(3).setImageResource(R.drawable.frametv_ellipse_23_selected);
                mEllipseList.get(4).setImageResource(R.drawable.frametv_ellipse_19_not_selected);
                mEllipseList.get(5).setImageResource(R.drawable.frametv_ellipse_13_not_selected);
                mEllipseList.get(6).setImageResource(R.drawable.frametv_ellipse_8_not_selected);
            } else if (mSelectedPosition == 0) {
                mEllipseList.get(0).setVisibility(View.INVISIBLE);
                mEllipseList.get(1).setVisibility(View.INVISIBLE);
                mEllipseList.get(2).setVisibility(View.INVISIBLE);
                mEllipseList.get(3).setImageResource(R.drawable.frametv_ellipse_23_selected);
                mEllipseList.get(4).setImageResource(R.drawable.frametv_ellipse_19_not_selected);
                mEllipseList.get(5).setImageResource(R.drawable.frametv_ellipse_13_not_selected);
                mEllipseList.get(6).setImageResource(R.drawable.frametv_ellipse_8_not_selected);
            }
        }
    }

    /**
     * Refreshes everything tied to the current page: dots, check mark, button labels and text,
     * then notifies the pager adapter. Non-accessory items are cast to Content.
     */
    private void updateSelectedImage() {
        handleEcillipseVisibility();
        if (!mCategoryName.equals(FrameTVContentsDataManager.ACCESSORIES_CATEGORY_NAME)) {
            Content mCategoryContent = (Content) mContentsLists.get(mSelectedPosition);
            showSetCheckMark(mCategoryContent.getContentId());

            // On tabs 2, 3 and 5, an item neither purchased nor covered by a subscription shows
            // Buy and Preview and hides Matte; otherwise it shows Set and Matte.
            if ((mTabPosition == 2 || mTabPosition == 3 || mTabPosition == 5) && !isPurchased(mCategoryContent
                    .getContentId()) && !FrameSubscriptionActivity.isSubscribed()) {
                mArtworkMatte.setVisibility(View.GONE);
                mArtworkSet.setText(R.string.COM_SID_BUY);
                mPreviewButton.setVisibility(View.VISIBLE);
            } else {
                mArtworkSet.setText(R.string.COM_TV_SID_SET_EFL);
                mArtworkMatte.setVisibility(View.VISIBLE);
            }

            Log.d(TAG, "updateSelectedImage : title : " + mCategoryContent.title);
            int screenWidthPixels = SmartViewApplication.getInstance().getApplicationContext().getResources()
                    .getDisplayMetrics().widthPixels;
            // The artist name is wrapped to the full screen width using the estimated text size.
            mArtist.setText(trimTitleCharaters(getArtistTextSizeValue(), screenWidthPixels, mCategoryContent.artist_name));
            mTitle.setText(mCategoryContent.title);
            // Two newlines are appended after the description text.
            mDetail.setText(mCategoryContent.image_description + "\n\n");
            mPreviousPosition = mSelectedPosition;
            mArtworkDetailPreviewLayout.setVisibility(View.VISIBLE);
            mImageListsAdapter.notifyDataSetChanged();
        } else {
            mPreviewButton.setVisibility(View.GONE);
            FrameServerAccessory mAccessories = (FrameServerAccessory) mContentsLists.get(mSelectedPosition);
            // The accessory's content id is emptied and the button labelled Buy; the preview
            // layout is hidden for accessories.
            mAccessories.setContentId("");
            mArtworkSet.setText(R.string.COM_SID_BUY);
            mTitle.setText(mAccessories.item_title);
            mPreviousPosition = mSelectedPosition;
            mArtworkDetailPreviewLayout.setVisibility(View.GONE);
            mImageListsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Looks up the platform dimen status_bar_height; getIdentifier returns 0 when it is absent,
     * and then 0 is returned.
     */
    private int getStatusBarHeight() {
        int result = FrameTVConstants.INT_ZERO;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > FrameTVConstants.INT_ZERO) {
            result = getResources().getDimensionPixelSize(resourceId);
        }

        return result;
    }

    /**
     * Static, so it reads the shared static fields of the last initView and starts from the
     * current activity given by getActivity(). It opens the single-photo view at the given
     * position with request code GO_TO_EDEN_REQUEST, so a back-to-eden result from there reaches
     * the launching activity's onActivityResult.
     */
    protected static void launchArtworkBrowseView(int position) {
        Intent intent = new Intent(getActivity(), FrameTVSinglePhotoViewActivity.class);
        intent.putExtra("category name key", mCategoryName);
        intent.putExtra("view type key", mViewType);
        intent.putExtra("pos key", position);
        intent.putExtra("tab_position", mTabPosition);
        getActivity().startActivityForResult(intent, FrameTVActivity.GO_TO_EDEN_REQUEST);
    }

    /**
     * A back-to-eden result from a child screen is passed further up through sendGoToEdenRequest.
     * A matte change redraws the pager, re-checks the mark against a blank id and empties the
     * stored latest-set image value.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FrameTVActivity.GO_TO_EDEN_REQUEST && data != null && data.getBooleanExtra("eden request key", false)) {
            sendGoToEdenRequest(true);
        } else if (requestCode == FrameTVMatteActivity.REFRESH_MATTE_COMMAND && data != null
                && data.getBooleanExtra(FrameTVMatteActivity.REFRESH_MATTE_KEY, false)) {
            mImageListsAdapter.notifyDataSetChanged();
            showSetCheckMark(" ");
            FrameTVContentsDataManager.setLastestSetImageValue("");
        }
    }

    /**
     * Returns this activity; its onClick also has cases for the remote button and the set-image
     * dialog buttons, which initView never registers.
     */
    @Override
    protected View.OnClickListener provideOnClickListener() {
        return this;
    }

    /**
     * Preview timeout: ticks do nothing. If it finishes before preview_started cancels it,
     * onFinish passes a timeout error into mFrameTvResponse.onError, which closes the overlay when
     * mPreviewPrepare is still set and shows the error.
     */
    private class CountDownTimerPreviewRequest extends CountDownTimer {

        public CountDownTimerPreviewRequest(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long arg0){
        }

        @Override
        public void onFinish() {
            Log.d(TAG, "no preview_started broadcast from TV");
            if (mFrameTvResponse != null) {
                Log.e(TAG, "Call onError callback on " + mFrameTvResponse);
                mFrameTvResponse.onError("", "Request Timeout Error", "Response not received from TV");
            }
        }
    }

    /**
     * Picks the accessory page by the screen size in characters 2 and 3 of the connected TV's
     * model name; a name like XX65YY gives 65 and item_deeplink65. Any other size, or an empty
     * size-specific link, falls back to item_deeplink55 and then to item_deeplink. Returns null
     * when there is no accessory or no model name.
     */
    private String getAccessoriesURL(FrameServerAccessory frameServerAccessory) {
        if (frameServerAccessory == null) {
            Log.e(TAG, "getAccessoriesURL: Invalid params");
            return null;
        }

        String accessoriesURL = null;
        String tvModelName = deviceManager.getConnectedTVModelName();

        if (tvModelName == null || tvModelName.isEmpty()) {
            Log.e(TAG, "getAccessoriesURL: getConnectedTvMode failed");
            return null;
        }

        Log.i(TAG, "getAccessoriesURL : TV Model Name : " + tvModelName);
        String displaySize = tvModelName.substring(2,4);
        Log.i(TAG, "getAccessoriesURL : TV Size : " + displaySize);

        if (displaySize.equalsIgnoreCase("65")) {
            accessoriesURL = frameServerAccessory.item_deeplink65;
        } else if (displaySize.equalsIgnoreCase("55")) {
            accessoriesURL = frameServerAccessory.item_deeplink55;
        }

        if (accessoriesURL == null || accessoriesURL.isEmpty()) {
            Log.i(TAG, "getAccessoriesURL : Defaulting to 55 url");
            accessoriesURL = frameServerAccessory.item_deeplink55;
        }

        if (accessoriesURL == null || accessoriesURL.isEmpty()) {
            Log.i(TAG, "getAccessoriesURL : Server not setup with 55/65 deeplink. Use base deeplink, if available");
            accessoriesURL = frameServerAccessory.item_deeplink;
        }

        return accessoriesURL;
    }
}
