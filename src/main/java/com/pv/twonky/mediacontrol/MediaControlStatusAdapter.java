package com.pv.twonky.mediacontrol;

/**
 * This class empty-implements {@link MediaControlStatusListener}, to
 * ease development of MediaControl status listeners.
 *
 */
public abstract class MediaControlStatusAdapter implements MediaControlStatusListener {

    /** Invoked upon a critical error. */
    public void onCriticalError(String info) {
        
    }

    /** Invoked upon a pending restart. */
    public void onRestartPending(String info) {
        
    }

    /** Invoked on network change detection. */
    public void onNetworkConfigurationChanged() {
        
    }

    /** Invoked upon a run state change. */
    public void onRunStateChanged(MediaControl.RunState newRunState) {
        
    }

}
