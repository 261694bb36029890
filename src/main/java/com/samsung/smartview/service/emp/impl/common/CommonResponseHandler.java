/*
 * Turns parsed socket messages into app-level RemoteEvents and records keyboard state in the
 * shared AppCache. RestEmpService calls it from its socket listener: common responses go to the
 * per-operation handlers, and pushes from the remote-control plugin go through
 * handleRemoteControlEvent. A null return means nothing is posted to listeners. Both operation
 * handlers always return null; the NNavi one only passes the device UID to every
 * RemoteControlPlugin in the list.
 */
package com.samsung.smartview.service.emp.impl.common;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.samsung.smartview.remotecontrol.RemoteEvents;
import com.samsung.smartview.service.common.AppCache;
import com.samsung.smartview.service.common.EventSender;
import com.samsung.smartview.service.emp.impl.plugin.nnavi.NNaviOperation;
import com.samsung.smartview.service.emp.impl.plugin.remotecontrol.RemoteControlEvent;
import com.samsung.smartview.service.emp.impl.plugin.remotecontrol.RemoteControlOperation;
import com.samsung.smartview.service.emp.impl.plugin.remotecontrol.RemoteControlPlugin;
import com.samsung.smartview.service.emp.spi.message.EmpResponse;
import com.samsung.smartview.service.emp.spi.plugin.EmpPlugin;
import com.samsung.smartview.service.emp.spi.socket.client.WebSocketClient;
import com.samsung.smartview.service.emp.spi.socket.message.EmpEvent;

import java.util.logging.Logger;

public class CommonResponseHandler {

    private static final String CLASS_NAME = CommonResponseHandler.class.getSimpleName();
    private static final Logger logger = Logger.getLogger(CommonResponseHandler.class.getName());

    private final EventSender eventSender;
    private final AppCache appCache;
    private final WebSocketClient webSocketClient;

    private static final String IP_ADDRESS_PATTERN = "(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)";
    private static final String EMPTY_BYTES = "AA";

    public CommonResponseHandler(EventSender eventSender, AppCache appCache, WebSocketClient webSocketClient) {
        this.eventSender = eventSender;
        this.appCache = appCache;
        this.webSocketClient = webSocketClient;
    }

    /**
     * Only logs the operation and returns null, so no remote-control common response ever reaches
     * a listener.
     */
    RemoteEvents handleRemoteControlOperation(EmpResponse response) {
        logger.entering(CLASS_NAME, "handleRemoteControlOperation");
        RemoteControlOperation operation = (RemoteControlOperation) response.getOperation();
        logger.warning("Unhandled case: " + operation);
        logger.exiting(CLASS_NAME, "handleRemoteControlOperation");
        return null;
    }

    RemoteEvents handleNNaviOperation(EmpResponse response, Iterable<EmpPlugin> plugins) {
        logger.entering(CLASS_NAME, "handleNNaviOperation");
        final Bundle params = response.getParams();
        // The UID is looked up under the operation's name; a response without that key leaves
        // every plugin unchanged.
        if (params.containsKey(NNaviOperation.GET_DEVICE_UID.getName())) {
            for (EmpPlugin plugin : plugins) {
                if (plugin instanceof RemoteControlPlugin) {
                    ((RemoteControlPlugin) plugin).setDeviceUID(params.getString(NNaviOperation.GET_DEVICE_UID.getName()));
                }
            }
        }
        logger.exiting(CLASS_NAME, "handleNNaviOperation");
        return null;
    }

    RemoteEvents handleRemoteControlEvent(EmpEvent event) {
        logger.entering(CLASS_NAME, "handleRemoteControlEvent");
        // The cast relies on the caller, which passes only pushes whose plugin is RemoteControl.
        return mapToAppEvent((RemoteControlEvent) event.getSubEvent());
    }

    private RemoteEvents mapToAppEvent(RemoteControlEvent event) {
        logger.entering(CLASS_NAME, "mapToAppEvent");
        // Event types other than the three keyboard ones fall out of the switch and return null,
        // so no listener is told.
        switch (event.getEventType()) {
           case KEYBOARD_SHOW:
                appCache.getCachedKeyBoardParams().setDoneKey(!TextUtils.isEmpty(event.getData2()));
                appCache.getCachedKeyBoardParams().setKeyBoardDisplayed(true);
                return RemoteEvents.SHOW_KEYBOARD;
            case KEYBOARD_SYNC:
                // A non-empty data2 marks data1 as encoded text; otherwise data1 is stored as the
                // key string unchanged.
                boolean success = !TextUtils.isEmpty(event.getData2());
                String data = event.getData1();
                // on success the text arrives Base64-encoded; a leading "AA" means it is empty
                appCache.getCachedKeyBoardParams().setKeyString(success ? (data.startsWith(EMPTY_BYTES) ? "" : new String(Base64.decode(data.getBytes(), Base64.DEFAULT))) : data);
                return RemoteEvents.SYNC_KEYBOARD;
            case KEYBOARD_HIDE:
                // Hide clears only the displayed flag; the key string and done flag keep their
                // last values.
                appCache.getCachedKeyBoardParams().setKeyBoardDisplayed(false);
                return RemoteEvents.HIDE_KEYBOARD;
        }
        return null;
    }
}
