/*
 * Wraps a download manager that runs under an Android service and exposes it as a process-wide
 * singleton that queues, finds, pauses, resumes and cancels downloads by unique key. The first
 * getInstance call starts the service, detects DTCP support, gets the manager, clears queue 1,
 * starts the manager, and caches four queues that later lookups and status checks read. Media
 * items are resolved through a server context from a bookmark, then routed to a plain URL download
 * or a DTCP move download by MIME type. Manager events come back through an inner listener, which
 * forwards them to per-item progress listeners kept in a static map keyed by item.
 */
package com.pv.twonky.downloadmanager;

import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.pv.download.AnyDownloadItem;
import com.pv.download.DownloadListener;
import com.pv.download.DownloadManager;
import com.pv.download.DownloadNotificationListener;
import com.pv.download.DownloadQueue;
import com.pv.download.dtcpmove.DtcpMoveDownloadItem;
import com.pv.nmc.tm_dms_cp_j;
import com.pv.twonky.localserver.LocalServer;
import com.pv.twonky.localserver.LocalServerOption;
import com.pv.twonky.mediacontrol.Bookmark;
import com.pv.twonky.mediacontrol.MediaControl;
import com.pv.twonky.mediacontrol.ServerContext;
import com.pv.twonky.metadata.MediaItemMetadata;
import com.pv.twonky.metadata.MediaObjectMetadata;
import com.pv.twonky.metadata.MediaResource;
import com.pv.twonky.utils.PlatformUtils;
import com.pv.util.FileUtils;
import com.pv.util.Log;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Manages downloads for the sdk.
 * Uses {@link DMService} as service
 * Use {@link DMHelper} in apis
 */
public class DMHelperImpl implements DMHelper, DMResourceSelectionListener {
    private static final String TAG = DMHelper.class.getSimpleName();

    /**
     * Matched as a lowercase substring of the resource MIME type, so parameters or other text
     * around it still send the item down the DTCP path.
     */
    private static final String DTCP_MIME_TYPE = "application/x-dtcp1";
    /**
     * Appended to the secure folder option path to form the directory of the category registered
     * in init.
     */
    private static final String SECURE_DOWNLOAD_FOLDER = "/dlna";
    private static final String CATEGORY_SECURE_DOWNLOAD_FOLDER = "secureDownloadFolder";

    /**
     * Host application, used both to start the service in init and to stop it in shutdown.
     */
    private Application mApp;

    private DownloadManager mDownloadManager;
    /**
     * These four queues are fetched by index once in init, and getStatus identifies an item's
     * state by comparing its queue to them by reference.
     */
    private DownloadQueue mDownloadQueue;
    private DownloadQueue mCompletedQueue;
    private DownloadQueue mPendingQueue;
    private DownloadQueue mFailedQueue;

    /**
     * Most public operations check this flag and do nothing, return null or empty, or throw when
     * it is false.
     */
    private boolean mIsInitialized = false;
    /**
     * Static list, so it is shared across instances; each entry is told when the manager reports
     * that queues changed.
     */
    private static final List<DownloadQueuesListener> mQueueListeners = new ArrayList<DownloadQueuesListener>();

    /**
     * Static map keyed by item: entries are added when a caller passes a listener and removed only
     * on event codes 5 and 7 in the inner listener.
     */
    private static final Map<AnyDownloadItem, DMItemProgressListener> mProgressListeners =
            new HashMap<AnyDownloadItem, DMItemProgressListener>();
    private static DMHelperImpl sInstance;
    private static Object mInstanceLock = new Object();

    /**
     * Set in init from whether a class can be loaded; when false, DTCP media items are rejected
     * before queuing.
     */
    private boolean mDTCPSupported;

    public static DMHelper getInstance(Object context) {
        return getInstance(context, null);
    }

    /**
     * The instance is created and initialised under the lock, so concurrent first calls build only
     * one. Later calls return it as is and ignore both arguments. If init fails, the instance is
     * still returned with the initialised flag false. The instance is also registered with
     * tm_dms_cp_j so that onSelectResource can answer resource lookups.
     */
    public static DMHelper getInstance(Object context,
            DownloadNotificationListener downloadNotificationListener) {
        synchronized (mInstanceLock) {
            if (sInstance == null) {
                sInstance = new DMHelperImpl();
                sInstance.init(context, downloadNotificationListener);
                tm_dms_cp_j.setDMResourceSelectionListener(sInstance);
            }
            return sInstance;
        }
    }

