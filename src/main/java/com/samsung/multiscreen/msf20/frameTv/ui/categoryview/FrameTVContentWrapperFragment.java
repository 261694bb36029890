/*
 * Builds the tabbed header and swipeable body of the Frame TV content screen. A ViewPager filled
 * by FrameTVContentBodyAdapter is linked to a TabLayout, and each tab gets a hand-built view: a
 * RelativeLayout holding a black ImageView at child index 0 and a TextView400 label at index 1.
 * Two flags in FrameTVConstants, CHINA_COUNTRY_CODE and STORE_TAB_ENABLE, choose the tab widths,
 * margins and labels. setTabSelected and setTabUnselected restyle those views whenever the
 * selection changes, using widths and a height that are computed once and cached in fields.
 * Choosing the tab at position 2 can open a free-trial dialog or a sign-in alert, and a
 * shared-preference flag limits each to a single showing.
 */
package com.samsung.multiscreen.msf20.frameTv.ui.categoryview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.fragments.ClearableFragment;
import com.samsung.multiscreen.msf20.frameTv.FrameTVActivity;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVConstants;
import com.samsung.multiscreen.msf20.frameTv.ui.subscription.FrameSubscriptionActivity;
import com.samsung.multiscreen.msf20.frameTv.ui.subscription.FrameSubscriptionDialog;
import com.samsung.multiscreen.msf20.multiscreen.data.FrameTVDataManager;
import com.samsung.multiscreen.msf20.preferences.CompanionSharedPreferences;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.utils.Utils;
import com.samsung.multiscreen.msf20.views.AnimationHelper;
import com.samsung.multiscreen.msf20.views.ResourceUtils;
import com.samsung.multiscreen.msf20.views.TextView400;

/**
 * Fragment that owns the pager and its tabs, and implements ClearableFragment so its host can
 * detach the pager adapter.
 */
public class FrameTVContentWrapperFragment extends Fragment implements ClearableFragment {
    private final String TAG = "FrameTVContentWrapperFragment";

    private ViewPager mViewPagerBody;

    private TabLayout mTabLayout;
    private View mFrameTabLayout;

    private final int UNSELECTED_FRAME_TAB_WIDTH = ResourceUtils.getDimension(R.dimen.dimen_100dp_w);
    /**
     * Tab positions: 0 and 1 are the two content tabs, and FRAMETV_TAB_SIZE - 1, which is 2, is
     * the store tab; FRAMETV_TAB_SIZE is also the divisor in the three-tab width calculation.
     */
    private final int TAB_FRAME_COLLECTION_LOCATION = 0;
    private final int TAB_MY_GALLERY_LOCATION = 1;
    private final int FRAMETV_TAB_SIZE = 3;

    /**
     * Added to the tab strip height and to a selected tab's height, so a selected tab stands
     * TAB_BOTTOM_PADDING taller than an unselected one.
     */
    private final int TAB_BOTTOM_PADDING = ResourceUtils.getDimension(R.dimen.dimen_8dp_h);
    private final int TAB_LEFT_PADDING = ResourceUtils.getDimension(R.dimen.dimen_10dp_w);

    /**
     * Lazily cached tab widths in pixels; FrameTVConstants.INT_ZERO marks a width that has not
     * been computed yet.
     */
    private int mFrameCollectionTabWidth = FrameTVConstants.INT_ZERO, mMyGalleryTabWidth = FrameTVConstants.INT_ZERO, mStoreTabWidth = FrameTVConstants.INT_ZERO;

    private int mUnselectedTabHeight = FrameTVConstants.INT_ZERO;

    /**
     * Margins in base units, scaled to pixels by Utils.getAdaptiveWidthValue wherever they are
     * used; the store tab uses mTabMarginStoreRight on its right side.
     */
    private int mTabMarginLeft = 30;
    private int mTabMarginRight = 0;
    private int mTabMarginStoreRight = 30;

    private boolean hasShownSSOLoginDialog = false;

    /**
     * Pixel sizes applied with TypedValue.COMPLEX_UNIT_PX; the unselected size also sets the
     * minimum width estimate for a tab title.
     */
    private int mSelectedTextSizeInPx, mUnselectedTextSizeInPx;

