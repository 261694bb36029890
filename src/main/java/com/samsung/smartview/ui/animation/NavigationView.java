/*
 * Turns gestures on a touchpad surface into remote-control key events and draws fading circle
 * feedback for each gesture. onTouchEvent stores the touch position in mCurrentX/Y and then hands
 * the event to a GestureDetector, so every listener callback reads the position of the event being
 * handled. In key mode, taps click enter, long presses hold enter, slow scrolls go through
 * navigate as directional presses that mSendEvent repeats on a Handler timer, and a scroll step
 * above a threshold starts a fling that onFling finishes. When the EventSender reports touch
 * enabled at touch-down, scrolls and taps go out as mouse moves and left clicks instead. Three
 * circles, the A and B dots and the C ring, are ShapeHolders driven by ObjectAnimators whose
 * updates call invalidate so that onDraw repaints them.
 */
package com.samsung.smartview.ui.animation;

import android.animation.Animator;
import com.samsung.smartview.remotecontrol.touchpad.ShapeHolder;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Handler;
import android.os.Vibrator;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.samsung.multiscreen.RemoteControl;
import com.samsung.smartview.service.common.EventSender;
import com.samsung.smartview.service.emp.impl.plugin.remotecontrol.model.KeyOperation;
import com.samsung.smartview.ui.remotecontrol.RemoteControlActivity;
import com.samsung.smartview.ui.remotecontrol.RemoteControlController;
import com.samsung.smartview.ui.remotecontrol.RemoteControlControllerAppCore;
import com.samsung.smartview.ui.remotecontrol.RemoteControlControllerEmpMsf;
import com.samsung.smartview.util.CompatibilityUtils;
import com.samsung.smartview.util.ResourceUtils;
import com.samsung.smartviewad.R;

import java.util.logging.Logger;

/**
 * Keys go out only through RemoteControlControllerEmpMsf or RemoteControlControllerAppCore; with
 * any other controller type the gestures only animate.
 */
public class NavigationView extends View implements ValueAnimator.AnimatorUpdateListener {

    private static final String TAG = NavigationView.class.getName();

    private static final Logger mLogger = Logger.getLogger(TAG);

    /**
     * Diameter of the C ring drawn after a fling; phones and other devices read different
     * dimension resources, as do the two sizes below.
     */
    private static final float DIMEN_FLING = ResourceUtils.getDimension(CompatibilityUtils.isPhone() ? R.dimen.dimen_52dp_w
            : R.dimen.dimen_75dp_w);

    /**
     * Diameter of the C ring shown while a direction key is held.
     */
    private static final float DIMEN_HOLD = ResourceUtils.getDimension(CompatibilityUtils.isPhone() ? R.dimen.dimen_92dp_w
            : R.dimen.dimen_135dp_w);

    /**
     * Diameter of the filled A and B dots.
     */
    private static final float DIMEN_TAP = ResourceUtils.getDimension(CompatibilityUtils.isPhone() ? R.dimen.dimen_35dp_w
            : R.dimen.dimen_50dp_w);

    /**
     * Outline width of the C ring, which is drawn as a stroke rather than filled.
     */
    private static final float STROKE_WIDTH = CompatibilityUtils.isPhone() ? 4 : 3;

    private static final float ZERO = 0.0f;

    private static final float HALF = 0.5f;

    private static final float FULL = 1.0f;

    /**
     * Compared with the distance between two consecutive onScroll callbacks, not with the distance
     * from touch-down, so only a fast step starts a fling.
     */
    private static final float FLING_THRESHOLD = 100.0f;

    /**
     * Compared with the distance from the mPreviousX/Y anchor, so a slow drag has to build up past
     * this before navigate sends a direction.
     */
    private static final float DRAG_THRESHOLD = 150.0f;

    /**
     * Minimum gap in milliseconds between two mouse moves sent in touch mode.
     */
    private static final long INTERVAL_BETWEEN_DRAG_SEND_EVENTS = 40;

    /**
     * The A dot fades over this many milliseconds after the offset delay below; the drag pair
     * works the same way.
     */
    private static final long A_FLING_DURATION = 167;

    private static final long A_FLING_OFFSET_DURATION = 67;

    private static final long A_DRAG_DURATION = 167;

    private static final long A_DRAG_OFFSET_DURATION = 67;

