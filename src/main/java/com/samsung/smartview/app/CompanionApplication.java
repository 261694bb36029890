/*
 * Holds the app's process-wide state: a keyed service registry that getSystemService checks before
 * the platform, plus flags and activity references shared across screens. onCreate builds the
 * registry, registers lifecycle callbacks and starts three thumbnail jobs on a fixed pool.
 * onApplicationStart fills the registry once per launch, guarded by isAppLaunched.
 * onApplicationExit tears down only after exitApplication() has set the exit flag: it sends a
 * usage-time KPI event, clears the registry and ends the process. Setup order matters, because the
 * pairing service reads back the HTTP client registered just before it, and exit reads the
 * startTime that the KPI setup records.
 */
package com.samsung.smartview.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;

import com.samsung.companion.CompanionContext;
import com.samsung.companion.ServiceRegistry;
import com.samsung.companion.ServiceRegistryItem;
import com.samsung.smartview.ApplicationProperties;
import com.samsung.smartview.CompanionHttpClient;
import com.samsung.smartview.CompanionPairingService;
import com.samsung.smartview.ServiceRegistryImpl;
import com.samsung.smartview.kpi.KpiService;
import com.samsung.smartview.kpi.SmartViewConstants;
import com.samsung.smartview.multimedia.MultiMediaService;
import com.samsung.smartview.partymode.control.MultiScreenController;
import com.samsung.smartview.service.common.AppCache;
import com.samsung.smartview.service.msf.MSF2016TVService;
import com.samsung.smartview.service.pairing.api.SecurePairingApi;
import com.samsung.smartview.service.twonky.TwonkyService;
import com.samsung.smartview.service.widget.ToastServiceImpl;
import com.samsung.smartview.ui.dialog.CachedDialogListeners;
import com.samsung.smartview.ui.multimedia.controller.queue.MultiMediaQueueTimer;
import com.samsung.smartview.ui.pincode.PairingActivity;
import com.samsung.smartview.util.CompatibilityUtils;
import com.samsung.smartview.util.MediaUtils;
import com.samsung.smartview.util.UtilsContextMaintainer;
import com.samsung.smartview.util.logging.CompanionAndroidHandler;
import com.samsung.smartview.util.logging.LoggingUtil;
import com.samsung.smartview.volley.FileLoadingService;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.params.HttpParams;

public class CompanionApplication extends Application implements CompanionContext
{
    private static final String CLASS_NAME = CompanionApplication.class.getSimpleName();
    private static final String APPLICATION_NAME = "com.samsung.smartview";
    /**
     * Sized to match the three thumbnail tasks submitted in onCreate, so all three can run at
     * once.
     */
    private static final int THREAD_COUNT = 3;
    /**
     * Delay in milliseconds (40 seconds) before progressBarRunnable runs after handleProgressbar
     * posts it.
     */
    private static final int LAUNCH_PARTY_MODE_TIMEOUT = 40000;

    // ~~ Log initializations
    static
    {
        // Runs once when the class loads, before onCreate. The root logger is switched off, and
        // loggers under the application's package namespace, this class's included, get WARNING
        // unless a more specific level is set. So the info and fine calls below normally print
        // nothing.
        LoggingUtil.resetRootHandler(new CompanionAndroidHandler());
        Logger.getLogger("").setLevel(Level.OFF);
        Logger.getLogger(APPLICATION_NAME).setLevel(Level.WARNING);
    }

    private final Logger logger = Logger.getLogger(CompanionApplication.class.getName());

    /**
     * compareAndSet on this flag lets startup run once per launch and teardown once per exit, even
     * if either is called repeatedly or from several threads.
     */
    final AtomicBoolean isAppLaunched = new AtomicBoolean(false);

    ServiceRegistry serviceRegistry;

    /**
     * Set only by exitApplication(). onApplicationExit does nothing while this is false. It is
     * volatile so a write from one thread is seen by another.
     */
    private volatile boolean exitApplication;

    private final String HTTP_AGENT = "http.agent";

    private AudioManager mAudioManager;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the application,
     * so delayed posts run on that thread.
     */
    private Handler mHandler = new Handler();

    private boolean isProgressbarShown = false;

