/*
 * Shows an artist's albums as rows. Each row has album text, art, and an inner GridView of that
 * album's songs driven by a new PartyModeMusicSingleAlbumListAdapter. Callers fill two parallel
 * lists: addItem or addHeader appends an album to data, and addList appends that album's songs, so
 * index i in both lists refers to the same album. checkSelectState compares the songs already in
 * the party list, matched by path, with all playable songs. It then sets the Select All / Deselect
 * All label and the controller's flag to match. Sub-action-bar changes from PartyModeUi rebind
 * every row.
 */
package com.samsung.smartview.ui.partymode.adpater;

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

import com.samsung.smartview.kpi.KpiService;
import com.samsung.smartview.multimedia.model.Album;
import com.samsung.smartview.multimedia.model.Media;
import com.samsung.smartview.multimedia.model.Music;
import com.samsung.smartview.multimedia.model.util.MusicUtil;
import com.samsung.smartview.partymode.control.MultiScreenController;
import com.samsung.smartview.partymode.queue.model.ListItem.ListItem;
import com.samsung.smartview.ui.multimedia.util.MultiMediaUtil;
import com.samsung.smartview.ui.partymode.activity.PartyModeActivity;
import com.samsung.smartview.ui.partymode.ui.PartyModeUi;
import com.samsung.smartview.util.CompatibilityUtils;
import com.samsung.smartview.util.ResourceUtils;
import com.samsung.smartviewad.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class PartyModeMusicArtistTabAdapter<T extends Media> extends BaseAdapter implements
        PartyModeUi.SubActionbarStateListener {

    public interface ListSelectionListener<T extends Media> {
        void onSelected(T data);
    }
    private KpiService kpiService;
    protected PartyModeActivity activity;
    protected final LayoutInflater inflater;
    protected final Drawable thumb;

    protected static final int TYPE_ITEM = 0;
    protected static final int TYPE_HEADER = 1;
    protected static final int TYPE_MAX_COUNT = TYPE_HEADER + 1;

    /**
     * getView, singleAlbumSize and checkSelectState read singleAlbumItemsList.get(i) for positions
     * or indexes below data.size(). So addList must be called once per entry in data, in the same
     * order, or those reads throw IndexOutOfBoundsException.
     */
    protected final List<T> data = new ArrayList<T>();
    /**
     * Holds the indexes in data that were added through addHeader.
     */
    protected final Collection<Integer> headersSet = new TreeSet<Integer>();
    protected final List<List<Music>> singleAlbumItemsList = new ArrayList<List<Music>>();

    private PartyModeMusicSingleAlbumListAdapter adapter;

    private final Map<String, Album> albumsMap;

    private int albumSize;

    protected static final int THUMB_WIDTH = CompatibilityUtils.isPhone() ? ResourceUtils
            .getDimension(R.dimen.dimen_98dp_w) : ResourceUtils.getDimension(R.dimen.dimen_270dp_w);
    protected static final int THUMB_HEIGHT = CompatibilityUtils.isPhone() ? ResourceUtils
            .getDimension(R.dimen.dimen_98dp_h) : ResourceUtils.getDimension(R.dimen.dimen_270dp_w);
    private PartyModeUi ui;

    public PartyModeMusicArtistTabAdapter(Activity activity) {

        this.albumsMap = MusicUtil.getMapWithMusicAlbums(activity
                .getContentResolver());
        ui = ((PartyModeActivity)activity).getController().getUI();
        kpiService = (KpiService) activity.getSystemService("com.samsung.companion.APP_KPI_SERVICE");
        this.activity = (PartyModeActivity) activity;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        thumb = initThumb();
        ui.setSubActionBarStateChangeListener(this);
        // This runs while data is still empty, so both counts are 0 and equal, and the Deselect
        // All label and a true flag are set at construction. A call after the lists are filled
        // gives the real state.
        checkSelectState();
    }

    protected Drawable initThumb() {

        return ResourceUtils.getDrawable(R.drawable.sv_multi_m_thumb_detail);
    }

    public void addItem(final T item) {
        data.add(item);
        notifyDataSetChanged();
    }

    public void addHeader(final T header) {
        data.add(header);
        // The header's index is its position once appended: the new size minus one.
        headersSet.add(data.size() - 1);
        notifyDataSetChanged();
    }

    public void addList(List<Music> item) {
        singleAlbumItemsList.add(item);
    }

    @Override
    public int getItemViewType(int position) {
        // Only positions added through addHeader report the header type. getView builds every row
        // with the same layout whatever the type.
        return headersSet.contains(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(
                    R.layout.multimedia_music_list_item, null);
            holder.container = (RelativeLayout) convertView
                    .findViewById(R.id.multi_media_list_music_item_container);
            holder.list = (GridView) convertView
                    .findViewById(R.id.artist_single_item_list);
            holder.img = (ImageView) convertView
                    .findViewById(R.id.multi_media_grid_item_thumb);
            holder.txtAlbumName = (TextView) convertView
                    .findViewById(R.id.multi_media_list_music_item_txt1);
            holder.txtArtistName = (TextView) convertView
                    .findViewById(R.id.multi_media_list_music_item_txt2);
            holder.txtSongsCount = (TextView) convertView
                    .findViewById(R.id.multi_media_list_music_item_txt3);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final T item = getItem(position);

        // Every item is cast to Album, so data must hold Album objects even though T only requires
        // Media.
        holder.txtAlbumName.setText(item.getName());
        holder.txtArtistName.setText(((Album) item).getArtist());
        holder.txtSongsCount.setText(((Album) item).getSongs());
        holder.img.setImageDrawable(thumb);
        // Each bind sets the UI's folder name to this album's artist.
        ui.setFolderName(((Album) item).getArtist());
        loadImage(holder, position);

        List<Music> singleItemList = singleAlbumItemsList.get(position);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.list
                .getLayoutParams();
        // Sizes the inner grid to fit every song. For example, 7 songs give a height of 7 ×
        // dimen_96dp_h, so all song rows are laid out inside the outer row.
        params.height = getHeight(singleItemList.size());
        holder.list.setLayoutParams(params);

        // A new inner adapter is made on every bind. The field keeps only the most recent one.
        adapter = new PartyModeMusicSingleAlbumListAdapter(this,
                activity, singleItemList, holder.list);
        holder.list.setAdapter(adapter);
        return convertView;
    }

    /**
     * Uses the same rotation swap as the list adapter. When there is no art, nothing is loaded and
     * the placeholder set in getView stays.
     */
    protected void loadImage(ViewHolder holder, int position) {

        final T item = getItem(position);
        final Album album = albumsMap.get(item.getId());

        // load the album art only if the album has one
        if (album != null && album.getArt() != null && !album.getArt().isEmpty()) {
            int mImageWidth = THUMB_WIDTH;
            int mImageHeight = THUMB_HEIGHT;
            if (MultiMediaUtil.checkImageRotation(album.getArt())) {
                mImageWidth = THUMB_HEIGHT;
                mImageHeight = THUMB_WIDTH;
            }
            Picasso.with(activity).load(new File(album.getArt()))
                    .placeholder(thumb).resize(mImageWidth, mImageHeight)
                    .centerCrop().into(holder.img);
        }


    }

    private final class ViewHolder {

        private RelativeLayout container;
        private ImageView img;
        private TextView txtAlbumName;
        private TextView txtArtistName;
        private TextView txtSongsCount;
        private GridView list;
    }

    @Override
    public void onSubActionBarStateChanged() {
        notifyDataSetChanged();

    }

    private int getHeight(int childSize) {

        int height = ResourceUtils.getDimension(R.dimen.dimen_96dp_h) * childSize;

        return height;
    }

    /**
     * Counts the songs in the first data.size() albums, skipping songs with a null path or zero
     * size.
     */
    private int singleAlbumSize() {
        // The field is reset and recounted on every call, so it holds the latest total.
        albumSize = 0;
        for (int i = 0; i < data.size(); i++) {
            for (int j = 0; j < singleAlbumItemsList.get(i).size(); j++) {
                if (singleAlbumItemsList.get(i).get(j).getPath() != null
                        && !singleAlbumItemsList.get(i).get(j).getSize().equalsIgnoreCase("0")) {
                    albumSize++;
                }
            }
        }
        return albumSize;
    }

    public void checkSelectState() {
        int row = 0;
        int albumSize = 0;
        // Collects the paths of the songs in the manager's local list. Songs are matched by path
        // here, not by ListItem equality.
        List<String> pathArray = new ArrayList<String>();
        for (int j = 0; j < MultiScreenController.getInstance().getPartyModeListManager().getLocalItems()
                .size(); j++) {
            pathArray.add(MultiScreenController.getInstance().getPartyModeListManager()
                    .getLocalItems().get(j).getMedia().getPath());
        }
        for (int i = 0; i < data.size(); i++) {
            for (int j = 0; j < singleAlbumItemsList.get(i).size(); j++) {
                if (singleAlbumItemsList.get(i).get(j) instanceof Music) {
                    // Counts only playable songs: a non-null path and a size other than "0". This
                    // is the same filter singleAlbumSize uses, so the two totals can be compared.
                    if (singleAlbumItemsList.get(i).get(j).getPath() != null
                            && !singleAlbumItemsList.get(i).get(j).getSize().equalsIgnoreCase("0")) {
                        if (pathArray.contains(singleAlbumItemsList.get(i).get(j)
                                .getPath())) {
                            row++;
                        } else {
                            // Leaves this album's loop at the first unselected song once any song
                            // has matched. For example, with songs A selected, B not and C
                            // selected, row stops at 1 while the total is 3. Any unselected song
                            // already keeps the count below the total, so the result is the same
                            // as counting every song.
                            if (row > 0) {
                                break;
                            }
                        }
                    }
                }
            }
        }
        albumSize = singleAlbumSize();
        // The counts are equal only when every playable song is in the party list. In that case
        // the label offers Deselect All and the flag is set to true.
        if (row == albumSize) {
            ui.getSelectAllText().setText(R.string.COM_SID_DESELECT_ALL_KR_CANCEL_ALL);
            activity.getController().setSelectAll(true);
        } else {
            activity.getController().setSelectAll(false);
            ui.getSelectAllText().setText(R.string.COM_SID_SELECT_ALL);
        }
        notifyDataSetChanged();
    }



}
