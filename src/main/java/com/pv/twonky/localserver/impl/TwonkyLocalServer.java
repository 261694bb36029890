/*
 * Exposes control of a local media server through LocalServer by sending text RPC commands through
 * one static native call and parsing the text replies: key=value lines, comma pairs, '#'-separated
 * device records and pipe-tagged status counters. A RunStateMonitor thread is started by the
 * constructor and keeps the shared mRunning flag in step with the MediaControl run state and the
 * detection of a local internal server. Nearly every public operation first consults that flag
 * through checkRunning and returns null, false, -1 or defaults while it is false. A rescan runs on
 * a ScanMonitor thread that polls the status every five seconds, reports progress to listeners and
 * clears its own reference under mScanMonitorLock. A loopback RPC URL is built from a port read
 * out of an info file in the platform data directory, and cleanupPrevRun uses it to stop a
 * previous server instance.
 */
package com.pv.twonky.localserver.impl;

import com.pv.nmc.tm_dms_cp_j;
import com.pv.twonky.localserver.ClientDevice;
import com.pv.twonky.localserver.LocalServer;
import com.pv.twonky.localserver.LocalServerListener;
import com.pv.twonky.localserver.LocalServerOption;
import com.pv.twonky.localserver.LocalServerSettings;
import com.pv.twonky.localserver.ShareSettings;
import com.pv.twonky.mediacontrol.Bookmark;
import com.pv.twonky.mediacontrol.MediaControl;
import com.pv.twonky.mediacontrol.MediaControlResult;
import com.pv.twonky.mediacontrol.MediaControlStatusListener;
import com.pv.twonky.mediacontrol.ServerContext;
import com.pv.twonky.mediacontrol.ServerStatusListener;
import com.pv.twonky.mediacontrol.impl.MediaControlDelegate;
import com.pv.twonky.metadata.DeviceMetadata;
import com.pv.twonky.metadata.Metadata;
import com.pv.twonky.utils.PlatformUtils;
import com.pv.types.tm_string_class_j;
import com.pv.util.HttpUtils;
import com.pv.util.Log;
import com.pv.util.ObserverSet;
import com.pv.util.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Subclasses supply init and may override the info file name, the RPC path, the timeout getter and
 * option-name parsing; the run-state thread starts as soon as any subclass constructor runs.
 */
public abstract class TwonkyLocalServer implements LocalServer {

    public static final String TAG = "TwonkyLocalServer";

    /**
     * Command strings that invokeRpc appends after "/rpc/"; those ending in "?" or "id=" take
     * their parameters concatenated straight after them, and CHANGE_DEVICE is a MessageFormat
     * pattern filled with device key, device id and an enabled flag.
     */
    public static class RpcCommand {
        // RPC commands
        public static final String STOP = "stop";
        public static final String RESCAN = "rescan";
        public static final String GET_ALL_OPTIONS = "get_all";
        public static final String GET_OPTION = "get_option?";
        public static final String SET_OPTION = "set_option?";
        public static final String VERSION = "version";
        public static final String SUPPORTED_DEVICES = "info_clients";
        public static final String DISCOVERED_DEVICES = "info_connected_clients";
        public static final String RESET_CLIENTS = "resetclients";
        public static final String GET_PATH = "get_path?id=";
        public static final String CHANGE_DEVICE = "client_change?key={0}&id={1}&enabled={2}";
        public static final String SHARE_LOCAL_FILE = "share_local_file?";
        public static final String INFO_STATUS = "info_status";
        public static final String SERVER_MANAGED_DIR = "server_managed_dir?";
    }

    private static final String BASE_URI = "http://127.0.0.1:";

    /**
     * Written only inside RunStateMonitor.run and read by every operation that goes through
     * checkRunning, so it is visible across the monitor thread and callers.
     */
    private volatile AtomicBoolean mRunning = new AtomicBoolean(false);
    /**
     * Cached by getRpcUrl the first time getServerRpcUrl returns non-null; while it stays null
     * each getRpcUrl call reads the info file again.
     */
    private String mRpcUrl = null;
    /**
     * Returned by getRpcTimeout and handed to HttpUtils as the timeout of the stop request that
     * cleanupPrevRun sends.
     */
    private int mRpcTimeout = 2000;

