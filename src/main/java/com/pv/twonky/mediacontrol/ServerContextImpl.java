/*
 * Wraps one native media-server client context, identified by the integer handle mContext, and
 * forwards browsing, metadata, playlist, upload, login and configuration calls to the JNI
 * functions in tm_dms_cp_j and tm_nmc_common_j. Most public methods first call checkValid and
 * return a fixed fallback (null, 0, -1 or false) when it fails; otherwise they pass the native
 * return code through check. Native outputs arrive in mutable holder objects (tm_string_class_j,
 * tm_int32_class_j and the like) that are created just before each call. Asynchronous variants
 * create an AsyncHandler and pass its id holder to native code; they return the wrapped operation
 * on success and release the handler on failure. Server status events come through one native
 * callback, which the ObserverSet registers in installListener and clears in uninstallListener,
 * and are fanned out to ServerStatusListeners.
 */
package com.pv.twonky.mediacontrol;

import com.pv.nmc.tm_dms_cp_j;
import com.pv.nmc.tm_dms_cp_statusListenerInterface;
import com.pv.nmc.tm_nmc_async_resultListenerInterface;
import com.pv.nmc.tm_nmc_common_j;
import com.pv.nmc.tm_nmc_progressListenerInterface;
import com.pv.twonky.metadata.MediaContainerMetadata;
import com.pv.twonky.metadata.MediaItemMetadata;
import com.pv.twonky.metadata.Metadata;
import com.pv.twonky.metadata.ServerMetadata;
import com.pv.types.tm_boolean_class_j;
import com.pv.types.tm_byte_array_class_j;
import com.pv.types.tm_int32_class_j;
import com.pv.types.tm_string_class_j;
import com.pv.util.Log;
import com.pv.util.ObserverSet;
import com.pv.util.TextUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * This class is a wrapper for JNI calls to a
 * <code>native DMS_CP_CONTEXT</code> context which offers a programmatical
 * interface to a client proxy for a UPnP/DLNA DMS or TwonkyServer.
 */
class ServerContextImpl extends ContextBaseImpl implements ServerContext {
    /**
     * Log tag used for the warnings the constructor writes when an event-mode command fails.
     */
    static final String TAG = "ServerContext";
    
    /**
     * Listener set for server status events. Its hooks register a single native status callback
     * for mContext, and uninstallListener clears it. Every event reaches listeners through the
     * set's proxy, so one native callback serves all listeners.
     */
    private final ObserverSet<ServerStatusListener> mServerStatusListeners = new ObserverSet<ServerStatusListener>(ServerStatusListener.class) {
        @Override
        protected void installListener() {
            tm_dms_cp_statusListenerInterface statusListener = new tm_dms_cp_statusListenerInterface() {
                @Override
                public void statusCallback(int dmsId, int status, String additionalData) {
                	// The proxy is fetched on each callback, so listeners added or removed between
                	// events are taken into account by the set rather than by this code.
                	ServerStatusListener proxy = mServerStatusListeners.proxy();
                    // The native status code selects the listener method, and codes not listed
                    // here are dropped. Each event reports mThis rather than this, so listeners
                    // see whatever context was installed through setThis. The additionalData
                    // string is turned into a Bookmark with toBookmarkOrNull, so a listener can
                    // receive a null bookmark.
                    switch (status) {
                        case 4: // server detected
                            proxy.onServerDetected(mThis, Bookmark.toBookmarkOrNull(additionalData));
                            break;
                        case 2: // server lost
                            proxy.onServerLost(mThis, Bookmark.toBookmarkOrNull(additionalData));
                            break;
                        case 1: // single server update
                        	// A single-server update passes null as the container set, unlike case
                        	// 3, which may pass the specific containers that changed.
                        	proxy.onServerUpdated(mThis, Bookmark.toBookmarkOrNull(additionalData), null);
                            break;
                        case 32: // container item count update
                            proxy.onContainerItemCountUpdated(mThis, Bookmark.toBookmarkOrNull(additionalData));
                            break;
                        case 8: // server offline data loaded
                            proxy.onServerOfflineLoaded(mThis, Bookmark.toBookmarkOrNull(additionalData));
                            break;
                        case 3: { // comma-separated list of updated containers
                            // The loop below reads only the elements at indexes 0, 2, 4 and so on.
                            // For example, "a,x,b,y" yields bookmarks created from "a" and "b".
                            // Each element is resolved through createBookmark, so it depends on
                            // this context still being valid.
                            String[] containers = additionalData.split(",");
                            Bookmark containerId = null, deviceId = null;
                            Set<Bookmark> containerIds = null;
                            if (containers.length > 0) {
                            	containerIds = new HashSet<Bookmark>();
                                for (int i = 0; i < containers.length; i += 2) {
                                    // createBookmark returns null when the context is closed or
                                    // the text cannot be resolved, and such entries are skipped.
                                    Bookmark bm = createBookmark(containers[i]);
                                    if (bm != null) {
                                        containerIds.add(bm);
                                        if (containerId == null) {
                                            // Only the first resolved entry sets containerId, and
                                            // it takes that entry's device bookmark. This value is
                                            // the device reported to listeners, not a container.
                                            containerId = bm.getDeviceBookmark();
                                        }
                                    }
                                }
                                // If no entry resolved, the event falls back to the device of this
                                // context's current bookmark, and the container set becomes null
                                // so listeners treat it as a whole-server update.
                                if (containerIds.isEmpty()) {
                                    // Get the device bookmark for this server
                                    deviceId = getBookmark();
                                    if (deviceId != null) {
                                        deviceId = deviceId.getDeviceBookmark();
                                    }
                                    containerIds = null;
                                }
                            }
                            // The device from the first resolved container takes priority over the
                            // fallback device. Both are null if nothing resolved and getBookmark
                            // also returned null.
                            proxy.onServerUpdated(mThis, containerId != null ? containerId : deviceId, containerIds);
                            break;
                        }
                    }
                }
            };
            // The status callback is bound to this context's native handle, so events for one
            // context do not go to another context's listeners.
            tm_dms_cp_j.tm_dmscp_register_callback_j(mContext, statusListener);
        }
        
        @Override
        protected void uninstallListener() {
            // Registering null in place of the callback detaches native status reporting for this
            // context.
            tm_dms_cp_j.tm_dmscp_register_callback_j(mContext, null);
        }
    };
    
