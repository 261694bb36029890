/*
 * Fills the discovery list with one row per found TV, showing the TV's name and a check mark once
 * the row is tapped. Rows are recycled through a ViewHolder stored as the view tag. A touch
 * listener restyles the name while the row is pressed, and a click listener set on each bind
 * passes the row's device to DeviceDiscoveryUI.onItemClick. The UI reference is taken from the
 * activity's controller when the adapter is built.
 */
package com.samsung.smartview.ui.discovery;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.smartview.util.ResourceUtils;
import com.samsung.smartviewad.R;
import com.sec.android.app.qwertyremocon.rccore.TVINFO;

public class DeviceDiscoveryAdapter extends ArrayAdapter<DeviceDiscoveryAdapterItem> {

	private LayoutInflater layoutInflater;
	private DeviceDiscoveryActivity activity;
	private DeviceDiscoveryUI ui;


	public DeviceDiscoveryAdapter( Activity context, int resource) {
		super(context, resource);

		this.layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The context must be a DeviceDiscoveryActivity whose controller already exists, or the
		// cast or the getUI call fails.
		this.activity = (DeviceDiscoveryActivity)context;
		this.ui = activity.getController().getUI();
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {

		View view = convertView;
		ViewHolder viewHolder;

		if (view == null) {

			view = layoutInflater.inflate(R.layout.dialog_device_discovery_list_item, parent,
					false);

			viewHolder = new ViewHolder();
			viewHolder.txtTVName = (TextView) view.findViewById(R.id.txt_device_list_item);
			viewHolder.imgSelectImage = (ImageView)view.findViewById(R.id.iv_check);

			view.setTag(viewHolder);
			// The touch listener is attached only when a row is inflated, because it reads the
			// holder from the tag and needs no row data.
			view.setOnTouchListener(new onDeviceNameTouchListener());
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		viewHolder.txtTVName.setText(getItem(position).toString());
		// The click listener is replaced on every bind, because a recycled row may now show a
		// different device.
		view.setOnClickListener(new DeviceListItemClickListener(getItem(position).device, viewHolder));
		return view;

	}

	private final class ViewHolder {
		TextView txtTVName;
		ImageView imgSelectImage;
	}

	private final class onDeviceNameTouchListener implements View.OnTouchListener{


		@Override
		public boolean onTouch(View v, MotionEvent event) {
			Typeface typeFace;
			ViewHolder viewHolder;
			// Pressing shows the name in the regular typeface and highlight color; lifting or
			// cancelling restores the light typeface and default color.
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:

					viewHolder = (ViewHolder) v.getTag();
					typeFace = ResourceUtils.getRegularTypeFace();
					viewHolder.txtTVName.setTypeface(typeFace);
					viewHolder.txtTVName.setTextColor(activity.getResources().getColor(R.color.COLOR_992E7ED0));
					break;

				case MotionEvent.ACTION_UP:
					viewHolder = (ViewHolder) v.getTag();
					typeFace = ResourceUtils.getLightTypeFace();
					viewHolder.txtTVName.setTypeface(typeFace);
					viewHolder.txtTVName.setTextColor(activity.getResources().getColor(R.color.COLOR_99000000));
					break;
				case MotionEvent.ACTION_CANCEL:
					viewHolder = (ViewHolder) v.getTag();
					typeFace = ResourceUtils.getLightTypeFace();
					viewHolder.txtTVName.setTypeface(typeFace);
					viewHolder.txtTVName.setTextColor(activity.getResources().getColor(R.color.COLOR_99000000));
					break;
			}
			// Returning false leaves the event unconsumed, so the click listener still fires.
			return false;
		}
	}

	private class DeviceListItemClickListener implements View.OnClickListener{


		ViewHolder viewHolder;

		private TVINFO device ;

		public DeviceListItemClickListener( TVINFO device,  ViewHolder viewHolder) {
			this.device = device;
			this.viewHolder = viewHolder;
		}

		@Override
		public  void onClick(final View v) {
			ui.onItemClick(device);
			viewHolder.imgSelectImage.setVisibility(View.VISIBLE);
		}
	}
}
