package com.samsung.multiscreen.msf20.multimedia.queue;

/**
 * Playing state of the music playlist on the TV.
 */
public enum PlayListStatus {
	PLAYING,
	PAUSED,
	STOPPED,
	UNKNOWN
}
