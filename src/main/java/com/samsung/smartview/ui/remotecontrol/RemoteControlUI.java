/*
 * Builds and runs the remote-control screen. Setup looks up the layout's views, shows exactly one
 * of four hotkey rows based on the is2016Tv flag and the controller's voice and extra-button
 * support, and wires click, key and back listeners. Clicks go to KPI logging, closing the
 * activity, flipping between the number pad and hotkeys, the text keypad, or the controller. A
 * voice flow runs through onVoiceTap, onVoiceHold, startVoiceRecording, onVoiceRelease and
 * removeAllAnimation; these share mHandler and mRunnable, the isVoiceWorking flag and the voice
 * button fields, and run fade animations over the header, the channel/volume area and the
 * indicator. A "More" popup maps list positions to key view ids and sends them through whichever
 * controller type the activity holds.
 */
package com.samsung.smartview.ui.remotecontrol;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.multiscreen.msf20.multiscreen.providers.remoteservice.VoiceDataProvider;
import com.samsung.smartview.app.CompanionActivity;
import com.samsung.smartview.kpi.KpiService;
import com.samsung.smartview.kpi.SmartViewConstants;
import com.samsung.smartview.partymode.control.MultiScreenController;
import com.samsung.smartview.service.emp.impl.plugin.remotecontrol.model.KeyOperation;
import com.samsung.smartview.ui.BaseUI;
import com.samsung.smartview.ui.components.view.HoldableButton;
import com.samsung.smartview.ui.components.view.LightFontButton;
import com.samsung.smartview.ui.components.view.RCEditText;
import com.samsung.smartview.ui.dialog.messagedialog.MessageDialog;
import com.samsung.smartview.util.CompatibilityUtils;
import com.samsung.smartview.util.ResourceUtils;
import com.samsung.smartview.util.preferences.CompanionSharedPreferences;
import com.samsung.smartviewad.R;
import com.samsung.voiceindicator.IndicatorView;
import com.samsung.voiceindicator.VoiceIndicatorState;

import java.util.logging.Logger;

/**
 * Screen logic for the remote control, built on BaseUI and acting as the single click listener for
 * the toolbar, keypad toggles, input clear, keypad close and done buttons; the other remote keys
 * are wired elsewhere.
 */
public class RemoteControlUI extends BaseUI implements View.OnClickListener {

    /**
     * Passed as the source class name to every logger.entering and logger.exiting call in this
     * class.
     */
    private static final String CLASS_NAME = RemoteControlUI.class.getSimpleName();

    private static final String EMPTY_STRING = "";

    /**
     * Row positions in the More popup list. onSelected maps position 0 to rc_source, 1 to rc_menu,
     * 2 to rc_channel_list and 3 to rc_guide, so the order of the menu string arrays must match
     * these values.
     */
    private static final int RC_SOURCE = 0x0;
    private static final int RC_SETTINGS = 0x1;
    private static final int RC_CH_LIST = 0x2;
    private static final int RC_GUIDE = 0x3;

    private static final int ANIMATION_START_OFFSET_100 = 100;
    private static final int ANIMATION_START_OFFSET_150 = 150;

    private final static int ANIMATION_START_OFFSET_33 = 33;
    private final static int ANIMATION_START_OFFSET_50 = 50;
    private final static int ANIMATION_START_OFFSET_67 = 67;
    private final static int ANIMATION_START_OFFSET_83 = 83;

    private final static int ANIMATION_START_OFFSET_117 = 117;

    /**
     * Delay in milliseconds before mRunnable puts the channel/volume area back after a voice tap:
     * 60000 ms is 60 seconds.
     */
    private final static long VOICE_GUIDE_TEXT_DURATION = 60000; // 60 Sec

    private final Logger logger = Logger.getLogger(RemoteControlUI.class.getName());

    /**
     * Looked up in init from rc_navigation and protected, so subclasses can reach the navigation
     * panel.
     */
    protected RelativeLayout mNavigation;

    /**
     * Stays null until showRcMenu opens the menu for the first time, and each later open replaces
     * it with a new PopupWindow; isRcMenuDisplayed checks for null first.
     */
    private PopupWindow rcMenuPopup;
    private RemoteMenuListAdapter popupAdapter;
    private FrameLayout more;
    private FrameLayout back;
    private RelativeLayout keypad;
    private RelativeLayout remoteKeysArea;
    private RCEditText rcInputArea;

    /**
     * Assigned in the constructor only after init returns, so init must not use it; onClick reads
     * the device year from it.
     */
    private CompanionSharedPreferences sharedPreferences;
    /**
     * Fetched by a custom service name and may be null, so every sendLog call in onClick checks it
     * first.
     */
    private KpiService kpiService;

    /** Whether the connected TV is a 2016 model */
    boolean is2016Tv = false;

    private Button keypadOpen;
    private Button keypadClose;
    private ImageView cancel;

    private TextView dummyTextView;

    // 2016 RC Voice interaction flow UI Start
    private View speakNow;
    /**
     * Made visible with a fade by startLookAtTVFadeAnimation on voice release, and hidden again by
     * endLookAtAreaAnimation.
     */
    private View lookAtTV;

    /**
     * Panel with the voice-guide text that onVoiceTap shows in place of the channel/volume area
     * for up to VOICE_GUIDE_TEXT_DURATION.
     */
    private View voiceTapArea;

    /**
     * Points to rc_vol_ch on tablets and to rc_vol_ch_area on other devices, as chosen in init.
     */
    private View voiceChVolArea;

    /**
     * Set to true by onVoiceHold and back to false by removeAllAnimation; startVoiceRecording only
     * starts capture while it is true.
     */
    public boolean isVoiceWorking;

    /**
     * Assigned only in init's 2016-and-voice branch, from whichever hotkey row is shown;
     * voiceExtraBtn is assigned only when the extra button is supported, so every use of it is
     * wrapped in a getExtraButtonSupport check.
     */
    private HoldableButton voiceReturnBtn;
    private HoldableButton voiceSmartHubBtn;
    private HoldableButton voiceExtraBtn;
    private HoldableButton voiceMicBtn;

    /**
     * Holds the delayed mRunnable posted by onVoiceTap; removeCallbacks and onDestroy clear every
     * pending post.
     */
    public Handler mHandler = new Handler();

