/*
 * Checks the account SDK's login path when no account app is installed: loginToSamsungAccount
 * starts SamsungLoginActivity, whose layout holds the web view for the sign-in page. Listeners are
 * built with java.lang.reflect.Proxy, so every callback returns null, and the second test records
 * callback names to see which one fired. That test feeds the web view client a nativedata URL
 * whose close field is true but which has no login fields. It expects the activity to finish and
 * onSamsungLoginFailure to be called.
 */
package com.samsung.account.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Account login on a phone without the account app: the SDK's own sign-in screen opens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SamsungAccountTest {

    @Test
    public void loginWithoutTheAccountAppOpensTheSignInScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // checkActivities(true) makes starting an activity that cannot be resolved fail, so the
        // started intent must name a registered activity.
        shadowOf(app).checkActivities(true);
        ISamsungAccount.SamsungAccountListener listener = (ISamsungAccount.SamsungAccountListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] { ISamsungAccount.SamsungAccountListener.class },
                (proxy, method, args) -> null);
        ISamsungAccount account = SamsungAccount.getInstance();
        account.init(app, "client-key", "client-secret", listener, null);

        // Nothing is returned; the outcome is read from the activity that the shadow application
        // recorded.
        account.loginToSamsungAccount(7, false);

        // getNextStartedActivity takes the intent that the login call started, without running it.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SamsungLoginActivity.class.getName(), next.getComponent().getClassName());
        // The recorded intent is run through Robolectric's activity controller up to setup, so the
        // layout is inflated before findViewById.
        SamsungLoginActivity login = Robolectric.buildActivity(SamsungLoginActivity.class, next).setup().get();
        assertNotNull("the sign-in page", login.findViewById(R.id.webview));
    }

    /** A login response without its fields closes the sign-in screen with a failure reported. */
    @Test
    public void incompleteLoginResponseReportsFailure() {
        Application app = RuntimeEnvironment.getApplication();
        final List<String> calls = new ArrayList<String>();
        ISamsungAccount.SamsungAccountListener listener = (ISamsungAccount.SamsungAccountListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] { ISamsungAccount.SamsungAccountListener.class },
                (proxy, method, args) -> {
                    calls.add(method.getName());
                    return null;
                });
        ISamsungAccount account = SamsungAccount.getInstance();
        account.init(app, "client-key", "client-secret", listener, null);
        account.loginToSamsungAccount(7, false);

        SamsungLoginActivity login = Robolectric.buildActivity(SamsungLoginActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // Idling the main looper runs tasks posted during setup before the web view client is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = login.findViewById(R.id.webview);
        // The client is called directly with the nativedata URL, as if the page had navigated to
        // it.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "nativedata://{\"close\":\"true\"}");

        assertTrue(login.isFinishing());
        // The recorded method names are the failure message, so a wrong callback is visible.
        assertTrue(calls.toString(), calls.contains("onSamsungLoginFailure"));
    }
}
