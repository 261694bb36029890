package com.pv.twonky.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.pv.twonky.localserver.LocalServerSettings;
import com.pv.twonky.localserver.impl.TwonkyLocalServerImpl;
import com.pv.twonky.mediacontrol.MediaControlResult;
import com.pv.twonky.mediacontrol.impl.PlatformUtilsBase;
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

/***
 * For Android-specific server methods which may have differing
 * implementations depending on the Android type
 *
 */
public class PlatformUtils extends PlatformUtilsBase<Context> implements PVWifiManager.Observer {

  private static PlatformUtils sInstance = new PlatformUtils();
  /**
   * Static so the license asset name outlives one install; installResources re-extracts it after
   * base resources are unpacked.
   */
  private static String mLicense = null;

  private static final String EXTERNAL_STORAGE_MACRO = "%EXTERNAL_STORAGE%";
  /**
   * used to determine if line is a comment
   */
  private final static String INI_FILE_COMMENT = "#";

  private PlatformUtils() {
  }

  /**
   * Get singleton instance of this class
   * @return singleton instance
   */
  public static PlatformUtils instance() {
    return sInstance;
  }

  /**
   * This should be called before instance() is called
   * -- that is as soon as the main activity is created.
   * @param context the context - can be an application, activity,
   * or service context
   */
  public static void init(Context context) {
    // Only the first call takes effect. The application context is kept so that no activity is
    // held by the singleton.
    if (instance().mContext == null) {
      instance().mContext = context.getApplicationContext();
      // The data directory is the exe directory, which the startup file permissions below rely on.
      instance().setDataDir(sInstance.getExeDirectory());
    }
  }

  /**
   * Makes a copy of the given license.
   *
   * Will also reinstall the license after updating resources
   *
   * @param pathToZip path to zip
   * @throws IOException error accessing zip
   */
  public void installLicense(String pathToZip) throws IOException {
    // The name is stored before unpacking, so it is kept for reinstall even if extraction fails.
    mLicense = pathToZip;
    String extractDir = sInstance.getExeDirectory();
    // The argument names an asset, not a file path, because unpackZip opens it through the
    // AssetManager.
    instance().unpackZip(pathToZip, extractDir);
  }

  /**
   * Reinstalls the license file
   * @throws IOException error accessing file
   */
  private void reInstallLicense() throws IOException {
    if (mLicense != null) {
      Log.d("PlatformUtils", "Reinstall license...");
      installLicense(mLicense);
    }
  }

  public String getDefaultLogFileDirectory() {
    return Environment.getExternalStorageDirectory().getAbsolutePath();
  }

  public String getExeDirectory() {
    return getAppDataDirectory() + "/data_twonky";
  }

  public String getAppDataDirectory() {
    return getContext().getFilesDir().getAbsolutePath();
  }

  public String getExePath() {
    return getExeDirectory() + "/twonkyserver";
  }

  public LocalServerSettings newDefaultMediaServerSettings() {
    return TwonkyLocalServerImpl.newDefaultSettings(mContext);
  }

  public String getDefaultSecureFolderPath() {
    String defaultSecureFolder =
        Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "secured_"
            + mContext.getPackageName();
    Log.d("PlatformUtils", "Default secure folder: '" + defaultSecureFolder + "'");
    return defaultSecureFolder;
  }

