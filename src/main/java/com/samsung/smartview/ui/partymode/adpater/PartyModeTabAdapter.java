/*
 * Shows local music tracks as a grid of tiles for picking which tracks go into party mode; each
 * tap on a supported track adds it to, or removes it from, the party mode list manager's local
 * items. Selection is not stored here. getView marks a tile as selected when the UI is in
 * select-all mode or when the list manager holds that track. The adapter registers itself on
 * PartyModeUi for select-all and sub-action-bar changes and simply redraws when either fires.
 * getCount pads the tracks up to full rows of COLUMN_SIZE with blank dummy cells and adds one
 * bottom-margin cell, and getItemViewType tells these kinds of position apart. Tracks whose size
 * is "0" are shown as unsupported and cannot be tapped.
 */
package com.samsung.smartview.ui.partymode.adpater;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.smartview.multimedia.model.Album;
import com.samsung.smartview.multimedia.model.Music;
import com.samsung.smartview.multimedia.model.util.MusicUtil;
import com.samsung.smartview.partymode.control.MultiScreenController;
import com.samsung.smartview.partymode.list.PartyModeListManager;
import com.samsung.smartview.partymode.queue.model.ListItem.ListItem;
import com.samsung.smartview.ui.multimedia.ui.SelectionMode;
import com.samsung.smartview.ui.multimedia.util.MultiMediaUtil;
import com.samsung.smartview.ui.partymode.activity.PartyModeActivity;
import com.samsung.smartview.ui.partymode.ui.PartyModeUi;
import com.samsung.smartview.util.CompatibilityUtils;
import com.samsung.smartview.util.ResourceUtils;
import com.samsung.smartviewad.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PartyModeTabAdapter extends PartyModeListAdapter<Music> implements
		PartyModeUi.SelectAllListener, PartyModeUi.SubActionbarStateListener {

	/**
	 * Phones use the 71dp width and height; other devices use a square 80dp tile.
	 */
	protected static final int THUMB_WIDTH = CompatibilityUtils.isPhone() ? ResourceUtils
			.getDimension(R.dimen.dimen_71dp_w) : ResourceUtils
			.getDimension(R.dimen.dimen_80dp_w);

	protected static final int THUMB_HEIGHT = CompatibilityUtils.isPhone() ? ResourceUtils
			.getDimension(R.dimen.dimen_71dp_h) : ResourceUtils
			.getDimension(R.dimen.dimen_80dp_w);

	protected static final int THUMB_WIDTH_PRESSED = ResourceUtils
			.getDimension(R.dimen.dimen_67dp_w);

	protected static final int THUMB_HEIGHT_PRESSED = ResourceUtils
			.getDimension(R.dimen.dimen_67dp_w);

	/**
	 * View types must stay in 0..ITEM_COUNT-1, because getViewTypeCount returns ITEM_COUNT and
	 * ListView recycles views per type.
	 */
	private static final int ITEM_TYPE_NORMAL = 0;

	private static final int ITEM_TYPE_NORMAL_DUMMY = 1;

	private static final int ITEM_TYPE_MARGIN_BOTTOM = 2;

	/**
	 * Phones get no bottom margin; other devices get 35dp.
	 */
	private static final int MARGIN_BOTTOM_NORMAL = CompatibilityUtils
			.isPhone() ? 0 : ResourceUtils
			.getDimension(R.dimen.dimen_35dp_h);

	private static final int ITEM_COUNT = 3;

	private boolean mMarginBottom;

	private final Map<String, Album> albumsMap;

	private ListItem partyModeItem;

	/**
	 * Looked up once when the adapter is created, and reused for row state and removals.
	 */
	private PartyModeListManager partyListManager = MultiScreenController
			.getInstance().getPartyModeListManager();

	/**
	 * The constructor points both tracks and listItems at the same list; tracks drives the count
	 * and items, and listItems is the total that the click listener compares against.
	 */
	List<Music> tracks = new ArrayList<Music>();

	/**
	 * 1 column on phones, 2 on tablets in portrait, 3 otherwise; read once here, so a rotation
	 * needs a new adapter for the grid padding to change.
	 */
	private final int COLUMN_SIZE = CompatibilityUtils.isPhone() ? 1
			: ResourceUtils.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 2
					: 3;

	private List<Music> listItems;

	private PartyModeUi ui;

	private Activity activity;

	public PartyModeTabAdapter(Activity activity, List<Music> objects,
			ListSelectionListener<Music> listener) {
		super(activity, listener);
		this.activity = activity;
		// The activity must be a PartyModeActivity, or this cast throws ClassCastException.
		this.ui = ((PartyModeActivity) activity).getController().getUI();
		albumsMap = MusicUtil
				.getMapWithMusicAlbums(activity.getContentResolver());
		listItems = objects;
		tracks = objects;
		ui.setOnSelectAllListener(this);
		ui.setSubActionBarStateChangeListener(this);
		// Starts the select-all label and controller flag from whether the UI reports every item
		// as already added.
		if (ui.isAllItemsAdded()) {
			ui.getSelectAllText().setText(R.string.COM_SID_DESELECT_ALL_KR_CANCEL_ALL);
			((PartyModeActivity) activity).getController().setSelectAll(true);
		}
		else {
			ui.getSelectAllText().setText(R.string.COM_SID_SELECT_ALL);
			((PartyModeActivity) activity).getController().setSelectAll(false);
		}

		// setMarginBottom is the only assignment and it sets true, so the margin cell always uses
		// the 125dp height.
		setMarginBottom();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;
		// Dummy and margin cells are bare Views with no tag; their holder stays null but is only
		// used for normal rows.
		if (view == null) {
			holder = new ViewHolder();
			switch (getItemViewType(position)) {
			case ITEM_TYPE_NORMAL:
				// Inflated with a null parent, so the row root's XML layout params are dropped and
				// the list supplies its own.
				view = inflater.inflate(R.layout.partymode_music_row, null);
				holder.rowLayout = (RelativeLayout) view
						.findViewById(R.id.partymode_music_list_row_normal);
				holder.title = (TextView) view
						.findViewById(R.id.partymode_music_title);
				holder.artist = (TextView) view
						.findViewById(R.id.partymode_music_artist);
				holder.thumbnail = (ImageView) view
						.findViewById(R.id.partymode_music_list_image);
				holder.selectedImage = (ImageView) view
						.findViewById(R.id.img_selected);
				holder.unSelectedImage = (ImageView) view
						.findViewById(R.id.img_unselected);
				holder.setDataContainer(view
						.findViewById(R.id.partymode_music_list_row));
				holder.unsupported = (ImageView) view
						.findViewById(R.id.music_unsupported);
				holder.unsupported_background = view
						.findViewById(R.id.music_unsupported_background);
				holder.imageDim = view.findViewById(R.id.image_dim);

				view.setTag(holder);
				break;

			case ITEM_TYPE_NORMAL_DUMMY:
				view = new View(activity);
				break;

			case ITEM_TYPE_MARGIN_BOTTOM:

				view = new View(activity);
				break;

			default:
				break;
			}
		} else {
			holder = (ViewHolder) view.getTag();
		}

		switch (getItemViewType(position)) {

		case ITEM_TYPE_NORMAL:

			final Music item = getItem(position);
			boolean unSupportedItem = false;
			// A size of "0" (compared ignoring case) marks the track unsupported; a null size
			// counts as supported.
			if (getItem(position) != null && getItem(position).getSize() != null) {
				unSupportedItem = getItem(position).getSize().equalsIgnoreCase(
						"0");
			}
			holder.getTitle().setText(item.getTitle());
			holder.getArtist().setText(item.getArtist());
			if (!unSupportedItem) {
				holder.getDataContainer().setOnClickListener(
						new MusicListItemClickListener(holder, item, position));
				holder.setPath(item.getPath());
			}
			// Clears every listener and hides all selection indicators, since a recycled view may
			// still carry a supported row's click handlers.
			if (unSupportedItem) {
				holder.getDataContainer().setOnClickListener(null);
				holder.rowLayout.setOnClickListener(null);
				holder.rowLayout.setOnLongClickListener(null);
				holder.unsupported.setVisibility(View.VISIBLE);
				holder.unsupported_background.setVisibility(View.VISIBLE);
				holder.unSelectedImage.setVisibility(View.GONE);
				holder.selectedImage.setVisibility(View.GONE);
				holder.imageDim.setVisibility(View.GONE);
			} else {
				holder.unsupported.setVisibility(View.GONE);
				holder.unsupported_background.setVisibility(View.GONE);
				holder.rowLayout
						.setOnClickListener(new MusicListItemClickListener(
								holder, item, position));
			}

			if (!unSupportedItem) {
				// Relies on ListItem equality: a fresh wrapper of this track must equal the one
				// stored in the list manager.
				if (ui.getUiSelectionMode() == SelectionMode.PLAY_LIST_SELECT_ALL_MODE
						|| partyListManager.getLocalItems().contains(
								new ListItem(getItem(position)))) {
					holder.selectedImage.setVisibility(View.VISIBLE);
					holder.unSelectedImage.setVisibility(View.INVISIBLE);
					holder.imageDim.setVisibility(View.VISIBLE);
				} else {
					holder.unSelectedImage.setVisibility(View.VISIBLE);
					holder.selectedImage.setVisibility(View.INVISIBLE);
					holder.imageDim.setVisibility(View.GONE);
				}
			}

			loadImage(holder, position);

			break;

		case ITEM_TYPE_NORMAL_DUMMY:

			// Blank cells get a thumbnail's size so the last, partly filled row keeps the grid
			// shape.
			view.setLayoutParams(new AbsListView.LayoutParams(THUMB_WIDTH,
					THUMB_HEIGHT));
			view.setOnClickListener(null);

			break;

		case ITEM_TYPE_MARGIN_BOTTOM:

			if (mMarginBottom) {
				view.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, ResourceUtils
								.getDimension(R.dimen.dimen_125dp_h)));
			} else {
				view.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, MARGIN_BOTTOM_NORMAL));
			}
			view.setOnClickListener(null);

			break;

		default:
			break;
		}

		return view;

	}

	@Override
	protected Drawable initThumb() {
		return ResourceUtils.getDrawable(R.drawable.sv_multi_nocontent_m02);
	}

	/**
	 * Uses the same placeholder and rotation swap as the playlist adapter but with this class's
	 * tile sizes; the item at position must not be null.
	 */
	@Override
	protected void loadImage(
			final ViewHolder holder, int position) {
		final Music item = getItem(position);
		String albumId = item.getAlbumId();
		final Album album = albumsMap.get(albumId);
		if (album == null || album.getArt() == null || album.getArt().isEmpty()) {
			holder.getThumbnail().setScaleType(ImageView.ScaleType.FIT_CENTER);
			holder.getThumbnail().setImageDrawable(thumb);
		} else {
			// check image orientation for proper resources calculating
			int width = THUMB_WIDTH;
			int height = THUMB_HEIGHT;
			if (MultiMediaUtil.checkImageRotation(album.getArt())) {
				width = THUMB_HEIGHT;
				height = THUMB_WIDTH;
			}
			Picasso.with(activity).load(new File(album.getArt()))
					.placeholder(thumb).resize(width, height).centerCrop()
					.into(holder.getThumbnail());

		}
	}

	@Override
	public void onSelectAll() {
		notifyDataSetChanged();
	}

	@Override
	public void onSubActionBarStateChanged() {
		notifyDataSetChanged();
	}

	@Override
	public int getViewTypeCount() {

		return ITEM_COUNT;
	}

	/**
	 * Example with 2 columns and 5 tracks: 5 % 2 is 1, so rowCount becomes 3, giving 6 slots plus
	 * 1, which is 7; positions 0-4 are tracks, 5 is a dummy and 6 is the margin. No tracks returns
	 * 0, so no margin cell appears.
	 */
	@Override
	public int getCount() {
		int tracksCount = tracks.size();

		if (tracksCount == 0) {
			return 0;
		}

		// round up to full rows and add one slot for the bottom margin
		boolean isCompleteRow = (tracksCount % COLUMN_SIZE != 0);
		int rowCount = tracksCount / COLUMN_SIZE;

		if (isCompleteRow) {
			rowCount = rowCount + 1;
			tracksCount = rowCount * COLUMN_SIZE;
		} else {
			tracksCount = rowCount * COLUMN_SIZE;
		}
		tracksCount = tracksCount + 1;

		return tracksCount;
	}

	@Override
	public Music getItem(int position) {
		return position < tracks.size() ? tracks.get(position) : null;
	}

	/**
	 * Positions past the tracks are dummies, except the final one, which is the bottom margin.
	 */
	@Override
	public int getItemViewType(final int position) {
		if (position < tracks.size()) {
			return ITEM_TYPE_NORMAL;
		} else if (position == getCount() - 1) {
			return ITEM_TYPE_MARGIN_BOTTOM;
		} else {
			return ITEM_TYPE_NORMAL_DUMMY;
		}
	}

	private void setMarginBottom() {
		mMarginBottom = true;
	}

	/**
	 * Holds the track and position a tile was bound to, and toggles that track in the list
	 * manager's local items.
	 */
	protected final class MusicListItemClickListener implements
			View.OnClickListener {
		private final Music item;
		PartyModeListAdapter<Music>.ViewHolder holder;
		int position;

		MusicListItemClickListener(ViewHolder holder, Music item, int position) {
			this.item = item;
			this.holder = holder;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Any tap puts the UI into multi-select mode first.
			ui.setUiSelectionMode(SelectionMode.MULTI_SELECT_MODE);
			// The indicator changes below are overwritten by the notifyDataSetChanged at the end,
			// which redraws the tile from the list manager's state.
			if (!(partyListManager.getLocalItems().contains(new ListItem(
					getItem(position))))) {
				holder.selectedImage.setVisibility(View.INVISIBLE);
				holder.unSelectedImage.setVisibility(View.VISIBLE);
				holder.imageDim.setVisibility(View.GONE);
				partyModeItem = new ListItem(getItem(position));
				MultiScreenController.getInstance().getPartyModeListManager()
						.addLocalItem(partyModeItem);
				// With 10 tracks and 9 already added, adding the tenth makes 10 == 10 and flips
				// the label to deselect-all.
				if (MultiScreenController.getInstance()
						.getPartyModeListManager().getLocalItems().size() == listItems
						.size()) {
					ui.getSelectAllText().setText(
							R.string.COM_SID_DESELECT_ALL_KR_CANCEL_ALL);
					((PartyModeActivity) activity).getController()
							.setSelectAll(true);
				}
				ui.addItemToMP();
			} else {
				holder.selectedImage.setVisibility(View.VISIBLE);
				holder.unSelectedImage.setVisibility(View.INVISIBLE);
				holder.imageDim.setVisibility(View.VISIBLE);
				// Any removal clears the select-all flag and label, because not every track is
				// added any more.
				partyListManager.deleteItemFromLocalList(getItem(position));
				((PartyModeActivity) activity).getController()
						.setSelectAll(false);
				ui.getSelectAllText().setText(R.string.COM_SID_SELECT_ALL);
				ui.removeItemFromMP();
			}
			notifyDataSetChanged();
		}
	}
}
