/*
 * Shows the settings screen: a list of options, the app version and an auto-connect switch whose
 * state lives in the application's shared preferences. Picking an option opens the system
 * app-details screen, starts a problem report, or hides the list and adds a fragment over it.
 * handleBackNavigation undoes that by removing the fragment and showing the list again, and
 * finishes the activity when no such fragment is shown. A problem report first asks for
 * external-storage write access on Android M and later, then runs AttachFileTask, which writes
 * this process's logcat lines to a file off the main thread and hands that file to an email
 * chooser.
 */
package com.samsung.multiscreen.msf20.activities;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.adapters.SettingsOptionsAdapter;
import com.samsung.multiscreen.msf20.fragments.DPadTrackPadFragment;
import com.samsung.multiscreen.msf20.fragments.PrivacyPolicyWebViewFragment;
import com.samsung.multiscreen.msf20.fragments.SettingsDetailedFragment;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.views.ResourceUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * SettingsActivity. Main activity which provide functionality to change the
 * settings.
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = SettingsActivity.class.getSimpleName();

    /**
     * Shared by the privacy-policy fragment and the detailed fragment, so the first branch of
     * handleBackNavigation removes whichever of the two is shown.
     */
    private static final String SETTINGS_DETAILED_TAG = "settingsDetailedFragment";

    private ListView settingsListView;

    private RelativeLayout autoConnectRelativeLayout;

    private TextView versionTextView, settingsHeaderTextView;

    private SettingsOptionsAdapter listArrayAdapter;

    private View divider2;

    /**
     * Kept in a field so the progress dialog's cancel listener can reach the task that is running.
     */
    private AttachFileTask mAttachFileTask;

    /**
     * Request code to be used when accessing the storage on Android M.
     */
    private static final int REQUEST_CODE = 100;

    /**
     * Tag of the remote-control fragment, kept apart from SETTINGS_DETAILED_TAG because back
     * navigation also refreshes the list when this fragment closes.
     */
    private static final String DPAD_TRACKPAD_SELECTION = "dpadTrackpadSelection";

    Switch autoConnectSwitch;

    /**
     * Resolved when the activity is constructed. The order matters: the index of each entry is the
     * position passed to SettingsDetailedFragment.newInstance, e.g. 3 for the terms of service and
     * 4 for the open-source licenses.
     */
    String[] settingsList = {ResourceUtils.getString(R.string.COM_TV_NOTIFICATIONS_KR_VOICE),
            ResourceUtils.getString(R.string.MAPP_SID_REMOTE_CONTROL),
            ResourceUtils.getString(R.string.COM_TV_SID_PRIVACY_POLICY),
            ResourceUtils.getString(R.string.MAPP_SID_TERMS_OF_SERVICE),
            ResourceUtils.getString(R.string.COM_HTS_SID_OPEN_SOURCE_LICENSES),
            ResourceUtils.getString(R.string.MAPP_SID_REPORT_PROBLEM)};

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_main);
        settingsListView = findViewById(R.id.settings_list_view);
        versionTextView = findViewById(R.id.settings_version);
        settingsHeaderTextView = findViewById(R.id.settings_header_text_view);

        // If the package lookup fails, the stack trace is printed and the version text keeps its
        // layout value.
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String versionName = packageInfo.versionName;
            versionTextView.setText(ResourceUtils.getString(R.string.COM_TV_SID_MIX_VERSION_NO_COLON) + versionName);
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        ImageView headerBackButton = findViewById(R.id.settings_header_back_button);
        headerBackButton.setOnClickListener(this);

        listArrayAdapter = new SettingsOptionsAdapter(getApplicationContext(), settingsList);
        settingsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position,
                    final long id) {

                // Options are told apart by their displayed text, not by their position, so each
                // comparison below uses the same string resources that fill settingsList.
                String item = (String) parent.getItemAtPosition(position);

                if (item.equalsIgnoreCase(getString(R.string.COM_TV_NOTIFICATIONS_KR_VOICE))) {
                    startAppInfoActivity(SettingsActivity.this);
                } else if (item.equalsIgnoreCase(getString(R.string.MAPP_SID_REPORT_PROBLEM))) {

                    // Before M the permission is granted at install time, so the report goes
                    // straight to composing. Otherwise a missing grant is requested here, and
                    // onRequestPermissionsResult continues the flow.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // Should be requested explicitly if SDK_INT >= Marshmallow.
                            requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE);
                        } else {
                            composeFeedbackEmail(true);
                        }
                    } else {
                        composeFeedbackEmail(true);
                    }
                } else {
                    // Every fragment option hides the list, the version, the auto-connect row and
                    // the divider, and shows the option's text as the header until back navigation
                    // restores them.
                    changeVisibilityAsFragmentIsDisplayed(View.GONE);
                    settingsHeaderTextView.setText(item);

                    if (item.equalsIgnoreCase(getString(R.string.COM_TV_SID_PRIVACY_POLICY))) {
                        getFragmentManager().beginTransaction()
                                .add(R.id.settings_activity, PrivacyPolicyWebViewFragment.newInstance(), SETTINGS_DETAILED_TAG).commit();
                    } else if (item.equals(ResourceUtils.getString(R.string.MAPP_SID_REMOTE_CONTROL))) {
                        getFragmentManager().beginTransaction()
                                .add(R.id.settings_activity, DPadTrackPadFragment.newInstance(), DPAD_TRACKPAD_SELECTION).commit();
                    } else {
                        // Any other option, here the terms of service or the open-source licenses,
                        // uses the generic detailed fragment, selected by list position.
                        getFragmentManager().beginTransaction()
                                .add(R.id.settings_activity, SettingsDetailedFragment.newInstance(position), SETTINGS_DETAILED_TAG).commit();
                    }
                }
            }
        });

        settingsListView.setDividerHeight(ResourceUtils.getDimension(R.dimen.dimen_1dp_h));
        settingsListView.setAdapter(listArrayAdapter);

        autoConnectRelativeLayout = findViewById(R.id.settings_auto_connect_tv_relative);
        divider2 = findViewById(R.id.settings_divider_2);

        autoConnectSwitch = findViewById(R.id.settings_auto_connect_tv_switch);

        // The stored value is applied before the listener is attached, so this setChecked call
        // does not write the same value back to the preferences.
        autoConnectSwitch.setChecked(SmartViewApplication.getInstance().getSharedPreferences().getAutoConnect());

        autoConnectSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Every toggle is saved at once; there is no separate save step.
                SmartViewApplication.getInstance().getSharedPreferences().setAutoConnect(isChecked);
            }
        });
    }

    /**
     * Takes View.GONE while a fragment covers the screen and View.VISIBLE when returning to the
     * list.
     */
    private void changeVisibilityAsFragmentIsDisplayed(int visibility) {
        settingsListView.setVisibility(visibility);
        versionTextView.setVisibility(visibility);
        autoConnectRelativeLayout.setVisibility(visibility);
        divider2.setVisibility(visibility);
    }

    @Override
    public void onBackPressed() {
        handleBackNavigation();
    }

    /**
     * To handle back navigation
     */
    public void handleBackNavigation() {
        // The two fragment tags are checked in order. Each branch restores the list and the header
        // and removes only the fragment it found, so one back press closes one fragment.
        if (getFragmentManager().findFragmentByTag(SETTINGS_DETAILED_TAG) != null) {
            changeVisibilityAsFragmentIsDisplayed(View.VISIBLE);
            settingsHeaderTextView.setText(ResourceUtils.getString(R.string.COM_SID_SETTINGS));
            getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentByTag(SETTINGS_DETAILED_TAG))
                    .commit();
        } else if (getFragmentManager().findFragmentByTag(DPAD_TRACKPAD_SELECTION) != null) {
            if (listArrayAdapter != null) {
                // Rebuilds the list rows after the remote-control fragment closes, so they reflect
                // any change made while it was open.
                listArrayAdapter.notifyDataSetChanged();
            }
            changeVisibilityAsFragmentIsDisplayed(View.VISIBLE);
            settingsHeaderTextView.setText(ResourceUtils.getString(R.string.COM_SID_SETTINGS));
            getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentByTag(DPAD_TRACKPAD_SELECTION))
                    .commit();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.settings_header_back_button) {
            handleBackNavigation();
        }
    }

    /**
     * opens the App Info settings screen so that user can change App
     * notifications settings.
     *
     * @param activity
     */
    private static void startAppInfoActivity(final Activity activity) {
        // With a null activity nothing is started.
        if (activity == null) {
            return;
        }
        final Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.addCategory("android.intent.category.DEFAULT");
        // A "package:" URI naming this app makes the system settings screen open this app's
        // details page.
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        activity.startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
            final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Either answer leads to an email: with a grant the log is attached, and without one the
        // report is sent without the log file.
        if (requestCode == REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // now, you have permission go ahead
                composeFeedbackEmail(true);
            } else {
                // no permission, go ahead without the log file
                composeFeedbackEmail(false);
            }
        }
    }

    /**
     * A new task is created on each call because an AsyncTask instance can be executed only once.
     */
    private void composeFeedbackEmail(final boolean attachLog) {
        mAttachFileTask = new AttachFileTask();
        mAttachFileTask.execute(attachLog);
    }

    /**
     * Task to copy the log file to the .log file in the sdcard and pass it to the
     * main thread to let the user compose a proper email
     */
    private class AttachFileTask extends AsyncTask<Boolean, Void, File> {

        private ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage(getString(R.string.COM_TV_SID_LOADING_KR_FRAME));
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();

            // Cancelling the dialog cancels the task with interruption. A cancelled AsyncTask
            // skips onPostExecute, so no email chooser opens.
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    mAttachFileTask.cancel(true);
                }
            });
        }

        @Override
        protected File doInBackground(Boolean... params) {
            File file = null;
            // When params[0] is false no log file is made, and onPostExecute gets null and builds
            // the email without an attachment.
            if (params[0]) {
                // The name holds only the day, so a second report on the same day overwrites the
                // earlier file, since FileOutputStream truncates it.
                String date = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(new Date());
                String logFileName = "Report_" + date + ".log";
                BufferedReader bufferedReader = null;
                FileOutputStream fileOutputStream = null;

                try {
                    // "-d" makes logcat dump the current buffer and exit, so the read loop below
                    // ends when the output stream closes.
                    Process process = Runtime.getRuntime().exec(new String[] {"logcat", "-d", "-v", "threadtime"});
                    String currentPid = Integer.toString(android.os.Process.myPid());  // Get the app's own PID
                    bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));

                    // file is assigned before the stream is opened, so if a later step throws, the
                    // returned File still points at a file that may be empty or missing.
                    file = new File(Environment.getExternalStorageDirectory(), logFileName);
                    fileOutputStream = new FileOutputStream(file);

                    String currentLine;
                    StringBuilder appLog = new StringBuilder();
                    while ((currentLine = bufferedReader.readLine()) != null) {
                        // The device log holds lines from every process. Keeping only lines that
                        // contain this app's process id as text narrows the report to this app.
                        if (currentLine.contains(currentPid)) {  // Keep only lines containing the app's PID
                            appLog.append(currentLine);
                            appLog.append("\n");
                        }
                    }

                    // Write the filtered log content to the file
                    fileOutputStream.write(appLog.toString().getBytes());
                } catch (Exception e) {
                    Log.d(TAG, e.getMessage());
                } finally {
                    if (bufferedReader != null) {
                        try {
                            bufferedReader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (fileOutputStream != null) {
                        try {
                            fileOutputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return file;
        }

        @Override
        protected void onPostExecute(File file) {
            super.onPostExecute(file);
            // Runs on the main thread after doInBackground returns, so the dialog can be dismissed
            // and an activity started here.
            mProgressDialog.dismiss();
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", getString(R.string.settings_report_email), null));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.MAPP_SID_PROBLEM_WITH_SMART_VEWI));
            if (file != null) {
                emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            }
            startActivity(Intent.createChooser(emailIntent, getString(R.string.MAPP_SID_SELECT_EMAIL_SEND_PROBLEM_REPORT)));
        }
    }
}
