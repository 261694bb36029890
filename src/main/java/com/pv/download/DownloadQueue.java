package com.pv.download;

import android.content.SharedPreferences;

import com.pv.download.dtcpmove.DtcpMoveDownloadItem;
import com.pv.download.http.HttpDownloadItem;
import com.pv.util.Log;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Manages a list of download items
 * 
 * this class is not thread safe. the appropriate lock must be held while
 * accessing the download queues
 */

public class DownloadQueue implements Iterable<AnyDownloadItem> {

  private static final String TAG = "DownloadQueue";

  private DownloadManager downloadManager;
  private int id;
  private List<AnyDownloadItem> items = new ArrayList<AnyDownloadItem>();

  private final static String KEY_ID = "id";
  private final static String KEY_COUNT = "items";
  private final static String KEY_ITEM = "item-";

  protected DownloadQueue(DownloadManager downloadManager, int id) {
    this.downloadManager = downloadManager;
    this.id = id;
  }

  protected void load(SharedPreferences preferencess, String prefix) {

    // Throws when the stored id under this prefix differs from this queue's id, including when no
    // id is stored (-1).
    if (preferencess.getInt(prefix + KEY_ID, -1) != id)
      throw new IllegalArgumentException("invalid queue id");

    int n = preferencess.getInt(prefix + KEY_COUNT, 0);

    for (int i = 0; i < n; i++) {
      String key = prefix + KEY_ITEM + i;

      AnyDownloadItem item = readDownloadItem(preferencess, key);
      if (item != null)
        items.add(item);
    }
  }

  private AnyDownloadItem readDownloadItem(SharedPreferences preferences, String key) {
    AnyDownloadItem item = null;
    // Type 2 builds a DtcpMove item. Type 1, any other value and a missing key all build an Http
    // item.
    int downloadType = preferences.getInt(key + "downloadType", -1);

    if (downloadType == AnyDownloadItem.DOWNLOAD_DTCP_MOVE) {
      item = new DtcpMoveDownloadItem(downloadManager, this, preferences, key);
    } else if (downloadType == AnyDownloadItem.DOWNLOAD_HTTP) {
      item = new HttpDownloadItem(downloadManager, this, preferences, key);
    } else { // missing or unknown downloadType: fall back to a Http download item
      item = new HttpDownloadItem(downloadManager, this, preferences, key);
    }

    // A completed item whose file is gone is dropped during load.
    if (item.isCompleted() && !item.targetFileExists()) {
      item = null;
    }

    return item;
  }

  protected void save(SharedPreferences.Editor editor, String prefix) {

    editor.putInt(prefix + KEY_ID, id);
    int n = items.size();
    // This local shadows the field, hence this.items in the loop.
    int items = 0;
    for (int i = 0; i < n; i++) {
      String key = prefix + KEY_ITEM + items;
      if (saveDownloadItem(this.items.get(i), editor, key)) {
        items++;
      }
    }
    editor.putInt(prefix + KEY_COUNT, items);
  }

  private boolean saveDownloadItem(AnyDownloadItem item, SharedPreferences.Editor editor, String key) {
    if (item == null)
      return false;

    // The type is written only for local items. Other items load back as Http items through the
    // fallback for a missing type.
    if (item.isLocal()) {
      editor.putInt(key + "downloadType", item.getDownloadType());
    }

    return item.save(editor, key);
  }

  /**
   * gets the id associated with the queue
   */

  public int getId() {
    return id;
  }

  /**
   * adds a item to the queue
   */
  protected void addItem(AnyDownloadItem item) {

    synchronized (downloadManager) {
      DownloadQueue queue = item.getQueue();
      // An item in another queue is moved out first. An item already in this queue is not removed,
      // so adding it again lists it twice. addItemInFront removes it even from this queue, so
      // there it moves to the front.
      if (queue != null && queue != this) {
        queue.removeItem(item);
      }

      item.setQueue(this);
      items.add(item);
    }
  }

  /**
   * adds a item to the queue in front of any currently queued items
   */
  protected void addItemInFront(AnyDownloadItem item) {

    synchronized (downloadManager) {
      DownloadQueue queue = item.getQueue();
      if (queue != null) {
        queue.removeItem(item);
      }

      item.setQueue(this);
      items.add(0, item);
    }
  }

