/*
 * Represents one entry of the native file transfer queue by its numeric id, reads its state from a
 * native text description and forwards cancel, restart and close to the queue. getState pulls
 * named fields out of that text with the extract helpers, which return -1 or null when a field is
 * missing or unparsable. close marks the object closed and drops it from FileTransferQueueImpl's
 * tracking list before removing the native entry; from then on every public method sets
 * CONTEXT_CLOSED and returns false or null.
 */
package com.pv.twonky.filetransfer;

import com.pv.nmc.tm_nmc_file_transfer_queue_cp_j;
import com.pv.twonky.mediacontrol.Bookmark;
import com.pv.twonky.mediacontrol.MediaControlResult;
import com.pv.types.tm_string_class_j;
import com.pv.util.Log;
import com.pv.util.TextUtils;

class FileTransferQueueTransfer
    implements FileTransfer
{
    private static final String TAG_ = "FileTransferQueueTransfer";

    /**
     * Native transfer id; package visible so FileTransferQueueImpl can match it against ids from
     * list and from queue events.
     */
    int mId;

    /**
     * Set by close and never cleared.
     */
    private boolean mClosed;

    /**
     * Finds the first occurrence of attribute, skips it plus one following character, and parses
     * up to the next newline or the end of text. For info "Transfer Mode:2\nTransfer Bytes:500"
     * and attribute "Transfer Mode" this parses "2". Returns -1 when the attribute is absent or
     * the value is not an int.
     */
    private static int extractInt(String info, String attribute)
    {
        int pos = info.indexOf(attribute);
        if (pos >= 0)
        {
            pos += attribute.length() + 1;
            int endPos = info.indexOf("\n", pos);
            String intStr;
            // indexOf gave -1 because no newline follows, so the value runs to the end of the
            // text.
            if (endPos < pos)
            {
                intStr = info.substring(pos, info.length());
            }
            else
            {
                intStr = info.substring(pos, endPos);
            }

            try
            {
                return Integer.parseInt(intStr);
            }
            catch (NumberFormatException x)
            {
                Log.e(TAG_, "invalid " + attribute + ": " + intStr);
                // ignore, default value will be returned
            }
        }
        return -1;
    }

    /**
     * Same scan as extractInt but parsed as a long; -1 means either absent or invalid.
     */
    private static long extractLong(String info, String attribute)
    {
        int pos = info.indexOf(attribute);
        if (pos >= 0)
        {
            pos += attribute.length() + 1;
            int endPos = info.indexOf("\n", pos);
            String longStr;
            if (endPos < pos)
            {
                longStr = info.substring(pos, info.length());
            }
            else
            {
                longStr = info.substring(pos, endPos);
            }

            try
            {
                return Long.parseLong(longStr);
            }
            catch (NumberFormatException x)
            {
                Log.e(TAG_, "invalid " + attribute + ": " + longStr, x);
                // ignore, default value will be returned
            }
        }
        return -1;
    }

    private static String extractString(String info, String attribute)
    {
        int pos = info.indexOf(attribute);
        if (pos >= 0)
        {
            pos += attribute.length() + 1;
            int endPos = info.indexOf("\n", pos);
            // Last field in the text: the value runs to the end.
            if (endPos < 0)
            {
                endPos = info.length();
            }
            // An empty value yields null, the same as a missing attribute.
            if (endPos > pos)
            {
                return info.substring(pos, endPos);
            }
        }
        return null;
    }

    FileTransferQueueTransfer(int id)
    {
        mId = id;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.pv.twonky.filetransfer.FileTransfer#getState()
     */
    public FileTransferState getState()
    {
        FileTransferState state;
        if (mClosed)
        {
            // Reports CONTEXT_CLOSED through the last result instead of querying a native entry
            // that close already removed.
            MediaControlResult.setLastResult(MediaControlResult.CONTEXT_CLOSED);
            state = null;
        }
        else
        {
            tm_string_class_j info = new tm_string_class_j(null);

            // A null or empty description counts as a failure, and the method returns null.
            if (MediaControlResult.check(tm_nmc_file_transfer_queue_cp_j.tm_nmc_file_transfer_queue_info_jni(mId, info))
                && !TextUtils.isEmpty(info.Value))
            {
                String infoString = info.Value;
                FileTransferMode mode = FileTransferMode.getFileTransferMode(extractInt(infoString, "Transfer Mode"));
                FileTransferType type = FileTransferType.getFileTransferType(extractInt(infoString, "Transfer Type"));
                long bytes = extractLong(infoString, "Transfer Bytes");
                String filename = extractString(infoString, "Transfer Filename");
                Bookmark bookmark = Bookmark.toBookmarkOrNull(extractString(infoString, "Transfer Bookmark"));
                String title = extractString(infoString, "Transfer Title");
                String protocolInfo = extractString(infoString, "Transfer ProtocolInfo");
                String metadata = extractString(infoString, "Transfer Metadata");
                FileTransferStatus status = FileTransferStatus.toStatusFromTransferQueue(extractInt(infoString,
                    "Transfer State"));
                // The first constructor argument is 0; only the "Transfer Bytes" value goes in the
                // second slot.
                state = new FileTransferState(0, bytes, status, protocolInfo, bookmark, mode, type, filename, title, metadata);
            }
            else
            {
                state = null;
            }
        }
        return state;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.pv.twonky.filetransfer.FileTransfer#cancel()
     */
    public boolean cancel()
    {
        boolean success;
        if (mClosed)
        {
            MediaControlResult.setLastResult(MediaControlResult.CONTEXT_CLOSED);
            success = false;
        }
        else
        {
            // The native cancel result is not checked: while open, the last result is cleared and
            // true returned.
            tm_nmc_file_transfer_queue_cp_j.tm_nmc_file_transfer_queue_cancel_jni(mId);
            MediaControlResult.clearLastResult();
            success = true;
        }
        return success;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.pv.twonky.filetransfer.FileTransfer#restart()
     */
    public boolean restart()
    {
        boolean success;
        if (mClosed)
        {
            MediaControlResult.setLastResult(MediaControlResult.CONTEXT_CLOSED);
            success = false;
        }
        else
        {
            success = MediaControlResult.check(tm_nmc_file_transfer_queue_cp_j
                .tm_nmc_file_transfer_queue_start_jni(mId));
        }
        return success;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.pv.twonky.filetransfer.FileTransfer#close()
     */
    public boolean close()
    {
        boolean success;
        if (mClosed)
        {
            MediaControlResult.setLastResult(MediaControlResult.CONTEXT_CLOSED);
            success = false;
        }
        else
        {
            // Marked closed and untracked before the native removal, so even if removal fails
            // later calls get CONTEXT_CLOSED.
            mClosed = true;
            FileTransferQueueImpl.remove(this);
            success = MediaControlResult.check(tm_nmc_file_transfer_queue_cp_j
                .tm_nmc_file_transfer_queue_remove_jni(mId));
        }
        return success;
    }
}
