/*
 * Runs a local media server and renderer control over a media-control library, and drives playback
 * and volume on a TV renderer. init reads the Wi-Fi address and starts the server; the
 * onLocalServerStarted callback then creates the server context and the render status adapter and
 * sets isServerStarted. setTwonkyOption, called after setDevice, picks this phone's address on the
 * TV's subnet, sends the server's device ID to the TV and limits who gets device descriptions.
 * Playback, volume and resolution calls go through the adapter's renderer context, and setVol and
 * setPlayerLoad send raw SOAP requests. stopTwonkyServer shuts the server down on a worker thread
 * under startStopLock and waits on a latch.
 */
package com.samsung.smartview.service.twonky;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.view.KeyEvent;

import com.pv.twonky.localserver.LocalServerOption;
import com.pv.twonky.localserver.LocalServerSettings;
import com.pv.twonky.localserver.ShareSettings;
import com.pv.twonky.mediacontrol.Bookmark;
import com.pv.twonky.mediacontrol.MediaControl;
import com.pv.twonky.mediacontrol.MediaControlSettings;
import com.pv.twonky.mediacontrol.RendererContext;
import com.pv.twonky.mediacontrol.RendererState;
import com.pv.twonky.mediacontrol.RendererStatus;
import com.pv.twonky.mediacontrol.ServerContext;
import com.pv.twonky.mediacontrol.SoapActionResponse;
import com.pv.twonky.mediacontrol.ThumbnailInfo;
import com.pv.twonky.mediacontrol.ThumbnailType;
import com.pv.twonky.metadata.DeviceMetadata;
import com.pv.twonky.metadata.MediaItemMetadata;
import com.pv.twonky.metadata.MediaResource;
import com.pv.twonky.metadata.RendererMetadata;
import com.pv.twonky.metadata.ServerMetadata;
import com.pv.twonky.utils.PlatformUtils;
import com.samsung.smartview.dlna.control.multiscreen.PlayMediaResult;
import com.samsung.smartview.multimedia.MultiMediaService;
import com.samsung.smartview.multimedia.control.MultiMediaControlExecutor;
import com.samsung.smartview.multimedia.control.MultiMediaControlHandler;
import com.samsung.smartview.multimedia.model.Media;
import com.samsung.smartview.multimedia.queue.MultiMediaQueueManager;
import com.samsung.smartview.multimedia.twonky.MultiMediaTVListener;
import com.samsung.smartview.service.twonky.control.TwonkyPlayMediaControl;
import com.samsung.smartview.ui.multimedia.controller.queue.MultiMediaDataQueue;
import com.samsung.smartview.util.CompanionUtils;
import com.samsung.smartview.util.WifiUtils;
import com.sec.android.app.qwertyremocon.rccore.TVINFO;

import java.io.File;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Logger;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Shared state lives in instance fields read from several threads: the volatile start flags, the
 * server context and the render status adapter set in the start callback, and the chosen mobile
 * IP.
 */
public class TwonkyService implements MultiMediaService {

	private static final String CLASS_NAME = TwonkyService.class.getSimpleName();
	private static final Logger logger = Logger.getLogger(TwonkyService.class.getName());

	/**
	 * Static, so every instance shares one settings object; init overwrites its user agent before
	 * each start, and only errors are logged.
	 */
	private static final MediaControlSettings settings = new MediaControlSettings(MediaControlSettings.LogLevel.ERRORS, MediaControlSettings.LogSource.getSources(0));

	private static final String FHD_RESOLUTION = "1920x1080";
	private static final String TV_MAX_RESOLUTION = "3840x2160";

	private static final String SAMPLE_LICENSE = "twonkySampleLicense.zip";
	private static final String PORT_NO = "8080";

	/**
	 * Last volume requested through setTVVolume; nextVolumeLevel steps it by one, stopping at 0
	 * going down and at 100 going up.
	 */
	private int lastVolumeSet;

	private final MultiMediaControlExecutor controlExecutor;
	private final Context context;
	/**
	 * Set by setDevice; setTwonkyOption, playLocalItem and setMediaTypeForDMR do nothing useful
	 * while it is null.
	 */
	private TVINFO device;
	private final MultiMediaQueueManager queueManager = new MultiMediaQueueManager(this);
	private final MultiMediaDataQueue multiMediaDataQueue = new MultiMediaDataQueue();

	/**
	 * Null until setMobileIPAddress finds an address; init passes it to the server settings even
	 * when still null.
	 */
	private String mMobileIp;
	private TwonkyMediaControlListener mediaControlListener;
	private TwonkyMediaServerAdapter mediaServerAdapter;
	private TwonkyRenderStatusAdapter renderStatusAdapter;
	private ServerContext mediaServerContext;
	private String activeWifiAddress = null;
	/**
	 * Volatile because the start callback, the stop worker and UI callers read and write these
	 * flags on different threads.
	 */
	private volatile boolean isServerStarted;
	private volatile boolean isServerStarting;
	private String selectedMediaTypeTab;

	/**
	 * Created in the constructor, recreated for each waited stop, and counted down by stopServer's worker.
	 */
	private CountDownLatch countDownLatch;
    /**
     * Held by setTwonkyOption and by the stop worker, so option changes and server shutdown cannot
     * interleave.
     */
    private final Object startStopLock = new Object();

	//volume 
	private Future<HttpResponse> setVolumeHandler;
	private Future<?> setVolumeResponseHandler;

