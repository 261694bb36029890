/*
 * Produces JPEG thumbnail files on request through tm_nmc_thumbnailGeneratorInterface, and
 * registers itself with tm_nmc_common_j on construction until release() clears that registration.
 * Video requests try the MediaStore thumbnail of the row whose title matches the file name, then
 * ThumbnailUtils, then scale the bitmap to the requested box. Image requests decode a subsampled
 * bitmap, scale it, rotate it, and retry up to three times. A folder segment in the output path
 * selects the scale mode for both paths. Both entry points return 0 on success, 8 for
 * out-of-memory, 412 when the target file already exists, and 2 or 14 for the other failures
 * described below.
 */
package com.pv.twonky.localserver.impl;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.pv.nmc.tm_nmc_common_j;
import com.pv.nmc.tm_nmc_thumbnailGeneratorInterface;
import com.pv.twonky.mediacontrol.ImageScaleMode;
import com.pv.twonky.utils.MediaTypeUtil;
import com.pv.util.Log;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The only use of the server reference is reaching its Context for content-resolver queries in the
 * video path.
 */
public class VideoThumbGenerator implements tm_nmc_thumbnailGeneratorInterface {

    private static final String TAG = "VideoThumbGenerator";

    /**
     * A request fits the micro size only when both sides are within 96, so 96x80 uses MICRO_KIND
     * while 120x90 uses MINI_KIND.
     */
    private static final int MICRO_THUMBNAIL_WIDTH = 96;
    private static final int MICRO_THUMBNAIL_HEIGHT = 96;

    /**
     * release() nulls this field. After that the MediaStore lookup throws and is caught, the id
     * stays -1, and video thumbnails can only come from ThumbnailUtils.
     */
    private TwonkyLocalServerImpl mMediaServer;

    /**
     * generateImageThumbnail accepts only these four rotations and returns 2 for any other value.
     */
    private static final int ROTATION_0 = 0;
    private static final int ROTATION_90 = 90;
    private static final int ROTATION_180 = 180;
    private static final int ROTATION_270 = 270;

    /**
     * String.matches tests the whole output path, hence the leading and trailing ".*". A segment
     * such as "/160x120scalecrop/" selects crop. The digits may be empty, so "/xscalecrop/"
     * matches too.
     */
    private static final String PATTERN_SCALE_CROP = ".*/\\d*x\\d*scalecrop/.*";
    private static final String PATTERN_IGNORE_ASPECT_RATIO = ".*/\\d*x\\d*ignoreaspectratio/.*";
    private static final String PATTERN_PAD = ".*/\\d*x\\d*scalepad/.*";

    /**
     * This is the total number of attempts, not extra retries after the first.
     */
    private static final int RETRY_COUNT = 3;

    public VideoThumbGenerator(TwonkyLocalServerImpl mediaServer) {

        mMediaServer = mediaServer;
        // From here on, the native side may call generateVideoThumbnail and generateImageThumbnail
        // on this instance.
        tm_nmc_common_j.registerTwonkyThumbnailGenerator(this);
    }

