/*
 * Fills a grid of local photos and videos, then pads the data with blank cells so the last row is
 * full, plus one full-width footer at the end. A photo cell shows the MediaUtils bitmap for its
 * path when there is one, and otherwise has Picasso decode the file at cell size. A video cell
 * shows the MediaUtils bitmap when there is one, and otherwise asks the file loading service for a
 * thumbnail by id, which is stored back through MediaUtils. Tapping a photo or video posts a
 * haptic tap and then opens the slideshow activity with the whole current list, the tapped index
 * and the album name.
 */
package com.samsung.multiscreen.msf20.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.activities.MediaSlideShowActivity;
import com.samsung.multiscreen.msf20.analytics.AnalyticsManager;
import com.samsung.multiscreen.msf20.multimedia.MediaUtils;
import com.samsung.multiscreen.msf20.multimedia.sdk.MultiMediaWrapper;
import com.samsung.multiscreen.msf20.multiscreen.wow.Util;
import com.samsung.multiscreen.msf20.views.ResourceUtils;
import com.samsung.smartview.SmartViewShare;
import com.samsung.smartview.multimedia.model.Image;
import com.samsung.smartview.multimedia.model.Media;
import com.samsung.smartview.util.CompatibilityUtils;
import com.samsung.smartview.volley.FileLoadingService;
import com.samsung.smartview.volley.local.error.LoadingError;
import com.samsung.smartview.volley.local.request.LocalVideoThumbByIdRequest;
import com.samsung.smartview.volley.local.response.Response;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageMediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Cells per row for padding: getItemCount rounds the media count up to a multiple of this
	 * value.
	 */
	private static final int MAX_SPAN_COUNT = 4;
	/**
	 * Empty and footer types only occur at positions past the end of the media list.
	 */
	private static final int VIEW_TYPE_PHOTO = 0, VIEW_TYPE_VIDEO = 1, VIEW_TYPE_EMPTY = 2, VIEW_TYPE_FOOTER = 3;
	private static final String TAG = ImageMediaAdapter.class.getName();
	/**
	 * Read once when the class loads: a square cell size that differs between phones and larger
	 * devices, and the footer height.
	 */
	private static final int DIMEN_PHOTO = ResourceUtils.getDimension(CompatibilityUtils.isPhone() ? R.dimen.dimen_84dp_w
			: R.dimen.dimen_194dp_w), DIMEN_FOOTER = ResourceUtils.getDimension(R.dimen.dimen_97dp_h);
	private Context mContext;
	private List<? extends Media> mediaList;
	private FileLoadingService mLoadingService;
	private MultiMediaWrapper mMultiMediaWrapper;
	AnalyticsManager analyticsManager;
    private String albumName;

	public ImageMediaAdapter(Context pContext, List<? extends Media> pMediaList) {
		super();
		mContext = pContext;
		mediaList = pMediaList;
		mLoadingService = SmartViewShare.getInstance().getmFileLoadingService();
		mMultiMediaWrapper = SmartViewApplication.getInstance().getMultiMediaWrapper();
		analyticsManager = AnalyticsManager.getInstance();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		Log.d(TAG, "onCreateViewHolder");
		RecyclerView.ViewHolder viewHolder = null;
		LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
		switch (viewType) {
		case VIEW_TYPE_PHOTO:
			View photoView = layoutInflater.inflate(R.layout.myphone_photos, parent, false);
			photoView.getLayoutParams().width = DIMEN_PHOTO;
			photoView.getLayoutParams().height = DIMEN_PHOTO;
			viewHolder = new PhotoViewHolder(photoView);
			break;
		case VIEW_TYPE_VIDEO:
			View videoView = layoutInflater.inflate(R.layout.myphone_videos, parent, false);
			videoView.getLayoutParams().width = DIMEN_PHOTO;
			videoView.getLayoutParams().height = DIMEN_PHOTO;
			viewHolder = new VideoViewHolder(videoView);
			break;
		// An empty cell is a bare View, so the holder's photo field ends up null. That is never
		// read, because onBindViewHolder handles only the photo and video types.
		case VIEW_TYPE_EMPTY:
			// For padding in last row of RecyclerView
			View viewEmpty = new View(parent.getContext());
			viewEmpty.setLayoutParams(new RecyclerView.LayoutParams(DIMEN_PHOTO, DIMEN_PHOTO));
			viewHolder = new PhotoViewHolder(viewEmpty);
			break;
		// The footer also uses a bare View, so the holder's fields are not used. It spans the full
		// width and adds space after the last row.
		case VIEW_TYPE_FOOTER:
			// FOR padding in last item of RecyclerView
			View view = new View(parent.getContext());
			view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, DIMEN_FOOTER));
			viewHolder = new VideoViewHolder(view);
			break;
		}
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder pHolder, int pPosition) {
		Log.d(TAG, "onBindViewHolder : position : " + pPosition);
		switch (pHolder.getItemViewType()) {
		case VIEW_TYPE_PHOTO:
			final ImageView photo = ((PhotoViewHolder) pHolder).photo;
			// The placeholder is reset first so that a recycled cell does not keep showing the
			// previous item's picture while this one loads.
			photo.setImageResource(R.drawable.photo_list_placeholder);
			photo.setImageDrawable(ResourceUtils.getDrawable(R.drawable.photo_list_placeholder));
			Bitmap bitmap = MediaUtils.getBitmap(mediaList.get(pPosition).getPath());
			if (bitmap != null) {
				// Cancels any pending Picasso load on this reused view, so that a late result
				// cannot overwrite the bitmap set here.
				Picasso.with(mContext).cancelRequest(photo);
				photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
				photo.setImageBitmap(bitmap);
			} else {
				final Picasso loader = Picasso.with(mContext);
				// The file is decoded at the cell's pixel size and centre-cropped, with the
				// placeholder shown until it is ready.
				loader.load(new File(mediaList.get(pPosition).getPath())).resize(DIMEN_PHOTO, DIMEN_PHOTO).placeholder(R.drawable.photo_list_placeholder).centerCrop()
						.into(photo, new Callback() {
							@Override
							public void onSuccess() {
							}
							@Override
							public void onError() {
								// Whichever click listener is set last decides what a tap does:
								// this one, or the slideshow listener set below. This one shows a
								// no-contents toast.
								photo.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Toast.makeText(mContext, R.string.ACTION_ERROR_NO_CONTENTS, Toast.LENGTH_SHORT).show();
									}
								});
							}
						});
			}
			photo.setOnClickListener(new OnClickListener(mediaList.get(pPosition), pPosition));
			break;
		case VIEW_TYPE_VIDEO:

			final ImageView video = ((VideoViewHolder) pHolder).video;
			video.setImageDrawable(ResourceUtils.getDrawable(R.drawable.video_list_placeholder));
			video.setImageResource(R.drawable.video_list_placeholder);

			final String videoPath = mediaList.get(pPosition).getPath();
			// The tag records which path this view is bound to now. loadThumbnail's response
			// checks it so that a thumbnail arriving after the view was rebound is not shown.
			video.setTag(videoPath);
			// Video thumbnails are looked up like photos (memory, then disk); onResponse below stores them on disk.
			Bitmap videoBitmap = MediaUtils.getBitmap(videoPath);
			if (videoBitmap != null) {
				video.setScaleType(ImageView.ScaleType.CENTER_CROP);
				video.setImageBitmap(videoBitmap);
			} else
				loadThumbnail((VideoViewHolder) pHolder, pPosition);

			String duration = mediaList.get(pPosition).getDuration();
			// The duration is taken as a count of milliseconds in a string. When it is null the
			// text is cleared, so a recycled cell does not keep the old duration.
			if (duration != null)
				((VideoViewHolder) pHolder).duration.setText(Util.millisIntoDurationString(Long.parseLong(mediaList.get(pPosition).getDuration())));
			else
				((VideoViewHolder) pHolder).duration.setText("");

			video.setOnClickListener(new OnClickListener(mediaList.get(pPosition), pPosition));
			break;
		}
	}

	@Override
	public int getItemCount() {
		// Pads up to full rows and adds one footer. With 10 items, 10 % 4 = 2, so (2 + 1) * 4 + 1
		// = 13: 10 media cells, 2 empty cells and a footer. With 8 items the result is 8 + 1 = 9.
		// An empty list gives 1, the footer alone.
		return (mediaList == null) ? 0 : ((mediaList.size() % MAX_SPAN_COUNT != 0) ? (((mediaList.size() / MAX_SPAN_COUNT) + 1) * MAX_SPAN_COUNT) + 1
				: mediaList.size() + 1);
	}

	@Override
	public int getItemViewType(int position) {
		// Past the media list, only the very last position is the footer and every other position
		// is an empty filler.
		if (position < mediaList.size()) {
			switch (mediaList.get(position).getType()) {
			case IMAGE:
				return VIEW_TYPE_PHOTO;
			case VIDEO:
				return VIEW_TYPE_VIDEO;
			// Media types other than image or video are shown as photos.
			default:
				return VIEW_TYPE_PHOTO;
			}
		} else if (position == (getItemCount() - 1))
			return VIEW_TYPE_FOOTER;
		return VIEW_TYPE_EMPTY;
	}

	private void loadThumbnail(final VideoViewHolder holder, final int pPosition) {
		// The cast requires video items to be Image instances, and their id must parse as a long.
		final Image videoItem = (Image) mediaList.get(pPosition);

		final LocalVideoThumbByIdRequest request = new LocalVideoThumbByIdRequest(mContext.getContentResolver(), Long.parseLong(videoItem.getId()),
				new Response.Listener<Bitmap>() {

					@Override
					public void onResponse(Bitmap response) {
						// The bitmap is stored before the tag check, so it is kept for later binds
						// even when this holder has been rebound in the meantime.
						MediaUtils.addBitmap(videoItem.getPath(), response, true);
						// Drops the result when the view is now bound to a different path.
						if (!videoItem.getPath().equals(holder.video.getTag()))
							return;
						holder.video.setImageBitmap(response);
						holder.video.setScaleType(ImageView.ScaleType.CENTER_CROP);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(LoadingError error) {
						holder.video.setImageResource(R.drawable.video_list_placeholder);
					}
				});
		mLoadingService.getLocalLoading().loadVideoThumbById(request, TAG);
	}
		
	/**
	 * Goes to the slideshow as the "AlbumName" extra, which is null if this was never called.
	 */
	public void setAlbumName(String albumName){
		this.albumName = albumName;
	}

	public List<? extends Media> getMediaList() {
		return mediaList;
	}

	/**
	 * Only swaps the reference and does not notify the RecyclerView, so the caller has to trigger
	 * a refresh.
	 */
	public void setMediaList(List<? extends Media> mediaList) {
		this.mediaList = mediaList;
	}

	private static class PhotoViewHolder extends RecyclerView.ViewHolder {
		private ImageView photo;

		public PhotoViewHolder(View pPhotoView) {
			super(pPhotoView);
			photo = (ImageView) pPhotoView.findViewById(R.id.iv_photo);
		}
	}

	private static class VideoViewHolder extends RecyclerView.ViewHolder {
		private ImageView video;
		private TextView duration;

		public VideoViewHolder(View pVideoView) {
			super(pVideoView);
			video = (ImageView) pVideoView.findViewById(R.id.img_video);
			duration = (TextView) pVideoView.findViewById(R.id.txt_duration);
		}
	}

	/**
	 * Captures the item's index at bind time. On a tap, that index selects the starting item in
	 * the list that is current at that moment.
	 */
	private class OnClickListener implements View.OnClickListener {

		private Media media;
		int position;

		public OnClickListener(Media pImage, int pPosition) {

			media = pImage;
			position = pPosition;
		}

		@Override
		public void onClick(final View pView) {
			// The haptic tap and the activity launch are posted to the view's (main) thread.
			pView.post(new Runnable() {
				@Override
				public void run() {
					pView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
					// getMediaList() is read when the runnable runs, so a list swapped in through
					// setMediaList is the one sent.
					launchMediaInSlideShow(getMediaList(), position);
				}
			});
		}
	}

	private void launchMediaInSlideShow(List<? extends Media> mediaList, int currentSelectedMedia) {
		Intent mediaSlideShowActivity = new Intent(mContext, MediaSlideShowActivity.class);
		// The raw cast requires the current list to be an ArrayList whose items are Parcelable.
		mediaSlideShowActivity.putParcelableArrayListExtra("MediaList", (ArrayList) mediaList);
		mediaSlideShowActivity.putExtra("CurrentSelectedMedia", currentSelectedMedia);
		mediaSlideShowActivity.putExtra("AlbumName", albumName);
		mContext.startActivity(mediaSlideShowActivity);
	}
}
