/*
 * Drives the party-mode music browsing screen. It binds the layout's views and decides which of
 * three grids shows a given adapter. It also runs the sort-option popup, hosts the mini player
 * fragment and routes back presses. The constructor calls initUi, and a configuration change calls
 * it again after re-inflating the layout, so every view field, the popup, the settings drawer and
 * the mini player are rebuilt from current state. Sort state lives in tempSortOpt, curMusicSortOpt
 * and selectedItem, and the secondDepth flag decides whether the sort control is offered. View
 * clicks go to the activity, and a chosen sort option goes to the controller's loadMusic.
 */
package com.samsung.smartview.ui.partymode.ui;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.smartview.app.CompanionActivity;
import com.samsung.smartview.multimedia.MultiMediaService;
import com.samsung.smartview.ui.BaseUI;
import com.samsung.smartview.ui.components.view.TextViewLight;
import com.samsung.smartview.ui.multimedia.adapter.CheckedListAdapter;
import com.samsung.multiscreen.msf20.multimedia.sort.MusicSortingOption;
import com.samsung.smartview.ui.multimedia.ui.SelectionMode;
import com.samsung.smartview.ui.partymode.activity.PartyModeActivity;
import com.samsung.smartview.ui.partymode.adpater.PartyModeFoldersAdapter;
import com.samsung.smartview.ui.partymode.adpater.PartyModeMusicAdapter;
import com.samsung.smartview.ui.partymode.adpater.PartyModeMusicAlbumTabAdapter;
import com.samsung.smartview.ui.partymode.adpater.PartyModeMusicAlbumsListAdapter;
import com.samsung.smartview.ui.partymode.adpater.PartyModeMusicArtistListAdapter;
import com.samsung.smartview.ui.partymode.adpater.PartyModeMusicArtistTabAdapter;
import com.samsung.smartview.ui.partymode.adpater.PartyModeMusicArtistsListAdapter;
import com.samsung.smartview.ui.partymode.adpater.PartyModeMusicArtistsTabAdapter;
import com.samsung.smartview.ui.partymode.adpater.PartyModeMusicGenresListAdapter;
import com.samsung.smartview.ui.partymode.adpater.PartyModeTabAdapter;
import com.samsung.smartview.ui.partymode.adpater.PartyModefoldertabadapter;
import com.samsung.smartview.ui.partymode.controller.PartyModeController;
import com.samsung.smartview.ui.settings.SettingsDrawer;
import com.samsung.smartview.util.CompanionUtils;
import com.samsung.smartview.util.CompatibilityUtils;
import com.samsung.smartview.util.ResourceUtils;
import com.samsung.smartview.util.preferences.CompanionSharedPreferences;
import com.samsung.smartviewad.R;

import java.util.logging.Logger;

public class PartyModeUi extends BaseUI {

    public static final String CLASS_NAME = PartyModeUi.class.getName();

    private static final Logger logger = Logger.getLogger(CLASS_NAME);
    /**
     * Evaluated once when the class loads, choosing the phone or tablet dimension at that moment.
     */
    private static final int MARGIN_BOTTOM = CompatibilityUtils.isPhone() ? ResourceUtils.getDimension(R.dimen.dimen_85dp_h)
            : ResourceUtils.getDimension(R.dimen.dimen_125dp_h);
    private static final int VOLUME_BAR_OPACITY = 204; // 204 of 255 -> about 80% opaque

