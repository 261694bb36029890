/*
 * Application object that holds process-wide state and reacts to the app's activity lifecycle. On
 * start, onCreate compares the package version with the stored one and wipes the "files" data
 * folder after an upgrade. It then records version and language, creates the manager singletons,
 * registers itself for activity callbacks, and registers the connectivity and notification
 * receivers. Later, the first created activity starts analytics, GCM registration, the KPI log
 * sender and Crashlytics, while resume and stop send focus events. A language change ends the
 * process after setting a flag, and the next activity start reads that flag to relaunch
 * MainActivity; other members are plain holders for coach flags, providers and the multimedia
 * objects.
 */
package com.samsung.multiscreen.msf20;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;
import android.support.v4.content.LocalBroadcastManager;

import com.bumptech.glide.request.target.ViewTarget;
import com.crashlytics.android.Crashlytics;
import com.jakewharton.processphoenix.ProcessPhoenix;
import com.samsung.multiscreen.msf20.activities.MainActivity;
import com.samsung.multiscreen.msf20.analytics.AnalyticsManager;
import com.samsung.multiscreen.msf20.fragments.Media.CoachShown;
import com.samsung.multiscreen.msf20.kpi.KpiService;
import com.samsung.multiscreen.msf20.kpi.SmartViewConstants;
import com.samsung.multiscreen.msf20.multimedia.MediaUtils;
import com.samsung.multiscreen.msf20.multimedia.queue.MultiMediaPlaylist;
import com.samsung.multiscreen.msf20.multimedia.sdk.MultiMediaWrapper;
import com.samsung.multiscreen.msf20.multimedia.sdk.TVStateListener;
import com.samsung.multiscreen.msf20.multiscreen.connection.BaseConnectionManager;
import com.samsung.multiscreen.msf20.multiscreen.data.EdenDataManager;
import com.samsung.multiscreen.msf20.multiscreen.devices.DeviceManager;
import com.samsung.multiscreen.msf20.multiscreen.discovery.DiscoveryManager;
import com.samsung.multiscreen.msf20.multiscreen.gamepad.GamepadControlConnectionHelper;
import com.samsung.multiscreen.msf20.multiscreen.providers.BTProvider;
import com.samsung.multiscreen.msf20.multiscreen.providers.DMRProvider;
import com.samsung.multiscreen.msf20.multiscreen.providers.Provider;
import com.samsung.multiscreen.msf20.multiscreen.search.SearchInfo;
import com.samsung.multiscreen.msf20.preferences.CompanionSharedPreferences;
import com.samsung.multiscreen.msf20.preferences.PreferencesParamNames;
import com.samsung.multiscreen.msf20.receivers.EdenNotificationReceiver;
import com.samsung.multiscreen.msf20.receivers.WifiReceiver;
import com.samsung.multiscreen.msf20.services.GCMIntentService;
import com.samsung.multiscreen.msf20.services.GCMRegistrationService;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.views.ResourceUtils;
import com.samsung.smartview.util.CompatibilityUtils;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Class used to maintain global state.
 *
 * @brief Maintains global data.
 */
public class SmartViewApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks, PreferencesParamNames {
    /**
     * Service name handed to KpiService.init in setupVDBIKpiService.
     */
    private final String SERVICENAME = "edenmobile";
    private static final String TAG = SmartViewApplication.class.getName();
    private static final int THREAD_COUNT = 3;
    /**
     * Set in the constructor, so getInstance returns this object even before onCreate has run; it
     * stays null only if no Application was constructed.
     */
    private static SmartViewApplication instance;
    /**
     * Static visibility flag flipped only by activityResumed and activityPaused, which callers
     * invoke themselves; the lifecycle callbacks below do not touch it.
     */
    private static boolean activityVisible;
    /**
     * This same list object is handed to DiscoveryManager in initManagers, while it is still
     * empty, and createProviderList later appends to it.
     */
    private ArrayList<Provider> providerList = new ArrayList<>();
    private boolean hasShownCoach = false;
    private boolean hasShownCollageCoach = false;
    private boolean hasShownCollageBrowserCoach = false;
    private boolean hasShownCollageImageCoach = false;
    private boolean hasShownCollageCropCoach = false;
    private boolean hasShownMatteCropCoach = false;
    private boolean powerOffFromAnotherActivity = false;
    public boolean showDisconnectionPopUp = false;
    public boolean mIsAppForeGround = true;
    public boolean mDisconnected_AppBackGround = false;
    public boolean mIsMainActivityCreated = false;
    private MultiMediaWrapper mMultiMediaWrapper = null;
    private MultiMediaPlaylist mMultiMediaPlaylist = null;
    /**
     * Number of activities created and not yet destroyed, kept by onActivityCreated and
     * onActivityDestroyed.
     */
    private int createdActivities;
    private SearchInfo searchInfo;
    /**
     * Timestamps from KpiService.getCurrentDateTime; the last resume time is paired with the next
     * stop time to get the time spent in focus.
     */
    private String appInFocusTime, appLostFocusTime;
    private TVStateListener mTVStateListener = null;

