/*
 * Shows a horizontal strip of media thumbnails in which the item at selectedPosition is drawn
 * larger and, on API 21 and up, raised. A video cell shows the MediaUtils bitmap, or else a micro
 * thumbnail made on the spot with ThumbnailUtils. A photo cell shows the MediaUtils bitmap, or
 * else has Picasso decode the file at the selected or unselected size. A tap reports the holder's
 * current adapter position to the LandscapeViewPagerOnClickListener. setItemPosition only moves
 * the selection index, so cells change size when they are bound again.
 */
package com.samsung.multiscreen.msf20.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.fragments.CastingLandscapeFragment;
import com.samsung.multiscreen.msf20.multimedia.MediaUtils;
import com.samsung.smartview.multimedia.model.Media;
import com.samsung.smartview.multimedia.model.util.MediaType;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class LandscapeThumbnailAdapter extends RecyclerView.Adapter {

	public static final String TAG = LandscapeThumbnailAdapter.class.getSimpleName();
	private List<? extends Media> localMedia;
	/**
	 * Index of the item drawn at the selected size. It is set at construction and by
	 * setItemPosition.
	 */
	private int selectedPosition = 0;
	private Context context;
	private LandscapeViewPagerOnClickListener onClickListener;

	public LandscapeThumbnailAdapter(Context context, List<? extends Media> localMedia, LandscapeViewPagerOnClickListener listener, int position) {
		this.context = context;
		this.localMedia = localMedia;
		this.onClickListener = listener;
		selectedPosition = position;

	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.landscape_launcher_icon, null);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		final Media media = localMedia.get(position);
		final ImageView imageView = ((ViewHolder) holder).imageView;
		// Stops any Picasso load still pending for this reused view before new content is set.
		Picasso.with(context).cancelRequest(imageView);

		if (media.getType().equals(MediaType.VIDEO)) {
			imageView.setImageResource(R.drawable.video_list_placeholder);

			Bitmap videoBitmap = MediaUtils.getBitmap(media.getPath());
			if (videoBitmap != null)
				imageView.setImageBitmap(videoBitmap);
			else {
				// Builds the thumbnail synchronously during binding and does not add it to
				// MediaUtils. If it returns null, the video placeholder stays.
				videoBitmap = ThumbnailUtils.createVideoThumbnail(media.getPath(), MediaStore.Video.Thumbnails.MICRO_KIND);
				if (videoBitmap != null)
					imageView.setImageBitmap(videoBitmap);
			}
		} else {
			imageView.setImageResource(R.drawable.photo_list_placeholder);
			final Bitmap photoBitmap = MediaUtils.getBitmap(media.getPath());
			if (photoBitmap != null) {
				imageView.setImageBitmap(photoBitmap);
			} else if (position == selectedPosition) {
				setImageWithPicasso(context, new File(media.getPath()), imageView, CastingLandscapeFragment.SELECTED_IMAGE_WIDTH,
						CastingLandscapeFragment.SELECTED_IMAGE_HEIGHT);
			} else {
				setImageWithPicasso(context, new File(media.getPath()), imageView, CastingLandscapeFragment.UNSELECTED_IMAGE_WIDTH,
						CastingLandscapeFragment.UNSELECTED_IMAGE_HEIGHT);
			}
		}
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onClickListener.onItemClick(((ViewHolder) holder).getAdapterPosition());
			}
		});
		// Size and elevation are applied on every bind, because a recycled holder keeps the layout
		// params it had for its previous item.
		if (position == selectedPosition)
			setItemSelected((ViewHolder) holder);
		else
			setItemUnselected((ViewHolder) holder);
	}


	/**
	 * Decodes the file at the given size with centre crop. On failure, the view's click action is
	 * replaced with a no-contents toast.
	 */
	private void setImageWithPicasso(final Context context, File path, final ImageView imageview, int width, int height) {
		Picasso.with(context).load(path).resize(width, height).placeholder(R.drawable.photo_list_placeholder).centerCrop().into(imageview, new Callback() {
			@Override
			public void onSuccess() {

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

	@Override
	public int getItemCount() {
		return localMedia.size();
	}

	public void setItemSelected(ViewHolder viewHolder){
		// Elevation exists only on API 21 and up, so older devices get the size change alone.
		if (Build.VERSION.SDK_INT >= 21)
			viewHolder.itemView.setElevation(5);
		ImageView imageView = viewHolder.imageView;
		// The cast requires the image view's parent in the row layout to be a RelativeLayout.
		RelativeLayout.LayoutParams childParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
		childParams.height = CastingLandscapeFragment.SELECTED_IMAGE_HEIGHT;
		childParams.width = CastingLandscapeFragment.SELECTED_IMAGE_WIDTH;
		imageView.setLayoutParams(childParams);
	}

	public void setItemUnselected(ViewHolder viewHolder){
		if (Build.VERSION.SDK_INT >= 21)
			viewHolder.itemView.setElevation(0);
		ImageView imageView = viewHolder.imageView;
		RelativeLayout.LayoutParams childParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
		childParams.height = CastingLandscapeFragment.UNSELECTED_IMAGE_HEIGHT;
		childParams.width = CastingLandscapeFragment.UNSELECTED_IMAGE_WIDTH;
		imageView.setLayoutParams(childParams);
	}

	/**
	 * Stores the index only. A notify call is needed before cells are bound again with the new
	 * sizes.
	 */
	public void setItemPosition(int position){
		selectedPosition = position;
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		public ImageView imageView;
		public ViewHolder(View itemView) {
			super(itemView);
			imageView = (ImageView) itemView.findViewById(R.id.iv_landscape_launcher_icon);
		}
	}
}
