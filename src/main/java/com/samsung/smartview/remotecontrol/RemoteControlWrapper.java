/*
 * Chooses one remote-control implementation for the connected TV by its model year and forwards
 * every remote call to it. initialize must run first. Until it succeeds, and after deinitialize,
 * the forwarding methods do nothing and getRemoteControl returns null.
 */
package com.samsung.smartview.remotecontrol;

import android.view.View;

import com.samsung.multiscreen.RemoteControl;
import com.samsung.smartview.MultiScreenController;
import com.samsung.smartview.SmartViewShare;
import com.samsung.smartview.remotecontrol.touchpad.NavigationView;
import com.sec.android.app.qwertyremocon.rccore.TVINFO;

import java.util.logging.Logger;

public class RemoteControlWrapper implements IRemoteControlWrapper {

	private static final String CLASS_NAME = RemoteControlWrapper.class.getSimpleName();
	private static final Logger logger = Logger.getLogger(RemoteControlWrapper.class.getName());
	private BaseRemoteControl mBaseRemoteControl;
	private TVINFO device;
	private boolean mIsInitialized;

	public RemoteControlWrapper() {
		logger.entering(CLASS_NAME, "RemoteControlWrapper");
		mIsInitialized = false;
		logger.exiting(CLASS_NAME, "RemoteControlWrapper");
	}

	/**
	 * Returns true only when this call creates the implementation. It returns false if already
	 * initialized or if no TV info is available; in the null case the flag stays false, so a later
	 * call can retry.
	 */
	public boolean initialize(IRemoteEventListener listener) {
		logger.entering(CLASS_NAME, "initialize mIsInitialized " + mIsInitialized);
		boolean result = false;
		if (!mIsInitialized) {
			result = true;
			device = SmartViewShare.getInstance().getTvInfo();
			// Pick the remote control implementation by the TV model year
			if (device == null) {
				logger.warning("device is null, cannot use remote, return");
				logger.exiting(CLASS_NAME, "initialize");
				return false;
			} else {
				int modelYear = SmartViewShare.getInstance().getTvInfo().m_nModelYear;
				// Years below 4 use AppCore, 4 to 6 use Emp, and 7 and above use Msf; for example,
				// year 5 fails the first test and passes the second, so Emp is picked.
				if (modelYear < 4) {
					mBaseRemoteControl = new AppCoreRemoteControl(listener);
				} else if (modelYear < 7) {
					mBaseRemoteControl = new EmpRemoteControl(listener);
				} else {
					mBaseRemoteControl = new MsfRemoteControl(listener);
				}
			}
			mIsInitialized = true;
		} else {
			logger.fine("Already initialized, not initializing again");
		}
		logger.exiting(CLASS_NAME, "initialize mIsInitialized " + mIsInitialized);
		return result;
	}

	/**
	 * Drops the implementation and the device, so forwarding calls become no-ops until initialize
	 * runs again.
	 */
	public void deinitialize() {
		logger.entering(CLASS_NAME, "deinitialize mIsInitialized " + mIsInitialized);
		if (mIsInitialized) {
			mIsInitialized = false;
			mBaseRemoteControl = null;
			device = null;
		}
		logger.entering(CLASS_NAME, "deinitialize mIsInitialized " + mIsInitialized);
	}

	/**
	 * Needs a prior successful initialize, since device is dereferenced here. The last argument is
	 * true for model year 7 and above, matching the Msf choice.
	 */
	public View getTouchpadView() {
		return new NavigationView(mBaseRemoteControl, device, device.m_nModelYear >= 7);
	}

	public void setVoiceWorking(boolean isWorking) {
		if (mBaseRemoteControl != null) {
			mBaseRemoteControl.setVoiceWorking(isWorking);
		}
	}

	public void sendData(String data) {
		if (mBaseRemoteControl != null) {
			mBaseRemoteControl.sendData(data);
		}
	}

	/**
	 * Reads the current TV info rather than the cached device. It answers true only for model year
	 * 7 or later, with a MultiScreen service present that reports the feature.
	 */
	public boolean isSyncSupported(String feature) {
		boolean result = false;
		TVINFO tvInfo = SmartViewShare.getInstance().getTvInfo();
		if (tvInfo != null && tvInfo.m_nModelYear >= 7 && MultiScreenController.getInstance().getService() != null) {
			result = MultiScreenController.getInstance().getService().isSupport(feature);
		}
		return result;
	}

	public void sendRemoteCommand(int resid, String operation) {
		if (mBaseRemoteControl != null) {
			mBaseRemoteControl.sendRemoteCommand(resid, operation);
		}
	}

	@Override
	public RemoteControl getRemoteControl() {
		if (mBaseRemoteControl != null) {
			return mBaseRemoteControl.getRemoteControl();
		} else {
			return null;
		}
	}

	@Override
	public void sendVoice(byte[] voiceBuffer) {
		if (mBaseRemoteControl != null) {
			mBaseRemoteControl.sendVoice(voiceBuffer);
		}
	}

	@Override
	public void sendMouseClick(RemoteControl.ClickType clickType) {
		if (mBaseRemoteControl != null) {
			mBaseRemoteControl.sendMouseClick(clickType);
		}
	}

	@Override
	public void sendMouseMove(int x, int y) {
		if (mBaseRemoteControl != null) {
			mBaseRemoteControl.sendMouseMove(x, y);
		}
	}

	@Override
	public void setRemoteChannelListener(IRemoteChannelListener listener) {
		if (mBaseRemoteControl != null) {
			mBaseRemoteControl.setRemoteChannelListener(listener);
		}
	}

}
