package com.pv.download;

import android.content.SharedPreferences;
import android.net.Uri;

import com.pv.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.List;

/**
 * Class to handle download and streaming of any type of file.
 * 
 */
public abstract class AnyDownloadItem implements Runnable
{
    /** specifies this is a regular HTTP download, that can be paused and resumed */
    public static final int    DOWNLOAD_HTTP = 1;

    /** specifies this is a DTCP download, that allow moving the target file */
    public static final int    DOWNLOAD_DTCP_MOVE = 2;

    // possible download states
    public static final int    PENDING = 0, DOWNLOADING = 1, PAUSED = 2, ACQUIRING_LICENSE = 3, COMPLETED = 4, FAILURE = 5,
            REMOVED = 6;

    // values for storage
    public static final String KEY_DOWNLOAD_STATE = "downloadState";
    public static final String KEY_CATEGORY       = "category";
    public static final String KEY_OBJECT_ID      = "objectID";
    public static final String KEY_NAME           = "name";
    public static final String KEY_URL            = "url";
    public static final String KEY_CONTENT_TYPE   = "contentType";
    public static final String KEY_CONTENT_SIZE   = "contentSize";
    public static final String KEY_TARGET_NAME    = "targetName";
    public static final String KEY_BYTES_READ     = "bytesRead";
    public static final String KEY_FILE_NAME_PART = "fileNamePart";
    public static final String KEY_FILE_NAME_DEST = "fileNameDest";
    public static final String KEY_DOWNLOAD_TYPE  = "downloadType";
    public static final String KEY_ERROR_MSG      = "errorMsg";
    public static final String KEY_ERROR_CODE     = "errorCode";
    public static final String KEY_KEY            = "key";

    private static final String TAG               = "DownloadItem";

    /** key used to identify this item */
    protected String            key;

    /** name of this item */
    protected String            name;

    /** the MIME type of this item, as returned by getContentType */
    protected String            contentType;

    /** the size of the target file, or -1 if not yet known */
    protected long              contentSize;

    /** optional bookmark */
    protected String            bookmark = null;

    /** current download state */
    protected int               downloadState;

    /** last error code */
    protected int               errorCode;

    /** time of the last update in ms */
    protected long              lastUpdate;

    /** last error message */
    protected String            errorMsg;

    /** number of bytes downloaded */
    protected long              bytesRead;

    /** currently open streams of this item */
    protected List<ProgressiveStream> streams;

    /** start time of the current download */
    protected long              startTime;

    /** start offset of current download (request range offset) */
    protected long              rangeOffset;

    /** download thread */
    protected Thread            thread;

    /** the download item's notification (if any) */
    protected AnyDownloadNotification notification;

    /** notification interval in ms */
    protected static final int  UPDATE_TIME = 1000;

    /** minimum interval for calculating time in  ms */
    private static final int    MIN_STATS_TIME_MS = 1000;

    /** the download manager handling this item */
    protected DownloadManager   downloadManager;

    /** the download queue this object belongs to */
    private DownloadQueue       queue;

    /**
     * Initialize a new download item with the given arguments.
     */
    public AnyDownloadItem(DownloadManager downloadManager, String name)
    {
        this.downloadManager = downloadManager;
        this.name = name;
        this.downloadState = PENDING;
    }

    /**
     * Special case constructor for completed downloads.
     */
    public AnyDownloadItem(DownloadManager downloadManager, DownloadQueue queue, File file)
    {
        this.downloadManager = downloadManager;
        this.queue = queue;
        
        // With a null file, every field except manager and queue keeps its default: state 0
        // (PENDING), key null, contentSize 0.
        if (file == null) {
            return;
        }
        
        // A zero startTime keeps getEndTime and getDownloadRate at -1 for this item.
        this.downloadState = COMPLETED;
        this.startTime = 0;
        this.contentSize = file.length();
        this.contentType = checkForMedia(file.getAbsolutePath());
        // The absolute path serves as the unique key of a completed file.
        this.key = file.getAbsolutePath();
        this.name = file.getName();
    }

