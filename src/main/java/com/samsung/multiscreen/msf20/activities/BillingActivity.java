/*
 * Runs a card-registration page inside a WebView and reports the outcome to the rest of the app as
 * a broadcast with action ACTION_BILLING_CHECKOUT_RESULT. The start URL and the success URL come
 * from the launching intent, and a later intent replaces both. The WebView client ignores finishes
 * of the auth page and two fixed card-info pages. Any other finished page ends the flow: it counts
 * as success only if it equals successUrl, otherwise as failure. Closing the screen or pressing
 * back sends the cancel code instead. In every case the broadcast carries a code under "result"
 * and a message under "description".
 */
package com.samsung.multiscreen.msf20.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.utils.Log;

public class BillingActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = BillingActivity.class.getSimpleName();
    private static final String KEY_RESULT = "result";
    private static final String KEY_AUTH_URL = "auth_url";
    private static final String KEY_SUCCESS_URL = "success_url";
    private static final String KEY_DESCRIPTION = "description";

    /**
     * Result codes sent under KEY_RESULT. Each one is paired with the matching MESSAGE_ text
     * below.
     */
    private static final String CARD_REGISTRATION_SUCCESS = "10001";
    private static final String ERROR_CARD_REGISTRATION_FAILED = "10002";
    private static final String ERROR_CARD_REGISTRATION_CANCELED_FROM_MOBILE = "10003";

    private static final String ACTION_BILLING_CHECKOUT_RESULT = "com.samsung.action.billingcheckout.result";
    private static final String MESSAGE_CARD_REGISTRATION_SUCCESS = "Card registration is successful.";
    private static final String MESSAGE_ERROR_CARD_REGISTRATION_FAILED = "Card registration is failed.";
    private static final String MESSAGE_ERROR_CARD_REGISTRATION_CANCELED_FROM_MOBILE = "Card registration is canceled from Mobile.";

    /**
     * Overwritten by onCreate and by every onNewIntent, so onPageFinished always compares against
     * the most recent pair.
     */
    private String authURL;
    private String successUrl;
    private ProgressBar progressBar;
    private WebView webView;
    private ImageView close;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_billing);

        Intent intent = getIntent();
        authURL = intent.getStringExtra(KEY_AUTH_URL);
        successUrl = intent.getStringExtra(KEY_SUCCESS_URL);
        progressBar = findViewById(R.id.progress);
        close = findViewById(R.id.btn_close);
        close.setOnClickListener(this);

        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Shown on every page start and hidden on every finish, so the spinner also
                // follows each redirect step.
                showProgressBar();
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                Log.i(TAG, "error : " + error.toString());
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler,
                    String host, String realm) {
                Log.i(TAG, "onReceivedHttpAuthRequest realm : " + realm);
                Log.i(TAG, "onReceivedHttpAuthRequest host : " + host);
                super.onReceivedHttpAuthRequest(view, handler, host, realm);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                Log.i(TAG, "onReceivedHttpError error : " + errorResponse.toString());
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                hideProgressBar();
                Log.i(TAG, "load url : " + url);
                Log.i(TAG, "success url : " + successUrl);
                super.onPageFinished(view, url);
                // The first page that finishes outside the three form URLs is treated as the final
                // answer. For example, a finish at some other address that is not successUrl sends
                // 10002 and closes the screen.
                if (url.toString().equals(authURL)
                    || url.toString().equals("https://dev.payment-portal.example/portal/payon/na/cardInfo.do")
                    || url.toString().equals("https://sbox.payment-portal.example/portal/payon/na/cardInfo.do")) {
                    Log.i(TAG, "auth url loaded, no need to take any action");
                } else {
                    Intent intent = new Intent(ACTION_BILLING_CHECKOUT_RESULT);
                    // A missing success_url extra leaves successUrl null, and equals(null) is
                    // false, so every such outcome is reported as failure.
                    if (url.toString().equals(successUrl)) {
                        Log.i(TAG, "credit card registration success, send code " + CARD_REGISTRATION_SUCCESS);
                        intent.putExtra(KEY_RESULT, CARD_REGISTRATION_SUCCESS);
                        intent.putExtra(KEY_DESCRIPTION, MESSAGE_CARD_REGISTRATION_SUCCESS);
                    } else {
                        Log.i(TAG, "credit card registration failure, send code " + ERROR_CARD_REGISTRATION_FAILED);
                        intent.putExtra(KEY_RESULT, ERROR_CARD_REGISTRATION_FAILED);
                        intent.putExtra(KEY_DESCRIPTION, MESSAGE_ERROR_CARD_REGISTRATION_FAILED);
                    }
                    // The activity finishes right after broadcasting, so each run sends at most
                    // one success or failure result.
                    sendBroadcast(intent);
                    finish();
                }
            }
        });
        loadurl();
    }

    /**
     * A null or empty auth URL loads nothing and leaves the page blank. The user can then only
     * close the screen, which reports a cancel.
     */
    private void loadurl() {
        Log.i(TAG, "loading url : " + authURL);
        if (authURL != null && !authURL.isEmpty()) {
            webView.loadUrl(authURL);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reuses the existing WebView and client, so the new URLs also govern the result check for
        // pages loaded from now on.
        authURL = intent.getStringExtra(KEY_AUTH_URL);
        successUrl = intent.getStringExtra(KEY_SUCCESS_URL);
        Log.i(TAG, "onNewIntent authURL : " + authURL);
        Log.i(TAG, "onNewIntent successUrl : " + successUrl);
        loadurl();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_close) {
            onBackPressed();
        }
    }

    void showProgressBar() {
        // Visibility is only written when it changes, so repeated start or finish callbacks are
        // cheap no-ops.
        if (progressBar.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    void hideProgressBar() {
        if (progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Both the close button and the system back key arrive here, and both report the cancel
        // code 10003.
        Intent intent = new Intent(ACTION_BILLING_CHECKOUT_RESULT);
        intent.putExtra(KEY_RESULT, ERROR_CARD_REGISTRATION_CANCELED_FROM_MOBILE);
        intent.putExtra(KEY_DESCRIPTION, MESSAGE_ERROR_CARD_REGISTRATION_CANCELED_FROM_MOBILE);
        sendBroadcast(intent);
        if (webView != null) {
            // The WebView is destroyed before the activity goes away. The null check keeps a
            // second back press from touching it again.
            webView.destroy();
            webView = null;
        }
        super.onBackPressed();
    }
}
