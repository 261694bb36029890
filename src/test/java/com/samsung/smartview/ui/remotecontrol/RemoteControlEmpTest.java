package com.samsung.smartview.ui.remotecontrol;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.samsung.smartview.app.CompanionApplication;
import com.samsung.smartview.app.ProgramBScreens;
import com.samsung.smartview.app.ProgramBTestRunner;
import com.samsung.smartview.app.SmartViewService;
import com.samsung.smartview.app.SmartViewServiceBinding;
import com.samsung.smartview.app.StandInTvs;
import com.samsung.smartview.util.CompanionUtils;
import com.samsung.smartview.util.preferences.CompanionSharedPreferences;
import com.samsung.smartviewad.R;
import com.sec.android.app.qwertyremocon.rccore.TVINFO;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import tv.LegacyTv;

/** Remote control on a 2015 TV: the key goes over the EMP socket (socket.io on port 8000). */
@RunWith(ProgramBTestRunner.class)
public class RemoteControlEmpTest {

    @Test
    public void a2015TvReceivesTheRemotesKeysOverTheSocket() throws Exception {
        String year = String.valueOf(CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2015_TIZEN.ordinal());
        System.setProperty("smartview.tv.year", year);
        String host = StandInTvs.both();
        CompanionApplication app = SmartViewServiceBinding.startApplication();
        StandInTvs.joinWifi(app, host);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        try {
            TVINFO tv = ProgramBScreens.discoveredTv(app);
            // The IP and the UDN are taken from the discovered TV, so the service connects to that
            // host.
            CompanionSharedPreferences paired = new CompanionSharedPreferences(app);
            paired.setEncryptionState(true);
            paired.setDeviceYear(year);
            paired.setDeviceIp(tv.m_szIP);
            paired.setDeviceUdn(tv.m_szMAC);
            SmartViewService service = SmartViewServiceBinding.register();
            // Robolectric does not run started services itself, so the start command is delivered
            // directly; the 3 s run then lets the connection settle.
            service.onStartCommand(new Intent(app, SmartViewService.class), 0, 1);
            ProgramBScreens.run(3000);

            Activity remote = Robolectric.buildActivity(RemoteControlActivityPhone.class).setup().get();
            ProgramBScreens.run(1000);
            // Red has no KPI event; it reaches the TV all the same.
            int[] keys = { R.id.rc_volume_plus, R.id.rc_color_red };
            String[] names = { "KEY_VOLUP", "KEY_RED" };
            for (int k = 0; k < keys.length; k++) {
                // Counted per key, so a volume-up entry cannot count as the red key's.
                int before = LegacyTv.commands().size();
                remote.findViewById(keys[k]).performClick();
                boolean sent = false;
                // Up to 100 rounds of 100 ms each, about 10 s per key.
                for (int i = 0; i < 100 && !sent; i++) {
                    ProgramBScreens.run(100);
                    List<String> commands = new ArrayList<String>(LegacyTv.commands());
                    for (String command : commands.subList(before, commands.size())) {
                        // The OR keeps sent true once any new entry has matched.
                        sent |= command.contains(names[k]);
                    }
                }
                assertTrue("the TV got no " + names[k] + ": " + LegacyTv.commands(), sent);
            }
        } finally {
            System.clearProperty("smartview.tv.year");
        }
    }
}
