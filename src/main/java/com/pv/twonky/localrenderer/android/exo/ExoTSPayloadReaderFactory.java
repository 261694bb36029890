package com.pv.twonky.localrenderer.android.exo;

import android.util.SparseArray;

import com.google.android.exoplayer2.extractor.ts.DefaultTsPayloadReaderFactory;
import com.google.android.exoplayer2.extractor.ts.PesReader;
import com.google.android.exoplayer2.extractor.ts.TsExtractor;
import com.google.android.exoplayer2.extractor.ts.TsPayloadReader;

/**
 * Wraps DefaultTsPayloadReaderFactory so that a TS extractor gets a custom ExoAdtsReader for AAC
 * elementary streams, while the initial readers and all other stream types come from the default
 * factory.
 */
public class ExoTSPayloadReaderFactory implements TsPayloadReader.Factory {
   private DefaultTsPayloadReaderFactory mDefaultTsPayloadReaderFactory;
   public ExoTSPayloadReaderFactory(int flags) {
      // The flags reach only the default factory; the AAC reader is built with fixed arguments.
      mDefaultTsPayloadReaderFactory = new DefaultTsPayloadReaderFactory(flags);
   }

   @Override
   public SparseArray<TsPayloadReader> createInitialPayloadReaders() {
      return mDefaultTsPayloadReaderFactory.createInitialPayloadReaders();
   }

   @Override
   public TsPayloadReader createPayloadReader(int streamType, TsPayloadReader.EsInfo esInfo) {
      // AAC streams go through the custom ADTS reader, everything else through the default factory
      if (streamType == TsExtractor.TS_STREAM_TYPE_AAC )
        return new PesReader(new ExoAdtsReader(false, esInfo.language));
      else
        return mDefaultTsPayloadReaderFactory.createPayloadReader(streamType, esInfo);

   }
}