    /**
     * Empty constructor, to be used when restoring download item via restore method.
     */
    protected AnyDownloadItem(DownloadManager downloadManager, DownloadQueue queue)
    {
        this.downloadManager = downloadManager;
        this.queue = queue;
    }

    /**
     * Initialize a new download item with the given arguments.
     */
    public AnyDownloadItem(DownloadManager downloadManager, String name, String bookmark)
    {
        this(downloadManager, name);
        this.bookmark = bookmark;
    }

    /**
     * Set the download manager this download was created with. This can be used to reconstruct a download from persistent storage.
     * 
     * @param downloadManager
     *        the download manager this data was created with
     */
    public void setDownloadManager(DownloadManager downloadManager)
    {
        this.downloadManager = downloadManager;
    }

    /**
     * Try to guess content type. Find a unified place for this?
     * 
     * @param url
     *        to check
     * @return type for player
     */
    public static String checkForMedia(String url)
    {
        if (url == null)
        {
            return null;
        }
        String path = Uri.parse(url).getPath();
        if (path == null)
        {
            return null;
        }
        String lower = path.toLowerCase();
        if (lower.endsWith(".mp3"))
        {
            return "audio/mp3";
        }
        else if (lower.endsWith(".mp4") || lower.endsWith(".3gp") || lower.endsWith(".m4v") || lower.endsWith(".3g2"))
        {
            return "video/mp4";
        }
        else if (lower.endsWith(".m4a"))
        {
            return "audio/mp4";
        }
        else if (lower.endsWith(".wmv"))
        {
            return "video/x-ms-wmv";
        }
        else if (lower.endsWith(".wma"))
        {
            return "audio/x-ms-wma";
        }
        else if (lower.endsWith(".asf"))
        {
            return "video/x-ms-asf";
        }
        else if (lower.endsWith(".bmp"))
        {
            return "image/bmp";
        }
        else if (lower.endsWith(".gif"))
        {
            return "image/gif";
        }
        else if (lower.endsWith(".jpg") || lower.endsWith(".jpeg"))
        {
            return "image/jpeg";
        }
        else if (lower.endsWith(".png"))
        {
            return "image/png";
        }
        else if (lower.endsWith(".mov"))
        {
            return "video/quicktime";
        }
        else if (lower.endsWith(".m3u8"))
        {
            return "application/x-mpegurl";
        }
        else if (lower.contains(".ism"))
        {
            return "video/mpeg";
        }
        else if (lower.contains(".tts") || lower.contains((".m2ts")) ||  lower.contains((".mts")))
        {
            return "video/vnd.dlna.mpeg-tts";
        }
        else if (lower.contains((".ts")) || lower.contains((".m2t")))
        {
            return "video/mpeg";
        }
		else if (lower.contains(".mkv"))
		{
			return "video/x-matroska";
		}
        return null;
    }

    /**
     * Set the DownloadQueue this object is beeing processed by.
     * 
     * @param queue
     *        the queue managing this item
     */
    public final void setQueue(DownloadQueue queue)
    {
        this.queue = queue;
    }

    /**
     * Return the DownloadQueue this object was create to run in.
     * 
     * @return the download queue owning this item
     */
    public final DownloadQueue getQueue()
    {
        return queue;
    }

    /**
     * Does this item use a concurrent download slot?
     * 
     * @param other item
     * @return true if the other item has the same download type
     */
    public boolean isConcurrent(AnyDownloadItem other)
    {
        // Items of the same download type share slots; a null item is never concurrent.
        return other != null && other.getDownloadType() == getDownloadType();
    }

    /**
     * Get download type.
     * 
     * @return the type (see constants)
     */
    public abstract int getDownloadType();

    /**
     * Check if this item can be paused.
     * 
     * @return true if download can be paused and resumed
     */
    public boolean canPause()
    {
        return true;
    }

    /**
     * Return the unique key of this download. This is the key used for storage/resume operations.
     * 
     * @return the download key
     */
    public final String getUniqueKey()
    {
        return key;
    }

