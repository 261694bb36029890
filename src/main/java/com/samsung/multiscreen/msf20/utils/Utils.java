/*
 * Static helpers for measuring and scaling image files, checking whether an image suits a display
 * mode, scaling layout values to the current screen, trimming text, labelling MIME types and
 * checking for installed store apps. Image sizes come from getCameraPhotoOrientation, which reads
 * Exif width, length and orientation and swaps the sides for 90 or 270 degree rotation. It returns
 * DEFAULT_WIDTH x DEFAULT_HEIGHT when Exif cannot be read, and most callers treat that exact pair
 * as a signal to re-measure with BitmapFactory before fitting the size into 3840 x 2160 or caller
 * bounds. Screen helpers read DisplayMetrics through SmartViewApplication's singleton, so they
 * need the application to exist. The class also keeps process-wide state: the sunSetHandled flag
 * and a cached set size and screen size that stay empty until setSetNotificationWidthAndHeight
 * runs.
 */
package com.samsung.multiscreen.msf20.utils;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.DisplayMetrics;
import android.webkit.MimeTypeMap;

import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVConstants;
import com.samsung.multiscreen.msf20.multiscreen.frame.FrameContentItem;
import com.samsung.multiscreen.msf20.views.ResourceUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Every member is static except isValidForNoMatte, which needs an instance to be called.
 */
public class Utils {
    /**
     * Reference pixel sizes, portrait 1440 x 2560 and landscape 2560 x 1440, that the getDevice*
     * and getDev*Land methods divide by to scale a design value to the real screen.
     */
    private static int S8_PX_WIDTH = 1440;
    private static int S8_PX_HEIGHT = 2560;
    private static int S8_PX_HEIGHT_L = 1440;
    private static int S8_PX_WIDTH_L = 2560;
    /**
     * Reference screen size in dp used by convertWidthPixelValue and convertHeightPixelValue.
     */
    private static int NOTE5_DP_WIDTH = 480;
    private static int NOTE5_DP_HEIGHT = 853;
    /**
     * Fallback size that getCameraPhotoOrientation returns when Exif is unreadable or a side is 0;
     * callers compare against exactly this pair to decide to re-read bounds, so a real 1200 x 800
     * photo is also re-measured.
     */
    public static int DEFAULT_WIDTH = 1200;
    public static int DEFAULT_HEIGHT = 800;

    /**
     * Matched as text against String.valueOf(metrics.density) in getOptimizedFontSizeInDP, so each
     * must equal the float's string form, such as "2.0" for 2.0f.
     */
    private static final String MDPI_VALUE = "1.0";
    private static final String HDPI_VALUE = "1.5";
    private static final String XHDPI_VALUE = "2.0";
    private static final String XXHDPI_VALUE = "3.0";
    private static final String XXXHDPI_VALUE = "4.0";

    /**
     * Accepted width/height ratio range in isSupportedImageInternal: MIN is about 0.37 for tall
     * images, MAX 5.2 for wide ones.
     */
    public static final float MAX_IMAGE_RATIO_SUPPORTED = 5.2f;
    public static final float MIN_IMAGE_RATIO_SUPPORTED = 0.37037036F;
    /**
     * Minimum size for isSupportedImageInternal and for the shadowbox case of isValidForMatte.
     */
    public static final int IMAGE_MIN_WIDTH = 320;
    public static final int IMAGE_MIN_HEIGHT = 180;

    /**
     * Filled only by setSetNotificationWidthAndHeight; before that the getters report 0 x 0 and
     * null.
     */
    private static int mSetWidth;
    private static int mSetHeight;
    private static ImageDimension mPortraitResolution;

    public final static String TAG = "Utils";
    public static final String GooglePlayStorePackageNameOld = "com.google.market";
    public static final String GooglePlayStorePackageNameNew = "com.android.vending";
    public static final String GALAXY_APPS_PACKAGE_NAME = "com.sec.android.app.samsungapps";

    /**
     * Mutable width/height pair; several methods edit the instance they got from
     * getCameraPhotoOrientation in place, which works because each call there builds a new object.
     */
    public static class ImageDimension {
        public int mWidth;
        public int mHeight;

        public ImageDimension(int w, int h) {
            mWidth = w;
            mHeight = h;
        }
    }

    /**
     * Random UUID from the standard library, in its usual 36-character hyphenated form.
     */
    public static String getRandomUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * With inJustDecodeBounds only the header is parsed and no pixels are allocated; the size is
     * the stored one, not turned by Exif orientation, and BitmapFactory leaves -1 in
     * outWidth/outHeight when it cannot decode the file.
     */
    public static ImageDimension getImageDimensionWithBitmapFactory(String imagePath) {
        int imageWidth, imageHeight;
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, o);
        imageWidth = o.outWidth;
        imageHeight = o.outHeight;

