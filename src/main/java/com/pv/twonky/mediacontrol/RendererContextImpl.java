/*
 * Wraps one native renderer control-point context, held as the int mContext from the base class,
 * and exposes it as a RendererContext. Almost every public method first calls checkValid() and
 * returns a fixed default (null, false, 0 or -1) when it fails; otherwise it makes one tm_dmr_cp_j
 * call and turns the int result into success through check(). Blocking calls read their answers
 * from holder objects such as tm_int32_class_j, while async calls hand an AsyncHandler to the
 * native layer and return its wrap() only when the start succeeded. Native status and queue
 * callbacks are decoded here and fanned out through two ObserverSet proxies. doClose removes those
 * listeners before it deletes the native context.
 */
package com.pv.twonky.mediacontrol;

import com.pv.nmc.tm_dmr_cp_j;
import com.pv.nmc.tm_dmr_cp_queueListenerInterface;
import com.pv.nmc.tm_dmr_cp_statusListenerInterface;
import com.pv.nmc.tm_nmc_async_resultListenerInterface;
import com.pv.nmc.tm_nmc_common_j;
import com.pv.nmc.tm_nmc_progressListenerInterface;
import com.pv.twonky.metadata.MediaItemMetadata;
import com.pv.twonky.metadata.RendererMetadata;
import com.pv.types.tm_boolean_class_j;
import com.pv.types.tm_byte_array_class_j;
import com.pv.types.tm_int32_class_j;
import com.pv.types.tm_string_class_j;
import com.pv.util.Log;
import com.pv.util.ObserverSet;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Internal implementation of the RendererContext.
 * 
 * @exclude
 */
class RendererContextImpl extends ContextBaseImpl implements RendererContext {

  /**
   * Log tag; getCurrentTransportActions logs the raw action string under it.
   */
  static final String TAG = "RendererContext";

  /**
   * Renderer status listeners. Its installListener registers one native status callback for this
   * context and its uninstallListener passes null to clear it; the set decides when each of these
   * runs.
   */
  private ObserverSet<RendererStatusListener> mRendererStatusListeners;

  /**
   * Queue status listeners, built like the status set but registered through the separate native
   * queue callback function.
   */
  private ObserverSet<QueueStatusListener> mQueueStatusListeners;

  /**
   * Asks the native layer for a new context id. The holder starts at -1, so -1 is returned both
   * when check() rejects the result and when the call succeeds without writing an id. Any other
   * value is the new context.
   */
  private static int createContext() {
    tm_int32_class_j contextId = new tm_int32_class_j(-1);
    int result = tm_dmr_cp_j.tm_dmrcp_create_context_jni(contextId);
    if (check(result) && contextId.Value != -1) {
      return contextId.Value;
    }
    return -1;
  }

  /**
   * Returns null rather than an object when createContext reports -1, so callers must test for
   * null. The private constructor is only reached with a context id other than -1.
   */
  static RendererContextImpl createRendererContext() {
    int contextId = createContext();
    if (contextId == -1) {
      return null;
    }
    return new RendererContextImpl(contextId);
  }

  /**
   * Object passed as the source argument of every listener callback. It starts as this and can be
   * replaced through setThis, so callbacks can report a wrapping RendererContext instead of this
   * implementation.
   */
  private RendererContext mThis;

  /**
   * The base class receives the context id first, because both listener sets read mContext when
   * they register or clear native callbacks. The sets are built here as anonymous subclasses so
   * that their callbacks can reach mThis and the proxies of the sets themselves.
   */
  private RendererContextImpl(int context) {
    super(context);

    mThis = this;

    mRendererStatusListeners = new ObserverSet<RendererStatusListener>(
        RendererStatusListener.class) {

      @Override
      protected void installListener() {
        // Decodes one native status event. The flag values 16386, 16385 and 16388 are handled
        // directly as detected, lost and offline-loaded, each passing metaData converted by
        // Bookmark.toBookmarkOrNull. Any other flag value is classified by the metaData string
        // through RendererChange instead.
        tm_dmr_cp_statusListenerInterface callback = new tm_dmr_cp_statusListenerInterface() {
          @Override
          public void statusCallback(int context, int statusFlags, String metaData) {

            final RendererStatusListener proxy = mRendererStatusListeners.proxy();

            switch (statusFlags) {
              case 16386:
                proxy.onRendererDetected(mThis, Bookmark.toBookmarkOrNull(metaData));
                break;
              case 16385:
                proxy.onRendererLost(mThis, Bookmark.toBookmarkOrNull(metaData));
                break;
              case 16388:
                proxy.onRendererOfflineLoaded(mThis, Bookmark.toBookmarkOrNull(metaData));
                break;
              default:

                // Null or unrecognised metaData maps to NO_CHANGE and so takes the state path
                // below. For every other change kind the flag value is ignored: flags 1 with
                // "DmrChangedVolume" calls only onRendererVolumeChanged.
                RendererChange rendererChange = RendererChange.getRendererChange(metaData);
                switch (rendererChange) {
                  case AVAILABLE_ACTIONS_CHANGED:
                    proxy.onRendererAvailableActionsChanged(mThis);
                    break;
                  case VOLUME_CHANGED:
                    proxy.onRendererVolumeChanged(mThis);
                    break;
                  case MUTE_CHANGED:
                    proxy.onRendererMuteChanged(mThis);
                    break;
                  // STATUS_CHANGED has no body and falls through into NO_CHANGE, so both share the
                  // state dispatch. Adding a break here would drop every state callback for events
                  // that name a state change explicitly.
                  case STATUS_CHANGED:

                  case NO_CHANGE:
                  /*
                   * the listener receives the specific callback for the
                   * state code, followed by onRendererStatusChanged().
                   */
                    switch (statusFlags) {
                      // Flag values 0 to 6 each pick one specific state callback, and other values
                      // pick none. Example: metaData "DmrChangedState" with flags 3 calls
                      // onRendererPausedPlayback and then onRendererStatusChanged.
                      case 6:
                        proxy.onRendererNoMediaPresent(mThis);
                        break;
                      case 5:
                        proxy.onRendererRecording(mThis);
                        break;
                      case 4:
                        proxy.onRendererPausedRecording(mThis);
                        break;
                      case 3:
                        proxy.onRendererPausedPlayback(mThis);
                        break;
                      case 2:
                        proxy.onRendererTransitioning(mThis);
                        break;
                      case 1:
                        proxy.onRendererPlaying(mThis);
                        break;
                      case 0:
                        proxy.onRendererStopped(mThis);
                        break;
                    }

                    // Reached on this path whatever the flag value, including values with no
                    // specific case above, so onRendererStatusChanged follows every state-type
                    // event.
                    proxy.onRendererStatusChanged(mThis);
                    break;
                  case ERROR_STATUS_CHANGED:
                    proxy.onRendererErrorStatusChanged(mThis);
                    break;
                  case DURATION_CHANGED:
                    proxy.onRendererDurationChanged(mThis);
                    break;
                  case LOUDNESS_CHANGED:
                    proxy.onRendererLoudnessChanged(mThis);
                    break;
                  case CONTRAST_CHANGED:
                    proxy.onRendererContrastChanged(mThis);
                    break;
                  case BRIGHTNESS_CHANGED:
                    proxy.onRendererBrightnessChanged(mThis);
                    break;
                  case PARENTAL_RATING_CHANGED:
                    proxy.onRendererParentalRatingChanged(mThis);
                    break;
                  case PLAY_SPEED_CHANGED:
                    proxy.onRendererPlaySpeedChanged(mThis);
                    break;
                  case METADATA_CHANGED:
                    proxy.onRendererMetadataChanged(mThis);
                    break;
                }
                break;
            }
          }
        };
        // Registers the decoder for this context. uninstallListener passes null to the same
        // function to remove it.
        tm_dmr_cp_j.tm_dmrcp_register_callback_j(mContext, callback);
      }

      @Override
      protected void uninstallListener() {
        tm_dmr_cp_j.tm_dmrcp_register_callback_j(mContext, null);
      }
    };

    mQueueStatusListeners = new ObserverSet<QueueStatusListener>(QueueStatusListener.class) {

      @Override
      protected void installListener() {
        // Decodes queue events by code. Codes 0 and 1 report stopped and playing, and 1001 to 1012
        // report queue changes and preload events. Most forward both param1 and param2; cleared
        // forwards neither, and shuffled and out-of-sync forward only param2. Codes not listed are
        // dropped without any callback.
        tm_dmr_cp_queueListenerInterface callback = new tm_dmr_cp_queueListenerInterface() {
          @Override
          public void queueCallback(int contextId, int code, int param1, int param2) {
            final QueueStatusListener proxy = mQueueStatusListeners.proxy();

            switch (code) {
              case 0:
                proxy.onQueueStopped(mThis);
                break;
              case 1:
                proxy.onQueuePlaying(mThis, param1, param2);
                break;
              case 1001:
                proxy.onQueueCleared(mThis);
                break;
              case 1002:
                proxy.onQueueShuffled(mThis, param2);
                break;
              case 1003:
                proxy.onQueueItemRemoved(mThis, param1, param2);
                break;
              case 1004:
                proxy.onQueueItemAdded(mThis, param1, param2);
                break;
              case 1005:
                proxy.onQueueItemMoved(mThis, param1, param2);
                break;
              case 1006:
                proxy.onQueueOutOfSync(mThis, param2);
                break;
              case 1007:
                proxy.onQueueThirdPartyStop(mThis, param1, param2);
                break;
              case 1008:
                proxy.onQueueItemNotSupported(mThis, param1, param2);
                break;
              case 1009:
                proxy.onQueueItemPlaybackFailed(mThis, param1, param2);
                break;
              case 1010:
                proxy.onQueueItemPreloadStarted(mThis, param1, param2);
                break;
              case 1011:
                proxy.onQueueItemPreloadFinished(mThis, param1, param2);
                break;
              case 1012:
                proxy.onQueueItemPreloadFailed(mThis, param1, param2);
                break;
            }
          }
        };

        // Registers the queue decoder for this context; uninstallListener clears it by passing
        // null.
        tm_dmr_cp_j.tm_queue_register_callback_j(mContext, callback);
      }

      @Override
      protected void uninstallListener() {
        tm_dmr_cp_j.tm_queue_register_callback_j(mContext, null);
      }

    };
  }

