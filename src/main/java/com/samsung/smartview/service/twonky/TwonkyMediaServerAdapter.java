/*
 * Connects the Twonky local media server to the app. It passes the server-started callback on to
 * an optional listener. Once a server context is supplied, it registers a status listener and
 * starts a background task that copies missing music thumbnails from album art and then asks the
 * media server to rescan. After each completed scan, a second background task puts a .nomedia
 * marker into the server's album-art cache directory. The thumbnail task reads mediaServerContext
 * and serverStatusListener, so both are set before it starts.
 */
package com.samsung.smartview.service.twonky;

import android.content.Context;
import android.os.Environment;

import com.pv.twonky.localserver.LocalServer;
import com.pv.twonky.localserver.LocalServerAdapter;
import com.pv.twonky.mediacontrol.MediaControl;
import com.pv.twonky.mediacontrol.ServerContext;
import com.samsung.smartview.multimedia.model.Album;
import com.samsung.smartview.multimedia.model.Image;
import com.samsung.smartview.multimedia.model.Media;
import com.samsung.smartview.multimedia.model.Music;
import com.samsung.smartview.multimedia.model.util.MusicUtil;
import com.samsung.smartview.multimedia.model.util.VideoUtil;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

public class TwonkyMediaServerAdapter extends LocalServerAdapter {

    private static final String CLASS_NAME = TwonkyMediaServerAdapter.class.getName();
    private static final Logger logger = Logger.getLogger(CLASS_NAME);
    private final Context androidContext;
    /**
     * Optional and may be null, in which case the server-started event is only logged.
     */
    private final MediaServerListener serverListener;
    private ServerContext mediaServerContext;
    /**
     * Created in setMediaServerContext, and its bookmark is passed with each thumbnail lookup, so
     * it is null until that method runs.
     */
    private TwonkyServerStatusListener serverStatusListener;

    public TwonkyMediaServerAdapter(Context androidContext, MediaServerListener serverListener) {
        this.androidContext = androidContext;
        this.serverListener = serverListener;
    }

    public void setMediaServerContext(ServerContext mediaServerContext) {
        logger.info("setMediaServerContext");

        // Both fields must be assigned before createThumbnailFiles below, because its background
        // task reads them and would fail on a null listener.
        this.mediaServerContext = mediaServerContext;

        // initialize server status listener
        serverStatusListener = new TwonkyServerStatusListener(mediaServerContext);

        // add the listener
        mediaServerContext.addServerStatusListener(serverStatusListener);

        // read all thumbnails if there are any missing
        createThumbnailFiles();
    }

    /**
     * Returns the same fixed pattern on every call and does not look at the request.
     */
    public String getUserAgentsAllowed() {

        // user-agent pattern of the devices allowed to access the server
        return "SEC_HHP";
    }

    @Override
    public void onLocalServerStarted(LocalServer server) {
        logger.info("onLocalServerStarted");
        if (serverListener != null) {
            serverListener.onLocalServerStarted();
        }
    }

    @Override
    public void onLocalServerScanStarted(LocalServer server) {
        logger.info("onLocalServerScanStarted");
    }

    @Override
    public void onLocalServerScanProgress(LocalServer server, int musicItemsAdded,
            int videoItemsAdded, int imageItemsAdded) {

        logger.info("onLocalServerScanProgress: music=" + musicItemsAdded + " videos="
                + videoItemsAdded + " pictures=" + imageItemsAdded);

        // The logging is added on top of the base adapter's handling, which still runs.
        super.onLocalServerScanProgress(server, musicItemsAdded, videoItemsAdded, imageItemsAdded);
    }

    @Override
    public void onLocalServerScanCompleted(LocalServer server) {
        logger.info("onLocalServerScanCompleted");

        // Runs after every completed scan, so the marker file is checked again each time and
        // created only if absent.
        createHideMediaFile();

    }