	/**
	 * Single-thread pools, so tasks submitted to either one run one at a time in submission order.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool (1);
	private ExecutorService executorServiceResponse = Executors.newFixedThreadPool (1);
	private HttpPost setVolumeHttpPost;

	/**
	 * Waits for a volume request's response on its own thread and logs the status code and body.
	 */
	private static class SetVolumeResponseHandler implements Runnable {
		private static final String CLASS_NAME = SetVolumeResponseHandler.class.getSimpleName();
		private final Logger logger = Logger.getLogger(SetVolumeResponseHandler.class.getName());

		private Future<HttpResponse> setVolumeHandler;

		private SetVolumeResponseHandler(Future<HttpResponse> setVolumeHandler) {
			this.setVolumeHandler = setVolumeHandler;
		}

		@Override
		public void run() {
			logger.entering(CLASS_NAME, "run");

			try {
				// Blocks until the request finishes; a null result is logged as no response.
				HttpResponse response = setVolumeHandler.get();
				if (response == null) {
					logger.warning("no response");
				} else {
					String responseBody = null;
					int statusCode = response.getStatusLine().getStatusCode();
					try {
						// Reading the body to a string and then consuming the entity releases the
						// response content.
						responseBody = EntityUtils.toString(response.getEntity());
						response.getEntity().consumeContent();
					} catch (IOException e) {
						e.printStackTrace();
					}
					logger.fine("status code: " + statusCode + ", body: " + responseBody);
				}

			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
			// Drops this handler's reference to the finished future.
			setVolumeHandler = null;

			logger.exiting(CLASS_NAME, "run");
		}
	}

	public TwonkyService(Context context) {
		this.context = context;
		this.controlExecutor = new MultiMediaControlExecutor(this);

		// The license is installed here so it is in place before init calls MediaControl.init.
		installTwonkyLicense();
		isServerStarted = false;
		isServerStarting = false;

		// Default UPnP class sent by setPlayerLoad until setMediaTypeForDMR or
		// setMediaTypeFor2016TvDMR changes it.
		selectedMediaTypeTab = "object.item.imageItem";
		countDownLatch = new CountDownLatch(1);
	}
	public boolean getIsServerStarted() {
		return this.isServerStarted;
	}

	/**
	 * Returns false only when no usable Wi-Fi address is found; otherwise true even if
	 * startWithServer fails, since readiness is reported later through isServerStarted.
	 */
	public boolean init() {
		logger.entering(CLASS_NAME, "init");

		final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		activeWifiAddress = null;
		final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		if (wifiInfo != null) {
			final InetAddress inetAddress = WifiUtils.getWifiInterface(wifiInfo);
			if (inetAddress != null) {
				activeWifiAddress = inetAddress.toString();
			} else {
				logger.warning("inetAddress is null");
			}
		} else {
			logger.warning("wifiInfo is null");
		}

		if (activeWifiAddress == null || activeWifiAddress.equals("/0.0.0.0")) {
			logger.warning("activeWifiAddress is null or activeWifiAddress is 0.0.0.0. TwonkyService init failed.");
			logger.exiting(CLASS_NAME, "init");
			return false;
		}

		// Marks the start as in progress until onLocalServerStarted clears it.
		isServerStarting = true;
		MediaControl.init(context);

		MediaControl.getMediaServer().setName(TwonkyUtil.getDeviceName(true));
		mediaControlListener = new TwonkyMediaControlListener();
		MediaControl.addStateListener(mediaControlListener);

		// The callback runs once the local server is up; it builds the objects the rest of the
		// class needs, so getRenderContext returns null before it has run.
		mediaServerAdapter = new TwonkyMediaServerAdapter(context, new TwonkyMediaServerAdapter.MediaServerListener() {
			@Override
			public void onLocalServerStarted() {
				logger.entering(CLASS_NAME, "MediaServerListener::onLocalServerStarted");

				mediaServerContext = MediaControl.createServerContext();

				mediaServerAdapter.setMediaServerContext(mediaServerContext);
				renderStatusAdapter = new TwonkyRenderStatusAdapter(context);

				// Caps the renderer at full HD by default; this only takes effect if the new
				// adapter already has a renderer context.
				setRendererResolution(false);

				logger.fine("Fresh started");

				// Starting is cleared before started is set, so readers see the start as finished
				// only once the server context and adapter exist.
				isServerStarting = false;
				isServerStarted = true;

				logger.exiting(CLASS_NAME, "MediaServerListener::onLocalServerStarted"
                        + " isServerStarting " + isServerStarting + " isServerStarted " + isServerStarted);
			}
		});
		// Registered before startWithServer so the started event reaches the adapter.
		MediaControl.getMediaServer().addLocalServerListener(mediaServerAdapter);

		settings.setUserAgent(TwonkyUtil.getDeviceName(true));
		boolean result = MediaControl.startWithServer(context, settings, prepareTwonkySettingsWithoutIp("0.0.0.0",this.mMobileIp));
		if (result) {
			logger.warning("MediaControl.startWithServer OK");
		} else {
			logger.warning("MediaControl.startWithServer failed");
		}

		logger.exiting(CLASS_NAME, "init");
		return true;
	}

	/**
	 * Gives the platform utilities the host context, then installs the license; an IOException is
	 * only logged, so construction goes on.
	 */
	private void installTwonkyLicense() {
		try {
			PlatformUtils.init(PlatformUtils.instance().hostContext(context));
			PlatformUtils.instance().installLicense(SAMPLE_LICENSE);

		} catch (IOException e) {
			logger.throwing(CLASS_NAME, "installTwonkyLicense", e);
		}
	}
	
	/**
	 * tv must be non-null, because its IP is logged before it is stored.
	 */
	public void setDevice(TVINFO tv) {
		logger.info("setDevice device ipaddress: " + tv.m_szIP);
		device = tv;
	}
	
