/*
 * Each method returns nothing and delivers its outcome asynchronously through the matching on...
 * method of the callback it is given. Callers therefore keep the callback reachable until that
 * answer arrives. Method names start with a capital letter and are called as they stand.
 */
package com.samsung.multiscreen.msf20.frameTv.data;

import java.util.List;

/**
 * Requests to the art store server. Each answer arrives on the matching method of the given
 * callback.
 */
public interface FrameStoreIf {

    /**
     * The answer comes back on onInitAuthResult, which carries only an error value.
     */
    void InitAuthProcess(FrameStoreCallbackIf pCb);

    void GetCategories(FrameStoreCallbackIf pCb);

    void GetCategoryContentIDs(String local_category_id, FrameStoreCallbackIf pCb);

    void GetAllContentIDs(FrameStoreCallbackIf pCb);

    /**
     * requestType and categoryId come back unchanged in the callback's what and categoryId
     * arguments.
     */
    void GetContentDetails(int requestType, String categoryId, List<String> lContentIDs, FrameStoreCallbackIf pCb);

    void GetArtists(FrameStoreCallbackIf pCb);

    void GetArtistContentIDs(String artist_id, FrameStoreCallbackIf pCb);

    void GetAccountInfo(String categoryId, FrameStoreCallbackIf pCb);

    void GetPromotions(FrameStoreCallbackIf pCb);

    void GetAccessories(FrameStoreCallbackIf pCb);

    void GetUserSubscriptionDetails(FrameStoreCallbackIf pCb);

    void GetAvailableSubscriptions(FrameStoreCallbackIf pCb);

    void GetIfCountrySupports(String local_country_id, FrameStoreCallbackIf pCb);
}
