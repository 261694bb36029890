/*
 * Shows a full-screen coaching overlay for one CoachShown type. newInstance stores the type in the
 * argument Bundle and also in the field, and onCreate reads it back from the arguments, so the
 * type survives when the framework recreates the fragment. The Frame TV hint is shown only while
 * connected to a Frame TV, and its text depends on the type. The dismiss button records the type
 * as shown, and the checkbox writes the inverted show-coach preference.
 */
package com.samsung.multiscreen.msf20.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.fragments.Media.CoachShown;
import com.samsung.multiscreen.msf20.multiscreen.providers.DMRProvider;
import com.samsung.multiscreen.msf20.views.TextView600;

public class CoachDialog extends DialogFragment {
    private static final String ARG_COACH_TYPE = "coachType";

    /**
     * The coach type of this dialog. It is kept in the arguments Bundle, so it is restored from
     * arguments when the fragment is recreated.
     */
    private CoachShown coachType = CoachShown.NO_COACH_SHOWN;

    /**
     * Setting the field directly gives the type immediately, while the Bundle restores it after
     * recreation through the no-argument constructor.
     */
    public static CoachDialog newInstance(CoachShown coachShown) {
        CoachDialog coachDialog = new CoachDialog();

        Bundle args = new Bundle();
        args.putSerializable(ARG_COACH_TYPE, coachShown);
        coachDialog.setArguments(args);
        coachDialog.coachType = coachShown;

        return coachDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The field is overwritten only when the argument is present; otherwise it keeps the
        // NO_COACH_SHOWN default.
        if (getArguments() != null && getArguments().getSerializable(ARG_COACH_TYPE) != null) {
            coachType = (CoachShown) getArguments().getSerializable(ARG_COACH_TYPE);
        }
        // A frameless full-screen style, together with the transparent window background set in
        // onCreateView, lets the screen underneath show around the layout.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_coach, null);
        // getDialog() is non-null only while the fragment is shown as a dialog, so this view is
        // not meant to be embedded as a plain fragment.
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        ImageButton frameTvImage = (ImageButton) v.findViewById(R.id.ib_frametv_mark);
        TextView600 coachText = (TextView600) v.findViewById(R.id.tv_coach_text_frame);

        if (DMRProvider.getInstance().isConnectedToFrameTv()) {
            frameTvImage.setVisibility(View.VISIBLE);
            coachText.setVisibility(View.VISIBLE);
            // EDEN_COACH gets the art-mode hint, and every other type gets the switch-TV hint.
            if (coachType == CoachShown.EDEN_COACH) {
                coachText.setText(getResources().getString(R.string.MAPP_SID_FRAMETV_YOU_CAN_TAP_SWITCH_TO_ART_MODE));
            } else {
                coachText.setText(getResources().getString(R.string.MAPP_SID_FRAMETV_TAP_SWITCH_TV));
            }
        } else {
            frameTvImage.setVisibility(View.GONE);
            coachText.setVisibility(View.GONE);
        }

        View dismiss = v.findViewById(R.id.btn_dismiss_coach);
        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type is recorded before dismissing, so closing the dialog without this
                // button leaves it unrecorded.
                SmartViewApplication.getInstance().setHasShownCoach(coachType);
                dismiss();
            }
        });

        CheckBox checkBox = (CheckBox) v.findViewById(R.id.cb_coach_show);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A checked box means "don't show again", so the stored flag is the inverse of
                // isChecked.
                SmartViewApplication.getInstance().getSharedPreferences().setShowCoach(!isChecked);
            }
        });

        return v;
    }
}
