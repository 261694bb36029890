/*
 * Shows the party-mode playlist as rows with a title, an artist and cover art, and adds an edit
 * mode where rows can be checked for deletion. getView reads rows from the items list and takes
 * each row's checkbox image from selectedItems. Row ids come from a map of parsed media ids, built
 * once in the constructor. addItem toggles a row's selection and then updates the activity
 * controller's select-all label, the select-all flag and the delete button. It does this by
 * comparing the number of selected rows with the number of local items held by the party mode list
 * manager.
 */
package com.samsung.smartview.ui.partymode.adpater;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.samsung.smartview.multimedia.model.Album;
import com.samsung.smartview.multimedia.model.Music;
import com.samsung.smartview.multimedia.model.util.MusicUtil;
import com.samsung.smartview.partymode.control.MultiScreenController;
import com.samsung.smartview.partymode.queue.model.ListItem.ListItem;
import com.samsung.smartview.ui.multimedia.ui.SelectionMode;
import com.samsung.smartview.ui.multimedia.util.MultiMediaUtil;
import com.samsung.smartview.ui.partymode.activity.PartyModePlayer;
import com.samsung.smartview.util.CompatibilityUtils;
import com.samsung.smartview.util.ResourceUtils;
import com.samsung.smartviewad.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PartyModePlayerListAdapter extends ArrayAdapter<ListItem> {
	private PartyModePlayer activity;
	final int INVALID_ID = -1;
    /**
     * Maps each item to its media id parsed as a long; it is filled only in the constructor, so
     * items of a list passed later to setList have no entry and get INVALID_ID.
     */
    private HashMap<ListItem, Long> mIdMap = new HashMap<ListItem, Long>();
	private List<ListItem> items;
	private final Map<String, Album> albumsMap;
	 protected final Drawable thumb;
	 /**
	  * Height uses the width dimension on non-phones, so the tile is square there; only phones use
	  * the separate height dimension.
	  */
	 public static final int THUMB_WIDTH = CompatibilityUtils.isPhone() ? ResourceUtils
			 .getDimension(R.dimen.dimen_71dp_w) : ResourceUtils.getDimension(R.dimen.dimen_71dp_w);
			 public static final int THUMB_HEIGHT = CompatibilityUtils.isPhone() ? ResourceUtils
			 .getDimension(R.dimen.dimen_71dp_h) : ResourceUtils.getDimension(R.dimen.dimen_71dp_w);
	private SelectionMode selectionMode = SelectionMode.NORMAL_MODE;
	/**
	 * Membership uses ListItem equality; getView shows the checked drawable for any row whose item
	 * is in this list.
	 */
	private final List<ListItem> selectedItems = new ArrayList<>();
	private int checkedDrawableId = CompatibilityUtils.isPhone() ? R.drawable.sv_cm_multi_sel_04
			: R.drawable.sv_multi_m_check_sel_p;
	private int uncheckedDrawableId = CompatibilityUtils.isPhone() ? R.drawable.sv_cm_multi_unsel_03
			: R.drawable.sv_multi_m_check_nor;
	
	public PartyModePlayerListAdapter(Activity activity, int textViewResourceId, List<ListItem> objects) {
		super(activity, textViewResourceId, objects);
		this.activity = (PartyModePlayer) activity;
		this.items=objects;
		// Album art lookup keyed by album id, read once here, so albums added to the device
		// afterwards are not seen by this adapter.
		albumsMap = MusicUtil.getMapWithMusicAlbums(activity.getContentResolver());
		thumb = initThumb();
		for (int i = 0; i < objects.size(); i++) {
			// Long.parseLong throws NumberFormatException for a non-numeric media id; equal items
			// share one key and keep the last id put.
			mIdMap.put(objects.get(i), Long.parseLong(objects.get(i).getMedia().getId()));
		}
	}
	
	protected Drawable initThumb() {
		return ResourceUtils.getDrawable(R.drawable.sv_multi_nocontent_m02);
	}
	@Override
	public int getCount () {
		// Locks on the current list object, the same monitor isEmpty and getItem use.
		synchronized (items) {
			return items.size();
		}
	}
	@Override
	public boolean isEmpty () {
		synchronized (items) {
			return items.isEmpty();
		}
	}
	@Override
	public ListItem getItem(int position) {
		synchronized (items) {
			return (items.isEmpty() || position >= items.size()) ? null : items.get(position);
		}
	}
	@Override
	public long getItemId(int position) {
		long id = INVALID_ID;
		// The bound is the number of ids recorded at construction, not the current list size.
		if (position >= 0 && position < mIdMap.size()) {
			ListItem item = getItem(position);
			if (item != null && mIdMap.get(item) != null) {
				id = mIdMap.get(item);
			}
		}
		return id;
	}
	
	@Override
    public boolean hasStableIds() {
		// Stable ids are reported only up to API level 20 (KITKAT_WATCH); later versions get
		// false.
		if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.KITKAT_WATCH) {
			return true;
		}
        return false;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;	
		if (convertView == null) {
			final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.partymode_playlist_item, parent, false);			
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.party_txt_title);
			holder.artist = (TextView) convertView.findViewById(R.id.party_txt_artist);
			holder.coverArt = (ImageView) convertView.findViewById(R.id.party_img_coverart);
			holder.drag = (ImageView) convertView.findViewById(R.id.party_img_drag);
			holder.select=(ImageView) convertView.findViewById(R.id.iv_select);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every item's media must be a Music, or the cast throws ClassCastException.
		final Music item = (Music) getItem(position).getMedia();
		holder.coverArt.setScaleType(ScaleType.FIT_CENTER);
		holder.title.setText(item.getTitle());
		holder.artist.setText(item.getArtist());
		if(selectionMode==SelectionMode.NORMAL_MODE){
			holder.drag.setVisibility(View.GONE);
			holder.select.setVisibility(View.GONE);
		}else{
			holder.drag.setVisibility(View.VISIBLE);
			holder.select.setVisibility(View.VISIBLE);
		}
		// The checkbox image is set in both modes so a recycled row never keeps the previous row's
		// check state.
		if (selectedItems.contains(getItem(position))) {
			holder.select.setImageResource(checkedDrawableId);
			} else {
				holder.select.setImageResource(uncheckedDrawableId);
			}
		loadImage(holder, item);
		return convertView;
	}
	
	protected void loadImage(ViewHolder holder , Music item) {		
		final String albumId = item.getAlbumId();
		Album album = albumsMap.get(albumId);
		if (album == null || album.getArt() == null || album.getArt().isEmpty()) {
			holder.coverArt.setScaleType(ScaleType.FIT_CENTER);
			holder.coverArt.setImageDrawable(thumb);
		} else {
			// check image orientation for proper resources calculating
			int width = THUMB_WIDTH;
			int height = THUMB_HEIGHT;
			// When checkImageRotation returns true, width and height are swapped so the resize
			// fits the rotated image; on a tablet both sizes are equal, so the swap changes
			// nothing.
			if (MultiMediaUtil.checkImageRotation(album.getArt())) {
				width = THUMB_HEIGHT;
				height = THUMB_WIDTH;
			}
			Picasso.with(activity).load(new File(album.getArt()))
					.placeholder(thumb).resize(width, height).centerCrop()
					.into(holder.coverArt);
		}
	}
	
	/**
	 * Swaps the two positions rather than moving one: dropping 0 onto 2 in [A,B,C] gives [C,B,A];
	 * mIdMap and the view are not refreshed here.
	 */
	public void onDrop(int from, int to) {
        ListItem f = items.get(from);
        items.set(from, items.get(to));
        items.set(to, f);
        
    }
	
	/**
	 * No notifyDataSetChanged here, so the drag handles and checkboxes appear only on the next
	 * redraw.
	 */
	public void changeSelectionMode(){
		activity.getController().getUI().showEditMode();
		setSelectionMode(SelectionMode.MULTI_SELECT_MODE);
	}
	public SelectionMode getSelectionMode(){
		return selectionMode;
	}
	
	public void setSelectionMode(SelectionMode selectionMode){
		this.selectionMode=selectionMode;
	
	}
	
	public void onItemClicked(ListItem music){
		addItem(music);
	}
	
	/**
	 * Toggles selection. A second click on a selected item removes it and resets the select-all
	 * label and flag; the delete button is enabled only while something is selected.
	 */
	public void addItem(ListItem item) {
		if (!selectedItems.contains(item)) 
			selectedItems.add(item);
			else{
				activity.getController().getUI().getSelectAllView().setText(R.string.COM_SID_SELECT_ALL);
				activity.getController() .setSelectAll(false);
				selectedItems.remove(item);
				}
		notifyDataSetChanged();
		// With 3 local items, selecting the third makes 3 == 3 and switches to deselect-all; when
		// both counts are 0 this also sets select-all true.
		if(MultiScreenController.getInstance().getPartyModeListManager().getLocalItems().size() ==  selectedItems.size()){
			activity.getController().getUI().getSelectAllView().setText(R.string.COM_SID_DESELECT_ALL_KR_CANCEL_ALL);
			activity.getController().setSelectAll(true);
		}
		if(selectedItems.isEmpty()){
			activity.getController().getUI().disableDeleteButton();
		}
		else{
			activity.getController().getUI().enableDeleteButton();
		}
		}
	
	/**
	 * Updates only the label text; the controller's select-all flag is left as it is.
	 */
	public void checkSelectState(){
		TextView selectAllView = activity.getController().getUI().getSelectAllView();
		if(MultiScreenController.getInstance().getPartyModeListManager().getLocalItems().size() ==  selectedItems.size() ){
		
			selectAllView.setText(R.string.COM_SID_DESELECT_ALL_KR_CANCEL_ALL);
		}
		else{
			selectAllView.setText(R.string.COM_SID_SELECT_ALL);
		}
	}
	

	/**
	 * Selects the given items instead of adding them to the list, triggering one
	 * notifyDataSetChanged per item.
	 */
	public void addAll(List<ListItem> items){
		for (ListItem item : items) {
			selectItem(item);
		}
	}
	public void removeAll(List<ListItem> items){
		for (ListItem item : items) {
			deSelectItem(item);
		}
	}
	

	public void selectItem(ListItem item) {
		if (!selectedItems.contains(item)) 
			selectedItems.add(item);
		notifyDataSetChanged();
		}

	/**
	 * getCount, getItem and getView read the new list from now on; mIdMap keeps the constructor's
	 * ids, and no redraw is triggered.
	 */
	public void setList(List<ListItem> musicPlayList) {
		this.items = musicPlayList;

	}
	
	public void deSelectItem(ListItem item) {
		if (selectedItems.contains(item)) 
			selectedItems.remove(item);
		notifyDataSetChanged();
		}
	
	/**
	 * Removes by equality from items only; the party mode list manager's local items are left
	 * unchanged.
	 */
	public void removeSeletedItems(){
		for (ListItem item : selectedItems) {
			items.remove(item);
		}
		selectedItems.clear();
		notifyDataSetChanged();
		
	}
	
	/**
	 * Without a redraw, rows keep showing their old checkbox images until the next
	 * notifyDataSetChanged.
	 */
	public void clearSelectedItems(){
		selectedItems.clear();
	}
	
	/**
	 * Caches a row's child views and is stored as the row's tag, so recycled rows skip
	 * findViewById.
	 */
	protected final class ViewHolder {
		private TextView title;
		private TextView artist;
		private ImageView coverArt;
		private ImageView drag;
		private ImageView select;
	}
}
