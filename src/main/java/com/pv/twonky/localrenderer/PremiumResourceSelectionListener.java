package com.pv.twonky.localrenderer;

import com.pv.twonky.metadata.MediaResource;

import java.util.List;

/**
 * Lets the application choose which resource of an item a local renderer plays.
 */
public interface PremiumResourceSelectionListener {

	/**
	 * @param resources the candidate resources of the item's media type.
	 * @return the resource to play, or null to let the renderer choose.
	 */
	MediaResource onSelectResource(List<MediaResource> resources);
}
