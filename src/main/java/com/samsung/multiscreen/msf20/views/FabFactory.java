/*
 * Turns a list of FabInfo entries, each pairing an existing FloatingActionButton with the id and
 * icon to give it, into a column of buttons. createFloatingActionButtons places them in a
 * full-screen RelativeLayout anchored to the bottom-end corner, raising each next button by a
 * fixed step. It wires one shared click listener to all of them and adds the layout to the
 * activity as extra content. The buttons start INVISIBLE, so callers must show them afterwards.
 */
package com.samsung.multiscreen.msf20.views;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.activities.BaseActivity;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.utils.Utils;

import java.util.List;

public class FabFactory {

	private static final String TAG = FabFactory.class.getSimpleName();
	private static final float FAB_DEFAULT_ALPHA = 0.9f;
	public static final int FAB_LAYOUT_DEFAULT_OFFSET_LEFT = 0;
	public static final int FAB_LAYOUT_DEFAULT_OFFSET_TOP = 0;
	public static final int FAB_LAYOUT_DEFAULT_OFFSET_RIGHT = 0;
	public static final int FAB_LAYOUT_DEFAULT_OFFSET_BOTTOM = 0;

	
	/**
	 * Carries the id and drawable resource to assign and the button to assign them to; the id and
	 * icon getters are visible only within the package and to subclasses.
	 */
	public static class FabInfo {
		private int mId;
		private int mIcon;
		private FloatingActionButton mRefFab;
		
		public FabInfo(int id, int icon, FloatingActionButton ref) {
			mId = id;
			mIcon = icon;
			mRefFab = ref;
		}
		
		public FloatingActionButton getmRefFab() {
			return mRefFab;
		}
		protected int getmId() {
			return mId;
		}
		protected int getmIcon() {
			return mIcon;
		}
	}
	
	public static void createFloatingActionButtons(List<FabInfo> list, View.OnClickListener listener, BaseActivity activity) {
		int btnHeight = (int) activity.getResources().getDimension(R.dimen.dimen_10dp_h);
		int btnShift = (int)activity.getResources().getDimension(R.dimen.dimen_60dp_h);
		int btnRightMargin = (int) activity.getResources().getDimension(R.dimen.dimen_10dp_w);
        
		// Null or empty inputs log an error and add nothing to the activity.
		if ((list == null) || (list.size() == 0) || (listener == null) || (activity == null)) {
		    Log.e(TAG, "An input parameter is wrong");
		    return;
		}
		
		RelativeLayout fabLists = new RelativeLayout(activity);
        fabLists.setLayoutParams(new RelativeLayout.LayoutParams(
        		RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        fabLists.setId(R.id.fab_lists_layout);

		for (int i=0; i < list.size(); i++) {
			FabInfo info = list.get(i);
			
			FloatingActionButton fab = info.getmRefFab();
			// A null button returns before addContentView, so buttons already configured sit in a
			// layout that is never attached.
			if (fab == null) {
				Log.e(TAG, "Reference Floating action button is null");
				return;
			}
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					Utils.convertWidthPixelValue(R.dimen.dimen_65dp_w), Utils.convertHeightPixelValue(R.dimen.dimen_65dp_h));
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			params.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
			// Bottom margin grows by btnShift per index: button 0 sits btnHeight above the bottom,
			// button 1 at btnHeight + btnShift, so list order runs bottom to top.
			params.setMargins(0, 0, btnRightMargin, btnHeight + (i * btnShift));

			fab.setLayoutParams(params);
			fab.setClickable(true);
			// Elevation is set only on API 23 and later.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				fab.setElevation(6);
			}
			fab.setImageResource(info.getmIcon());
			fab.setScaleType(ImageView.ScaleType.CENTER);
			fab.setId(info.getmId());
			fab.setOnClickListener(listener);
			fab.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
			fab.setAlpha(FAB_DEFAULT_ALPHA);
			fab.setVisibility( View.INVISIBLE );
			
			// Each button must not already have a parent, since addView throws
			// IllegalStateException for a view attached elsewhere.
			fabLists.addView(fab);
		}
		activity.addContentView(fabLists, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
	}
	

}
