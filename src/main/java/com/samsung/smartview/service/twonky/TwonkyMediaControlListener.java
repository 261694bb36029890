/*
 * Logs each MediaControl status callback it receives and does nothing else: run-state changes,
 * network configuration changes and pending restarts at info level, and critical errors at severe
 * level.
 */
package com.samsung.smartview.service.twonky;

import com.pv.twonky.mediacontrol.MediaControl;
import com.pv.twonky.mediacontrol.MediaControlStatusListener;

import java.util.logging.Logger;

public class TwonkyMediaControlListener implements MediaControlStatusListener {

    private static final String CLASS_NAME = TwonkyMediaControlListener.class.getName();
    private static final Logger logger = Logger.getLogger(CLASS_NAME);

    @Override
    public void onRunStateChanged(MediaControl.RunState runState) {
        logger.info("onRunStateChanged: " + runState);
    }

    @Override
    public void onNetworkConfigurationChanged() {
        logger.info("onNetworkConfigurationChanged");
    }

    @Override
    public void onCriticalError(String error) {
        // Critical errors are the one callback logged at severe level, so they stand out from the
        // routine status messages.
        logger.severe("onCriticalError: " + error);
    }

    @Override
    public void onRestartPending(String reason) {
        logger.info("onRestartPending: " + reason);
    }

}
