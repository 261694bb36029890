/*
 * Finds TVs through repeated Bluetooth LE scans and wakes them over Wi-Fi. startBLEScanning runs a
 * loop on a private handler thread: scan for 500 ms, then pause for 5000 ms, until stopBLEScanning
 * or stopSearch sets mStopBLEScan. Each advertisement goes through createBTService, which keeps
 * only records whose manufacturer data matches. A resulting BTService is wrapped in a Device and
 * reported to the listener stored by startSearch. wow later sends wake packets to a Wi-Fi MAC,
 * taken from the disk cache or derived from the BLE MAC, at most once until resetWow.
 */
package com.samsung.multiscreen.msf20.multiscreen.providers;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.samsung.multiscreen.Service;
import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.models.DeviceDescriptionResponse;
import com.samsung.multiscreen.msf20.multiscreen.ble.AdElement;
import com.samsung.multiscreen.msf20.multiscreen.ble.AdParser;
import com.samsung.multiscreen.msf20.multiscreen.ble.TypeManufacturerData;
import com.samsung.multiscreen.msf20.multiscreen.ble.wow.Util;
import com.samsung.multiscreen.msf20.multiscreen.cache.DiskCacheManager;
import com.samsung.multiscreen.msf20.multiscreen.devices.Device;
import com.samsung.multiscreen.msf20.multiscreen.devices.DeviceInfo;
import com.samsung.multiscreen.msf20.multiscreen.devices.DeviceManager;
import com.samsung.multiscreen.msf20.multiscreen.discovery.DiscoveryProviderListener;
import com.samsung.multiscreen.msf20.multiscreen.services.BTService;
import com.samsung.multiscreen.msf20.utils.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A specific discovery provider implementation class for the devices discovery
 * using Bluetooth.
 */
public class BTProvider extends Provider<Device> {

	private static final String TAG = BTProvider.class.getSimpleName();
	/**
	 * Manufacturer id compared with TypeManufacturerData.getManufacturer(); records from any other
	 * manufacturer are ignored.
	 */
	private static final int SAMSUNG_MANUFACTURER_CODE = 75	+ 42;
	private static BTProvider btProvider;
	BluetoothAdapter bluetoothAdapter;
	private DiscoveryProviderListener mDiscoveryProviderListener;
	private Context applicationContext;
	Handler handler;
	/**
	 * This flag and mWoWSentToP2PMAC are set by powerOnTv (to false and the woken P2P MAC) and
	 * restored by resetTVDetailsWoWParameter.
	 */
	public boolean mCanUpdateTVState = true;
	public String mWoWSentToP2PMAC = "";

	/**
	 * Lazily creates the single instance on the first call, which is also when the scan thread
	 * starts.
	 */
	public static BTProvider getInstance() {
		if(btProvider == null){
			btProvider = new BTProvider();
		}
		return btProvider;
	}

	private BTProvider() {
		applicationContext = SmartViewApplication.getInstance()
				.getApplicationContext();
		HandlerThread st = new HandlerThread("BTScan");
		st.start();
		// Scan start, stop and restart work is all posted to this looper, so those steps run one
		// at a time on the scan thread.
		handler = new Handler(st.getLooper());
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	}


	/**
	 * Only stores the listener; scanning begins with startBLEScanning. onLeScan reports to this
	 * listener, so it must be set before results arrive.
	 */
	@Override
	public void startSearch(DiscoveryProviderListener mDiscoveryProviderListener) {
		this.mDiscoveryProviderListener = mDiscoveryProviderListener;
	}

	@Override
	public void stopSearch(DiscoveryProviderListener mDiscoveryProviderListener) {
		mStopBLEScan = true;
		handler.removeCallbacks(mBLEScanRunnable);

	}
	public void startBLEScanning() {
		Log.v(TAG,"BLEScan startBLEScanning ENTRY mStopBLEScan "+mStopBLEScan);
		// When Bluetooth is off nothing is posted and mStopBLEScan keeps its old value.
		if (Util.isBluetoothEnabled()) {
			mStopBLEScan = false;
			handler.post(new Runnable() {

				@Override
				public void run() {
					// Drops a pending stop or restart from an earlier cycle, so only one loop runs.
					handler.removeCallbacksAndMessages(null);
					// Ends a scan left running from the previous cycle before a new one starts
					// with the same callback.
					if (bleScanStarted) {
						bluetoothAdapter.stopLeScan(leScanCallback);
						bleScanStarted = false;
					}
					startScanning();
				}
			});
			Log.i(TAG,"BLEScan startBLEScanning mStopBLEScan " + mStopBLEScan);
		}
		Log.v(TAG,"BLEScan startBLEScanning EXIT mStopBLEScan "+mStopBLEScan);
	}

