/*
 * Binds music tracks into a grid whose column count depends on device type and orientation. Blank
 * cells pad out the last row, and one spacer cell is added at the end. Each track cell holds both
 * a normal row and a now-playing row with a seek bar and play, pause and share controls; which one
 * shows depends on the queue's now-playing item, its push mode and the TV render state. In edit
 * mode, taps and long presses add or remove tracks from the local queue, and checkSelectState
 * keeps the select-all label in step. TV callbacks reach the visible now-playing row through the
 * music fragment's grid and nowPlayingItemIndex. The shared progress fields let a rebound row show
 * the last known position.
 */
package com.samsung.smartview.ui.multimedia.baseadapter;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.samsung.smartview.multimedia.MultiMediaService;
import com.samsung.smartview.multimedia.control.MultiMediaControlHandler;
import com.samsung.smartview.multimedia.model.Album;
import com.samsung.smartview.multimedia.model.Music;
import com.samsung.smartview.multimedia.model.util.MediaType;
import com.samsung.smartview.multimedia.model.util.MusicUtil;
import com.samsung.smartview.multimedia.queue.MultiMediaQueueManager;
import com.samsung.smartview.multimedia.queue.model.QueueItem;
import com.samsung.smartview.service.twonky.TwonkyService;
import com.samsung.smartview.ui.components.view.RegularFontButton;
import com.samsung.smartview.ui.miniplayer.MiniPlayerFragment.Action;
import com.samsung.smartview.ui.multimedia.activity.MultiMediaActivity;
import com.samsung.smartview.ui.multimedia.activity.MusicFragment;
import com.samsung.smartview.ui.multimedia.controller.queue.MultiMediaQueue;
import com.samsung.smartview.ui.multimedia.controller.queue.MultiMediaQueueTimer;
import com.samsung.smartview.ui.multimedia.controller.upnp.MultiMediaTVListener.TVRenderListener.TVRenderState;
import com.samsung.smartview.ui.multimedia.ui.MultiMediaUi;
import com.samsung.smartview.ui.multimedia.ui.SelectionMode;
import com.samsung.smartview.ui.multimedia.util.MultiMediaUtil;
import com.samsung.smartview.util.AnimationUtils;
import com.samsung.smartview.util.CompatibilityUtils;
import com.samsung.smartview.util.MediaUtils;
import com.samsung.smartview.util.ResourceUtils;
import com.samsung.smartviewad.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

@SuppressWarnings("rawtypes")
public class MusicListAdapter extends ListAdapter<Music> {

	public static final String CLASS_NAME = MusicListAdapter.class.getName();
	private static final Logger logger = Logger.getLogger(CLASS_NAME);
	/**
	 * View type ids returned by getItemViewType; convert views are recycled per type.
	 */
	private static final int ITEM_TYPE_NORMAL = 0;
	private static final int ITEM_TYPE_NORMAL_DUMMY = 1;
	private static final int ITEM_TYPE_MARGIN_BOTTOM = 2;
	/**
	 * Returned by getViewTypeCount, so it must equal the number of distinct type ids above
	 * (three).
	 */
	private static final int ITEM_COUNT = 3;

	/**
	 * Width of the blank filler cells; on tablets it is picked from the orientation at the time
	 * the adapter is constructed.
	 */
	protected final int THUMB_WIDTH = CompatibilityUtils.isPhone() ? ResourceUtils
			.getDimension(R.dimen.dimen_71dp_w) : ResourceUtils
			.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? ResourceUtils
			.getDimension(R.dimen.dimen_369dp_w) : ResourceUtils
			.getDimension(R.dimen.dimen_403dp_w);
	protected static final int THUMB_HEIGHT = CompatibilityUtils.isPhone() ? ResourceUtils
			.getDimension(R.dimen.dimen_71dp_h)
			: ResourceUtils.getDimension(R.dimen.dimen_96dp_h);
	protected static final int THUMB_WIDTH_PRESSED = ResourceUtils
			.getDimension(R.dimen.dimen_67dp_w);
	protected static final int THUMB_HEIGHT_PRESSED = ResourceUtils
			.getDimension(R.dimen.dimen_67dp_w);
	protected int IMAGE_WIDTH = CompatibilityUtils.isPhone() ? ResourceUtils
			.getDimension(R.dimen.dimen_71dp_w) : ResourceUtils
			.getDimension(R.dimen.dimen_96dp_w);
	private static final int SEEK_BAR_HEIGHT_NORMAL = CompatibilityUtils.isPhone() ? ResourceUtils
			.getDimension(R.dimen.dimen_20dp_h)
			: ResourceUtils.getDimension(R.dimen.dimen_24dp_w);
	private static final int SEEK_BAR_HEIGHT_PRESSED = CompatibilityUtils.isPhone() ? ResourceUtils
			.getDimension(R.dimen.dimen_22dp_h)
			: ResourceUtils.getDimension(R.dimen.dimen_27dp_w);
	/**
	 * Spacer height used when the local queue is empty and edit mode is off; zero on phones.
	 */
	private static final int MARGIN_BOTTOM_NORMAL = CompatibilityUtils.isPhone() ?