    /**
     * Return true if the download was completed. This might be a bit early because we actually consider the download completed even
     * when currently processed by a streams.
     * 
     * @return true if the download was completed
     */
    public final boolean isCompleted()
    {
        // A download counts as complete once all bytes are in, even while still DOWNLOADING and
        // before handleDownloadCompleted runs. With an unknown size of -1 this never matches,
        // since bytesRead starts at 0.
        return downloadState == COMPLETED || (downloadState == DOWNLOADING && bytesRead == contentSize);
    }

    /**
     * Return true if the download was paused.
     * 
     * @return true if the download was paused
     */
    public final boolean isPaused()
    {
        return downloadState == PAUSED;
    }

    /**
     * Return download state (see isPaused or isCompleted for more information)
     * 
     * @return the state as defined
     */
    public final int getDownloadState()
    {
        return downloadState;
    }

    /**
     * The download content size.
     * 
     * @return the content size.
     */
    public final long getContentSize()
    {
        return contentSize;
    }

    /**
     * For completed downloads, return the short filename. The file name of the local file, with the extension removed, e.g. the file
     * toto.mp3 returns "toto".
     * 
     * @return the filename, or the target name.
     */
    public final String getTargetNameShort()
    {
        String str = getTargetName();
        if (str != null)
        {
            // Only the last dot is cut: "a.b.mp3" gives "a.b", a name without a dot is returned
            // unchanged, and ".nomedia" gives "".
            int i = str.lastIndexOf(".");
            if (i >= 0)
            {
                str = str.substring(0, i);
            }
        }
        return str;
    }

    /**
     * Return the last time this download was updated in ms. The last update is the time of the last changed (download something,
     * failed, added, paused, ...).
     * 
     * @return the last time this download was updated in ms
     */
    public final long getLastUpdate()
    {
        return lastUpdate;
    }

    /**
     * Return the calculated end time in milli seconds. This value is only accurate if the download state is DOWNLOADING and
     * approximated over multiple download iterations.
     * 
     * @return the end time in ms or -1 if not downloading or not enough data
     */
    public long getEndTime()
    {
        long time = -1;
        synchronized (downloadManager)
        {
            // No estimate is made until a started download with a known size has read at least one
            // byte.
            if (downloadState == DOWNLOADING && startTime != 0 && contentSize > 0 && bytesRead != 0)
            {
                long delta = System.currentTimeMillis() - startTime;
                // Only bytes of the current run count, because a resumed download starts at
                // rangeOffset.
                long downloaded = bytesRead - rangeOffset;
                long need = contentSize - rangeOffset;
                // wait at least one second to get some more accurate values
                if (delta >= MIN_STATS_TIME_MS)
                {
                    if (downloaded != 0)
                    {
                        // remaining = elapsed × (need / downloaded − 1). With 10000 ms elapsed,
                        // rangeOffset 0 and 25 of 100 bytes read: 10000 × (4 − 1) = 30000 ms.
                        // After a resume at offset 50 with bytesRead 75 of 100, need 50 and
                        // downloaded 25 give the same result.
                        time = (long) ((float) delta * ((float) need / (float) downloaded - 1.0));
                    }
                    Log.e(TAG, "Time remaining: " + time);
                }
            }
        }
        return time;
    }

    /**
     * Return the calculated end time in hh:mm:ss. This value is only accurate if the download state is DOWNLOADING and approximated
     * over multiple download iterations.
     * 
     * @return the end time as string or null if not downloading or not enough data
     */
    public String getEndTimeStr()
    {
        String str = null;
        long endTime = getEndTime();
        if (endTime != -1)
        {
            // Rounds to whole seconds, then splits. For example, 3725400 ms is 3725 s and gives
            // "1:02:05". Hours are not wrapped at 24.
            endTime = Math.round((float) endTime / 1000);
            int sec = (int) (endTime % 60);
            endTime /= 60;
            int min = (int) (endTime % 60);
            endTime /= 60;
            str = String.format("%d:%02d:%02d", (int) endTime, min, sec);
        }
        return str;
    }

