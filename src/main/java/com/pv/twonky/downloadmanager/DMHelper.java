package com.pv.twonky.downloadmanager;

import com.pv.download.AnyDownloadItem;
import com.pv.twonky.mediacontrol.Bookmark;
import com.pv.twonky.metadata.MediaResource;

import java.util.List;

/**
 * Downloads media items and URLs through the download manager; downloads are identified by a
 * unique key.
 */
public interface DMHelper {

    /**
     * Told when the number of downloads in the queues changes.
     */
    interface DownloadQueuesListener {
        void onDownloadCountChange();
    }

    String downloadMediaItem(Bookmark b, String filename, DMItemProgressListener listener) throws DMException;

    String downloadMediaItem(Bookmark b, MediaResource preferredItem, String filename, DMItemProgressListener listener) throws DMException;

    String downloadURL(String url, String filename, DMItemProgressListener listener) throws DMException;

    String downloadItem(AnyDownloadItem item, DMItemProgressListener listener) throws DMException;

    void cancelDownload(String key);

    AnyDownloadItem getItemByUniqueKey(String key);

    List<AnyDownloadItem> getActiveDownloads();

    List<AnyDownloadItem> getPendingDownloads();

    List<AnyDownloadItem> getPausedDownloads();

    List<AnyDownloadItem> getFailedDownloads();

    List<AnyDownloadItem> getCompletedDownloads();

    void pauseDownload(String key);

    void resumeDownload(String key);

    boolean shutdown();
}
