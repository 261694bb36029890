package com.pv.twonky.filetransfer.impl;

import com.pv.twonky.filetransfer.FileTransfer;
import com.pv.twonky.mediacontrol.Bookmark;

/**
 * The operations FileTransfers delegates; an interface so that TraceMode can wrap it in a proxy.
 */
public interface FileTransfersDelegate
{
    FileTransfer dtcpCopy(Bookmark src, Bookmark target);

    FileTransfer dtcpMove(Bookmark src, Bookmark target);

    FileTransfer upload(Bookmark dms, String localFile, Bookmark dest, String destTitle);

    FileTransfer download(Bookmark dms, String localFile, String destTitle);
}