    /**
     * Return the calculated download rate. This value is only accurate if the download state is DOWNLOADING and approximated over
     * multiple download iterations.
     * 
     * @return the download rate in bytes/second or -1
     */
    public int getDownloadRate()
    {
        int rate = -1;
        synchronized (downloadManager)
        {
            if (downloadState == DOWNLOADING && startTime != 0 && bytesRead != 0)
            {
                long delta = System.currentTimeMillis() - startTime;
                // wait at least one second to get some more accurate values
                if (delta >= MIN_STATS_TIME_MS)
                {
                    // Multiplies by 1000 in long before dividing, so sub-second precision is kept.
                    // 500000 bytes in 2000 ms gives 250000 bytes/s. The cast to int can overflow
                    // only for rates above 2 GB/s.
                    rate = (int) (1000 * (bytesRead - rangeOffset) / delta);
                }
            }
        }
        return rate;
    }

    /**
     * Get the relative download progress in percent.
     * 
     * @return the progress in percent or -1 if not known
     */
    public int getProgress()
    {
        int p;
        synchronized (downloadManager)
        {
            // COMPLETED always reports 100, even if the size is unknown. bytesRead * 100 is
            // computed in long. 50 of 200 bytes gives 25.
            p = (downloadState == COMPLETED) ? 100 : ((contentSize <= 0) ? -1 : (int) (bytesRead * 100 / contentSize));
        }
        return p;
    }

    /**
     * Get the current download position in bytes.
     * 
     * @return the number of bytes downloaded
     */
    public long getBytesDownloaded()
    {
        return bytesRead;
    }

    /**
     * Return the bookmark that this download item references or null if none.
     * 
     * @return the bookmark of this download
     */
    public String getBookmark()
    {
        return bookmark;
    }

    /**
     * Return the bookmark from the target, or null if not available.
     * 
     * @return a valid bookmark from the target
     */
    public abstract String getTargetBookmark();

    /**
     * Return the category of this item. The category is an optional identifier, that allows grouping items, e.g. by their album or
     * playlist.
     * 
     * @return the category for grouping
     */
    public abstract String getCategory();

    /**
     * Remove the item from the download manager, keeping a completed file.
     */
    public final void remove()
    {
        postAsync(new Runnable()
        {
            public void run()
            {
                // Runs later on the manager's executor under its lock. The item is marked REMOVED
                // before the manager drops it.
                synchronized (downloadManager)
                {
                    removeItem(false);
                    downloadManager.removeItem(AnyDownloadItem.this);
                }
            }
        });
    }

    /**
     * Remove and delete the item. Removes cached and completed files.
     */
    public final void delete()
    {
        postAsync(new Runnable()
        {
            public void run()
            {
                synchronized (downloadManager)
                {
                    removeItem(true);
                    downloadManager.removeItem(AnyDownloadItem.this);
                }
            }
        });
    }

    /**
     * Check if the target file associated exists.
     * 
     * @return true if the target file exists
     */
    public final boolean targetFileExists()
    {
        File f = getTargetFile();
        return (f != null && f.exists());
    }

    /**
     * Allow paused items to overwrite a file if paused.
     */
    public abstract void overwrite();

    /**
     * Complete this download from a remote source.
     */
    protected abstract void performSyncDownload();

    /**
     * Remove the item from the download manager.
     * 
     * @param delete
     *        delete the target file, if completed
     */
    protected void removeItem(boolean delete)
    {
        // Repeated remove or delete calls have no effect after the first.
        if (downloadState == REMOVED)
            return;
        // Only a file that was already completed is deleted. A download interrupted here loses its
        // cached data but no completed file.
        int oldState = downloadState;
        if (downloadState == DOWNLOADING)
        {
            // Cancels without firing events, and closes open streams.
            stopDownload(false, false);
        }
        downloadState = REMOVED;
        deleteCachedData();
        if (oldState == COMPLETED && delete)
        {
            deleteCompletedFile();
        }
    }

