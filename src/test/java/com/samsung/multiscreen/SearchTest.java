/*
 * Starts a Service search from the Robolectric application context and records the service the
 * found listener reports. It waits for that service on the main looper, stops the search and
 * checks the TV's name.
 */
package com.samsung.multiscreen;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SearchTest {
    @ClassRule
    public static final TvTests.Tv TV = new TvTests.Tv(0);

    /** Search probes the configured host (smartview.tv.host, default 127.0.0.1) and reports the TV found. */
    @Test
    public void searchFindsTheTv() throws Exception {
        Search search = Service.search(RuntimeEnvironment.getApplication());
        final AtomicReference<Service> found = new AtomicReference<Service>();
        search.setOnServiceFoundListener(new Search.OnServiceFoundListener() {
            @Override
            public void onFound(Service service) {
                found.set(service);
            }
        });
        search.start();
        TvTests.await("found", () -> found.get() != null);
        // Stopped before the assertion, so the search ends even if the name check fails.
        search.stop();
        assertEquals("[TV] Stand-in TV", found.get().getName());
    }
}
