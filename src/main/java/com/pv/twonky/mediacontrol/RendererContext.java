package com.pv.twonky.mediacontrol;

import com.pv.twonky.metadata.MediaItemMetadata;
import com.pv.twonky.metadata.RendererMetadata;
import com.pv.util.DynamicProxy;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.EnumSet;
import java.util.Set;

/**
 * An instance of type RendererContext represents a connection to a renderer device.
 * Renderer devices support controlling media playback on a remote device.
 */
@DynamicProxy.ReportingInterface
public interface RendererContext {

	/** Constant for setting queue index to last available index (value: {@value}). */
	public final static int QUEUE_LAST_INDEX = Integer.MAX_VALUE; 
	
	/** 
	 * Status id. 
	 * Indicates the renderer device's status.
	 * The value is one of {@link RendererStatus}.
	 */
	public final static String STATUS = "DmrPropStatus"; // NOI18N

	/** 
	 * Check if the renderer can play the specified bookmark. 
	 * @return true if the renderer can play the specified bookmark; false if unknown.
	 */
	boolean canPlay(Bookmark bookmark);
	
	/** 
	 * Check if the renderer can play the item located at the specified URI.
	 * @return true if the renderer can play the item located at the specified URI; false if unknown.
	 */
	boolean canPlay(String uri);
	
	/** 
	 * Check if the renderer can play the item associated with the specified context. 
	 * @return true if the renderer can play the item associated with the specified context; false if unknown.
	 */
	boolean canPlay(ServerContext context);

	/** Check if the renderer supports seeking by bytes. */
	boolean canSeekBytes();

	/** Check if the renderer supports seeking by milliseconds. */
	boolean canSeekMillis();

	/** 
	 * Return the protocol info list as reported by the renderer device.
	 * For example: <i>"http-get:*:audio/mpeg:DLNA.ORG_PN=MP3,http-get:*:audio/mp4:DLNA.ORG_OP=01,http-get:*:video/mpeg:DLNA.ORG_PN=MPEG_PS_PAL"</i>.
	 * @return the protocol info list as reported by the renderer device.
	 */
	String getProtocolInfo();

	/** Return information about the renderer device. */
	String getDeviceInfo();

	/** 
	 * Get the ordinal index of the current item in the list of content objects provided by the renderer device. If an error occurs or
	 * the index is unknown it returns -1.
	 * @return the ordinal index of the current item in the list of content objects provided by the renderer device.
	 */
	int getIndex();
	
	/** Return the play index of the current item. */
	int getPlayIndex();
	
	/**
	 * Retrieve the renderer's bookmark for the current item.
	 * @return the renderer's bookmark for the current item.
	 */
	Bookmark getBookmark();
	
	/**
	 * Go to the item referenced by the given bookmark.
	 * @return true on success.
	 */
	boolean goBookmark(Bookmark bookmark);
	
	/**
	 * Go to the item with the given index.
	 * @return true on success.
	 */
	boolean goIndex(int index);
	
	/** 
	 * Get the renderer's metadata string or null if unknown.
	 * @return the renderer's metadata string or null if unknown.
	 */
	public String getMetadata();
	
	/** 
	 * Get the metadata (asynchronously).
	 * @param startingIndex Starting index for metadata request (0-based).
	 * @param requestedCount Maximum number of items to be returned.
	 * @param subFields Whether sub fields shall be returned.
	 * @param listener The listener which is on success called with the metadata.
	 * @param timeoutMillis The maximum time to wait in milliseconds.
	 * @return task which is currently the running operation.
	 */
	public AsyncOperation getMetadataAsync(int startingIndex, int requestedCount, boolean subFields, AsyncListener<? super String> listener, long timeoutMillis);

	/**
	 * Set metadata string for renderer.
	 * @param uri The URI of the item.
	 * @param index Index of the item to change its metadata.
	 * @param metadata Metadata string to be put into renderer meta data.
	 * @return true on success.
	 */
	public boolean setMetadata(String uri, int index, String metadata);

	/**
	 * Play the content of the current item in the list of content objects provided by the renderer device.
	 * @param playMode Optional play mode. If unspecified then 
	 * {@link RendererContext#getPlayModes()} is used.
	 * @return true if operation successful.
	 */
	boolean play(PlayMode... playMode);
	
	/**
	 * Play the content of the current item in the list of content objects provided by the renderer device.
	 * @param playMode Optional play mode. If unspecified then 
	 * {@link RendererContext#getPlayModes()} is used.
	 * @return true if operation successful.
	 */
	boolean play(Set<PlayMode> playMode);

	/**
	 * Trigger play the content of the current item in the list of content objects provided by the renderer device 
	 * from the given position in milliseconds.
	 * @param position Position in milliseconds.
	 * @param playMode Optional play mode. If unspecified then 
	 * {@link RendererContext#getPlayModes()} is used.
	 * @return true if operation successful.
	 */
	boolean playFromPosition(long position, PlayMode... playMode);

