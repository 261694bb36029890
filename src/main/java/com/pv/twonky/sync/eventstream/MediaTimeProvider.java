package com.pv.twonky.sync.eventstream;

/**
 * Tells the current playback position of the media events are synchronized to.
 */
public interface MediaTimeProvider {

	/** The current position in milliseconds. */
	long getCurrentPosition();
}
