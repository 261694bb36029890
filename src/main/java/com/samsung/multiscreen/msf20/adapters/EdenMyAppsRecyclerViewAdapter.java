/*
 * Lays out the installed apps from EdenDataManager in rows of MAX_SPAN_COUNT cells. Positions 0 to
 * 2 are spacer cells, 3 is the title, 4 and 5 reuse the header layout without text, and each app
 * follows from position 6. Empty cells after the apps pad the last row to three, and a footer
 * spacer ends the list. getItemCount, getItemViewType and onBindViewHolder all depend on this
 * fixed offset of six. Binding an app takes its icon from the app, from CacheManager or from an
 * IconHelper load, and a tap or long press launches it through the connected device's
 * EdenProvider.
 */
package com.samsung.multiscreen.msf20.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.multiscreen.cache.CacheManager;
import com.samsung.multiscreen.msf20.multiscreen.devices.DeviceManager;
import com.samsung.multiscreen.msf20.multiscreen.eden.EdenApp;
import com.samsung.multiscreen.msf20.multiscreen.presentation.EdenDataManager;
import com.samsung.multiscreen.msf20.multiscreen.presentation.IconHelper;
import com.samsung.multiscreen.msf20.multiscreen.providers.EdenProvider;
import com.samsung.multiscreen.msf20.views.AnimationHelper;
import com.samsung.multiscreen.msf20.views.ConstantAspectImageView;
import com.samsung.multiscreen.msf20.views.ResourceUtils;
import com.samsung.multiscreen.msf20.views.TextView600;

import java.util.List;

public class EdenMyAppsRecyclerViewAdapter extends RecyclerView.Adapter<EdenMyAppsRecyclerViewAdapter.ViewHolder> {

    private static final String TAG = EdenMyAppsRecyclerViewAdapter.class.getSimpleName();
    private static final int DIMEN_APP = ResourceUtils.getDimension(R.dimen.dimen_113dp_w);
    private static final int DIMEN_HEADER = ResourceUtils.getDimension(R.dimen.dimen_53dp_h);
    private static final int DIMEN_FOOTER = ResourceUtils.getDimension(R.dimen.dimen_97dp_h);

    /**
     * Cells in the title row: the sub-header plus two header-layout cells that are never bound.
     */
    private static final int SUB_HEADER_COUNT = 3;
    /**
     * Cells per row; the first row is all spacers, and app rows are padded to this width.
     */
    private static final int MAX_SPAN_COUNT = 3;

    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_APP = 1;
    private static final int VIEW_TYPE_EMPTY = 2;
    private static final int VIEW_TYPE_FOOTER = 3;
    private static final int VIEW_TYPE_SUB_HEADER = 4;
    private static final int VIEW_TYPE_DUMMY = 5;


    private final Activity context;
    DeviceManager deviceManager;
    private IconHelper iconHelper;
    /**
     * Taken once from EdenDataManager in the constructor and indexed directly by position minus
     * the six leading cells.
     */
    private List<EdenApp> installedApps;

    public EdenMyAppsRecyclerViewAdapter(Activity activity, EdenProvider edenProvider, EdenDataManager edenDataManager) {
        this.context = activity;
        this.deviceManager = DeviceManager.getInstance();
        iconHelper = IconHelper.getInstance(activity, edenProvider);
        installedApps = edenDataManager.getInstalledApps();
    }