	@Override
	public String getMobileIp() {
		return mMobileIp;
	}

	 /**
	  * Keeps the last non-loopback IPv4 address in the same /24 as tvIp. If none matches, or the
	  * interface listing fails, the platform's Wi-Fi address (read by init) is taken.
	  */
	 public void setMobileIPAddress(String tvIp) {
	        InetAddress inetAddress = null;
	        String matched = null;

	        try {
	            // Every non-loopback IPv4 address on every interface is tested, and each match
	            // overwrites the previous one.
	            for (final Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces(); interfaces.hasMoreElements(); ) {
	                final NetworkInterface cur = interfaces.nextElement();


	                for (final Enumeration<InetAddress> addrs = cur.getInetAddresses(); addrs.hasMoreElements(); ) {
	                    inetAddress = addrs.nextElement();
	                    if (inetAddress.isLoopbackAddress()) {
	                        continue;
	                    }

	                    if (inetAddress instanceof Inet4Address) {

	                        try {

	          
	                              // Turns the raw bytes into dotted-decimal text for the subnet
	                              // test.
	                              String ipParse = parseAddress(inetAddress.getAddress());

	                              logger.fine("SmartViewShare mobileIp: " + ipParse);

	                              boolean isEquals = isSameNetwork(ipParse, tvIp, "255.255.255.0");

	                              if (isEquals)
	                            	  matched = ipParse;

	                        } catch (Exception e) {
	                            // A failed lookup or comparison skips only this address and the
	                            // scan continues.
	                            e.printStackTrace();
	                        }
	                    }
	                }
	            }
	        } catch (final SocketException e) {
	        } catch (final NullPointerException e) {
	        }
	        if (matched == null && activeWifiAddress != null && !activeWifiAddress.equals("/0.0.0.0")) {
	            matched = activeWifiAddress.substring(1);
	        }
	        // When nothing matched and there is no Wi-Fi fallback, mMobileIp keeps its previous
	        // value.
	        if (matched != null) {
	            mMobileIp = matched;
	        }
	    }



	    private String parseAddress(byte[] raw) {
	        int i;
	        String ret = null;

	        if (raw != null) {
	            ret = "";
	            for (i = 0; i < raw.length; i++) {
	                ret += (0x00ff & raw[i]);
	                // Puts a dot between octets but not after the last one.
	                if (i >= 0 && i < raw.length - 1) {
	                    ret += ".";
	                }
	            }
	        }

	        return ret;
	    }

	    private boolean isSameNetwork(String my_ip, String dest_ip, String net_mask) throws Exception {
	        byte[] my_ip_byte = InetAddress.getByName(my_ip).getAddress();
	        byte[] dest_ip_byte = InetAddress.getByName(dest_ip).getAddress();
	        byte[] net_mask_byte = InetAddress.getByName(net_mask).getAddress();
	        for (int i = 0; i < my_ip_byte.length; i++) {
	            if ((my_ip_byte[i] & net_mask_byte[i]) != (dest_ip_byte[i] & net_mask_byte[i])) {
	                return false;
	            }
	        }
	        return true;
	    }
	 
	
	/**
	 * Reconfigures the running server for the current device while holding startStopLock; it
	 * returns false on every path.
	 */
	public boolean setTwonkyOption() {
		logger.entering(CLASS_NAME, "setTwonkyOption");

		synchronized (startStopLock) {
            if (device != null) {

                final String tvIp = device.m_szIP;
                
                // Refreshes mMobileIp from the TV's subnet before it is used in the restriction
                // list below.
                setMobileIPAddress(device.m_szIP);
                logger.fine("setDevice in renderStatusAdapter");
                // renderStatusAdapter is created in onLocalServerStarted, so it is only given the
                // device once the server has started at least once.
                if (renderStatusAdapter != null) {
                    renderStatusAdapter.setDevice(device, mMobileIp);
                }

                logger.fine("isServerStarted " + isServerStarted + " isServerStarting " + isServerStarting);

                // sendUUID reads mediaServerContext, which exists only after the start callback,
                // so it is called only when the server has started; it runs on this thread while
                // the lock is held.
                if (isServerStarted) {
                	sendUUID (device.m_szIP);

                    logger.fine("Refresh starting...");
                    
					if (tvIp != null && !tvIp.isEmpty()) {
						// A new executor for each call; shutdown after submit lets the one task
						// finish and then ends its thread.
						ExecutorService executorService = Executors.newSingleThreadExecutor();
						Runnable r = new Runnable() {
							@Override
							public void run() {
								logger.entering(CLASS_NAME, "run");

								// Without Wi-Fi there is no address from init, so the server is
								// bound to mMobileIp instead.
								if (activeWifiAddress == null || activeWifiAddress.toString().equals("/0.0.0.0")) {
									logger.fine("no wifi only wifi direct so no restriction");
									MediaControl.getMediaServer().setOption(LocalServerOption.IP, mMobileIp);
								}

		                    	String ipToRestrict = mMobileIp;
		                        if(tvIp != null && !tvIp.isEmpty()) {
		                            ipToRestrict = ipToRestrict + "," + tvIp;
		                        }
		                        if(ipToRestrict != null && !ipToRestrict.isEmpty()) {
		                            MediaControl.getMediaServer().setOption(LocalServerOption.LIMIT_DEVDESC_RESPONSES_IP, ipToRestrict);
		                            logger.fine("ip to restrict " + ipToRestrict);
		                        }
							
	                            logger.fine("isServerStarted " + isServerStarted + " isServerStarting " + isServerStarting);
								logger.exiting(CLASS_NAME, "run");
							}
						};
						executorService.submit(r);
						executorService.shutdown();
					}
                } else {
                	logger.warning("isServerStarted " + isServerStarted + " isServerStarting " + isServerStarting);
                }
            } else {
            	logger.warning("TV device not defined");
            }
            // Applied on every call, device or not, repeating the values init gives the server.
            MediaControl.getMediaServer().setOption(LocalServerOption.ENABLE_TLS, "0");
            MediaControl.getMediaServer().setOption(LocalServerOption.DISABLE_IP_REPORTING, "1");
            logger.exiting(CLASS_NAME, "setTwonkyOption");
            return false;
        }
	}

