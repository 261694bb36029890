package com.samsung.smartview.ui.remotecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.samsung.smartview.app.ProgramBScreens;
import com.samsung.smartview.app.ProgramBTestRunner;
import com.samsung.smartview.app.SmartViewService;
import com.samsung.smartview.app.SmartViewServiceBinding;
import com.samsung.smartview.app.StandInTvs;
import com.samsung.smartview.ui.animation.NavigationView;
import com.samsung.smartview.ui.discovery.DeviceDiscoveryActivity;
import com.samsung.smartview.ui.entry.EntryActivity;
import com.samsung.smartview.ui.guide.GuideActivity;
import com.samsung.smartview.ui.multimedia.activity.MultiMediaActivity;
import com.samsung.smartview.ui.pincode.PinPairingActivityPhone;
import com.samsung.smartviewad.R;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Remote control of a 2016 TV (TV-link channel on 8001): program B is started from its launcher, finds
 * the stand-in TV, connects to it and opens the remote from the multimedia screen; what the remote
 * sends is what the TV prints ("TV: ..."). Program B has voice switched off
 * (partymode.control.MultiScreenController.SUPPORT_VOICE), so its remote shows no microphone row; the
 * shared Microphone is exercised by program A's RemoteFragmentTest.
 */
@RunWith(ProgramBTestRunner.class)
public class RemoteControlMsfTest {

    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private PrintStream out;

    @Before
    public void teeTheTv() {
        out = System.out;
        System.setOut(new PrintStream(out, true) {
            @Override
            public void write(byte[] buf, int off, int len) {
                super.write(buf, off, len);
                synchronized (printed) {
                    printed.write(buf, off, len);
                }
            }
        });
    }

    @After
    public void restoreOut() {
        System.setOut(out);
        System.clearProperty("smartview.tv.year");
    }

    /** Waits up to 10 s until the TV has printed the line. */
    private void awaitTv(String line) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            synchronized (printed) {
                if (new String(printed.toByteArray(), StandardCharsets.UTF_8).contains("TV: " + line)) {
                    return;
                }
            }
            ProgramBScreens.run(100);
        }
        throw new AssertionError("the TV did not print \"" + line + "\"");
    }

    private static Intent next(Activity activity) throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            ProgramBScreens.run(100);
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(activity.getClass().getSimpleName() + " started nothing", next);
        return next;
    }

    /** Launcher, guide, TV list, the TV's connection, multimedia screen, remote. */
    private RemoteControlActivityPhone openRemote() throws Exception {
        System.setProperty("smartview.tv.year", "2016");
        String host = StandInTvs.both();
        Application app = RuntimeEnvironment.getApplication();
        StandInTvs.joinWifi(app, host);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);

        Activity entry = Robolectric.buildActivity(EntryActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        Intent guideIntent = next(entry);
        assertEquals(GuideActivity.class.getName(), guideIntent.getComponent().getClassName());
        Activity guide = Robolectric.buildActivity(GuideActivity.class, guideIntent).setup().get();
        guide.findViewById(R.id.btn_connect).performClick();
        Activity discovery = Robolectric.buildActivity(DeviceDiscoveryActivity.class, next(guide)).setup().get();
        ListView list = (ListView) discovery.findViewById(R.id.device_list);
        for (int i = 0; i < 100 && list.getChildCount() == 0; i++) {
            ProgramBScreens.run(100);
        }
        list.getChildAt(0).performClick();
        ShadowActivity.IntentForResult pairingRequest = shadowOf(discovery).getNextStartedActivityForResult();
        assertEquals(PinPairingActivityPhone.class.getName(), pairingRequest.intent.getComponent().getClassName());
        Activity pairing = Robolectric.buildActivity(PinPairingActivityPhone.class, pairingRequest.intent).setup().get();
        for (int i = 0; i < 100 && !pairing.isFinishing(); i++) {
            ProgramBScreens.run(100);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(pairing).getResultCode());
        shadowOf(discovery).receiveResult(pairingRequest.intent, Activity.RESULT_OK, null);

        SmartViewService service = SmartViewServiceBinding.register();
        Activity multiMedia = Robolectric.buildActivity(MultiMediaActivity.class, next(discovery)).setup().get();
        // Android runs the service the screen starts; Robolectric leaves that to the test.
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        ProgramBScreens.run(1000);
        multiMedia.findViewById(R.id.remote).performClick();
        Intent remoteIntent = next(multiMedia);
        RemoteControlActivityPhone remote = Robolectric.buildActivity(RemoteControlActivityPhone.class, remoteIntent).setup().get();
        ProgramBScreens.run(1000);
        return remote;
    }

    /** A tap on a key of the remote. */
    @Test
    public void theRemotesKeysReachThe2016Tv() throws Exception {
        RemoteControlActivityPhone remote = openRemote();
        remote.findViewById(R.id.rc_volume_plus).performClick();
        awaitTv("key KEY_VOLUP Click");
    }

    /**
     * Program B has voice off: no voice key shows on the remote (none can open the voice terms), and a
     * finger's tap on a key, given to the window, reaches the TV.
     */
    @Test
    public void noVoiceKeyShowsAndAFingerOnAKeyReachesThe2016Tv() throws Exception {
        RemoteControlActivityPhone remote = openRemote();
        for (int voice : new int[] {R.id.rc_voice, R.id.rc_voice_with_extra, R.id.rc_voice_without_extra}) {
            assertFalse(remote.findViewById(voice).isShown());
        }
        ProgramBScreens.tap(remote, remote.findViewById(R.id.rc_source));
        awaitTv("key KEY_SOURCE Click");
    }

    /** A finger on the remote's touch pad: a drag moves the TV's pointer, a tap clicks. */
    @Test
    public void theTouchPadMovesAndClicksOnThe2016Tv() throws Exception {
        RemoteControlActivityPhone remote = openRemote();
        View pad = ((ViewGroup) remote.findViewById(R.id.rc_navigation)).getChildAt(0);
        assertTrue(pad instanceof NavigationView);
        long down = SystemClock.uptimeMillis();
        touch(pad, down, MotionEvent.ACTION_DOWN, 100, 100);
        touch(pad, down, MotionEvent.ACTION_MOVE, 140, 120);
        touch(pad, down, MotionEvent.ACTION_UP, 140, 120);
        awaitTv("mouse move 60 30");
        down = SystemClock.uptimeMillis();
        touch(pad, down, MotionEvent.ACTION_DOWN, 50, 50);
        touch(pad, down, MotionEvent.ACTION_UP, 50, 50);
        awaitTv("mouse click LeftClick");
    }

    /** A finger at (x, y) on the view, given to its window, which finds the view under it. */
    static void touch(View view, long downTime, int action, float x, float y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, at[0] + x, at[1] + y, 0);
        view.getRootView().dispatchTouchEvent(event);
        event.recycle();
    }
}
