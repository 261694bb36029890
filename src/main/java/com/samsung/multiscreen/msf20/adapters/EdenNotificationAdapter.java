/*
 * Shows a list of notification entries, one row each, with an image, an app name, an episode text
 * and a time label. Taps on a row go to the callback given at construction, along with the row's
 * position at the moment of the tap. The row image is loaded through Picasso from a resource id
 * when one is set, and from a URL otherwise. formatDate turns the timestamp into an
 * hour-and-minute label for today and a month-and-day label for any other day. The list is kept by
 * reference, not copied.
 */
package com.samsung.multiscreen.msf20.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.services.GCMIntentService;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class EdenNotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	
	/**
	 * Both formats are built once and reused on every bind. They give an hour, minutes and AM/PM
	 * marker for today, and an abbreviated month with a day number for other days.
	 */
	private final SimpleDateFormat hourFormat = new SimpleDateFormat("h:mm aa");
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d");
	private final ArrayList<GCMIntentService.EdenNotification> notifications;
	private OnClickCallback onClickCallback;
	
	public EdenNotificationAdapter(final ArrayList<GCMIntentService.EdenNotification> notifications, final OnClickCallback onClickCallback) {
		this.notifications = notifications;
		this.onClickCallback = onClickCallback;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.eden_notification_item, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		final ViewHolder viewHolder = (ViewHolder)holder;
		GCMIntentService.EdenNotification noti = notifications.get(position);
		Context context = viewHolder.imageView.getContext();
		// A resource id of 0 means no bundled image, so the URL is used instead.
		if ( noti.imageResID != 0)
			Picasso.with(context).load(noti.imageResID).into(viewHolder.imageView);
		else
			Picasso.with(context).load(noti.imageURL).into(viewHolder.imageView);

		viewHolder.appName.setText(noti.appName);
		viewHolder.episode.setText(noti.episode);
		viewHolder.time.setText(formatDate(noti.time));
		// The listener is set again on every bind. It reads getAdapterPosition when clicked rather
		// than using the bound position, so rows that moved after binding report where they are
		// now.
		viewHolder.view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onClickCallback.onClick(viewHolder.getAdapterPosition(), viewHolder.view);
			}
		});
	}

	public String formatDate(long time){
		// The time is in epoch milliseconds, and isToday compares it against the current day in
		// the device's time zone.
		if (DateUtils.isToday(time)) {
			return hourFormat.format(time);
		}
		else {
			return dateFormat.format(time);
		}
	}

	@Override
	public int getItemCount() {
		return notifications.size();
	}

	/**
	 * Looks up the four child views and keeps the row root once per inflated row, so binding does
	 * not search the view tree again.
	 */
	private static class ViewHolder extends RecyclerView.ViewHolder {
		private ImageView imageView;
		private TextView appName;
		private TextView episode;
		private TextView time;
		private View view;
		
		public ViewHolder(View view) {
			super(view);
			imageView = (ImageView)view.findViewById(R.id.iv_app);
			appName = (TextView)view.findViewById(R.id.txt_app_name);
			episode = (TextView)view.findViewById(R.id.txt_episode);
			time = (TextView)view.findViewById(R.id.txt_time);
			this.view = view;
		}
	}

	/**
	 * Gets the row's adapter position and its root view.
	 */
	public interface OnClickCallback {
		public void onClick(final int position, final View view);
	}
}
