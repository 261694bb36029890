/*
 * Shows one local photo or video as a full-screen page and sends it to the TV when tapped.
 * onCreateView reads the "media" and "position" arguments, registers the fragment with
 * TVStateListener for renderer callbacks, and loads a scaled preview with Glide. Images are sized
 * by getDimension and decoded as ARGB_8888 when PNG, or through the loader that sets no format
 * otherwise. onClick notifies the pager listener, toggles play and pause for videos through
 * MultiMediaWrapper, and pushes an image at most once, guarded by hasBeenCasted. Renderer
 * callbacks flip isPlaying and the play/pause icons on the UI thread, and onDestroy unregisters
 * the listener.
 */
package com.samsung.multiscreen.msf20.fragments.Media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.ViewTarget;
import com.pv.twonky.mediacontrol.RendererStatus;
import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.adapters.Media.MediaGalleryViewPagerOnClickListener;
import com.samsung.multiscreen.msf20.multimedia.RenderingStatusListener;
import com.samsung.multiscreen.msf20.multimedia.control.PlayLocalMediaHandler;
import com.samsung.multiscreen.msf20.multimedia.queue.MediaItem;
import com.samsung.multiscreen.msf20.multimedia.sdk.MultiMediaWrapper;
import com.samsung.multiscreen.msf20.multimedia.sdk.TVStateListener;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.smartview.multimedia.control.MultiMediaControlHandler;
import com.samsung.smartview.multimedia.model.Media;
import com.samsung.smartview.multimedia.model.util.MediaType;

import java.io.File;

public class MediaCastingGallerySingleItemFragment extends Fragment implements View.OnClickListener,RenderingStatusListener {
    private static final String TAG = MediaCastingGallerySingleItemFragment.class.getSimpleName();
    private ImageView mImageView;
    private Media localMedia;
    private View playView;
    private View pauseView;
    private MediaGalleryViewPagerOnClickListener mOnClickListener;
    /**
     * Once true, onClick stops sending the item. Video pages set it in onCreateView, so their
     * sends come from play instead.
     */
    private boolean hasBeenCasted = false;
    /**
     * True only after a playing or resumed callback for a video page; it decides whether a tap
     * pauses or plays.
     */
    private boolean isPlaying = false;
    /**
     * Page index handed unchanged to the click listener.
     */
    private int position;
    /**
     * Built without a media item and reused for every resume and pause call.
     */
    private MultiMediaControlHandler multiMediaControlHandler;
    /**
     * Spinner handed to each PlayLocalMediaHandler created in play.
     */
    private View progress;
    private MultiMediaWrapper mMultiMediaWrapper;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        multiMediaControlHandler = new PlayLocalMediaHandler(getActivity());
        mMultiMediaWrapper = SmartViewApplication.getInstance().getMultiMediaWrapper();
        // Registration comes before the isDestroyed check and is undone only in onDestroy, so it
        // stays in place even when no view is returned.
        TVStateListener.getInstance().registerRenderingStatusListener(this);
        // Arguments must carry a Media under "media"; without one, the getType call below throws.
        localMedia = getArguments().getParcelable("media");
        position = getArguments().getInt("position");

        if (getActivity().isDestroyed()) {
            return null;
        }

        final View view = inflater.inflate(R.layout.big_image_view, container, false);
        playView = view.findViewById(R.id.iv_play);
        pauseView = view.findViewById(R.id.iv_pause);
        progress = view.findViewById(R.id.progressBar2);
        ProgressBar progressBar = (ProgressBar) progress;
        // SRC_IN keeps the spinner's alpha and replaces its colour with the settings white.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.settings_white), PorterDuff.Mode.SRC_IN);
        mImageView = (ImageView) view.findViewById(R.id.single_image_view_pager);
        mImageView.setOnClickListener(this);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        Log.d(TAG,"Device Width : "+screenWidth + " Device Height : "+screenHeight );

