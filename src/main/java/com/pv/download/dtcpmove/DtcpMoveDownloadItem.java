/*
 * Runs a download through a DtcpMoveSession instead of a stream, and saves and restores its fields
 * in SharedPreferences under a key prefix. performSyncDownload first sets up under the
 * downloadManager lock: it inits the session, reads size, type and destination, and checks free
 * space. It then calls the blocking session start outside the lock. Meanwhile a
 * DownloadUpdateThread polls the session each second to publish progress. downloadState,
 * bytesRead, contentSize and notification are shared by the download thread, the update thread and
 * callers, and this file writes them inside blocks synchronized on downloadManager.
 */
package com.pv.download.dtcpmove;

import android.content.SharedPreferences;
import android.util.SparseIntArray;

import com.pv.download.AnyDownloadItem;
import com.pv.download.DownloadManager;
import com.pv.download.DownloadQueue;
import com.pv.download.ProgressiveStream;
import com.pv.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.URI;

/** The DTCP plugins download item implementation. */
public class DtcpMoveDownloadItem extends AnyDownloadItem {
    /** The tag used to log to adb console. **/
    private static final String TAG = "DtcpMoveDownloadItem";

    /** A file extension used for incomplete downloads. */
    private static final String TMP = "tmp";

    /**
     * Translates the Dtcp download module error code to the download listener
     * error code.
     */
    private static final SparseIntArray sDtcpErrorToDownloadListenerError = new SparseIntArray();

    /** Populate the list. **/
    static {
        // Lookups use get(err, -3), so any session code not listed here, such as 60, also yields
        // -3; listed codes map as written, for example 55 gives -11 and 58 gives -4.
        sDtcpErrorToDownloadListenerError.append(51, -3);
        sDtcpErrorToDownloadListenerError.append(52, -3);
        sDtcpErrorToDownloadListenerError.append(53, -3);
        sDtcpErrorToDownloadListenerError.append(54, -3);
        sDtcpErrorToDownloadListenerError.append(55, -11);
        sDtcpErrorToDownloadListenerError.append(56, -3);
        sDtcpErrorToDownloadListenerError.append(57, -3);
        sDtcpErrorToDownloadListenerError.append(58, -4);
        sDtcpErrorToDownloadListenerError.append(59, -3);
    }

    /** The download category. **/
    private String category;

    /** The DTCP Move session. **/
    private DtcpMoveSession dtcpSession;

    /** The target bookmark. **/
    private String bookmark;

    /** The target name of the download. **/
    private String targetName;

    /** The download file name. */
    private File fileNameDest;

    /** The thread that periodically updates the progress. **/
    private Thread updateThread;

    /** The url. **/
    private String url;

    /** The object ID. **/
    private String objectId;

    /**
     * The session id becomes the item key, and event 8 is fired only when a session is given; with
     * a null session the item is still built, but performSyncDownload then ends in a download
     * error.
     */
    public DtcpMoveDownloadItem(DownloadManager downloadManager, String name, String objectId,
            String url, DtcpMoveSession dtcpSession, String category) {
        super(downloadManager, name);
        if (dtcpSession != null) {
            Log.i(TAG, "DtcpMoveDownloadItem: name=" + name + " dtcpSession="
                    + dtcpSession.toString());
        } else {
            Log.e(TAG, "DtcpMoveDownloadItem: name=" + name + " dtcpSession=NULL");
        }
        this.dtcpSession = dtcpSession;
        this.category = category;
        this.objectId = objectId;
        this.url = url;
        if (dtcpSession != null) {
            this.key = dtcpSession.getId();
            downloadManager.fireEvent(this, 8, null);
        }
    }

