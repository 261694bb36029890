/*
 * Describes one icon by width, height, MIME type and URL, with public mutable fields and with
 * equality and hashing over all four.
 */
package com.pv.twonky.mediacontrol;

import com.pv.util.TextUtils;

import java.io.Serializable;

public class IconInfo implements Serializable {
	
	private static final long serialVersionUID = 1L;

	public int width, height;
	
	public String mimeType, url;
	
	public IconInfo() {}
	
	/**
	 * Copies each field from other; a null other throws NullPointerException.
	 */
	public IconInfo(final IconInfo other) {
		this.width = other.width;
		this.height = other.height;
		this.mimeType = other.mimeType;
		this.url = other.url;
	}
	
	public IconInfo(final int width, final int height, final String mimeType, final String url) {
		this.width = width;
		this.height = height;
		this.mimeType = mimeType;
		this.url = url;
	}
	
	@Override
	public int hashCode() {
		// Hashes the same four fields that equals compares, so equal instances get equal hash
		// codes.
		return width * 7 + height * 13 + TextUtils.hashCode(url, 23) + TextUtils.hashCode(mimeType, 31);
	}
	
	@Override
	public boolean equals(final Object other) {
		boolean match = false;
		// The do/while(false) lets each failed check break with match still false; only passing
		// every check reaches match = true.
		do {
			if (other == this) {
				match = true;
				break;
			}
			else if (other == null || other.getClass() != getClass()) {
				break;
			}
			final IconInfo info = (IconInfo) other;
			if (width != info.width || height != info.height) {
				break;
			}
			else if (!TextUtils.areEqual(url, info.url)) {
				break;
			}
			else if (!TextUtils.areEqual(mimeType, info.mimeType)) {
				break;
			}
			match = true;
		}
		while(false);
		return match;
	}
	
	@Override
	public String toString() {
		return "{IconInfo " + url + " (" + width + "x" + height + ") " + mimeType + "}";
	}
}
