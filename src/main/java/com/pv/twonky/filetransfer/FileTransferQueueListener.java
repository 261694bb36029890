package com.pv.twonky.filetransfer;

import com.pv.twonky.mediacontrol.MediaControlResult;

/**
 * Receives the events of the file transfer queue. The transfer is {@code null} for transfers not
 * added through this process.
 */
public interface FileTransferQueueListener
{
    void onFileTransferQueueEvent(FileTransferQueueTransfer transfer, FileTransferStatus status,
        MediaControlResult result, long totalSize);
}
