/*
 * Collects a four-digit pairing PIN for the device passed to newInstance and sends it through that
 * device's DMRProvider. initializeView wires the four inputs: a text watcher advances focus as
 * each digit arrives, a key listener steps back on backspace, a focus listener clears a filled
 * field when it is focused again, and the editor action assembles and sends the PIN. Results come
 * back through the PinParingListener callbacks, which show messages or close the dialog. The
 * donePressed flag is shared by the timeout runnable, those callbacks and onDismiss, and it
 * decides whether closing the dialog cancels pairing on the provider.
 */
package com.samsung.multiscreen.msf20.fragments;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.activities.MainActivity;
import com.samsung.multiscreen.msf20.multiscreen.connection.IConnectionManager;
import com.samsung.multiscreen.msf20.multiscreen.connection.PinParingListener;
import com.samsung.multiscreen.msf20.multiscreen.devices.Device;
import com.samsung.multiscreen.msf20.multiscreen.providers.DMRProvider;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.views.ResourceUtils;
import com.samsung.multiscreen.util.RunUtil;

public class PinDialog extends DialogFragment implements PinParingListener {

    private static final String TAG = PinDialog.class.getSimpleName();
    /**
     * Static, so every instance shares it. newInstance must set it before the dialog resumes;
     * otherwise onResume shows the timeout toast and closes the dialog.
     */
    static Device deviceToConnect;
    Handler handler;
    private View view;
    private Activity mActivity;
    private EditText mInput1;
    private EditText mInput2;
    private EditText mInput3;
    private EditText mInput4;
    private InputsTextWatcher mInputWatcher1;
    private InputsTextWatcher mInputWatcher2;
    private InputsTextWatcher mInputWatcher3;
    private InputsTextWatcher mInputWatcher4;
    /**
     * Set once a full PIN is sent. While it is set, the timeout does nothing and onDismiss skips
     * cancelling pairing on the provider. Every pairing event except ON_PAIRING_SUCCESS clears it
     * again.
     */
    private boolean donePressed = false;
    /**
     * Supplies the window token that hideKeyboard uses. It starts at the first input and follows
     * focus advances, field clears and clearAllInput.
     */
    private EditText focusedView;
    private TextView messageTextView;
    private Button okButton;
    //Pairing is cancelled if no PIN is sent within 60 seconds
    private int PIN_PAIRING_TIME_OUT = 60000;
    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // The dialog and view checks keep a late run from acting on a dialog that is already
            // gone. The run also does nothing while a sent PIN awaits its result.
            if (!donePressed && PinDialog.this.getDialog() != null && PinDialog.this.getView() != null) {
                cancelPinpairing();
                Toast.makeText(mActivity, ResourceUtils.getString(R.string.PIN_PAIRING_TIME_OUT), Toast.LENGTH_SHORT).show();
            }
        }
    };
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // The null check is needed because an IME action can arrive without a KeyEvent.
            if ((actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                // Empty fields contribute "", so the digits 1, 2, (empty), 4 give "124". Its
                // length is 3, so the user is asked to fill every field.
                String pin = getText(mInput1) + getText(mInput2) + getText(mInput3) + getText(mInput4);
                if (pin.length() < 4) {
                    setMessageText("Enter all fields");
                } else {
                    donePressed = true;
                    // Fields are cleared before sending, so a rejected PIN leaves empty inputs
                    // with focus on the first field.
                    clearAllInput();
                    if (deviceToConnect.hasProvider(DMRProvider.class)) {
                        deviceToConnect.getProvider(DMRProvider.class).sendPinCode(pin);
                    }
                }
                // The event is consumed whether or not the PIN was complete, so the keyboard's
                // default done handling never runs.
                return true;
            }
            return false;
        }

        private String getText(EditText editText) {
            if (editText.getText() != null) {
                return editText.getText().toString();
            }
            return "";
        }
    };

    /**
     * Keeps the device in the static field; the returned fragment carries no arguments.
     */
    public static PinDialog newInstance(Device device) {
        deviceToConnect = device;
        return new PinDialog();
    }
    /**
     * Once a digit is entered, marks the field and moves focus to the next input
     */
    private final class InputsTextWatcher implements TextWatcher {
        private final View mInputView;
        private InputsTextWatcher(final View editText) {
            mInputView = editText;
        }
        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            // No-Op Method
        }
        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            // No-Op Method
        }
        @Override
        public void afterTextChanged(final Editable s) {
            // Assumes the host activity is MainActivity; any other host fails at this cast.
            MainActivity mainActivity = (MainActivity) mActivity;
            switch (mInputView.getId()) {
                case R.id.pairing_pin_dialog_p1_input:
                    // Advances only on a real character. A lone "." is erased, and that erase
                    // re-enters this watcher with empty text, which is ignored.
                    if (!isEmptyText(mInput1.getText()) && !isDotInputted(mInput1)) {
                        mInput1.setBackground(mainActivity.getResources().getDrawable(R.drawable.remote_button_on));
                        mInput2.requestFocus();
                        focusedView = mInput2;
                    }
                    break;
                case R.id.pairing_pin_dialog_p2_input:
                    if (!isEmptyText(mInput2.getText()) && !isDotInputted(mInput2)) {
                        mInput2.setBackground(mainActivity.getResources().getDrawable(R.drawable.remote_button_on));
                        mInput3.requestFocus();
                        focusedView = mInput3;
                    }
                    break;
                case R.id.pairing_pin_dialog_p3_input:
                    if (!isEmptyText(mInput3.getText()) && !isDotInputted(mInput3)) {
                        mInput3.setBackground(mainActivity.getResources().getDrawable(R.drawable.remote_button_on));
                        mInput4.requestFocus();
                        focusedView = mInput4;
                    }
                    break;
                // The last field has no field to move to, so focus stays here.
                case R.id.pairing_pin_dialog_p4_input:
                    if (!isEmptyText(mInput4.getText()) && !isDotInputted(mInput4)) {
                        mInput4.setBackground(mainActivity.getResources().getDrawable(R.drawable.remote_button_on));
                    }
                    break;
            }
        }
        private boolean isDotInputted(EditText editText) {
            if (editText.getText().toString().equals(".")) {
                editText.setText("");
                return true;
            }
            return false;
        }
    }

    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Backspace in an empty field moves focus back one field. The focus listener then
            // clears that field if it is filled. For example, with "1", "2" and an empty third
            // field focused, one backspace focuses the second field and empties it.
            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                TextView focusedView = (TextView) v;
                if (isEmptyText(focusedView.getText())) {
                    switch (v.getId()) {
                        case R.id.pairing_pin_dialog_p2_input:
                            mInput1.requestFocus();
                            return true;
                        case R.id.pairing_pin_dialog_p3_input:
                            mInput2.requestFocus();
                            return true;
                        case R.id.pairing_pin_dialog_p4_input:
                            mInput3.requestFocus();
                            return true;
                    }
                } else if (v.getId() == R.id.pairing_pin_dialog_p4_input) {
                    mInput4.setText("");
                    mInput4.setBackground(((MainActivity) mActivity).getResources().getDrawable(R.drawable.remote_button));
                    return true;
                }
            }
            return false;
        }
    };

    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            EditText focusedView = (EditText) v;
            // Refocusing a filled field empties it and restores the unfilled background, so entry
            // resumes from that field.
            if (hasFocus && !isEmptyText(focusedView.getText())) {
                PinDialog.this.focusedView = focusedView;
                PinDialog.this.focusedView.setText("");
                PinDialog.this.focusedView.setBackground(((MainActivity) mActivity).getResources().getDrawable(R.drawable.remote_button));
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_DeviceDefault_Light);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.pin_activity, container, false);
        // initializeView also posts the timeout, so every view creation starts a fresh 60-second
        // limit.
        initializeView();
        return view;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A missing device means pairing cannot proceed, so the dialog reports a timeout and
        // closes instead of showing the keyboard.
        if (deviceToConnect != null) {

            mInput1.setFocusable(true);
            mInput1.setFocusableInTouchMode(true);
            mInput1.requestFocus();

            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
        } else {
            Toast.makeText(mActivity, ResourceUtils.getString(R.string.PIN_PAIRING_TIME_OUT), Toast.LENGTH_SHORT).show();
            cancelPinpairing();
        }
    }

    protected void initializeView() {
        //cancel pairing when the timeout expires
        handler = new Handler();
        // Runs 60 seconds after the view is built. Only onDismiss removes it.
        handler.postDelayed(timeoutRunnable, PIN_PAIRING_TIME_OUT);

        messageTextView = (TextView) view.findViewById(R.id.pairing_pin_invalid_pins);

        mInput1 = (EditText) view.findViewById(R.id.pairing_pin_dialog_p1_input);
        mInput2 = (EditText) view.findViewById(R.id.pairing_pin_dialog_p2_input);
        mInput3 = (EditText) view.findViewById(R.id.pairing_pin_dialog_p3_input);
        mInput4 = (EditText) view.findViewById(R.id.pairing_pin_dialog_p4_input);
        okButton = (Button) view.findViewById(R.id.btn_ok_error);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelPinpairing();
            }
        });
        //dot input checker and focus advance
        mInputWatcher1 = new InputsTextWatcher(mInput1);
        mInputWatcher2 = new InputsTextWatcher(mInput2);
        mInputWatcher3 = new InputsTextWatcher(mInput3);
        mInputWatcher4 = new InputsTextWatcher(mInput4);
        mInput1.addTextChangedListener(mInputWatcher1);
        mInput2.addTextChangedListener(mInputWatcher2);
        mInput3.addTextChangedListener(mInputWatcher3);
        mInput4.addTextChangedListener(mInputWatcher4);
        //Done button click listener
        mInput1.setOnEditorActionListener(editorActionListener);
        mInput2.setOnEditorActionListener(editorActionListener);
        mInput3.setOnEditorActionListener(editorActionListener);
        mInput4.setOnEditorActionListener(editorActionListener);
        //key input listener
        mInput2.setOnKeyListener(keyListener);
        mInput3.setOnKeyListener(keyListener);
        mInput4.setOnKeyListener(keyListener);
        //clear a filled field when it gains focus
        mInput1.setOnFocusChangeListener(focusChangeListener);
        mInput2.setOnFocusChangeListener(focusChangeListener);
        mInput3.setOnFocusChangeListener(focusChangeListener);
        mInput4.setOnFocusChangeListener(focusChangeListener);

        // Any focusedView already set is kept; otherwise hideKeyboard starts from the first input.
        if (focusedView == null) {
            focusedView = mInput1;
        }

        //Prev/Back button in title
        Button prevBtn = (Button) view.findViewById(R.id.pairing_pin_dialog_title_prev_btn);
        if (prevBtn != null) {
            prevBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.i(TAG, "close dialog");
                    cancelPinpairing();
                }
            });
        }
    }

    @Override
    public void onConnectionEvent(final Device device, final IConnectionManager.ConnectionEvent event) {
        Log.i(TAG, "event is " + event.toString());
        switch (event) {
            case ON_PAIRING_SUCCESS:
                hideKeyboard(mActivity);
                // Allows dismissal even after the activity has saved its state. donePressed stays
                // true, so onDismiss does not cancel the successful pairing.
                dismissAllowingStateLoss();
                break;
            case ON_PAIRING_CANCELLED:
                donePressed = false;
                break;
            // After too many attempts the inputs are locked, and the shown OK button becomes the
            // way out through cancelPinpairing.
            case ON_PAIRING_FAIL_MAX_TRY:
                donePressed = false;
                hideKeyboard(mActivity);
                setMessageText(mActivity.getResources().getString(R.string.MAPP_SID_ENTERED_INCORRECT_PIN_CHECK_PIN_AGAIN));
                okButton.setVisibility(View.VISIBLE);
                mInput1.setEnabled(false);
                mInput2.setEnabled(false);
                mInput3.setEnabled(false);
                mInput4.setEnabled(false);
                break;
            case ON_PAIRING_OTHER_DEVICE:
                donePressed = false;
                setMessageText(mActivity.getResources().getString(R.string.MAPP_SID_OTHER_DEVICE_TRYING_TO_CONNECT));
                break;
            case ON_PAIRING_TIMEOUT:
                donePressed = false;
                setMessageText(mActivity.getResources().getString(R.string.COM_MAPP_SID_PIN_ENTRY_TIME_LIMIT_EXPIRED));
                break;
            case ON_PAIRING_INCORRECT_PIN:
                donePressed = false;
                setMessageText(mActivity.getResources().getString(R.string.MAPP_SID_MIX_ENTERED_INCORRECT_PIN));
                break;
            case ON_PIN_PAIRING_AUTOCONNECT_NOT_SUCCESS:
                donePressed = false;
                hideKeyboard(mActivity);
                // donePressed was cleared just before, so the resulting onDismiss cancels pairing
                // on the provider.
                dismiss();
        }
    }

    @Override
    public void onIncorrectPin(int tryCount) {
        Log.d(TAG, "onIncorrectPin");
        Log.d(TAG, "Try count : " + tryCount);
        donePressed = false;
        String tryMessage = mActivity.getResources().getString(R.string.MAPP_SID_MIX_ENTERED_INCORRECT_PIN);
        int enterLine = tryMessage.indexOf("\n");
        StringBuilder sb = new StringBuilder(tryMessage);
        // Inserts the attempt count just before the character that precedes the first line break.
        // For "Wrong PIN.\nRetry" with tryCount 2, the newline is at index 10 and the insertion is
        // at 9, giving "Wrong PIN (2/5).\nRetry". The total of 5 is fixed here.
        sb.insert(enterLine - 1, " (" + tryCount + "/5)");
        setMessageText(sb.toString());
    }

    private void clearAllInput() {
        // Clearing text fires each field's watcher, but empty text makes those watchers do
        // nothing, so focus ends on the first field as set below.
        mInput4.setText("");
        mInput4.setBackground(((MainActivity) mActivity).getResources().getDrawable(R.drawable.remote_button));
        mInput3.setText("");
        mInput3.setBackground(((MainActivity) mActivity).getResources().getDrawable(R.drawable.remote_button));
        mInput2.setText("");
        mInput2.setBackground(((MainActivity) mActivity).getResources().getDrawable(R.drawable.remote_button));
        mInput1.setText("");
        mInput1.setBackground(((MainActivity) mActivity).getResources().getDrawable(R.drawable.remote_button));
        mInput1.requestFocus();
        focusedView = mInput1;
    }

    private boolean isEmptyText(CharSequence text) {
        return text.length() == 0;
    }

    private void setMessageText(final CharSequence text) {
        RunUtil.runOnUI(new Runnable() {
            @Override
            public void run() {
                messageTextView.setText(text);
            }
        });
    }

    public void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Relies on focusedView, which initializeView always assigns before this can run from the
        // dialog.
        imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        hideKeyboard(mActivity);
        if (handler != null) {
            // Stops the pending timeout so it cannot fire after the dialog is gone.
            handler.removeCallbacks(timeoutRunnable);
        }
        // Pairing is cancelled on the provider only when no PIN is awaiting a result, or when an
        // event has already cleared the flag.
        if (!donePressed && deviceToConnect != null) {
            if (deviceToConnect.hasProvider(DMRProvider.class)) {
                deviceToConnect.getProvider(DMRProvider.class).cancelPinPairing();
            }
        }
    }

    void cancelPinpairing() {
        // Clearing the flag makes the onDismiss triggered below cancel pairing on the provider.
        donePressed = false;
        hideKeyboard(mActivity);
        if (getDialog() != null) {
            getDialog().dismiss();
        }
    }
}
