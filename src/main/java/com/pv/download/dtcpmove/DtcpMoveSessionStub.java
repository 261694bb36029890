/*
 * Simulates the DTCP move session without native calls. The session id is always 10. start()
 * blocks in 100 ms sleeps until five seconds pass or cancel() sets the volatile flag. update()
 * derives progress linearly from the time elapsed since start, against a fixed size of 512 MiB.
 * cancel() and update() act on a transfer in progress only when another thread calls them while
 * start() blocks.
 */
package com.pv.download.dtcpmove;

import java.net.URI;
import java.net.URISyntaxException;

public class DtcpMoveSessionStub {
    private static final int STATUS_OK = 0;
    private static final int STATUS_COMPLETED = 1;
    private static final int STATUS_FAILED = 2;

    private static final int DTCP_MOVE = 1;
    private static final int DTCP_COPY = 2;

    // Fake constants
    private static long FILE_SIZE = 1024 * 1024 * 512;
    /**
     * Simulated transfer time in milliseconds.
     */
    private static long DOWNLOAD_TIME = 5 * 1000;

    private int sessionId;
    private String key;
    private Object context;
    private int status;
    private long fileSize;
    private long startTime;
    private long received;
    private volatile boolean canceled;
    private boolean failed;

    public DtcpMoveSessionStub(Object context) {
        this.context = context;
        this.sessionId = tmDmscpDtcpMoveDownloadInit(context);
        // Always "10", since the simulated init returns that value.
        this.key = Integer.toString(this.sessionId);
        this.fileSize = -1;
    }

    public String getContentType() {
        return "application/octet-stream";
    }

    public String getName() {
        return key;
    }

    public URI getSource() {
        URI uri = null;
        try {
            // The literal parses, so the result is null only if URI construction throws.
            uri = new URI("http://dtcpmove");
        } catch (URISyntaxException use) {
            use.printStackTrace();
        }
        return uri;
    }

    public String getId() {
        return key;
    }

    public String getTargetName() {
        return "DTCP MOVE target";
    }

    /**
     * Returns false only when the sleep loop is interrupted; a cancel still returns true.
     */
    public boolean start() {
        boolean res = tmDmscpDtcpMoveDownloadStart(sessionId);
        tmDmscpDtcpMoveDownloadFinish(sessionId);
        return res;
    }

    public void cancel() {
        tmDmscpDtcpMoveDownloadCancel(sessionId);
    }

    public boolean update() {
        return tmDmscpDtcpMoveDownloadStatus(sessionId);
    }

    public int getDownloadStatus() {
        return status;
    }

    public long getDownloadSize() {
        return fileSize;
    }

    public long getDownloadPosition() {
        return received;
    }

    /**
     * A cancel is seen at the next loop check, so start returns within about 100 ms of it.
     */
    private boolean tmDmscpDtcpMoveDownloadStart(int sessionId) {
        startTime = System.currentTimeMillis();
        canceled = false;
        long endTime = startTime + DOWNLOAD_TIME;
        boolean res = true;
        do {
            try {
                Thread.sleep(100);
            } catch (InterruptedException ie) {
                // Makes every later update() report STATUS_FAILED.
                failed = true;
                res = false;
                break;
            }
        } while (!canceled && (System.currentTimeMillis() < endTime));

        return res;
    }

    private boolean tmDmscpDtcpMoveDownloadCancel(int sessionId) {
        canceled = true;
        return true;
    }

    /**
     * Reports STATUS_FAILED before start, after a cancel, or after an interrupt. Otherwise
     * received grows linearly: at 2000 ms, 536870912 * 2000 / 5000 = 214,748,364 bytes. Past 5000
     * ms it reports the full size and STATUS_COMPLETED. It always returns true.
     */
    private boolean tmDmscpDtcpMoveDownloadStatus(int sessionId) {
        if (!canceled && !failed && (startTime != 0)) {
            fileSize = FILE_SIZE;
            long time = System.currentTimeMillis();
            if (time > (startTime + DOWNLOAD_TIME)) {
                received = fileSize;
                status = STATUS_COMPLETED;
            } else {
                long difference = time - startTime;
                if (difference == 0)
                    received = 0;
                else
                    received = FILE_SIZE * difference / DOWNLOAD_TIME;
                status = STATUS_OK;
            }
        } else {
            status = STATUS_FAILED;
        }
        return true;
    }

    private boolean tmDmscpDtcpMoveDownloadFinish(int sessionId) {
        return true;
    }

    private int tmDmscpDtcpMoveDownloadInit(Object context) {
        // The context argument is ignored.
        return 10;
    }
}
