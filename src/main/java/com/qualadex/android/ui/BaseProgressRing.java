/*
 * Holds what each progress ring shares: three paints made in the constructor, a drawing rectangle
 * recomputed on each size change, and the latest progress, which setProgress stores before asking
 * for a redraw. Subclasses read these fields when drawing and convert progress to degrees through
 * getDegrees.
 */
package com.qualadex.android.ui;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.qualadex.android.R;

/**
 * Base of the progress rings: the ring's bounds, paints and current progress. Subclasses draw it
 * and map progress to the arc's sweep.
 */
public abstract class BaseProgressRing extends View {
    protected final RectF mLayoutRect = new RectF();
    protected final Paint mFillPaint;
    protected final Paint mRingBackgroundPaint;
    protected final Paint mRingForegroundPaint;
    protected float mCurrentProgress;
    private final float mStrokeWidth;

    public BaseProgressRing(@NonNull Context context) {
        this(context, null);
    }

    public BaseProgressRing(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Set before the paints are made, since createPaint reads it; 4dp is 8 px at density 2.
        mStrokeWidth = 4 * getResources().getDisplayMetrics().density;
        mFillPaint = createPaint(R.color.white, Paint.Style.FILL);
        mRingBackgroundPaint = createPaint(R.color.black_10_transparent, Paint.Style.STROKE);
        mRingForegroundPaint = createPaint(R.color.primary, Paint.Style.STROKE);
    }

    private Paint createPaint(@ColorRes int color, Paint.Style style) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ContextCompat.getColor(getContext(), color));
        paint.setStyle(style);
        paint.setStrokeWidth(mStrokeWidth);
        return paint;
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // A stroke is drawn centred on its path, so the rectangle is pulled in by half the stroke
        // width. With width 100, no padding and an 8 px stroke, it spans 4 to 96 and the ring's
        // outer edge stays inside the view.
        float inset = mStrokeWidth / 2;
        mLayoutRect.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                width - getPaddingRight() - inset, height - getPaddingBottom() - inset);
    }

    public void setProgress(float progress) {
        // Stored as given, with no clamping; how its range maps to an arc is up to getDegrees.
        mCurrentProgress = progress;
        invalidate();
    }

    /**
     * @return the arc's sweep in degrees for the given progress
     */
    protected abstract float getDegrees(float progress);
}
