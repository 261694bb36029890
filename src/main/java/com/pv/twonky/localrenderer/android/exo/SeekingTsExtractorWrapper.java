package com.pv.twonky.localrenderer.android.exo;

import android.util.Log;

import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorInput;
import com.google.android.exoplayer2.extractor.ExtractorOutput;
import com.google.android.exoplayer2.extractor.PositionHolder;
import com.google.android.exoplayer2.extractor.SeekMap;
import com.google.android.exoplayer2.extractor.ts.SeekingTsExtractor;
import com.pv.twonky.metadata.MediaResource;

import java.io.IOException;

/**
 * Wraps SeekingTsExtractor and adds the seek state used when building byte-range or time-seek
 * requests.
 */
public class SeekingTsExtractorWrapper implements Extractor, TsSeekHelper
{
	public static final String TAG = SeekingTsExtractorWrapper.class.getSimpleName();

	final boolean mCanSeekBytes;
	final boolean mCanSeekMillis;
	final boolean mCanSeek;
	final long mDuration;
	final boolean mIsDtcp;
	final long mContentSize;

	private final SeekingTsExtractor tsExtractor;

	private long mSeekPositionMs;
	private long mSeekPositionBytes;

	public SeekingTsExtractorWrapper(MediaResource resource)
	{
		this.tsExtractor = new SeekingTsExtractor();
		this.mSeekPositionMs = -1;
		this.mSeekPositionBytes = -1;

		mCanSeekBytes = resource.canSeekBytes();

		mCanSeekMillis = resource.canSeekMillis();
		mCanSeek=true;
		// Scaled by 1000 and later returned from the seek map as the duration in microseconds.
		mDuration = resource.getDuration() * 1000L;

		mIsDtcp = resource.isDtcpResource();
		String clearTextSizeString = resource.get(MediaResource.RESOURCE_DRM_CLEAR_TEXT_SIZE);
		// For DTCP resources with a clear-text size, that size replaces the byte count. A
		// non-numeric value makes Long.parseLong throw NumberFormatException.
		mContentSize = mIsDtcp && clearTextSizeString != null ? Long.parseLong(clearTextSizeString) : resource.getNumBytes();

		Log.d(TAG, "SeekingTsExtractorWrapper");
		Log.d(TAG, "    mCanSeekBytes=" + mCanSeekBytes);
		Log.d(TAG, "    mCanSeekMillis=" + mCanSeekMillis);
		Log.d(TAG, "    mDuration=" + mDuration);
		Log.d(TAG, "    mIsDtcp=" + mIsDtcp);
		Log.d(TAG, "    mContentSize=" + mContentSize);
		Log.d(TAG, "    clearTextSize=" + clearTextSizeString);
		Log.d(TAG, "    numBytes=" + resource.getNumBytes());

	}

	@Override
	public boolean canSeekMillis()
	{
		return mCanSeekMillis;
	}

	@Override
	public void setSeekPositionMs(long seekPositionMs)
	{
		mSeekPositionMs = seekPositionMs;
	}

	@Override
	public long getSeekPositionMs()
	{
		return mSeekPositionMs;
	}

	@Override
	public boolean canSeekBytes()
	{
		return true;
	}

	@Override
	public void setSeekPositionBytes(long seekPositionBytes)
	{
		mSeekPositionBytes = seekPositionBytes;
	}

	/**
	 * A one-shot read that resets the position to -1 after it is taken.
	 */
	@Override
	public long getSeekPositionBytes()
	{
		long seekPositionBytes = mSeekPositionBytes;
		mSeekPositionBytes = -1;
		return seekPositionBytes;
	}

	@Override
	public String getTimeSeekString()
	{
		if (mSeekPositionMs == -1) {
			return null;
		}

		// Whole seconds, as an open-ended npt range. For example, 95500 ms gives "npt=95.000-", so
		// the fraction is dropped.
		return "npt=" + mSeekPositionMs / 1000 + ".000-";
	}


	@Override
	public boolean sniff(ExtractorInput input) throws IOException, InterruptedException
	{
		Log.v(TAG, "sniff");
		return tsExtractor.sniff(input);
	}

	@Override
	public void init(ExtractorOutput output) {
		Log.v(TAG, "init");
		tsExtractor.init(output);
		// Registered after the inner extractor's init, so this seek map is what the output
		// receives from this wrapper.
		output.seekMap(mSeekMap);
	}

	@Override
	public void seek(long position, long timeUs)
	{
		Log.v(TAG, "seek");
		tsExtractor.seek(position, timeUs);
	}

	@Override
	public void release()
	{
		Log.v(TAG, "release");
		tsExtractor.release();
	}

	@Override
	public int read(ExtractorInput input, PositionHolder seekPosition) throws IOException, InterruptedException
	{
		return tsExtractor.read(input, seekPosition);
	}

	private static final int TS_PACKET_SIZE = 188;

	private final SeekMap mSeekMap = new SeekMap()
	{
		@Override
		public boolean isSeekable()
		{
			return mCanSeek;
		}

		@Override
		public long getDurationUs()
		{
			Log.d("ExoHttpDataSource", "getDurationUs=" + mDuration);
			return mDuration;
		}

		@Override
		public long getPosition(long timeUs)
		{
			Log.v("ExoHttpDataSource", "#getPositionUs=" + timeUs );
			return 0;
		}
	};
}
