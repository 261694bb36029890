/*
 * Gets an authentication token for the connected TV's frame service and hands it to callers
 * through FrameAuthCallbackIf callbacks. getAuthToken answers at once from a cached, unexpired
 * token; otherwise it queues the callback and starts one worker thread. The worker fetches the
 * auth and then the store service domain lists from the provisioning host. continueGetToken then
 * sends a certificate signing request if the client certificate is not valid, and finally requests
 * the token. Each step is an asynchronous Retrofit call that starts the next step from its
 * response callback, so the auth list is loaded before the store list and both before any token
 * request. doSuccessCallbacks and doErrorCallbacks end a run by draining the shared callback list
 * and clearing the in-progress flag, so a later call can start a new run.
 */
package com.samsung.multiscreen.msf20.frameTv.frameTVServer.auth;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.multiscreen.devices.DeviceManager;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import okhttp3.Interceptor;
import okhttp3.Interceptor.Chain;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Singleton reached through getInstance; the constructor is private, so every caller shares one
 * token cache, one pair of domain lists and one pending-callback list.
 */
public class FrameAuthenticator {

    static private FrameAuthenticator instance = null;
    /**
     * Static helpers set by getInstance. Once set, they are kept for all later calls whatever
     * Context is passed, and every request path below reads them.
     */
    static private DeviceInfoHelper devInfoInst = null;
    static private CertificateHelper certHelperInst = null;
    private String sec_key_stg = "SEC_KEY_STG_PLACEHOLDER_00000000";  // 32 bytes
    /**
     * Key for AES_Encrypt, AES_Decrypt and getRequestHash. getBytes on this 32-character string
     * gives 32 bytes, which SecretKeySpec turns into a 256-bit AES key.
     */
    private String sec_key = "SEC_KEY_PLACEHOLDER_000000000000";      //  32 bytes
    private String base_prov_service_url_stg = "https://gpmstg.provisioning.example/";
    // The provisioning host is a setting (e.g. -Dframe.provisioning.url=http://127.0.0.1:8090/ for the stand-in store).
    private String base_prov_service_url = System.getProperty("frame.provisioning.url", "https://gpm.provisioning.example/");
    /**
     * The two service names are compared with equals to pick mAuthServiceDomains or
     * mStoreServiceDomains; any other name is treated as unknown.
     */
    private String auth_service_name = "sas";
    public String store_service_name = "frame";
    /**
     * getHostnameVerifier checks the TLS session against this fixed name, not against the host
     * being connected to.
     */
    private static final String TRUSTED_AUTH_SERVER_DOMAIN_NAME = "provisioning.example";

    /**
     * Compared with GetTokenResult.rsp and GetServiceDomainsResponse.stat to decide whether a 200
     * response carries usable data.
     */
    private String JSON_RSP_OK = "ok";

    /**
     * Stay null until a service domain response for that service arrives. getHost reads only the
     * first entry, while getServiceDomainName searches by serviceName.
     */
    private List<ServiceInfo> mAuthServiceDomains = null;
    private List<ServiceInfo> mStoreServiceDomains = null;

    private final static String TAG = "FrameAuthenticator";
    /**
     * The Z field gives a numeric zone offset such as +0000. This format is used for the LocalTime
     * header and for the CSR request hash.
     */
    private String LOCAL_TIME_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";
    /**
     * Parses AuthToken.expired in isTokenValid. Unlike the local-time format, it has no dashes
     * between year, month and day.
     */
    private String TOKEN_EXPIRY_DATE_FORMAT = "yyyyMMdd'T'HH:mm:ssZ";

    /**
     * Only used in getAuthError, to log the parsed server error as readable JSON.
     */
    Gson mGson = new GsonBuilder()
            .setPrettyPrinting()
            .create();

    /**
     * Each null check is separate, so a helper that is still null is created again on a later
     * call.
     */
    public static FrameAuthenticator getInstance(Context context) {
        Log.d(TAG,"getInstance Entry");
        if(instance == null) {
            instance = new FrameAuthenticator();
        }
        if (devInfoInst == null) {
            devInfoInst = DeviceInfoHelper.getInstance(context);
        }
        if(certHelperInst == null) {
            certHelperInst = CertificateHelper.getInstance(context);
        }
        Log.d(TAG,"getInstance Exit");
        return instance;
    }

    private FrameAuthenticator() {
    }

    /**
     * Gson fills this from the token response with value still encrypted. DecryptToken builds a
     * copy whose value is the plain token. isTokenValid checks both expiry fields.
     */
    public class AuthToken {
        public String value;
        public String type;
        public String expired;
        public String expired_unixtime;

