package com.pv.nmc;

import com.pv.twonky.downloadmanager.DMResourceSelectionListener;
import com.pv.twonky.mediacontrol.MediaControlResult;
import com.pv.types.tm_boolean_class_j;
import com.pv.types.tm_byte_array_class_j;
import com.pv.types.tm_int32_class_j;
import com.pv.types.tm_int64_class_j;
import com.pv.types.tm_string_class_j;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

/**
 * DMS CP interface
 * DMS control point
 */
public class tm_dms_cp_j {

    /**
     * These are values for a list type argument, such as the type parameter of
     * tm_dmscp_get_server_urls_jni.
     */
    public static final int NMC_SERVER_LIST_TYPE_WEBDAV = 0;
    public static final int NMC_SERVER_LIST_TYPE_PROXY = 1;

    /**
     * Each playlist type has its own bit: 1, 2, 4 and 8.
     */
    public static final int PLAYLIST_TYPE_INVALID = 0x00000000;
    public static final int PLAYLIST_TYPE_MUSIC = 0x00000001;
    public static final int PLAYLIST_TYPE_PICTURE = 0x00000002;
    public static final int PLAYLIST_TYPE_VIDEO = 0x00000004;
    public static final int PLAYLIST_TYPE_MIXED = 0x00000008;

    public static final int PLAYLIST_FORMAT_WPL = 0x00000000;

    /**
     * Context 0 is the default context.
     */
    public static final int DMSCP_DEFAULT_CONTEXT = 0;

    public static final String DMSCP_IOCTL_SET_CONTAINER_COUNT_UPDATE = "SetContainerCountUpdate";
    public static final String DMSCP_IOCTL_GET_SYSTEM_UPDATE_ID = "GetSystemUpdateID";
    public static final String DMSCP_IOCTL_GET_KNOWN_BOOKMARK_MAPPING = "GetKnownBookmarkMapping";
    public static final String DMSCP_IOCTL_GET_ITEM_CACHE = "GetDMSItemCache";
    public static final String DMSCP_IOCTL_SET_ITEM_CACHE = "SetDMSItemCache";
    public static final String DMSCP_IOCTL_GET_ITEM_PATH = "GetItemPath";
    public static final String DMSCP_IOCTL_GET_UPLOAD_PROTOCOL_INFO = "GetDMSUploadProtocolInfo";
    public static final String DMSCP_IOCTL_GET_LEVEL_MEDIATYPE = "GetLevelMediaType";
    /**
     * Sets the container ID event reporting mode for the DMS server.
     * Possible values are EVENT_CONTAINERIDS_NO, EVENT_CONTAINERIDS_REPORT,
     * EVENT_CONTAINERIDS_PASSTHROUGH and EVENT_BOOKMARK_CONTAINERID_REPORT.
     */
    public static final String DMSCP_IOCTL_SET_SERVER_CONTAINERID_EVENT_MODE = "SetContainerIDEvtMode";
    
    public static final String DMSCP_IOCTL_SET_RESTRICTED_CONTENT_VIEW_ENABLED = "SetRestrictedContentViewEnabled";
    
    /**
     * These are the values accepted by DMSCP_IOCTL_SET_SERVER_CONTAINERID_EVENT_MODE.
     */
    public static final String EVENT_CONTAINERIDS_NO = "NO_REPORT";
    public static final String EVENT_CONTAINERIDS_REPORT = "REPORT_EACH_ID";
    public static final String EVENT_CONTAINERIDS_PASSTHROUGH = "PASSTHROUGH";
    public static final String EVENT_BOOKMARK_CONTAINERID_REPORT = "REPORT_BOOKMARK_ID";

    /**
     * Values reported through the type out-parameter of tm_dmscp_filetransfer_status_jni.
     */
    public static final int FT_TRANSFER_TYPE_UPLOAD = 0;
    public static final int FT_TRANSFER_TYPE_DOWNLOAD = 1;
    public static final int FT_TRANSFER_TYPE_CANCEL = 2;

    /**
     * Values reported through the status out-parameter of tm_dmscp_filetransfer_status_jni.
     */
    public static final int FT_TRANSFER_STATUS_PREPARING = 0;
    public static final int FT_TRANSFER_STATUS_ACTIVE = 1;
    public static final int FT_TRANSFER_STATUS_COMPLETED = 2;
    public static final int FT_TRANSFER_STATUS_CANCELLED = 3;
    public static final int FT_TRANSFER_STATUS_FAILED = 4;

