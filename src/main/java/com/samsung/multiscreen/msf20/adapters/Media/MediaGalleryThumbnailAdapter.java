/*
 * Binds media items to thumbnail cells in a RecyclerView. The cell at selectedPosition is drawn
 * larger and raised, and every other cell uses the smaller size. Each bind sets a placeholder for
 * the item's type, then asks Glide to decode the item's file at the size for its state. If the
 * load fails, the cell's click handler is replaced by one that shows a no-content toast. Taps
 * report the holder's current adapter position to the shared listener. setItemPosition only stores
 * the new index, so sizes change only when the caller triggers a rebind.
 */
package com.samsung.multiscreen.msf20.adapters.Media;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;
import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.fragments.Media.MediaCastingGalleryFragmentWrapper;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.smartview.multimedia.model.Media;
import com.samsung.smartview.multimedia.model.util.MediaType;

import java.io.File;
import java.util.List;

public class MediaGalleryThumbnailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	
	private static final String TAG = MediaGalleryThumbnailAdapter.class.getSimpleName();
	private List<? extends Media> localMedia;	
	private Context context;
	private MediaGalleryViewPagerOnClickListener onClickListener;
	/**
	 * Index drawn as selected; the constructor replaces this 0 default with the caller's position.
	 */
	private int selectedPosition = 0;
	
	public MediaGalleryThumbnailAdapter(Context context, List<? extends Media> localMedia, MediaGalleryViewPagerOnClickListener listener, int position){
		this.context = context;
		this.localMedia = localMedia;

		this.onClickListener =  listener;
		this.selectedPosition = position;

		
	}
	
	public static class ViewHolder extends RecyclerView.ViewHolder {

		public ImageView imageView;


		public ViewHolder(View view) {
			super(view);
			// The image view is looked up once per holder and reused on every bind.
			imageView = (ImageView) view.findViewById(R.id.iv_landscape_launcher_icon);
		}
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		Log.d(TAG, "onCreateViewHolder");
		ViewHolder holder = new ViewHolder(LayoutInflater.from(viewGroup
				.getContext()).inflate(R.layout.landscape_launcher_icon, null));
		return holder;
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
		Log.d(TAG, "onBindViewHolder:Position : " + position);

		Media localMedium = localMedia.get(position);
		ViewHolder viewHolder = (ViewHolder) holder;
		ImageView imageView = viewHolder.imageView;

		// Only IMAGE and VIDEO get a placeholder; any other type keeps the view's current drawable
		// until the load finishes.
		if (localMedium.getType().equals(MediaType.IMAGE))
			imageView.setImageResource(R.drawable.photo_list_placeholder);
		else if(localMedium.getType().equals(MediaType.VIDEO))
			imageView.setImageResource(R.drawable.video_list_placeholder);

		// The request size matches the cell's state, selected constants at selectedPosition and
		// unselected ones elsewhere, so the decoded bitmap fits the size set further down.
		if(position == this.selectedPosition)
				setImageWithGlide(context, new File(localMedium.getPath()), imageView, MediaCastingGalleryFragmentWrapper.SELECTED_IMAGE_WIDTH, MediaCastingGalleryFragmentWrapper.SELECTED_IMAGE_HEIGHT);
			else
				setImageWithGlide(context, new File(localMedium.getPath()), imageView,	MediaCastingGalleryFragmentWrapper.UNSELECTED_IMAGE_WIDTH, MediaCastingGalleryFragmentWrapper.UNSELECTED_IMAGE_HEIGHT );
		
		// A new listener is set on every bind, which replaces any no-content listener a previous
		// failed load attached. getAdapterPosition is read at tap time, so the reported index
		// follows the holder if items move.
		imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				onClickListener.onItemClick((holder.getAdapterPosition()));
			}
		});	
		
		// Both branches run on every bind because a recycled holder keeps the elevation and size
		// from its last item.
		if(position == this.selectedPosition)
			setItemSelected(viewHolder);
		else
			setItemUnselected(viewHolder);
	}

	@Override
	public void onViewRecycled(RecyclerView.ViewHolder holder) {
		super.onViewRecycled(holder);
		Log.d(TAG, "onViewRecycled:Position : " + holder.getAdapterPosition());
		ViewHolder viewHolder = (ViewHolder) holder;
		Glide.clear(viewHolder.imageView); 
		Glide.get(context).clearMemory(); 
	}

	/**
	 * Loads the file at exactly width by height, center-cropped, into a custom ViewTarget. On
	 * success the drawable's current frame is set directly; on failure the placeholder stays and
	 * the click handler is swapped.
	 */
	private void setImageWithGlide(final Context context, File file, final ImageView imageView, int width, int height) {
		Glide.with(context)
				.load(file)
				.override(width, height)
				.skipMemoryCache(true)
				.centerCrop()
				.into(new ViewTarget<ImageView, GlideDrawable>(imageView) {
					@Override
					public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
						imageView.setImageDrawable(resource.getCurrent());
					}
					@Override
					public void onLoadFailed(Exception e, Drawable errorDrawable) {
						// Without content, a tap only reports the missing item
						imageView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View view) {
								// Shown instead of calling onItemClick, so the listener never
								// receives a tap on an item whose file failed to load.
								Toast.makeText(context,
											R.string.ACTION_ERROR_NO_CONTENTS, Toast.LENGTH_SHORT).show();
							}
						});
					}
				});

	}
	
	@Override
	public int getItemCount() {
		return localMedia.size();
	}
	
	/**
	 * Elevation exists only from API 21, hence the version check. The image's params are cast to
	 * RelativeLayout.LayoutParams, so its parent in the layout must be a RelativeLayout or this
	 * throws ClassCastException.
	 */
	private void setItemSelected(ViewHolder holder){
		if (Build.VERSION.SDK_INT >= 21) {
            holder.itemView.setElevation(5);
        }
		ImageView img = holder.imageView;
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) img.getLayoutParams();
		layoutParams.height = MediaCastingGalleryFragmentWrapper.SELECTED_IMAGE_HEIGHT;
		layoutParams.width = MediaCastingGalleryFragmentWrapper.SELECTED_IMAGE_WIDTH;
		img.setLayoutParams(layoutParams);
	}
	
	/**
	 * Returns the cell to elevation 0 and the unselected size constants, which undoes
	 * setItemSelected on a recycled holder.
	 */
	private void setItemUnselected(ViewHolder holder){
		if (Build.VERSION.SDK_INT >= 21) {
            holder.itemView.setElevation(0);
        }
		ImageView img = holder.imageView;
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) img.getLayoutParams();
		layoutParams.height = MediaCastingGalleryFragmentWrapper.UNSELECTED_IMAGE_HEIGHT;
		layoutParams.width = MediaCastingGalleryFragmentWrapper.UNSELECTED_IMAGE_WIDTH;
		img.setLayoutParams(layoutParams);
	}
	
	/**
	 * Only stores the index; nothing is notified, so cells keep their old size until rebound.
	 */
	public void setItemPosition(int position)
	{
		this.selectedPosition = position;
		
	}		
}