	0
			: ResourceUtils.getDimension(R.dimen.dimen_30dp_h);
	/**
	 * Taller spacer height used when mMarginBottom is set.
	 */
	private static final int MARGIN_BOTTOM = CompatibilityUtils.isPhone() ? ResourceUtils
			.getDimension(R.dimen.dimen_85dp_h)
			: ResourceUtils.getDimension(R.dimen.dimen_110dp_h);
	/**
	 * Reference clock format: getDuration pads shorter clock strings to this length, and a track
	 * whose normalized duration equals it is shown as unsupported.
	 */
	private static final String START_TIME = "00:00:00";
	/**
	 * While true, updateProgress ignores incoming positions; it is set by a pause from the TV and
	 * during a seek-bar drag.
	 */
	private boolean isProgressFrozen;
	private boolean mMarginBottom;
	/**
	 * Adapter position of the row shown as now playing, or -1 for none; callbacks turn it into a
	 * grid child index by subtracting the first visible position.
	 */
	private int nowPlayingItemIndex = -1;
	/**
	 * These three are the last values written by updateProgress; showNowPlayingMusicItemView
	 * copies them into a freshly bound row, and a row tap resets them to mStart.
	 */
	private long currentDuration;
	private long totalDuration;
	private int progress;
	private int mStart;
	/**
	 * Set by checkSelectState; onSubActionBarStateChanged flips it between select-all and
	 * deselect-all.
	 */
	private SelectionMode mSelection;
	private MultiMediaUi ui;
	/**
	 * Album id to Album, read once from the content resolver in the constructor; loadImage takes
	 * the album art path from it.
	 */
	private final Map<String, Album> albumsMap;
	/**
	 * 1 on phones, 2 on tablets in portrait and 3 in landscape; fixed at construction and used by
	 * getCount to round the cell count up to whole rows.
	 */
	private final int COLUMN_SIZE = CompatibilityUtils.isPhone() ? 1 : ResourceUtils
			.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 2
					: 3;
	private MultiMediaService mmService;
	private ListNowPlayingItemClickListener listNPClickListener;

	/**
	 * Receives the now-playing row's play, pause and share taps after MusicPlayerClickListener has
	 * switched the visible buttons.
	 */
	public interface ListNowPlayingItemClickListener {
		void onPlayButtonClick();

		void onPauseButtonClick();

		void onShareButtonClick();
	}

	private MultiMediaQueueTimer queueTimer;

	/**
	 * The activity must be a MultiMediaActivity. Two queue managers are used: the one from the
	 * Twonky service holds the local selection, and the one from the multimedia service reports
	 * the now-playing item.
	 */
	public MusicListAdapter(Activity activity, List<Music> data, ListSelectionListener<Music> selectionListener,
			ListNowPlayingItemClickListener listNPClickListener) {
		super(activity, selectionListener);
		this.ui = ((MultiMediaActivity) activity).getController().getUI();
		this.listNPClickListener = listNPClickListener;
		this.albumsMap = MusicUtil.getMapWithMusicAlbums(activity.getContentResolver());
		mmService = (MultiMediaService) activity.getApplication().getSystemService(
				"com.samsung.companion.MULTI_MEDIA_SERVICE");
		TwonkyService twonkyService = (TwonkyService) activity.getSystemService("com.samsung.companion.TWONKY_CONTROLLER");
		queueTimer = (MultiMediaQueueTimer) activity.getApplication().getSystemService(
				"com.samsung.companion.MULTI_MEDIA_QUEUE_TIMER");
		queueManager = twonkyService.getQueueManager();
		this.data = data;
		this.mHandler = new Handler();
		// Must run after queueManager is assigned, because setMarginBottom reads the local queue.
		setMarginBottom();
		if (ui.isEditModeEnabled()) {
			checkSelectState();
		}
	}

	/**
	 * A holder is created only when a normal row is inflated. Filler and spacer cells are plain
	 * untagged views, so for them the holder stays unused.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		View listView = convertView;
		ListAdapter<Music>.ViewHolder holder;

		final int type = getItemViewType(position);
		if (null == listView) {
			holder = new ListAdapter.ViewHolder();
			// A normal row inflates both the normal and the now-playing sub-layouts into one
			// holder, so switching between them later only changes visibility.
			switch (getItemViewType(position)) {
			case ITEM_TYPE_NORMAL:
				switch (type) {
				case 0:
					listView = inflater.inflate(R.layout.multimedia_music_list_row, null);
					holder.rowLayout = (RelativeLayout) listView.findViewById(R.id.music_list_row_normal);
					holder.title = (TextView) listView.findViewById(R.id.title);
					holder.artist = (TextView) listView.findViewById(R.id.artist);
					holder.thumbnail = (ImageView) listView.findViewById(R.id.list_image);
					holder.ivContainer = (RelativeLayout) listView.findViewById(R.id.list_iv_container);
					holder.uploadArrow = (ImageView) listView.findViewById(R.id.upload_arrow_pressed);
					holder.multiSelect = (RelativeLayout) listView
							.findViewById(R.id.music_list_image_multi_select);
					holder.selectCheckIconNormal = (ImageView) listView.findViewById(R.id.select_check_icon_nor);
					holder.unsupported = (ImageView) listView.findViewById(R.id.music_unsupported);
					holder.unsupported_background = listView
							.findViewById(R.id.music_unsupported_background);
					holder.setImageDim(listView.findViewById(R.id.image_dim));
					holder.rowPlayingLayout = (RelativeLayout) listView
							.findViewById(R.id.music_list_row_playing);

					holder.thumbnailPlaying = (ImageView) listView.findViewById(R.id.list_music_item_thumb);
					holder.titlePlaying = (TextView) listView.findViewById(R.id.title_playing);
					holder.artistPlaying = (TextView) listView.findViewById(R.id.artist_playing);
					holder.seekBar = (SeekBar) listView.findViewById(R.id.music_progress);
					holder.currentDuration = (TextView) listView.findViewById(R.id.current_duration);
					holder.totalDuration = (TextView) listView.findViewById(R.id.total_duration);
					holder.playPauseContainer = (RelativeLayout) listView
							.findViewById(R.id.multimedia_now_playing_music_play_pause);
					holder.playButton = (RegularFontButton) listView
							.findViewById(R.id.multimedia_now_playing_music_play_btn);
					holder.pauseButton = (RegularFontButton) listView
							.findViewById(R.id.multimedia_now_playing_music_pause_btn);
					holder.shareIcon = (ImageView) listView.findViewById(R.id.music_item_share_icon);
					holder.setDataContainer(listView.findViewById(R.id.music_list_row));
					listView.setTag(holder);
					break;
				case 1:
					listView = inflater.inflate(R.layout.multimedia_data_list_alphabetical_caption, parent, false);
					holder.setHeaderTxt1((TextView) listView
							.findViewById(R.id.multi_media_list_alphabetical_caption));
					listView.setTag(holder);
					break;
				}
				break;
			case ITEM_TYPE_NORMAL_DUMMY:
				listView = new View(activity);
				break;
			case ITEM_TYPE_MARGIN_BOTTOM:
				listView = new View(activity);
				break;
			}
		} else {
			holder = (ListAdapter.ViewHolder) listView.getTag();
		}
		Music item;
		// Second pass fills the cell for this position. Filler and spacer cells have their click
		// listener cleared so they do not react to taps.
		switch (getItemViewType(position)) {
		case ITEM_TYPE_MARGIN_BOTTOM:
			// The spacer is taller when the local queue has items or edit mode is on (see
			// setMarginBottom).
			if (mMarginBottom) {
				listView.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, MARGIN_BOTTOM));
			} else {
				listView.setLayoutParams(new GridView.LayoutParams(
						 GridView.LayoutParams.MATCH_PARENT, MARGIN_BOTTOM_NORMAL));
			}
			listView.setOnClickListener(null);
			break;
		case ITEM_TYPE_NORMAL:
			item = getItem(position);
			switch (type) {
			case 0:
				inflateListItem(position, holder, item);
				break;
			case 1:
				inflateListHeader(holder, item);
				break;
			}
			break;
		case ITEM_TYPE_NORMAL_DUMMY:
			// Blank cells take the thumbnail size so a partly filled last row keeps the same
			// height as the others.
			listView.setLayoutParams(new GridView.LayoutParams(THUMB_WIDTH, THUMB_HEIGHT));
			listView.setOnClickListener(null);
			break;
		}

		return listView;
	}

	/**
	 * Writes the caption text and applies the horizontal padding to the header cell.
	 */
	private void inflateListHeader(ListAdapter<Music>.ViewHolder holder, final Music item) {
		holder.getHeaderTxt1().setText(item.getTitle());
		holder.getHeaderTxt1().setPadding(HEADER_PADDING, 0, HEADER_PADDING, 0);
		holder.getHeaderTxt1().invalidate();
	}

