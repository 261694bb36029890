/*
 * Fills a three-column grid from the installed-apps list of EdenDataManager. The order is three
 * blank header spacers, a titled sub-header, two untitled text cells, the app icons, blank cells
 * that pad the last row, and a footer spacer. getItemCount and getItemViewType share this position
 * layout, and onBindViewHolder reads app index pos - 6 because six cells come before the first
 * app. Tapping or long-pressing an icon plays a shimmer animation, then shows a progress
 * indicator. If the connected device exposes an EdenProvider, it is asked to launch that app. The
 * list is fetched once, in the constructor.
 */
package com.samsung.multiscreen.msf20.adapters.eden;

import android.app.Activity;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.multiscreen.data.EdenDataManager;
import com.samsung.multiscreen.msf20.multiscreen.devices.DeviceManager;
import com.samsung.multiscreen.msf20.multiscreen.eden.EdenApp;
import com.samsung.multiscreen.msf20.multiscreen.presentation.IconLoader;
import com.samsung.multiscreen.msf20.multiscreen.providers.EdenProvider;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.views.AnimationHelper;
import com.samsung.multiscreen.msf20.views.ConstantAspectImageView;
import com.samsung.multiscreen.msf20.views.ResourceUtils;
import com.samsung.multiscreen.msf20.views.TextView600;

import java.util.List;

public class EdenMyAppsRecyclerViewAdapter extends RecyclerView.Adapter<EdenMyAppsRecyclerViewAdapter.ViewHolder> {

	private static final String TAG = EdenMyAppsRecyclerViewAdapter.class.getSimpleName();
	/**
	 * View type codes returned by getItemViewType and switched on in onCreateViewHolder; HEADER,
	 * EMPTY and FOOTER are plain spacer views that onBindViewHolder leaves untouched.
	 */
	private static final int VIEW_TYPE_HEADER = 0, VIEW_TYPE_APP = 1, VIEW_TYPE_EMPTY = 2, VIEW_TYPE_FOOTER = 3, VIEW_TYPE_SUB_HEADER = 4, VIEW_TYPE_DUMMY = 5;
	/**
	 * Pixel sizes are resolved once, when the class loads; DIMEN_APP is the width of every spacer
	 * and the height of empty cells.
	 */
	private static final int DIMEN_APP = ResourceUtils.getDimension(R.dimen.dimen_113dp_w);
	private static final int MAX_SPAN_COUNT = 3;
	private static final int DIMEN_HEADER = ResourceUtils.getDimension(R.dimen.dimen_53dp_h);
	private static final int DIMEN_FOOTER = ResourceUtils.getDimension(R.dimen.dimen_97dp_h);
	/**
	 * Number of leading header spacers and also the position of the sub-header; added to
	 * MAX_SPAN_COUNT it puts the first app at position 6.
	 */
	private static final int SUB_HEADER_COUNT = 3;
	DeviceManager deviceManager;
	private final Activity context;
	private IconLoader iconHelper;
	private List<EdenApp> installedApps;

	public EdenMyAppsRecyclerViewAdapter(Activity activity, EdenProvider edenProvider, EdenDataManager manager) {
		context = activity;
		// The activity's application must be a SmartViewApplication for this cast to succeed.
		deviceManager = ((SmartViewApplication) activity.getApplication()).getDeviceManager();
		iconHelper = IconLoader.getInstance(context, edenProvider);
		// Fetched once here; item count, view types and binding read this same list's size and
		// contents on every call.
		installedApps = manager.getInstalledApps();
	}