    private GridView partyModeContentList;
    private GridView partyModeTabContentGrid;
    private GridView partyModeFolderContent;
    private String id;
    /**
     * Sort index kept across popup rebuilds; it is copied into curMusicSortOpt on a handled back
     * press and reset to 0 on an unhandled one.
     */
    private int tempSortOpt;
    /**
     * Index handed to MusicSortingOption.getById whenever the current sort option is needed.
     */
    private int curMusicSortOpt = 0;
    private RelativeLayout more;
    private FrameLayout remote;
    private PopupWindow musicSortingPopup;
    private TextView sortOption;
    private CheckedListAdapter musicSortingAdapter;
    private CharSequence name;
    private TextView folderName;
    private RelativeLayout rlFolder;
    private BackPressListener backPressListener;
    private SubActionbarStateListener subActionbarStateListener;
    private ImageView arrow;
    private TextView txtSelectAll;
    private RelativeLayout mainView;
    private PartyModeActivity activity;
    private PartyModeController controller;
    private PartyModeMiniPlayerFragment mFragment;
    private TextView dummyView;
    private SelectionMode selectionMode;
    private boolean backHandlerRequired = false;
    /**
     * Set when an open popup is dismissed during a rebuild, so the rebuilt popup is shown again
     * and the flag cleared.
     */
    private boolean popUpShown;
    private SelectAllListener selectAllListener;
    private FrameLayout marginBottom;
    private SettingsDrawer settingsDrawer;
    /**
     * Row marked as checked in the sort popup; the popup callback only updates it at first depth.
     */
    private int selectedItem;
    private TextViewLight mVolumeLevel;
    private View volumeBar;
    private CompanionSharedPreferences companionPreferences;
    private MusicSortingOption musicSorting;
    private String path;
    /**
     * False by default; while true, displayMusicContent hides the sort control instead of showing
     * it.
     */
    private boolean secondDepth;

    /**
     * The cast means any CompanionActivity other than a PartyModeActivity fails here with a
     * ClassCastException.
     */
    public PartyModeUi(CompanionActivity activity, int layoutId, Bundle savedInstanceState) {
        super(activity, layoutId, savedInstanceState);
        this.activity = (PartyModeActivity) activity;
        initUi();
    }

    /**
     * Also runs after setContentView on a configuration change, so each findViewById here must
     * rebind to the freshly inflated layout.
     */
    private void initUi() {

        companionPreferences = new CompanionSharedPreferences(activity);
        // On phones this field is not assigned here, which is why every use of it below is guarded
        // by isTablet.
        if (CompatibilityUtils.isTablet()) {
            partyModeTabContentGrid = (GridView) findViewById(R.id.party_mode_grid_view);
        }
        remote = (FrameLayout) findViewById(R.id.remote);
        more = (RelativeLayout) findViewById(R.id.more);
        partyModeContentList = (GridView) findViewById(R.id.party_mode_list_view);
        partyModeFolderContent = (GridView) findViewById(R.id.partymode_folder_grid_view);
        sortOption = (TextView) findViewById(R.id.sort_option);
        txtSelectAll = (TextView) findViewById(R.id.txt_party_selectall);
        rlFolder = (RelativeLayout) findViewById(R.id.rl_folder);
        arrow = (ImageView) findViewById(R.id.arrow);
        folderName = (TextView) findViewById(R.id.txt_party_folder_name);
        mainView = (RelativeLayout) findViewById(R.id.main_layout);
        dummyView = (TextView) findViewById(R.id.tv_dummy);
        ((TextView) findViewById(com.pv.twonky.R.id.title)).setText(R.string.MAPP_SID_PARTY_MODE);

        // Each of these clicks is dispatched to the activity, which must act as the
        // View.OnClickListener.
        arrow.setOnClickListener(activity);
        folderName.setOnClickListener(activity);
        txtSelectAll.setOnClickListener(activity);
        more.setOnClickListener(activity);
        // The stored year is parsed with Integer.valueOf for each comparison, so a non-numeric
        // value throws NumberFormatException before the remote is considered.
        String deviceYear = companionPreferences.getDeviceYear();

        // The remote button is wired and shown only when the parsed year equals one of these five
        // model-year ordinals; otherwise its visibility stays as the layout sets it.
        if (Integer.valueOf(deviceYear) == CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2014.ordinal()
                || Integer.valueOf(deviceYear) == CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2015_ORSAY.ordinal()
                || Integer.valueOf(deviceYear) == CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2015_TIZEN.ordinal()
                || Integer.valueOf(deviceYear) == CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2016_ORSAY.ordinal()
                || Integer.valueOf(deviceYear) == CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2016_TIZEN.ordinal()) {
            remote.setOnClickListener(activity);
            remote.setVisibility(View.VISIBLE);
        }

        String[] array = ResourceUtils.getStringArray(R.array.multi_media_music_sorting_options);
        // tempSortOpt indexes the label array directly, so it must stay within the array's bounds.
        if (secondDepth == false) {
            sortOption.setText(array[tempSortOpt]);
        }
        // The popup is rebuilt before the mini player; it reads tempSortOpt and selectedItem, so
        // after a configuration change the checked row and label carry over.
        prepareMusicSortingPopup();
        addMiniPlayer();
        settingsDrawer = new SettingsDrawer(activity);
        settingsDrawer.initUi();
        mVolumeLevel = (TextViewLight) findViewById(R.id.volume_level);

        volumeBar = findViewById(R.id.pm_volume_bar);
        // Assumes the bar has a background drawable; 204 of 255 leaves it partly see-through.
        volumeBar.getBackground().setAlpha(VOLUME_BAR_OPACITY);

    }