    /**
     * Context object passed to listeners in every status event. It stays this until setThis
     * replaces it, which lets an outer ServerContext appear as the event source.
     */
    private ServerContext mThis = this; // Set via package-scope setThis method
    
    /**
     * Lowest server version, compared through TextUtils.isVersionAtLeast, for which
     * getScaledImageUrl asks the server for a URL.
     */
    private static final String SCALED_IMAGE_URL_MIN_VERSION = "8.0.0";
    
    /**
     * Asks native code for a new context handle. The holder is preset to -1 and -1 is also the
     * failure return, so a call that reports success but never writes a handle is still treated as
     * failure.
     */
    private static int createContext() {
        tm_int32_class_j contextContainer = new tm_int32_class_j(-1);
        if (check(tm_dms_cp_j.tm_dmscp_create_context_jni(contextContainer))
                && contextContainer.Value != -1) {
            return contextContainer.Value;
        } else {
            return -1;
        }
    }

    /**
     * Factory used in place of the private constructor. It returns null when no native context
     * could be created, so a wrapper around an invalid handle is never built.
     */
    static ServerContextImpl createServerContext() {
        int tmpID = createContext();
        if (tmpID == -1) {
            return null;
        }
        return new ServerContextImpl(tmpID);
    }

    /**
     * Hands the native handle to ContextBaseImpl, then sends two configuration commands through
     * ioCtl. The object is still returned if either command fails.
     */
    private ServerContextImpl(int id) {
        super(id);
        
        // Configure the server update event modes; failures are only logged.
        if (!ioCtl("SetContainerIDEvtMode PASSTHROUGH")) {
            Log.w(TAG, "Failed to set server update event mode: "
                    + MediaControlResult.getLastResult());
            // Clearing the last result keeps this construction-time failure from showing up in a
            // later MediaControlResult.getLastResult from the caller.
            MediaControlResult.clearLastResult();
        }
        
        if (!ioCtl("SetContainerCountUpdate 1")) {
            Log.w(TAG, "Failed to set container count update event mode: "
                    + MediaControlResult.getLastResult());
            MediaControlResult.clearLastResult();
        }
    }
    
    /**
     * Replaces the context reported in status events. Null is rejected so listeners never receive
     * a null context.
     */
    void setThis(ServerContext serverContext) {
        if (serverContext == null) {
            throw new NullPointerException();
        }
        mThis = serverContext;
    }

    @Override
    void doClose() {
        // Teardown order matters: the status listeners and the native status callback are closed,
        // then the progress callback is cleared, and only then is the native context deleted. That
        // way no registered callback still refers to a deleted handle.
        mServerStatusListeners.close(true);
        tm_dms_cp_j.tm_dmscp_register_progress_callback_j(mContext, null, 0); // unregister callback
        tm_dms_cp_j.tm_dmscp_delete_context_jni(mContext);
    }

    @Override
    int doSetProgressListener(tm_nmc_progressListenerInterface callback,
                                    int linkerEvents) {
        // Hook for the base class. It returns the raw native code unchecked, so the caller decides
        // how to interpret it.
        return tm_dms_cp_j.tm_dmscp_register_progress_callback_j(mContext, callback, linkerEvents);
    }

    @Override
    int doIoCtl(String command, tm_string_class_j output) {
        // Synchronous ioctl hook used by the base class's ioCtl. The native text reply is written
        // into output.
        return tm_dms_cp_j.tm_dmscp_ioctl_jni(mContext, command, 0, output);
    }

    @Override
    int doIoCtlAsync(String command, tm_nmc_async_resultListenerInterface<? super String> handler,
            int timeoutMS, tm_int32_class_j id) {
        // Asynchronous ioctl hook. The native operation id is written into id so the base class
        // can track the request.
        return tm_dms_cp_j.tm_dmscp_ioctl_async_jni(mContext, command, handler, timeoutMS, id);
    }

    @Override
    public boolean deleteObject() {
        // Deletes the object at the current position on the server. It returns false both when the
        // context is closed and when the native call fails.
        return checkValid() && check(tm_dms_cp_j.tm_dmscp_delete_object_jni(mContext));
    }

    @Override
    public String getDeviceInfo() {
        if (!checkValid()) {
            return null;
        }
        tm_string_class_j info = new tm_string_class_j(null);
        // The check result is ignored, so on failure this returns whatever the holder contains,
        // which is null unless native code wrote to it.
        check(tm_dms_cp_j.tm_dmscp_get_device_info_jni(mContext, 0, info));
        return info.Value;
    }

    @Override
    public String getMetadata() {
        if (!checkValid()) {
            return null;
        }
        tm_byte_array_class_j mdbytes = new tm_byte_array_class_j(null);
        check(tm_dms_cp_j.tm_dmscp_get_metadata_jni(mContext, 0, mdbytes));
        // The native side returns metadata as bytes, and the holder converts them to a String.
        return mdbytes.convertToString();
    }
    
    @Override
    public String extractMetadata(String entry, int flags) {
        int rc;
        
        if (!checkValid()) {
            return null;
        }
        tm_byte_array_class_j mdbytes = new tm_byte_array_class_j(null);
        rc = tm_dms_cp_j.tm_dmscp_extract_metadata_jni(mContext, entry,
                flags, 0, mdbytes);
        // A failed call, a null byte array and an empty byte array all give null, so callers never
        // receive an empty string from this method.
        if (!check(rc) || mdbytes.Value == null || mdbytes.Value.length <= 0) {
            return null;
        } else {
            return mdbytes.convertToString();
        }
    }