    private boolean isConnectSuccess = false;

    private boolean isConnectError = false;

    private AppCoreManager appCoreManager;

    /**
     * Volatile so other threads see the fresh instance that cleanAppCache swaps in.
     */
    private volatile AppCache appCache = new AppCache();

    private Activity multiMediaActivity = null;

    private Activity partyModeActivity = null;

    private final ExecutorService executorService = Executors.newFixedThreadPool(THREAD_COUNT);

    private KpiService kpiServiceLogSender;

    private Activity mGuideActivity;
    
    private volatile String startTime;

    private MSF2016TVService msf2016TVService;

    @Override
    public void onCreate()
    {
        logger.entering(CLASS_NAME, "onCreate");
        super.onCreate();
        UtilsContextMaintainer.update(this);
        serviceRegistry = new ServiceRegistryImpl();
        logBuildInfo();
        registerActivityLifecycleCallbacks();
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // The three tasks run on pool threads, off the thread running onCreate, and may finish in
        // any order.
        MediaUtils.setMemoryCache();

        executorService.submit(new PhotoThumbnailTask(this));
        executorService.submit(new VideoThumbnailTask(this));
        executorService.submit(new MusicThumbnailTask(this));
    }

    /**
     * Replaces the cache instead of emptying it. Code still holding the old instance keeps its
     * contents, while later getAppCache calls get an empty cache.
     */
    void cleanAppCache()
    {
        logger.info("Cleaning app cache...");
        this.appCache = new AppCache();
    }

    public AppCache getAppCache()
    {
        return this.appCache;
    }

    void onApplicationStart()
    {
        // Only the call that flips the flag from false to true does the setup. Later calls are
        // no-ops until onApplicationExit flips it back.
        if (isAppLaunched.compareAndSet(false, true))
        {
            // Clears any exit request left from an earlier launch, so a later onApplicationExit
            // does not tear down until a new request is made.
            exitApplication = false;
            logger.entering(CLASS_NAME, "onApplicationStart");
            setUpKpiService();
            setUpWiFiService();
            setUpCompanionHttpClient();
            setUpDeviceDiscoveryService();
            setUpPairingService();
            serviceRegistry.putIfAbsent("com.samsung.companion.TWONKY_CONTROLLER", new TwonkyService(this));
            // Resolved through getSystemService with the controller key registered above, so the
            // multimedia key maps to that same object (or whichever one was already there), cast
            // to MultiMediaService.
            serviceRegistry.putIfAbsent("com.samsung.companion.MULTI_MEDIA_SERVICE",
                (MultiMediaService) this.getSystemService("com.samsung.companion.TWONKY_CONTROLLER"));
            serviceRegistry.putIfAbsent("com.samsung.companion.MULTI_MEDIA_QUEUE_TIMER", new MultiMediaQueueTimer(getApplicationContext()));
            serviceRegistry.putIfAbsent("com.samsung.companion.TOAST_SERVICE", new ToastServiceImpl());
            serviceRegistry.putIfAbsent("com.samsung.companion.COMPANION_CACHED_DIALOG_LISTENERS", new CachedDialogListeners());
            serviceRegistry.putIfAbsent("com.samsung.companion.FILE_LOADING_SERVICE", new FileLoadingService(this));
        }
    }

    private void setUpKpiService()
    {
        ServiceRegistryItem kpiService = new KpiService(getApplicationContext(), "smartview_mobile");
        // putIfAbsent returns non-null when a service already exists under the key. The existing
        // one stays registered and the new instance is shut down.
        if (serviceRegistry.putIfAbsent("com.samsung.companion.APP_KPI_SERVICE", kpiService) != null)
        {
            kpiService.shutdownRegistryItem();
        }
        kpiServiceLogSender = (KpiService) kpiService;
        // The configuration file is loaded on a separate thread. startTime is set before that
        // thread starts and is read later by applicationTotalUsageTime.
        startTime = kpiServiceLogSender.getCurrentDateTime();
        // Config loading and the app-start event run on their own thread, in that order, so the
        // event is sent only after the configuration file is loaded.
        Thread thread = new Thread(new Runnable()
        {

            @Override
            public void run()
            {
                kpiServiceLogSender.initConfigurationFile();
                logger.info("initConfigurationFile done");
                kpiServiceLogSender.sendLog(SmartViewConstants.KPI_EVENT.EVENT_APP_START.id,
                    SmartViewConstants.KPI_EVENT.EVENT_APP_START.name, "");
            }
        });
        thread.start();
    }

