package com.samsung.multiscreen.msf20.frameTv.frameTVServer.auth;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * REST calls of the provisioning host (service domains) and of the auth service ("sas"): the
 * certificate signing request and the access token request.
 */
public interface FrameAuthRestIf {

    @POST("auth/token")
    Call<FrameAuthenticator.GetTokenResult> getToken(@Body RequestBody body);

    @POST("auth/csr")
    Call<ResponseBody> sendCertSignRequest(@Body RequestBody body);

    @GET("serviceDomains")
    Call<FrameAuthenticator.GetServiceDomainsRequestResult> getServiceDomains(@Query("countryCode") String countryCode,
                                                                              @Query("serviceName") String serviceName);
}
