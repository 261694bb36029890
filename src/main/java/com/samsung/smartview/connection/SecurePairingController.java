/*
 * Drives PIN pairing with a TV and reports a close reason, plus data, to its listener.
 * startPairing either asks the TV to show a PIN and then sends a pairing request, or checks a
 * saved PIN with a session request; startNewSession sends a PIN the user typed. Results from the
 * pairing service and the PIN tasks may arrive on other threads. Most are re-posted through a
 * Handler tagged MESSAGE_ID, so state changes and listener calls run on the thread that built the
 * controller, and cancel can drop the ones still queued. NOT_PAIRED failures are counted in
 * tryCount, which limits how often the PIN is shown again.
 */
package com.samsung.smartview.connection;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.samsung.smartview.service.pairing.PairingError;
import com.samsung.smartview.service.pairing.PairingHostType;
import com.samsung.smartview.service.pairing.PairingInfo;
import com.samsung.smartview.service.pairing.PairingService;
import com.samsung.smartview.service.pairing.PairingServiceImpl;
import com.samsung.smartview.service.pairing.PairingTask;
import com.samsung.smartview.service.pairing.SecurePairingCallback;
import com.samsung.smartview.service.pairing.SecurePairingSessionInfo;
import com.samsung.smartview.service.pairing.pin.HidePinTask;
import com.samsung.smartview.service.pairing.pin.PinCallback;
import com.samsung.smartview.service.pairing.pin.ShowPinTask;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.client.HttpClient;

/**
 * 
 * Secure pairing controller. This class is not multithreading safe in case controller use
 * from not android.os.Looper thread throw RuntimeException
 */
public final class SecurePairingController {

    private static final String CLASS_NAME = SecurePairingController.class.getSimpleName();

    /**
     * Show Pin code dialogs max.
     */
    private static final int TRY_COUNT_MAX = 5;

    /**
     * Random message id for main thread handler
     */
    private static final int MESSAGE_ID = 100500;

    /**
     * Logger
     */
    private final Logger logger = Logger.getLogger(SecurePairingController.class.getName());

    /**
     * Number of pin code requests
     */
    private final AtomicInteger tryCount = new AtomicInteger(0);

    /**
     * Main thread message handler.
     */
    private final Handler handler = new Handler();

    /**
     * Service for communicating wit server
     */
    private final PairingService pairingService;

    /**
     * Secure pairing callback
     */
    private final SecurePairingControllerListener securePairingCallback;

    /**
     * Http client
     */
    private final HttpClient httpClient;

    /**
     * Pin code
     */
    private String pinCode;

    /**
     * Host IP
     */
    private String hostIp;

    /**
     * Host UDN
     */
    private String hostUdn;

    /**
     * volatile variable - validation mode status
     */
    private volatile boolean isValidationTask;

    /**
     * The task from the latest startSession or startPairing call; cancel stops only this one.
     */
    private PairingTask pairingTask;

    /**
     * Set by startPairing. It sets the service timeout, decides whether cancel reports CANCELED,
     * and decides whether a failed validation ends at once.
     */
    private boolean mAutoConnect;

    /**
     * While true, a NOT_PAIRED failure ends pairing with CANCELED instead of showing the PIN
     * again. startPairing does not reset it.
     */
    private boolean userCancel = false;

    /**
     * Sent as the second listener argument by endPairing. It is null until a saved PIN is
     * validated or a pairing succeeds.
     */
    private PairingInfo mPairingInfo;

    /**
     * Create secure pairing controller.
     * 
     * @param callback Secure pairing callback
     * @param pairingService Communication service
     * @param httpClient Http client
     */

    public SecurePairingController(SecurePairingControllerListener callback,
            PairingService pairingService, HttpClient httpClient) {
        // mPairingInfo starts as null, so a close reported before any validation or success
        // carries null data.
        this.pairingService = pairingService;
        securePairingCallback = callback;
        this.httpClient = httpClient;
        mPairingInfo = null;
    }