    private static final long A_TAP_DURATION = 317;

    private static final long B_FLING_DURATION = 200;

    private static final long B_HOLD_END_DURATION = 200;

    /**
     * Hold ring timings: it grows over C_HOLD_BEGIN_DURATION, then pulses until the hold ends,
     * then expands and fades over C_HOLD_END_DURATION.
     */
    private static final long C_HOLD_BEGIN_DURATION = 333;

    private static final long C_HOLD_ALPHA_1_DURATION = 234;

    private static final long C_HOLD_ALPHA_2_DURATION = 267;

    private static final long C_HOLD_SCALE_DURATION = 367;

    private static final long C_HOLD_END_DURATION = 300;

    private static final long C_FLING_DURATION = 300;

    private static final float C_HOLD_BEGIN_SCALE = 0.38f;

    private static final float C_HOLD_SCALE = 0.95f;

    private static final float C_HOLD_END_SCALE = 1.20f;

    private static final float C_FLING_SCALE = 0.67f;

    /**
     * Delay before the first repeat of a held direction key and between later repeats.
     */
    private static final long HOLD_THRESHOLD_DURATION = 667;

    /**
     * Mouse deltas are scaled by this factor; a 20 px finger move is sent as 30.
     */
    private static final float MULTIPLICITY_FACTOR_FOR_TOUCH = 1.5f;

    /**
     * ObjectAnimator finds setters on ShapeHolder by these property names, so the names must match
     * the holder's setters.
     */
    private static final String PROPERTY_ALPHA = "alpha";

    private static final String PROPERTY_WIDTH = "width";

    private static final String PROPERTY_HEIGHT = "height";

    private static final String PROPERTY_X = "x";

    private static final String PROPERTY_Y = "y";

    private static final long VIBRATE_DURATION = 50;

    /**
     * Opaque ARGB colour shared by the dots and the ring.
     */
    private static final int POINTER_COLOR = 0xFF325E7B;

    private GestureDetector mGestureDetector;

    private RemoteControlController mController;

    private ShapeHolder mAPointer;

    private ShapeHolder mBPointer;

    private ShapeHolder mCPointer;

    /**
     * Position of the event being handled, written by onTouchEvent before the detector runs.
     */
    private float mCurrentX;

    private float mCurrentY;

    /**
     * Anchor for navigate and for mouse deltas; it moves only when a key or a mouse move is
     * actually sent.
     */
    private float mPreviousX;

    private float mPreviousY;

    private boolean mIsDrag;

    /**
     * Set by onScroll when a fast step starts a fling; while it is set, later scrolls are ignored
     * until onFling consumes it.
     */
    private boolean mIsFling;

    /**
     * Tells the next mSendEvent run to start the hold ring animation.
     */
    private boolean mIsHoldBegin;

    /**
     * While false the hold pulse keeps repeating; setting it true makes the pulse end at its next
     * cycle.
     */
    private boolean mIsHoldEnd;

    /**
     * Marks that enter was pressed by a long press and must be released on up.
     */
    private boolean mIsLongPress;

    /**
     * Touch-mode flag taken once at touch-down, so the mode cannot switch in the middle of a
     * gesture.
     */
    private boolean mIsTouch;

    private Handler mHandler;

    private long mDragEventSendTime;

    private EventSender mEventSender;

    /**
     * Direction key currently pressed, or 0 when none has been sent in this gesture.
     */
    private int mID;

    /**
     * When true, the EmpMsf path sends CLICK for directions and never sends the matching RELEASE.
     */
    private boolean mIs2016Tv;

    /**
     * Delegates to the one-argument constructor, which leaves mIs2016Tv false.
     */
    public NavigationView(Activity activity, boolean is2016Tv) {
        this(activity);
        mIs2016Tv = is2016Tv;
    }

    /**
     * The activity must be a RemoteControlActivity, otherwise the cast throws ClassCastException.
     */
    public NavigationView(Activity activity) {
        super(activity);
        mGestureDetector = new GestureDetector(activity, mGestureListener);
        // The Handler is bound to the looper of the thread that builds the view, which is where
        // mSendEvent runs.
        mHandler = new Handler();
        mController = ((RemoteControlActivity) activity).getController();
    }

