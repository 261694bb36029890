/*
 * Shows the tracks of one list section in a grid, one row per Music item, inside a parent
 * ArtistTabAdapter that tracks which section is playing and supplies the grid for section 0.
 * getView binds each row in one of three ways: an unsupported row for zero size or zero duration,
 * an edit-mode row whose check icon mirrors the local queue held by the Twonky queue manager, or
 * an ordinary row that becomes an inline player when it holds the now-playing audio track in push
 * mode and the TV reports it rendered. Tapping a row outside edit mode hands the track to the
 * selection listener and reveals a loading arrow after a delay. The MultiMediaBaseAdapterInterface
 * callbacks either rebind every row or reach the on-screen player row through nowPlayingItemIndex
 * to update play/pause and progress. The progress fields and isProgressFrozen are shared by these
 * paths, and a seek drag freezes progress so incoming times do not move the thumb until the seek
 * is sent.
 */
package com.samsung.smartview.ui.multimedia.baseadapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.samsung.smartview.multimedia.MultiMediaService;
import com.samsung.smartview.multimedia.control.MultiMediaControlHandler;
import com.samsung.smartview.multimedia.model.Media;
import com.samsung.smartview.multimedia.model.Music;
import com.samsung.smartview.multimedia.model.util.MediaType;
import com.samsung.smartview.multimedia.queue.MultiMediaQueueManager;
import com.samsung.smartview.multimedia.queue.model.QueueItem;
import com.samsung.smartview.multimedia.queue.model.QueueItem.PlayMode;
import com.samsung.smartview.service.twonky.TwonkyService;
import com.samsung.smartview.ui.components.view.RegularFontButton;
import com.samsung.smartview.ui.miniplayer.MiniPlayerFragment.Action;
import com.samsung.smartview.ui.multimedia.activity.MultiMediaActivity;
import com.samsung.smartview.ui.multimedia.adapter.MultiMediaBaseAdapterInterface;
import com.samsung.smartview.ui.multimedia.baseadapter.MusicListAdapter.ClickAction;
import com.samsung.smartview.ui.multimedia.controller.queue.MultiMediaQueue;
import com.samsung.smartview.ui.multimedia.controller.queue.MultiMediaQueueTimer;
import com.samsung.smartview.ui.multimedia.controller.upnp.MultiMediaTVListener;
import com.samsung.smartview.ui.multimedia.controller.upnp.MultiMediaTVListener.TVRenderListener.TVRenderState;
import com.samsung.smartview.ui.multimedia.ui.MultiMediaUi;
import com.samsung.smartview.ui.multimedia.ui.SelectionMode;
import com.samsung.smartview.ui.multimedia.util.MultiMediaUtil;
import com.samsung.smartview.util.AnimationUtils;
import com.samsung.smartview.util.CompatibilityUtils;
import com.samsung.smartview.util.ResourceUtils;
import com.samsung.smartviewad.R;

import java.util.Calendar;
import java.util.List;
import java.util.logging.Logger;

/**
 * An Adapter specifically designed for Music Artist Tabs
 * 
 */
public class SingleAlbumListAdapter<T extends Media> extends BaseAdapter implements MultiMediaBaseAdapterInterface {

	/**
	 * Serves both as the zero time written into a reset row and as the length template in
	 * getDuration: colon text whose length is not these 8 characters gets an "00:" prefix.
	 */
	private static final String START_TIME = "00:00:00";
        public static final String CLASS_NAME = SingleAlbumListAdapter.class.getName();

	/**
	 * Caches the views of one inflated row and is stored as the row's tag, so recycled rows skip
	 * findViewById; path records the bound track so updateProgress can tell whether a recycled row
	 * still shows the now-playing track.
	 */
	private final class ViewHolder {

		private RelativeLayout rowLayout;
		private TextView title;
		private TextView artist;
		private TextView time;
		private ImageView uploadArrow;
		private RelativeLayout rowPlayingLayout;
		private TextView titlePlaying;
		private SeekBar seekBar;
		private TextView currentDuration;
		private TextView totalDuration;
		private RegularFontButton playButton, pauseButton;
		private ImageView shareIcon;
		private String path;
		ImageView unsupported;
		View unsupported_background;
		int sequenceNumber;
		ImageView selectCheckIconNormal;
		View imageDim;
		View topBorder;

	}

