/*
 * Supplies a spinner with album entries. The closed spinner shows the name of the item at the
 * given position in a single-text layout. The dropdown rows show the name, a thumbnail loaded from
 * the item's file path, and a check mark on the row whose index was last passed to setSelected.
 * The list passed to the constructor is held by reference, so addAll appends to the caller's own
 * list and then notifies observers. Each row keeps its child views in a holder stored as the
 * view's tag, so reused views skip the findViewById lookups.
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

public class MediaAlbumSpinnerAdapter implements SpinnerAdapter {
	private Context mContext;
	private List<CustomMedia> mList;
	/**
	 * Defaults to 0, so until setSelected is called the first dropdown row carries the check mark.
	 */
	private int mSelectedIndex;
	private final DataSetObservable mDataSetObservable = new DataSetObservable();

	public MediaAlbumSpinnerAdapter(Context context, List<CustomMedia> objects) {
		this.mContext = context;
		this.mList = objects;
	}

	/**
	 * Observers are stored and told when addAll changes the list; setSelected notifies nothing,
	 * so the spinner only sees that when it asks for views again.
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
		// Ids come from the item's hashCode, so equal items get equal ids; hasStableIds below
		// reports them as not stable.
		return mList.get(position).hashCode();
	}

	@Override
	public boolean hasStableIds() {		
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderClosed holder;
		
		// A null convertView means there is no row to reuse, so the closed layout is inflated and
		// its text view is cached in a ViewHolderClosed tag. Otherwise the earlier tag is read
		// back, which assumes convertView was made by this method.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.media_image_music_folder_spinner, parent, false);
			TextView400 name = (TextView400) convertView.findViewById(R.id.media_image_music_folder_textview);

			holder = new ViewHolderClosed(name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolderClosed) convertView.getTag();
		}
		
		// Each element is cast to Media, so the list must hold Media instances or this line throws
		// ClassCastException.
		Media item = (Media) getItem(position);

		String albumName = item.getName();

		holder.name.setText(albumName);
		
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
	 * Appends to the same list the caller passed in, then calls notifyChanged; an empty subList
	 * still sends a notification.
	 */
	public void addAll(List<? extends CustomMedia> subList) {
		mList.addAll(subList);
		mDataSetObservable.notifyChanged();
	}
	
	/**
	 * Any int is accepted; an index outside 0..count-1 leaves no dropdown row checked.
	 */
	public void setSelected(int position) {
		mSelectedIndex = position;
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
		
		Media item = (Media) getItem(position);

		String path = item.getPath();
		String albumName = item.getName();

		holder.name.setText(albumName);
		// IMAGE items get the photo placeholder; every other type, video included, gets the video
		// placeholder.
		int defaultResId = item.getType() == MediaType.IMAGE ? R.drawable.photo_list_placeholder : R.drawable.video_list_placeholder;

		// The placeholder is set before the Glide request, so a reused row does not keep the
		// previous album's thumbnail while the file at path loads. Glide skips its memory cache,
		// center-crops, and shows the same placeholder on error.
		holder.icon.setImageResource(defaultResId);
		Glide.with(mContext).load(new File(path))
				.skipMemoryCache(true)
				.centerCrop()
				.error(defaultResId)
				.into(holder.icon);

		// The checkmark image is set each time the row becomes checked. Unchecked rows use
		// INVISIBLE rather than GONE, so they keep the space and the names stay aligned.
		if(position == mSelectedIndex){
			holder.check.setImageResource(R.drawable.checkmark_icon);
			holder.check.setVisibility(View.VISIBLE);
		}else{
			holder.check.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	/**
	 * Caches the three child views of a dropdown row: name, thumbnail and check mark.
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
	 * Caches only the name view of the closed spinner layout.
	 */
	private static class ViewHolderClosed {
		TextView400 name;

		private ViewHolderClosed(TextView400 name) {
			this.name = name;
		}
	}

}