  /**
   * Replaces the source object reported to listeners. Null is rejected with a
   * NullPointerException, so callbacks never report a null renderer.
   */
  void setThis(RendererContext renderer) {
    if (renderer == null) {
      throw new NullPointerException();
    }
    mThis = renderer;
  }

  /**
   * Both listener sets are closed and the progress callback is cleared before the native context
   * is deleted, so those unregister calls still address a live context. Reordering so the delete
   * comes first would send them a context that no longer exists.
   */
  @Override
  void doClose() {
    mRendererStatusListeners.close(true);
    mQueueStatusListeners.close(true);

    tm_dmr_cp_j.tm_dmrcp_register_progress_callback_j(mContext, null, 0);

    tm_dmr_cp_j.tm_dmrcp_delete_context_jni(mContext);
  }

  /**
   * Registers the given progress callback for the category mask; doClose uses a null callback with
   * mask 0 to clear it.
   */
  @Override
  int doSetProgressListener(tm_nmc_progressListenerInterface callback, int categories) {
    return tm_dmr_cp_j.tm_dmrcp_register_progress_callback_j(mContext, callback, categories);
  }

  /**
   * Runs one synchronous ioctl command string against this context, writing any reply into
   * returnValue; the third argument is fixed at 0.
   */
  @Override
  int doIoCtl(String key, tm_string_class_j returnValue) {
    return tm_dmr_cp_j.tm_dmrcp_ioctl_jni(mContext, key, 0, returnValue);
  }

  /**
   * Starts an ioctl asynchronously, passing the listener, userData and the outId holder through to
   * the native layer unchanged.
   */
  @Override
  int doIoCtlAsync(String key, tm_nmc_async_resultListenerInterface<? super String> listener,
      int userData, tm_int32_class_j outId) {
    return tm_dmr_cp_j.tm_dmrcp_ioctl_async_jni(mContext, key, listener, userData, outId);
  }

  /**
   * Reads this renderer's metadata into a byte-array holder and converts it with convertToString.
   * The check() result does not gate the return; the holder is converted whether or not the call
   * succeeded.
   */
  @Override
  public String getMetadata() {
    if (!checkValid()) {
      return null;
    }

    tm_byte_array_class_j metadataHolder = new tm_byte_array_class_j(null);
    check(tm_dmr_cp_j.tm_dmrcp_get_metadata_jni(mContext, 0, metadataHolder));
    return metadataHolder.convertToString();
  }

  /**
   * Extracts one tag and attribute from the renderer metadata. Unlike getMetadata, a failed native
   * call returns null rather than converting the holder.
   */
  @Override
  public String extractMetadata(String tag, int attributeCode) {
    if (!checkValid()) {
      return null;
    }

    tm_byte_array_class_j out = new tm_byte_array_class_j(null);

    int result = tm_dmr_cp_j.tm_dmrcp_extract_metadata_jni(mContext, tag, attributeCode, 0, out);
    if (check(result)) {
      return out.convertToString();
    } else {
      return null;
    }
  }

  /**
   * Asks the common native layer whether the device behind this context is online. Both an invalid
   * context and a failed call return false, so false does not distinguish offline from unknown.
   */
  @Override
  public boolean isRendererOnline() {
    if (!checkValid()) {
      return false;
    }

    tm_boolean_class_j onliner = new tm_boolean_class_j(false);
    int result = tm_nmc_common_j.tm_nmc_check_is_online_jni(mContext, onliner);
    return check(result) ? onliner.Value : false;
  }

  /**
   * Sends a wake-up request to the device; the return value only reports whether the native call
   * succeeded.
   */
  @Override
  public boolean wakeUpRenderer() {
    if (!checkValid()) {
      return false;
    }

    int result = tm_nmc_common_j.tm_nmc_wakeup_device_jni(mContext);
    return check(result);
  }

  /**
   * Sends the activation ioctl straight to the native layer without a checkValid() test. result
   * starts nonzero (0x0E), so if the call throws, the exception is swallowed and null is returned.
   * Only an exact result of 0 returns the string written into url2; check() is not consulted.
   */
  @Override
  public String getActivationUrl() {
    String url = "";
    tm_string_class_j url2 = new tm_string_class_j(url);
    int result = 0x0E;

    try {
      result = tm_dmr_cp_j.tm_dmrcp_ioctl_jni(mContext, "DMRActivate", 0, url2);
    } catch (Exception e) {
    }

    return (result == 0) ? url2.Value : null;
  }

  /**
   * Builds a RendererMetadata keyed by the current bookmark and passes it wrapped in a
   * MetadataReceiver to the native load with flag value 2 (loadMetadata uses 1).
   * propertiesChanged() runs only after a successful load; on failure the object is dropped and
   * null returned.
   */
  @Override
  public RendererMetadata loadDeviceMetadata() {
    if (!checkValid()) {
      return null;
    }

    RendererMetadata metadata = new RendererMetadata(getBookmark());

    MetadataReceiver receiver = new MetadataReceiver(metadata);

    int flags = 2;

    if (check(tm_dmr_cp_j.tm_dmrcp_load_metadata_jni(mContext, receiver, flags))) {
      metadata.propertiesChanged();
      return metadata;
    } else {
      return null;
    }
  }

  /**
   * Same pattern as loadDeviceMetadata, but fills a MediaItemMetadata for the current item and
   * passes flag value 1.
   */
  @Override
  public MediaItemMetadata loadMetadata() {
    if (!checkValid())
      return null;

    MediaItemMetadata metadata = new MediaItemMetadata(getBookmark());
    MetadataReceiver receiver = new MetadataReceiver(metadata);

    if (check(tm_dmr_cp_j.tm_dmrcp_load_metadata_jni(mContext, receiver, 1))) {
      metadata.propertiesChanged();
      return metadata;
    } else {
      return null;
    }
  }

  /**
   * Wraps out in a DownloadStreamWrapper so the native download of url can write into it. timeout
   * is passed through unchanged and the last argument is fixed at 0.
   */
  @Override
  public boolean download(String url, int timeout, OutputStream out) {
    if (!checkValid())
      return false;

    DownloadStreamWrapper outStream = new DownloadStreamWrapper(out);
    int result = tm_dmr_cp_j.tm_dmrcp_download_jni(mContext, outStream, url, timeout, 0);
    return check(result);
  }

  /**
   * The check() result is ignored, so a failed call returns the holder's starting 0 unless the
   * native layer wrote a value.
   */
  @Override
  public int getCount() {
    if (!checkValid())
      return 0;

    tm_int32_class_j count = new tm_int32_class_j(0);
    check(tm_dmr_cp_j.tm_dmrcp_get_count_jni(mContext, count));
    return count.Value;
  }

  /**
   * Same as getCount but starting from -1, so an invalid context and an unwritten holder both
   * yield -1.
   */
  @Override
  public int getIndex() {
    if (!checkValid())
      return -1;

    tm_int32_class_j index = new tm_int32_class_j(-1);
    check(tm_dmr_cp_j.tm_dmrcp_get_index_jni(mContext, index));
    return index.Value;
  }

  /**
   * Writes the queue to out in the given format through the same wrapper used for downloads;
   * format.getCode() supplies the native format number. A null format throws here.
   */
  @Override
  public boolean exportQueue(PlaylistFormat format, OutputStream out) {
    if (!checkValid())
      return false;

    DownloadStreamWrapper outStream = new DownloadStreamWrapper(out);
    int result = tm_dmr_cp_j.tm_dmrcp_export_queue_j(mContext, format.getCode(), outStream);
    return check(result);
  }

  /**
   * Reads device information into a string holder; the holder starts null and the check() result
   * does not gate the return.
   */
  @Override
  public String getDeviceInfo() {
    if (!checkValid()) {
      return null;
    }

    tm_string_class_j deviceInfo = new tm_string_class_j(null);
    check(tm_dmr_cp_j.tm_dmrcp_get_device_info_jni(mContext, 0, deviceInfo));
    return deviceInfo.Value;
  }

  /**
   * Reads the protocol information string; as in getDeviceInfo the holder's value is returned
   * whether or not the call succeeded.
   */
  @Override
  public String getProtocolInfo() {
    if (!checkValid()) {
      return null;
    }

    tm_string_class_j protocolInfo = new tm_string_class_j(null);
    check(tm_dmr_cp_j.tm_dmrcp_get_protocol_info_jni(mContext, protocolInfo));
    return protocolInfo.Value;
  }

  /**
   * Queue counterpart of getMetadata: reads the current queue item's metadata, again converting
   * the holder without gating on check().
   */
  @Override
  public String getQueueItemMetadata() {
    if (!checkValid()) {
      return null;
    }

    tm_byte_array_class_j metadataHolder = new tm_byte_array_class_j(null);
    check(tm_dmr_cp_j.tm_queue_get_metadata_jni(mContext, 0, metadataHolder));
    return metadataHolder.convertToString();
  }

  /**
   * value passes through toNullOrUtf8Bytes before the native call, so the native layer receives
   * bytes rather than a String; key and attributeCode pass as given.
   */
  @Override
  public boolean setQueueItemMetadata(String key, int attributeCode, String value) {
    if (!checkValid()) {
      return false;
    }

    byte[] utf8 = toNullOrUtf8Bytes(value);

    int result = tm_dmr_cp_j.tm_queue_set_metadata_jni(mContext, key, attributeCode, utf8);
    return check(result);
  }

