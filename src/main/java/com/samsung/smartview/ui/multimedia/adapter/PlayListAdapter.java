/*
 * Backs the playlist screen's list of queue items. It keeps the committed queue in items and an
 * editable copy in tempItems, with selectedItems holding one flag per tempItems position. getCount
 * and getItem read items in normal mode and tempItems in every other selection mode. An edit
 * session runs addItemInTempList, then onDrop, setSelection and deleteItemsTemporarily on the
 * copy, then updatePlaylist, which commits the copy and moves the data queue's index and
 * now-playing item. getView binds each row, taking its thumbnail from a memory cache, Picasso,
 * album art or an asynchronous video thumbnail request that fills the shared coverArtMap.
 */
package com.samsung.smartview.ui.multimedia.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.smartview.multimedia.MultiMediaService;
import com.samsung.smartview.multimedia.model.Album;
import com.samsung.smartview.multimedia.model.Media;
import com.samsung.smartview.multimedia.model.Music;
import com.samsung.smartview.multimedia.model.util.MediaType;
import com.samsung.smartview.multimedia.model.util.MusicUtil;
import com.samsung.smartview.multimedia.queue.model.QueueItem;
import com.samsung.smartview.service.twonky.TwonkyService;
import com.samsung.smartview.ui.multimedia.controller.MultiMediaController;
import com.samsung.smartview.ui.multimedia.controller.dragndrop.QueueListRemoveListener;
import com.samsung.smartview.ui.multimedia.controller.queue.MultiMediaDataQueue;
import com.samsung.smartview.ui.multimedia.ui.SelectionMode;
import com.samsung.smartview.ui.playlist.PlayListActivity;
import com.samsung.smartview.ui.playlist.PlayListController;
import com.samsung.smartview.ui.playlist.PlayListUi;
import com.samsung.smartview.util.CompatibilityUtils;
import com.samsung.smartview.util.MediaUtils;
import com.samsung.smartview.util.ResourceUtils;
import com.samsung.smartview.volley.FileLoadingService;
import com.samsung.smartview.volley.local.error.LoadingError;
import com.samsung.smartview.volley.local.request.LocalVideoThumbByIdRequest;
import com.samsung.smartview.volley.local.response.Response;
import com.samsung.smartviewad.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * The list positions it serves depend on the current selection mode of the PlayListUi, so the mode
 * must be set before the list asks for rows.
 */
public class PlayListAdapter extends ArrayAdapter<QueueItem> implements QueueListRemoveListener {
    private static final String CLASS_NAME = PlayListAdapter.class.getName();

    private static final Logger logger = Logger.getLogger(CLASS_NAME);

    /**
     * Returned by getItemId when the position is out of range or getItem finds no item there.
     */
    private static final int INVALID_ID = -1;

    /**
     * Title text size in dip for the now-playing row on tablets.
     */
    private static final int SELECTED_ITEM_TITLE_TEXT_SIZE = 18;

    /**
     * Title text size in dip for all other rows on tablets.
     */
    private static final int NORMAL_ITEM_TITLE_TEXT_SIZE = 17;

    /**
     * Size passed to Picasso's resize for photo and album-art thumbnails. On phones THUMB_HEIGHT
     * uses the _h dimension; otherwise both values use the _w dimension.
     */
    public static final int THUMB_WIDTH =
            CompatibilityUtils.isPhone() ? ResourceUtils.getDimension(R.dimen.dimen_71dp_w) :
                    ResourceUtils.getDimension(R.dimen.dimen_71dp_w);

    public static final int THUMB_HEIGHT =
            CompatibilityUtils.isPhone() ? ResourceUtils.getDimension(R.dimen.dimen_71dp_h) :
                    ResourceUtils.getDimension(R.dimen.dimen_71dp_w);

    /**
     * Maps each queue item to its media id parsed as a long, which getItemId returns as the row
     * id. Filled by mapItemsWithTds and add, and cleared and rebuilt in onRemove. Long.parseLong
     * throws NumberFormatException if a media id is not numeric.
     */
    private final Map<QueueItem, Long> idMap = new HashMap<>();

    /**
     * Context provider.
     */
    private Activity activity;

    /**
     * The same list object passed to super, so the ArrayAdapter base and this class share it. It
     * also serves as the lock for most list operations.
     */
    private final List<QueueItem> items;

    /**
     * Working copy used outside normal mode. addItemInTempList fills it, and addItemInMainList
     * writes it back into items.
     */
    private List<QueueItem> tempItems;

    /**
     * Set from outside through setNowPlaying. In normal mode its row is highlighted, and
     * updatePlaylist uses it to decide what plays after an edit.
     */
    private QueueItem nowPlaying;

