package com.samsung.multiscreen.msf20.frameTv.ui.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.samsung.multiscreen.msf20.ConnectedProgram;
import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.frameTv.FrameTVActivity;
import com.samsung.multiscreen.msf20.frameTv.FrameTestTv;
import com.samsung.multiscreen.msf20.multiscreen.data.FrameTVDataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The membership screen offers the free trial of the TV's plan; starting it
 * sends the subscription to the TV, whose checkout does not complete, so the user stays
 * unsubscribed.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameSubscriptionActivityTest extends ConnectedProgram.FreshProcess {

    @Test
    public void freeTrialIsSentToTheTvAndStaysUnsubscribed() throws Exception {
        FrameTestTv.connect();
        // The membership data program A fetches from the TV on connect.
        FrameTestTv.await("membership data", () -> FrameTVDataManager.getInstance().getFrameSubscriptionUser() != null
                && FrameTVDataManager.getInstance().getFrameSubscriptions() != null);
        assertFalse(FrameSubscriptionActivity.isSubscribed());
        assertTrue(FrameSubscriptionActivity.isFreeTrialAvailable());

        Intent details = new Intent(RuntimeEnvironment.getApplication(), FrameSubscriptionActivity.class)
                .putExtra("Subscription_Launch_Type", 10);
        FrameSubscriptionActivity activity = Robolectric.buildActivity(FrameSubscriptionActivity.class, details).setup().get();
        Button subscribe = (Button) activity.findViewById(R.id.btn_subscribe);
        assertEquals(activity.getString(R.string.COM_TV_SID_FRAMETV_START_YOUR_FREE_TRIAL_UPPER), subscribe.getText().toString());

        subscribe.performClick();
        FrameTestTv.awaitCommand("art subscribe ART-MEMBER-1M checkout failed (not subscribed)");
        assertFalse(FrameSubscriptionActivity.isSubscribed());
    }

    /**
     * No account is signed in on the TV: the store tab's membership button offers the sign-in, whose
     * screen keeps asking for the login on the TV when the TV refuses its unsubscribe.
     */
    @Test
    public void membershipOffersSignIn() throws Exception {
        FrameTestTv.connect();
        FrameTVActivity activity = Robolectric.buildActivity(FrameTVActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FrameTVActivity.class)).setup().get();
        FrameTestTv.awaitCommand("art get_sso_login_status");
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(2).select();
        View decor = activity.getWindow().getDecorView();
        FrameTestTv.await("membership button", () -> FrameTestTv.shown(decor, R.id.store_subscribe_button) != null);
        Button membership = (Button) FrameTestTv.shown(decor, R.id.store_subscribe_button);
        assertEquals(activity.getString(R.string.MAPP_SID_FRAMETV_MEMBERSHIP_SIGN_IN_TO_SAMSUNG_ACCOUNT),
                membership.getText().toString());
        membership.performClick();
        Intent signIn = shadowOf(activity).getNextStartedActivity();
        assertEquals(FrameSubscriptionActivity.class.getName(), signIn.getComponent().getClassName());
        assertEquals(30, signIn.getIntExtra("Subscription_Launch_Type", -1));
        FrameSubscriptionActivity login = Robolectric.buildActivity(FrameSubscriptionActivity.class, signIn).setup().get();
        FrameTestTv.awaitCommand("art error -8 for unsubscribe");
        // The screen has handled the TV's reply when it has closed the progress dialog its
        // unsubscribe opened (the reply is handled on the main thread, all of it at once).
        FrameTestTv.await("the reply to the unsubscribe handled", () -> !login.isProgressDiaglogShown());
        TextView message = (TextView) FrameTestTv.shown(login.getWindow().getDecorView(), R.id.subs_checkout_message);
        assertNotNull("the checkout message shown", message);
        assertEquals(activity.getString(R.string.MAPP_SID_FRAMETV_COMPLETE_THE_LOGIN_PROCESS_ON_THE_FRAME),
                message.getText().toString());
    }
}