    /**
     * Builds an item for an existing file with no session, so getContentLocation and getBookmark
     * return null and the target name is the file's name; a null file leaves every field as the
     * superclass constructor set it.
     */
    public DtcpMoveDownloadItem(DownloadManager downloadManager, DownloadQueue downloadQueue,
            File fileNameDest) {
        super(downloadManager, downloadQueue, fileNameDest);
        if (fileNameDest == null) {
            return;
        }
        this.dtcpSession = null;
        this.targetName = fileNameDest.getName();
        this.category = null;
        this.bookmark = null;
        this.fileNameDest = fileNameDest;
    }

    /**
     * Reads back what save wrote under the same keyPrefix, and each missing key falls back to a
     * default: state 6, size -1, zero bytes read, no file. No session is restored, so
     * session-backed getters return null for such an item.
     */
    public DtcpMoveDownloadItem(DownloadManager downloadManager, DownloadQueue downloadQueue,
            SharedPreferences pref, String keyPrefix) {
        super(downloadManager, downloadQueue);
        this.objectId = pref.getString(keyPrefix + "objectID", null);
        this.url = pref.getString(keyPrefix + "url", null);
        this.name = pref.getString(keyPrefix + "name", null);
        this.category = pref.getString(keyPrefix + "category", null);
        this.key = pref.getString(keyPrefix + "key", null);
        this.downloadState = pref.getInt(keyPrefix + "downloadState", 6);
        this.targetName = pref.getString(keyPrefix + "targetName", null);
        this.contentSize = pref.getLong(keyPrefix + "contentSize", -1L);
        this.contentType = pref.getString(keyPrefix + "contentType", null);
        this.fileNameDest = getFile(pref, keyPrefix + "fileNameDest");
        this.bytesRead = pref.getLong(keyPrefix + "bytesRead", 0L);
        this.errorCode = pref.getInt(keyPrefix + "errorCode", 0);
        this.errorMsg = pref.getString(keyPrefix + "errorMsg", null);

        // a download that was running when saved is restored as stopped
        if (downloadState == 1 || downloadState == 2) {
            downloadState = 0;
        }
    }

    /**
     * A missing key yields null rather than a File built from an absent path.
     */
    private File getFile(SharedPreferences pref, String keyPrefix) {
        String fileName = pref.getString(keyPrefix, null);
        if (fileName == null) {
            return null;
        }
        return new File(fileName);
    }

    /** {@inheritDoc} */
    @Override
    protected boolean save(SharedPreferences.Editor e, String keyPrefix) {
        // Keys must match those read by the preferences constructor; targetName goes through
        // getTargetName so a name fetched lazily from the session is persisted too.
        e.putString(keyPrefix + "objectID", objectId);
        e.putString(keyPrefix + "url", url);
        e.putString(keyPrefix + "name", name);
        e.putString(keyPrefix + "category", category);
        e.putString(keyPrefix + "key", key);
        e.putInt(keyPrefix + "downloadState", downloadState);
        e.putString(keyPrefix + "targetName", getTargetName());
        e.putLong(keyPrefix + "contentSize", contentSize);
        e.putString(keyPrefix + "contentType", contentType);
        // saveFile adds no entry when the target file is null, so an earlier committed value under
        // that key stays in place.
        saveFile(e, keyPrefix + "fileNameDest", getTargetFile());
        e.putLong(keyPrefix + "bytesRead", bytesRead);
        e.putInt(keyPrefix + "errorCode", errorCode);
        e.putString(keyPrefix + "errorMsg", errorMsg);

        return true;
    }

    private void saveFile(SharedPreferences.Editor e, String keyPrefix, File file) {
        if (file != null) {
            e.putString(keyPrefix, file.toString());
        }
    }

    /** {@inheritDoc} */
    @Override
    public URI getContentLocation() {
        if (dtcpSession != null) {
            return dtcpSession.getSource();
        }
        return null;
    }

    /** {@inheritDoc} */
    @Override
    public String getBookmark() {
        if (dtcpSession != null) {
            return dtcpSession.getBookmark();
        }
        return null;
    }

    /** {@inheritDoc} */
    @Override
    public void pause() {
        // Only logs; canPause returns false to match.
        Log.i(TAG, "pause: Not Supported");
    }