    public void release() {

        // Clearing the registration first stops new native requests before the server reference is
        // dropped.
        tm_nmc_common_j.registerTwonkyThumbnailGenerator(null);
        mMediaServer = null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.pv.nmc.tm_nmc_thumbnailGeneratorInterface#generateVideoThumbnail(java
     * .lang.String, java.lang.String, int, int, int)
     */
    @Override
    public int generateVideoThumbnail(String infile, String outFile, int targetWidth, int targetheight, int rotation) {

        Log.i(TAG, "generateVideoThumbnail, infile=" + infile);

        // Bad arguments return 2 before any file access. The rotation argument is accepted here
        // but never applied to video thumbnails.
        if (infile == null || outFile == null || targetWidth <= 0 || targetheight <= 0)
            return 2;

        /* check existence of the target thumbnail file */
        File outputFile = new File(outFile);
        // An existing target is never overwritten. The 412 is returned before any decoding work is
        // done.
        if (outputFile.exists()) {

            Log.w(TAG, "generateVideoThumbnail, target file already exists: " + outFile);
            return 412;
        }

        String type = MediaTypeUtil.getMediaType(infile);

        int retval = 2;
        // Only the "Video" type proceeds. Any other type leaves retval at its initial 2.
        if (type.equals("Video")) {

            retval = 8;
            try {
                retval = generateThumbnailFromVideo(infile, outFile, targetWidth, targetheight);
            }
            catch (OutOfMemoryError e) {

                retval = 8;
            }

            Log.d(TAG, "generateVideoThumbnail result=" + retval);
        }
        else {

            Log.w(TAG, "generateVideoThumbnail, infile has invalid type!!!");
        }

        return retval;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.pv.nmc.tm_nmc_thumbnailGeneratorInterface#generateImageThumbnail(java
     * .lang.String, java.lang.String, int, int, int)
     */
    @Override
    public int generateImageThumbnail(String infile, String outFile, int targetWidth, int targetheight, int rotation) {

        // Starts at 2 so that a non-image input returns 2 after the type check.
        int retval = 2;
        int retryCount = RETRY_COUNT;
        Log.i(TAG, "generateImageThumbnail, infile=" + infile + ", outFile=" + outFile + " targetWidth=" + targetWidth + " targetheight=" + targetheight + " rotation=" + rotation);

        if (infile == null || outFile == null || targetWidth <= 0 || targetheight <= 0)
            return 2;

        boolean isValidRotate = false;
        switch (rotation) {

            case ROTATION_0:
            case ROTATION_90:
            case ROTATION_180:
            case ROTATION_270:
                isValidRotate = true;
                break;
        }

        if (!isValidRotate)
            return 2;

        /* check existence of the target thumbnail file */
        File outputFile = new File(outFile);
        if (outputFile.exists()) {

            Log.w(TAG, "generateImageThumbnail, target file already exists: " + outFile);
            return 412;
        }

        String type = MediaTypeUtil.getMediaType(infile);

        if (type.equals("Image")) {

            // The suffix test is case-sensitive, so only a lower-case ".bmp" name is rejected on
            // SDK levels below 24.
            if ((infile.endsWith(".bmp")) && (Build.VERSION.SDK_INT < 24)) {
                return 2;
            }
            else {

                // The post-decrement runs the body for retryCount 3, 2 and 1. The logged attempt
                // index RETRY_COUNT - (retryCount + 1) is therefore 0, 1 and 2. Only success
                // breaks early. Every failure code and every caught exception falls through to
                // another attempt, and the last attempt's code is returned. Each retry starts
                // without a leftover target because generateThumbnailFromImage deletes the output
                // file on failure.
                while (retryCount-- > 0) {

                    retval = 8;
                    try {
                        retval = generateThumbnailFromImage(infile, outFile, targetWidth, targetheight, rotation);
                        if (retval == 0) {

                            Log.d(TAG, "generateThumbnailFromImage success, retryCount=" + (RETRY_COUNT - (retryCount + 1)));
                            break;
                        }
                        else if (retval == 8) {

                            Log.e(TAG, "generateThumbnailFromImage err: CP_ERR_OUT_OF_MEMORY, retryCount=" + (RETRY_COUNT - (retryCount + 1)));
                            // The bitmaps of the failed attempt were recycled, so a collection
                            // before the next attempt gives it the best chance of allocating.
                            System.gc();
                            continue;
                        }
                        else {

                            Log.e(TAG, "generateThumbnailFromImage err: " + retval + " retryCount=" + (RETRY_COUNT - (retryCount + 1)));
                        }
                    }
                    catch (OutOfMemoryError e) {

                        retval = 8;
                        Log.e(TAG, "generateThumbnailFromImage failed: CP_ERR_OUT_OF_MEMORY, retryCount=" + (RETRY_COUNT - (retryCount + 1)));
                        System.gc();
                        continue;
                    }
                    catch (Exception e) {

                        retval = 14;
                        Log.e(TAG, "generateThumbnailFromImage failed: " + e.getMessage() + " retryCount=" + (RETRY_COUNT - (retryCount + 1)));
                    }
                }
            }
        }
        else {

            Log.w(TAG, "generateImageThumbnail, infile has invalid type!!!");
        }

        Log.d(TAG, "generateThumbnailFromImage retval=" + retval);

        return retval;
    }

