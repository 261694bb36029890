/*
 * Binds a list of songs, grouped under album header items, into a grid. The grid's cells are
 * padded to full rows and followed by one bottom margin cell. getView draws each song as a plain
 * row. The song the TV is playing in push mode is drawn instead as an expanded row with
 * play/pause, share and a seek bar, and headers get album text and cover art. TV callbacks find
 * the now-playing cell from nowPlayingItemIndex minus the music grid's first visible position, and
 * updateProgress keeps times and progress in fields that a rebind restores. In edit mode, row
 * clicks and the select-all toggle add songs to or remove them from the queue manager's local
 * list, and checkSelectState recomputes the select-all label.
 */
package com.samsung.smartview.ui.multimedia.baseadapter;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.samsung.smartview.multimedia.MultiMediaService;
import com.samsung.smartview.multimedia.control.MultiMediaControlHandler;
import com.samsung.smartview.multimedia.model.Album;
import com.samsung.smartview.multimedia.model.Media;
import com.samsung.smartview.multimedia.model.Music;
import com.samsung.smartview.multimedia.model.util.MediaType;
import com.samsung.smartview.multimedia.model.util.MusicUtil;
import com.samsung.smartview.multimedia.queue.MultiMediaQueueManager;
import com.samsung.smartview.multimedia.queue.model.QueueItem;
import com.samsung.smartview.service.twonky.TwonkyService;
import com.samsung.smartview.ui.components.view.RegularFontButton;
import com.samsung.smartview.ui.miniplayer.MiniPlayerFragment;
import com.samsung.smartview.ui.multimedia.activity.MultiMediaActivity;
import com.samsung.smartview.ui.multimedia.activity.MusicFragment;
import com.samsung.smartview.ui.multimedia.adapter.MultiMediaBaseAdapterInterface;
import com.samsung.smartview.ui.multimedia.adapter.MultiMediaListAdapter;
import com.samsung.smartview.ui.multimedia.controller.queue.MultiMediaQueue;
import com.samsung.smartview.ui.multimedia.controller.queue.MultiMediaQueueTimer;
import com.samsung.smartview.ui.multimedia.controller.upnp.MultiMediaTVListener;
import com.samsung.smartview.ui.multimedia.ui.MultiMediaUi;
import com.samsung.smartview.ui.multimedia.ui.SelectionMode;
import com.samsung.smartview.ui.multimedia.util.MultiMediaUtil;
import com.samsung.smartview.util.AnimationUtils;
import com.samsung.smartview.util.CompatibilityUtils;
import com.samsung.smartview.util.ResourceUtils;
import com.samsung.smartviewad.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * One instance both draws the rows and receives the playback and queue callbacks overridden below,
 * so all of them share the fields of this adapter.
 */
public class ArtistListAdapter extends MultiMediaListAdapter<Media> implements MultiMediaBaseAdapterInterface {

	public static final String CLASS_NAME = ArtistListAdapter.class.getName();
	private static final Logger logger = Logger.getLogger(CLASS_NAME);
	/**
	 * Size used to decode cover art and to size each padding cell; chosen once, when the class
	 * loads, by device type.
	 */
	protected static final int THUMB_WIDTH = CompatibilityUtils.isPhone() ? ResourceUtils
			.getDimension(R.dimen.dimen_98dp_w) : ResourceUtils
			.getDimension(R.dimen.dimen_80dp_w);

	protected static final int THUMB_HEIGHT = CompatibilityUtils.isPhone() ? ResourceUtils
			.getDimension(R.dimen.dimen_98dp_h) : ResourceUtils
			.getDimension(R.dimen.dimen_80dp_h);

	/**
	 * Heights of the trailing margin cell: the normal value applies when the local queue is empty
	 * and edit mode is off (zero on phones), the other value otherwise; see setMarginBottom.
	 */
	private static final int MARGIN_BOTTOM_NORMAL = CompatibilityUtils
			.isPhone() ? 0 : ResourceUtils
			.getDimension(R.dimen.dimen_30dp_h);

	private static final int MARGIN_BOTTOM = CompatibilityUtils.isPhone() ? ResourceUtils
			.getDimension(R.dimen.dimen_85dp_h) : ResourceUtils
			.getDimension(R.dimen.dimen_110dp_h);

	/**
	 * Heights of the seek bar's container while idle and while the user drags the thumb;
	 * changeSeekBar switches between them.
	 */
	private static final int SEEK_BAR_HEIGHT_NORMAL = CompatibilityUtils
			.isPhone() ? ResourceUtils.getDimension(R.dimen.dimen_15dp_h)
			: ResourceUtils.getDimension(R.dimen.dimen_24dp_h);

	private static final int SEEK_BAR_HEIGHT_PRESSED = CompatibilityUtils
			.isPhone() ? ResourceUtils.getDimension(R.dimen.dimen_22dp_h)
			: ResourceUtils.getDimension(R.dimen.dimen_27dp_h);

	/**
	 * View types from getItemViewType: a data item, a padding cell filling the last grid row, and
	 * the single trailing margin cell. getView also compares the superclass's type with 0 and 1,
	 * casting type 0 rows to Music and type 1 rows to Album.
	 */
	private static final int ITEM_TYPE_NORMAL = 0;
	private static final int ITEM_TYPE_NORMAL_DUMMY = 1;
	private static final int ITEM_TYPE_MARGIN_BOTTOM = 2;
	private static final int ITEM_COUNT = 3;

	private List<Music> songs = new ArrayList<Music>();

	/**
	 * Adapter position of the row drawn as now playing, or -1 before any. TV callbacks subtract
	 * the grid's first visible position from it to reach the on-screen child.
	 */
	private int nowPlayingItemIndex = -1;

