package com.pv.download;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.pv.util.Log;

import java.util.ArrayList;
import java.util.Map;

public abstract class AnyDownloadManagerService extends Service {

	private static final String TAG = "DownloadManagerService";
	
	private static DownloadManager downloadManager;

	/**
	 * Returns the shared manager and creates a new one only when none exists or the last one was
	 * closed. Later calls get the existing instance, and their arguments are ignored.
	 */
	public static synchronized DownloadManager getDownloadManagerInstance(Application application, DownloadNotificationListener listener,
	
		ArrayList<Map.Entry<String, DownloadManager.CategoryInfo>> categoryMap) {
			
		if (downloadManager == null || downloadManager.isClosed())
			downloadManager = new DownloadManager(application, listener, categoryMap);
		return downloadManager;
	}
	
	@Override
	public IBinder onBind(Intent i) {
		
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.v(TAG, "onCreate");
	}

	/**
	 * The service is starting, due to a call to startService()
	 * 
	 * returns START_NOT_STICKY - the service is not restarted by the system
	 * after its process is killed; a restart with a null intent stops it
	 */

	@Override
	public int onStartCommand(Intent i, int flags, int startId) {
		Log.v(TAG, "onStartCommand i=" + i + ", flags = " + flags
				+ ", startId=" + startId);

		if (i == null) {
			Log.v(TAG, "Not starting sticky as the service was re-started with null intent");
			stopSelf();
		}
		return START_NOT_STICKY;
	}

	/**
	 * called when the app is swiped away from the recent tasks list
	 * closes the download manager because it serves no purpose if the app is not running
	 */
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
		Log.i(TAG, "onTaskRemoved");
		closeDownloadManager();
	}

	private void closeDownloadManager() {
		if (downloadManager != null) {
			// The close is posted to the manager's own async queue. The field is cleared at once,
			// so the next getDownloadManagerInstance builds a fresh manager even while the old one
			// is still closing.
			downloadManager.postAsync(new DownloadManagerClose(downloadManager));
			downloadManager = null;
		}
	}

	/**
	 * removes the current instance of the download manager
	 */

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.v(TAG, "onDestroy");

		// After onTaskRemoved has closed the manager, the field is null and this call does
		// nothing.
		closeDownloadManager();
	}

	private class DownloadManagerClose implements Runnable{
		private final DownloadManager mDownloadManager;
		
		DownloadManagerClose(DownloadManager downloadManager){
			mDownloadManager = downloadManager;
		}
		@Override
		public void run() {
			if(mDownloadManager != null){
				mDownloadManager.close();
			}
		}
	}
	
}