	/**
	 * Trigger play the content of the current item in the list of content objects provided by the renderer device 
	 * from the given position in milliseconds.
	 * @param position Position in milliseconds.
	 * @param playMode Optional play mode. If unspecified then 
	 * {@link RendererContext#getPlayModes()} is used.
	 * @return true if operation successful.
	 */
	boolean playFromPosition(long position, Set<PlayMode> playMode);
	
	/**
	 * Set the global parameters for playback to be used by all renderer operations.
	 * @param playMode Mode or set of modes used by the renderer for playback.
	 * @return true if the property was changed.
	 */
	boolean setPlayModes(PlayMode... playMode);
	
	/**
	 * Set the global parameters for playback to be used by all renderer operations.
	 * @param playMode Mode or set of modes used by the renderer for playback.
	 * @return true if the property was changed.
	 */
	boolean setPlayModes(Set<PlayMode> playMode);

	/**
	 * Return the currently selected global parameters for playback to be used by all renderer operations.
	 * @return the currently selected global parameters for playback to be used by all renderer operations.
	 */
	EnumSet<PlayMode> getPlayModes();
	
	/**
	 * Stop playing the current item on the renderer device.
	 * @return true if operation successful.
	 */
	boolean stop();

	/**
	 * Pause playing the current item on the renderer device.
	 * @return true if operation successful.
	 */
	boolean pause();
	
	/**
	 * Resume playing the current item on the renderer device.
	 * @return true if operation successful.
	 */
	boolean resume();
	
	/**
	 * Reset the audiobook position on this renderer.
	 * @return true if operation successful.
	 */
	boolean resetAudiobookPosition();
	
	/** Seek the current item on the renderer device to a position in milliseconds. */
	boolean seekMillis(long milliseconds);

	/** Seek to a specified position within the current item on the renderer device (in percent). */
	boolean seekPercent(int position);
	
	/** Seek the current item on the renderer device to a position in bytes. */
	boolean seekBytes(long bytes);

	/** Skip to the next entry in the play list. */
	int skipNext();
	
	/** Skip to the previous entry in the play list. */
	int skipPrevious();
	
	/**
	 * Get the current playback state of the rendering device.
	 * @return the current playback state of the rendering device.
	 */
	RendererState getState();

	/**
	 * Enqueue a bookmark on the renderer. 
	 * The bookmarks MIME type must suit the renderer properties (see {@link #getProtocolInfo()}).
	 * @param bookmark Bookmark containing the items metadata (mime type, id, ...)
	 * @return true on success.
	 */
	public boolean addToQueue(Bookmark bookmark);
	
	/**
	 * Enqueue an item on the renderer. 
	 * The MIME type must suit the renderer properties (see {@link #getProtocolInfo()}).
	 * @param uri URI of the item.
	 * @param mime MIME type of the item.
	 * @return true on success.
	 */	
	public boolean addToQueue(String uri, String mime);
	
	/**
	 * Remove the current item from the queue.
	 * @return true on success.
	 */
	boolean removeFromQueue();
	
	/**
	 * Remove the current item from the queue asynchronously.
	 * @param listener The listener which is called with the operation result.
	 * @param timeoutMillis If non-zero, the maximum time to wait in milliseconds for operation to complete.
	 * @return task which is currently the running operation.
	 */
	AsyncOperation removeFromQueueAsync(AsyncListener<?> listener, long timeoutMillis);
	
	/**
	 * Remove the item referenced by the bookmark from the queue asynchronously.
	 * @param bookmark Bookmark of the item to remove.
	 * @param listener The listener which is called with the operation result.
	 * @param timeoutMillis If non-zero, the maximum time to wait in milliseconds for operation to complete.
	 * @return task which is currently the running operation.
	 */
	AsyncOperation removeFromQueueAsync(Bookmark bookmark, AsyncListener<?> listener, long timeoutMillis);
	
	/**
	 * Set the global parameters for playback to be used by all renderer operations.
	 * @param listener The listener which onSuccess is called with the operation result or onException if the rendererContext is already closed or the timeout expired.
	 * @param timeoutMillis Optional timeout in milliseconds.
	 * @param playMode Mode or set of modes used by the renderer for playback.
	 * @return task which is currently the running operation.
	 */
	AsyncOperation setPlayModesAsync(AsyncListener<? super Object> listener, long timeoutMillis, PlayMode... playMode);
	
	/**
	 * Set the global parameters for playback to be used by all renderer operations.
	 * @param playMode Mode or set of modes used by the renderer for playback.
	 * @param listener The listener which onSuccess is called with the operation result or onException if the rendererContext is already closed or the timeout expired.
	 * @param timeoutMillis If non-zero, the maximum time to wait in milliseconds for operation to complete.
	 * @return task which is currently the running operation.
	 */
	AsyncOperation setPlayModesAsync(Set<PlayMode> playMode, AsyncListener<? super Object> listener, long timeoutMillis);
	
