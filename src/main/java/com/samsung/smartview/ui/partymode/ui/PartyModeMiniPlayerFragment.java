/*
 * Shows a compact player for the party-mode local queue. When the queue has items, it shows the
 * first item's title, artist and album art, briefly shows the item count after each change, and
 * offers a send button plus a tap area that opens the full player activity. Sending goes through
 * the MultiScreenController singleton. If there is no connection yet, a background task checks the
 * TV widget status and then either connects straight away or asks the user with a dialog. A
 * progress dialog and a timeout guard the connection attempt. The send button's enabled state
 * follows the controller's send-clicked flag, which onCreateView restores. mList is taken in
 * onAttach, so that step must come before the view is built or refreshed.
 */
package com.samsung.smartview.ui.partymode.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import android.widget.ViewSwitcher;

import com.samsung.smartview.kpi.KpiService;
import com.samsung.smartview.kpi.SmartViewConstants;
import com.samsung.smartview.multimedia.model.Album;
import com.samsung.smartview.multimedia.model.Music;
import com.samsung.smartview.multimedia.model.util.MusicUtil;
import com.samsung.smartview.partymode.control.MultiScreenController;
import com.samsung.smartview.partymode.control.PartyModeLaunchRequestCallback;
import com.samsung.smartview.partymode.queue.model.ListItem.ListItem;
import com.samsung.smartview.ui.components.view.TextViewLight;
import com.samsung.smartview.ui.components.view.ViewGestureDetector;
import com.samsung.smartview.ui.dialog.CachedDialogListeners;
import com.samsung.smartview.ui.dialog.messagedialog.MessageDialog;
import com.samsung.smartview.ui.partymode.activity.PartyModePlayerPhone;
import com.samsung.smartview.ui.partymode.activity.PartyModePlayerTablet;
import com.samsung.smartview.util.CompatibilityUtils;
import com.samsung.smartview.util.MediaUtils;
import com.samsung.smartview.util.ResourceUtils;
import com.samsung.smartviewad.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;
import java.util.Map;

public class PartyModeMiniPlayerFragment extends Fragment implements View.OnClickListener {

    /**
     * 40 * 1000 ms = 40 seconds. If no connection callback arrives in that time,
     * progressBarRunnable closes the progress dialog and shows the error dialog.
     */
    private static final int LAUNCH_PARTY_MODE_TIMEOUT = 40 * 1000;
    private static final int TEXT_VIEW_MAX_LINE = 1;

    /**
     * Each of these static values is computed once, when the class loads, and picks either the
     * phone or the tablet resource.
     */
    private static final Drawable MUSIC = CompatibilityUtils.isPhone() ? ResourceUtils.getDrawable(R.drawable.sv_multi_nocontent_m01) : ResourceUtils.getDrawable(R.drawable.sv_multi_m_thumb_list);

    private static final int WIDTH = CompatibilityUtils.isPhone() ? ResourceUtils.getDimension(R.dimen.dimen_59dp_w) : ResourceUtils.getDimension(R.dimen.dimen_72dp_w);
    private static final int HEIGHT = CompatibilityUtils.isPhone() ? ResourceUtils.getDimension(R.dimen.dimen_59dp_h) : ResourceUtils.getDimension(R.dimen.dimen_72dp_h);

    private static final float TEXT_VIEW_TITLE_ALPHA = CompatibilityUtils.isPhone() ? 1.0f : 0.95f;
    private static final float TEXT_VIEW_ARTIST_ALPHA = CompatibilityUtils.isPhone() ? 0.5f : 0.6f;

    private static final int TEXT_VIEW_TITLE_SIZE = ResourceUtils.getDimension(CompatibilityUtils.isPhone() ? R.dimen.dimen_15sp : R.dimen.dimen_17sp);
    private static final int TEXT_VIEW_ARTIST_SIZE = ResourceUtils.getDimension(CompatibilityUtils.isPhone() ? R.dimen.dimen_10sp : R.dimen.dimen_14sp);

