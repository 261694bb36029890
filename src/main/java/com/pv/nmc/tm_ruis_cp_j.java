package com.pv.nmc;

import com.pv.types.tm_int32_class_j;
import com.pv.types.tm_string_class_j;
import com.pv.util.Log;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * Static bridge to the native RUIS control point. Each context id has at most one Java listener,
 * and native callbacks are routed to it by that id.
 */
public class tm_ruis_cp_j {
	private static final String TAG = tm_ruis_cp_j.class.getSimpleName();

	//PlaylistFileFormat
	public static final int PLAYLIST_FORMAT_WPL = 0;

	//PlaylistType
	public static final int PLAYLIST_TYPE_INVALID = 0;
	public static final int PLAYLIST_TYPE_MUSIC   = 1;
	public static final int PLAYLIST_TYPE_PICTURE = 2;
	public static final int PLAYLIST_TYPE_VIDEO   = 4;
	public static final int PLAYLIST_TYPE_MIXED = 8;

	// Use of default context to do operations
	public static final int RUISCP_DEFAULT_CONTEXT = 0;

	// Server list types
	public static final int NMC_SERVER_LIST_TYPE_WEBDAV = 0;
	public static final int NMC_SERVER_LIST_TYPE_PROXY = 1;

	// DTCP file move operations
	public static final int RUISCP_DTCP_COPY = 0;
	public static final int RUISCP_DTCP_MOVE = 1;

	//File transfer  type
	public static final  int FT_TRANSFER_TYPE_UPLOAD = 0;
	public static final  int FT_TRANSFER_TYPE_DOWNLOAD = 1;
	public static final  int FT_TRANSFER_TYPE_CANCEL = 2;

	//File transfer status
	public static final int FT_TRANSFER_STATUS_PREPARING = 0;
	public static final int FT_TRANSFER_STATUS_ACTIVE = 1;
	public static final int FT_TRANSFER_STATUS_COMPLETED = 2;
	public static final int FT_TRANSFER_STATUS_CANCELLED = 3;
	public static final int FT_TRANSFER_STATUS_FAILED = 4;

	// Setting ContainerID Event modes
	public static final String EVENT_CONTAINERIDS_NO = "NO_REPORT";
	public static final String EVENT_CONTAINERIDS_REPORT = "REPORT_EACH_ID";
	public static final String EVENT_CONTAINERIDS_PASSTHROUGH = "PASSTHROUGH";
	public static final String EVENT_BOOKMARK_CONTAINERID_REPORT = "REPORT_BOOKMARK_ID";

	// Some well-known bookmarks
	public static final String RUIS_BOOKMARK_MUSIC     = ".,music";
	public static final String RUIS_BOOKMARK_MUSIC_ARTISTALBUM  = ".,music/artistalbum";
	public static final String RUIS_BOOKMARK_MUSIC_GENREARTISTALBUM  = ".,music/genreartistalbum";
	public static final String RUIS_BOOKMARK_MUSIC_ALL  = ".,music/all";
	public static final String RUIS_BOOKMARK_MUSIC_ALBUMS  = ".,music/albums";
	public static final String RUIS_BOOKMARK_MUSIC_ARTISTINDEX  = ".,music/artistindex";
	public static final String RUIS_BOOKMARK_MUSIC_FOLDERS  = ".,music/folders";
	public static final String RUIS_BOOKMARK_MUSIC_ARTISTS  = ".,music/artists";
	public static final String RUIS_BOOKMARK_MUSIC_GENRE  = ".,music/genre";
	public static final String RUIS_BOOKMARK_MUSIC_PLAYLISTS = ".,music/playlists";
	public static final String RUIS_BOOKMARK_MUSIC_RATING = ".,music/rating";