    public void setEventSender(EventSender eventSender) {
        mEventSender = eventSender;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false here declines the event, so gestures are not read while voice input runs
        // on an EmpMsf controller.
        if (mController instanceof RemoteControlControllerEmpMsf && mController.getUI().isVoiceWorking) {
            mLogger.fine("Voice is working...");
            return false;
        } else {
            // Stops a parent container from taking the touch over during a drag.
            getParent().requestDisallowInterceptTouchEvent(true);
            mCurrentX = event.getX();
            mCurrentY = event.getY();

            // An up or a cancel that the detector did not consume ends the gesture here. A fling's up never
            // reaches this branch because onFling returns true, so onFling sends its own release.
            // A plain tap's up does reach it, with mID still 0 from onDown.
            if (!mGestureDetector.onTouchEvent(event) && (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL)) {
                mLogger.fine("onUp");
                // Lets a running hold pulse stop at its next cycle end.
                mIsHoldEnd = true;
                // Cancels the pending repeat so a held direction key is not sent again after
                // lifting.
                mHandler.removeCallbacks(mSendEvent);
                if (mController instanceof RemoteControlControllerEmpMsf) {
                    // A long press pressed enter rather than a direction, so enter is what gets
                    // released.
                    if (mIsLongPress) {
                        mIsLongPress = false;
                        ((RemoteControlControllerEmpMsf) mController).sendRemoteControlKey(R.id.rc_enter, KeyOperation.RELEASE);
                    } else if (!mIs2016Tv) {
                        ((RemoteControlControllerEmpMsf) mController).sendRemoteControlKey(mID, KeyOperation.RELEASE);
                    }
                } else if (mController instanceof RemoteControlControllerAppCore) {
                    if (mIsLongPress) {
                        mIsLongPress = false;
                        ((RemoteControlControllerAppCore) mController).sendCommandDirectly(R.id.rc_enter, 3);
                    } else {
                        ((RemoteControlControllerAppCore) mController).sendCommandDirectly(mID, 3);
                    }
                }
            }
        }

        return true;
    }