    /**
     * Check state and starts pairing
     * 
     * @param udn universal device name
     * @param hostIp host ip
     * @param autoConnect autoConnect for PIN paring
     * @param pairingInfo pairingInfo for PIN pairing
     */
    public void startPairing(String udn, String hostIp, boolean autoConnect, PairingInfo pairingInfo) {
        // Both the IP and the device name are required; if either is null, pairing ends at once
        // with UNKNOWN. Otherwise the try count restarts at 0, so each new pairing gets the full
        // TRY_COUNT_MAX attempts.
        if (hostIp != null && udn != null) {
            hostUdn = udn;
            this.hostIp = hostIp;
            tryCount.set(0);
            this.mAutoConnect = autoConnect;
            ((PairingServiceImpl) pairingService).setTimeOut(mAutoConnect);
            // With no saved pairing data, the TV is asked to show a PIN and InnerPinCallback
            // carries on. With saved data, the saved PIN is checked without showing one.
            if (pairingInfo == null) {
                AsyncTask.execute(new ShowPinTask(hostIp, httpClient, new InnerPinCallback()));
            } else {
                validatePin(pairingInfo);
            }
        } else {
            endPairing(PairingCloseReason.UNKNOWN);
        }
    }

    /**
     * Cancel pairing
     */
    public void cancel() {
        logger.entering(CLASS_NAME, "cancel");
        logger.fine("canceling pairing...");
        if (pairingTask != null) {
            pairingTask.cancel();
        }
        // Drops every callback already queued under MESSAGE_ID, so no result posted before the
        // cancel reaches the listener.
        handler.removeMessages(MESSAGE_ID);
        // With auto-connect on, cancel is silent: the task is stopped, but the listener gets no
        // CANCELED.
        if (!mAutoConnect) {
            endPairing(PairingCloseReason.CANCELED);
        }
        logger.exiting(CLASS_NAME, "cancel");
    }

    /**
     * End pairing with status and call callback.
     * 
     * @param status Show to user
     */
    public void endPairing(PairingCloseReason status) {
        // The PIN on the TV is hidden for every reason except PAIRING_RUNNING_ERROR. The listener
        // then gets the reason and the current mPairingInfo, which may be null.
        if (status != PairingCloseReason.PAIRING_RUNNING_ERROR) {
            AsyncTask.execute(new HidePinTask(hostIp, httpClient));
        }
        securePairingCallback.onComplete(status, mPairingInfo);
    }

    /***
     * Validate pin
     * 
     * @param pairingInfo
     */
    private void validatePin(PairingInfo pairingInfo) {
        logger.entering(CLASS_NAME, "validatePin", pairingInfo);
        // The saved data is kept as mPairingInfo before the request is sent, so a failure reported
        // through endPairing still carries it.
        mPairingInfo = pairingInfo;
        isValidationTask = true;
        pinCode = pairingInfo.getPinCode();
        pairingTask = pairingService.startSession(hostIp, PairingHostType.GOLF_P, pairingInfo.getPinCode(),
                new ValidationSecurePairingCallback());
    }

    /**
     * Try start new secure pairing session
     * 
     * @param hostIp Target host ip
     */
    public void startNewSession(String hostIp, String pinCode) {
        this.pinCode = pinCode;
        // The PIN is stored before the request so that InnerSecurePairingCallback can put it into
        // the new PairingInfo on success.
        pairingTask = pairingService.startSession(hostIp, PairingHostType.GOLF_P, pinCode,
                new InnerSecurePairingCallback());
    }

    /**
     * Try start new secure pairing
     * 
     * @param hostIp Target host ip
     */
    private void startNewPairing(String hostIp) {
        // Requests pairing without a PIN. The answer arrives in InnerSecurePairingCallback, where
        // a success with null session info becomes SHOW_PIN_CODE.
        pairingTask = pairingService.startPairing(hostIp, PairingHostType.GOLF_P,
                new InnerSecurePairingCallback());
    }

