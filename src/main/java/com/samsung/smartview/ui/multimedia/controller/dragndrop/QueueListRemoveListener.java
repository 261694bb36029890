package com.samsung.smartview.ui.multimedia.controller.dragndrop;

/**
 * Adapter side of {@link QueueDragAndSwapListView}: told when a row is dragged off the list.
 */
public interface QueueListRemoveListener {

    void onRemove(int index);
}
