/*
 * Tests of MultiMediaQueueManager's local list editing, run under ProgramBTestRunner, with a new
 * manager built from a null argument in each test. Items added or deleted after
 * clearMarkedForAddItemsList become pending marks. removeMarkedItemsFromLocalItemList rolls those
 * marks back. Re-adding an item that is pending deletion clears its mark without adding a new one.
 */
package com.samsung.smartview.multimedia.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.samsung.smartview.multimedia.model.Image;
import com.samsung.smartview.multimedia.model.Media;
import com.samsung.smartview.multimedia.model.util.MediaType;
import com.samsung.smartview.multimedia.queue.model.QueueItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.samsung.smartview.app.ProgramBTestRunner;

/** The playlist edit rules: what "discard changes" rolls back and what counts as a duplicate. */
@RunWith(ProgramBTestRunner.class)
public class MultiMediaQueueManagerTest {

    /**
     * Each call builds new objects, and the delete and duplicate checks receive these fresh
     * instances, so the manager must match items by something other than object identity.
     */
    private static QueueItem item(String id) {
        Media media = new Image().setId(id).setPath("/sdcard/DCIM/" + id + ".jpg").setType(MediaType.IMAGE);
        return new QueueItem(media, "2026-01-01", QueueItem.PlayMode.QUEUE_MODE);
    }

    @Test
    public void discardingAnEditRestoresTheCommittedList() {
        MultiMediaQueueManager manager = new MultiMediaQueueManager(null);
        manager.addLocalItem(item("1")).addLocalItem(item("2"));
        manager.clearMarkedForAddItemsList(); // committed: 1, 2

        manager.addLocalItem(item("3"));
        manager.deleteItemFromLocalList(item("1").getMedia());
        // Starting from the committed 1 and 2, adding 3 gives three items and deleting 1 leaves
        // two: 2 and 3.
        assertEquals(2, manager.getLocalItems().size());
        assertTrue(manager.willBeDuplicateLocalItem(item("3").getMedia()));
        // An item pending deletion no longer counts as a duplicate, so it may be added again.
        assertFalse(manager.willBeDuplicateLocalItem(item("1").getMedia()));

        manager.removeMarkedItemsFromLocalItemList();
        // The pending add is gone, the deleted item is back (at the end).
        assertEquals(2, manager.getLocalItems().size());
        // Item 2 was never touched, so it stays first.
        assertEquals("2", manager.getLocalItems().get(0).getMedia().getId());
        assertEquals("1", manager.getLocalItems().get(1).getMedia().getId());
    }

    @Test
    public void readdingAnItemPendingDeletionCancelsTheDeletion() {
        MultiMediaQueueManager manager = new MultiMediaQueueManager(null);
        manager.addLocalItem(item("1"));
        manager.clearMarkedForAddItemsList();
        manager.deleteItemFromLocalList(item("1").getMedia());
        assertEquals(1, manager.getAllMarkedForDeleteItems().size());
        // Item 1 was committed before, so re-adding it cancels the delete mark and leaves no add
        // mark behind.
        manager.addLocalItem(item("1"));
        assertEquals(0, manager.getAllMarkedForDeleteItems().size());
        assertEquals(0, manager.getAllMarkedForAddItems().size());
    }
}
