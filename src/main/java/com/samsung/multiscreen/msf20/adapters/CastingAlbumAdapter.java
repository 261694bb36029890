/*
 * Feeds the casting screen's spinner with album rows from a list of CustomMedia items, reading
 * each one as a Media. The closed spinner shows the album name in the media_album_item_closed
 * layout. Drop-down rows show a name, a thumbnail and a checkmark on the index given to
 * setSelected. Thumbnails come from MediaUtils.getBitmap first, then Picasso for images or an
 * extracted frame for videos. The list is held by reference, so addAll adds to the caller's list.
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

public class CastingAlbumAdapter implements SpinnerAdapter {

    /**
     * Square edge used when Picasso resizes an image thumbnail; it is read from resources once, at
     * class load.
     */
    private static final int DIMEN = ResourceUtils.getDimension(R.dimen.dimen_31dp_w);
    private Context mContext;
    private List<CustomMedia> mList;
    /**
     * Index marked with the checkmark; it defaults to 0, so the first album is checked until
     * setSelected runs.
     */
    private int mSelectedIndex;

    public CastingAlbumAdapter(Context context, List<CustomMedia> albumList) {
        this.mContext = context;
        this.mList = albumList;
    }

    /**
     * Keeps a drop-down row's name, icon and check views in the row tag, so recycled rows need no
     * fresh lookups.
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
     * Inflates a new drop-down row or reuses convertView, whose tag must be a ViewHolder set by
     * this method, then binds name, thumbnail and checkmark for position.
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
        // Each list element must also be a Media for this cast to succeed.
        final Media media = (Media) getItem(position);
        final String filePath = media.getPath();
        viewHolder.name.setText(media.getName());
        if (media.getType() == MediaType.IMAGE) {
            // The image placeholder goes in before loading, so a reused row never keeps the prior
            // album's thumbnail.
            viewHolder.icon.setImageResource(R.drawable.photo_list_placeholder);

            Bitmap bitmap = MediaUtils.getBitmap(filePath);
            if (bitmap != null) {
                viewHolder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                viewHolder.icon.setImageBitmap(bitmap);
            } else {
                // If MediaUtils has no bitmap, Picasso loads the file into a DIMEN by DIMEN
                // center-cropped square, showing the placeholder meanwhile.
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
                // When this also returns null, the row keeps the video placeholder set above.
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
        // The id is the element's hashCode, so equal elements get the same id, which is why
        // hasStableIds returns false.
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
     * Closed view: only the album name at position, in its own layout, with the ViewHolderClosed
     * tag reused from convertView.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolderClosed viewHolder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.media_album_item_closed, parent, false);
            TextView400 nameHolder = (TextView400) view.findViewById(R.id.media_album_name);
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
     * Adds to the same list object given to the constructor, so getCount and the caller both see
     * the new entries.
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