    @Override
    public Metadata loadMetadata() {
        if (!checkValid()) {
            return null;
        }
                
        Metadata retval;
        // The metadata class is chosen from the current position: level 0 is the server root and
        // gets ServerMetadata, a directory gets MediaContainerMetadata, and anything else gets
        // MediaItemMetadata. Each branch queries native state, so the result reflects where the
        // context currently points.
        if (getLevel() == 0) {
            retval = new ServerMetadata(getBookmark());
        } else if (isDirectory()) {
            retval = new MediaContainerMetadata(getBookmark());
        } else {
            retval = new MediaItemMetadata(getBookmark());
        }
        
        // The receiver fills retval during the native load. propertiesChanged runs only after a
        // successful load; on failure the partly filled object is discarded and null is returned.
        final MetadataReceiver receiver = new MetadataReceiver(retval);
        if (check(tm_dms_cp_j.tm_dmscp_load_metadata_jni(mContext, receiver, 1))) {
            retval.propertiesChanged();
        } else {
            retval = null;
        }
        return retval;
    }
     
    @Override
    public ServerMetadata loadDeviceMetadata() {
        if (!checkValid()) {
            return null;
        }
        
        // Without a current bookmark there is no device to describe, so the method returns null.
        Bookmark rootBookmark = getBookmark();
        if (rootBookmark == null) {
            return null;
        }
        // The device bookmark is used so this metadata always describes the server itself,
        // wherever the context is browsing.
        rootBookmark = rootBookmark.getDeviceBookmark();
        
        ServerMetadata retval = new ServerMetadata(rootBookmark);
        
        final MetadataReceiver receiver = new MetadataReceiver(retval);
        if (check(tm_dms_cp_j.tm_dmscp_load_metadata_jni(mContext, receiver, 2))) {
            retval.propertiesChanged();
        } else {
            retval = null;
        }
        return retval;
    }

    @Override
    public boolean download(String sourceUrL, int downloadFlags, OutputStream os) {
        if (!checkValid()) {
            return false;
        }
        
        // The wrapper lets native code write downloaded data into os. This method does not close
        // os, so the caller keeps ownership of the stream.
        DownloadStreamWrapper dlReceiver = new DownloadStreamWrapper(os);
        return check(tm_dms_cp_j.tm_dmscp_download_jni(mContext, dlReceiver, sourceUrL, downloadFlags, 0));
    }

    @Override
    public int getCount() {
        if (!checkValid()) {
            return 0;
        }
        tm_int32_class_j count = new tm_int32_class_j(0);
        // The check result is ignored. After a failure the returned count is whatever the holder
        // contains, starting from 0.
        check(tm_dms_cp_j.tm_dmscp_get_count_jni(mContext, count));
        return count.Value;
    }

    @Override
    public int getIndex() {
        if (!checkValid()) {
            return -1;
        }
        tm_int32_class_j index = new tm_int32_class_j(-1);
        // The holder starts at -1, so a failure that leaves it untouched returns -1, the same
        // value returned for a closed context.
        check(tm_dms_cp_j.tm_dmscp_get_index_jni(mContext, index));
        return index.Value;
    }

    @Override
    public boolean setMetadata(String key, int flags, String value) {
        return checkValid() && check(tm_dms_cp_j.tm_dmscp_set_metadata_jni(mContext, key, flags, value));
    }

    @Override
    public boolean goIndex(int index) {
        return checkValid() && check(tm_dms_cp_j.tm_dmscp_go_index_jni(mContext, index));
    }

    @Override
    public boolean goBookmark(Bookmark bm) {
        return checkValid() && check(tm_dms_cp_j.tm_dmscp_go_bookmark_jni(mContext, bm.toString()));
    }
    
    @Override
    public boolean goBookmarkSorted(Bookmark bm, String sortFormat, boolean autoFallback) {
        if (!checkValid()) {
            return false;
        }
        // A sortChanged holder is created only when autoFallback is set. If native code sets it,
        // the call counts as success whatever rc is, and INVALID_PARAM is recorded as the last
        // result to show that the requested sort was changed.
        tm_boolean_class_j sortChanged = autoFallback ? new tm_boolean_class_j(false) : null;
        int rc = tm_dms_cp_j.tm_dmscp_go_bookmark_sorted_jni(mContext, bm.toString(), sortFormat,
                autoFallback, sortChanged);
        if (sortChanged != null && sortChanged.Value) {
            MediaControlResult.setLastResult(MediaControlResult.INVALID_PARAM);
            return true;
        }
        return check(rc);
    }

    @Override
    public Bookmark getBookmark() {
        if (!checkValid()) {
            return null;
        }
        tm_string_class_j out = new tm_string_class_j(null);
        check(tm_dms_cp_j.tm_dmscp_get_bookmark_jni(mContext, 0, out));
        // Converts the native bookmark text, so a failed or empty reply yields null through
        // toBookmarkOrNull.
        return Bookmark.toBookmarkOrNull(out.Value);
    }
    
    @Override
    public String[] getServerUrls(ServerType serverType) {
        if (!checkValid()) {
            return null;
        }

        String[] out = null;
        // rc starts at 32, so the first native call gets a 32-slot array. The native call returns
        // how many URLs it has. If that count is at least the array size, the array is regrown: to
        // the reported count when it is larger, or to double the size when it is equal. For
        // example, a reply of 32 leads to a retry with 64 slots, and a reply of 5 ends the loop.
        int rc = 32, remaining = 0;
        // Grow the buffer until the native call reports fewer URLs than it can hold.
        while (rc >= remaining) {
            if (rc <= remaining) {
                // An rc equal to the current size gives no hint of the real count, so the size is
                // doubled.
                rc = remaining + remaining;
            }
            remaining = rc;
            out = new String[remaining];
            rc = tm_dms_cp_j.tm_dmscp_get_server_urls_jni(mContext, serverType.mId, out);
        }

        // Possibly trim off trailing null elements.
        if (rc < remaining && out != null) {
            // Keeps the first rc entries. For example, 5 URLs returned in a 32-slot array give a
            // 5-element result.
            String[] nout = new String[rc];
            System.arraycopy(out, 0, nout, 0, rc);
            out = nout;
        }
        return out;
    }

    @Override
    public int getGlobalItemRequestCount() {
        if (!checkValid()) {
            return 0;
        }
        // Reads the global item cache size with a text command. The "global" suffix separates it
        // from the per-context value read by getItemRequestCount.
        return ioCtl("GetDMSItemCache global", 0);
    }

    @Override
    public boolean setGlobalItemRequestCount(int globalItemRequestCount) {
        // The count is inserted into the ioctl command text. The " global" suffix targets the
        // global setting rather than the one set by setItemRequestCount.
        return checkValid() && ioCtl("SetDMSItemCache " + globalItemRequestCount + " global");

    }

