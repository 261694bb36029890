/*
 * Captures one queued frame command. The constructor fixes the request type, and one FrameProvider
 * call then stores its arguments in public fields instead of carrying out the request.
 * FrameCommandRunnable later reads mUuid, mRequstType, mMatteId, mContentId, mMedia, mBitmap and
 * mFrameBaseResponse to replay save and preview requests through FrameWrapper. Each recording
 * method sets mUuid and one response field, and the other fields keep their defaults unless that
 * method's arguments fill them. The connection and capability methods record nothing and either do
 * nothing or return fixed values.
 */
package com.samsung.multiscreen.msf20.multiscreen.frame.requests;

import android.graphics.Bitmap;

import com.samsung.multiscreen.Client;
import com.samsung.multiscreen.Result;
import com.samsung.multiscreen.Service;
import com.samsung.multiscreen.msf20.multiscreen.devices.Device;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameAPIVersionResponse;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameBaseResponse;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameDataResponse;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameSSOLoginResponse;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameSettingResponse;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameSubscriptionResponse;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameSubscriptionUserResponse;
import com.samsung.multiscreen.msf20.multiscreen.providers.EdenProvider;
import com.samsung.multiscreen.msf20.multiscreen.providers.FrameProvider;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.smartview.multimedia.model.Media;

import java.util.List;

public class FrameCommandTask implements FrameProvider {
    private final String TAG = "FrameCommandTask";
    /**
     * Stays null until a recording method runs; the runnable passes it on as both the request id
     * and the reset timer key.
     */
    public String mUuid = null;
    public String mContentId;
    public String mMatteId;
    public Media mMedia;
    public Bitmap mBitmap;
    /**
     * Defaults to false; only selectImageToTV sets it.
     */
    public boolean mShow;
    /**
     * Holds the caller's list reference as passed, so later changes to that list show through
     * here.
     */
    public List<String> mContentIds;
    /**
     * Only fetchFrameThumbnail fills this; it is the one response kept outside mFrameBaseResponse.
     */
    public EdenProvider.EdenIconResponse mEdenIconResponse;
    public String mCategoryId;
    /**
     * Holds every other method's response under its base type; the runnable casts it back to
     * FrameDataResponse for the four request types it dispatches.
     */
    public FrameBaseResponse mFrameBaseResponse;
    /**
     * Set by setArtModeStatus and setBtSpeakerSetting; setBrightnessSensorSetting puts its status
     * in mValue instead.
     */
    public String mStatus;
    /**
     * Shared slot for brightness, color temperature, motion timer, motion sensitivity or
     * brightness sensor status; which one it holds depends on the method called.
     */
    public String mValue;
    public String mSubId;
    public String mUrl;
    /**
     * The runnable switches on this value with exact strings such as send_image, so any other
     * spelling is recorded and timed but not dispatched.
     */
    public String mRequstType;

    /**
     * Only the request type is set here; call one recording method before queueing, because a
     * second call overwrites shared fields such as mUuid and mFrameBaseResponse.
     */
    public FrameCommandTask(String requestType) {
        mRequstType = requestType;
    }

    /**
     * Empty override: a task does not set up a connection.
     */
    @Override
    public void initFrameTV(Result<Client> result) {
    }

    @Override
    public void connectFrameTV(Service service) {
    }

    /**
     * Always null, because a task holds no TV state.
     */
    @Override
    public FrameTVState getTVState(Device device) {
        return null;
    }

    /**
     * Always false; the task makes no capability check.
     */
    @Override
    public boolean supportsFrameTV(Device device) {
        return false;
    }

    /**
     * Records only the uuid and the response, like the other fetch methods that take no further
     * arguments.
     */
    @Override
    public void getSSOLoginStatus(String uuid, FrameSSOLoginResponse response) {
        mUuid = uuid;
        mFrameBaseResponse = response;
    }

    @Override
    public void getAPIVersion(String uuid, FrameAPIVersionResponse response) {
        mUuid = uuid;
        mFrameBaseResponse = response;
    }

    @Override
    public void getCurrentArtWork(String uuid, FrameDataResponse response) {
        mUuid = uuid;
        mFrameBaseResponse = response;
    }

