/*
 * Keeps one process-wide helper that owns a single gamepad control channel to a TV. connect
 * resolves the service again, creates its gamepad control and opens it with a name attribute. The
 * send, status and disconnect methods then act on that stored control, and do nothing (or report
 * not connected) until connect has stored a non-null one. The helper is created lazily under a
 * lock.
 */
package com.samsung.multiscreen.msf20.multiscreen.gamepad;

import android.util.Base64;

import com.samsung.multiscreen.Client;
import com.samsung.multiscreen.GamepadControl;
import com.samsung.multiscreen.Result;
import com.samsung.multiscreen.Service;
import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.utils.Log;

import java.util.HashMap;
import java.util.Map;

public class GamepadControlConnectionHelper {
    public static final String TAG = GamepadControlConnectionHelper.class.getName();
    /**
     * The single helper, created on the first getInstance call and returned from then on.
     */
    private static GamepadControlConnectionHelper instance = null;

    private SmartViewApplication application;
    /**
     * Set only inside connect's success callback, so it stays null until a lookup succeeds; a
     * later connect replaces it, and it becomes null again if the service offers no gamepad
     * control.
     */
    private GamepadControl mGamepadControl;

    /**
     * Synchronized so two first calls cannot build two helpers; once one exists, the app passed on
     * later calls is not used.
     */
    public static synchronized GamepadControlConnectionHelper getInstance(
            SmartViewApplication app) {

        if (instance != null) {
            return instance;
        }

        instance = new GamepadControlConnectionHelper(app);

        return instance;
    }

    private GamepadControlConnectionHelper(SmartViewApplication app) {
        this.application = app;
    }

    /**
     * Looks the service up again by its URI, then opens a gamepad channel on it. The callback gets
     * onError(null) when the TV offers no gamepad control. A failed lookup is logged and passed to
     * the callback's onError.
     */
    public void connect(final Service service, final Result<Client> callback) {
        Service.getByURI(service.getUri(), new Result<Service>() {

            public void onSuccess(Service service) {
                Log.d(TAG, "success while connecting to tv");
                mGamepadControl = service.createGamepadControl();

                if (mGamepadControl == null) {
                    Log.d(TAG, "remote control feature is not supported");
                    callback.onError(null);
                    return;
                }

                mGamepadControl.setDebug(true);

                // The name is sent Base64-encoded with NO_WRAP so the value carries no line
                // breaks; getBytes() uses the platform default charset.
                Map<String, String> attributes = new HashMap<>();
                attributes.put("name",
                        Base64.encodeToString("My device".getBytes(),
                                Base64.NO_WRAP));

                // The caller's callback receives the outcome of opening the channel directly.
                mGamepadControl.connect(attributes, callback);
            }

            public void onError(com.samsung.multiscreen.Error error) {
                Log.d(TAG, "error while connecting to tv");
                callback.onError(error);
            }
        });
    }

    /**
     * Dropped silently while no control has been created.
     */
    public void sendGamepadKey(GamepadControl.keyValue keyvalue,GamepadControl.keyEventTypes eventType,int repeat){
        if (mGamepadControl != null) {
            mGamepadControl.sendGamepadKey(keyvalue, eventType, repeat);
        }
    }

    public void sendGamepadMove(GamepadControl.keyEventTypes eventType ,int x,int y){
        if (mGamepadControl != null) {
            mGamepadControl.sendGamepadMove(eventType, x, y);
        }
    }

    /**
     * False until a connect has stored a control; after that it reports the control's own state.
     */
    public boolean isConnected(){
        if (mGamepadControl == null) {
            return false;
        }
        return mGamepadControl.isConnected();
    }

    /**
     * The control object is kept, so isConnected afterwards reflects whatever state it reports.
     */
    public void disconnect(){
        if (mGamepadControl != null) {
            mGamepadControl.disconnect();
        }
    }
}
