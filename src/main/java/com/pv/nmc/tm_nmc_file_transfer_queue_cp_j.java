/*
 * Java side of a native file transfer queue: it holds the constants for transfer type, mode,
 * status and the queue limit, and declares native calls that add, start, move, cancel, remove,
 * describe, list and count transfers, each keyed by a file id. The native side reports progress by
 * calling the static callback, which hands each event to one listener set through
 * setTansferQueueListener.
 */
package com.pv.nmc;

import com.pv.types.tm_int32_class_j;
import com.pv.types.tm_string_class_j;

public class tm_nmc_file_transfer_queue_cp_j {

	/* Transfer types */
	public static final  int TRANSFER_TYPE_NONE = 0;
	public static final  int TRANSFER_TYPE_UPLOAD = 1;
	public static final  int TRANSFER_TYPE_DOWNLOAD = 2;

	/* Transfer mode */
	public static final  int TRANSFER_MODE_INVALID = 0;
	public static final  int TRANSFER_MODE_CLEARTEXT = 1;
	public static final  int TRANSFER_MODE_ENCRYPTED = 2;
	/* Transfer limit of the queue */
	public static final int FILE_TRANSFER_QUEUE_MAX_TRANSFER = 10;

	/* File transfer status */
	public static final  int FILE_TRANSFER_IDLE = 0;
	public static final  int FILE_TRANSFER_RUNNING = 1;
	public static final  int FILE_TRANSFER_PAUSED = 2;
	public static final  int FILE_TRANSFER_CANCELLED = 3;
	public static final  int FILE_TRANSFER_COMPLETE = 4;
	public static final  int FILE_TRANSFER_FAILED = 5;
	/**
	 * One listener serves every transfer, and each call to setTansferQueueListener replaces it.
	 * Setting null drops the events.
	 */
	private static tm_nmc_tansferQueueListener ftqListener;


	public static void tm_nmc_file_transfer_queued_callback_function_j(int file_id, int transfer_type, int status, long progress){
		// Reading the field once into a local means the null check and the call see the same
		// listener, even if the listener is set again from another thread in between.
		tm_nmc_tansferQueueListener listener = ftqListener;
		if (listener != null){
			listener.onTransferQueueEvent(file_id, transfer_type, status, progress);
		}
	}
	public static void setTansferQueueListener (tm_nmc_tansferQueueListener listener){
		ftqListener = listener;
	}

	/**
	 * The native side fills the holders file_id and file_transfer_status. The int returned is a
	 * status code.
	 */
	public static native int tm_nmc_file_transfer_queue_add_jni (int transfer_type, String item_file_path, String user_uuid, String username, String password,
			String auth_token, boolean can_overwrite, tm_int32_class_j file_id, tm_int32_class_j file_transfer_status);

	public static native int tm_nmc_file_transfer_queue_start_jni (int file_id);


	public static native int tm_nmc_file_transfer_queue_move_jni (int file_id, int update_index);

	public static native void tm_nmc_file_transfer_queue_cancel_jni (int file_id);

	public static native int tm_nmc_file_transfer_queue_remove_jni (int file_id);

	public static native int tm_nmc_file_transfer_queue_info_jni (int file_id, tm_string_class_j info);

	public static native int tm_nmc_file_transfer_queue_list_jni (tm_string_class_j file_json);

	public static native int tm_nmc_file_transfer_queue_get_count_jni (tm_int32_class_j queue_load);
}
