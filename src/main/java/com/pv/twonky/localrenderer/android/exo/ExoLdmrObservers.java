/*
 * Two BroadcastReceivers track whether an external display path is active: an HDMI cable, seen
 * through two intent actions, and a Wi-Fi P2P connection. Each keeps one boolean and calls
 * ObserverStatusListener.statusChanged only when that boolean flips, so the listener reads
 * isActive to learn the new state. Both call the listener without a null check, so each receiver
 * needs a non-null one.
 */
package com.pv.twonky.localrenderer.android.exo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;

import com.pv.util.Log;

public final class ExoLdmrObservers {
    public static final String HDMI_INTENT = "android.intent.action.HDMI_AUDIO_PLUG";
    public static final String HDMI_INTENT_2 = "android.intent.action.HDMI_PLUGGED";

    public static interface ObserverStatusListener {
        public void statusChanged();
    }

    public static class HDMIBroadcastReceiver extends BroadcastReceiver {
        private boolean mHDMIPlugged = false;
        private ObserverStatusListener mListener = null;

        public HDMIBroadcastReceiver(ObserverStatusListener listener) {
            mListener = listener;
        }

        public boolean isActive() {
            return mHDMIPlugged;
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            // Starts false, so an intent with any other action, or with a state that is not
            // plugged, counts as unplugged and can switch a plugged status back to false.
            boolean currentStatus = false;

            String action = intent.getAction();

            Log.v(TAG, "HDMIBroadcastReceiver: action received is = " + action);

            if (action.compareTo(HDMI_INTENT) == 0) {
                // This action carries an int state where 1 means plugged; a missing extra defaults
                // to 0, which counts as unplugged.
                int state = intent.getIntExtra("state", 0);
                String deviceName = intent.getStringExtra("name");
                Log.v(TAG, "HDMIBroadcastReceiver onReceive: state=" + state + " name=" + deviceName);

                if (state == 1) {
                    Log.v(TAG, "HDMIBroadcastReceiver HDMI cable is plugged");
                    currentStatus = true;

                    // Only logs, and runs before mHDMIPlugged is updated, so it prints the
                    // previous status.
                    HDMISecurityCheck();

                } else {
                    Log.v(TAG, "HDMIBroadcastReceiver HDMI cable is un-plugged");
                }
            } else if (action.compareTo(HDMI_INTENT_2) == 0) {
                // This action carries the state as a boolean instead of an int.
                boolean state = intent.getBooleanExtra("state", false);
                Log.v(TAG, "HDMIBroadcastReceiver onReceive: state=" + state);
                if (state) {
                    Log.v(TAG, "HDMIBroadcastReceiver HDMI cable is plugged");
                    currentStatus = true;

                    HDMISecurityCheck();

                } else {
                    Log.v(TAG, "HDMIBroadcastReceiver HDMI cable is un-plugged");
                }
            }

            // Only a change notifies; for example, two plug intents in a row produce a single
            // callback.
            if (currentStatus != mHDMIPlugged) {
                mHDMIPlugged = currentStatus;

                // notify the listener of the status change
                mListener.statusChanged();
            }
        }

        private void HDMISecurityCheck() {
            Log.i(TAG, "HDMI security check " + mHDMIPlugged);
        }
    }

    public static final String WifiP2PConnectionStateChangeAction = "android.net.wifi.p2p.CONNECTION_STATE_CHANGE";

    public final static class WifiP2PBroadcastReceiver extends BroadcastReceiver {
        private static final String WifiP2PType = "WIFI_P2P";
        private static final String WifiP2PExtraNetworkInfo = "networkInfo";

        private ObserverStatusListener mListener = null;
        private boolean mWifiP2PConnected = false;

        public final boolean isActive() {
            return mWifiP2PConnected;
        }

        public WifiP2PBroadcastReceiver(ObserverStatusListener listener) {
            mListener = listener;
        }

        @Override
        public void onReceive(android.content.Context context, android.content.Intent intent) {
            if (intent == null) {
                return;
            }

            Log.v(TAG, "onReceive, intent=" + intent.toString());

            // Other actions are ignored entirely and leave the status as it was, unlike the HDMI
            // receiver, where any intent is evaluated.
            if (WifiP2PConnectionStateChangeAction.equals(intent.getAction())) {
                boolean currentStatus = false;

                Log.v(TAG, "onReceive, WifiP2PConnectionStateChangeAction");

                NetworkInfo networkInfo = intent
                        .getParcelableExtra(WifiP2PExtraNetworkInfo);
                // A missing NetworkInfo extra counts as disconnected.
                if (networkInfo != null) {
                    Log.v(TAG, "onReceive, WifiP2PConnectionStateChangeAction"
                            + ", networkInfo:" + networkInfo.toString());

                    // Counts as connected only when the type name is WIFI_P2P and the network is
                    // connected or still connecting.
                    if (WifiP2PType.equals(networkInfo.getTypeName())
                            && networkInfo.isConnectedOrConnecting()) {
                        currentStatus = true;
                    }

                    // Runs before mWifiP2PConnected is updated, so the logged value is the
                    // previous state.
                    logMirroringStatus();
                }

                if (currentStatus != mWifiP2PConnected) {
                    mWifiP2PConnected = currentStatus;
                    // notify the listener of the status change
                    mListener.statusChanged();
                }
            }
        }

        private void logMirroringStatus() {
            Log.i(TAG, "MIRACAST mirroring status: " + mWifiP2PConnected);
        }
    }

    /**
     * Shared log tag for both nested receivers.
     */
    private static final String TAG = ExoLdmrObservers.class.getSimpleName();
}