	/**
	 * Grid columns, fixed at construction: 1 on phones, otherwise 3 in portrait and 5 in
	 * landscape. getCount pads the data to a multiple of it.
	 */
	private final int COLUMN_SIZE;

	private final int mStartPosition = 0;
	/**
	 * Last known playback times in milliseconds and the seek bar progress. They are written by
	 * updateProgress and by a row click, and read back whenever a now-playing row is rebound.
	 */
	private long totalDuration;
	private long currentDuration;
	private int progress;

	/**
	 * No code here assigns it, so it holds 0, and a row click copies that 0 into progress and both
	 * durations.
	 */
	private int mStart;

	/**
	 * Zero clock value: a duration that normalises to it marks a song unsupported, and it is the
	 * reset text of the current time.
	 */
	private static final String START_TIME = "00:00:00";
	/**
	 * Albums keyed by the id of the header item; loadImage looks up cover art here.
	 */
	private final Map<String, Album> albumsMap;

	/**
	 * While true, updateProgress ignores TV progress, so a drag on the seek bar or a pause from
	 * the TV is not overwritten.
	 */
	private boolean isProgressFrozen;
	/**
	 * Selects the tall or the normal height for the trailing margin cell; recomputed by
	 * setMarginBottom.
	 */
	private boolean mMarginBottom;
	private MultiMediaService mmService;
	private MusicListAdapter.ListNowPlayingItemClickListener listNPClickListener;
	private MultiMediaUi ui;
	/**
	 * Bound to the looper of the constructing thread; runs the delayed loading arrow posted by a
	 * row click.
	 */
	private Handler mHandler;
	/**
	 * Holder of the row whose delayed loading arrow was posted last.
	 */
	private ViewHolder arrowHolder;
	/**
	 * Current select-all state; onSubActionBarStateChanged toggles away from it.
	 */
	private SelectionMode mSelection;

	private MultiMediaQueueManager queueManager;

	private MultiMediaQueueTimer queueTimer;

	/**
	 * Requires the activity to be a MultiMediaActivity and the named services to be registered,
	 * since both are cast without checks. The UI and queue manager are fetched before
	 * setMarginBottom and checkSelectState, which read them.
	 */
	public ArtistListAdapter(Activity activity,
			ListSelectionListener<Media> listener,
			MusicListAdapter.ListNowPlayingItemClickListener listNPClickListener,
			List<Music> songs) {
		super(activity, listener);
		// Orientation is read only here, so a later rotation does not change this instance's
		// column count.
		COLUMN_SIZE = CompatibilityUtils.isPhone() ? 1
				: ResourceUtils.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 3
						: 5;
		this.albumsMap = MusicUtil.getMapWithMusicAlbums(activity
				.getContentResolver());
		this.mmService = (MultiMediaService) activity
				.getApplication()
				.getSystemService(
						"com.samsung.companion.MULTI_MEDIA_SERVICE");
		this.listNPClickListener = listNPClickListener;
		ui = ((MultiMediaActivity) activity).getController().getUI();
		TwonkyService twonkyService = (TwonkyService) activity
				.getSystemService("com.samsung.companion.TWONKY_CONTROLLER");
		this.queueManager = twonkyService.getQueueManager();
		queueTimer = (MultiMediaQueueTimer) activity
				.getApplication()
				.getSystemService(
						"com.samsung.companion.MULTI_MEDIA_QUEUE_TIMER");
		mHandler = new Handler();
		setMarginBottom();
		this.songs = songs;
		MultiMediaUtil.parseSongsByAlbumsHeaders(songs, this);
		// In edit mode the select-all label has to match the queue from the first draw.
		if (ui.isEditModeEnabled()) {
			checkSelectState();
		}
	}

