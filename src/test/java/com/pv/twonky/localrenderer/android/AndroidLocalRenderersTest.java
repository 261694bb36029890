package com.pv.twonky.localrenderer.android;

import static org.junit.Assert.assertEquals;

import com.pv.twonky.mediacontrol.MediaControlResult;
import com.pv.twonky.metadata.MediaResource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The phone's own renderer as TwonkyBaseService builds it, given an item the way a control point's
 * SetAVTransportURI without metadata gives it (a URL, no protocol info).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AndroidLocalRenderersTest {

    @Test
    public void takesItemWithoutProtocolInfo() {
        AndroidLocalRenderers ldmr = new AndroidLocalRenderers(RuntimeEnvironment.getApplication(), true, true, true, "Phone");
        MediaResource item = MediaResource.newMediaItem("http://127.0.0.1:9000/clip.mp4", null);
        assertEquals(MediaControlResult.SUCCESS, ldmr.setCurrentMediaItem(item));
    }
}
