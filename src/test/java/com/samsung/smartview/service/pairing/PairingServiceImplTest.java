package com.samsung.smartview.service.pairing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.samsung.smartview.ApplicationProperties;
import com.samsung.smartview.CompanionHttpClient;
import com.samsung.smartview.service.pairing.api.SecurePairingApi;
import com.samsung.smartview.service.pairing.pin.PinCallback;
import com.samsung.smartview.service.pairing.pin.ShowPinTask;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tv.LegacyTv;

/** PIN pairing steps against the stand-in TV's /ws/pairing, through the native pairing library stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PairingServiceImplTest {
    private static CompanionHttpClient httpClient;
    private static PairingServiceImpl pairingService;

    @BeforeClass
    public static void startTv() throws Exception {
        LegacyTv.start("127.0.0.1");
        httpClient = new CompanionHttpClient(null, ApplicationProperties.getHttpClientParams());
        SecurePairingApi api = new SecurePairingApi();
        // The api is loaded before the service that receives it is built.
        api.load();
        pairingService = new PairingServiceImpl("device-1", "12345", api, httpClient);
        // The reference starts at OTHER, not null, so if neither callback runs the null check
        // below fails instead of passing on a default value.
        final AtomicReference<PairingError> pinError = new AtomicReference<PairingError>(PairingError.OTHER);
        new ShowPinTask("127.0.0.1", httpClient, new PinCallback() {
            @Override
            public void onSuccess() {
                pinError.set(null);
            }

            @Override
            public void onFail(PairingError error) {
                pinError.set(error);
            }
        }, false).run();
        assertEquals(null, pinError.get());
        // Every test pairs with LegacyTv.pin() or a PIN derived from it, so setup stops here if
        // the TV shows none.
        assertNotNull(LegacyTv.pin());
    }

    @AfterClass
    public static void stop() {
        // Shutdown goes from the service down to the TV: the service first, its HTTP client next,
        // the server last.
        pairingService.shutdown();
        httpClient.close();
        LegacyTv.stop();
    }

    /** Outcome of one run: the session, or the error. */
    private static Object session(String host, String pin) throws Exception {
        // Holds either a SecurePairingSessionInfo or a PairingError, which is why it is typed
        // Object. Callers tell them apart with instanceof or equals.
        final AtomicReference<Object> result = new AtomicReference<Object>();
        final CountDownLatch done = new CountDownLatch(1);
        pairingService.startSession(host, PairingHostType.GOLF_P, pin, new SecurePairingCallback() {
            @Override
            public void onSuccess(SecurePairingSessionInfo sessionInfo) {
                result.set(sessionInfo);
                done.countDown();
            }

            @Override
            public void onFail(PairingError pairingError) {
                result.set(pairingError);
                done.countDown();
            }
        });
        // Waits at most 20 s. If neither callback counts the latch down, the test fails with "no
        // pairing result" instead of hanging.
        assertTrue("no pairing result", done.await(20, TimeUnit.SECONDS));
        return result.get();
    }

    @Test
    public void pinShownByTheTvGivesASession() throws Exception {
        Object result = session("127.0.0.1", LegacyTv.pin());
        assertTrue(String.valueOf(result), result instanceof SecurePairingSessionInfo);
        SecurePairingSessionInfo info = (SecurePairingSessionInfo) result;
        assertTrue(info.getSessionId() > 0);
        assertFalse(info.getSessionKey().isEmpty());
        assertFalse(info.isSecureMode());
    }

    /** Step 1 is refused with 403 (SESSION_FAIL), which the service reports as NOT_PAIRED. */
    @Test
    public void wrongPinIsNotPaired() throws Exception {
        // Picks a PIN that cannot match the shown one: a TV showing 1111 gets 2222, and any other
        // PIN gets 1111.
        String wrong = LegacyTv.pin().equals("1111") ? "2222" : "1111";
        assertEquals(PairingError.NOT_PAIRED, session("127.0.0.1", wrong));
    }

    /** A refused connection is CONNECTION_FAIL, reported as SERVER_NOTSTARTED. */
    @Test
    public void noPairingServerIsServerNotStarted() throws Exception {
        assertEquals(PairingError.SERVER_NOTSTARTED, session("127.0.0.2", "1234"));
    }
}
