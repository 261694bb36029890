/*
 * Runs the pre-2014 remote over the application's AppCoreManager. init registers a receiver for
 * the TV power-off broadcast and subscribes to the manager's events; onDestroy undoes both before
 * the base class's own teardown. Touches on remote views are mapped to key codes through
 * CommandInfo and sent with an operation code. Typed text is normalized, filtered, and then sent
 * with sendData followed by sendKeyInputEnd. TV keyboard events show or hide the keypad and store
 * the TV's text in syncText, which syncKeyboard shows again. Every send is skipped when the
 * application has no AppCoreManager.
 */
package com.samsung.smartview.ui.remotecontrol;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.samsung.smartview.app.AppCoreEventListener;
import com.samsung.smartview.app.AppCoreManager;
import com.samsung.smartview.app.CompanionActivity;
import com.samsung.smartview.service.common.AppEvent;
import com.samsung.smartview.service.emp.impl.plugin.remotecontrol.model.CommandInfo;
import com.samsung.smartview.util.ActivityIntentAction;
import com.samsung.smartviewad.R;
import com.sec.android.app.qwertyremocon.rccore.REMOCONCODE;
import com.sec.android.app.qwertyremocon.rccore.TvRemoconEventListener;

import java.text.Normalizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Remote control for TVs before 2014: keys go as REMOCONCODE through the application's
 * {@link AppCoreManager} (native remote core), keyboard text through its sendData.
 */
public class RemoteControlControllerAppCore extends RemoteControlController {

    /**
     * Prefix for this class's log lines.
     */
    private static final String CLASS_NAME = RemoteControlControllerAppCore.class.getSimpleName();

    /**
     * Null when the application supplies no manager; every use checks for that.
     */
    private AppCoreManager appCoreManager;

    /**
     * The TV's keyboard state: MSG_TV_STATUS_KEYBOARD opens the keypad, MSG_TV_STATUS_REMOCON closes
     * it, MSG_KEYBOARD_SYNC fills it with the TV's text.
     */
    private final AppCoreEventListener appCoreEventListener = new AppCoreEventListener() {
        @Override
        public void onEvent(final int eventId, final Object object) {
            // Events are handled on the UI thread. runOnUiThread runs the block at once if called
            // there and posts it otherwise.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (TvRemoconEventListener.RCEventID.getMSG(eventId)) {
                        case MSG_TV_STATUS_KEYBOARD:
                            if (!ui.isRcKeypadShown()) {
                                ui.showRcKeypad();
                            }
                            break;
                        case MSG_TV_STATUS_REMOCON:
                            if (ui.isRcKeypadShown()) {
                                ui.hideRcKeypad();
                            }
                            break;
                        case MSG_KEYBOARD_SYNC:
                            // Null becomes empty text, so the input area is cleared rather than
                            // given null. The value is kept for syncKeyboard.
                            syncText = object == null ? "" : object.toString();
                            ui.syncInputText(syncText);
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    };

    /**
     * The TV switched off (discovery's broadcast): the remote closes and discovery shows the lost
     * connection, as on the EMP/MSF remote. The launch is posted so it runs after onReceive returns.
     */
    private final BroadcastReceiver powerOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    launchDiscoveryActivity(ActivityIntentAction.DISCONNECT_DEVICE);
                }
            });
        }
    };

    protected RemoteControlControllerAppCore(CompanionActivity activity, RemoteControlUI ui) {
        super(activity, ui);
    }

    @Override
    public void init(Bundle savedInstanceState) {
        logger.info(CLASS_NAME + " init()");
        super.init(savedInstanceState);
        ui.getRcInputArea().setOnEditorActionListener(performDone);
        // Registered here and unregistered in onDestroy, so onDestroy must only follow init.
        // unregisterReceiver throws for a receiver that is not registered.
        activity.registerReceiver(powerOffReceiver, new IntentFilter(AppEvent.TV_POWER_OFF.getFullName()));
        appCoreManager = activity.getCompanionApplication().getAppCoreManager();
        if (appCoreManager != null) {
            // The sending thread is prepared before events are subscribed and any key can be sent.
            appCoreManager.prepareSendingThread();
            appCoreManager.getAppCoreEventProvider().subscribeAppCoreEventListener(appCoreEventListener);
        }
    }

    @Override
    public void onDestroy() {
        activity.unregisterReceiver(powerOffReceiver);
        if (appCoreManager != null) {
            appCoreManager.getAppCoreEventProvider().unSubscribeAppCoreEventListener(appCoreEventListener);
        }
        super.onDestroy();
    }

    @Override
    public void onSingleTouch(View view) {
        sendCommandDirectly(view.getId(), 0);
    }

    @Override
    public void onHoldTouch(View view) {
        // A hold is split into a press (2) here and a release (3) in onHoldTouchRelease.
        sendCommandDirectly(view.getId(), 2);
    }

    @Override
    public void onHoldTouchRelease(View view) {
        sendCommandDirectly(view.getId(), 3);
    }

    /**
     * Sends the key of a remote view id. Operation codes: 0 - click, 2 - press, 3 - release; a click
     * on an arrow key goes as a press, as the TV expects for the D-pad. Ids without a key are
     * dropped.
     */
    public void sendCommandDirectly(int id, int operation) {
        // Example: a tap on rc_up arrives as (rc_up, 0) and is sent with operation 2; a tap on any
        // other key keeps 0.
        if (operation == 0 && (id == R.id.rc_left || id == R.id.rc_up || id == R.id.rc_right || id == R.id.rc_down)) {
            operation = 2;
        }
        // A null code means the view has no key, and the touch is dropped.
        REMOCONCODE code = (REMOCONCODE) CommandInfo.get(id, 0);
        if (code != null && appCoreManager != null) {
            appCoreManager.sendRemocon(code, operation);
        }
    }

    @Override
    public void performDone(String text) {
        if (text == null || appCoreManager == null) {
            return;
        }
        // NFKC folds compatibility forms into their plain forms before filtering; for example, a
        // full-width Ａ becomes A.
        String normalized = Normalizer.normalize(text, Normalizer.Form.NFKC);
        // The pattern is compiled on each call. Matches are deleted, not replaced with anything.
        final Pattern unicodeOutliers = Pattern.compile("[\ud83d\udc00-\ud83d\ude4f]|[\ud83c\udf00-\ud83c\udfff]|[\ud83d\ude80-\ud83d\udeff]|\\u2B07|\\u2B06|\\u2B05|\\u2934|\\u2935|\\u263A", Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
        Matcher matcher = unicodeOutliers.matcher(normalized);
        // The text goes first, then the end of input.
        appCoreManager.sendData(matcher.replaceAll(""));
        appCoreManager.sendKeyInputEnd();
    }

    @Override
    public void syncKeyboard() {
        ui.syncInputText(syncText);
    }
}
