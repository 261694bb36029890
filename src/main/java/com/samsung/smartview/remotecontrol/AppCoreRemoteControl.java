/*
 * Sends text and remote-key commands to the TV through the shared AppCoreManager, and turns its TV
 * status messages into keyboard show, hide and sync events for the listener. The constructor
 * prepares the manager's sending thread and then subscribes mEventListener. After that, sendData
 * and sendRemoteCommand hand their work straight to the manager on the caller's thread, with no
 * queue or delay of their own.
 */
package com.samsung.smartview.remotecontrol;

import com.samsung.smartview.app.AppCoreEventListener;
import com.samsung.smartview.AppCoreManager;
import com.samsung.smartview.SmartViewShare;
import com.samsung.smartview.service.emp.impl.plugin.remotecontrol.model.CommandInfo;
import com.samsung.smartviewshare.R;
import com.sec.android.app.qwertyremocon.rccore.REMOCONCODE;
import com.sec.android.app.qwertyremocon.rccore.TvRemoconEventListener;

import java.text.Normalizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppCoreRemoteControl extends BaseRemoteControl {

    private IRemoteEventListener mListener;
    private AppCoreManager mAppCoreManager;

    /**
     * mEventListener is a field initializer, so it is already set when this body subscribes it,
     * even though it is declared further down.
     */
    AppCoreRemoteControl(IRemoteEventListener listener) {
        mListener = listener;
        mAppCoreManager = SmartViewShare.getInstance().getAppcoreManager();
        mAppCoreManager.prepareSendingThread();
        mAppCoreManager.getAppCoreEventProvider().subscribeAppCoreEventListener(mEventListener);
    }

    @Override
    public void sendData(String data) {
        String normalizedString = Normalizer.normalize(data, Normalizer.Form.NFKC);
        // After NFKC folding, every character the pattern matches is dropped; a string made only
        // of such characters becomes empty and is still sent, followed by the input-end signal.
        Pattern unicodeOutliers = Pattern.compile("[\uD83D\uDC00-\uD83D\uDE4F]|" + "[\uD83C\uDF00-\uD83C\uDFFF]|"
                + "[\uD83D\uDE80-\uD83D\uDEFF]|" + "\\u2B07|\\u2B06|\\u2B05|\\u2934|\\u2935|\\u263A", Pattern.CASE_INSENSITIVE
                        | Pattern.UNICODE_CASE);
        Matcher unicodeOutlierMatcher = unicodeOutliers.matcher(normalizedString);
        normalizedString = unicodeOutlierMatcher.replaceAll("");
        if (normalizedString != null) {
            mAppCoreManager.sendData(normalizedString);
            mAppCoreManager.sendKeyInputEnd();
        }
    }

    @Override
    public void sendRemoteCommand(int resid, String operation) {
        // Operation codes: 0 - click, 2 - press, 3 - release
        int operationId = 0;
        if (operation.equalsIgnoreCase(RemoteOperationType.CLICK.getName())) {
            // A click on one of the four arrow keys is sent as a press (2) and other clicks as 0;
            // an operation matching none of the three names also leaves 0, while a null operation
            // throws.
            if (resid == R.id.rc_left || resid == R.id.rc_up || resid == R.id.rc_right || resid == R.id.rc_down) {
                operationId = 2;
            }
        } else if (operation.equalsIgnoreCase(RemoteOperationType.PRESS.getName())) {
            operationId = 2;
        } else if (operation.equalsIgnoreCase(RemoteOperationType.RELEASE.getName())) {
            operationId = 3;
        }

        // The key code is looked up in CommandInfo for this resource id; when no code is found,
        // nothing is sent.
        REMOCONCODE remocon = (REMOCONCODE) CommandInfo.get(resid, 0);
        if (remocon != null) {
            mAppCoreManager.sendRemocon(remocon, operationId);
        }
    }

    private AppCoreEventListener mEventListener = new AppCoreEventListener() {
        @Override
        public void onEvent(int id, Object data) {
            RemoteEvents remoteEvent = null;

            // Only three message kinds map to events; any other id is ignored and the listener is
            // not called.
            switch (TvRemoconEventListener.RCEventID.getMSG(id)) {
                case MSG_TV_STATUS_REMOCON:
                    remoteEvent = RemoteEvents.HIDE_KEYBOARD;
                    break;

                case MSG_TV_STATUS_KEYBOARD:
                    remoteEvent = RemoteEvents.SHOW_KEYBOARD;
                    break;

                case MSG_KEYBOARD_SYNC:
                    remoteEvent = RemoteEvents.SYNC_KEYBOARD;
                    break;

                default:
                    break;
            }
            if (remoteEvent != null && mListener != null) {
                mListener.onRemoteEvent(remoteEvent, data, null);
            }
        }
    };
}
