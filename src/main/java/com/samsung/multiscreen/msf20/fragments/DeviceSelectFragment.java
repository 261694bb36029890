/*
 * Shows the TV devices held by the application's device manager in a full-screen dialog, along
 * with the phone's Wi-Fi name and state, and lets the user connect to a device or open the system
 * Wi-Fi settings. On view creation the manager's list is validated and loaded into an adapter.
 * notifyChangeInFoundDevicesList later reloads the adapter from that same list, and the refresh
 * button clears both lists before restarting discovery and BLE scanning on a background thread.
 * checkShowList decides between the list and the no-devices label from the shared isWifiConnected
 * flag and whether the manager's list is empty. The host activity must be a MainActivity, since it
 * is cast to one for dialogs, the coach screen and connection checks.
 */
package com.samsung.multiscreen.msf20.fragments;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.activities.MainActivity;
import com.samsung.multiscreen.msf20.adapters.DeviceListAdapter;
import com.samsung.multiscreen.msf20.multiscreen.ble.wow.Util;
import com.samsung.multiscreen.msf20.multiscreen.connection.ConnectionListener;
import com.samsung.multiscreen.msf20.multiscreen.devices.Device;
import com.samsung.multiscreen.msf20.multiscreen.providers.BTProvider;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.views.ResourceUtils;
import com.samsung.multiscreen.msf20.views.TextView400;
import com.samsung.multiscreen.msf20.views.TextView600;
import com.samsung.smartview.SmartViewShare;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DeviceSelectFragment extends DialogFragment implements View.OnClickListener {

    private static final String TAG = DeviceSelectFragment.class.getSimpleName();
    /**
     * Time in milliseconds that the progress bar replaces the refresh button after a tap: 5000 ms,
     * or five seconds, whether or not discovery has finished by then.
     */
    private static final int REFRESH_PROGRESS_BAR_TIMEOUT = 5000;

    /**
     * Starts true, so the list can show until onResume or onWifiStateChanged finds no Wi-Fi. Only
     * onWifiStateChanged sets it back to true.
     */
    private boolean isWifiConnected = true;
    private ImageButton wifiButton;
    private TextView wifiNameLabel;
    private TextView400 wifiState;
    private RelativeLayout deviceSelectWifiRelativeLayout;
    /**
     * Last SSID read from Util.getWifiName; wifiNameChanged compares the current name against it,
     * ignoring case.
     */
    private String wifiName;
    private DeviceListAdapter foundDevicesListAdapter;
    private ListView discoveredDevicesListView;
    private ConnectionListener connectionListener;
    private TextView600 connectToDeviceTextView;
    private TextView tvNoDevicesLabel;
    private ProgressBar mRefreshProgressBar;
    private ImageButton mRefreshButton;

    public static DeviceSelectFragment newInstance() {
        return new DeviceSelectFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar, drawn with the device-default light theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_DeviceDefault_Light);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_device_select, container, false);
        wifiButton = (ImageButton) rootView.findViewById(R.id.wifi_button_view);
        wifiButton.setOnClickListener(this);

        wifiNameLabel = (TextView) rootView.findViewById(R.id.wifi_text_view);

        mRefreshButton = (ImageButton) rootView.findViewById(R.id.refresh_tv_list);
        mRefreshProgressBar = (ProgressBar) rootView.findViewById(R.id.refresh_progress_bar);
        mRefreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final SmartViewShare smartViewShare = SmartViewShare.getInstance();
                // Discovery is restarted only when SmartViewShare is initialized, but the
                // button-to-spinner swap below happens either way.
                if (smartViewShare.isInitialized()) {
                    Log.d(TAG,
                            "BLEScan foundDevicesListAdapter count " + foundDevicesListAdapter.getCount());

                    // The manager's list is cleared as well as the adapter, so a later
                    // notifyChangeInFoundDevicesList cannot refill the adapter with the old
                    // devices.
                    SmartViewApplication.getInstance().getDeviceManager().clearDeviceList();

                    clearDeviceList();

                    Log.d(TAG, "Calling SmartView refreshDiscovery");
                    // Each tap creates its own single-thread executor, which runs refreshDiscovery
                    // and then startBLEScanning off the main thread in that order. shutdown still
                    // lets the submitted task run and lets the thread end afterwards.
                    ExecutorService executor = Executors.newSingleThreadExecutor();
                    executor.submit(new Runnable() {
                        @Override
                        public void run() {
                            smartViewShare.refreshDiscovery();
                            BTProvider.getInstance().startBLEScanning();
                        }
                    });
                    executor.shutdown();

                }
                mRefreshButton.setVisibility(View.GONE);
                mRefreshProgressBar.setVisibility(View.VISIBLE);

                // The restore is posted to the main looper so the visibility changes run on the UI
                // thread after the 5000 ms delay.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRefreshProgressBar.setVisibility(View.GONE);
                        mRefreshButton.setVisibility(View.VISIBLE);
                    }
                }, REFRESH_PROGRESS_BAR_TIMEOUT);
            }
        });

        wifiName = Util.getWifiName();
        wifiNameLabel.setText(wifiName);

        deviceSelectWifiRelativeLayout = (RelativeLayout) rootView
                .findViewById(R.id.device_select_wifi_relative);
        deviceSelectWifiRelativeLayout.setOnClickListener(this);

        wifiState = (TextView400) rootView.findViewById(R.id.wifi_state);

        tvNoDevicesLabel = (TextView) rootView.findViewById(R.id.tv_no_device);
        // validateFoundDevices runs before getFoundDevices is read, so the adapter starts from the
        // list as validation leaves it.
        SmartViewApplication.getInstance().getDeviceManager().validateFoundDevices();
        foundDevicesListAdapter = new DeviceListAdapter(getActivity(), SmartViewApplication
                .getInstance().getDeviceManager().getFoundDevices());
        connectToDeviceTextView = (TextView600) rootView
                .findViewById(R.id.device_select_text_view);
        discoveredDevicesListView = (ListView) rootView.findViewById(R.id.lv_device_select);
        discoveredDevicesListView.setAdapter(foundDevicesListAdapter);
        discoveredDevicesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Device connectingDevice = foundDevicesListAdapter.getItem(position);
                // A TV judged unsupported by MainActivity gets its dialog instead of a connection
                // attempt.
                if (((MainActivity) getActivity()).isUnsupportedTV(connectingDevice)) {
                    ((MainActivity) getActivity()).showUnsupportedDialog(connectingDevice);
                } else {
                    performConnection(connectingDevice);
                }
            }

            void performConnection(Device device) {
                // A device that is powering down is ignored: no progress dialog is shown and
                // connect is not called.
                if (device.getState() == Device.DeviceState.POWERING_DOWN) {
                    return;
                }
                ((MainActivity) getActivity()).showProgressDialog(device);

                // The progress dialog is shown first, then the connection manager connects using
                // the host activity.
                SmartViewApplication.getInstance().getConnectionManager()
                        .connect(device, getActivity());
            }
        });

        // Sets the first visibility with isWifiConnected still at its default of true; onResume
        // runs the same check again after reading the Wi-Fi state.
        checkShowList();
        return rootView;
    }

    private void hideCoachScreen() {
        ((MainActivity) getActivity()).hideCoachScreen();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult: Response: " + resultCode);
        // Runs after returning from the Wi-Fi settings opened in onClick. The label changes only
        // if the SSID differs, and an empty SSID shows the generic Wi-Fi string instead.
        if (wifiNameChanged()) {
            if (wifiName.isEmpty()) {
                wifiNameLabel.setText(R.string.COM_WI_FI);
            } else {
                wifiNameLabel.setText(wifiName);
            }
            // Forces the label to redraw with its new text.
            wifiNameLabel.invalidate();
        }
    }

    /**
     * Sets the connection listener.
     *
     * @param connectionListener the connection listener
     */
    public void setConnectionListener(ConnectionListener connectionListener) {
        this.connectionListener = connectionListener;
    }

    /**
     * Notify change in found devices list.
     */
    public void notifyChangeInFoundDevicesList() {
        // Visibility is decided from the device manager's list, which is the same list copied into
        // the adapter next.
        checkShowList();

        // Clearing before addAll replaces the adapter's contents as a whole, so repeated
        // notifications do not add the same devices twice.
        foundDevicesListAdapter.clear();
        foundDevicesListAdapter.addAll(SmartViewApplication.getInstance().getDeviceManager()
                .getFoundDevices());
        foundDevicesListAdapter.notifyDataSetChanged();
    }

    private void changeDeviceListVisibility(boolean showList) {
        if (showList) {
            tvNoDevicesLabel.setVisibility(View.GONE);
            discoveredDevicesListView.setVisibility(View.VISIBLE);
            connectToDeviceTextView.setVisibility(View.VISIBLE);
        } else {
            tvNoDevicesLabel.setVisibility(View.VISIBLE);
            discoveredDevicesListView.setVisibility(View.GONE);
            connectToDeviceTextView.setVisibility(View.GONE);
        }
    }

    public DeviceListAdapter getDeviceListAdapter() {
        return foundDevicesListAdapter;
    }

    /**
     * Stores the new name and returns true only when it differs, ignoring case. For example,
     * "Home" after "home" counts as unchanged and returns false.
     */
    private boolean wifiNameChanged() {
        String newName = Util.getWifiName();
        if (!newName.equalsIgnoreCase(wifiName)) {
            wifiName = newName;
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Making the root view focusable in touch mode and giving it focus lets it receive key
        // events, so the Back handler below can fire.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        hideCoachScreen();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, android.view.KeyEvent event) {
                // Only the key-up event is handled, so one Back press calls onBackPressed once.
                // Every other key or action returns false and passes on.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        getActivity().onBackPressed();
                        return true;
                    }
                }
                return false;
            }
        });
        final String wifiName = Util.getWifiName();
        // An empty SSID, or one containing the unknown-SSID string, counts as disconnected.
        // Otherwise isWifiConnected keeps its value, so this check never sets it to true.
        if (wifiName.isEmpty() || wifiName.contains(ResourceUtils.getString(R.string.unknown_ssid))) {
            wifiState.setText(ResourceUtils.getString(R.string.MAPP_SID_NOT_CONNECTED));
            wifiNameLabel.setText(ResourceUtils.getString(R.string.COM_WI_FI));
            isWifiConnected = false;
        }
        checkShowList();

    }

    private void checkShowList() {
        // An empty found list always shows the no-devices label. A non-empty list is shown only
        // while Wi-Fi counts as connected.
        if (SmartViewApplication.getInstance().getDeviceManager().getFoundDevices().isEmpty()) {
            changeDeviceListVisibility(false);
        } else {
            changeDeviceListVisibility(isWifiConnected);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.device_select_wifi_relative
                || view.getId() == R.id.wifi_button_view) {
            // Request code 0 brings the user back through onActivityResult, which refreshes the
            // Wi-Fi name label.
            startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 0);
        }

    }

    public void onWifiStateChanged(final String wifiState, final String currentWifiName) {

        // wifiNameLabel is null until onCreateView binds the views, so calls that arrive before
        // then change nothing.
        if (wifiNameLabel == null) {
            return;
        }

        wifiNameLabel.setText(currentWifiName);

        // Only the exact string "Connected" marks Wi-Fi as connected. Any other value, including a
        // different letter case, marks it as not connected.
        if (wifiState.equals("Connected")) {
            this.wifiState.setText(ResourceUtils.getString(R.string.COM_SID_CONNECTED));
            this.isWifiConnected = true;
        } else {
            this.wifiState.setText(ResourceUtils.getString(R.string.MAPP_SID_NOT_CONNECTED));
            this.isWifiConnected = false;
        }
        checkShowList();
    }

    public void clearDeviceList() {
        // Only the adapter is emptied here. The refresh handler clears the device manager's list
        // separately, before calling this.
        foundDevicesListAdapter.clear();
        foundDevicesListAdapter.notifyDataSetChanged();
        Log.d(TAG, "Cleared device list");
    }
}
