/*
 * Shows media folders as grid tiles, each with a preview of up to four photo, video or music
 * thumbnails and an item count, and pads the grid with blank cells and one bottom spacer. getCount
 * and getItemViewType map each position to a folder tile, a blank filler cell or the spacer.
 * getView then builds or reuses the view and picks a one-, two-, three- or four-slot preview
 * layout from how many items the folder holds. loadImage fills each slot from the memory cache,
 * Picasso or an asynchronous video-thumbnail request. imageWidth and imageHeight are scratch
 * fields that each show method sets just before its loadImage calls.
 */
package com.samsung.smartview.ui.multimedia.baseadapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.smartview.multimedia.model.Album;
import com.samsung.smartview.multimedia.model.Image;
import com.samsung.smartview.multimedia.model.Media;
import com.samsung.smartview.multimedia.model.Music;
import com.samsung.smartview.multimedia.model.util.ImageUtil;
import com.samsung.smartview.multimedia.model.util.MediaType;
import com.samsung.smartview.multimedia.model.util.MusicUtil;
import com.samsung.smartview.multimedia.model.util.VideoUtil;
import com.samsung.smartview.multimedia.queue.MultiMediaQueueManager;
import com.samsung.smartview.service.twonky.TwonkyService;
import com.samsung.smartview.ui.multimedia.activity.MultiMediaActivity;
import com.samsung.smartview.ui.multimedia.adapter.MultiMediaBaseAdapterInterface;
import com.samsung.smartview.ui.multimedia.ui.MultiMediaUi;
import com.samsung.smartview.ui.multimedia.util.MultiMediaUtil;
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
import java.util.List;
import java.util.Map;

/**
 * Implements MultiMediaBaseAdapterInterface so the screen's controller can hand this adapter
 * sub-action-bar changes through onSubActionBarStateChanged and notifyAdapter.
 */
public class FoldersAdapter<T extends Media> extends ArrayAdapter<T> implements MultiMediaBaseAdapterInterface {

    protected final LayoutInflater inflater;

    protected Activity activity;

    protected final FolderSelectionListener<T> selectionListener;
    private MultiMediaUi mUi;

    /**
     * Static sizes are resolved through ResourceUtils when the class is initialised, so
     * ResourceUtils must be usable before the first FoldersAdapter is touched. THUMB_WIDTH and
     * THUMB_HEIGHT size the blank filler cells so they line up with real tiles.
     */
    protected static final int THUMB_WIDTH = CompatibilityUtils.isPhone() ? ResourceUtils.getDimension(R.dimen.dimen_146dp_w)
            : ResourceUtils.getDimension(R.dimen.dimen_203dp_w);

    protected static final int THUMB_HEIGHT = CompatibilityUtils.isPhone() ? ResourceUtils.getDimension(R.dimen.dimen_214dp_h)
            : ResourceUtils.getDimension(R.dimen.dimen_283dp_w);

    /**
     * FULL_DIMEN reads the same dimension resources as THUMB_WIDTH and is the edge length used for
     * single-image previews and for the long side of half-split slots.
     */
    private static final int FULL_DIMEN = CompatibilityUtils.isPhone() ? ResourceUtils.getDimension(R.dimen.dimen_146dp_w)
            : ResourceUtils.getDimension(R.dimen.dimen_203dp_w);

    /**
     * HALF_DIMEN is the edge of a quarter slot, and the short side of a slot that spans a full row
     * or column.
     */
    private static final int HALF_DIMEN = CompatibilityUtils.isPhone() ? ResourceUtils.getDimension(R.dimen.dimen_72dp_w)
            : ResourceUtils.getDimension(R.dimen.dimen_100dp_w);

    /**
     * Instance field, so the orientation is read once per adapter. A phone always gets 2 columns;
     * other devices get 3 in portrait and 5 in landscape.
     */
    private final int COLUMN_SIZE = CompatibilityUtils.isPhone() ? 2 : (ResourceUtils.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 3 : 5);

    protected final Drawable thumb;

    /**
     * Holds the same list as objects and the list handed to super, so getCount and getItem see any
     * change made to that list.
     */
    private List<T> folders = new ArrayList<T>();

    private static final int ITEM_TYPE_NORMAL = 0;

    private static final int ITEM_TYPE_NORMAL_DUMMY = 1;

