package com.samsung.account.sdk;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import java.util.List;
import java.util.Locale;

/**
 * Utility class for Samsung Account SDK.
 */
public class SamsungAccountUtils {
    protected static final String SAMSUNG_SIGNIN_COMPLETED_INTENT =
            "android.intent.action.SAMSUNGACCOUNT_SIGNIN_COMPLETED";
    protected static final String SAMSUNG_SIGNIN_BR_INTENT =
            "com.msc.action.ACCESSTOKEN_V02_RESPONSE";
    protected static final String SAMSUNG_FOREGD_SIGNIN_INTENT =
            "com.msc.action.samsungaccount.REQUEST_ACCESSTOKEN";
    protected static final String SAMSUNG_BKGD_SIGNIN_INTENT =
            "com.msc.action.ACCESSTOKEN_V02_REQUEST";
    protected static final String SAMSUNG_SIGNUP_BR_INTENT =
            "com.osp.app.signin.action.EMAIL_VALIDATION_COMPLETED";
    protected static final String SAMSUNG_SIGNOUT_COMPLETED_INTENT =
            "android.intent.action.SAMSUNGACCOUNT_SIGNOUT_COMPLETED";
    protected static final String SAMSUNG_ADD_ACCT_MODE = "ADD_ACCOUNT";
    protected static final String SAMSUNG_NOTIFICATION_MODE = "SHOW_NOTIFICATION_WITH_POPUP";
    protected static final String SAMSUNG_BKGD_MODE = "BACKGROUND";
    protected static final String SAMSUNG_EXPIRED_TOKEN = "expired_access_token";
    protected static final String SAMSUNG_OSP_VER = "OSP_02";
    protected static final String SAMSUNG_ACCOUNT_TYPE = "com.osp.app.signin";
    protected static final String SAMSUNG_CLIENT_KEY = "client_id";
    protected static final String SAMSUNG_CLIENT_SECRET_KEY = "client_secret";
    protected static final String SAMSUNG_PACKAGE_KEY = "mypackage";
    protected static final String SAMSUNG_OSP_KEY = "OSP_VER";
    protected static final String SAMSUNG_MODE_KEY = "MODE";
    protected static final String SAMSUNG_RESULT_KEY = "result_code";
    protected static final String SAMSUNG_ADD_ACCOUNT_SIGNIN_INTENT =
            "com.osp.app.signin.action.ADD_SAMSUNG_ACCOUNT";
    protected static final String SAMSUNG_ADD_PARAMS_KEY = "additional";
    protected static final String REQUEST_CODE_EXTRA = "requestCode";
    protected static final String SHOW_WEBVIEW_LOGIN_EXTRA = "showWebviewLogin";
    protected static final String FORCE_FOREGROUND_EXTRA = "forceForeground";

    public static final String KEY_SA_ERROR_GRACE_PERIOD = "com.samsung.mdl.radio.sa_grace_period";
    public static final String KEY_ACCOUNT_REG_CODE = "com.samsung.account.sdk.reg_code";
    public static final String KEY_REFRESH_TOKEN = "com.samsung.account.sdk.refresh_token";
    /**
     * Samsung Account API url to request access_token
     */
    public static final String REQUEST_ACCESS_TOKEN_URL =
            "https://auth.samsungosp.com/auth/oauth2/token";
    public static final String KEY_USER_EMAIL = "com.samsung.account.sdk.email";
    protected static final long SA_ERROR_GRACE_PERIOD = 172800000000L;
    /**
     * WebView login URL
     */
    public static final String WEB_LOGIN_URL = "https://webview-login.example";
    private static final byte OBFUSCATING_MASK = (byte) 0xCC;
    private static final byte[] OBFUSCATED_SAMSUNG_STRING = new byte[] {
            -65, -83, -95, -65, -71, -94, -85
    };

    /**
     * Placeholders in order are service id, country code and language code. With client key "abc",
     * getWebViewUrl fills in serviceID=abc, countryCode=US and languageCode=en.
     */
    public static final String LOGIN_URL_FORMAT =
            "https://account.samsung.com/mobile/account/check.do?"
                    + "serviceID=%s&actionID=StartOAuth2&countryCode=%s&"
                    + "languageCode=%s&accessToken=Y&returnType=javascript";

    public static final String LOGIN_COUNTRYCODE_US = "US";
    public static final String LOGIN_LANGUAGECODE_EN = "en";