  /**
   * Returns null on failure and also when the call succeeds but leaves the holder null or
   * zero-length, so callers never get a string built from an empty buffer.
   */
  @Override
  public String extractQueueItemMetadata(String tag, int attributeCode) {
    if (!checkValid()) {
      return null;
    }

    tm_byte_array_class_j out = new tm_byte_array_class_j(null);

    int result = tm_dmr_cp_j.tm_queue_extract_metadata_jni(mContext, tag, attributeCode, out);

    if (!check(result) || out.Value == null || out.Value.length <= 0) {
      return null;
    } else {
      return out.convertToString();
    }
  }

  /**
   * Queue-item version of loadMetadata. The metadata object is keyed by getQueueItemBookmark(),
   * which may itself be null, and is filled with flag value 1.
   */
  @Override
  public MediaItemMetadata loadQueueItemMetadata() {
    if (!checkValid())
      return null;

    MediaItemMetadata metadata = new MediaItemMetadata(getQueueItemBookmark());
    MetadataReceiver receiver = new MetadataReceiver(metadata);

    int result = tm_dmr_cp_j.tm_queue_load_metadata_jni(mContext, receiver, 1);

    if (check(result)) {
      metadata.propertiesChanged();
      return metadata;
    } else {
      return null;
    }
  }

  /**
   * Queue-item counterpart of download, with the same wrapper, the same unchanged timeout and the
   * same trailing 0.
   */
  @Override
  public boolean queueItemdownload(String key, int timeout, OutputStream out) {
    if (!checkValid())
      return false;

    DownloadStreamWrapper outStream = new DownloadStreamWrapper(out);
    int result = tm_dmr_cp_j.tm_queue_download_jni(mContext, outStream, key, timeout, 0);
    return check(result);
  }

  /**
   * Queue-item count; 0 for an invalid context or an unwritten holder.
   */
  @Override
  public int getQueueItemCount() {
    if (!checkValid())
      return 0;

    tm_int32_class_j count = new tm_int32_class_j(0);
    check(tm_dmr_cp_j.tm_queue_get_count_jni(mContext, count));
    return count.Value;
  }

  /**
   * Queue-item index; -1 for an invalid context or an unwritten holder.
   */
  @Override
  public int getQueueItemIndex() {
    if (!checkValid())
      return -1;

    tm_int32_class_j index = new tm_int32_class_j(-1);
    check(tm_dmr_cp_j.tm_queue_get_index_jni(mContext, index));
    return index.Value;
  }

  /**
   * Moves the queue cursor to the given index; the range is not checked here.
   */
  @Override
  public boolean goQueueItemIndex(int Index) {
    if (!checkValid())
      return false;

    int result = tm_dmr_cp_j.tm_queue_go_index_jni(mContext, Index);

    return check(result);
  }

  /**
   * The bookmark's string form is the native key, so a null bookmark throws a NullPointerException
   * here instead of returning false.
   */
  @Override
  public boolean goQueueItemBookmark(Bookmark bookmark) {
    if (!checkValid())
      return false;

    int result = tm_dmr_cp_j.tm_queue_go_bookmark_jni(mContext, bookmark.toString());

    return check(result);
  }

  /**
   * Converts the native bookmark string with Bookmark.toBookmarkOrNull. The holder starts null, so
   * a failed read hands null to that conversion.
   */
  @Override
  public Bookmark getQueueItemBookmark() {
    if (!checkValid())
      return null;

    tm_string_class_j bookmark = new tm_string_class_j(null);
    check(tm_dmr_cp_j.tm_queue_get_bookmark_jni(mContext, 0, bookmark));

    return Bookmark.toBookmarkOrNull(bookmark.Value);
  }

  /** {@hide} */
  @Override
  public boolean canPlay(String mediaItemName) {
    // Asks the renderer through an ioctl whose item name follows one space, so name 42 sends
    // "DMRCanPlay 42". Result 714 returns false before check() runs, so that code is handled as a
    // plain no; every other result is judged by check().
    if (!checkValid()) {
      return false;
    }

    tm_string_class_j outvalue = new tm_string_class_j(null);
    int result = tm_dmr_cp_j.tm_dmrcp_ioctl_jni(mContext, "DMRCanPlay " + mediaItemName, 0, outvalue);
    // 714: the renderer cannot play the item
    if (result == 714) {
      return false;
    } else {
      return check(result);
    }
  }

  /**
   * Checks a bookmark by sending its string form through canPlay(String).
   */
  @Override
  public boolean canPlay(Bookmark b) {
    if (!checkValid()) {
      return false;
    }
    return canPlay(b.toString());
  }

  /**
   * Only contexts extending ContextBaseImpl can be checked: their native context number becomes
   * the item name, so context 7 sends "DMRCanPlay 7". Any other ServerContext, and null
   * (instanceof is false for null), returns false.
   */
  @Override
  public boolean canPlay(ServerContext context) {
    if (!checkValid()) {
      return false;
    }

    if (context instanceof ContextBaseImpl) {
      ContextBaseImpl contextbi = (ContextBaseImpl) context;
      return canPlay(Integer.toString(contextbi.mContext));
    } else {
      return false;
    }

  }

  /**
   * Appends the bookmarked item to the queue; a null bookmark throws when its string form is
   * taken.
   */
  @Override
  public boolean addToQueue(Bookmark b) {
    if (!checkValid())
      return false;

    int result = tm_dmr_cp_j.tm_queue_add_bookmark_jni(mContext, b.toString());

    return check(result);
  }

  /**
   * Adds an item by URL plus a metadata string, both passed as Strings; the fourth native argument
   * is always null here.
   */
  @Override
  public boolean addToQueue(String itemURL, String metadata) {
    if (!checkValid())
      return false;

    int result = tm_dmr_cp_j.tm_queue_add_metadata_jni(mContext, itemURL, metadata, null);

    return check(result);
  }

  /**
   * Empties the queue; listeners of the queue set can hear about it through the 1001 code.
   */
  @Override
  public boolean clearQueue() {
    if (!checkValid())
      return false;

    int result = tm_dmr_cp_j.tm_queue_clear_jni(mContext);

    return check(result);
  }

  /**
   * Deletes the current queue item; no index or bookmark is passed.
   */
  @Override
  public boolean removeFromQueue() {
    if (!checkValid())
      return false;

    int result = tm_dmr_cp_j.tm_queue_delete_item_jni(mContext);

    return check(result);
  }

  /**
   * One native call fills all three holders. The index is returned only when the native layer sets
   * valid, so -1 comes back even if an index was written without it.
   */
  @Override
  public int getPlayIndex() {
    if (!checkValid())
      return -1;

    tm_int32_class_j playIndex = new tm_int32_class_j(-1);
    tm_int32_class_j itemsRemaining = new tm_int32_class_j(0);
    tm_boolean_class_j valid = new tm_boolean_class_j(false);

    check(tm_dmr_cp_j.tm_queue_get_current_playindex_jni(mContext, playIndex, itemsRemaining, valid));

    if (valid.Value) {
      return playIndex.Value;
    } else {
      return -1;
    }
  }

  /**
   * Uses the same native call, passing null for the valid holder, and returns only the remaining
   * count; 0 for an invalid context or an unwritten holder.
   */
  @Override
  public int getItemsRemaining() {
    if (!checkValid())
      return 0;

    tm_int32_class_j playIndex = new tm_int32_class_j(-1);
    tm_int32_class_j itemsRemaining = new tm_int32_class_j(0);

    check(tm_dmr_cp_j.tm_queue_get_current_playindex_jni(mContext, playIndex, itemsRemaining, null));

    return itemsRemaining.Value;
  }

  /**
   * Moves the current item to the given queue index; the index is passed through without checks.
   */
  @Override
  public boolean moveItemToIndex(int index) {
    if (!checkValid())
      return false;

    int result = tm_dmr_cp_j.tm_queue_move_to_jni(mContext, index);

    return check(result);
  }

  /**
   * Returns the new index from the holder; the count holder is filled but discarded. -1 means an
   * invalid context or an index that was not written.
   */
  @Override
  public int skipNext() {
    if (!checkValid())
      return -1;

    tm_int32_class_j index = new tm_int32_class_j(-1);
    tm_int32_class_j count = new tm_int32_class_j(0);

    // 1048576: skip to the next item
    check(tm_dmr_cp_j.tm_queue_skip_jni(mContext, 1048576, index, count));
    return index.Value;
  }

  /**
   * Same as skipNext with the backward direction code; the count is likewise discarded.
   */
  @Override
  public int skipPrevious() {
    if (!checkValid())
      return -1;

    tm_int32_class_j index = new tm_int32_class_j(-1);
    tm_int32_class_j count = new tm_int32_class_j(0);

    // 2097152: skip to the previous item
    check(tm_dmr_cp_j.tm_queue_skip_jni(mContext, 2097152, index, count));
    return index.Value;
  }

  /**
   * Jumps to a queue index, with play passed through so the native layer decides whether playback
   * starts.
   */
  @Override
  public boolean skipToQueueIndex(int index, boolean play) {
    if (!checkValid())
      return false;

    int result = tm_dmr_cp_j.tm_queue_skip_to_jni(mContext, index, play);
    return check(result);
  }

  /**
   * Decodes the native flag word into an EnumSet with PlayMode.getModes. The holder starts at 0,
   * so a failed read decodes the value 0.
   */
  @Override
  public EnumSet<PlayMode> getPlayModes() {
    if (!checkValid())
      return null;

    tm_int32_class_j outFlags = new tm_int32_class_j(0);
    check(tm_dmr_cp_j.tm_dmrcp_get_playmode_jni(mContext, outFlags));

    return PlayMode.getModes(outFlags.Value);
  }

