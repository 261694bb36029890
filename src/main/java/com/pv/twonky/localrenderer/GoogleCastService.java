/*
 * Discovers Cast devices through the support MediaRouter and keeps a LocalRenderer.Registration,
 * backed by a GoogleCastLdmr, for each device found on the local network. startService registers
 * MediaRouterCallback for active discovery, and its route events feed addRouteToDevices,
 * removeRouteFromDevices, checkRoute and selectRoute. Each of those paths posts to the main
 * thread, which starts an AsyncTask on the single-thread executor, so on API 11 and up changes to
 * mFoundDevices run one after another in posting order. stopService unregisters the callback,
 * falls back to the default route and destroys all registrations.
 */
package com.pv.twonky.localrenderer;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.text.TextUtils;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.common.images.WebImage;
import com.pv.twonky.localrenderer.android.GoogleCastLdmr;
import com.pv.twonky.localserver.LocalServerOption;
import com.pv.twonky.mediacontrol.IconInfo;
import com.pv.twonky.mediacontrol.MediaControl;
import com.pv.twonky.mediacontrol.RendererStatus;
import com.pv.util.Log;
import com.pv.util.ThreadUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * GoogleCastService to search for GoogleCast devices
 */
public class GoogleCastService {

	private final String TAG = GoogleCastService.class.getSimpleName();
	
	private MediaRouter mRouter = null;
	private MediaRouteSelector mSelector = null;
	private Context mContext = null;
	private MediaRouter.Callback mCallback = null;
	/**
	 * Registrations keyed by CastDevice device ID. The shown code reads and changes it only inside
	 * background tasks, so on API 11 and up all access is serialized by mExecutor.
	 */
	private final Map<String, LocalRenderer.Registration> mFoundDevices = new HashMap<String, LocalRenderer.Registration>();
	/**
	 * One worker thread, so queued tasks run one at a time in submission order; an add queued
	 * before a remove for the same device finishes first.
	 */
	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
	/**
	 * Passed to every GoogleCastLdmr created in addRouteToDevices.
	 */
	private String mUserAgent = "";
	
	/**
	 * Without a receiver app id option the constructor returns early and leaves the context,
	 * callback and selector null. A non-Context argument throws IllegalArgumentException, but only
	 * after the app id test passes.
	 */
	public GoogleCastService(Object objContext, String userAgent) {
        Log.d(TAG, "creating Google Cast Discovery");
		String appId = MediaControl.getOption(LocalServerOption.CHROMECAST_RECEIVER_APP_ID.toString());
		if (appId == null || appId.length() == 0) {
			Log.d(TAG, "Chromecast receiver app id not set. Not initializing GoogleCastService.");
			return;
		}
		
		if (objContext instanceof Context) {
			mContext = (Context) objContext;
		} else {
			throw new IllegalArgumentException("Invalid context passed to GoogleCastService.");
		}
		
		mUserAgent = userAgent;
		
		// Prepare MediaRouter callback and route selector
		mCallback = new MediaRouterCallback();		
		mSelector = new MediaRouteSelector.Builder()
			.addControlCategory(CastMediaControlIntent.categoryForCast("CC1AD845")).build();				
	}
	
	public void startService() {
		
		// The option is read again here, so discovery starts only if the app id is set at the time
		// of this call.
		String appId = MediaControl.getOption(LocalServerOption.CHROMECAST_RECEIVER_APP_ID.toString());
		if (appId == null || appId.length() == 0) {
			Log.d(TAG, "Chromecast receiver app id not set. Not starting Chromecast discovery.");
			return;
		}

		ThreadUtils.runOnUiThread(new Runnable() {
					
			@Override
			public void run() {
			
				// MediaRouter must be obtained and given callbacks on the main thread, hence the
				// UI-thread hop; CALLBACK_FLAG_REQUEST_DISCOVERY asks it to scan actively while
				// the callback is registered.
				mRouter = MediaRouter.getInstance(mContext);
				mRouter.addCallback(mSelector, mCallback, 
						MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY);
			}
		}, true);			
	}