    /**
     * Routes an adapter to one of three grids and hides the others; a null adapter changes
     * nothing. For example, an albums list adapter on a phone goes to partyModeContentList, and
     * select-all is first shown, then hidden by the second check.
     */
    public void displayMusicContent(ListAdapter adapter) {
        if (adapter != null) {
            // Only on tablets can a PartyModeTabAdapter use the tab grid; on phones such an
            // adapter falls into the else branch.
            if (CompatibilityUtils.isTablet() && adapter instanceof PartyModeTabAdapter) {
                partyModeTabContentGrid.setAdapter(adapter);
                partyModeTabContentGrid.setVisibility(View.VISIBLE);
                partyModeFolderContent.setVisibility(View.GONE);
                txtSelectAll.setVisibility(View.VISIBLE);
                partyModeContentList.setVisibility(View.GONE);
            } else {
                if (adapter instanceof PartyModeMusicArtistsListAdapter || adapter instanceof PartyModeMusicAdapter
                        || adapter instanceof PartyModeMusicArtistListAdapter || adapter instanceof PartyModeMusicAlbumsListAdapter
                        || adapter instanceof PartyModefoldertabadapter || adapter instanceof PartyModeMusicArtistsTabAdapter
                        || adapter instanceof PartyModeMusicAlbumTabAdapter || adapter instanceof PartyModeMusicArtistTabAdapter) {
                    partyModeContentList.setAdapter(adapter);
                    partyModeContentList.setVisibility(View.VISIBLE);
                    if (CompatibilityUtils.isTablet()) {
                        // INVISIBLE keeps the tab grid's layout space, while the folder branch
                        // below removes it with GONE.
                        partyModeTabContentGrid.setVisibility(View.INVISIBLE);
                    }
                    partyModeFolderContent.setVisibility(View.GONE);
                    txtSelectAll.setVisibility(View.VISIBLE);
                } else if (adapter instanceof PartyModeFoldersAdapter || adapter instanceof PartyModeMusicGenresListAdapter) {
                    partyModeFolderContent.setAdapter(adapter);
                    partyModeFolderContent.setVisibility(View.VISIBLE);
                    if (CompatibilityUtils.isTablet()) {
                        partyModeTabContentGrid.setVisibility(View.GONE);
                    }
                    partyModeContentList.setVisibility(View.GONE);
                    txtSelectAll.setVisibility(View.VISIBLE);

                }
                // Runs after the routing above, so for these adapter types select-all ends hidden
                // even though a branch just showed it.
                if (adapter instanceof PartyModeFoldersAdapter || adapter instanceof PartyModeMusicGenresListAdapter
                        || adapter instanceof PartyModeMusicArtistsListAdapter || adapter instanceof PartyModeMusicAlbumsListAdapter
                        || adapter instanceof PartyModeMusicArtistsTabAdapter || adapter instanceof PartyModeMusicAlbumTabAdapter) {
                    txtSelectAll.setVisibility(View.GONE);
                }
            }
            MusicSortingOption.getById(curMusicSortOpt);

            // At second depth the sort control is removed; at first depth it is shown and its
            // label follows the current option's ordinal.
            if (secondDepth) {
                disableSortingOption();
            } else {
                enableSortingOption();
                String[] array = ResourceUtils.getStringArray(R.array.multi_media_music_sorting_options);
                sortOption.setText(array[getCurMusicSortOpt().ordinal()]);
            }

        }
    }

