package com.samsung.smartview.service.twonky;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.MediaStore;

import com.pv.twonky.mediacontrol.Bookmark;
import com.pv.twonky.mediacontrol.MediaControl;
import com.pv.twonky.mediacontrol.RendererContext;
import com.pv.twonky.mediacontrol.ServerContext;
import com.pv.twonky.mediacontrol.ThumbnailInfo;
import com.pv.twonky.mediacontrol.ThumbnailType;
import com.pv.twonky.metadata.MediaObjectMetadata;
import com.pv.twonky.metadata.MediaResource;
import com.pv.twonky.metadata.RendererMetadata;
import com.samsung.smartview.util.CompatibilityUtils;
import com.sec.android.app.qwertyremocon.rccore.TVINFO;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Static helpers around the Twonky media server and renderer contexts. All methods are stateless
 * apart from the server context position they change.
 */
public final class TwonkyUtil {

    private static final String CLASS_NAME = TwonkyUtil.class.getName();
    private static final Logger logger = Logger.getLogger(CLASS_NAME);

    private static final int BUFF_SIZE = 1024;
    private static final String PHONE_PREFIX = "[Phone]";
    private static final String TABLET_PREFIX = "[Tablet]";
    private static final String DEVICE_NAME_SUFFIX = "_SVMA";

    // Maximum image resolution requested for image playback
    private static final int DEFAULT_MAX_WIDTH = 1920;
    private static final int DEFAULT_MAX_HEIGHT = 1080;

    /**
     * Not instantiable; all members are static.
     */
    private TwonkyUtil() {
    }

    /**
     * Returns name of Bluetooth adapter
     * 
     * @return friendly Bluetooth name
     */
    public static String getLocalBluetoothName() {
        logger.entering(CLASS_NAME, "getLocalBluetoothName");

        BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBtAdapter == null) {
            logger.warning("device does not support bluetooth");
        }

        String friendlyName = (mBtAdapter != null) ? mBtAdapter.getName() : "";

        logger.exiting(CLASS_NAME, "getLocalBluetoothName" + " friendlyName: " + friendlyName);

