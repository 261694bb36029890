/*
 * Static helpers for the wake-on-wireless code: mapping a TV's model-year ordinal to a model group
 * or calendar year, reading Wi-Fi and Bluetooth state, converting MAC addresses between strings
 * and bytes, and formatting or parsing durations, TV names and resource messages. No method keeps
 * state between calls; the Wi-Fi helpers go through the SmartViewApplication instance's context,
 * and the message helpers read strings through ResourceUtils.
 */
package com.samsung.multiscreen.msf20.multiscreen.ble.wow;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.content.PermissionChecker;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.multiscreen.devices.Device;
import com.samsung.multiscreen.msf20.views.ResourceUtils;
import com.samsung.smartview.util.CompanionUtils;
import com.sec.android.app.qwertyremocon.rccore.TVINFO;

import java.text.Normalizer;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Util {

    public enum TV_MODEL {
        ELEVEN, FOURTEENFIFTEEN, SIXTEEN, SEVENTEEN
    }

    /**
     * Checks the 2017 and 2016 ordinals by equality first, then the inclusive ordinal range from
     * DEVICE_2014 to DEVICE_2015_TIZEN; any other value falls back to ELEVEN.
     */
    public static TV_MODEL getModel(TVINFO tvInfo) {
        TV_MODEL tvModel = TV_MODEL.ELEVEN;
        if (tvInfo.m_nModelYear == CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2017_TIZEN.ordinal() ||
                tvInfo.m_nModelYear == CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2017_ORSAY.ordinal())
            tvModel = TV_MODEL.SEVENTEEN;
        else if (tvInfo.m_nModelYear == CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2016_TIZEN.ordinal() ||
                tvInfo.m_nModelYear == CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2016_ORSAY.ordinal())
            tvModel = TV_MODEL.SIXTEEN;
        else {
            if (tvInfo.m_nModelYear >= CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2014.ordinal() &&
                    tvInfo.m_nModelYear <= CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2015_TIZEN.ordinal())
                tvModel = TV_MODEL.FOURTEENFIFTEEN;
            else
                tvModel = TV_MODEL.ELEVEN;
        }

        return tvModel;
    }

    /**
     * True when m_nModelYear is at or above the ordinal of either 2016 constant, so the result
     * depends on where those constants sit in the DEVICE_MODEL_YEAR order.
     */
    public static boolean is2016orNewerTv(TVINFO tvInfo) {
        if (tvInfo.m_nModelYear >= CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2016_TIZEN.ordinal() ||
                tvInfo.m_nModelYear >= CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2016_ORSAY.ordinal())
            return true;
        else
            return false;
    }

    /**
     * Same ordinal test as is2016orNewerTv, made against the two 2017 constants.
     */
    public static boolean is2017orNewerTv(TVINFO tvInfo) {
        if (tvInfo.m_nModelYear >= CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2017_TIZEN.ordinal() ||
                tvInfo.m_nModelYear >= CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2017_ORSAY.ordinal())
            return true;
        else
            return false;
    }

    /**
     * Returns 0 when the ordinal matches none of the listed years.
     */
    public static int getYear(TVINFO tvInfo) {
        int year = 0;
        if (tvInfo.m_nModelYear == CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2017_TIZEN.ordinal() ||
                tvInfo.m_nModelYear == CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2017_ORSAY.ordinal())
            year = 2017;
        else if (tvInfo.m_nModelYear == CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2016_TIZEN.ordinal() ||
                tvInfo.m_nModelYear == CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2016_ORSAY.ordinal())
            year = 2016;
        else if (tvInfo.m_nModelYear == CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2015_TIZEN.ordinal() ||
                tvInfo.m_nModelYear == CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2015_ORSAY.ordinal())
            year = 2015;
        else if (tvInfo.m_nModelYear == CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2014.ordinal()) {
            year = 2014;
        } else if (tvInfo.m_nModelYear == CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2013.ordinal()) {
            year = 2013;
        } else if (tvInfo.m_nModelYear == CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2012.ordinal()) {
            year = 2012;
        } else if (tvInfo.m_nModelYear == CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2011.ordinal()) {
            year = 2011;
        } else if (tvInfo.m_nModelYear == CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2010.ordinal()) {
            year = 2010;
        }

        return year;
    }

    /**
     * Null gives an empty string; a leading "[TV]" is dropped, so "[TV] Living Room" becomes
     * "Living Room", and a name that is blank after that becomes the no_name_tv resource string.
     */
    public static String getFriendlyTvName(String pTvName) {

        String sName = "";
        String pre = "[TV]";
        boolean bUseDefaultName;

        if (pTvName == null) {
            return sName;
        }

        if (pTvName.startsWith(pre)) {
            pTvName = pTvName.substring(pre.length()).trim();
        }

        bUseDefaultName = (pTvName.trim().isEmpty()) ? true : false;
        if (bUseDefaultName) {
            return ResourceUtils.getString(R.string.no_name_tv);
        }

        return pTvName.trim();

    }

    /**
     * Returns the SSID with its double quotes removed, or an empty string when Wi-Fi is off, there
     * is no connection info, or the supplicant state maps to neither CONNECTED nor
     * OBTAINING_IPADDR.
     */
    public static String getWifiName() {

        String result = "";
        WifiManager wifi = (WifiManager) SmartViewApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        if (wifi.isWifiEnabled()) {

            WifiInfo connectionInfo = wifi.getConnectionInfo();

            if (connectionInfo != null) {

                NetworkInfo.DetailedState state = WifiInfo.getDetailedStateOf(connectionInfo.getSupplicantState());

                if (state == NetworkInfo.DetailedState.CONNECTED
                        || state == NetworkInfo.DetailedState.OBTAINING_IPADDR) {

                    result = connectionInfo.getSSID().replace("\"", "");
                }
            }

        }
        return result;
    }

    public static boolean isWifiEnabled() {
        WifiManager wifiManager = (WifiManager) SmartViewApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        return wifiManager.isWifiEnabled();
    }

    /**
     * A device without a Bluetooth adapter reports false instead of throwing.
     */
    public static boolean isBluetoothEnabled() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (null == bluetoothAdapter) {
            return false;
        } else {
            return bluetoothAdapter.isEnabled();
        }
    }

    public static String parseIpAddress(String ipString, String portString) {
        return "http://" + ipString + ":" + portString;
    }

    /**
     * Hours do not wrap at 24, and minutes and seconds are the remainders, so 3,725,000 ms gives
     * "01:02:05".
     */
    public static String millisIntoDurationString(long getDateInMillis) {
        String durationStr = String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(getDateInMillis),
                TimeUnit.MILLISECONDS.toMinutes(getDateInMillis) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(getDateInMillis)),
                TimeUnit.MILLISECONDS.toSeconds(getDateInMillis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(getDateInMillis))
        );
        return durationStr;
    }

    /**
     * Minutes are the total and do not wrap at 60, so 3,725,000 ms gives "62:05".
     */
    public static String millisIntoMusicDuration(long getDateInMillis) {
        String durationStr = String.format("%01d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(getDateInMillis),
                TimeUnit.MILLISECONDS.toSeconds(getDateInMillis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(getDateInMillis))
        );
        return durationStr;
    }

    /**
     * Needs exactly six colon-separated hex parts, otherwise returns null; a part that is not hex
     * throws NumberFormatException, and byteValue keeps the low 8 bits, so "FF" is stored as -1.
     */
    public static byte[] macStringToByteArray(String macString) {
        String[] parts = macString.split(":");
        System.out.println(parts.length);
        if(parts != null && parts.length == 6) {
            byte[] macByteArray = new byte[6];
            for (int i = 0; i < 6; i++) {
                Integer integer = Integer.parseInt(parts[i], 16);
                macByteArray[i] = integer.byteValue();
                System.out.println(integer.byteValue());
            }
            return macByteArray;
        } else {
            return null;
        }
    }

    /**
     * Formatting a Byte with %02x prints its unsigned value, so -1 becomes "FF"; an empty array
     * throws at index 0.
     */
    public static String ByteArrayTomacString(byte[] macAddr) {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("%02x", macAddr[0]).toUpperCase());
        for (int i = 1; i < macAddr.length; i++) {
            sb.append(":" + String.format("%02x", macAddr[i]).toUpperCase());
        }
        return sb.toString();
    }

    /**
     * Empty and one-character strings are returned unchanged; longer ones get only their first
     * character upper-cased.
     */
    public static String convertFirstLetterToUpperCase(String sInput) {
        String output = sInput;

        if (sInput.length() > 1) {
            output = sInput.substring(0, 1).toUpperCase() + sInput.substring(1);
        }

        return output;
    }

    /**
     * Like convertFirstLetterToUpperCase, but it also lower-cases the rest, so "hELLO" gives
     * "Hello".
     */
    public static String convertOnlyFirstLetterToUpperCase(String sInput) {
        String output = sInput;

        if (sInput.length() > 1) {
            output = sInput.substring(0, 1).toUpperCase() + sInput.substring(1).toLowerCase();
        }

        return output;
    }

    /**
     * A null model fills the format's placeholder with a single space, so the message still
     * formats.
     */
    public static String formatStringMessage(int id, String model) {
        String message = ResourceUtils.getString(id);
        if (model != null) {
            return String.format(message, model);
        } else {
            return String.format(message, " ");
        }
    }

    /**
     * The device name goes through getFriendlyTvName before substitution; a null device puts a
     * single space in its place.
     */
    public static String formatMessageWithDevice(int id, Device device) {
        String message = ResourceUtils.getString(id);
        return (device != null ? String.format(message, Util.getFriendlyTvName(device.getName())) : String.format(message, " "));
    }

    /**
     * True only when PermissionChecker reports PERMISSION_GRANTED; any other result gives false.
     */
    public static boolean isPermissionGranted(Context context, String permission) {
        return !(PermissionChecker.checkSelfPermission(context, permission)
                != PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Returns 0 for null, empty, or text with no HH:MM:SS run; otherwise converts the first such
     * run, so "Time 01:02:05" gives 3,725,000 ms.
     */
    public static int millisFromDurationString(String durationText) {
        int result = 0;
        if (durationText != null && !durationText.isEmpty()) {
            // NFKC maps full-width digits and colons to ASCII, which lets the pattern match them.
            durationText = Normalizer.normalize(durationText, Normalizer.Form.NFKC);
            String time = durationText;
            Pattern pattern = Pattern.compile("\\d{2}:\\d{2}:\\d{2}");
            Matcher matcher = pattern.matcher(time);
            // The fields come from splitting the matched HH:MM:SS run on ':'.
            if (matcher.find()) {
                String[] parts = matcher.group().split(":");
                int hh = Integer.parseInt(parts[0]);
                int mm = Integer.parseInt(parts[1]);
                int ss = Integer.parseInt(parts[2]);
                long milliseconds = TimeUnit.SECONDS.toMillis(ss);
                if (mm > 0) {
                    milliseconds = milliseconds + TimeUnit.MINUTES.toMillis(mm);
                }
                if (hh > 0) {
                    milliseconds = milliseconds + TimeUnit.HOURS.toMillis(hh);
                }
                // Each field has two digits, so the largest input, 99:99:99, gives 362,439,000 ms,
                // which fits in an int.
                result = (int) milliseconds;

            }
        }
        return result;
    }

}
