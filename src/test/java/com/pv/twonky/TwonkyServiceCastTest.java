/*
 * Drives one cast through TwonkyService, from an idle service to the TV renderer reporting
 * PLAYING, with JUnit on Robolectric. It first prepares the app context and joins Wi-Fi with the
 * TV. It then writes a 2048-byte video under external storage's Movies folder, sets the TV device
 * and inits the service. Options are applied only after it waits for the local server to report
 * started. playLocalItem hands its result to a handler that stores it in an AtomicReference, and
 * the later waits poll that reference and the renderer state.
 */
package com.pv.twonky;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import com.pv.twonky.mediacontrol.RendererStatus;
import com.samsung.smartview.app.ProgramBScreens;
import com.samsung.smartview.app.StandInTvs;
import com.samsung.smartview.dlna.control.multiscreen.PlayMediaResult;
import com.samsung.smartview.multimedia.control.MultiMediaControlHandler;
import com.samsung.smartview.multimedia.model.Media;
import com.samsung.smartview.multimedia.model.util.MediaType;
import com.samsung.smartview.service.twonky.TwonkyService;
import com.samsung.smartview.util.UtilsContextMaintainer;
import com.sec.android.app.qwertyremocon.rccore.TVINFO;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Casting end to end as the programs run it: TwonkyService started on Wi-Fi with the TV
 * set, its options applied, a local video played with playLocalItem; the TV renderer reports
 * PLAYING.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TwonkyServiceCastTest {

    @Test
    public void playsLocalVideoOnTv() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The application context is registered before the service or the Wi-Fi step uses it.
        UtilsContextMaintainer.update(app);
        StandInTvs.joinWifi(app, StandInTvs.tv());
        // The file holds 2048 zero bytes; only its path, name and type are handed to
        // playLocalItem.
        File dir = new File(Environment.getExternalStorageDirectory(), "Movies");
        dir.mkdirs();
        File video = new File(dir, "trip.mp4");
        FileOutputStream out = new FileOutputStream(video);
        out.write(new byte[2048]);
        out.close();

        final TwonkyService service = new TwonkyService(app);
        String tvHost = System.getProperty("smartview.tv.host", "127.0.0.1");
        service.setDevice(new TVINFO("TV", "00:11:22:33:44:55", "UE40", tvHost, 0, 2014, false, false, 8001, 0, 0, "", "uuid:tv"));
        assertTrue(service.init());
        // ProgramBScreens.await polls the callable under the given label, so setTwonkyOption runs
        // only once the local server reports started.
        ProgramBScreens.await("local server", new Callable<Boolean>() {
            public Boolean call() {
                return service.getIsServerStarted();
            }
        });
        service.setTwonkyOption();

        // The handler's result is passed back through this reference, and the wait below polls it
        // until it is non-null.
        final AtomicReference<PlayMediaResult> result = new AtomicReference<PlayMediaResult>();
        Media media = new Media().setPath(video.getPath()).setType(MediaType.VIDEO).setName("trip").setFileName("trip.mp4");
        assertTrue(service.playLocalItem(media, new MultiMediaControlHandler<PlayMediaResult>() {
            @Override
            public void onResult(PlayMediaResult played) {
                result.set(played);
            }
        }));
        ProgramBScreens.await("play result", new Callable<Boolean>() {
            public Boolean call() {
                return result.get() != null;
            }
        });
        // The result's toString is the failure message, so a failed play shows its details.
        assertTrue(result.get().toString(), result.get().isSuccess());
        // the TV buffers (TRANSITIONING) before it plays
        ProgramBScreens.await("PLAYING", new Callable<Boolean>() {
            public Boolean call() {
                return service.getRendererState().status == RendererStatus.PLAYING;
            }
        });
        // The true argument is passed to stopTwonkyServer once every check has passed.
        service.stopTwonkyServer(true);
    }
}
