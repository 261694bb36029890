/*
 * The program is launched through StartProgramA with a TV running for the whole class. The test
 * checks the splash message and that the first activity the launcher started is DialogActivity.
 */
package com.samsung.multiscreen.msf20.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.StandInTvRule;
import com.samsung.multiscreen.msf20.StartProgramA;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * App start: the launcher starts discovery at once, telling the user it searches, and shows
 * the end-of-service notice over it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * As a class rule, the TV starts once before the class's tests and stops after all of them.
     */
    @ClassRule
    public static final StandInTvRule TV = new StandInTvRule(2017);

    @Test
    public void startSearchesForTvsAndShowsTheNotice() throws Exception {
        Activity activity = StartProgramA.launch();

        assertTrue(activity instanceof MainActivity);
        TextView message = (TextView) activity.findViewById(R.id.splash_message);
        assertEquals(activity.getString(R.string.COM_SID_SEARCHING_KR_BLANK), message.getText().toString());
        // The intent is taken from the front of the started-activity queue, so the notice must be
        // the first screen the launcher started.
        Intent notice = shadowOf(activity).getNextStartedActivity();
        assertNotNull(notice);
        assertEquals(DialogActivity.class.getName(), notice.getComponent().getClassName());
    }
}
