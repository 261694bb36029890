/*
 * Bridges the app's remote-control screens and a TV's remote-control channel from the multiscreen
 * library. After a connection succeeds, onSuccess takes the RemoteControl, installs the callback
 * listener and a single-thread executor, and copies the TV's current touch and IME state into the
 * AppCache. TV callbacks then update the cache and fields and are reposted through the Handler, so
 * each subscribed IRemoteEventListener is called on that Handler's thread. Outgoing input goes the
 * other way: mouse moves and clicks are queued on the executor, while send turns an Event into a
 * key, text or input-end call, with password text posted over HTTPS on its own thread. setAppCache
 * must come before onSuccess and before any callback, since both write to mAppCache without a null
 * check.
 */
package com.samsung.smartview.service.msf;

import android.os.Handler;
import android.util.Base64;

import com.pv.util.Log;
import com.samsung.multiscreen.Client;
import com.samsung.multiscreen.RemoteControl;
import com.samsung.multiscreen.RemoteControl.ClickType;
import com.samsung.multiscreen.RemoteControl.InputType;
import com.samsung.multiscreen.RemoteControl.KeyOperation;
import com.samsung.multiscreen.RemoteControl.OnRemoteControlListener;
import com.samsung.multiscreen.Result;
import com.samsung.smartview.MultiScreenController;
import com.samsung.smartview.remotecontrol.IRemoteEventListener;
import com.samsung.smartview.remotecontrol.RemoteEvents;
import com.samsung.smartview.service.common.AppCache;
import com.samsung.smartview.service.common.Event;
import com.samsung.smartview.service.common.EventSender;
import com.samsung.smartview.service.emp.impl.plugin.remotecontrol.RemoteControlOperation;
import com.samsung.smartview.service.emp.impl.plugin.remotecontrol.RemoteControlPNames;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * 
 * Class contains Service implementation for communication with the TV
 * 
 */
public class MSF2016TVService implements EventSender {
    private static final String HTTP_POST = "POST";
    private static final String REMOTECONTROL_IME = "/remoteControl/imeInput/";
    private static final String CLASS_NAME = MSF2016TVService.class.getSimpleName();
    private static final Logger logger = Logger.getLogger(MSF2016TVService.class.getName());
    /**
     * Copy-on-write set, so EventAppCallbackRunnable can iterate on the Handler thread while
     * subscribe and unsubscribe change it from other threads; a listener added twice is stored
     * once and gets each event once.
     */
    private final Collection<IRemoteEventListener> listeners = new CopyOnWriteArraySet<IRemoteEventListener>();
    private AppCache mAppCache;
    /**
     * Mirrors the TV's touch support: set from isTouchEnabled in onSuccess and from the
     * onTouchEnabled callback, and read by getTouchEnabled.
     */
    private boolean mTouchEnabled;
    /**
     * Null until onSuccess and again after resetChannel; the mouse runnables copy it into a local
     * before their null check because the field can be cleared by another thread.
     */
    private RemoteControl mRemoteControl;
    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * constructs this service, and that thread must have one; all listener notifications run
     * there.
     */
    private Handler mHandler;
    /**
     * Last keyboard type reported by the TV, starting at Default; in send it decides whether text
     * goes through sendInputString or the HTTPS password path, and whether the text is masked in
     * the log.
     */
    private InputType keyBoardInputType;
    /**
     * One worker thread, created in onSuccess and shut down by resetChannel; it keeps mouse moves
     * and clicks in submission order and off the caller's thread.
     */
    private ExecutorService executorService;
    /**
     * Static and rebuilt on each construction; if building the SSL context throws, the value stays
     * as it was (null on first use) and sendPasswordString keeps the connection's default factory.
     */
    private static SSLSocketFactory sTvSocketFactory;

    public MSF2016TVService() {
        logger.entering(CLASS_NAME, "MSF2016TVService");
        mTouchEnabled = false;
        mRemoteControl = null;
        mHandler = new Handler();
        keyBoardInputType = InputType.Default;
        // Runs in the constructor so the socket factory exists before any password text can be
        // sent.
        trustAllHosts();
        logger.exiting(CLASS_NAME, "MSF2016TVService");
    }

