/*
 * Backs a spinner of TVs whose list holds a header string at its first and last positions and
 * Device objects between them. getView draws the closed spinner: on a header position it shows the
 * connected device's friendly name, and on any other position it shows that device's own name.
 * getDropDownView draws each open-list row, putting a tick on the connected device, an arrow or no
 * icon on header rows, and a progress bar on devices that are powering down. Both methods ask the
 * DeviceManager for the connected device on every call.
 */
package com.samsung.multiscreen.msf20.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.multiscreen.ble.wow.Util;
import com.samsung.multiscreen.msf20.multiscreen.devices.Device;
import com.samsung.multiscreen.msf20.multiscreen.devices.DeviceManager;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.views.ResourceUtils;
import com.samsung.multiscreen.msf20.views.TextView600;

import java.util.List;

public class DeviceDropDownAdapter extends ArrayAdapter<Object> implements SpinnerAdapter {
    private static final String TAG = DeviceDropDownAdapter.class.getSimpleName();
    /**
     * Same list handed to the ArrayAdapter superclass; only its size is read here, to find the
     * last (header) position.
     */
    private List items;
    private Context context;
    private DeviceManager deviceManager;

    public DeviceDropDownAdapter(Context ctx, List objects, DeviceManager deviceMgr) {
        // -1 is passed as the layout id because both views are inflated by this class rather than
        // by ArrayAdapter's default view code.
        super(ctx, -1, objects);
        context = ctx;
        items = objects;
        deviceManager = deviceMgr;

    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        Device d = null;
        String s = null;
        // First and last entries are header strings, the rest are devices
        if (position == 0 || position == items.size() - 1) {
            s = (String) getItem(position);
        } else {
            d = (Device) getItem(position);
        }


        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is ignored, so each row starts from
        // the layout's default visibilities and no tick or arrow from an earlier bind can carry
        // over.
        convertView = inflater.inflate(R.layout.header_device_drop_down_list_item, null);
        ViewHolder holder = new ViewHolder();

        holder.name = (TextView) convertView.findViewById(R.id.device_drop_down_text_view);
        holder.preIcon = (ImageView) convertView.findViewById(R.id.device_drop_down_image_view);
        holder.postIcon = (ImageView) convertView.findViewById(R.id.device_drop_down_tick);
        holder.progress = (ProgressBar) convertView.findViewById(R.id.pb_device_drop_down);
        convertView.setTag(holder);
        // The tick is hidden for header rows and when nothing is connected. Otherwise it is shown
        // only when both friendly names match ignoring case, so names differing only in letter
        // case still tick; on no match it keeps the layout's default visibility.
        if (d == null || deviceManager.getConnectedDevice() == null) {
            holder.postIcon.setVisibility(View.GONE);
        } else {
            Log.d(TAG, "Connected Device name " + deviceManager.getConnectedDevice().getName());
            Log.d(TAG, "Device name " + d.getName());
            if (Util.getFriendlyTvName(deviceManager.getConnectedDevice().getName()).equalsIgnoreCase(Util.getFriendlyTvName(d.getName())))
                holder.postIcon.setVisibility(View.VISIBLE);
        }

        if (d != null && d.getName() != null) {
            holder.name.setText(Util.getFriendlyTvName(d.getName()));
        } else if (s != null && d == null) {
            holder.name.setText(s);
            holder.preIcon.setVisibility(View.GONE);
            // The header equal to the select-TV string gets no trailing icon; any other header
            // string shows the arrow.
            if (!s.equals(ResourceUtils.getString(R.string.MAPP_SID_SELECT_TV_CONNECT_TO))) {
                holder.postIcon.setImageResource(R.drawable.arrow_menu_icon);
                holder.postIcon.setVisibility(View.VISIBLE);
            } else {
                holder.postIcon.setVisibility(View.GONE);
            }

        } else {
            // Reached for a device whose name is null.
            holder.name.setText(R.string.no_name_tv);
        }
        // While a device is powering down, the progress bar replaces the leading icon; INVISIBLE
        // keeps the icon's space in the layout.
        if (d != null && d.getState() == Device.DeviceState.POWERING_DOWN) {
            holder.progress.setVisibility(View.VISIBLE);
            holder.preIcon.setVisibility(View.INVISIBLE);

        } else {
            holder.progress.setVisibility(View.GONE);
        }


        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderClosed holder;
        // Closed views are recycled through ViewHolderClosed, so a header position with no
        // connected device keeps whatever text the reused view last held.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.device_drop_down_text_view, parent, false);
            TextView600 txtTitle = (TextView600) convertView.findViewById(R.id.device_drop_down_text_view_name);
            holder = new ViewHolderClosed(txtTitle);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderClosed) convertView.getTag();
        }

        if (position == 0 || position == items.size() - 1) {
            if (deviceManager.getConnectedDevice() != null) {
                holder.name.setText(Util.getFriendlyTvName(deviceManager.getConnectedDevice().getName()));
            }
        } else {
            // Every non-header position is cast to Device, so the list must hold only Device
            // objects between its two header strings.
            Device device = (Device) getItem(position);
            holder.name.setText(Util.getFriendlyTvName(device.getName()));
        }


        return convertView;
    }

    /**
     * Holder for a drop-down row; it is set as the row's tag, but getDropDownView always builds a
     * new one.
     */
    private class ViewHolder {
        TextView name;
        ImageView preIcon;
        ImageView postIcon;
        ProgressBar progress;
    }

    private static class ViewHolderClosed {

        TextView600 name;

        public ViewHolderClosed(TextView600 textView600) {
            this.name = textView600;
        }
    }


}
