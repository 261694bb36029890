package com.pv.twonky.filetransfer;

import com.pv.nmc.tm_nmc_file_transfer_queue_cp_j;

public enum FileTransferMode
{
    /**
     * A file transfer in an unknown mode.
     */
    UNKNOWN,
    /**
     * A file transfer in <b>clear text</b> mode.
     */
    CLEARTEXT,
    /**
     * A file transfer of DTCP-IP encrypted content.
     */
    ENCRYPTED;

    /**
     * Maps the "Transfer Mode" code read from the queue info: 1 is clear text and 2 is encrypted.
     * Any other value is UNKNOWN, including the -1 that extractInt returns for a missing or
     * unparsable value.
     */
    static FileTransferMode getFileTransferMode(int cdsStatus)
    {
        switch (cdsStatus)
        {
            case tm_nmc_file_transfer_queue_cp_j.TRANSFER_MODE_CLEARTEXT:
                return CLEARTEXT;
            case tm_nmc_file_transfer_queue_cp_j.TRANSFER_MODE_ENCRYPTED:
                return ENCRYPTED;
            default:
                return UNKNOWN;
        }
    }
}
