/*
 * Shows a TV remote control and turns button taps, holds and menu picks into key events sent to
 * the connected TV through its RemoteProvider. onCreateView picks a layout by the TV's model year,
 * sets this fragment as click listener on the whole view tree, then gives the d-pad, touch-pad
 * arrows, channel, volume and voice buttons touch listeners that send separate press and release
 * events. Single-shot buttons go through onClick as one CLICK, and continousPressedButtons decides
 * which of the two paths owns a given id. onResume re-reads the Frame TV state and the TV model to
 * pick the power, play and extra/color buttons, and restores the keypad or d-pad view. Every path
 * ends in sendKeyPressToTV, which sends the event and logs analytics only for PRESS.
 */
package com.samsung.multiscreen.msf20.fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.internal.NavigationMenu;
import android.support.v4.app.Fragment;
import android.support.v7.view.SupportMenuInflater;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.activities.BaseActivity;
import com.samsung.multiscreen.msf20.activities.GamepadActivity;
import com.samsung.multiscreen.msf20.activities.MainActivity;
import com.samsung.multiscreen.msf20.activities.PermissionDenyActivity;
import com.samsung.multiscreen.msf20.kpi.KpiService;
import com.samsung.multiscreen.msf20.kpi.SmartViewConstants;
import com.samsung.multiscreen.msf20.multiscreen.ble.wow.Util;
import com.samsung.multiscreen.msf20.multiscreen.devices.Device;
import com.samsung.multiscreen.msf20.multiscreen.providers.DMRProvider;
import com.samsung.multiscreen.msf20.multiscreen.providers.RemoteProvider;
import com.samsung.multiscreen.msf20.multiscreen.providers.remoteservice.CommandInfo;
import com.samsung.multiscreen.msf20.multiscreen.providers.remoteservice.Event;
import com.samsung.multiscreen.msf20.multiscreen.providers.remoteservice.KeyOperation;
import com.samsung.smartview.service.emp.impl.plugin.remotecontrol.model.RCKey;
import com.samsung.multiscreen.msf20.multiscreen.providers.remoteservice.RemoteControlEventHelper;
import com.samsung.multiscreen.msf20.receivers.WifiReceiver;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.views.TPadView;
import com.samsung.multiscreen.msf20.views.TextView600;
import com.samsung.multiscreen.msf20.views.TextView700;
import com.samsung.smartview.IExtraButtonSupport;
import com.sec.android.app.qwertyremocon.rccore.TVINFO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Fragment to handle remote control functionality
 */

public class RemoteFragment extends Fragment implements View.OnClickListener, View.OnTouchListener, IExtraButtonSupport {

    private static final String TAG = RemoteFragment.class.getSimpleName();

    private Button dPadUpArrow;

    private Button dPadDownArrow;

    private Button dPadLeftArrow;

    private Button dPadRightArrow;

    private Button dPadCenter;

    private ImageView moreButton;

    private ImageView channelUp;

    private ImageView channelDown;

    private ImageView volumeDown;

    private ImageView volumeUp;

    private TextView700 powerButtonText;

    private TextView600 extraButton;

    private ImageView colorButton;

    private RelativeLayout remoteControlLayout;

    private RelativeLayout numPadRL;

    private RelativeLayout touchPadRL;

    private RelativeLayout dpadRL;

    private ImageView dismissRemote;

    private Switch showKeyPadButton;

    private View remoteControlPlayerOptions;

    private ImageView framePowerButton;

    private ImageView powerButton;

    private View border;

    private ImageView voice;

    /**
     * Ids of touch-listener buttons currently held down; static, so it is shared by every instance
     * and read through getHeldPresses.
     */
    private static List<Integer> heldPresses = new ArrayList<>();


    /**
     * Play toggle state; false sends the pause id on the next play tap, true sends the play id.
     */
    private boolean mIsPlayed;

    /**
     * Id of the navigation key whose PRESS was sent without a RELEASE yet, or 0 when none is
     * outstanding.
     */
    private int mLastIDPressSent = 0;

    /**
     * Remembers whether the keypad is showing so onResume can restore the same view.
     */
    private boolean dPadHidden = false;

    private boolean isConnectedToFrameTv;

    /**
     * Model year of the connected TV, set in onCreateView; 2017 or later means the layout with the
     * Frame power views.
     */
    private int mConnectedTVYear;

    private Handler mHandler = new Handler();