    public FrameLayout getRemote() {
        return remote;
    }

    @Override
    public boolean onBackPressed() {
        logger.entering(CLASS_NAME, "onBackPressed");
        boolean handled;
        // Both the flag and a listener are needed; then the remembered sort index is restored and
        // the press is consumed here.
        if (backHandlerRequired && backPressListener != null) {
            curMusicSortOpt = tempSortOpt;
            backPressListener.backPressed();

            handled = true;
        } else {
            // Only the remembered index is reset, and BaseUI decides whether the press is handled.
            tempSortOpt = 0;
            handled = super.onBackPressed();
        }

        return handled;
    }

    public interface BackPressListener {
        void backPressed();
    }

    public interface SelectAllListener {
        void onSelectAll();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the playlist launch request refreshes the sub action bar and the mini player, using
        // the instance from the latest addMiniPlayer call.
        if (requestCode == PartyModeMiniPlayerFragment.PLAYLIST_LAUNCH_REQUEST_CODE) {

            subActionBarStateChanged();
            mFragment.refreshMiniPlayer();
        }
    }

    /**
     * The stored controller is read only by isAllItemsAdded; the popup callback fetches its
     * controller from the activity.
     */
    public void setUiEventListener(PartyModeController controller) {
        this.controller = controller;
    }

    /**
     * On tablets this always scrolls the tab grid, even when the list grid is the one visible.
     */
    public void scrollToPosition(int id) {
        if (CompatibilityUtils.isTablet()) {
            partyModeTabContentGrid.setSelection(id);
        } else {

            partyModeContentList.setSelection(id);
        }
    }

    public void setUiSelectionMode(SelectionMode selectionMode) {
        this.selectionMode = selectionMode;

    }

    public SelectionMode getUiSelectionMode() {
        return selectionMode;
    }

    /**
     * Each call replaces the fragment in the container with a new one under the same tag, and
     * initUi calls it again on every configuration change. commitAllowingStateLoss does not throw
     * after state is saved, but the replace can then be lost.
     */
    public void addMiniPlayer() {
        FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
        // Reassigned on each call, so getMiniPlayer, addItemToMP and removeItemFromMP act on the
        // newest fragment.
        mFragment = new PartyModeMiniPlayerFragment();
        transaction.replace(R.id.party_fl_mini_player_container, mFragment, "PARTY_MODE_MINI_PLAYER").commitAllowingStateLoss();
    }

    /**
     * Every call builds a new popup and adapter. If the old popup was open, it is dismissed and
     * flagged so the new one reopens at the end.
     */
    public void prepareMusicSortingPopup() {
        if (musicSortingPopup != null && musicSortingPopup.isShowing()) {
            musicSortingPopup.dismiss();
            musicSortingPopup = null;
            popUpShown = true;
        }

        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.multimedia_sorting_popup, null);
        musicSortingPopup = new PopupWindow(popupView, ResourceUtils.getDimension(CompatibilityUtils.isPhone() ? R.dimen.dimen_160dp_w
                : R.dimen.dimen_233dp_w), LayoutParams.WRAP_CONTENT);
        musicSortingPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        musicSortingPopup.setOutsideTouchable(true);
        // Focusable together with outside-touchable lets a tap outside or the back key dismiss the
        // popup.
        musicSortingPopup.setFocusable(true);