    private void createThumbnailFiles() {
        logger.info("createThumbnailFiles");

        // A new single-thread executor for each call keeps the work off the caller's thread.
        // Calling shutdown right after submit lets the queued task finish and then ends the
        // thread.
        ExecutorService service = Executors.newSingleThreadExecutor();
        service.submit(new Runnable() {

            @Override
            public void run() {
                readAllMusicThumb();

                // rescan all content to use thumb
                MediaControl.getMediaServer().rescan();
            }
        });
        service.shutdown();
    }

    private void readAllMusicThumb() {
        logger.info("readAllMusicThumb");

        // Albums are loaded into a map once, so each track's album lookup below is a map get
        // rather than a new query.
        Map<String, Album> allMusicAlbums = MusicUtil.getMapWithMusicAlbums(androidContext
                .getContentResolver());

        Collection<Music> allMusics = MusicUtil.getMusicTracksOrderedByTitle(androidContext
                .getContentResolver());

        Iterator<Music> iter = allMusics.iterator();
        while (iter.hasNext()) {
            Music music = iter.next();
            // A null URI means the server has no thumbnail for this track, and only then is album
            // art copied.
            String thumbUri = TwonkyUtil.getThumbnailURIFromPath(music.getPath(), mediaServerContext,
                    serverStatusListener.getMediaServerBookmark());
            if (thumbUri == null) {
                Album album = allMusicAlbums.get(music.getAlbumId());
                // Tracks with no album in the map, no album art or a null name are skipped. For
                // example, a track whose album has art and whose simple name is Song is copied as
                // Song.jpg.
                if (album != null && album.getArt() != null && music.getName() != null) {
                    TwonkyUtil.copyMusicThumbnail(album.getArt(),
                            music.getSimpleName() + ".jpg");
                }
            }

        }
    }

    private void readAllVideoThumb() {
        logger.info("readAllVideoThumb");

        Collection<Media> allVideoBuckets = VideoUtil
                .getVideosBucketsOrderByDate(androidContext.getContentResolver());
        Iterator<Media> iter = allVideoBuckets.iterator();
        while (iter.hasNext()) {
            Media bucket = iter.next();
            Collection<Image> videoCollection = VideoUtil.getVideosInBucketOrderByDate(
                    androidContext.getContentResolver(), bucket.getId());

            Iterator<Image> iterVideo = videoCollection.iterator();
            while (iterVideo.hasNext()) {
                Image video = iterVideo.next();
                String mediaPath = video.getPath();
                String thumbPath = TwonkyUtil.getThumbnailURIFromPath(mediaPath, mediaServerContext,
                        serverStatusListener.getMediaServerBookmark());
                if (thumbPath == null) {
                    TwonkyUtil.copyVideoThumbnail(androidContext.getContentResolver(),
                            Long.parseLong(video.getId()), video.getSimpleName()
                            + ".png");
                }
            }
        }
    }

    /**
     * Uses its own single-thread executor, shut down the same way as in createThumbnailFiles, so
     * the file system work stays off the scan callback's thread.
     */
    private void createHideMediaFile() {

        ExecutorService service = Executors.newSingleThreadExecutor();
        service.submit(new Runnable() {
            @Override
            public void run() {
                // Android's media scanner skips any directory that holds a .nomedia file, so the
                // cached album art is kept out of the device's gallery.
                String pathName = Environment.getExternalStorageDirectory()
                        + "/twonky/tmscache/albumarts";
                File directory = new File(pathName);
                // Nothing is created while the cache directory does not exist yet, and the next
                // completed scan tries again.
                if (directory.exists() && directory.isDirectory()) { // check to see whether the directory is
                                                         // available
                    File file = new File(pathName + File.separator + ".nomedia"); // create a dummy file named .nomedia in
                                                            // the specified directory
                    try {
                        if (file.exists() == false) // file will not be create if already present
                            file.createNewFile();
                    } catch (IOException e) {
                    }
                }
            }
        });
        service.shutdown();

    }

    // This is a context interface listener to handle callback when
    // LocalServer started from twonky
    public interface MediaServerListener {
        /**
         * Called once for each onLocalServerStarted callback from the server.
         */
        public void onLocalServerStarted();
    }
}
