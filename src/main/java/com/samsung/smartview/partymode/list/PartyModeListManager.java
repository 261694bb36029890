/*
 * Holds a party-mode list of ListItem entries and a scratch list that holds a proposed new order.
 * Callers fill the scratch list, call isReorderingRequired to see whether the order differs, then
 * call reorderItems to copy the scratch list into the local list. A separate flag records whether
 * the queue contents were changed from the background. Both lists are copy-on-write.
 */
package com.samsung.smartview.partymode.list;

import com.samsung.smartview.multimedia.model.Media;
import com.samsung.smartview.multimedia.queue.model.QueueItem;
import com.samsung.smartview.partymode.queue.model.ListItem.ListItem;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PartyModeListManager {

    private final List<ListItem> localItems;
    /**
     * Scratch list with the proposed order; it is copied into localItems only by reorderItems.
     */
    private final List<ListItem> tempReorderedItems;
    /**
     * A plain field that is not volatile, read and written only through its setter and getter.
     */
    private boolean queueItemsChangedFromBackground = false;

    public PartyModeListManager() {
        super();
        this.localItems = new CopyOnWriteArrayList<>();
        this.tempReorderedItems = new CopyOnWriteArrayList<>();
    }

    public PartyModeListManager addLocalItem(ListItem item) {
        localItems.add(item);
        return this;
    }

    public PartyModeListManager addReorderedItem(ListItem item) {
        tempReorderedItems.add(item);
        return this;
    }

    /**
     * Removes only the first item whose media id matches; no match leaves the list unchanged.
     */
    public void deleteItemFromLocalList(Media itemForDeleting) {

        ListItem deleteObject = null;
        for (ListItem item : localItems) {
            if (item.getMedia().getId().equals(itemForDeleting.getId())) {
                deleteObject = item;
                break;
            }
        }

        if (deleteObject != null) {
            localItems.remove(deleteObject);
        }
    }

    public void deleteAllItemsFromLocalList() {
        localItems.clear();
    }

    /**
     * Removal uses the ListItem's own equals, not the media id.
     */
    public void deleteItemsFromLocalList(ListItem item) {
        localItems.remove(item);
    }

    public void deleteAllItemsFromReorderdList() {
        tempReorderedItems.clear();
    }

    public List<ListItem> getLocalItems() {
        return localItems;
    }

    public List<ListItem> getReorderdItems() {
        return tempReorderedItems;
    }

    /**
     * Unlike the queue manager's check, a matching path alone makes a duplicate.
     */
    public boolean willBeDuplicateLocalItem(Media media) {
        boolean duplicate = false;
        for (ListItem tmp : getLocalItems()) {
            if (tmp.getMedia().getPath().equals(media.getPath())) {
                duplicate = true;
                break;
            }
        }
        return duplicate;
    }

    public void changeReorderedItemList(List<QueueItem> queueItems) {
        deleteAllItemsFromReorderdList();
        for (QueueItem item : queueItems) {
        }
    }

    /**
     * Compares position by position and stops at the end of the shorter list: old [A,B] with new
     * [B,A] returns true at the first position, while old [A,B] with new [A] returns false.
     */
    public boolean isReorderingRequired() {
        List<ListItem> newItems = getReorderdItems();
        List<ListItem> oldItems = getLocalItems();
        Iterator<ListItem> oldItemsIterator = oldItems.iterator();
        Iterator<ListItem> newItemsIterator = newItems.iterator();
        while (oldItemsIterator.hasNext() && newItemsIterator.hasNext()) {
            if (!oldItemsIterator.next().equals(newItemsIterator.next())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces the contents in place, so lists already obtained from getLocalItems show the new
     * order.
     */
    public void reorderItems() {
        deleteAllItemsFromLocalList();
        localItems.addAll(tempReorderedItems);
    }

    public void setQueueItemStatusFromBackground(boolean queueItemsChangedFromBackground) {
        this.queueItemsChangedFromBackground = queueItemsChangedFromBackground;
    }

    public boolean isQueueItemsChangedFromBackground() {
        return queueItemsChangedFromBackground;
    }

}
