/*
 * Checks CommandInfo's two-way table between remote-control view ids and TV keys. Key lookup by
 * view id returns null for views that are not keys. Id lookup by key name picks the lowest id when
 * a key has several buttons, and throws on an unknown name.
 */
package com.samsung.multiscreen.msf20.multiscreen.providers.remoteservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.samsung.multiscreen.msf20.ConnectedProgram;
import com.samsung.multiscreen.msf20.R;
import com.samsung.smartview.service.emp.impl.plugin.remotecontrol.model.RCKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The remote's view-id to TV-key table. */
@RunWith(RobolectricTestRunner.class)
public class CommandInfoTest extends ConnectedProgram.FreshProcess {

    @Test
    public void remoteButtonsMapToTheirKeys() {
        assertEquals(RCKey.KEY_VOLUP, CommandInfo.getKeyById(R.id.rc_volume_plus));
        assertEquals(RCKey.KEY_CHDOWN, CommandInfo.getKeyById(R.id.rc_channel_down));
        assertEquals(RCKey.KEY_7, CommandInfo.getKeyById(R.id.rc_7));
        assertEquals(RCKey.KEY_RED, CommandInfo.getKeyById(R.id.rc_color_red));
        // Both power buttons of the 2017 remote send the same key.
        assertEquals(RCKey.BD_KEY_POWER, CommandInfo.getKeyById(R.id.rc_frame_power_button_1));
        assertEquals(RCKey.BD_KEY_POWER, CommandInfo.getKeyById(R.id.rc_power_button_1));
        // The touchpad arrows send the d-pad keys.
        assertEquals(CommandInfo.getKeyById(R.id.rc_left), CommandInfo.getKeyById(R.id.rc_tpad_left));
        // Views that are not keys have no entry.
        assertNull(CommandInfo.getKeyById(R.id.remote_pull_down));
    }

    @Test
    public void keyWithSeveralButtonsGivesTheLowestId() {
        // Computed at run time, because the order of generated resource ids is not fixed by their
        // names.
        int lowest = Math.min(R.id.rc_guide, Math.min(R.id.rc_guide_button, R.id.rc_guide_text_view));
        assertEquals(lowest, CommandInfo.getIdByKey("KEY_GUIDE"));
        // The power buttons marked _1 map to BD_KEY_POWER, so the name KEY_POWER resolves to
        // button _2.
        assertEquals(R.id.rc_power_button_2, CommandInfo.getIdByKey("KEY_POWER"));
    }

    /**
     * Unlike getKeyById, which returns null for a missing entry, an unknown key name throws.
     */
    @Test(expected = IllegalArgumentException.class)
    public void unknownKeyNameIsRefused() {
        CommandInfo.getIdByKey("KEY_NO_SUCH_KEY");
    }
}
