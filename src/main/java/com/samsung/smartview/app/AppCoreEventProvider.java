/*
 * Delivers events to subscribed AppCoreEventListener instances asynchronously through an Android
 * Handler. sendEvent wraps the id and payload in a SendEventRunnable and posts it. When the
 * handler's looper runs the runnable, it copies the listener list under mMutex and calls each
 * listener in subscription order.
 */
package com.samsung.smartview.app;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class AppCoreEventProvider {

    /**
     * The no-argument Handler binds to the Looper of the thread constructing this provider, so
     * listeners are called on that thread and construction needs a thread with a Looper.
     */
    private Handler mSendEventHandler = new Handler();
    private final List<AppCoreEventListener> controllerList = new ArrayList<AppCoreEventListener>();
    private final Object mMutex = new Object();
    private final Logger logger = Logger.getLogger(AppCoreEventProvider.class.getName());

    /**
     * Null is rejected with NullPointerException, and a listener already present is not added
     * twice, so it gets each event once.
     */
    public void subscribeAppCoreEventListener(AppCoreEventListener controller) {
        if (controller == null) {
            throw new NullPointerException();
        }
        logger.info("subscribeAppCoreEventListener" + controller.toString());
        synchronized (mMutex) {
            if (!controllerList.contains(controller)) {
                controllerList.add(controller);
            }
        }
    }

    public void unSubscribeAppCoreEventListener(AppCoreEventListener controller) {
        if (controller == null) {
            throw new NullPointerException();
        }
        logger.info("unSubscribeAppCoreEventListener" + controller.toString());
        synchronized (mMutex) {
            controllerList.remove(controller);
        }
    }

    /**
     * Returns at once; listeners run later on the handler's thread, with events posted in the
     * order they were sent.
     */
    public void sendEvent(int eventId, Object object) {
        SendEventRunnable sendEventRunnable = new SendEventRunnable(eventId, object);
        Message message = Message.obtain(mSendEventHandler, sendEventRunnable);
        mSendEventHandler.sendMessage(message);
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
            // The snapshot lets listeners subscribe or unsubscribe during delivery without
            // disturbing the loop; a listener removed after the copy still gets this event.
            AppCoreEventListener[] tempArray;
            synchronized (mMutex) {
                tempArray = new AppCoreEventListener[controllerList.size()];
                controllerList.toArray(tempArray);
            }
            for (AppCoreEventListener observer : tempArray) {
                logger.info("sending event = " + eventId + " to " + observer);
                observer.onEvent(eventId, object);
            }
            logger.info("SendEventRunnable end");
        }
    }
}
