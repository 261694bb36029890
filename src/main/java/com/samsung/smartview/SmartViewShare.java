/*
 * Process-wide singleton that brings up and tears down the companion stack. It checks the caller's
 * inputs, sets up logging, stores the context and starts the Twonky media service, then builds the
 * HTTP client, the pairing service that uses it, and the AppCore manager that delivers discovery
 * events. Other classes reach the shared pieces through getInstance and its getters and setters:
 * the context, AppCore manager, current TV info, pairing data and HTTP client. mIsInitialized
 * gates refreshDiscovery, deInitializeSmartViewShare, checkExtraButtonSupport and
 * stopSmartViewService, so those calls do nothing useful until initialization has succeeded.
 */
package com.samsung.smartview;

import android.content.Context;
import android.content.Intent;

import com.samsung.companion.CompanionContext;
import com.samsung.companion.ServiceRegistry;
import com.samsung.smartview.service.SmartViewService;
import com.samsung.smartview.service.common.AppCache;
import com.samsung.smartview.service.msf.MSF2016TVService;
import com.samsung.smartview.service.pairing.PairingInfo;
import com.samsung.smartview.service.pairing.api.SecurePairingApi;
import com.samsung.smartview.service.twonky.TwonkyService;
import com.samsung.smartview.util.CompatibilityUtils;
import com.samsung.smartview.util.UtilsContextMaintainer;
import com.samsung.smartview.util.logging.CompanionAndroidHandler;
import com.samsung.smartview.util.logging.LoggingUtil;
import com.samsung.smartview.volley.FileLoadingService;
import com.sec.android.app.qwertyremocon.rccore.TVINFO;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.params.HttpParams;

public class SmartViewShare implements CompanionContext {

    private final String CLASS_NAME = SmartViewShare.class.getSimpleName();

    private final Logger logger = Logger.getLogger(SmartViewShare.class.getName());

    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static SmartViewShare smartViewShare = new SmartViewShare();
    private Context mContext;
    private String mDeviceName;
    private AppCoreManager mAppCoreManager;
    private TVRemoconEventListener mTVRemoconEventListener;
    private IDeviceDiscoveryCallbacks mDeviceDiscoveryCallbacks;
    private TwonkyService mTwonkyService;
    private TVINFO mTvInfo;
    private CompanionHttpClient httpClient;
    private CompanionPairingService companionPairingService;
    private static final String APPLICATION_NAME = "com.samsung.smartviewad";
    /**
     * Static, so the same cache survives deinitialization and any later reinitialization of the
     * singleton.
     */
    private static AppCache mAppCache = new AppCache();
    private PairingInfo mPairingInfo;
    private final String HTTP_AGENT = "http.agent";
    private MSF2016TVService msf2016TVService = null;
    /**
     * Set only after every setup step has succeeded, and cleared first thing in
     * deInitializeSmartViewShare.
     */
    private boolean mIsInitialized = false;
    private ServiceRegistry serviceRegistry;
    private FileLoadingService mFileLoadingService;
    
    private SmartViewShare() {
        serviceRegistry = new ServiceRegistryImpl();
    }    

    public static SmartViewShare getInstance() {
        return smartViewShare;
    }
    
    /**
     * This method will give status if SmartViewShare has been initialized.
     * @return the mIsInitialized
     */
    public boolean isInitialized() {
        return mIsInitialized;
    }

    public TwonkyService getTwonkyService() {
        return mTwonkyService;
    }

    public void setTwonkyService(TwonkyService twonkyService) {
        mTwonkyService = twonkyService;
    }

