package com.samsung.multiscreen.msf20.tasks;

import static org.junit.Assert.assertTrue;

import com.samsung.multiscreen.msf20.ConnectedProgram;
import com.samsung.multiscreen.msf20.multiscreen.devices.DeviceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

/**
 * The media server's set-up for the connected TV, run as a task once program A has connected.
 */
@RunWith(RobolectricTestRunner.class)
public class TwonkyStartTaskTest extends ConnectedProgram.FreshProcessAndTv {

    @Test
    public void setsUpTheMediaServerForTheConnectedTv() throws Exception {
        ConnectedProgram.start();
        TwonkyStartTask task = new TwonkyStartTask(DeviceManager.getInstance().getConnectedDevice());
        assertTrue("the set-up finished", task.execute().get(20, TimeUnit.SECONDS));
    }
}