    /**
     * Undoes onVoiceTap: hides the voice-guide panel, brings back the channel/volume area and its
     * buttons, and on tablets shows the number area that onVoiceTap hid.
     */
    public Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            // Clearing a running fade before changing visibility lets the new visibility show at
            // once instead of waiting for the animation.
            voiceTapArea.clearAnimation();
            voiceTapArea.setVisibility(View.GONE);
            voiceChVolArea.clearAnimation();
            voiceChVolArea.setVisibility(View.VISIBLE);
            enableAllChVolBtn();
            if (CompatibilityUtils.isTablet()) {
                findViewById(R.id.rc_number_area).setVisibility(View.VISIBLE);
            }
        }
    };

    private IndicatorView mIndicatorView;
    /**
     * Created only when is2016Tv is true; onVoiceRelease stops it and startVoiceRecording starts
     * it.
     */
    private VoiceDataProvider mDataProvider;

    // 2016 RC flow UI end

    /**
     * Instantiates a new remote control UI.
     *
     * @param activity the activity
     * @param layoutId the layout id
     */
    protected RemoteControlUI(CompanionActivity activity, int layoutId, Bundle savedInstanceState) {
        super(activity, layoutId, savedInstanceState);
        // The service is looked up by name from the activity and may come back null, which onClick
        // allows for.
        this.kpiService = (KpiService) activity.getSystemService("com.samsung.companion.APP_KPI_SERVICE");
        // Has to be set before init, because init picks hotkey rows, guide text and the voice
        // provider from it; the cast requires the activity to be a RemoteControlActivity.
        this.is2016Tv = ((RemoteControlActivity) activity).is2016Tv();
        init();
        sharedPreferences = new CompanionSharedPreferences(activity);
    }

    /**
     * Looks up and wires all views once at construction; fields set here are used later without
     * lookups, and the rows made visible depend on is2016Tv and controller support.
     */
    protected void init() {

        dummyTextView = (TextView) findViewById(R.id.tv_dummy);

        keypadOpen = (Button) findViewById(R.id.btn_keypad_open);
        keypadClose = (Button) findViewById(R.id.btn_keypad_close);

        // 2016 voice guide UI start
        speakNow = findViewById(R.id.speak_now);
        lookAtTV = findViewById(R.id.look_at_tv);
        voiceTapArea = findViewById(R.id.rc_voice_tap_area);

        // Tablet and phone layouts give the channel/volume block different ids, so later voice
        // animations always go through this one field.
        if (CompatibilityUtils.isTablet()) {
            voiceChVolArea = findViewById(R.id.rc_vol_ch);
        } else {
            voiceChVolArea = findViewById(R.id.rc_vol_ch_area);
        }

        // 2016 voice guide UI end

        if (keypadOpen != null) {
            // keypadOpen, keypadClose, back and cancel are checked for null, so layouts without
            // them are allowed; more, the input views and done are used without a check and must
            // exist.
            keypadOpen.setOnClickListener(this);
        }

        if (keypadClose != null) {
            keypadClose.setOnClickListener(this);
        }

        back = (FrameLayout) findViewById(R.id.back);

        if (back != null) {
            back.setOnClickListener(this);
        }

        more = (FrameLayout) findViewById(R.id.more);
        more.setOnClickListener(this);

        cancel = (ImageView) findViewById(R.id.iv_cancel);

        if (cancel != null) {
            cancel.setOnClickListener(this);
        }

        //if device is 2016 then show voice or non voice layout of remote
        if (is2016Tv && MultiScreenController.getInstance().isVoiceSupported()) {
            if (MultiScreenController.getInstance().getExtraButtonSupport()) {
                findViewById(R.id.rl_hotkey_tv_with_extra_option_voice).setVisibility(View.VISIBLE);
                findViewById(R.id.rl_hotkey_tv_without_extra_option_voice).setVisibility(View.GONE);
                findViewById(R.id.rl_hotkey_tv_with_extra_option).setVisibility(View.GONE);
                findViewById(R.id.rl_hotkey_tv_without_extra_option).setVisibility(View.GONE);

                voiceReturnBtn = (HoldableButton) findViewById(R.id.rc_return_with_extra);
                voiceSmartHubBtn = (HoldableButton) findViewById(R.id.rc_smart_hub_with_extra);
                voiceExtraBtn = (HoldableButton) findViewById(R.id.rc_extra_with_extra);
                voiceMicBtn = (HoldableButton) findViewById(R.id.rc_voice_with_extra);
            } else {

                findViewById(R.id.rl_hotkey_tv_with_extra_option_voice).setVisibility(View.GONE);
                findViewById(R.id.rl_hotkey_tv_with_extra_option).setVisibility(View.GONE);
                findViewById(R.id.rl_hotkey_tv_without_extra_option).setVisibility(View.GONE);
                findViewById(R.id.rl_hotkey_tv_without_extra_option_voice).setVisibility(View.VISIBLE);

                // This row has no extra button, so voiceExtraBtn stays null here.
                voiceReturnBtn = (HoldableButton) findViewById(R.id.rc_return_without_extra);
                voiceSmartHubBtn = (HoldableButton) findViewById(R.id.rc_smart_hub_without_extra);
                voiceMicBtn = (HoldableButton) findViewById(R.id.rc_voice_without_extra);
            }
        } else {
            // Non-voice rows leave all four voice button fields unassigned; the smart hub icon is
            // set from the row that is actually shown.
            if (MultiScreenController.getInstance().getExtraButtonSupport()) {
                findViewById(R.id.rl_hotkey_tv_with_extra_option_voice).setVisibility(View.GONE);
                findViewById(R.id.rl_hotkey_tv_without_extra_option).setVisibility(View.GONE);

                findViewById(R.id.rl_hotkey_tv_without_extra_option_voice).setVisibility(View.GONE);
                findViewById(R.id.rl_hotkey_tv_with_extra_option).setVisibility(View.VISIBLE);
                setSmartHubIcon(findViewById(R.id.rc_smart_hub_extra));

            } else {

                findViewById(R.id.rl_hotkey_tv_with_extra_option_voice).setVisibility(View.GONE);
                findViewById(R.id.rl_hotkey_tv_without_extra_option_voice).setVisibility(View.GONE);
                findViewById(R.id.rl_hotkey_tv_with_extra_option).setVisibility(View.GONE);
                findViewById(R.id.rl_hotkey_tv_without_extra_option).setVisibility(View.VISIBLE);
                setSmartHubIcon(findViewById(R.id.rc_smart_hub_no_extra));

            }
        }

        keypad = (RelativeLayout) findViewById(R.id.rc_keypad_layout);
        remoteKeysArea = (RelativeLayout) findViewById(R.id.rc_remote_layout);
        rcInputArea = (RCEditText) findViewById(R.id.rc_input_area);
        rcInputArea.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returning false passes every key event on to the edit text's own handling.
                return false;
            }
        });
        rcInputArea.setOnBackPressedListener(new RCEditText.OnBackPressedListener() {

            @Override
            public boolean onBackPressed() {
                // Back while the keypad is open closes the keypad and returns true to consume the
                // event, so the activity's back handling does not run.
                hideRcKeypad();
                return true;

            }
        });

        ImageView inputClearButton = (ImageView) findViewById(R.id.rc_input_del);
        inputClearButton.setOnClickListener(this);
        ImageView rcKeyPadCloseButton = (ImageView) findViewById(R.id.rc_keypad_close);
        rcKeyPadCloseButton.setOnClickListener(this);
        LightFontButton done = (LightFontButton) findViewById(R.id.btn_done);
        done.setOnClickListener(this);

        mNavigation = (RelativeLayout) findViewById(R.id.rc_navigation);

        // On phones the number area and keypadClose both end up INVISIBLE: hidden, but still
        // taking layout space, until the keypad flip animation shows them.
        if (CompatibilityUtils.isPhone()) {
            findViewById(R.id.rc_number_area).setVisibility(View.VISIBLE);
            findViewById(R.id.rc_number_area).setVisibility(View.INVISIBLE);

            keypadClose.setVisibility(View.VISIBLE);
            keypadClose.setVisibility(View.INVISIBLE);
        }

        // Hidden at the end of init in every case and shown only while a voice hold is active, in
        // startVoiceHoldAreaFadeAnnimation.
        mIndicatorView = (IndicatorView) findViewById(R.id.indicator);

        if (is2016Tv) {
            // The localized format string takes an inline image tag for the mic icon. Phones join
            // the release hint with a space and use the remote icon; tablets join it with the
            // system line separator and use the tablet icon.
            String sample = activity.getResources().getString(R.string.MAP_SID_MIX_SAY_COMMAND_WHILE_TAPPING_HOLID);
            if (CompatibilityUtils.isPhone()) {
                ((TextView) findViewById(R.id.rc_voice_tap_text)).setText(String.format(sample,
                        "[img src=sv_remote_icon_voice_16/]") + " " +
                        activity.getString(R.string.COM_TV_SID_FINISHED_SPEAKEING_RELEASE_BUTTON_KR_SMARTVIEW));
            } else {
                ((TextView) findViewById(R.id.rc_voice_tap_text)).setText(String.format(sample,
                        "[img src=sv_icon_voice_16/]") +
                        System.getProperty("line.separator") +
                        activity.getString(R.string.COM_TV_SID_FINISHED_SPEAKEING_RELEASE_BUTTON_KR_SMARTVIEW));
            }

            // Each PCM chunk the provider captures is passed straight to
            // MultiScreenController.sendVoice; capture runs between startVoiceRecording and
            // onVoiceRelease.
            mDataProvider = new VoiceDataProvider(new Microphone.VoiceListener() {
                @Override
                public void sendVoice(byte[] pcm) {
                    MultiScreenController.getInstance().sendVoice(pcm);
                }
            });

            mIndicatorView.setVoiceDataProvider(mDataProvider);
            // The size limit and Recording state are set once here; after this only visibility and
            // animations on the indicator change.
            mIndicatorView.setMaxCircleSize(1.5f);
            mIndicatorView.goToState(VoiceIndicatorState.Recording);
        }
        mIndicatorView.setVisibility(View.INVISIBLE);

        TextView moreText = (TextView) activity.findViewById(R.id.tv_more);
        // On API 21 and up the More label is recolored, with one color for phones and another for
        // tablets; older versions keep the color from the layout.
        if (Build.VERSION.SDK_INT >= 21) {
            if (CompatibilityUtils.isPhone()) {
                moreText.setTextColor(activity.getResources().getColor(R.color.COLOR_FFFFFF));
            } else {
                moreText.setTextColor(activity.getResources().getColor(R.color.COLOR_CCFFFFFF));
            }
        }
    }

    /**
     * Set the SmartHub icon
     *
     * @param view
     *            the view that needs the icon
     */
    private void setSmartHubIcon(View view) {
        if (!is2016Tv) {
            view.setBackground(activity.getResources().getDrawable(CompatibilityUtils.isPhone() ?
                    R.drawable.sv_remote_smarthub_selector :
                    R.drawable.sv_remote_smarthub_tab_selector));
        }
    }

    /**
     * Replaces the channel/volume controls with the voice-guide panel and disables them, then
     * schedules mRunnable to reverse this after 60 seconds.
     */
    public void onVoiceTap() {
        logger.entering(CLASS_NAME, "onVoiceTap");
        disableAllChVolBtn();
        // Pending callbacks are removed before the new post, so a second tap restarts the
        // 60-second timer instead of adding another.
        mHandler.removeCallbacks(mRunnable);
        voiceChVolArea.clearAnimation();
        voiceChVolArea.setVisibility(View.GONE);
        voiceTapArea.clearAnimation();
        voiceTapArea.setVisibility(View.VISIBLE);

        if (CompatibilityUtils.isTablet()) {
            findViewById(R.id.rc_number_area).clearAnimation();
            findViewById(R.id.rc_number_area).setVisibility(View.GONE);
        }

        // restore the channel/volume area after 60 Sec
        mHandler.postDelayed(mRunnable, VOICE_GUIDE_TEXT_DURATION);
        logger.exiting(CLASS_NAME, "onVoiceTap");
    }

    /**
     * on voice icon hold start animation
     */
    public void onVoiceHold() {
        logger.entering(CLASS_NAME, "onVoiceHold");

        // Set before anything else, so a startVoiceRecording call that arrives during the
        // animations still sees the hold as active.
        isVoiceWorking = true;

        disableAllButton();

        // Remove this runnable callback when remote is hold for voice
        mHandler.removeCallbacks(mRunnable);

        // Start Animation for header
        startHeaderFadeAnimation();

        // Start animation for vol and ch area
        startCHVOLAREAFadeAnimation();

        // start animation for voice slector area
        startVoiceHoldAreaFadeAnnimation();

        // The number area is hidden at once on tablets; startCHVOLAREAFadeAnimation also hides it
        // when its fade ends.
        if (CompatibilityUtils.isTablet()) {
            findViewById(R.id.rc_number_area).setVisibility(View.GONE);
        }

        logger.exiting(CLASS_NAME, "onVoiceHold");
    }

    /**
     * Starts capture only while a hold set by onVoiceHold is active; after removeAllAnimation
     * clears the flag, the call does nothing.
     */
    public void startVoiceRecording() {
        if (isVoiceWorking) {
            mDataProvider.start();
        }
    }

    /**
     * Ends the hold: reverses the header and speak-now fades, shows "look at TV", dims the mic
     * button and stops voice capture, but does not restore the other buttons.
     */
    public void onVoiceRelease() {
        logger.entering(CLASS_NAME, "onVoiceRelease");

        // reverse animation header area
        endHeaderFadeAnimation();

        // reverse animation voice selector area
        endVoiceHoldAreaFadeAnnimation();

        // start Look at TV annimation
        startLookAtTVFadeAnimation();

        // instead of enabling all button only one button

        if (is2016Tv) {
            // The mic is disabled and dimmed to alpha 0.4; enableAllButton re-enables it, and the
            // fade-out listener in removeAllAnimation sets it back to 1.0.
            voiceMicBtn.setEnabled(false);
            voiceMicBtn.setAlpha(0.4f);
        }

        // Only the return button is re-enabled at this stage; everything else stays disabled until
        // removeAllAnimation calls enableAllButton.
        voiceReturnBtn.setEnabled(true);

        mDataProvider.stop();

        logger.exiting(CLASS_NAME, "onVoiceRelease");
    }

    public void removeCallbacks() {
        // Passing null removes every pending post on mHandler, mRunnable included, not just one
        // callback.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Returns the screen to normal after a voice interaction. It clears isVoiceWorking, reverses
     * the fades, enables all buttons and shows the channel/volume area; mLookAtAnimate decides
     * whether the "look at TV" panel is faded out here as well.
     */
    public void removeAllAnimation(boolean mLookAtAnimate) {

        logger.entering(CLASS_NAME, "removeAllAnimation");

        isVoiceWorking = false;

        if (CompatibilityUtils.isTablet()) {
            findViewById(R.id.rc_number_area).setVisibility(View.VISIBLE);
        }

        // reverse animation header area
        endHeaderFadeAnimation();

        // reverse animation voice selector area
        endVoiceHoldAreaFadeAnnimation();

        enableAllButton();

        if (mLookAtAnimate) {
            // end Look at TV annimation
            endLookAtAreaAnimation();
        }

        // Enable Channek and Volume area
        endCHVOLAREAFadeAnimation();

        //Animate Header out area which was on earlier
        Animation voiceHeaderAnimation = AnimationUtils.loadAnimation(activity,
                R.anim.rc_annimation_voice_header_fade_out);
        // One animation instance is shared by every header view listed below, so they all fade
        // together; together with the return button handled in endHeaderFadeAnimation, this is the
        // same set startHeaderFadeAnimation faded.
        voiceHeaderAnimation.setStartOffset(0);

        if (MultiScreenController.getInstance().getExtraButtonSupport()) {

            voiceExtraBtn.startAnimation(voiceHeaderAnimation);
        }

        voiceSmartHubBtn.startAnimation(voiceHeaderAnimation);

        voiceMicBtn.startAnimation(voiceHeaderAnimation);

        findViewById(R.id.rc_power_area).startAnimation(voiceHeaderAnimation);

        if (is2016Tv && CompatibilityUtils.isTablet()) {
            findViewById(R.id.rc_power_button_1).startAnimation(voiceHeaderAnimation);
        }

        findViewById(R.id.rc_navigation_panel).startAnimation(voiceHeaderAnimation);

        findViewById(R.id.rc_play_control).startAnimation(voiceHeaderAnimation);

        voiceHeaderAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // Gives back the full opacity that onVoiceRelease took from the mic button.
                voiceMicBtn.setAlpha(1.0f);

            }
        });

        logger.exiting(CLASS_NAME, "removeAllAnimation");
    }

    /**
     * Clear the input text field.
     */
    public void clearInputText() {
        rcInputArea.setText(EMPTY_STRING);
    }

    /**
     * Checks whether the keypad is shown
     *
     * @return true if is keyboard is displayed
     */
    public boolean isRcKeypadShown() {
        // The keypad layout's visibility is the single source of truth for keypad state;
        // showRcKeypad and hideRcKeypad keep it in step with the remote keys area.
        return keypad.getVisibility() == View.VISIBLE;
    }

    /**
     * Hide the rc layout and show keypad
     */
    public void showRcKeypad() {
        // The keypad and the remote keys area take turns being visible; the soft keyboard is
        // requested, and an open More popup is closed so it does not cover the keypad.
        keypad.setVisibility(View.VISIBLE);
        remoteKeysArea.setVisibility(View.GONE);
        showSoftInput();

        if (isRcMenuDisplayed()) {
            rcMenuPopup.dismiss();
        }
    }

    /**
     * Hide the keyboard
     */
    public void hideRcKeypad() {
        // Also clears the input text through hideSoftInput, so closing the keypad discards
        // whatever was typed.
        keypad.setVisibility(View.GONE);
        remoteKeysArea.setVisibility(View.VISIBLE);
        hideSoftInput();
    }

    /**
     * Sync with user comes from  controller. Set the text from controller
     *
     * @param text to set
     */
    public void syncInputText(String text) {
        // After setting the text, the cursor moves to the end: setSelection(length) on "abc" puts
        // it at index 3.
        rcInputArea.setText(text);
        rcInputArea.setSelection(rcInputArea.length());
    }

    /**
     * Show soft input.
     */
    private void showSoftInput() {
        logger.entering(CLASS_NAME, "showSoftInput");
        // hideSoftInput turns focusability off, so it is turned back on and focus requested before
        // the input method manager is asked to show the keyboard for this view.
        rcInputArea.setFocusableInTouchMode(true);
        rcInputArea.setFocusable(true);
        rcInputArea.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(rcInputArea, 0);
    }

    /**
     * Hide soft input
     */
    private void hideSoftInput() {
        logger.entering(CLASS_NAME, "hideSoftInput");
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden through the input view's window token, then the view loses
        // focusability and focus so it cannot pull the keyboard back, and the text is cleared.
        inputMethodManager.hideSoftInputFromWindow(rcInputArea.getWindowToken(), 0);
        rcInputArea.setFocusableInTouchMode(false);
        rcInputArea.setFocusable(false);
        rcInputArea.clearFocus();
        clearInputText();
    }

    /**
     * Gets the input area edit text
     *
     * @return rcInputArea edit text for keypad
     */
    public RCEditText getRcInputArea() {
        return rcInputArea;
    }

    @Override
    public void onClick(View view) {

        // Builds the KPI parameter string from the stored device year on every click; it is only
        // read by the sendLog calls.
        StringBuffer temp = new StringBuffer();
        temp.append("my=1" + sharedPreferences.getDeviceYear() + ";");

        switch (view.getId()) {

            case R.id.more:
                if (kpiService != null) {
                    kpiService.sendLog(SmartViewConstants.KPI_EVENT.EVENT_RC_MORE_BTN.id,
                            SmartViewConstants.KPI_EVENT.EVENT_RC_MORE_BTN.name, temp.toString());
                }
                showRcMenu();
                break;

            // The cancel icon and the back button both close the activity.
            case R.id.iv_cancel:
            case R.id.back:
                activity.finish();
                break;

            case R.id.btn_keypad_open:

                if (kpiService != null) {
                    kpiService.sendLog(SmartViewConstants.KPI_EVENT.EVENT_RC_NUM_BTN.id,
                            SmartViewConstants.KPI_EVENT.EVENT_RC_NUM_BTN.name, temp.toString());
                }

                // Flips the toggle button and swaps the hotkey area for the number area with
                // rotate animations.
                startRC2016KeypadShowAnimation();

                break;

            case R.id.btn_keypad_close:

                if (kpiService != null) {
                    kpiService.sendLog(SmartViewConstants.KPI_EVENT.EVENT_RC_CLOSED_NUM_BUTTON.id,
                            SmartViewConstants.KPI_EVENT.EVENT_RC_CLOSED_NUM_BUTTON.name, temp.toString());
                }
                startRC2016KeypadHideAnimation();
                break;

            case R.id.rc_keypad_close:
                hideRcKeypad();
                break;

            case R.id.rc_input_del:
                clearInputText();
                break;

            case R.id.btn_done:
                //Perform done on controller
                ((RemoteControlController) activity.getController()).performDone(rcInputArea.getText().toString());
                break;
        }
    }

    /**
     * Two-stage flip back to the hotkeys. keypadClose rotates to the middle, is swapped for
     * keypadOpen, which rotates in; at the same time the number area rotates out and the hot key
     * area rotates in. Both toggles stay disabled until the second half ends, so a second tap
     * cannot start an overlapping flip.
     */
    private void startRC2016KeypadHideAnimation() {

        keypadClose.setEnabled(false);
        keypadOpen.setEnabled(false);

        Animation rcKeypadCloseAnimator = AnimationUtils.loadAnimation(activity, R.anim.rotate_to_middle);
        keypadClose.startAnimation(rcKeypadCloseAnimator);
        rcKeypadCloseAnimator.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                keypadClose.setVisibility(View.GONE);
                keypadOpen.setVisibility(View.VISIBLE);

                Animation rcKeypadOpenAnimator = AnimationUtils.loadAnimation(activity, R.anim.rotate_from_middle);
                keypadOpen.startAnimation(rcKeypadOpenAnimator);
                rcKeypadOpenAnimator.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        keypadClose.setEnabled(true);
                        keypadOpen.setEnabled(true);

                    }
                });

            }
        });

        Animation rcKeyPadAnimator = AnimationUtils.loadAnimation(activity, R.anim.rotate_to_middle);
        findViewById(R.id.rc_number_area).startAnimation(rcKeyPadAnimator);
        rcKeyPadAnimator.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                findViewById(R.id.rc_number_area).setVisibility(View.GONE);
                findViewById(R.id.rc_hot_key_area).setVisibility(View.VISIBLE);

                Animation rcHotKeyAnimator = AnimationUtils.loadAnimation(activity, R.anim.rotate_from_middle);
                findViewById(R.id.rc_hot_key_area).startAnimation(rcHotKeyAnimator);

            }
        });

    }

    /**
     * Mirror of startRC2016KeypadHideAnimation: keypadOpen flips out and keypadClose in, while the
     * hot key area is replaced by the number area; both toggles are disabled until the flip
     * finishes.
     */
    private void startRC2016KeypadShowAnimation() {

        keypadClose.setEnabled(false);
        keypadOpen.setEnabled(false);

        Animation rcKeypadOpenAnimator = AnimationUtils.loadAnimation(activity, R.anim.rotate_to_middle);
        keypadOpen.startAnimation(rcKeypadOpenAnimator);
        rcKeypadOpenAnimator.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                keypadClose.setVisibility(View.VISIBLE);
                keypadOpen.setVisibility(View.GONE);

                Animation rcKeypadCloseAnimator = AnimationUtils.loadAnimation(activity, R.anim.rotate_from_middle);
                keypadClose.startAnimation(rcKeypadCloseAnimator);
                rcKeypadCloseAnimator.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        keypadClose.setEnabled(true);
                        keypadOpen.setEnabled(true);

                    }
                });

            }
        });

        Animation rcHotKeyAnimator = AnimationUtils.loadAnimation(activity, R.anim.rotate_to_middle);
        findViewById(R.id.rc_hot_key_area).startAnimation(rcHotKeyAnimator);
        rcHotKeyAnimator.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                findViewById(R.id.rc_number_area).setVisibility(View.VISIBLE);
                findViewById(R.id.rc_hot_key_area).setVisibility(View.GONE);

                Animation rcKeyPadAnimator = AnimationUtils.loadAnimation(activity, R.anim.rotate_from_middle);
                findViewById(R.id.rc_number_area).startAnimation(rcKeyPadAnimator);
            }
        });
    }

    /**
     * Runs one shared rc_annimation_voice_header_fade_in animation on the power area, navigation
     * panel, voice buttons and play controls when a hold starts; the extra button is included only
     * when supported, and the second power button only on 2016 tablets.
     */
    private void startHeaderFadeAnimation() {
        logger.entering(CLASS_NAME, "startHeaderFadeAnimation");

        Animation voiceHeaderAnimation = AnimationUtils.loadAnimation(activity,
                R.anim.rc_annimation_voice_header_fade_in);
        voiceHeaderAnimation.setStartOffset(0);

        findViewById(R.id.rc_power_area).startAnimation(voiceHeaderAnimation);

        if (is2016Tv && CompatibilityUtils.isTablet()) {
            findViewById(R.id.rc_power_button_1).startAnimation(voiceHeaderAnimation);
        }
        findViewById(R.id.rc_navigation_panel).startAnimation(voiceHeaderAnimation);
        voiceReturnBtn.startAnimation(voiceHeaderAnimation);

        if (MultiScreenController.getInstance().getExtraButtonSupport()) {
            voiceExtraBtn.startAnimation(voiceHeaderAnimation);
        }

        voiceSmartHubBtn.startAnimation(voiceHeaderAnimation);
        voiceMicBtn.startAnimation(voiceHeaderAnimation);

        findViewById(R.id.rc_play_control).startAnimation(voiceHeaderAnimation);

        logger.exiting(CLASS_NAME, "startHeaderFadeAnimation");
    }

    /**
     * Reverses the header fade for the return button only, with a 167 ms start offset;
     * removeAllAnimation reverses the other header views. Called from both onVoiceRelease and
     * removeAllAnimation.
     */
    private void endHeaderFadeAnimation() {
        logger.entering(CLASS_NAME, "endHeaderFadeAnimation");

        Animation voiceHeaderAnimation = AnimationUtils.loadAnimation(activity,
                R.anim.rc_annimation_voice_header_fade_out);
        voiceHeaderAnimation.setStartOffset(167);

        voiceReturnBtn.startAnimation(voiceHeaderAnimation);

        logger.exiting(CLASS_NAME, "endHeaderFadeAnimation");

    }

    /**
     * Fades out whichever of the tap panel or the channel/volume area is visible right now, plus
     * the number area on tablets, and hides that same view when the fade ends.
     */
    private void startCHVOLAREAFadeAnimation() {

        logger.entering(CLASS_NAME, "startCHVOLAREAFadeAnimation");

        Animation voiceHeaderAnimation = AnimationUtils.loadAnimation(activity,
                R.anim.rc_animation_vol_ch_area_fade_in);
        voiceHeaderAnimation.setStartOffset(0);

        if (voiceTapArea.getVisibility() == View.VISIBLE) {
            logger.fine(("View.VISIBLE"));
            voiceTapArea.clearAnimation();
            voiceTapArea.startAnimation(voiceHeaderAnimation);
        } else {
            logger.fine(("not View.VISIBLE"));
            voiceChVolArea.clearAnimation();
            voiceChVolArea.startAnimation(voiceHeaderAnimation);
        }

        if (CompatibilityUtils.isTablet()) {
            findViewById(R.id.rc_number_area).startAnimation(voiceHeaderAnimation);
        }

        //Hide View while animation is done
        voiceHeaderAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // Visibility is checked again when the fade ends and still picks the tap panel
                // first, so the view hidden is the one that is visible at that moment.
                if (voiceTapArea.getVisibility() == View.VISIBLE) {
                    // if one tap is open then set oneTap to gone
                    voiceTapArea.setVisibility(View.GONE);
                } else {
                    // otherwise hide the channel/volume area
                    voiceChVolArea.setVisibility(View.GONE);
                }

                if (CompatibilityUtils.isTablet()) {
                    findViewById(R.id.rc_number_area).clearAnimation();
                    findViewById(R.id.rc_number_area).setVisibility(View.GONE);
                }

            }
        });

        logger.exiting(CLASS_NAME, "startCHVOLAREAFadeAnimation");
    }

    /**
     * Shows the channel/volume area again and plays the fade_out resource on it, and on the number
     * area for tablets; the tap panel is not touched here.
     */
    private void endCHVOLAREAFadeAnimation() {

        logger.entering(CLASS_NAME, "endCHVOLAREAFadeAnimation");

        Animation voiceHeaderAnimation = AnimationUtils.loadAnimation(activity,
                R.anim.rc_animation_vol_ch_area_fade_out);
        voiceHeaderAnimation.setStartOffset(0);

        voiceChVolArea.setVisibility(View.VISIBLE);
        voiceChVolArea.startAnimation(voiceHeaderAnimation);

        if (CompatibilityUtils.isTablet()) {
            findViewById(R.id.rc_number_area).startAnimation(voiceHeaderAnimation);
        }

        logger.exiting(CLASS_NAME, "endCHVOLAREAFadeAnimation");
    }

    /**
     * The 167 ms start offset matches endHeaderFadeAnimation, so "look at TV" appears as the
     * return button starts to fade back.
     */
    private void startLookAtTVFadeAnimation() {

        logger.entering(CLASS_NAME, "startLookAtTVFadeAnimation");

        Animation voiceHeaderAnimation = AnimationUtils.loadAnimation(activity,
                R.anim.rc_animation_look_at_tv_screen_fade);
        voiceHeaderAnimation.setStartOffset(167);

        lookAtTV.clearAnimation();
        lookAtTV.setVisibility(View.VISIBLE);
        lookAtTV.startAnimation(voiceHeaderAnimation);

        logger.exiting(CLASS_NAME, "startLookAtTVFadeAnimation");

    }

    /**
     * Disables the toolbar, power, return, smart hub, extra and playback buttons, then the
     * channel/volume group; the mic button is left out, so the held button stays enabled.
     */
    private void disableAllButton() {
        logger.entering(CLASS_NAME, "disableAllButton");

        findViewById(R.id.back).setEnabled(false);
        findViewById(R.id.rc_power_button_1).setEnabled(false);
        findViewById(R.id.more).setEnabled(false);

        voiceReturnBtn.setEnabled(false);
        voiceSmartHubBtn.setEnabled(false);

        if (MultiScreenController.getInstance().getExtraButtonSupport()) {
            voiceExtraBtn.setEnabled(false);
        }

        findViewById(R.id.rc_rewind).setEnabled(false);
        findViewById(R.id.rc_pause).setEnabled(false);
        findViewById(R.id.rc_play).setEnabled(false);
        findViewById(R.id.rc_forward).setEnabled(false);

        disableAllChVolBtn();

        logger.exiting(CLASS_NAME, "disableAllButton");
    }

    /**
     * Disables volume, mute and channel controls; the keypad toggles are included only when the
     * device is not a tablet.
     */
    private void disableAllChVolBtn() {
        logger.entering(CLASS_NAME, "disableAllChVolBtn");
        findViewById(R.id.rc_volume_plus).setEnabled(false);
        findViewById(R.id.rc_volume_minus).setEnabled(false);
        findViewById(R.id.rc_mute).setEnabled(false);
        findViewById(R.id.rc_channel_up).setEnabled(false);
        findViewById(R.id.rc_channel_number).setEnabled(false);
        findViewById(R.id.rc_channel_down).setEnabled(false);
        if (!CompatibilityUtils.isTablet()) {
            findViewById(R.id.btn_keypad_close).setEnabled(false);
            findViewById(R.id.btn_keypad_open).setEnabled(false);
        }
        logger.exiting(CLASS_NAME, "disableAllChVolBtn");
    }

    /**
     * Counterpart of disableAllButton, except that the mic is re-enabled only when is2016Tv is
     * true.
     */
    private void enableAllButton() {
        logger.entering(CLASS_NAME, "enableAllButton");

        findViewById(R.id.back).setEnabled(true);
        findViewById(R.id.rc_power_button_1).setEnabled(true);
        findViewById(R.id.more).setEnabled(true);

        voiceReturnBtn.setEnabled(true);
        voiceSmartHubBtn.setEnabled(true);

        if (is2016Tv) {
            voiceMicBtn.setEnabled(true);
        }

        if (MultiScreenController.getInstance().getExtraButtonSupport()) {
            voiceExtraBtn.setEnabled(true);
        }

        findViewById(R.id.rc_rewind).setEnabled(true);
        findViewById(R.id.rc_pause).setEnabled(true);
        findViewById(R.id.rc_play).setEnabled(true);
        findViewById(R.id.rc_forward).setEnabled(true);

        enableAllChVolBtn();

        logger.exiting(CLASS_NAME, "enableAllButton");

    }

    /**
     * Counterpart of disableAllChVolBtn, with the same exception of the keypad toggles on tablets.
     */
    private void enableAllChVolBtn() {

        logger.entering(CLASS_NAME, "enableAllChVolBtn");

        findViewById(R.id.rc_volume_plus).setEnabled(true);
        findViewById(R.id.rc_volume_minus).setEnabled(true);
        findViewById(R.id.rc_mute).setEnabled(true);
        findViewById(R.id.rc_channel_up).setEnabled(true);
        findViewById(R.id.rc_channel_number).setEnabled(true);
        findViewById(R.id.rc_channel_down).setEnabled(true);

        if (!CompatibilityUtils.isTablet()) {
            findViewById(R.id.btn_keypad_close).setEnabled(true);
            findViewById(R.id.btn_keypad_open).setEnabled(true);
        }

        logger.exiting(CLASS_NAME, "enableAllChVolBtn");

    }

    /**
     * Resumes the indicator before making it visible, then runs the
     * rc_animation_voice_hold_area_fade_out resource on both the speak-now view and the indicator.
     */
    private void startVoiceHoldAreaFadeAnnimation() {
        logger.entering(CLASS_NAME, "startVoiceHoldAreaFadeAnnimation");

        Animation voiceHeaderAnimation = AnimationUtils.loadAnimation(activity,
                R.anim.rc_animation_voice_hold_area_fade_out);
        voiceHeaderAnimation.setStartOffset(0);

        speakNow.startAnimation(voiceHeaderAnimation);

        mIndicatorView.onResume();
        mIndicatorView.setVisibility(View.VISIBLE);
        mIndicatorView.clearAnimation();
        mIndicatorView.startAnimation(voiceHeaderAnimation);

        logger.exiting(CLASS_NAME, "startVoiceHoldAreaFadeAnnimation");
    }

    /**
     * Plays the hold-area fade_in resource on the speak-now view and the indicator, and makes both
     * INVISIBLE when it ends.
     */
    private void endVoiceHoldAreaFadeAnnimation() {
        logger.entering(CLASS_NAME, "endVoiceHoldAreaFadeAnnimation");

        Animation voiceHeaderAnimation = AnimationUtils.loadAnimation(activity,
                R.anim.rc_animation_voice_hold_area_fade_in);
        voiceHeaderAnimation.setStartOffset(0);

        speakNow.startAnimation(voiceHeaderAnimation);
        mIndicatorView.startAnimation(voiceHeaderAnimation);
        voiceHeaderAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mIndicatorView.setVisibility(View.INVISIBLE);
                speakNow.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        logger.exiting(CLASS_NAME, "endVoiceHoldAreaFadeAnnimation");
    }

    /**
     * Reuses the channel/volume fade_in resource with its duration set to 300 ms; when it ends the
     * panel is made INVISIBLE and its animation cleared, so the last animation frame does not stay
     * on screen.
     */
    private void endLookAtAreaAnimation() {

        logger.entering(CLASS_NAME, "endLookAtAreaAnimation");

        Animation voiceLookAtTVAnimation = AnimationUtils.loadAnimation(activity,
                R.anim.rc_animation_vol_ch_area_fade_in);
        voiceLookAtTVAnimation.setStartOffset(0);
        voiceLookAtTVAnimation.setDuration(300);
        lookAtTV.startAnimation(voiceLookAtTVAnimation);

        voiceLookAtTVAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                lookAtTV.setVisibility(View.INVISIBLE);
                lookAtTV.clearAnimation();
            }
        });

        logger.exiting(CLASS_NAME, "endLookAtAreaAnimation");

    }

    /**
     * Displays the Power off dialog
     *
     * @param tag the tag
     */
    public void showPowerOffDialog(String tag) {
        MessageDialog messageDialog = new MessageDialog();
        messageDialog.title(R.string.COM_TV_SID_CMD_POWER_OFF_ABBR_11);
        messageDialog.message(R.string.MAPP_SID_TURN_OFF_TV_DEVICE_DISCONNECTED);
        messageDialog.positiveButton(R.string.COM_SID_OK);
        messageDialog.negativeButton(R.string.COM_SID_CANCEL);
        messageDialog.show(activity.getFragmentManager(), tag);
    }

    /**
     * Show the rc menu
     */
    private void showRcMenu() {

        if (isRcMenuDisplayed()) {
            rcMenuPopup.dismiss();
        } else {
            LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = layoutInflater.inflate(R.layout.multimedia_sorting_popup, null);

            rcMenuPopup = new PopupWindow(popupView,
                    ResourceUtils.getDimension(CompatibilityUtils.isPhone() ? R.dimen.dimen_154dp_w : R.dimen.dimen_227dp_w),
                    WindowManager.LayoutParams.WRAP_CONTENT);

            // A background drawable on the popup, even a transparent one, lets outside touches
            // close it on all platform versions.
            rcMenuPopup.setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(
                    android.R.color.transparent)));

            rcMenuPopup.setOutsideTouchable(true);

            rcMenuPopup.setTouchInterceptor(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // An outside touch that lands on the More button is consumed, so the popup
                    // stays open and the button's own click closes it through showRcMenu;
                    // otherwise the outside touch would close it and the click would open it
                    // again.
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE && isTouchOnMoreButton(event)) {
                        return true;
                    }

                    return false;
                }
            });

            ListView listView = (ListView) popupView.findViewById(R.id.multi_media_sorting_popup_list);

            // is2016Tv selects which option array fills the list; its row order has to follow the
            // RC_ position constants.
            String[] menuOptions = is2016Tv ? ResourceUtils.getStringArray(R.array.remote_2016_menu_options)
                    : ResourceUtils.getStringArray(R.array.remote_menu_options);

            popupAdapter = new RemoteMenuListAdapter(activity, R.layout.remote_menu_list_item,
                    R.id.multi_media_popup_item_text, R.id.multi_media_popup_item_check_box, menuOptions).setCallback(
                    new RemoteMenuListAdapter.SortingPopupCallback() {

                        @Override
                        public void onSelected(int position) {

                            // Positions past RC_GUIDE leave id at 0, and that value is still sent.
                            int id = 0x0;

                            switch (position) {
                                case RC_SOURCE:
                                    id = R.id.rc_source;
                                    break;

                                case RC_SETTINGS:
                                    id = R.id.rc_menu;
                                    break;

                                case RC_CH_LIST:
                                    id = R.id.rc_channel_list;
                                    break;
                                case RC_GUIDE:
                                    id = R.id.rc_guide;
                                    break;

                                default:
                                    break;
                            }

                            // The controller type picks the send path: EmpMsf controllers get a
                            // CLICK key operation and AppCore controllers get sendCommandDirectly
                            // with 0. For any other controller nothing is sent, but the popup is
                            // still dismissed.
                            if (activity.getController() instanceof RemoteControlControllerEmpMsf) {
                                ((RemoteControlControllerEmpMsf) activity.getController()).sendRemoteControlKey(id,
                                        KeyOperation.CLICK);
                            } else if (activity.getController() instanceof RemoteControlControllerAppCore) {
                                ((RemoteControlControllerAppCore) activity.getController()).sendCommandDirectly(id, 0);
                            }

                            rcMenuPopup.dismiss();
                        }
                    });
            listView.setAdapter(popupAdapter);
            showPopup();
        }
    }

    /**
     * Tests whether the touch's raw screen point lies inside the More button's on-screen
     * rectangle. x is checked against the left edge plus getWidth and y against the top plus
     * getHeight, with the far edges excluded. For example, a button at (600, 40) that is 80 wide
     * and 60 high contains (620, 70) but not (680, 70).
     */
    public boolean isTouchOnMoreButton(MotionEvent event) {

        int width = more.getHeight();
        int height = more.getWidth();

        int[] coordinates = new int[2];
        more.getLocationOnScreen(coordinates);

        float eventx = event.getRawX();
        float eventy = event.getRawY();

        return eventx >= coordinates[0] && eventx < coordinates[0] + height && eventy >= coordinates[1]
                && eventy < coordinates[1] + width;

    }

    /**
     * Show the popup on the upper right corner.
     */
    private void showPopup() {

        if (CompatibilityUtils.isPhone()) {

            int x = ResourceUtils.getDimension(R.dimen.dimen_4dp_w);
            int y = ResourceUtils.getDimension(R.dimen.dimen_40dp_h);

            rcMenuPopup.showAtLocation((RelativeLayout) findViewById(R.id.rc_main_layout), Gravity.TOP
                    | Gravity.END, x, y);
        } else {
            int x;

            if (ResourceUtils.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                x = ResourceUtils.getDimension(R.dimen.dimen_20dp_w);
            } else {
                x = ResourceUtils.getDimension(R.dimen.dimen_20dp_w);
            }

            int y = ResourceUtils.getDimension(R.dimen.dimen_82dp_h);

            rcMenuPopup.showAtLocation((View) findViewById(R.id.rc_remote_layout), Gravity.TOP | Gravity.END, x, y);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // Labels are re-applied after a configuration change, and an open menu is closed and
        // rebuilt so it picks up the new size and position.
        super.onConfigurationChanged(newConfig);

        applyLocalisation();

        if (isRcMenuDisplayed()) {
            rcMenuPopup.dismiss();
            showRcMenu();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending mRunnable so it cannot touch views after the screen is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Apply localisation.
     */
    private void applyLocalisation() {
        ((TextView) findViewById(R.id.rc_volume_text)).setText(R.string.COM_TV_SID_VOL_CAPITAL);
        ((TextView) findViewById(R.id.rc_channel_number)).setText(R.string.COM_TV_SID_CH_CAPITAL);
        ((TextView) findViewById(R.id.tv_more)).setText(R.string.COM_TV_SID_MORE);

        // On a 2016 TV with voice support the extra button is the voice-layout button. Otherwise
        // it is the rc_extra view from the non-voice row.
        if (is2016Tv && MultiScreenController.getInstance().isVoiceSupported()
                && MultiScreenController.getInstance().getExtraButtonSupport()) {
            voiceExtraBtn.setBackground(
                    activity.getResources().getDrawable(CompatibilityUtils.isPhone() ?
                            R.drawable.sv_remote_extra_16_selector : R.drawable.sv_remote_extra_16_tab_selector));
        } else if (MultiScreenController.getInstance().getExtraButtonSupport()) {
            findViewById(R.id.rc_extra).setBackground(
                    activity.getResources().getDrawable(CompatibilityUtils.isPhone() ?
                            R.drawable.sv_remote_extra_16_selector : R.drawable.sv_remote_extra_16_tab_selector));
        }
    }

    /**
     *
     * @return true if the remote menu is shown to user
     */
    public boolean isRcMenuDisplayed() {
        // Checks for null because the popup only exists after the first showRcMenu.
        return rcMenuPopup != null && rcMenuPopup.isShowing();
    }

    public void hideRcMenu() {
        // rcMenuPopup is null until showRcMenu has opened the menu once, so call this only after
        // that, for example when isRcMenuDisplayed returns true.
        rcMenuPopup.dismiss();
    }
}
