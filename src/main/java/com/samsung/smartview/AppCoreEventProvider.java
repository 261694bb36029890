/*
 * Keeps a list of event listeners and delivers each event to them asynchronously on the thread
 * whose Looper the provider was built on. Subscribe and unsubscribe change the list under a shared
 * mutex. sendEvent only posts a runnable. That runnable later copies the list under the mutex and
 * calls onEvent on each listener outside the lock, so a listener may subscribe or unsubscribe
 * while being notified without breaking the loop.
 */
package com.samsung.smartview;

import android.os.Handler;
import android.os.Message;

import com.samsung.smartview.app.AppCoreEventListener;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class AppCoreEventProvider {
    private static final String CLASS_NAME = AppCoreEventProvider.class.getSimpleName();
    private static final Logger logger = Logger.getLogger(AppCoreEventProvider.class.getName());

    private final List<AppCoreEventListener> controllerList;
    private final Object mMutex;
    private Handler mSendEventHandler;

    public AppCoreEventProvider() {
        // The no-argument Handler binds to the constructing thread's Looper, so the provider must
        // be created on a thread that has one, and every onEvent call runs on that thread.
        mSendEventHandler = new Handler();
        controllerList = new ArrayList<AppCoreEventListener>();
        mMutex = new Object();
    }

    public void subscribeAppCoreEventListener(AppCoreEventListener appCoreEventListener) {
        if (appCoreEventListener == null) {
            throw new NullPointerException();
        }
        logger.info("subscribeAppCoreEventListener" + appCoreEventListener.toString());
        synchronized (mMutex) {
            // Duplicates are ignored, so a listener subscribed twice still gets each event once.
            if (!controllerList.contains(appCoreEventListener)) {
                controllerList.add(appCoreEventListener);
            }
        }
    }

    public void unSubscribeAppCoreEventListener(AppCoreEventListener appCoreEventListener) {
        if (appCoreEventListener == null) {
            throw new NullPointerException();
        }
        logger.info("unSubscribeAppCoreEventListener" + appCoreEventListener.toString());
        synchronized (mMutex) {
            controllerList.remove(appCoreEventListener);
        }
    }

    public void sendEvent(int event, Object obj) {
        // Returns at once; the listeners that receive the event are those subscribed when the
        // runnable runs, not when sendEvent is called.
        SendEventRunnable runnable = new SendEventRunnable(event, obj);
        Message msg = Message.obtain(mSendEventHandler, runnable);
        mSendEventHandler.sendMessage(msg);
    }

    public void unSubscribeAllAppCoreEventListeners() {
        logger.info("unSubscribeAllAppCoreEventListeners");
        synchronized (mMutex) {
            controllerList.clear();
        }
    }

    private class SendEventRunnable implements Runnable {
        private final int eventId;
        private final Object object;

        private SendEventRunnable(int eventId, Object object) {
            this.eventId = eventId;
            this.object = object;
        }

        @Override
        public void run() {
            logger.info("SendEventRunnable start");
            AppCoreEventListener[] controllerArray;

            // The snapshot taken under the lock lets onEvent change the list without a
            // ConcurrentModificationException; with no listeners the loop below does nothing.
            synchronized (mMutex) {
                int eventArraySize = controllerList.size();
                controllerArray = new AppCoreEventListener[eventArraySize];
                controllerList.toArray(controllerArray);
            }
            for (AppCoreEventListener appCoreEventListener : controllerArray) {
                logger.info("sending event = " + eventId + " to " + appCoreEventListener);
                appCoreEventListener.onEvent(eventId, object);
            }
            logger.info("SendEventRunnable end");
        }
    }
}
