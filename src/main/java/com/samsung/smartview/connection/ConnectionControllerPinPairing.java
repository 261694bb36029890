/*
 * Connects to a TV by PIN pairing and turns the pairing controller's close reasons into connection
 * events for the inherited response. The constructor wires a SecurePairingController to the shared
 * pairing service and HTTP client, with PairingListener as its listener. connectToTV sets the TV's
 * URI on MultiScreenController and starts pairing, using the TV's MAC as the device name. With no
 * stored PairingInfo the controller asks the TV to show a PIN; otherwise it validates the stored
 * one. The user's PIN entry, cancel and timeout feed back into the same controller, and its
 * answers return through PairingListener.
 */
package com.samsung.smartview.connection;

import android.content.Context;
import android.content.Intent;

import com.samsung.companion.CompanionContext;
import com.samsung.smartview.CompanionHttpClient;
import com.samsung.smartview.CompanionPairingService;
import com.samsung.smartview.MultiScreenController;
import com.samsung.smartview.SmartViewShare;
import com.samsung.smartview.service.SmartViewService;
import com.samsung.smartview.service.pairing.PairingInfo;
import com.sec.android.app.qwertyremocon.rccore.TVINFO;

import java.util.logging.Logger;

/**
 * Controller define for PinPairing connection.
 * 
 */