        // The placeholder shows until Glide delivers. getDimension also returns the file type: PNG
        // goes to the ARGB_8888 loader so transparency survives, while JPEG and UNKNOWN go to the
        // loader that sets no decode format.
        if (localMedia.getType().equals(MediaType.IMAGE)) {
            mImageView.setImageResource(R.drawable.photo_full_placeholder);
            Dimension targetDimension = getDimension(screenWidth,screenHeight);
            Log.d(TAG,"Image Type : "+targetDimension.imageType + " Target Width : "+targetDimension.width + " Target Height : "+targetDimension.height);
            if(ImageType.PNG == targetDimension.imageType) {
                setImageWithGlideARGB8888(getContext(),targetDimension.width,targetDimension.height);
            } else {
                setImageWithGlideRGB565(getContext(),targetDimension.width,targetDimension.height);
            }
        } else if (localMedia.getType().equals(MediaType.VIDEO)) {
            // The play icon shows at once. play(false) changes nothing because its body runs only
            // for true, and hasBeenCasted is set so onClick's one-time push is skipped for videos.
            playView.setVisibility(View.VISIBLE);
            play(false);
            hasBeenCasted = true;
            mImageView.setImageResource(R.drawable.video_full_placeholder);
            // Passes the raw screen size rather than a getDimension result.
            setImageWithGlideRGB565Video(getContext(),screenWidth,screenHeight);
        }

