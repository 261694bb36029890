/*
 * Callback for events dispatched by AppCoreEventProvider, carrying an int id and a payload object.
 */
package com.samsung.smartview.app;

public interface AppCoreEventListener {
    public void onEvent(final int eventId, final Object object);
}
