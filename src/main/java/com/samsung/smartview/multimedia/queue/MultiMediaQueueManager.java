/*
 * Keeps a local play queue of QueueItem objects, records which local changes are still pending,
 * groups remote items by destination UUID and holds the item now playing. addLocalItem and
 * deleteItemFromLocalList log each local change in a pending-add or pending-delete list.
 * removeMarkedItemsFromLocalItemList then undoes those changes, while clearMarkedForAddItemsList
 * accepts them by forgetting the logs. The lists are copy-on-write and the UUID map is concurrent,
 * while the now-playing item is read and written only under its own lock.
 */
package com.samsung.smartview.multimedia.queue;

import com.samsung.smartview.multimedia.MultiMediaService;
import com.samsung.smartview.multimedia.model.Media;
import com.samsung.smartview.multimedia.model.util.MediaType;
import com.samsung.smartview.multimedia.queue.model.QueueItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

public class MultiMediaQueueManager {

    private static final String CLASS_NAME = MultiMediaQueueManager.class.getName();
    private static final Logger logger = Logger.getLogger(CLASS_NAME);

    private final MultiMediaService mmService;
    private final List<QueueItem> localItems;
    /**
     * Items added to the local list since the last clearMarkedForAddItemsList; the next list holds
     * items that were removed but were there before that point, so together they describe how to
     * roll the local list back.
     */
    private final List<QueueItem> markedForAddItems;
    private final List<QueueItem> markedForDeleteItems;
    private final List<MultiMediaQueueListener> queueListeners;
    private QueueItem nowPlayingItem;
    /**
     * Keyed by the destination UUID of each item's media; each value is an ArrayList in insertion
     * order.
     */
    private final Map<String, List<QueueItem>> dstItems;
    /**
     * Guards nowPlayingItem so the getter and setter see a consistent value across threads.
     */
    private final Object npLock = new Object();

    public MultiMediaQueueManager(MultiMediaService mmService) {
        super();
        this.mmService = mmService;
        this.localItems = new CopyOnWriteArrayList<>();
        this.markedForAddItems = new CopyOnWriteArrayList<>();
        this.markedForDeleteItems = new CopyOnWriteArrayList<>();
        this.queueListeners = new CopyOnWriteArrayList<>();
        this.dstItems = new ConcurrentHashMap<>();
    }

    /**
     * Copies every group into a fresh list, so callers can change the result without touching the
     * map; group order follows the map's iteration order, not insertion order.
     */
    public List<QueueItem> getDstItems() {
        List<QueueItem> allDstItems = new ArrayList<>();
        for (String uuid : dstItems.keySet()) {
            for (QueueItem item : dstItems.get(uuid)) {
                allDstItems.add(item);
            }
        }

        return allDstItems;

    }

    /**
     * The contains check relies on the listener's equals to keep duplicates out of the list.
     */
    public void registerListener(MultiMediaQueueListener listener) {
        if (!queueListeners.contains(listener)) {
            queueListeners.add(listener);
        }
    }

    public void unregisterListener(MultiMediaQueueListener listener) {
        if (queueListeners.contains(listener)) {
            queueListeners.remove(listener);
        }
    }

    /**
     * Returns the live list, so adding or removing through it bypasses the pending-add and
     * pending-delete bookkeeping.
     */
    public List<QueueItem> getLocalItems() {
        return localItems;
    }

    public List<QueueItem> getAllMarkedForAddItems() {
        return markedForAddItems;
    }

    public List<QueueItem> getAllMarkedForDeleteItems() {
        return markedForDeleteItems;
    }

    /**
     * Builds a new filtered list on each call; the audio and image variants below differ only in
     * the type they keep.
     */
    public List<QueueItem> getLocalVideoItems() {

        List<QueueItem> resultList = new ArrayList<>();
        for (QueueItem item : localItems) {
            if (item.getType() == MediaType.VIDEO) {
                resultList.add(item);
            }
        }
        return resultList;
    }

    public List<QueueItem> getLocalAudioItems() {
        List<QueueItem> resultList = new ArrayList<>();
        for (QueueItem item : localItems) {
            if (item.getType() == MediaType.AUDIO) {
                resultList.add(item);
            }
        }
        return resultList;
    }

    public List<QueueItem> getLocalImageItems() {
        List<QueueItem> resultList = new ArrayList<>();
        for (QueueItem item : localItems) {
            if (item.getType() == MediaType.IMAGE) {
                resultList.add(item);
            }
        }
        return resultList;
    }

