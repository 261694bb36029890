/*
 * Keeps one session with one TV alive as an Android started and bound service. onStartCommand
 * looks up the device whose UDN is stored in shared preferences and builds a transport chosen by
 * the device's model-year value: a RestEmpService over a socket for the 2014/2015 values, or the
 * application's MSF2016TVService for the 2016 values. StarterTask then waits for the local media
 * server, initialises the transport and subscribes appListener. Screens reach the instance through
 * LocalBinder and subscribe AppEventListeners, which are wrapped and routed to whichever transport
 * exists. Power-off, service-lost, remote-disconnect, network-loss and renderer-offline signals
 * all lead to Reset and stopSelf, and onDestroy tears down once, guarded by isDestroyed.
 */
package com.samsung.smartview.app;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;

import com.pv.twonky.mediacontrol.RendererContext;
import com.samsung.smartview.multimedia.queue.model.QueueItem;
import com.samsung.smartview.partymode.control.MultiScreenController;
import com.samsung.smartview.remotecontrol.IRemoteEventListener;
import com.samsung.smartview.remotecontrol.RemoteEvents;
import com.samsung.smartview.service.common.AppCache;
import com.samsung.smartview.service.common.AppEvent;
import com.samsung.smartview.service.common.AppEventListener;
import com.samsung.smartview.service.common.EventSender;
import com.samsung.smartview.service.discovery.DeviceDiscoveryService;
import com.samsung.smartview.service.emp.impl.common.RestEmpService;
import com.samsung.smartview.service.emp.impl.plugin.nnavi.NNaviOperation;
import com.samsung.smartview.service.emp.impl.plugin.nnavi.NNaviPlugin;
import com.samsung.smartview.service.emp.impl.plugin.remotecontrol.RemoteControlPlugin;
import com.samsung.smartview.service.emp.spi.secure.PairingSecureContext;
import com.samsung.smartview.service.emp.spi.socket.client.WebSocketClient;
import com.samsung.smartview.service.emp.spi.socket.client.WebSocketClientImpl;
import com.samsung.smartview.service.msf.MSF2016TVService;
import com.samsung.smartview.service.network.wifi.NetworkStateHandler;
import com.samsung.smartview.service.network.wifi.NetworkStateObserver;
import com.samsung.smartview.service.pairing.PairingInfo;
import com.samsung.smartview.service.pairing.PairingService;
import com.samsung.smartview.service.twonky.TwonkyService;
import com.samsung.smartview.ui.discovery.DeviceDiscoveryActivity;
import com.samsung.smartview.ui.multimedia.controller.queue.MultiMediaDataQueue;
import com.samsung.smartview.ui.multimedia.controller.queue.MultiMediaQueueTimer;
import com.samsung.smartview.ui.multimedia.controller.upnp.MultiMediaTVListener;
import com.samsung.smartview.util.ActivityIntentAction;
import com.samsung.smartview.util.CompanionUtils;
import com.samsung.smartview.util.preferences.CompanionSharedPreferences;
import com.samsung.smartview.websocket.io.spi.SocketIo;
import com.sec.android.app.qwertyremocon.rccore.TVINFO;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.HttpHostConnectException;

/**
 * Fields such as device, restEmpService and twonkyController are written on the main thread by
 * onCreate and onStartCommand, and read by StarterTask on a pool thread.
 */
public class SmartViewService extends Service {

    /**
     * Passed as the source-class argument to every logger entering and exiting call.
     */
    private static final String             CLASS_NAME        = SmartViewService.class.getName();

    /**
     * The positional %1$s slot takes mTvIpAddress in createSocketIo, which builds the URL with
     * this fixed port and path.
     */
    private static final String             WEB_SOCKET_URL_PATTERN = "http://%1$s:8000/com.samsung.companion";
    private final Logger                    logger = Logger.getLogger(SmartViewService.class.getName());

    /**
     * The TV services report RemoteEvents; the screens subscribe for the AppEvent of the same name.
     */
    private final Map<AppEventListener, IRemoteEventListener> remoteEventListeners = new ConcurrentHashMap<AppEventListener, IRemoteEventListener>();
    private final String                    SMARTVIEW_WAKELOCK= "SmartViewWakeLock";
    /**
     * Set only in onDestroy. StarterTask.onPostExecute checks it so that a task finishing after
     * teardown neither starts an activity nor subscribes listeners.
     */
    private final AtomicBoolean             isDestroyed = new AtomicBoolean(false);
    /**
     * Self reference handed out by LocalBinder. It is set in onCreate and cleared in onDestroy,
     * and onTaskRemoved treats null as already destroyed.
     */
    private SmartViewService                smartViewService;
    /**
     * Kept so that a repeated onStartCommand or onDestroy can cancel a StarterTask that is still
     * running.
     */
    private AsyncTask                       startTask;
    /**
     * Kept so that onDestroy can cancel a reconnect started on screen-on.
     */
    private AsyncTask                       mWebSocketConnectTask;
    /**
     * Created with the service, set to null by stopRendererOnlineCheck, and recreated by
     * startRendererOnlineCheck when needed.
     */
    private Handler                         handler = new Handler();
    
