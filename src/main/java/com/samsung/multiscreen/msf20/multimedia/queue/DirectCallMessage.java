package com.samsung.multiscreen.msf20.multimedia.queue;

/**
 * Messages the playlist sends straight to the foreground activity.
 */
public enum DirectCallMessage {
	SHOW_TV_REMOTE,
	SHOW_MINI_PLAYER_REMOTE
}