    private static final int ITEM_TYPE_MARGIN_BOTTOM = 2;

    /**
     * Number of view types reported to the list, so it recycles normal tiles, filler cells and the
     * spacer separately and never passes a blank View where a tiled one is expected.
     */
    private static final int ITEM_COUNT = 3;

    private static final int MARGIN_BOTTOM = CompatibilityUtils.isPhone() ? ResourceUtils.getDimension(R.dimen.dimen_85dp_h)
            : ResourceUtils.getDimension(R.dimen.dimen_110dp_h);

    /**
     * On a phone the normal bottom spacer has zero height.
     */
    private static final int MARGIN_BOTTOM_NORMAL = CompatibilityUtils.isPhone() ? 0 : ResourceUtils
            .getDimension(R.dimen.dimen_30dp_h);

    /**
     * Set by setMarginBottom. When true the last grid cell gets MARGIN_BOTTOM instead of
     * MARGIN_BOTTOM_NORMAL, leaving room below the grid.
     */
    private boolean mMarginBottom;

    private int imageHeight;

    private int imageWidth;

    /**
     * albumsMap and albumArtsMap are only filled for AUDIO. The audio branches of loadImage and
     * showThreeMusicItems read them, so those paths depend on mediaType being AUDIO.
     */
    private Map<String, Album> albumsMap;

    private Map<Music, String> albumArtsMap;

    private FileLoadingService loadingService;

    private MultiMediaQueueManager queueManager;

    MediaType mediaType;

    List<T> objects;

    /**
     * Requires activity to be a MultiMediaActivity, otherwise the cast below throws
     * ClassCastException. The album maps are read once here, so album art added later is not seen
     * by this adapter.
     */
    public FoldersAdapter(Activity activity, int textViewResourceId, List<T> objects,
            FolderSelectionListener<T> selectionListener, MediaType mediaType) {
        super(activity, textViewResourceId, objects);
        this.activity = activity;
        this.selectionListener = selectionListener;
        this.mediaType = mediaType;
        this.objects = objects;
        this.activity = activity;
        mUi = ((MultiMediaActivity)activity).getController().getUI();

        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (mediaType == MediaType.AUDIO) {
            albumsMap = MusicUtil.getMapWithMusicAlbums(activity.getContentResolver());
            albumArtsMap = MusicUtil.getMapWithMusicAlbumArt(activity.getContentResolver());
        }
        // initThumb reads mediaType, so it must run after mediaType is assigned above.
        this.thumb = initThumb();
        this.folders = objects;
        // Both services are looked up by name and cast; the TwonkyService lookup must return an
        // object for getQueueManager to be called.
        this.loadingService = (FileLoadingService) activity.getApplication()
                .getSystemService("com.samsung.companion.FILE_LOADING_SERVICE");

        TwonkyService twonkyService = (TwonkyService) activity.getSystemService("com.samsung.companion.TWONKY_CONTROLLER");
        queueManager = twonkyService.getQueueManager();
        // Runs last because it reads both queueManager and mUi, which are set above.
        setMarginBottom();
    }

