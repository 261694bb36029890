/*
 * Sends text and remote keys to the TV through an EventSender obtained by binding
 * SmartViewService, and relays the service's remote events to the listener. Binding is
 * asynchronous, so mEventSender stays null until onServiceConnected, and sends made before then or
 * after a disconnect are dropped. Outgoing events go through one single-thread executor, which
 * runs them in submission order and sleeps 50 ms after each one.
 */
package com.samsung.smartview.remotecontrol;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Base64;

import com.samsung.multiscreen.RemoteControl;
import com.samsung.smartview.SmartViewShare;
import com.samsung.smartview.service.SmartViewService;
import com.samsung.smartview.service.common.Event;
import com.samsung.smartview.service.common.EventSender;
import com.samsung.smartview.service.emp.impl.plugin.remotecontrol.RemoteControlEventHelper;
import com.samsung.smartview.service.emp.impl.plugin.remotecontrol.model.CommandInfo;
import com.samsung.smartview.service.emp.impl.plugin.remotecontrol.model.KeyOperation;
import com.samsung.smartview.service.emp.impl.plugin.remotecontrol.model.RCKey;
import com.samsung.smartviewshare.R;

import java.text.Normalizer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmpRemoteControl extends BaseRemoteControl {

	private static final String CLASS_NAME = EmpRemoteControl.class.getSimpleName();
	private static final Logger logger = Logger.getLogger(EmpRemoteControl.class.getName());
	private static final String KEY_EXTRA = "253";
	private static final int SEND_EVENT_DELAY = 50;
	private IRemoteEventListener mListener;
	private SmartViewService mService;
	private EventSender mEventSender;
	private ExecutorService mExecutorService = Executors.newSingleThreadExecutor();


	EmpRemoteControl(IRemoteEventListener listener) {
		mListener = listener;
		Context context = SmartViewShare.getInstance().getContext();
		context.bindService(new Intent(context, SmartViewService.class), new RestEmpServiceConnection(), Context.BIND_IMPORTANT);
	}

	@Override
	public void sendData(String data) {
		String normalizedString = Normalizer.normalize(data, Normalizer.Form.NFKC);
		Pattern unicodeOutliers = Pattern.compile(
				"[\uD83D\uDC00-\uD83D\uDE4F]|"       // U+1F400 to U+1F64F
						+ "[\uD83C\uDF00-\uD83C\uDFFF]|"  // U+1F300 to U+1F3FF
						+ "[\uD83D\uDE80-\uD83D\uDEFF]|"  // U+1F680 to U+1F6FF
						+ "\\u2B07|\\u2B06|\\u2B05|\\u2934|\\u2935|\\u263A"  // Some single arrows and a smiley
						+ "", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
		Matcher unicodeOutlierMatcher = unicodeOutliers.matcher(normalizedString);
		normalizedString = unicodeOutlierMatcher.replaceAll("");
		// Text goes out only when the cached keyboard parameters say the TV keyboard is showing;
		// otherwise it is discarded.
		if (normalizedString != null && mEventSender != null && mEventSender.getAppCache().getCachedKeyBoardParams().isKeyBoardDisplayed()) {

			// The bytes use the platform default charset, and Base64.DEFAULT breaks its output
			// into lines, so newlines are stripped to keep a single token.
			String base64EncodedString = Base64.encodeToString(normalizedString.getBytes(), Base64.DEFAULT).replaceAll("\n", "");
			sendEvent(RemoteControlEventHelper.createSendKeyStringEvent(base64EncodedString), SEND_EVENT_DELAY);

			// This is queued after the string, so the single worker sends it at least 50 ms after
			// the string.
			sendEvent(RemoteControlEventHelper.createSendInputEndEvent(), SEND_EVENT_DELAY);
		}
	}

	@Override
	public void sendRemoteCommand(int resid, String operation) {
		KeyOperation keyOperation = null;
		if (operation.equalsIgnoreCase(RemoteOperationType.CLICK.getName())) {
			// A click on an arrow key goes out as a press and other clicks go out as clicks; an
			// unrecognised operation sends nothing.
			if (resid == R.id.rc_left || resid == R.id.rc_up || resid == R.id.rc_right || resid == R.id.rc_down) {
				keyOperation = KeyOperation.PRESS;
			} else {
				keyOperation = KeyOperation.CLICK;
			}
		} else if (operation.equalsIgnoreCase(RemoteOperationType.PRESS.getName())) {
			keyOperation = KeyOperation.PRESS;
		} else if (operation.equalsIgnoreCase(RemoteOperationType.RELEASE.getName())) {
			keyOperation = KeyOperation.RELEASE;
		}
		if (keyOperation != null) {
			sendRemoteControlKey(CommandInfo.getKeyById(resid), keyOperation, SEND_EVENT_DELAY);
		}
	}

	/**
	 * mEventSender is read again when the task runs, so an event queued before a disconnect is
	 * dropped rather than sent. The sleep after each send spaces consecutive events at least delay
	 * milliseconds apart.
	 */
	private void sendEvent(final Event event, final int delay) {
		logger.entering(CLASS_NAME, "sendEvent");
		mExecutorService.execute(new Runnable() {
			@Override
			public void run() {
				logger.entering(CLASS_NAME, "run");
				EventSender sender = mEventSender;
				if (sender != null) {
					sender.send(event);
					try {
						Thread.sleep(delay);
					} catch (InterruptedException e) {
						e.getMessage();
					}
				}
				logger.exiting(CLASS_NAME, "run");
			}
		});
		logger.exiting(CLASS_NAME, "sendEvent");
	}

	private void sendRemoteControlKey(RCKey key, KeyOperation operation, int delay) {
		if (mEventSender != null && key != null) {
			logger.entering(CLASS_NAME, "sendRemoteControlKey " + key);
			Event event = null;
			// The key named KEY_EXTRA is sent under the code held in the KEY_EXTRA constant
			// instead of its own name; every other key is sent by its name.
			if (key.toString().equals("KEY_EXTRA")) {
				event = RemoteControlEventHelper.createSendRemoteKeyEvent(KEY_EXTRA, operation, false);
			} else {
				event = RemoteControlEventHelper.createSendRemoteKeyEvent(key.toString(), operation, false);
			}
			sendEvent(event, delay);
		}
	}

	private class RestEmpServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder must be a SmartViewService.MyBinder, or this cast throws.
			mService = ((SmartViewService.MyBinder) service).getService();
			mService.subscribeListener(mEventListener);
			mEventSender = mService.getRestEmpService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// The listener is unsubscribed first, so later service events no longer reach it. The
			// sender is then nulled, so pending and new sends are dropped.
			if (mService != null) {
				mService.unSubscribeListener(mEventListener);
			}
			mEventSender = null;
			mService = null;
		}
	}

	/**
	 * Forwards each service event unchanged to the listener given at construction, if there is
	 * one.
	 */
	private IRemoteEventListener mEventListener = new IRemoteEventListener() {

		@Override
		public void onRemoteEvent(RemoteEvents eventName, Object data, RemoteControl.InputType state) {
			if (mListener != null) {
				mListener.onRemoteEvent(eventName, data, state);
			}
		}
	};

}
