/*
 * Supplies rows for a list of TVs, copied into the adapter with addAll. getView reuses a recycled
 * row through its ViewHolder tag and sets the friendly name or a no-name string. It then switches
 * the row between two states: normal, with the TV icon, or disabled, with a white-tinted progress
 * bar, while the device is powering down.
 */
package com.samsung.multiscreen.msf20.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.multiscreen.ble.wow.Util;
import com.samsung.multiscreen.msf20.multiscreen.devices.Device;

import java.util.List;

public class DeviceListAdapter extends ArrayAdapter<Device> {
    private static final String TAG = DeviceListAdapter.class.getSimpleName();
    private Context context;

    public DeviceListAdapter(Context ctx, List<Device> newData) {
        // No list is given to super, so the adapter fills its own storage through addAll; later
        // changes to newData do not reach it.
        super(ctx, -1);

        context = ctx;

        addAll(newData);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Device loc = getItem(position);
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ViewHolder holder = null;

        // The holder's views are looked up only when a row is first inflated; recycled rows take
        // them from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.fragment_device_select_item, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.tv_device_name);
            holder.id = (TextView) convertView.findViewById(R.id.tv_device_id);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_device_icon);
            holder.progress = (ProgressBar) convertView.findViewById(R.id.pb_device_select_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // TextUtils.isEmpty is true for both null and empty names, and both fall back to the
        // no-name string.
        if (!TextUtils.isEmpty(loc.getName())) {
            holder.name.setText(Util.getFriendlyTvName(loc.getName()));
        } else {
            holder.name.setText(R.string.no_name_tv);
        }
        //Show progressbar in case if device is powering off
        if (loc.getState() == Device.DeviceState.POWERING_DOWN) {
            // SRC_IN tinting paints the indeterminate spinner in the settings_white color.
            // setEnabled(false) marks the row disabled while the TV powers down.
            holder.progress.setVisibility(View.VISIBLE);
            holder.progress.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.settings_white), PorterDuff.Mode.SRC_IN);
            holder.icon.setVisibility(View.GONE);
            holder.icon.setImageResource(R.drawable.device_tv_icon);
            if (convertView != null)
                convertView.setEnabled(false);
        } else {
            // Each branch sets every view it touches, because a recycled row may come from the
            // other state.
            holder.progress.setVisibility(View.GONE);
            holder.icon.setImageResource(R.drawable.device_tv_icon);
            holder.icon.setVisibility(View.VISIBLE);
            if (convertView != null)
                convertView.setEnabled(true);
        }

        return convertView;
    }

    private class ViewHolder {
        TextView name;
        TextView id;
        ImageView icon;
        ProgressBar progress;
    }
}