	public void stopBLEScanning() {
		Log.i(TAG, "Stop BLE Scanning");
		mStopBLEScan = true;
		handler.removeCallbacks(mBLEScanRunnable);
		Log.i(TAG, "BLEScan stopBLEScanning mStopBLEScan " + mStopBLEScan);

	}

	/**
	 * Collects first and removes in a second pass, so the first loop never removes while it
	 * iterates getFoundDevices().
	 */
	public void removeBLEDevices() {
		final DeviceManager deviceManager = DeviceManager.getInstance();
		final List<Device> btDevices = new ArrayList<Device>();

		for (Device device : deviceManager.getFoundDevices()) {
			if(device.hasProvider(BTProvider.class)) {
				btDevices.add(device);
			}
		}

		for(int i=0 ; i < btDevices.size() ; i++){
			deviceManager.removeDevice(btDevices.get(i));
		}
		btDevices.clear();
	}

	public static final long SCAN_DURATION = 500; // ms
	public static final long SCAN_COOLDOWN = 5000; // ms
	private boolean bleScanStarted = false;
	/**
	 * Restarts a cycle after the cooldown. It is held in a field so that stopBLEScanning and
	 * stopSearch can remove it by reference.
	 */
	private Runnable mBLEScanRunnable = new Runnable() {

		@Override
		public void run() {
			startScanning();
		}
	};
	private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

			String bleMac = device.getAddress();
			Log.v(TAG,"Found BLE Mac : "+bleMac);
			// Returns null when the name, manufacturer or payload does not qualify, and such
			// advertisements are dropped.
			BTService mNewBTService = createBTService(device, rssi, scanRecord);

			if (mNewBTService == null) {
				return;
			}

			DeviceInfo di = new DeviceInfo(mNewBTService,mNewBTService.getP2PMAC());
			Device deviceBT = new Device(BTProvider.this, di);