	/**
	 * Play the given bookmark from the given position.
	 * @param bookmark Bookmark of the item to play.
	 * @param position Position in milliseconds.
	 * @param listener The listener which onSuccess is called with the operation result or onException if the rendererContext is already closed or the timeout expired.
	 * @param timeoutMillis If non-zero, the maximum time to wait in milliseconds for operation to complete.
	 * @param playMode Optional play mode. If unspecified then 
	 * {@link RendererContext#getPlayModes()} is used.
	 * @return task which is currently the running operation.
	 */
	AsyncOperation playBookmarkFromPositionAsync(Bookmark bookmark, long position, AsyncListener<? super Object> listener, long timeoutMillis, PlayMode... playMode);
	
	/**
	 * Play the given bookmark from the given position.
	 * @param bookmark Bookmark of the item to play.
	 * @param position Position in milliseconds.
	 * @param playMode Optional play mode. If unspecified then 
	 * {@link RendererContext#getPlayModes()} is used.
	 * @param listener The listener which onSuccess is called with the operation result or onException if the rendererContext is already closed or the timeout expired.
	 * @param timeoutMillis If non-zero, the maximum time to wait in milliseconds for operation to complete.
	 * @return task which is currently the running operation.
	 */
	AsyncOperation playBookmarkFromPositionAsync(Bookmark bookmark, long position, Set<PlayMode> playMode, AsyncListener<? super Object> listener, long timeoutMillis);

	/**
	 * Trigger play the content of the current item in the list of content objects provided by the renderer device 
	 * from the given position in milliseconds.
	 * @param position Position in milliseconds.
	 * @param listener The listener which onSuccess is called with the operation result or onException if the rendererContext is already closed or the timeout expired.
	 * @param timeoutMillis If non-zero, the maximum time to wait in milliseconds for operation to complete.
	 * @param playMode Optional play mode. If unspecified then 
	 * {@link RendererContext#getPlayModes()} is used.
	 * @return task which is currently the running operation.
	 */
	AsyncOperation playFromPositionAsync(long position, AsyncListener<? super Object> listener, long timeoutMillis, PlayMode... playMode);
	
	/**
	 * Trigger play the content of the current item in the list of content objects provided by the renderer device 
	 * from the given position in milliseconds.
	 * @param position Position in milliseconds.
	 * @param playMode Optional play mode. If unspecified then 
	 * {@link RendererContext#getPlayModes()} is used.
	 * @param listener The listener which onSuccess is called with the operation result or onException if the rendererContext is already closed or the timeout expired.
	 * @param timeoutMillis If non-zero, the maximum time to wait in milliseconds for operation to complete.
	 * @return task which is currently the running operation.
	 */
	AsyncOperation playFromPositionAsync(long position, Set<PlayMode> playMode, AsyncListener<? super Object> listener, long timeoutMillis);
	
	/**
	 * Stop playing the current item on the renderer device.
	 * @param listener The listener which onSuccess is called with the operation result or onException if the rendererContext is already closed or the timeout expired.
	 * @param timeoutMillis If non-zero, the maximum time to wait in milliseconds for operation to complete.
	 * @return task which is currently the running operation.
	 */
	AsyncOperation stopAsync(AsyncListener<? super Object> listener, long timeoutMillis);
	
	/**
	 * Let the renderer follow the given bookmark.
	 * @param listener The listener which onSuccess is called with the operation result or onException if the rendererContext is already closed or the timeout expired.
	 * @param timeoutMillis If non-zero, the maximum time to wait in milliseconds for operation to complete.
	 * @param bookmark Bookmark to follow.
	 * @return task which is currently the running operation.
	 */
	AsyncOperation followMeAsync(AsyncListener<? super Object> listener, long timeoutMillis, Bookmark bookmark);
	
	/**
	 * Pause playing the current item on the renderer device.
	 * @param listener The listener which onSuccess is called with the operation result or onException if the rendererContext is already closed or the timeout expired.
	 * @param timeoutMillis If non-zero, the maximum time to wait in milliseconds for operation to complete.
	 * @return task which is currently the running operation.
	 */
	AsyncOperation pauseAsync(AsyncListener<? super Object> listener, long timeoutMillis);
	
	/**
	 * Resume playing the current item on the renderer device.
	 * @param listener The listener which onSuccess is called with the operation result or onException if the rendererContext is already closed or the timeout expired.
	 * @param timeoutMillis If non-zero, the maximum time to wait in milliseconds for operation to complete.
	 * @return task which is currently the running operation.
	 */
	AsyncOperation resumeAsync(AsyncListener<? super Object> listener, long timeoutMillis);
	
	/**
	 * Reset the audiobook position on this renderer.
	 * @param listener The listener which onSuccess is called with the operation result or onException if the rendererContext is already closed or the timeout expired.
	 * @param timeoutMillis If non-zero, the maximum time to wait in milliseconds for operation to complete.
	 * @return task which is currently the running operation.
	 */
	AsyncOperation resetAudiobookPositionAsync(AsyncListener<?> listener, long timeoutMillis);
	
