/*
 * Declares the operations on the transfer queue: adding a transfer for a local file and
 * destination bookmark, moving entries between indexes, counting and listing them, cancelling or
 * closing all of them, and managing queue listeners.
 */
package com.pv.twonky.filetransfer;

import com.pv.twonky.mediacontrol.Bookmark;
import com.pv.util.DynamicProxy;

/**
 * The queue of file transfers this device runs one after the other.
 */
@DynamicProxy.ReportingInterface
public interface FileTransferQueue
{
    FileTransfer add(FileTransferType type, String localFilename, Bookmark dest, String destTitle,
        String destProtocolInfo, String destMeta, boolean asUpdate);

    boolean move(int fromIndex, int toIndex);

    int getCount();

    FileTransfer[] list();

    void cancelAll();

    void closeAll();

    void addFileTransferQueueListener(FileTransferQueueListener l);

    void removeFileTransferQueueListener(FileTransferQueueListener l);

    void removeAllFileTransferQueueListeners();
}
