/*
 * Turns touch gestures on a view into remote-control commands and draws animated circles as
 * feedback. onTouchEvent stores the latest coordinates in mCurrentX/mCurrentY, then hands the
 * event to a GestureDetector whose listener picks the action. In touch mode, sampled from
 * mEventSender at each down, scrolls become throttled mouse moves and taps become left clicks.
 * Otherwise, drags become direction keys through navigate, fast scrolls become flings, taps send
 * enter, and holding still after a key repeats it through mSendEvent on mHandler. The three
 * ShapeHolder pointers are built by the add methods, animated by ObjectAnimators that call back
 * into this view, and painted in onDraw.
 */
package com.samsung.smartview.remotecontrol.touchpad;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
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
import com.samsung.smartview.remotecontrol.BaseRemoteControl;
import com.samsung.smartview.service.common.EventSender;
import com.samsung.smartview.service.emp.impl.plugin.remotecontrol.model.KeyOperation;
import com.samsung.smartview.util.CompatibilityUtils;
import com.samsung.smartview.util.ResourceUtils;
import com.samsung.smartviewshare.R;
import com.sec.android.app.qwertyremocon.rccore.TVINFO;

import java.util.logging.Logger;

public class NavigationView extends View implements ValueAnimator.AnimatorUpdateListener {