    private NetworkStateHandler             networkStateHandler;
    private TwonkyService                   twonkyController;
    private DeviceDiscoveryService          deviceDiscoveryService;
    private CompanionSharedPreferences      sharedPreferences;
    private PairingService                  pairingService;
    private RestEmpService                  restEmpService;
    private MSF2016TVService 			    msf2016TVService;
    private SocketIo                        mSocketIo;
    /**
     * Looked up in checkLaunchCondition. Both model-year predicates read its m_nModelYear and
     * return false while it is null.
     */
    private TVINFO                          device;
    /**
     * Copied from device.m_szIP before createSocketIo formats it into the socket URL.
     */
    private String                          mTvIpAddress;
    /**
     * Created only when mPowerLock is true. It is acquired on screen-off and released on
     * screen-on.
     */
    private PowerManager.WakeLock           wakeLock;

    /**
     * Polling interval in milliseconds for StarterTask's readiness loop. For example, a server
     * that becomes ready at 350 ms is seen on the check at 400 ms, after four sleeps.
     */
    private static int                      TWONKY_WAIT_TIME = 100;
    /**
     * Milliseconds between renderer checks. The first check runs one delay after
     * startRendererOnlineCheck, and each run posts the next.
     */
    private static int                      RENDERER_ONLINE_DELAY = 1000;

    private WebSocketClient                 mWebSocketClient;

    private final IBinder                   binder = new LocalBinder();
    /**
     * While true, TV_POWER_OFF broadcasts are ignored by the receiver. It is set through
     * setRemoteButtonTVPowerOff and cleared in onCreate.
     */
    private boolean                         bRemoteButtonTVPowerOff;
    /**
     * Initialised false and not reassigned in this class. It gates creating, acquiring and
     * releasing wakeLock.
     */
    private boolean   mPowerLock               = false;
    /**
     * When true, onCreate adds the screen on/off actions to the receiver's filter.
     */
    private boolean   mHandleScreenOnOff       = true;
    /**
     * True between ACTION_SCREEN_OFF and ACTION_SCREEN_ON. While it is set, REMOTE_DISCONNECTED
     * broadcasts and DISCONNECT app events do not end the session.
     */
    private boolean mScreenOff =false;

    /**
     * Local binder for clients
     *
     */
    public final class LocalBinder extends Binder
    {
        /**
         * Returns {@link SmartViewService} instance
         */
        public SmartViewService getService()
        {
            // Returns null before onCreate runs and after onDestroy has cleared the field.
            return smartViewService;
        }

    }

    /**
     * Collaborators are fetched from the application by custom service names only when
     * isAppLaunched is set. Otherwise they stay null, and checkLaunchCondition stops the service
     * before anything dereferences them.
     */
    @Override
    public void onCreate()
    {
        logger.entering(CLASS_NAME, "onCreate");
        
        // Cleared so that TV_POWER_OFF is handled until a client calls
        // setRemoteButtonTVPowerOff(true).
        bRemoteButtonTVPowerOff = false;
        
        smartViewService = this;
        sharedPreferences = new CompanionSharedPreferences(getApplicationContext());

        if(getCompanionApplication().isAppLaunched.get())
        {
            deviceDiscoveryService = (DeviceDiscoveryService) getApplication().getSystemService("com.samsung.companion.DISCOVERY_SERVICE");
            pairingService = (PairingService)getApplication().getSystemService("com.samsung.companion.PAIRING_SERVICE");
            
            // Only a change to disconnected acts. Regaining the network does nothing here.
            networkStateHandler = new NetworkStateHandler(getApplicationContext(), new NetworkStateObserver() {
                @Override
                public void onNetworkToggle(boolean enabled) {
                    if (! enabled) // Not-connected
                    {
                        broadcastDisconnect();
                    }
                }
            });
            
            twonkyController = (TwonkyService) getApplication().getSystemService("com.samsung.companion.TWONKY_CONTROLLER");
            // The local media server is started once, before ConnectTask waits for it to be ready.
            if (!twonkyController.isReady() && !twonkyController.isServerStarting()) {
                twonkyController.init();
            }
        }

        // The wake lock is partial, so it keeps the CPU running while the screen is off.
        if( mPowerLock )
        {
            PowerManager powerManager = (PowerManager) getSystemService( Context.POWER_SERVICE );
            wakeLock = powerManager.newWakeLock( PowerManager.PARTIAL_WAKE_LOCK, SMARTVIEW_WAKELOCK );
        }
        // Four AppEvent actions, plus the screen actions when enabled, all go to
        // smartviewServiceBroadcastReceiver, which onDestroy unregisters.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AppEvent.TV_POWER_OFF.getFullName());
        intentFilter.addAction(AppEvent.REMOTE_BUTTON_TV_POWER_OFF.getFullName()); 
        intentFilter.addAction(AppEvent.MSF_SERVICE_LOST.getFullName());
        intentFilter.addAction(AppEvent.REMOTE_DISCONNECTED.getFullName());

        if(mHandleScreenOnOff)
        {
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        }
        registerReceiver(smartviewServiceBroadcastReceiver, intentFilter);
        // No transport exists until onStartCommand picks one by model year. subscribeListener,
        // unSubscribeListener and getRemoteEventSender branch on these being null.
        restEmpService = null;
        msf2016TVService = null;
        logger.exiting(CLASS_NAME ,"onCreate");
    }

