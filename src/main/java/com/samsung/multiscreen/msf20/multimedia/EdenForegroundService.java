/*
 * Runs a started service that moves itself to the foreground in onCreate, posting an ongoing
 * notification under a fixed id. onBind returns null, so clients cannot bind to it. Tapping the
 * notification fires a PendingIntent that opens EdenForegroundActivity.
 */
package com.samsung.multiscreen.msf20.multimedia;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.samsung.multiscreen.msf20.R;

public class EdenForegroundService extends Service {
    /**
     * This is the notification id used by both startForeground calls. Android rejects an id of 0
     * here.
     */
    public static final int FOREGROUNDSERVICE_ID = 1337;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Intent intentApplication = new Intent(this, EdenForegroundActivity.class);

        PendingIntent pi = PendingIntent.getActivity(this, 0, intentApplication, 0);

        // SDK_INT above 23 means API 24 or later. That branch sets no content title, while older
        // versions get the title "Smart View".
        if (Build.VERSION.SDK_INT > 23) { // Android 7+
            startForeground(FOREGROUNDSERVICE_ID, new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_stat_notify)
                    .setContentText(getResources().getText(R.string.MAPP_SID_SMART_VIEW_IS_RUNNING))
                    .setContentIntent(pi)
                        .build());
        } else {
            startForeground(FOREGROUNDSERVICE_ID, new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_stat_notify)
                    .setContentTitle("Smart View")
                    .setContentText(getResources().getText(R.string.MAPP_SID_SMART_VIEW_IS_RUNNING))
                    .setContentIntent(pi)
                    .build());
        }
    }
}
