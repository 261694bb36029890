/*
 * Shows a list of Eden notifications, one row each with an image, the app name, the episode text
 * and a formatted time. The image comes from a bundled drawable when the notification has a
 * non-zero resource id and from its URL otherwise, both loaded through Picasso. Row taps go to the
 * OnClickCallback given to the constructor, with the row's current adapter position.
 */
package com.samsung.multiscreen.msf20.adapters.eden;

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
	private final ArrayList<GCMIntentService.EdenNotification> notifications;
	/**
	 * Both formats use the default locale; each adapter keeps its own pair, which formatDate
	 * reuses for every row.
	 */
	private final SimpleDateFormat hourFormat = new SimpleDateFormat("h:mm aa");
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d");
	private OnClickCallback onClickCallback;

	public EdenNotificationAdapter(ArrayList<GCMIntentService.EdenNotification> notifications, OnClickCallback onClickCallback) {
		this.notifications = notifications;
		this.onClickCallback = onClickCallback;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.eden_notification_item, parent, false);
		return new EdenNotificationAdapter.ViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
		final EdenNotificationAdapter.ViewHolder viewHolder = (EdenNotificationAdapter.ViewHolder) holder;
		GCMIntentService.EdenNotification not = notifications.get(position);
		Context context = viewHolder.imageView.getContext();
		// A non-zero imageResID takes priority; imageURL is used only when the id is 0.
		if (not.imageResID != 0) {
			Picasso.with(context).load(not.imageResID).into(viewHolder.imageView);
		} else {
			Picasso.with(context).load(not.imageURL).into(viewHolder.imageView);
		}
		viewHolder.appName.setText(not.appName);
		viewHolder.episode.setText(not.episode);
		viewHolder.time.setText(formatDate(not.time));
		viewHolder.view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The position is read at click time, so it reflects moves since binding; it can
				// be RecyclerView.NO_POSITION while an update is pending.
				onClickCallback.onClick(viewHolder.getAdapterPosition(), viewHolder.view);
			}
		});
	}

	public String formatDate(long timestamp) {
		// The timestamp is in milliseconds; a time from today is shown as hour, minutes and AM/PM,
		// and any other day as abbreviated month and day only, with no year.
		if (DateUtils.isToday(timestamp)) {
			return hourFormat.format(timestamp);
		} else {
			return dateFormat.format(timestamp);
		}
	}

	@Override
	public int getItemCount() {
		return notifications.size();
	}

	/**
	 * Looks up the row's child views once per inflated row; view holds the whole row so a tap
	 * anywhere on it is reported.
	 */
	private static class ViewHolder extends RecyclerView.ViewHolder {
		private ImageView imageView;
		private TextView appName;
		private TextView episode;
		private TextView time;
		private View view;

		public ViewHolder(View itemView) {
			super(itemView);
			this.imageView = (ImageView) itemView.findViewById(R.id.iv_app);
			this.appName = (TextView) itemView.findViewById(R.id.txt_app_name);
			this.episode = (TextView) itemView.findViewById(R.id.txt_episode);
			this.time = (TextView) itemView.findViewById(R.id.txt_time);
			this.view = itemView;
		}
	}

	public interface OnClickCallback {
		void onClick(int position, View view);
	}
}