    /**
     * True once a PRESS has gone out for the current navigation touch, so the matching ACTION_UP
     * knows to send a RELEASE.
     */
    private boolean mSendSuccess;

    /**
     * Time in milliseconds of the last navigation PRESS, used to drop quick repeated taps on the
     * same key.
     */
    private long mEventSendTime;

    /**
     * A quick repeat tap that was dropped is still sent if the finger stays down this many
     * milliseconds.
     */
    private static final long LONG_PRESS_THRESHOLD_DURATION = 667;

    /**
     * Navigation taps closer together than this, on the same key, are not sent straight away.
     */
    private static final long EVENT_SEND_THRESHOLD_DURATION = 250;

    private KpiService mKpiService;

    /**
     * Id of the navigation view last touched; INVALID_ID until the first touch.
     */
    private int mNavigationID;

    private static final int INVALID_ID = 0;

    /**
     * Static request code to be used with startActivityForResult
     */
    public static final int REQUEST_CODE_GAMEPAD = 12123;

    /**
     * close gamepad
     */
    public static final int RESULT_CODE_CLOSE_GAMEPAD = 222;
    /**
     * close remote control
     */
    public static final int RESULT_CODE_CLOSE_REMOTE = 111;

    public static RemoteFragment newInstance() {
        return new RemoteFragment();
    }

