package com.samsung.smartview.util.preferences;

import static org.junit.Assert.assertEquals;

import com.samsung.smartview.app.ProgramBTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The TV the user connected to last is remembered for the next start. */
@RunWith(ProgramBTestRunner.class)
public class CompanionSharedPreferencesTest {

    @Test
    public void theLastTvIsRememberedAsItWasStored() {
        new CompanionSharedPreferences(RuntimeEnvironment.getApplication()).setDeviceUdn("uuid:0f0e-tv");

        assertEquals("uuid:0f0e-tv", new CompanionSharedPreferences(RuntimeEnvironment.getApplication()).getDeviceUdn());
    }
}
