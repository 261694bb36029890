/*
 * Drives one socket connection to the TV and routes traffic both ways. Callers set the client,
 * cache, handler, HTTP client and plugins, then call init. init subscribes to every socket event
 * type, registers the plugins with the SocketMessageHandler and runs StartWebSocketTask on the
 * calling thread. send passes each event to a two-thread pool; events sent before CONNECT are
 * queued under mutex and sent by the socket listener once it connects. Incoming responses and
 * pushes become RemoteEvents through CommonResponseHandler and are posted via handler to every
 * subscribed listener; shutdown stops the pool, so later sends are rejected.
 */
package com.samsung.smartview.service.emp.impl.common;

import android.os.Handler;

import com.samsung.multiscreen.RemoteControl;
import com.samsung.smartview.remotecontrol.IRemoteEventListener;
import com.samsung.smartview.remotecontrol.RemoteEvents;
import com.samsung.smartview.service.common.AppCache;
import com.samsung.smartview.service.common.Event;
import com.samsung.smartview.service.common.EventSender;
import com.samsung.smartview.service.emp.impl.plugin.nnavi.NNaviOperation;
import com.samsung.smartview.service.emp.impl.plugin.remotecontrol.RemoteControlOperation;
import com.samsung.smartview.service.emp.spi.message.EmpResponse;
import com.samsung.smartview.service.emp.spi.message.Operation;
import com.samsung.smartview.service.emp.spi.plugin.EmpPlugin;
import com.samsung.smartview.service.emp.spi.socket.WebSocketEventListener;
import com.samsung.smartview.service.emp.spi.socket.client.WebSocketClient;
import com.samsung.smartview.service.emp.spi.socket.message.EmpEvent;
import com.samsung.smartview.service.emp.spi.socket.message.SocketEventType;
import com.samsung.smartview.service.emp.spi.socket.message.SocketMessageHandler;
import com.samsung.smartview.service.emp.spi.socket.message.request.SocketRequest;

import java.io.IOException;
import java.util.Collection;
import java.util.EnumSet;
import java.util.LinkedList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.client.HttpClient;

public class RestEmpService implements EventSender {

    private static final String CLASS_NAME = RestEmpService.class.getSimpleName();
    private static final Logger logger = Logger.getLogger(RestEmpService.class.getName());

    private HttpClient httpClient;
    private WebSocketClient webSocketClient;
    private Handler handler;

    /**
     * Written only under mutex: true on CONNECT, false on DISCONNECT; init returns early while it
     * is true.
     */
    private volatile boolean connected;

    private AppCache appCache;
    private final WebSocketEventListener        eventListener   = new InnerWebSocketListener();
    /**
     * With two threads, two sends can run at once and reach the socket in a different order than
     * send was called.
     */
    private final ExecutorService executorService = Executors.newFixedThreadPool(2);
    /**
     * A set keeps one copy of a plugin added twice. Copy-on-write lets shutdown clear it while
     * the socket thread is iterating.
     */
    private final Collection<EmpPlugin> empPlugins = new CopyOnWriteArraySet<EmpPlugin>();
    private final Collection<IRemoteEventListener> listeners = new CopyOnWriteArraySet<IRemoteEventListener>();
    private final SocketMessageHandler socketMessageHandler = new SocketMessageHandler();

    /**
     * Guards connected together with requestQueue, so each event either joins the queue before
     * CONNECT takes a copy or sees connected and is sent directly.
     */
    private final Object mutex = new Object();
    /**
     * LinkedList is not thread safe, so it is touched only while holding mutex.
     */
    private final Collection<Event> requestQueue = new LinkedList<Event>();

    private CommonResponseHandler commonResponseHandler;

    public void setHttpClient(HttpClient httpClient) {
        this.httpClient = httpClient;
    }

    public void setAppCache(AppCache appCache) {
        this.appCache = appCache;
    }

