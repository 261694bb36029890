/*
 * Fetches store data over REST through one shared provider from getInstance, which must run first
 * since it sets the authenticator and device-info helpers that every request uses. Each public Get
 * method checks its arguments, wraps the caller's callback in a private request object and passes
 * it to getAuthToken. onGetToken then reports an auth error or calls execute, which takes the
 * cached Retrofit handle from getStoreHandle and enqueues an asynchronous call. A 200 with a body
 * reaches the success callback as result.rsp, other codes go through getStoreError, and most
 * request types retry transport failures. The nested result classes give the Gson shapes of the
 * replies.
 */
package com.samsung.multiscreen.msf20.frameTv.frameTVServer.serverDataProvider;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.samsung.multiscreen.msf20.frameTv.data.FrameStoreCallbackIf;
import com.samsung.multiscreen.msf20.frameTv.data.FrameStoreError;
import com.samsung.multiscreen.msf20.frameTv.data.FrameStoreIf;
import com.samsung.multiscreen.msf20.frameTv.frameTVServer.auth.DeviceInfoHelper;
import com.samsung.multiscreen.msf20.frameTv.frameTVServer.auth.FrameAuthCallbackIf;
import com.samsung.multiscreen.msf20.frameTv.frameTVServer.auth.FrameAuthError;
import com.samsung.multiscreen.msf20.frameTv.frameTVServer.auth.FrameAuthenticator;
import com.samsung.multiscreen.msf20.frameTv.frameTVServer.responses.Content;
import com.samsung.multiscreen.msf20.frameTv.frameTVServer.responses.FrameServerAccessory;
import com.samsung.multiscreen.msf20.frameTv.frameTVServer.responses.FrameServerPromotion;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds one Retrofit client and REST handle at a time, shared by every request in flight, so a
 * request that arrives with a different token replaces the client the others were using. Public
 * methods return at once; all results reach the caller later through the FrameStoreCallbackIf it
 * passed.
 */
public class FrameStoreProvider implements FrameStoreIf {

    private static final String TAG = "FrameStoreProvider";
    /**
     * GetAllContentIDs sends this value as the category id, and the caller gets it back as the id
     * in onGetCategoryContentIDs. The field is public and not final, so reassigning it changes
     * what GetAllContentIDs asks the server for.
     */
    public String GET_ALL_CONTENT_IDS = "All";
    /**
     * Set once by the private constructor from the context given to the first getInstance call;
     * saveBitmapToFile uses it to find the app's files directory.
     */
    private Context ctx;
    /**
     * Created lazily by getInstance; after that, later contexts passed to getInstance do not
     * replace it.
     */
    private static FrameStoreProvider instance;
    /**
     * Assigned together with instance in getInstance; every public request goes through its
     * getAuthToken, and getStoreHandle reads the base URL from it, so calls made before
     * getInstance fail on a null reference.
     */
    private static FrameAuthenticator auth_inst;
    /**
     * Filled by getInstance in its own null check, apart from instance; getStoreHandle reads the
     * duid, country, language and model values from it for every request header and query.
     */
    private static DeviceInfoHelper devInfoInst;
    /**
     * These request types are not inspected here: GetContentDetails stores the value and hands it
     * back unchanged in onGetContentDetails so the caller can tell what a details reply was for.
     */
    public static final int DETAILS_REQUEST_TYPE_CONTENTS = 0;
    public static final int DETAILS_REQUEST_TYPE_ARTISTS = 1;
    public static final int DETAILS_REQUEST_TYPE_PURCHASED_ARTWORKS = 2;
    public static final int DETAILS_REQUEST_TYPE_CATEGORY_UPDATE = 3;
    /**
     * Each request object starts retry_count at 0 and retries while retry_count < MAX_RETRIES, so
     * with 3 a call is sent at most 4 times: the first attempt plus three retries, with no delay
     * between them.
     */
    private static final int MAX_RETRIES = 3;
    /**
     * Used only to pretty-print the decoded server error in getStoreError's log line; response
     * bodies themselves are parsed by the GsonConverterFactory set on the Retrofit client.
     */
    Gson mGson = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Built by getStoreHandle; getStoreError also needs it to convert error bodies and returns
     * ERR_INTERNAL_ERROR while it is null.
     */
    private Retrofit mRetrofit = null;
    /**
     * The cached REST interface created from mRetrofit and returned by getStoreHandle until the
     * token changes or resetStoreInterface clears it.
     */
    private FrameStoreRESTIf mFrameStoreRESTIf = null;
    // The token the cached client was built with.
    private String mAuthToken = null;

    /* Private constructor */
    private FrameStoreProvider(Context context) {
        // Only getInstance calls this, so all callers share the same context and cached client.
        ctx = context;
    }

    /**
     * Only obtains a token: InitAuthProcessRequest reports the outcome through onInitAuthResult
     * and makes no store call. With a null callback the method logs and returns, so nothing is
     * reported to anyone.
     */
    @Override
    public void InitAuthProcess(FrameStoreCallbackIf pCb) {
        Log.d(TAG, "InitAuthProcess : Entry");
        if (pCb == null) {
            Log.e(TAG, "InitAuthProcess : Invalid Params");
            return;
        }
        FrameAuthCallbackIf client = new InitAuthProcessRequest(pCb);
        auth_inst.getAuthToken(client);
        Log.d(TAG, "InitAuthProcess : Exit");
    }

    @Override
    public void GetCategories(FrameStoreCallbackIf pCb) {
        Log.d(TAG, "GetCategories : Entry");
        if (pCb == null) {
            Log.e(TAG, "GetCategories : Invalid Params");
            return;
        }
        // The request object is the callback getAuthToken answers; all further work for this call
        // happens in its onGetToken, possibly on another thread.
        FrameAuthCallbackIf client = new GetCategoryRequest(pCb);
        auth_inst.getAuthToken(client);
        Log.d(TAG, "GetCategories : Exit");
    }

    /**
     * A null category id is rejected and no callback runs; an empty string passes the check and is
     * sent to the server as given.
     */
    @Override
    public void GetCategoryContentIDs(String local_category_id, FrameStoreCallbackIf pCb) {
        Log.d(TAG, "GetCategoryContentIDs : Entry : " + local_category_id);
        if (local_category_id == null || pCb == null) {
            Log.e(TAG, "GetCategoryContentIDs : Invalid Params");
            return;
        }
        FrameAuthCallbackIf request = new GetCategoryContentIDsRequest(local_category_id, pCb);
        auth_inst.getAuthToken(request);
        Log.d(TAG, "GetCategoryContentIDs : Exit : " + local_category_id);
    }

    /**
     * Reuses the per-category request with the GET_ALL_CONTENT_IDS value, so the reply comes back
     * through onGetCategoryContentIDs with that value as the category id rather than through a
     * separate callback.
     */
    @Override
    public void GetAllContentIDs(FrameStoreCallbackIf pCb) {
        Log.d(TAG, "GetAllContentIDs : Entry");
        if (pCb == null) {
            Log.e(TAG, "GetAllContentIDs : Invalid Params");
            return;
        }
        FrameAuthCallbackIf client = new GetCategoryContentIDsRequest(GET_ALL_CONTENT_IDS, pCb);
        auth_inst.getAuthToken(client);
        Log.d(TAG, "GetAllContentIDs : Exit");
    }

    /**
     * The content ids are joined into one comma-separated request later; categoryId is not checked
     * and may be null, since it is only handed back with the result alongside requestType.
     */
    @Override
    public void GetContentDetails(int requestType, String categoryId, List<String> lContentIDs, FrameStoreCallbackIf pCb) {
        Log.d(TAG, "GetContentDetails : Entry : CategoryId : "+categoryId);
        // Logging runs before the argument check, so the loop guards against a null list by
        // itself.
        if (lContentIDs != null) {
            for(String s : lContentIDs)
                Log.d(TAG, "GetContentDetails : Entry : ContentId : "+s);
        }

        // A null or empty id list or a null callback ends the call here with only a log line; the
        // caller receives no error callback.
        if (lContentIDs == null || lContentIDs.size() == 0 || pCb == null) {
            Log.e(TAG, "GetContentDetails : Invalid Params");
            return;
        }
        FrameAuthCallbackIf request = new GetContentDetailsRequest(requestType, categoryId, lContentIDs, pCb);
        auth_inst.getAuthToken(request);
        Log.d(TAG, "GetContentDetails : Exit : CategoryId : "+categoryId);
    }

    @Override
    public void GetArtists(FrameStoreCallbackIf pCb) {
        Log.d(TAG, "GetArtists : Entry ");
        if (pCb == null) {
            Log.e(TAG, "GetArtists : Invalid Params");
            return;
        }
        // Follows the same token-then-execute path as the other requests; the artist list comes
        // back through onGetArtists.
        GetArtistRequest request = new GetArtistRequest(pCb);
        auth_inst.getAuthToken(request);
        Log.d(TAG, "GetArtists : Exit ");
    }