        public AuthToken(String val, String ty, String expir, String exp_uxt) {
            value = val;
            type = ty;
            expired = expir;
            expired_unixtime = exp_uxt;
        }
    }

    /**
     * serviceDomain holds a URL string. getHost extracts its host for the Host header, and
     * getServiceDomainName returns it whole as a Retrofit base URL.
     */
    public class ServiceInfo {
        public String serviceDomain;
        public String serviceName;
    }

    public class GetTokenErrorMessage {
        public String code;
        public String value;
    }

    /**
     * When rsp equals "ok", only the first entry of atoken is used; otherwise the first entry of
     * message is turned into a FrameAuthError.
     */
    public class GetTokenResult {
        public String rsp;
        List<FrameAuthenticator.AuthToken> atoken;
        List<FrameAuthenticator.GetTokenErrorMessage> message;
    }

    public class GetServiceDomainsResponse {
        public String stat;
        public String countryCode;
        public List<ServiceInfo> serviceInfoList;
    }

    /**
     * Mirrors the JSON shape, in which an outer rsp object wraps stat, countryCode and the list.
     */
    public class GetServiceDomainsRequestResult {
        public GetServiceDomainsResponse rsp;
    }

    public class FrameError {
        public String code;
        public String msg;

        public FrameError(String cd, String message) {
            code = cd;
            msg = message;
        }
    }

    public class FrameServerResponse {
        public String stat;
        public FrameError err;
        public String desc;

        public FrameServerResponse(String status, FrameError error, String description) {
            stat = status;
            err = error;
            desc = description;
        }
    }

    /**
     * Same shape as a server error body. getAuthError parses error bodies into it, and
     * doGetTokenRequest builds one from a failed token result, so mapAuthError gets both cases in
     * one form with stat "fail" and an empty desc.
     */
    public class FrameServerError {
        public FrameServerResponse rsp;

        public FrameServerError(String code, String message) {
            this.rsp = new FrameServerResponse("fail", new FrameError(code, message), "");
        }
    }


    /**
     * Guarded by this object's monitor through the synchronized helpers. A drain method copies it
     * and clears it in a single critical section.
     */
    private List<FrameAuthCallbackIf> pending_requests = new ArrayList<>();
    /**
     * Written from the Retrofit response callback and read by getAuthToken and doSuccessCallbacks.
     */
    private AuthToken mToken = null;
    /**
     * Makes the test and set of isAuthPending and the worker start a single step. The drain
     * methods also take lock before this, the same order getAuthToken uses when it calls
     * isAuthInProgress inside lock.
     */
    private Object lock = new Object();
    private boolean isAuthPending = false;
    private synchronized void addToPendingRequests(FrameAuthCallbackIf faci) {
        pending_requests.add(faci);
    }
    private synchronized boolean isAuthInProgress() {
        Log.d(TAG, "isAuthInProgress = " + (isAuthPending?"true":"false"));
        return isAuthPending;
    }
    private synchronized void setAuthInProgress() {
        Log.d(TAG, "setAuthInProgress");
        isAuthPending = true;
    }
    private synchronized void resetAuthInProgress() {
        Log.d(TAG, "resetAuthInProgress");
        isAuthPending = false;
    }

    /**
     * If the cached token is valid, the callback runs at once on the caller's thread. Otherwise it
     * runs later, from whichever thread drains the pending list.
     */
    public void getAuthToken(FrameAuthCallbackIf faci) {
        Log.d(TAG, "getAuthToken:Entry");
        if(faci == null ) {
            Log.e(TAG, "getAuthToken : Invalid Params");
            return;
        }

        if(isTokenValid() == true) {
            Log.d(TAG, "getAuthToken:Token Valid. Before cb");
            faci.onGetToken(FrameAuthError.AUTH_ERR_NONE, mToken.value);
            return;
        }

        Log.d(TAG, "getAuthToken:Adding cb to List");
        // The callback is queued before the in-progress check. If a run drains before this add,
        // isAuthPending has already been cleared in the same critical section, so the check below
        // starts a new worker and the callback is not lost.
        addToPendingRequests(faci);

        synchronized (lock) {
            if (isAuthInProgress() == false) {
                Log.d(TAG, "getAuthToken:isAuthInProgress() is false. Starting thread");
                setAuthInProgress();
                // Only one worker starts per run. Callers that arrive while isAuthPending is true
                // just wait in pending_requests.
                new Thread(worker).start();
            }
        }
    }

