package com.pv.twonky.mediacontrol;

import com.pv.twonky.metadata.Metadata;
import com.pv.twonky.metadata.ServerMetadata;
import com.pv.util.DynamicProxy;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Interface to a Twonky Media Server.
 * <p>
 * The browse methods use a working position that is maintained in the context object. That is why 
 * a separate context is needed for every instance of a client application class which independently 
 * navigates within the content repository.
 */
@DynamicProxy.ReportingInterface
public interface ServerContext {

    /**
     * Receives progress and outcome of upload(InputStream, String, String, int, int,
     * UploadCallback). That call returns null both when the upload fails and when it is aborted,
     * so these callbacks are how a caller tells the two outcomes apart. Every notification carries
     * a Bookmark, so an implementation can key its per-upload state on it.
     */
    interface UploadCallback
    {
        /**
         * Reported once the upload begins, before any progress calls.
         */
        void onStarted(Bookmark bookmark);
        /**
         * Both counts are int, so blob sizes beyond Integer.MAX_VALUE cannot be expressed here.
         * When turning them into a percentage, check for a zero total first; for example, 512 of
         * 2048 bytes sent is 25 %.
         */
        void onOngoing(Bookmark bookmark, int bytesSent, int totalBytesToSend);
        /**
         * Reported when the upload stops because it was aborted. The upload call then returns
         * null, exactly as on failure.
         */
        void onAborted(Bookmark bookmark);
        /**
         * This is a query, not a notification. Returning true is how the callback asks for the
         * running upload to be interrupted, which ends in onAborted rather than onComplete.
         */
        boolean isAborted(Bookmark bookmark);
        /**
         * Reported on an unsuccessful upload that was not aborted; the upload call then returns
         * null.
         */
        void onFailed(Bookmark bookmark);
        /**
         * Reported on success. The upload call then returns the bookmark of the entry appended to
         * the current container.
         */
        void onComplete(Bookmark bookmark);
    }

    /**
     * Closes the object and deletes the native twonky node associated with it.
     * Subsequent operations on a closed object throw exceptions.
     */
    void close();

    /**
     * Check whether Node is closed.
     * 
     * @return true if this node object is a previously closed one. Calls on a closed object will throw exceptions.
     */
    boolean isClosed();
    
    /**
     *  Retrieve some device info 
     * @return String containing Node status
     */
    String getDeviceInfo();

    /**
     * @return the number of icons of the device
     */
    int getIconCount();

    /**
     * @param index index of the icon
     * @return information about the icon at the given index
     */
    IconInfo getIconInfo(int index);

    /**
     * Globally convert a client item request count to another value.
     * This is a static call that immediately affects all nodes alive.
     * @param count
     * @return  true means to call the new API from now on, false means to call the old API
     */
    @Deprecated
    boolean setGlobalItemRequestCount(int count);
    
    /**
     * Convert a client item request count to another value.
     * This is an object-based call that affects immediately only the 
     * current Node.
     * @param count
     * @return  true means to call the new API from now on, false means to call the old API
     */
    boolean setItemRequestCount(int count);

    /**
     * Retrieve preset device metadata like device type, friendly name, etc. out of the native Twonky package
     * @return the device metadata
     */
    ServerMetadata loadDeviceMetadata();

    /**
     * Retrieve latest meta data for current working location
     * @return Metadata succinctly describing current item or container reached by browse operation
     */
    Metadata loadMetadata();

    /**
     * Retrieve latest meta data for current working location as string
     * @return Metadata succinctly describing current item or container reached by browse operation
     */
    String getMetadata();

