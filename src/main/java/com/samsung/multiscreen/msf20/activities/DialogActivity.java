/*
 * Shows a non-cancelable end-of-service notice dialog over an otherwise empty activity, and closes
 * the activity when the dialog is answered. "Do not show again" writes the app preference that
 * turns this dialog off. OK sets the process-wide sunset-handled flag in Utils. onResume checks
 * that flag, so a dialog already answered elsewhere closes at once.
 */
package com.samsung.multiscreen.msf20.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.widget.Button;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.utils.Utils;

public class DialogActivity extends AppCompatActivity {

    private static final String TAG = DialogActivity.class.getSimpleName();

    private AlertDialog mAlertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog);
        // Because the dialog is not cancelable, back and outside taps cannot close it. Only the
        // two buttons or the key listener below end it.
        final AlertDialog alertDialog = new AlertDialog.Builder(
                this, R.style.MyAlertDialogStyle)
                .setTitle(getResources().getString(R.string.MAPP_SID_SMART_VIEW_END_TITLE))
                .setMessage(getResources().getString(R.string.MAPP_SID_SMART_VIEW_END_GUIDE_MSG))
                .setCancelable(false)
                .setNegativeButton(com.samsung.multiscreen.msf20.R.string.COM_TV_DO_NOT_SHOW_AGAIN,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                Log.d(TAG, "AlertDialog : Cancel");
                                // Turns the dialog off in stored preferences rather than only for
                                // this session.
                                SmartViewApplication.getInstance().getSharedPreferences().showSunSetDialog(false);
                                DialogActivity.this.finish();
                            }
                        })
                .setPositiveButton(com.samsung.multiscreen.msf20.R.string.COM_SID_OK,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                Log.d(TAG, "AlertDialog : ok");
                                SmartViewApplication.getInstance().getSharedPreferences();
                                // Sets the flag that onResume reads, so a later resume of this
                                // activity finishes immediately.
                                Utils.setSunSetHandled(true);
                                DialogActivity.this.finish();
                            }
                        })
                .create();

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The buttons can only be looked up once the dialog is shown, which is why both
                // are recolored in onShow and not right after create().
                Button cancel = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                cancel.setTextColor(getResources().getColor(R.color.COLOR_009688));
                Button negative = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                negative.setTextColor(getResources().getColor(R.color.COLOR_009688));
            }
        });

        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Any key event, not only back, dismisses the dialog and closes the activity
                // without setting either preference or flag.
                Log.d(TAG, "onKey " + keyCode);
                dialog.dismiss();
                DialogActivity.this.finish();
                return false;
            }
        });

        mAlertDialog = alertDialog;
        alertDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Covers the case where the notice was handled while this activity sat in the background.
        // The dialog is dismissed before finishing.
        if (Utils.isSunSetHandled()) {
            if (mAlertDialog != null) {
                mAlertDialog.dismiss();
            }
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Every path out of this activity goes through finish, so the popup open and close
        // animations apply to every exit.
        overridePendingTransition(R.anim.popup_dialog_open, R.anim.popup_dialog_close);
    }
}
