/*
 * Tracks Wi-Fi radio and connection changes from broadcasts and forwards them to every
 * BaseActivity in a static list that activities join and leave through addActivity and
 * removeActivity. The radio flag and the connection flag are static, so all receiver instances
 * share them and the last seen state carries over between broadcasts. Activities get
 * handleWifiConnectionLost when the radio goes from enabled to disabled. They get wifiStateChanged
 * with DISCONNECTED or CONNECTED as the reported network moves between those states.
 */
package com.samsung.multiscreen.msf20.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.activities.BaseActivity;
import com.samsung.multiscreen.msf20.multiscreen.ble.wow.Util;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.views.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

// This class receive some change of the wifi
public class WifiReceiver extends BroadcastReceiver {
    public static final String CONNECTED = "Connected";
    public static final String DISCONNECTED = "DisConnected";
    private static final String TAG = WifiReceiver.class.getSimpleName();
    /**
     * Shared by all instances; onReceive iterates it in insertion order for every dispatch.
     */
    private static List<BaseActivity> list = new ArrayList<>();

    private static boolean isConnected = false;

    private static boolean radioOn = false;

    /**
     * Seeds radioOn from the current Wi-Fi state, so the first disabled broadcast reports a lost
     * connection only if the radio really was on.
     */
    public WifiReceiver(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        radioOn = wifiManager.isWifiEnabled();
    }

    public static List<BaseActivity> getList() {
        return list;
    }

    public static void addActivity(BaseActivity activity) {
        list.add(activity);
    }

    public static void removeActivity(BaseActivity activity) {
        list.remove(activity);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkInfo activeNetwork = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);


        Log.d(TAG, "Fground2Bground onReceive wifi onReceive");
        if (wifiManager.isWifiEnabled()) {
            Log.d(TAG, "Fground2Bground Have Wifi Connection");
            radioOn = true;
        } else {
            Log.d(TAG, "Fground2Bground Don't have Wifi Connection");
            // Only a transition from on to off notifies activities; later disabled broadcasts find
            // radioOn already false and stay silent.
            if (radioOn) {
                for (BaseActivity activity : list) {
                    activity.handleWifiConnectionLost();
                }
            }
            radioOn = false;
        }

        Log.d(TAG, "Fground2Bground activeNetwork = " + (activeNetwork == null ? " null " : " not null, network state " + activeNetwork.getDetailedState()));

        // DISCONNECTED is forwarded only after a CONNECTED state was seen, so activities get one
        // disconnect per connection rather than one per broadcast.
        if (activeNetwork != null && isConnected && activeNetwork.getDetailedState() == NetworkInfo.DetailedState.DISCONNECTED) {
            Log.d(TAG, "Fground2Bground Wifi is disconnected!");
            isConnected = false;
            for (BaseActivity activity : list) {
                activity.wifiStateChanged(DISCONNECTED, ResourceUtils.getString(R.string.COM_WI_FI));
            }
        } else if (activeNetwork != null && activeNetwork.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
            Log.d(TAG, "Fground2Bground Network is connected!");
            // Set before the type check, so a connected non-Wi-Fi network still arms the later
            // disconnect notice.
            isConnected = true;

            int networkType = activeNetwork.getType();
            if (networkType != ConnectivityManager.TYPE_WIFI) return;
            String connectedSSid = Util.getWifiName();
            // An empty or unknown SSID changes only the log line; the SSID is still passed to
            // activities below.
            if (connectedSSid.isEmpty() || connectedSSid.contains(ResourceUtils.getString(R.string.unknown_ssid)))
                Log.d(TAG, "Fground2Bground Wifi on, not connected " + connectedSSid);
            else
                Log.d(TAG, "Fground2Bground Wifi on, connected with " + connectedSSid);
            for (BaseActivity activity : list) {
                activity.wifiStateChanged(CONNECTED, connectedSSid);
            }
        }
    }
}