        return friendlyName;
    }

    /**
     * Returns the given name with its first character in upper case, or an empty string for null or empty input.
     * 
     * @param name
     *            The name to capitalize
     * @return capitalized name
     */
    public static String capitalizeFirstChar(String name) {
        if ((name == null) || name.isEmpty()) {
            return "";
        }

        char firstChar = name.charAt(0);
        // A first character that is already upper case, or has no upper-case form, leaves the
        // string unchanged.
        if (!Character.isUpperCase(firstChar)) {
            return Character.toUpperCase(firstChar) + name.substring(1);
        }

        return name;
    }

    /**
     * Returns prepared device name made from Bluetooth adapter name, plus Phone or Tablet prefix and optional _SVMA suffix
     * 
     * @return prepared device name
     */
    public static String getDeviceName(boolean addSuffix) {
        logger.entering(CLASS_NAME, "getDeviceName");
        String deviceName = getLocalBluetoothName();

        // The result is prefix, adapter name, then optional suffix, as in "[Tablet]" + name +
        // "_SVMA".
        if (CompatibilityUtils.isTablet()) {
            deviceName = TABLET_PREFIX + deviceName;
        } else {
            deviceName = PHONE_PREFIX + deviceName;
        }

        if (addSuffix) {
            deviceName = deviceName + DEVICE_NAME_SUFFIX;
        }
        logger.exiting(CLASS_NAME, "getDeviceName" + " deviceName " + deviceName);

        return deviceName;
    }

    /**
     * Compares IP of registered DMR device with selected TV and returns true if they are the same.
     * 
     * @param tv
     *            - 'official' TV info
     * @param rendererContext
     *            - registered DMR device
     * @return true if IP of registered DMR device match IP of Selected One on Selected Source
     */
    public static boolean checkDMRonTV(TVINFO tv, RendererContext rendererContext) {
        logger.entering(CLASS_NAME, "checkDMRonTV");
        // A null TV or an empty IP always yields false.
        String tvIp = tv != null ? tv.m_szIP : null;

        if ((rendererContext != null) && (tvIp != null) && !tvIp.isEmpty()) {

            RendererMetadata rm = rendererContext.loadDeviceMetadata();

            if (rm != null) {
                String baseUrl = rm.getValue(RendererMetadata.BASE_URL, 0);
                if ((baseUrl != null) && baseUrl.contains(tvIp + ":")) {
                    logger.info("TV matched");
                    logger.exiting(CLASS_NAME, "checkDMRonTV return true");
                    return true;
                }
            }
        }

        logger.exiting(CLASS_NAME, "checkDMRonTV return false");
        return false;
    }

    /**
     * Returns URI from Path
     * 
     * @param path
     *            Path to valid File
     * @param serverContext
     *            ServerContext
     * @return URI (as String), or null if the server addresses are not available
     */
    public static String getURIFromPath(final String path, final ServerContext serverContext) {
        String uri = null;
        if (path != null) {
            String bookmark = MediaControl.getMediaServer().getLocalFileBookmark(path);
            if ((bookmark != null) && (serverContext != null)) {

                // This moves the caller's server context to the file's object. The metadata reads
                // below refer to it, and the context stays there after return.
                serverContext.goBookmark(Bookmark.toBookmark(bookmark));

                String resourceType = serverContext.extractMetadata(MediaResource.RESOURCE_MEDIA_TYPE, 0);

                boolean isImage = (resourceType != null) && (resourceType.contains("Image"));

                // If no match on image URI, fall back to default
                uri = serverContext.extractMetadata(MediaResource.RESOURCE_URI, 0);

                if (isImage) {
                    // Only the first ten resources are examined. The loop stops earlier at the
                    // first index without a resolution.
                    int n = 10;
                    String sResolution = null;

                    int w = 0;
                    int h = 0;

                    // Find best match image
                    int matchIndex = -1;
                    for (int i = 0; i < n; i++) {
                        sResolution = serverContext.extractMetadata(MediaResource.RESOURCE_RESOLUTION, i);
                        if (sResolution == null) {
                            break; // Last index
                        }

                        try {
                            // For "1920x1080" this yields "1920" and "1080". Without an 'x' both
                            // strings are the whole value, and an entry that does not parse is
                            // logged and skipped.
                            String sWidth = sResolution.replaceFirst("x.*$", "");
                            String sHeight = sResolution.replaceFirst("^.*x", "");

                            int resolutionWidth = Integer.parseInt(sWidth);
                            int resolutionHeight = Integer.parseInt(sHeight);

                            // An entry is taken only if it fits within 1920x1080 and is strictly
                            // wider and strictly taller than the current pick. For example,
                            // 1280x720 then 1920x1080 picks the second; 4000x3000 is never picked.
                            if (resolutionWidth <= DEFAULT_MAX_WIDTH) {
                                if (resolutionWidth > w) {
                                    if (resolutionHeight <= DEFAULT_MAX_HEIGHT) {
                                        if (resolutionHeight > h) {
                                            h = resolutionHeight;
                                            w = resolutionWidth;
                                            matchIndex = i;
                                        }
                                    }
                                }
                            }
                        } catch (NumberFormatException e) {
                            logger.warning(e.getMessage());
                        }
                    }

                    if (matchIndex >= 0) {
                        String matchUri = serverContext.extractMetadata(MediaResource.RESOURCE_URI, matchIndex);
                        if (matchUri != null) {
                            uri = matchUri;
                        }
                    }
                }// endif

                // if there is any URI - check for 127.0.0.1 and replace with real IP
                if (uri != null) {
                    // Get server IP
                    String ips = MediaControl.ioCtl("GetServerAddresses", null);

                    if (ips != null) {
                        String[] ipsArray = ips.split(",");

                        // Replace loopback IP by real IPs by iterating over all real IPs
                        for (String serverIp : ipsArray) {
                            if (!serverIp.contains("127.0.0.1")) {
                                uri = uri.replaceFirst("127.0.0.1:[0-9]+", serverIp);
                            }
                        }
                    } else {
                        // Without server addresses the loopback URI cannot be rewritten, so null
                        // is returned rather than an address usable only on this device.
                        uri = null;
                    }
                }
            }
        }
        return uri;
    }

    /**
     * Returns the highest resource bit rate of the given file relative to the WiFi link speed.
     * 
     * @param filePath
     * @param context
     * @param serverContext
     * @return normalized bit rate, -1 on error, -2 if the bit rate could not be read
     */
    public static double getMediaBitRate(final String filePath, final Context context, final ServerContext serverContext) {
        if (context == null) {
            return -1;
        }

        if (filePath == null) {
            return -1;
        }

        // link speed from WiFi (Mbps * 1024)
        long linkSpeed = 0;
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            WifiInfo info = wifiManager.getConnectionInfo();

            if (info != null) {
                // Link speed is reported in Mbps, so 72 Mbps becomes 73728. A resource bit rate of
                // 36864 then normalizes to 0.5.
                linkSpeed = info.getLinkSpeed() * 1024;
            }
        }

        // A zero or negative speed, as reported when the speed is unknown, would make the ratio
        // meaningless, so -1 is returned.
        if (linkSpeed > 0) {
            // continue
        } else {
            logger.warning("Failed to get link speed from WiFi, returning error");
            return -1;
        }

        int bitRate = 0;
        String bookmark = MediaControl.getMediaServer().getLocalFileBookmark(filePath);
        if ((bookmark != null) && (serverContext != null)) {

            serverContext.goBookmark(Bookmark.toBookmark(bookmark));

            if (serverContext.loadMetadata() != null) {
                // continue
            } else {
                return -1;
            }

            if (serverContext.loadMetadata() instanceof MediaObjectMetadata) {
                // continue
            } else {
                return -1;
            }

            MediaObjectMetadata momd = null;
            try {
                momd = (MediaObjectMetadata) serverContext.loadMetadata();
            } catch (ClassCastException e) {
                logger.warning("ClassCastException " + e);
                e.printStackTrace();
            }

            if (momd == null) {
                return -1;
            }

            Map<String, MediaResource> resources = momd.getResources();

            for (String mediaObject : resources.keySet()) {
                // A resource without a bit rate counts as 0 and never wins.
                int current = resources.get(mediaObject).getAsInt("Resource@bitrate", 0);

                if (current > bitRate) {
                    bitRate = current; // Use bit rate of highest-quality
                                       // resource
                }
            }
        } else {
            logger.warning("Server context or bookmark not initialized");
        }

        double normalizedBitRate = 0;
        // A missing bookmark or server context also ends here, because the bit rate stays 0,
        // giving -2 rather than -1.
        if (bitRate > 0) {
            normalizedBitRate = (double) bitRate / (double) linkSpeed;
        } else { // Bit rate could not be read
            normalizedBitRate = -2.0;
        }

        return normalizedBitRate;
    }

    /**
     * Function for getting Thumbnail URI from File path.
     * 
     * @param filePath
     *            Path to valid file
     * @param serverContext
     *            ServerContext object in use
     * @param dBookmark
     *            Bookmark of the directory to switch to first
     * @return Thumbnail URI (as String), or null if the server addresses are not available
     */
    public static String getThumbnailURIFromPath(final String filePath, final ServerContext serverContext, final Bookmark dBookmark) {

        String uri = null;
        if (filePath == null) {
            return uri;
        }
        if (serverContext == null) {
            return uri;
        }
        if (dBookmark == null) {
            return uri;
        }

        // IMPORTANT switch to directory first to avoid going 'backwards' and
        // checking parent container first
        serverContext.goBookmark(dBookmark);

        String bookmark = MediaControl.getMediaServer().getLocalFileBookmark(filePath);
        if (bookmark != null) {
            serverContext.goBookmark(Bookmark.toBookmark(bookmark));

            ThumbnailInfo tbi = serverContext.getBestThumbnailUri(ThumbnailType.ITEM_ON_SERVER, "", 0, false);
            if (tbi != null) {
                uri = tbi.url;

                // Replace thumbnail resolution so that it fits 140x102
                int w = 0;
                int h = 0;

                int n = 10;
                String sResolution = null;
                for (int i = 0; i < n; i++) {
                    sResolution = serverContext.extractMetadata(MediaResource.RESOURCE_RESOLUTION, i);
                    if (sResolution == null) {
                        break; // Last index
                    }
                    try {
                        String sWidth = sResolution.replaceFirst("x.*$", "");
                        String sHeight = sResolution.replaceFirst("^.*x", "");

                        int width = Integer.parseInt(sWidth);
                        int height = Integer.parseInt(sHeight);
                        // A later entry wins if either side is larger, so the kept pair is not
                        // always the largest area. For example, 640x480 followed by 480x640 keeps
                        // 480x640.
                        if ((width > w) || (height > h)) {
                            w = width;
                            h = height;
                        }
                    } catch (NumberFormatException e) {
                        TwonkyUtil.logger.warning(e.getMessage());
                    }
                }

                if ((w != 0) && (h != 0)) {
                    // Scale down keeping the aspect ratio
                    double scale = Math.max(1.0D, Math.max((double) w / 140.0D, (double) h / 102.0D));

                    if (scale > 0) {
                        long scaledW = Math.round((double) w / scale);
                        long scaledH = Math.round((double) h / scale);

                        if (uri.contains("?")) {
                            int offset = uri.indexOf('?');
                            // Everything after '?' is dropped and replaced by "WxH". A URL without
                            // a query string is left at the server's own size.
                            uri = uri.substring(0, offset) + '?' + scaledW + 'x' + scaledH;
                            TwonkyUtil.logger.info("Replacing thumbnail URI");
                        }
                    }
                }
            }

            if (uri != null) {
                // Get server IP
                String ips = MediaControl.ioCtl("GetServerAddresses", null);

                if (ips != null) {
                    String[] ipsArray = ips.split(",");

                    // Replace loopback IP by real IPs by iterating over all real
                    // IPs
                    for (String serverIp : ipsArray) {
                        if (!serverIp.contains("127.0.0.1")) {
                            // Same rule as for the media URI: the first non-loopback address
                            // replaces host and port, and later entries find nothing to replace.
                            uri = uri.replaceFirst("127.0.0.1:[0-9]+", serverIp);
                        }
                    }
                } else {
                    // Without server addresses null is returned, even when a thumbnail URL was
                    // found.
                    uri = null;
                }
            }
        }
        return uri;
    }

    /**
     * Encode given path with URI-encoding ('%20'-encoding)
     * 
     * @param path
     *            The path to encode
     * 
     * @return The encoded path
     */
    public static String encodePath(final String path) {
        String result = "";
        if (path != null) {

            // Empty segments from leading, doubled or trailing slashes are dropped, and only
            // spaces are encoded. For example, "a b//c/" becomes "/a%20b/c", and null or "" gives
            // "".
            String[] children = path.split("/");
            if (children.length > 0) {
                for (String child : children) {
                    if ((child != null) && !child.isEmpty()) {
                        result += "/" + child.replace(" ", "%20");
                    }
                }
            }
        }
        return result;
    }

    /**
     * Copies the file at srcURI into the albumarts cache under the name title. Failures are only
     * logged and nothing is returned.
     */
    public static void copyMusicThumbnail(String srcURI, String title) {

        InputStream is = null;
        FileOutputStream fos = null;
        File file = null;
        String destURI = Environment.getExternalStorageDirectory() + "/twonky/tmscache/albumarts";

        try {

            File directory = new File(destURI);
            if (directory.exists() || directory.mkdirs()) {
                String absFileName = destURI + File.separator + title;
                file = new File(absFileName);

                // An existing file with this title is never overwritten. The title is used as the
                // file name as given.
                if (!file.exists()) {
                    if (file.createNewFile()) {

                        is = new FileInputStream(srcURI);
                        fos = new FileOutputStream(absFileName);

                        int len = 0;
                        byte[] buff = new byte[TwonkyUtil.BUFF_SIZE];

                        while ((len = is.read(buff)) != -1) {
                            fos.write(buff, 0, len);
                        }

                        fos.flush();
                    }
                }
            }

        } catch (FileNotFoundException e) {
            logger.severe(e.getMessage());

        } catch (Exception e) {
            logger.severe(e.getMessage());

        } finally {
            // Both streams are closed here, and close errors are ignored.
            try {
                if (is != null) {
                    is.close();
                }

                if (fos != null) {
                    fos.close();
                }

            } catch (IOException e) {
                // do nothing
            }
        }
    }

    /**
     * Writes the MediaStore mini thumbnail of the video as PNG into the same cache. Nothing is
     * written when no thumbnail is returned or the file already exists.
     */
    public static void copyVideoThumbnail(ContentResolver cr, long videoID, String title) {
        FileOutputStream fos = null;
        Bitmap bitmap = null;

        try {
            bitmap = MediaStore.Video.Thumbnails.getThumbnail(cr, videoID, MediaStore.Video.Thumbnails.MINI_KIND, null);

        } catch (Exception e) {
            logger.severe(e.getMessage());
        }

        if (bitmap != null) {

            File file = null;
            String destURI = Environment.getExternalStorageDirectory() + "/twonky" + "/tmscache" + "/albumarts";

            try {

                File directory = new File(destURI);
                if (directory.exists() || directory.mkdirs()) {
                    String absFileName = destURI + File.separator + title;

                    file = new File(absFileName);
                    if (!file.exists()) {
                        if (file.createNewFile()) {

                            ByteArrayOutputStream bos = new ByteArrayOutputStream();
                            // PNG is lossless, so the quality value has no effect.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                            byte[] data = bos.toByteArray();

                            fos = new FileOutputStream(file);
                            fos.write(data);
                            fos.flush();
                        }
                    }
                }

            } catch (FileNotFoundException e) {
                logger.severe(e.getMessage());

            } catch (Exception e) {
                logger.severe(e.getMessage());

            } finally {
                if (fos != null) {
                    try {
                        fos.close();

                    } catch (IOException e) {
                        // do nothing
                    }
                }
            }
        }

    }

    /**
     * <pre>
     * Save Bitmap in File
     * </pre>
     * 
     * @param filePath
     * @param bitmap
     * @return true if the bitmap was written and the file closed
     */
    public static boolean saveBitmapInFile(String filePath, Bitmap bitmap) {
        boolean res = false;

        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(filePath);
            res = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
        } catch (Exception e) {
            logger.throwing(CLASS_NAME, "saveBitmapInFile", e);
        } finally {
            try {
                if (fOut != null) {
                    fOut.close();
                }
            } catch (IOException e) {
                logger.throwing(CLASS_NAME, "saveBitmapInFile", e);
                // A failure to close turns the result false, since buffered data may not have
                // reached the file.
                res = false;
            }
        }
        return res;
    }

    /**
     * <pre>
     * Get device WiFi MAC Address
     * </pre>
     * @param context
     * @return formatted MAC address
     */
    public static String getDeviceId(Context context) {
        
        // Used when the Wi-Fi info reports no MAC address. It is returned in dashed form like a
        // real address.
        String rawDeviceId = "00:00:00:00:00:00";
        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = manager.getConnectionInfo();
        String address = wifiInfo.getMacAddress();
        if (address != null) {
            rawDeviceId = address;
        } 

        return formatMacAddress(rawDeviceId);
    }

    /**
     * <pre>
     * Format mac to have dashes instead of colons.
     * </pre>
     */
    private static String formatMacAddress(String mac) {
        // For example, "aa:bb:cc:dd:ee:ff" becomes "aa-bb-cc-dd-ee-ff".
        return mac.replace(':', '-');
    }
}