    private static void trustAllHosts() {
        // Create a trust manager that does not validate certificate chains
        TrustManager[] trustAllCerts = new TrustManager[] { new X509TrustManager() {
            public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                return new java.security.cert.X509Certificate[] {};
            }

            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {

            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {

            }
        } };

        // Keep the all-trusting trust manager for TV connections only
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustAllCerts, new SecureRandom());
            sTvSocketFactory = sslContext.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Steps run in order: the executor stops accepting mouse tasks, the listeners are detached so
     * the TV cannot call back into this object, the channel is disconnected only when isConnected
     * reports true (otherwise the given Result is not passed on), and the field is cleared. With
     * no remote control nothing happens, so a second call does nothing.
     */
    public void resetChannel(Result<Client> disconnect) {
        if (null != mRemoteControl) {

            if (null != executorService) {
                // shutdown rather than shutdownNow, so tasks already queued still run; they read
                // mRemoteControl, which is cleared just below, and skip their send when they find
                // it null.
                executorService.shutdown();
            }

            mRemoteControl.setOnRemoteControlListener(null);
            mRemoteControl.removeAllListeners();

            if (mRemoteControl.isConnected()) {
                mRemoteControl.disconnect(disconnect);
            }

            mRemoteControl = null;
        }
    }

    public void shutDown() {
        logger.entering(CLASS_NAME, "shutDown");

        // Cleared before the reset, and each EventAppCallbackRunnable reads the set when it runs,
        // so runnables already posted to the Handler now reach no one.
        listeners.clear();

        resetChannel(new Result<Client>() {
            @Override
            public void onSuccess(Client client) {
                logger.info("Channel.disconnect() Success: " + client.toString());
            }

            @Override
            public void onError(com.samsung.multiscreen.Error error) {
                logger.warning("Channel.disconnect() Error: " + error.toString());
            }
        });

        logger.exiting(CLASS_NAME, "shutDown");

    }

    @Override
    public boolean getTouchEnabled() {
        logger.entering(CLASS_NAME, "getTouchEnabled mTouchEnabled: " + mTouchEnabled);
        logger.exiting(CLASS_NAME, "getTouchEnabled");
        return mTouchEnabled;
    }

    /**
     * Each callback that changes state writes the AppCache or a field, then posts an
     * EventAppCallbackRunnable so listeners are notified on the Handler's thread rather than the
     * library's callback thread.
     */
    private RemoteControl.OnRemoteControlListener onRemoteControlListener = new RemoteControl.OnRemoteControlListener() {
        @Override
        public void onReady(boolean status) {
            logger.entering(CLASS_NAME, "onReady status: " + status);
            RemoteEvents remoteEvent = RemoteEvents.REMOTE_READY;
            // The cache is written before posting, so a listener reading mAppCache in
            // onRemoteEvent sees the new ready flag.
            mAppCache.setRemoteReady(status);
            mHandler.post(new EventAppCallbackRunnable(remoteEvent, null));
            logger.exiting(CLASS_NAME, "onReady");
        }

        @Override
        public void onTextInputInitiated() {
        }

        @Override
        public void onVoiceAppChange(int state) {

            // VOICE_HIDE doubles as the fallback: a state outside 0 to 3, say 5, matches no case
            // and still posts VOICE_HIDE.
            RemoteEvents remoteEvent = RemoteEvents.VOICE_HIDE;

            switch (state) {
            case 0:
                // "Hide";
                remoteEvent = RemoteEvents.VOICE_HIDE;
                logger.fine("Hide");
                break;
            case 1:
                // "Recording";
                remoteEvent = RemoteEvents.VOICE_RECORDING;
                logger.fine("Recording");
                break;
            case 2:
                // "Processing";
                remoteEvent = RemoteEvents.VOICE_PROCESSING;
                logger.fine("Processing");
                break;
            case 3:
                // "Inactive";
                remoteEvent = RemoteEvents.VOICE_INACTIVE;
                logger.fine("Inactive/Standby");
                break;
            }

            mHandler.post(new EventAppCallbackRunnable(remoteEvent, null));
        }

        @Override
        public void onTouchEnabled(boolean touchEnabled) {
            logger.entering(CLASS_NAME, "onTouchEnabled mTouchEnabled: " + touchEnabled);
            // Not forwarded to listeners; they see the new value only by calling getTouchEnabled.
            mTouchEnabled = touchEnabled;
            logger.exiting(CLASS_NAME, "onTouchEnabled");
        }

        @Override
        public void onKeyboardSync(String text, int caret) {
            // The caret is ignored; only the text is stored, and listeners read it back from
            // mAppCache rather than from the event.
            logger.entering(CLASS_NAME, "onKeyboardSync, text " + text);
            RemoteEvents remoteEvent = RemoteEvents.SYNC_KEYBOARD;
            mAppCache.getCachedKeyBoardParams().setKeyString(text);
            mHandler.post(new EventAppCallbackRunnable(remoteEvent, null));
        }

        @Override
        public void onKeyboardHide() {
            logger.entering(CLASS_NAME, "onKeyboardHide");
            RemoteEvents remoteEvent = RemoteEvents.HIDE_KEYBOARD;
            mAppCache.getCachedKeyBoardParams().setKeyBoardDisplayed(false);
            mHandler.post(new EventAppCallbackRunnable(remoteEvent, null));
        }

        @Override
        public void onKeyboardShow(InputType inputType, int caret) {
            logger.entering(CLASS_NAME, "onKeyboardShow");
            // Stored so the next SEND_KEY_STRING in send is routed by this type; it is also the
            // only event passed to listeners with a non-null inputType.
            keyBoardInputType = inputType;
            RemoteEvents remoteEvent = RemoteEvents.SHOW_KEYBOARD;
            mHandler.post(new EventAppCallbackRunnable(remoteEvent, inputType));
            mAppCache.getCachedKeyBoardParams().setKeyBoardDisplayed(true);
            logger.exiting(CLASS_NAME, "onKeyboardShow");
        }
    };

