/*
 * Shows a list of strings as rows with a check box, where at most one position, selectedItem, is
 * drawn checked in the regular typeface and the others unchecked in the light typeface. A row
 * click stores its position and passes it to the optional SortingPopupCallback, while
 * setSelectedItem changes the choice from outside and redraws the list. A touch listener on each
 * row restyles the text while the row is pressed and turns the release into a click.
 */
package com.samsung.smartview.ui.multimedia.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.samsung.smartview.util.ResourceUtils;
import com.samsung.smartviewad.R;

import java.util.List;

public class CheckedListAdapter extends ArrayAdapter<String> {

	private Context context;
	private final int layoutId;
	private final int textViewId;
	private final int checkViewId;
	/**
	 * Index of the checked row. It starts at 0, so the first row is checked until another is
	 * chosen, and a value outside the list checks no row.
	 */
	private int selectedItem;
	private SortingPopupCallback callback;

	public CheckedListAdapter(Context context, int resource, int textViewResourceId, int checkViewResourceId,
			String[] objects) {
		super(context, resource, textViewResourceId, objects);
		layoutId = resource;
		textViewId = textViewResourceId;
		checkViewId = checkViewResourceId;
		this.context = context;
	}

	public CheckedListAdapter(Context context, int resource, int textViewResourceId, int checkViewResourceId,
			List<String> objects) {
		super(context, resource, textViewResourceId, objects);
		layoutId = resource;
		textViewId = textViewResourceId;
		checkViewId = checkViewResourceId;
		this.context = context;
	}

	/**
	 * Returns this adapter so the call can be chained after the constructor; passing null turns
	 * off the selection callback.
	 */
	public CheckedListAdapter setCallback(SortingPopupCallback callback) {
		this.callback = callback;
		return this;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;

		// A new row is inflated only when there is no recycled view. The holder and the touch
		// listener are attached once and read back from the tag afterwards.
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(layoutId, parent, false);
			holder = new ViewHolder();
			holder.text = (TextView) view.findViewById(textViewId);
			holder.check = (CheckBox) view.findViewById(checkViewId);
			holder.isSelected = false;
			view.setOnTouchListener(new FocusListener());
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Set on every bind, so a recycled row reports the position it shows now.
		view.setOnClickListener(new ClickListener(position));
		holder.text.setText(getItem(position));
		// The checked state, typeface and the holder's isSelected flag are all set on every bind,
		// because a recycled row may still carry another position's state. The cancel branch of
		// the touch listener reads isSelected.
		holder.check.setChecked(selectedItem == position);
		if (selectedItem == position) {
			Typeface typeFace = ResourceUtils.getRegularTypeFace();
			holder.text.setTypeface(typeFace);
			holder.isSelected = true;
		} else {
			Typeface typeFace = ResourceUtils.getLightTypeFace();
			holder.text.setTypeface(typeFace);
			holder.isSelected = false;
		}

		return view;
	}

	public int getSelectedItem() {
		return selectedItem;
	}

	public void setSelectedItem(int selectedItem) {
		this.selectedItem = selectedItem;
		notifyDataSetChanged();
	}

	private final class ClickListener implements View.OnClickListener {

		private final int id;

		private ClickListener(int id) {
			this.id = id;
		}

		@Override
		public void onClick(View v) {
			// Only records the position and notifies the callback. The check marks move when the
			// rows are next bound, for example after setSelectedItem calls notifyDataSetChanged.
			selectedItem = id;
			if (callback != null) {
				callback.onSelected(id);
			}
		}
	}

	private final class FocusListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returns false, so the view's own touch handling still runs after this, except on a
			// release that clicked here: that one is consumed, so the row is not clicked twice.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Pressing a row shows it in the regular typeface and the highlight colour,
				// whatever its selection state.
				ViewHolder viewHolder = (ViewHolder) v.getTag();
				Typeface typeFace = ResourceUtils.getRegularTypeFace();
				viewHolder.text.setTypeface(typeFace);
				viewHolder.text.setTextColor(context.getResources().getColor(R.color.COLOR_2F81C7));
				break;

			case MotionEvent.ACTION_UP:
				return v.performClick();
			case MotionEvent.ACTION_CANCEL:
				// On cancel, the typeface goes back to what the row's isSelected flag calls for.
				viewHolder = (ViewHolder) v.getTag();
				if (viewHolder.isSelected) {
					typeFace = ResourceUtils.getRegularTypeFace();
					viewHolder.text.setTypeface(typeFace);
					viewHolder.text.setTextColor(context.getResources().getColor(R.color.COLOR_E6000000));
				} else {
					typeFace = ResourceUtils.getLightTypeFace();
					viewHolder.text.setTypeface(typeFace);
					viewHolder.text.setTextColor(context.getResources().getColor(R.color.COLOR_CC000000));
				}
				viewHolder.text.setTextColor(ResourceUtils.getColor(R.color.COLOR_BLACK));
				break;
			}
			return false;
		}
	}

	private final class ViewHolder {
		private TextView text;
		private CheckBox check;
		private boolean isSelected;
	}

	public interface SortingPopupCallback {
		public void onSelected(int selectedPosition);
	}
}
