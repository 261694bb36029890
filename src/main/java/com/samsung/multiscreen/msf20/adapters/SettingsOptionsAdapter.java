/*
 * Draws settings option rows from a string array. Only the row at position 1 has a second line,
 * showing either the trackpad or the directional-pad label depending on the getShowTrackPad
 * preference. Each call inflates a new row, so that label reflects the preference at the moment
 * the row is drawn.
 */
package com.samsung.multiscreen.msf20.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.views.ResourceUtils;
import com.samsung.multiscreen.msf20.views.TextView400;

public class SettingsOptionsAdapter extends ArrayAdapter<Object> implements SpinnerAdapter {
    private String[] items;
    private Context context;

    public SettingsOptionsAdapter(Context ctx, String[] objects) {
        // -1 is given as the layout because getView inflates its own row.
        super(ctx, -1, objects);
        items = objects;
        context = ctx;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflater.inflate(R.layout.settings_custom_list_view, null);
        ViewHolder holder = new ViewHolder();
        holder.name = (TextView400) convertView.findViewById(R.id.settings_selection_text);
        holder.subtext = (TextView400) convertView.findViewById(R.id.settings_selection_subtext);
        holder.postIcon = (ImageView) convertView.findViewById(R.id.settings_selection_post_icon);
        convertView.setTag(holder);
        // Position 1 shows the trackpad label when getShowTrackPad is true and the directional-pad
        // label otherwise; every other position hides the subtext.
        if (position == 1) {
            if (SmartViewApplication.getInstance().getSharedPreferences().getShowTrackPad()) {
                holder.subtext.setText(ResourceUtils.getString(R.string.MAPP_SID_TRACKPAD));
            } else {
                holder.subtext.setText(ResourceUtils.getString(R.string.COM_TV_SID_DIRECTIONAL_PAD));
            }

        } else {
            holder.subtext.setVisibility(View.GONE);
        }
        // The array is indexed by position, so positions beyond its length would throw here.
        holder.name.setText(items[position]);
        return convertView;
    }

    private class ViewHolder {
        TextView400 name;
        TextView400 subtext;
        ImageView postIcon;
    }
}
