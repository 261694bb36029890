/*
 * Plays media items on the device through a PlayerInterface from PVPCSPlayer, and reports status,
 * volume, video size and errors through mutableState() and stateChanged(). setCurrentMediaItem
 * resets the player and passes it a Bundle for asynchronous preparation. play() records the wish
 * to play in mDesiredStatus; the prepared listener, or play() itself once prepared, starts the
 * player and applies any pending seek held in mDesiredPosition. Player callbacks, a play-start
 * monitor thread and a download thread all update the same fields. Resources are picked by a
 * static, score-sorted rule list, and volume percentages are mapped onto the music stream's steps.
 */
package com.pv.twonky.localrenderer.android;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.pv.pvpcsplayer.PVPCSPlayer;
import com.pv.pvpcsplayer.PlayerInterface;
import com.pv.twonky.localrenderer.LocalRenderer;
import com.pv.twonky.localrenderer.LocalRendererState;
import com.pv.twonky.localrenderer.PremiumResourceSelectionListener;
import com.pv.twonky.mediacontrol.Bookmark;
import com.pv.twonky.mediacontrol.MediaControl;
import com.pv.twonky.mediacontrol.MediaControlResult;
import com.pv.twonky.mediacontrol.MediaType;
import com.pv.twonky.mediacontrol.RendererErrorStatus;
import com.pv.twonky.mediacontrol.RendererStatus;
import com.pv.twonky.mediacontrol.ServerContext;
import com.pv.twonky.metadata.MediaItemMetadata;
import com.pv.twonky.metadata.MediaObjectMetadata;
import com.pv.twonky.metadata.MediaResource;
import com.pv.twonky.utils.PlatformUtils;
import com.pv.util.FileUtils;
import com.pv.util.Log;
import com.pv.util.TextUtils;
import com.pv.util.ThreadUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Registers itself as the surface callback so that it can re-prepare playback when the video
 * surface is destroyed and later recreated.
 */
class PCSRenderer extends LocalRenderer implements SurfaceHolder.Callback {

    /**
     * Bundle keys used by processCurrentMediaItem to pass the resource's protocol info and its res
     * attribute string to the player.
     */
    private static final String Upnp_ProtocolInfo_String = "PlayerSettingKey.UpnpProtocol_String";
    private static final String Upnp_ResInfo_String = "PlayerSettingKey.UpnpRes_String";

    private static final String TAG = "PCSRenderer";

    /**
     * Scores given by the rule sets. A resource that matches no rule gets
     * RESOURCE_NO_RULE_FOUND_SCORE (2), so a resource matching only the RESOURCE_MIN_SCORE rule
     * (1) ranks below an unmatched one.
     */
    private static final int RESOURCE_MAX_SCORE = 100;
    private static final int RESOURCE_HIGH_SCORE = 75;
    private static final int RESOURCE_MEDIUM_SCORE = 50;
    private static final int RESOURCE_LOW_SCORE = 25;
    private static final int RESOURCE_NO_RULE_FOUND_SCORE = 2;
    private static final int RESOURCE_MIN_SCORE = 1;
    private static final int RESOURCE_INITIAL_SCORE = 0;

    private PlayerInterface mPlayer = null;
    private SurfaceHolder mSurface = null;
    /**
     * What the caller last asked for, as opposed to what the player is doing. onPrepared starts
     * the player only when this is PLAYING, so a pause or stop issued during preparation stops the
     * start.
     */
    private RendererStatus mDesiredStatus = RendererStatus.STOPPED;
    private String mProtocol = "";
    /**
     * A pending seek in milliseconds that play() or onPrepared applies right after start(). A
     * value of 0 means no seek is pending, so each use resets it to 0.
     */
    private int mDesiredPosition;
    private String mRes = "";
    
    private int mVideoWidth = 0;
    private int mVideoHeight = 0;
    /**
     * Sample aspect ratio reported by the size-changed listener. While either value is 0, their
     * product is 0 and the pixel size is used as the display size without correction.
     */
    private int mSARVideoWidth = 0;
    private int mSARVideoHeight = 0;
    private AudioManager mAudioMgr;
    /**
     * Step count of the music stream. The constructor drops mAudioMgr when this is 0 or less, so
     * every later division by it runs with a positive value.
     */
    private int mMaxVolume;
    private boolean mPrepared;
    /**
     * Error status carried into notifyChanged calls. onError sets it, publishes it once, and then
     * puts it back to OK.
     */
    private RendererErrorStatus mLDMRErrorStatus = RendererErrorStatus.OK;
    private static final int TIME_WAIT_FOR_SEEK_TO_COMPLETE = 2 * 1000; // milliseconds

    /**
     * Built once when the class loads and sorted by descending score, so calculateScoreForResource
     * can return the first match as the best score.
     */
    private static final List<RuleSet> mRuleSets = new ArrayList<RuleSet>();

