/*
 * Lists the songs of one album as numbered rows with a selection tick, backed by the party mode
 * local item list held by the MultiScreenController singleton. getView marks a row selected when
 * the UI is in select-all mode or the song is already in that list. Songs whose size string is "0"
 * are shown as unsupported with no click handling. Tapping a row switches the UI to multi-select,
 * adds or removes the song in the local list and tells the UI and the parent artist adapter. It
 * then refreshes all rows so their ticks are recomputed from the list.
 */
package com.samsung.smartview.ui.partymode.adpater;

import android.app.Activity;
import android.content.Context;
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
import com.samsung.smartview.partymode.list.PartyModeListManager;
import com.samsung.smartview.partymode.queue.model.ListItem.ListItem;
import com.samsung.smartview.ui.multimedia.ui.SelectionMode;
import com.samsung.smartview.ui.partymode.activity.PartyModeActivity;
import com.samsung.smartview.ui.partymode.ui.PartyModeUi;
import com.samsung.smartviewad.R;

import java.util.List;
import java.util.Map;

public class PartyModeMusicSingleAlbumListAdapter<T extends Media> extends BaseAdapter {

    private final LayoutInflater inflater;

    private final List<T> data;

    private final Map<String, Album> albumsMap;

    private Activity activity;

    private PartyModeMusicArtistTabAdapter parentAdapter;

    /**
     * Fetched from the singleton when the adapter is built; rows read selection state from it and
     * clicks write to it.
     */
    private PartyModeListManager partyListManager = MultiScreenController.getInstance().getPartyModeListManager();

    private PartyModeUi ui;

    private KpiService kpiService;