	/**
	 * Builds the start settings, sharing the external storage root; the IP restriction is added
	 * only when Wi-Fi is present.
	 */
	private LocalServerSettings prepareTwonkySettingsWithoutIp(String tvIp,String mobileIp) {
		ShareSettings shareSettings = new ShareSettings();
		shareSettings.addShare(Environment.getExternalStorageDirectory().getPath(), true, true, true);
		LocalServerSettings localServerSettings = new LocalServerSettings(TwonkyUtil.getDeviceName(true), null, shareSettings);
	
		if (activeWifiAddress == null || activeWifiAddress.toString().equals("/0.0.0.0")) {
			logger.info("no wifi only wifi direct so no restriction");
		} else {
			String ipAddress = mobileIp;
			String wifiAddress = activeWifiAddress.toString();
			// Drops the leading slash of the stored address; the length check skips this for
			// values too short to hold an address, leaving mobileIp in place.
			if (wifiAddress.length() > 2) {
				ipAddress = wifiAddress.substring(1);
			}
	
			logger.fine("ipAddress " + ipAddress);
	
	                if(tvIp != null && !tvIp.isEmpty()){
				ipAddress = ipAddress + "," + tvIp;
	                }
	
			if(ipAddress != null && !ipAddress.isEmpty()) {
				logger.fine("ip to restrict as wifi exist" + ipAddress);
				localServerSettings.setOption(LocalServerOption.LIMIT_DEVDESC_RESPONSES_IP, ipAddress);
			}
		}
	
		// Server-managed music, picture and video folders go under a Twonky folder on external
		// storage.
		localServerSettings.setOption(LocalServerOption.SERVER_MANAGED_MUSIC_DIR, Environment.getExternalStorageDirectory().getPath() + File.separator + "Twonky" + File.separator + "music");
		localServerSettings.setOption(LocalServerOption.SERVER_MANAGED_PICTURE_DIR, Environment.getExternalStorageDirectory().getPath() + File.separator + "Twonky" + File.separator + "pictures");
		localServerSettings.setOption(LocalServerOption.SERVER_MANAGED_VIDEO_DIR, Environment.getExternalStorageDirectory().getPath() + File.separator + "Twonky" + File.separator + "video");
	
		localServerSettings.setOption(LocalServerOption.TITLE_FROM_FILENAME_FOR_NON_UTF8, "1");
	
		// The web API, web UI and TLS are turned off, and IP reporting is disabled below.
		localServerSettings.setOption(LocalServerOption.ENABLE_NMC_WEB_API, "0");
		localServerSettings.setOption(LocalServerOption.ENABLE_WEB_UI, "0");
		localServerSettings.setOption(LocalServerOption.ENABLE_TLS, "0");
	
		localServerSettings.setOption(LocalServerOption.DISABLE_IP_REPORTING, "1");
	
		return localServerSettings;
	}

	/**
	 * Returns at once; the shutdown runs on a new thread, and the caller waits, if at all, on the
	 * captured latch.
	 */
	private void stopServer() {
		logger.entering(CLASS_NAME, "stopServer");

		final CountDownLatch latch = countDownLatch;
		new Thread(new Runnable() {
			@Override
			public void run() {
                synchronized (startStopLock) {
    				logger.fine("isServerStarted " + isServerStarted);
                    // A stop while the server is only starting changes nothing, since
                    // isServerStarted is still false.
                    if (isServerStarted) {
                        try {

                            // The flag is cleared first, so isReady reports false while the
                            // shutdown steps run.
                            isServerStarted = false;
                            // Non-null here, because the start callback sets it before setting
                            // isServerStarted.
                            mediaServerContext.close();
                            MediaControl.getMediaServer().removeLocalServerListener(mediaServerAdapter);
                            logger.fine("Before MediaControl.stop call ");
                            MediaControl.stop();
                            logger.fine("Execution of MediaControl.stop finished");

                            MediaControl.removeStateListener(mediaControlListener);
                        } catch (Throwable e) {
                            logger.severe(e.getMessage());
                        }
                    }

                }
                	// Outside the lock and after the try, so a waiting caller is always released.
                	// Each stop counts down the latch that was current when it was requested.
                	latch.countDown();
			}
		}).start();

		logger.exiting(CLASS_NAME, "stopServer");
	}

	public TwonkyRenderStatusAdapter getRenderStatusAdapter() {
		return renderStatusAdapter;
	}

