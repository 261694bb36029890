/*
 * Shows a text box and the soft keyboard so the user can type text to send to the connected
 * device. The activity places its ITextInput callback in the textInput field so outside code can
 * show the keyboard, replace the text or close the screen. The Done button normalizes the typed
 * text and sends it through the device's DMRProvider. textInputScreenShowing and appInBackground,
 * kept by the lifecycle methods, decide when the keyboard may be shown and whether dismissal may
 * run.
 */
package com.samsung.multiscreen.msf20.activities;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;

import com.samsung.multiscreen.RemoteControl;
import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.multiscreen.devices.Device;
import com.samsung.multiscreen.msf20.multiscreen.devices.DeviceManager;
import com.samsung.multiscreen.msf20.multiscreen.providers.DMRProvider;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.views.RCEditText;
import com.samsung.multiscreen.msf20.views.ResourceUtils;
import com.samsung.smartview.CallBackArgs;
import com.samsung.smartview.service.common.AppCache;
import com.sec.android.app.qwertyremocon.rccore.TVINFO;

import java.text.Normalizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * TextInputActivity class to handle popup on text input request.
 */
public class TextInputActivity extends BaseActivity implements View.OnClickListener {

    public static final String IME_SYNCED_SUPPORT = "ImeSyncedSupport";
    private static final String TAG = TextInputActivity.class.getName();
    private static final String EMPTY_STRING = "";
    /**
     * Taken from DeviceManager.getInstance() in onCreate, so the callback and performDone must not
     * run before onCreate.
     */
    DeviceManager deviceManager;
    /**
     * Set at the end of onCreate and cleared on the first dismissal, so dismissTextInput closes
     * the screen only once.
     */
    private boolean textInputScreenShowing = false;
    /**
     * Tracks onPause and onResume. While true, no focus or keyboard request is made and
     * dismissTextInput does nothing.
     */
    private boolean appInBackground = false;
    // IME VAR
    private RCEditText rcInputArea;
    private Button rcKeyPadDone;
    private ImageView rcDeleteTextInput, rcKeyPadCloseButton;
    /**
     * Last text received from the device, kept only until it is copied into the input area.
     */
    private String syncText;
    /**
     * Callback object
     */
    private ITextInput iTextInput = new ITextInput() {


        @Override
        public void showInputKeyPad(final RemoteControl.InputType inputType) {
            showSoftInput(inputType);
        }

        @Override
        public void textInputSync(final Object params, final RemoteControl.InputType inputType) {

            // The keyboard mode is set before the text is copied in.
            showSoftInput(inputType);
            // A null payload means no text, so the input area is cleared.
            if (params == null) {
                syncInputText(EMPTY_STRING);
            } else if (deviceManager.isConnected() && deviceManager.getConnectedDevice() != null) {


                Device connectedDevice = deviceManager.getConnectedDevice();
                // The payload type depends on the connected device: with a model-year field below
                // 4 the text is in CallBackArgs._param3, otherwise it is the key string of the
                // AppCache keyboard parameters. Without DMR device info nothing is copied and only
                // a log line is written.
                if (connectedDevice.getDeviceInfo(DMRProvider.class) != null) {
                    if (((TVINFO) connectedDevice.getDeviceInfo(DMRProvider.class).getDeviceService()
                            .getService()).m_nModelYear < 4) {
                        syncText = ((CallBackArgs) params)._param3;
                    } else {
                        syncText = ((AppCache) params).getCachedKeyBoardParams().getKeyString();
                    }
                    syncInputText(syncText);
                } else {
                    Log.i(TAG, "Device Info is null");
                }
            }
        }

        @Override
        public void hideRcKeypad() {
            dismissTextInput();
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(TAG, "onCreate");
        setContentView(R.layout.text_input_view);
        deviceManager = DeviceManager.getInstance();
        // Registers this screen's callback, so requests for the keyboard, text sync or closing
        // reach this activity; onDestroy sets it back to null.
        textInput = iTextInput;
        initTextInputView();
        // Without any extras no keyboard request is made here. With extras, an "InputType" of
        // "password" in any letter case gives a masked field, and any other or missing value gives
        // plain text.
        final Bundle mBundle = getIntent().getExtras();
        if (mBundle != null) {
            final String inputType = mBundle.getString("InputType");
            if (inputType != null) {
                if (inputType.equalsIgnoreCase("password")) {
                    showSoftInput(RemoteControl.InputType.Password);
                } else {
                    showSoftInput(RemoteControl.InputType.Default);
                }
            } else {
                showSoftInput(RemoteControl.InputType.Default);
            }
        }
        textInputScreenShowing = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        appInBackground = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        appInBackground = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.v(TAG, "onDestroy");
        // Clears the callback and the shared flag, so nothing is sent to a destroyed screen.
        textInput = null;
        mTextInputActivity.set(false);
        textInputScreenShowing = false;
    }

    @Override
    public void onClick(final View v) {
        // No op
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    protected void initTextInputView() {

        rcInputArea = findViewById(R.id.rc_input_area);
        rcInputArea.setTypeface(ResourceUtils.get600TypeFace());
        rcKeyPadDone = findViewById(R.id.btn_done);
        rcKeyPadDone.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Registers the callback again before sending.
                        textInput = iTextInput;
                        performDone(rcInputArea.getText().toString());
                    }
                });

