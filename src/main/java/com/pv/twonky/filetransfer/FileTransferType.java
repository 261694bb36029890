package com.pv.twonky.filetransfer;

import com.pv.nmc.tm_nmc_file_transfer_queue_cp_j;

public enum FileTransferType
{
    /**
     * The file transfer has not yet been set or an unsupported type.
     */
    NONE,
    /**
     * An upload transfers a local file to the remote server.
     * 
     * @see FileTransfers#upload(Bookmark, String, Bookmark, String)
     */
    UPLOAD,
    /**
     * A download transfers a remote file into a local destination.
     * 
     * @see FileTransfers#download(Bookmark, String, String)
     */
    DOWNLOAD;

    /**
     * Maps the "Transfer Type" code read from the queue info: 1 is upload and 2 is download, the
     * same codes FileTransferQueueImpl.add sends. Any other value is NONE, including -1 from a
     * failed parse.
     */
    static FileTransferType getFileTransferType(int cdsType)
    {
        switch (cdsType)
        {
            case tm_nmc_file_transfer_queue_cp_j.TRANSFER_TYPE_UPLOAD:
                return UPLOAD;
            case tm_nmc_file_transfer_queue_cp_j.TRANSFER_TYPE_DOWNLOAD:
                return DOWNLOAD;
            default:
                return NONE;
        }
    }
}
