/*
 * Shows and edits a Frame TV's settings: Bluetooth sound mirroring, brightness sensor, brightness,
 * colour temperature, motion timer and motion sensitivity. onCreate asks the TV for its art mode
 * and every setting, and each reply reaches the one frameSettingResponse callback. That callback
 * writes into a FrameTVSettings object shared through FrameTVDataManager, then redraws the screen
 * through initSettings. Slider positions run from 0 to 100: getMappedValue turns a position into a
 * TV value, which sendSettingRequest sends, and getMappingProgress turns a TV value back into a
 * position for display and snapping. Brightness and colour changes go out only while art mode is
 * on; otherwise they wait for an art mode "on" reply.
 */
package com.samsung.multiscreen.msf20.frameTv.ui.settingview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.activities.BaseActivity;
import com.samsung.multiscreen.msf20.analytics.AnalyticsManager;
import com.samsung.multiscreen.msf20.frameTv.FrameTVActivity;
import com.samsung.multiscreen.msf20.frameTv.FrameTVBaseActivity;
import com.samsung.multiscreen.msf20.frameTv.data.FrameTVSettings;
import com.samsung.multiscreen.msf20.frameTv.ui.FrameTVAlert;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVConstants;
import com.samsung.multiscreen.msf20.multiscreen.ble.wow.Util;
import com.samsung.multiscreen.msf20.multiscreen.data.FrameTVDataManager;
import com.samsung.multiscreen.msf20.multiscreen.devices.DeviceManager;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameSettingResponse;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameSettingsResponseData;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.utils.Utils;
import com.samsung.multiscreen.msf20.views.TextView400;

import java.util.ArrayList;

public class FrameTVSettingActivity extends FrameTVBaseActivity implements View.OnClickListener {
	private static final String TAG = FrameTVSettingActivity.class.getSimpleName();
	/**
	 * Timer minutes used when the motion sensor switch is turned on; getMappingProgress(3, 15)
	 * gives 38 with four timer values.
	 */
	private static final int MTIMER_DEFAULT_VALUE = 15;
	/**
	 * Marker for "off" in mLatestMotionTimerValueSet and the cached settings; a TV reply of "off"
	 * is stored as this, and any value at or above it is sent as "off".
	 */
	private static final int MTIMER_NEVER_VALUE =1000;
	/**
	 * Device names longer than this are cut to this many characters plus "...", so a 70-character
	 * name becomes 63 characters.
	 */
	private static final int MAX_NAME = 60;       //just a length used for cutting

	private SwitchCompat mBTSwitch,mBSensorSwitch, mMotionSensorSwitch;
	private TextView mBTLabel;
	private ImageView mEdenTvButton;
	private FrameTVSettings frameTVSettings;
	private CustomSeekBar mBrightnessSeekBar, mColorTempSeekBar, mMotionSensorSeekbar, mMotionSensitivitySeekbar;
	/**
	 * Reassigned by each progress-bar builder below; each builder returns a fresh list, so the
	 * seek bars do not share one.
	 */
	private ArrayList<ProgressItem> progressItemList;
	/**
	 * Last TV value sent or received for each setting; sendSettingRequest compares a new mapped
	 * value against these to skip repeats.
	 */
	private int mLatestBrightnessValueSet, mLatestColorValueSet, mLatestMotionSensitivityValueSet, mLatestMotionTimerValueSet;
	private String mDeviceName = "";
	/**
	 * Brightness or colour values chosen while art mode was off, kept as strings; the art mode
	 * "on" reply sends them and sets them back to null.
	 */
	private String onTouchBrightness, onTouchColor;
	private RelativeLayout mMotionSensorValueLabels;
	/**
	 * Number of motion timer choices, 4 unless the cached settings list valid values; it picks the
	 * branch in both mapping methods and the timer bar's segment width.
	 */
	private int mMotionTimerValuesNumber = 4;
	/**
	 * Fixed count of sensitivity levels; the sensitivity bar's segments are each 100 / 3 = 33 wide
	 * in integer maths.
	 */
	private int mMotionSensitivityValuesNumber = 3;
	/**
	 * Built lazily by showAlertDialog and then reused; onPause dismisses it.
	 */
	private AlertDialog mSwitchModeAlertDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Art mode is marked off locally until the artmode_status reply says otherwise, so
		// brightness and colour drags before that reply are held and show the switch dialog.
		FrameTVDataManager.setFrameArtMode(FrameTVDataManager.FRAME_MODE_ART_OFF);
		// Both this request and the six fetches below report to frameSettingResponse; each reply
		// redraws through initSettings, except the brightness and colour change notices.
		checkTVMode();
		refreshFrameSettings();

		setContentView(R.layout.activity_frametv_setting);
		mRemoteFragmentLayout = findViewById(R.id.remote_fragment);

		// Settings cached in FrameTVDataManager, which may be null; every null check below handles
		// the case where no reply has been stored yet.
		frameTVSettings =  FrameTVDataManager.getInstance().getFrameTVSettings();

		TextView400 titleTV = (TextView400)findViewById(R.id.frametv_setting_title);
		titleTV.setText(getResources().getString(R.string.MAPP_SID_FRAMETV_THE_FRAME_SETTINGS));
		// The selected state is what lets a marquee ellipsis scroll, if the layout sets one.
		titleTV.setSingleLine(true);
		titleTV.setSelected(true);

		// mDeviceName stays empty when nothing is connected, so the Bluetooth label is then built
		// from an empty name.
		if(DeviceManager.getInstance().getConnectedDevice() != null){
			mDeviceName = DeviceManager.getInstance().getConnectedDevice().getName();
		}

		// Seeds the timer value from the cache; initSettings overwrites it whenever a reply or
		// error arrives.
		if(frameTVSettings != null) {
			mLatestMotionTimerValueSet = frameTVSettings.getMotionSensorTimerValue();

		}

		// The count must be known before initView, because getMotionSensorProgressBar divides by
		// count - 1 and both mapping tables branch on it.
		if(frameTVSettings != null && frameTVSettings.getValidMotionTimerValues() != null && frameTVSettings.getValidMotionTimerValues().size() > 0){
			mMotionTimerValuesNumber = frameTVSettings.getValidMotionTimerValues().size();
		}