	private static final Logger logger = Logger.getLogger(CLASS_NAME);
	private List<T> data;
	/**
	 * Adapter position of the row showing the player view, set when a row is tapped and when
	 * getView binds the rendered now-playing track; subtracting the grid's first visible position
	 * turns it into a child index. It starts at 0.
	 */
	private int nowPlayingItemIndex;
	private int mStart;
	/**
	 * While true, updateProgress drops incoming times; a seek drag or a pause from the TV sets it,
	 * and the end of the seek or a play from the TV clears it.
	 */
	private boolean isProgressFrozen;
	/**
	 * Last progress snapshot written by updateProgress, replayed by showNowPlayingMusicItemView so
	 * a rebound player row shows current values instead of blanks.
	 */
	private int progress;
	private long currentDuration;
	private long totalDuration;
	private MultiMediaService mmService;
	private ArtistTabAdapter.ListSelectionListener<Music> selectionListener;
	private ArtistTabAdapter.ListNowPlayingItemClickListener listNPClickListener;
	private Handler mHandler;
	/**
	 * Holder of the last tapped row, whose upload arrow a delayed runnable on mHandler will
	 * reveal; when getView rebinds that holder as an ordinary row, the pending runnable is
	 * cancelled.
	 */
	private ViewHolder arrowHolder;
	private LayoutInflater inflater;
	private int sequenceNumber;
	private Activity activity;
	/**
	 * Height of the seek bar's container at rest and while dragged, with phone and tablet
	 * dimensions; changeSeekBar swaps between them.
	 */
	private final static int SEEK_BAR_HEIGHT_NORMAL =
			(CompatibilityUtils.isPhone()) ? ResourceUtils.getDimension(R.dimen.dimen_15dp_h) : ResourceUtils
					.getDimension(R.dimen.dimen_24dp_w);
	private final static int SEEK_BAR_HEIGHT_PRESSED =
			(CompatibilityUtils.isPhone()) ? ResourceUtils.getDimension(R.dimen.dimen_22dp_h) : ResourceUtils
					.getDimension(R.dimen.dimen_27dp_w);

	/**
	 * Shared by every player row. A drag start enlarges the bar and freezes progress; a drag stop
	 * restores the height, converts the thumb position into a time within the now-playing track,
	 * asks the service to seek there, then unfreezes.
	 */
	private final OnSeekBarChangeListener progressListener = new OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

			changeSeekBar(seekBar, SEEK_BAR_HEIGHT_NORMAL);
			// The duration is whole milliseconds within int range, at most 2147483647 ms, about
			// 24.8 days, or a clock-style value.
			final String duration = mmService.getQueueManager().getNowPlayingItem().getMedia().getDuration();
			// Clock text is normalized and converted, e.g. "03:25" becomes "00:03:25" before
			// millisFromDurationString; plain digits such as "205000" are parsed directly as
			// milliseconds.
			final int totalDuration = duration.contains(":") ? MultiMediaUtil
					.millisFromDurationString(getDuration(duration)) : Integer.parseInt(duration);
			final long durationMillis =
					MultiMediaUtil.millisDurationFromProgress(seekBar.getProgress(), totalDuration);
			mmService.seekItem(null, durationMillis);
			unfreezeProgress();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

