package com.pv.twonky.localrenderer.android.exo;

/**
 * Seek state shared between a TS extractor and the data source that builds the seek requests
 * (byte ranges or time-seek headers).
 */
public interface TsSeekHelper
{
	boolean canSeekMillis();

	boolean canSeekBytes();

	void setSeekPositionMs(long seekPositionMs);

	long getSeekPositionMs();

	void setSeekPositionBytes(long seekPositionBytes);

	/** The pending byte position, or -1; reading it clears it. */
	long getSeekPositionBytes();

	/** The TimeSeekRange.dlna.org value for the pending time position, or null. */
	String getTimeSeekString();
}