    @Override
    public String downloadMediaItem(Bookmark b, String filename, DMItemProgressListener listener) throws DMException {
        return downloadMediaItem(b, null, filename, listener);
    }

    @Override
    public String downloadMediaItem(Bookmark b, MediaResource preferredItem, String filename, DMItemProgressListener listener) throws DMException {
        Log.d(TAG, "DownloadMediaItem : bookmark: " + b + " filename: " + filename + " preferredItem="
                + preferredItem);

        String dlURL;
        String mimeType;
        String objectId = null;
        // The context is closed on the failure path below and again once metadata has been read,
        // before queuing.
        ServerContext context = MediaControl.createServerContext();

        // goBookmark positions the context on the bookmarked object, and every extractMetadata
        // call below reads index 0 of it.
        if ((b == null) || (context == null) || (context.goBookmark(b) == false)) {
            if (context != null) {
                context.close();
            }
            throw new DMDownloadQueueFailureException("Bookmark or server context is null, error downloading");
        }

        // A preferred resource supplies URL and MIME type itself. The object id is read only in
        // this branch, so a DTCP download without a preferred resource passes a null object id.
        if (preferredItem != null) {
            dlURL = preferredItem.getUrl();
            mimeType = preferredItem.getMimeType();
            objectId = context.extractMetadata(MediaObjectMetadata.OBJECT_ID, 0);
        } else {
            dlURL = context.extractMetadata(MediaResource.RESOURCE_URI, 0);
            mimeType = context.extractMetadata(MediaResource.RESOURCE_MIME_TYPE, 0);
        }

        // A name is built when the caller gave none, or gave one whose extension MimeTypeMap
        // cannot find; a name like "clip.mp4" is kept unchanged.
        if (filename == null || TextUtils.isEmpty(MimeTypeMap.getFileExtensionFromUrl(filename))) {
            String file = context.extractMetadata(MediaObjectMetadata.TITLE, 0);
            String extension = context.extractMetadata(MediaItemMetadata.EXTENSION, 0);
            filename = generateName(filename, file, dlURL, mimeType, extension);
        }

        context.close();

        AnyDownloadItem newItem;
        if (mimeType != null && mimeType.toLowerCase().contains(DTCP_MIME_TYPE)) {
            // The exception is thrown before anything is queued.
            if (!mDTCPSupported) {
                throw new DMDownloadNotSupportedException("Cannot download, DTCP Move/Copy NOT Supported!");
            } else {
                newItem = downloadDtcpItem(b.toString(), objectId, dlURL, preferredItem, filename);
            }
        } else {
            newItem = downloadItem(dlURL, filename);
        }

        Log.d(TAG, "Tag to dl: " + newItem);

        // A negative error code on the returned item is treated as a failed enqueue, just like a
        // null item.
        if (newItem == null
                || newItem.getErrorCode() < 0) {
            throw new DMDownloadQueueFailureException("Download queued failure");
        }

        if (listener != null) {
            setItemProgressListener(newItem, listener);
        }

        return newItem.getUniqueKey();
    }

    /**
     * Picks an extension in this order: the metadata extension, then the URL extension, then the
     * part of the MIME type after the last slash. Example: filename null, title "Song", extension
     * empty, mimeType "audio/mpeg", and a URL that yields no extension gives "mpeg" and so
     * "Song.mpeg".
     */
    public String generateName(String filename, String file, String uri, String mimeType, String extension) {

        if (com.pv.util.TextUtils.isEmpty(extension)) {
            extension = FileUtils.getFileExtensionFromUrl(uri);
            if (com.pv.util.TextUtils.isEmpty(extension) && !com.pv.util.TextUtils.isEmpty(mimeType)) {
                int lastIndexOf = mimeType.lastIndexOf('/');
                // Skips MIME types with no slash or a trailing slash, such as "audio/", which
                // would give an empty extension.
                if (lastIndexOf >= 0 && lastIndexOf != mimeType.length()-1) {
                    extension = mimeType.substring(lastIndexOf+1);
                }
            }
        }
        // Fall back to the title when filename has no extension
        if (filename == null || TextUtils.isEmpty(MimeTypeMap.getFileExtensionFromUrl(filename))) {
            filename = toFileName(file);
        }

        // With no extension from any source, the name is returned without a dot; a null title with
        // an extension gives "null." followed by the extension.
        if (extension!=null) {
            filename += "." + toFileName(extension);
        }
        return filename;
    }