	@Override
	public EdenMyAppsRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		Log.d(TAG, "onCreateViewHolder");
		View view;
		LayoutInflater l = LayoutInflater.from(parent.getContext());
		switch (viewType) {
			case VIEW_TYPE_HEADER:
				view = new View(parent.getContext());
				view.setLayoutParams(new RecyclerView.LayoutParams(DIMEN_APP, DIMEN_HEADER));
				return new ViewHolder(view);
			case VIEW_TYPE_APP:
				view = l.inflate(R.layout.eden_content_image, parent, false);
				return new ViewHolderImage(view);
			case VIEW_TYPE_EMPTY:
				view = new View(parent.getContext());
				view.setLayoutParams(new RecyclerView.LayoutParams(DIMEN_APP, DIMEN_APP));
				return new ViewHolder(view);
			case VIEW_TYPE_FOOTER:
				view = new View(parent.getContext());
				view.setLayoutParams(new RecyclerView.LayoutParams(DIMEN_APP, DIMEN_FOOTER));
				return new ViewHolder(view);
			// Dummy cells reuse the sub-header layout, but onBindViewHolder never sets their text.
			case VIEW_TYPE_DUMMY:
			case VIEW_TYPE_SUB_HEADER:
				return new ViewHolderText(l.inflate(R.layout.eden_my_apps_header, parent, false));
		}
		// Reached only for a view type outside the codes above, which getItemViewType does not
		// return.
		return null;
	}

	@Override
	public void onBindViewHolder(final EdenMyAppsRecyclerViewAdapter.ViewHolder holder, final int pos) {
		Log.d(TAG, "onBindViewHolder : position : " + pos);
		switch (holder.getItemViewType()) {
			case VIEW_TYPE_APP:
				// Three header spacers, the sub-header and two dummy cells come first, so position
				// 6 maps to index 0 and position 9 to index 3.
				final EdenApp app = installedApps.get(pos - 6);
				final ViewHolderImage viewHolderImage = (ViewHolderImage) holder;
				viewHolderImage.imageView.setTag(app);
				iconHelper.loadImage(app, viewHolderImage.imageView, false);
				viewHolderImage.imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View view) {
						// The shimmer runs even when nothing can be launched; once it completes,
						// the progress indicator is shown on the icon's parent.
						AnimationHelper.startAlphaShimmerAnimation(view, new AnimationHelper.AnimationListener() {
							@Override
							public void onComplete() {
								AnimationHelper.showLoadProgress(1000, context, (View) view.getParent());
							}
						});
						// Launch and haptic feedback happen only when a device is connected and
						// has an EdenProvider; otherwise the tap only animates.
						if (deviceManager != null && deviceManager.getConnectedDevice() != null && deviceManager.getConnectedDevice().hasProvider(EdenProvider.class)) {
							EdenProvider edenProvider = deviceManager.getConnectedDevice().getProvider(EdenProvider.class);
							edenProvider.launchEdenApp(app);
							view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
						}
					}
				});
				viewHolderImage.imageView.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(final View view) {
						AnimationHelper.startAlphaShimmerAnimation(view, new AnimationHelper.AnimationListener() {
							@Override
							public void onComplete() {
								AnimationHelper.showLoadProgress(1000, context, (View) view.getParent());
							}
						});
						if (deviceManager != null && deviceManager.getConnectedDevice() != null && deviceManager.getConnectedDevice().hasProvider(EdenProvider.class)) {
							EdenProvider edenProvider = deviceManager.getConnectedDevice().getProvider(EdenProvider.class);
							edenProvider.launchEdenApp(app);
							view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
						}
						// Returning true consumes the long press, so the click listener does not
						// also fire and launch the app a second time.
						return true;
					}
				});
				viewHolderImage.imageView.setTag(app);
				break;

			case VIEW_TYPE_SUB_HEADER:
				final ViewHolderText header = (ViewHolderText) holder;
				header.textView600.setText(ResourceUtils.getString(R.string.COM_TV_SID_MY_APPS_KR_PANEL));
				// setTextAppearance(int) exists only from API 23 (M); older releases need the
				// overload that takes a Context.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					header.textView600.setTextAppearance(context,R.style.text_content_title);
				} else {
					header.textView600.setTextAppearance(R.style.text_content_title);
				}
				break;
		}
	}

	@Override
	public int getItemViewType(int position) {
		// Ranges: 0-2 header, 3 sub-header, 4-5 dummy, 6 to size + 5 apps, the last position
		// footer, anything left empty. With 4 apps and 13 items, 6-9 are apps, 10-11 empty and 12
		// the footer.
		return position < SUB_HEADER_COUNT ? VIEW_TYPE_HEADER
			: (position == SUB_HEADER_COUNT) ? VIEW_TYPE_SUB_HEADER
			: ((position < SUB_HEADER_COUNT + MAX_SPAN_COUNT) ? VIEW_TYPE_DUMMY : (position < (installedApps.size()) + SUB_HEADER_COUNT + MAX_SPAN_COUNT) ? VIEW_TYPE_APP : (position == (getItemCount() - 1)) ? VIEW_TYPE_FOOTER : VIEW_TYPE_EMPTY);
	}

	@Override
	public long getItemId(int position) {
		return installedApps.get(position).hashCode();
	}

	// Header rows, then the apps padded to full rows, then one footer
	@Override
	public int getItemCount() {
		// For a partial last row, 3 * (n / 3 + 2) covers the row at positions 3-5 plus the app
		// rows rounded up: 4 apps give 3 * 3 + 3 + 1 = 13. For full rows, 3 apps give 3 + 3 + 3 +
		// 1 = 10, and no apps give 7.
		return ((installedApps.size()) % MAX_SPAN_COUNT != 0) ? (MAX_SPAN_COUNT * ((installedApps.size()) / MAX_SPAN_COUNT + 2) + SUB_HEADER_COUNT + 1) : ((installedApps.size() + SUB_HEADER_COUNT + MAX_SPAN_COUNT + 1));
	}


	/**
	 * Holder for the sub-header and dummy cells; as a non-static inner class, each instance keeps
	 * a reference to its adapter.
	 */
	public class ViewHolderText extends ViewHolder {
		public TextView600 textView600;

		public ViewHolderText(View view) {
			super(view);
			textView600 = (TextView600) view.findViewById(R.id.tv_eden_header1);
		}
	}

	/**
	 * Holder for an app cell; its icon view carries the EdenApp as a tag and receives both click
	 * listeners.
	 */
	public static class ViewHolderImage extends ViewHolder {
		public ConstantAspectImageView imageView;

		public ViewHolderImage(View view) {
			super(view);
			imageView = (ConstantAspectImageView) view.findViewById(R.id.iv_eden_content);
		}
	}

	/**
	 * Base holder, used directly for spacer views that have nothing to bind.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder {
		public ViewHolder(View view) {
			super(view);
		}
	}
}
