package com.samsung.account.sdk;

import android.os.Bundle;

import com.samsung.account.sdk.ISamsungAccount.SamsungAccountListener;
import com.samsung.account.sdk.model.Event;
import com.samsung.account.sdk.model.SamsungUserInfo;
import com.samsung.account.sdk.util.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Class that delegates call backs to the classes that implement the SamsungAccountListener.
 */
public class SamsungAccountCallBackDelegator {
    /**
     * Only used as the tag for this class's debug log lines.
     */
    public static String LOG_TAG = SamsungAccountCallBackDelegator.class.getSimpleName();
    /**
     * Singleton instance of this class.
     */
    private static SamsungAccountCallBackDelegator sInstance;
    /**
     * The list of login listeners.
     */
    private List<SamsungAccountListener> mLoginListener =
            new CopyOnWriteArrayList<SamsungAccountListener>();

    /**
     * Constructor for the SamsungAccountCallBackDelegator.
     */
    protected SamsungAccountCallBackDelegator() {
    }

    /**
     * Returns the single instance of this class.
     *
     * @return the instance
     */
    protected static synchronized SamsungAccountCallBackDelegator getInstance() {
        // The instance is created on first use; the class-level lock from synchronized stops two
        // threads from each building one.
        if (sInstance == null) {
            sInstance = new SamsungAccountCallBackDelegator();
        }

        return sInstance;
    }

    /**
     * Adds a SamsungAccountListener to this class.
     *
     * @param listener the listener to be registered
     */
    protected void addSamsungAccountListener(SamsungAccountListener listener) {
        Logger.d(LOG_TAG, "addSamsungAccountListener()");
        // Adding, removing and clearing all lock on the list itself, so these three never
        // interleave with each other.
        synchronized (mLoginListener) {
            // Duplicates are kept, so a listener added twice receives every callback twice.
            mLoginListener.add(listener);
        }
    }

    /**
     * Removes a SamsungAccountListener.
     *
     * @param listener the listen to be removed
     */
    protected void removeSamsungAccountListener(SamsungAccountListener listener) {
        synchronized (mLoginListener) {
            // Only the first matching entry is removed, so a listener added twice needs two
            // removals.
            mLoginListener.remove(listener);
        }
    }

    /**
     * Removes all SamsungAccountListeners from this class.
     */
    protected void removeAllListeners() {
        Logger.d(LOG_TAG, "removeAllListeners()");
        synchronized (mLoginListener) {
            // After this, callbacks still fire but reach nobody until a listener is added again.
            mLoginListener.clear();
        }
    }

    /**
     * Propagates the successful login / signup call back to SamsungAccountListeners.
     *
     * @param resultCode  the result of the Samsung login
     * @param samsungUserInfo  the user info of the Samsung account
     * @param requestCode the request code
     */
    protected void onLoginSuccuess(int resultCode, SamsungUserInfo samsungUserInfo,
                                   int requestCode) {
        Logger.d(LOG_TAG, "mLoginListener count = " + mLoginListener.size());
        // Listeners are called in registration order on the caller's thread; if one throws, the
        // later ones miss this event.
        for (SamsungAccountListener loginListener : mLoginListener) {
            loginListener.onSamsungLoginSuccuess(resultCode, samsungUserInfo, requestCode);
        }
    }

    /**
     * Propagates the error call back to SamsungAccountListener.
     *
     * @param resultCode     the result code of the previous call
     * @param errorType      the error type
     * @param errorCode      the error code
     * @param errorString    the error string
     * @param requestCode    the request code
     */
    protected void onLoginFailure(int resultCode, int errorType, String errorCode,
                                  String errorString, int requestCode) {
        for (SamsungAccountListener loginListener : mLoginListener) {
            loginListener.onSamsungLoginFailure(resultCode, errorType, errorCode,
                    errorString, requestCode);
        }
    }

    /**
     * Propagates the login status call back to SamsungAccountListener.
     */
    protected void onLoginLoginProgress() {
        for (SamsungAccountListener loginListener : mLoginListener) {
            loginListener.onSamsungLoginProgress();
        }
    }

    /**
     * Propagates a callback for onReceiveAccessToken.
     *
     * @param requestCode the request code passed in initially to get authentication parameters
     * @param successful  whether the request was successful or not
     * @param data        the bundle containing either the authentication parameters or the error
     */
    protected void onReceiveAccessToken(int requestCode, boolean successful, Bundle data) {
        for (SamsungAccountListener loginListener : mLoginListener) {
            loginListener.onReceiveAccessToken(requestCode, successful, data);
        }
    }

    /**
     * Propagates a callback for onRequestTimedOut.
     */
    protected void onRequestTimedOut() {
        for (SamsungAccountListener loginListener : mLoginListener) {
            loginListener.onRequestTimedOut();
        }
    }

    /**
     * Propagates a callback for onError.
     *
     * @param errorCode the error code
     */
    protected void onError(int errorCode) {
        for (SamsungAccountListener loginListener : mLoginListener) {
            loginListener.onError(errorCode);
        }
    }

    /**
     * Propagates a callback for onUserBackgroundSignIn.
     */
    protected void onUserBackgroundSignIn() {
        for (SamsungAccountListener loginListener : mLoginListener) {
            loginListener.onUserBackgroundSignIn();
        }
    }

    /**
     * Propagates a callback for onUserSignOut.
     */
    protected void onUserSignOut() {
        for (SamsungAccountListener loginListener : mLoginListener) {
            loginListener.onUserSignOut();
        }
    }

    /**
     * Propagates a callback for onUserSignUp.
     */
    protected void onUserSignUp() {
        for (SamsungAccountListener loginListener : mLoginListener) {
            loginListener.onUserSignUp();
        }
    }

    /**
     * Propagates a callback for onEvent.
     *
     * @param event an {@link Event} object containing useful data
     */
    protected void onEvent(Event event) {
        for (SamsungAccountListener loginListener : mLoginListener) {
            // The event is forwarded to onReport; listeners have no method called onEvent.
            loginListener.onReport(event);
        }
    }
}
