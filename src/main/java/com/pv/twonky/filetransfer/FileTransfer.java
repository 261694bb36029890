package com.pv.twonky.filetransfer;

import com.pv.util.DynamicProxy;

/**
 * A running or finished transfer of a file between this device and a server.
 */
@DynamicProxy.ReportingInterface
public interface FileTransfer
{
    /**
     * @return the current state, or {@code null} on failure (see the last result).
     */
    FileTransferState getState();

    boolean cancel();

    boolean restart();

    /** Releases the transfer; it cannot be used afterwards. */
    boolean close();
}
