package com.samsung.multiscreen.msf20.adapters.Media;

/**
 * Receives the position of the tapped item in the gallery thumbnail strip or pager.
 */
public interface MediaGalleryViewPagerOnClickListener {
	public void onItemClick(int position);
}