        ListView listView = (ListView) popupView.findViewById(R.id.multi_media_sorting_popup_list);
        // The adapter's rows come from the same string array that supplies the sort label.
        musicSortingAdapter = new CheckedListAdapter(activity, R.layout.multimedia_sorting_popup_item, R.id.multi_media_popup_item_text,
                R.id.multi_media_popup_item_check_box, ResourceUtils.getStringArray(R.array.multi_media_music_sorting_options))
                .setCallback(new CheckedListAdapter.SortingPopupCallback() {
                    @Override
                    public void onSelected(int sortOpt) {
                        musicSortingPopup.dismiss();
                        curMusicSortOpt = sortOpt;
                        tempSortOpt = sortOpt;
                        if (!secondDepth) {
                            selectedItem = sortOpt;
                        }
                        hideFolderName();
                        PartyModeController controller = activity.getController();
                        controller.loadMusic(getCurMusicSortOpt());
                    }
                });

        listView.setAdapter(musicSortingAdapter);

        // setMusicSortOpt copies tempSortOpt into curMusicSortOpt. After an unhandled back press
        // set tempSortOpt to 0, a rebuild therefore resets the current option to 0 as well.
        int index = tempSortOpt;
        musicSortingAdapter.setSelectedItem(selectedItem);
        setMusicSortOpt(index);

