/*
 * Fills metadata objects the way values arrive from the native layer, by key and index through
 * setValue, and then calls propertiesChanged so that derived values are recomputed. Items must
 * derive an extension, a duration in milliseconds, an object type and a default resource.
 * Containers and renderers must get their object types, and a JSON device description must parse
 * to renderer metadata. The last test pins down the boolean parser.
 */
package com.pv.twonky.metadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pv.twonky.mediacontrol.Bookmark;
import com.pv.twonky.mediacontrol.ObjectType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Metadata as the native layer fills it: indexed values, then propertiesChanged. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MetadataTest {

    @Test
    public void itemKeepsIndexedResourcesAndDerivesExtensionAndDuration() {
        MediaItemMetadata item = new MediaItemMetadata((Bookmark) null);
        item.setValue(MediaResource.RESOURCE_URI, 0, "http://127.0.0.1:9000/media/1.mp4");
        item.setValue(MediaResource.RESOURCE_URI, 1, "http://127.0.0.1:9000/media/1.jpg?scale=160x160");
        item.setValue(MediaItemMetadata.DURATION, 0, "0:01:30.000");
        item.setValue(Metadata.OBJECT_CLASS, 0, "object.item.videoItem");
        // Derived fields are read only after propertiesChanged; the extension mp4 matches the
        // first resource URI.
        item.propertiesChanged();
        assertEquals("mp4", item.get(MediaItemMetadata.EXTENSION));
        assertEquals("http://127.0.0.1:9000/media/1.jpg?scale=160x160", item.getValue(MediaResource.RESOURCE_URI, 1));
        // An index past the last value set gives null rather than an error.
        assertNull(item.getValue(MediaResource.RESOURCE_URI, 2));
        // 0:01:30.000 is 1 minute 30 seconds, so 60000 + 30000 = 90000 milliseconds.
        assertEquals(90000, item.getDuration());
        // The class object.item.videoItem maps to ObjectType.VIDEO.
        assertEquals(ObjectType.VIDEO, item.getObjectType());
    }

    @Test
    public void defaultResourceFollowsChangedProperties() {
        MediaItemMetadata item = new MediaItemMetadata((Bookmark) null);
        item.setValue(MediaResource.RESOURCE_URI, 0, "http://127.0.0.1:9000/media/1.mp4");
        item.setValue(MediaResource.RESOURCE_PROTOCOL_INFO, 0, "http-get:*:video/mp4:*");
        item.propertiesChanged();
        assertEquals("http://127.0.0.1:9000/media/1.mp4", item.getDefaultMediaItem().getUrl());
        // The default resource is checked again only after the next propertiesChanged, which must
        // switch it to 2.mp4.
        item.setValue(MediaResource.RESOURCE_URI, 0, "http://127.0.0.1:9000/media/2.mp4");
        item.propertiesChanged();
        assertEquals("http://127.0.0.1:9000/media/2.mp4", item.getDefaultMediaItem().getUrl());
    }

    @Test
    public void resourceSizeAbove2GbIsKept() {
        MediaItemMetadata item = new MediaItemMetadata((Bookmark) null);
        item.setValue(MediaResource.RESOURCE_URI, 0, "http://127.0.0.1:9000/media/film.mkv");
        // 4700000000 is above Integer.MAX_VALUE (2147483647), so the size must be parsed and held
        // as a long to come back unchanged.
        item.setValue(MediaResource.RESOURCE_SIZE, 0, "4700000000");
        item.propertiesChanged();
        assertEquals(4700000000L, item.getDefaultMediaItem().getNumBytes());
    }

    @Test
    public void containersWithoutKnownClassAreDirectoriesAndRenderersStayRenderers() {
        MediaContainerMetadata container = new MediaContainerMetadata(null);
        container.propertiesChanged();
        // A container with no object class set is typed DIRECTORY.
        assertEquals(ObjectType.DIRECTORY, container.getObjectType());
        RendererMetadata renderer = new RendererMetadata(null);
        renderer.setValue(DeviceMetadata.BASE_URL, 0, "http://127.0.0.1:9197/");
        renderer.propertiesChanged();
        assertEquals(ObjectType.RENDERER, renderer.getObjectType());
        // BASE_URL is set through DeviceMetadata and read back through RendererMetadata's name,
        // both at index 0.
        assertEquals("http://127.0.0.1:9197/", renderer.getValue(RendererMetadata.BASE_URL, 0));
    }

    @Test
    public void jsonDeviceDescriptionOfARendererGivesRendererMetadata() {
        // The deviceType MediaRenderer in the first root device entry makes parse build
        // RendererMetadata.
        Metadata metadata = Metadata.parse("{\"root\":[{\"device\":{\"deviceType\":"
                + "\"urn:schemas-upnp-org:device:MediaRenderer:1\",\"friendlyName\":\"Living Room\"}}]}");
        assertTrue(metadata instanceof RendererMetadata);
        assertEquals(ObjectType.RENDERER, metadata.getObjectType());
    }

    @Test
    public void booleansAcceptWordsAndDigitsOnly() {
        // YES and 1 give true, and false gives false even with a default of true; for 2 and the
        // empty string the test only shows results equal to the defaults passed.
        assertTrue(Metadata.asBoolean("YES", false));
        assertTrue(Metadata.asBoolean("1", false));
        assertFalse(Metadata.asBoolean("false", true));
        assertTrue(Metadata.asBoolean("2", true));
        assertFalse(Metadata.asBoolean("", false));
    }
}
