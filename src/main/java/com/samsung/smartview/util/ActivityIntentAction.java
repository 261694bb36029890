/*
 * Enumerates app-internal intent actions. Each constant maps to the string
 * com.samsung.companion.activity. followed by its own name. The enum can look a constant up from
 * that string and can build an explicit Intent carrying it.
 */
package com.samsung.smartview.util;

import android.content.Context;
import android.content.Intent;

public enum ActivityIntentAction {
	EMPTY_STATE,
    CHANGE_TV,
	DISCONNECT_DEVICE,
	SERVERNOTSTARTED,
    START_HOME,
    NETWORK_TOGGLE,
    PAIRING_SUCCESS,
    PAIRING_MAX_TRY_COUNT,
    PAIRING_TIMEOUT,
    PAIRING_UNKNOWN_ERROR,
    PAIRING_RUNNING_ERROR,
    PAIRING_UNAVAILABLE;

    private final String action;

    private ActivityIntentAction() {
        // For example, PAIRING_TIMEOUT becomes com.samsung.companion.activity.PAIRING_TIMEOUT.
        this.action = "com.samsung.companion.activity." + name();
    }

    /**
     * Scans values() in order. A null or unknown string matches nothing and yields null, not
     * EMPTY_STATE.
     */
    public static ActivityIntentAction getAction(String action) {
        for (ActivityIntentAction a : values()) {
            if (a.action.equals(action)) {
                return a;
            }
        }

        return null;
    }

    public String getActionName() {
        return action;
    }

    public Intent getIntentForAction(Context packageContext, Class<?> activity) {
        // Explicit intent aimed at the given activity class. It carries the enum's action string
        // so the receiver can map it back through getAction.
        Intent intent = new Intent(packageContext.getApplicationContext(), activity);
        intent.setAction(action);
        return intent;
    }
    
}
