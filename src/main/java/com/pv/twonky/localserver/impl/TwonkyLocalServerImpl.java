/*
 * Android side of the local media server: builds default settings from the app's data directory,
 * locale and public media folders, and on init stores the Context, starts a video thumbnail
 * generator, creates the secure and cache folders and starts the WiFi manager. newDefaultSettings
 * is static and takes its own Context, but newDefaultMediaServerSettings passes the stored one, so
 * it needs init to have run first. Default shares come from whichever SHARE_PATHS exist, with
 * access flags tied to whether WiFi is on.
 */
package com.pv.twonky.localserver.impl;

import android.content.Context;
import android.os.Environment;

import com.pv.twonky.localserver.LocalServer;
import com.pv.twonky.localserver.LocalServerAdapter;
import com.pv.twonky.localserver.LocalServerOption;
import com.pv.twonky.localserver.LocalServerSettings;
import com.pv.twonky.localserver.ShareSettings;
import com.pv.twonky.mediacontrol.impl.MediaControlDelegate;
import com.pv.twonky.utils.PlatformUtils;
import com.pv.util.Log;
import com.pv.wifi.PVWifiManager;

import java.io.File;
import java.util.Locale;

public class TwonkyLocalServerImpl extends TwonkyLocalServer {
	/**
	 * Candidate storage roots checked in order by getDefaultShareSettings; the first entry is read
	 * once when the class loads, so a later change of external storage is not picked up.
	 */
	public static final String[] SHARE_PATHS = {
		Environment.getExternalStorageDirectory().getAbsolutePath(),
		"/Removable/MicroSD",
		"/Removable/SD",
		"/Removable/SDCARD",
		"/mnt/external1",
		"/sdcard-ext",
		"/mnt/sdcard2"
	};
	
    private Context mContext;
        
    public  static LocalServerSettings newDefaultSettings(Context context) {
    	PlatformUtils.init(context);
    	LocalServerSettings s = new LocalServerSettings(null, null, null);
    	String dataPath = PlatformUtils.instance().getExeDirectory();
        s.setOption(LocalServerOption.APP_DATA_DIRECTORY, dataPath);
        // Database and cache folders nest under the data directory: a data path of /x gives /x/db
        // and /x/db/cache.
        s.setOption(LocalServerOption.DATABASE_DIRECTORY, dataPath + "/db");
        s.setOption(LocalServerOption.CACHE_DIR, dataPath + "/db/cache");
        s.setOption(LocalServerOption.LANGUAGE, getAndroidLanguage(context));
        String secureFolder = PlatformUtils.instance().getDefaultSecureFolderPath();
        // The option stays unset when the platform reports no default path, and init then skips
        // creating a secure folder.
        if (secureFolder != null) {
        	s.setOption(LocalServerOption.SECURE_FOLDER_PATH, secureFolder);
        }
        
        s.setOption(LocalServerOption.SERVER_MANAGED_MUSIC_DIR,
        		Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).toString());
        
        s.setOption(LocalServerOption.SERVER_MANAGED_VIDEO_DIR,
        		Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).toString());
        
        s.setOption(LocalServerOption.SERVER_MANAGED_PICTURE_DIR,
        		Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString());
        
        return s;
    }
    
    public LocalServerSettings newDefaultMediaServerSettings() {
    	return newDefaultSettings(mContext);
    }
    
    public TwonkyLocalServerImpl(MediaControlDelegate mcDelegate) {
    	super(mcDelegate);
    }

	@Override
	public void init(Object os, LocalServerSettings settings) {
		// The os argument must be an Android Context; any other object fails this cast with
		// ClassCastException.
		Context context = (Context) os;
		mContext = context;
		PlatformUtils.init(context);
		
		// initThumbGenerator only builds a generator when none exists, so a repeated init keeps
		// the first one.
		initThumbGenerator();

		this.addLocalServerListener(new LocalServerAdapter() {
            public void onLocalServerScanCompleted(LocalServer localserver) {
            	// nothing to do when a scan completes
            }
        });
		
        String dir = settings.getOption(LocalServerOption.SECURE_FOLDER_PATH);
        if (dir != null) {
        	Log.d("TwonkyLocalServer", "Create secure folder: " + dir + "'");
        	PlatformUtils.instance().createDir(dir);
        }
		
		String cacheDir = settings.getOption(LocalServerOption.CACHE_DIR);
		// new File throws NullPointerException if CACHE_DIR is unset; settings built by
		// newDefaultSettings always set it.
		File cacheFile = new File(cacheDir);
		// A failed mkdirs is only logged, so init carries on without a cache folder.
		if (cacheFile.exists() && cacheFile.isDirectory()) {
			Log.d("TwonkyLocalServer", "Directory already exists: " + cacheDir);
		} else if (cacheFile.mkdirs()) {
			Log.d("TwonkyLocalServer", "Created directory: " + cacheDir);
		} else {
			Log.e("TwonkyLocalServer", "Could not create directory: " + cacheDir);
		}
		
		// WiFi manager failures are logged as warnings and do not stop init; isWifiEnabled later
		// queries the same singleton.
		try {
			PVWifiManager wifiMgr = PVWifiManager.getInstance();
			wifiMgr.init(mContext);
		} catch(Exception se)
		{
			Log.w("TwonkyLocalServer", "Exception starting WiFi Manager", se);
		}
		
		
	}

	@Override
	public void destroy() {
		super.destroy();
	}

	@Override
	public ShareSettings getDefaultShareSettings() {
		ShareSettings s = new ShareSettings();
		// Each share gets all three flags true when WiFi is on and all false otherwise; paths that
		// don't exist are skipped, so the result may hold no shares.
		boolean readWrite = this.isWifiEnabled();
		for (String p : SHARE_PATHS) {
			if ((new File(p)).exists()) {
				Log.v("TwonkyLocalServer", "Adding " + p + " to default share settings");
				s.addShare(p, readWrite, readWrite, readWrite);
			}
		}
		return s;
	}
	
	
	
	public Context getContext() {
		return mContext;
	}
	
	public static String getAndroidLanguage(Context mContext) {
		Locale current = mContext.getResources().getConfiguration().locale;
		String language = current.getLanguage();
		// Only Japanese is remapped, from the locale's "ja" to "jp"; every other code passes
		// through unchanged.
		if (language != null && language.equals("ja")) {
			language = "jp";
		}
		return language;
	}
	
	protected boolean isWifiEnabled() {
		PVWifiManager wifiMgr = PVWifiManager.getInstance();
		return wifiMgr.isWifiEnabled(); 
	}
	
	/**
	 * Set by initThumbGenerator and cleared by closeThumbGenerator; null means no generator is
	 * active.
	 */
	VideoThumbGenerator mThumbGenerator;
	
	protected void initThumbGenerator() {
		if (mThumbGenerator == null) {
			Log.d("TwonkyLocalServer", "Video thumbnail generator: init.");
			mThumbGenerator = new VideoThumbGenerator(this);
		}
	}
	protected void closeThumbGenerator() {
		if (mThumbGenerator != null) {
			Log.d("TwonkyLocalServer", "Video thumbnail generator: close.");
			mThumbGenerator.release();
			// Clearing the field lets a later initThumbGenerator build a fresh generator.
			mThumbGenerator = null;
		}
	}
}
