/*
 * Starts an upload or download through the native DMS control point and wraps the native context
 * id it returns in a FileTransfer. The factory methods construct an instance only when the native
 * start succeeds; getState and cancel pass that context back to native calls. The transfer type is
 * fixed at construction and reported in every state, while the mode is reported as UNKNOWN.
 * restart is not offered.
 */
package com.pv.twonky.filetransfer;

import com.pv.nmc.tm_dms_cp_j;
import com.pv.twonky.mediacontrol.Bookmark;
import com.pv.twonky.mediacontrol.MediaControlResult;
import com.pv.types.tm_int32_class_j;
import com.pv.types.tm_int64_class_j;
import com.pv.types.tm_string_class_j;

class SimpleFileTransfer
    implements FileTransfer
{
    static final String TAG_ = "SimpleFileTransfer";

    private int mContext;
    /**
     * UPLOAD or DOWNLOAD, depending on which factory built the instance; reported as the type in
     * getState.
     */
    private FileTransferType mType;

    public static SimpleFileTransfer upload(Bookmark dms, String localFile, Bookmark dest, String destTitle)
    {
        // The holder starts at 0 and is read only after a successful start; dms and dest must be
        // non-null because toString is called on them.
        tm_int32_class_j context = new tm_int32_class_j(0);

        if (MediaControlResult.check(tm_dms_cp_j.tm_dmscp_filetransfer_upload_jni(context, dms.toString(), localFile,
            dest.toString(), destTitle)))
        {
            return new SimpleFileTransfer(context.Value, FileTransferType.UPLOAD);
        }
        else
        {
            return null;
        }
    }

    public static SimpleFileTransfer download(Bookmark dms, String localFile, String destTitle)
    {
        // dms must be non-null; a download takes no destination bookmark.
        tm_int32_class_j context = new tm_int32_class_j(0);

        if (MediaControlResult.check(tm_dms_cp_j.tm_dmscp_filetransfer_download_jni(context, dms.toString(),
            localFile, destTitle)))
        {
            return new SimpleFileTransfer(context.Value, FileTransferType.DOWNLOAD);
        }
        else
        {
            return null;
        }
    }

    private SimpleFileTransfer(int mContext, FileTransferType type)
    {
        this.mContext = mContext;
        mType = type;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.pv.twonky.filetransfer.FileTransfer#getState()
     */
    public FileTransferState getState()
    {
        tm_int32_class_j transferType = new tm_int32_class_j(0);
        tm_int64_class_j bytesToTransfer = new tm_int64_class_j(0);
        tm_int64_class_j bytesTransferred = new tm_int64_class_j(0);
        tm_int32_class_j status = new tm_int32_class_j(0);
        tm_string_class_j localFree = new tm_string_class_j(null);
        tm_string_class_j dest = new tm_string_class_j(null);
        if (MediaControlResult.check(tm_dms_cp_j.tm_dmscp_filetransfer_status_jni(mContext, transferType,
            bytesToTransfer, bytesTransferred, status, localFree, dest)))
        {
        	// The localFree string is passed through as is, and the destination string is
        	// converted with Bookmark.toBookmarkOrNull.
        	return new FileTransferState(bytesToTransfer.Value, bytesTransferred.Value, 
        			FileTransferStatus.toStatus(status.Value), localFree.Value, 
        			Bookmark.toBookmarkOrNull(dest.Value), FileTransferMode.UNKNOWN, 
        			mType);
        }
        else
        {
            return null;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.pv.twonky.filetransfer.FileTransfer#cancel()
     */
    public boolean cancel()
    {
        return MediaControlResult.check(tm_dms_cp_j.tm_dmscp_filetransfer_cancel_jni(mContext));
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.pv.twonky.filetransfer.FileTransfer#restart()
     */
    public boolean restart()
    {
        // Restart is not supported for these transfers, so callers get false.
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.pv.twonky.filetransfer.FileTransfer#close()
     */
    public boolean close()
    {
        // nothing is released here; the transfer always counts as closed
        return true;
    }

    public String toString()
    {
        // For context 3 this gives "SimpleFileTransfer_3".
        return getClass().getSimpleName() + "_" + mContext;
    }

}
