package com.samsung.smartview.util;

import android.app.Activity;
import android.content.Context;
import android.hardware.ConsumerIrManager;

import java.util.logging.Logger;

/**
 * Sends the TV's power toggle through the phone's IR blaster (platform ConsumerIrManager), in the
 * 32-bit pulse-distance code TVs of this maker read at 38 kHz.
 */
public class IRSignalSender {

    private static final Logger logger = Logger.getLogger(IRSignalSender.class.getName());

    private static final int CARRIER_FREQUENCY = 38000;

    /** Device code 0xE0E0 followed by the power command 0x40 and its inverse 0xBF. */
    private static final long POWER_CODE = 0xE0E040BFL;

    private static final int HEADER_MARK = 4500;
    private static final int HEADER_SPACE = 4500;
    private static final int BIT_MARK = 560;
    private static final int ONE_SPACE = 1690;
    private static final int ZERO_SPACE = 560;

    /**
     * @return false when the phone has no IR emitter
     */
    public boolean sendTogglePower(Activity activity) {
        ConsumerIrManager irManager = (ConsumerIrManager) activity.getSystemService(Context.CONSUMER_IR_SERVICE);
        if (irManager == null || !irManager.hasIrEmitter()) {
            logger.warning("No IR emitter on this device");
            return false;
        }
        irManager.transmit(CARRIER_FREQUENCY, pattern(POWER_CODE));
        return true;
    }

    /**
     * Mark/space durations in microseconds: header, 32 bits most significant first, stop mark.
     */
    static int[] pattern(long code) {
        int[] pattern = new int[2 + 32 * 2 + 1];
        int i = 0;
        pattern[i++] = HEADER_MARK;
        pattern[i++] = HEADER_SPACE;
        for (int bit = 31; bit >= 0; bit--) {
            pattern[i++] = BIT_MARK;
            pattern[i++] = ((code >> bit) & 1) == 1 ? ONE_SPACE : ZERO_SPACE;
        }
        pattern[i] = BIT_MARK;
        return pattern;
    }
}
