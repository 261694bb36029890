package com.samsung.multiscreen.msf20.multimedia.queue;

/**
 * Repeat mode of the music playlist.
 */
public enum PlayListRepeatOptions {
	REPEAT_OFF,
	REPEAT_ALL
}