    public void start(boolean checkQueue)
    {
        downloadManager.downloadItem(this, checkQueue);
    }

    public void pause()
    {
        stopDownload(true, true);
    }

    public void stop()
    {
        stopDownload(false, true);
    }

    /**
     * Start the main download, if possible.
     */
    protected void startDownload()
    {
        Thread thread = new Thread(this);
        // stop notification
        if (notification != null)
        {
            notification.cancel();
            notification = null;
        }
        // download may be immediately started, so set thread first
        this.thread = thread;
        // run() and handleDownloadCompleted compare this field with the current thread. Assigning
        // it after start could make a fast download look interrupted and not be completed.
        thread.start();
    }

    /**
     * The entry point of the download thread.
     */
    public void run()
    {
        try
        {
            performSyncDownload();
        }
        catch (Throwable t)
        {
            // catch any download error here (like OutOfMemoryError)
            Log.e(TAG, "unexpected download exception", t);
            // Runs on the download thread, so the error handling sees this thread as the active
            // one.
            handleDownloadError(t);
        }
        synchronized (downloadManager)
        {
            // startDownload may already have replaced this thread with a newer one, so only this
            // thread's own reference is cleared.
            if (thread == Thread.currentThread())
            {
                thread = null;
            }
        }
    }

    /**
     * Return the content location as URI, as reported by the item.
     * 
     * @return the defined content location
     */
    public abstract URI getContentLocation();

    /**
     * Return a stream for reading this item's content.
     * 
     * @return the active input stream for playback
     * @throws IOException
     *         if the stream refers to a file and it can't be opened
     */
    public abstract ProgressiveStream getStream() throws IOException;

    /**
     * Return the target file. Target may be null if not started completting.
     * 
     * @return the local target file
     */
    public abstract File getTargetFile();

    /**
     * Return the name of the file, as stored on the local device. File is null if no (partial) download yet started
     * 
     * @return the filename or null
     */
    public abstract String getTargetName();

    /**
     * Is this item already available, so no download required?
     * 
     * @return true if item is local
     */
    public abstract boolean isLocal();

    /**
     * Handle an error, setting the failure state. An error event is fired only if the download was in progress. Used by multiple
     * handle*() methods.
     * 
     * @param errorCode
     *        the error code to pass to the listener
     * @param errMsg
     *        message may be presented to the user
     * @return true if the user should be notified about this error
     */
    protected boolean handleError(int errorCode, String errMsg)
    {
        // Only an active download fires an error event and asks for user notification. Errors
        // while pending or paused are just recorded.
        boolean wasActive = (downloadState == DOWNLOADING);
        downloadState = FAILURE;
        this.errorCode = errorCode;
        this.errorMsg = errMsg;
        if (wasActive)
        {
            downloadManager.fireEvent(this, errorCode, errMsg);
            return true;
        }
        return false;
    }

    /**
     * Stop or pause the download.
     * 
     * @param pause
     *        if a pause should be initiated instead of cancelling
     * @param send
     *        send notification
     */
    protected void stopDownload(boolean pause, boolean send)
    {
        synchronized (downloadManager)
        {
            // Other states, including COMPLETED and FAILURE, are left untouched.
            if (downloadState == DOWNLOADING || downloadState == PAUSED)
            {
                Log.v(TAG, "stopDownload: " + key);
                // Read before startTime is reset below, so the cancel event can still tell whether
                // a transfer had begun.
                boolean wasStarted = (startTime != 0);
                // Pausing keeps open streams; cancelling closes them.
                downloadState = (pause ? PAUSED : PENDING);
                if (!pause)
                {
                    resetStreams();
                }
                // stop file operations
                finalizeDownload();
                // reset times
                startTime = 0;
                // With startTime now 0, rate and end time read -1 until a new start sets it.
                if (send)
                {
                    if (pause)
                    {
                        downloadManager.fireEvent(this, 3, null);
                    }
                    else
                    {
                        downloadManager.fireEvent(this, 4, wasStarted);
                    }
                }
            }
        }
    }

