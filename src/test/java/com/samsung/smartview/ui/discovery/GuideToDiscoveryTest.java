package com.samsung.smartview.ui.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.samsung.smartview.app.ProgramBScreens;
import com.samsung.smartview.app.ProgramBTestRunner;
import com.samsung.smartview.ui.guide.GuideActivity;
import com.samsung.smartviewad.R;
import com.sec.android.app.qwertyremocon.rccore.TVINFO;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import com.samsung.smartview.app.StandInTvs;

/** Guide then discovery: a finger on the guide's "Connect to TV" opens the TV list, which finds the stand-in TV. */
@RunWith(ProgramBTestRunner.class)
public class GuideToDiscoveryTest {

    @Test
    public void connectOnTheGuideListsTheStandInTv() throws Exception {
        StandInTvs.legacyTv();
        StandInTvs.resetNativeDiscovery();
        Activity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        View connect = ProgramBScreens.withText(guide.getWindow().getDecorView(), guide.getString(R.string.MAPP_SID_CONNECT_TO_TV));
        // Fails with a readable message instead of a null view reaching tap().
        assertTrue("no connect button to read", connect != null);
        ProgramBScreens.tap(guide, connect);
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(DeviceDiscoveryActivity.class.getName(), next.getComponent().getClassName());

        Activity discovery = Robolectric.buildActivity(DeviceDiscoveryActivity.class, next).setup().get();
        ListView list = (ListView) discovery.findViewById(R.id.device_list);
        // At most 100 rounds. Each round advances the main looper by 100 ms and sleeps 20 ms of
        // real time, so the discovery threads get up to 10 s of program time and about 2 s of wall
        // time.
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getCount() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        ListAdapter adapter = list.getAdapter();
        assertTrue("no TV listed", adapter != null && adapter.getCount() > 0);
        // Item 0 is the first TV the adapter lists.
        TVINFO tv = ((DeviceDiscoveryAdapterItem) adapter.getItem(0)).device;
        System.out.println("Discovered: " + tv.m_szName + " " + tv.m_szIP + " year " + tv.m_nModelYear);
        // The same default as the host's own default, so the test works without the property.
        assertEquals(System.getProperty("smartview.tv.host", "127.0.0.1"), tv.m_szIP);
    }
}
