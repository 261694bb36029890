/*
 * Runs the shared media control stack as an Android Service and exposes it to bound clients.
 * onCreate copies manifest meta-data into the @Configurable fields, cancels any pending shutdown
 * and starts setup on a background AsyncTask, which installs the license and then initializes and
 * starts MediaControl. Startup, restart and shutdown state is static and guarded by
 * sMediaControlLock, and waitForTwonkyToStart blocks on that lock until the state settles or a
 * deadline passes. A state listener maps run-state changes onto that state, registers the default
 * local renderer, ends beaming sessions and re-enables renderers after a restart. Beaming sessions
 * keyed by Bookmark drive service starts and foreground notifications through a Handler created on
 * the thread that ran onCreate. onDestroy arms a timer that stops the stack unless a new service
 * instance cancels it first.
 */
package com.pv.twonky.mediacontrol.service;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Pair;

import com.pv.download.AnyDownloadItem;
import com.pv.download.AnyDownloadNotification;
import com.pv.download.DownloadNotificationListener;
import com.pv.twonky.downloadmanager.DMHelper;
import com.pv.twonky.localrenderer.LocalRenderer;
import com.pv.twonky.localrenderer.LocalRendererAdapter;
import com.pv.twonky.localrenderer.android.AndroidLocalRenderers;
import com.pv.twonky.localserver.LocalServerSettings;
import com.pv.twonky.mediacontrol.Bookmark;
import com.pv.twonky.mediacontrol.MediaControl;
import com.pv.twonky.mediacontrol.MediaControlResult;
import com.pv.twonky.mediacontrol.MediaControlSettings;
import com.pv.twonky.mediacontrol.MediaControlStatusAdapter;
import com.pv.twonky.mediacontrol.RendererContext;
import com.pv.twonky.mediacontrol.RendererStatus;
import com.pv.twonky.mediacontrol.RendererStatusAdapter;
import com.pv.twonky.metadata.DeviceMetadata;
import com.pv.twonky.metadata.Metadata;
import com.pv.twonky.utils.PlatformUtils;
import com.pv.util.Log;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class TwonkyBaseService extends Service {

        /**
         * Key in sLdmrMap used by every overload that takes no id, and by the renderer registered
         * automatically once the stack is running.
         */
        public final static String DEFAULT_RENDERER_ID = "default_renderer"; //$NON-NLS-1$

        /** The Constant TAG. */
        private static final String TAG = TwonkyBaseService.class.getSimpleName();
        private static final boolean DEFAULT_SHOULD_START_DEFAULT_LDMR_AT_STARTUP = false;

        /**
         * The annotation value is the manifest meta-data key; ConfigureUtil.configure in onCreate
         * writes matching values into these fields, so the initial values here are defaults.
         */
        @Configurable("tsdk.renderer.friendlyName")
        protected String mRendererFriendlyName = null;

        @Configurable("tsdk.renderer.enable")
        protected Boolean mShouldStartLdrAtStartup = false;

        /**
         * Deadline for waitForTwonkyToStart in seconds; the default 60 becomes now + 60000 ms.
         */
        @Configurable("tsdk.startWaitTime")
        protected Long mHowManySecondsToWaitForTwonkyToStart = 60L;

        /**
         * Seconds between onDestroy and the actual stop, and also the re-check period when
         * canShutdownTwonky refuses.
         */
        @Configurable("tsdk.shutdown.stopWaitTime")
        protected Integer mShutdownWaitTime = 30;

        /**
         * Selects MediaControl.startWithServer over MediaControl.start in setupTwonky and also
         * gates the startup rescan.
         */
        @Configurable("tsdk.server.enable")
        protected Boolean mShouldStartWithServer = true;

        /**
         * Has effect only together with mShouldStartWithServer; see shouldDoMediaRescanAtStartup.
         */
        @Configurable("tsdk.server.enableInitialScan")
        protected Boolean mShouldDoMediaRescanAtStartup = true;

        /**
         * Read when the default renderer is built; the registration is made public only when this
         * is true.
         */
        @Configurable("tsdk.renderer.public")
        protected Boolean mShouldMakeLocalRendererPublic = false;

        /**
         * Passed to the AndroidLocalRenderers constructor for the default renderer, as are the
         * video and image flags below.
         */
        @Configurable("tsdk.renderer.enableAudio")
        protected Boolean mShouldLocalRendererSupportAudio = true;

        @Configurable("tsdk.renderer.enableVideo")
        protected Boolean mShouldLocalRendererSupportVideo = true;

        @Configurable("tsdk.renderer.enableImage")
        protected Boolean mShouldLocalRendererSupportImage = true;

        /**
         * Name handed to PlatformUtils.installLicense; an IOException there ends setup in
         * LICENSE_MISSING.
         */
        @Configurable("tsdk.license.filename")
        protected String mLicenseFilename = "twonkySampleLicense.zip";

        /**
         * When true, onTwonkyStarted posts INIT_DOWNLOADMGR so the download helper is created
         * after the stack reaches RUNNING.
         */
        @Configurable("tsdk.downloadmanager.enable")
        protected Boolean mShouldStartDownloadManager = false;
        
        /**
         * Passed to MediaControl.showDialDevicesAsRenderers, and only after a successful start.
         */
        @Configurable("tsdk.renderer.showDialDevices")
        protected boolean mShouldShowDialDevicesAsRenderers = true;
        

        public static final Integer DEFAULT_WAIT_TIME_IN_SECONDS = Integer.valueOf(30);

        // indicates whether MediaControl restart is in progress
        private static boolean sRestartInProgress = false;

        // indicates whether MediaControl shutdown is in progress
        private static boolean sShutdownInProgress = false;

        // indicates whether MediaControl startup is in progress
        private static boolean sStartupInProgress = false;

        /**
         * Cleared at the start of setupTwonky and set by a critical error or a setup exception;
         * getFailedReason returns it without taking the lock.
         */
        private static String sFailedReason = null;

        // pending MediaControl shutdown, cancelled when the service is created again
        private static ShutdownTimer sMediaControlShutdownTimer = null;

        /**
         * Monitor for the static flags and sState. The waiting loops in waitForTwonkyToStart and
         * the init task wait on it, so each change to these values is followed by a notify under
         * the same lock.
         */
        private static final Object sMediaControlLock = new Object();

        /**
         * Set by initDownloadManager and reset to null only when its shutdown reports success.
         */
        private static DMHelper sDMHelper = null;

        /**
         * Registered renderers by id, each paired with its registration. The map is static, so it
         * outlives a single service instance, and all access synchronizes on the map itself.
         */
        private static final Map<String, Pair<LocalRenderer, LocalRenderer.Registration>> sLdmrMap = new HashMap<String, Pair<LocalRenderer, LocalRenderer.Registration>>();

        /**
         * Active beaming sessions by bookmark, static and guarded by synchronizing on the map. An
         * entry exists from just before session.start() until the session ends or is killed.
         */
        private static final Map<Bookmark, BeamingSession> mSessions = new HashMap<Bookmark, BeamingSession>();

        /**
         * Created in onCreate, so calls that post to it, such as waitForTwonkyToStart, need
         * onCreate to have run first.
         */
        private TwonkyServiceHandler mTwonkyBaseServiceHandler = null;

        /**
         * Result of the most recent setupTwonky on this instance: the last MediaControl result on
         * failure, null on success.
         */
        private MediaControlResult mStartupError = null;

        /**
         * Declared volatile, but every read and write in this class also goes through
         * sMediaControlLock so the change and its notify happen together.
         */
        protected static volatile MediaControlInitState sState = MediaControlInitState.NOT_INITIALIZED;

        private final IBinder mBinder;

        private final MediaControlStatusAdapter mStateListener;

        /**
         * Returns null when nothing is registered under the id, and also for a null id, which
         * HashMap accepts as a key.
         */
        public LocalRenderer.Registration getLocalRendererRegistration(String id) {
            synchronized (sLdmrMap) {
                return sLdmrMap.get(id) != null ? sLdmrMap.get(id).second : null;
            }
        }


        /**
         * Builds the binder through the overridable getLocalBinder and creates the state listener;
         * the listener receives events only after setupTwonky adds it to MediaControl.
         */
        public TwonkyBaseService() {
            mBinder = getLocalBinder();
            mStateListener = new MediaControlStatusAdapter() {

                // Ids of renderers disabled when a restart was announced, re-enabled on RUNNING.
                // It stays non-null until then, so a second restart-pending event keeps the first
                // list; a fresh call would return an empty list because those renderers are
                // already disabled.
                private List<String> mDisabledLdmrs = null;
                
                // Clears the startup flag, records FAILED and the reason, and wakes every waiter
                // so waitForTwonkyToStart returns at once instead of running to its deadline.
                public void onCriticalError(String reason) {
                    super.onCriticalError(reason);
                    synchronized (sMediaControlLock) {
                        if (sStartupInProgress) {
                            sStartupInProgress = false;
                        }
                        sState = MediaControlInitState.FAILED;
                        sFailedReason = reason;
                        sMediaControlLock.notifyAll();
                    }
                    Log.e(TAG, "Twonky critical error: " + reason);
                }
                
                // Before a restart the enabled renderers are disabled and every beaming session is
                // ended, because both depend on the stack that is about to go down.
                public void onRestartPending(String reason) {
                    final String msg = "Stack Restart pending, reason: " + reason;
                    Log.i(TAG, msg);
                    if (mDisabledLdmrs == null) {
                        Log.i(TAG, "Disabling registered LDMRs");
                        mDisabledLdmrs = disableEnabledLdmrs();
                    }
                    shutdownSessions();
                };

                // Maps MediaControl run states onto MediaControlInitState. RUNNING also triggers
                // the post-start work and restores renderers disabled by a pending restart;
                // TERMINATING kills sessions; STOPPED is reported as CLOSING.
                @Override
				public void onRunStateChanged(MediaControl.RunState state) {
					Log.i(TAG, "Twonky media control state has changed to " + state);
					super.onRunStateChanged(state);
					switch (state) {
					case INITIALIZED:
						changeState(MediaControlInitState.INITIALIZED);
						break;
					case RUNNING:
						changeState(MediaControlInitState.STARTED);
						onTwonkyStarted();
						enableLdmrById(mDisabledLdmrs);
						mDisabledLdmrs = null;
						break;
					case TERMINATING:
						changeState(MediaControlInitState.CLOSING);
						onTwonkyStopped();
						break;
					case STOPPED:
						changeState(MediaControlInitState.CLOSING);
					default:
						break;
					}
				}
			};
		}
		
		/**
		 * Each bind returns the same binder, whose getService gives clients this instance.
		 */
		@Override
		public IBinder onBind(Intent intent) {
			Log.v(TAG, "onBind()");
			return mBinder;
		}

		protected IBinder getLocalBinder() {
			return new TwonkyBaseServiceBinder();
		}

		/**
		 * START_NOT_STICKY means Android does not recreate this service after its process is
		 * killed unless start intents are still pending.
		 */
		@Override
		public int onStartCommand(Intent intent, int flags, int startId) {
			Log.v(TAG, "Received start id: " + startId + ", intent: " + intent);
			return START_NOT_STICKY;
		}

		@Override
		public void onCreate() {
			Log.i(TAG, "onCreate()");
			super.onCreate();

			ComponentName componentName = new ComponentName(this, getClass());

			// parse metadata from AndroidManifest.xml and apply non-null metadata values to Configurable fields
			try {
				Bundle metaData = getPackageManager().getServiceInfo(componentName, PackageManager.GET_META_DATA).metaData;
				ConfigureUtil.configure(getClass(), Service.class, metaData, this);
			} catch (PackageManager.NameNotFoundException e) {
				// If the component is not found, no meta-data is applied and the field defaults
				// stay in force.
				Log.e(TAG, "exception", e);
			}

			synchronized (sMediaControlLock) {
				cancelMediaControlShutdownTimer();
			}

			mTwonkyBaseServiceHandler = createHandler();

			initializeInBackgroundThread();
		}

		/**
		 * Shutdown is deferred by getShutdownWaitTime seconds, so a quickly re-created service
		 * finds the stack still running.
		 */
		@Override
		public void onDestroy() {
			super.onDestroy();
			Log.i(TAG, "Twonky service destroyed");

			startMediaControlShutdownTimer();
		}

		/**
		 * Ends every beaming session when the user removes the app task; the stack itself keeps
		 * running.
		 */
		@Override
		public void onTaskRemoved(Intent rootIntent) {
			super.onTaskRemoved(rootIntent);

			Log.i(TAG, "task was killed, killing beaming sessions also");
			killAllSessions();
		}

		protected boolean shouldStartDownloadManager() {
			return mShouldStartDownloadManager;
		}
		
		protected boolean shouldStartLdmrAtStartup() {
			return mShouldStartLdrAtStartup;
		}

		protected long howManySecondsToWaitForTwonkyToStart() {
			return mHowManySecondsToWaitForTwonkyToStart;
		}

		protected String getLocalRendererFriendlyName() {
			return mRendererFriendlyName;
		}

		protected boolean shouldRendererSupportVideo() {
			return mShouldLocalRendererSupportVideo;
		}

		protected boolean shouldRendererSupportAudio() {
			return mShouldLocalRendererSupportAudio;
		}

		protected boolean shouldRendererSupportImage() {
			return mShouldLocalRendererSupportImage;
		}

		protected boolean shouldMakeLocalRendererPublic() {
			return mShouldMakeLocalRendererPublic;
		}

		protected String getLicenseName() {
			return mLicenseFilename;
		}

		/**
		 * Both flags must be true: with the server disabled there is no rescan even if the rescan
		 * flag is set.
		 */
		protected boolean shouldDoMediaRescanAtStartup() {
			return shouldStartWithServer() && mShouldDoMediaRescanAtStartup;
		}

        protected boolean shouldShowDialDevicesAsRenderers() {
            return mShouldShowDialDevicesAsRenderers;
        }

		protected boolean shouldStartWithServer() {
			return mShouldStartWithServer;
		}

		protected Integer getShutdownWaitTime() {
			return mShutdownWaitTime;
		}

		/**
		 * Default settings pass null for all three values; override to configure the local server.
		 */
		protected LocalServerSettings getLocalServerSettings() {
			return new LocalServerSettings(null, null, null);
		}

		/**
		 * Combines the overridable getLogLevels and getLogSources, which default to a null level
		 * and no sources. The handler also reads the user agent from these settings when
		 * registering the default renderer.
		 */
		protected MediaControlSettings getMediaControlSettings() {
			return new MediaControlSettings(getLogLevels(), getLogSources());
		}

		protected MediaControlSettings.LogLevel getLogLevels() {
			return null;
		}

		protected Collection<MediaControlSettings.LogSource> getLogSources() {
			return Collections.emptyList();
		}

		public Boolean isLocalRendererPublic() {
			return isLocalRendererPublic(DEFAULT_RENDERER_ID);
		}

		/**
		 * False both when the id is not registered and when its registration is not public.
		 */
		public Boolean isLocalRendererPublic(String id) {
			synchronized (sLdmrMap) {
				return sLdmrMap.get(id) != null && sLdmrMap.get(id).second.isPublic();
			}
		}

		/**
		 * Setup and start twonky in background thread if necessary. It waits for a background worker thread to initialize the Twonky server.
		 * 
		 * @return Status of the Twonky server.
		 */
		public MediaControlInitState waitForTwonkyToStart() {
			Log.v(TAG, "waitForTwonkyToStart()");
			
			// The current run state decides whether a new setup is needed. Starting states are
			// only waited on, RUNNING is recorded as STARTED at once, and UNKNOWN fails without
			// waiting. Stopped, terminating, missing or any other state posts a new setup.
			final MediaControl.RunState rs = MediaControl.getRunState();
			Log.v(TAG, "Current run state: " + rs);
			if (rs != null) {
				switch (rs) {
				case INITIALIZING:
				case STARTING:
				case INITIALIZED:
					Log.i(TAG, "Twonky is starting so no need to setup again, rs: " + rs);
					break;
				case RUNNING:
					changeState(MediaControlInitState.STARTED);
					Log.i(TAG, "Twonky is already running, rs: " + rs);
					break;
				case TERMINATING:
					Log.i(TAG, "Twonky is terminating, calling setup");
					// setUpTwonky only posts SETUP_TWONKY, which the handler turns into
					// initializeInBackgroundThread; this method then waits for the result.
					mTwonkyBaseServiceHandler.setUpTwonky();
					break;
				case STOPPED:
					Log.i(TAG, "Twonky is stopped");
					mTwonkyBaseServiceHandler.setUpTwonky();
					break;
				case UNKNOWN:
					Log.i(TAG, "Twonky is unknown state");
					return MediaControlInitState.FAILED;
				default:
					Log.i(TAG, "Twonky is in bad state, restarting");
					mTwonkyBaseServiceHandler.setUpTwonky();
					break;
				}
			} else {
				Log.w(TAG, "No runstate");
				mTwonkyBaseServiceHandler.setUpTwonky();
			}

			// Absolute deadline in milliseconds; with the default 60 seconds it is the current
			// time plus 60000.
			long timeout = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(howManySecondsToWaitForTwonkyToStart());
			boolean aborted = false;
			// && binds tighter than ||, so the loop keeps waiting while the state is neither
			// STARTED nor FAILED, and also while a restart, shutdown or startup flag is set, even
			// if the state is already STARTED.
			while (getState() != MediaControlInitState.STARTED && getState() != MediaControlInitState.FAILED || isRestartingTwonky() || isShutdownInProgress()
					|| isStartupInProgress()) {
				// LICENSE_MISSING is treated as final because the init task gives up after a
				// license failure and nothing else changes the state.
				if (aborted || System.currentTimeMillis() >= timeout || getState() == MediaControlInitState.LICENSE_MISSING) {
					break;
				}
				try {
					synchronized (sMediaControlLock) {
						Log.v(TAG, "WAITING... " + (timeout - System.currentTimeMillis()));
						// Waits for the remaining time and wakes early on any notify from a state
						// or flag change; the loop then re-checks every condition.
						sMediaControlLock.wait(timeout - System.currentTimeMillis());
					}
				} catch (InterruptedException e) {
					Log.w(TAG, "Wait interrupted", e);
					// The interrupt is recorded and the loop re-tests, so the next pass breaks out
					// and returns whatever state is current.
					aborted = true;
					continue;
				}
			}

			// a restart still in progress is reported as failure
			return isRestartingTwonky() ? MediaControlInitState.FAILED : getState();
		}

		/**
		 * Consulted when the shutdown timer fires; an override returning false makes the timer
		 * re-arm instead of stopping the stack.
		 */
		protected boolean canShutdownTwonky() {
			Log.v(TAG, "canShutdownTwonky()");
			return true;
		}

		public LocalRenderer getLocalRenderer() {
			return getLocalRenderer(DEFAULT_RENDERER_ID);
		}

		public LocalRenderer.Registration getLocalRendererRegistration() {
			return getLocalRendererRegistration(DEFAULT_RENDERER_ID);
		}
		
		public void setLocalRendererPublic(boolean isPublic) {
			setLocalRendererPublic(isPublic, DEFAULT_RENDERER_ID);
		}
		
		public void setLocalRendererPublic(boolean isPublic, String id) {
			synchronized (sLdmrMap) {
				if (sLdmrMap.get(id) != null) {
					sLdmrMap.get(id).second.setPublic(isPublic);
				}
			}
		}

		/**
		 * Marks the restart for its whole duration so that waitForTwonkyToStart keeps waiting and
		 * reports FAILED if it is still set at the deadline; the flag is cleared and all waiters
		 * are woken when MediaControl.restart returns.
		 */
		public void restartTwonky() {
			Log.v(TAG, "restartTwonky()");
			AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					synchronized (sMediaControlLock) {
						sRestartInProgress = true;
					}

					MediaControl.restart();
					synchronized (sMediaControlLock) {
						sRestartInProgress = false;
						sMediaControlLock.notifyAll();
					}
					return null;
				}
			};

			// From API level 11, plain execute() runs tasks one after another on a single thread;
			// the thread pool keeps the restart from queuing behind other tasks such as
			// initialization.
			if (Build.VERSION.SDK_INT > 10) {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				task.execute();
			}

		}

		/**
		 * A null provider is replaced by getDefaultNotificationProvider. The bookmark is checked
		 * under the lock here and checked again inside the task, because another call may add the
		 * same bookmark before the task runs.
		 */
		public void startBeamingSession(final Bookmark bookmark, final NotificationProvider p) {
			Log.v(TAG, "startBeamingSession() " + bookmark);

			final NotificationProvider actualProvider = p != null ? p : getDefaultNotificationProvider();

			AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					// The session is built outside the lock; if another task registered the
					// bookmark first, this one is dropped without being started.
					BeamingSession session = makeBeamingSession(bookmark, actualProvider);

					synchronized (mSessions) {
						if (mSessions.containsKey(bookmark)) {
							// Recheck
							return null;
						}
						// Inserted before start(), so isBeaming returns true while the session is
						// starting.
						mSessions.put(bookmark, session);
					}
					Log.i(TAG, "starting new beaming session, bookmark: " + bookmark);
					session.start();

					return null;
				}
			};
			synchronized (mSessions) {
				if (!mSessions.containsKey(bookmark)) {
					task.execute();
				} else {
					Log.v(TAG, "Beaming session already existed for renderer with bookmark: " + bookmark);
					// replace the session listener when a non-default provider is given
					BeamingSession session = mSessions.get(bookmark);
					if (session != null) {
						if (session.getListener() != null) {
							if (session.getListener() instanceof BaseServiceBeamingSessionListener) {
								NotificationProvider current = ((BaseServiceBeamingSessionListener) session.getListener()).provider;
								// The listener is replaced only when the session has no provider,
								// or has the default provider and a different one is now given.
								// For example, a session opened by the renderer with the default
								// provider gets the app's provider on a later call, and its
								// notification is built immediately.
								if (actualProvider != null && (current == null || ((current == getDefaultNotificationProvider()) && actualProvider != getDefaultNotificationProvider()))) {
									Log.i(TAG, "Updating session listener for session with bookmark: " + bookmark);
									BaseServiceBeamingSessionListener l = new BaseServiceBeamingSessionListener(actualProvider);
									session.setListener(l);
									l.createNotification(bookmark);
								} else {
									Log.v(TAG, "Didn't update session listener: current=" + current + " actual=" + actualProvider);
								}
							}
						}
					}
				}
			}

		}

		/**
		 * Null by default, which means sessions create no notification.
		 */
		protected NotificationProvider getDefaultNotificationProvider() {
			return null;
		}

		/**
		 * Override point for subclasses; the default listener ties the session to service starts,
		 * stops and notifications.
		 */
		protected BeamingSession makeBeamingSession(Bookmark bookmark, NotificationProvider provider) {
			return new BeamingSession(bookmark, new BaseServiceBeamingSessionListener(provider));
		}

		public boolean isBeaming(Bookmark bookmark) {
			synchronized (mSessions) {
				return mSessions.containsKey(bookmark);
			}
		}

		public BeamingSession getBeamingSession(Bookmark bookmark) {
			synchronized (mSessions) {
				return mSessions.get(bookmark);
			}
		}

		/**
		 * Returns a flag whether the media control is being restarted or not.
		 * 
		 * @return True if restart is in progress, otherwise false.
		 */
		public Boolean isRestartingTwonky() {
			synchronized (sMediaControlLock) {
				return sRestartInProgress;
			}
		}

		public String getFailedReason() {
			return sFailedReason;
		}

		public void waitForTwonky(final TwonkyInitializer.TwonkyInitializerListener l) {
			final TwonkyInitializer t = new TwonkyInitializer(this, l);
			t.waitForTwonky();
		}

		/**
		 * Called on RUNNING. The work is posted to the handler, so renderer registration and
		 * download-manager setup run on the handler's thread rather than inside the MediaControl
		 * callback.
		 */
		protected void onTwonkyStarted() {
			if (shouldStartLdmrAtStartup()) {
				mTwonkyBaseServiceHandler.triggerRegisterLdmr();
			}

			if (shouldStartDownloadManager()) {
				mTwonkyBaseServiceHandler.triggerDownloadManagerInit();
			}
			
		}

		/**
		 * Returns a flag whether the media control is being shut down or not.
		 */
		public Boolean isShutdownInProgress() {
			synchronized (sMediaControlLock) {
				return sShutdownInProgress;
			}
		}

		/**
		 * Returns UNKNOWN_ERROR when no error is recorded, which includes both before any setup
		 * and after a successful one.
		 */
		public MediaControlResult getStartupError() {
			return mStartupError != null ? mStartupError : MediaControlResult.UNKNOWN_ERROR;
		}

		protected TwonkyServiceHandler getTwonkyBaseServiceHandler() {
			return mTwonkyBaseServiceHandler;
		}

		/**
		 * Called once from onCreate; subclasses can supply their own handler.
		 */
		protected TwonkyServiceHandler createHandler() {
			return new TwonkyServiceHandler(this);
		}

		public static DMHelper getDownloadHelper() {
			return sDMHelper;
		}
		
		/**
		 * Throws for a null renderer and returns false if the id is already taken. Otherwise it
		 * watches for the local, internal renderer so it can attach a status listener, then
		 * creates, enables and stores the registration, all under the map lock.
		 */
		public boolean registerLocalRenderer(String id, Context context, LocalRenderer ldmr, String friendlyName, boolean isPublic) {
			if (ldmr == null) {
				throw new IllegalArgumentException("renderer cannot be null");
			}
			Log.v(TAG, "register renderer");

			synchronized (sLdmrMap) {
				if (sLdmrMap.containsKey(id)) {
					Log.w(TAG, "LDMR was already registered with id " + id);
					return false;
				}

				final RendererContext rendererContext = MediaControl.createRendererContext();
				if (rendererContext != null) {
					rendererContext.addRendererStatusListener(new RendererStatusAdapter() {
						@Override
						public void onRendererDetected(RendererContext context, Bookmark bookmark) {
							super.onRendererDetected(context, bookmark);
							Log.v(TAG, "onRendererDetected " + bookmark);

							// goBookmark moves the context to the detected device; missing
							// metadata counts as false, so only a device reported as both local
							// and internal qualifies.
							if (context.goBookmark(bookmark)) {
								Boolean isLocal = Metadata.asBoolean(context.extractMetadata(DeviceMetadata.IS_LOCAL_DEVICE, 0), false);
								Boolean isInternal = Metadata.asBoolean(context.extractMetadata(DeviceMetadata.IS_INTERNAL_DEVICE, 0), false);
								if (isLocal && isInternal) {
									Log.i(TAG, "adding renderer status listener for bookmark: " + bookmark);
									ldmr.addRendererListener(new MyRendererStatusListener(bookmark));
									// After the first match, the listener removes itself and
									// closes the context, so at most one status listener is
									// attached for this registration.
									rendererContext.removeRendererStatusListener(this);
									rendererContext.close();
								}
							}
						}
					});
					Log.v(TAG, "renderer listener added");
				} else {
					Log.w(TAG, "renderer context was null");
				}

				LocalRenderer.Registration registration = ldmr.createRegistration(friendlyName, null, null, null, null, null, true);
				// A registration is made public only on request; otherwise it keeps whatever
				// visibility createRegistration gives it.
				if (isPublic) {
					registration.setPublic(true);
				}
				
				registration.enable();
				// The map entry is stored only after enable(), so a registered id always starts
				// out enabled.
				sLdmrMap.put(id, new Pair<LocalRenderer, LocalRenderer.Registration>(ldmr, registration));
				
				return true;
			}
		}

		public void unregisterLocalRenderer() {
			unregisterLocalRenderer(DEFAULT_RENDERER_ID);
		}
		
		/**
		 * Destroys the registration before removing the entry; an unknown id does nothing.
		 */
		public void unregisterLocalRenderer(String id) {
			synchronized (sLdmrMap) {
				if (sLdmrMap.containsKey(id)) {
					Pair<LocalRenderer, LocalRenderer.Registration> pair = sLdmrMap.get(id);
					if (pair != null) {
						pair.second.destroy();
					}
					
					sLdmrMap.remove(id);
				}
			}
		}
		
		public LocalRenderer getLocalRenderer(String id) {
            synchronized (sLdmrMap) {
                Pair<LocalRenderer, LocalRenderer.Registration> pair = sLdmrMap.get(id);
                return pair != null ? pair.first : null;
            }
        }

        /**
         * Builds an AndroidLocalRenderers from the configuration's flags and attaches the context
         * as its activity before registering it.
         */
        public boolean registerLocalRenderer(String id, Context context, LocalRendererConfiguration config, boolean makePublic, String userAgent) {
            LocalRenderer ldmr = new AndroidLocalRenderers(context, config.isAudioSupport(), config.isVideoSupport(), config.isImageSupport(), userAgent);
            ldmr.setActivity(context);
            return registerLocalRenderer(id, context, ldmr, config.getFiendlyName(), makePublic);
        }

        /**
         * Used for the default renderer when REGISTER_LDMR is handled. It returns false early when
         * the default id is taken, so no renderer object is built in that case.
         */
        protected boolean registerLocalRenderer(Context context, Activity activity, String userAgent) {
            synchronized (sLdmrMap) {
                if (sLdmrMap.containsKey(DEFAULT_RENDERER_ID)) {
                    return false;
                }
            }

            AndroidLocalRenderers ldmr = new AndroidLocalRenderers(context, shouldRendererSupportAudio(), shouldRendererSupportVideo(), shouldRendererSupportImage(), userAgent);
            registerLocalRenderer(DEFAULT_RENDERER_ID, activity, ldmr, getLocalRendererFriendlyName(), shouldMakeLocalRendererPublic());
            return true;
        }
		
		/**
		 * Writes the state under the lock and wakes one thread waiting on sMediaControlLock.
		 */
		protected void changeState(final MediaControlInitState state) {
			synchronized (sMediaControlLock) {
				sState = state;
				sMediaControlLock.notify();
			}
			Log.v(TAG, "state changed to " + state);
		}

		/**
		 * Service-level view of the stack. Waiters stop on STARTED or FAILED, and also on
		 * LICENSE_MISSING.
		 */
		public static enum MediaControlInitState {
			NOT_INITIALIZED, LICENSE_MISSING, LICENSE_INSTALLED, INITIALIZED, STARTED, FAILED, CLOSING, STOPPED
		}

		/**
		 * May be overridden by Apps.
		 */
		protected void createDtcpListener() {
			// Added after each successful start; both callbacks are forwarded to the handler, so
			// the overridable hooks run on the handler's thread.
			MediaControl.addEventListener(new MediaControl.MediaControlEventListener() {
				@Override
				public void onDTCPActivationFailed(final int state, final int code, final int errorCode) {
					Log.w(TAG, "DTCP activation failed, state: " + state + ", error code: " + code + ", extra: " + errorCode);
					mTwonkyBaseServiceHandler.showDtcpActivationFailed();
				}

				@Override
				public void onDTCPActivationComplete() {
					mTwonkyBaseServiceHandler.showDtcpActivationSucceeded();
				}
			});
		}

		/**
		 * Called when DTCP activation succeeded. Does nothing by default; override to inform the user.
		 */
		protected void onDtcpActivated() {
		}

		/**
		 * Called when DTCP activation failed. Does nothing by default; override to inform the user.
		 */
		protected void onDtcpActivationFailed() {
		}

		/**
		 * Static, and holds the service only through a weak reference, so queued messages do not
		 * keep the service alive; messages that arrive after it is collected are dropped.
		 */
		protected static class TwonkyServiceHandler extends Handler {
			/**
			 * Message codes grouped by purpose: DTCP results, setup tasks, and service and
			 * notification work.
			 */
			private final int ACTIVATION_FAILED = 1;
			private final int ACTIVATION_SUCCEEDED = 2;

			private final int INIT_DOWNLOADMGR = 10;
			private final int REGISTER_LDMR = 11;
			private final int SETUP_TWONKY = 12;
			private final int DMC_EVENT = 13;

			private final int START_SERVICE = 20;
			private final int STOP_SERVICE = 21;
			private final int CREATE_NOTIFICATION = 22;
			private final int REMOVE_NOTIFICATION = 23;
			private final int UPDATE_NOTIFICATION = 24;
			private final int START_BEAMING_SESSION = 25;
			private final int END_NOTIFICATION_PROVIDER = 26;

			private WeakReference<TwonkyBaseService> mApp = null;

			protected TwonkyServiceHandler(final TwonkyBaseService twonkyBaseService) {
				super();
				mApp = new WeakReference<TwonkyBaseService>(twonkyBaseService);
			}

			public void setUpTwonky() {
				sendEmptyMessage(SETUP_TWONKY);
			}

			protected void showDtcpActivationSucceeded() {
				sendEmptyMessage(ACTIVATION_SUCCEEDED);
			}

			protected void showDtcpActivationFailed() {
				sendEmptyMessage(ACTIVATION_FAILED);
			}

			public void triggerRegisterLdmr() {
				sendEmptyMessage(REGISTER_LDMR);
			}

			public void triggerDownloadManagerInit() {
				sendEmptyMessage(INIT_DOWNLOADMGR);
			}

			/**
			 * The bookmark travels as a string so it can be put into an intent extra.
			 */
			public void startService(final Bookmark bookmark) {
				obtainMessage(START_SERVICE, bookmark != null ? bookmark.toString() : null).sendToTarget();
			}

			/**
			 * Two messages are posted in this order, so the handler stops the service before
			 * telling the provider that its notification has ended.
			 */
			public void stopService(final Bookmark bookmark, final NotificationProvider p) {
				obtainMessage(STOP_SERVICE, bookmark != null ? bookmark.toString() : null).sendToTarget();
				obtainMessage(END_NOTIFICATION_PROVIDER, new Pair<Bookmark, NotificationProvider>(bookmark, p)).sendToTarget();
			}

			public void createNotification(final Bookmark bookmark, final Notification notification) {
				obtainMessage(CREATE_NOTIFICATION, new Pair<Bookmark, Notification>(bookmark, notification)).sendToTarget();
			}

			public void updateNotification(final Bookmark bookmark, final Notification notification) {
				obtainMessage(UPDATE_NOTIFICATION, new Pair<Bookmark, Notification>(bookmark, notification)).sendToTarget();
			}

			public void stopNotification(final Bookmark bookmark, Boolean removeNotification) {
				obtainMessage(REMOVE_NOTIFICATION, new Pair<Bookmark, Boolean>(bookmark, removeNotification)).sendToTarget();
			}

			public void startBeamingSession(final Bookmark bookmark, final NotificationProvider p) {
				obtainMessage(START_BEAMING_SESSION, new Pair<Bookmark, NotificationProvider>(bookmark, p)).sendToTarget();
            }

            /**
             * Counts start and stop messages for logging only.
             */
            private int mServiceCount = 0;

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				TwonkyBaseService twonkyBaseService = mApp.get();
				// Messages received after the service has been garbage collected are ignored.
				if (msg == null || twonkyBaseService == null) {
					return;
				}
				switch (msg.what) {
				// ---------------------------------- DTCP
				case ACTIVATION_FAILED: {
					twonkyBaseService.onDtcpActivationFailed();
					break;
				}
				case ACTIVATION_SUCCEEDED: {
					twonkyBaseService.onDtcpActivated();
					break;
				}
				// ---------------------------------- Setup tasks
				case INIT_DOWNLOADMGR: {
					twonkyBaseService.initDownloadManager(twonkyBaseService.getApplication());
					break;
				}
				case REGISTER_LDMR: {
					// Registers the default renderer with no activity and with the user agent from
					// the media control settings.
					twonkyBaseService.registerLocalRenderer(twonkyBaseService.getApplicationContext(), null, twonkyBaseService.getMediaControlSettings().getUserAgent());
					break;
				}
				case SETUP_TWONKY: {
					twonkyBaseService.initializeInBackgroundThread();
					break;
				}
				// ---------------------------------- Service related things
				case START_SERVICE: {
					Log.v(TAG, "starting service " + (++mServiceCount));
					// start service
					Intent intent = new Intent(twonkyBaseService, twonkyBaseService.getClass());
					intent.putExtra("bookmark", (String) msg.obj);
					// Starting the service keeps it running apart from bound clients while a
					// session is active; STOP_SERVICE reverses this when the session ends.
					ComponentName name = twonkyBaseService.startService(new Intent(twonkyBaseService, twonkyBaseService.getClass()));
					Log.i(TAG, "started service with intent: " + intent + ",  component name: " + name);
					break;
				}
				case STOP_SERVICE: {
					Log.i(TAG, "stopping service " + (--mServiceCount));
					Intent intent = new Intent(twonkyBaseService, twonkyBaseService.getClass());
					intent.putExtra("bookmark", (String) msg.obj);
					if (twonkyBaseService.stopService(intent)) {
						Log.i(TAG, "stopped service " + intent);
					}
					break;
				}
				// ---------------------------------- Notification related things
				case CREATE_NOTIFICATION: {
					if (msg.obj != null && msg.obj instanceof Pair) {
						@SuppressWarnings("unchecked")
						Pair<Bookmark, Notification> p = (Pair<Bookmark, Notification>) msg.obj;
						if (p.first != null && p.second != null) {
							// The bookmark's hash is the notification id, so each bookmark keeps a
							// stable id and an update with the same id replaces the earlier
							// notification.
							twonkyBaseService.startForeground(p.first.hashCode(), p.second);
						}
					}
					break;
				}
				case UPDATE_NOTIFICATION: {
					if (msg.obj != null && msg.obj instanceof Pair) {
						@SuppressWarnings("unchecked")
						Pair<Bookmark, Notification> p = (Pair<Bookmark, Notification>) msg.obj;
						if (p.first != null && p.second != null) {
							twonkyBaseService.startForeground(p.first.hashCode(), p.second);
						}
					}
					break;
				}
				case REMOVE_NOTIFICATION: {
					if (msg.obj != null && msg.obj instanceof Pair) {
						@SuppressWarnings("unchecked")
						Pair<Bookmark, Boolean> p = (Pair<Bookmark, Boolean>) msg.obj;
						if (p.first != null && p.second != null) {
							// The Boolean comes from the provider's shouldRemoveNotificationOnStop
							// and decides whether stopForeground also removes the notification.
							twonkyBaseService.stopForeground(p.second);
						}
					}
					break;
				}
				case START_BEAMING_SESSION: {
					if (msg.obj != null && msg.obj instanceof Pair) {
						@SuppressWarnings("unchecked")
						Pair<Bookmark, NotificationProvider> p = (Pair<Bookmark, NotificationProvider>) msg.obj;
						twonkyBaseService.startBeamingSession(p.first, p.second);
					}
					break;
				}
				case END_NOTIFICATION_PROVIDER: {
					@SuppressWarnings("unchecked")
					Pair<Bookmark, NotificationProvider> p = (Pair<Bookmark, NotificationProvider>) msg.obj;
					// The provider is told only when both the bookmark and the provider are
					// present; sessions without a provider get no callback.
					if (p != null && p.first != null && p.second != null && p.second instanceof NotificationProvider && p.first instanceof Bookmark) {
						NotificationProvider np = p.second;
						np.onNotificationEnded(p.first);
					}
					break;
				}
					// ---------------------------------- Unknown messages
				default:
					break;
				}
			}
		}

        /**
         * Mutable set of renderer options read by registerLocalRenderer(String, Context,
         * LocalRendererConfiguration, boolean, String); the constructor sets all four values.
         */
        public static class LocalRendererConfiguration {

            private String mFiendlyName = null;
            private boolean mAudioSupport = true;
            private boolean mImageSupport = true;
            private boolean mVideoSupport = true;

            public LocalRendererConfiguration(String fiendlyName, boolean audioSupport, boolean imageSupport, boolean videoSupport) {
                super();
                mFiendlyName = fiendlyName;
                mAudioSupport = audioSupport;
                mImageSupport = imageSupport;
                mVideoSupport = videoSupport;
            }

            public String getFiendlyName() {
                return mFiendlyName;
            }

            public void setFiendlyName(String fiendlyName) {
                mFiendlyName = fiendlyName;
            }

            public boolean isAudioSupport() {
                return mAudioSupport;
            }

            public void setAudioSupport(boolean audioSupport) {
                mAudioSupport = audioSupport;
            }

            public boolean isImageSupport() {
                return mImageSupport;
            }

            public void setImageSupport(boolean imageSupport) {
                mImageSupport = imageSupport;
            }

            public boolean isVideoSupport() {
                return mVideoSupport;
            }

            public void setVideoSupport(boolean videoSupport) {
                mVideoSupport = videoSupport;
            }

        }

        /**
         * Links each session's lifecycle to starting and stopping the service and to its
         * notification. The public provider field is what startBeamingSession compares when it
         * decides whether to replace a listener.
         */
        protected class BaseServiceBeamingSessionListener implements BeamingSession.BeamingSessionListener {

	    	public NotificationProvider provider = null;

	    	public BaseServiceBeamingSessionListener(final NotificationProvider p) {
	    		provider = p;
	    	}

	        /**
	         * The service is started first, then the notification is built asynchronously and
	         * posted for startForeground.
	         */
	        @Override public void onBeamingSessionStarted(Bookmark bookmark) {
	            mTwonkyBaseServiceHandler.startService(bookmark);
	            createNotification(bookmark);
	        }

	        /**
	         * makeNotification runs on a background thread; with no provider or no bookmark, no
	         * notification is created.
	         */
	        protected void createNotification(Bookmark bookmark) {
	        	if (bookmark != null && provider != null) {
	        		new SessionCreateTask(provider, bookmark).execute();	
	        	}
	        }
	        
	        protected void updateNotification(Bookmark bookmark) {
				if (bookmark != null && provider != null) {
					new SessionUpdateTask(provider, bookmark).execute();
				}
			}

	        /**
	         * The order is: remove the notification, drop the session from the map, then stop the
	         * service and notify the provider. Without a provider, the notification step is
	         * skipped but the service is still stopped.
	         */
	        @Override public void onBeamingSessionEnded(Bookmark bookmark) {
	            if (bookmark != null) {
	            	if (provider != null) {
	            		mTwonkyBaseServiceHandler.stopNotification(bookmark, provider.shouldRemoveNotificationOnStop());
	            	}
	                synchronized (mSessions) {
	                    mSessions.remove(bookmark);
	                }
	                mTwonkyBaseServiceHandler.stopService(bookmark, provider);
	            }
	        }

	        @Override public void onBeamingSessionUpdated(Bookmark bookmark) {
	            updateNotification(bookmark);
	        }

	        /**
	         * Builds the notification off the main thread; subclasses decide in onPostExecute,
	         * which runs on the main thread, whether to post it as a create or an update.
	         */
	        class SessionAsyncTask extends AsyncTask<Void, Void, Notification> {
	            protected final NotificationProvider mProvider;
	            protected final Bookmark mBookmark;

	            private SessionAsyncTask(final NotificationProvider provider, final Bookmark bookmark) {
	                mProvider = provider; mBookmark = bookmark;
	            }

	            @Override protected Notification doInBackground(Void... params) {
	            	if (mProvider != null && mBookmark != null) {
	            		return mProvider.makeNotification(mBookmark);	
	            	}
	            	return null;
	            }
	        }

	        class SessionCreateTask extends SessionAsyncTask {
	            private SessionCreateTask(final NotificationProvider provider, final Bookmark bookmark) {
	                super(provider, bookmark);
	            }

	            @Override protected void onPostExecute(Notification notification) {
	                super.onPostExecute(notification);
	                if (notification != null) {
	                    mTwonkyBaseServiceHandler.createNotification(mBookmark, notification);
	                }
	            }
	        }

	        class SessionUpdateTask extends SessionAsyncTask {
	            private SessionUpdateTask(final NotificationProvider provider, final Bookmark bookmark) {
	                super(provider, bookmark);
	            }

	            @Override protected void onPostExecute(Notification notification) {
	                super.onPostExecute(notification);
	                if (mBookmark != null && notification != null) {
	                    mTwonkyBaseServiceHandler.updateNotification(mBookmark, notification);
	                }
	            }
	        }

	    }

		/**
		 * Supplies notifications for beaming sessions: it builds one per bookmark, decides whether
		 * stopping removes it, and is told when the session has ended.
		 */
		public static interface NotificationProvider {
			boolean shouldRemoveNotificationOnStop();
			Notification makeNotification(Bookmark bookmark);
			void onNotificationEnded(Bookmark bookmark);
		}

		/**
		 * When the local renderer starts PLAYING, a session is started for its bookmark with a
		 * null provider, which becomes the default provider. Repeated PLAYING events are ignored
		 * because the bookmark is already in mSessions.
		 */
		private class MyRendererStatusListener extends LocalRendererAdapter {

			private Bookmark mBookmark = null;

			public MyRendererStatusListener(Bookmark bookmark) {
				mBookmark = bookmark;
				Log.v(TAG, "local renderer listener created with bookmark " + (mBookmark));
			}

			@Override
			public void onStatusChanged(LocalRenderer renderer, RendererStatus oldStatus, RendererStatus newStatus) {
				super.onStatusChanged(renderer, oldStatus, newStatus);

				Log.v(TAG, "local renderer status changed to " + newStatus);

				if (RendererStatus.PLAYING == newStatus) {
					mTwonkyBaseServiceHandler.startBeamingSession(mBookmark, null);
				}
			}
		}

		protected void startBeamingSession(Bookmark bookmark) {
			this.startBeamingSession(bookmark, null);
		}
		
		/**
		 * Creates and stores the download helper; its notifications come from
		 * getAnyDownloadNotification.
		 */
		protected void initDownloadManager(Application application) {
			sDMHelper = MediaControl.getDMHelper(application, new DownloadNotificationListener() {
				@Override
				public AnyDownloadNotification createNotification(Context context, NotificationManager notificationManager, AnyDownloadItem downlaodItem, Intent resultIntent, boolean finished) {
					return getAnyDownloadNotification(context, notificationManager, downlaodItem, resultIntent, finished);
				}
			});
		}

		/**
		 * Returns null by default; override to supply download notifications.
		 */
		protected AnyDownloadNotification getAnyDownloadNotification(Context context, NotificationManager notificationManager, AnyDownloadItem downlaodItem, Intent resultIntent, boolean prepared) {
		    return null;
		}

		/**
		 * Called on TERMINATING, so sessions are ended before the stack goes away.
		 */
		protected void onTwonkyStopped() {
			killAllSessions();
		}

		/**
		 * Each entry is removed through the iterator before end() is called, which is the only way
		 * to remove entries from a HashMap while iterating it. As a result isBeaming is already
		 * false when the session ends.
		 */
		protected void killAllSessions() {
			// kill all sessions
			synchronized (mSessions) {
				if (!mSessions.isEmpty()) {
					Log.v(TAG, "Must close all beaming session as twonky is terminating");
				}
				for (Iterator<BeamingSession> i = mSessions.values().iterator(); i.hasNext();) {
					BeamingSession beamingSession = i.next();
					i.remove();
					beamingSession.end();
				}
			}
		}

		/**
		 * Does nothing if a timer is already pending. On timeout the stack is stopped if
		 * canShutdownTwonky allows it, otherwise the timer is re-armed; cancelling clears the
		 * field so a later onDestroy can arm a new one.
		 */
		protected void startMediaControlShutdownTimer() {

			synchronized (sMediaControlLock) {
				if (sMediaControlShutdownTimer == null) {
					Log.v(TAG, "starting MediaControl shutdown timer");

					ShutdownTimer.ShutdownTimerListener listener = new ShutdownTimer.ShutdownTimerListener() {
						@Override
						public void onTimeout() {
							if (canShutdownTwonky()) {
								immediateShutdown();
							} else {
								synchronized (sMediaControlLock) {
									// With the default 30 seconds, the shutdown is checked again
									// every 30 seconds until canShutdownTwonky returns true.
									sMediaControlShutdownTimer = new ShutdownTimer(getShutdownWaitTime().intValue(), TimeUnit.SECONDS, this);
									sMediaControlShutdownTimer.start();
								}
							}
						}

						@Override
						public void onCancel() {
							Log.v(TAG, "MediaControl not stopped");
							synchronized (sMediaControlLock) {
								sMediaControlShutdownTimer = null;
							}
						}
					};
					sMediaControlShutdownTimer = new ShutdownTimer(getShutdownWaitTime().intValue(), TimeUnit.SECONDS, listener);
					sMediaControlShutdownTimer.start();
				}
			}

		}

		public class TwonkyBaseServiceBinder extends Binder {
			public TwonkyBaseService getService() {
				return TwonkyBaseService.this;
			}
		}

		/**
		 * Called from onCreate while holding sMediaControlLock, so a new instance removes any
		 * pending shutdown left by the old one.
		 */
		protected void cancelMediaControlShutdownTimer() {
			if (sMediaControlShutdownTimer != null) {
				sMediaControlShutdownTimer.cancel();
				sMediaControlShutdownTimer = null;
			}
		}

		/**
		 * Marks the shutdown, reports CLOSING, shuts down the download helper, destroys every
		 * renderer registration and then stops MediaControl. The shutdown flag is cleared and
		 * waiters are woken last; the init task waits on that flag, so a new setup cannot begin
		 * until MediaControl.stop has returned. A helper whose shutdown reports failure is kept.
		 */
		protected void immediateShutdown() {
			synchronized (sMediaControlLock) {
				sShutdownInProgress = true;
			}
			changeState(MediaControlInitState.CLOSING);
			Log.v(TAG, "Stopping download manager service");
			if (sDMHelper != null) {
				if (sDMHelper.shutdown()) {
					Log.i(TAG, "Stopped download manager service");
					sDMHelper = null;
				}
			}
			Log.v(TAG, "Calling MediaControl.stop()");
			synchronized (sLdmrMap) {
				if (!sLdmrMap.isEmpty()) {
					for (Pair<LocalRenderer, LocalRenderer.Registration> entry : sLdmrMap.values()) {
						entry.second.destroy();
					}
					sLdmrMap.clear();
				}
			}

			MediaControl.stop();
			synchronized (sMediaControlLock) {
				sShutdownInProgress = false;
				sMediaControlLock.notifyAll();
			}
			Log.i(TAG, "MediaControl stopped");
		}

		/**
		 * Synchronized on this instance. Plain execute() runs the task on AsyncTask's default
		 * executor.
		 */
		protected synchronized void initializeInBackgroundThread() {

			AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {

					Log.i(TAG, "doInBackground");

					// Polls every 500 ms while a shutdown runs, so the flag is re-read even if a
					// notify is missed.
					while (isShutdownInProgress()) {
						Log.i(TAG, "Twonky is still shutting down " + getState());
						try {
							synchronized (sMediaControlLock) {
								sMediaControlLock.wait(500);
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					// Skips setup if startup or a restart is already under way or the state is
					// already STARTED, so repeated SETUP_TWONKY messages do not initialize twice.
					if (!isStartupInProgress() && !isRestartingTwonky() && getState() != MediaControlInitState.STARTED) {
						synchronized (sMediaControlLock) {
							sStartupInProgress = true;
						}
						// PlatformUtils is initialized with the application context before the
						// license is installed.
						PlatformUtils.init(PlatformUtils.instance().hostContext(getApplicationContext()));
						try {
							PlatformUtils.instance().installLicense(getLicenseName());
							changeState(MediaControlInitState.LICENSE_INSTALLED);

							setupTwonky(getApplicationContext());

						} catch (IOException e) {
							Log.e(TAG, "App license installation failed!", e);
							synchronized (sMediaControlLock) {
								sState = MediaControlInitState.LICENSE_MISSING;
								sFailedReason = "App license installation failed: " + e;
								sMediaControlLock.notifyAll();
								return null;
							}
						} catch (Exception e) {
							Log.e(TAG, "Unexpected exception during TSDK setup", e);
							synchronized (sMediaControlLock) {
								sFailedReason = "Unexpected exception during TSDK setup: " + e;
								// changeState re-enters sMediaControlLock, which is allowed
								// because Java monitors are reentrant.
								changeState(MediaControlInitState.FAILED);
								sMediaControlLock.notifyAll();
								return null;
							}
						}

						// Reached after setupTwonky returns, whether it started the stack or
						// recorded FAILED, so waiters re-check the state.
						synchronized (sMediaControlLock) {
							sStartupInProgress = false;
							sMediaControlLock.notifyAll();
						}
					}
					return null;
				}
			};

			task.execute();

		}

		protected MediaControlInitState getState() {
			synchronized (sMediaControlLock) {
				return sState;
			}
		}

		protected boolean isStartupInProgress() {
			synchronized (sMediaControlLock) {
				return sStartupInProgress;
			}
		}

		/**
		 * Ends every session, as killAllSessions does, and is used when a restart is announced.
		 */
		protected void shutdownSessions() {
			synchronized (mSessions) {
				Iterator<Map.Entry<Bookmark, BeamingSession>> iterator = mSessions.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<Bookmark, BeamingSession> s = iterator.next();
					iterator.remove();
					s.getValue().end();
				}
			}
		}

		/**
		 * Clears the old failure reason, initializes MediaControl and adds the state listener
		 * before starting, so the transition to RUNNING reaches mStateListener. On failure the
		 * last result is kept for getStartupError; on success the DTCP listener, DIAL setting and
		 * optional rescan are applied.
		 */
		protected void setupTwonky(Context c) {
			Log.i(TAG, "setupTwonky()");

			synchronized (sMediaControlLock) {
				sFailedReason = null;
			}

			MediaControl.init(c);
			changeState(MediaControlInitState.INITIALIZED);

			MediaControl.addStateListener(mStateListener);

			final MediaControlSettings mctlSvcSettings = getMediaControlSettings();
			final LocalServerSettings localServerSettings = getLocalServerSettings();

			// The server variant also takes the local server settings; the choice follows
			// shouldStartWithServer.
			final boolean didStartTwonky = shouldStartWithServer() ? MediaControl.startWithServer(getApplicationContext(), mctlSvcSettings, localServerSettings) : MediaControl
					.start(getApplicationContext(), mctlSvcSettings);

			if (!didStartTwonky) {
				MediaControlResult lr = MediaControlResult.getLastResult();
				Log.e(TAG, "Error initializing NMC: " + lr, null);

				changeState(MediaControlInitState.FAILED);
				mStartupError = lr;

			} else {
				mStartupError = null;

				createDtcpListener();

				MediaControl.showDialDevicesAsRenderers(shouldShowDialDevicesAsRenderers());

				// Rescan needs both the server flag and the rescan flag.
				if (shouldDoMediaRescanAtStartup()) { // Do media rescan only if the config tells it
					MediaControl.getMediaServer().rescan();
				}
			}
		}
		
        /**
         * Disables only the registrations that are currently enabled and returns their ids, so
         * enableLdmrById restores exactly those. For example, with a enabled and b disabled, only
         * a is disabled and the result is [a].
         */
        public List<String> disableEnabledLdmrs() {
            List<String> ids = new ArrayList<String>();
            synchronized (sLdmrMap) {
                for (Map.Entry<String, Pair<LocalRenderer, LocalRenderer.Registration>> r : sLdmrMap.entrySet()) {
                    Pair<LocalRenderer, LocalRenderer.Registration> pair = r.getValue();

                    boolean shouldDisable = pair != null && pair.second.isEnabled();
                    if (shouldDisable) {
                        pair.second.disable();
                        ids.add(r.getKey());
                    }
                }
            }
            return ids;
        }

        /**
         * A null list does nothing, and ids no longer in the map, for example unregistered in the
         * meantime, are skipped.
         */
        public void enableLdmrById(List<String> ids) {
            if (ids != null) {
                synchronized (sLdmrMap) {
                    for (String id : ids) {
                        Pair<LocalRenderer, LocalRenderer.Registration> pair = sLdmrMap.get(id);
                        if (pair != null && pair.second != null) {
                            pair.second.enable();
                        }
                    }
                }
            }
        }

}
