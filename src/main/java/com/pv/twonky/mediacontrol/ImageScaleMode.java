/*
 * Image scaling choices, each bound to a fixed integer code that getCode returns.
 */
package com.pv.twonky.mediacontrol;

public enum ImageScaleMode {

    DEFAULT(0),

	IGNORE_ASPECT_RATIO(1),
	
	PAD(2),
	
	CROP(3);

    private final int mCode;

    ImageScaleMode(final int code) {
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}