    /**
     * Override this method if the download implementation should store any internal information when creating items. This method is
     * called to ensure it gets stored like other properties.
     * 
     * @param editor
     *        the editor used to add or update values.
     * @param prefix
     *        prefix to add to the field name
     * @return true if something has been written to the editor
     */
    protected abstract boolean save(SharedPreferences.Editor editor, String prefix);

    /**
     * Finalize a download.
     */
    protected void finalizeDownload()
    {
        // forget download thread
        thread = null;
    }

    /**
     * Delete any cached/temporary data.
     */
    protected void deleteCachedData()
    {
        // -1 marks the size as unknown, so getProgress returns -1 and no end time is estimated.
        contentSize = -1;
        contentType = null;
        bytesRead = 0;
        resetStreams();
    }

    /**
     * Delete the completed file, e.g. because the item was removed.
     */
    protected void deleteCompletedFile()
    {
        resetStreams();
    }

    /**
     * Handle an IO error. Set the error code to make sure it gets shown to the user.
     * 
     * @param msg
     *        a debugging message for the log
     * @param e
     *        exception causing the error or null
     * @return true if the user should be notified
     */
    protected boolean handleIOError(String msg, Throwable e)
    {
        if (e != null)
        {
            msg += ": " + e;
        }
        // All IO errors share code -3. The exception text is appended to the message, e.g.
        // "download error: java.io.IOException: ...".
        return handleError(-3, msg);
    }

    /**
     * Handle any exception that occured during download.
     * 
     * @param t
     *        any download related excpetion
     */
    protected void handleDownloadError(Throwable t)
    {
        if (downloadState == DOWNLOADING)
        {
            Log.e(TAG, "download error", t);
        }
        else
        {
            Log.v(TAG, "download interrupted: " + t);
        }

        // Clearing the thread first means a later handleDownloadCompleted call from this thread is
        // treated as interrupted.
        finalizeDownload();
        // Failure handling and its notification happen only if the download was active.
        if (handleIOError("download error", t))
        {
            handleDownloadFailure();
        }
    }

    /**
     * Handle download error.
     * 
     * @param errMsg
     *        an error message
     */
    protected void handleDownloadError(String errMsg)
    {
        if (downloadState == DOWNLOADING)
        {
            Log.e(TAG, "download error: " + errMsg);
        }
        else
        {
            Log.v(TAG, "download interrupted: " + errMsg);
        }

        finalizeDownload();
        if (handleIOError("download error: " + errMsg, null))
        {
            handleDownloadFailure();
        }
    }

    /**
     * Handle download error.
     * 
     * @param httpResult
     *        the http result
     * @param errMsg
     *        an error message
     */
    protected void handleDownloadError(int httpResult, String errMsg)
    {
        if (downloadState == DOWNLOADING)
        {
            Log.e(TAG, "download error" + httpResult);
        }
        else
        {
            Log.v(TAG, "download interrupted: " + httpResult);
        }

        finalizeDownload();
        // The HTTP result itself becomes the stored error code.
        if (handleError(httpResult, errMsg))
        {
            handleDownloadFailure();
        }
    }