    private void setUpWiFiService()
    {
        CompanionWifiManager wifiManager = new CompanionWifiManager(getApplicationContext());
        // init() runs only when this instance was actually stored. If a manager is already
        // registered, the new one is dropped without being initialised.
        if (serviceRegistry.putIfAbsent("com.samsung.companion.WIFI_SERVICE", wifiManager) == null)
        {
            wifiManager.init();
        }
    }

    private void setUpCompanionHttpClient()
    {
        // System.getProperty returns null when the property is not set, so the client may receive
        // a null agent.
        String userAgent = System.getProperty(HTTP_AGENT);
        logger.fine("userAgent " + userAgent);

        HttpParams httpParams = ApplicationProperties.getHttpClientParams();

        CompanionHttpClient httpClient = new CompanionHttpClient(userAgent, httpParams);
        httpClient.enableCurlLogging();

        if (serviceRegistry.putIfAbsent("com.samsung.companion.COMPANION_HTTP_CLIENT", httpClient) != null)
        {
            httpClient.shutdownRegistryItem();
        }
    }

    private void setUpDeviceDiscoveryService()
    {
        ServiceRegistryItem discoveryService = new CompanionDeviceDiscoveryService(this);
        if (serviceRegistry.putIfAbsent("com.samsung.companion.DISCOVERY_SERVICE", discoveryService) != null)
        {
            discoveryService.shutdownRegistryItem();
        }
    }

    private void setUpPairingService()
    {
        SecurePairingApi pairingSdkService = new SecurePairingApi();
        // Relies on setUpCompanionHttpClient having run first. It gets whichever client the
        // registry holds, which may be an earlier one rather than the one just built.
        CompanionHttpClient httpClient = (CompanionHttpClient) serviceRegistry.getService("com.samsung.companion.COMPANION_HTTP_CLIENT");
        pairingSdkService.load();
        ServiceRegistryItem pairingService = new CompanionPairingService(CompatibilityUtils.getDevice().getDeviceId(), "12345",
            pairingSdkService, httpClient);
        if (serviceRegistry.putIfAbsent("com.samsung.companion.PAIRING_SERVICE", pairingService) != null)
        {
            pairingService.shutdownRegistryItem();
        }
    }

    public MultiMediaService setUpMultiMediaService()
    {
        logger.info("setUpMultiMediaService");
        MultiMediaService mmService;
        // If no multimedia service is registered, it is resolved through the controller key and
        // registered together with a queue timer. Otherwise the registered instance is returned
        // unchanged.
        if (this.serviceRegistry.getService("com.samsung.companion.MULTI_MEDIA_SERVICE") == null)
        {
            mmService = (MultiMediaService) this.getSystemService("com.samsung.companion.TWONKY_CONTROLLER");
            this.serviceRegistry.putIfAbsent("com.samsung.companion.MULTI_MEDIA_SERVICE", mmService);
            this.serviceRegistry.putIfAbsent("com.samsung.companion.MULTI_MEDIA_QUEUE_TIMER", new MultiMediaQueueTimer(getApplicationContext()));
        }
        else
        {
            mmService = (MultiMediaService) this.serviceRegistry.getService("com.samsung.companion.MULTI_MEDIA_SERVICE");
        }
        return mmService;
    }

    public void setUpAppCoreManager(AppCoreManager appCoreManager)
    {
        // initializeAppCore runs only for the manager that wins the registry slot. The field is
        // assigned regardless, so getAppCoreManager returns the last manager passed in, even if
        // the registry holds an earlier one.
        if (this.serviceRegistry.putIfAbsent("com.samsung.companion.APP_CORE_MANAGER", appCoreManager) == null)
        {
            appCoreManager.initializeAppCore();
        }
        this.appCoreManager = appCoreManager;
    }

