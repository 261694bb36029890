/*
 * Android service that connects to the TV for remote control each time it is started, and hands
 * that connection to bound clients. onStartCommand builds a socket.io URL from the shared TV IP.
 * It adds a pairing secure context when the stored session is in secure mode, then replaces any
 * earlier RestEmpService and its start task with a fresh one carrying both plugins. StartTask runs
 * init off the main thread and, if that succeeds, sends a device-UID request. Clients reach the
 * current RestEmpService through MyBinder and getRestEmpService, and onDestroy cancels the task
 * and shuts the service down.
 */
package com.samsung.smartview.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.samsung.smartview.CompanionHttpClient;
import com.samsung.smartview.SmartViewShare;
import com.samsung.smartview.remotecontrol.IRemoteEventListener;
import com.samsung.smartview.service.common.AppCache;
import com.samsung.smartview.service.common.EventSender;
import com.samsung.smartview.service.emp.impl.common.RestEmpService;
import com.samsung.smartview.service.emp.impl.plugin.nnavi.NNaviOperation;
import com.samsung.smartview.service.emp.impl.plugin.nnavi.NNaviPlugin;
import com.samsung.smartview.service.emp.impl.plugin.remotecontrol.RemoteControlPlugin;
import com.samsung.smartview.service.emp.spi.secure.PairingSecureContext;
import com.samsung.smartview.service.emp.spi.socket.client.WebSocketClientImpl;
import com.samsung.smartview.service.pairing.PairingInfo;
import com.samsung.smartview.service.pairing.PairingService;
import com.samsung.smartview.websocket.io.spi.SocketIo;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Logger;

public class SmartViewService extends Service {
    private static final String CLASS_NAME = SmartViewService.class.getSimpleName();
    private static final Logger logger = Logger.getLogger(SmartViewService.class
            .getName());
    /**
     * The TV IP from SmartViewShare fills %1$s as the host; the port stays fixed at 8000 and the
     * path is constant.
     */
    private static final String WEB_SOCKET_URL_PATTERN = "http://%1$s:8000/com.samsung.companion";
    /**
     * Self reference returned by MyBinder.getService; it is set in onCreate and cleared in
     * onDestroy, so a binder kept after destruction hands out null.
     */
    private SmartViewService mService;
    private IBinder mBinder;

    private RestEmpService mRestEmpService;
    /**
     * The last started StartTask, kept so that a later start command or onDestroy can cancel it
     * while init is still running.
     */
    private AsyncTask   mStartTask;