	public static final String RUIS_BOOKMARK_PICTURES  = ".,picture";
	public static final String RUIS_BOOKMARK_PICTURES_ALL = ".,picture/all";
	public static final String RUIS_BOOKMARK_PICTURES_ALBUMS = ".,picture/albums";
	public static final String RUIS_BOOKMARK_PICTURES_KEYWORDS = ".,picture/keywords";
	public static final String RUIS_BOOKMARK_PICTURES_DATE = ".,picture/date";
	public static final String RUIS_BOOKMARK_PICTURES_FOLDERS = ".,picture/folders";
	public static final String RUIS_BOOKMARK_PICTURES_PLAYLISTS = ".,picture/playlists";
	public static final String RUIS_BOOKMARK_PICTURES_RATING = ".,picture/rating";

	public static final String RUIS_BOOKMARK_VIDEO  = ".,video";
	public static final String RUIS_BOOKMARK_VIDEO_ALL = ".,video/all";
	public static final String RUIS_BOOKMARK_VIDEO_ALBUMS = ".,video/albums";
	public static final String RUIS_BOOKMARK_VIDEO_FOLDERS = ".,video/folders";
	public static final String RUIS_BOOKMARK_VIDEO_ACTORS = ".,video/actors";
	public static final String RUIS_BOOKMARK_VIDEO_GENRE = ".,video/genre";
	public static final String RUIS_BOOKMARK_VIDEO_SERIES = ".,video/series";
	public static final String RUIS_BOOKMARK_VIDEO_PLAYLISTS = ".,video/playlists";
	public static final String RUIS_BOOKMARK_VIDEO_RATING = ".,video/rating";

	public static final String RUIS_BOOKMARK_PLAYLISTS = ".,playlists";

	// Extra commands
	public static final String RUISCP_IOCTL_GET_UPLOAD_PROTOCOL_INFO = "GetRUISUploadProtocolInfo";    // General upload.

	public static final String RUISCP_IOCTL_GET_ITEM_PATH = "GetItemPath";                // Get item path
	public static final String RUISCP_IOCTL_GET_LEVEL_MEDIATYPE = "GetLevelMediaType";            // Get the media type of level.

	public static final String RUISCP_IOCTL_SET_SERVER_CONTAINERID_EVENT_MODE = "SetContainerIDEvtMode";

	public static final String RUISCP_IOCTL_GET_ITEM_CACHE = "GetRUISItemCache";    // Get item cache.
	public static final String RUISCP_IOCTL_SET_ITEM_CACHE = "SetRUISItemCache";    // Set item cache.

	public static final String RUISCP_IOCTL_GET_KNOWN_BOOKMARK_MAPPING = "GetKnownBookmarkMapping";

	public static final String RUISCP_IOCTL_ENABLE_PROXY = "EnableRUISProxy";     // Enables proxy.
	public static final String RUISCP_IOCTL_DISABLE_PROXY = "DisableRUISProxy";     // Disables proxy.

	//used to keep listeners
	private static HashMap<Integer, tm_dms_cp_statusListenerInterface> listeners = new HashMap<>();

	//contexts available for reuse before new ones are created
	private static LinkedList<Integer> reusableContexts = new LinkedList<>();

	/**
	 * clear all listeners when the contexts invalid.
	 */
	public static void onContextsInvalid() {
		// Afterwards, callbacks for every context are dropped until a listener is registered
		// again. The pooled context ids in reusableContexts are left as they are.
		synchronized (listeners){
			listeners.clear();
		}
	}

