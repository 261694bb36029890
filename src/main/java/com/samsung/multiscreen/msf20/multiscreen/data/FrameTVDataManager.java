/*
 * Holds Frame TV state for the whole process through one lazily created instance. It keeps
 * content, purchased-item and matte-id lists, TV settings, subscription data, a login flag and the
 * country code, plus static art-mode values. checkArtStoreAvailability(String, ...) stores the
 * country and delegates the support check; the no-argument overload later maps the stored code
 * onto global flags in FrameTVConstants. clearAllData resets the per-TV lists, settings and login
 * flag but leaves subscription and art-mode values alone.
 */
package com.samsung.multiscreen.msf20.multiscreen.data;

import com.samsung.multiscreen.msf20.frameTv.data.FrameTVContentsDataManager;
import com.samsung.multiscreen.msf20.frameTv.data.FrameTVSettings;
import com.samsung.multiscreen.msf20.frameTv.data.IFrameStoreSupport;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVConstants;
import com.samsung.multiscreen.msf20.multimedia.MediaUtils;
import com.samsung.multiscreen.msf20.multiscreen.frame.FrameContentItem;
import com.samsung.multiscreen.msf20.multiscreen.frame.FrameSubscription;
import com.samsung.multiscreen.msf20.multiscreen.frame.FrameSubscriptionUser;
import com.samsung.multiscreen.msf20.multiscreen.providers.DMRProvider;
import com.samsung.multiscreen.msf20.utils.Log;
import com.sec.android.app.qwertyremocon.rccore.TVINFO;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

public class FrameTVDataManager {

    /**
     * Store contents image information
     */
    private Vector<FrameContentItem> contentItemList = new Vector<>();

    /**
     * Refilled in place by setPurchasedItemList, so getter references stay current.
     */
    private Vector<FrameContentItem> mPurchasedItemList = new Vector<>();

    /**
     * Holds only matte ids taken from items, not the items themselves.
     */
    private Vector<String> matteList = new Vector<>();

    private boolean isUserLoggedInOnTV = false;

    private static final String TAG = "FrameTVDataManager";

    private static FrameTVDataManager INSTANCE;

    private FrameTVSettings frameTVSettings;

    private FrameSubscriptionUser frameSubscriptionUser;
    private List<FrameSubscription> frameSubscriptions;

    /**
     * Static, so these values are shared by all callers and survive clearAllData.
     */
    private static int mFrameArtMode;
    private static String mArtModeStatus;

    /**
     * Assigned only by checkArtStoreAvailability(String, ...), and only for a non-null, non-empty
     * value.
     */
    private String country_code;
    public static final int FRAME_MODE_ART_OFF = 0;
    public static final int FRAME_MODE_ART_ON = 1;

    public boolean isUserLoggedInOnTV() {
        return isUserLoggedInOnTV;
    }

    public void setUserLoggedInOnTV(boolean isUserLoggedInOnTV) {
        this.isUserLoggedInOnTV = isUserLoggedInOnTV;
    }

    public String getCountryCode()
    {
        return country_code;
    }

    public void checkArtStoreAvailability(String country,IFrameStoreSupport iStoreSupport)
    {
        // Invalid input logs an error and returns without touching country_code or running the
        // support check.
        if ( country == null || country.isEmpty() )
        {
            Log.e(TAG , "checkArtStoreAvailability : Invalid params");
            return;
        }

        country_code = country;
        Log.d(TAG , "checkArtStoreAvailability : country : "+country);
        FrameTVContentsDataManager.getifCountrySupported(country,iStoreSupport);
    }

    /**
     * Entries are upper-case two-letter codes, so lookups must upper-case the stored code first.
     * Arrays.asList gives a fixed-size list.
     */
    private List<String> artStoreBlackList = Arrays.asList("AF", "AD", "AO", "AM", "AZ", "BH",
            "BY", "BW", "BN","KH", "CN", "FJ", "FA", "BL", "GF", "GP", "MQ", "RE", "NC", "PF", "PM",
            "WF", "YT", "GE", "HK", "IS", "IR","IQ", "KW", "LA", "LB", "LS", "LI", "MO", "MG", "MW",
            "MT", "MU", "MD", "MC", "MZ", "MM","NA", "NP", "OM", "PK", "PS", "PG", "QA", "WS", "SM",
            "SZ", "SY", "TO", "YE", "ZM", "ZW");

    private String chinaCountryCode = "CN";

