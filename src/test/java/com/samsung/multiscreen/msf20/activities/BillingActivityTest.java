/*
 * Each test runs against a fresh process and TV from the FreshProcessAndTv base. The first test
 * starts the main screen, has the TV send a billing update, and builds the billing screen from the
 * intent the main screen started. It then feeds the page client a non-success URL, clicks close on
 * a second billing screen, and reads each ed.billing.result the TV logged, in order. The second
 * test builds the billing screen straight from an intent and checks the cancel result as a local
 * broadcast instead. Both helpers poll through ConnectedProgram.await, so the test needs no fixed
 * timing against the TV's messages.
 */
package com.samsung.multiscreen.msf20.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.samsung.multiscreen.msf20.ConnectedProgram;
import com.samsung.multiscreen.msf20.R;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Card registration asked by the TV (ed.billing.update): billing opens on the TV's pages, and a
 * page that is not the success page, or closing billing, reports the failure to the TV
 * (ed.billing.result). Nothing is paid: the pages are never served.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingActivityTest extends ConnectedProgram.FreshProcessAndTv {

    private static final String AUTH = "http://127.0.0.1:9/card/auth";
    private static final String SUCCESS = "http://127.0.0.1:9/card/success";

    @Test
    public void aPageOtherThanSuccessOrClosingReportsFailureToTheTv() throws Exception {
        MainActivity main = ConnectedProgram.start();
        // The billing update is sent only after the TV has logged this command from the main
        // screen, so the phone is already exchanging commands when the update arrives.
        ConnectedProgram.awaitCommand("eden apps");

        BillingActivity billing = openBilling(main);
        WebView page = (WebView) billing.findViewById(R.id.webview);
        assertEquals(AUTH, shadowOf(page).getLastLoadedUrl());
        // The client is called directly with a URL that matches neither AUTH nor SUCCESS, which
        // takes the failure path without any page loading.
        shadowOf(page).getWebViewClient().onPageFinished(page, "http://127.0.0.1:9/card/declined");
        JSONObject failed = awaitResult(0);
        assertEquals("10002", failed.getString("Result"));
        assertEquals("Card registration is failed.", failed.getJSONObject("ResultDetails").getString("Description"));

        // A second billing update opens a new screen, and its close click must log the second
        // result, so awaitResult(1) skips past the failure logged first.
        openBilling(main).findViewById(R.id.btn_close).performClick();
        JSONObject canceled = awaitResult(1);
        assertEquals("10003", canceled.getString("Result"));
        assertEquals("Card registration is canceled from Mobile.",
                canceled.getJSONObject("ResultDetails").getString("Description"));
    }

    @Test
    public void closingTwiceQuicklyReportsTheCancel() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BillingActivity.class)
                .putExtra("auth_url", AUTH).putExtra("success_url", SUCCESS);
        // setup() runs the activity through create, start and resume, so its views exist before
        // the clicks.
        BillingActivity billing = Robolectric.buildActivity(BillingActivity.class, intent).setup().get();
        View close = billing.findViewById(R.id.btn_close);
        close.performClick();
        // findFirst takes the earliest broadcast with the result action, so the assertion holds
        // whether or not the second click sends anything.
        close.performClick();
        assertTrue(billing.isFinishing());
        assertEquals("10003", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "com.samsung.action.billingcheckout.result".equals(i.getAction())).findFirst().get().getStringExtra("result"));
    }

    /** The TV sends ed.billing.update; the billing screen the phone opens. */
    private static BillingActivity openBilling(final MainActivity main) throws Exception {
        ConnectedProgram.tv().billingUpdate(AUTH, SUCCESS);
        final AtomicReference<Intent> next = new AtomicReference<Intent>();
        // getNextStartedActivity removes each intent it returns, so every poll drops intents for
        // other screens, such as the notice dialog, until the billing one appears.
        ConnectedProgram.await("billing opened", () -> {
            Intent intent = shadowOf(main).getNextStartedActivity();
            if (intent != null && BillingActivity.class.getName().equals(intent.getComponent().getClassName())) {
                next.set(intent);
            }
            return next.get() != null;
        });
        // The screen is built from the captured intent, so it carries the URLs the TV sent.
        return Robolectric.buildActivity(BillingActivity.class, next.get()).setup().get();
    }

    /** The index-th ed.billing.result the TV received. */
    private static JSONObject awaitResult(final int index) throws Exception {
        final String prefix = "eden ed.billing.result ";
        final AtomicReference<String> result = new AtomicReference<String>();
        ConnectedProgram.await("ed.billing.result", () -> {
            // The count restarts on every poll because commands() is scanned in full each time.
            // With "eden apps", then result A, then result B, index 1 gives seen 0 at A (no match,
            // seen becomes 1) and seen 1 at B, which matches, so B is returned.
            int seen = 0;
            for (String command : ConnectedProgram.tv().commands()) {
                if (command.startsWith(prefix) && seen++ == index) {
                    // Only the text after the prefix is kept, because JSONObject parses it.
                    result.set(command.substring(prefix.length()));
                }
            }
            return result.get() != null;
        });
        return new JSONObject(result.get());
    }
}
