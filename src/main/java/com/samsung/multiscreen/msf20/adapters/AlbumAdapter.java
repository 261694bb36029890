/*
 * Feeds a spinner with album rows from a list of CustomMedia items, reading each one as a Media
 * for its name, path and type. The closed spinner shows only the album name, using the
 * media_image_music_folder_spinner layout. The drop-down shows each album with a thumbnail, plus a
 * checkmark on the index last given to setSelected. A thumbnail comes first from
 * MediaUtils.getBitmap, then from Picasso for images or from an extracted frame for videos. The
 * list is kept by reference, so addAll changes the caller's list too.
 */
package com.samsung.multiscreen.msf20.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.models.CustomMedia;
import com.samsung.multiscreen.msf20.multimedia.MediaUtils;
import com.samsung.multiscreen.msf20.views.ResourceUtils;
import com.samsung.multiscreen.msf20.views.TextView400;
import com.samsung.smartview.multimedia.model.Media;
import com.samsung.smartview.multimedia.model.util.MediaType;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class AlbumAdapter implements SpinnerAdapter {

    /**
     * Edge length given to Picasso's resize for image thumbnails, read once from resources when
     * the class loads.
     */
    private static final int DIMEN = ResourceUtils.getDimension(R.dimen.dimen_31dp_w);
    private Context mContext;
    private List<CustomMedia> mList;
    /**
     * Position that gets the checkmark in the drop-down; an int field starts at 0, so the first
     * album shows as checked until setSelected is called.
     */
    private int mSelectedIndex;

    public AlbumAdapter(Context context, List<CustomMedia> albumList) {
        this.mContext = context;
        this.mList = albumList;
    }

    /**
     * Holds a drop-down row's child views in the row's tag, so a recycled row skips the
     * findViewById lookups.
     */
    private static class ViewHolder {

        TextView name;
        ImageView icon;
        ImageView check;

        public ViewHolder(TextView name, ImageView icon, ImageView check) {
            this.name = name;
            this.icon = icon;
            this.check = check;
        }
    }

    /**
     * Builds or recycles a drop-down row, then fills in the name, icon and checkmark for position;
     * a recycled convertView must carry the ViewHolder tag set here, or the cast fails.
     */
    @Override
    public View getDropDownView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder viewHolder;

        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.media_album_item, parent, false);
            TextView nameHolder = (TextView) view.findViewById(R.id.tv_album_name);
            ImageView iconHolder = (ImageView) view.findViewById(R.id.iv_album_icon);
            ImageView checkHolder = (ImageView) view.findViewById(R.id.iv_album_checked);
            viewHolder = new ViewHolder(nameHolder, iconHolder, checkHolder);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // The cast requires each CustomMedia in the list to also be a Media.
        final Media media = (Media) getItem(position);
        final String filePath = media.getPath();
        viewHolder.name.setText(media.getName());
        if (media.getType() == MediaType.IMAGE) {
            // The placeholder is set first, so a recycled row does not keep the previous album's
            // picture while the new one loads.
            viewHolder.icon.setImageResource(R.drawable.photo_list_placeholder);

            Bitmap bitmap = MediaUtils.getBitmap(filePath);
            if (bitmap != null) {
                viewHolder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                viewHolder.icon.setImageBitmap(bitmap);
            } else {
                // With no bitmap from MediaUtils, Picasso decodes the file, scales and
                // center-crops it to a DIMEN by DIMEN square, and shows the placeholder until it
                // is done.
                Picasso
                        .with(mContext)
                        .load(new File(filePath))
                        .resize(DIMEN, DIMEN)
                        .centerCrop()
                        .placeholder(R.drawable.photo_list_placeholder)
                        .into(viewHolder.icon);
            }
        } else if (media.getType() == MediaType.VIDEO) {
            viewHolder.icon.setImageResource(R.drawable.video_list_placeholder);
            Bitmap bitmap = MediaUtils.getBitmap(filePath);
            viewHolder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (bitmap != null) {
                viewHolder.icon.setImageBitmap(bitmap);
            } else {
                // If neither source gives a frame, the video placeholder set above stays in place.
                bitmap = ThumbnailUtils.createVideoThumbnail(media.getPath(), 3);
                if (bitmap != null) {
                    viewHolder.icon.setImageBitmap(bitmap);
                }
            }
        }
        if (position == mSelectedIndex) {
            viewHolder.check.setImageResource(R.drawable.checkmark_icon);
            viewHolder.check.setVisibility(View.VISIBLE);
        } else {
            viewHolder.check.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the element's hashCode, so equal elements share an id, and hasStableIds
        // reports false.
        return mList.get(position).hashCode();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    private static class ViewHolderClosed {

        TextView400 name;

        public ViewHolderClosed(TextView400 name) {
            this.name = name;
        }
    }

    /**
     * Closed spinner view: shows only the name of the album at position, reusing the
     * ViewHolderClosed tag of a recycled convertView.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolderClosed viewHolder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.media_image_music_folder_spinner, parent, false);
            TextView400 nameHolder = (TextView400) view.findViewById(R.id.media_image_music_folder_textview);
            viewHolder = new ViewHolderClosed(nameHolder);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderClosed) view.getTag();
        }
        viewHolder.name.setText(((Media) getItem(position)).getName());
        return view;
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    /**
     * Appends to the list passed to the constructor, so getCount grows and the caller's list
     * changes as well.
     */
    public void addAll(List<? extends CustomMedia> albumNames) {
        mList.addAll(albumNames);
    }

    public void setSelected(int index) {
        mSelectedIndex = index;
    }

    public int getSelected() {
        return mSelectedIndex;
    }
}