    /**
     * Holds one event and its input type; run reads the listener set when the Handler executes it,
     * not when it was posted, so subscriptions made in between count.
     */
    private class EventAppCallbackRunnable implements Runnable {

        private final RemoteEvents event;
        private final InputType inputType;

        private EventAppCallbackRunnable(RemoteEvents event, InputType inputType) {
            this.event = event;
            this.inputType = inputType;
        }

        @Override
        public void run() {
            for (IRemoteEventListener listener : listeners) {
                listener.onRemoteEvent(event, mAppCache, inputType);
            }
        }
    }

    /**
     * Returns the same listener instance that onSuccess installs on the RemoteControl.
     */
    public OnRemoteControlListener getOnRemoteControlListener() {
        logger.entering(CLASS_NAME, "getOnRemoteControlListener");
        logger.exiting(CLASS_NAME, "getOnRemoteControlListener");
        return onRemoteControlListener;
    }

    /**
     * The main controller's RemoteControl is tried first and the party-mode one only when it is
     * null; if both are null, setOnRemoteControlListener throws NullPointerException before the
     * executor is created.
     */
    public void onSuccess() {
        logger.entering(CLASS_NAME, "onSuccess");
        mRemoteControl = MultiScreenController.getInstance().getRemoteControl();
        // The engine connects through its MultiScreenController, program B through its party-mode one.
        if (mRemoteControl == null) {
            mRemoteControl = com.samsung.smartview.partymode.control.MultiScreenController.getInstance().getRemoteControl();
        }
        mRemoteControl.setOnRemoteControlListener(onRemoteControlListener);
        // Until this line, sendMouseMove and sendMouseClick drop their input because
        // executorService is still null or shut down.
        executorService = Executors.newFixedThreadPool(1);
        checkTouchAndImeStatus();
        logger.exiting(CLASS_NAME, "onSuccess");
    }

    /**
     * Pulls state the TV already had before this connection so the cache matches it without
     * waiting for callbacks: with IME active, the displayed flag, input type and current text are
     * copied; otherwise only the flag is cleared, leaving the old key string and input type in
     * place.
     */
    private void checkTouchAndImeStatus() {
        logger.entering(CLASS_NAME, "checkTouchAndImeStatus");
        mTouchEnabled = mRemoteControl.isTouchEnabled();
        logger.fine("mTouchEnabled " + mTouchEnabled);

        if (mRemoteControl.isIMEActive()) {
            logger.fine("isIMEActive true");
            mAppCache.getCachedKeyBoardParams().setKeyBoardDisplayed(true);
            keyBoardInputType = mRemoteControl.getIMEInputType();
            String imeText = mRemoteControl.getIMEText();
            mAppCache.getCachedKeyBoardParams().setKeyString(imeText);
            logger.fine("keyBoardInputType " + keyBoardInputType);
            logger.fine("IME text " + imeText);
        } else {
            logger.fine("isIMEActive false");
            mAppCache.getCachedKeyBoardParams().setKeyBoardDisplayed(false);
        }
        logger.exiting(CLASS_NAME, "checkTouchAndImeStatus");
    }