    /**
     * Idempotent: a second call while initialized skips all setup and returns true, ignoring the
     * new arguments. It returns false when context, deviceName or callbacks is null, or when
     * TwonkyService.init fails. In both cases mIsInitialized stays false, so the call can be
     * repeated. After a Twonky failure, the logging setup, context and callbacks already stored
     * stay in place.
     */
    public boolean initializeSmartViewShare(Context context, String deviceName, IDeviceDiscoveryCallbacks callbacks, boolean isRelease) {
        logger.entering(CLASS_NAME, "initializeSmartViewShare mIsInitialized " + mIsInitialized);
            boolean returnValue = false;
            if (!mIsInitialized){
                if(context == null || deviceName == null || callbacks == null) {
                    logger.warning("Required params not passed");
                    logger.exiting(CLASS_NAME,  "initializeSmartViewShare mIsInitialized " + mIsInitialized);
                    return returnValue;
                }
                // With isRelease false, debug mode lets every level through for the
                // "com.samsung.smartviewad" logger tree and keeps the root at WARNING. A release
                // build turns the root off and keeps only warnings for that tree.
                AppBuildConfig.DEBUG = !(isRelease);
                LoggingUtil.resetRootHandler(new CompanionAndroidHandler());


                // Different Log level for SDK release and debugging.
                if (AppBuildConfig.DEBUG) {                
                    Logger.getLogger("").setLevel(Level.WARNING);
                    Logger.getLogger("com.samsung.smartviewad").setLevel(Level.ALL);
                } else{
                    Logger.getLogger("").setLevel(Level.OFF);
                    Logger.getLogger("com.samsung.smartviewad").setLevel(Level.WARNING);
                }       
                
                CompatibilityUtils.context = context;
                UtilsContextMaintainer.update(context);
                setContext(context);
                mDeviceName = deviceName;
                mDeviceDiscoveryCallbacks = callbacks;
                // Twonky is built from mContext, which setContext has just stored.
                mTwonkyService = new TwonkyService(mContext);
                
                if(!mTwonkyService.init()) {
                    logger.warning("TwonkyService init failed");
                    logger.exiting(CLASS_NAME,  "initializeSmartViewShare mIsInitialized " + mIsInitialized);
                    return returnValue;
                }
                
                // Order matters here. The pairing service is handed httpClient, so the client must
                // exist first. The AppCore listener is built from mDeviceDiscoveryCallbacks, which
                // is set above.
                setUpCompanionHttpClient();
                setUpPairingService();
                setUpAppCore();
                mIsInitialized = true;
            }
            else{
                logger.fine("initializeSmartViewShare already initialized, No Processing done, returning true");
            }
            returnValue = true;
            logger.exiting(CLASS_NAME,  "initializeSmartViewShare mIsInitialized " + mIsInitialized);
            return returnValue;
    }

    public Context  getContext() {
        return mContext;
    }

    private void setContext(Context context) {
        mContext = context;
    }

    private void setUpAppCore() {        
        logger.entering(CLASS_NAME, "setUpAppCore");
        mTVRemoconEventListener = new TVRemoconEventListener(mDeviceDiscoveryCallbacks);
        mAppCoreManager = new AppCoreManager(mContext, mTVRemoconEventListener);
        mAppCoreManager.initializeAppCore();
        logger.exiting(CLASS_NAME, "setUpAppCore");
    }
    
    private void setUpCompanionHttpClient() {
        logger.entering(CLASS_NAME, "setUpCompanionHttpClient");
        // System.getProperty returns null when the property is unset, and that null is passed to
        // the client as is.
        String userAgent = System.getProperty(HTTP_AGENT);
        logger.fine("userAgent " + userAgent);

        HttpParams httpClientParams = ApplicationProperties.getHttpClientParams();

        httpClient = new CompanionHttpClient(userAgent, httpClientParams);
        httpClient.enableCurlLogging();
        logger.exiting(CLASS_NAME, "setUpCompanionHttpClient");

    }
    
    private void setUpPairingService() {
        logger.entering(CLASS_NAME, "setUpPairingService");
        SecurePairingApi securePairingServiceApi = new SecurePairingApi();
        securePairingServiceApi.load();
        companionPairingService = new CompanionPairingService(CompatibilityUtils.getDevice().getDeviceId() , "12345", securePairingServiceApi, httpClient);
        logger.exiting(CLASS_NAME, "setUpPairingService");
    }

