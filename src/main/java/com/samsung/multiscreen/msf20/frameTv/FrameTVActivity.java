/*
 * Hosts the main Frame TV browsing screen: onCreate reloads TV contents (finishing with a
 * reconnect result if that fails), then builds a content wrapper fragment plus hidden panes for
 * category grids, artist browsing and a remote. Broadcast events from the TV are routed through
 * getFrameTVBroadcastMessage into FrameTVContentsDataManager updates. Detail, setting and
 * subscription screens are started for result with GO_TO_EDEN_REQUEST, and a returned
 * EDEN_REQUEST_KEY makes this activity pass ENABLE_EDEN_REQUEST on to its own caller and finish.
 * Saving several phone photos to the TV runs as a queue: one save command at a time, the next
 * being sent from the response callback, with TV-content reloads blocked until the queue empties
 * or an error arrives.
 */
package com.samsung.multiscreen.msf20.frameTv;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.activities.BaseActivity;
import com.samsung.multiscreen.msf20.activities.DialogActivity;
import com.samsung.multiscreen.msf20.analytics.AnalyticsManager;
import com.samsung.multiscreen.msf20.fragments.CoachDialog;
import com.samsung.multiscreen.msf20.fragments.Media.CoachShown;
import com.samsung.multiscreen.msf20.frameTv.data.FrameTVContentsDataManager;
import com.samsung.multiscreen.msf20.frameTv.db.FrameToPhoneMapHelper;
import com.samsung.multiscreen.msf20.frameTv.frameTVServer.responses.Content;
import com.samsung.multiscreen.msf20.frameTv.frameTVServer.responses.FrameServerPromotion;
import com.samsung.multiscreen.msf20.frameTv.ui.FrameTVAlert;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVConstants;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVImageLoader;
import com.samsung.multiscreen.msf20.frameTv.ui.browseview.FrameTVBrowserArtistFragment;
import com.samsung.multiscreen.msf20.frameTv.ui.browseview.FrameTVBrowserViewFragment;
import com.samsung.multiscreen.msf20.frameTv.ui.categoryview.FrameTVContentWrapperFragment;
import com.samsung.multiscreen.msf20.frameTv.ui.detailview.FrameTVArtWorkDetailViewActivity;
import com.samsung.multiscreen.msf20.frameTv.ui.detailview.FrameTVSinglePhotoViewActivity;
import com.samsung.multiscreen.msf20.frameTv.ui.settingview.FrameTVSettingActivity;
import com.samsung.multiscreen.msf20.frameTv.ui.subscription.FrameSubscriptionActivity;
import com.samsung.multiscreen.msf20.multiscreen.data.FrameTVDataManager;
import com.samsung.multiscreen.msf20.multiscreen.frame.FrameContentItem;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameDataResponse;
import com.samsung.multiscreen.msf20.multiscreen.providers.DMRProvider;
import com.samsung.multiscreen.msf20.preferences.CompanionSharedPreferences;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.utils.Utils;
import com.samsung.smartview.multimedia.model.Media;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Also serves as the click listener for its own header icons and, through provideOnClickListener,
 * for the remote button.
 */
