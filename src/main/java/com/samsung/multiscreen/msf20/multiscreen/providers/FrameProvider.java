/*
 * Declares the Frame TV (art mode) calls of a provider: setting up the art-mode client, checking a
 * device's support and state, and requests for artwork, mattes, TV settings and memberships.
 * getTVState and supportsFrameTV answer at once through their return values. Every uuid-keyed
 * request returns void and answers later through the listener passed with it, and failures come
 * through that listener's FrameBaseResponse.onError.
 */
package com.samsung.multiscreen.msf20.multiscreen.providers;

import android.graphics.Bitmap;

import com.samsung.multiscreen.Client;
import com.samsung.multiscreen.Result;
import com.samsung.multiscreen.Service;
import com.samsung.multiscreen.msf20.multiscreen.devices.Device;
import com.samsung.multiscreen.msf20.multiscreen.frame.FrameWrapper;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameAPIVersionResponse;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameDataResponse;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameSSOLoginResponse;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameSettingResponse;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameSubscriptionResponse;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameSubscriptionUserResponse;
import com.samsung.smartview.multimedia.model.Media;

import java.util.List;

/**
 * Frame TV (art mode) calls of a provider. Each request carries a caller-made id (uuid) that
 * comes back with the reply on the given response listener.
 */
public interface FrameProvider {

    /**
     * State of a Frame TV as the provider reports it.
     */
    enum FrameTVState {
        /**
         * FRAME_MODE is the only state this enum names.
         */
        FRAME_MODE
    }

    /**
     * The Result passed in is the callback that later receives the Client or an error. Nothing is
     * returned directly.
     */
    void initFrameTV(Result<Client> result);

    void connectFrameTV(Service service);

    FrameTVState getTVState(Device device);

    boolean supportsFrameTV(Device device);

    void getSSOLoginStatus(String uuid, FrameSSOLoginResponse response);

    void getAPIVersion(String uuid, FrameAPIVersionResponse response);

    void getCurrentArtWork(String uuid, FrameDataResponse response);

    /**
     * Thumbnails come back as a Bitmap through EdenProvider's icon listener rather than through a
     * Frame response.
     */
    void fetchFrameThumbnail(String uuid, String url, EdenProvider.EdenIconResponse response);

    void selectImageToTV(String uuid, String contentId, boolean show, FrameDataResponse response);

    void deleteImageFromTV(String uuid, String contentId, FrameDataResponse response);

    /**
     * This is the list form of deleteImageFromTV, which removes several content ids in one
     * request.
     */
    void deleteImageListFromTV(String uuid, List<String> contentIdList, FrameDataResponse response);

    void changeMatteId(String uuid, String matteId, String contentId, FrameDataResponse response);

    void showImageOnTV(String uuid, String matteId, String contentId, FrameDataResponse response);

    void stopPreviewOnTV(String uuid, FrameDataResponse response);

    void purchaseContentInStore(String uuid, String contentId, FrameDataResponse response);

    void fetchPurchasedContentList(String uuid, FrameDataResponse response);

    void fetchMatteList(String uuid, FrameDataResponse response);

    void fetchContentMatteList(String uuid, String categoryId, FrameDataResponse response);

    /**
     * This is the only request declared with a checked exception,
     * FrameWrapper.UninitializedFrameTVException, which callers must catch or declare.
     */
    void fetchContentItemsList(String uuid, String categoryId, FrameDataResponse response)
            throws FrameWrapper.UninitializedFrameTVException;

    /**
     * Settings come in fetch and set pairs. Both sides answer through FrameSettingResponse with
     * the values in FrameSettingsResponseData, and the values being set are always passed as
     * strings.
     */
    void fetchArtModeStatus(String uuid, FrameSettingResponse response);

    void setArtModeStatus(String uuid, String status, FrameSettingResponse response);

    void fetchBtSpeakerSetting(String uuid, FrameSettingResponse response);

    void setBtSpeakerSetting(String uuid, String status, FrameSettingResponse response);

    void fetchBrightness(String uuid, FrameSettingResponse response);

    void setBrightness(String uuid, String brightness, FrameSettingResponse response);

    void fetchColorTemperature(String uuid, FrameSettingResponse response);

    void setColorTemperature(String uuid, String colorTemp, FrameSettingResponse response);

    void fetchMotionSensorTimer(String uuid, FrameSettingResponse response);

    /**
     * The time is a string. The allowed steps are the validValues that the motion-timer fetch
     * reply lists.
     */
    void setMotionSensorTimer(String uuid, String time, FrameSettingResponse response);

    void fetchMotionSensitivity(String uuid, FrameSettingResponse response);

    void setMotionSensitivity(String uuid, String sensitivity, FrameSettingResponse response);

    void fetchBrightnessSensorSetting(String uuid, FrameSettingResponse response);

    void setBrightnessSensorSetting(String uuid, String status, FrameSettingResponse response);

    /**
     * Membership calls answer through the two subscription listeners. subscribe names a plan by
     * subId, and unsubscribe names none.
     */
    void fetchSubscriptionUserDetails(String uuid, FrameSubscriptionUserResponse response);

    void fetchSubscriptionList(String uuid, FrameSubscriptionResponse response);

    void subscribe(String uuid, String subId, FrameSubscriptionResponse response);

    void unsubscribe(String uuid, FrameSubscriptionResponse response);

    /**
     * Saving and previewing each come in two forms, a Media item or a Bitmap collage, and both
     * forms take the matte id. Only the save of a Media item also takes a contentId.
     */
    void saveImageToTV(String uuid, String matteId, String contentId, Media media, FrameDataResponse response);

    void saveCollageOnTV(String uuid, String matteId, Bitmap matteCollage, FrameDataResponse response);

    /**
     * Preview calls take no contentId. Each preview pairs with stopPreviewOnTV, which takes only
     * the uuid and the listener.
     */
    void previewImageOnTV(String uuid, String matteId, Media media, FrameDataResponse response);

    void previewCollageOnTV(String uuid, String matteId, Bitmap matteCollage, FrameDataResponse response);
}