    /**
     * Minimum milliseconds between two mouse moves in touch mode; mPreviousX/Y only advance when a
     * move is sent, so movement from skipped scroll events is folded into the next move.
     */
    private static final long INTERVAL_BETWEEN_DRAG_SEND_EVENTS = 40L;
    private static final int POINTER_COLOR = 0xFF325E7B;
    /**
     * Stroke width of the outlined fling and hold rings.
     */
    private static final float STROKE_WIDTH = CompatibilityUtils.isPhone() ? 4f : 3f;
    /**
     * Scales the finger delta before sendMouseMove; for example, a 20 px finger movement is sent
     * as 30.
     */
    private static final float MULTIPLICITY_FACTOR_FOR_TOUCH = 1.5f;
    /**
     * Compared with onScroll's distance since the previous scroll event, not the total, so only a
     * large jump between two events starts a fling.
     */
    private static final float FLING_THRESHOLD = 100f;
    /**
     * Distance in px from the last key-sending point that a drag must exceed on either axis before
     * navigate sends another direction key.
     */
    private static final float DRAG_THRESHOLD = 150f;
    /**
     * Diameters of the tap, fling and hold circles, smaller when CompatibilityUtils.isPhone() is
     * true.
     */
    private static final float DIMEN_TAP = ResourceUtils.getDimension(CompatibilityUtils.isPhone() ? 35 : 50);
    private static final float DIMEN_FLING = ResourceUtils.getDimension(CompatibilityUtils.isPhone() ? 52 : 75);
    private static final float DIMEN_HOLD = ResourceUtils.getDimension(CompatibilityUtils.isPhone() ? 92 : 135);
    private static final float ZERO = 0f;
    private static final float HALF = 0.5f;
    private static final float FULL = 1f;
    /**
     * Delay before the first repeat of a held direction key, and also the period between later
     * repeats.
     */
    private static final long HOLD_THRESHOLD_DURATION = 667L;
    private static final long VIBRATE_DURATION = 50L;
    /**
     * Animation timings in milliseconds; each A_, B_ or C_ prefix matches the pointer field that
     * the animation drives.
     */
    private static final long B_FLING_DURATION = 200L;
    private static final long B_HOLD_END_DURATION = 200L;
    private static final long C_FLING_DURATION = 300L;
    private static final float C_FLING_SCALE = 0.67f;
    private static final long C_HOLD_BEGIN_DURATION = 333L;
    private static final float C_HOLD_END_SCALE = 1.2f;
    private static final long C_HOLD_END_DURATION = 300L;
    private static final long C_HOLD_SCALE_DURATION = 367L;
    private static final float C_HOLD_SCALE = 0.95f;
    private static final float C_HOLD_BEGIN_SCALE = 0.38f;
    private static final long A_TAP_DURATION = 317L;
    private static final long A_FLING_DURATION = 167L;
    private static final long A_FLING_OFFSET_DURATION = 67L;
    private static final long A_DRAG_DURATION = 167L;
    private static final long A_DRAG_OFFSET_DURATION = 67L;
    private static final long C_HOLD_ALPHA_1_DURATION = 234L;
    private static final long C_HOLD_ALPHA_2_DURATION = 267L;
    private static final String PROPERTY_ALPHA = "alpha";
    private static final String PROPERTY_WIDTH = "width";
    private static final String PROPERTY_HEIGHT = "height";
    private static final String PROPERTY_X = "x";
    private static final String PROPERTY_Y = "y";
    private static final String TAG = NavigationView.class.getName();
    private static final Logger mLogger = Logger.getLogger(TAG);
    private GestureDetector mGestureDetector;
    private GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {

        // Resets every per-gesture flag at touch down. Touch mode is read here once, so it cannot
        // change in the middle of a gesture. Setting previous equal to current makes the first
        // deltas start at the down point. mID 0 means no direction key has been sent yet, and a
        // zero send time lets the first mouse move go out at once.
        @Override
        public boolean onDown(MotionEvent e) {
            mLogger.fine("onDown");
            mIsDrag = false;
            mIsFling = false;
            mIsHoldBegin = false;
            mIsHoldEnd = false;
            mIsLongPress = false;
            if (mEventSender != null) {
                mIsTouch = mEventSender.getTouchEnabled();
            } else {
                mIsTouch = false;
            }
            mPreviousX = mCurrentX;
            mPreviousY = mCurrentY;
            mID = 0;
            mDragEventSendTime = 0;

            return true;
        }

        // In key mode, ends a fling that onScroll began: navigate(true) sends a key whatever the
        // distance, then it vibrates and plays the B and C feedback at the release point.
        // Returning true makes the detector report the up event as handled, so onTouchEvent skips
        // its own release branch for it.
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            if (!mIsTouch) {
                mLogger.fine("onFling");

                if (mIsFling) {
                    mLogger.fine("onFling : Fling End");
                    mIsFling = false;
                    navigate(true);
                    vibrate();
                    addBPointer(e2.getX(), e2.getY());
                    onBFlingAnimation();
                    addCFlingPointer(e2.getX(), e2.getY());
                    onCFlingAnimation();
                }

                // Set even when no fling began, so that any running hold pulse loop stops after
                // its current cycle; the pending key repeat is also cancelled.
                mIsHoldEnd = true;
                mHandler.removeCallbacks(mSendEvent);
                
				// Below 7 keys go out as press/release pairs; from 7 on, mSendEvent and navigate
				// send single clicks, so no release is sent.
				if (tvinfo.m_nModelYear < 7) {
	                baseRemoteControl.sendRemoteCommand(mID, KeyOperation.RELEASE.getName());
				}
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            mLogger.fine("onLongPress");
            mIsLongPress = true;
            baseRemoteControl.sendRemoteCommand(R.id.rc_enter, KeyOperation.PRESS.getName());
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            // Touch-mode throttle: a scroll event that comes 40 ms or less after the last send is
            // dropped.
            if (mIsTouch && System.currentTimeMillis() - mDragEventSendTime > INTERVAL_BETWEEN_DRAG_SEND_EVENTS) {
                mLogger.fine("onScroll : Touch");
                mDragEventSendTime = System.currentTimeMillis();
                // Uses mCurrentX, which onTouchEvent set for this event, rather than distanceX, so
                // the delta covers everything since the last send. For example, a move from 100 to
                // 120 is sent as 30.
                mEventSender.sendMouseMove((int) ((mCurrentX - mPreviousX) * MULTIPLICITY_FACTOR_FOR_TOUCH),
                        (int) ((mCurrentY - mPreviousY) * MULTIPLICITY_FACTOR_FOR_TOUCH));
                mPreviousX = mCurrentX;
                mPreviousY = mCurrentY;

            } else if (!mIsTouch) {

                // Once a fling has started, the remaining scroll steps are ignored until onFling
                // ends it.
                if (mIsFling) {
                    return true;
                }
                // A jump of more than 100 px between two scroll events marks a fling. Only the A
                // fade starts here; the key itself is sent in onFling.
                if (Math.abs(distanceX) > FLING_THRESHOLD || Math.abs(distanceY) > FLING_THRESHOLD) {
                    mLogger.fine("onScroll : Fling Begin");
                    mIsFling = true;
                    addAPointer(e2.getX(), e2.getY());
                    onAFlingAnimation();
                    return true;
                }

                mLogger.fine("onScroll : Drag");
                mIsFling = false;
                // For an ordinary drag, navigate sends a key only after the 150 px threshold is
                // crossed.
                navigate(false);

                // The A pointer fades only once per drag, at its first scroll step.
                if (!mIsDrag) {
                    mIsDrag = true;
                    addAPointer(e2.getX(), e2.getY());
                    onADragAnimation();
                }

                // Keeps the hold ring centred under the finger while the drag goes on.
                if (mCPointer != null) {
                    mCPointer.setX(e2.getX() - DIMEN_HOLD * HALF);
                    mCPointer.setY(e2.getY() - DIMEN_HOLD * HALF);
                }
            }

            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            mLogger.fine("onTap");
            if (!mIsTouch) {
                baseRemoteControl.sendRemoteCommand(R.id.rc_enter, KeyOperation.CLICK.getName());
                addAPointer(e.getX(), e.getY());
                onATapAnimation();
            } else {
            	mEventSender.sendMouseClick(RemoteControl.ClickType.LeftClick);
            }
            return true;
        }
    };

