/*
 * Shows photos and videos as a grid of fixed-size cells in a RecyclerView. getItemCount rounds the
 * media count up to whole rows and adds one, so the last row is padded with blank cells and
 * followed by one full-width footer spacer. getItemViewType maps each position to a photo, video,
 * preview, blank or footer cell, and onCreateViewHolder and onBindViewHolder build and fill the
 * matching holder. At most one video plays inline as a muted preview, tracked by mPreviewPosition,
 * which several click, completion and error handlers change before calling notifyItemChanged.
 * Tapping a photo, a video thumbnail or a preview overlay opens MediaSlideShowActivity at the
 * tapped index.
 */
package com.samsung.multiscreen.msf20.adapters.Media;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;
import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.activities.MediaSlideShowActivity;
import com.samsung.multiscreen.msf20.multiscreen.ble.wow.Util;
import com.samsung.multiscreen.msf20.multiscreen.providers.DMRProvider;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.views.ResourceUtils;
import com.samsung.smartview.multimedia.model.Media;
import com.samsung.smartview.util.CompatibilityUtils;

import java.io.File;
import java.util.List;

public class MediaGridImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = MediaGridImageAdapter.class.getSimpleName();

    /**
     * Cell sizes are resolved once at class load, choosing the phone or larger-screen dimension
     * from CompatibilityUtils.isPhone(); blank padding cells reuse DIMEN_PHOTO so they match photo
     * cells in size.
     */
    private static final int DIMEN_PHOTO = ResourceUtils
            .getDimension(CompatibilityUtils.isPhone() ? R.dimen.dimen_84dp_w : R.dimen.dimen_194dp_w);
    private static final int DIMEN_VIDEO_WIDTH = ResourceUtils
            .getDimension(CompatibilityUtils.isPhone() ? R.dimen.dimen_350dp_w : R.dimen.dimen_790dp_w);
    private static final int DIMEN_VIDEO_HEIGHT = ResourceUtils
            .getDimension(CompatibilityUtils.isPhone() ? R.dimen.dimen_197dp_w : R.dimen.dimen_444dp_w);
    /**
     * Height of the trailing footer spacer, which spans the full width.
     */
    private static final int DIMEN_FOOTER = ResourceUtils.getDimension(R.dimen.dimen_97dp_h);


    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder; they must stay distinct.
     */
    private static final int VIEW_TYPE_PHOTO = 0;
    private static final int VIEW_TYPE_VIDEO = 1;
    private static final int VIEW_TYPE_VIDEO_PREVIEW = 2;
    private static final int VIEW_TYPE_EMPTY = 3;
    private static final int VIEW_TYPE_FOOTER = 4;

    /**
     * Marks that no preview is active; adapter positions are never negative, so -1 never matches a
     * real cell.
     */
    private static final int INVALID_POSITION = -1;

    private Context mContext;
    private List<? extends Media> mMediaList;

    /**
     * Columns per row, used as a divisor in getItemCount, so it must not be zero.
     */
    private int mSpanCount;

    /**
     * Adapter position of the single video currently shown as an inline preview; getItemViewType
     * checks it before the media type.
     */
    private int mPreviewPosition = INVALID_POSITION;

    /**
     * Album id and name are only forwarded as intent extras when the slideshow is launched; they
     * stay null until the setters are called.
     */
    private String mSelectedAlbumId;
    private String mAlbumName;

    /**
     * Holder for a square photo cell.
     */
    private static class PhotoViewHolder extends RecyclerView.ViewHolder {

        private ImageView photo;

        private PhotoViewHolder(final View itemView) {
            super(itemView);
            photo = (ImageView) itemView.findViewById(R.id.iv_photo);
        }
    }

    /**
     * Holder for a video thumbnail cell; its preview frame starts the inline preview.
     */
    private static class VideoViewHolder extends RecyclerView.ViewHolder {

        private ImageView video;
        private TextView duration;
        private FrameLayout preview;
        private TextView title;

        private VideoViewHolder(final View itemView) {
            super(itemView);
            video = (ImageView) itemView.findViewById(R.id.img_video);
            title = (TextView) itemView.findViewById(R.id.txt_title);
            duration = (TextView) itemView.findViewById(R.id.txt_duration);
            preview = (FrameLayout) itemView.findViewById(R.id.frame_preview);
        }
    }

    /**
     * Holder for the playing preview; the gradient overlay takes taps that open the slideshow, and
     * the stop frame ends the preview.
     */
    private static class VideoPreviewViewHolder extends RecyclerView.ViewHolder {

        private VideoView videoView;
        private TextView duration;
        private TextView title;
        private FrameLayout stop;
        private View gradient;

        private VideoPreviewViewHolder(final View itemView) {
            super(itemView);
            videoView = (VideoView) itemView.findViewById(R.id.video_view);
            title = (TextView) itemView.findViewById(R.id.txt_title);
            duration = (TextView) itemView.findViewById(R.id.txt_duration);
            stop = (FrameLayout) itemView.findViewById(R.id.frame_stop);
            gradient = itemView.findViewById(R.id.view_gradient);
        }
    }

    /**
     * Holder with no bound content, used for blank padding cells and the footer.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder {

        private ViewHolder(final View itemView) {
            super(itemView);

        }
    }

    public MediaGridImageAdapter(final Context context, final List<? extends Media> mediaList, final int spanCount) {
        mContext = context;
        mMediaList = mediaList;
        mSpanCount = spanCount;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        Log.d(TAG, "onCreateViewHolder");
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        RecyclerView.ViewHolder viewHolder = null;

        switch (viewType) {
            case VIEW_TYPE_PHOTO:
                // Inflating against the parent gives the view layout params, so their width and
                // height can be overridden here with the computed dimensions.
                view = inflater.inflate(R.layout.myphone_photos, parent, false);
                view.getLayoutParams().width = DIMEN_PHOTO;
                view.getLayoutParams().height = DIMEN_PHOTO;
                viewHolder = new PhotoViewHolder(view);
                break;
            case VIEW_TYPE_VIDEO:

                view = inflater.inflate(R.layout.myphone_videos, parent, false);
                view.getLayoutParams().width = DIMEN_VIDEO_WIDTH;
                view.getLayoutParams().height = DIMEN_VIDEO_HEIGHT;
                viewHolder = new VideoViewHolder(view);
                break;
            case VIEW_TYPE_VIDEO_PREVIEW:
                view = inflater.inflate(R.layout.myphone_videos_preview, parent, false);
                view.getLayoutParams().width = DIMEN_VIDEO_WIDTH;
                view.getLayoutParams().height = DIMEN_VIDEO_HEIGHT;
                viewHolder = new VideoPreviewViewHolder(view);
                break;
            case VIEW_TYPE_EMPTY:
                // A plain view has no layout params, so blank and footer cells get RecyclerView
                // params set explicitly.
                view = new View(parent.getContext());
                view.setLayoutParams(new RecyclerView.LayoutParams(DIMEN_PHOTO, DIMEN_PHOTO));
                viewHolder = new ViewHolder(view);
                break;
            case VIEW_TYPE_FOOTER:
                view = new View(parent.getContext());
                view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, DIMEN_FOOTER));
                viewHolder = new ViewHolder(view);
                break;
            // getItemViewType returns only the five codes above, so this branch is not reached in
            // normal use.
            default:
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        Log.d(TAG, "onBindViewHolder" + ":Position : " + position);
        switch (holder.getItemViewType()) {
            case VIEW_TYPE_PHOTO:
                final PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;
                final ImageView photoImageView = photoViewHolder.photo;
                // The placeholder is set first so a recycled cell does not keep showing the
                // previous image while Glide loads the new one.
                photoImageView.setImageResource(R.drawable.photo_list_placeholder);
                setImageWithGlide(photoImageView, position);
                photoImageView.setOnClickListener(new OnClickListener(position));
                break;

            case VIEW_TYPE_VIDEO_PREVIEW:
                final VideoPreviewViewHolder videoPreviewViewHolder = (VideoPreviewViewHolder) holder;
                final VideoView videoView = videoPreviewViewHolder.videoView;
                // The preview plays the item's file and is muted once prepared. Completion, error
                // and the stop button each clear mPreviewPosition and rebind this holder's current
                // adapter position, so getItemViewType turns the cell back into an ordinary video
                // thumbnail.
                videoView.setVideoPath(mMediaList.get(position).getPath());

                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(final MediaPlayer mp) {
                        videoView.start();
                        mp.setVolume(0, 0);
                    }
                });

                videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(final MediaPlayer mp) {
                        mPreviewPosition = INVALID_POSITION;
                        notifyItemChanged(holder.getAdapterPosition());
                    }
                });

                videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(final MediaPlayer mp, final int what, final int extra) {
                        mPreviewPosition = INVALID_POSITION;
                        notifyItemChanged(holder.getAdapterPosition());
                        // Returning false reports the error to the player as not handled here.
                        return false;
                    }
                });
                videoPreviewViewHolder.gradient.setOnClickListener(new MediaGridImageAdapter.OnClickListener(position));
                videoPreviewViewHolder.title.setText(mMediaList.get(position).getTitle());

                // A duration without a colon is parsed as milliseconds; otherwise it is read as
                // H:M:S or M:S, e.g. "1:05" becomes 65000 ms. Non-numeric text makes
                // Long.parseLong throw NumberFormatException.
                String durationStr = mMediaList.get(position).getDuration();
                if (durationStr != null) {
                    if (!durationStr.contains(":")) {
                        videoPreviewViewHolder.duration.setText(Util.millisIntoDurationString(Long.parseLong(durationStr)));
                    } else {
                        videoPreviewViewHolder.duration.setText(Util.millisIntoDurationString(convertTimeInMillis(durationStr)));
                    }
                }

                videoPreviewViewHolder.stop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        mPreviewPosition = INVALID_POSITION;
                        notifyItemChanged(holder.getAdapterPosition());
                    }
                });

                break;

            case VIEW_TYPE_VIDEO:
                final VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
                final ImageView videoImageView = videoViewHolder.video;
                videoImageView.setImageResource(R.drawable.video_16_9);
                setImageWithGlide(videoImageView, position);
                videoViewHolder.title.setText(mMediaList.get(position).getTitle());

                String durationText = mMediaList.get(position).getDuration();
                if (durationText != null) {
                    if (!durationText.contains(":")) {
                        videoViewHolder.duration.setText(Util.millisIntoDurationString(Long.parseLong(durationText)));
                    } else {
                        videoViewHolder.duration.setText(Util.millisIntoDurationString(convertTimeInMillis(durationText)));
                    }
                }

                videoImageView.setOnClickListener(new MediaGridImageAdapter.OnClickListener(position));
                // Starts a preview here. The new position is stored before either notify call,
                // because rebinding calls getItemViewType, which reads mPreviewPosition. The old
                // preview is rebound first so it reverts to a thumbnail, then this cell is rebound
                // as the preview.
                videoViewHolder.preview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        final int oldPreviewPosition = mPreviewPosition;
                        mPreviewPosition = holder.getAdapterPosition();
                        if (oldPreviewPosition != INVALID_POSITION) {
                            notifyItemChanged(oldPreviewPosition);
                        }
                        notifyItemChanged(mPreviewPosition);
                    }
                });
                break;

            default:
                break;
        }
    }

    @Override
    public void onViewRecycled(final RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);

        // Clearing each holder's Glide request stops a late load from landing in a reused cell;
        // the whole Glide memory cache is also cleared on every recycle.
        Log.d(TAG, "onViewRecycled" + ":Position : " + holder.getAdapterPosition());
        if (holder instanceof PhotoViewHolder) {
            Glide.clear(((PhotoViewHolder) holder).photo);
        } else if (holder instanceof VideoViewHolder) {
            Glide.clear(((VideoViewHolder) holder).video);
        }
        Glide.get(mContext).clearMemory();
    }

    /**
     * Loads the item's file from disk, skipping the memory cache and center-cropping it. The
     * custom target draws the drawable's current frame into the view. If the load fails, the
     * cell's click listener is replaced with one that shows a no-content toast instead of opening
     * the slideshow.
     */
    private void setImageWithGlide(final ImageView imageView, final int position) {
        Glide.with(mContext)
                .load(new File(mMediaList.get(position).getPath()))
                .skipMemoryCache(true)
                .centerCrop()
                .into(new ViewTarget<ImageView, GlideDrawable>(imageView) {
                    @Override
                    public void onResourceReady(final GlideDrawable resource, final GlideAnimation glideAnimation) {
                        imageView.setImageDrawable(resource.getCurrent());
                    }

                    @Override
                    public void onLoadFailed(final Exception e, final Drawable errorDrawable) {
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                Toast.makeText(mContext, R.string.ACTION_ERROR_NO_CONTENTS, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
    }

    /**
     * Splits on colons and weights the parts by hours, minutes and seconds according to how many
     * there are. For example, "01:02:03" gives 3600000 + 120000 + 3000 = 3723000. A single part is
     * read as seconds, so "5:" splits to ["5"] and gives 5000. Each part must be a parseable long.
     */
    private static Long convertTimeInMillis(final String time) {
        final String[] arr = time.split(":");
        long timeInMillisValue;
        if (arr.length == 3) {
            timeInMillisValue = (Long.parseLong(arr[0]) * 3600000) + (Long.parseLong(arr[1]) * 60000) + (Long.parseLong(arr[2]) * 1000);
        } else if (arr.length == 2) {
            timeInMillisValue = (Long.parseLong(arr[0]) * 60000) + (Long.parseLong(arr[1]) * 1000);
        } else {
            timeInMillisValue = (Long.parseLong(arr[0]) * 1000);
        }
        return timeInMillisValue;
    }

    /**
     * For example, 7 items with 3 columns: 7 % 3 = 1, so (7 / 3 + 1) * 3 = 9, plus 1 gives 10.
     * Positions 0–6 are media, 7–8 are blank and 9 is the footer. A null list gives 0, and an
     * empty list gives 1, which is the footer only.
     */
    @Override
    public int getItemCount() {

        if (mMediaList == null) {
            return 0;
        }

        int size = 0;

        if (mMediaList.size() % mSpanCount != 0) {
            size = (mMediaList.size() / mSpanCount + 1) * mSpanCount;
        } else {
            size = mMediaList.size();
        }
        size++; // to add extra padding at last

        return size;
    }

    @Override
    public int getItemViewType(final int position) {
        Log.d(TAG, "getItemViewType" + "::Position : " + position);
        // A position inside the list shows as a preview only while it matches mPreviewPosition;
        // otherwise VIDEO items get a thumbnail and every other type is drawn as a photo.
        if (position < mMediaList.size()) {
            if (mPreviewPosition == position) {
                return VIEW_TYPE_VIDEO_PREVIEW;
            }
            switch (mMediaList.get(position).getType()) {
                case VIDEO:
                    return VIEW_TYPE_VIDEO;
                default:
                    return VIEW_TYPE_PHOTO;
            }
        } else if (position == getItemCount() - 1) {
            return VIEW_TYPE_FOOTER;
        } else {
            return VIEW_TYPE_EMPTY;
        }
    }

    public void setAlbumName(final String albumName) {
        mAlbumName = albumName;
    }

    public void setSelectedAlbumId(final String selectedAlbumId) {
        mSelectedAlbumId = selectedAlbumId;
    }

    private List<? extends Media> getMediaList() {
        return mMediaList;
    }

    /**
     * Replacing the list drops any active preview, since its position may no longer point at the
     * same video. This method does not notify the adapter itself.
     */
    public void setMediaList(final List<? extends Media> mediaList) {
        mPreviewPosition = INVALID_POSITION;
        mMediaList = mediaList;
    }

    /**
     * Checks if existing video preview is out of screen, stop it to avoid unwanted video play in background.
     * Video preview is out of screen when first visible position is greater than preview current position or last
     * visible position is less than current position
     *
     * @param firstVisibleItemPosition First Visible item Position
     * @param lastVisibleItemPosition Last Visible Item Position
     */
    public void stopPreview(final int firstVisibleItemPosition, final int lastVisibleItemPosition) {
        Log.d(TAG, firstVisibleItemPosition + " " + lastVisibleItemPosition);
        // Only the field is cleared here, with no notifyItemChanged, so a preview cell changes
        // back to a thumbnail only when it is next bound.
        if (mPreviewPosition < firstVisibleItemPosition || mPreviewPosition > lastVisibleItemPosition) {
            // Preview out of screen, stop it
            mPreviewPosition = INVALID_POSITION;
        }
    }

    /**
     * The parameter shadows the field of the same name. The media type goes into a Bundle as a
     * Serializable, alongside the album id, the tapped index and the album name, which are passed
     * as plain extras.
     */
    private void launchMediaInSlideShow(List<? extends Media> mMediaList, int position) {
        Intent intent = new Intent(mContext, MediaSlideShowActivity.class);
        final Bundle bundle = new Bundle();
        bundle.putSerializable("media_type", mMediaList.get(position).getType());
        intent.putExtras(bundle);
        intent.putExtra("selectedAlbumId", mSelectedAlbumId);
        intent.putExtra("CurrentSelectedMedia", position);
        intent.putExtra("AlbumName", mAlbumName);
        mContext.startActivity(intent);
    }

    /**
     * The position is captured at bind time, not read from the holder when clicked, so it is the
     * index that was bound into this listener.
     */
    private class OnClickListener implements View.OnClickListener {

        int position;

        public OnClickListener(final int position) {
            this.position = position;
        }

        @Override
        public void onClick(final View v) {
            // Runs on the calling thread before the work below is posted to the view's queue.
            DMRProvider.getInstance().checkArtMode();
            // Posting defers the rest of the click to the view's message queue. That work clears
            // the preview field without notifying the adapter, gives tap feedback and then opens
            // the slideshow for the captured position.
            v.post(new Runnable() {
                public void run() {

                    mPreviewPosition = INVALID_POSITION;
                    // Gives a haptic feedback to user on selecting a media item
                    v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                    launchMediaInSlideShow(getMediaList(), position);
                }
            });

        }

    }
}