    public static final int DMSCP_DTCP_COPY = 0;
    public static final int DMSCP_DTCP_MOVE = 1;
    // predefined bookmarks
    /** Bookmark pointing to content filtered music root. **/
    public static final String DMS_BOOKMARK_MUSIC = ".,music";
    /** Bookmark pointing to music folder view root. **/
    public static final String DMS_BOOKMARK_MUSIC_FOLDERS = ".,music/folders";
    /** Bookmark pointing to artist view root. **/
    public static final String DMS_BOOKMARK_MUSIC_ARTISTS = ".,music/artists";
    /** Bookmark pointing to album view root. **/
    public static final String DMS_BOOKMARK_MUSIC_ALBUMS = ".,music/albums";
    /** Bookmark pointing to audio book root. **/
    public static final String DMS_BOOKMARK_MUSIC_AUDIOBOOKS = ".,music/audiobooks";
    /** Bookmark pointing to all music root. **/
    public static final String DMS_BOOKMARK_MUSIC_ALL = ".,music/all";
    /** Bookmark pointing to playlists root. **/
    public static final String DMS_BOOKMARK_MUSIC_PLAYLISTS = ".,music/playlists";
    /** Bookmark pointing to rating root. **/
    public static final String DMS_BOOKMARK_MUSIC_RATING = ".,music/rating";
    /** Bookmark pointing to artist index root. **/
    public static final String DMS_BOOKMARK_MUSIC_ARTISTINDEX = ".,music/artistindex";
    /** Bookmark pointing to artist album root. **/
    public static final String DMS_BOOKMARK_MUSIC_ARTISTALBUM = ".,music/artistalbum";
    /** Bookmark pointing to genre root. **/
    public static final String DMS_BOOKMARK_MUSIC_GENRE = ".,music/genre";
    /** Bookmark pointing to genre artist album root. **/
    public static final String DMS_BOOKMARK_MUSIC_GENREARTISTALBUM = ".,music/genreartistalbum";

    /** Bookmark pointing to content filtered video root. **/
    public static final String DMS_BOOKMARK_VIDEO = ".,video";
    /** Bookmark pointing to folder view root. **/
    public static final String DMS_BOOKMARK_VIDEO_FOLDERS = ".,video/folders";
    /** Bookmark pointing to album view root. **/
    public static final String DMS_BOOKMARK_VIDEO_ALBUMS = ".,video/albums";
    /** Bookmark pointing to actor view root. **/
    public static final String DMS_BOOKMARK_VIDEO_ACTORS = ".,video/actors";
    /** Bookmark pointing to series view root. **/
    public static final String DMS_BOOKMARK_VIDEO_SERIES = ".,video/series";
    /** Bookmark pointing to all video root. **/
    public static final String DMS_BOOKMARK_VIDEO_ALL = ".,video/all";
    /** Bookmark pointing to playlists root. **/
    public static final String DMS_BOOKMARK_VIDEO_PLAYLISTS = ".,video/playlists";
    /** Bookmark pointing to rating root. **/
    public static final String DMS_BOOKMARK_VIDEO_RATING = ".,video/rating";
    /** Bookmark pointing to genre root. **/
    public static final String DMS_BOOKMARK_VIDEO_GENRE = ".,video/genre";

    /** Bookmark pointing to content filtered picture root. **/
    public static final String DMS_BOOKMARK_PICTURES = ".,picture";
    /** Bookmark pointing to folder view root. **/
    public static final String DMS_BOOKMARK_PICTURES_FOLDERS = ".,picture/folders";
    /** Bookmark pointing to album view root. **/
    public static final String DMS_BOOKMARK_PICTURES_ALBUMS = ".,picture/albums";
    /** Bookmark pointing to date root. **/
    public static final String DMS_BOOKMARK_PICTURES_DATE = ".,picture/date";
    /** Bookmark pointing to keyword root. **/
    public static final String DMS_BOOKMARK_PICTURES_KEYWORDS = ".,picture/keywords";
    /** Bookmark pointing to all pictures root. **/
    public static final String DMS_BOOKMARK_PICTURES_ALL = ".,picture/all";
    /** Bookmark pointing to playlists root. **/
    public static final String DMS_BOOKMARK_PICTURES_PLAYLISTS = ".,picture/playlists";
    /** Bookmark pointing to rating root. **/
    public static final String DMS_BOOKMARK_PICTURES_RATING = ".,picture/rating";