    @Override
    public void GetArtistContentIDs(String artist_id, FrameStoreCallbackIf pCb) {
        Log.d(TAG, "GetArtistContentIDs : Entry : Artist_Id :  " + artist_id);
        // A null artist id is rejected with no callback; the id is later passed unchanged to the
        // REST getArtistContentIDs call.
        if (artist_id == null || pCb == null) {
            Log.e(TAG, "GetArtistContentIDs : Invalid Params");
            return;
        }
        GetArtistContentIDsRequest request = new GetArtistContentIDsRequest(artist_id, pCb);
        auth_inst.getAuthToken(request);
        Log.d(TAG, "GetArtistContentIDs : Exit : Artist_Id :  " + artist_id);
    }

    /**
     * The category id is required here and becomes the argument of the REST getAccountInfo call;
     * unlike most requests, this one is not retried after a transport failure.
     */
    @Override
    public void GetAccountInfo(String categoryId, FrameStoreCallbackIf pCb) {
        Log.d(TAG, "GetAccountInfo : Entry : CategoryId :  " + categoryId);
        if (categoryId == null || pCb == null) {
            Log.e(TAG, "GetAccountInfo : Invalid Params");
            return;
        }
        FrameAuthCallbackIf request = new GetAccountInfoRequest(categoryId, pCb);
        auth_inst.getAuthToken(request);
        Log.d(TAG, "GetAccountInfo : Exit : CategoryId :  " + categoryId);
    }

    @Override
    public void GetPromotions(FrameStoreCallbackIf pCb) {
        Log.d(TAG, "GetPromotions : Entry ");
        if (pCb == null) {
            Log.e(TAG, "GetPromotions : Invalid Params");
            return;
        }
        // Takes no arguments beyond the callback; the result is the promotions payload delivered
        // through onGetPromotions.
        GetPromotionsRequest request = new GetPromotionsRequest(pCb);
        auth_inst.getAuthToken(request);
        Log.d(TAG, "GetPromotions : Exit ");
    }

    @Override
    public void GetAccessories(FrameStoreCallbackIf pCb) {
        Log.d(TAG, "GetAccessories : Entry ");
        if (pCb == null) {
            Log.e(TAG, "GetAccessories : Invalid Params");
            return;
        }
        // Takes no arguments beyond the callback; the result is the accessories payload delivered
        // through onGetAccessories.
        GetAccessoriesRequest request = new GetAccessoriesRequest(pCb);
        auth_inst.getAuthToken(request);
        Log.d(TAG, "GetAccessories : Exit ");
    }

    @Override
    public void GetUserSubscriptionDetails(FrameStoreCallbackIf pCb) {
        Log.d(TAG, "GetUserSubscriptionDetails : Entry");
        if (pCb == null) {
            Log.e(TAG, "GetUserSubscriptionDetails : Invalid Params");
            return;
        }
        // The reply is the subscription details response, delivered through
        // onGetUserSubscriptionDetails.
        GetUserSubscriptionDetailsRequest request = new GetUserSubscriptionDetailsRequest(pCb);
        auth_inst.getAuthToken(request);
        Log.d(TAG, "GetUserSubscriptionDetails : Exit");
    }

    @Override
    public void GetAvailableSubscriptions(FrameStoreCallbackIf pCb) {
        Log.d(TAG, "GetAvailableSubscriptions : Entry");
        if (pCb == null) {
            Log.e(TAG, "GetUserSubscriptionDetails : Invalid Params");
            return;
        }
        // The reply is the list of offered subscriptions, delivered through
        // onGetAvailableSubscriptions.
        GetAvailableSubscriptionsRequest request = new GetAvailableSubscriptionsRequest(pCb);
        auth_inst.getAuthToken(request);
        Log.d(TAG, "GetAvailableSubscriptions : Exit");
    }

    /**
     * local_country_id is not null-checked and is kept only for log lines; the REST
     * getIsCountrySupported call takes no argument, so the country the server sees is the one the
     * header interceptor adds from device info.
     */
    @Override
    public void GetIfCountrySupports(String local_country_id, FrameStoreCallbackIf pCb) {
        Log.d(TAG, "GetIfCountrySupports : Entry");
        if (pCb == null) {
            Log.e(TAG, "GetIfCountrySupports : Invalid Params");
            return;

        }
        GetCountrySupportRequest request = new GetCountrySupportRequest(local_country_id, pCb);
        auth_inst.getAuthToken(request);
        Log.d(TAG, "GetIfCountrySupports : Exit");
    }

    /**
     * Clearing both fields makes the next getStoreHandle rebuild the whole client, rereading
     * device info and the base URL; mAuthToken is left as it was, which is harmless because the
     * null handle forces the rebuild anyway.
     */
    public void resetStoreInterface() {
        mFrameStoreRESTIf = null;
        mRetrofit = null;
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 into the app files directory, named by the given
     * id, and returns that path. Any exception while opening or compressing returns null; a
     * failure while closing is only printed and the path is still returned.
     */
    private String saveBitmapToFile(String local_category_id, Bitmap bmp) {
        String fileName;
        FileOutputStream out = null;

        try {
            fileName = ctx.getFilesDir() + "/" + local_category_id;
            out = new FileOutputStream(new File(fileName));
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return fileName;
    }

    /**
     * The first call creates the provider and fetches the authenticator; later calls return the
     * same object whatever context they pass. The device-info helper has its own null check, so it
     * is fetched on the first call too.
     */
    public static FrameStoreProvider getInstance(Context context) {
        if (instance == null) {
            instance = new FrameStoreProvider(context);
            auth_inst = FrameAuthenticator.getInstance(context);
        }
        if (devInfoInst == null) {
            devInfoInst = DeviceInfoHelper.getInstance(context);
        }
        return instance;
    }

    /**
     * Decodes the error body of a non-200 reply into a FrameServerError with the cached client's
     * Gson converter and maps it with FrameStoreError.mapError. It depends on mRetrofit, which
     * getStoreHandle built before the call went out; any failure to decode yields
     * ERR_INTERNAL_ERROR.
     */
    private FrameStoreError getStoreError(retrofit2.Response response) {
        Log.d(TAG, "getStoreError:Entry:");
        FrameStoreError ret;

        if (mRetrofit == null) {
            return FrameStoreError.ERR_INTERNAL_ERROR;
        }

        try {
            // An empty Annotation array is passed because responseBodyConverter needs one and the
            // error type has no annotations to match.
            FrameAuthenticator.FrameServerError err =  mRetrofit.<FrameAuthenticator.FrameServerError>responseBodyConverter(FrameAuthenticator.FrameServerError.class,
                new Annotation[0]).convert(response.errorBody());
            Log.d(TAG, "Server Error : " + mGson.toJson(err));
            ret = FrameStoreError.mapError(err);
        } catch (Exception e) {
            e.printStackTrace();
            ret = FrameStoreError.ERR_INTERNAL_ERROR;
        }
        Log.d(TAG, "getStoreError:Exit");
        return ret;
    }

    /**
     * Builds the Retrofit client and caches it. The cached client is reused while auth_token
     * matches the token it was built with. A different token, or resetStoreInterface, makes the
     * call build a new client with the token passed at that time. Returns null when device info is missing or incomplete,
     * and execute then fails with a NullPointerException on the null handle.
     */
    private FrameStoreRESTIf getStoreHandle(final String auth_token) {

        // TextUtils.equals treats two nulls as equal. Example: a client built with token A gets a
        // request carrying B, so both cached fields are cleared and a client with B is built; a
        // retry still holding A later swaps it back, since retries reuse their first token.
        if (!TextUtils.equals(auth_token, mAuthToken)) {
            resetStoreInterface();
        }

        if (mFrameStoreRESTIf != null) {
            return mFrameStoreRESTIf;
        }

        // Reached only when a Retrofit client exists but its interface was dropped; it recreates
        // the interface without rereading device info.
        if (mRetrofit != null && mFrameStoreRESTIf == null) {
            mFrameStoreRESTIf = mRetrofit.create(FrameStoreRESTIf.class);
            return mFrameStoreRESTIf;
        }
        // logging interceptor
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // BASIC logs the request line and response status and size; it is added after the header
        // interceptor, so the logged URL already carries the added query parameters.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        final DeviceInfoHelper.DevInfoForStoreApis devInfo = devInfoInst.getDevInfoForStoreApis();

        // Returning null makes the caller's chained call throw a NullPointerException, which
        // onGetToken catches and reports as ERR_INTERNAL_ERROR; mAuthToken keeps its old value.
        if (devInfo == null) {
            Log.e(TAG, "getStoreHandle : getDevInfoForStoreApis null");
            return null;
        }

        final String duid = devInfo.getDuid();
        final String country = devInfo.getCountry();
        final String language = devInfo.getLanguage();
        final String languageCountry = devInfo.getLanguageCountry();
        final String model_id = devInfo.getModel_id();


        // languageCountry is not among the required values; each of the other four must be
        // non-null or no client is built.
        if (duid == null || country == null || language == null || model_id == null) {
            Log.e(TAG, "getStoreHandle : Invalid Device Info params");
            return null;
        }

        // The duid, token and query values are final locals captured by this interceptor, so they
        // stay fixed for the life of the cached client. A new token replaces the client, while
        // device info changes apply only after resetStoreInterface.
        Interceptor headerInterceptor = new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request request = chain.request();
                // addHeader appends, so a header of the same name already on the request would be
                // sent twice rather than replaced.
                Request newRequest = request.newBuilder()
                        .addHeader("Content-Type", "application/json; charset=utf-8")
                        .addHeader("Cache-Control", "no-cache")
                        .addHeader("duid", duid)
                        .addHeader("atoken", auth_token)
                        .build();
                // These four query parameters are appended to every store URL, after any
                // parameters the REST method itself puts on the path.
                HttpUrl url = newRequest.url().newBuilder()
                        .addQueryParameter("country", country)
                        .addQueryParameter("language", language)
                        .addQueryParameter("vdlangcode", languageCountry)
                        .addQueryParameter("model_id", model_id)
                        .build();
                newRequest = newRequest.newBuilder()
                        .url(url)
                        .build();
                return chain.proceed(newRequest);
            }
        };

        // Interceptors run in the order added, so the logging interceptor sees the request after
        // headers and query parameters are attached.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(headerInterceptor)
                .addInterceptor(loggingInterceptor).build();

        // The base URL comes from the authenticator's domain for its store service name;
        // Retrofit.Builder rejects a base URL whose path does not end in a slash, so that value
        // must keep one.
        mRetrofit = new Retrofit.Builder()
                .baseUrl(auth_inst.getServiceDomainName(auth_inst.store_service_name))
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();

        // get Frame Store REST interface.
        mFrameStoreRESTIf = mRetrofit.create(FrameStoreRESTIf.class);
        // The token is recorded only after the build succeeds, so a failed build leaves the next
        // call comparing against the older token.
        mAuthToken = auth_token;
        return mFrameStoreRESTIf;
    }

