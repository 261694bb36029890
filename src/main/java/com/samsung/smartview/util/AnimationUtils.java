/*
 * Static helpers for short view animations. They cover slides that move a view by its own width or
 * height past an edge or back to rest, fades, an endlessly repeating upward slide, and a
 * press-style scale pulse. The slide and fade helpers run through the view's ViewPropertyAnimator
 * and attach an InnerAnimatorListener. That listener puts the view on a hardware layer while the
 * animation runs and restores its previous layer type at the end. Those helpers ignore a null
 * view, while the slide-loop and scale helpers expect a non-null one.
 */
package com.samsung.smartview.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public final class AnimationUtils {

    /**
     * Throws so that even reflective instantiation fails, since every member is static.
     */
    private AnimationUtils() {
        throw new AssertionError("You can't create instance of this class.");
    }

    public static void animateViewSlideAppearFromLeftEdge(View view) {
        if (view != null) {
            // Appearing means returning translationX to 0 over 500 ms. The visible direction
            // therefore comes only from where a hide call left the view, which is why this and the
            // right-edge version are identical.
            view.animate().translationX(0).setDuration(500).setListener(new InnerAnimatorListener(view));
        }
    }

    public static void animateViewSlideHideInLeftEdge(View view) {
        if (view != null) {
            // Moves left by the current width; for example, a 300 px wide view ends at
            // translationX -300. A view not yet laid out has width 0 and does not move.
            view.animate().translationX(-view.getWidth()).setDuration(500).setListener(new InnerAnimatorListener(view));
        }
    }

    public static void animateViewSlideAppearFromRightEdge(View view) {
        if (view != null) {
            view.animate().translationX(0).setDuration(500).setListener(new InnerAnimatorListener(view));
        }
    }

    public static void animateViewSlideHideInRightEdge(View view) {
        if (view != null) {
            // Mirror of the left hide: it moves right by the view's width, for example to +300 for
            // a 300 px view.
            view.animate().translationX(view.getWidth()).setDuration(500).setListener(new InnerAnimatorListener(view));
        }
    }

    public static void animateViewSlideAppearFromTopEdge(View view) {
        if (view != null) {
            view.animate().translationY(0).setDuration(500).setListener(new InnerAnimatorListener(view));
        }
    }

    public static void animateViewSlideHideInTopEdge(View view) {
        if (view != null) {
            // Moves up by the current height. The matching appear call brings translationY back to
            // 0.
            view.animate().translationY(-view.getHeight()).setDuration(500).setListener(new InnerAnimatorListener(view));
        }
    }

    public static void animateViewSlideAppearFromBottomEdge(View view) {
        if (view != null) {
            view.animate().translationY(0).setDuration(500).setListener(new InnerAnimatorListener(view));
        }
    }

    public static void animateViewSlideHideInBottomEdge(View view) {
        if (view != null) {
            // Moves down by the current height. A zero height before layout leaves the view in
            // place.
            view.animate().translationY(view.getHeight()).setDuration(500).setListener(new InnerAnimatorListener(view));
        }
    }

    public static void animateAlphaAppear(View view) {
        if (view != null) {
            // Fades run for 400 ms and start from the view's current alpha.
            view.animate().alpha(1.0f).setDuration(400).setListener(new InnerAnimatorListener(view));
        }
    }

    public static void animateAlphaDisappear(View view) {
        if (view != null) {
            // Alpha ends at 0, but visibility is not changed, so the view still takes up layout
            // space.
            view.animate().alpha(0.0f).setDuration(400).setListener(new InnerAnimatorListener(view));
        }
    }
    public static void animateSlideWithAlphaAppear(Context context, View view) {
        // Despite the name, only a translation runs. The view starts one own-height below its
        // place (relative Y 1.0) and slides up to 0 in 1000 ms.
        TranslateAnimation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        slide.setDuration(1000);
        // Repeats without end, so the slide keeps restarting until the animation on the view is
        // cleared or replaced.
        slide.setRepeatCount(Animation.INFINITE);

        view.startAnimation(slide);
    }
    public static void animateScaleDown(final View view) {
        // An ObjectAnimator given only an end value starts from the current scale. From 1.0, this
        // shrinks the view to 95% on both axes together over 300 ms.
        ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(view, "scaleX", 0.95f);
        ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(view, "scaleY", 0.95f);
        scaleDownX.setDuration(300);
        scaleDownY.setDuration(300);
        AnimatorSet scaleDown = new AnimatorSet();
        scaleDown.play(scaleDownX).with(scaleDownY);
        scaleDown.start();
        // Added just after start(); it still catches the end, which arrives in a later frame. The
        // end triggers animateScaleUp, giving a pulse of about 600 ms in all.
        scaleDown.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
                animateScaleUp(view);
            }

            @Override
            public void onAnimationCancel(Animator animation) {}
        });

    }

    public static void animateScaleUp(View view) {
        // Returns both scales to 1.0 in 300 ms from wherever they currently are.
        ObjectAnimator scaleUpX = ObjectAnimator.ofFloat(view, "scaleX", 1.0f);
        ObjectAnimator scaleUpY = ObjectAnimator.ofFloat(view, "scaleY", 1.0f);

        scaleUpX.setDuration(300);
        scaleUpY.setDuration(300);

        AnimatorSet scaleUp = new AnimatorSet();
        scaleUp.play(scaleUpX).with(scaleUpY);
        scaleUp.start();
    }

    /**
     * Wraps one view's animation so that rendering uses a hardware layer while it runs.
     */
    private static class InnerAnimatorListener implements Animator.AnimatorListener {

        private final View view;

        /**
         * Layer type the view had when the animation started, put back when it ends.
         */
        private int layerType;

        private InnerAnimatorListener(View view) {
            this.view = view;
        }

        @Override
        public void onAnimationStart(Animator animator) {
            // Saved before switching, so a view that already had a hardware or software layer gets
            // that same type back.
            layerType = view.getLayerType();
            view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            view.setLayerType(layerType, null);
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
        }

        @Override
        public void onAnimationCancel(Animator animator) {

        }
    }
}