	/**
	 * Tap on a track row. Outside edit mode it pushes the track: it resets progress, highlights
	 * the row, schedules the loading overlay, notifies the selection listener, restores the
	 * previous now-playing row and records this position. In edit mode it toggles the track in the
	 * local queue.
	 */
	protected final class MusicListItemClickListener implements View.OnClickListener {
		ViewHolder holder;
		private final Music item;
		int position;

		MusicListItemClickListener(ViewHolder holder, Music item, int pos) {
			this.item = item;
			this.holder = holder;
			this.position = pos;
		}

		@Override
		public void onClick(final View view) {
			if (!ui.isEditModeEnabled()) {
				progress = mStart;
				currentDuration = mStart;
				totalDuration = mStart;

				AnimationUtils.animateScaleDown(holder.getRowLayout());
				holder.getTitle().setTextColor(
						activity.getResources().getColor(R.color.COLOR_2E7ED0));
				holder.getArtist().setTextColor(
						activity.getResources().getColor(R.color.COLOR_802E7Ed0));
				// Drops any overlay still pending from an earlier tap, so only the latest tapped
				// row gets the loading arrow.
				mHandler.removeCallbacksAndMessages(null);
				// After 600 ms the row shows the dim layer and the animated arrow and greys its
				// text. The push error callbacks cancel it through the same handler, and so does a
				// rebind when nothing is playing.
				mHandler.postDelayed(new Runnable() {
					public void run() {
						activity.runOnUiThread(new Runnable() {
							public void run() {
								holder.ivContainer.setVisibility(View.VISIBLE);
								holder.uploadArrow.setVisibility(View.VISIBLE);
								holder.uploadArrow.setAnimation(android.view.animation.AnimationUtils.loadAnimation(activity,
										R.anim.animation_loading));
								holder.getImageDim().setVisibility(View.VISIBLE);
								holder.getArtist().setTextColor(
										activity.getResources().getColor(
												R.color.COLOR_40_000000));
								holder.getTitle().setTextColor(
										activity.getResources().getColor(
												R.color.COLOR_80000000));
							}
						});
					}
				}, 600);
				// resetNormalMusicListItemView must run before setNowPlayingItemIndex, because it
				// finds the previous row through the old index.
				selectionListener.onSelected(item);
				resetNormalMusicListItemView();
				setNowPlayingItemIndex(position);
			} else {
				// The new queue item's id is the current time in milliseconds. Afterwards
				// checkSelectState and notifyDataSetChanged refresh the check icons and the
				// select-all label.
				if (!queueManager.willBeDuplicateLocalItem(getItem(position))) {
					holder.title.invalidate();
					holder.artist.invalidate();
					queueManager.addLocalItem(new QueueItem(data.get(position), Long.toString(Calendar.getInstance()
							.getTimeInMillis()), QueueItem.PlayMode.QUEUE_MODE));
					ui.performAction(Action.ADD);
				} else {
					queueManager.deleteItemFromLocalList(data.get(position));
					holder.title.invalidate();
					holder.artist.invalidate();
					ui.performAction(Action.REMOVE);
				}
				checkSelectState();
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * Switches the visible play or pause button at once, then forwards the tap; share also returns
	 * the row to its normal look.
	 */
	class MusicPlayerClickListener implements View.OnClickListener {
		ViewHolder holder;
		ClickAction action;
		int position;

		MusicPlayerClickListener(ViewHolder holder, final Music item, ClickAction action) {
			this.holder = holder;
			this.action = action;
		}

		@Override
		public void onClick(final View v) {
			switch (action) {
				case ACTION_PLAY:
					holder.playButton.setVisibility(View.GONE);
					holder.pauseButton.setVisibility(View.VISIBLE);
					listNPClickListener.onPlayButtonClick();
					break;
				case ACTION_PAUSE:
					holder.pauseButton.setVisibility(View.GONE);
					holder.playButton.setVisibility(View.VISIBLE);
					listNPClickListener.onPauseButtonClick();
					break;
				case ACTION_SHARE:
					listNPClickListener.onShareButtonClick();
					showNormalMusicListItemView(holder);
					break;
			}
		}
	}

	/**
	 * A track counts as unsupported when its size is "0" or its normalized duration equals
	 * START_TIME. A missing duration also counts, because durationInValid starts true. For example
	 * "00:00" is padded to "00:00:00" and matches.
	 */
	private void inflateListItem(final int position, ListAdapter<Music>.ViewHolder holder, Music item) {
		boolean durationInValid = true;
		boolean emptySize = false;
		if (getItem(position) != null && getItem(position).getDuration() != null) {
			durationInValid = getDuration(getItem(position).getDuration().toString())
					.equalsIgnoreCase(START_TIME);
		}
		if (getItem(position) != null && getItem(position).getSize() != null) {
			emptySize = getItem(position).getSize().equalsIgnoreCase("0");
		}
		// Both sub-layouts get the title and artist, so either can be shown without rebinding.
		holder.getTitle().setText(item.getTitle());
		holder.getArtist().setText(item.getArtist());
		holder.getTitlePlaying().setText(item.getTitle());
		holder.getArtistPlaying().setText(item.getArtist());

		Music nowPlayingAudio = getNowPlayingMusicItem();
		QueueItem.PlayMode playMode = getNowPlayingItemPlayMode();

		TVRenderState tvState = queueTimer.getTvMediaListener().getRenderListener().getState();

		// The now-playing layout is used only for a pushed track with a matching id outside edit
		// mode. RENDERED_STATE shows it and records the position; NEXT_STARTED_STATE keeps the
		// normal row without the overlay.
		if (nowPlayingAudio != null && playMode == QueueItem.PlayMode.PUSH_MODE
				&& !ui.isEditModeEnabled() && item.getId().equals(nowPlayingAudio.getId())) {
			logger.fine(CLASS_NAME + "inflateListItem tvState = " + tvState);
			if (tvState == TVRenderState.RENDERED_STATE) {
				nowPlayingItemIndex = position;
				showNowPlayingMusicItemView(holder, item);
			} else if (tvState == TVRenderState.NEXT_STARTED_STATE) {
				holder.ivContainer.setVisibility(View.GONE);
				holder.getRowLayout().setVisibility(View.VISIBLE);
				holder.getRowPlayingLayout().setVisibility(View.GONE);
			}

		} else {
			// With nothing playing, a pending loading overlay from an earlier tap is cancelled
			// before the row is reset.
			if (nowPlayingAudio == null){
				mHandler.removeCallbacksAndMessages(null);
			}
			showNormalMusicListItemView(holder);
		}

		// updateProgress compares this path with the now-playing item's path to decide whether the
		// row receives progress.
		holder.setPath(item.getPath());
		if (emptySize || durationInValid) {
			// Listeners are cleared explicitly because a recycled view may still carry those of a
			// previous, playable track.
			holder.rowLayout.setOnClickListener(null);
			holder.rowLayout.setOnLongClickListener(null);
			holder.unsupported.setVisibility(View.VISIBLE);
			holder.unsupported_background.setVisibility(View.VISIBLE);
			if (ui.isEditModeEnabled()) {
				holder.selectCheckIconNormal.setVisibility(View.GONE);
				holder.getImageDim().setVisibility(View.GONE);
			}
		} else {
			holder.unsupported.setVisibility(View.GONE);
			holder.unsupported_background.setVisibility(View.GONE);
		}

		// Playable rows: in edit mode the check icon shows whether the local queue already holds
		// the track, with device-specific drawables and a dim layer for selected tracks.
		if (!emptySize && !durationInValid) {
			if (!ui.isEditModeEnabled()) {
				holder.selectCheckIconNormal.setVisibility(View.GONE);
				holder.getImageDim().setVisibility(View.GONE);
			} else {
				holder.ivContainer.setVisibility(View.VISIBLE);
				holder.selectCheckIconNormal.setVisibility(View.VISIBLE);
				if (queueManager.willBeDuplicateLocalItem(getItem(position))) {
					holder.selectCheckIconNormal.setImageDrawable(CompatibilityUtils
							.isPhone() ? ResourceUtils
							.getDrawable(com.samsung.smartviewad.R.drawable.sv_cm_multi_sel_03)
							: ResourceUtils.getDrawable(R.drawable.sv_multi_m_check_sel));
					holder.getImageDim().setVisibility(View.VISIBLE);
				} else {
					holder.selectCheckIconNormal.setImageDrawable(CompatibilityUtils
							.isPhone() ? ResourceUtils
							.getDrawable(com.samsung.smartviewad.R.drawable.sv_cm_multi_unsel_03)
							: ResourceUtils.getDrawable(R.drawable.sv_multi_m_check_nor));
					holder.getImageDim().setVisibility(View.GONE);
				}
			}
			holder.rowLayout.setOnClickListener(new MusicListItemClickListener(holder, item, position));
			// Outside edit mode the long press returns false, so it is not consumed; in edit mode
			// it toggles the selection exactly as a tap does and consumes the event.
			holder.rowLayout.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(final View view) {
					boolean consumed = false;
					if (!ui.isEditModeEnabled()) {
						consumed = false;
					} else {
						if (!queueManager.willBeDuplicateLocalItem(getItem(position))) {
							holder.title.invalidate();
							holder.artist.invalidate();
							queueManager.addLocalItem(new QueueItem(data.get(position), Long
									.toString(Calendar.getInstance().getTimeInMillis()),
									QueueItem.PlayMode.QUEUE_MODE));
							ui.performAction(Action.ADD);
						} else {
							holder.title.invalidate();
							holder.artist.invalidate();
							queueManager.deleteItemFromLocalList(data.get(position));
							ui.performAction(Action.REMOVE);
						}
						checkSelectState();
						notifyDataSetChanged();
						consumed = true;
					}
					return consumed;
				}
			});
		}
		loadImage(holder, position);
	}