    /**
     * The url goes to mUrl and the response to mEdenIconResponse, leaving mFrameBaseResponse null.
     */
    @Override
    public void fetchFrameThumbnail(String uuid, String url, EdenProvider.EdenIconResponse response) {
        mUuid = uuid;
        mUrl = url;
        mEdenIconResponse = response;
    }

    /**
     * Stores the show flag in mShow along with the content id.
     */
    @Override
    public void selectImageToTV(String uuid, String contentId, boolean show, FrameDataResponse response) {
        mUuid = uuid;
        mContentId = contentId;
        mShow = show;
        mFrameBaseResponse = response;
    }

    @Override
    public void deleteImageFromTV(String uuid, String contentId, FrameDataResponse response) {
        mUuid = uuid;
        mContentId = contentId;
        mFrameBaseResponse = response;
    }

    /**
     * Fills mContentIds rather than mContentId, which stays null.
     */
    @Override
    public void deleteImageListFromTV(String uuid, List<String> contentIdList, FrameDataResponse response) {
        mUuid = uuid;
        mContentIds = contentIdList;
        mFrameBaseResponse = response;
    }

    /**
     * Stores the matte id together with the content id it applies to.
     */
    @Override
    public void changeMatteId(String uuid, String matteId, String contentId, FrameDataResponse response) {
        mUuid = uuid;
        mContentId = contentId;
        mMatteId = matteId;
        mFrameBaseResponse = response;
    }

    @Override
    public void showImageOnTV(String uuid, String matteId, String contentId, FrameDataResponse response) {
        mUuid = uuid;
        mContentId = contentId;
        mMatteId = matteId;
        mFrameBaseResponse = response;
    }

    @Override
    public void stopPreviewOnTV(String uuid, FrameDataResponse response) {
        mUuid = uuid;
        mFrameBaseResponse = response;
    }

    @Override
    public void purchaseContentInStore(String uuid, String contentId, FrameDataResponse response) {
        mUuid = uuid;
        mContentId = contentId;
        mFrameBaseResponse = response;
    }

    @Override
    public void fetchPurchasedContentList(String uuid, FrameDataResponse response) {
        mUuid = uuid;
        mFrameBaseResponse = response;
    }

    @Override
    public void fetchMatteList(String uuid, FrameDataResponse response) {
        mUuid = uuid;
        mFrameBaseResponse = response;
    }

    @Override
    public void fetchContentMatteList(String uuid, String categoryId, FrameDataResponse response) {
        mUuid = uuid;
        mCategoryId = categoryId;
        mFrameBaseResponse = response;
    }

    @Override
    public void fetchContentItemsList(String uuid, String categoryId, FrameDataResponse response) {
        mUuid = uuid;
        mCategoryId = categoryId;
        mFrameBaseResponse = response;
    }

    @Override
    public void fetchArtModeStatus(String uuid, FrameSettingResponse response) {
        mUuid = uuid;
        mFrameBaseResponse = response;
    }

    /**
     * Status goes to mStatus, not mValue.
     */
    @Override
    public void setArtModeStatus(String uuid, String status, FrameSettingResponse response) {
        mUuid = uuid;
        mStatus = status;
        mFrameBaseResponse = response;
    }

    @Override
    public void fetchBtSpeakerSetting(String uuid, FrameSettingResponse response) {
        mUuid = uuid;
        mFrameBaseResponse = response;
    }

    @Override
    public void setBtSpeakerSetting(String uuid, String status, FrameSettingResponse response) {
        mUuid = uuid;
        mStatus = status;
        mFrameBaseResponse = response;
    }

    @Override
    public void fetchBrightness(String uuid, FrameSettingResponse response) {
        mUuid = uuid;
        mFrameBaseResponse = response;
    }

    /**
     * Brightness goes to mValue, replacing any value a previous call stored there.
     */
    @Override
    public void setBrightness(String uuid, String brightness, FrameSettingResponse response) {
        mUuid = uuid;
        mValue = brightness;
        mFrameBaseResponse = response;
    }

