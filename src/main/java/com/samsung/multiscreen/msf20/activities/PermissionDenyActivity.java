/*
 * Shows a screen asking for microphone access, with a button that opens this app's system details
 * page, where the permission can be granted. Both the settings button and the back button close
 * the activity after the click.
 */
package com.samsung.multiscreen.msf20.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.samsung.multiscreen.msf20.R;

/**
 * Shown when the microphone permission is refused: explains why voice needs it and opens the
 * system page of this app, where the permission can be allowed.
 */
public class PermissionDenyActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_deny);

        ((TextView) findViewById(R.id.title)).setText(R.string.MAPP_SID_ALLOW_ACCESS_MICROPHONE);
        ((TextView) findViewById(R.id.message)).setText(R.string.MAPP_SID_ALLOW_VOICE_CONTROL_UR_TV);
        Button goToSettings = (Button) findViewById(R.id.button_goto_app_settings);
        goToSettings.setText(R.string.MAPP_SID_ENABLE_MICROPHONE_ACCESS);
        // A null transformation shows the label text as given, not transformed by the button style
        // (for example, to all caps).
        goToSettings.setTransformationMethod(null);
        goToSettings.setOnClickListener(this);
        findViewById(R.id.back_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_goto_app_settings) {
            Intent intent = new Intent();
            // This action string is the one behind Settings.ACTION_APPLICATION_DETAILS_SETTINGS.
            // The package: uri below picks this app's page.
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + getPackageName()));
            // The settings page opens in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        // Any click registered here ends the activity, including the settings click once the
        // intent has been started.
        finish();
    }
}