    /**
     * Runs only the first missing step and returns; the later steps are started from the Retrofit
     * response callbacks. If both domain lists are cached, it goes straight to continueGetToken.
     * The catch blocks cover exceptions thrown while building a request, such as a base URL
     * Retrofit rejects.
     */
    private Runnable worker =new Runnable() {
        @Override
        public void run() {
            Log.d(TAG,"worker_thread:run Entry");
            boolean isSvcDomnAvaiAuth = isServiceDomainAvailable(auth_service_name);
            if(isSvcDomnAvaiAuth == false) {
                try {
                    doGetServiceDomainsRequest(auth_service_name);
                } catch(Exception e) {
                    Log.e(TAG,"getAuthToken:doGetServiceDomainsRequest:auth Exception: "+e.getMessage());
                    doErrorCallbacks(FrameAuthError.AUTH_ERR_INTERNAL_ERROR.setMsg(e.getMessage()));
                }
            }
            else {
                boolean isSvcDomnAvaiStore = isServiceDomainAvailable(store_service_name);
                if (isSvcDomnAvaiStore == false) {
                    try {
                        doGetServiceDomainsRequest(store_service_name);
                    } catch(Exception e) {
                        Log.e(TAG,"getAuthToken:doGetServiceDomainsRequest:store Exception: "+e.getMessage());
                        doErrorCallbacks(FrameAuthError.AUTH_ERR_INTERNAL_ERROR.setMsg(e.getMessage()));
                    }
                } else {
                    continueGetToken();
                }
            }
            Log.d(TAG,"worker_thread:run Exit");
        }
    } ;

    private void doErrorCallbacks(FrameAuthError err) {
        Log.e(TAG, "doErrorCallbacks:Entry err : "+err.getMsg());
        List<FrameAuthCallbackIf> callbacks;
        synchronized (lock) {
            synchronized (this) {
                // Copying the list, clearing it and resetting the flag together means a callback
                // added after the copy finds no run in progress and starts a new one.
                callbacks = new ArrayList<>(pending_requests);
                pending_requests.clear();
                resetAuthInProgress();
            }
        }
        // Callbacks run outside both locks, so a callback that calls getAuthToken again can queue
        // itself and start a fresh run without blocking.
        for(FrameAuthCallbackIf faci : callbacks) {
            // The token is null on every error path.
            faci.onGetToken(err, null);
        }
        Log.d(TAG, "doErrorCallbacks:Exit");
    }

    private void  doSuccessCallbacks() {
        Log.d(TAG, "doSuccessCallbacks:Entry");
        List<FrameAuthCallbackIf> callbacks;
        synchronized (lock) {
            synchronized (this) {
                callbacks = new ArrayList<>(pending_requests);
                pending_requests.clear();
                resetAuthInProgress();
            }
        }
        for(FrameAuthCallbackIf faci : callbacks) {
            // mToken is assigned in doGetTokenRequest just before this runs, so each queued caller
            // gets the same token value.
            faci.onGetToken(FrameAuthError.AUTH_ERR_NONE, mToken.value);
        }
        Log.d(TAG, "doSuccessCallbacks:Exit");
    }

    public String getLocalTime() {
        SimpleDateFormat sdf = new SimpleDateFormat(LOCAL_TIME_DATE_FORMAT, Locale.US);
        String currentDateandTime = sdf.format(new Date());
        if (currentDateandTime == null) {
            Log.e(TAG, "getLocalTime : Failed to get currentDateandTime");
            currentDateandTime = null;
        }
        return currentDateandTime;
    }

    /**
     * Returns only the host part of the first domain entry, dropping scheme, port and path. The
     * interceptors put it in the Host header. It returns null for an unknown name, an empty list
     * or an unparsable URL.
     */
    public String getHost(String name) {
        List<ServiceInfo> svcDomnlist;
        if(name.equals(auth_service_name)) {
            svcDomnlist = mAuthServiceDomains;
        }
        else if(name.equals(store_service_name)){
            svcDomnlist = mStoreServiceDomains;
        }
        else {
            Log.e(TAG, "getHost : Invalid serviceName : "+name);
            return null;
        }

        if(svcDomnlist == null || svcDomnlist.size() == 0 || svcDomnlist.get(0).serviceDomain == null) {
            Log.e(TAG, "getHost : svcDomainList not available");
            return null;
        }
        try {
            String svcDomain = svcDomnlist.get(0).serviceDomain;
            URL url = new URL(svcDomain);
            String host = url.getHost();
            return host;
        }
        catch (MalformedURLException e) {
            e.printStackTrace();
            Log.e(TAG, "getHost : " + e.getMessage());
            return null;
        }
    }

