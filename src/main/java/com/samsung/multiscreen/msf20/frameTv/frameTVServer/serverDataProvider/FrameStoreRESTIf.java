/*
 * Paths are relative to the base URL of the Retrofit instance that builds this interface. Each
 * call returns a FrameStoreProvider Result wrapper, which the converter fills from the JSON reply.
 * Only the category, content, artist and account calls take arguments. Every other value the
 * server needs comes from the interceptor.
 */
package com.samsung.multiscreen.msf20.frameTv.frameTVServer.serverDataProvider;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * REST calls of the art store service ("frame"). Device and token headers and the
 * country/language query values are added by FrameStoreProvider's interceptor.
 */
public interface FrameStoreRESTIf {

    @GET("categories")
    Call<FrameStoreProvider.GetCategoriesResult> getCategories();

    /**
     * Retrofit URL-encodes the id before inserting it as a path segment, so ids containing slashes
     * or spaces stay a single segment.
     */
    @GET("categories/{id}/contents")
    Call<FrameStoreProvider.GetCategoryContentIDsResult> getCategoryContentIDs(@Path("id") String categoryId);

    /**
     * All ids travel in one "ids" query value, so the caller must combine a list into a single
     * string before calling.
     */
    @GET("contents")
    Call<FrameStoreProvider.GetContentDetailsResult> getContentDetails(@Query("ids") String contentIds);

    @GET("artists")
    Call<FrameStoreProvider.GetArtistsResults> getArtists();

    @GET("artists/{id}/contents")
    Call<FrameStoreProvider.GetArtistContentIDsResult> getArtistContentIDs(@Path("id") String artistId);

    /**
     * The argument is named categoryId, but it fills the {id} segment after account/.
     */
    @GET("account/{id}")
    Call<FrameStoreProvider.GetAccountInfoResult> getAccountInfo(@Path("id") String categoryId);

    @GET("promotions")
    Call<FrameStoreProvider.GetPromotionsResult> getPromotions();

    @GET("accessories")
    Call<FrameStoreProvider.GetAccessoriesResult> getAccessories();

    @GET("subscription/user")
    Call<FrameStoreProvider.GetUserSubscriptionDetailsResult> getUserSubscriptionDetails();

    @GET("subscriptions")
    Call<FrameStoreProvider.GetAvailableSubscriptionsResult> getAvailableSubscriptions();

    /**
     * Takes no argument, so the country being checked is only the one the interceptor adds to the
     * query.
     */
    @GET("country")
    Call<FrameStoreProvider.GetCountrySupportedResult> getIsCountrySupported();
}