    /**
     * Keeps a name inside its folder by turning path separators into underscores, and turns the
     * bare names "." and ".." into "_" and "__". Example: "a/b\c" becomes "a_b_c". Null stays
     * null.
     */
    private static String toFileName(String name) {
        if (name == null) {
            return null;
        }
        String result = name.replace('/', '_').replace('\\', '_');
        if (result.equals(".") || result.equals("..")) {
            result = result.replace('.', '_');
        }
        return result;
    }


    @Override
    public String downloadURL(String url, String filename, DMItemProgressListener listener) throws DMException {
        Log.d(TAG, "DownloadURL : url: " + url + " filename: " + filename);

        if (url == null) {
            throw new DMDownloadQueueFailureException("Download queue failed, url is null");
        }

        AnyDownloadItem newItem = downloadItem(url, filename);

        Log.d(TAG, "Tag to dl: " + newItem);

        if (newItem == null
                || newItem.getErrorCode() < 0) {
            throw new DMDownloadQueueFailureException("Download queued failure");
        }

        if (listener != null) {
            setItemProgressListener(newItem, listener);
        }
        return newItem.getUniqueKey();
    }

    @Override
    public String downloadItem(AnyDownloadItem item, DMItemProgressListener listener) throws DMException{
        // The item is bound to this manager before it is added.
        item.setDownloadManager(mDownloadManager);
        mDownloadManager.addDownload(item);

        if ( item.getErrorCode() < 0) {
            throw new DMDownloadQueueFailureException("Download queued failure");
        }

        if (listener != null) {
            setItemProgressListener(item, listener);
        }
        return item.getUniqueKey();
    }

    @Override
    public void cancelDownload(String key) {
        if (mIsInitialized) {
            AnyDownloadItem item = getItemByUniqueKey(key);
            if (item != null) {
                mDownloadManager.cancelDownload(item);
            }
        }
    }

    private void init(Object context) {
        init(context, null);
    }

    /**
     * Builds the manager only when none exists or the existing one is closed. The early returns
     * leave the flag false and the manager null. The else branch only sets the flag again.
     */
    private void init(Object context, DownloadNotificationListener notifyListener) {
        // Assumes the host context resolves to an Application; any other type fails the cast.
        mApp = (Application) PlatformUtils.instance().hostContext(context);
        mIsInitialized = false;

        if ((mDownloadManager == null) || mDownloadManager.isClosed()) {
            mDownloadManager = null;

            Intent serviceIntent = new Intent(mApp, DMService.class);
            // startService returns null when the service cannot be found or started, and
            // initialisation stops there.
            if (mApp.startService(serviceIntent) == null) {
                // Cant start the service
                mIsInitialized = false;
                return;
            }
            try {
                // DTCP support is inferred only from whether this class can be loaded; any
                // exception while loading counts as unsupported.
                Class.forName("com.pv.twonky.dtcpu.DTCPUWrapper");
                mDTCPSupported = true;
                Log.d(TAG, "DTCP Move/Copy Supported");
            }catch (Exception e) {
                mDTCPSupported = false;
                Log.d(TAG, "DTCP Move/Copy NOT Supported!!");
            }
            ArrayList<Map.Entry<String, DownloadManager.CategoryInfo>> categories = null;
            if (mDTCPSupported) {
                String path = MediaControl.getOption(LocalServerOption.SECURE_FOLDER_PATH.toString());

                // The secure category is registered only when DTCP is supported and the secure
                // folder option is a non-empty path; otherwise categories stay null.
                if (path != null && path.length() > 0) {
                    //enabled
                    categories = new ArrayList<Map.Entry<String, DownloadManager.CategoryInfo>>(1);
                    categories.add(new DownloadManager.CategoryInfoEntry(CATEGORY_SECURE_DOWNLOAD_FOLDER,
                            new DownloadManager.CategoryInfo(path + SECURE_DOWNLOAD_FOLDER, true)));
                }
            }
            mDownloadManager = DMService.getDownloadManagerInstance(mApp, notifyListener, categories);
            if ((mDownloadManager == null)) {
                mIsInitialized = false;
                return;
            }

            // Queue 1 is later cached as the pending queue; the items in it are deleted before the
            // manager starts.
            DownloadQueue waitingQueue = mDownloadManager.getQueue(1);

            // Delete items left in the waiting queue
            for(int index = 0;index < waitingQueue.count() ; index++) {
                AnyDownloadItem item = waitingQueue.getItemAt(index);
                item.delete();
            }

            // Starts the manager, then registers the event listener, then shows system
            // notifications only when a notification listener was passed in.
            mDownloadManager.start();

            mDownloadManager.addDownloadListener(new DownloadListenerImpl());

            mDownloadManager.showNotifications(notifyListener != null);

            // Index-to-state mapping used throughout: 0 downloading, 1 pending, 2 failed, 3
            // completed.
            mDownloadQueue = mDownloadManager.getQueue(0);
            mPendingQueue = mDownloadManager.getQueue(1);
            mFailedQueue = mDownloadManager.getQueue(2);
            mCompletedQueue = mDownloadManager.getQueue(3);

            mIsInitialized = true;

        } else {
            mIsInitialized = true;
        }
    }

