package com.samsung.multiscreen.msf20.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.samsung.multiscreen.msf20.ConnectedProgram;
import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.activities.MainActivity;
import com.samsung.multiscreen.msf20.activities.PermissionDenyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** Remote keys and voice of the connected program. */
@RunWith(RobolectricTestRunner.class)
public class RemoteFragmentTest extends ConnectedProgram.FreshProcessAndTv {

    /** Number pad, colour, channel and volume keys reach the TV. */
    @Test
    public void remoteKeysReachTheTv() throws Exception {
        MainActivity main = ConnectedProgram.start();
        showRemote(main);
        // Number pad and colour keys are clicks.
        click(main, R.id.rc_7);
        ConnectedProgram.awaitCommand("key KEY_7 Click");
        click(main, R.id.rc_color_red);
        ConnectedProgram.awaitCommand("key KEY_RED Click");
        // Volume and channel keys are held: press on touch down, release on touch up.
        View volumeUp = main.findViewById(R.id.rc_volume_plus);
        touch(volumeUp, MotionEvent.ACTION_DOWN);
        touch(volumeUp, MotionEvent.ACTION_UP);
        ConnectedProgram.awaitCommand("key KEY_VOLUP Press");
        ConnectedProgram.awaitCommand("key KEY_VOLUP Release");
        View channelDown = main.findViewById(R.id.rc_channel_down);
        touch(channelDown, MotionEvent.ACTION_DOWN);
        touch(channelDown, MotionEvent.ACTION_UP);
        ConnectedProgram.awaitCommand("key KEY_CHDOWN Press");
        ConnectedProgram.awaitCommand("key KEY_CHDOWN Release");
        // A held key whose touch is cancelled (a parent takes the gesture) is released too.
        View channelUp = main.findViewById(R.id.rc_channel_up);
        touch(channelUp, MotionEvent.ACTION_DOWN);
        touch(channelUp, MotionEvent.ACTION_CANCEL);
        ConnectedProgram.awaitCommand("key KEY_CHUP Press");
        ConnectedProgram.awaitCommand("key KEY_CHUP Release");
    }

    /** Voice: holding the voice key sends the key and the microphone's sound to the TV. */
    @Test
    public void voiceReachesTheTv() throws Exception {
        MainActivity main = ConnectedProgram.start();
        showRemote(main);
        View voice = main.findViewById(R.id.rc_voice);
        touch(voice, MotionEvent.ACTION_DOWN);
        ConnectedProgram.awaitCommand("key KEY_BT_VOICE Press");
        ConnectedProgram.await("voice sent", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                for (String command : ConnectedProgram.tv().commands()) {
                    if (command.startsWith("voice ")) {
                        return true;
                    }
                }
                return false;
            }
        });
        touch(voice, MotionEvent.ACTION_UP);
    }

    /** Voice: without the microphone permission the voice key opens the permission screen. */
    @Test
    public void voiceWithoutMicrophoneAsksForIt() throws Exception {
        MainActivity main = ConnectedProgram.start();
        shadowOf(main.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        showRemote(main);
        touch(main.findViewById(R.id.rc_voice), MotionEvent.ACTION_DOWN);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PermissionDenyActivity.class.getName(), next.getComponent().getClassName());
        PermissionDenyActivity deny = Robolectric.buildActivity(PermissionDenyActivity.class, next).setup().get();
        assertEquals("Allow access to your microphone", ((TextView) deny.findViewById(R.id.title)).getText().toString());
        deny.findViewById(R.id.button_goto_app_settings).performClick();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", shadowOf(deny).getNextStartedActivity().getAction());
    }

    /** Shows the remote once the program has added it to the main screen. */
    static void showRemote(final MainActivity main) throws Exception {
        ConnectedProgram.await("remote", new Callable<Boolean>() {
            public Boolean call() {
                return main.findViewById(R.id.rc_voice) != null;
            }
        });
        main.showRemote(false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(MainActivity main, int id) {
        View view = main.findViewById(id);
        assertNotNull(view);
        view.performClick();
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 1, 1, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