public class ConnectionControllerPinPairing extends BaseConnection implements
        CompanionContext {

    private static final String CLASS_NAME = ConnectionControllerPinPairing.class
            .getSimpleName();

    private static final Logger logger = Logger
            .getLogger(ConnectionControllerPinPairing.class
                    .getName());

    /**
     * Pairing data from an earlier pairing, or null. It decides whether connectToTV leads to a PIN
     * being shown or to the saved PIN being validated.
     */
    public PairingInfo mPairingInfo;
    private SecurePairingController mSecurePairingController;
    private static final int ZERO = 0;

    public ConnectionControllerPinPairing(TVINFO tvInfo, boolean autoConnect,
            IConnectionResponse response, PairingInfo pairingInfo) {
        super(tvInfo, autoConnect, response);
        mPairingInfo = pairingInfo;
        CompanionPairingService companionPairingService = SmartViewShare.getInstance()
                .getCompanionPairingService();
        CompanionHttpClient httpClient = SmartViewShare.getInstance().getHttpClient();

        SecurePairingControllerListener securePairingControllerListener = new PairingListener();
        // CompanionPairingService is passed in as the controller's PairingService, so every
        // session and pairing request goes through it.
        mSecurePairingController = new SecurePairingController(securePairingControllerListener,
                companionPairingService, httpClient);
    }

    @Override
    public void connectToTV() {

        MultiScreenController.getInstance().setServiceUri2015TV(
                mTVInfo.m_szIP,
                SmartViewShare.getInstance().getContext());
        // m_szMAC fills the controller's udn argument. If the MAC or the IP is null, the
        // controller ends at once with UNKNOWN.
        mSecurePairingController.startPairing(mTVInfo.m_szMAC, mTVInfo.m_szIP,
                mAutoConnect, mPairingInfo);

    }

    private void startSmartViewService() {
        Context context = SmartViewShare.getInstance().getContext();
        // Started only after a SUCCESS close, once the new PairingInfo has been stored in
        // SmartViewShare.
        context.startService(new Intent(context, SmartViewService.class));
    }

    private class PairingListener implements
            SecurePairingControllerListener {

        private final String CLASS_NAME = PairingListener.class
                .getSimpleName();

        private final Logger logger = Logger.getLogger(PairingListener.class
                .getName());

        @Override
        public void onComplete(Object... messages) {
            logger.entering(CLASS_NAME, "onComplete " + messages[ZERO]);
            // messages[0] holds the PairingCloseReason. What messages[1] holds depends on the
            // reason: a PairingInfo for SUCCESS, and the try count for SHOW_PIN_CODE.
            PairingCloseReason pairingCloseReason = (PairingCloseReason) messages[ZERO];
            switch (pairingCloseReason) {
                case SUCCESS:
                    PairingInfo info = ((PairingInfo) messages[1]);
                    // The new pairing data is stored and SmartViewService is started before the
                    // success event, so both are in place when PIN_PAINRING_SUCCESS is handled.
                    SmartViewShare.getInstance().setPairingInfo(info);
                    ConnectionControllerPinPairing.this.startSmartViewService();
                    mConnectionResponse.onComplete(ConnectionEvents.PIN_PAINRING_SUCCESS, info);
                    break;

                case PAIRING_MAX_TRY_COUNT:
                    mConnectionResponse.onComplete(ConnectionEvents.PIN_PAIRING_MAX_TRY_COUNT);
                    break;

                case PAIRING_UNKNOWN_ERROR:
                    mConnectionResponse.onComplete(ConnectionEvents.PIN_PAIRING_UNKNOWN_ERROR);
                    break;

                case PAIRING_TIMEOUT:
                    mConnectionResponse.onComplete(ConnectionEvents.PIN_PAIRING_TIMEOUT);
                    break;

                case PAIRING_RUNNING_ERROR:
                    mConnectionResponse.onComplete(ConnectionEvents.PIN_PAIRING_RUNNING_ERROR);
                    break;

                case UNAVAILABLE:
                    mConnectionResponse.onComplete(ConnectionEvents.PIN_PAIRING_UNAVAILABLE);
                    break;

                case SERVER_NOTSTARTED:
                    mConnectionResponse
                            .onComplete(ConnectionEvents.PIN_PAIRING_SERVER_NOTSTARTED);
                    break;

                case CANCELED:
                    mConnectionResponse.onComplete(ConnectionEvents.PIN_PAIRING_CANCELED);
                    break;

                case SHOW_PIN_CODE:
                    Integer tryCount = (Integer) messages[1];
                    // A count of 0 means this is the first PIN prompt; a higher count means an
                    // earlier PIN was rejected. For example, after two NOT_PAIRED failures the
                    // count is 2, so INCORRECT_PIN_SHOW_PIN_CODE_SCREEN is sent with 2.
                    if (tryCount == ZERO) {
                        logger.fine("SHOW_PIN_CODE_SCREEN tryCount " + tryCount);
                        mConnectionResponse.onComplete(
                                ConnectionEvents.SHOW_PIN_CODE_SCREEN,
                                tryCount);
                    } else {
                        logger.fine("INCORRECT_PIN_SHOW_PIN_CODE_SCREEN tryCount "
                                + tryCount);
                        mConnectionResponse.onComplete(
                                ConnectionEvents.INCORRECT_PIN_SHOW_PIN_CODE_SCREEN,
                                tryCount);
                    }
                    break;

                case TRY_AGAIN:
                    mConnectionResponse.onComplete(ConnectionEvents.PIN_PAIRING_TRY_AGAIN);
                    break;
                case AUTOCONNECT_NOT_SUCCESS:
                    mConnectionResponse
                            .onComplete(ConnectionEvents.PIN_PAIRING_AUTOCONNECT_NOT_SUCCESS);
                    break;

                // Reasons with no case here, such as UNKNOWN, are only logged, and no event
                // reaches the response.
                default:
                    logger.warning("Unhandled Case");
                    break;
            }
            logger.exiting(CLASS_NAME, "onComplete");

        }

    }

    @Override
    public void setPinCode(String pinCode) {
        super.setPinCode(pinCode);
        // mPinCode is read after super.setPinCode has run. The session's result comes back through
        // PairingListener.
        mSecurePairingController.startNewSession(mTVInfo.m_szIP, mPinCode);
    }

    @Override
    public void cancelConnectionProcess() {
        // Stops the running task and drops queued controller work. When auto-connect is on, the
        // controller sends no CANCELED event.
        mSecurePairingController.cancel();
    }

    @Override
    public void cancelPinCodeInput() {
        super.cancelPinCodeInput();
        // The cancel flag is set before a session is started with the current mPinCode. If that
        // session then fails with NOT_PAIRED, the controller ends with CANCELED instead of showing
        // the PIN again.
        mSecurePairingController.setUserCancel(true);
        mSecurePairingController.startNewSession(mTVInfo.m_szIP, mPinCode);
    }

    @Override
    public void cancelConnectionTimeout() {
        super.cancelConnectionTimeout();
        // Ends pairing as PAIRING_TIMEOUT. This also hides the PIN on the TV and comes back
        // through PairingListener as PIN_PAIRING_TIMEOUT.
        mSecurePairingController.endPairing(PairingCloseReason.PAIRING_TIMEOUT);
    }
}