    private int generateThumbnailFromVideo(String infile, String outFile, int targetWidth, int targetHeight) {

        Log.i(TAG, "generateThumbnailFromVideo, infile=" + infile + ", outFile=" + outFile);
        // ThumbnailUtils.createVideoThumbnail is only available from FROYO on, so older devices
        // get 412 without any lookup.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
            return 412;

        // quick decision, if the thumbnail to be generated is micro or not.
        boolean isMicroThumbnail = targetWidth <= MICRO_THUMBNAIL_WIDTH && targetHeight <= MICRO_THUMBNAIL_HEIGHT;

        /* find corresponding mediastore item */
        File videoFile = new File(infile);
        int videoId = -1;
        try {
            // Any lookup failure, including a missing column or a null server, is caught so the
            // ThumbnailUtils fallback still runs.
            videoId = findVideoInMediaStoreByName(videoFile);
        }
        catch (Exception e) {
            Log.i(TAG, "generateThumbnailFromVideo, no matching mediastore item found for: " + infile);
        }

        Bitmap bitmap = null;
        int thumbKind = isMicroThumbnail ? MediaStore.Video.Thumbnails.MICRO_KIND : MediaStore.Video.Thumbnails.MINI_KIND;
        // With videoId -1 this returns null without touching the content resolver.
        bitmap = loadBitmapFromStore(videoId, thumbKind);
        if (bitmap == null) {

            Log.i(TAG, "generateThumbnailFromVideo, loadBitmapFromStore returned null. Try ThumbnailUtils.createVideoThumbnail");
            bitmap = ThumbnailUtils.createVideoThumbnail(infile, thumbKind);
            if (bitmap == null) {
                Log.i(TAG, "generateThumbnailFromVideo, ThumbnailUtils.createVideoThumbnail returned null");
            }
        }
        if (bitmap != null) {

            Bitmap scaledCopy = null;
            try {

                // The stored thumbnail has the size of the MediaStore kind, not the requested
                // size, so it is always redrawn into the requested box using the mode taken from
                // the output path.
                scaledCopy = createScaledBitmap(bitmap, targetWidth, targetHeight, parseScaleMode(outFile));
            }
            catch (IllegalArgumentException ex) {

                // Zero-size rectangles make Bitmap.createBitmap throw IllegalArgumentException,
                // which is reported as 2. Any other Throwable is rethrown after recycling, so
                // out-of-memory reaches generateVideoThumbnail and becomes 8.
                bitmap.recycle();
                return 2;
            }
            catch (Throwable ex) {

                bitmap.recycle();
                throw ex;
            }

            // Bitmap.createScaledBitmap can hand back its source unchanged when the size already
            // matches, and recycling it here would destroy the result.
            if (scaledCopy != bitmap)
                bitmap.recycle();
            int result = 0;
            if (scaledCopy != null && outFile != null) {

                /* save to file */
                FileOutputStream fos = null;
                try {

                    File file = new File(outFile);
                    // The file is created only if absent. Creation failure marks 14 and skips the
                    // write.
                    if (!file.exists() && !file.createNewFile()) {

                        Log.w(TAG, "Was not able to create file: " + file);
                        result = 14;
                    }
                    if (result == 0) {

                        fos = new FileOutputStream(file);

                        // JPEG quality 50. A false return from compress means no usable image was
                        // written.
                        if (!scaledCopy.compress(Bitmap.CompressFormat.JPEG, 50, fos))
                            result = 14;
                    }
                }
                catch (IOException e) {

                    result = 14;
                }
                finally {

                    // Recycled in finally so native pixel memory is freed on both the success and
                    // the IOException path.
                    scaledCopy.recycle();
                    closeQuietly(fos);
                }
            }

            // Removing a partial file matters because the 412 existence check would otherwise
            // block every later request for this target.
            if (result != 0) {

                // delete corrupt file
                File file = new File(outFile);
                if (file.exists()) {

                    file.delete();
                }
            }

            return result;
        }

        // Neither MediaStore nor ThumbnailUtils produced a bitmap.
        return 14;
    }