  /**
   * Both setPlayModes overloads collapse the modes into one flag int through PlayMode.getFlags.
   */
  @Override
  public boolean setPlayModes(PlayMode... modes) {
    if (!checkValid())
      return false;

    return check(tm_dmr_cp_j.tm_dmrcp_set_playmode_jni(mContext, PlayMode.getFlags(modes)));
  }

  @Override
  public boolean setPlayModes(Set<PlayMode> modes) {
    if (!checkValid())
      return false;

    return check(tm_dmr_cp_j.tm_dmrcp_set_playmode_jni(mContext, PlayMode.getFlags(modes)));
  }

  /**
   * First of the async methods, all built alike: a handler wraps the listener, AsyncHandler.toInt
   * turns the long timeout into an int, and the handler's id holder is passed for the native
   * operation id. On a failed start the handler is released and null returned; on success wrap()
   * gives the caller an AsyncOperation.
   */
  @Override
  public AsyncOperation setPlayModesAsync(final AsyncListener<? super Object> listener,
      long timeoutMillis, PlayMode... modes) {
    if (!checkValid())
      return null;

    AsyncHandler.NullHandler handler = new AsyncHandler.NullHandler(listener);
    boolean success = check(tm_dmr_cp_j.tm_dmrcp_set_playmode_async_jni(mContext, PlayMode.getFlags(modes),
        handler, AsyncHandler.toInt(timeoutMillis), handler.getIdHolder()));

    // Released only on failure; on success the handler lives on inside the AsyncOperation returned
    // below.
    if (!success) {
      handler.release();
    }

    return success ? handler.wrap() : null;
  }

  /**
   * Set-based twin of the previous method; note that the listener and timeout come after the modes
   * here.
   */
  @Override
  public AsyncOperation setPlayModesAsync(final Set<PlayMode> modes,
      final AsyncListener<? super Object> listener, long timeoutMillis) {
    if (!checkValid())
      return null;

    AsyncHandler.NullHandler handler = new AsyncHandler.NullHandler(listener);
    boolean success = check(tm_dmr_cp_j.tm_dmrcp_set_playmode_async_jni(mContext, PlayMode.getFlags(modes),
        handler, AsyncHandler.toInt(timeoutMillis), handler.getIdHolder()));

    if (!success) {
      handler.release();
    }

    return success ? handler.wrap() : null;
  }

  /**
   * Starts playback with the given modes folded into one flag int.
   */
  @Override
  public boolean play(PlayMode... modes) {
    if (!checkValid())
      return false;

    return check(tm_dmr_cp_j.tm_dmrcp_play_jni(mContext, PlayMode.getFlags(modes)));
  }

  @Override
  public boolean play(Set<PlayMode> modes) {
    if (!checkValid())
      return false;

    return check(tm_dmr_cp_j.tm_dmrcp_play_jni(mContext, PlayMode.getFlags(modes)));
  }

  /**
   * Starts playback at a position given in milliseconds, passed as a long together with the mode
   * flags.
   */
  @Override
  public boolean playFromPosition(long startPositionMillis, PlayMode... modes) {
    if (!checkValid())
      return false;

    return check(tm_dmr_cp_j.tm_dmrcp_play_from_position_jni(mContext, PlayMode.getFlags(modes),
        startPositionMillis));
  }

  @Override
  public boolean playFromPosition(long startPositionMillis, Set<PlayMode> modes) {
    if (!checkValid())
      return false;

    return check(tm_dmr_cp_j.tm_dmrcp_play_from_position_jni(mContext, PlayMode.getFlags(modes),
        startPositionMillis));
  }

  /**
   * Async form of playFromPosition, following the shared handler pattern.
   */
  @Override
  public AsyncOperation playFromPositionAsync(long startPositionMillis,
      final AsyncListener<? super Object> listener, long timeoutMillis, PlayMode... modes) {
    if (!checkValid())
      return null;

    AsyncHandler.NullHandler handler = new AsyncHandler.NullHandler(listener);
    boolean success = check(tm_dmr_cp_j.tm_dmrcp_play_from_position_async_jni(mContext,
        PlayMode.getFlags(modes), startPositionMillis, handler,
        AsyncHandler.toInt(timeoutMillis), handler.getIdHolder()));

    if (!success) {
      handler.release();
    }

    return success ? handler.wrap() : null;
  }

  @Override
  public AsyncOperation playFromPositionAsync(long startPositionMillis, Set<PlayMode> modes,
      final AsyncListener<? super Object> listener, long timeoutMillis) {
    if (!checkValid())
      return null;

    AsyncHandler.NullHandler handler = new AsyncHandler.NullHandler(listener);
    boolean success = check(tm_dmr_cp_j.tm_dmrcp_play_from_position_async_jni(mContext,
        PlayMode.getFlags(modes), startPositionMillis, handler,
        AsyncHandler.toInt(timeoutMillis), handler.getIdHolder()));

    if (!success) {
      handler.release();
    }

    return success ? handler.wrap() : null;
  }

  /**
   * Plays the given bookmark, rather than the current item, from a position; the bookmark is sent
   * as its string form.
   */
  @Override
  public AsyncOperation playBookmarkFromPositionAsync(Bookmark bookmark,
      long startPositionMillis, final AsyncListener<? super Object> listener,
      long timeoutMillis, PlayMode... modes) {
    if (!checkValid())
      return null;

    AsyncHandler.NullHandler handler = new AsyncHandler.NullHandler(listener);
    boolean success = check(tm_dmr_cp_j.tm_dmrcp_play_bookmark_from_position_async_jni(mContext, bookmark
        .toString(), PlayMode.getFlags(modes), startPositionMillis, handler,
        AsyncHandler.toInt(timeoutMillis), handler.getIdHolder()));

    if (!success) {
      handler.release();
    }

    return success ? handler.wrap() : null;
  }

  @Override
  public AsyncOperation playBookmarkFromPositionAsync(Bookmark bookmark,
      long startPositionMillis, Set<PlayMode> modes,
      final AsyncListener<? super Object> listener, long timeoutMillis) {
    if (!checkValid())
      return null;

    AsyncHandler.NullHandler handler = new AsyncHandler.NullHandler(listener);
    boolean success = check(tm_dmr_cp_j.tm_dmrcp_play_bookmark_from_position_async_jni(mContext, bookmark
        .toString(), PlayMode.getFlags(modes), startPositionMillis, handler,
        AsyncHandler.toInt(timeoutMillis), handler.getIdHolder()));

    if (!success) {
      handler.release();
    }

    return success ? handler.wrap() : null;
  }

  /**
   * Hands playback over to another renderer, named by its bookmark string, using the shared async
   * pattern.
   */
  @Override
  public AsyncOperation followMeAsync(final AsyncListener<? super Object> listener,
      long timeoutMillis, Bookmark renderer) {
    if (!checkValid())
      return null;

    AsyncHandler.NullHandler handler = new AsyncHandler.NullHandler(listener);
    boolean success = check(tm_dmr_cp_j.tm_dmrcp_follow_me_async_jni(mContext, renderer.toString(), handler, AsyncHandler.toInt(timeoutMillis), handler.getIdHolder()));
    if (!success) {
      handler.release();
    }

    return success ? handler.wrap() : null;
  }

  /**
   * Reads a playlist in the given format from in through an UploadStreamWrapper, from which the
   * native layer pulls the data.
   */
  @Override
  public boolean importQueue(PlaylistFormat format, InputStream in) {
    if (!checkValid())
      return false;

    UploadStreamWrapper stream = new UploadStreamWrapper(in);

    int result = tm_dmr_cp_j.tm_dmrcp_import_queue_j(mContext, format.getCode(), stream);
    return check(result);
  }

  /**
   * percent is passed through without range checks here; the native layer decides what it accepts.
   */
  @Override
  public boolean setVolumePercent(int percent) {
    if (!checkValid())
      return false;

    int result = tm_dmr_cp_j.tm_dmrcp_set_volume_percent_jni(mContext, percent);
    return check(result);
  }

  @Override
  public AsyncOperation setVolumePercentAsync(int percent,
      final AsyncListener<?> listener, long timeoutMillis) {
    if (!checkValid())
      return null;

    AsyncHandler.NullHandler handler = new AsyncHandler.NullHandler(listener);
    boolean success = check(tm_dmr_cp_j.tm_dmrcp_set_volume_percent_async_jni(mContext, percent, handler,
        AsyncHandler.toInt(timeoutMillis), handler.getIdHolder()));

    if (!success) {
      handler.release();
    }

    return success ? handler.wrap() : null;
  }

  /**
   * Sets the volume in decibels; the int is passed through unchanged.
   */
  @Override
  public boolean setVolumeDb(int volume) {
    if (!checkValid())
      return false;

    int result = tm_dmr_cp_j.tm_dmrcp_set_volume_db_jni(mContext, volume);
    return check(result);
  }

  @Override
  public AsyncOperation setVolumeDbAsync(int volume, final AsyncListener<?> listener,
      long timeoutMillis) {
    if (!checkValid())
      return null;

    AsyncHandler.NullHandler handler = new AsyncHandler.NullHandler(listener);
    boolean success = check(tm_dmr_cp_j.tm_dmrcp_set_volume_db_async_jni(mContext, volume, handler, AsyncHandler.toInt(timeoutMillis), handler.getIdHolder()));
    
    if (!success) {
      handler.release();
    }

    return success ? handler.wrap() : null; 
  }

  /**
   * Sets or clears mute; only success of the native call is reported, not the resulting state.
   */
  @Override
  public boolean setMuted(boolean muted) {
    if (!checkValid())
      return false;

    int result = tm_dmr_cp_j.tm_dmrcp_set_mute_jni(mContext, muted);
    return check(result);
  }

