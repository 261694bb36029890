/*
 * Holds an immutable snapshot of one file transfer: byte counts, status, mode, type and optional
 * details. Three package-private constructors each fill a different subset of fields and pass null
 * for the rest to one private constructor that sets every field. The getters return the stored
 * values unchanged.
 */
package com.pv.twonky.filetransfer;

import com.pv.twonky.mediacontrol.Bookmark;

/**
 * A snapshot of the state of a {@link FileTransfer}.
 */
public class FileTransferState
{
    private final long mBytesTotal;
    private final long mBytesTransferred;
    private final FileTransferStatus mStatus;
    private final String mLocalFree;
    private final String mProtocolInfo;
    private final Bookmark mBookmark;
    private final FileTransferMode mMode;
    private final FileTransferType mType;
    private final String mFilename;
    private final String mTitle;
    private final String mMetadata;

    /**
     * Carries only the byte counts, status, mode and type; every text field and the bookmark stay
     * null.
     */
    FileTransferState(long bytesTransferred, long bytesTotal, FileTransferStatus status, FileTransferMode mode,
        FileTransferType type)
    {
        this(bytesTransferred, bytesTotal, status, null, null, null, mode, type, null, null, null);
    }

    /**
     * Takes the total before the transferred count, the reverse of the other constructors, so
     * callers must pass the two in this order. This form adds the local free space and the
     * bookmark.
     */
    FileTransferState(long bytesTotal, long bytesTransferred, FileTransferStatus status, String localFree,
        Bookmark bookmark, FileTransferMode mode, FileTransferType type)
    {
        this(bytesTransferred, bytesTotal, status, localFree, null, bookmark, mode, type, null, null, null);
    }

    /**
     * The transferred count arrives as an int and is widened to long. This form carries protocol
     * info, bookmark, file name, title and metadata, and leaves the local free space null.
     */
    FileTransferState(int bytesTransferred, long bytesTotal, FileTransferStatus status, String protocolInfo,
        Bookmark bookmark, FileTransferMode mode, FileTransferType type, String filename, String title,
        String metadata)
    {
        this(bytesTransferred, bytesTotal, status, null, protocolInfo, bookmark, mode, type, filename, title, metadata);
    }

    private FileTransferState(long bytesTransferred, long bytesTotal, FileTransferStatus status, String localFree,
        String protocolInfo, Bookmark bookmark, FileTransferMode mode, FileTransferType type, String filename,
        String title, String metadata)
    {
        mBytesTransferred = bytesTransferred;
        mBytesTotal = bytesTotal;
        mStatus = status;
        mLocalFree = localFree;
        mProtocolInfo = protocolInfo;
        mBookmark = bookmark;
        mMode = mode;
        mType = type;
        mFilename = filename;
        mTitle = title;
        mMetadata = metadata;
    }

    public long getBytesTotal()
    {
        return mBytesTotal;
    }

    public long getBytesTransferred()
    {
        return mBytesTransferred;
    }

    public FileTransferStatus getStatus()
    {
        return mStatus;
    }

    /** The free space on the local side as reported, or {@code null}. */
    public String getLocalFree()
    {
        return mLocalFree;
    }

    public String getProtocolInfo()
    {
        return mProtocolInfo;
    }

    /** The bookmark of the transferred object, or {@code null}. */
    public Bookmark getBookmark()
    {
        return mBookmark;
    }

    public FileTransferMode getMode()
    {
        return mMode;
    }

    public FileTransferType getType()
    {
        return mType;
    }

    public String getFilename()
    {
        return mFilename;
    }

    public String getTitle()
    {
        return mTitle;
    }

    public String getMetadata()
    {
        return mMetadata;
    }
}
