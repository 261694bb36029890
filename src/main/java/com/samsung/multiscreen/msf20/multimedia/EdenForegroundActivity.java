package com.samsung.multiscreen.msf20.multimedia;

import android.os.Bundle;

import com.samsung.multiscreen.msf20.activities.BaseActivity;

/**
 * Empty Activity that finishes immediately. It is the target of the EdenForegroundService notification.
 *
 */
public class EdenForegroundActivity extends BaseActivity {
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishes right away, so opening it from the notification shows no screen of its own.
        finish();
    }
}
