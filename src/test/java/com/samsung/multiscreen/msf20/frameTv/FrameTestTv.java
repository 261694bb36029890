package com.samsung.multiscreen.msf20.frameTv;

import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.provider.Settings;

import com.samsung.multiscreen.Device;
import com.samsung.multiscreen.Error;
import com.samsung.multiscreen.Result;
import com.samsung.multiscreen.Service;
import com.samsung.multiscreen.msf20.ConnectedProgram;
import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.models.DeviceDescriptionDevice;
import com.samsung.multiscreen.msf20.models.DeviceDescriptionResponse;
import com.samsung.multiscreen.msf20.frameTv.data.FrameTVContentsDataManager;
import com.samsung.multiscreen.msf20.frameTv.data.IFrameStoreSupport;
import com.samsung.multiscreen.msf20.multiscreen.cache.DiskCacheManager;
import com.samsung.multiscreen.msf20.multiscreen.data.FrameTVDataManager;
import com.samsung.multiscreen.msf20.multiscreen.devices.DeviceInfo;
import com.samsung.multiscreen.msf20.multiscreen.devices.DeviceManager;
import com.samsung.multiscreen.msf20.multiscreen.providers.DMRProvider;
import com.samsung.multiscreen.msf20.multiscreen.services.DMRService;
import com.samsung.smartview.util.UtilsContextMaintainer;
import com.sec.android.app.qwertyremocon.rccore.TVINFO;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import tv.ArtApp;
import tv.ArtStoreServer;
import tv.StandInKeyStore;
import tv.StandInTv;

/**
 * For the Frame tests: the stand-in TV of the screen tests (ConnectedProgram.tv()) reporting
 * itself as an art-frame TV (tv.frame=true), the stand-in art store (ArtStoreServer on
 * 127.0.0.1, a free port, reached through frame.provisioning.url) and the stand-in key store, and the TV
 * connected with its art channel open.
 */
public final class FrameTestTv {
    public static final String P2P_MAC = "02:00:00:fa:00:01";
    private static ArtStoreServer store;

    private FrameTestTv() {
    }

    /** The stand-in TV (an art-frame TV), the art store and the key store, started on first use. */
    public static synchronized StandInTv tv() throws IOException {
        System.setProperty("tv.frame", "true");
        if (store == null) {
            store = ArtStoreServer.start("127.0.0.1", 0);
            System.setProperty("frame.provisioning.url", store.baseUrl());
        }
        StandInKeyStore.install();
        return ConnectedProgram.tv();
    }

    public static ArtStoreServer store() throws IOException {
        tv();
        return store;
    }

    /**
     * Makes the stand-in TV the connected device as DMRProvider does on connect (its description
     * cached under its P2P MAC), runs the art store check and opens the art channel through
     * DMRProvider.initFrameTV and connectFrameTV, as MainActivity does for a Frame TV; the art
     * app starts afresh. Returns the provider.
     */
    public static DMRProvider connect() throws Exception {
        StandInTv tv = tv();
        // A fresh process has no local broadcast manager yet; one left from an earlier test posts
        // to that test's main looper, so the Frame broadcasts (preview_started, ...) would be lost.
        java.lang.reflect.Field lbm = android.support.v4.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
        lbm.setAccessible(true);
        lbm.set(null, null);
        ArtApp.reset();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
                "0123456789abcdef");
        SmartViewApplication.getInstance().mIsMainActivityCreated = true;
        // As SmartViewShare.initializeSmartViewShare does when program A's discovery starts.
        UtilsContextMaintainer.update(RuntimeEnvironment.getApplication());
        final Service service = result("service", r -> Service.getByURI(Uri.parse("http://" + tv.host + ":8001/api/v2/"), r));
        Device device = result("device info", service::getDeviceInfo);
        DeviceDescriptionResponse description = new DeviceDescriptionResponse();
        description.setId(service.getId());
        description.setName(service.getName());
        description.setType(service.getType());
        description.setUri(service.getUri().toString());
        description.setSupport(service.getIsSupport());
        description.setDevice(new DeviceDescriptionDevice(device));
        DiskCacheManager.getInstance().addDeviceDescription(P2P_MAC, description);

        TVINFO tvInfo = new TVINFO();
        tvInfo.m_szIP = tv.host;
        tvInfo.m_szName = service.getName();
        tvInfo.m_P2PMAC = P2P_MAC;
        tvInfo.m_nModelYear = 2017;
        DMRProvider provider = DMRProvider.getInstance();
        com.samsung.multiscreen.msf20.multiscreen.devices.Device connected =
                new com.samsung.multiscreen.msf20.multiscreen.devices.Device(provider, new DeviceInfo(new DMRService(tvInfo), P2P_MAC));
        connected.setName(service.getName());
        // As MainActivity does on ON_DEVICE_CONNECTED.
        connected.setModelName(device.getModelName());
        connected.setModelYear(String.valueOf(tvInfo.m_nModelYear));
        DeviceManager.getInstance().setConnectedDevice(connected);
        assertTrue("the stand-in reports an art-frame TV", provider.isConnectedToFrameTv());

        FrameTestTv.<com.samsung.multiscreen.Client>result("art channel", r -> {
            provider.initFrameTV(r);
            provider.connectFrameTV(service);
        });
        // As MainActivity does for a Frame TV: the art store check for the TV's country and the
        // store's data (here after the art channel is open, so the store's answers find it).
        final boolean[] storeChecked = new boolean[1];
        FrameTVDataManager.getInstance().checkArtStoreAvailability(DeviceManager.getInstance().getConnectedTvCountryCode(),
                new IFrameStoreSupport() {
                    @Override
                    public void onResponse() {
                        FrameTVContentsDataManager.initSeverDataCollection();
                        storeChecked[0] = true;
                    }
                });
        await("art store check", () -> storeChecked[0]);
        return provider;
    }

    static <T> T result(final String what, ResultCall<T> call) throws Exception {
        final AtomicReference<Object> result = new AtomicReference<Object>();
        call.run(new Result<T>() {
            @Override
            public void onSuccess(T value) {
                result.set(value);
            }

            @Override
            public void onError(Error error) {
                result.set(new AssertionError(what + ": " + error));
            }
        });
        await(what, () -> result.get() != null);
        if (result.get() instanceof AssertionError) {
            throw (AssertionError) result.get();
        }
        @SuppressWarnings("unchecked")
        T value = (T) result.get();
        return value;
    }

    interface ResultCall<T> {
        void run(Result<T> result);
    }

    public static void await(String what, Callable<Boolean> condition) throws Exception {
        ConnectedProgram.await(what, condition);
    }

    public static void awaitCommand(String command) throws Exception {
        ConnectedProgram.awaitCommand(command);
    }
}
