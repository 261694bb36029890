/*
 * Flattens an EdenApp's accelerator sections into one RecyclerView list for a staggered grid: a
 * launch button first, then each visible section as a title row followed by its tiles, then a
 * footer spacer. getItemCount, getItem and getParentList walk the sections in the same order and
 * skip the same entries, so a position maps to the same object in all three. The skipped entries
 * are untitled sections whose first tile has the TC_TAG type, and every TC_TAG tile.
 * getItemViewType picks a layout from that mapping, onCreateViewHolder inflates it, and
 * onBindViewHolder fills it and wires the two click listeners, which send launch requests through
 * the connected device's EdenProvider. With no visible sections the list holds only the launch
 * button and a no-content row.
 */
package com.samsung.multiscreen.msf20.adapters;

import android.app.Activity;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.multiscreen.devices.DeviceManager;
import com.samsung.multiscreen.msf20.multiscreen.eden.EdenApp;
import com.samsung.multiscreen.msf20.multiscreen.eden.EdenSection;
import com.samsung.multiscreen.msf20.multiscreen.eden.EdenTile;
import com.samsung.multiscreen.msf20.multiscreen.presentation.IconLoader;
import com.samsung.multiscreen.msf20.multiscreen.providers.EdenProvider;
import com.samsung.multiscreen.msf20.multiscreen.providers.RemoteProvider;
import com.samsung.multiscreen.msf20.views.AnimationHelper;
import com.samsung.multiscreen.msf20.views.ConstantAspectImageView;
import com.samsung.multiscreen.msf20.views.ResourceUtils;
import com.samsung.multiscreen.msf20.views.TextView400;
import com.samsung.multiscreen.msf20.views.TextView600;
import com.samsung.smartview.util.CompatibilityUtils;

public class EdenContentRecyclerViewAdapter extends RecyclerView.Adapter<EdenContentRecyclerViewAdapter.ViewHolder> {

    private static final String TAG = EdenContentRecyclerViewAdapter.class.getSimpleName();

    /**
     * View-type codes returned by getItemViewType; HEADER is used only at position 1, the first
     * visible section, and every later section row gets SUB_HEADER.
     */
    public static final int HEADER = 0;
    public static final int SUB_HEADER = 1;
    public static final int IMAGE_SINGLE = 2;
    public static final int IMAGE = 3;
    public static final int LAUNCH = 4;
    public static final int NO_CONTENT = 5;
    public static final int TC = 6;
    public static final int FOOTER = 7;

    /**
     * Side of the square no-content image: the phone dimension when CompatibilityUtils.isPhone()
     * is true, otherwise the larger one, read once when the class loads.
     */
    private static final int DIMEN = ResourceUtils.getDimension(CompatibilityUtils.isPhone() ? R.dimen.dimen_250dp_w : R.dimen.dimen_556dp_w);
    /**
     * Height of the blank footer row that leaves space below the last tile.
     */
    private static final int DIMEN_FOOTER = ResourceUtils.getDimension(R.dimen.dimen_97dp_h);

    /**
     * App type of tiles that are kept out of the list, together with untitled sections whose first
     * tile has this type.
     */
    public static final String TC_TAG = "viewing";
    /**
     * Only an app with this id can produce IMAGE_SINGLE rows; see getItemViewType.
     */
    public static final String NETFLIX_ID = "11101200001";

    private final EdenApp edenApp;
    private IconLoader iconHelper;
    private Activity context;
    DeviceManager deviceManager;