    /**
     * The activity must be a PartyModeActivity, or the cast throws. checkSelectState on the parent
     * runs last, after the fields are set.
     */
    public PartyModeMusicSingleAlbumListAdapter(PartyModeMusicArtistTabAdapter parentAdapter, Activity activity,
            List<T> data, GridView listView) {

        this.inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.data = data;
        this.activity = activity;
        this.parentAdapter = parentAdapter;
        this.albumsMap = MusicUtil.getMapWithMusicAlbums(activity.getContentResolver());
        this.ui = ((PartyModeActivity)activity).getController().getUI();
        kpiService = (KpiService)activity.getSystemService("com.samsung.companion.APP_KPI_SERVICE");
        parentAdapter.checkSelectState();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Media getItem(int position) {
        // List.get throws IndexOutOfBoundsException for a position outside the data.
        return data.get(position);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow row order rather than the song.
        return position;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        ViewHolder holder = null;

        if (view == null) {

            holder = new ViewHolder();
            // Inflated with no parent, so layout attributes on the layout's root element are not
            // applied.
            view = inflater.inflate(R.layout.partymode_data_music_artist_list_item, null);
            holder.rowLayout = (RelativeLayout)view.findViewById(R.id.partymode_music_artist_list_row_normal);
            holder.title = (TextView)view.findViewById(R.id.partymode_music_title);
            holder.artist = (TextView)view.findViewById(R.id.partymode_music_index);
            holder.uploadArrow = (ImageView)view.findViewById(R.id.partymode_artist_music_item_upload_arrow);
            holder.container = (RelativeLayout)view.findViewById(R.id.partymode_data_music_artist_list_item);
            holder.selectCheckIconNormal = (ImageView)view.findViewById(R.id.img_unselected);
            holder.selectCheckIconSelected = (ImageView)view.findViewById(R.id.img_selected);
            holder.unsupported = (ImageView)view.findViewById(R.id.music_unsupported);
            holder.unsupported_background = view.findViewById(R.id.music_unsupported_background);
            holder.imageDim = view.findViewById(R.id.image_dim);

            view.setTag(holder);

        } else {
            holder = (ViewHolder)view.getTag();
        }

        final Media item = getItem(position);
        // A size string equal to "0" marks a zero-byte file; a null size would throw
        // NullPointerException here.
        boolean zeroByte = getItem(position).getSize().equalsIgnoreCase("0");
        // title
        holder.title.setText(((Music)item).getTitle());
        // The second text view shows the 1-based row number.
        holder.artist.setText(Integer.toString(position + 1));

        holder.artist.setTextColor(activity.getResources().getColor(R.color.COLOR_BLACK));
        holder.title.setTextColor(activity.getResources().getColor(R.color.COLOR_BLACK));

        if (!zeroByte) {

            holder.unsupported.setVisibility(View.GONE);
            holder.unsupported_background.setVisibility(View.GONE);
            if (holder.path == null || !holder.path.equals(item.getPath())) {
                holder.path = item.getPath();
            }

            // Membership is tested with a fresh ListItem, so it depends on ListItem equality
            // matching the stored items. In select-all mode every supported row shows as selected.
            if (ui.getUiSelectionMode() != SelectionMode.PLAY_LIST_SELECT_ALL_MODE
                    && !(partyListManager.getLocalItems().contains(new ListItem(getItem(position))))) {
                holder.selectCheckIconNormal.setVisibility(View.VISIBLE);
                holder.selectCheckIconSelected.setVisibility(View.INVISIBLE);
            } else {
                holder.selectCheckIconSelected.setVisibility(View.VISIBLE);
                holder.selectCheckIconNormal.setVisibility(View.INVISIBLE);

            }
            // A new listener per bind, so it holds this row's current holder and position.
            holder.container.setOnClickListener(new ArtistMusicListItemClickListener(holder, item, position));
        } else {
            // Listeners are cleared because a recycled view may carry them from a supported song;
            // this keeps an unsupported song from being toggled.
            holder.rowLayout.setOnClickListener(null);
            holder.container.setOnClickListener(null);
            holder.rowLayout.setOnLongClickListener(null);
            holder.unsupported.setVisibility(View.VISIBLE);
            holder.unsupported_background.setVisibility(View.VISIBLE);
            holder.selectCheckIconNormal.setVisibility(View.GONE);
            holder.selectCheckIconSelected.setVisibility(View.GONE);
            holder.imageDim.setVisibility(View.GONE);
        }

        return view;
    }

    protected final class ArtistMusicListItemClickListener implements View.OnClickListener {

        ViewHolder holder;

        int position;

        /**
         * The item argument is not stored; onClick reads the song again with getItem(position).
         */
        ArtistMusicListItemClickListener(ViewHolder holder, Media item, int position) {
            this.holder = holder;
            this.position = position;
        }

        @Override
        public void onClick(View v) {

            // Any tap first puts the UI into multi-select mode.
            ui.setUiSelectionMode(SelectionMode.MULTI_SELECT_MODE);

            if (!(partyListManager.getLocalItems().contains(new ListItem(getItem(position))))) {
                holder.selectCheckIconNormal.setVisibility(View.INVISIBLE);
                holder.selectCheckIconSelected.setVisibility(View.VISIBLE);
                ListItem partyModeItem = new ListItem(getItem(position));
                MultiScreenController.getInstance().getPartyModeListManager().addLocalItem(partyModeItem);
                parentAdapter.checkSelectState();
                ui.addItemToMP();
            } else if ((partyListManager.getLocalItems().contains(new ListItem(getItem(position))))) {
                holder.selectCheckIconSelected.setVisibility(View.VISIBLE);
                holder.selectCheckIconNormal.setVisibility(View.INVISIBLE);
                partyListManager.deleteItemFromLocalList(getItem(position));
                parentAdapter.checkSelectState();
                ui.removeItemFromMP();
            }
            // Rebinds every visible row, so getView recomputes each row's tick from the local list
            // and select mode, replacing the icon changes made above.
            notifyDataSetChanged();
        }
    }

    /**
     * path records the song last bound to the row.
     */
    public final class ViewHolder {

        private TextView title;

        private TextView artist;

        private ImageView uploadArrow;

        ImageView unsupported;

        View unsupported_background;

        private RelativeLayout rowLayout;

        private RelativeLayout container;

        private ImageView selectCheckIconNormal;

        private ImageView selectCheckIconSelected;

        private String path;

        View imageDim;

    }

}