    /**
     * One listener is shared by all contexts, and setting a new one replaces the old one.
     */
    private static DMResourceSelectionListener mDownloadResourceSelectionListener = null;

    /**
     * set a DMResourceSelectionListener to notify on resource selection for download
     */
    public static void setDMResourceSelectionListener(DMResourceSelectionListener listener)
    {
        mDownloadResourceSelectionListener = listener;
    }
    /**
     * notifies the DMResourceSelectionListener on resource selection for download
     * and returns the LDMSResult with an error code together with the selected resource path
     * 
     * @param resourcePath the resource to select from
     * @return LDMSResult containing the selected resource path and an error code
     */
    public static LDMSResult onSelectDtcpResource(String resourcePath)
    {
        // The field is read once into a local, so a concurrent
        // setDMResourceSelectionListener(null) between the null check and the call cannot make the
        // call go through null.
        final DMResourceSelectionListener listener = mDownloadResourceSelectionListener;
        if (listener != null)
        {
            final String filePath = listener.onSelectResource(resourcePath);

            // The error code is always 0. A null path means either that no listener is set or that
            // the listener chose no resource, and callers cannot tell these cases apart.
            if (filePath != null)
                return new LDMSResult(0, filePath);
            else
                return new LDMSResult(0, null);
        }
        else
            return new LDMSResult(0, null);
    }

