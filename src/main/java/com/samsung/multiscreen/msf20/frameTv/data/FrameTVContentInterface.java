package com.samsung.multiscreen.msf20.frameTv.data;

import com.samsung.multiscreen.msf20.frameTv.FrameTVResult;

/**
 * Screens registered with FrameTVContentsDataManager are told here when a content list of a tab
 * (page) and category has been updated, with the result of the update.
 */
public interface FrameTVContentInterface {

    void updateContentsLists(int event, int page, String categoryName, FrameTVResult result);
}