	/**
	 * Inflates a new view for each song, header, padding and margin cell rather than reusing
	 * convertView, so each bind starts from the layout defaults. The first switch builds the view
	 * and its holder; the second fills them.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		// The superclass type tells song rows from album header rows within the data, while this
		// class's own type only separates data, padding and margin cells.
		final int listItemType = super.getItemViewType(position);
		final ViewHolder holder = new ViewHolder();

		switch (getItemViewType(position)) {
		case ITEM_TYPE_NORMAL:
			switch (listItemType) {
			case ITEM_TYPE_NORMAL:
				rowView = inflater
						.inflate(
								R.layout.multimedia_data_music_artist_list_item,
								null);
				holder.setRowLayout((RelativeLayout) rowView
						.findViewById(R.id.music_artist_list_row_normal));
				holder.setTitle((TextView) rowView.findViewById(R.id.music_title));
				holder.setArtist((TextView) rowView.findViewById(R.id.music_index));
				holder.setUploadArrow((ImageView) rowView.findViewById(R.id.artist_music_item_upload_arrow));
				holder.setUnSupported((ImageView) rowView
						.findViewById(R.id.music_unsupported));
				holder.setUnSupportedBackGround(rowView.findViewById(R.id.music_unsupported_background));

				holder.setMultiSelect((RelativeLayout) rowView
						.findViewById(R.id.artist_music_list_item_multi_select));
				holder.setImageDim(rowView.findViewById(R.id.image_dim));
				holder.setRowPlayingLayout((RelativeLayout) rowView
						.findViewById(R.id.artist_music_list_row_playing));
				holder.setTitlePlaying((TextView) rowView
						.findViewById(R.id.artist_music_title_playing));

				holder.setSeekBar((SeekBar) rowView
						.findViewById(R.id.artist_music_progress));

				holder.setCurrentDuration((TextView) rowView
						.findViewById(R.id.artist_music_item_current_duration));

				holder.setTotalDuration((TextView) rowView
						.findViewById(R.id.artist_music_item_total_duration));
				holder.setPlayButton((RegularFontButton) rowView
						.findViewById(R.id.artist_now_playing_music_play_btn));

				holder.setPauseButton((RegularFontButton) rowView
						.findViewById(R.id.artist_now_playing_music_pause_btn));

				holder.setShareIcon((ImageView) rowView
						.findViewById(R.id.artist_music_item_share_icon));

				holder.setDataContainer(rowView
						.findViewById(R.id.multimedia_data_music_artist_list_item));

				holder.setSelectCheckIconNormal((ImageView) rowView
						.findViewById(R.id.select_check_icon_nor));

				holder.setPlayPauseContainer((RelativeLayout) rowView
						.findViewById(R.id.artist_list_row_playing_content));
				rowView.setTag(holder);
				break;
			case ITEM_TYPE_NORMAL_DUMMY:
				rowView = inflater.inflate(
						R.layout.multimedia_music_list_item, parent, false);
				holder.setHeaderTxt1((TextView) rowView
						.findViewById(R.id.multi_media_list_music_item_txt1));
				holder.setHeaderTxt2((TextView) rowView
						.findViewById(R.id.multi_media_list_music_item_txt2));
				holder.setHeaderTxt3((TextView) rowView
						.findViewById(R.id.multi_media_list_music_item_txt3));

				holder.getHeaderTxt3().setVisibility(View.VISIBLE);

				holder.setHeaderImg((ImageView) rowView
						.findViewById(R.id.multi_media_grid_item_thumb));
				holder.getHeaderImg().setScaleType(ImageView.ScaleType.FIT_CENTER);
				// Placeholder cover until loadImage's Picasso request fills the image.
				holder.getHeaderImg().setImageDrawable(thumb);
				rowView.setTag(holder);
				// Header rows take no clicks or focus.
				rowView.setClickable(false);
				rowView.setFocusable(false);
				break;
			}
			break;

		case ITEM_TYPE_NORMAL_DUMMY:
			rowView = new View(activity);
			break;

		case ITEM_TYPE_MARGIN_BOTTOM:
			rowView = new View(activity);
			break;
		}

		switch (getItemViewType(position)) {
		case ITEM_TYPE_NORMAL:
			final Media item = getItem(position);
			switch (listItemType) {
			case ITEM_TYPE_NORMAL:
				// A size of "0" marks an empty file; a missing item or size counts as not empty.
				boolean isSizeEmpty = getItem(position) != null
						&& getItem(position).getSize() != null ? getItem(
						position).getSize().equalsIgnoreCase("0") : false;
				// A missing duration, or one that getDuration normalises to 00:00:00, counts as
				// empty. Either flag marks the row unsupported below.
				boolean isDurationEmpty = getItem(position) != null
						&& getItem(position).getDuration() != null ? getDuration(
						getItem(position).getDuration().toString())
						.equalsIgnoreCase(START_TIME) : true;
				holder.getTitle().setText(((Music) item).getTitle());
				// The index text is the raw adapter position, which also counts album header
				// items.
				holder.getArtist().setText(Integer.toString(position));
				holder.getTitlePlaying().setText(((Music) item).getTitle());
				holder.getArtist().setTextColor(activity.getResources().getColor(R.color.COLOR_BLACK));
				holder.getTitle().setTextColor(activity.getResources().getColor(R.color.COLOR_BLACK));
				
				// The expanded row is used only when the queue's now-playing item is audio in push
				// mode, edit mode is off and its id equals this song's. The TV render state then
				// chooses between the expanded row and a plain row without index.
				Music nowPlayingItem = getNowPlayingMusicItem();
				QueueItem.PlayMode playMode = getNowPlayingItemPlayMode();
				MultiMediaTVListener.TVRenderListener.TVRenderState tvState = queueTimer.getTvMediaListener().getRenderListener().getState();
				if (nowPlayingItem != null && playMode != null
						&& playMode == QueueItem.PlayMode.PUSH_MODE &&!ui.isEditModeEnabled() && item.getId().equals(nowPlayingItem.getId())) {
					logger.info(CLASS_NAME + " tvState "+tvState);
					// Only the rendered state records this position as the now-playing index. A
					// state other than the two handled leaves the row in its layout defaults.
					if (tvState == MultiMediaTVListener.TVRenderListener.TVRenderState.RENDERED_STATE) {
						nowPlayingItemIndex = position;
						showNowPlayingMusicItemView(holder, item);
					} else if (tvState == MultiMediaTVListener.TVRenderListener.TVRenderState.NEXT_STARTED_STATE) {
						holder.getRowLayout().setVisibility(View.VISIBLE);
						holder.getArtist().setVisibility(View.GONE);
						holder.getRowPlayingLayout().setVisibility(View.GONE);
					}
				} else {
					holder.getRowLayout().setVisibility(View.VISIBLE);
					// Binding the row that a click posted the delayed loading arrow for, now
					// showing another song, cancels that arrow.
					if (holder == arrowHolder) {
						mHandler.removeCallbacksAndMessages(null);
					}
					holder.getUploadArrow().clearAnimation();
					holder.getUploadArrow().setVisibility(View.GONE);
					holder.getArtist().setVisibility(View.VISIBLE);
					holder.getRowPlayingLayout().setVisibility(View.GONE);
				}
				// The click listener is set first and then cleared for unsupported songs, which
				// also lose any long-click handler.
				holder.getRowLayout().setOnClickListener(
						new ArtistMusicListItemClickListener(holder, (Music) item,
								position));
				if (isSizeEmpty || isDurationEmpty) {
					holder.getRowLayout().setOnClickListener(null);
					holder.getRowLayout().setOnLongClickListener(null);
					holder.getUnSupported().setVisibility(View.VISIBLE);
					holder.getUnSupportedBackGround().setVisibility(View.VISIBLE);
					if (ui.isEditModeEnabled()) {
						holder.getSelectCheckIconNormal().setVisibility(View.GONE);
					}
				} else {
					holder.getUnSupported().setVisibility(View.GONE);
					holder.getUnSupportedBackGround().setVisibility(View.GONE);
					if (!ui.isEditModeEnabled()) {
						holder.getImageDim().setVisibility(View.GONE);
						holder.getSelectCheckIconNormal().setVisibility(View.GONE);
					} else {
						// A song already in the local queue is drawn as selected, dimmed and
						// checked with blue text; any other song shows an empty check.
						if (queueManager
								.willBeDuplicateLocalItem(getItem(position))) {
							holder.getImageDim().setVisibility(View.VISIBLE);
							holder.getSelectCheckIconNormal().setVisibility(
									View.VISIBLE);
							holder.getSelectCheckIconNormal()
									.setImageDrawable(
											CompatibilityUtils.isPhone() ? ResourceUtils
													.getDrawable(R.drawable.sv_cm_multi_sel_03)
													: ResourceUtils
															.getDrawable(R.drawable.sv_multi_m_check_sel));
							holder.getArtist().setTextColor(activity.getResources().getColor(R.color.COLOR_2E7ED0));
							holder.getTitle().setTextColor(activity.getResources().getColor(R.color.COLOR_2E7ED0));
						} else {
							holder.getSelectCheckIconNormal().setVisibility(
									View.VISIBLE);
							holder.getSelectCheckIconNormal()
							.setImageDrawable(
									CompatibilityUtils.isPhone() ? ResourceUtils
											.getDrawable(R.drawable.sv_cm_multi_unsel_03)
											: ResourceUtils
													.getDrawable(R.drawable.sv_multi_m_check_nor));
							holder.getImageDim().setVisibility(View.GONE);
						}
					}
				}
				// Kept so that updateProgress can match this row to the now-playing song by path.
				holder.setPath(item.getPath());
				break;

			case ITEM_TYPE_NORMAL_DUMMY:
				holder.setId(item.getId());
				holder.getHeaderTxt1().setText(item.getName());
				// Phones show artist and song count as separate lines; other devices join them
				// into one line with bold labels built from HTML.
				if (CompatibilityUtils.isPhone()) {
					holder.getHeaderTxt2().setText(
							((Album) item).getArtist());
					holder.getHeaderTxt3().setText(((Album) item).getSongs());
				} else {
					holder.getHeaderTxt2().setText(
							Html.fromHtml("<b>"
									+ ResourceUtils
											.getString(R.string.COM_TV_SID_ARTIST)
									+ "</b> " + ((Album) item).getArtist()
									+ " / " + "<b>"
									+ ResourceUtils
											.getString(R.string.COM_TV_SID_SONGS)
									+ "</b> " + ((Album) item).getSongs()));
				}
				// Reset to the placeholder before loading, so a header without art keeps it.
				holder.getHeaderImg().setImageDrawable(thumb);
				loadImage(holder, position);
				break;
			}
			break;

		case ITEM_TYPE_NORMAL_DUMMY:
			// Padding cells only fill the remaining columns of the last row; they take the
			// thumbnail size and show nothing.
			rowView.setLayoutParams(new AbsListView.LayoutParams(THUMB_WIDTH,
					THUMB_HEIGHT));

			/* Remove click listener, to avoid click to the Ghost View */
			rowView.setOnClickListener(null);
			break;

