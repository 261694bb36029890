/*
 * Starts a DTCP-IP copy or move between two bookmarks through the native DMS control point and
 * wraps the native context id it returns in a FileTransfer. Both copy and move go through
 * startOperation, which builds an instance only when the native start call succeeds. Every later
 * call (getState, cancel, close) passes that same id back to native code. close releases the
 * native operation, so status queries belong before it; restart is not supported.
 */
package com.pv.twonky.filetransfer;

import com.pv.nmc.tm_dms_cp_j;
import com.pv.twonky.mediacontrol.Bookmark;
import com.pv.twonky.mediacontrol.MediaControlResult;
import com.pv.types.tm_int32_class_j;
import com.pv.types.tm_int64_class_j;

class DtcpFileTransfer
    implements FileTransfer
{
    static final String TAG_ = "DtcpFileTransfer";

    /**
     * Native operation handle filled in by the start call and set once in the constructor.
     */
    private int mContext;

    public static DtcpFileTransfer copy(Bookmark src, Bookmark dest)
    {
        return startOperation(tm_dms_cp_j.DMSCP_DTCP_COPY, src, dest);
    }

    public static DtcpFileTransfer move(Bookmark src, Bookmark dest)
    {
        return startOperation(tm_dms_cp_j.DMSCP_DTCP_MOVE, src, dest);
    }

    private static DtcpFileTransfer startOperation(int op, Bookmark src, Bookmark dest)
    {
        // The holder starts at -1 and is read only after MediaControlResult.check accepts the
        // start call, so a failed start returns null instead of an instance holding -1.
        tm_int32_class_j context = new tm_int32_class_j(-1);

        if (MediaControlResult.check(tm_dms_cp_j.tm_dmscp_dtcp_operation_start_jni(op, src.toString(), dest.toString(), context)))
        {
            return new DtcpFileTransfer(context.Value);
        }
        else
        {
            return null;
        }
    }

    private DtcpFileTransfer(int mContext)
    {
        this.mContext = mContext;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.pv.twonky.filetransfer.FileTransfer#close()
     */
    public boolean close()
    {
        return MediaControlResult.check(tm_dms_cp_j.tm_dmscp_dtcp_operation_release(mContext));
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.pv.twonky.filetransfer.FileTransfer#cancel()
     */
    public boolean cancel()
    {
        return MediaControlResult.check(tm_dms_cp_j.tm_dmscp_dtcp_operation_stop_jni(mContext));
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.pv.twonky.filetransfer.FileTransfer#getState()
     */
    public FileTransferState getState()
    {
        tm_int64_class_j total = new tm_int64_class_j(0);
        tm_int64_class_j now = new tm_int64_class_j(0);
        tm_int32_class_j status = new tm_int32_class_j(0);

        if (MediaControlResult.check(tm_dms_cp_j.tm_dmscp_dtcp_operation_getstatus_jni(mContext, total, now, status)))
        {
            // Mode is ENCRYPTED because only DTCP operations create this class, and type is NONE
            // because a copy or move is neither UPLOAD nor DOWNLOAD.
            return new FileTransferState(now.Value, total.Value, FileTransferStatus.toStatus(status.Value),
                FileTransferMode.ENCRYPTED, FileTransferType.NONE);
        }
        else
        {
            return null;
        }
    }

    public String toString()
    {
        // For context 5 this gives "DtcpFileTransfer_5".
        return getClass().getSimpleName() + "_" + mContext;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.pv.twonky.filetransfer.FileTransfer#restart()
     */
    public boolean restart()
    {
        // Restarting a DTCP operation is not offered, so callers get false.
        return false;
    }

}
