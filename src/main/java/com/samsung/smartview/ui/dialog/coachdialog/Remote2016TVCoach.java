/*
 * Runs a three-step coaching dialog in which each step plays a raw-resource video under a caption,
 * with three indicator dots marking the current step. A chain of callbacks drives the steps. When
 * the caption's show animation ends, the current video is loaded after a delay, and preparing it
 * starts playback. When playback completes, the caption fades out, and the end of that fade
 * advances indexCurrentVideo and shows the next caption. Horizontal flings, caught by a
 * GestureDetector fed from dispatchTouchEvent, jump forward or back and cancel any pending posts.
 * Closing stores the checkbox state in preferences, and dismiss restores the alpha of the view
 * passed to show(View).
 */
package com.samsung.smartview.ui.dialog.coachdialog;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.VideoView;

import com.samsung.smartview.ui.components.view.LightFontButton;
import com.samsung.smartview.ui.components.view.SVCheckBox;
import com.samsung.smartview.ui.components.view.TextViewLight;
import com.samsung.smartview.ui.remotecontrol.RemoteControlController;
import com.samsung.smartview.ui.remotecontrol.RemoteControlControllerEmpMsf;
import com.samsung.smartview.util.CompatibilityUtils;
import com.samsung.smartview.util.preferences.CompanionSharedPreferences;
import com.samsung.smartview.util.preferences.PreferencesParamNames;
import com.samsung.smartviewad.R;

import java.util.logging.Logger;

public class Remote2016TVCoach extends Dialog implements View.OnClickListener, View.OnTouchListener {
	private static final String CLASS_NAME = Remote2016TVCoach.class.getSimpleName();
	private static final Logger logger = Logger.getLogger(CLASS_NAME);

	/**
	 * Static, so all instances share it; init assigns it only on a phone or a tablet, otherwise
	 * entries keep what an earlier instance stored, or null.
	 */
	private static final String[] videos = new String[3];
	/**
	 * Delay in milliseconds used by every postDelayed step in the chain between caption animations
	 * and video loading.
	 */
	private static int VIDEO_START_DELAY = 333;
	private static int INDICATOR_ANIMATION_DURATION = 333;

	private Handler handler = new Handler();
	private Animation coachTextShowAnimation;
	private Animation coachTextHideAnimation;

	private RemoteControlController controller;

	private VideoView videoView;
	private String videoFilePrefix;
	private View view;

	private Context context;

	/**
	 * Captions indexed in step with videos and indicator.
	 */
	private String[] descriptionText = new String[3];
	private ImageView[] indicator = new ImageView[3];
	private TextViewLight videoDescription;
	private SVCheckBox doNotShowAgain;
	private LightFontButton closeButton;

	/**
	 * Current step, 0 to 2 while stepping; the hide-animation chain can raise it to 3 after the
	 * last video completes, after which no further video loads.
	 */
	private int indexCurrentVideo;

	private GestureDetector mDetector;
	private MyGestureListener myGestureListener;

	/**
	 * Guards doNotShowAndCloseAnimation so the checkbox and close button fade in only once per
	 * dialog.
	 */
	private boolean doNotShowAndCloseAnimationDone;

	public Remote2016TVCoach(Context context, RemoteControlController controller) {
		super(context, R.style.coach_16_remote_dialog);

		this.context = context;
		this.controller = controller;

		setCancelable(true);
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		// The content view must be set before init, because init looks up every child view with
		// findViewById.
		setContentView(R.layout.coach_remotecontrol);

		initDescriptionText();

		init();
	}

	private void initDescriptionText() {
		this.descriptionText[0] = getContext().getString(R.string.MAPP_SID_SWIPTE_SCREEN_LEFT_RIGHT_FOCUS_DIFFERENT_ITEMS);
		this.descriptionText[1] = getContext().getString(R.string.MAPP_SID_TAP_SELECT_AN_ITEM);
		this.descriptionText[2] = getContext().getString(R.string.MAPP_SID_SWIPE_HOLD_SCREEN_CHANGE_FOCUS);
	}