			// If progress was already frozen, for example by a pause from the TV, the bar is not
			// enlarged, yet the drag stop still resizes, seeks and unfreezes.
			if (!isProgressFrozen) {
				changeSeekBar(seekBar, SEEK_BAR_HEIGHT_PRESSED);
				isProgressFrozen = true;

			}
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			// nop
		}
	};

	/**
	 * mSelection stays null until setSelectionMode is called; onSubActionBarStateChanged treats
	 * null like any mode other than select-all.
	 */
	private MultiMediaUi ui;
	private MultiMediaQueueManager queueManager;
	private MultiMediaQueueTimer queueTimer;
	private GridView listView;
	private boolean mLastAdapter;
	private ArtistTabAdapter<Media> parentAdapter;
	private SelectionMode mSelection;

	/**
	 * The activity must be a MultiMediaActivity because of the cast. The local edit-mode queue
	 * comes from the Twonky service, while the now-playing item is always read through
	 * mmService.getQueueManager(). mHandler is tied to the looper of the thread that builds the
	 * adapter.
	 */
	public SingleAlbumListAdapter(final int sequenceNumber, final ArtistTabAdapter parentAdapter, final Activity activity, final List<T> data,
			final ArtistTabAdapter.ListSelectionListener<Music> listSelectionListener, final ArtistTabAdapter.ListNowPlayingItemClickListener listNPClickListener) {

		this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.parentAdapter = parentAdapter;
		this.data = data;
		this.sequenceNumber = sequenceNumber;
		this.activity = activity;
		this.mmService = (MultiMediaService) activity.getApplication().getSystemService(
				"com.samsung.companion.MULTI_MEDIA_SERVICE");
		this.ui = ((MultiMediaActivity) activity).getController().getUI();
		TwonkyService tws;
		tws =
				(TwonkyService) activity.getSystemService("com.samsung.companion.TWONKY_CONTROLLER");
		this.queueManager = tws.getQueueManager();
		this.queueTimer =
				(MultiMediaQueueTimer) activity.getApplication().getSystemService(
						"com.samsung.companion.MULTI_MEDIA_QUEUE_TIMER");
		this.selectionListener = listSelectionListener;
		this.listNPClickListener = listNPClickListener;
		this.mHandler = new Handler();
		// in edit mode, refresh the select state of the parent adapter
		if (ui.isEditModeEnabled()) {
			parentAdapter.checkSelectState();
		}
	}

	/**
	 * Grid used to find on-screen rows; the adapter with sequence number 0 ignores it and fetches
	 * its grid from the parent on each lookup instead.
	 */
	public void setList(GridView listView) {

		this.listView = listView;
	}

	@Override
	public int getCount() {

		return data.size();
	}

	@Override
	public Media getItem(int position) {

		return data.get(position);
	}

	@Override
	public long getItemId(int position) {

		// Positions double as ids, so ids are not stable if the list changes.
		return position;
	}

	/**
	 * Reuses the row's ViewHolder when possible, then works out whether the track is unsupported,
	 * picks the normal, player or next-started layout, and finally applies the unsupported or
	 * edit-mode overlay on top.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.multimedia_data_music_artist_list_item, null);
			holder.rowLayout =
					(RelativeLayout) convertView.findViewById(R.id.music_artist_list_row_normal);
			holder.title = (TextView) convertView.findViewById(R.id.music_title);
			holder.artist = (TextView) convertView.findViewById(R.id.music_index);
			holder.time = (TextView) convertView.findViewById(R.id.music_time);
			holder.uploadArrow =
					(ImageView) convertView.findViewById(R.id.artist_music_item_upload_arrow);
			holder.unsupported =
					(ImageView) convertView.findViewById(R.id.music_unsupported);
			holder.unsupported_background =
					convertView.findViewById(R.id.music_unsupported_background);
			holder.rowPlayingLayout =
					(RelativeLayout) convertView.findViewById(R.id.artist_music_list_row_playing);
			holder.titlePlaying =
					(TextView) convertView.findViewById(R.id.artist_music_title_playing);
			holder.seekBar =
					(SeekBar) convertView.findViewById(R.id.artist_music_progress);
			holder.currentDuration =
					(TextView) convertView.findViewById(R.id.artist_music_item_current_duration);
			holder.totalDuration =
					(TextView) convertView.findViewById(R.id.artist_music_item_total_duration);
			holder.playButton =
					(RegularFontButton) convertView.findViewById(R.id.artist_now_playing_music_play_btn);
			holder.pauseButton =
					(RegularFontButton) convertView.findViewById(R.id.artist_now_playing_music_pause_btn);
			holder.shareIcon =
					(ImageView) convertView.findViewById(R.id.artist_music_item_share_icon);
			holder.selectCheckIconNormal =
					(ImageView) convertView.findViewById(R.id.select_check_icon_nor);
			holder.imageDim =
					convertView.findViewById(R.id.image_dim);
			holder.topBorder =
					convertView.findViewById(R.id.item_top_border);

			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		// isEmptySize is true only for a size text of "0"; isEmptyTime starts true, so a track
		// with no duration is treated as unsupported. "00:00" pads to "00:00:00" and also counts
		// as empty.
		boolean isEmptySize = false;
		boolean isEmptyTime = true;

		if (getItem(position) != null && getItem(position).getSize() != null)
			isEmptySize = getItem(position).getSize().equalsIgnoreCase("0");
		if (getItem(position) != null && getItem(position).getDuration() != null)
			isEmptyTime = (getDuration(getItem(position).getDuration().toString())).equalsIgnoreCase(START_TIME);

		// Every item in data must be a Music, or this cast throws ClassCastException.
		Music item = (Music) getItem(position);
		holder.title.setText(item.getTitle());

		// The "artist" view holds the 1-based track number, e.g. position 0 shows "1".
		holder.artist.setText(Integer.toString(position + 1));
		// Recycled rows must have the border reset in both directions, since only the first row
		// shows it.
		if (position != 0) {
			holder.topBorder.setVisibility(View.GONE);
		}
		else {
			holder.topBorder.setVisibility(View.VISIBLE);
		}

		// A duration in whole milliseconds is formatted; colon text is shown as stored, and a
		// missing duration leaves the time empty.
		if (item.getDuration() != null && !item.getDuration().contains(":")) {
			// Text with no colon must be all digits, or Long.valueOf throws NumberFormatException.
			holder.time.setText(MultiMediaUtil.millisIntoDurationStringTab(Long.valueOf(item.getDuration())));
		}
		else {
			holder.time.setText(item.getDuration() != null ? item.getDuration() : "");
		}
		holder.titlePlaying.setText(item.getTitle());
		// Colors are reset to black on every bind because a recycled row may still carry the blue
		// edit-mode selection color.
		holder.artist.setTextColor(activity.getResources().getColor(R.color.COLOR_BLACK));
		holder.title.setTextColor(activity.getResources().getColor(R.color.COLOR_BLACK));

		// The player layout needs an audio now-playing item in push mode, edit mode off and a
		// matching id. RENDERED_STATE switches to the player view and records the index;
		// NEXT_STARTED_STATE shows a plain row without the track number; any other render state
		// leaves the row's visibilities as the recycled view had them.
		final Music nowPlayingItem = getNowPlayingMusicItem();
		final PlayMode playMode = getNowPlayingItemPlayMode();
		final TVRenderState tvState = queueTimer.getTvMediaListener().getRenderListener().getState();
		if (nowPlayingItem != null && playMode == PlayMode.PUSH_MODE && !ui.isEditModeEnabled()) {
                    if (item.getId().equals(nowPlayingItem.getId())) {
                        logger.info(CLASS_NAME + " tvState = " + tvState);
                        if (tvState == MultiMediaTVListener.TVRenderListener.TVRenderState.RENDERED_STATE) {
                                nowPlayingItemIndex = position;
                            showNowPlayingMusicItemView(holder, item);
                        }
                        else if (tvState == MultiMediaTVListener.TVRenderListener.TVRenderState.NEXT_STARTED_STATE) {
                                holder.rowLayout.setVisibility(View.VISIBLE);
                                holder.uploadArrow.clearAnimation();
				holder.uploadArrow.setVisibility(View.GONE);
				holder.artist.setVisibility(View.GONE);
				holder.rowPlayingLayout.setVisibility(View.GONE);
                        }
                    }
                    else {
                            holder.rowLayout.setVisibility(View.VISIBLE);
                            // removeCallbacksAndMessages(null) empties mHandler entirely,
                            // cancelling the delayed arrow reveal so it cannot appear on a row
                            // that now shows another track.
                            if (holder == arrowHolder) {
                                mHandler.removeCallbacksAndMessages(null);
                            }
				holder.uploadArrow.clearAnimation();
				holder.uploadArrow.setVisibility(View.GONE);
				holder.artist.setVisibility(View.VISIBLE);
				holder.rowPlayingLayout.setVisibility(View.GONE);
                    }
		}
		else {
			holder.rowLayout.setVisibility(View.VISIBLE);
			if (holder == arrowHolder) {
				mHandler.removeCallbacksAndMessages(null);
			}
			holder.uploadArrow.clearAnimation();
			holder.uploadArrow.setVisibility(View.GONE);
			holder.artist.setVisibility(View.VISIBLE);
			holder.rowPlayingLayout.setVisibility(View.GONE);
		}

		// Listeners are rebuilt on each bind so they capture the current holder, item and
		// position; unsupported rows then have them removed.
		holder.rowLayout.setOnClickListener(new ArtistMusicListItemClickListener(holder, item, position));
		holder.rowLayout.setOnLongClickListener(new ArtistMusicListItemLongClickListener(holder, item, position));

		// items with zero size or zero duration are shown as unsupported and are not clickable
		if (isEmptySize || isEmptyTime) {
			holder.rowLayout.setOnClickListener(null);
			holder.rowLayout.setOnLongClickListener(null);

			holder.time.setVisibility(View.GONE);
			holder.unsupported.setVisibility(View.VISIBLE);
			holder.unsupported_background.setVisibility(View.VISIBLE);

			holder.selectCheckIconNormal.setVisibility(View.GONE);
			holder.imageDim.setVisibility(View.GONE);
		}
		else {
			holder.unsupported.setVisibility(View.GONE);
			holder.unsupported_background.setVisibility(View.GONE);
			holder.time.setVisibility(View.VISIBLE);

			if (!ui.isEditModeEnabled()) {
				holder.selectCheckIconNormal.setVisibility(View.GONE);
				holder.imageDim.setVisibility(View.GONE);
				holder.time.setVisibility(View.VISIBLE);

			}
			else {

				// In edit mode the icon mirrors queue membership: an item already in the local
				// queue is dimmed, checked and tinted blue, otherwise it gets an empty check. The
				// time is hidden in both cases.
				if (queueManager.willBeDuplicateLocalItem(getItem(position))) {
					holder.imageDim.setVisibility(View.VISIBLE);
					holder.selectCheckIconNormal.setVisibility(View.VISIBLE);
					holder.selectCheckIconNormal
							.setImageDrawable((CompatibilityUtils.isPhone()) ? ResourceUtils
									.getDrawable(R.drawable.sv_cm_multi_sel_03) : ResourceUtils
									.getDrawable(R.drawable.sv_multi_m_check_sel));
					holder.time.setVisibility(View.GONE);
					holder.artist.setTextColor(activity.getResources().getColor(R.color.COLOR_2E7ED0));
					holder.title.setTextColor(activity.getResources().getColor(R.color.COLOR_2E7ED0));
				}
				else {
					holder.selectCheckIconNormal.setVisibility(View.VISIBLE);
					holder.selectCheckIconNormal.setImageDrawable((CompatibilityUtils.isPhone()) ? ResourceUtils
							.getDrawable(R.drawable.sv_cm_multi_unsel_03) : ResourceUtils.getDrawable(R.drawable.sv_multi_m_check_nor));
					holder.time.setVisibility(View.GONE);
					holder.imageDim.setVisibility(View.GONE);
				}
			}

		}
				// Stored last so updateProgress can compare it with the now-playing track's path.
				holder.path = item.getPath();

		return (convertView);
	}

	public void resetter() {

		resetNormalMusicListItemView();
	}

	/**
	 * Only visible rows exist as grid children, so a now-playing row scrolled out of view gives a
	 * null child and nothing is reset; an index of -1 means no row is playing.
	 */
	private void resetNormalMusicListItemView() {

		if (getNowPlayingItemIndex() != -1) {
			if (sequenceNumber == 0) {
				listView = parentAdapter.getGrid(sequenceNumber);
			}
			if (listView != null) {
				View view = listView.getChildAt(getNowPlayingItemIndex() - listView.getFirstVisiblePosition());
				if (view != null) {
					ViewHolder holder = (ViewHolder) view.getTag();
					if (holder != null)
						showNormalMusicListItemView(holder);
				}
			}
		}
	}

	/**
	 * Rebinds all rows after the mode changes; the mode is read later by
	 * onSubActionBarStateChanged.
	 */
	public void setSelectionMode(SelectionMode selection) {

		this.mSelection = selection;
		notifyDataSetChanged();
	}

	public void setNowPlayingItemIndex(final int index) {

		nowPlayingItemIndex = index;
	}

	public int getNowPlayingItemIndex() {

		return nowPlayingItemIndex;
	}

	/**
	 * Returns null unless the queue's now-playing item is audio, so getView and updateProgress
	 * treat video or image playback as nothing playing here.
	 */
	public Music getNowPlayingMusicItem() {

		QueueItem queueItem = mmService.getQueueManager().getNowPlayingItem();

		return (queueItem != null && queueItem.getType() == MediaType.AUDIO) ? (Music) queueItem.getMedia() : null;
	}

	private PlayMode getNowPlayingItemPlayMode() {

		QueueItem queueItem = mmService.getQueueManager().getNowPlayingItem();

		return (queueItem != null) ? queueItem.getPlayMode() : null;
	}

	/**
	 * Hides the normal row and shows the player row. The play state is fetched asynchronously and
	 * only the not-playing result changes the buttons; a playing result keeps whichever button was
	 * visible. The buttons are rewired to this holder and item, and the stored progress snapshot
	 * is replayed.
	 */
	public void showNowPlayingMusicItemView(final SingleAlbumListAdapter<T>.ViewHolder holder, final Media item) {

		holder.rowLayout.setVisibility(View.GONE);
		holder.rowPlayingLayout.setVisibility(View.VISIBLE);

		mmService.isMediaPlaying(new MultiMediaControlHandler<Boolean>() {

			@Override
			public void onResult(Boolean mediaPlayingStatus) {

				showPlayButton(holder, mediaPlayingStatus);
			}

			private void showPlayButton(SingleAlbumListAdapter<T>.ViewHolder holder, Boolean mediaPlayingStatus) {

				if (!mediaPlayingStatus) {
					holder.playButton.setVisibility(View.VISIBLE);
					holder.pauseButton.setVisibility(View.GONE);
				}
			}
		});

		holder.playButton.setOnClickListener(new MusicPlayerClickListener(holder, (Music) item,
				ClickAction.ACTION_PLAY));
		holder.pauseButton.setOnClickListener(new MusicPlayerClickListener(holder, (Music) item,
				ClickAction.ACTION_PAUSE));
		holder.shareIcon.setOnClickListener(new MusicPlayerClickListener(holder, (Music) item,
				ClickAction.ACTION_SHARE));

		holder.currentDuration.setText(MultiMediaUtil.millisIntoDurationString(currentDuration));
		holder.totalDuration.setText(MultiMediaUtil.millisIntoDurationString(totalDuration));
		holder.seekBar.setProgress(progress);
		holder.seekBar.setOnSeekBarChangeListener(progressListener);
	}

	/**
	 * Replaces the container's layout params outright: full width, the given height,
	 * bottom-aligned and right of list_image_playing. Any other rules the container had are lost,
	 * and these rules only take effect if its parent is a RelativeLayout.
	 */
	private void changeSeekBar(SeekBar seekBar, int height) {

		View seekContainer = (View) seekBar.getParent();

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.RIGHT_OF, R.id.list_image_playing);
		seekContainer.setLayoutParams(params);
	}

	public void freezeProgress() {

		isProgressFrozen = true;
	}

	public void unfreezeProgress() {

		isProgressFrozen = false;

	}

	/**
	 * Returns the row to its normal look: progress 0 and the current time set to START_TIME. The
	 * total time text is left as it was.
	 */
	public void showNormalMusicListItemView(final SingleAlbumListAdapter<T>.ViewHolder holder) {

		holder.rowLayout.setVisibility(View.VISIBLE);
		holder.uploadArrow.clearAnimation();
		holder.uploadArrow.setVisibility(View.GONE);
		holder.seekBar.setProgress(0);
		holder.currentDuration.setText(START_TIME);
		holder.rowPlayingLayout.setVisibility(View.GONE);
		holder.artist.setVisibility(View.VISIBLE);
	}

	/**
	 * Ignored while frozen. The path check is needed because a recycled view found at the stored
	 * index may now show another track. For a matching push-mode track the text is updated, both
	 * times are converted to milliseconds and the progress computed from them is kept in the
	 * fields for later replay.
	 */
	public void updateProgress(final SingleAlbumListAdapter<T>.ViewHolder holder, final String realTime, final String totalTime) {

		if (!isProgressFrozen) {
			if (holder != null && getNowPlayingMusicItem() != null) {
				final PlayMode playMode = getNowPlayingItemPlayMode();
				if (playMode == PlayMode.PUSH_MODE && holder.path != null && holder.path.equals(getNowPlayingMusicItem().getPath())) {
					holder.currentDuration.setText(realTime);
					holder.totalDuration.setText(totalTime);
					currentDuration = MultiMediaUtil.millisFromDurationString(realTime);
					totalDuration = MultiMediaUtil.millisFromDurationString(totalTime);
					progress = MultiMediaUtil.progressFromMillisDuration(currentDuration, totalDuration);
					holder.seekBar.setProgress(progress);
				}
			}
		}
	}

	/**
	 * listView is dereferenced without a check, so an adapter with a nonzero sequence number needs
	 * setList before progress arrives; an off-screen row gives a null child and is skipped.
	 */
	@Override
	public void displayMediaProgress(final String currentDuration, final String totalDuration) {

		if (sequenceNumber == 0) {
			listView = parentAdapter.getGrid(sequenceNumber);
		}
		final View view = listView.getChildAt(getNowPlayingItemIndex() - listView.getFirstVisiblePosition());
		if (view != null) {
			final SingleAlbumListAdapter<T>.ViewHolder holder = (ViewHolder) view.getTag();
			updateProgress(holder, currentDuration, totalDuration);
		}
	}

	@Override
	public void onRenderingFinished() {

		notifyDataSetChanged();
	}

	@Override
	public void onMediaPushBroadcast() {

		// nop
	}

	/**
	 * Freezes progress and shows the play button on the on-screen now-playing row. The row at that
	 * index is assumed to carry a ViewHolder tag.
	 */
	@Override
	public void onPauseFromTV() {

		isProgressFrozen = true;
		if (sequenceNumber == 0) {
			listView = parentAdapter.getGrid(sequenceNumber);
		}
		View view = listView.getChildAt(getNowPlayingItemIndex() - listView.getFirstVisiblePosition());
		if (view != null) {
			ViewHolder holder = (ViewHolder) view.getTag();
			holder.pauseButton.setVisibility(View.GONE);
			holder.playButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Resumes progress updates and shows the pause button, reaching the row the same way as
	 * onPauseFromTV.
	 */
	@Override
	public void onPlayFromTV() {

		isProgressFrozen = false;
		if (sequenceNumber == 0) {
			listView = parentAdapter.getGrid(sequenceNumber);
		}
		View view = listView.getChildAt(getNowPlayingItemIndex() - listView.getFirstVisiblePosition());
		if (view != null) {
			ViewHolder holder = (ViewHolder) view.getTag();
			holder.pauseButton.setVisibility(View.VISIBLE);
			holder.playButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onImageRendered() {

		// nop
	}

	/**
	 * Rebinds every row so getView re-reads the render state and can switch the now-playing row
	 * into its player layout.
	 */
	@Override
	public void onRenderingStarted() {

		notifyDataSetChanged();
	}

	@Override
	public void onOtherMediaPushBroadcast() {

		notifyDataSetChanged();
	}

	@Override
	public void onTVDMRExit() {

		notifyDataSetChanged();
	}

	/**
	 * Clearing mHandler drops any pending arrow reveal, and the rebind shows the row in its normal
	 * state again.
	 */
	@Override
	public void onBadMediaHandleBroadcast(int playMode) {
            logger.info(CLASS_NAME+" onBadMediaHandleBroadcast ");
		// Only play mode PUSH cancels the pending upload arrow and rebinds the rows.
		if ((playMode == MultiMediaQueue.PUSH)) {
			mHandler.removeCallbacksAndMessages(null);
			notifyDataSetChanged();
		}
	}

	@Override
	public void onMediaSendError(int playMode, int errorNumber) {
            logger.info(CLASS_NAME+"onMediaSendError ");
		// Handled the same way as onBadMediaHandleBroadcast: only push mode cancels the arrow and
		// rebinds.
		if ((playMode == MultiMediaQueue.PUSH)) {
			mHandler.removeCallbacksAndMessages(null);
			notifyDataSetChanged();
		}
	}

	@Override
	public void onQueueModeStartBroadcast() {

		// nop
	}

	@Override
	public void onNextQueueItemPlay() {

		// nop
	}

	/**
	 * Only sets the flag; nothing in this adapter reads mLastAdapter.
	 */
	public void setLastAdapter() {

		mLastAdapter = true;
	}

	/**
	 * Outside edit mode a tap resets the progress snapshot to mStart (never assigned here, so 0),
	 * marks this section as the parent's playing adapter, plays a scale-down animation, cancels
	 * any earlier arrow and schedules this row's arrow, then passes the track to the selection
	 * listener. In edit mode it toggles the track in the local queue, adding it as a queue-mode
	 * item or removing it, and recolors the row.
	 */
	protected final class ArtistMusicListItemClickListener implements OnClickListener {

		private final Music item;
		ViewHolder holder;
		int position;

		ArtistMusicListItemClickListener(ViewHolder holder, Music item, int position) {

			this.item = item;
			this.holder = holder;
			this.position = position;
		}

		@Override
		public void onClick(View v) {

			if (!ui.isEditModeEnabled()) {
				progress = mStart;
				currentDuration = mStart;
				totalDuration = mStart;
				parentAdapter.getPlayingAdapter();
						parentAdapter.setPlayingAdapter(sequenceNumber);
				AnimationUtils.animateScaleDown(holder.rowLayout);
				mHandler.removeCallbacksAndMessages(null);
				arrowHolder = holder;
				// After 600 ms the time is replaced by a looping loading arrow on the UI thread;
				// rebinding the holder, or a push failure, cancels this before it runs.
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {

						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {

								holder.time.setVisibility(View.GONE);
								holder.uploadArrow.setVisibility(View.VISIBLE);
								holder.uploadArrow.setAnimation(android.view.animation.AnimationUtils.loadAnimation(
										activity, R.anim.animation_loading));
							}
						});
					}
				}, 600);

				selectionListener.onSelected(item);
				setNowPlayingItemIndex(position);
			}
			else {
				if (!queueManager.willBeDuplicateLocalItem(getItem(position))) {
					holder.artist.setTextColor(activity.getResources().getColor(R.color.COLOR_2E7ED0));
					holder.title.setTextColor(activity.getResources().getColor(R.color.COLOR_2E7ED0));
					holder.title.invalidate();
					holder.artist.invalidate();
					// The new queue item is keyed by the current time in milliseconds as text.
					queueManager.addLocalItem(new QueueItem(data.get(position), Long.toString(Calendar.getInstance()
							.getTimeInMillis()), PlayMode.QUEUE_MODE));
					ui.performAction(Action.ADD);
				}
				else {
					holder.artist.setTextColor(activity.getResources().getColor(R.color.COLOR_BLACK));
					holder.title.setTextColor(activity.getResources().getColor(R.color.COLOR_BLACK));
					holder.title.invalidate();
					holder.artist.invalidate();
					queueManager.deleteItemFromLocalList(data.get(position));
					ui.performAction(Action.REMOVE);
				}
				// The parent re-checks its select-all state and the rows are rebound so the check
				// icons follow the queue change.
				parentAdapter.checkSelectState();
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * Outside edit mode it returns false, so the press is not consumed and a normal click can
	 * still follow; in edit mode it does the same toggle as a tap and returns true to consume it.
	 */
	protected final class ArtistMusicListItemLongClickListener implements OnLongClickListener {

		private final Music item;
		ViewHolder holder;
		int position;

		ArtistMusicListItemLongClickListener(ViewHolder holder, Music item, int position) {

			this.item = item;
			this.holder = holder;
			this.position = position;
		}

		@Override
		public boolean onLongClick(View v) {

			if (!ui.isEditModeEnabled()) {
				return false;
			}
			else {
				if (!queueManager.willBeDuplicateLocalItem(getItem(position))) {
					holder.artist.setTextColor(activity.getResources().getColor(R.color.COLOR_2E7ED0));
					holder.title.setTextColor(activity.getResources().getColor(R.color.COLOR_2E7ED0));
					holder.title.invalidate();
					holder.artist.invalidate();
					queueManager.addLocalItem(new QueueItem(data.get(position), Long.toString(Calendar.getInstance()
							.getTimeInMillis()), PlayMode.QUEUE_MODE));
					ui.performAction(Action.ADD);
				}
				else {
					holder.artist.setTextColor(activity.getResources().getColor(R.color.COLOR_BLACK));
					holder.title.setTextColor(activity.getResources().getColor(R.color.COLOR_BLACK));
					holder.title.invalidate();
					holder.artist.invalidate();
					queueManager.deleteItemFromLocalList(data.get(position));
					ui.performAction(Action.REMOVE);
				}
				parentAdapter.checkSelectState();
				notifyDataSetChanged();
			}

			return true;
		}
	}

	/**
	 * Handles the player row's buttons. Play and pause swap the visible button at once and then
	 * forward to the now-playing listener; share forwards and then collapses the row back to its
	 * normal look.
	 */
	class MusicPlayerClickListener implements OnClickListener {

		private Music item;
		MusicListAdapter.ClickAction action;
		int position;
		SingleAlbumListAdapter<T>.ViewHolder holder;

		MusicPlayerClickListener(SingleAlbumListAdapter<T>.ViewHolder holder, Music item, MusicListAdapter.ClickAction action) {

			this.item = item;
			this.holder = holder;
			this.action = action;
		}

		@Override
		public void onClick(final View view) {

			switch (action) {
				case ACTION_PAUSE:
					holder.pauseButton.setVisibility(View.GONE);
					holder.playButton.setVisibility(View.VISIBLE);
					listNPClickListener.onPauseButtonClick();
					break;
				case ACTION_PLAY:
					holder.playButton.setVisibility(View.GONE);
					holder.pauseButton.setVisibility(View.VISIBLE);
					listNPClickListener.onPlayButtonClick();
					break;
				case ACTION_SHARE:
					listNPClickListener.onShareButtonClick();
					showNormalMusicListItemView(holder);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Flips between two modes on each call: from select-all it shows the "select all" label,
	 * switches to deselect-all and removes every item in the section from the local queue; from
	 * any other mode, null included, it shows the "deselect all" label, switches to select-all and
	 * adds the eligible tracks.
	 */
	@Override
	public void onSubActionBarStateChanged() {

		if (mSelection == SelectionMode.AUDIO_SELECT_ALL_MODE) {
			ui.setSelecAllText(R.string.COM_SID_SELECT_ALL);
			mSelection = SelectionMode.AUDIO_DESELECT_ALL_MODE;
		}
		else {
			ui.setSelecAllText(R.string.COM_SID_DESELECT_ALL_KR_CANCEL_ALL);
			mSelection = SelectionMode.AUDIO_SELECT_ALL_MODE;
		}

		if (mSelection == SelectionMode.AUDIO_SELECT_ALL_MODE) {

			for (T item : data) {
				if (item instanceof Music) {
					if (item.getId() != null) {
						// Eligible means a Music item with a non-null id, not already queued and a
						// size other than "0"; a null size passes, and duration is not checked
						// here.
						if (!queueManager.willBeDuplicateLocalItem(item) && (item.getSize() == null || !item.getSize().equalsIgnoreCase("0"))) {

							queueManager.addLocalItem(new QueueItem(item, Long.toString(Calendar.getInstance()
									.getTimeInMillis()), PlayMode.QUEUE_MODE));

						}
					}
				}

			}
			ui.performAction(Action.ADD_ALL);
		}
		else if (mSelection == SelectionMode.AUDIO_DESELECT_ALL_MODE) {

			// Every item in the section is removed, without checking whether it is queued.
			for (T item : data) {
				queueManager.deleteItemFromLocalList(item);

			}
			ui.performAction(Action.REMOVE);
		}
		else if (mSelection == SelectionMode.MULTI_SELECT_MODE) {
			parentAdapter.checkSelectState();
		}
		notifyDataSetChanged();
	}

	@Override
	public void notifyAdapter() {

		notifyDataSetChanged();

	}

	/**
	 * Brings a duration to the 8-character clock form compared with START_TIME: colon text of
	 * another length gets "00:" prepended, e.g. "03:25" becomes "00:03:25"; 8-character colon text
	 * is returned unchanged; digit text is treated as milliseconds and formatted. Text with no
	 * colon that is not a number throws NumberFormatException.
	 */
	private String getDuration(String duration) {

		if (duration.contains(":")) {
			if (duration.length() != START_TIME.length())
				return duration = "00:" + duration;
		}
		else {
			return duration = MultiMediaUtil.millisIntoDurationString(Long.parseLong(duration));
		}
		return duration;
	}

}
