/*
 * Backs the FileTransfers entry points: each method creates a DTCP or simple transfer through that
 * class's static factory and passes the result to TraceMode.wrap with a label naming the
 * implementation class. The factories return null when the native start fails, so the value handed
 * to the wrapper may be null.
 */
package com.pv.twonky.filetransfer;

import com.pv.twonky.filetransfer.impl.FileTransfersDelegate;
import com.pv.twonky.mediacontrol.Bookmark;
import com.pv.twonky.mediacontrol.TraceMode;

class FileTransfersImpl
    implements FileTransfersDelegate
{

    /* (non-Javadoc)
     * @see com.pv.twonky.filetransfer.impl.FileTransfersDelegate#dtcpCopy(com.pv.twonky.mediacontrol.Bookmark, com.pv.twonky.mediacontrol.Bookmark)
     */
    public FileTransfer dtcpCopy(Bookmark src, Bookmark target)
    {
        // Copy and move share the "DtcpFileTransfer" label.
        return TraceMode.wrap(DtcpFileTransfer.copy(src, target),"DtcpFileTransfer");
    }

    /* (non-Javadoc)
     * @see com.pv.twonky.filetransfer.impl.FileTransfersDelegate#dtcpMove(com.pv.twonky.mediacontrol.Bookmark, com.pv.twonky.mediacontrol.Bookmark)
     */
    public FileTransfer dtcpMove(Bookmark src, Bookmark target)
    {
        return TraceMode.wrap(DtcpFileTransfer.move(src, target),"DtcpFileTransfer");
    }

    /* (non-Javadoc)
     * @see com.pv.twonky.filetransfer.impl.FileTransfersDelegate#upload(com.pv.twonky.mediacontrol.Bookmark, java.lang.String, com.pv.twonky.mediacontrol.Bookmark, java.lang.String)
     */
    public FileTransfer upload(Bookmark dms, String localFile, Bookmark dest, String destTitle)
    {
        // Upload and download share the "SimpleFileTransfer" label; the transfer type is kept
        // inside the instance.
        return TraceMode.wrap(SimpleFileTransfer.upload(dms, localFile, dest, destTitle),"SimpleFileTransfer");
    }

    /* (non-Javadoc)
     * @see com.pv.twonky.filetransfer.impl.FileTransfersDelegate#download(com.pv.twonky.mediacontrol.Bookmark, java.lang.String, java.lang.String)
     */
    public FileTransfer download(Bookmark dms, String localFile, String destTitle)
    {
        return TraceMode.wrap(SimpleFileTransfer.download(dms, localFile, destTitle),"SimpleFileTransfer");
    }

}
