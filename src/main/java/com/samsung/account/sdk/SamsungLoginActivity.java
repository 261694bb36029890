/*
 * Routes a login request either to an embedded web login or to the account app on the device, and
 * hands the result to the shared SamsungAccount and the listener delegator. When
 * SamsungAccountUtils.isSamsungDevice is false, it hides its own progress view and adds
 * SamsungWebviewFragment to the rootView container. Otherwise it launches the login intent for a
 * result, passing on the caller's request code and force-foreground flag from its extras. The
 * activity finishes once that result is handled or the launch fails.
 */
package com.samsung.account.sdk;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.samsung.account.sdk.util.AndroidBug5497Workaround;
import com.samsung.account.sdk.util.Logger;

public class SamsungLoginActivity extends Activity {

    public static final int LAUNCH_SAMSUNG_ACCOUNT_ACTIVITY_LOGIN_ID = 54321;
    private static final String LOG_TAG = "SamsungLoginActivity";

    private SamsungAccount mSamsungAccount;
    private SamsungAccountCallBackDelegator mLoginCallBackDelegator;
    private int mRequestCode;
    private View mProgressbar;
    private boolean mForceForeground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.samsung_login_activity);

        mSamsungAccount = (SamsungAccount) SamsungAccount.getInstance();
        mLoginCallBackDelegator = SamsungAccountCallBackDelegator.getInstance();
        mProgressbar = findViewById(R.id.loading_progress);

        AndroidBug5497Workaround.assistActivity(this);

        if (!SamsungAccountUtils.isSamsungDevice()) {
            Logger.d(LOG_TAG, "Opening Webview");
            mProgressbar.setVisibility(View.GONE);

            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            SamsungWebviewFragment webviewFragment = new SamsungWebviewFragment();
            transaction.add(R.id.rootView, webviewFragment).commit();
        } else {
            Logger.d(LOG_TAG, "Opening SamsungAccountActivity");
            mForceForeground = getIntent().getBooleanExtra(
                    SamsungAccountUtils.FORCE_FOREGROUND_EXTRA, false);
            // Defaults to -1 when the extra is absent; Android delivers a result to
            // onActivityResult only for request codes of zero or more.
            mRequestCode = getIntent().getIntExtra(SamsungAccountUtils.REQUEST_CODE_EXTRA, -1);
            try {
                // Passing false for backgroundSignIn makes the helper choose the foreground
                // access-token action when GET_ACCOUNTS is granted and an account of that type
                // exists, and the add-account action otherwise.
                startActivityForResult(SamsungAccountUtils.getSamsungLoginIntent(this, false,
                        mForceForeground,
                        mSamsungAccount.getClientKey(), mSamsungAccount.getClientSecret()),
                        mRequestCode);
            } catch (ActivityNotFoundException e) {
                // Samsung Account activity is not available
                mLoginCallBackDelegator.onError(111);
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d(LOG_TAG, "onActivityResult()");

        // Progress is reported only for RESULT_OK, before the account object processes the result;
        // every result code still reaches returnFromSamsungAccountForeground.
        if (resultCode == RESULT_OK) {
            mLoginCallBackDelegator.onLoginLoginProgress();
        }

        mSamsungAccount.returnFromSamsungAccountForeground(requestCode, resultCode, data);

        finish();
    }
}