	/**
	 * Posts this server's device ID as text/plain to the TV's port 8080; when the ID is null the
	 * post goes out with no body. The response is ignored, and the connection manager is shut down
	 * in every case.
	 */
	private void sendUUID (String tvDeviceIP) {
		logger.entering(CLASS_NAME, "sendUUID");

		String host = "http://" + tvDeviceIP + ":" + PORT_NO;
		String url = host + "/ws/app/setdmsuuid";
		DefaultHttpClient httpCli = new DefaultHttpClient();
		httpCli.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, new ProtocolVersion("HTTP", 1, 1));
		HttpPost post = new HttpPost(url);
		post.addHeader(new BasicHeader(HTTP.USER_AGENT, "Android-Phone"));
		post.addHeader(new BasicHeader("DeviceName", TwonkyUtil.getDeviceName(true)));
		String DeviceId = mediaServerContext.extractMetadata(ServerMetadata.DEVICE_ID, 0);
		if (DeviceId != null) {
		   ByteArrayEntity data = new ByteArrayEntity(DeviceId.getBytes());
			data.setContentType("text/plain");
			post.setEntity(data);
		} else {
			logger.warning("DEVICE_ID is empty, mediaServerContext.extractMetadata return null");
		}
		
		try {
			httpCli.execute(post);
		} catch (IOException e) {
			logger.severe(e.getMessage());
		} finally {
			httpCli.getConnectionManager().shutdown();
		}
		logger.exiting(CLASS_NAME, "sendUUID");
	}

	/**
	 * Null until the start callback has created the adapter.
	 */
	public RendererContext getRenderContext() {
		if(renderStatusAdapter != null) {
			return renderStatusAdapter.getRenderContext();
		}
		return null;
	}

	@Override
	public MultiMediaControlExecutor getControlExecutor() {
		return controlExecutor;
	}

	/**
	 * True means the play control was queued on the executor, not that playback began; the outcome
	 * reaches handler. The control gets the current server context and adapter.
	 */
	@Override
	public boolean playLocalItem(Media media, MultiMediaControlHandler<PlayMediaResult> handler) {
		if (device != null) {
			TwonkyPlayMediaControl twonkyPlayMediaControl = new TwonkyPlayMediaControl(context,
            device,
					media, mediaServerContext, renderStatusAdapter,handler);
			controlExecutor.submitControl(twonkyPlayMediaControl);
			return true;
		} else {
			logger.severe("Cannot send media to TV that not discovered yet.");
		}
		return false;
	}

	/**
	 * renderStatusAdapter is dereferenced without a check, so this needs a started server; the
	 * handler is not called.
	 */
	@Override
	public void pauseItem(MultiMediaControlHandler<Boolean> playHandler) {
		if (renderStatusAdapter.getRenderContext() != null) {

			renderStatusAdapter.getRenderContext().pause();
		}
	}

	@Override
	public void resumeItem(MultiMediaControlHandler<Boolean> playHandler) {
		if (renderStatusAdapter.getRenderContext() != null) {

			renderStatusAdapter.getRenderContext().resume();
		}

	}

	/**
	 * Runs on its own thread; the adapter's own seek position is updated before the renderer
	 * seeks, and the handler gets true even when there is no renderer context.
	 */
	@Override
	public void seekItem(final MultiMediaControlHandler<Boolean> playHandler, final long millis) {
		new Thread(new Runnable() {
			@Override
			public void run() {

				if (renderStatusAdapter.getRenderContext() != null) {
					renderStatusAdapter.seekMillis(millis);
					renderStatusAdapter.getRenderContext().seekMillis(millis);
				}
				if (playHandler != null) {
					playHandler.onResult(true);
				}

			}
		}).start();

	}

	/**
	 * Same as resumeItem: it resumes the renderer and leaves the handler uncalled.
	 */
	@Override
	public void playItem(MultiMediaControlHandler<Boolean> playHandler) {
		if(renderStatusAdapter.getRenderContext() != null) {

			renderStatusAdapter.getRenderContext().resume();
		}
	}

	@Override
	public void stopItem(MultiMediaControlHandler<Boolean> stopHandler) {
		if(renderStatusAdapter.getRenderContext() != null) {

			renderStatusAdapter.getRenderContext().stop();	
		}
	}

	/**
	 * Reads the renderer's current volume percent rather than lastVolumeSet.
	 */
	@Override
	public int getTVVolume() {
		logger.entering(TwonkyService.class.getSimpleName(), "getTVVolume");

		// -1 when no renderer is available
		int rendererVolume = -1;
		if ((renderStatusAdapter != null) && (renderStatusAdapter.getRenderContext() != null)) {
			rendererVolume = renderStatusAdapter.getRenderContext().getVolumePercent();
			logger.info("rendererVolume " + rendererVolume);
		}

		return rendererVolume;
	}

	/**
	 * Steps from lastVolumeSet, not from the renderer; any key other than volume down counts as
	 * up. 42 goes to 43 on up, 0 stays 0 on down, and 100 stays 100 on up.
	 */
	@Override
	public int nextVolumeLevel(int volumeChangeDirection) {
		logger.entering(TwonkyService.class.getSimpleName(), "nextVolumeLevel" + " rendererVolume " + lastVolumeSet + " keyCode " + volumeChangeDirection);

		if (volumeChangeDirection == KeyEvent.KEYCODE_VOLUME_DOWN) {
			if (lastVolumeSet > 0) {
				--lastVolumeSet; 
			}
		} else {

			if (lastVolumeSet >= 0 && lastVolumeSet < 100) {

				++lastVolumeSet;
			}
		}
		logger.exiting(TwonkyService.class.getSimpleName(), "nextVolumeLevel" + " rendererVolume " + lastVolumeSet);
		return lastVolumeSet;
	}

	@Override
	public boolean isVolumeRequestRunning() {
		logger.entering(TwonkyService.class.getSimpleName(), "isVolumeRequestRunning");
		return ((setVolumeHandler != null) && !setVolumeHandler.isDone());
	}