  @Override
  public AsyncOperation setMutedAsync(boolean muted,
      final AsyncListener<? super Object> listener, long timeoutMillis) {
    if (!checkValid())
      return null;

    AsyncHandler.NullHandler handler = new AsyncHandler.NullHandler(listener);
    boolean success = check(tm_dmr_cp_j.tm_dmrcp_set_mute_async_jni(mContext, muted, handler, AsyncHandler.toInt(timeoutMillis), handler.getIdHolder()));

    if (!success) {
      handler.release();
    }

    return success ? handler.wrap() : null; 
  }

  /**
   * Two result codes, TRANSITION_NOT_AVAILABLE and ACTION_FAILED_RESPONSE, count as success before
   * check() sees them, so stop() returns true for them; every other code goes through check().
   * stopAsync makes no such exception.
   */
  @Override
  public boolean stop() {
    if (!checkValid())
      return false;

    int result = tm_dmr_cp_j.tm_dmrcp_stop_jni(mContext);

    if (result == MediaControlResult.TRANSITION_NOT_AVAILABLE.getResultCode()) {
      return true;
    }

    if (result == MediaControlResult.ACTION_FAILED_RESPONSE.getResultCode()) {
      return true;
    }

    return check(result);
  }

  @Override
  public AsyncOperation stopAsync(final AsyncListener<? super Object> listener,
      long timeoutMillis) {
    if (!checkValid())
      return null;

    AsyncHandler.NullHandler handler = new AsyncHandler.NullHandler(listener);
    boolean success = check(tm_dmr_cp_j.tm_dmrcp_stop_async_jni(mContext, handler, AsyncHandler.toInt(timeoutMillis), handler.getIdHolder()));
    
    if (!success) {
      handler.release();
    }

    return success ? handler.wrap() : null;
  }

  /**
   * Returns the holder's value, which stays false if the read fails, so false also covers an
   * unknown mute state.
   */
  @Override
  public boolean isMuted() {
    if (!checkValid())
      return false;

    tm_boolean_class_j muted = new tm_boolean_class_j(false);
    check(tm_dmr_cp_j.tm_dmrcp_get_mute_jni(mContext, muted));
    return muted.Value;
  }

  /**
   * Both seek queries read the same capability word: the value 2 stands for bytes and 1 for time.
   * A word of 3 makes both true, 2 makes only canSeekBytes true.
   */
  @Override
  public boolean canSeekBytes() {
    if (!checkValid())
      return false;

    tm_int32_class_j capabilities = new tm_int32_class_j(0);
    check(tm_dmr_cp_j.tm_dmrcp_get_seek_capabilities_jni(mContext, capabilities));
    // bit 2: byte seeking supported
    return (capabilities.Value & 2) != 0;
  }

  @Override
  public boolean canSeekMillis() {
    if (!checkValid())
      return false;

    tm_int32_class_j capabilities = new tm_int32_class_j(0);
    check(tm_dmr_cp_j.tm_dmrcp_get_seek_capabilities_jni(mContext, capabilities));
    // bit 1: time seeking supported
    return (capabilities.Value & 1) != 0;
  }

  /**
   * Returns -1 on an invalid context or failed read, which keeps failure apart from a real 0
   * percent.
   */
  @Override
  public int getVolumePercent() {
    if (!checkValid())
      return -1;

    tm_int32_class_j volume = new tm_int32_class_j(0);
    if (check(tm_dmr_cp_j.tm_dmrcp_get_volume_percent_jni(mContext, volume))) {
      return volume.Value;
    } else {
      return -1;
    }
  }

  /**
   * Returns 0 for an invalid context, and the holder's starting 0 if the read fails.
   */
  @Override
  public int getVolumeDb() {
    if (!checkValid()) {
      return 0;
    }

    tm_int32_class_j currentVolume = new tm_int32_class_j(0);

    check(tm_dmr_cp_j.tm_dmrcp_get_volume_db_jni(mContext, currentVolume));
    return currentVolume.Value;
  }

  /**
   * Minimum and maximum come from one native call; each getter makes its own call and keeps only
   * one of the two values.
   */
  @Override
  public int getMinVolumeDb() {
    if (!checkValid()) {
      return 0;
    }

    tm_int32_class_j minValue = new tm_int32_class_j(0);
    tm_int32_class_j maxValue = new tm_int32_class_j(0);

    check(tm_dmr_cp_j.tm_dmrcp_get_volume_db_range_jni(mContext, minValue, maxValue));
    return minValue.Value;
  }

  @Override
  public int getMaxVolumeDb() {
    if (!checkValid()) {
      return 0;
    }

    tm_int32_class_j minValue = new tm_int32_class_j(0);
    tm_int32_class_j maxValue = new tm_int32_class_j(0);

    check(tm_dmr_cp_j.tm_dmrcp_get_volume_db_range_jni(mContext, minValue, maxValue));
    return maxValue.Value;
  }

  /**
   * pause and resume share one native function and differ only in the boolean: false here, true in
   * resume. The async pair does the same.
   */
  @Override
  public boolean pause() {
    if (!checkValid())
      return false;

    int result = tm_dmr_cp_j.tm_dmrcp_pause_jni(mContext, false);
    return check(result);
  }

  @Override
  public boolean resume() {
    if (!checkValid())
      return false;

    int result = tm_dmr_cp_j.tm_dmrcp_pause_jni(mContext, true);
    return check(result);
  }

  @Override
  public AsyncOperation pauseAsync(final AsyncListener<? super Object> listener,
      long timeoutMillis) {
    if (!checkValid())
      return null;

    AsyncHandler.NullHandler handler = new AsyncHandler.NullHandler(listener);
    boolean success = check(tm_dmr_cp_j.tm_dmrcp_pause_async_jni(mContext, false, handler, AsyncHandler.toInt(timeoutMillis), handler.getIdHolder()));

    if (!success) {
      handler.release();
    }

    return success ? handler.wrap() : null;
  }

  @Override
  public AsyncOperation resumeAsync(final AsyncListener<? super Object> listener,
      long timeoutMillis) {
    if (!checkValid())
      return null;

    AsyncHandler.NullHandler handler = new AsyncHandler.NullHandler(listener);
    boolean success = check(tm_dmr_cp_j.tm_dmrcp_pause_async_jni(mContext, true, handler, AsyncHandler.toInt(timeoutMillis), handler.getIdHolder()));

    if (!success) {
      handler.release();
    }

    return success ? handler.wrap() : null;
  }

  /**
   * Seeks to an absolute time in milliseconds; canSeekMillis reports whether the renderer offers
   * this.
   */
  @Override
  public boolean seekMillis(long milliseconds) {
    if (!checkValid())
      return false;

    int result = tm_dmr_cp_j.tm_dmrcp_seek_time_jni(mContext, milliseconds);
    return check(result);
  }

  @Override
  public AsyncOperation seekMillisAsync(long milliseconds,
      final AsyncListener<? super Object> listener, long timeoutMillis) {
    if (!checkValid())
      return null;

    AsyncHandler.NullHandler handler = new AsyncHandler.NullHandler(listener);
    boolean success = check(tm_dmr_cp_j.tm_dmrcp_seek_time_async_jni(mContext, milliseconds, handler, AsyncHandler.toInt(timeoutMillis), handler.getIdHolder()));

    if (!success) {
      handler.release();
    }

    return success ? handler.wrap() : null;
  }

  /**
   * Seeks to a percentage of the item; the value is passed through without range checks.
   */
  @Override
  public boolean seekPercent(int percent) {
    if (!checkValid())
      return false;

    int result = tm_dmr_cp_j.tm_dmrcp_seek_percent_jni(mContext, percent);
    return check(result);
  }

  @Override
  public AsyncOperation seekPercentAsync(int percent,
      final AsyncListener<? super Object> listener, long timeoutMillis) {
    if (!checkValid())
      return null;

    AsyncHandler.NullHandler handler = new AsyncHandler.NullHandler(listener);
    boolean success = check(tm_dmr_cp_j.tm_dmrcp_seek_percent_async_jni(mContext, percent, handler, AsyncHandler.toInt(timeoutMillis), handler.getIdHolder()));

    if (!success) {
      handler.release();
    }

    return success ? handler.wrap() : null;
  }

  /**
   * Seeks to a byte offset; canSeekBytes reports whether the renderer offers this.
   */
  @Override
  public boolean seekBytes(long bytes) {
    if (!checkValid())
      return false;

    int result = tm_dmr_cp_j.tm_dmrcp_seek_bytes_jni(mContext, bytes);
    return check(result);
  }

  @Override
  public AsyncOperation seekBytesAsync(long bytes,
      final AsyncListener<? super Object> listener, long timeoutMillis) {
    if (!checkValid())
      return null;

    AsyncHandler.NullHandler handler = new AsyncHandler.NullHandler(listener);
    boolean success = check(tm_dmr_cp_j.tm_dmrcp_seek_bytes_async_jni(mContext, bytes, handler, AsyncHandler.toInt(timeoutMillis), handler.getIdHolder()));

    if (!success) {
      handler.release();
    }

    return success ? handler.wrap() : null;
  }

  /**
   * IdentityHandler<int[]> passes the native result to the listener typed as int[]. The direction
   * code 1048576 is the one skipNext uses.
   */
  @Override
  public AsyncOperation skipNextAsync(AsyncListener<? super int[]> listener, long timeoutMillis) {
    if (!checkValid())
      return null;

    AsyncHandler.IdentityHandler<int[]> handler = new AsyncHandler.IdentityHandler<int[]>(listener);
    boolean success = check(tm_dmr_cp_j.tm_queue_skip_async_jni(mContext, 1048576, handler,
        AsyncHandler.toInt(timeoutMillis), handler.getIdHolder()));
    if (!success) {
      handler.release();
    }

    return success ? handler.wrap() : null;
  }

