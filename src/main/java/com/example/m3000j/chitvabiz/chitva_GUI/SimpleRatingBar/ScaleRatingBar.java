package com.example.m3000j.chitvabiz.chitva_GUI.SimpleRatingBar;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;

/**
 * Rating bar whose stars pop when they become full: a star grows and shrinks back to its
 * size as the rating reaches it.
 */
public class ScaleRatingBar extends BaseRatingBar {

    private static final float POP_SCALE = 1.3f;
    private static final long POP_DURATION = 300;

    public ScaleRatingBar(Context context) {
        super(context);
    }

    public ScaleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setRating(float rating) {
        // Whole stars before and after, truncated. Going from 2.7 to 4.2 pops stars 2 and 3, and
        // lowering the rating pops nothing.
        int fullBefore = (int) getRating();
        super.setRating(rating);
        // Read back after super so that clamping and the unchanged-value check are taken into
        // account.
        int fullAfter = (int) getRating();
        for (int i = fullBefore; i < fullAfter; i++) {
            pop(i);
        }
    }

    private void pop(final int index) {
        // Each pop has its own animator, running from 1.3 times the size back to 1 over 300 ms and
        // redrawing on each frame.
        ValueAnimator animator = ValueAnimator.ofFloat(POP_SCALE, 1f);
        animator.setDuration(POP_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                starScales[index] = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }
}