    /**
     * Listener events are raised through proxy() from the ScanMonitor and RunStateMonitor threads,
     * so listener code runs on those background threads.
     */
    private ObserverSet<LocalServerListener> mObservers = new ObserverSet<LocalServerListener>(
            LocalServerListener.class);
    /**
     * Non-null while a scan thread is treated as active; read and replaced under mScanMonitorLock,
     * and each ScanMonitor clears it only if it still refers to itself.
     */
    private ScanMonitor mScanMonitor = null;
    private final Object mScanMonitorLock = new Object();
    /**
     * Event source handed to every listener callback; setThis can swap in another LocalServer so
     * listeners see that object instead of this one.
     */
    private LocalServer mThis = this;
    /**
     * Created and started during construction, so run-state tracking begins before init is called;
     * destroy cancels it.
     */
    private final RunStateMonitor mMonitor = new RunStateMonitor();

    /**
     * The delegate argument is ignored and the instance is built exactly as by the no-argument
     * constructor.
     */
    @Deprecated
    public TwonkyLocalServer(MediaControlDelegate mcDelegate) {
        this();
    }

    public TwonkyLocalServer() {
        mMonitor.start();
    }

    public abstract void init(Object parent, LocalServerSettings initialState);

    /**
     * A null replacement is refused because it would become the source object passed to every
     * listener callback.
     */
    public void setThis(LocalServer localServer) {
        if (localServer == null) {
            throw new NullPointerException();
        }
        mThis = localServer;
    }

    @Override
    public void destroy() {
        // Cancelling ends the monitor loop and unregisters it from MediaControl, after which
        // mRunning keeps its last value and no further start or stop events are sent.
        RunStateMonitor monitor = mMonitor;
        if (monitor != null) {
            monitor.cancel();
        }
    }

    @Override
    public boolean isRunning() {
        return mRunning.get();
    }

    /**
     * Records POWER_DOWN as the last result when stopped, so callers that then return null, false
     * or -1 leave a reason that MediaControlResult can report.
     */
    private boolean checkRunning() {
        if (!mRunning.get()) {
            MediaControlResult.setLastResult(MediaControlResult.POWER_DOWN);
        }
        return mRunning.get();
    }

    @Override
    public boolean setOption(LocalServerOption option, String value) {
        boolean result = false;
        if (checkRunning() && option != null) {
            Log.d(TAG, "Setting server option: " + option.toString() + "=" + value + ".");

            String rpcResult = invokeRpc(RpcCommand.SET_OPTION + option.toString() + "=" + value);
            if (rpcResult == null) {
                setError(MediaControlResult.FAILED, "Error invoking RPC command \""
                        + RpcCommand.SET_OPTION + option.toString() + "=" + value + "\".");
            }
            result = rpcResult != null;
        }
        return result;
    }

    @Override
    public String getOption(LocalServerOption option) {
        if (!checkRunning()) {
            return null;
        }

        // option must be non-null here because its toString is called unguarded; a null reply is
        // passed through as null.
        String rpcResult = invokeRpc(RpcCommand.GET_OPTION + option.toString());
        if (rpcResult != null) {
            try {
                // Re-decode the ISO-8859-1 RPC result with the platform default charset
                rpcResult = new String(rpcResult.getBytes("ISO-8859-1"));
            } catch (UnsupportedEncodingException e) {
                // Only reached if the JVM lacks ISO-8859-1; the option then reads as null after
                // FAILED is recorded.
                setError(MediaControlResult.FAILED,
                        "Error converting RPC result to ISO-8859-1.");
                rpcResult = null;
            }
        }
        return rpcResult;
    }

    @Override
    public Map<LocalServerOption, String> getAllOptions() {
        if (!checkRunning()) {
            return null;
        }

        // The reply holds one "name=value" per line; a line must split into exactly two parts, so
        // "a=b=c" (three parts) and "a=" (trailing empty part dropped, one part) are both skipped,
        // as are names getOptionFromString maps to null.
        String rpcResult = invokeRpc(RpcCommand.GET_ALL_OPTIONS);
        if (rpcResult != null) {
            Map<LocalServerOption, String> result = new HashMap<LocalServerOption, String>();
            String[] toks = rpcResult.split("\n");
            for (String str : toks) {
                String[] pair = str.split("=");
                if (pair.length == 2) {
                    LocalServerOption key = getOptionFromString(pair[0]);
                    if (key != null) {
                        String value = null;
                        try {
                            // Re-decode the ISO-8859-1 RPC result with the platform default charset
                            value = new String(pair[1].getBytes("ISO-8859-1"));
                        } catch (UnsupportedEncodingException e) {
                            setError(MediaControlResult.FAILED,
                                    "Error converting RPC result to ISO-8859-1.");
                        }
                        if (value != null) {
                            result.put(key, value);
                        }
                    }
                }
            }
            // May be empty when no line parsed; null is returned only when the RPC itself failed.
            return result;
        }
        
        Log.v(TAG, "server options were null as RPC returned null");
        return null;
    }

