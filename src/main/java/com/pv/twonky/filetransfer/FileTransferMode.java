package com.pv.twonky.filetransfer;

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
            case 1:
                return CLEARTEXT;
            case 2:
                return ENCRYPTED;
            default:
                return UNKNOWN;
        }
    }
}
