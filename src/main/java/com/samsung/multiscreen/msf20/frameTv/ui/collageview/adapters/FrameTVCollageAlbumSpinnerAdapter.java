/*
 * Supplies the rows for a spinner that picks a photo album. The closed spinner shows only the
 * filtered album name. Each drop-down row also shows a thumbnail of one photo from that album,
 * plus a checkmark on the selected album. The selected position is first found by matching the
 * album name given to the constructor and can later be changed through setSelectedPosition;
 * getDropDownView compares each row against it. Both row builders reuse recycled views by keeping
 * their child views in a holder stored as the view's tag.
 */
package com.samsung.multiscreen.msf20.frameTv.ui.collageview.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.activities.BaseActivity;
import com.samsung.multiscreen.msf20.frameTv.data.FrameTVContentsDataManager;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVConstants;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVImageLoader;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.utils.Utils;
import com.samsung.multiscreen.msf20.views.ResourceUtils;
import com.samsung.multiscreen.msf20.views.TextView400;
import com.samsung.smartview.multimedia.model.Media;

import java.util.List;

public class FrameTVCollageAlbumSpinnerAdapter extends ArrayAdapter<String> {

    private final String TAG = FrameTVCollageAlbumSpinnerAdapter.class.getSimpleName();
    /**
     * Thumbnail size for drop-down icons, resolved once when the class loads and used for both
     * width and height, so icons are requested square.
     */
    private static final int DIMEN = ResourceUtils.getDimension(R.dimen.dimen_20dp_w);
    private Context mContext;
    /**
     * Backing album names; an index into this array is the spinner position used by every method
     * below.
     */
    private String[] mAlbums;
    private int mTabIndex;
    /**
     * Position that gets the checkmark in the drop-down; it holds
     * FrameTVConstants.DEFAULT_INDEX_VALUE when the initial name isn't found.
     */
    private int mSelectedPosition;

    public FrameTVCollageAlbumSpinnerAdapter(Context context, String[] albums, String selectedAlbumName) {
        super(context, R.layout.frametv_category_spinner_row, R.id.frametv_spinner_row_name, albums);
        Log.d(TAG, "context:" + context);
        mAlbums = albums;
        // mAlbums must be assigned before this call, because the search reads it.
        mSelectedPosition = findSelectedAlbumIndex(selectedAlbumName);

    }

    //look for index of Album that was originally selected
    public int findSelectedAlbumIndex(String currentAlbumName) {
        // The first match is returned, so with duplicate names the earliest wins; a null or
        // unknown name leaves the default index. Example: albums {A, B, C} and name B give 1.
        int index = FrameTVConstants.DEFAULT_INDEX_VALUE;
        for (int i = 0; i < mAlbums.length; i++) {
            if (mAlbums[i].equals(currentAlbumName)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Moves the checkmark and returns that album's raw, unfiltered name; the position must be a
     * valid index into mAlbums or the array access throws.
     */
    public String setSelectedPosition(int selectedPosition) {
        mSelectedPosition = selectedPosition;
        return mAlbums[mSelectedPosition];
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View row = convertView;
        // A fresh row is inflated and its children are cached in a ViewHolder tag; a recycled row
        // reuses that tag, so every field set below must be reset for each position.
        if (row == null) {
            LayoutInflater inflater = LayoutInflater.from(BaseActivity.getActivity());
            row = inflater.inflate(R.layout.frametv_category_spinner_row, parent, false);
            TextView name = (TextView) row.findViewById(R.id.frametv_spinner_row_name);
            ImageView icon = (ImageView) row.findViewById(R.id.frametv_spinner_row_image);
            ImageView checker = (ImageView) row.findViewById(R.id.frametv_spinner_checker);
            holder = new ViewHolder(name, icon, checker);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        String album = mAlbums[position];
        Log.d(TAG, "position : " + position + " , name : " + album + " size of categories : " + mAlbums.length);
        // The raw name stays in album for the photo lookup, while the displayed text goes through
        // Utils.filterCategoryName.
        String albumName = Utils.filterCategoryName(mAlbums[position]);
        holder.name.setText(albumName);

        holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The icon is the photo at FrameTVConstants.FIRST_INDEX_VALUE in this album's local photo
        // list.
        List<Media> media = FrameTVContentsDataManager.getmLocalPhotosMap(album);
        Media item = media.get(FrameTVConstants.FIRST_INDEX_VALUE);
        FrameTVImageLoader.loadLocalPhotos(item, holder.icon, DIMEN, DIMEN);

        // Both branches set visibility, because a recycled row may still show the checkmark of an
        // earlier position; INVISIBLE keeps the checker's layout space.
        if (position == mSelectedPosition) {
            holder.check.setImageResource(R.drawable.frametv_checkmark_icon);
            holder.check.setVisibility(View.VISIBLE);
        } else {
            holder.check.setVisibility(View.INVISIBLE);
        }
        return row;
    }


    /**
     * Builds the collapsed spinner view from a separate layout that shows only the filtered name
     * of the album at position, with no icon or checkmark.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolderClosed holder;
        View row = convertView;

        if (row == null) {
            LayoutInflater inflater = LayoutInflater.from(BaseActivity.getActivity());

            row = inflater.inflate(R.layout.media_image_music_folder_spinner, parent, false);
            TextView400 name = (TextView400) row.findViewById(R.id.media_image_music_folder_textview);

            holder = new ViewHolderClosed(name);
            row.setTag(holder);
        } else {
            holder = (ViewHolderClosed) row.getTag();
        }

        String albumName = Utils.filterCategoryName(mAlbums[position]);
        holder.name.setText(albumName);

        return row;
    }

    /**
     * Child views of one drop-down row, cached in the row's tag.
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
     * Single child view of the collapsed spinner, cached the same way.
     */
    private static class ViewHolderClosed {
        TextView400 name;

        public ViewHolderClosed(TextView400 name) {
            this.name = name;
        }
    }
}