    /**
     * Media thumbnail for <tt>Music</tt>.
     */
    private final Drawable musicThumb;

    /**
     * Media thumbnail for <tt>Photo</tt>.
     */
    private final Drawable photoThumb;
    
    /**
     * Loading service.
     */
    private FileLoadingService loadingService;

    /**
     * Cover art map to store image for <tt>Video</tt>.
     */
    private HashMap<String, Bitmap> coverArtMap;

    /**
     * List of Album art.
     */
    private Map<String, Album> musicAlbumArtMap;

    /**
     * UI reference for dynamic updates.
     */
    private PlayListUi ui;

    /**
     * Set by onDrop so that updatePlaylist commits a reorder even when no item was deleted.
     * updatePlaylist clears it again.
     */
    private boolean isItemReordered = false;

    /**
     * Icon shown on a checked row. The phone and tablet layouts use different drawables.
     */
    private int checkedDrawableId = CompatibilityUtils.isPhone() ? R.drawable.sv_cm_multi_sel_03 : R.drawable.sv_full_list_multi_ic_sel;

    private int uncheckedDrawableId = CompatibilityUtils.isPhone() ? R.drawable.sv_cm_multi_unsel_03_w : R.drawable.sv_full_list_multi_ic_nor;

    /**
     * Flag i belongs to tempItems position i. onDrop swaps and deleteItemsTemporarily removes
     * flags and items together to keep the two lists aligned.
     */
    private List<Boolean> selectedItems;

    /**
     * Caches a row's child views. path records which media path the row was last bound to, so
     * getView can skip rebinding and a late thumbnail callback can tell the row was recycled.
     */
    public final class ViewHolder {

        private String path;

        private TextView title;

        private TextView summary;

        private View dummy;

        private View dummyCover;

        private RelativeLayout nowPlayingProgress;

        private ProgressBar progressBar;

        private ImageView select;

        private ImageView mediaType;

        private ImageView coverArt;

        private ImageView drag;

        private RelativeLayout item;
        
        private View opacity;
    }

    /**
     * The activity must be a PlayListActivity, because the cast to it gets the UI. Any other
     * activity throws ClassCastException. The list passed in is kept by reference, not copied.
     */
    public PlayListAdapter(Activity activity, int textViewResourceId, List<QueueItem> objects, HashMap<String, Bitmap> coverArtMap) {
        super(activity, textViewResourceId, objects);
        this.loadingService = (FileLoadingService) activity.getApplication()
                .getSystemService("com.samsung.companion.FILE_LOADING_SERVICE");
        this.activity = activity;
        ui = ((PlayListActivity)activity).getController().getUI();
        this.items = objects;
        tempItems = new ArrayList<QueueItem>();
        musicThumb = ResourceUtils.getDrawable(R.drawable.sv_multi_nocontent_m01);
        photoThumb = ResourceUtils.getDrawable(R.drawable.sv_multi_nocontent_p01);
        // Must run after items is assigned, because it walks that list.
        mapItemsWithTds();
        this.coverArtMap = coverArtMap;
        // Album art is read once here from the content resolver. Albums added later are not in the
        // map, and their tracks fall back to musicThumb.
        musicAlbumArtMap = MusicUtil.getMapWithMusicAlbums(activity.getContentResolver());
        // Starts with one false flag per committed item.
        selectedItems = new ArrayList<>(Collections.nCopies(items.size(), Boolean.FALSE));
    }
    
    /**
     * Snapshots the committed list into the working copy and clears every flag. Call it before
     * leaving normal mode, or getCount and getItem will read a stale or empty copy.
     */
    public void addItemInTempList() {
        tempItems.clear();
        tempItems.addAll(items);
        selectedItems = new ArrayList<>(Collections.nCopies(tempItems.size(), Boolean.FALSE));
    }
    
    /**
     * Refills items in place rather than replacing it, so the ArrayAdapter base and every holder
     * of the reference see the new contents.
     */
    public void addItemInMainList() {
        items.clear();
        items.addAll(tempItems);
    }

    /**
     * Two entries match when both add date and media id are equal. The same media added at two
     * different times therefore counts as two entries.
     */
    private boolean isPresent(QueueItem item) {
        boolean present = false;
        for (QueueItem qi : items) {
            if (qi.getAddDate().equals(item.getAddDate()) && qi.getMedia().getId().equals(item.getMedia().getId())) {
                present = true;
                break;
            }
        }
        return present;
    }