    /**
     * Requires country_code to be set by the other overload beforehand; while it is null,
     * toUpperCase throws.
     */
    public void checkArtStoreAvailability()
    {
        // "cn" becomes "CN" and matches here. The method then sets CHINA_COUNTRY_CODE and returns
        // before STORE_TAB_ENABLE is changed, so the "CN" entry in the blacklist is never reached.
        if ( country_code.toUpperCase().equalsIgnoreCase(chinaCountryCode) )
        {
            Log.e(TAG,"country : "+country_code+" Only My Collection will be available");
            FrameTVConstants.CHINA_COUNTRY_CODE = true;
            return;
        }

        // For example, "af" becomes "AF", which is listed, so the store tab is disabled; "US" is
        // not listed, so it is enabled.
        if ( artStoreBlackList.contains(country_code.toUpperCase()) )
        {
            Log.e(TAG,"country : "+country_code+" Art Store Unavailable");
            FrameTVConstants.STORE_TAB_ENABLE = false;
        }
        else
        {
            Log.e(TAG,"country : "+country_code+" Art Store Available");
            FrameTVConstants.STORE_TAB_ENABLE = true;
        }
    }

    public static FrameTVDataManager getInstance()
    {
        if (INSTANCE == null)
        {
            INSTANCE = new FrameTVDataManager();
        }
        return INSTANCE;
    }

    public void setContentItemList(List<FrameContentItem> contentItem)
    {
        // Null is ignored and the old contents kept; an empty list clears it.
        if ( contentItem == null )
        {
            return;
        }

        // Clear-and-add keeps the same Vector, so references from getContentItemList see the new
        // items.
        contentItemList.clear();
        contentItemList.addAll(contentItem);
    }

    public List<FrameContentItem> getContentItemList()
    {
        return contentItemList;
    }

    public void setMatteList(List<FrameContentItem> mat)
    {
        if ( mat == null )
        {
            return;
        }

        matteList.clear();
        // One id per item in input order; duplicate ids are kept.
        for ( FrameContentItem contentItem : mat )
            matteList.add(contentItem.getMatteID());
    }

    public void setPurchasedItemList(List<FrameContentItem> contentItem)
    {
        if ( contentItem == null)
        {
            return;
        }
        mPurchasedItemList.clear();
        mPurchasedItemList.addAll(contentItem);
    }

    public List<FrameContentItem> getPurchasedItemList()
    {
        return mPurchasedItemList;
    }

    public List<String> getMatteList()
    {
        return matteList;
    }

    public void clearAllData(TVINFO data)
    {
        Log.d(TAG,"TVINFO : "+data.toString()
                +", isTVPrevioulyConnected :"+ DMRProvider.getInstance().isTVPrevioulyConnected()+", contentItemList : "+contentItemList);
        // Cached images are freed only when DMRProvider reports the TV was not previously
        // connected; otherwise they stay cached. data must be non-null because the log line calls
        // its toString.
        if ( contentItemList!= null && !DMRProvider.getInstance().isTVPrevioulyConnected() )
        {
            for ( FrameContentItem contentItem : contentItemList )
                MediaUtils.clearFrameTVImageFromMemoryCache(contentItem);
        }
        // The lists are cleared in every case. The store provider is reset and the store tab
        // disabled until a new availability check.
        contentItemList.clear();
        matteList.clear();
        mPurchasedItemList.clear();
        frameTVSettings = null;
        setUserLoggedInOnTV(false);
        FrameTVContentsDataManager.resetStoreProvider();
        FrameTVConstants.STORE_TAB_ENABLE = false;
    }

    public FrameTVSettings getFrameTVSettings()
    {
        return frameTVSettings;
    }

    public void setFrameTVSettings(FrameTVSettings tvSettings)
    {
        frameTVSettings = tvSettings;
    }

    public List<FrameSubscription> getFrameSubscriptions()
    {
        return frameSubscriptions;
    }

    public void setFrameSubscriptions(List<FrameSubscription> subscriptions)
    {
        frameSubscriptions = subscriptions;
    }

    public FrameSubscriptionUser getFrameSubscriptionUser()
    {
        return frameSubscriptionUser;
    }

    public void setFrameSubscriptionUser(FrameSubscriptionUser user)
    {
        frameSubscriptionUser = user;
    }

    public boolean isSubscriptionDataAvailable()
    {
        // Both the user and the subscription list must be set; either one missing logs an error
        // and returns false.
        if ( frameSubscriptionUser != null && frameSubscriptions!= null )
        {
            return true;
        }
        Log.e(TAG,"isSubscriptionDataAvailable : userSubscription / subscriptionList is null");
        return false;
    }

    public void resetSubscriptionData()
    {
        frameSubscriptionUser = null;
        frameSubscriptions = null;
    }

    /**
     * Static setter and getter that log every write and read of the art mode.
     */
    public static void setFrameArtMode(int frameMode) {
        Log.d(TAG,"setFrameArtMode : frameMode - "+frameMode);
        mFrameArtMode = frameMode;
    }

    public static int getFrameArtMode() {
        Log.d(TAG,"getFrameArtMode : mFrameArtMode - "+mFrameArtMode);
        return mFrameArtMode;
    }

    public static void setArtModeStatus(String artModeStatus) {
        mArtModeStatus = artModeStatus;
    }

    public static String getArtModeStatus() {
        return mArtModeStatus;
    }
}
