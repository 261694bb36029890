package com.pv.twonky.mediacontrol;

import com.pv.nmc.tm_nmc_common_j;

/**
 * Playlist file formats for queue import/export and playlist upload.
 */
public enum PlaylistFormat {
	WPL(tm_nmc_common_j.FILE_FORMAT_WPL);

	private final int mCode;

	private PlaylistFormat(int code) {
		mCode = code;
	}

	public int getCode() {
		return mCode;
	}
}