	/** 
	 * Seek to a specified position within the current item on the renderer device (in percent).
	 * @param listener The listener which onSuccess is called with the operation result or onException if the rendererContext is already closed or the timeout expired.
	 * @param timeoutMillis If non-zero, the maximum time to wait in milliseconds for operation to complete.
	 * @return task which is currently the running operation.
	 */
	AsyncOperation seekPercentAsync(int position, AsyncListener<? super Object> listener, long timeoutMillis);
	
	/** 
	 * Seek to a specified position within the current item on the renderer device (in milliseconds).
	 * @param listener The listener which onSuccess is called with the operation result or onException if the rendererContext is already closed or the timeout expired.
	 * @param timeoutMillis If non-zero, the maximum time to wait in milliseconds for operation to complete.
	 * @return task which is currently the running operation.
	 */
	AsyncOperation seekMillisAsync(long milliseconds, AsyncListener<? super Object> listener, long timeoutMillis);
	
	/** 
	 * Seek to a specified position within the current item on the renderer device (in bytes).
	 * @param listener The listener which onSuccess is called with the operation result or onException if the rendererContext is already closed or the timeout expired.
	 * @param timeoutMillis If non-zero, the maximum time to wait in milliseconds for operation to complete.
	 * @return task which is currently the running operation.
	 */
	AsyncOperation seekBytesAsync(long bytes, AsyncListener<? super Object> listener, long timeoutMillis);
	
	/** 
	 * Skip to the next entry in the play list.
	 * @param listener The listener which onSuccess is called with an int[] array or onException if the rendererContext is already closed or the timeout expired.
	 * @param timeoutMillis If non-zero, the maximum time to wait in milliseconds for operation to complete.
	 * @return task which is currently the running operation.
	 */
	AsyncOperation skipNextAsync(AsyncListener<? super int[]> listener, long timeoutMillis);
	
	/**
	 * Skip to the previous entry in the play list.
	 * @param listener The listener which onSuccess is called with an int[] array or onException if the rendererContext is already closed or the timeout expired.
	 * @param timeoutMillis If non-zero, the maximum time to wait in milliseconds for operation to complete.
	 * @return task which is currently the running operation.
	 */
	AsyncOperation skipPreviousAsync(AsyncListener<? super int[]> listener, long timeoutMillis);
	
	/**
	 * Set loudness (renderer control state <i>volume</i>) of the renderer device.
	 * @param percent volume in percent.
	 * @return true if operation was successful.
	 */
	public boolean setVolumePercent(int percent);
	
	/**
	 * Set loudness (renderer control state <i>volume</i>) of the renderer device.
	 * @param listener The listener which is called with the operation result or onException if the rendererContext is already closed or the timeout expired.
	 * @param timeoutMillis If non-zero, the maximum time to wait in milliseconds for operation to complete.
	 * @return task which is currently the running operation.
	 */
	public AsyncOperation setVolumePercentAsync(int percent, AsyncListener<?> listener, long timeoutMillis);
	
	/**
	 * Return the minimum possible loudness / renderer volume in dB.
	 * @return the minimum possible loudness / renderer volume in dB.
	 */
	public int getMinVolumeDb();
	
	/**
	 * Set loudness (renderer control state <i>volume</i>) of the renderer device.
	 * @param volume volume set in db
	 * @return true if operation was successful.
	 */
	public boolean setVolumeDb(int volume);
	
	/**
	 * Set loudness (renderer control state <i>volume</i>) of the renderer device.
	 * @param listener The listener which is called with the operation result or onException if the rendererContext is already closed or the timeout expired.
	 * @param timeoutMillis If non-zero, the maximum time to wait in milliseconds for operation to complete.
	 * @return task which is currently the running operation.
	 */
	public AsyncOperation setVolumeDbAsync(int volume, AsyncListener<?> listener, long timeoutMillis);

	/**
	 * Return the maximum possible loudness / renderer volume in dB.
	 * @return the maximum possible loudness / renderer volume in dB.
	 */
	public int getMaxVolumeDb();
	
	/** Return loudness (renderer control state <i>volume</i>) of the renderer device in dB. */
	public int getVolumeDb();
	
	/** Return loudness (renderer control state <i>volume</i>) of the renderer device. */
	public int getVolumePercent();

	/**
	 * Set mute state of the renderer device.
	 * @param mute mute state to set.
	 * @return true if operation was successful.
	 */
	public boolean setMuted(boolean mute);
	
	/**
	 * Set mute state of the renderer device.
	 * @param listener The listener which is called with the operation result or onException if the rendererContext is already closed or the timeout expired.
	 * @param timeoutMillis If non-zero, the maximum time to wait in milliseconds for operation to complete.
	 * @return task which is currently the running operation.
	 */
	public AsyncOperation setMutedAsync(boolean mute, AsyncListener<? super Object> listener, long timeoutMillis);
	
