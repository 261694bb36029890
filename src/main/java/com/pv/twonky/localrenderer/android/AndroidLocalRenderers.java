package com.pv.twonky.localrenderer.android;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.WindowManager;
import android.widget.ImageSwitcher;

import com.pv.twonky.localrenderer.CompositeLocalRenderer;
import com.pv.twonky.localrenderer.LocalRenderer;
import com.pv.twonky.mediacontrol.RendererErrorStatus;
import com.pv.twonky.metadata.MediaResource;
import com.pv.util.TextUtils;

import java.lang.reflect.Method;
import java.util.Locale;

/**
 * Chooses the best local renderers group to play from according to Android SDK version. 
 */
public class AndroidLocalRenderers extends CompositeLocalRenderer{
    private ImageSwitcher imageSwitcher;
    private SurfaceView videoSurface;
    private TextureView videoTexture;
    private ExoLdmr exoLdmr;
    private AndroidRenderer androidRenderer;
    private ImageRenderer imageRenderer;

    /**
     * IP is passed to the composite and to every child renderer it creates.
     */
    public AndroidLocalRenderers(final Context context, boolean useAVRenderer,
            boolean useTextureView, boolean useImageRenderer, String IP) {
        super(context, IP);

        Rect displaySize = resolveDisplaySizeInLandscape(context);
        // Always reported landscape. For example, a 1080x1920 portrait screen gives "1920x1080".
        String maxRes = String.format(Locale.US, "%dx%d", displaySize.width(), displaySize.height());
        properties().addValue("DmrPropMaxResolution", maxRes);
        properties().addValue("DmrPropStatus", RendererErrorStatus.OK.name());
        
        //connecting AV renderer
        if (useAVRenderer || useTextureView) {
            LocalRendererVolumeEx avRenderer;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                exoLdmr = new ExoLdmr(context, IP);
                avRenderer = exoLdmr;
            }
            else {
                androidRenderer = new AndroidRenderer(useAVRenderer, useTextureView, context, null, IP);
                avRenderer = androidRenderer;
            } 
            renderers().add(avRenderer);
            setDefaultAVRenderer(avRenderer);
        }
        