    /**
     * Handle download success.
     */
    protected void handleDownloadCompleted()
    {
        synchronized (downloadManager)
        {
            // only the active download thread may complete the download
            if (downloadState != DOWNLOADING || thread != Thread.currentThread())
            {
                Log.w(TAG, "download interrupted");
                finalizeDownload();
                if (notification != null)
                {
                    // Every early exit ends the notification with true; only the success path
                    // below passes false.
                    downloadManager.endNotification(notification, true);
                }
                return;
            }

            Log.v(TAG, "download finished: " + key);

            // ensure file in sync etc
            finalizeDownload();

            // ensure completed size similar
            if (contentSize > 0 && bytesRead != contentSize)
            {
                handleError(-3, "file size mismatch (read=" + bytesRead + " size=" + contentSize
                        + "resume=" + rangeOffset);
                handleDownloadFailure();
                if (notification != null)
                {
                    downloadManager.endNotification(notification, true);
                }
                return;
            }

            // update the content size to the downloaded value
            contentSize = bytesRead;

            // progress status
            downloadManager.fireEvent(this, 2, null);

            // signal completion and queue any open streams
            if (!handleStreamsCompleted())
            {
                // On this path the state is not set to COMPLETED.
                if (notification != null)
                {
                    downloadManager.endNotification(notification, true);
                }
                return;
            }

            // mark as completed
            downloadState = COMPLETED;

            // fire notification
            downloadManager.fireEvent(this, 5, null);
            if (notification != null)
            {
                downloadManager.endNotification(notification, false);
            }
        }
    }

    /**
     * Handle a download failure.
     */
    protected void handleDownloadFailure()
    {
        Log.e(TAG, "download failed: " + key);
        finalizeDownload();

        // set failure state
        downloadState = FAILURE;

        // if there was no download running, notification can't be started yet
        if (notification == null)
        {
            // show an error notification
            notification = downloadManager.startNotification(this, true);
        }

        // fire failure notification
        downloadManager.fireEvent(this, 6, null);
    }

    /**
     * Signal that the download was finished. If streams were open in other threads opens, thse may already be processing the
     * response.
     * 
     * @return true if completion success, false if an error happend
     */
    protected abstract boolean handleStreamsCompleted();

    /**
     * Return last error code or 0 if the last download was successful.
     * 
     * @return the error code of the last state change
     */
    public int getErrorCode()
    {
        // A later state change away from FAILURE hides the previous error code.
        return downloadState == FAILURE ? errorCode : 0;
    }

    /**
     * Return last error message or null if last download was successful.
     * 
     * @return the common error message of the last download error
     */
    public String getErrorMessage()
    {
        return downloadState == FAILURE ? errorMsg : null;
    }

    /**
     * A download stream has been closed.
     * 
     * @param inputStream
     *        the closed stream
     */
    protected void streamClosed(ProgressiveStream inputStream)
    {
        synchronized (downloadManager)
        {
            // Tolerates an item that has no stream list.
            if (streams != null)
            {
                (streams).remove(inputStream);
            }
        }
    }

    /**
     * Get the number of currently active streams.
     * 
     * @return the number of active open streams
     */
    public int getStreamCount()
    {
        synchronized (downloadManager)
        {
            return (streams == null ? 0 : streams.size());
        }
    }

    /**
     * Close any open streams.
     */
    private void resetStreams()
    {
        if (streams != null)
        {
            for (ProgressiveStream s : streams)
            {
                s.close();
            }
            streams.clear();
        }
    }

    /**
     * Return the internal or default name of this item.
     * 
     * @return the (unique) name of this item
     */
    public final String getName()
    {
        return name;
    }

    /**
     * Return this download item's content type, e.g. video/mp4 or audio/ogg. This may return null if the content type is unknown.
     * It will be set back to null for downloads resumed but not actually started.
     * 
     * @return the content type or null
     */
    public String getContentType()
    {
        return contentType;
    }
    
    /**
     * Set the content type.
     * @param type the content MIME type
     */
    public void setContentType(String type)
    {
        contentType = type;
    }

    /**
     * Schedule a runnable to be executed asychronously with the same priority as the downloads.
     * 
     * @param runnable
     *        the runnable to execut.e
     */
    protected void postAsync(Runnable runnable)
    {
        downloadManager.postAsync(runnable);
    }

    /**
     * Check if concurrent downloads are supported.
     * 
     * @return true if concurrent downloads are supported
     */
    public abstract boolean allowConcurrentDownloads();

    /**
     * Called when a file is available, e.g. to move the file to another location.
     * 
     * @param targetFile
     *        the target file
     * @return true if executed
     */
    protected abstract boolean downloadedFile(File targetFile);

}
