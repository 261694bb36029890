/*
 * Displays a bundled raw text resource chosen by position: 3 loads R.raw.tos and 4 loads
 * R.raw.osl, read line by line into one TextView. newInstance writes the position both into the
 * arguments and into a static field. onCreateView prefers the argument and falls back to the
 * static value when there are no arguments.
 */
package com.samsung.multiscreen.msf20.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.samsung.multiscreen.msf20.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class SettingsDetailedFragment extends Fragment {

    private TextView settingsDetailedFragmentTextView;
    /**
     * Shared by all instances and holding the value from the latest newInstance call. It is read
     * only when a position is not available from the arguments.
     */
    private static int position;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View v = inflater.inflate(R.layout.settings_detailed_fragment, container, false);

        settingsDetailedFragmentTextView = (TextView) v.findViewById(R.id.settings_detailed_fragment_text_view);

        readTextFile(getArguments() != null ? getArguments().getInt("position", position) : position);

        return v;
    }

    private void readTextFile(int position) {
        StringBuffer sb = new StringBuffer();
        InputStream inputStream = null;

        // Any position other than 3 or 4 leaves the stream null, so nothing is read and the
        // TextView keeps its layout text.
        switch (position) {
            case 3:
                inputStream = getResources().openRawResource(R.raw.tos);
                break;
            case 4:
                inputStream = getResources().openRawResource(R.raw.osl);
                break;
        }

        String line;

        if (inputStream != null) {
            BufferedReader bufferReader = new BufferedReader(new InputStreamReader(inputStream));
            try {
                while (( line = bufferReader.readLine()) != null) {
                    // readLine strips line endings, so each line gets a newline added back. The
                    // text of a non-empty file therefore ends with a newline.
                    sb.append(line + "\n");
                }
            } catch (IOException e) {
                // On a read error the stack trace is printed, and the text read so far is still
                // shown.
                e.printStackTrace();
            } finally {
                try {
                    if (inputStream != null)
                        inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            settingsDetailedFragmentTextView.setText(sb.toString());
        }
    }

    public static SettingsDetailedFragment newInstance(int recievedPosition) {
        position = recievedPosition;
        final SettingsDetailedFragment settingsDetailedFragment = new SettingsDetailedFragment();
        Bundle args = new Bundle();
        args.putInt("position", recievedPosition);
        settingsDetailedFragment.setArguments(args);
        return settingsDetailedFragment;
    }


}
