/*
 * Backs a grid of music folders for party mode: each folder cell shows the folder's name, its song
 * count and a collage of up to four album-art tiles, and a click hands the folder to a
 * FolderSelectionListener. getCount pads the folder list to whole rows plus one trailing spacer,
 * and getItemViewType sorts positions into folder cells, blank filler cells and that last spacer.
 * getView inflates or reuses a cell, queries the folder's songs through MusicUtil, and picks one
 * of four tile routines by song count. Those routines set frame weights and call loadImage, which
 * fetches the art with Picasso.
 */
package com.samsung.smartview.ui.partymode.adpater;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.smartview.multimedia.model.Album;
import com.samsung.smartview.multimedia.model.Media;
import com.samsung.smartview.multimedia.model.Music;
import com.samsung.smartview.multimedia.model.util.MediaType;
import com.samsung.smartview.multimedia.model.util.MusicUtil;
import com.samsung.smartview.ui.multimedia.util.MultiMediaUtil;
import com.samsung.smartview.ui.partymode.activity.PartyModeActivity;
import com.samsung.smartview.util.CompatibilityUtils;
import com.samsung.smartview.util.ResourceUtils;
import com.samsung.smartviewad.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PartyModeFoldersAdapter<T extends Media> extends ArrayAdapter<T> {

	/**
	 * View types returned by getItemViewType. ITEM_COUNT must equal how many there are, because
	 * getViewTypeCount reports it to the list so that cells are recycled per type.
	 */
	private static final int ITEM_TYPE_NORMAL = 0;
	private static final int ITEM_TYPE_NORMAL_DUMMY = 1;
	private static final int ITEM_TYPE_MARGIN_BOTTOM = 2;
	private static final int ITEM_COUNT = 3;

	/**
	 * Size given to filler cells so they take the same grid space as folder cells; chosen once, at
	 * class load, by phone or tablet.
	 */
	protected static final int THUMB_WIDTH = CompatibilityUtils.isPhone() ? ResourceUtils
			.getDimension(R.dimen.dimen_146dp_w) : ResourceUtils
			.getDimension(R.dimen.dimen_203dp_w);
	protected static final int THUMB_HEIGHT = CompatibilityUtils.isPhone() ? ResourceUtils
			.getDimension(R.dimen.dimen_214dp_h) : ResourceUtils
			.getDimension(R.dimen.dimen_283dp_h);
	/**
	 * Art crop sizes: FULL_DIMEN spans a whole tile row, and HALF_DIMEN is one of two tiles side
	 * by side.
	 */
	private static final int FULL_DIMEN = CompatibilityUtils.isPhone() ? ResourceUtils
			.getDimension(R.dimen.dimen_146dp_w) : ResourceUtils
			.getDimension(R.dimen.dimen_203dp_w);
	private static final int HALF_DIMEN = CompatibilityUtils.isPhone() ? ResourceUtils
			.getDimension(R.dimen.dimen_72dp_w) : ResourceUtils
			.getDimension(R.dimen.dimen_100dp_w);

	/**
	 * Heights for the trailing spacer cell; MARGIN_BOTTOM applies while mMarginBottom is set.
	 */
	private static final int MARGIN_BOTTOM = CompatibilityUtils.isPhone() ? ResourceUtils
			.getDimension(R.dimen.dimen_85dp_h) : ResourceUtils
			.getDimension(R.dimen.dimen_125dp_h);
	private static final int MARGIN_BOTTOM_NORMAL = CompatibilityUtils
			.isPhone() ? 0 : ResourceUtils
			.getDimension(R.dimen.dimen_35dp_h);

	private final FolderSelectionListener<T> selectionListener;

	/**
	 * Scratch crop size that each tile routine writes before calling loadImage.
	 */
	private int imageHeight;

	private int imageWidth;

	private final LayoutInflater inflater;

	private PartyModeActivity activity;

	private final Drawable thumb;

	private List<T> objects;

	/**
	 * Album id to Album, and song to album-art path. Both are built once in the constructor and
	 * only for AUDIO; for other types they stay null.
	 */
	private Map<String, Album> albumsMap;

	private Map<Music, String> albumArtsMap;

	/**
	 * Columns per grid row, read once per adapter from the orientation at construction: 2 on
	 * phones, 3 on tablets in portrait, 5 in landscape.
	 */
	private final int COLUMN_SIZE = CompatibilityUtils.isPhone() ? 2
			: (ResourceUtils.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 3
					: 5);

	private boolean mMarginBottom;

	private List<T> folders = new ArrayList<T>();

	/**
	 * context must be a PartyModeActivity because it is cast to one. objects and folders both
	 * refer to the passed list.
	 */
	public PartyModeFoldersAdapter(Activity context, int resource,
			List<T> list, FolderSelectionListener<T> selectionListener,
			MediaType type) {
		super(context, resource, list);
		this.activity = (PartyModeActivity) context;
		this.selectionListener = selectionListener;
		this.objects = list;
		this.activity = (PartyModeActivity) context;
		inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// The album lookups come from the content resolver only for AUDIO; the tile routines read
		// them without a null check.
		if (type == MediaType.AUDIO) {
			albumsMap = MusicUtil.getMapWithMusicAlbums(context
					.getContentResolver());
			albumArtsMap = MusicUtil.getMapWithMusicAlbumArt(context
					.getContentResolver());
		}
		this.thumb = initThumb();

		this.folders = list;

		setMarginBottom();
	}

	protected Drawable initThumb() {
		return ResourceUtils.getDrawable(R.drawable.sv_multi_nocontent_m02);
	}

	/**
	 * New folder cells get a ViewHolder tag, while filler and spacer cells are plain Views with no
	 * tag. A recycled spacer or filler therefore yields a null holder, which only the folder
	 * branch would read, and the list hands back views of the same type.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder = null;
		if (view == null) {
			view = inflater.inflate(R.layout.multimedia_data_media_folder_item,
					parent, false);
			holder = new ViewHolder();
			switch (getItemViewType(position)) {
			case ITEM_TYPE_NORMAL:
				holder.folderName = (TextView) view
						.findViewById(R.id.multi_media_folder_name);
				holder.numberOfItemsInFolder = (TextView) view
						.findViewById(R.id.multi_media_number_of_photos_in_folder);
				holder.firstRow = (LinearLayout) view
						.findViewById(R.id.first_row);
				holder.secondRow = (LinearLayout) view
						.findViewById(R.id.second_row);
				holder.oneImage = (ImageView) view
						.findViewById(R.id.one_image);
				holder.first = (ImageView) view.findViewById(R.id.first_image);
				holder.second = (ImageView) view
						.findViewById(R.id.second_image);
				holder.third = (ImageView) view.findViewById(R.id.third_image);
				holder.fourth = (ImageView) view
						.findViewById(R.id.fourth_image);
				holder.view = view.findViewById(R.id.view_one_image);
				holder.flFirst = (FrameLayout) view
						.findViewById(R.id.fl_first_image);
				holder.flSecond = (FrameLayout) view
						.findViewById(R.id.fl_second_image);
				holder.flThird = (FrameLayout) view
						.findViewById(R.id.fl_third_image);
				holder.flFourth = (FrameLayout) view
						.findViewById(R.id.fl_fourth_image);
				view.setTag(holder);
				break;
			case ITEM_TYPE_NORMAL_DUMMY:
				view = new View(activity);
				break;
			case ITEM_TYPE_MARGIN_BOTTOM:
				view = new View(activity);
				break;
			}
		} else {
			holder = (ViewHolder) view.getTag();
		}

		switch (getItemViewType(position)) {
		case ITEM_TYPE_NORMAL:
			final T item = getItem(position);
			// A reused cell that already shows this folder path is returned as is, skipping the
			// song query and the image reloads. A new holder has a null path, so it always binds.
			if (holder.path != null && holder.path.equals(item.getPath())) {
				return view;
			}
			holder.path = item.getPath();

			holder.folderName.setText(item.getName());
			// The songs are queried on every bind of a changed cell, and their count picks the
			// layout. For example, 3 songs give one wide tile on top and two small ones below, and
			// 7 songs show only the first four.
			List<Music> musicItems = MusicUtil
					.getMusicOrderedByTitleFromBucket(
							activity.getContentResolver(), objects
									.get(position).getPath());
			int numberOfMusicInFolder = musicItems.size();
			holder.numberOfItemsInFolder.setText(numberOfMusicInFolder + "");

			if (numberOfMusicInFolder == 1) {
				showOneMusicItem(holder, musicItems);
			} else if (numberOfMusicInFolder == 2) {
				showTwoMusicItems(holder, musicItems);
			} else if (numberOfMusicInFolder == 3) {
				showThreeMusicItems(holder, musicItems);
			} else if (numberOfMusicInFolder >= 4) {
				showFourMusicItems(holder, musicItems);
			}

			// The listener captures the item of this bind and is replaced on every rebind, so a
			// recycled cell reports its current folder.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					selectionListener.onSelected(item);
				}
			});
			break;
		// Filler cells pad the last row and clear any click listener.
		case ITEM_TYPE_NORMAL_DUMMY:
			view.setLayoutParams(new AbsListView.LayoutParams(THUMB_WIDTH,
					THUMB_HEIGHT));
			view.setOnClickListener(null);
			break;
		// The last position adds blank height under the grid: MARGIN_BOTTOM while mMarginBottom is
		// set, MARGIN_BOTTOM_NORMAL otherwise.
		case ITEM_TYPE_MARGIN_BOTTOM:
			if (mMarginBottom) {
				view.setLayoutParams(new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, MARGIN_BOTTOM));
			} else {
				view.setLayoutParams(new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, MARGIN_BOTTOM_NORMAL));
			}
			view.setOnClickListener(null);
			break;
		}
		return view;
	}

	/**
	 * Looks up the song's art path in albumArtsMap. When a path exists, Picasso decodes the file,
	 * center-crops it to width by height and shows thumb until the load finishes. The parameters
	 * come height first, then width.
	 */
	private void loadImage(ImageView ib, final int height, final int width,
			Media music) {
		String albumArtPath = albumArtsMap.get(music);
		if (albumArtPath != null && !albumArtPath.isEmpty()) {
			Picasso.with(getContext()).load(new File(albumArtPath))
					.placeholder(thumb).resize(width, height).centerCrop()
					.into(ib);
		} else {
			// Without art, any pending Picasso load for this reused view is cancelled first so
			// that it cannot land later over the placeholder.
			Picasso.with(getContext()).cancelRequest(ib);
			ib.setImageDrawable(thumb);
		}
	}

	/**
	 * Switches a cell from the single-image layout to the two-row grid with all four frames
	 * visible, and callers then hide what they do not need. A recycled cell may still be in either
	 * mode, so every multi-song routine starts here.
	 */
	private void changeVisibility(ViewHolder holder) {
		holder.oneImage.setVisibility(View.GONE);
		holder.view.setVisibility(View.GONE);

		holder.firstRow.setVisibility(View.VISIBLE);
		holder.secondRow.setVisibility(View.VISIBLE);
		holder.flSecond.setVisibility(View.VISIBLE);
		holder.flFourth.setVisibility(View.VISIBLE);
	}

	/**
	 * Four equal tiles: each frame gets weight 0.5, two per row, and the first four songs' art is
	 * cropped HALF_DIMEN square.
	 */
	private void showFourMusicItems(ViewHolder holder, List<Music> musicList) {
		changeVisibility(holder);

		LinearLayout.LayoutParams layoutparams = (LinearLayout.LayoutParams) holder.flFirst
				.getLayoutParams();
		layoutparams.weight = 0.5f;
		holder.flFirst.setLayoutParams(layoutparams);

		layoutparams = (LinearLayout.LayoutParams) holder.flSecond
				.getLayoutParams();
		layoutparams.weight = 0.5f;
		holder.flSecond.setLayoutParams(layoutparams);

		layoutparams = (LinearLayout.LayoutParams) holder.flThird
				.getLayoutParams();
		layoutparams.weight = 0.5f;
		holder.flThird.setLayoutParams(layoutparams);

		layoutparams = (LinearLayout.LayoutParams) holder.flFourth
				.getLayoutParams();
		layoutparams.weight = 0.5f;
		holder.flFourth.setLayoutParams(layoutparams);

		imageHeight = HALF_DIMEN;
		imageWidth = HALF_DIMEN;
		loadImage(holder.first, imageHeight, imageWidth, musicList.get(0));
		loadImage(holder.second, imageHeight, imageWidth, musicList.get(1));
		loadImage(holder.third, imageHeight, imageWidth, musicList.get(2));
		loadImage(holder.fourth, imageHeight, imageWidth, musicList.get(3));
	}

	private void showThreeMusicItems(ViewHolder holder, List<Music> musicList) {
		changeVisibility(holder);

		// The first frame takes its whole row because the second frame is gone, and the second row
		// is split between the third and fourth frames.
		LinearLayout.LayoutParams layoutparams = (LinearLayout.LayoutParams) holder.flFirst
				.getLayoutParams();
		layoutparams.weight = 1f;
		holder.flFirst.setLayoutParams(layoutparams);

		holder.flSecond.setVisibility(View.GONE);

		layoutparams = (LinearLayout.LayoutParams) holder.flThird
				.getLayoutParams();
		layoutparams.weight = 0.5f;
		holder.flThird.setLayoutParams(layoutparams);

		layoutparams = (LinearLayout.LayoutParams) holder.flFourth
				.getLayoutParams();
		layoutparams.weight = 0.5f;
		holder.flFourth.setLayoutParams(layoutparams);

		// pick the crop size from the album art's rotation
		Music music = musicList.get(0);
		// Rotation is checked on the Album's art from albumsMap, while loadImage fetches the art
		// from albumArtsMap.
		String id = music.getAlbumId();
		Album albumMusic = albumsMap.get(id);
		if (albumMusic != null && albumMusic.getArt() != null
				&& !albumMusic.getArt().isEmpty()) {
			boolean isRotated = MultiMediaUtil.checkImageRotation(albumMusic
					.getArt());
			// Rotated art gets a tall crop, HALF_DIMEN wide by FULL_DIMEN high. Otherwise the crop
			// is wide. With no album art, holder.first is loaded below with the wide crop.
			if (isRotated) {
				imageWidth = HALF_DIMEN;
				imageHeight = FULL_DIMEN;
			} else {
				imageWidth = FULL_DIMEN;
				imageHeight = HALF_DIMEN;
			}
			loadImage(holder.first, imageHeight, imageWidth, musicList.get(0));
		} else {
			loadImage(holder.first, HALF_DIMEN, FULL_DIMEN, musicList.get(0));
		}

		loadImage(holder.third, HALF_DIMEN, HALF_DIMEN, musicList.get(1));
		loadImage(holder.fourth, HALF_DIMEN, HALF_DIMEN, musicList.get(2));

	}

	private void showTwoMusicItems(ViewHolder holder, List<Music> musicList) {
		changeVisibility(holder);

		// The first and third frames each fill their own row, and the second and fourth are
		// hidden, giving two stacked wide tiles.
		LinearLayout.LayoutParams layoutparams = (LinearLayout.LayoutParams) holder.flFirst
				.getLayoutParams();
		layoutparams.weight = 1f;
		holder.flFirst.setLayoutParams(layoutparams);

		holder.flSecond.setVisibility(View.GONE);

		layoutparams = (LinearLayout.LayoutParams) holder.flThird
				.getLayoutParams();
		layoutparams.weight = 1f;
		holder.flThird.setLayoutParams(layoutparams);

		holder.flFourth.setVisibility(View.GONE);

		imageWidth = FULL_DIMEN;
		imageHeight = HALF_DIMEN;

		holder.third.setImageDrawable(thumb);
		holder.first.setImageDrawable(thumb);

		String albumArtPath = albumArtsMap.get(musicList.get(0));
		if (albumArtPath != null && !albumArtPath.isEmpty()) {
			boolean isRotated = MultiMediaUtil.checkImageRotation(albumArtPath);
			if (isRotated) {
				imageWidth = FULL_DIMEN;
				imageHeight = HALF_DIMEN;
			} else {
				imageWidth = HALF_DIMEN;
				imageHeight = FULL_DIMEN;
			}
		}
		// imageWidth fills loadImage's height parameter here. Traced: rotated art sets imageWidth
		// to FULL_DIMEN and imageHeight to HALF_DIMEN, so loadImage resizes to HALF_DIMEN wide by
		// FULL_DIMEN high, a tall crop. Unrotated art gives the wide crop, FULL_DIMEN by
		// HALF_DIMEN.
		loadImage(holder.first, imageWidth, imageHeight, musicList.get(0));

		// The same check runs for the second song. If that song has no art, the sizes left from
		// the first song go unused, because loadImage then shows only thumb.
		albumArtPath = albumArtsMap.get(musicList.get(1));
		if (albumArtPath != null && !albumArtPath.isEmpty()) {
			boolean isRotated = MultiMediaUtil.checkImageRotation(albumArtPath);
			if (isRotated) {
				imageWidth = FULL_DIMEN;
				imageHeight = HALF_DIMEN;
			} else {
				imageWidth = HALF_DIMEN;
				imageHeight = FULL_DIMEN;
			}
		}

		loadImage(holder.third, imageWidth, imageHeight, musicList.get(1));
	}

	/**
	 * A single song fills the cell: the lone image and its view are shown, both tile rows are
	 * hidden, and the art is cropped FULL_DIMEN square.
	 */
	private void showOneMusicItem(ViewHolder holder, List<Music> musicList) {
		holder.oneImage.setVisibility(View.VISIBLE);
		holder.view.setVisibility(View.VISIBLE);

		holder.firstRow.setVisibility(View.GONE);
		holder.secondRow.setVisibility(View.GONE);
		Music item = musicList.get(0);
		loadImage(holder.oneImage, FULL_DIMEN, FULL_DIMEN, item);
	}

	/**
	 * Rounds the folders up to whole rows and adds one spacer. For example, 5 folders with 3
	 * columns: 5 % 3 = 2 and 5 / 3 = 1, rounded up to 2 rows, giving 3 * 2 + 1 = 7 positions, with
	 * 0 to 4 as folders, 5 as filler and 6 as spacer. An empty list gives 0, with no spacer.
	 */
	@Override
	public int getCount() {

		int rows = 0;
		int size = folders.size();
		if (size == 0) {
			return 0;
		} else {
			rows = size % COLUMN_SIZE;
			size = size / COLUMN_SIZE;
			if (rows != 0)
				size += 1;
		}
		return COLUMN_SIZE * size + 1;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ArrayAdapter#getItem(int)
	 */
	@Override
	public T getItem(int position) {
		// Filler and spacer positions have no item and return null.
		return position < folders.size() ? folders.get(position) : null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.BaseAdapter#getViewTypeCount()
	 */
	@Override
	public int getViewTypeCount() {
		return ITEM_COUNT;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.BaseAdapter#getItemViewType(int)
	 */
	@Override
	public int getItemViewType(int position) {
		// Positions below the folder count are folders, the last position is the spacer, and any
		// positions between them are fillers.
		return position < folders.size() ? ITEM_TYPE_NORMAL : position == getCount() - 1 ? ITEM_TYPE_MARGIN_BOTTOM
				: ITEM_TYPE_NORMAL_DUMMY;
	}

	/**
	 * Receives the folder whose cell was clicked.
	 */
	public interface FolderSelectionListener<T extends Media> {

		void onSelected(T folder);

	}

	/**
	 * Views of one folder cell, looked up once at inflation. path records which folder the cell
	 * last showed, for the skip check in getView.
	 */
	private class ViewHolder {

		private ImageView first;
		private ImageView second;
		private ImageView third;
		private ImageView fourth;
		private ImageView oneImage;

		private FrameLayout flFirst;
		private FrameLayout flSecond;
		private FrameLayout flThird;
		private FrameLayout flFourth;

		private TextView numberOfItemsInFolder;
		private TextView folderName;
		private String path;
		private LinearLayout firstRow;
		private LinearLayout secondRow;
		private View view;
	}

	/**
	 * Called from the constructor; it is the only place in this class that sets mMarginBottom.
	 */
	private void setMarginBottom() {
		mMarginBottom = true;
	}
}