	/**
	 * Used after a step back: for index 0 or 1 it brightens dot index from 0.3 to 0.9 and dims dot
	 * index+1 from 0.9 to 0.3. For example, going from step 2 to 1 brightens dot 1 and dims dot 2.
	 * setFillAfter keeps the end alpha after the animation finishes.
	 */
	private void setIndicatorAlphaRightSwipe(int index) {
		logger.entering(CLASS_NAME, "setIndicatorAlphaRightSwipe index: " + index);
		switch (index) {
			case 0: {
				AlphaAnimation animationAlpha1Go = new AlphaAnimation(0.3f, 0.9f);
				animationAlpha1Go.setDuration(INDICATOR_ANIMATION_DURATION);
				animationAlpha1Go.setFillAfter(true);

				AlphaAnimation animationAlpha2Go = new AlphaAnimation(0.9f, 0.3f);
				animationAlpha2Go.setDuration(INDICATOR_ANIMATION_DURATION);
				animationAlpha2Go.setFillAfter(true);

				indicator[index].startAnimation(animationAlpha1Go);
				indicator[index + 1].startAnimation(animationAlpha2Go);
			}
			break;
			case 1: {
				AlphaAnimation animationAlpha1Go = new AlphaAnimation(0.3f, 0.9f);
				animationAlpha1Go.setDuration(INDICATOR_ANIMATION_DURATION);
				animationAlpha1Go.setFillAfter(true);

				AlphaAnimation animationAlpha2Go = new AlphaAnimation(0.9f, 0.3f);
				animationAlpha2Go.setDuration(INDICATOR_ANIMATION_DURATION);
				animationAlpha2Go.setFillAfter(true);

				indicator[index].startAnimation(animationAlpha1Go);
				indicator[index + 1].startAnimation(animationAlpha2Go);
			}
			break;
			case 2: {
				AlphaAnimation animationAlphaGo = new AlphaAnimation(0.9f, 0.3f);
				animationAlphaGo.setDuration(INDICATOR_ANIMATION_DURATION);
				animationAlphaGo.setFillAfter(true);

				AlphaAnimation animationAlpha2Go = new AlphaAnimation(0.3f, 0.9f);
				animationAlpha2Go.setDuration(INDICATOR_ANIMATION_DURATION);
				animationAlpha2Go.setFillAfter(true);

				indicator[index - 1].startAnimation(animationAlphaGo);
				indicator[index].startAnimation(animationAlpha2Go);
			}
			break;
		}

		logger.exiting(CLASS_NAME, "setIndicatorAlphaRightSwipe");
	}

	/**
	 * Case 0 fades all three dots in from invisible, with the first at 0.9 and the others at 0.3.
	 * Cases 1 and 2 dim the previous dot and brighten the current one, which matches a forward
	 * step.
	 */
	private void setIndicatorAlpha(int index) {
		logger.entering(CLASS_NAME, "setIndicatorAlpha index: " + index);
		switch (index) {
			case 0: {
				AlphaAnimation animationAlpha1Go = new AlphaAnimation(0.0f, 0.9f);
				animationAlpha1Go.setDuration(INDICATOR_ANIMATION_DURATION);
				animationAlpha1Go.setFillAfter(true);

				AlphaAnimation animationAlpha2Go = new AlphaAnimation(0.0f, 0.3f);
				animationAlpha2Go.setDuration(INDICATOR_ANIMATION_DURATION);
				animationAlpha2Go.setFillAfter(true);

				AlphaAnimation animationAlpha3Go = new AlphaAnimation(0.0f, 0.3f);
				animationAlpha3Go.setDuration(INDICATOR_ANIMATION_DURATION);
				animationAlpha3Go.setFillAfter(true);

				indicator[index].startAnimation(animationAlpha1Go);
				indicator[index + 1].startAnimation(animationAlpha2Go);
				indicator[index + 2].startAnimation(animationAlpha3Go);
			}
			break;
			case 1: {
				AlphaAnimation animationAlpha1Go = new AlphaAnimation(0.9f, 0.3f);
				animationAlpha1Go.setDuration(INDICATOR_ANIMATION_DURATION);
				animationAlpha1Go.setFillAfter(true);

				AlphaAnimation animationAlpha2Go = new AlphaAnimation(0.3f, 0.9f);
				animationAlpha2Go.setDuration(INDICATOR_ANIMATION_DURATION);
				animationAlpha2Go.setFillAfter(true);

				indicator[index - 1].startAnimation(animationAlpha1Go);
				indicator[index].startAnimation(animationAlpha2Go);
			}
			break;
			case 2: {
				AlphaAnimation animationAlphaGo = new AlphaAnimation(0.9f, 0.3f);
				animationAlphaGo.setDuration(INDICATOR_ANIMATION_DURATION);
				animationAlphaGo.setFillAfter(true);

				AlphaAnimation animationAlpha2Go = new AlphaAnimation(0.3f, 0.9f);
				animationAlpha2Go.setDuration(INDICATOR_ANIMATION_DURATION);
				animationAlpha2Go.setFillAfter(true);

				indicator[index - 1].startAnimation(animationAlphaGo);
				indicator[index].startAnimation(animationAlpha2Go);
			}
			break;
		}

		logger.exiting(CLASS_NAME, "setIndicatorAlpha");
	}

