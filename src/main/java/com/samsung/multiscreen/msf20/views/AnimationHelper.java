/*
 * Animates views with a 0-to-1 ValueAnimator whose progress is mapped through a cubic Bezier curve
 * in a 0–100 space. The curve's y value divided by 100 becomes the view's alpha and, in the scale
 * variant, its X and Y scale. Both animations set the view back to full opacity and unit scale
 * when they end, then call the optional AnimationListener. A separate helper shows a progress bar
 * found inside a view for a given number of milliseconds.
 */
package com.samsung.multiscreen.msf20.views;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ProgressBar;

import com.samsung.multiscreen.msf20.R;

public class AnimationHelper {
    /**
     * Alpha curve points: start and end y are 100, so alpha begins and ends at 1.0, while the
     * first control point at y 0 pulls it down in between; at t = 0.5 the truncated sum gives y
     * 46, so alpha 0.46.
     */
    private static final Point shimmerStartPoint = new Point(0,100);
    private static final Point shimmerEndPoint = new Point(100,100);
    private static final Point shimmerCurvePoint1 = new Point(20,0);
    private static final Point shimmerCurvePoint2 = new Point(60,60);


    /**
     * Scale curve points: both control points sit near 100, so the view dips only a little below
     * full size; at t = 0.5 the truncated sum is 12 + 33 + 35 + 12, giving y 92, so scale 0.92.
     */
    private static final Point scaleStartPoint = new Point(0,100);
    private static final Point scaleEndPoint = new Point(100,100);
    private static final Point scaleCurvePoint1 = new Point(10,90);
    private static final Point scaleCurvePoint2 = new Point(60,95);

    /**
     * Fades only alpha along the shimmer curve over 1000 ms.
     */
    public static void startAlphaShimmerAnimation(final View view, final AnimationListener animationListener) {
        ValueAnimator shimAnim = ValueAnimator.ofFloat(0.0f, 1.0f);
        shimAnim.setDuration(1000);
        shimAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {


            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setAlpha(calculateBezierPoint((float) animation.getAnimatedValue(), shimmerStartPoint, shimmerCurvePoint1, shimmerCurvePoint2, shimmerEndPoint).y / 100.0f);
            }
        });

        shimAnim.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The final state is set explicitly rather than left to the last update frame, and
                // it is set before the listener runs so the callback sees the restored view.
                view.setAlpha(1.0f);

                if (animationListener != null) {
                    animationListener.onComplete();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });

        shimAnim.start();
    }

    /**
     *
     * @param view
     * @param animationListener
     */
    public static void startScaleShimmerAnimation(final View view, final AnimationListener animationListener) {
        ValueAnimator shimAnim = ValueAnimator.ofFloat(0.0f, 1.0f);
        // Half the length of the alpha-only version; alpha uses the shimmer curve while scale uses
        // the scale curve.
        shimAnim.setDuration(500);
        shimAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setAlpha(calculateBezierPoint((float) animation.getAnimatedValue(), shimmerStartPoint, shimmerCurvePoint1, shimmerCurvePoint2, shimmerEndPoint).y / 100.0f);
                // X and Y read the same curve at the same progress, so the view scales uniformly.
                view.setScaleX(calculateBezierPoint((float) animation.getAnimatedValue(), scaleStartPoint, scaleCurvePoint1, scaleCurvePoint2, scaleEndPoint).y / 100.0f);
                view.setScaleY(calculateBezierPoint((float) animation.getAnimatedValue(), scaleStartPoint, scaleCurvePoint1, scaleCurvePoint2, scaleEndPoint).y / 100.0f);
            }
        });

        shimAnim.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setAlpha(1.0f);
                view.setScaleX(1.0f);
                view.setScaleY(1.0f);
                view.invalidate();

                if (animationListener != null) {
                    animationListener.onComplete();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });

        shimAnim.start();
    }

    /**
     *
     * @param time
     * @param startPoint
     * @param control1
     * @param control2
     * @param endPoint
     * @return
     */
    private static Point calculateBezierPoint(float time, Point startPoint,
                                              Point control1, Point control2, Point endPoint) {

        // Evaluates u³·P0 + 3u²t·P1 + 3ut²·P2 + t³·P3 with u = 1 − t. Each running sum is cast to
        // int after every term, so fractions are dropped at each step: on the shimmer curve at t =
        // 0.5 the exact 12.5 + 0 + 22.5 + 12.5 = 47.5 becomes 46. At t = 0 and t = 1 the result
        // equals the start and end points.
        float u = 1.0f - time;
        float tt = time * time;
        float uu = u * u;
        float uuu = uu * u;
        float ttt = tt * time;

        Point p = new Point();
        p.x = (int) (uuu * startPoint.x); //first term
        p.y = (int) (uuu * startPoint.y);
        p.x = (int) (p.x + 3 * uu * time * control1.x); //second term
        p.y = (int) (p.y + 3 * uu * time * control1.y);
        p.x = (int) (p.x + 3 * u * tt * control2.x); //third term
        p.y = (int) (p.y + 3 * u * tt * control2.y);
        p.x = (int) (p.x + ttt * endPoint.x); //fourth term
        p.y = (int) (p.y + ttt * endPoint.y);

        return p;
    }

    /**
     * Does nothing when the view has no child with id eden_progressBar; otherwise tints its
     * indeterminate drawable with settings_white using SRC_IN, shows it, and posts a hide on the
     * view after ms milliseconds.
     */
    public static void showLoadProgress(int ms, Context _context, final View view) {
        if (view.findViewById(R.id.eden_progressBar) != null) {
            final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.eden_progressBar);
            progressBar.getIndeterminateDrawable()
                    .setColorFilter(_context.getResources().getColor(R.color.settings_white), PorterDuff.Mode.SRC_IN);
            progressBar.setVisibility(View.VISIBLE);

            view.postDelayed(new Runnable() {

                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                }
            }, ms);
        }
    }

    /**
     * Called once, from the end handler, after the view has been reset.
     */
    public interface AnimationListener {
        void onComplete();
    }
}
