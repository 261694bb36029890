/*
 * Stateless static helpers used across the app. They clean up TV display names, convert MAC
 * addresses between text and bytes, and read Wi-Fi and Bluetooth state through the application
 * context. They also convert between milliseconds and clock-style strings, map a TVINFO model-year
 * code to a year or a TV_MODEL bucket, and fill string resources with a device name. The class has
 * no fields, so calls can come in any order. formatMessageWithDevice reuses getFriendlyTvName, and
 * millisIntoDurationString and millisFromDurationString use the same hh:mm:ss layout in opposite
 * directions.
 */
package com.samsung.multiscreen.msf20.multiscreen.wow;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.annotation.Nullable;
import android.support.v4.content.PermissionChecker;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.multiscreen.devices.Device;
import com.samsung.multiscreen.msf20.views.ResourceUtils;
import com.samsung.smartview.util.CompanionUtils;
import com.sec.android.app.qwertyremocon.rccore.TVINFO;

import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Util {

    /**
     * Get friendly string TV name.
     */
    public static String getFriendlyTvName(String name) {
        // A null name gives an empty string rather than the "no name" resource, which only covers
        // blank names.
        if (name == null) {
            return "";
        } else if (name.startsWith("[TV]")) {
            // Drops the four-character prefix, so "[TV] Living Room" becomes "Living Room", and
            // "[TV]" alone becomes blank and falls through to the resource.
            name = name.substring(4).trim();
        }
        return name.trim().isEmpty() ? ResourceUtils.getString(R.string.no_name_tv) : name.trim();
    }

    /**
     * Converts MAC string (Format: XX:XX:XX:XX:XX:XX) to byte[].
     *
     * @param macString mac string
     * @return byte[] MAC address
     */
    public static byte[] macStringToByteArray(String macString) {
        byte[] macAddress = null;

        // A null macString throws here, and any part count other than six leaves the result null.
        String[] macAddressParts = macString.split(":");
        System.out.println(macAddressParts.length);

        // convert hex string to byte values
        if ((macAddressParts != null) && (macAddressParts.length == 6)) {

            macAddress = new byte[6];
            for (int i = 0; i < 6; i++) {
                // Each part is read as hex, so "0A" gives 10 and "FF" gives 255, and a non-hex
                // part throws NumberFormatException.
                Integer hex = Integer.parseInt(macAddressParts[i], 16);
                // byteValue keeps only the low 8 bits, so 255 is stored as -1 and the byte pattern
                // is preserved.
                macAddress[i] = hex.byteValue();
                System.out.println(hex.byteValue());
            }
        }

        return macAddress;
    }

    /**
     * Converting byte[] mac to string (Format: XX:XX:XX:XX:XX:XX)
     *
     * @param macByteArray byte[] MAC
     * @return String MAC address
     */
    public static String ByteArrayTomacString(byte[] macByteArray) {

        StringBuilder macString = new StringBuilder();
        // Expects at least one byte, because index 0 is read before the loop. With a byte
        // argument, %02x prints the unsigned value, so -1 becomes "ff" and then "FF".
        macString.append(String.format("%02x", macByteArray[0]).toUpperCase());
        for (int i = 1; i < macByteArray.length; i++) {
            // The colon goes before each later byte, giving six parts for a six-byte array, such
            // as "0A:1B:2C:3D:4E:FF".
            macString.append(":" + String.format("%02x", macByteArray[i]).toUpperCase());
        }

        return macString.toString();
    }

    /**
     * Retrieve SSID name of current network connection.
     *
     * @return SSID name
     */
    public static String getWifiName() {
        WifiManager wifiManager = (WifiManager) SmartViewApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager.isWifiEnabled()) {
            WifiInfo info = wifiManager.getConnectionInfo();
            if (info != null) {
                // Maps the supplicant state to a connection stage, so an SSID is reported both
                // once connected and while an address is still being obtained.
                NetworkInfo.DetailedState state = WifiInfo.getDetailedStateOf(info.getSupplicantState());
                if (state == NetworkInfo.DetailedState.CONNECTED
                        || state == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
                    // Android reports the SSID wrapped in double quotes, and those quotes are
                    // stripped so callers get the bare name.
                    return info.getSSID().replace("\"", "");
                }
            }
        }
        // Empty when Wi-Fi is off, no connection info exists, or the connection is at any other
        // stage.
        return "";
    }

    /**
     * Get current wifi networks state
     *
     * @return true if enabled otherwise false
     */
    public static boolean isWifiEnabled() {
        WifiManager wifiManager = (WifiManager) SmartViewApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager.isWifiEnabled();
    }

    /**
     * Get current bluetooth state
     *
     * @return true if enabled otherwise false
     */
    public static boolean isBluetoothEnabled() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // getDefaultAdapter returns null on hardware without Bluetooth, which counts as disabled.
        return mBluetoothAdapter == null ? false : mBluetoothAdapter.isEnabled();
    }

    /**
     * Builds an http address from ip and port.
     *
     * @param ip ip
     * @param port http port
     */
    public static String parseIpAddress(String ip, String port) {
        // No validation is done, so a null ip or port appears as the text "null".
        return "http://" + ip + ":" + port;
    }

    /**
     * Create duration string from millis [hh:mm:ss]
     *
     * @param millis target timing in millisecond
     * @return duration string
     */
    public static String millisIntoDurationString(long millis) {
        // Each field takes what remains after the larger unit is removed, so 3,725,000 ms gives 1
        // h, 62 - 60 = 2 min and 3725 - 3720 = 5 s, which is "01:02:05". Hours do not wrap at 24.
        String newdurationTime = String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(millis),
                TimeUnit.MILLISECONDS.toMinutes(millis) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
        );
        return newdurationTime;
    }

    /**
     * Create duration string from millis for music/audio [m:ss]
     *
     * @param millis target timing in millisecond
     * @return duration string
     */
    public static String millisIntoMusicDuration(long millis) {
        // Minutes are the total and do not wrap at 60, e.g. 3,725,000 ms -> "62:05".
        String newdurationTime = String.format("%01d:%02d",

                TimeUnit.MILLISECONDS.toMinutes(millis),
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
        );
        return newdurationTime;
    }

    /**
     * Any code not matched below, including those before DEVICE_2014, falls back to ELEVEN.
     */
    public static TV_MODEL getModel(TVINFO device) {
        TV_MODEL model = TV_MODEL.ELEVEN;
        if (device.m_nModelYear == CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2017_TIZEN.ordinal() ||
                device.m_nModelYear == CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2017_ORSAY.ordinal())
            model = TV_MODEL.SEVENTEEN;
        else if (device.m_nModelYear == CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2016_TIZEN.ordinal() ||
                device.m_nModelYear == CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2016_ORSAY.ordinal())
            model = TV_MODEL.SIXTEEN;
        else if (device.m_nModelYear >= CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2014.ordinal() &&
                device.m_nModelYear <= CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2015_TIZEN.ordinal()) {
            model = TV_MODEL.FOURTEENFIFTEEN;
        }
        return model;
    }

    /**
     * Return true if TV is 2016 or newer
     */
    public static boolean is2016orNewerTv(TVINFO device) {
        // Compares ordinals, so any model-year code ordered at or after either 2016 entry counts
        // as 2016 or newer.
        return device.m_nModelYear >= CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2016_TIZEN.ordinal() ||
                device.m_nModelYear >= CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2016_ORSAY.ordinal();
    }

    public static int getYear(TVINFO device) {
        // Stays 0 for any code not listed, so callers must treat 0 as unknown.
        int year = 0;
        if (device.m_nModelYear == CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2017_TIZEN.ordinal() ||
                device.m_nModelYear == CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2017_ORSAY.ordinal())
            year = 2017;
        else if (device.m_nModelYear == CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2016_TIZEN.ordinal() ||
                device.m_nModelYear == CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2016_ORSAY.ordinal())
            year = 2016;
        else if (device.m_nModelYear == CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2015_TIZEN.ordinal() ||
                device.m_nModelYear == CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2015_ORSAY.ordinal())
            year = 2015;
        else if (device.m_nModelYear == CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2014.ordinal())
            year = 2014;
        else if (device.m_nModelYear == CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2013.ordinal())
            year = 2013;
        else if (device.m_nModelYear == CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2012.ordinal())
            year = 2012;
        else if (device.m_nModelYear == CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2011.ordinal())
            year = 2011;
        else if (device.m_nModelYear == CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2010.ordinal())
            year = 2010;
        return year;
    }

    /**
     * The buckets that getModel returns, each grouping the model-year codes it tests.
     */
    public enum TV_MODEL {
        ELEVEN,
        FOURTEENFIFTEEN,
        SIXTEEN,
        SEVENTEEN
    }

    /**
     * Formats string resource with provided {@link String}.
     *
     * @param resId      string resource ID
     * @param deviceName {@link Nullable} is a device name, provided string used as is;
     *                   a single space will be used if null
     * @return Formatted string
     */
    public static String formatStringMessage(int resId, @Nullable String deviceName) {
        String out = ResourceUtils.getString(resId);
        if (deviceName != null) {
            // The resource is expected to hold one format specifier, which receives the name
            // unchanged.
            out = String.format(out, deviceName);
        } else {
            // A single space keeps the format call supplied with an argument when there is no
            // name.
            out = String.format(out, " ");
        }
        return out;
    }

    /**
     * Formats string resource with provided {@link Device}.
     *
     * @param resId  string resource ID
     * @param device {@link Nullable} {@link Device} can be null
     * @return Formatted string
     */
    public static String formatMessageWithDevice(int resId, @Nullable Device device) {
        String out = ResourceUtils.getString(resId);
        if (device != null) {
            // The device name goes through the same prefix stripping and blank fallback as
            // getFriendlyTvName before it is inserted.
            out = String.format(out, getFriendlyTvName(device.getName()));
        } else {
            out = String.format(out, " ");
        }
        return out;
    }

    @SuppressWarnings("unused")
    public static boolean isPermissionGranted(Context context, String permission) {
        return PermissionChecker.checkSelfPermission(context, permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static String convertFirstLetterToUpperCase(String string) {
        // Strings of one character are returned unchanged, so "a" stays "a" while "ab" becomes
        // "Ab". A null string throws.
        if (string.length() > 1) {
            return string.substring(0, 1).toUpperCase() + string.substring(1);
        } else {
            return string;
        }
    }

    public static String convertOnlyFirstLetterToUpperCase(String string) {
        if (string.length() > 1) {
            // Unlike the method above, also lowercases the rest, so "hELLO" becomes "Hello".
            return string.substring(0, 1).toUpperCase() + string.substring(1).toLowerCase();
        } else {
            return string;
        }
    }
    public static int millisFromDurationString(String millisString)
    {
        // Null or empty input gives 0 without trying to parse.
        if (millisString == null || millisString.isEmpty())
            return 0;
        int hour = 0;
        int minute = 0;
        int second = 0;
        Pattern mediaLocalPattern = Pattern.compile("\\d{2}:\\d{2}:\\d{2}");
        Matcher m = mediaLocalPattern.matcher(millisString);
        // Only when an hh:mm:ss pattern is found are the fields parsed; otherwise all three stay 0
        // and the result is 0.
        if (m.find()) {
            // Splitting the whole string on colons takes the first three tokens as hours, minutes
            // and seconds, so "01:02:05" gives 1, 2 and 5.
            String timerTokens[] = millisString.split(":");
            hour = Integer.parseInt(timerTokens[0]);
            minute = Integer.parseInt(timerTokens[1]);
            second = Integer.parseInt(timerTokens[2]);
        }
        // Sums the parts, so "01:02:05" gives 5,000 + 120,000 + 3,600,000 = 3,725,000 ms, the
        // reverse of millisIntoDurationString.
        long miliiis = TimeUnit.SECONDS.toMillis(second);
        miliiis += minute > 0 ? TimeUnit.MINUTES.toMillis(minute) : 0;
        miliiis += hour > 0 ? TimeUnit.HOURS.toMillis(hour) : 0;

        // With two-digit fields the largest total, 99:59:59, is 359,999,000 ms, which fits in an
        // int.
        return (int) miliiis;
    }
}
