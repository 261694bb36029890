/*
 * Shows a collage coach overlay as a frameless, full-screen dialog with a transparent window, in
 * one of two variants chosen by a boolean argument. With the flag set, only the matte menu section
 * is visible; otherwise only the collage menu section is visible. "Got it" records in the
 * application object that the coach has been shown, then dismisses. The checkbox saves the inverse
 * of its state as the show-coach preference.
 */
package com.samsung.multiscreen.msf20.frameTv.ui.collageview.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.views.TextView600;

public class FrameTVCollageCoachDialog extends DialogFragment {

    /**
     * Argument key for the variant flag; newInstance writes it and onCreateView reads it back.
     */
    public static String MATTE_ONLY = "matte only";

    public static FrameTVCollageCoachDialog newInstance(boolean matteOnly) {
        FrameTVCollageCoachDialog f = new FrameTVCollageCoachDialog();
        Bundle args = new Bundle();
        args.putBoolean(MATTE_ONLY, matteOnly);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_collage_coach, null);
        Window window = getDialog().getWindow();

        window.setBackgroundDrawableResource(android.R.color.transparent);
        v.findViewById(R.id.button_got_it).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SmartViewApplication.getInstance().setHasShownCollageCoach(true);
                dismiss();
            }
        });

        View menu1 = v.findViewById(R.id.collage_coach_menu);
        View menu2 = v.findViewById(R.id.collage_matte_menu);

        // Exactly one of the two menu sections is visible, and the other is GONE so it takes no
        // space.
        if (getArguments().getBoolean(MATTE_ONLY)) {
            menu2.setVisibility(View.VISIBLE);
            menu1.setVisibility(View.GONE);
        } else {
            menu1.setVisibility(View.VISIBLE);
            menu2.setVisibility(View.GONE);
        }

        TextView600 saveText = (TextView600) v.findViewById(R.id.coach_save);
        // A TextView must be single-line and selected before a marquee set on it can scroll long
        // text.
        saveText.setSingleLine(true);
        saveText.setSelected(true);

        CheckBox showAgain = (CheckBox) v.findViewById(R.id.cb_coach_show);
        showAgain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // Saved inverted: checked means the coach should not be shown again.
                SmartViewApplication.getInstance().getSharedPreferences().setShowCollageCoach(!checked);
            }

        });

        return v;
    }
}
