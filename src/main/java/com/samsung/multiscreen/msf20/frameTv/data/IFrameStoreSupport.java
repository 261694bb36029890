package com.samsung.multiscreen.msf20.frameTv.data;

/**
 * Told when the art store availability check for the TV's country has finished.
 */
public interface IFrameStoreSupport {

    void onResponse();
}