    @Override
    public Bookmark getTempBookmark() {
        if (!checkValid()) {
            return null;
        }
        tm_string_class_j out = new tm_string_class_j(null);
        check(tm_dms_cp_j.tm_dmscp_get_temp_bookmark_jni(mContext, out));
        return Bookmark.toBookmarkOrNull(out.Value);
    }

    @Override
    public int getLevel() {
        if (!checkValid()) {
            return 0;
        }
        tm_int32_class_j level = new tm_int32_class_j(0);
        check(tm_dms_cp_j.tm_dmscp_get_level_jni(mContext, level));
        return level.Value;
    }

    @Override
    public String getLevelName() {
        if (!checkValid()) {
            return null;
        }
        tm_string_class_j levelName = new tm_string_class_j(null);
        check(tm_dms_cp_j.tm_dmscp_get_levelname_jni(mContext, 0, levelName));
        return levelName.Value;
    }

    @Override
    public String[] getSearchCapabilities() {
        if (!checkValid()) {
            return null;
        }
        tm_string_class_j searchCapabilities = new tm_string_class_j(null);
        // Null means the native query failed, and an empty array means the server reported no
        // capabilities.
        if (!check(tm_dms_cp_j.tm_dmscp_get_search_capabilities_jni(mContext, 0, searchCapabilities))) {
            return null;
        }
        // Splitting an empty string would give a one-element array holding "", so the empty case
        // is handled separately and returns a zero-length array.
        if (searchCapabilities.Value.length() == 0) {
            return new String[0];
        }
        // Capabilities arrive as one comma-separated string, so "a,b" becomes two entries.
        return searchCapabilities.Value.split(",");
    }

    @Override
    public String[] getSortCapabilities() {
        if (!checkValid()) {
            return null;
        }
        
        tm_string_class_j out = new tm_string_class_j(null);
        // The same failure and empty-reply handling as getSearchCapabilities applies to the sort
        // capability string.
        int rc = tm_dms_cp_j.tm_dmscp_get_sort_capabilities_jni(mContext, 0, out);
        check(rc);
        if (!check(rc)) {
            return null;
        }
        
        if (out.Value.length() == 0) {
            return new String[0];
        }
        return out.Value.split(",");
    }

    @Override
    public boolean goDirectory() {
        // The navigation calls below move this context's native position. Methods such as
        // getLevel, isDirectory and getBookmark then report the new position.
        return checkValid() && check(tm_dms_cp_j.tm_dmscp_go_directory_jni(mContext));
    }

    @Override
    public boolean goHome() {
        return checkValid() && check(tm_dms_cp_j.tm_dmscp_go_home_jni(mContext));
    }

    @Override
    public boolean goParent() {
        return checkValid() && check(tm_dms_cp_j.tm_dmscp_go_parent_jni(mContext));
    }

    @Override
    public boolean isDirectory() {
        if (!checkValid()) {
            return false;
        }
        tm_boolean_class_j ret = new tm_boolean_class_j(false);
        check(tm_dms_cp_j.tm_dmscp_is_directory_jni(mContext, ret));
        // On failure the holder keeps its initial false, so errors look the same as "not a
        // directory".
        return ret.Value;
    }

    @Override
    public boolean search(String searchQuery) {
        // The query is converted with toNullOrUtf8Bytes before it reaches native code, and
        // searchLevel converts its query the same way.
        return checkValid() && check(tm_dms_cp_j.tm_dmscp_search_jni(mContext, toNullOrUtf8Bytes(searchQuery)));
    }

    @Override
    public boolean searchLevel(String searchQuery) {
        return checkValid() && check(tm_dms_cp_j.tm_dmscp_search_level_jni(mContext, toNullOrUtf8Bytes(searchQuery)));
    }

    @Override
    public boolean setSortOption(String sortOption) {
        return checkValid() && check(tm_dms_cp_j.tm_dmscp_set_sort_option_jni(mContext, sortOption));
    }
    
    @Override
    public Bookmark upload(InputStream file, String uploadName, String protocolInfo,
            int uploadFlags, int itemSize) {
        if (!checkValid()) {
            return null;
        }
        
        // The native upload writes the new object's identifier into containerId. The check result
        // is ignored, so this method returns null whenever no identifier is written.
        tm_string_class_j containerId = new tm_string_class_j(null);
        check(tm_dms_cp_j.tm_dmscp_upload_jni(mContext, new UploadStreamWrapper(file), 
                toNullOrUtf8Bytes(uploadName), protocolInfo, uploadFlags, 0, containerId, itemSize));
        return Bookmark.toBookmarkOrNull(containerId.Value);
    }
    
    @Override
    public Bookmark upload(InputStream file, String uploadName, String protocolInfo,
            int uploadFlags, int itemSize, UploadCallback uploadCallback) {
        if (!checkValid()) {
            return null;
        }
        
        tm_string_class_j containerId = new tm_string_class_j(null);
        // This wrapper gets the callback, the stream and itemSize so the upload can be reported to
        // uploadCallback.
        ReportingUploadStreamWrapper callback = new ReportingUploadStreamWrapper(uploadCallback, file, itemSize);
        check(tm_dms_cp_j.tm_dmscp_upload_jni(mContext, callback, toNullOrUtf8Bytes(uploadName), 
                protocolInfo, uploadFlags, 0, containerId, itemSize));
        Bookmark retval = Bookmark.toBookmarkOrNull(containerId.Value);
        if (retval != null) {
            // The resulting bookmark is passed to the callback wrapper only when the upload
            // produced one.
            callback.setBookmark(retval);
        }
        return retval;
    }
    
    @Override
    public Bookmark uploadPlaylist(InputStream playlist, String targetBookmark,
           MediaType type, PlaylistFormat format, int flags, int length) {
        if (!checkValid()) {
            return null;
        }
        tm_string_class_j out = new tm_string_class_j(null);
        // MediaType and PlaylistFormat are converted to native codes with getCode, and the new
        // playlist's bookmark text comes back in out.
        check(tm_dms_cp_j.tm_dmscp_upload_playlist_jni(mContext, new UploadStreamWrapper(playlist),
                targetBookmark, type.getCode(), format.getCode(), flags, 0, out));
        return Bookmark.toBookmarkOrNull(out.Value);
    }