    private static final boolean sSupportWifi = true;

    /**
     * True when the unmasked text appears anywhere in the lowercased manufacturer name, not only
     * when it is the whole name.
     */
    public static boolean isSamsungDevice() {
        byte[] unobfuscated = new byte[OBFUSCATED_SAMSUNG_STRING.length];
        for (int i = 0; i < OBFUSCATED_SAMSUNG_STRING.length; i++) {
            unobfuscated[i]  = (byte) (OBFUSCATED_SAMSUNG_STRING[i] ^ OBFUSCATING_MASK);
        }

        // Locale.ENGLISH keeps lowercasing independent of the device language, so locale-specific
        // case rules cannot change the match.
        return Build.MANUFACTURER.toLowerCase(Locale.ENGLISH).contains(new String(unobfuscated));
    }

    /**
     * Transform from implicit Intent to explicit Intent.
     *
     * @param context any context
     * @param implicitIntent the implicit intent to resolve to a service
     * @return converted intent, or null if no service matches
     */
    protected static Intent createExplicitIntent(Context context, Intent implicitIntent) {
        PackageManager pm = context.getPackageManager();
        // Recent Android versions refuse to start or bind services with implicit intents, so the
        // match is turned into an explicit component.
        List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent, 0);
        if (resolveInfo == null || resolveInfo.size() == 0) {
            return null;
        }
        // With several matching services, the first one in the PackageManager result is used.
        ResolveInfo serviceInfo = resolveInfo.get(0);
        String packageName = serviceInfo.serviceInfo.packageName;
        String className = serviceInfo.serviceInfo.name;
        ComponentName component = new ComponentName(packageName, className);