	/**
	 * Set mute state of a group of renderers.
	 * @param mute mute state to set.
	 * @param bookmark Bookmark pointing to the group.
	 * @param startIndex Index of first item in the path given by <i>bookmark</i> to which set mute is applied.
	 * @param count Number of items in the path given by <i>bookmark</i> to which set mute is applied.
	 * @param listener The listener which is called with the operation result or onException if the rendererContext is already closed or the timeout expired.
	 * @param timeoutMillis If non-zero, the maximum time to wait in milliseconds for operation to complete.
	 * @return task which is currently the running operation.
	 */
	public AsyncOperation setGroupMutedAsync(boolean mute, Bookmark bookmark, int startIndex, int count, AsyncListener<?> listener, long timeoutMillis);
	
	/**
	 * Set loudness of a group of renderers.
	 * @param percent Percent of volume to be set.
	 * @param bookmark Bookmark pointing to the group.
	 * @param startIndex Index of first item in the path given by <i>bookmark</i> to which set volume is applied.
	 * @param count Number of items in the path given by <i>bookmark</i> to which set volume is applied.
	 * @param listener The listener which is called with the operation result or onException if the rendererContext is already closed or the timeout expired.
	 * @param timeoutMillis If non-zero, the maximum time to wait in milliseconds for operation to complete.
	 * @return task which is currently the running operation.
	 */
	public AsyncOperation setGroupVolumePercentAsync(int percent, Bookmark bookmark, int startIndex, int count, AsyncListener<?> listener, long timeoutMillis);
	
	/** Return the mute state of the renderer device. */
	public boolean isMuted();
	
	/**
	 * Set global pause slideshow when done, meaning the last image shall be held (value <i>true</i>). 
	 * @return true if the value has been successfully applied.
	 */
	public boolean setGlobalPauseSlideshowWhenDone(boolean pauseSlideshowWhenDone);
	
	/**
	 * Set renderer specific pause slideshow when done, meaning the last image shall be held (value <i>true</i>). 
	 * @return true if the value has been successfully applied.
	 */
	public boolean setPauseSlideshowWhenDone(boolean pauseSlideshowWhenDone);
	
	/**
	 * Set renderer specific slideshow transition wait time.
	 * @param waitTime as time duration in milliseconds (e.g. 15000 for 15 seconds).
	 * @return true if the value has been successfully applied.
	 */
	public boolean setSlideshowTransitionWaitTime(long waitTime);
	
	/**
	 * Set global slideshow transition wait time.
	 * @param waitTime as time duration in milliseconds (e.g. 15000 for 15 seconds).
	 * @return true if the value has been successfully applied.
	 */
	public boolean setGlobalSlideshowTransitionWaitTime(long waitTime);
	
	/**
	 * Set renderer specific slideshow delay.
	 * @param delayMs as time duration in milliseconds (e.g. 15000 for 15 seconds).
	 * @return true if the value has been successfully applied.
	 */
	public boolean setSlideshowDelay(long delayMs);
	
	/**
	 * Set global slideshow delay.
	 * @param delayMs as time duration in milliseconds (e.g. 15000 for 15 seconds).
	 * @return true if the value has been successfully applied.
	 */
	public boolean setGlobalSlideshowDelay(long delayMs);
	
	/**
	 * Return the renderer specific slideshow transition wait time.
	 * @return time duration in milliseconds.
	 */
	public long getSlideshowTransitionWaitTime();
	
	/**
	 * Return the global slideshow transition wait time.
	 * @return time duration in milliseconds.
	 */
	public long getGlobalSlideshowTransitionWaitTime();
	
	/**
	 * Return the renderer specific slideshow delay.
	 * @return time duration in milliseconds.
	 */
	public long getSlideshowDelay();
	
	/**
	 * Return the global slideshow delay.
	 * @return time duration in milliseconds.
	 */
	public long getGlobalSlideshowDelay();

	/**
	 * Return the number of icons that this renderer provides.
	 * @return number of icons that this renderer provides.
	 */
	public int getIconCount();
	
	/**
	 * Download the item at the given URI and index.
	 * @param uri URI of the item.
	 * @param index Index of the item.
	 * @param out Output stream into which data shall be written.
	 * @return true if data has been downloaded successfully.
	 */
	public boolean download(String uri, int index, OutputStream out);
	
	/**
	 * Return <i>true</i> if current renderer is actively controlled from a queue, otherwise <i>false</i>.
	 * May return <i>false</i> if unknown.
	 * @return <i>true</i> if current renderer is actively controlled from a queue, otherwise <i>false</i>.
	 */
	public boolean isQueueControlled();
	
	/**
	 * Return information about icon with given index.
	 * @param iconIndex Index of information to be returned.
	 * @return information associated with the icon.
	 */
	public IconInfo getIconInfo(int iconIndex);
	
	/**
	 * Get list of actions currently supported by the renderer.
	 * @return list of actions currently supported by the renderer.
	 */
	public EnumSet<RendererAction> getCurrentTransportActions();
	
