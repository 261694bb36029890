/*
 * Terms-and-conditions dialog for voice features with a checkbox and OK and Cancel buttons. The
 * checkbox starts from the stored voice terms state, and OK stays dimmed until the checkbox is
 * tapped at least once. Each tap toggles a local state that is written to
 * CompanionSharedPreferences only when OK is pressed, while Cancel closes without saving. A
 * configuration change dismisses and reshows the same instance, so its fields, including an
 * unsaved toggle, carry over.
 */
package com.samsung.smartview.ui.dialog.voicedialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.smartview.ui.components.view.LightFontButton;
import com.samsung.smartview.ui.components.view.SVCheckBox;
import com.samsung.smartview.util.preferences.CompanionSharedPreferences;
import com.samsung.smartviewad.R;

import java.util.logging.Logger;

public class TermsConditionsDialog extends DialogFragment implements View.OnClickListener {
    protected final Logger logger = Logger.getLogger(TermsConditionsDialog.class.getName());

    /**
     * Checkbox state waiting to be saved; it is reloaded from preferences each time the view is
     * created until the first checkbox tap.
     */
    private boolean voiceTermsConditionState;
    /**
     * Becomes true on the first checkbox tap and is not reset here; it enables OK and stops
     * onCreateView from reloading the stored state.
     */
    private boolean statusOkButton;
    private SVCheckBox svCheckBox;
    private LightFontButton btnOk;
    private LightFontButton btnCancel;
    /**
     * Dimmed copy of OK shown in its place until the checkbox is tapped; it gets no click
     * listener.
     */
    private LightFontButton btnOkDim;
    private Activity mActivity;
    /**
     * Set by the Activity constructor, or from the host activity when the view is created.
     */
    CompanionSharedPreferences preferences ;

    public TermsConditionsDialog() {
    }

    public TermsConditionsDialog(Activity activity) {
        mActivity = activity;
        preferences = new CompanionSharedPreferences(mActivity);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity(), R.style.common_dialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.common_dialog);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.voice_terms_and_conditions_layout, container, false);

        svCheckBox = (SVCheckBox) view.findViewById(R.id.checkBox);
        btnOk = (LightFontButton) view.findViewById(R.id.btn_ok);
        btnOkDim = (LightFontButton) view.findViewById(R.id.btn_ok_dim);
        btnCancel = (LightFontButton) view.findViewById(R.id.btn_cancel);

        svCheckBox.setOnClickListener(this);
        btnOk.setOnClickListener(this);

        // Rebuilds the OK button state when the view is created again, as after the reshow on a
        // configuration change.
        if (!statusOkButton) {
            btnOk.setEnabled(false);
            btnOkDim.setVisibility(View.VISIBLE);
            btnOk.setVisibility(View.GONE);
        } else {
            btnOkDim.setVisibility(View.GONE);
            btnOk.setVisibility(View.VISIBLE);
            btnOk.setEnabled(true);
        }

        btnCancel.setOnClickListener(this);

        // With the no-argument constructor, preferences is built here from the host activity.
        if (preferences == null) {
            preferences = new CompanionSharedPreferences(getActivity());
        }

        // When the view is created before the checkbox has been tapped, the checkbox is set to the
        // stored value; an unsaved toggle is kept.
        if (!statusOkButton) {
            voiceTermsConditionState = preferences.getVoiceTermsConditionState();
        }

        svCheckBox.setChecked(voiceTermsConditionState);

        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        TermsConditionsDialog.this.dismiss();
        // Reshows under the tag " "; the same object is reused, so its fields keep their values.
        TermsConditionsDialog.this.show(getFragmentManager(), " ");
    }
    
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.btn_cancel:
            dismiss();
            break;

        case R.id.checkBox:
            // Changes only the local state, which is stored when OK is pressed.
            voiceTermsConditionState = !voiceTermsConditionState;

            btnOkDim.setVisibility(View.GONE);
            btnOk.setVisibility(View.VISIBLE);
            btnOk.setEnabled(true);
            statusOkButton = true;
            break;

        case R.id.btn_ok:
            if (preferences != null) {
                preferences.setVoiceTermsConditionState(voiceTermsConditionState);
            }

            dismiss();

            break;

        // None of the three views given this listener reaches this case; any other view id just
        // dismisses.
        default:
            dismiss();
            break;
        }
    }
}