  /**
   * Backward counterpart using 2097152, the code skipPrevious uses.
   */
  @Override
  public AsyncOperation skipPreviousAsync(AsyncListener<? super int[]> listener,
      long timeoutMillis) {
    if (!checkValid())
      return null;

    AsyncHandler.IdentityHandler<int[]> handler = new AsyncHandler.IdentityHandler<int[]>(listener);
    boolean success = check(tm_dmr_cp_j.tm_queue_skip_async_jni(mContext, 2097152, handler,
        AsyncHandler.toInt(timeoutMillis), handler.getIdHolder()));
    if (!success) {
      handler.release();
    }

    return success ? handler.wrap() : null;
  }

  /**
   * Reads the wait time in seconds through the ioctl helper, with 0 as the fallback, and
   * multiplies by 1000, so 3 becomes 3000 ms.
   */
  @Override
  public long getSlideshowTransitionWaitTime() {
    if (!checkValid()) {
      return 0;
    }

    long delay = ioCtl("DMRGetSlideshowTransWaitTime", 0);

    return delay * 1000;
  }

  /**
   * Converts milliseconds to whole seconds, rounding up: 1500 gives (1500 + 999) / 1000 = 2, 1000
   * gives 1 and 1 gives 1. Zero or negative sends 0. The value is cast to int before 999 is added.
   */
  @Override
  public boolean setSlideshowTransitionWaitTime(long increment) {
    if (!checkValid()) {
      return false;
    }

    return ioCtl("DMRSetSlideshowTransWaitTime " + (increment > 0 ? ((int) increment + 999) / 1000 : 0));
  }

  /**
   * Reads the slideshow delay in seconds and returns it as milliseconds, the inverse of
   * setSlideshowDelay's division.
   */
  @Override
  public long getSlideshowDelay() {
    if (!checkValid()) {
      return 0;
    }

    long delay = ioCtl("DMRGetSlideshowDelay", 0);
    return delay * 1000;
  }

  /**
   * Same rounding as setSlideshowTransitionWaitTime: a delay of 2500 ms sends 3.
   */
  @Override
  public boolean setSlideshowDelay(long delay) {
    if (!checkValid()) {
      return false;
    }

    return ioCtl("DMRSetSlideshowDelay " + (delay > 0 ? ((int) delay + 999) / 1000 : 0));
  }

  /**
   * Appends " pause" or " stop" to the termination command for this renderer only; the global form
   * adds " global".
   */
  @Override
  public boolean setPauseSlideshowWhenDone(boolean pause) {
    if (!checkValid()) {
      return false;
    }

    return ioCtl("DMRSetSlideshowTermination" + (pause ? " pause" : " stop"));
  }

  /**
   * Builds metadata for this context and returns the metadata string (returnString is true).
   */
  @Override
  public String createMetadataString(String title, String id, int upnpClass, String creator, String resolution, String description, String genre, String album, String trackNumber, String date) {
    return createMetadataStringPrivate(mContext, title, id, upnpClass, creator, resolution, description, genre, album, trackNumber, date, true);
  }

  /**
   * Shared builder for the four create*Metadata methods. The context argument replaces mContext in
   * the native call so callers can choose it; checkValid() still tests this object either way.
   * title and id pass as Strings while the other text fields go through toNullOrUtf8Bytes.
   * returnString chooses between the converted byte-array holder and the URL holder. Returns null
   * on failure.
   */
  private String createMetadataStringPrivate(int context, String title, String id, int upnpClass, String creator, String resolution, String description, String genre, String album, String trackNumber, String date, boolean returnString) {
    if (!checkValid()) {
      return null;
    }

    tm_byte_array_class_j metadataHandle = new tm_byte_array_class_j(null);
    tm_string_class_j metadataHandleUrl = new tm_string_class_j("");

    int result = tm_dmr_cp_j.tm_dmrcp_create_metadata_jni(context, title, id, upnpClass, toNullOrUtf8Bytes(creator), toNullOrUtf8Bytes(resolution), toNullOrUtf8Bytes(description), toNullOrUtf8Bytes(genre), toNullOrUtf8Bytes(album), toNullOrUtf8Bytes(trackNumber), toNullOrUtf8Bytes(date), metadataHandle, metadataHandleUrl);
    if (check(result)) {
      if (returnString) {
        return metadataHandle.convertToString();
      }
      else {
        return metadataHandleUrl.Value;
      }
    }
    else {
      return null;
    }
  }

  /**
   * Same builder, returning the URL written by the native call instead of the metadata string.
   */
  @Override
  public String createMetadataUrl(String title, String id, int upnpClass, String creator, String resolution, String description, String genre, String album, String trackNumber, String date) {
    return createMetadataStringPrivate(mContext, title, id, upnpClass, creator, resolution, description, genre, album, trackNumber, date, false);
  }

  /**
   * Reads play state and both media strings in one call. The state int is mapped with
   * RendererStatus.toRendererStatus and the media strings are kept as written, possibly null.
   * Returns null on failure.
   */
  @Override
  public RendererState getState() {
    if (!checkValid()) {
      return null;
    }

    tm_int32_class_j playState = new tm_int32_class_j(-1);
    tm_string_class_j playMedium = new tm_string_class_j(null);
    tm_string_class_j recMedium = new tm_string_class_j(null);

    int result = tm_dmr_cp_j.tm_dmrcp_get_state_jni(mContext, playState, 0, playMedium, 0, recMedium);

    if (check(result)) {
      RendererStatus renState = RendererStatus.toRendererStatus(playState.Value);
      return new RendererState(renState, playMedium.Value, recMedium.Value);
    }
    else {
      return null;
    }

  }

  /**
   * Reads the comma-separated transport-action string from the renderer metadata. Null or empty
   * yields a set holding only NONE.
   */
  @Override
  public EnumSet<RendererAction> getCurrentTransportActions() {
    if (!checkValid()) {
      return null;
    }

    String actionBit = extractMetadata("DmrPropCurrentTransportActions", 0);

    Log.d(TAG, "currentTransportActions=" + actionBit);

    if (actionBit == null || actionBit.isEmpty()) {
      return EnumSet.of(RendererAction.NONE);
    }
    else {
      EnumSet<RendererAction> result = EnumSet.noneOf(RendererAction.class);

      Set<String> actionCodes = new HashSet<String>();
      // Tokens are compared as they are, without trimming, so "A,B" matches the actions named A
      // and B while " B" matches nothing. If no token matches, an empty set is returned rather
      // than NONE.
      Collections.addAll(actionCodes, actionBit.split(","));

      // Walking values() keeps unknown tokens out and fills the set in enum order; duplicate
      // tokens add nothing extra.
      for(RendererAction action : RendererAction.values()) {
        if (actionCodes.contains(action.getActionName())) {
          result.add(action);
        }
      }
      return result;
    }
  }

  /**
   * Same conversion as setQueueItemMetadata, applied to the renderer's own metadata.
   */
  @Override
  public boolean setMetadata(String key, int attributeCode, String value) {
    if (!checkValid())
      return false;

    byte[] utf8 = toNullOrUtf8Bytes(value);

    int result = tm_dmr_cp_j.tm_dmrcp_set_metadata_jni(mContext, key, attributeCode, utf8);
    return check(result);
  }

  /**
   * Moves the renderer to an index; the range is not checked here.
   */
  @Override
  public boolean goIndex(int index) {
    if (!checkValid())
      return false;

    int result = tm_dmr_cp_j.tm_dmrcp_go_index_jni(mContext, index);
    return check(result);
  }

  /**
   * A null bookmark returns false instead of throwing, unlike goQueueItemBookmark.
   */
  @Override
  public boolean goBookmark(Bookmark b) {
    if (!checkValid() || b == null) {
      return false;
    }

    int result = tm_dmr_cp_j.tm_dmrcp_go_bookmark_jni(mContext, b.toString());
    return check(result);
  }

  /**
   * Used by loadMetadata and loadDeviceMetadata to key their results; null when the read fails or
   * the string does not convert.
   */
  @Override
  public Bookmark getBookmark() {
    if (!checkValid())
      return null;

    tm_string_class_j bookmark = new tm_string_class_j(null);
    check(tm_dmr_cp_j.tm_dmrcp_get_bookmark_jni(mContext, bookmark));

    return Bookmark.toBookmarkOrNull(bookmark.Value);
  }

  /**
   * Same termination command as setPauseSlideshowWhenDone with " global" appended.
   */
  @Override
  public boolean setGlobalPauseSlideshowWhenDone(boolean pause) {
    if (!checkValid()) {
      return false;
    }

    return ioCtl("DMRSetSlideshowTermination" + (pause ? " pause" :" stop") + " global");
  }

  /**
   * Global wait time: the read command carries " global" and the seconds are scaled by 1000.
   */
  @Override
  public long getGlobalSlideshowTransitionWaitTime() {
    if (!checkValid()) {
      return 0;
    }

    long delay = ioCtl("DMRGetSlideshowTransWaitTime global", 0);
    return delay * 1000;
  }

  /**
   * Same rounding as the per-renderer setter, then " global": 2500 ms sends "3 global".
   */
  @Override
  public boolean setGlobalSlideshowTransitionWaitTime(long v) {
    if (!checkValid()) {
      return false;
    }

    return ioCtl("DMRSetSlideshowTransWaitTime " + (v > 0 ? ((int) v + 999) / 1000 : 0) + " global");
  }

  /**
   * Global delay read, in seconds, returned as milliseconds.
   */
  @Override
  public long getGlobalSlideshowDelay() {
    if (!checkValid()) {
      return 0;
    }

    long delay = ioCtl("DMRGetSlideshowDelay global", 0);
    return delay * 1000;
  }

  /**
   * Global delay setter, rounding up to seconds as the other setters do.
   */
  @Override
  public boolean setGlobalSlideshowDelay(long delay) {
    if (!checkValid()) {
      return false;
    }

    return ioCtl("DMRSetSlideshowDelay " + (delay > 0 ? ((int) delay + 999) / 1000 : 0) + " global");
  }