    /**
     * Only logs; mRemoteControl and the executor are left as they were.
     */
    public void onError(com.samsung.multiscreen.Error error) {
        logger.entering(CLASS_NAME, "onError");
        if (null == error) {
            logger.warning("RemoteControl.connect::onError --> error null");
        } else {
            logger.warning("Connect Error: " + error.toString());
        }
        logger.exiting(CLASS_NAME, "onError");
    }

    public void setAppCache(AppCache mAppCache) {
        logger.entering(CLASS_NAME, "setAppCache");
        this.mAppCache = mAppCache;
        logger.exiting(CLASS_NAME, "setAppCache");
    }

    @Override
    public void sendMouseMove(final int x, final int y) {

        // Input that arrives before onSuccess or after resetChannel is dropped, not held for
        // later.
        if (null != executorService && !executorService.isShutdown()) {
            executorService.execute(new Runnable() {

                @Override
                public void run() {
                    logger.entering(CLASS_NAME, "sendMouseMove");
                    // Local copy so the null check and the call use the same reference even if
                    // resetChannel clears the field meanwhile.
                    RemoteControl remoteControl = mRemoteControl;
                    if (remoteControl != null) {
                        remoteControl.sendMouseMove(x, y);
                    }
                    logger.exiting(CLASS_NAME, "sendMouseMove");
                }
            });
        }
    }

    /**
     * Shares the single worker with sendMouseMove, so a click is sent after every move queued
     * before it.
     */
    @Override
    public void sendMouseClick(final ClickType clickType) {

        if (null != executorService && !executorService.isShutdown()) {
            executorService.execute(new Runnable() {

                @Override
                public void run() {
                    logger.entering(CLASS_NAME, "sendMouseClick");
                    RemoteControl remoteControl = mRemoteControl;
                    if (remoteControl != null) {
                        remoteControl.sendMouseClick(clickType);
                    }
                    logger.exiting(CLASS_NAME, "sendMouseClick");
                }
            });
        }
    }

