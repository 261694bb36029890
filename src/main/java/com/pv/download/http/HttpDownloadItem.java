/*
 * Downloads one URL over HTTP into a ".part" file beside the target, resumes from that file's
 * length with a Range request, and renames the part file to the target once the body has been read
 * to its end. The download loop reads and changes state it shares with the download manager
 * (download state, byte counts, the download thread, open streams) inside synchronized
 * (downloadManager) blocks, while network and file I/O run outside them. An item can be built from
 * a URL, from a target file, or from preferences that save wrote under the same key prefix.
 */
package com.pv.download.http;

import android.content.SharedPreferences;

import com.pv.download.AnyDownloadItem;
import com.pv.download.DownloadManager;
import com.pv.download.DownloadQueue;
import com.pv.download.ProgressiveStream;
import com.pv.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

/** A plain HTTP download that can be paused and resumed with range requests. */
public class HttpDownloadItem extends AnyDownloadItem {
    private static final String TAG = "HttpDownloadItem";

    /** The suffix of the file that holds an incomplete download. */
    private static final String PART = ".part";

    private URI contentLocation;
    private String category;
    /**
     * Cached target file; null until a constructor sets it or getTargetFile computes it from the
     * name.
     */
    private File fileNameDest;

    /**
     * Builds a new download of a URL under the given name and category; the target file is left
     * for getTargetFile to compute from the name.
     */
    public HttpDownloadItem(DownloadManager downloadManager, URI contentLocation, String name, String category) {
        super(downloadManager, name);
        this.contentLocation = contentLocation;
        this.category = category;
        // The URL is the key, so the manager sees the same URL queued twice.
        this.key = contentLocation.toString();
    }

    /**
     * Builds an item for a known target file; no URL is set here, so contentLocation stays null.
     */
    public HttpDownloadItem(DownloadManager downloadManager, DownloadQueue downloadQueue, File fileNameDest) {
        super(downloadManager, downloadQueue, fileNameDest);
        this.fileNameDest = fileNameDest;
    }

    /**
     * Restores an item from the keys save writes under the same prefix. Missing keys fall back to
     * defaults: state FAILURE, size -1 (unknown), 0 bytes read and error code 0.
     */
    public HttpDownloadItem(DownloadManager downloadManager, DownloadQueue downloadQueue,
            SharedPreferences pref, String keyPrefix) {
        super(downloadManager, downloadQueue);
        String url = pref.getString(keyPrefix + KEY_URL, null);
        try {
            contentLocation = url == null ? null : new URI(url);
        } catch (URISyntaxException e) {
            Log.w(TAG, "invalid stored url: " + url);
        }
        this.name = pref.getString(keyPrefix + KEY_NAME, null);
        this.category = pref.getString(keyPrefix + KEY_CATEGORY, null);
        this.key = pref.getString(keyPrefix + KEY_KEY, null);
        this.downloadState = pref.getInt(keyPrefix + KEY_DOWNLOAD_STATE, FAILURE);
        this.contentSize = pref.getLong(keyPrefix + KEY_CONTENT_SIZE, -1L);
        this.contentType = pref.getString(keyPrefix + KEY_CONTENT_TYPE, null);
        // With no stored path, getTargetFile derives one from the name later.
        String dest = pref.getString(keyPrefix + KEY_FILE_NAME_DEST, null);
        this.fileNameDest = dest == null ? null : new File(dest);
        this.bytesRead = pref.getLong(keyPrefix + KEY_BYTES_READ, 0L);
        this.errorCode = pref.getInt(keyPrefix + KEY_ERROR_CODE, 0);
        this.errorMsg = pref.getString(keyPrefix + KEY_ERROR_MSG, null);
        // a download that was running when saved is restored as paused, so it resumes
        if (downloadState == DOWNLOADING) {
            downloadState = PAUSED;
        }
    }

    /** True for the file of an incomplete download. */
    public static boolean isPartialDownloadFile(File file) {
        // For example, a target movie.mp4 downloads into movie.mp4.part, which this matches.
        return file != null && file.getName().endsWith(PART);
    }

