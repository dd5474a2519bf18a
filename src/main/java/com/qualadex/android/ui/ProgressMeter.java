/*
 * Draws a horizontal bar: a background rectangle across the whole view, then one rectangle per
 * count laid left to right, each as wide as its count's share of the total. updateProgressBar
 * turns counts into fractions and either swaps them in at once or animates each one from its
 * previous value. onDraw reads mFractions on every frame, so the animator's listener and the
 * drawing share that array. Colours repeat by index when there are more counts than colours.
 */
package com.qualadex.android.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.qualadex.android.R;

import java.util.Arrays;

/**
 * Horizontal bar split into coloured segments, one per count (by default red, yellow and green),
 * each as wide as its share of the total. Changes can animate from the segments drawn before.
 */
public class ProgressMeter extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mBackgroundColor;
    private int[] mColors;
    /**
     * Starts empty, so before the first update onDraw draws only the background.
     */
    private float[] mFractions = new float[0];
    private ValueAnimator mAnimator;

    public ProgressMeter(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBackgroundColor = ContextCompat.getColor(context, R.color.black_10_transparent);
        setColors(context, R.color.accent_two, R.color.accent_three, R.color.accent_four);
    }

    /**
     * Sets the colours of the segments, in the order of the counts.
     */
    public void setColors(@NonNull Context context, @ColorRes int... colors) {
        mColors = new int[colors.length];
        for (int i = 0; i < colors.length; i++) {
            mColors[i] = ContextCompat.getColor(context, colors[i]);
        }
        // Colours are read at draw time, so a redraw is enough to show them.
        invalidate();
    }

    public void clearProgressBar() {
        // No counts give an empty fractions array, which leaves only the background drawn.
        updateProgressBar(false, 0);
    }

    /**
     * Shows the counts as shares of total, e.g. (false, 10, 2, 3, 5) fills 20%, 30% and 50%.
     */
    public void updateProgressBar(boolean animate, int total, int... counts) {
        final float[] target = new float[counts.length];
        for (int i = 0; i < counts.length; i++) {
            // A total of zero or less maps every count to 0 rather than dividing by it; with total
            // 10, a count of 3 gives 0.3.
            target[i] = total > 0 ? (float) counts[i] / total : 0;
        }
        // Stops an older animation, so its listener no longer writes into mFractions.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        if (!animate) {
            mFractions = target;
            invalidate();
            return;
        }
        // Pads with 0 or truncates to the new number of counts; previous {0.2, 0.3} with three
        // counts starts from {0.2, 0.3, 0}.
        final float[] start = Arrays.copyOf(mFractions, target.length);
        // The listener writes into this copy, so start stays the fixed origin of the animation.
        mFractions = start.clone();
        mAnimator = ValueAnimator.ofFloat(0, 1);
        mAnimator.setDuration(getResources().getInteger(R.integer.progress_animation_duration));
        mAnimator.addUpdateListener(animation -> {
            float fraction = animation.getAnimatedFraction();
            for (int i = 0; i < target.length; i++) {
                // Linear interpolation: start 0.2, target 0.6, fraction 0.5 gives 0.4.
                mFractions[i] = start[i] + (target[i] - start[i]) * fraction;
            }
            invalidate();
        });
        mAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        mPaint.setColor(mBackgroundColor);
        canvas.drawRect(0, 0, width, height, mPaint);
        float left = 0;
        for (int i = 0; i < mFractions.length; i++) {
            // Right edges accumulate, so shares 0.2, 0.3 and 0.5 on a 200 px view end at 40, 100
            // and 200.
            float right = left + mFractions[i] * width;
            mPaint.setColor(mColors[i % mColors.length]);
            canvas.drawRect(left, 0, right, height, mPaint);
            left = right;
        }
    }
}