    private void closeQuietly(OutputStream os) {

        if (os != null) {
            try {
                os.close();
            }
            catch (IOException e) {
                // ignore
            }
        }
    }

    /**
     * The first pass reads bounds only, so no pixels are allocated. An outWidth or outHeight of -1
     * means the file could not be decoded. The second pass decodes with the power-of-two sample
     * size. IOException and OutOfMemoryError are logged and yield null, so callers see 14 rather
     * than 8 for a decode that runs out of memory.
     */
    private Bitmap decodeBitmap(String fileName, int targetWidth, int targetHeight) {

        FileInputStream fis = null;
        Bitmap ret = null;

        try {

            fis = new FileInputStream(fileName);
            FileDescriptor fd = fis.getFD();

            BitmapFactory.Options options = new BitmapFactory.Options();
            
            /* pre-decode to obtain more info about the bitmap */
            options.inSampleSize = 1;
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(fd, null, options);
            
            if( options.mCancel || options.outWidth == -1
                    || options.outHeight == -1 ) {
                
                return null;
            }

            options.inSampleSize = calculateInSampleSize(options, targetWidth, targetHeight);
            options.inJustDecodeBounds = false;
            options.inDither = false;
            // ARGB_8888 matches the config of the target bitmaps that createScaledBitmap draws
            // into.
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            /* take 2: decode for real */
            ret = BitmapFactory.decodeFileDescriptor(fd, null, options);
        }
        catch (IOException ioException) {

            Log.e(TAG, "decodeBitmap ioException=", ioException);
        }
        catch (OutOfMemoryError oom) {

            Log.e(TAG, "decodeBitmap oom=" + oom);
        }
        finally {

            if (fis != null) {
                try {
                    fis.close();
                }
                catch (IOException e) {
                    // ignore
                }
            }
        }

        return ret;
    }

    /**
     * Only CROP picks a sub-rectangle: the largest centered region of the source with the
     * destination's aspect ratio. For a 400x300 source and 100x100 target, the width is 300 and
     * xOffs is 50, giving (50,0,350,300). For a 200x50 target, the width would be 1200 > 400, so
     * the height becomes 100 with yOffs 100, giving (0,100,400,200). Every other mode uses the
     * whole source.
     */
    private Rect calculateSourceRect(int sourceWidth, int sourceHeight, int destWidth, int destHeight, ImageScaleMode scaleMode) {

        Rect sourceRect = null;

        switch (scaleMode) {

            case IGNORE_ASPECT_RATIO:
            case PAD:
            default:

                sourceRect = new Rect(0, 0, sourceWidth, sourceHeight);

                break;
            case CROP:

                float destAspectRatio = (float) destWidth / (float) destHeight;
                int possibleSourceWidth = (int) (destAspectRatio * sourceHeight);
                int xOffs = (sourceWidth - possibleSourceWidth) / 2;
                int yOffs = 0;

                int correctedSourceWidth = possibleSourceWidth;
                int correctedSourceHeight = sourceHeight;

                if (possibleSourceWidth > sourceWidth) {

                    correctedSourceHeight = (int) (sourceWidth / destAspectRatio);
                    correctedSourceWidth = sourceWidth;
                    xOffs = 0;
                    yOffs = (sourceHeight - correctedSourceHeight) / 2;
                }

                sourceRect = new Rect(xOffs, yOffs, xOffs + correctedSourceWidth, yOffs + correctedSourceHeight);

                break;
        }

        return sourceRect;
    }

