/*
 * Shows one photo or video full screen as a page of a landscape pager, and pushes it to the TV
 * renderer when tapped. onCreateView reads the media and page index from the arguments and
 * registers the fragment as a rendering status listener. It then loads the picture either from
 * MediaUtils or through Picasso. Taps report the page index to the pager listener, then either
 * cast the item once or, for videos, toggle play and pause through the shared MultiMediaWrapper.
 * Renderer callbacks update isPlaying and swap the play and pause controls on the UI thread until
 * onDestroy unregisters the listener.
 */
package com.samsung.multiscreen.msf20.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.pv.twonky.mediacontrol.RendererStatus;
import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.adapters.LandscapeViewPagerOnClickListener;
import com.samsung.multiscreen.msf20.analytics.AnalyticsManager;
import com.samsung.multiscreen.msf20.multimedia.MediaUtils;
import com.samsung.multiscreen.msf20.multimedia.RenderingStatusListener;
import com.samsung.multiscreen.msf20.multimedia.control.PlayLocalMediaHandler;
import com.samsung.multiscreen.msf20.multimedia.queue.MediaItem;
import com.samsung.multiscreen.msf20.multimedia.sdk.MultiMediaWrapper;
import com.samsung.multiscreen.msf20.multimedia.sdk.TVStateListener;
import com.samsung.multiscreen.msf20.multiscreen.presentation.IconLoader;
import com.samsung.smartview.multimedia.control.MultiMediaControlHandler;
import com.samsung.smartview.multimedia.model.Media;
import com.samsung.smartview.multimedia.model.util.MediaType;
import com.samsung.smartview.util.CompatibilityUtils;
import com.samsung.smartview.util.ResourceUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;

public class LandscapeSingleItemFragment extends Fragment implements View.OnClickListener, RenderingStatusListener {

    private static final String TAG = LandscapeSingleItemFragment.class.getSimpleName();

    /**
     * Media shown by this page, read from the "media" argument.
     */
    private Media localMedia;

    /**
     * Set once the item has been pushed to the renderer, so onClick sends it at most once. Videos
     * set it at creation, so their taps go through play and pause instead.
     */
    private boolean hasBeenCasted = false;

    /**
     * Created in onCreateView and passed to every pause and resume call.
     */
    private MultiMediaControlHandler multiMediaControlHandler;

    private LandscapeViewPagerOnClickListener mOnClickListener;
    private MultiMediaWrapper mMultiMediaWrapper;

    /**
     * Index of this page in the pager, reported to mOnClickListener on each tap.
     */
    private int position;

    /**
     * Upper bounds for Picasso decoding, chosen by device class and computed once when the class
     * loads.
     */
    private static final int MAX_WIDTH = ResourceUtils.getDimension(CompatibilityUtils.isPhone() ? R.dimen.dimen_360dp_w : R.dimen.dimen_800dp_w);
    private static final int MAX_HEIGHT = ResourceUtils.getDimension(CompatibilityUtils.isPhone() ? R.dimen.dimen_640dp_h : R.dimen.dimen_1280dp_h);

    private View playView;
    private View pauseView;
    private View progress;

    /**
     * Whether the renderer is playing this video; a tap uses it to choose pause or play, and it
     * only changes on video pages.
     */
    private boolean isPlaying;

    AnalyticsManager analyticsManager;