    /**
     * ------------ Internal Services which supports retries------------------
     */

    private class InitAuthProcessRequest implements FrameAuthCallbackIf {
        /**
         * Handles the InitAuthProcess answer: it needs no store call, only turning the token
         * result into a store error for the caller.
         */
        private FrameStoreCallbackIf client;

        public InitAuthProcessRequest(FrameStoreCallbackIf pCb) {
            client = pCb;
        }

        /**
         * Success is reported as ERR_NONE; any other auth error becomes ERR_AUTH_ERROR carrying
         * the auth error's message. The token value itself is not passed on.
         */
        public void onGetToken(FrameAuthError authError, String auth_token) {
            Log.e(TAG, "InitAuthProcessRequest:onGetToken:Entry ");
            FrameStoreError err = FrameStoreError.ERR_NONE;
            if (authError != FrameAuthError.AUTH_ERR_NONE) {
                Log.e(TAG, "InitAuthProcessRequest auth_token null");
                err = FrameStoreError.ERR_AUTH_ERROR.setMsg(authError.getMsg());
            }

            if (client != null) {
                client.onInitAuthResult(err);
            }
            Log.e(TAG, "InitAuthProcessRequest:onGetToken:Exit");
        }
    }

    /**
     * Template for the request classes below: onGetToken checks the auth result, execute enqueues
     * the REST call, and the anonymous callback maps the reply to one client callback, retrying
     * transport failures.
     */
    private class GetCategoryRequest implements FrameAuthCallbackIf {
        private FrameStoreCallbackIf client;
        /**
         * Lives on the request object, so it counts failures across all re-executions of this one
         * request; a new GetCategories call starts again at 0.
         */
        int retry_count = 0;

        public GetCategoryRequest(FrameStoreCallbackIf pCb) {
            client = pCb;
        }

        public void onGetToken(FrameAuthError authError, String auth_token) {
            Log.d(TAG, "GetCategoryRequest:onGetToken:Entry");
            // An auth failure ends the request here with ERR_AUTH_ERROR and no network call.
            if (authError != FrameAuthError.AUTH_ERR_NONE) {
                Log.e(TAG, "GetCategoryRequest:onGetToken auth_token null");
                if (client != null) {
                    client.onGetCategories(FrameStoreError.ERR_AUTH_ERROR.setMsg(authError.getMsg()), null);
                }
                return;
            }

            // Catches exceptions thrown while building or enqueueing, such as the
            // NullPointerException from a null handle, and reports them as ERR_INTERNAL_ERROR.
            // Retries run execute from onFailure, outside this try.
            try {
                execute(auth_token);
            } catch (Exception e) {
                Log.e(TAG, "GetCategoryRequest:onGetToken:execute:Exception " + e.getMessage());
                if (client != null)
                    client.onGetCategories(FrameStoreError.ERR_INTERNAL_ERROR.setMsg(e.getMessage()), null);
            }
            Log.d(TAG, "GetCategoryRequest:onGetToken:Exit");
        }

        void execute(final String auth_token) {
            Log.d(TAG, "GetCategoryRequest : Execute : Entry");
            // The call is asynchronous; onResponse or onFailure runs later on Retrofit's callback
            // executor, not inside this method.
            getStoreHandle(auth_token).getCategories().enqueue(new Callback<GetCategoriesResult>() {
                @Override
                public void onResponse(Call<GetCategoriesResult> call, retrofit2.Response<GetCategoriesResult> response) {
                    if (client == null) {
                        Log.e(TAG, "GetCategoryRequest:onResponse: null callback");
                        return;
                    }
                    // Starts as the internal error so that a 200 with an empty body falls through
                    // to the error callback with that value.
                    FrameStoreError ret = FrameStoreError.ERR_INTERNAL_ERROR;
                    // Only 200 counts as success; any other status, including other 2xx codes, is
                    // treated as a failure and decoded by getStoreError.
                    if (response.code() == 200) {
                        GetCategoriesResult result = response.body();
                        if (result != null) {
                            Log.d(TAG, "GetCategoryRequest:onResponse: Before success cb");
                            client.onGetCategories(FrameStoreError.ERR_NONE, result.rsp);
                            return;
                        } else {
                            Log.e(TAG, "GetCategoryRequest:onResponse: result null");
                            // The message is set on the ERR_INTERNAL_ERROR value itself before it
                            // is passed to the error callback.
                            ret.setMsg("GetCategoryRequest:onResponse: result null");
                        }
                    } else {
                        Log.e(TAG, "GetCategoryRequest:onResponse failed, ret = " + response.code());
                        ret = getStoreError(response);
                    }
                    Log.d(TAG, "GetCategoryRequest:onResponse: Before Error cb");
                    client.onGetCategories(ret, null);
                }

                @Override
                public void onFailure(Call<GetCategoriesResult> call, Throwable t) {
                    Log.e(TAG, "GetCategoryRequest:onFailure : " + t.getMessage());
                    if (retry_count < MAX_RETRIES) {
                        ++retry_count;
                        Log.e(TAG, "GetCategoryRequest:onFailure : Retry : " + retry_count);
                        execute(auth_token);
                    } else {
                        Log.e(TAG, "GetCategoryRequest:onFailure : Max Retried.");
                        if (client != null)
                            client.onGetCategories(FrameStoreError.ERR_NETWORK_UNAVAILABLE.setMsg(t.getMessage()), null);
                    }
                }
            });
        }
    }

    /**
     * Asks for the content ids in one category; the category id travels with every callback so a
     * caller with several categories in flight can match replies.
     */
    private class GetCategoryContentIDsRequest implements FrameAuthCallbackIf {
        private String local_category_id;
        private FrameStoreCallbackIf client;
        /**
         * Counts transport failures for this category request only; see MAX_RETRIES for the limit.
         */
        private int retry_count = 0;

        public GetCategoryContentIDsRequest(String category_id, FrameStoreCallbackIf pCb) {
            super();
            local_category_id = category_id;
            client = pCb;
        }

