package com.samsung.smartview.api;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * REST calls to the TV's MSF service.
 */
public interface RestService {

    /** The TV's device description (/api/v2/), which holds the smart hub agreement and support flags. */
    @GET("/api/v2/")
    Call<DeviceDescriptionResponse> getSmartHubFlag();
}