    private GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {

        // Resets all per-gesture state, so no flag or key from the previous gesture leaks into
        // this one.
        @Override
        public boolean onDown(MotionEvent e) {
            mLogger.fine("onDown");
            mIsDrag = false;
            mIsFling = false;
            mIsHoldBegin = false;
            mIsHoldEnd = false;
            mIsLongPress = false;
            if (mEventSender != null) {
                // mIsTouch can only become true here when mEventSender exists, which is why the
                // touch branches below call it without a null check.
                mIsTouch = mEventSender.getTouchEnabled();
            } else {
                mIsTouch = false;
            }
            // Anchors at the touch-down point; mCurrentX/Y were set by onTouchEvent just before
            // the detector called here.
            mPreviousX = mCurrentX;
            mPreviousY = mCurrentY;
            mID = 0;
            mDragEventSendTime = 0;
            return true;
        }

        // In touch mode a fling is ignored. Otherwise it acts only if onScroll already flagged a
        // fling: one final direction goes out, then a release follows, because returning true
        // keeps onTouchEvent's up branch from releasing it.
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (!mIsTouch) {
                mLogger.fine("onFling");

                if (mIsFling) {
                    mLogger.fine("onFling : Fling End");
                    mIsFling = false;
                    // navigate(true) skips DRAG_THRESHOLD and posts no repeat; the release below
                    // follows straight after the press.
                    navigate(true);
                    vibrate();
                    addBPointer(e2.getX(), e2.getY());
                    onBFlingAnimation();
                    addCFlingPointer(e2.getX(), e2.getY());
                    onCFlingAnimation();
                }

                mIsHoldEnd = true;
                mHandler.removeCallbacks(mSendEvent);
                // The 2016 path sent CLICK, so it has nothing to release.
                if (mController instanceof RemoteControlControllerEmpMsf && !mIs2016Tv) {
                    ((RemoteControlControllerEmpMsf) mController).sendRemoteControlKey(mID, KeyOperation.RELEASE);
                } else if (mController instanceof RemoteControlControllerAppCore) {
                    ((RemoteControlControllerAppCore) mController).sendCommandDirectly(mID, 3);
                }
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            mLogger.fine("onLongPress");
            mIsLongPress = true;

            if (mController instanceof RemoteControlControllerEmpMsf) {
                ((RemoteControlControllerEmpMsf) mController).sendRemoteControlKey(R.id.rc_enter, KeyOperation.PRESS);
            } else if (mController instanceof RemoteControlControllerAppCore) {
                ((RemoteControlControllerAppCore) mController).sendCommandDirectly(R.id.rc_enter, 2);
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // mDragEventSendTime is 0 after onDown, so the first scroll always sends. A throttled
            // scroll in touch mode falls through both branches and leaves the anchor in place, so
            // its movement is carried into the next send.
            if (mIsTouch && (System.currentTimeMillis() - mDragEventSendTime) > INTERVAL_BETWEEN_DRAG_SEND_EVENTS) {
                mLogger.fine("onScroll : Touch");
                mDragEventSendTime = System.currentTimeMillis();
                // The cast truncates toward zero: a 13 px move becomes 19.5 and is sent as 19.
                mEventSender.sendMouseMove((int) ((mCurrentX - mPreviousX) * MULTIPLICITY_FACTOR_FOR_TOUCH), (int) ((mCurrentY - mPreviousY) * MULTIPLICITY_FACTOR_FOR_TOUCH));
                mPreviousX = mCurrentX;
                mPreviousY = mCurrentY;
            } else if (!mIsTouch && !mIsFling) {
                // Example: a step of 120 px on either axis between two callbacks starts a fling;
                // 90 px is treated as a drag.
                if (Math.abs(distanceX) > FLING_THRESHOLD || Math.abs(distanceY) > FLING_THRESHOLD) {
                    mLogger.fine("onScroll : Fling Begin");
                    mIsFling = true;
                    addAPointer(e2.getX(), e2.getY());
                    // No key is sent when a fling begins; onFling sends the direction when the
                    // gesture ends.
                    onAFlingAnimation();
                } else {
                    mLogger.fine("onScroll : Drag");
                    mIsFling = false;
                    navigate(false);
                    // The A dot appears only on the first drag step of a gesture.
                    if (!mIsDrag) {
                        mIsDrag = true;
                        addAPointer(e2.getX(), e2.getY());
                        onADragAnimation();
                    }
                    // Moves whichever C ring currently exists so that it follows the finger,
                    // centred on it by half the hold diameter.
                    if(mCPointer != null) {
                        mCPointer.setX(e2.getX() - DIMEN_HOLD * HALF);
                        mCPointer.setY(e2.getY() - DIMEN_HOLD * HALF);
                    }
                }
            }
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            mLogger.fine("onTap");
            if (!mIsTouch) {
                if (mController instanceof RemoteControlControllerEmpMsf) {
                    ((RemoteControlControllerEmpMsf) mController).sendRemoteControlKey(R.id.rc_enter, KeyOperation.CLICK);
                } else if (mController instanceof RemoteControlControllerAppCore) {
                    ((RemoteControlControllerAppCore) mController).sendCommandDirectly(R.id.rc_enter, 0);
                }
                addAPointer(event.getX(), event.getY());
                onATapAnimation();
            } else {
                mEventSender.sendMouseClick(RemoteControl.ClickType.LeftClick);
            }

            return true;
        }
    };

    /**
     * Repeat loop for a held direction key: each run resends mID and reposts itself, so after a
     * key at t=0 it fires at 667, 1334 ms and so on until navigate, onFling or the up branch
     * removes it.
     */
    private Runnable mSendEvent = new Runnable() {

        @Override
        public void run() {
            if (mIsHoldBegin) {
                mLogger.fine("Hold Begin");
                addCHoldPointer(mCurrentX, mCurrentY);
                onCHoldBeginAnimation();
                // Clearing mIsHoldEnd after navigate set it keeps the pulse looping until the
                // gesture ends or the direction changes.
                mIsHoldBegin = false;
                mIsHoldEnd = false;
            }

            if (mController instanceof RemoteControlControllerEmpMsf) {
                if (mIs2016Tv) {
                    ((RemoteControlControllerEmpMsf) mController).sendRemoteControlKey(mID, KeyOperation.CLICK);
                } else {
                    ((RemoteControlControllerEmpMsf) mController).sendRemoteControlKey(mID, KeyOperation.PRESS);
                }
            } else if (mController instanceof RemoteControlControllerAppCore) {
                ((RemoteControlControllerAppCore) mController).sendCommandDirectly(mID, 2);
            }
            mHandler.postDelayed(mSendEvent, HOLD_THRESHOLD_DURATION);
        }
    };

    /**
     * Turns the movement since the anchor into one direction key. The dominant axis wins and a tie
     * goes vertical: from (100,100) to (300,180) dx=200 beats 150 and dx>dy, so rc_right; dx=-160
     * with dy=160 ties, so rc_down.
     */
    private void navigate(boolean fling) {
        float distanceX = mCurrentX - mPreviousX;
        float distanceY = mCurrentY - mPreviousY;

        // Below the threshold nothing changes, including the anchor, so small drag steps add up.
        if (fling || (Math.abs(distanceX) > DRAG_THRESHOLD || Math.abs(distanceY) > DRAG_THRESHOLD)) {
            mPreviousX = mCurrentX;
            mPreviousY = mCurrentY;

            int id;

            if (Math.abs(distanceX) > Math.abs(distanceY)) {
                if (distanceX > 0) {
                    id = R.id.rc_right;
                } else {
                    id = R.id.rc_left;
                }
            } else {
                if (distanceY > 0) {
                    id = R.id.rc_down;
                } else {
                    id = R.id.rc_up;
                }
            }

            // On a direction change the old key is released before the new one is pressed; an
            // unchanged direction is pressed again without a release.
            if (mID != 0 && id != mID) {
                if (mController instanceof RemoteControlControllerEmpMsf && !mIs2016Tv) {
                    ((RemoteControlControllerEmpMsf) mController).sendRemoteControlKey(mID, KeyOperation.RELEASE);
                } else if (mController instanceof RemoteControlControllerAppCore) {
                    ((RemoteControlControllerAppCore) mController).sendCommandDirectly(mID, 3);
                }
            }

            mID = id;

            if (mController instanceof RemoteControlControllerEmpMsf) {
                if (mIs2016Tv) {
                    ((RemoteControlControllerEmpMsf) mController).sendRemoteControlKey(mID, KeyOperation.CLICK);
                } else {
                    ((RemoteControlControllerEmpMsf) mController).sendRemoteControlKey(id, KeyOperation.PRESS);
                }
            } else if (mController instanceof RemoteControlControllerAppCore) {
                ((RemoteControlControllerAppCore) mController).sendCommandDirectly(id, 2);
            }

            // Marking the hold as ended and cancelling the repeat restarts the hold cycle for each
            // key sent, so the timer counts from the latest key.
            mIsHoldEnd = true;
            mHandler.removeCallbacks(mSendEvent);

            if (!fling) {
                // Drag keys start the hold cycle: 667 ms later mSendEvent shows the ring and
                // repeats the key.
                mIsHoldBegin = true;
                mHandler.postDelayed(mSendEvent, HOLD_THRESHOLD_DURATION);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each circle is translated to its stored top-left corner, drawn at the origin and
        // translated back, so the three do not offset each other.
        canvas.save();

        if (mAPointer != null) {
            canvas.translate(mAPointer.getX(), mAPointer.getY());
            mAPointer.getShape().draw(canvas);
            canvas.translate(-mAPointer.getX(), -mAPointer.getY());
        }

        if (mBPointer != null) {
            canvas.translate(mBPointer.getX(), mBPointer.getY());
            mBPointer.getShape().draw(canvas);
            canvas.translate(-mBPointer.getX(), -mBPointer.getY());
        }

        if (mCPointer != null) {
            canvas.translate(mCPointer.getX(), mCPointer.getY());
            mCPointer.getShape().draw(canvas);
            canvas.translate(-mCPointer.getX(), -mCPointer.getY());
        }

        canvas.restore();
    }

    /**
     * Replaces the previous A holder; an animator still running on the old holder keeps changing
     * an object that onDraw no longer reads.
     */
    private void addAPointer(float x, float y) {
        OvalShape circle = new OvalShape();
        circle.resize(DIMEN_TAP, DIMEN_TAP);
        ShapeDrawable drawable = new ShapeDrawable(circle);
        drawable.getPaint().setColor(POINTER_COLOR);
        mAPointer = new ShapeHolder(drawable);
        // Stores the top-left corner so that the dot is centred on the touch: with a 50 px dot and
        // a touch at x=200, x becomes 175.
        mAPointer.setX(x - DIMEN_TAP * HALF);
        mAPointer.setY(y - DIMEN_TAP * HALF);
    }

    private void addBPointer(float x, float y) {
        OvalShape circle = new OvalShape();
        circle.resize(DIMEN_TAP, DIMEN_TAP);
        ShapeDrawable drawable = new ShapeDrawable(circle);
        drawable.getPaint().setColor(POINTER_COLOR);
        mBPointer = new ShapeHolder(drawable);
        mBPointer.setX(x - DIMEN_TAP * HALF);
        mBPointer.setY(y - DIMEN_TAP * HALF);
    }

    /**
     * Outline ring sized for the fling effect, centred on the fling's end point.
     */
    private void addCFlingPointer(float x, float y) {
        OvalShape circle = new OvalShape();
        circle.resize(DIMEN_FLING, DIMEN_FLING);
        ShapeDrawable drawable = new ShapeDrawable(circle);
        Paint paint = drawable.getPaint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(STROKE_WIDTH);
        paint.setColor(POINTER_COLOR);
        mCPointer = new ShapeHolder(drawable);
        mCPointer.setX(x - DIMEN_FLING * HALF);
        mCPointer.setY(y - DIMEN_FLING * HALF);
    }

    /**
     * Same as the fling ring but with the larger hold diameter; it replaces any current C ring.
     */
    private void addCHoldPointer(float x, float y) {
        OvalShape circle = new OvalShape();
        circle.resize(DIMEN_HOLD, DIMEN_HOLD);
        ShapeDrawable drawable = new ShapeDrawable(circle);
        Paint paint = drawable.getPaint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(STROKE_WIDTH);
        paint.setColor(POINTER_COLOR);
        mCPointer = new ShapeHolder(drawable);
        mCPointer.setX(x - DIMEN_HOLD * HALF);
        mCPointer.setY(y - DIMEN_HOLD * HALF);
    }

    /**
     * The drag and fling fades wait a short offset before fading, while the tap fade below starts
     * at once.
     */
    private void onADragAnimation() {
        ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(mAPointer, PROPERTY_ALPHA, FULL, ZERO);
        fadeAnim.setStartDelay(A_DRAG_OFFSET_DURATION);
        fadeAnim.setDuration(A_DRAG_DURATION);
        fadeAnim.addUpdateListener(this);
        fadeAnim.start();
    }

    private void onAFlingAnimation() {
        ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(mAPointer, PROPERTY_ALPHA, FULL, ZERO);
        fadeAnim.setStartDelay(A_FLING_OFFSET_DURATION);
        fadeAnim.setDuration(A_FLING_DURATION);
        fadeAnim.addUpdateListener(this);
        fadeAnim.start();
    }

    private void onATapAnimation() {
        ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(mAPointer, PROPERTY_ALPHA, FULL, ZERO);
        fadeAnim.setDuration(A_TAP_DURATION);
        fadeAnim.addUpdateListener(this);
        fadeAnim.start();
    }

    private void onBFlingAnimation() {
        ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(mBPointer, PROPERTY_ALPHA, FULL, ZERO);
        fadeAnim.setDuration(B_FLING_DURATION);
        fadeAnim.addUpdateListener(this);
        fadeAnim.start();
    }

    /**
     * Starts from half alpha, so the dot left at the end of a hold appears dimmer than a tap dot.
     */
    private void onBHoldEndAnimation() {
        ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(mBPointer, PROPERTY_ALPHA, HALF, ZERO);
        fadeAnim.setDuration(B_HOLD_END_DURATION);
        fadeAnim.addUpdateListener(this);
        fadeAnim.start();
    }

    /**
     * The ring grows from 67% to full size while fading out, and X/Y shift with it to keep its
     * centre fixed. With a 75 px ring the width goes from 50.25 to 75 and x from x+12.375 to x.
     */
    private void onCFlingAnimation() {
        PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat(PROPERTY_ALPHA, FULL, ZERO);
        PropertyValuesHolder pvhWidth = PropertyValuesHolder.ofFloat(PROPERTY_WIDTH, mCPointer.getWidth() * C_FLING_SCALE,
                mCPointer.getWidth());
        PropertyValuesHolder pvhHeight = PropertyValuesHolder.ofFloat(PROPERTY_HEIGHT, mCPointer.getHeight() * C_FLING_SCALE,
                mCPointer.getHeight());
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat(PROPERTY_X, mCPointer.getX() + DIMEN_FLING * HALF
                * (1 - C_FLING_SCALE), mCPointer.getX());
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat(PROPERTY_Y, mCPointer.getY() + DIMEN_FLING * HALF
                * (1 - C_FLING_SCALE), mCPointer.getY());

        ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(mCPointer, pvhAlpha, pvhWidth, pvhHeight, pvhX, pvhY);
        anim.setDuration(C_FLING_DURATION);
        anim.addUpdateListener(this);
        anim.start();
    }

    /**
     * Grows the hold ring from 38% of its size while keeping it centred: with a 135 px ring the
     * width starts at 51.3 and x at x+41.85. When it ends, the listener chains into the repeating
     * pulse.
     */
    private void onCHoldBeginAnimation() {
        PropertyValuesHolder pvhWidth = PropertyValuesHolder.ofFloat(PROPERTY_WIDTH, mCPointer.getWidth() * C_HOLD_BEGIN_SCALE,
                mCPointer.getWidth());
        PropertyValuesHolder pvhHeight = PropertyValuesHolder.ofFloat(PROPERTY_HEIGHT, mCPointer.getHeight() * C_HOLD_BEGIN_SCALE,
                mCPointer.getHeight());
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat(PROPERTY_X, mCPointer.getX() + DIMEN_HOLD * HALF
                * (1 - C_HOLD_BEGIN_SCALE), mCPointer.getX());
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat(PROPERTY_Y, mCPointer.getY() + DIMEN_HOLD * HALF
                * (1 - C_HOLD_BEGIN_SCALE), mCPointer.getY());

        ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(mCPointer, pvhWidth, pvhHeight, pvhX,
                pvhY);
        anim.setDuration(C_HOLD_BEGIN_DURATION);
        anim.addUpdateListener(this);
        anim.start();
        // Attaching the listener after start still delivers onAnimationEnd, because the animation
        // runs on later frames.
        anim.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                mLogger.fine("Hold Begin End");
                onCHoldAnimation();
            }
        });
    }