	/**
	 * Aborts the HTTP post, then cancels both futures with interruption, but only while the
	 * request is still running.
	 */
	@Override
	public void cancelRunningVolumeRequest() {
		logger.entering(TwonkyService.class.getSimpleName(), "cancelRunningVolumeRequest");

		if ((setVolumeHandler != null) && !setVolumeHandler.isDone()) {
			setVolumeHttpPost.abort();
			setVolumeHandler.cancel(true);
			setVolumeResponseHandler.cancel(true);
		}

		logger.exiting(TwonkyService.class.getSimpleName(), "cancelRunningVolumeRequest");
	}

	/**
	 * lastVolumeSet is recorded before the send, so nextVolumeLevel steps from the requested value
	 * even if no renderer took it.
	 */
	@Override
	public boolean setTVVolume(int volume) {
		logger.entering(TwonkyService.class.getSimpleName(), "setTVVolume" + " volume " + volume);

		lastVolumeSet = volume;
		boolean isSend = false;
		if ((renderStatusAdapter != null) && (renderStatusAdapter.getRenderContext() != null)) {
			isSend = renderStatusAdapter.getRenderContext().setVolumePercent(volume);
			logger.info("setTVVolume --> setVolumePercent result " + isSend + " volume " + volume);
		}

		return isSend;
	}

	/**
	 * Sends a UPnP RenderingControl SetVolume SOAP request to the renderer's base URL on the
	 * calling thread; returns null if the request fails with an IOException.
	 */
	@SuppressWarnings("deprecation")
	public HttpResponse setVol(int volume) {
		logger.entering(TwonkyService.class.getSimpleName(), "setVol" + " volume " + volume);

		// The metadata is loaded only for the log lines that follow.
		RendererMetadata metadata = renderStatusAdapter.getRenderContext().loadDeviceMetadata();
		logger.fine("BASE_URL " + metadata.getValue(RendererMetadata.BASE_URL, 0));
		logger.fine("DEVICE_ID " + metadata.getValue(RendererMetadata.DEVICE_ID, 0));
		logger.fine("DEVICE_NAME " + metadata.getValue(RendererMetadata.DEVICE_NAME, 0));
		String urlOfMedia = renderStatusAdapter.getRenderContext().extractMetadata(
				RendererMetadata.BASE_URL, 0);

		logger.fine("urlOfMedia " + urlOfMedia);

		DefaultHttpClient httpCli = new DefaultHttpClient();
		httpCli.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
				new ProtocolVersion("HTTP", 1, 1));

		setVolumeHttpPost = new HttpPost(urlOfMedia + "/smp_13_");
		setVolumeHttpPost
				.addHeader(
						"SOAPACTION",
						"\"urn:schemas-upnp-org:service:RenderingControl:1#SetVolume\"");
		setVolumeHttpPost.setHeader("Content-Type",	"text/xml;charset=\"utf-8\"");

		String _urlOfMedia = urlOfMedia.substring(urlOfMedia.indexOf(":") + 3);
		logger.fine("_urlOfMedia " + _urlOfMedia);

		setVolumeHttpPost.addHeader("Host", _urlOfMedia);

		String request = "";
		try {

			// Targets instance 0 and the Master channel with the requested volume.
			request = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
					"<s:Envelope s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
					"<s:Body>" +
					"<u:SetVolume xmlns:u=\"urn:schemas-upnp-org:service:RenderingControl:1\">" +
					"<InstanceID>0</InstanceID>" +
					"<Channel>Master</Channel>" +
					"<DesiredVolume>" + volume + "</DesiredVolume>" +
					"</u:SetVolume>" +
					"</s:Body>" +
					"</s:Envelope>\r\n\r\n";				

		} catch (Exception e) {
			e.printStackTrace();
		}

		ByteArrayEntity data = new ByteArrayEntity(request.getBytes());
		data.setContentType("text/xml");
		setVolumeHttpPost.setEntity(data);
		HttpResponse response = null;
		try {
			logger.fine("before execute");
			response = httpCli.execute(setVolumeHttpPost);
			if (response.getEntity() != null) {
				// Buffering keeps the body readable after the connection manager is shut down in
				// the finally block.
				response.setEntity(new BufferedHttpEntity(response.getEntity()));
			}
			logger.fine("after execute");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			httpCli.getConnectionManager().shutdown();
		}

