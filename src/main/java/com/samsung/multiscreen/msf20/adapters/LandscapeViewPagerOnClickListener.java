/*
 * Receives the index of a tapped landscape media item.
 */
package com.samsung.multiscreen.msf20.adapters;

public interface LandscapeViewPagerOnClickListener {
	public void onItemClick(int position);
}
