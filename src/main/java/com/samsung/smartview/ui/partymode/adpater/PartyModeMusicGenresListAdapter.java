/*
 * Lays out music genres as a grid of tiles inside a list-based view. It pads the last row with
 * blank cells and ends with one bottom-spacing cell. getCount and getItemViewType together split
 * positions into genre tiles, filler cells and that final margin cell, and getView binds each
 * kind. For each genre tile it queries the genre's songs ordered by title and shows a collage
 * layout matching one, two, three or four-plus songs, filled with album art through loadImage. Art
 * paths come from an album map read once in the constructor, and tapping a tile hands the genre to
 * the selection listener.
 */
package com.samsung.smartview.ui.partymode.adpater;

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
import com.samsung.smartview.ui.multimedia.util.MultiMediaUtil;
import com.samsung.smartview.ui.partymode.activity.PartyModeActivity;
import com.samsung.smartview.util.CompatibilityUtils;
import com.samsung.smartview.util.ResourceUtils;
import com.samsung.smartviewad.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * <ul>
 * <li>Exposes {@link android.widget.ListView} with audio genres.</li>
 * <li>{@link PartyModeListAdapter.ListSelectionListener} is used to pass the selected item
 * to the caller who handled the same interface</li>
 * </ul>
 * 
 * @param <T>
 *            List type view
 */
public class PartyModeMusicGenresListAdapter<T extends Media> extends ArrayAdapter<T> {

    /**
     * Tiles per row: 5 on a non-phone device outside portrait orientation, otherwise 3. It is
     * computed when the adapter is built, so it reflects the orientation at that moment and drives
     * the row padding in getCount.
     */
    private final int COLUMN_SIZE = !CompatibilityUtils.isPhone()
            && ResourceUtils.getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT ? 5 : 3;

    /**
     * Returned by getViewTypeCount, so it must equal the number of view types below, and
     * getItemViewType must only return values from 0 to ITEM_COUNT - 1.
     */
    private static final int ITEM_COUNT = 3;

    private static final int ITEM_TYPE_NORMAL = 0;

    /**
     * Blank cell that fills the rest of the last incomplete row.
     */
    private static final int ITEM_TYPE_NORMAL_DUMMY = 1;

    /**
     * Single trailing cell, always the last position, that adds empty space under the grid.
     */
    private static final int ITEM_TYPE_MARGIN_BOTTOM = 2;

    /**
     * Size given to filler cells so they occupy the same space as a genre tile.
     */
    protected static final int THUMB_WIDTH = CompatibilityUtils.isPhone() ? ResourceUtils
            .getDimension(R.dimen.dimen_146dp_w) : ResourceUtils.getDimension(R.dimen.dimen_203dp_w);

    protected static final int THUMB_HEIGHT = CompatibilityUtils.isPhone() ? ResourceUtils
            .getDimension(R.dimen.dimen_214dp_h) : ResourceUtils.getDimension(R.dimen.dimen_283dp_h);

    /**
     * Full and half edge lengths passed to Picasso's resize by the collage methods; FULL_DIMEN
     * equals THUMB_WIDTH on each device class.
     */
    private final static int FULL_DIMEN = CompatibilityUtils.isPhone() ? ResourceUtils
            .getDimension(R.dimen.dimen_146dp_w) : ResourceUtils.getDimension(R.dimen.dimen_203dp_w);

    private final static int HALF_DIMEN = CompatibilityUtils.isPhone() ? ResourceUtils
            .getDimension(R.dimen.dimen_72dp_w) : ResourceUtils.getDimension(R.dimen.dimen_100dp_w);

    /**
     * Height of the trailing cell when mMarginBottom is set; MARGIN_BOTTOM_NORMAL is used
     * otherwise and is zero on phones.
     */
    private final static int MARGIN_BOTTOM = CompatibilityUtils.isPhone() ? ResourceUtils
            .getDimension(R.dimen.dimen_85dp_h) : ResourceUtils.getDimension(R.dimen.dimen_125dp_h);

    private final static int MARGIN_BOTTOM_NORMAL = CompatibilityUtils.isPhone() ? 0 : ResourceUtils
            .getDimension(R.dimen.dimen_35dp_h);

    private PartyModeActivity activity;

    private LayoutInflater inflater;

    /**
     * Placeholder shown while art loads and for songs with no album art.
     */
    private Drawable thumb;

    /**
     * Replaced in the constructor by the same list passed to the superclass, so sizes and items
     * here match what the ArrayAdapter holds.
     */
    private List<T> genres = new ArrayList<T>();