    /*
     * - Create a new view, which defines the UI of the list item
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        Log.d(TAG, "onCreateViewHolder");

        ViewHolder viewHolder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case VIEW_TYPE_DUMMY:
                // Dummy cells reuse the header layout, but onBindViewHolder never sets their text,
                // so they only fill out the title row.
                View view = inflater.inflate(R.layout.eden_my_apps_header, parent, false);
                viewHolder = new ViewHolderText(view);
                break;
            case VIEW_TYPE_APP:
                View v3 = inflater.inflate(R.layout.eden_content_image, parent, false);
                viewHolder = new ViewHolderImage(v3);
                break;
            case VIEW_TYPE_HEADER:
                // Spacer with an app's width and the header's height, one for each cell of the
                // first row.
                View v = new View(parent.getContext());
                v.setLayoutParams(new RecyclerView.LayoutParams(
                        DIMEN_APP, DIMEN_HEADER));
                viewHolder = new ViewHolder(v);
                break;
            case VIEW_TYPE_EMPTY:
                // Empty square the size of an app cell, used to pad the last app row.
                View v1 = new View(parent.getContext());
                v1.setLayoutParams(new RecyclerView.LayoutParams(
                        DIMEN_APP, DIMEN_APP));
                viewHolder = new ViewHolder(v1);
                break;
            case VIEW_TYPE_FOOTER:
                View v2 = new View(parent.getContext());
                // Footer spacer with the app width and a fixed height, placed at the last
                // position.
                v2.setLayoutParams(new RecyclerView.LayoutParams(
                        DIMEN_APP, DIMEN_FOOTER));
                viewHolder = new ViewHolder(v2);
                break;
            case VIEW_TYPE_SUB_HEADER:
                View v5 = inflater.inflate(R.layout.eden_my_apps_header, parent, false);
                viewHolder = new EdenMyAppsRecyclerViewAdapter.ViewHolderText(v5);
                break;
            default:
                viewHolder = null;
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Log.d(TAG, "onBindViewHolder : position : " + position);
        // Only app and sub-header rows are bound; spacer, dummy, empty and footer cells keep what
        // onCreateViewHolder built.
        switch (holder.getItemViewType()) {
            case VIEW_TYPE_APP:
                // Apps start after three spacer cells and three title cells, so position 6 is app
                // index 0.
                final EdenApp app = installedApps.get(position - (MAX_SPAN_COUNT + SUB_HEADER_COUNT));
                //  Check if bitmap is set for app, else load app icon in background
                if (app.getIconBitmap() != null) {
                    ((ViewHolderImage) holder).imageView.setImageBitmap(app.getIconBitmap());
                    ((ViewHolderImage) holder).imageView.invalidate();
                } else if (CacheManager.getInstance().getImage(app.getIconUrl()) != null){
                    Bitmap bmp = CacheManager.getInstance().getImage(app.getIconUrl());
                    // A cached bitmap is also stored on the app, so later binds take the first
                    // branch without a cache lookup.
                    app.setIconBitmap(bmp);
                    ((ViewHolderImage) holder).imageView.setImageBitmap(bmp);
                    ((ViewHolderImage) holder).imageView.invalidate();
                } else {
                    ((ViewHolderImage) holder).imageView.setTag(app);
                    iconHelper.loadImage(app, ((ViewHolderImage) holder).imageView);
                }

                //Handle Item click listeners
                ((ViewHolderImage) holder).imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        // Shimmer on the icon, then a load-progress indicator over its parent,
                        // while the launch request goes to the connected device.
                        AnimationHelper.startAlphaShimmerAnimation(view, new AnimationHelper.AnimationListener() {
                            @Override
                            public void onComplete() {
                                AnimationHelper.showLoadProgress(1000, context, (View) view.getParent());
                            }
                        });
                        ((EdenProvider) deviceManager.getConnectedDevice().getProvider(EdenProvider.class)).launchEdenApp(app);
                        view.performHapticFeedback(3);
                    }
                });
                //Handle Item click listeners
                ((ViewHolderImage) holder).imageView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(final View view) {
                        AnimationHelper.startAlphaShimmerAnimation(view, new AnimationHelper.AnimationListener() {
                            @Override
                            public void onComplete() {
                                AnimationHelper.showLoadProgress(1000, context, (View) view.getParent());
                            }
                        });
                        ((EdenProvider) deviceManager.getConnectedDevice().getProvider(EdenProvider.class)).launchEdenApp(app);
                        view.performHapticFeedback(3);
                        // consume the event so the click listener does not launch the app again
                        return true;
                    }
                });
                ((ViewHolderImage) holder).imageView.setTag(app);

                break;
            case VIEW_TYPE_SUB_HEADER:
                ((ViewHolderText) holder).textView600.setText(ResourceUtils.getString(R.string.COM_TV_SID_MY_APPS_KR_PANEL));
                // setTextAppearance(int) exists only from API 23, so older devices need the
                // Context overload.
                if (Build.VERSION.SDK_INT < 23) {
                    ((ViewHolderText) holder).textView600.setTextAppearance(context, R.style.text_content_title);
                } else {
                    ((ViewHolderText) holder).textView600.setTextAppearance(R.style.text_content_title);
                }
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {

        int viewType;

        if (position < MAX_SPAN_COUNT) {

            viewType = VIEW_TYPE_HEADER;

        } else if (position == MAX_SPAN_COUNT) {

            viewType = VIEW_TYPE_SUB_HEADER;

        } else if (position < MAX_SPAN_COUNT + SUB_HEADER_COUNT) {

            viewType = VIEW_TYPE_DUMMY;

        } else if (position < MAX_SPAN_COUNT + SUB_HEADER_COUNT + installedApps.size()) {

            viewType = VIEW_TYPE_APP;

        } else {

            if (position == getItemCount() - 1) {

                viewType = VIEW_TYPE_FOOTER;

            } else {

                viewType = VIEW_TYPE_EMPTY;

            }
        }

        return viewType;
    }

    public static class ViewHolderImage extends ViewHolder {

        public ConstantAspectImageView imageView;

        public ViewHolderImage(View view) {
            super(view);
            imageView = (ConstantAspectImageView) view.findViewById(R.id.iv_eden_content);
        }
    }

    /**
     * Holds the title text; the dummy cells use it too, but their text is never set.
     */
    public class ViewHolderText extends ViewHolder {

        public TextView600 textView600;

        public ViewHolderText(View view) {
            super(view);
            textView600 = (TextView600) view.findViewById(R.id.tv_eden_header1);
        }
    }

    @Override
    public long getItemId(int position) {
        return installedApps.get(position).hashCode();
    }

    @Override
    public int getItemCount() {
        int count = 0;
        if (installedApps.size() % MAX_SPAN_COUNT != 0) {
            count = (installedApps.size() / MAX_SPAN_COUNT + 2) * MAX_SPAN_COUNT + SUB_HEADER_COUNT + 1;
        } else {
            count = installedApps.size() + MAX_SPAN_COUNT + SUB_HEADER_COUNT + 1;
        }

        return count;
    }

    /**
     * Base holder, used directly for the spacer, empty and footer views.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View view) {

            super(view);
        }
    }
}
