package com.samsung.multiscreen.msf20.multimedia.sort;

/**
 * Music categories of the My Music spinner. The order matches the string-array
 * multi_media_music_sorting_options, whose positions index values(). Program B reads the same
 * array by MusicSortingOption ids, so the first four follow TRACK, ARTIST, ALBUM and GENRE.
 */
public enum MusicSortCategory {
	SONGS,
	ARTISTS,
	ALBUMS,
	GENRES,
	PLAYLISTS
}