  /**
   * Makes the same call as createMetadataString, using this context and returning the string.
   */
  @Override
  public String createRenderlessMetadataString(String title, String id, int upnpClass, String creator, String resolution, String description, String genre, String album, String trackNumber, String date) {
    return createMetadataStringPrivate(mContext, title, id, upnpClass, creator, resolution, description, genre, album, trackNumber, date, true);
  }

  /**
   * Passes 0 as the context instead of mContext and returns the URL holder.
   */
  @Override
  public String createRenderlessMetadataUrl(String title, String id, int upnpClass, String creator, String resolution, String description, String genre, String album, String trackNumber, String date) {
    return createMetadataStringPrivate(0, title, id, upnpClass, creator, resolution, description, genre, album, trackNumber, date, false);
  }

  /**
   * ByteArrayToStringHandler hands the listener a String from the native byte result;
   * categoryMask, displayMode and filtering pass through unchanged.
   */
  @Override
  public AsyncOperation getMetadataAsync(int categoryMask, int displayMode, boolean filtering,
      AsyncListener<? super String> listener, long timeoutMillis) {
    if (!checkValid()) {
      return null;
    }

    AsyncHandler.ByteArrayToStringHandler handler = new AsyncHandler.ByteArrayToStringHandler(listener);
    boolean success = check(tm_dmr_cp_j.tm_dmrcp_get_metadata_async_jni(mContext, categoryMask, displayMode, filtering, handler, AsyncHandler.toInt(timeoutMillis), handler.getIdHolder()));
    
    if (!success) {
      handler.release();
    }

    return success ? handler.wrap() : null;
  }

  /**
   * Async form of setMetadata: the value is converted with toNullOrUtf8Bytes before the native
   * call.
   */
  @Override
  public AsyncOperation setMetadataAsync(String tag, int attributeCode,
      String metadata, final AsyncListener<?> listener, long timeoutMillis) {
    if (!checkValid()) {
      return null;
    }

    AsyncHandler.NullHandler handler = new AsyncHandler.NullHandler(listener);
    boolean success = check(tm_dmr_cp_j.tm_dmrcp_set_metadata_async_jni(mContext, tag, attributeCode, toNullOrUtf8Bytes(metadata), handler, AsyncHandler.toInt(timeoutMillis), handler.getIdHolder()));
    
    if (!success) {
      handler.release();
    }

    return success ? handler.wrap() : null;
  }

  /**
   * Async form of the metadata builder; MetadataHandler hands its result to the listener as a
   * String array.
   */
  @Override
  public AsyncOperation createMetadataAsync(String title, String id, int upnpClass, String creator, String resolution, String description, String genre, String album, String trackNumber, String date, AsyncListener<? super String[]> listener, long timeoutMillis) {
    if (!checkValid()) {
      return null;
    }

    AsyncHandler.MetadataHandler handler = new AsyncHandler.MetadataHandler(listener);
    boolean success = check(tm_dmr_cp_j.tm_dmrcp_create_metadata_async_jni(mContext, title, id, upnpClass, toNullOrUtf8Bytes(creator), toNullOrUtf8Bytes(resolution), toNullOrUtf8Bytes(description), toNullOrUtf8Bytes(genre), toNullOrUtf8Bytes(album), toNullOrUtf8Bytes(trackNumber), toNullOrUtf8Bytes(date), handler, AsyncHandler.toInt(timeoutMillis), handler.getIdHolder()));
   
    if (!success) {
      handler.release();
    }

    return success ? handler.wrap() : null;
  }

  /**
   * Async form of moveItemToIndex with the shared handler pattern.
   */
  @Override
  public AsyncOperation moveItemToIndexAsync(int index, AsyncListener<?> listener,
      long timeoutMillis) {
    if (!checkValid())
      return null;

    AsyncHandler.NullHandler handler = new AsyncHandler.NullHandler(listener);
    boolean success = check(tm_dmr_cp_j.tm_queue_move_to_async_jni(mContext, index, handler, AsyncHandler.toInt(timeoutMillis), handler.getIdHolder()));
    
    if (!success) {
      handler.release();
    }

    return success ? handler.wrap() : null;
  }

  /**
   * Async form of clearQueue.
   */
  @Override
  public AsyncOperation clearQueueAsync(AsyncListener<?> listener, long timeoutMillis) {
    if (!checkValid()) {
      return null;
    }

    AsyncHandler.NullHandler handler = new AsyncHandler.NullHandler(listener);
    boolean success = check(tm_dmr_cp_j.tm_queue_clear_async_jni(mContext, handler, AsyncHandler.toInt(timeoutMillis), handler.getIdHolder()));
    
    if (!success) {
      handler.release();
    }

    return success ? handler.wrap() : null;
  }

  /**
   * Async form of addToQueue(Bookmark); a null bookmark throws when its string form is taken.
   */
  @Override
  public AsyncOperation addToQueueAsync(Bookmark b, AsyncListener<?> listener, long timeoutMillis) {
    if (!checkValid()) {
      return null;
    }

    AsyncHandler.NullHandler handler = new AsyncHandler.NullHandler(listener);
    boolean success = check(tm_dmr_cp_j.tm_queue_add_bookmark_async_jni(mContext, b.toString(), handler, AsyncHandler.toInt(timeoutMillis), handler.getIdHolder()));

    if (!success) {
      handler.release();
    }

    return success ? handler.wrap() : null;
  }

  /**
   * Unlike the blocking addToQueue, itemUrl is converted with toNullOrUtf8Bytes, while metadata
   * still passes as a String and the extra argument is null.
   */
  @Override
  public AsyncOperation addToQueueAsync(String itemUrl, String metadata, AsyncListener<?> listener,
      long timeoutMillis) {
    if (!checkValid()) {
      return null;
    }

    AsyncHandler.NullHandler handler = new AsyncHandler.NullHandler(listener);
    boolean success = check(tm_dmr_cp_j.tm_queue_add_metadata_async_jni(mContext, toNullOrUtf8Bytes(itemUrl), metadata, null, handler, AsyncHandler.toInt(timeoutMillis), handler.getIdHolder()));
    if (!success) {
      handler.release();
    }

    return success ? handler.wrap() : null;
  }

  /**
   * Queue-item counterpart of getMetadataAsync, with the same handler and pass-through arguments.
   */
  @Override
  public AsyncOperation getQueueItemMetadataAsync(int categoryMask, int displayMode, boolean filtering,
      final AsyncListener<? super String> listener, long timeoutMillis) {
    if (!checkValid()) {
      return null;
    }

    AsyncHandler.ByteArrayToStringHandler handler = new AsyncHandler.ByteArrayToStringHandler(listener);
    boolean success = check(tm_dmr_cp_j.tm_queue_get_metadata_async_jni(mContext, categoryMask, displayMode, filtering, handler, AsyncHandler.toInt(timeoutMillis), handler.getIdHolder()));
    if (!success) {
      handler.release();
    }

    return success ? handler.wrap() : null;
  }

  /**
   * Queue-item counterpart of setMetadataAsync.
   */
  @Override
  public AsyncOperation setQueueItemMetadataAsync(String tag, int attributeCode,
      String metadata, final AsyncListener<?> listener, long timeoutMillis) {
    if (!checkValid()) {
      return null;
    }

    AsyncHandler.NullHandler handler = new AsyncHandler.NullHandler(listener);
    boolean success = check(tm_dmr_cp_j.tm_queue_set_metadata_async_jni(mContext, tag, attributeCode, toNullOrUtf8Bytes(metadata), handler, AsyncHandler.toInt(timeoutMillis), handler.getIdHolder()));
    if (!success) {
      handler.release();
    }

    return success ? handler.wrap() : null;
  }

  /**
   * Removes the current item through the delete-by-context native call.
   */
  @Override
  public AsyncOperation removeFromQueueAsync(AsyncListener<?> listener, long timeoutMillis) {
    if (!checkValid()) {
      return null;
    }

    AsyncHandler.NullHandler handler = new AsyncHandler.NullHandler(listener);
    boolean success = check(tm_dmr_cp_j.tm_queue_delete_by_context_async_jni(mContext, handler, AsyncHandler.toInt(timeoutMillis), handler.getIdHolder()));
    if (!success) {
      handler.release();
    }

    return success ? handler.wrap() : null;
  }

  /**
   * Removes the item named by the bookmark's string form instead of the current one.
   */
  @Override
  public AsyncOperation removeFromQueueAsync(Bookmark b, AsyncListener<?> listener,
      long timeoutMillis) {
    if (!checkValid()) {
      return null;
    }

    AsyncHandler.NullHandler handler = new AsyncHandler.NullHandler(listener);
    boolean success = check(tm_dmr_cp_j.tm_queue_delete_by_bookmark_async_jni(mContext, b.toString(), handler, AsyncHandler.toInt(timeoutMillis), handler.getIdHolder()));
    if (!success) {
      handler.release();
    }

    return success ? handler.wrap() : null;
  }

  /**
   * The native clone call takes no context from this renderer: source and target are named only by
   * the two bookmark strings. view_count and add_position pass through, and the result arrives as
   * int[].
   */
  @Override
  public AsyncOperation cloneQueueAsync(Bookmark playContext, Bookmark targetServer, int view_count, int add_position, AsyncListener<? super int[]> listener, long timeoutMillis) {

    if (!checkValid()) {
      return null;
    }

    AsyncHandler.IdentityHandler<int[]> handler = new AsyncHandler.IdentityHandler<int[]>(listener);
    boolean success = check(tm_dmr_cp_j.tm_queue_clone_async_jni(playContext.toString(), targetServer.toString(), view_count, add_position, handler, AsyncHandler.toInt(timeoutMillis), handler.getIdHolder()));
    if (!success) {
      handler.release();
    }

    return success ? handler.wrap() : null;
  }