    /**
     * Asynchronous ({@link #getMetadata()}).
     *
     * @param startIndex      Start index of the metadata. Must be set to 0 for single nodes.
     * @param requestedCount  number of requested entries. Must be set to 0 to retrieve all entries or to 1 for single nodes.
     * @param withResources   Indicates whether to get resource details (thumbnails) or not.
     *                        WARNING: when setting this to true the result is not XML-parsable anymore!
     * @param listener        be called when the result is available
     *
     * @see #getMetadata()
     * @see ServerContext#getCountAsync
     */
    AsyncOperation getMetadataAsync(int startIndex, int requestedCount, boolean withResources, AsyncListener<? super String> listener, long timeout);

    /**
     * Get the number of children for the current container.
     *
     * @return the number of children below the current container
     */
    int getCount();

    /**
     * Asynchronous ({@link #getCount()}).
     *
     * @param listener  be called when the result is available
     */
    AsyncOperation getCountAsync(AsyncListener<Integer> listener, long timeout);

    /**
     * Jump to the previous level in the hierarchy. If the current Node location is at the root
     * level, a call to {@link ServerContext#goParent()} does not change the location any further.
     * @return true if the call takes effect
     */
    boolean goParent();
    
    /**
     * Jump to the previous level in the hierarchy. If the current Node location is at the root
     * level, a call to {@link ServerContext#goParent()} does not change the location any further.
     */
    AsyncOperation goParentAsync(AsyncListener<?> listener, long timeout);
    
    /**
     * Jump to the child associated with the specified index number.
     * 
     * @param index the requested index in the container. This must be a positive value, smaller 
     * than the result of a call to {@link ServerContext#getCount()}.
     * @return true if the index is in the valid range
     */
    boolean goIndex(int index);

    /**
     * Asynchronous ({@link #goIndex(int)}).
     */
    AsyncOperation goIndexAsync(int index, AsyncListener<?> listener, long timeout);
    
    /**
     * Jump to the child item or container originating from a previous search.
     * 
     * @return true if it has addressed a container
     */
    boolean goDirectory();

    /**
     * Asynchronous ({@link #goDirectory()}).
     */
    AsyncOperation goDirectoryAsync(AsyncListener<?> listener, long timeout);
    
    /**
     * @return the name of the current level.
     */
    String getLevelName();

    /**
     * @return Highest level in the current tree.
     */
    int getLevel();
    
    /**
     * @return path of the current item
     */
    String getItemPath();
    
    /**
     * @return Current index.
     */
    int getIndex();

    /**
     * @return the media type of the current level
     */
    MediaType getCurrentLevelMediaType();
    
    /**
     * Goes back to the top of the hierarchy (level 0).
     * 
     * @return true if set to level 0
     */
    boolean goHome();
    
    /**
     * Check whether current Node is representing container/directory or item/file
     * 
     * @return true if node describes a container otherwise children will not be addressable
     */
    boolean isDirectory();

    /**
     * Check whether two bookmarks represent the same Upnp device.
     * @return whether same device
     */
    boolean isSameDevice(Bookmark ref1, Bookmark ref2);

    /**
     * Check whether Node represents an online server.
     * @return true when server ping established this server is currently online
     */
    boolean isServerOnline();

    /**
     * Try to wake up the server.
     *
     * @return true on success
     */
    boolean wakeUpServer();

    /**
     * Repeat a search (last search done) at the container specified by the bookmark.
     * <p>
     * <b>BE AWARE:</b> This changes the working position to value of the bookmark.
     * 
     * @param bookmark
     * @return true when search has been successful i.e. no errors were encountered
     */
    boolean search(String bookmark);

    /**
     * Asynchronous ({@link #search(String)}).
     */
    AsyncOperation searchAsync(String bookmark, AsyncListener<?> listener, long timeout);

    /**
     * The same as search, but only the "terms" query string parameters gets used.
     */
    boolean searchLevel(String terms);

    /**
     * Asynchronous ({@link #searchLevel(String)}).
     */
    AsyncOperation searchLevelAsync(String terms, AsyncListener<?> listener, long timeout);
    