    @Override
    public int getItemRequestCount() {
        if (!checkValid()) {
            return 0;
        }
        // Per-context counterpart of getGlobalItemRequestCount, using the same ioctl without the
        // "global" suffix.
        return ioCtl("GetDMSItemCache", 0);
    }

    @Override
    public boolean setItemRequestCount(int currentItemRequestCount) {
        return checkValid() && ioCtl("SetDMSItemCache " + currentItemRequestCount);

    }

    @Override
    public String getUploadProtocolInfo(String uploadType) {
        if (!checkValid()) {
            return null;
        }
        // The upload type is appended to the command text, and the ioctl's text reply is returned
        // directly.
        return ioCtl("GetDMSUploadProtocolInfo " + uploadType, null);
    }

    @Override
    public MediaType getCurrentLevelMediaType() {
        if (!checkValid()) {
            return null;
        }
        // The ioctl reply is parsed by MediaType.fromString.
        return MediaType.fromString(ioCtl("GetLevelMediaType", null));
    }

    @Override
    public Bookmark getKnownBookmarkMapping(WellKnownBookmark key) {
        if (!checkValid()) {
            return null;
        }
        // The enum's toString value becomes the command argument, and the reply is converted to a
        // Bookmark or null.
        return Bookmark.toBookmarkOrNull(ioCtl("GetKnownBookmarkMapping " + key.toString(), null));
    }

    @Override
    public String getItemPath() {
        if (!checkValid()) {
            return null;
        }
        return ioCtl("GetItemPath", null);
    }
    
    @Override
    public AsyncOperation getMetadataAsync(int entry, int flags, boolean simple,
            AsyncListener<? super String> async, long timeout) {
        if (!checkValid()) {
            return null;
        }
        // Pattern shared by the asynchronous methods: the handler wraps the listener and result
        // conversion, and native code writes the operation id into the handler's id holder. toInt
        // converts the long timeout to the native int. If the native call is rejected, the handler
        // is released and null is returned; otherwise wrap gives the caller an AsyncOperation.
        AsyncHandler.ByteArrayToStringHandler handler = new AsyncHandler.ByteArrayToStringHandler(
                async);
        boolean success = check(tm_dms_cp_j.tm_dmscp_get_metadata_async_jni(mContext, entry,
                flags, simple, handler, AsyncHandler.toInt(timeout), handler.getIdHolder()));
        if (!success) {
            handler.release();
        }
        return success ? handler.wrap() : null;
    }
    
    @Override
    public AsyncOperation setMetadataAsync(String entry, int flags, String value,
            AsyncListener<?> async, long timeout) {
        if (!checkValid()) {
            return null;
        }
        AsyncHandler.NullHandler handler = new AsyncHandler.NullHandler(
                async);
        boolean success = check(tm_dms_cp_j.tm_dmscp_set_metadata_async_jni(mContext, entry,
                flags, value, handler, AsyncHandler.toInt(timeout), handler.getIdHolder()));
        if (!success) {
            handler.release();
        }
        return success ? handler.wrap() : null;
    }
    
    @Override
    public AsyncOperation reloadMetadataAsync(AsyncListener<?> async, long timeout) {
        return reloadMetadataAsync(false, async, timeout);
    }
    
    @Override
    public AsyncOperation flushAndReloadMetadataAsync(AsyncListener<?> async, long timeout) {
        return reloadMetadataAsync(true, async, timeout);
    }
    
    /**
     * Shared body of reloadMetadataAsync and flushAndReloadMetadataAsync, where shouldFlush is the
     * only difference passed to native code.
     */
    private AsyncOperation reloadMetadataAsync(boolean shouldFlush, AsyncListener<?> async,
            long timeout) {
        if (!checkValid()) {
            return null;
        }
        AsyncHandler.NullHandler handler = new AsyncHandler.NullHandler(
                async);
        boolean success = check(tm_dms_cp_j.tm_dmscp_reload_metadata_async_jni(mContext, shouldFlush,
                handler, AsyncHandler.toInt(timeout), handler.getIdHolder()));
        if (!success) {
            handler.release();
        }
        return success ? handler.wrap() : null;
    }
    
    @Override
    public AsyncOperation searchAsync(String searchQuery, AsyncListener<?> async,
            long timeoutMS) {
        if (!checkValid()) {
            return null;
        }
        AsyncHandler.NullHandler handler = new AsyncHandler.NullHandler(
                async);
        boolean success = check(tm_dms_cp_j.tm_dmscp_search_async_jni(mContext, 
                toNullOrUtf8Bytes(searchQuery), handler, AsyncHandler.toInt(timeoutMS), handler.getIdHolder()));
        if (!success) {
            handler.release();
        }
        return success ? handler.wrap() : null;
    }
    
    @Override
    public AsyncOperation searchLevelAsync(String searchQuery, AsyncListener<?> async,
            long timeoutMS) {
        if (!checkValid()) {
            return null;
        }
        AsyncHandler.NullHandler handler = new AsyncHandler.NullHandler(
                async);
        boolean success = check(tm_dms_cp_j.tm_dmscp_search_level_async_jni(mContext, 
                toNullOrUtf8Bytes(searchQuery), handler, AsyncHandler.toInt(timeoutMS), handler.getIdHolder()));
        if (!success) {
            handler.release();
        }
        return success ? handler.wrap() : null;
    }

    @Override
    public AsyncOperation goParentAsync(AsyncListener<?> async, long timeout) {
        if (!checkValid()) {
            return null;
        }
        AsyncHandler.NullHandler handler = new AsyncHandler.NullHandler(
                async);
        boolean success = check(tm_dms_cp_j.tm_dmscp_go_parent_async_jni(mContext, 
                handler, AsyncHandler.toInt(timeout), handler.getIdHolder()));
        if (!success) {
            handler.release();
        }
        return success ? handler.wrap() : null;
    }
    