    /**
     * Milliseconds the count stays on screen before runnable switches back to the send button.
     */
    private static final long COUNT_DISPLAY_TIME = 500;

    private ViewFlipper mViewFlipper;

    private TextView mCount;
    private TextSwitcher mTitleSwitcher;
    private TextSwitcher mArtistSwitcher;

    private TextView mNoContent;
    private RelativeLayout mOpenPlaylist;

    private TextView tvSend;
    private FrameLayout mSend;

    private List<ListItem> mList;
    private Activity mActivity;

    private Map<String, Album> mAlbumsMap;

    private ProgressDialog progressDialog;

    /**
     * The same tag names the shown dialog and the listener stored in the cached dialog listeners,
     * so the two stay paired.
     */
    private String PARTY_LAUNCH_WIDGET_DLG_TAG = PartyModeMiniPlayerFragment.class.getName() + ".PARTY_LAUNCH_WIDGET_DLG_TAG";
    private String PARTY_LAUNCH_FAILED_WIDGET_DLG_TAG = PartyModeMiniPlayerFragment.class.getName() + ".PARTY_LAUNCH_FAILED_WIDGET_DLG_TAG";
    public static final int PLAYLIST_LAUNCH_REQUEST_CODE = 100;

    /**
     * Created with no looper argument, so it is bound to the looper of the thread that builds the
     * fragment. Both the timeout runnable and the count runnable run there.
     */
    private Handler mHandler = new Handler();

    /**
     * Timeout path for connectAndSendQueueItemsToTV. Both connection callbacks remove this
     * runnable, so at most one of them or the timeout reports the result.
     */
    private Runnable progressBarRunnable = new Runnable() {
        @Override
        public void run() {
            dismissProgressDialog();
            showErrorDialog();
        }
    };

    /**
     * Handles the launch dialog's buttons. OK starts the connection. Cancel clears the send
     * clicked flag and turns the send button back on.
     */
    View.OnClickListener dialogListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.common_message_dialog_btn_positive:
                    connectAndSendQueueItemsToTV(false);
                    break;
                case R.id.common_message_dialog_btn_negative:
                    MultiScreenController.getInstance().setSendToTvClicked(false);
                    enableSend();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        mAlbumsMap = MusicUtil.getMapWithMusicAlbums(mActivity.getContentResolver());
        mList = MultiScreenController.getInstance().getPartyModeListManager().getLocalItems();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // kpiService is fetched here and is used later by perfromSend when it logs a send.
        kpiService = (KpiService) mActivity.getSystemService("com.samsung.companion.APP_KPI_SERVICE");
        View view = inflater.inflate(R.layout.fragment_mini_player_party_mode, container, false);
        mNoContent = (TextView) view.findViewById(R.id.txt_no_content);
        mCount = (TextView) view.findViewById(R.id.txt_count);
        mTitleSwitcher = (TextSwitcher) view.findViewById(R.id.txt_title);
        mArtistSwitcher = (TextSwitcher) view.findViewById(R.id.txt_size);
        mViewFlipper = (ViewFlipper) view.findViewById(R.id.view_flipper);

        mSend = (FrameLayout) view.findViewById(R.id.fl_send);
        tvSend = (TextView) view.findViewById(R.id.txt_send);

