/*
 * Fills a message dialog's content with the installed app's version. On initialization it inflates
 * a layout into the parent and reads the version name from the package manager. It then writes
 * text whose first line, the localized title, is bold. A missing activity, package manager or
 * package info gives an empty version instead of an error.
 */
package com.samsung.smartview.ui.discovery.dialogs;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.samsung.smartview.ui.dialog.messagedialog.MessageDialog;
import com.samsung.smartview.util.ResourceUtils;
import com.samsung.smartviewad.R;

import java.util.logging.Logger;

public class DialogVersion extends MessageDialog {

    private final Logger logger = Logger.getLogger(DialogVersion.class.getName());

    @Override
    protected void onInitializeDialogContent(ViewGroup parent, Bundle savedInstanceState) {
        super.onInitializeDialogContent(parent, savedInstanceState);
        parent.setVisibility(View.VISIBLE);

        // Inflating with the parent as root attaches the layout's views, so findViewById below can
        // find them.
        View.inflate(getActivity(), R.layout.dialog_version_content_message, parent);

        TextView appVer = (TextView) parent.findViewById(R.id.dialog_version_content_app_tv);
        String mobileAppVersion = getMobileAppVersion();
        // The result has three lines: the bold app title, the current-version label, and the
        // version name, which may be empty.
        setVersion(appVer, ResourceUtils.getString(R.string.COM_SID_MOBILE_APP),
                ResourceUtils.getString(R.string.COM_SID_CURRENT_VERSION) + "\n" + mobileAppVersion);
    }

    private String getMobileAppVersion() {
        String version;
        try {
            Activity activity = getActivity();
            // Each step checks for null, so with no activity the version is an empty string rather
            // than an exception.
            PackageManager pm = (activity != null) ? activity.getPackageManager() : null;
            PackageInfo info = (pm != null) ? pm.getPackageInfo(activity.getPackageName(), 0) : null;
            version = (info != null) ? info.versionName : "";
        } catch (PackageManager.NameNotFoundException e) {
            logger.throwing(getClass().getSimpleName(), "getMobileAppVersion", e);
            version = "";
        }
        return version;
    }

    private void setVersion(TextView textView, CharSequence subTitle, String subText) {
        int titleLength = subTitle.length();
        String text = subTitle + "\n" + subText;
        Spannable spannableStringBuilder = new SpannableStringBuilder(text);
        // The span covers indices 0 up to titleLength, so a 10-character title bolds 0–9 and
        // leaves the newline and subtext plain.
        spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, titleLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableStringBuilder);
    }

}