    public AppCoreManager getAppcoreManager() {
        return mAppCoreManager;
    }

    public TVINFO getTvInfo() {
        return mTvInfo;
    }

    public void setTvInfo(TVINFO tvInfo) {
        this.mTvInfo = tvInfo;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public MSF2016TVService getMSF2016TVService() {
        return msf2016TVService;
    }

    public void setMSF2016TVService(MSF2016TVService tVService) {
        msf2016TVService = tVService;
    }

    public CompanionHttpClient getHttpClient() {
        return httpClient;
    }

    public void setHttpClient(CompanionHttpClient httpClient) {
        this.httpClient = httpClient;
    }

    public CompanionPairingService getCompanionPairingService() {
        return companionPairingService;
    }

    public void setCompanionPairingService(CompanionPairingService companionPairingService) {
        this.companionPairingService = companionPairingService;
    }

    public PairingInfo getPairingInfo() {
        return mPairingInfo;
    }

    public void setPairingInfo(PairingInfo pairingInfo) {
        mPairingInfo = pairingInfo;
    }

    public AppCache getAppCache() {
        return mAppCache;
    }

    /**
     * The loader of local thumbnails, created on first use; null before the first initialization.
     */
    public synchronized FileLoadingService getmFileLoadingService() {
        // Synchronized so that concurrent first calls create only one FileLoadingService.
        // deInitializeSmartViewShare does not clear mContext, so the loader can still be created
        // after teardown.
        if (mFileLoadingService == null && mContext != null) {
            mFileLoadingService = new FileLoadingService(mContext);
        }
        return mFileLoadingService;
    }

    public boolean isSupportedTV(String modelName) {
        return false;
    }
    
    /**
     * Refreshes the discovery data through the AppCore manager.
     */
    public void refreshDiscovery() {
        // The guard matters because mAppCoreManager is null before the first successful
        // initialization.
        if(mIsInitialized) {
            mAppCoreManager.refreshDiscovery();
        }
        else{
            logger.warning("refresh Discovery Aborted!!! mIsInitialized: " + mIsInitialized);
        }
    }
    
    public void deInitializeSmartViewShare() {
        logger.entering(CLASS_NAME, "deInitializeSmartViewShare mIsInitialized " + mIsInitialized);
        // Does nothing unless initialized. The flag is cleared before teardown, so guarded methods
        // stop acting at once. Fields are not nulled: the next initializeSmartViewShare replaces
        // the Twonky service, HTTP client, pairing service and AppCore manager with new instances.
        if(mIsInitialized){
            mIsInitialized = false;
            mAppCoreManager.deInitializeAppCore();
            MultiScreenController.getInstance().cancelCheckExtraButtonSupport();
            MultiScreenController.getInstance().resetEdenData();
            MultiScreenController.getInstance().resetService();
            mContext.stopService(new Intent (mContext, SmartViewService.class));
            // The closed client is still returned by getHttpClient until the next initialization
            // replaces it.
            httpClient.close();
        }
        logger.exiting(CLASS_NAME,  "deInitializeSmartViewShare mIsInitialized " + mIsInitialized);
    }
    
    public void checkExtraButtonSupport(IExtraButtonSupport listener) {
        if(listener == null) {
            return;
        }
        // The listener is never called unless initialized with a TV set whose model year is 5 or
        // more. For example, a TV with model year 4 skips the check entirely.
        if(mIsInitialized && mTvInfo != null && mTvInfo.m_nModelYear >= 5) {
            MultiScreenController.getInstance().checkExtraButtonSupport(mContext, listener);
        }
    }
    
    public void stopSmartViewService() {
        logger.entering(CLASS_NAME,  "stopSmartViewService mIsInitialized " + mIsInitialized);
        // The guard matters because mContext is null before the first initialization gets past its
        // parameter check.
        if(mIsInitialized) {
            mContext.stopService(new Intent (mContext, SmartViewService.class));
        }
        logger.exiting(CLASS_NAME,  "stopSmartViewService");
    }
}
