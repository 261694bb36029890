package com.samsung.smartview.service.common;

/**
 * Application event listener.
 */
public interface AppEventListener {

    /**
     * Called when an event needs to be broadcasted.
     * @param event App event.
     * @param cache Application cache.
     */
    public void onAppEvent(AppEvent event, AppCache cache);

}
