/*
 * Animates the ring from the last value set to the new one, passing each intermediate value to the
 * base class's setProgress. onDraw then draws a full background circle and a foreground arc for
 * mCurrentProgress. mInitialValue carries the target of one animation over as the start of the
 * next.
 */
package com.qualadex.android.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.R;

/**
 * Ring filled clockwise from the top to a percentage (0-100), animated from the previous value.
 */
public class ProgressRing extends BaseProgressRing {
    private float mInitialValue;
    private ValueAnimator mAnimator;

    public ProgressRing(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the percentage the next animation starts from.
     */
    public void setInitialValue(float initialValue) {
        mInitialValue = initialValue;
    }

    @Override
    public void setProgress(float progress) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // After a cancel, the new animation starts from the previous target rather than from the
        // value last drawn.
        ValueAnimator animator = ValueAnimator.ofFloat(mInitialValue, progress);
        mAnimator = animator;
        animator.setDuration(getResources().getInteger(R.integer.progress_animation_duration));
        // Calling super skips this override, so the frames do not start new animations.
        animator.addUpdateListener(animation -> super.setProgress((float) animation.getAnimatedValue()));
        animator.start();
        mInitialValue = progress;
    }

    @Override
    protected float getDegrees(float progress) {
        // For example, 25 gives 90 degrees and 100 a full circle.
        return progress * 360 / 100;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawArc(mLayoutRect, 0, 360, false, mRingBackgroundPaint);
        // Arc angles start at three o'clock and run clockwise, so -90 starts the fill at the top.
        canvas.drawArc(mLayoutRect, -90, getDegrees(mCurrentProgress), false, mRingForegroundPaint);
    }
}