    @Override
    public String getVersion() {
        if (!checkRunning()) {
            return null;
        }

        return invokeRpc(RpcCommand.VERSION);
    }

    @Override
    public void addLocalServerListener(LocalServerListener serverListener) {
        mObservers.add(serverListener);
    }

    @Override
    public void removeLocalServerListener(LocalServerListener serverListener) {
        mObservers.remove(serverListener);
    }

    @Override
    public boolean rescan() {
        if (!checkRunning()) {
            return false;
        }

        // Holding the lock makes the stop-then-start pair atomic with respect to ScanMonitor
        // clearing its reference, so at most one monitor is registered; an existing scan is
        // interrupted and a fresh thread sends a new rescan.
        synchronized (mScanMonitorLock) {
            if (isScanning()) {
                stopScanMonitor();
            }

            startScanMonitor();
        }

        return true;
    }

    @Override
    public boolean isScanning() {
        synchronized (mScanMonitorLock) {
            return mScanMonitor != null;
        }
    }

    @Override
    public boolean isStreamActive() {
        // Asks the native client database directly, without checkRunning, so it answers even while
        // the server is considered stopped.
        return tm_dms_cp_j.upnp_client_db_get_stream_active();
    }

    @Override
    public String getName() {
        if (!checkRunning()) {
            return null;
        }

        // Reads the raw friendlyname reply, so unlike getOption no ISO-8859-1 re-decoding is
        // applied to the name.
        String name = invokeRpc(RpcCommand.GET_OPTION + "friendlyname");
        Log.d(TAG, "Get server name: \"" + name + "\".");
        if (name == null) {
            Log.v(TAG, "getName returns null as RPC returns that");
        }
        return name;
    }

    @Override
    public boolean setName(String name) {
        if (!checkRunning()) {
            return false;
        }

        return setOption(LocalServerOption.FRIENDLY_NAME, name);
    }

    @Override
    public boolean setShareSettings(ShareSettings settings) {
        if (!checkRunning()) {
            return false;
        }

        // The settings' string form is stored as the content directory option and read back by
        // getCurrentShareSettings through the ShareSettings(String) constructor; settings must be
        // non-null.
        Log.d(TAG, "Server share settings " + settings.toString() + " requested.");
        return setOption(LocalServerOption.CONTENT_DIRECTORY, settings.toString());
    }

    @Override
    public ShareSettings getCurrentShareSettings() {
        // Defaults are returned both when stopped and when the option is empty or could not be
        // read.
        if (!checkRunning()) {
            return getDefaultShareSettings();
        }

        String folders = getOption(LocalServerOption.CONTENT_DIRECTORY);
        if (folders == null || folders.equals("")) {
            return getDefaultShareSettings();
        }

        return new ShareSettings(folders);
    }

    @Override
    public int getMusicShareCount() {
        if (!checkRunning()) {
            return -1;
        }
        // Each count getter makes its own info_status call; a null reply leaves the parsed counts
        // at 0, so 0 can mean failure while -1 means not running.
        InfoStatus status = new InfoStatus(true);
        status.parseStatus(invokeRpc(RpcCommand.INFO_STATUS));
        Log.d(TAG, "Get music share count: " + status.getMusicShares() + ".");

        return status.getMusicShares();
    }

    @Override
    public int getPictureShareCount() {
        if (!checkRunning()) {
            return -1;
        }
        InfoStatus status = new InfoStatus(true);
        status.parseStatus(invokeRpc(RpcCommand.INFO_STATUS));
        Log.d(TAG, "Get photo share count: " + status.getPictureShares() + ".");

        return status.getPictureShares();
    }

    @Override
    public int getVideoShareCount() {
        if (!checkRunning()) {
            return -1;
        }
        InfoStatus status = new InfoStatus(true);
        status.parseStatus(invokeRpc(RpcCommand.INFO_STATUS));
        Log.d(TAG, "Get video share count: " + status.getVideoShares() + ".");

        return status.getVideoShares();
    }

    @Override
    public boolean blockDeviceAccess(ClientDevice.DiscoveredDevice device, boolean disable) {
        boolean result = false;
        if (!checkRunning()) {
            return result;
        }
        if (device == null) {
            return result;
        }

        // disable=true sends enabled=0; for key "k", id "7" and disable true the command is
        // "client_change?key=k&id=7&enabled=0", and any non-null reply counts as success.
        String rpc = MessageFormat.format(RpcCommand.CHANGE_DEVICE, device.getDeviceKey(),
                device.getDeviceId(), disable ? "0" : "1");

        String rpcResult = invokeRpc(rpc);
        result = rpcResult != null;
        return result;
    }