  protected void removeItem(AnyDownloadItem item) {
    synchronized (downloadManager) {
      // Only an item owned by this queue is removed; otherwise nothing changes beyond the log.
      if (item.getQueue() == this) {
        items.remove(item);
        item.setQueue(null);
      } else
        Log.e(TAG, "!!! error: removing unknown item from queue!");

    }
  }

  /**
   * removes the front item from the queue
   */

  protected AnyDownloadItem dequeue() {
    synchronized (downloadManager) {
      // An empty queue is only logged here; items.remove(0) then throws IndexOutOfBoundsException.
      if (items.isEmpty())
        Log.e(TAG, "!!! dequeue called but queue is empty");

      AnyDownloadItem item = items.remove(0);
      item.setQueue(null);
      return item;
    }
  }

  /**
   * Matches by unique key, not identity, and takes no lock, so the caller must hold the manager
   * lock.
   */
  protected AnyDownloadItem getFirstItem(AnyDownloadItem item) {
    String key = item.getUniqueKey();

    for (AnyDownloadItem i : items) {
      if (i.getUniqueKey().equals(key))
        return i;
    }
    return null;
  }

  protected AnyDownloadItem getFirstItem(String key) {

    for (AnyDownloadItem i : items) {
      if (i.getUniqueKey().equals(key))
        return i;
    }
    return null;
  }

  /**
   * returns true if a item with the same key exists in the queue
   */

  public boolean hasItem(AnyDownloadItem item) {

    synchronized (downloadManager) {

      String key = item.getUniqueKey();
      for (AnyDownloadItem i : items) {
        if (i.getUniqueKey().equals(key))
          return true;
      }
    }
    return false;
  }

  /**
   * returns the number of items in the queue
   */
  public int count() {

    synchronized (downloadManager) {
      return items.size();
    }
  }

  /**
   * returns the item at the specified queue index
   */
  public AnyDownloadItem getItemAt(int index) {
    synchronized (downloadManager) {
      if (index < 0 || index >= items.size()) {
        Log.w(TAG, "warning: invalid queue position used. returning nil");
        return null;
      }
      return items.get(index);
    }
  }

  /**
   * returns the number of local items in the queue
   */

  public int localCount() {
    synchronized (downloadManager) {

      int n = 0;

      for (AnyDownloadItem item : items) {
        if (!item.isLocal())
          continue;

        n++;
      }
      return n;
    }
  }

  /**
   * returns the local item at the specified queue index
   */

  public AnyDownloadItem getLocalItemAt(int index) {

    synchronized (downloadManager) {
      AnyDownloadItem item = null;

      if (index < 0 || index >= localCount()) {
        Log.w(TAG, "warning: invalid queue position used. returning nil");
        return null;
      }

      int i = 0;
      int pos = index;
      // every non-local item moves the target position one further
      for (AnyDownloadItem it : items) {
        if (pos == i)
          item = items.get(pos);

        if (!it.isLocal())
          pos++;

        i++;
      }
      return item;
    }
  }

  /**
   * empties the download queue
   */

  protected int clear(boolean deleteFiles) {

    synchronized (downloadManager) {
      int n = items.size();

      if (n == 0)
        return 0;

      // Queue 3 leaves its items untouched unless deleteFiles is set, and fires no per-item
      // events. Its list is still emptied.
      if (id != 3 || deleteFiles) {
        for (AnyDownloadItem i : items) {
          i.removeItem(deleteFiles);
          i.setQueue(null);

          downloadManager.fireEvent(i, 7, null);
        }
      }

      items.clear();
      downloadManager.fireQueuesUpdated();

      // Only queue 0 restarts processing after a clear.
      if (id == 0)
        downloadManager.processQueue(true);

      return n;
    }
  }

  protected AnyDownloadItem lastItem() {
    // Takes no lock and throws IndexOutOfBoundsException on an empty queue.
    return items.get(items.size() - 1);
  }

  /**
   * looks for and returns a item which downloaded to the specified file
   */

  protected AnyDownloadItem findItemWithFile(File file) {
    for (AnyDownloadItem item : items) {
      if (item.downloadedFile(file))
        return item;
    }
    return null;
  }


  @Override
  public Iterator<AnyDownloadItem> iterator() {
    // The iterator is unlocked. Callers must hold the manager lock, and changing the list while
    // iterating throws ConcurrentModificationException.
    return items.iterator();
  }

