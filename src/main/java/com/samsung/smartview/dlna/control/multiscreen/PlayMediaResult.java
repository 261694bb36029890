package com.samsung.smartview.dlna.control.multiscreen;

/**
 * Result of pushing a media item to the renderer: success flag plus the UPnP action error code and
 * text when it failed. The setters return this so that results can be built in one expression.
 */
public class PlayMediaResult {

    private boolean success;
    private int actionErrorCode;
    private String actionErrorText;

    public PlayMediaResult(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

    public PlayMediaResult setSuccess(boolean success) {
        this.success = success;
        return this;
    }

    public int getActionErrorCode() {
        return actionErrorCode;
    }

    public PlayMediaResult setActionErrorCode(int actionErrorCode) {
        this.actionErrorCode = actionErrorCode;
        return this;
    }

    public String getActionErrorText() {
        return actionErrorText;
    }

    public PlayMediaResult setActionErrorText(String actionErrorText) {
        this.actionErrorText = actionErrorText;
        return this;
    }

    @Override
    public String toString() {
        return "PlayMediaResult{success=" + success + ", actionErrorCode=" + actionErrorCode
                + ", actionErrorText=" + actionErrorText + "}";
    }
}