    /**
     * Transfer a bookmark to this context. If the container pointed to by the bookmark still 
     * exists on the server the browsing position is restored.
     * 
     * @param bookmark
     * @return true when bookmark references a valid position
     */
    boolean goBookmark(Bookmark bookmark);

    /**
     * Asynchronous ({@link #goBookmark(Bookmark)}).
     */
    AsyncOperation goBookmarkAsync(Bookmark bookmark, AsyncListener<?> listener, long timeout);

    /**
     * Retrieve resource URLs of associated device servers.
     * 
     * @param type Which server type.
     * @return List of the server URLs.
     */
    @Deprecated
    String[] getServerUrls(ServerType type);

    /**
     * Asynchronous ({@link #getServerUrls(ServerType)}).
     *
     * @param type      Which server type.
     * @param listener  be called when the result is available.
     */
    @Deprecated
    AsyncOperation getServerUrlsAsync(ServerType type, AsyncListener<? super String> listener, long timeout);

    /**
     * Retrieve a bookmark for the current working position.
     * 
     * @return the bookmark of the current position
     */
    Bookmark getBookmark();

    /**
     * Asynchronous ({@link #getBookmark()}).
     */
    AsyncOperation getBookmarkAsync(AsyncListener<? super Bookmark> listener, long timeout);

    /**
     * Retrieve bookmarks (the full path) of a node.
     * 
     * @return the bookmark of the node the context points to
     */
    Bookmark getTempBookmark();

    /**
     * Retrieve sort capabilities supported by server. These values are used for
     * sorting content results in a certain browse operation. After the browse
     * operation successfully finished these capabilities can be retrieved.
     * 
     * @return available sort capabilities or null if unknown for this container/server
     */
    String[] getSortCapabilities();
    
    /**
     * Retrieve search capabilities supported by server. These values are used for
     * searching content in a library.
     *  
     * @return available search capabilities or null if unknown for this container/server
     */
    String[] getSearchCapabilities();
    
    /**
     * Sets the sort order for the current container
     * @param order: ascending order by default. "-" as prefix for descending order (e.g. "-MEDIA_CLASS")
     * 
     * @return true when sort order successfully set 
     */
    boolean setSortOption(String order);

    /**
     * Sorted goBookmark
     * @param bookmark          - Bookmark to visit
     * @param sortCriteria      - Sort criteria
     * @param waitPingResult    - Will wait until ping result is available
     * @return true if successful
     */
    boolean goBookmarkSorted(Bookmark bookmark, String sortCriteria, boolean waitPingResult);

    /**
     * Asynchronous {@link #goBookmarkSorted(Bookmark, String, boolean)}.
     */
    AsyncOperation goBookmarkSortedAsync(Bookmark bookmark, String sortCriteria, boolean waitPingResult, AsyncListener<? super Boolean> listener, long timeout);

    /**
     * Returns a ThumbnailInfo object containing a single thumbnail URI for a single media item.
     * <ul>
     * <li>Some servers support the return of image thumbnails at random size.
     * This is called predicted size.</li>
     * <li>Every server has pregenerated image files. The are called static sizes.</li>
     * </ul>
     * <p>
     * A 'thoroughFit' match attempts to return the perfectly matched size or the biggest
     * available size that is smaller. A 'loose' match returns the closest in size (at least
     * one dimension is the same). Use thoroughFit for higher quality bitmaps which will
     * suffer from scaling.
     * </p>
     *
     * @param maxSize A desired maximum width/height
     * @param thoroughFit Chose a generated size that gets the best possible match, otherwise chose a suboptimal but very close size.
     * @return A ThumbnailInfo object with the thumbnail url and image information, or null if no thumbnail available.
     */
    ThumbnailInfo getBestThumbnailUri(ThumbnailType thumbnailType, String explicitBookmark, int maxSize, boolean thoroughFit);

