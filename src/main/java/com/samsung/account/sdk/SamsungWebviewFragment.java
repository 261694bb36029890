package com.samsung.account.sdk;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.samsung.account.sdk.model.SamsungUserInfo;
import com.samsung.account.sdk.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class SamsungWebviewFragment extends Fragment {

    /**
     * Prefix of the URLs the login page navigates to in order to return its JSON result; these
     * URLs are intercepted, never loaded.
     */
    private static final String WEB_INTENT = "nativedata://";
    private static final String LOG_TAG = "SamsungWebviewFragment";

    private SamsungAccountCallBackDelegator mLoginCallBackDelegator;
    private SamsungAccount mSamsungAccount;

    /**
     * Message codes for mWebViewShowingHandler; SHOW_ERROR carries a string resource id in arg1.
     */
    private static final int LOAD_WEB_VIEW = 1;
    private static final int SHOW_ERROR = 2;
    private static final int HIDE_LOADING = 3;
    private Handler mWebViewShowingHandler;

    private WebView mWebby;
    private View mLoadingView;
    private View errorContainer;
    private TextView errorText;
    private View back;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLoginCallBackDelegator = SamsungAccountCallBackDelegator.getInstance();
        mSamsungAccount = (SamsungAccount) SamsungAccount.getInstance();

        // A Handler made without a Looper binds to the thread calling onCreate, so its view
        // changes run on that thread; it relies on the views set in onCreateView, which sends the
        // first message only after they are assigned.
        mWebViewShowingHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case LOAD_WEB_VIEW:
                        mWebby.setVisibility(View.VISIBLE);
                        mLoadingView.setVisibility(View.VISIBLE);

                        // The client is installed and the page loaded only here, so nothing loads
                        // when there was no connection.
                        initWebViewClients();
                        break;
                    case SHOW_ERROR:
                        mWebby.setVisibility(View.GONE);
                        mLoadingView.setVisibility(View.GONE);
                        errorContainer.setVisibility(View.VISIBLE);
                        errorText.setText(msg.arg1);
                        break;
                    case HIDE_LOADING:
                        mLoadingView.setVisibility(View.GONE);
                        break;
                }
            }
        };
    }

    private void initWebViewClients() {
        Logger.d(LOG_TAG, "initJavaScriptConsoleHack()");

        mWebby.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                Logger.d(LOG_TAG, "WebViewClient.onPageFinished: " + url);

                // Runs after every finished page, including the reload after the OAuth page
                // closes.
                mLoadingView.setVisibility(View.GONE);

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Logger.d(LOG_TAG, "WebViewClient.onPageStarted: " + url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Login response URLs carry tokens, so only their scheme is logged
                Logger.d(LOG_TAG, "WebViewClient.shouldOverrideUrlLoading: "
                        + (url.startsWith(WEB_INTENT) ? WEB_INTENT : url));
                // Returning true keeps the WebView from loading the URL; only the two cases below
                // do this, and any other URL loads normally.
                boolean processed = false;
                if (url.startsWith(WEB_INTENT)) {
                    if (isLoginPage(view.getUrl())) {
                        String json = SamsungAccountUtils.removeStart(url, WEB_INTENT);
                        Logger.d(LOG_TAG, "json received");
                        processLoginResponse(json);
                    } else {
                        Logger.d(LOG_TAG, "login response ignored from page outside login host");
                    }
                    // Consumed even when ignored, so the custom scheme is never loaded.
                    processed = true;
                } else if (url.contains("deviceInterfaceCloseOAuth2.do")) {
                    // Reload the login page when the OAuth page is closed
                    String clientKey = mSamsungAccount.getClientKey();
                    view.loadUrl(SamsungAccountUtils.getWebViewUrl(clientKey));
                    processed = true;
                }
                return processed;
            }
        });
        mWebby.loadUrl(SamsungAccountUtils.getWebViewUrl(mSamsungAccount.getClientKey()));
    }

    /**
     * Parses the format string itself as a URI; its %s placeholders sit only in the query, so the
     * scheme https and the host account.samsung.com parse out intact. A null page URL yields
     * false.
     */
    private static boolean isLoginPage(String pageUrl) {
        if (pageUrl == null) {
            return false;
        }
        Uri page = Uri.parse(pageUrl);
        Uri login = Uri.parse(SamsungAccountUtils.LOGIN_URL_FORMAT);
        return login.getScheme() != null && login.getScheme().equalsIgnoreCase(page.getScheme())
                && login.getHost() != null && login.getHost().equalsIgnoreCase(page.getHost());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View webView = inflater.inflate(R.layout.fragment_samsung_webview, container, false);

        mWebby = (WebView) webView.findViewById(R.id.webview);
        mLoadingView = webView.findViewById(R.id.loading_progress);

        errorContainer = webView.findViewById(R.id.error_container);
        errorText = (TextView) webView.findViewById(R.id.error_text);

        back = webView.findViewById(R.id.error_button);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes the host activity without reporting anything to the listeners.
                getActivity().finish();
            }
        });

        mWebby.setVerticalScrollBarEnabled(true);
        mWebby.setHorizontalScrollBarEnabled(false);
        mWebby.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebby.getSettings().setJavaScriptEnabled(true);

        // Connectivity is checked once, when the view is created; with no active network,
        // SHOW_ERROR is sent with network_connection_disabled in arg1 and an unused -1 in arg2.
        if (SamsungAccountUtils.hasDataConnection(getActivity())) {
            mWebViewShowingHandler.sendEmptyMessage(LOAD_WEB_VIEW);
        } else {
            Message message = mWebViewShowingHandler.obtainMessage(SHOW_ERROR,
                    R.string.network_connection_disabled, -1);
            mWebViewShowingHandler.sendMessage(message);
        }

        return webView;
    }

    private void processLoginResponse(String json) {
        Logger.d(LOG_TAG, "processLoginResponse()");

        try {
            JSONObject webViewResponse = new JSONObject(json);
            // The presence of "error" alone selects the failure branch. error, error_code and
            // error_description are all required, and a missing one throws to the catch below,
            // which reports a failure.
            if (webViewResponse.has("error")) {
                String error = webViewResponse.getString("error");
                String errorCode = webViewResponse.getString("error_code");
                String errorDescription = webViewResponse.getString("error_description");

                Logger.e(LOG_TAG, "processLoginResponse error:" + error + ", error code:"
                        + errorCode + ", error description:" + errorDescription);

                // Reported with result -1, error type 1 and request code 102, the same values as
                // the parse-failure path, but with the page's own error code.
                mLoginCallBackDelegator.onLoginFailure(-1, 1, errorCode, errorDescription, 102);
            } else {
                // The success branch requires all eight keys; any missing key throws
                // JSONException, which reports a failure instead.
                String closeFlag = webViewResponse.getString("close");
                String closedAction = webViewResponse.getString("closedAction");
                String userId = webViewResponse.getString("userId");
                String inputEmailId = webViewResponse.getString("inputEmailID");
                String accessToken = webViewResponse.getString("access_token");
                String refreshToken = webViewResponse.getString("refresh_token");
                long accessTokenExpiresIn = webViewResponse.getLong("access_token_expires_in");
                long refreshTokenExpiresIn = webViewResponse.getLong("refresh_token_expires_in");

                Logger.d(LOG_TAG, "processLoginResponse userId (guid):" + userId
                        + ", email:" + inputEmailId
                        + ", close:" + closeFlag
                        + ", closedAction:" + closedAction
                        + ", access token expiration:" + accessTokenExpiresIn
                        + ", refresh expiration:" + refreshTokenExpiresIn);

                // The country code comes from getCountryCode, which always returns "US", and the
                // last argument is null.
                SamsungUserInfo samsungUserInfo = new SamsungUserInfo(accessToken,
                        userId,
                        inputEmailId,
                        SamsungAccountUtils.getCountryCode(),
                        null);

                // The account is updated before the success callback, so listeners that read it
                // then see the new email, ID and tokens.
                SamsungAccount account = (SamsungAccount) SamsungAccount.getInstance();
                account.setEmail(inputEmailId);
                account.setSGUID(userId);
                account.setSSID(accessToken);
                account.setCountryCode(SamsungAccountUtils.getCountryCode());
                account.setRefreshToken(refreshToken);

                mLoginCallBackDelegator.onLoginSuccuess(-1, samsungUserInfo, 102);
            }
        } catch (JSONException e) {
            Logger.e(LOG_TAG, e.getMessage(), e);
            // No error code is available here, so null is passed and the exception message serves
            // as the description.
            mLoginCallBackDelegator.onLoginFailure(-1, 1, null, e.getMessage(), 102);
        } finally {
            // The host activity closes whether the parse succeeds or fails.
            getActivity().finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued LOAD_WEB_VIEW or SHOW_ERROR messages so they cannot touch views after
        // destruction.
        mWebViewShowingHandler.removeCallbacksAndMessages(null);
    }
}
