package com.samsung.smartview.ui.dialog;

import android.view.View;

import com.samsung.companion.ServiceRegistryItem;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Button listeners of the message dialogs, kept by dialog tag in the application's registry so a
 * dialog re-created by the system finds the listener of the screen that showed it.
 */
public class CachedDialogListeners implements ServiceRegistryItem {

    private final Map<String, View.OnClickListener> listeners = new ConcurrentHashMap<String, View.OnClickListener>();

    public void putListener(String tag, View.OnClickListener listener) {
        listeners.put(tag, listener);
    }

    public View.OnClickListener getListener(String tag) {
        return tag == null ? null : listeners.get(tag);
    }

    public void removeListener(String tag) {
        listeners.remove(tag);
    }

    @Override
    public void shutdownRegistryItem() {
        listeners.clear();
    }
}