    private CompanionSharedPreferences sharedPreferences;
    private BaseConnectionManager connectionManager;
    private AnalyticsManager analyticsManager;
    private DeviceManager deviceManager;
    private DiscoveryManager discoveryManager;
    private EdenDataManager edenDataManager;
    private GamepadControlConnectionHelper remoteControlHelper;

    private KpiService kpiServiceLogSender;
    /**
     * Starts at NO_COACH_SHOWN and only changes through setHasShownCoach.
     */
    private CoachShown coachShown = CoachShown.NO_COACH_SHOWN;

    public SmartViewApplication() {
        instance = this;
    }

    public static SmartViewApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        Log.v(TAG, "onCreate ENTRY");

        super.onCreate();

        // Set the view tag id used by Glide
        ViewTarget.setTagId(R.id.glide_tag);
        // Instantiate shared preferences
        sharedPreferences = CompanionSharedPreferences.getInstance(this);
        remoteControlHelper = GamepadControlConnectionHelper.getInstance(this);

        // Get application version from package
        String applicationVersion = getApplicationVersion();
        Log.v(TAG, "Application Version : " + applicationVersion);

        // Get current version from shared preferences
        String currentVersion = sharedPreferences.getApplicationVersion();
        Log.v(TAG, "Current Version : " + currentVersion);

        // Check if a new version has been installed
        if (currentVersion != null && !currentVersion.isEmpty() &&
                !currentVersion.equalsIgnoreCase(applicationVersion)) {
            // Trigger application data clearing
            clearApplicationData();
        }

        // Save current application version in shared preferences
        sharedPreferences.setApplicationVersion(applicationVersion);
        // Saved each launch as the baseline that onConfigurationChanged compares against to detect
        // a language change.
        sharedPreferences.setLastLanguage(getResources().getConfiguration().locale.getLanguage());

        // Instantiate managers
        initManagers();
        registerActivityLifecycleCallbacks(this);

        try {
            // Static contexts read by those utility classes, so they must be set before those
            // helpers run.
            CompatibilityUtils.context = getApplicationContext();
            ResourceUtils.context = getApplicationContext();
        } catch (Exception e) {
            Log.e(TAG, "Failed to initialize CompatibilityUtils.context & ResourceUtils.context. Message: " + e.getMessage() + ", Cause: " + e.getCause());
        }