    /**
     * Text sizes come from Utils.getAdaptiveWidthValue rather than from resources, so they are
     * fixed when the fragment is constructed.
     */
    public FrameTVContentWrapperFragment() {
        mSelectedTextSizeInPx = Utils.getAdaptiveWidthValue(51);
        mUnselectedTextSizeInPx = Utils.getAdaptiveWidthValue(39);

    }

    public static FrameTVContentWrapperFragment getInstance() {
        return new FrameTVContentWrapperFragment();
    }

    /**
     * Returns early when subscription data is not loaded yet; otherwise shows the subscription
     * dialog only while the preference flag is still false.
     */
    public void showFreeTrialPopupIfNeeded() {
        if (FrameTVDataManager.getInstance().isSubscriptionDataAvailable() == false) {
            Log.e(TAG, "showFreeTrialPopupIfNeeded : Subscription Data unavailable");
            return;
        }
        CompanionSharedPreferences spref = SmartViewApplication.getInstance().getSharedPreferences();
        if (!spref.getShowSubscriptionFreeTrial()) {

            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            // Dismiss away previously shown fragment.
            Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("subscription");
            // Removes any fragment already tagged "subscription" in the same transaction, so at
            // most one such dialog is attached at a time.
            if (prev != null) {
                ft.remove(prev);
            }
            // Putting the transaction on the back stack lets the back button pop the dialog again.
            ft.addToBackStack(null);
            // commitAllowingStateLoss allows the commit even after the activity has saved its
            // state; the dialog is then not restored with that state.
            ft.add(FrameSubscriptionDialog.newInstance(), "subscription").commitAllowingStateLoss();
            // Setting the flag right after the commit means the dialog appears once per preference
            // store, whether or not the user acts on it.
            spref.setShowSubscriptionFreeTrial(true);
        }
    }

