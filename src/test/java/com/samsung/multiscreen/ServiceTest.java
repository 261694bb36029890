/*
 * Checks Service.getByURI both ways. Against the class's TV with the Frame flag set, it returns a
 * service with name, URI, support flag and model. Against a port with nothing listening, it
 * reports an error instead. The TV is started by hand so that tv.frame is set before it starts and
 * cleared after it stops.
 */
package com.samsung.multiscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tv.StandInTv;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ServiceTest {
    private static StandInTv tv;

    @BeforeClass
    public static void startTv() throws Exception {
        System.setProperty("tv.frame", "true");
        // Secure port 0 opens only the plain port.
        tv = StandInTv.start("127.0.0.1", TvTests.PORT, 0);
    }

    @AfterClass
    public static void stopTv() {
        tv.stop();
        System.clearProperty("tv.frame");
    }

    /** getByURI reads the TV's description: its name, uri and isSupport flags (a Frame TV here). */
    @Test
    public void getByUriReturnsTheTv() throws Exception {
        Service service = TvTests.service(TvTests.TV_URI);
        assertEquals("[TV] Stand-in TV", service.getName());
        assertEquals(TvTests.TV_URI, service.getUri());
        assertTrue(service.isSupport("FrameTVSupport"));
        assertEquals("17_STANDIN_UHD", service.getDevice().getModel());
        assertTrue(service.createRemoteControl() != null);
    }

    /** A TV that does not answer gives onError, not a service. */
    @Test
    public void getByUriOfNoTvGivesError() throws Exception {
        final java.util.concurrent.atomic.AtomicReference<Error> error = new java.util.concurrent.atomic.AtomicReference<Error>();
        // Binding port 0 makes the system pick a free port; closing it at once leaves a port that
        // nothing listens on.
        java.net.ServerSocket free = new java.net.ServerSocket(0);
        int noTvPort = free.getLocalPort();
        free.close();
        // onSuccess is left empty, so a service found by mistake shows up as the await below
        // timing out.
        Service.getByURI(android.net.Uri.parse("http://127.0.0.1:" + noTvPort + "/api/v2/"), 2000, new Result<Service>() {
            @Override
            public void onSuccess(Service service) {
            }

            @Override
            public void onError(Error e) {
                error.set(e);
            }
        });
        TvTests.await("error", () -> error.get() != null);
        assertFalse(error.get().getMessage().isEmpty());
    }
}