    public AppCoreManager getAppCoreManager()
    {
        return this.appCoreManager;
    }

    void onApplicationExit()
    {
        logger.entering(CLASS_NAME, "onApplicationExit");
        // Needs both an exit request and a launched app. Because of the short circuit,
        // isAppLaunched is left untouched when no exit was requested. A successful compareAndSet
        // makes a second call a no-op.
        if (exitApplication && isAppLaunched.compareAndSet(true, false))
        {
            // Sent before the registry is cleared. It uses the kpiServiceLogSender field, so it
            // depends on setUpKpiService having run during this launch.
            applicationTotalUsageTime();
            FileLoadingService fileLoadingService = (FileLoadingService) this.serviceRegistry
                .getService("com.samsung.companion.FILE_LOADING_SERVICE");
            if (fileLoadingService != null)
            {
                fileLoadingService.clearCacheDir(getApplicationContext());
            }
            cancelPartyModeSupportTask();
            cancelExtraButtonSupportTask();

            serviceRegistry.clear();
            logger.fine("serviceRegistry.clear() done");
            logger.exiting(CLASS_NAME, "onApplicationExit");
            // Ends the process, so the exiting log below is reached only when the teardown
            // condition fails.
            System.exit(0);
        }
        logger.exiting(CLASS_NAME, "onApplicationExit");
    }

    @Override
    public Object getSystemService(String name)
    {
        Object service = null;
        // Guards calls made before onCreate assigns the registry, which then go straight to the
        // platform.
        if (serviceRegistry != null)
        {
            service = serviceRegistry.getService(name);
        }
        // Registry entries take precedence. For example, the WIFI_SERVICE key returns the
        // registered CompanionWifiManager, while Context.AUDIO_SERVICE is not in the registry and
        // falls through to the platform's AudioManager.
        if (service == null)
        {
            service = super.getSystemService(name);
        }
        return service;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Repeats the update done in onCreate so the maintained context reflects the new
        // configuration.
        UtilsContextMaintainer.update(this);
        logger.info("configuration changed...");
    }

    public void exitApplication()
    {
        this.exitApplication = true;
    }

    private class CompanionActivityLifecycleCallbacks implements ActivityLifecycleCallbacks
    {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState)
        {
            // Opening the pairing screen cancels any pending party-mode support check on the
            // shared controller.
            if (activity instanceof PairingActivity)
            {
                cancelPartyModeSupportTask();
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity)
        {
            // Requests a garbage collection each time an activity is destroyed, and again whenever
            // an activity saves its state.
            System.gc();
        }

        @Override
        public void onActivityPaused(Activity activity)
        {
        }

        @Override
        public void onActivityResumed(Activity activity)
        {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState)
        {
            System.gc();
        }

        @Override
        public void onActivityStarted(Activity activity)
        {
        }

        @Override
        public void onActivityStopped(Activity activity)
        {
        }
    }

    private class MusicThumbnailTask implements Runnable
    {
        private WeakReference<CompanionApplication> mApplication;

        private MusicThumbnailTask(CompanionApplication application)
        {
            mApplication = new WeakReference<CompanionApplication>(application);
        }

        @Override
        public void run()
        {
            MediaUtils.createMusicAlbumArts(mApplication.get().getApplicationContext());
        }
    }

    private class VideoThumbnailTask implements Runnable
    {
        private WeakReference<CompanionApplication> mApplication;

        private VideoThumbnailTask(CompanionApplication application)
        {
            mApplication = new WeakReference<CompanionApplication>(application);
        }

        @Override
        public void run()
        {
            MediaUtils.createVideoThumbnails(mApplication.get().getApplicationContext());
        }
    }

    private class PhotoThumbnailTask implements Runnable
    {
        private WeakReference<CompanionApplication> mApplication;

        private PhotoThumbnailTask(CompanionApplication application)
        {
            mApplication = new WeakReference<CompanionApplication>(application);
        }

        @Override
        public void run()
        {
            MediaUtils.createPhotoThumbnails(mApplication.get().getApplicationContext());
        }
    }

