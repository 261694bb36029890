/*
 * A plain JUnit test of DefaultDeviceRegistryImpl that runs without Robolectric. One listener
 * records each callback as a string. The test then checks which devices the registry keeps, how it
 * treats identical and changed devices, how removal works, and the exact order of the callbacks.
 */
package com.samsung.smartview.service.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sec.android.app.qwertyremocon.rccore.TVINFO;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The registry rules the discovery screen rests on: which devices are kept and what listeners hear. */
public class DefaultDeviceRegistryImplTest {

    private static TVINFO tv(String mac, int deviceType, String ip) {
        // Only the name, MAC, IP, device type and UDN vary; every other constructor argument is
        // fixed.
        return new TVINFO("TV " + mac, mac, "UE40", ip, deviceType, 7, false, false, 8001, 0, 0, "", "uuid:" + mac);
    }

    /**
     * JUnit creates a new test instance for each test method, so this log starts empty every time.
     */
    private final List<String> heard = new ArrayList<String>();

    private final DeviceRegistryListener listener = new DeviceRegistryListener() {
        @Override
        public void deviceAdded(DeviceRegistry registry, TVINFO device) {
            heard.add("added " + device.m_szMAC + " " + device.m_szIP);
        }

        @Override
        public void deviceUpdated(DeviceRegistry registry, TVINFO device) {
            heard.add("updated " + device.m_szMAC + " " + device.m_szIP);
        }

        @Override
        public void deviceRemoved(DeviceRegistry registry, TVINFO device) {
            heard.add("removed " + device.m_szMAC);
        }
    };

    @Test
    public void keepsOnlyTvTypesWithAMacAndReportsChanges() {
        DefaultDeviceRegistryImpl registry = new DefaultDeviceRegistryImpl();
        registry.addListener(listener);

        // Of the four devices, only aa (type 0) and cc (type 7) are kept: bb with type 3 and the
        // entry with a null MAC are both dropped, so the size is 2 and looking up bb gives null.
        registry.addDevices(new TVINFO[] {tv("aa", 0, "10.0.0.2"), tv("bb", 3, "10.0.0.3"), tv(null, 6, "10.0.0.4"), tv("cc", 7, "10.0.0.5")});
        assertEquals(2, registry.getDevices().size());
        assertEquals(null, registry.getDevice("bb"));

        // The same device again is ignored; a changed one replaces it and listeners get the new one.
        registry.addDevices(new TVINFO[] {tv("aa", 0, "10.0.0.2"), tv("aa", 0, "10.0.0.9")});
        // The identical aa is ignored and the changed aa replaces the stored one, so the count
        // stays at 2.
        assertEquals("10.0.0.9", registry.getDevice("aa").m_szIP);
        assertEquals(2, registry.getDevices().size());

        assertTrue(registry.removeDevice(tv("cc", 7, "whatever")));
        assertFalse(registry.removeDevice(tv("cc", 7, "whatever")));
        // No callback is heard for the dropped devices or for the identical aa, and cc is reported
        // as removed only once.
        assertEquals("[added aa 10.0.0.2, added cc 10.0.0.5, updated aa 10.0.0.9, removed cc]", heard.toString());
    }
}