    /**
     * Rate-limits the d-pad and touch-pad arrows. Example: tapping up at 0 ms sends PRESS, and
     * lifting sends RELEASE; a second tap on up at 100 ms sends nothing at once, and only if it is
     * still held at 767 ms does mRunnable send the PRESS. A tap on a different arrow is always
     * sent at once. Returning false lets the view go on to its click handling, which onClick
     * ignores for these ids.
     */
    private View.OnTouchListener mNavigationListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            int viewID = view.getId();
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // Scheduled on every down; the immediate-send branch below cancels it, so it
                    // only fires for a dropped repeat tap that is held long enough.
                    mHandler.postDelayed(mRunnable, LONG_PRESS_THRESHOLD_DURATION);
                    long timeNow = System.currentTimeMillis();
                    if ((timeNow - mEventSendTime > EVENT_SEND_THRESHOLD_DURATION) || ((mNavigationID != INVALID_ID) && (mNavigationID != viewID))) {
                        mSendSuccess = true;
                        mHandler.removeCallbacks(mRunnable);
                        mEventSendTime = timeNow;
                        // A key still pressed from an earlier touch is released first, so the TV
                        // never sees two navigation keys held at once.
                        if (mLastIDPressSent != 0) {
                            sendKeyPressToTV(KeyOperation.RELEASE, mLastIDPressSent);
                            mLastIDPressSent = 0;
                        }
                        mLastIDPressSent = view.getId();
                        sendKeyPressToTV(KeyOperation.PRESS, view.getId());
                    }
                    mNavigationID = viewID;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mHandler.removeCallbacks(mRunnable);
                    // Only a touch that actually sent a PRESS sends a RELEASE, keeping the two
                    // paired.
                    if (mSendSuccess) {
                        mSendSuccess = false;
                        mLastIDPressSent = 0;
                        sendKeyPressToTV(KeyOperation.RELEASE, viewID);
                    }
                    break;
            }
            return false;
        }
    };

    /**
     * Delayed PRESS for a held repeat tap; it sets the same state as an immediate send so
     * ACTION_UP and sendReleaseIfNotSent release it.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            mSendSuccess = true;
            mEventSendTime = System.currentTimeMillis();
            mLastIDPressSent = mNavigationID;
            sendKeyPressToTV(KeyOperation.PRESS, mNavigationID);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mKpiService = KpiService.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // With no connected device, every registered activity is told of the disconnect and no
        // remote view is built.
        Device device = SmartViewApplication.getInstance().getDeviceManager().getConnectedDevice();

        if (null == device) {
            SmartViewApplication.getInstance().getDeviceManager().setConnectedDevice(null);
            SmartViewApplication.getInstance().getWifiReceiver();
            for (BaseActivity curr : WifiReceiver.getList()) {
                // Activities other than MainActivity go back to the device selection screen
                if (!(curr instanceof MainActivity)) {
                    curr.handleWifiConnectionLost();
                    curr.showDeviceSelectScreen(getActivity());
                }
                curr.onDeviceDisconnect();
            }
        } else {
            // Integer.parseInt throws NumberFormatException if the model year is not numeric. The
            // Frame power views exist only in the 2017 layout, so they stay null for older TVs.
            mConnectedTVYear = Integer.parseInt(device.getModelYear());
            if (mConnectedTVYear >= 2017) {
                remoteControlLayout = (RelativeLayout) inflater.inflate(R.layout.remote_control_2017, null);
                powerButtonText = (TextView700) remoteControlLayout.findViewById(R.id.rc_power_text);
                powerButtonText.setOnClickListener(this);
                framePowerButton = (ImageView) remoteControlLayout.findViewById(R.id.rc_frame_power_button_1);
                framePowerButton.setOnClickListener(this);
            } else {
                remoteControlLayout = (RelativeLayout) inflater.inflate(R.layout.remote_control_below_tvmodel_2017, null);
            }
            // Click listeners go on every view first; the specific touch and click listeners set
            // below replace or add to them.
            setOnClick(remoteControlLayout);
            ((RelativeLayout) remoteControlLayout.findViewById(R.id.remote_tpad)).addView(new TPadView(getContext()));
            remoteControlLayout.findViewById(R.id.rc_tpad_left).setOnTouchListener(mNavigationListener);
            remoteControlLayout.findViewById(R.id.rc_tpad_up).setOnTouchListener(mNavigationListener);
            remoteControlLayout.findViewById(R.id.rc_tpad_right).setOnTouchListener(mNavigationListener);
            remoteControlLayout.findViewById(R.id.rc_tpad_down).setOnTouchListener(mNavigationListener);

            // Without voice support the parent of the voice button is made invisible, not gone, so
            // it still takes its space in the layout.
            if (SmartViewApplication.getInstance().getDeviceManager().getConnectedDevice() != null) {
                if (SmartViewApplication.getInstance().getDeviceManager().getConnectedDevice().getIsVoiceSupported()) {
                    remoteControlLayout.findViewById(R.id.rc_voice).setVisibility(View.VISIBLE);
                } else {
                    ((View) remoteControlLayout.findViewById(R.id.rc_voice).getParent()).setVisibility(View.INVISIBLE);
                }
            }

            dPadDownArrow = (Button) remoteControlLayout.findViewById(R.id.rc_down);
            dPadDownArrow.setOnTouchListener(mNavigationListener);
            dPadUpArrow = (Button) remoteControlLayout.findViewById(R.id.rc_up);
            dPadUpArrow.setOnTouchListener(mNavigationListener);
            dPadLeftArrow = (Button) remoteControlLayout.findViewById(R.id.rc_left);
            dPadLeftArrow.setOnTouchListener(mNavigationListener);
            dPadRightArrow = (Button) remoteControlLayout.findViewById(R.id.rc_right);
            dPadRightArrow.setOnTouchListener(mNavigationListener);
            dPadCenter = (Button) remoteControlLayout.findViewById(R.id.rc_enter);

            // The center and the channel, volume and voice buttons use this fragment's onTouch,
            // which sends without the navigation rate limit.
            dPadCenter.setOnTouchListener(this);

            channelUp = (ImageView) remoteControlLayout.findViewById(R.id.rc_channel_up);
            channelUp.setOnTouchListener(this);
            channelDown = (ImageView) remoteControlLayout.findViewById(R.id.rc_channel_down);
            channelDown.setOnTouchListener(this);

            volumeDown = (ImageView) remoteControlLayout.findViewById(R.id.rc_volume_minus);
            volumeDown.setOnTouchListener(this);
            volumeUp = (ImageView) remoteControlLayout.findViewById(R.id.rc_volume_plus);
            volumeUp.setOnTouchListener(this);

            voice = (ImageView) remoteControlLayout.findViewById(R.id.rc_voice);
            voice.setOnTouchListener(this);

            dpadRL = (RelativeLayout) remoteControlLayout.findViewById(R.id.remote_dpad);
            numPadRL = (RelativeLayout) remoteControlLayout.findViewById(R.id.remote_control_keypad);
            touchPadRL = (RelativeLayout) remoteControlLayout.findViewById(R.id.ll_remote_touchpad);

            dismissRemote = (ImageView) remoteControlLayout.findViewById(R.id.remote_pull_down);
            dismissRemote.setOnClickListener(this);

            showKeyPadButton = (Switch) remoteControlLayout.findViewById(R.id.rc_switch);
            showKeyPadButton.setChecked(false);
            // Checked shows the numeric keypad, unchecked brings back the d-pad or touch pad.
            showKeyPadButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    hideNumpadShowDPad(b);
                }
            });

            remoteControlPlayerOptions = remoteControlLayout.findViewById(R.id.remote_control_player_controls);
            border = remoteControlLayout.findViewById(R.id.border_under_123_button);

            extraButton = (TextView600) remoteControlLayout.findViewById(R.id.rc_smart_hub_extra);
            extraButton.setOnClickListener(this);
            colorButton = (ImageView) remoteControlLayout.findViewById(R.id.rc_color);
            colorButton.setOnClickListener(this);

            moreButton = (ImageView) remoteControlLayout.findViewById(R.id.more);
            moreButton.setOnClickListener(this);
            powerButton = (ImageView) remoteControlLayout.findViewById(R.id.rc_power_button_1);
            powerButton.setOnClickListener(this);

            // Must run after moreButton is assigned, since it replaces that button's click
            // listener.
            initPopupMenu();

            setLongPress();

        }

        return remoteControlLayout;
    }

    /**
     * Shows the extra button only for 2015 and 2016 TVs whose model name starts with neither HG
     * nor HN, and the color button for 2017 or later. Example: a 2016 TV gets the extra button, a
     * 2014 TV gets neither. Expects a connected device; onResume checks this before calling.
     */
    private void checkColorExtraButtonCompatiblity() {

        extraButton.setVisibility(View.GONE);
        colorButton.setVisibility(View.GONE);

        Device device = SmartViewApplication.getInstance().getDeviceManager()
                .getConnectedDevice();

        if (!device.getModelName().startsWith("HG") && !device.getModelName().startsWith("HN")
                && (Integer.parseInt(device.getModelYear()) > 2014)
                && (Integer.parseInt(device.getModelYear()) < 2017)) {
            extraButton.setVisibility(View.VISIBLE);
            colorButton.setVisibility(View.GONE);

        } else if (Integer.parseInt(device.getModelYear()) >= 2017) {
            extraButton.setVisibility(View.GONE);
            colorButton.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Returns the live static list, not a copy.
     */
    public static List<Integer> getHeldPresses() {
        return heldPresses;
    }

    /**
     * Long-pressing return sends an EXIT click; returning true consumes the long press so the
     * normal return click is not also sent.
     */
    private void setLongPress() {
        remoteControlLayout.findViewById(R.id.rc_return).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Log.d(TAG, "onLongClick " + " : " + v.getId());
                v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                sendKeyPressToTV(KeyOperation.CLICK, R.id.rc_exit);
                return true;
            }
        });

        // On a Frame TV a long press on any power view opens the power-off popup, while a short
        // press sends the key directly from onClick.
        if (DMRProvider.getInstance().isConnectedToFrameTv()) {

            powerButtonText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return longPressOnPowerButton(v);

                }
            });
            powerButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return longPressOnPowerButton(v);

                }
            });
            framePowerButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return longPressOnPowerButton(v);

                }
            });
        }
    }

    /**
     * Passes PRESS as the operation and the pressed view's id on to the activity's power-off
     * popup.
     */
    private boolean longPressOnPowerButton(View v) {
        Log.d(TAG, "Power : onLongClick " + " : " + v.getId());
        v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        ((BaseActivity) getActivity())
                .showPowerOffPopup(SmartViewApplication.getInstance().getDeviceManager().getConnectedDevice(),
                        KeyOperation.PRESS, v.getId());
        return true;
    }

    /**
     * True shows only the keypad and its border. False hides the keypad and shows either the touch
     * pad or the d-pad, chosen by the shared preference each time, along with the player controls
     * and the divider.
     */
    private void hideNumpadShowDPad(boolean b) {
        if (b) {
            dpadRL.setVisibility(View.GONE);
            touchPadRL.setVisibility(View.GONE);
            remoteControlPlayerOptions.setVisibility(View.GONE);
            remoteControlLayout.findViewById(R.id.rc_hor_border).setVisibility(View.GONE);
            numPadRL.setVisibility(View.VISIBLE);
            border.setVisibility(View.VISIBLE);
            dPadHidden = true;
        } else {
            boolean showTrackPad = SmartViewApplication.getInstance().getSharedPreferences().getShowTrackPad();
            if (showTrackPad) {
                dpadRL.setVisibility(View.GONE);
                touchPadRL.setVisibility(View.VISIBLE);
            } else {
                dpadRL.setVisibility(View.VISIBLE);
                touchPadRL.setVisibility(View.GONE);
            }
            remoteControlLayout.findViewById(R.id.rc_hor_border).setVisibility(View.VISIBLE);
            remoteControlPlayerOptions.setVisibility(View.VISIBLE);
            numPadRL.setVisibility(View.GONE);
            border.setVisibility(View.GONE);


            dPadHidden = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-read on every resume because onClick and this method use it to pick power behaviour
        // and visibility.
        isConnectedToFrameTv = DMRProvider.getInstance().isConnectedToFrameTv();

        // Only 2017 and later layouts have the Frame power views; for older TVs the power views
        // are left as inflated.
        if (isConnectedToFrameTv && (mConnectedTVYear >= 2017)) {
            framePowerButton.setVisibility(View.VISIBLE);
            powerButtonText.setVisibility(View.VISIBLE);
            powerButton.setVisibility(View.GONE);
        } else if (mConnectedTVYear >= 2017) {
            framePowerButton.setVisibility(View.GONE);
            powerButtonText.setVisibility(View.GONE);
            powerButton.setVisibility(View.VISIBLE);
        }

        // Needs a connected device with a DMRProvider, since the TV info it reads comes from that
        // provider.
        if ((null != SmartViewApplication.getInstance().getDeviceManager()) &&
                (null != SmartViewApplication.getInstance().getDeviceManager().getConnectedDevice()) &&
                SmartViewApplication.getInstance().getDeviceManager().getConnectedDevice().
                        hasProvider(DMRProvider.class)) {

            TVINFO tvInfo = (TVINFO) SmartViewApplication.getInstance().getDeviceManager().getConnectedDevice()
                    .getDeviceInfo(DMRProvider.class).getDeviceService().getService();

            checkColorExtraButtonCompatiblity();
            // TVs from 2016 on show the play-back button instead of the play button.
            if (Util.is2016orNewerTv(tvInfo)) {
                remoteControlLayout.findViewById(R.id.rc_play).setVisibility(View.GONE);
                remoteControlLayout.findViewById(R.id.rc_play_back).setVisibility(View.VISIBLE);
                Log.d(TAG, "Play 2016 play is 2131231301");
            } else {
                remoteControlLayout.findViewById(R.id.rc_play).setVisibility(View.VISIBLE);
                remoteControlLayout.findViewById(R.id.rc_play_back).setVisibility(View.GONE);
                Log.d(TAG, "Play 2011-2015 play is 2131231300");
            }
            // Re-applies the saved keypad or d-pad state, which also picks up a changed touch-pad
            // preference.
            hideNumpadShowDPad(dPadHidden);
        }
    }

    /**
     * Builds the menu from menuRes, shows the gamepad item only for gamepad-capable TVs and titles
     * the settings item by TV model, then shows the popup once to measure it and again at the
     * offsets.
     */
    private void showPopupMenu(int menuRes, View anchor, MenuBuilder.Callback callback) {
        Context wrapper = anchor.getContext();
        NavigationMenu menu = new NavigationMenu(wrapper);
        menu.setCallback(callback);

        MenuInflater inflater;
        inflater = new SupportMenuInflater(wrapper);
        inflater.inflate(menuRes, menu);

        if (SmartViewApplication.getInstance().getDeviceManager().getConnectedDevice() != null
                && SmartViewApplication.getInstance().getDeviceManager().getConnectedDevice().getIsTvGamePadCompatible()) {
            menu.findItem(R.id.gamepad_menu).setVisible(true);
        } else {
            menu.findItem(R.id.gamepad_menu).setVisible(false);
        }

        if (SmartViewApplication.getInstance().getDeviceManager().getConnectedDevice() != null &&
                SmartViewApplication.getInstance().getDeviceManager().getConnectedDevice().getDeviceInfo(DMRProvider.class) != null) {

            TVINFO tvInfo = (TVINFO) SmartViewApplication.getInstance().getDeviceManager().getConnectedDevice()
                    .getDeviceInfo(DMRProvider.class).getDeviceService().getService();
            // Models from SIXTEEN on get the TV settings title; older ones get the menu title.
            if (Util.getModel(tvInfo).ordinal() >= Util.TV_MODEL.SIXTEEN.ordinal()) {
                menu.findItem(R.id.tv_settings_menu).setTitle(R.string.MAPP_SID_SMARTVIEW_TV_SETTINGS);
            } else {
                menu.findItem(R.id.tv_settings_menu).setTitle(R.string.COM_STR_MENU);
            }
        }

        MenuPopupHelper helper = new MenuPopupHelper(wrapper, menu, anchor);
        helper.setForceShowIcon(true);
        helper.show();

        ListView win = helper.getListView();
        int popupWidth = win.getWidth();
        // Offsets are known after the first show, so the popup is shown again with them (this
        // support library takes them through show(x, y)). Example: a 400 px wide popup and a
        // 96 px tall more button give offsets of -400 and -48.
        int popupHeight = moreButton.getHeight();
        Log.d(TAG, "width " + popupWidth + " moreHeight " + popupHeight);
        helper.dismiss();
        helper.show(-popupWidth, -popupHeight / 2);
    }

    /**
     * Initialize Menu popup for remote options.
     */
    public void initPopupMenu() {

        // Replaces the fragment-wide click listener on the more button, so onClick never handles
        // it.
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupMenu(R.menu.actions, v, new MenuBuilder.Callback() {
                    @Override
                    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.channel_list_menu:
                                // Each menu item sends one CLICK for its key, only when
                                // CommandInfo has a key for the id and the id is not a
                                // press-and-release button.
                                if (CommandInfo.getKeyById(R.id.rc_channel_list) != null
                                        && !continousPressedButtons(R.id.rc_channel_list)) {

                                    KeyOperation cmd = KeyOperation.CLICK;
                                    v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                                    sendKeyPressToTV(cmd, R.id.rc_channel_list);
                                }
                                break;
                            case R.id.source_menu:
                                if (CommandInfo.getKeyById(R.id.rc_source) != null
                                        && !continousPressedButtons(R.id.rc_source)) {

                                    KeyOperation cmd = KeyOperation.CLICK;
                                    v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                                    sendKeyPressToTV(cmd, R.id.rc_source);
                                }
                                break;
                            case R.id.tv_settings_menu:
                                if (CommandInfo.getKeyById(R.id.rc_menu) != null
                                        && !continousPressedButtons(R.id.rc_menu)) {

                                    KeyOperation cmd = KeyOperation.CLICK;
                                    v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                                    sendKeyPressToTV(cmd, R.id.rc_menu);
                                }
                                break;
                            case R.id.gamepad_menu:
                                v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                                startGamepad();
                                break;
                            default:
                                break;
                        }
                        // Every selection is reported as handled, including unknown items.
                        return true;
                    }

                    @Override
                    public void onMenuModeChange(MenuBuilder menu) {
                    }
                });
            }
        });
    }

    /**
     * Builds an HTTPS API base URL from the TV's DMR IP address with a fixed port and path, and
     * passes it to the gamepad screen as the IP extra. The result comes back through
     * onActivityResult with REQUEST_CODE_GAMEPAD.
     */
    private void startGamepad() {
        if (null != SmartViewApplication.getInstance().getDeviceManager().getConnectedDevice() &&
                null != SmartViewApplication.getInstance().getDeviceManager().getConnectedDevice().getDeviceInfo(DMRProvider.class)) {
            String ipAddress = SmartViewApplication.getInstance().getDeviceManager().getConnectedDevice().getDeviceInfo(DMRProvider.class).getDeviceService().getIPAddress();
            ipAddress = "https://" + ipAddress + ":8002/api/v2/";

            Intent intent = new Intent(getActivity().getApplicationContext(), GamepadActivity.class);
            intent.putExtra("IP", ipAddress);
            startActivityForResult(intent, REQUEST_CODE_GAMEPAD);

        } else {
            Log.d(TAG, "Cannot start gamepad.. not connected to TV anymore");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_GAMEPAD:
                handleGamepadResult(resultCode);
                break;
            default:
                break;
        }
    }

    /**
     * Closing the remote from the gamepad acts as a back press; closing just the gamepad locks the
     * activity to portrait.
     */
    private void handleGamepadResult(int resultCode) {
        switch (resultCode) {
            case RESULT_CODE_CLOSE_REMOTE:
                getActivity().onBackPressed();
                break;
            case RESULT_CODE_CLOSE_GAMEPAD:
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            default:
                break;
        }
    }

    /**
     * Sets this fragment as click listener on every view the tree walk returns, skipping null
     * entries.
     */
    private void setOnClick(RelativeLayout relativeLayout) {
        ArrayList<View> allChildren = getAllChildren(relativeLayout);
        for (View e : allChildren) {
            if (null != e) {
                e.setOnClickListener(this);
            }
        }
    }

    /**
     * A non-group view returns a list holding only itself. A group adds itself before each child's
     * subtree, so it appears once per child and an empty group returns an empty list. Example: a
     * group with leaves a and b gives [group, a, group, b].
     */
    private ArrayList<View> getAllChildren(View v) {

        if (!(v instanceof ViewGroup)) {
            ArrayList<View> viewArrayList = new ArrayList<View>();
            viewArrayList.add(v);
            return viewArrayList;
        }

        ArrayList<View> result = new ArrayList<View>();

        ViewGroup vg = (ViewGroup) v;
        for (int i = 0; i < vg.getChildCount(); i++) {

            View child = vg.getChildAt(i);

            ArrayList<View> viewArrayList = new ArrayList<View>();
            viewArrayList.add(v);
            viewArrayList.addAll(getAllChildren(child));

            result.addAll(viewArrayList);
        }
        return result;
    }

    /**
     * Sends a release for the last pressed key if it has not been released yet.
     */
    public void sendReleaseIfNotSent() {
        Log.v(TAG, "sendReleaseIfRequired ENTRY");
        if (mLastIDPressSent != 0) {
            sendKeyPressToTV(KeyOperation.RELEASE, mLastIDPressSent);
            mLastIDPressSent = 0;
        }
        Log.v(TAG, "sendReleaseIfRequired EXIT");
    }


    @Override
    public void onClick(View v) {
        // The pull-down button goes back but does not return, so it still falls through to the key
        // lookup below.
        if (v.getId() == R.id.remote_pull_down) {
            getActivity().onBackPressed();
        }
        if (v.getId() == R.id.rc_voice) {
            // Without microphone permission the permission screen opens and no key is sent.
            if (!Util.isPermissionGranted(getContext(), Manifest.permission.RECORD_AUDIO)) {

                Intent intent = new Intent(getContext(), PermissionDenyActivity.class);
                (getContext()).startActivity(intent);
                return;
            }
        }

        // The power text view is given the power button id permanently, so later clicks take the
        // power path below.
        if (v.getId() == R.id.rc_power_text) {
            v.setId(R.id.rc_power_button_1);
        }

        Log.d(TAG, "OnCLick v= " + v.getId());
        // Press-and-release buttons are skipped here because onTouch already sends their PRESS and
        // RELEASE.
        if (CommandInfo.getKeyById(v.getId()) != null && !continousPressedButtons(v.getId())) {

            int commandId = v.getId();

            // Example: mIsPlayed starts false, so the first play tap sends the pause id and sets
            // it true, and the next sends play.
            if (commandId == R.id.rc_play) {
                commandId = mIsPlayed ? R.id.rc_play : R.id.rc_pause;
                mIsPlayed = !mIsPlayed;
            }

            KeyOperation cmd = KeyOperation.CLICK;
            v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

            // Unless the TV is a Frame TV, power opens a confirmation popup instead of sending the
            // key.
            if (((v.getId() == R.id.rc_power_button_1) || (v.getId() == R.id.rc_frame_power_button_1)) &&
                    !isConnectedToFrameTv) {
                ((BaseActivity) getActivity())
                        .showPowerOffPopup(SmartViewApplication.getInstance().getDeviceManager().getConnectedDevice(),
                                cmd, v.getId());
            } else {
                sendKeyPressToTV(cmd, commandId);
            }
        }
    }

    /**
     * Time of the last accepted voice down, shared by all instances since it is static.
     */
    static long lastVoicePress = 0L;

    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {
        // Without microphone permission the touch is consumed: only the down opens the permission
        // screen, and no key or click follows.
        if (v.getId() == R.id.rc_voice) {
            if (!Util.isPermissionGranted(getContext(), Manifest.permission.RECORD_AUDIO)) {

                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    Intent intent = new Intent(getContext(), PermissionDenyActivity.class);
                    (getContext()).startActivity(intent);
                }
                return true;
            }
        }
        if (v.getId() == R.id.rc_voice && motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            // A voice down within 500 ms of the last accepted one returns before anything is sent
            // or recorded.
            if (((new Date()).getTime() - lastVoicePress) < 500) {
                return false;
            }
            lastVoicePress = (new Date()).getTime();
        }

        KeyOperation cmd = null;

        // Up or cancel on any of these views stops voice and clears the voice flag, not only on
        // the voice button; move events leave cmd null and send nothing.
        if ((MotionEvent.ACTION_UP == motionEvent.getAction()) || (MotionEvent.ACTION_CANCEL == motionEvent.getAction())) {
            cmd = KeyOperation.RELEASE;
            DMRProvider.getInstance().stopVoice();
            DMRProvider.getInstance().voiceClicked = false;
            // Integer.valueOf makes this List.remove(Object), removing the first matching id
            // rather than the element at that index.
            heldPresses.remove(Integer.valueOf(v.getId()));
        } else if ((MotionEvent.ACTION_DOWN == motionEvent.getAction())) {
            cmd = KeyOperation.PRESS;
            heldPresses.add(Integer.valueOf(v.getId()));
        }

        // Only press-and-release ids are sent here; the rest go through onClick as a single CLICK.
        if ((cmd != null) && (CommandInfo.getKeyById(v.getId()) != null) && continousPressedButtons(v.getId())) {
            if (v.getId() == R.id.rc_voice && cmd == KeyOperation.PRESS) {
                DMRProvider.getInstance().voiceClicked = true;
            }
            sendKeyPressToTV(cmd, v.getId());
            v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        }

        // False lets the click path also run, which onClick skips for these ids.
        return false;
    }

    /**
     * Expects id to have a key in CommandInfo; onClick, onTouch and the menu check this before
     * calling. Nothing is sent when the device manager reports no connection or the device has no
     * RemoteProvider.
     */
    private void sendKeyPressToTV(KeyOperation cmd, int id) {
        RCKey curr = CommandInfo.getKeyById(id);

        if (SmartViewApplication.getInstance().getDeviceManager().isConnected() && SmartViewApplication.getInstance()
                .getDeviceManager().getConnectedDevice().hasProvider(RemoteProvider.class)) {

            Event event = RemoteControlEventHelper.createSendRemoteKeyEvent(curr.toString(), cmd, false);
            SmartViewApplication.getInstance().getDeviceManager().
                    getConnectedDevice().getProvider(RemoteProvider.class).sendRemoteCommand(event);
            Log.d(TAG, "Attempting to send " + event.toString() + ":" + curr.toString());

            // Only PRESS is counted, so a press-and-release pair logs once and CLICK sends are not
            // logged; the KPI entry holds the key name and the current time.
            if (cmd == KeyOperation.PRESS) {
                SmartViewApplication.getInstance().getAnalyticsManager().sendRemoteUsageEvent(curr.toString());
                StringBuffer logData = new StringBuffer().
                        append("btn=" + curr.toString() + ";").
                        append("t=" + mKpiService.getCurrentDateTime());
                mKpiService.sendLog(SmartViewConstants.KPI_EVENT.EVENT_REMOTE_USAGE.id,
                        SmartViewConstants.KPI_EVENT.EVENT_REMOTE_USAGE.name, logData.toString());
            }
        }
    }

    @Override
    public void extraButtonSupport(final boolean b) {

        // View changes go through runOnUiThread, so callers on any thread can use it.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (b) {
                    Log.d(TAG, "Extra button compatible");
                    extraButton.setVisibility(View.VISIBLE);
                } else {
                    Log.d(TAG, "Extra button not compatible");
                    extraButton.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Lists the ids sent as separate PRESS and RELEASE from touch listeners; all other mapped ids
     * are sent as one CLICK.
     */
    private boolean continousPressedButtons(int commandId) {
        return commandId == (R.id.rc_up) || commandId == (R.id.rc_enter) || commandId == (R.id.rc_down)
                || commandId == (R.id.rc_right) || commandId == (R.id.rc_left) || commandId == (R.id.rc_channel_up)
                || commandId == (R.id.rc_channel_down) || commandId == (R.id.rc_volume_plus)
                || commandId == (R.id.rc_volume_minus) || commandId == (R.id.rc_voice)
                || commandId == (R.id.rc_tpad_left) || commandId == (R.id.rc_tpad_up)
                || commandId == (R.id.rc_tpad_right) || commandId == (R.id.rc_tpad_down);
    }
}