        public void onGetToken(FrameAuthError authError, String auth_token) {
            Log.d(TAG, "GetCategoryContentIDsRequest:onGetToken:Entry");
            if (authError != FrameAuthError.AUTH_ERR_NONE) {
                Log.e(TAG, "GetCategoryContentIDsRequest:onGetToken null auth_token");
                //
                // Auth Token failed
                //
                if (client != null) {
                    // Even on auth failure the category id is returned, so the caller knows which
                    // category failed.
                    client.onGetCategoryContentIDs(FrameStoreError.ERR_AUTH_ERROR.setMsg(authError.getMsg()), local_category_id, null);
                }
                return;
            }

            try {
                execute(auth_token);
            } catch (Exception e) {
                Log.e(TAG, "GetCategoryContentIDsRequest:onGetToken:execute:Exception: " + e.getMessage());
                if (client != null) {
                    // Synchronous failures in execute, such as a null handle from missing device
                    // info, are reported here with the category id.
                    client.onGetCategoryContentIDs(FrameStoreError.ERR_INTERNAL_ERROR.setMsg(e.getMessage()), local_category_id, null);
                }
            }
            Log.d(TAG, "GetCategoryContentIDsRequest:onGetToken:Exit");
        }

        void execute(final String auth_token) {
            Log.d(TAG, "GetCategoryContentIDsRequest:execute  Entry");
            // The category id, including the GET_ALL_CONTENT_IDS value, is the single argument of
            // the REST call.
            getStoreHandle(auth_token).getCategoryContentIDs(local_category_id).enqueue(new Callback<GetCategoryContentIDsResult>() {
                @Override
                public void onResponse(Call<GetCategoryContentIDsResult> call, retrofit2.Response<GetCategoryContentIDsResult> response) {
                    if (client == null) {
                        Log.e(TAG, "GetCategoryContentIDsRequest:onResponse: null callback");
                        return;
                    }
                    FrameStoreError ret = FrameStoreError.ERR_INTERNAL_ERROR;
                    // On success the caller gets the category id and result.rsp; every other
                    // outcome passes null data with a store error.
                    if (response.code() == 200) {
                        GetCategoryContentIDsResult result = response.body();
                        if (result != null) {
                            Log.d(TAG, "GetCategoryContentIDsRequest:onRespnse Before success cb");
                            client.onGetCategoryContentIDs(FrameStoreError.ERR_NONE, local_category_id, result.rsp);
                            return;
                        } else {
                            ret.setMsg("onResponse : result null");
                        }
                    } else {
                        Log.e(TAG, "GetCategoryContentIDsRequest:onResponse failed, ret = " + response.code());
                        ret = getStoreError(response);
                    }
                    Log.d(TAG, "GetCategoryContentIDsRequest:onRespnse Before error cb");
                    client.onGetCategoryContentIDs(ret, local_category_id, null);
                }

                @Override
                public void onFailure(Call<GetCategoryContentIDsResult> call, Throwable t) {
                    Log.e(TAG, "GetCategoryContentIDsRequest:onFailure : " + t.getMessage());
                    // Retries resend the same category id with the token this request first
                    // received.
                    if (retry_count < MAX_RETRIES) {
                        ++retry_count;
                        Log.e(TAG, "GetCategoryContentIDsRequest:onFailure: CategoryId : " + local_category_id + " : Retry : " + retry_count);
                        execute(auth_token);
                    } else {
                        Log.e(TAG, "GetCategoryContentIDsRequest:onFailure: CategoryId : " + local_category_id + " Max Retried.");
                        if (client != null) {
                            client.onGetCategoryContentIDs(FrameStoreError.ERR_NETWORK_UNAVAILABLE.setMsg(t.getMessage()), local_category_id, null);
                        }
                    }
                }
            });
        }
    }

    /**
     * Fetches details for a list of content ids in one call and echoes the request type and
     * category id back with the result.
     */
    private class GetContentDetailsRequest implements FrameAuthCallbackIf {
        private FrameStoreCallbackIf client;
        /**
         * Holds the caller's list by reference; it is joined each time execute runs, so changes
         * the caller makes before a retry affect the ids sent.
         */
        private List<String> mContentIDs;
        private String mCategoryId;
        private int mRequestType;
        private int retry_count = 0;

        public GetContentDetailsRequest(int requestType, String categoryId, List<String> lcontentIDs, FrameStoreCallbackIf pCb) {
            client = pCb;
            mContentIDs = lcontentIDs;
            mCategoryId = categoryId;
            mRequestType = requestType;
        }

        public void onGetToken(FrameAuthError authError, String auth_token) {

            Log.d(TAG, "GetContentDetailsRequest:onGetToken Entry");
            if (authError != FrameAuthError.AUTH_ERR_NONE) {
                Log.e(TAG, "GetContentDetailsRequest:onGetToken: auth_token null");
                if (client != null) {
                    // Even on auth failure the caller gets back its request type and category id,
                    // so it can tell which request failed.
                    client.onGetContentDetails(FrameStoreError.ERR_AUTH_ERROR.setMsg(authError.getMsg()), mRequestType, mCategoryId, null);
                }
                return;
            }
            try {
                execute(auth_token);
            } catch (Exception e) {
                Log.e(TAG, "GetContentDetailsRequest:onGetToken:execute:Exception: " + e.getMessage());
                if (client != null) {
                    client.onGetContentDetails(FrameStoreError.ERR_INTERNAL_ERROR.setMsg(e.getMessage()), mRequestType, mCategoryId, null);
                }
            }
            Log.d(TAG, "GetContentDetailsRequest:onGetToken Exit");
        }

        void execute(final String auth_token) {
            Log.d(TAG, "GetContentDetailsRequest:execute:Entry");
            // Repeats the checks GetContentDetails already made; if they fail here the method just
            // returns, so no callback reaches the caller.
            if (mContentIDs == null || mContentIDs.size() == 0 || client == null) {
                Log.e(TAG, "GetContentDetailsRequest:execute: null variables");
                return;
            }
            // Example: ids a, b and c become the single string "a,b,c" sent as one REST argument.
            final String content_ids = TextUtils.join(",", mContentIDs);
            getStoreHandle(auth_token).getContentDetails(content_ids).enqueue(new Callback<GetContentDetailsResult>() {
                @Override
                public void onResponse(Call<GetContentDetailsResult> call, retrofit2.Response<GetContentDetailsResult> response) {
                    if (client == null) {
                        Log.e(TAG, "GetContentDetailsRequest:onResponse: null callback");
                        return;
                    }
                    FrameStoreError ret = FrameStoreError.ERR_INTERNAL_ERROR;
                    // On 200 with a body the caller gets mRequestType, mCategoryId and result.rsp;
                    // all other outcomes send the same two values with null data.
                    if (response.code() == 200) {
                        GetContentDetailsResult result = response.body();
                        if (result != null) {
                            Log.d(TAG, "GetContentDetailsRequest:onResponse Before success cb");
                            client.onGetContentDetails(FrameStoreError.ERR_NONE, mRequestType, mCategoryId, result.rsp);
                            return;
                        } else {
                            Log.e(TAG, "GetContentDetailsRequest:onResponse: result null");
                            ret.setMsg("onResponse: result null");
                        }
                    } else {
                        Log.e(TAG, "GetContentDetailsRequest:onResponse failed, ret = " + response.code());
                        ret = getStoreError(response);
                    }
                    Log.d(TAG, "GetContentDetailsRequest:onResponse Before Error cb");
                    client.onGetContentDetails(ret, mRequestType, mCategoryId, null);
                }

                @Override
                public void onFailure(Call<GetContentDetailsResult> call, Throwable t) {
                    Log.e(TAG, "GetContentDetailsRequest:execute:onFailure:" + t.getMessage());
                    // Retries rejoin and resend the id list with the original token, logging the
                    // joined ids each time.
                    if (retry_count < MAX_RETRIES) {
                        ++retry_count;
                        Log.e(TAG, "GetContentDetailsRequest:execute:onFailure: Content Ids : " + content_ids + " Retry : " + retry_count);
                        execute(auth_token);
                    } else {
                        Log.e(TAG, "GetContentDetailsRequest:execute:onFailure: Content Ids : " + content_ids + " Max Retried.");
                        if (client != null) {
                            client.onGetContentDetails(FrameStoreError.ERR_NETWORK_UNAVAILABLE.setMsg(t.getMessage()), mRequestType, mCategoryId, null);
                        }
                    }
                }
            });
        }
    }

    /**
     * Fetches the artist list; the callback receives the error and the payload only.
     */
    private class GetArtistRequest implements FrameAuthCallbackIf {
        private FrameStoreCallbackIf client;
        private int retry_count = 0;

        public GetArtistRequest(FrameStoreCallbackIf pCb) {
            client = pCb;
        }