    /**
     * The first entry whose serviceName matches wins. The result is used as a Retrofit base URL,
     * so it must end with '/'.
     */
    public String getServiceDomainName(String svc_name) {
        if(svc_name == null)  {
            Log.e(TAG, "getServiceDomainName : Invalid serviceName ");
            return null;
        }

        List<ServiceInfo> svcDomnlist;
        if(svc_name.equals(auth_service_name)) {
            svcDomnlist = mAuthServiceDomains;
        }
        else if(svc_name.equals(store_service_name)){
            svcDomnlist = mStoreServiceDomains;
        }
        else {
            Log.e(TAG, "getServiceDomainName: Unsupported serviceName : "+svc_name);
            return null;
        }
        for(int i = 0; i < svcDomnlist.size(); i ++) {
            if (svcDomnlist.get(i).serviceName.equals(svc_name)) {
                return svcDomnlist.get(i).serviceDomain;
            }
        }
        Log.e(TAG, "getServiceDomainName: serviceName : "+svc_name+" not found in list");
        return null;
    }
    /**
     * Uses a fixed 16-byte IV of zeros, so both sides can process the data without sending an IV.
     * PKCS5 padding rounds up to the next 16-byte block: 20 bytes of text become 32 bytes of
     * ciphertext and 44 Base64 characters. Base64.DEFAULT also adds line breaks. Any exception
     * makes it return null.
     */
    public String AES_Encrypt(String plainText)
    {
        try
        {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            SecretKeySpec keySpec = new SecretKeySpec(sec_key.getBytes(), "AES");
            byte[] iv = new byte[16];
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(iv));
            byte[] b = cipher.doFinal(plainText.getBytes("UTF-8"));
            byte[] encryptedText=Base64.encode(b, Base64.DEFAULT);
            String str=new String(encryptedText);
            return str;
        }catch(Exception e)
        {
            e.printStackTrace();
            System.out.println("Error while encrypting: " + e.toString());
            return null;
        }
    }

    /**
     * Walks back from the end while the byte is zero, then copies the rest. For example, {0x41,
     * 0x42, 0, 0} gives i = 2 and returns {0x41, 0x42}.
     */
    public static byte[] removeTrailingNulls(byte[] input) {
        int i = input.length;
        // Find the end of the content (where the 0x00 starts)
        while (input[i - 1] == 0) {
            i--;
        }
        // Create new array with the relevant content
        byte[] stripped = new byte[i];
        System.arraycopy(input, 0, stripped, 0, i);
        return stripped;
    }

    /**
     * NoPadding leaves the zero bytes that fill the last block in the output, and
     * removeTrailingNulls cuts them off. The decoded input must be a whole number of 16-byte
     * blocks, or doFinal throws and null is returned. The bytes are read back with the platform
     * default charset.
     */
    public String AES_Decrypt(String secretText)
    {
        try
        {
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            SecretKeySpec keySpec = new SecretKeySpec(sec_key.getBytes(), "AES");
            byte[] iv = new byte[16];
            cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(iv));
            byte[] b = cipher.doFinal(Base64.decode(secretText.getBytes("UTF-8"), Base64.DEFAULT));
            b = removeTrailingNulls(b);
            String str=new String(b);
            return str;
        }catch(Exception e)
        {
            e.printStackTrace();
            System.out.println("Error while Decrypting: " + e.toString());
            return null;
        }
    }

    /**
     * Encrypts the device-info string from DeviceInfoHelper. The Base64 result becomes the
     * form-encoded body of the token request. It returns null if either step fails.
     */
    private String getTokenRequestBody() {
        String getTokenRequestDevInfoStr = devInfoInst.getDevInfoForTokenRequest();
        if(getTokenRequestDevInfoStr == null) {
            Log.e(TAG, "getTokenRequestBody: getDevInfoForTokenRequest failed");
            return  null;
        }
        String encData = AES_Encrypt(getTokenRequestDevInfoStr);
        if(encData == null) {
            Log.e(TAG, "getTokenRequestBody : AES_Encrypt failed");
            return null;
        }
        return encData;
    }
    public HostnameVerifier getHostnameVerifier() {
                return new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        HostnameVerifier hv =
                                HttpsURLConnection.getDefaultHostnameVerifier();
                                if(hv == null){
                                    Log.e(TAG, "getHostnameVerifier: hv null");
                                    return false;
                                }
                            // The hostname argument only appears in the log. The result depends on
                            // whether the session's peer certificate matches
                            // TRUSTED_AUTH_SERVER_DOMAIN_NAME, as judged by the platform default
                            // verifier.
                            boolean result=hv.verify(TRUSTED_AUTH_SERVER_DOMAIN_NAME, session);
                            if (!result) {
                                Log.e(TAG, "Host Name Verify failed : Expected - " + TRUSTED_AUTH_SERVER_DOMAIN_NAME + " Hostname " + hostname);
                            } else {
                                Log.d(TAG, "Host Name Verify success : Expected - " + TRUSTED_AUTH_SERVER_DOMAIN_NAME + " Hostname " + hostname);
                            }
                            return result;
                    }
                };
    }

    /**
     * Builds a new OkHttpClient and Retrofit instance on each call. The client uses the SSL
     * context and hostname verifier from this class. The base URL comes from the auth service
     * domain list, so that list must already be loaded.
     */
    private void doGetTokenRequest() {
        Log.d(TAG,"doGetTokenRequest Entry");
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

        Interceptor interceptor = new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request original = chain.request();
                // The headers are computed when each request is sent, not when the interceptor is
                // built.
                Request request = original.newBuilder()
                        .addHeader("Host",getHost(auth_service_name))
                        .addHeader("FirmCode",devInfoInst.getFirmware_code())
                        .addHeader("DeviceType",devInfoInst.getDeviceType())
                        .build();
                return chain.proceed(request);
            }
        };

        SSLContext sslContext = CertificateHelper.getSSLContext(null ,null);
        if(sslContext == null) {
            Log.e(TAG, "doGetTokenRequest: getSSLContext failed");
            doErrorCallbacks(FrameAuthError.AUTH_ERR_INTERNAL_ERROR.setMsg("getSSLContext failed"));
            return;
        }
        // The header interceptor is added before the logging interceptor, so the logger sees the
        // added headers. At BASIC level it logs only the request and response lines.
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .sslSocketFactory(sslContext.getSocketFactory())
                .hostnameVerifier(getHostnameVerifier())
                .addInterceptor(logging)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getServiceDomainName(auth_service_name))
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient)
                .build();

        FrameAuthRestIf fari = retrofit.create(FrameAuthRestIf.class);

        RequestBody rb = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), getTokenRequestBody());

        Call<GetTokenResult> getTokenResultCall = fari.getToken(rb);

        getTokenResultCall.enqueue(new Callback<GetTokenResult>() {
            @Override
            public void onResponse(Call<GetTokenResult> call, retrofit2.Response<GetTokenResult> response) {
                Log.d(TAG, "doGetTokenRequest:onResponse Entry");
                // Stays the internal error unless a branch below replaces it. Its message is set
                // to explain which step failed.
                FrameAuthError err = FrameAuthError.AUTH_ERR_INTERNAL_ERROR;

                if (response.code() == 200) {
                    GetTokenResult tokenResult = response.body();

                    // A 200 status alone is not success. The body's rsp must also equal "ok", and
                    // the token must decrypt.
                    if (tokenResult.rsp.equals(JSON_RSP_OK)) {
                        // mToken is replaced even when decryption fails, so it becomes null and
                        // isTokenValid then reports false.
                        mToken = DecryptToken(tokenResult.atoken);

                        if(mToken != null) {
                            // Single fn to call cb's
                            Log.d(TAG, "doGetTokenRequest:onResponse: Before success cb");
                            doSuccessCallbacks();
                            return;
                        }
                        err.setMsg("doGetTokenRequest:onResponse: DecryptToken failed");
                    }
                    else {
                        if (tokenResult.message  == null) {
                            err.setMsg("doGetTokenRequest:onResponse Not Okay. Null message");
                        }
                        else {
                            Log.e(TAG, "doGetTokenRequest:onResponse Not Okay : Code - " + tokenResult.message.get(0).code +
                                    " Value - " + tokenResult.message.get(0).value);
                            // Only the first server message is mapped. Any further entries are
                            // ignored.
                            err = FrameAuthError.mapAuthError(new FrameServerError(tokenResult.message.get(0).code, tokenResult.message.get(0).value));
                        }
                    }
                }
                else {
                    Log.e(TAG, "doGetTokenRequest:onResponse failed, ret = " + response.code());
                    // For non-200 replies, the error body is parsed into FrameServerError using
                    // this same Retrofit's Gson converter.
                    err = getAuthError(retrofit, response);
                }

                Log.d(TAG, "doGetTokenRequest:onResponse: Before error cb");
                doErrorCallbacks(err);
            }

            @Override
            public void onFailure(Call<GetTokenResult> call, Throwable t) {
                // onFailure covers network or I/O failure before any HTTP response, so it reports
                // AUTH_ERR_NETWORK_UNAVAILABLE with the exception's message.
                FrameAuthError err = FrameAuthError.AUTH_ERR_NETWORK_UNAVAILABLE;
                Log.e(TAG, "doGetTokenRequest:onFailure: " + t.getMessage());
                doErrorCallbacks(err.setMsg(t.getMessage()));
            }
        });
}

    /**
     * Decrypts only the first token in the list. type, expired and expired_unixtime are copied
     * unchanged into a new AuthToken.
     */
    private AuthToken DecryptToken(List<AuthToken> tokenList) {
        AuthToken dencAuthToken;
        AuthToken atok = tokenList.get(0);
        if(atok == null) {
            Log.e(TAG, "DecryptToken : No tokens in the list");
            return null;
        }
        String decToken = AES_Decrypt(atok.value);
        if(decToken == null) {
            Log.e(TAG, "DecryptToken : AES_Decrypt failed");
            return null;
        }

        dencAuthToken = new AuthToken(decToken, atok.type,
                atok.expired,
                atok.expired_unixtime);

        return dencAuthToken;
    }
    private boolean isTokenValid() {
        if(mToken == null) {
            Log.e(TAG, "isTokenValid: token null");
            return false;
        }
        // expired_unixtime is in seconds and Date takes milliseconds. For example, "120" becomes
        // 120000 ms.
        long tokenExpiryDateUnix = Long.parseLong(mToken.expired_unixtime) * 1000;
        Date exp_date_unix = new Date(tokenExpiryDateUnix);

        SimpleDateFormat sdf = new SimpleDateFormat(TOKEN_EXPIRY_DATE_FORMAT, Locale.US);
        Date exp_date_str = null;
        try {
            exp_date_str = sdf.parse(mToken.expired);
        } catch (ParseException e) {
            e.printStackTrace();
            Log.e(TAG, "isTokenValid:Exception " + e.getMessage());
            return false;
        }
        Date curDate = new Date();
        // Both expiry forms must still be in the future. If either has passed, or the string form
        // fails to parse, a new token is fetched.
        if (exp_date_unix.before(curDate) || exp_date_str.before(curDate)) {
            Log.d(TAG, "Token Expired : cur_time : "+curDate+" exp_date_unix : "+
                    exp_date_unix+" exp_date_str : "+exp_date_str);
            return false;
        }
        return true;
    }

    /**
     * Available means the list for that service is non-null and non-empty. An unknown service name
     * gives false.
     */
    private boolean isServiceDomainAvailable(String svc_name) {
        if(svc_name.equals(auth_service_name)) {
            if(mAuthServiceDomains != null && mAuthServiceDomains.size() != 0)
                return true;
        }
        else if(svc_name.equals(store_service_name)) {
            if(mStoreServiceDomains != null && mStoreServiceDomains.size() != 0)
                return true;
        }
        else {
            Log.e(TAG, "isServiceDomainAvailable: Unknown serviceName " + svc_name);
        }
        return false;
    }

    private void continueGetToken() {
        Log.d(TAG, "continueGetToken:Entry");
        // An invalid client certificate sends the flow through doCsrRequest, which calls
        // doGetTokenRequest itself after the certificate is saved. A valid one goes straight to
        // the token request.
        boolean isCertValid = certHelperInst.isClientAuthCertValid();
        try {
            if (isCertValid == false) {
                doCsrRequest();
            } else {
                doGetTokenRequest();
            }
        } catch (Exception e) {
            Log.e(TAG, "continueGetToken:" + ((isCertValid == false) ? "doCsrRequest" : "doGetTokenRequest") + ":Exception " + e.getMessage());
            doErrorCallbacks(FrameAuthError.AUTH_ERR_INTERNAL_ERROR.setMsg(e.getMessage()));
        }
        Log.d(TAG, "continueGetToken:Exit");
    }

    /**
     * Writes each byte as two lowercase hex digits, high nibble first. For example, 0xFF gives
     * "ff" and 0x0A gives "0a", so a 16-byte MD5 digest becomes 32 characters.
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            // Masking with 0xFF turns a negative byte such as -1 into 255 before the nibbles are
            // split, so both array indexes stay within 0–15.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    public final static char[] hexArray = "0123456789abcdef".toCharArray();

    /**
     * MD5 over the CSR body, then the key bytes, then the time string, in that order. The receiver
     * has to hash the same sequence to match. It returns null only if MD5 is unavailable.
     */
    public String getRequestHash(String strTime) {
        byte[] digest = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(certHelperInst.getCsrBody());
            md.update(sec_key.getBytes());
            md.update(strTime.getBytes());
            digest = md.digest();
            return bytesToHex(digest);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends the CSR bytes from CertificateHelper as the body. The headers carry a hash of that
     * body, the key and the local time, next to the time itself.
     */
    public void doCsrRequest() {
        Log.d(TAG,"doCsrRequest:Entry ");
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

        // Taken once and kept final, so the LocalTime header and the time inside the Req hash are
        // the same string.
        final String local_time = getLocalTime();

        Interceptor interceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();
                Request request = original.newBuilder()
                        .addHeader("Host",getHost(auth_service_name))
                        .addHeader("AppKey", devInfoInst.getFirmware_code())
                        .addHeader("Req", getRequestHash(local_time))
                        .addHeader("LocalTime",local_time)
                        .addHeader("FirmCode",devInfoInst.getFirmware_code())
                        .addHeader("DeviceType",devInfoInst.getDeviceType())
                        .build();
                return chain.proceed(request);
            }
        };

        // Unlike doGetTokenRequest, this client adds no custom SSL context or hostname verifier.
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .addInterceptor(logging)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getServiceDomainName(auth_service_name))
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient)
                .build();

        FrameAuthRestIf fari = retrofit.create(FrameAuthRestIf.class);

        byte[] certBodyBytes = certHelperInst.getCsrBody();
        // This null check comes after the client is built but before any network call, so a
        // missing CSR body fails the whole run at once.
        if(certBodyBytes == null) {
            Log.e(TAG, "doCsrRequest:getCsrBody failed");
            doErrorCallbacks(FrameAuthError.AUTH_ERR_INTERNAL_ERROR.setMsg("doCsrRequest:getCsrBody failed"));
            return;
        }

        RequestBody rb = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), certBodyBytes);

        Call<ResponseBody> csrResponseCall = fari.sendCertSignRequest(rb);

        csrResponseCall.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                        Log.d(TAG, "doCsrRequest:onResponse: Entry ");
                        FrameAuthError err = FrameAuthError.AUTH_ERR_INTERNAL_ERROR;
                        if (response.code() == 200) {
                            try {
                                ResponseBody cert = response.body();
                                // On a 200 reply, the response body text is the certificate.
                                // saveCertificate returns the error used for the run.
                                String certStr = cert.string(); // save cert here
                                err = certHelperInst.saveCertificate(certStr);
                                if(err == FrameAuthError.AUTH_ERR_NONE) {
                                    Log.d(TAG, "doCsrRequest:onResponse: Before  doGetTokenRequest");
                                    // The token request starts straight from this callback,
                                    // without going back through the worker, so isAuthPending
                                    // stays set until the token step drains the callbacks.
                                    doGetTokenRequest();
                                    return;
                                }
                                Log.e(TAG, "doCsrRequest:onResponse: saveCertificate failed. err = " + err.getMsg());
                            } catch (Exception e) {
                                e.printStackTrace();
                                err.setMsg("doCsrRequest:onResponse:Exception:"+e.getMessage());
                            }
                        }
                        else {
                            // A non-200 reply here is not parsed through getAuthError. The error
                            // only records the status code.
                            err.setMsg("doCsrRequest:onResponse failed, ret = " + response.code());
                        }

                        Log.d(TAG, "doCsrRequest:onResponse: Before error cb");
                        doErrorCallbacks(err);
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Log.e(TAG, "doCsrRequest:onFailure: " + t.getMessage());
                        // Network failure on this request is reported as AUTH_ERR_INTERNAL_ERROR,
                        // not as AUTH_ERR_NETWORK_UNAVAILABLE.
                        doErrorCallbacks(FrameAuthError.AUTH_ERR_INTERNAL_ERROR.setMsg(t.getMessage()));
                    }
                });
    }


    /**
     * Asks the provisioning host for the domain list of one service, using the connected TV's
     * country code. Its response callback goes on to the store lookup or to continueGetToken,
     * which is how the worker's single step grows into the full sequence.
     */
    public void doGetServiceDomainsRequest(String svr_name) {
        Log.d(TAG,"doGetServiceDomainsRequest:Entry : svc_name : "+svr_name);
        // Logging
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

        OkHttpClient httpClient = new OkHttpClient.Builder()
                .addInterceptor(logging)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(base_prov_service_url)
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient)
                .build();

        FrameAuthRestIf fari = retrofit.create(FrameAuthRestIf.class);

        DeviceManager dm = SmartViewApplication.getInstance().getDeviceManager();
        if(dm == null) {
            Log.e(TAG, "getDeviceManager failed");
            doErrorCallbacks(FrameAuthError.AUTH_ERR_INTERNAL_ERROR.setMsg("doGetServiceDomainsRequest:getDeviceManager failed"));
            return;
        }

        String countryCode = dm.getConnectedTvCountryCode();
        // A null or empty country code ends the run before any request is sent.
        if(countryCode == null || countryCode.isEmpty()) {
            Log.e(TAG, "doGetServiceDomainsRequest : getTvCountryCode failed");
            doErrorCallbacks(FrameAuthError.AUTH_ERR_INTERNAL_ERROR.setMsg("doGetServiceDomainsRequest : getTvCountryCode failed"));
            return;
        }

        Call<GetServiceDomainsRequestResult> getServiceDomainsRequestCall = fari.getServiceDomains(countryCode,svr_name);

        getServiceDomainsRequestCall.enqueue(new Callback<GetServiceDomainsRequestResult>() {
            @Override
            public void onResponse(Call<GetServiceDomainsRequestResult> call, retrofit2.Response<GetServiceDomainsRequestResult> response) {
                Log.d(TAG, "doGetServiceDomainsRequest:onResponse:Entry");
                FrameAuthError err = FrameAuthError.AUTH_ERR_INTERNAL_ERROR;

                if (response.code() == 200) {
                    GetServiceDomainsRequestResult res = response.body();

                    // A service name that matches neither list stores nothing but still falls
                    // through to the store check below.
                    if (res.rsp.stat.equals(JSON_RSP_OK)) {
                        if(svr_name.equals(auth_service_name)) {
                            mAuthServiceDomains = res.rsp.serviceInfoList;
                            if(mAuthServiceDomains == null || mAuthServiceDomains.size() == 0){
                                Log.e(TAG, "GetServiceURLsRequestResponse : Empty Auth Service Domain List ");
                                doErrorCallbacks(FrameAuthError.AUTH_ERR_UNEXPECTED_SERVER_DATA.setMsg("GetServiceURLsRequestResponse:Empty Auth Service Domain List"));
                                return;
                            }
                        }
                        else if(svr_name.equals(store_service_name)) {
                            mStoreServiceDomains = res.rsp.serviceInfoList;
                            if(mStoreServiceDomains == null || mStoreServiceDomains.size() == 0) {
                                Log.e(TAG, "GetServiceURLsRequestResponse : Empty Store Service Domains List "  );
                                doErrorCallbacks(FrameAuthError.AUTH_ERR_UNEXPECTED_SERVER_DATA.setMsg("etServiceURLsRequestResponse : Empty Store Service Domains List"));
                                return;
                            }
                        }

                        // After the auth list arrives, this calls itself for the store list. After
                        // the store list arrives, it goes on to continueGetToken. The store
                        // request runs on the callback thread of the auth response.
                        boolean isSvcDomnAvaiStore = isServiceDomainAvailable(store_service_name);
                        if(isSvcDomnAvaiStore == false) {
                            Log.d(TAG, "doGetServiceDomainsRequest:onResponse: Before doGetServiceDomainsRequest(store)");
                            doGetServiceDomainsRequest(store_service_name);
                            return;
                        }
                        else {
                            Log.d(TAG, "doGetServiceDomainsRequest:onResponse: Before continueGetToken");
                            continueGetToken();
                            return;
                        }
                    } else {
                        err.setMsg("GetServiceURLsRequest != "+JSON_RSP_OK);
                    }
                }
                else {
                    Log.e(TAG, "GetServiceURLsRequestResponse:onResponse failed, ret = " + response.code());
                    // Non-200 replies are parsed through getAuthError, the same way as the token
                    // request.
                    err = getAuthError(retrofit, response);
                }
                Log.d(TAG, "doGetServiceDomainsRequest:onResponse: Before error cb");
                doErrorCallbacks(err);
            }

            @Override
            public void onFailure(Call<GetServiceDomainsRequestResult> call, Throwable t) {
                FrameAuthError err = FrameAuthError.AUTH_ERR_NETWORK_UNAVAILABLE;
                Log.e(TAG, "GetServiceURLsRequest onFailure : "+t.getMessage());
                doErrorCallbacks(err.setMsg(t.getMessage()));
            }
        });
    }

    /**
     * Parses the error body with the Retrofit instance that made the call, so the same Gson
     * settings apply. Any parse exception, including one from a missing error body, gives
     * AUTH_ERR_INTERNAL_ERROR.
     */
    private FrameAuthError getAuthError(Retrofit retrofit, retrofit2.Response response){
        Log.d(TAG,"getAuthError:Entry:");
        FrameAuthError err;
        try {
            Converter<ResponseBody, FrameAuthenticator.FrameServerError> converter =
                    retrofit.responseBodyConverter(FrameAuthenticator.FrameServerError.class, new Annotation[0]);
            FrameAuthenticator.FrameServerError errorResp = converter.convert(response.errorBody());
            Log.d(TAG, "Server Error : " + mGson.toJson(errorResp));
            err = FrameAuthError.mapAuthError(errorResp);
        } catch(Exception e) {
            e.printStackTrace();
            err = FrameAuthError.AUTH_ERR_INTERNAL_ERROR;
        }
        Log.d(TAG,"getAuthError:Exit");
        return err;

    }
}
