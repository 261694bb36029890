/*
 * Turns touches on the remote-control screen into key events for a connected TV and reacts to the
 * TV's events in return. onStart binds SmartViewService; once connected, the service supplies the
 * EventSender and AppCache and takes the TV event listener, and onStop undoes both. Touches pass
 * through onSingleTouch, onHoldTouch and onHoldTouchRelease, which keep a set of voice-key flags
 * and a 3-second timeout runnable, then reach the sendRemoteControlKey overloads. Those map a view
 * id to an RCKey, rename a few keys per TV year and hand the event to sendEvent, which may log a
 * KPI entry and queues the send on one worker thread that pauses after each send. A broadcast
 * receiver sends the user to device discovery on disconnect, TV power off or a confirmed power-off
 * dialog.
 */
package com.samsung.smartview.ui.remotecontrol;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Base64;
import android.view.View;
import android.widget.Toast;

import com.samsung.smartview.app.CompanionActivity;
import com.samsung.smartview.app.SmartViewService;
import com.samsung.smartview.kpi.SmartViewConstants;
import com.samsung.smartview.partymode.control.MultiScreenController;
import com.samsung.smartview.service.common.AppCache;
import com.samsung.smartview.service.common.AppEvent;
import com.samsung.smartview.service.common.AppEventListener;
import com.samsung.smartview.service.common.Event;
import com.samsung.smartview.service.common.EventSender;
import com.samsung.smartview.service.emp.impl.plugin.remotecontrol.RemoteControlEventHelper;
import com.samsung.smartview.service.emp.impl.plugin.remotecontrol.RemoteControlPNames;
import com.samsung.smartview.service.emp.impl.plugin.remotecontrol.model.CommandInfo;
import com.samsung.smartview.service.emp.impl.plugin.remotecontrol.model.KeyOperation;
import com.samsung.smartview.service.emp.impl.plugin.remotecontrol.model.KpiKeyMappingInfo;
import com.samsung.smartview.service.emp.impl.plugin.remotecontrol.model.RCKey;
import com.samsung.smartview.ui.animation.NavigationView;
import com.samsung.smartview.ui.dialog.CachedDialogListeners;
import com.samsung.smartview.ui.dialog.voicedialog.TermsConditionsDialog;
import com.samsung.smartview.ui.discovery.DeviceDiscoveryActivity;
import com.samsung.smartview.util.ActivityIntentAction;
import com.samsung.smartview.util.CompanionUtils;
import com.samsung.smartview.util.preferences.CompanionSharedPreferences;
import com.samsung.smartviewad.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RemoteControlControllerEmpMsf extends RemoteControlController {

	/**
	 * Pause in milliseconds the worker thread takes after each send. It applies unless a caller
	 * passes its own delay, as voice press and release do with 0.
	 */
	private static final int SEND_EVENT_DELAY = 250;
	private static final String KEY_EXTRA = "253"; // Key code sent instead of KEY_EXTRA on 2015 models
	/**
	 * Milliseconds the voice runnable waits for the TV to answer. Any VOICE_* event from the TV
	 * removes the runnable before then.
	 */
	private static final int VOICE_AVAILABLE_TIMEOUT = 3000;
	/**
	 * Taken from the superclass, so log entries from this class carry RemoteControlController's
	 * name.
	 */
	private static final String CLASS_NAME = RemoteControlController.class.getSimpleName();

	/**
	 * Set in onServiceConnected and cleared in onServiceDisconnected. onStop unsubscribes from it
	 * but keeps the reference.
	 */
	private SmartViewService smartViewService;
	/**
	 * Null until the service connects and again after onStop. Every send path checks it, and the
	 * worker checks it again before sending.
	 */
	private EventSender eventSender;
	private final ServiceConnection empServiceConnection = new EmpServiceConnection();
	/**
	 * A single thread, so events go out strictly in queue order, and each send's pause also holds
	 * back the next one.
	 */
	private final ExecutorService sendEventExecutor = Executors.newFixedThreadPool(1);
	private final OnPowerButtonClickListener onPowerButtonClickListener = new OnPowerButtonClickListener();
	private final BroadcastReceiver remoteReceiver = new RemoteBroadcastReceiver();
	private final AppEventListener tvEventListener = new TvEventListener();
	private AppCache appCache;
	private boolean is2015TV;
	/**
	 * True while a channel or volume key is held, so isEventAlreadySend skips repeated KPI logs
	 * for that key. Every single touch clears it.
	 */
	private boolean singleEventSend;
	/**
	 * KPI event most recently chosen for logging. sendEvent writes it on the calling thread.
	 */
	private SmartViewConstants.KPI_EVENT lastSendEvent;
	private CompanionSharedPreferences sharedPreferences;

	private Activity activity;

	/**
	 * Voice-key state. mIsTap means a tap opened the voice guide and mIsHold means the voice key
	 * is held down. mIsHoldRelease means the hold has ended; it stays set until a Return key or
	 * VOICE_HIDE clears it.
	 */
	private boolean mIsHold;
	private boolean mIsHoldRelease;
	public boolean mIsTap;
	/**
	 * Set when the timeout ends a hold. The next onHoldTouchRelease only clears it, and while it
	 * is set onHoldTouch sends no PRESS for any key.
	 */
	private boolean mIsRunnableCancel = false;
	/**
	 * Set together with mIsRunnableCancel. The next onSingleTouch on a voice key only clears it
	 * and sends nothing.
	 */
	private boolean mIsRunnableCancelSingleSpecial = false;
	/**
	 * True when the last voice touch opened the terms dialog instead of starting voice.
	 * onHoldTouchRelease then drops the hold without sending RELEASE.
	 */
	private boolean termsConditionPopUpShown;

	/**
	 * Posted for VOICE_AVAILABLE_TIMEOUT after a voice tap or hold starts. If it runs, the TV sent
	 * no voice event in time, and the user is told voice is unavailable.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			logger.entering(CLASS_NAME, "runnable::run");

			if (mIsTap) {
				logger.fine("mIsTap is true");
				onHideVoiceGuide();
				Toast.makeText(activity, R.string.MAP_SID_VOICE_INTERACTION_NOT_AVIAL_VIEW_INFORMATION, Toast.LENGTH_SHORT).show();

			} else if (mIsHold) {
				// The hold is ended here instead of on finger release. The cancel flags make the
				// coming release and single-touch callbacks return without acting, and the TV
				// still gets a voice RELEASE with no delay.
				mIsRunnableCancel = true;
				mIsRunnableCancelSingleSpecial = true;
				logger.fine("mIsRunnableCancel is true");
				mIsHold = false;
				mIsHoldRelease = false;

				ui.removeAllAnimation(false);
				Toast.makeText(activity, R.string.MAP_SID_VOICE_INTERACTION_NOT_AVIAL_VIEW_INFORMATION, Toast.LENGTH_SHORT).show();
				sendRemoteControlKey(R.id.rc_voice, KeyOperation.RELEASE, 0);
			}
			logger.exiting(CLASS_NAME,"runnable::run");
		}
	};

	protected RemoteControlControllerEmpMsf(CompanionActivity activity, RemoteControlUI ui) {
		super(activity, ui);
		this.activity = activity;
	}

	@Override
	public void init(Bundle savedInstanceState) {
		logger.info(CLASS_NAME + " init()");
		super.init(savedInstanceState);
		// Must exist before the device year is read below and before any TV event or send reads
		// it.
		sharedPreferences = new CompanionSharedPreferences(activity);
		IntentFilter intentFilter = new IntentFilter();
		// Besides DISCONNECT and TV_POWER_OFF, the receiver listens for
		// REMOTE_BUTTON_TV_POWER_OFF. This class's own power dialog listener broadcasts that
		// action, so confirming power off also arrives in RemoteBroadcastReceiver.
		intentFilter.addAction(AppEvent.DISCONNECT.getFullName());
		intentFilter.addAction(AppEvent.TV_POWER_OFF.getFullName());
		intentFilter.addAction(AppEvent.REMOTE_BUTTON_TV_POWER_OFF.getFullName());
		// Register remote receiver
		activity.registerReceiver(remoteReceiver, intentFilter);

		// Register power button click listener
		cachedDialogListeners = (CachedDialogListeners) activity.getSystemService("com.samsung.companion.COMPANION_CACHED_DIALOG_LISTENERS");
		// showPowerOffDialog receives the same key, and onDestroy removes the listener under it.
		cachedDialogListeners.putListener("POWER_OFF_DIALOG", onPowerButtonClickListener);

		// Register perform done listener
		ui.getRcInputArea().setOnEditorActionListener(performDone);

		if(ui.mNavigation != null){
			mNavigationView = new NavigationView(activity, ((RemoteControlActivity) activity).is2016Tv());
			ui.mNavigation.addView(mNavigationView);
		}

		// The stored year must be a decimal integer string, or Integer.valueOf throws
		// NumberFormatException. It is compared with enum ordinals, so is2015TV is true only for
		// the two 2015 entries.
		String deviceYear = sharedPreferences.getDeviceYear();
		if ((Integer.valueOf(deviceYear) == CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2015_ORSAY.ordinal())
				|| (Integer.valueOf(deviceYear) == CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2015_TIZEN.ordinal())) {
			is2015TV = true;
		} else {
			is2015TV = false;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Binding completes asynchronously. Until onServiceConnected runs, eventSender is null and
		// touches send nothing.
		activity.bindService(new Intent(activity, SmartViewService.class), empServiceConnection, Context.BIND_IMPORTANT);
	}

	@Override
	public void onSingleTouch(View view) {
		logger.entering(CLASS_NAME,"onSingleTouch");
		// Any single touch ends the channel and volume KPI deduplication.
		singleEventSend = false;
		int id = view.getId();
		if (id == R.id.rc_power_button_1) {
			ui.showPowerOffDialog("POWER_OFF_DIALOG");
			return;
		} else if ((id == R.id.rc_voice) || (id == R.id.rc_voice_with_extra) || (id == R.id.rc_voice_without_extra)) {

			// Until the voice terms are accepted, a voice tap only opens the terms dialog.
			if(!sharedPreferences.getVoiceTermsConditionState()) {
				termsConditionPopUpShown = true;
				TermsConditionsDialog termsConditionsDialog = new TermsConditionsDialog(activity);
				termsConditionsDialog.show(activity.getFragmentManager(), " ");
				return;
			}
			// A first tap with no voice activity starts the timeout and the voice guide, then
			// falls through to send a CLICK for the touched voice key. If the timeout has just
			// ended a hold, this tap belongs to that gesture and is dropped.
			if (!mIsTap && !mIsHold) {
				if(!mIsRunnableCancelSingleSpecial) {
					ui.mHandler.postDelayed(runnable, VOICE_AVAILABLE_TIMEOUT);
					mIsTap = true;
					ui.onVoiceTap();
				} else {
					mIsRunnableCancelSingleSpecial = false;
					return;
				}
			} else if (mIsTap) {
				// A second tap while the guide is open closes it and sends a Return click in place
				// of the voice key.
				ui.mHandler.removeCallbacks(runnable);
				onHideVoiceGuide();
				sendRemoteControlKey(R.id.rc_return, KeyOperation.CLICK);
				return;
			} else if (mIsHold) {
				// A tap that arrives during a hold ends the hold just as a release would.
				ui.mHandler.removeCallbacks(runnable);
				onHoldRelease(id);
				return;
			}
			// Reached only on the path that has just started a tap.
			termsConditionPopUpShown = false;
		} else if ((id == R.id.rc_return) || (id == R.id.rc_return_with_extra) || (id == R.id.rc_return_without_extra)) {
			// Return while the guide is open closes the guide and still sends Return below. Return
			// right after a hold release only clears the animation and sends nothing.
			if (mIsTap) {
				ui.mHandler.removeCallbacks(runnable);
				onHideVoiceGuide();
			} else if (mIsHoldRelease) {
				mIsHold = false;
				mIsHoldRelease = false;
				ui.removeAllAnimation(true);
				return;
			}
		}
		// Voice keys reach this line only when a tap has just started; every other key always
		// does.
		sendRemoteControlKey(id, KeyOperation.CLICK);

		logger.exiting(CLASS_NAME, "onSingleTouch");
	}

	/**
	 * Captures press event
	 * @param view - key view
	 */
	@Override
	public void onHoldTouch(View view) {
		logger.entering(CLASS_NAME,"onHoldTouch");

		int id = view.getId();
		if ((id == R.id.rc_voice) || (id == R.id.rc_voice_with_extra) || (id == R.id.rc_voice_without_extra)) {
			// A hold starts only once per gesture. mIsHold is set even when the terms dialog is
			// shown instead, and onHoldTouchRelease clears it in that case.
			if ((!mIsHold) && (!mIsRunnableCancel)) {
				logger.fine("inside !mIsHold && !mIsRunnableCancel");
				mIsHold = true;
				if(sharedPreferences.getVoiceTermsConditionState()){
				ui.mHandler.postDelayed(runnable,VOICE_AVAILABLE_TIMEOUT);
				mIsTap = false;
				// Sent here with no delay. The generic PRESS below is then skipped because mIsHold
				// is now true.
				sendRemoteControlKey(id,KeyOperation.PRESS, 0);
				ui.onVoiceHold();
				termsConditionPopUpShown = false;
				} else {
					TermsConditionsDialog termsConditionsDialog = new TermsConditionsDialog(activity);
					termsConditionsDialog.show(activity.getFragmentManager(), " ");
					termsConditionPopUpShown = true;
				}
			}
		} else if ( (CommandInfo.getKeyById(id) == RCKey.KEY_CHUP) ||
				    (CommandInfo.getKeyById(id) == RCKey.KEY_CHDOWN) ||
				    (CommandInfo.getKeyById(id) == RCKey.KEY_VOLUP) ||
				    (CommandInfo.getKeyById(id) == RCKey.KEY_VOLDOWN) ) {
			// Channel and volume PRESS events sent during one hold are logged to KPI only once.
			singleEventSend = true;
		} else {
			singleEventSend = false;
		}
		// While a voice hold is active, or has just been cancelled by the timeout, no key sends a
		// PRESS.
		if((!mIsHold) && (!mIsRunnableCancel)) {
			logger.fine("inside !mIsHold && !mIsRunnableCancel  2");
			sendRemoteControlKey(id,KeyOperation.PRESS, 0);
		}
		logger.exiting(CLASS_NAME, "onHoldTouch");
	}

	/**
	 * Captures release event
	 * @param view - key view
	 */
	@Override
	public void onHoldTouchRelease(View view) {
		logger.entering(CLASS_NAME,"onHoldTouchRelease");
		// Swallows the release that follows a hold the timeout has already ended.
		if (mIsRunnableCancel) {
			mIsRunnableCancel = false;
			logger.exiting(CLASS_NAME, "onHoldTouchRelease mIsRunnableCancel true");
			return;
		} else {
			int id = view.getId();

			// The hold never started voice, so no RELEASE is sent for it.
			if (termsConditionPopUpShown){
				mIsHold = false;
			}
			if ((id == R.id.rc_voice) || (id == R.id.rc_voice_with_extra) || (id == R.id.rc_voice_without_extra)) {

				if ((mIsHold) && (!termsConditionPopUpShown)) {
					logger.fine("mIsHold && !termsConditionPopUpShown");
					ui.mHandler.removeCallbacks(runnable);
					onHoldRelease(id);
				}
			} else {
				// Non-voice keys release with the standard SEND_EVENT_DELAY spacing.
				sendRemoteControlKey(id, KeyOperation.RELEASE);
				logger.exiting(CLASS_NAME, "onHoldTouchRelease");
			}
		}
	}

	/**
	 * Every path that closes a voice guide opened by a tap calls this method, so mIsTap is cleared
	 * together with the guide.
	 */
	private void onHideVoiceGuide() {
		logger.entering(CLASS_NAME,"onHideVoiceGuide");
		mIsTap = false;
		ui.removeCallbacks();
		ui.mHandler.post(ui.mRunnable);
		logger.exiting(CLASS_NAME, "onHideVoiceGuide");
	}

	/**
	 * The RELEASE goes out through ui.mHandler 1000 ms after the UI switches to its release state,
	 * then passes through the send queue with no extra pause. mIsHoldRelease stays true
	 * afterwards, until a Return key or VOICE_HIDE clears it.
	 */
	private void onHoldRelease(int id) {
		logger.entering(CLASS_NAME,"onHoldRelease");
		mIsHold = false;
		mIsHoldRelease = true;
		ui.onVoiceRelease();

		ui.mHandler.postDelayed(new Runnable() {
			public void run() {
				sendRemoteControlKey(id, KeyOperation.RELEASE, 0);
			}
		}, 1000);

		logger.exiting(CLASS_NAME, "onHoldRelease");
	}

	@Override
	public void onStop() {
		super.onStop();
		logger.entering(CLASS_NAME, "onStop");

		// Unsubscribing keeps TV events away from the stopped screen. Clearing eventSender makes
		// any queued worker tasks drop their events.
		if (smartViewService != null) {
			logger.info("unSubscribeListener");
			smartViewService.unSubscribeListener(tvEventListener);

			eventSender = null;
		} else {
			logger.exiting(CLASS_NAME,"onStop","composeDestroyTouchDevice has failed");
		}

		// unbindService throws IllegalArgumentException when this connection is not currently
		// bound. The exception is caught so stopping continues.
		try {
			// Unbind the EMP service
			activity.unbindService(empServiceConnection);
		} catch (IllegalArgumentException e) {
			logger.throwing(CLASS_NAME,"deactivateWithService",e);
		}

		logger.exiting(CLASS_NAME, "onStop");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		logger.entering(CLASS_NAME,"onDestroy");
		// Undoes the registrations that init made.
		ui.removeCallbacks();
		cachedDialogListeners.removeListener("POWER_OFF_DIALOG");

		// Unregister remote receiver
		activity.unregisterReceiver(remoteReceiver);

		// shutdownNow drops queued sends and interrupts a running one. The worker catches that
		// interrupt from its sleep.
		if (!sendEventExecutor.isTerminated()) {
			sendEventExecutor.shutdownNow();
		}
	}

	/**
	 * True only while singleEventSend is set and the event equals the last one logged. Example: if
	 * volume up sends PRESS twice during one hold, the first logs and sets lastSendEvent, and the
	 * second finds the same event and is not logged.
	 */
	private boolean isEventAlreadySend(SmartViewConstants.KPI_EVENT event){
		//Send event log single time for VOLUP KEY_CHUP KEY_CHDOWN KEY_VOLDOWN hard keys
		if (singleEventSend && event == lastSendEvent) {
				return true;
		} else {
			return false;
		}
	}

	/**
	 * TV Event listener class, implementing com.samsung.smartview.service.common.AppEventListener
	 */
	private class TvEventListener implements AppEventListener {

		/**
		 * Event callback method. Type AppEvent identifies the event type.
		 * 
		 * @param event - the event type
		 */
		@Override
		public void onAppEvent(AppEvent event, AppCache cache) {
			logger.entering(CLASS_NAME, "onAppEvent", event);

			switch (event) {
			case SYNC_KEYBOARD:
				// Copies the TV's cached text into the input field and opens the keypad if it is
				// closed.
				syncText = cache.getCachedKeyBoardParams().getKeyString();
				ui.syncInputText(syncText);
				if (!ui.isRcKeypadShown()) {
					ui.showRcKeypad();
				}
				break;

			case SHOW_KEYBOARD:
				// The start time is taken only when the keypad actually opens, so a repeated SHOW
				// does not restart the measured span.
				if (!ui.isRcKeypadShown()) {
					startTime = kpiService.getCurrentDateTime();
					syncText = "";
					ui.showRcKeypad();
				}
				break;

			case HIDE_KEYBOARD:
				StringBuffer temp = new StringBuffer();

				// The duration covers the span since the SHOW_KEYBOARD that opened the keypad. The
				// log fields are written as key=value; pairs.
				endTime = kpiService.getCurrentDateTime();
				long duration = kpiService.getTotalTimeSpent(startTime, endTime);

				temp.append("st=" + startTime + ";");
				temp.append("et=" + endTime + ";");
				temp.append("du=" + duration + ";");
				temp.append("my=1" + sharedPreferences.getDeviceYear() + ";");

				kpiService.sendLog(SmartViewConstants.KPI_EVENT.EVENT_REMOTE_IME.id, SmartViewConstants.KPI_EVENT.EVENT_REMOTE_IME.name,	temp.toString());
				ui.hideRcKeypad();
				break;

			case VOICE_INACTIVE:
				// Any VOICE_* event shows the TV has answered, so each one cancels the
				// unavailable-voice timeout first.
				ui.mHandler.removeCallbacks(runnable);
				break;

			case VOICE_HIDE:
				ui.mHandler.removeCallbacks(runnable);
				if (mIsTap) {
					onHideVoiceGuide();
				} else if (mIsHoldRelease) {
					mIsHold = false;
					mIsHoldRelease = false;
					ui.removeAllAnimation(true);
				}
				break;

			case VOICE_RECORDING:
				ui.mHandler.removeCallbacks(runnable);
				ui.startVoiceRecording();

				break;

			case VOICE_PROCESSING:
				ui.mHandler.removeCallbacks(runnable);
				// If processing starts while the finger is still down, the hold is ended as if
				// released, using rc_voice as the key.
				if (mIsHold) {
					onHoldRelease(R.id.rc_voice);
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Power off dialog button listener.
	 */
	private class OnPowerButtonClickListener implements View.OnClickListener {
		public void onClick(View v) {
			// Only the positive button acts. appCache and smartViewService are null before the
			// first connection, hence the checks.
			if(v.getId() == R.id.common_message_dialog_btn_positive) {
				if(appCache != null) {
					appCache.setWaitForTermination(true);
				}
				if(smartViewService != null) {
					smartViewService.setRemoteButtonTVPowerOff(true);
				}
				 // The power key is queued on the worker, and the broadcast below does not wait
				 // for it. RemoteBroadcastReceiver handles that broadcast by leaving for device
				 // discovery.
				 sendEvent(RemoteControlEventHelper.createSendRemoteKeyEvent(RCKey.BD_KEY_POWER.toString(), KeyOperation.CLICK, false));
				 Intent intent = new Intent(AppEvent.REMOTE_BUTTON_TV_POWER_OFF.getFullName());
				 activity.sendBroadcast(intent);
			}
		}
	}

	private class EmpServiceConnection implements ServiceConnection {

		/**
		 * 
		 *{@inheritDoc}
		 */
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			logger.entering(CLASS_NAME, "onServiceConnected");
			// Casts to LocalBinder to reach the service object directly. Any other binder type
			// would throw ClassCastException.
			SmartViewService.LocalBinder binder = (SmartViewService.LocalBinder) service;
			smartViewService = binder.getService();

			smartViewService.subscribeListener(tvEventListener);

			//Get the EventSender
			eventSender = smartViewService.getRemoteEventSender();

			if(mNavigationView != null){
				mNavigationView.setEventSender(eventSender);
			}
			//Get the AppCache
			appCache = eventSender.getAppCache();

			// On 2016 models the keypad is restored from the cache on connect, but not while the
			// coach dialog is showing.
			if ( ( ( (RemoteControlActivity) activity).is2016Tv() &&
				 ( (coachDialog == null) || (!coachDialog.isShowing()) ) ) ) {
				logger.info(CLASS_NAME + " show keyboard when coach is not displayed");
				syncKeyboard();
			}
			logger.exiting(CLASS_NAME, "onServiceConnected");
		}
		/**
		 *
		 *{@inheritDoc}
		 */
		@Override
		public void onServiceDisconnected(ComponentName name) {
			logger.entering(CLASS_NAME, "onServiceDisconnected");
			if (smartViewService != null) {
				smartViewService.unSubscribeListener(tvEventListener);
				smartViewService = null;
			}
			eventSender = null;
			logger.exiting(CLASS_NAME, "onServiceDisconnected");
		}
	}

	/**
	 * Receiver used to catch Disconnect and power off Intents
	 */
	private class RemoteBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			String action = intent.getAction();
			logger.entering(CLASS_NAME, "onReceive Intent action: ", action);

			if (AppEvent.DISCONNECT.getFullName().equals(action) ||
                    AppEvent.TV_POWER_OFF.getFullName().equals(action)) {
				// Uses the receiver's own runnable field, which shadows the voice timeout runnable
				// of the outer class. new Handler() uses the calling thread's looper, and a
				// receiver registered without a handler runs onReceive on the main thread.
				new Handler().post(runnable);
			}
			else if (AppEvent.REMOTE_BUTTON_TV_POWER_OFF.getFullName().equals(action)) {
				// Resets the multi-screen service, then restarts at discovery in a new task that
				// clears this activity's task.
				MultiScreenController.getInstance().resetService();
				Intent discoveryIntent = new Intent(activity, DeviceDiscoveryActivity.class);
				discoveryIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				activity.startActivity(discoveryIntent);
				activity.finish();
			}
			logger.exiting(CLASS_NAME, "onReceive");
		}

        private Runnable runnable = new Runnable() {
            @Override
            public void run() {
            	launchDiscoveryActivity(ActivityIntentAction.DISCONNECT_DEVICE);
            }
        };
	}

	@Override
	public void syncKeyboard() {
		// Show the keypad for 2016 models when the cached keyboard state says it is displayed,
		// and fill it with the cached text
		if (((RemoteControlActivity) activity).is2016Tv() &&
			(appCache != null) &&
			(appCache.getCachedKeyBoardParams().isKeyBoardDisplayed()) &&
			(!ui.isRcKeypadShown()) ) {

			ui.showRcKeypad();
			syncText = appCache.getCachedKeyBoardParams().getKeyString();
			ui.syncInputText(syncText);
		}
	}

	/**
	 * Removes emojis from the string and sends it to the TV
	 * @param authInput
	 */
	@Override
	public void performDone(String authInput) {

		// Removes the characters matched by these surrogate-pair ranges and listed single code
		// points before anything is sent.
		final Pattern unicodeOutliers = Pattern.compile("[\ud83d\udc00-\ud83d\ude4f]|[\ud83c\udf00-\ud83c\udfff]|[\ud83d\ude80-\ud83d\udeff]|\\u2B07|\\u2B06|\\u2B05|\\u2934|\\u2935|\\u263A", Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
		final Matcher unicodeOutlierMatcher = unicodeOutliers.matcher(authInput);
		authInput = unicodeOutlierMatcher.replaceAll("");
		if (authInput != null) {
			// Text is sent only while the TV's cached state says its keyboard is shown.
			if ((null != eventSender) && eventSender.getAppCache().getCachedKeyBoardParams().isKeyBoardDisplayed()) {
				if (((RemoteControlActivity) activity).is2016Tv()) {
					// 2016 models receive the plain text, even when it is empty.
					sendEvent(RemoteControlEventHelper.createSendKeyStringEvent(authInput));
				} else {
					// Other models receive the text's bytes in the platform default charset,
					// Base64-encoded with line breaks stripped, followed by an input end event.
					// Empty text sends neither.
					if (!authInput.isEmpty()){

						sendEvent(RemoteControlEventHelper.createSendKeyStringEvent(
								Base64.encodeToString(authInput.getBytes(), Base64.DEFAULT).replaceAll("\n", "")));
						sendEvent(RemoteControlEventHelper.createSendInputEndEvent());
					}
				}
			}
		}
	}

	/**
	 * Send hard keys pressed (by id) to the TV
	 * @param id key view id
	 * @param keyOperation press/release/click operation
	 */
	public void sendRemoteControlKey(int id, KeyOperation keyOperation) {
		logger.entering(CLASS_NAME,"sendRemoteControlKey");
		if(eventSender != null) {
			// Uses SEND_EVENT_DELAY. An id with no RCKey mapping gives null, which the RCKey
			// overload drops.
			sendRemoteControlKey(CommandInfo.getKeyById(id), keyOperation, SEND_EVENT_DELAY);
		}
	}


	/**
	 * Send hard keys pressed (by id) to the TV
	 * @param id key view id
	 * @param keyOperation press/release/click operation
	 * @param delay pause after sending, in milliseconds
	 */
	private void sendRemoteControlKey(int id, KeyOperation keyOperation, int delay) {
		logger.entering(CLASS_NAME,"sendRemoteControlKey");
		if(eventSender != null) {
			// Works like the public overload, except that the caller chooses the pause; the voice
			// key passes 0.
			sendRemoteControlKey(CommandInfo.getKeyById(id), keyOperation, delay);
		}
	}

	/**
	 * Method called to send Virtual keys to TV
	 * @param key - remote key
	 */
	private void sendRemoteControlKey(RCKey key, KeyOperation keyOperation, int delay) {

		if ( (eventSender == null) || (key == null) ) {
			return;
		}
		logger.entering(CLASS_NAME,"sendRemoteControlKey "+ key);
		Event sendEvent;
		// Keys are remapped by name per model. On 2016 models KEY_CONTENTS goes out as KEY_HOME,
		// and on 2015 models KEY_EXTRA goes out as the KEY_EXTRA constant; all other keys keep
		// their own name.
		if ((((RemoteControlActivity) activity).is2016Tv()) && (key.toString().equals("KEY_CONTENTS"))) {
			sendEvent = RemoteControlEventHelper.createSendRemoteKeyEvent("KEY_HOME", keyOperation, false);

		} else if (is2015TV && key.toString().equals("KEY_EXTRA")) {
			sendEvent = RemoteControlEventHelper.createSendRemoteKeyEvent(KEY_EXTRA, keyOperation, false);

		} else {
			sendEvent = RemoteControlEventHelper.createSendRemoteKeyEvent(key.toString(), keyOperation, false);
		}
		sendEvent(sendEvent, delay);

	}

	private void sendEvent(Event event) {
		// Events sent without an explicit delay, such as keyboard text and power off, get
		// SEND_EVENT_DELAY spacing.
		sendEvent(event, SEND_EVENT_DELAY);
	}

	private void sendEvent(final Event event, final int delay) {
		logger.entering(CLASS_NAME, "sendEvent isBound " + (eventSender != null), event);

		if (eventSender != null) {
			// Decided on the calling thread, where singleEventSend is written, so each send sees the
			// flag as it was when it was queued and lastSendEvent stays in send order.
			final String kpiKeyMapid = event.getBundle().getString(
					RemoteControlPNames.KEY_CODE_ENTITY);
			// An event is logged only when it carries a key code that KpiKeyMappingInfo maps to a
			// KPI event, kpiService exists and the duplicate check passes.
			final boolean logKpi = null != kpiKeyMapid && (null != kpiService)
					&& null != KpiKeyMappingInfo.getKeyById(kpiKeyMapid)
					&& !isEventAlreadySend(KpiKeyMappingInfo.getKeyById(kpiKeyMapid));
			if (logKpi) {
				lastSendEvent = KpiKeyMappingInfo.getKeyById(kpiKeyMapid);
			}

			sendEventExecutor.execute(new Runnable() {

				@Override
				public void run() {
					// Checked again on the worker thread because onStop or onServiceDisconnected
					// can clear eventSender after the task was queued and before it runs; a local
					// copy keeps the check and the send on the same sender.
					EventSender sender = eventSender;
					if (sender != null) {
						if (logKpi) {
							StringBuffer temp = new StringBuffer();
							temp.append("my=1" + sharedPreferences.getDeviceYear() + ";");
							kpiService.sendLog(
									KpiKeyMappingInfo.getKeyById(kpiKeyMapid).id,
									KpiKeyMappingInfo.getKeyById(kpiKeyMapid).name,
									temp.toString());
						}
						sender.send(event);
						try {
							// Sleeping inside the task keeps the single worker busy, so the next
							// queued event goes out at least delay ms after this one.
							Thread.sleep(delay);
						} catch (InterruptedException e) {
							logger.throwing(RemoteControlController.class.getSimpleName(), "sendEvent", e);
						}
					}
				}
			});
		}
	}
}
