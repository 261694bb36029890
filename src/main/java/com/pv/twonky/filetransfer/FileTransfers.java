package com.pv.twonky.filetransfer;

import com.pv.twonky.filetransfer.impl.FileTransfersDelegate;
import com.pv.twonky.mediacontrol.Bookmark;
import com.pv.twonky.mediacontrol.MediaControl;
import com.pv.twonky.mediacontrol.MediaControlResult;
import com.pv.twonky.mediacontrol.TraceMode;

import java.util.EnumMap;
import java.util.Map;

/**
 * Provides methods to create {@link FileTransfer}s.
 * @see FileTransferQueue
 */
public class FileTransfers
{
    private static final String TAG_ = "FileTransfers";

    private static FileTransfersImpl sDelegate = new FileTransfersImpl();

    /**
     * Wrappers are cached per TraceMode and created on first use. Each trace mode therefore gets
     * exactly one wrapper around the same delegate.
     */
    private static Map<TraceMode, FileTransfersDelegate> sWrapped = new EnumMap<TraceMode, FileTransfersDelegate>(TraceMode.class);

    private static FileTransferQueue sTransferQueue = new FileTransferQueueImpl();
    
    private static Map<TraceMode, FileTransferQueue> sFtqWrapped = new EnumMap<TraceMode, FileTransferQueue>(TraceMode.class);

    private static final Map<TraceMode,FileTransfer> sClosedTransfers = new EnumMap<TraceMode,FileTransfer>(TraceMode.class);
    
    /**
     * Returned for transfer IDs that are no longer tracked. It holds no state: every method sets
     * CONTEXT_CLOSED and fails, so one instance serves all callers.
     */
    private static final FileTransfer sClosedTransfer= new FileTransfer()
    {
        public FileTransferState getState()
        {
            MediaControlResult.setLastResult(MediaControlResult.CONTEXT_CLOSED);
            return null;
        }

        public boolean cancel()
        {
            MediaControlResult.setLastResult(MediaControlResult.CONTEXT_CLOSED);
            return false;
        }

        public boolean restart()
        {
            MediaControlResult.setLastResult(MediaControlResult.CONTEXT_CLOSED);
            return false;
        }

        public boolean close()
        {
            MediaControlResult.setLastResult(MediaControlResult.CONTEXT_CLOSED);
            return false;
        }
    };

    /**
     * Returns the closed transfer wrapped for the current trace mode. The wrapper is cached after
     * the first call for that mode.
     */
    static FileTransfer getClosedFileTransfer()
    {
        FileTransfer transfer = sClosedTransfers.get(MediaControl.getTraceMode());
        if (transfer == null)
        {
            transfer=TraceMode.wrap(sClosedTransfer, "ClosedFileTransfer");
            sClosedTransfers.put(MediaControl.getTraceMode(),transfer);
        }
        return transfer;
    }

    /**
     * The same delegate is shared by all trace modes; only the wrapper around it differs.
     */
    private static FileTransfersDelegate getDelegate()
    {
        FileTransfersDelegate delegate = sWrapped.get(MediaControl.getTraceMode());
        if (delegate == null)
        {
            delegate=TraceMode.wrap(sDelegate, "FileTransfers");
            sWrapped.put(MediaControl.getTraceMode(),delegate);
        }
        return delegate;
    }

    /**
     * Returns the singleton file transfer queue to execute queue operations
     * with this device.
     * 
     * @return The file transfer queue, not {@code null}.
     */
    public static FileTransferQueue getFileTransferQueue()
    {
    	// The queue is shared as well. FileTransferQueueImpl keeps its transfers and listeners in
    	// static fields, so every wrapper acts on the same queue state.
    	FileTransferQueue queue = sFtqWrapped.get(MediaControl.getTraceMode());
        if (queue == null)
        {
            queue=TraceMode.wrap(sTransferQueue, "FileTransfers");
            sFtqWrapped.put(MediaControl.getTraceMode(),queue);
        }
        return queue;
    }

    /**
     * Copies DTCP-IP encrypted content from source to destination.
     * 
     * @param src
     *            Source resource to copy.
     * @param target
     *            Destination resource to copy into.
     * @return the FileTransfer instance, or <code>null</code> upon failure to
     *         start transfer
     */
    public static FileTransfer dtcpCopy(Bookmark src, Bookmark target)
    {
        return getDelegate().dtcpCopy(src, target);
    }

    /**
     * Moves DTCP-IP encrypted content from source to destination.
     * 
     * @param src
     *            Source resource to move.
     * @param target
     *            Destination resource to move into.
     * @return the FileTransfer instance, or <code>null</code> upon failure to
     *         start transfer
     */
    public static FileTransfer dtcpMove(Bookmark src, Bookmark target)
    {
        return getDelegate().dtcpMove(src, target);
    }

    /**
     * Uploads a file from this device to a DMS.
     * 
     * @param dms
     *            DMS to upload file to.
     * @param localFile
     *            Resource of a local file.
     * @param dest
     *            Destination resource to copy into.
     * @param destTitle
     *            The title of the file as it will be displayed in CDS.
     * @return the FileTransfer instance, or <code>null</code> upon failure to
     *         start transfer
     */
    public static FileTransfer upload(Bookmark dms, String localFile, Bookmark dest, String destTitle)
    {
        return getDelegate().upload(dms, localFile, dest, destTitle);
    }

    /**
     * Downloads a file from a DMS to this device.
     * 
     * @param dms
     *            DMS to get file from.
     * @param localFile
     *            Resource of a local file.
     * @param destTitle
     *            The title of the file.
     * @return the FileTransfer instance, or <code>null</code> upon failure to
     *         start transfer
     */
    public static FileTransfer download(Bookmark dms, String localFile, String destTitle)
    {
        return getDelegate().download(dms, localFile, destTitle);
    }

}