    /**
     * The new context ID is returned through the holder, and the int result is the native status
     * code. Other methods in this class treat 0 as success.
     */
    public static native int tm_dmscp_create_context_jni( tm_int32_class_j context);
    public static native int tm_dmscp_delete_context_jni( int context);
    public static native int tm_dmscp_download_jni( int context, tm_nmc_downloadListenerInterface listener, String path, int offset, int size);
    public static native int tm_dmscp_create_bookmark_jni( int context, String container_id, tm_string_class_j bookmark);
    public static native int tm_dmscp_create_simple_bookmark_jni( String container_id, String server, tm_string_class_j bookmark);
    public static native void tm_dmscp_fire_known_devices_jni(int context);
    public static native int tm_dmscp_get_bookmark_jni( int context, int level, tm_string_class_j bookmark);
    public static native int tm_dmscp_get_bookmark_for_local_file_jni( String file, tm_string_class_j bookmark);
    public static native int tm_dmscp_get_count_jni( int context, tm_int32_class_j count);
    public static native int tm_dmscp_get_index_jni( int context, tm_int32_class_j current);
    public static native int tm_dmscp_get_level_jni( int context, tm_int32_class_j level);
    public static native int tm_dmscp_get_levelname_jni( int context, int level, tm_string_class_j name);
    public static native int tm_dmscp_get_temp_bookmark_jni( int context, tm_string_class_j bookmark);
    public static native int tm_dmscp_ioctl_jni( int context, String command, int index, tm_string_class_j value);
    public static native int tm_dmscp_get_search_capabilities_jni( int context, int type, tm_string_class_j capabilities);
    public static native int tm_dmscp_get_sort_capabilities_jni( int context, int type, tm_string_class_j capabilities);
    public static native int tm_dmscp_go_bookmark_jni( int context, String bookmark);
    public static native int tm_dmscp_go_home_jni( int context);
    public static native int tm_dmscp_go_directory_jni( int context);
    public static native int tm_dmscp_go_parent_jni( int context);
    public static native int tm_dmscp_go_index_jni( int context, int index);
    public static native int tm_dmscp_go_bookmark_sorted_jni( int context, String bookmark, String sorting, boolean filter, tm_boolean_class_j success);
    public static native int tm_dmscp_register_callback_jni( int context);
    public static native int tm_dmscp_unregister_callback_jni( int context);
    public static native int tm_dmscp_load_metadata_jni( int context, tm_nmc_metadataListenerInterface loadMetadataCallback, int level);
    public static native int tm_dmscp_search_jni( int context, byte[] search);
    public static native int tm_dmscp_search_level_jni( int context, byte[] search);
    public static native int tm_dmscp_multiuser_login_jni( int context, String password, String username);
    public static native int tm_dmscp_multiuser_logout_jni( int context);
    public static native int tm_dmscp_multiuser_check_access_jni( int context, String password, String username);
    public static native int tm_dmscp_delete_object_jni( int context);
    public static native int tm_dmscp_upload_jni( int context, tm_nmc_uploadListenerInterface listener, byte[] buffer, String mime,int size, int timeout, tm_string_class_j uri, long offset);
    public static native int tm_dmscp_upload_playlist_jni( int context, tm_nmc_uploadListenerInterface listener, String playlistId,int format, int startIndex, int amount, int size, tm_string_class_j uri);
    public static native int tm_dmscp_get_metadata_jni( int context, int timeout, tm_byte_array_class_j xml_didl);
    public static native int tm_dmscp_set_metadata_jni( int context, String data, int timeout, String xml_didl);
    public static native int tm_dmscp_extract_metadata_jni( int context, String serverInfo, int contentFeatures,int flags, tm_byte_array_class_j xml_didl);
    /**
     * Async variants return at once. The requestId holder receives an ID for the request, and
     * userData is an int passed along with it to the listener.
     */
    public static native int tm_dmscp_get_metadata_async_jni( int context, int timeout, int flags, boolean flag, tm_nmc_async_resultListenerInterface<? super byte[]> listener, int userData, tm_int32_class_j requestId);
    public static native int tm_dmscp_set_sort_option_jni( int context, String sortOption);
    public static native int tm_dmscp_search_async_jni( int context, byte[] search, tm_nmc_async_resultListenerInterface<?> listener, int userData, tm_int32_class_j requestId);
    public static native int tm_dmscp_search_level_async_jni( int context, byte[] search, tm_nmc_async_resultListenerInterface<?> listener, int userData, tm_int32_class_j requestId);
    public static native int tm_dmscp_set_metadata_async_jni( int context, String data, int timeout, String xml_didl, tm_nmc_async_resultListenerInterface<?> listener, int userData, tm_int32_class_j requestId);
    public static native int tm_dmscp_go_bookmark_async_jni( int context, String bookmark, tm_nmc_async_resultListenerInterface<?> listener, int userData, tm_int32_class_j requestId);
    public static native int tm_dmscp_go_parent_async_jni( int context, tm_nmc_async_resultListenerInterface<?> listener, int userData, tm_int32_class_j requestId);
    public static native int tm_dmscp_go_directory_async_jni( int context, tm_nmc_async_resultListenerInterface<?> listener, int userData, tm_int32_class_j requestId);
    public static native int tm_dmscp_go_index_async_jni( int context, int index, tm_nmc_async_resultListenerInterface<?> listener, int userData, tm_int32_class_j requestId);
    public static native int tm_dmscp_go_bookmark_sorted_async_jni( int context, String bookmark, String sorting, boolean filter, tm_nmc_async_resultListenerInterface<? super Boolean> listener, int userData, tm_int32_class_j requestId);
    public static native int tm_dmscp_get_bookmark_async_jni( int context, tm_nmc_async_resultListenerInterface<? super String> listener, int userData, tm_int32_class_j requestId);
    public static native int tm_dmscp_get_count_async_jni( int context, tm_nmc_async_resultListenerInterface<? super Integer> listener, int userData, tm_int32_class_j requestId);
    public static native int tm_dmscp_reload_metadata_async_jni( int context, boolean flag, tm_nmc_async_resultListenerInterface<?> listener, int userData, tm_int32_class_j requestId);
    public static native int tm_dmscp_ioctl_async_jni( int context, String command, tm_nmc_async_resultListenerInterface<? super String> listener, int userData, tm_int32_class_j requestId);
    public static native int tm_dmscp_get_device_info_jni( int context, int type, tm_string_class_j info);
    public static native int tm_dmscp_playlist_add_item_jni( int context, String ObjId, String parentId, int index, tm_string_class_j ObjIdOut, tm_int32_class_j objectId);
    public static native int tm_dmscp_playlist_append_item_jni( int context, String ObjId, String parentId, tm_string_class_j ObjIdOut);
    public static native int tm_dmscp_playlist_get_num_items_jni( int context, String parentId, tm_int32_class_j items);
    public static native int tm_dmscp_playlist_remove_item_jni( int context, String objectId);
    public static native int tm_dmscp_playlist_create_jni( int context, String parentId, String title, tm_string_class_j ObjIdOut);
    public static native int tm_dmscp_playlist_append_container_jni( int context, String ObjId, String parentId, tm_int32_class_j objectId);
    public static native int tm_dmscp_playlist_move_item_jni( int context, String ObjId, int index, tm_int32_class_j objectId);
    public static native int tm_dmscp_playlist_get_item_position_jni( int context, String ObjId, tm_int32_class_j index);
    /**
     * numErrors receives how many of the given object IDs could not be appended.
     */
    public static native int tm_dmscp_playlist_append_list_jni( int context, String parentId, String[] ObjIds, tm_int32_class_j numErrors);
    public static native int tm_dmscp_playlist_create_from_playlistType_jni( int context, String parentId, int playlistType, boolean displayErrors, tm_string_class_j ObjIdOut);
    public static native int tm_dmscp_get_scaled_image_url_jni( int context, String url, int size, tm_string_class_j scaledUrl);
    public static native int tm_dmscp_is_directory_jni( int context, tm_boolean_class_j isDirectory);
    @Deprecated
    public static native int tm_dmscp_get_server_urls_jni( int context, int type, String[] urls);
    @Deprecated
    public static native int tm_dmscp_get_server_urls_async_jni( int context, tm_nmc_async_resultListenerInterface<? super String> listener, int userData, tm_int32_class_j requestId);
    public static native boolean upnp_client_db_get_stream_active();
    public static native int tm_dmscp_delete_object_async_jni( int context, String bookmark, tm_nmc_async_resultListenerInterface<?> listener, int userData, tm_int32_class_j requestId);
    public static native int tm_dmscp_reset_audiobook_position_jni( int context);
    public static native int tm_dmscp_reset_audiobook_position_async_jni( int context, tm_nmc_async_resultListenerInterface<?> listener, int userData, tm_int32_class_j requestId);
    public static native int tm_dmscp_upload_playlist_async_jni( int context, String playlistId, tm_nmc_async_resultListenerInterface<? super String> listener, int userData, tm_int32_class_j requestId);

