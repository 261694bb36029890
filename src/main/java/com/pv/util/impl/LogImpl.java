/*
 * Forwards log messages to Android's Log at a priority matching the call or the given LogLevel.
 * Debug and verbose messages longer than the chunk size and with no throwable are split into
 * consecutive pieces, each logged as its own entry; all other calls pass through unchanged.
 */
package com.pv.util.impl;

import android.util.Log;

import com.pv.util.LogLevel;

import java.util.ArrayList;
import java.util.List;

public class LogImpl {
  private static final int CHUNK_SIZE = 4000;

  public static void log(String tag, LogLevel logLevel, String msg, Throwable t) {
    // NONE logs as an error and ALL logs as verbose.
    switch (logLevel) {
      case ERROR:
      case NONE:
        Log.e(tag, msg, t); return;
      case WARN:
        Log.w(tag, msg, t); return;
      case INFO:
        Log.i(tag, msg, t); return;
      case DEBUG:
        Log.d(tag, msg, t); return;
      case VERBOSE:
      case ALL:
        Log.v(tag, msg, t); return;
    }
  }

  public static void d(String tag, String msg, Throwable t) {
    // A message that comes with a throwable is logged whole, whatever its length.
    if (t == null && requiresChunks(msg)) {
      final List<String> chunks = createChunks(msg);
      for (String chunk : chunks) {
        Log.d(tag, chunk, t);
      }
    }
    else {
      Log.d(tag, msg, t);
    }
  }

  public static void e(String tag, String msg, Throwable t) {
    Log.e(tag, msg, t);
  }

  public static void i(String tag, String msg, Throwable t) {
    Log.i(tag, msg, t);
  }

  public static void w(String tag, String msg, Throwable t) {
    Log.w(tag, msg, t);
  }

  public static void v(String tag, String msg, Throwable t) {
    if (t == null && requiresChunks(msg)) {
      final List<String> chunks = createChunks(msg);
      for (String chunk : chunks) {
        Log.v(tag, chunk, t);
      }
    }
    else {
      Log.v(tag, msg, t);
    }
  }
  
  public static String getStackTraceString(Throwable t) {
    return Log.getStackTraceString(t);
  }
  
  private static boolean requiresChunks(String msg) {
    // A message of exactly the chunk size is not split.
    return msg.length() > CHUNK_SIZE;
  }

  private static List<String> createChunks(String msg) {
    // Ceiling division: 9000 chars gives 2 + 1 = 3 chunks, covering [0,4000), [4000,8000) and
    // [8000,9000).
    final int numberOfChunks = msg.length() / CHUNK_SIZE + (msg.length() % CHUNK_SIZE != 0 ? 1 : 0);
    final List<String> chunks = new ArrayList<String>(numberOfChunks);
    for (int i = 0; i < numberOfChunks; ++i) {
      final int startIndex = i * CHUNK_SIZE;
      int endIndex = startIndex + CHUNK_SIZE;
      // Only the last chunk can run past the end, so it is cut at the message length.
      if (endIndex > msg.length()) {
        endIndex = msg.length();
      }
      chunks.add(msg.substring(startIndex, endIndex));
    }
    return chunks;
  }
}
