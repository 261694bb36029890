/*
 * Checks GCMIntentService's push notifications end to end against a local push server and a
 * connected TV. The first test drops a message while notifications are off. It then delivers a
 * second one as a platform messaging intent, answers its dialog, and awaits the launch command and
 * the report to the push server. It also checks the stored and posted copies, then opens the list
 * screen, whose newest row launches a second app. The second test turns notifications on between
 * pause and resume of the list, then checks that a new message shows up in it.
 */
package com.samsung.multiscreen.msf20.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.samsung.multiscreen.msf20.ConnectedProgram;
import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.activities.EdenNotificationActivity;
import com.samsung.multiscreen.msf20.activities.MainActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import tv.PushServer;

/**
 * Notifications: a pushed suggestion is stored, posted, shown and launched on the TV (dropped while notifications
 * are off), and the launch is reported to the push service; the stored ones are listed newest first and launched.
 */
@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest extends ConnectedProgram.FreshProcessAndTv {

    /**
     * Shared by both tests; it is started once before them and stopped after them.
     */
    private static PushServer push;

    @BeforeClass
    public static void startPushService() throws Exception {
        // Port 0 lets the OS pick a free port; url() gives the address the program is pointed at.
        push = PushServer.start("127.0.0.1", 0);
        // The program reads this property to find the push service, so it must be set before any
        // test runs.
        System.setProperty("smartview.push.url", push.url());
    }

    @AfterClass
    public static void stopPushService() {
        push.stop();
        // Cleared so that later test classes do not use a stopped server.
        System.clearProperty("smartview.push.url");
    }

    @Test
    public void notificationsLaunchOnTheTv() throws Exception {
        final MainActivity main = ConnectedProgram.start();
        // Created directly so that onMessageReceived can be called without going through message
        // delivery.
        GCMIntentService service = Robolectric.buildService(GCMIntentService.class).create().get();
        // The shadow records posted notifications and lets the test switch the user's notification
        // setting.
        ShadowNotificationManager posted = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE));
        // The preferences file that getStoredNotifications reads the stored notifications from.
        SharedPreferences prefs = main.getSharedPreferences("eden_notifications", Context.MODE_PRIVATE);
        RemoteMessage netflix = message("Netflix", "11101200001", "Space Station Diaries", "New episode tonight", "content-p1001");

        // While the user has notifications off a pushed message is dropped: nothing is stored or posted.
        posted.setNotificationsEnabled(false);
        service.onMessageReceived(netflix);
        // Runs any work the service posted to the main thread, so the checks see its final effect.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(GCMIntentService.EdenNotification.getStoredNotifications(prefs).isEmpty());
        assertEquals(0, posted.size());

        // Delivered as the platform delivers a push: the messaging event with the message's data as extras.
        posted.setNotificationsEnabled(true);
        // An explicit intent with the messaging action, plus the sender and message-id extras of a
        // platform delivery.
        Intent delivery = new Intent("com.google.firebase.MESSAGING_EVENT").setClass(main, GCMIntentService.class)
                .putExtra("from", "1234567890").putExtra("google.message_id", "0:1");
        for (Map.Entry<String, String> data : netflix.getData().entrySet()) {
            delivery.putExtra(data.getKey(), data.getValue());
        }
        // Goes through the service's start command with this intent, with flags 0 and start id 1,
        // rather than calling onMessageReceived.
        Robolectric.buildService(GCMIntentService.class, delivery).create().startCommand(0, 1);

        // A one-slot array lets the anonymous Callable hand the found fragment back out.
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
        // The command carries the appId, the launch type, the app name in lower case and the
        // appUri from the message.
        ConnectedProgram.awaitCommand("app launch 11101200001 DEEP_LINK netflix content-p1001");
        // The push service hears of the launch.
        ConnectedProgram.await("launch event", () -> push.requests().toString().contains("11101200001"));
        // It was stored and posted as a system notification.
        assertEquals("Space Station Diaries", GCMIntentService.EdenNotification.getStoredNotifications(prefs).get(0).contentTitle);
        // Index 0 is the Netflix notification, because the dropped message posted nothing.
        Notification notification = posted.getAllNotifications().get(0);
        assertEquals("Netflix", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("New episode tonight", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The notifications screen lists the received notifications, newest first; a tap launches one on the TV.
        service.onMessageReceived(message("YouTube", "111299001912", "Cooking at Home", "Cooking at Home", "content-p1003"));
        // Runs the posted work, so the second message is stored before the list opens.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.notification_icon).performClick();
        // The icon's click only records the started intent in Robolectric; the activity is then
        // built from that intent.
        Intent started = shadowOf(main).getNextStartedActivity();
        EdenNotificationActivity list = Robolectric.buildActivity(EdenNotificationActivity.class, started).setup().get();
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        // A RecyclerView creates its row views only when it is laid out, so getChildAt would
        // return null without this.
        rows.layout(0, 0, 1080, 2000);
        assertEquals("YouTube", ((TextView) rows.getChildAt(0).findViewById(R.id.txt_app_name)).getText().toString());
        // Row 1 is the older Netflix message, so the rows are ordered newest first.
        assertEquals("Netflix", ((TextView) rows.getChildAt(1).findViewById(R.id.txt_app_name)).getText().toString());
        rows.getChildAt(0).performClick();
        ConnectedProgram.awaitCommand("app launch 111299001912 DEEP_LINK youtube content-p1003");
    }

    @Test
    public void notificationsTurnedOnWhileListedShowUp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ShadowNotificationManager posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // The list opens with notifications off; the user turns them on in the settings and comes back.
        posted.setNotificationsEnabled(false);
        // setup takes the activity through create, start and resume while notifications are off.
        ActivityController<EdenNotificationActivity> list = Robolectric.buildActivity(EdenNotificationActivity.class).setup();
        list.pause();
        posted.setNotificationsEnabled(true);
        // The resume happens after the setting changes, so the screen sees notifications as on.
        list.resume();

        Robolectric.buildService(GCMIntentService.class).create().get()
                .onMessageReceived(message("Netflix", "11101200001", "Space Station Diaries", "New episode tonight", "content-p1001"));
        // The message is handled after resume, so row 0 shows that the reopened list picks up new
        // arrivals.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = list.get().findViewById(R.id.recycler_view);
        rows.layout(0, 0, 1080, 2000);
        assertEquals("Netflix", ((TextView) rows.getChildAt(0).findViewById(R.id.txt_app_name)).getText().toString());
    }

    /**
     * Builds a message whose data holds only the six keys the service reads, with a local icon
     * address.
     */
    private static RemoteMessage message(String appName, String appId, String title, String message, String appUri) {
        Map<String, String> data = new HashMap<String, String>();
        data.put("icon", "http://127.0.0.1/icon.png");
        data.put("title", title);
        data.put("message", message);
        data.put("appUri", appUri);
        data.put("appId", appId);
        data.put("appName", appName);
        return new RemoteMessage(data);
    }
}
