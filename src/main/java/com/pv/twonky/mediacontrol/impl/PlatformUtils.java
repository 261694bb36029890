package com.pv.twonky.mediacontrol.impl;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Environment;

import com.pv.twonky.localserver.LocalServerSettings;
import com.pv.twonky.localserver.impl.TwonkyLocalServerImpl;
import com.pv.twonky.mediacontrol.MediaControlResult;
import com.pv.util.Log;
import com.pv.wifi.PVWifiManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Android implementation of the platform layer, with Context as the host type. It also observes
 * WiFi changes and forwards them to the base class.
 */
public class PlatformUtils extends PlatformUtilsBase<Context> implements PVWifiManager.Observer
{
    /**
     * Get the default singleton instance, the actual platform provides the
     * actual instance.
     *
     * @return A singleton instance of the PlatformUtils implementation for the actual supported platform.
     */
    public static PlatformUtils instance()
    {
        return sInstance;
    }

    /**
     * Initializes the platform utils class for PVStreaming.
     * @param context Android application context
     */
    public static void init(Context context)
    {
        // Only the first call takes effect, so later calls with another context are ignored. The
        // singleton keeps the application context rather than the caller's own context.
        if (instance().mContext == null)
        {
            instance().mContext = context.getApplicationContext();
            // Must follow the context assignment, because getExeDirectory resolves its path
            // through the context.
            instance().setDataDir(sInstance.getExeDirectory());
        }
    }

    /**
     * The name is remembered so installResources can unpack it again, and it is handed to
     * unpackZip as an asset file name.
     */
    public void installLicense(String jsonLicense) throws IOException
    {
        mLicense = jsonLicense;
        String dataDir = sInstance.getExeDirectory();
        instance().unpackZip(jsonLicense, dataDir);
    }

    /**
     * Does nothing until installLicense has been called at least once.
     */
    private void reInstallLicense() throws IOException
    {
        if (mLicense != null){
            Log.d("PlatformUtils", "Reinstall license...");
            installLicense(mLicense);
        }

    }

// Constants
    private static final String EXTERNAL_STORAGE_MACRO = "%EXTERNAL_STORAGE%";
    private static final String INI_FILE_COMMENT = "#";

    /**
     * Created eagerly when the class loads; mContext stays null until init is called.
     */
    private static PlatformUtils sInstance = new PlatformUtils();
    /**
     * Static, so the last installed license name is kept for the life of the process.
     */
    private static String mLicense = null;

    private PlatformUtils()
    {
    }

////////////////////////////////////////////////////////////////////////////////
// Platform Specific Methods
////////////////////////////////////////////////////////////////////////////////

