/*
 * Keeps the app lists that the connected TV's EdenProvider reports, shared through a single lazily
 * created instance. requestEdenData looks up the connected device and proceeds only when it has an
 * EdenProvider and the context is a MainActivity. In that case it registers the activity as the
 * content listener, asks for a billing checkout update, and then fires two independent
 * asynchronous requests: one for installed apps and one for launcher apps. Installed-app responses
 * rebuild installedApps unfiltered. Launcher-app responses rebuild edenApps, dropping entries that
 * isInvalidApp rejects, and then hand this manager to the activity's showEdenGrid.
 */
package com.samsung.multiscreen.msf20.multiscreen.data;

import android.content.Context;

import com.samsung.multiscreen.msf20.activities.MainActivity;
import com.samsung.multiscreen.msf20.multiscreen.devices.Device;
import com.samsung.multiscreen.msf20.multiscreen.devices.DeviceManager;
import com.samsung.multiscreen.msf20.multiscreen.eden.EdenApp;
import com.samsung.multiscreen.msf20.multiscreen.eden.EdenInstalledApp;
import com.samsung.multiscreen.msf20.multiscreen.eden.EdenInstalledApps;
import com.samsung.multiscreen.msf20.multiscreen.eden.EdenLauncherApp;
import com.samsung.multiscreen.msf20.multiscreen.eden.EdenLauncherApps;
import com.samsung.multiscreen.msf20.multiscreen.eden.EdenResponse;
import com.samsung.multiscreen.msf20.multiscreen.frame.FrameContentItem;
import com.samsung.multiscreen.msf20.multiscreen.providers.EdenProvider;
import com.samsung.multiscreen.msf20.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * An instance of this class manages Eden data.
 *
 */
public class EdenDataManager
{
    /**
     * Per-instance log tag taken from the runtime class's simple name; used for the debug logs of
     * provider responses and errors.
     */
    private String TAG = getClass().getSimpleName();

    private static final String BBC_IPLAYER_APP_ID = "3201601007670";

    private static final String FRAME_ART_APP_ID = "org.tizen.art-app";

    private static final String ADS_ID = "ads";

    private static final String LIVETV_ID = "livetv";

    private static final String LIVETV = "live";

    private static final String TVPLUS = "tvplus";

    private static final String LIVETV_ADD_ID = "livetv_add";

    private static final String VIEWING = "viewing";

    private static final String SHOWTIME_ID = "3201611010963";

    private static final String SHOWTIME_ANYTIME_ID = "3201611010962";

    private static final String ITV_ID = "121299000089";

    private static final String MY5_ID = "121299000612";

    private static final String NOWTV_ID = "3201603008746";

    public static final String STB = "stb";

    private static final String HTTP = "HTTP_REQUEST";

    /**
     * Shared instance; it stays null until the first getInstance call creates it.
     */
    private static EdenDataManager INSTANCE;

    private DeviceManager deviceManager;

    /**
     * getEdenApps returns this list itself, and buildEdenApps clears and refills it in place.
     * setEdenApps swaps in a new list, though, so a reference obtained earlier stops seeing
     * updates after an empty response or an error.
     */
    private List<EdenApp> edenApps = new ArrayList<>();

    /**
     * Never replaced, only cleared and refilled, so a reference from getInstalledApps always
     * reflects the latest installed-apps response.
     */
    private List<EdenApp> installedApps = new ArrayList<>();

    private List<FrameContentItem> frameContentItems = new ArrayList<>();

    private EdenDataManager(DeviceManager deviceManager)
    {
        this.deviceManager = deviceManager;
    }

    /**
     * @param deviceManager The <b>DeviceManager</b> instance.
     * @return The <b>EdenDataManager</b> instance.
     */
    public static EdenDataManager getInstance(DeviceManager deviceManager)
    {
        // Only the first call's DeviceManager is kept. Later calls return the existing instance
        // and ignore their argument.
        if (INSTANCE == null)
        {
            INSTANCE = new EdenDataManager(deviceManager);
        }

        return INSTANCE;
    }

    /**
     * @param appId The application id.
     * @return The <b>EdenApp</b> instance.
     */
    public EdenApp getEdenAppById(String appId)
    {
        // Linear scan of the current edenApps, returning the first app whose id equals appId
        // exactly (case-sensitive). It returns null when nothing matches or the list is empty.
        for (EdenApp app : getEdenApps())
        {
            if (app.getAppId().equals(appId))
            {
                return app;
            }
        }
        return null;
    }

    public List<EdenApp> getEdenApps()
    {
        return edenApps;
    }

    public void setEdenApps(List<EdenApp> edenApps)
    {
        this.edenApps = edenApps;
    }

    public List<EdenApp> getInstalledApps()
    {
        return installedApps;
    }