    /**
     * Chooses the placeholder drawn in empty or still-loading slots, by media type and by phone
     * versus larger device. Any type other than IMAGE or VIDEO gets the music drawable. Being
     * protected and called from the constructor, an override runs before any subclass field is
     * set.
     */
    protected Drawable initThumb() {
        return mediaType == MediaType.IMAGE ? (CompatibilityUtils.isPhone() ? ResourceUtils
                .getDrawable(R.drawable.sv_multi_nocontent_p) : ResourceUtils
                .getDrawable(R.drawable.sv_multi_p_thumb_folder))
                : mediaType == MediaType.VIDEO ? (CompatibilityUtils.isPhone() ? ResourceUtils
                        .getDrawable(R.drawable.sv_multi_nocontent_v) : ResourceUtils
                        .getDrawable(R.drawable.sv_multi_v_thumb_folder))
                        : (CompatibilityUtils.isPhone() ? ResourceUtils.getDrawable(R.drawable.sv_multi_nocontent_m)
                                : ResourceUtils.getDrawable(R.drawable.sv_multi_m_thumb_folder));
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;

        // A fresh view is built only when the list has nothing to recycle. Because
        // getViewTypeCount reports three types, a recycled normal tile always carries its
        // ViewHolder tag. Filler and spacer views are plain Views with no holder.
        if (view == null) {
            holder = new ViewHolder();
            switch (getItemViewType(position)) {
            case ITEM_TYPE_NORMAL:
                view = inflater.inflate(R.layout.multimedia_data_media_folder_item, parent, false);

                holder.folderName = (TextView) view.findViewById(R.id.multi_media_folder_name);
                holder.numberOfItemsInFolder = (TextView) view
                        .findViewById(R.id.multi_media_number_of_photos_in_folder);

                holder.firstRow = (LinearLayout) view.findViewById(R.id.first_row);
                holder.secondRow = (LinearLayout) view.findViewById(R.id.second_row);

                holder.oneImage = (ImageView) view.findViewById(R.id.one_image);
                holder.first = (ImageView) view.findViewById(R.id.first_image);
                holder.second  = (ImageView) view.findViewById(R.id.second_image);
                holder.third =  (ImageView) view.findViewById(R.id.third_image);
                holder.fourth = (ImageView) view.findViewById(R.id.fourth_image);

                holder.view  = view.findViewById(R.id.view_one_image);

                holder.flFirst = (FrameLayout) view.findViewById(R.id.fl_first_image);
                holder.flSecond = (FrameLayout) view.findViewById(R.id.fl_second_image);
                holder.flThird = (FrameLayout) view.findViewById(R.id.fl_third_image);
                holder.flFourth = (FrameLayout) view.findViewById(R.id.fl_fourth_image);
                view.setTag(holder);
                break;

            case ITEM_TYPE_NORMAL_DUMMY:
                // Filler and spacer cells are bare Views; their size is set further down on every
                // bind.
                view = new View(activity);
                break;
            case ITEM_TYPE_MARGIN_BOTTOM:
                view = new View(activity);
                break;
            }
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Binding runs for new and recycled views alike. For filler and spacer cells holder may be
        // null, and those branches never touch it.
        switch (getItemViewType(position)) {
        case ITEM_TYPE_NORMAL:
            final T item = getItem(position);
            // Skip rebinding when the recycled view already shows this folder
            if (holder.path == null || !holder.path.equals(item.getPath())){
                holder.path = item.getPath();
                holder.folderName.setText(item.getName());
                // Each bind queries the content resolver for the folder's items. The count picks
                // the layout, and a folder with four or more items previews only its first four.
                if (mediaType == MediaType.IMAGE) {
                    List<Image> images = ImageUtil.getPhotosInBucket(activity.getContentResolver(), item.getId());
                    int numberOfImagesInFolder = images.size();
                    // The count is concatenated into a String; passing the int straight to setText
                    // would be taken as a string resource id.
                    holder.numberOfItemsInFolder.setText(""+numberOfImagesInFolder);
                    if (numberOfImagesInFolder == 1) {
                        showOneImage(holder, images);
                    } else if (numberOfImagesInFolder == 2) {
                        showTwoImage(holder, images);
                    } else if (numberOfImagesInFolder == 3) {
                        showThreeImages(holder, images);
                    } else if (numberOfImagesInFolder >= 4) {
                        showFourImages(holder, images);
                    }

                } else if (mediaType == MediaType.AUDIO) {

                    // Music is looked up by the folder path rather than by item id, ordered by
                    // title.
                    List<Music> musicItems = MusicUtil.getMusicOrderedByTitleFromBucket(activity.getContentResolver(),
                            item.getPath());
                    int numberOfMusicInFolder = musicItems.size();
                    holder.numberOfItemsInFolder.setText(""+numberOfMusicInFolder);
                    if (numberOfMusicInFolder == 1) {
                        showOneMusicItem(holder, musicItems);
                    } else if (numberOfMusicInFolder == 2) {
                        showTwoMusicItems(holder, musicItems);
                    } else if (numberOfMusicInFolder == 3) {
                        showThreeMusicItems(holder, musicItems);
                    } else if (numberOfMusicInFolder >= 4) {
                        showFourMusicItems(holder, musicItems);
                    }

                } else if (mediaType == MediaType.VIDEO) {
                    // Videos reuse the photo layout helpers; VideoUtil returns them as Image
                    // objects ordered by date.
                    List<Image> images = VideoUtil.getVideosInBucketOrderByDate(activity.getContentResolver(),
                            item.getId());
                    int numberOfImagesInFolder = images.size();
                    holder.numberOfItemsInFolder.setText(""+numberOfImagesInFolder);
                    if (numberOfImagesInFolder == 1) {
                        showOneImage(holder, images);
                    } else if (numberOfImagesInFolder == 2) {
                        showTwoImage(holder, images);
                    } else if (numberOfImagesInFolder == 3) {
                        showThreeImages(holder, images);
                    } else if (numberOfImagesInFolder >= 4) {
                        showFourImages(holder, images);
                    }
                }

                // The listener is replaced only when the tile is rebound to a different path. A
                // recycled view that already shows the same path keeps its earlier listener, which
                // points at an item with that same path.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectionListener.onSelected(item);
                    }
                });

            }


