package com.samsung.smartviewshare;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The engine's hand-written R numbers must be the ones aapt gives the shared resources. */
public class RTest {
    @Test
    public void engineIdsEqualGeneratedIds() {
        assertEquals(R.id.rc_0, com.samsung.multiscreen.msf20.R.id.rc_0);
        assertEquals(R.id.rc_voice, com.samsung.multiscreen.msf20.R.id.rc_voice);
        assertEquals(R.string.app_name, com.samsung.multiscreen.msf20.R.string.app_name);
        assertEquals(R.id.rc_0, com.samsung.smartviewad.R.id.rc_0);
    }
}