        MediaUtils.setMemoryCache();
        mWifiReceiver = new WifiReceiver(getBaseContext());
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // Listens for Wi-Fi state and connectivity changes; onTerminate unregisters this receiver.
        registerReceiver(mWifiReceiver, filter);
        // Local broadcast only, so EdenNotificationReceiver gets NOTIFICATION_EVENT intents sent
        // inside this process through LocalBroadcastManager.
        LocalBroadcastManager.getInstance(this).registerReceiver(new EdenNotificationReceiver(), new IntentFilter(GCMIntentService.NOTIFICATION_EVENT));
        Log.v(TAG, "onCreate EXIT");
    }

    /**
     * Capture application version from package
     *
     * @return application version
     */
    private String getApplicationVersion() {
        PackageManager packageManager = getApplicationContext().getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(getApplicationContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo.versionName;
    }

    /**
     * Deletes the "files" folder of the application directory
     */
    private void clearApplicationData() {
        Log.v(TAG, "clearApplicationData");
        File cacheDirectory = getCacheDir();
        File applicationDirectory = new File(cacheDirectory.getParent());
        if (applicationDirectory.exists()) {
            Log.v(TAG, "applicationDirectory : " + applicationDirectory);
            String[] fileNames = applicationDirectory.list();
            for (String fileName : fileNames) {
                Log.v(TAG, "fileName : " + fileName);
                if (!fileName.equals("files"))
                    continue;
                Log.v(TAG, "delete fileName : " + fileName);
                deleteFile(new File(applicationDirectory, fileName));
            }
        }
    }

    /**
     * Recursively deletes a file or directory
     *
     * @param file file or directory to delete
     * @return true if everything was deleted
     */
    public static boolean deleteFile(File file) {
        boolean deletedAll = true;
        if (file != null) {
            if (file.isDirectory()) {
                String[] children = file.list();
                for (int i = 0; i < children.length; i++) {
                    boolean deleted = deleteFile(new File(file, children[i]));
                    if (!deleted) {
                        deletedAll = false;
                    }
                }
                if (!file.delete()) {
                    deletedAll = false;
                }
            } else {
                deletedAll = file.delete();
            }
        }

        return deletedAll;
    }

    /**
     * Adds BTProvider first, only when supported, then always DMRProvider. Calling it twice
     * appends duplicates, since the list is never cleared here.
     */
    public void createProviderList(boolean btSupported) {
        if (btSupported) {
            providerList.add(BTProvider.getInstance());
        }

        providerList.add(DMRProvider.getInstance());
    }

    public List<Provider> getProviderList() {
        return providerList;
    }

    /**
     * Replaces the field only; getProviderList returns the new list afterwards, but
     * DiscoveryManager was given the earlier list object in initManagers.
     */
    public void setProviderList(ArrayList<Provider> providerList) {
        this.providerList = providerList;
    }

    public AnalyticsManager getAnalyticsManager() {
        return analyticsManager;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        String lastLanguage = sharedPreferences.getLastLanguage();
        String newLanguageValue = newConfig.locale.getLanguage();
        if (!lastLanguage.equals(newLanguageValue)) {
            sharedPreferences.setShouldTriggerRebirth(true);//trigger application restart
            System.exit(0);
            Runtime.getRuntime().exit(0);
        } else {
            super.onConfigurationChanged(newConfig);
        }
    }

    public CompanionSharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }

    /**
     * Must run before setConnectedTVInfo, which uses the TVStateListener set here. The listener is
     * initialized with the app context before being passed to MultiMediaWrapper.initialize, and
     * the boolean result of that call is returned.
     */
    public boolean instantiateMultiMediaWrapper() {
        mTVStateListener = TVStateListener.getInstance();
        mTVStateListener.initialize(getApplicationContext());

        mMultiMediaWrapper = MultiMediaWrapper.getInstance();
        boolean success = mMultiMediaWrapper.initialize(mTVStateListener);
        if (!success) {
            Log.w(TAG, "MultiMediaWrapper initialize failed");
        }
        return success;
    }

    /**
     * Builds or fetches the playlist singleton for the given activity; getMultiMediaPlaylist
     * returns null until this is called.
     */
    public void instantiateMultiMediaPlaylist(final Activity callerActivity) {
        mMultiMediaPlaylist = MultiMediaPlaylist.getInstance(callerActivity);
    }

    public MultiMediaWrapper getMultiMediaWrapper() {
        return mMultiMediaWrapper;
    }

    public MultiMediaPlaylist getMultiMediaPlaylist() {
        return mMultiMediaPlaylist;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    /**
     * Connectivity listener
     */
    private WifiReceiver mWifiReceiver;

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        // Init runs each time the count goes from 0 to 1: on the first activity, and again if all
        // activities were destroyed and a new one is created in the same process.
        createdActivities++;
        if (createdActivities == 1) {
            analyticsManager.init();
            startService(new Intent(this, GCMRegistrationService.class));
            // Sets kpiServiceLogSender, which onActivityResumed and onActivityStopped need, so
            // those callbacks rely on this creation step having run first.
            setupVDBIKpiService();
            Fabric.with(this, new Crashlytics());
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The flag is cleared before the restart so the relaunched process does not restart again
        // in a loop.
        if (sharedPreferences.getShouldTriggerRebirth()) {
            sharedPreferences.setShouldTriggerRebirth(false);
            ProcessPhoenix.triggerRebirth(this, new Intent(this, MainActivity.class));
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        analyticsManager.sendAppInFocusEvent();
        String param_appInFocus;
        StringBuffer stringBuffer = new StringBuffer();
        // Remembered so the next onActivityStopped can measure time in focus; the log parameter
        // has the form "t=<time>".
        appInFocusTime = kpiServiceLogSender.getCurrentDateTime();
        param_appInFocus = stringBuffer.append("t=" + appInFocusTime).toString();
        kpiServiceLogSender.sendLog(SmartViewConstants.KPI_EVENT.EVENT_APP_IN_FOCUS.id,
                SmartViewConstants.KPI_EVENT.EVENT_APP_IN_FOCUS.name,
                param_appInFocus);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Only the analytics event is sent on pause; the KPI focus pair is tied to resume and
        // stop.
        analyticsManager.sendAppPausedEvent();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        analyticsManager.sendAppLostFocusEvent();
        String param_appLostFocus;
        StringBuffer stringBuffer = new StringBuffer();
        appLostFocusTime = kpiServiceLogSender.getCurrentDateTime();
        // Duration from the last resume time to now, as computed by KpiService; the parameter
        // looks like "t=<stopTime>;du=<timeSpent>".
        long timeSpent = kpiServiceLogSender.getTotalTimeSpent(appInFocusTime, appLostFocusTime);
        param_appLostFocus = stringBuffer.append("t=" + appLostFocusTime + ";").append("du=" + timeSpent).toString();
        kpiServiceLogSender.sendLog(SmartViewConstants.KPI_EVENT.EVENT_APP_LOST_FOCUS.id,
                SmartViewConstants.KPI_EVENT.EVENT_APP_LOST_FOCUS.name,
                param_appLostFocus);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Paired with the increment in onActivityCreated, so the count reaches 0 when every
        // activity has been destroyed.
        createdActivities--;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Unregisters the WifiReceiver registered in onCreate.
        unregisterReceiver(mWifiReceiver);
    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }

    public GamepadControlConnectionHelper getRemoteControlHelper() {
        return remoteControlHelper;
    }

    public KpiService getKpiServiceLogSender() {
        return kpiServiceLogSender;
    }

    public WifiReceiver getWifiReceiver() {
        return mWifiReceiver;
    }

    /**
     * Returns the combined coach state rather than a boolean.
     */
    public CoachShown hasShownCoach() {
        return coachShown;
    }

    public void setHasShownCoach(CoachShown coachShown) {

        if (this.coachShown != CoachShown.NO_COACH_SHOWN && this.coachShown != coachShown) {
            this.coachShown = CoachShown.BOTH_COACH;
        } else {
            this.coachShown = coachShown;
        }
    }

    public boolean hasShownCollageCoach() {
        return hasShownCollageCoach;
    }

    public void setHasShownCollageCoach(boolean hasShownCollageCoach) {
        this.hasShownCollageCoach = hasShownCollageCoach;
    }

    public boolean hasShownCollageBrowserCoach() {
        return hasShownCollageBrowserCoach;
    }

    public void setHasShownCollageBrowserCoach(boolean hasShownCollageBrowserCoach) {
        this.hasShownCollageBrowserCoach = hasShownCollageBrowserCoach;
    }

    public boolean hasShownCollageImageCoach() {
        return hasShownCollageImageCoach;
    }

    public void setHasShownCollageImageCoach(boolean hasShownCollageImageCoach) {
        this.hasShownCollageImageCoach = hasShownCollageImageCoach;
    }

    public boolean hasShownCollageCropCoach() {
        return hasShownCollageCropCoach;
    }

    public void setHasShownCollageCropCoach(boolean hasShownCollageCropCoach) {
        this.hasShownCollageCropCoach = hasShownCollageCropCoach;
    }

    public boolean hasShownMatteCropCoach() {
        return hasShownMatteCropCoach;
    }

    public void setHasShownMatteCropCoach(boolean hasShownMatteCropCoach) {
        this.hasShownMatteCropCoach = hasShownMatteCropCoach;
    }

    public BaseConnectionManager getConnectionManager() {
        return connectionManager;
    }

    public DeviceManager getDeviceManager() {
        return deviceManager;
    }

    public DiscoveryManager getDiscoveryManager() {
        return discoveryManager;
    }

    public EdenDataManager getEdenDataManager() {
        return edenDataManager;
    }

    private void initManagers() {
        // DeviceManager is created before the managers that receive it, so discovery, connection
        // and data managers all share the same DeviceManager instance.
        analyticsManager = AnalyticsManager.getInstance();
        deviceManager = DeviceManager.getInstance();
        discoveryManager = DiscoveryManager.getInstance(deviceManager, providerList);
        connectionManager = BaseConnectionManager.getInstance(deviceManager);
        edenDataManager = EdenDataManager.getInstance(deviceManager);
    }

    public boolean isPoweredOffFromDifferentActivity() {
        return powerOffFromAnotherActivity;
    }

    public void setPowerOffFromDifferentActivity(boolean isPoweredOff) {
        powerOffFromAnotherActivity = isPoweredOff;
    }

    private void setupVDBIKpiService() {
        // init runs on the calling thread, while loading the configuration file runs on a new
        // background thread, so onActivityCreated does not wait for that file.
        kpiServiceLogSender = KpiService.getInstance();
        kpiServiceLogSender.init(getApplicationContext(), SERVICENAME);
        new Thread(new Runnable() {
            @Override
            public void run() {
                kpiServiceLogSender.initConfigurationFile();
            }
        }).start();
    }

    public void setSearchInfo(SearchInfo sInfo)
    {
        searchInfo = sInfo;
    }

    public SearchInfo getSearchInfo()
    {
        return searchInfo;
    }
    public void setConnectedTVInfo()
    {
        String yearNew = deviceManager.getConnectedDevice().getModelYear();
        mTVStateListener.setIs2014TV(yearNew.equals("2014"));
    }
}