        return view;
    }

    /**
     * Loads a preview frame of the video file. override gets screenHeight as width and screenWidth
     * as height, the reverse of the image loaders, and centerCrop fills the view. skipMemoryCache
     * keeps these full-screen bitmaps out of Glide's memory cache.
     */
    private void setImageWithGlideRGB565Video(final Context context, int screenWidth, int screenHeight) {
        Glide.with(context)
                .load(new File(localMedia.getPath()))
                .skipMemoryCache(true)
                .override( screenHeight,screenWidth )
                .centerCrop()
                .into(new ViewTarget<ImageView, GlideDrawable>(mImageView) {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        // The custom ViewTarget does not apply the drawable itself, so it is set
                        // here by hand.
                        mImageView.setImageDrawable(resource.getCurrent());
                        mImageView.setOnClickListener(MediaCastingGallerySingleItemFragment.this);
                    }
                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        // On failure the click listener is replaced, so a tap only shows the
                        // no-contents toast and never reaches onClick, which means nothing is sent
                        // to the TV.
                        mImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Toast.makeText(context, R.string.ACTION_ERROR_NO_CONTENTS, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
    }


    /**
     * Fits the image inside the box that getDimension computed, with the same success and failure
     * listener swap as the video loader.
     */
    private void setImageWithGlideRGB565(final Context context, int screenWidth, int screenHeight) {

        Glide.with(context)
                .load(new File(localMedia.getPath()))
                .skipMemoryCache(true)
                .override(screenWidth,screenHeight)
                .fitCenter()
                .into(new ViewTarget<ImageView, GlideDrawable>(mImageView) {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        mImageView.setImageDrawable(resource.getCurrent());
                        mImageView.setOnClickListener(MediaCastingGallerySingleItemFragment.this);
                    }
                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        mImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Toast.makeText(context, R.string.ACTION_ERROR_NO_CONTENTS, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
    }

    /**
     * Requests a Bitmap with ARGB_8888 preferred. Both listener callbacks return false, so Glide
     * still applies the placeholder, error drawable or bitmap to mImageView itself; the listener
     * only swaps the click handler.
     */
    private void setImageWithGlideARGB8888(final Context context, int screenWidth, int screenHeight) {
        Glide.with(context)
                .load(new File(localMedia.getPath()))
                .asBitmap()
                .format(DecodeFormat.PREFER_ARGB_8888)
                .skipMemoryCache(true)
                .override(screenWidth,screenHeight)
                .fitCenter()
                .listener(new RequestListener<File, Bitmap>() {
                    @Override
                    public boolean onException(Exception e, File model, Target<Bitmap> target, boolean isFirstResource) {
                        mImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Toast.makeText(context, R.string.ACTION_ERROR_NO_CONTENTS, Toast.LENGTH_SHORT).show();
                            }
                        });
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, File model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        mImageView.setOnClickListener(MediaCastingGallerySingleItemFragment.this);
                        return false;
                    }
                }).placeholder(R.drawable.photo_full_placeholder)
                .error(R.drawable.photo_full_placeholder)
                .into(mImageView);
    }

    @Override
    public void onClick(View view) {
        // The listener hears about every tap, including the first one that casts.
        if (mOnClickListener != null) {
            mOnClickListener.onItemClick(position);
        }
        view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
        // For videos, isPlaying picks the action, and both calls pass true so they actually reach
        // the TV.
        if (localMedia.getType().equals(MediaType.VIDEO)) {
            if (isPlaying) {
                pause(true);

            } else {
                play(true);
            }
        }

        // For images, the first tap pushes the item in PUSH_MODE. Later taps only notify the
        // listener and give haptic feedback.
        if (!hasBeenCasted) {
            MediaItem mediaItem = new MediaItem(localMedia, MediaItem.PlayMode.PUSH_MODE);
            mMultiMediaWrapper.sendMedia(mediaItem, new PlayLocalMediaHandler(mediaItem, getActivity(), (getView().findViewById(R.id.progressBar2))));
            hasBeenCasted = true;
        }
    }

    /**
     * Does nothing when playFromReceiver is false or when the wrapper has no state. If the
     * renderer reports PAUSED_PLAYBACK, playback resumes. Otherwise, if nothing is playing here,
     * this video is sent anew with the progress spinner.
     */
    private void play(boolean playFromReceiver) {
        if (playFromReceiver) {
            if ((mMultiMediaWrapper.getState() != null) && (mMultiMediaWrapper.getState().status == RendererStatus.PAUSED_PLAYBACK)) {
                mMultiMediaWrapper.resumeItem(multiMediaControlHandler);
            } else if(mMultiMediaWrapper.getState() != null && !isPlaying) {
                MediaItem mediaItem = new MediaItem(localMedia, MediaItem.PlayMode.PUSH_MODE);
                mMultiMediaWrapper.sendMedia(mediaItem, new PlayLocalMediaHandler(mediaItem, getActivity(),progress));
                hasBeenCasted = true;
            }
        }
    }

    /**
     * Sends a pause only when called with true.
     */
    private void pause(boolean playFromReceiver) {
        if (playFromReceiver) {
            mMultiMediaWrapper.pauseItem(multiMediaControlHandler);
        }
    }

    /**
     * A null listener just means taps are not reported.
     */
    public void setOnClickListener(MediaGalleryViewPagerOnClickListener mOnClickListener) {
        this.mOnClickListener = mOnClickListener;
    }

    /**
     * Fires for whatever media the TV plays. A video page shows the pause icon only when the
     * argument has this page's path; other video pages reset to play. View changes go through
     * runOnUiThread, so they run on the UI thread whatever thread delivers the callback.
     */
    @Override
    public void onRendererPlaying(Media media) {
        Log.d(TAG,"onRendererPlaying");
        if (localMedia.getType().equals(MediaType.VIDEO)) {
            // A null media falls through and is treated as this page's video.
            if (media != null && !localMedia.getPath().equals(media.getPath())) {
                updateUIForOnPause();
                return;
            }
            isPlaying = true;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    playView.setVisibility(View.GONE);
                    pauseView.setVisibility(View.VISIBLE);
                }
            });
        } else {
            // Image pages hide both icons whenever anything starts playing.
            hidePlayPause();
        }
    }

    @Override
    public void onRendererStopped() {
        Log.d(TAG,"onRendererStopped");
        // Stopped, paused, other-device and exit callbacks all route to updateUIForOnPause, which
        // resets video pages to the play icon.
        updateUIForOnPause();
    }

    @Override
    public void onRendererPaused() {
        Log.d(TAG,"onRendererPaused");
        updateUIForOnPause();

    }

    @Override
    public void onRendererResumed() {
        Log.d(TAG,"onRendererResumed");
        // Unlike onRendererPlaying, no path check is made, so every video page shows the pause
        // icon on a resume.
        if (localMedia.getType().equals(MediaType.VIDEO)) {
            isPlaying = true;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    playView.setVisibility(View.GONE);
                    pauseView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public void onMediaRendererOtherDevice() {
        Log.d(TAG,"onMediaRendererOtherDevice");
        updateUIForOnPause();
    }

    @Override
    public void onRendererExitTVIR() {
        Log.d(TAG,"onRendererExitTVIR");
        updateUIForOnPause();
    }

    @Override
    public void mediaRenderingProgress(String progress, String duration) {
        // Progress and volume reports are only logged.
        Log.d(TAG,"mediaRenderingProgress");
    }

    @Override
    public void onRendererVolumeChanged() {
        Log.d(TAG,"onRendererVolumeChanged");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG,"onDestroyView");
        if(!getActivity().isDestroyed()){
            // Cancels any pending load into mImageView and releases its resource; skipped once the
            // host activity is destroyed.
            Glide.clear(mImageView);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG,"onDestroy");
        // Clears Glide's memory cache app-wide, not just this page's bitmaps.
        Glide.get(getContext()).clearMemory();
        // Pairs with the registration in onCreateView.
        TVStateListener.getInstance().unregisterRenderingStatusListener(this);
    }

    /**
     * Acts only on video pages. It clears isPlaying so the next tap calls play, then posts the
     * icon swap to the UI thread.
     */
    private void updateUIForOnPause() {
        if (localMedia.getType().equals(MediaType.VIDEO)) {
            isPlaying = false;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pauseView.setVisibility(View.GONE);
                    playView.setVisibility(View.VISIBLE);
                }
            });

        }
    }

    private void hidePlayPause() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pauseView.setVisibility(View.GONE);
                playView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Returns the photo size scaled down to fit within the target box, keeping its aspect ratio,
     * plus its type.
     */
    private Dimension getDimension(int targetWidth, int targetHeight) {
        // Find dimensions of image without actually loading it into memory
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, decodeFile fills only outWidth, outHeight and outMimeType.
        // On an unreadable file the sizes come back non-positive, which takes the fallback branch.
        BitmapFactory.decodeFile(localMedia.getPath(), options);
        int photoWidth = options.outWidth;
        int photoHeight = options.outHeight;
        String type = options.outMimeType;
        options.inJustDecodeBounds = false;

        Log.d(TAG,"File Type : "+type + " File Width : "+photoWidth + " File Height : "+photoHeight);
        boolean validDimension = (photoWidth > 0) & (photoHeight > 0);
        if(validDimension) {
            // A type matches PNG only when it equals "image/png" ignoring case; any other or null
            // MIME type counts as JPEG.
            ImageType imageType =  ImageType.PNG.imageType.equalsIgnoreCase(type) ? ImageType.PNG : ImageType.JPEG;
            // Each pass fits one overflowing side to the target, and int truncation can only
            // shrink the other side, so the loop ends within two passes. Example: 4000x3000 into
            // 1080x1920 becomes 1080x810 after one pass. Example: 1000x3000 becomes 640x1920.
            while (photoWidth > targetWidth || photoHeight > targetHeight) {
                if(photoWidth > targetWidth){
                    photoHeight = (int) ((((float)photoHeight/photoWidth)) * targetWidth);
                    photoWidth = targetWidth;
                } else {
                    photoWidth = (int) ((((float)photoWidth/photoHeight)) * targetHeight);
                    photoHeight = targetHeight;
                }
            }

            return new Dimension(photoWidth,photoHeight,imageType);
        } else {
            // With no readable size, the full target box is used and typed UNKNOWN, which takes
            // the non-PNG loader.
            return new Dimension(targetWidth,targetHeight,ImageType.UNKNOWN);
        }
    }

    /**
     * Holds each type's MIME string; UNKNOWN has none and comes only from a failed bounds read.
     */
    private enum ImageType {
        JPEG("image/jpeg"),
        PNG("image/png"),
        UNKNOWN(null);
        String imageType;

        ImageType(String imageType) {
            this.imageType = imageType;
        }
    }

    /**
     * Result holder for getDimension, read directly by onCreateView.
     */
    private class Dimension {
        private int width;
        private int height;
        private ImageType imageType;

        private Dimension(int width, int height, ImageType imageType){
            this.width = width;
            this.height = height;
            this.imageType = imageType;
        }
    }

}
