/*
 * Shows a frameless, transparent-background coach dialog for reordering collage images. Its
 * checkbox stores the opposite of its checked state as the preference for whether to show this
 * coach again. Its button records in the application that the coach was shown, dismisses the
 * dialog and clears the host activity's isCoachShowing flag. Cancelling also clears that flag. The
 * host must be a FrameTVCollageActivity, because both paths cast getActivity() to it.
 */
package com.samsung.multiscreen.msf20.frameTv.ui.collageview.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.frameTv.ui.collageview.FrameTVCollageActivity;

public class FrameTVCollageImageCoachDialog extends DialogFragment {

    public static FrameTVCollageImageCoachDialog newInstance() {
        FrameTVCollageImageCoachDialog fragment = new FrameTVCollageImageCoachDialog();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling, for example with the back key, skips the button handler. So isCoachShowing
        // is cleared here too, or the activity would still think the coach is on screen.
        super.onCancel(dialog);
        ((FrameTVCollageActivity)getActivity()).isCoachShowing = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_collage_image_coach, null);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        CheckBox cb_coach = (CheckBox) view.findViewById(R.id.cb_coach_reorder_show);
        cb_coach.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A checked box means "do not show again", so the stored show flag is the
                // negation. Unchecking the box turns the flag back on.
                SmartViewApplication.getInstance().getSharedPreferences().setShowCollageImageCoach(!isChecked);
            }
        });

        view.findViewById(R.id.button_got_it).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SmartViewApplication.getInstance().setHasShownCollageImageCoach(true);
                dismiss();
                ((FrameTVCollageActivity)getActivity()).isCoachShowing = false;
            }
        });

        return view;
    }
}
