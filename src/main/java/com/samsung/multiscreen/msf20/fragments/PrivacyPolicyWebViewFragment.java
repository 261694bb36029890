package com.samsung.multiscreen.msf20.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.samsung.multiscreen.msf20.R;

/**
 * PrivacyPolicyWebViewFragment displays the hosted privacy policy page in a WebView
 *
 */
public class PrivacyPolicyWebViewFragment extends Fragment {

    /**
     * Loaded each time the view is created.
     */
    private String hostUrl = "https://account.vendor.example/membership/pp";
    /**
     * Use this factory method to create a new instance of this fragment.
     *
     * @return A new instance of fragment PrivacyPolicyWebViewFragment.
     */
    public static PrivacyPolicyWebViewFragment newInstance() {
        return new PrivacyPolicyWebViewFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout root must be a WebView, or this cast fails.
        WebView webView = (WebView) inflater.inflate(R.layout.fragment_privacy_policy_web_view, container, false);
        // No WebViewClient is set, so links followed from the page are handed to the system
        // instead of loading in this view.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(hostUrl);
        return webView;
    }
}