	/**
	 * The new transfer ID is returned through transferId and is the key for the status and cancel
	 * calls.
	 */
	public static native int tm_dmscp_filetransfer_upload_jni(tm_int32_class_j transferId, String source, String destination, String mime, String title);

	public static native int tm_dmscp_filetransfer_download_jni(tm_int32_class_j transferId, String source, String destination, String mime);

	/**
	 * All progress values are returned through holders. transferred and total are 64-bit, so sizes
	 * above 2 GB fit.
	 */
	public static native int tm_dmscp_filetransfer_status_jni(int transferId, tm_int32_class_j type, tm_int64_class_j transferred, tm_int64_class_j total, tm_int32_class_j status, tm_string_class_j source, tm_string_class_j destination);

	public static native int tm_dmscp_filetransfer_cancel_jni(int transferId);

	public static native int tm_dmscp_dtcp_operation_getstatus_jni(int context, tm_int64_class_j transferred, tm_int64_class_j total, tm_int32_class_j status);

	public static native int tm_dmscp_dtcp_operation_stop_jni(int context);

	public static native int tm_dmscp_dtcp_operation_release(int context);

	public static native int tm_dmscp_dtcp_operation_start_jni(int context, String source, String destination, tm_int32_class_j operationId);

	public static native int tm_dmscp_dtcp_move_download_start_jni(int context);

	public static native int tm_dmscp_dtcp_move_download_cancel_jni(int context);

	public static native int tm_dmscp_dtcp_move_download_status_jni(int context, tm_int64_class_j transferred, tm_int64_class_j total, tm_int32_class_j status);

	public static native int tm_dmscp_dtcp_move_download_enabled_jni(int context, tm_boolean_class_j copyEnabled, tm_boolean_class_j moveEnabled);

	public static native int tm_dmscp_dtcp_move_download_init_jni(int context, tm_string_class_j path, tm_int32_class_j operationId);

	public static native int tm_dmscp_dtcp_move_download_init_with_selector_jni(int context, tm_string_class_j path, tm_int32_class_j operationId);

