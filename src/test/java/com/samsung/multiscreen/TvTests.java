package com.samsung.multiscreen;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.rules.ExternalResource;

import tv.StandInTv;

/** Bounded waits for the SDK tests: runs the main looper (where SDK callbacks land) until done. */
final class TvTests {
    /** The TV's ports: the settings the SDK reads too (defaults 8001/8002), so parallel runs can move them. */
    static final int PORT = Integer.getInteger("smartview.tv.port", 8001);
    static final int SECURE_PORT = Integer.getInteger("smartview.tv.securePort", 8002);
    static final Uri TV_URI = Uri.parse("http://127.0.0.1:" + PORT + "/api/v2/");

    private TvTests() {
    }

    /** The stand-in TV on 127.0.0.1:PORT (and securePort if not 0) for a test class (@ClassRule), stopped after it. */
    static final class Tv extends ExternalResource {
        private final int securePort;
        StandInTv tv;

        Tv(int securePort) {
            this.securePort = securePort;
        }

        @Override
        protected void before() throws Exception {
            tv = StandInTv.start("127.0.0.1", PORT, securePort);
        }

        @Override
        protected void after() {
            tv.stop();
        }
    }

    static void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Service.getByURI, waited for. */
    static Service service(Uri uri) throws Exception {
        final AtomicReference<Object> result = new AtomicReference<Object>();
        Service.getByURI(uri, new Result<Service>() {
            @Override
            public void onSuccess(Service service) {
                result.set(service);
            }

            @Override
            public void onError(Error error) {
                result.set(error);
            }
        });
        await("service", () -> result.get() != null);
        if (result.get() instanceof Error) {
            fail("getByURI: " + result.get());
        }
        return (Service) result.get();
    }

    /** Connects channel with name attribute "test", waited for; returns this client. */
    static Client connect(Channel channel) throws Exception {
        final AtomicReference<Object> result = new AtomicReference<Object>();
        java.util.Map<String, String> attributes = new java.util.HashMap<String, String>();
        attributes.put("name", android.util.Base64.encodeToString("test".getBytes(), android.util.Base64.NO_WRAP));
        channel.connect(attributes, new Result<Client>() {
            @Override
            public void onSuccess(Client client) {
                result.set(client);
            }

            @Override
            public void onError(Error error) {
                result.set(error);
            }
        });
        await("connect", () -> result.get() != null);
        if (result.get() instanceof Error) {
            fail("connect: " + result.get());
        }
        return (Client) result.get();
    }

    /** Connects channel without attributes and returns the error it fails with, waited for. */
    static Error connectError(Channel channel) throws Exception {
        final AtomicReference<Error> error = new AtomicReference<Error>();
        channel.connect(null, new Result<Client>() {
            @Override
            public void onSuccess(Client client) {
            }

            @Override
            public void onError(Error e) {
                error.set(e);
            }
        });
        await("error", () -> error.get() != null);
        return error.get();
    }
}