    /**
     * Builds a two-button alert from application-context strings; Login dismisses the alert and
     * starts the subscription activity, while Skip only dismisses it.
     */
    private void showSSOLoginAlertDialog() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        Resources resources = getActivity().getApplicationContext().getResources();
        String mAlertTitle = resources.getString(R.string.MAPP_SID_FRAMETV_SIGN_IN_REQUIRED);
        String mAlertBody = resources.getString(R.string.MAPP_SID_FRAMETV_TO_PROCEED_WITH_YOUR_SUBSCRIPTION_AND_PURCHASE_SIGN_IN_TO_YOUR_SAMSUNG_ACCOUNT_ON_THE_FRAME);
        String mAlertSkipButtonText = resources.getString(R.string.COM_SID_SKIP);
        String mAlertLoginButtonText = resources.getString(R.string.COM_SID_LOGIN);
        builder.setTitle(mAlertTitle);
        builder.setMessage(mAlertBody);
        builder.setPositiveButton(mAlertLoginButtonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ((FrameTVActivity) getActivity()).startSubscriptionActivity(30);
            }
        });

        builder.setNegativeButton(mAlertSkipButtonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frametv_fragment_content_wrapper, container, false);
        mViewPagerBody = ((ViewPager) view.findViewById(R.id.view_pager));
        // The adapter uses the activity's fragment manager, not the child fragment manager of this
        // fragment.
        FrameTVContentBodyAdapter frameTVContentBodyAdapter = new FrameTVContentBodyAdapter(getActivity().getSupportFragmentManager());
        mViewPagerBody.setAdapter(frameTVContentBodyAdapter);

        mTabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        // setupWithViewPager creates one tab per adapter page, so the tab count that createTabs
        // loops over follows the adapter.
        mTabLayout.setupWithViewPager(mViewPagerBody);
        mViewPagerBody.clearFocus();

        // With an unselected height of 45 px and a padding of 8 px, the tab strip and its frame
        // are 53 px tall and the back image is 45 + 8 / 2 = 49 px.
        mTabLayout.getLayoutParams().height = getUnselectedTabHeight() + TAB_BOTTOM_PADDING;

        mFrameTabLayout = view.findViewById(R.id.frametv_tab_layout);
        mFrameTabLayout.getLayoutParams().height = getUnselectedTabHeight() + TAB_BOTTOM_PADDING;

        ImageView frameTabBackImage = (ImageView) view.findViewById(R.id.frametv_tab_back_image);
        frameTabBackImage.getLayoutParams().height = getUnselectedTabHeight() + TAB_BOTTOM_PADDING / 2;

        // createTabs has to run before any setTabSelected or setTabUnselected call, because those
        // cast getCustomView() to the RelativeLayout it builds.
        createTabs(mTabLayout);
        // The China layout styles only tab 0 here; the other layout selects tab 0 and marks tab 1
        // unselected, plus tab 2 when the store tab is enabled.
        if (FrameTVConstants.CHINA_COUNTRY_CODE) {
            setTabSelected(mTabLayout.getTabAt(0));
        } else {
            setTabSelected(mTabLayout.getTabAt(0));
            setTabUnselected(mTabLayout.getTabAt(1));
            if (FrameTVConstants.STORE_TAB_ENABLE) {
                setTabUnselected(mTabLayout.getTabAt(2));
            }
        }
        // The handler restyles the tab first and then moves the pager to the tab's position
        // itself.
        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                setTabSelected(tab);
                try {
                    mViewPagerBody.setCurrentItem(tab.getPosition());
                    // Store tab
                    if(tab.getPosition() == 2) {
                        if(FrameTVDataManager.getInstance().isUserLoggedInOnTV()) {
                            if (!FrameSubscriptionActivity.isSubscribed() && FrameSubscriptionActivity.isFreeTrialAvailable()) {
                                showFreeTrialPopupIfNeeded();
                            }
                        } else {
                            CompanionSharedPreferences spref = SmartViewApplication.getInstance().getSharedPreferences();
                            if(spref != null && !spref.getHasShownSSOLoginPopup()) {
                                showSSOLoginAlertDialog();
                                spref.setHasShownSSOLoginPopup(true);
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.d("ContentWrapperFragment", "Something went wrong");
                    e.printStackTrace();
                    mViewPagerBody.setCurrentItem(0);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                setTabUnselected(tab);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselection restyles only positions below FRAMETV_TAB_SIZE, which replays the
                // selected styling and its shimmer animation.
                if (tab.getPosition() < FRAMETV_TAB_SIZE) {
                    setTabSelected(tab);
                }
            }
        });
        return view;
    }

    /**
     * For each tab it picks a width and margins, then builds the container at the unselected
     * height with a dark background, a black back image carrying the margins, and a centered gray
     * label; child order (image first, text second) is what the style methods rely on.
     */
    private void createTabs(TabLayout mTabLayout) {

        Context context = getContext();
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            RelativeLayout view = new RelativeLayout(context);
            int tabWidth = getTabWidth(i);
            final int marginLeft = Utils.getAdaptiveWidthValue(mTabMarginLeft);
            final int marginRight = Utils.getAdaptiveWidthValue(mTabMarginRight);
            Log.d(TAG, " marginLeft : " + marginLeft + ",  marginRight : " + marginRight);
            final int marginLeftToSet, marginRightToSet;
            // China layout: the tab strip fills its parent with side padding of a quarter of tab
            // 1's width, and each tab has zero margins and MATCH_PARENT width.
            if (FrameTVConstants.CHINA_COUNTRY_CODE) {
                mTabLayout.getLayoutParams().width = WindowManager.LayoutParams.MATCH_PARENT;
                mTabLayout.setPadding(getTabWidth(TAB_MY_GALLERY_LOCATION) / 4, 0, getTabWidth(TAB_MY_GALLERY_LOCATION) / 4, 0);
                marginLeftToSet = FrameTVConstants.INT_ZERO;
                marginRightToSet = FrameTVConstants.INT_ZERO;
                tabWidth = WindowManager.LayoutParams.MATCH_PARENT;
            } else if (FrameTVConstants.STORE_TAB_ENABLE) {
                if (i == TAB_FRAME_COLLECTION_LOCATION) {
                    marginLeftToSet = marginLeft;
                    marginRightToSet = marginRight;
                } else if (i == TAB_MY_GALLERY_LOCATION) {
                    marginLeftToSet = 0;
                    marginRightToSet = marginRight;
                } else if (i == FRAMETV_TAB_SIZE - 1) {
                    marginLeftToSet = 0;
                    marginRightToSet = Utils.getAdaptiveWidthValue(mTabMarginStoreRight);
                } else {
                    marginLeftToSet = marginLeft;
                    marginRightToSet = marginRight;
                }
            } else {
                // Two-tab layout: tab 0 gets only a left margin and tab 1 only a right margin,
                // both sized from mTabMarginLeft, so the pair is symmetric.
                if (i == 0) {
                    marginLeftToSet = Utils.getAdaptiveWidthValue(mTabMarginLeft);
                    marginRightToSet = FrameTVConstants.INT_ZERO;
                } else if (i == 1) {
                    marginLeftToSet = FrameTVConstants.INT_ZERO;
                    marginRightToSet = Utils.getAdaptiveWidthValue(mTabMarginLeft);
                } else {
                    marginLeftToSet = marginLeft;
                    marginRightToSet = marginRight;
                }
            }

            int unselectedTabHeight = getUnselectedTabHeight();
            view.setLayoutParams(new FrameLayout.LayoutParams(tabWidth, unselectedTabHeight));
            view.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.COLOR_0D0E0D));
            ImageView backImage = new ImageView(context);

            RelativeLayout.LayoutParams backLayoutParams = new RelativeLayout.LayoutParams(tabWidth, unselectedTabHeight);
            backLayoutParams.setMargins(marginLeftToSet, FrameTVConstants.INT_ZERO, marginRightToSet, 0);
            backImage.setLayoutParams(backLayoutParams);
            TextView400 textView = new TextView400(context);
            textView.setLayoutParams(new RelativeLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
            textView.setGravity(Gravity.CENTER);

            backImage.setBackgroundColor(Color.BLACK);

            textView.setTextColor(getResources().getColor(R.color.COLOR_808080));

            // The China layout puts the collection label on every tab; otherwise any index above 1
            // gets the store label.
            if (FrameTVConstants.CHINA_COUNTRY_CODE) {
                textView.setText(R.string.COM_TV_SID_FRAMETV_MY_COLLECTION);
            } else if (i == TAB_FRAME_COLLECTION_LOCATION) {
                textView.setText(R.string.COM_TV_SID_FRAMETV_SAMSUNG_CONNECTION);
            } else if (i == TAB_MY_GALLERY_LOCATION) {
                textView.setText(R.string.COM_TV_SID_FRAMETV_MY_COLLECTION);
            } else {
                textView.setText(R.string.COM_TV_SID_FRAMETV_APP_STORE);
            }

            view.addView(backImage);
            view.addView(textView);

            // Tab i now holds this view, and the style methods later cast it back from
            // getCustomView().
            mTabLayout.getTabAt(i).setCustomView(view);
        }

    }

    /**
     * Works out margins with the same position rules as createTabs, except that the three-tab
     * layout keeps the default margins for tab 0 and the China layout passes 0 through the
     * adaptive scaler. It then raises the height by TAB_BOTTOM_PADDING, sets white text at the
     * selected size and starts the shimmer on the back image.
     */
    private void setTabSelected(TabLayout.Tab tab) {
        int position = tab.getPosition();
        int marginLeftToSet = Utils.getAdaptiveWidthValue(mTabMarginLeft);
        int marginRightToSet = Utils.getAdaptiveWidthValue(mTabMarginRight);
        if (FrameTVConstants.CHINA_COUNTRY_CODE) {
            marginLeftToSet = Utils.getAdaptiveWidthValue(0);
            marginRightToSet = Utils.getAdaptiveWidthValue(0);
        } else if (FrameTVConstants.STORE_TAB_ENABLE) {
            if (position == FRAMETV_TAB_SIZE - 1) {
                marginRightToSet = Utils.getAdaptiveWidthValue(mTabMarginStoreRight);
                marginLeftToSet = 0;
            } else if (position == 1) {
                marginLeftToSet = 0;
            }
        } else {
            if (position == 0) {
                marginLeftToSet = Utils.getAdaptiveWidthValue(mTabMarginLeft);
                marginRightToSet = FrameTVConstants.INT_ZERO;
            } else if (position == 1) {
                marginLeftToSet = FrameTVConstants.INT_ZERO;
                marginRightToSet = Utils.getAdaptiveWidthValue(mTabMarginLeft);
            }

        }

        RelativeLayout viewGroup = (RelativeLayout) tab.getCustomView();

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewGroup.getLayoutParams();
        layoutParams.height = getUnselectedTabHeight() + TAB_BOTTOM_PADDING;
        if (FrameTVConstants.CHINA_COUNTRY_CODE) {
            // In the China layout the selected tab spans the width from
            // Utils.getSetNotificationWidthAndHeight() minus both scaled margins, instead of a
            // cached per-position width.
            layoutParams.width = Utils.getSetNotificationWidthAndHeight().mWidth - Utils.getAdaptiveWidthValue(mTabMarginLeft) - Utils.getAdaptiveWidthValue(mTabMarginRight);
        } else {
            layoutParams.width = getTabWidth(position);
        }
        layoutParams.setMargins(marginLeftToSet, 0, marginRightToSet, 0);

        viewGroup.setBackgroundColor(Color.BLACK);

        viewGroup.setLayoutParams(layoutParams);
        viewGroup.setGravity(Gravity.CENTER);
        // View.setElevation exists only from API 21 (Lollipop), so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            viewGroup.setElevation(0);
        }

        ImageView imageView = (ImageView) viewGroup.getChildAt(0);
        imageView.setBackgroundColor(Color.BLACK);
        ((TextView400) viewGroup.getChildAt(1)).setTextColor(Color.WHITE);
        ((TextView400) viewGroup.getChildAt(1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, mSelectedTextSizeInPx);
        ((TextView400) viewGroup.getChildAt(1)).setGravity(Gravity.CENTER);

        AnimationHelper.startScaleShimmerAnimation(imageView, null);
    }

    /**
     * Reverses setTabSelected: same margin rules without a China branch, the unselected height,
     * the cached width, smaller gray text and zero label padding.
     */
    private void setTabUnselected(TabLayout.Tab tab) {
        int position = tab.getPosition();

        int marginLeftToSet = Utils.getAdaptiveWidthValue(mTabMarginLeft);
        int marginRightToSet = Utils.getAdaptiveWidthValue(mTabMarginRight);
        if (FrameTVConstants.STORE_TAB_ENABLE) {
            if (position == FRAMETV_TAB_SIZE - 1) {
                marginRightToSet = Utils.getAdaptiveWidthValue(mTabMarginStoreRight);
                marginLeftToSet = 0;
            } else if (position == 1) {
                marginLeftToSet = 0;
            }
        } else {

            if (position == 0) {
                marginLeftToSet = Utils.getAdaptiveWidthValue(mTabMarginLeft);
                marginRightToSet = FrameTVConstants.INT_ZERO;
            } else if (position == 1) {
                marginLeftToSet = FrameTVConstants.INT_ZERO;
                marginRightToSet = Utils.getAdaptiveWidthValue(mTabMarginLeft);
            }

        }

        RelativeLayout viewGroup = (RelativeLayout) tab.getCustomView();
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewGroup.getLayoutParams();
        layoutParams.height = getUnselectedTabHeight();
        layoutParams.width = getTabWidth(position);
        layoutParams.setMargins(marginLeftToSet, 0, marginRightToSet, 0);
        viewGroup.setLayoutParams(layoutParams);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            viewGroup.setElevation(0);
        }
        viewGroup.getChildAt(0).setBackgroundColor(Color.BLACK);
        ((TextView400) viewGroup.getChildAt(1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, mUnselectedTextSizeInPx);
        ((TextView400) viewGroup.getChildAt(1)).setTextColor(getResources().getColor(R.color.COLOR_808080));
        ((TextView400) viewGroup.getChildAt(1)).setPadding(0, 0, 0, 0);
    }

    @Override
    public void clearFragment() {
        // Detaching the adapter and dropping the pager reference releases the body pages; later
        // code that uses mViewPagerBody finds it null.
        mViewPagerBody.setAdapter(null);
        mViewPagerBody = null;
    }

    /**
     * Maps positions 0, 1 and 2 to their cached width getters; any other position gets
     * FrameTVConstants.INT_ZERO.
     */
    private int getTabWidth(int position) {
        switch (position) {
            case TAB_FRAME_COLLECTION_LOCATION:
                return getFrameCollectionTabWidth();
            case TAB_MY_GALLERY_LOCATION:
                return getMyGalleryTabWidth();
            case FRAMETV_TAB_SIZE - 1:
                return getStoreTabWidth();
            default:
                return FrameTVConstants.INT_ZERO;
        }
    }

    /**
     * Takes the larger of an equal third of the usable width and a rough text width. For example,
     * if the usable width is 1050 px and the unselected text size is 39 px, a third is 350 px
     * while a 12-character title gives 468 px, so 468 is returned.
     */
    private int getTabWidthSize(String title) {
        int threeTabWidth = (Utils.getSetNotificationWidthAndHeight().mWidth - Utils.getAdaptiveWidthValue(mTabMarginLeft) - Utils.getAdaptiveWidthValue(mTabMarginRight)) / FRAMETV_TAB_SIZE;
        int actualTabWidth = title.length() * mUnselectedTextSizeInPx;
        return threeTabWidth > actualTabWidth ? threeTabWidth : actualTabWidth;
    }

    /**
     * Same rule, but divides the usable width by FRAMETV_TAB_SIZE - 1, which is 2, so 1050 px
     * gives 525 px per tab.
     */
    private int getTwoTabWidthSize(String title) {
        int twoTabWidth = (Utils.getSetNotificationWidthAndHeight().mWidth - Utils.getAdaptiveWidthValue(mTabMarginLeft) - Utils.getAdaptiveWidthValue(mTabMarginRight)) / (FRAMETV_TAB_SIZE - 1);
        int actualTabWidth = title.length() * mUnselectedTextSizeInPx;
        return twoTabWidth > actualTabWidth ? twoTabWidth : actualTabWidth;

    }

    /**
     * Computed on first use and then cached. getString requires the fragment to be attached, so
     * this runs from view creation or later.
     */
    private int getFrameCollectionTabWidth() {
        if (mFrameCollectionTabWidth != FrameTVConstants.INT_ZERO) {
            return mFrameCollectionTabWidth;
        }
        if (FrameTVConstants.STORE_TAB_ENABLE) {
            mFrameCollectionTabWidth = getTabWidthSize(getString(R.string.COM_TV_SID_FRAMETV_SAMSUNG_CONNECTION));

        } else {
            mFrameCollectionTabWidth = getTwoTabWidthSize(getString(R.string.COM_TV_SID_FRAMETV_SAMSUNG_CONNECTION));
        }

        Log.d(TAG, "mFrameCollectionTabWidth : " + mFrameCollectionTabWidth);
        return mFrameCollectionTabWidth;
    }

    private int getMyGalleryTabWidth() {
        if (mMyGalleryTabWidth != FrameTVConstants.INT_ZERO) {
            return mMyGalleryTabWidth;
        }
        if (FrameTVConstants.STORE_TAB_ENABLE) {
            mMyGalleryTabWidth = getTabWidthSize(getString(R.string.COM_TV_SID_FRAMETV_MY_COLLECTION));
        } else {
            mMyGalleryTabWidth = getTwoTabWidthSize(getString(R.string.COM_TV_SID_FRAMETV_MY_COLLECTION));
        }
        Log.d(TAG, "mMyGalleryTabWidth : " + mMyGalleryTabWidth);
        return mMyGalleryTabWidth;
    }

    /**
     * Converted once through Utils.convertHeightPixelValue and reused by every height calculation
     * in the fragment.
     */
    private int getUnselectedTabHeight() {
        if (mUnselectedTabHeight != FrameTVConstants.INT_ZERO) {
            return mUnselectedTabHeight;
        }
        mUnselectedTabHeight = Utils.convertHeightPixelValue(R.dimen.dimen_45dp_h);
        Log.d(TAG, "mUnselectedTabHeight : " + mUnselectedTabHeight);
        return mUnselectedTabHeight;
    }

    /**
     * The store tab exists only in the three-tab layout, so its width always comes from the
     * three-tab rule.
     */
    private int getStoreTabWidth() {
        if (mStoreTabWidth != FrameTVConstants.INT_ZERO) {
            return mStoreTabWidth;
        }
        mStoreTabWidth = getTabWidthSize(getString(R.string.COM_TV_SID_FRAMETV_APP_STORE));
        Log.d(TAG, "mStoreTabWidth : " + mStoreTabWidth);
        return mStoreTabWidth;
    }
}
