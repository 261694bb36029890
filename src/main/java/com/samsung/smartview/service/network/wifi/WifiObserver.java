package com.samsung.smartview.service.network.wifi;

import android.content.Context;
import android.content.Intent;

import java.util.Set;

/**
 * Observer of {@link CustomWifiManager}: it receives only the broadcasts whose action is in
 * {@link #getTargetActions()}.
 */
public interface WifiObserver {

    Set<String> getTargetActions();

    void onReceive(Context context, Intent intent);
}