    /**
     * Feedback circles. Each add method replaces one with a new holder; each is null until first
     * created, and onDraw skips null ones.
     */
    private ShapeHolder mAPointer;
    private ShapeHolder mBPointer;
    private ShapeHolder mCPointer;

    /**
     * Previous is the point where the last key or mouse move was sent; current is the position
     * from the latest touch event.
     */
    private float mPreviousX;
    private float mPreviousY;
    private float mCurrentX;
    private float mCurrentY;
    /**
     * Resource id of the last direction key sent in this gesture, 0 if none. It is repeated by
     * mSendEvent and released on up.
     */
    private int mID;

    private boolean mIsFling;
    private boolean mIsDrag;
    private boolean mIsTouch;
    private boolean mIsLongPress;
    /**
     * mIsHoldBegin tells the next mSendEvent run to show the hold ring. mIsHoldEnd stops the pulse
     * loop in onCHoldAnimation.
     */
    private boolean mIsHoldBegin;
    private boolean mIsHoldEnd;
    private Handler mHandler;
    /**
     * Repeats mID while the finger rests after a drag step. It first runs 667 ms after navigate,
     * then posts itself again every 667 ms until navigate, onFling or the up handler removes it.
     * For example, drag right and hold: right is sent at 0, 667, 1334 ms and so on.
     */
    private Runnable mSendEvent = new Runnable() {
        @Override
        public void run() {
            if (mIsHoldBegin) {
                mLogger.fine("Hold Begin");
                addCHoldPointer(mCurrentX, mCurrentY);
                onCHoldBeginAnimation();
                mIsHoldBegin = false;
                mIsHoldEnd = false;
            }
            if(tvinfo.m_nModelYear < 7){
            	baseRemoteControl.sendRemoteCommand(mID, KeyOperation.PRESS.getName());
            }else{
            	baseRemoteControl.sendRemoteCommand(mID, KeyOperation.CLICK.getName());
            }
            
            // Reposts itself; removeCallbacks is the only thing that ends the chain.
            mHandler.postDelayed(mSendEvent, HOLD_THRESHOLD_DURATION);
        }
    };
    private EventSender mEventSender;
    /**
     * Time in System.currentTimeMillis of the last mouse move, used for the 40 ms throttle.
     */
    private long mDragEventSendTime;
    
    private BaseRemoteControl baseRemoteControl;
	private TVINFO tvinfo;
	private boolean mIs2016Tv;

    /**
     * The view is built on CompatibilityUtils.context. The no-argument Handler runs mSendEvent on
     * the Looper of the thread that builds this view.
     */
    public NavigationView(BaseRemoteControl baseRemoteControl, TVINFO tvinfo, boolean mIs2016Tv) {
    	
        super(CompatibilityUtils.context);
        this.baseRemoteControl = baseRemoteControl;
        this.tvinfo = tvinfo;
        this.mIs2016Tv = mIs2016Tv;
        mGestureDetector = new GestureDetector(CompatibilityUtils.context, mGestureListener);
        mHandler = new Handler();
    }