    private PartyModeListAdapter.ListSelectionListener<Media> selectionListener;

    /**
     * Scratch size shared by the collage methods between picking a size and calling loadImage;
     * each method sets it before use, so no value carries meaning between calls.
     */
    private int imageWidth;

    private int imageHeight;

    /**
     * Album id to Album map, read once at construction; albums added later are not found and their
     * songs show the placeholder.
     */
    private Map<String, Album> albumsMap;

    /**
     * Chooses MARGIN_BOTTOM or MARGIN_BOTTOM_NORMAL for the trailing cell.
     */
    private boolean mMarginBottom;

    /**
     * The activity must be a PartyModeActivity, or the cast throws ClassCastException. The album
     * map is queried from the content resolver here, on the calling thread, before any view is
     * bound.
     */
    public PartyModeMusicGenresListAdapter(Activity activity, int textViewResourceId, List<T> objects,
            PartyModeListAdapter.ListSelectionListener<Media> selectionListener) {
        super(activity, textViewResourceId, objects);

        this.activity = (PartyModeActivity)activity;
        this.selectionListener = selectionListener;

        inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        albumsMap = MusicUtil.getMapWithMusicAlbums(activity.getContentResolver());
        thumb = initThumb();
        this.genres = objects;
        setMarginBottom();

    }

    /**
     * A recycled view is only offered back for the same view type, so a non-null convertView for a
     * genre position carries a ViewHolder tag. Filler and margin views are plain Views with no
     * tag, so holder is null for them and only the genre branch reads it.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = convertView;
        ViewHolder holder = null;

        if (view == null) {

            holder = new ViewHolder();
            switch (getItemViewType(position)) {
            case ITEM_TYPE_NORMAL:
                view = inflater.inflate(R.layout.multimedia_music_genres_item, parent, false);
                holder.gridName = (TextView)view.findViewById(R.id.multi_media_grid_name);
                holder.numberOfItemsInGrid = (TextView)view.findViewById(R.id.multi_media_number_of_items_in_gird);
                holder.twoImagesLayout = (LinearLayout)view.findViewById(R.id.case_two_images);
                holder.threeImagesLayout = (LinearLayout)view.findViewById(R.id.case_three_images);
                holder.fourImagesLayout = (LinearLayout)view.findViewById(R.id.case_four_images);
                holder.singleImage = (ImageView)view.findViewById(R.id.case_single_image);

                holder.caseTwoImagesFirstImage = (ImageView)view.findViewById(R.id.case_two_images_first_image);
                holder.caseTwoImagesSecondImage = (ImageView)view.findViewById(R.id.case_two_images_second_image);
                holder.caseThreeImagesFirstImage = (ImageView)view.findViewById(R.id.case_three_image_first_image);
                holder.caseThreeImagesSecondImage = (ImageView)view.findViewById(R.id.case_three_image_second_image);
                holder.caseThreeImagesThirdImage = (ImageView)view.findViewById(R.id.case_three_image_third_image);

                holder.caseFourImagesFirstImage = (ImageView)view.findViewById(R.id.case_four_images_first_image);
                holder.caseFourImagesSecondImage = (ImageView)view.findViewById(R.id.case_four_images_second_image);
                holder.caseFourImagesThirdImage = (ImageView)view.findViewById(R.id.case_four_images_third_image);
                holder.caseFourImagesFourthImage = (ImageView)view.findViewById(R.id.case_four_images_fourth_image);
                holder.view = view.findViewById(R.id.view_single_image);

                view.setTag(holder);
                break;
            case ITEM_TYPE_NORMAL_DUMMY:
                view = new View(activity);
                break;
            case ITEM_TYPE_MARGIN_BOTTOM:
                view = new View(activity);
                break;
            default:
                break;
            }
        } else {
            holder = (ViewHolder)view.getTag();
        }

        switch (getItemViewType(position)) {

        case ITEM_TYPE_NORMAL:

            final T item = getItem(position);
            // When a recycled tile already shows the same genre path, the whole rebind is skipped:
            // text, images and the click listener set on the earlier bind stay as they were.
            if (holder.path == null || !holder.path.equals(item.getPath())) {
                holder.path = item.getPath();
            } else {
                break;
            }
            holder.gridName.setText(item.getName());
            holder.numberOfItemsInGrid.setText(item.getCount());

            // All collage layouts are hidden first because a recycled tile may still show the
            // layout of a genre with a different song count. A genre with zero songs leaves every
            // image layout hidden.
            holder.threeImagesLayout.setVisibility(View.GONE);
            holder.fourImagesLayout.setVisibility(View.GONE);
            holder.singleImage.setVisibility(View.GONE);
            holder.view.setVisibility(View.GONE);
            holder.twoImagesLayout.setVisibility(View.GONE);

            // A content query runs each time a tile is bound to a different genre.
            List<Music> genreMusics = MusicUtil.getGenreSongsOrderedByTitle(activity.getContentResolver(),
                    item.getId());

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

            // The listener captures the genre bound now and passes it to the selection listener.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    selectionListener.onSelected(item);

                }
            });
            break;
        case ITEM_TYPE_NORMAL_DUMMY:
            // Sized like a tile so the last row keeps the grid aligned; the click listener is
            // cleared so a recycled cell does nothing on tap.
            view.setLayoutParams(new AbsListView.LayoutParams(THUMB_WIDTH, THUMB_HEIGHT));
            view.setOnClickListener(null);
            break;
        case ITEM_TYPE_MARGIN_BOTTOM:
            // setMarginBottom in the constructor sets this flag, so the taller MARGIN_BOTTOM is
            // the height used here.
            if (mMarginBottom) {
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, MARGIN_BOTTOM));
            } else {
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        MARGIN_BOTTOM_NORMAL));
            }
            view.setOnClickListener(null);
            break;
        default:
            break;
        }

        return view;
    }

    /**
     * Needs at least four songs, which the caller guarantees; the first four are drawn as
     * half-size squares, in title order.
     */
    private void showFourItemsGrid(ViewHolder holder, List<Music> genreMusics) {

        Music item = genreMusics.get(0);
        imageHeight = HALF_DIMEN;
        imageWidth = HALF_DIMEN;
        loadImage(holder.caseFourImagesFirstImage, imageWidth, imageHeight, item);

        item = genreMusics.get(1);
        loadImage(holder.caseFourImagesSecondImage, imageWidth, imageHeight, item);

        item = genreMusics.get(2);
        loadImage(holder.caseFourImagesThirdImage, imageWidth, imageHeight, item);

        item = genreMusics.get(3);
        loadImage(holder.caseFourImagesFourthImage, imageWidth, imageHeight, item);

    }

