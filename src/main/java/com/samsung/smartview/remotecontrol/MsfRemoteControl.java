/*
 * Sends text, remote keys, voice and mouse input to the TV through the MSF2016 TV service taken
 * from SmartViewShare, and relays that service's events to the listener. The sender is fetched and
 * subscribed in the constructor, so sends can start at once. Text and key events queue on one
 * worker thread that sleeps 50 ms after each one, while voice, mouse and channel calls go out
 * directly on the caller's thread.
 */
package com.samsung.smartview.remotecontrol;

import com.samsung.multiscreen.RemoteControl;
import com.samsung.smartview.MultiScreenController;
import com.samsung.smartview.SmartViewShare;
import com.samsung.smartview.service.common.Event;
import com.samsung.smartview.service.common.EventSender;
import com.samsung.smartview.service.emp.impl.plugin.remotecontrol.RemoteControlEventHelper;
import com.samsung.smartview.service.emp.impl.plugin.remotecontrol.model.CommandInfo;
import com.samsung.smartview.service.emp.impl.plugin.remotecontrol.model.KeyOperation;
import com.samsung.smartview.service.emp.impl.plugin.remotecontrol.model.RCKey;

import java.text.Normalizer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MsfRemoteControl extends BaseRemoteControl {

	private static final String CLASS_NAME = MsfRemoteControl.class.getSimpleName();
	private static final Logger logger = Logger.getLogger(MsfRemoteControl.class.getName());
	private IRemoteEventListener mListener;
	private EventSender mEventSender;
	private MultiScreenController.ChannelListener mChannelListener;
	private static final int SEND_EVENT_DELAY = 50;
	/**
	 * A pool of one thread, so queued events run strictly in submission order.
	 */
	private final ExecutorService sendEventExecutor = Executors.newFixedThreadPool(1);

	MsfRemoteControl(IRemoteEventListener listener) {
		mListener = listener;
		mEventSender = SmartViewShare.getInstance().getMSF2016TVService();
		mEventSender.subscribeListener(mEventListener);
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
		// Text is sent only while the cached keyboard parameters report the TV keyboard as shown.
		// The string goes as is, with no Base64 step and no separate input-end event.
		if (normalizedString != null && mEventSender != null && mEventSender.getAppCache().getCachedKeyBoardParams().isKeyBoardDisplayed()) {
			sendEvent(RemoteControlEventHelper.createSendKeyStringEvent(normalizedString), SEND_EVENT_DELAY);
		}
	}

	@Override
	public void sendRemoteCommand(int resid, String operation) {
		KeyOperation keyOperation = null;
		// Every click stays a click here, arrow keys included; an unrecognised operation sends
		// nothing.
		if (operation.equalsIgnoreCase(RemoteOperationType.CLICK.getName())) {
			keyOperation = KeyOperation.CLICK;
		} else if (operation.equalsIgnoreCase(RemoteOperationType.PRESS.getName())) {
			keyOperation = KeyOperation.PRESS;
		} else if (operation.equalsIgnoreCase(RemoteOperationType.RELEASE.getName())) {
			keyOperation = KeyOperation.RELEASE;
		}
		if (keyOperation != null) {
			sendRemoteControlKey(CommandInfo.getKeyById(resid), keyOperation, SEND_EVENT_DELAY);
		}
	}

	@Override
	public RemoteControl getRemoteControl() {
		return MultiScreenController.getInstance().getRemoteControl();

	}

	@Override
	public void sendVoice(byte[] voiceBuffer) {
		// This relies on the controller having a RemoteControl; if it returns null, this call
		// throws.
		getRemoteControl().sendVoice(voiceBuffer);
	}

	@Override
	public void sendMouseClick(RemoteControl.ClickType clickType) {
		// Goes directly to the sender, bypassing the event queue and its delay.
		mEventSender.sendMouseClick(clickType);
	}

	@Override
	public void sendMouseMove(int x, int y) {
		mEventSender.sendMouseMove(x, y);
	}

	@Override
	public void setRemoteChannelListener(IRemoteChannelListener listener) {
		MultiScreenController.getInstance().setRemoteControlChannelListener(listener);
	}

	private void sendEvent(final Event event, final int delay) {
		sendEventExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// mEventSender is read when the task runs, and each completed send is followed by
				// a pause of delay milliseconds before the next queued event.
				if (mEventSender != null) {
					mEventSender.send(event);
					try {
						Thread.sleep(delay);
					} catch (InterruptedException e) {
						e.getMessage();
					}
				}
			}
		});
	}

	private void sendRemoteControlKey(RCKey key, KeyOperation operation, int delay) {
		if (mEventSender != null && key != null) {
			logger.entering(CLASS_NAME, "sendRemoteControlKey " + key);
			Event event;
			// KEY_CONTENTS is sent as KEY_HOME; every other key is sent under its own name.
			if (key.toString().equals("KEY_CONTENTS")) {
				event = RemoteControlEventHelper.createSendRemoteKeyEvent("KEY_HOME", operation, false);
			} else {
				event = RemoteControlEventHelper.createSendRemoteKeyEvent(key.toString(), operation, false);
			}
			sendEvent(event, delay);
		}
	}

	/**
	 * Forwards each service event unchanged to the constructor's listener when that listener is
	 * set.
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