    /**
     * Rejects null and duplicates, returning false for both; otherwise returns the result of
     * adding to the shared list.
     */
    private boolean addQueuesListener(DownloadQueuesListener l) {
        if ((l != null) && !mQueueListeners.contains(l)) {
            return mQueueListeners.add(l);
        } else {
            return false;
        }
    }

    private void clearQueuesListeners() {
        mQueueListeners.clear();
    }

    /**
     * Returns false for null or for a listener that is not registered.
     */
    private boolean removeQueuesListener(DownloadQueuesListener l) {
        if ((l != null) && mQueueListeners.contains(l)) {
            return mQueueListeners.remove(l);
        } else {
            return false;
        }
    }

    /**
     * Converts a bad URI and a NullPointerException from the manager into DMException with the
     * cause attached. A null return from the manager is passed through to the caller, which checks
     * it.
     */
    protected AnyDownloadItem downloadItem(String dlURL, String fname) throws DMException {
        if (!mIsInitialized) {
            throw new DMException("Cannot continue, session not initialized");
        }
        AnyDownloadItem i;

        try {
            i = mDownloadManager.addDownloadURL(dlURL, fname, null);
        } catch (URISyntaxException e) {
            throw new DMException("URISyntaxException occurred, URI cannot be parsed", e);
        }catch(NullPointerException e){
        	throw new DMException("NullPointerException occurred, URI cannot be parsed", e);
        }

        return i;
    }

    /**
     * Hands the bookmark string, object id, resource and name to the manager's DTCP move download;
     * no error code is checked here.
     */
    protected AnyDownloadItem downloadDtcpItem(String bookmark, String objectId, String dlURL, MediaResource mediaResource, String fname) throws DMException {
        if (!mIsInitialized) {
            throw new DMException("Error while trying to download dtcp item, session not initialized");
        }

        return mDownloadManager.addDtcpMoveDownload(bookmark, objectId, dlURL, mediaResource, fname, null);
    }

    @Override
    public AnyDownloadItem getItemByUniqueKey(String key) {
        AnyDownloadItem item = null;
        if ((key != null) && mIsInitialized) {
            item = getItemByKeyFromQueue(key, mDownloadQueue);
            if (item == null) {
                item = getItemByKeyFromQueue(key, mPendingQueue);
                if (item == null) {
                    item = getItemByKeyFromQueue(key, mCompletedQueue);
                    if (item == null) {
                        item = getItemByKeyFromQueue(key, mFailedQueue);
                    }
                }
            }
        }
        return item;
    }

