/*
 * Lists suggestion notifications saved in the "eden_notifications" shared preferences and keeps
 * the list and the stored copy in step. If notifications are disabled, a prompt leads to the app's
 * system settings instead, and the list is built on the next resume once they are enabled. One
 * in-memory list is shared by the adapter, the swipe-to-dismiss callback and a local broadcast
 * receiver. Swipes and "clear all" change both the list and the stored copy, while new
 * notifications from the receiver are only inserted into the list. Tapping an item launches its
 * content on the connected TV and sends a KPI log and an analytics event.
 */
package com.samsung.multiscreen.msf20.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.adapters.eden.EdenNotificationAdapter;
import com.samsung.multiscreen.msf20.analytics.AnalyticsManager;
import com.samsung.multiscreen.msf20.kpi.KpiService;
import com.samsung.multiscreen.msf20.kpi.SmartViewConstants;
import com.samsung.multiscreen.msf20.multiscreen.devices.DeviceManager;
import com.samsung.multiscreen.msf20.multiscreen.eden.EdenTile;
import com.samsung.multiscreen.msf20.multiscreen.providers.EdenProvider;
import com.samsung.multiscreen.msf20.services.GCMIntentService;
import com.samsung.multiscreen.msf20.services.NotificationsUtils;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.views.ResourceUtils;

import java.util.ArrayList;

public class EdenNotificationActivity extends BaseActivity {

    private static final String TAG = EdenNotificationActivity.class.getSimpleName();

    /**
     * Read once when the class loads and used as the bottom gap under every row.
     */
    private static final int MARGIN = ResourceUtils.getDimension(R.dimen.dimen_5dp_w);
    /**
     * This same list is given to the adapter, DismissTouchCallback and NotificationReceiver. It
     * must be changed in place, never replaced, or those three would hold a stale copy.
     */
    private final ArrayList<GCMIntentService.EdenNotification> notifications = new ArrayList<>();
    AnalyticsManager analyticsManager;
    DeviceManager deviceManager;
    private RecyclerView recyclerView = null;
    private TextView clearAll = null;
    private TextView noNotifications = null;
    private LinearLayout notificationsLayout = null;
    private NotificationReceiver notificationReceiver;
    private EdenNotificationAdapter.OnClickCallback onClickCallback;
    /**
     * Guards init so the decoration, touch helper and listeners are attached only once, even when
     * onResume runs many times.
     */
    private boolean initialized = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        deviceManager = DeviceManager.getInstance();
        analyticsManager = AnalyticsManager.getInstance();

        setContentView(R.layout.eden_notification);