    /**
     * Writes the fields the restoring constructor reads, plus the download type, all under
     * keyPrefix; it always returns true.
     */
    @Override
    protected boolean save(SharedPreferences.Editor e, String keyPrefix) {
        e.putInt(keyPrefix + KEY_DOWNLOAD_TYPE, getDownloadType());
        e.putString(keyPrefix + KEY_URL, contentLocation == null ? null : contentLocation.toString());
        e.putString(keyPrefix + KEY_NAME, name);
        e.putString(keyPrefix + KEY_CATEGORY, category);
        e.putString(keyPrefix + KEY_KEY, key);
        e.putInt(keyPrefix + KEY_DOWNLOAD_STATE, downloadState);
        e.putLong(keyPrefix + KEY_CONTENT_SIZE, contentSize);
        e.putString(keyPrefix + KEY_CONTENT_TYPE, contentType);
        // getTargetFile may compute and cache the path here; if it stays null, no path key is
        // written and the restored item derives the path again from its name.
        File dest = getTargetFile();
        if (dest != null) {
            e.putString(keyPrefix + KEY_FILE_NAME_DEST, dest.getPath());
        }
        e.putLong(keyPrefix + KEY_BYTES_READ, bytesRead);
        e.putInt(keyPrefix + KEY_ERROR_CODE, errorCode);
        e.putString(keyPrefix + KEY_ERROR_MSG, errorMsg);
        return true;
    }

    @Override
    public URI getContentLocation() {
        return contentLocation;
    }

    /**
     * The target path plus ".part", or null when no target is known.
     */
    private File getPartFile() {
        File dest = getTargetFile();
        return dest == null ? null : new File(dest.getPath() + PART);
    }

    @Override
    public void overwrite() {
        // The manager is told about the overwrite before the old file is deleted; start(true) is
        // called whether or not a target existed.
        File dest = getTargetFile();
        if (dest != null) {
            downloadManager.handleOverwrite(dest);
            dest.delete();
        }
        start(true);
    }

