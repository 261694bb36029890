/*
 * Keeps static, process-wide caches of artwork and photo lists for a connected art-display TV and
 * its online art store, and sends change notices to registered listeners. TV-side replies arrive
 * through the TV response handler, which handles content, matte and content-matte lists;
 * organiseMycollectionData then splits the content list into My Gallery categories. Store data
 * arrives through the store callback object as a chain of requests: categories, then content ids
 * per category, then content details, and once every pending category has answered, promotions and
 * accessories. Getters such as getCategories and getContentItemList read these maps by tab index
 * and category key. Mutators such as updateMatte, addRecentlySetPhotos and deletePhotosOnTV edit
 * lists in place and then call updateContentsLists on each listener. Phone photos are read
 * separately from the media store into mFullList and mLocalPhotosMap.
 */
package com.samsung.multiscreen.msf20.frameTv.data;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.content.PermissionChecker;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.activities.BaseActivity;
import com.samsung.multiscreen.msf20.frameTv.FrameTVResult;
import com.samsung.multiscreen.msf20.frameTv.db.FrameToPhoneMapHelper;
import com.samsung.multiscreen.msf20.frameTv.frameTVServer.responses.Content;
import com.samsung.multiscreen.msf20.frameTv.frameTVServer.responses.FrameServerAccessory;
import com.samsung.multiscreen.msf20.frameTv.frameTVServer.responses.FrameServerPromotion;
import com.samsung.multiscreen.msf20.frameTv.frameTVServer.serverDataProvider.FrameStoreProvider;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVConstants;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVImageLoader;
import com.samsung.multiscreen.msf20.models.CustomMedia;
import com.samsung.multiscreen.msf20.multimedia.MediaUtils;
import com.samsung.multiscreen.msf20.multiscreen.data.FrameTVDataManager;
import com.samsung.multiscreen.msf20.multiscreen.devices.DeviceManager;
import com.samsung.multiscreen.msf20.multiscreen.frame.FrameContentItem;
import com.samsung.multiscreen.msf20.multiscreen.frame.FrameWrapper;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameDataResponse;
import com.samsung.multiscreen.msf20.multiscreen.providers.DMRProvider;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.utils.Utils;
import com.samsung.multiscreen.msf20.views.ResourceUtils;
import com.samsung.smartview.multimedia.model.Image;
import com.samsung.smartview.multimedia.model.Media;
import com.samsung.smartview.multimedia.model.util.ImageUtil;
import com.samsung.smartview.multimedia.model.util.MediaType;
import com.sec.android.app.qwertyremocon.rccore.TVINFO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <h1> A Central Class Contents Management Frame TV
 * <p>
 * This class acts as a contents manager for the Frame TV application.
 * Used by UI Contents, for accessing the contents on FrameTV and Store
 * </p>
 */
public class FrameTVContentsDataManager {

    private static final String TAG = "FrameTVContentsDataManager";

    /**
     * Category ids carried by items in the TV's own content list. organiseMycollectionData and
     * notifyRecentlySetLists compare getCategoryId() against them to sort items into purchased,
     * photo and recently-set groups.
     */
    private final static String MY_COLLECTION_PURCHASED_CATEGORY_ID = "MY-C0001";
    public final static String MY_COLLECTION_PHOTOGRAPHS_CATEGORY_ID = "MY-C0002";
    private final static String MY_COLLECTION_RECENTLY_SET_CATEGORY_ID = "MY-C0003";

    /**
     * Content id of the placeholder tile that addPromotionDescription puts at the head of the
     * spotlight list; that tile holds promotion text, not an artwork.
     */
    public static final String CONTENT_ID_PROMOTION_TILE_NAME = "__pROMOTION__Tile_nAME";

    /**
     * Display names read from string resources when the class loads. They double as keys in the My
     * Gallery map and as the category strings that clients pass back to getContentItemList.
     */
    public static final String MY_GALLERY_PURCHASED_ARTWORK_CATEGORY_NAME = ResourceUtils.getString(R.string.COM_TV_SID_FRAMETV_PURCHASED);
    public static final String MY_GALLERY_PHOTOS_ON_TV_CATEGORY_NAME = ResourceUtils.getString(R.string.MAPP_SID_FRAMETV_PHOTOS_ON_THE_FRAME);
    public static final String MY_GALLERY_RECENTLY_SET_CATEGORY_NAME = ResourceUtils.getString(R.string.COM_TV_SID_FRAMETV_RECENTLY_SET);

    /**
     * Display names that are also used as keys in the store and collection maps and in
     * mServerContentIdNameMap. Lookups by category id and by these three pseudo-category names
     * therefore share one key space.
     */
    public static final String ARTIST_CATEGORY_NAME = ResourceUtils.getString(R.string.COM_HTS_ARTISTS);
    public static final String SPOTLIGHT_CATEGORY_NAME = ResourceUtils.getString(R.string.COM_TV_SID_SPOTLIGHT);
    public static final String ACCESSORIES_CATEGORY_NAME = ResourceUtils.getString(R.string.MAPP_SID_FRAMETV_ACCESSORIES);

    /**
     * Value kept for callers through the setter and getter; it starts as an empty string.
     */
    private static String mLatestSetImage = "";

    private static final int MAX_BLOCKING_QUEUE_SIZE = 20;

    private static Vector<String> mValidStoreCategories = new Vector<String>();

    /**
     * Category key to item list for the collection tab, filled by onGetContentDetails for ids
     * containing "SAM-", plus the artist pseudo-category.
     */
    private static Map<String, List<FrameContentItem>> mFrameCollectionContentItemListMap;
    /**
     * Keyed by My Gallery display names. initFrameContentItem swaps in a fresh map;
     * organiseMycollectionData, notifyRecentlySetLists and the purchased details reply refill it.
     */
    private static Map<String, List<FrameContentItem>> mMyGalleryContentItemListMap;
    /**
     * Store tab lists keyed by category id, plus the spotlight, accessories and artist
     * pseudo-categories keyed by their display names.
     */
    private static Map<String, List<FrameContentItem>> mStoreContentItemListMap;
    /**
     * Artist id to that artist's store works; getSortedArtistIds orders these keys by artist name.
     */
    private static Map<String, List<FrameContentItem>> mStoreArtistContentItemListMap;
    /**
     * Artist id to that artist's works from the collection categories.
     */
    private static Map<String, List<FrameContentItem>> mSamsungCollectionArtistContentItemListMap;
    /**
     * Content id to the matte id reported by the TV. updateMatteInfo and setContentMatteMap copy
     * these values onto collection items.
     */
    private static Map<String, String> mFrameCollectionMatteMap;
    /**
     * Content id to the matte the TV reports for each purchased item. It is filled before the
     * purchased details request, so onGetContentDetails can keep the TV's matte instead of the
     * store default.
     */
    private static Map<String, String> mPurchasedItemMatteInfoMap;
    /**
     * Artist id to artist name, filled by onGetArtists and onGetContentDetails; getCategoryName
     * and getSortedArtistIds read it.
     */
    private static Map<String, String> mArtistNameIDMap;

    /**
     * Listeners that every update notice loops over; registerContentsUploadSubscribtion keeps
     * duplicates out.
     */
    private static Vector<FrameTVContentInterface> mFrameTVContentInterfaceLists;
    /**
     * Promotions in server order from the last onGetPromotions. Indexes here line up with insert
     * positions in the spotlight list.
     */
    private static Vector<FrameServerPromotion> mPromotionLists;

    /**
     * Local album key (a filtered bucket path) to its supported images; LinkedHashMap keeps
     * insertion order.
     */
    private static Map<String, List<Media>> mLocalPhotosMap;
    /**
     * Album keys from the last generateLocalPhotosMap, in media-store order. They follow the TV
     * categories in the My Gallery list.
     */
    private static List<String> mFullCategories;
    /**
     * Tab indexes passed by clients and in update notices. Indexes 3 and 4 pick the artist maps,
     * and 5 makes getContentItemList treat its category argument as a spotlight content id.
     */
    public static final int TAB_FRAME_COLLECTION_INDEX = 0;
    public static final int TAB_MY_GALLERY_INDEX = 1;
    public static final int TAB_STORE_INDEX = 2;
    public static final int TAB_STORE_ARTIST_INDEX = 3;
    public static final int TAB_SAMSUNG_COLLECTION_ARTIST_INDEX = 4;
    public static final int TAB_PROMOTION_CONTENT_TYPE_INDEX = 5;
    /**
     * Cached image list for getDevicePhotos; initFrameContentItem sets it to null to force a
     * re-query.
     */
    private static List<Media> mFullList;

    /**
     * Shared store client, created from the application context when this class loads. Every store
     * request here passes the store callback object below.
     */
    public static FrameStoreProvider mFrameStoreProvider = FrameStoreProvider.getInstance(SmartViewApplication.getInstance().getApplicationContext());
    /**
     * Category ids whose content details are still pending. onGetCategories creates and fills it
     * and the id and details callbacks shrink it. It is set to null once empty, so the promotion
     * and accessory requests run once per category load.
     */
    private static Vector<String> mStoreContentRequest;

    /**
     * Pretty-printing Gson, used only to log server responses.
     */
    private static Gson mGon = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Delay before the recently-set list is built. Ticks are ignored and onFinish does the work;
     * organiseMycollectionData starts the timer when the TV list holds recently-set items.
     */
    private static CountDownTimer mRecentlySetTimer = new CountDownTimer(FrameTVConstants.SEC_2, FrameTVConstants.SEC_910_msec) {

        public void onTick(long millisUntilFinished) {

        }

        public void onFinish() {
            notifyRecentlySetLists();
        }
    };

    public static final String TAB_NAME_KEY = "tab name key";
    public static final String CATEGORY_NAME_KEY = "category name key";

    private static boolean mIsReloadTVContentsBlocked = false;
    /**
     * Caller waiting for the country-support answer. Only the latest one passed to
     * getifCountrySupported is kept.
     */
    private static IFrameStoreSupport frameStoreSupportCallback;

    static {
        mValidStoreCategories.add("C_SAM_CATEGORY");
        mValidStoreCategories.add("C_STORE_CATEGORY");
        mValidStoreCategories.add("C_STORE_CURATOR");
        // The item and name maps are concurrent, so store callbacks and UI reads can touch them
        // without extra locks. The local photo map is a LinkedHashMap so album order is kept.
        mFrameCollectionContentItemListMap = new ConcurrentHashMap<String, List<FrameContentItem>>();
        mMyGalleryContentItemListMap = new ConcurrentHashMap<String, List<FrameContentItem>>();
        mStoreContentItemListMap = new ConcurrentHashMap<String, List<FrameContentItem>>();
        mStoreArtistContentItemListMap = new ConcurrentHashMap<String, List<FrameContentItem>>();
        mSamsungCollectionArtistContentItemListMap = new ConcurrentHashMap<String, List<FrameContentItem>>();
        mFrameCollectionMatteMap = new ConcurrentHashMap<String, String>();
        mPurchasedItemMatteInfoMap = new ConcurrentHashMap<String, String>();
        mArtistNameIDMap = new ConcurrentHashMap<String, String>();
        mFrameTVContentInterfaceLists = new Vector<FrameTVContentInterface>();
        mPromotionLists = new Vector<FrameServerPromotion>();
        mLocalPhotosMap = new LinkedHashMap<String, List<Media>>();
        mFullCategories = new ArrayList<String>();
    }

    /**
     * getContentItemList().
     *
     * @param tab - index of the tab.
     * @param category- name of category.
     * @return ArrayList<FrameContentItem>- List of FrameContentItems of the given Tab and category name.
     */