    /**
     * One pulse cycle: alpha goes from 1 to 0.5 over 234 ms and back over 234 ms after a 267 ms
     * delay (ending at 735 ms), while the size shrinks to 95% and back in two 367 ms steps (734
     * ms), centred the same way.
     */
    private void onCHoldAnimation() {
        ObjectAnimator alphaAnim1 = ObjectAnimator.ofFloat(mCPointer, PROPERTY_ALPHA, FULL, 0.5f);
        alphaAnim1.setDuration(C_HOLD_ALPHA_1_DURATION);
        alphaAnim1.addUpdateListener(this);

        ObjectAnimator alphaAnim2 = ObjectAnimator.ofFloat(mCPointer, PROPERTY_ALPHA, 0.5f, FULL);
        alphaAnim2.setStartDelay(C_HOLD_ALPHA_2_DURATION);
        alphaAnim2.setDuration(C_HOLD_ALPHA_1_DURATION);
        alphaAnim2.addUpdateListener(this);

        AnimatorSet alphaAnim = new AnimatorSet();
        // The second fade's start delay counts from the end of the first, which gives the 267 ms
        // pause at half alpha.
        alphaAnim.play(alphaAnim1).before(alphaAnim2);

        PropertyValuesHolder pvhWidth1 = PropertyValuesHolder.ofFloat(PROPERTY_WIDTH, mCPointer.getWidth(),
                mCPointer.getWidth() * C_HOLD_SCALE);
        PropertyValuesHolder pvhHeight1 = PropertyValuesHolder.ofFloat(PROPERTY_HEIGHT, mCPointer.getHeight(),
                mCPointer.getHeight() * C_HOLD_SCALE);
        PropertyValuesHolder pvhX1 = PropertyValuesHolder.ofFloat(PROPERTY_X, mCPointer.getX(), mCPointer.getX()
                + DIMEN_HOLD * HALF * (1 - C_HOLD_SCALE));
        PropertyValuesHolder pvhY1 = PropertyValuesHolder.ofFloat(PROPERTY_Y, mCPointer.getY(), mCPointer.getY()
                + DIMEN_HOLD * HALF * (1 - C_HOLD_SCALE));
        ObjectAnimator scaleAnim1 = ObjectAnimator.ofPropertyValuesHolder(mCPointer, pvhWidth1, pvhHeight1, pvhX1,
                pvhY1);
        scaleAnim1.setDuration(C_HOLD_SCALE_DURATION);
        scaleAnim1.addUpdateListener(this);

        PropertyValuesHolder pvhWidth2 = PropertyValuesHolder.ofFloat(PROPERTY_WIDTH,
                mCPointer.getWidth() * C_HOLD_SCALE, mCPointer.getWidth());
        PropertyValuesHolder pvhHeight2 = PropertyValuesHolder.ofFloat(PROPERTY_HEIGHT, mCPointer.getHeight()
                * C_HOLD_SCALE, mCPointer.getHeight());
        PropertyValuesHolder pvhX2 = PropertyValuesHolder.ofFloat(PROPERTY_X, mCPointer.getX() + DIMEN_HOLD * HALF
                * (1 - C_HOLD_SCALE), mCPointer.getX());
        PropertyValuesHolder pvhY2 = PropertyValuesHolder.ofFloat(PROPERTY_Y, mCPointer.getY() + DIMEN_HOLD * HALF
                * (1 - C_HOLD_SCALE), mCPointer.getY());
        ObjectAnimator scaleAnim2 = ObjectAnimator.ofPropertyValuesHolder(mCPointer, pvhWidth2, pvhHeight2, pvhX2,
                pvhY2);
        scaleAnim2.setDuration(C_HOLD_SCALE_DURATION);
        scaleAnim2.addUpdateListener(this);

        AnimatorSet scaleAnim = new AnimatorSet();
        scaleAnim.play(scaleAnim1).before(scaleAnim2);

        // The AnimatorSets register no update listener; each child animator calls
        // onAnimationUpdate to redraw.
        AnimatorSet anim = new AnimatorSet();
        anim.playTogether(alphaAnim, scaleAnim);
        anim.start();

        // Start and end values were read from the ring once, when the set was built, so every
        // repeat replays the same sizes and positions.
        anim.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!mIsHoldEnd) {
                    mLogger.fine("Hold Repeat");
                    // Restarts the same set, so the pulse loops until mIsHoldEnd is set by
                    // navigate, onFling or the up branch.
                    animation.start();
                } else {
                    mLogger.fine("Hold End");
                    // When the hold ends, a half-alpha B dot fades at the finger while the ring
                    // expands and fades out.
                    addBPointer(mCurrentX, mCurrentY);
                    onBHoldEndAnimation();
                    onCHoldEndAnimation();
                }
            }
        });
    }

    /**
     * Expands the ring to 120% while keeping its centre, moving x left by half the growth: with a
     * 135 px ring, x ends 13.5 px lower.
     */
    private void onCHoldEndAnimation() {
        PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat(PROPERTY_ALPHA, FULL, ZERO);
        PropertyValuesHolder pvhWidth = PropertyValuesHolder.ofFloat(PROPERTY_WIDTH, mCPointer.getWidth(),
                mCPointer.getWidth() * C_HOLD_END_SCALE);
        PropertyValuesHolder pvhHeight = PropertyValuesHolder.ofFloat(PROPERTY_HEIGHT, mCPointer.getHeight(),
                mCPointer.getHeight() * C_HOLD_END_SCALE);
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat(PROPERTY_X, mCPointer.getX(),
                mCPointer.getX() - DIMEN_HOLD * HALF * (C_HOLD_END_SCALE - 1));
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat(PROPERTY_Y, mCPointer.getY(),
                mCPointer.getY() - DIMEN_HOLD * HALF * (C_HOLD_END_SCALE - 1));

        ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(mCPointer, pvhAlpha, pvhWidth, pvhHeight, pvhX, pvhY);
        anim.setDuration(C_HOLD_END_DURATION);
        anim.addUpdateListener(this);
        anim.start();
    }

    /**
     * Every animator here registers this view, so each animation frame triggers a redraw through
     * onDraw.
     */
    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        invalidate();
    }

    private void vibrate() {
        Vibrator v = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        // Short haptic pulse fired only at the end of a fling; Vibrator.vibrate needs the VIBRATE
        // permission.
        v.vibrate(VIBRATE_DURATION);
    }
}