    public void setWebSocketClient(WebSocketClient webSocketClient) {
        this.webSocketClient = webSocketClient;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public RestEmpService addPlugin(EmpPlugin plugin) {
        empPlugins.add(plugin);
        return this;
    }

    /**
     * All setters must be called first. While disconnected, each call subscribes the listener
     * again and registers the plugins again before starting the socket.
     */
    public boolean init() throws Exception {
        logger.info("initializing...");
        if (connected) {
            return true;
        }

        webSocketClient.subscribeEventListener(EnumSet.allOf(SocketEventType.class), eventListener);

        for (EmpPlugin plugin : empPlugins) {
            socketMessageHandler.addPlugin(plugin);
        }
        // Created before the socket opens, because the listener's response handlers call it as
        // soon as messages arrive.
        commonResponseHandler = new CommonResponseHandler(this, appCache, webSocketClient);
        // The HTTP start request goes to the host taken from the socket URL, so both reach the
        // same TV.
        return new StartWebSocketTask(webSocketClient.getUrl().getHost(), httpClient, webSocketClient).call();
    }

    /**
     * Opens the socket again on a service that was initialised before (reconnect after screen on).
     */
    public boolean connectWebSocket() throws Exception {
        // Relies on the subscription, plugin registration and response handler that init already
        // set up.
        return new StartWebSocketTask(webSocketClient.getUrl().getHost(), httpClient, webSocketClient).call();
    }

    public void shutdown() {
        logger.info("shutting down...");
        // shutdownNow interrupts running sends and discards sends not yet started, including their
        // events.
        executorService.shutdownNow();
        listeners.clear();
        empPlugins.clear();
        // The listener is removed before closing; a failure while closing is only logged and does
        // not stop shutdown.
        webSocketClient.unSubscribeEventListener(eventListener);
        try {
            webSocketClient.close();
        } catch (IOException e) {
            logger.log(Level.WARNING, e.getMessage(), e);
        }
    }

    @Override
    public void send(final Event event) {
        logger.entering(CLASS_NAME, "send");
        // Returns at once; the connected check happens later on a pool thread.
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                logger.entering(CLASS_NAME, "run");
                synchronized (mutex) {
                    if (!connected) {
                        // queued until the socket connects
                        requestQueue.add(event);
                        logger.exiting(CLASS_NAME, "run not connected");
                        return;
                    }
                }
                sendHelper(event);
            }
        });
        logger.exiting(CLASS_NAME, "send");
    }

    private void sendHelper(Event event) {
        logger.entering(CLASS_NAME, "sendHelper", event);

        // A null request drops the event without error or callback.
        final SocketRequest socketRequest = socketMessageHandler.buildSocketRequest(event);
        if (socketRequest == null) {
            return;
        }
        webSocketClient.emit(socketRequest.getSocketEventType(), socketRequest.getArgs());
        // The event goes out on the pool thread, or on the socket thread while the queue is being
        // flushed.
        System.gc();
    }

    @Override
    public void subscribeListener(final IRemoteEventListener remoteEventListener) {
        logger.entering(CLASS_NAME, "subscribeListener");
        // Set semantics: adding the same listener twice registers it once, and one remove drops
        // it.
        listeners.add(remoteEventListener);
        logger.exiting(CLASS_NAME, "subscribeListener");
    }

    @Override
    public void unSubscribeListener(final IRemoteEventListener remoteEventListener) {
        logger.entering(CLASS_NAME, "unSubscribeListener");
        listeners.remove(remoteEventListener);
        logger.exiting(CLASS_NAME, "unSubscribeListener");
    }

    @Override
    public AppCache getAppCache() {
        return appCache;
    }

    @Override
    public void sendMouseMove(int x, int y) {
        logger.entering(CLASS_NAME, "sendMouseMove");
        // Does nothing beyond logging a warning to meet the EventSender contract.
        logger.warning("sendMouseMove should not be called for 2014 & 2015 TV");
        logger.exiting(CLASS_NAME, "sendMouseMove");
    }

    @Override
    public void sendMouseClick(RemoteControl.ClickType clickType) {
        logger.entering(CLASS_NAME, "sendMouseClick");
        logger.warning("sendMouseClick should not be called for 2014 & 2015 TV");
        logger.exiting(CLASS_NAME, "sendMouseClick");
    }

    /**
     * Always reports false after logging a warning.
     */
    @Override
    public boolean getTouchEnabled() {
        logger.entering(CLASS_NAME, "getTouchEnabled");
        logger.warning("getTouchEnabled should not be called for 2014 & 2015 TV");
        logger.exiting(CLASS_NAME, "getTouchEnabled");
        return false;
    }

    private class InnerWebSocketListener implements WebSocketEventListener {
        @Override
        public void onEvent(SocketEventType type, Object... args) {
            logger.entering(CLASS_NAME, "onEvent", new Object[] { type, args });
            
            switch (type) {
                case CONNECT:
                    // On every connect, plugins that have a registration object register for
                    // pushes before any queued event is sent.
                    for (EmpPlugin plugin : empPlugins) {
                        if (plugin.getRegistrationObject() != null) {
                            webSocketClient.emit(SocketEventType.REGISTER_PUSH, plugin.getRegistrationObject());
                        }
                    }
                    // The queue is copied and cleared under mutex and sent outside it, so socket
                    // emits do not hold the lock; sends that see connected as true meanwhile go
                    // out directly and may interleave with the flush.
                    Collection<Event> queue = new LinkedList<Event>();
                    synchronized (mutex) {
                        connected = true;
                        queue.addAll(requestQueue);
                        requestQueue.clear();
                    }
                    for (Event event : queue) {
                        sendHelper(event);
                    }    
                    break;
                case RECEIVE_PUSH:
                    handlePushResponse(args);
                    break;
                case RECEIVE_COMMON:
                    handleCommonResponse(args);
                    break;
                case DISCONNECT:
                    // After this, new sends queue again until the next CONNECT flushes them.
                    synchronized (mutex) {
                        connected = false;
                    }
                    // Listeners learn of the drop on the handler's thread, not on the socket
                    // thread.
                    handler.post(new EventAppCallbackRunnable(RemoteEvents.DISCONNECT));
                    break;
                default:
                    logger.fine("Unhandled event: " + type);
                    break;
            }
            getUsedMemorySize();
            System.gc();
        }
        public void getUsedMemorySize() {
        }
        
        private void handleCommonResponse(Object... args) {
            RemoteEvents event = null;
            EmpResponse empResponse = socketMessageHandler.parseCommonSocketResponse(args);
            if (empResponse == null) {
                return;
            }
            Operation operation = empResponse.getOperation();
            // Only remote-control and NNavi operations are dispatched; any other operation yields
            // no event.
            if (operation instanceof RemoteControlOperation) {
                event = commonResponseHandler.handleRemoteControlOperation(empResponse);
            } else if (operation instanceof NNaviOperation) {
                event = commonResponseHandler.handleNNaviOperation(empResponse, empPlugins);
            }
            if (event != null) {
                handler.post(new EventAppCallbackRunnable(event));
            }
        }

        private void handlePushResponse(Object... args) {
            final EmpEvent empEvent = socketMessageHandler.parsePushSocketResponse(args);
            if (empEvent == null) {
                return;
            }
            RemoteEvents rcEvent = null;
            // Pushes from any other plugin are ignored.
            if ("RemoteControl".equals(empEvent.getPlugin())) {
                rcEvent = commonResponseHandler.handleRemoteControlEvent(empEvent);
            }
            if (rcEvent != null) {
                handler.post(new EventAppCallbackRunnable(rcEvent));
            }
        }
    }

    /**
     * Delivers one RemoteEvent to every listener on the handler's thread, passing the shared
     * AppCache; the third argument is always null.
     */
    private class EventAppCallbackRunnable implements Runnable {

        private final RemoteEvents event;

        private EventAppCallbackRunnable(RemoteEvents event) {
            this.event = event;
        }

        @Override
        public void run() {
            for (IRemoteEventListener listener : listeners) {
                listener.onRemoteEvent(event, appCache, null);
            }
        }
    }
}