    /**
     * PAD fits the whole source inside the target, centered. A 400x300 source in 100x100 gives
     * height 75 and yOffs 12, so (0,12,100,87). A 300x400 source gives height 133 > 100, so width
     * 75 and xOffs 12, giving (12,0,87,100).
     */
    private Rect calculateDestinationRect(int sourceWidth, int sourceHeight, int destWidth, int destHeight, ImageScaleMode scaleMode) {

        Rect destRect = null;

        switch (scaleMode) {

            case IGNORE_ASPECT_RATIO:
            default:

                destRect = new Rect(0, 0, destWidth, destHeight);

                break;
            case PAD:

                float aspectRatio = (float) sourceWidth / (float) sourceHeight;
                int possibleDestHeight = (int) (destWidth / aspectRatio);
                int xOffs = 0;
                int yOffs = (destHeight - possibleDestHeight) / 2;

                int correctedDestWidth = destWidth;
                int correctedDestHeight = possibleDestHeight;

                if (possibleDestHeight > destHeight) {

                    correctedDestHeight = destHeight;
                    correctedDestWidth = (int) (destHeight * aspectRatio);
                    yOffs = 0;
                    xOffs = (destWidth - correctedDestWidth) / 2;
                }

                destRect = new Rect(xOffs, yOffs, xOffs + correctedDestWidth, yOffs + correctedDestHeight);

                break;
            case CROP:

                /* no clipping in advance cause of crop! */
                destRect = new Rect(0, 0, destWidth, destHeight);

                break;
            // DEFAULT keeps the source aspect ratio. It holds the target width for landscape
            // sources and the target height otherwise. A 400x300 source with a 160x160 target
            // gives (0,0,160,120). A 1000x1 source gives height 0, and bitmap creation then throws
            // IllegalArgumentException.
            case DEFAULT:

                float dstAspectRatio = (float) sourceWidth / (float) sourceHeight;
                if (sourceWidth > sourceHeight) {

                    destHeight = (int) (destWidth / dstAspectRatio);

                }
                else {

                    destWidth = (int) (destHeight * dstAspectRatio);
                }

                destRect = new Rect(0, 0, destWidth, destHeight);

                break;
        }

        return destRect;
    }

    /**
     * The canvas modes size the new bitmap from the destination rectangle, except PAD, which
     * allocates the full target and leaves the margins around the centered image unpainted. The
     * result is always a new bitmap in these modes, while the default branch may return its
     * source.
     */
    private Bitmap createScaledBitmap(Bitmap bitmapSrc, int targetWidth, int targetHeight, ImageScaleMode scaleMode) {

        Bitmap scaledCopy = null;
        Rect sourceRect = null;
        Rect destRect = null;

        switch (scaleMode) {

            case IGNORE_ASPECT_RATIO:
            case CROP:

                sourceRect = calculateSourceRect(bitmapSrc.getWidth(), bitmapSrc.getHeight(), targetWidth, targetHeight, scaleMode);
                destRect = calculateDestinationRect(bitmapSrc.getWidth(), bitmapSrc.getHeight(), targetWidth, targetHeight, scaleMode);
                scaledCopy = Bitmap.createBitmap(destRect.width(), destRect.height(), Bitmap.Config.ARGB_8888);

                break;

            case PAD:

                sourceRect = calculateSourceRect(bitmapSrc.getWidth(), bitmapSrc.getHeight(), targetWidth, targetHeight, scaleMode);
                destRect = calculateDestinationRect(bitmapSrc.getWidth(), bitmapSrc.getHeight(), targetWidth, targetHeight, scaleMode);
                scaledCopy = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);

                break;

            case DEFAULT:

                sourceRect = calculateSourceRect(bitmapSrc.getWidth(), bitmapSrc.getHeight(), targetWidth, targetHeight, scaleMode);
                destRect = calculateDestinationRect(bitmapSrc.getWidth(), bitmapSrc.getHeight(), targetWidth, targetHeight, scaleMode);
                scaledCopy = Bitmap.createBitmap(destRect.width(), destRect.height(), Bitmap.Config.ARGB_8888);

                break;

            default:

                scaledCopy = Bitmap.createScaledBitmap(bitmapSrc, targetWidth, targetHeight, false);

                return scaledCopy;
        }