  public ArrayList<AnyDownloadItem> findItemsWithURL(URI url, ArrayList<AnyDownloadItem> result) {
    // Only Http items are matched. Matches are appended to the given list, or to a new one when it
    // is null.
    if (result == null)
      result = new ArrayList<AnyDownloadItem>();

    synchronized (downloadManager) {
      for (AnyDownloadItem item : items) {
        if (item == null || !(item instanceof HttpDownloadItem)) {
          continue;
        }
        URI itemURL = ((HttpDownloadItem) item).getContentLocation();

        if (itemURL != null && itemURL.equals(url)) {
          result.add(item);
        }
      }
    }

    return result;
  }

  /**
   * Search for Items with Bookmark string matching the passed bookmark string.
   * 
   * @param bookmark
   *          the bookmark string to be searched for
   * @param result
   *          the result list to be populated
   * 
   * @return the list with all the modifications reflected.
   */
  public ArrayList<AnyDownloadItem> findItemsWithBookmark(String bookmark, ArrayList<AnyDownloadItem> result) {

    if (result == null)
      result = new ArrayList<AnyDownloadItem>();

    synchronized (downloadManager) {
      for (AnyDownloadItem item : items) {

        if (item != null && item.getBookmark() != null && item.getBookmark().equals(bookmark)) {
          result.add(item);
        }
      }
    }
    return result;
  }

  /**
   * Search for DtcpMoveDownloadItems matching the objectid.
   * 
   * @param objectId
   *          the objectId string to be searched for
   * @param result
   *          the result list to be populated
   * 
   * @return the list with all the modifications reflected.
   */
  public ArrayList<DtcpMoveDownloadItem> findItemsWithObjectId(String objectId,
      ArrayList<DtcpMoveDownloadItem> result) {

    if (result == null)
      result = new ArrayList<DtcpMoveDownloadItem>();

    synchronized (downloadManager) {
      for (AnyDownloadItem item : items) {
        if (item == null || !(item instanceof DtcpMoveDownloadItem))
          continue;

        DtcpMoveDownloadItem doItem = (DtcpMoveDownloadItem) item;

        if (doItem.getObjectId() != null && doItem.getObjectId().equals(objectId))
          result.add(doItem);
      }
    }
    return result;
  }

  /**
   * Gets the index of the item that matches 'item'
   * 
   * @param item
   *          Item to get the index of
   * @return index of item within the queue
   */
  public int indexOf(AnyDownloadItem item) {
    synchronized (downloadManager) {
      return items.indexOf(item);
    }
  }

  /**
   * removes all items whose target file no longer exists from the queue.
   */
  public void syncItems() {

    synchronized (downloadManager) {
      boolean changed = false;

      if (items != null) {
        // Iterates over a copy so that removing from items does not disturb the loop. A single
        // queues-updated event is fired, and only if something was removed.
        ArrayList<AnyDownloadItem> itemsCopy = new ArrayList<AnyDownloadItem>(items);

        for (AnyDownloadItem item : itemsCopy) {

          if (item == null)
            continue;

          if (!item.targetFileExists()) {
            items.remove(item);
            changed = true;
          }
        }
      }

      if (changed)
        downloadManager.fireQueuesUpdated();
    }
  }

  /**
   * new items are added to the queue for all existing complete files in the
   * folder if a item with the same file doesn't already exist.
   */

  public void syncCompletedItemsInFolder(File base, boolean isDtcpEnabled) {

    if (base == null || !base.exists() || !base.isDirectory())
      return;

    // listFiles returns null on an I/O error.
    File[] files = base.listFiles();
    if (files == null || files.length == 0)
      return;

    for (int i = 0; i < files.length; i++) {
      if (!files[i].exists())
        continue;

      // if there is already an item for the file, don't create one!

      AnyDownloadItem item = findItemWithFile(files[i]);
      if (item != null)
        continue;

      // With DTCP enabled, every non-partial file becomes a DtcpMove item, without any media-type
      // check. Otherwise only non-partial files with a known media extension become Http items.
      if (isDtcpEnabled && !DtcpMoveDownloadItem.isPartialDownloadFile(files[i])) {
        item = new DtcpMoveDownloadItem(downloadManager, this, files[i]);
      } else if (!HttpDownloadItem.isPartialDownloadFile(files[i]) && MimeType.checkForMedia(files[i].getPath()) != null) {
        item = new HttpDownloadItem(downloadManager, this, files[i]);
      } else {
        continue;
      }
      // addItem takes the lock per file; the scan and findItemWithFile run unlocked.
      this.addItem(item);
    }
  }
}
