/*
 * Runs the main screen's logic on top of AbstractUiController. init looks up the KPI, multimedia
 * and Twonky services, starts the shared data queue on this activity and registers this controller
 * as the queue's rendering and progress listener. onResume rebinds the queue to the activity, and
 * onDestroy removes the listeners and stops the queue. Each queue event goes to the media adapter
 * of the page the pager shows and is dropped when that page has none. Touch and scroll callbacks
 * decide whether the header is expanded, and onClick handles the screen's buttons by view id.
 */
package com.samsung.smartview.ui.multimedia.controller;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import com.samsung.smartview.app.CompanionActivity;
import com.samsung.smartview.app.SmartViewService;
import com.samsung.smartview.kpi.KpiService;
import com.samsung.smartview.kpi.SmartViewConstants;
import com.samsung.smartview.multimedia.MultiMediaService;
import com.samsung.smartview.service.twonky.TwonkyService;
import com.samsung.smartview.ui.AbstractUiController;
import com.samsung.smartview.ui.discovery.DeviceDiscoveryActivity;
import com.samsung.smartview.ui.multimedia.adapter.MultiMediaBaseAdapterInterface;
import com.samsung.smartview.ui.multimedia.controller.queue.MultiMediaDataQueue;
import com.samsung.smartview.ui.multimedia.ui.MultiMediaPagerAdapter;
import com.samsung.smartview.ui.multimedia.ui.MultiMediaUi;
import com.samsung.smartview.ui.partymode.activity.PartyModeActivity;
import com.samsung.smartview.ui.partymode.activity.PartyModeGuideActivity;
import com.samsung.smartview.ui.remotecontrol.RemoteControlActivityPhone;
import com.samsung.smartview.ui.remotecontrol.RemoteControlActivityTablet;
import com.samsung.smartview.util.CompanionConstants;
import com.samsung.smartview.util.CompatibilityUtils;
import com.samsung.smartview.util.preferences.CompanionSharedPreferences;
import com.samsung.smartviewad.R;

import java.util.logging.Logger;

/**
 * Controller of the main screen (photo, video and music pages). It starts the application's data
 * queue on this activity, forwards the queue's rendering and progress events to the adapter of the
 * page shown, collapses the header while a list is scrolled, and handles the screen's buttons and
 * the volume keys.
 */