			mDiscoveryProviderListener.onDeviceFound(BTProvider.this, deviceBT);
		}
	};
	/**
	 * Written from caller threads and read on the scan thread; volatile makes a stop request
	 * visible to the next check there.
	 */
	private volatile boolean mStopBLEScan = false;

	/**
	 * One cycle: start the scan, then stop it SCAN_DURATION later. stopBLEScan schedules the next
	 * cycle SCAN_COOLDOWN after that, so a full period is 500 + 5000 = 5500 ms.
	 */
	private void startScanning() {

		Log.v(TAG,"BLEScan startScanning ENTRY");

		if (!mStopBLEScan) {
			Log.i(TAG, "start leScanCallback Scanning");

			bleScanStarted = true;
			bluetoothAdapter.startLeScan(leScanCallback);
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {

					stopBLEScan();
				}
			}, SCAN_DURATION);
		}

		Log.v(TAG,"BLEScan startScanning EXIT mStopBLEScan "+mStopBLEScan);


	}

	private void stopBLEScan() {

		Log.v(TAG,"BLEScan stopBLEScan ENTRY");
		Log.i(TAG, "Stop BLE Scanning till SCAN_COOLDOWN");

		if (bleScanStarted) {
			if(bluetoothAdapter != null) {
				bluetoothAdapter.stopLeScan(leScanCallback);
				bleScanStarted = false;
			}
		}

		// Not reposting when stopped ends the loop. A stop posted earlier still runs and ends a
		// live scan, because stopBLEScanning removes only mBLEScanRunnable.
		if (!mStopBLEScan)
			handler.postDelayed(mBLEScanRunnable, SCAN_COOLDOWN);

		Log.v(TAG,"BLEScan stopBLEScan EXIT mStopBLEScan "+mStopBLEScan);

	}


	@Override
	public String getP2PMacFromDevice(Device device) {
		DeviceInfo deviceInfo = device.getDeviceInfo(BTProvider.class);
		// Assumes the device carries BTProvider info whose service is a BTService.
		return ((BTService)deviceInfo.getDeviceService()).getP2PMAC();
	}

	@Override
	public String getIPAddressFromDevice(Device device) {
		DeviceInfo deviceInfo = device.getDeviceInfo(BTProvider.class);
		return ((BTService)deviceInfo.getDeviceService()).getIPAddress();
	}

	@Override
	public Device createDevice(Device testDevice) {
		// Devices reach this provider already built, so they are returned unchanged.
		return testDevice;
	}

	/**
	 * Every manufacturer element is checked. A later qualifying element replaces an earlier
	 * result, and one that does not qualify leaves that result in place.
	 */
	private BTService createBTService(BluetoothDevice device, int rssi, byte[] scanRecord) {
		BTService newDevice = null;
		final ArrayList<AdElement> listAdElement = AdParser.parseAdData(scanRecord);
		for (int i = 0; i < listAdElement.size(); i++) {

			if (listAdElement.get(i) instanceof TypeManufacturerData) {
				TypeManufacturerData tmd = (TypeManufacturerData) listAdElement
						.get(i);

				if (tmd.getManufacturer() == SAMSUNG_MANUFACTURER_CODE) {

					Log.v(TAG, "========================================================");
					Log.v(TAG, tmd.toString());

					// A matching record from an unnamed device rejects the whole advertisement at
					// once.
					if (TextUtils.isEmpty(device.getName())) {
						return null;
					}

					final byte[] value = tmd.getBytes();
					// Needs at least four bytes: a fixed three-byte prefix followed by a state
					// byte at index 3.
					if (value != null && value.length >= 4
							&& (value[0] == 0x42) && (value[1] == 0x04) && (value[2] == 0x01)) {

						// A year of -1 or 0 yields no service, and 18 or above is only logged, so
						// only years 1 to 17 produce a BTService.
						if (tmd.getTvYear() != -1 && tmd.getTvYear() >= 18) {
							Log.d(TAG, "Device found is >=18 TV");
						} else if (tmd.getTvYear() > 0) {
							final boolean isStandby = (value[3] & 0xFF) == 128;
							Log.v(TAG, "\tTV " + device.getName() + " is "+ (isStandby ? "STANDBY" : "ON"));

							Date d = new Date();
							final long uptime = d.getTime();
							// Online is the opposite of standby; the last argument is the current
							// wall-clock time in milliseconds.
							newDevice = new BTService(device, rssi,(isStandby) ? false : true, tmd.getP2PMac(),
									device.getAddress(), uptime);
						}

					} else {
						Log.v(TAG, "\tTV Off: Unknown");
					}
				}
			}
		}

		// A missing service and an empty P2P MAC both end in null.
		String newDeviceMac = (newDevice == null) ? "" : newDevice.getP2PMAC();
		if(newDeviceMac.equals("")) {
			Log.d(TAG,(device.getName() != null) ? device.getName() : "Devices P2P is empty and device name is null");
			return null;
		}
		else {
			// An all-zero P2P MAC is replaced by one derived from the BLE MAC.
			if(newDeviceMac.equals("00:00:00:00:00:00")) {
				generateP2PFromEmptyMAC(newDevice);
			}
		}
		return newDevice;
	}

	/*
	 *  p2p address =  add 0x02 to MSB
	 *                 minus 0x01 from LSB
	 */
	private void generateP2PFromEmptyMAC(BTService newDevice) {

		String mac = newDevice.getMAC();
		// Assumes six colon-separated hex octets, where indexes 0 and 5 are the first and last.
		String[] macAddressArray = mac.split(":");
		// Example: "10:11:22:33:44:56" becomes "12:11:22:33:44:55". Octets are zero-padded to two
		// digits after conversion.
		int msb = Integer.parseInt(macAddressArray[0],16) + 2;
		int lsb = Integer.parseInt(macAddressArray[5],16)-1;
		// Masking wraps within the octet without carrying into its neighbours: FF + 2 gives 01,
		// and 00 - 1 gives FF.
		macAddressArray[0] = String.format("%02X", msb & 0xFF);
		macAddressArray[5] = String.format("%02X", lsb & 0xFF);

		String newMac = "";
		for(String str : macAddressArray){
			newMac += str+":";
		}
		//The extra :  at the last must be removed
		newMac = newMac.substring(0,newMac.length()-1);
		newDevice.setP2PMAC(newMac);
	}

	/**
	 * Does nothing for a null device or for one without BTProvider info.
	 */
	public void wow(Device device) {
		if(device == null || device.getDeviceInfo(BTProvider.class) == null) {
			return;
		}
		DeviceInfo deviceInfo = device.getDeviceInfo(BTProvider.class);
		BTService btService = (BTService) deviceInfo.getDeviceService();

		DeviceDescriptionResponse deviceDescriptionResponse = DiskCacheManager
				.getInstance().getDeviceDescriptionResult(
						btService.getP2PMAC());

		// A cached description keyed by the P2P MAC supplies the Wi-Fi MAC, and nothing is sent
		// when that MAC is empty.
		if (deviceDescriptionResponse != null) {
			String macAddress = deviceDescriptionResponse.getDevice().getWiFiMac();

			if (!TextUtils.isEmpty(macAddress)) {
				Log.d(TAG,"ConnectionMTV: WoWConnect: The TV is WOWED, We could try and connect to it" + device.getName());
				powerOnTv(macAddress, device);
			}
		} else {
			String bleMac = btService.getMAC();
			//Remove 0x01 from bleMac
			String wiFiMac = getMacAddressFromString(btService.getMAC());
			// Both powerOnTv calls send unless a packet was already sent before. wowPacketSent
			// stays set afterwards until resetWow.
			if (!TextUtils.isEmpty(bleMac) || bleMac.length() < 16) {
				Log.d(TAG,"ConnectionMTV: WoWConnect: The TV is WOWED, We could try and connect to it" + device.getName());
				boolean sentBefore = wowPacketSent;
				powerOnTv(wiFiMac, device);
				wowPacketSent = sentBefore;
				powerOnTv(bleMac, device);
			}
		}
	}

	/**
	 * Reset wowPacketSent.
	 */
	public void resetWow() {
		wowPacketSent = false;
	}

	/**
	 * Check isWowPacketSent.
	 */
	public boolean isWowPacketSent() {
		return wowPacketSent;
	}

	public void resetTVDetailsWoWParameter(){

		this.mCanUpdateTVState = true;
		this.mWoWSentToP2PMAC = "";

	}
	/**
	 * Each wake request repeats the packet this many times in a row.
	 */
	public final int NO_OF_WOW_PACKETS_SENT = 4;
	private boolean wowPacketSent = false;

	/**
	 * Power on TV.
	 * 
	 * @param wifiMacAddress
	 *            TV WiFi MAC Address.
	 */
	private void powerOnTv(String wifiMacAddress, Device device) {
		// Set by the first send and cleared only by resetWow, so repeated calls send nothing.
		if (wowPacketSent) {
			return;
		}

		Log.i(TAG, "wifiMacAddress from BLE " + wifiMacAddress);

		for (int i = 0; i < NO_OF_WOW_PACKETS_SENT; i++) {
			Service.WakeOnWirelessLan(wifiMacAddress);
		}

		Log.i(TAG, "sending wow to " + wifiMacAddress);

		BTService btService = (BTService) device.getDeviceInfo(BTProvider.class).getDeviceService();
		// Records which TV was woken and blocks TV state updates until resetTVDetailsWoWParameter.
		mWoWSentToP2PMAC = btService.getP2PMAC();
		mCanUpdateTVState = false;

		wowPacketSent = true;

	}

	/**
	 * Decrements only the last byte and wraps within it: a last byte of 0x10 becomes 0x0F, and
	 * 0x00 becomes 0xFF.
	 */
	private String getMacAddressFromString(String macString) {

		Log.d(TAG, "getMacAddressFromString before: " + macString);

		byte []macInBytes = Util.macStringToByteArray(macString);
		macInBytes[macInBytes.length -1] = (byte)(macInBytes[macInBytes.length -1] -0x01);

		String newMacString = Util.ByteArrayTomacString(macInBytes);

		Log.d(TAG, "getMacAddressFromString after: " + newMacString);
		return newMacString;

	}
}
