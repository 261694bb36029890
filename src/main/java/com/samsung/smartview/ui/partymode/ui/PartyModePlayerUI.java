/*
 * Builds the party mode playlist screen: it finds its views, sends every click to a
 * PartyModePlayerController, and fills a DynamicListView with a copy of the party-mode list
 * manager's local items. The constructor must run initializeViews before initilizeClickListener
 * and the adapter setup, because both read the fields it assigns. setUiEventListener must be
 * called before the user can click, since every click is forwarded to uiController. showEditMode
 * and showNormalMode switch together the isEditMode flag, the visible header layout, the adapter's
 * selection mode and the list's item click listener. The adapter and the list view share one
 * copied list, which initPlaylistItems replaces.
 */
package com.samsung.smartview.ui.partymode.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.smartview.app.CompanionActivity;
import com.samsung.smartview.partymode.control.MultiScreenController;
import com.samsung.smartview.partymode.queue.model.ListItem.ListItem;
import com.samsung.smartview.ui.BaseUI;
import com.samsung.smartview.ui.components.view.ViewGestureDetector;
import com.samsung.smartview.ui.multimedia.ui.SelectionMode;
import com.samsung.smartview.ui.partymode.adpater.PartyModePlayerListAdapter;
import com.samsung.smartview.ui.partymode.controller.PartyModePlayerController;
import com.samsung.smartview.util.CompatibilityUtils;
import com.samsung.smartviewad.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Party mode Player UI
 * 
 */
public class PartyModePlayerUI extends BaseUI {

	private DynamicListView partyModePlaylistView;
	private TextView txtTotalItemsInList;
	private TextView txtEdit;
	private TextView txtSelectAll;
	private TextView txtDelete;
	private TextView txtDone;
	private ImageView close;
	private RelativeLayout normalMode;
	private RelativeLayout editMode;
	private PartyModePlayerController uiController;
	private PartyModePlayerListAdapter adapter;
	private RelativeLayout closeLayout;
	private RelativeLayout mainLayout;
	/**
	 * Set only by showEditMode and showNormalMode; applylocalisation reads it to choose how the
	 * select-all label is handled.
	 */
	private boolean isEditMode = false;
	/**
	 * Starts true and is flipped after the first startPlayerAnimation call, so the layout
	 * animation is installed at most once per instance.
	 */
	boolean animationrequired = true;
	/**
	 * A new ArrayList copy of the manager's local items, so structural changes such as reordering
	 * do not touch the manager's own list.
	 */
	private List<ListItem> reOrderedList;

	public PartyModePlayerUI(CompanionActivity activity, int layoutId, Bundle savedInstanceState) {
		super(activity, layoutId, savedInstanceState);
		initializeViews();
		initilizeClickListener();
		List<ListItem> list = MultiScreenController.getInstance().getPartyModeListManager().getLocalItems();
		reOrderedList = new ArrayList<ListItem>();
		reOrderedList.addAll(list);

		adapter = new PartyModePlayerListAdapter(activity, R.layout.partymode_playlist_item, reOrderedList);
		// The list view and the adapter receive the same list object, so a reorder made through
		// one is seen by the other.
		partyModePlaylistView.setList(reOrderedList);
		partyModePlaylistView.setAdapter(adapter);
		// Delete starts in the greyed colour. Only the colour changes, and its click listener is
		// attached whatever colour it shows.
		disableDeleteButton();
	}

	/**
	 * Initialize all the GUIs
	 */
	private void initializeViews() {
		partyModePlaylistView = (DynamicListView) findViewById(R.id.partymode_list);

		txtTotalItemsInList = (TextView) findViewById(R.id.txt_partymode_playlist_count);
		// The count comes from the manager's local items at this moment. Later changes show only
		// through setTotalCount or applylocalisation.
		String total = activity.getResources().getString(R.string.COM_TV_SID_MIX_TOTAL_KR_SONG);
		total = String.format(total, MultiScreenController.getInstance().getPartyModeListManager().getLocalItems()
				.size());
		txtTotalItemsInList.setText(total);

		txtEdit = (TextView) findViewById(R.id.txt_partymode_edit);

		normalMode = (RelativeLayout) findViewById(R.id.partymode_playlist_normal_mode);
		editMode = (RelativeLayout) findViewById(R.id.partymode_playlist_edit_mode);
		txtSelectAll = (TextView) findViewById(R.id.txt_partymode_select_all);
		txtDelete = (TextView) findViewById(R.id.txt_partymode_delete);
		txtDone = (TextView) findViewById(R.id.txt_partymode_done);
		close = (ImageView) findViewById(R.id.btn_close);
		closeLayout = (RelativeLayout) findViewById(R.id.close_bar_area);

		mainLayout = (RelativeLayout) findViewById(R.id.party_mode_main_layout);
	}

	/**
	 * Enabling delete button
	 */
	public void enableDeleteButton() {
		if (CompatibilityUtils.isPhone()) {
			txtDelete.setTextColor(activity.getResources().getColor(R.color.COLOR_000000));
		} else {
			txtDelete.setTextColor(activity.getResources().getColor(R.color.COLOR_CC000000));
		}
	}

	/**
	 * Disabling delete button
	 */
	public void disableDeleteButton() {
		txtDelete.setTextColor(activity.getResources().getColor(R.color.COLOR_66000000));
	}