    /**
     * The first song gets the large cell: FULL by FULL when checkImageRotation returns true for
     * its art path, otherwise FULL wide by HALF high; the other two are half squares. The album
     * lookup here only chooses the size and the placeholder case, and loadImage repeats it to load
     * the image.
     */
    private void showThreeItemsGrid(ViewHolder holder, List<Music> genreMusics) {

        Music item = genreMusics.get(0);
        final String albumId = item.getAlbumId();
        Album album = albumsMap.get(albumId);

        // Cancelling the pending request keeps an earlier Picasso load into this recycled view
        // from replacing the placeholder later.
        if (album == null || album.getArt() == null || album.getArt().isEmpty()) {
            Picasso.with(getContext()).cancelRequest(holder.caseThreeImagesFirstImage);
            holder.caseThreeImagesFirstImage.setImageDrawable(thumb);
        } else {
            if (MultiMediaUtil.checkImageRotation(album.getArt())) {
                imageWidth = FULL_DIMEN;
                imageHeight = FULL_DIMEN;

            } else {
                imageWidth = FULL_DIMEN;
                imageHeight = HALF_DIMEN;
            }
            loadImage(holder.caseThreeImagesFirstImage, imageWidth, imageHeight, item);
        }

        // Reset after the first image, or the size picked for it would carry over to the next two.
        imageHeight = HALF_DIMEN;
        imageWidth = HALF_DIMEN;

        item = genreMusics.get(1);
        loadImage(holder.caseThreeImagesSecondImage, imageWidth, imageHeight, item);

        item = genreMusics.get(2);
        loadImage(holder.caseThreeImagesThirdImage, imageWidth, imageHeight, item);

    }

