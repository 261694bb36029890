/*
 * Collects device, app and locale facts once and serves them to the auth code as a certificate
 * common name, a brace-delimited device-info string for token requests, and a small value object
 * for store calls. getInstance fills the static fields from the first Context it receives: the
 * Android ID as both client id and DUID, the package version name, the configured locale's
 * country, and the app label with spaces stripped. Language, country and model come from the
 * default Locale and Build, and several token fields are fixed placeholder strings. The connected
 * TV's country and model are fetched from the application's DeviceManager on each
 * getDevInfoForStoreApis call.
 */
package com.samsung.multiscreen.msf20.frameTv.frameTVServer.auth;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.multiscreen.devices.DeviceManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DeviceInfoHelper {
    private static final String TAG = "DeviceInfoHelper";
    private static DeviceInfoHelper instance = null;
    /**
     * mAppName, mAppVersion and mLocale stay empty strings if the first getInstance call cannot
     * read the package info; mClientId is set before that lookup.
     */
    private static String mAppName = "";
    private static String mAppVersion = "";
    private static String mClientId = "";
    private static final String mVendorName = Build.MANUFACTURER;
    private static String mLocale = "";
    private static String mDeviceName = Build.MODEL;
    /**
     * Read from the default Locale when the single instance is constructed, so later locale
     * changes are not reflected.
     */
    private final String mLanguage = Locale.getDefault().getLanguage();
    private final String mCountry = Locale.getDefault().getCountry();
    /**
     * Example: language en and country US give en_US.
     */
    private final String mLanguageCountry = mLanguage + "_" + mCountry;

    /**
     * Fixed values sent in the token-request string; because they are non-null, their keys always
     * appear there.
     */
    private final String hard_coded_wduid = "X";
    private final String hard_coded_region = "X";
    private final String hard_coded_zip_code = "X";
    private final String hard_coded_ethernet_mac_addr = "X";
    private final String hard_coded_ip_addr = "X";
    private final String hard_coded_device_type = "Mobile";
    private final String hard_coded_network_type = "X";

    String hard_coded_firmware_code_stg = "TFC-TESTOSB-161107";
    String hard_coded_firmware_code = "M-SMARTVIEW2017-A0001";
    /**
     * Eight-digit date, a literal T, 24-hour time with colons, then the RFC 822 zone offset such
     * as +0100.
     */
    private String DEVICE_INFO_DATE_FORMAT = "yyyyMMdd'T'HH:mm:ssZ";
    Gson mGson = new GsonBuilder().setPrettyPrinting().create();

    private DeviceInfoHelper() {
    }

    public String getClientId() {
        return mClientId;
    }

    public String getAppVersion() {
        return mAppVersion;
    }

    public String getAppName() {
        return mAppName;
    }

    public String getVendor() {
        return mVendorName;
    }

    public String getLocale() {
        return mLocale;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public String getFirmware_code() {
        return hard_coded_firmware_code;
    }

    public String getLanguage() {
        return mLanguage;
    }

    public String getLanguageCountry() {
        return mLanguageCountry;
    }

    // Get current system date and time in the specified format
    String getLocalTime() {
        SimpleDateFormat dataFormat;
        String currentDateandTime = null;
        // Locale.US keeps digits and layout independent of the user's locale.
        dataFormat = new SimpleDateFormat(DEVICE_INFO_DATE_FORMAT, Locale.US);
        Date currentLocalTime = new Date();
        currentDateandTime = dataFormat.format(currentLocalTime);
        if (null == currentDateandTime) {
            Log.e(TAG, "getLocalTime : Failed to get currentDateandTime");
            currentDateandTime = null;
        }
        return currentDateandTime;
    }

    /**
     * The DUID is the Android ID read in getInstance.
     */
    public String getDuid() {
        return mClientId;
    }

    /**
     * Joins DUID, version with its dots removed, vendor and app name with dots; for example
     * abc123, 2.1.0, VendorX and MyApp give abc123.210.VendorX.MyApp, which becomes the CN of the
     * certificate subject.
     */
    public String getCertCommonName() {
        String cName = (getDuid() + "." + (mAppVersion.replace(".", "")) + "." + mVendorName + "." + mAppName);
        Log.d(TAG, "Duid : " + cName);
        return cName;
    }

    /**
     * Builds the token-request device info as concatenated key{value} pairs; the device type, for
     * example, gives dt{Mobile}. A null optional value is left out, while a null mandatory value
     * makes the whole method return null. Pairs appear in HashMap iteration order, not the order
     * they are put in.
     */
    public String getDevInfoForTokenRequest() {
        String di = null, wi = null, re = null, co = null, cc = null, dt = null, mi = null, mn = null, sv = null, tv = null, zc = null, fc = null, la = null, ct = null, ip = null, ma = null, wm = null, nt = null;

        di = getDuid(); // M
        wi = hard_coded_wduid; // O
        re = hard_coded_region; // M
        // co and cc both carry the locale country, sv and tv both carry the app version, and ma
        // and wm both carry the same placeholder.
        co = getLocale(); // M
        cc = getLocale(); // M
        dt = hard_coded_device_type; // M
        mi = getDeviceName(); // M
        mn = getAppName(); // M
        sv = getAppVersion(); // M App Version
        tv = getAppVersion(); // M
        zc = hard_coded_zip_code; // O
        fc = getFirmware_code(); // M
        la = getLanguage(); // O
        ct = getLocalTime(); // M
        ip = hard_coded_ip_addr; // M
        wm = hard_coded_ethernet_mac_addr; // Mac addr
        ma = hard_coded_ethernet_mac_addr; // M
        nt = hard_coded_network_type; // O

        // Build device info string:
        String devInfo = "";

        Map<String, MapEntry> deviceInfoMap = new HashMap<>();
        deviceInfoMap.put("di", new MapEntry(di, true));
        deviceInfoMap.put("wi", new MapEntry(wi, false));
        deviceInfoMap.put("re", new MapEntry(re, true));
        deviceInfoMap.put("co", new MapEntry(co, true));
        deviceInfoMap.put("cc", new MapEntry(cc, true));
        deviceInfoMap.put("mi", new MapEntry(mi, true));
        deviceInfoMap.put("mn", new MapEntry(mn, true));
        deviceInfoMap.put("sv", new MapEntry(sv, true));
        deviceInfoMap.put("tv", new MapEntry(tv, true));
        deviceInfoMap.put("zc", new MapEntry(zc, false));
        deviceInfoMap.put("fc", new MapEntry(fc, true));
        deviceInfoMap.put("la", new MapEntry(la, false));
        deviceInfoMap.put("ct", new MapEntry(ct, true));
        deviceInfoMap.put("ip", new MapEntry(ip, true));
        deviceInfoMap.put("nt", new MapEntry(nt, false));
        deviceInfoMap.put("ma", new MapEntry(ma, true));
        deviceInfoMap.put("wm", new MapEntry(wm, false));
        deviceInfoMap.put("dt", new MapEntry(dt, true));

        for (Map.Entry<String, MapEntry> entry : deviceInfoMap.entrySet()) {
            String key = entry.getKey();
            MapEntry value = entry.getValue();
            if (value.getValue() != null) {
                devInfo += key;
                devInfo += "{";
                devInfo += value.getValue();
                devInfo += "}";
            } else if (value.getMandatory()) {
                Log.e(TAG, "getDevInfoForTokenRequest : Mandatory field null : " + key);
                return null;
            }
        }

        Log.d(TAG, "Device Info : " + devInfo);

        return devInfo;
    }

    /**
     * Returns null when the application has no DeviceManager; otherwise the TV country and model
     * are whatever the DeviceManager reports for the connected TV at call time.
     */
    public DevInfoForStoreApis getDevInfoForStoreApis() {
        DeviceManager deviceManager =
                SmartViewApplication.getInstance().getDeviceManager();

        if (null == deviceManager) {
            Log.e(TAG, "getDevInfoForStoreApis: getDeviceManager failed");
            return null;
        }

        String tvCountry = deviceManager.getConnectedTvCountryCode();
        String tvModelId = deviceManager.getConnectedTvModel();

        return new DevInfoForStoreApis(
                getDuid(), // duid
                tvCountry, // country of the connected TV
                getLanguage(), // user device language
                getLanguageCountry(), // user device language and country
                tvModelId // model of the connected TV
        );
    }

    public String getDeviceType() {
        return hard_coded_device_type;
    }

    /**
     * Value bundle handed to store calls; as an inner class, each instance also holds a reference
     * to the DeviceInfoHelper that created it.
     */
    public class DevInfoForStoreApis {
        private String duid;
        private String country;
        private String language;
        private String languageCountry;
        private String model_id;

        public DevInfoForStoreApis(String duid, String country, String language, String languageCountry,
                String model_id) {
            this.duid = duid;
            this.country = country;
            this.language = language;
            this.languageCountry = languageCountry;
            this.model_id = model_id;
        }

        public String getDuid() {
            return duid;
        }

        public String getCountry() {
            return country;
        }

        public String getLanguage() {
            return language;
        }

        public String getLanguageCountry() {
            return languageCountry;
        }

        public String getModel_id() {
            return model_id;
        }
    }

    /**
     * Pairs a token-request value with whether its absence must fail the whole string.
     */
    class MapEntry {
        String value = null;
        Boolean mandatory = true;

        public MapEntry(String value, Boolean mandatory) {
            this.value = value;
            this.mandatory = mandatory;
        }

        public String getValue() {
            return value;
        }

        public Boolean getMandatory() {
            return mandatory;
        }

    }

    /**
     * Only the first call creates the instance and reads the Android ID, package info, locale
     * country and app label from context; later calls return that instance and ignore their own
     * context.
     */
    public static DeviceInfoHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceInfoHelper();
            mClientId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            Log.e(TAG, "AndroidId : " + mClientId);
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo;
            try {
                packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                mAppVersion = packageInfo.versionName;
                Log.e(TAG, "Version : " + mAppVersion);
                // Stores the country of the resource configuration locale, not its language; it
                // feeds both co and cc.
                mLocale = context.getResources().getConfiguration().locale.getCountry();
                Log.d(TAG, "Locale : " + mLocale);

                mAppName = packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
                // Spaces are stripped so the label fits inside the dot-separated common name; for
                // example, My App becomes MyApp.
                mAppName = mAppName.replace(" ", "");
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                Log.e(TAG, "getInstance : Unable to get AppVersion");
            }
        }
        return instance;
    }
}