	/**
	 * Returns the multimedia service's now-playing media only when it is audio, otherwise null.
	 */
	public Music getNowPlayingMusicItem() {
		QueueItem musicItem = mmService.getQueueManager().getNowPlayingItem();
		if (musicItem != null && musicItem.getType() == MediaType.AUDIO) {
			return (Music) musicItem.getMedia();
		}
		return null;
	}

	/**
	 * Returns the play mode of any now-playing item, audio or not, or null when nothing is
	 * playing.
	 */
	public QueueItem.PlayMode getNowPlayingItemPlayMode() {
		QueueItem musicItem = mmService.getQueueManager().getNowPlayingItem();
		if (musicItem != null) {
			return musicItem.getPlayMode();
		}
		return null;
	}

	public int getNowPlayingItemIndex() {
		return nowPlayingItemIndex;
	}

	public void setNowPlayingItemIndex(final int nowPlayingItemIndex) {
		this.nowPlayingItemIndex = nowPlayingItemIndex;
	}

	/**
	 * Placeholder drawable chosen by device type.
	 */
	protected Drawable initThumb() {
		return CompatibilityUtils.isPhone() ? ResourceUtils
				.getDrawable(com.samsung.smartviewad.R.drawable.sv_multi_nocontent_m02) : ResourceUtils
				.getDrawable(com.samsung.smartviewad.R.drawable.sv_multi_m_thumb_list);
	}

