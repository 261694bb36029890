/*
 * Checks the request and reply path of a channel against the TV started by the class rule. A
 * remote control is fetched by URI and connected, and a listener is registered for one event. The
 * event is then published to the host, and the test polls the main looper until the reply arrives.
 * It reads the first app's name and the sender from that reply.
 */
package com.samsung.multiscreen;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ChannelTest {
    @ClassRule
    public static final TvTests.Tv TV = new TvTests.Tv(0);

    /** A request published to the host comes back to the OnMessageListener of its event, data as a Map. */
    @Test
    public void publishedRequestGetsReply() throws Exception {
        RemoteControl remote = TvTests.service(TvTests.TV_URI).createRemoteControl();
        Client client = TvTests.connect(remote);
        // Stays null until the listener fires, so the await condition below can poll it.
        final AtomicReference<Message> reply = new AtomicReference<Message>();
        client.getChannel().addOnMessageListener("ed.installedApp.get", new Channel.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                reply.set(message);
            }
        });
        client.getChannel().publish("ed.installedApp.get", new java.util.HashMap<String, Object>(), "host");
        TvTests.await("reply", () -> reply.get() != null);
        List<?> apps = (List<?>) ((Map<?, ?>) reply.get().getData()).get("apps");
        assertEquals("Netflix", ((Map<?, ?>) apps.get(0)).get("name"));
        assertEquals("host", reply.get().getFrom());
        remote.disconnect();
    }
}
