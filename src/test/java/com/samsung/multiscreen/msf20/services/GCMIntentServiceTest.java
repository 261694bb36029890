package com.samsung.multiscreen.msf20.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.samsung.multiscreen.msf20.ConnectedProgram;
import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.activities.EdenNotificationActivity;
import com.samsung.multiscreen.msf20.activities.MainActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/** Notifications: a pushed suggestion is shown and launched on the TV; stored ones are listed and launched. */
@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {

    @BeforeClass
    public static void freshProcess() throws Exception {
        ConnectedProgram.freshProcess();
    }

    @After
    public void endProcess() throws Exception {
        ConnectedProgram.freshProcess();
    }

    @AfterClass
    public static void stopTv() {
        ConnectedProgram.stopTv();
    }

    @Test
    public void notificationsLaunchOnTheTv() throws Exception {
        final MainActivity main = ConnectedProgram.start();
        Map<String, String> data = new HashMap<String, String>();
        data.put("icon", "http://127.0.0.1/icon.png");
        data.put("title", "Space Station Diaries");
        data.put("message", "New episode tonight");
        data.put("appUri", "content-p1001");
        data.put("appId", "11101200001");
        data.put("appName", "Netflix");
        Robolectric.buildService(GCMIntentService.class).create().get().onMessageReceived(new RemoteMessage(data));

        final Fragment[] dialog = new Fragment[1];
        ConnectedProgram.await("notification dialog", new Callable<Boolean>() {
            public Boolean call() {
                dialog[0] = main.getSupportFragmentManager().findFragmentByTag("NotificationDialog");
                return dialog[0] != null && dialog[0].getView() != null;
            }
        });
        assertEquals("Netflix", ((TextView) dialog[0].getView().findViewById(R.id.header)).getText().toString());
        assertEquals("New episode tonight", ((TextView) dialog[0].getView().findViewById(R.id.subtext)).getText().toString());
        dialog[0].getView().findViewById(R.id.watch_now).performClick();
        ConnectedProgram.awaitCommand("app launch 11101200001 DEEP_LINK netflix");

        // The notifications screen lists the stored notifications; a tap launches one on the TV.
        GCMIntentService.EdenNotification stored = new GCMIntentService.EdenNotification("http://127.0.0.1/icon.png", 0,
                "YouTube", "Cooking at Home", System.currentTimeMillis(), "content-p1003", "111299001912", "YouTube",
                "Cooking at Home");
        GCMIntentService.EdenNotification.storeNotifications(main.getSharedPreferences("eden_notifications",
                Context.MODE_PRIVATE), Collections.singletonList(stored), false);
        main.findViewById(R.id.notification_icon).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        EdenNotificationActivity list = Robolectric.buildActivity(EdenNotificationActivity.class, started).setup().get();
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        rows.layout(0, 0, 1080, 2000);
        assertEquals("YouTube", ((TextView) rows.getChildAt(0).findViewById(R.id.txt_app_name)).getText().toString());
        rows.getChildAt(0).performClick();
        ConnectedProgram.awaitCommand("app launch 111299001912 DEEP_LINK youtube");
    }
}