    /***
     * User canceled PIN Pairing.
     * 
     * @param userCancel boolean
     */
    public void setUserCancel(boolean userCancel) {
        this.userCancel = userCancel;
    }

    /**
     * Inner pin callback
     */
    private class InnerPinCallback implements PinCallback {

        @Override
        public void onSuccess() {
            // Posted to the handler with MESSAGE_ID, so the follow-up pairing request starts on
            // the handler's thread and can still be dropped by cancel.
            Runnable action = new Runnable() {
                public void run() {
                    logger.entering(CLASS_NAME, "InnerPinCallback:onSuccess");
                    startNewPairing(hostIp);
                }
            };
            Message message = Message.obtain(handler, action);
            message.what = MESSAGE_ID;
            message.sendToTarget();
        }

        @Override
        public void onFail(final PairingError cause) {
            Runnable action = new Runnable() {
                public void run() {
                    logger.entering(CLASS_NAME, "InnerPinCallback:onFail", cause);
                    // Maps failures to show the PIN. RUNNING becomes PAIRING_RUNNING_ERROR, which
                    // also skips hiding the PIN. OTHER becomes UNAVAILABLE, SERVER_NOTSTARTED
                    // passes through, and anything else becomes PAIRING_UNKNOWN_ERROR.
                    switch (cause) {
                        case RUNNING:
                            endPairing(PairingCloseReason.PAIRING_RUNNING_ERROR);
                            break;
                        case OTHER:
                            endPairing(PairingCloseReason.UNAVAILABLE);
                            break;
                        case SERVER_NOTSTARTED:
                            endPairing(PairingCloseReason.SERVER_NOTSTARTED);
                            break;
                        default:
                            logger.logp(Level.WARNING, CLASS_NAME, "InnerPinCallback",
                                    "Unhandled case", cause);
                            endPairing(PairingCloseReason.PAIRING_UNKNOWN_ERROR);
                            break;
                    }
                }
            };
            Message message = Message.obtain(handler, action);
            message.what = MESSAGE_ID;
            message.sendToTarget();
        }
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Inner secure pairing callback with internal logic for retry and auto pin show
     */
    private final class InnerSecurePairingCallback implements SecurePairingCallback {

        private final String CLASS_NAME = InnerSecurePairingCallback.class
                .getSimpleName();

        private final Logger logger = Logger
                .getLogger(InnerSecurePairingCallback.class
                        .getName());

        @Override
        public void onSuccess(final SecurePairingSessionInfo pairingInfo) {
            logger.entering(CLASS_NAME, "onSuccess " + pairingInfo);
            // A success with no session info asks for a PIN: the listener gets SHOW_PIN_CODE with
            // the current try count, and a count of 0 marks the first prompt. This call goes to
            // the listener directly rather than through the handler.
            if (pairingInfo == null) {
                securePairingCallback.onComplete(PairingCloseReason.SHOW_PIN_CODE, tryCount.get());
                return;
            } else {
                Runnable action = new Runnable() {
                    public void run() {
                        logger.entering(CLASS_NAME, "InnerSecurePairingCallback:onSuccess");
                        // Builds the result from the device name, the PIN that was sent and the
                        // session info, then ends with SUCCESS, which also hides the PIN on the
                        // TV.
                        mPairingInfo = new PairingInfo(hostUdn, pinCode, pairingInfo);
                        endPairing(PairingCloseReason.SUCCESS);
                    }
                };
                Message message = Message.obtain(handler, action);
                message.what = MESSAGE_ID;
                message.sendToTarget();
            }
            logger.exiting(CLASS_NAME, "onSuccess");
        }

