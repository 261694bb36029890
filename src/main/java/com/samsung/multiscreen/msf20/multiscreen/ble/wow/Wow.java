package com.samsung.multiscreen.msf20.multiscreen.ble.wow;

import com.samsung.multiscreen.msf20.utils.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class Wow {

    /**
     * The anonymous class's enclosing class is Wow, so the tag is Wow's fully qualified name.
     */
    private static final String TAG = new Object() {
    }.getClass().getEnclosingClass().getName();
    private static final int BROADCAST_PORT = 2014;
    /**
     * Per instance, so every Wow sends the packet built from its own MAC.
     */
    private DatagramPacket wakePacket;
    private byte[] wakeMessage;
    private static Executor executor;
    private String mac;
    private static final Thread.UncaughtExceptionHandler DEFAULT_UNCAUGHT_EXCEPTION_HANDLER =
            new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    Log.e(TAG, "Uncaught exception in " + t.toString(), e);
                }
            };

    /**
     * Wraps the default factory so that each worker thread logs uncaught exceptions through the
     * handler above.
     */
    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        private final ThreadFactory defaultFactory = Executors.defaultThreadFactory();

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = defaultFactory.newThread(r);
            thread.setUncaughtExceptionHandler(DEFAULT_UNCAUGHT_EXCEPTION_HANDLER);
            return thread;
        }
    };

    static {
        executor = Executors.newSingleThreadExecutor(THREAD_FACTORY);
    }

    public Wow(String mac) {
        Log.d(TAG, "TV mac address is: " + mac);
        this.mac = mac;
        // Must run before the packet is built; if the MAC is null, empty, or not six hex parts,
        // wakeMessage stays null and no packet is made.
        prepareMacInfo();
        try {
            InetAddress address = InetAddress.getByName("255.255.255.255");

            if (wakeMessage != null) {
                wakePacket = new DatagramPacket(wakeMessage, wakeMessage.length, address, BROADCAST_PORT);
            }
        } catch (IOException e) {
            Log.e(TAG, e.getStackTrace().toString());
        }
    }

    public void sendWOWL() {
        Log.d(TAG, "Send WOWL");
        // Nothing is queued unless this instance's constructor has built a packet.
        if (wakePacket != null) {
            executor.execute(sendPacketRunnable);
        }
    }

    /**
     * Opens a new socket on each run and closes it in finally, including after a failed send.
     */
    private Runnable sendPacketRunnable = new Runnable() {
        @Override
        public void run() {
            DatagramSocket broadcastSocket = null;
            try {
                broadcastSocket = new DatagramSocket();
                for (int i = 0; i < 12; i++) {
                    broadcastSocket.send(wakePacket);
                }
            } catch (IOException e) {
                Log.e(TAG, e.getStackTrace().toString());
            } finally {
                if (broadcastSocket != null && !broadcastSocket.isClosed()) {
                    broadcastSocket.close();
                }
            }
        }
    };

    private void prepareMacInfo() {
        if (mac != null && mac.length() >= 1) {
            int i;
            int target = 6;
            byte macSepator[] = {0, 0, 0, 0, 0, 0};
            byte macSeperatorStr[] = {0, 0, 0, 0, 0, 0, 'S', 'E', 'C', 'W', 'O', 'W', 0, 0, 0, 0, 0, 0};

            // 6 sync bytes, 16 copies of the MAC, then the trailer
            wakeMessage = ByteBuffer.allocate(16 * 6 + macSepator.length + macSeperatorStr.length).array();

            Arrays.fill(wakeMessage, 0, target, (byte) 255);
            // A malformed MAC discards the partly filled buffer and leaves wakeMessage null, which
            // the constructor checks.
            macSepator = Util.macStringToByteArray(mac);
            if (macSepator == null) {
                wakeMessage = null;
                return;
            }
            for (i = 0; i < 16; i++) {
                System.arraycopy(macSepator, 0, wakeMessage, target, macSepator.length);
                target += macSepator.length;
            }
            // The trailer starts right after the sixteenth copy, at offset 102.
            System.arraycopy(macSeperatorStr, 0, wakeMessage, target, macSeperatorStr.length);
        }
    }
}
