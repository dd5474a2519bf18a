/*
 * Item decoration that reserves space below qualifying rows and draws the theme's list divider
 * there. getItemOffsets and onDraw both ask hasDivider, so the space reserved and the dividers
 * drawn match. A row qualifies when the theme supplies a divider, the row has an adapter position,
 * it is not the last item, and isIgnoreViewId rejects its id; subclasses override that hook.
 */
package com.qualadex.android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the theme's list divider below every row except the last one and rows whose id
 * isIgnoreViewId names.
 */
public class RecyclerViewListDivider extends RecyclerView.ItemDecoration {
    private final Drawable mDivider;

    public RecyclerViewListDivider(@NonNull Context context) {
        TypedArray attributes = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        // Can be null when the theme has no list divider; hasDivider then rejects every row.
        mDivider = attributes.getDrawable(0);
        attributes.recycle();
    }

    protected boolean isIgnoreViewId(int viewId) {
        return false;
    }

    private boolean hasDivider(@NonNull View view, @NonNull RecyclerView parent) {
        int position = parent.getChildAdapterPosition(view);
        // With 5 items, only positions 0 to 3 get a divider; rows without an adapter position get
        // none.
        return mDivider != null && position != RecyclerView.NO_POSITION
                && position < parent.getAdapter().getItemCount() - 1 && !isIgnoreViewId(view.getId());
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.set(0, 0, 0, hasDivider(view, parent) ? mDivider.getIntrinsicHeight() : 0);
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (hasDivider(child, parent)) {
                // Adding the translation keeps the divider under a row while it moves.
                int top = child.getBottom() + Math.round(child.getTranslationY());
                // Spans the width inside the horizontal padding and is as tall as the offset that
                // getItemOffsets reserved.
                mDivider.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + mDivider.getIntrinsicHeight());
                mDivider.draw(canvas);
            }
        }
    }
}
