/*
 * Runs the party-mode music screen. It loads the device's music library through MusicUtil, ordered
 * by the UI's current sort option, fills a phone or tablet adapter with it and hands that adapter
 * to PartyModeUi. Picking an artist, album, genre or folder opens a second level, and that level's
 * back handler reloads the first level. The local party queue lives in the shared
 * PartyModeListManager. It is restored from shared preferences in onStart and when the playlist
 * screen returns, and it is written back in onPause as position-tagged file paths. The tracks
 * field holds the most recently loaded track list, and select-all adds that list to the queue or
 * removes it.
 */
package com.samsung.smartview.ui.partymode.controller;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.samsung.multiscreen.RemoteControl;
import com.samsung.smartview.app.CompanionActivity;
import com.samsung.smartview.kpi.KpiService;
import com.samsung.smartview.kpi.SmartViewConstants;
import com.samsung.smartview.multimedia.MultiMediaService;
import com.samsung.smartview.multimedia.model.Album;
import com.samsung.smartview.multimedia.model.Artist;
import com.samsung.smartview.multimedia.model.Media;
import com.samsung.smartview.multimedia.model.Music;
import com.samsung.smartview.multimedia.model.util.MediaType;
import com.samsung.smartview.multimedia.model.util.MusicUtil;
import com.samsung.smartview.partymode.control.MultiScreenController;
import com.samsung.smartview.partymode.list.PartyModeListManager;
import com.samsung.smartview.partymode.queue.model.ListItem.ListItem;
import com.samsung.smartview.service.twonky.TwonkyService;
import com.samsung.smartview.ui.AbstractUiController;
import com.samsung.smartview.ui.dialog.messagedialog.MessageDialog;
import com.samsung.smartview.ui.discovery.DeviceDiscoveryActivity;
import com.samsung.smartview.ui.multimedia.controller.queue.MultiMediaQueueTimer;
import com.samsung.multiscreen.msf20.multimedia.sort.MusicSortingOption;
import com.samsung.smartview.ui.partymode.adpater.PartyModeFoldersAdapter;
import com.samsung.smartview.ui.partymode.adpater.PartyModeListAdapter;
import com.samsung.smartview.ui.partymode.adpater.PartyModeListAdapter.ListSelectionListener;
import com.samsung.smartview.ui.partymode.adpater.PartyModeMusicAdapter;
import com.samsung.smartview.ui.partymode.adpater.PartyModeMusicAlbumListAdapter;
import com.samsung.smartview.ui.partymode.adpater.PartyModeMusicAlbumTabAdapter;
import com.samsung.smartview.ui.partymode.adpater.PartyModeMusicAlbumsListAdapter;
import com.samsung.smartview.ui.partymode.adpater.PartyModeMusicArtistListAdapter;
import com.samsung.smartview.ui.partymode.adpater.PartyModeMusicArtistTabAdapter;
import com.samsung.smartview.ui.partymode.adpater.PartyModeMusicArtistsListAdapter;
import com.samsung.smartview.ui.partymode.adpater.PartyModeMusicArtistsTabAdapter;
import com.samsung.smartview.ui.partymode.adpater.PartyModeMusicGenresListAdapter;
import com.samsung.smartview.ui.partymode.adpater.PartyModeTabAdapter;
import com.samsung.smartview.ui.partymode.adpater.PartyModefoldertabadapter;
import com.samsung.smartview.ui.partymode.ui.PartyModeMiniPlayerFragment;
import com.samsung.smartview.ui.partymode.ui.PartyModeUi;
import com.samsung.smartview.ui.partymode.ui.PartyModeUi.BackPressListener;
import com.samsung.smartview.ui.remotecontrol.RemoteControlActivityPhone;
import com.samsung.smartview.ui.remotecontrol.RemoteControlActivityTablet;
import com.samsung.smartview.util.CompanionUtils;
import com.samsung.smartview.util.CompatibilityUtils;
import com.samsung.smartview.util.preferences.CompanionSharedPreferences;
import com.samsung.smartview.volley.FileLoadingService;
import com.samsung.smartviewad.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

/**
 * The controller gets activity and the lifecycle super calls from AbstractUiController. The
 * DefaultLocale lint warning is suppressed because the initial-letter grouping below calls
 * toUpperCase() without a Locale.
 */
@SuppressLint("DefaultLocale")
public class PartyModeController extends AbstractUiController<PartyModeUi>{

    /**
     * Fully qualified class name. It is reused as the logger name, as the prefix of the dialog tag
     * and as the page key passed to FileLoadingService.stopLoadingAtPage.
     */
    public static final String CLASS_NAME = PartyModeController.class.getName();

    private static final Logger logger = Logger.getLogger(PartyModeController.CLASS_NAME);
    
    /**
     * Fragment tag under which the remote-not-ready dialog is shown through the activity's
     * FragmentManager.
     */
    private static final String TAG_DLG_REMOTE_NOT_READY = CLASS_NAME + ".TAG_DLG_REMOTE_NOT_READY";
    /**
     * Built from the activity in init and used only for the saved party queue. showSavedQueueItems
     * reads it, so onStart depends on init having run first.
     */
    private CompanionSharedPreferences sharedPreferences;
    private PartyModeUi ui;

    /**
     * A second preferences instance, built from the application context in the constructor. This
     * class uses it only to read the TV model year in onClick.
     */
    private CompanionSharedPreferences mSharedPreferences;

    /**
     * Remembered top item of the music list. getFirstVisiblePosition restores scroll to it only if
     * the adapter still holds an equal item of the same media type.
     */
    private Media firstVisibleItem;
    
    /**
     * Index at which firstVisibleItem was seen. It is honoured only while it is inside the
     * adapter's range.
     */
    private int firstVisiblePosition;
    
    /**
     * Adapter most recently assigned by loadMusic or by a tablet drill-down. Select-all notifies
     * it and notifyAdapter checks it. It is null until the first load, which is why both callers
     * test for null.
     */
    private ListAdapter adapter = null;
    
    /**
     * Track list behind select-all and isAllItemsAdded. Every track-level load or drill-down
     * replaces it, while the artist and album first-level lists leave the previous value in place.
     */
    private List<Music> tracks;
    
    /**
     * True while the select-all control shows the deselect label. A click flips it, and
     * setSelectAll sets it after the playlist screen returns.
     */
    private boolean isSelectAll;
    
    /**
     * Queue manager taken from the MultiScreenController singleton when the controller is
     * constructed, so other screens that use the same singleton manager see the same queue.
     */
    private PartyModeListManager partyListManager = MultiScreenController.getInstance().getPartyModeListManager();
    