        //connecting image renderer
        if (useImageRenderer) {
            // The image renderer gets the same landscape maximum resolution as the composite.
            WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
            imageRenderer = new ImageRenderer(context, wm.getDefaultDisplay(), IP);
            imageRenderer.properties().addValue("DmrPropMaxResolution", maxRes);
            renderers().add(imageRenderer);
            setDefaultImageRenderer(imageRenderer);
        }
    }
    
    /**
     * Associates this renderer with the surface view used for drawing the video
     * 
     * @param surface
     *            the new surface
     */
    public void setVideoSurfaceView(SurfaceView surface) {
        // The view is stored even when no AV renderer exists, so getVideoSurfaceView still returns
        // it. It is forwarded to whichever AV renderer was created.
        this.videoSurface = surface;
        if (androidRenderer != null)
            androidRenderer.setSurface(surface);
        if (exoLdmr != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            exoLdmr.setVideoSurfaceView(surface);
    }

    /**
     * Associates this renderer with the texture view used for drawing the video
     * 
     * @param surface
     *            the new surface
     */
    public void setVideoTextureView(TextureView surface) {
        this.videoTexture = surface;
        if (exoLdmr != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            exoLdmr.setVideoTextureView(surface);
    }

    /**
     * Returns the surface view currently associated with this renderer (which
     * might have been previously set)
     */
    public SurfaceView getVideoSurfaceView() {
        return videoSurface;
    }
    
    /**
     * Associates this renderer with the image switcher used for displaying the image 
     * 
     * @param imageSwitcher
     *            the new imageSwitcher
     */
    public void setImageSwitcher(ImageSwitcher imageSwitcher) {
        // Requires useImageRenderer to have been true; otherwise imageRenderer is null here.
        this.imageSwitcher = imageSwitcher;
        imageRenderer.setImageSwitcher(imageSwitcher);
    }

    /**
     * Returns the image switcher currently associated with this renderer (which
     * might have been previously set)
     */
    public ImageSwitcher getImageSwitcher() {
        return imageSwitcher;
    }

    public int getVideoHeight() {
        LocalRenderer activeRenderer = getActiveRenderer();
        if (activeRenderer != null) {
            if (activeRenderer instanceof AndroidRenderer)
                return ((AndroidRenderer)activeRenderer).getVideoHeight();
            else if (activeRenderer instanceof ExoLdmr && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                return ((ExoLdmr)activeRenderer).getVideoHeight();
        }
        // Returns 0 when there is no active renderer or it is not an AV renderer.
        return 0;
    }

    public int getVideoWidth() {
        LocalRenderer activeRenderer = getActiveRenderer();
        if (activeRenderer != null) {
            if (activeRenderer instanceof AndroidRenderer)
                return ((AndroidRenderer)activeRenderer).getVideoWidth();
            else if (activeRenderer instanceof ExoLdmr && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                return ((ExoLdmr)activeRenderer).getVideoWidth();
        }
        return 0;
    }
    
    public float getVideoWidthToHeight() {
        LocalRenderer activeRenderer = getActiveRenderer();
        if (activeRenderer != null) {
            // AndroidRenderer gives no ratio, so 1 is used, which is also the fallback.
            if (activeRenderer instanceof AndroidRenderer)
                return 1;
            else if (activeRenderer instanceof ExoLdmr && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                return ((ExoLdmr)activeRenderer).getVideoWidthToHeight();
        }
        return 1;
    }

    @Override
    protected boolean isDirectItemSupported(MediaResource item) {
        if (item == null)
            return false;
        
        MediaResource directMediaItem = item.getMediaObjectMetadata().getDirectMediaItem();
        // True only when the item's direct media item would be routed to exoLdmr.
        return directMediaItem != null && exoLdmr == getRendererForItem(directMediaItem); 
    }

    @Override
    protected LocalRenderer getRendererForItem(MediaResource item) {
        if (item != null) {
            String pi = item.getProtocolInfo();
            String url = item.getUrl();
            // DTCP content goes to exoLdmr before any other check.
            if (pi != null && pi.contains("application/x-dtcp1"))
                return exoLdmr;

            // Matches are case-sensitive substrings of the protocol info. For example,
            // "http-get:*:video/vnd.dlna.mpeg-tts:*" matches "mpeg-tts".
            String[] tsStrings = { "m2ts", "mpeg-tts", "MPEG_TS",
                    "MPTS", "vnd.apple.mpegurl", "video/mpeg", "AVC_MP4_BL_CIF15_AAC_520",
                    "application/x-dtcp1"};
            // Compared as URL suffixes, case-sensitive, which is why both "manifest" and
            // "Manifest" variants are listed.
            String[] manifestStrings = {"isma", "ismv", ".ism/manifest",".ism/Manifest","isml/manifest","isml/Manifest",".m3u8"};
            // if the item has any of the strings contained in tsStrings, choose
            // the ExoLdmr. We don't use exactly equality to avoid from all
            // variations of this strings out there, and because what we want
            // actually to check is if in general the video we want to play is
            // of the TS format.
            //look for at least one of the tsStrings contained in the protocol info
            if (!TextUtils.isEmpty(pi) && this.exoLdmr != null) {
                for (String type : tsStrings) {
                    if (pi.contains(type)) {
                        return this.exoLdmr;
                    }
                }

                for (String type : manifestStrings) {
                    if (url.endsWith(type)) {
                        return this.exoLdmr;
                    }
                }
            }
        }
        
        return super.getRendererForItem(item);
    }

    private Rect resolveDisplaySizeInLandscape(Context context) {
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        // On API 17 and later, real metrics include the system decoration areas.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealMetrics(metrics);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // On API 14 to 16 the raw size is read through reflection. Any failure falls back to
            // getMetrics, which excludes those areas.
            try {
                @SuppressWarnings("rawtypes")
                Class c = Display.class;
                @SuppressWarnings("unchecked")
                Method mHeight = c.getMethod("getRawHeight");
                @SuppressWarnings("unchecked")
                Method mWidth = c.getMethod("getRawWidth");
                metrics.heightPixels = (Integer)mHeight.invoke(display);
                metrics.widthPixels = (Integer)mWidth.invoke(display);
            } catch (Exception ex) {
                display.getMetrics(metrics);
            }
        } else {
            display.getMetrics(metrics);
        }
        // The longer side becomes the width: for example, 720x1280 gives a 1280x720 rectangle.
        final int w = Math.max(metrics.widthPixels, metrics.heightPixels);
        final int h = Math.min(metrics.widthPixels, metrics.heightPixels);
        return new Rect(0, 0, w, h);
    }
    
    public void setConnectionTimeout(int connectTimeout) {
        // Requires the image renderer; imageRenderer is null unless useImageRenderer was true.
        imageRenderer.setConnectionTimeout(connectTimeout);
    }
    
    public int getConnectionTimeout() {
        return imageRenderer.getConnectionTimeout();
    }
}