    @Override
    public AsyncOperation goDirectoryAsync(AsyncListener<?> async, long timeout) {
        if (!checkValid()) {
            return null;
        }
        AsyncHandler.NullHandler handler = new AsyncHandler.NullHandler(
                async);
        boolean success = check(tm_dms_cp_j.tm_dmscp_go_directory_async_jni(mContext, 
                handler, AsyncHandler.toInt(timeout), handler.getIdHolder()));
        if (!success) {
            handler.release();
        }
        return success ? handler.wrap() : null;
    }
    
    @Override
    public AsyncOperation goIndexAsync(int index, AsyncListener<?> async, long timeout) {
        if (!checkValid()) {
            return null;
        }
        AsyncHandler.NullHandler handler = new AsyncHandler.NullHandler(
                async);
        boolean success = check(tm_dms_cp_j.tm_dmscp_go_index_async_jni(mContext, 
                index, handler, AsyncHandler.toInt(timeout), handler.getIdHolder()));
        if (!success) {
            handler.release();
        }
        return success ? handler.wrap() : null;
    }
    
    @Override
    public AsyncOperation uploadPlaylistAsync(String type,
            AsyncListener<? super Bookmark> async, long timeout) {
        if (!checkValid()) {
            return null;
        }
        // StringToBookmarkHandler converts the native string result into a Bookmark for the
        // listener.
        AsyncHandler.StringToBookmarkHandler handler = new AsyncHandler.StringToBookmarkHandler(
                async);
        boolean success = check(tm_dms_cp_j.tm_dmscp_upload_playlist_async_jni(mContext, type,
                handler, AsyncHandler.toInt(timeout), handler.getIdHolder()));
        if (!success) {
            handler.release();
        }
        return success ? handler.wrap() : null;
    }
    
    @Override
    public AsyncOperation deleteObjectAsync(Bookmark entry, AsyncListener<?> async, long timeout) {
        if (!checkValid()) {
            return null;
        }
        AsyncHandler.NullHandler handler = new AsyncHandler.NullHandler(
                async);
        boolean success = check(tm_dms_cp_j.tm_dmscp_delete_object_async_jni(mContext, 
                entry.toString(), handler, AsyncHandler.toInt(timeout), handler.getIdHolder()));
        if (!success) {
            handler.release();
        }
        return success ? handler.wrap() : null;
    }
    
    @Override
    public AsyncOperation getBookmarkAsync(AsyncListener<? super Bookmark> async, long timeout) {
        if (!checkValid()) {
            return null;
        }
        AsyncHandler.StringToBookmarkHandler handler = new AsyncHandler.StringToBookmarkHandler(
                async);
        boolean success = check(tm_dms_cp_j.tm_dmscp_get_bookmark_async_jni(mContext, 
                handler, AsyncHandler.toInt(timeout), handler.getIdHolder()));
        if (!success) {
            handler.release();
        }
        return success ? handler.wrap() : null;
    }
    
    @Override
    public AsyncOperation goBookmarkAsync(Bookmark entry, AsyncListener<?> async, long timeout) {
        if (!checkValid()) {
            return null;
        }
        AsyncHandler.NullHandler handler = new AsyncHandler.NullHandler(
                async);
        boolean success = check(tm_dms_cp_j.tm_dmscp_go_bookmark_async_jni(mContext, 
                entry.toString(), handler, AsyncHandler.toInt(timeout), handler.getIdHolder()));
        if (!success) {
            handler.release();
        }
        return success ? handler.wrap() : null;
    }
    
    @Override
    public AsyncOperation goBookmarkSortedAsync(Bookmark bm, String sortFormat, boolean autoFallback,
            AsyncListener<? super Boolean> async, long timeoutMS) {
        if (!checkValid()) {
            return null;
        }
        // The sorted navigation reports a Boolean to the listener through an IdentityHandler.
        AsyncHandler.IdentityHandler handler = new AsyncHandler.IdentityHandler<>(
                async, Boolean.FALSE);
        boolean success = check(tm_dms_cp_j.tm_dmscp_go_bookmark_sorted_async_jni(mContext,
                bm.toString(), sortFormat, autoFallback, handler, AsyncHandler.toInt(timeoutMS), 
                handler.getIdHolder()));
        if (!success) {
            handler.release();
        }
        return success ? handler.wrap() : null;
    }
    
    @Override
    public AsyncOperation getServerUrlsAsync(ServerType serverType,
            AsyncListener<? super String> async, long timeoutMS) {
        if (!checkValid()) {
            return null;
        }
        AsyncHandler.IdentityHandler handler = new AsyncHandler.IdentityHandler<>(
                async);
        boolean success = check(tm_dms_cp_j.tm_dmscp_get_server_urls_async_jni(serverType.mId,
                handler, AsyncHandler.toInt(timeoutMS), handler.getIdHolder()));
        if (!success) {
            handler.release();
        }
        return success ? handler.wrap() : null;
    }
    
    @Override
    public Bookmark createPlaylist(String name, Bookmark targetCategory) {
        if (!checkValid()) {
            return null;
        }
        // Delegates to the String overload and converts the returned identifier to a Bookmark.
        return Bookmark.toBookmarkOrNull(createPlaylist(name, targetCategory.toString()));
    }
    
    @Override
    public Bookmark createPlaylist(String name, MediaType mediaType) {
        if (!checkValid()) {
            return null;
        }
        tm_string_class_j out = new tm_string_class_j(null);
        check(tm_dms_cp_j.tm_dmscp_playlist_create_from_playlistType_jni(mContext, name, mediaType.getCode(), true, out));
        return Bookmark.toBookmarkOrNull(out.Value);
    }
    
    @Override
    public int getNumPlaylistItems(Bookmark playlistBookmark) {
        if (!checkValid()) {
            return 0;
        }
        // A null bookmark returns 0, the same value returned for a closed context. The String
        // overload is never called in that case.
        if (playlistBookmark == null) {
            return 0;
        }
        return getNumPlaylistItems(playlistBookmark.toString());
    }
    
    @Override
    public int getPlaylistItemPosition(Bookmark playlistBookmark) {
        if (!checkValid()) {
            return -1;
        }
        // A null bookmark or a closed context returns -1 here, while the String overload returns 0
        // for a closed context.
        if (playlistBookmark == null) {
            return -1;
        }
        return getPlaylistItemPosition(playlistBookmark.toString());
    }
    