        public void onGetToken(FrameAuthError authError, String auth_token) {
            Log.d(TAG, "GetArtistRequest:onGetToken Entry");
            if (authError != FrameAuthError.AUTH_ERR_NONE) {
                Log.e(TAG, "GetArtistRequest:onGetToken: auth_token null");
                if (client != null) {
                    client.onGetArtists(FrameStoreError.ERR_AUTH_ERROR.setMsg(authError.getMsg()), null);
                }
                return;
            }

            try {
                execute(auth_token);
            } catch (Exception e) {
                Log.e(TAG, "GetArtistRequest:onGetToken:execute:Exception: " + e.getMessage());
                if (client != null) {
                    client.onGetArtists(FrameStoreError.ERR_INTERNAL_ERROR.setMsg(e.getMessage()), null);
                }
            }

            Log.d(TAG, "GetArtistRequest:onGetToken Exit");
        }

        void execute(final String auth_token) {
            Log.d(TAG, "GetArtistRequest:execute Entry");
            getStoreHandle(auth_token).getArtists().enqueue(new Callback<GetArtistsResults>() {
                @Override
                public void onResponse(Call<GetArtistsResults> call, retrofit2.Response<GetArtistsResults> response) {
                    if (client == null) {
                        Log.e(TAG, "GetArtistRequest:onResponse: null callback");
                        return;
                    }
                    FrameStoreError ret = FrameStoreError.ERR_INTERNAL_ERROR;
                    // When a 200 reply has no body, control falls out of this branch to the error
                    // callback with ERR_INTERNAL_ERROR and no message set here.
                    if (response.code() == 200) {
                        GetArtistsResults results = response.body();
                        if (results != null) {
                            Log.d(TAG, "GetArtistRequest:onResponse Before success cb");
                            client.onGetArtists(FrameStoreError.ERR_NONE, results.rsp);
                            return;
                        }
                    } else {
                        Log.e(TAG, "GetArtistRequest:onResponse failed, ret = " + response.code());
                        ret = getStoreError(response);
                    }
                    Log.d(TAG, "GetArtistRequest:onResponse Before error cb");
                    client.onGetArtists(ret, null);
                }

                @Override
                public void onFailure(Call<GetArtistsResults> call, Throwable t) {
                    Log.e(TAG, "GetArtistRequest:onFailure: " + t.getMessage());
                    // Uses the same retry count and limit as the other requests; after the last
                    // failure the caller gets ERR_NETWORK_UNAVAILABLE.
                    if (retry_count < MAX_RETRIES) {
                        ++retry_count;
                        Log.e(TAG, "GetArtistRequest:onFailure: Retry : " + retry_count);
                        execute(auth_token);
                    } else {
                        Log.e(TAG, "GetArtistRequest:onFailure: Max Retried.");
                        if (client != null) {
                            client.onGetArtists(FrameStoreError.ERR_NETWORK_UNAVAILABLE.setMsg(t.getMessage()), null);
                        }
                    }
                }
            });
        }
    }

    /**
     * Fetches the content ids for one artist; the callback receives no artist id, so callers with
     * several artist requests in flight must tell replies apart from the payload.
     */
    private class GetArtistContentIDsRequest implements FrameAuthCallbackIf {
        private FrameStoreCallbackIf client;
        private String mArtistID;
        private int retry_count = 0;

        public GetArtistContentIDsRequest(String local_artist_id, FrameStoreCallbackIf pCb) {
            mArtistID = local_artist_id;
            client = pCb;
        }

        public void onGetToken(FrameAuthError authError, String auth_token) {
            Log.d(TAG, "GetArtistContentIDsRequest:onGetToken:Entry");

            if (authError != FrameAuthError.AUTH_ERR_NONE) {
                Log.e(TAG, "GetArtistContentIDsRequest:onGetToken : auth_token null");
                //
                // Auth Token failed
                //
                if (client != null) {
                    client.onGetArtistContentIDs(FrameStoreError.ERR_AUTH_ERROR.setMsg(authError.getMsg()), null);
                }
                return;
            }

            try {
                execute(auth_token);
            } catch (Exception e) {
                Log.e(TAG, "GetArtistContentIDsRequest:onGetToken:execute:Exception: " + e.getMessage());
                if (client != null) {
                    client.onGetArtistContentIDs(FrameStoreError.ERR_INTERNAL_ERROR.setMsg(e.getMessage()), null);
                }
            }
            Log.d(TAG, "GetArtistContentIDsRequest:onGetToken:Exit");
        }

        void execute(final String auth_token) {
            Log.d(TAG, "GetArtistContentIDsRequest:execute Entry");
            // The artist id given to GetArtistContentIDs is the REST argument; retries resend it
            // with the original token.
            getStoreHandle(auth_token).getArtistContentIDs(mArtistID).enqueue(new Callback<GetArtistContentIDsResult>() {
                @Override
                public void onResponse(Call<GetArtistContentIDsResult> call, retrofit2.Response<GetArtistContentIDsResult> response) {
                    if (client == null) {
                        Log.e(TAG, "GetArtistContentIDsRequest:onResponse: null callback");
                        return;
                    }
                    FrameStoreError ret = FrameStoreError.ERR_INTERNAL_ERROR;
                    if (response.code() == 200) {
                        GetArtistContentIDsResult result = response.body();
                        if (result != null) {
                            Log.d(TAG, "GetArtistContentIDsRequest:onResponse Before success cb");
                            client.onGetArtistContentIDs(FrameStoreError.ERR_NONE, result.rsp);
                            return;
                        } else {
                            ret.setMsg("onResponse: result null");
                        }
                    } else {
                        Log.e(TAG, "GetArtistContentIDsRequest:onResponse failed, ret = " + response.code());
                        ret = getStoreError(response);
                    }
                    Log.d(TAG, "GetArtistContentIDsRequest:onResponse Before error cb");
                    client.onGetArtistContentIDs(ret, null);
                }

                @Override
                public void onFailure(Call<GetArtistContentIDsResult> call, Throwable t) {
                    Log.e(TAG, "GetArtistContentIDsRequest:onFailure : " + t.getMessage());
                    if (retry_count < MAX_RETRIES) {
                        ++retry_count;
                        Log.e(TAG, "GetArtistContentIDsRequest:onFailure: Artist Id : " + mArtistID + " Retry : " + retry_count);
                        execute(auth_token);
                    } else {
                        Log.e(TAG, "GetArtistContentIDsRequest:onFailure: Artist Id : " + mArtistID + " Max Retried.");
                        if (client != null) {
                            client.onGetArtistContentIDs(FrameStoreError.ERR_NETWORK_UNAVAILABLE.setMsg(t.getMessage()), null);
                        }
                    }
                }
            });
        }
    }

    /**
     * Asks for account info for a category; unlike the other network requests it keeps no retry
     * count.
     */
    private class GetAccountInfoRequest implements FrameAuthCallbackIf {
        private FrameStoreCallbackIf client;
        private String mCategoryID;

        public GetAccountInfoRequest(String categoryID, FrameStoreCallbackIf pCb) {
            mCategoryID = categoryID;
            client = pCb;
        }

        public void onGetToken(FrameAuthError authError, String auth_token) {
            Log.d(TAG, "GetAccountInfoRequest:onGetToken:Entry");
            if (authError != FrameAuthError.AUTH_ERR_NONE) {
                Log.e(TAG, "GetAccountInfoRequest:onGetToken: auth_token null");
                if (client != null) {
                    client.onGetAccountInfo(FrameStoreError.ERR_AUTH_ERROR.setMsg(authError.getMsg()), null);
                }
                return;
            }
            try {
                execute(auth_token);
            } catch (Exception e) {
                Log.e(TAG, "GetAccountInfoRequest:onGetToken:execute:Exception: " + e.getMessage());
                if (client != null) {
                    client.onGetAccountInfo(FrameStoreError.ERR_INTERNAL_ERROR.setMsg(e.getMessage()), null);
                }
            }
            Log.d(TAG, "GetAccountInfoRequest:onGetToken:Exit");
        }

        void execute(final String auth_token) {
            Log.d(TAG, "GetAccountInfoRequest:execute:Entry");
            // The category id is the REST argument; the reply is reported through onGetAccountInfo
            // with result.rsp on success.
            getStoreHandle(auth_token).getAccountInfo(mCategoryID).enqueue(new Callback<GetAccountInfoResult>() {
                @Override
                public void onResponse(Call<GetAccountInfoResult> call, retrofit2.Response<GetAccountInfoResult> response) {
                    if (client == null) {
                        Log.e(TAG, "GetAccountInfoRequest:onResponse: null callback");
                        return;
                    }
                    FrameStoreError ret = FrameStoreError.ERR_INTERNAL_ERROR;
                    if (response.code() == 200) {
                        GetAccountInfoResult result = response.body();
                        if (result != null) {
                            Log.d(TAG, "GetAccountInfoRequest:onResponse:Before success cb");
                            client.onGetAccountInfo(FrameStoreError.ERR_NONE, result.rsp);
                            return;
                        } else {
                            ret.setMsg("onResponse: result null");
                        }
                    } else {
                        Log.e(TAG, "GetAccountInfoRequest:onResponse failed, ret = " + response.code());
                        ret = getStoreError(response);
                    }
                    Log.d(TAG, "GetAccountInfoRequest:onResponse:Before Error cb");
                    client.onGetAccountInfo(ret, null);
                }

                // A transport failure is reported at once as ERR_NETWORK_UNAVAILABLE, without the
                // retries the other requests make.
                @Override
                public void onFailure(Call<GetAccountInfoResult> call, Throwable t) {
                    Log.e(TAG, "GetAccountInfoRequest:onFailure: " + t.getMessage());
                    if (client != null) {
                        client.onGetAccountInfo(FrameStoreError.ERR_NETWORK_UNAVAILABLE.setMsg(t.getMessage()), null);
                    }
                }
            });
        }
    }