    /**
     * Returns the first item the manager collects for the object id, or null. It does not check
     * the initialised flag.
     */
    private DtcpMoveDownloadItem getItemByObjectId(String value) {
        if (value == null) {
            return null;
        }
        ArrayList<DtcpMoveDownloadItem> tagsList = new ArrayList<DtcpMoveDownloadItem>();
        mDownloadManager.findPendingItemsWithObjectId(value, tagsList);
        return (tagsList.size() > 0) ? tagsList.get(0) : null;
    }

    /**
     * A value that does not parse as a URI yields null instead of an exception.
     */
    private AnyDownloadItem getItemByURL(String value) {
        if (value == null) {
            return null;
        }
        AnyDownloadItem ret = null;
        if (mIsInitialized) {
            ArrayList<AnyDownloadItem> tagsList = new ArrayList<AnyDownloadItem>();
            URI url = null;
            try {
                url = new URI(value);
            } catch (URISyntaxException e) {
                return null;
            }
            mDownloadManager.findItemsWithURL(url, tagsList);

            ret = (tagsList.size() > 0) ? tagsList.get(0) : null;
        } else {
            ret = null;
        }
        return ret;
    }

    private AnyDownloadItem getItemByBookmark(String value) {
        AnyDownloadItem ret = null;
        if (mIsInitialized) {
            ArrayList<AnyDownloadItem> tagsList = new ArrayList<AnyDownloadItem>();
            mDownloadManager.findItemsWithBookmark(value, tagsList);

            ret = (tagsList.size() > 0) ? tagsList.get(0) : null;
        } else {
            ret = null;
        }
        return ret;
    }

    /**
     * Linear scan comparing each item's key with equals, so the caller must pass a non-null key.
     */
    private AnyDownloadItem getItemByKeyFromQueue(String key, DownloadQueue q) {
        AnyDownloadItem rValue = null;
        for (AnyDownloadItem i : q) {
            if (i.getUniqueKey().equals(key)) {
                rValue = i;
                break;
            }

        }
        return rValue;
    }

    // May return null
    private DMItemProgressListener setItemProgressListener(AnyDownloadItem i, DMItemProgressListener l) {
        return mProgressListeners.put(i, l);
    }

    // May return null
    private DMItemProgressListener getListener(AnyDownloadItem i) {
        return mProgressListeners.get(i);
    }

    private int getItemCount() {
        return mDownloadQueue.count() + mPendingQueue.count() + mFailedQueue.count() +
                mCompletedQueue.count();
    }

    /**
     * Treats the four queues as one list in the order downloading, pending, failed, completed.
     * Example: counts 2, 1, 0, 3 and position 4 give 4-2=2, 2-1=1, 1-0=1, so item 1 of the
     * completed queue.
     */
    private AnyDownloadItem getItemByPosition(int position) {
        int currentCount = mDownloadQueue.count();
        if (position < currentCount) {
            return mDownloadQueue.getItemAt(position);
        }
        position -= currentCount;
        currentCount = mPendingQueue.count();
        if (position < currentCount) {
            return mPendingQueue.getItemAt(position);
        }
        position -= currentCount;
        currentCount = mFailedQueue.count();
        if (position < currentCount) {
            return mFailedQueue.getItemAt(position);
        }
        position -= currentCount;
        return mCompletedQueue.getItemAt(position);
    }

    /**
     * Reads the item's current queue, so the result changes as the manager moves the item; a queue
     * other than the four cached ones gives UNKNOWN.
     */
    public ItemStatus getStatus(AnyDownloadItem i) {
        ItemStatus itemStatus = ItemStatus.UNKNOWN;
        DownloadQueue queue = i.getQueue();
        if (queue == mDownloadQueue) {
            itemStatus = ItemStatus.DOWNLOADING;
        } else if (queue == mPendingQueue) {
            itemStatus = ItemStatus.PENDING;
        } else if (queue == mFailedQueue) {
            itemStatus = ItemStatus.FAILED;
        } else if (queue == mCompletedQueue) {
            itemStatus = ItemStatus.COMPLETED;
        }
        return itemStatus;
    }

    private void syncItems() {
        if (mIsInitialized) {
            // Index 3 is the queue cached as mCompletedQueue.
            mDownloadManager.syncItemsForQueue(3);
        }
    }