		case ITEM_TYPE_MARGIN_BOTTOM:
			// Width -1 is MATCH_PARENT; the height follows mMarginBottom.
			if (mMarginBottom) {
				rowView.setLayoutParams(new AbsListView.LayoutParams(-1,
						MARGIN_BOTTOM));
			} else {
				rowView.setLayoutParams(new AbsListView.LayoutParams(-1,
						MARGIN_BOTTOM_NORMAL));
			}

			/* Remove click listener, to avoid click to the Ghost View */
			rowView.setOnClickListener(null);
			break;
		}
		return rowView;
	}

	/**
	 * Play mode of the queue's now-playing item, or null when there is none.
	 */
	private QueueItem.PlayMode getNowPlayingItemPlayMode() {
		QueueItem nowPlayingItem = mmService.getQueueManager()
				.getNowPlayingItem();
		return nowPlayingItem != null ? nowPlayingItem.getPlayMode() : null;
	}

	public int getNowPlayingItemIndex() {
		return nowPlayingItemIndex;
	}

	public void setNowPlayingItemIndex(int index) {
		this.nowPlayingItemIndex = index;
	}

	@Override
	protected Drawable initThumb() {
		return ResourceUtils.getDrawable(R.drawable.sv_multi_nocontent_m01);
	}

	/**
	 * Requests nothing when the header has no album entry or an empty art path, so the placeholder
	 * set by getView stays. When checkImageRotation reports the image as vertical, width and
	 * height are swapped before Picasso resizes and centre-crops the file.
	 */
	@Override
	protected void loadImage(ViewHolder holder, int position) {
		Album album = albumsMap.get(getItem(position).getId());

		if (album != null && album.getArt() != null && !album.getArt().isEmpty()) {
			int orientationWidth = THUMB_WIDTH;
			int orientationHeight = THUMB_HEIGHT;
			boolean isVertical = MultiMediaUtil.checkImageRotation(album.getArt());
			if(isVertical) {
				orientationWidth = THUMB_HEIGHT;
				orientationHeight = THUMB_WIDTH;
			}

			Picasso.with(activity)
					.load(new File(album.getArt()))
					.placeholder(thumb)
					.resize(orientationWidth,
							orientationHeight).centerCrop()
					.into(holder.getHeaderImg());
		}
	}

	/**
	 * Returns the now-playing media only when its type is AUDIO, otherwise null, so a pushed video
	 * or image never marks a song row as playing.
	 */
	public Music getNowPlayingMusicItem() {
		QueueItem nowPlayingItem = mmService.getQueueManager()
				.getNowPlayingItem();
		return (nowPlayingItem != null && nowPlayingItem.getType() == MediaType.AUDIO) ? ((Music) nowPlayingItem
				.getMedia()) : null;
	}

	/**
	 * Switches a bound row to its expanded form and wires play, pause and share to
	 * MusicPlayerClickListener. Times and seek position come from the fields last set by
	 * updateProgress or a click, so a rebind restores them. The play state is requested
	 * asynchronously, and the callback only shows the play button when playback is stopped.
	 */
	public void showNowPlayingMusicItemView(final ViewHolder holder, Media item) {
		holder.getRowLayout().setVisibility(View.GONE);
		holder.getImageDim().setVisibility(View.GONE);
		holder.getRowPlayingLayout().setVisibility(View.VISIBLE);
		mmService.isMediaPlaying(new MultiMediaControlHandler<Boolean>() {
			@Override
			public void onResult(Boolean playing) {
				showPlayButton(holder, playing);
			}
			
	        private void showPlayButton(ViewHolder holder, Boolean playing) {
	            if (!playing) {
	            	holder.getPlayButton().setVisibility(View.VISIBLE);
	            	holder.getPauseButton().setVisibility(View.GONE);
	            }
	        }
		});

		holder.getPlayButton().setOnClickListener(
				new MusicPlayerClickListener(holder, (Music) item, MusicListAdapter.ClickAction.ACTION_PLAY));
		holder.getPauseButton().setOnClickListener(
				new MusicPlayerClickListener(holder, (Music) item, MusicListAdapter.ClickAction.ACTION_PAUSE));
		holder.getShareIcon().setOnClickListener(
				new MusicPlayerClickListener(holder, (Music) item, MusicListAdapter.ClickAction.ACTION_SHARE));
		
		holder.getCurrentDuration().setText(MultiMediaUtil.millisIntoDurationString(currentDuration));
		holder.getTotalDuration().setText(MultiMediaUtil.millisIntoDurationString(totalDuration));
		
		holder.getSeekBar().setProgress(progress);
		// Each bind attaches a new seek listener tied to this holder.
		holder.getSeekBar().setOnSeekBarChangeListener(new MediaSeekBar(holder));
	}

	/**
	 * Returns the previous now-playing row, if on screen, to its plain form, assuming pager page 2
	 * is a MusicFragment. A row scrolled off screen gives an out-of-range child index, for which
	 * getChildAt returns null.
	 */
	private void resetNormalMusicListItemView() {
		GridView songsList = ((MusicFragment) ui.getPagerAdapter().getItem(2))
				.getMusicGrid();
		if (songsList != null) {
			int relativeFirstVisiblePosition = songsList.getFirstVisiblePosition();
			View rowView = songsList.getChildAt(getNowPlayingItemIndex()
					- relativeFirstVisiblePosition);
			if (rowView != null) {
				ViewHolder holder = (ViewHolder) rowView.getTag();
				if (holder != null) {
					showNormalMusicListItemView(holder);
				}
			}
		}
	}

	/**
	 * Collapses a row and resets its seek bar and current time; the total time text is left as it
	 * is.
	 */
	public void showNormalMusicListItemView(ViewHolder holder) {
		holder.getRowLayout().setVisibility(View.VISIBLE);
		holder.getRowPlayingLayout().setVisibility(View.GONE);
		holder.getUploadArrow().setVisibility(View.GONE);
		holder.getSeekBar().setProgress(0);
		holder.getCurrentDuration().setText(START_TIME);
	}

	/**
	 * Holds back TV progress while the user drags, then seeks the TV to the released position.
	 */
	private class MediaSeekBar implements SeekBar.OnSeekBarChangeListener {
		ViewHolder holder;

		public MediaSeekBar(ViewHolder holder) {
			this.holder = holder;
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// When progress is already frozen, for example after a pause from the TV, the bar is
			// not enlarged. On phones the play/pause container height is set to 50 scaled pixels.
			if (!isProgressFrozen) {
				changeSeekBar(seekBar, SEEK_BAR_HEIGHT_PRESSED);
				isProgressFrozen = true;

				if (CompatibilityUtils.isPhone()) {
					RelativeLayout.LayoutParams titlePlayingParams = (RelativeLayout.LayoutParams) holder
							.getPlayPauseContainer().getLayoutParams();
					titlePlayingParams.height = (int) (50 * ResourceUtils
							.pixelRatio());
					holder.getPlayPauseContainer().invalidate();
				}
			}

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			changeSeekBar(seekBar, SEEK_BAR_HEIGHT_NORMAL);
			// The now-playing item must exist; its media duration may be a decimal integer string
			// or a clock-style value. The seek bar progress is turned back into milliseconds with
			// that duration.
			String durationText = mmService.getQueueManager()
					.getNowPlayingItem().getMedia().getDuration();
			// For example "03:25" becomes "00:03:25" before conversion, while "205000" is taken
			// directly as milliseconds.
			int duration = durationText.contains(":") ? MultiMediaUtil
					.millisFromDurationString(getDuration(durationText))
					: Integer.parseInt(durationText);
			final long durationInMilis = MultiMediaUtil
					.millisDurationFromProgress(seekBar.getProgress(),
							duration);
			// The seek is requested before unfreezing, so TV progress resumes only after it.
			mmService.seekItem(null, durationInMilis);
			unfreezeProgress();

			if (CompatibilityUtils.isPhone()) {
				RelativeLayout.LayoutParams titlePlayingParams = (RelativeLayout.LayoutParams) holder
						.getPlayPauseContainer().getLayoutParams();
				titlePlayingParams.height = (int) (56 * ResourceUtils
						.pixelRatio());
				holder.getPlayPauseContainer().invalidate();
			}

		}

	}

	/**
	 * A tap on a song row starts that song outside edit mode; in edit mode it adds the song to the
	 * local queue or removes it.
	 */
	protected final class ArtistMusicListItemClickListener implements
	View.OnClickListener {
		private final Music item;
		ViewHolder holder;
		int position;

		ArtistMusicListItemClickListener(ViewHolder holder,
				Music item, int position) {
			this.item = item;
			this.holder = holder;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if (!ui.isEditModeEnabled()) {
				// Progress and times are zeroed before onSelected, so the newly expanded row
				// starts from zero instead of the previous song's values.
				progress = mStart;
				currentDuration = mStart;
				totalDuration = mStart;
				AnimationUtils.animateScaleDown(holder.getRowLayout());
				holder.getArtist().setTextColor(activity.getResources().getColor(R.color.COLOR_2E7ED0));
				holder.getTitle().setTextColor(activity.getResources().getColor(R.color.COLOR_2E7ED0));
				// Only one loading arrow is pending at a time: earlier posts are removed, and
				// arrowHolder records this row. After 600 ms the row shows the spinning arrow, a
				// dim and greyed text; onMediaSendError and onBadMediaHandleBroadcast cancel it.
				mHandler.removeCallbacksAndMessages(null);
				arrowHolder = holder;
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						holder.getUploadArrow().setVisibility(View.VISIBLE);
						holder.getUploadArrow().setAnimation(
								android.view.animation.AnimationUtils.loadAnimation(activity, R.anim.animation_loading));
						holder.getImageDim().setVisibility(View.VISIBLE);
						holder.getArtist().setTextColor(activity.getResources().getColor(R.color.COLOR_80000000));
						holder.getTitle().setTextColor(activity.getResources().getColor(R.color.COLOR_40_000000));
					}
				}, 600);
				ArtistListAdapter.this.selectionListener.onSelected(item);
				// Order matters: the old row is reset while nowPlayingItemIndex still points at
				// it, and only then does the index move to this position.
				resetNormalMusicListItemView();
				setNowPlayingItemIndex(position);
			} else {
				// A song already queued is deleted and REMOVE sent; otherwise a QUEUE_MODE item
				// keyed by the current time in milliseconds is added and ADD sent.
				if (queueManager.willBeDuplicateLocalItem(getItem(position))) {
					holder.getArtist().setTextColor(activity.getResources().getColor(R.color.COLOR_BLACK));
					holder.getTitle().setTextColor(activity.getResources().getColor(R.color.COLOR_BLACK));
					holder.getTitle().invalidate();
					holder.getArtist().invalidate();
					queueManager
							.deleteItemFromLocalList(data
									.get(position));

					ui.performAction(MiniPlayerFragment.Action.REMOVE);

				} else {
					holder.getArtist().setTextColor(activity.getResources().getColor(R.color.COLOR_2E7ED0));
					holder.getTitle().setTextColor(activity.getResources().getColor(R.color.COLOR_2E7ED0));
					holder.getTitle().invalidate();
					holder.getArtist().invalidate();
					queueManager
							.addLocalItem(new QueueItem(data
									.get(position), Long
									.toString(Calendar.getInstance()
											.getTimeInMillis()),
									QueueItem.PlayMode.QUEUE_MODE));
					 ui.performAction(MiniPlayerFragment.Action.ADD);

				}
				// The select-all label and every row's check mark are refreshed after the change.
				checkSelectState();
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * Swaps the play and pause buttons locally before calling listNPClickListener, so the row
	 * reflects the tap at once.
	 */
	class MusicPlayerClickListener implements View.OnClickListener {
		int position;
		ViewHolder holder;
		MusicListAdapter.ClickAction action;

		MusicPlayerClickListener(ViewHolder holder, Music item,
				MusicListAdapter.ClickAction action) {
			this.holder = holder;
			this.action = action;
		}

		@Override
		public void onClick(View v) {
			switch (action) {
			case ACTION_PAUSE:
				holder.getPauseButton().setVisibility(View.GONE);
				holder.getPlayButton().setVisibility(View.VISIBLE);
				listNPClickListener.onPauseButtonClick();
				break;
			case ACTION_PLAY:
				holder.getPlayButton().setVisibility(View.GONE);
				holder.getPauseButton().setVisibility(View.VISIBLE);
				listNPClickListener.onPlayButtonClick();
				break;
			case ACTION_SHARE:
				listNPClickListener.onShareButtonClick();
				// Sharing collapses the expanded row back to its plain form.
				showNormalMusicListItemView(holder);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Sets mSelection and the select-all label from how many eligible songs are in the local audio
	 * queue. A song is eligible when it is a Music item with a path and a size other than "0", and
	 * it is matched to the queue by path.
	 */
	public void checkSelectState() {
		int musicItemsCount = 0;
		int duplicateCount = 0;
		int i;
		// Retrieve local audio queue items
		List<String> pathArray = new ArrayList<String>();
		for (i = 0; i < queueManager.getLocalAudioItems().size(); i++) {
			pathArray.add(queueManager.getLocalAudioItems().get(i).getMedia()
					.getPath());
		}
		// Count the current audio items which are in the local queue and
		// don't have 0 byte
		for (i = 0; i < data.size(); i++) {
			// Counting stops at the first eligible song not in the queue once a match has been
			// found, so only the first unbroken run of queued songs is counted. With eligible
			// songs A queued, B not and C queued, duplicateCount ends at 1 while musicItemsCount
			// is 3, which gives multi-select.
			if (data.get(i) instanceof Music
					&& data.get(i).getPath() != null
					&& (data.get(i).getSize() == null || !data.get(i).getSize().equalsIgnoreCase("0"))) {
				if (pathArray.contains(data.get(i).getPath())) {
					duplicateCount++;
				} else if (duplicateCount > 0) {
					break;
				}
			}
		}
		// Count the number of all audio items inside current adapter excluding
		// items which have 0 byte
		for (i = 0; i < data.size(); i++) {
			if (data.get(i) instanceof Music
					&& data.get(i).getPath() != null
					&& (data.get(i).getSize() == null || !data.get(i).getSize().equalsIgnoreCase("0"))) {
				musicItemsCount++;
			}
		}
		// If number of selected items equal to number of all audio items, set
		// the mode to select all
		if (duplicateCount == musicItemsCount) {
			// With no eligible songs both counts are 0 and this first branch wins, so the label
			// offers deselect all.
			mSelection = SelectionMode.AUDIO_SELECT_ALL_MODE;
			ui.setSelecAllText(R.string.COM_SID_DESELECT_ALL_KR_CANCEL_ALL);

			// If number of selected items equal 0, set the mode to deselect all
		} else if (duplicateCount == 0) {
			mSelection = SelectionMode.AUDIO_DESELECT_ALL_MODE;
			ui.setSelecAllText(R.string.COM_SID_SELECT_ALL);

			// If number of selected item positive, set the mode to multi select
		} else {
			mSelection = SelectionMode.MULTI_SELECT_MODE;
			ui.setSelecAllText(R.string.COM_SID_SELECT_ALL);
		}
	}

	/**
	 * Does nothing while frozen, for a null holder or when nothing is playing. Only a row whose
	 * stored path equals the now-playing song's path in push mode is updated. The parsed times and
	 * progress go into fields so a later rebind shows the same position.
	 */
	public void updateProgress(ViewHolder holder, String realTime,
			String totalTime) {
		if (!isProgressFrozen && holder != null && getNowPlayingMusicItem() != null) {
			QueueItem.PlayMode playMode = getNowPlayingItemPlayMode();

			if (playMode != null
					&& playMode == QueueItem.PlayMode.PUSH_MODE
					&& holder.getPath() != null
					&& holder.getPath().equals(
							getNowPlayingMusicItem().getPath())) {
				holder.getCurrentDuration().setText(realTime);
				holder.getTotalDuration().setText(totalTime);
				this.currentDuration = MultiMediaUtil
						.millisFromDurationString(realTime);
				this.totalDuration = MultiMediaUtil
						.millisFromDurationString(totalTime);

				progress = MultiMediaUtil.progressFromMillisDuration(
						this.currentDuration, totalDuration);

				holder.getSeekBar().setProgress(progress);
			}
		}

	}

	/**
	 * Replaces the layout params of the seek bar's parent, so that parent must sit in a
	 * RelativeLayout. The bar stays full width, pinned to the bottom and to the right of
	 * list_image_playing; only its height changes.
	 */
	private void changeSeekBar(SeekBar seekBar, int barHeight) {
		View parent = (View) seekBar.getParent();
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, barHeight);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutParams.addRule(RelativeLayout.RIGHT_OF,
				R.id.list_image_playing);
		parent.setLayoutParams(layoutParams);
	}

	/**
	 * Public switches for the flag that updateProgress checks.
	 */
	public void freezeProgress() {
		isProgressFrozen = true;
	}

	public void unfreezeProgress() {
		isProgressFrozen = false;
	}

	/**
	 * Rendering changes decide which row is expanded, so the whole list is rebound and getView
	 * reads the TV state again.
	 */
	@Override
	public void onRenderingStarted() {
		notifyDataSetChanged();
	}

	@Override
	public void onRenderingFinished() {
		notifyDataSetChanged();
	}

	@Override
	public void onMediaPushBroadcast() {
	}

	/**
	 * Freezes progress and shows the play button on the now-playing row if it is visible. The row
	 * is found from nowPlayingItemIndex, and its tag must be a ViewHolder.
	 */
	@Override
	public void onPauseFromTV() {
		isProgressFrozen = true;
		GridView songsList = ((MusicFragment) ui.getPagerAdapter().getItem(2))
				.getMusicGrid();
		if (songsList != null) {
			int relativeFirstVisiblePosition = songsList.getFirstVisiblePosition();
			View rowView = songsList.getChildAt(getNowPlayingItemIndex()
					- relativeFirstVisiblePosition);
			if (rowView != null) {
				ViewHolder holder = (ViewHolder) rowView.getTag();
				holder.getPauseButton().setVisibility(View.GONE);
				holder.getPlayButton().setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Counterpart of onPauseFromTV: resumes progress updates and shows the pause button.
	 */
	@Override
	public void onPlayFromTV() {
		isProgressFrozen = false;
		GridView songsList = ((MusicFragment) ui.getPagerAdapter().getItem(2))
				.getMusicGrid();
		if (songsList != null) {
			int relativeFirstVisiblePosition = songsList.getFirstVisiblePosition();
			View rowView = songsList.getChildAt(getNowPlayingItemIndex()
					- relativeFirstVisiblePosition);
			if (rowView != null) {
				ViewHolder holder = (ViewHolder) rowView.getTag();
				holder.getPauseButton().setVisibility(View.VISIBLE);
				holder.getPlayButton().setVisibility(View.GONE);
			}
		}

	}

	@Override
	public void onOtherMediaPushBroadcast() {
		notifyDataSetChanged();
	}

	@Override
	public void onTVDMRExit() {
		notifyDataSetChanged();
	}

	@Override
	public void onQueueModeStartBroadcast() {
	}

	@Override
	public void onNextQueueItemPlay() {
	}

	/**
	 * Routes TV progress text to the visible now-playing row. An off-screen row gets nothing here
	 * and picks up the stored values on its next bind.
	 */
	@Override
	public void displayMediaProgress(String currentDuration, String totalDuration) {
		GridView songsList = ((MusicFragment) ui.getPagerAdapter().getItem(2))
				.getMusicGrid();
		if (songsList != null) {
			int relativeFirstVisiblePosition = songsList
					.getFirstVisiblePosition();
			View rowView = songsList.getChildAt(getNowPlayingItemIndex()
					- relativeFirstVisiblePosition);
			if (rowView != null) {
				ViewHolder holder = (ViewHolder) rowView.getTag();
				updateProgress(holder, currentDuration, totalDuration);
			}
		}

	}

	/**
	 * setMarginBottom runs before notifyDataSetChanged so the rebound margin cell gets its new
	 * height.
	 */
	@Override
	public void notifyAdapter() {
		checkSelectState();
		setMarginBottom();
		notifyDataSetChanged();
	}

	@Override
	public void onMediaSendError(int playMode, int errorNumber) {
		logger.info(CLASS_NAME+"onMediaSendError ");
		// Only play mode PUSH cancels pending row callbacks and rebinds the list.
		if (playMode == MultiMediaQueue.PUSH) {
			mHandler.removeCallbacksAndMessages(null);
			notifyDataSetChanged();
		}
	}

	@Override
	public void onImageRendered() {
	}

	@Override
	public void onBadMediaHandleBroadcast(int playMode) {
		logger.info(CLASS_NAME+" onBadMediaHandleBroadcast ");
		// Same handling as a send error: a push failure cancels the pending arrow and rebinds.
		if (playMode == MultiMediaQueue.PUSH) {
			mHandler.removeCallbacksAndMessages(null);
			notifyDataSetChanged();
		}
	}

	/**
	 * From select-all mode this switches to deselect-all. From any other mode, including
	 * multi-select or no mode yet, it switches to select-all, then applies the new mode to the
	 * queue and rebinds.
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
			// Adds every eligible song not yet queued as a QUEUE_MODE item keyed by the current
			// time in milliseconds; items with a null id or size "0" are skipped.
			for (Media media : data) {
				if (media instanceof Music
						&& media.getId() != null
						&& !queueManager.willBeDuplicateLocalItem(media)
						&& (media.getSize() == null || !media.getSize().equalsIgnoreCase("0"))) {
					queueManager
							.addLocalItem(new QueueItem(media, Long
									.toString(Calendar.getInstance()
											.getTimeInMillis()),
									QueueItem.PlayMode.QUEUE_MODE));
				}
			}
			ui.performAction(MiniPlayerFragment.Action.ADD_ALL);

		} else if (mSelection == SelectionMode.AUDIO_DESELECT_ALL_MODE) {
			// Deletion is requested for every data item, album headers included, without first
			// checking membership.
			for (Media media : data) {
				queueManager.deleteItemFromLocalList(media);
			}
			ui.performAction(MiniPlayerFragment.Action.REMOVE);

		} else if (mSelection == SelectionMode.MULTI_SELECT_MODE) {
			checkSelectState();

		}
		notifyDataSetChanged();

	}

	/**
	 * The tall margin is used whenever the local queue has items or edit mode is on; the normal
	 * margin only when both are false.
	 */
	private void setMarginBottom() {
		if (queueManager.getLocalItems().size() <= 0 && !ui.isEditModeEnabled()) {
			mMarginBottom = false;
		} else {
			mMarginBottom = true;
		}

	}

	/**
	 * Rounds the item count up to whole grid rows and adds the margin cell. For 7 items in 3
	 * columns, 7 / 3 gives 2 rows with remainder 1, so 3 rows, 9 cells and a count of 10. On
	 * phones the count is the data size plus one, and an empty list gives 0 with no margin cell.
	 */
	@Override
	public int getCount() {
		int dataSize = data.size();
		if (dataSize == 0) {
			return 0;
		}

		int remainder = dataSize % COLUMN_SIZE;
		int rowsCount = (dataSize / COLUMN_SIZE);

		if (remainder != 0) {
			rowsCount++;
		}

		// Full rows plus one bottom margin item
		return (rowsCount * COLUMN_SIZE) + 1;
	}

	/**
	 * Padding and margin positions return null; getView reads no item for those types.
	 */
	@Override
	public Media getItem(int position) {
		return position < data.size() ? data.get(position) : null;
	}

	/**
	 * With 7 items and a count of 10, positions 0 to 6 are data, 7 and 8 are padding, and 9 is the
	 * margin cell.
	 */
	@Override
	public int getItemViewType(int position) {
		return position < data.size() ? ITEM_TYPE_NORMAL
				: (position == (getCount() - 1)) ? ITEM_TYPE_MARGIN_BOTTOM
						: ITEM_TYPE_NORMAL_DUMMY;
	}

	@Override
	public int getViewTypeCount() {
		return ITEM_COUNT;
	}

	/**
	 * Normalises a duration to a clock string. A value with a colon whose length differs from
	 * 00:00:00 gets "00:" prefixed, so "03:25" becomes "00:03:25". A value without a colon is
	 * parsed as milliseconds and formatted by MultiMediaUtil, and throws NumberFormatException if
	 * it is not a number.
	 */
	private String getDuration(String duration) {
		if (duration.contains(":")) {
			if (duration.length() != START_TIME.length()) {
				duration = "00:" + duration;
			}
		} else {
			duration = MultiMediaUtil.millisIntoDurationString(Long
					.parseLong(duration));
		}
		return duration;
	}
}
