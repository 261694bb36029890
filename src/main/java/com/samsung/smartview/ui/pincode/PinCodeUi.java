/*
 * Collects a PIN through four EditText boxes and returns it to the calling activity. Typing into a
 * box moves focus forward, and pressing delete on an empty box moves focus back. The done or enter
 * action joins the four boxes and, once they hold four characters, sets RESULT_OK with the PIN and
 * finishes. focusedView is shared by every listener and decides which box gets the soft keyboard.
 * The keyboard is shown or hidden only after setInputManager has supplied a manager.
 */
package com.samsung.smartview.ui.pincode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.samsung.smartview.ExtraParamNames;
import com.samsung.smartview.app.CompanionActivity;
import com.samsung.smartview.kpi.KpiService;
import com.samsung.smartview.kpi.SmartViewConstants;
import com.samsung.smartview.ui.BaseUI;
import com.samsung.smartview.ui.components.actionbar.ActionBarItem;
import com.samsung.smartview.ui.components.actionbar.CompanionActionBar;
import com.samsung.smartview.util.ResourceUtils;
import com.samsung.smartviewad.R;

import java.util.logging.Logger;

public class PinCodeUi extends BaseUI {

    private static final String CLASS_NAME = PinCodeUi.class.getSimpleName();
    /**
     * Start delays in milliseconds for startAnimation. The title moves at 30 ms and the PIN boxes
     * at 70 ms, and the keyboard is re-shown 360 ms after it is hidden.
     */
    private static final int OFFSET_EDITOR_ANIMATION = 70;
    private static final int OFFSET_TITLE_ANIMATION = 30;
    private static final int OFFSET_SOFT_IME_ANIMATION = 360;

    /**
     * Bundle key holding the view id of the focused box, so focus survives recreation.
     */
    private static final String EXTRA_VIEW_ID = PinCodeUi.class.getName() + ".VIEW_ID";

    private final Logger logger = Logger.getLogger(PinCodeUi.class.getName());

    private EditText mInput1;
    private EditText mInput2;
    private EditText mInput3;
    private EditText mInput4;

    private InputsTextWatcher mInputWatcher1;
    private InputsTextWatcher mInputWatcher2;
    private TextView messageTextView;

    private InputsTextWatcher mInputWatcher3;
    private InputsTextWatcher mInputWatcher4;

    /**
     * Box that keyboard show and hide calls target. It is set to mInput1 at start, moved forward
     * as boxes fill, and reset from saved state.
     */
    private EditText focusedView;
    /**
     * Stays null until setInputManager is called, so hideKeyboard and the delayed show calls do
     * nothing before then.
     */
    private InputMethodManager inputMethodManager;
    private KpiService kpiService;

    /**
     * Shared by all four boxes, so pressing done in any box submits the whole PIN. It returns true
     * for both the short-PIN path and the success path, which consumes the action.
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            logger.entering(CLASS_NAME, "editorActionListener", "onEditorAction");

            boolean hide = false;

            // event is null for a plain IME action, so it is checked before its key code is read.
            if (actionId == EditorInfo.IME_ACTION_DONE
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                final String pinCodeString = getText(mInput1) + getText(mInput2) + getText(mInput3) + getText(mInput4);

                // Only the total length is checked. For example, boxes holding "1", "2", "" and
                // "4" join to "124", which has length 3, so the short-PIN message appears and the
                // screen stays open.
                if (pinCodeString.length() < 4) {
                    setMessageText(ResourceUtils.getString(R.string.MAPP_SID_PIN_ENTERD_SHORT_TRY));
                } else {
                    // Hidden before finish so the keyboard does not outlive the screen.
                    hideKeyboard();

                    final Intent intent = new Intent();
                    intent.putExtra(ExtraParamNames.EXTRA_PIN_CODE, pinCodeString);
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                }
                hide = true;
            }
            return hide;
        }

        private String getText(EditText editText) {
            return editText.getText() != null ? editText.getText().toString() : "";
        }
    };

    /**
     * Attached only to boxes 2 to 4. Delete on an empty box moves focus to the previous box.
     * Delete on a non-empty box 4 clears it here. For boxes 2 and 3 with text, it returns false,
     * so the normal deletion runs.
     */
    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            logger.entering(CLASS_NAME, "keyListener");

