package com.samsung.multiscreen.msf20.multimedia;

import com.samsung.smartview.multimedia.ITVStateListener;

/**
 * Receives the TV renderer's state changes relayed by TVStateListener.
 */
public interface RenderingStatusListener extends ITVStateListener {
}
