/*
 * Spinner adapter for the music category names, using two layouts. getView fills the collapsed
 * view with the name at the position. getDropDownView reuses an album row: it hides the album icon
 * and shows a check mark only on the index last given to setSelected.
 */
package com.samsung.multiscreen.msf20.adapters.music;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.multiscreen.msf20.R;

import java.util.List;

/**
 * Spinner adapter for the music categories. Collapsed it shows the category name; the drop-down
 * row adds a check mark on the selected index.
 */
public class MusicCategoryAdapter extends ArrayAdapter<String> {
    private Context mContext;
    /**
     * Starts at 0, so the first row is checked until setSelected is called.
     */
    private int mSelectedIndex;

    public MusicCategoryAdapter(Context context, List<String> categories) {
        // Passes -1 as the resource because both views inflate their own layouts and never use the
        // adapter's default view.
        super(context, -1, categories);
        mContext = context;
    }

    /**
     * Only stores the index; the check mark moves the next time drop-down rows are bound.
     */
    public void setSelected(int position) {
        mSelectedIndex = position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled view is reused as is; only its text is rewritten.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.media_image_music_folder_spinner, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.media_image_music_folder_textview)).setText(getItem(position));
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.media_album_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_album_name)).setText(getItem(position));
        // The album icon is hidden on every row, since categories have none.
        convertView.findViewById(R.id.iv_album_icon).setVisibility(View.GONE);
        ImageView check = (ImageView) convertView.findViewById(R.id.iv_album_checked);
        if (position == mSelectedIndex) {
            check.setImageResource(R.drawable.checkmark_icon);
            check.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the mark's space, so names stay aligned. It also clears a check left
            // on a recycled row.
            check.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }
}