	/**
	 * create a ruis cp context
	 *
	 * @return the ruis cp context created, Integer.MIN_VALUE indicates the creation failure
	 */
	public static int createContext() {
		Log.d(TAG, "tm_ruis_cp_j.createContext()");
		// Holding this lock makes taking a pooled id and creating a new one a single step, so two
		// callers never receive the same pooled id.
		synchronized (reusableContexts){
			if (reusableContexts.size() > 0){
				// Pooled ids are handed out oldest first, and a new native context is created only
				// when the pool is empty.
				return reusableContexts.removeFirst();
			} else {
				// The holder starts at Integer.MIN_VALUE, the same value returned on failure, so
				// callers only need to test for that one value.
				tm_int32_class_j contextResult = new tm_int32_class_j(Integer.MIN_VALUE);
				// A native result of 0 means success. Any other code is collapsed into
				// Integer.MIN_VALUE and the actual code is lost.
				if (0 == tm_ruiscp_create_context_jni(contextResult)) {
					return contextResult.Value;
				} else {
					return Integer.MIN_VALUE;
				}
			}
		}
	}
	/**
	 * registers a listener to the specified ruiscp context.
	 * a listener shall stay exclusively for one ruis_cp context, which is identified by the contextId param.
	 *
	 * if more than one listener registers to one single specified context, it will get only the latest one
	 *
	 * @param contextId the context where the listener will be registered
	 * @param listener implementation of the listener interface
	 *
	 * @return an integer follows the convention of others ruis library interfaces
	 */
	public static int tm_ruiscp_register_callback_j(int contextId, tm_dms_cp_statusListenerInterface listener) {
		int ret = 0;
		if (null != listener) {
			synchronized (listeners){
				// The listener is stored before native registration, so a callback that fires
				// during or right after registration already finds it.
				listeners.put(contextId, listener);
			}
			ret = tm_ruiscp_register_callback_jni(contextId);
			// On native failure the entry is removed again, so the map never keeps a listener for
			// a context whose registration failed. Any listener previously registered for this id
			// is lost as well.
			if (0 != ret) {
				synchronized (listeners){
					listeners.remove(contextId);
				}
			}
		} else {
			// A null listener only unregisters on the Java side. The native library is not called,
			// and later events for this context are dropped by the callback below.
			synchronized (listeners){
				listeners.remove(contextId);
			}
			// Fixed nonzero code returned for a null listener, following the library's error-code
			// convention.
			ret = 14;
		}
		return ret;
	}

	/**
	 * This is the raw underlying callback from the ruis cp library
	 */
	public static void tm_ruiscp_callback_function_j(int context, int status, String info) {
		tm_dms_cp_statusListenerInterface listener;
		// The lookup happens under the lock, but the listener is called outside it. A slow
		// listener therefore doesn't block registration, and a listener may re-register or
		// unregister from inside the callback. A listener removed just after the lookup can still
		// receive this one event.
		synchronized (listeners){
			listener = listeners.get(context);
		}
		if (null != listener) {
			listener.statusCallback(context, status, info);
		}
	}

	//-------------------------  jni interfaces ----------------------

	//--------------------------------------------------------------------
	//  Mapping functions
	//--------------------------------------------------------------------
	public static native int tm_ruiscp_create_context_jni (tm_int32_class_j contextId);             // Create a new context
	public static native int tm_ruiscp_register_callback_jni(int contextId);
	public static native int tm_ruiscp_get_count_jni(int contextId, tm_int32_class_j count);       // Retrieve the number of objects selected in mapper
	public static native int tm_ruiscp_get_index_jni(int contextId, tm_int32_class_j index);       // Retrieve the index from where objects are selected in mapper
	public static native int tm_ruiscp_go_index_jni(int contextId, int index);                 // Move to a particular index
	public static native int tm_ruiscp_go_bookmark_jni(int contextId, String bookmark);              // Move to a particular bookmark location
	public static native int tm_ruiscp_get_bookmark_jni(int contextId, int count, tm_string_class_j bookmark);
	public static native int tm_ruiscp_extract_metadata_jni(
			int contextId, String item_ruis_path,
			int           meta_types,
			int           meta_fields_cfg,
			tm_string_class_j meta_data_xml);
	//--------------------------------------------------------------------
	// Query - Compatible UIS
	//--------------------------------------------------------------------
	public static native int tm_ruiscp_get_compatible_uis(int contextId, int index, tm_string_class_j compatible_uis);

}