    /**
     * Returns 0 for UNKNOWN.
     */
    private int getItemCount(ItemStatus status) {
        int size = 0;
        switch (status) {
        case DOWNLOADING:
            size = mDownloadQueue.count();
            break;
        case PENDING:
            size = mPendingQueue.count();
            break;
        case FAILED:
            size = mFailedQueue.count();
            break;
        case COMPLETED:
            size = mCompletedQueue.count();
            break;
        case UNKNOWN:
        default:
            // Do Nothing
        }
        return size;
    }

    @Override
    public List<AnyDownloadItem> getActiveDownloads() {
        ArrayList<AnyDownloadItem> list = new ArrayList<AnyDownloadItem>();

        synchronized (mDownloadManager) {
            addItemsFromQueue(list, mDownloadQueue, false);
        }
        return list;
    }

    @Override
    public List<AnyDownloadItem> getPendingDownloads() {
        ArrayList<AnyDownloadItem> list = new ArrayList<AnyDownloadItem>();

        synchronized (mDownloadManager) {
            addItemsFromQueue(list, mPendingQueue, false);
        }
        return list;
    }

    @Override
    public List<AnyDownloadItem> getPausedDownloads() {
        List<AnyDownloadItem> list = new ArrayList<AnyDownloadItem>();

        for (AnyDownloadItem item : mPendingQueue) {
            if(item == null) {
                continue;
            }
            if (item.isPaused()) {
                list.add(item);
            }
        }
        for(AnyDownloadItem item : mDownloadQueue)  {
        	if(item == null) {
        		continue;
        	}
        	if (item.isPaused()) {
        		list.add(item);
        	}
        }

        return list;
    }

    /**
     * With localOnly false every non-null item is copied; with true only items reporting isLocal
     * are copied.
     */
    private void addItemsFromQueue(List<AnyDownloadItem> list, DownloadQueue queue, boolean localOnly) {
        for (AnyDownloadItem item : queue) {
            if(item == null) {
                continue;
            }
            if (!localOnly || item.isLocal()) {
                list.add(item);
            }
        }
    }

    @Override
    public List<AnyDownloadItem> getFailedDownloads() {
        ArrayList<AnyDownloadItem> list = new ArrayList<AnyDownloadItem>();

        synchronized (mDownloadManager) {
            addItemsFromQueue(list, mFailedQueue, false);
        }
        return list;
    }

    @Override
    public void pauseDownload(String dmid) {
        if (mIsInitialized) {
            AnyDownloadItem item = getItemByUniqueKey(dmid);
            if (item != null) {
                if (item.canPause()) {
                    if (!item.isPaused()) {
                        item.pause();
                    }
                }
            }
        }
    }

    @Override
    public void resumeDownload(String dmid) {
        if (mIsInitialized) {
            AnyDownloadItem item = getItemByUniqueKey(dmid);
            if (item != null) {
                item.start(true);
            }
        }
    }

    @Override
    public String onSelectResource(String objectId) {
        DtcpMoveDownloadItem item = getItemByObjectId(objectId);
        if (item != null) {
            return item.getUrl();
        }
        return null;
    }

    @Override
    public List<AnyDownloadItem> getCompletedDownloads() {
        ArrayList<AnyDownloadItem> list = new ArrayList<AnyDownloadItem>();

        synchronized (mDownloadManager) {
            addItemsFromQueue(list, mCompletedQueue, false);
        }
        return list;
    }

    @Override
    public boolean shutdown() {
        Intent serviceIntent = new Intent(mApp, DMService.class);
        boolean wasStopped = mApp.stopService(serviceIntent);
        if (wasStopped) {
            sInstance = null;
            synchronized (mInstanceLock) {
                mIsInitialized = false;
            }
            return true;
        } else {
            return false;
        }
    }

    public enum ItemStatus {
        DOWNLOADING,
        PENDING,
        FAILED,
        COMPLETED,
        UNKNOWN
    }

    public enum SearchType {
        UNIQUE_KEY,
        URL
    }

    /**
     * Receives onDownloadCountChange each time the manager reports that queues were updated.
     */
    private interface DownloadQueuesListener {
        void onDownloadCountChange();
    }

