/*
 * Pins down Bookmark parsing: a trailing ",0" is dropped only when the rest is a single device
 * part, and matches treats the two forms as equal.
 */
package com.pv.twonky.mediacontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The bookmark rules casting rests on: the ",0" extension and the device part. */
public class BookmarkTest {

    @Test
    public void dropsTheZeroExtensionOfADeviceBookmarkOnly() {
        // uuid:tv,0 prints as uuid:tv, while a non-zero extension such as 10 stays, and x,y,0
        // stays whole because it has more than one comma.
        assertEquals("uuid:tv", Bookmark.toBookmark("uuid:tv,0").toString());
        assertEquals("uuid:tv,10", Bookmark.toBookmark("uuid:tv,10").toString());
        assertEquals("x,y,0", Bookmark.toBookmark("x,y,0").toString());
        assertTrue(Bookmark.toBookmark("uuid:tv").matches("uuid:tv,0"));
        assertFalse(Bookmark.toBookmark("uuid:tv").matches("uuid:tv,1"));
        // toBookmarkOrNull maps null to null rather than to a bookmark.
        assertNull(Bookmark.toBookmarkOrNull(null));
    }

    @Test
    public void deviceBookmarkIsThePartBeforeTheFirstComma() {
        Bookmark device = Bookmark.toBookmark("uuid:server");
        // A device bookmark returns itself, the same instance, as its device part, while
        // uuid:server,7 yields an equal one built from the part before its comma.
        assertSame(device, device.getDeviceBookmark());
        assertEquals(device, Bookmark.toBookmark("uuid:server,7").getDeviceBookmark());
        assertTrue(device.isDeviceBookmark());
        assertFalse(Bookmark.toBookmark("uuid:server,7").isDeviceBookmark());
    }
}