	/**
	 * Tries, in order: the bitmap memory cache keyed by album id, then the album art file loaded
	 * through Picasso, resized and centre-cropped with the placeholder shown meanwhile, then the
	 * placeholder alone. Both thumbnails always get the same image.
	 */
	@Override
	protected void loadImage(final ViewHolder holder, int position) {
		final Music item = getItem(position);
		final String albumId = item.getAlbumId();
		Album album = this.albumsMap.get(albumId);
		Bitmap bitmap = MediaUtils.getBitmapFromMemoryCache(albumId);

		if (bitmap != null) {
			holder.getThumbnail().setScaleType(ImageView.ScaleType.FIT_CENTER);
			holder.getThumbnail().setImageBitmap(bitmap);
			holder.getThumbnailPlaying().setScaleType(ImageView.ScaleType.FIT_CENTER);
			holder.getThumbnailPlaying().setImageBitmap(bitmap);

		} else if ((album != null) && (album.getArt() != null) && !album.getArt().isEmpty()) {
			int width = IMAGE_WIDTH;
			int height = THUMB_HEIGHT;
			boolean rotated = MultiMediaUtil.checkImageRotation(album.getArt());
			// For art that checkImageRotation reports as rotated, the target width and height are
			// swapped before resizing.
			if (rotated) {
				width = THUMB_HEIGHT;
				height = IMAGE_WIDTH;
			}
			Picasso.with(activity).load(new File(album.getArt())).placeholder(thumb).resize(width, height).centerCrop().into(holder.getThumbnail());
			Picasso.with(activity).load(new File(album.getArt())).placeholder(thumb).resize(width, height).centerCrop().into(holder.getThumbnailPlaying());
		} else {
			holder.getThumbnail().setScaleType(ImageView.ScaleType.FIT_CENTER);
			holder.getThumbnail().setImageDrawable(thumb);
			holder.getThumbnailPlaying().setScaleType(ImageView.ScaleType.FIT_CENTER);
			holder.getThumbnailPlaying().setImageDrawable(thumb);
		}
	}

	/**
	 * Returns the previously playing row to its normal look if it is on screen. An off-screen row
	 * has no child view and is simply skipped; it is reset when it is next bound.
	 */
	private void resetNormalMusicListItemView() {
		if (getNowPlayingItemIndex() != -1) {
			MusicFragment musicFrag = (MusicFragment) ui.getPagerAdapter().getItem(2);
			GridView listView = musicFrag.getMusicGrid();
			if (listView != null) {
				// Grid children exist only for visible cells; for example index 10 with first
				// visible position 6 is child 4.
				View view = listView.getChildAt(getNowPlayingItemIndex() - listView.getFirstVisiblePosition());
				if (view != null) {
					ViewHolder holder = (ViewHolder) view.getTag();
					if (holder != null) {
						showNormalMusicListItemView(holder);
					}
				}
			}
		}
	}

	private MultiMediaQueueManager queueManager;

	private Handler mHandler;

	/**
	 * Selectable tracks have a path and a size other than "0". The count covers only the first
	 * unbroken run of selected tracks. Example: with A, B, C selectable and only B and C selected,
	 * A is skipped, B and C are counted, and 2 of 3 gives MULTI_SELECT_MODE. An empty list gives 0
	 * == 0 and therefore select-all mode.
	 */
	public void checkSelectState() {
		int count = 0;
		List<String> mCheckedIDs = new ArrayList<String>();
		int i = 0;
		// Local audio items are matched to tracks by path.
		while (i < queueManager.getLocalAudioItems().size()){
			mCheckedIDs.add(queueManager.getLocalAudioItems().get(i).getMedia().getPath());
			i++;
		}
		for (i = 0; i < data.size(); i++) {
			if ((data.get(i) instanceof Music) && data.get(i).getPath() != null
					&& !("0".equalsIgnoreCase(data.get(i).getSize()))) {
				if (mCheckedIDs.contains(data.get(i).getPath())) {
					count++;
				} else {
					if (count > 0) {
						break;
					}
				}
			}
		}
		int selectableCount = 0;
		for (i = 0; i < data.size(); i++) {
			if ((data.get(i) instanceof Music) && data.get(i).getPath() != null
					&& !("0".equalsIgnoreCase(data.get(i).getSize()))) {
				selectableCount++;
			}
		}

		if (count == selectableCount) {
			mSelection = SelectionMode.AUDIO_SELECT_ALL_MODE;
			ui.setSelecAllText(R.string.COM_SID_DESELECT_ALL_KR_CANCEL_ALL);
		} else if (count == 0) {
			mSelection = SelectionMode.AUDIO_DESELECT_ALL_MODE;
			ui.setSelecAllText(R.string.COM_SID_SELECT_ALL);
		} else {
			mSelection = SelectionMode.MULTI_SELECT_MODE;
			ui.setSelecAllText(R.string.COM_SID_SELECT_ALL);
		}
	}