    /**
     * Last ListItem added or removed by select-all. Each loop pass overwrites it, so it holds only
     * the final match.
     */
    private ListItem partyModeItem;

    /**
     * Multimedia service looked up by name from the application. Only the volume handling uses it,
     * to read and set the TV volume.
     */
    private MultiMediaService mmService;

    /**
     * Handler bound to the looper of the thread that builds the controller. It only schedules the
     * hiding of the volume bar, so controlVolumeKey can clear all of its messages at once.
     */
    private Handler mHandler = new Handler();

    /**
     * KPI logger used for page-duration and menu-click events.
     */
    private KpiService kpiService;
    
    /**
     * Milliseconds to wait after closing the settings drawer before starting device discovery.
     */
    private static final int DRAWER_CLOSE_DELAY = 300;
    
    /**
     * KPI timestamps: start is taken in onStart and end in onStop, and the two are turned into a
     * page-duration parameter for the party-mode event.
     */
    private String startTime;
    private String endTime;

    /**
     * Looks up the multimedia and KPI services by their registered names. The casts fail at
     * construction if either name resolves to another type.
     */
    public PartyModeController(CompanionActivity activity, PartyModeUi ui) {
        super(activity, ui);
        this.ui = ui;
        mSharedPreferences = new CompanionSharedPreferences(activity.getApplicationContext());
        mmService = (MultiMediaService) activity.getApplication()
                .getSystemService("com.samsung.companion.MULTI_MEDIA_SERVICE");
        kpiService = (KpiService) activity.getSystemService("com.samsung.companion.APP_KPI_SERVICE");
    }

    /**
     * Registers this controller as the UI's event listener and creates the queue preferences. Both
     * must exist before onStart reads the saved queue.
     */
    @Override
    public void init(Bundle savedInstanceState) {

        ui.setUiEventListener(this);
        sharedPreferences = new CompanionSharedPreferences(activity);
    }

    /**
     * The music list is loaded before the saved queue is restored, and the mini player is
     * refreshed last, so it sees the restored queue.
     */
    @Override
    public void onStart() {
        logger.info("onStart");

        super.onStart();
        startTime = kpiService.getCurrentDateTime();
        loadMusic(ui.getCurMusicSortOpt());
        showSavedQueueItems();
        ui.getMiniPlayer().refreshMiniPlayer();
    }
    
    /**
     * Saving on every pause means the queue survives leaving the screen, including a switch to the
     * playlist or remote screens.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveQueueItems();
    }
    
    /**
     * Sends one party-mode KPI event whose parameter is the time between onStart and this stop.
     */
    @Override
    public void onStop() {
        super.onStop();
        endTime = kpiService.getCurrentDateTime();
        String param= kpiService.getPageLogDurartaion(startTime, endTime);
        kpiService.sendLog(SmartViewConstants.KPI_EVENT.EVENT_PARTY_MODE.id, SmartViewConstants.KPI_EVENT.EVENT_PARTY_MODE.name, param);
    }

    /**
     * Request code PLAYLIST_LAUNCH_REQUEST_CODE returns to this screen after the queue may have changed elsewhere. The
     * select-all label and flag are matched to the current track list before the saved queue is
     * reloaded.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == PartyModeMiniPlayerFragment.PLAYLIST_LAUNCH_REQUEST_CODE) {

            if (ui.isAllItemsAdded()) {

                ui.getSelectAllText().setText(R.string.COM_SID_DESELECT_ALL_KR_CANCEL_ALL);
                setSelectAll(true);

            } else {

                ui.getSelectAllText().setText(R.string.COM_SID_SELECT_ALL);
                setSelectAll(false);
            }

            showSavedQueueItems();
        }
    }

    /**
     * Runs on back navigation. It marks the TV media listener of the multimedia queue timer as
     * subscribed and switches TV volume control off in the Twonky data queue.
     */
    private void setMediaShareCallbackHandling() {
        logger.entering(CLASS_NAME, "setMediaShareCallbackHandling");
        MultiMediaQueueTimer queueTimer = (MultiMediaQueueTimer) activity.getApplication()
                .getSystemService("com.samsung.companion.MULTI_MEDIA_QUEUE_TIMER");
        queueTimer.getTvMediaListener().setIsSubscribed(true);
        TwonkyService mTwonkyService = (TwonkyService) activity
                .getSystemService("com.samsung.companion.TWONKY_CONTROLLER");
        mTwonkyService.getMultiMediaDataQueue().setTVVolumeControl(false);
    }

    /**
     * The media-share callbacks are set up before the base class handles the back press, so they
     * are in place even when the base class finishes the activity.
     */
    @Override
    public boolean onBackPressed() {
        logger.entering(CLASS_NAME, "onBackPressed");
        setMediaShareCallbackHandling();
        return super.onBackPressed();
    }

    /**
     * Rebuilds the local queue from preferences. Each stored entry is "index$*?path", and paths
     * whose file no longer exists are dropped.
     */
    private void showSavedQueueItems() {

        // Clearing first lets repeated calls, from onStart and onActivityResult, rebuild the queue
        // instead of appending duplicates.
        partyListManager.deleteAllItemsFromLocalList();
        Set<String> setOfQueueItemPath = sharedPreferences.getPartyQueueSet();

        if (setOfQueueItemPath != null && setOfQueueItemPath.size() > 0) {

            String[] pathsWithOrderOfQueueItemsOnSystem = getSortedArrayOfPaths(setOfQueueItemPath);
            addToQueueIfNotRemovedOrRenamed(pathsWithOrderOfQueueItemsOnSystem);
        }
    }

    /**
     * Turns the unordered preference set back into an array ordered by the stored index. For
     * example, {"1$*?/m/a.mp3", "0$*?/m/b.mp3"} becomes ["/m/b.mp3", "/m/a.mp3"]. The indices must
     * be exactly 0 to size-1, as saveQueueItems writes them, otherwise the array write goes out of
     * range or leaves a slot empty.
     */
    private String[] getSortedArrayOfPaths(Set<String> setOfQueueItemPath) {

        String[] pathsWithOrderOfQueueItemsOnSystem = new String[setOfQueueItemPath.size()];

        for (String s : setOfQueueItemPath) {

            // The separator is escaped because $, * and ? are regex metacharacters. Only the first
            // two parts are used, so the path must not contain the separator itself.
            String[] orderAndPath = s.split("\\$\\*\\?");
            pathsWithOrderOfQueueItemsOnSystem[Integer.parseInt(orderAndPath[0])] = orderAndPath[1];
        }

        return pathsWithOrderOfQueueItemsOnSystem;
    }