    /**
     * Get the default directory for log files.
     * @return The external storage directory
     */
    public String getDefaultLogFileDirectory()
    {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * Get the directory to use to run the server installation resources from
     *
     * @return A dirctory to use to extract and run the server resources from
     */
    public String getExeDirectory()
    {
        // Both the server executable and twonky-startup.txt are placed under this directory.
        return getAppDataDirectory() + "/data_twonky";
    }

    /**
     * Get the directory To store application data information
     *
     * @return A directory to store data to, this is often a private directory
     */
    public String getAppDataDirectory()
    {
        return getContext().getFilesDir().getAbsolutePath();
    }

    /**
     * Get the path of the server app
     *
     * @return The path of the server executable that can be used to run the server from
     */
    public String getExePath()
    {
        return getExeDirectory() + "/twonkyserver";
    }

    /**
     * Create new mediaserver settings for this device.
     *
     * @return LocalServerSettings set to default values for this device
     */
    public LocalServerSettings newDefaultMediaServerSettings()
    {
        return TwonkyLocalServerImpl.newDefaultSettings(mContext);
    }

    /**
     * Get the default secure folder path on the external storage, named after the
     * application package.
     * @return String
     */
    public String getDefaultSecureFolderPath()
    {
        // For example, package com.example.app gives <external storage>/secured_com.example.app.
        String SECURE_FOLDER_PREFIX = "secured_";
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        String secureFolder =  path + "/" + SECURE_FOLDER_PREFIX + mContext.getPackageName();
        Log.d("PlatformUtils", "Default secure folder: '" + secureFolder + "'");
        return secureFolder;
    }

    /**
     * Checks if the application package includes support for the optional DTCP-IP.
     * @return boolean having value true if DTCP-IP is part of the application package.
     */
    @Override
    public boolean packageHasDtcp()
    {
        // DTCP-IP support is detected only by whether the wrapper class can be loaded; any
        // exception from the lookup means false.
        boolean hasDtcp = false;
        try {
            Class.forName("com.pv.twonky.dtcpu.DTCPUWrapper");
            hasDtcp = true;
        }
        catch(Exception e) {
            hasDtcp = false;
        }
        return hasDtcp;
    }

////////////////////////////////////////////////////////////////////////////////
// Abstract Base Class Methods
////////////////////////////////////////////////////////////////////////////////
    /**
     * Get the version of the installation image.
     *
     * @return The version code of the package, or -1 if it could not be read
     */
    @Override
    protected int getInstallerVersion()
    {
        // Stays -1 if the package lookup fails, and the error is also recorded through setError.
        int version = -1;
        try
        {
            PackageManager packageManager = mContext.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
            version = packageInfo.versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            setError(MediaControlResult.FAILED, "Error getting installer version.");
        }
        return version;
    }

    /**
     * Extracts a ZIP file from the asset folder into a target folder.
     *
     * @param sourceFileName  The filename of the zipped file under the asset folder to extract.
     * @param targetDirectory The name of the target folder on the file system to extract the zip file to
     */
    @Override
    public void unpackZip(String sourceFileName, String targetDirectory) throws IOException
    {
        Log.d("PlatformUtils", sourceFileName);
        ZipInputStream zs = null;
        try
        {
            // Each entry is written under targetDirectory by writeFile, which reads from the
            // stream while it is positioned at that entry.
            InputStream fs = mContext.getAssets().open(sourceFileName);
            zs = new ZipInputStream(fs);
            for (ZipEntry ze; (ze = zs.getNextEntry()) != null; )
            {
                String entryName = ze.getName();
                writeFile(zs, entryName, targetDirectory);
            }
        }
        // Happens if the asset is not found, probably an argument to the method is wrong
        catch (FileNotFoundException ex)
        {
            // A missing asset is only logged and the method returns normally. Other IOExceptions
            // still reach the caller.
            Log.v("PlatformUtils", "Asset not found: name=" + sourceFileName + " dir=" + targetDirectory);
        }
        finally
        {
            // Close errors are swallowed so they cannot replace an exception thrown from the
            // extraction loop.
            if (zs != null)
            {
                try
                {
                    zs.close();
                }
                catch (Throwable t)
                {
                }
            }
        }
    }

    /**
     * Install all the files located in the installation image to the file system, this may involve loading
     * them out of a compressed file and storing them on the device into a specific place for the resources
     *
     * @throws java.io.IOException If there was any problem extracting the files for the installation tree
     */
    @Override
    protected void installResources() throws IOException, InterruptedException
    {
        // The base installation runs first, so the license and the ini file are written on top of
        // whatever it extracts.
        super.installResources();
        reInstallLicense();
        copyDefaultTSDKIniFile();
        // This is the same file that copyDefaultTSDKIniFile writes, because init sets the data dir
        // to the exe directory. The one-argument setters apply to the owner only, and their
        // results are not checked.
        String iniFile = getDataDir() + File.separatorChar + "twonky-startup.txt";
        File f = new File(iniFile);
        f.setWritable(true);
        f.setReadable(true);
    }

    /**
     * Copies the twonky-startup.txt asset into the exe directory, expanding the storage macro,
     * then logs the result. IOExceptions are printed and never thrown.
     */
    protected void copyDefaultTSDKIniFile()
    {
        InputStream in = null;
        FileOutputStream out = null;
        BufferedReader setupReader = null;
        BufferedWriter setupWriter = null;
        try
        {
            in = mContext.getAssets().open("twonky-startup.txt");
            File extractSettingsDirectory = new File(PlatformUtils.instance().getExeDirectory());
            File outputFileName = new File(extractSettingsDirectory, "twonky-startup.txt");
            out = new FileOutputStream(outputFileName);

            setupReader = new BufferedReader(new InputStreamReader(in));
            setupWriter = new BufferedWriter(new OutputStreamWriter(out));

            String str;
            String filepath = Environment.getExternalStorageDirectory().getAbsolutePath();
            while ((str = setupReader.readLine()) != null) {
                // Lines whose trimmed text starts with "#" are copied unchanged, with the macro
                // left in place.
                if(!(str.trim().startsWith(INI_FILE_COMMENT)))
                {
                    // For example, with external storage at /sdcard, "%EXTERNAL_STORAGE%/Music"
                    // becomes "/sdcard/Music".
                    str = str.replaceAll(EXTERNAL_STORAGE_MACRO, filepath);
                }
                // Every line is written with '\n', including the last one, whatever line ending
                // the asset used.
                setupWriter.append(str).append('\n');;
            }
            setupWriter.flush();
            // Closed before the file is reopened so the read-back sees the flushed content.
            // Closing them again in finally is harmless.
            setupReader.close();
            setupWriter.close();

            Log.i("PlatformUtils", "Copied the default ini file to " + outputFileName.getPath());

            // Log the contents of the written ini file
            setupReader = new BufferedReader(new InputStreamReader(new FileInputStream(outputFileName)));
            try {
            while ((str = setupReader.readLine()) != null) {
                Log.v("PlatformUtils",str);
            }
            setupReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Wrappers are closed before the raw streams. closeStream skips nulls and ignores
            // close errors.
            closeStream(setupReader);
            closeStream(setupWriter);
            closeStream(out);
            closeStream(in);
        }
    }

    private void closeStream(Closeable stream)
    {
        try
        {
            if (stream != null)
            {
                stream.close();
            }
        }
        catch (Exception ignore)
        {
        }
    }

    /**
     * True only if resources.zip is among the top-level assets. A listing error counts as absent.
     */
    @Override
    public boolean hasServerResources()
    {
        try
        {
            AssetManager assets = mContext.getAssets();
            String[] files = assets.list("");
            for (String resource : files)
            {
                if (resource.equals("resources.zip"))
                {
                    return true;
                }
            }
        }
        catch (IOException ex)
        {
        }
        return false;
    }

////////////////////////////////////////////////////////////////////////////////
// Factory Methods 
////////////////////////////////////////////////////////////////////////////////


    /**
     * Registers for WiFi events.
     */
    @Override
    public void startWifiMonitor(Object context)
    {
        // The passed object is converted with hostContext before use. Any failure is only logged,
        // so monitoring simply stays off.
        try
        {
            PVWifiManager pvNetworkManager = PVWifiManager.getInstance();
            pvNetworkManager.init(instance().hostContext(context));
            pvNetworkManager.getObservers().add(this);
        }
        catch (Exception ex)
        {
            Log.w("PlatformUtils", "Exception Starting WiFi Monitor", ex);
        }
    }

    /**
     * Stops listening for WiFi events.
     */
    @Override
    public void stopWifiMonitor()
    {
        // Failures are only logged, so the caller is never interrupted by a close error.
        try
        {
            PVWifiManager pvNetworkManager = PVWifiManager.getInstance();
            pvNetworkManager.getObservers().remove(this);
            pvNetworkManager.close();
        }
        catch (Exception ex)
        {
            Log.w("PlatformUtils", "Exception Stopping WiFi Monitor", ex);
        }
    }

    /**
     * Notification for when the network has changed.
     */
    @Override
    public void onNetworkChanged(String ssid, String bssid)
    {
        // ssid and bssid are not passed on; the base class only learns that the network changed.
        Log.d("PlatformUtils", "onNetworkChanged, IN");
        super.onNetworkChanged();
    }

    /**
     * Notification for network connection changes
     */
    @Override
    public void onNetworkConnection(boolean connected)
    {
        Log.d("PlatformUtils", "onNetworkConnection changed");
        super.onNetworkConnection(connected);
    }
    
}
