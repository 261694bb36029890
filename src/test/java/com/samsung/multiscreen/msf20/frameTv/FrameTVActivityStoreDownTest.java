package com.samsung.multiscreen.msf20.frameTv;

import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;

import com.samsung.multiscreen.msf20.ConnectedProgram;
import com.samsung.multiscreen.msf20.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;

/**
 * The art store not answering (a process of its own, since the program reads the
 * store's address once): the Frame screen opened while the store's sign-in is still waiting stops
 * loading when it times out, and offers to retry.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameTVActivityStoreDownTest extends ConnectedProgram.FreshProcess {

    @Test
    public void tabsStopLoadingAndSaySo() throws Exception {
        FrameTestTv.store();
        // A host that takes the connection and never answers: each request times out.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
            System.setProperty("frame.provisioning.url", "http://127.0.0.1:" + silent.getLocalPort() + "/");
            FrameTestTv.connect();
            FrameTVActivity activity = Robolectric.buildActivity(FrameTVActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), FrameTVActivity.class)).setup().get();
            View decor = activity.getWindow().getDecorView();
            FrameTestTv.await("the store's error shown",
                    () -> FrameTestTv.shown(decor, R.id.frametv_server_data_reload_button) != null);
            assertNull(FrameTestTv.shown(decor, R.id.frametv_server_data_loading_layout));
        }
    }
}