	/**
	 * Register listener for receiving notification about changes of the renderer status.
	 * @param listener listener which shall be informed about notifications relating to the renderer status.
	 */
	public void addRendererStatusListener(RendererStatusListener listener);
	
	/**
	 * Unregister listener from receiving notification about changes of renderer status.
	 * @param listener listener which shall be unregistered from future notifications relating to the renderer status.
	 */
	public void removeRendererStatusListener(RendererStatusListener listener);
	
	/** Unregister all RendererStatusListener. */
	public void removeAllRendererStatusListeners();
	
	/**
	 * Register listener for receiving notification about changes of the renderer queue status.
	 * @param listener QueueStatusListener listener which shall be informed about notifications relating to the renderer queue status.
	 */
	public void addQueueStatusListener(QueueStatusListener listener);
			
	/**
	 * Unregister listener from receiving notification about changes of renderer queue status.
	 * @param listener QueueStatusListener listener which shall be unregistered from future notifications relating to the renderer queue status.
	 */
	public void removeQueueStatusListener(QueueStatusListener listener);
	
	/** Unregister all QueueStatusListener. */
	public void removeAllQueueStatusListeners();
	
	/**
	 * Set a listener for progress notifications.
	 * @param listener The progress listener.
	 * @return true on success.
	 */
	public boolean setProgressListener(ProgressListener listener, int interval);
	
	/** 
	 * Enables/disables notifications for preloading. 
	 * @param enable <i>true</i> for enabling notifications for preloading, <i>false</i> for disabling.
	 * @return true on success
	 */
	public boolean enablePreloadNotifications(boolean enable, boolean enableByTotalSize);
	
	/** Close this context. */
	public void close();
	
	/** Returns true if this context has been closed. */
	public boolean isClosed();
	
	/** Fire notifications for the known devices. */
	public void fireKnownDevices();
	
	/** Returns the activation URL of this renderer. */
	public String getActivationUrl();

	/**
	 * Create a renderless metadata string.
	 * @return the created metadata string.
	 */
	public String createRenderlessMetadataString(String serverId, String parentId, int waitForSinkTimeout, String playlistUri, String title, String deviceName, String fileExtension, String maxSize, String metadata, String protocolInfo);
	
	/**
	 * Create a renderless metadata URL.
	 * @return the created metadata URL.
	 */
	public String createRenderlessMetadataUrl(String serverId, String parentId, int waitForSinkTimeout, String playlistUri, String title, String deviceName, String fileExtension, String maxSize, String metadata, String protocolInfo);

	/**
	 * Create metadata asynchronously.
	 * @param listener The listener which onSuccess is called with the created strings.
	 * @param timeoutMillis If non-zero, the maximum time to wait in milliseconds for operation to complete.
	 * @return task which is currently the running operation.
	 */
	public AsyncOperation createMetadataAsync(String serverId, String parentId, int waitForSinkTimeout, String playlistUri, String title, String deviceName, String fileExtension, String maxSize, String metadata, String protocolInfo, AsyncListener<? super String []> listener, long timeoutMillis);
	
	/**
	 * Create a metadata string.
	 * @return the created metadata string.
	 */
	public String createMetadataString(String serverId, String parentId, int waitForSinkTimeout, String playlistUri, String title, String deviceName, String fileExtension, String maxSize, String metadata, String protocolInfo);

	/**
	 * Create a metadata URL.
	 * @return the created metadata URL.
	 */
	public String createMetadataUrl(String serverId, String parentId, int waitForSinkTimeout, String playlistUri, String title, String deviceName, String fileExtension, String maxSize, String metadata, String protocolInfo);
	
	/**
	 * Set metadata string for item in queue of renderer.
	 * @param uri The URI of the item.
	 * @param index Index of the item to change its metadata.
	 * @param metadata Metadata string to be put into renderer queue meta data.
	 * @return true on success.
	 */
	public boolean setQueueItemMetadata(String uri, int index, String metadata);
	
	/**
	 * Set metadata string for item in queue of renderer.
	 * @param uri The URI of the item.
	 * @param index Index of the item to change its metadata.
	 * @param metadata Metadata string to be put into renderer queue meta data.
	 * @param listener The listener which is called with the operation result or onException if the rendererContext is already closed or the timeout expired.
	 * @param timeoutMillis If non-zero, the maximum time to wait in milliseconds for operation to complete.
	 * @return task which is currently the running operation.
	 */
	public AsyncOperation setQueueItemMetadataAsync(String uri, int index, String metadata, AsyncListener<?> listener, long timeoutMillis);
	
	/**
	 * Extract metadata from queue item.
	 * @param uri The URI of the item.
	 * @param index Index of the item to get metadata from.
	 * @return Metadata string from the item.
	 */
	public String extractQueueItemMetadata(String uri, int index);
	
	/**
	 * Extract metadata from content item.
	 * @param uri The URI of the item.
	 * @param index Index of the item to get metadata from.
	 * @return Metadata string from the item.
	 */
	public String extractMetadata(String uri, int index);
	