	/**
	 * Flips between select-all and deselect-all. Select-all adds each track that has an id, is not
	 * already queued and does not have size "0"; deselect removes every track in the list.
	 */
	@Override
	public void onSubActionBarStateChanged() {
		if (mSelection == SelectionMode.AUDIO_SELECT_ALL_MODE) {
			ui.setSelecAllText(R.string.COM_SID_SELECT_ALL);
			mSelection = SelectionMode.AUDIO_DESELECT_ALL_MODE;
		} else {
			ui.setSelecAllText(R.string.COM_SID_DESELECT_ALL_KR_CANCEL_ALL);
			mSelection = SelectionMode.AUDIO_SELECT_ALL_MODE;
		}

		if (mSelection == SelectionMode.AUDIO_SELECT_ALL_MODE) {
			for (Music item : data) {
				if ((item.getId() != null) && !queueManager.willBeDuplicateLocalItem(item)
						&& !("0".equalsIgnoreCase(item.getSize()))) {
					queueManager.addLocalItem(new QueueItem(item, Long.toString(Calendar.getInstance()
							.getTimeInMillis()), QueueItem.PlayMode.QUEUE_MODE));
				}
			}
			ui.performAction(Action.ADD_ALL);
		} else if (mSelection == SelectionMode.AUDIO_DESELECT_ALL_MODE) {
			for (Music item : data) {
				queueManager.deleteItemFromLocalList(item);
			}
			ui.performAction(Action.REMOVE);
		} else if (mSelection == SelectionMode.MULTI_SELECT_MODE) {
			checkSelectState();
		}
		notifyDataSetChanged();
	}

	/**
	 * Shows the now-playing layout with the stored durations and progress, and binds new button
	 * and seek listeners on every call. The asynchronous playing check only switches to the play
	 * button when playback is stopped; otherwise the buttons stay as they were.
	 */
	public void showNowPlayingMusicItemView(final ViewHolder holder, Music item) {
		holder.getRowLayout().setVisibility(View.GONE);
		holder.getRowPlayingLayout().setVisibility(View.VISIBLE);
		mmService.isMediaPlaying(new MultiMediaControlHandler<Boolean>() {
			@Override
			public void onResult(Boolean isPlaying) {
				showPlayButton(holder, isPlaying);
			}

			private void showPlayButton(ViewHolder holder, Boolean isPlaying) {
				if (!isPlaying) {
					holder.playButton.setVisibility(View.VISIBLE);
					holder.pauseButton.setVisibility(View.GONE);
				}
			}
		});

		holder.playButton.setOnClickListener(new MusicPlayerClickListener(holder, item, ClickAction.ACTION_PLAY));
		holder.pauseButton.setOnClickListener(new MusicPlayerClickListener(holder, item, ClickAction.ACTION_PAUSE));
		holder.shareIcon.setOnClickListener(new MusicPlayerClickListener(holder,item, ClickAction.ACTION_SHARE));
		holder.currentDuration.setText(MultiMediaUtil.millisIntoDurationString(currentDuration));
		holder.totalDuration.setText(MultiMediaUtil.millisIntoDurationString(totalDuration));
		holder.seekBar.setProgress(progress);
		holder.seekBar.setOnSeekBarChangeListener(new MediaSeekBar(holder));
	}

	/**
	 * Restores the normal look: hides the overlay and now-playing layout, stops the arrow
	 * animation, resets the text colors and zeroes the seek bar display.
	 */
	public void showNormalMusicListItemView(final ViewHolder holder) {
		holder.getRowLayout().setVisibility(View.VISIBLE);
		holder.ivContainer.setVisibility(View.GONE);
		holder.getImageDim().setVisibility(View.GONE);
		holder.uploadArrow.clearAnimation();
		holder.getTitle().setTextColor(activity.getResources().getColor(R.color.COLOR_000000));
		holder.getArtist().setTextColor(activity.getResources().getColor(R.color.COLOR_80000000));
		holder.uploadArrow.setVisibility(View.GONE);
		holder.seekBar.setProgress(0);
		holder.currentDuration.setText(START_TIME);
		holder.getRowPlayingLayout().setVisibility(View.GONE);
	}

	/**
	 * Acts only when progress is not frozen, the now-playing item is a pushed track and the
	 * holder's path matches it. The strings are converted to milliseconds and a progress value,
	 * which are also stored so a rebind shows the same position.
	 */
	public void updateProgress(ViewHolder holder, String realTimeDuration, String totalDuration) {
		if (!isProgressFrozen) {
			if (holder != null && getNowPlayingMusicItem() != null && getNowPlayingItemPlayMode() == QueueItem.PlayMode.PUSH_MODE) {
				if (holder.getPath() != null && holder.getPath().equals(getNowPlayingMusicItem().getPath())) {
					holder.currentDuration.setText(realTimeDuration);
					holder.totalDuration.setText(totalDuration);
					currentDuration = MultiMediaUtil.millisFromDurationString(realTimeDuration);
					this.totalDuration = MultiMediaUtil.millisFromDurationString(totalDuration);
					progress = MultiMediaUtil.progressFromMillisDuration(currentDuration, this.totalDuration);
					holder.seekBar.setProgress(progress);
				}
			}
		}
	}

