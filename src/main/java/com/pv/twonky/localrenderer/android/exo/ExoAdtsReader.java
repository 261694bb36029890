/*
 * Adapts ExoPlayer's AdtsReader to the ElementaryStreamReader interface by creating one inner
 * reader and forwarding each call unchanged, so the caller's order of seek, packetStarted, consume
 * and packetFinished reaches it as is.
 */
package com.pv.twonky.localrenderer.android.exo;

import com.google.android.exoplayer2.extractor.ts.AdtsReader;
import com.google.android.exoplayer2.extractor.ts.ElementaryStreamReader;

/**
 * Reads the ADTS (AAC) streams of DTCP transport streams; passes everything to ExoPlayer's
 * AdtsReader.
 */
public final class ExoAdtsReader implements ElementaryStreamReader
{
	private final AdtsReader mReader;

	public ExoAdtsReader(boolean exposeId3, String language)
	{
		// Both constructor arguments go straight to the inner reader.
		mReader = new AdtsReader(exposeId3, language);
	}

	@Override
	public void seek()
	{
		mReader.seek();
	}

	@Override
	public void packetStarted(long pesTimeUs, boolean dataAlignmentIndicator)
	{
		mReader.packetStarted(pesTimeUs, dataAlignmentIndicator);
	}

	@Override
	public void consume(byte[] data, int offset, int length)
	{
		mReader.consume(data, offset, length);
	}

	@Override
	public void packetFinished()
	{
		mReader.packetFinished();
	}
}