	public void stopService() {
		
		String appId = MediaControl.getOption(LocalServerOption.CHROMECAST_RECEIVER_APP_ID.toString());
		if (appId == null || appId.length() == 0) {
			Log.d(TAG, "Chromecast receiver app id not set. stopService has no effect.");
			return;
		}
		
		ThreadUtils.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {

				// Removing the callback ends discovery, and selecting the default route drops any
				// Cast route in use before the registrations are destroyed in the background.
				mRouter.removeCallback(mCallback);
				mRouter.selectRoute(mRouter.getDefaultRoute());
				clearFoundDevices();
			}
		}, true);			
	}
	
	/**
	 * Destroys every registration and empties the map in one background task, so it runs after any
	 * add or remove tasks queued before it.
	 */
	private void clearFoundDevices() {
		
		// Posting to the main looper lets the AsyncTask be created and started on the main thread
		// whatever thread called this method; each task-starting method below uses the same
		// pattern.
		Handler mainThreadHandler = new Handler(Looper.getMainLooper());
		mainThreadHandler.post(new Runnable() {
			
			@Override
			public void run() {
				
				AsyncTask<Void, Void, Void> mTask = new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {

						if (mFoundDevices != null) { 
							for (LocalRenderer.Registration reg : mFoundDevices.values()) {
								if (reg != null) {
									String friendlyName = reg.getFriendlyName();
									reg.destroy();
									Log.d(TAG, "clearFoundDevices() destroyed " + friendlyName);
								}
							}
							mFoundDevices.clear();
						}
						
						return null;
					}			
				};
				
				// executeOnExecutor exists from API 11, where the task joins mExecutor's queue;
				// below that, plain execute() is used.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					mTask.executeOnExecutor(mExecutor);					
				} else {
					mTask.execute();
				}
			}
		});
	}
	
	/**
	 * Connects the GoogleCastLdmr whose device matches the selected route. Routes without a
	 * CastDevice, with an empty device ID or not in mFoundDevices, such as the default route
	 * chosen in stopService, are ignored.
	 */
	private void selectRoute(final MediaRouter.RouteInfo route) {
		
		Handler mainThreadHandler = new Handler(Looper.getMainLooper());
		mainThreadHandler.post(new Runnable() {
			
			@Override
			public void run() {
				
				AsyncTask<Void, Void, Void> mTask = new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {
				
						CastDevice device = CastDevice.getFromBundle(route.getExtras());
						String id = (device!=null ? device.getDeviceId() : null);				
						LocalRenderer.Registration reg = 
								(!TextUtils.isEmpty(id) ? mFoundDevices.get(id) : null);
						
						if (reg != null) {
							GoogleCastLdmr ldmr = (GoogleCastLdmr) reg.getRenderer();
							ldmr.connectToChromeCast();
							Log.d(TAG, "selectRoute() connected " + reg.getFriendlyName());
						}
						
						return null;
					}			
				};
				
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					mTask.executeOnExecutor(mExecutor);					
				} else {
					mTask.execute();
				}
			}
		});
	}
	
	/**
	 * Reconciles one changed route with mFoundDevices: off the local network it is removed,
	 * already known it is refreshed, otherwise it is added. For example, a known device that
	 * reports it left the local network takes the first branch and its registration is destroyed;
	 * an unknown one is harmless there because removeDevice skips missing IDs.
	 */
	private void checkRoute(final MediaRouter.RouteInfo route) {
	
		Handler mainThreadHandler = new Handler(Looper.getMainLooper());
		mainThreadHandler.post(new Runnable() {
			
			@Override
			public void run() {
				
				AsyncTask<Void, Void, Void> mTask = new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {
						
						if (!GoogleCastService.this.isRouteOnLocalNetwork(route)) {
							// remove device (no longer on the local network)
							removeRouteFromDevices(route);
						} else if (isRouteInDevices(route)) {
							// update device
							updateRouteInDevices(route);
						} else {
							// add device
							addRouteToDevices(route);
						}
						
						return null;
					}			
				};
				
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					mTask.executeOnExecutor(mExecutor);					
				} else {
					mTask.execute();
				}
			}
		});
	}

	/**
	 * False when the route carries no CastDevice, so onRouteAdded never registers such routes.
	 */
	private boolean isRouteOnLocalNetwork(MediaRouter.RouteInfo route) {
		CastDevice device = CastDevice.getFromBundle(route.getExtras());
		return (device!=null && device.isOnLocalNetwork());
	}
	
	/**
	 * A route without a CastDevice gives a null ID, which removeDevice ignores.
	 */
	private void removeRouteFromDevices(MediaRouter.RouteInfo route) {
		
		Log.d(TAG, "removeRouteFromDevices() " + route);
		CastDevice device = CastDevice.getFromBundle(route.getExtras());
		String id = (device!=null ? device.getDeviceId() : null);
		removeDevice(id);		
	}

	private boolean isRouteInDevices(MediaRouter.RouteInfo route) {

		CastDevice cd = CastDevice.getFromBundle(route.getExtras());		
		return (cd != null && mFoundDevices.containsKey(cd.getDeviceId()));
	}
	
	/**
	 * Copies the device's current friendly name, model name and ID into the existing registration.
	 * The lookup is repeated inside the task because the entry may have been removed before the
	 * task runs.
	 */
	private void updateRouteInDevices(final MediaRouter.RouteInfo route) {

		Log.d(TAG, "updateRouteInDevices() " + route);
		
		Handler mainThreadHandler = new Handler(Looper.getMainLooper());
		mainThreadHandler.post(new Runnable() {
			
			@Override
			public void run() {
		
				AsyncTask<Void, Void, Void> mTask = new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {
					
						CastDevice cd = CastDevice.getFromBundle(route.getExtras());		
						LocalRenderer.Registration reg = 
								(cd != null ? mFoundDevices.get(cd.getDeviceId()) : null);
						
						if (reg != null) {
							// update Registration
							reg.setFriendlyName(cd.getFriendlyName());
							reg.setModelName(cd.getModelName());
							reg.setUdn(cd.getDeviceId());
							Log.d(TAG, "updateRouteInDevices() updated " + reg.getFriendlyName());
						}
						
						return null;
					}			
				};
				
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					mTask.executeOnExecutor(mExecutor);					
				} else {
					mTask.execute();
				}
			}
		});
	}

	/**
	 * Creates a GoogleCastLdmr and its registration for the route's device, stores it, attaches
	 * icons and enables it. When checkRoute calls this from its own task, the add runs as a later
	 * task, so the map is checked again before storing.
	 */
	private void addRouteToDevices(final MediaRouter.RouteInfo route) {
		
		Log.d(TAG, "addRouteToDevices() " + route);

		Handler mainThreadHandler = new Handler(Looper.getMainLooper());
		mainThreadHandler.post(new Runnable() {
			
			@Override
			public void run() {
		
				AsyncTask<Void, Void, Void> mAddDeviceTask = new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {
						
						final CastDevice dev = CastDevice.getFromBundle(route.getExtras());

						if (dev == null) {
							Log.e(TAG, "addRouteToDevices() device is null");
							return null;
						}
						
						// get ChromeCast Receiver app id
						final String appId = MediaControl.getOption(LocalServerOption.CHROMECAST_RECEIVER_APP_ID.toString());
						
						// Create LDMR
						final GoogleCastLdmr ldmr = new GoogleCastLdmr(mContext, appId, route, mRouter, mUserAgent);			
				
						// Create Registration
						final LocalRenderer.Registration registration =
								ldmr.createRegistration(dev.getFriendlyName(), 
										dev.getModelName(),
										MediaControl.getVersion(),
										"Lynx Technology",
										"Twonky GoogleCast Renderer Proxy",
										dev.getFriendlyName(),
										false);
						
						// When the renderer reports CONTACT_LOST its device is queued for removal
						// by ID, which also destroys the registration.
						ldmr.addRendererListener(new LocalRendererAdapter() {
							
							@Override
							public void onStatusChanged(
									LocalRenderer renderer,
									RendererStatus oldStatus,
									RendererStatus newStatus) {
								if (newStatus!=null && newStatus.equals(RendererStatus.CONTACT_LOST)) {
									Log.w(TAG, "addRouteToDevices.onStatusChanged(): contact lost. " +
											"Removing device " + dev.getDeviceId());
									
									// remove device
									removeDevice(dev.getDeviceId());
								}
							}
						});
						
						// Another add for the same device may have completed after this one was
						// queued; returning keeps the first registration in the map, and the one
						// just built is neither stored nor enabled.
						if (isRouteInDevices(route)) {
							// Device was added in the meantime, stop here...
							return null;
						}
						
						// Add device to list
						mFoundDevices.put(dev.getDeviceId(), registration);
						Log.d(TAG, "addRouteToDevices() added " + registration.getFriendlyName());

						// Set UDN
						registration.setUdn(dev.getDeviceId());
						
						// Set renderer icons
						resolveIcons(registration, route);

						//  enable registration
						if (mFoundDevices.containsKey(dev.getDeviceId())) {
							// An IllegalStateException from setIsLocalDevice or enable is logged,
							// and the registration stays in the map.
							try {
								Log.d(TAG, "enabling ldmr");
								registration.setIsLocalDevice(false);
								registration.enable();
							} catch (IllegalStateException e) {
								Log.e(TAG, "illegal state while enabling LDMR", e);
							}
						} else {
							// device has been removed in the meantime (contact lost
							// or route removed)
							Log.w(TAG, "device has been removed before being able to enable it.");							
						}
						
						return null;
					}			
				};
				
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					mAddDeviceTask.executeOnExecutor(mExecutor);					
				} else {
					mAddDeviceTask.execute();
				}
			}
		});
		
	}

	/**
	 * Removes and destroys the registration for one device ID in a background task; a null, empty
	 * or unknown ID does nothing, so repeated removals for the same device are harmless.
	 */
	private void removeDevice(final String deviceId) {
		
		Handler mainThreadHandler = new Handler(Looper.getMainLooper());
		mainThreadHandler.post(new Runnable() {
			
			@Override
			public void run() {
		
				AsyncTask<Void, Void, Void> mTask = new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {
						
						if (!TextUtils.isEmpty(deviceId)) {
							LocalRenderer.Registration reg = mFoundDevices.remove(deviceId);
							if (reg != null) {
								reg.destroy();
								Log.d(TAG, "removeDevice() removed " + reg.getFriendlyName());
							}
						}
						
						return null;
					}			
				};
				
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					mTask.executeOnExecutor(mExecutor);					
				} else {
					mTask.execute();
				}
			}
		});			
	}

	/**
	 * Runs inside the add task, so each icon fetch blocks the worker thread. For every WebImage it
	 * opens an HTTP connection and decodes only the image header; a 128x128 PNG, for instance,
	 * yields IconInfo(128, 128, "image/png", url). On any exception, width and height stay 0 and
	 * mimeType null, but the icon is still added.
	 */
	private void resolveIcons(LocalRenderer.Registration reg, MediaRouter.RouteInfo route) {

		CastDevice d = CastDevice.getFromBundle(route.getExtras());
		List<IconInfo> icons = reg.icons();

		
		if (d != null) {
			List<WebImage> wis = d.getIcons();
			for (WebImage wi : wis) {

				String url = wi.getUrl().toString();					
				int width = 0, height =0;
				String mimeType = null;
				HttpURLConnection con = null;

				try {
					con = (HttpURLConnection)new URL(url).openConnection();

					// only read the image bounds, not the pixel data
					final BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeStream(con.getInputStream(), null, options);
					height = options.outHeight;
					width = options.outWidth;
					mimeType = options.outMimeType;

				} catch (Exception e) {
					Log.e(TAG, "resolveIcons() " + e);
				}	finally {
					if (con != null) {
						con.disconnect();            
					}
				}					

				Log.d(TAG, "resolved icon: " + width + " " + height + " " + mimeType + " " + url);
				icons.add(new IconInfo(width, height, mimeType, url));			
			}
		}		
	}
	
	/**
	 * Turns MediaRouter events into the service's queued operations: added routes on the local
	 * network are registered, removed routes are dropped, changed routes are reconciled and
	 * selected routes are connected; the other events are only logged.
	 */
	private final class MediaRouterCallback extends MediaRouter.Callback {
		@Override
		public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
			Log.d(TAG, "onRouteUnselected " + route );
			selectRoute(route);
		}

		@Override
		public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route) {
			Log.d(TAG, "onRouteUnselected " + route );
		}

		@Override
		public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo info) {
			Log.d(TAG, "onRouteAdded, " + info );
			// Routes not on the local network are skipped here, but a later onRouteChanged can
			// still add them through checkRoute.
			if (isRouteOnLocalNetwork(info)) {	
				addRouteToDevices(info);
			}
		}

		@Override
		public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo info) {
			Log.d(TAG, "onRouteRemoved, " + info );
			removeRouteFromDevices(info);
		}

		@Override
		public void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo route) {
			Log.d(TAG, "onRouteChanged " + route );
			checkRoute(route);
		}

		@Override
		public void onRouteVolumeChanged(MediaRouter router, MediaRouter.RouteInfo route) {
			Log.d(TAG, "onRouteVolumeChanged " + route );

		}

		@Override
		public void onRoutePresentationDisplayChanged(MediaRouter router,
				MediaRouter.RouteInfo route) {
			Log.d(TAG, "onRoutePresentationDisplayChanged " + route );
		}
	}
}