    /**
     * Fetches promotions; same flow as the category request, with the payload delivered through
     * onGetPromotions.
     */
    private class GetPromotionsRequest implements FrameAuthCallbackIf {
        FrameStoreCallbackIf client;
        int retry_count = 0;

        public GetPromotionsRequest(FrameStoreCallbackIf pCb) {
            client = pCb;
        }

        public void onGetToken(FrameAuthError authError, String auth_token) {
            Log.d(TAG, "GetPromotionsRequest:onGetToken:Entry");
            if (authError != FrameAuthError.AUTH_ERR_NONE) {
                Log.e(TAG, "GetPromotionsRequest:onGetToken: auth_token null");
                if (client != null) {
                    client.onGetPromotions(FrameStoreError.ERR_AUTH_ERROR.setMsg(authError.getMsg()), null);
                }
                return;
            }

            try {
                execute(auth_token);
            } catch (Exception e) {
                Log.e(TAG, "GetPromotionsRequest:onGetToken:execute:Exception: " + e.getMessage());
                if (client != null) {
                    client.onGetPromotions(FrameStoreError.ERR_INTERNAL_ERROR.setMsg(e.getMessage()), null);
                }
            }
            Log.d(TAG, "GetPromotionsRequest:onGetToken:Exit");
        }

        void execute(final String auth_token) {
            Log.d(TAG, "GetPromotionsRequest:execute:Entry");
            getStoreHandle(auth_token).getPromotions().enqueue(new Callback<GetPromotionsResult>() {
                @Override
                public void onResponse(Call<GetPromotionsResult> call, retrofit2.Response<GetPromotionsResult> response) {
                    if (client == null) {
                        Log.e(TAG, "GetPromotionsRequest:onResponse: null callback");
                        return;
                    }
                    FrameStoreError ret = FrameStoreError.ERR_INTERNAL_ERROR;
                    // On 200 with a body the promotions response is passed whole; a null body sets
                    // the message on the internal error before the error callback.
                    if (response.code() == 200) {
                        GetPromotionsResult result = response.body();
                        if (result != null) {
                            Log.d(TAG, "GetPromotionsRequest:onResponse: Before success cb");
                            client.onGetPromotions(FrameStoreError.ERR_NONE, result.rsp);
                            return;
                        } else {
                            ret.setMsg("onResponse: result null");
                        }
                    } else {
                        Log.e(TAG, "GetPromotionsRequest:onResponse failed, ret = " + response.code());
                        ret = getStoreError(response);
                    }
                    Log.d(TAG, "GetPromotionsRequest:onResponse: Before error cb");
                    client.onGetPromotions(ret, null);
                }

                @Override
                public void onFailure(Call<GetPromotionsResult> call, Throwable t) {
                    Log.e(TAG, "GetPromotionsRequest:onFailure: " + t.getMessage());
                    if (retry_count < MAX_RETRIES) {
                        ++retry_count;
                        Log.e(TAG, "GetPromotionsRequest:onFailure: Retry : " + retry_count);
                        execute(auth_token);
                    } else {
                        Log.e(TAG, "GetPromotionsRequest:onFailure: Max Retried.");
                        if (client != null) {
                            client.onGetPromotions(FrameStoreError.ERR_NETWORK_UNAVAILABLE.setMsg(t.getMessage()), null);
                        }
                    }
                }
            });
        }
    }

    /**
     * Fetches accessories with the same token, execute and retry flow as the other requests.
     */
    private class GetAccessoriesRequest implements FrameAuthCallbackIf {
        FrameStoreCallbackIf client;
        private int retry_count = 0;

        public GetAccessoriesRequest(FrameStoreCallbackIf pCb) {
            client = pCb;
        }

        public void onGetToken(FrameAuthError authError, String auth_token) {
            Log.d(TAG, "GetAccessoriesRequest:onGetToken: Entry");
            if (authError != FrameAuthError.AUTH_ERR_NONE) {
                Log.e(TAG, "GetAccessoriesRequest:onGetToken: auth_token null");
                if (client != null) {
                    client.onGetAccessories(FrameStoreError.ERR_AUTH_ERROR.setMsg(authError.getMsg()), null);
                }
                return;
            }

            try {
                execute(auth_token);
            } catch (Exception e) {
                Log.e(TAG, "GetAccessoriesRequest:onGetToken:execute:Exception : " + e.getMessage());
                if (client != null) {
                    client.onGetAccessories(FrameStoreError.ERR_INTERNAL_ERROR.setMsg(e.getMessage()), null);
                }
            }
            Log.d(TAG, "GetAccessoriesRequest:onGetToken: Exit");
        }

        void execute(final String auth_token) {
            Log.d(TAG, "GetAccessoriesRequest:execute:Entry");
            getStoreHandle(auth_token).getAccessories().enqueue(new Callback<GetAccessoriesResult>() {
                @Override
                public void onResponse(Call<GetAccessoriesResult> call, retrofit2.Response<GetAccessoriesResult> response) {
                    if (client == null) {
                        Log.e(TAG, "GetAccessoriesRequest:onResponse: null callback");
                        return;
                    }
                    FrameStoreError ret = FrameStoreError.ERR_INTERNAL_ERROR;
                    // As in the artist request, a 200 without a body reaches the error callback
                    // with ERR_INTERNAL_ERROR and no message set here.
                    if (response.code() == 200) {
                        GetAccessoriesResult result = response.body();
                        if (result != null) {
                            Log.d(TAG, "GetAccessoriesRequest:onResponse: Before success cb");
                            client.onGetAccessories(FrameStoreError.ERR_NONE, result.rsp);
                            return;
                        }
                    } else {
                        Log.e(TAG, "GetAccessoriesRequest:onResponse failed, ret = " + response.code());
                        ret = getStoreError(response);
                    }
                    Log.d(TAG, "GetAccessoriesRequest:onResponse: Before error cb");
                    client.onGetAccessories(ret, null);
                }

                @Override
                public void onFailure(Call<GetAccessoriesResult> call, Throwable t) {
                    Log.e(TAG, "GetAccessoriesRequest:onFailure: " + t.getMessage());
                    if (retry_count < MAX_RETRIES) {
                        ++retry_count;
                        Log.e(TAG, "GetAccessoriesRequest:onFailure: Retry : " + retry_count);
                        execute(auth_token);

                    } else {
                        Log.e(TAG, "GetAccessoriesRequest:onFailure: Max Retried.");
                        if (client != null)
                            client.onGetAccessories(FrameStoreError.ERR_NETWORK_UNAVAILABLE.setMsg(t.getMessage()), null);
                    }
                }
            });
        }
    }

    /**
     * Fetches the user's subscription details; the payload goes to onGetUserSubscriptionDetails.
     */
    private class GetUserSubscriptionDetailsRequest implements FrameAuthCallbackIf {
        private FrameStoreCallbackIf client;
        private int retry_count = 0;

        public GetUserSubscriptionDetailsRequest(FrameStoreCallbackIf pCb) {
            client = pCb;
        }

        public void onGetToken(FrameAuthError authError, String auth_token) {
            Log.d(TAG, "GetUserSubscriptionDetailsRequest:onGetToken: Entry");
            if (authError != FrameAuthError.AUTH_ERR_NONE) {
                Log.e(TAG, "GetUserSubscriptionDetailsRequest:onGetToken auth_token null");
                if (client != null) {
                    client.onGetUserSubscriptionDetails(FrameStoreError.ERR_AUTH_ERROR.setMsg(authError.getMsg()), null);
                }
                return;
            }

            try {
                execute(auth_token);
            } catch (Exception e) {
                Log.e(TAG, "GetUserSubscriptionDetailsRequest:onGetToken:execute:Exception " + e.getMessage());
                if (client != null)
                    client.onGetUserSubscriptionDetails(FrameStoreError.ERR_INTERNAL_ERROR.setMsg(e.getMessage()), null);
            }
            Log.d(TAG, "GetUserSubscriptionDetailsRequest:onGetToken: Exit");
        }