    @Override
    public void onCreate() {
        logger.entering(CLASS_NAME, "onCreate");
        super.onCreate();

        mService    = this;
        mBinder     = new MyBinder();

        logger.exiting(CLASS_NAME, "onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        logger.entering(CLASS_NAME, "onStartCommand");

        // Stays null only when the URL is malformed, and in that case the method returns before
        // the client is used.
        WebSocketClientImpl webSocketClient =null;
        try {
            SocketIo socketIo = new SocketIo(new URL(String.format(WEB_SOCKET_URL_PATTERN, SmartViewShare.getInstance().getTvInfo().m_szIP)));
            PairingInfo pairingInfo = SmartViewShare.getInstance().getPairingInfo();
            // Secure mode is checked only when pairing info exists; with no pairing info the
            // socket is built without a secure context.
            if (pairingInfo != null && pairingInfo.getSessionInfo().isSecureMode()) {
                PairingService    pairingService=SmartViewShare.getInstance().getCompanionPairingService();
                socketIo.setSecureContext(new PairingSecureContext(pairingInfo, pairingService.getSecurePairingApi()));
            }
            webSocketClient= new WebSocketClientImpl(socketIo);
        } catch (MalformedURLException e) {
            // On a malformed URL this start is abandoned and any existing RestEmpService is left
            // running untouched.
            e.getMessage();
            logger.exiting(CLASS_NAME, "onStartCommand");
            return Service.START_NOT_STICKY;
        }

        RemoteControlPlugin remoteControlPlugin = new RemoteControlPlugin();
        NNaviPlugin nniviPlugin = new NNaviPlugin();
        final CompanionHttpClient httpClient = SmartViewShare.getInstance().getHttpClient();

        // cancel(true) interrupts the thread still running the earlier init before that service is
        // shut down below; a cancelled task gets no onPostExecute, so it sends no UID request.
        if (mStartTask != null && mStartTask.getStatus() == AsyncTask.Status.RUNNING)
        {
            mStartTask.cancel(true);
        }
        if (mRestEmpService != null)
        {
            // Shutdown clears the old service's listeners, so clients subscribed to it must
            // subscribe again to the replacement.
            mRestEmpService.shutdown();
        }

        mRestEmpService = new RestEmpService();
        mRestEmpService.setAppCache(new AppCache());
        mRestEmpService.setWebSocketClient(webSocketClient);
        // new Handler() binds to the looper of the calling thread; onStartCommand runs on the main
        // thread, so listener callbacks posted by RestEmpService run there.
        mRestEmpService.setHandler(new Handler());
        mRestEmpService.setHttpClient(httpClient);
        // addPlugin returns the service, which allows the chain; both plugins must be added before
        // init copies them into the message handler.
        mRestEmpService.addPlugin(remoteControlPlugin).addPlugin(nniviPlugin);
        // The returned task is stored so the next start or onDestroy can cancel it.
        mStartTask = new StartTask().execute();
        logger.exiting(CLASS_NAME, "onStartCommand");
        // START_NOT_STICKY: the system does not recreate the service after killing it, so a new
        // start command is needed to reconnect.
        return Service.START_NOT_STICKY;
    }

    /**
     * Runs init on a background thread so the HTTP start request and the socket open stay off the
     * main thread.
     */
    private class StartTask extends AsyncTask<Void, Void, Boolean>
    {
        private final String    CLASS_NAME   = StartTask.class.getSimpleName();
        private final Logger    logger       = Logger.getLogger(StartTask.class.getName());

        @Override
        protected Boolean doInBackground(Void... voids)
        {
            logger.fine(CLASS_NAME + " doInBackground ENTRY");

            boolean isInitSuccessful = false;
            try
            {
                // Any exception from init, including an interrupt caused by cancel(true), is
                // printed and turned into a false result.
                isInitSuccessful = mRestEmpService.init();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            return isInitSuccessful;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean)
        {
            super.onPostExecute(aBoolean);
            logger.entering(CLASS_NAME, "onPostExecute");
            // Runs on the main thread. The value is never null because doInBackground returns a
            // boxed primitive, and only a successful init triggers the UID query.
            if (aBoolean)
            {
                logger.fine("onPostExecute : aBoolean");
                // The reply comes back as a common response that handleNNaviOperation uses to set
                // the UID on RemoteControlPlugin; if CONNECT has not arrived yet, send queues it.
                mRestEmpService.send(NNaviOperation.GET_DEVICE_UID.onEvent());
            }

            logger.exiting(CLASS_NAME, "onPostExecute");
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        logger.entering(CLASS_NAME, "onBind");

        logger.exiting(CLASS_NAME, "onBind");
        // Null after onDestroy has run.
        return mBinder;
    }

    public class MyBinder extends Binder {
        public SmartViewService getService() {
            logger.entering("MyBinder", "getService");

            logger.exiting("MyBinder", "getService");
            return mService;
        }
    }

    /**
     * Returns whichever RestEmpService the last start created; it is null before the first start
     * command and after onDestroy.
     */
    public EventSender getRestEmpService() {
        logger.entering(CLASS_NAME, "getRestEmpService");
        logger.exiting(CLASS_NAME, "getRestEmpService");
        return mRestEmpService;
    }

    /**
     * Does nothing when no RestEmpService exists yet, so a listener passed in before the first
     * start command is never registered.
     */
    public void subscribeListener(IRemoteEventListener listener) {
        logger.entering(CLASS_NAME, "subscribeListener");
        if (mRestEmpService != null) {
            logger.fine("subscribeListener : mRestEmpService");
            mRestEmpService.subscribeListener(listener);
        }

        logger.exiting(CLASS_NAME, "subscribeListener");
    }

    public void unSubscribeListener(IRemoteEventListener listener) {
        logger.entering(CLASS_NAME, "unSubscribeListener");
        if (mRestEmpService != null) {
            logger.fine("unSubscribeListener : mRestEmpService");
            mRestEmpService.unSubscribeListener(listener);
        }
        logger.exiting(CLASS_NAME, "unSubscribeListener");
    }

    @Override
    public void onDestroy() {
        logger.entering(CLASS_NAME, "onDestroy");

        super.onDestroy();

        // Same order as a restart: cancel the running init, then shut down its service.
        if(mStartTask != null && mStartTask.getStatus() == AsyncTask.Status.RUNNING)
        {
            mStartTask.cancel(true);
        }

        if (mRestEmpService != null)
        {
            mRestEmpService.shutdown();
        }

        // All references are dropped so a binder held by a client no longer reaches this service
        // or its connection.
        mStartTask      = null;
        mBinder         = null;
        mRestEmpService = null;
        mService        = null;

        logger.exiting(CLASS_NAME, "onDestroy");
    }
}
