/*
 * Lets the user pick trackpad or D-pad as the remote input style, storing the choice as one
 * boolean in the app's shared preferences, where true means trackpad. onResume sets the two check
 * marks from the stored value each time the screen returns, and clicks write the value and update
 * the marks at once. Every path leaves exactly one mark visible.
 */
package com.samsung.multiscreen.msf20.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.SmartViewApplication;

public class DPadTrackPadFragment extends Fragment implements View.OnClickListener {

    /**
     * These are assigned in onCreateView; onResume and onClick depend on them, and the fragment
     * lifecycle runs onCreateView before either.
     */
    private RelativeLayout trackPadRL;
    private RelativeLayout dPadRL;
    private ImageView trackPadCheckMark;
    private ImageView dPadCheckMark;

    public DPadTrackPadFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.trackpad_dpad_selection, container, false);

        trackPadRL = (RelativeLayout) view.findViewById(R.id.trackpad_selection_rl);
        trackPadRL.setOnClickListener(this);
        dPadRL = (RelativeLayout) view.findViewById(R.id.dpad_selection_rl);
        dPadRL.setOnClickListener(this);
        trackPadCheckMark = (ImageView) view.findViewById(R.id.trackpad_check_mark);
        dPadCheckMark = (ImageView) view.findViewById(R.id.dpad_check_mark);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The value is read on every resume, so a change saved elsewhere shows up when the user
        // returns.
        if (SmartViewApplication.getInstance().getSharedPreferences().getShowTrackPad()) {
            trackPadCheckMark.setVisibility(View.VISIBLE);
            dPadCheckMark.setVisibility(View.GONE);
        } else {
            trackPadCheckMark.setVisibility(View.GONE);
            dPadCheckMark.setVisibility(View.VISIBLE);

        }
    }

    public static DPadTrackPadFragment newInstance() {
        return new DPadTrackPadFragment();
    }

    @Override
    public void onClick(View view) {

        // Only the two rows register this listener, and clicks from any other id are ignored.
        switch (view.getId()) {
            case R.id.trackpad_selection_rl: {
                SmartViewApplication.getInstance().getSharedPreferences().setShowTrackPad(true);
                trackPadCheckMark.setVisibility(View.VISIBLE);
                dPadCheckMark.setVisibility(View.GONE);
                break;
            }
            case R.id.dpad_selection_rl: {
                SmartViewApplication.getInstance().getSharedPreferences().setShowTrackPad(false);
                trackPadCheckMark.setVisibility(View.GONE);
                dPadCheckMark.setVisibility(View.VISIBLE);
                break;
            }
        }
    }
}
