/*
 * Each constant holds a native code in mCode, which is package-private so classes in this package
 * can read it directly.
 */
package com.pv.twonky.mediacontrol;

import com.pv.nmc.tm_nmc_common_j;

/**
 * Where the best-thumbnail search looks.
 */
public enum ThumbnailType {
	DEVICE(tm_nmc_common_j.THUMBTYPE_DEVICE),
	ITEM_ON_SERVER(tm_nmc_common_j.THUMBTYPE_ITEM_ON_SERVER),
	ITEM_ON_RENDERER(tm_nmc_common_j.THUMBTYPE_ITEM_ON_RENDERER),
	ITEM_IN_QUEUE(tm_nmc_common_j.THUMBTYPE_ITEM_IN_QUEUE);

	final int mCode;

	private ThumbnailType(int code) {
		mCode = code;
	}
}
