package com.pv.download;

import com.pv.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A class used to represent an active progressive stream, allowing in place
 * consumption while a file is being downloaded.
 */

public class ProgressiveStream {

  private static final String TAG = "ProgressiveStream";

  private ReentrantLock lock = new ReentrantLock();

  private RandomAccessFile raf;
  private File file;
  private long length;
  private boolean eof;
  private boolean closed;
  private boolean partial;
  private AnyDownloadItem item;

  public ProgressiveStream(AnyDownloadItem item, File file, boolean partial) throws IOException {
    this.item = item;
    this.file = file;
    this.partial = partial;

    length = item.getContentSize();
    // A content size of 0 counts as unknown (-1). EOF then comes only from read returning -1, not
    // from reaching the length.
    if (length == 0)
      length = -1;

    init();
  }

  private void init() throws IOException {
    raf = new RandomAccessFile(file, "r");
  }

  public AnyDownloadItem getItem() {
    return item;
  }

  /**
   * determines if the stream is connected to a completed file
   */

  public boolean isComplete() {
    return !partial;
  }

  public boolean isPaused() {
    return item.isPaused();
  }

  /**
   * determines if the stream failed or not
   * 
   * @return true if failed
   */

  public boolean didFail() {
    if (closed)
      return true;

    int state = item.getDownloadState();

    // Any state other than 1 or 4 counts as failure. A closed stream always does.
    return !(state == 1 || state == 4);
  }

  /**
   * returns the download length
   */

  public long length() {
    return length;
  }

  /**
   * determines if the end of the file is reached or not
   */

  public boolean eof() {
    return eof || closed;
  }

  /**
   * returns the number of bytes available to read without blocking
   */

  public long available() throws IOException {
    lock.lock();
    try {
      if (closed)
        throw new IOException("stream is closed");

      // Returns the bytes already on disk past the read position; for a partial file this grows as
      // the download proceeds. read and seek call this while holding the lock, which works because
      // the lock is reentrant.
      return raf.length() - raf.getFilePointer();
    } finally {
      lock.unlock();
    }
  }

  /**
   * reads data from the stream
   * 
   * @return the number of bytes read or -1 if there are none
   */

  public int read(byte[] buf, int offset, int length) throws IOException {
    // Returns before the closed check, so a zero-length read never throws.
    if (length == 0)
      return 0;

    /*
     * if we've hit eof, always return -1, even if the raf might actually read
     * more data (if the file grew after eof is first reached)
     */

    if (eof)
      return -1;

    lock.lock();
    try {
      if (closed) {
        throw new IOException("stream is closed");
      }

      // don't block...

      long available = available();
      // Capped at the bytes on disk so the read never waits. With none available, raf reads 0
      // bytes and this returns 0, not -1.
      if (length > available)
        length = (int) available;

      int r = raf.read(buf, offset, length);

      // Example: length 1000 and pointer at 1000 after a read sets eof, and later reads return -1
      // even if the file grows.
      if (r == -1 || (this.length != -1 && this.length == raf.getFilePointer())) {
        Log.v(TAG, "EOF");

        eof = true;
      }
      return r;

    } finally {
      lock.unlock();

    }
  }

  /**
   * moves the offset forward without blocking
   * 
   * @param pos
   *          - the number of bytes to skip
   * @return the actual number of bytes skipped
   */

  public int seek(int pos) throws IOException {
    if (pos < 0) {
      throw new IOException("negative seek not supported");
    }

    if (pos == 0)
      return 0;

    lock.lock();
    try {
      if (closed) {
        throw new IOException("stream is closed");
      }

      // don't block...

      long available = available();
      if (pos > available)
        pos = (int) available;

      // skipBytes may skip fewer bytes than asked; the count actually skipped is returned.
      return raf.skipBytes(pos);

    } finally {
      lock.unlock();
    }
  }

  public void close() {
    lock.lock();
    try {
      closed = true;

      if (raf != null) {
        try {
          raf.close();
        } catch (IOException e) {
        }
        raf = null;
      }

      item.streamClosed(this);
    } finally {
      lock.unlock();
    }
  }

  public long position() throws IOException {
    lock.lock();
    try {
      if (closed) {
        throw new IOException("stream is closed");
      }
      return raf.getFilePointer();

    } finally {
      lock.unlock();
    }
  }

  /**
   * Uses the same lock as read and seek. Every lockStream needs a matching unlockStream, since the
   * reentrant lock counts holds.
   */
  public void lockStream() {
    lock.lock();
  }

  public void unlockStream() {
    lock.unlock();
  }

  /**
   * reopens the stream on the completed file, keeping the current position
   */

  public void switchToCompletedFile(File file, long length) {
    if (closed)
      return;

    Log.v(TAG, "switching to completed file (size=" + length + ")");

    try {
      // The position is kept and restored on the completed file. eof is recomputed only when not
      // already set.
      long pos = raf.getFilePointer();

      partial = false;
      this.file = file;
      this.length = length;

      raf.close();
      raf = null;

      init();

      raf.seek(pos);

      if (!eof) {
        eof = pos == length;

        if (eof)
          Log.v(TAG, "EOF");
      }

    } catch (IOException e) {
      // Any I/O failure while switching closes the stream, so later reads throw.
      close();
    }
  }

}
