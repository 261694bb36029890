/*
 * Runs one DTCP move download through the native DLNA control-point API in tm_dms_cp_j, for a
 * server item identified by a bookmark. init() opens a native navigation context, moves it to the
 * bookmark, reads the device name and a protocol info string, and opens a move session that
 * supplies the session id and target path. start() runs the transfer, then finishes the session
 * and deletes the context. update() polls the native status into the fields that the getters
 * return, and cancel() waits for data to arrive before cancelling. The static helpers find the
 * "dlna" album on the local device and look up a file's persistent bookmark there;
 * getFinalBookmark and resolveTargetBookmark use them.
 */
package com.pv.download.dtcpmove;

import com.pv.nmc.tm_dms_cp_j;
import com.pv.nmc.tm_nmc_common_j;
import com.pv.twonky.metadata.MediaResource;
import com.pv.types.tm_int32_class_j;
import com.pv.types.tm_int64_class_j;
import com.pv.types.tm_string_class_j;

import java.net.URI;

public class DtcpMoveSession {
    /**
     * Values reported by getDownloadStatus; update() maps the native session states onto these
     * three.
     */
    private static final int STATUS_OK = 0;
    private static final int STATUS_COMPLETED = 1;
    private static final int STATUS_FAILED = 2;
    private static final int DTCP_MOVE = 1;
    private static final int DTCP_COPY = 2;

    /**
     * Stays -1 until the native session init succeeds; start, cancel and update skip native
     * session calls while it is negative.
     */
    private int sessionId;
    /**
     * Set to the bookmark and returned by both getName and getId.
     */
    private String key;
    private String bookmark;
    /**
     * Cached by getFinalBookmark; while it is null the lookup runs again on each call.
     */
    private String finalBookmark;
    private MediaResource resource;
    private String deviceName;
    private int status;
    /**
     * -1 means no successful status poll has happened yet.
     */
    private long fileSize;
    private long received;
    private String targetName;
    private String targetDest;
    private String protocolInfo;
    /**
     * Native context handle created in init and deleted by the finish step inside start(), so it
     * is only valid between those two calls.
     */
    private int context;

    /**
     * Constructs this object
     * @param bookmark bookmark of the dtcpmove resource
     */
    public DtcpMoveSession(String bookmark, MediaResource resource) {
        this.sessionId = -1;
        this.bookmark = bookmark;
        this.resource = resource;
        this.key = this.bookmark;
        this.fileSize = -1;
    }

    public String getContentType() {
        return "application/octet-stream";
    }

    public String getName() {
        return key;
    }

    public URI getSource() {
        return null;
    }

    /**
     * Gets the bookmark of the resource
     * @return bookmark of the resource
     */
    public String getBookmark() {
        return bookmark;
    }

    /**
     * Strips the extension from targetName and searches the "dlna" album for a title match. If
     * targetName is null or the lookup yields null, nothing is cached and the next call tries
     * again.
     */
    public String getFinalBookmark() {
        if (finalBookmark == null) {
            String albumBookmark = getSecureFolderBookmark("dlna");
            String fileName = targetName;
            if (targetName != null){
                // Cuts at the first dot, so "clip.v1.mp4" becomes "clip", not "clip.v1".
                int startIdx = targetName.indexOf(".");
                if (startIdx >= 0) {
                    fileName = targetName.substring(0, startIdx);
                }
                finalBookmark = getPersistentBookmark(albumBookmark, fileName);
            }
        }
        return finalBookmark;
    }


    public String getSourceDevice() {
        return deviceName;
    }

    public String getId() {
        return key;
    }

    /**
     * Gets the target file name
     * @return target file name
     */
    public String getTargetName() {
        return targetName;
    }

    /**
     * Gets the target file destination
     * @return target file destination
     */
    public String getTargetDest() {
        return targetDest;
    }

    /**
     * Performs initialization of the dtcpmove session on CP side (i.e. in Twonky)
     * @return 0 on success, otherwise an error code
     */
    public int init() {
        return tmDmscpDtcpMoveDownloadInit(bookmark);
    }

    /**
     * Starts the session
     * @return 0 on success, otherwise an error code
     */
    public int start() {
        // The finish step runs whatever start returned, and it deletes the context that init
        // created.
        int res = tmDmscpDtcpMoveDownloadStart(sessionId);
        tmDmscpDtcpMoveDownloadFinish(sessionId); // delete bookmark context
        return res;
    }

