/*
 * Wraps a set of native sst_ functions in a file-like API of seek, length, read and close. The
 * constructor first asks native code for the session size and then opens the path for reading into
 * a session byte array of that size; a failed open leaves the session null. Every public method
 * checks for that null: seek and close do nothing, length returns 0 and read throws IOException.
 * The session array is handed to every native call after the open, and close releases it and
 * clears the field, so later calls take the null path.
 */
package com.pv.twonky.localrenderer.android;

import java.io.IOException;

public class SecureStorageWrapper {
    public static final int SECURE_SEEK_SET = 0;
    public static final int SECURE_SEEK_CUR = 1;
    public static final int SECURE_SEEK_END = 2;
    /**
     * Staging buffer for all reads: each native read lands here and is then copied into the
     * caller's array, so one native call moves at most 4096 bytes.
     */
    byte[] buffer = new byte[4096];
    private String path;
    private SecureStorageSession session;
    private int nSessionSize;

    public SecureStorageWrapper(String path, String mode) {
        // Must be set before FileOpenRead runs, because SecureStorageSession sizes its array from
        // nSessionSize.
        this.nSessionSize = sst_getSessionSize();
        this.path = path;
        session = FileOpenRead(path);
    }

    private SecureStorageSession FileOpenRead(String filename) {
        SecureStorageSession session = new SecureStorageSession();
        // Any nonzero status from the native open counts as failure and yields null rather than an
        // exception.
        if (sst_open_read(filename, session.ptr) != 0)
            return null;
        return session;
    }

    private void FileClose(SecureStorageSession session) {
        sst_close(session.ptr);
    }

    private long FileContentSize(String filename) {
        // Size is looked up by file name, not through the open session.
        return sst_size(filename);
    }

    private long FileSeek(SecureStorageSession session, long offset, int origin) {
        return sst_seek(session.ptr, offset, origin);
    }

    private int FileRead(SecureStorageSession session, byte[] buffer, int size) {
        return sst_read(session.ptr, buffer, size);
    }

    public void seek(long pos) {
        if (session == null)
            return;
        // The position is absolute from the start of the content, since the origin is
        // SECURE_SEEK_SET.
        FileSeek(session, pos, SECURE_SEEK_SET);
    }

    public long length() {
        if (session == null)
            return 0;
        return FileContentSize(path);
    }

    /**
     * Copies through the 4096-byte buffer in chunks until len bytes are read. A -1 from the native
     * read ends the call with the bytes already copied, or with -1 if none were.
     */
    public int read(byte[] b, int off, int len) throws IOException {
        if (session == null)
            throw new IOException();
        int total = 0;
        while (len > 0) {
            int l = FileRead(session, buffer, len > buffer.length ? buffer.length : len);
            if (l == -1)
                return total > 0 ? total : -1;
            System.arraycopy(buffer, 0, b, off, l);
            off += l;
            len -= l;
            total += l;
        }
        return total;
    }

    public void close() throws IOException {
        if (session == null)
            return;
        FileClose(session);
        session = null;
    }

    private native int sst_getSessionSize();

    private native int sst_open_read(String filename, byte[] session);

    private native void sst_close(byte[] session);

    private native long sst_size(String filename);

    private native int sst_seek(byte[] session, long offset, int origin);

    private native int sst_read(byte[] session, byte[] buffer, int size);

    /**
     * Inner class so it can read the enclosing nSessionSize; ptr holds the per-open state that the
     * native calls fill and then consume.
     */
    private class SecureStorageSession {
        public byte[] ptr;

        public SecureStorageSession() {
            ptr = new byte[nSessionSize];
        }
    }
}