    /**
     * Downloads into the part file, resuming at its length, and renames it to the target name
     * when all bytes are in. Stops as soon as this thread is no longer the item's download thread.
     */
    @Override
    protected void performSyncDownload() {
        File dest;
        File part;
        // The checks and the switch to DOWNLOADING happen under the manager's lock as one step, so
        // a second call that finds DOWNLOADING returns at once.
        synchronized (downloadManager) {
            if (downloadState == DOWNLOADING) {
                return;
            }
            dest = getTargetFile();
            if (dest == null) {
                // Here the thread field is cleared directly, without going through
                // handleDownloadError.
                handleError(-4, "missing file name");
                thread = null;
                return;
            }
            // Only a confirm result of exactly 1 lets an existing target be replaced; any other
            // result fails with -7.
            if (dest.exists() && downloadManager.fireConfirmOverwrite(this, dest) != 1) {
                downloadState = DOWNLOADING;
                handleDownloadError(-7, "file exists: " + dest);
                return;
            }
            File dir = dest.getParentFile();
            if (dir != null && !dir.exists() && !dir.mkdirs()) {
                downloadState = DOWNLOADING;
                handleDownloadError(-5, "could not create directory " + dir);
                return;
            }
            part = getPartFile();
            // The resume point is whatever is already on disk: with a 300000-byte part file the
            // request asks for bytes=300000- and bytesRead starts at 300000.
            rangeOffset = part.exists() ? part.length() : 0;
            bytesRead = rangeOffset;
            downloadState = DOWNLOADING;
            startTime = System.currentTimeMillis();
            lastUpdate = startTime;
        }

        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) contentLocation.toURL().openConnection();
            if (rangeOffset > 0) {
                conn.setRequestProperty("Range", "bytes=" + rangeOffset + "-");
            }
            int code = conn.getResponseCode();
            // Any status other than 200 or 206 fails the download, with the HTTP status itself
            // (for example 404) as the error code.
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                handleDownloadError(code, "HTTP " + code);
                return;
            }
            // A 206 answer is appended to the part file. A 200 means the whole body is coming, so
            // the counts restart at 0 and the part file is overwritten from its start.
            boolean append = (code == HttpURLConnection.HTTP_PARTIAL);
            synchronized (downloadManager) {
                if (!append) {
                    rangeOffset = 0;
                    bytesRead = 0;
                }
                long length = conn.getContentLength();
                // Content-Length covers only the remaining bytes, so the offset is added: 300000 +
                // 700000 = 1000000. An unknown length (-1) leaves the size at -1, and that skips
                // the free-space check below.
                contentSize = length < 0 ? -1 : rangeOffset + length;
                if (conn.getContentType() != null) {
                    contentType = conn.getContentType();
                }
                // The check is given the offset, the bytes already on disk. When handleError
                // returns true, handleDownloadFailure is called as well.
                if (contentSize > 0 && !downloadManager.checkSizeAndFreeSpace(this, rangeOffset)) {
                    if (handleError(-11, null)) {
                        handleDownloadFailure();
                    }
                    return;
                }
                // The notification and the started event (code 1) are issued only after the
                // response has been accepted.
                notification = downloadManager.startNotification(this, false);
                downloadManager.fireEvent(this, 1, null);
            }
            InputStream in = conn.getInputStream();
            FileOutputStream out = new FileOutputStream(part, append);
            try {
                byte[] buffer = new byte[16 * 1024];
                int n;
                // Each chunk is written before the ownership check, so after a pause the last
                // chunk is in the part file but not in bytesRead; a resume rereads the part
                // length, so the chunk is neither lost nor counted twice.
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    synchronized (downloadManager) {
                        // A pause, stop or removal shows up as the thread field no longer naming
                        // this thread. Returning here leaves the part file for a later resume, and
                        // the finally blocks still close the streams and the connection.
                        if (thread != Thread.currentThread()) {
                            // paused, stopped or removed
                            return;
                        }
                        bytesRead += n;
                        long now = System.currentTimeMillis();
                        // Notification updates and progress events (code 2) are throttled to one
                        // per UPDATE_TIME milliseconds, however many chunks arrive.
                        if (now - lastUpdate >= UPDATE_TIME) {
                            lastUpdate = now;
                            if (notification != null) {
                                notification.update();
                            }
                            downloadManager.fireEvent(this, 2, null);
                        }
                    }
                }
            } finally {
                out.close();
                in.close();
            }
        } catch (IOException e) {
            handleDownloadError(e);
            return;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        // Ownership is checked again because the thread field can change between the last chunk
        // and here; only the owning thread replaces the target.
        synchronized (downloadManager) {
            if (thread != Thread.currentThread()) {
                return;
            }
            // An old target is deleted first, since File.renameTo can fail when the destination
            // already exists.
            if (dest.exists()) {
                dest.delete();
            }
            if (!part.renameTo(dest)) {
                handleDownloadError(-8, "could not rename " + part);
                return;
            }
        }
        // Completion is reported after the lock is released.
        handleDownloadCompleted();
    }

    @Override
    protected void deleteCachedData() {
        // The part file is also removed, so the next start begins at offset 0.
        super.deleteCachedData();
        File part = getPartFile();
        if (part != null && part.exists()) {
            part.delete();
        }
    }

    @Override
    protected void deleteCompletedFile() {
        // A target that cannot be deleted is reported to listeners as event -6.
        super.deleteCompletedFile();
        File dest = getTargetFile();
        if (dest != null && dest.exists() && !dest.delete()) {
            downloadManager.fireEvent(this, -6, null);
        }
    }

    @Override
    protected boolean downloadedFile(File data) {
        // File.equals compares path strings, so a different path to the same file does not match.
        return data != null && data.equals(getTargetFile());
    }

    @Override
    public File getTargetFile() {
        // The manager computes the target once from the name and the result is cached; with
        // neither a path nor a name it stays null.
        if (fileNameDest == null && name != null) {
            fileNameDest = downloadManager.getDownloadPath(this, name);
        }
        return fileNameDest;
    }

    @Override
    public String getTargetName() {
        File dest = getTargetFile();
        // Falls back to the item name when no target file can be derived.
        return dest == null ? name : dest.getName();
    }

    /** The downloaded file is not published by a server, so there is no target bookmark. */
    @Override
    public String getTargetBookmark() {
        return null;
    }

    @Override
    public String getCategory() {
        return category;
    }

    @Override
    public boolean isLocal() {
        return true;
    }

    /**
     * A stream over the downloaded bytes; while the download runs it reads the part file as it
     * grows.
     */
    @Override
    public ProgressiveStream getStream() throws IOException {
        // Before completion the stream reads the part file, afterwards the target. Null is
        // returned while that file does not exist, for example before the download has created the
        // part file.
        synchronized (downloadManager) {
            boolean partial = (downloadState != COMPLETED);
            File file = partial ? getPartFile() : getTargetFile();
            if (file == null || !file.exists()) {
                return null;
            }
            ProgressiveStream stream = new ProgressiveStream(this, file, partial);
            // The list is created on first use and keeps every stream handed out.
            if (streams == null) {
                streams = new ArrayList<ProgressiveStream>();
            }
            streams.add(stream);
            return stream;
        }
    }

    @Override
    protected boolean handleStreamsCompleted() {
        return true;
    }

    @Override
    public boolean allowConcurrentDownloads() {
        return true;
    }

    @Override
    public int getDownloadType() {
        return DOWNLOAD_HTTP;
    }
}