    /**
     * Chooses by event.toString(): SEND_KEY_STRING sends text, SEND_INPUT_END ends input, and any
     * other name is sent as a remote key using the code and operation in the bundle. Unlike mouse
     * input this runs on the caller's thread; a null event or a missing remote control sends
     * nothing.
     */
    @Override
    public void send(final Event event) {
        logger.entering(CLASS_NAME, "send");
        if (mRemoteControl == null) {
            logger.warning("mRemoteControl == null");
        }

        if (null != event) {
            if (null != mRemoteControl) {
                if (event.toString().equals(RemoteControlOperation.SEND_KEY_STRING.getName())) {

                    final String text = event.getBundle().getString(RemoteControlPNames.KEY_STRING_ENTITY);
                    // password input is not written to the log
                    logger.fine(RemoteControlOperation.SEND_KEY_STRING.getName() + " Text: "
                            + (keyBoardInputType == InputType.Password ? "***" : text));
                    logger.fine("input type " + keyBoardInputType);
                    // Default sends the text and an input end straight over the channel; Password
                    // hands the text to sendPasswordString; any other input type drops the text
                    // without sending anything.
                    if (keyBoardInputType == InputType.Default) {
                        mRemoteControl.sendInputString(text);
                        logger.info("Send " + RemoteControlOperation.SEND_INPUT_END.getName());
                        mRemoteControl.sendInputEnd();
                    } else if (keyBoardInputType == InputType.Password) {
                        // A new thread per password, not the executor, so the blocking HTTPS call
                        // neither runs on the caller's thread nor waits behind queued mouse
                        // traffic.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                sendPasswordString(text);
                            }
                        }).start();
                    }

                } else if (event.toString().equals(RemoteControlOperation.SEND_INPUT_END.getName())) {
                    logger.info(RemoteControlOperation.SEND_INPUT_END.getName());
                    mRemoteControl.sendInputEnd();
                } else {
                    String key = event.getBundle().getString(RemoteControlPNames.KEY_CODE_ENTITY);
                    logger.info("key " + key);
                    String keyOperation = event.getBundle().getString(RemoteControlPNames.KEY_OPERATION_ENTITY);
                    // Matching ignores case and anything unrecognised stays Click: "press" gives
                    // Press, "hold" gives Click. If the bundle has no operation entry, getString
                    // returns null and equalsIgnoreCase throws NullPointerException.
                    KeyOperation operation = KeyOperation.Click;
                    if (keyOperation.equalsIgnoreCase("Press")) {
                        operation = KeyOperation.Press;
                    } else if (keyOperation.equalsIgnoreCase("Release")) {
                        operation = KeyOperation.Release;
                    } else if (keyOperation.equalsIgnoreCase("Click")) {
                        operation = KeyOperation.Click;
                    }
                    mRemoteControl.sendRemoteKey(key, operation);
                }
            }
        }
        logger.exiting(CLASS_NAME, "send");
    }

    /**
     * Sends text outside the channel: the bytes are Base64-encoded into the path of an HTTPS POST
     * to the TV, and only an HTTP 200 reply is followed by an input end on the channel. Other
     * status codes just end with disconnect, and IO errors are logged and swallowed.
     */
    private void sendPasswordString(String text) {
        logger.entering(CLASS_NAME, "sendPasswordString");
        // Flag 0 is Base64.DEFAULT, which breaks lines every 76 output characters and ends with a
        // newline; removing every "\n" keeps the path on one line, so "abc" becomes "YWJj" rather
        // than "YWJj\n".
        String base64Encoded = new String(Base64.encodeToString(text.getBytes(), 0).replaceAll("\n", ""));
        logger.fine(RemoteControlOperation.SEND_KEY_STRING.getName() + " Encoded Text length: " + base64Encoded.length());

        String url = MultiScreenController.getInstance().getHttpsTVURI() + REMOTECONTROL_IME + base64Encoded;

        if(mRemoteControl.isSecurityMode()) {

            Log.d(CLASS_NAME, " isSecurityMode Enabled");
            String securitytoken = MultiScreenController.getInstance().getSecuritytoken();
            // The token is appended only in security mode and only when non-empty, giving a URL of
            // the form base + /remoteControl/imeInput/YWJj?token=value.
            if(securitytoken != null && !securitytoken.isEmpty()) {
                url += "?token="+securitytoken;
            }
        }

        HttpsURLConnection connection = null;
        try {
            connection = (HttpsURLConnection) new URL(url).openConnection();
            // Left unset when building the SSL context failed, so the connection uses its default
            // factory.
            if (sTvSocketFactory != null) {
                connection.setSSLSocketFactory(sTvSocketFactory);
            }

            connection.setHostnameVerifier(
                    new HostnameVerifier() {
                        @Override
                        public boolean verify(String hostname, SSLSession session) {
                            return true;
                        }
                    }
            );
            connection.setRequestMethod(HTTP_POST);

            // Send post request
            connection.setDoOutput(true);
            // No request body is written; the text travels only in the URL, and getResponseCode
            // completes the exchange.
            connection.connect();

            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {

                logger.info("Received response HTTP_OK"+". Send "+RemoteControlOperation.SEND_INPUT_END.getName());
                RemoteControl remoteControl = mRemoteControl;
                if (remoteControl != null) {
                    remoteControl.sendInputEnd();
                }
            }


        } catch (MalformedURLException e) {
            logger.warning("MalformedURLException");
            e.printStackTrace();
        } catch (IOException e) {
            logger.warning("IOException");
            e.printStackTrace();
        } finally {
            // Runs on every path, including non-200 replies and caught exceptions, so each call
            // releases its connection.
            if (connection != null) {
                connection.disconnect();
            }
        }

        logger.exiting(CLASS_NAME, "sendPasswordString");
    }

    /**
     * Adding a listener already present changes nothing; any EventAppCallbackRunnable that runs
     * after this call reaches it, even one posted just before.
     */
    @Override
    public void subscribeListener(IRemoteEventListener listener) {
        logger.entering(CLASS_NAME, "subscribeListener");
        listeners.add(listener);
        logger.exiting(CLASS_NAME, "subscribeListener");
    }

    @Override
    public void unSubscribeListener(IRemoteEventListener listener) {
        logger.entering(CLASS_NAME, "unSubscribeListener");
        listeners.remove(listener);
        logger.exiting(CLASS_NAME, "unSubscribeListener");
    }

    /**
     * Returns whatever setAppCache stored, or null before it is called.
     */
    @Override
    public AppCache getAppCache() {
        return mAppCache;
    }
}