    /**
     * If item A was deleted and is now added back, its pending delete is cancelled instead of
     * logging a pending add, so a later rollback neither removes nor restores A twice.
     */
    public MultiMediaQueueManager addLocalItem(QueueItem item) {

        // contains and remove use QueueItem.equals, which compares only the media.
        if (markedForDeleteItems.contains(item)) {
            markedForDeleteItems.remove(item);
        } else {
            markedForAddItems.add(item);
        }
        localItems.add(item);
        return this;
    }

    /**
     * A UUID seen for the first time gets a new single-item list; returns this so calls can be
     * chained.
     */
    public MultiMediaQueueManager addDstItem(QueueItem item) {
        if (dstItems.containsKey(item.getMedia().getDstUuid())) {
            dstItems.get(item.getMedia().getDstUuid()).add(item);
        } else {
            List<QueueItem> list = new ArrayList<>();
            list.add(item);
            dstItems.put(item.getMedia().getDstUuid(), list);
        }
        return this;
    }

    public void clearAllDstItems() {
        dstItems.clear();
    }

    public void clearAllLocalItems() {
        localItems.clear();
    }

    /**
     * Accepts the pending changes by forgetting both logs; localItems keeps its current contents.
     */
    public void clearMarkedForAddItemsList() {
        markedForAddItems.clear();
        markedForDeleteItems.clear();
    }

    /**
     * Looks only in the group for the media's destination UUID and removes the first item whose
     * media id matches; an unknown UUID or id does nothing.
     */
    public void deleteItemFromDstList(Media itemForDeleting) {
        List<QueueItem> itemsByUuid = dstItems.get(itemForDeleting.getDstUuid());
        if (itemsByUuid != null) {

            QueueItem deleteObject = null;
            for (QueueItem item : itemsByUuid) {
                if (item.getMedia().getId().equals(itemForDeleting.getId())) {
                    deleteObject = item;
                    break;
                }
            }

            if (deleteObject != null) {
                dstItems.get(itemForDeleting.getDstUuid()).remove(deleteObject);
            }
        }
    }

    public void deleteItemFromLocalList(Media itemForDeleting) {

        QueueItem deleteObject = null;
        boolean isAddedForPlay = false;
        for (QueueItem item : markedForAddItems) {
            if (item.getMedia().getId().equals(itemForDeleting.getId())) {
                deleteObject = item;
                break;
            }
        }
        // A match in the pending adds means the item was added after the last commit, so dropping
        // it from that log cancels the add; otherwise the item predates the log and its removal
        // must be recorded.
        if (deleteObject != null) {
            markedForAddItems.remove(deleteObject);
        } else {
            isAddedForPlay = true;
        }

        for (QueueItem item : localItems) {
            if (item.getMedia().getId().equals(itemForDeleting.getId())) {
                deleteObject = item;
                break;
            }
        }

        // Example: add A, then delete A — A leaves the pending adds and the local list and is not
        // logged as deleted, so a rollback has nothing to undo for A.
        if (deleteObject != null) {
            localItems.remove(deleteObject);
            if (isAddedForPlay) {
                markedForDeleteItems.add(deleteObject);
            }
        }

    }

    /**
     * Rolls back to the last commit: with pending adds [B] and pending deletes [C], B is removed
     * and C is appended at the end, so C's original position is not kept.
     */
    public void removeMarkedItemsFromLocalItemList() {
        localItems.removeAll(markedForAddItems);
        localItems.addAll(markedForDeleteItems);
    }

    /**
     * Counts as a duplicate only when type, media id and path all match an existing local item.
     */
    public boolean willBeDuplicateLocalItem(Media media) {
        boolean duplicate = false;
        for (QueueItem tmp : localItems) {
            if (tmp.getType() == media.getType() && tmp.getMedia().getId().equals(media.getId()) && tmp.getMedia().getPath().equals(media.getPath())) {
                duplicate = true;
                break;
            }
        }
        return duplicate;
    }

    public QueueItem getNowPlayingItem() {
        synchronized (npLock) {
            return nowPlayingItem;
        }
    }

    /**
     * A null item clears the now-playing value.
     */
    public void setNowPlayingItem(QueueItem nowPlayingItem, boolean isNeedNotifyFriends) {
        synchronized (npLock) {
            this.nowPlayingItem = nowPlayingItem;
            if (this.nowPlayingItem != null) {
            }
        }
    }

}