        clearAll = (TextView) findViewById(R.id.clear_all_notifications);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        noNotifications = (TextView) findViewById(R.id.no_notifications);
        notificationsLayout = (LinearLayout) findViewById(R.id.notifications);

        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EdenNotificationActivity.this.finish();
            }
        });

        // With notifications disabled, nothing is built and notificationReceiver stays null.
        // onResume retries after the user returns from settings.
        if (!NotificationsUtils.isNotificationEnabled()) {

            notificationsLayout.setVisibility(View.GONE);
            RelativeLayout rl_permission_deny = findViewById(R.id.rl_permission_deny);
            rl_permission_deny.setVisibility(View.VISIBLE);
            Button button_goto_app_settings = findViewById(R.id.button_goto_app_settings);
            button_goto_app_settings.setText(R.string.MAPP_SID_ENABLE_NOTIFICATIONS);
            // Clearing the transformation method shows the label as written instead of the
            // button's default all-caps form.
            button_goto_app_settings.setTransformationMethod(null);
            button_goto_app_settings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startAppInfoActivity();
                }
            });
            TextView tv_title = findViewById(R.id.title);
            tv_title.setText(R.string.MAPP_SID_ALLOW_ACCESS_NOTIFICATIONS);

            TextView tv_message = findViewById(R.id.message);
            tv_message.setText(R.string.MAPP_SID_ALLOW_SEND_WEEKLY_SUGGEST_CONTENT);

        } else {

            // init must run before populateNotifications, because the adapter is created with the
            // onClickCallback that init sets.
            init();
            populateNotifications();

        }

    }

    private void init() {

        initialized = true;

        RelativeLayout rl_permission_deny = findViewById(R.id.rl_permission_deny);
        rl_permission_deny.setVisibility(View.GONE);
        notificationsLayout.setVisibility(View.VISIBLE);

        // ItemDecoration adds MARGIN below each row.
        recyclerView.addItemDecoration(new ItemDecoration());

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);

        // Swiping an item left or right removes it from the list (in DismissTouchCallback) and
        // then, here, from the stored copy.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(
                new DismissTouchCallback(recyclerView, notifications,
                        new DismissTouchCallback.ItemDeletedCallback() {
                            @Override
                            public void onItemDeleted(int position, GCMIntentService.EdenNotification notification) {
                                SharedPreferences preferences = getSharedPreferences("eden_notifications", MODE_PRIVATE);
                                ArrayList<GCMIntentService.EdenNotification> storedNotifications = GCMIntentService.EdenNotification.
                                        getStoredNotifications(preferences);
                                // Only the first stored entry equal to the swiped one is removed.
                                // The break ends the loop straight after the removal, so iteration
                                // never continues over the changed list.
                                for (GCMIntentService.EdenNotification storedNotification : storedNotifications) {
                                    if (storedNotification.equals(notification)) {
                                        storedNotifications.remove(storedNotification);
                                        break;
                                    }
                                }
                                GCMIntentService.EdenNotification.storeNotifications(
                                        preferences, storedNotifications, true);
                                // The label follows the stored count after the delete, so emptying
                                // the list this way greys out "clear all" and shows the empty
                                // message.
                                updateClearAllLabel(storedNotifications.size());
                            }
                        }));

        itemTouchHelper.attachToRecyclerView(recyclerView);

        onClickCallback = new EdenNotificationAdapter.OnClickCallback() {
            @Override
            public void onClick(int position, View view) {
                // The position comes from the adapter, so it indexes the shared list directly.
                GCMIntentService.EdenNotification notification = notifications.get(position);
                // If no device is connected, or the connected device has no EdenProvider, the tap
                // only logs an error.
                if (deviceManager.isConnected()) {
                    EdenProvider edenProvider = deviceManager.getConnectedDevice().getProvider(EdenProvider.class);

                    if (edenProvider != null) {

                        // The tile is built only from the notification's fields: title, deep-link
                        // app id, app name and play URI.
                        EdenTile edenTile = new EdenTile();
                        edenTile.setTitle(notification.contentTitle);
                        edenTile.setDeepLinkAppId(notification.appID);
                        edenTile.setAppName(notification.appMetaName);
                        edenTile.setActionPlayUrl(notification.appURI);

                        // Launch related notification content on TV
                        edenProvider.launchEdenContent(edenTile, false);
                        view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);

                        // KPI
                        KpiService kpiService = KpiService.getInstance();
                        // Produces a log line such as "app=<appID>;t=<current date-time>".
                        StringBuffer logBuffer = new StringBuffer().append("app=" + notification.appID + ";")
                                .append("t=" + kpiService.getCurrentDateTime());
                        kpiService.sendLog(
                                SmartViewConstants.KPI_EVENT.EVENT_NOTIFICATION_LAUNCH.id,
                                SmartViewConstants.KPI_EVENT.EVENT_NOTIFICATION_LAUNCH.name,
                                logBuffer.toString());

                        // Analytics
                        analyticsManager
                                .sendNotificationLaunchEvent(notification.appID, notification.appMetaName,
                                        notification.appURI, notification.contentTitle);

                        Log.d(TAG, "Launching related notification content on TV");
                    } else {
                        Log.e(TAG, "No useful provider associated with device");
                    }
                } else {
                    Log.e(TAG, "Device was not connected");
                }
            }
        };

        clearAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes the whole stored list key and then empties the shared list.
                getSharedPreferences("eden_notifications", MODE_PRIVATE).edit()
                        .remove("notifications").apply();
                int size = notifications.size();
                notifications.clear();
                // The size is read before clear(), so the adapter is told exactly how many rows
                // went away. For example, 3 rows gives a removal of range 0 to 3.
                recyclerView.getAdapter().notifyItemRangeRemoved(0, size);
                updateClearAllLabel(0);
            }
        });

        // Created last, so it only exists once the list is ready. onResume registers it only when
        // it is non-null.
        notificationReceiver = new NotificationReceiver(notifications, recyclerView, this);

    }

    private void startAppInfoActivity() {
        Intent intent = new Intent();

        // Opens the system details screen for this package, where the user can turn notifications
        // on.
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + getPackageName()));

        // Runs in a new task and is kept out of history and recents, so returning lands back here
        // and triggers onResume.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        startActivity(intent);

    }

    /**
     * Zero greys out "clear all" and fades the empty message in from alpha 0 to 1 over 2000 ms.
     * Any other count restores the color and hides the message while keeping its space.
     */
    private void updateClearAllLabel(int size) {
        if (size == 0) {
            clearAll.setTextColor(ContextCompat.getColor(this, R.color.notification_clear_all_disabled));
            noNotifications.clearAnimation();
            noNotifications.setAlpha(0f);
            noNotifications.setVisibility(View.VISIBLE);
            noNotifications.animate().alpha(1f).setDuration(2000);

        } else {
            clearAll.setTextColor(ContextCompat.getColor(this, R.color.notifications_clear_all));
            noNotifications.clearAnimation();
            noNotifications.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Handles the user returning from settings with notifications now enabled. The list is
        // built once, guarded by initialized.
        if (NotificationsUtils.isNotificationEnabled() && !initialized) {
            init();
            populateNotifications();
        }

        // The receiver listens for "notification-event" only while the activity is in the
        // foreground, and is unregistered in onPause.
        if (notificationReceiver != null) {
            LocalBroadcastManager.getInstance(this).registerReceiver(
                    notificationReceiver, new IntentFilter("notification-event"));
        }

    }

    private void populateNotifications() {
        SharedPreferences preferences = getSharedPreferences("eden_notifications", MODE_PRIVATE);

        // Reloads the stored notifications into the shared list in place, keeping the references
        // held by the other objects valid.
        notifications.clear();
        notifications.addAll(GCMIntentService.EdenNotification.getStoredNotifications(preferences));

        // A new adapter is set on every call, so the view always reflects the freshly loaded list.
        EdenNotificationAdapter adapter = new EdenNotificationAdapter(notifications, onClickCallback);

        recyclerView.setAdapter(adapter);

        updateClearAllLabel(notifications.size());
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationReceiver);
    }

    /**
     * Holds the activity's list, RecyclerView and activity, so each received notification goes
     * straight into the visible list.
     */
    private static class NotificationReceiver extends BroadcastReceiver {
        private ArrayList<GCMIntentService.EdenNotification> notifications;
        private RecyclerView recycler;
        private EdenNotificationActivity activity;

        public NotificationReceiver(
                ArrayList<GCMIntentService.EdenNotification> notifications, RecyclerView recycler, EdenNotificationActivity activity) {
            this.notifications = notifications;
            this.recycler = recycler;
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The new notification arrives serialized in the intent under "notification".
            GCMIntentService.EdenNotification notification = (GCMIntentService.EdenNotification) intent.getSerializableExtra("notification");

            // Newest items go at index 0, matching the newest-first order shown at the top.
            notifications.add(0, notification);
            recycler.getAdapter().notifyItemInserted(0);
            // The view scrolls to the new top row only when the user was already at the top.
            // Otherwise the current scroll position is left as it is.
            if (((LinearLayoutManager) recycler.getLayoutManager()).findFirstVisibleItemPosition() == 0) {
                recycler.getLayoutManager().scrollToPosition(0);
            }
            activity.updateClearAllLabel(notifications.size());

        }
    }

    private static class ItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Only the bottom offset is set, so each row has MARGIN below it and none on the other
            // sides.
            outRect.bottom = MARGIN;
        }
    }

    private static class DismissTouchCallback extends ItemTouchHelper.SimpleCallback {
        RecyclerView parent;
        ArrayList<GCMIntentService.EdenNotification> notifications;
        ItemDeletedCallback deleteCallback;

        public DismissTouchCallback(RecyclerView parent,
                                    ArrayList<GCMIntentService.EdenNotification> notifications, ItemDeletedCallback deleteCallback) {
            // Zero drag flags disable reordering. Swipe is allowed in both horizontal directions.
            super(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
            this.parent = parent;
            this.notifications = notifications;
            this.deleteCallback = deleteCallback;
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Returning false refuses any move, so items can never be reordered.
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
            // The adapter position is read before removal, and the same index is used for the
            // list, the adapter notice and the callback.
            int position = viewHolder.getAdapterPosition();
            GCMIntentService.EdenNotification notification = notifications.remove(position);
            parent.removeView(viewHolder.itemView);
            parent.getAdapter().notifyItemRemoved(position);
            // The callback runs after the row is gone from the list, so the activity only has to
            // update the stored copy and the label.
            deleteCallback.onItemDeleted(position, notification);
        }

        public interface ItemDeletedCallback {
            void onItemDeleted(int position, GCMIntentService.EdenNotification notification);
        }
    }

}