    @Override
    public Bookmark addToPlaylist(Bookmark playlistBookmark,
            Bookmark itemBookmark) {
        if (!checkValid()) {
            return null;
        }
        if (playlistBookmark == null || itemBookmark == null) {
            return null;
        }
        return Bookmark.toBookmarkOrNull(addToPlaylist(playlistBookmark.toString(), itemBookmark.toString()));
    }
    
    @Override
    public Bookmark addToPlaylist(Bookmark playlistBookmark,
            Bookmark itemBookmark, int desiredPosition) {
        if (!checkValid()) {
            return null;
        }
        if (playlistBookmark == null || itemBookmark == null) {
            return null;
        }
        return Bookmark.toBookmarkOrNull(addToPlaylist(playlistBookmark.toString(), itemBookmark.toString(), desiredPosition));
    }
    
    @Override
    public int addToPlaylist(Bookmark playlistBookmark, Bookmark[] itemBookmarks) {
        if (!checkValid()) {
            return 0;
        }
        if (playlistBookmark == null || itemBookmarks == null) {
            return 0;
        }
        // Every bookmark is converted to its string form, working from the last index down. A
        // single null element makes the whole call return 0 before anything is sent to native
        // code.
        String[] items = new String[itemBookmarks.length];
        for (int i = items.length; --i >= 0;) {
            if (itemBookmarks[i] == null) {
                return 0;
            }
            items[i] = itemBookmarks[i].toString();
        }
        return addToPlaylist(playlistBookmark.toString(), items);
    }
    
    @Override
    public int addContainerToPlaylist(Bookmark playlistBookmark,
            Bookmark containerBookmark) {
        if (!checkValid()) {
            return 0;
        }
        if (playlistBookmark == null || containerBookmark == null) {
            return 0;
        }
        return addContainerToPlaylist(playlistBookmark.toString(), containerBookmark.toString());
    }
    
    @Override
    public boolean removeFromPlaylist(Bookmark itemBookmark) {
        return checkValid() && removeFromPlaylist(itemBookmark.toString());
    }
    
    @Override
    public int movePlaylistItem(Bookmark itemBookmark, int desiredPosition) {
        if (!checkValid()) {
            return 0;
        }
        return movePlaylistItem(itemBookmark.toString(), desiredPosition);
    }
    
    @Override
    public String createPlaylist(String name, String targetCategory) {
        if (!checkValid()) {
            return null;
        }
        tm_string_class_j out = new tm_string_class_j(null);
        // Creates a playlist under the target category. The new playlist's identifier comes back
        // in out, and stays null if native code writes nothing.
        check(tm_dms_cp_j.tm_dmscp_playlist_create_jni(mContext, name, targetCategory, out));
        return out.Value;
    }

    @Override
    public int getNumPlaylistItems(String playlistBookmark) {
        if (!checkValid()) {
            return 0;
        }
        tm_int32_class_j count = new tm_int32_class_j(0);
        check(tm_dms_cp_j.tm_dmscp_playlist_get_num_items_jni(mContext, playlistBookmark, count));
        return count.Value;
    }
    
    @Override
    public int getPlaylistItemPosition(String playlistBookmark) {
        if (!checkValid()) {
            return 0;
        }
        tm_int32_class_j pos = new tm_int32_class_j(0);
        check(tm_dms_cp_j.tm_dmscp_playlist_get_item_position_jni(mContext, playlistBookmark, pos));
        return pos.Value;
    }

    @Override
    public String addToPlaylist(String playlistBookmark, String itemBookmark) {
        if (!checkValid()) {
            return null;
        }
        tm_string_class_j out = new tm_string_class_j(null);
        check(tm_dms_cp_j.tm_dmscp_playlist_append_item_jni(mContext, playlistBookmark,
                itemBookmark, out));
        return out.Value;
    }
    
    @Override
    public String addToPlaylist(String playlistBookmark, String itemBookmark,
            int desiredPosition) {
        if (!checkValid()) {
            return null;
        }
        tm_string_class_j out = new tm_string_class_j(null);
        // Inserts at desiredPosition. The final null argument is passed through to native code.
        check(tm_dms_cp_j.tm_dmscp_playlist_add_item_jni(mContext, playlistBookmark, itemBookmark,
                desiredPosition, out, null));
        return out.Value;
    }

    @Override
    public int addToPlaylist(String playlistBookmark, String[] itemBookmarks) {
        if (!checkValid()) {
            return 0;
        }
        // Native code writes a position into errPos, which is returned as is whether check
        // succeeds or not, starting from 0.
        tm_int32_class_j errPos = new tm_int32_class_j(0);
        check(tm_dms_cp_j.tm_dmscp_playlist_append_list_jni(mContext, playlistBookmark,
                itemBookmarks, errPos));
        return errPos.Value;
    }
    
    @Override
    public int addContainerToPlaylist(String playlistBookmark,
            String containerBookmark) {
        if (!checkValid()) {
            return 0;
        }
        tm_int32_class_j errPos = new tm_int32_class_j(0);
        // Like the list append, the result is the errPos value native code wrote, or 0 if it wrote
        // nothing.
        check(tm_dms_cp_j.tm_dmscp_playlist_append_container_jni(mContext, playlistBookmark,
                containerBookmark, errPos));
        return errPos.Value;
    }

    @Override
    public boolean removeFromPlaylist(String itemBookmark) {
        if (!checkValid()) {
            return false;
        }
        return check(tm_dms_cp_j.tm_dmscp_playlist_remove_item_jni(mContext, itemBookmark));
    }

    @Override
    public int movePlaylistItem(String itemBookmark, int desiredPosition) {
        if (!checkValid()) {
            return 0;
        }
        tm_int32_class_j newPos = new tm_int32_class_j(0);
        // Returns the position native code wrote into newPos, which stays 0 if the move failed
        // without writing it.
        check(tm_dms_cp_j.tm_dmscp_playlist_move_item_jni(mContext, itemBookmark, desiredPosition,
                newPos));
        return newPos.Value;
    }
    