        /* let the canvas do the scaling/clipping */
        Canvas canvas = new Canvas(scaledCopy);
        // FILTER_BITMAP_FLAG gives filtered rather than nearest-neighbour sampling when the canvas
        // scales the source rectangle.
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

        canvas.drawBitmap(bitmapSrc, sourceRect, destRect, paint);

        return scaledCopy;
    }

    /**
     * Scaling happens before rotation so the rotation works on the small bitmap. For 90 or 270
     * degrees, a 160x120 result is written as 120x160.
     */
    private int generateThumbnailFromImage(String infile, String outFile, int targetWidth, int targetHeight, int rotation) {

        Log.i(TAG, "generateThumbnailFromImage, infile=" + infile);
        if (outFile == null)
            return 2;

        /* decode bitmap from file */
        ImageScaleMode scaleMode = parseScaleMode(outFile);
        int retval = 0;

        Bitmap bitmapSrc = null;
        bitmapSrc = decodeBitmap(infile, targetWidth, targetHeight);
        // An undecodable or empty image returns 14. A leftover target file is deleted first, so
        // the next retry in generateImageThumbnail is not stopped by the 412 check.
        if (bitmapSrc == null || bitmapSrc.getWidth() <= 0 || bitmapSrc.getHeight() <= 0) {
            // delete corrupt file
            File file = new File(outFile);
            if (file.exists()) {
                file.delete();
            }
            return 14;
        }

        /* perform scaling/copy operations on bitmap */
        Bitmap scaledBitmapCopy = null;
        try {
            scaledBitmapCopy = createScaledBitmap(bitmapSrc, targetWidth, targetHeight, scaleMode);
            if (scaledBitmapCopy != bitmapSrc) {
                bitmapSrc.recycle();
            }

            if (rotation != ROTATION_0) {
                Bitmap tempBitmap = scaledBitmapCopy;
                scaledBitmapCopy = rotateBitmap(scaledBitmapCopy, rotation);
                // rotateBitmap returns a new bitmap here. The identity check guards against
                // recycling the result if the same instance ever comes back.
                if (tempBitmap != scaledBitmapCopy) {
                    tempBitmap.recycle();
                }
            }
        }
        catch (IllegalArgumentException ex) {
            // Zero-size rectangles from createScaledBitmap land here as 2.
            Log.d(TAG, "generateThumbnailFromImage IllegalArgument1 e=" + ex.getMessage());
            return 2;

        }

        /* save bitmap to file */
        FileOutputStream fos = null;
        if (scaledBitmapCopy != null) {

            try {
                File file = new File(outFile);
                if (!file.exists() && !file.createNewFile()) {
                    Log.w(TAG, "Unable to create new file: " + file);
                    retval = 14;
                }

                if (retval == 0) {

                    fos = new FileOutputStream(file);
                    if (!scaledBitmapCopy.compress(Bitmap.CompressFormat.JPEG, 50, fos))
                        retval = 14;
                }
            }
            catch (IOException e) {
                Log.d(TAG, "generateThumbnailFromImage IOException e=" + e.getMessage());
                retval = 14;
            }
            finally {
                scaledBitmapCopy.recycle();
                closeQuietly(fos);
            }
        }

        // On any write failure the partial file is removed so a retry or later request can
        // recreate it.
        if (retval != 0) {
            // delete corrupt file
            File file = new File(outFile);
            if (file.exists()) {
                file.delete();
            }
        }

        return retval;
    }

    /**
     * The power of two grows only while both halved dimensions, divided by it, stay above the
     * request. For 4000x3000 with a 160x120 request, the halves are 2000x1500. At 8, 250 > 160 and
     * 187 > 120, so the value becomes 16. At 16, 125 is not above 160, so it stops at 16 and
     * decodes to about 250x187, still no smaller than requested. Images already within the request
     * get 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // Half of the raw height and width
            final int heightRatio = height / 2;
            final int widthRatio = width / 2;

            // Choose the largest power of two as inSampleSize value that
            // keeps both halved dimensions larger than the requested height
            // and width.
            while (heightRatio / inSampleSize > reqHeight && widthRatio / inSampleSize > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Rotation about the origin plus createBitmap's bounding-box handling yields the rotated
     * bitmap with swapped sides for 90 and 270. The true argument enables filtering.
     */
    private static Bitmap rotateBitmap(final Bitmap original, int rotation) {

        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);

        return Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
    }

    /**
     * The MediaStore TITLE column is compared to the file name without its last extension, so
     * "clip.mp4" searches for "clip". An id is returned only when exactly one row matches. Zero or
     * several matches, or a null cursor, give -1.
     */
    private int findVideoInMediaStoreByName(File file) {

        if (file == null) {

            Log.w(TAG, "findVideoInMediaStoreByTitle, file is null");
            return -1;
        }

        Log.i(TAG, "findVideoInMediaStoreByTitle, file=" + file.getName());

        int videoId = -1;

        /* find row from android db with matching title (filename!) */
        Uri Images = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[] {
                MediaStore.Video.VideoColumns._ID, MediaStore.Video.VideoColumns.TITLE, MediaStore.MediaColumns.SIZE
        };

        String title = getFileTitle(file.getName());
        if (title == null)
            return -1;

        String where = MediaStore.Video.VideoColumns.TITLE + "=?";
        String[] args = new String[] {
                title
        };

        // Runs on the server's Context. If that server was released, this throws, and the caller
        // catches it.
        Cursor cursor = mMediaServer.getContext().getContentResolver().query(Images, projection, where, args, null);
        if (cursor == null)
            return -1;
        else if (cursor.getCount() == 1 && cursor.moveToFirst()) {

            videoId = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns._ID));
        }

        Log.i(TAG, "findVideoInMediaStoreByTitle, videoId = " + videoId);

        cursor.close();

        return videoId;
    }

    /**
     * Only the last extension is removed: "a.b.mp4" becomes "a.b", and a name without a dot is
     * returned whole.
     */
    private static String getFileTitle(String filename) {

        if (filename == null)
            return null;

        String ret = null;

        /* last occurrence of dot */
        int dotPos = filename.lastIndexOf(".");
        if (dotPos == -1)
            ret = filename;
        else
            ret = filename.substring(0, dotPos);

        return ret;
    }

    /**
     * A negative id returns null without a query. Any exception from the MediaStore call is
     * swallowed into null so the caller falls back to ThumbnailUtils.
     */
    private Bitmap loadBitmapFromStore(int mediaId, int thumbnailType) {

        if (mediaId < 0)
            return null;

        Bitmap bitmap = null;

        try {

            bitmap = MediaStore.Video.Thumbnails.getThumbnail(mMediaServer.getContext().getContentResolver(), mediaId, thumbnailType, null);
        }
        catch (Exception e) {
            // no thumbnail available
        }

        return bitmap;
    }

    /**
     * The checks run in the order crop, ignore-aspect-ratio, pad, so a path holding more than one
     * marker segment gets the first match. A path with no marker gets DEFAULT, the
     * aspect-preserving fit.
     */
    private ImageScaleMode parseScaleMode(String outFile) {

        if (outFile.matches(PATTERN_SCALE_CROP)) {

            return ImageScaleMode.CROP;
        }
        else if (outFile.matches(PATTERN_IGNORE_ASPECT_RATIO)) {

            return ImageScaleMode.IGNORE_ASPECT_RATIO;
        }
        else if (outFile.matches(PATTERN_PAD)) {

            return ImageScaleMode.PAD;
        }

        return ImageScaleMode.DEFAULT;
    }
}