            break;
        case ITEM_TYPE_NORMAL_DUMMY:
            // Filler cells take the size of a real tile so a short last row keeps its grid
            // alignment, and they drop any click listener.
            view.setLayoutParams(new AbsListView.LayoutParams(THUMB_WIDTH, THUMB_HEIGHT));
            view.setOnClickListener(null);

            break;
        case ITEM_TYPE_MARGIN_BOTTOM:
            // The spacer spans the full width; its height follows the flag computed by
            // setMarginBottom.
            if (mMarginBottom) {
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, MARGIN_BOTTOM));
            } else {
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        MARGIN_BOTTOM_NORMAL));
            }

            view.setOnClickListener(null);
            break;
        }

        return view;
    }

    /**
     * Takes height before width. The item's path is stored as the ImageView tag before any work
     * starts, so a late video-thumbnail callback can tell whether the view has since been reused
     * for another item.
     */
    private void loadImage(final ImageView view, int resHeight, int resWidth, Media item) {

        Bitmap bitmap;
        final Media finalItem = item;
        final ImageView frstImg = view;
        final int width = resWidth;
        final int height = resHeight;
        frstImg.setTag(finalItem.getPath());
        // Cancels any earlier Picasso load into this view, so an old folder's image cannot land on
        // a reused slot.
        Picasso.with(getContext()).cancelRequest(frstImg);

        if (mediaType == MediaType.IMAGE) {
            // A cached bitmap is scaled and shown at once. On a miss, Picasso decodes the file
            // itself, resized and centre-cropped to the slot.
            bitmap = MediaUtils.getBitmapFromMemoryCache(item.getPath());
            if (bitmap != null) {
                frstImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                frstImg.setImageBitmap(getScaledBitmap(bitmap, width, height));
            } else {
                Picasso.with(getContext()).load(new File(item.getPath()))
                .resize(width, height).centerCrop().into(frstImg);
            }
        } else if (mediaType == MediaType.AUDIO) {
            // albumArtsMap is keyed by the Music object. A missing or empty art path falls back to
            // the placeholder drawable.
            String path = albumArtsMap.get(finalItem);
            if (path != null && !path.isEmpty()) {
                Picasso.with(getContext()).load(new File(path)).placeholder(thumb).resize(width, height).centerCrop()
                        .into(frstImg);
            } else {
                frstImg.setImageDrawable(thumb);
            }
        } else if (mediaType == MediaType.VIDEO) {
            bitmap = MediaUtils.getBitmapFromMemoryCache(item.getPath());
            if (bitmap != null) {
                frstImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                frstImg.setImageBitmap(getScaledBitmap(bitmap, width, height));
            } else {
                // Long.parseLong throws NumberFormatException if the item id is not numeric. The
                // request is queued on the local loader under MediaUtils' class name as its tag.
                LocalVideoThumbByIdRequest request = new LocalVideoThumbByIdRequest(getContext().getContentResolver(), Long.parseLong(finalItem.getId()),
                        new Response.Listener<Bitmap>() {
                            @Override
                            public void onResponse(Bitmap response) {
                                // The result is cached even when the view has moved on, so the
                                // next bind of this item hits the cache.
                                MediaUtils.addBitmapToMemoryCache(finalItem.getPath(), response);
                                // Drops the result if the tag no longer matches, meaning the
                                // ImageView now belongs to another item.
                                if (!finalItem.getPath().equals(frstImg.getTag())) {
                                    return;
                                }
                                frstImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                frstImg.setImageBitmap(getScaledBitmap(response, width, height));
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(LoadingError error) {
                                // On failure the placeholder is shown with FIT_CENTER instead of
                                // the cropped scale used for thumbnails.
                                frstImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                frstImg.setImageDrawable(thumb);
                            }
                        });

                loadingService.getLocalLoading().loadVideoThumbById(request, MediaUtils.class.getName());
            }
        }

    }

    /**
     * Scales b uniformly to fit inside reqWidth by reqHeight, keeping its aspect ratio. For
     * example, a 400x300 bitmap into 100x100 gets scale min(100/400, 100/300) = 0.25 and becomes
     * 100x75. createBitmap always allocates a new bitmap from the matrix.
     */
    private Bitmap getScaledBitmap(Bitmap b, int reqWidth, int reqHeight) {
        Bitmap bitmap;
        Matrix m = new Matrix();

        m.setRectToRect(new RectF(0, 0, b.getWidth(), b.getHeight()), new RectF(0, 0, reqWidth, reqHeight),
                Matrix.ScaleToFit.CENTER);

        bitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);

        return bitmap;
    }

    /**
     * Quarter grid: all four frames get weight 0.5 and every slot is loaded at HALF_DIMEN square.
     * It calls images.get(3), so the list must hold at least four items.
     */
    private void showFourImages(ViewHolder holder, List<Image> images) {
        // Resets visibility first, because a recycled tile may come from the single-image layout
        // or have frames hidden by the two- or three-item layouts.
        changeVisibility(holder);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.flFirst.getLayoutParams();
        params.weight = 0.5f;
        holder.flFirst.setLayoutParams(params);
        // The placeholder goes in before each load, so a reused slot never shows the previous
        // folder's picture while loading.
        setDrawable(holder.first);

        params = (LinearLayout.LayoutParams) holder.flSecond.getLayoutParams();
        params.weight = 0.5f;
        holder.flSecond.setLayoutParams(params);
        setDrawable(holder.second);

        params = (LinearLayout.LayoutParams) holder.flThird.getLayoutParams();
        params.weight = 0.5f;
        holder.flThird.setLayoutParams(params);
        setDrawable(holder.third);

        params= (LinearLayout.LayoutParams) holder.flFourth.getLayoutParams();
        params.weight = 0.5f;
        holder.flFourth.setLayoutParams(params);
        setDrawable(holder.fourth);

        imageHeight = HALF_DIMEN;
        imageWidth = HALF_DIMEN;

        loadImage(holder.first, imageHeight, imageWidth, images.get(0));
        loadImage(holder.second, imageHeight, imageWidth, images.get(1));
        loadImage(holder.third, imageHeight, imageWidth, images.get(2));
        loadImage(holder.fourth, imageHeight, imageWidth, images.get(3));
    }

    private void showThreeImages(ViewHolder holder, List<Image> images) {
        changeVisibility(holder);

        // Weight 1 on the first frame, with the second frame gone, gives the first item the whole
        // share that two frames would split. The other two items get half-weight frames.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.flFirst.getLayoutParams();
        params.weight = 1f;
        holder.flFirst.setLayoutParams(params);

        setDrawable(holder.first);

        holder.flSecond.setVisibility(View.GONE);

        params = (LinearLayout.LayoutParams) holder.flThird.getLayoutParams();
        params.weight = 0.5f;
        holder.flThird.setLayoutParams(params);

        setDrawable(holder.third);

        params= (LinearLayout.LayoutParams) holder.flFourth.getLayoutParams();
        params.weight = 0.5f;
        holder.flFourth.setLayoutParams(params);

        setDrawable(holder.fourth);

        String path = images.get(0).getPath();

        // When checkImageRotation returns true the large slot is requested HALF_DIMEN wide and
        // FULL_DIMEN tall, otherwise FULL_DIMEN wide and HALF_DIMEN tall.
        if (MultiMediaUtil.checkImageRotation(path)) {
            imageWidth = HALF_DIMEN;
            imageHeight = FULL_DIMEN;
        } else {
            imageWidth = FULL_DIMEN;
            imageHeight = HALF_DIMEN;
        }
        loadImage(holder.first, imageHeight, imageWidth, images.get(0));

        // The shared scratch fields are reset before the small slots. loadImage copies them into
        // finals, so the earlier request keeps its own size.
        imageHeight = HALF_DIMEN;
        imageWidth = HALF_DIMEN;

        loadImage(holder.third, imageHeight, imageWidth, images.get(1));
        loadImage(holder.fourth, imageHeight, imageWidth, images.get(2));

    }

    /**
     * Restores the two-row grid and re-shows the second and fourth frames, which showTwoImage and
     * showThreeImages may have hidden on a previous bind of this view.
     */
    private void changeVisibility(ViewHolder holder) {
        holder.oneImage.setVisibility(View.GONE);
        holder.view.setVisibility(View.GONE);
        holder.firstRow.setVisibility(View.VISIBLE);
        holder.secondRow.setVisibility(View.VISIBLE);
        holder.flSecond.setVisibility(View.VISIBLE);
        holder.flFourth.setVisibility(View.VISIBLE);
    }

    /**
     * Two items fill the first and third frames at weight 1 each. Each one's slot shape is chosen
     * from its own checkImageRotation result.
     */
    private void showTwoImage(ViewHolder holder, List<Image> images) {
        changeVisibility(holder);
        String path;

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)  holder.flFirst.getLayoutParams();
        params.weight = 1f;
        holder.flFirst.setLayoutParams(params);

        setDrawable(holder.first);

        holder.flSecond.setVisibility(View.GONE);
        params = (LinearLayout.LayoutParams) holder.flThird.getLayoutParams();
        params.weight = 1f;
        holder.flThird.setLayoutParams(params);

        setDrawable(holder.third);

        holder.flFourth.setVisibility(View.GONE);

        path = images.get(0).getPath();

        if (MultiMediaUtil.checkImageRotation(path)) {
            imageWidth = HALF_DIMEN;
            imageHeight = FULL_DIMEN;
        } else {
            imageWidth = FULL_DIMEN;
            imageHeight = HALF_DIMEN;
        }
        loadImage(holder.first, imageHeight, imageWidth, images.get(0));

        path = images.get(1).getPath();

        if (MultiMediaUtil.checkImageRotation(path)) {
            imageWidth = HALF_DIMEN;
            imageHeight = FULL_DIMEN;
        } else {
            imageWidth = FULL_DIMEN;
            imageHeight = HALF_DIMEN;
        }
        loadImage(holder.third, imageHeight, imageWidth, images.get(1));

    }

    /**
     * Hides both grid rows and shows the single large ImageView and its companion view, loading
     * the one item at FULL_DIMEN square.
     */
    private void showOneImage(ViewHolder holder, List<Image> images) {
        holder.oneImage.setVisibility(View.VISIBLE);
        holder.view.setVisibility(View.VISIBLE);

        setDrawable(holder.oneImage);

        holder.firstRow.setVisibility(View.GONE);
        holder.secondRow.setVisibility(View.GONE);

        imageHeight = FULL_DIMEN;
        imageWidth = FULL_DIMEN;

        loadImage(holder.oneImage, imageHeight, imageWidth, images.get(0));
    }

    /**
     * Same quarter grid as showFourImages, for music. Each slot gets album art or the placeholder
     * through loadImage's audio branch.
     */
    private void showFourMusicItems(ViewHolder holder, List<Music> musicList) {
        changeVisibility(holder);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.flFirst.getLayoutParams();
        params.weight = 0.5f;
        holder.flFirst.setLayoutParams(params);

        setDrawable(holder.first);

        params = (LinearLayout.LayoutParams) holder.flSecond.getLayoutParams();
        params.weight = 0.5f;
        holder.flSecond.setLayoutParams(params);
        setDrawable(holder.second);

        params = (LinearLayout.LayoutParams) holder.flThird.getLayoutParams();
        params.weight = 0.5f;
        holder.flThird.setLayoutParams(params);

        setDrawable(holder.third);

        params = (LinearLayout.LayoutParams) holder.flFourth.getLayoutParams();
        params.weight = 0.5f;
        holder.flFourth.setLayoutParams(params);

        setDrawable(holder.fourth);

        imageHeight = HALF_DIMEN;
        imageWidth = HALF_DIMEN;

        loadImage(holder.first, imageHeight, imageWidth, musicList.get(0));
        loadImage(holder.second, imageHeight, imageWidth, musicList.get(1));
        loadImage(holder.third, imageHeight, imageWidth, musicList.get(2));
        loadImage(holder.fourth, imageHeight, imageWidth, musicList.get(3));
    }

    private void showThreeMusicItems(ViewHolder holder, List<Music> musicList) {
        changeVisibility(holder);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.flFirst.getLayoutParams();
        params.weight = 1f;
        holder.flFirst.setLayoutParams(params);

        setDrawable(holder.first);

        holder.flSecond.setVisibility(View.GONE);

        params = (LinearLayout.LayoutParams) holder.flThird.getLayoutParams();
        params.weight = 0.5f;
        holder.flThird.setLayoutParams(params);

        setDrawable(holder.third);

        params = (LinearLayout.LayoutParams) holder.flFourth.getLayoutParams();
        params.weight = 0.5f;
        holder.flFourth.setLayoutParams(params);

        setDrawable(holder.fourth);

        // The large slot is shaped from albumsMap art, looked up by album id, but loadImage itself
        // reads albumArtsMap. When the album has no art the first slot is never loaded and keeps
        // the placeholder set above.
        Music item = musicList.get(0);
        String albumId = item.getAlbumId();
        Album album = albumsMap.get(albumId);
        if (album != null && album.getArt() != null && !album.getArt().isEmpty()) {
            if (MultiMediaUtil.checkImageRotation(album.getArt())) {
                imageWidth = HALF_DIMEN;
                imageHeight = FULL_DIMEN;
            } else {
                imageWidth = FULL_DIMEN;
                imageHeight = HALF_DIMEN;
            }

            loadImage(holder.first, imageHeight, imageWidth, musicList.get(0));
        }

        // The two small slots are always requested at HALF_DIMEN square.
        loadImage(holder.third, HALF_DIMEN, HALF_DIMEN, musicList.get(1));
        loadImage(holder.fourth, HALF_DIMEN, HALF_DIMEN, musicList.get(2));

    }

    private void showTwoMusicItems(ViewHolder holder, List<Music> musicList) {
        changeVisibility(holder);
        String path;

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.flFirst.getLayoutParams();
        params.weight = 1f;
        holder.flFirst.setLayoutParams(params);

        setDrawable(holder.first);

        holder.flSecond.setVisibility(View.GONE);

        params = (LinearLayout.LayoutParams) holder.flThird.getLayoutParams();
        params.weight = 1f;
        holder.flThird.setLayoutParams(params);

        setDrawable(holder.third);

        holder.flFourth.setVisibility(View.GONE);

        // These defaults only matter when an item has art. Without art, loadImage's audio branch
        // shows the placeholder and ignores the size.
        imageWidth = FULL_DIMEN;
        imageHeight = HALF_DIMEN;

        path = albumArtsMap.get(musicList.get(0));

        if (path != null && !path.isEmpty()) {
            if (MultiMediaUtil.checkImageRotation(path)) {
                imageWidth = FULL_DIMEN;
                imageHeight = HALF_DIMEN;
            } else {
                imageWidth = HALF_DIMEN;
                imageHeight = FULL_DIMEN;
            }
        }
        // loadImage takes height first, so imageWidth goes in as the height. When
        // checkImageRotation is true this requests HALF_DIMEN wide by FULL_DIMEN tall, the same
        // shape the photo layouts give that case.
        loadImage(holder.first, imageWidth, imageHeight, musicList.get(0));

        path = albumArtsMap.get(musicList.get(1));

        if (path != null && !path.isEmpty()) {
            if (MultiMediaUtil.checkImageRotation(path)) {
                imageWidth = FULL_DIMEN;
                imageHeight = HALF_DIMEN;
            } else {
                imageWidth = HALF_DIMEN;
                imageHeight = FULL_DIMEN;
            }
        }
        loadImage(holder.third, imageWidth, imageHeight, musicList.get(1));

    }

    /**
     * Single music item: shows its art, or the placeholder, at FULL_DIMEN square in the one-image
     * view.
     */
    private void showOneMusicItem(ViewHolder holder, List<Music> musicList) {
        holder.oneImage.setVisibility(View.VISIBLE);
        holder.view.setVisibility(View.VISIBLE);

        setDrawable(holder.oneImage);

        holder.firstRow.setVisibility(View.GONE);
        holder.secondRow.setVisibility(View.GONE);

        Music item = musicList.get(0);

        loadImage(holder.oneImage, FULL_DIMEN, FULL_DIMEN, item);
    }

    /**
     * Fills a slot with the media-type placeholder chosen once in initThumb.
     */
    private void setDrawable(ImageView imageView) {
        imageView.setImageDrawable(thumb);
    }

    /**
     * The playback, rendering and broadcast callbacks from MultiMediaBaseAdapterInterface do
     * nothing here; folder tiles do not react to TV-side events.
     */
    @Override
    public void onPauseFromTV() {
    }

    @Override
    public void onPlayFromTV() {
    }

    @Override
    public void onRenderingFinished() {
    }

    @Override
    public void onRenderingStarted() {
    }

    @Override
    public void onOtherMediaPushBroadcast() {
    }

    @Override
    public void onMediaPushBroadcast() {
    }

    @Override
    public void displayMediaProgress(String currentDuration, String totalDuration) {
    }

    @Override
    public void onImageRendered() {
    }

    @Override
    public void onBadMediaHandleBroadcast(int playMode) {
    }

    @Override
    public void onMediaSendError(int playMode, int errorNumber) {
    }

    @Override
    public void onQueueModeStartBroadcast() {
    }

    @Override
    public void onNextQueueItemPlay() {
    }

    @Override
    public void onTVDMRExit() {
    }

    /**
     * Called with the folder's item when its tile is tapped. Filler and spacer cells never call
     * it.
     */
    public interface FolderSelectionListener<T extends Media> {
        void onSelected(T item);
    }

    /**
     * Caches the tile's child views so a recycled tile needs no findViewById calls.
     */
    private class ViewHolder {
        private TextView folderName;

        private TextView numberOfItemsInFolder;

        private LinearLayout firstRow;

        private LinearLayout secondRow;

        private ImageView oneImage;

        private ImageView first;

        private ImageView second;

        private ImageView third;

        private ImageView fourth;

        /**
         * Path of the folder last bound to this tile; getView compares it to skip rebinding the
         * same folder.
         */
        private String path;

        private View view;

        private FrameLayout flFirst;

        private FrameLayout flSecond;

        private FrameLayout flThird;

        private FrameLayout flFourth;
    }

    @Override
    public int getCount() {
        // An empty list yields 0, so no bottom spacer is shown for an empty grid.
        int _count = folders.size();
        if (_count == 0) {
            _count = 0;
        } else {
            // Pad to full rows plus one bottom margin item
            int rows = 0;
            if (_count % COLUMN_SIZE != 0) {
                rows = 1;
            }
            // Rounds up to whole rows and adds one. With 7 folders and 3 columns, 7 % 3 = 1 gives
            // rows = 1, so (2 + 1) * 3 + 1 = 10: positions 0 to 6 are folders, 7 and 8 are fillers
            // and 9 is the spacer.
            _count = (_count / COLUMN_SIZE + rows) * COLUMN_SIZE + 1;
        }
        return _count;
    }

    @Override
    public T getItem(int position) {
        // Returns null for filler and spacer positions, which getView never asks for.
        return position < folders.size() ? folders.get(position) : null;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions below the folder count are tiles and only the final position is the spacer;
        // everything between is filler. With 6 folders and 3 columns the count is 7, so there is
        // no filler and position 6 is the spacer.
        int type = ITEM_TYPE_NORMAL_DUMMY;
        if (position < folders.size()) {
            type = ITEM_TYPE_NORMAL;
        } else if (position == (getCount() - 1)) {
            type = ITEM_TYPE_MARGIN_BOTTOM;
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        return ITEM_COUNT;
    }

    /**
     * The larger bottom margin is used while the local play queue has items or edit mode is on.
     */
    private void setMarginBottom() {
        if (queueManager.getLocalItems().size() > 0 || mUi.isEditModeEnabled()) {
            mMarginBottom = true;
        } else {
            mMarginBottom = false;
        }
    }

    /**
     * Recomputes the margin flag and then redraws, so the spacer's height follows the sub-action
     * bar's state.
     */
    @Override
    public void onSubActionBarStateChanged() {
        setMarginBottom();
        notifyDataSetChanged();
    }

    @Override
    public void notifyAdapter() {
        // Same effect as onSubActionBarStateChanged: the margin flag is recomputed and the list
        // redrawn.
        onSubActionBarStateChanged();
    }
}