	/**
	 * Replaces the seek bar parent's layout params with full-width params (-1 is MATCH_PARENT) of
	 * the given height, aligned to the bottom and placed right of the playing thumbnail; any
	 * earlier rules are discarded.
	 */
	private void changeSeekBar(SeekBar seekbar, int height) {
		View rl = (View) seekbar.getParent();

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, height);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.RIGHT_OF, R.id.list_image_playing);
		rl.setLayoutParams(params);
	}

	public void freezeProgress() {
		isProgressFrozen = true;
	}

	public void unfreezeProgress() {
		isProgressFrozen = false;
	}

	/**
	 * Rebinds every row so inflateListItem reads the new TV render state.
	 */
	public void onRenderingFinished() {
		logger.fine(CLASS_NAME + "onRenderingFinished");
		notifyDataSetChanged();
	}

	/**
	 * Freezes progress so late position updates do not move the bar, and shows the play button on
	 * the visible now-playing row.
	 */
	@Override
	public void onPauseFromTV() {
		logger.fine(CLASS_NAME + "onPauseFromTV");
		this.isProgressFrozen = true;
		MusicFragment musicFrag = (MusicFragment) ui.getPagerAdapter().getItem(2);
		GridView listView = musicFrag.getMusicGrid();

		if (listView != null) {
			View view = listView.getChildAt(getNowPlayingItemIndex() - listView.getFirstVisiblePosition());

			if (view != null) {
				ViewHolder holder = (ViewHolder) view.getTag();
				holder.pauseButton.setVisibility(View.GONE);
				holder.playButton.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Unfreezes progress and shows the pause button on the visible now-playing row.
	 */
	@Override
	public void onPlayFromTV() {
		logger.fine(CLASS_NAME + "onPlayFromTV");
		this.isProgressFrozen = false;
		MusicFragment musicFrag = (MusicFragment) ui.getPagerAdapter().getItem(2);
		GridView listView = musicFrag.getMusicGrid();

		if (listView != null) {
			View view = listView.getChildAt(getNowPlayingItemIndex() - listView.getFirstVisiblePosition());

			if (view != null) {
				ViewHolder holder = (ViewHolder) view.getTag();
				holder.playButton.setVisibility(View.GONE);
				holder.pauseButton.setVisibility(View.VISIBLE);
			}
		}

	}

	public void onRenderingStarted() {
		logger.fine(CLASS_NAME + "onRenderingStarted");
		notifyDataSetChanged();
	}

	@Override
	public void onOtherMediaPushBroadcast() {
		logger.fine(CLASS_NAME + "onOtherMediaPushBroadcast");
		notifyDataSetChanged();
	}

	@Override
	public void onTVDMRExit(){
		logger.fine(CLASS_NAME+ "onTVDMRExit");
		notifyDataSetChanged();
	}

	@Override
	public void onMediaPushBroadcast() {
		logger.fine(CLASS_NAME + "onMediaPushBroadcast");
	}

	/**
	 * Forwards a TV position update to the now-playing row if it is visible.
	 */
	@Override
	public void displayMediaProgress(String realTimeDuration, String totalDuration) {
		logger.fine(CLASS_NAME + "displayMediaProgress");
		MusicFragment musicFrag = (MusicFragment) ui.getPagerAdapter().getItem(2);
		GridView listView = musicFrag.getMusicGrid();
		if (listView != null) {
			View view = listView.getChildAt(getNowPlayingItemIndex() - listView.getFirstVisiblePosition());

			if (view != null) {
				ViewHolder holder = (ViewHolder) view.getTag();
				updateProgress(holder, realTimeDuration, totalDuration);
			}
		}
	}

	@Override
	public void onImageRendered() {
		logger.info(CLASS_NAME + " onImageRendered ");
	}

	@Override
	public void onBadMediaHandleBroadcast(int playMode) {
		logger.info(CLASS_NAME + " onBadMediaHandleBroadcast ");
		// Only playMode PUSH cancels the pending overlay and rebinds the rows. onMediaSendError
		// follows the same rule.
		if (playMode == MultiMediaQueue.PUSH) {
			mHandler.removeCallbacksAndMessages(null);
			notifyDataSetChanged();
		}
	}

	@Override
	public void onMediaSendError(int playMode, int errorCode) {
		logger.info(CLASS_NAME + "onMediaSendError ");
		if (playMode == MultiMediaQueue.PUSH) {
			logger.info(CLASS_NAME + " inside onMediaSendError");
			mHandler.removeCallbacksAndMessages(null);
			notifyDataSetChanged();
		}
	}

	/**
	 * Queue playback has started, so no row counts as pushed any more: the index is cleared and
	 * all rows rebind.
	 */
	@Override
	public void onQueueModeStartBroadcast() {
		logger.info(CLASS_NAME + " onQueueModeStartBroadcast ");
		setNowPlayingItemIndex(-1);
		notifyDataSetChanged();
	}

	@Override
	public void onNextQueueItemPlay() {
		logger.info(CLASS_NAME + " onNextQueueItemPlay ");
	}

	/**
	 * Selection state and spacer height are recomputed before the rebind so the cells use current
	 * values.
	 */
	public void notifyAdapter() {
		if (ui.isEditModeEnabled()) {
			checkSelectState();
		}
		setMarginBottom();
		notifyDataSetChanged();
	}

	/**
	 * The spacer is taller whenever the local queue is non-empty or edit mode is on.
	 */
	private void setMarginBottom() {
		if ((queueManager.getLocalItems().size() > 0) || ui.isEditModeEnabled()) {
			mMarginBottom = true;
		} else {
			mMarginBottom = false;
		}
	}

	/**
	 * Handles a drag on the now-playing seek bar: it enlarges the bar and freezes progress while
	 * the drag lasts, then seeks and restores the layout.
	 */
	private class MediaSeekBar implements SeekBar.OnSeekBarChangeListener {

		ViewHolder holder;
		private boolean pressed;

		public MediaSeekBar(ViewHolder holder) {
			this.holder = holder;
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

		}

		/**
		 * Acts only when progress is not already frozen. On phones it also tightens the title,
		 * artist and button margins, scaled by pixelRatio (for example a 6-unit top margin).
		 */
		public void onStartTrackingTouch(SeekBar seekBar) {
			if (!isProgressFrozen) {
				pressed = true;
				changeSeekBar(seekBar, SEEK_BAR_HEIGHT_PRESSED);
				isProgressFrozen = true;
				if (CompatibilityUtils.isPhone()) {
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.getTitlePlaying().getLayoutParams();
					params.setMargins(params.leftMargin, (int) (6 * ResourceUtils.pixelRatio()), 0, 0);
					params.height = (int) (24 * ResourceUtils.pixelRatio());
					holder.getTitlePlaying().invalidate();
					params = (RelativeLayout.LayoutParams) holder.getArtistPlaying().getLayoutParams();
					params.setMargins(params.leftMargin, params.topMargin - 1, 0, 0);
					params.height = (int) (12 * ResourceUtils.pixelRatio());
					holder.getArtistPlaying().invalidate();
					params = (RelativeLayout.LayoutParams) holder.playPauseContainer.getLayoutParams();
					params.setMargins(0, (int) (11 * ResourceUtils.pixelRatio()), params.rightMargin, 0);
					holder.playPauseContainer.invalidate();

				}
			}
		}

		public void onStopTrackingTouch(SeekBar seekBar) {
			changeSeekBar(seekBar, SEEK_BAR_HEIGHT_NORMAL);
			// The now-playing duration may be a plain integer string or a clock-style value.
			String duration = mmService.getQueueManager().getNowPlayingItem().getMedia().getDuration();
			// Clock strings are normalized through getDuration before parsing, so "03:15" becomes
			// "00:03:15".
			int totalDuration = duration.contains(":") ? MultiMediaUtil
					.millisFromDurationString(getDuration(duration)) : Integer.parseInt(duration);
			long seekDuration = MultiMediaUtil
					.millisDurationFromProgress(seekBar.getProgress(), totalDuration);
			// The seek is sent on every release, even when the start of the drag was skipped.
			mmService.seekItem(null, seekDuration);
			// A drag whose start onStartTrackingTouch skipped (progress already frozen) leaves the
			// layout and the freeze alone.
			if (!pressed) {
				return;
			}
			pressed = false;
			unfreezeProgress();
			// On phones the layout changes made at drag start are reversed; the artist's top
			// margin gets +1 to undo the earlier -1.
			if (CompatibilityUtils.isPhone()) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.getTitlePlaying().getLayoutParams();
				params.setMargins(params.leftMargin, (int) (7 * ResourceUtils.pixelRatio()), 0, 0);
				params.height = (int) (22 * ResourceUtils.pixelRatio());
				holder.getTitlePlaying().invalidate();
				params = (RelativeLayout.LayoutParams) holder.getArtistPlaying().getLayoutParams();
				params.setMargins(params.leftMargin, params.topMargin + 1, 0, 0);
				params.height = (int) (16 * ResourceUtils.pixelRatio());
				holder.getArtistPlaying().invalidate();
				params = (RelativeLayout.LayoutParams) holder.playPauseContainer.getLayoutParams();
				params.setMargins(0, (int) (12 * ResourceUtils.pixelRatio()), params.rightMargin, 0);
				holder.playPauseContainer.invalidate();

			}
		}
	}

	/**
	 * Selects what MusicPlayerClickListener does on a tap.
	 */
	enum ClickAction {
		ACTION_PLAY,
		ACTION_PAUSE,
		ACTION_SHARE
	}

	/**
	 * Rounds up to whole rows and adds one spacer cell. Example: 7 tracks with 3 columns gives 2
	 * rows plus 1 for the remainder, so 3*3+1 = 10 cells. An empty list returns 0, with no spacer.
	 */
	@Override
	public int getCount() {
		int count = data.size();
		if (count == 0) {
			return 0;
		}
		int remainder = count % COLUMN_SIZE;
		count = count / COLUMN_SIZE;
		if (remainder != 0) {
			count = count + 1;
		}
		count = count * COLUMN_SIZE + 1;
		return count;
	}

	/**
	 * In the 10-cell example, positions 0 to 6 are tracks, 7 and 8 are blank fillers and 9 is the
	 * spacer.
	 */
	@Override
	public int getItemViewType(int position) {
		return position < data.size() ? ITEM_TYPE_NORMAL : position == getCount() - 1 ? ITEM_TYPE_MARGIN_BOTTOM
				: ITEM_TYPE_NORMAL_DUMMY;
	}

	@Override
	public int getViewTypeCount() {
		return ITEM_COUNT;
	}

	/**
	 * Filler and spacer positions have no track and return null.
	 */
	@Override
	public Music getItem(int position) {
		return position < data.size() ? data.get(position) : null;
	}

	/**
	 * Clock strings not 8 characters long get a single "00:" prefix, so "03:15" becomes
	 * "00:03:15". Other strings are parsed with Long.parseLong and formatted by
	 * millisIntoDurationString, so non-numeric text throws NumberFormatException.
	 */
	private String getDuration(String duration) {
		if (duration.contains(":")) {
			if (duration.length() != START_TIME.length()) {
				duration = "00:" + duration;
			}
		} else {
			duration = MultiMediaUtil.millisIntoDurationString(Long.parseLong(duration));
		}
		return duration;
	}

}