    @Override
    public Bookmark createBookmark(String itemBookmark) {
        if (!checkValid()) {
            return null;
        }
        tm_string_class_j out = new tm_string_class_j(null);
        // Resolves the given identifier to a full bookmark through native code. The status
        // callback above also uses this method to parse container ids.
        check(tm_dms_cp_j.tm_dmscp_create_bookmark_jni(mContext, itemBookmark, out));
        return Bookmark.toBookmarkOrNull(out.Value);
    }
    
    @Override
    public void addServerStatusListener(ServerStatusListener statusListener) {
        // Listener management goes to the ObserverSet, which also owns the installListener and
        // uninstallListener hooks defined above.
        mServerStatusListeners.add(statusListener);
    }
    
    @Override
    public void removeServerStatusListener(ServerStatusListener statusListener) {
        mServerStatusListeners.remove(statusListener);
    }
    
    @Override
    public void removeAllServerStatusListeners() {
        mServerStatusListeners.clear();
    }
    
    @Override
    public boolean isServerOnline() {
        if (!checkValid()) {
            return false;
        }
        tm_boolean_class_j result = new tm_boolean_class_j(false);
        // Reports true only when the native query succeeds and also sets the result to true.
        return check(tm_nmc_common_j.tm_nmc_check_is_online_jni(mContext, result)) && result.Value;
    }
    
    @Override
    public boolean wakeUpServer() {
        return checkValid() && check(tm_nmc_common_j.tm_nmc_wakeup_device_jni(mContext));
    }
    
    @Override
    public void fireKnownServers() {
        // Calls native code directly, without checkValid, and ignores the return code.
        tm_dms_cp_j.tm_dmscp_fire_known_devices_jni(mContext);
    }
    
    @Override
    public boolean enableRatingContentBrowsing() {
        // Both rating-content toggles use ioCtl directly, without a checkValid guard here, and
        // differ only in the 1 or 0 argument.
        return ioCtl("SetRestrictedContentViewEnabled 1");
    }
    
    @Override
    public boolean disableRatingContentBrowsing() {
        return ioCtl("SetRestrictedContentViewEnabled 0");
    }
    
    @Override
    public boolean isSameDevice(Bookmark a, Bookmark b) {
        // The comparison is done by a static native call on the two bookmark strings, so it does
        // not use this context's handle. It returns false if either bookmark is null.
        return a != null && b != null && tm_nmc_common_j.tm_nmc_is_same_device(a.toString(), b.toString());
    }
    
    @Override
    public MediaControlResult multiuserCheckAccess(String username, String password) {
        if (!checkValid()) {
            return MediaControlResult.CONTEXT_CLOSED;
        }
        // check is still called so the result is recorded, but the caller receives the specific
        // MediaControlResult from toResult instead of a boolean. The login and logout methods
        // below do the same.
        int rc = tm_dms_cp_j.tm_dmscp_multiuser_check_access_jni(mContext, username, password);
        check(rc);
        return MediaControlResult.toResult(rc);
    }
    
    @Override
    public MediaControlResult multiuserLogin(String username, String password) {
        if (!checkValid()) {
            return MediaControlResult.CONTEXT_CLOSED;
        }
        int rc = tm_dms_cp_j.tm_dmscp_multiuser_login_jni(mContext, username, password);
        check(rc);
        return MediaControlResult.toResult(rc);
    }
    
    @Override
    public MediaControlResult multiuserLogout() {
        if (!checkValid()) {
            return MediaControlResult.CONTEXT_CLOSED;
        }
        int rc = tm_dms_cp_j.tm_dmscp_multiuser_logout_jni(mContext);
        check(rc);
        return MediaControlResult.toResult(rc);
    }
    
    @Override
    public AsyncOperation getCountAsync(AsyncListener<Integer> async, long timeoutMS) {
        if (!checkValid()) {
            return null;
        }
        AsyncHandler.IdentityHandler<Integer> handler = new AsyncHandler.IdentityHandler<Integer>(
                async);
        boolean success = check(tm_dms_cp_j.tm_dmscp_get_count_async_jni(mContext, handler,
                AsyncHandler.toInt(timeoutMS), handler.getIdHolder()));
        if (!success) {
            handler.release();
        }
        return success ? handler.wrap() : null;
    }
    
    @Override
    public boolean resetAudiobookPosition() {
        return checkValid() && check(tm_dms_cp_j.tm_dmscp_reset_audiobook_position_jni(mContext));
    }
    
    @Override
    public AsyncOperation resetAudiobookPositionAsync(AsyncListener<?> async, long timeoutMS) {
        if (!checkValid()) {
            return null;
        }
        AsyncHandler.NullHandler handler = new AsyncHandler.NullHandler(
                async);
        boolean success = check(tm_dms_cp_j.tm_dmscp_reset_audiobook_position_async_jni(mContext, 
                handler, AsyncHandler.toInt(timeoutMS), handler.getIdHolder()));
        if (!success) {
            handler.release();
        }
        return success ? handler.wrap() : null;
    }
    
    @Override
    public String getScaledImageUrl(int width, int height, ImageScaleMode scaleMode) {
        if (!checkValid()) {
            return null;
        }
        
        try {
            // Builds a KnownServer from the server's KNOWN_SERVER metadata. A URL is requested
            // only from a TwonkyServer whose version is at least SCALED_IMAGE_URL_MIN_VERSION;
            // other servers get null.
            KnownServer server = KnownServer.newInstance(extractMetadata(
                    ServerMetadata.KNOWN_SERVER, 0));
            if (!server.isTwonkyServer()
                    || !TextUtils.isVersionAtLeast(SCALED_IMAGE_URL_MIN_VERSION, server.getVersion())) {
                return null;
            }
            
            // Locale.US keeps the digits in ASCII, so 320 and 240 become "320x240".
            String dims = String.format(Locale.US, "%dx%d", width, height);
            tm_string_class_j scaledUrl = new tm_string_class_j(null);
            // A failed call and an empty URL both give null, so callers never receive an empty
            // string.
            if (!check(tm_dms_cp_j.tm_dmscp_get_scaled_image_url_jni(mContext, dims, scaleMode.getCode(),
                    scaledUrl)) || scaledUrl.Value != null && scaledUrl.Value.length() == 0) {
                scaledUrl.Value = null;
            }
            return scaledUrl.Value;
        } catch (IllegalArgumentException ignore) {
            return null;
        }
    }
}