        mOpenPlaylist = (RelativeLayout) view.findViewById(R.id.open_playlist);
        final GestureDetector gestureDetector = new GestureDetector(mActivity, new ViewGestureDetector(mOpenPlaylist, 10));
        // Touches on the playlist area go to the gesture detector, and its return value decides
        // whether the touch is consumed.
        mOpenPlaylist.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });

        mOpenPlaylist.setOnClickListener(this);
        mSend.setOnClickListener(this);

        // A TextSwitcher builds its two child views through this factory, so the factory must be
        // set before the first setText call.
        mTitleSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                return getTitleView();
            }
        });

        mArtistSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                return getArtistView();
            }
        });

        // On return from the full player, the player-started flag is cleared. Send stays disabled
        // only if it was already clicked and the list has not changed since. Otherwise, a pending
        // send click keeps the button disabled.
        if (MultiScreenController.getInstance().isPlayerStarted()) {
            MultiScreenController.getInstance().setPartymodePlayerStarted(false);
            if (MultiScreenController.getInstance().isSendToTvClicked() && !MultiScreenController.getInstance().isListModified()) {
                disableSend();
            } else {
                enableSend();
            }
        } else if (MultiScreenController.getInstance().isSendToTvClicked()) {
            disableSend();
        }

        return view;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshMiniPlayer();
    }

    /**
     * Looks up the art in three places, in this order: the memory cache by album id, then Picasso
     * loading the album's art file resized to WIDTH x HEIGHT, then the default music drawable. The
     * item's media must be a Music.
     */
    private void loadMusicImage(final ListItem item, final boolean animation) {
        final ImageView imageView = new ImageView(mActivity);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        Music music = (Music) item.getMedia();
        String albumId = music.getAlbumId();
        Album album = mAlbumsMap.get(albumId);

        final Bitmap bitmap = MediaUtils.getBitmapFromMemoryCache(albumId);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else if (album != null && album.getArt() != null && !album.getArt().isEmpty()) {
            Picasso.with(mActivity).load(new File(album.getArt()))
                    .placeholder(MUSIC)
                    .resize(WIDTH, HEIGHT)
                    .centerCrop()
                    .into(imageView);
        } else {
            imageView.setImageDrawable(MUSIC);
        }
        setViewFlipper(imageView, mList.indexOf(item), animation);
    }

    /**
     * The flipper holds two children: slot 0 is a blank or the previous image, slot 1 is the new
     * image. Showing child 1 plays the animation. In the animated case with children [A, B],
     * removeViewAt(0) leaves [B], adding C gives [B, C], and the flipper slides from B to C. The
     * non-animated case rebuilds [blank, new] from scratch.
     */
    private void setViewFlipper(final ImageView imageView, final int index, final boolean animation) {
        if (animation) {
            mViewFlipper.setInAnimation(mActivity, R.anim.mp_img_trans_in);
            mViewFlipper.setOutAnimation(mActivity, R.anim.mp_img_trans_out);
            if (mViewFlipper.getChildCount() == 0) {
                mViewFlipper.addView(new ImageView(mActivity), 0);
                mViewFlipper.addView(imageView, 1);
            } else {
                mViewFlipper.removeViewAt(0);
                mViewFlipper.addView(imageView, 1);
            }
        } else {
            mViewFlipper.setInAnimation(mActivity, R.anim.mp_img_fade_in);
            mViewFlipper.setOutAnimation(mActivity, R.anim.mp_img_fade_out);
            mViewFlipper.removeAllViews();
            mViewFlipper.addView(new ImageView(mActivity), 0);
            mViewFlipper.addView(imageView, 1);
        }
        mViewFlipper.setDisplayedChild(1);
    }

    /**
     * Slide animations are used when an item is added and fades otherwise. setText swaps to the
     * switcher's other child, so the chosen out/in pair runs on each change.
     */
    private void setTextSwitcher(final ListItem item, final boolean animation) {
        if (animation) {
            mTitleSwitcher.setInAnimation(mActivity, R.anim.mp_txt_title_trans_in);
            mTitleSwitcher.setOutAnimation(mActivity, R.anim.mp_txt_title_trans_out);
            mArtistSwitcher.setInAnimation(mActivity, R.anim.mp_txt_size_trans_in);
            mArtistSwitcher.setOutAnimation(mActivity, R.anim.mp_txt_size_trans_out);
        } else {
            mTitleSwitcher.setInAnimation(mActivity, R.anim.mp_txt_title_fade_in);
            mTitleSwitcher.setOutAnimation(mActivity, R.anim.mp_txt_title_fade_out);
            mArtistSwitcher.setInAnimation(mActivity, R.anim.mp_txt_size_fade_in);
            mArtistSwitcher.setOutAnimation(mActivity, R.anim.mp_txt_size_fade_out);
        }
        mTitleSwitcher.setText(((Music) item.getMedia()).getTitle());
        mArtistSwitcher.setText(((Music) item.getMedia()).getArtist());
    }

    /**
     * Builds a single-line text view that ends with an ellipsis. Its size is given in pixels
     * because TEXT_VIEW_TITLE_SIZE comes from a dimension resource.
     */
    private TextView getTitleView() {
        TextView textView = new TextViewLight(mActivity);
        textView.setAlpha(TEXT_VIEW_TITLE_ALPHA);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setMaxLines(TEXT_VIEW_MAX_LINE);
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_VIEW_TITLE_SIZE);
        return textView;
    }

    /**
     * Same as getTitleView, but with the artist alpha and size.
     */
    private TextView getArtistView() {
        TextView textView = new TextViewLight(mActivity);
        textView.setAlpha(TEXT_VIEW_ARTIST_ALPHA);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setMaxLines(TEXT_VIEW_MAX_LINE);
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_VIEW_ARTIST_SIZE);
        return textView;
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.open_playlist:
                startPartyModePlayListActivity();
                break;
            case R.id.fl_send:
                perfromSend();
                break;
            default:
                break;
        }
    }

    /**
     * An empty queue only shows a toast. Otherwise it logs the item count (five items give
     * "mc=5"), disables the button and sets the send-clicked flag before sending, so further taps
     * are ignored until something re-enables the button.
     */
    private void perfromSend() {
        if (!mList.isEmpty()) {
            StringBuffer temp = new StringBuffer();
            temp.append("mc=" + mList.size());
            kpiService.sendLog(SmartViewConstants.KPI_EVENT.EVENT_SEND_LIST.id, SmartViewConstants.KPI_EVENT.EVENT_SEND_LIST.name, temp.toString());
            disableSend();
            MultiScreenController.getInstance().setSendToTvClicked(true);
            performSendButtonClick();
        } else {
            Toast.makeText(mActivity, mActivity.getResources().getString(R.string.MAPP_SID_SELECT_MUSIC_TO_ADD_TO_THE_PLAYLIST), Toast.LENGTH_SHORT).show();
        }
    }

    private void enableSend() {
        mSend.setEnabled(true);
        if (CompatibilityUtils.isPhone()) {
            tvSend.setTextColor(mActivity.getResources().getColorStateList(R.color.party_mode_send_txt_selector));
            mSend.setBackgroundResource(R.drawable.party_mode_send_button_selector);
        } else {
            mSend.setAlpha(1f);
        }
    }

    private void disableSend() {
        mSend.setEnabled(false);
        if (CompatibilityUtils.isPhone()) {
            tvSend.setTextColor(mActivity.getResources().getColor(R.color.COLOR_66666666));
            mSend.setBackgroundResource(R.drawable.sv_cm_mp_btn_send_d);
        } else {
            mSend.setAlpha(0.4f);
        }
    }

    /**
     * Runs the status check on a background task when not connected. When connected, it brings
     * party mode to the foreground on a separate thread and sends the local items from the calling
     * thread.
     */
    public void performSendButtonClick() {
        // Not connected yet: check in the background whether the TV widget is running.
        if (!MultiScreenController.getInstance().isConnected()) {
            AsyncTaskRunner runner = new AsyncTaskRunner();
            runner.execute();
        } else {
            // Already connected to TV: bring party mode to the foreground and send the list.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    MultiScreenController.getInstance().bringPartyModeToForeground();
                }
            }).start();
            MultiScreenController.getInstance().sendList(MultiScreenController.getInstance().getPartyModeListManager().getLocalItems());
        }
    }

    /**
     * doInBackground asks for the widget status off the main thread. It connects only when the
     * status equals "true" and otherwise posts the launch dialog. No onPostExecute is defined, so
     * the returned status is not used.
     */
    private class AsyncTaskRunner extends AsyncTask<Object, Object, Object> {

        private final String TV_WIDGET_RUNNING_TRUE = "true";

        @Override
        protected String doInBackground(Object... params) {
            String isWidgetOnTVrunning = MultiScreenController.getInstance().getWidgetStatus();
            if (isWidgetOnTVrunning.equals(TV_WIDGET_RUNNING_TRUE)) {
                connectAndSendQueueItemsToTV(true);
            } else {
                showLaunchDialog();
            }
            return isWidgetOnTVrunning;
        }
    }

    /**
     * Can be called from the background task or from the dialog's OK button, so the progress
     * dialog is posted to the UI thread. The timeout is posted before the connection starts, so a
     * slow callback still meets it.
     */
    void connectAndSendQueueItemsToTV(boolean isTVWidgetLaunched) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProgressDialog();
            }
        });

        mHandler.postDelayed(progressBarRunnable, LAUNCH_PARTY_MODE_TIMEOUT);

        MultiScreenController.getInstance().setConnectingApp(true);
        MultiScreenController.getInstance().connectToTVPartyWidget(new PartyModeLaunchRequestCallback() {

            @Override
            public void onSuccess(Object success) {
                mHandler.removeCallbacks(progressBarRunnable);
                dismissProgressDialog();
                // Device info is sent before the list on a successful connection.
                MultiScreenController.getInstance().sendDeviceInfo();
                MultiScreenController.getInstance().sendList(MultiScreenController.getInstance().getPartyModeListManager().getLocalItems());
            }

            @Override
            public void onError(Object error) {
                mHandler.removeCallbacks(progressBarRunnable);
                dismissProgressDialog();
                showErrorDialog();
            }
        });
    }

    private KpiService kpiService;

    /**
     * Not cancelable, so only dismissProgressDialog closes it. Each call makes a new dialog and
     * overwrites the reference.
     */
    private void showProgressDialog() {
        progressDialog = new ProgressDialog(mActivity);
        progressDialog.setCancelable(false);
        String messageProgress = mActivity.getResources().getString(R.string.COM_TV_SID_WAIT_MESSAGE);
        progressDialog.setMessage(messageProgress);
        progressDialog.show();
    }

    /**
     * Called from the background task. The finishing check is made on that thread, and the dialog
     * is then built and shown on the UI thread.
     */
    private void showLaunchDialog() {
        if (!mActivity.isFinishing()) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MessageDialog launchPartyWidgetDialog = new MessageDialog();
                    launchPartyWidgetDialog.message(R.string.MAPP_SID_PARTY_MODE_MUST_TURNED_FEATURE_TV);
                    launchPartyWidgetDialog.positiveButton(R.string.COM_SID_OK);
                    launchPartyWidgetDialog.negativeButton(R.string.COM_SID_CANCEL);

                    CachedDialogListeners cachedDialoglistener = (CachedDialogListeners) mActivity.getSystemService("com.samsung.companion.COMPANION_CACHED_DIALOG_LISTENERS");
                    cachedDialoglistener.putListener(PARTY_LAUNCH_WIDGET_DLG_TAG, dialogListener);

                    launchPartyWidgetDialog.show(mActivity.getFragmentManager(), PARTY_LAUNCH_WIDGET_DLG_TAG);
                }
            });
        }
        
    }

    /**
     * Does nothing if no dialog was ever created or the dialog is already closed.
     */
    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Sets the player-started flag that onCreateView reads when this screen comes back. Phones and
     * tablets open different activity classes, each with request code 100.
     */
    private void startPartyModePlayListActivity() {
        if (!mList.isEmpty()) {
            MultiScreenController.getInstance().setPartymodePlayerStarted(true);
            Intent intent = new Intent(mActivity, CompatibilityUtils.isPhone() ? PartyModePlayerPhone.class : PartyModePlayerTablet.class);
            mActivity.startActivityForResult(intent, PLAYLIST_LAUNCH_REQUEST_CODE);
            mActivity.overridePendingTransition(R.anim.activity_slide_up, R.anim.activity_empty_anim);
        } else {
            Toast.makeText(mActivity, mActivity.getResources().getString(R.string.MAPP_SID_SELECT_MUSIC_TO_ADD_TO_THE_PLAYLIST), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Empty state: clears the image and text, hides the playlist area and the count, and hides the
     * send button while keeping its space.
     */
    public void resetContent() {
        mViewFlipper.removeAllViews();
        mTitleSwitcher.setText("");
        mArtistSwitcher.setText("");

        mOpenPlaylist.setVisibility(View.GONE);

        mCount.setVisibility(View.GONE);

        mSend.setVisibility(View.INVISIBLE);
        mNoContent.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the last queue item with the slide animation. The queue must not be empty, or get(size
     * - 1) throws.
     */
    public void addItem() {
        mNoContent.setVisibility(View.GONE);
        mOpenPlaylist.setVisibility(View.VISIBLE);
        showCount(COUNT_DISPLAY_TIME);
        setContent(mList.get(mList.size() - 1), true);
    }

    /**
     * Shows the first item without animation. The queue must not be empty.
     */
    public void addAllItems() {
        mNoContent.setVisibility(View.GONE);
        mOpenPlaylist.setVisibility(View.VISIBLE);
        showCount(COUNT_DISPLAY_TIME);
        setContent(mList.get(0), false);
    }

    /**
     * An empty queue falls back to resetContent. Otherwise it briefly shows the new count and the
     * last item.
     */
    public void removeItem() {
        if (!mList.isEmpty()) {
            mNoContent.setVisibility(View.GONE);
            mOpenPlaylist.setVisibility(View.VISIBLE);
            showCount(COUNT_DISPLAY_TIME);
            setContent(mList.get(mList.size() - 1), false);
        } else {
            resetContent();
        }
    }

    /**
     * Unlike the add and remove methods, this shows the send button at once instead of showing the
     * count first.
     */
    public void refreshMiniPlayer() {
        if (!mList.isEmpty()) {
            mNoContent.setVisibility(View.GONE);
            mOpenPlaylist.setVisibility(View.VISIBLE);
            mSend.setVisibility(View.VISIBLE);
            setContent(mList.get(0), false);
        } else {
            resetContent();
        }
    }

    private void setContent(final ListItem item, final boolean animation) {
        setTextSwitcher(item, animation);
        loadMusicImage(item, animation);
    }

    /**
     * Removing the pending runnable first restarts the window rather than stacking runs. For
     * example, two calls 300 ms apart keep the count up until 800 ms after the first call.
     */
    private void showCount(long duration) {
        mHandler.removeCallbacks(runnable);
        mCount.setVisibility(View.VISIBLE);
        mSend.setVisibility(View.INVISIBLE);
        mCount.setText(String.valueOf(mList.size()));
        mHandler.postDelayed(runnable, duration);
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            showSendButton();
        }
    };

    /**
     * After the count, the display returns to the first item, so an item just shown by addItem or
     * removeItem is replaced by mList.get(0). Send is enabled again here even if a send click had
     * disabled it.
     */
    private void showSendButton() {
        mCount.setVisibility(View.GONE);
        if (!mList.isEmpty()) {
            setContent(mList.get(0), false);
            mSend.setVisibility(View.VISIBLE);
            if (!mSend.isEnabled()) {
                enableSend();
            }
        }
    }

    /**
     * Resets the send state on the calling thread, which may be the handler's thread or a
     * connection callback's thread. Only the dialog itself is posted to the UI thread, and only
     * while the activity is not finishing.
     */
    private void showErrorDialog() {
        enableSend();
        MultiScreenController.getInstance().setSendToTvClicked(false);
        if (!mActivity.isFinishing()) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MessageDialog errorInConnectingPartyWidgetDialog = new MessageDialog();
                    errorInConnectingPartyWidgetDialog.message(R.string.MAPP_SID_UNABLE_SEND_TV_TRY);
                    errorInConnectingPartyWidgetDialog.positiveButton(R.string.COM_SID_OK);
                    errorInConnectingPartyWidgetDialog.show(mActivity.getFragmentManager(), PARTY_LAUNCH_FAILED_WIDGET_DLG_TAG);
                }
            });
        }
       
    }
}
