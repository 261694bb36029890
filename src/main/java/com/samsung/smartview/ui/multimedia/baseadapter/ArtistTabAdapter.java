/*
 * Shows albums as rows, each with a thumbnail, album name, artist, song count and an embedded
 * GridView of that album's tracks driven by its own SingleAlbumListAdapter. Callers fill data with
 * addItem or addHeader and singleAlbumItemsList with addList in matching order, because row i
 * reads track list i. The per-album adapters are built lazily the first time an album row is bound
 * and are kept in adaptersQueue. Playback events from the interface go only to the adapter whose
 * index was set by setPlayingAdapter. Selection state across all albums is recomputed from the
 * queue manager's local audio items and pushed to every per-album adapter, along with the
 * select-all label.
 */
package com.samsung.smartview.ui.multimedia.baseadapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.samsung.smartview.ui.multimedia.ui.SelectionMode;
import com.samsung.smartview.ui.multimedia.util.MultiMediaUtil;
import com.samsung.smartview.util.CompatibilityUtils;
import com.samsung.smartview.util.ResourceUtils;
import com.samsung.smartview.volley.FileLoadingService;
import com.samsung.smartviewad.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class ArtistTabAdapter<T extends Media> extends BaseAdapter implements MultiMediaBaseAdapterInterface {

    public interface ListNowPlayingItemClickListener {
        void onPlayButtonClick();

        void onPauseButtonClick();

        void onShareButtonClick();
    }

    public interface ListSelectionListener<T extends Media> {
        void onSelected(T item);
    }

    /**
     * Height of the trailing row when no local items are queued and edit mode is off; on phones it
     * is zero.
     */
    private static final int MARGIN_BOTTOM_NORMAL = CompatibilityUtils.isPhone() ? 0
            : ResourceUtils.getDimension(R.dimen.dimen_30dp_h);

    /**
     * Taller trailing-row height, chosen by setMarginBottom when the queue holds local items or
     * edit mode is on.
     */
    private static final int MARGIN_BOTTOM = CompatibilityUtils.isPhone() ? ResourceUtils
            .getDimension(R.dimen.dimen_85dp_h) : ResourceUtils.getDimension(R.dimen.dimen_110dp_h);

    /**
     * Target size for the Picasso resize in loadImage; on tablets both this and THUMB_HEIGHT come
     * from the same width dimension.
     */
    protected int THUMB_WIDTH = CompatibilityUtils.isPhone() ? ResourceUtils.getDimension(R.dimen.dimen_71dp_w)
            : ResourceUtils.getDimension(R.dimen.dimen_270dp_w);

    protected int THUMB_HEIGHT = CompatibilityUtils.isPhone() ? ResourceUtils.getDimension(R.dimen.dimen_71dp_h)
            : ResourceUtils.getDimension(R.dimen.dimen_270dp_w);

    /**
     * Row view types returned by getItemViewType; ITEM_COUNT is what getViewTypeCount reports, so
     * it must stay equal to the number of these types.
     */
    private static final int ITEM_TYPE_NORMAL = 0;
    private static final int ITEM_TYPE_NORMAL_DUMMY = 1;
    private static final int ITEM_TYPE_MARGIN_BOTTOM = 2;
    private static final int ITEM_COUNT = 3;

    protected static final int TYPE_ITEM = 0;
    protected static final int TYPE_HEADER = 1;
    protected static final int TYPE_MAX_COUNT = TYPE_HEADER + 1;

    protected final LayoutInflater inflater;
    protected final List<T> data = new ArrayList<T>();
    /**
     * Holds the indexes within data of items added through addHeader, kept in ascending order by
     * the TreeSet.
     */
    protected final Collection<Integer> headersSet = new TreeSet<Integer>();
    /**
     * Indexed by album position, in step with data; getView and checkSelectState call get(i) for
     * every album index, so it needs at least as many entries as data.
     */
    protected final List<List<Music>> singleAlbumItemsList = new ArrayList<List<Music>>();

    private final Map<String, Album> albumsMap;
    protected final ListSelectionListener<Media> selectionListener;

    /**
     * Index into adaptersQueue of the adapter that receives playback callbacks; it is 0 until
     * setPlayingAdapter is called.
     */
    private int sequenceNumberPlaying;

    private boolean mMarginBottom;

    private int DUMMY_SAMPLE_HEIGHT = ResourceUtils.getDimension(R.dimen.dimen_1dp_w);
    private int DUMMY_SAMPLE_WIDTH = ResourceUtils.getDimension(R.dimen.dimen_1dp_w);

    private final int COLUMN_SIZE = 1; // list view
    private SingleAlbumListAdapter<Media> adapter;
    /**
     * adaptersQueue holds one adapter per album position; listQueue is appended every time an
     * album row is bound, so it follows bind order and can hold the same GridView more than once.
     */
    private List<SingleAlbumListAdapter<Media>> adaptersQueue = new ArrayList<SingleAlbumListAdapter<Media>>();
    private List<GridView> listQueue = new ArrayList<GridView>();

    protected final FileLoadingService loadingService;
    private ListNowPlayingItemClickListener listNPClickListener;
    private MultiMediaQueueManager queueManager;
    private MultiMediaUi ui;
    protected final Drawable thumb;
    protected Activity context;

    /**
     * The context must be a MultiMediaActivity, and a TwonkyService must be registered under the
     * name used below; setMarginBottom runs last because it reads queueManager and ui.
     */
    public ArtistTabAdapter(Activity context, ListSelectionListener<Media> selectionListener,
                            ListNowPlayingItemClickListener listNPClickListener) {
        this.context = context;
        this.albumsMap = MusicUtil.getMapWithMusicAlbums(context.getContentResolver());
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.loadingService = (FileLoadingService) context.getApplication().getSystemService(
                "com.samsung.companion.FILE_LOADING_SERVICE");
        this.selectionListener = selectionListener;
        this.listNPClickListener = listNPClickListener;
        TwonkyService twonkyService = (TwonkyService) context
                .getSystemService("com.samsung.companion.TWONKY_CONTROLLER");
        queueManager = twonkyService.getQueueManager();
        ui = ((MultiMediaActivity) context).getController().getUI();
        thumb = initThumb();
        setMarginBottom();
    }

    protected Drawable initThumb() {
        return ResourceUtils.getDrawable(R.drawable.sv_multi_m_thumb_detail);
    }

    public void addItem(T item) {
        data.add(item);
        notifyDataSetChanged();
    }

    /**
     * Records the index of the item just appended, so the header position matches its place in
     * data.
     */
    public void addHeader(T item) {
        data.add(item);
        headersSet.add(data.size() - 1);
        notifyDataSetChanged();
    }

    /**
     * Does not call notifyDataSetChanged; the list is only read when rows are bound or selection
     * is checked.
     */
    public void addList(List<Music> list) {
        singleAlbumItemsList.add(list);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        // Only album rows get a ViewHolder tag; dummy and margin rows are bare Views, and their
        // branches below never touch holder.
        if (null == view) {
            holder = new ViewHolder();
            switch (getItemViewType(position)) {
                case ITEM_TYPE_NORMAL:
                    view = inflater.inflate(R.layout.multimedia_music_list_item, null);
                    holder.list = (GridView) view.findViewById(R.id.artist_single_item_list);
                    holder.img = (ImageView) view.findViewById(R.id.multi_media_grid_item_thumb);
                    holder.txtAlbumName = (TextView) view.findViewById(R.id.multi_media_list_music_item_txt1);
                    holder.txtArtistName = (TextView) view.findViewById(R.id.multi_media_list_music_item_txt2);
                    holder.txtSongsCount = (TextView) view.findViewById(R.id.multi_media_list_music_item_txt3);
                    view.setTag(holder);
                    break;
                case ITEM_TYPE_NORMAL_DUMMY:
                    view = new View(context);
                    break;
                case ITEM_TYPE_MARGIN_BOTTOM:
                    view = new View(context);
                    break;
            }
        } else {
            holder = (ViewHolder) view.getTag();
        }

        switch (getItemViewType(position)) {

            case ITEM_TYPE_NORMAL:

                T item = getItem(position);
                holder.txtAlbumName.setText(item.getName());
                holder.txtArtistName.setText(((Album) item).getArtist());
                holder.txtSongsCount.setText(((Album) item).getSongs());
                holder.img.setImageDrawable(thumb);
                loadImage(holder, position);

                // Builds the per-album adapters once, sized to data as it stands at the first
                // album bind; after that the existing adapters are reused.
                if (adaptersQueue.size() == 0) {
                    for (int i = 0; i < data.size(); i++) {
                        adapter = new SingleAlbumListAdapter(i, this, context, singleAlbumItemsList.get(i),
                                selectionListener, listNPClickListener);
                        adaptersQueue.add(adapter);
                    }
                }
                List<Music> list = singleAlbumItemsList.get(position);
                // Sizes the inner grid to fit every track; for 3 tracks the height is 3 × 65dp +
                // 24dp.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.list.getLayoutParams();
                params.height = getHeight(list.size());
                holder.list.setLayoutParams(params);
                holder.list.setAdapter(adaptersQueue.get(position));
                listQueue.add(holder.list);

                // Gives the adapter the GridView it is now bound to.
                adaptersQueue.get(position).setList(holder.list);

                break;

            case ITEM_TYPE_NORMAL_DUMMY:
                view.setLayoutParams(new GridView.LayoutParams(DUMMY_SAMPLE_WIDTH, DUMMY_SAMPLE_HEIGHT));
                view.setOnClickListener(null);
                break;

            case ITEM_TYPE_MARGIN_BOTTOM:

                // Picks the trailing-row height from the flag computed by setMarginBottom.
                if (mMarginBottom)
                    view.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, MARGIN_BOTTOM));
                else
                    view.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT,
                            MARGIN_BOTTOM_NORMAL));

                view.setOnClickListener(null);
                break;

            default:
                break;

        }

        return view;
    }

    /**
     * The index follows the order in which album rows were bound, not the album position.
     */
    public GridView getGrid(int number) {
        return listQueue.get(number);

    }

    protected void loadImage(final ViewHolder holder, final int position) {
        // Looks up the album by media id in the map read from the content resolver; when there is
        // no art, the pending request is cancelled so a recycled row keeps the placeholder set in
        // getView.
        Album album = albumsMap.get(((Media) getItem(position)).getId());
        if (album != null && album.getArt() != null && !album.getArt().isEmpty()) {
            int w = THUMB_WIDTH;
            int h = THUMB_HEIGHT;

            // Swaps width and height when the rotation check reports the image as rotated.
            if (MultiMediaUtil.checkImageRotation(album.getArt())) {
                int tmp = w;
                w = h;
                h = tmp;
            }
            Picasso.with(context).load(new File(album.getArt())).placeholder(thumb).resize(w, h).centerCrop()
                    .into(holder.img);
        } else {
            Picasso.with(context).cancelRequest(holder.img);
        }
    }

    private final class ViewHolder {
        private GridView list;
        private ImageView img;
        private TextView txtAlbumName, txtArtistName, txtSongsCount;
    }

    /**
     * Forwards to the adapter chosen by setPlayingAdapter; the event methods below follow the same
     * pattern.
     */
    @Override
    public void displayMediaProgress(String mediaCurrentDuration, String mediaMaxDuration) {

        if (adaptersQueue.get(sequenceNumberPlaying) != null) {
            adaptersQueue.get(sequenceNumberPlaying).displayMediaProgress(mediaCurrentDuration, mediaMaxDuration);
        }

    }

    @Override
    public void onRenderingFinished() {
        if (adaptersQueue.get(sequenceNumberPlaying) != null) {
            adaptersQueue.get(sequenceNumberPlaying).onRenderingFinished();
        }
    }

    @Override
    public void onPauseFromTV() {
        if (adaptersQueue.get(sequenceNumberPlaying) != null) {
            adaptersQueue.get(sequenceNumberPlaying).onPauseFromTV();
        }
    }

    @Override
    public void onPlayFromTV() {
        if (adaptersQueue.get(sequenceNumberPlaying) != null) {
            adaptersQueue.get(sequenceNumberPlaying).onPlayFromTV();
        }
    }

    @Override
    public void onRenderingStarted() {
        if (adaptersQueue.get(sequenceNumberPlaying) != null) {
            adaptersQueue.get(sequenceNumberPlaying).onRenderingStarted();
        }
    }

    @Override
    public void onOtherMediaPushBroadcast() {
        if (adaptersQueue.get(sequenceNumberPlaying) != null) {
            adaptersQueue.get(sequenceNumberPlaying).onOtherMediaPushBroadcast();
        }
    }

    @Override
    public void onTVDMRExit() {
        if (adaptersQueue.get(sequenceNumberPlaying) != null) {
            adaptersQueue.get(sequenceNumberPlaying).onTVDMRExit();
        }
    }

    @Override
    public void onMediaPushBroadcast() {
        if (adaptersQueue.get(sequenceNumberPlaying) != null) {
            adaptersQueue.get(sequenceNumberPlaying).onMediaPushBroadcast();
        }
    }

    @Override
    public void onImageRendered() {
        if (adaptersQueue.get(sequenceNumberPlaying) != null) {
            adaptersQueue.get(sequenceNumberPlaying).onImageRendered();
        }
    }

    @Override
    public void onBadMediaHandleBroadcast(int playMode) {
        if (adaptersQueue.get(sequenceNumberPlaying) != null) {
            adaptersQueue.get(sequenceNumberPlaying).onBadMediaHandleBroadcast(playMode);
        }
    }

    @Override
    public void onMediaSendError(int playMode, int errorNumber) {
        if (adaptersQueue.get(sequenceNumberPlaying) != null) {
            adaptersQueue.get(sequenceNumberPlaying).onMediaSendError(playMode, errorNumber);
        }
    }

    @Override
    public void onQueueModeStartBroadcast() {
        if (adaptersQueue.get(sequenceNumberPlaying) != null) {
            adaptersQueue.get(sequenceNumberPlaying).onQueueModeStartBroadcast();
        }
    }

    @Override
    public void onNextQueueItemPlay() {

    }

    /**
     * Sent to every per-album adapter rather than only the playing one.
     */
    @Override
    public void onSubActionBarStateChanged() {
        int size = adaptersQueue.size();
        for (int i = 0; i < size; i++) {
            adaptersQueue.get(i).onSubActionBarStateChanged();
        }
    }

    /**
     * Returns nothing; it resets the adapter at the playing index.
     */
    public void getPlayingAdapter() {
        adaptersQueue.get(sequenceNumberPlaying).resetter();
    }

    public void setPlayingAdapter(int c) {
        sequenceNumberPlaying = c;
    }

    /**
     * Marks the last adapter before notifying it, and calls checkSelectState once per adapter
     * inside the loop; then it refreshes the margin flag and rebinds this list.
     */
    @Override
    public void notifyAdapter() {
        int size = adaptersQueue.size();
        for (int i = 0; i < size; i++) {
            if (i == size - 1) {
                adaptersQueue.get(i).setLastAdapter();
            }
            adaptersQueue.get(i).notifyAdapter();
            checkSelectState();
        }
        setMarginBottom();
        notifyDataSetChanged();
    }

    /**
     * For example, 4 tracks give 4 × 65dp + 24dp.
     */
    private int getHeight(int count) {
        return ResourceUtils.getDimension(R.dimen.dimen_65dp_w) * count
                + ResourceUtils.getDimension(R.dimen.dimen_24dp_w);
    }

    private int getGridCount() {
        return data.size();
    }

    /**
     * True when any local items are queued or edit mode is on; it is read in getView for the
     * trailing row.
     */
    private void setMarginBottom() {

        if (queueManager.getLocalItems().size() > 0 || ui.isEditModeEnabled())
            mMarginBottom = true;
        else
            mMarginBottom = false;
    }

    // One row per album plus a trailing bottom-margin row
    @Override
    public int getCount() {
        // With COLUMN_SIZE 1, mod is always 0, so 4 albums give 4 + 3 - 2 = 5 rows; empty data
        // returns 0, with no trailing row.
        int count = getGridCount();
        if (0 != count) {
            int mod = (count % COLUMN_SIZE);
            int div = count / COLUMN_SIZE;
            count = (mod == 0 ? div : div + 1) * (1) + ITEM_COUNT - 2;
        }

        return count;
    }

    @Override
    public T getItem(int position) {
        // Returns null for the trailing row, whose position is past data.
        return position < data.size() ? data.get(position) : null;
    }

    @Override
    public int getItemViewType(int position) {
        // With 4 albums, positions 0 to 3 are album rows and position 4, the last, is the margin
        // row.
        return position < getGridCount() ? ITEM_TYPE_NORMAL
                : position == getCount() - 1 ? ITEM_TYPE_MARGIN_BOTTOM : ITEM_TYPE_NORMAL_DUMMY;
    }

    @Override
    public int getViewTypeCount() {
        return ITEM_COUNT;
    }

    public List<Music> getSingleAlbumItemsList(int i) {
        return singleAlbumItemsList.get(i);
    }

    public int getDataSize() {
        return data.size();
    }

    public void setSelectionMode(SelectionMode mode) {
        for (int i = 0; i < adaptersQueue.size(); i++) {
            adaptersQueue.get(i).setSelectionMode(mode);
        }
    }

    public void checkSelectState() {

        // Collects the file paths of queued local audio items, which are matched against track
        // paths below.
        List<String> localItems = new ArrayList<String>();
        for (int i = 0; i < queueManager.getLocalAudioItems().size(); i++) {
            localItems.add(queueManager.getLocalAudioItems().get(i).getMedia().getPath());
        }

        // count is the number of queued eligible tracks, and eligibleCount is the number of all
        // eligible tracks; for example, 5 of 5 gives select-all mode, 0 of 5 gives deselect-all
        // mode and 2 of 5 gives multi-select mode.
        int count = 0;
        int eligibleCount = 0;
        for (int i = 0; i < data.size(); i++) {
            for (int j = 0; j < singleAlbumItemsList.get(i).size(); j++) {
                if (singleAlbumItemsList.get(i).get(j) instanceof Music) {

                    // A track is eligible only with a path and a size other than "0".
                    if (singleAlbumItemsList.get(i).get(j).getPath() != null
                            && !"0".equalsIgnoreCase(singleAlbumItemsList.get(i).get(j).getSize())) {
                        if (localItems.contains(singleAlbumItemsList.get(i).get(j).getPath())) {
                            count++;
                        } else if (count > 0) {
                            // Stops scanning only the rest of this album. An unqueued eligible
                            // track after a queued one already guarantees 0 < count < eligibleCount, so
                            // the result is the partial mode either way.
                            break;
                        }
                    }
                }
            }
        }

        // Counts eligible tracks with the same path and size test as the first pass, but without
        // stopping early.
        for (int i = 0; i < data.size(); i++) {
            for (int j = 0; j < singleAlbumItemsList.get(i).size(); j++) {
                if (singleAlbumItemsList.get(i).get(j) instanceof Music) {
                    if (singleAlbumItemsList.get(i).get(j).getPath() != null
                            && !"0".equalsIgnoreCase(singleAlbumItemsList.get(i).get(j).getSize())) {
                        eligibleCount++;
                    }
                }
            }
        }

        // When no track is eligible, both counts are 0 and this first branch wins, so the mode
        // becomes select-all.
        if (count == eligibleCount) {
            setSelectionMode(SelectionMode.AUDIO_SELECT_ALL_MODE);
            ui.setSelecAllText(R.string.COM_SID_DESELECT_ALL_KR_CANCEL_ALL);
        } else if (count == 0) {
            setSelectionMode(SelectionMode.AUDIO_DESELECT_ALL_MODE);
            ui.setSelecAllText(R.string.COM_SID_SELECT_ALL);
        } else {
            setSelectionMode(SelectionMode.MULTI_SELECT_MODE);
            ui.setSelecAllText(R.string.COM_SID_SELECT_ALL);
        }
    }

}