    /**
     * Asynchronous ({@link #getBestThumbnailUri(ThumbnailType, String, int, boolean)}).
     * @param timeoutMillis  -1 to wait for an undefined time for a result
     */
    AsyncOperation getBestThumbnailUriAsync(ThumbnailType thumbnailType, String explicitBookmark, int maxSize, boolean thoroughFit, AsyncListener<? super ThumbnailInfo> listener, long timeoutMillis);

    /**
     * Returns the URL of the current image scaled to the requested dimensions.
     * 
     * @return the scaled image URL
     */
    String getScaledImageUrl(int maxWidth, int maxHeight, ImageScaleMode scaleMode);
    
    /**
     * Write the item pointed to to an output stream.
     * 
     * @param urlStr The item to be downloaded identified by it's URI
     * @param sizeStr The item size or "-1". 
     * @param stream The output stream. DO NOT FORGET TO CLOSE THE STREAM
     * @return true if the item could be download
     */
    boolean download(String urlStr, int sizeStr, OutputStream stream);

    /**
     * Sets an object to listen to several events associated with playing of items.
     * This method supports only one listener. Any new listener thus replaces
     * the current listener.
     * 
     * @param aListener
     * @param statusRefreshTimeTolerance
     * @return true if setting successfully done
     */
    boolean setProgressListener(ProgressListener aListener, int statusRefreshTimeTolerance);

    /**
     * Call method to control multi-user behavior
     * @param token Multiuser token, such as login token of user
     * @param password Any instance password or null if not needed
     * @return result MediaControlResult containing corresponding error conditions
     */
    MediaControlResult multiuserCheckAccess(String token, String password);

    /**
     * Call method to control multi-user behavior
     * @param token Multiuser token, such as login token of user
     * @param password Any instance password or null if not needed
     * @return result MediaControlResult containing corresponding error conditions
     */
    MediaControlResult multiuserLogin(String token, String password);

    /**
     * Call method to control multi-user behavior
     * @return result MediaControlResult containing corresponding error conditions
     */
    MediaControlResult multiuserLogout();

    /**
     * Retrieve the upload protocol info for the given value.
     */
    String getUploadProtocolInfo(String mimeType);

    /**
     * Uploads data. The media server will append an entry to the end of the current container.
     * 
     * @param data
     * @param size Size of the passed data blob. Pass 0 in case of live streaming, otherwise official size.
     * @param mimeType Uploaded media's mime type
     * @param title Uploaded media's title
     * @param flags Optional flags, such as indicating if the uploaded item is secondary playlist or not.
     * @param callback UploadCallback instance that handles interruptions, progress and respective feedbacks.
     * @return the upload result bookmark or null if upload fails or aborted 
     * 
     * @see com.pv.twonky.mediacontrol.ServerContext.UploadCallback
     */
    Bookmark upload(InputStream data, String size, String mimeType, int title, int flags, UploadCallback callback);

    /**
     * Uploads data. The media server will append an entry to the end of the current container.
     * 
     * @param data
     * @param size Size of the passed data blob. Pass 0 in case of live streaming, otherwise official size.
     * @param mimeType Uploaded media's mime type
     * @param title Uploaded media's title
     * @param flags Optional flags, such as indicating if the uploaded item is secondary playlist or not.
     * @return the upload result bookmark
     */
    Bookmark upload(InputStream data, String size, String mimeType, int title, int flags);

    /**
     * Uploads data. The media server will append an entry to the end of the current container.
     * This function add support for uploading playlist with some various options.
     * 
     * @param data
     * @param localName used for displaying in the server playlist
     * @param type the type of uploaded playlist
     * @param format the format of uploaded playlist which defines how the playlist content is interpreted
     * @param size Size of the passed data blob. Pass 0 in case of live streaming, otherwise official size.
     * @param flags Optional flags, such as indicating if the uploaded item is secondary playlist or not.
     * @return the upload result bookmark on success or null on error
     */
    Bookmark uploadPlaylist(InputStream data, String localName, MediaType type, PlaylistFormat format, int size, int flags);
    