    @Override
    public int getCount() {
        // In normal mode the count is taken from items; in any other mode it comes from tempItems.
        int count = 0;
        if (ui.getSelectionMode() == SelectionMode.NORMAL_MODE) {
            synchronized (items) {
                count = items.size();
            }
        } else {
            synchronized (tempItems) {
                count = tempItems.size();
            }
        }
        return count;
    }

    @Override
    public boolean isEmpty() {
        synchronized (items) {
            return items.isEmpty();
        }
    }

    @Override
    public QueueItem getItem(int position) {
        QueueItem item = null;
        if (ui.getSelectionMode() == SelectionMode.NORMAL_MODE) {
            synchronized (items) {
                if (!items.isEmpty() && position < items.size()) {
                    item = items.get(position);
                }
            }
        } else {
            synchronized (tempItems) {
                if (!tempItems.isEmpty() && position < tempItems.size()) {
                    item = tempItems.get(position);
                }
            }
        }
        return item;
    }

    /**
     * Duplicates by isPresent are ignored. After each insert the list is re-sorted by QueueItem's
     * natural order, so the new item's position can differ from the end.
     */
    @Override
    public void add(QueueItem item) {
        synchronized (items) {
            if (!isPresent(item)) {
                items.add(item);
                idMap.put(item, Long.parseLong(item.getMedia().getId()));
                Collections.sort(items);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Records the parsed media id of every current item. It does not remove entries for items that
     * are no longer in the list.
     */
    public void mapItemsWithTds() {
        for (QueueItem queueItem : items) {
            idMap.put(queueItem, Long.parseLong(queueItem.getMedia().getId()));
        }
    }

    /**
     * Delegates to the collection overload, so each item goes through add.
     */
    @Override
    public void addAll(QueueItem... items) {
        synchronized (items) {
            addAll(Arrays.asList(items));
        }
    }

    /**
     * Each item goes through add, so duplicates are skipped and the list is sorted and notified
     * once per added item.
     */
    @Override
    public void addAll(Collection<? extends QueueItem> collection) {
        synchronized (items) {
            for (QueueItem item : collection) {
                add(item);
            }
        }
    }

    /**
     * Matches with QueueItem.equals, unlike the id and add-time overload below. The list is
     * re-sorted and redrawn even if nothing was removed.
     */
    @Override
    public void remove(QueueItem object) {
        synchronized (items) {
            items.remove(object);
            Collections.sort(items);
            notifyDataSetChanged();
        }
    }

    /**
     * Uses the same id plus add-date key as isPresent. If no entry matches, nothing is re-sorted
     * or notified.
     */
    public void remove(String itemId, String itemAddTime) {
        synchronized (items) {
            QueueItem itemForRemoving = null;
            for (QueueItem item : items) {
                if (item.getAddDate().equals(itemAddTime) && item.getMedia().getId().equals(itemId)) {
                    itemForRemoving = item;
                    break;
                }
            }
            if (itemForRemoving != null) {
                items.remove(itemForRemoving);
                Collections.sort(items);
                notifyDataSetChanged();
            }
        }
    }

    public boolean containsItem(QueueItem item) {
        synchronized (items) {
            return items.contains(item);
        }
    }

    /**
     * Returns null for an empty list, a null argument or no match. Matching uses media id and add
     * date.
     */
    public QueueItem findItem(String itemId, String itemAddTime) {
        synchronized (items) {
            QueueItem result = null;
            if (!items.isEmpty() && itemId != null && itemAddTime != null) {
                for (QueueItem item : items) {
                    if (item.getMedia().getId().equals(itemId) && item.getAddDate().equals(itemAddTime)) {
                        result = item;
                        break;
                    }
                }
            }
            return result;
        }
    }

    @Override
    public void clear() {
        synchronized (items) {
            items.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Two queue entries for the same media return the same id, because the id is the media id. The
     * range check uses the size of idMap, not the size of the list for the current mode.
     */
    @Override
    public long getItemId(int position) {
        long id = INVALID_ID;
        synchronized (items) {
            if (position >= 0 && position < idMap.size()) {
                QueueItem item = getItem(position);
                if (item != null) {
                    id = idMap.get(item);
                }
            }
            return id;
        }
    }

    /**
     * Ids are reported as stable only on API levels up to KITKAT_WATCH (20).
     */
    @Override
    public boolean hasStableIds() {
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH;
    }

    /**
     * A recycled convertView already carries its ViewHolder as its tag. Only a new view is
     * inflated and has its children looked up.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        View view = convertView;
        if (view == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.playlist_item, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) view.findViewById(R.id.tv_title);
            holder.summary = (TextView) view.findViewById(R.id.tv_summary);
            holder.coverArt = (ImageView) view.findViewById(R.id.iv_coverart);
            holder.drag = (ImageView) view.findViewById(R.id.iv_drag);
            holder.mediaType = (ImageView) view.findViewById(R.id.iv_media_type);
            holder.nowPlayingProgress = (RelativeLayout) view.findViewById(R.id.rl_now_playing_progress);
            holder.item = (RelativeLayout) view.findViewById(R.id.rl_playlist_item);
            holder.select = (ImageView) view.findViewById(R.id.iv_select);
            holder.progressBar = (ProgressBar) view.findViewById(R.id.progress);
            holder.dummy = view.findViewById(R.id.view_unsupported);
            holder.dummyCover = view.findViewById(R.id.iv_unsupported);
            holder.opacity = view.findViewById(R.id.iv_opacity);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final Media item = getItem(position).getMedia();

        // Text and thumbnail are rebound only when the row shows a different media path.
        // Visibility and styling below are applied on every call, because the selection mode or
        // now-playing item can change without the row's media changing.
        if (holder.path == null || !holder.path.equals(item.getPath())) {
            holder.path = item.getPath();
            // The summary shows the file size. Long.parseLong requires getSize to return a numeric
            // string.
            if (item.getType() == MediaType.IMAGE) {
                holder.title.setText(item.getName());
                holder.mediaType.setImageDrawable(activity.getResources().getDrawable(R.drawable.sv_full_list_ic_02_p));
                holder.summary.setText(MediaUtils.humanReadableByteCount(Long.parseLong(item.getSize()), false));
                // Photos are looked up in the memory cache by file path. Music uses the album id
                // as the cache key instead.
                Bitmap bitmap = MediaUtils.getBitmapFromMemoryCache(getItem(position).getMedia().getPath());
                if (bitmap != null) {
                    holder.coverArt.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    holder.coverArt.setImageBitmap(bitmap);
                } else {
                    // On a cache miss Picasso loads the file itself. It shows photoThumb until the
                    // load finishes, then resizes and center-crops to the thumb size.
                    Picasso.with(activity).load(new File(item.getPath())).placeholder(photoThumb).resize(THUMB_WIDTH, THUMB_HEIGHT)
                            .centerCrop().into(holder.coverArt);
                }
            } else if (item.getType() == MediaType.AUDIO) {
                holder.title.setText(((Music) item).getTitle());
                holder.mediaType.setImageDrawable(activity.getResources().getDrawable(R.drawable.sv_full_list_ic_02_m));
                holder.summary.setText(((Music) item).getArtist());
                String albumId = ((Music) item).getAlbumId();
                Album album = musicAlbumArtMap.get(albumId);
                // Art is tried only when the album is known and has a non-empty art path.
                // Otherwise the generic music thumbnail is shown.
                if (album != null && album.getArt() != null && !album.getArt().isEmpty()) {
                    Bitmap bitmap = MediaUtils.getBitmapFromMemoryCache(albumId);
                    if (bitmap != null) {
                        holder.coverArt.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        holder.coverArt.setImageBitmap(bitmap);
                    } else {
                        Picasso.with(activity).load(new File(album.getArt())).placeholder(musicThumb).resize(THUMB_WIDTH, THUMB_HEIGHT)
                                .centerCrop().into(holder.coverArt);
                    }
                } else {
                    holder.coverArt.setImageDrawable(musicThumb);
                }
            } else {
                // Every type other than image and audio is drawn as a video.
                holder.title.setText(item.getName());
                holder.mediaType.setImageDrawable(activity.getResources().getDrawable(R.drawable.sv_full_list_ic_02_v));
                holder.summary.setText(MediaUtils.humanReadableByteCount(Long.parseLong(item.getSize()), false));
                // A path whose thumbnail request is still pending maps to null, so it counts as
                // missing here as well.
                Bitmap bitmap = coverArtMap.get(getItem(position).getMedia().getPath());
                if (bitmap != null) {
                    holder.coverArt.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    holder.coverArt.setImageBitmap(bitmap);
                } else {
                    holder.coverArt.setImageDrawable(activity.getResources().getDrawable(R.drawable.sv_multi_nocontent_v01));
                    // Shows the stock video drawable now and starts an asynchronous thumbnail load
                    // for this row.
                    loadImage(holder, position);
                }
            }
        }
        // The unsupported icon replaces the type icon chosen above, for every media type.
        if (MediaUtils.isUnsupportedContent(getItem(position))) {
            holder.mediaType.setImageDrawable(activity.getResources().getDrawable(R.drawable.sv_full_list_ic_02_un));
        }
        // In normal mode the now-playing row shows the progress view in place of the type icon.
        // Drag handles, checkboxes and the opacity overlay are hidden, and unsupported items show
        // their placeholder views.
        if (ui.getSelectionMode() == SelectionMode.NORMAL_MODE) {
            if (nowPlaying != null && item.equals(nowPlaying.getMedia())) {
                holder.nowPlayingProgress.setVisibility(View.VISIBLE);
                holder.mediaType.setVisibility(View.GONE);
            } else {
                holder.mediaType.setVisibility(View.VISIBLE);
                holder.nowPlayingProgress.setVisibility(View.GONE);
            }
            holder.drag.setVisibility(View.GONE);
            holder.select.setVisibility(View.GONE);
            holder.opacity.setVisibility(View.GONE);
            if (MediaUtils.isUnsupportedContent(getItem(position))) {
                holder.dummy.setVisibility(View.VISIBLE);
                holder.dummyCover.setVisibility(View.VISIBLE);
            } else {
                holder.dummy.setVisibility(View.GONE);
                holder.dummyCover.setVisibility(View.GONE);
            }
            holder.progressBar.setVisibility(View.VISIBLE);
        } else if (ui.getSelectionMode() == SelectionMode.MULTI_SELECT_MODE) {
            holder.select.setVisibility(View.VISIBLE);
            holder.opacity.setVisibility(View.VISIBLE);
            holder.select.setImageResource(selectedItems.get(position) ? checkedDrawableId : uncheckedDrawableId);
            holder.nowPlayingProgress.setVisibility(View.GONE);
            holder.mediaType.setVisibility(View.GONE);
            holder.dummy.setVisibility(View.GONE);
            holder.dummyCover.setVisibility(View.GONE);
            holder.drag.setVisibility(View.VISIBLE);
        } else if (ui.getSelectionMode() == SelectionMode.PLAY_LIST_SELECT_ALL_MODE) {
            holder.nowPlayingProgress.setVisibility(View.GONE);
            holder.mediaType.setVisibility(View.GONE);
            holder.drag.setVisibility(View.VISIBLE);
            holder.dummy.setVisibility(View.GONE);
            holder.dummyCover.setVisibility(View.GONE);
            holder.select.setVisibility(View.VISIBLE);
            holder.opacity.setVisibility(View.VISIBLE);
            holder.select.setImageResource(checkedDrawableId);
        }

        // Colours and fonts are set in one of two ways, depending on whether the device is a
        // phone.
        if (CompatibilityUtils.isPhone()) {
            setItemStyleForPhone(holder, item, position);
        } else {
            setItemStyleForTablet(holder, item, position);
        }
        return view;
    }

    /**
     * The row is highlighted only in normal mode and only when its media equals the now-playing
     * media. Every other row gets the light font on a transparent background.
     */
    private void setItemStyleForPhone(ViewHolder holder, Media item, int position) {
        // Update now playing album item
        Typeface typeFace;
        if (ui.getSelectionMode() == SelectionMode.NORMAL_MODE && nowPlaying != null && item.equals(nowPlaying.getMedia())) {
            holder.item.setBackgroundResource(R.drawable.sv_full_list_nowplaying_bg);
            typeFace = ResourceUtils.getRegularTypeFace();
            holder.title.setTextColor(activity.getResources().getColor(R.color.COLOR_2E7ED0));
            holder.title.setTypeface(typeFace);
            holder.summary.setTextColor(activity.getResources().getColor(R.color.COLOR_802E7Ed0));
            holder.summary.setTypeface(typeFace);
        } else {
            holder.item.setBackgroundResource(android.R.color.transparent);
            typeFace = ResourceUtils.getLightTypeFace();
            holder.title.setTextColor(activity.getResources().getColor(R.color.COLOR_BLACK));
            holder.title.setTypeface(typeFace);
            holder.summary.setTextColor(activity.getResources().getColor(R.color.COLOR_99000000));
            holder.summary.setTypeface(typeFace);
        }
    }

    /**
     * Like the phone style, but it also sets the title size. In normal mode it also dims the text
     * of unsupported items.
     */
    private void setItemStyleForTablet(ViewHolder holder, Media item, int position) {
        // Update now playing album item
        Typeface typeFace;
        if (ui.getSelectionMode() == SelectionMode.NORMAL_MODE && nowPlaying != null && item.equals(nowPlaying.getMedia())) {
            holder.item.setBackgroundResource(R.drawable.sv_full_list_nowplaying_bg);
            typeFace = ResourceUtils.getRegularTypeFace();
            holder.title.setTextColor(activity.getResources().getColor(R.color.COLOR_2E7ED0));
            holder.title.setTypeface(typeFace);
            holder.title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, SELECTED_ITEM_TITLE_TEXT_SIZE);
            holder.summary.setTextColor(activity.getResources().getColor(R.color.COLOR_992E7ED0));
            holder.summary.setTypeface(typeFace);
        } else if (ui.getSelectionMode() == SelectionMode.NORMAL_MODE && MediaUtils.isUnsupportedContent(getItem(position))) {
            holder.item.setBackgroundResource(android.R.color.transparent);
            typeFace = ResourceUtils.getLightTypeFace();
            holder.title.setTextColor(activity.getResources().getColor(R.color.COLOR_33000000));
            holder.title.setTypeface(typeFace);
            holder.title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, NORMAL_ITEM_TITLE_TEXT_SIZE);
            holder.summary.setTextColor(activity.getResources().getColor(R.color.COLOR_1A000000));
            holder.summary.setTypeface(typeFace);
        } else {
            holder.item.setBackgroundResource(android.R.color.transparent);
            typeFace = ResourceUtils.getLightTypeFace();
            holder.title.setTextColor(activity.getResources().getColor(R.color.COLOR_BLACK));
            holder.title.setTypeface(typeFace);
            holder.title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, NORMAL_ITEM_TITLE_TEXT_SIZE);
            holder.summary.setTextColor(activity.getResources().getColor(R.color.COLOR_99000000));
            holder.summary.setTypeface(typeFace);
        }
    }

    public QueueItem getNowPlaying() {
        return nowPlaying;
    }

    /**
     * Requests a video thumbnail by its numeric media id. The result is cached under the path even
     * if the row has been recycled meanwhile.
     */
    protected void loadImage(final ViewHolder holder, final int position) {
        // Store dummy value until the actual image gets loaded.
        final String path = getItem(position).getMedia().getPath();
        // A path that is present with a null value marks the request as in flight. getView still
        // treats it as missing.
        coverArtMap.put(path, null);
        LocalVideoThumbByIdRequest request = new LocalVideoThumbByIdRequest(getContext().getContentResolver(), Long
                .parseLong(getItem(position).getMedia().getId()), new Response.Listener<Bitmap>() {

            // This runs later, so the path is captured at request time rather than read from the
            // list. The bitmap is always cached under that path. It is shown only if
            // the holder still displays the same path; a holder recycled for another row keeps its
            // own image.
            @Override
            public void onResponse(Bitmap bitmap) {
                // Update cover art map.
                coverArtMap.put(path, bitmap);
                // Check whether we are still onto the same holder.
                if (path.equals(holder.path)) {
                    holder.coverArt.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    holder.coverArt.setImageBitmap(bitmap);
                }
            }
        }, new Response.ErrorListener() {

            // On failure the map entry stays null, and the row keeps the stock video drawable.
            @Override
            public void onErrorResponse(LoadingError error) {
            }
        });
        // The request is passed with MultiMediaController.CLASS_NAME as its tag.
        loadingService.getLocalLoading().loadVideoThumbById(request, MultiMediaController.CLASS_NAME);
    }

    /**
     * Swaps two rows of the working copy together with their flags. For example, onDrop(1, 3) on
     * [A, B, C, D] gives [A, D, C, B]. An index out of range throws IndexOutOfBoundsException. The
     * committed list changes only in updatePlaylist.
     */
    public void onDrop(int indexOne, int indexTwo) throws IndexOutOfBoundsException {
        synchronized (tempItems) {
            QueueItem temp = tempItems.get(indexOne);
            tempItems.set(indexOne, tempItems.get(indexTwo));
            tempItems.set(indexTwo, temp);
            boolean tempSelection = selectedItems.get(indexOne);
            selectedItems.set(indexOne, selectedItems.get(indexTwo));
            selectedItems.set(indexTwo, tempSelection);
            isItemReordered = true;
        }
    }

    /**
     * Only the field is set. The caller must refresh the list to move the highlight.
     */
    public void setNowPlaying(QueueItem nowPlaying) {
        this.nowPlaying = nowPlaying;
    }

    /**
     * The icon comes from the old flag, inverted, before the flag is flipped. A row that was
     * unchecked therefore shows the checked icon and ends with the flag true. checkSelectState may
     * then switch to select-all mode.
     */
    public void setSelection(ViewHolder holder, int position) {
        holder.select.setImageResource(selectedItems.get(position) ? uncheckedDrawableId : checkedDrawableId);
        selectedItems.set(position, !selectedItems.get(position));
        ui.setSelectionMode(SelectionMode.MULTI_SELECT_MODE);
        checkSelectState();
    }

    /**
     * Counts the true flags. If every working item is selected, the mode becomes select-all and
     * the button offers deselect; otherwise the mode is multi-select. The delete button is enabled
     * only when at least one item is selected. An empty working list gives 0 == 0, so it is
     * treated as select-all with delete disabled.
     */
    public void checkSelectState() {
        int count = 0;
        for (boolean value : selectedItems) {
            if (value) {
                count++;
            }
        }

        if (count == tempItems.size()) {
            ui.getSelectAll().setText(R.string.COM_SID_DESELECT_ALL_KR_CANCEL_ALL);
            ui.setSelectionMode(SelectionMode.PLAY_LIST_SELECT_ALL_MODE);
        } else {
            ui.getSelectAll().setText(R.string.COM_SID_SELECT_ALL);
            ui.setSelectionMode(SelectionMode.MULTI_SELECT_MODE);
        }

        if (count == 0) {
            ui.disableDeleteButton();
        } else {
            ui.enableDeleteButton();
        }
    }

    /**
     * Changes only the flags and redraws. The selection mode and the header button are left as
     * they were.
     */
    public void selectAll() {
        Collections.fill(selectedItems, Boolean.TRUE);
        notifyDataSetChanged();
    }

    public void resetSelection() {
        Collections.fill(selectedItems, Boolean.FALSE);
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the list without the given index. idMap is cleared first so that addAll repopulates
     * it, and the result is re-sorted. Out-of-range indexes are ignored.
     */
    @Override
    public void onRemove(int index) {
        synchronized (items) {
            if (index >= 0 && index < items.size()) {
                Collection<QueueItem> newItems = new ArrayList<QueueItem>();
                for (int i = 0; i < items.size(); i++) {
                    if (i != index) {
                        newItems.add(items.get(i));
                    }
                }
                items.clear();
                idMap.clear();
                addAll(newItems);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * getView and pending thumbnail callbacks read these maps. Call this only once the list will
     * draw no more rows.
     */
    public void onDestroy() {
        coverArtMap = null;
        musicAlbumArtMap = null;
    }

    /**
     * Walks backwards so that removing index i does not shift indexes still to be visited. For
     * example, flags [T, F, T] on [A, B, C] remove 2 and then 0, leaving [B]. The flags are then
     * rebuilt as all false.
     */
    public void deleteItemsTemporarily() {
        for (int i = selectedItems.size() - 1; i >= 0; i--) {
            if (selectedItems.get(i)) {
                tempItems.remove(i);
                selectedItems.remove(i);
            }
        }
        selectedItems = new ArrayList<>(Collections.nCopies(tempItems.size(), Boolean.FALSE));
        notifyDataSetChanged();
    }

    /**
     * Commits the working copy to items. Call it while tempItems still reflects the finished edit.
     */
    public void updatePlaylist(PlayListController controller, MultiMediaDataQueue.QueueState queueState, MultiMediaDataQueue dataQueue) {
        synchronized (items) {
            // A size difference means items were deleted. If the now-playing item survived, its
            // new position becomes the queue index.
            if (tempItems.size() != items.size()) {
                if(tempItems.contains(nowPlaying)) {
                    logger.info(CLASS_NAME + "list modified but now playing item is not deleted");
                    addItemInMainList();
                    dataQueue.setItemIndex(tempItems.indexOf(nowPlaying));
                } else {
                    boolean isPlayRequired = false;
                    // Otherwise the item to play next is the first survivor after the deleted
                    // now-playing item. With items [A, B, C, D], now-playing B and tempItems [A,
                    // D], C is skipped and D gives index 1, which is played again only if the
                    // queue was PLAYING.
                    int index = items.indexOf(nowPlaying);
                    if (index >= 0 && index < items.size() - 1) {
                        index++;
                        logger.info(CLASS_NAME + " next item index : " + index);
                        for (; index < items.size(); index++) {
                            QueueItem item = items.get(index);
                            if(tempItems.contains(item)) {
                                index = tempItems.indexOf(item);
                                if(dataQueue.getQueueState() == MultiMediaDataQueue.QueueState.PLAYING) {
                                    isPlayRequired = true;
                                }
                                break;
                            }
                        }
                        // If no later item survived, the loop leaves index at items.size(), which
                        // is at least tempItems.size(), so playback moves to the start.
                        if (index >= tempItems.size()) {
                            index = 0;
                        }
                    } else {
                        // Reached when now-playing was the last item, or is not in the list (index
                        // -1). With repeat-all on, a deleted last item that was playing or paused
                        // restarts from index 0.
                        logger.info(CLASS_NAME + " invalid index : " + index);
                        if (dataQueue.getQueueState() == MultiMediaDataQueue.QueueState.PLAYING
                                || dataQueue.getQueueState() == MultiMediaDataQueue.QueueState.PAUSED) {
                            if (controller.isRepeatAll() && index == items.size() - 1) {
                                isPlayRequired = true;
                            }
                        }
                        index = 0;
                    }
                    logger.info(CLASS_NAME + " final now playing item index : " + index);
                    addItemInMainList();
                    // Either playback starts at the chosen index, or any playing or paused session
                    // is stopped. In both cases the header and queue index then follow the new
                    // position.
                    if(isPlayRequired) {
                        dataQueue.getNowPlayingDQControlsListener().performBigPlayClicks(index);
                    } else if (dataQueue.getQueueState() == MultiMediaDataQueue.QueueState.PAUSED
                            || dataQueue.getQueueState() == MultiMediaDataQueue.QueueState.PLAYING) {
                        controller.stopRendering();
                    }
                    ui.updateHeaderInfo(items.get(index).getMedia());
                    ui.updateSeekbar(4, null);
                    dataQueue.setItemIndex(index);
                }
            } else {
                // Equal sizes mean no deletions, so only a reorder needs committing. If the queue
                // has no current index (-1), the first item becomes the now-playing item.
                if (isItemReordered) {
                    addItemInMainList();
                    if(dataQueue.getItemIndex() == -1) {
                        this.nowPlaying = items.get(0);
                    }
                    isItemReordered = !isItemReordered;
                    addItemInMainList();
                    // The queue index follows the now-playing item to its new position.
                    dataQueue.setItemIndex(items.indexOf(nowPlaying));
                } 
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the live working list, not a copy.
     */
    public List<QueueItem> getTempItems() {
        return tempItems;
    }

    public void updateProgress(ViewHolder holder, int progress) {
        holder.progressBar.setProgress(progress);
    }

    /**
     * Returns 0 when nothing is playing, and -1 when the now-playing item is not in the committed
     * list.
     */
    public int getNowPlaylingIndex() {
        return nowPlaying != null ? items.indexOf(nowPlaying) : 0;
    }
    
    /**
     * Brings the data queue's index into line with the queue manager's position for the
     * now-playing item. It does so only when local items exist and that item is in queue mode. The
     * service is cast to the type that owns the data queue.
     */
    public void updateNowPlayingIndex() {
        logger.entering(CLASS_NAME, "updateNowPlayingIndex");
        MultiMediaService mmService = (MultiMediaService) activity.getSystemService("com.samsung.companion.MULTI_MEDIA_SERVICE");
        if (mmService.getQueueManager().getLocalItems().size() > 0) {
            QueueItem nowPlaying = mmService.getQueueManager().getNowPlayingItem();
            if (nowPlaying != null && nowPlaying.getPlayMode() == QueueItem.PlayMode.QUEUE_MODE) {
                int nowPlayingIndexInQueue = mmService.getQueueManager().getLocalItems().indexOf(nowPlaying);
                int previousIndex = ((TwonkyService)mmService).getMultiMediaDataQueue().getItemIndex();
                logger.info("nowPlayingIndexInQueue: " + nowPlayingIndexInQueue + " previousIndex: " + previousIndex);
                if(nowPlayingIndexInQueue != previousIndex) {
                    ((TwonkyService)mmService).getMultiMediaDataQueue().setItemIndex(nowPlayingIndexInQueue);
                    logger.info( "updated item index in DataQueue nowPlayingIndexInQueue: " + nowPlayingIndexInQueue);
                }
            }
        }
    }
    
    public PlayListUi getUi() {
        return ui;
    }

    /**
     * Flips the flag and sets multi-select mode. Unlike setSelection it does not update the icon
     * or call checkSelectState, so the caller must refresh both.
     */
    public void setItemSelection(int position) {
        selectedItems.set(position, !selectedItems.get(position));
        ui.setSelectionMode(SelectionMode.MULTI_SELECT_MODE);
    }

    public List<Boolean> getSelectedItems() {
        return selectedItems;
    }
    
    /**
     * Compares the two lists position by position with equals. A reorder or a deletion both count
     * as modified.
     */
    public boolean isPlaylistModified() {
        if(items.size() == tempItems.size()) {
            for(int i = 0;i < items.size();i++) {
                if(!items.get(i).equals(tempItems.get(i))) {
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }
    }
}