    /**
     * Returns the data queue and the queue manager to their unstarted state: state NOT_STARTED,
     * index -1, and no local items or now-playing item. It also drops the listeners so the ended
     * session's screens stop receiving rendering and progress callbacks.
     */
    private void ResetTwonkyServiceParams() {
        if (twonkyController != null) {
            twonkyController.getMultiMediaDataQueue().clearRenderingStatusListener();
            twonkyController.getMultiMediaDataQueue().setProgressBroadcastListener(null);
            twonkyController.getMultiMediaDataQueue().setQueueState(MultiMediaDataQueue.QueueState.NOT_STARTED);
            twonkyController.getMultiMediaDataQueue().setItemIndex(-1);
            twonkyController.getQueueManager().clearAllLocalItems();
            twonkyController.getQueueManager().setNowPlayingItem(null, false);
        }
    }

    /**
     * Stops the now-playing controls and the queue itself, then terminates every control still
     * held by the control executor.
     */
    private void StopMMQueue() {
        if (twonkyController != null) {
            MultiMediaDataQueue mmQueue = twonkyController.getMultiMediaDataQueue();
            if ( mmQueue != null) {
                mmQueue.getNowPlayingDQControlsListener().stopQueue(true);
                mmQueue.stop();
            }
            twonkyController.getControlExecutor().terminateAllControls();
        }
    }

    /**
     * The timer comes from the application's named service and may be null. Its TV media listener
     * is unsubscribed before the timer stops, and the render state is then forced to
     * UNKNOWN_STATE.
     */
    private void StopRenderer() {
        MultiMediaQueueTimer mmQueueTimer;
        mmQueueTimer = (MultiMediaQueueTimer) getApplication().getSystemService("com.samsung.companion.MULTI_MEDIA_QUEUE_TIMER");
        if (mmQueueTimer != null) {
            mmQueueTimer.getTvMediaListener().unSubscribe();
            mmQueueTimer.stop();
            mmQueueTimer.getTvMediaListener().getRenderListener().setState(MultiMediaTVListener.TVRenderListener.TVRenderState.UNKNOWN_STATE);
        }
    }

    /**
     * Logs only when a now-playing item exists and its play mode is PUSH_MODE. A null item or any
     * other mode sends nothing.
     */
    private void sendPushModeStopKpiLog() {
        logger.entering(CLASS_NAME ,"sendPushModeStopKpiLog");
        logger.info("sendPushModeStopKpiLog");
        QueueItem queueItem = twonkyController.getQueueManager().getNowPlayingItem();
        if ( (queueItem != null) && (queueItem.getPlayMode() == QueueItem.PlayMode.PUSH_MODE) )
            twonkyController.getMultiMediaDataQueue().sendPushModeStopKpiLog();
        logger.exiting(CLASS_NAME ,"sendPushModeStopKpiLog");
    }

    /**
     * With flag false, the push-mode KPI log goes out first, because it reads the now-playing item
     * that ResetTwonkyServiceParams later sets to null. Callers pass true to skip that log:
     * broadcastDisconnect, the DISCONNECT app event and onDestroy.
     */
    private void Reset(boolean flag)
    {
        if (!flag)
            sendPushModeStopKpiLog();
            
        StopMMQueue();
        StopRenderer();
        ResetTwonkyServiceParams();
    }

    /**
     * Used for network loss and for an offline renderer. It resets without the KPI log, tells
     * listening screens with a DISCONNECT broadcast, and stops the service.
     */
    private void broadcastDisconnect()
    {
        logger.entering(CLASS_NAME,"broadcastDisconnect");
        Intent intent = new Intent(AppEvent.DISCONNECT.getFullName());
        Reset(true);
        sendBroadcast(intent);
        stopSelf();
    }
    