    @Override
    public void fetchColorTemperature(String uuid, FrameSettingResponse response) {
        mUuid = uuid;
        mFrameBaseResponse = response;
    }

    @Override
    public void setColorTemperature(String uuid, String colorTemp, FrameSettingResponse response) {
        mUuid = uuid;
        mValue = colorTemp;
        mFrameBaseResponse = response;
    }

    @Override
    public void fetchMotionSensorTimer(String uuid, FrameSettingResponse response) {
        mUuid = uuid;
        mFrameBaseResponse = response;
    }

    @Override
    public void setMotionSensorTimer(String uuid, String time, FrameSettingResponse response) {
        mUuid = uuid;
        mValue = time;
        mFrameBaseResponse = response;
    }

    /**
     * Logs the call before recording, like the other motion and brightness sensor methods.
     */
    @Override
    public void fetchMotionSensitivity(String uuid, FrameSettingResponse response) {
        Log.d(TAG, "fetchMotionSensitivity");
        mUuid = uuid;
        mFrameBaseResponse = response;
    }

    @Override
    public void setMotionSensitivity(String uuid, String sensitivity, FrameSettingResponse response) {
        Log.d(TAG, "setMotionSensitivity");
        mUuid = uuid;
        mValue = sensitivity;
        mFrameBaseResponse = response;
    }

    @Override
    public void fetchBrightnessSensorSetting(String uuid, FrameSettingResponse response) {
        Log.d(TAG, "fetchBrightnessSensorSetting");
        mUuid = uuid;
        mFrameBaseResponse = response;
    }

    /**
     * Unlike setArtModeStatus, this status goes into mValue, not mStatus.
     */
    @Override
    public void setBrightnessSensorSetting(String uuid, String status, FrameSettingResponse response) {
        Log.d(TAG, "setBrightnessSensorSetting");
        mUuid = uuid;
        mValue = status;
        mFrameBaseResponse = response;
    }

    @Override
    public void fetchSubscriptionUserDetails(String uuid, FrameSubscriptionUserResponse response) {
        mUuid = uuid;
        mFrameBaseResponse = response;
    }

    @Override
    public void fetchSubscriptionList(String uuid, FrameSubscriptionResponse response) {
        mUuid = uuid;
        mFrameBaseResponse = response;
    }

    /**
     * Subscription id goes to mSubId; unsubscribe stores none.
     */
    @Override
    public void subscribe(String uuid, String subId, FrameSubscriptionResponse response) {
        mUuid = uuid;
        mSubId = subId;
        mFrameBaseResponse = response;

    }

    @Override
    public void unsubscribe(String uuid, FrameSubscriptionResponse response) {
        mUuid = uuid;
        mFrameBaseResponse = response;
    }

    /**
     * Fills every field the send_image branch reads: uuid, matte id, content id, media and a
     * FrameDataResponse.
     */
    @Override
    public void saveImageToTV(String uuid, String matteId, String contentId, Media media, FrameDataResponse response) {
        mUuid = uuid;
        mMatteId = matteId;
        mMedia = media;
        mContentId = contentId;
        mFrameBaseResponse = response;
    }


    /**
     * Collage bitmap goes to mBitmap for the send_image_collage branch; mContentId stays unset.
     */
    @Override
    public void saveCollageOnTV(String uuid, String matteId, Bitmap matteCollage, FrameDataResponse response) {
        mUuid = uuid;
        mBitmap = matteCollage;
        mMatteId = matteId;
        mFrameBaseResponse = response;
    }

    /**
     * Used by the preview_image branch, which needs no content id, so mContentId stays unset.
     */
    @Override
    public void previewImageOnTV(String uuid, String matteId, Media media, FrameDataResponse response) {
        mUuid = uuid;
        mMatteId = matteId;
        mMedia = media;
        mFrameBaseResponse = response;
    }


    /**
     * Used by the preview_image_collage branch, which reads mBitmap instead of mMedia.
     */
    @Override
    public void previewCollageOnTV(String uuid, String matteId, Bitmap matteCollage, FrameDataResponse response) {
        mUuid = uuid;
        mMatteId = matteId;
        mBitmap = matteCollage;
        mFrameBaseResponse = response;
    }

}