	/**
	 * Return the current parental rating of the renderer.
	 * @return the current parental rating.
	 */
	public int getParentalRating();
	
	/**
	 * Activate or deactivate the DIAL device renderer.
	 * @param active <i>true</i> for activation, <i>false</i> for deactivation.
	 * @return <i>true</i> on success, <i>false</i> otherwise.
	 */
	public boolean activateDialDeviceRenderer(boolean active, int startThreshold);
	
	/**
	 * Enqueue a bookmark on the renderer asynchronously.
	 * @param bookmark Bookmark of the item to enqueue.
	 * @return task which is currently the running operation.
	 */
	public AsyncOperation addToQueueAsync(Bookmark bookmark, AsyncListener<?> listener, long timeoutMillis);
	
	/**
	 * Enqueue an item on the renderer asynchronously.
	 * @param uri URI of the item.
	 * @param mime MIME type of the item.
	 * @return task which is currently the running operation.
	 */
	public AsyncOperation addToQueueAsync(String uri, String mime, AsyncListener<?> listener, long timeoutMillis);
	
	/**
	 * Clear the items in this renderer queue.
	 * @return true on success.
	 */
	public boolean clearQueue();

	/**
	 * Move the current queue item to given position.
	 * @param index Target index. Special constant {@link #QUEUE_LAST_INDEX} value may be used for using last index.
	 * @return true on success.
	 */
	public boolean moveItemToIndex(int index);
	
	/**
	 * Move the current queue item to given position.
	 * @param index Target index. Special constant {@link #QUEUE_LAST_INDEX} value may be used for using last index.
	 * @param listener The listener which is called with the operation result or onException if the rendererContext is already closed or the timeout expired.
	 * @param timeoutMillis If non-zero, the maximum time to wait in milliseconds for operation to complete.
	 * @return task which is currently the running operation.
	 */
	public AsyncOperation moveItemToIndexAsync(int index, AsyncListener<?> listener, long timeoutMillis);

	/**
	 * Clear the items in this renderer queue asynchronously.
	 * @return task which is currently the running operation.
	 */
	public AsyncOperation clearQueueAsync(AsyncListener<?> listener, long timeoutMillis);
	
	/**
	 * Selects the queue element with given index.
	 * @param index The new index to be set.
	 * @return true on success.
	 */
	public boolean goQueueItemIndex(int index);
	
	/**
	 * Selects the queue element referenced by the given bookmark.
	 * @param bookmark Bookmark of the queue element.
	 * @return true on success.
	 */
	public boolean goQueueItemBookmark(Bookmark bookmark);
	
	/**
	 * Select queue item in renderers playlist.
	 * @param index Index of requesting queue element.
	 * @param play <i>true</i> for playing item, <i>false</i> without playing.
	 * @return true on success.
	 */
	public boolean skipToQueueIndex(int index, boolean play);
	
	/** Return the index of the current queue item. */
	public int getQueueItemIndex();
	
	/** Return the number of items in the queue. */
	public int getQueueItemCount();
	
	/** Return the bookmark of the current queue item. */
	public Bookmark getQueueItemBookmark();
	
	/** Return the metadata of the current queue item. */
	public String getQueueItemMetadata();
	
	/**
	 * Return the best thumbnail URI.
	 * @param preferredTypes The preferred thumbnail types.
	 * @param uri The URI of the item.
	 * @param index The index of the item.
	 * @param includeIcon Whether icons shall be considered.
	 * @return Best thumbnail info or null if nothing was found.
	 */
	public ThumbnailInfo getBestThumbnailUri(ThumbnailType preferredTypes, String uri, int index, boolean includeIcon);
	
	/**
	 * Return (asynchronously) the best thumbnail URI.
	 * @param preferredTypes The preferred thumbnail types.
	 * @param uri The URI of the item.
	 * @param index The index of the item.
	 * @param includeIcon Whether icons shall be considered.
	 * @param listener The listener which onSuccess is called with {@link ThumbnailInfo} of determined thumbnails.
	 * @param timeoutMillis The maximum time to wait in milliseconds.
	 * @return task which is currently busy.
	 */
	public AsyncOperation getBestThumbnailUriAsync(ThumbnailType preferredTypes, String uri, int index, boolean includeIcon, AsyncListener<? super ThumbnailInfo> listener, long timeoutMillis);
	
	/** Reload whether the renderer has Twonky info. */
	public boolean reloadHasTwonkyInfo();
	
	/**
	 * Export contents of renderer queue. 
	 * @param format Playlist format with which contents shall be exported. 
	 * @param out Stream into which contents shall be written.
	 * @return true if operation was successful.
	 */
	public boolean exportQueue(PlaylistFormat format, OutputStream out);
	
	/**
	 * Import contents into renderer queue.
	 * @param format Playlist format of the contents.
	 * @param in Stream from which contents shall be read.
	 * @return true if operation was successful.
	 */
	public boolean importQueue(PlaylistFormat format, InputStream in);
	
