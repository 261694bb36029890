package com.samsung.smartview.ui;

/**
 * A screen built by a {@link com.samsung.smartview.app.CompanionActivity}.
 */
public interface UI {

    void requestOrientation(int orientation);

    void setProgressViewState(boolean state);

    void setBackgroundColor(int backgroundColor);
}
