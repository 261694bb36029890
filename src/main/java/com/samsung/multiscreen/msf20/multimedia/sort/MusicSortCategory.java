package com.samsung.multiscreen.msf20.multimedia.sort;

/**
 * Music categories of the My Music spinner. The order matches the string-array
 * multi_media_music_sorting_options, whose positions index values().
 */
public enum MusicSortCategory {
	SONGS,
	ALBUMS,
	ARTISTS,
	GENRES,
	PLAYLISTS
}