    public static List<FrameContentItem> getContentItemList(int tab, String category) {
        Log.d(TAG, "getContentItemList tab :" + tab + " category name : " + category);
        try {
            // On the collection and store tabs, the artist pseudo-category yields one
            // representative item per artist, in artist-name order. Other categories return the
            // stored list itself, not a copy, so callers see later in-place edits. A null category
            // always ends in null, either through the catch or by finding no match.
            switch (tab) {
                case TAB_FRAME_COLLECTION_INDEX:
                    if (category.equalsIgnoreCase(ARTIST_CATEGORY_NAME)) {
                        return getArtistContentItemList(TAB_SAMSUNG_COLLECTION_ARTIST_INDEX);
                    } else {
                        return mFrameCollectionContentItemListMap.get(category);
                    }
                case TAB_MY_GALLERY_INDEX:
                    return mMyGalleryContentItemListMap.get(category);
                case TAB_STORE_INDEX:
                    if (category.equalsIgnoreCase(ARTIST_CATEGORY_NAME)) {
                        return getArtistContentItemList(TAB_STORE_ARTIST_INDEX);
                    } else {
                        return mStoreContentItemListMap.get(category);
                    }
                case TAB_STORE_ARTIST_INDEX:
                    return mStoreArtistContentItemListMap.get(category);
                case TAB_SAMSUNG_COLLECTION_ARTIST_INDEX:
                    return mSamsungCollectionArtistContentItemListMap.get(category);
                // Here category is a content id. The matching spotlight item is wrapped in a
                // one-element list, and no match falls through to null. A missing spotlight list
                // throws inside the try and also gives null.
                case TAB_PROMOTION_CONTENT_TYPE_INDEX:
                    for (FrameContentItem contentItem : mStoreContentItemListMap.get(SPOTLIGHT_CATEGORY_NAME)) {
                        if (contentItem.getContentId().equalsIgnoreCase(category)) {
                            List<FrameContentItem> promotionContentItem = new ArrayList<FrameContentItem>();
                            promotionContentItem.add(contentItem);
                            return promotionContentItem;
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return null;
    }

    /**
     * getArtistContentItemList().
     *
     * @param tab- index of the Tab.
     * @return ArrayList<FrameContentItem>- List of FrameContentItems of the artist in the given tab.
     */
    private static List<FrameContentItem> getArtistContentItemList(int tab) {
        // Get the category list
        String[] arrCategories = getCategories(tab);
        // getCategories returns null when the artist map is empty, so an empty store gives null
        // rather than an empty list.
        if (arrCategories == null) {
            return null;
        }
        String categoryName = null;
        List<FrameContentItem> artistContentItemList = new ArrayList<FrameContentItem>();
        // Example: artist ids a1 named "Zed" and a2 named "amy" come back from getCategories as
        // [a2, a1]. The result is then the first work of a2 followed by the first work of a1.
        if (tab == TAB_SAMSUNG_COLLECTION_ARTIST_INDEX) {
            for (String categoryId : arrCategories) {
                categoryName = categoryId;
                List<FrameContentItem> items = mSamsungCollectionArtistContentItemListMap.get(categoryName);
                if (items != null && !items.isEmpty()) {
                    artistContentItemList.add(items.get(FrameTVConstants.FIRST_INDEX_VALUE));
                }
            }
        } else {
            for (String categoryId : arrCategories) {
                categoryName = categoryId;
                List<FrameContentItem> items = mStoreArtistContentItemListMap.get(categoryName);
                if (items != null && !items.isEmpty()) {
                    artistContentItemList.add(items.get(FrameTVConstants.FIRST_INDEX_VALUE));
                }
            }
        }
        return artistContentItemList;
    }

    /**
     * registerContentsUploadSubscribtion().
     */
    public static void registerContentsUploadSubscribtion(FrameTVContentInterface i) {
        Log.d(TAG, "registerContentsUploadSubscribtion i : " + i);
        // contains uses the listener's equals, so registering the same object twice adds it once.
        if (!mFrameTVContentInterfaceLists.contains(i)) {
            mFrameTVContentInterfaceLists.add(i);
        }
        printFrameTVContentInterfaceLists();

    }

    /**
     * UnregisterContentsUploadSubscribtion.
     */
    public static void UnregisterContentsUploadSubscribtion(FrameTVContentInterface i) {
        Log.d(TAG, "UnregisterContentsUploadSubscribtion i : " + i);
        mFrameTVContentInterfaceLists.remove(i);
        printFrameTVContentInterfaceLists();
    }

    public static void printFrameTVContentInterfaceLists() {
        if (mFrameTVContentInterfaceLists.isEmpty()) {
            Log.i(TAG, "printFrameTVContentInterfaceLists: mFrameTVContentInterfaceLists is empty.");
            return;
        }
        Log.d(TAG, "printFrameTVContentInterfaceLists: size - " + mFrameTVContentInterfaceLists.size());
    }

    /**
     * Drops every listener at once. Later notices reach nobody until a client registers again.
     */
    public static void clearmFrameTVContentInterfaceLists() {
        if (mFrameTVContentInterfaceLists == null)
            return;
        mFrameTVContentInterfaceLists.clear();
    }

    /**
     * initFrameContentItem()- to Initialise FrameContentItem structure.
     *
     */

    public static void initFrameContentItem() {
        // Compares the connected TV's P2P MAC with the one seen last; on a change, the stored TV
        // id in the phone-side mapping is updated. The first call only records the TV. Any failure
        // along the device lookup chain is logged and ignored, so the lists are still rebuilt.
        try {
            if (mPreviousTVInfo == null) {
                mPreviousTVInfo = (TVINFO) DeviceManager.getInstance().getConnectedDevice().getDeviceInfo(DMRProvider.class).getDeviceService().getService();
            } else {
                TVINFO newTvInfo = (TVINFO) DeviceManager.getInstance().getConnectedDevice().getDeviceInfo(DMRProvider.class).getDeviceService().getService();
                if (newTvInfo != null && newTvInfo.m_P2PMAC != null && mPreviousTVInfo.m_P2PMAC != null) {
                    if (!newTvInfo.m_P2PMAC.equalsIgnoreCase(mPreviousTVInfo.m_P2PMAC)) {
                        FrameToPhoneMapHelper.getInstance().updateTVId();
                        mPreviousTVInfo = newTvInfo;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i(TAG, "initFrameContentItem");

        // A fresh map rather than clear(), so lists a client already holds from the old map stay
        // untouched while organiseMycollectionData fills the new one.
        mMyGalleryContentItemListMap = new ConcurrentHashMap<String, List<FrameContentItem>>();

        organiseMycollectionData();

        //Refresh device photos
        mFullList = null;
    }

    /**
     * organiseMycollectionData()- Organise lists of "My collections:.
     *
     */
    private static void organiseMycollectionData() {

        Log.i(TAG, "organiseMycollectionData");

        // Reads the TV content list cached by the shared TV data manager, which the content_list
        // reply sets. Null means no list has arrived, and the map is left as it is.
        List<FrameContentItem> itemList = FrameTVDataManager.getInstance().getContentItemList();

        if (itemList == null) {
            Log.i(TAG, "No valid TV content lists");
            return;
        }

        // Cleared before regrouping, so items removed on the TV do not linger in any gallery
        // category.
        mMyGalleryContentItemListMap.clear();

        boolean notify = false;

        for (FrameContentItem contentItem : itemList) {

            // Purchased items are grouped only when COLLAGE_FEATURE_ENABLE is set. Otherwise they
            // match neither later branch, because the photo and recently-set ids differ, and are
            // skipped.
            if (FrameTVConstants.COLLAGE_FEATURE_ENABLE && contentItem.getCategoryId().equals(MY_COLLECTION_PURCHASED_CATEGORY_ID)) {
                Log.d(TAG, "organiseMycollectionData : category : " + contentItem.getCategoryId() + " ,contentid : " + contentItem.getContentId());
                if (mMyGalleryContentItemListMap.get(MY_GALLERY_PURCHASED_ARTWORK_CATEGORY_NAME) == null) {
                    mMyGalleryContentItemListMap.put(MY_GALLERY_PURCHASED_ARTWORK_CATEGORY_NAME, new ArrayList<FrameContentItem>());
                }
                if (!mMyGalleryContentItemListMap.get(MY_GALLERY_PURCHASED_ARTWORK_CATEGORY_NAME).contains(contentItem)) {
                    mMyGalleryContentItemListMap.get(MY_GALLERY_PURCHASED_ARTWORK_CATEGORY_NAME).add(contentItem);
                }
            } else if (contentItem.getCategoryId().equals(MY_COLLECTION_PHOTOGRAPHS_CATEGORY_ID)) {
                if (mMyGalleryContentItemListMap.get(MY_GALLERY_PHOTOS_ON_TV_CATEGORY_NAME) == null) {
                    mMyGalleryContentItemListMap.put(MY_GALLERY_PHOTOS_ON_TV_CATEGORY_NAME, new ArrayList<FrameContentItem>());
                }
                if (!mMyGalleryContentItemListMap.get(MY_GALLERY_PHOTOS_ON_TV_CATEGORY_NAME).contains(contentItem)) {
                    mMyGalleryContentItemListMap.get(MY_GALLERY_PHOTOS_ON_TV_CATEGORY_NAME).add(contentItem);
                }
            } else if (contentItem.getCategoryId().equals(MY_COLLECTION_RECENTLY_SET_CATEGORY_ID)) {
                // Recently-set items are not grouped here; they only arm the timer. When
                // notifyRecentlySetLists runs, it can swap in store items that loaded in the
                // meantime.
                notify = true;
            }
        }

        if (notify) {
            mRecentlySetTimer.start();

        }

        List<FrameContentItem> purchasedContentItems = mMyGalleryContentItemListMap.get(MY_GALLERY_PURCHASED_ARTWORK_CATEGORY_NAME);
        if (purchasedContentItems != null) {
            List<String> contentIds = new ArrayList<String>();
            for (FrameContentItem item : purchasedContentItems) {
                contentIds.add(item.getContentId());
                mPurchasedItemMatteInfoMap.put(item.getContentId(), item.getMatteID());
            }
            // DETAILS_REQUEST_TYPE_PURCHASED_ARTWORKS marks purchased-artwork details.
            // onGetContentDetails then takes each item's matte from mPurchasedItemMatteInfoMap
            // instead of the store's matte_type. That is why the loop above fills that map before
            // this request is sent.
            mFrameStoreProvider.GetContentDetails(FrameStoreProvider.DETAILS_REQUEST_TYPE_PURCHASED_ARTWORKS, MY_GALLERY_PURCHASED_ARTWORK_CATEGORY_NAME, contentIds, mFrameStoreCallbackIf);
            // Emptied after the request is issued. onGetContentDetails refills it with store
            // Content objects, because getContentItemMap routes this display name to the My
            // Gallery map.
            mMyGalleryContentItemListMap.get(MY_GALLERY_PURCHASED_ARTWORK_CATEGORY_NAME).clear();
        }
    }

    private static FrameContentItem getContentItemFromArtworkLists(String contentId) {
        // Searches the artist pseudo-category lists, first in the collection map and then in the
        // store map; onGetContentDetails adds every work that has artists to these lists. The
        // first id match wins, and null means neither list holds the id.
        List<FrameContentItem> contentItems = mFrameCollectionContentItemListMap.get(ARTIST_CATEGORY_NAME);
        FrameContentItem matchedItem = null;
        if (contentItems != null) {
            for (FrameContentItem contentItem : contentItems) {
                if (contentItem.getContentId().equals(contentId)) {
                    matchedItem = contentItem;
                    break;
                }
            }
            if (matchedItem != null) {
                return matchedItem;
            }
        }

        contentItems = mStoreContentItemListMap.get(ARTIST_CATEGORY_NAME);
        if (contentItems != null) {
            for (FrameContentItem contentItem : contentItems) {
                if (contentItem.getContentId().equals(contentId)) {
                    matchedItem = contentItem;
                    break;
                }
            }
            if (matchedItem != null) {
                return matchedItem;
            }
        }
        return null;
    }

    private static void notifyRecentlySetLists() {
        // Each recently-set TV item is replaced by the store object with the same content id when
        // one exists, so the tile carries store details. contains then stops the same object from
        // being added twice. Listeners get code 100 for the recently-set category even when
        // nothing matched.
        List<FrameContentItem> itemList = FrameTVDataManager.getInstance().getContentItemList();

        if (itemList == null) {
            Log.i(TAG, "No valid TV content lists");
            return;
        }

        for (FrameContentItem contentItem : itemList) {
            if (contentItem.getCategoryId().equals(MY_COLLECTION_RECENTLY_SET_CATEGORY_ID)) {
                if (mMyGalleryContentItemListMap.get(MY_GALLERY_RECENTLY_SET_CATEGORY_NAME) == null)
                    mMyGalleryContentItemListMap.put(MY_GALLERY_RECENTLY_SET_CATEGORY_NAME, new ArrayList<FrameContentItem>());

                FrameContentItem item = getContentItemFromArtworkLists(contentItem.getContentId());
                if (item != null) {
                    contentItem = item;
                }

                if (!mMyGalleryContentItemListMap.get(MY_GALLERY_RECENTLY_SET_CATEGORY_NAME).contains(contentItem)) {
                    mMyGalleryContentItemListMap.get(MY_GALLERY_RECENTLY_SET_CATEGORY_NAME).add(contentItem);
                }
            }
        }

        for (FrameTVContentInterface tvContentSubscribtion : mFrameTVContentInterfaceLists) {
            tvContentSubscribtion.updateContentsLists(100, TAB_MY_GALLERY_INDEX, MY_GALLERY_RECENTLY_SET_CATEGORY_NAME, FrameTVResult.ERROR_NONE);
        }

    }

    /**
     * initServerAuth- to start the authentication with the Frame store server.
     *
     */

    public static void initServerAuth() {
        // Starts store authentication. The result only reaches onInitAuthResult, which logs it.
        mFrameStoreProvider.InitAuthProcess(mFrameStoreCallbackIf);
    }

    /**
     * initSeverDataCollection- requests the store categories when no collection data is loaded.
     *
     */

    public static void initSeverDataCollection() {
        // Skips the request when any collection category is loaded, so repeated calls do not stack
        // category loads. reloadServerDataCollection is the path that forces a reload.
        if (mFrameCollectionContentItemListMap.isEmpty()) {
            mFrameStoreProvider.GetCategories(mFrameStoreCallbackIf);
        }
    }

    public static void getifCountrySupported(String mcc, IFrameStoreSupport callback) {
        // The callback is kept in a static field and called from onGetCountrySupport after
        // STORE_TAB_ENABLE is handled. A second call before the answer arrives replaces the first
        // caller.
        FrameTVContentsDataManager.frameStoreSupportCallback = callback;
        mFrameStoreProvider.GetIfCountrySupports(mcc, mFrameStoreCallbackIf);
    }

    /**
     * reloadServerDataCollection- to start the new Frame store after clearing the previous Frame store.
     *
     */

    public static void reloadServerDataCollection() {
        // Clears the item and artist maps before requesting categories again. Category names in
        // mServerContentIdNameMap and id lists in mServerContentIdMap are kept and updated by the
        // new responses.
        if (mFrameCollectionContentItemListMap != null)
            mFrameCollectionContentItemListMap.clear();
        if (mStoreContentItemListMap != null)
            mStoreContentItemListMap.clear();
        if (mStoreArtistContentItemListMap != null)
            mStoreArtistContentItemListMap.clear();
        if (mSamsungCollectionArtistContentItemListMap != null)
            mSamsungCollectionArtistContentItemListMap.clear();
        if (mArtistNameIDMap != null)
            mArtistNameIDMap.clear();
        mFrameStoreProvider.GetCategories(mFrameStoreCallbackIf);
    }

    public static String getCategoryName(String id, int tabIndex) {
        Log.d(TAG, "getCategoryName, id : " + id + " , tabPosition : " + tabIndex);
        String categoryName = null;
        // Collection and store ids map to localized category names, and artist ids map to artist
        // names. My Gallery categories are already display names, so the id comes back unchanged.
        // An unknown tab gives null.
        switch (tabIndex) {
            case TAB_FRAME_COLLECTION_INDEX:
            case TAB_STORE_INDEX:
                categoryName = mServerContentIdNameMap.get(id);
                break;
            case TAB_STORE_ARTIST_INDEX:
            case TAB_SAMSUNG_COLLECTION_ARTIST_INDEX:
                categoryName = mArtistNameIDMap.get(id);
                break;
            case TAB_MY_GALLERY_INDEX:
                categoryName = findGategoryName(id);
                break;
            case TAB_PROMOTION_CONTENT_TYPE_INDEX:
                categoryName = SPOTLIGHT_CATEGORY_NAME;
                break;
            default:
                return null;
        }
        return categoryName;
    }

    /** Returns Frame Server Categories ID */
    private static String[] getFrameServerCategories(Map<String, List<FrameContentItem>> categoryItemList) {

        // An empty map gives null, but a map whose lists are all empty gives a zero-length array.
        if (categoryItemList.isEmpty()) {
            Log.i(TAG, "getFrameServerCategories: Frame Collection Categories are null.");
            return null;
        }

        List<String> arrAllCategories = new ArrayList<String>();
        int insertIndex = FrameTVConstants.FIRST_INDEX_VALUE;

        String spotlightCategoryId = null;
        String accessoriesCategoryId = null;

        Iterator<Map.Entry<String, List<FrameContentItem>>> iter = categoryItemList.entrySet().iterator();

        while (iter.hasNext()) {
            Map.Entry<String, List<FrameContentItem>> pairs = iter.next();
            // Only categories with items are listed. The spotlight and accessories keys are found
            // through their mapped names, which onGetPromotions and onGetAccessories map to
            // themselves.
            if (pairs.getValue() != null && !pairs.getValue().isEmpty()) {
                arrAllCategories.add(pairs.getKey());
                String name = mServerContentIdNameMap.get(pairs.getKey());
                if (name != null && name.equals(SPOTLIGHT_CATEGORY_NAME)) {
                    // spotlight category present.
                    spotlightCategoryId = pairs.getKey();
                } else if (name != null && name.equals(ACCESSORIES_CATEGORY_NAME)) {
                    accessoriesCategoryId = pairs.getKey();
                }

            }
        }

        // Final order: spotlight first, accessories next, other categories by key, artists last.
        // Example: keys STORE-B, STORE-A, accessories, artists and spotlight end as [spotlight,
        // accessories, STORE-A, STORE-B, artists]. Without a spotlight, accessories goes to index
        // 0.
        Collections.sort(arrAllCategories);


        if (spotlightCategoryId != null && arrAllCategories.contains(spotlightCategoryId)) {
            arrAllCategories.remove(spotlightCategoryId);
            arrAllCategories.add(insertIndex, spotlightCategoryId);
            insertIndex++;
        }

        if (accessoriesCategoryId != null && arrAllCategories.contains(accessoriesCategoryId)) {
            arrAllCategories.remove(accessoriesCategoryId);
            arrAllCategories.add(insertIndex, accessoriesCategoryId);
        }

        // The artist entry goes last; getContentItemList turns it into one tile per artist.
        if (arrAllCategories.contains(ARTIST_CATEGORY_NAME)) {
            arrAllCategories.remove(ARTIST_CATEGORY_NAME);
            arrAllCategories.add(ARTIST_CATEGORY_NAME);
        }

        String[] arrCat = new String[arrAllCategories.size()];

        for (int i = 0; i < arrAllCategories.size(); i++) {
            arrCat[i] = arrAllCategories.get(i);
        }

        return arrCat;
    }

    /**
     * Returns artist ids ordered by artist name, ignoring case. Names come from mArtistNameIDMap,
     * are sorted, then mapped back through a name-to-id map. Example: a1 "Zed" and a2 "amy" give
     * [a2, a1]. Artists with empty lists are left out.
     */
    private static String[] getSortedArtistIds(Map<String, List<FrameContentItem>> map) {

        if (map.isEmpty()) {
            Log.i(TAG, "getSortedArtistIds: Frame Collection Categories are null.");
            return null;
        }

        List<String> myGalleryCategorylist = new ArrayList<String>();
        Map<String, String> myGalleryCategoryMap = new HashMap<String, String>();
        List<String> myGalleryCategoryName = new ArrayList<String>();

        Iterator<Map.Entry<String, List<FrameContentItem>>> iter = map.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, List<FrameContentItem>> pairs = iter.next();
            if (pairs.getValue() != null && !pairs.getValue().isEmpty()) {
                Log.d(TAG, "My collection categories name : " + pairs.getKey() + ", name : " + pairs.getValue());
                {
                    myGalleryCategoryMap.put(mArtistNameIDMap.get(pairs.getKey()), pairs.getKey());
                    myGalleryCategoryName.add(mArtistNameIDMap.get(pairs.getKey()));
                }
            }
        }

        Collections.sort(myGalleryCategoryName, String.CASE_INSENSITIVE_ORDER);
        for (String name : myGalleryCategoryName) {
            myGalleryCategorylist.add(myGalleryCategoryMap.get(name));

        }

        String[] arrMyGalleryCategories = new String[myGalleryCategorylist.size()];

        for (int i = 0; i < myGalleryCategorylist.size(); i++) {
            arrMyGalleryCategories[i] = myGalleryCategorylist.get(i);
            Log.d(TAG, "My collection categories Array name : " + arrMyGalleryCategories[i]);

        }
        return arrMyGalleryCategories;
    }

    /**
     * Builds the My Gallery list: purchased first when it has items, then the categories from
     * getSinglePhotoViewCategories. Unlike that method, an empty result here is a zero-length
     * array, not null. Example: purchased, photos on TV and two albums give [purchased, photos on
     * TV, album1, album2].
     */
    private static String[] getMyGalleryCategories() {
        String[] singlePhotoCategories = getSinglePhotoViewCategories();
        int length = FrameTVConstants.INT_ZERO;
        List<FrameContentItem> frameContentItemList = mMyGalleryContentItemListMap.get(MY_GALLERY_PURCHASED_ARTWORK_CATEGORY_NAME);
        if (frameContentItemList != null && !frameContentItemList.isEmpty()) {
            length = FrameTVConstants.INT_ONE;
        }

        String[] arrMyGalleryCategories = null;
        if (singlePhotoCategories != null) {
            arrMyGalleryCategories = new String[singlePhotoCategories.length + length];
        } else {
            arrMyGalleryCategories = new String[length];
        }
        if (length == FrameTVConstants.INT_ONE) {
            arrMyGalleryCategories[FrameTVConstants.FIRST_INDEX_VALUE] = MY_GALLERY_PURCHASED_ARTWORK_CATEGORY_NAME;
        }

        if (singlePhotoCategories != null && singlePhotoCategories.length != FrameTVConstants.INT_ZERO) {
            for (int index = 0; index < singlePhotoCategories.length; index++) {
                arrMyGalleryCategories[length + index] = singlePhotoCategories[index];
            }
        }

        return arrMyGalleryCategories;
    }

    /**
     * Order is photos on TV, then recently set, then local album keys. Each TV category counts
     * only when its list has items, and null comes back when all are empty. cnt tracks the next
     * free slot, so albums start right after whichever TV categories are present.
     */
    public static String[] getSinglePhotoViewCategories() {
        List<FrameContentItem> frameContentItemList = mMyGalleryContentItemListMap.get(MY_GALLERY_PHOTOS_ON_TV_CATEGORY_NAME);
        List<FrameContentItem> frameContentItemListForRecentlySet = mMyGalleryContentItemListMap.get(MY_GALLERY_RECENTLY_SET_CATEGORY_NAME);
        String[] arrMyGalleryCategories = null;
        boolean photosOnTV = false;
        boolean recentlySet = false;
        boolean localPhotos = false;
        int size = FrameTVConstants.INT_ZERO;
        int localCgSize = FrameTVConstants.INT_ZERO;
        int cnt = 0;

        if ((frameContentItemList != null) && (!frameContentItemList.isEmpty())) {
            photosOnTV = true;
            size++;
        }
        if ((frameContentItemListForRecentlySet != null) && (!frameContentItemListForRecentlySet.isEmpty())) {
            recentlySet = true;
            size++;
        }
        if (mFullCategories != null && !mFullCategories.isEmpty()) {
            localCgSize = mFullCategories.size();
            localPhotos = true;
            size = size + localCgSize;
        }
        if (size == FrameTVConstants.INT_ZERO) {
            Log.i(TAG, "getSinglePhotoViewCategories - Categories are null");
            return null;
        }
        arrMyGalleryCategories = new String[size];
        if (photosOnTV) {
            arrMyGalleryCategories[cnt] = MY_GALLERY_PHOTOS_ON_TV_CATEGORY_NAME;
            cnt++;
        }
        if (recentlySet) {
            arrMyGalleryCategories[cnt] = MY_GALLERY_RECENTLY_SET_CATEGORY_NAME;
            cnt++;
        }
        if (localPhotos) {
            for (int count = 0; count < mFullCategories.size(); count++) {
                arrMyGalleryCategories[cnt + count] = mFullCategories.get(count);
            }
        }
        for (int index = 0; index < size; index++) {
            Log.d(TAG, "getSinglePhotoViewCategories : " + arrMyGalleryCategories[index]);
        }
        return arrMyGalleryCategories;
    }

    /**
     * The category argument matters only on the My Gallery tab, where only the purchased category
     * counts as artwork. The promotion tab and unknown tabs give false.
     */
    public static boolean isArtworkCategory(int tab, String category) {
        boolean isArtwork = false;
        switch (tab) {
            case TAB_FRAME_COLLECTION_INDEX:
                isArtwork = true;
                break;
            case TAB_MY_GALLERY_INDEX:
                if (category.equals(MY_GALLERY_PURCHASED_ARTWORK_CATEGORY_NAME)) {
                    isArtwork = true;
                }
                break;
            case TAB_STORE_INDEX:
            case TAB_STORE_ARTIST_INDEX:
            case TAB_SAMSUNG_COLLECTION_ARTIST_INDEX:
                isArtwork = true;
                break;
            default:
                isArtwork = false;
                break;
        }
        return isArtwork;
    }

    public static void setLastestSetImageValue(String value) {
        mLatestSetImage = value;
    }

    public static String getLastestSetImageValue() {
        return mLatestSetImage;
    }

    public static void setReloadTVContentsBlocked(boolean val) {
        mIsReloadTVContentsBlocked = val;
    }

    /**
     * Only sends the request. ERROR_NONE means it was issued; the list arrives later in the TV
     * response handler. A missing TV connection is reported at once as ERROR_FRAME_NOT_CONNECTED.
     */
    public static synchronized FrameTVResult reloadTVContents() {

        try {
            DMRProvider.getInstance().fetchContentItemsList(Utils.getRandomUUID(), null, mDataManagerFrameDataResponse);
        } catch (FrameWrapper.UninitializedFrameTVException e) {
            e.printStackTrace();
            return FrameTVResult.ERROR_FRAME_NOT_CONNECTED;
        }
        return FrameTVResult.ERROR_NONE;
    }

    /**
     * Removes the id, ignoring case, from the TV content list, photos on TV and recently set, and
     * clears cached images for the gallery copies. It then drops the phone-side mapping and
     * notifies listeners. Any exception is logged and ends the method.
     */
    public static synchronized void deletePhotosOnTV(String contentID) {
        try {
            // remove from organize array
            List<FrameContentItem> frameContentItems = FrameTVDataManager.getInstance().getContentItemList();
            if (frameContentItems != null && !frameContentItems.isEmpty()) {
                // Each loop breaks right after remove, so the iterator never advances over a list
                // it has changed. Only the first match in each list is removed.
                for (FrameContentItem item : frameContentItems) {
                    if (item.getContentId().equalsIgnoreCase(contentID)) {
                        frameContentItems.remove(item);
                        break;
                    }
                }
            }

            // remove from photos on TV
            frameContentItems = mMyGalleryContentItemListMap.get(MY_GALLERY_PHOTOS_ON_TV_CATEGORY_NAME);
            if (frameContentItems != null && !frameContentItems.isEmpty()) {
                for (FrameContentItem item : frameContentItems) {
                    if (item.getContentId().equalsIgnoreCase(contentID)) {
                        frameContentItems.remove(item);
                        MediaUtils.clearFrameTVImageFromMemoryCache(item);
                        break;
                    }
                }
            }

            // remove from recently set
            boolean recentlySetUpdated = false;
            frameContentItems = mMyGalleryContentItemListMap.get(MY_GALLERY_RECENTLY_SET_CATEGORY_NAME);
            if (frameContentItems != null && !frameContentItems.isEmpty()) {
                for (FrameContentItem item : frameContentItems) {
                    if (item.getContentId().equalsIgnoreCase(contentID)) {
                        frameContentItems.remove(item);
                        MediaUtils.clearFrameTVImageFromMemoryCache(item);
                        recentlySetUpdated = true;
                        break;
                    }
                }
            }

            FrameToPhoneMapHelper.getInstance().removeDeletedImageMap(contentID);

            // Photos on TV is always refreshed; recently set only when an item was taken from it.
            for (FrameTVContentInterface tvContentSubscribtion : mFrameTVContentInterfaceLists) {
                tvContentSubscribtion.updateContentsLists(100, TAB_MY_GALLERY_INDEX, MY_GALLERY_PHOTOS_ON_TV_CATEGORY_NAME, FrameTVResult.ERROR_NONE);
                if (recentlySetUpdated) {
                    tvContentSubscribtion.updateContentsLists(100, TAB_MY_GALLERY_INDEX, MY_GALLERY_RECENTLY_SET_CATEGORY_NAME, FrameTVResult.ERROR_NONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Searches photos on TV, then purchased, then collection, then store; the first group with a
     * match takes the new matte and later groups are skipped. Inside the collection and store
     * maps, break leaves only the inner list. Matching items in every category of that map are
     * therefore updated, and categoryId comes from the last one.
     */
    public static synchronized void updateMatte(String contentId, String matteId) {
        boolean isFound = false;
        boolean matteUpdatePresentInPhotos = false;
        boolean matteUpdatePresentInPurchased = false;
        boolean isInCollection = false;
        boolean isInStore = false;
        FrameContentItem frameContentItem = null;
        String categoryId = null;

        // search in photos.
        List<FrameContentItem> frameContentItemList = mMyGalleryContentItemListMap.get(MY_GALLERY_PHOTOS_ON_TV_CATEGORY_NAME);
        if (frameContentItemList != null) {
            for (FrameContentItem contentItem : frameContentItemList) {
                if (contentItem.getContentId().equals(contentId)) {
                    contentItem.setMatteID(matteId);
                    matteUpdatePresentInPhotos = true;
                    frameContentItem = contentItem;
                    isFound = true;
                    break;
                }
            }
        }

        // search in purchased
        if (!isFound) {
            frameContentItemList = mMyGalleryContentItemListMap.get(MY_GALLERY_PURCHASED_ARTWORK_CATEGORY_NAME);
            if (frameContentItemList != null) {
                for (FrameContentItem contentItem : frameContentItemList) {
                    if (contentItem.getContentId().equals(contentId)) {
                        contentItem.setMatteID(matteId);
                        matteUpdatePresentInPurchased = true;
                        isFound = true;
                        frameContentItem = contentItem;
                        break;
                    }
                }
            }
        }

        if (!isFound) {
            Iterator<Map.Entry<String, List<FrameContentItem>>> iter = mFrameCollectionContentItemListMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, List<FrameContentItem>> pairs = iter.next();
                if (pairs.getValue() != null && !pairs.getValue().isEmpty()) {
                    for (FrameContentItem item : pairs.getValue()) {
                        if (item.getContentId().equals(contentId)) {
                            item.setMatteID(matteId);
                            isInCollection = true;
                            isFound = true;
                            frameContentItem = item;
                            categoryId = item.getCategoryId();
                            break;
                        }
                    }
                }
            }
        }

        if (!isFound) {
            Iterator<Map.Entry<String, List<FrameContentItem>>> iter = mStoreContentItemListMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, List<FrameContentItem>> pairs = iter.next();
                if (pairs.getValue() != null && !pairs.getValue().isEmpty()) {
                    for (FrameContentItem item : pairs.getValue()) {
                        if (item.getContentId().equals(contentId)) {
                            item.setMatteID(matteId);
                            isInStore = true;
                            isFound = true;
                            frameContentItem = item;
                            categoryId = item.getCategoryId();
                            break;
                        }
                    }
                }
            }
        }

        // An unknown id changes nothing and sends no notice.
        if (!isFound) {
            return;
        }

        // A photo match needs the TV image redrawn, so its cached image is cleared and reloaded.
        // Listeners are told after SEC_2 through a Handler built on the calling thread, which
        // therefore needs a Looper.
        if (matteUpdatePresentInPhotos) {
            MediaUtils.clearFrameTVImageFromMemoryCache(frameContentItem);
            FrameTVImageLoader.loadForceTVImages(frameContentItem);
            // Notify next; wait for download to complete
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    for (FrameTVContentInterface tvContentSubscribtion : mFrameTVContentInterfaceLists) {
                        tvContentSubscribtion.updateContentsLists(101, TAB_MY_GALLERY_INDEX, MY_GALLERY_PHOTOS_ON_TV_CATEGORY_NAME, FrameTVResult.ERROR_NONE);
                        tvContentSubscribtion.updateContentsLists(101, TAB_MY_GALLERY_INDEX, MY_GALLERY_RECENTLY_SET_CATEGORY_NAME, FrameTVResult.ERROR_NONE);
                    }
                }
            }, FrameTVConstants.SEC_2);
        } else {
            // Other matches notify the one group that changed, with the collection or store
            // category id where relevant. Recently set is refreshed in every case.
            for (FrameTVContentInterface tvContentSubscribtion : mFrameTVContentInterfaceLists) {
                if (matteUpdatePresentInPurchased) {
                    tvContentSubscribtion.updateContentsLists(101, TAB_MY_GALLERY_INDEX, MY_GALLERY_PURCHASED_ARTWORK_CATEGORY_NAME, FrameTVResult.ERROR_NONE);
                } else if (isInCollection) {
                    tvContentSubscribtion.updateContentsLists(101, TAB_FRAME_COLLECTION_INDEX, categoryId, FrameTVResult.ERROR_NONE);
                } else if (isInStore) {
                    tvContentSubscribtion.updateContentsLists(101, TAB_STORE_INDEX, categoryId, FrameTVResult.ERROR_NONE);
                }
                tvContentSubscribtion.updateContentsLists(101, TAB_MY_GALLERY_INDEX, MY_GALLERY_RECENTLY_SET_CATEGORY_NAME,
                        FrameTVResult.ERROR_NONE);
            }
        }
    }

    /**
     * Keeps only the recently-set items whose ids appear in the given list; an empty list clears
     * it. Example: items [a, b, c] with [b] removes a, steps back so b is checked at index 0,
     * keeps b, then removes c. Listeners get code 101 only when something was removed.
     */
    public static synchronized void deleteRecentlySetPhotos(ArrayList<String> nonExistingContents) {

        try {
            Log.d(TAG, "deleteRecentlySetPhotos size of " + nonExistingContents);
            boolean update = false;
            // A missing recently-set list returns at once without touching anything.
            if (mMyGalleryContentItemListMap.get(MY_GALLERY_RECENTLY_SET_CATEGORY_NAME) == null || mMyGalleryContentItemListMap.isEmpty()) {
                Log.i(TAG, "deleteRecentlySetPhotos - Lists is null or empty");
                return;
            }
            List<FrameContentItem> mDeleteMyGalleryContentItemList = mMyGalleryContentItemListMap.get(MY_GALLERY_RECENTLY_SET_CATEGORY_NAME);

            if (nonExistingContents.isEmpty()) {
                update = true;
                mDeleteMyGalleryContentItemList.clear();
            }

            if (!nonExistingContents.isEmpty()) {
                for (int index = 0; index < mDeleteMyGalleryContentItemList.size(); index++) {
                    if (!nonExistingContents.contains(mDeleteMyGalleryContentItemList.get(index).getContentId())) {
                        update = true;
                        mDeleteMyGalleryContentItemList.remove(index);
                        // Stepping the index back after remove makes the loop re-check the element
                        // that shifted into this slot.
                        index--;
                    }
                }
            }

            if (update) {
                for (FrameTVContentInterface tvContentSubscribtion : mFrameTVContentInterfaceLists) {
                    tvContentSubscribtion.updateContentsLists(101, TAB_MY_GALLERY_INDEX, MY_GALLERY_RECENTLY_SET_CATEGORY_NAME, FrameTVResult.ERROR_NONE);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the item with this content id to the head of recently set. It is looked up in photos
     * on TV, purchased, collection and store, in that order, stopping at the first group with a
     * match. Inside the collection and store maps, the scan continues through later categories, so
     * the last match found there is used.
     */
    public static synchronized void addRecentlySetPhotos(String contentOnTV) {
        try {
            FrameContentItem addRecentlySetContent = null;

            // search in photos on tv category.
            List<FrameContentItem> frameContentItemList = mMyGalleryContentItemListMap.get(MY_GALLERY_PHOTOS_ON_TV_CATEGORY_NAME);
            if (frameContentItemList != null) {
                for (FrameContentItem contentItem : frameContentItemList) {
                    if (contentItem.getContentId().equals(contentOnTV)) {
                        addRecentlySetContent = contentItem;
                        break;
                    }
                }
            }

            // search in purchased category.
            if (addRecentlySetContent == null) {
                frameContentItemList = mMyGalleryContentItemListMap.get(MY_GALLERY_PURCHASED_ARTWORK_CATEGORY_NAME);
                if (frameContentItemList != null) {
                    for (FrameContentItem contentItem : frameContentItemList) {
                        if (contentItem.getContentId().equals(contentOnTV)) {
                            addRecentlySetContent = contentItem;
                            break;
                        }
                    }
                }
            }

            // search in Artwork collection category.
            if (addRecentlySetContent == null) {
                Iterator<Map.Entry<String, List<FrameContentItem>>> iter = mFrameCollectionContentItemListMap.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, List<FrameContentItem>> pairs = iter.next();
                    if (pairs.getValue() != null && !pairs.getValue().isEmpty()) {
                        for (FrameContentItem item : pairs.getValue()) {
                            Log.i(TAG, "addRecentlySetPhotos - " + item.getContentId());
                            if (item.getContentId().equals(contentOnTV)) {
                                addRecentlySetContent = item;
                                break;
                            }
                        }
                    }
                }
            }

            // search in store category.
            if (addRecentlySetContent == null) {
                Iterator<Map.Entry<String, List<FrameContentItem>>> iter = mStoreContentItemListMap.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, List<FrameContentItem>> pairs = iter.next();
                    if (pairs.getValue() != null && !pairs.getValue().isEmpty()) {
                        for (FrameContentItem item : pairs.getValue()) {
                            Log.i(TAG, "addRecentlySetPhotos - " + item.getContentId());
                            if (item.getContentId().equals(contentOnTV)) {
                                addRecentlySetContent = item;
                                break;
                            }
                        }
                    }
                }
            }

            // An id found nowhere is logged and ignored, and recently set is left unchanged.
            if (addRecentlySetContent == null) {
                Log.i(TAG, "addRecentlySetPhotos - can't find FrameContentItem for " + contentOnTV);
                return;
            }
            if ((mMyGalleryContentItemListMap.get(MY_GALLERY_RECENTLY_SET_CATEGORY_NAME) == null)) {
                mMyGalleryContentItemListMap.put(MY_GALLERY_RECENTLY_SET_CATEGORY_NAME, new ArrayList<FrameContentItem>());
            }
            List<FrameContentItem> mAddRecentlySetNamesList = mMyGalleryContentItemListMap.get(MY_GALLERY_RECENTLY_SET_CATEGORY_NAME);

            // If the id is already at the head, it is the image just set, so nothing changes and
            // no notice goes out.
            if (!mAddRecentlySetNamesList.isEmpty()) {
                FrameContentItem contentItem = mAddRecentlySetNamesList.get(FrameTVConstants.FIRST_INDEX_VALUE);
                if (contentItem.getContentId().equals(contentOnTV)) {
                    Log.i(TAG, "It is the current set image " + contentOnTV);
                    return;
                }
            }

            // Rebuilt with the item first and any earlier entry with the same id dropped. Example:
            // [x, y, z] after setting y becomes [y, x, z]; a new w gives [w, x, y, z]. The list
            // object stays the same, so holders of it see the new order.
            List<FrameContentItem> newContentItemList = new ArrayList<FrameContentItem>();
            newContentItemList.add(addRecentlySetContent);
            for (int i = 0; i < mAddRecentlySetNamesList.size(); i++) {

                if (!addRecentlySetContent.getContentId().equals(mAddRecentlySetNamesList.get(i).getContentId())) {
                    newContentItemList.add(mAddRecentlySetNamesList.get(i));
                }
            }
            mAddRecentlySetNamesList.clear();
            mAddRecentlySetNamesList.addAll(newContentItemList);

            for (FrameTVContentInterface tvContentSubscribtion : mFrameTVContentInterfaceLists) {
                tvContentSubscribtion.updateContentsLists(101, TAB_MY_GALLERY_INDEX, MY_GALLERY_RECENTLY_SET_CATEGORY_NAME,
                        FrameTVResult.ERROR_NONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prepends the item to photos on TV without checking for an existing copy, then sends code
     * 102.
     */
    public static synchronized void addPhotosOnTV(FrameContentItem frameContentItem) {
        try {
            Log.d(TAG, "addPhotosOnTV()");
            if (mMyGalleryContentItemListMap.get(MY_GALLERY_PHOTOS_ON_TV_CATEGORY_NAME) == null) {
                mMyGalleryContentItemListMap.put(MY_GALLERY_PHOTOS_ON_TV_CATEGORY_NAME, new ArrayList<FrameContentItem>());
            }
            List<FrameContentItem> mPhotosOnTVContentNamesList = mMyGalleryContentItemListMap.get(MY_GALLERY_PHOTOS_ON_TV_CATEGORY_NAME);
            List<FrameContentItem> newContentItemList = new ArrayList<FrameContentItem>();
            newContentItemList.add(frameContentItem);
            for (int i = 0; i < mPhotosOnTVContentNamesList.size(); i++) {
                newContentItemList.add(mPhotosOnTVContentNamesList.get(i));
            }
            mPhotosOnTVContentNamesList.clear();
            mPhotosOnTVContentNamesList.addAll(newContentItemList);

            for (FrameTVContentInterface tvContentSubscribtion : mFrameTVContentInterfaceLists) {
                tvContentSubscribtion.updateContentsLists(102, TAB_MY_GALLERY_INDEX, MY_GALLERY_PHOTOS_ON_TV_CATEGORY_NAME,
                        FrameTVResult.ERROR_NONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * getCategories().
     *
     * @param tabPosition - index of the tab.
     * @return String array of Categories of the specified tab.
     */

    public static String[] getCategories(int tabPosition) {
        // Collection and store tabs use getFrameServerCategories, artist tabs use
        // getSortedArtistIds, and My Gallery uses getMyGalleryCategories. The promotion tab and
        // unknown tabs give null.
        switch (tabPosition) {
            case TAB_FRAME_COLLECTION_INDEX:
                return getFrameServerCategories(mFrameCollectionContentItemListMap);
            case TAB_STORE_ARTIST_INDEX:
                return getSortedArtistIds(mStoreArtistContentItemListMap);
            case TAB_SAMSUNG_COLLECTION_ARTIST_INDEX:
                return getSortedArtistIds(mSamsungCollectionArtistContentItemListMap);
            case TAB_MY_GALLERY_INDEX:
                return getMyGalleryCategories();
            case TAB_STORE_INDEX:
                return getFrameServerCategories(mStoreContentItemListMap);
            default:
                return null;
        }
    }

    /**
     * getDevicePhotos()- Gets all the device photos irrespective of category.
     *
     * @return List of device photos.
     */

    public static List<? extends Media> getDevicePhotos() {
        try {
            // The list is rebuilt whenever it is null or empty, so a phone with no images queries
            // the media store on every call. Only IMAGE entries are kept, in the order
            // getFullListByDate returns. Any exception, such as having no current activity, is
            // logged and gives null.
            if (mFullList == null || mFullList.isEmpty()) {
                mFullList = new ArrayList<Media>();
                for (Media media : MediaUtils.getFullListByDate(BaseActivity.getActivity().getContentResolver())) {
                    if (media.getType() == MediaType.IMAGE) {
                        mFullList.add(media);
                    }
                }
            }
            Log.d(TAG, "getDevicePhotos : " + mFullList.size());
            return mFullList;
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return null;
    }

    private static boolean isValidImageType(String mimeTypeOrExt) {
        boolean isValidImage = false;
        if (mimeTypeOrExt == null) {
            return isValidImage;
        }
        // Accepts PNG, JPEG or JPG, ignoring case; null is rejected.
        isValidImage = mimeTypeOrExt.equalsIgnoreCase("PNG") || mimeTypeOrExt.equalsIgnoreCase("JPEG") || mimeTypeOrExt.equalsIgnoreCase("JPG");
        return isValidImage;
    }

    private static List<Media> getPhotoLists(CustomMedia bucket) {
        if (bucket == null) {
            return null;
        }

        // Reads the album's images through the current activity's content resolver. Non-image
        // albums, or a null image result, give null rather than an empty list.
        List<Image> mPhotos = ImageUtil.getPhotosInBucket(BaseActivity.getActivity().getContentResolver(), bucket.getId());

        List<Media> mediaList = null;
        if (bucket.getType() == MediaType.IMAGE) {
            if (mPhotos != null) {

                List<Media> photos = new ArrayList<Media>();
                photos.addAll(mPhotos);
                mediaList = new ArrayList<Media>();
                for (Media item : photos) {
                    if (item != null && item.getPath() != null) {
                        // The extension is the text after the last dot; for example, "/a/b.JPG"
                        // gives "JPG". A path without a dot yields the whole path.
                        String imageType = item.getPath().substring(item.getPath().lastIndexOf(".") + FrameTVConstants.INT_ONE);

                        String mimeType = Utils.getMediaSortMIMEType(item.getPath());
                        boolean isSupported = false;
                        // A known MIME type decides alone, and the extension is tried only when no
                        // MIME type is found. A non-null unsupported MIME type therefore rejects
                        // the file whatever its extension.
                        if (mimeType != null && isValidImageType(mimeType)) {
                            isSupported = true;
                        } else if (mimeType == null && isValidImageType(imageType)) {
                            isSupported = true;
                        }
                        if ((item.getType() == MediaType.IMAGE) && isSupported) {
                            mediaList.add(item);
                        }
                    }
                }
                photos.clear();

            }
        }
        return mediaList;
    }

    public static void generateLocalPhotosMap() {
        Log.i(TAG, "generateLocalPhotosMap");
        // Without read-storage permission nothing changes, so the previous album list stays in
        // place.
        if (!isStoragePermissionGranted()) {
            Log.e(TAG, "Storage Permission isn't granted");
            return;
        }

        // The album list is rebuilt from scratch, while mLocalPhotosMap is only written key by
        // key. Albums with no supported image are left out of both.
        mFullCategories = new ArrayList<String>();

        for (CustomMedia bucket : MediaUtils.getFullAlbumList(BaseActivity.getActivity().getContentResolver())) {

            List<Media> mediaList = getPhotoLists(bucket);
            if ((mediaList != null) && !mediaList.isEmpty()) {
                String mBucketPath = Utils.filterCategoryPath(bucket.getPath());
                mLocalPhotosMap.put(mBucketPath, mediaList);
                mFullCategories.add(mBucketPath);
            }
        }
    }

    public static List<String> getDevicePhotosCategoryNames() {
        return mFullCategories;
    }

    public static List<Media> getmLocalPhotosMap(String bucketName) {
        return mLocalPhotosMap.get(bucketName);
    }

    /**
     * Stores the TV's content-to-matte pairs from the content_matte_list reply. They reach the
     * item objects only when updateMatteInfo runs after all store details have arrived.
     */
    private static void saveContentMatteMap(List<FrameContentItem> frameContentItem) {
        if (frameContentItem == null || frameContentItem.isEmpty()) {
            return;
        }
        for (FrameContentItem contentItem : frameContentItem) {
            mFrameCollectionMatteMap.put(contentItem.getContentId(), contentItem.getMatteID());
        }
    }

    /**
     * Stores each pair and applies it at once to every collection item with that id, ignoring
     * case. Items loaded later still get the matte through updateMatteInfo.
     */
    public static synchronized void setContentMatteMap(List<FrameContentItem> frameContentItem) {
        if (frameContentItem == null || frameContentItem.isEmpty()) {
            return;
        }
        for (FrameContentItem contentItem : frameContentItem) {
            mFrameCollectionMatteMap.put(contentItem.getContentId(), contentItem.getMatteID());
            // Update the matte id in FrameCollectionItemLists.
            if (mFrameCollectionContentItemListMap != null && !mFrameCollectionContentItemListMap.isEmpty()) {
                Iterator<Map.Entry<String, List<FrameContentItem>>> iter = mFrameCollectionContentItemListMap.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, List<FrameContentItem>> pairs = iter.next();
                    if (pairs.getValue() != null && !pairs.getValue().isEmpty()) {

                        for (FrameContentItem item : pairs.getValue()) {
                            if (item.getContentId().equalsIgnoreCase(contentItem.getContentId())) {
                                item.setMatteID(contentItem.getMatteID());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies every stored matte onto matching collection items, comparing ids without case. It
     * runs when the pending category set empties, so items whose details arrived after the TV's
     * matte answer still end up with the TV's matte.
     */
    private static void updateMatteInfo() {
        if (mFrameCollectionMatteMap.isEmpty()) {
            return;
        }
        for (Map.Entry<String, String> entry : mFrameCollectionMatteMap.entrySet()) {
            if (mFrameCollectionContentItemListMap != null && !mFrameCollectionContentItemListMap.isEmpty()) {
                Iterator<Map.Entry<String, List<FrameContentItem>>> iter = mFrameCollectionContentItemListMap.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, List<FrameContentItem>> pairs = iter.next();
                    for (FrameContentItem item : pairs.getValue()) {
                        if (item.getContentId().equalsIgnoreCase(entry.getKey())) {
                            item.setMatteID(entry.getValue());
                        }
                    }
                }
            }
        }
    }

    /**
     * On My Gallery, the local album check comes first, so an album whose key equals a TV category
     * name still shows as phone images. Purchased is artwork, and every other gallery category is
     * shown as TV images.
     */
    public static int getViewType(int parentTabPosition, String category) {
        int viewType = FrameTVConstants.VIEW_TYPE_PHONE_IMAGE;
        switch (parentTabPosition) {
            case TAB_MY_GALLERY_INDEX:
                if (getDevicePhotosCategoryNames().contains(category)) {
                    viewType = FrameTVConstants.VIEW_TYPE_PHONE_IMAGE;
                } else if (category.equals(MY_GALLERY_PURCHASED_ARTWORK_CATEGORY_NAME)) {
                    viewType = FrameTVConstants.VIEW_TYPE_ARTWORK_IMAGE;
                } else {
                    viewType = FrameTVConstants.VIEW_TYPE_FRAMETV_IMAGE;
                }
                break;
            case TAB_FRAME_COLLECTION_INDEX:
                viewType = FrameTVConstants.VIEW_TYPE_ARTWORK_IMAGE;
                break;
            case TAB_STORE_INDEX:
            case TAB_STORE_ARTIST_INDEX:
            case TAB_SAMSUNG_COLLECTION_ARTIST_INDEX:
                viewType = FrameTVConstants.VIEW_TYPE_ARTWORK_IMAGE;
                break;
            default:
                viewType = FrameTVConstants.VIEW_TYPE_FRAMETV_IMAGE;
                break;
        }
        return viewType;
    }

    /**
     * Checks READ_EXTERNAL_STORAGE against the application context without prompting the user.
     */
    private static boolean isStoragePermissionGranted() {
        boolean isGranted = true;
        if (PermissionChecker.checkSelfPermission(SmartViewApplication.getInstance().getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            isGranted = false;
        }
        return isGranted;
    }

    /**
     * Sends the store error to the collection and store tabs of every registered client.
     */
    private static void notifyStoreErrorToClients(int request, FrameTVResult result) {

        // Sends the request code and result to both the collection and store tabs of each
        // listener, with a null category.
        if (mFrameTVContentInterfaceLists != null) {
            Log.e(TAG, "notifyStoreErrorToClients type: " + request + ", ");

            for (FrameTVContentInterface tvContentSubscription : mFrameTVContentInterfaceLists) {
                tvContentSubscription.updateContentsLists(request, TAB_FRAME_COLLECTION_INDEX, null, result);
                tvContentSubscription.updateContentsLists(request, TAB_STORE_INDEX, null, result);
            }
        } else {
            Log.i(TAG, "No Active clients");
        }
    }

    /**
     * Reads by position from the last promotions reply; an index outside the list throws.
     */
    public static FrameServerPromotion getFrameServerPromotionData(int pos) {
        return mPromotionLists.get(pos);
    }

    /**
     * TV info seen by the last initFrameContentItem, used to detect that a different TV is
     * connected.
     */
    private static TVINFO mPreviousTVInfo = null;

    /**
     * Inserts a tile for each promotion after the first at the same index in the spotlight list,
     * so positions line up with mPromotionLists. Content links take the store work with that id,
     * and category links take the first item of the store category with that key. Artist links
     * take the first work of the artist whose name matches. Fewer than two promotions change
     * nothing, and any exception stops the pass.
     */
    private static void updatePromotionDataToSpotlight() {
        try {
            if (mPromotionLists.size() <= FrameTVConstants.INT_ONE) {
                return;
            }

            List<FrameContentItem> spotlightItems = mStoreContentItemListMap.get(SPOTLIGHT_CATEGORY_NAME);
            // Update spotlight tile data.
            for (int index = FrameTVConstants.INT_ONE; index < mPromotionLists.size(); index++) {
                FrameServerPromotion promotionItem = mPromotionLists.get(index);
                if ("content".equalsIgnoreCase(promotionItem.link_type)) {

                    Iterator<Map.Entry<String, List<FrameContentItem>>> iter = mStoreArtistContentItemListMap.entrySet().iterator();
                    searchArtists:
                    while (iter.hasNext()) {
                        Map.Entry<String, List<FrameContentItem>> pairs = iter.next();
                        // The label breaks out of both loops once the work is placed, so only one
                        // copy is inserted.
                        for (FrameContentItem item : pairs.getValue()) {
                            if (item.getContentId().equalsIgnoreCase(promotionItem.link_info)) {
                                spotlightItems.add(index, item);
                                break searchArtists;
                            }
                        }
                    }
                } else if ("category".equalsIgnoreCase(promotionItem.link_type)) {
                    Iterator<Map.Entry<String, List<FrameContentItem>>> iter = mStoreContentItemListMap.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry<String, List<FrameContentItem>> pairs = iter.next();
                        if (pairs.getKey().equalsIgnoreCase(promotionItem.link_info)) {
                            spotlightItems.add(index, pairs.getValue().get(FrameTVConstants.FIRST_INDEX_VALUE));
                            break;
                        }
                    }
                } else if ("artist".equalsIgnoreCase(promotionItem.link_type)) {
                    Iterator<Map.Entry<String, List<FrameContentItem>>> iter = mStoreArtistContentItemListMap.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry<String, List<FrameContentItem>> pairs = iter.next();
                        if (getCategoryName(pairs.getKey(), FrameTVContentsDataManager.TAB_STORE_ARTIST_INDEX).equalsIgnoreCase(promotionItem.link_info)) {
                            spotlightItems.add(index, pairs.getValue().get(FrameTVConstants.FIRST_INDEX_VALUE));
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reverse lookup from artist name to store artist id, ignoring case. Returns an empty string
     * when the store has no artists or no name matches.
     */
    public static String getStoreArtistId(String artistName) {
        if (mStoreArtistContentItemListMap.isEmpty()) {
            return "";
        }

        Iterator<Map.Entry<String, List<FrameContentItem>>> iter = mStoreArtistContentItemListMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, List<FrameContentItem>> pairs = iter.next();
            if (getCategoryName(pairs.getKey(), FrameTVContentsDataManager.TAB_STORE_ARTIST_INDEX).equalsIgnoreCase(artistName)) {
                return pairs.getKey();
            }
        }
        return "";
    }

    /**
     * Builds a placeholder Content that carries the promotion's two text lines in its artist and
     * title fields. It is put at index 0 of the spotlight list, which is created under the
     * spotlight name when missing.
     */
    private static void addPromotionDescription(FrameServerPromotion promotion) {
        Log.i(TAG, "addPromotionDescription. " + promotion);
        String categoryId = SPOTLIGHT_CATEGORY_NAME;
        List<FrameContentItem> spotlightItems = mStoreContentItemListMap.get(categoryId);
        if (spotlightItems == null) {
            spotlightItems = new ArrayList<FrameContentItem>();
            mStoreContentItemListMap.put(categoryId, spotlightItems);
        }
        Content content = new Content();
        content.setContentId(CONTENT_ID_PROMOTION_TILE_NAME);
        content.setCategoryId(categoryId);
        content.artist_name = promotion.unfocusable_text1;
        content.title = promotion.unfocusable_text2;

        spotlightItems.add(FrameTVConstants.FIRST_INDEX_VALUE, content);

    }

    public static void resetStoreProvider() {
        if (null != mFrameStoreProvider) {
            mFrameStoreProvider.resetStoreInterface();
        }
    }

    /**
     * Tells each listener to refresh the store tab with code 200 and no category.
     */
    public static void updateStoreSubscriptionUI() {
        Log.i(TAG, "updateStoreSubscriptionUI doing callbacks");
        for (FrameTVContentInterface tvContentSubscribtion : mFrameTVContentInterfaceLists) {
            tvContentSubscribtion.updateContentsLists(200, TAB_STORE_INDEX, null, FrameTVResult.ERROR_NONE);
        }
    }

    private static Map<String, String> mMatteRequestUUIDMap = new ConcurrentHashMap<String, String>();

    /**
     * Receives TV-side replies. Null or empty lists are dropped without notice. content_list is
     * saved and regrouped before listeners get code 0 for My Gallery, while the two matte lists
     * are only stored.
     */
    public static final FrameDataResponse mDataManagerFrameDataResponse = new FrameDataResponse() {

        @Override
        public void onResponse(String uuid, String request, List<FrameContentItem> frameContentItems) {
            Log.d(TAG, "onResponse request type : " + request + "frameContentItems : " + frameContentItems);
            if (frameContentItems == null || frameContentItems.isEmpty()) {
                return;
            }
            if (request.equals("content_list")) {
                FrameTVDataManager.getInstance().setContentItemList(frameContentItems);
                organiseMycollectionData();
                for (FrameTVContentInterface tvContentSubscribtion : mFrameTVContentInterfaceLists) {
                    tvContentSubscribtion.updateContentsLists(0, TAB_MY_GALLERY_INDEX, null, FrameTVResult.ERROR_NONE);
                }
            } else if (request.equals("matte_list")) {
                FrameTVDataManager.getInstance().setMatteList(frameContentItems);
            } else if (request.equals("content_matte_list")) {
                FrameTVContentsDataManager.saveContentMatteMap(frameContentItems);
            }
        }

        @Override
        public void onError(String uuid, String request, String msg) {
            // Any failed request clears the saved TV content list, so organiseMycollectionData and
            // notifyRecentlySetLists stop at their null check until a new list arrives. The
            // converted error goes to every listener for My Gallery and is then broadcast.
            Log.e(TAG, "ReloadTVContents failed");
            FrameTVDataManager.getInstance().setContentItemList(null);
            FrameTVResult result = FrameTVResult.convert(msg);
            if (mFrameTVContentInterfaceLists != null) {
                for (FrameTVContentInterface tvContentSubscription : mFrameTVContentInterfaceLists) {
                    // Send to Active clients
                    tvContentSubscription.updateContentsLists(0, TAB_MY_GALLERY_INDEX, null, result);
                }
            }
            FrameTVResult.broadcastFrameTVResult(result, uuid, request, msg);
        }
    };

    /**
     * Category id to its content ids as received; the spotlight gets an empty list in
     * onGetPromotions.
     */
    private static Map<String, List<String>> mServerContentIdMap = new ConcurrentHashMap<String, List<String>>();
    /**
     * Category id to its display name in the device locale, plus the spotlight, accessories and
     * artist names, which map to themselves.
     */
    private static Map<String, String> mServerContentIdNameMap = new ConcurrentHashMap<String, String>();
    private static Vector<String> mSamsungCollectionArtistIds = new Vector<String>();
    private static Vector<String> mFrameStoreArtistIds = new Vector<String>();

    /**
     * Store callback chain. onGetCategories asks for each category's content ids and marks the
     * category pending. onGetCategoryContentIDs asks the TV for that category's mattes and the
     * store for details. onGetContentDetails files items by category and artist; when the last
     * pending category answers, it requests promotions and accessories, sorts the artist lists and
     * applies mattes.
     */
    public static FrameStoreCallbackIf mFrameStoreCallbackIf = new AbstractFrameStoreCallback() {

        @Override
        public void onInitAuthResult(FrameStoreError err) {
            Log.i(TAG, "Server response : " + "onInitAuthResult : " + err.getMsg());
        }

        @Override
        public void onGetCategories(FrameStoreError err, FrameStoreProvider.GetCategoriesResponse categoriesResponse) {
            Log.d(TAG, "Server response : " + "GetCategories : " + mGon.toJson(categoriesResponse));

            // An error here notifies both store-facing tabs with code 1 and stops; no category
            // becomes pending.
            FrameTVResult result = checkResponse(err, categoriesResponse, true);
            if (result != FrameTVResult.ERROR_NONE) {
                notifyStoreErrorToClients(1, result);
                return;
            }

            // Locale key such as "fr_CA". A name in that exact language and country wins;
            // otherwise the last "en_US" name seen is used, and otherwise the name is null.
            String languageLocale = Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();

            Log.d(TAG, "languageLocale : " + languageLocale);

            for (FrameStoreProvider.Category category : categoriesResponse.category) {

                Log.d(TAG, "Checking category - " + category);
                Log.d(TAG, "non rejected id : " + category.id);
                mFrameStoreProvider.GetCategoryContentIDs(category.id, mFrameStoreCallbackIf);
                String defaultName = null;
                String name = null;
                // Get display name.
                for (FrameStoreProvider.name categoryName : category.name) {
                    if (categoryName.lang_cd.equalsIgnoreCase(languageLocale)) {
                        defaultName = categoryName.name;
                        break;
                    } else if (categoryName.lang_cd.equalsIgnoreCase("en_US")) {
                        name = categoryName.name;
                    }
                }
                if (null == defaultName) {
                    defaultName = name;
                }
                mServerContentIdNameMap.put(category.id, defaultName);

                if (mStoreContentRequest == null) {
                    Log.d(TAG, "mStoreContentRequest is null.");
                    mStoreContentRequest = new Vector<String>();
                }
                // Each category stays pending until its details reply or an id error arrives. The
                // promotions step waits for this set to empty.
                mStoreContentRequest.add(category.id);
            }
        }

        @Override
        public void onGetCategoryContentIDs(FrameStoreError err, String id, FrameStoreProvider.GetCategoryContentIDsResponse contentIDsResponse) {
            Log.d(TAG, "Server response : " + "onGetCategoryContentIDs : ( " + id + ") : " + mGon.toJson(contentIDsResponse));

            // A failed category leaves the pending set and notifies with code 1, so one failure
            // does not stop the rest of the load from completing.
            FrameTVResult result = checkResponse(err, contentIDsResponse, false);
            if (result != FrameTVResult.ERROR_NONE) {
                Log.i(TAG, "Server response : " + "onGetCategoryContentIDs : contentid is null or err : " + err.getMsg());
                if ((mStoreContentRequest != null) && (mStoreContentRequest.contains(id))) {
                    mStoreContentRequest.remove(id);
                    notifyStoreErrorToClients(1, result);
                }
                return;
            }

            // Ids are appended to any list already held for this category.
            if (mServerContentIdMap.get(id) == null) {
                mServerContentIdMap.put(id, new ArrayList<String>());
            }
            int count = FrameTVConstants.INT_ZERO;
            List<String> contentIdList = new ArrayList<String>();
            for (FrameStoreProvider.ContentID contentId : contentIDsResponse.content) {
                mServerContentIdMap.get(id).add(contentId.id);
                Log.d(TAG, "mServerContentIdMap.get(categoryId) : " + mServerContentIdMap.get(id).get(count));
                contentIdList.add(contentId.id);
                count++;
            }

            String uuid = Utils.getRandomUUID();
            // Asks the TV for this category's content mattes, whose answer goes to
            // saveContentMatteMap, and then asks the store for the details of every listed id.
            DMRProvider.getInstance().fetchContentMatteList(uuid, id, FrameTVContentsDataManager.mDataManagerFrameDataResponse);

            mFrameStoreProvider.GetContentDetails(FrameStoreProvider.DETAILS_REQUEST_TYPE_CONTENTS, id, contentIdList, mFrameStoreCallbackIf);
        }

        @Override
        public void onGetAllContentIDs(FrameStoreError err, FrameStoreProvider.GetCategoryContentIDsResponse allContentIDsResponse) {
            Log.d(TAG, "Server response : " + "onGetCategoryContentIDs : " + mGon.toJson(allContentIDsResponse));
        }

        // Routes a category id to the map it belongs in. Ids containing "STORE-" or equal to the
        // spotlight name go to the store map, ids containing "SAM-" to the collection map, and the
        // purchased name to the My Gallery map; anything else gives null. It also creates an empty
        // list for the id and, for the first two maps, the artist pseudo-category and its name
        // entry.
        private Map<String, List<FrameContentItem>> getContentItemMap(String categoryId) {
            if ((categoryId == null) || (categoryId.isEmpty())) {
                Log.e(TAG, "getContentItemMap: categoryId null");
                return null;
            }
            Map<String, List<FrameContentItem>> contentItemMap = null;
            if (categoryId.contains("STORE-") || (categoryId.equalsIgnoreCase(SPOTLIGHT_CATEGORY_NAME))) {
                contentItemMap = mStoreContentItemListMap;
            } else if (categoryId.contains("SAM-")) {
                contentItemMap = mFrameCollectionContentItemListMap;
            } else if (categoryId.equalsIgnoreCase(MY_GALLERY_PURCHASED_ARTWORK_CATEGORY_NAME)) {
                contentItemMap = mMyGalleryContentItemListMap;
            } else {
                Log.e(TAG, "getContentItemMap: Unexpected CategoryId");
                return null;
            }

            if (contentItemMap.get(categoryId) == null) {
                contentItemMap.put(categoryId, new ArrayList<FrameContentItem>());
            }

            if (shouldHaveArtists(categoryId)) {
                if (contentItemMap.get(ARTIST_CATEGORY_NAME) == null) {
                    contentItemMap.put(ARTIST_CATEGORY_NAME, new ArrayList<FrameContentItem>());
                }
                if (mServerContentIdNameMap.get(ARTIST_CATEGORY_NAME) == null) {
                    mServerContentIdNameMap.put(ARTIST_CATEGORY_NAME, ARTIST_CATEGORY_NAME);
                }
            }
            return contentItemMap;
        }

        // True for store, spotlight and collection ids. Their works are also filed under the
        // artist pseudo-category and per artist.
        private boolean shouldHaveArtists(String categoryId) {
            if ((categoryId == null) || (categoryId.isEmpty())) {
                Log.e(TAG, "shouldHaveArtists: categoryId null");
                return false;
            }

            if ((categoryId.contains("STORE-")) || (categoryId.equalsIgnoreCase(SPOTLIGHT_CATEGORY_NAME)) || (categoryId.contains("SAM-"))) {
                return true;
            }

            return false;
        }

        // Chooses the store or collection artist map by the same id rules and makes sure a list
        // exists for the artist id; other categories give null.
        private Map<String, List<FrameContentItem>> getArtistContentItemMap(String categoryId, String artistId) {
            if ((categoryId == null) || (categoryId.isEmpty())) {
                Log.e(TAG, "getArtistContentItemMap: categoryId null");
                return null;
            }
            Map<String, List<FrameContentItem>> artistContentItemMap = null;
            if (categoryId.contains("STORE-") || (categoryId.equalsIgnoreCase(SPOTLIGHT_CATEGORY_NAME))) {
                artistContentItemMap = mStoreArtistContentItemListMap;
            } else if (categoryId.contains("SAM-")) {
                artistContentItemMap = mSamsungCollectionArtistContentItemListMap;
            } else {
                Log.e(TAG, "getArtistContentItemMap : Unexpected categoryId");
                return null;
            }

            if (artistContentItemMap.get(artistId) == null) {
                artistContentItemMap.put(artistId, new ArrayList<FrameContentItem>());
            }
            return artistContentItemMap;
        }

        // Matches by content id. An item whose id comparison throws is logged and skipped instead
        // of ending the check.
        private boolean contentExists(Content content, List<FrameContentItem> frameContentList) {
            if ((content == null) || (frameContentList == null)) {
                Log.e(TAG, "contentExists : invalid params");
                return false;
            }

            for (FrameContentItem contentItem : frameContentList) {
                try {
                    if (contentItem.getContentId().equals(content.getContentId())) {
                        return true;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Exception: cause - " + e.getCause());
                }
            }

            return false;
        }

        // Tab to refresh for a category, using the same id rules; unknown ids default to the
        // collection tab.
        int getTab2Update(String categoryId) {
            int tab2Update = TAB_FRAME_COLLECTION_INDEX;
            if (categoryId.contains("STORE-") || (categoryId.equalsIgnoreCase(SPOTLIGHT_CATEGORY_NAME))) {
                tab2Update = TAB_STORE_INDEX;
            } else if (categoryId.contains("SAM-")) {
                tab2Update = TAB_FRAME_COLLECTION_INDEX;
            } else if (categoryId.equalsIgnoreCase(MY_GALLERY_PURCHASED_ARTWORK_CATEGORY_NAME)) {
                tab2Update = TAB_MY_GALLERY_INDEX;
            }
            return tab2Update;
        }

        // Sorts in place by artist name, ignoring case. Pairs where either name is null compare as
        // equal.
        private void sortListByArtistName(List<FrameContentItem> frameContentItemList) {
            if ((frameContentItemList == null) || (frameContentItemList.isEmpty())) {
                Log.d(TAG, "sortContentListByName: Invalid params");
                return;
            }

            Collections.sort(frameContentItemList, new Comparator<FrameContentItem>() {

                @Override
                public int compare(FrameContentItem item1, FrameContentItem item2) {
                    Content content1 = (Content) item1;
                    Content content2 = (Content) item2;

                    if ((content1 == null) || (content2 == null) || (content1.artist_name == null) || (content2.artist_name == null)) {
                        Log.e(TAG, "sortContentListByName:compare Invalid params");
                        return 0;
                    }
                    int result = content1.artist_name.compareToIgnoreCase(content2.artist_name);

                    return result;
                }
            });
        }

        // Sorts the artist pseudo-category of the store map, then that of the collection map. The
        // pseudo ids "STORE-" and "SAM-" only steer getContentItemMap, which also leaves an empty
        // list under each of those keys. getFrameServerCategories skips empty lists, so those keys
        // never show as categories.
        private void sortArtistLists() {
            Map<String, List<FrameContentItem>> contentItemMap = getContentItemMap("STORE-");

            if ((contentItemMap == null) || (contentItemMap.isEmpty())) {
                Log.d(TAG, "sortArtistLists: Store Content Map Empty");
                return;
            }

            sortListByArtistName(contentItemMap.get(ARTIST_CATEGORY_NAME));
            contentItemMap = getContentItemMap("SAM-");
            if ((contentItemMap == null) || (contentItemMap.isEmpty())) {
                Log.d(TAG, "sortArtistLists: Collection Content Map Empty");
                return;
            }

            sortListByArtistName(contentItemMap.get(ARTIST_CATEGORY_NAME));

        }

        private void sortListByStartDate(List<FrameContentItem> frameContentItemList) {
            if ((frameContentItemList == null) || (frameContentItemList.isEmpty())) {
                Log.d(TAG, "sortListByStartDate: Invalid params");
                return;
            }

            Collections.sort(frameContentItemList, new Comparator<FrameContentItem>() {

                @Override
                public int compare(FrameContentItem item1, FrameContentItem item2) {
                    Content content1 = (Content) item1;
                    Content content2 = (Content) item2;

                    if ((content1 == null) || (content2 == null) || (content1.start_date == null) || (content2.start_date == null)) {
                        Log.e(TAG, "sortListByStartDate:compare Invalid params");
                        return 0;
                    }
                    Date date1 = Utils.convertToDate(content1.start_date);
                    Date date2 = Utils.convertToDate(content2.start_date);

                    if (date1.after(date2)) {
                        return 1;
                    } else if (date1.before(date2)) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            });
        }

        private void sortPurchasedContent() {
            Map<String, List<FrameContentItem>> contentItemMap = getContentItemMap(MY_GALLERY_PURCHASED_ARTWORK_CATEGORY_NAME);
            if ((contentItemMap == null) || (contentItemMap.isEmpty())) {
                Log.d(TAG, "sortPurchasedContent: Store Content Map Empty");
                return;
            }

            sortListByStartDate(contentItemMap.get(MY_GALLERY_PURCHASED_ARTWORK_CATEGORY_NAME));

        }

        @Override
        public void onGetContentDetails(FrameStoreError err, int what, String categoryId, FrameStoreProvider.GetContentDetailsResponse details) {
            // Receives details for store categories, purchased artworks, artist lists and category
            // updates. what tells them apart for the matte choice and for the notice sent.
            Log.i(TAG, "onGetContentDetails: result: " + err + ", CategoryId : " + categoryId);

            // Remove from before checking for errors. else categoryId may not be marked completed.
            if ((mStoreContentRequest != null) && (mStoreContentRequest.contains(categoryId))) {
                mStoreContentRequest.remove(categoryId);
            }

            FrameTVResult result = checkResponse(err, details, false);
            if (result != FrameTVResult.ERROR_NONE) {
                Log.e(TAG, "onGetContentDetails: Details are null or err : " + err.getMsg());
                return;
            }
            Log.i(TAG, "onGetContentDetails: Response - " + mGon.toJson(details));

            Map<String, List<FrameContentItem>> contentItemMap = getContentItemMap(categoryId);
            if (contentItemMap == null) {
                Log.e(TAG, "onGetContentDetails: contentItemMap null");
                return;
            }
            boolean artistsPresent = shouldHaveArtists(categoryId);

            // An empty detail list sends no notice and skips the completion step below, even if
            // this was the last pending category.
            if ((details.count == 0) || (details.list.isEmpty())) {
                Log.e(TAG, "onGetContentDetails: List Empty");
                return;
            }

            for (Content content : details.list) {
                Log.i(TAG, "onGetContentDetails: ContentId : " + content.id + " Artist Id : " + content.artist_id + " Artist Name : " + content.artist_name);
                // Store fields are copied into the common item fields: id, low thumbnail as icon,
                // matte, category, and width and height parsed from strings when present.
                content.setContentId(content.id);
                content.setIconUrl(content.low_thumbnail_url);
                if (what == FrameStoreProvider.DETAILS_REQUEST_TYPE_PURCHASED_ARTWORKS && (mPurchasedItemMatteInfoMap.get(content.id) != null)) {
                    content.setMatteID(mPurchasedItemMatteInfoMap.get(content.id));
                } else {
                    content.setMatteID(content.matte_type);
                }
                content.setCategoryId(categoryId);
                if (!(content.content_width == null) && !(content.content_width.equals(""))) {
                    content.setWidth(Long.valueOf(content.content_width));
                }
                if (!(content.content_height == null) && !(content.content_height.equals(""))) {
                    content.setHeight(Long.valueOf(content.content_height));
                }

                // Add to category
                List<FrameContentItem> frameContentList = contentItemMap.get(categoryId);
                // Items already present by content id are skipped. For purchased artworks, a
                // single-item reply goes to the head, while larger replies keep server order at
                // the tail.
                if (!contentExists(content, frameContentList)) {
                    if (categoryId.equalsIgnoreCase(MY_GALLERY_PURCHASED_ARTWORK_CATEGORY_NAME)) {
                        if (details.count == 1) {
                            // Added to add to the queue head in case its a new GET_CONTENT request.
                            frameContentList.add(0, content);
                        } else {
                            frameContentList.add(content);
                        }
                    } else {
                        frameContentList.add(content);
                    }
                }

                // With artists enabled, each work also goes into the tab's artist pseudo-category
                // and its artist's own list, and the artist name is recorded for sorting and
                // lookup.
                if (artistsPresent) {
                    String artistId = content.artist_id;
                    String artistName = content.artist_name;

                    if (!contentExists(content, contentItemMap.get(ARTIST_CATEGORY_NAME))) {
                        contentItemMap.get(ARTIST_CATEGORY_NAME).add(content);
                    }

                    Map<String, List<FrameContentItem>> artistContentItemMap = getArtistContentItemMap(categoryId, artistId);
                    if (artistsPresent && (artistContentItemMap == null)) {
                        Log.e(TAG, "onGetContentDetails: artistContentItemMap null");
                        return;
                    }

                    if (!contentExists(content, artistContentItemMap.get(artistId))) {
                        artistContentItemMap.get(artistId).add(content);
                    }

                    mArtistNameIDMap.put(artistId, artistName);
                }
            }

            if (mFrameTVContentInterfaceLists != null) {
                int tab2Update = getTab2Update(categoryId);
                // Send to Active clients
                for (FrameTVContentInterface tvContentSubscription : mFrameTVContentInterfaceLists) {

                    // Detail requests other than DETAILS_REQUEST_TYPE_CATEGORY_UPDATE report with
                    // update code 1 and no category. A category update reports code 100 with the
                    // category id so the client can refresh that one list.
                    if (what != FrameStoreProvider.DETAILS_REQUEST_TYPE_CATEGORY_UPDATE) {
                        tvContentSubscription.updateContentsLists(1, tab2Update, null, FrameTVResult.convert(err));
                    } else {
                        tvContentSubscription.updateContentsLists(100, tab2Update, categoryId, FrameTVResult.convert(err));

                    }
                }
            }

            // Runs once, when the last pending category answers. mStoreContentRequest becomes
            // null, so later detail replies, such as artist or purchased ones, skip this block
            // until onGetCategories starts a new load.
            if ((mStoreContentRequest != null) && (mStoreContentRequest.isEmpty())) {
                Log.i(TAG, "onGetContentDetails: sending GetPromotions request. size(mStoreContentRequest) - " + mStoreContentRequest.size());
                mFrameStoreProvider.GetPromotions(mFrameStoreCallbackIf);
                mFrameStoreProvider.GetAccessories(mFrameStoreCallbackIf);
                mStoreContentRequest = null;

                sortArtistLists();
                updateMatteInfo();
            }
        }

        @Override
        public void onGetAccountInfo(FrameStoreError err, FrameStoreProvider.GetAccountInfoResponse response) {
            Log.i(TAG, "Server response : " + "onGetAccountInfo : " + mGon.toJson(response));
        }

        @Override
        public void onGetPromotions(FrameStoreError err, FrameStoreProvider.GetPromotionsResponse promotionResponse) {
            Log.i(TAG, "Server response : " + "onGetPromotions : " + mGon.toJson(promotionResponse));

            FrameTVResult result = checkResponse(err, promotionResponse, false);
            if (result != FrameTVResult.ERROR_NONE) {
                Log.e(TAG, "Server response : " + "onGetPromotions : promotions are null or err : " + err.getMsg());
                return;
            }
            // Replaces the promotion list and registers the spotlight as a named store category
            // with an empty id list. It adds a description tile for each promotion that cannot
            // take focus, then places the linked tiles.
            mPromotionLists.clear();
            mServerContentIdNameMap.put(SPOTLIGHT_CATEGORY_NAME, SPOTLIGHT_CATEGORY_NAME);

            if (mServerContentIdMap.get(SPOTLIGHT_CATEGORY_NAME) == null) {
                List<String> list = new ArrayList<String>();

                mServerContentIdMap.put(SPOTLIGHT_CATEGORY_NAME, list);
            }
            for (FrameServerPromotion item : promotionResponse.promotions) {
                mPromotionLists.add(item);

                // Create a fake record for store description text 1 and 2.
                if (!item.isFocusAllowed()) {
                    // Promotion tile has descriptions.
                    item.cover_text = promotionResponse.template_id;
                    addPromotionDescription(item);
                    Log.i(TAG, "Spotlight Description Record. Text 1 - " + item.unfocusable_text1 + ", Text 2 - " + item.unfocusable_text2);
                }
            }
            updatePromotionDataToSpotlight();

        }

        @Override
        public void onGetArtists(FrameStoreError err, FrameStoreProvider.GetArtistResponse artistResponse) {

            FrameTVResult result = checkResponse(err, artistResponse, false);
            if (result != FrameTVResult.ERROR_NONE) {
                Log.e(TAG, "Server response : " + "onGetArtists : artists are null or err : " + err.getMsg());
                return;
            }
            Log.i(TAG, "Server response : " + "onGetArtists : " + mGon.toJson(artistResponse));

            // Records each artist's name and requests that artist's content ids.
            for (FrameStoreProvider.Artist artist : artistResponse.artist) {
                mArtistNameIDMap.put(artist.artist_id, artist.artist_name);
                mFrameStoreProvider.GetArtistContentIDs(artist.artist_id, mFrameStoreCallbackIf);
            }
        }

        @Override
        public void onGetArtistContentIDs(FrameStoreError err, FrameStoreProvider.GetArtistContentIDsResponse artistContentIDsResponse) {
            FrameTVResult result = checkResponse(err, artistContentIDsResponse, false);
            if (result != FrameTVResult.ERROR_NONE) {
                Log.e(TAG, "Server response : " + "onGetArtistContentIDs : artists contents are null or err : " + err.getMsg());
                return;
            }
            Log.i(TAG, "Server response : " + "onGetArtistContentIDs : " + mGon.toJson(artistContentIDsResponse));

            List<String> contentIdList = new ArrayList<String>();

            for (FrameStoreProvider.ArtistContentID contentId : artistContentIDsResponse.contents) {
                contentIdList.add(contentId.content_id);
            }
            // The artist id is passed as the category of the details request. onGetContentDetails
            // therefore files these works by the getContentItemMap id rules applied to that value.
            mFrameStoreProvider.GetContentDetails(FrameStoreProvider.DETAILS_REQUEST_TYPE_ARTISTS, artistContentIDsResponse.artist_id, contentIdList, mFrameStoreCallbackIf);
        }

        @Override
        public void onGetAccessories(FrameStoreError err, FrameStoreProvider.GetAccessoriesResponse accessoriesResponse) {
            FrameTVResult result = checkResponse(err, accessoriesResponse, false);
            if (result != FrameTVResult.ERROR_NONE) {
                Log.e(TAG, "Server response : " + "onGetAccessories : accessories are null or err : " + err.getMsg());
                return;
            }
            Log.i(TAG, "Server response : " + "onGetAccessories : " + mGon.toJson(accessoriesResponse));
            // Accessories form a store pseudo-category that is keyed and named by its display
            // name. Each item uses its title as content id and its first image as icon, and
            // contains guards against adding an equal item twice.
            mServerContentIdNameMap.put(ACCESSORIES_CATEGORY_NAME, ACCESSORIES_CATEGORY_NAME);

            if (mStoreContentItemListMap.get(ACCESSORIES_CATEGORY_NAME) == null) {
                mStoreContentItemListMap.put(ACCESSORIES_CATEGORY_NAME, new ArrayList<FrameContentItem>());
            }

            for (FrameServerAccessory data : accessoriesResponse.accessory) {

                data.setIconUrl(data.item_image_url1);
                data.setContentId(data.item_title);

                if (!mStoreContentItemListMap.get(ACCESSORIES_CATEGORY_NAME).contains(data)) {
                    mStoreContentItemListMap.get(ACCESSORIES_CATEGORY_NAME).add(data);
                }
            }
        }

        @Override
        public void onGetUserSubscriptionDetails(FrameStoreError err,
                FrameStoreProvider.GetUserSubscriptionDetailsResponse response) {
            // Subscription answers are only logged; nothing is stored or sent to listeners.
            if (err == FrameStoreError.ERR_NONE) {
                Log.d(TAG, "Server response : " + "onGetUserSubscriptionDetails : " + mGon.toJson(response));
            } else {
                Log.e(TAG, "onGetUserSubscriptionDetails failed err : " + err.getMsg());
            }
        }

        @Override
        public void onGetAvailableSubscriptions(FrameStoreError err,
                FrameStoreProvider.GetAvailableSubscriptionsResponse response) {
            if (err == FrameStoreError.ERR_NONE) {
                Log.d(TAG, "Server response : " + "onGetAvailableSubscriptions : " + mGon.toJson(response));
            } else {
                Log.e(TAG, "onGetAvailableSubscriptions failed err : " + err.getMsg());
            }
        }

        @Override
        public void onGetCountrySupport(FrameStoreError err,
                FrameStoreProvider.GetCountrySupportedResultDetail response) {
            // STORE_TAB_ENABLE is set true only when the server answers with the string "true". A
            // false answer sets it false and calls checkArtStoreAvailability, while a failed
            // request leaves the flag as it is and also calls it. The waiting caller is told in
            // every case.
            if (err == FrameStoreError.ERR_NONE) {
                Log.d(TAG, "Server response : " + "onGetCountrySupport : " + mGon.toJson(response));
                if (response.result.equals("true")) {
                    Log.d(TAG, "Server response : " + "onGetCountrySupport : setting STORE_TAB_ENABLE true");
                    FrameTVConstants.STORE_TAB_ENABLE = true;
                } else {
                    FrameTVConstants.STORE_TAB_ENABLE = false;
                    FrameTVDataManager.getInstance().checkArtStoreAvailability();
                }
            } else {
                Log.e(TAG, "onGetCountrySupport failed err : " + err.getMsg());
                FrameTVDataManager.getInstance().checkArtStoreAvailability();
            }
            if (frameStoreSupportCallback != null) {
                frameStoreSupportCallback.onResponse();
            }
        }

    };

    /**
     * Identity mapping, because My Gallery categories are stored under their display names.
     */
    private static String findGategoryName(String id) {
        return id;
    }
}