    /** {@inheritDoc} */
    @Override
    public void stop() {
        // Stopping is done by removing the item, not by halting it in place.
        Log.i(TAG, "remove");
        remove();
    }

    /** {@inheritDoc} */
    @Override
    public void overwrite() {
        Log.i(TAG, "overwrite: Not Supported");
    }

    /**
     * Performs a synchronous download. If the download is already running, the method
     * ends immediately.
     */
    @Override
    protected void performSyncDownload() {
        Log.i(TAG, "performSyncDownload");
        // Setup runs under the downloadManager lock so state checks and field writes do not
        // interleave with stopDownload or the update thread's progress writes.
        synchronized(downloadManager) {
            if (downloadState == 1) {
                // already downloading
                return;
            }

            // The one-second wait happens while the lock is held, so every other caller
            // synchronizing on downloadManager blocks for that time; an interrupt just ends the
            // wait early.
            try {
                // short delay before starting the download
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            if (downloadState == 4) {
                // remove the previously downloaded file
                deleteCompletedFile();
            }
            Log.v(TAG, "performSyncDownload, start DTCP MOVE download: " + key);
            downloadState = 1;
            if (dtcpSession == null) {
                Log.e(TAG, "performSyncDownload: dtcpSession=NULL");
                handleDownloadError("DTCP Move session is null");
                thread = null;
                return;
            }
            // A nonzero init code is turned into a listener code through the table, for example 58
            // becomes -4 and any unlisted code becomes -3.
            int err = dtcpSession.init();
            if (err != 0) {
                Log.e(TAG, "performSyncDownload, could not init DTCP Move session, name=" + name);
                handleDownloadError(sDtcpErrorToDownloadListenerError.get(err, -3),
                        "could not init DTCP Move session");
                thread = null;
                return;
            }
            // get the current time
            startTime = System.currentTimeMillis();
            this.lastUpdate = startTime;
            rangeOffset = 0;
            bytesRead = 0;

            // Refreshes the session before size, type and destination are read from it.
            dtcpSession.update();
            contentSize = dtcpSession.getDownloadSize();
            contentType = dtcpSession.getContentType();
            fileNameDest = new File(dtcpSession.getTargetDest());

            // Check if enough free space is available
            if ((contentSize > 0) && (!downloadManager.checkSizeAndFreeSpace(this, 0L))) {
                Log.e(TAG, "performSyncDownload, not enough disk space for download");
                if (handleError(-11, null)) {
                    handleDownloadFailure();
                }
                thread = null;
                return;
            }

            // The update thread is started inside the lock, and its loop also locks
            // downloadManager, so its first progress write waits until this block exits.
            downloadManager.fireEvent(this, 1, null);
            updateThread = new DownloadUpdateThread();
            updateThread.start();
        }

        // start the actual download in the current thread
        int err = dtcpSession.start();

        // The transfer above ran outside the lock so progress updates and stopDownload can get the
        // lock while it blocks. Clearing updateThread ends the update loop, which continues only
        // while the field names that thread; the local copy keeps a handle to join.
        Thread update = updateThread;
        updateThread = null;
        // Joining only on failure ensures the notification the update thread creates at its start
        // exists before it is ended below.
        if (err != 0) {
            // wait until the update thread has created its notification and ended
            try {
                update.join();
            } catch (InterruptedException e) {
            }
        }

        synchronized(downloadManager) {
            if (err != 0) {
                // The error is reported only while this thread is still registered as the item's
                // worker; if thread has been cleared or replaced, reporting is skipped but the
                // notification is still ended.
                if (thread == Thread.currentThread()) {
                    Log.e(TAG, "performSyncDownload, DTCP MOVE start failed, name=" + name);
                    handleDownloadError(sDtcpErrorToDownloadListenerError.get(err, -3),
                            "could not create connection");
                    thread = null;
                }
                if(notification != null) {
                    downloadManager.endNotification(notification, true);
                }
                return;
            }

            if (!checkDownloadSize()) {
                if (thread == Thread.currentThread()) {
                    Log.e(TAG, "performSyncDownload, DTCP MOVE start failed: Downloaded size"
                                + " mismatch, name=" + name);
                    handleDownloadError("DTCP download size mismatch");
                    thread = null;
                }
                return;
            }
            dtcpSession.getFinalBookmark();
        }

        synchronized(downloadManager) {
            // Progress is forced to the full size under the lock before handleDownloadCompleted,
            // which runs outside it.
            bytesRead = contentSize;
        }
        handleDownloadCompleted();
    }

    /**
     * Accepts the file only if it is longer than 90% of contentSize: with 1000 expected, 901 bytes
     * pass and 900 fail. A missing file has length 0 and fails for positive sizes, while a size of
     * -1 gives a threshold of -0.9 that any file passes. Any exception while building the path
     * returns false.
     */
    private boolean checkDownloadSize() {
        File downloadFile;
        try {
            downloadFile = new File(dtcpSession.getTargetDest());
        } catch (Exception e) {
            Log.w(TAG, "checkDownloadSize: " + e.getLocalizedMessage());
            return false;
        }

        // verify the download file size
        if (downloadFile.length() <= (contentSize * 0.9)) {
            Log.w(TAG, "checkDownloadSize failed, actual size=" + downloadFile.length()
                        + ", expected size=" + contentSize);
            return false;
        }
        return true;
    }

    /** Removes the stored file. */
    @Override
    protected void deleteCompletedFile() {
        // After the superclass step, a local file with a non-empty path is deleted directly;
        // otherwise the object is deleted through its bookmark, and a failed delete fires event
        // -6.
        Log.i(TAG, "deleteCompletedFile");
        super.deleteCompletedFile();
        if ((fileNameDest != null) && (fileNameDest.getPath().length() > 0)) {
            // there is a local file which should be deleted
            deleteFile(fileNameDest);
        } else {
            Log.i(TAG, "deleteCompletedFile, call deleteObject with bookmark="
                    + getTargetBookmark());
            if (!DtcpMoveSession.deleteObject(getTargetBookmark())) {
                downloadManager.fireEvent(this, -6, null);
            }
        }
    }

    /**
     * Returns true only when the file existed and was deleted; a missing file returns false
     * without an event, while a failed delete fires -6.
     */
    private boolean deleteFile(File file) {
        if (file == null) {
            return false;
        }
        Log.i(TAG, "deleteFile, file: " + file.getAbsolutePath());
        if (file.exists()) {
            if (!file.delete()) {
                downloadManager.fireEvent(this, -6, null);
                return false;
            }
            return true;
        }
        return false;
    }

    /** {@inheritDoc} */
    @Override
    protected void stopDownload(boolean enabledToResume, boolean deleteCompletedFile) {
        // Acts only in state 1, cancelling the session before the superclass stop; in any other
        // state it does nothing, and the superclass stop is not called.
        Log.i(TAG, "stopDownload");
        synchronized (downloadManager) {
            if (downloadState == 1) {
                dtcpSession.cancel();
                super.stopDownload(enabledToResume, deleteCompletedFile);
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    protected boolean downloadedFile(File data) {
        // Match is by File.equals, which compares abstract paths, so the same file named by a
        // relative and an absolute path does not match.
        if ((data != null) && (fileNameDest != null) && (data.equals(fileNameDest))) {
            return true;
        }
        return false;
    }

    /** {@inheritDoc} */
    @Override
    public File getTargetFile() {
        return fileNameDest;
    }

    /** {@inheritDoc} */
    @Override
    public String getTargetName() {
        // The name is fetched from the session once and cached; without a session it stays null
        // unless set by a constructor.
        if (targetName == null) {
            if (dtcpSession != null) {
                targetName = dtcpSession.getTargetName();
            }
        }
        return targetName;
    }

    /** {@inheritDoc} */
    @Override
    public String getTargetBookmark() {
        Log.i(TAG, "getBookmark");
        // The bookmark is resolved from the target name up to its first dot, so "clip.part.mp4"
        // resolves from "clip". A non-empty result is cached; a null or empty one is recomputed on
        // the next call.
        if ((bookmark == null) || (bookmark.length() == 0)) {
            String targetName = getTargetName();
            if (targetName != null) {
                int index = targetName.indexOf(".");
                if (index >= 0) {
                    targetName = targetName.substring(0, index);
                }
                bookmark = DtcpMoveSession.resolveTargetBookmark(targetName);
            }
        }
        if (bookmark != null) {
            Log.i(TAG, "getBookmark, bookmark=" + bookmark);
        }
        return bookmark;
    }

    /** {@inheritDoc} */
    @Override
    public String getCategory() {
        return category;
    }

    /**
     * Check whether parameter file is a partial download.
     *
     * @param file target file to be checked
     * @return True if file is a partial download, otherwise
     *         false
     */
    public static boolean isPartialDownloadFile(File file) {
        // The suffix is tested without a dot, so both "a.tmp" and "atmp" count as partial.
        if (file == null) {
            return false;
        }
        String fileName = file.getName();
        return fileName.endsWith(TMP);
    }

    /** {@inheritDoc} */
    @Override
    public boolean isLocal() {
        // Always reports the item as local.
        return true;
    }

    /**
     * Retrieves the {@link ProgressiveStream}. This item provides no stream.
     *
     * @return Always null
     * @throws IOException If the method failed to retrieve a suitable content stream
     */
    @Override
    public ProgressiveStream getStream() throws IOException {
        return null;
    }

    /** {@inheritDoc} */
    @Override
    protected boolean handleStreamsCompleted() {
        // Completion never waits on streams, since getStream returns null.
        return true;
    }

    public String getUrl() {
        return url;
    }

    public String getObjectId() {
        return objectId;
    }

    /**
     * This method is used to determine whether a download item can be handled
     * simultaneously.
     *
     * @return Returns true, if the items can be downloaded simultaneously.
     *         Otherwise, false
     */
    @Override
    public boolean allowConcurrentDownloads() {
        // Always false for this item type.
        return false;
    }

    /** {@inheritDoc} */
    @Override
    public boolean canPause() {
        return false;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isConcurrent(AnyDownloadItem other) {
        // Items of the same download type count as concurrent, so two of these items are not run
        // side by side; null is never concurrent.
        if (other != null) {
            return other.getDownloadType() == getDownloadType();
        }

        return false;
    }

    /** {@inheritDoc} */
    @Override
    public int getDownloadType() {
        return DOWNLOAD_DTCP_MOVE;
    }

    /**
     * Periodically updates the download progress until the download ends.
     */
    private class DownloadUpdateThread extends Thread {
        /**
         * The notification is started first so the failure path, which joins this thread, finds it
         * set. The loop runs while updateThread still names this thread. It exits on interrupt,
         * when the field is cleared, or on a nonzero session update. Each tick copies position and
         * size under the lock, refreshes the notification and fires event 2.
         */
        @Override
        public void run() {
            // The notification is created here on the update thread. The start-failure path waits
            // for this thread and then ends it if it exists.
            notification = downloadManager.startNotification(DtcpMoveDownloadItem.this, false);
            while (updateThread == Thread.currentThread()) {
                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    break;
                }
                long curTime = System.currentTimeMillis();

                // A nonzero update ends the thread with no final event.
                if (dtcpSession.update() != 0) {
                    return;
                }
                synchronized(downloadManager) {
                    bytesRead = dtcpSession.getDownloadPosition();
                    contentSize = dtcpSession.getDownloadSize();
                    lastUpdate = curTime;
                    if (notification != null) {
                        notification.update();
                    }
                    downloadManager.fireEvent(DtcpMoveDownloadItem.this, 2, null);
                }
            }
        }
    }
}