    /**
     * Walks the paths in saved order, so the rebuilt queue keeps its original order.
     */
    private void addToQueueIfNotRemovedOrRenamed(String[] pathsWithOrderOfQueueItemsOnSystem) {

        for (String path : pathsWithOrderOfQueueItemsOnSystem) {

            if (isQueueItemRenamedOrRemoved(path)) {

                // Resolves the path back to a media-store entry. Paths that still exist on disk
                // but are not found as music return null and are skipped.
                Media media = MusicUtil.getMusicByPath(activity.getContentResolver(), path);

                if (media != null) {

                    partyListManager.addLocalItem(new ListItem(media));
                }
            }
        }
    }

    /**
     * Returns true exactly when a file exists at the path. The caller keeps only paths for which
     * this is true.
     */
    private boolean isQueueItemRenamedOrRemoved(String pathOfItem) {
        return new File(pathOfItem).exists();
    }

    /**
     * Stores the queue as position-tagged paths. The index both keeps the order inside an
     * unordered preference set and keeps two queue entries with the same path from collapsing into
     * one.
     */
    private void saveQueueItems() {
        List<ListItem> items = partyListManager.getLocalItems();
        int numberOfQueueItems = items.size();

        Set<String> setOfQueueItems = new LinkedHashSet<String>();

        for (int positionInQueue = 0; positionInQueue < numberOfQueueItems; positionInQueue++) {
            ListItem item = items.get(positionInQueue);
            // For example, the third item with path /m/a.mp3 is stored as "2$*?/m/a.mp3", which
            // getSortedArrayOfPaths splits back into index 2 and the path.
            setOfQueueItems.add(positionInQueue + "$*?" + item.getPath());
        }

        sharedPreferences.putPartyQueueSet(CompanionSharedPreferences.PARTY_MODE_QUEUE_ITEMS, setOfQueueItems);
    }

    /**
     * Returns the index to scroll to after a reload, or 0 when the remembered item has a different
     * media type, is out of range, or no longer sits at that index. For example, a remembered
     * index of 12 on an adapter with 10 entries gives 0.
     */
    private int getFirstVisiblePosition(Adapter adapter, MediaType type) {

        int position = 0;

        // Check whether first visible item has the correct type
        if (firstVisibleItem != null && firstVisibleItem.getType() == type) {

            // Check the first visible item
            if (!adapter.isEmpty() && adapter.getCount() > firstVisiblePosition
                    && firstVisibleItem.equals(adapter.getItem(firstVisiblePosition))) {

                position = firstVisiblePosition;
            }
        }

        return position;
    }

    /**
     * Appends each track to the adapter in list order. Callers have already passed the same list
     * to the adapter's constructor.
     */
    private void parseMusicTracks(List<Music> items, PartyModeListAdapter<Music> adapter) {

        Iterator<Music> iterator = items.iterator();

        while (iterator.hasNext()) {

            Music music = iterator.next();
            adapter.addItem(music);
        }
    }
    
    /**
     * Gives the tablet folder adapter a copy of the tracks twice: once as the header item list and
     * once as the album list, with a single null item added between the two calls.
     */
    public static void parseMusicTracksHeadersForTab(List<Music> items, PartyModefoldertabadapter adapter) {
        
        List<Music> musicList = new ArrayList<>();
        
          Iterator<Music> iterator = items.iterator();        
            
            while (iterator.hasNext()) {
                
                Music music = iterator.next();
                musicList.add(music);
            }
            
            adapter.addHeaderItemList(musicList);
            // A single null entry is added to the adapter's items. Code that reads this adapter's
            // items must tolerate a null element.
            adapter.addItem(null);

            adapter.addAlbumList(musicList);
    }

    /**
     * Handles the screen's click targets. The settings drawer is closed before any action, so a
     * launched screen or dialog does not appear behind an open drawer.
     */
    public void onClick(View v) {
        ui.closeSettingsDrawer();
        switch (v.getId()) {

        case R.id.remote:

            // The stored year string is parsed and compared with the ordinals of two model-year
            // constants. A non-numeric or null value makes Integer.valueOf throw.
            String deviceYear = mSharedPreferences.getDeviceYear();
            if ((Integer.valueOf(deviceYear) == CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2016_ORSAY
                    .ordinal())
                    || (Integer.valueOf(deviceYear) == CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2016_TIZEN
                            .ordinal())) {

                RemoteControl mRemoteControl = MultiScreenController.getInstance()
                        .getRemoteControl();

                // Only for those two model years is a live RemoteControl connection needed.
                // Without one, a dialog is shown and the remote screen is not opened.
                if (mRemoteControl == null || !mRemoteControl.isConnected()) {
                    showRemoteNotReady();
                    break;
                }
            }
            // The remote button is disabled for 500 ms, so a quick double tap starts only one
            // remote-control activity.
            ui.getRemote().setEnabled(false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ui.getRemote().setEnabled(true);
                }
            }, 500);
            launchRemoteControlActivity();
            break;

        case R.id.more:

            ui.showHideSortingPopup();
            break;

        case R.id.txt_party_selectall:

            // Toggles between adding all loaded tracks and removing them. The label always shows
            // the action the next tap will take.
            if (!isSelectAll) {

                addAllItems();
                isSelectAll = true;
                ui.getSelectAllText().setText(R.string.COM_SID_DESELECT_ALL_KR_CANCEL_ALL);

            } else {

                removeItemsFromQueue();
                isSelectAll = false;
                ui.getSelectAllText().setText(R.string.COM_SID_SELECT_ALL);
            }
            // The current adapter is redrawn so per-row queue markers follow the change. The cast
            // assumes every adapter this class assigns is a BaseAdapter.
            if (adapter != null) {

                ((BaseAdapter) adapter).notifyDataSetChanged();
            }

            // The UI's select-all listener is told after both the queue and the adapter have
            // changed.
            ui.getSelectAllListener().onSelectAll();
            break;

        // The arrow deliberately falls through, so it and the folder-name title both act as a back
        // press.
        case R.id.arrow:

        case R.id.txt_party_folder_name:

            ui.onBackPressed();
            break;

        // Logs the home-menu KPI event, then finishes the activity, which returns to the previous
        // screen.
        case R.id.ll_home:
            kpiService.sendLog(SmartViewConstants.KPI_EVENT.EVENT_MENU_HOME.id, SmartViewConstants.KPI_EVENT.EVENT_MENU_HOME.name, "");
            activity.finish();
            break;