    /**
     * Asynchronous playlist upload.
     * 
     * @param listener be called when the result is available
     * @return the media server operation handle to enable cancellation
     */
    AsyncOperation uploadPlaylistAsync(String playlistName, AsyncListener<? super Bookmark> listener, long timeoutMillis);

    /**
     * IOCTL call to the underlying media server.
     * 
     * @param controlCodeStr Supplementary code to control.
     * @param inputStr Parameter for the native IOCTL implementation.
     * @return Empty response as String or error code as String
     */
    String ioCtl(String controlCodeStr, String inputStr);

    /**
     * IOCTL call to the underlying media server.
     * 
     * @param controlCodeStr Supplementary code to control.
     * @return true on success
     */
    boolean ioCtl(String controlCodeStr);

    /**
     * IOCTL call to the underlying media server.
     * 
     * @param controlCodeStr Supplementary code to control.
     * @param inputStr Parameter for the native IOCTL implementation.
     * @return the result as an int
     */
    int ioCtl(String controlCodeStr, int inputStr);

    /**
     * Asynchronous IOCTL call to the underlying media server with a String result.
     * 
     * @param controlCodeStr Supplementary code to control.
     */
    AsyncOperation ioCtlAsync(String controlCodeStr, AsyncListener<? super String> listener, long timeoutMillis);

    /**
     * Asynchronous IOCTL call to the underlying media server with an int result.
     * 
     * @param controlCodeStr Supplementary code to control.
     */
    AsyncOperation ioCtlIntAsync(String controlCodeStr, AsyncListener<? super Integer> listener, long timeoutMillis);

    /**
     * IOCTL call to the underlying media server to set metadata for the current Node 
     * 
     * @param metadataType The type of metadata to set (e.g. USER_NAME, ALBUM_TITLE)
     * @param newValueStr The new metadata value
     */
    boolean setMetadata(String metadataType, int newValueStr, String num);

    /**
     * Asynchronous ({@link #setMetadata(String, int, String)}).
     *
     * @param metadataTypeStr The type of metadata to set (e.g. USER_NAME, ALBUM_TITLE)
     * @param newValueStr The new metadata value
     * @param listener be called when result is available (optional)
     */
    AsyncOperation setMetadataAsync(String metadataTypeStr, int newValueStr, String num, AsyncListener<?> listener, long timeoutMillis);

    /**
     * Set resume position for audiobook of our current working playlist 
     * 
     * @return true when resume position set successfully
     */
    boolean resetAudiobookPosition();
    
    /**
     * Asynchronous ({@link #resetAudiobookPosition()}).
     */
    AsyncOperation resetAudiobookPositionAsync(AsyncListener<?> listener, long timeoutMillis);
    
    /**
     * Ask the underlying media server to flush caches and then trigger scan for new media items.
     */
    AsyncOperation flushAndReloadMetadataAsync(AsyncListener<?> listener, long timeoutMillis);
    
    /**
     * Ask the underlying media server to reload its data and structure.
     */
    AsyncOperation reloadMetadataAsync(AsyncListener<?> listener, long timeoutMillis);

    /**
     * Extract metadata from given media item.
     * 
     * @param id   For example, "1$4$12".
     */
    String extractMetadata(String id, int maxWidth);

    /**
     * The default behavior of Twonky is to get the maximium of tracks of the DLNA player that connected.
     * Call this method, in case you want the class to read all tracks from DLNA server anyhow.
     */
    boolean enableRatingContentBrowsing();

    /**
    * Resets the behavior of getting nodes only when a DLNA player that connected actually browses these.
    */
    boolean disableRatingContentBrowsing();
    
    /**
     * @return Bookmark object addressing top level Bookmark of the native context, or null in case of errors
     * @see WellKnownBookmark
     */
    Bookmark getKnownBookmarkMapping(WellKnownBookmark wellKnownMapping);