            boolean handled = false;
            // Only ACTION_DOWN is acted on, so one key press is not handled twice, once for down
            // and once for up.
            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                final TextView currentInputFiled = (TextView) v;

                if (isEmptyText(currentInputFiled.getText())) {
                    switch (v.getId()) {
                        case R.id.pairing_pin_dialog_p2_input:
                            mInput1.requestFocus();
                            handled = true;
                            break;
                        case R.id.pairing_pin_dialog_p3_input:
                            mInput2.requestFocus();
                            handled = true;
                            break;
                        case R.id.pairing_pin_dialog_p4_input:
                            mInput3.requestFocus();
                            handled = true;
                            break;
                    }
                } else if (v.getId() == R.id.pairing_pin_dialog_p4_input) {
                    // Clearing box 4 also restores the normal background, which afterTextChanged
                    // only ever sets to the pressed look.
                    mInput4.setText("");
                    mInput4.setBackground(activity.getResources()
                            .getDrawable(R.drawable.sv_cnt_pin_bg_nor));

                    handled = true;
                }
            }
            return handled;
        }
    };

    /**
     * Focusing a box that already holds a character clears it and resets its background, so the
     * user re-enters that position. This also makes it the focused view. The afterTextChanged call
     * triggered by the clear sees empty text and does nothing.
     */
    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            logger.entering(CLASS_NAME, "focusChangeListener");

            EditText editText = (EditText) v;
            if (hasFocus && !isEmptyText(editText.getText())) {
                focusedView = editText;
                focusedView.setText("");
                focusedView.setBackground(activity.getResources()
                        .getDrawable(R.drawable.sv_cnt_pin_bg_nor));
            }
        }
    };

    public PinCodeUi(CompanionActivity activity, int layoutId, Bundle savedInstanceState) {
        super(activity, layoutId, savedInstanceState);

        // Looked up by name and cast, and used to log the incorrect-PIN event below.
        kpiService = (KpiService) activity.getSystemService("com.samsung.companion.APP_KPI_SERVICE");

        initializeView();
    }

    protected void initializeView() {
        logger.entering(CLASS_NAME, "initializeView");

        messageTextView = (TextView) findViewById(R.id.pairing_pin_invalid_pins);

        //the attempt count when pin was entered incorrectly
        int tryCount = activity.getIntent().getIntExtra(ExtraParamNames.EXTRA_TRY_COUNT, 0);
        // A positive count means an earlier attempt failed. It is logged once, and the count is
        // formatted into the retry message.
        if (tryCount > 0) {
            kpiService.sendLog(SmartViewConstants.KPI_EVENT.EVENT_PIN_INCORRECT_NAME.id,
                    SmartViewConstants.KPI_EVENT.EVENT_PIN_INCORRECT_NAME.name, "");
            String message = ResourceUtils.getString(R.string.MAPP_SID_ENTERED_INCORRECT_PIN_PLEASE_TRY_AGAIN);
            setMessageText(String.format(message, tryCount));
        }

        mInput1 = (EditText) findViewById(R.id.pairing_pin_dialog_p1_input);
        mInput2 = (EditText) findViewById(R.id.pairing_pin_dialog_p2_input);
        mInput3 = (EditText) findViewById(R.id.pairing_pin_dialog_p3_input);
        mInput4 = (EditText) findViewById(R.id.pairing_pin_dialog_p4_input);

        Typeface typeface = ResourceUtils.getLightTypeFace();
        mInput1.setTypeface(typeface);
        mInput2.setTypeface(typeface);
        mInput3.setTypeface(typeface);
        mInput4.setTypeface(typeface);

        // Each watcher keeps its own box, so afterTextChanged can tell which position changed.
        mInputWatcher1 = new InputsTextWatcher(mInput1);
        mInputWatcher2 = new InputsTextWatcher(mInput2);
        mInputWatcher3 = new InputsTextWatcher(mInput3);
        mInputWatcher4 = new InputsTextWatcher(mInput4);

        mInput1.addTextChangedListener(mInputWatcher1);
        mInput2.addTextChangedListener(mInputWatcher2);
        mInput3.addTextChangedListener(mInputWatcher3);
        mInput4.addTextChangedListener(mInputWatcher4);

        mInput1.setOnEditorActionListener(editorActionListener);
        mInput2.setOnEditorActionListener(editorActionListener);
        mInput3.setOnEditorActionListener(editorActionListener);
        mInput4.setOnEditorActionListener(editorActionListener);

        // Box 1 gets no key listener because there is no earlier box to move back to.
        mInput2.setOnKeyListener(keyListener);
        mInput3.setOnKeyListener(keyListener);
        mInput4.setOnKeyListener(keyListener);

        mInput1.setOnFocusChangeListener(focusChangeListener);
        mInput2.setOnFocusChangeListener(focusChangeListener);
        mInput3.setOnFocusChangeListener(focusChangeListener);
        mInput4.setOnFocusChangeListener(focusChangeListener);

        // Keeps focusedView if it is already set; otherwise focus starts at the first box.
        if (focusedView == null) {
            focusedView = mInput1;
        }
    }

    /**
     * Does nothing when the layout has no message view. Otherwise it makes the message visible,
     * since the message may start hidden.
     */
    private void setMessageText(CharSequence text) {
        if (messageTextView != null) {
            messageTextView.setText(text);
            messageTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Expects non-null text and treats only length zero as empty.
     */
    private boolean isEmptyText(CharSequence charSequence) {
        return charSequence.length() == 0;
    }

    //show the soft keyboard when the window gains focus, hide it when focus is lost
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            // Refocuses only an empty box, because focusing a filled box would clear it through
            // focusChangeListener.
            if (isEmptyText(focusedView.getText())) {
                focusedView.requestFocus();
            }
            // Posted on the current thread's looper, so the keyboard request runs after this focus
            // callback returns.
            new Handler().post(new Runnable() {
                public void run() {

                    if(inputMethodManager != null){
                        inputMethodManager.showSoftInput(focusedView, InputMethodManager.SHOW_FORCED);
                    }
                }
            });

        } else {
            hideKeyboard();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the focused box's id, which onRestoreInstanceState looks up again.
        if (focusedView != null) {
            outState.putInt(EXTRA_VIEW_ID, focusedView.getId());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            int focusId = savedInstanceState.getInt(EXTRA_VIEW_ID);
            // getInt returns 0 when the key is absent, so 0 means no box was saved and focusedView
            // is left as it is.
            if (focusId != 0) {
                focusedView = (EditText) findViewById(focusId);
            }
        }
    }

    @Override
    protected void onDestroy() {
        logger.entering(CLASS_NAME, "onDestroy");

        // Every listener is detached from the boxes before the box and listener fields are set to
        // null.
        mInput1.removeTextChangedListener(mInputWatcher1);
        mInput2.removeTextChangedListener(mInputWatcher2);
        mInput3.removeTextChangedListener(mInputWatcher3);
        mInput4.removeTextChangedListener(mInputWatcher4);

        mInput1.setOnEditorActionListener(null);
        mInput2.setOnEditorActionListener(null);
        mInput3.setOnEditorActionListener(null);
        mInput4.setOnEditorActionListener(null);

        mInput1.setOnFocusChangeListener(null);
        mInput2.setOnFocusChangeListener(null);
        mInput3.setOnFocusChangeListener(null);
        mInput4.setOnFocusChangeListener(null);

        mInput2.setOnKeyListener(null);
        mInput3.setOnKeyListener(null);
        mInput4.setOnKeyListener(null);

        mInput1 = null;
        mInput2 = null;
        mInput3 = null;
        mInput4 = null;

        mInputWatcher1 = null;
        mInputWatcher2 = null;
        mInputWatcher3 = null;
        mInputWatcher4 = null;

        keyListener = null;
        focusChangeListener = null;
        editorActionListener = null;
        inputMethodManager = null;

        super.onDestroy();
    }

    @Override
    public void onCreateCompanionActionBar(CompanionActionBar actionBar) {
        super.onCreateCompanionActionBar(actionBar);

        // The close button hides the keyboard and finishes without calling setResult, so the
        // caller gets no PIN.
        ActionBarItem actionBarItem = actionBar.getActionBarItem(R.id.pairing_pin_dialog_title_prev_btn);
        if (actionBarItem != null) {
            actionBarItem.setClickListener(new ActionBarItem.OnActionBarItemClickListener() {
                @Override
                public boolean onActionBarItemClick(ActionBarItem actionBarItem) {
                    hideKeyboard();

                    activity.finish();
                    return true;
                }
            });
        }
    }

    /**
     * After each edit, a filled box switches to the pressed background, passes focus to the next
     * box, and becomes focusedView. Box 4 only changes its background. A lone "." is cleared
     * instead of being accepted. The setText("") inside isDotInputted re-enters afterTextChanged
     * with empty text, which then does nothing.
     */
    private final class InputsTextWatcher implements TextWatcher {
        private final Logger logger = Logger.getLogger(InputsTextWatcher.class.getName());

        /**
         * Used only for its id, to pick which box's case runs.
         */
        private final View mInputView;

        private InputsTextWatcher(View view) {
            mInputView = view;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            logger.entering(CLASS_NAME, "afterTextChanged");

            switch (mInputView.getId()) {
                case R.id.pairing_pin_dialog_p1_input:
                    if (!isEmptyText(mInput1.getText()) && !isDotInputted(mInput1)) {
                        mInput1.setBackground(activity.getResources()
                                .getDrawable(R.drawable.sv_cnt_pin_bg_pre));
                        mInput2.requestFocus();
                        focusedView = mInput2;
                    }
                    break;
                case R.id.pairing_pin_dialog_p2_input:
                    if (!isEmptyText(mInput2.getText()) && !isDotInputted(mInput2)) {
                        mInput2.setBackground(activity.getResources()
                                .getDrawable(R.drawable.sv_cnt_pin_bg_pre));
                        mInput3.requestFocus();
                        focusedView = mInput3;
                    }
                    break;
                case R.id.pairing_pin_dialog_p3_input:
                    if (!isEmptyText(mInput3.getText()) && !isDotInputted(mInput3)) {
                        mInput3.setBackground(activity.getResources()
                                .getDrawable(R.drawable.sv_cnt_pin_bg_pre));
                        mInput4.requestFocus();
                        focusedView = mInput4;
                    }
                    break;
                case R.id.pairing_pin_dialog_p4_input:
                    if (!isEmptyText(mInput4.getText()) && !isDotInputted(mInput4)) {
                        mInput4.setBackground(activity.getResources()
                                .getDrawable(R.drawable.sv_cnt_pin_bg_pre));
                    }
                    break;
            }
        }

        /**
         * Has a side effect: when the box holds exactly ".", it clears the box and returns true,
         * so the caller skips the background change and the focus move.
         */
        private boolean isDotInputted(EditText mInput) {
            boolean isDot = false;
            if (mInput.getText().toString().equals(".")) {
                mInput.setText("");
                isDot = true;
            }
            return isDot;
        }
    }

    /**
     * Needs both the manager and a focused view, since the window token comes from focusedView.
     */
    public void hideKeyboard() {
        if(inputMethodManager != null && focusedView != null) {
            inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
    }

    public void setInputManager(InputMethodManager inputManager) {
        this.inputMethodManager = inputManager;
    }

    /**
     * Hides the keyboard and queues it to be shown again after the entry animations have started.
     * The close icon fades in while the title and the PIN boxes slide in at staggered offsets.
     */
    public void startAnimation() {
        hideKeyboard();
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if(inputMethodManager != null) {
                    inputMethodManager.showSoftInput(focusedView, InputMethodManager.SHOW_FORCED);
                }
            }
        }, OFFSET_SOFT_IME_ANIMATION);

       findViewById(R.id.pairing_pin_dialog_title_prev_btn).startAnimation(AnimationUtils.loadAnimation(activity,
               R.anim.pin_close_icon_fade_in));

        Animation titleAnim = AnimationUtils.loadAnimation(activity, R.anim.pin_view_translate);
        titleAnim.setStartOffset(OFFSET_TITLE_ANIMATION);
        findViewById(R.id.pairing_password_dialog_description).startAnimation(titleAnim);

        Animation editorAnim = AnimationUtils.loadAnimation(activity, R.anim.pin_view_translate);
        editorAnim.setStartOffset(OFFSET_EDITOR_ANIMATION);

        findViewById(R.id.pairing_pin_holder).startAnimation(editorAnim);

        if (messageTextView != null) {
            // The message view reuses the editorAnim instance, so it moves together with the PIN
            // boxes at the same 70 ms offset.
            messageTextView.startAnimation(editorAnim);
        }
    }


}