		initView();
	}

	@Override
	protected void getFrameTVBroadcastMessage(final String strMain, final String strSub, final String strValue, Intent payload) {
		super.getFrameTVBroadcastMessage(strMain, strSub, strValue, payload);
	}

	/**
	 * Eden icon returns a result to the caller and closes this screen; back just closes; the
	 * remote button hides itself and opens the remote.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.eden_tv_icon:
				sendResultToFrameTVActivity(true);
				break;
			case R.id.frametv_setting_back:
				finish();
				break;
			case R.id.fab_remote:
				setFabVisibility(false);
				showRemote(getClass().getSimpleName());
				break;
		}
	}

	/**
	 * Hands this activity to the base class as its click listener, so any clicks the base class
	 * wires land in onClick above.
	 */
	@Override
	protected View.OnClickListener provideOnClickListener() {
		return this;
	}

	@Override
	protected void resetFields() {

	}

	/**
	 * Finds the views, builds each seek bar's segment list and attaches the listeners; it does not
	 * set values, which initSettings does later. The timer bar must be built after
	 * mMotionTimerValuesNumber is set.
	 */
	private void initView(){

		mFABRemote.setVisibility(View.GONE);
		mEdenTvButton = (ImageView) findViewById(R.id.eden_tv_icon);
		mEdenTvButton.setOnClickListener(this);

		ImageView backBtn = (ImageView) findViewById(R.id.frametv_setting_back);
		backBtn.setOnClickListener(this);

		mBTLabel  = (TextView)findViewById(R.id.setting_bt_label);
		if(mBTLabel != null) {
			String mDeviceNameFriendly;
			// Truncation happens before the friendly-name conversion, so the label text is based
			// on the shortened name.
			if(mDeviceName.length() > MAX_NAME)
				mDeviceName = mDeviceName.substring(0,MAX_NAME) + "...";
			Log.d(TAG,"Device name:"+mDeviceName);
			mDeviceNameFriendly = Util.getFriendlyTvName(mDeviceName);
			String mCompleteSetupDevice = getString(R.string.MAPP_SID_FRAMETV_MIX_CONNECT_BLUETOOTH_TO_TO_MIRROR_SOUND_FROM_THE_FRAME,mDeviceNameFriendly);
			mBTLabel.setText(mCompleteSetupDevice);

			// The Bluetooth switch is only bound when the label exists; otherwise mBTSwitch stays
			// null and initSettings skips it.
			mBTSwitch = (SwitchCompat)findViewById(R.id.settings_bt_switch);
			if(mBTSwitch != null){
				mBTSwitch.setTrackDrawable(getResources().getDrawable(R.drawable.switch_off_bg));
				// Also fires when initSettings calls setChecked with a changed state; the
				// cached-state check further down keeps such redraws from sending a request.
				mBTSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton compoundButton, boolean enabled) {
						Log.d(TAG, "bluetooth speaker status :" + enabled);
						String value = "";
						if (!enabled) {
							mBTSwitch.setTrackDrawable(getResources().getDrawable(R.drawable.switch_off_bg));
							value = "off";
						} else {
							value = "on";
							mBTSwitch.setTrackDrawable(getResources().getDrawable(R.drawable.switch_on));
							// isPressed is true only for a touch, so the sound-mirroring notice
							// appears when the user turns the switch on, not when a redraw checks
							// it.
							if(compoundButton.isPressed()) {
								FrameTVAlert btAlert = new FrameTVAlert(BaseActivity.getActivity(),R.string.MAPP_SID_FRAMETV_SOUND_MIRRORING_ENABLED_ART_MODE_DISCONNECTED,null);
								btAlert.showNegativeButton(false).showPositiveButton(true).title(R.string.COM_TV_SID_SOUND_MIRRORING);
								btAlert.show();
							}
						}

						// A request goes out only when the new state differs from the cached TV
						// state; the cache is updated later by the reply, not here.
						if(frameTVSettings != null && frameTVSettings.isBluetoothSpeakerStatus() != enabled){
							setBtSpeakerSetting(Utils.getRandomUUID(), value, frameSettingResponse);
						}
					}
				});
			}
		}


		mBSensorSwitch = (SwitchCompat)findViewById(R.id.settings_bsensor_switch);
		if(mBSensorSwitch != null){
			mBSensorSwitch.setTrackDrawable(getResources().getDrawable(R.drawable.switch_off_bg));
			// Same pattern as the Bluetooth switch: redraw the track, then send only if the state
			// differs from the cached brightness sensor setting.
			mBSensorSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean enabled) {
					Log.d(TAG, "bsensor switch status :" + enabled);
					String value = "";
					if (!enabled) {
						value = "off";
						mBSensorSwitch.setTrackDrawable(getResources().getDrawable(R.drawable.switch_off_bg));
					} else {
						value = "on";
						mBSensorSwitch.setTrackDrawable(getResources().getDrawable(R.drawable.switch_on));
					}
					// For example, if the cache says the sensor is on and initSettings checks the
					// switch on, nothing is sent.
					if(frameTVSettings != null && frameTVSettings.getBrightnessSensorSetting() != enabled){
						setBrightnessSensorSetting(Utils.getRandomUUID(), value, frameSettingResponse);
					}
				}
			});
		}

		mBrightnessSeekBar = (CustomSeekBar)findViewById(R.id.setting_brightness_seek_bar);

		// Eleven 9% segments match the eleven brightness bands in getMappedValue, from -5 to 5.
		mBrightnessSeekBar.initData(getBrightnessProgressBar());
		mBrightnessSeekBar.setMax(100);
		mBrightnessSeekBar.invalidate();
		mColorTempSeekBar = (CustomSeekBar)findViewById(R.id.setting_color_seek_bar);
		mColorTempSeekBar.setMax(100);
		mColorTempSeekBar.initData(getColorProgressBar());
		mColorTempSeekBar.invalidate();
		// Repeats the count check from onCreate, so the timer bar below is built with the same
		// count the mapping tables use.
		if(frameTVSettings!= null && frameTVSettings.getValidMotionTimerValues() != null && frameTVSettings.getValidMotionTimerValues().size() > 0)mMotionTimerValuesNumber = frameTVSettings.getValidMotionTimerValues().size();
		mMotionSensorSeekbar = (CustomSeekBar)findViewById(R.id.setting_motion_sensor_seek_bar);
		mMotionSensorSeekbar.setMax(100);
		mMotionSensorSeekbar.initData(getMotionSensorProgressBar());
		mMotionSensorSeekbar.invalidate();
		mMotionSensorValueLabels = (RelativeLayout)findViewById(R.id.setting_motion_sensor_values);
		mMotionSensorSwitch = (SwitchCompat)findViewById(R.id.settings_motion_sensor_switch);

		// This same listener object is detached and reattached by initSettings around its
		// programmatic setChecked calls.
		if(mMotionSensorSwitch != null)mMotionSensorSwitch.setOnCheckedChangeListener(mMotionTimerSwitchListener);

		mMotionSensitivitySeekbar = (CustomSeekBar)findViewById(R.id.settings_ms_seek_bar);
		// Only the sensitivity bar is null-checked; the brightness, colour and timer bars are used
		// as if always present.
		if(mMotionSensitivitySeekbar != null){
			mMotionSensitivitySeekbar.setOnSeekBarChangeListener(motionSensitivitySeekbarListener);
			mMotionSensitivitySeekbar.setMax(100);
			mMotionSensitivitySeekbar.initData(getMotionSensitivityProgressBar());

		}

		// Listeners are attached after initData and setMax, so the setup steps above do not reach
		// sendSettingRequest.
		mBrightnessSeekBar.setOnSeekBarChangeListener(brightnessSeekbarListener);
		mColorTempSeekBar.setOnSeekBarChangeListener(colorSeekbarListener);
		mMotionSensorSeekbar.setOnSeekBarChangeListener(motionSensorSeekbarListener);


	}

	/**
	 * Recolours only the direct TextView children of the layout; TextViews inside nested groups
	 * are left alone.
	 */
	private void changeAllTextViewsColor(LinearLayout layout, int color) {
		View v = null;
		int childCount = layout.getChildCount();
		for (int index = 0; index < childCount; index++) {
			v = layout.getChildAt(index);
			if (v instanceof TextView) {
				((TextView) v).setTextColor(color);
			}
		}
	}

	/**
	 * Greys all three labels, then blackens the one for value 1, 2 or 3. Any other value logs and
	 * returns before the seek bar highlight. For example, 3 blackens "high" and highlights seek
	 * bar item 2.
	 */
	private void highlightCurrentMotionSensitivityValue() {

		int unselectedTvColour = getResources().getColor(R.color.COLOR_555555);
		int selectedTvColor = getResources().getColor(R.color.COLOR_000000);

		TextView motionSensitivityLow = (TextView)findViewById(R.id.settings_ms_low);
		motionSensitivityLow.setTextColor(unselectedTvColour);
		TextView motionSensitivityMedium = (TextView)findViewById(R.id.settings_ms_medium);
		motionSensitivityMedium.setTextColor(unselectedTvColour);
		TextView motionSensitivityHigh = (TextView)findViewById(R.id.settings_ms_high);
		motionSensitivityHigh.setTextColor(unselectedTvColour);

		// Sensitivity values are 1, 2 and 3, matching the thirds in getMappedValue.
		if(mLatestMotionSensitivityValueSet == 1){
			motionSensitivityLow.setTextColor(selectedTvColor);
		} else if(mLatestMotionSensitivityValueSet == 2){
			motionSensitivityMedium.setTextColor(selectedTvColor);
		} else if(mLatestMotionSensitivityValueSet == 3){
			motionSensitivityHigh.setTextColor(selectedTvColor);
		} else {
			Log.e(TAG,"highlightCurrentMotionSensitivityValue: Invalid mLatestMotionSensitivityValueSet");
			return;
		}
		// The index comes from getMotionSensitivitySeekBarSelectedIndex: 1 gives 0, 3 gives 2,
		// anything else gives 1.
		mMotionSensitivitySeekbar.highlightSelectedItem(getMotionSensitivitySeekBarSelectedIndex(),R.color.COLOR_000000, R.color.COLOR_999999);
	}

	/**
	 * Greys every timer label and blackens the one matching mLatestMotionTimerValueSet, then
	 * highlights the matching seek bar item.
	 */
	private void highlightCurrentMotionTimerValue() {
		int unselectedTvColour = getResources().getColor(R.color.COLOR_555555);
		int selectedTvColor = getResources().getColor(R.color.COLOR_000000);


		LinearLayout motionSensorValuesLayout = (LinearLayout)findViewById(R.id.setting_motion_sensor_values_layout);
		// Reset first so that only the new value's label stays black after a change.
		changeAllTextViewsColor(motionSensorValuesLayout,unselectedTvColour);
		TextView toHighlight = null;

		if(mLatestMotionTimerValueSet == 15){
			toHighlight = (TextView)findViewById(R.id.setting_15_text);
		} else if(mLatestMotionTimerValueSet == 30){
			toHighlight = (TextView)findViewById(R.id.setting_30_text);
		} else if(mLatestMotionTimerValueSet == 60){
			toHighlight = (TextView)findViewById(R.id.setting_1hr_text);
		} else if(mLatestMotionTimerValueSet == 120){
			toHighlight = (TextView)findViewById(R.id.setting_2hr_text);
		} else if(mLatestMotionTimerValueSet == 240){
			toHighlight = (TextView)findViewById(R.id.setting_4hr_text);
		} else if(mLatestMotionTimerValueSet < MTIMER_NEVER_VALUE){
			Log.e(TAG,"highlightCurrentMotionTimerValue: Invalid mLatestMotionTimerValueSet");
			return;
		}
		// At or above the off marker no label is found, so toHighlight stays null and only the
		// seek bar item is highlighted.
		if(toHighlight != null)toHighlight.setTextColor(selectedTvColor);
		// For example, with four timer values and 30 minutes, item 2 is highlighted.
		mMotionSensorSeekbar.highlightSelectedItem(getMotionTimerSeekBarSelectedIndex(),R.color.COLOR_000000, R.color.COLOR_999999);
	}

	/**
	 * Redraws every control from the cached FrameTVSettings and copies the cached values into the
	 * mLatest fields. It runs after each reply and error, and before the art mode dialog, so a
	 * slider the user moved is put back to the last known TV value.
	 */
	private void initSettings() {
		if(frameTVSettings != null) {

			Log.d(TAG, "FrameTV initial Settings : start");
			Log.d(TAG, "Bluetooth speaker status : " +frameTVSettings.isBluetoothSpeakerStatus());
			Log.d(TAG, "Brightness level : "+frameTVSettings.getBrightnessValue());
			Log.d(TAG, "Color Temperature level : "+frameTVSettings.getColorTemperatureValue());
			Log.d(TAG, "Motion sensor timer value : " + frameTVSettings.getMotionSensorTimerValue());
			Log.d(TAG, "Motion sensitivity value : " + frameTVSettings.getMotionSensitivityValue());
			Log.d(TAG, "FrameTV initial Settings : end");

			// setChecked fires the switch listener when the state changes, and that listener also
			// redraws the track for the off state; the explicit drawable here covers the on state.
			if(mBTSwitch != null) {
				mBTSwitch.setChecked(frameTVSettings.isBluetoothSpeakerStatus());
				if(frameTVSettings.isBluetoothSpeakerStatus())
					mBTSwitch.setTrackDrawable(getResources().getDrawable(R.drawable.switch_on));
			}
			if(mBSensorSwitch != null) {
				mBSensorSwitch.setChecked(frameTVSettings.getBrightnessSensorSetting());
				if(frameTVSettings.getBrightnessSensorSetting())
					mBSensorSwitch.setTrackDrawable(getResources().getDrawable(R.drawable.switch_on));
			}
			// These become the comparison values sendSettingRequest uses to skip repeats.
			mLatestBrightnessValueSet = frameTVSettings.getBrightnessValue();
			mLatestColorValueSet = frameTVSettings.getColorTemperatureValue();
			mLatestMotionSensitivityValueSet = frameTVSettings.getMotionSensitivityValue();
			mLatestMotionTimerValueSet = frameTVSettings.getMotionSensorTimerValue();
			// For example, cached brightness -2 places the slider at 29, and cached colour 2
			// places it at 28.
			mBrightnessSeekBar.setProgress(getMappingProgress(1, mLatestBrightnessValueSet));
			mColorTempSeekBar.setProgress(getMappingProgress(2, mLatestColorValueSet));

			// Refreshes the timer count on each redraw, so a reply carrying a different list of
			// valid values changes the mapping.
			if(frameTVSettings.getValidMotionTimerValues() != null && frameTVSettings.getValidMotionTimerValues().size() > 0){
				mMotionTimerValuesNumber = frameTVSettings.getValidMotionTimerValues().size();
			}

			Log.d(TAG,"valid values: "+mMotionTimerValuesNumber);
			// The count must be set before this call, since the timer position depends on it.
			int motiontimerProgress = getMappingProgress(3, mLatestMotionTimerValueSet);
			Log.d(TAG,"initSettings:value "+mLatestMotionTimerValueSet+" progess : "+motiontimerProgress);
			mMotionSensorSeekbar.setProgress(motiontimerProgress);
			highlightCurrentMotionTimerValue();

			// Detaches the listener so the setChecked below does not send a timer request or
			// analytics event; it is reattached once the switch matches the cache.
			mMotionSensorSwitch.setOnCheckedChangeListener(null);
			// MTIMER_NEVER_VALUE stands for "off". With that value the switch is
			// unchecked and the timer seek bar and its labels are hidden.
			if(mLatestMotionTimerValueSet != MTIMER_NEVER_VALUE) {
				mMotionSensorSwitch.setChecked(true);
				mMotionSensorSwitch.setTrackDrawable(getResources().getDrawable(R.drawable.switch_on));
				mMotionSensorSeekbar.setVisibility(View.VISIBLE);
				mMotionSensorValueLabels.setVisibility((View.VISIBLE));
			} else {
				mMotionSensorSwitch.setChecked(false);
				mMotionSensorSwitch.setTrackDrawable(getResources().getDrawable(R.drawable.switch_off_bg));
				mMotionSensorSeekbar.setVisibility(View.GONE);
				mMotionSensorValueLabels.setVisibility(View.GONE);
			}
			// Reattached only after the switch state matches the cached timer value.
			mMotionSensorSwitch.setOnCheckedChangeListener(mMotionTimerSwitchListener);

			if(mMotionSensitivitySeekbar != null){
				// Sensitivity 1, 2 and 3 map to positions 11, 50 and 88.
				mMotionSensitivitySeekbar.setProgress(getMappingProgress(4,mLatestMotionSensitivityValueSet));
			}
			highlightCurrentMotionSensitivityValue();

		} else {
			// With no settings, the timer value 1 falls into getMappingProgress's default case,
			// which gives 13, 10 or 4 depending on the timer count.
			mLatestMotionTimerValueSet = 1;

			if(mBTSwitch != null)mBTSwitch.setChecked(false);
			if(mBSensorSwitch != null)mBSensorSwitch.setChecked(false);
			// Value 0 is the middle of both scales, so brightness and colour both sit at 49.
			mBrightnessSeekBar.setProgress(getMappingProgress(1, 0));
			mColorTempSeekBar.setProgress(getMappingProgress(2, 0));
			mMotionSensorSeekbar.setProgress(getMappingProgress(3,mLatestMotionTimerValueSet));
			if(mMotionSensitivitySeekbar != null){
				mMotionSensitivitySeekbar.setProgress(getMappingProgress(4,0));
			}
		}
	}

	//function to map the value with progress bar
	// type: 1 brightness, 2 color temperature, 3 motion timer, 4 motion sensitivity
	private int getMappingProgress(int type, int value) {
		// Returns 0 for a type or value not listed; for example, brightness -5 and colour 5 have
		// no case and give 0. Each listed position falls inside the band that getMappedValue maps
		// back to the same value, so a round trip keeps the value: brightness 1 gives 60, and 60
		// maps back to 1.
		int progress = 0;
		int mTimerStep = 100/mMotionTimerValuesNumber;
		switch (type) {
			// Brightness runs left to right from -4 at 14 to 5 at 100.
			case 1:
				switch (value) {
					case -4:
						progress = 14;
						break;
					case -3:
						progress = 23;
						break;
					case -2:
						progress = 29;
						break;
					case -1:
						progress = 39;
						break;
					case 0:
						progress = 49;
						break;
					case 1:
						progress = 60;
						break;
					case 2:
						progress = 70;
						break;
					case 3:
						progress = 80;
						break;
					case 4:
						progress = 90;
						break;
					case 5:
						progress = 100;
						break;
				}
				break;
			// The colour bar runs reversed: 4 sits near the left at 14, and -5 sits at the right
			// end at 100.
			case 2:

				switch (value) {
					case -4:
						progress = 86;
						break;
					case -3:
						progress = 81;
						break;
					case -2:
						progress = 71;
						break;
					case -1:
						progress = 60;
						break;
					case 0:
						progress = 49;
						break;
					case 1:
						progress = 39;
						break;
					case 2:
						progress = 28;
						break;
					case 3:
						progress = 23;
						break;
					case 4:
						progress = 14;
						break;
					case -5:
						progress = 100;
						break;
				}
				break;
			// Timer positions depend on the count. With 4 values, 15 gives 38, 30 gives 68, and
			// 60, 120 and 240 all give 88. With 6 values, 15 gives 4 and 240 gives 96.
			case 3:
				switch (value) {
					case 15:
						// A count other than 4, 5 or 6 leaves the position at 0 for every timer
						// value.
						if(mMotionTimerValuesNumber == 4)progress = 38;
						else if(mMotionTimerValuesNumber == 5)progress = 50;
						else if(mMotionTimerValuesNumber == 6)progress = 4;

						break;
					case 30:
						if(mMotionTimerValuesNumber == 4)progress = 68;
						else if(mMotionTimerValuesNumber == 5)progress = 70;
						else if (mMotionTimerValuesNumber == 6)progress = 27;
						break;
					case 60:
						if(mMotionTimerValuesNumber == 4)progress = 88;
						else if(mMotionTimerValuesNumber == 5)progress = 90;
						else if (mMotionTimerValuesNumber == 6) progress = 50;
						break;
					case 120:
						if(mMotionTimerValuesNumber == 4)progress = 88;
						else if(mMotionTimerValuesNumber == 5)progress = 90;
						else if (mMotionTimerValuesNumber == 6) progress = 72;
						break;
					case 240:
						if(mMotionTimerValuesNumber == 4)progress = 88;
						else if(mMotionTimerValuesNumber == 5)progress = 90;
						else if (mMotionTimerValuesNumber == 6) progress = 96;
						break;
					// Off shares its position with the default case, so with 6 values both off and
					// 15 minutes give 4.
					case MTIMER_NEVER_VALUE:
						if(mMotionTimerValuesNumber == 4) progress = 13;
						else if(mMotionTimerValuesNumber == 5)progress = 10;
						else if(mMotionTimerValuesNumber == 6)progress = 4;
						break;
					default:
						//Invalid value
						if(mMotionTimerValuesNumber == 4)progress = 13;
						else if(mMotionTimerValuesNumber == 5)progress = 10;
						else if(mMotionTimerValuesNumber == 6)progress = 4;
						break;

				}
				break;
			// Sensitivity positions 11, 50 and 88 sit inside the thirds that getMappedValue uses
			// for 1, 2 and 3.
			case 4:
				switch (value) {
					case 1:
						progress = 11;
						break;
					case 2:
						progress = 50;
						break;
					case 3:
						progress = 88;
						break;
				}
				break;
		}
		return progress;
	}

	/**
	 * Maps a slider position to a TV value and sends it, unless it equals the last known value.
	 * The check applies only when settings are cached. For example, dragging brightness from 49 to
	 * 55 crosses from band 0 to band 1 and sends "1" once, while further moves within 55 to 63
	 * send nothing.
	 */
	private void sendSettingRequest(int type, int value) {
		Log.d(TAG, "setting progress value : "+value);

		// The mapped value, not the raw position, is what gets compared, stored and sent.
		int tv_set = getMappedValue(type, value);
		int analytics_event = FrameTVConstants.DEFAULT_INDEX_VALUE;
		String analytics_event_value = "";

		Log.d(TAG, "setting TV set value: "+tv_set);
		switch (type) {
			case 1:
				// Returning here also skips the analytics event at the end.
				if(frameTVSettings != null && mLatestBrightnessValueSet == tv_set) return;
				// The stored value is updated only when the request is actually sent, so a held
				// value still counts as new on the next try.
				if(FrameTVDataManager.getFrameArtMode() == FrameTVDataManager.FRAME_MODE_ART_ON) {
					mLatestBrightnessValueSet = tv_set;
					analytics_event = AnalyticsManager.FRAME_CLICK_SETTINGS_BRIGHTNESS;
					analytics_event_value = String.valueOf(tv_set);
					setBrightness(Utils.getRandomUUID(), analytics_event_value, frameSettingResponse);
				} else {
					// Holds the value for the art mode reply; initSettings then moves the slider
					// back to the cached value, and the dialog offers to switch art mode on.
					onTouchBrightness = String.valueOf(tv_set);
					initSettings();
					showAlertDialog();
				}
				break;
			case 2:
				if(frameTVSettings != null && mLatestColorValueSet == tv_set) return;
				if(FrameTVDataManager.getFrameArtMode() == FrameTVDataManager.FRAME_MODE_ART_ON) {
					mLatestColorValueSet = tv_set;
					analytics_event = AnalyticsManager.FRAME_CLICK_SETTINGS_COLOR;
					analytics_event_value = String.valueOf(tv_set);
					setColorTemperature(Utils.getRandomUUID(), analytics_event_value, frameSettingResponse);
				} else {
					onTouchColor = String.valueOf(tv_set);
					initSettings();
					showAlertDialog();
				}
				break;
			case 3:
				// Timer and sensitivity are sent whatever the art mode is.
				if(frameTVSettings != null && mLatestMotionTimerValueSet == tv_set) return;
				mLatestMotionTimerValueSet = tv_set;
				analytics_event = AnalyticsManager.FRAME_CLICK_SETTINGS_SLEEP_AFTER;
				// Values below MTIMER_NEVER_VALUE are sent as minutes; anything higher is sent as "off".
				if(tv_set < MTIMER_NEVER_VALUE) analytics_event_value = String.valueOf(tv_set);
				else analytics_event_value = "off";
				// With the off marker, the string sent is "off" rather than "1000".
				setMotionSensorTimer(Utils.getRandomUUID(), analytics_event_value, frameSettingResponse);
				break;
			case 4:
				if(frameTVSettings != null && mLatestMotionSensitivityValueSet == tv_set) return;
				mLatestMotionSensitivityValueSet = tv_set;
				analytics_event = AnalyticsManager.FRAME_CLICK_SETTINGS_MOTION_DETECTOR;
				analytics_event_value = String.valueOf(tv_set);
				setMotionSensitivity(Utils.getRandomUUID(), analytics_event_value, frameSettingResponse);
				break;
		}
		// Analytics fire only when a branch set an event, so neither a held brightness or colour
		// change nor an early return sends one.
		if(analytics_event != FrameTVConstants.DEFAULT_INDEX_VALUE)AnalyticsManager.getInstance().sendClickEvent(analytics_event, analytics_event_value, null,null);
	}

	/**
	 * Converts sensitivity 1, 2 or 3 to seek bar item 0, 1 or 2; any other value is treated as the
	 * middle item.
	 */
	private int getMotionSensitivitySeekBarSelectedIndex() {
		int item = 0;
		switch (mLatestMotionSensitivityValueSet) {
			case 1:
				item = 0;
				break;
			case 3:
				item = 2;
				break;
			default:
				item = 1;
				break;
		}
		return item;
	}

	/**
	 * Converts the timer minutes to a seek bar item for the current count. Off, and any value with
	 * no case, gives item 0. For example, with five values, 5 minutes gives item 1 and 60 gives
	 * item 4. A count other than 4, 5 or 6 always gives 0.
	 */
	private int getMotionTimerSeekBarSelectedIndex() {
		int currentSelected = 0;

		if(mMotionTimerValuesNumber == 4){
			switch (mLatestMotionTimerValueSet) {
				case 15:
					currentSelected = 1;
					break;
				case 30:
					currentSelected = 2;
					break;
				case 60:
					currentSelected = 3;
					break;
				default:
					currentSelected = 0;
					break;
			}
		} else if(mMotionTimerValuesNumber == 5){
			switch (mLatestMotionTimerValueSet) {
				case 5:
					currentSelected = 1;
					break;
				case 15:
					currentSelected = 2;
					break;
				case 30:
					currentSelected = 3;
					break;
				case 60:
					currentSelected = 4;
					break;
				default:
					currentSelected = 0;
					break;
			}
		} else if(mMotionTimerValuesNumber == 6){
			switch (mLatestMotionTimerValueSet) {
				case 30:
					currentSelected = 1;
					break;
				case 60:
					currentSelected = 2;
					break;
				case 120:
					currentSelected = 3;
					break;
				case 240:
					currentSelected = 4;
					break;
				default:
					currentSelected = 0;
					break;
			}
		}
		return currentSelected;
	}

	/**
	 * Inverse of getMappingProgress: turns a 0-100 position into a TV value. Positions outside
	 * 0-100 and unknown types give 0.
	 */
	private int getMappedValue(int type, int progress) {

		int tv_set = 0;

			// Used only by the six-value timer case: 100 / (6 - 1) = 20.
			int mTimerStep = 100/(mMotionTimerValuesNumber-1);
		switch (type) {
			case 1:
				// Eleven bands of nine or ten positions: 0-9 is -5, 46-54 is 0, and 91-100 is 5.
				// For example, 52 gives 0.
				if (progress >= 0 && progress <= 9) tv_set = -5;
				else if (progress <= 18) tv_set = -4;
				else if (progress <= 27) tv_set = -3;
				else if (progress <= 36) tv_set = -2;
				else if (progress <= 45) tv_set = -1;
				else if (progress <= 54) tv_set = 0;
				else if (progress <= 63) tv_set = 1;
				else if (progress <= 72) tv_set = 2;
				else if (progress <= 81) tv_set = 3;
				else if (progress <= 90) tv_set = 4;
				else if (progress <= 100) tv_set = 5;
				break;
			case 2:
				// Same bands as brightness but reversed, so 0-9 gives 5 and 91-100 gives -5.
				if (progress >= 0 && progress <= 9) tv_set = 5;
				else if (progress <= 18) tv_set = 4;
				else if (progress <= 27) tv_set = 3;
				else if (progress <= 36) tv_set = 2;
				else if (progress <= 45) tv_set = 1;
				else if (progress <= 54) tv_set = 0;
				else if (progress <= 63) tv_set = -1;
				else if (progress <= 72) tv_set = -2;
				else if (progress <= 81) tv_set = -3;
				else if (progress <= 90) tv_set = -4;
				else if (progress <= 100) tv_set = -5;
				break;
			// A count other than 4, 5 or 6 gives 0.
			case 3:
				switch(mMotionTimerValuesNumber){
					case 4:
						if (progress >= 0 && progress <25) tv_set = 5;
						else if (progress< 50) tv_set = 15;
						else if (progress < 75) tv_set = 30;
						else if (progress <= 100) tv_set = 60;
						break;
					case 5:
						// With five values the lowest fifth means off, so position 10 maps to the
						// off marker, and getMappingProgress maps off back to 10.
						if (progress >= 0 && progress < 20) tv_set = MTIMER_NEVER_VALUE;
						else if (progress < 40) tv_set = 5;
						else if (progress < 60) tv_set = 15;
						else if (progress <= 80) tv_set = 30;
						else if (progress <= 100) tv_set = 60;
						break;
					case 6:
						// Bands at step 20: below 20 is 15, below 40 is 30, below 60 is 60, up to
						// 80 is 120, and up to 100 is 240. For example, 72 gives 120.
						if (progress >= 0 && progress < mTimerStep*1) tv_set = 15;
						else if (progress< mTimerStep*2) tv_set = 30;
						else if (progress < mTimerStep*3) tv_set = 60;
						else if (progress <= mTimerStep*4) tv_set = 120;
						else if (progress <= 100) tv_set = 240;
						break;
				}
				break;

			case 4:
				// For example, 40 gives 2, and 66 or more gives 3.
				if (progress >= 0 && progress < 33) tv_set = 1;
				else if (progress >= 33 && progress < 66) tv_set = 2;
				else tv_set = 3;
				break;

		}
		return tv_set;

	}

	/**
	 * Builds the timer bar as five equal grey segments, each 100 / (count - 1) wide in floating
	 * point; with four values each is 33.33.
	 */
	private ArrayList<ProgressItem> getMotionSensorProgressBar() {


		float width = 100.0f/(float)(mMotionTimerValuesNumber-1);
		Log.d(TAG,"width:"+width);
		progressItemList = new ArrayList<>();

		ProgressItem mProgressItem = new ProgressItem();
		mProgressItem.progressItemPercentage = width;
		mProgressItem.color = R.color.color_999999;
		progressItemList.add(mProgressItem);

		ProgressItem mProgressItem2 = new ProgressItem();
		mProgressItem2.progressItemPercentage = width;
		mProgressItem2.color = R.color.color_999999;
		progressItemList.add(mProgressItem2);

		ProgressItem mProgressItem3 = new ProgressItem();
		mProgressItem3.progressItemPercentage = width;
		mProgressItem3.color = R.color.color_999999;
		progressItemList.add(mProgressItem3);

		ProgressItem mProgressItem4 = new ProgressItem();
		mProgressItem4.progressItemPercentage = width;
		mProgressItem4.color = R.color.color_999999;
		progressItemList.add(mProgressItem4);

		ProgressItem mProgressItem5 = new ProgressItem();
		mProgressItem5.progressItemPercentage = width;
		mProgressItem5.color = R.color.color_999999;
		progressItemList.add(mProgressItem5);

		return progressItemList;
	}

	/**
	 * Eleven 9% segments, one per colour band from left to right, each with its own colour.
	 */
	private ArrayList<ProgressItem> getColorProgressBar() {
		progressItemList = new ArrayList<>();
		ProgressItem mProgressItem = new ProgressItem();
		mProgressItem.progressItemPercentage = 9;
		mProgressItem.color = R.color.color_8ddeed;
		progressItemList.add(mProgressItem);

		ProgressItem mProgressItem2 = new ProgressItem();
		mProgressItem2.progressItemPercentage = 9;
		mProgressItem2.color = R.color.color_a1eaf6;
		progressItemList.add(mProgressItem2);

		ProgressItem mProgressItem3 = new ProgressItem();
		mProgressItem3.progressItemPercentage = 9;
		mProgressItem3.color = R.color.color_bcf4fc;
		progressItemList.add(mProgressItem3);

		ProgressItem mProgressItem4 = new ProgressItem();
		mProgressItem4.progressItemPercentage = 9;
		mProgressItem4.color = R.color.color_cdf0f9;
		progressItemList.add(mProgressItem4);

		ProgressItem mProgressItem5 = new ProgressItem();
		mProgressItem5.progressItemPercentage = 9;
		mProgressItem5.color = R.color.color_e4f6ff;
		progressItemList.add(mProgressItem5);

		ProgressItem mProgressItem6 = new ProgressItem();
		mProgressItem6.progressItemPercentage = 9;
		mProgressItem6.color = R.color.color_ffffff;
		progressItemList.add(mProgressItem6);

		ProgressItem mProgressItem7 = new ProgressItem();
		mProgressItem7.progressItemPercentage = 9;
		mProgressItem7.color = R.color.color_fdfbde;
		progressItemList.add(mProgressItem7);

		ProgressItem mProgressItem8 = new ProgressItem();
		mProgressItem8.progressItemPercentage = 9;
		mProgressItem8.color = R.color.color_fcf8c9;
		progressItemList.add(mProgressItem8);

		ProgressItem mProgressItem9 = new ProgressItem();
		mProgressItem9.progressItemPercentage = 9;
		mProgressItem9.color = R.color.color_f7f5b5;
		progressItemList.add(mProgressItem9);

		ProgressItem mProgressItem10 = new ProgressItem();
		mProgressItem10.progressItemPercentage = 9;
		mProgressItem10.color = R.color.color_f4f49b;
		progressItemList.add(mProgressItem10);

		ProgressItem mProgressItem11 = new ProgressItem();
		mProgressItem11.progressItemPercentage = 9;
		mProgressItem11.color = R.color.color_f1ed87;
		progressItemList.add(mProgressItem11);

		return progressItemList;

	}

	/**
	 * Eleven 9% segments for the brightness bands, each with its own colour resource.
	 */
	private ArrayList<ProgressItem> getBrightnessProgressBar() {
		progressItemList = new ArrayList<>();
		ProgressItem mProgressItem = new ProgressItem();
		mProgressItem.progressItemPercentage = 9;
		mProgressItem.color = R.color.color_100_black;
		progressItemList.add(mProgressItem);

		ProgressItem mProgressItem2 = new ProgressItem();
		mProgressItem2.progressItemPercentage = 9;
		mProgressItem2.color = R.color.color_90_black;
		progressItemList.add(mProgressItem2);

		ProgressItem mProgressItem3 = new ProgressItem();
		mProgressItem3.progressItemPercentage = 9;
		mProgressItem3.color = R.color.color_80_black;
		progressItemList.add(mProgressItem3);


		ProgressItem mProgressItem4 = new ProgressItem();
		mProgressItem4.progressItemPercentage = 9;
		mProgressItem4.color = R.color.color_70_black;
		progressItemList.add(mProgressItem4);

		ProgressItem mProgressItem5 = new ProgressItem();
		mProgressItem5.progressItemPercentage = 9;
		mProgressItem5.color = R.color.color_60_black;
		progressItemList.add(mProgressItem5);


		ProgressItem mProgressItem6 = new ProgressItem();
		mProgressItem6.progressItemPercentage = 9;
		mProgressItem6.color = R.color.color_50_black;
		progressItemList.add(mProgressItem6);


		ProgressItem mProgressItem7 = new ProgressItem();
		mProgressItem7.progressItemPercentage = 9;
		mProgressItem7.color = R.color.color_40_black;
		progressItemList.add(mProgressItem7);



		ProgressItem mProgressItem8 = new ProgressItem();
		mProgressItem8.progressItemPercentage = 9;
		mProgressItem8.color = R.color.color_30_black;
		progressItemList.add(mProgressItem8);


		ProgressItem mProgressItem9 = new ProgressItem();
		mProgressItem9.progressItemPercentage = 9;
		mProgressItem9.color = R.color.color_20_black;
		progressItemList.add(mProgressItem9);


		ProgressItem mProgressItem10 = new ProgressItem();
		mProgressItem10.progressItemPercentage = 9;
		mProgressItem10.color = R.color.color_10_black;
		progressItemList.add(mProgressItem10);


		ProgressItem mProgressItem11 = new ProgressItem();
		mProgressItem11.progressItemPercentage = 9;
		mProgressItem11.color = R.color.color_eeeded;
		progressItemList.add(mProgressItem11);


		return progressItemList;
	}

	/**
	 * Three 33% segments, with the middle one given a different colour from the two outer ones.
	 */
	private ArrayList<ProgressItem> getMotionSensitivityProgressBar() {
		int width = 100/mMotionSensitivityValuesNumber;
		Log.d(TAG,"width:"+width);
		progressItemList = new ArrayList<>();

		ProgressItem mProgressItem = new ProgressItem();
		mProgressItem.progressItemPercentage = width;
		mProgressItem.color = R.color.color_999999;
		progressItemList.add(mProgressItem);

		ProgressItem mProgressItem2 = new ProgressItem();
		mProgressItem2.progressItemPercentage = width;
		mProgressItem2.color = R.color.COLOR_000000;
		progressItemList.add(mProgressItem2);

		ProgressItem mProgressItem3 = new ProgressItem();
		mProgressItem3.progressItemPercentage = width;
		mProgressItem3.color = R.color.color_999999;
		progressItemList.add(mProgressItem3);

		return progressItemList;
	}

	/**
	 * The reply comes back to frameSettingResponse as an art mode event, which sets
	 * FrameTVDataManager's art mode flag.
	 */
	private void checkTVMode(){
		fetchArtModeStatus(Utils.getRandomUUID(),frameSettingResponse);
	}

	/**
	 * Each fetch gets its own random request id, but all share one callback, which tells them
	 * apart by event name rather than id.
	 */
	private void refreshFrameSettings(){
		//fetch current value
		fetchMotionSensorTimer(Utils.getRandomUUID(), frameSettingResponse);
		fetchMotionSensitivity(Utils.getRandomUUID(), frameSettingResponse);
		fetchColorTemperature(Utils.getRandomUUID(), frameSettingResponse);
		fetchBrightness(Utils.getRandomUUID(), frameSettingResponse);
		fetchBtSpeakerSetting(Utils.getRandomUUID(), frameSettingResponse);
		fetchBrightnessSensorSetting(Utils.getRandomUUID(), frameSettingResponse);
	}

	SeekBar.OnSeekBarChangeListener brightnessSeekbarListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Snaps to the centre of the band it was released in: release at 52 maps to 0, which
			// maps to 49. This setProgress is not from the user, so onProgressChanged does not
			// send again.
			seekBar.setProgress(getMappingProgress(1, getMappedValue(1, seekBar.getProgress())));
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			Log.i(TAG, "Brightness Seek onProgressChanged : progress - "+progress);
			// Requests go out during the drag, not only on release; sendSettingRequest's
			// comparison limits them to one per band crossed.
			if(fromUser) {
				sendSettingRequest(1, seekBar.getProgress());
			}
		}
	};

	SeekBar.OnSeekBarChangeListener colorSeekbarListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			Log.i(TAG, "Color Seek onProgressChanged : progress - "+progress);
			// Same as brightness: sent on every user move, limited by the band comparison.
			if(fromUser) {
				sendSettingRequest(2, seekBar
						.getProgress());
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Snaps to the band centre. The colour scale runs reversed: release at 85 maps to -4,
			// which maps back to progress 86.
			seekBar.setProgress(getMappingProgress(2, getMappedValue(2, seekBar.getProgress())));
		}
	};

	/**
	 * Unlike the brightness and colour bars, the timer bar sends only when the touch is released.
	 */
	SeekBar.OnSeekBarChangeListener motionSensorSeekbarListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			Log.d(TAG,"motionSensorSeekbarListener:onProgressChanged : progress : "+ progress);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			Log.d(TAG,"motionSensorSeekbarListener:onStartTrackingTouch");
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			Log.d(TAG,"motionSensorSeekbarListener:onStopTrackingTouch");
			// Sends from the raw release position before snapping, so the value sent comes from
			// the band the finger stopped in.
			sendSettingRequest(3, seekBar
					.getProgress());
			// Snapping after the send moves the thumb to the band's position; with four values,
			// release at 60 sends 30 and snaps to 68.
			seekBar.setProgress(getMappingProgress(3, getMappedValue(3, seekBar.getProgress())));
			highlightCurrentMotionTimerValue();
		}
	};

	/**
	 * Sensitivity is also sent only on release.
	 */
	SeekBar.OnSeekBarChangeListener motionSensitivitySeekbarListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			Log.d(TAG, "motionSensitivitySeekbarListener:onProgressChanged - Progress : " + progress);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			Log.d(TAG, "motionSensitivitySeekbarListener:onStartTrackingTouch ");
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Position captured before the request so the snap below uses the same release point.
			int progress = seekBar.getProgress();
			Log.d(TAG, "motionSensitivitySeekbarListener:onStopTrackingTouch. value - "+progress);
			sendSettingRequest(4, seekBar.getProgress());
			// For example, release at 40 sends 2 and snaps to 50, then the labels and item are
			// highlighted for 2.
			seekBar.setProgress(getMappingProgress(4, getMappedValue(4, progress)));
			highlightCurrentMotionSensitivityValue();
		}
	};

	/**
	 * Turning the switch off hides the timer bar and sends "off". Turning it on restores the
	 * 15-minute default, shows the bar at that position and sends "15". This listener sends and
	 * logs analytics on every call, so initSettings detaches it before its own setChecked calls.
	 */
	CompoundButton.OnCheckedChangeListener mMotionTimerSwitchListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton compoundButton, boolean enabled) {
			Log.d(TAG, "MotionSensorSwitch switch status :" + enabled);
			String value = "";
			if (!enabled) {
				mMotionSensorSwitch.setTrackDrawable(getResources().getDrawable(R.drawable.switch_off_bg));
				// If the timer was already off, value stays empty, and the empty string is what
				// gets sent and logged below.
				if(mLatestMotionTimerValueSet != FrameTVSettingActivity.MTIMER_NEVER_VALUE) {
					mLatestMotionTimerValueSet = FrameTVSettingActivity.MTIMER_NEVER_VALUE;
					value = "off";
				}
				mMotionSensorSeekbar.setVisibility(View.GONE);
				mMotionSensorValueLabels.setVisibility(View.GONE);
			} else {
				// Turning on always starts from the default rather than the last non-off value.
				mLatestMotionTimerValueSet = FrameTVSettingActivity.MTIMER_DEFAULT_VALUE;
				mMotionSensorSwitch.setTrackDrawable(getResources().getDrawable(R.drawable.switch_on));
				mMotionSensorSeekbar.setVisibility(View.VISIBLE);
				mMotionSensorValueLabels.setVisibility((View.VISIBLE));
				value = String.valueOf(FrameTVSettingActivity.MTIMER_DEFAULT_VALUE);
				int motiontimerProgress = getMappingProgress(3, mLatestMotionTimerValueSet);
				mMotionSensorSeekbar.setProgress(motiontimerProgress);
				highlightCurrentMotionTimerValue();
			}
			// Sent without comparing against the cache, unlike the other two switches.
			setMotionSensorTimer(Utils.getRandomUUID(), value, frameSettingResponse);
			AnalyticsManager.getInstance().sendClickEvent(AnalyticsManager.FRAME_CLICK_SETTINGS_SLEEP_AFTER, value, null, null);
		}
	};

	/**
	 * Shared callback for every fetch and set request on this screen. A reply updates the shared
	 * FrameTVSettings, saves it to FrameTVDataManager, and redraws on the UI thread unless it is a
	 * brightness or colour change notice.
	 */
	FrameSettingResponse frameSettingResponse = new FrameSettingResponse(){

		@Override
		public void onResponse(String reqId, String callEvent, FrameSettingsResponseData frameSettingsResponseData) {
			Log.d(TAG, "onResponse: "+ callEvent);
			// Any reply closes the progress dialog, whichever request it answers.
			if(isProgressDiaglogShown()){
				hideProgressDiaglog();
			}
			// Cleared only by the brightness and colour change notices below.
			boolean is_view_update = true;
			// With no settings held yet, the replies fill a new set.
			if(frameTVSettings == null)
				frameTVSettings = new FrameTVSettings();
			switch(callEvent){
				case "motion_timer":
				case "motion_timer_changed":
					Log.d(TAG,"val"+frameSettingsResponseData.getValue());
					// Any value other than "off" goes through Integer.valueOf, which throws
					// NumberFormatException for non-numeric text.
					if(frameSettingsResponseData.getValue().equalsIgnoreCase("off"))
						frameTVSettings.setMotionSensorTimerValue(FrameTVSettingActivity.MTIMER_NEVER_VALUE);
					else
						frameTVSettings.setMotionSensorTimerValue(Integer.valueOf(frameSettingsResponseData.getValue()));
					break;

				case "motion_sensitivity":
				case "motion_sensitivity_changed":
					// Unlike the other events, this also updates mLatestMotionSensitivityValueSet
					// directly; initSettings would copy the same value anyway.
					int value = Integer.valueOf(frameSettingsResponseData.getValue());
					Log.d(TAG,"SET_MOTION_SENSITIVITY_EVENT: value - "+value);
					mLatestMotionSensitivityValueSet = value;
					frameTVSettings.setMotionSensitivityValue(mLatestMotionSensitivityValueSet);
					break;

				// Falls through on purpose: a change notice stores the new colour but leaves the
				// view alone, while the fetch reply stores it and redraws.
				case "color_temperature_changed":
					is_view_update = false;
				case "color_temperature":

					frameTVSettings.setColorTemperatureValue(Integer.valueOf(frameSettingsResponseData.getValue()));
					break;

				// Same fall-through as colour: the notice updates only the cache, and the fetch
				// reply also redraws.
				case "brightness_changed":
					is_view_update = false;
				case "brightness":

					frameTVSettings.setBrightnessValue(Integer.valueOf(frameSettingsResponseData.getValue()));
					break;

				case "btspeaker_setting":
				case "btspeaker_setting_changed":
					if(frameSettingsResponseData.getValue().equalsIgnoreCase("on"))
						frameTVSettings.setBluetoothSpeakerStatus(true);
					else
						frameTVSettings.setBluetoothSpeakerStatus(false);
					break;
				// Updates only the global art mode flag and leaves the settings cache untouched,
				// though it still triggers the redraw below.
				case "artmode_status":
				case "art_mode_changed":
					Log.d(TAG,"frameSettingsResponseData.getValue() - "+frameSettingsResponseData.getValue());
					if(frameSettingsResponseData.getValue().equalsIgnoreCase("on")) {
						FrameTVDataManager.setFrameArtMode(FrameTVDataManager.FRAME_MODE_ART_ON);
						// Values held by sendSettingRequest while art mode was off are sent now,
						// each once, then cleared.
						if(onTouchBrightness != null) {
							setBrightness(Utils.getRandomUUID(), onTouchBrightness, frameSettingResponse);
							onTouchBrightness = null;
						}
						if(onTouchColor != null) {
							setColorTemperature(Utils.getRandomUUID(), onTouchColor, frameSettingResponse);
							onTouchColor = null;
						}
					} else {
						FrameTVDataManager.setFrameArtMode(FrameTVDataManager.FRAME_MODE_ART_OFF);
					}
					break;
				case "brightness_sensor_setting":
				case "brightness_sensor_setting_changed":
					if(frameSettingsResponseData.getValue().equalsIgnoreCase("on"))
						frameTVSettings.setBrightnessSensorSetting(true);
					else
						frameTVSettings.setBrightnessSensorSetting(false);
					break;
				default:
					break;
			}
			// Written back after every event, including unknown ones, so other screens reading the
			// manager see the same object.
			FrameTVDataManager.getInstance().setFrameTVSettings(frameTVSettings);
			// Replies may arrive off the UI thread, so the redraw is posted with runOnUiThread.
			if(is_view_update) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						initSettings();
					}
				});
			}
		}

		// On failure nothing is stored; the redraw from the cache moves sliders and switches back
		// to the last known TV values.
		@Override
		public void onError(String reqId, String callEvent, String errorString) {
			Log.d(TAG,"onError: "+callEvent+" : "+errorString);
			if(isProgressDiaglogShown()){
				hideProgressDiaglog();
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					initSettings();
				}
			});
		}

	};

	/**
	 * Shows a dialog offering to switch the TV to art mode, creating it on first use and reusing
	 * it after that. Confirming sends art mode "on"; its reply then sends any held brightness or
	 * colour value. Cancelling only dismisses, and the held values remain.
	 */
	private void showAlertDialog(){
		try{
			// Built once, so later calls only re-show it, and the isShowing check keeps repeated
			// drag events from stacking dialogs.
			if(mSwitchModeAlertDialog == null){
				String title = getResources().getString(R.string.MAPP_SID_FRAMETV_COMPLETE_SETTINGS_SWTICHING_TV_ARTMODE);
				String subTitle = getResources().getString(R.string.MAPP_SID_FRAMETV_THE_FRAME_SETTINGS);
				String pTitle = getResources().getString(R.string.COM_SID_SELECT_NETWROK_SPEAEKR_SWITCH);
				String nTitle = getResources().getString(R.string.COM_SID_CANCEL);
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(FrameTVSettingActivity.this);
				dialogBuilder.setMessage(title)
						.setPositiveButton(pTitle, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								// Uses the shared callback, so the art mode reply flows through
								// the same artmode handling as the initial status check.
								setArtModeStatus(Utils.getRandomUUID(), "on", frameSettingResponse);
							}
						});

				dialogBuilder.setNegativeButton(nTitle,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Log.d(TAG,"cancel pressed");
						dialog.dismiss();
					}
				});

				dialogBuilder.setTitle(subTitle);
				mSwitchModeAlertDialog = dialogBuilder.create();

				// Dim settings are set once at creation and carry over to every later show.
				WindowManager.LayoutParams lp = mSwitchModeAlertDialog.getWindow().getAttributes();
				// Dim level. 0.0 - no dim, 1.0 - completely opaque
				lp.dimAmount = 0.50f;
				mSwitchModeAlertDialog.getWindow().setAttributes(lp);
				// Dim only works where flag FLAG_DIM_BEHIND is set
				mSwitchModeAlertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			}
			if(!mSwitchModeAlertDialog.isShowing()) {
				Log.i(TAG,"Showing the Dialog");
				mSwitchModeAlertDialog.show();
				// The buttons exist once the dialog is shown.
				Button btn = mSwitchModeAlertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
				// Button styling is reapplied on every show; sizes are raw pixels, 57 px.
				btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, 57);
				// Clearing the transformation method turns off the default all-caps button text,
				// so labels appear as written.
				btn.setTransformationMethod(null);
				Button btn2 = mSwitchModeAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) btn2.getLayoutParams();
				btn2.setTextSize(TypedValue.COMPLEX_UNIT_PX, 57);
				layoutParams.gravity = Gravity.RIGHT;
				btn2.setLayoutParams(layoutParams);
				btn2.setTransformationMethod(null);
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Returns the flag and this class's simple name to the caller, using
	 * FrameTVActivity.GO_TO_EDEN_REQUEST as the result code, then closes.
	 */
	private void sendResultToFrameTVActivity(boolean value) {
		Log.d(TAG, "sendResultToFrameTVActivity : 100");
		Intent intent = new Intent();
		intent.putExtra("eden request key",value);
		intent.putExtra("OriginActivity",this.getClass().getSimpleName());
		setResult(FrameTVActivity.GO_TO_EDEN_REQUEST, intent);
		finish();
	}

	/**
	 * The screen closes whenever it is paused, so leaving it in any way ends it, and its pending
	 * held values are dropped.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// The dialog is dismissed first so that it is not left attached to a window that is
		// closing.
		if(mSwitchModeAlertDialog != null && mSwitchModeAlertDialog.isShowing()) {
			mSwitchModeAlertDialog.dismiss();
		}
		finish();
	}
}