    /**
     * Get the number of requests done on this context.
     */
    int getItemRequestCount();

    /**
     * Get the number of global request done on this context.
     *
     * @return Number of global requests
     */
    int getGlobalItemRequestCount();

    /**
     * Fire events for all known servers.
     */
    void fireKnownServers();

    /**
     * Select a playlist 
     * 
     * @param playlistName
     * @return Bookmark result of current operation
     */
    Bookmark createPlaylist(String playlistName, Bookmark playlistBookmark);

    /**
     * Select a playlist
     * 
     * @param playlistName
     * @return Bookmark result of current operation
     */
    Bookmark createPlaylist(String playlistName, MediaType type);

    /**
     * Select a playlist 
     * 
     * @param playlistName
     * @return URL result of the created playlist
     */
    String createPlaylist(String playlistName, String playlistUrl);
    
    /**
     * Create a playlist bookmark
     * 
     * @param url 
     * @return bookmark of the passed playlist
     */
    Bookmark createBookmark(String url);

    
    /**
     * Select an existing playlist
     * 
     * @param playlistPath  indicates playlist e.g. "2$0$playlist$42"
     * @param trackUri
     * @return
     * 
     * @deprecated use {@link #addToPlaylist(Bookmark, Bookmark)}
     */
    @Deprecated
    String addToPlaylist(String playlistPath, String trackUri);
    
    /**
     * Select an existing playlist
     * 
     * @param playlist  indicates playlist
     * @param track
     * @return Bookmark result of the playlist modification
     */
    Bookmark addToPlaylist(Bookmark playlist, Bookmark track);
    
    /**
     * Select an existing playlist
     * 
     * @param playlistPath  indicates playlist e.g. "2$0$playlist$42"
     * @param pos           values between 0 and playlistCount() are valid
     * @param trackUri
     * @return
     * 
     * @deprecated use {@link #addToPlaylist(Bookmark, Bookmark, int)}
     */
    @Deprecated
    String addToPlaylist(String playlistPath, String trackUri, int pos);
    
    /**
     * Select an existing playlist
     * 
     * @param playlist      indicates playlist
     * @param pos           values between 0 and playlistCount() are valid
     * @param track
     * @return Bookmark result of the playlist modification
     */
    Bookmark addToPlaylist(Bookmark playlist, Bookmark track, int pos);

    /**
     * Select an existing playlist
     * 
     * @param playlistPath  indicates playlist e.g. "2$0$playlist$42"
     * @param trackUri
     * @return total number of track URLs that were added to target PLAYLIST, 0 otherwise
     * 
     * @deprecated use {@link #addToPlaylist(Bookmark, Bookmark[])}
     */
    @Deprecated
    int addToPlaylist(String playlistPath, String[] trackUri);
    
    /**
     * Select an existing playlist
     * 
     * @param playlist  indicates playlist
     * @param trackUri
     * @return total number of track URLs that were added to target PLAYLIST, 0 otherwise
     */
    int addToPlaylist(Bookmark playlist, Bookmark[] trackUri);
    
    /**
     * Add all items of a container to playlist
     * 
     * @param playlistPath indicates playlist e.g. "2$0$playlist$42"
     * @param containerPath  indicates container to add items e.g. "2$0$folders$3"
     * @return Returns status 0 (OK), 1 (UNKNOWN_RID), 2 (INVALID_ARGUMENT), 3 (RESOURCE_INITIALIZATION_FAILED), 4 (OUT_OF_MEMORY)
     * 
     * @deprecated use {@link #addContainerToPlaylist(Bookmark, Bookmark)}
     */
    @Deprecated
    int addContainerToPlaylist(String playlistPath, String containerPath);
    
