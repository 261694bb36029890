package com.samsung.smartview.ui.multimedia.adapter;

import android.widget.ListAdapter;

import com.samsung.smartview.ui.multimedia.controller.MultiMediaController;

/**
 * The interface that's used by {@link MultiMediaController} to notify all
 * adapters for any occurred changes.
 */
public interface MultiMediaBaseAdapterInterface extends ListAdapter,
		MultiMediaController.AdapterProgressBroadcastListener, MultiMediaController.AdapterRenderingStatusListener {

	/**
	 * Method which notify all adapters when any data is collected.
	 */
	public void notifyAdapter();

	/**
	 * Method which notify adapters when sub action bar state is changed.
	 */
	public void onSubActionBarStateChanged();

}
