/*
 * Turns finger gestures on a touch pad into commands for the connected TV. onTouchEvent stores the
 * latest coordinates in mCurrentX/Y before handing the event to the GestureDetector, so the
 * listener callbacks work from this event's position. mPreviousX/Y hold the anchor point of the
 * last command sent. When the remote provider reports touch enabled, drags become throttled
 * relative mouse moves and taps become left clicks. Otherwise, drags past a threshold become
 * direction keys, taps become enter, and a long press holds enter. A held key is tracked in mID
 * and released on finger-up or when the direction changes.
 */
package com.samsung.multiscreen.msf20.views;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.samsung.multiscreen.RemoteControl;
import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.multiscreen.ble.wow.Util;
import com.samsung.multiscreen.msf20.multiscreen.devices.DeviceInfo;
import com.samsung.multiscreen.msf20.multiscreen.devices.DeviceManager;
import com.samsung.multiscreen.msf20.multiscreen.providers.DMRProvider;
import com.samsung.multiscreen.msf20.multiscreen.providers.RemoteProvider;
import com.samsung.multiscreen.msf20.multiscreen.providers.remoteservice.CommandInfo;
import com.samsung.multiscreen.msf20.multiscreen.providers.remoteservice.KeyOperation;
import com.samsung.multiscreen.msf20.multiscreen.providers.remoteservice.RemoteControlEventHelper;
import com.sec.android.app.qwertyremocon.rccore.TVINFO;

public class TPadView extends View {

    private static final String TAG = TPadView.class.getSimpleName();
    /**
     * Distance in pixels from the anchor, on either axis, that a drag must cover before a
     * direction key is sent.
     */
    private static final float DRAG_THRESHOLD = 150.0f;
    /**
     * A single scroll step larger than this on either axis marks the gesture as a fling, and
     * navigation waits for onFling.
     */
    private static final float FLING_THRESHOLD = 100.0f;

    /**
     * Minimum milliseconds between mouse-move sends, which caps them at about 25 per second.
     */
    private static final long INTERVAL_BETWEEN_DRAG_SEND_EVENTS = 40L;
    /**
     * Amplifies finger movement for the mouse pointer; for example, a 20 px drag becomes a 30-unit
     * move.
     */
    private static final float MULTIPLICITY_FACTOR_FOR_TOUCH = 1.5F;

    private GestureDetector mGestureDetector;
    private float mCurrentX;
    private float mCurrentY;
    private float mPreviousX;
    private float mPreviousY;
    private boolean mIsFling;
    /**
     * Id of the key currently pressed and still awaiting release; 0 means no key is held.
     */
    private int mID;
    private DeviceManager mDeviceManager;
    private long mDragEventSendTime;
    /**
     * Set once at construction. When true, direction keys are sent as single clicks and nothing is
     * left held.
     */
    private boolean mIs1617Tv;