    /**
     * Add all items of a container to playlist
     * 
     * @param playlistPath indicates playlist
     * @param containerPath  indicates container to add items
     * @return Returns status 0 (OK), 1 (UNKNOWN_RID), 2 (INVALID_ARGUMENT), 3 (RESOURCE_INITIALIZATION_FAILED), 4 (OUT_OF_MEMORY)
     */
    int addContainerToPlaylist(Bookmark playlistPath, Bookmark containerPath);
    
    /**
     * Get number of tracks the selected playlist currently has. 
     * 
     * @param playlistPath  indicates playlist e.g. "2$0$playlist$42"
     * @return current number of tracks, or a negative result code indicating the reason of failing to get number of tracks from playlist:
     *              <br>  -1 if the specified playlist is not found,
     *              <br>  -2 if get list of children for the specified playlist failed
     *              <br> -3 if the specified playlist is already requested
     * 
     * @deprecated use {@link #getNumPlaylistItems(Bookmark)}
     */
    @Deprecated
    int getNumPlaylistItems(String playlistPath);

    /**
     * Get number of tracks the selected playlist currently has. 
     * 
     * @param playlistPath  indicates playlist
     * @return current number of tracks, or a negative result code indicating the reason of failing to get number of tracks from playlist:
     *              <br>  -1 if the specified playlist is not found,
     *              <br>  -2 if get list of children for the specified playlist failed
     *              <br> -3 if the specified playlist is already requested
     */
    int getNumPlaylistItems(Bookmark playlistPath);
    
    /**
     * Remove selected playlist item from playlist
     * 
     * @param trackPath
     * @return
     * 
     * @deprecated use {@link #removeFromPlaylist(Bookmark)}
     */
    @Deprecated
    boolean removeFromPlaylist(String trackPath);
    
    /**
     * Remove selected playlist item from playlist
     * 
     * @param trackPath
     * @return true on success
     */
    boolean removeFromPlaylist(Bookmark trackPath);

    /**
     * Update position of selected playlist item in playlist
     * 
     * @param playlistPath indicates playlist e.g. "2$0$playlist$42"
     * @param pos position value of playlist item to update
     * @return result state int value 0 (OK), 1 (UNKNOWN_RID) 2 (INVALID_ARGUMENT)
     * 
     * @deprecated use {@link #movePlaylistItem(Bookmark, int)}
     */
    @Deprecated
    int movePlaylistItem(String playlistPath, int pos);
    
    /**
     * Update position of selected playlist item in playlist
     * 
     * @param playlistPath indicates playlist
     * @param pos position value of playlist item to update
     * @return result state int value 0 (OK), 1 (UNKNOWN_RID) 2 (INVALID_ARGUMENT)
     */
    int movePlaylistItem(Bookmark playlistPath, int pos);
    
    /**
     * Select an existing playlist
     * 
     * @param trackPath
     * @return a value (0 to up to track count) else an error number
     * 
     * @deprecated use {@link #getPlaylistItemPosition(Bookmark)}
     */
    @Deprecated
    int getPlaylistItemPosition(String trackPath);
    
    /**
     * Select an existing playlist
     * 
     * @param trackPath
     * @return a value (0 to up to track count) else an error number
     */
    int getPlaylistItemPosition(Bookmark trackPath);

    /**
     * Delete the object at the current working position.
     *
     * @return true on success
     */
    boolean deleteObject();

    /**
     * Asynchronous deletion of the object addressed by the bookmark.
     */
    AsyncOperation deleteObjectAsync(Bookmark bookmark, AsyncListener<?> listener, long timeout);

    /**
     * Listeners get the originating context with every event. ServerStatusAdapter lets a listener
     * override only the events it cares about.
     */
    void addServerStatusListener(ServerStatusListener listener);

    /**
     * Removes a single listener registered with addServerStatusListener; the others stay
     * registered.
     */
    void removeServerStatusListener(ServerStatusListener listener);

    /**
     * Drops every registered status listener of this context at once.
     */
    void removeAllServerStatusListeners();
}
