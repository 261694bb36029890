/*
 * Loads Frame TV artwork and phone photos into ImageViews and lays out the matte-and-picture
 * preview. TV items go through a static IconLoader and are recorded in a static list, so
 * clearAllDiskCached can later evict each one from the memory cache. Local photos are decoded
 * directly by MediaUtils when possible, and otherwise loaded with Glide at an explicit target
 * size. The preview methods size the matte view and take its drawable from FrameTVMatteCreator,
 * then most of them hand the picture view to updateSelectedImage, which sizes it from the aspect
 * ratio and matte type before loading. Several methods and the static initializer read the current
 * activity from BaseActivity, so one must exist when they run.
 */
package com.samsung.multiscreen.msf20.frameTv.ui.accessories;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;
import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.activities.BaseActivity;
import com.samsung.multiscreen.msf20.multimedia.MediaUtils;
import com.samsung.multiscreen.msf20.multiscreen.IconLoader;
import com.samsung.multiscreen.msf20.multiscreen.frame.FrameContentItem;
import com.samsung.multiscreen.msf20.multiscreen.providers.DMRProvider;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.utils.Utils;
import com.samsung.smartview.multimedia.model.Media;
import com.samsung.smartview.util.CompatibilityUtils;
import com.samsung.smartview.util.ResourceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FrameTVImageLoader {
    private static String TAG = "FrameTVImageLoader";
    /**
     * Every item passed to loadTVImages is appended here, duplicates included, and only
     * clearAllDiskCached empties the list, so it grows with each load until then.
     */
    private static List<FrameContentItem> mCachedFrameContentItem = new ArrayList<>();
    /**
     * Created when the class is first used, which needs BaseActivity.getActivity() to return an
     * activity at that moment; reloadIconLoader obtains it again the same way.
     */
    private static IconLoader mIconLoader = IconLoader.getInstance(
    BaseActivity.getActivity().getApplicationContext(), DMRProvider.getInstance());

    private static final int MAX_WIDTH = ResourceUtils.getDimension(CompatibilityUtils.isPhone() ?
    R.dimen.dimen_360dp_w : R.dimen.dimen_800dp_w);

    private static final int MAX_HEIGHT = ResourceUtils.getDimension(CompatibilityUtils.isPhone() ?
    R.dimen.dimen_640dp_h : R.dimen.dimen_1280dp_h);

    private static final int MAX_LANDSCAPE_WIDTH = ResourceUtils.getDimension(CompatibilityUtils.isPhone() ?
    R.dimen.dimen_640dp_w : R.dimen.dimen_800dp_w);

    private static final int MAX_LANDSCAPE_HEIGHT = ResourceUtils.getDimension(CompatibilityUtils.isPhone() ?
    R.dimen.dimen_360dp_h : R.dimen.dimen_1280dp_h);

    /**
     * Fixed size of the preview matte view, scaled by Utils from reference values of 1140 by 657;
     * the preview methods pass these as the holder size, and updateSelectedImage uses the height
     * as its cap when preview is enabled.
     */
    public static final int PREVIEW_MATTE_HOLDER_HEIGHT = Utils.getAdaptiveHeightValue(657);
    public static final int PREVIEW_MATTE_HOLDER_WIDTH = Utils.getAdaptiveWidthValue(1140);

    /**
     * Asks IconLoader.getInstance again with the current activity's application context; later
     * loads use whatever instance it returns.
     */
    public static void reloadIconLoader() {
    mIconLoader = IconLoader.getInstance(BaseActivity.getActivity().getApplicationContext(), DMRProvider.getInstance());
    }

    public static void loadTVImages(FrameContentItem frameContentItem, ImageView imageView) {
                try {
                // The item is recorded before loading, so it is queued for eviction even if
                // loadImage throws; exceptions are only printed.
                mCachedFrameContentItem.add(frameContentItem);
                mIconLoader.loadImage(frameContentItem, imageView, true);
                } catch (Exception e) {
                e.printStackTrace();
                }
    }

    /**
     * Evicts each recorded item through MediaUtils, then forgets them all; an item loaded more
     * than once is passed to the eviction call once per load.
     */
    public static void clearAllDiskCached() {
        for (final FrameContentItem item : mCachedFrameContentItem) {
             MediaUtils.clearFrameTVImageFromMemoryCache(item);
        }
    mCachedFrameContentItem.clear();
    }

    /**
     * Fetches through IconLoader with no target view and without recording the item for eviction;
     * errors are printed, not rethrown.
     */
    public static void loadForceTVImages(FrameContentItem frameContentItem) {
        Log.d(TAG, "loadTVImages : " + frameContentItem.getContentId());
        try {
    mIconLoader.fetchImage(frameContentItem, true);
        } catch (Exception e) {
         e.printStackTrace();
        }
    }

    public static void loadLocalPhotosWithPlaceHolder(Media media, ImageView imageView, int width, int height) {
        Log.d(TAG, "loadLocalPhotos : " + media.toString());
        try {
            Context context = imageView.getContext();
            // A synchronous decode is tried first; only when it yields null does the Glide path
            // with its placeholder run.
            Bitmap bitmap = MediaUtils.getBitmap(media.getPath());
            if (bitmap != null) {
                 imageView.setImageBitmap(bitmap);
            } else {
                  setImageWithPicassoWithPlaceholder(context, imageView, width, height, media);
             }
            } catch (Exception e) {
                 // Any failure, including in the decode, leaves the view showing the list
                 // placeholder; a null imageView throws at getContext and then skips this because
                 // of the null check.
                 Log.e(TAG, "Local Image Loading Exception : " + android.util.Log.getStackTraceString(e));
                 if (imageView != null) {
                     imageView.setImageResource(R.drawable.photo_list_placeholder);
                 }
            }
    }

    /**
     * Uses Glide despite the name: the file is resized to width by height, center-cropped, kept
     * out of Glide's memory cache, and shows the placeholder while loading and on error.
     * Non-positive sizes only log, leaving the view unchanged.
     */
    public static void setImageWithPicassoWithPlaceholder(Context context, ImageView imageView, int width, int height, Media media) {
        try {
            if (width > 0 && height > 0) {
                Glide.with(context).load(new File(media.getPath())).placeholder(R.drawable.photo_list_placeholder).override(width, height).centerCrop().skipMemoryCache(true)
                        .error(R.drawable.photo_list_placeholder).into(imageView);

              } else {
               Log.e(TAG, "setImageWithPicassoWithPlaceholder wrong imageview size width :  " + width + ", height : " + height);
               }
        }catch (Exception e) {
         e.printStackTrace();
        }
    }
    /**
     * Same flow as loadLocalPhotosWithPlaceHolder, but the fallback is setImageWithPicasso, which
     * shows no placeholder while loading.
     */
    public static void loadLocalPhotos(Media media, ImageView imageView, int width, int height) {
    Log.d(TAG, "loadLocalPhotos : " + media.toString());
           try {
                Context context = imageView.getContext();
                Bitmap bitmap = MediaUtils.getBitmap(media.getPath());
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                } else {
                   setImageWithPicasso(context, imageView, width, height, media);
                }
            } catch (Exception e) {
                Log.e(TAG, "Local Image Loading Exception : " + android.util.Log.getStackTraceString(e));
                if (imageView != null) {
                    imageView.setImageResource(R.drawable.photo_list_placeholder);
                }
            }

    }

    /**
     * Lets the current activity's content lay out behind the system bars with stable insets;
     * clearFullScreen drops LAYOUT_FULLSCREEN but keeps LAYOUT_STABLE.
     */
    public static void enableFullScreen() {
        BaseActivity.getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    public static void clearFullScreen() {
        BaseActivity.getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /**
     * Sizes the load to the display: if the size Utils reports fits within the display in both
     * directions it is used as is, otherwise the full display size is used and Glide center-crops.
     * On a 1080 by 1920 display, 800 by 600 loads at 800 by 600, while 1200 by 900 loads at 1080
     * by 1920.
     */
    public static void loadLocalCenterImage(Media media, ImageView imageView) {
            Context context = imageView.getContext();
            DisplayMetrics metrics = new DisplayMetrics();
            BaseActivity.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // These flags go on the image view itself, not on the decor view as in
            // enableFullScreen.
            imageView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            int refWidth = metrics.widthPixels;
            int refHeight = metrics.heightPixels;
           int actualWidth = 0;
           int actualHeight = 0;
           String path = media.getPath();
            Utils.ImageDimension imageSize = Utils.getMaximumWidthAndHeight(media.getPath(), refWidth, refHeight);
           actualHeight = imageSize.mHeight;
           actualWidth = imageSize.mWidth;
            Log.d(TAG, "Actual Width : " + actualWidth + " Actual Height : " + actualHeight + ", refWidth : " + refWidth + ", refHeight : " + refHeight + ", orientation : " + context.getResources().getConfiguration().orientation);
           int maxWidth = refWidth;
                    int maxHeight = refHeight;
           // A zero or negative size from Utils takes the else branch, which loads at the display
           // size.
           if(actualWidth > 0 && actualHeight > 0) {
           if(actualWidth <= maxWidth && actualHeight <= maxHeight) {
                        maxWidth = actualWidth;
                        maxHeight = actualHeight;
             }
                    Log.d(TAG, "Width : " + maxWidth + " Height : " + maxHeight);
                    setImageWithPicasso(context, imageView, maxWidth, maxHeight, media);
                 } else {
                   setImageWithPicasso(context, imageView, maxWidth, maxHeight, media);
                 }
    }

    /**
     * Builds the preview of a TV item inside its matte, and the order of the bringToFront calls
     * sets the stacking. With a shadowbox matte the picture is placed above the matte and shrunk
     * by SHADOWBOX_MATTE_REDUCE_RATIO; with any other matte the matte is drawn over the full-size
     * picture.
     */
    public static void loadPreviewTvContent(ImageView matteHolder, ImageView placeHolder, ImageView mediaHolder,FrameContentItem selectedFrameContentItem, String selectedMatteId) {
        RelativeLayout.LayoutParams backGroundparams = (RelativeLayout.LayoutParams) matteHolder.getLayoutParams();
        backGroundparams.height = PREVIEW_MATTE_HOLDER_HEIGHT;
        backGroundparams.width = PREVIEW_MATTE_HOLDER_WIDTH;
        matteHolder.setScaleType(ImageView.ScaleType.FIT_XY);
        // An explicit selection wins, otherwise the item's own matte is used; a null or none id
        // makes getMatte return null, which clears the matte view.
        String matteId = selectedMatteId != null ? selectedMatteId : selectedFrameContentItem.getMatteID();
        matteHolder.setImageDrawable(FrameTVMatteCreator.getMatte(matteId));
        matteHolder.setVisibility(View.VISIBLE);

        placeHolder.setVisibility(View.GONE);
        mediaHolder.setVisibility(View.VISIBLE);
        if (matteId != null && matteId.contains("shadowbox")) {
            updateSelectedImage(matteId, mediaHolder, selectedFrameContentItem, null, (int) ((float) PREVIEW_MATTE_HOLDER_WIDTH * FrameTVConstants.SHADOWBOX_MATTE_REDUCE_RATIO), (int) ((float) PREVIEW_MATTE_HOLDER_HEIGHT * FrameTVConstants.SHADOWBOX_MATTE_REDUCE_RATIO), true);
                            mediaHolder.bringToFront();
            mediaHolder.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            updateSelectedImage(matteId, mediaHolder, selectedFrameContentItem, null, PREVIEW_MATTE_HOLDER_WIDTH, PREVIEW_MATTE_HOLDER_HEIGHT, true);
             matteHolder.bringToFront();
            // FIT_XY stretches the picture for a real matte; with none or null the view keeps its
            // current scale type.
            if (matteId != null && !matteId.equalsIgnoreCase("none")) {
               mediaHolder.setScaleType(ImageView.ScaleType.FIT_XY);
            }
            }
    }

    /**
     * Shows an already decoded bitmap and sizes the picture view directly, without
     * updateSelectedImage: with a shadowbox matte it keeps its current size and gets side margins,
     * otherwise it fills the preview size with no margins.
     */
    public static void loadPreviewDevicePhotoWithBitmap(ImageView matteHolder, ImageView placeHolder, ImageView mediaHolder,Media media, String matteId, Bitmap bitmap) {
         RelativeLayout.LayoutParams backGroundparams = (RelativeLayout.LayoutParams) matteHolder.getLayoutParams();
         backGroundparams.height = PREVIEW_MATTE_HOLDER_HEIGHT;
        backGroundparams.width = PREVIEW_MATTE_HOLDER_WIDTH;

        matteHolder.setImageDrawable(FrameTVMatteCreator.getMatte(matteId));
        matteHolder.setVisibility(View.VISIBLE);
        matteHolder.setScaleType(ImageView.ScaleType.FIT_XY);
            placeHolder.setVisibility(View.GONE);

        mediaHolder.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams mediaParams = (RelativeLayout.LayoutParams) mediaHolder.getLayoutParams();
            if (matteId != null  && matteId.contains("shadowbox")) {
            int margin = Utils.convertHeightPixelValue(R.dimen.dimen_7dp_w);
            mediaParams.setMargins(margin,FrameTVConstants.INT_ZERO, margin,FrameTVConstants.INT_ZERO);
            mediaHolder.bringToFront();
        } else  {
            mediaParams.setMargins(FrameTVConstants.INT_ZERO,FrameTVConstants.INT_ZERO, FrameTVConstants.INT_ZERO,FrameTVConstants.INT_ZERO);
            mediaParams.width = PREVIEW_MATTE_HOLDER_WIDTH;
            mediaParams.height = PREVIEW_MATTE_HOLDER_HEIGHT;
            matteHolder.bringToFront();
            if (matteId != null && !matteId.equalsIgnoreCase("none")) {
                mediaHolder.setScaleType(ImageView.ScaleType.FIT_XY);
            }
        }
        mediaHolder.setImageBitmap(bitmap);
        }

    /**
     * Same layout and stacking as loadPreviewTvContent but for a phone photo, and the matte id is
     * used as given with no fallback.
     */
    public static void loadPreviewDevicePhoto(ImageView matteHolder, ImageView placeHolder, ImageView mediaHolder,Media media, String matteId) {
           RelativeLayout.LayoutParams backGroundparams = (RelativeLayout.LayoutParams) matteHolder.getLayoutParams();
           backGroundparams.height = PREVIEW_MATTE_HOLDER_HEIGHT;
        backGroundparams.width = PREVIEW_MATTE_HOLDER_WIDTH;
        matteHolder.setImageDrawable(FrameTVMatteCreator.getMatte(matteId));
        matteHolder.setVisibility(View.VISIBLE);
        matteHolder.setScaleType(ImageView.ScaleType.FIT_XY);
            placeHolder.setVisibility(View.GONE);
        mediaHolder.setVisibility(View.VISIBLE);
        if (matteId != null && matteId.contains("shadowbox")) {
            updateSelectedImage(matteId, mediaHolder,null, media, (int) ((float) PREVIEW_MATTE_HOLDER_WIDTH * FrameTVConstants.SHADOWBOX_MATTE_REDUCE_RATIO), (int) ((float) PREVIEW_MATTE_HOLDER_HEIGHT * FrameTVConstants.SHADOWBOX_MATTE_REDUCE_RATIO), true);
            mediaHolder.bringToFront();
            mediaHolder.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            updateSelectedImage(matteId, mediaHolder, null, media, PREVIEW_MATTE_HOLDER_WIDTH, PREVIEW_MATTE_HOLDER_HEIGHT, true);
            matteHolder.bringToFront();
            if (matteId != null && !matteId.equalsIgnoreCase("none")) {
                mediaHolder.setScaleType(ImageView.ScaleType.FIT_XY);
            }
            }
    }

    /**
     * Sizes the picture view from the holder size, the matte type and the content's aspect ratio,
     * applies the params and starts the load. A TV item takes precedence over media; when both are
     * null nothing is loaded.
     */
    public static void updateSelectedImage(String selectedMatte, ImageView holderImageView, FrameContentItem selectiveFrameContentItem,Media media, int holderWidth, int holderHeight, boolean isPreviewEnable) {
            RelativeLayout.LayoutParams mediaParams = (RelativeLayout.LayoutParams) holderImageView.getLayoutParams();
            mediaParams.width = holderWidth;
            // The height always loses this margin, and a shadowbox matte also places the same
            // margin above and below the picture.
            int margin = Utils.convertHeightPixelValue(R.dimen.dimen_7dp_h);
            mediaParams.height = holderHeight- margin;

            boolean isNoneMatteSelected = false;
        // A null id counts as no matte.
        if (selectedMatte == null || (selectedMatte != null && selectedMatte.equalsIgnoreCase("none"))) {
                isNoneMatteSelected = true;
            }
            boolean isShadowMatteSelected = false;
        if(selectedMatte !=null && selectedMatte.startsWith("shadowbox")) {
                isShadowMatteSelected = true;
            }
            Log.d(TAG, "selected matte : " + selectedMatte);
            if (isShadowMatteSelected) {
            mediaParams.setMargins(FrameTVConstants.INT_ZERO, margin, FrameTVConstants.INT_ZERO, margin);
            } else {
            mediaParams.setMargins(FrameTVConstants.INT_ZERO, FrameTVConstants.INT_ZERO, FrameTVConstants.INT_ZERO, FrameTVConstants.INT_ZERO);
            }
        if(selectiveFrameContentItem != null) {
            // Portrait items keep the holder height and narrow to their ratio: height 650 with a
            // 1080 by 1920 item gives ratio 0.5625 and width 365. Landscape and square items keep
            // the full holder width.
            if (selectiveFrameContentItem.getHeight() > selectiveFrameContentItem.getWidth()) {
             float ratio = (float) selectiveFrameContentItem.getWidth() / (float) selectiveFrameContentItem.getHeight();
               mediaParams.width = (int) ((float) mediaParams.height * ratio);
            }
             holderImageView.setLayoutParams(mediaParams);

             // This also records the item for clearAllDiskCached.
             loadTVImages(selectiveFrameContentItem,holderImageView);
             Log.d(TAG,"showing frameContentItem : " + selectiveFrameContentItem);

            } else if (media != null) {
            // Rotated dimensions drive the ratio, while the real dimensions only decide whether
            // the image counts as 4K, which needs both sides at or above the 4K constants.
            Utils.ImageDimension mediaImageSize  = Utils.getTargetImageDimenWithRotation(media.getPath());
             Utils.ImageDimension targetImageRealSize = Utils.getTargetImageRealDimenWithRotation(media.getPath());
             boolean isLargeSizeImage = ((targetImageRealSize.mHeight >= FrameTVConstants.HEIGHT_4K) && (targetImageRealSize.mWidth >= FrameTVConstants.WIDTH_4K)) ? true : false;

             // Fits to width for a framed matte, a landscape image or a 4K image; only a portrait
             // image under a none or shadowbox matte fits to height.
             if ((!isShadowMatteSelected && !isNoneMatteSelected)
                   || (mediaImageSize.mHeight < mediaImageSize.mWidth)
                   || (isLargeSizeImage)
                       ) {
                 float ratio = (float) mediaImageSize.mHeight / (float) mediaImageSize.mWidth;
                 // Width 1140 and a 4000 by 3000 image give ratio 0.75 and height 855, which a
                 // preview cap of 657 would cut down.
                 mediaParams.height = (int) ((float) mediaParams.width * ratio);

                 int maxHeight = FrameTVConstants.PORTAIT_VIEW_IMAGE_HEIGHT;

                 if(isPreviewEnable) {
                      maxHeight = PREVIEW_MATTE_HOLDER_HEIGHT;
                 }

                 // Only the height is capped and the width stays, so the centerCrop in
                 // setImageWithPicasso trims the picture to the new box; a shadowbox matte shrinks
                 // the capped height once more by the reduce ratio.
                 if (mediaParams.height > maxHeight ) {
                     mediaParams.height = maxHeight;
                     if (isShadowMatteSelected) {
                         mediaParams.height = (int) ((float) mediaParams.height * FrameTVConstants.SHADOWBOX_MATTE_REDUCE_RATIO);
                     }
                 }
             } else {
                 // Keeps the margin-reduced holder height and sets the width from the image ratio:
                 // height 650 and a 3000 by 4000 image give width 487.
                 float ratio = (float) mediaImageSize.mWidth / (float) mediaImageSize.mHeight;
                 mediaParams.width = (int) ((float) mediaParams.height * ratio);
             }

         Log.d(TAG, "updateSelectedImage : media w : " + mediaParams.width +", h : " + mediaParams.height);
         holderImageView.setLayoutParams(mediaParams);
         // Loads at exactly the computed view size, so the crop matches the view.
         setImageWithPicasso(holderImageView.getContext(), holderImageView, mediaParams.width, mediaParams.height, media);
         Log.d(TAG, "showing Media");
         } else {
             Log.d(TAG, "Woops both are null");
            }
    }

    /**
     * Uses Glide despite the name: it decodes the file at width by height with centerCrop,
     * skipping the memory cache, into a custom target that must set the drawable itself.
     * Non-positive sizes only log, and exceptions are logged by message.
     */
    public static void setImageWithPicasso(Context context, ImageView imageView, int width, int height, Media media) {
        try {
          if (width > 0 && height > 0) {
          Log.i("ovr", "vh - "+ imageView);
             Glide.with(context).load(new File(media.getPath())).override(width, height)
                            .centerCrop().skipMemoryCache(true)
                             .error(R.drawable.photo_list_placeholder)
                                               .into(new ViewTarget<ImageView, GlideDrawable>(imageView) {
                @Override
                 public void onResourceReady(GlideDrawable glideDrawable, GlideAnimation glideAnimation) {
                                        // you can do anything you want here with the resource image, but you need to set to the view by yourself
                  imageView.setImageDrawable(glideDrawable.getCurrent());
                 }
                 @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                 Log.e(TAG, "Glide on Load Failure");
                                        // The placeholder is set directly; the errorDrawable
                                        // argument is not used.
                                        imageView.setImageResource(R.drawable.photo_list_placeholder);
                }
              });
          } else {
             Log.e(TAG, "setImageWithPicasso wrong imageview size width :  " + width + ", height : " + height);
         }
        } catch (Exception e) {
          Log.e(TAG, "setImageWithPicasso: " + e.getMessage());
        }
    }

    /**
     * Shows the bitmap at full screen height with a width taken from its aspect ratio: on a 1080
     * by 2220 screen a 4000 by 3000 bitmap gets ratio 1.333 and width 2960. Nothing happens if
     * either argument is null.
     */
    private static void setImageViewInLayout(Bitmap bitmap, ImageView imageView) {
            if (bitmap != null && imageView != null) {
                        WindowManager wm = (WindowManager) SmartViewApplication.getInstance().getApplicationContext()
                                    .getSystemService(Context.WINDOW_SERVICE);
                   Display display = wm.getDefaultDisplay();
                    Rect dimensions = new Rect();
                    display.getRectSize(dimensions);
                    int width = dimensions.width();
                    int height = dimensions.height();

                    // a zero dimension falls back to 1 to avoid a division by zero
                    int combinedWidth = bitmap.getWidth() == 0 ? 1 : bitmap.getWidth();
                    int combinedHeight = bitmap.getHeight() == 0 ? 1 : bitmap.getHeight();
                    float ratio = (float) combinedWidth/ (float) combinedHeight;
                   Log.d(TAG, "Size: " + combinedWidth + ":" + combinedHeight + " ratio: " + ratio);
                   Log.d(TAG, "ViewSize: " + width + ":" + height);
                   int finalHeight = height;
                   Log.d(TAG, "Resizing: " + combinedWidth + ":" + combinedHeight);
                    int finalWidth = (int) ((float)finalHeight * ratio);
                   Log.d(TAG, "Final Size: " + finalWidth + ":" + finalHeight);
                    if (bitmap != null) {
                       imageView.setImageBitmap(bitmap);

                       imageView.getLayoutParams().height = finalHeight;
                       imageView.getLayoutParams().width = finalWidth;
            }
       }

    }

    /**
     * Shows the placeholder at once, then replaces it when Glide finishes; unlike
     * setImageWithPicasso this path uses Glide's memory cache and does no size check.
     */
    public static void setImageWithGlide(Context context, final ImageView imageView, String path, int width, int height) {
            imageView.setImageResource(R.drawable.photo_list_placeholder);
            Glide.with(context).load(new File(path)).override(width, height)
                            .centerCrop()
                            .into(new ViewTarget<ImageView, GlideDrawable>(imageView) {
                                @Override
                                public void onResourceReady(GlideDrawable drawable, GlideAnimation anim) {
                                        // you can do anything you want here with the resource image, but you need to set to the view by yourself
                                        imageView.setImageDrawable(drawable.getCurrent());
                                }

                                // Empty, so a failed load leaves the placeholder set at the start.
                                @Override
                                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                }
                   });
    }
}
