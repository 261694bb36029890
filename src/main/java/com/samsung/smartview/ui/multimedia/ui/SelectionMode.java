package com.samsung.smartview.ui.multimedia.ui;

/**
 * Lists the selection states of the media lists: normal, multi-select, and select-all or
 * deselect-all for each media type.
 */
public enum  SelectionMode {
    NORMAL_MODE,
    MULTI_SELECT_MODE,
    AUDIO_SELECT_ALL_MODE,
    VIDEO_SELECT_ALL_MODE,
    PHOTO_SELECT_ALL_MODE,
    PLAY_LIST_SELECT_ALL_MODE,
    AUDIO_DESELECT_ALL_MODE,
    VIDEO_DESELECT_ALL_MODE,
    PHOTO_DESELECT_ALL_MODE
}