    /**
     * Cancels the session
     */
    public void cancel() {
        tmDmscpDtcpMoveDownloadCancel(sessionId);
    }

    /**
     * Updates the status of the session
     * @return 0 on success, otherwise an error code
     */
    public int update() {
        return tmDmscpDtcpMoveDownloadStatus(sessionId);
    }

    /**
     * Gets the downloading status
     * @return the downloading status
     */
    public int getDownloadStatus() {
        return status;
    }

    /**
     * Gets the total size of the download in bytes
     * @return the total size of the download in bytes
     */
    public long getDownloadSize() {
        return fileSize;
    }

    /**
     * Gets the downloading position
     * @return the downloading position
     */
    public long getDownloadPosition() {
        return received;
    }

    /**
     * Gets the target bookmark for the specified target name
     * @param targetName the target name of the file
     * @return target bookmark
     */
    public static String resolveTargetBookmark(String targetName) {
        // Unlike getFinalBookmark, passes the full name with its extension to the lookup.
        if (targetName == null)
            return null;

        String dlnaAlbumBookmark = getSecureFolderBookmark("dlna");
        return getPersistentBookmark(dlnaAlbumBookmark, targetName);
    }

    /**
     * Deletes object with specified bookmark
     * @param bookmark bookmark of the object to delete
     * @return true on success, otherwise false
     */
    public static boolean deleteObject(String bookmark) {
        if (bookmark == null)
            return false;

        boolean ok = false;
        tm_int32_class_j context = new tm_int32_class_j(0);
        // The && chain short-circuits, so a non-zero code from one step skips the remaining steps
        // and gives false. The context is deleted in every case.
        ok = (tm_dms_cp_j.tm_dmscp_create_context_jni(context) == 0) &&
                (tm_dms_cp_j.tm_dmscp_go_bookmark_jni(context.Value, bookmark) == 0) &&
                (tm_dms_cp_j.tm_dmscp_delete_object_jni(context.Value) == 0);
        tm_dms_cp_j.tm_dmscp_delete_context_jni(context.Value);
        return ok;
    }

    /**
     * Returns the first non-zero native code it meets. The device name and protocol info are best
     * effort, and only a failing context, bookmark or session init call makes the result non-zero.
     */
    private int tmDmscpDtcpMoveDownloadInit(String bookmark) {
        tm_int32_class_j ctx = new tm_int32_class_j(0);
        int res = tm_dms_cp_j.tm_dmscp_create_context_jni(ctx);
        if (res == 0) {
            // Kept in the field so the finish step can delete it; the same value is then passed to
            // the session init.
            this.context = ctx.Value;
            res = tm_dms_cp_j.tm_dmscp_go_bookmark_jni(ctx.Value, bookmark);
            if (res == 0) {
                tm_string_class_j friendlyName = new tm_string_class_j("");
                if (tm_dms_cp_j.tm_dmscp_extract_metadata_jni(
                        ctx.Value, "friendlyName", 0, 0, friendlyName) == 0) {
                    // deviceName stays null when the friendlyName extraction fails.
                    this.deviceName = friendlyName.Value;
                }

                this.protocolInfo = getProtocolInfo(ctx);

                tm_int32_class_j sessionId = new tm_int32_class_j(-1);
                tm_string_class_j targetDest = new tm_string_class_j("");
                // The native call fills both holders; their values are copied only when it returns
                // 0.
                res = tm_dms_cp_j.tm_dmscp_dtcp_move_download_init_with_selector_jni(
                        context, targetDest, sessionId);
                if (res == 0) {
                    this.sessionId = sessionId.Value;
                    this.targetDest = targetDest.Value;
                    if (this.targetDest != null) {
                        // The target name is the text after the last slash: "/media/dlna/clip.mp4"
                        // gives "clip.mp4". A path ending in "/" gives idx == length - 1, so
                        // targetName is left unset.
                        int idx = this.targetDest.lastIndexOf("/");
                        if (idx >= 0 && idx < this.targetDest.length() - 1)
                            this.targetName = this.targetDest.substring(
                                    idx + 1, this.targetDest.length());
                    }

                    // Falls back to the item's Title metadata when the destination path yields no
                    // usable file name.
                    if ((this.targetName == null) || (this.targetName.length() == 0)) {
                        tm_string_class_j title = new tm_string_class_j("");
                        if (tm_dms_cp_j.tm_dmscp_extract_metadata_jni(
                            ctx.Value, "Title", 0, 0, title) == 0) {
                            this.targetName = title.Value;
                        }
                    }
                } else {
                    this.sessionId = -1;
                }
            }
        }
        return res;
    }