    /**
     * Each of the two songs is sized on its own: HALF wide by FULL high when checkImageRotation is
     * true for its art, otherwise FULL wide by HALF high.
     */
    private void showTwoItemsGrid(ViewHolder holder, List<Music> genreMusics) {

        Music item = genreMusics.get(0);
        String albumId = item.getAlbumId();
        Album album = albumsMap.get(albumId);

        if (album == null || album.getArt() == null || album.getArt().isEmpty()) {
            Picasso.with(getContext()).cancelRequest(holder.caseTwoImagesFirstImage);
            holder.caseTwoImagesFirstImage.setImageDrawable(thumb);
        } else {
            if (MultiMediaUtil.checkImageRotation(album.getArt())) {
                imageWidth = HALF_DIMEN;
                imageHeight = FULL_DIMEN;

            } else {
                imageWidth = FULL_DIMEN;
                imageHeight = HALF_DIMEN;
            }
            loadImage(holder.caseTwoImagesFirstImage, imageWidth, imageHeight, item);
        }

        item = genreMusics.get(1);
        albumId = item.getAlbumId();
        album = albumsMap.get(albumId);

        if (album == null || album.getArt() == null || album.getArt().isEmpty()) {
            Picasso.with(getContext()).cancelRequest(holder.caseTwoImagesSecondImage);
            holder.caseTwoImagesSecondImage.setImageDrawable(thumb);
        } else {
            if (MultiMediaUtil.checkImageRotation(album.getArt())) {
                imageWidth = HALF_DIMEN;
                imageHeight = FULL_DIMEN;

            } else {
                imageWidth = FULL_DIMEN;
                imageHeight = HALF_DIMEN;
            }
            loadImage(holder.caseTwoImagesSecondImage, imageWidth, imageHeight, item);
        }

    }

    /**
     * One song fills the tile as a FULL_DIMEN square.
     */
    private void showSingleItemGird(ViewHolder holder, List<Music> genreMusics) {

        Music item = genreMusics.get(0);

        loadImage(holder.singleImage, FULL_DIMEN, FULL_DIMEN, item);

    }

    /**
     * Protected so a subclass can supply a different placeholder; called once from the
     * constructor.
     */
    protected Drawable initThumb() {
        return ResourceUtils.getDrawable(R.drawable.sv_multi_nocontent_m02);
    }

    /**
     * Looks up the song's album. With no album, or a null or empty art path, it cancels any
     * pending Picasso request on the view and shows the placeholder. Otherwise it decodes the art
     * file resized to the given size and center-cropped, showing the placeholder until the image
     * arrives.
     */
    protected void loadImage(ImageView imageView, int imageWidth, int imageHeight, Music music) {

        final String albumId = music.getAlbumId();
        Album album = albumsMap.get(albumId);

        if (album == null || album.getArt() == null || album.getArt().isEmpty()) {
            Picasso.with(getContext()).cancelRequest(imageView);
            imageView.setImageDrawable(thumb);
        } else {
            Picasso.with(getContext()).load(new File(album.getArt())).placeholder(thumb).resize(imageWidth, imageHeight)
                    .centerCrop().into(imageView);
        }

    }

    /**
     * Rounds the genre count up to whole rows and adds one for the margin cell. Example: 7 genres
     * with 3 columns gives remainder 1, so 7 / 3 = 2 becomes 3 rows, and the count is 3 * 3 + 1 =
     * 10. An empty list returns 0, with no margin cell.
     */
    @Override
    public int getCount() {

        int count = genres.size();
        if (count == 0) {

            count = 0;

        } else {

            int reminder = count % COLUMN_SIZE;
            int divident = count / COLUMN_SIZE;
            if (reminder != 0) {
                divident += 1;
            }
            count = (COLUMN_SIZE * divident) + 1;
        }

        return count;

    }

    @Override
    public T getItem(int position) {
        // Filler and margin positions past the genre list return null; getView only calls this for
        // genre positions.
        if (position < genres.size())
            return genres.get(position);
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // With 7 genres and 3 columns (count 10), positions 0 to 6 are genres, 7 and 8 are fillers
        // and 9 is the margin cell.
        return position < genres.size() ? ITEM_TYPE_NORMAL
                : position == getCount() - 1 ? ITEM_TYPE_MARGIN_BOTTOM : ITEM_TYPE_NORMAL_DUMMY;
    }

    @Override
    public int getViewTypeCount() {
        return ITEM_COUNT;
    }

    private void setMarginBottom() {
        mMarginBottom = true;
    }

    /**
     * Cached child views of a genre tile; path records the genre last bound so getView can skip an
     * identical rebind.
     */
    protected final class ViewHolder {

        private TextView gridName;

        private TextView numberOfItemsInGrid;

        private LinearLayout twoImagesLayout;

        private LinearLayout threeImagesLayout;

        private LinearLayout fourImagesLayout;

        private ImageView singleImage;

        private ImageView caseTwoImagesFirstImage;

        private ImageView caseTwoImagesSecondImage;

        private ImageView caseThreeImagesFirstImage;

        private ImageView caseThreeImagesSecondImage;

        private ImageView caseThreeImagesThirdImage;

        private ImageView caseFourImagesFirstImage;

        private ImageView caseFourImagesSecondImage;

        private ImageView caseFourImagesThirdImage;

        private ImageView caseFourImagesFourthImage;

        private String path;

        private View view;

    }

}
