/*
 * Works like the album spinner adapter, except that the closed spinner always shows the album name
 * given to the constructor instead of the item at its position. The dropdown lists every item with
 * its name, a Glide thumbnail, and a check mark at the selected index. The caller supplies both
 * the starting name and the starting index. setSelected changes only the index, and no method here
 * changes the closed text, so it stays fixed for the life of the adapter. addAll appends to the
 * caller's list by reference and notifies observers.
 */
package com.samsung.multiscreen.msf20.adapters.Media;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.models.CustomMedia;
import com.samsung.multiscreen.msf20.views.TextView400;
import com.samsung.smartview.multimedia.model.Media;
import com.samsung.smartview.multimedia.model.util.MediaType;

import java.io.File;
import java.util.List;

public class MediaCastingSpinnerAlbumAdapter implements SpinnerAdapter {
	private Context mContext;
	private List<CustomMedia> mList;
	private int mSelectedIndex;
	/**
	 * Text for the closed spinner; it is assigned only in the constructor.
	 */
	private String currentSelectedAlbum;
	private final DataSetObservable mDataSetObservable = new DataSetObservable();
	
	/**
	 * currentSelectedIndex is not checked against the list size; if it is out of range, no
	 * dropdown row is checked.
	 */
	public MediaCastingSpinnerAlbumAdapter(Context context, List<CustomMedia> objects, String currentSelectedAlbum, int currentSelectedIndex) {
		this.mContext = context;
		this.mList = objects;
		this.currentSelectedAlbum=currentSelectedAlbum;
		this.mSelectedIndex = currentSelectedIndex;
	}

	/**
	 * Registered observers are notified of changes through addAll or setSelected.
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		mDataSetObservable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {		
		mDataSetObservable.unregisterObserver(observer);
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
		// Ids are each item's hashCode, so equal items share an id; hasStableIds below returns
		// false.
		return mList.get(position).hashCode();
	}

	@Override
	public boolean hasStableIds() {		
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderClosed holder;

		// Inflates the closed layout only when there is no view to reuse; a reused view must carry
		// the ViewHolderClosed tag set here.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.media_album_item_closed, parent,
					false);
			TextView400 name = (TextView400) convertView.findViewById(R.id.media_album_name);

			holder = new ViewHolderClosed(name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolderClosed) convertView.getTag();
		}

		// position is ignored, so every closed view shows the constructor's album name whichever
		// item the spinner marks as selected.
		holder.name.setText(currentSelectedAlbum);

		return convertView;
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
	 * Appends to the caller's list and notifies; an empty subList still sends a notification.
	 */
	public void addAll(List<? extends CustomMedia> subList) {
		mList.addAll(subList);
		mDataSetObservable.notifyChanged();
	}
	
	/**
	 * Storing the index and notifying makes attached views rebind, so the check mark moves right
	 * away; the closed text does not change.
	 */
	public void setSelected(int position) {
		mSelectedIndex = position;
		mDataSetObservable.notifyChanged();
	}
	
	public int getSelected(){
		return mSelectedIndex;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.media_album_item, parent, false);
			TextView name = (TextView) convertView.findViewById(R.id.tv_album_name);
			ImageView icon = (ImageView) convertView.findViewById(R.id.iv_album_icon);
			ImageView check = (ImageView) convertView.findViewById(R.id.iv_album_checked);

			holder = new ViewHolder(name, icon, check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The cast requires every element to be a Media; any other type throws ClassCastException.
		Media item = (Media) getItem(position);

		String path = item.getPath();
		String albumName = item.getName();

		holder.name.setText(albumName);
		// IMAGE gets the photo placeholder; any other type gets the video placeholder.
		int defaultResId = item.getType() == MediaType.IMAGE ? R.drawable.photo_list_placeholder : R.drawable.video_list_placeholder;

		// The placeholder is shown first so a recycled row does not keep an old thumbnail. The
		// file at path is then loaded without the memory cache, center-cropped, with the
		// placeholder as the error image.
		holder.icon.setImageResource(defaultResId);
		Glide.with(mContext).load(new File(path))
				.skipMemoryCache(true)
				.centerCrop()
				.error(defaultResId)
				.into(holder.icon);

		// Only the row at mSelectedIndex is checked; INVISIBLE keeps the check's space in the
		// other rows.
		if(position == mSelectedIndex){
			holder.check.setImageResource(R.drawable.checkmark_icon);
			holder.check.setVisibility(View.VISIBLE);
		}else{
			holder.check.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	/**
	 * Holds the name, thumbnail and check views of one dropdown row.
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
	 * Holds the single name view of the closed layout.
	 */
	private static class ViewHolderClosed {
		TextView400 name;

		private ViewHolderClosed(TextView400 name) {
			this.name = name;
		}
	}

}