        // The copy leaves the caller's implicit intent unchanged.
        Intent explicitIntent = new Intent(implicitIntent);
        explicitIntent.setComponent(component);
        return explicitIntent;
    }

    /**
     * Returns an intent to login to the Samsung Account Activity.
     *
     * @param context the context to make the intent for
     * @param backgroundSignIn whether to sign in in the background or not
     * @param forceForeground whether to force the sign in in the foreground or not
     *                        (if true, it overrides the mode chosen by backgroundSignIn)
     * @param clientId the Samsung Account API client key
     * @param clientSecret the Samsung Account API client secret key
     * @return the sign in intent
     */
    protected static Intent getSamsungLoginIntent(Context context, boolean backgroundSignIn,
            boolean forceForeground, String clientId, String clientSecret) {
        Intent intent = new Intent();
        intent.putExtra(SamsungAccountUtils.SAMSUNG_CLIENT_KEY, clientId);
        intent.putExtra(SamsungAccountUtils.SAMSUNG_CLIENT_SECRET_KEY, clientSecret);
        // These extras are set before the action is chosen. Both branches below keep working on
        // this same object, so the extras carry through.
        intent.putExtra(SamsungAccountUtils.SAMSUNG_ADD_PARAMS_KEY,
                new String[] {
                        "user_id",
                        "birthday",
                        "cc"
        });

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.GET_ACCOUNTS)
                == PackageManager.PERMISSION_GRANTED) {
            Account[] accounts = null;
            AccountManager am = AccountManager.get(context);
            if (am != null) {
                accounts = am.getAccountsByType(SAMSUNG_ACCOUNT_TYPE);
            }

            // The foreground token request is used only when signing in on screen and at least one
            // account of SAMSUNG_ACCOUNT_TYPE exists. Background sign-in always takes the login
            // path, even when an account exists.
            if (!backgroundSignIn && accounts != null && accounts.length > 0) {
                // Only the action changes on this path; no package, OSP version or MODE extras are
                // added.
                intent = getSamsungAccessTokenForegroundIntent(intent);
            } else {
                intent = getSamsungLoginIntent(intent, backgroundSignIn, forceForeground,
                        context.getPackageName());
            }
        }
        return intent;
    }

    /**
     * Returns an intent to login to a Samsung Account.
     *
     * @param samsungLoginIntent the intent to use for the Samsung Account login
     * @param backgroundSignIn whether to sign in in the background or not
     * @param forceForeground whether to force the sign in in the foreground or not
     *                        (if true, it overrides the mode chosen by backgroundSignIn)
     * @param packageName the current package name of this app
     * @return the intent for signing into a Samsung Account
     */
    protected static Intent getSamsungLoginIntent(Intent samsungLoginIntent,
                                                  boolean backgroundSignIn,
                                                  boolean forceForeground, String packageName) {
        Intent intent = samsungLoginIntent;
        // A null intent is accepted, but the new one then carries no client or additional-field
        // extras.
        if (samsungLoginIntent == null) {
            intent = new Intent();
        }

        if (backgroundSignIn) {
            intent.setAction(SamsungAccountUtils.SAMSUNG_BKGD_SIGNIN_INTENT);
        } else {
            intent.setAction(SamsungAccountUtils.SAMSUNG_ADD_ACCOUNT_SIGNIN_INTENT);
        }

        intent.putExtra(SamsungAccountUtils.SAMSUNG_PACKAGE_KEY, packageName);
        intent.putExtra(SamsungAccountUtils.SAMSUNG_OSP_KEY, SamsungAccountUtils.SAMSUNG_OSP_VER);

        // forceForeground overrides backgroundSignIn only for MODE. The action above still follows
        // backgroundSignIn, so background plus force gives the background action with notification
        // mode.
        if (forceForeground) {
            intent.putExtra(SamsungAccountUtils.SAMSUNG_MODE_KEY,
                    SamsungAccountUtils.SAMSUNG_NOTIFICATION_MODE);
        } else {
            intent.putExtra(SamsungAccountUtils.SAMSUNG_MODE_KEY,
                    (backgroundSignIn) ? SamsungAccountUtils.SAMSUNG_BKGD_MODE
                            : SamsungAccountUtils.SAMSUNG_ADD_ACCT_MODE);
        }
        return intent;
    }

    /**
     * Returns an intent to get an access token from the Samsung Account Activity.
     *
     * @param samsungLoginIntent the intent containing the login info to use
     * @return the intent with the action for getting the access token in the
     *         foreground
     */
    protected static Intent getSamsungAccessTokenForegroundIntent(Intent samsungLoginIntent) {
        Intent intent = samsungLoginIntent;
        if (samsungLoginIntent == null) {
            intent = new Intent();
        }

        intent.setAction(SamsungAccountUtils.SAMSUNG_FOREGD_SIGNIN_INTENT);

        return intent;
    }

    /**
     * Checks if the Samsung Account Activity is installed on the device.
     *
     * @param context any context
     * @return whether the Samsung Account Activity is installed
     */
    protected static boolean checkForSamsungAccountInstallation(Context context) {
        Intent samsungIntent = new Intent();
        // Looks for one exact package and class; any other component of that package does not
        // count.
        samsungIntent.setClassName(SAMSUNG_ACCOUNT_TYPE,
                SAMSUNG_ACCOUNT_TYPE + ".AccountView");
        return context.getPackageManager().resolveActivity(samsungIntent, 0) != null;
    }

    /**
     * Determines whether the device is connected to the network.
     *
     * @param activity the current activity
     * @return whether the device is connected to the network
     */
    protected static boolean hasDataConnection(Context activity) {
        // A null context reports no connection instead of throwing.
        if (activity == null) {
            return false;
        }

        ConnectivityManager cm = (ConnectivityManager)
                activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // With no active network the device counts as offline; otherwise the active network's
        // connected state decides.
        if (networkInfo != null) {
            return networkInfo.isConnected();
        }

        return false;
    }

    /**
     * Removes a substring only if it is at the begging of a source string,
     * otherwise returns the source string.
     *
     * @param source the source string
     * @param remove the substring to be removed if it is at the beginning of the source string
     * @return the new source string with the removed substring
     */
    public static String removeStart(String source, String remove) {
        if (!TextUtils.isEmpty(source) && !TextUtils.isEmpty(remove) && source.startsWith(remove))
            return source.substring(remove.length());

        return source;
    }

    protected static String getWebViewUrl(String clientKey) {
        return String.format(LOGIN_URL_FORMAT, clientKey,
                SamsungAccountUtils.getCountryCode(), SamsungAccountUtils.getLanguageCode());
    }

    /**
     * These are fixed values. The webview URL and the country code stored after a webview login
     * both come from here, so they always match.
     */
    protected static String getCountryCode() {
        return LOGIN_COUNTRYCODE_US;
    }

    protected static String getLanguageCode() {
        return LOGIN_LANGUAGECODE_EN;
    }
}