        void execute(final String auth_token) {
            Log.d(TAG, "GetUserSubscriptionDetailsRequest:execute: Entry");
            getStoreHandle(auth_token).getUserSubscriptionDetails().enqueue(new Callback<GetUserSubscriptionDetailsResult>() {
                @Override
                public void onResponse(Call<GetUserSubscriptionDetailsResult> call, retrofit2.Response<GetUserSubscriptionDetailsResult> response) {
                    if (client == null) {
                        Log.e(TAG, "GetUserSubscriptionDetailsRequest:onResponse: null callback");
                        return;
                    }
                    FrameStoreError ret = FrameStoreError.ERR_INTERNAL_ERROR;
                    // Only 200 with a body is success; a null body sets a descriptive message on
                    // the internal error first.
                    if (response.code() == 200) {
                        GetUserSubscriptionDetailsResult result = response.body();
                        if (result != null) {
                            Log.d(TAG, "GetUserSubscriptionDetailsRequest:onResponse: Before success cb");
                            client.onGetUserSubscriptionDetails(FrameStoreError.ERR_NONE, result.rsp);
                            return;
                        } else {
                            Log.e(TAG, "GetUserSubscriptionDetailsRequest:onResponse: result null");
                            ret.setMsg("GetUserSubscriptionDetailsRequest:onResponse: result null");
                        }
                    } else {
                        Log.e(TAG, "GetUserSubscriptionDetailsRequest:onResponse failed, ret = " + response.code());
                        ret = getStoreError(response);
                    }
                    Log.d(TAG, "GetUserSubscriptionDetailsRequest:onResponse: Before error cb");
                    client.onGetUserSubscriptionDetails(ret, null);
                }

                @Override
                public void onFailure(Call<GetUserSubscriptionDetailsResult> call, Throwable t) {
                    Log.e(TAG, "GetUserSubscriptionDetailsRequest:onFailure : " + t.getMessage());
                    // Up to three retries with the same token before ERR_NETWORK_UNAVAILABLE is
                    // reported.
                    if (retry_count < MAX_RETRIES) {
                        ++retry_count;
                        Log.e(TAG, "GetUserSubscriptionDetailsRequest:onFailure: Retry : " + retry_count);
                        execute(auth_token);

                    } else {
                        Log.e(TAG, "GetUserSubscriptionDetailsRequest:onFailure: Max Retried.");
                        if (client != null)
                            client.onGetUserSubscriptionDetails(FrameStoreError.ERR_NETWORK_UNAVAILABLE.setMsg(t.getMessage()), null);
                    }
                }
            });
        }
    }

    /**
     * Fetches the subscriptions on offer; the payload goes to onGetAvailableSubscriptions.
     */
    private class GetAvailableSubscriptionsRequest implements FrameAuthCallbackIf {
        private FrameStoreCallbackIf client;
        private int retry_count = 0;

        public GetAvailableSubscriptionsRequest(FrameStoreCallbackIf pCb) {
            client = pCb;
        }

        public void onGetToken(FrameAuthError authError, String auth_token) {
            Log.d(TAG, "GetAvailableSubscriptionsRequest:onGetToken: Entry");
            if (authError != FrameAuthError.AUTH_ERR_NONE) {
                Log.e(TAG, "GetAvailableSubscriptionsRequest:onGetToken auth_token null");
                if (client != null) {
                    client.onGetAvailableSubscriptions(FrameStoreError.ERR_AUTH_ERROR.setMsg(authError.getMsg()), null);
                }
                return;
            }

            try {
                execute(auth_token);
            } catch (Exception e) {
                Log.e(TAG, "GetAvailableSubscriptionsRequest:onGetToken:execute:Exception " + e.getMessage());
                if (client != null)
                    client.onGetAvailableSubscriptions(FrameStoreError.ERR_INTERNAL_ERROR.setMsg(e.getMessage()), null);
            }
            Log.d(TAG, "GetAvailableSubscriptionsRequest:onGetToken: Exit");
        }

        void execute(final String auth_token) {
            Log.d(TAG, "GetAvailableSubscriptionsRequest:execute: Entry");
            getStoreHandle(auth_token).getAvailableSubscriptions().enqueue(new Callback<GetAvailableSubscriptionsResult>() {
                @Override
                public void onResponse(Call<GetAvailableSubscriptionsResult> call, retrofit2.Response<GetAvailableSubscriptionsResult> response) {
                    if (client == null) {
                        Log.e(TAG, "GetAvailableSubscriptionsRequest:onResponse: null callback");
                        return;
                    }
                    FrameStoreError ret = FrameStoreError.ERR_INTERNAL_ERROR;
                    // A 200 with a body is passed whole; other statuses are decoded by
                    // getStoreError.
                    if (response.code() == 200) {
                        GetAvailableSubscriptionsResult result = response.body();
                        if (result != null) {
                            Log.d(TAG, "GetAvailableSubscriptionsRequest:onResponse: Before success cb");
                            client.onGetAvailableSubscriptions(FrameStoreError.ERR_NONE, result.rsp);
                            return;
                        } else {
                            Log.e(TAG, "GetAvailableSubscriptionsRequest:onResponse: result null");
                            ret.setMsg("GetAvailableSubscriptionsRequest:onResponse: result null");
                        }
                    } else {
                        Log.e(TAG, "GetAvailableSubscriptionsRequest:onResponse failed, ret = " + response.code());
                        ret = getStoreError(response);
                    }
                    Log.d(TAG, "GetAvailableSubscriptionsRequest:onResponse: Before error cb");
                    client.onGetAvailableSubscriptions(ret, null);
                }

                @Override
                public void onFailure(Call<GetAvailableSubscriptionsResult> call, Throwable t) {
                    Log.e(TAG, "GetAvailableSubscriptionsRequest:onFailure : " + t.getMessage());
                    if (retry_count < MAX_RETRIES) {
                        ++retry_count;
                        Log.e(TAG, "GetAvailableSubscriptionsRequest:onFailure: Retry : " + retry_count);
                        execute(auth_token);

                    } else {
                        Log.e(TAG, "GetAvailableSubscriptionsRequest:onFailure: Max Retried.");
                        if (client != null)
                            client.onGetAvailableSubscriptions(FrameStoreError.ERR_NETWORK_UNAVAILABLE.setMsg(t.getMessage()), null);
                    }
                }
            });
        }
    }

    /**
     * Asks whether the country is supported; the stored country id is used only in log lines, and
     * the query relies on the country added by the header interceptor.
     */
    private class GetCountrySupportRequest implements FrameAuthCallbackIf {
        private FrameStoreCallbackIf client;
        private int retry_count = 0;
        private String country_id;

        public GetCountrySupportRequest(String country_code, FrameStoreCallbackIf pCb) {
            country_id = country_code;
            client = pCb;
        }

        public void onGetToken(FrameAuthError authError, String auth_token) {
            Log.d(TAG, "GetCountrySupportRequest:onGetToken:Entry");
            if (authError != FrameAuthError.AUTH_ERR_NONE) {
                Log.e(TAG, "GetCountrySupportRequest:onGetToken null auth_token");
                if (client != null) {
                    client.onGetCountrySupport(FrameStoreError.ERR_AUTH_ERROR.setMsg(authError.getMsg()), null);
                }
                return;
            }

            try {
                execute(auth_token);
            } catch (Exception e) {
                Log.e(TAG, "GetCountrySupportRequest:onGetToken:execute:Exception: " + e.getMessage());
                if (client != null) {
                    client.onGetCountrySupport(FrameStoreError.ERR_INTERNAL_ERROR.setMsg(e.getMessage()), null);
                }
            }
            Log.d(TAG, "GetCountrySupportRequest:onGetToken:Exit");
        }

        void execute(final String auth_token) {
            Log.d(TAG, "GetCountrySupportRequest:execute  Entry");
            // The REST call takes no argument, so the reply reflects the device-info country in
            // the query string, whatever id the caller gave.
            getStoreHandle(auth_token).getIsCountrySupported().enqueue(new Callback<GetCountrySupportedResult>() {
                @Override
                public void onResponse(Call<GetCountrySupportedResult> call, retrofit2.Response<GetCountrySupportedResult> response) {
                    if (client == null) {
                        Log.e(TAG, "GetCountrySupportRequest:onResponse: null callback");
                        return;
                    }
                    FrameStoreError ret = FrameStoreError.ERR_INTERNAL_ERROR;
                    if (response.code() == 200) {
                        GetCountrySupportedResult result = response.body();
                        if (result != null) {
                            Log.d(TAG, "GetCountrySupportRequest:onRespnse Before success cb");
                            client.onGetCountrySupport(FrameStoreError.ERR_NONE, result.rsp);
                            return;
                        } else {
                            ret.setMsg("onResponse : result null");
                        }
                    } else {
                        Log.e(TAG, "GetCountrySupportRequest:onResponse failed, ret = " + response.code());
                        ret = getStoreError(response);
                    }
                    Log.d(TAG, "GetCountrySupportRequest:onRespnse Before error cb");
                    client.onGetCountrySupport(ret, null);
                }

                @Override
                public void onFailure(Call<GetCountrySupportedResult> call, Throwable t) {
                    Log.e(TAG, "GetCountrySupportRequest:onFailure : " + t.getMessage());
                    // Retries follow the same limit as the other requests; the stored id appears
                    // in the retry log only.
                    if (retry_count < MAX_RETRIES) {
                        ++retry_count;
                        Log.e(TAG, "GetCountrySupportRequest:onFailure: CategoryId : " + country_id + " : Retry : " + retry_count);
                        execute(auth_token);
                    } else {
                        Log.e(TAG, "GetCountrySupportRequest:onFailure: CategoryId : " + country_id + " Max Retried.");
                        if (client != null) {
                            client.onGetCountrySupport(FrameStoreError.ERR_NETWORK_UNAVAILABLE.setMsg(t.getMessage()), null);
                        }
                    }
                }
            });
        }
    }