    private int tmDmscpDtcpMoveDownloadStart(int sessionId) {
        // A negative session id gives CP_ERR_FAILED without calling native code.
        int res = sessionId >= 0
                ? tm_dms_cp_j.tm_dmscp_dtcp_move_download_start_jni(sessionId)
                : tm_nmc_common_j.CP_ERR_FAILED;

        return res;
    }

    private int tmDmscpDtcpMoveDownloadFinish(int sessionId) {
        int res = 0;

        // No native finish call without a session, but the context is deleted either way.
        if (sessionId >= 0)
            res = tm_dms_cp_j.tm_dmscp_dtcp_move_download_finish_jni(sessionId);

        tm_dms_cp_j.tm_dmscp_delete_context_jni(this.context);
        return res;
    }

    /**
     * Sends the native cancel only once the polled position is above zero. If a status poll fails,
     * or the state is neither STARTED nor INITED, the loop ends with no cancel sent and 0
     * returned. The method also returns 0 when the retries run out.
     */
    private int tmDmscpDtcpMoveDownloadCancel(int sessionId) {
        int res = 0;

        if (sessionId >= 0) {
            // At most 30 status checks with 500 ms sleeps, so about 15 s of waiting. An interrupt
            // ends the loop and keeps the thread's interrupt flag set.
            int retryCount = 30;
            boolean retry;
            do {
                retry = false;
                tm_int64_class_j position = new tm_int64_class_j(0);
                tm_int64_class_j size = new tm_int64_class_j(0);
                tm_int32_class_j status = new tm_int32_class_j(0);
                int localRes = tm_dms_cp_j.tm_dmscp_dtcp_move_download_status_jni(
                        sessionId, position, size, status);
                if (localRes == 0) {
                    long localPosition = position.Value;
                    int localStatus = status.Value;
                    if (localPosition > 0) {
                        res = tm_dms_cp_j.tm_dmscp_dtcp_move_download_cancel_jni(sessionId);
                        break;
                    } else if (localStatus == tm_nmc_common_j.DTCP_SESSION_STATE_STARTED
                            || localStatus == tm_nmc_common_j.DTCP_SESSION_STATE_INITED) {
                        // nothing received yet, wait before trying again
                        retry = true;
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException stub) {
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                }

            } while (retry && (--retryCount > 0));
        }

        return res;
    }

    /**
     * On success it copies size and position and maps the state: SUCCEDED gives STATUS_COMPLETED,
     * CANCELED or ERROR give STATUS_FAILED, and any other state gives STATUS_OK. A failing poll
     * sets STATUS_FAILED and returns that code. With a negative session id, no fields change and 0
     * is returned.
     */
    private int tmDmscpDtcpMoveDownloadStatus(int sessionId) {
        int res = 0;

        tm_int64_class_j position = new tm_int64_class_j(0);
        tm_int64_class_j size = new tm_int64_class_j(0);
        tm_int32_class_j status = new tm_int32_class_j(0);
        if (sessionId >= 0) {
            res = tm_dms_cp_j.tm_dmscp_dtcp_move_download_status_jni(
                sessionId, position, size, status);
            if (res == 0) {
                this.fileSize = size.Value;
                this.received = position.Value;
                switch (status.Value) {
                    case tm_nmc_common_j.DTCP_SESSION_STATE_SUCCEDED:
                        this.status = STATUS_COMPLETED;
                        break;
                    case tm_nmc_common_j.DTCP_SESSION_STATE_CANCELED:
                    case tm_nmc_common_j.DTCP_SESSION_STATE_ERROR:
                        this.status = STATUS_FAILED;
                        break;
                    default:
                        this.status = STATUS_OK;
                        break;
                }
            } else {
                this.status = STATUS_FAILED;
            }
        }
        return res;
    }

    /**
     * Walks the item's resources and considers only those whose DtcpCanMove or DtcpCanCopy flag
     * reads "1". The first eligible resource whose URI contains "quality=mobile" wins. Example:
     * resource 0 not movable, 1 movable with a plain URI, 2 movable with "quality=mobile" gives
     * resource 2's ProtocolInfo. With only resource 1 eligible, the result is null. With no
     * eligible resource at all, the current field value is returned.
     */
    private String getProtocolInfo(tm_int32_class_j context) {
        tm_string_class_j count = new tm_string_class_j("");
        if (tm_dms_cp_j.tm_dmscp_extract_metadata_jni(
                context.Value, "Resource.Count", 0, 0, count) != 0) {
            // When the count cannot be read, the field's current value is returned; it is null on
            // the first init.
            return protocolInfo;
        }

        int cnt;

        try {
            // A count that is not an integer gives null.
            cnt = Integer.parseInt(count.Value);
        } catch (NumberFormatException e) {
            return null;
        }

        boolean mobile = false;
        int idx = -1;
        for (int i = 0; i < cnt; i++) {
            Boolean canMove = false;
            Boolean canCopy = false;

            tm_string_class_j canMoveStr = new tm_string_class_j("");
            if (tm_dms_cp_j.tm_dmscp_extract_metadata_jni(
                    context.Value, "DtcpCanMove", i, 0, canMoveStr) == 0) {
                canMove = canMoveStr.Value.equals("1");
            }

            tm_string_class_j canCopyStr = new tm_string_class_j("");
            if (tm_dms_cp_j.tm_dmscp_extract_metadata_jni(
                    context.Value, "DtcpCanCopy", i, 0, canCopyStr) == 0) {
                canCopy = canCopyStr.Value.equals("1");
            }

            if (!canMove && !canCopy)
                continue;

            tm_string_class_j uri = new tm_string_class_j("");
            if (tm_dms_cp_j.tm_dmscp_extract_metadata_jni(
                    context.Value, "Resource@URI", i, 0, uri) == 0
                    && uri.Value != null
                    && uri.Value.contains("quality=mobile")) {
                mobile = true;
                idx = i;
                break;
            }

            // Records the last eligible non-mobile index; it only separates "eligible but no
            // mobile resource" from "nothing eligible".
            idx = i;
        }

        if ((idx >= 0) && mobile) {
            tm_string_class_j protocolInfo = new tm_string_class_j("");
            if (tm_dms_cp_j.tm_dmscp_extract_metadata_jni(
                    context.Value, "Resource@ProtocolInfo", idx, 0, protocolInfo) == 0) {
                // The field keeps its previous value if reading ProtocolInfo fails.
                this.protocolInfo = protocolInfo.Value;
            }
        } else if (idx >= 0) {
            return null; // no mobile quality resource
        }

        return this.protocolInfo;
    }

    /**
     * Scans the top-level entries for the first one whose isLocalDevice reads "true"; the loop
     * leaves the context positioned on that entry. It then applies the fixed album bookmark and
     * returns the bookmark of the first album whose Title equals folderName. The context is
     * deleted on both the found and not-found paths.
     */
    private static String getSecureFolderBookmark(String folderName) {
        if (folderName == null)
            return null;

        tm_int32_class_j context = new tm_int32_class_j(0);
        if (tm_dms_cp_j.tm_dmscp_create_context_jni(context) == 0) {
            tm_int32_class_j count = new tm_int32_class_j(0);
            if (tm_dms_cp_j.tm_dmscp_get_count_jni(context.Value, count) == 0) {
                // Used only as a found flag.
                int idx = -1;
                for (int i = 0; i < count.Value; i ++) {
                    if (tm_dms_cp_j.tm_dmscp_go_index_jni(context.Value, i) == 0) {
                        tm_string_class_j isLocalDevice = new tm_string_class_j("");
                        if (tm_dms_cp_j.tm_dmscp_extract_metadata_jni(
                                context.Value, "isLocalDevice", 0, 0, isLocalDevice) == 0) {
                            if (isLocalDevice.Value != null) {
                                if (isLocalDevice.Value.equals("true")) {
                                    idx = i;
                                    break;
                                }
                            }
                        }
                    }
                }

                if (idx >= 0) {
                    if (tm_dms_cp_j.tm_dmscp_go_bookmark_jni(
                            context.Value, ".,video/albums") == 0) {
                        if (tm_dms_cp_j.tm_dmscp_get_count_jni(context.Value, count) == 0) {
                            tm_string_class_j bookmark = new tm_string_class_j("");
                            for (int i = 0; i < count.Value; i++) {
                                if (tm_dms_cp_j.tm_dmscp_go_index_jni(context.Value, i) == 0) {
                                    tm_string_class_j title = new tm_string_class_j("");
                                    if (tm_dms_cp_j.tm_dmscp_extract_metadata_jni(
                                            context.Value, "Title", 0, 0, title) == 0) {
                                        if ((title.Value != null) && title.Value.equals(folderName)) {
                                            // Only the first album with a matching title is used;
                                            // later duplicates are ignored.
                                            if (tm_dms_cp_j.tm_dmscp_get_bookmark_jni(
                                                        context.Value, 0, bookmark) == 0) {
                                                tm_dms_cp_j.tm_dmscp_delete_context_jni(context.Value);
                                                return bookmark.Value;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        tm_dms_cp_j.tm_dmscp_delete_context_jni(context.Value);
        return null;
    }

    /**
     * First runs a title search inside the folder. On success it reads PersistentBookmark from the
     * result, and a failing read gives null. If the search returns CP_ERR_NOT_FOUND, it browses
     * the folder's children instead. Any other search error leaves the holder empty, so the result
     * is null.
     */
    private static String getPersistentBookmark(String folderBookmark, String name) {
        if (folderBookmark == null)
            return null;
        if (name == null)
            return null;

        // Request string for the native search, e.g. "title=clip".
        String req = "title=" + name;
        tm_int32_class_j context = new tm_int32_class_j(0);
        tm_string_class_j persistentBookmark = new tm_string_class_j("");
        if ((tm_dms_cp_j.tm_dmscp_create_context_jni(context) == 0)
                && (tm_dms_cp_j.tm_dmscp_go_bookmark_jni(context.Value, folderBookmark) == 0)) {
            int res = tm_dms_cp_j.tm_dmscp_search_jni(context.Value, req);
            if (res == 0) {
                if (tm_dms_cp_j.tm_dmscp_extract_metadata_jni(
                        context.Value, "PersistentBookmark", 0, 0, persistentBookmark)
                        != 0) {
                    tm_dms_cp_j.tm_dmscp_delete_context_jni(context.Value);
                    return null;
                }
            } else if (res == tm_nmc_common_j.CP_ERR_NOT_FOUND) {
                // search failed, browse the folder instead
                if (tm_dms_cp_j.tm_dmscp_go_directory_jni(context.Value) == 0) {
                    tm_int32_class_j count = new tm_int32_class_j(0);
                    if (tm_dms_cp_j.tm_dmscp_get_count_jni(context.Value, count) == 0) {
                        for (int i = 0; i < count.Value; i ++) {
                            if (tm_dms_cp_j.tm_dmscp_go_index_jni(context.Value, i) == 0) {
                                tm_string_class_j title = new tm_string_class_j("");
                                if (tm_dms_cp_j.tm_dmscp_extract_metadata_jni(
                                        context.Value, "Title", 0, 0, title) == 0) {
                                    // Prefix test, not equality: name "clip_2" matches a child
                                    // titled "clip" if that child is listed first.
                                    if ((title.Value != null) && name.indexOf(title.Value) == 0) {
                                        if (tm_dms_cp_j.tm_dmscp_extract_metadata_jni(
                                                context.Value, "PersistentBookmark", 0, 0,
                                                persistentBookmark) != 0) {
                                            tm_dms_cp_j.tm_dmscp_delete_context_jni(context.Value);
                                            return null;
                                        } else {
                                            // Stops at the first prefix match, keeping its
                                            // bookmark in the holder.
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        tm_dms_cp_j.tm_dmscp_delete_context_jni(context.Value);
        // If nothing matched, the holder keeps its empty initial value and null is returned.
        return (persistentBookmark.Value == null || persistentBookmark.Value.length() == 0)
                ? null : persistentBookmark.Value;
    }
}