    private GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            Log.d(TAG, "onDown");
            // mCurrentX/Y already hold the down position, so this makes the touch-down point the
            // new anchor. Clearing mDragEventSendTime lets the first scroll send at once.
            mIsFling = false;
            mPreviousX = mCurrentX;
            mPreviousY = mCurrentY;
            mID = 0;
            mDragEventSendTime = 0;
            return true;

        }

        @Override
        public void onLongPress(MotionEvent event) {
            Log.d(TAG, "onLongPress");
            // Stored in mID so the ACTION_UP handling in onTouchEvent releases the enter key that
            // is pressed here.
            mID = R.id.rc_enter;
            sendRemoteCommand(KeyOperation.PRESS, mID);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            Log.d(TAG, "onSingleTapConfirmed");
            if (isTouchEnabled()) {
                Log.d(TAG, "onSingleTapConfirmed isTouchEnabled " + isTouchEnabled());
                if (hasRemoteProvider()) getRemoteProvider().sendMouseClick(RemoteControl.ClickType.LeftClick);
            } else {
                Log.d(TAG, "onSingleTapConfirmed isTouchEnabled " + isTouchEnabled());
                sendRemoteCommand(KeyOperation.CLICK, R.id.rc_enter);
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (isTouchEnabled()) {
                // The anchor only moves when a send happens, so motion during a throttled interval
                // is carried into the next move. For example, 20 px right and 10 px up sends (30,
                // -15).
                if ((System.currentTimeMillis() - mDragEventSendTime) > INTERVAL_BETWEEN_DRAG_SEND_EVENTS) {
                    Log.d(TAG, "onScroll : Touch");
                    mDragEventSendTime = System.currentTimeMillis();
                    if (hasRemoteProvider()) {
                        getRemoteProvider().sendMouseMove((int) ((mCurrentX - mPreviousX) * MULTIPLICITY_FACTOR_FOR_TOUCH), (int) ((mCurrentY - mPreviousY) * MULTIPLICITY_FACTOR_FOR_TOUCH));
                    }
                    mPreviousX = mCurrentX;
                    mPreviousY = mCurrentY;
                }
            } else {
                // Once a gesture is flagged as a fling, its remaining scroll steps are ignored
                // until onFling handles the final displacement.
                if (!mIsFling) {
                    if (Math.abs(distanceX) > FLING_THRESHOLD || Math.abs(distanceY) > FLING_THRESHOLD) {
                        Log.d(TAG, "onScroll : Fling");
                        mIsFling = true;
                    } else {
                        Log.d(TAG, "onScroll : Drag");
                        mIsFling = false;
                        navigate();
                    }
                }
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // In key mode, a flagged fling navigates once, using the position of the finger-up
            // event.
            if (!isTouchEnabled()) {
                if (mIsFling) {
                    Log.d(TAG, "onFling");
                    mIsFling = false;
                    navigate();
                }
            }
            return true;
        }
    };

    public TPadView(Context context) {
        super(context);
        mDeviceManager = DeviceManager.getInstance();
        mGestureDetector = new GestureDetector(context, mGestureListener);
        setTvInfo();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Stops parent views from taking over the gesture, for example by scrolling, while the
        // finger is on the pad.
        this.getParent().requestDisallowInterceptTouchEvent(true);
        mCurrentX = event.getX();
        mCurrentY = event.getY();
        mGestureDetector.onTouchEvent(event);
        // Releases whatever key is held. mID itself is only cleared by the next onDown or by
        // navigate on 2016-or-newer TVs.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Log.d(TAG, "onUp");
            if (mID != 0) {
                sendRemoteCommand(KeyOperation.RELEASE, mID);
            }
        }
        return true;
    }

    private void navigate() {
        // Example: with the anchor at (100,100) and the current point at (280,140), dx = 180
        // exceeds 150 and |dx| > |dy|, so RIGHT is sent. The anchor then moves to (280,140), so
        // the next key needs another 150 px.
        float differenceX = mCurrentX - mPreviousX;
        float differenceY = mCurrentY - mPreviousY;

        if (Math.abs(differenceX) > DRAG_THRESHOLD || Math.abs(differenceY) > DRAG_THRESHOLD) {

            mPreviousX = mCurrentX;
            mPreviousY = mCurrentY;
            int id;

            if (Math.abs(differenceX) > Math.abs(differenceY)) {
                if (differenceX > 0) {
                    id = R.id.rc_right;
                } else {
                    id = R.id.rc_left;
                }
            } else {
                if (differenceY > 0) {
                    id = R.id.rc_down;
                } else {
                    id = R.id.rc_up;
                }
            }

            // When the direction changes mid-drag, the old key is released before the new one is
            // pressed, so two keys are never held at once.
            if ((mID != 0) && (id != mID)) {
                Log.d(TAG, "onDirectionChange");
                sendRemoteCommand(KeyOperation.RELEASE, mID);
            }
            mID = mIs1617Tv ? 0 : id;
            sendRemoteCommand(mIs1617Tv ? KeyOperation.CLICK : KeyOperation.PRESS, id);
        }
    }

    private boolean isTouchEnabled() {
        return hasRemoteProvider() && getRemoteProvider().isTouchEnabled();
    }

    private void setTvInfo() {

        // If no device is connected when the view is built, the flag stays false and later
        // connections do not update it.
        if (mDeviceManager.isConnected()) {
            DeviceInfo provider = mDeviceManager.getConnectedDevice().getDeviceInfo(DMRProvider.class);
            TVINFO tv = (TVINFO) provider.getDeviceService().getService();
            mIs1617Tv = Util.is2016orNewerTv(tv);

        }


    }

    /**
     * Maps the view id to a key through CommandInfo. When no RemoteProvider is available, the
     * command is dropped without any error.
     */
    private void sendRemoteCommand(KeyOperation operation, int id) {
        if (hasRemoteProvider()) {
            Log.d(TAG, "KeyOperation : " + operation);
            getRemoteProvider().sendRemoteCommand(RemoteControlEventHelper.createSendRemoteKeyEvent(CommandInfo.getKeyById(id).toString(), operation, false));
        }
    }

    private boolean hasRemoteProvider() {
        return mDeviceManager.isConnected() && mDeviceManager.getConnectedDevice().hasProvider(RemoteProvider.class);
    }

    private RemoteProvider getRemoteProvider() {
        return mDeviceManager.getConnectedDevice().getProvider(RemoteProvider.class);
    }
}
