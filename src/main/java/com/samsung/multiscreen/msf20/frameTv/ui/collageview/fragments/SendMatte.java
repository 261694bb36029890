package com.samsung.multiscreen.msf20.frameTv.ui.collageview.fragments;

/**
 * Hands the matte picked in a collage fragment (matte id, e.g. "shadowbox_polar") to its activity.
 */
public interface SendMatte {

    void sendMatte(String matteName);
}