    static {
        // When the device is on the denylist, the two 1080i rules are never added, and such
        // resources fall through to the no-rule score.
        boolean deviceSupports1080i = deviceSupports1080i();
        mRuleSets.add(new RuleSet(RESOURCE_MAX_SCORE,
                new String[] { "DLNA.ORG_CI=1", "SONY.COM_PN=", "720P30_AAC_" }, new String[0]));
        mRuleSets.add(new RuleSet(RESOURCE_MAX_SCORE, new String[] { "DLNA.ORG_CI=1",
                "SONY.COM_PN=", "720p_30_AAC_" }, new String[0]));
        mRuleSets
                .add(new RuleSet(RESOURCE_MAX_SCORE, new String[] { "SONY.COM_PN=DTCP_AVC_TS_SD_30_JP_AAC_T" },
                new String[] { "quality=mobile" }));

        mRuleSets.add(new RuleSet(RESOURCE_MAX_SCORE, new String[] { "DTCP_AVC_TS_MP_HD_AAC_LTP_T" },
                new String[0]));
        if (deviceSupports1080i) {
            mRuleSets.add(new RuleSet(RESOURCE_HIGH_SCORE,
                    new String[] { "DLNA.ORG_PN=DTCP_AVC_TS_JP_AAC_T" }, new String[] { "quality=x3" }));
            mRuleSets.add(new RuleSet(RESOURCE_MEDIUM_SCORE,
                    new String[] { "DLNA.ORG_PN=DTCP_AVC_TS_JP_AAC_T" }, new String[0]));
        }
        mRuleSets.add(new RuleSet(RESOURCE_LOW_SCORE,
                new String[] { "DTV_MVP_PN=DTCP_AVC_TS_DTV_SD_AAC_T" }, new String[0]));
        mRuleSets.add(new RuleSet(RESOURCE_MIN_SCORE, new String[] { "_AC3_T" }, new String[0]));
        // Collections.sort is stable, so rules with equal scores, such as the four MAX rules, keep
        // the order in which they were added.
        Collections.sort(mRuleSets);
    }

    /**
     * Collects what the renderer can play (audio and/or screen resources with their protocol
     * strings), creates the player for the current activity, and wires all its listeners before
     * anything can trigger preparation.
     */
    PCSRenderer(boolean supportAudio, boolean supportsVideo, Context context, SurfaceHolder holder) {
        super(context, "");
        mSurface = holder;
        mAudioMgr = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        if (mAudioMgr != null) {
            mMaxVolume = mAudioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // A stream with no volume steps is treated as having no audio manager, so the volume
            // calls return FAILED and refreshVolume does nothing.
            if (mMaxVolume <= 0) {
                mAudioMgr = null;
            }
        }
        boolean mDTCPSupported = PlatformUtils.instance().packageHasDtcp();
        if (mDTCPSupported) {
            Log.d(TAG, "DTCP Rendering Supported");
        } else {
            Log.d(TAG, "DTCP Rendering NOT Supported!!");
        }
        if (supportAudio) {
            resources().add(LocalRenderer.Resource.AUDIO);
            protocols().add("http-get:*:audio/mp4:*");
            protocols().add("http-get:*:audio/mpeg:*");
            protocols().add("http-get:*:audio/x-mpegurl:*");
        }
        if (supportsVideo) {
            resources().add(LocalRenderer.Resource.SCREEN);
            protocols().add("http-get:*:video/mpeg4:*");
            protocols().add("http-get:*:video/3gpp:*");
            protocols().add("http-get:*:video/MP2T:*");
            // Protocols for protected content are advertised only when the package reports DTCP
            // support.
            if (mDTCPSupported) {
                protocols()
                        .add("http-get:*:application/x-dtcp1;CONTENTFORMAT=video/vnd.dlna.mpeg-tts" +
                                ":DLNA.ORG_PN=DTCP_AVC_TS_MP_HD_AAC_LTP_T");
                protocols()
                        .add("http-get:*:application/x-dtcp1;CONTENTFORMAT=video/vnd.dlna.mpeg-tts" +
                                ":SONY.COM_PN=DTCP_AVC_TS_BP_720p_30_AAC_T");
                protocols()
                        .add("http-get:*:application/x-dtcp1;CONTENTFORMAT=video/vnd.dlna.mpeg-tts" +
                                ":SONY.COM_PN=DTCP_AVC_TS_SD_30_JP_AAC_T");
                protocols().add(
                        "http-get:*:application/x-dtcp1;CONTENTFORMAT=video/vnd.dlna.mpeg-tts:*");
                protocols().add("http-get:*:application/x-dtcp1;CONTENTFORMAT=video/mpeg:*");
                protocols().add("http-get:*:application/x-dtcp1;CONTENTFORMAT=video/mp4:*");
            }
            protocols().add("http-get:*:video/mp4:DLNA.ORG_PN=AVC_MP4_BL_CIF15_AAC_520");
            protocols().add("http-get:*:video/vnd.dlna.mpeg-tts:DLNA.ORG_PN=AVC_TS_MP_HD_AAC_LTP_T");
            protocols().add("http-get:*:video/vnd.dlna.mpeg-tts:*");
            protocols().add("http-get:*:video/mpeg:*");
            protocols().add("http-get:*:video/mp4:*");
            protocols().add("http-get:*:application/x-mpegURL:*");
            protocols().add("http-get:*:text/xml:*");
            protocols().add("http-get:*:application/vnd.apple.mpegurl:*");
        }
        Activity activity = (Activity) getActivity();
        mPlayer = PVPCSPlayer.CreatePlayer(context, activity);

        mPlayer.setOnPreparedListener(mPreparedListener);
        mPlayer.setOnVideoSizeChangedListener(mSizeChangedListener);
        mPlayer.setOnCompletionListener(mCompletionListener);
        mPlayer.setOnErrorListener(mErrorListener);
        mPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
        mPlayer.setOnInfoListener(mOnInfoListener);
        mPlayer.setOnSeekCompleteListener(mOnSeekCompleteListener);
        // Before Honeycomb a SurfaceHolder must be of push-buffer type for video playback, so the
        // type is set only on those API levels.
        if (holder != null) {
            holder.addCallback(this);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            }
        }