	private void init() {
		logger.entering(CLASS_NAME, "init");

		indexCurrentVideo = 0;
		doNotShowAndCloseAnimationDone = false;

		// Phone and tablet use separate encodings of the same three clips.
		if (CompatibilityUtils.isPhone()) {
			videos[0] = "sv_remote_coachmark_01_flick_16";
			videos[1] = "sv_remote_coachmark_02_tap_16";
			videos[2] = "sv_remote_coachmark_03_hold_16";
		} else if (CompatibilityUtils.isTablet()) {
			videos[0] = "sv_remote_coachmark_01_flick_16_tablet";
			videos[1] = "sv_remote_coachmark_02_tap_16_tablet";
			videos[2] = "sv_remote_coachmark_03_hold_16_tablet";
		}
		videoFilePrefix = "android.resource://" + context.getPackageName() + "/raw/";

		indicator[0] = (ImageView) findViewById(R.id.coach_indicator_1);
		indicator[1] = (ImageView) findViewById(R.id.coach_indicator_2);
		indicator[2] = (ImageView) findViewById(R.id.coach_indicator_3);

		videoView = (VideoView) findViewById(R.id.coach_motion_video);
		videoDescription = (TextViewLight) findViewById(R.id.coach_title);
		doNotShowAgain = (SVCheckBox) findViewById(R.id.coach_mark_do_not_show_again);
		closeButton = (LightFontButton) findViewById(R.id.coach_close);
		closeButton.setOnClickListener(this);

		myGestureListener = new MyGestureListener();
		mDetector = new GestureDetector(context, myGestureListener);
		// Touches on the video still reach mDetector through dispatchTouchEvent, which sees every
		// touch before any child view.
		videoView.setOnTouchListener(this);

		coachTextShowAnimation = AnimationUtils.loadAnimation(context, R.anim.coach_text_show);
		// Fill-after keeps the caption visible after the show animation and hidden after the hide
		// animation, instead of snapping back.
		coachTextShowAnimation.setFillAfter(true);
		coachTextHideAnimation = AnimationUtils.loadAnimation(context, R.anim.coach_text_hide);
		coachTextHideAnimation.setFillAfter(true);

		// After a video ends, the caption fades out after a delay; the hide animation's end
		// listener then moves on to the next step.
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				logger.entering(CLASS_NAME, "onCompletion");

				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						videoDescription.startAnimation(coachTextHideAnimation);
					}
				}, VIDEO_START_DELAY);

				logger.exiting(CLASS_NAME, "onCompletion");
			}
		});

		// Returning true marks the error as handled, so MediaPlayer does not call the completion
		// listener and the automatic chain stops at this step.
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
				logger.entering(CLASS_NAME, "onError");

				logger.exiting(CLASS_NAME, "onError");
				return true;
			}
		});

		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
				logger.entering(CLASS_NAME, "onPrepared");

				logger.exiting(CLASS_NAME, "onPrepared");

				// setVideoURI prepares asynchronously, so playback can only start here, once
				// preparation finishes.
				videoView.start();
			}
		});

		coachTextShowAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart (Animation animation){
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// The index can already be 3 after the last step, which would overrun
						// videos.
						if (indexCurrentVideo <= 2) {
							String fileName = videoFilePrefix + videos[indexCurrentVideo];
							logger.info("fileName " + fileName);
							videoView.setVideoURI(Uri.parse(fileName));
						}
					}
				}, VIDEO_START_DELAY);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});

		coachTextHideAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart (Animation animation){
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Moving past step 2 leaves the index at 3, which ends the automatic chain
						// because nothing more is posted.
						indexCurrentVideo++;
						if (indexCurrentVideo <= 2) {
							setIndicatorAlpha(indexCurrentVideo);
							videoDescription.setText(descriptionText[indexCurrentVideo]);
							videoDescription.startAnimation(coachTextShowAnimation);

							// Reaching the last step reveals the do-not-show checkbox and the
							// close button.
							if (indexCurrentVideo == 2) {
								doNotShowAndCloseAnimation();
							}
						}
					}
				}, VIDEO_START_DELAY);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});

		// Starts the chain: the first caption's show animation ends by loading video 0.
		setIndicatorAlpha(indexCurrentVideo);
		videoDescription.startAnimation(coachTextShowAnimation);

		logger.exiting(CLASS_NAME, "init");
	}

	private void doNotShowAndCloseAnimation() {
		logger.entering(CLASS_NAME, "doNotShowAndCloseAnimation doNotShowAndCloseAnimationDone: " + doNotShowAndCloseAnimationDone);

		if (!doNotShowAndCloseAnimationDone) {
			// Both views fade from fully transparent to opaque; fill-after keeps them visible.
			Animation doNotShowAnimation = new AlphaAnimation(0.0f, 1.0f);
			doNotShowAnimation.setFillAfter(true);
			doNotShowAnimation.setDuration(INDICATOR_ANIMATION_DURATION);

			Animation closeAnimation = new AlphaAnimation(0.0f, 1.0f);
			closeAnimation.setFillAfter(true);
			closeAnimation.setDuration(INDICATOR_ANIMATION_DURATION);

			doNotShowAgain.startAnimation(doNotShowAnimation);
			closeButton.startAnimation(closeAnimation);

			doNotShowAndCloseAnimationDone = true;
		}

		logger.exiting(CLASS_NAME, "doNotShowAndCloseAnimation");
	}

	@Override
	public void onClick(View view) {
		// Only the close button saves the checkbox state; any other clicked view just dismisses.
		switch (view.getId()) {
			case R.id.coach_close:
				closeDialog();
				break;
			default:
				logger.warning("Unhandled case!!! Just dismiss dialog");
				dismiss();
				break;
		}
	}

	private void closeDialog() {
		if (doNotShowAgain != null) {
			boolean doNotShow = doNotShowAgain.isChecked();
			CompanionSharedPreferences preferences = new CompanionSharedPreferences(getContext());
			logger.info("doNotShow " + doNotShow);
			// Writes the checkbox state whether it is true or false, so unchecking it later turns
			// the coach back on.
			preferences.putBoolean(PreferencesParamNames.DO_NOT_SHOW_16TV_REMOTE_COACH, doNotShow);
		}

		dismiss();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// onDown returns false, so the detector consumes only events on which onFling fires; taps
		// still reach the checkbox and close button.
		if (mDetector != null && mDetector.onTouchEvent(ev)) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		logger.entering(CLASS_NAME, "onTouch");

		logger.exiting(CLASS_NAME, "onTouch");
		// Delegates to the dialog's own onTouchEvent rather than letting the video view handle the
		// touch.
		return super.onTouchEvent(event);
	}

	/**
	 * Hides the given view while the coach is showing; dismiss sets its alpha back to 1.
	 */
	public void show(View view) {
		this.view = view;
		view.setAlpha(0.0f);
		show();
	}

	@Override
	public void dismiss() {
		if (view != null) {
			view.setAlpha(1.0f);
		}
		// Only this controller type is asked to sync the keyboard when the coach closes.
		if (controller instanceof RemoteControlControllerEmpMsf) {
			controller.syncKeyboard();
		}
		super.dismiss();
	}

	private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

		/**
		 * Density-scaled thresholds: paging slop is the minimum horizontal travel, minimum fling
		 * velocity is the speed floor, and touch slop is the allowed vertical drift.
		 */
		final ViewConfiguration vc = ViewConfiguration.get(context);
		final int swipeMinDistance = vc.getScaledPagingTouchSlop();
		final int swipeThresholdVelocity = vc.getScaledMinimumFlingVelocity();
		final int swipeMaxOffPath = vc.getScaledTouchSlop();

		@Override
		public boolean onDown(MotionEvent event) {
			logger.entering(CLASS_NAME, "onDown");

			logger.exiting(CLASS_NAME, "onDown");
			return false;
		}

		@Override
		public boolean onFling(MotionEvent event1, MotionEvent event2,
		                       float velocityX, float velocityY) {

			logger.entering(CLASS_NAME, "onFling: " + event1.toString() + event2.toString());

			try {
				// Rejects flings that drift too far vertically. For example, with a touch slop of
				// 16 px, a 40 px vertical drift returns false and the event is not consumed.
				if (Math.abs(event1.getY() - event2.getY()) > swipeMaxOffPath) {
					return false;
				}

				// right to left swipe
				if(event1.getX() - event2.getX() > swipeMinDistance && Math.abs(velocityX) > swipeThresholdVelocity) {

					onLeftSwipe();

				} else if (event2.getX() - event1.getX() > swipeMinDistance && Math.abs(velocityX) > swipeThresholdVelocity) {

					onRightSwipe();
				}

			} catch (Exception e) {
				logger.warning("Exception in onFling");
				e.printStackTrace();
			}

			logger.exiting(CLASS_NAME, "onFling");
			// Returns true for any fling that passes the vertical check, even one too short to
			// change step, so dispatchTouchEvent consumes it.
			return true;
		}

		private void onLeftSwipe() {
			logger.entering(CLASS_NAME, "onLeftSwipe indexCurrentVideo: " + indexCurrentVideo);

			// Forward is only possible from steps 0 and 1.
			if (indexCurrentVideo < 2) {
				// Clears every pending post on the handler, so the old step's delayed hide,
				// advance or load cannot also fire and move the index twice.
				handler.removeCallbacksAndMessages(null);
				videoView.stopPlayback();

				indexCurrentVideo++;
				setIndicatorAlpha(indexCurrentVideo);
				videoDescription.setText(descriptionText[indexCurrentVideo]);
				// The show animation's end listener loads the new step's video, so the swipe needs
				// no direct video call.
				videoDescription.startAnimation(coachTextShowAnimation);

				if (indexCurrentVideo == 2) {
					doNotShowAndCloseAnimation();
				}
			}

			logger.exiting(CLASS_NAME, "onLeftSwipe");
		}

		private void onRightSwipe() {
			logger.entering(CLASS_NAME, "onRightSwipe indexCurrentVideo: " + indexCurrentVideo);

			// At the last step, while its video is not playing, this only removes the caption's
			// filled hide state and re-shows its text, without stepping back or replaying.
			if (indexCurrentVideo == 2 && !videoView.isPlaying()) {
				videoView.stopPlayback();
				videoDescription.clearAnimation();
				videoDescription.setText(descriptionText[indexCurrentVideo]);
			} else if (indexCurrentVideo > 0) {
				handler.removeCallbacksAndMessages(null);
				videoView.stopPlayback();

				indexCurrentVideo--;
				// Coming back from 3 to 2 leaves the dots untouched, because they already show the
				// last step.
				if (indexCurrentVideo < 2) {
					setIndicatorAlphaRightSwipe(indexCurrentVideo);
				}
				videoDescription.setText(descriptionText[indexCurrentVideo]);
				videoDescription.startAnimation(coachTextShowAnimation);
			}

			logger.exiting(CLASS_NAME, "onRightSwipe");
		}
	}
}