    //
    // ----------------	Common Response Containers -------------------------
    //

    public abstract class BaseStoreResponse {
        /**
         * Status string shared by the response subclasses; Gson fills it from the JSON key of the
         * same name.
         */
        public String status;

        /**
         * The handlers in this class pass rsp to the caller without calling isValid, so any check
         * is left to the caller.
         */
        public abstract boolean isValid();
    }

    /**
     * Gson maps these public fields by name, so renaming one stops it from being filled from the
     * reply.
     */
    public class BillingInfo {
        public String title;
        public String product_id;
        public String price;
        public String currency;
    }

    //
    // ----------------	GET Categories -------------------------
    //

    public class GetCategoriesResult {
        /**
         * Each Result class wraps the payload under the JSON key rsp; the handlers pass this
         * field, not the wrapper, to the caller.
         */
        public GetCategoriesResponse rsp;
    }

    public class GetCategoriesResponse extends BaseStoreResponse {
        public List<Category> category;
        /**
         * count is an int here but a String in some other responses; each field's type has to
         * match what Gson can read from that reply.
         */
        public int count;
        public String update_dt;

        @Override
        public boolean isValid() {
            // True only for a non-null, non-empty category list.
            return (category != null) && !category.isEmpty();
        }
    }

    public class Category {
        public String content_count;
        public String order;
        public int index;
        public String id;
        public String type;
        public String update_date;
        /**
         * Each entry is one language's name for the category, keyed by lang_cd.
         */
        public List<name> name;
    }

    /**
     * One localized name: lang_cd gives the language and the name field the text.
     */
    public class name {
        public int index;
        public String lang_cd;
        public String name;
    }

    //
    // ---------------- Get Category Content IDs -----------------
    //

    public class GetCategoryContentIDsResult {
        public GetCategoryContentIDsResponse rsp;
    }

    public class GetCategoryContentIDsResponse extends BaseStoreResponse {
        public String count;
        public List<ContentID> content;

        @Override
        public boolean isValid() {
            // True only when the content list is present and has at least one entry.
            return (content != null) && !content.isEmpty();
        }
    }

    /**
     * One content reference; all four fields, index included, are read as strings.
     */
    public class ContentID {
        public String index;
        public String version;
        public String order;
        public String id;
    }

    //
    // ----------------	Get Artist -------------------------
    //

    public class GetArtistsResults {
        public GetArtistResponse rsp;
    }

    public class GetArtistResponse extends BaseStoreResponse {
        public int count;
        public List<Artist> artist;

        @Override
        public boolean isValid() {
            // True only when the artist list is present and non-empty.
            return (artist != null) && !artist.isEmpty();
        }
    }

    public class Artist {
        public String index;
        public String artist_name;
        public String artist_id;
    }
    //
    // ----------------	Get Artist Content IDs -------------------------
    //

    public class GetArtistContentIDsResult {
        public GetArtistContentIDsResponse rsp;
    }

    /**
     * Echoes the artist's id and name with the list of that artist's contents.
     */
    public class GetArtistContentIDsResponse extends BaseStoreResponse {
        public int count;
        public String artist_name;
        public String artist_id;
        public List<ArtistContentID> contents;

        @Override
        public boolean isValid() {
            // True only when the contents list is present and non-empty.
            return ((contents != null) && !contents.isEmpty());
        }
    }

    /**
     * One content of an artist, with its id, name and category type.
     */
    public class ArtistContentID {
        public String index;
        public String content_id;
        public String content_name;
        public String category_type;
    }

    //
    // ----------------	GET Content URLS -------------------------
    //
    public class GetContentURLsResult {
        public GetContentURLsResponse rsp;
    }

    public class GetContentURLsResponse extends BaseStoreResponse {
        public String content_url;
        public String content_key;
        public String masterkey_id;

        @Override
        public boolean isValid() {
            return false;
        }
    }

    //
    // ----------------	GET Content Details -------------------------
    //

    public class GetContentDetailsResult {
        public GetContentDetailsResponse rsp;
    }

    /**
     * The details for the requested ids come as a list of the shared Content type, passed to the
     * caller whole.
     */
    public class GetContentDetailsResponse extends BaseStoreResponse {
        public int count;
        public List<Content> list;

        @Override
        public boolean isValid() {
            // True only when the list is present and non-empty.
            return (list != null) && !list.isEmpty();
        }
    }

    //
    // ----------------	Get Account Info (pruchased Art work ids) -------------------------
    //

    public class GetAccountInfoResult {
        public GetAccountInfoResponse rsp;
    }

    public class GetAccountInfoResponse extends BaseStoreResponse {
        public String count;
        public List<PurchasedContent> content;

        @Override
        public boolean isValid() {
            return false;
        }
    }

    /**
     * One content id with its purchased field, both read as strings.
     */
    public class PurchasedContent {
        public String id;
        public String purchased;
    }

    //
    // ----------------	Get Promotions ------------------------
    //

    public class GetPromotionsResult {
        public GetPromotionsResponse rsp;
    }

    /**
     * Promotions use the shared FrameServerPromotion type along with version and template fields.
     */
    public class GetPromotionsResponse extends BaseStoreResponse {
        public String count;
        public String version;
        public String template_id;
        public List<FrameServerPromotion> promotions;

        @Override
        public boolean isValid() {
            // True only when the promotions list is present and non-empty.
            return (promotions != null) && !promotions.isEmpty();
        }
    }

    //
    // ----------------	Get Accessories  ------------------------
    //

    public class GetAccessoriesResult {
        public GetAccessoriesResponse rsp;
    }

    public class GetAccessoriesResponse extends BaseStoreResponse {
        public int count;
        /**
         * Accessories use the shared FrameServerAccessory type.
         */
        public List<FrameServerAccessory> accessory;

        @Override
        public boolean isValid() {
            // True only when the accessory list is present and non-empty.
            return (accessory != null) && !accessory.isEmpty();
        }
    }

    //
    // ----------------	Get User Subscription Details ----------------------
    //

    public class GetUserSubscriptionDetailsResult {
        public GetUserSubscriptionDetailsResponse rsp;
    }

    /**
     * Every field, including isSubscribed and free_trial_available, is read as a String, so
     * callers compare text rather than booleans or numbers.
     */
    public class GetUserSubscriptionDetailsResponse extends BaseStoreResponse {
        public String id;
        public String title;
        public String price;
        public String duration;
        public String renewal_date;
        public String currency;
        public String description;
        public String isSubscribed;
        public String free_trial_available;

        @Override
        public boolean isValid() {
            return true;
        }
    }

    //
    // ---------------- Get Available Subscription ----------------------
    //

    public class GetAvailableSubscriptionsResult {
        public GetAvailableSubscriptionsResponse rsp;
    }


    /**
     * Lists the offered subscriptions with a count and update date, both read as strings.
     */
    public class GetAvailableSubscriptionsResponse extends BaseStoreResponse {
        public String count;
        public String update_dt;
        public List<Subscription> subscription;

        @Override
        public boolean isValid() {
            return true;
        }
    }

    /**
     * One offered subscription; price, duration and free_trial_duration are strings as sent by the
     * server.
     */
    public class Subscription {
        public String index;
        public String id;
        public String price;
        public String title;
        public String duration;
        public String update_dt;
        public String currency;
        public String free_trial_duration;
    }
    //
    //---------------Get If Country Supported ----------------------
    //

    public class GetCountrySupportedResult {
        public GetCountrySupportedResultDetail rsp;
    }


    /**
     * Does not extend BaseStoreResponse, so it has no isValid; it declares its own status and a
     * result string.
     */
    public class GetCountrySupportedResultDetail {
        public String status;
        public String result;
    }
}
