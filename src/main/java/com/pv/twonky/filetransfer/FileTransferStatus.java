/*
 * Turns the integer codes the native layer reports for file transfers into one enum, with toStatus
 * for single transfers and toStatusFromTransferQueue for queued ones. Any code that neither switch
 * lists falls to the default branch and becomes UNKNOWN instead of throwing.
 */
package com.pv.twonky.filetransfer;

import com.pv.nmc.tm_dms_cp_j;
import com.pv.nmc.tm_nmc_file_transfer_queue_cp_j;

/**
 * The status of a file transfer.
 */
public enum FileTransferStatus
{
    UNKNOWN,
    /**
     * Only reached from queue states; a single transfer never maps to IDLE or PAUSED.
     */
    IDLE,
    /**
     * Only reached from single-transfer codes; the queue mapping has no preparing state.
     */
    PREPARING,
    ACTIVE,
    PAUSED,
    COMPLETED,
    CANCELLED,
    FAILED;

    /** Maps a status of a single (non-queued) transfer, FT_TRANSFER_STATUS_*. */
    static FileTransferStatus toStatus(int status)
    {
        switch (status)
        {
            case tm_dms_cp_j.FT_TRANSFER_STATUS_PREPARING:
                return PREPARING;
            case tm_dms_cp_j.FT_TRANSFER_STATUS_ACTIVE:
                return ACTIVE;
            case tm_dms_cp_j.FT_TRANSFER_STATUS_COMPLETED:
                return COMPLETED;
            case tm_dms_cp_j.FT_TRANSFER_STATUS_CANCELLED:
                return CANCELLED;
            case tm_dms_cp_j.FT_TRANSFER_STATUS_FAILED:
                return FAILED;
            default:
                return UNKNOWN;
        }
    }

    /** Maps a state of a queued transfer, FILE_TRANSFER_*. */
    static FileTransferStatus toStatusFromTransferQueue(int state)
    {
        switch (state)
        {
            case tm_nmc_file_transfer_queue_cp_j.FILE_TRANSFER_IDLE:
                return IDLE;
            case tm_nmc_file_transfer_queue_cp_j.FILE_TRANSFER_RUNNING:
                // RUNNING is folded into ACTIVE, so callers see one running state whichever
                // mapping produced it.
                return ACTIVE;
            case tm_nmc_file_transfer_queue_cp_j.FILE_TRANSFER_PAUSED:
                return PAUSED;
            case tm_nmc_file_transfer_queue_cp_j.FILE_TRANSFER_CANCELLED:
                return CANCELLED;
            case tm_nmc_file_transfer_queue_cp_j.FILE_TRANSFER_COMPLETE:
                return COMPLETED;
            case tm_nmc_file_transfer_queue_cp_j.FILE_TRANSFER_FAILED:
                return FAILED;
            default:
                return UNKNOWN;
        }
    }
}