	/** 
	 * Return the number of items remaining in the playlist.
	 * @return the number of items remaining in the playlist.
	 */
	public int getItemsRemaining();
	
	/** Return the total number of items in the playlist. */
	public int getCount();
	
	/**
	 * Execute an <i>IO Control</i> action on the renderer synchronously.
	 * @param action Action code identifying an implemented action
	 * @return true on success.
	 */
	public boolean ioCtl(String action);
	
	/**
	 * Execute an <i>IO Control</i> action on the renderer synchronously
	 * @param action Action code identifying an implemented action
	 * @param parameter Parameter.
	 * @return integer value on success.
	 */
	public int ioCtl(String action, int parameter);
	
	/**
	 * Execute an <i>IO Control</i> action on the renderer asynchronously
	 * @param action Action code identifying an implemented action
	 * @param listener The listener which is called on success with an integer result.
	 * @param timeoutMillis Timeout until the operation shall be aborted.
	 * @return task which is currently busy.
	 */
	public AsyncOperation ioCtlIntAsync(String action, AsyncListener<? super Integer> listener, long timeoutMillis);
	
	/**
	 * Execute an <i>IO Control</i> action on the renderer synchronously
	 * @param action Action code identifying an implemented action
	 * @param parameter Parameter. May be null.
	 * @return string on success.
	 */
	public String ioCtl(String action, String parameter);
	
	/**
	 * Execute an <i>IO Control</i> action on the renderer asynchronously
	 * @param action Action code identifying an implemented action
	 * @param listener The listener which is called on success with a string result.
	 * @param timeoutMillis Timeout until the operation shall be aborted.
	 * @return task which is currently busy.
	 */
	public AsyncOperation ioCtlAsync(String action, AsyncListener<? super String> listener, long timeoutMillis);
	
	/** Try to wake up the renderer. */
	public boolean wakeUpRenderer();
	
	/** Returns true if renderer is online */
	public boolean isRendererOnline();
	
	/** Loads the meta data of the renderer device. */
	public RendererMetadata loadDeviceMetadata();
	
	/** Loads the meta data of the current item. */
	public MediaItemMetadata loadMetadata();
	
	/** Loads the meta data of the current queue item. */
	public MediaItemMetadata loadQueueItemMetadata();
	
	/** 
	 * Returns a scaled image URL. 
	 * @param width Requested maximum width of image.
	 * @param height Requested maximum height of image.
	 * @param scaleMode Requested scale mode. May be null.
	 * @return a scaled image URL or null if no image URL is found.
	 */
	public String getScaledImageUrl(int width, int height, ImageScaleMode scaleMode);
	
	/** 
	 * Returns a scaled image URL for the current queue item. 
	 * @param width Requested maximum width of image.
	 * @param height Requested maximum height of image.
	 * @param scaleMode Requested scale mode. May be null.
	 * @return a scaled image URL or null if no image URL is found.
	 */
	public String getQueueScaledImageUrl(int width, int height, ImageScaleMode scaleMode);

	/** 
	 * Get the queue item metadata asynchronously.
	 * @param startIndex The start index within the queue
	 * @param count The number of items in the queue
	 * @param subfields Whether sub fields shall be returned.
	 * @param listener The listener which onSuccess is called with the metadata or onException if the rendererContext is already closed or the timeout expired.
	 * @param timeoutMillis If non zero, a timeout in milliseconds
	 * @return task which is currently the running operation.
	 */
	public AsyncOperation getQueueItemMetadataAsync(int startIndex, int count, boolean subfields, AsyncListener<? super String> listener, long timeoutMillis);
	
	/**
	 * Set metadata string for renderer asynchronously.
	 * @param uri The URI of the item.
	 * @param index Index of the item to change its metadata.
	 * @param metadata Metadata string to be put into renderer meta data.
	 * @param listener The listener which is called with the operation result.
	 * @param timeoutMillis If non zero, a timeout in milliseconds
	 * @return task which is currently the running operation.
	 */
	public AsyncOperation setMetadataAsync(String uri, int index, String metadata, AsyncListener<?> listener, long timeoutMillis);
	
	/**
	 * Download queue item with given index.
	 * @param uri The URI of the item.
	 * @param index Index of the item.
	 * @param out Output stream into which data shall be written.
	 * @return true if data has been downloaded successfully.
	 */
	public boolean queueItemdownload(String uri, int index, OutputStream out);
	
	/**
	 * Clone the queue asynchronously.
	 * @param listener The listener which onSuccess is called with an int[] array or onException if the rendererContext is already closed or the timeout expired.
	 * @param timeoutMillis If non-zero, the maximum time to wait in milliseconds.
	 * @return task which is currently the running operation.
	 */
	public AsyncOperation cloneQueueAsync(Bookmark source, Bookmark destination, int index, int playIndex, AsyncListener<? super int[]> listener, long timeoutMillis);
}
