/*
 * Builds one pager page per queue item from the playlist_header layout and fills its header image
 * according to the media type. Images come from the shared memory cache by path or are loaded with
 * Picasso from the file. Audio uses the album art found through the album map built at
 * construction, cached by album id. Any other type uses the caller's coverArtMap and, on a miss,
 * asks FileLoadingService for a thumbnail by media id. The returned page view also serves as the
 * pager's key object, and onDestroy drops the list and maps so the page count falls to 0.
 */
package com.samsung.smartview.ui.multimedia.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

import com.samsung.smartview.multimedia.model.Album;
import com.samsung.smartview.multimedia.model.Media;
import com.samsung.smartview.multimedia.model.Music;
import com.samsung.smartview.multimedia.model.util.MediaType;
import com.samsung.smartview.multimedia.model.util.MusicUtil;
import com.samsung.smartview.multimedia.queue.model.QueueItem;
import com.samsung.smartview.ui.multimedia.controller.MultiMediaController;
import com.samsung.smartview.util.CompatibilityUtils;
import com.samsung.smartview.util.MediaUtils;
import com.samsung.smartview.util.ResourceUtils;
import com.samsung.smartview.volley.FileLoadingService;
import com.samsung.smartview.volley.local.error.LoadingError;
import com.samsung.smartview.volley.local.request.LocalVideoThumbByIdRequest;
import com.samsung.smartview.volley.local.response.Response;
import com.samsung.smartviewad.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomPagerAdapter extends PagerAdapter {

	/**
	 * Picasso resize target for the header image, picked once when the class loads from the phone
	 * or non-phone dimensions.
	 */
	private static final int THUMB_WIDTH = CompatibilityUtils.isPhone() ? ResourceUtils
			.getDimension(R.dimen.dimen_360dp_w) : ResourceUtils.getDimension(R.dimen.dimen_520dp_h);
	private static final int THUMB_HEIGHT = CompatibilityUtils.isPhone() ? ResourceUtils
			.getDimension(R.dimen.dimen_203dp_h) : ResourceUtils.getDimension(R.dimen.dimen_293dp_h);
	private final Drawable musicThumb;
	private final Drawable photoThumb;
	private Activity activity;
	private LayoutInflater layoutInflater;
	private FileLoadingService loadingService;
	private List<QueueItem> playList;
	/**
	 * Video thumbnails keyed by media path. The map is the one passed in by the caller, so
	 * thumbnails loaded here stay visible to the caller and to later pages.
	 */
	private HashMap<String, Bitmap> coverArtMap;
	private Map<String, Album> musicAlbumArtMap;

	public CustomPagerAdapter(Activity activity, List<QueueItem> playList, HashMap<String, Bitmap> coverArtMap) {
		this.activity = activity;
		layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		loadingService = (FileLoadingService) activity.getApplication().getSystemService(
				"com.samsung.companion.FILE_LOADING_SERVICE");
		this.coverArtMap = coverArtMap;
		musicAlbumArtMap = MusicUtil.getMapWithMusicAlbums(activity.getContentResolver());
		this.playList = playList;
		musicThumb = ResourceUtils.getDrawable(R.drawable.sv_multi_nocontent_m);
		photoThumb = ResourceUtils.getDrawable(R.drawable.sv_multi_nocontent_p);
	}

	@Override
	public int getCount() {
		return playList != null ? playList.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page object is the inflated root view itself, so an identity comparison is enough;
		// the cast assumes that root is a RelativeLayout.
		return view == (RelativeLayout) object;
	}

	@SuppressWarnings("deprecation")
	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View itemView = layoutInflater.inflate(R.layout.playlist_header, container, false);
		final Media media = playList.get(position).getMedia();
		final ImageView mediaType = (ImageView) itemView.findViewById(R.id.iv_header);
		Bitmap bitmap;
		if (media.getType() == MediaType.IMAGE) {
			bitmap = MediaUtils.getBitmapFromMemoryCache(media.getPath());
			if (bitmap != null) {
				mediaType.setScaleType(ScaleType.CENTER_CROP);
				mediaType.setImageBitmap(bitmap);
			} else {
				Picasso.with(activity).load(new File(media.getPath())).placeholder(photoThumb)
						.resize(THUMB_WIDTH, THUMB_HEIGHT).centerCrop().into(mediaType);
			}
		} else if (media.getType() == MediaType.AUDIO) {
			String albumId = ((Music) media).getAlbumId();
			Album album = musicAlbumArtMap.get(albumId);
			// Album art is used only when the album is known and has a non-empty art path.
			// Otherwise the fixed music placeholder is shown, without changing the scale type.
			if ((album != null) && (album.getArt() != null) && !album.getArt().isEmpty()) {
				bitmap = MediaUtils.getBitmapFromMemoryCache(albumId);
				if (bitmap != null) {
					mediaType.setScaleType(ScaleType.CENTER_CROP);
					mediaType.setImageBitmap(bitmap);
				} else {
					Picasso.with(activity).load(new File(album.getArt())).placeholder(musicThumb)
							.resize(THUMB_WIDTH, THUMB_HEIGHT).centerCrop().into(mediaType);
				}
			} else {
				mediaType.setImageDrawable(musicThumb);
			}
		} else {
			Bitmap coverArt = coverArtMap.get(media.getPath());
			if (coverArt != null) {
				mediaType.setScaleType(ScaleType.CENTER_CROP);
				mediaType.setImageBitmap(coverArt);
			} else {
				mediaType.setImageDrawable(activity.getResources().getDrawable(R.drawable.sv_multi_nocontent_v));
				// A placeholder is shown first and is replaced when the request below completes.
				loadImage(media, position, mediaType);
			}
		}
		container.addView(itemView);
		return itemView;
	}

	protected void loadImage(final Media item, final int position, final ImageView iv) {
		// The path is stored with a null value before the request. Since get still returns null
		// for that key, a page rebuilt before the load finishes sends another request.
		coverArtMap.put(item.getPath(), null);
		LocalVideoThumbByIdRequest request = new LocalVideoThumbByIdRequest(activity.getContentResolver(),
				Long.parseLong(item.getId()), new Response.Listener<Bitmap>() {
					@Override
					public void onResponse(Bitmap bitmap) {
						// The callback can arrive after the pager has moved on. The image is
						// applied and cached only if the playlist still holds this same media path
						// at the captured position.
						if (item.getPath().equals(playList.get(position).getMedia().getPath())) {
							iv.setScaleType(ScaleType.CENTER_CROP);
							iv.setImageBitmap(bitmap);
							coverArtMap.put(item.getPath(), bitmap);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(LoadingError error) {
						if (item.getPath().equals(playList.get(position).getMedia().getPath())) {
							// On failure a different placeholder is shown, fitted to the view, and
							// no bitmap is cached, so a later rebuild of this page tries the load
							// again.
							iv.setScaleType(ScaleType.FIT_CENTER);
							iv.setImageDrawable(activity.getResources().getDrawable(R.drawable.sv_multi_nocontent_m01));
						}
					}
				});

		loadingService.getLocalLoading().loadVideoThumbById(request, MultiMediaController.CLASS_NAME);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((RelativeLayout) object);
	}

	public void onDestroy() {
		// After this, getCount returns 0.
		playList = null;
		coverArtMap = null;
		musicAlbumArtMap = null;
	}
}
