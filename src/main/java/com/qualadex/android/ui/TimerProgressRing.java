package com.qualadex.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Ring whose foreground arc sweeps counter-clockwise from the top in proportion to progress.
 */
public class TimerProgressRing extends BaseProgressRing {
    public TimerProgressRing(@NonNull Context context) {
        super(context);
    }

    public TimerProgressRing(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected float getDegrees(float progress) {
        // Returns a scaled value from 0 to -360
        return -(progress * 360);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Fill and rings are painted after the base drawing, so they appear on top.
        super.onDraw(canvas);

        // Fill background circle
        canvas.drawOval(mLayoutRect, mFillPaint);

        // Draw arc rings
        // 0 is to the right; the foreground starts at the top (-90) and a negative sweep draws it counter-clockwise
        canvas.drawArc(mLayoutRect, 0, 360, false, mRingBackgroundPaint);
        canvas.drawArc(mLayoutRect, -90, getDegrees(mCurrentProgress), false, mRingForegroundPaint);
    }
}
