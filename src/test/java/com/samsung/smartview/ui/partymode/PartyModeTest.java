package com.samsung.smartview.ui.partymode;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.samsung.multiscreen.Error;
import com.samsung.multiscreen.Result;
import com.samsung.multiscreen.Service;
import com.samsung.smartview.app.CompanionApplication;
import com.samsung.smartview.app.ProgramBTestRunner;
import com.samsung.smartview.app.SmartViewServiceBinding;
import com.samsung.smartview.app.StandInTvs;
import com.samsung.smartview.multimedia.model.Music;
import com.samsung.smartview.partymode.control.MultiScreenController;
import com.samsung.smartview.partymode.control.PartyModeLaunchRequestCallback;
import com.samsung.smartview.partymode.queue.model.ListItem.ListItem;
import com.samsung.smartview.util.CompanionUtils;
import com.samsung.smartview.util.preferences.CompanionSharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Party mode job: the TV's party app is found, started as the mini player's send starts it, and gets the playlist. */
@RunWith(ProgramBTestRunner.class)
public class PartyModeTest {

    private static void run(int millis) throws InterruptedException {
        for (int t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** What the TV printed ("TV: ..."): the TV may have been started by an earlier test, so its lines are read from the output. */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    private boolean tvGot(String text) {
        synchronized (printed) {
            return new String(printed.toByteArray(), StandardCharsets.UTF_8).contains("TV: " + text);
        }
    }

    @Test
    public void theSentPlaylistReachesTheTvsPartyApp() throws Exception {
        String host = StandInTvs.tv();
        CompanionApplication app = SmartViewServiceBinding.startApplication();
        PrintStream out = System.out;
        System.setOut(new PrintStream(out, true) {
            @Override
            public void write(byte[] buf, int off, int len) {
                super.write(buf, off, len);
                synchronized (printed) {
                    printed.write(buf, off, len);
                }
            }
        });
        try {
            // As pairing a 2015 TV does: the stored TV, its service, then the party mode support check.
            CompanionSharedPreferences paired = new CompanionSharedPreferences(app);
            paired.setEncryptionState(true);
            paired.setDeviceYear(String.valueOf(CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2015_TIZEN.ordinal()));
            paired.setDeviceIp(host);
            MultiScreenController controller = MultiScreenController.getInstance();
            controller.setDeviceName("Stand-in Phone");
            controller.setServiceUri(host, app);
            final CountDownLatch ready = new CountDownLatch(1);
            controller.setServiceCallback(new Result<Service>() {
                @Override
                public void onSuccess(Service service) {
                    ready.countDown();
                }

                @Override
                public void onError(Error error) {
                }
            });
            controller.setService();
            for (int i = 0; i < 100 && ready.getCount() > 0; i++) {
                run(100);
            }
            assertTrue("no service", ready.getCount() == 0);
            app.checkPartyModeRequest(app);
            assertTrue("party mode not supported", controller.isPartyModeSupported());

            // What the mini player's send does (PartyModeMiniPlayerFragment.connectAndSendQueueItemsToTV, after
            // the launch dialog's OK): connect, which starts the party app, then send the device and the list.
            Music song = new Music();
            song.setName("Party Song");
            song.setArtist("Stand-in Band");
            controller.getPartyModeListManager().addLocalItem(new ListItem(song));
            controller.connectToTVPartyWidget(new PartyModeLaunchRequestCallback() {
                @Override
                public void onSuccess(Object success) {
                    MultiScreenController.getInstance().sendDeviceInfo();
                    MultiScreenController.getInstance().sendList(MultiScreenController.getInstance().getPartyModeListManager().getLocalItems());
                }

                @Override
                public void onError(Object error) {
                }
            });
            boolean listed = false;
            for (int i = 0; i < 100 && !listed; i++) {
                run(100);
                listed = tvGot("party list addList 1 [Party Song]");
            }
            assertTrue("the TV's party app got no list", listed);
            assertTrue(tvGot("party checkConnect Stand-in Phone"));
            assertTrue(tvGot("party first client Stand-in Phone"));
            assertTrue("party app not running", "true".equals(controller.getWidgetStatus()));
        } finally {
            System.setOut(out);
        }
    }
}