        return new ImageDimension(imageWidth, imageHeight);
    }
    /**
     * Process-wide flag with no other logic here; whatever code sets it, any reader in the process
     * sees the last value written.
     */
    public static boolean sunSetHandled;
    public static void setSunSetHandled(boolean value) {
        sunSetHandled = value;
    }

    public static boolean isSunSetHandled() {
        return sunSetHandled;
    }

    /**
     * Decides whether an image is large enough for a matte mode, taking the size from
     * mInternalAppImage when given and otherwise from the file, with Exif rotation applied.
     */
    public static boolean isValidForMatte(String imagePath, FrameContentItem mInternalAppImage, String matteType) {

        boolean isValid = false;
        int w = FrameTVConstants.INT_ZERO;
        int h = FrameTVConstants.INT_ZERO;

        // With neither source there is no size to test, so the image is rejected at once.
        if ((imagePath == null) && (mInternalAppImage == null)) {
            Log.d(TAG, "url and FrameContentItem are null");
            return false;
        }
        // The item's size wins over the path when both are given; its getters are truncated to
        // int.
        if (mInternalAppImage != null) {
            w = (int) mInternalAppImage.getWidth();
            h = (int) mInternalAppImage.getHeight();
        } else if (imagePath != null) {
            ImageDimension imageDimen = getCameraPhotoOrientation(imagePath);
            w = imageDimen.mWidth;
            h = imageDimen.mHeight;

            // The 1200 x 800 pair means Exif gave no usable size, so the bounds are read from the
            // decoded header instead.
            if (w == Utils.DEFAULT_WIDTH && h == Utils.DEFAULT_HEIGHT) {
                imageDimen = getImageDimensionWithBitmapFactory(imagePath);
                w = imageDimen.mWidth;
                h = imageDimen.mHeight;
            }
        }
        Log.d(TAG, "Image Ratio width : " + w + " ,height : " + h);
        // With h at 0 the float division gives Infinity or NaN rather than throwing; only the
        // modern case uses the ratio.
        float ratio = (float) w / h;

        // Maps the mode name to a case index; any other name keeps -1, matches no case below, and
        // the method returns false. matteType must not be null, since a switch on a null String
        // throws NullPointerException.
        int matteType_val = -1;
        switch (matteType) {
            case "modern":
                matteType_val = 0;
                break;
            case "shadowbox":
                matteType_val = 1;
                break;
            case "panoramic":
                matteType_val = 2;
                break;
            case "triptych":
                matteType_val = 3;
                break;
        }
        switch (matteType_val) {
            case 0: //FW + matte
                // Modern passes with at least 3840 x 2160, or with at least 3457 x 1780 when the
                // float ratio equals 16/9f exactly; for example 3500 x 1800 has ratio about 1.94
                // and fails.
                isValid = (w >= 3840 && h >= 2160) || (w >= 3457 && h >= 1780 && ratio == 16 / 9f);
                break;
            case 1: //shadowbox + matte
                // Shadowbox only needs the general minimum of 320 x 180.
                isValid = (w >= IMAGE_MIN_WIDTH && h >= IMAGE_MIN_HEIGHT);
                break;
            case 2:
                // Panoramic needs width at least 3476 and height at least 680, with no ratio test.
                isValid = (w >= 3476 && h >= 680);//panoramic

                break;
            case 3: //triptych + matte
                // Triptych needs at least 3028 x 1720.
                isValid = (w >= 3028 && h >= 1720);
                break;

        }
        return isValid;
    }

    //MAX/MIN RATIO is not applied for no matte
    public boolean isValidForNoMatte(String imagePath, FrameContentItem mInternalAppImage, String matteType) {
        int w = FrameTVConstants.INT_ZERO;
        int h = FrameTVConstants.INT_ZERO;
        if ((imagePath == null) && (mInternalAppImage == null)) {
            Log.d(TAG, "url and FrameContentItem are null");
            return false;
        }
        // Unlike isValidForMatte, the file path reads raw header bounds with no Exif rotation, so
        // a rotated photo is tested in its stored shape.
        if (mInternalAppImage != null) {
            w = (int) mInternalAppImage.getWidth();
            h = (int) mInternalAppImage.getHeight();
        } else if (imagePath != null) {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, o);

            w = o.outWidth;
            h = o.outHeight;
        }
        // Only full 3840 x 2160 size decides the result here.
        return (w >= 3840 && h >= 2160); //FW
    }

    /**
     * Returns the orientation-corrected size with no scaling; a zero side is passed through as is,
     * unlike the fitting methods below.
     */
    public static ImageDimension getTargetImageRealDimenWithRotation(String imagePath) {
        ImageDimension imageDimen = getCameraPhotoOrientation(imagePath);
        if (imageDimen.mHeight == DEFAULT_HEIGHT && imageDimen.mWidth == DEFAULT_WIDTH) {
            imageDimen = getImageDimensionWithBitmapFactory(imagePath);
        }
        // Returned as a fresh object with the same values.
        imageDimen = new ImageDimension(imageDimen.mWidth, imageDimen.mHeight);
        return imageDimen;
    }


    /**
     * Fits the oriented size inside 3840 x 2160 keeping the ratio, never enlarging; for 6000 x
     * 4000, 4000*3840/6000 = 2560 exceeds 2160, so w = 6000*2160/4000 = 3240 and h = 2160.
     */
    public static ImageDimension getTargetImageDimenWithRotation(String imagePath) {
        ImageDimension imageDimen;
        int maxw = 3840;
        int maxh = 2160;

        int w, h;

        imageDimen = getCameraPhotoOrientation(imagePath);
        if (imageDimen.mHeight == DEFAULT_HEIGHT && imageDimen.mWidth == DEFAULT_WIDTH) {
            imageDimen = getImageDimensionWithBitmapFactory(imagePath);
        }
        // A zero side would divide by zero below, so the default size is used instead.
        if (imageDimen.mHeight == 0 || imageDimen.mWidth == 0) {
            imageDimen.mWidth = DEFAULT_WIDTH;
            imageDimen.mHeight = DEFAULT_HEIGHT;
        }
        // A wide image is fitted by width unless that leaves the height too tall, in which case
        // the height bound decides the width; images already inside both bounds keep their width.
        if (imageDimen.mWidth > maxw) {
            if ((imageDimen.mHeight * maxw / imageDimen.mWidth) > maxh) {
                w = imageDimen.mWidth * maxh / imageDimen.mHeight;
            } else {
                w = maxw;
            }
        } else {
            if (imageDimen.mHeight > maxh) {
                w = imageDimen.mWidth * maxh / imageDimen.mHeight;
            } else {
                w = imageDimen.mWidth;
            }
        }
        // Height is always rederived from the chosen width, so the ratio holds up to integer
        // truncation.
        h = imageDimen.mHeight * w / imageDimen.mWidth;
        Log.d(TAG, "Target size : " + w + " x " + h);
        imageDimen.mHeight = h;
        imageDimen.mWidth = w;
        return imageDimen;
    }

    /**
     * Uses 4K bounds, so a small image is scaled up toward 3840 wide.
     */
    public static ImageDimension getTargetImageDimen(String imagePath) {
        return getTargetImageDimen(imagePath, 3840, 2160);
    }

    /**
     * Shrinks the oriented size step by step until both sides fit, never enlarging; 5000 x 3000
     * into 3840 x 2160 goes to 3840 x 2304 and then 3600 x 2160.
     */
    public static ImageDimension getMaximumWidthAndHeight(String imagePath, int maxw, int maxh) {
        ImageDimension imageDimen;
        int w, h;

        imageDimen = getCameraPhotoOrientation(imagePath);
        if (imageDimen.mHeight == DEFAULT_HEIGHT && imageDimen.mWidth == DEFAULT_WIDTH) {
            imageDimen = getImageDimensionWithBitmapFactory(imagePath);
        }
        if (imageDimen.mHeight == 0 || imageDimen.mWidth == 0) {
            imageDimen.mWidth = DEFAULT_WIDTH;
            imageDimen.mHeight = DEFAULT_HEIGHT;
        }
        Log.d(TAG, "width: " + imageDimen.mWidth + " & height: " + imageDimen.mHeight + " for image at " + imagePath);
        w = imageDimen.mWidth;
        h = imageDimen.mHeight;
        // Each pass sets one side to its bound and shrinks the other in proportion, so the loop
        // ends once the second side also fits.
        while (w > maxw || h > maxh) {
            if (w > maxw) {
                h = (int) ((float) h / w * maxw);
                w = maxw;
            } else {
                w = (int) ((float) w / h * maxh);
                h = maxh;
            }
        }
        return new ImageDimension(w, h);
    }

    /**
     * Same fit as getTargetImageDimenWithRotation except that an image already within bounds is
     * scaled up to maxw, then clamped to maxh below.
     */
    public static ImageDimension getTargetImageDimen(String imagePath, int maxw, int maxh) {
        ImageDimension imageDimen;
        int w, h;

        imageDimen = getCameraPhotoOrientation(imagePath);
        if (imageDimen.mHeight == DEFAULT_HEIGHT && imageDimen.mWidth == DEFAULT_WIDTH) {
            imageDimen = getImageDimensionWithBitmapFactory(imagePath);
        }
        if (imageDimen.mHeight == 0 || imageDimen.mWidth == 0) {
            imageDimen.mWidth = DEFAULT_WIDTH;
            imageDimen.mHeight = DEFAULT_HEIGHT;
        }
        Log.d(TAG, "width: " + imageDimen.mWidth + " & height: " + imageDimen.mHeight + " for image at " + imagePath);
        // For 6000 x 4000 with 3840 x 2160 bounds this picks w = 3240, giving 3240 x 2160.
        if (imageDimen.mWidth > maxw) {
            if ((imageDimen.mHeight * maxw / imageDimen.mWidth) > maxh) {
                w = imageDimen.mWidth * maxh / imageDimen.mHeight;
            } else {
                w = maxw;
            }
        } else {
            if (imageDimen.mHeight > maxh) {
                w = imageDimen.mWidth * maxh / imageDimen.mHeight;
            } else {
                // smaller images are scaled up to the target width
                w = maxw;
            }
        }
        h = imageDimen.mHeight * w / imageDimen.mWidth;
        // Needed after upscaling: 1000 x 1000 becomes 3840 x 3840, which this clamps to 2160 x
        // 2160.
        if (h > maxh) {
            w = w * maxh / h;
            h = maxh;
        }
        Log.d(TAG, "Target size : " + w + " x " + h);
        return new ImageDimension(w, h);
    }

    /**
     * Returns true when the image is NOT acceptable; it uses the Exif-oriented size only, so a
     * file without Exif is judged as 1200 x 800.
     */
    public static boolean isBitmapSizeNotValid(String imagePath) {
        Boolean isBitmapSizeNotValid = true;
        ImageDimension imageDimen = getCameraPhotoOrientation(imagePath);
        Log.d(TAG, "width: " + imageDimen.mWidth + " & height: " + imageDimen.mHeight + " for image at " + imagePath);

        // Both minimums must hold, otherwise the initial true is returned.
        if (imageDimen.mHeight >= 320 && imageDimen.mWidth >= 180) {

            if (imageDimen.mWidth > imageDimen.mHeight) {
                // Wide images pass when h*24 >= w*5, a width/height of at most 4.8; 4000 x 800
                // gives 19200 < 20000 and is not valid.
                isBitmapSizeNotValid = imageDimen.mHeight * 24 >= imageDimen.mWidth * 5 ? false : true;
            } else {
                // Tall or square images pass when w*27 >= h*10, so the width must be at least
                // 10/27 of the height.
                isBitmapSizeNotValid = imageDimen.mWidth * 27 >= imageDimen.mHeight * 10 ? false : true;
            }
        }
        return isBitmapSizeNotValid;
    }

    /**
     * Picks a target that is at least minw wide when the height then stays between minh and 2160,
     * otherwise sets the height to minh and caps the width at 3840; 4000 x 3000 with 1920 x 1080
     * becomes 2880 x 2160 and then 1920 x 1440.
     */
    public static ImageDimension getTargetImageDimenForMinimumResolution(String imagePath, int minw, int minh) {
        ImageDimension imageDimen;
        int w, h;
        int maxw = 3840;
        int maxh = 2160;
        int minWidth = minw;
        int minHeight = minh;

        imageDimen = getCameraPhotoOrientation(imagePath);
        if (imageDimen.mHeight == DEFAULT_HEIGHT && imageDimen.mWidth == DEFAULT_WIDTH) {
            imageDimen = getImageDimensionWithBitmapFactory(imagePath);
        }
        if (imageDimen.mHeight == 0 || imageDimen.mWidth == 0) {
            imageDimen.mWidth = DEFAULT_WIDTH;
            imageDimen.mHeight = DEFAULT_HEIGHT;
        }
        Log.d(TAG, "width: " + imageDimen.mWidth + " & height: " + imageDimen.mHeight + " for image at " + imagePath);
        w = imageDimen.mWidth;
        h = imageDimen.mHeight;

        // Heights over 2160 are first brought down to 2160, keeping the ratio.
        if (h > maxh) {
            w = (int) (w * (float) maxh / h);
            h = maxh;
        }
        // When the width differs from minw, in either direction, scaling to exactly minw is tried
        // first.
        if (w > minWidth) {
            int scaledHeight = minWidth * h / w;

            if (scaledHeight >= minHeight && scaledHeight <= maxh) { //check min and max
                return new ImageDimension(minWidth, scaledHeight);
            }
            // either scaled height is less than minHeight or greater than maxh
            w = (w * minHeight / h);
            h = minHeight;

            if (w > maxw) {
                h = (int) (h * (float) maxw / w);
                w = maxw;
            }
        } else if (w < minWidth) {
            int scaledHeight = minWidth * h / w;
            if (scaledHeight >= minHeight && scaledHeight <= maxh) { //check min and max
                return new ImageDimension(minWidth, scaledHeight);
            }
            // either scaled height is less than minHeight or greater than maxh
            w = (w * minHeight / h);
            h = minHeight;
            if (w > maxw) {
                h = (int) (h * (float) maxw / w);
                w = maxw;
            }
        } else if (h < minHeight) {
            // Width already equals minw, so only a short height is raised; an image at minw with
            // enough height is returned unchanged.
            w = (w * minHeight / h);
            h = minHeight;

            if (w > maxw) {
                h = (int) (h * (float) maxw / w);
                w = maxw;
            }
        }

        return new ImageDimension(w, h);

    }

    /**
     * Screen width in dp, pixels divided by density, in the current orientation.
     */
    public static float getDeviceDPWidth() {
        DisplayMetrics metrics = SmartViewApplication.getInstance().getApplicationContext().getResources()
                .getDisplayMetrics();
        float dpWidth = metrics.widthPixels / metrics.density;
        return dpWidth;
    }

    public static float getDeviceDPHeight() {
        DisplayMetrics metrics = SmartViewApplication.getInstance().getApplicationContext().getResources()
                .getDisplayMetrics();
        float dpHeight = metrics.heightPixels / metrics.density;
        return dpHeight;
    }

    /**
     * Scales a portrait design width by screen width over 1440; the product and division are
     * integer, so the float holds a truncated whole number, for example 1080 * 100 / 1440 = 75.
     */
    public static float getDevicePXWidth(int pixWidthValue) {
        DisplayMetrics metrics = SmartViewApplication.getInstance().getApplicationContext().getResources()
                .getDisplayMetrics();
        int deviceWidthInPx = metrics.widthPixels;
        float finalWidthValue = deviceWidthInPx * pixWidthValue / S8_PX_WIDTH;
        Log.d(TAG, "Final Width in px : " + finalWidthValue);
        return finalWidthValue;
    }

    /**
     * Same integer scaling against a 2560 height; 1920 * 200 / 2560 = 150.
     */
    public static float getDevicePXHeight(int pixHeightValue) {
        DisplayMetrics metrics = SmartViewApplication.getInstance().getApplicationContext().getResources()
                .getDisplayMetrics();
        int deviceHeightInPx = metrics.heightPixels;
        float finalHeightValue = deviceHeightInPx * pixHeightValue / S8_PX_HEIGHT;
        Log.d(TAG, "Final height in px : " + finalHeightValue);
        return finalHeightValue;
    }

    /**
     * Same formula as getDevicePXHeight, used for vertical margins.
     */
    public static float getDeviceVerMargins(int pixVerMarginVal) {
        DisplayMetrics metrics = SmartViewApplication.getInstance().getApplicationContext().getResources()
                .getDisplayMetrics();
        int deviceHeightInPx = metrics.heightPixels;
        float finalMarginValue = deviceHeightInPx * pixVerMarginVal / S8_PX_HEIGHT;
        Log.d(TAG, "Final Margin in px : " + finalMarginValue);
        return finalMarginValue;
    }

    /**
     * Same formula as getDevicePXWidth, used for horizontal margins.
     */
    public static float getDeviceHorMargin(int pixHorMarginVal) {
        DisplayMetrics metrics = SmartViewApplication.getInstance().getApplicationContext().getResources()
                .getDisplayMetrics();
        int deviceWidthInPx = metrics.widthPixels;
        float finalMarginValue = deviceWidthInPx * pixHorMarginVal / S8_PX_WIDTH;
        Log.d(TAG, "Final Margin in px : " + finalMarginValue);
        return finalMarginValue;
    }

    /**
     * Landscape variant: divides by 2560 for width, again in integer arithmetic.
     */
    public static float getDevPXWidthLand(int pixWidthValue) {
        DisplayMetrics metrics = SmartViewApplication.getInstance().getApplicationContext().getResources()
                .getDisplayMetrics();
        int deviceWidthInPx = metrics.widthPixels;
        float finalWidthValue = deviceWidthInPx * pixWidthValue / S8_PX_WIDTH_L;
        Log.d(TAG, "Final Width in px : " + finalWidthValue);
        return finalWidthValue;
    }

    /**
     * Landscape variant: divides by 1440 for height.
     */
    public static float getDevPXHeightLand(int pixHeightValue) {
        DisplayMetrics metrics = SmartViewApplication.getInstance().getApplicationContext().getResources()
                .getDisplayMetrics();
        int deviceHeightInPx = metrics.heightPixels;
        float finalHeightValue = deviceHeightInPx * pixHeightValue / S8_PX_HEIGHT_L;
        Log.d(TAG, "Final height in px : " + finalHeightValue);
        return finalHeightValue;
    }

    /**
     * Landscape vertical margin, same formula as getDevPXHeightLand.
     */
    public static float getDevVerMarginLand(int pixVerMarginVal) {
        DisplayMetrics metrics = SmartViewApplication.getInstance().getApplicationContext().getResources()
                .getDisplayMetrics();
        int deviceHeightInPx = metrics.heightPixels;
        float finalMarginValue = deviceHeightInPx * pixVerMarginVal / S8_PX_HEIGHT_L;
        Log.d(TAG, "Final Margin in px : " + finalMarginValue);
        return finalMarginValue;
    }

    /**
     * Landscape horizontal margin, same formula as getDevPXWidthLand.
     */
    public static float getDevHorMarginLand(int pixHorMarginVal) {
        DisplayMetrics metrics = SmartViewApplication.getInstance().getApplicationContext().getResources()
                .getDisplayMetrics();
        Log.i(TAG, "Device Width land in px : " + metrics.widthPixels);
        int deviceWidthInPx = metrics.widthPixels;
        float finalMarginValue = deviceWidthInPx * pixHorMarginVal / S8_PX_WIDTH_L;
        Log.d(TAG, "Final Margin in px : " + finalMarginValue);
        return finalMarginValue;
    }

    /**
     * Scales the value from ResourceUtils.getDimension by the screen's dp width over 480,
     * truncated to int; a 360 dp wide screen turns 100 into 75.
     */
    public static int convertWidthPixelValue(int otherDPValue) {
        int value = ResourceUtils.getDimension(otherDPValue);
        int converterWidthPixels = (int) (Utils.getDeviceDPWidth() / NOTE5_DP_WIDTH * value);
        return converterWidthPixels;
    }

    /**
     * Height counterpart, scaled by the screen's dp height over 853.
     */
    public static int convertHeightPixelValue(int otherDPValue) {
        int value = ResourceUtils.getDimension(otherDPValue);
        int converterHeightPixels = (int) (Utils.getDeviceDPHeight() / NOTE5_DP_HEIGHT * value);
        return converterHeightPixels;
    }

    /**
     * Reads stored Exif width and length without applying rotation; a missing tag yields the 1200
     * x 800 default, a zero tag comes back as 0, and any exception gives 0 x 0 instead of the
     * default.
     */
    public static ImageDimension getOriginalResolutionOfCameraPhoto(String imagePath) {
        int w = DEFAULT_WIDTH;
        int h = DEFAULT_HEIGHT;
        ImageDimension imageDimension;
        try {
            File imageFile = new File(imagePath);
            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());

            w = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, DEFAULT_WIDTH);
            h = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, DEFAULT_HEIGHT);

            imageDimension = new ImageDimension(w, h);
            return imageDimension;
        } catch (Exception ex) {
            Log.e(TAG, "getOriginalResolutionOfCameraPhoto: " + ex.getMessage());
        }
        imageDimension = new ImageDimension(FrameTVConstants.INT_ZERO, FrameTVConstants.INT_ZERO);
        return imageDimension;
    }

    /**
     * Wraps the bounds read so any exception becomes 0 x 0, which the support check then rejects.
     */
    public static ImageDimension getWidthHeightUsingBitmapFactory(final String imagePath) {
        try {
            return getImageDimensionWithBitmapFactory(imagePath);
        } catch (Exception ex) {
            Log.e(TAG, "getWidthHeightUsingBitmapFactory: " + ex.getMessage());
            return new ImageDimension(0, 0);
        }
    }

    /**
     * Accepts a size only when both sides reach 320 x 180 and width/height lies within the
     * supported ratio range; 3840 x 2160 (about 1.78) passes, 4000 x 500 (ratio 8) fails.
     */
    private static boolean isSupportedImageInternal(int width, int height) {
        // Checked first so a zero side never reaches the ratio step; a -1 side from a failed
        // decode fails the minimum-size test instead.
        if (width == 0 || height == 0) {
            Log.e(TAG, "isSupportedImageInternal: width / height is 0");
            return false;
        }

        float actualRatio = (float) width / (float) height;

        Log.e(TAG, "isSupportedImageInternal: width : " + width + " height : " + height + "ratio : " + actualRatio);

        if (width >= IMAGE_MIN_WIDTH && height >= IMAGE_MIN_HEIGHT) {
            if (actualRatio < MIN_IMAGE_RATIO_SUPPORTED) {
                Log.e(TAG, "isSupportedImageInternal: Failed Min Check, actual : " + actualRatio + " Supported : " + MIN_IMAGE_RATIO_SUPPORTED);
                return false;
            }

            if (actualRatio > MAX_IMAGE_RATIO_SUPPORTED) {
                Log.e(TAG, "isSupportedImageInternal: Failed Max Check, actual : " + actualRatio + " Supported : " + MAX_IMAGE_RATIO_SUPPORTED);
                return false;
            }

            Log.e(TAG, "isSupportedImageInternal: true");
            return true;
        }
        Log.e(TAG, "isSupportedImageInternal: Unsupported width / height");
        return false;
    }

    /**
     * The Exif size is used whenever both sides are positive and it is not the 1200 x 800 default.
     * A file missing the Exif size tags is therefore re-read with BitmapFactory. That size is not
     * rotated, so an image is
     * tested in its stored shape. A null or empty path returns false.
     */
    public static boolean isSupportedImage(final String imagePath) {
        if (imagePath != null && !imagePath.isEmpty()) {
            // first try getting the original resolution using plain Exif information
            ImageDimension dimension = getOriginalResolutionOfCameraPhoto(imagePath);
            if (dimension.mWidth > 0 && dimension.mHeight > 0
                    && !(dimension.mWidth == DEFAULT_WIDTH && dimension.mHeight == DEFAULT_HEIGHT)) {
                return isSupportedImageInternal(dimension.mWidth, dimension.mHeight);
            } else {
                // Covers the 0 x 0 result of a failed Exif read as well as the 1200 x 800 default.
                dimension = getWidthHeightUsingBitmapFactory(imagePath);
                return isSupportedImageInternal(dimension.mWidth, dimension.mHeight);
            }
        } else {
            Log.e(TAG, "isSupportedImage: Invalid params");
        }
        return false;
    }

    /**
     * Text before the last '/', so "a/b/c" gives "a/b"; the url must contain a '/' because
     * substring(0, -1) throws.
     */
    public static String filterCategoryPath(final String url) {
        return url.substring(0, url.lastIndexOf("/"));
    }

    /**
     * Text after the last '/', so "a/b/c" gives "c"; with no '/' the whole string is returned.
     */
    public static String filterCategoryName(final String url) {
        return url.substring(url.lastIndexOf("/") + 1, url.length());
    }

    /**
     * Returns the displayed size: the Exif width and length, each 0 replaced by its default, with
     * the sides swapped for a 90 or 270 degree rotation tag.
     */
    public static ImageDimension getCameraPhotoOrientation(String imagePath) {
        int w, h, r;
        ImageDimension imageDimension;
        try {
            File imageFile = new File(imagePath);

            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());

            r = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            w = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, DEFAULT_WIDTH);
            h = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, DEFAULT_HEIGHT);
            Log.d(TAG, "Before getCameraPhotoOrientation w : " + w + ", h : " + h + ", r : " + r);

            if (w == 0) {
                w = DEFAULT_WIDTH;
            }
            if (h == 0) {
                h = DEFAULT_HEIGHT;
            }
            // A portrait photo stored as 4000 x 3000 with a 90 degree tag is reported as 3000 x
            // 4000; mirrored orientations are not swapped.
            if (r == ExifInterface.ORIENTATION_ROTATE_90 || r == ExifInterface.ORIENTATION_ROTATE_270) {
                int temp = w;
                w = h;
                h = temp;
            }
            Log.d(TAG, "After getCameraPhotoOrientation w : " + w + ", h : " + h + ", r : " + r);

            imageDimension = new ImageDimension(w, h);
            return imageDimension;
        } catch (Exception ex) {
            Log.i(TAG, "No Exif Tag on this image");

        }
        imageDimension = new ImageDimension(DEFAULT_WIDTH, DEFAULT_HEIGHT);
        return imageDimension;
    }

    /**
     * Looks up the platform's status_bar_height dimension by name; getIdentifier gives 0 when it
     * is absent, so the method then returns 0.
     */
    public static int getStatusBarHeight() {
        int result = FrameTVConstants.INT_ZERO;
        int resourceId = SmartViewApplication.getInstance().getResources()
                .getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > FrameTVConstants.INT_ZERO) {
            result = SmartViewApplication.getInstance().getResources()
                    .getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Parses a yyyy-MM-dd date in the default time zone; SimpleDateFormat is lenient by default,
     * so an out-of-range month rolls over, and on any parse failure, null input included, the
     * current time is returned.
     */
    public static Date convertToDate(String startDate) {
        Date convertedDate = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            convertedDate = simpleDateFormat.parse(startDate);
        } catch (Exception ex) {
            Log.e(TAG, "convertToDate: " + ex.getMessage());
            return convertedDate;
        }
        Log.i(TAG, "convertToDate: start_date - " + startDate + ", Date - " + convertedDate);
        return convertedDate;
    }

    /**
     * Converts dp to px with rounding; 10 dp at density 2.625 gives 26.25 + 0.5 = 26.75, truncated
     * to 26.
     */
    public static int getDpToPxNew(int pixToConvert) {
        DisplayMetrics metrics = SmartViewApplication.getInstance().getApplicationContext().getResources()
                .getDisplayMetrics();
        float density = metrics.density;
        int pixel = (int) (pixToConvert * density + 0.5f);
        return pixel;
    }

    /**
     * Scales the whole bitmap to the requested size without keeping the ratio; 200 x 100 to 100 x
     * 100 uses scales 0.5 and 1.0. Filtering is off, so pixels are sampled rather than smoothed.
     */
    public static Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap resizedBitmap = Bitmap.createBitmap(
                bm, 0, 0, width, height, matrix, false);
        return resizedBitmap;
    }

    /**
     * Text longer than maxChars is cut, ending before index maxChars - 1, and "..." is appended;
     * shorter text is returned as is.
     */
    public static String trimText(int maxChars, String stringToConvert) {
        if (stringToConvert.length() > maxChars)
            return stringToConvert.substring(FrameTVConstants.FIRST_INDEX_VALUE, maxChars - 1) + "...";
        else
            return stringToConvert;
    }

    /**
     * Raw pixel size of the screen in whatever orientation it has at the time of the call.
     */
    public static ImageDimension getRealDeviceWidthHeight() {
        DisplayMetrics metrics = SmartViewApplication.getInstance().getApplicationContext().getResources()
                .getDisplayMetrics();
        return new ImageDimension(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * Float scaling by screen width over 1440, truncated; on a 1080 px wide screen 1350 becomes
     * 1012.
     */
    public static int getAdaptiveWidthValue(int widthPX) {
        DisplayMetrics metrics = SmartViewApplication.getInstance().getApplicationContext().getResources()
                .getDisplayMetrics();
        int adaptiveWidthValue = (int) ((float) widthPX * metrics.widthPixels / 1440f);
        return adaptiveWidthValue;
    }

    /**
     * Float scaling by screen height over 2560.
     */
    public static int getAdaptiveHeightValue(int heightPX) {
        DisplayMetrics metrics = SmartViewApplication.getInstance().getApplicationContext().getResources()
                .getDisplayMetrics();
        int adaptiveHeightValue = (int) ((float) heightPX * metrics.heightPixels / 2560f);
        return adaptiveHeightValue;
    }

    /**
     * Landscape width scaling, against 2560.
     */
    public static int getAdaptiveWidthValueOnLandScape(int widthPX) {
        DisplayMetrics metrics = SmartViewApplication.getInstance().getApplicationContext().getResources()
                .getDisplayMetrics();
        return (int) ((float) widthPX * metrics.widthPixels / 2560f);
    }

    /**
     * Landscape height scaling, against 1440.
     */
    public static int getAdaptiveHeightValueOnLandscape(int heightPX) {
        DisplayMetrics metrics = SmartViewApplication.getInstance().getApplicationContext().getResources()
                .getDisplayMetrics();
        Log.d(TAG, "setViewport w : " + metrics.widthPixels + ", h : " + metrics.heightPixels);
        return (int) ((float) heightPX * metrics.heightPixels / 1440f);
    }

    /**
     * Font size chosen by exact density text: 1.0 gives 6, 1.5 gives 9, 2.0 gives 12, and every
     * other density, 3.0 and 2.625 included, keeps 16.
     */
    public static int getOptimizedFontSizeInDP() {
        DisplayMetrics metrics = SmartViewApplication.getInstance().getApplicationContext().getResources()
                .getDisplayMetrics();
        Log.i(TAG, "deviceDensity : " + String.valueOf(metrics.density));
        int fontSize = 16;
        switch (String.valueOf(metrics.density)) {
            case MDPI_VALUE:
                fontSize = 6;
                break;
            case HDPI_VALUE:
                fontSize = 9;
                break;
            case XHDPI_VALUE:
                fontSize = 12;
                break;
            default:
                break;
        }

        return fontSize;
    }

    /**
     * Scales a value designed for a 3840-wide TV layout to the phone's pixel width.
     */
    public static int getAdaptiveWidthValueAgainstTVDimension(int widthPX) {
        DisplayMetrics metrics = SmartViewApplication.getInstance().getApplicationContext().getResources()
                .getDisplayMetrics();
        Log.d(TAG, "Device Width : " + metrics.widthPixels);
        int adaptiveWidthValue = (int) ((float) widthPX * metrics.widthPixels / 3840f);
        return adaptiveWidthValue;
    }

    /**
     * Height counterpart against 2160.
     */
    public static int getAdaptiveHeightValueAgainstTVDimension(int heightPX) {
        DisplayMetrics metrics = SmartViewApplication.getInstance().getApplicationContext().getResources()
                .getDisplayMetrics();
        int adaptiveHeightValue = (int) ((float) heightPX * metrics.heightPixels / 2160f);
        return adaptiveHeightValue;
    }

    public static int getArtistTextSizeValue(float textSize) {
        DisplayMetrics metrics = SmartViewApplication.getInstance().getApplicationContext().getResources()
                .getDisplayMetrics();
        // densityDpi is a dots-per-inch integer, so any value of 3 or more makes the factor 3.0;
        // textSize 14 then becomes 42, and about 31 on a 1080 px wide screen.
        float deniDPI = metrics.densityDpi < 3.0f ? metrics.densityDpi : 3.0f;
        return getAdaptiveWidthValue((int) (textSize * deniDPI));
    }

    /**
     * Estimates width as character count times singleChar; when the title fits it is returned
     * unchanged, otherwise whole words are packed onto a line ending in "\n", and with recursive
     * set the rest is wrapped the same way.
     */
    public static String trimTitleCharaters(int singleChar, final int availableWidth, final String title,
                                            boolean recursive) {
        int count;
        String newTitle, candidate;
        count = 0;
        newTitle = "";
        int numTitleSizeInPx = title.length() * singleChar;
        Log.d(TAG, "numTitleSizeInPx : " + numTitleSizeInPx + " , availableWidth : " + availableWidth);
        if (numTitleSizeInPx > availableWidth) {
            for (String words : title.split(" ")) {
                candidate = newTitle + words;
                Log.d(TAG, "newTitle : " + candidate + " , name : " + words + ", size : " + candidate.length() * singleChar);
                // The first word is always kept even if it alone is too wide, so each line, and
                // each recursive call, consumes at least one word.
                if (count > 0 && candidate.length() * singleChar >= availableWidth) {
                    break;
                }
                newTitle = candidate + " ";
                // The count includes one space per word, so the remainder starts at the next word;
                // with singleChar 10, width 100 and "hello big world", count reaches 10 and the
                // result is "hello big \nworld".
                count = count + words.length() + 1;
            }
            newTitle = newTitle + "\n";
            if (recursive) {
                // After the last word the count can exceed the length by one, so it is clamped to
                // keep substring in range.
                String extraTitle = title.substring(Math.min(count, title.length()), title.length());
                extraTitle = trimTitleCharaters(singleChar, availableWidth, extraTitle, recursive);
                newTitle = newTitle + extraTitle;
            }
        } else {
            newTitle = title;
        }
        return newTitle;
    }

    /**
     * Caches adaptive sizes for 1350 x 800 and the current screen size; the screen size is taken
     * in whatever orientation the device has at this call.
     */
    public static void setSetNotificationWidthAndHeight() {
        mSetWidth = getAdaptiveWidthValue(1350);
        mSetHeight = getAdaptiveHeightValue(800);
        mPortraitResolution = getRealDeviceWidthHeight();
    }

    /**
     * Returns 0 x 0 until setSetNotificationWidthAndHeight has run.
     */
    public static ImageDimension getSetNotificationWidthAndHeight() {
        return new ImageDimension(mSetWidth, mSetHeight);
    }

    /**
     * Null until setSetNotificationWidthAndHeight has run; the same object is returned each time.
     */
    public static ImageDimension getPortraitDeviceResolution() {
        return mPortraitResolution;
    }

    /**
     * Returns an upper-case type label from the path's extension, such as "JPEG" for photo.jpg;
     * unknown extensions fall back to "PNG", and non-image types keep their full text, e.g.
     * "VIDEO/MP4".
     */
    public static String getMIMEType(final String path) {
        String type = "image/png";
        String extension = MimeTypeMap.getFileExtensionFromUrl(path);
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        type = mime.getMimeTypeFromExtension(extension);
        if (type == null) {
            type = "image/png";
        }

        if ("image/x-ms-bmp".equals(type)) {
            type = "image/bmp";
        }

        if (type.startsWith("image")) {
            // Removes the six characters of "image/".
            type = type.substring(6, type.length());
        }

        return type.toUpperCase();
    }

    /**
     * Same label as getMIMEType, but an unknown extension gives null instead of "PNG".
     */
    public static String getMediaSortMIMEType(final String path) {
        String type;
        String extension = MimeTypeMap.getFileExtensionFromUrl(path);
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        type = mime.getMimeTypeFromExtension(extension);
        if (type == null) {
            return null;
        }

        if ("image/x-ms-bmp".equals(type)) {
            type = "image/bmp";
        }

        if (type.startsWith("image")) {
            type = type.substring(6, type.length());
        }

        return type.toUpperCase();
    }

    /**
     * Shrinks size to fit the allowed box keeping the ratio, then recurses until both sides fit;
     * 8000 x 3000 in 3840 x 2160 becomes 5760 x 2160, then 3840 x 1440, which the next call
     * returns.
     */
    public static ImageDimension getAllowedMaximumResolution(int allowedWidth, int allowedHeight, ImageDimension size) {
        int w = size.mWidth, h = size.mHeight;
        if (h > allowedHeight || w > allowedWidth) {
            if (h > allowedHeight) {
                w = (int) (((float) size.mWidth / size.mHeight) * allowedHeight);
                h = allowedHeight;
            }
            if (w > allowedWidth) {
                // Uses the original ratio rather than the one from the height step, so the
                // width-limited result stands on its own.
                h = (int) (((float) size.mHeight / size.mWidth) * allowedWidth);
                w = allowedWidth;
            }
            return getAllowedMaximumResolution(allowedWidth, allowedHeight, new ImageDimension(w, h));
        }
        return new ImageDimension(w, h);
    }

    /**
     * True when either the new or the old store package name has a launch intent.
     */
    public static boolean isPlaystorePresent(PackageManager packageManager) {
        Intent intent = packageManager.
                getLaunchIntentForPackage("com.android.vending");
        Intent intent2 = packageManager.getLaunchIntentForPackage(GooglePlayStorePackageNameOld);

        return ((intent != null) || (intent2 != null));
    }

    /**
     * Walks the full installed-application list and stops at the first entry whose package name
     * equals GALAXY_APPS_PACKAGE_NAME.
     */
    public static boolean isGalaxyAppsPresent(PackageManager packageManager) {
        boolean appInstalled = false;
        List<ApplicationInfo> packages;
        packages = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equals(GALAXY_APPS_PACKAGE_NAME)) {
                appInstalled = true;
                break;
            }

        }
        return appInstalled;
    }
}