	public static native int tm_dmscp_dtcp_move_download_finish_jni( int context);

	public static int tm_dmscp_extract_metadata_jni(int context, String resourcePath, int flags, int metaFlags, tm_string_class_j metadata)
	{
		// This acts as an out-parameter holder, and the native call fills its Value.
		tm_byte_array_class_j metadataByteArray = new tm_byte_array_class_j(null);

		int retval = tm_dmscp_extract_metadata_jni(context, resourcePath, flags, metaFlags, metadataByteArray);

		// metadata.Value is only written when the native call succeeds and returns bytes. On any
		// non-zero result it is left as the caller passed it, and the native code is returned
		// unchanged.
		if (retval == 0 && metadataByteArray.Value != null)
		{
			try
			{
				// The bytes are decoded as UTF-8. UTF-8 is always supported by the Java platform,
				// so the catch below is not expected to run.
				metadata.Value = new String(metadataByteArray.Value, "UTF-8");
			}
			catch (UnsupportedEncodingException e) { e.printStackTrace(); }
		}

		return retval;
	}

	public static int tm_dmscp_search_jni( int context, String search)
	{
		try
		{
			// A null search is passed through as null. Otherwise the string is sent as UTF-8
			// bytes, so characters beyond ASCII take several bytes each.
			return tm_dmscp_search_jni( context, ((search != null) ? search.getBytes("UTF-8") : null));
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			// Reported as FAILED's result code so the caller sees the same kind of int result as
			// from the native call.
			return MediaControlResult.FAILED.getResultCode();
		}
	}

	/**
	 * Registers a DMS status listener. In case registration fails or there is no tm_dms_cp_statusListenerInterface passed as arg,
	 * any previous assigned tm_dms_cp_statusListenerInterface is removed.
	 */
	public static int tm_dmscp_register_callback_j(int context, tm_dms_cp_statusListenerInterface tli)
	{
		int retval;

		if (tli != null)
		{
			synchronized (listeners)
			{
				// The listener is stored before the native registration so that a status callback
				// arriving while registration runs already finds it.
				listeners.put(context, tli);
			}

			retval = tm_dmscp_register_callback_jni(context);

			// On a non-zero result the entry put just above is removed. Any listener that had been
			// registered earlier for this context was already replaced by the put, so after a
			// failure the context has no listener.
			if (retval != 0) // registration failed
			{
				synchronized (listeners)
				{
					listeners.remove(context);
				}
			}
		}
		else // disable listener
		{
			// When disabling, the native side is unregistered first and the map entry is removed
			// afterwards. The entry is removed even if unregistering fails, and that result code
			// is what the caller receives.
			retval = tm_dmscp_unregister_callback_jni(context);

			synchronized (listeners)
			{
				listeners.remove(context);
			}
		}

		return retval;
	}

	public static void tm_dmscp_callback_function_j( int context, int status, String value)
	{
		tm_dms_cp_statusListenerInterface tli = null;

		// The listener is only looked up under the lock. The callback runs outside it, so a
		// listener may register or unregister from inside statusCallback without blocking other
		// contexts.
		synchronized (listeners)
		{
			tli = listeners.get(context);
		}

		// Callbacks for a context with no registered listener are dropped.
		if (tli != null)
		{
			tli.statusCallback( context, status, value);
		}
	}

	/**
	 * Removes all previously set listeners - to be called when all DMS contexts become invalid
	 */
	public static void onContextsInvalid()
	{
		synchronized (listeners)
		{
			listeners.clear();
		}
	}

	/**
	 * Registers a progress listener. In case the registration fails or there is no tm_nmc_progressListenerInterface passed as arg,
	 * any previous assigned tm_nmc_progressListenerInterface is removed.
   */
	public static int tm_dmscp_register_progress_callback_j(int context, tm_nmc_progressListenerInterface lsnr, int pro)
	{
		int retval;
		if (lsnr != null)
		{
			// Same order as the status listener: the Java listener is registered before the native
			// call and removed again if the call returns non-zero.
			tm_nmc_common_j.registerProgressListener(context, lsnr);
			retval = tm_dmscp_register_progress_callback( context, pro);
			if (retval != 0) // registration failed
			{
				tm_nmc_common_j.unregisterProgressListener(context);
			}
		}
		else // disable listener
		{
			// Unlike the status listener, the Java listener is removed before the native
			// unregister. The native result is returned, but the listener stays removed whatever
			// that result is.
			tm_nmc_common_j.unregisterProgressListener( context);
			retval = tm_dmscp_unregister_progress_callback( context);
		}

		return retval;
	}