	/**
	 * One shared listener for all registered views. It passes the clicked view on, so the
	 * controller must tell the controls apart by the view.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			uiController.onClick(v);
		}
	};

	/**
	 * Initialize click listener
	 */
	private void initilizeClickListener() {
		txtEdit.setOnClickListener(clickListener);
		txtDelete.setOnClickListener(clickListener);
		txtDone.setOnClickListener(clickListener);
		txtSelectAll.setOnClickListener(clickListener);
		close.setOnClickListener(clickListener);
		// The null check on mainLayout also guards normalMode and editMode, which are not checked
		// themselves.
		if (mainLayout != null) {
			mainLayout.setOnClickListener(clickListener);
			normalMode.setOnClickListener(clickListener);
			editMode.setOnClickListener(clickListener);
		}
		if (closeLayout != null) {
			closeLayout.setOnClickListener(clickListener);
			final GestureDetector gestureDetector =
					new GestureDetector(activity, new ViewGestureDetector(closeLayout, 20));
			closeLayout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return gestureDetector.onTouchEvent(event);
				}
			});
		}
	}

	/**
	 * @param uiController the uiController to set
	 */
	public void setUiEventListener(PartyModePlayerController uiController) {
		this.uiController = uiController;
	}

	/**
	 * @return the uiController
	 */
	public PartyModePlayerController getUiController() {
		return uiController;
	}

	/**
	 * Shows the edit mode screen
	 */
	public void showEditMode() {
		isEditMode = true;
		txtSelectAll.setText(R.string.COM_SID_SELECT_ALL);
		normalMode.setVisibility(View.GONE);
		editMode.setVisibility(View.VISIBLE);
		// The selection mode and the item click listener are set before notifyDataSetChanged, so
		// the rows redraw in multi-select mode.
		adapter.setSelectionMode(SelectionMode.MULTI_SELECT_MODE);
		partyModePlaylistView.addOnItemClickListener();
		notifyDataSetChanged();
		getSelectAllView().setVisibility(View.VISIBLE);
	}

	/**
	 * Shows normal playlist view
	 */
	public void showNormalMode() {
		isEditMode = false;
		normalMode.setVisibility(View.VISIBLE);
		editMode.setVisibility(View.GONE);
		adapter.setSelectionMode(SelectionMode.NORMAL_MODE);
		partyModePlaylistView.removeOnItemClickListener();
		// Selections are cleared before the redraw, so no row stays marked after leaving edit
		// mode.
		adapter.clearSelectedItems();
		notifyDataSetChanged();
	}

	/**
	 * Notify the Adapter data change
	 */
	public void notifyDataSetChanged() {
		adapter.notifyDataSetChanged();
	}

	/**
	 * @return the PartyModePlayerListAdapter
	 */
	public PartyModePlayerListAdapter getAdapter() {
		return adapter;
	}

	/**
	 * @return Delete view
	 */
	public TextView getDeleteView() {
		return txtDelete;

	}

	/**
	 * @return SelectAll view
	 */
	public TextView getSelectAllView() {
		return txtSelectAll;
	}

	/**
	 * @param total
	 *        the total items to set
	 */
	public void setTotalCount(String total) {
		txtTotalItemsInList.setText(total);
	}

	/**
	 * @return Edit mode is enabled or not
	 */
	public boolean isEditModeEnabled() {
		return isEditMode;
	}

	/**
	 * Updating the ListAdapter Playlist items
	 */
	public void initPlaylistItems() {
		// Each call creates a new list object and hands it to both the adapter and the list view.
		// A list returned earlier by getReOrderedList is no longer the one displayed.
		List<ListItem> list = MultiScreenController.getInstance().getPartyModeListManager().getLocalItems();
		reOrderedList = new ArrayList<ListItem>();
		reOrderedList.addAll(list);
		adapter.setList(reOrderedList);
		partyModePlaylistView.setList(reOrderedList);
	}

	/**
	 * set Animation
	 */
	public void startPlayerAnimation() {
		if (animationrequired) {

			// The second argument of LayoutAnimationController is the delay between child
			// animations, as a fraction of the animation's duration.
			LayoutAnimationController lac =
					new LayoutAnimationController(AnimationUtils.loadAnimation(activity, R.anim.playlist_item_trans_up),
							(float) 0.17);
			partyModePlaylistView.setLayoutAnimation(lac);
			animationrequired = !animationrequired;
		}
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Re-applies the resource texts and the count after a configuration change, such as a new
		// locale.
		applylocalisation();
	}

	private void applylocalisation() {
		txtEdit.setText(R.string.COM_SID_EDIT);
		txtDone.setText(R.string.COM_SID_DONE);
		txtDelete.setText(R.string.COM_SID_DELETE);
		String total = activity.getResources().getString(R.string.COM_TV_SID_MIX_TOTAL_KR_SONG);
		total = String.format(total, MultiScreenController.getInstance().getPartyModeListManager().getLocalItems()
				.size());

		txtTotalItemsInList.setText(total);

		// In normal mode the select-all label is reset. In edit mode it is left alone and
		// adapter.checkSelectState is called instead.
		if (!isEditMode)
			txtSelectAll.setText(R.string.COM_SID_SELECT_ALL);
		else {
			adapter.checkSelectState();
		}
	}

	/**
	 * Returns the list currently shared by the adapter and the list view, which initPlaylistItems
	 * may later replace.
	 */
	public List<ListItem> getReOrderedList() {
		return reOrderedList;
	}
}