        // initialize volume setting
        refreshVolume();
    }

    int getVideoHeight() {
        return mVideoHeight;
    }

    int getVideoWidth() {
        return mVideoWidth;
    }

    /**
     * Swaps in a new surface, or clears it when view is null. The display is handed to the player
     * under the renderer's lock, the same lock surfaceCreated holds while it sets the display.
     */
    void setSurface(SurfaceView view) {
        Log.d(TAG, "setSurface()");
        mSurface = null;
        SurfaceHolder holder = null;
        if (view != null) holder = view.getHolder();
        if (holder != null) {
            holder.addCallback(this);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            }
            mSurface = holder;
        }
        if (mPlayer != null) {
            synchronized (PCSRenderer.this){
                mPlayer.setDisplay(mSurface);
            }
        }
    }

    @Override
    public void setActivity(Object activity) {
        Log.d(TAG, "setActivity()");
        super.setActivity(activity);
        PVPCSPlayer.setPlayerActivity((Activity)activity);
    }

    public void setProtocol(String protocol) {
        mProtocol = protocol;
    }

    public void setRes(String res) {
        mRes = res;
    }

    // SurfaceHolder.Callback methods
    @Override
    public synchronized void surfaceCreated(SurfaceHolder holder) {
        Log.d(TAG, "surface created");
        if (!mPrepared) {
            setCurrentMediaItem(mutableState().getCurrentItem());
        }

        if (mPlayer != null) {
            mPlayer.setDisplay(holder);
            mSurface = holder;
            // Wakes any threads waiting on this renderer's monitor now that a display is attached.
            notifyAll();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d(TAG, "surface changed");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Before the surface goes away, an active item is paused and its position saved in
        // mDesiredPosition, and the player is reset. When the surface returns, surfaceCreated
        // re-prepares the item, and the next play() resumes from the saved position.
        Log.d(TAG, "surface destroyed");
        if (isPlaying() || isPaused()) {
            setPaused(true);
            if (mPlayer != null) {
                mDesiredPosition = mPlayer.getCurrentPosition();
                mPlayer.reset();
                mPrepared = false;
            }
        }
        // Only the surface this renderer holds is forgotten; a callback for some other holder
        // leaves mSurface alone.
        if (holder.equals(mSurface)) {
            mSurface = null;
        }
        if (mPlayer != null) {
            mPlayer.setDisplay((SurfaceHolder) null);
        }
    }

    @Override
    public synchronized void onDestroyed() {
        if (mPlayer != null) {
            mPlayer.reset();
            mPlayer = null;
        }
        // Delete the temp file of a downloaded item once the player is released
        File f = new File(getTempFile(".mid"));
        if (f.exists() && !f.delete()) {
            Log.v(TAG, "File delete failed");
        }
    }

    /**
     * Select the preferred media resource from the meta data according to the rules
     * @param mediaObjectMetaData the media objects meta data
     * @return the preferred resource for rendering
     */
    @Override
    protected MediaResource selectPreferredMediaResource(MediaObjectMetadata mediaObjectMetaData) {
        // Only resources with the item's own media type are candidates. A registered listener gets
        // the first choice, and scoring is used only when it returns null. With no candidates, the
        // result is null.
        MediaResource preferredResource = null;
        if (mediaObjectMetaData != null) {
            MediaType mediaType = mediaObjectMetaData.getMediaType();
            List<MediaResource> resources = new ArrayList<MediaResource>();
            for (MediaResource res : mediaObjectMetaData.getResources().values()) {
                if (mediaType == res.getMediaType()) {
                    resources.add(res);
                }
            }
            PremiumResourceSelectionListener listener = getResourceSelectionListener();
            if (listener != null) {
                preferredResource = listener.onSelectResource(resources);
            }
            if (preferredResource == null) {
                // Keeps the first resource with the strictly highest score and stops early at MAX.
                // For example, scores 50, 75, 75 pick the second resource, and a 100 ends the loop
                // at once.
                int highestScore = 0;
                for (MediaResource resource : resources) {
                    int resourceScore = calculateScoreForResource(resource);
                    if (resourceScore > highestScore) {
                        highestScore = resourceScore;
                        preferredResource = resource;
                    }
                    if (highestScore >= RESOURCE_MAX_SCORE) {
                        break;
                    }
                }
                // A best score of exactly 2 means no candidate matched any rule. The item's direct
                // media item is then used instead, if it has one.
                if (highestScore == RESOURCE_NO_RULE_FOUND_SCORE) {
                    if (mediaObjectMetaData.getDirectMediaItem() != null) {
                        preferredResource = mediaObjectMetaData.getDirectMediaItem();
                    }
                }
            }
        }
        return preferredResource;
    }

    /**
     * Walks the rules from highest to lowest score, so the first rule that matches gives the
     * resource's score.
     */
    private int calculateScoreForResource(MediaResource resource) {
        for (RuleSet rules : mRuleSets) {
            if (rules.match(resource)) {
                return rules.getScore();
            }
        }
        return RESOURCE_NO_RULE_FOUND_SCORE;
    }

    /**
     * Compares by equals against the current item, and is false for null.
     */
    private boolean isSameItem(@Nullable MediaResource item) {
        return item != null && item.equals(mutableState().getCurrentItem());
    }

    @Override
    public synchronized MediaControlResult setCurrentMediaItem(MediaResource item) {
        if (!MediaControl.isActivationEnabled()){
            return MediaControlResult.FAILED;
        }
        Log.d(TAG, "setCurrentMediaItem(" + item + ")");

        if (mPlayer == null) {
            Log.e(TAG, "mPlayer is null");
            return MediaControlResult.FAILED;
        }

        // A saved resume position belongs to one item only, so switching items clears it while
        // re-setting the same item keeps it.
        if (!isSameItem(item)) {
            // if new media item reset last position
            mDesiredPosition = 0;
        }
        mutableState().setCurrentItem(item);
        if(item != null) {
            if(item.isDtcpResource() && PlatformUtils.instance().packageHasDtcp()) {
                // For protected content, the activation URL is fetched first; the result is only
                // logged, and preparation continues either way.
                MediaControlResult rc = MediaControl.fetchDTCPActivationURL();
                Log.v(TAG, "setNextMediaItem check activation URL, rc = " + rc);
            }
            // Thread rendering for Downloadable content
            String extension = item.getMediaObjectMetadata().get(MediaItemMetadata.EXTENSION);
            // Items with a "kar" extension are downloaded to a local file on a background thread.
            // SUCCESS here means only that the download has begun; playback is set up later.
            if(extension != null && extension.equalsIgnoreCase("kar")) {
                processDownloadable(item, extension);
                return MediaControlResult.SUCCESS;
            }
        }
        return processCurrentMediaItem(item, item != null? item.getUrl(): null);
    }

    // Object used to synchronize seek()
    private final Object mSeekCompletedLock = new Object();
    private final PlayerInterface.OnSeekCompleteListener mOnSeekCompleteListener = new PlayerInterface.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(PlayerInterface mp) {
            synchronized (mSeekCompletedLock){
                mSeekCompletedLock.notifyAll();
            }
        }
    };

    @Override
    public MediaControlResult seekMillis(long newPositionMs) {
        MediaControlResult mediaControlResult = MediaControlResult.SUCCESS;
        try {
            // save the new position in case the player is not prepared yet
            mDesiredPosition = (int) newPositionMs;
            // The seek is issued while holding the lock, so a completion that fires right away
            // cannot notify before this thread is waiting.
            synchronized (mSeekCompletedLock) {
                if (mPrepared) {
                    Log.d(TAG, "mPlayer.seekTo(" + newPositionMs + ")");
                    mPlayer.seekto((int) newPositionMs);
                    // The seek has been handed to the player, so it is no longer pending for
                    // play() or onPrepared to apply.
                    mDesiredPosition = 0;
                }
                try {
                    Log.d(TAG, "mPlayer.seekTo(" + newPositionMs +
                            ") waiting for seek to finish");
                    mSeekCompletedLock.wait(TIME_WAIT_FOR_SEEK_TO_COMPLETE);
                } catch (InterruptedException e) {
                    Log.v(TAG, "wait interrupted", e);
                }
            }
            Log.d(TAG, "mPlayer.seekTo(" + newPositionMs + ") seek complete");
        } catch (Exception e) {
            Log.e(TAG, "error seeking", e);
            mDesiredPosition = 0;
            mediaControlResult = MediaControlResult.FAILED;
        }
        return mediaControlResult;
    }

    @Override
    public long getPositionMillis() {
        // Reports 0 until preparation has finished, because the player has no valid position
        // before then.
        return mPrepared && mPlayer != null ? mPlayer.getCurrentPosition() : 0;
    }

    protected void updateAvailableActions() {
        mutableState().updateAvailableActions(true, false);
    }

    @Override
    public LocalRendererState getState() {
        // The stream volume can change outside this renderer, so each state read first syncs
        // volume and mute from the audio manager.
        refreshVolume();
        return super.getState();
    }

    @Override
    public MediaControlResult setMuted(boolean muted) {
        if (mAudioMgr == null) {
            return MediaControlResult.FAILED;
        }
        if (isActuallyMuted() == muted) {
            refreshVolume();
        } else {
            setVolume(muted, getRealVolume());
        }
        return MediaControlResult.SUCCESS;
    }

    @Override
    public MediaControlResult setVolume(int newVolumePercent) {
        // Out-of-range requests are clamped first; for example, 150 becomes 100 and -5 becomes 0.
        if (newVolumePercent < 0) {
            newVolumePercent = 0;
        } else if (newVolumePercent > 100) {
            newVolumePercent = 100;
        }
        if (mAudioMgr == null) {
            return MediaControlResult.FAILED;
        }
        setVolume(false, newVolumePercent);
        return MediaControlResult.SUCCESS;
    }

    /**
     * Converts the stream level to a percentage, for example level 7 of 15 gives round(46.67) =
     * 47. When the stream is at 0, the last stored percentage is returned instead, so unmuting
     * knows what level to go back to.
     */
    private int getRealVolume() {
        int volume = Math.round(100.0f * mAudioMgr.getStreamVolume(AudioManager.STREAM_MUSIC) / mMaxVolume);
        if (volume <= 0) {
            volume = mutableState().getVolume();
        }
        return volume;
    }

    private boolean isActuallyMuted() {
        return mAudioMgr.getStreamVolume(AudioManager.STREAM_MUSIC) == 0;
    }

    /**
     * Sets the stream to the level nearest newVolumePercent, or to 0 when muting, and reports the
     * percentage that level actually represents.
     */
    private void setVolume(boolean newMute, int newVolumePercent) {
        int finalVolume;
        if (mMaxVolume < 50) {
            // few steps only, so map it to that number
            float volumeStepPercentage = 100.0f / mMaxVolume;
            int actualVolPercent = getRealVolume();
            int actualVolAbsolute = Math.round(mMaxVolume * actualVolPercent / 100.0f);
            int stepsChange = Math.round((newVolumePercent - actualVolPercent) / volumeStepPercentage);
            finalVolume = actualVolAbsolute + stepsChange;
        } else {
            // ends up being close to a linear change of volume in the UI, just rounded to nearest step
            finalVolume = (mMaxVolume * newVolumePercent + 99) / 100;
        }
        int finalPercentage = Math.round(finalVolume * 100.0f / mMaxVolume);
        mAudioMgr.setStreamVolume(
                AudioManager.STREAM_MUSIC, newMute ? 0 : finalVolume, 0);
        notifyVolume(newMute, finalPercentage);
    }

    private void refreshVolume() {
        if (mAudioMgr == null) {
            return;
        }
        notifyVolume(isActuallyMuted(), getRealVolume());
    }

    /**
     * Fires stateChanged only when the volume or the mute flag really changed, so repeated
     * refreshes from getState stay silent.
     */
    private void notifyVolume(boolean muted, int volume) {
        MutableState state = mutableState();
        if (volume != state.getVolume() || muted != state.isMuted()) {
            mutableState().setVolume(volume);
            mutableState().setMuted(muted);
            stateChanged();
        }
    }

    @Override
    public MediaControlResult setNextMediaItem(MediaResource item) {
        if (!MediaControl.isActivationEnabled()){
            return MediaControlResult.FAILED;
        }
        // Listeners hear of any different next item (or none); setting the same item again is not
        // announced.
        boolean notify = item != mutableState().getNextItem();
        mutableState().setNextItem(item);
        if (notify) {
            stateChanged();
        }
        return MediaControlResult.SUCCESS;
    }

    /**
     * Render the current media item
     * @return the result of starting playback
     */
    @Override
    public MediaControlResult play() {
        if (!MediaControl.isActivationEnabled()){
            return MediaControlResult.FAILED;
        }

        MediaControlResult result;
        try	{
            if (mutableState().getCurrentItem() == null) {
                Log.e(TAG, "no current item");
                result = MediaControlResult.INVALID_PARAM;
            } else if (mPlayer == null) {
                Log.e(TAG, "mPlayer is null");
                result = MediaControlResult.FAILED;
            } else{
                result = MediaControlResult.SUCCESS;
                mDesiredStatus = RendererStatus.PLAYING;
                RendererStatus status = RendererStatus.TRANSITIONING;
                notifyChanged(status, false, mLDMRErrorStatus);
                if (mPrepared) {
                    Log.d(TAG, "mPlayer.start()");
                    notifyChanged(status, false, RendererErrorStatus.OK);
                    mPlayer.start();
                    // Starts the poll that turns TRANSITIONING into PLAYING once the position
                    // moves, or into an error after 60 seconds.
                    startPlayStartMonitor();
                    if (mDesiredPosition != 0) {
                        try {
                            Log.d(TAG, "mPlayer.seekTo(" + mDesiredPosition + ")");
                            mPlayer.seekto(mDesiredPosition);
                        } catch (Exception e) {
                            Log.d(TAG, "error seeking", e);
                        }
                        mDesiredPosition = 0;
                    }
                }
            }
        }catch(Exception e){
            result = MediaControlResult.FAILED;
            Log.d(TAG, "mPlayer.start() threw exception", e);
        }
        return result;
    }

    /**
     * Set the current position and start render from that position
     * @param positionTimeMs position in millisecond
     */
    @Override
    public MediaControlResult playFromTimePosition(long positionTimeMs) {
        // Stores the start position for play() to apply after start(), or for onPrepared to apply
        // when the player is not yet prepared.
        mDesiredPosition = (int)positionTimeMs;
        return play();
    }

    @Override
    public MediaControlResult setPaused(boolean pause) {
        MediaControlResult result = MediaControlResult.SUCCESS;
        if (!pause) {
            result = play();
        } else if (mutableState().getCurrentItem() == null) {
            Log.e(TAG, "no current item");
            result = MediaControlResult.INVALID_PARAM;
        } else if (mPlayer == null) {
            Log.e(TAG, "mPlayer is null");
            result = MediaControlResult.FAILED;
        } else if (mutableState().hasError()){
            Log.e(TAG, "cannot pause while in error state");
            result = MediaControlResult.FAILED;
        } else {
            // Turning a pending PLAYING into PAUSED_PLAYBACK keeps onPrepared from starting
            // playback that has been paused in the meantime.
            if (mDesiredStatus == RendererStatus.PLAYING) {
                mDesiredStatus = RendererStatus.PAUSED_PLAYBACK;
            }
            //IllegalStateException if called in a not ready state
            if (mPlayer.isPlaying()) {
                try {
                    Log.d(TAG, "mPlayer.pause()");
                    mPlayer.pause();
                }catch (IllegalStateException e){
                    result = MediaControlResult.FAILED;
                    Log.e(TAG, "cannot pause while in illegal state", e);
                    return result;
                }
            }
            notifyChanged(RendererStatus.PAUSED_PLAYBACK, false,mLDMRErrorStatus);
        }
        return result;
    }

    /**
     * It stops playing the media item and resets the player if it is playing.
     * It should be called on a different thread than the main/UI thread.
     * @return the MediaControlResult the stop is successful
     */
    @Override
    @WorkerThread
    public MediaControlResult stop() {
        if (mutableState().getCurrentItem() == null) {
            Log.e(TAG, "stop() no current item");
            return MediaControlResult.TRANSITION_NOT_AVAILABLE;
        } else if (mPlayer == null) {
            Log.e(TAG, "stop() player is null");
            return MediaControlResult.TRANSITION_NOT_AVAILABLE;
        } else if (mPlayer.isPlaying()) {
            Log.d(TAG, "stop() stop");
            mPlayer.reset();
            mPrepared = false;
            mDesiredPosition = 0;
        }
        // The monitor is read into a local because its own thread may set the field to null at any
        // moment. Interrupting it stops a late PLAYING or timeout report from overwriting STOPPED.
        Thread monitor = mMonitorThread;
        if (monitor != null) {
            monitor.interrupt();
        }
        mDesiredStatus = RendererStatus.STOPPED;
        notifyChanged(mDesiredStatus, false, mLDMRErrorStatus);
        return MediaControlResult.SUCCESS;
    }

    /**
     * Fits the surface to the screen, keeping the video's display aspect ratio.
     */
    private void setVideoSize() {
        // Surface sizing runs on the UI thread. The surface first fills the screen, and then, once
        // the video size is known, it is shrunk to fit the video's display aspect ratio.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WindowManager objWindowsManager = (WindowManager) mContext
                        .getSystemService(Context.WINDOW_SERVICE);

                DisplayMetrics objMetrics = new DisplayMetrics();
                objWindowsManager.getDefaultDisplay().getMetrics(objMetrics);

                int maxwidth = objMetrics.widthPixels;
                int maxheight = objMetrics.heightPixels;
                if (mSurface != null) {
                    mSurface.setFixedSize(maxwidth, maxheight);
                }

                int darWidth = mVideoWidth;
                int darHeight = mVideoHeight;
                // We handle the case where the player is configured to deal with the screen aspect ratio.
                if(mSARVideoWidth*mSARVideoHeight > 0) {
                    // Pixel size is corrected by the sample aspect ratio along the longer side.
                    // For example, 720x480 with SAR 32:27 gives a display width of 720*32/27 =
                    // 853.
                    if (mVideoHeight > mVideoWidth) {
                        darHeight = mVideoHeight*mSARVideoHeight/mSARVideoWidth;
                    } else {
                        darWidth = mVideoWidth*mSARVideoWidth/mSARVideoHeight;
                    }
                }

                if (mVideoWidth != 0 && mVideoHeight != 0) {
                    int displayWidth;
                    int displayHeight;
                    // Whichever of the video and the screen is relatively wider fixes the side
                    // that fills the screen. Because & binds looser than +, each size rounds up to
                    // an even number. On 1920x1080 with 853x480, 853*1080 is not greater than
                    // 480*1920, so the height is 1080 and the width is 1080*853/480 = 1919, which
                    // becomes 1920.
                    if (darWidth * maxheight > darHeight * maxwidth) {
                        displayWidth = maxwidth + 1 & ~1;
                        displayHeight = displayWidth * darHeight / darWidth + 1 & ~1;
                    } else {
                        displayHeight = maxheight + 1 & ~1;
                        displayWidth = displayHeight * darWidth / darHeight + 1 & ~1;
                    }
                    if (mSurface != null) {
                        mSurface.setFixedSize(displayWidth, displayHeight);
                    }
                }
            }
        });
    }

    // Listener for preparation completion
    private final PlayerInterface.OnPreparedListener mPreparedListener = new PlayerInterface.OnPreparedListener() {
        @Override
        public synchronized void onPrepared(PlayerInterface mp, boolean swRenderer) {
            Log.d(TAG, "onPrepared()");
            mVideoWidth = mp.getVideoWidth();
            mVideoHeight = mp.getVideoHeight();
            mutableState().setSize(mVideoWidth, mVideoHeight);
            mutableState().setBufferPercent(0);
            mutableState().setDuration(mp.getDuration());
            mPrepared = true;

            if(mDesiredStatus == RendererStatus.PLAYING) {
                Log.d(TAG, "mPlayer.start()");
                try{
                    mPlayer.start();
                    startPlayStartMonitor();
                    mDesiredStatus = RendererStatus.PLAYING;
                    if (mDesiredPosition != 0) {
                        try {
                            Log.d(TAG, "mPlayer.seekTo(" + mDesiredPosition + ")");
                            mPlayer.seekto(mDesiredPosition);
                        } catch (Exception e) {
                            Log.d(TAG, "error seeking", e);
                        }
                        mDesiredPosition = 0;
                    }
                }catch (IllegalStateException  e){
                    Log.e(TAG, "mPlayer.start() threw exception", e);
                    stop();
                }
            }
            notifyChanged(mDesiredStatus, false,mLDMRErrorStatus);
            setVideoSize();
        }
    };

    // Listener for size change events
    private final PlayerInterface.OnVideoSizeChangedListener mSizeChangedListener = new PlayerInterface.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(PlayerInterface mp, int width, int height, int sarWidth, int sarHeight) {
            mVideoWidth = width;
            mVideoHeight = height;
            mSARVideoWidth = sarWidth;
            mSARVideoHeight = sarHeight;
            int displayWidth = mVideoWidth;
            int displayHeight = mVideoHeight;
            // We handle the case where the player is configured to deal with the screen aspect ratio.
            if(mSARVideoWidth*mSARVideoHeight > 0) {
                if (mVideoHeight > mVideoWidth) {
                    displayHeight = mVideoHeight*mSARVideoHeight/mSARVideoWidth;
                } else {
                    displayWidth = mVideoWidth*mSARVideoWidth/mSARVideoHeight;
                }
            }
            mutableState().setSize(displayWidth, displayHeight);
            setVideoSize();
            stateChanged();
        }
    };

    // Listener for end of playing
    private final PlayerInterface.OnCompletionListener mCompletionListener = new PlayerInterface.OnCompletionListener() {
        @Override
        public synchronized void onCompletion(PlayerInterface mp) {
            Log.d(TAG, "onCompletion()");		
            stop();	
            mDesiredStatus = RendererStatus.STOPPED;
            notifyChanged(mDesiredStatus, false,mLDMRErrorStatus);
        }
    };

    // Listener for error handling
    private final PlayerInterface.OnErrorListener mErrorListener = new PlayerInterface.OnErrorListener() {
        @Override
        public synchronized boolean onError(PlayerInterface mp, int what, int extra) {
            Log.e(TAG, "onError() what=" + what + ", extra=" + extra);
            /* Cleanup the current state */
            mDesiredStatus = RendererStatus.STOPPED;
            mDesiredPosition = 0;
            if (mPlayer != null) mPlayer.reset();

            PCSErrorMap statusVal = PCSErrorMap.getPCSErrorMap(extra);

            // convert player errors to LDMR errors
            switch(statusVal) {
                case PCS_ERROR_Failure:
                    mLDMRErrorStatus = RendererErrorStatus.ERROR_OCCURRED;
                    break;
                case PCS_ERROR_MIRRORING_DETECTED:
                    mLDMRErrorStatus = RendererErrorStatus.ERROR_HDMI_MIRRORING_DETECTED;
                    break;
                case PCS_ERROR_CONTEXT_ACTIVITY_REQUIRED:
                    mLDMRErrorStatus = RendererErrorStatus.ERROR_CONTEXT_ACTIVITY_REQUIRED;
                    break;
                default:
                    mLDMRErrorStatus = RendererErrorStatus.ERROR_OCCURRED;
                    break;

            }
            notifyChanged(RendererStatus.STOPPED, true,mLDMRErrorStatus);
            mLDMRErrorStatus = RendererErrorStatus.OK;
            return false;
        }
    };

    private final PlayerInterface.OnInfoListener mOnInfoListener = new PlayerInterface.OnInfoListener() {
        @Override
        public boolean onInfo(PlayerInterface mp, int what, int extra) {
            Log.d(TAG, "onInfo() what=" + what + ", extra=" + extra);
            switch (what) {
            case PlayerInterface.MEDIA_INFO_PARENTAL_RATING_CHANGED:
                mutableState().setParentalRating(extra);
                stateChanged();
            }
            return true;
        }
    };

    private final PlayerInterface.OnBufferingUpdateListener mBufferingUpdateListener = new PlayerInterface.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(PlayerInterface mp, int percent) {
            mutableState().setBufferPercent(percent);
            stateChanged();
        }
    };

    private Thread mMonitorThread = null;
    /**
     * Polls every 500 ms until the position passes 0, which reports PLAYING. After 60 seconds
     * without progress it reports STOPPED with an error, and an interrupt ends the poll quietly.
     * Any earlier monitor is interrupted first, so only one reports per start.
     */
    protected synchronized void startPlayStartMonitor() {
        //kill previous thread
        if(mMonitorThread != null && mMonitorThread.isAlive()){
            mMonitorThread.interrupt();
        }
        final long start = System.currentTimeMillis();
        //Create a Thread to monitor the player and set the state properly
        Thread t = new Thread(){
            @Override
            public void run(){
                while (!isInterrupted()) {
                    if ((mPlayer != null) && (mPlayer.getCurrentPosition() > 0)){
                        mDesiredStatus = RendererStatus.PLAYING;
                        notifyChanged(mDesiredStatus, false,mLDMRErrorStatus);
                        break;
                    } 
                    if (System.currentTimeMillis() - start > 60000) {
                        //timeout no playing after 60 seconds
                        notifyChanged(RendererStatus.STOPPED, true,  RendererErrorStatus.ERROR_OCCURRED);
                        break;
                    }
                    try {
                        sleep(500);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
                // The field is cleared only if no newer monitor has replaced this one; the lock is
                // the same one startPlayStartMonitor holds.
                synchronized (PCSRenderer.this) {
                    if (mMonitorThread == this) {
                        mMonitorThread = null;
                    }
                }
            }
        };
        mMonitorThread = t;
        t.start();
    }

    protected synchronized MediaControlResult processCurrentMediaItem(MediaResource item,
                                                                      String url) {
        try {
            Log.d(TAG, "mPlayer.reset()");
            mPlayer.reset();
            mPrepared = false;
            if (url == null) {
                mDesiredStatus = RendererStatus.STOPPED;
                mutableState().setStatus(RendererStatus.STOPPED);
                mutableState().setErrorWithStatus(false, RendererErrorStatus.OK);
            } else {
                Log.d(TAG, "setDataSource(" + url + ")");
                if (isPlaying()) {
                    mutableState().setStatus(RendererStatus.TRANSITIONING);
                }
                mutableState().setErrorWithStatus(false, RendererErrorStatus.OK);
                // Create Bundle to hold data between context
                boolean localPathAvailable = false;
                String localpathofContent = null;
                MediaObjectMetadata metadataItem = item.getMediaObjectMetadata();
                String persistent_bookmark = metadataItem.getPersistentBookmarkString();
                // A stored bookmark can point to a local copy of the item on a server context.
                // When that path resolves, it is played instead of the URL. The context is closed
                // after the lookup.
                if (persistent_bookmark != null) {
                    ServerContext serverContext = MediaControl.createServerContext();
                    if(serverContext != null) {
                        Bookmark bm = Bookmark.toBookmark(persistent_bookmark);
                        boolean retval = serverContext.goBookmark(bm);
                        if(retval) {
                            localpathofContent = serverContext.getItemPath();
                            if(localpathofContent != null) {
                                localPathAvailable = true;
                            }
                        }
                        serverContext.close();
                    }
                }else {
                    Log.d(TAG, "Error in fetching persistent_bookmark");
                }
                Bundle bundle = new Bundle();
                if (localPathAvailable) {
                    Log.d(TAG, "localpathofContent: " + localpathofContent);
                    bundle.putString("PlayerSettingKey.URI_String", localpathofContent);
                } else {
                    Log.d(TAG, "url: " + url);
                    bundle.putString("PlayerSettingKey.URI_String", url);

                }
                // Always PlayerMode_PPB (0) here, never PDL.
                int mPlayMode = PlayerInterface.PlayerMode.PlayerMode_PPB;
                bundle.putInt("PlayerSettingKey.IsPDL_Int", mPlayMode);
                //Add protocolInfo.
                mProtocol = item.getProtocolInfo();
                bundle.putString(Upnp_ProtocolInfo_String, mProtocol);
                //Add res Info
                if (!TextUtils.isEmpty(mProtocol)) {
                    mRes = "protocolInfo=\"" + item.getProtocolInfo() + "\"";
                } else {
                    mRes = "";
                }
                String mDuration = item.getDurationStr();
                if(!TextUtils.isEmpty(mDuration)) {
                    mRes += " duration=\"" + mDuration + "\"";
                }
                bundle.putString(Upnp_ResInfo_String, mRes);

                prepareAsync(bundle);
            }
            updateAvailableActions();
            stateChanged();
            return MediaControlResult.SUCCESS;
        } catch (Exception e) {
            Log.e(TAG, "error setting data source", e);
            mErrorListener.onError(mPlayer, 0, 0);
            return MediaControlResult.FAILED;
        }
    }


    /**
     * Loads the bundle and starts asynchronous preparation; mPreparedListener receives the result,
     * so mPrepared remains false until then.
     */
    protected void prepareAsync(Bundle bundle){
        Log.d(TAG, "mPlayer.prepareAsync()");
        mPlayer.setDataSource(bundle);
        mPlayer.prepareAsync();
    }

    /**
     * Copies the item's URL into this renderer's temporary .mid file in 4 KB chunks on a new
     * thread, and then prepares that file. The result is used only if the item is still the
     * current one, compared by reference under the renderer's lock. A download error is reported
     * only under the same condition.
     */
    private void processDownloadable(final MediaResource item, final String extension){
        Thread t = new Thread(){
            @Override
            public void run() {
                if(extension.equals("kar")){
                    try {
                        String file = getTempFile(".mid");
                        URL url = new URL(item.getUrl());
                        InputStream is = url.openStream();
                        try {
                            FileOutputStream writer = new FileOutputStream(file);
                            try {
                                byte[] buf = new byte[4096];
                                int n;
                                while ((n = is.read(buf)) >= 0) {
                                    writer.write(buf, 0, n);
                                }
                            } finally {
                                writer.close();
                            }
                        } finally {
                            is.close();
                        }

                        synchronized (PCSRenderer.this) {
                            if (mutableState().getCurrentItem() == item) {
                                processCurrentMediaItem(item, file);
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        synchronized (PCSRenderer.this) {
                            if (mutableState().getCurrentItem() == item) {
                                mErrorListener.onError(mPlayer, 0, 0);
                            }
                        }
                    }
                }
            }
        };
        t.start();
    }

    /**
     * The path is built from this instance's hash code, so the download and onDestroyed refer to
     * the same file for a given renderer.
     */
    private String getTempFile(String extension) {
        String file = FileUtils.getTempDirectory(mContext, "twonky")
                + File.separator + hashCode() + extension;
        return file;
    }

    /**
     * Writes status, error and available actions first, and then fires a single stateChanged, so
     * listeners see all three changes together.
     */
    private void notifyChanged(RendererStatus status, boolean error, RendererErrorStatus errorStatus) {
        mutableState().setStatus(status);
        mutableState().setErrorWithStatus(error, errorStatus);
        updateAvailableActions();
        stateChanged();
    }
    
    /**
     * A group of lowercase substrings that a resource must contain: every protocol rule in its
     * protocol info and every URL rule in its URL. An empty rule array is stored as null and
     * imposes nothing.
     */
    private static class RuleSet implements Comparable<RuleSet> {
        private final int mScore;
        private String[] mProtocolRules;
        private String[] mUrlRules;

        RuleSet(int score, String[] protocolRules, String[] urlRules) {
            mScore = score;
            if (protocolRules.length > 0) {
                mProtocolRules = new String[protocolRules.length];
                for (int i = 0; i < protocolRules.length; i++) {
                    mProtocolRules[i] = protocolRules[i].toLowerCase();
                }
            }
            if (urlRules.length > 0) {
                mUrlRules = new String[urlRules.length];
                for (int i = 0; i < urlRules.length; i++) {
                    mUrlRules[i] = urlRules[i].toLowerCase();
                }
            }
        }

        /**
         * Matching ignores case on both sides. A resource with no protocol info never matches, so
         * it gets the no-rule score.
         */
        public boolean match(MediaResource resource) {
            if (resource.getProtocolInfo() != null) {
                String protocolInfo = resource.getProtocolInfo().toLowerCase();
                String url = resource.getUrl().toLowerCase();

                if (mProtocolRules != null) {
                    for (String mProtocolRule : mProtocolRules) {
                        if (!protocolInfo.contains(mProtocolRule)) {
                            return false;
                        }
                    }
                }
                if (mUrlRules != null) {
                    for (String mUrlRule : mUrlRules) {
                        if (!url.contains(mUrlRule)) {
                            return false;
                        }
                    }
                }
                return true;
            }
            return false;
        }

        int getScore() {
            return mScore;
        }

        @Override
        public int compareTo(@NonNull RuleSet another) {
            return another.getScore() - getScore();
        }
    }
    
    /**
     * Denylist of hardware name prefixes and of certain models from one manufacturer; for these,
     * the 1080i rules are left out of the scoring.
     */
    private static boolean deviceSupports1080i() {
        // Black list of the devices that don't support 1080i
        return !(Build.HARDWARE.startsWith("flo") || Build.HARDWARE.startsWith("deb")
                || Build.HARDWARE.startsWith("mako") || Build.HARDWARE.startsWith("manta")
                || Build.HARDWARE.startsWith("maguro") || (Build.MANUFACTURER.equals("FUJITSU") &&
                (Build.DEVICE.equals("F-06E") || Build.DEVICE.equals("F-07E"))));
    }
}