    /**
     * Builds a semicolon-separated payload from startTime, the current time and the duration
     * computed between them. For start S, end E and duration D the event carries
     * "ast=S;aet=E;adu=D".
     */
    public void applicationTotalUsageTime()
    {
        String endTime = kpiServiceLogSender.getCurrentDateTime();
        long duration = kpiServiceLogSender.getTotalTimeSpent(startTime, endTime);

        StringBuffer temp = new StringBuffer();

        temp.append("ast=" + startTime + ";");
        temp.append("aet=" + endTime + ";");
        temp.append("adu=" + duration);

        kpiServiceLogSender.sendLog(SmartViewConstants.KPI_EVENT.EVENT_USAGE_TIME.id,
            SmartViewConstants.KPI_EVENT.EVENT_USAGE_TIME.name, temp.toString());
    }

    private void logBuildInfo()
    {
        logger.info("MANUFACTURER:" + android.os.Build.MANUFACTURER);
        logger.info("DEVICE:" + android.os.Build.DEVICE);
        logger.info("MODEL:" + android.os.Build.MODEL);
        logger.info("PRODUCT:" + android.os.Build.PRODUCT);
    }

    private void registerActivityLifecycleCallbacks()
    {
        registerActivityLifecycleCallbacks(new CompanionActivityLifecycleCallbacks());
    }

    /**
     * Delegates to the process-wide MultiScreenController singleton, the same one that the cancel
     * methods below stop.
     */
    public void checkPartyModeRequest(Context context)
    {
        MultiScreenController.getInstance().checkPartyModeSupport(context);
    }

    public void checkExtraButtonRequest(Context context)
    {
        MultiScreenController.getInstance().checkExtraButtonSupport(context);
    }

    private void cancelPartyModeSupportTask()
    {
        MultiScreenController.getInstance().cancelCheckPartyModeSupport();
    }

    private void cancelExtraButtonSupportTask()
    {
        MultiScreenController.getInstance().cancelCheckExtraButtonSupport();
    }

    private Runnable progressBarRunnable = new Runnable()
    {

        @Override
        public void run()
        {
        }
    };

    public void handleProgressbar()
    {
        // Each call queues another delayed run. Posting twice without removal yields two runs.
        mHandler.postDelayed(progressBarRunnable, LAUNCH_PARTY_MODE_TIMEOUT);
    }

    public void removeProgressbarhandler()
    {
        // removeCallbacks drops every pending post of this runnable. The progress and connect
        // flags are then reset together, so a new attempt starts from a clean state.
        mHandler.removeCallbacks(progressBarRunnable);
        isProgressbarShown = false;
        isConnectError = false;
        isConnectSuccess = false;
    }

    public void setProgressbarShowing(boolean isShowing)
    {
        this.isProgressbarShown = isShowing;
    }

    public boolean isProgressShown()
    {
        return isProgressbarShown;
    }

    /**
     * Plain flag setters and getters with no synchronisation. Callers are expected to use them
     * from the same thread as the handler above.
     */
    public void connectSuccess(boolean isConnect)
    {
        isConnectSuccess = isConnect;
    }

    public void connectError(boolean isError)
    {
        isConnectError = isError;
    }

    public boolean isConnectSuccess()
    {
        return isConnectSuccess;
    }

    public boolean isConnectError()
    {
        return isConnectError;
    }

    public void setGuideActivity(Activity activity)
    {
        mGuideActivity = activity;
    }

    public Activity getGuideActivity()
    {
        return mGuideActivity;
    }

    public void setMultiMediaActivity(Activity multiMediaActivity)
    {
        this.multiMediaActivity = multiMediaActivity;
    }

    public Activity getMultiMediaActivity()
    {
        return this.multiMediaActivity;
    }

    public void setPartyModeActivity(Activity partyModeActivity)
    {
        this.partyModeActivity = partyModeActivity;
    }

    public Activity getPartyModeActivity()
    {
        return this.partyModeActivity;
    }

    /**
     * This service is held in a field rather than in the registry, so getSystemService does not
     * return it.
     */
    public void setMSF2016TVService(MSF2016TVService msf2016TVService)
    {
        this.msf2016TVService = msf2016TVService;
    }

    public MSF2016TVService getMsf2016TVService()
    {
        return msf2016TVService;
    }
}