    /**
     * Until this is called, onDown always falls back to key mode, so the touch branches never run
     * with a null sender.
     */
    public void setEventSender(EventSender eventSender) {
        mEventSender = eventSender;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
		
		if (tvinfo.m_nModelYear >= 7 && baseRemoteControl.isVoiceWorking()) {
            mLogger.fine("Voice is working...");
            return false;
		}
		getParent().requestDisallowInterceptTouchEvent(true);
		mCurrentX = event.getX();
        mCurrentY = event.getY();

        // Up or cancel is handled here only when the detector did not consume it, that is, when
        // the gesture did not end in onFling.
        if (!mGestureDetector.onTouchEvent(event)) {
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                mLogger.fine("onUp");
                // Ends the hold loop and the key repeat before any release is sent.
                mIsHoldEnd = true;
                mHandler.removeCallbacks(mSendEvent);
                
				// After a long press, enter is released. Otherwise the last direction key is
				// released, except at model year 4 or above when mIs2016Tv is set.
				if (tvinfo.m_nModelYear < 4) {
					if(mIsLongPress) {
						mIsLongPress = false;
						baseRemoteControl.sendRemoteCommand(R.id.rc_enter, KeyOperation.RELEASE.getName());
					} else {
						baseRemoteControl.sendRemoteCommand(mID, KeyOperation.RELEASE.getName());
					}
				} else {
					if(mIsLongPress) {
						mIsLongPress = false;
						baseRemoteControl.sendRemoteCommand(R.id.rc_enter, KeyOperation.RELEASE.getName());
					} else {
						if (!mIs2016Tv) {
							baseRemoteControl.sendRemoteCommand(mID, KeyOperation.RELEASE.getName());
						}
					}
				}			
            }
        }
        // Always true, so the view keeps getting every event of the gesture.
        return true;
    }

    /**
     * Picks a direction from the offset to the last sending point; a tie goes to the vertical
     * axis. Example: an offset of (160, -40) passes 150 on x, and x is larger, so right is sent.
     * Flings skip the threshold.
     */
    private void navigate(boolean isFling) {

        float xOffset = mCurrentX - mPreviousX;
        float yOffset = mCurrentY - mPreviousY;

        if (isFling || Math.abs(xOffset) > DRAG_THRESHOLD || Math.abs(yOffset) > DRAG_THRESHOLD) {
            // Moves the reference point, so the next key needs another 150 px of travel.
            mPreviousX = mCurrentX;
            mPreviousY = mCurrentY;

            int id;
            if (Math.abs(xOffset) > Math.abs(yOffset)) {
                if (xOffset > 0) {
                    id = R.id.rc_right;
                } else {
                    id = R.id.rc_left;
                }
            } else {
                if (yOffset > 0) {
                    id = R.id.rc_down;
                } else {
                    id = R.id.rc_up;
                }
            }

			// On older years, releases the previous key when the direction changes.
			if (mID != 0 && id != mID && tvinfo.m_nModelYear < 7) {
                baseRemoteControl.sendRemoteCommand(mID, KeyOperation.RELEASE.getName());
            }
            
            mID = id;

			if(tvinfo.m_nModelYear < 7) {
				baseRemoteControl.sendRemoteCommand(mID, KeyOperation.PRESS.getName());
			} else {
				baseRemoteControl.sendRemoteCommand(mID, KeyOperation.CLICK.getName());
			}

            // Any running hold loop ends and the pending repeat is cancelled. For drags the 667 ms
            // timer restarts, and mIsHoldBegin makes its first run show the ring again; flings
            // never repeat.
            mIsHoldEnd = true;
            mHandler.removeCallbacks(mSendEvent);
            
            if (!isFling) {
                mIsHoldBegin = true;
                mHandler.postDelayed(mSendEvent, HOLD_THRESHOLD_DURATION);
            }
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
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
     * A filled dot DIMEN_TAP across whose top-left corner is offset by half its size, so its
     * centre is at (x, y).
     */
    private void addAPointer(float x, float y) {
        OvalShape oval = new OvalShape();
        oval.resize(DIMEN_TAP, DIMEN_TAP);
        ShapeDrawable drawable = new ShapeDrawable(oval);
        Paint paint = drawable.getPaint();
        paint.setColor(POINTER_COLOR);
        mAPointer = new ShapeHolder(drawable);
        mAPointer.setX(x - DIMEN_TAP * HALF);
        mAPointer.setY(y - DIMEN_TAP * HALF);
    }

    /**
     * Same dot as addAPointer, kept in mBPointer so it can fade while the A dot is reused.
     */
    private void addBPointer(float x, float y) {
        OvalShape oval = new OvalShape();
        oval.resize(DIMEN_TAP, DIMEN_TAP);
        ShapeDrawable drawable = new ShapeDrawable(oval);
        Paint paint = drawable.getPaint();
        paint.setColor(POINTER_COLOR);
        mBPointer = new ShapeHolder(drawable);
        mBPointer.setX(x - DIMEN_TAP * HALF);
        mBPointer.setY(y - DIMEN_TAP * HALF);
    }

    /**
     * Outlined fling ring centred on (x, y); it replaces any hold ring in mCPointer.
     */
    private void addCFlingPointer(float x, float y) {
        OvalShape oval = new OvalShape();
        oval.resize(DIMEN_FLING, DIMEN_FLING);
        ShapeDrawable drawable = new ShapeDrawable(oval);
        Paint paint = drawable.getPaint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(STROKE_WIDTH);
        paint.setColor(POINTER_COLOR);
        mCPointer = new ShapeHolder(drawable);
        mCPointer.setX(x - DIMEN_FLING * HALF);
        mCPointer.setY(y - DIMEN_FLING * HALF);
    }

    /**
     * Outlined hold ring DIMEN_HOLD across, centred on (x, y).
     */
    private void addCHoldPointer(float x, float y) {
        OvalShape oval = new OvalShape();
        oval.resize(DIMEN_HOLD, DIMEN_HOLD);
        ShapeDrawable drawable = new ShapeDrawable(oval);
        Paint paint = drawable.getPaint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(STROKE_WIDTH);
        paint.setColor(POINTER_COLOR);
        mCPointer = new ShapeHolder(drawable);
        mCPointer.setX(x - DIMEN_HOLD * HALF);
        mCPointer.setY(y - DIMEN_HOLD * HALF);
    }

    /**
     * Fades the drag dot from opaque to clear after a 67 ms delay, over 167 ms. The update
     * listener redraws on every frame.
     */
    private void onADragAnimation() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(mAPointer, PROPERTY_ALPHA, FULL, ZERO);
        animator.setStartDelay(A_DRAG_OFFSET_DURATION);
        animator.setDuration(A_DRAG_DURATION);
        animator.addUpdateListener(this);
        animator.start();
    }

    private void onAFlingAnimation() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(mAPointer, PROPERTY_ALPHA, FULL, ZERO);
        animator.setStartDelay(A_FLING_OFFSET_DURATION);
        animator.setDuration(A_FLING_DURATION);
        animator.addUpdateListener(this);
        animator.start();
    }

    /**
     * Tap fade with no delay, 317 ms long.
     */
    private void onATapAnimation() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(mAPointer, PROPERTY_ALPHA, FULL, ZERO);
        animator.setDuration(A_TAP_DURATION);
        animator.addUpdateListener(this);
        animator.start();
    }

    private void onBFlingAnimation() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(mBPointer, PROPERTY_ALPHA, FULL, ZERO);
        animator.setDuration(B_FLING_DURATION);
        animator.addUpdateListener(this);
        animator.start();
    }

    /**
     * Fades the hold-end dot from half opacity, since it appears where a pulsing ring already was.
     */
    private void onBHoldEndAnimation() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(mBPointer, PROPERTY_ALPHA, HALF, ZERO);
        animator.setDuration(B_HOLD_END_DURATION);
        animator.addUpdateListener(this);
        animator.start();
    }

    /**
     * Grows the fling ring from 0.67 of its size to full while it fades. x and y start inward by
     * half the lost size, so the centre stays put; for a 100 px ring that is 100*0.5*0.33 = 16.5
     * px.
     */
    private void onCFlingAnimation() {
        PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat(PROPERTY_ALPHA, FULL, ZERO);
        PropertyValuesHolder pvhWidth = PropertyValuesHolder.ofFloat(PROPERTY_WIDTH, C_FLING_SCALE
                * mCPointer.getWidth(), mCPointer.getWidth());
        PropertyValuesHolder pvhHeight = PropertyValuesHolder.ofFloat(PROPERTY_HEIGHT, C_FLING_SCALE
                * mCPointer.getHeight(), mCPointer.getHeight());
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat(PROPERTY_X, mCPointer.getX()
                + DIMEN_FLING * HALF * (FULL - C_FLING_SCALE), mCPointer.getX());
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat(PROPERTY_Y, mCPointer.getY()
                + DIMEN_FLING * HALF * (FULL - C_FLING_SCALE), mCPointer.getY());
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(mCPointer, pvhAlpha, pvhWidth, pvhHeight,
                pvhX, pvhY);
        animator.setDuration(C_FLING_DURATION);
        animator.addUpdateListener(this);
        animator.start();
    }

    /**
     * Grows the hold ring from 0.38 to full size without fading; for 100 px the start offset is
     * 100*0.5*0.62 = 31 px. At the end it starts the pulse loop.
     */
    private void onCHoldBeginAnimation() {
        PropertyValuesHolder pvhWidth = PropertyValuesHolder.ofFloat(PROPERTY_WIDTH, C_HOLD_BEGIN_SCALE
                * mCPointer.getWidth(), mCPointer.getWidth());
        PropertyValuesHolder pvhHeight = PropertyValuesHolder.ofFloat(PROPERTY_HEIGHT, C_HOLD_BEGIN_SCALE
                * mCPointer.getHeight(), mCPointer.getHeight());
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat(PROPERTY_X, mCPointer.getX()
                + DIMEN_HOLD * HALF * (FULL - C_HOLD_BEGIN_SCALE), mCPointer.getX());
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat(PROPERTY_Y, mCPointer.getY()
                + DIMEN_HOLD * HALF * (FULL - C_HOLD_BEGIN_SCALE), mCPointer.getY());
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(mCPointer, pvhWidth, pvhHeight, pvhX, pvhY);
        animator.setDuration(C_HOLD_BEGIN_DURATION);
        animator.addUpdateListener(this);
        animator.start();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mLogger.fine("Hold Begin End");
                onCHoldAnimation();
            }
        });

    }

    /**
     * One pulse: alpha goes 1 to 0.5 in 234 ms, then after 267 ms back to 1 in 234 ms (735 ms).
     * Alongside, the size goes to 0.95 and back in two 367 ms steps (734 ms); for 100 px the ring
     * moves in 2.5 px. The values are read once, so every repeat replays the same geometry.
     */
    private void onCHoldAnimation() {
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(mCPointer, PROPERTY_ALPHA, FULL, HALF);
        animator1.setDuration(C_HOLD_ALPHA_1_DURATION);
        animator1.addUpdateListener(this);

        ObjectAnimator animator2 = ObjectAnimator.ofFloat(mCPointer, PROPERTY_ALPHA, HALF, FULL);
        animator2.setStartDelay(C_HOLD_ALPHA_2_DURATION);
        animator2.setDuration(C_HOLD_ALPHA_1_DURATION);
        animator2.addUpdateListener(this);

        final AnimatorSet alphaSet = new AnimatorSet();
        alphaSet.play(animator1).before(animator2);

        PropertyValuesHolder pvhWidth1 = PropertyValuesHolder.ofFloat(PROPERTY_WIDTH, mCPointer.getWidth(),
                mCPointer.getWidth() * C_HOLD_SCALE);
        PropertyValuesHolder pvhHeight1 = PropertyValuesHolder.ofFloat(PROPERTY_HEIGHT, mCPointer.getHeight(),
                mCPointer.getHeight() * C_HOLD_SCALE);
        PropertyValuesHolder pvhX1 = PropertyValuesHolder.ofFloat(PROPERTY_X, mCPointer.getX(), mCPointer.getX()
                + DIMEN_HOLD * HALF * (FULL - C_HOLD_SCALE));
        PropertyValuesHolder pvhY1 = PropertyValuesHolder.ofFloat(PROPERTY_Y, mCPointer.getY(), mCPointer.getY()
                + DIMEN_HOLD * HALF * (FULL - C_HOLD_SCALE));
        ObjectAnimator animator3 = ObjectAnimator.ofPropertyValuesHolder(mCPointer, pvhWidth1, pvhHeight1, pvhX1, pvhY1);
        animator3.setDuration(C_HOLD_SCALE_DURATION);
        animator3.addUpdateListener(this);

        PropertyValuesHolder pvhWidth2 = PropertyValuesHolder.ofFloat(PROPERTY_WIDTH, mCPointer.getWidth() * C_HOLD_SCALE,
                mCPointer.getWidth());
        PropertyValuesHolder pvhHeight2 = PropertyValuesHolder.ofFloat(PROPERTY_HEIGHT, mCPointer.getHeight()
                * C_HOLD_SCALE, mCPointer.getHeight());
        PropertyValuesHolder pvhX2 = PropertyValuesHolder.ofFloat(PROPERTY_X, mCPointer.getX() + DIMEN_HOLD * HALF
                * (FULL - C_HOLD_SCALE), mCPointer.getX());
        PropertyValuesHolder pvhY2 = PropertyValuesHolder.ofFloat(PROPERTY_Y, mCPointer.getY() + DIMEN_HOLD * HALF
                * (FULL - C_HOLD_SCALE), mCPointer.getY());
        ObjectAnimator animator4 = ObjectAnimator.ofPropertyValuesHolder(mCPointer, pvhWidth2, pvhHeight2, pvhX2, pvhY2);
        animator4.setDuration(C_HOLD_SCALE_DURATION);
        animator4.addUpdateListener(this);

        final AnimatorSet scaleSet = new AnimatorSet();
        scaleSet.play(animator3).before(animator4);

        final AnimatorSet set = new AnimatorSet();
        set.playTogether(alphaSet, scaleSet);

        set.start();

        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Restarts the same set while mIsHoldEnd is false. Once it is set, the current
                // cycle finishes, then a half-opacity dot fades at the finger and the ring expands
                // away.
                if (!mIsHoldEnd) {
                    mLogger.fine("Hold Repeat");
                    set.start();
                } else {
                    mLogger.fine("Hold End");
                    addBPointer(mCurrentX, mCurrentY);
                    onBHoldEndAnimation();
                    onCHoldEndAnimation();
                }
            }
        });
    }

    /**
     * Expands the ring to 1.2 times its size while fading it out; x and y move outward by half the
     * gain, 10 px for a 100 px ring.
     */
    private void onCHoldEndAnimation() {
        PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat(PROPERTY_ALPHA, FULL, ZERO);
        PropertyValuesHolder pvhWidth = PropertyValuesHolder.ofFloat(PROPERTY_WIDTH, mCPointer.getWidth(),
                C_HOLD_END_SCALE * mCPointer.getWidth());
        PropertyValuesHolder pvhHeight = PropertyValuesHolder.ofFloat(PROPERTY_HEIGHT, mCPointer.getHeight(),
                C_HOLD_END_SCALE * mCPointer.getHeight());
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat(PROPERTY_X, mCPointer.getX(), mCPointer.getX()
                - DIMEN_HOLD * HALF * (C_HOLD_END_SCALE - FULL));
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat(PROPERTY_Y, mCPointer.getY(), mCPointer.getY()
                - DIMEN_HOLD * HALF * (C_HOLD_END_SCALE - FULL));
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(mCPointer, pvhAlpha, pvhWidth, pvhHeight,
                pvhX, pvhY);
        animator.setDuration(C_HOLD_END_DURATION);
        animator.addUpdateListener(this);
        animator.start();
    }

    /**
     * Every animator here registers this view, so each frame triggers a redraw of all pointers.
     */
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        invalidate();
    }

    private void vibrate() {
        // 50 ms buzz to confirm that a fling sent a key.
        final Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(VIBRATE_DURATION);
    }
}