  /**
   * The native call receives this context and the percent, wrapped in the shared async pattern.
   */
  @Override
  public AsyncOperation setGroupVolumePercentAsync(int percent, Bookmark groupId,
      int groupType, int extra_parameter, AsyncListener<?> listener, long timeoutMillis) {
    if (!checkValid()) {
      return null;
    }

    AsyncHandler.NullHandler handler = new AsyncHandler.NullHandler(listener);
    boolean success = check(tm_dmr_cp_j.tm_dmrcp_set_group_volume_async_jni(mContext, percent, handler, AsyncHandler.toInt(timeoutMillis), handler.getIdHolder()));
    if (!success) {
      handler.release();
    }

    return success ? handler.wrap() : null;
  }

  /**
   * Group mute: the native call receives this context and the mute flag.
   */
  @Override
  public AsyncOperation setGroupMutedAsync(boolean mute, Bookmark groupId, int groupType,
      int extra_parameter, AsyncListener<?> listener, long timeoutMillis) {
    if (!checkValid()) {
      return null;
    }

    AsyncHandler.NullHandler handler = new AsyncHandler.NullHandler(listener);
    boolean success = check(tm_dmr_cp_j.tm_dmrcp_set_group_mute_async_jni(mContext, mute, handler, AsyncHandler.toInt(timeoutMillis), handler.getIdHolder()));
    if (!success) {
      handler.release();
    }

    return success ? handler.wrap() : null;
  }

  /**
   * Adds a listener to the status set, whose native callback is decoded in the constructor.
   */
  @Override
  public void addRendererStatusListener(RendererStatusListener listener) {
    mRendererStatusListeners.add(listener);
  }

  @Override
  public void removeRendererStatusListener(RendererStatusListener listener) {
    mRendererStatusListeners.remove(listener);
  }

  @Override
  public void removeAllRendererStatusListeners() {
    mRendererStatusListeners.clear();
  }

  /**
   * Adds a listener to the queue set, fed by the queue callback decoded in the constructor.
   */
  @Override
  public void addQueueStatusListener(QueueStatusListener listener) {
    mQueueStatusListeners.add(listener);
  }

  @Override
  public void removeQueueStatusListener(QueueStatusListener listener) {
    mQueueStatusListeners.remove(listener);
  }

  @Override
  public void removeAllQueueStatusListeners() {
    mQueueStatusListeners.clear();
  }

  /**
   * Returns 0 for an invalid context and the holder's starting 0 when the read fails.
   */
  @Override
  public int getParentalRating() {
    if (!checkValid())
      return 0;

    tm_int32_class_j parentalRating = new tm_int32_class_j(0);
    check(tm_dmr_cp_j.tm_dmrcp_get_parental_rating_jni(mContext, parentalRating));

    return parentalRating.Value;
  }

  /**
   * Asks the native layer to report known devices again; it runs without a checkValid() test.
   */
  @Override
  public void fireKnownDevices() {
    tm_dmr_cp_j.tm_dmrcp_fire_known_devices_jni(mContext);
  }

  /**
   * Sends the ioctl with "false" as the fallback string. Boolean.parseBoolean turns anything but a
   * case-insensitive "true" into false.
   */
  @Override
  public boolean isQueueControlled() {
    if (!checkValid()) {
      return false;
    }

    String result = ioCtl("DMRIsQueueIsActive", "false");
    return result != null ? Boolean.parseBoolean(result) : false;
  }

  /**
   * Builds the command "DMRPreloadNotifications", two spaces, then "enable" or "disable", plus "
   * global" when proxy is true; enable with proxy gives "DMRPreloadNotifications  enable global".
   * The reply is parsed as in isQueueControlled.
   */
  @Override
  public boolean enablePreloadNotifications(boolean proxy, boolean enable) {
    if (!checkValid()) {
      return false;
    }

    StringBuilder ioCtl = new StringBuilder();
    ioCtl.append("DMRPreloadNotifications");
    ioCtl.append(" ");
    ioCtl.append(" ");
    ioCtl.append(enable ? "enable" : "disable");
    if (proxy) {
      ioCtl.append(" global");
    }

    String result = ioCtl(ioCtl.toString(), "false");
    return result != null ? Boolean.parseBoolean(result) : false;
  }

  @Override
  public boolean resetAudiobookPosition() {
    if (!checkValid()) {
      return false;
    }

    return check(tm_dmr_cp_j.tm_dmrcp_reset_audiobook_position_jni(mContext));
  }

  @Override
  public AsyncOperation resetAudiobookPositionAsync(AsyncListener<?> listener,
      long timeoutMillis) {
    if (!checkValid()) {
      return null;
    }

    AsyncHandler.NullHandler handler = new AsyncHandler.NullHandler(listener);
    boolean success = check(tm_dmr_cp_j.tm_dmrcp_reset_audiobook_position_async_jni(mContext, handler, AsyncHandler.toInt(timeoutMillis), handler.getIdHolder()));
    if (!success) {
      handler.release();
    }
    
    return success ? handler.wrap() : null;
  }

  /**
   * Builds the launch command: no suffix when the wait flag is false, " waitdmr=N" for a positive
   * wait time and bare " waitdmr" for zero or negative. Example: true with 15 appends "
   * waitdmr=15".
   */
  @Override
  public boolean activateDialDeviceRenderer(boolean waitForTwonky, int waitTimeSeconds) {
    if (!checkValid()) {
      return false;
    }

    StringBuilder ioctl = new StringBuilder();
    ioctl.append("DMRLaunchTwonky");

    if (waitForTwonky) {
      if (waitTimeSeconds > 0) {
        ioctl.append(" waitdmr=");
        ioctl.append(waitTimeSeconds);
      } else {
        ioctl.append(" waitdmr");
      }
    }
    return ioCtl(ioctl.toString());
  }

  /**
   * Sends a reload ioctl with no arguments and returns the helper's success flag.
   */
  @Override
  public boolean reloadHasTwonkyInfo() {
    if (!checkValid()) {
      return false;
    }

    return ioCtl("DMRReloadHasTwonky");
  }

  /**
   * Formats the bound as "WxH" under Locale.US so the digits stay ASCII whatever the default
   * locale: 640 and 480 give "640x480". mode.getCode() supplies the native scale mode.
   */
  @Override
  public String getScaledImageUrl(int maxXResolution, int maxYResolution, ImageScaleMode mode) {
    if (!checkValid()) {
      return null;
    }

    String resolution = String.format(Locale.US, "%dx%d", maxXResolution, maxYResolution);

    tm_string_class_j outUrl = new tm_string_class_j(null);

    boolean result = check(tm_dmr_cp_j.tm_dmrcp_get_scaled_image_url_jni(mContext, resolution, mode.getCode(), outUrl));
    // && binds tighter than ||, so this reads as failure or a non-null empty URL; either case
    // returns null.
    if (!result || outUrl.Value != null && outUrl.Value.length() == 0) {
      outUrl.Value = null;
    }

    return outUrl.Value;
  }

  /**
   * Queue-item counterpart of getScaledImageUrl, with the same formatting and null rules.
   */
  @Override
  public String getQueueScaledImageUrl(int maxXResolution, int maxYResolution, ImageScaleMode mode) {
    if (!checkValid()) {
      return null;
    }

    String resolution = String.format(Locale.US, "%dx%d", maxXResolution, maxYResolution);

    tm_string_class_j outUrl = new tm_string_class_j(null);

    boolean result = check(tm_dmr_cp_j.tm_dmrcp_queue_get_scaled_image_url_jni(mContext, resolution, mode.getCode(), outUrl));
    if (!result || outUrl.Value != null && outUrl.Value.length() == 0) {
      outUrl.Value = null;
    }

    return outUrl.Value;
  }

  /*
   * the statusstring to enum value
   */
  enum RendererChange {

    /**
     * Each constant carries the exact metaData string that the status callback matches. NO_CHANGE
     * holds the empty string, so empty metaData also takes the state path.
     */
    NO_CHANGE(""),
    METADATA_CHANGED("DmrChangedMetadata"),
    AVAILABLE_ACTIONS_CHANGED("DmrChangedActions"),
    VOLUME_CHANGED("DmrChangedVolume"),
    MUTE_CHANGED("DmrChangedMute"),
    STATUS_CHANGED("DmrChangedState"),
    ERROR_STATUS_CHANGED("DmrChangedStatus"),
    DURATION_CHANGED("DmrChangedDuration"),
    LOUDNESS_CHANGED("DmrChangedLoudness"),
    CONTRAST_CHANGED("DmrChangedContrast"),
    BRIGHTNESS_CHANGED("DmrChangedBrightness"),
    PARENTAL_RATING_CHANGED("DmrChangedParentalRating"),
    PLAY_SPEED_CHANGED("DmrChangedPlaySpeed");

    /**
     * Lookup from string code to constant, filled once below. Codes must stay unique, or a later
     * constant would overwrite an earlier entry.
     */
    private static Map<String, RendererChange> sMap = new HashMap<String, RendererChange>();

    static {
      // Runs after the constants and sMap exist, since static initializers run in source order.
      for (RendererChange change : RendererChange.values()) {
        sMap.put(change.getStringCode(), change);
      }
    }

    private String mString;

    RendererChange(String s) {
      mString = s;
    }

    String getStringCode() {
      return mString;
    }

    /**
     * Null and unmatched strings both yield NO_CHANGE, because HashMap returns null for them:
     * "DmrChangedFoo" gives NO_CHANGE.
     */
    static RendererChange getRendererChange(String s) {
      RendererChange mChange = sMap.get(s);

      if (mChange == null) {
        mChange = RendererChange.NO_CHANGE;
      }

      return mChange;
    }
  }
}
