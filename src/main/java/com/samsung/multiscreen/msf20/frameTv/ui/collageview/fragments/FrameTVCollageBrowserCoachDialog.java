/*
 * Shows the collage browser coach layout as a frameless, full-screen dialog with a transparent
 * window. The "got it" button records in the application object that the coach has been shown,
 * then dismisses the dialog. The checkbox saves the inverse of its state as the show-coach
 * preference, so ticking it turns the coach off.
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

public class FrameTVCollageBrowserCoachDialog extends DialogFragment {

    /**
     * Attaches an empty argument bundle; the dialog reads no arguments.
     */
    public static FrameTVCollageBrowserCoachDialog newInstance() {
        FrameTVCollageBrowserCoachDialog f = new FrameTVCollageBrowserCoachDialog();
        Bundle args = new Bundle();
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
        // Inflated with a null parent because the dialog window, not a container, hosts the view.
        View v = inflater.inflate(R.layout.activity_collage_browser_coach, null);
        Window window = getDialog().getWindow();

        // The transparent window background lets the screen behind show through the coach overlay.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        v.findViewById(R.id.button_got_it).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SmartViewApplication.getInstance().setHasShownCollageBrowserCoach(true);
                dismiss();
            }
        });


        CheckBox showAgain = (CheckBox) v.findViewById(R.id.cb_coach_show);
        showAgain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // Saved inverted: checked means the coach should not be shown again.
                SmartViewApplication.getInstance().getSharedPreferences().setShowCollageBrowserCoach(!checked);
            }

        });

        return v;
    }
}