    /**
     * Translates numeric manager event codes into calls on the progress listener registered for
     * the item.
     */
    private class DownloadListenerImpl implements DownloadListener {

        @Override
        public int downloadManagerConfirmOverwrite(DownloadManager mgr, AnyDownloadItem item, File file) {
            Log.i(TAG + ":DownloadListener", "downloadManagerConfirmOverwrite");
            return 1;
        }

        @Override
        public void downloadManagerEvent(DownloadManager mgr, AnyDownloadItem item, int eventCode, Object extra) {
            // Events without an item are logged and dropped, so no listener is called.
            if (item == null) {
                Log.w(TAG + ":DownloadListener", "downloadManagerEvent, event: " + eventCode + ", item is null: "
                );
                return;
            }
            Log.v(TAG + ":DownloadListener", "downloadManagerEvent, event: " + eventCode +
                    ", name: " + item.getName()
                    + ", targetName: " + item.getTargetName() +
                    ", contentSize: " + item.getContentSize() +
                    ", progress: " + item.getProgress()
            );
            // Code 5 is handled as completion: the listener entry is removed before onCompleted.
            // The local media server, if one exists, is then asked for a bookmark of the saved
            // file's absolute path; the result is not used.
            if (eventCode == 5) {
                Log.d(TAG, "Item ready");
                // Completion and cancellation remove the listener entry. The other events look it
                // up and leave it in place.
                DMItemProgressListener l = mProgressListeners.remove(item);
                if (l != null) {
                    l.onCompleted(item.getUniqueKey(), item.getTargetName());
                }
                LocalServer localServer = MediaControl.getMediaServer();
                if (localServer != null) {
                    localServer.getLocalFileBookmark(item.getTargetFile().getAbsolutePath());
                }
            } else if (eventCode == 2) {
                Log.d(TAG, "Item progress changed");
                DMItemProgressListener l = mProgressListeners.get(item);
                if (l != null) {
                    l.onProgressChange(item.getUniqueKey(), item.getProgress());
                }
            } else if (eventCode == 1) {
                Log.d(TAG, "Item progress start");
                DMItemProgressListener l = mProgressListeners.get(item);
                if (l != null) {
                    l.onStart(item.getUniqueKey());
                }
            } else if (eventCode == 8) {
            // Code 8 is only logged; no listener is called.
            Log.d(TAG, "Item progress pending");
            }else if (eventCode == 6) {
                Log.d(TAG, "Item progress error");
                DMItemProgressListener l = mProgressListeners.get(item);
                if (l != null) {
                    // The listener receives the event code itself, which is always 6 here, as the
                    // error value.
                    l.onError(item.getUniqueKey(), eventCode);
                }
            } else if (eventCode == 3) {
                Log.d(TAG, "Item progress paused");
                DMItemProgressListener l = mProgressListeners.get(item);
                if (l != null) {
                    l.onPause(item.getUniqueKey());
                }
            } else if (eventCode == 4) {
                Log.d(TAG, "Item progress stopped");
                DMItemProgressListener l = mProgressListeners.get(item);
                if (l != null) {
                    l.onStop(item.getUniqueKey());
                }
            } else if (eventCode == 7) {
                Log.d(TAG, "Item download is cancelled/removed");
                // Code 7 also removes the entry, so after onCancel no later event reaches that
                // listener.
                DMItemProgressListener l = mProgressListeners.remove(item);
                if (l != null) {
                    l.onCancel(item.getUniqueKey());
                }
            }
        }

        @Override
        public void downloadManagerQueuesUpdated(DownloadManager mgr) {
            // Counts are logged in the order pending, downloading, completed, failed before each
            // queues listener is notified.
            Log.v(TAG + ":DownloadListener", "downloadManagerQueuesUpdated, " + "queueInfo: [" +
                    mPendingQueue.count() + "," +
                    mDownloadQueue.count() + "," +
                    mCompletedQueue.count() + "," +
                    mFailedQueue.count() + "]");
            Log.d(TAG, "Queues updated");
            for (DownloadQueuesListener l : mQueueListeners) {
                l.onDownloadCountChange();
            }

        }
    }
}