public class MultiMediaController extends AbstractUiController<MultiMediaUi> implements AbsListView.OnScrollListener,
        View.OnTouchListener, MultiMediaDataQueue.RenderingStatusListener, MultiMediaDataQueue.ProgressBroadcastListener {

    /**
     * Used as the source class name in the logger's entering calls.
     */
    public static final String CLASS_NAME = MultiMediaController.class.getSimpleName();

    private final Logger logger = Logger.getLogger(MultiMediaController.class.getName());

    /**
     * What the queue reports about progress, as the adapters receive it.
     */
    public interface AdapterProgressBroadcastListener {
        void displayMediaProgress(String currentDuration, String totalDuration);
    }

    /**
     * What the queue reports about rendering on the TV, as the adapters receive it.
     */
    public interface AdapterRenderingStatusListener {
        void onImageRendered();

        void onRenderingStarted();

        void onPauseFromTV();

        void onPlayFromTV();

        void onRenderingFinished();

        void onMediaPushBroadcast();

        void onOtherMediaPushBroadcast();

        void onMediaSendError(int state, int messageId);

        void onTVDMRExit();

        void onBadMediaHandleBroadcast(int state);

        void onQueueModeStartBroadcast();

        void onNextQueueItemPlay();
    }

    /**
     * Milliseconds that the volume bar stays visible after the last volume key press.
     */
    private static final long VOLUME_BAR_TIMEOUT = 3000;

    /**
     * Bound to the looper of the thread that builds the controller. It only runs the volume bar
     * hide, and both controlVolumeKey and onDestroy clear all of its callbacks.
     */
    private final Handler handler = new Handler();

    private MultiMediaService mmService;

    private MultiMediaDataQueue dataQueue;

    private KpiService kpiService;

    /**
     * True while the header is expanded. Only onScroll changes it, and ismHeaderShown exposes it.
     */
    private boolean mHeaderShown = true;

    /**
     * Set by onTouch on a down or move event and by setUserTouch. While it is false, onScroll
     * ignores scrolls, so layout passes or scrolling from code do not toggle the header.
     */
    private boolean userTouch;

    public MultiMediaController(CompanionActivity activity, MultiMediaUi ui) {
        super(activity, ui);
    }

    @Override
    public void init(Bundle savedInstanceState) {
        logger.entering(CLASS_NAME, "init");
        // Each service is looked up by name through the activity, and each cast assumes the
        // application serves that name with that type.
        kpiService = (KpiService) activity.getSystemService("com.samsung.companion.APP_KPI_SERVICE");
        mmService = (MultiMediaService) activity.getSystemService("com.samsung.companion.MULTI_MEDIA_SERVICE");
        TwonkyService twonkyService = (TwonkyService) activity.getSystemService("com.samsung.companion.TWONKY_CONTROLLER");
        // The queue belongs to the Twonky service, not to this controller, so stopping it here
        // also stops it for any other user of that service.
        dataQueue = twonkyService.getMultiMediaDataQueue();
        // init comes before start so the queue runs with this activity and its preferences. The
        // listeners are added only after the queue has started.
        dataQueue.init(activity, new CompanionSharedPreferences(activity));
        dataQueue.start();
        dataQueue.addRenderingStatusListener(this);
        dataQueue.setProgressBroadcastListener(this);
        ui.setMediaAdapter();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check covers a resume for which init has not set the queue.
        if (dataQueue != null) {
            dataQueue.changeActivity(activity);
            // The progress slot holds a single listener, so this controller sets it again on every
            // resume to hold it whatever was set while the screen was paused.
            dataQueue.setProgressBroadcastListener(this);
        }
    }

    @Override
    public void onDestroy() {
        // Drops a pending volume bar hide so it does not reach the UI after destroy.
        handler.removeCallbacksAndMessages(null);
        if (dataQueue != null) {
            // The listeners are removed before stop is called. resetSmartViewService may already
            // have stopped the queue.
            dataQueue.removeRenderingStatusListener(this);
            dataQueue.setProgressBroadcastListener(null);
            dataQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    public boolean onBackPressed() {
        // The drawer closes first, then an open folder, then edit mode; otherwise the app exits.
        if (ui.isSettingsDrawerVisible()) {
            return true;
        }
        // A page leaves edit mode itself and still answers false, so edit mode is read first.
        boolean editMode = ui.isEditModeEnabled();
        if (ui.getPagerAdapter().isBackPressHandled()) {
            return true;
        }
        if (editMode) {
            // Checked again because the page may have left edit mode on its own. enableNormalMode
            // runs only when edit mode is still on.
            if (ui.isEditModeEnabled()) {
                ui.enableNormalMode();
            }
            return true;
        }
        // exit runs, and false tells the caller that the press was not consumed.
        exit();
        return false;
    }

    /**
     * Handles a click by view id, and ids that match no branch do nothing. The settings id comes
     * from the Twonky library's R class and the others from the app's.
     */
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.remote) {
            kpiService.sendLog(SmartViewConstants.KPI_EVENT.EVENT_ENTER_REMOTE_CONTROL.id,
                    SmartViewConstants.KPI_EVENT.EVENT_ENTER_REMOTE_CONTROL.name, "");
            // isPhone chooses between the phone and tablet remote control activities.
            activity.startActivity(new Intent(activity, CompatibilityUtils.isPhone() ? RemoteControlActivityPhone.class
                    : RemoteControlActivityTablet.class));
            activity.overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
        } else if (id == R.id.more) {
            ui.showSortingOptions();
        } else if (id == com.pv.twonky.R.id.settings) {
            ui.getSettingsDrawer().getDrawer().openDrawer(Gravity.LEFT);
        } else if (id == R.id.done) {
            ui.enableNormalMode();
        } else if (id == R.id.rl_create_playlist) {
            ui.enableEditMode();
        } else if (id == R.id.select_all_txt) {
            ui.subActionBarStateChanged();
        } else if (id == R.id.rl_folder) {
            // The page's back handling runs only for its effect; the returned value is ignored.
            ui.getPagerAdapter().isBackPressHandled();
        } else if (id == R.id.txt_photo || id == R.id.txt_video || id == R.id.txt_music) {
            // Maps the tab ids to pager pages: photo is 0, video is 1 and music is 2.
            ui.getViewPager().setCurrentItem(id == R.id.txt_photo ? 0 : id == R.id.txt_video ? 1 : 2);
        } else if (id == R.id.ll_party) {
            kpiService.sendLog(SmartViewConstants.KPI_EVENT.EVENT_MENU_PARTYMODE.id,
                    SmartViewConstants.KPI_EVENT.EVENT_MENU_PARTYMODE.name, "");
            // The party guide screen opens while the preferences say it is still required;
            // otherwise party mode opens directly.
            activity.startActivity(new Intent(activity, new CompanionSharedPreferences(activity).isPartyGuideRequired()
                    ? PartyModeGuideActivity.class : PartyModeActivity.class));
        } else if (id == R.id.ll_connect_to_tv) {
            kpiService.sendLog(SmartViewConstants.KPI_EVENT.EVENT_MENU_CONNECT_TV.id,
                    SmartViewConstants.KPI_EVENT.EVENT_MENU_CONNECT_TV.name, "");
            // The drawer is closed before the discovery screen starts, so it is shut when the user
            // comes back.
            ui.closeSettingsDrawer();
            activity.startActivity(new Intent(activity, DeviceDiscoveryActivity.class)
                    .putExtra(CompanionConstants.CHANGE_TV_REQUEST, true));
            activity.overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
        }
    }

    /**
     * Steps the TV volume by one within 0..100 and shows the level for three seconds. An unknown
     * volume (-1) changes nothing.
     */
    public void controlVolumeKey(int keyCode) {
        // Removing a pending hide first makes every key press restart the full display window.
        handler.removeCallbacksAndMessages(null);
        int volume = mmService.getTVVolume();
        if (volume == -1) {
            logger.warning("Renderer Volume: " + volume);
            return;
        }
        // Any key other than volume down counts as up. For example, 0 with down returns unchanged,
        // 99 with up becomes 100, and 100 with up returns unchanged.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (volume == 0) {
                return;
            }
            volume--;
        } else {
            // Using >= instead of == means a reported value above 100 is never raised further.
            if (volume >= 100) {
                return;
            }
            volume++;
        }
        mmService.setTVVolume(volume);
        // The bar shows the value just sent, not a value read back from the TV.
        ui.getVolumeLevel().setText(String.valueOf(volume));
        ui.getVolumeBar().setVisibility(View.VISIBLE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ui.getVolumeBar().setVisibility(View.GONE);
            }
        }, VOLUME_BAR_TIMEOUT);
    }

    /**
     * Drops the link to the old TV when another TV is chosen: the queue stops and SmartViewService
     * ends, so the next main screen starts both again for the new TV.
     */
    public void resetSmartViewService() {
        if (dataQueue != null) {
            dataQueue.stop();
        }
        activity.stopService(new Intent(activity.getApplicationContext(), SmartViewService.class));
    }

    public void dismissProgressDialog() {
        ui.setProgressViewState(false);
    }

    public boolean ismHeaderShown() {
        return mHeaderShown;
    }

    public void setUserTouch(boolean userTouch) {
        this.userTouch = userTouch;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only down and move events set the flag, while up and cancel leave it as it is. Returning
        // false lets the list handle the touch normally.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN || event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            userTouch = true;
        }
        return false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * A list scrolled by the user away from its top collapses the header; back at the top it opens
     * again. The header layout is then rebuilt as on a configuration change.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (!userTouch) {
            return;
        }
        // The list is at the top when position 0 is first and its view starts at or below the
        // list's top edge. An empty list counts as at the top. For example, item 0 with top -12 is
        // scrolled, and item 0 with top 0 is at the top.
        boolean atTop = firstVisibleItem == 0 && (view.getChildCount() == 0 || view.getChildAt(0).getTop() >= 0);
        // The header changes only on a transition, so repeated scroll calls at the same position
        // do nothing.
        if (atTop != mHeaderShown) {
            mHeaderShown = atTop;
            // Runs the base class's configuration handling with the current configuration, so the
            // layout is rebuilt for the new header state.
            super.onConfigurationChanged(activity.getResources().getConfiguration());
        }
    }

    /**
     * Returns the media adapter of the fragment at the pager's current index, or null when that
     * fragment is not a MediaAdapter. Every queue callback below goes through this method, so
     * events meant for pages not shown are dropped.
     */
    private MultiMediaBaseAdapterInterface currentAdapter() {
        MultiMediaPagerAdapter pagerAdapter = ui.getPagerAdapter();
        Fragment fragment = pagerAdapter.getItem(pagerAdapter.getCurrentIndex());
        if (fragment instanceof MultiMediaPagerAdapter.MediaAdapter) {
            return ((MultiMediaPagerAdapter.MediaAdapter) fragment).getMediaAdapter();
        }
        return null;
    }

    @Override
    public void displayMediaProgress(String currentTime, String totalTime) {
        MultiMediaBaseAdapterInterface adapter = currentAdapter();
        if (adapter != null) {
            adapter.displayMediaProgress(currentTime, totalTime);
        }
    }

    @Override
    public void onImageRendered(boolean queueStopped) {
        MultiMediaBaseAdapterInterface adapter = currentAdapter();
        if (adapter != null) {
            adapter.onImageRendered();
        }
    }

    @Override
    public void onRenderingStarted() {
        MultiMediaBaseAdapterInterface adapter = currentAdapter();
        if (adapter != null) {
            adapter.onRenderingStarted();
        }
    }

    @Override
    public void onPauseFromTV() {
        MultiMediaBaseAdapterInterface adapter = currentAdapter();
        if (adapter != null) {
            adapter.onPauseFromTV();
        }
    }

    @Override
    public void onPlayFromTV() {
        MultiMediaBaseAdapterInterface adapter = currentAdapter();
        if (adapter != null) {
            adapter.onPlayFromTV();
        }
    }

    @Override
    public void onRenderingFinished(boolean queueStopped) {
        MultiMediaBaseAdapterInterface adapter = currentAdapter();
        if (adapter != null) {
            adapter.onRenderingFinished();
        }
    }

    @Override
    public void onMediaPushBroadcast() {
        MultiMediaBaseAdapterInterface adapter = currentAdapter();
        if (adapter != null) {
            adapter.onMediaPushBroadcast();
        }
    }

    @Override
    public void onOtherMediaPushBroadcast() {
        MultiMediaBaseAdapterInterface adapter = currentAdapter();
        if (adapter != null) {
            adapter.onOtherMediaPushBroadcast();
        }
    }

    @Override
    public void onMediaSendError(int playMode, int eventCode) {
        MultiMediaBaseAdapterInterface adapter = currentAdapter();
        if (adapter != null) {
            adapter.onMediaSendError(playMode, eventCode);
        }
    }

    @Override
    public void onTVDMRExit() {
        MultiMediaBaseAdapterInterface adapter = currentAdapter();
        if (adapter != null) {
            adapter.onTVDMRExit();
        }
    }

    @Override
    public void onBadMediaHandleBroadcast(int playmode) {
        MultiMediaBaseAdapterInterface adapter = currentAdapter();
        if (adapter != null) {
            adapter.onBadMediaHandleBroadcast(playmode);
        }
    }

    @Override
    public void onQueueModeStartBroadcast() {
        MultiMediaBaseAdapterInterface adapter = currentAdapter();
        if (adapter != null) {
            adapter.onQueueModeStartBroadcast();
        }
    }

    @Override
    public void onNextQueueItemPlay() {
        MultiMediaBaseAdapterInterface adapter = currentAdapter();
        if (adapter != null) {
            adapter.onNextQueueItemPlay();
        }
    }
}