		return response;
	}

	/**
	 * The flag is static on TwonkyPlayMediaControl, so it is shared by every play control.
	 */
	public void setIsDelieveredToTv(boolean value) {
		TwonkyPlayMediaControl.isDelieveredToTv = value;
	}

	/**
	 * Sets the renderer's maximum-resolution metadata to 3840x2160 or 1920x1080; before the server
	 * starts it only logs a warning.
	 */
	@Override
	public void setRendererResolution(boolean isUltaHD) {

		logger.entering(CLASS_NAME, "setRendererResolution : " + isUltaHD);
		
		RendererContext renderContext = getRenderContext();
		if (renderContext != null) {
			if (isUltaHD) {
				renderContext.setMetadata("DmrPropMaxResolution", 0, TV_MAX_RESOLUTION);
			} else {
				renderContext.setMetadata("DmrPropMaxResolution", 0, FHD_RESOLUTION);
			}
		} else {
			logger.warning("setRendererResolution >> rendererContext is null");
		}

		logger.exiting(CLASS_NAME, "setRendererResolution");
	}

	/**
	 * The handler is called on this thread, with "" when there is no renderer context.
	 */
	@Override
	public void getMediaUrl(MultiMediaControlHandler<String> onResult) {
		if(renderStatusAdapter != null && renderStatusAdapter.getRenderContext() != null) {

			String mediaUrl = renderStatusAdapter.getRenderContext().extractMetadata(MediaItemMetadata.TRACK_URI, 0);
			logger.info("getMediaUrl: "+mediaUrl);
			onResult.onResult(mediaUrl);
		} else {
			logger.info("getMediaUrl: n/a");
			onResult.onResult("");
		}
	}

	/**
	 * Reports true only when the renderer state's status is PLAYING, and false when the context or
	 * state is missing.
	 */
	@Override
	public void isMediaPlaying(MultiMediaControlHandler<Boolean> handler) {
		RendererContext renderContext = renderStatusAdapter.getRenderContext();
		if (renderContext != null) {
			RendererState rendererState = renderContext.getState();
			if (rendererState != null) {
				handler.onResult(rendererState.status == RendererStatus.PLAYING);
				return;
			}
		}

		handler.onResult(false);
	}

	@Override
	public boolean isReady() {
		return isServerStarted;
	}

	/**
	 * Blocks until the stop worker has finished.
	 */
	@Override
	public void shutdownRegistryItem() {
		logger.entering(CLASS_NAME, "shutdownRegistryItem");

		stopTwonkyServer(true);

		logger.exiting(CLASS_NAME, "shutdownRegistryItem");
	}

	/**
	 * With false nothing is stopped and only the flags are logged; with true a fresh latch is
	 * installed, the stop is started, and the caller waits for it.
	 */
	public void stopTwonkyServer(boolean isWaitToBeDone) {
		logger.entering(CLASS_NAME, "stopTwonkyServer" + " isWaitToBeDone: " + isWaitToBeDone);

		if (!isWaitToBeDone) {
			logger.warning("isServerStarted " + isServerStarted + " isServerStarting " + isServerStarting);
			logger.exiting(CLASS_NAME, "stopTwonkyServer");
			return;
		}

		// A latch opens only once, so each waited stop needs a new one; stopServer's worker
		// captures this one.
		final CountDownLatch latch = new CountDownLatch(1);
		countDownLatch = latch;
		stopServer();

		if (isWaitToBeDone) {
			try {
				latch.await();

			} catch (InterruptedException e) {
				logger.warning("InterruptedException:\n" + e);
				e.printStackTrace();
			}
		}

		logger.exiting(CLASS_NAME, "stopTwonkyServer");
	}

	public boolean isServerStarting() {
		return isServerStarting;
	}

	public TVINFO getDevice() {
		return device;
	}

	/**
	 * Needs renderStatusAdapter to exist, meaning the server has started at least once.
	 */
	public RendererState getRendererState() {
		RendererState rendererState = null;
		RendererContext renderContext = renderStatusAdapter.getRenderContext();
		if (renderContext != null) {
			rendererState = renderContext.getState();
		}

		return rendererState;
	}

	/**
	 * Null before the start callback has created the adapter.
	 */
	public MultiMediaTVListener.TVRenderListener.TVRenderState getTVRenderState() {
		MultiMediaTVListener.TVRenderListener.TVRenderState tvRenderState = null;

		if (renderStatusAdapter != null) {
			tvRenderState = renderStatusAdapter.getTwonkyTVListener().getRenderListener().getState();
		}

		return tvRenderState;
	}

	/**
	 * Maps a local file path to the server's resource URI for it, or returns null if the file has
	 * no bookmark, no URI or no server addresses. It opens its own server context and closes it
	 * before returning.
	 */
	public static String getURIFromPath (String path) {
		String uri = null;

		if (path != null) {
			ServerContext context = MediaControl.createServerContext();

			String bookmark = MediaControl.getMediaServer().getLocalFileBookmark(path);
			if (bookmark != null) {
				Bookmark localFileBookmark = Bookmark.toBookmark(bookmark);
				String resourceUri = null;
				if (context != null) {
					context.goBookmark(localFileBookmark);
					resourceUri = context.extractMetadata(MediaResource.RESOURCE_URI, 0);
				}

				if (resourceUri != null) {
					String ipAddresses = MediaControl.ioCtl("GetServerAddresses", null);
					// without server addresses no URI is returned
					if (ipAddresses != null) {
						String[] ips = ipAddresses.split(",");

						int numberOfIps = ips.length;
						for (int i = 0; i < numberOfIps; i++) {
							String ip = ips[i];
							if (!ip.contains("127.0.0.1")) {
								resourceUri = resourceUri.replaceFirst("127.0.0.1:[0-9]+", ip);
							}
						}
						uri = resourceUri;
					}
				}
			}

			if(context != null) {
				context.close(); 
			}
		}

		return uri;
	}

	/**
	 * Like getURIFromPath, but returns the best thumbnail URL, with a scale query fitted to a 140
	 * by 102 box when the item's resolution is known.
	 */
	public static String getThumbnailURIFromPath (String path) {

		String thumbnailUri = null;
		final int THUMBNAIL_WIDTH = 140;
		final int THUMBNAIL_HEIGHT = 102;

		if (path != null) {

			ServerContext context = MediaControl.createServerContext();
			if (context == null) {
				return null;
			}

			String bookmarkLocalFile = MediaControl.getMediaServer().getLocalFileBookmark(path);

			if (bookmarkLocalFile != null) {
				Bookmark localFileBookmark = Bookmark.toBookmark(bookmarkLocalFile);

				context.goBookmark(localFileBookmark);

				ThumbnailInfo thumbnailInfo = null;
				if (context != null) {
					thumbnailInfo = context.getBestThumbnailUri(ThumbnailType.ITEM_ON_SERVER, "", 0, false);
					if (thumbnailInfo != null) {
						thumbnailUri = thumbnailInfo.url;

						int width = 0;
						int height = 0;
						// Looks at up to ten resources and stops at the first missing one; a
						// resource wins if either dimension is larger than the current pick.
						for (int i = 0; i < 10; i++) {
							String resolution = context.extractMetadata(MediaResource.RESOURCE_RESOLUTION, i);
							if (resolution != null) {
								try {
									// "1920x1080" gives "1920" and "1080"; text that does not
									// parse as numbers skips that resource.
									String widthStr = resolution.replaceFirst("x.*$", "");
									String heightStr = resolution.replaceFirst("^.*x", "");
									int pictureWidth = Integer.parseInt(widthStr);
									int pictureHeight = Integer.parseInt(heightStr);
									if (pictureWidth > width || pictureHeight > height) {
										width = pictureWidth;
										height = pictureHeight;
									}
								} catch (NumberFormatException e) {
								}
							} else {
								break;
							}
						}

						if (width != 0 && height != 0) {
							// The smaller ratio makes the short side fit: 1920x1080 gives
							// min(13.71, 10.59) = 10.59, so the scale is 181x102.
							double scale = Math.min(((double) width) / THUMBNAIL_WIDTH, ((double) height) / THUMBNAIL_HEIGHT);
							if (scale > 0) {
								long sx = Math.round(width / scale);
								long sy = Math.round(height / scale);
								// Only a URL that already has a query is rewritten, and its whole
								// query is replaced by the scale parameter.
								if (thumbnailUri.contains("?")) {
									thumbnailUri = thumbnailUri.substring(0, thumbnailUri.indexOf('?')) + "?scale=" + sx + "x" + sy;
								}
							}
						}
					}
				}

				if (thumbnailUri != null) {
					String ipAddresses = MediaControl.ioCtl("GetServerAddresses", null);
					// without server addresses no URI is returned
					if (ipAddresses == null) {
						context.close();
						return null;
					}
					String[] ips = ipAddresses.split(",");

					int numberOfIps = ips.length;
					for (int i = 0; i < numberOfIps; i++) {
						String ip = ips[i];
						if (!ip.contains("127.0.0.1")) {
							thumbnailUri = thumbnailUri.replaceFirst("127.0.0.1:[0-9]+", ip);
						}
					}
				}
			}
			context.close();
		}

		return thumbnailUri;
	}


	public void setActiveWifiAddress(String wifiAddress) {
		
	}

	/**
	 * Built with this service at construction, so the queue manager and the service share one
	 * lifetime.
	 */
	public MultiMediaQueueManager getQueueManager() {
		return queueManager;
	}

	/**
	 * The standalone app's play queue; its main screen initialises and starts it.
	 */
	public MultiMediaDataQueue getMultiMediaDataQueue() {
		return multiMediaDataQueue;
	}

	/**
	 * Only stores the UPnP class; the caller has checked the model year and calls setPlayerLoad.
	 */
	public void setMediaTypeFor2016TvDMR(String mediaType) {
		selectedMediaTypeTab = mediaType;
	}

	/**
	 * Stores the type and sends the player hint only when the device's model year equals one of
	 * the four CompanionUtils.DEVICE_MODEL_YEAR ordinals listed; otherwise nothing changes.
	 */
	public void setMediaTypeForDMR(String selectedMediaImageTabItem) {
		logger.entering(CLASS_NAME, "setMediaTypeForDMR");

		if (device != null && (device.m_nModelYear == CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2016_TIZEN.ordinal() || device.m_nModelYear == CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2016_ORSAY.ordinal()
				|| device.m_nModelYear == CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2017_TIZEN.ordinal() || device.m_nModelYear == CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2017_ORSAY.ordinal())) {
			selectedMediaTypeTab = selectedMediaImageTabItem;

			setPlayerLoad();
		}

		logger.exiting(CLASS_NAME, "setMediaTypeForDMR");
	}

	/**
	 * Does nothing until the server has started; the SOAP call then runs on a new thread, which
	 * reads selectedMediaTypeTab when it runs.
	 */
	public void setPlayerLoad() {
		logger.entering(CLASS_NAME, "setPlayerLoad" + " selectedMediaTypeTab " + selectedMediaTypeTab);

		if ( !isReady())
			return;

		Runnable playerLoadTask = new Runnable() {
			@Override
			public void run() {
				if (renderStatusAdapter != null && renderStatusAdapter.getRenderContext() != null) {
					// The AVTransport control URL is read from the renderer metadata under the
					// service-control-URL prefix key.
					String serviceUrl = renderStatusAdapter.getRenderContext().extractMetadata(DeviceMetadata.
							SERVICECONTROLURLPREFIX + "AVTransport", 0);
					logger.info("service url >> " + serviceUrl);

					// This string is the SOAPACTION header line passed as the header argument of
					// invokeSoapAction.
					String response = "SOAPACTION: \"urn:schemas-upnp-org:service:AVTransport:1#X_PlayerAppHint\"\r\n";
					String body = null;

					body = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
							"<s:Envelope s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
							"<s:Body>" +
							"<u:X_PlayerAppHint xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\">" +
							"<InstanceID>0</InstanceID>" +
							"<UpnpClass>" + selectedMediaTypeTab + "</UpnpClass>" +
							"<PlayerHint>load</PlayerHint>" +
							"</u:X_PlayerAppHint>" +
							"</s:Body>" +
							"</s:Envelope>";

					// Only the result is logged; nothing is returned to the caller.
					SoapActionResponse actionResponse = MediaControl.invokeSoapAction(serviceUrl, response, body);
					logger.info("setPlayerLoad response >> " + actionResponse.getResult());

				}
			}
		};

		new Thread(playerLoadTask).start();

		logger.exiting(CLASS_NAME, "setPlayerLoad");
	}
}
