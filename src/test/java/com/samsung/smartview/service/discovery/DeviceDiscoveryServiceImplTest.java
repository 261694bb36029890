package com.samsung.smartview.service.discovery;

import static org.junit.Assert.assertFalse;

import com.samsung.smartview.app.CompanionApplication;
import com.samsung.smartview.app.ProgramBScreens;
import com.samsung.smartview.app.ProgramBTestRunner;
import com.samsung.smartview.app.SmartViewServiceBinding;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Program B's TV search: a search ends, so that the next one looks again. */
@RunWith(ProgramBTestRunner.class)
public class DeviceDiscoveryServiceImplTest {

    @Test
    public void searchWithNoTvOnTheNetworkEnds() throws Exception {
        CompanionApplication app = SmartViewServiceBinding.startApplication();
        DeviceDiscoveryService discovery = (DeviceDiscoveryService) app.getSystemService("com.samsung.companion.DISCOVERY_SERVICE");
        discovery.search();
        // run(2000) idles the looper in 20 steps of 100 ms of looper time each.
        ProgramBScreens.run(2000);
        assertFalse("the search never ended, so later searches do nothing", discovery.isSearchInProgress());
    }
}