    /**
     * @param context The <b>Context</b> instance.
     */
    public void requestEdenData(final Context context)
    {
        Device connectedDevice = deviceManager.getConnectedDevice();

        // With no connected device, no EdenProvider, or a context that is not a MainActivity,
        // nothing is requested and both lists keep their previous contents.
        if (connectedDevice != null)
        {
            if (connectedDevice.hasProvider(EdenProvider.class) && context instanceof MainActivity)
            {
                EdenProvider provider = connectedDevice.getProvider(EdenProvider.class);
                // The activity is registered as listener and asked for the billing update before
                // either app list is requested.
                provider.setEdenContentListener((MainActivity)context);
                provider.requestBillingCheckoutUpdate((MainActivity)context);

                provider.requestInstalledApps(new EdenProvider.EdenDataResponse()
                {
                    @Override
                    public void onResponse(EdenResponse eden)
                    {
                        Log.d(TAG, eden.toString());

                        // A response without data leaves installedApps exactly as it was.
                        if (eden.getData() != null)
                        {
                            buildInstalledApps(eden);
                        }
                    }

                    @Override
                    public void onError(Error error)
                    {
                        Log.d(TAG, error.toString());
                    }
                });

                // This request touches only edenApps and the installed-apps request touches only
                // installedApps, so neither depends on which response arrives first.
                provider.requestEdenApps(new EdenProvider.EdenDataResponse()
                {
                    @Override
                    public void onResponse(EdenResponse eden)
                    {
                        if (eden.getData() != null)
                        {
                            buildEdenApps(context, eden);
                        }
                        else
                        { // No eden apps
                            // Replaces the list with an empty one, and showEdenGrid is not called
                            // on this path or on error.
                            setEdenApps(new ArrayList<EdenApp>());
                        }
                    }

                    @Override
                    public void onError(Error error)
                    {
                        Log.d(TAG, error.toString());
                        // No eden apps
                        setEdenApps(new ArrayList<EdenApp>());
                    }
                });

            }
        }
    }

    private void buildEdenApps(Context context, EdenResponse eden)
    {
        // Assumes the launcher-apps response carries EdenLauncherApps data; the cast fails
        // otherwise.
        EdenLauncherApps data = (EdenLauncherApps)eden.getData();
        // Clearing first makes the list hold only apps from this response, never a mix with an
        // earlier one.
        getEdenApps().clear();

        // Each kept launcher app is wrapped in a new EdenApp in response order. Afterwards
        // showEdenGrid is called, with the context known to be a MainActivity from the guard in
        // requestEdenData.
        for (EdenLauncherApp launcherApp : data.getApps())
        {
            if (isInvalidApp(launcherApp))
            {
                continue;
            }
            EdenApp app = new EdenApp(launcherApp);

            getEdenApps().add(app);
        }

        ((MainActivity)context).showEdenGrid(this);
    }

    /**
     * Returns true for apps to hide: type "live", "viewing" or "tvplus", or id "livetv",
     * "livetv_add", "ads" or the art app id, all compared ignoring case. For example, type "LIVE"
     * is hidden, and type "app" with id "x" is kept.
     */
    private boolean isInvalidApp(EdenLauncherApp launcherApp)
    {
        if (LIVETV.equalsIgnoreCase(launcherApp.getAppType()))
        {
            return true;
        }
        else if (LIVETV_ID.equalsIgnoreCase(launcherApp.getAppId())
                || LIVETV_ADD_ID.equalsIgnoreCase(launcherApp.getAppId())
                || ADS_ID.equalsIgnoreCase(launcherApp.getAppId()))
        {
            return true;
        }
        else if (VIEWING.equalsIgnoreCase(launcherApp.getAppType()))
        {
            return true;
        }
        else if (FRAME_ART_APP_ID.equalsIgnoreCase(launcherApp.getAppId()))
        {
            return true;
        }
        else if (TVPLUS.equalsIgnoreCase(launcherApp.getAppType()))
        {
            return true;
        }

        return false;
    }

    private void buildInstalledApps(EdenResponse eden)
    {
        // Assumes EdenInstalledApps data; no filtering is applied, unlike the launcher list.
        EdenInstalledApps data = (EdenInstalledApps)eden.getData();
        getInstalledApps().clear();

        for (EdenInstalledApp installedApp : data.getApps())
        {
            EdenApp app = new EdenApp(installedApp);

            getInstalledApps().add(app);
        }
    }

    /**
     * @param context The <b>Context</b> instance.
     * @param productId The product identifier.
     * @param checkoutResult The checkout result.
     */
    public void sendBillingCheckoutResult(final Context context, String productId, String checkoutResult)
    {
        // Uses the same guards as requestEdenData. The context is only type-checked and is not
        // passed on; nothing is sent when a guard fails.
        Device connectedDevice = deviceManager.getConnectedDevice();

        if (connectedDevice != null)
        {
            if (connectedDevice.hasProvider(EdenProvider.class) && context instanceof MainActivity)
            {
                EdenProvider provider = connectedDevice.getProvider(EdenProvider.class);
                provider.sendBillingCheckoutResult(productId, checkoutResult);
            }
        }
    }
}