        // Reopens the popup only when a rebuild closed an open one.
        if (popUpShown) {
            showHideSortingPopup();
            popUpShown = false;
        }

    }

    /**
     * Toggles the popup. Before showing it, the longest label is measured through the hidden dummy
     * view, and the popup is widened when that label is wider than the preset width; it is never
     * narrowed.
     */
    public void showHideSortingPopup() {
        if (musicSortingPopup.isShowing()) {
            musicSortingPopup.dismiss();
        } else {
            int widthOfPopup;
            measureDummyViewWidth(R.array.multi_media_music_sorting_options);
            dummyView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            widthOfPopup = dummyView.getMeasuredWidth();
            int[] mainLocation = new int[2];
            mainView.getLocationOnScreen(mainLocation);
            int x_offset = CompatibilityUtils.isPhone() ? ResourceUtils.getDimension(R.dimen.dimen_5dp_w) : ResourceUtils
                    .getDimension(R.dimen.dimen_21dp_w);
            int y_offset = CompatibilityUtils.isPhone() ? ResourceUtils.getDimension(R.dimen.dimen_100dp_h) : ResourceUtils
                    .getDimension(R.dimen.dimen_150dp_h);
            if (widthOfPopup > musicSortingPopup.getWidth()) {
                musicSortingPopup.setWidth(widthOfPopup);
            }
            // Placed relative to the top-start of mainView's window. Below API 19 the y offset
            // gains a further 25dp_h, so a phone there uses 100dp_h plus 25dp_h.
            musicSortingPopup.showAtLocation(mainView, Gravity.TOP | Gravity.START, x_offset, Build.VERSION.SDK_INT < 19 ? y_offset
                    + ResourceUtils.getDimension(R.dimen.dimen_25dp_h) : y_offset);

        }
    }

    /**
     * Picks the label with the most characters; with equal lengths the first one found wins,
     * because the comparison is strict.
     */
    private void measureDummyViewWidth(final int categoryId) {
        String[] categories = ResourceUtils.getStringArray(categoryId);
        String longestText = "";
        for (String category : categories) {
            if (category.length() > longestText.length()) {
                longestText = category;
            }
        }
        dummyView.setText(longestText);
    }

    /**
     * Re-inflates the whole layout and rebinds every field through initUi. Views from the new
     * layout get no adapter from this class, so refilling them is left to the controller's
     * notifyAdapter call.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        activity.setContentView(R.layout.activity_partymode);
        initUi();
        activity.getController().notifyAdapter();
    }

    /**
     * Converts the stored index through getById on each call rather than caching an option.
     */
    public MusicSortingOption getCurMusicSortOpt() {
        return MusicSortingOption.getById(curMusicSortOpt);
    }

    /**
     * Sets both indices together, so the remembered and current options agree until a back press
     * or the popup changes them.
     */
    public void setMusicSortOpt(int index) {

        tempSortOpt = index;
        curMusicSortOpt = index;
    }

    public void setId(String id) {
        this.id = id;

    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public String getId() {
        return id;
    }

    public void setBackPressHandlerRequired(boolean required) {
        this.backHandlerRequired = required;
    }

    public boolean isBackHandlerRequired() {
        return backHandlerRequired;
    }

    public BackPressListener getBackHandler() {
        return backPressListener;
    }

    /**
     * Only takes effect while the back-press flag is also set.
     */
    public void setupBackHandler(BackPressListener backHandler) {

        this.backPressListener = backHandler;

    }

    /**
     * Keeps the name so showFolderName can restore it after hideFolderName.
     */
    public void setFolderName(CharSequence folderName) {
        name = folderName;
        this.folderName.setText(folderName);
        rlFolder.setVisibility(View.VISIBLE);
    }

    public void hideFolderName() {
        rlFolder.setVisibility(View.GONE);
    }

    public void showFolderName() {
        this.folderName.setText(name);
        rlFolder.setVisibility(View.VISIBLE);
    }

    public TextView getSelectAllText() {
        return txtSelectAll;
    }

    public void setOnSelectAllListener(SelectAllListener listener) {
        this.selectAllListener = listener;
    }

    public SelectAllListener getSelectAllListener() {
        return selectAllListener;
    }

    /**
     * Needs setUiEventListener to have run first, otherwise controller is null.
     */
    public boolean isAllItemsAdded() {
        return controller.isAllItemsAdded();
    }

    /**
     * Looks up the multimedia service by its registered name, clears the items marked for adding,
     * then notifies the sub action bar listener.
     */
    public void doneButtonHandler() {
        MultiMediaService multiMediaService = (MultiMediaService) activity.getApplication().getSystemService(
                "com.samsung.companion.MULTI_MEDIA_SERVICE");
        multiMediaService.getQueueManager().clearMarkedForAddItemsList();
        subActionBarStateChanged();
    }

    /**
     * Does nothing when no listener is registered.
     */
    private void subActionBarStateChanged() {
        if (subActionbarStateListener != null) {
            subActionbarStateListener.onSubActionBarStateChanged();
        }
    }

    public interface SubActionbarStateListener {
        void onSubActionBarStateChanged();
    }

    public void setSubActionBarStateChangeListener(SubActionbarStateListener subActionbarStateListener) {
        this.subActionbarStateListener = subActionbarStateListener;
    }

    /**
     * Acts on the drawer created by the most recent initUi call.
     */
    public void closeSettingsDrawer() {
        settingsDrawer.closeSettingsDrawer();
    }

    public PartyModeMiniPlayerFragment getMiniPlayer() {
        return mFragment;
    }

    public void addItemToMP() {
        mFragment.addItem();
    }

    public void removeItemFromMP() {
        mFragment.removeItem();
    }

    /**
     * Enabled state and visibility change together, so the control is never shown while disabled.
     */
    public void enableSortingOption() {
        more.setEnabled(true);
        more.setVisibility(View.VISIBLE);
    }

    public void disableSortingOption() {
        more.setEnabled(false);
        more.setVisibility(View.GONE);
    }

    public TextViewLight getVolumeLevel() {
        return mVolumeLevel;
    }

    /**
     * Only records the depth; the sort control changes on the next displayMusicContent call, and
     * the popup callback stops updating the checked row.
     */
    public void setSecondDepth() {
        this.secondDepth = true;
    }

    public void setFirstDepth() {
        this.secondDepth = false;
    }

    public View getVolumeBar() {
        return volumeBar;

    }
}