	/**
	 * Invokes a custom http(s) request from the
	 * control point to the server.
	 *
	 * This call works without context allocated.
	 * @param url Complete URL that will be invoked.
	 * @param data Data to send to the server, sent as UTF-8.
	 * @param output String result from the server.
	 * @return Data that are returned from the server or null.
	 **/
	public static String tm_dmscp_invoke_server_rpc_jni( String url, String data, tm_string_class_j output)
	{
		try
		{
			// Both directions use UTF-8. Null data is passed as null, and a null reply from the
			// native call becomes a null return value.
			byte[] retval = tm_dmscp_invoke_server_rpc_jni( url, ((data != null) ? data.getBytes("UTF-8") : null), output );
			return ((retval != null) ? new String(retval,"UTF-8") : null);
		}
		catch (UnsupportedEncodingException uee) 
		{
			uee.printStackTrace();
			return null;
		}
	}
	public static enum OP_FLAG
	{
		TIMESEEK(1), BYTESEEK(0);

		private long value = 0;
		private OP_FLAG(int value)
		{
			// Each constant is a single bit: TIMESEEK at position 1 gives 2, and BYTESEEK at
			// position 0 gives 1.
			this.value = (1<<value);
		}

		public long getValue()
		{
			return value;
		}
		/**
		 * Checks the flag against the operation
		 * 
		 * @param flags the value to check this OP_FLAG against
		 * 
		 * @return true if the flag contains this OP_FLAG
		 */
		public boolean isSet(long flags)
		{
			// Since the value is one positive bit, this is true exactly when that bit is set in
			// flags.
			return (flags & this.value) > 0;
		}
	}
	/**
	 * DLNA flags, each given by its bit position
	 */
	public static enum DLNA_FLAG
	{
		SENDER_PACED(31),
		TIMESEEK(30),
		BYTESEEK(29),
		PLAYCONTAINER(28),
		S0_INCREASING(27),
		SN_INCREASING(26),
		RTSP_PAUSE(25),
		STREAMING(24),
		INTERACTIVE(23),
		BACKGROUND(22),
		HTTP_STALLING(21),
		DLNA_V15(20),
		LINKPROTECTION(16),
		CLEARTEXTBYTESEEK_FULL(15),
		CLEARTEXTBYTESEEK_LIMITED(14),
		DIS_DTCP_COPY(13),
		DIS_DTCP_MOVE(12);
		
		private long value = 0;
		private DLNA_FLAG(int value)
		{
			// The shift is done in int before widening to long, so bit positions must stay below
			// 32. SENDER_PACED at 31 yields 1<<31, stored as 0xFFFFFFFF80000000; BYTESEEK at 29
			// yields 0x20000000.
			this.value = (1<<value);
		}
		public long getValue()
		{
			return value;
		}
		/**
		 * Checks the flag against the feature
		 * 
		 * @param flags the value to check this DLNA_FLAG against
		 * 
		 * @return true if the flag contains this DLNA_FLAG
		 */
		public boolean isSet(long flags)
		{
			// Each value has one bit in the low 32, so this tests that single bit. For a flags
			// word held in the low 32 bits, such as 0x80000000L with SENDER_PACED, the AND gives
			// 0x80000000L, which is non-zero and counts as set.
			return (flags & this.value) != 0;
		}
	}

	static native int tm_dmscp_register_progress_callback( int context, int pro);
	static native int tm_dmscp_unregister_progress_callback( int context);
	public static native byte[] tm_dmscp_invoke_server_rpc_jni( String url, byte[] data, tm_string_class_j output);
	/**
	 * Holds one status listener per context ID, and a new registration for the same context
	 * replaces the old one. It is read from the native callback path, so every access in the
	 * register and callback methods goes through synchronized.
	 */
	private static final HashMap<Integer, tm_dms_cp_statusListenerInterface> listeners = new HashMap<Integer, tm_dms_cp_statusListenerInterface>();
}