    private BroadcastReceiver  smartviewServiceBroadcastReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                String action = intent.getAction();
                // Each branch compares the action against the full name of an AppEvent or a screen
                // intent. Any other action falls through with no effect.
                logger.entering(CLASS_NAME, "onReceive Intent action: " , action);
                if(AppEvent.TV_POWER_OFF.getFullName().equals(action))
                {
                    // A power-off started from this app's remote button sets this flag, so the
                    // matching TV_POWER_OFF is skipped here.
                    if(bRemoteButtonTVPowerOff) // TV power off from Smartview Remote
                    {
                        logger.info("TV power off from SV remote, ignore broadcast");
                    }
                    else
                    {
                        // Discovery's broadcast has reached the screens already; sending it again
                        // would come back here.
                        Reset(false);
                        stopSelf();
                    }
                }
                else if(AppEvent.REMOTE_BUTTON_TV_POWER_OFF.getFullName().equals(action))
                {
                    // The remote-button case resets and stops without broadcasting anything
                    // further.
                    Reset(false);
                    stopSelf();
                }
                else if(AppEvent.MSF_SERVICE_LOST.getFullName().equals(action))
                {
                    // DISCONNECT is not in this receiver's filter, so the rebroadcast below does
                    // not come back here.
                    Reset(false);
                   Intent disconnect = new Intent(AppEvent.DISCONNECT.getFullName());
                    sendBroadcast(disconnect);
                   stopSelf();
                }
                else if(AppEvent.REMOTE_DISCONNECTED.getFullName().equals(action))
                {
                	logger.warning("mScreenOff "+mScreenOff);
                	// A remote drop while the screen is off is ignored, so the session survives
                	// the transport shutdown done on screen-off.
                	if(!mScreenOff)
                	{
	                    Reset(false);
	                    Intent disconnect = new Intent(AppEvent.DISCONNECT.getFullName());
	                    sendBroadcast(disconnect);
	                    stopSelf();
                	}
                }
                else if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
                {
                    // mScreenOff is set before the 2014/2015 transport is shut down, so
                    // disconnects produced by that shutdown are ignored.
                    logger.fine("ACTION_SCREEN_OFF");
                    if(mPowerLock)
                    {
                        wakeLock.acquire();
                    }
                    mScreenOff = true;
                    if(is2014or2015ModelTV())
                    {
                    	((WebSocketClientImpl) mWebSocketClient).socketIO.connection.ShutdownTransport();
                    }
                    
                }
                else if(intent.getAction().equals(Intent.ACTION_SCREEN_ON))
                {
                    // On screen-on, a 2014/2015 socket that is not connected has its connection
                    // state set to 0 and is reconnected on a pool thread. A 2016 remote that is
                    // not connected is reconnected through MultiScreenController with its own
                    // callback.
                    logger.fine("ACTION_SCREEN_ON");
                    if(mPowerLock)
                    {
                        wakeLock.release();
                    }
                    mScreenOff = false;
                    if(is2014or2015ModelTV())
                    {	
                    	if(!mWebSocketClient.isConnected())
                    	{
                    	((WebSocketClientImpl) mWebSocketClient).socketIO.connection.setConnectionState(0);
                        // Stored so that onDestroy can cancel the reconnect if it is still
                        // running.
                        mWebSocketConnectTask  = new WebSocketConnectTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    	}
                    }
                    if(is2016ModelTV())
                    {
                        if (!MultiScreenController.getInstance().getRemoteControl().isConnected()){
                            logger.fine("Connection again start");
                            MultiScreenController.getInstance().connectMSFRemote(MultiScreenController.getInstance().mRemoteCallBack);
                        }
                    }
                }
                
            }
        };
    /**
     * Compares the stored int with the ordinals of two DEVICE_MODEL_YEAR constants, so reordering
     * that enum changes which devices match. A null device gives false.
     */
    private boolean is2016ModelTV()
    {
        logger.entering(CLASS_NAME ,"is2016ModelTV");
      boolean bRet;
      if (device != null
              && (device.m_nModelYear == CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2016_TIZEN.ordinal()
                  || device.m_nModelYear == CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2016_ORSAY.ordinal())) {
          logger.exiting(CLASS_NAME, "is2016ModelTV return true");
          bRet = true;
      } else {
          logger.exiting(CLASS_NAME ,"is2016ModelTV return false");
          bRet = false;
      }
      return bRet;
    }
   /**
    * Matches three ordinals that do not overlap with is2016ModelTV. A value matched by neither
    * predicate makes onStartCommand build no transport, while StarterTask still reports success.
    */
   private boolean is2014or2015ModelTV()
    {
       logger.entering(CLASS_NAME ,"is2014or2015ModelTV");
       boolean bRet;
       if(device != null && (device.m_nModelYear == CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2014.ordinal() ||
               device.m_nModelYear == CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2015_TIZEN.ordinal() ||
                device.m_nModelYear == CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2015_ORSAY.ordinal()))
       {
           logger.exiting(CLASS_NAME ,"is2014or2015ModelTV return true");
           bRet = true;
       }
       else
       {
           logger.exiting(CLASS_NAME ,"is2014or2015ModelTV return false");
           bRet = false;
       }
       return bRet;
    }

    /**
     * Subscribed by StarterTask.onPostExecute on success. Only DISCONNECT is acted on, and other
     * events pass through the switch untouched.
     */
    private final AppEventListener appListener = new AppEventListener()
    {
        @Override
        public void onAppEvent(AppEvent event, AppCache appCache)
        {
            logger.entering(CLASS_NAME, "onAppEvent AppEvent: " , event);
            switch(event) {
                case DISCONNECT:
                    logger.fine("Event received: " + event);
                    logger.fine("mScreenOff "+mScreenOff);
                    if(!mScreenOff)
                    {
	                    // The listener unsubscribes itself first, which removes its wrapper from
	                    // remoteEventListeners and from the transport before the intent goes out.
	                    unSubscribeListener(appListener);
	                    Intent intent = new Intent(event.getFullName());
	                    sendBroadcast(intent);
	                    Reset(true);
	                    stopSelf();
                	}
                    break;
            }
            logger.exiting(CLASS_NAME ,"onAppEvent");
        }
    };

    // Returns to the device discovery screen and stops the service
    private void disconnect(ActivityIntentAction intentAction) {
        // The intent action chosen by the caller selects what DeviceDiscoveryActivity shows. For
        // example, StarterTask passes SERVERNOTSTARTED for HttpHostConnectException and
        // DISCONNECT_DEVICE otherwise.
        logger.info("disconnect...");
        Intent intent = intentAction.getIntentForAction(this, DeviceDiscoveryActivity.class);
        // Should be started from another (like activity) context
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // A service has no task of its own, so the NEW_TASK and CLEAR_TASK flags added above are
        // needed to start the activity from here.
        startActivity(intent);
        stopSelf();
    }
    
    /**
     * Public entry for clients. TV_POWER_OFF is also in this service's own filter, so the receiver
     * sees the broadcast too, and with bRemoteButtonTVPowerOff false it runs Reset(false) and
     * stopSelf a second time.
     */
    public void broadcastTVPowerOff()
    {
        logger.entering(CLASS_NAME,"broadcastTVPowerOff");
        Intent intent = new Intent(AppEvent.TV_POWER_OFF.getFullName());
        Reset(false);
        sendBroadcast(intent);
        stopSelf();
        logger.exiting(CLASS_NAME, "broadcastTVPowerOff");
    }

    /**
     * Is called when a user swipes from recents activity.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent)
    {
        logger.entering(CLASS_NAME, "onTaskRemoved. Intent: " + rootIntent);
        
        // A null self reference means onDestroy has already run, so there is nothing left to stop.
        if(smartViewService == null)
        {
            logger.warning("smartViewService is null");
            logger.exiting(CLASS_NAME ,"onTaskRemoved");
            return;
        }
        
        // Unlike Reset, this does not clear the queue parameters. The onDestroy that follows
        // stopSelf, once no client stays bound, runs Reset(true).
        sendPushModeStopKpiLog();
        StopMMQueue();
        StopRenderer();
        stopSelf();  
        logger.exiting(CLASS_NAME ,"onTaskRemoved");
    }

    /**
     * Returns true only when the app is launched and the registry holds a device for the stored
     * UDN. Otherwise it stops the service, or sends the user back to discovery, and returns false.
     */
    private boolean checkLaunchCondition()
    {
        boolean bRet = false;

        // Stop if the application is not launched
        if(!getCompanionApplication().isAppLaunched.get()) {
            stopSelf();
        }
        else {

            // Fills the shared device field that every later model-year check and StarterTask
            // read.
            device = deviceDiscoveryService.getDeviceRegistry().
            		getDevice(sharedPreferences.getDeviceUdn());

           if (device == null) {
                logger.log(Level.WARNING, "no device!!!");
                disconnect(ActivityIntentAction.DISCONNECT_DEVICE);
            }
            else {
                logger.info("checkLaunchCondition device ipaddress: " + device.m_szIP);
                bRet = true;
            }
        }
        return bRet;
    }

    /**
     * Reconnects the EMP socket off the main thread. Failures are only printed, and the Boolean
     * result is never read because the task has no onPostExecute.
     */
    private class WebSocketConnectTask extends AsyncTask<Void, Void, Boolean>{
        @Override
        protected Boolean doInBackground(Void... params) {
            logger.entering("WebSocketConnectTask", "doInBackground ");
            try
            {
                restEmpService.connectWebSocket();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            logger.exiting("WebSocketConnectTask", "doInBackground ");
            return null;
        }
    }

    /**
     * Throws MalformedURLException when the formatted URL is invalid. A secure context is attached
     * only when saved pairing info exists and its session is in secure mode.
     */
    private void createSocketIo() throws MalformedURLException {

        mSocketIo = new SocketIo(new URL(String.format(WEB_SOCKET_URL_PATTERN, mTvIpAddress)));

        PairingInfo info = sharedPreferences.getLastPairingInfo();
        if (info != null && info.getSessionInfo().isSecureMode())   {
        	mSocketIo.setSecureContext(new PairingSecureContext(info, pairingService.getSecurePairingApi()));
        }
    }

    /**
     * Returns START_STICKY only after the launch condition passes and a StarterTask is queued. A
     * failed check or a bad socket URL returns START_NOT_STICKY.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        logger.info("Starting service...");
        int intReturn = START_NOT_STICKY;

        if(checkLaunchCondition()) {

            mTvIpAddress = device.m_szIP;
            
            // Only the 2014/2015 values get a new socket and EMP service here. The 2016 values
            // reuse the application's service, and any other value gets neither.
            if(is2014or2015ModelTV())
            {
                try {
                    createSocketIo();
                    mWebSocketClient = new WebSocketClientImpl(mSocketIo);
                } catch (MalformedURLException e) {
                    logger.logp(Level.SEVERE, CLASS_NAME, "onStartCommand", e.getMessage(), e);

                    disconnect(ActivityIntentAction.DISCONNECT_DEVICE);

                    return START_NOT_STICKY;
                }

                // These two plugins are registered on the new EMP service below. StarterTask later
                // sends a GET_DEVICE_UID operation through the NNavi plugin.
                RemoteControlPlugin remoteControlPlugin = new RemoteControlPlugin();
                NNaviPlugin nNaviPlugin = new NNaviPlugin();

                HttpClient httpClient = (HttpClient) getApplicationContext().getSystemService("com.samsung.companion.COMPANION_HTTP_CLIENT");
                // A second start replaces the EMP service, so the earlier one and its socket are
                // shut down first.
                if (restEmpService != null) {
                    restEmpService.shutdown();
                }
                // The Handler is created in onStartCommand, which runs on the main thread, so the
                // EMP service's posted work lands there. addPlugin returns the service, which
                // allows the chained calls.
                restEmpService = new RestEmpService();
                restEmpService.setWebSocketClient(mWebSocketClient);
                restEmpService.setHandler(new Handler());
                restEmpService.setHttpClient(httpClient);
                restEmpService.setAppCache(getCompanionApplication().getAppCache());

                restEmpService
                        .addPlugin(remoteControlPlugin)
                        .addPlugin(nNaviPlugin);
            }
            else if (is2016ModelTV()){
                // The MSF2016TVService instance is owned by the application, not created here.
                msf2016TVService = ( (CompanionApplication) getApplication()).getMsf2016TVService();
                
            }

            // cancel(true) interrupts the old task's thread. Its readiness loop catches the
            // interrupt and returns false, and the fresh task below replaces it.
            if (startTask != null && startTask.getStatus() == AsyncTask.Status.RUNNING) {
                startTask.cancel(true);
            }
            // Runs on the pool executor rather than AsyncTask's default serial one, so other
            // queued tasks do not delay it.
            startTask = new StarterTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            logger.exiting(CLASS_NAME ,"onStartCommand");

            intReturn = START_STICKY;
        }

        return intReturn;
    }

    private CompanionApplication getCompanionApplication() {
        return ((CompanionApplication)getApplication());
    }

    /**
     * Unregistering the receiver and stopping the renderer check happen on every call. The rest is
     * guarded by compareAndSet, so it runs at most once per instance.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        logger.entering(CLASS_NAME, "onDestroy");
        unregisterReceiver(smartviewServiceBroadcastReceiver);
        stopRendererOnlineCheck();
        if(isDestroyed.compareAndSet(false, true))
        {
            Reset(true);
            logger.info("Shutting down...");
            if(startTask!= null && startTask.getStatus() == AsyncTask.Status.RUNNING) {
                startTask.cancel(true);
            }

            if(mWebSocketConnectTask != null && mWebSocketConnectTask.getStatus() == AsyncTask.Status.RUNNING) {
                mWebSocketConnectTask.cancel(true);
            }
                    
            // Each transport is shut down only when the device's model year matches it, and
            // appListener is unsubscribed before that.
            if (is2014or2015ModelTV() && restEmpService != null) {
                unSubscribeListener(appListener);
                restEmpService.shutdown();
            }
            
            if(is2016ModelTV()){
                unSubscribeListener(appListener);
                if (msf2016TVService != null)
                    msf2016TVService.shutDown();
            }
            
            if(networkStateHandler != null) {
                networkStateHandler.shutdown();
            }
            if(twonkyController != null) {
                // Stops the local media server that onCreate initialised.
                twonkyController.stopTwonkyServer(false);
            }
        }
        // After this, LocalBinder.getService returns null and onTaskRemoved returns early.
        smartViewService = null;
        logger.exiting(CLASS_NAME ,"onDestroy");
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Every client gets the same LocalBinder instance.
        return binder;
    }

    @Override
    public void onRebind(Intent intent)
    {
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        // Returning true makes Android call onRebind, rather than onBind, when clients bind again
        // later.
        return true;
    }
    
    /**
     * Public, so clients decide when monitoring starts. Each call posts another callback, while
     * stopRendererOnlineCheck removes all of them at once.
     */
    public void startRendererOnlineCheck()
    {
        logger.entering(CLASS_NAME ,"startRendererOnlineCheck");
        if(handler == null)
        {
            handler = new Handler();
        }
        handler.postDelayed(rendererOnlineCheck, RENDERER_ONLINE_DELAY);
    }
    
    /**
     * Setting the handler to null also stops a run that is already executing from posting itself
     * again.
     */
    public void stopRendererOnlineCheck()
    {
        logger.entering(CLASS_NAME ,"stopRendererOnlineCheck");
        if(handler != null)
        {
            handler.removeCallbacks(rendererOnlineCheck);
            handler = null;
            logger.info("RendererOnlineCheck Stopped");
        }
    }
    
    /**
     * An offline renderer triggers broadcastDisconnect, which stops the service. The loop still
     * reposts itself until the handler is set to null, which onDestroy does through
     * stopRendererOnlineCheck. A null render context skips the check for this cycle.
     */
    private Runnable rendererOnlineCheck = new Runnable()
    {
        @Override
        public void run()
        {
            logger.entering(CLASS_NAME, "run rendererOnlineCheck");
            RendererContext rendererContext = twonkyController.getRenderContext();
            if(rendererContext != null)
            {
                if(rendererContext.isRendererOnline() == false)
                {
                    logger.warning("Renderer is not online");
                    broadcastDisconnect();
                }
            }
            if(handler != null)
            {
                handler.postDelayed(rendererOnlineCheck, RENDERER_ONLINE_DELAY);
            }
        }
    };
    
    /**
     * Prefers msf2016TVService over restEmpService and returns null when neither exists.
     */
    public EventSender getRemoteEventSender()
    {
        logger.entering(CLASS_NAME, "getRemoteEventSender");
        EventSender sender = null;
        if(msf2016TVService != null)
        {
            logger.info("getRemoteEventSender msf2016TVService");
            sender = msf2016TVService;
        }
        else if(restEmpService != null)
        {
            logger.info("getRemoteEventSender restEmpService");
            sender = restEmpService;
            
        }
        else
        {
            logger.warning("getRemoteEventSender Unhandled case");
        }
        logger.exiting(CLASS_NAME, "getRemoteEventSender");
        return sender;
    }
    
    public RestEmpService getRestEmpService()
    {
        return restEmpService;
    }
    
    public MSF2016TVService getMSF2016TVService()
    {
        return msf2016TVService;
    }

    /**
     * Handed to MultiScreenController by StarterTask for 2014/2015 devices. Both outcomes are only
     * logged.
     */
    private com.samsung.multiscreen.Result<com.samsung.multiscreen.Service> serviceCallback = new com.samsung.multiscreen.Result<com.samsung.multiscreen.Service>() {

        @Override
        public void onSuccess(com.samsung.multiscreen.Service ser) {
            logger.entering(CLASS_NAME,"onSuccess");
            logger.exiting(CLASS_NAME,"onSuccess");
        }

        @Override
        public void onError(com.samsung.multiscreen.Error error) {
            logger.entering(CLASS_NAME, "onError");
            logger.warning("Error!! Service.getByURI"+ error);
            logger.exiting(CLASS_NAME, "onError");
           }
    };

    /**
     * doInBackground runs on a pool thread, and onPostExecute runs on the main thread, where it
     * checks isDestroyed before acting.
     */
    private class StarterTask extends AsyncTask<Void, Void, Boolean>
    {
        /**
         * Kept so that onPostExecute can tell a host-connect failure apart from other failures.
         */
        private Exception exception = null;

        @Override
        protected Boolean doInBackground(Void... params)
        {
            logger.entering(CLASS_NAME ,"doInBackground");
            boolean res = false;

            try {
            	 
                // The device is handed over before waiting, so the server has it once it is ready.
                twonkyController.setDevice(device);
                logger.fine("serverStarted "+twonkyController.isReady()+" serverStarting "+twonkyController.isServerStarting());        
                // Waiting for Twonky to start
                while (!twonkyController.isReady()) {
                    try {
                        // Polls every TWONKY_WAIT_TIME milliseconds, with no upper bound, until
                        // the server reports ready.
                        TimeUnit.MILLISECONDS.sleep(TWONKY_WAIT_TIME);
                    } catch (InterruptedException ignored) {
                        logger.warning("InterruptedException in doInBackground");
                        ignored.printStackTrace();
                        // Restores the interrupt flag and fails the start. Here exception stays
                        // null, so onPostExecute chooses DISCONNECT_DEVICE.
                        Thread.currentThread().interrupt();
                        return false;
                    }
                }
                // Options are applied only after the readiness wait has finished.
                twonkyController.setTwonkyOption();
                
                // Executed only for 2014 and 2015 models
                if (device != null
                        && (device.m_nModelYear == CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2014.ordinal() ||
                        device.m_nModelYear == CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2015_ORSAY.ordinal() ||
                        device.m_nModelYear == CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2015_TIZEN.ordinal()))
                {
                    logger.info("TV model == 2014 || 2015"+device.m_nModelYear);
                    // The callback is set before setService, so setService's result can reach it.
                    MultiScreenController.getInstance().setServiceCallback(serviceCallback);
                    MultiScreenController.getInstance().setService();
                }
                
                if(is2014or2015ModelTV())
                {
                	logger.info("2014 or 2015 TV");
                    // For 2014/2015 devices, success depends on restEmpService.init. The 2016
                    // values and unrecognised values count as success without initialising
                    // anything.
                    res = restEmpService.init();
                }
                else if(is2016ModelTV())
                {
                	logger.info("2016 TV");
                    res = true;
                }
                else
                {
                    res = true;
                }
                
            }
            catch (Exception e) {
                // Any exception, including one from restEmpService.init, is stored and turned into
                // a false result.
                logger.warning("doInBackground exception");
                e.printStackTrace();
                exception = e;
                onFail(e.getMessage(), e);
                return false;
            }

            return res;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            
            logger.entering(CLASS_NAME, "onPostExecute");
            if(!isDestroyed.get()) {
                // Both null and false count as failure. For example, init returning false leaves
                // exception null, which leads to DISCONNECT_DEVICE.
                if (aBoolean == null || !aBoolean) {
                    logger.warning("StarterTask::doInBackground failed");
                    if (exception instanceof HttpHostConnectException)
                    {
                        disconnect(ActivityIntentAction.SERVERNOTSTARTED);
                    }
                    else
                    {
                        disconnect(ActivityIntentAction.DISCONNECT_DEVICE);
                    }

                } else {
                    logger.info("StarterTask::doInBackground return " + aBoolean);
                    
                    // Routed to msf2016TVService if it exists, otherwise to restEmpService.
                    subscribeListener(appListener);
                    if(is2014or2015ModelTV())
                    {
                    	// Only the 2014/2015 EMP transport is asked for the device UID once the
                    	// start succeeds.
                    	restEmpService.send(NNaviOperation.GET_DEVICE_UID.onEvent());
                    }
                }
            }
        }

        private void onFail(String msg, Throwable cause) {
            logger.logp(Level.WARNING, CLASS_NAME, "fail", msg, cause);
        }
    }
    
    /**
     * Keeps one wrapper per subscriber in the map, so repeated subscriptions reuse it and
     * unSubscribeListener can hand the exact same object back to the transport.
     */
    private IRemoteEventListener toRemoteEventListener(final AppEventListener subscriber)
    {
        IRemoteEventListener listener = remoteEventListeners.get(subscriber);
        if(listener == null)
        {
            listener = new IRemoteEventListener() {
                @Override
                public void onRemoteEvent(RemoteEvents event, Object data, com.samsung.multiscreen.RemoteControl.InputType inputType) {
                    try {
                        // Maps events by constant name. A RemoteEvents name without a matching
                        // AppEvent throws IllegalArgumentException, which is logged and dropped.
                        // The payload is passed as the cache only when it is an AppCache,
                        // otherwise the application's cache is used, and inputType is not used.
                        subscriber.onAppEvent(AppEvent.valueOf(event.name()),
                            data instanceof AppCache ? (AppCache) data : getCompanionApplication().getAppCache());
                    } catch (IllegalArgumentException e) {
                        logger.fine("No app event for " + event);
                    }
                }
            };
            remoteEventListeners.put(subscriber, listener);
        }
        return listener;
    }

    /**
     * Uses the same transport preference as getRemoteEventSender. With no transport, only a
     * warning is logged and nothing is stored.
     */
    public void subscribeListener(AppEventListener subscriber)
    {
        logger.entering(CLASS_NAME, "subscribeListener");
        if(msf2016TVService!= null)
        {
            logger.info("subscribeListener msf2016TVService");
            msf2016TVService.subscribeListener(toRemoteEventListener(subscriber));
        }
        else if(restEmpService != null)
        {
            logger.info("subscribeListener restEmpService");
            restEmpService.subscribeListener(toRemoteEventListener(subscriber));
        }
        else
        {
            logger.warning("subscribeListener Unhandled case");
        }
        logger.exiting(CLASS_NAME, "subscribeListener");
    }

    /**
     * A subscriber that never subscribed makes remove return null, and that null is passed to the
     * transport. With no transport, the map entry is left in place.
     */
    public void unSubscribeListener(AppEventListener subscriber)
    {
        logger.entering(CLASS_NAME, "unSubscribeListener");
        if(msf2016TVService!= null)
        {
            logger.info("unSubscribeListener msf2016TVService");
            msf2016TVService.unSubscribeListener(remoteEventListeners.remove(subscriber));
        }
        else if(restEmpService != null)
        {
            logger.info("unSubscribeListener restEmpService");
            restEmpService.unSubscribeListener(remoteEventListeners.remove(subscriber));
        }
        else
        {
            logger.warning("unSubscribeListener Unhandled case");
        }
        logger.exiting(CLASS_NAME, "unSubscribeListener");
    }

    /**
     * Only TV_POWER_OFF is affected. REMOTE_BUTTON_TV_POWER_OFF is still handled while the flag is
     * true.
     */
    public void setRemoteButtonTVPowerOff(boolean bRemoteButtonTVOff)
    {
        bRemoteButtonTVPowerOff = bRemoteButtonTVOff;
    }
}
