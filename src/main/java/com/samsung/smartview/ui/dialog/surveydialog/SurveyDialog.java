/*
 * Non-cancelable survey prompt whose clicks all go through one onClick. The survey button opens a
 * survey web page chosen by the device language and then closes the dialog, rl_main and the close
 * button close it, and the checkbox flips a stored preference. One instance is kept in a static
 * field and handed out by getInstance.
 */
package com.samsung.smartview.ui.dialog.surveydialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.smartview.util.ResourceUtils;
import com.samsung.smartview.util.preferences.CompanionSharedPreferences;
import com.samsung.smartviewad.R;

public class SurveyDialog extends DialogFragment implements View.OnClickListener {

    private static final String SURVEY_URL_ENGLISH = "https://www.surveymonkey.com/r/smart-view";
    private static final String SURVEY_URL_KOREAN = "https://ko.surveymonkey.com/r/smart_view";
    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static SurveyDialog dialog;

    public static SurveyDialog getInstance() {
        if (dialog == null) {
            dialog = new SurveyDialog();
        }
        return dialog;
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
        View view = inflater.inflate(R.layout.dialog_survey, container, false);
        view.findViewById(R.id.rl_main).setOnClickListener(this);
        view.findViewById(R.id.rl_dialog).setOnClickListener(this);
        view.findViewById(R.id.btn_survey).setOnClickListener(this);
        view.findViewById(R.id.btn_close).setOnClickListener(this);
        view.findViewById(R.id.check_box).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        // Taps on the dialog box are consumed here so they do not reach the default case and
        // dismiss.
        case R.id.rl_dialog:
            break;

        case R.id.btn_survey:
            // Language code "en" opens the English survey and any other language opens the Korean
            // one. No break follows, so control falls into default and the dialog is dismissed.
            startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(ResourceUtils.getConfiguration().locale.getLanguage()
                    .equals("en") ? SURVEY_URL_ENGLISH : SURVEY_URL_KOREAN)));
        // Reached by rl_main and btn_close, and by btn_survey through fall-through.
        default:
            dismiss();
            break;

        case R.id.check_box:
            CompanionSharedPreferences preferences = new CompanionSharedPreferences(getActivity());
            // Each tap inverts the stored flag, whatever the checkbox shows, and the dialog stays
            // open.
            preferences.setSurveyPopup(!preferences.getSurveyPopup());
            break;
        }
    }
}