    @Override
    public Collection<ClientDevice.DiscoveredDevice> getDiscoveredDevices() {
        if (!checkRunning()) {
            return null;
        }

        List<ClientDevice.DiscoveredDevice> list = new ArrayList<ClientDevice.DiscoveredDevice>();
        String rpcResult = invokeRpc(RpcCommand.DISCOVERED_DEVICES);
        // A failed RPC gives an empty list, whereas a stopped server gives null.
        if (rpcResult == null) {
            return list;
        }
        // Device records are separated by ten '#' and a newline; each chunk goes to
        // DiscoveredDeviceImpl, and chunks it rejects with IllegalArgumentException are logged and
        // left out.
        String[] toks = rpcResult.split("##########\n");
        for (String str : toks) {
            Log.v(TAG, "device: " + str);
            try {
                list.add(new DiscoveredDeviceImpl(str));
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "Was not able to parse discovered device from data: " + str, e);
            }
        }
        return list;
    }

    @Override
    public Collection<ClientDevice.SupportedDevice> getSupportedDevices() {
        if (!checkRunning()) {
            return null;
        }

        List<ClientDevice.SupportedDevice> list = new ArrayList<ClientDevice.SupportedDevice>();
        String rpcResult = invokeRpc(RpcCommand.SUPPORTED_DEVICES);
        if (rpcResult == null) {
            return list;
        }
        // Each line is "first,second[,...]"; both fields are trimmed and extra fields ignored, so
        // "a , b ,c" gives ("a", "b"), and lines with no comma are skipped.
        String[] toks = rpcResult.split("\n");
        for (String str : toks) {
            String[] pair = str.split(",");
            if (pair.length < 2) {
                continue;
            }
            list.add(new SupportedDeviceImpl(pair[0].trim(), pair[1].trim()));
        }
        return list;
    }

    @Override
    public void clearDiscoveredDevices() {
        // Sent without checkRunning, so the reset request goes out even while the server is
        // considered stopped.
        invokeRpc(RpcCommand.RESET_CLIENTS);
    }

    @Override
    public String getLocalFileBookmark(String localFilePath) {
        if (!checkRunning()) {
            return null;
        }

        // The native call writes the bookmark into the holder's Value; when
        // MediaControlResult.check rejects its result code the method returns null.
        tm_string_class_j bookmark = new tm_string_class_j(null);
        if (!MediaControlResult.check(tm_dms_cp_j.tm_dmscp_get_bookmark_for_local_file_jni(localFilePath,
                bookmark))) {
            return null;
        }

        return bookmark.Value;
    }

    @Override
    public String getLocalFileUrl(String bookmark) {
        if (!checkRunning()) {
            return null;
        }

        // The bookmark is appended unencoded; the reply is a path string, which deleteLocalFile
        // uses as a filesystem path.
        return invokeRpc(RpcCommand.GET_PATH + bookmark);
    }

    @Override
    public boolean deleteLocalFile(String bookmark) {
        if (!checkRunning()) {
            return false;
        }

        boolean ok = false;

        // If the RPC fails pathStr is null and new File(null) throws NullPointerException, which
        // the catch absorbs so the method returns false.
        String pathStr = getLocalFileUrl(bookmark);
        try {
            File file = new File(pathStr);
            if (!file.exists()) {
                return false;
            }
            ok = file.delete();
            getLocalFileBookmark(pathStr);
        } catch (Exception e) {
            // ignored
        }
        return ok;
    }

    @Override
    public String setServerManagedDirectorySharing(ServerManagedDirectory directory,
            boolean enabled) {
        if (!checkRunning()) {
            return null;
        }

        // For directory form "X" and enabled true the command is "server_managed_dir?X=1"; the raw
        // reply, or null on failure, is returned.
        String rpc = RpcCommand.SERVER_MANAGED_DIR + directory.toString() + "="
                + (enabled ? "1" : "0");
        return invokeRpc(rpc);
    }

    /**
     * Scans "key:value" lines for the first whose key is "sp"; lines with more or fewer than one
     * colon are ignored, "sp:9000" yields "9000", and "sp:0" stops the search with null. The
     * stream is read with the platform charset and is left for the caller to close.
     */
    protected String getRpcPort(InputStream in) throws IOException {
        String rpcPort = null;

        BufferedReader reader = new BufferedReader(new InputStreamReader(in), 4096);
        String line = reader.readLine();
        while (line != null) {
            String[] values = line.split(":");
            if (values.length == 2 && values[0].equals("sp")) {
                rpcPort = values[1];
                if (rpcPort.equals("0")) {
                    rpcPort = null;
                }
                break;
            }
            line = reader.readLine();
        }

        return rpcPort;
    }

    protected ObserverSet<LocalServerListener> getObserverSet() {
        return mObservers;
    }

    /**
     * File name under the platform data directory that getServerRpcUrl and deleteRpcInfoFile
     * resolve.
     */
    protected String getRpcInfoFile() {
        return "db.info";
    }

    /**
     * Appended to the port by getServerRpcUrl.
     */
    protected String getRpcPath() {
        return "/rpc";
    }

    protected LocalServerOption getOptionFromString(String name) {
        return LocalServerOption.fromString(name);
    }

    /**
     * The "/rpc/" prefix is fixed here rather than taken from getRpcPath, so overriding getRpcPath
     * changes only the URL built by getServerRpcUrl; callers treat a null reply as failure.
     */
    public static String invokeRpc(String command) {
        Log.d(TAG, "Invoke RPC: " + command);
        String rpcResult = tm_dms_cp_j.tm_dmscp_invoke_server_rpc_jni(null, "/rpc/" + command, null);
        Log.d(TAG, "RPC response: " + rpcResult);
        return rpcResult;
    }

    protected int getRpcTimeout() {
        return mRpcTimeout;
    }

    /**
     * Records err as the last result and logs err's string form, followed by ": " and msg when msg
     * is non-empty.
     */
    public void setError(MediaControlResult err, String msg) {
        MediaControlResult.setLastResult(err);
        msg = (TextUtils.isEmpty(msg) ? err.toString() : err + ": " + msg);
        Log.w(TAG, msg);
    }

    public String getRpcUrl() {
        if (mRpcUrl == null) {
            mRpcUrl = getServerRpcUrl();
        }

        Log.d(TAG, "Returning RPC URL " + mRpcUrl + ".");

        return mRpcUrl;
    }

    /**
     * A port left by an earlier run yields one stop request to that URL; the info file is deleted
     * afterwards in every case, so getServerRpcUrl returns null until the server writes a new one.
     */
    public void cleanupPrevRun() {
        Log.d(TAG, "Clean up from previous server run.");

        String rpcUrl = getServerRpcUrl();
        if (rpcUrl != null) {
            Log.d(TAG, "RPC information available, sending RPC stop.");
            HttpUtils.sendHttpRequestWithRetries(rpcUrl + "/" + RpcCommand.STOP, getRpcTimeout(), 1);
        }

        deleteRpcInfoFile();
    }

    public void deleteRpcInfoFile() {
        File dbInfo = new File(PlatformUtils.instance().getDataDir() + File.separator
                + getRpcInfoFile());
        if (dbInfo.exists()) {
            Log.d(TAG, "Deleting RPC info file " + dbInfo.getAbsolutePath() + ".");
            if (!dbInfo.delete()) {
                Log.w(TAG, "Was not able to delete RPC info file" + dbInfo.getAbsolutePath() + ".");
            }
        }
    }

    /**
     * Reads the info file on every call; returns null when the file is missing, cannot be read,
     * has no "sp" entry or holds port "0", recording FAILED for the read and close errors.
     */
    public String getServerRpcUrl() {
        String rpcPort = null;
        Log.d(TAG, "Getting server RPC url.");

        // Get RPC details
        File dbInfo;
        try {
            dbInfo = new File(PlatformUtils.instance().getDataDir() + File.separator
                    + getRpcInfoFile());
        } catch (Throwable t) {
            setError(MediaControlResult.FAILED, "Error finding server RPC info file.");
            dbInfo = null;
        }
        // exists is checked first so an absent file is logged as not ready and returns at once,
        // without recording FAILED.
        if (dbInfo != null && dbInfo.exists()) {
            FileInputStream in = null;
            try {
                in = new FileInputStream(PlatformUtils.instance().getDataDir() + File.separator
                        + getRpcInfoFile());
                rpcPort = getRpcPort(in);
            } catch (Exception e) {
                setError(MediaControlResult.FAILED, "Error reading from server RPC info file.");
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                        setError(MediaControlResult.FAILED,
                                "Error closing server RPC info file stream.");
                    }
                }
            }
        } else {
            Log.d(TAG, "Server RPC info file is not ready.");
            return null;
        }

        if (rpcPort != null) {
            Log.d(TAG, "Server RPC URL = " + BASE_URI + rpcPort + getRpcPath());
            return BASE_URI + rpcPort + getRpcPath();
        }

        Log.d(TAG, "Server RPC URL is not ready.");
        return null;
    }

    /**
     * Does nothing while a monitor is registered; touches mScanMonitor without locking, so rescan
     * calls it with mScanMonitorLock held.
     */
    protected void startScanMonitor() {
        if (!isScanning()) {
            mScanMonitor = new ScanMonitor();
            mScanMonitor.start();
        }
    }

    /**
     * The reference is cleared immediately, so isScanning turns false before the interrupted
     * thread has finished and reported cancellation.
     */
    protected void stopScanMonitor() {
        if (mScanMonitor != null) {
            mScanMonitor.interrupt();
            mScanMonitor = null;
        }
    }

    private class ScanMonitor extends Thread {
        /**
         * Five seconds, i.e. 5000 ms between status polls.
         */
        private long POLL_INTERVAL = TimeUnit.SECONDS.toMillis(5);

        @Override
        public synchronized void run() {
            // Kick off the server scan
            invokeRpc(RpcCommand.RESCAN);

            Log.d(TAG, "Server rescan requested.");
            Log.d(TAG, "Server scan monitor starting.");

            getObserverSet().proxy().onLocalServerScanStarted(mThis);

            // Now, enter the status loop.
            InfoStatus instance = new InfoStatus(true);
            while (instance.isScanning() && !isInterrupted()) {
                String rpcResult = invokeRpc(RpcCommand.INFO_STATUS);
                // A failed poll ends the scan with an error event instead of a completed one.
                if (rpcResult == null) {
                    Log.w(TAG, "Server scan error.");
                    synchronized (mScanMonitorLock) {
                        // The identity check keeps a stale monitor from clearing a newer one that
                        // rescan registered after interrupting it.
                        if (mScanMonitor == this) {
                            mScanMonitor = null;
                        }
                    }
                    getObserverSet().proxy().onLocalServerScanError(mThis);
                    return;
                }
                instance.parseStatus(rpcResult);
                Log.d(TAG, "Server scan status: " + instance + ".");

                // Progress is reported after every successful poll, including the one that shows
                // scanning has finished.
                getObserverSet().proxy().onLocalServerScanProgress(mThis,
                        instance.getMusicShares(), instance.getVideoShares(),
                        instance.getPictureShares());

                if (instance.isScanning()) {
                    try {
                        // An interrupt that arrives during the RPC or the progress callback is
                        // still pending here, so sleep throws at once and the scan is reported
                        // canceled.
                        sleep(POLL_INTERVAL);
                    } catch (InterruptedException e) {
                        Log.d(TAG, "Server scan monitor canceled.");

                        getObserverSet().proxy().onLocalServerScanCanceled(mThis);
                        synchronized (mScanMonitorLock) {
                            if (mScanMonitor == this) {
                                mScanMonitor = null;
                            }
                        }
                        return;
                    }
                } else {
                    // done, no need to ask again
                    break;
                }
            }

            Log.d(TAG, "Server scan monitor done.");
            // Same identity check as above, so only the current monitor clears the shared
            // reference.
            synchronized (mScanMonitorLock) {
                if (mScanMonitor == this) {
                    mScanMonitor = null;
                }
            }

            getObserverSet().proxy().onLocalServerScanCompleted(mThis);
        }
    }

    /**
     * Counters parsed from an info_status reply; each field keeps its previous value when its tag
     * is absent, and a null reply changes nothing.
     */
    private static class InfoStatus {
        private boolean mScanning = false;
        private int mMusic = 0;
        private int mPictures = 0;
        private int mVideos = 0;

        public InfoStatus(boolean started) {
            mScanning = started;
        }

        public void parseStatus(String status) {
            if (status == null) {
                return;
            }

            // Captures the dbupdate text up to the end of its line; "dbupdate|updating..." sets
            // scanning true, while "dbupdate|done" sets it false.
            Pattern pattern = Pattern.compile("dbupdate\\|([^\\r\\n]*)");
            Matcher matcher = pattern.matcher(status);
            if (matcher.find()) {
                mScanning = matcher.group(1).contains("...");
            }

            // Each count takes the digits after its tag; a tag with no digits, or a number beyond
            // the int range, makes Integer.valueOf throw NumberFormatException to the caller.
            pattern = Pattern.compile("musictracks\\|([0-9]*)");
            matcher = pattern.matcher(status);
            if (matcher.find()) {
                mMusic = Integer.valueOf(matcher.group(1));
            }

            pattern = Pattern.compile("pictures\\|([0-9]*)");
            matcher = pattern.matcher(status);
            if (matcher.find()) {
                mPictures = Integer.valueOf(matcher.group(1));
            }

            pattern = Pattern.compile("videos\\|([0-9]*)");
            matcher = pattern.matcher(status);
            if (matcher.find()) {
                mVideos = Integer.valueOf(matcher.group(1));
            }
        }

        public boolean isScanning() {
            return mScanning;
        }

        public int getMusicShares() {
            return mMusic;
        }

        public int getPictureShares() {
            return mPictures;
        }

        public int getVideoShares() {
            return mVideos;
        }

        /**
         * Used in the scan status log message.
         */
        public String toString() {
            return "{ music=" + mMusic + ", videos=" + mVideos + ", pictures=" + mPictures
                    + ", scanning=" + mScanning + " }";
        }
    }

    /**
     * Tracks whether the local server is running. It watches the media control run state and
     * looks for the local internal server among the detected servers, retrying after a delay
     * while it is not found yet, and notifies the listeners about start and stop.
     */
    private class RunStateMonitor extends Thread implements MediaControlStatusListener,
            ServerStatusListener {

        /**
         * The amount of seconds to wait until checking the server state again.
         */
        public static final int RETRY_DELAY_IN_SECONDS = 1;

        /**
         * At most one pending retry; every create, replace and cancel happens while holding this
         * monitor's lock.
         */
        private Timer mTimer = null;
        /**
         * Request flags set by callbacks and the retry timer and consumed by run, which reads and
         * resets them under this monitor.
         */
        private volatile boolean mCheckStart;
        private volatile boolean mCheckStop;
        /**
         * Volatile so run and the wait loop see cancellation made from another thread.
         */
        private volatile boolean mCancelled = false;

        public RunStateMonitor() {
            // Daemon so it never keeps the JVM alive; registering with MediaControl here means
            // run-state callbacks can set flags before run starts waiting.
            super(TwonkyLocalServer.class.getSimpleName() + ":" + RunStateMonitor.class.getSimpleName());
            setDaemon(true);
            MediaControl.addStateListener(this);
        }

        private void cancelRetry() {
            if (mTimer != null) {
                Log.v(TAG, "retry cancelled");
                mTimer.cancel();
                mTimer = null;
            }
        }

        /**
         * Replaces any pending timer with a new one that, after RETRY_DELAY_IN_SECONDS, requests a
         * start check if the server is still not running and none is queued, then wakes run.
         */
        private void triggerRetryAfterDelay() {
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }

            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    synchronized (RunStateMonitor.this) {
                        synchronized (RunStateMonitor.this) {
                            if (!mRunning.get() && !mCheckStart) {
                                Log.v(TAG, "checking whether local server has started, retry");
                                mCheckStart = true;
                                RunStateMonitor.this.notifyAll();
                            }
                        }
                    }
                }
            }, TimeUnit.SECONDS.toMillis(RETRY_DELAY_IN_SECONDS));
        }

        /**
         * The flag is set before unregistering and notifyAll wakes a waiting run, which sees
         * mCancelled and leaves its loop.
         */
        public void cancel() {
            mCancelled = true;
            MediaControl.removeStateListener(this);
            synchronized (this) {
                cancelRetry();
                notifyAll();
            }
        }

        @Override
        public void run() {
            ServerContext serverContext = null;
            while (!mCancelled) {
                synchronized (this) {
                    // Re-checks the flags after every wakeup, so spurious wakeups and interrupts
                    // just resume waiting.
                    while (!mCheckStart && !mCheckStop && !mCancelled) {
                        try {
                            wait();
                        } catch (InterruptedException e) {
                            // ignored
                        }
                    }
                    if (mCancelled) {
                        break;
                    }
                }

                boolean notifyStarted = false;
                boolean notifyStopping = false;
                synchronized (this) {
                    boolean checkStart = mCheckStart;
                    mCheckStart = false;
                    boolean checkStop = mCheckStop;
                    mCheckStop = false;
                    boolean wasRunning = mRunning.get();

                    // Whenever MediaControl is not RUNNING the flag goes false, whichever check
                    // was requested.
                    if (MediaControl.getRunState() != MediaControl.RunState.RUNNING) {
                        // All writes to mRunning happen on this thread, so the compare against the
                        // snapshot only fails if it changed unexpectedly.
                        if (!mRunning.compareAndSet(wasRunning, false)) {
                            Log.w(TAG, "was not able to change local server state to stopped");
                        } else {
                            Log.i(TAG, "local server is now stopped");
                        }
                    } else {
                        // A search runs only for a start request when the server was not running
                        // or a stop request came too; e.g. checkStart true, checkStop false and
                        // wasRunning true leaves the flag unchanged.
                        if (checkStart && (checkStop || !wasRunning)) {
                            // The context is kept across iterations and recreated once closed;
                            // registering as its listener lets onServerDetected queue new start
                            // checks.
                            if (serverContext == null || serverContext.isClosed()) {
                                serverContext = MediaControl.createServerContext();
                                if (serverContext != null) {
                                    serverContext.addServerStatusListener(this);
                                }
                            }
                            if (serverContext != null) {
                                // let's scan all available servers and see if we can find
                                // our server which should be registered with the device
                                // registry
                                int bmarkIndex = serverContext.getCount();
                                while (--bmarkIndex >= 0) {
                                    if (!serverContext.goIndex(bmarkIndex)) {
                                        continue;
                                    }

                                    boolean isLocal = Metadata.asBoolean(serverContext
                                            .extractMetadata(DeviceMetadata.IS_LOCAL_DEVICE, 0),
                                            false);
                                    boolean isInternal = Metadata.asBoolean(serverContext
                                            .extractMetadata(DeviceMetadata.IS_INTERNAL_DEVICE, 0),
                                            false);

                                    if (isLocal && isInternal) {
                                        // Once the local internal server is found, detection
                                        // events are no longer needed for this context.
                                        serverContext.removeServerStatusListener(this);
                                        break;
                                    }
                                }

                                // Running exactly when a matching server was found; not finding
                                // one schedules another check in one second.
                                if (!mRunning.compareAndSet(wasRunning, bmarkIndex >= 0)) {
                                    Log.w(TAG,
                                            "internal error: problem detected when setting runnable state to: "
                                                    + (bmarkIndex >= 0));
                                } else if (bmarkIndex < 0) {
                                    Log.v(TAG,
                                            "doing retry after delay to see if server is started then");
                                    triggerRetryAfterDelay();
                                } else {
                                    Log.i(TAG, "local server now running");
                                }
                            } else {
                                // Without a context the server counts as stopped and a retry is
                                // scheduled so a later context can be tried.
                                if (!mRunning.compareAndSet(wasRunning, false)) {
                                    Log.w(TAG, "internal error: cannot change local server state");
                                } else {
                                    Log.i(TAG, "local server is now stopped");
                                }
                                triggerRetryAfterDelay();
                            }
                        }
                    }

                    // Edge detection on the snapshot: only a change of state produces an event.
                    if (mRunning.get() && !wasRunning) {
                        notifyStarted = true;
                    } else if (wasRunning && !mRunning.get()) {
                        notifyStopping = true;
                    }
                }

                if (notifyStarted) {
                    Log.i(TAG, "notify server started");
                    mObservers.proxy().onLocalServerStarted(mThis);
                } else if (notifyStopping) {
                    Log.i(TAG, "notify server stopping");
                    mObservers.proxy().onLocalServerStopping(mThis);
                }
            }
        }

        @Override
        public void onRunStateChanged(MediaControl.RunState newState) {
            synchronized (this) {
                cancelRetry();
                switch (newState) {
                    case RUNNING:
                        // With a stop check pending, the start flag is set anyway, so run sees
                        // both and searches again even though the server was running.
                        if (mCheckStop || !mCheckStart) {
                            Log.v(TAG,
                                    "onRunStateChanged triggering check whether the server has started");
                            mCheckStart = true;
                            this.notifyAll();
                        }
                        break;
                    case TERMINATING:
                    case STOPPED:
                        if (!mCheckStop) {
                            Log.v(TAG,
                                    "onRunStateChanged triggering check whether server has stopped");
                            mCheckStop = true;
                            this.notifyAll();
                        }
                        break;
                    default:
                        // ignored
                }
            }
        }

        @Override
        public void onCriticalError(String errorMessage) {
            Log.i(TAG, "onCriticalError");
            synchronized (this) {
                cancelRetry();
                mCheckStop = true;
                this.notifyAll();
            }
        }

        @Override
        public void onRestartPending(String reason) {
            // ignored
        }

        @Override
        public void onServerDetected(ServerContext source, Bookmark server) {
            Log.v(TAG, "onServerDetected()");
            synchronized (this) {
                cancelRetry();
                if (!mRunning.get() && !mCheckStart) {
                    mCheckStart = true;
                    this.notifyAll();
                }
            }
        }

        @Override
        public void onServerLost(ServerContext source, Bookmark server) {
            // ignored
        }

        @Override
        public void onServerUpdated(ServerContext source, Bookmark server,
                Set<Bookmark> updatedItems) {
            // ignored
        }

        @Override
        public void onServerOfflineLoaded(ServerContext source, Bookmark server) {
            // ignored
        }

        @Override
        public void onNetworkConfigurationChanged() {
            // ignored
        }

        @Override
        public void onContainerItemCountUpdated(ServerContext source, Bookmark container) {
            // ignored
        }
    }
}
