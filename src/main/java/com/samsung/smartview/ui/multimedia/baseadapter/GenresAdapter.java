/*
 * Turns a list of media genres into grid cells, each showing the genre name, its count and a
 * collage of up to four album-art thumbnails from that genre's songs. getCount pads the list to
 * whole rows and adds one trailing spacer cell, and getItemViewType maps each position to a real,
 * filler or spacer cell that getView builds. The spacer's height comes from setMarginBottom, which
 * checks the queue manager's local items and the UI's edit mode. It is computed at construction
 * and again in onSubActionBarStateChanged, which then refreshes the grid. The constructor requires
 * the activity to be a MultiMediaActivity that also supplies a TwonkyService.
 */
package com.samsung.smartview.ui.multimedia.baseadapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.smartview.multimedia.model.Album;
import com.samsung.smartview.multimedia.model.Media;
import com.samsung.smartview.multimedia.model.Music;
import com.samsung.smartview.multimedia.model.util.MusicUtil;
import com.samsung.smartview.multimedia.queue.MultiMediaQueueManager;
import com.samsung.smartview.service.twonky.TwonkyService;
import com.samsung.smartview.ui.multimedia.activity.MultiMediaActivity;
import com.samsung.smartview.ui.multimedia.adapter.MultiMediaBaseAdapterInterface;
import com.samsung.smartview.ui.multimedia.ui.MultiMediaUi;
import com.samsung.smartview.ui.multimedia.util.MultiMediaUtil;
import com.samsung.smartview.util.CompatibilityUtils;
import com.samsung.smartview.util.ResourceUtils;
import com.samsung.smartviewad.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GenresAdapter<T extends Media> extends ArrayAdapter<T> implements MultiMediaBaseAdapterInterface {

    /**
     * Number of view types reported by getViewTypeCount; the three type constants below are the
     * only values getItemViewType returns and must stay within 0 to ITEM_COUNT - 1 for view
     * recycling to work.
     */
    private static final int ITEM_COUNT = 3;
    private static final int ITEM_TYPE_NORMAL = 0;
    private static final int ITEM_TYPE_NORMAL_DUMMY = 1;
    private static final int ITEM_TYPE_MARGIN_BOTTOM = 2;

    /**
     * Width and height given to the empty filler cells that complete the last row; they are fixed
     * on the first use of the class, picking phone or tablet resources.
     */
    protected static final int THUMB_WIDTH = CompatibilityUtils.isPhone() ? ResourceUtils.getDimension(R.dimen.dimen_146dp_w)
            : ResourceUtils.getDimension(R.dimen.dimen_203dp_w);
    protected static final int THUMB_HEIGHT = CompatibilityUtils.isPhone() ? ResourceUtils.getDimension(R.dimen.dimen_214dp_h)
            : ResourceUtils.getDimension(R.dimen.dimen_283dp_h);
    /**
     * FULL_DIMEN and HALF_DIMEN are the target sizes handed to Picasso's resize for one whole tile
     * or one half tile of a collage.
     */
    private static final int FULL_DIMEN = CompatibilityUtils.isPhone() ? ResourceUtils.getDimension(R.dimen.dimen_146dp_w)
            : ResourceUtils.getDimension(R.dimen.dimen_203dp_w);

    private static final int HALF_DIMEN = CompatibilityUtils.isPhone() ? ResourceUtils.getDimension(R.dimen.dimen_72dp_w) :
        ResourceUtils.getDimension(R.dimen.dimen_100dp_w);
    /**
     * Spacer height when the bottom margin is needed; MARGIN_BOTTOM_NORMAL is used otherwise and
     * is zero on phones, so the spacer collapses there.
     */
    private static final int MARGIN_BOTTOM = CompatibilityUtils.isPhone() ? ResourceUtils.getDimension(R.dimen.dimen_85dp_h)
            : ResourceUtils.getDimension(R.dimen.dimen_110dp_h);
    private static final int MARGIN_BOTTOM_NORMAL = CompatibilityUtils.isPhone() ? 0 : ResourceUtils
            .getDimension(R.dimen.dimen_30dp_h);
    protected Activity activity;
    private MultiMediaUi mUi;
    private Drawable thumb;

    private GenresSelectionListener selectionListener;

    /**
     * Chooses between MARGIN_BOTTOM and MARGIN_BOTTOM_NORMAL for the spacer; only setMarginBottom
     * writes it.
     */
    private boolean mMarginBottom;
    /**
     * Columns per row: 2 on phones, 3 in tablet portrait, 5 in tablet landscape. Being a final
     * instance field, it is read once when the adapter is created and does not follow later
     * rotations of this instance.
     */
    private final int COLUMN_SIZE = (CompatibilityUtils.isPhone() ? 2 : ResourceUtils.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 3 : 5);

    /**
     * Scratch size written by the show methods just before each loadImage call; it carries no
     * meaning between calls.
     */
    private int imageWidth;
    private int imageHeight;


    /**
     * Replaced in the constructor by the same list given to ArrayAdapter, so both see one list.
     */
    private List<T> genres = new ArrayList<T>();

    /**
     * Album id to Album lookup used to find art file paths; it is loaded once in the constructor,
     * so albums added afterwards get the placeholder.
     */
    private Map<String, Album> albumsMap;

    private LayoutInflater inflater;
    private MultiMediaQueueManager queueManager;

    /**
     * Interface to be implemented from any class that want to listen for item
     * selection.
     */
    public static interface GenresSelectionListener<T extends Media> {
        /**
         * Called when an item of the adapter is selected.
         *
         * @param music - the selected item.
         */
        public void onSelected(T music);

    }

    /**
     * The context is cast to MultiMediaActivity and its custom system service to TwonkyService;
     * any other activity fails with a ClassCastException here.
     */
    public GenresAdapter(Activity context, int textViewResourceId, List<T> objects, GenresSelectionListener<Media> selectionListener) {
        super(context, textViewResourceId, objects);
        this.activity = context;
        this.mUi = ((MultiMediaActivity)context).getController().getUI();

        this.selectionListener = selectionListener;
        inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.albumsMap = MusicUtil.getMapWithMusicAlbums(context.getContentResolver());
        this.thumb = initThumb();
        this.genres = objects;
        TwonkyService twonkyService = (TwonkyService)context.getSystemService("com.samsung.companion.TWONKY_CONTROLLER");
        this.queueManager = twonkyService.getQueueManager();
        // Must run last: it reads queueManager and mUi, which are assigned above.
        setMarginBottom();


    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        final ViewHolder holder;
        // The type is taken first because both the inflate branch and the bind branch below switch
        // on it.
        int type = getItemViewType(position);
        if (row == null) {
            holder = new ViewHolder();
            switch (type) {
            case ITEM_TYPE_NORMAL:
                row = inflater.inflate(R.layout.multimedia_music_genres_item, parent, false);
                holder.gridName = (TextView) row.findViewById(R.id.multi_media_grid_name);
                holder.numberOfItemsInGrid = (TextView) row.findViewById(R.id.multi_media_number_of_items_in_gird);

                holder.twoImagesLayout = (LinearLayout) row.findViewById(R.id.case_two_images);
                holder.threeImagesLayout = (LinearLayout) row.findViewById(R.id.case_three_images);
                holder.fourImagesLayout = (LinearLayout) row.findViewById(R.id.case_four_images);

                holder.singleImage = (ImageView) row.findViewById(R.id.case_single_image);

                holder.caseTwoImagesFirstImage = (ImageView) row.findViewById(R.id.case_two_images_first_image);
                holder.caseTwoImagesSecondImage = (ImageView) row.findViewById(R.id.case_two_images_second_image);
                holder.caseThreeImagesFirstImage = (ImageView) row.findViewById(R.id.case_three_image_first_image);
                holder.caseThreeImagesSecondImage = (ImageView) row.findViewById(R.id.case_three_image_second_image);
                holder.caseThreeImagesThirdImage = (ImageView) row.findViewById(R.id.case_three_image_third_image);
                holder.caseFourImagesFirstImage = (ImageView) row.findViewById(R.id.case_four_images_first_image);
                holder.caseFourImagesSecondImage = (ImageView) row.findViewById(R.id.case_four_images_second_image);
                holder.caseFourImagesThirdImage = (ImageView) row.findViewById(R.id.case_four_images_third_image);
                holder.caseFourImagesFourthImage = (ImageView) row.findViewById(R.id.case_four_images_fourth_image);

                holder.view = row.findViewById(R.id.view_single_image);

                row.setTag(holder);
                break;
            // Filler and spacer cells are plain empty views with no tag. Recycling hands them back
            // only for the same type, so their null holder is never used.
            case ITEM_TYPE_NORMAL_DUMMY:
                row = new View(activity);
                break;
            case ITEM_TYPE_MARGIN_BOTTOM:
                row = new View(activity);
                break;
            }
        } else {
            // For filler and spacer rows this is null, which is harmless because only the normal
            // branch reads the holder.
            holder = (ViewHolder) row.getTag();
        }

        switch (type) {
        case ITEM_TYPE_NORMAL:
            final T item = getItem(position);

            // Rebinding is skipped when a recycled row already shows this genre's path. That
            // avoids repeating the song query, and the row keeps the click listener set for the
            // same item.
            if (holder.path == null || !holder.path.equals(item.getPath())) {
                holder.path = item.getPath();
                holder.gridName.setText(item.getName());
                holder.numberOfItemsInGrid.setText(item.getCount());
                // All collage containers are hidden first so a layout left over from the genre
                // this row showed before cannot remain visible.
                holder.threeImagesLayout.setVisibility(View.GONE);
                holder.fourImagesLayout.setVisibility(View.GONE);
                holder.singleImage.setVisibility(View.GONE);
                holder.view.setVisibility(View.GONE);
                holder.twoImagesLayout.setVisibility(View.GONE);
                // Runs a content resolver query on every real rebind. With zero songs, every image
                // container stays hidden and only the name and count show.
                List<Music> genreMusics = MusicUtil.getGenreSongsOrderedByTitle(activity.getContentResolver(), item.getId());
                int musicCount = genreMusics.size();
                if (musicCount == 1) {
                    holder.singleImage.setVisibility(View.VISIBLE);
                    holder.view.setVisibility(View.VISIBLE);
                    showSingleItemGird(holder, genreMusics);
                } else if (musicCount == 2) {
                    holder.twoImagesLayout.setVisibility(View.VISIBLE);
                    showTwoItemsGrid(holder, genreMusics);
                } else if (musicCount == 3) {
                    holder.threeImagesLayout.setVisibility(View.VISIBLE);
                    showThreeItemsGrid(holder, genreMusics);
                } else if (musicCount >= 4) {
                    holder.fourImagesLayout.setVisibility(View.VISIBLE);
                    showFourItemsGrid(holder, genreMusics);
                }

                // The listener captures this position's item, so a rebound row reports its new
                // genre.
                row.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        GenresAdapter.this.selectionListener.onSelected(item);
                    }
                });
            }
            break;
        case ITEM_TYPE_NORMAL_DUMMY:
            // Filler cells take the thumbnail size and clear any click listener so taps on empty
            // columns do nothing.
            row.setLayoutParams(new AbsListView.LayoutParams(THUMB_WIDTH, THUMB_HEIGHT));
            row.setOnClickListener(null);
            break;
        case ITEM_TYPE_MARGIN_BOTTOM:
            // Spacer spans the row width; its height depends on mMarginBottom as last computed.
            if (mMarginBottom) {
                row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MARGIN_BOTTOM));
            } else {
                row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MARGIN_BOTTOM_NORMAL));
            }
            row.setOnClickListener(null);
            break;

        }

        return row;
    }

    /**
     * Four half-by-half tiles from songs 0 to 3; the caller guarantees at least four songs.
     */
    private void showFourItemsGrid(ViewHolder holder, List<Music> genreMusics) {
        Music item = genreMusics.get(0);
        imageWidth = HALF_DIMEN;
        imageHeight = HALF_DIMEN;
        loadImage(holder.caseFourImagesFirstImage, imageWidth, imageHeight, item);

        item = genreMusics.get(1);
        loadImage(holder.caseFourImagesSecondImage, imageWidth, imageHeight, item);

        item = genreMusics.get(2);
        loadImage(holder.caseFourImagesThirdImage, imageWidth, imageHeight, item);

        item = genreMusics.get(3);
        loadImage(holder.caseFourImagesFourthImage, imageWidth, imageHeight, item);
    }

    /**
     * The first tile's shape depends on its album art: when checkImageRotation returns true it is
     * full-by-full, otherwise full width by half height. Songs 1 and 2 then fill half-by-half
     * tiles. Without usable art, the placeholder is shown and any pending load is cancelled.
     */
    private void showThreeItemsGrid(ViewHolder holder, List<Music> genreMusics) {
        Music item = genreMusics.get(0);
        String albumId = item.getAlbumId();
        Album album = albumsMap.get(albumId);
        if (album != null && album.getArt() != null && !album.getArt().isEmpty()) {
            if (MultiMediaUtil.checkImageRotation(album.getArt())) {
                imageWidth = FULL_DIMEN;
                imageHeight = FULL_DIMEN;
            } else {
                imageWidth = FULL_DIMEN;
                imageHeight = HALF_DIMEN;
            }
            loadImage(holder.caseThreeImagesFirstImage, imageWidth, imageHeight, item);
        } else {
            Picasso.with(getContext()).cancelRequest(holder.caseThreeImagesFirstImage);
            holder.caseThreeImagesFirstImage.setImageDrawable(thumb);
        }

        imageWidth = HALF_DIMEN;
        imageHeight = HALF_DIMEN;
        item = genreMusics.get(1);
        loadImage(holder.caseThreeImagesSecondImage, imageWidth, imageHeight, item);
        item = genreMusics.get(2);
        loadImage(holder.caseThreeImagesThirdImage, imageWidth, imageHeight, item);
    }

    /**
     * Each of the two tiles is sized from its own album art. When checkImageRotation returns true
     * the tile is half wide and full high; otherwise it is full wide and half high. Songs without
     * art get the placeholder.
     */
    private void showTwoItemsGrid(ViewHolder holder, List<Music> genreMusics) {
        Music item = genreMusics.get(0);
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
            loadImage(holder.caseTwoImagesFirstImage, imageWidth, imageHeight, item);
        } else {
            Picasso.with(getContext()).cancelRequest(holder.caseTwoImagesFirstImage);
            holder.caseTwoImagesFirstImage.setImageDrawable(thumb);
        }

        item = genreMusics.get(1);
        albumId = item.getAlbumId();
        album = albumsMap.get(albumId);
        if (album != null && album.getArt() != null && !album.getArt().isEmpty()) {
            if (MultiMediaUtil.checkImageRotation(album.getArt())) {
                imageWidth = HALF_DIMEN;
                imageHeight = FULL_DIMEN;
            } else {
                imageWidth = FULL_DIMEN;
                imageHeight = HALF_DIMEN;
            }
            loadImage(holder.caseTwoImagesSecondImage, imageWidth, imageHeight, item);
        } else {
            Picasso.with(getContext()).cancelRequest(holder.caseTwoImagesSecondImage);
             holder.caseTwoImagesSecondImage.setImageDrawable(thumb);
        }
    }

    /**
     * A lone song fills one full-by-full image.
     */
    private void showSingleItemGird(ViewHolder holder, List<Music> genreMusics) {
        Music item = genreMusics.get(0);
        loadImage(holder.singleImage, FULL_DIMEN, FULL_DIMEN, item);
    }

    @Override
    public int getViewTypeCount() {

        return ITEM_COUNT;
    }

    /**
     * Returns null for filler and spacer positions; getView only calls this for positions inside
     * the list.
     */
    @Override
    public T getItem(int position) {
        if (position < genres.size()) {
            return genres.get(position);
        } else {
            return null;
        }
    }

    /**
     * Rounds the genre count up to whole rows and adds one spacer. For example, 7 genres with 3
     * columns gives rest 1, then 2 rows, bumped to 3, so 3 * 3 + 1 = 10. An empty list yields 0,
     * so no spacer is shown either.
     */
    @Override
    public int getCount() {
        int size = genres.size();
        if (size == 0) {
            size = 0;
        } else {
            int rest = size % COLUMN_SIZE;
            size /= COLUMN_SIZE;
            if (rest != 0) {
                size++;
            }
            size = (size * COLUMN_SIZE) + 1;
        }
        return size;
    }

    /**
     * With the 10 positions above, 0 to 6 are genres, 7 and 8 are fillers, and 9, the last one, is
     * the spacer.
     */
    @Override
    public int getItemViewType(int position) {

        int type;
        if (position < genres.size()) {
            type = ITEM_TYPE_NORMAL;
        } else {
            if (position == getCount() - 1) {
                type = ITEM_TYPE_MARGIN_BOTTOM;
            } else {
                type = ITEM_TYPE_NORMAL_DUMMY;
            }
        }
        return type;
    }

    /**
     * Stored as the tag of each normal row so views are found once per inflation; path records
     * which genre the row currently shows.
     */
    protected final class ViewHolder {

        private ImageView singleImage;
        private ImageView caseFourImagesFirstImage;
        private ImageView caseFourImagesSecondImage;
        private ImageView caseFourImagesThirdImage;
        private ImageView caseFourImagesFourthImage;

        private ImageView caseThreeImagesFirstImage;
        private ImageView caseThreeImagesSecondImage;
        private ImageView caseThreeImagesThirdImage;

        private ImageView caseTwoImagesFirstImage;
        private ImageView caseTwoImagesSecondImage;

        private LinearLayout twoImagesLayout;
        private LinearLayout threeImagesLayout;
        private LinearLayout fourImagesLayout;

        private View view;

        private TextView gridName;
        private TextView numberOfItemsInGrid;

        private String path;
    }

    /**
     * Placeholder drawable shown wherever no album art is available; it is chosen by device type
     * and can be overridden by subclasses.
     */
    protected Drawable initThumb() {
        return CompatibilityUtils.isPhone() ? ResourceUtils.getDrawable(R.drawable.sv_multi_nocontent_m01)
                : ResourceUtils.getDrawable(R.drawable.sv_multi_m_thumb_folder);
    }

    /**
     * Loads the song's album art from its file path, scaled and center-cropped to the given size.
     * Otherwise it cancels any earlier Picasso request for this view, so a load started for a
     * previous binding of a recycled view cannot replace the placeholder set next.
     */
    protected void loadImage(ImageView poster, int imageWidth, int imageHeight, Music music) {
        String albumId = music.getAlbumId();
        Album album = this.albumsMap.get(albumId);
        if (album != null) {
            if (album.getArt() != null && !album.getArt().isEmpty()) {
                Picasso.with(getContext()).load(new File(album.getArt())).resize(imageWidth, imageHeight).centerCrop()
                        .into(poster);
                return;
            }
        }
        Picasso.with(getContext()).cancelRequest(poster);
        poster.setImageDrawable(thumb);
    }

    /**
     * This and the following playback, rendering and queue callbacks require no change in the
     * grid, so their bodies are empty.
     */
    @Override
    public void onPauseFromTV() {
        //TODO Nothing to do here

    }

    @Override
    public void onPlayFromTV() {
        //TODO Nothing to do here

    }

    @Override
    public void onRenderingStarted() {
        //TODO Nothing to do here

    }

    @Override
    public void onRenderingFinished() {
        //TODO Nothing to do here

    }

    @Override
    public void onOtherMediaPushBroadcast() {
      //TODO Nothing to do here

    }

    @Override
    public void onMediaPushBroadcast() {
      //TODO Nothing to do here

    }

    @Override
    public void onImageRendered() {
      //TODO Nothing to do here

    }

    @Override
    public void onBadMediaHandleBroadcast(int playMode) {
      //TODO Nothing to do here

    }

    @Override
    public void onMediaSendError(int playMode, int errorCode) {
      //TODO Nothing to do here

    }

    @Override
    public void onQueueModeStartBroadcast() {
      //TODO Nothing to do here

    }

    @Override
    public void onNextQueueItemPlay() {
      //TODO Nothing to do here

    }

    @Override
    public void onTVDMRExit() {
      //TODO Nothing to do here

    }

    /**
     * The larger bottom margin is used when the local queue holds at least one item or edit mode
     * is on. It is evaluated only here, so callers must refresh after either state changes.
     */
    private void setMarginBottom() {
        boolean mediaPlayerOpened = (queueManager.getLocalItems().size() > 0 || mUi.isEditModeEnabled()) ? true : false;
        if (mediaPlayerOpened) {
            mMarginBottom = true;
        } else {
            mMarginBottom = false;
        }
    }

    /**
     * Recomputes the margin before notifying, so the spacer is rebuilt with the new height.
     */
    @Override
    public void onSubActionBarStateChanged() {
        setMarginBottom();
        notifyDataSetChanged();
    }

    /**
     * Reuses the sub action bar path, so a generic refresh also updates the bottom margin.
     */
    @Override
    public void notifyAdapter() {
        onSubActionBarStateChanged();
    }

    /**
     * Progress updates are ignored; the grid shows no playback progress.
     */
    @Override
    public void displayMediaProgress(String progress, String duration) {

    }

}
