/*
 * Coordinates downloads by moving items among four queues (running, pending, failed and completed)
 * and saving all four to SharedPreferences after changes. addDownload places an item in the
 * pending queue, and processQueue moves pending items into free download slots once start() has
 * run and the network check passes. fireEvent moves items between queues on completion, error,
 * stop and removal events, notifies listeners, saves, and refills free slots. The sendQueueEvents
 * counter and the ignoreProcessQueue flag let batch operations suppress nested queue-update
 * notifications and nested scheduling.
 */
package com.pv.download;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;

import com.pv.download.dtcpmove.DtcpMoveDownloadItem;
import com.pv.download.dtcpmove.DtcpMoveSession;
import com.pv.download.http.HttpDownloadItem;
import com.pv.twonky.metadata.MediaResource;
import com.pv.util.Log;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class DownloadManager {
	private static final String TAG = "DownloadManager";
	private static final String PREF_NAME = "PVDownloadManager";
	/**
	 * Written by saveSettings; loadSettings ignores stored queues whose saved version differs from
	 * this value.
	 */
	private static final String CURRENT_VERSION = "1.00.0";

	/**
	 * Values returned by checkConnectivity.
	 */
	public static final int NETWORK_CELLULAR = 0;
	public static final int NETWORK_WIFI = 1;
	public static final int NETWORK_NONE = 2;
	
	/**
	 * Passed to each DownloadQueue at construction and accepted by getQueue, which returns null
	 * for any other value.
	 */
	public static final int QUEUE_DOWNLOAD = 0;
	public static final int QUEUE_PENDING = 1;
	public static final int QUEUE_FAILED = 2;
	public static final int QUEUE_COMPLETED = 3;

	private static final String KEY_VERSION = "version";
	private static final String KEY_COMPLETED = "completed";
	private static final String KEY_FAILED = "failed";
	private static final String KEY_DOWNLOAD = "download";
	private static final String KEY_PENDING = "pending";
	
	/**
	 * Initial number of download slots that processQueue fills.
	 */
	private static final int DEF_MAX_DOWNLOADS = 2;
	
	/**
	 * One megabyte (1,048,576 bytes) that checkSizeAndFreeSpace keeps free on the target volume.
	 */
	private static final long MIN_FREE = 1024 * 1024;

	/**
	 * A single-thread executor, so runnables passed to postAsync run one at a time, in submission
	 * order, on one background thread.
	 */
	private Executor mExecutor = Executors.newSingleThreadExecutor();;
	
	/**
	 * Maps a category name to its folder and DTCP flag; cleared by close().
	 */
	private Map<String,CategoryInfo> categories;
	
	private DownloadQueue downloadQueue;
	private DownloadQueue pendingQueue;
	private DownloadQueue failedQueue;
	private DownloadQueue completedQueue;
	
	private List<DownloadListener> listeners;

	private boolean allowCellularDownloads;
	private int maxDownloads;
	private boolean started;
	private boolean closed;
	private boolean ignoreProcessQueue;
	private File defaultDir;
	private Application app;
	private Intent notificationIntent;
	
	/**
	 * Byte limits used by checkSizeAndFreeSpace; -1, or any value of zero or less, disables the
	 * check.
	 */
	private long maxSize;
	private long maxCellularSize;
	/**
	 * Nesting counter: fireQueuesUpdated notifies listeners only while it is zero.
	 */
	private int sendQueueEvents;
	
	private boolean showNotifications = true;
	private DownloadNotificationListener notificationListener;
	private NotificationManager notificationManager;
	/**
	 * Guarded by synchronizing on the list itself, not on the manager.
	 */
	private List<AnyDownloadNotification> notifications = new ArrayList<AnyDownloadNotification>();

	public static class CategoryInfo {
		public final String dir;
		public final boolean isDtcp;
		
		public CategoryInfo(String dir, boolean isDtcp) {
			this.dir = dir;
			this.isDtcp = isDtcp;
		}
	}
	
	/**
	 * A mutable Map.Entry that can make up the list the constructor accepts; setValue replaces the
	 * info and returns the previous one.
	 */
	public static class CategoryInfoEntry implements Entry<String,CategoryInfo> {
		private String key;
		private CategoryInfo info;
		
		public CategoryInfoEntry(String key, CategoryInfo info) {
			this.key = key;
			this.info = info;
		}
		
		public String getKey() {
			return key;
		}

		public CategoryInfo getValue() {
			return info;
		}

		public CategoryInfo setValue(CategoryInfo object) {
			CategoryInfo old = info;
			info = object;
			return old;
		}
	}

	public static CategoryInfo createCategoryInfo(String dir,boolean isDtcp) {
		return new CategoryInfo(dir, isDtcp);
	}
	
	/**
	 * Categories are registered before loadSettings runs, because a rebuild from the file system
	 * scans every category folder. With cats null, only defaultDir is scanned.
	 */
	public DownloadManager(Application app, DownloadNotificationListener listener, ArrayList<Entry<String,CategoryInfo>> cats) {
		this.app = app;
		notificationListener = listener;
		categories = new HashMap<String,CategoryInfo>();
		downloadQueue = new DownloadQueue(this,QUEUE_DOWNLOAD);
		pendingQueue = new DownloadQueue(this,QUEUE_PENDING);
		failedQueue = new DownloadQueue(this,QUEUE_FAILED);
		completedQueue = new DownloadQueue(this,QUEUE_COMPLETED);
	
		listeners = new ArrayList<DownloadListener>();
		allowCellularDownloads = true;
		maxDownloads = DEF_MAX_DOWNLOADS;

		defaultDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		
		maxSize = -1;
		maxCellularSize = -1;
		
		if(cats != null) {
			Iterator<Entry<String,CategoryInfo>> it = cats.iterator();
			while(it.hasNext()) {
				Entry<String,CategoryInfo> entry = it.next();
				addCategory(entry.getKey(),entry.getValue().dir,entry.getValue().isDtcp);
			}
		}
		
		// Runs last because it needs the queues and categories built above.
		loadSettings();
	}

	public void postAsync( Runnable r){
		mExecutor.execute(r);
	}
	/**
	 * There are three outcomes. With no stored version, the completed queue is rebuilt from the
	 * folders. With a different version, all queues stay empty. With a matching version, the
	 * queues are loaded, and if all four are still empty, the folders are scanned and the settings
	 * read again.
	 */
	private void loadSettings() {
		Log.v(TAG,"Loading settings");
		SharedPreferences settings = app.getSharedPreferences(PREF_NAME, 0);

		String version = settings.getString(KEY_VERSION, null);
		if (version != null) {
			if (!version.equals(CURRENT_VERSION)) {
				Log.v(TAG,"no settings to restore -  version mismatch");
				return;
			}
		} else {
			Log.v(TAG,"no settings to restore -  try to build queues from file system");
			buildQueuesFromFileSystem();
			return;
		}

		doLoadQueuesFromSettings(settings);

		if(checkForEmptyQueues()) {
			Log.v(TAG, "All queues are empty - Try to sync from file system in case of error");
			buildQueuesFromFileSystem();
			
			doLoadQueuesFromSettings(settings);		
			
			Log.v(TAG, "Queues synced from file system, current stats: [download, pending,failed,completed]=[" 
						+ downloadQueue.count() + "," + pendingQueue.count() + "," +
						failedQueue.count() + "," + completedQueue.count() + "]" );
		}
	}
	
	/**
	 * Any exception from a load is logged, and the remaining loads and the move below are skipped.
	 */
	private void doLoadQueuesFromSettings(SharedPreferences settings) {
		Log.v(TAG,"doLoadQueuesFromSettings");
		if(settings == null)
			return;
		try {
			downloadQueue.load(settings, KEY_DOWNLOAD);
			pendingQueue.load(settings, KEY_PENDING);
			failedQueue.load(settings, KEY_FAILED);
			completedQueue.load(settings, KEY_COMPLETED);

			// The loop runs once per item counted before it starts. Nothing runs right after
			// loading, so each item saved as running is put at the front of the pending queue.
			for (int i = downloadQueue.count()-1; i >= 0; i--) {
				AnyDownloadItem item = downloadQueue.dequeue();
				pendingQueue.addItemInFront(item);
			}
		} catch (Exception e) {
			Log.e(TAG,"invalid settings data",e);
		}		
		Log.v(TAG,"Queues synced from settings, current stats: [download, pending,failed,completed]=[" 
							+ downloadQueue.count() + "," + pendingQueue.count() + "," +
							failedQueue.count() + "," + completedQueue.count() + "]" );		
	}
	/**
	 * True only when all four queues exist and hold no items.
	 */
	private boolean checkForEmptyQueues() {
		return ((downloadQueue != null) && (downloadQueue.count() == 0) &&
				(pendingQueue != null) && (pendingQueue.count() == 0) &&
				(failedQueue != null) && (failedQueue.count() == 0) &&
				(completedQueue != null) && (completedQueue.count() == 0));
	}
	/**
	 * Clearing the editor first removes keys from earlier saves that are not written again. The
	 * version key lets loadSettings accept the data. commit() writes synchronously, and its result
	 * is only logged.
	 */
	private void saveSettings() {
		Log.v(TAG,"saving settings");
		SharedPreferences settings = app.getSharedPreferences(PREF_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();

		editor.clear();
		editor.putString(KEY_VERSION, CURRENT_VERSION);

		downloadQueue.save(editor, KEY_DOWNLOAD);
		pendingQueue.save(editor, KEY_PENDING);
		failedQueue.save(editor, KEY_FAILED);
		completedQueue.save(editor, KEY_COMPLETED);
		
		boolean result = editor.commit();
		Log.v(TAG, "saveSettings, commit returned: " + result);
	}
	
	public boolean isClosed() {
		return closed;
	}
	
	public void setAllowCellularDownloads(boolean allow) {
		allowCellularDownloads = allow;
	}
	
	public boolean getAllowCellularDownloads() {
		return allowCellularDownloads;
	}
	
	/**
	 * There is no range check; at or below the current running count, processQueue starts nothing.
	 */
	public void setMaxDownloads(int max) {
		maxDownloads = max;
	}
	
	public int getMaxDownloads() {
		return maxDownloads;
	}

	public void setMaxSize(long value) {
		maxSize = value;
	}
	
	public long getMaxSize() {
		return maxSize;
	}

	public void setMaxCellularSize(long value) {
		maxCellularSize = value;
	}
	
	public long getMaxCellularSize() {
		return maxCellularSize;
	}

	/**
	 * Falls back to defaultDir when the item's category is unregistered or has no folder.
	 */
	public File getDownloadPath(AnyDownloadItem item,String name) { 
		CategoryInfo info = categories.get(item.getCategory());
		String dir = null;
		if (info!=null) dir = info.dir;
		if(dir == null)
			return new File(defaultDir,name);
		return new File(dir,name);
	}

	/**
	 * Ignores a listener that is already registered, so each listener is called once per event.
	 */
	public synchronized void addDownloadListener(DownloadListener listener) {
		if(!listeners.contains(listener))
			listeners.add(listener);
	}
	
	public synchronized void removeDownloadListener(DownloadListener listener) {
		listeners.remove(listener);
	}

	public DownloadQueue getQueue(int type) {
		switch(type) {
		case QUEUE_DOWNLOAD:
			return downloadQueue;
		case QUEUE_PENDING:
			return pendingQueue;
		case QUEUE_FAILED:
			return failedQueue;
		case QUEUE_COMPLETED:
			return completedQueue;
		default:
			return null;
		}
	}

	/**
	 * A malformed string throws URISyntaxException from the URI constructor before any item is
	 * created.
	 */
	public HttpDownloadItem addDownloadURL(String contentURLStr,String name, String category) throws URISyntaxException {
		URI uri = new URI(contentURLStr);
		return addDownloadURL(uri,name,category);
	}
	
	public HttpDownloadItem addDownloadURL(URI contentURL,String name, String category) {
		HttpDownloadItem item = new HttpDownloadItem(this,contentURL,name,category);
		return (HttpDownloadItem)addDownload(item);
	}
	
	/**
	 * objectId and parentId are passed as null in this variant.
	 */
	public DtcpMoveDownloadItem addDtcpMoveDownload(String contentURL, MediaResource res,String name, String category) {
		DtcpMoveSession session = new DtcpMoveSession(contentURL, res);
		DtcpMoveDownloadItem item = new DtcpMoveDownloadItem(this,name,null,null,session,category);
		return (DtcpMoveDownloadItem)addDownload(item);
	}

	public DtcpMoveDownloadItem addDtcpMoveDownload(String contentURL,String objectId,String parentId, MediaResource res,String name, String category) {
		DtcpMoveSession session = new DtcpMoveSession(contentURL, res);
		DtcpMoveDownloadItem item = new DtcpMoveDownloadItem(this,name,objectId,parentId,session,category);
		return (DtcpMoveDownloadItem)addDownload(item);
	}

	/**
	 * Delegates with a null MediaResource.
	 */
	public DtcpMoveDownloadItem addDtcpMoveDownload(String contentURL,String name, String category) {
		return addDtcpMoveDownload(contentURL, null, name,category);
	}
	
	/**
	 * Rejections are reported through item.handleError, and the same item is returned in every
	 * case. getEventName names -1 and -2 as already in the download and pending queues. Otherwise
	 * the item is queued as pending, settings are saved, listeners are told, and processQueue may
	 * start the item immediately if the manager is started.
	 */
	public synchronized AnyDownloadItem addDownload(AnyDownloadItem item) {
		Log.v(TAG,"Adding download item: "+item.getContentLocation()+" name="+item.getName()+" category="+item.getCategory());
		
		if(closed) {
			Log.v(TAG,"Cannot add item to closed download manager!");
			item.handleError(-13,
					"Cannot add item to closed download manager!");
			return item;
		}

		// state 6: item was removed
		if(item.getDownloadState() == 6) {
			Log.v(TAG,"Removed item was added to the download manager!");
			item.handleError(-12,
					"Removed item was added to the download manager!");
			return item;
		}
		
		if(downloadQueue.hasItem(item)) {
			Log.v(TAG,"-> already downloading this item");
			item.handleError(-1,
			"Already downloading this item");
			return item;
		}

		if(pendingQueue.hasItem(item)) {
			Log.v(TAG,"-> already in pending queue");
			item.handleError(-2,
			"Already in pending queue");
			return item;
		}
		
		// A previously failed item leaves the failed queue before it is re-queued; a completed
		// item is queued again without being removed from the completed queue.
		if(failedQueue.hasItem(item)) {
			Log.v(TAG,"-> was in failed queue, adding to pending again");
			// remove old failed entry
			failedQueue.getFirstItem(item).remove();
		}

		if(completedQueue.hasItem(item)) {
			Log.v(TAG,"info: item was downloaded before");
		}

		pendingQueue.addItem(item);
		saveSettings();
		fireQueuesUpdated();
		processQueue(true);
		
		return item;
	}
	
	/**
	 * Until this runs, processQueue and downloadItem do nothing, so addDownload only queues items.
	 */
	public synchronized void start() {
		Log.v(TAG,"DownloadManager started");
		started = true;
		processQueue(true);
	}
	
	public synchronized void stop() {
		
		// started is cleared before the items are stopped, so any processQueue call reached during
		// the loop returns 0 instead of restarting items.
		if(started) {
			started = false;
			Log.v(TAG,"DownloadManager stopped");
			int count = downloadQueue.count();
			if(count > 0) {
				// Raising sendQueueEvents suppresses a queue update per stopped item; one update
				// is fired after the loop. count is taken first because dequeue shrinks the queue.
				// Each item goes back to the front of the pending queue here as well, since the
				// stop event that does so is ignored once close() has set closed.
				sendQueueEvents++;
				for(int i=0;i<count;i++) {
					AnyDownloadItem item = downloadQueue.dequeue();
					Log.v(TAG,"Stopping download: "+item.getContentLocation());
					item.stopDownload(false,true);
					pendingQueue.addItemInFront(item);
				}
				sendQueueEvents--;
				fireQueuesUpdated();
			}
		}
	}

	/**
	 * Per-queue update events are suppressed, and one update is fired only if something was
	 * removed. Settings are saved even when every queue was empty.
	 */
	public synchronized int clear(boolean deleteFiles) {
		int count = 0;
		sendQueueEvents++;
		
		count += downloadQueue.clear(deleteFiles);
		count += pendingQueue.clear(deleteFiles);
		count += failedQueue.clear(deleteFiles);
		count += completedQueue.clear(deleteFiles);

		sendQueueEvents--;
		if(count > 0)
			fireQueuesUpdated();
		
		saveSettings();
		
		return count;
	}

	/**
	 * Deletes files in defaultDir that no queued item refers to; category folders are not touched.
	 * listFiles returns null for a missing or unreadable folder, giving 0. File.delete fails on
	 * non-empty subfolders, so those are not counted.
	 */
	public synchronized int clearDownloadFolder() {
		int deleted = 0;
		File[] files = defaultDir.listFiles();
		if(files == null)
			return deleted;
		
		for(File file : files) {
			boolean inQueue = downloadQueue.findItemWithFile(file) != null || 
							  pendingQueue.findItemWithFile(file) != null ||
							  failedQueue.findItemWithFile(file) != null ||
							  completedQueue.findItemWithFile(file) != null;
			
			if(!inQueue) {
				if(file.delete())
					deleted++;
			}
		}
		
		return deleted;
	}
	
	/**
	 * Paused items stay in the download queue and keep their slots; resume restarts only those
	 * reporting isPaused.
	 */
	public synchronized void pause() {
		Iterator<AnyDownloadItem> it = downloadQueue.iterator();
		while(it.hasNext()) {
			AnyDownloadItem item = it.next();
			item.pause();
		}
	}
	
	public synchronized void resume() {
		Iterator<AnyDownloadItem> it = downloadQueue.iterator();
		while(it.hasNext()) {
			AnyDownloadItem item = it.next();
			if(item.isPaused()) {
				item.start(true);
			}
		}
	}
	
	/**
	 * closed is set before stop(), so fireEvent ignores the stop events and stop() moves the items
	 * itself. Saving after stop() stores them as pending. Afterwards addDownload rejects items
	 * with -13, and fireEvent, fireQueuesUpdated and fireConfirmOverwrite return at once.
	 */
	public synchronized void close() {
		if(!closed) {
			Log.v(TAG,"DownloadManager closed");
			closed = true;
			stop();
			saveSettings();
			started = false;
			listeners.clear();
			categories.clear();
		}
	}
	
	/**
	 * Returns the number of downloads started. Example: maxDownloads 2, one running and three
	 * pending gives freeSlots 1, so only the first startable pending item starts. pendingCount
	 * bounds the loop, so each pending item is looked at once per call.
	 */
	protected synchronized int processQueue(boolean fireEvents) {
		if(!started || ignoreProcessQueue)
			return 0;

		// do we have free slots?
		int freeSlots = maxDownloads - downloadQueue.count();
		
		int count = 0;
		int pendingCount = pendingQueue.count();
		
		if(freeSlots > 0 && pendingCount > 0) {
			// The network is checked only when something could start; on failure the pending queue
			// is left as it was.
			if(!checkNetworkConnection())
				return 0;
			
			ArrayList<AnyDownloadItem> blocking = null;
			
			while(freeSlots > 0 && pendingCount > 0) {
				AnyDownloadItem item = pendingQueue.dequeue();
				pendingCount--;
				// A null entry is skipped but still uses up one of pendingCount's turns.
				if(item == null) continue;
				
				boolean allowed = true;
				
				// an item that must not run alongside a running download is held back
				if(!item.allowConcurrentDownloads()) {
					Iterator<AnyDownloadItem> it = downloadQueue.iterator();
					while(it.hasNext()) {
						AnyDownloadItem test = it.next();
						if(item.isConcurrent(test)) {
							allowed = false;
							if(blocking == null) blocking = new ArrayList<AnyDownloadItem>();
							blocking.add(item);
							break;
						}
					}
				}
				
				if(allowed) {
					freeSlots--;
					Log.v(TAG,"Starting download: "+item.getContentLocation());
					downloadItem(item,false);
					count++;
				}
			}
			
			// move blocking items to the end of the pending queue
			if(blocking != null) {
				Iterator<AnyDownloadItem> it = blocking.iterator();
				while(it.hasNext()) {
					AnyDownloadItem item = it.next();
					pendingQueue.addItem(item);
				}
			}
		}
		
		// fireEvent passes false because it fires its own update afterward.
		if(fireEvents && count > 0) {
			fireQueuesUpdated();
		}
		
		return count;
	}

	/**
	 * Only a connected active network counts. Type name "WIFI" maps to NETWORK_WIFI, and every
	 * other connected type is treated as cellular.
	 */
	private int checkConnectivity() {
		ConnectivityManager connManager =(ConnectivityManager)app.getSystemService(
										  Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connManager.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			if (info.getTypeName().equals("WIFI"))
				return NETWORK_WIFI;
			else
				return NETWORK_CELLULAR;
		}
		return NETWORK_NONE;
	}
	/**
	 * Refusals fire a listener event with a null item: -9 (ERROR_NO_WIFI) when cellular downloads
	 * are disallowed, -10 (ERROR_NO_CONNECTION) with no network. Neither is a queue event, so no
	 * queue changes.
	 */
	private boolean checkNetworkConnection() {
		int type = checkConnectivity();
		switch (type) {
		case NETWORK_CELLULAR:
			if (allowCellularDownloads)
				return true;
			fireEvent(null,-9,null);
			return false;
		case NETWORK_WIFI:
			return true;
		case NETWORK_NONE:
			fireEvent(null,-10,null);
			return false;
		}
		return false;
	}
	
	/**
	 * Does nothing unless the manager is started or while the item reports state 1. An item
	 * already in the download queue is neither re-added nor allowed to evict another item. An item
	 * taken from another queue triggers a queue update only when checkQueue is set.
	 */
	protected void downloadItem(AnyDownloadItem item,boolean checkQueue) {
		if(!started) {
			Log.w(TAG,"download manager not started, ignoring event");
			return;
		}
		
		// state 1: already downloading
		if(item.getDownloadState() == 1) {
			return;
		}
		
		boolean firstInQueue = false;
		boolean addedToQueue = false;
		DownloadQueue queue = item.getQueue();
		if(queue != null) {
			if(queue != downloadQueue) {
				// remove from current queue
				queue.removeItem(item);
				addedToQueue = true;
			}
			else firstInQueue = true;
		}
		
		// While set, any processQueue call reached by stopping the evicted item returns 0, so no
		// other pending item takes the slot being claimed. Example: maxDownloads 2 with two
		// running stops the last one, then adds this item.
		ignoreProcessQueue = true;
		// When the download queue already holds maxDownloads items and this item is not one
		// of them, its last item is stopped to make room.
		if(downloadQueue.count() == maxDownloads && !firstInQueue) {
			AnyDownloadItem current = downloadQueue.lastItem();
			current.stop();
		}

		if(!firstInQueue) {
			downloadQueue.addItem(item);
		}
		
		if(checkQueue && addedToQueue)
			fireQueuesUpdated();
		
		ignoreProcessQueue = false;
		// Started only after the flag is reset, so events from the start can schedule again.
		item.startDownload();
	}
	
	public void cancelDownload(AnyDownloadItem item) {
		item.remove();
	}
	
	/**
	 * Acts only on items in the download queue; the single update fired afterward replaces any
	 * fired during the stop.
	 */
	protected void stopDownload(AnyDownloadItem item) {
		DownloadQueue queue = item.getQueue();
		if(queue == downloadQueue) {
			sendQueueEvents++;
			item.stopDownload(false,true); 
			sendQueueEvents--;
			fireQueuesUpdated();
		}
	}

	/**
	 * Returns false when the item is in no queue. Event 7 (PROGRESS_REMOVED) is a queue event in
	 * fireEvent, so it also saves, refills free slots and fires an update before the update fired
	 * here.
	 */
	protected boolean removeItem(AnyDownloadItem item) {
		DownloadQueue queue = item.getQueue();
		if(queue != null) {
			queue.removeItem(item);
			saveSettings();
			fireEvent(item,7,null);
			fireQueuesUpdated();
			return true;
		}
		return false;
	}	

	/**
	 * Adds a download destination category.
	 * @param category The category name
	 * @param dir The folder where the category contents should be stored
	 * @param isDtcp Whether the folder is synced as holding DTCP items
	 */
	public void addCategory(String category, String dir, boolean isDtcp) {
		categories.put(category, new CategoryInfo(dir, isDtcp));
	}
	
	public void addCategory(String category, String dir) {
		categories.put(category, new CategoryInfo(dir, false));
	}
	
	/**
	 * mkdir creates only the last folder level, so a missing parent fails the check. Both factors
	 * are cast to long before multiplying, so large volumes do not overflow int. size is the bytes
	 * still to fetch. Example: 10,485,760 bytes free allows up to 9,437,184 after MIN_FREE. The
	 * maxSize and cellular limits reject items through the same branch and log message.
	 */
	public boolean checkSizeAndFreeSpace(AnyDownloadItem item,long existingSize) {
		CategoryInfo info = categories.get(item.getCategory());
		String dir = null;
		if (info!=null) dir = info.dir;
		File cat = dir == null ? defaultDir : new File(dir);
		if (!cat.exists() && !cat.mkdir()) {
			Log.e(TAG,"download directory does not exist: "+cat);
			return false;
		}

		StatFs stat = new StatFs(cat.getPath());
		long free = (long)stat.getBlockSize() * (long)stat.getAvailableBlocks();
		Log.d(TAG, "bytes available in download directory: " + free);

		long size = item.getContentSize() - existingSize;
		if(size > free - MIN_FREE ||
				(maxSize > 0 && size > maxSize) ||
				(maxCellularSize > 0 && size > maxCellularSize && checkConnectivity() == NETWORK_CELLULAR)) {
			Log.w(TAG,"not enough free space: free="+free+" size="+size);
			return false;
		}
		return true;
	}

	/**
	 * Only the completed queue is searched; a match is removed with the usual removal event.
	 */
	public void handleOverwrite(File file) {
		AnyDownloadItem item = completedQueue.findItemWithFile(file);
		if(item != null) {
			removeItem(item);
		}
	}
	
	/**
	 * Ids 4 to 6 move the item into the pending, failed or completed queue before listeners are
	 * called, so listeners see the new placement; 7 moves nothing. Only ids 4 to 7 lead to a save,
	 * a slot refill and a queue update.
	 */
	public synchronized void fireEvent(AnyDownloadItem item,int id,Object extra) {
		if(closed) return;
		
		// handle queue transfer events
		boolean isQueueEvent = true;
		switch(id) {
		case 5: // PROGRESS_COMPLETE
			completedQueue.addItem(item);
			break;
		case 6: // PROGRESS_ERROR
			failedQueue.addItem(item);
			break;
		case 4: // PROGRESS_STOPPED
			pendingQueue.addItemInFront(item);
			break;
		case 7: // PROGRESS_REMOVED
			break;
		default: isQueueEvent = false;
		}
		
		Iterator<DownloadListener> it = listeners.iterator();
		while(it.hasNext()) {
			DownloadListener listener = it.next();
			listener.downloadManagerEvent(this, item, id, extra);
		}
		
		if(isQueueEvent) {
			saveSettings();
			
			// since this may fire additional events
			// we have to do this after calling the download event listeners
			processQueue(false);
			fireQueuesUpdated();
		}
	}

	/**
	 * Returns 0 when closed or when no listener gives a non-zero answer.
	 */
	public synchronized int fireConfirmOverwrite(AnyDownloadItem item, File file) {
		if(closed) return 0;
		
		// the first listener with a non-zero answer decides
		Iterator<DownloadListener> it = listeners.iterator();
		while(it.hasNext()) {
			DownloadListener listener = it.next();
			int result = listener.downloadManagerConfirmOverwrite(this, item, file);
			if(result != 0)
				return result;
		}
		
		return 0;
	}
	
	protected synchronized void fireQueuesUpdated() {
		if(closed) return;
		
		if(sendQueueEvents == 0) {
			Iterator<DownloadListener> it = listeners.iterator();
			while(it.hasNext()) {
				it.next().downloadManagerQueuesUpdated(this);
			}
		}
	}
	
	/**
	 * Turning notifications off cancels and drops every tracked one; turning them on only affects
	 * later startNotification calls.
	 */
	public void showNotifications(boolean show) {
		showNotifications = show;
		if(!show) {
			synchronized(notifications) {
				Iterator<AnyDownloadNotification> it = notifications.iterator();
				while(it.hasNext()) {
					AnyDownloadNotification notification = it.next();
					notification.cancel();
				}
				notifications.clear();
			}
		}
	}
	
	public void setNotificationIntent(Intent intent) {
		notificationIntent = intent;
	}
	
	public boolean getShowNotifications() {
		return showNotifications;
	}
	
	/**
	 * Returns null when notifications are disabled. The NotificationManager is fetched on first
	 * use, and each created notification is tracked so showNotifications(false) can cancel it.
	 */
	public AnyDownloadNotification startNotification(AnyDownloadItem item,boolean first) {
		if(!showNotifications) return null;
		
		if(notificationManager == null) {
			notificationManager = (NotificationManager)
				app.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		
		AnyDownloadNotification notification =
			notificationListener.createNotification(
				app,notificationManager,item,notificationIntent,first);
			
		synchronized(notifications) {
			notifications.add(notification);
		}

		return notification;
	}
	
	/**
	 * The notification leaves tracking even when null is passed.
	 */
	public void endNotification(AnyDownloadNotification notification, boolean hideNotification) {
		if(notification != null) {
			notification.done(hideNotification);
		}
		synchronized(notifications) {
			notifications.remove(notification);
		}
	}

	
	/**
	 * Missing the "notification" extra counts as false.
	 */
	public boolean isNotificationIntent(Intent intent) {
		return intent.getBooleanExtra("notification", false);
	}
	
	/**
	 * The "file" extra is tried first, then the "key" extra. Each lookup searches download,
	 * pending, failed and completed in that order, and the first match wins.
	 */
	public AnyDownloadItem findNotificationItem(Intent intent) {
		String location = intent.getStringExtra("file");
		AnyDownloadItem item = null;
		if(location != null) {
			File file = new File(location);
			item = findItemWithFile(file);
			if(item != null)
				return item;
		}
		
		String key = intent.getStringExtra("key");
		item = findItemWithKey(key);
		return item;
	}

	private synchronized AnyDownloadItem findItemWithFile(File file) {
		AnyDownloadItem item = downloadQueue.findItemWithFile(file);
		if(item != null) return item;
		item = pendingQueue.findItemWithFile(file);
		if(item != null) return item;
		item = failedQueue.findItemWithFile(file);
		if(item != null) return item;
		item = completedQueue.findItemWithFile(file);
		if(item != null) return item;
		return null;
	}

	private synchronized AnyDownloadItem findItemWithKey(String key) {
		AnyDownloadItem item = downloadQueue.getFirstItem(key);
		if(item != null) return item;
		item = pendingQueue.getFirstItem(key);
		if(item != null) return item;
		item = failedQueue.getFirstItem(key);
		if(item != null) return item;
		item = completedQueue.getFirstItem(key);
		if(item != null) return item;
		return null;
	}

	/**
	 * The list each queue returns is handed to the next queue, so matches from all four accumulate
	 * in that order.
	 */
	public ArrayList<AnyDownloadItem> findItemsWithURL(URI url, ArrayList<AnyDownloadItem> result) {
		ArrayList<AnyDownloadItem> ret = downloadQueue.findItemsWithURL(url,result);
		ret = pendingQueue.findItemsWithURL(url,ret);
		ret = failedQueue.findItemsWithURL(url,ret);
		ret = completedQueue.findItemsWithURL(url,ret);
		return ret;
	}

	public ArrayList<AnyDownloadItem> findItemsWithBookmark(String bookmark, ArrayList<AnyDownloadItem> result) {
		ArrayList<AnyDownloadItem> ret = downloadQueue.findItemsWithBookmark(bookmark,result);
		ret = pendingQueue.findItemsWithBookmark(bookmark,ret);
		ret = failedQueue.findItemsWithBookmark(bookmark,ret);
		ret = completedQueue.findItemsWithBookmark(bookmark,ret);
		return ret;
	}

	/**
	 * Searches the download, pending and failed queues, but not the completed one.
	 */
	public ArrayList<DtcpMoveDownloadItem> findPendingItemsWithObjectId(String objectId,ArrayList<DtcpMoveDownloadItem> result) {
		ArrayList<DtcpMoveDownloadItem> ret = downloadQueue.findItemsWithObjectId(objectId,result);
		ret = pendingQueue.findItemsWithObjectId(objectId,ret);
		ret = failedQueue.findItemsWithObjectId(objectId,ret);
		return ret;
	}

	/**
	 * Unknown queue types are ignored. After syncing the chosen queue, the folders are rescanned
	 * into the completed queue whichever type was given.
	 */
	public void syncItemsForQueue(int queueType) {
		Log.v(TAG,"syncItemsForQueue, queueType="+queueType);
		DownloadQueue queue = getQueue(queueType);
		if(queue == null) return;
		
		queue.syncItems();
		buildQueuesFromFileSystem();
	}
	
	/**
	 * defaultDir is scanned as non-DTCP, then each category folder with its own flag; categories
	 * without a folder are skipped.
	 */
	private void buildQueuesFromFileSystem() {
		Log.v(TAG,"buildQueuesFromFileSystem");
		DownloadQueue queue = getQueue(QUEUE_COMPLETED);
		if(queue == null) return;

		Log.v(TAG,"buildQueuesFromFileSystem, sync defaultDir="+defaultDir.getAbsolutePath());
		queue.syncCompletedItemsInFolder(defaultDir,false);
		Iterator<Entry<String,CategoryInfo>> it = categories.entrySet().iterator();
		while(it.hasNext()) {
			Entry<String,CategoryInfo> entry = it.next();
			String dir = entry.getValue().dir;
			if(dir == null) continue;
			Log.v(TAG,"buildQueuesFromFileSystem, sync folder="+dir);
			queue.syncCompletedItemsInFolder(new File(dir),entry.getValue().isDtcp);
		}
	}
	
	/**
	 * Names the ids used with fireEvent and handleError; ids not listed, such as -12 and -13 from
	 * addDownload, give null.
	 */
	public static String getEventName(int event) {
		String ret = null;
		
		switch(event) {
		case 1:
			ret = "PROGRESS_START"; break;
		case 2:
			ret = "PROGRESS_UPDATE"; break;
		case 3:
			ret = "PROGRESS_PAUSED"; break;
		case 4:
			ret = "PROGRESS_STOPPED"; break;
		case 6:
			ret = "PROGRESS_ERROR"; break;
		case 5:
			ret = "PROGRESS_COMPLETE"; break;
		case 7:
			ret = "PROGRESS_REMOVED"; break;
		case 8:
			ret = "PROGRESS_PENDING"; break;
		case 0:
			ret = "ERROR_NONE"; break;
		case -10:
			ret = "ERROR_NO_CONNECTION"; break;
		case -9:
			ret = "ERROR_NO_WIFI"; break;
		case -11:
			ret = "ERROR_NOT_ENOUGH_FREE_SPACE"; break;
		case -3:
			ret = "ERROR_IO_ERROR"; break;
		case -1:
			ret = "ERROR_ALREADY_IN_DOWNLOAD_QUEUE"; break;
		case -2:
			ret = "ERROR_ALREADY_IN_PENDING_QUEUE"; break;
		case -4:
			ret = "ERROR_MISSING_FILE_NAME"; break;
		case -5:
			ret = "ERROR_COULD_NOT_CREATE_DIRECTORY"; break;
		case -7:
			ret = "ERROR_FILE_EXISTS"; break;
		case -6:
			ret = "ERROR_COULD_NOT_DELETE_FILE"; break;
		case -8:
			ret = "ERROR_COULD_NOT_RENAME_FILE"; break;
		}
			
		return ret;
	}
}
