/*
 * Connects to a TV through the MultiScreen SDK in two asynchronous stages and reports each outcome
 * to the inherited connection response. connectToTV stores the TV's URI and serviceCallback on the
 * shared MultiScreenController and asks it to set up the service. When that succeeds, a worker
 * thread opens the remote-control channel with mCallBack, and mCallBack's result becomes the final
 * success or error event. One MSF2016TVService, built in the constructor, supplies the
 * remote-control listener, is told of each channel result, is published through SmartViewShare on
 * success, and is shut down by disconnect.
 */
package com.samsung.smartview.connection;

import com.samsung.multiscreen.Client;
import com.samsung.multiscreen.Error;
import com.samsung.multiscreen.RemoteControl;
import com.samsung.multiscreen.Result;
import com.samsung.multiscreen.Service;
import com.samsung.smartview.MultiScreenController;
import com.samsung.smartview.SmartViewShare;
import com.samsung.smartview.remotecontrol.IRemoteChannelListener;
import com.samsung.smartview.service.msf.MSF2016TVService;
import com.sec.android.app.qwertyremocon.rccore.TVINFO;

import java.util.logging.Logger;

/**
 * Controller define for MSF connection.
 * 
 */
public class ConnectionControllerMSF extends BaseConnection {

    private static final String CLASS_NAME = ConnectionControllerMSF.class.getSimpleName();

    private static final Logger logger = Logger.getLogger(ConnectionControllerMSF.class
            .getName());

    /**
     * Builds the MSF2016TVService here so that both callbacks and disconnect work on the same
     * instance. It also gives the service the shared app cache.
     */
    public ConnectionControllerMSF(TVINFO tvInfo, boolean autoConnect,
            IConnectionResponse response) {
        super(tvInfo, autoConnect, response);
        msf2016TVService = new MSF2016TVService();
        msf2016TVService.setAppCache(SmartViewShare.getInstance().getAppCache());
    }

    @Override
    public void connectToTV() {

        // The URI and serviceCallback are stored on the shared MultiScreenController before
        // setService runs. The outcome comes back through serviceCallback, not from this method.
        MultiScreenController.getInstance().setServiceUri(mTVInfo, mTVInfo.m_szIP,
                SmartViewShare.getInstance().getContext());
        MultiScreenController.getInstance().setServiceCallback(serviceCallback);
        MultiScreenController.getInstance().setService();

    }

    @Override
    public void setRemoteChannelListener(IRemoteChannelListener mListener) {
        MultiScreenController.getInstance().setRemoteControlChannelListener(mListener);
    }

    @Override
    public void disconnect() {
        // Only the MSF2016TVService is shut down here; the MultiScreenController settings made in
        // connectToTV are left as they are.
        msf2016TVService.shutDown();
    }

    private Result<Service> serviceCallback = new Result<Service>() {

        @Override
        public void onError(Error error) {
            logger.entering(CLASS_NAME, "onError");
            logger.warning("Error!! Service.getByURI" + error);
            // Setting up the service failed, so no remote-control attempt is made and the caller
            // gets only MSF_SERVICE_NOT_AVAILABLE.
            mConnectionResponse.onComplete(ConnectionEvents.MSF_SERVICE_NOT_AVAILABLE);

        }

        @Override
        public void onSuccess(Service service) {
            logger.entering(CLASS_NAME, "onSuccess");

            // Start new thread to connect remote control.
            Thread mRunnable = new Thread(new Runnable() {

                @Override
                public void run() {

                    // set the listener of the remote control
                    RemoteControl.OnRemoteControlListener listener = msf2016TVService
                            .getOnRemoteControlListener();
                    // This runs on the thread started in onSuccess, so the SDK callback returns
                    // without waiting for it. A false return ends the attempt with
                    // MSF_REMOTECONTROL_NOT_AVAILABLE. A true return leaves the outcome to
                    // mCallBack.
                    boolean ret = MultiScreenController.getInstance().initializeMSFRemoteControl(
                            mCallBack, listener,
                            mTVInfo);
                    logger.fine(CLASS_NAME + "initializeMSFRemoteControl returned " + ret);
                    if (!ret) {
                        logger.warning("Failed to connect");
                        mConnectionResponse.onComplete(ConnectionEvents.MSF_REMOTECONTROL_NOT_AVAILABLE);
                    }

                }
            });

            mRunnable.start();
            logger.exiting(CLASS_NAME, "onSuccess");

        }
    };

    private Result<Client> mCallBack = new Result<Client>() {

        @Override
        public void onSuccess(Client client) {

            logger.info(CLASS_NAME + " onSuccess ");
            // Publishes the connected service through SmartViewShare before the success event is
            // sent, so it is already set when MSF_TV_CONNECT_SUCCESS is handled.
            SmartViewShare.getInstance().setMSF2016TVService(msf2016TVService);

            msf2016TVService.onSuccess();
            mConnectionResponse.onComplete(ConnectionEvents.MSF_TV_CONNECT_SUCCESS);
        }

        @Override
        public void onError(Error error) {

            logger.warning(CLASS_NAME + " >> onError : " + error);
            msf2016TVService.onError(error);
            // After an error the shared controller's service is reset. The error's message then
            // picks the event: an exact, case-sensitive "Access denied" or "Timeout" gets its own
            // event. Anything else, including a null error, gets MSF_REMOTECONTROL_UNKNOWN_ERROR.
            MultiScreenController.getInstance().resetService();

            if (error != null && error.getMessage().equals("Access denied")) {

                mConnectionResponse
                        .onComplete(ConnectionEvents.MSF_REMOTECONTROL_ACCESS_DENIED_ERROR);
            }

            else if (error != null && error.getMessage().equals("Timeout")) {

                mConnectionResponse.onComplete(ConnectionEvents.MSF_REMOTECONTROL_TIMEOUT_ERROR);
            } else {

                mConnectionResponse.onComplete(ConnectionEvents.MSF_REMOTECONTROL_UNKNOWN_ERROR);
            }
        }
    };

    private MSF2016TVService msf2016TVService;

    /**
     * Hands the token straight to the shared MultiScreenController; this class keeps no copy.
     */
    @Override
    public void setToken(String token) {
        // Set token to be available in SDK
        MultiScreenController.getInstance().setSecToken(token);
    }

}
