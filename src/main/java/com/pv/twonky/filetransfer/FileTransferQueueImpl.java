/*
 * Adds, reorders, lists, cancels and closes entries of the native file transfer queue, and fans
 * native queue events out to registered listeners. Each successful add creates a
 * FileTransferQueueTransfer keyed by the native transfer id and keeps it in a static list shared
 * by all instances. list and the event callback map native ids back to those objects, and
 * FileTransferQueueTransfer.close takes itself out through remove. Each access to that list in
 * this class takes sLock, including the re-entrant remove made while closeAll already holds it.
 */
package com.pv.twonky.filetransfer;

import com.pv.nmc.tm_nmc_file_transfer_queue_cp_j;
import com.pv.nmc.tm_nmc_tansferQueueListener;
import com.pv.twonky.mediacontrol.Bookmark;
import com.pv.twonky.mediacontrol.MediaControl;
import com.pv.twonky.mediacontrol.MediaControlResult;
import com.pv.types.tm_int32_class_j;
import com.pv.types.tm_string_class_j;
import com.pv.util.Log;
import com.pv.util.ObserverSet;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class FileTransferQueueImpl
    implements FileTransferQueue
{
    private static final String TAG_ = "FileTransferQueue";

    /**
     * Guards sTransfers for every method here and for the native event callback.
     */
    private static final Object sLock = new Object();

    /**
     * Open transfers created by add; an entry leaves only through remove, which
     * FileTransferQueueTransfer.close calls.
     */
    private static List<FileTransferQueueTransfer> sTransfers = new LinkedList<FileTransferQueueTransfer>();

    private static boolean sSetAsListener;

    /**
     * Listeners reached through its proxy on each native queue event.
     */
    private static ObserverSet<FileTransferQueueListener> sListeners = new ObserverSet<FileTransferQueueListener>(
        FileTransferQueueListener.class);

    /**
     * Called by FileTransferQueueTransfer.close; returns false if the transfer was not in the
     * list.
     */
    static boolean remove(FileTransfer transfer)
    {
        synchronized (sLock)
        {
            return sTransfers.remove(transfer);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.pv.twonky.filetransfer.FileTransferQueue#add(com.pv.twonky.filetransfer
     * .FileTransferType, java.lang.String, com.pv.twonky.mediacontrol.Bookmark,
     * java.lang.String, java.lang.String, java.lang.String, boolean)
     */
    public FileTransfer add(FileTransferType type, String localFilename, Bookmark dest, String destTitle,
    	String destProtocolInfo, String destMeta, boolean asUpdate)
    {
        // Starts at -1 and is read only when the native add succeeds; on failure the method
        // returns null and nothing is tracked.
        tm_int32_class_j transferid = new tm_int32_class_j(-1);
        FileTransferQueueTransfer transfer = null;
        int transferType;
        switch (type)
        {
            case UPLOAD:
                transferType = tm_nmc_file_transfer_queue_cp_j.TRANSFER_TYPE_UPLOAD;
                break;
            case DOWNLOAD:
                transferType = tm_nmc_file_transfer_queue_cp_j.TRANSFER_TYPE_DOWNLOAD;
                break;
            // Any other type, including NONE, is sent as TRANSFER_TYPE_NONE.
            default:
                transferType= tm_nmc_file_transfer_queue_cp_j.TRANSFER_TYPE_NONE;
                break;
        }
        // A null destination bookmark is passed as a null string instead of calling toString on
        // it.
        if (MediaControlResult.check(tm_nmc_file_transfer_queue_cp_j.tm_nmc_file_transfer_queue_add_jni(transferType,
                localFilename, dest == null ? null : dest.toString(), destTitle,
                destProtocolInfo, destMeta, asUpdate, null,
                transferid)))
        {
            transfer = new FileTransferQueueTransfer(transferid.Value);
            // Tracked only after the native add succeeds, so list and the event callback can find
            // it by id.
            synchronized (sLock)
            {
                sTransfers.add(transfer);
            }
        }
        return transfer;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.pv.twonky.filetransfer.FileTransferQueue#move(int, int)
     */
    public boolean move(int fromIndex, int toIndex)
    {
        return MediaControlResult.check(tm_nmc_file_transfer_queue_cp_j.tm_nmc_file_transfer_queue_move_jni(fromIndex,
            toIndex));
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.pv.twonky.filetransfer.FileTransferQueue#getCount()
     */
    public int getCount()
    {
        // The check result is ignored: if the native call does not fill the holder, the initial -1
        // is returned.
        tm_int32_class_j size = new tm_int32_class_j(-1);

        MediaControlResult.check(tm_nmc_file_transfer_queue_cp_j.tm_nmc_file_transfer_queue_get_count_jni(size));

        return size.Value;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.pv.twonky.filetransfer.FileTransferQueue#list()
     */
    public FileTransfer[] list()
    {
        tm_string_class_j transfers = new tm_string_class_j(null);
        // The native list is one string of transfer ids; each run of digits is read as one id and
        // any other character is skipped as a separator.
        if (MediaControlResult.check(tm_nmc_file_transfer_queue_cp_j.tm_nmc_file_transfer_queue_list_jni(transfers))
            && (transfers.Value != null))
        {
            final List<FileTransfer> dmsftlist = new ArrayList<FileTransfer>(10);
            synchronized (sLock)
            {
                final int len = transfers.Value.length();
                // Example: "12,7" yields ids 12 and 7; i jumps past each digit run, so every
                // character is visited once.
                for (int i = 0; i < len;)
                {
                    if (Character.isDigit(transfers.Value.charAt(i)))
                    {
                        int now;
                        for (now = i + 1; (now < len) && Character.isDigit(transfers.Value.charAt(now)); now++)
                        {
                            ;
                        }
                        try
                        {
                            // A digit run too large for an int throws NumberFormatException, which
                            // is logged, and that id is skipped.
                            final int id = Integer.parseInt(transfers.Value.substring(i, now));
                            boolean closed = true;
                            // find transfer
                            for (FileTransferQueueTransfer transfer : sTransfers)
                            {
                                if (transfer.mId == id)
                                {
                                    dmsftlist.add(transfer);
                                    closed = false;
                                }
                            }
                            // Ids with no tracked object get the shared closed placeholder, so the
                            // array keeps one entry per id.
                            if (closed)
                            {
                                dmsftlist.add(FileTransfers.getClosedFileTransfer());
                            }
                        }
                        catch (NumberFormatException x)
                        {
                            Log.e(TAG_, "Invalid transferID: " + transfers.Value.substring(i, now), x);
                        }
                        i = now;
                    }
                    else
                    {
                        i++;
                    }
                }
            }
            return dmsftlist.toArray(new FileTransfer[dmsftlist.size()]);
        }
        else
        {
            return null;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.pv.twonky.filetransfer.FileTransferQueue#cancelAll()
     */
    public void cancelAll()
    {
        synchronized (sLock)
        {
            // Iterates a copy so that changes to sTransfers during the loop do not disturb the
            // iteration.
            for (FileTransfer transfer : new ArrayList<FileTransferQueueTransfer>(sTransfers))
            {
                transfer.cancel();
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.pv.twonky.filetransfer.FileTransferQueue#closeAll()
     */
    public void closeAll()
    {
        synchronized (sLock)
        {
            // close calls remove, which changes sTransfers; iterating a copy avoids
            // ConcurrentModificationException, and the nested lock in remove succeeds because Java
            // monitors are re-entrant.
            for (FileTransfer transfer : new ArrayList<FileTransferQueueTransfer>(sTransfers))
            {
                transfer.close();
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.pv.twonky.filetransfer.FileTransferQueue#addFileTransferQueueListener
     * (com.pv.twonky.filetransfer.FileTransferQueueListener)
     */
    public void addFileTransferQueueListener(FileTransferQueueListener l)
    {
        if (!sSetAsListener)
        {
            MediaControl.ioCtl(null);
            // One native callback translates each queue event and hands it to the listeners in
            // sListeners.
            tm_nmc_file_transfer_queue_cp_j.setTansferQueueListener(new tm_nmc_tansferQueueListener()
            {
                public void onTransferQueueEvent(int transfrid, int eventType, int result, long totalSize)
                {
                    // Stays null when the id is not tracked, for example after close removed it;
                    // listeners then receive a null transfer.
                    FileTransferQueueTransfer transfer = null;
                    synchronized (sLock)
                    {
                        for (FileTransferQueueTransfer t : sTransfers)
                        {
                            if (t.mId == transfrid)
                            {
                                transfer = t;
                                break;
                            }
                        }
                    }
                    // Listeners run after the lock is released, so a listener can call queue
                    // methods that take sLock.
                    sListeners.proxy().onFileTransferQueueEvent(transfer,
                        FileTransferStatus.toStatusFromTransferQueue(eventType),
                        MediaControlResult.toResult(result), totalSize);
                }
            });
        }
        sListeners.add(l);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.pv.twonky.filetransfer.FileTransferQueue#removeFileTransferQueueListener
     * (com.pv.twonky.filetransfer.FileTransferQueueListener)
     */
    public void removeFileTransferQueueListener(FileTransferQueueListener l)
    {
        sListeners.remove(l);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.pv.twonky.filetransfer.FileTransferQueue#removeAllFileTransferQueueListeners
     * ()
     */
    public void removeAllFileTransferQueueListeners()
    {
        sListeners.clear();
    }
}
