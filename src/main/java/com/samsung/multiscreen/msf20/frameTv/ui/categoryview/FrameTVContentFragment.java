/*
 * Shows one tab's content list inside the pager and switches among a loading spinner, a load-error
 * panel with a reload button, the content list, and on tab 2 a subscription panel. onCreateView
 * builds a recycler adapter from the data manager's categories for this tab and registers the
 * fragment as a contents listener. The data manager then calls updateContentsLists, which posts to
 * the UI thread and either refreshes the subscription panel, shows a store error or refreshes the
 * adapter. setupView is the single place that sets the four panels' visibility. The loading flag
 * is static, so every instance of this fragment shares it across tabs.
 */
package com.samsung.multiscreen.msf20.frameTv.ui.categoryview;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.analytics.AnalyticsManager;
import com.samsung.multiscreen.msf20.fragments.Eden.EdenContentBodyFragment;
import com.samsung.multiscreen.msf20.frameTv.FrameTVActivity;
import com.samsung.multiscreen.msf20.frameTv.FrameTVBaseActivity;
import com.samsung.multiscreen.msf20.frameTv.FrameTVResult;
import com.samsung.multiscreen.msf20.frameTv.data.FrameTVContentInterface;
import com.samsung.multiscreen.msf20.frameTv.data.FrameTVContentsDataManager;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVConstants;
import com.samsung.multiscreen.msf20.frameTv.ui.subscription.FrameSubscriptionActivity;
import com.samsung.multiscreen.msf20.multiscreen.data.FrameTVDataManager;
import com.samsung.multiscreen.msf20.multiscreen.frame.FrameContentItem;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.views.Button500;

import java.util.List;

public class FrameTVContentFragment extends Fragment implements FrameTVContentInterface {

    private static final String TAG = "FrameTVContentFragment";

    /**
     * View states passed to setupView; each one selects a visibility combination for the progress,
     * error, list and subscription layouts.
     */
    private static final int VIEW_TYPE_LOADING_CONTENT_PROGRESS = 1;
    private static final int VIEW_TYPE_LOADING_CONTENT_ERROR = 2;
    private static final int VIEW_TYPE_CONTENT_DISPLAY = 4;
    private static final int VIEW_TYPE_SUBSCRIPTION_DISPLAY = 8;


    private View mContentBody;
    private RecyclerView mRecyclerView;
    /**
     * Stays -1 until setTabPosition is called, which must happen before onCreateView reads it.
     */
    private int mTabPosition = -1;
    private View mLoadingLayout;
    private View mLoadingErrorLayout;
    private Button mReloadButton;
    private TextView mNoContentsMyCollection;
    /**
     * Static, so an update or reload on one tab changes the loading state seen by every other
     * tab's fragment.
     */
    private static boolean mIsLoading = false;
    private FrameTVContentRecyclerViewAdapter mFrameTVContentRecyclerViewAdapter;
    private View mSubscriptionLayout;
    private Button mSubscribeButton = null;
    private RelativeLayout mSubscribedLayout = null;

