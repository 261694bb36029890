/*
 * Builds the scrolling detail list for one app in a staggered grid: a launch button row, then each
 * qualifying accelerator section as a header followed by its tiles, then a blank footer row. When
 * the app is locked or no section qualifies, the list is only the launch row plus one locked or
 * no-content row. getItemCount, getItem and getParentList each walk the app's sections, skipping
 * untitled sections that start with a viewing tile and every viewing tile, so their position
 * numbers must line up. getItemViewType is built on those walks. Launch-row and tile clicks act
 * only while DeviceManager reports a connected device that has a RemoteProvider.
 */
package com.samsung.multiscreen.msf20.adapters.eden;

import android.app.Activity;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.activities.MainActivity;
import com.samsung.multiscreen.msf20.multiscreen.devices.DeviceManager;
import com.samsung.multiscreen.msf20.multiscreen.eden.EdenApp;
import com.samsung.multiscreen.msf20.multiscreen.eden.EdenSection;
import com.samsung.multiscreen.msf20.multiscreen.eden.EdenTile;
import com.samsung.multiscreen.msf20.multiscreen.presentation.IconLoader;
import com.samsung.multiscreen.msf20.multiscreen.providers.EdenProvider;
import com.samsung.multiscreen.msf20.multiscreen.providers.RemoteProvider;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.views.AnimationHelper;
import com.samsung.multiscreen.msf20.views.ConstantAspectImageView;
import com.samsung.multiscreen.msf20.views.ResourceUtils;
import com.samsung.multiscreen.msf20.views.TextView400;
import com.samsung.multiscreen.msf20.views.TextView600;
import com.samsung.smartview.util.CompatibilityUtils;

public class EdenContentRecyclerViewAdapter extends RecyclerView.Adapter<EdenContentRecyclerViewAdapter.ViewHolder> {
    /**
     * Tiles whose app type equals this are left out of the count and passed over by position
     * lookup.
     */
    public static final String TC_TAG = "viewing";
    private static final String TAG = EdenContentRecyclerViewAdapter.class.getSimpleName();
    /**
     * Side length of the no-content icon, taken from a different resource on phones than on other
     * devices; read once when the class loads.
     */
    private static final int DIMEN = (CompatibilityUtils.isPhone() ?
            ResourceUtils.getDimension(R.dimen.dimen_250dp_w) : ResourceUtils.getDimension(R.dimen.dimen_556dp_w));
    /**
     * Height given to the blank footer row.
     */
    private static final int DIMEN_FOOTER = (ResourceUtils.getDimension(R.dimen.dimen_97dp_h));

    /**
     * View type ids returned by getItemViewType and switched on when holders are created and
     * bound; they only need to be distinct from each other.
     */
    public static final int NO_CONTENT = 5;
    public static final int HEADER = 0;
    public static final int SUB_HEADER = 1;
    public static final int IMAGE_SINGLE = 2;
    public static final int IMAGE = 3;
    public static final int LAUNCH = 4;
    public static final int TC = 6;
    public static final int FOOTER = 7;
    public static final int LOCKED_APP = 8;
    /**
     * App id for which a one-tile section whose play URL is a profiles gate is shown as a single
     * full-width image.
     */
    public static final String NETFLIX_ID = "11101200001";
    DeviceManager deviceManager;
    private final EdenApp edenApp;
    private Activity context;
    private IconLoader iconHelper;

