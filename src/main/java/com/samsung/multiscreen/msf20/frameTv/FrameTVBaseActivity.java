/*
 * Abstract base activity for the Frame TV screens that turns each FrameProvider request into a
 * call on the DMRProvider singleton, usually after showing the progress dialog. Preview and show
 * commands are not sent at once. They are parked in mTVCommandHolder behind a stop-preview request
 * and sent by resendTVCommand when the stop-preview error reports "Preview Not Started" or a
 * "preview_stopped" broadcast arrives. The class also runs a sliding remote-control panel toggled
 * against a floating button, a countdown progress bar for previews, subscription refresh callbacks
 * that store results in FrameTVDataManager and broadcast a UI update, and the mapping of TV error
 * strings to alert dialogs. Static flags shared by every subclass track back presses, window focus
 * and whether the app went to the background.
 */
package com.samsung.multiscreen.msf20.frameTv;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.samsung.multiscreen.Client;
import com.samsung.multiscreen.Result;
import com.samsung.multiscreen.Service;
import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.activities.BaseActivity;
import com.samsung.multiscreen.msf20.analytics.AnalyticsManager;
import com.samsung.multiscreen.msf20.fragments.RemoteFragment;
import com.samsung.multiscreen.msf20.frameTv.ui.FrameTVAlert;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVConstants;
import com.samsung.multiscreen.msf20.frameTv.ui.collageview.FrameTVCollageActivity;
import com.samsung.multiscreen.msf20.frameTv.ui.detailview.FrameTVArtWorkDetailViewActivity;
import com.samsung.multiscreen.msf20.frameTv.ui.detailview.FrameTVSinglePhotoViewActivity;
import com.samsung.multiscreen.msf20.frameTv.ui.detailview.matte.FrameTVMatteActivity;
import com.samsung.multiscreen.msf20.frameTv.ui.settingview.FrameTVSettingActivity;
import com.samsung.multiscreen.msf20.frameTv.ui.subscription.FrameSubscriptionActivity;
import com.samsung.multiscreen.msf20.multiscreen.data.FrameTVDataManager;
import com.samsung.multiscreen.msf20.multiscreen.devices.Device;
import com.samsung.multiscreen.msf20.multiscreen.frame.FrameContentItem;
import com.samsung.multiscreen.msf20.multiscreen.frame.FrameSubscription;
import com.samsung.multiscreen.msf20.multiscreen.frame.FrameSubscriptionUser;
import com.samsung.multiscreen.msf20.multiscreen.frame.FrameWrapper;
import com.samsung.multiscreen.msf20.multiscreen.frame.requests.FrameCommandTask;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameAPIVersionResponse;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameDataResponse;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameSSOLoginResponse;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameSettingResponse;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameSubscriptionResponse;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameSubscriptionUserResponse;
import com.samsung.multiscreen.msf20.multiscreen.providers.DMRProvider;
import com.samsung.multiscreen.msf20.multiscreen.providers.EdenProvider;
import com.samsung.multiscreen.msf20.multiscreen.providers.FrameProvider;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.utils.Utils;
import com.samsung.multiscreen.msf20.views.FabFactory;
import com.samsung.multiscreen.msf20.views.TextView400;
import com.samsung.smartview.multimedia.model.Media;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class FrameTVBaseActivity extends BaseActivity implements FrameProvider {

    /**
     * Cleared whenever the preview countdown finishes or is cancelled; it is protected so that
     * subclasses can read and set it while a preview is running.
     */
    protected boolean mIsPreviewBroadCastRxBlocked = false;

    /**
     * Analytics page names, used as the values of mActivity2PageMapping and sent with the remote
     * button click event in showRemote.
     */
    public static final String FRAME_SCREEN_HOME = "FrameHome";
    public static final String FRAME_SCREEN_COLLAGE = "FrameCollage";
    public static final String FRAME_SCREEN_MATTE = "FrameMatte";
    public static final String FRAME_SCREEN_SINGLE_PHOTO = "FrameSinglePhoto";
    public static final String FRAME_SCREEN_ARTWORK_DETAIL = "FrameArtworkDetails";
    public static final String FRAME_SCREEN_SETTINGS = "FrameSettings";
    public static final String FRAME_SCREEN_SUBSCRIPTION = "FrameSubscription";

    /**
     * These flags are static, so every instance of every subclass shares them. onStop sets
     * isAppWentToBg, onWindowFocusChanged writes isWindowFocused, and isBackPressed is set by
     * onBackPressed and consumed on the next focus loss. Nothing in this class sets isAppWentToBg
     * back to false.
     */
    public static boolean isAppWentToBg = false;
    public static boolean isWindowFocused = false;
    public static boolean isBackPressed = false;
    private static final String TAG = "FrameTVBaseActivity";
    private static final String UNABLE_TO_SAVE_PHOTO = "unable to save";
    /**
     * Self reference stored in onCreate; while it is still null, isActivityDestoryed reports the
     * activity as destroyed.
     */
    private FrameTVBaseActivity mFrameTVBaseActivity;

    /**
     * Assigned by the subclass layout; the countdown timer and cancelProgressTimer show it, hide
     * it and set its value.
     */
    protected ProgressBar mProgressBar;

    //Fields related to TV preview
    protected FrameCommandTask mTVCommandHolder;

    /**
     * Created in getFabInfo and set to null in onDestroy; setFabVisibility does nothing while it
     * is null.
     */
    protected FloatingActionButton mFABRemote;

    /**
     * Keyed by getSimpleName of each screen class, so showRemote must receive the simple class
     * name for the lookup to find a page name.
     */
    public static Map<String, String> mActivity2PageMapping = new HashMap<>();

    /**
     * Start value of the preview progress bar; each timer tick lowers it by 3.
     */
    private final int INIT_PROGRESS_BAR_VALUE = 100;

    protected RelativeLayout mRemote;

    protected Button mPreviewButton;
    protected TextView400 mPurchaseTextLine1;

    /**
     * Current bar value. It counts down from INIT_PROGRESS_BAR_VALUE and goes back to it when the
     * countdown finishes or is cancelled.
     */
    private int mProgress = INIT_PROGRESS_BAR_VALUE;

    /**
     * Container of the remote fragment. showRemote and hideRemote use it without a null check, so
     * the subclass must assign it before calling either; onBackPressed does check it.
     */
    protected View mRemoteFragmentLayout;

    static {
        // Filled once when the class loads. A screen missing from this map makes
        // mActivity2PageMapping.get return null, and the analytics event then carries a null page.
        mActivity2PageMapping.put(FrameTVActivity.class.getSimpleName(), FRAME_SCREEN_HOME);
        mActivity2PageMapping.put(FrameTVCollageActivity.class.getSimpleName(), FRAME_SCREEN_COLLAGE);
        mActivity2PageMapping.put(FrameTVArtWorkDetailViewActivity.class.getSimpleName(), FRAME_SCREEN_ARTWORK_DETAIL);
        mActivity2PageMapping.put(FrameTVSinglePhotoViewActivity.class.getSimpleName(), FRAME_SCREEN_SINGLE_PHOTO);
        mActivity2PageMapping.put(FrameTVMatteActivity.class.getSimpleName(), FRAME_SCREEN_MATTE);
        mActivity2PageMapping.put(FrameTVSettingActivity.class.getSimpleName(), FRAME_SCREEN_SETTINGS);
        mActivity2PageMapping.put(FrameSubscriptionActivity.class.getSimpleName(), FRAME_SCREEN_SUBSCRIPTION);
    }

    /**
     * Runs for FrameTVConstants.SEC_30 with one tick every FrameTVConstants.SEC_910_msec, drawing
     * a shrinking bar while an image is previewed on the TV. The bar value is kept in mProgress,
     * outside the timer, so cancelProgressTimer and onFinish can reset it to 100.
     */
    protected CountDownTimer timer = new CountDownTimer(FrameTVConstants.SEC_30, FrameTVConstants.SEC_910_msec) {

        public void onTick(long l) {

            // Clamps the end of the countdown: the bar shows 100, 97, 94, … down to 100 − 33 × 3 =
            // 1. On the next tick 1 is below 3, so it becomes 0, and every later tick shows 0
            // instead of a negative value.
            if (mProgress < 3)
                mProgress = 0;

            Log.i(TAG, "... still previewing image on TV - progress : " + mProgress + ",  l " + l);
            if (mProgressBar != null) {
                // Only the first tick that finds the bar hidden sets the "previewing" text and
                // shows the bar. Later ticks see it shown and only change the value.
                if (!mProgressBar.isShown()) {
                    if (mPurchaseTextLine1 != null)
                        mPurchaseTextLine1.setText(R.string.MAPP_SID_FRAMETV_PREVIEWING_IMAGE_ON_THE_FRAME);
                    mProgressBar.setVisibility(View.VISIBLE);
                }
            }
            mProgressBar.setProgress(mProgress);
            // The value drops after it is drawn, so the first tick shows the full 100.
            mProgress -= 3;
        }

        // Puts the preview UI back in its idle state: the bar is hidden and refilled to 100, the
        // subclass preview page is hidden and broadcast handling is unblocked. Any exception from
        // these view calls is logged, so it does not escape the timer callback.
        public void onFinish() {
            try {
                Log.d(TAG, "preview over on TV");
                mProgressBar.setVisibility(View.GONE);
                mProgressBar.setProgress(FrameTVConstants.INT_ZERO);
                // Empty here; screens that show a preview page override it.
                hidePreviewPage();
                mProgress = INIT_PROGRESS_BAR_VALUE;
                mIsPreviewBroadCastRxBlocked = false;
                mProgressBar.setProgress(mProgress);
            } catch (Exception e) {
                Log.e(TAG, "CountDownTimer.onFinish: Exception - " + e.getMessage());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate: this - " + this);
        super.onCreate(savedInstanceState);
        // Kept so that isActivityDestoryed can check this instance through a field that is unset
        // before onCreate.
        mFrameTVBaseActivity = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        generateFabs();
    }

    /**
     * Hook for subclasses to drop their own references. onDestroy calls it after the countdown is
     * cancelled.
     */
    protected abstract void resetFields();

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy: this - " + this);
        Log.i(TAG, "mProgress - " + mProgress);
        // The timer is cancelled first so that no later tick or onFinish touches views that
        // resetFields and destruction are about to release.
        timer.cancel();
        resetFields();
        mFABRemote = null;
        super.onDestroy();
    }

    /**
     * Removes a fragment from any BaseActivity; a null fragment does nothing.
     * commitAllowingStateLoss lets the removal go through even after the activity state has been
     * saved, instead of throwing.
     */
    protected static void removeFragment(BaseActivity context, Fragment fragment) {
        Log.d(TAG, "removeFragment: activity - " +context + ", fragment - " + fragment);
        if (fragment != null) {
            context.getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }

    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Log.i(TAG, "onTrimMemory: level - " + level);
        // Only the running-low, running-critical and UI-hidden levels clear Glide's memory cache;
        // every other level is just logged.
        if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW ||
                level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL ||
                level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            Glide.get(this).clearMemory();
        }
    }

    @Override
    public void onBackPressed() {
        // Set before any branch, even when the press only closes the remote or the dialog;
        // onWindowFocusChanged reads it.
        isBackPressed = true;
        // Priority order for back: a visible remote panel closes first, then an open progress
        // dialog; only when neither is shown does the activity handle back itself.
        if (mRemoteFragmentLayout != null && mRemoteFragmentLayout.isShown()) {
            hideRemote(true);
        } else if (isProgressDiaglogShown()) {
            hideProgressDiaglog();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Opens the remote-control panel: it hides the floating button, shows the container, starts
     * the slide-up animation, places a RemoteFragment into it and raises it above other views.
     * showingRemoteFragment records that the panel is meant to be open, and the delayed fullscreen
     * step and hideRemote both use it.
     */
    public void showRemote(String currentActivity) {
        setFabVisibility(false);
        showingRemoteFragment = true;
        final Animation animSlideUp = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.slide_up);
        mRemoteFragmentLayout.setVisibility(View.VISIBLE);
        if (mRemote != null) {
            mRemote.setVisibility(View.VISIBLE);
        }
        mRemoteFragmentLayout.startAnimation(animSlideUp);
        addRemoteFragment();
        // The listener is attached after startAnimation and all its callbacks are empty, so the
        // slide-up end triggers nothing here.
        animSlideUp.setAnimationListener(new RemoteSlideupAnimationListener());
        mRemoteFragmentLayout.bringToFront();
        // Fullscreen is requested 50 ms before the slide-up animation ends; for example, a
        // slide_up_animation_time of 300 gives a delay of 250 ms. If hideRemote runs first, the
        // flag is already false and the runnable does nothing.
        mRemoteFragmentLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                //Go fullscreen only if the remote is still meant to be shown
                if (showingRemoteFragment)
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }, (getResources().getInteger(R.integer.slide_up_animation_time) - 50));
        // Analytics is only sent when a screen name is given; the page name comes from
        // mActivity2PageMapping.
        if (currentActivity != null) {
            AnalyticsManager.getInstance().sendClickEvent(AnalyticsManager.FRAME_CLICK_TYPE_REMOTE_FAB,
                    mActivity2PageMapping.get(currentActivity), null, null);
        }
    }

    /**
     * Closes the remote panel, animated or at once. The flag is cleared first so that a fullscreen
     * runnable still pending from showRemote no longer applies.
     */
    protected void hideRemote(boolean isAnimation) {
        Log.d(TAG, "hideRemote is called");
        showingRemoteFragment = false;
        // If an animated close is asked for while a remote animation is running, the call stops
        // here and leaves the running animation to finish.
        if ((isAnimation && isRemoteAnimationOn())) {
            return;
        }
        Animation animation = AnimationUtils
                .loadAnimation(getApplicationContext(), R.anim.slide_down);
        if (isAnimation) {
            // setAnimation attaches the slide-down without starting it here; it runs when the view
            // is next drawn, and the view only goes GONE in onAnimationEnd.
            mRemoteFragmentLayout.setAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Marks the animation as running, which is the state the early return above
                    // checks.
                    setRemoteAnimationOn(true);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The panel is only hidden and the floating button only shown again once the
                    // slide-down has finished, so the panel stays visible while it moves.
                    setRemoteAnimationOn(false);
                    mRemoteFragmentLayout.setVisibility(View.GONE);
                    setFabVisibility(true);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        } else {
            mRemoteFragmentLayout.setVisibility(View.GONE);
            setFabVisibility(true);
        }
        // Fullscreen is cleared right away on both paths, before any slide-down animation ends.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Stops the preview countdown early and puts the bar back into its idle state, the same one
     * that onFinish leaves, but without calling hidePreviewPage.
     */
    protected void cancelProgressTimer() {
        Log.d(TAG, "cancelProgressTimer");
        timer.cancel();
        mIsPreviewBroadCastRxBlocked = false;
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
            mProgress = INIT_PROGRESS_BAR_VALUE;
            mProgressBar.setProgress(mProgress);
        }
    }

    /**
     * true makes the button VISIBLE and false makes it GONE, so it gives up its layout space;
     * nothing happens when no button exists, as after onDestroy.
     */
    protected void setFabVisibility(boolean isShow) {
        if (mFABRemote == null) {
            return;
        }
        int isShowing;
        if (!isShow) {
            isShowing = View.GONE;
        } else {
            isShowing = View.VISIBLE;
        }
        mFABRemote.setVisibility(isShowing);
    }

    @Override
    protected List<FabFactory.FabInfo> getFabInfo() {
        // Each call builds a new FloatingActionButton and overwrites mFABRemote, so the field
        // always refers to the button from the latest call. The list has one entry under the
        // fab_remote id.
        List<FabFactory.FabInfo> list = new ArrayList<>();
        mFABRemote = new FloatingActionButton(this);
        list.add(new FabFactory.FabInfo(R.id.fab_remote, R.drawable.gamepad_icon_remote, mFABRemote));
        return list;
    }

    @Override
    protected View.OnClickListener getOnClickListener() {
        // Each screen supplies its own click handling through provideOnClickListener.
        return provideOnClickListener();
    }

    protected abstract View.OnClickListener provideOnClickListener();

    @Override
    protected void getFrameTVBroadcastMessage(String eventName, String eventStatus, String msg, Intent intent) {
        Log.d(TAG, "getFrameTVBroadcastMessage : " + eventName + ",  status : " + eventStatus);
        // This check has to come before the next branch: otherwise "preview_stopped" would always
        // hide the preview and the queued command would never be sent.
        if (mTVCommandHolder != null && eventName.equals("preview_stopped")) {
            Log.e(TAG, "getFrameTVBroadcastMessage: Before resendTVCommand");
            resendTVCommand();
        } else if((eventName.equals("art_mode_changed") && eventStatus.equals("off")) ||
                eventName.equals("preview_stopped")) {
            Log.e(TAG, "getFrameTVBroadcastMessage: else if case");
            hidePreviewPage();
            cancelProgressTimer();
        }else if(eventName.equalsIgnoreCase("art_app_crashed")) {
            Log.d(TAG, "getFrameTVBroadcastMessage: Art App Crashed. Close activity");
            finish();
        }else if(eventName.equalsIgnoreCase("multiple images save completion event") && mIsForeground) {
            // Shows the save-complete text from FrameTVActivity and closes the alert after
            // FrameTVConstants.DELAY_DIALOG_DISMISS_8000.
            new FrameTVAlert(getActivity(), -1, true, -1, FrameTVConstants.DELAY_DIALOG_DISMISS_8000, null)
                    .show(FrameTVActivity.getSaveCompleteMessageText());
        }
    }

    /**
     * Empty hook, called when the countdown finishes and when a broadcast ends the preview.
     */
    protected void hidePreviewPage() {

    }

    private void addRemoteFragment() {
        // A fragment transaction on a destroyed activity is skipped. replace keeps a single
        // RemoteFragment in the container however often showRemote runs, and
        // commitAllowingStateLoss avoids a throw after the state has been saved.
        if(!isDestroyed()) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.remote_fragment,
                            RemoteFragment.newInstance(),
                            "RemoteFragment")
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Static nested class, so it keeps no reference to the activity; all three callbacks are
     * empty.
     */
    private static class RemoteSlideupAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * Resends the pending command to the TV and clears it.
     */
    private void resendTVCommand() {

        // Nothing queued means there is nothing to send. This happens when the stop-preview error
        // and the broadcast both arrive, because the first one already consumed the command.
        if(mTVCommandHolder == null) {
            return;
        }

        // The request type chosen when the command was queued decides which DMRProvider call
        // repeats it, with the stored listener cast back to FrameDataResponse. A type without a
        // case sends nothing but is still cleared below.
        switch (mTVCommandHolder.mRequstType) {
            case "preview_image":
                //Resend preview_image command
                DMRProvider.getInstance().previewImageOnTV(mTVCommandHolder.mUuid, mTVCommandHolder.mMatteId,
                        mTVCommandHolder.mMedia, (FrameDataResponse) mTVCommandHolder.mFrameBaseResponse);
                break;
            case "show_image":
                //Resend show_image command
                DMRProvider.getInstance().showImageOnTV(mTVCommandHolder.mUuid,
                        mTVCommandHolder.mMatteId,
                        mTVCommandHolder.mContentId,
                        (FrameDataResponse) mTVCommandHolder.mFrameBaseResponse);
                break;
            case "preview_image_collage":
                //Resend preview_image_collage
                DMRProvider.getInstance().previewCollageOnTV(mTVCommandHolder.mUuid, mTVCommandHolder.mMatteId,
                        mTVCommandHolder.mBitmap, (FrameDataResponse) mTVCommandHolder.mFrameBaseResponse);
                break;
        }
        // Clearing after the send makes each queued command go out at most once.
        mTVCommandHolder = null;
    }

    /**
     * Gated on FrameTVDataManager having subscription data; without it neither the broadcast nor
     * the store UI hook runs. The local broadcast uses the application context and carries the
     * caller flag as the boolean "status" extra. Both subscription callbacks pass true.
     */
    protected void sendUpdateSubscriptionUIBroadcastIfNeeded(boolean isFromFrameActivity) {
        //Send broadcast only if the subscription data is available.
        if (!FrameTVDataManager.getInstance().isSubscriptionDataAvailable())
            return;
        Log.d(TAG, "Broadcasting Update Subscription UI Broadcast");
        Intent intent = new Intent("update_subscription_ui");
        intent.putExtra("event", "update_subscription_ui_event");
        intent.putExtra("status", isFromFrameActivity);
        LocalBroadcastManager.getInstance(SmartViewApplication.getInstance().getApplicationContext()).sendBroadcast(intent);
        updateStoreSubscriptionUI();
    }

    /**
     * Sends two independent requests, each with a fresh random id. Each callback stores its part
     * and calls sendUpdateSubscriptionUIBroadcastIfNeeded, so the UI can be told to update twice,
     * once for each response, in whatever order they arrive.
     */
    protected void refreshSubscriptionData() {
        FrameTVBaseActivity.this
                .fetchSubscriptionUserDetails(Utils.getRandomUUID(), mFrameTVBaseActivityUserSubsCb);
        FrameTVBaseActivity.this
                .fetchSubscriptionList(Utils.getRandomUUID(), mFrameTvBaseActivitySubsListCb);
    }

    /**
     * Empty hook, run after the subscription UI broadcast.
     */
    protected void updateStoreSubscriptionUI(){

    }

    /**
     * Listener for the stop-preview request that goes out before every queued command. A
     * successful stop is ignored here; the queued command then waits for the "preview_stopped"
     * broadcast in getFrameTVBroadcastMessage.
     */
    protected FrameDataResponse mFrameTVActitityResponse = new FrameDataResponse() {
        @Override
        public void onResponse(String requestId, String event, List<FrameContentItem> contentList) {

        }

        @Override
        public void onError(String requestId, String event, String error) {
            switch (event) {
                case "stop_preview":
                    // "Preview Not Started" means no preview was running, so the queued command
                    // can go now without waiting for a broadcast. error must not be null in this
                    // case.
                    if (error.equals("Preview Not Started")) {
                        resendTVCommand();
                    }
                    break;
                case "exception":
                    // The failure is passed to the listener of the queued command so its caller
                    // sees it. The holder is not cleared, so a later "preview_stopped" broadcast
                    // would still send it.
                    if (mTVCommandHolder != null)
                        mTVCommandHolder.mFrameBaseResponse.onError(requestId, event, error);
                    break;
                case "Request Timeout Error":
                    if (mTVCommandHolder != null)
                        mTVCommandHolder.mFrameBaseResponse.onError(requestId, event, error);
                    break;
            }
        }
    };


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        Log.d(TAG, "onStop ");
        // The app counts as gone to the background only if the window had no focus when this
        // activity stopped. A focus loss right after a back press leaves isWindowFocused true, so
        // going back does not set the flag.
        if(!isWindowFocused) {
            isAppWentToBg = true;
        }
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        // The flag is consumed only by a focus loss; a focus gain leaves isBackPressed set until
        // the next loss.
        isWindowFocused = hasFocus;
        if(isBackPressed && !hasFocus) {
            isBackPressed = false;//reset back press flag
            isWindowFocused = true; //focus loss right after a back press still counts as focused
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * True before onCreate has stored the self reference, and also while the activity is finishing
     * or after it has been destroyed.
     */
    protected boolean isActivityDestoryed(){
        if(mFrameTVBaseActivity == null || mFrameTVBaseActivity.isFinishing()
                || mFrameTVBaseActivity.isDestroyed()){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Stores user subscription details. A response is used only if event, user and status are all
     * non-null, the event is "subscription_user_details" and the status is "Ok", both compared
     * ignoring case. It is then saved in FrameTVDataManager and the UI update broadcast is sent.
     */
    final FrameSubscriptionUserResponse mFrameTVBaseActivityUserSubsCb =
            new FrameSubscriptionUserResponse() {

                @Override
                public void onResponse(String requestId, String event, FrameSubscriptionUser user, String status) {

                    Log.d(TAG, "FrameTVBaseActivityUserSubsCb:  Event : " + event + " Status : " + status);

                    if (event == null || user == null || status == null) {
                        Log.e(TAG, "FrameTVBaseActivityUserSubsCb:onResponse - Invalid params");
                        return;
                    }

                    boolean isCorrectEvent = event.equalsIgnoreCase("subscription_user_details");
                    boolean isDataSuccess = status.equalsIgnoreCase("Ok");

                    if (!isCorrectEvent) {

                        Log.e(TAG, "FrameTVBaseActivityUserSubsCb:onResponse Unexpected Callback");
                        return;
                    }

                    if (!isDataSuccess) {

                        Log.e(TAG, "FrameTVBaseActivityUserSubsCb : Status Not okay");
                        return;
                    }

                    Log.d(TAG, "FrameTVBaseActivityUserSubsCb : " + user.toString());
                    FrameTVDataManager.getInstance().setFrameSubscriptionUser(user);
                    FrameTVBaseActivity.this.sendUpdateSubscriptionUIBroadcastIfNeeded(true);
                }

                @Override
                public void onError(String requestId, String event, String msg) {

                    Log.e(TAG, "FrameTVBaseActivityUserSubsCb:onError - Event : " + event + " Msg " + msg);

                    if (event == null || msg == null) {
                        Log.e(TAG, "FrameTVBaseActivityUserSubsCb:onError: event or msg null");
                        return;
                    }

                    // Errors are matched on the request event name
                    // "get_subscription_user_details", which differs from the response event name
                    // checked in onResponse.
                    if (!event.equalsIgnoreCase("get_subscription_user_details")) {
                        Log.e(TAG, "FrameTvBaseActivitySubsListCb:onError: Unexpected event error");
                        return;
                    }

                    // Only an "SSO Login Required" message clears the stored subscription data;
                    // any other error for this event is only logged.
                    if (msg.equalsIgnoreCase("SSO Login Required")) {
                        Log.d(TAG, "FrameTvBaseActivitySubsListCb:onError: sso login error, resetting subscription data");
                        FrameTVDataManager.getInstance().resetSubscriptionData();
                    }
                }
            };

    /**
     * Stores the subscription list. Its checks follow the user callback above: a non-null event
     * and list, event "subscription_list", status "Ok". On success the list is saved in
     * FrameTVDataManager and the UI update broadcast is sent.
     */
    final FrameSubscriptionResponse mFrameTvBaseActivitySubsListCb =
            new FrameSubscriptionResponse() {

                @Override
                public void onResponse(String requestId, String event, List<FrameSubscription> subList, String status) {

                    Log.d(TAG, "FrameTvBaseActivitySubsListCb:  Event : " + event + " Status : " + status);

                    if (event == null || subList == null) {
                        Log.e(TAG, "FrameTvBaseActivitySubsListCb : Invalid Params");
                        return;
                    }

                    boolean isCorrectEvent = event.equalsIgnoreCase("subscription_list");
                    boolean isDataSuccess = status.equalsIgnoreCase("Ok");

                    if (!isCorrectEvent) {
                        Log.e(TAG, "FrameTvBaseActivitySubsListCb:onResponse Unexpected Callback");
                        return;
                    }

                    if (!isDataSuccess) {
                        Log.e(TAG, "FrameTvBaseActivitySubsListCb : Status Not okay");
                        return;
                    }

                    Log.d(TAG, "FrameTvBaseActivitySubsListCb : " + subList.toString());
                    FrameTVDataManager.getInstance().setFrameSubscriptions(subList);

                    FrameTVBaseActivity.this.sendUpdateSubscriptionUIBroadcastIfNeeded(true);
                }

                @Override
                public void onError(String requestId, String event, String msg) {
                    Log.e(TAG, "FrameTvBaseActivitySubsListCb:onError  event : " + event + " Msg : " + msg);

                    if (event == null || msg == null) {
                        Log.e(TAG, "FrameTvBaseActivitySubsListCb:onError: event or msg null");
                        return;
                    }

                    if (!event.equalsIgnoreCase("get_subscription_list")) {
                        Log.e(TAG, "FrameTvBaseActivitySubsListCb:onError: Unexpected event error");
                        return;
                    }

                    // An SSO login error drops all stored subscription data, as in the user
                    // callback.
                    if (msg.equalsIgnoreCase("SSO Login Required")) {
                        Log.d(TAG, "FrameTvBaseActivitySubsListCb:onError: sso login error, resetting subscription data");
                        FrameTVDataManager.getInstance().resetSubscriptionData();
                    }
                }
            };

    /**
     * Always returns ERROR_NONE right away. The mapping and the dialog run later on the UI thread,
     * so the return value does not tell whether an alert was shown. The dialogs are attached to
     * savedFrameTvInstance, not to this activity.
     */
    public FrameTVResult displayTVError(final Activity savedFrameTvInstance, final String requestTag, final String eventName, final String error) {

        FrameTVResult result = FrameTVResult.ERROR_NONE;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int errorCode = -1;
                // The error string is matched first. For example, error "DB error" with eventName
                // "Request Timeout Error" gives code 1, which shows the storage alert; the
                // eventName switch is then skipped because showAlert is already true.
                switch (error) {
                    case "Insufficient Space":
                        errorCode = 0;
                        break;
                    case "DB error":
                        errorCode = 1;
                        break;
                    case "Temporarily Unavailable":
                        errorCode = 2;
                        break;
                    case "Preview Not Started":
                        errorCode = 3;
                        break;
                    default:
                        break;
                }

                boolean showAlert = false;
                int title = -1;
                int messageBody = -1;
                // Alerts picked from the error string never close on their own; only the eventName
                // cases below set the 8000 timeout.
                long alertTimeOut = FrameTVConstants.DELAY_DIALOG_DISMISS_NEVER;

                switch (errorCode) {
                    case 0:
                    case 1:
                        //Insufficient storage scenario
                        title = R.string.MAPP_SID_FRAMETV_INSUFFICIENT_STORAGE;
                        messageBody = R.string.MAPP_SID_FRAMETV_NOT_ENOUGH_STORAGE_SPACE_ON_THE_FRAME_DELETE_SOME_IMAGES_AND_TRY_AGAIN;
                        showAlert = true;
                        break;
                    case 2:
                        // Temporary error
                        messageBody = R.string.MAPP_SID_FRAMETV_TEMPORARILY_UNAVAILABLE;
                        showAlert = true;
                        break;
                    case 3:
                        // An alert is requested with both title and message still at -1.
                        showAlert = true;
                        break;
                    default:
                        break;
                }

                if (!showAlert && eventName != null) {
                    switch (eventName) {
                        case "Request Timeout Error":
                            showAlert = true;
                            title = R.string.FRAME_SID_ERROR_DIALOG_GENERAL_TITLE;
                            messageBody = R.string.MAPP_SID_FRAMETV_WIFI_CONNECTION_LOST_CONNECT;
                            alertTimeOut = FrameTVConstants.DELAY_DIALOG_DISMISS_8000;

                            // On a timeout, a request tagged "send_image" swaps the general title
                            // for the failed-to-save title while keeping the lost-connection
                            // message.
                            if (requestTag != null && requestTag.equalsIgnoreCase("send_image")) {
                                title = R.string.MAPP_SID_FRAMETV_FAILED_TO_SAVE_THE_PHOTO_TO_THE_FRAME;
                            }

                            break;
                        case "framewrapper_request_failure":
                        case "exception":
                            showAlert = true;
                            title = R.string.FRAME_SID_ERROR_DIALOG_GENERAL_TITLE;
                            messageBody = R.string.MAPP_SID_FRAMETV_THERE_WAS_A_SYSTEM_ERROR_AGAIN_LATER;
                            alertTimeOut = FrameTVConstants.DELAY_DIALOG_DISMISS_8000;
                            break;
                    }
                }

                if (showAlert) {
                    showErrorAlertDialog(savedFrameTvInstance, title, messageBody, alertTimeOut);
                } else {

                    // Unmatched errors with no event name end here with no log and no dialog.
                    if (eventName == null || eventName.isEmpty()) {
                        //Do nothing
                        return;
                    }

                    Log.d(TAG, "displayTVError: Unhandled error - " + error + ", eventName - " + eventName);

                    // Of the unmatched events, only "send_image" gets an alert, built from the
                    // failed-to-save text plus the try-again-later text and closed after 8000;
                    // every other event is only logged.
                    if (eventName.equalsIgnoreCase("send_image")) {
                        FrameTVAlert registrationAlert = new FrameTVAlert(savedFrameTvInstance,
                                -1,
                                null);

                        String errorMessage = getString(R.string.MAPP_SID_FRAMETV_FAILED_TO_SAVE_THE_PHOTO_TO_THE_FRAME) + " " +
                                getString(R.string.COM_TV_SID_LOGIN_PLEASE_TRY_AGAIN_LATER);
                        registrationAlert.showPositiveButton(true).
                                title(R.string.MAPP_SID_FRAMETV_FAILED_TO_SAVE_THE_PHOTO_TO_THE_FRAME).
                                timeout(FrameTVConstants.DELAY_DIALOG_DISMISS_8000).
                                show(errorMessage);
                    }
                }
            }
        });

        Log.i(TAG, "mFrameTvResponse : onError - " + error + ", eventName - " + eventName);
        return result;
    }

    /**
     * Builds the alert on the given activity with a positive button, the given title and the given
     * timeout, passing on the -1 values that displayTVError may supply.
     */
    private void showErrorAlertDialog(Activity savedFrameTvInstance, int title, int messageBody, long alertTimeOut) {
        FrameTVAlert unableToSaveImage = new FrameTVAlert(savedFrameTvInstance,
                messageBody, null);
        unableToSaveImage.showPositiveButton(true).title(title).timeout(alertTimeOut).show();
    }

    /* ----------------------------------- Frame TV interface responses implementation ----------------------------------- */

    @Override
    public void initFrameTV(Result<Client> result) {
    }

    @Override
    public void connectFrameTV(Service service) {
    }

    @Override
    public FrameProvider.FrameTVState getTVState(Device device) {
        return null;
    }

    @Override
    public boolean supportsFrameTV(Device device) {
        return false;
    }

    @Override
    public void getSSOLoginStatus(String requestId, FrameSSOLoginResponse responseListener) {
        // Shows the progress dialog and then hands the request and the caller's listener to
        // DMRProvider; this method does not hide the dialog.
        showProgressDiaglog();
        DMRProvider.getInstance().getSSOLoginStatus(requestId, responseListener);
    }

    @Override
    public void getAPIVersion(String requestId, FrameAPIVersionResponse responseListener) {
        showProgressDiaglog();
        DMRProvider.getInstance().getAPIVersion(requestId, responseListener);
    }

    @Override
    public void fetchContentItemsList(String requestId, String baseUrlId, FrameDataResponse frameDataResponseListener) throws FrameWrapper.UninitializedFrameTVException {
        showProgressDiaglog();
        DMRProvider.getInstance().fetchContentItemsList(requestId, baseUrlId, frameDataResponseListener);
    }

    @Override
    public void getCurrentArtWork(String requestId, FrameDataResponse frameDataResponseListener) {
        showProgressDiaglog();
        DMRProvider.getInstance().getCurrentArtWork(requestId, frameDataResponseListener);
    }

    @Override
    public void fetchFrameThumbnail(String requestId, String baseUrlId, EdenProvider.EdenIconResponse edenIconResponseListener) {
        showProgressDiaglog();
        DMRProvider.getInstance().fetchFrameThumbnail(requestId, baseUrlId, edenIconResponseListener);
    }

    @Override
    public void saveImageToTV(String requestId, String matteId, String connectionStatus, Media fileName, FrameDataResponse frameDataResponseListener) {
        // The dialog text is set before the dialog is shown, so it reads as saving to the TV.
        mProgressDialogContent = getString(R.string.MAPP_SID_FRAMETV_SAVING_TO_THE_FRAME_DOT);
        showProgressDiaglog();
        Log.d(TAG, "saveImageToTV : matte id " + matteId);
        DMRProvider.getInstance().saveImageToTV(requestId, matteId, connectionStatus, fileName, frameDataResponseListener);
    }

    @Override
    public void selectImageToTV(String requestId, String imageId, boolean selected, FrameDataResponse frameDataResponseListener) {
        mProgressDialogContent = getString(R.string.MAPP_SID_FRAMETV_SETTING_IMAGE_ON_THE_FRAME_KR_ART);
        showProgressDiaglog();
        DMRProvider.getInstance().selectImageToTV(requestId, imageId, selected, frameDataResponseListener);
    }

    @Override
    public void previewImageOnTV(String requestId, String matteId, Media media, FrameDataResponse frameDataResponseListener) {
        // The preview is not sent here. The command and its arguments are queued, then a
        // stop-preview goes out with a fresh random id and mFrameTVActitityResponse.
        // resendTVCommand sends the preview once the TV confirms the stop, either through the
        // broadcast or through the "Preview Not Started" error.
        mTVCommandHolder = new FrameCommandTask("preview_image");
        mTVCommandHolder.previewImageOnTV(requestId, matteId, media, frameDataResponseListener);
        DMRProvider.getInstance().stopPreviewOnTV(Utils.getRandomUUID(), mFrameTVActitityResponse);
    }

    @Override
    public void previewCollageOnTV(String requestId, String matteId, Bitmap bitmap, FrameDataResponse frameDataResponseListener) {
        // Same queue-then-stop order as previewImageOnTV, with the collage bitmap stored in the
        // command.
        mTVCommandHolder = new FrameCommandTask("preview_image_collage");
        mTVCommandHolder.previewCollageOnTV(requestId, matteId, bitmap, frameDataResponseListener);
        DMRProvider.getInstance().stopPreviewOnTV(Utils.getRandomUUID(), mFrameTVActitityResponse);
    }

    @Override
    public void deleteImageFromTV(String requestId, String imageId, FrameDataResponse frameDataResponseListener) {
        mProgressDialogContent = getString(R.string.MAPP_SID_FRAMETV_DELETING_FROM_THE_FRAME);
        showProgressDiaglog();
        DMRProvider.getInstance().deleteImageFromTV(requestId, imageId, frameDataResponseListener);
    }

    @Override
    public void deleteImageListFromTV(String requestId, List<String> imageIdList, FrameDataResponse frameDataResponseListener) {
        mProgressDialogContent = getString(R.string.MAPP_SID_FRAMETV_DELETING_FROM_THE_FRAME);
        showProgressDiaglog();
        DMRProvider.getInstance().deleteImageListFromTV(requestId, imageIdList, frameDataResponseListener);
    }

    @Override
    public void changeMatteId(String requestId, String matteId, String portfolioId, FrameDataResponse frameDataResponseListener) {
        showProgressDiaglog();
        DMRProvider.getInstance().changeMatteId(requestId, matteId, portfolioId, frameDataResponseListener);
    }

    @Override
    public void showImageOnTV(String requestId, String matteId, String portfolioId, FrameDataResponse frameDataResponseListener) {
        // The show command is also queued behind a stop-preview, so an image is only set once any
        // preview has ended.
        mTVCommandHolder = new FrameCommandTask("show_image");
        mTVCommandHolder.showImageOnTV(requestId, matteId, portfolioId, frameDataResponseListener);
        DMRProvider.getInstance().stopPreviewOnTV(Utils.getRandomUUID(), mFrameTVActitityResponse);
    }

    @Override
    public void stopPreviewOnTV(String requestId, FrameDataResponse frameDataResponseListener) {
        DMRProvider.getInstance().stopPreviewOnTV(requestId, frameDataResponseListener);
    }

    @Override
    public void purchaseContentInStore(String requestId, String itemId, FrameDataResponse frameDataResponseListener) {
        showProgressDiaglog();
        DMRProvider.getInstance().purchaseContentInStore(requestId, itemId, frameDataResponseListener);
    }

    @Override
    public void fetchMatteList(String requestId, FrameDataResponse frameDataResponseListener) {
        showProgressDiaglog();
        DMRProvider.getInstance().fetchMatteList(requestId, frameDataResponseListener);
    }

    @Override
    public void saveCollageOnTV(String requestId, String matteId, Bitmap bitmap, FrameDataResponse frameDataResponseListener) {
        showProgressDiaglog();
        DMRProvider.getInstance().saveCollageOnTV(requestId, matteId, bitmap, frameDataResponseListener);
    }

    @Override
    public void fetchPurchasedContentList(String requestId, FrameDataResponse frameDataResponseListener) {
        showProgressDiaglog();
        DMRProvider.getInstance().fetchPurchasedContentList(requestId, frameDataResponseListener);
    }

    @Override
    public void fetchSubscriptionUserDetails(String requestId, FrameSubscriptionUserResponse responseListener) {
        DMRProvider.getInstance().fetchSubscriptionUserDetails(requestId, responseListener);
    }

    @Override
    public void fetchSubscriptionList(String requestId, FrameSubscriptionResponse responseListener) {
        DMRProvider.getInstance().fetchSubscriptionList(requestId, responseListener);
    }

    @Override
    public void subscribe(String requestId, String subscriptionId, FrameSubscriptionResponse responseListener) {
        showProgressDiaglog();
        DMRProvider.getInstance().subscribe(requestId, subscriptionId, responseListener);
    }

    @Override
    public void unsubscribe(String requestId, FrameSubscriptionResponse responseListener) {
        showProgressDiaglog();
        DMRProvider.getInstance().unsubscribe(requestId, responseListener);
    }

    @Override
    public void fetchArtModeStatus(String requestId, FrameSettingResponse frameSettingResponse) {
        showProgressDiaglog();
        DMRProvider.getInstance().fetchArtModeStatus(requestId, frameSettingResponse);
    }

    @Override
    public void setArtModeStatus(String requestId, String artModeStatus, FrameSettingResponse frameSettingResponse) {
        showProgressDiaglog();
        DMRProvider.getInstance().setArtModeStatus(requestId, artModeStatus, frameSettingResponse);
    }

    @Override
    public void fetchBtSpeakerSetting(String requestId, FrameSettingResponse frameSettingResponse) {
        showProgressDiaglog();
        DMRProvider.getInstance().fetchBtSpeakerSetting(requestId, frameSettingResponse);
    }

    @Override
    public void setBtSpeakerSetting(String requestId, String btspeakerSetting, FrameSettingResponse frameSettingResponse) {
        // The setting setters here pass straight through without a dialog, while most of the
        // matching fetches show one.
        DMRProvider.getInstance().setBtSpeakerSetting(requestId, btspeakerSetting, frameSettingResponse);
    }

    @Override
    public void fetchBrightness(String requestId, FrameSettingResponse frameSettingResponse) {
        showProgressDiaglog();
        DMRProvider.getInstance().fetchBrightness(requestId, frameSettingResponse);
    }

    @Override
    public void setBrightness(String requestId, String brightness, FrameSettingResponse frameSettingResponse) {
        DMRProvider.getInstance().setBrightness(requestId, brightness, frameSettingResponse);
    }

    @Override
    public void fetchColorTemperature(String requestId, FrameSettingResponse frameSettingResponse) {
        showProgressDiaglog();
        DMRProvider.getInstance().fetchColorTemperature(requestId, frameSettingResponse);
    }

    @Override
    public void setColorTemperature(String requestId, String colorTemperature, FrameSettingResponse frameSettingResponse) {
        DMRProvider.getInstance().setColorTemperature(requestId, colorTemperature, frameSettingResponse);
    }

    @Override
    public void fetchMotionSensorTimer(String requestId, FrameSettingResponse frameSettingResponse) {
        showProgressDiaglog();
        DMRProvider.getInstance().fetchMotionSensorTimer(requestId, frameSettingResponse);
    }

    @Override
    public void setMotionSensorTimer(String requestId, String motionSensorTimer, FrameSettingResponse frameSettingResponse) {
        DMRProvider.getInstance().setMotionSensorTimer(requestId, motionSensorTimer, frameSettingResponse);
    }

    @Override
    public void fetchMotionSensitivity(String requestId, FrameSettingResponse frameSettingResponse) {
        DMRProvider.getInstance().fetchMotionSensitivity(requestId, frameSettingResponse);
    }

    @Override
    public void setMotionSensitivity(String requestId, String motionSensitivity, FrameSettingResponse frameSettingResponse) {
        DMRProvider.getInstance().setMotionSensitivity(requestId, motionSensitivity, frameSettingResponse);
    }

    @Override
    public void fetchContentMatteList(String requestId, String contentId, FrameDataResponse frameDataResponseListener) {
        showProgressDiaglog();
        DMRProvider.getInstance().fetchContentMatteList(requestId, contentId, frameDataResponseListener);
    }

    @Override
    public void fetchBrightnessSensorSetting(String requestId, FrameSettingResponse frameSettingResponse) {
        showProgressDiaglog();
        DMRProvider.getInstance().fetchBrightnessSensorSetting(requestId, frameSettingResponse);
    }

    @Override
    public void setBrightnessSensorSetting(String requestId, String motionSensitivity, FrameSettingResponse frameSettingResponse) {
        DMRProvider.getInstance().setBrightnessSensorSetting(requestId, motionSensitivity, frameSettingResponse);
    }

    /* ----------------------------------- Frame TV interface responses implementation END ------------------------------- */

}