    public LandscapeSingleItemFragment() {

        isPlaying = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.analyticsManager = AnalyticsManager.getInstance();
        this.multiMediaControlHandler = new PlayLocalMediaHandler(getActivity());
        mMultiMediaWrapper = SmartViewApplication.getInstance().getMultiMediaWrapper();
        // Callbacks start from here and stop in onDestroy.
        TVStateListener.getInstance().registerRenderingStatusListener(this);
        localMedia = getArguments().getParcelable("media");
        position = getArguments().getInt("position");

        View view = inflater.inflate(R.layout.big_image_view, container, false);

        playView = view.findViewById(R.id.iv_play);
        pauseView = view.findViewById(R.id.iv_pause);
        progress = view.findViewById(R.id.progressBar2);

        ((ProgressBar) progress).getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.settings_white), PorterDuff.Mode.SRC_IN);

        ImageView imageView = (ImageView) view.findViewById(R.id.single_image_view_pager);

        imageView.setOnClickListener(this);

        // Videos show the play control at once. play(false) sends nothing, because only a
        // forwarded call reaches the renderer.
        if (localMedia.getType().equals(MediaType.VIDEO)) {
            playView.setVisibility(View.VISIBLE);
            play(false);
            hasBeenCasted = true;
            Bitmap photoBitmap = MediaUtils.getBitmap(localMedia.getPath());
            if (photoBitmap != null) {
                setImageViewInLayout(photoBitmap, imageView, MediaType.VIDEO);
            } else {
                // On a miss a MICRO_KIND thumbnail is built from the file. If that also yields
                // null, setImageViewInLayout leaves just the video placeholder.
                photoBitmap = ThumbnailUtils.createVideoThumbnail(localMedia.getPath(), MediaStore.Images.Thumbnails.MICRO_KIND);
                setImageViewInLayout(photoBitmap, imageView, MediaType.VIDEO);
            }
        } else {
            // Photos check the memory cache, then the disk cache. On a miss Picasso loads the file,
            // sized from the dimensions stored for the path.
            Bitmap photoBitmap = MediaUtils.getBitmap(localMedia.getPath());
            if (photoBitmap != null) {
                setImageViewInLayout(photoBitmap, imageView, MediaType.IMAGE);
            } else {
                int photoLength;
                int photoWidth;

                String path = localMedia.getPath();

                // Sizes are read for the path; a value of 0 or less counts as unknown and falls to
                // the last branch.
                photoLength = IconLoader.getCameraPhotoLength(path);
                photoWidth = IconLoader.getCameraPhotoWidth(path);

                Log.d(TAG, "Actual Width : " + photoWidth + "Actual Height : " + photoLength);

                // A photo wider or taller than either bound is requested at MAX_WIDTH by
                // MAX_HEIGHT, which centerInside fills while keeping the aspect ratio. A smaller
                // photo is requested at its own size. Unknown sizes also use the bounds.
                if (photoWidth > 0 && photoLength > 0 && (photoWidth > MAX_WIDTH || photoLength > MAX_HEIGHT)) {
                    Log.d(TAG, "Width : " + MAX_WIDTH + " Height : " + MAX_HEIGHT);
                    setImageWithPicasso(getContext(), imageView, MAX_WIDTH, MAX_HEIGHT);
                } else if (photoWidth > 0 && photoLength > 0) {
                    Log.d(TAG, "Width : " + photoWidth + " Height : " + photoLength);
                    setImageWithPicasso(getContext(), imageView, photoWidth, photoLength);
                } else {
                    setImageWithPicasso(getContext(), imageView, MAX_WIDTH, MAX_HEIGHT);
                }
            }
        }

        return view;
    }

    /**
     * Loads the media file at the given size with centerInside, so the picture keeps its aspect
     * inside width by height; nothing loads if either size is not positive. On success the
     * fragment stays the click handler. On error, taps only show a no-content toast, so that view
     * no longer casts. The context argument serves only the toast.
     */
    private void setImageWithPicasso(final Context context, final ImageView imageview, int width, int height) {
        if (width > 0 && height > 0) {
            Picasso
                    .with(getContext())
                    .load(new File(localMedia.getPath()))
                    .resize(width, height)
                    .placeholder(R.drawable.photo_full_placeholder)
                    .centerInside()
                    .into(imageview, new Callback() {
                        @Override
                        public void onSuccess() {
                            imageview.setOnClickListener(LandscapeSingleItemFragment.this);
                        }

                        @Override
                        public void onError() {
                            imageview.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Toast.makeText(context, R.string.ACTION_ERROR_NO_CONTENTS, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    });
        }
    }


    /**
     * Shows the type's placeholder, then, given a bitmap, shows it at the full display height with
     * width scaled by the bitmap's aspect. Example: on a 1920x1080 display a 320x240 bitmap has a
     * ratio of 1.333, so the view becomes 1440 wide and 1080 high.
     */
    private void setImageViewInLayout(Bitmap bitmap, final ImageView imageView, MediaType type) {
        if (type.equals(MediaType.VIDEO)) {

            imageView.setImageResource(R.drawable.video_full_placeholder);
        } else {
            imageView.setImageResource(R.drawable.photo_full_placeholder);
        }

        if (bitmap != null) {
            if (imageView != null) {

                WindowManager mWinMgr = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                Rect r = new Rect();
                mWinMgr.getDefaultDisplay().getRectSize(r);
                int width = r.width();
                int height = r.height();

                float bSize, bHeight, bWidth;
                // Zero sides are read as 1, so the ratio never divides by zero.
                int bw = bitmap.getWidth() == 0 ? 1 : bitmap.getWidth();
                int bh = bitmap.getHeight() == 0 ? 1 : bitmap.getHeight();

                bSize = (float) bw / (float) bh;
                Log.d(TAG, "Size: " + bw + ":" + bh + " ratio: " + bSize);
                Log.d(TAG, "ViewSize: " + width + ":" + height);
                bHeight = height;
                Log.d(TAG, "Resizing: " + bw + ":" + bh);
                bWidth = bHeight * bSize;
                int newWidth = (int) bWidth;
                int newHeight = (int) bHeight;
                Log.d(TAG, "Final Size: " + newWidth + ":" + newHeight);

                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);

                    // The sizes are written into the view's current layout params.
                    imageView.getLayoutParams().height = newHeight;
                    imageView.getLayoutParams().width = newWidth;
                }
            }
        }
    }

    /**
     * The pager listener hears of the tap first, then videos toggle pause or play, then an item
     * not yet cast is pushed in PUSH_MODE with a handler bound to this page's progress bar.
     */
    @Override
    public void onClick(View v) {
        if (mOnClickListener != null)
            mOnClickListener.onItemClick(position);

        v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
        if (localMedia.getType().equals(MediaType.VIDEO)) {
            if (isPlaying) {
                pause(true);
            } else {
                play(true);
            }
        }

        if (!hasBeenCasted) {
            MediaItem mediaItem = new MediaItem(localMedia, MediaItem.PlayMode.PUSH_MODE);
            mMultiMediaWrapper.sendMedia(mediaItem, new PlayLocalMediaHandler(mediaItem, getActivity(), getView().findViewById(R.id.progressBar2)));
            hasBeenCasted = true;
        }

    }

    /**
     * Acts only when forwarded from a tap. A stopped renderer gets this item pushed afresh, a
     * paused one is resumed, and any other status is left alone.
     */
    private void play(boolean isForwared) {
        if (isForwared) {
            if (mMultiMediaWrapper.getState().status == RendererStatus.STOPPED) {
                MediaItem mediaItem = new MediaItem(localMedia, MediaItem.PlayMode.PUSH_MODE);
                mMultiMediaWrapper.sendMedia(mediaItem, new PlayLocalMediaHandler(mediaItem, getActivity(), progress));
                hasBeenCasted = true;
            } else if (mMultiMediaWrapper.getState().status == RendererStatus.PAUSED_PLAYBACK) {
                mMultiMediaWrapper.resumeItem(multiMediaControlHandler);
            }
        }
    }

    /**
     * Pauses the renderer through the shared handler, only when forwarded.
     */
    private void pause(boolean isForwared) {
        if (isForwared) {
            mMultiMediaWrapper.pauseItem(multiMediaControlHandler);
        }
    }

    /**
     * Listener told of each tap with this page's index; while it is null, taps still cast and
     * toggle.
     */
    public void setOnClickListener(LandscapeViewPagerOnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    @Override
    public void onRendererPlaying(Media media) {
        Log.d(TAG, "onRendererPlaying");
        if (localMedia.getType().equals(MediaType.VIDEO)) {
            // Another video playing leaves this page on its play control.
            if (media != null && !localMedia.getPath().equals(media.getPath())) {
                updateUIForOnPause();
                return;
            }
            // Reached only when no media was given or its path matches this page.
            isPlaying = true;

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    playView.setVisibility(View.GONE);
                    pauseView.setVisibility(View.VISIBLE);
                }
            });

        } else {
            // Photo pages hide both controls.
            hidePlayPause();
        }
    }

    @Override
    public void onRendererStopped() {
        Log.d(TAG, "onRendererStopped");
        // Non-video pages hide both controls after a stop.
        if (!localMedia.getType().equals(MediaType.VIDEO)) {
            hidePlayPause();
            return;
        }
        isPlaying = false;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pauseView.setVisibility(View.GONE);
                playView.setVisibility(View.VISIBLE);

            }
        });
    }

    @Override
    public void onRendererPaused() {
        Log.d(TAG, "onRendererPaused");
        // Shows play on video pages only; photo pages are left as they are.
        updateUIForOnPause();
    }

    @Override
    public void onRendererResumed() {
        Log.d(TAG, "onRendererResumed");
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

    /**
     * Playback moving to another device is shown like a pause.
     */
    @Override
    public void onMediaRendererOtherDevice() {
        Log.d(TAG, "onMediaRendererOtherDevice");
        updateUIForOnPause();
    }

    @Override
    public void onRendererExitTVIR() {
        // Leaving the TV renderer is shown like a pause.
        Log.d(TAG, "onRendererExitTVIR");
        updateUIForOnPause();
    }

    /**
     * Progress and volume events are only logged.
     */
    @Override
    public void mediaRenderingProgress(String currentTime, String totalTime) {
        Log.d(TAG, "mediaRenderingProgress");
    }

    @Override
    public void onRendererVolumeChanged() {
        Log.d(TAG, "onRendererVolumeChanged");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        TVStateListener.getInstance().unregisterRenderingStatusListener(this);
    }

    /**
     * Resets a video page to not playing and shows play; unlike hidePlayPause, it leaves photo
     * pages untouched.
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

    /**
     * Hides both controls whatever the media type.
     */
    private void hidePlayPause() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pauseView.setVisibility(View.GONE);
                playView.setVisibility(View.GONE);
            }
        });
    }

}
