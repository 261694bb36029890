package com.samsung.multiscreen.msf20.frameTv.ui.collageview;

/**
 * The collage image grid reports each tap here: the image position in its album and whether it
 * is now selected.
 */
public interface FragmentCommunication {

    void respondToUserAction(int position, String albumName, boolean isImageSelected);
}
