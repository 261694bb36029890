/*
 * A Retrofit interface: each method builds a deferred call whose path is resolved against the base
 * URL of the Retrofit instance that creates it, and nothing is sent until the caller runs execute
 * or enqueue. The two search calls return the raw body for the caller to parse, while programInfo
 * and logEvent rely on the instance's converter to map JSON to and from the model classes. Query
 * values are appended in parameter order, and Retrofit leaves out any @Query argument passed as
 * null.
 */
package com.samsung.multiscreen.msf20.api;

import com.samsung.multiscreen.msf20.models.Event;
import com.samsung.multiscreen.msf20.models.search.ProgramDetails;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * REST calls of the search service (at the TV-given gpmurl), the program-info service and the
 * analytics event log of the push service.
 */
public interface RestService {

    /**
     * The raw ResponseBody is handed over unparsed, so the caller must read and close it itself.
     */
    @GET("searchv3")
    Call<ResponseBody> searchv3(@Query("plugin") String plugin, @Query("smartTvClient") String smartTvClient,
                                @Query("token") String token, @Query("keyword") String keyword,
                                @Query("country") String country, @Query("lang") String lang,
                                @Query("modelId") String modelId, @Query("firmCode") String firmCode,
                                @Query("timeStamp") String timeStamp, @Query("screen") String screen,
                                @Query("modelGroup") String modelGroup);

    /**
     * Takes the version 3 parameters plus operation, localTime, session, location, inputType and
     * lookIn, and the keyword moves to fifth place in the argument list.
     */
    @GET("searchv4")
    Call<ResponseBody> searchv4(@Query("plugin") String plugin, @Query("smartTvClient") String smartTvClient,
                                @Query("token") String token, @Query("operation") String operation,
                                @Query("keyword") String keyword, @Query("country") String country,
                                @Query("lang") String lang, @Query("modelId") String modelId,
                                @Query("firmCode") String firmCode, @Query("timeStamp") String timeStamp,
                                @Query("localTime") String localTime, @Query("screen") String screen,
                                @Query("modelGroup") String modelGroup, @Query("session") String session,
                                @Query("location") String location, @Query("inputType") String inputType,
                                @Query("lookIn") String lookIn);

    /**
     * Looks up a single program by id, and the converter parses the answer into ProgramDetails.
     */
    @GET("programInfo")
    Call<ProgramDetails> programInfo(@Query("country") String country, @Query("lang") String lang,
                                     @Query("modelId") String modelId, @Query("smartTvClient") String smartTvClient,
                                     @Query("id") String id);

    /**
     * The Event is serialised as the request body by the configured converter, and the reply is
     * parsed back into an Event.
     */
    @POST("event")
    Call<Event> logEvent(@Body Event event);
}