    public void setTabPosition(int position) {
        Log.i(TAG, "setTabPosition");
        this.mTabPosition = position;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_content_body, container, false);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.rv_content_body);
        mLoadingLayout = rootView.findViewById(R.id.frametv_server_data_loading_layout);
        mLoadingErrorLayout = rootView.findViewById(R.id.frametv_server_data_loading_error);
        String[] categories;

        // With the China country code only a single tab exists, showing the content of tab 1
        if (FrameTVConstants.CHINA_COUNTRY_CODE) {
            mTabPosition = FrameTVConstants.INT_ONE;
        }

        // Loading counts as pending only when this tab has no categories yet and the host is a
        // FrameTVActivity; otherwise the list is shown with whatever already exists.
        categories = FrameTVContentsDataManager.getCategories(mTabPosition);
        if ((categories != null) || !(getActivity() instanceof FrameTVActivity)) {
            mIsLoading = false;
        } else {
            mIsLoading = true;
        }

        Log.i(TAG, "onCreateView: mIsLoading - " + mIsLoading);
        mReloadButton = (Button500) mLoadingErrorLayout.findViewById(R.id.frametv_server_data_reload_button);
        // categories may be null here while loading; the adapter is refreshed later through
        // updateFrameContentsMap when the data manager reports in.
        mFrameTVContentRecyclerViewAdapter = new FrameTVContentRecyclerViewAdapter(mTabPosition,
                (FrameTVActivity) getActivity(), categories);

        mRecyclerView.setNestedScrollingEnabled(true);
        mRecyclerView.addItemDecoration(new EdenContentBodyFragment.ItemDecoration());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mFrameTVContentRecyclerViewAdapter);

        //No Contents to Display TextView
        mNoContentsMyCollection = rootView.findViewById(R.id.frametv_no_mycollection_photos);
        mNoContentsMyCollection.setVisibility(View.GONE);

        // Must follow the inflate, because it looks up and wires the subscription views inside
        // rootView.
        addSubscriptionUI(rootView);
        mContentBody = rootView;
        // Pairs with the unregister call in onDestroyView, so a fragment whose view was destroyed
        // stops receiving updates.
        FrameTVContentsDataManager.registerContentsUploadSubscribtion(this);
        return mContentBody;
    }

    /**
     * Receives updates for every tab, so the tab check drops those meant for other pages. The
     * shared loading flag is cleared before that check, so an update for any tab ends the loading
     * state for all of them.
     */
    @Override
    public void updateContentsLists(final int type, final int tabPosition, final String categoryId, FrameTVResult result) {
        Log.i(TAG, "updateContentsLists: result - " + result + ", tabPosition: " + tabPosition + ", mTabPosition: " + mTabPosition);
        final FrameTVResult finalResult = result;
        mIsLoading = false;

        if (mTabPosition != tabPosition) {
            Log.d(TAG, "updateContentsLists : ignore update");
            return;
        }

        // The view changes are posted to the UI thread because this callback touches views.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An update of type 200 on tab 2 only refreshes the subscription panel and leaves
                // the list as it is.
                if ((type == 200)
                        && (tabPosition == 2)) {
                    Log.i(TAG, "UPDATE_STORE_SUBSCRIPTION_UI in updateContentsLists");
                    refreshSubscriptionButton();
                } else {
                    // The list is shown first so that a store error below can replace it with the
                    // error panel.
                    setupView(VIEW_TYPE_CONTENT_DISPLAY);
                    // Store errors are shown on every tab except tab 1
                    if ((mTabPosition != 1)
                            && (finalResult != FrameTVResult.ERROR_NONE) && (FrameTVResult.isStoreError(finalResult))) {
                        // Returning here skips the adapter refresh, so the list keeps its previous
                        // contents behind the error panel.
                        showStoreError(finalResult);
                        return;
                    }

                    if ((tabPosition == mTabPosition) && (result == FrameTVResult.ERROR_NONE)) {
                        // Only a successful result reaches the adapter; other non-store errors
                        // leave the list visible but unchanged.
                        mFrameTVContentRecyclerViewAdapter.updateFrameContentsMap(type, categoryId);
                        mFrameTVContentRecyclerViewAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Switches to the error panel and rebinds the reload button on each call. setOnClickListener
     * replaces the earlier listener, so only the latest handler runs.
     */
    public void showStoreError(FrameTVResult finalResult) {
        Log.e(TAG, "showStoreError - Error occurred: " + finalResult);
        if (null != mLoadingErrorLayout) {
            Log.i(TAG, "showStoreError - mLoadingErrorLayout is not null");
            setupView(VIEW_TYPE_LOADING_CONTENT_ERROR);

            mReloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Missing categories mean the load never completed, so a new server fetch
                    // starts and the spinner shows. If the categories arrived in the meantime, the
                    // click simply returns to the list.
                    if ((FrameTVContentsDataManager.getCategories(mTabPosition) == null)
                            && (getActivity() instanceof FrameTVActivity)) {
                        mIsLoading = true;
                        Log.i(TAG, "reloadButton:onClick - " + mIsLoading + ", calling initSeverDataCollection()");
                        FrameTVContentsDataManager.reloadServerDataCollection();
                        setupView(VIEW_TYPE_LOADING_CONTENT_PROGRESS);
                    } else {
                        setupView(VIEW_TYPE_CONTENT_DISPLAY);
                    }
                }
            });
        } else {
            Log.i(TAG, "showStoreError - mLoadingErrorLayout is null");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView: this - " + this);
        FrameTVContentsDataManager.UnregisterContentsUploadSubscribtion(this);
    }

    /**
     * Looks up the subscription panel on every tab but wires its buttons only on tab 2.
     * mSubscribeButton and mSubscribedLayout therefore stay null on other tabs and may only be
     * used behind a tab-2 check.
     */
    private void addSubscriptionUI(View rootView) {
        mSubscriptionLayout = rootView.findViewById(R.id.subscription_store_layout);
        if (mSubscriptionLayout == null) {
            Log.e(TAG, "addSubscriptionUI: mSubscriptionLayout null");
            return;
        }

        //Default visibility state is GONE, it will be set to VISIBLE when subscription tab is selected.
        mSubscriptionLayout.setVisibility(View.GONE);
        if (mTabPosition == 2) {

            mSubscribeButton = (Button) rootView.findViewById(R.id.store_subscribe_button);
            // The destination code depends on whether the user is logged in on the TV, and the
            // analytics click is sent only on the logged-in path.
            mSubscribeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int destination;
                    if (FrameTVDataManager.getInstance().isUserLoggedInOnTV()) {
                        Log.d(TAG, "SubscribeButton:onClick - User logged In. Launch subs_details");
                        destination = 10;
                        AnalyticsManager.getInstance().sendClickEvent(90,
                                null, null, null);
                    } else {
                        Log.d(TAG, "SubscribeButton:onClick - User not logged In. Launch sso_login");
                        destination = 30;
                    }
                    ((FrameTVActivity) getActivity()).startSubscriptionActivity(destination);
                }
            });

            mSubscribedLayout = (RelativeLayout) rootView.findViewById(R.id.store_subscribed_layout);
            // The manage link opens the same destination as the logged-in subscribe path.
            rootView.findViewById(R.id.manage_subs_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((FrameTVActivity) getActivity()).
                            startSubscriptionActivity(10);
                }
            });
            // Sets the initial button text and panel state right after the wiring.
            refreshSubscriptionButton();
        }
    }

    /**
     * Guarded by the tab check because the views it changes are wired only on tab 2. Not logged in
     * shows the sign-in button. Logged in and subscribed shows the subscribed panel. Logged in but
     * not subscribed shows the button as a free-trial or renew offer.
     */
    public void refreshSubscriptionButton() {
        if (mTabPosition == 2) {
            mSubscriptionLayout.setVisibility(View.VISIBLE);
            if (FrameTVDataManager.getInstance().isUserLoggedInOnTV()) {
                if (FrameSubscriptionActivity.isSubscribed()) {
                    mSubscribeButton.setVisibility(View.GONE);
                    mSubscribedLayout.setVisibility(View.VISIBLE);
                } else {
                    mSubscribeButton.setVisibility(View.VISIBLE);
                    mSubscribedLayout.setVisibility(View.GONE);
                }

                // Text is set only when not subscribed, since the button is hidden otherwise.
                boolean isSubscribed = FrameSubscriptionActivity.isSubscribed();
                boolean isFreeTrialAvailable = FrameSubscriptionActivity.isFreeTrialAvailable();
                if (!isSubscribed) {
                    if (isFreeTrialAvailable) {
                        mSubscribeButton.setText(R.string.COM_TV_SID_FRAMETV_START_YOUR_FREE_TRIAL_UPPER);
                    } else {
                        mSubscribeButton.setText(R.string.MAPP_SID_FRAMETV_RENEW_MY_MEMBERSHIP);
                    }
                }
            } else {
                mSubscribedLayout.setVisibility(View.GONE);
                mSubscribeButton.setVisibility(View.VISIBLE);
                mSubscribeButton.setText(R.string.MAPP_SID_FRAMETV_MEMBERSHIP_SIGN_IN_TO_SAMSUNG_ACCOUNT);
            }
        }
    }

    /**
     * Runs only on tab 1. Each of the four sources counts as present only when its list is
     * non-null and non-empty, and the prompt appears only when none is present. For example, null
     * device photos with empty purchased, on-TV and recently set lists still shows the prompt.
     */
    private void updateNoPhotosText() {
        int hasDevicePhotos = 0;
        int hasPurchaseArtworks = 0;
        int hasPhotosOnTV = 0;
        int hasRecentlySet = 0;

        if (mTabPosition == 1) {
            List<String> devicePhotosList = FrameTVContentsDataManager.getDevicePhotosCategoryNames();
            if (devicePhotosList == null) {
                Log.d(TAG, "UpdateNoText: devicePhotosList is null");
            } else if (!devicePhotosList.isEmpty()) {
                Log.d(TAG, "UpdateNoText: hasDevicePhotos");
                hasDevicePhotos = 1;
            } else {
                Log.d(TAG, "UpdateNoText: devicePhotosList is empty");
            }

            List<FrameContentItem> purchaseArtwork = FrameTVContentsDataManager.
                    getContentItemList(1,
                            FrameTVContentsDataManager.MY_GALLERY_PURCHASED_ARTWORK_CATEGORY_NAME);
            if (purchaseArtwork == null) {
                Log.d(TAG, "UpdateNoText: purchaseArtwork List is null");
            } else if (!purchaseArtwork.isEmpty()) {
                Log.d(TAG, "UpdateNoText: hasPurchaseArtworks");
                hasPurchaseArtworks = 1;
            } else {
                Log.d(TAG, "UpdateNoText: purchaseArtwork is empty");
            }

            List<FrameContentItem> photosOnTV = FrameTVContentsDataManager.
                    getContentItemList(1,
                            FrameTVContentsDataManager.MY_GALLERY_PHOTOS_ON_TV_CATEGORY_NAME);
            if (photosOnTV == null) {
                Log.d(TAG, "UpdateNoText: PhotosOnTV List is null");
            } else if (!photosOnTV.isEmpty()) {
                Log.d(TAG, "UpdateNoText: hasPhotosOnTV");
                hasPhotosOnTV = 1;
            } else {
                Log.d(TAG, "UpdateNoText: PhotosOnTV is empty");
            }

            List<FrameContentItem> recentlySet = FrameTVContentsDataManager.
                    getContentItemList(1,
                            FrameTVContentsDataManager.MY_GALLERY_RECENTLY_SET_CATEGORY_NAME);
            if (recentlySet == null) {
                Log.d(TAG, "UpdateNoText: RecentlySet List is null");
            } else if (!recentlySet.isEmpty()) {
                Log.d(TAG, "UpdateNoText: hasRecentlySet");
                hasRecentlySet = 1;
            } else {
                Log.d(TAG, "UpdateNoText: RecentlySet is empty");
            }

            if (hasDevicePhotos == 0 && hasPurchaseArtworks == 0 && hasPhotosOnTV == 0 && hasRecentlySet == 0) {
                mNoContentsMyCollection.setVisibility(View.VISIBLE);
                mNoContentsMyCollection.setText(R.string.MAPP_SID_FRAMETV_PURCHASE_ARTWORK_AND_ADD_YOUR_PHOTOS_TO_PERSONALIZE_THE_FRAME_EXPERIENCE);
            } else {
                mNoContentsMyCollection.setText("");
                mNoContentsMyCollection.setVisibility(View.GONE);
            }
        }
    }

    /**
     * updateNoPhotosText runs on every resume, so the tab-1 prompt follows changes made while the
     * fragment was paused. Tab 1 never shows the loading spinner here, even while the shared flag
     * is set.
     */
    @Override
    public void onResume() {
        Log.i(TAG, "onResume mIsLoading - " + mIsLoading);

        super.onResume();
        updateNoPhotosText();
        if ((mTabPosition != 1) && mIsLoading) {
            setupView(VIEW_TYPE_LOADING_CONTENT_PROGRESS);
        }

        FrameTVBaseActivity mFrameTVBaseActivity;
        mFrameTVBaseActivity = (FrameTVBaseActivity) getActivity();
        Log.d(TAG, "isAppWentToBg" + mFrameTVBaseActivity.isAppWentToBg);


        // When the host flags a return from the background, the phone photo map is rebuilt and the
        // adapter refreshed. The flag is then cleared, so this happens once per return.
        if (((FrameTVBaseActivity) getActivity()).isAppWentToBg) {
            Log.d(TAG, "isAppWentToBg Refreshing the phone image list");

            FrameTVContentsDataManager.generateLocalPhotosMap();
            mFrameTVContentRecyclerViewAdapter.notifyDataSetChanged();
            mFrameTVContentRecyclerViewAdapter.updateFrameContentsMap();
            ((FrameTVBaseActivity) getActivity()).isAppWentToBg = false;
        }
    }

    /**
     * Maps a view state to visibilities for the four panels and applies them together at the end.
     */
    private void setupView(int viewtype) {
        // These start at 0, which equals View.VISIBLE, so any panel a case leaves unset stays
        // visible.
        int progressVisibility = 0;
        int errorMessageVisibility = 0;
        int recyclerViewVisibility = 0;
        int subscriptionVisibility = 0;

        Log.i(TAG, "SetupView : type : " + viewtype + " mTabposition : " + mTabPosition);

        switch (viewtype) {
            case VIEW_TYPE_LOADING_CONTENT_PROGRESS:
                progressVisibility = View.VISIBLE;
                errorMessageVisibility = View.GONE;
                recyclerViewVisibility = View.VISIBLE;
                subscriptionVisibility = View.GONE;
                break;
            case VIEW_TYPE_LOADING_CONTENT_ERROR:
                progressVisibility = View.GONE;
                errorMessageVisibility = View.VISIBLE;
                recyclerViewVisibility = View.GONE;
                subscriptionVisibility = View.GONE;
                break;
            case VIEW_TYPE_CONTENT_DISPLAY:
                progressVisibility = View.GONE;
                errorMessageVisibility = View.GONE;
                recyclerViewVisibility = View.VISIBLE;
                mNoContentsMyCollection.setVisibility(View.GONE);
                // Subscription layout is shown only on tab 2
                if (mTabPosition != 2) {
                    subscriptionVisibility = View.GONE;
                }
                break;
            case VIEW_TYPE_SUBSCRIPTION_DISPLAY:
                progressVisibility = View.GONE;
                errorMessageVisibility = View.GONE;
                recyclerViewVisibility = View.VISIBLE;
                subscriptionVisibility = View.VISIBLE;
                break;
            // An unknown state hides all four panels.
            default:
                progressVisibility = View.GONE;
                errorMessageVisibility = View.GONE;
                recyclerViewVisibility = View.GONE;
                subscriptionVisibility = View.GONE;
                break;
        }

        Log.i(TAG, "progressVisibility-errorMessageVisibility-recyclerViewVisibility-subscriptionVisibility:"
                + progressVisibility + "-" + errorMessageVisibility + "-"
                + recyclerViewVisibility + "-" + subscriptionVisibility);
        mLoadingLayout.setVisibility(progressVisibility);
        mLoadingErrorLayout.setVisibility(errorMessageVisibility);
        mRecyclerView.setVisibility(recyclerViewVisibility);
        mSubscriptionLayout.setVisibility(subscriptionVisibility);

    }
}