public class FrameTVActivity extends FrameTVBaseActivity implements View.OnClickListener {
    /**
     * Request codes for startActivityForResult and result codes given to setResult;
     * GO_TO_EDEN_REQUEST is the code onActivityResult checks for an exit request coming back from
     * child screens.
     */
    public static final int SHOW_SAVED_COLLAGE_REQUEST = 200;
    public static final int ENABLE_EDEN_REQUEST = 300;
    public static final int GO_TO_EDEN_REQUEST = 100;
    public static final int SUBSCRIPTION_DETAILS = 10;
    public static final int SUBSCRIPTION_CHECKOUT = 20;
    public static final int SUBSCRIPTION_SSO_LOGIN = 30;
    public static final int FRAME_CHANNEL_RECONNECT_REQUEST = 400;
    public static final String SUBSCRIPTION_LAUNCH_TYPE = "Subscription_Launch_Type";
    public static final String EDEN_REQUEST_KEY = "eden request key";
    public static final String SAVED_COLLAGE_REQUEST_KEY = "saved collage request key";
    public static final String INTENT_KEY_ORIGIN_ACTIVITY = "OriginActivity";
    private static final String TAG = "FrameTVActivity";
    /**
     * Tag under which the content wrapper fragment is added, so initView and handleFrameResult can
     * find it again after recreation.
     */
    private static final String TAG_FRAME_TV_CONTENTS = "frameTvContents";
    public static final String FrameTVMyPhotosGridViewFragmentTAG = "FrameTVMyPhotosGridViewFragmentTAG";
    public static final String FrameTVBrowserArtistFragmentTAG = "FrameTVBrowserArtistFragmentTAG";
    private ImageView mEdenTvButton;
    private ImageView mFrameSettingButton;
    private FrameTVContentWrapperFragment mFrameTVContentWrapperFragment;
    private FrameTVBrowserViewFragment mFrameTVBrowserViewFragment;
    private FrameTVBrowserArtistFragment mFrameTVBrowserArtistFragment;
    /**
     * Content id of the last store artwork whose details were requested; a repeated image_added
     * event for that same id is ignored instead of fetched again.
     */
    private String mPreviousPurchasedArtworkContentId = "";
    /**
     * Container panes toggled by showFragmentLayout and hideFragmentLayout; their visibility
     * decides back handling and whether the remote button is shown.
     */
    private View mCategoryGridFragmentLayout;
    private View mArtistBrowseFragmentLayout;
    /**
     * Queue of photos still waiting to be saved to the TV; the head is always the one being sent,
     * and it is removed when its image_added response arrives.
     */
    private Vector<Media> mSaveCommandsLists;
    /**
     * Maps each save request id to the local path of the photo sent with it, so a response can be
     * matched back to its photo.
     */
    private Map<String, String> mDevicePhotosUrlMap;
    private int mTotalMediaCount;
    /**
     * Number of image_added responses received in the current multi-save run; it picks the
     * singular or count-formatted completion message.
     */
    private int mSavedMediaCount;
    /**
     * Static so the completion text outlives this instance and can be read through
     * getSaveCompleteMessageText by whoever receives the completion broadcast, which carries no
     * text itself.
     */
    private static String mSaveCompleteMessageText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Starts as ERROR_NONE and is overwritten by the reload result; anything other than
        // ERROR_NONE aborts the screen.
        FrameTVResult lFrameTVResult = FrameTVResult.ERROR_NONE;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frametv);
        // The interface lists are cleared and the content item re-initialised before reloading, so
        // stale data from an earlier visit is not merged into this one.
        FrameTVContentsDataManager.clearmFrameTVContentInterfaceLists();
        FrameTVContentsDataManager.initFrameContentItem();
        lFrameTVResult = FrameTVContentsDataManager.reloadTVContents();
        // On failure the caller gets FRAME_CHANNEL_RECONNECT_REQUEST with EDEN_REQUEST_KEY set,
        // and the early return skips the helper opening and initView, so no view fields are ever
        // set on this path.
        if (lFrameTVResult != FrameTVResult.ERROR_NONE) {
            Log.e(TAG, "Failed to reloadTVContents. Error: " + lFrameTVResult.getMessage() + ", Error Code: " + lFrameTVResult.getCode());
            Intent data = new Intent();
            data.putExtra(EDEN_REQUEST_KEY, true);
            setResult(FRAME_CHANNEL_RECONNECT_REQUEST, data);
            finish();
            return;
        }
        FrameToPhoneMapHelper.getInstance().openFramToPhoneMapHelper();
        CompanionSharedPreferences pref = SmartViewApplication.getInstance().getSharedPreferences();
        Log.d(TAG, "values fron shared preference " + pref.requiredSunSetDialog());
        // The DialogActivity is launched only when the preference asks for it and Utils reports it
        // has not yet been handled; it is started without animation on top of this screen, not for
        // result.
        if (pref.requiredSunSetDialog() && !Utils.isSunSetHandled()) {
            Intent intent = new Intent(FrameTVActivity.this, DialogActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        }
        initView();
    }

    @Override
    public void onDestroy() {
        // Resets the save progress bar to the not-sending status so a multi-save interrupted by
        // destruction does not leave the fragment showing progress.
        if(mFrameTVBrowserViewFragment != null) {
            mFrameTVBrowserViewFragment.hideSaveProgressBar(FrameTVBrowserViewFragment.MULTI_IMAGE_SENDING_STATUS_NOT_SENDING);
        }
        super.onDestroy();
    }

    @Override
    protected void updateStoreSubscriptionUI() {
        Log.d(TAG, "updateStoreSubscriptionUI");
        FrameTVContentsDataManager.updateStoreSubscriptionUI();
    }

    @Override
    protected void resetFields() {
        mEdenTvButton = null;
        mFrameSettingButton = null;
        mCategoryGridFragmentLayout = null;
        mArtistBrowseFragmentLayout = null;
        getSupportFragmentManager();
        if (mFrameTVContentWrapperFragment != null) {
            mFrameTVContentWrapperFragment.clearFragment();
            removeFragment(this,mFrameTVContentWrapperFragment);
            mFrameTVContentWrapperFragment = null;
        }

        if (mFrameTVBrowserViewFragment != null) {
            removeFragment(this,mFrameTVBrowserViewFragment);
            mFrameTVBrowserViewFragment = null;
        }

        if(mFrameTVBrowserArtistFragment != null) {
            removeFragment(this, mFrameTVBrowserArtistFragment);
            mFrameTVBrowserArtistFragment = null;
        }
    }

    @Override
    public void onBackPressed() {
        if(showingRemoteFragment) {
            hideRemote(true);
        }
        else if(mArtistBrowseFragmentLayout.isShown()) {
            hideFragmentLayout(mArtistBrowseFragmentLayout);
        }
        else {
            // An empty back stack means super.onBackPressed will close the activity, so the exit
            // result is set first; when the coach dialog is on the back stack, back just pops it.
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                sendResultToMainActivity();
            }
            super.onBackPressed();
        }
    }

    @Override
    protected void getFrameTVBroadcastMessage(String aEventName, String aLog, String aText, Intent aIntent) {
        try {
            String lContentId = aIntent.getStringExtra("content_id");
            boolean lisSSOLoginEvent = aEventName.equalsIgnoreCase("sso_login_status_changed");
            boolean lisSubscriptionChangedEvent = aEventName.equalsIgnoreCase("subscription_changed");
            boolean lisImageAddedEvent = aEventName.equalsIgnoreCase("image_added");
            if (lisImageAddedEvent) {
                String lCategoryId = aIntent.getStringExtra("category_id");
                Log.d(TAG, "getFrameTVBroadcastMessage : cId : " + lContentId + " , categoryId : " + lCategoryId);
                // With the store tab enabled, an added image in a STORE- category is treated as a
                // purchase: its details are fetched into the purchased-artwork category and the
                // event stops here.
                if (FrameTVConstants.STORE_TAB_ENABLE) {
                    if (lCategoryId.contains("STORE-") && !lContentId.equalsIgnoreCase(mPreviousPurchasedArtworkContentId)) {
                        List<String> contentId = new ArrayList<String>();
                        contentId.add(lContentId);
                        FrameTVContentsDataManager.mFrameStoreProvider.GetContentDetails(3, FrameTVContentsDataManager.MY_GALLERY_PURCHASED_ARTWORK_CATEGORY_NAME, contentId, FrameTVContentsDataManager.mFrameStoreCallbackIf);
                        mPreviousPurchasedArtworkContentId = lContentId;
                        return;
                    }
                }
                // For the photographs category the item is built from aText as its content id,
                // with matte, width and height extras defaulting to INT_ZERO when missing.
                if (lCategoryId.contains(FrameTVContentsDataManager.MY_COLLECTION_PHOTOGRAPHS_CATEGORY_ID)) {
                    List<FrameContentItem> contentItems = FrameTVDataManager.getInstance().getContentItemList();
                    FrameContentItem item = new FrameContentItem(aText, lCategoryId, aIntent.getStringExtra("matte_id"), aIntent.getLongExtra("width", FrameTVConstants.INT_ZERO), aIntent.getLongExtra("height", FrameTVConstants.INT_ZERO));
                    boolean lisPhotoExistsOnTV = false;
                    // The new item is skipped if the content list already holds one with the same
                    // content id and category id, so duplicate events add nothing.
                    for (FrameContentItem lFrameContentItem : contentItems) {
                        if (lFrameContentItem.getContentId().equals(aText) && lFrameContentItem.getCategoryId().equals(lCategoryId)) {
                            lisPhotoExistsOnTV = true;
                            break;
                        }
                    }
                    if (!lisPhotoExistsOnTV) {
                        contentItems.add(item);
                        FrameTVImageLoader.loadForceTVImages(item);
                        // The image load is forced right away, while adding the item to the
                        // photos-on-TV list is delayed by SEC_2 through a static runnable that
                        // holds only the item.
                        new Handler().postDelayed(new ReloadTVImagesRunnable(item), FrameTVConstants.SEC_2);
                    }
                    return;
                }
            } else if (aEventName.equalsIgnoreCase("image_deleted")) {
                if (lContentId != null) {
                    FrameTVContentsDataManager.deletePhotosOnTV(lContentId);
                }
            } else if (lisSSOLoginEvent) {
                Boolean isLoggedIn = aIntent.getBooleanExtra("is_logged_in", false);
                if (isLoggedIn == null) {
                    Log.e(TAG, "getFrameTVBroadcastMessage:sso_login_status_event : No is_logged_in sso_login_status_event");
                    return;
                }

                // A logout updates the store subscription UI immediately; for both login and
                // logout, TV contents are reloaded after a SEC_3 delay.
                if (!isLoggedIn) {
                    updateStoreSubscriptionUI();
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        FrameTVContentsDataManager.reloadTVContents();
                    }
                }, FrameTVConstants.SEC_3);
            } else if (lisSubscriptionChangedEvent) {
                String isSubscribed = aIntent.getStringExtra("is_subscribed");
                // The event is ignored when is_subscribed is missing; otherwise its value is only
                // logged and subscription data is refreshed regardless of it.
                if (isSubscribed == null) {
                    Log.e(TAG, "getFrameTVBroadcastMessage:onReceive : No is_Subcribed in subs_changed_event");
                    return;
                }
                Log.d(TAG, "getFrameTVBroadcastMessage:onReceive : subs_changed_event : isSubscribed : " + (isSubscribed.equalsIgnoreCase("Yes")));
                refreshSubscriptionData();
            } else if (aEventName.equalsIgnoreCase("image_selected")) {
                if (aText != null) {
                    FrameTVContentsDataManager.addRecentlySetPhotos(aText);
                }
            } else if (aEventName.equalsIgnoreCase("recently_set_updated")) {
                // content_ids lists the recently set photos to remove; a missing list leaves the
                // recently set data as it is.
                ArrayList<String> content_ids = aIntent.getStringArrayListExtra("content_ids");
                if (content_ids != null) {
                    FrameTVContentsDataManager.deleteRecentlySetPhotos(content_ids);
                }
            } else if(aEventName.equalsIgnoreCase("matte_changed")) {
                String matteId = aIntent.getStringExtra("matte_id");
                // A matte change needs both the content id in aText and the new matte id,
                // otherwise nothing is updated.
                if(aText != null && matteId != null) {
                    FrameTVContentsDataManager.updateMatte(aText, matteId);
                }
            } else {
                super.getFrameTVBroadcastMessage(aEventName, aLog, aText, aIntent);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared on every resume so the base class knows the activity is in the foreground again.
        isSavedInstance = false;
        // The notice is shown only when its preference flag is set and the TV's country code
        // equals CN ignoring case; showNotification then clears the flag, so it appears once.
        if(SmartViewApplication.getInstance().getSharedPreferences().getShowFrameNotification() && FrameTVDataManager.getInstance().getCountryCode().equalsIgnoreCase("CN")) {
            showNotification();
        }
    }

    private void showNotification() {
        // The message is filled with the default locale's first month name from DateFormatSymbols
        // and two fixed values.
        String text = String.format(super.getResources().getString(R.string.MAPP_SID_FRAME_MIX_ADVISED_SUPPORT_SAMSUNG_COLLECTION_SMARTVIEW_MSG), new DateFormatSymbols().getMonths()[0], "1", "2019");
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        final View lLayout = getLayoutInflater().inflate(R.layout.notification_frame_layout, null);
        dialogBuilder.setView(lLayout);
        TextView notificationText = (TextView) lLayout.findViewById(R.id.notification_text);
        notificationText.setText(text);
        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
        TextView buttonNegative = (TextView) lLayout.findViewById(R.id.ok_button);
        buttonNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        // Made non-cancelable so the only way to close the notice is the OK button handled above.
        alertDialog.setCancelable(false);
        SmartViewApplication.getInstance().getSharedPreferences().setShowFrameNotification(false);
    }

    private void initView() {

        // Each pane starts hidden; only the content wrapper fragment in edenhome_layout is visible
        // at first, and the remote button is shown.
        Utils.setSetNotificationWidthAndHeight();

        mFABRemote.setVisibility(View.VISIBLE);

        mEdenTvButton = (ImageView) findViewById(R.id.eden_tv_icon);
        mEdenTvButton.setOnClickListener(this);

        mFrameSettingButton = (ImageView) findViewById(R.id.setting_icon);
        mFrameSettingButton.setOnClickListener(this);

        mRemoteFragmentLayout = findViewById(R.id.remote_fragment);
        mRemote = (RelativeLayout) mRemoteFragmentLayout.findViewById(R.id.rc_remote_layout);
        mCategoryGridFragmentLayout = findViewById(R.id.frametv_category_grid_fragment);
        mArtistBrowseFragmentLayout = findViewById(R.id.frametv_artist_browse_fragment);
        mRemoteFragmentLayout.setVisibility(View.GONE);
        mCategoryGridFragmentLayout.setVisibility(View.GONE);
        mArtistBrowseFragmentLayout.setVisibility(View.GONE);

        // After recreation the fragment manager may still hold the wrapper fragment; it is then
        // reused and detached and reattached to rebuild its view instead of adding a second copy.
        mFrameTVContentWrapperFragment = (FrameTVContentWrapperFragment) getSupportFragmentManager().findFragmentByTag(TAG_FRAME_TV_CONTENTS);
        if (mFrameTVContentWrapperFragment == null) {
            mFrameTVContentWrapperFragment = FrameTVContentWrapperFragment.getInstance();
            // commitAllowingStateLoss lets the transaction go through even if the activity state
            // was already saved, at the cost of it being lost if the state is restored.
            getSupportFragmentManager().beginTransaction().replace(R.id.edenhome_layout,
                    mFrameTVContentWrapperFragment, TAG_FRAME_TV_CONTENTS).commitAllowingStateLoss();
        } else {
            getSupportFragmentManager().beginTransaction().detach(mFrameTVContentWrapperFragment)
                    .attach(mFrameTVContentWrapperFragment).commitAllowingStateLoss();
        }
        showCoachScreen();
    }

    @Override
    public void handleFrameResult(Context aContext, FrameTVResult result, Intent aeventData) {
        Log.i(TAG, "handleFrameResult: result - " + result);
        FrameTVContentWrapperFragment lFragment = (FrameTVContentWrapperFragment) getSupportFragmentManager().findFragmentByTag(TAG_FRAME_TV_CONTENTS);
        if (lFragment != null && lFragment.isVisible()) {
            switch (result) {
                case ERROR_FRAME_SERVER_NOT_CONNECTED:
                case ERROR_FRAME_SERVER_TIMEOUT:
                case ERROR_FRAME_SERVER_AUTH_FAILED:
                case ERROR_FRAME_SERVER_ACCESS_DENIED:
                case ERROR_FRAME_SERVER_NO_CONTENT:
                case ERROR_FRAME_OTHER_SYSTEM_FAILURE:
                    result.setUIAction(0);
                    break;
            }
        }
    }

    @Override
    public void onDeviceDisconnect() {
        Log.d(TAG, "Fground2Bground onDeviceDisconnect ENTRY");
        finish();
        Log.d(TAG, "Fground2Bground onDeviceDisconnect EXIT");
    }

    @Override
    public void onClick(View v) {
        // Starts at DEFAULT_INDEX_VALUE and is set only by the settings and eden icon branches, so
        // remote button clicks send no analytics event.
        int lEdenActionID = FrameTVConstants.DEFAULT_INDEX_VALUE;
        Intent intent;
        String activityName = this.getClass().getSimpleName();
        switch (v.getId()) {
            case R.id.setting_icon:
                intent = new Intent(FrameTVActivity.this, FrameTVSettingActivity.class);
                startActivityForResult(intent, GO_TO_EDEN_REQUEST);
                lEdenActionID = AnalyticsManager.FRAME_CLICK_SETTINGS_ICON;
                break;
            case R.id.eden_tv_icon:
                // The exit result must be set before finish so the caller receives
                // ENABLE_EDEN_REQUEST.
                sendResultToMainActivity();
                finish();
                lEdenActionID = AnalyticsManager.FRAME_CLICK_EDEN_ICON;
                break;
            case R.id.fab_remote:
                // The remote button is hidden while the remote shows; hideFragmentLayout brings it
                // back once no grid or remote pane is visible.
                setFabVisibility(false);
                showRemote(this.getClass().getSimpleName());
                break;
            default:
                break;
        }
        if (lEdenActionID != FrameTVConstants.DEFAULT_INDEX_VALUE) {
            AnalyticsManager.getInstance().sendClickEvent(lEdenActionID, activityName, null, null);
        }
    }

    /**
     * Called by the child fragments with their tag; an open remote is closed first and the pane
     * stays open until the next call.
     */
    public void closeFragment(String aFragmentTAG) {
        Log.d(TAG, "closeFragment is called by " + aFragmentTAG);
        if(showingRemoteFragment) {
            hideRemote(true);
        } else if (aFragmentTAG.equals(FrameTVMyPhotosGridViewFragmentTAG)) {
            // The browser view fragment's upload subscription is cancelled before its pane is
            // hidden, so it stops receiving upload updates while invisible.
            FrameTVContentsDataManager.UnregisterContentsUploadSubscribtion(mFrameTVBrowserViewFragment);
            hideFragmentLayout(mCategoryGridFragmentLayout);
        }
        else if(aFragmentTAG.equals(FrameTVBrowserArtistFragmentTAG)) {
            hideFragmentLayout(mArtistBrowseFragmentLayout);
        }
    }

    /**
     * Only the category grid and remote panes count here; the artist pane does not keep the remote
     * button hidden.
     */
    private boolean isFragmentActive() {
        return (mCategoryGridFragmentLayout.isShown() || mRemoteFragmentLayout.isShown());
    }

    public void launchFrameTVMyPhotosGridViewFragment(String aCategoryName, int aSelectedPos) {
        Log.d(TAG, "launchFrameTVMyPhotosGridViewFragment : Selected position : " + aSelectedPos);
        // The artist category goes to the artist pane and every other category to the grid pane;
        // each launch replaces the fragment in that container with a new instance.
        if(!aCategoryName.equals(FrameTVContentsDataManager.ARTIST_CATEGORY_NAME)) {
            mFrameTVBrowserViewFragment = FrameTVBrowserViewFragment.getInstance(aCategoryName, aSelectedPos);
            getSupportFragmentManager().beginTransaction().replace(R.id.frametv_category_grid_fragment, mFrameTVBrowserViewFragment, FrameTVMyPhotosGridViewFragmentTAG).commitAllowingStateLoss();
            showFragmentLayout(mCategoryGridFragmentLayout);
        }
        else {
            mFrameTVBrowserArtistFragment = FrameTVBrowserArtistFragment.getInstance(aSelectedPos);
            getSupportFragmentManager().beginTransaction().replace(R.id.frametv_artist_browse_fragment, mFrameTVBrowserArtistFragment, FrameTVBrowserArtistFragmentTAG).commitAllowingStateLoss();
            showFragmentLayout(mArtistBrowseFragmentLayout);
        }
    }

    public void launchFrameTVSinglePhotoViewActivity(int aViewType, int aSelectedPos, String aCategoryName, int aTabPosition) {
        // For a spotlight entry the promotion at aSelectedPos + INT_ONE is read, and its link type
        // swaps in the real category and tab; for example a promotion of type artist opens the
        // store artist tab on the artist id derived from its link info.
        Intent intent;
        if (aCategoryName.equalsIgnoreCase(FrameTVContentsDataManager.SPOTLIGHT_CATEGORY_NAME)) {
            FrameServerPromotion promotionInfo = FrameTVContentsDataManager.getFrameServerPromotionData(aSelectedPos + FrameTVConstants.INT_ONE);
            String linkType = promotionInfo.link_type;
            if ("content".equalsIgnoreCase(linkType)) {
                aCategoryName = promotionInfo.link_info;
                aTabPosition = FrameTVContentsDataManager.TAB_PROMOTION_CONTENT_TYPE_INDEX;
            } else if ("category".equalsIgnoreCase(linkType)) {
                aCategoryName = promotionInfo.link_info;
            } else if ("artist".equalsIgnoreCase(linkType)) {
                aCategoryName = FrameTVContentsDataManager.getStoreArtistId(promotionInfo.link_info);
                aTabPosition = FrameTVContentsDataManager.TAB_STORE_ARTIST_INDEX;
            }
            // After a spotlight remap the position always points at the first item of the target
            // category, not at the spotlight slot.
            aSelectedPos = FrameTVConstants.FIRST_INDEX_VALUE;
        }
        List<FrameContentItem> lContentItems = FrameTVContentsDataManager.getContentItemList(aTabPosition, aCategoryName);
        // Phone images skip this check; for TV-side images a missing list or empty slot shows an
        // error alert that times out after DELAY_DIALOG_DISMISS_8000 instead of opening a detail
        // screen.
        if (aViewType != FrameTVConstants.VIEW_TYPE_PHONE_IMAGE && (lContentItems == null || lContentItems.get(aSelectedPos) == null)) {
            FrameTVAlert lFrameTvAlert = new FrameTVAlert(FrameTVActivity.this, R.string.MAPP_SID_FRAMETV_THERE_IS_A_PROBLEM_WITH_THE_FILE, null);
            lFrameTvAlert.showNegativeButton(false).showPositiveButton(true).title(R.string.FRAME_SID_ERROR_DIALOG_GENERAL_TITLE).timeout(FrameTVConstants.DELAY_DIALOG_DISMISS_8000);
            lFrameTvAlert.show();
        } else {
            if (aViewType == FrameTVConstants.VIEW_TYPE_ARTWORK_IMAGE) {
                intent = new Intent(this, FrameTVArtWorkDetailViewActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses an existing detail activity instead of stacking
                // a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                int lArtworkPos = FrameTVConstants.DEFAULT_INDEX_VALUE;
                if (aCategoryName.equals(FrameTVContentsDataManager.ARTIST_CATEGORY_NAME)) {
                    // Locate the artwork inside the list of its artist
                    int containerTabPos = (aTabPosition == FrameTVContentsDataManager.TAB_STORE_INDEX) ? FrameTVContentsDataManager.TAB_STORE_ARTIST_INDEX : FrameTVContentsDataManager.TAB_SAMSUNG_COLLECTION_ARTIST_INDEX;
                    intent.putExtra("tab_position", containerTabPos);
                    if (FrameTVContentsDataManager.getCategories(containerTabPos) != null) {
                        // The selected item is cast to Content to reach its artist_id; that
                        // artist's list is then scanned for the same content id to find the item's
                        // position there.
                        FrameContentItem lContentItem = FrameTVContentsDataManager.getContentItemList(aTabPosition, aCategoryName).get(aSelectedPos);
                        Content lContent = ((Content) lContentItem);
                        lContentItems = FrameTVContentsDataManager.getContentItemList(containerTabPos, lContent.artist_id);
                        if (lContentItems != null) {
                            intent.putExtra("category name key", lContent.artist_id);
                            for (int i = 0; i < lContentItems.size(); i++) {
                                if (lContentItems.get(i).getContentId().equals(lContentItem.getContentId())) {
                                    lArtworkPos = i;
                                    break;
                                }
                            }
                        }
                    }
                }
                // When the artwork was found, the intent carries the artist id, the container tab
                // and its position in that list; for example, an item at index 4 of the artist
                // category that sits at index 1 in its artist's list is opened at position 1.
                if (lArtworkPos != FrameTVConstants.DEFAULT_INDEX_VALUE) {
                    intent.putExtra("pos key", lArtworkPos);
                } else {
                    // Fallback: the original category, position and tab are used, and this
                    // tab_position overwrites any container tab put earlier.
                    intent.putExtra("category name key", aCategoryName);
                    intent.putExtra("pos key", aSelectedPos);
                    intent.putExtra("tab_position", aTabPosition);
                }
            } else {
                Log.d(TAG, "launching FrameTVSinglePhotoViewActivity");
                intent = new Intent(this, FrameTVSinglePhotoViewActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("category name key", aCategoryName);
                intent.putExtra("pos key", aSelectedPos);
                intent.putExtra("tab_position", aTabPosition);
            }
            intent.putExtra("view type key", aViewType);
            startActivityForResult(intent, GO_TO_EDEN_REQUEST);
        }
    }


    private void showFragmentLayout(View aViewGroup) {
        aViewGroup.setVisibility(View.VISIBLE);
        // bringToFront draws the pane over its sibling views.
        aViewGroup.bringToFront();
    }

    private void hideFragmentLayout(View aViewGroup) {
        Log.d(TAG, "hideFragmentLayout");
        aViewGroup.setVisibility(View.GONE);
        // The remote button returns only when neither the category grid nor the remote pane is
        // still visible.
        if (!isFragmentActive()) {
            setFabVisibility(true);
        }
    }

    @Override
    protected void onActivityResult(int aRequestCode, int aResultCode, Intent aIntent) {
        Log.d(TAG, "onActivityResult: " + aRequestCode);
        // A child returning EDEN_REQUEST_KEY under GO_TO_EDEN_REQUEST makes this activity set the
        // same exit result and finish, so the exit passes back through every screen up to the
        // caller.
        super.onActivityResult(aRequestCode, aResultCode, aIntent);
        if (aRequestCode == GO_TO_EDEN_REQUEST) {
            if (aIntent != null && aIntent.getBooleanExtra(EDEN_REQUEST_KEY, false)) {
                String originActivity = aIntent.getStringExtra(INTENT_KEY_ORIGIN_ACTIVITY);
                // The click is reported under the page mapped from the originating activity's
                // name, when the child supplied one.
                if (originActivity != null) {
                    SmartViewApplication.getInstance().getAnalyticsManager().sendClickEvent(AnalyticsManager.FRAME_CLICK_EDEN_ICON, mActivity2PageMapping.get(originActivity), null, null);
                }
                sendResultToMainActivity();
                finish();
            }
        } else if (aRequestCode == SHOW_SAVED_COLLAGE_REQUEST) {
            // A saved collage result opens the photos-on-TV category of the My Gallery tab at the
            // returned index, falling back to FIRST_INDEX_VALUE if the extra has no value.
            if (aIntent != null && aIntent.hasExtra(SAVED_COLLAGE_REQUEST_KEY)) {
                Log.d(TAG, "SHOW_SAVED_COLLAGE_REQUEST");
                launchFrameTVSinglePhotoViewActivity(FrameTVConstants.VIEW_TYPE_FRAMETV_IMAGE,aIntent.getIntExtra(SAVED_COLLAGE_REQUEST_KEY,FrameTVConstants.FIRST_INDEX_VALUE),FrameTVContentsDataManager.MY_GALLERY_PHOTOS_ON_TV_CATEGORY_NAME, FrameTVContentsDataManager.TAB_MY_GALLERY_INDEX);
            }
        }
    }

    private void sendResultToMainActivity() {
        // Sets ENABLE_EDEN_REQUEST with EDEN_REQUEST_KEY and clears the shared content interface
        // lists; callers then finish or let back handling close the activity.
        Intent data = new Intent();
        data.putExtra(EDEN_REQUEST_KEY, true);
        setResult(ENABLE_EDEN_REQUEST, data);
        FrameTVContentsDataManager.clearmFrameTVContentInterfaceLists();
    }

    public void showCoachScreen() {
        Log.d(TAG, SmartViewApplication.getInstance().getSharedPreferences().getShowCoach()
                + " " + SmartViewApplication.getInstance().hasShownCoach());
        // The coach is shown only when the preference allows it and neither the frame coach nor
        // both coaches have been shown yet; it is then marked as FRAME_COACH.
        if (SmartViewApplication.getInstance().getSharedPreferences().getShowCoach()
                && SmartViewApplication.getInstance().hasShownCoach() != CoachShown.BOTH_COACH
                && SmartViewApplication.getInstance().hasShownCoach() != CoachShown.FRAME_COACH) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Fragment prev = getSupportFragmentManager().findFragmentByTag("coach");
            // Any earlier coach fragment is removed in the same transaction so only one is ever
            // attached.
            if (prev != null) {
                ft.remove(prev);
            }
            // Adding to the back stack lets the back key close the coach first, which is why
            // onBackPressed checks the back stack count.
            ft.addToBackStack(null);
            ft.add(CoachDialog.newInstance(CoachShown.FRAME_COACH), "coach").commitAllowingStateLoss();
            SmartViewApplication.getInstance().setHasShownCoach(CoachShown.FRAME_COACH);
        }
    }

    public void startSubscriptionActivity(int aLaunchType) {
        Intent lSubscriptionIntent = new Intent(this, FrameSubscriptionActivity.class);
        lSubscriptionIntent.putExtra(SUBSCRIPTION_LAUNCH_TYPE, aLaunchType);
        // Started with GO_TO_EDEN_REQUEST so the subscription screen can also ask this activity to
        // exit.
        startActivityForResult(lSubscriptionIntent, GO_TO_EDEN_REQUEST);
    }

    @Override
    protected View.OnClickListener provideOnClickListener() {
        // Gives the base class this activity as its listener, which is how clicks on fab_remote
        // reach onClick.
        return (View.OnClickListener) this;
    }

    /**
     * Starts a multi-save run: the queue is refilled from the given list, reloads are blocked and
     * the first photo is sent; the others follow one at a time from the response handler.
     */
    public void fireMultipleSaveImageToTv(List<Media> aSaveCommandsLists) {
        mDevicePhotosUrlMap = new HashMap<String, String>();
        if(mSaveCommandsLists == null) {
            mSaveCommandsLists = new Vector<Media>();
        }
        else {
            mSaveCommandsLists.clear();
        }
        mSaveCommandsLists.addAll(aSaveCommandsLists);
        FrameTVContentsDataManager.setReloadTVContentsBlocked(true);
        mTotalMediaCount = mSaveCommandsLists.size();
        mSavedMediaCount = 0;
        // An empty input list leaves the queue empty, and sendSaveCommands then reads the first
        // index of an empty Vector.
        sendSaveCommands();
    }

    /**
     * Handles the TV's responses for multi-save: each image_added response records the phone-to-TV
     * mapping, removes the photo from the queue and either sends the next one or finishes the run.
     */
    private FrameDataResponse mFrameTvResponse = new FrameDataResponse() {

        @Override
        public void onResponse(String commandId, String command, List<FrameContentItem> data) {
            final String aCommand = command;
            final String aCommandId = commandId;
            final List<FrameContentItem> aData = data;
            // Switches to the UI thread because it updates fragments and shared queue state from
            // the response thread.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (aCommand.equals("image_added")) {
                        Log.i(TAG,  "mNumSaveImageCommands : " + mSaveCommandsLists.size() + " number of commands : " +  mDevicePhotosUrlMap.size());
                        String lUrl = mDevicePhotosUrlMap.get(aCommandId);
                        if(mFrameTVBrowserViewFragment != null) {
                            // Records that the local path now maps to the content id of the first
                            // returned item, so the phone photo can be linked to its copy on the
                            // TV.
                            mFrameTVBrowserViewFragment.updateFramePhoneMapDB(lUrl,aData.get(FrameTVConstants.INT_ZERO).getContentId());
                        }
                        checkRemainingCommands(lUrl);
                        mSavedMediaCount++;
                        // An empty queue ends the run: reloads are allowed again, progress is
                        // hidden with the done status and the completion text is set, using the
                        // count-formatted message when mSavedMediaCount exceeds INT_ONE.
                        if(mSaveCommandsLists.isEmpty()) {
                            FrameTVContentsDataManager.setReloadTVContentsBlocked(false);
                            if(mFrameTVBrowserViewFragment != null) {
                                mFrameTVBrowserViewFragment.hideSaveProgressBar(FrameTVBrowserViewFragment.MULTI_IMAGE_SENDING_STATUS_SENDING_DONE);
                            }
                            if(mSavedMediaCount > FrameTVConstants.INT_ONE) {
                                mSaveCompleteMessageText = String.format(getString(R.string.MAPP_SID_FRAMETV_MIX_PHOTOS_HAVE_BEEN_SAVED_TO_THE_FRAME),mSavedMediaCount);
                            }
                            else {
                                mSaveCompleteMessageText = getString(R.string.MAPP_SID_FRAMETV_1_PHOTO_HAS_BEEN_SAVED_TO_THE_FRAME);
                            }
                            broadcastShowMultiSaveResult();
                        }
                        else {
                            // The base class's progress timer is cancelled and restarted around
                            // each new send, so it times only the current command.
                            mProgressTimer.cancel();
                            sendSaveCommands();
                            mProgressTimer.start();
                        }
                    }
                }
            });
        }

        @Override
        public void onError(String commandId, String errorType, String errorMessage) {
            // Any error ends the run and unblocks reloads; the failure message uses how many
            // photos are still queued, which includes the one that failed.
            FrameTVContentsDataManager.setReloadTVContentsBlocked(false);
            Log.d(TAG, "mFrameTvResponse.onError: Multi Save case failure");
            if (mSaveCommandsLists == null || mSaveCommandsLists.isEmpty()) {
                Log.e(TAG, "mFrameTvResponse.onError: mSaveCommandsLists is null or mSaveCommandsLists isEmpty");
            } else {
                BaseActivity.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(mFrameTVBrowserViewFragment != null) {
                            mFrameTVBrowserViewFragment.updateSavedImageCompletionResult();
                        }
                        mSaveCompleteMessageText = String.format(getString(R.string.MAPP_SID_FRAMETV_MIX_FAILED_TO_SAVE_IMAGES_TO_THE_FRAME_PLEASE_TRY_AGAIN),mSaveCommandsLists.size());
                        Log.e(TAG, "mFrameTvResponse.onError: Error msg - " + mSaveCompleteMessageText );
                        broadcastShowMultiSaveResult();
                    }
                });
            }
        }

        // Removes the first queued photo whose path matches the response; breaking right after the
        // removal keeps the for-each loop from going on over the modified Vector, which would
        // throw ConcurrentModificationException.
        private void checkRemainingCommands(String aUrl) {
            for(Media item : mSaveCommandsLists) {
                if(item.getPath().equals(aUrl)) {
                    mSaveCommandsLists.remove(item);
                    break;
                }
            }
        }

        // The completion is announced through a local broadcast on the frame TV event action;
        // receivers read the text via getSaveCompleteMessageText.
        private void broadcastShowMultiSaveResult() {
            Intent lIntent = new Intent("frame_tv_broadcast_event");
            lIntent.putExtra("event", "multiple images save completion event");
            Context lContext = SmartViewApplication.getInstance().getApplicationContext();
            LocalBroadcastManager.getInstance(lContext).sendBroadcast(lIntent);
        }
    };

    private void sendSaveCommands() {
        // Each command gets a fresh random id, and the id is stored against the photo's path so
        // the response handler can find which photo was saved.
        String lrequestId = Utils.getRandomUUID();
        // Always sends the queue head; the photo stays queued until its response removes it.
        Media lMediaItem = mSaveCommandsLists.get(FrameTVConstants.FIRST_INDEX_VALUE);
        DMRProvider.getInstance().saveImageToTV(lrequestId, null, null, lMediaItem, mFrameTvResponse);
        Log.i(TAG, " Send Added commands : " + lrequestId);
        mDevicePhotosUrlMap.put(lrequestId, lMediaItem.getPath());
    }

    public static String getSaveCompleteMessageText() {
        return mSaveCompleteMessageText;
    }

    /**
     * Static so the delayed post holds only the content item and no reference to the activity.
     */
    private static class ReloadTVImagesRunnable implements Runnable {
        private final FrameContentItem fItem;

        public ReloadTVImagesRunnable(FrameContentItem item) {
            this.fItem = item;
        }

        @Override
        public void run() {
            FrameTVContentsDataManager.addPhotosOnTV(fItem);
        }
    }
}