        @Override
        public void onFail(final PairingError pairingError) {
            logger.entering(CLASS_NAME, "onFail " + pairingError);
            Runnable action = new Runnable() {
                public void run() {
                    logger.entering(CLASS_NAME, "InnerSecurePairingCallback:onFail",
                            pairingError);
                    switch (pairingError) {
                        case NOT_PAIRED:
                            // Worked case: tryCount starts at 0 and each rejected PIN adds one.
                            // Failures 1 to 4 start a new ShowPinTask. The fifth failure makes the
                            // count equal TRY_COUNT_MAX and ends with PAIRING_MAX_TRY_COUNT. A
                            // user cancel takes precedence over both.
                            if (userCancel) {
                                endPairing(PairingCloseReason.CANCELED);
                            } else if (tryCount.incrementAndGet() != TRY_COUNT_MAX) {
                                AsyncTask.execute(new ShowPinTask(hostIp,
                                        httpClient,
                                        new InnerPinCallback(), false));
                            } else {
                                endPairing(PairingCloseReason.PAIRING_MAX_TRY_COUNT);
                            }
                            break;
                        case OTHER:
                            // OTHER maps to PAIRING_UNKNOWN_ERROR here, while unlisted errors end
                            // with UNKNOWN.
                            endPairing(PairingCloseReason.PAIRING_UNKNOWN_ERROR);
                            break;
                        case SERVER_NOTSTARTED:
                            endPairing(PairingCloseReason.SERVER_NOTSTARTED);
                            break;

                        default:
                            logger.logp(Level.WARNING, CLASS_NAME, "InnerSecurePairingCallback",
                                    "Unhandled case", pairingError);
                            endPairing(PairingCloseReason.UNKNOWN);
                            break;
                    }
                }
            };
            Message message = Message.obtain(handler, action);
            message.what = MESSAGE_ID;
            message.sendToTarget();
            logger.exiting(CLASS_NAME, "onFail");
        }
    }

    /**
     * Validation secure pairing callback with internal logic for retry and auto pin show
     */
    private final class ValidationSecurePairingCallback implements SecurePairingCallback {

        @Override
        public void onSuccess(final SecurePairingSessionInfo pairingInfo) {
            logger.fine("Pin is up to date");
            isValidationTask = false;
            Runnable action = new Runnable() {
                public void run() {
                    // A valid saved PIN is reported as SUCCESS straight to the listener, bypassing
                    // endPairing, so no HidePinTask runs. The PIN kept is the saved one.
                    mPairingInfo = new PairingInfo(hostUdn, pinCode, pairingInfo);
                    securePairingCallback.onComplete(PairingCloseReason.SUCCESS, mPairingInfo);

                }
            };
            Message message = Message.obtain(handler, action);
            message.what = MESSAGE_ID;
            message.sendToTarget();
        }

        @Override
        public void onFail(final PairingError pairingError) {
            // With auto-connect on, any failure ends at once with AUTOCONNECT_NOT_SUCCESS. The
            // call is made directly rather than posted, and no PIN is shown.
            if (mAutoConnect) {
                endPairing(PairingCloseReason.AUTOCONNECT_NOT_SUCCESS);
            } else {
                Runnable action = new Runnable() {
                    public void run() {
                        logger.entering(CLASS_NAME, "ValidationSecurePairingCallback:onFail",
                                pairingError);
                        // Without auto-connect, only SERVER_NOTSTARTED ends pairing. Any other
                        // failure falls back to showing a new PIN, and InnerPinCallback carries on
                        // as in a fresh pairing.
                        switch (pairingError) {
                            case SERVER_NOTSTARTED:
                                endPairing(PairingCloseReason.SERVER_NOTSTARTED);
                                break;
                            default:
                                logger.fine("Pin is not up to date");
                                AsyncTask.execute(new ShowPinTask(hostIp,
                                        httpClient, new InnerPinCallback()));
                                break;
                        }
                    }
                };
                isValidationTask = false;
                Message message = Message.obtain(handler, action);
                message.what = MESSAGE_ID;
                message.sendToTarget();
            }
        }
    }
}
