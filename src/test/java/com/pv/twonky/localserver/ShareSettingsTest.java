/*
 * Checks how ShareSettings turns shares into the string the local server is started with, and how
 * it parses that string back. Each share is written as a flag token, a bar and the path, and
 * shares are joined by commas in the order they were added. The parsed form exposes the share
 * count, each share's path and whether all music or all videos are shared.
 */
package com.pv.twonky.localserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The share string the local server is started with ("+A|/path,..."). */
public class ShareSettingsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void encodesEachShareWithItsMediaFlags() throws Exception {
        File music = folder.newFolder("music");
        File all = folder.newFolder("all");
        ShareSettings shares = new ShareSettings();
        shares.addShare(all.getPath(), true, true, true);
        shares.addShare(music.getPath(), true, false, false);
        // A folder that does not exist is refused: addShare returns null and the share is left out
        // of the string.
        assertNull(shares.addShare(new File(folder.getRoot(), "missing").getPath(), true, true, true));
        // With all three media flags the token is +A; with only the first flag, as for the music
        // folder, it is +M.
        assertEquals("+A|" + all.getPath() + ",+M|" + music.getPath(), shares.toString());

        ShareSettings parsed = new ShareSettings(shares.toString());
        assertEquals(2, parsed.getShareCount());
        assertTrue(parsed.isAllMusicShared());
        assertFalse(parsed.areAllVideosShared());
        // Shares keep their order after parsing, so index 1 is the music folder.
        assertEquals(music.getPath(), parsed.getShare(1).getPath());
    }

    @Test
    public void serverSettingsCarryTheSharesAsContentDirectory() throws Exception {
        File media = folder.newFolder("media");
        ShareSettings shares = new ShareSettings();
        shares.addShare(media.getPath(), false, true, true);
        LocalServerSettings settings = new LocalServerSettings("Phone", null, shares);
        // Flags false, true, true encode as lower-case +m; the share string becomes the
        // CONTENT_DIRECTORY option and the first constructor argument becomes FRIENDLY_NAME.
        assertEquals("+m|" + media.getPath(), settings.getOption(LocalServerOption.CONTENT_DIRECTORY));
        assertEquals("Phone", settings.getOption(LocalServerOption.FRIENDLY_NAME));
    }
}