  @Override
  public boolean packageHasDtcp() {
    try {
      // Try to get a reference to the DTCPU class
      Class.forName("com.pv.twonky.dtcpu.DTCPUWrapper");
      // DTCP support is detected only by whether the wrapper class is present in the package.
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  @Override
  protected int getInstallerVersion() {
    try {
      PackageInfo pack;
      PackageManager pacman = mContext.getPackageManager();
      pack = pacman.getPackageInfo(mContext.getPackageName(), 0);
      return pack.versionCode;
    } catch (PackageManager.NameNotFoundException ex) {
      setError(MediaControlResult.FAILED, "Error getting installer version.");
      // The error is recorded and -1 is returned instead of throwing.
      return -1;
    }
  }

  @Override
  public void unpackZip(String zipname, String path) throws IOException {
    Log.d("PlatformUtils", zipname);
    InputStream is;
    ZipInputStream zis = null;
    try {
      is = mContext.getAssets().open(zipname);
      zis = new ZipInputStream(is);
      ZipEntry zEntry;

      // Every entry is written under the target directory by its name inside the archive.
      while ((zEntry = zis.getNextEntry()) != null) {
        writeFile(zis, zEntry.getName(), path);
      }
    } catch (FileNotFoundException e) {
      // A missing asset is only logged, not thrown. Other IOExceptions still propagate after the
      // stream is closed.
      Log.v("PlatformUtils", "Asset not found: name=" + zipname + " dir=" + path);
    } finally {
      if (zis != null) {
        try {
          zis.close();
        } catch (Throwable e) {}
      }
    }
  }

  @Override
  protected void installResources() throws IOException, InterruptedException {
    super.installResources();
    // Order matters: base resources are unpacked first, then the license is re-extracted over
    // them, then the startup file is generated.
    reInstallLicense();
    copyDefaultTSDKIniFile();

    // add writable startup information files
    String twoyStartupInformationFilePath = getDataDir() + File.separatorChar + "twonky-startup.txt";
    File twonkyStartupInfothmationFile = new File(twoyStartupInformationFilePath);
    // The startup file was just written by copyDefaultTSDKIniFile, so it exists when its
    // permissions are changed.
    twonkyStartupInfothmationFile.setWritable(true);
    twonkyStartupInfothmationFile.setReadable(true);
  }

  /**
   * This file copies the default ini file, replaces %EXTERNAL_STORAGE%
   * with the actual external storage path, and places the file in the exe directory.
   */
  protected void copyDefaultTSDKIniFile() {
    InputStream is = null;
    FileOutputStream fos = null;
    BufferedReader in = null;
    BufferedWriter out = null;
    File outFile = null;
    try {
      is = mContext.getAssets().open("twonky-startup.txt");

        /* create the target ini file */
      File file = new File(PlatformUtils.instance().getExeDirectory());
      outFile = new File(file, "twonky-startup.txt");
      fos = new FileOutputStream(outFile);
        /* copy the contents of the default ini file while
         * replacing %EXTERNAL_STORAGE% with actual */
      in = new BufferedReader(new InputStreamReader(is));
      out = new BufferedWriter(new OutputStreamWriter(fos));
      String absPathToSdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
      String newline;

      while ((newline = in.readLine()) != null) {
                /* ignore macro replace for comment lines */
        if (!newline.trim().startsWith(INI_FILE_COMMENT)) {
          newline = newline.replaceAll(EXTERNAL_STORAGE_MACRO, absPathToSdcard);
        }
        // Every line is written with "\n", whatever line ending the asset used.
        out.append(newline).append("\n");
      }
      out.flush();
      // Streams are closed here so the content is on disk before it is reread. The finally block
      // closes them again, which closeStream tolerates.
      in.close();
      out.close();

      Log.i("PlatformUtils", "Copied the default ini file to " + outFile.getPath());

            /* Read the ini file to verify */
      in = new BufferedReader(new InputStreamReader(new FileInputStream(outFile)));
      while ((newline = in.readLine()) != null) {
        Log.v("PlatformUtils", newline);
      }
      in.close();
    } catch (IOException e) {
      // Failures are only printed, so installResources carries on even if the startup file was not
      // written.
      e.printStackTrace();
    } finally {
      closeStream(in);
      closeStream(out);
      closeStream(fos);
      closeStream(is);
    }
  }

  /**
   * Safe closing of streams. No-op for null streams.
   * @param stream stream to close
   */
  private void closeStream(Closeable stream) {
    if (stream != null) {
      try {
        stream.close();
      } catch (Exception e) {
        // ignore any errors closing
      }
    }
  }

  @Override
  public boolean hasServerResources() {
    boolean hasResources = false;

    // check if top-level resources.zip exists
    try {
      // Only the top level of the assets is listed, so a resources.zip in a subfolder is not
      // found.
      String fileList[] = mContext.getAssets().list("");
      for (String file : fileList) {
        if (file.equals("resources.zip")) {
          hasResources = true;
          break;
        }
      }
    } catch (IOException e) {
    }

    return hasResources;
  }

  @Override
  public void startWifiMonitor(Object context) {
    try {
      PVWifiManager wifiManager = PVWifiManager.getInstance();
      wifiManager.init(instance().hostContext(context));
      // This instance is registered as an observer; stopWifiMonitor unregisters it before closing
      // the manager.
      wifiManager.getObservers().add(this);
    } catch (Exception e) {
      Log.w("PlatformUtils", "Exception Starting WiFi Monitor", e);
    }
  }

  @Override
  public void stopWifiMonitor() {
    try {
      PVWifiManager wifiManager = PVWifiManager.getInstance();
      wifiManager.getObservers().remove(this);
      wifiManager.close();
    } catch (Exception e) {
      Log.w("PlatformUtils", "Exception Stopping WiFi Monitor", e);
    }
  }

  @Override
  public void onNetworkChanged(String oldSsid, String newSsid) {
    Log.d("PlatformUtils", "onNetworkChanged, IN");
    // Both SSIDs are ignored, and the base class receives no details about the change.
    super.onNetworkChanged();
  }

  @Override
  public void onNetworkConnection(boolean result) {
    Log.d("PlatformUtils", "onNetworkConnectio" +
        "n changed");
    super.onNetworkConnection(result);
  }
}