    /**
     * The adapter keeps edenApp itself and reads its sections again on every count and lookup, so
     * changes to the app's data appear on the next layout pass.
     */
    public EdenContentRecyclerViewAdapter(Activity activity, EdenApp tizenApp, EdenProvider edenProvider) {
        this.edenApp = tizenApp;
        this.context = activity;
        deviceManager = DeviceManager.getInstance();
        iconHelper = IconLoader.getInstance(activity, edenProvider);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        ViewHolder viewHolder;
        switch (viewType) {
            case HEADER:
                View v0 = inflater.inflate(R.layout.eden_content_header, parent, false);
                viewHolder = new ViewHolderText(v0);
                break;
            case SUB_HEADER:
                View v1 = inflater.inflate(R.layout.eden_content_subheader, parent, false);
                viewHolder = new ViewHolderText(v1);
                break;
            case IMAGE_SINGLE:
                View v2 = inflater.inflate(R.layout.eden_content_single_image, parent, false);
                viewHolder = new ViewHolderImage(v2);
                break;
            case IMAGE:
                View vImage = inflater.inflate(R.layout.eden_content_image, parent, false);
                viewHolder = new ViewHolderImage(vImage);
                break;
            case LAUNCH:
                View v4 = inflater.inflate(R.layout.eden_content_launch_button, parent, false);
                viewHolder = new ViewHolderImageButton(v4);
                break;
            case NO_CONTENT:
                View v5 = inflater.inflate(R.layout.eden_content_no_content, parent, false);
                viewHolder = new ViewHolderNoContent(v5);
                break;
            case TC:
                viewHolder = null;
                break;
            case FOOTER:
                // The footer is a plain view of fixed height that is never bound.
                View view = new View(parent.getContext());
                view.setLayoutParams(new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, DIMEN_FOOTER));
                viewHolder = new ViewHolder(view);
                break;
            default:
                // Unknown view types fall back to the single-image layout.
                View v3 = inflater.inflate(R.layout.eden_content_single_image, parent, false);
                viewHolder = new ViewHolderImage(v3);
                break;
        }
        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;
        // The TC_TAG check runs before any of the position rules.
        if (getItem(position) instanceof EdenTile && ((EdenTile) getItem(position)).getAppType().equals(TC_TAG)) {
            viewType = TC;
        } else {
            // Position 0 is always the launch button.
            if (position == 0) {
                viewType = LAUNCH;
            } else if (position == 1) {
                // Position 1 is the first visible section, styled as the main header; a count of 2
                // means there are no visible sections, so it becomes the no-content row instead.
                viewType = getItemCount() == 2 ? NO_CONTENT : HEADER;
            } else if (getItem(position) instanceof EdenSection) {
                viewType = SUB_HEADER;
            } else if (position == getItemCount() - 1) {
                viewType = FOOTER;
            } else {
                // A tile becomes a full-width IMAGE_SINGLE only when its section holds at most one
                // tile, the app id equals NETFLIX_ID and the section's tile has a play URL
                // containing showprofilesgate; every other tile is a grid IMAGE.
                EdenSection list = getParentList(position);
                if (list != null && list.getSection().size() <= 1
                        && (edenApp.getAppId().equals(NETFLIX_ID) && isProfile(getParentList(position).getSection().get(0).getActionPlayUrl()))) {
                    viewType = IMAGE_SINGLE;
                } else {
                    viewType = IMAGE;
                }
            }
        }
        return viewType;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Log.d(TAG, "onBindViewHolder: position: " + position + " size :"+getItemCount());
        if (holder.getItemViewType() == SUB_HEADER || holder.getItemViewType() == HEADER) {
            EdenSection section = (EdenSection) getItem(position);
            ((ViewHolderText) holder).textView600.setText(section.getTitle());
            // setTextAppearance(int) exists only from API 23, so older devices need the Context
            // overload.
            if (Build.VERSION.SDK_INT < 23) {
                ((ViewHolderText) holder).textView600.setTextAppearance(context, R.style.text_content_title);
            } else {
                ((ViewHolderText) holder).textView600.setTextAppearance(R.style.text_content_title);
            }
            // Header rows span every column of the staggered grid.
            StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) holder.itemView
                    .getLayoutParams();
            lp.setFullSpan(true);
        } else if (holder.getItemViewType() == LAUNCH) {
            ((ViewHolderImageButton) holder).button.setOnClickListener(appLaunchListener);
            ((ViewHolderImageButton) holder).button.setTypeface(ResourceUtils.get600TypeFace());
            ((ViewHolderImageButton) holder).button.setTransformationMethod(null);
            StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) holder.itemView
                    .getLayoutParams();
            lp.setFullSpan(true);
        } else if (holder.getItemViewType() == IMAGE) {
            // The deep-link app id is written onto the tile before it is stored as the view's tag,
            // so the tile that contentLaunchListener reads on click already carries this app's id.
            EdenTile tile = (EdenTile) getItem(position);
            ((ViewHolderImage) holder).imageView.setOnClickListener(contentLaunchListener);
            tile.setDeepLinkAppId(edenApp.getAppId());
            ((ViewHolderImage)holder).imageView.setTag(tile);
            ((ViewHolderImage)holder).textView400.setText(tile.getTitle());

            // The gradient is drawn only behind a non-empty title and is cleared otherwise,
            // because a recycled holder may still carry it from an earlier tile.
            if( tile.getTitle() != null && !tile.getTitle().isEmpty()) {
                ((ViewHolderImage)holder).gradientView.setBackground(ResourceUtils.getDrawable(R.drawable.eden_content_overlay_gradient));
            } else {
                ((ViewHolderImage)holder).gradientView.setBackground(null);
            }
            iconHelper.loadImage(tile, ((ViewHolderImage) holder).imageView, true);
        } else if (holder.getItemViewType() == IMAGE_SINGLE) {
            EdenTile tile = (EdenTile) getItem(position);
            //Handle Item click listeners
            ((ViewHolderImage) holder).imageView.setOnClickListener(contentLaunchListener);
            tile.setDeepLinkAppId(edenApp.getAppId());
            ((ViewHolderImage)holder).imageView.setTag(tile);
            ((ViewHolderImage)holder).imageView.setImageResource(R.drawable.dummy_img);
            iconHelper.loadImage(tile, ((ViewHolderImage) holder).imageView, true);
            StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) holder.itemView
                    .getLayoutParams();
            lp.setFullSpan(true);
        } else if (holder.getItemViewType() == NO_CONTENT) {
            // Everything after the last slash of the app icon URL is replaced with 250x250.png, so
            // .../icons/120x120.png becomes .../icons/250x250.png; the result is stored on
            // edenApp, and later binds produce the same URL.
            int index = edenApp.getIconUrl().lastIndexOf("/");
            edenApp.setIconUrl(edenApp.getIconUrl().substring(0, index) + "/250x250.png");
            iconHelper.loadImage(edenApp, ((ViewHolderNoContent) holder).imageView, true);
            StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            lp.setFullSpan(true);
        }

    }

    /**
     * Acts only when the tapped view carries a tile and the connected device has a RemoteProvider.
     * It plays a shimmer on the tile's parent followed by a load-progress indicator, then sends
     * the tile to tuneMVPD if its action type is http_request in any case, and to
     * launchEdenContent otherwise.
     */
    private View.OnClickListener contentLaunchListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            EdenTile tile = (EdenTile)v.getTag();
            if (tile != null && deviceManager.isConnected() && deviceManager.getConnectedDevice().hasProvider(RemoteProvider.class)) {  // checks for connected device
                tile.setAppName(edenApp.getAppName());
                AnimationHelper.startAlphaShimmerAnimation((View) v.getParent(), new AnimationHelper.AnimationListener() {
                    @Override
                    public void onComplete() {
                        AnimationHelper.showLoadProgress(1000, context, (View) v.getParent());
                    }
                });
                if (tile.getActionType()!=null && tile.getActionType().equalsIgnoreCase("http_request")){
                    deviceManager.getConnectedDevice().getProvider(EdenProvider.class).tuneMVPD(tile);
                } else {
                    deviceManager.getConnectedDevice().getProvider(EdenProvider.class).launchEdenContent(tile, false);
                }
                v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
            }
        }
    };

    /**
     * Launches the whole app on the connected device after the same connection check; taps while
     * nothing is connected are ignored.
     */
    private View.OnClickListener appLaunchListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (deviceManager.isConnected() && deviceManager.getConnectedDevice().hasProvider(RemoteProvider.class)) {  // checks for connected device
                deviceManager.getConnectedDevice().getProvider(EdenProvider.class).launchEdenApp(edenApp);
                v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
            }
        }
    };

    @Override
    public long getItemId(int position) {
        return position == getItemCount() ? edenApp.hashCode() : getItem(position).hashCode();
    }

    @Override
    public int getItemCount() {
        int count = 1;
        for (EdenSection tz : edenApp.getApp().getAccelerators()) {
            // A section is hidden only when its title is empty and its first tile has the TC_TAG
            // type; a titled section whose tiles are all TC_TAG is kept and adds only its title
            // row.
            if (tz.getTitle().isEmpty() && (tz.getSection().get(0) != null && tz.getSection().get(0)
                    .getAppType().equalsIgnoreCase(TC_TAG))) {
                continue;
            } else {
                count++;
                for (EdenTile upnpDevice : tz.getSection()) {
                    if (!upnpDevice.getAppType().equals(TC_TAG)) {
                        count++;
                    }
                }
            }
        }
        if (count == 1) {
            return 1 + 1;
        } else {
            return count + 1;
        }
    }

    /**
     * Walks the same order as getItemCount, shifted by one for the launch button: position 1 is
     * the first visible section, position 2 its first non-TC tile, and so on. Returns null for
     * position 0 and for positions past the last tile, such as the footer or the no-content row.
     */
    private Object getItem(int position) {
        int i = position - 1; //  Position 0 is taken by the launch button.
        int index = 0;
        for (EdenSection tz : edenApp.getApp().getAccelerators()) {
            if (tz.getTitle().isEmpty() && (tz.getSection().get(0) != null &&
                    tz.getSection().get(0).getAppType().equalsIgnoreCase(TC_TAG))) {
                continue;
            } else if (index == i) {
                return tz;
            } else {
                index++;
                for (EdenTile device : tz.getSection()) {
                    if (device.getAppType().equals(TC_TAG)) {
                        continue;
                    } else if (index == i) {
                        return device;
                    } else {
                        index++;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Same walk as getItem, but returns the section that holds the tile at this position; it
     * returns null when the position is a section row itself or lies outside every tile.
     */
    private EdenSection getParentList(int position) {
        int i = position - 1; //  Position 0 is taken by the launch button.
        int index = 0;
        for (EdenSection tz : edenApp.getApp().getAccelerators()) {
            if (tz.getTitle().isEmpty() && (tz.getSection().get(0) != null &&
                    tz.getSection().get(0).getAppType().equalsIgnoreCase(TC_TAG))) {
                continue;
            } else if (index == i) {
                return null;
            } else {
                index++;
                for (EdenTile device : tz.getSection()) {
                    if (device.getAppType().equals(TC_TAG)) {
                        continue;
                    } else if (index == i) {
                        return tz;
                    } else {
                        index++;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Serves both the header and the sub-header layouts, which share the tv_eden_header1 id.
     */
    public class ViewHolderText extends ViewHolder {

        public TextView600 textView600;

        public ViewHolderText(View view) {
            super(view);
            textView600 = (TextView600) view.findViewById(R.id.tv_eden_header1);
        }
    }

    public class ViewHolderNoContent extends ViewHolder {

        public Button button;
        public ImageView imageView;

        public ViewHolderNoContent(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.iv_eden_content);
            // Sizes the image as a DIMEN square before the row is laid out.
            ViewGroup.LayoutParams lp = imageView.getLayoutParams();
            lp.width = DIMEN;
            lp.height = DIMEN;
        }
    }

    public class ViewHolderImage extends ViewHolder {

        public TextView400 textView400;
        public ConstantAspectImageView imageView;
        public View gradientView;

        public ViewHolderImage(View view) {
            super(view);
            imageView = (ConstantAspectImageView) view.findViewById(R.id.iv_eden_content);
            textView400 = (TextView400) view.findViewById(R.id.tv_eden_title);
            gradientView = view.findViewById(R.id.v_eden_content_gradient);
        }
    }

    public class ViewHolderImageButton extends ViewHolder {

        public Button button;

        public ViewHolderImageButton(View view) {
            super(view);
            button = (Button) view.findViewById(R.id.iv_eden_content);
        }
    }

    private boolean isLogin(String actionUrl) {
        if (actionUrl == null) {
            return false;
        } else {
            actionUrl = actionUrl.toLowerCase();
            return (actionUrl.contains("signup") || actionUrl.contains("login") || actionUrl.contains("showprofilesgate"));
        }
    }

    /**
     * Case-insensitive search for the profiles-gate marker in a play URL; a null URL counts as
     * false.
     */
    private boolean isProfile(String actionUrl) {
        return actionUrl != null && (actionUrl.toLowerCase()).contains("showprofilesgate");
    }

    /**
     * Base holder, used directly for the footer, which has no child views to look up.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View view) {
            super(view);
        }
    }
}
