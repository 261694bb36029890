/*
 * Each request method of FrameStoreIf has one counterpart here, and the answer always arrives as
 * an error value followed by a response object whose type is nested in FrameStoreProvider.
 * Implementers must handle a null response whenever err reports a failure. Only
 * onGetCategoryContentIDs and onGetContentDetails carry extra values alongside the response. These
 * values let a single callback object tell apart answers that arrive for different requests.
 */
package com.samsung.multiscreen.msf20.frameTv.data;

import com.samsung.multiscreen.msf20.frameTv.frameTVServer.serverDataProvider.FrameStoreProvider;

/**
 * Answers of the art store server to the FrameStoreIf requests. err is ERR_NONE on success; the
 * response is null on failure.
 */
public interface FrameStoreCallbackIf {

    void onInitAuthResult(FrameStoreError err);

    void onGetCategories(FrameStoreError err, FrameStoreProvider.GetCategoriesResponse categoriesResponse);

    /**
     * The String id is the only field among the per-category callbacks that travels next to the
     * response.
     */
    void onGetCategoryContentIDs(FrameStoreError err, String id, FrameStoreProvider.GetCategoryContentIDsResponse contentIDsResponse);

    /**
     * Reuses the response type of the per-category call, so both answers have the same shape.
     */
    void onGetAllContentIDs(FrameStoreError err, FrameStoreProvider.GetCategoryContentIDsResponse allContentIDsResponse);

    /**
     * The int and String arguments come in the same order as requestType and categoryId in
     * FrameStoreIf.GetContentDetails.
     */
    void onGetContentDetails(FrameStoreError err, int what, String categoryId, FrameStoreProvider.GetContentDetailsResponse details);

    void onGetAccountInfo(FrameStoreError err, FrameStoreProvider.GetAccountInfoResponse response);

    void onGetPromotions(FrameStoreError err, FrameStoreProvider.GetPromotionsResponse promotionResponse);

    void onGetArtists(FrameStoreError err, FrameStoreProvider.GetArtistResponse artistResponse);

    void onGetArtistContentIDs(FrameStoreError err, FrameStoreProvider.GetArtistContentIDsResponse artistContentIDsResponse);

    void onGetAccessories(FrameStoreError err, FrameStoreProvider.GetAccessoriesResponse accessoriesResponse);

    void onGetUserSubscriptionDetails(FrameStoreError err, FrameStoreProvider.GetUserSubscriptionDetailsResponse response);

    void onGetAvailableSubscriptions(FrameStoreError err, FrameStoreProvider.GetAvailableSubscriptionsResponse response);

    /**
     * Unlike the other callbacks, this one receives a result-detail object rather than a Response
     * type.
     */
    void onGetCountrySupport(FrameStoreError err, FrameStoreProvider.GetCountrySupportedResultDetail result);
}