        rcKeyPadCloseButton = findViewById(R.id.rc_keypad_close);
        rcKeyPadCloseButton.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        dismissTextInput();
                    }
                });

        rcInputArea.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
                return false;
            }
        });

        // Pressing back inside the text box goes through dismissTextInput, which also hides the
        // keyboard and clears the text; returning false leaves the key event to the default
        // handling.
        rcInputArea.setOnBackPressedListener(new RCEditText.OnBackPressedListener() {
            @Override
            public boolean onBackPressed() {
                dismissTextInput();
                return false;
            }
        });

        rcDeleteTextInput = findViewById(R.id.rc_input_del);
        rcDeleteTextInput.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        clearInputText();
                    }
                });
    }

    /**
     * IME methods
     *
     * @param inputType
     */
    private void showSoftInput(final RemoteControl.InputType inputType) {
        // The input type is always applied, even in the background, so the mode is correct once
        // the screen returns to the front.
        if (inputType == RemoteControl.InputType.Password) {
            rcInputArea.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            rcInputArea.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        if (!appInBackground) {
            rcInputArea.requestFocus();
            final InputMethodManager imm;
            imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
        }
    }

    private void syncInputText(final String syncText) {
        rcInputArea.setText(syncText);
        // Puts the cursor after the last character so the user keeps typing at the end.
        rcInputArea.setSelection(rcInputArea.length());
    }

    private void clearInputText() {
        rcInputArea.setText(EMPTY_STRING);
    }

    private void dismissTextInput() {
        Log.v(TAG, "dismissTextInput ENTRY textInputScreenShowing " + textInputScreenShowing);
        // Also blocks a second dismissal: the flag is cleared before onBackPressed, whose default
        // behavior finishes the activity.
        if (textInputScreenShowing && !appInBackground) {
            hideSoftInput();
            textInputScreenShowing = false;
            onBackPressed();
        }
    }

    private void hideSoftInput() {
        final InputMethodManager imm = (InputMethodManager) getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(rcInputArea.getWindowToken(), 0);
        // Focus is dropped and the text cleared, so text typed on the closing screen is not kept.
        rcInputArea.setFocusableInTouchMode(false);
        rcInputArea.setFocusable(false);
        rcInputArea.clearFocus();
        clearInputText();
    }

    /**
     * IME methods
     */
    private void performDone(final String inputTextStr) {
        Log.d(TAG, "performDone length " + inputTextStr.length());
        // NFKC replaces compatibility forms with their plain form before matching. Every match of
        // the pattern is then removed, so the string sent can be shorter than the text typed, as
        // the two logged lengths show.
        String normalizedInputString = Normalizer.normalize(inputTextStr, Normalizer.Form.NFKC);
        final Pattern unicodeOutliers = Pattern.compile(
                "[\ud83d\udc00-\ud83d\ude4f]|[\ud83c\udf00-\ud83c\udfff]|[\ud83d\ude80-\ud83d\udeff]|" + "\\u2B07|\\u2B06|\\u2B05|\\u2934|\\u2935|\\u263A", Pattern.UNICODE_CASE
                        | Pattern.CASE_INSENSITIVE);
        final Matcher unicodeOutlierMatcher = unicodeOutliers.matcher(normalizedInputString);
        normalizedInputString = unicodeOutlierMatcher.replaceAll(EMPTY_STRING);
        // The text is sent only while a device is connected and offers a DMRProvider; otherwise
        // the normalized text is discarded.
        if (deviceManager.isConnected() && deviceManager.getConnectedDevice().hasProvider(DMRProvider.class)) {
            Log.d(TAG, "performDone normalized length " + normalizedInputString.length());
            deviceManager.getConnectedDevice().getProvider(DMRProvider.class)
                    .sendData(normalizedInputString);
            // After each send the provider is asked whether sync is supported, with
            // IME_SYNCED_SUPPORT as the key.
            deviceManager.getConnectedDevice().getProvider(DMRProvider.class)
                    .isSyncSupported(IME_SYNCED_SUPPORT);
        }
    }

    /**
     * Requests and response interface
     */
    public interface ITextInput {


        /**
         * Implemented by iTextInput. showInputKeyPad sets the keyboard mode and shows the keyboard
         * when the screen is in the foreground.
         */
        void showInputKeyPad(RemoteControl.InputType inputType);

        /**
         * syncValue is null to clear the field; otherwise it is a CallBackArgs or an AppCache,
         * depending on the connected device.
         */
        void textInputSync(Object syncValue, RemoteControl.InputType inputType);

        void hideRcKeypad();
    }
}