        case R.id.ll_connect_to_tv:
            kpiService.sendLog(SmartViewConstants.KPI_EVENT.EVENT_MENU_CONNECT_TV.id, SmartViewConstants.KPI_EVENT.EVENT_MENU_CONNECT_TV.name, "");
            // Discovery starts after DRAWER_CLOSE_DELAY (300 ms), giving the drawer closed at the
            // top of onClick time to animate shut. A new Handler is created per tap on the calling
            // thread's looper.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startDeviceDiscoveryActivity();
                }
            }, DRAWER_CLOSE_DELAY);
            break;

        default:
            break;
        }
    }

    /**
     * Logs the remote-control KPI event, then opens the phone or tablet remote activity according
     * to CompatibilityUtils.isPhone, with a fade transition.
     */
    private void launchRemoteControlActivity() {
        kpiService.sendLog(SmartViewConstants.KPI_EVENT.EVENT_ENTER_REMOTE_CONTROL.id, SmartViewConstants.KPI_EVENT.EVENT_ENTER_REMOTE_CONTROL.name, "");
        Intent intent = new Intent(activity, CompatibilityUtils.isPhone() ? RemoteControlActivityPhone.class
                : RemoteControlActivityTablet.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
    }

    /**
     * Shows a one-button dialog tagged TAG_DLG_REMOTE_NOT_READY. The message text is a fixed
     * English string, not a resource.
     */
    private void showRemoteNotReady() {

        logger.entering(CLASS_NAME, "showRemoteNotReady");

        MessageDialog messageDialog = new MessageDialog();
        messageDialog.message("RemoteService support response not received from TV");
        messageDialog.positiveButton(R.string.COM_SID_OK);
        messageDialog.show(activity.getFragmentManager(), TAG_DLG_REMOTE_NOT_READY);

        logger.exiting(CLASS_NAME, "showRemoteNotReady");
    }
    
    /**
     * The CHANGE_TV_REQUEST extra is set to true so discovery treats this as a request to switch
     * TVs.
     */
    private void startDeviceDiscoveryActivity() {
        Intent intent = new Intent(activity, DeviceDiscoveryActivity.class);
        intent.putExtra("CHANGE_TV_REQUEST", true);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
    }

    /**
     * Only the flag changes here. Callers also set the select-all label, as onActivityResult does.
     */
    public void setSelectAll(boolean isSelectAll) {
        this.isSelectAll = isSelectAll;
    }
    
    /**
     * Adds each loaded track that is not yet in the queue and whose size string is not "0".
     * Zero-size tracks are never queued, which matches the test in isAllItemsAdded.
     */
    private void addAllItems() {
        for(Music item : tracks){
            // contains relies on ListItem equality between a fresh wrapper and the stored items.
            // getLocalItems is re-read on each pass, so a track listed twice in tracks is added
            // only once.
            if(!partyListManager.getLocalItems().contains(new ListItem(item)) && !"0".equalsIgnoreCase(item.getSize())) {
                partyModeItem = new ListItem(item);
                partyListManager.addLocalItem(partyModeItem);
            }
        }
        
        // The mini player is notified once, after the whole loop, rather than per item.
        ui.getMiniPlayer().addAllItems();
    }
    
    /**
     * Removes only the queue items that match the currently loaded tracks. Items queued from other
     * lists stay in the queue.
     */
    private void removeItemsFromQueue() {
        for(Music item : tracks){
            if(partyListManager.getLocalItems().contains(new ListItem(item))) {
                partyModeItem = new ListItem(item);
                partyListManager.deleteItemsFromLocalList(partyModeItem);
            }
        }
        
        // As in addAllItems, the mini player is updated once after the loop.
        ui.getMiniPlayer().removeItem();
    }

    /**
     * Builds and shows the list for a sort option. First-level options (track, artist, album,
     * genre, folder) install selection listeners that open a second level. The IN_* options
     * rebuild that second level directly from the id or path already stored in the UI, for example
     * when onStart reloads with a remembered option. Each second level installs a back handler
     * that resets the UI to the first level and calls loadMusic with the parent option.
     */
    @SuppressWarnings("unchecked")
    public void loadMusic(MusicSortingOption sorting) {

        FileLoadingService service = (FileLoadingService) activity.getApplication().
                getSystemService("com.samsung.companion.FILE_LOADING_SERVICE");
        // Stops loading work registered under this class's page key before new lists are queried,
        // so work for the old list does not keep running for the new one.
        service.stopLoadingAtPage(CLASS_NAME);
        
        switch (sorting) {

        // Flat track list ordered by title. The phone and tablet adapters receive the tracks both
        // in their constructor and again through parseMusicTracks.
        case TRACK_OPT:
            ui.hideFolderName();
            ui.setFirstDepth();
            tracks = MusicUtil
            .getMusicTracksOrderedByTitle(activity.getContentResolver());
    
            if (CompatibilityUtils.isPhone()) {
                adapter = new PartyModeMusicAdapter(activity,
                        tracks, null);
                
                if (!tracks.isEmpty()) {
                    parseMusicTracks(tracks, (PartyModeMusicAdapter) adapter);
                }
            } else {
                adapter = new PartyModeTabAdapter(
                        activity, tracks, null);
                
                if (!tracks.isEmpty()) {
                    parseMusicTracks(tracks, (PartyModeTabAdapter) adapter);
                }
            }
            
            break;

        // Artist list. On selection it shows the artist's tracks grouped by album, and back
        // returns to the artist list.
        case ARTIST_OPT:
            List<Artist> artists = MusicUtil.getArtistsOrderedByName(activity.getContentResolver());
            // The back handler is switched off at first level, so back leaves the screen instead
            // of reloading.
            ui.setBackPressHandlerRequired(false);
            ui.hideFolderName();
            ui.setFirstDepth();
            
            if (CompatibilityUtils.isPhone()) {
                adapter = new PartyModeMusicArtistsListAdapter(activity,
                        artists, new ListSelectionListener<Artist>() {

                    @Override
                    public void onSelected(Artist artist) {
                        ui.setFolderName(artist.getName());
                        ui.setId(artist.getId());
                        BackPressListener backPressListener = new BackPressListener() {

                            @Override
                            public void backPressed() {
                                ui.hideFolderName();
                                ui.setFirstDepth();
                                ui.setMusicSortOpt(MusicSortingOption.ARTIST_OPT.getId());
                                loadMusic(MusicSortingOption.ARTIST_OPT);
                            }
                        };
                        ui.setBackPressHandlerRequired(true);
                        ui.setupBackHandler(backPressListener);

                        ui.setSecondDepth();
                        ui.setMusicSortOpt(MusicSortingOption.IN_ARTIST_OPT.getId());
                        // Tracks come ordered by album id, and parseSongsByAlbumsHeaders groups
                        // them by album name in order of first appearance.
                        tracks = MusicUtil.getArtistMusicOrderedByAlbumId(activity.getContentResolver(),
                                ui.getId());
                        PartyModeMusicArtistListAdapter artistAdapter = new PartyModeMusicArtistListAdapter(activity,
                                null);

                        // parseSongsByAlbumsHeaders reads element 0, so this path needs the artist
                        // to have at least one track.
                        parseSongsByAlbumsHeaders(tracks, artistAdapter);
                        ui.displayMusicContent(artistAdapter);
                    }
                });
            } else {               
                // On tablet the selection listener replaces the adapter field itself, so
                // select-all and notifyAdapter act on the artist's track adapter after a
                // drill-down.
                adapter = new PartyModeMusicArtistsTabAdapter<Artist>(activity,
                        new PartyModeMusicArtistsTabAdapter.ListSelectionListener<Artist>() {

                            @Override
                            public void onSelected(Artist artist) {
                                ui.setFolderName(artist.getName());
                                ui.setId(artist.getId());
                                BackPressListener backPressListener = new BackPressListener() {

                                    @Override
                                    public void backPressed() {
                                        ui.hideFolderName();
                                        ui.setFirstDepth();
                                        ui.setMusicSortOpt(MusicSortingOption.ARTIST_OPT.getId());
                                        loadMusic(MusicSortingOption.ARTIST_OPT);
                                    }
                                };
                                ui.setBackPressHandlerRequired(true);
                                ui.setupBackHandler(backPressListener);

                                tracks = MusicUtil.getArtistMusicOrderedByAlbumId(activity.getContentResolver(),
                                        ui.getId());
                                ui.setSecondDepth();
                                ui.setMusicSortOpt(MusicSortingOption.IN_ARTIST_OPT.getId());
                                adapter = new PartyModeMusicArtistTabAdapter<Media>(activity);
                                parseSongsByAlbumsHeadersForTab(tracks, (PartyModeMusicArtistTabAdapter) adapter);
                                ui.displayMusicContent(adapter);
                            }
                        });
            }

            // Headers are built only for a non-empty list, because the phone helper reads element
            // 0 to seed its initial letters.
            if (!artists.isEmpty()) {

                if (CompatibilityUtils.isPhone()) {
                    parseMusicArtistsHeaders(artists, (PartyModeListAdapter) adapter);
                } else {
                    parseMusicArtistsHeadersForTab(artists, (PartyModeMusicArtistsTabAdapter) adapter);
                }

            }
          
            break;

        // Rebuilds the artist-detail level from the artist id already stored in the UI. It
        // installs the same back handler as the drill-down and needs the artist to have at least
        // one track.
        case IN_ARTIST_OPT:
            BackPressListener backPressListener = new BackPressListener() {

                @Override
                public void backPressed() {
                    ui.hideFolderName();
                    ui.setFirstDepth();
                    ui.setMusicSortOpt(MusicSortingOption.ARTIST_OPT.getId());
                    loadMusic(MusicSortingOption.ARTIST_OPT);
                }
            };
            ui.setBackPressHandlerRequired(true);
            ui.setupBackHandler(backPressListener);

            ui.setSecondDepth();
            ui.setMusicSortOpt(MusicSortingOption.IN_ARTIST_OPT.getId());
            tracks = MusicUtil
                    .getArtistMusicOrderedByAlbumId(activity.getContentResolver(), ui.getId());

            if (CompatibilityUtils.isPhone()) {
                adapter = new PartyModeMusicArtistListAdapter(activity, null);
                parseSongsByAlbumsHeaders(tracks, (PartyModeMusicArtistListAdapter) adapter);
                ui.displayMusicContent(adapter);
            } else {
                adapter = new PartyModeMusicArtistTabAdapter<Media>(activity);
                parseSongsByAlbumsHeadersForTab(tracks, (PartyModeMusicArtistTabAdapter) adapter);
                ui.displayMusicContent(adapter);
            }

            break;

        // Album list. On selection it shows the album's tracks under one header, and back returns
        // to the album list.
        case ALBUM_OPT:

            List<Album> albums = MusicUtil.getAlbumsListOrderedByAlbumName(activity
                    .getContentResolver());
            // This first level does not call setFirstDepth, unlike the artist and track cases.
            ui.setBackPressHandlerRequired(false);
            ui.hideFolderName();

            if (CompatibilityUtils.isPhone()) {
                adapter = new PartyModeMusicAlbumsListAdapter(activity,
                        albums, new ListSelectionListener<Album>() {

                    @Override
                    public void onSelected(Album album) {
                        ui.setFolderName(album.getName());
                        ui.setId(album.getId());
                        BackPressListener backPressListener = new BackPressListener() {

                            @Override
                            public void backPressed() {
                                ui.hideFolderName();
                                ui.setFirstDepth();
                                ui.setMusicSortOpt(MusicSortingOption.ALBUM_OPT.getId());
                                loadMusic(MusicSortingOption.ALBUM_OPT);
                            }
                        };
                        ui.setBackPressHandlerRequired(true);
                        ui.setupBackHandler(backPressListener);

                        ui.setSecondDepth();
                        ui.setMusicSortOpt(MusicSortingOption.IN_ALBUM_OPT.getId());
                        tracks = MusicUtil.getAlbumMusicOrderedByTitle(
                                activity.getContentResolver(), ui.getId());

                        PartyModeMusicAlbumListAdapter albumAdapter = new PartyModeMusicAlbumListAdapter(
                                activity, null);
                        Album header = new Album();
                        header.setName(tracks.get(0).getAlbumName());
                        header.setArtist(tracks.get(0).getArtist());
                        header.setSongs(Integer.toString(tracks.size()));
                        header.setId(tracks.get(0).getAlbumId());
                        albumAdapter.addHeader(header);

                        for (Music s : tracks) {
                            albumAdapter.addItem(s);
                        }

                        // Unlike the phone artist case, the phone album drill-down replaces the
                        // adapter field, so select-all notifies the album's track adapter.
                        adapter = albumAdapter;
                        ui.displayMusicContent(albumAdapter);
                    }

                });
            } else {
                // The tablet album drill-down reuses the artist-detail tab adapter and grouping
                // helper. All tracks share one album, so that helper produces a single header.
                adapter = new PartyModeMusicAlbumTabAdapter<Album>(activity,
                        new PartyModeMusicAlbumTabAdapter.ListSelectionListener<Album>() {

                            @Override
                            public void onSelected(Album album) {
                                ui.setFolderName(album.getName());
                                ui.setId(album.getId());
                                BackPressListener backPressListener = new BackPressListener() {

                                    @Override
                                    public void backPressed() {
                                        ui.hideFolderName();
                                        ui.setFirstDepth();
                                        ui.setMusicSortOpt(MusicSortingOption.ALBUM_OPT.getId());
                                        loadMusic(MusicSortingOption.ALBUM_OPT);
                                    }
                                };
                                ui.setBackPressHandlerRequired(true);
                                ui.setupBackHandler(backPressListener);

                                ui.setSecondDepth();
                                ui.setMusicSortOpt(MusicSortingOption.IN_ALBUM_OPT.getId());
                                tracks = MusicUtil.getAlbumMusicOrderedByTitle(activity.getContentResolver(),
                                        ui.getId());

                                adapter = new PartyModeMusicArtistTabAdapter<Media>(activity);
                                parseSongsByAlbumsHeadersForTab(tracks, (PartyModeMusicArtistTabAdapter) adapter);
                                ui.displayMusicContent(adapter);
                            }
                        });
            }

            if (!albums.isEmpty()) {
                if (CompatibilityUtils.isPhone()) {
                    parseMusicAlbumsHeaders(albums, (PartyModeListAdapter) adapter);
                } else {
                    parseMusicAlbumsHeadersForTab(albums, (PartyModeMusicAlbumTabAdapter) adapter);
                }
            }
            break;

        // Rebuilds the album-detail level from the album id stored in the UI. On phone it builds
        // the same single header as the drill-down and needs a non-empty track list.
        case IN_ALBUM_OPT:
            BackPressListener backPressListener1 = new BackPressListener() {

                @Override
                public void backPressed() {
                    ui.hideFolderName();
                    ui.setFirstDepth();
                    ui.setMusicSortOpt(MusicSortingOption.ALBUM_OPT.getId());
                    loadMusic(MusicSortingOption.ALBUM_OPT);
                }
            };
            ui.setBackPressHandlerRequired(true);
            ui.setupBackHandler(backPressListener1);

            ui.setSecondDepth();
            ui.setMusicSortOpt(MusicSortingOption.IN_ALBUM_OPT.getId());
            tracks = MusicUtil
                    .getAlbumMusicOrderedByTitle(activity.getContentResolver(), ui.getId());
            if (CompatibilityUtils.isPhone()) {
            PartyModeMusicAlbumListAdapter albumAdapter = new PartyModeMusicAlbumListAdapter(
                    activity, null);
            Album header = new Album();
            header.setName(tracks.get(0).getAlbumName());
            header.setArtist(tracks.get(0).getArtist());
            header.setSongs(Integer.toString(tracks.size()));
            header.setId(tracks.get(0).getAlbumId());
            albumAdapter.addHeader(header);

            for (Music s : tracks) {
                albumAdapter.addItem(s);
            }

            adapter = albumAdapter;
            ui.displayMusicContent(albumAdapter);
            } else {
                adapter = new PartyModeMusicArtistTabAdapter<Media>(activity);
                parseSongsByAlbumsHeadersForTab(tracks, (PartyModeMusicArtistTabAdapter) adapter);
                ui.displayMusicContent(adapter);
            }
            break;

        // Genre grid. The same genres adapter is used on phone and tablet, and only the
        // genre-detail adapter differs by device type.
        case GENRE_OPT:
            ui.hideFolderName();
            // Genres are fetched as plain Media items, and each item's id selects the genre's
            // songs after a tap.
            List<Media> genres = MusicUtil.getMusicGenresOrderedByName(activity.getContentResolver());
            ui.setBackPressHandlerRequired(false);
            adapter = new PartyModeMusicGenresListAdapter<Media>(activity,
                    R.layout.multimedia_data_media_grid_item, genres,
                    new ListSelectionListener<Media>() {

                        @Override
                        public void onSelected(Media genre) {
                            ui.setFolderName(genre.getName());
                            ui.setId(genre.getId());

                            BackPressListener backPressListener = new BackPressListener() {

                                @Override
                                public void backPressed() {
                                    ui.hideFolderName();
                                    ui.setFirstDepth();
                                    ui.setMusicSortOpt(MusicSortingOption.GENRE_OPT.getId());
                                    loadMusic(MusicSortingOption.GENRE_OPT);
                                }
                            };
                            ui.setBackPressHandlerRequired(true);
                            ui.setupBackHandler(backPressListener);

                            ui.setSecondDepth();
                            ui.setMusicSortOpt(MusicSortingOption.IN_GENRE_OPT.getId());
                            tracks = MusicUtil.getGenreSongsOrderedByTitle(activity.getContentResolver(),
                                    ui.getId());

                            // Inside this listener only tracks is updated; the adapter field keeps
                            // the genre grid.
                            if (CompatibilityUtils.isPhone()) {
                                PartyModeMusicAdapter genreMusicsAdapter = new PartyModeMusicAdapter(
                                        activity, tracks, null);

                                if (!tracks.isEmpty()) {
                                    parseMusicTracks(tracks, genreMusicsAdapter);
                                }
                                ui.displayMusicContent(genreMusicsAdapter);
                            } else {
                                PartyModefoldertabadapter genreMusicsAdapterTab = new PartyModefoldertabadapter(
                                        activity, tracks, null);

                                if (!tracks.isEmpty()) {
                                    parseMusicTracksHeadersForTab(tracks, genreMusicsAdapterTab);
                                }
                                ui.displayMusicContent(genreMusicsAdapterTab);
                            }
                        }
                    });
            break;

        // Rebuilds the genre-detail level from the genre id stored in the UI. It shows the
        // folder-name title, which the drill-down path does not call showFolderName for here.
        case IN_GENRE_OPT:
            ui.showFolderName();
            BackPressListener backPressListener3 = new BackPressListener() {

                @Override
                public void backPressed() {
                    ui.hideFolderName();
                    ui.setFirstDepth();
                    ui.setMusicSortOpt(MusicSortingOption.GENRE_OPT.getId());
                    loadMusic(MusicSortingOption.GENRE_OPT);
                }
            };
            ui.setBackPressHandlerRequired(true);
            ui.setupBackHandler(backPressListener3);

            ui.setSecondDepth();
            ui.setMusicSortOpt(MusicSortingOption.IN_GENRE_OPT.getId());
            tracks = MusicUtil
                    .getGenreSongsOrderedByTitle(activity.getContentResolver(), ui.getId());

            if (CompatibilityUtils.isPhone()) {
                adapter = new PartyModeMusicAdapter(activity, tracks,
                        null);

                if (!tracks.isEmpty()) {
                    parseMusicTracks(tracks, (PartyModeMusicAdapter) adapter);
                }
                ui.displayMusicContent(adapter);
            } else {
                adapter = new PartyModefoldertabadapter(activity, tracks,
                        null);

                if (!tracks.isEmpty()) {
                    parseMusicTracksHeadersForTab(tracks, (PartyModefoldertabadapter) adapter);
                }
                ui.displayMusicContent(adapter);
            }

            break;

        // Folder list, with each folder returned as a Music entry. Folders are identified by path
        // rather than id, so the UI stores the path for the detail level.
        case FOLDER_OPT:
            ui.hideFolderName();
            List<Music> folders = MusicUtil.getMusicBucketsOrderedByName(activity
                    .getContentResolver());
            ui.setBackPressHandlerRequired(false);
            adapter = new PartyModeFoldersAdapter<Music>(activity,
                    R.layout.multimedia_data_media_grid_item, folders,
                    new PartyModeFoldersAdapter.FolderSelectionListener<Music>() {

                        @Override
                        public void onSelected(Music folder) {

                            ui.setFolderName(folder.getName());
                            ui.setPath(folder.getPath());

                            BackPressListener backPressListener = new BackPressListener() {

                                @Override
                                public void backPressed() {
                                    ui.hideFolderName();
                                    ui.setFirstDepth();
                                    ui.setMusicSortOpt(MusicSortingOption.FOLDER_OPT.getId());
                                    loadMusic(MusicSortingOption.FOLDER_OPT);
                                }
                            };
                            ui.setBackPressHandlerRequired(true);
                            ui.setupBackHandler(backPressListener);
                            ui.setSecondDepth();
                            ui.setMusicSortOpt(MusicSortingOption.IN_FOLDER_OPT.getId());
                            tracks = MusicUtil.getMusicOrderedByTitleFromBucket(
                                    activity.getContentResolver(), ui.getPath());

                            if (CompatibilityUtils.isPhone()) {
                                PartyModeMusicAdapter genreMusicsAdapter = new PartyModeMusicAdapter(
                                        activity, tracks, null);

                                if (!tracks.isEmpty()) {
                                    parseMusicTracks(tracks, genreMusicsAdapter);
                                }
                                ui.displayMusicContent(genreMusicsAdapter);
                            } else {
                                PartyModefoldertabadapter genreMusicsAdapterTab = new PartyModefoldertabadapter(
                                        activity, tracks, null);

                                if (!tracks.isEmpty()) {
                                    parseMusicTracksHeadersForTab(tracks, genreMusicsAdapterTab);
                                }
                                ui.displayMusicContent(genreMusicsAdapterTab);
                            }
                        }

                    }, MediaType.AUDIO);
            break;

        // Rebuilds the folder-detail level from the path stored in the UI, with the same back
        // handler as the folder drill-down.
        case IN_FOLDER_OPT:
            ui.showFolderName();
            BackPressListener backPressListener2 = new BackPressListener() {

                @Override
                public void backPressed() {
                    ui.hideFolderName();
                    ui.setFirstDepth();
                    ui.setMusicSortOpt(MusicSortingOption.FOLDER_OPT.getId());
                    loadMusic(MusicSortingOption.FOLDER_OPT);
                }
            };
            ui.setBackPressHandlerRequired(true);
            ui.setupBackHandler(backPressListener2);

            ui.setSecondDepth();
            ui.setMusicSortOpt(MusicSortingOption.IN_FOLDER_OPT.getId());
            tracks = MusicUtil.getMusicOrderedByTitleFromBucket(activity.getContentResolver(),
                    ui.getPath());

            if (CompatibilityUtils.isPhone()) {
                adapter = new PartyModeMusicAdapter(activity, tracks,
                        null);

                if (!tracks.isEmpty()) {
                    parseMusicTracks(tracks, (PartyModeMusicAdapter) adapter);
                }
                ui.displayMusicContent(adapter);
            } else {
                adapter = new PartyModefoldertabadapter(activity, tracks,
                        null);

                if (!tracks.isEmpty()) {
                    parseMusicTracksHeadersForTab(tracks, (PartyModefoldertabadapter) adapter);
                }
                ui.displayMusicContent(adapter);
            }

            break;

        default:
            break;
        }
        
        // Runs after every case. The current adapter is displayed again, even where a case already
        // displayed it, and scroll is restored only when getFirstVisiblePosition found a matching
        // item at a non-zero index.
        if (adapter != null) {
            
            int position = getFirstVisiblePosition(adapter, MediaType.AUDIO);
            
            ui.displayMusicContent(adapter);
            
            if (position != 0) {
                ui.scrollToPosition(position);
            }
        }
    }

    /**
     * Orders artists by the upper-cased first letter of their names, with letters in order of
     * first appearance. For example, [abba, Beatles, Air] gives letters A and B and adapter order
     * abba, Air, Beatles. It needs a non-empty list and non-empty names. Each letter is checked
     * against the whole list, so the work grows with letters times artists.
     */
    private void parseMusicArtistsHeaders(List<Artist> items, PartyModeListAdapter<Artist> adapter) {

        Collection<Character> headers = new ArrayList<Character>();
        headers.add(items.get(0).getName().toUpperCase().charAt(0));

        for (Artist artist : items) {

            if (!headers.contains(artist.getName().toUpperCase().charAt(0))) {

                headers.add(artist.getName().toUpperCase().charAt(0));
            }
        }

        for (Iterator<Character> iterator = headers.iterator(); iterator.hasNext();) {

            Character c = iterator.next();
            Artist header = new Artist();

            header.setName(Character.toString(c));

            for (Artist artist : items) {

                if (artist.getName().toUpperCase().charAt(0) == c) {

                    adapter.addItem(artist);
                }
            }
        }
    }

    /**
     * Groups songs by album name, in order of each album's first appearance. Each group is
     * preceded by an Album header holding the first song's artist and album id and the group size
     * as text. For example, [x(A1), y(A2), z(A1)] gives header A1 "2", x, z, then header A2 "1",
     * y.
     */
    public void parseSongsByAlbumsHeaders(List<Music> items, PartyModeListAdapter<Media> adapter) {

        Collection<String> headers = new ArrayList<String>();
        // Seeding from element 0 means an empty list throws here. Every caller that reaches this
        // method passes tracks loaded for a chosen artist.
        headers.add(items.get(0).getAlbumName());

        for (Music music : items) {

            if (!headers.contains(music.getAlbumName())) {

                headers.add(music.getAlbumName());
            }
        }

        for (Iterator<String> iterator = headers.iterator(); iterator.hasNext();) {

            String albumName = iterator.next();
            List<Music> songs = new LinkedList<Music>();

            for (Music music : items) {

                if (music.getAlbumName().equals(albumName)) {

                    songs.add(music);
                }
            }

            Album header = new Album();
            header.setName(albumName);
            // songs cannot be empty here, since each album name was taken from at least one song
            // in items.
            header.setArtist(songs.get(0).getArtist());
            header.setSongs(Integer.toString(songs.size()));
            header.setId(songs.get(0).getAlbumId());

            adapter.addHeader(header);

            for (Music s : songs) {

                adapter.addItem(s);
            }
        }
    }
    
    /**
     * Copies the artists into a new list and hands it to the tablet artists adapter in one call.
     * There is no letter grouping on tablet, and an empty list is passed through unchanged.
     */
    public static void parseMusicArtistsHeadersForTab(List<Artist> items,
            PartyModeMusicArtistsTabAdapter<Artist> adapter) {
        List<Artist> artistList = new ArrayList<>();
        
        Iterator<Artist> iterator = items.iterator();
        
        while(iterator.hasNext()){
            Artist artist = iterator.next();            
            artistList.add(artist);
        }        
        adapter.addArtistList(artistList);
    }
    
    /**
     * Like parseMusicTracksHeadersForTab: the same album copy is passed as the header list and
     * again as the album list, with one null item added between the two calls.
     */
    public static void parseMusicAlbumsHeadersForTab(List<Album> items,
            PartyModeMusicAlbumTabAdapter<Album> adapter) {
        
        List<Album> albumList = new ArrayList<>();
        
        Iterator<Album> iterator = items.iterator();
        
        while (iterator.hasNext()) {
            
            Album album = iterator.next();
            albumList.add(album);
        }
        
        adapter.addHeaderItemList(albumList);
        adapter.addItem(null);

        adapter.addAlbumList(albumList);
    }
    
    /**
     * Same album grouping as parseSongsByAlbumsHeaders, but each group's songs go to the tablet
     * adapter as one list after its header. It likewise reads element 0, so it needs a non-empty
     * list.
     */
    public static void parseSongsByAlbumsHeadersForTab(List<Music> items,
            PartyModeMusicArtistTabAdapter<Media> adapter) {
        Collection<String> headers = new ArrayList<String>();
        headers.add(items.get(0).getAlbumName());

        for (Music music : items) {

            if (!headers.contains(music.getAlbumName())) {

                headers.add(music.getAlbumName());
            }
        }

        for (Iterator<String> iterator = headers.iterator(); iterator.hasNext();) {

            String albumName = iterator.next();
            List<Music> songs = new LinkedList<Music>();

            for (Music music : items) {

                if (music.getAlbumName().equals(albumName)) {
                    songs.add(music);
                }
            }

            Album header = new Album();
            header.setName(albumName);
            header.setArtist(songs.get(0).getArtist());
            header.setSongs(Integer.toString(songs.size()));
            header.setId(songs.get(0).getAlbumId());

            adapter.addHeader(header);
            adapter.addList(songs);
        }
    }
    
    /**
     * Orders albums by upper-cased first letter, in the same way as parseMusicArtistsHeaders. For
     * example, [blue, Alpha, Bright] gives letters B and A and order blue, Bright, Alpha. It needs
     * a non-empty list of named albums.
     */
    public void parseMusicAlbumsHeaders(List<Album> items, PartyModeListAdapter<Album> adapter) {

        Collection<Character> headers = new ArrayList<Character>();
        headers.add(items.get(0).getName().toUpperCase().charAt(0));

        for (Album album : items) {

            if (!headers.contains(album.getName().toUpperCase().charAt(0))) {

                headers.add(album.getName().toUpperCase().charAt(0));
            }
        }

        for (Iterator<Character> iterator = headers.iterator(); iterator.hasNext();) {

            Character c = iterator.next();
            Album header = new Album();

            header.setName(Character.toString(c));

            for (Album album : items) {

                if (album.getName().toUpperCase().charAt(0) == c) {

                    adapter.addItem(album);
                }
            }
        }
    }
    
    /**
     * Returns true when every loaded track with a size other than "0" is in the queue. For an
     * empty track list it returns true. It uses the same test as addAllItems, so right after
     * select-all it reports true.
     */
    public boolean isAllItemsAdded() {
        
        for(Media item : tracks) {
            if(!partyListManager.getLocalItems().contains(new ListItem(item)) && !"0".equalsIgnoreCase(item.getSize())) {
                return false;
            }
        }
        
        return true;
    }
    
    /**
     * The scroll position is computed from the old adapter before loadMusic replaces it, then
     * applied after the reload. loadMusic also scrolls using the new adapter.
     */
    public void notifyAdapter() {
        
        if (adapter != null) {
            
            int position = getFirstVisiblePosition(adapter, MediaType.AUDIO);
            
            loadMusic(ui.getCurMusicSortOpt());                        
            
            if (position != 0) {
                ui.scrollToPosition(position);
            }
        }
    }
    
    /**
     * Steps the TV volume by one for a volume key and shows the level briefly. Any key code other
     * than volume-down counts as volume-up.
     */
    public void controlVolumeKey(int keyCode) {
        logger.entering(CLASS_NAME, "controlVolumeKey");
        // Clearing pending messages cancels the previous hide, so the bar stays up until 3 seconds
        // after the last key press.
        mHandler.removeCallbacksAndMessages(null);
        int rendererVolume = mmService.getTVVolume();
        // -1 from getTVVolume means no volume is available. In that case the change is logged and
        // nothing else happens.
        if (rendererVolume != -1) {
            logger.info("TV Volume: " + rendererVolume);
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                // Volume-down stops at 0, so the level never goes negative. For example, 37
                // becomes 36 and 0 stays 0.
                if (rendererVolume == 0) {
                    return;
                }
                rendererVolume = rendererVolume - 1;
            } else {
                // Volume-up stops at 100. For example, 99 becomes 100, and a press at 100 returns
                // without sending anything.
                if (rendererVolume < 0 || rendererVolume >= 100) {
                    return;
                }
                rendererVolume = rendererVolume + 1;
            }
            mmService.setTVVolume(rendererVolume);
            String volumeString = String.valueOf(rendererVolume);
            logger.info("updated TV Volume: " + rendererVolume
                    + " volumeString " + volumeString);
            ui.getVolumeLevel().setText(volumeString);
            ui.getVolumeBar().setVisibility(View.VISIBLE);
            // The bar is hidden 3000 ms after this press, unless another press clears this message
            // first.
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    ui.getVolumeBar().setVisibility(View.GONE);
                }
            }, 3000);
        } else {
            logger.warning("Renderer Volume: " + rendererVolume);
        }
    }
}