    public EdenContentRecyclerViewAdapter(Activity context, EdenApp app, EdenProvider provider) {
        Log.d(TAG, " EdenContentRecyclerViewAdapter " + app.getAppName() + " " + provider.toString());
        this.edenApp = app;
        this.context = context;
        deviceManager = DeviceManager.getInstance();
        iconHelper = IconLoader.getInstance(context, provider);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder viewHolder;
        View v;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case NO_CONTENT:
                v = inflater.inflate(R.layout.eden_content_no_content, parent, false);
                viewHolder = new ViewHolderNoContent(v);
                break;
            case HEADER:
                v = inflater.inflate(R.layout.eden_content_header, parent, false);
                viewHolder = new ViewHolderText(v);
                break;
            case SUB_HEADER:
                v = inflater.inflate(R.layout.eden_content_subheader, parent, false);
                viewHolder = new ViewHolderText(v);
                break;
            case IMAGE_SINGLE:
                v = inflater.inflate(R.layout.eden_content_single_image, parent, false);
                viewHolder = new ViewHolderImage(v);
                break;
            case IMAGE:
                v = inflater.inflate(R.layout.eden_content_image, parent, false);
                viewHolder = new ViewHolderImage(v);
                break;
            case LAUNCH:
                v = inflater.inflate(R.layout.eden_content_launch_button, parent, false);
                viewHolder = new ViewHolderImageButton(v);
                break;
            // The footer is a plain View sized in code, with no layout resource.
            case FOOTER:
                v = new View(parent.getContext());
                RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, DIMEN_FOOTER);
                v.setLayoutParams(layoutParams);
                viewHolder = new ViewHolder(v);
                break;
            case TC:
                viewHolder = null;
                break;
            case LOCKED_APP:
                v = inflater.inflate(R.layout.eden_content_locked_app, parent, false);
                viewHolder = new ViewHolderLockedApp(v);
                break;
            // Any unlisted type falls back to the single-image layout.
            default:
                v = inflater.inflate(R.layout.eden_content_single_image, parent, false);
                viewHolder = new ViewHolderImage(v);
                break;
        }
        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // getItem returns null for the launch row and the footer, so the instanceof tests fail
        // there and the position checks decide instead.
        if (getItem(position) instanceof EdenTile && ((EdenTile) getItem(position)).getAppType().equals(TC_TAG)) {
            return TC;
        } else if (position == 0) {
            return LAUNCH;
        } else if (position == 1) {
            // A count of 2 means only the launch row and one placeholder row. getItemCount returns
            // that for a locked app or for one with no qualifying sections.
            if (getItemCount() == 2) {
                if ("true".equalsIgnoreCase(edenApp.getIsLock())) {
                    return LOCKED_APP;
                }
                return NO_CONTENT;
            } else {
                // Otherwise position 1 is the first section, so it is styled as the main header
                // rather than a sub-header.
                return HEADER;
            }
        } else if (getItem(position) instanceof EdenSection) {
            return SUB_HEADER;
        } else if (position == getItemCount() - 1) {
            return FOOTER;
        } else {
            // For a tile, find its section. A section with one tile, in the app with NETFLIX_ID,
            // whose first tile's play URL contains showprofilesgate becomes a full-width single
            // image.
            EdenSection edenSection = getParentList(position);
            if (edenSection != null && edenSection.getSection().size() <= 1 && edenApp.getAppId().equals(NETFLIX_ID) && isProfile(edenSection.getSection().get(0).getActionPlayUrl())) {
                return IMAGE_SINGLE;
            }
            return IMAGE;
        }
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Log.d(TAG, "onBindViewHolder: position: " + position + " size :" + getItemCount() + " " + holder.getItemViewType() + " " + edenApp.getAppName());
        // Header rows take the section's title and span every grid column.
        if (holder.getItemViewType() == SUB_HEADER || holder.getItemViewType() == HEADER) {
            EdenSection edenSection = (EdenSection) getItem(position);
            ViewHolderText viewHolderText = (ViewHolderText) holder;
            viewHolderText.textView600.setText(edenSection.getTitle());
            // The two-argument setTextAppearance is used below API 23, because the one-argument
            // form only exists from that level on.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                viewHolderText.textView600.setTextAppearance(context, R.style.text_content_title);
            else
                viewHolderText.textView600.setTextAppearance(R.style.text_content_title);
            ((StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams()).setFullSpan(true);
        } else if (holder.getItemViewType() == LAUNCH) {
            ViewHolderImageButton buttonImageView = (ViewHolderImageButton) holder;
            // The launch row carries no tile; appLaunchListener acts on the adapter's own app.
            buttonImageView.button.setOnClickListener(appLaunchListener);
            buttonImageView.button.setTypeface(ResourceUtils.get600TypeFace());
                    // A null transformation method shows the label as written, without the
                    // button's default text transformation such as all-caps.
                    buttonImageView.button.setTransformationMethod(null);
            ((StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams()).setFullSpan(true);
        } else if (holder.getItemViewType() == IMAGE) {
            EdenTile edenTile = (EdenTile) getItem(position);
            ViewHolderImage viewHolderImage = (ViewHolderImage) holder;
            viewHolderImage.imageView.setOnClickListener(contentLaunchListener);
            // The tile is stamped with this app's id and stored as the image's tag;
            // contentLaunchListener reads it back from the tag on click.
            edenTile.setDeepLinkAppId(edenApp.getAppId());
            viewHolderImage.imageView.setTag(edenTile);
            viewHolderImage.textView400.setText(edenTile.getTitle());
            // The gradient is drawn only behind a non-empty title, and is cleared otherwise so
            // that a reused holder does not keep one from an earlier tile.
            if (edenTile.getTitle() != null && !edenTile.getTitle().isEmpty())
                viewHolderImage.gradientView.setBackground(ResourceUtils.getDrawable(R.drawable.eden_content_overlay_gradient));
            else
                viewHolderImage.gradientView.setBackground(null);
            iconHelper.loadImage(edenTile, viewHolderImage.imageView, true);
        } else if (holder.getItemViewType() == IMAGE_SINGLE) {
            EdenTile edenTile = (EdenTile) getItem(position);
            ViewHolderImage viewHolderImage = (ViewHolderImage) holder;
            viewHolderImage.imageView.setOnClickListener(contentLaunchListener);
            edenTile.setDeepLinkAppId(edenApp.getAppId());
            viewHolderImage.imageView.setTag(edenTile);
            // A placeholder is set first, so a reused view does not show its previous picture
            // while the new image loads.
            viewHolderImage.imageView.setImageResource(R.drawable.dummy_img);
            iconHelper.loadImage(edenTile, viewHolderImage.imageView, true);
            ((StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams()).setFullSpan(true);
        } else if (holder.getItemViewType() == NO_CONTENT) {
            // Replaces the last path segment of the app's icon URL with 250x250.png; for example,
            // a/b/icon.png becomes a/b/250x250.png. The URL must contain a '/'. The rewritten URL
            // is stored back into the app object, so later readers see it too.
            String app250url = edenApp.getIconUrl();
            int pos = app250url.lastIndexOf("/");
            String appUrl = app250url.substring(0, pos) + "/250x250.png";
            edenApp.setIconUrl(appUrl);
            iconHelper.loadImage(edenApp, ((ViewHolderNoContent) holder).imageView, true);
            ((StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams()).setFullSpan(true);

        } else if (holder.getItemViewType() == LOCKED_APP) {
            ViewHolderLockedApp viewHolderLockedApp = (ViewHolderLockedApp) holder;
            // Locked apps show a fixed lock image, and any earlier click action on the reused view
            // is removed.
            viewHolderLockedApp.imageView.setImageResource(R.drawable.app_lock);
            viewHolderLockedApp.imageView.setOnClickListener(null);
            ((StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams()).setFullSpan(true);
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is the hashCode of the item at that position, or of the app when the position
        // equals the item count.
        if (position == getItemCount())
            return edenApp.hashCode();
        else
            return getItem(position).hashCode();
    }

    @Override
    public int getItemCount() {
        // Starts at 1 for the launch row.
        int count = 1;
        // A locked app counts no sections, whatever its data holds.
        if (!edenApp.getIsLock().equalsIgnoreCase("true")) {

            for (EdenSection edenSection : edenApp.getApp().getAccelerators()) {
                // A section counts if its title is non-null and the title is non-empty, its first
                // tile is null, or its first tile is not a viewing tile. It adds one row for
                // itself and one per non-viewing tile.
                if (edenSection.getTitle() != null && (!edenSection.getTitle().isEmpty() || edenSection.getSection().get(0) == null || !edenSection.getSection().get(0).getAppType().equalsIgnoreCase(TC_TAG))) {
                    count++;
                    for (EdenTile edenTile : edenSection.getSection()) {
                        if (!edenTile.getAppType().equals(TC_TAG)) {
                            count++;
                        }
                    }
                }
            }
        }
        // With nothing counted, the list is the launch row plus one no-content or locked row.
        if (count == 1) {
            return 2;
        }
        // One more row is added for the footer. Example: one qualifying section with three tiles,
        // one of them viewing, gives 1+1+2 = 4, so 5 rows: launch, header, two tiles, footer.
        return count + 1;
    }

    // Position 0 is the launch button; later positions walk sections and their tiles,
    // skipping untitled sections of "viewing" tiles.
    private Object getItem(int position) {
        int count = 0;
        // The shift makes the first section index 0, since position 0 is the launch row. For
        // position 0 the shifted value is -1, nothing matches, and null is returned.
        position--;
        for (EdenSection edenSection : edenApp.getApp().getAccelerators()) {
            // Sections with a null title or a null first tile are logged and left out.
            if (edenSection.getTitle() != null && edenSection.getSection().get(0) != null) {
                if (!edenSection.getTitle().isEmpty() || !edenSection.getSection().get(0).getAppType().equalsIgnoreCase(TC_TAG)) {
                    if (count == position) {
                        return edenSection;
                    }
                    count++;
                    for (EdenTile edenTile : edenSection.getSection()) {
                        // A "viewing" tile is passed over without advancing count, as getItemCount
                        // does not count it.
                        if (edenTile.getAppType().equals(TC_TAG)) {
                            continue;
                        } else if (count == position) {
                            return edenTile;
                        } else {
                            count++;
                        }
                    }
                } else {
                    Log.e(TAG, "title.empty() ?  " + edenSection.getTitle().isEmpty() + " App type : " + edenSection.getSection().get(0).getAppType());
                }
            } else {
                Log.e(TAG, "title == " + edenSection.getTitle() + " section == : " + edenSection.getSection().get(0));
            }
        }
        // Positions past the last tile, such as the footer, end here with null.
        return null;
    }

    /**
     * Walks the sections like getItem and returns the section that holds the tile at pos. It
     * returns null when pos is a section row or lies past the last tile. getTitle().isEmpty() is
     * called with no null check, so each section reached must have a non-null title.
     */
    private EdenSection getParentList(int pos) {
        int count = 0;
        pos--;
        for (EdenSection edenSection : edenApp.getApp().getAccelerators()) {
            if (!edenSection.getTitle().isEmpty() || !(edenSection.getSection().get(0) != null && edenSection.getSection().get(0).getAppType().equalsIgnoreCase(TC_TAG))) {
                if (count == pos) {
                    // A section row has no parent section.
                    return null;
                }
                count++;
                for (EdenTile edenTile : edenSection.getSection()) {
                    if (edenTile.getAppType().equals(TC_TAG)) {
                        continue;
                    } else if (count == pos) {
                        return edenSection;
                    } else count++;
                }

            }
        }
        return null;
    }

    /**
     * True when the lower-cased id contains signup, login or showprofilesgate; false for null.
     */
    private boolean isLogin(String id) {
        if (id == null)
            return false;
        String appId = id.toLowerCase();
        if (appId.contains("signup") || appId.contains("login") || appId.contains("showprofilesgate")) {
            return true;
        }
        return false;
    }

    /**
     * True only when the lower-cased id contains showprofilesgate; null gives false.
     */
    private boolean isProfile(String id) {
        if (id == null)
            return false;
        String appId = id.toLowerCase();
        if (appId.contains("showprofilesgate")) {
            return true;
        }
        return false;
    }

    /**
     * Launches the whole app on the connected device. The remote screen is then shown unless
     * getIsLock is exactly "false", so a null lock value also shows it.
     */
    private View.OnClickListener appLaunchListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (deviceManager.isConnected() && deviceManager.getConnectedDevice().hasProvider(RemoteProvider.class)) {
                deviceManager.getConnectedDevice().getProvider(EdenProvider.class).launchEdenApp(edenApp);
                if (!"false".equals(edenApp.getIsLock()))
                    ((MainActivity) context).showRemote(true);
                v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
            }
        }
    };

    private View.OnClickListener contentLaunchListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // onBindViewHolder put the tile in the tag; a view without a tile tag does nothing.
            final EdenTile tile = (EdenTile) v.getTag();
            if (tile != null && deviceManager.isConnected() && deviceManager.getConnectedDevice().hasProvider(RemoteProvider.class)) {
                tile.setAppName(edenApp.getAppName());
                // The parent row shimmers, and once the shimmer completes, a load progress
                // indicator is shown on that same parent, with 1000 passed as its first argument.
                AnimationHelper.startAlphaShimmerAnimation((View) v.getParent(), new AnimationHelper.AnimationListener() {
                    @Override
                    public void onComplete() {
                        AnimationHelper.showLoadProgress(1000, context, (View) v.getParent());
                    }
                });

                // Tiles whose action type is http_request, ignoring case, go through tuneMVPD. All
                // others, including those with a null action type, are launched as content.
                if (tile.getActionType() != null && tile.getActionType().equalsIgnoreCase("http_request")) {
                    deviceManager.getConnectedDevice().getProvider(EdenProvider.class).tuneMVPD(tile);
                } else {
                    deviceManager.getConnectedDevice().getProvider(EdenProvider.class).launchEdenContent(tile, false);
                }

                v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
            }
        }
    };

    /**
     * Base holder; the footer uses it directly and the other view types extend it.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Header and sub-header rows share this holder, and both layouts use the same text view id.
     */
    public class ViewHolderText extends ViewHolder {
        public TextView600 textView600;

        public ViewHolderText(View v) {
            super(v);
            textView600 = (TextView600) v.findViewById(R.id.tv_eden_header1);
        }
    }

    public class ViewHolderImage extends ViewHolder {
        public ConstantAspectImageView imageView;
        public TextView400 textView400;
        public View gradientView;

        public ViewHolderImage(View v) {
            super(v);
            imageView = (ConstantAspectImageView) v.findViewById(R.id.iv_eden_content);
            textView400 = (TextView400) v.findViewById(R.id.tv_eden_title);
            gradientView = v.findViewById(R.id.v_eden_content_gradient);
        }
    }


    /**
     * Launch-row holder; its button sits under the same view id that the image layouts use.
     */
    public class ViewHolderImageButton extends ViewHolder {
        public Button button;

        public ViewHolderImageButton(View v) {
            super(v);
            button = (Button) v.findViewById(R.id.iv_eden_content);
        }
    }

    public class ViewHolderNoContent extends ViewHolder {
        public ImageView imageView;
        public Button button;

        public ViewHolderNoContent(View v) {
            super(v);
            imageView = (ImageView) v.findViewById(R.id.iv_eden_content);
            // Forces the icon to a DIMEN by DIMEN square when the holder is created.
            imageView.getLayoutParams().width = DIMEN;
            imageView.getLayoutParams().height = DIMEN;

        }
    }

    public class ViewHolderLockedApp extends ViewHolder {
        public ImageView imageView;
        public Button button;

        public ViewHolderLockedApp(View v) {
            super(v);
            imageView = (ImageView) v.findViewById(R.id.iv_eden_content);
        }
    }
}
