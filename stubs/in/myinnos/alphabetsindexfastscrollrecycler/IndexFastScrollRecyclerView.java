// Stand-in for the IndexFastScrollRecyclerView library: a RecyclerView that draws its adapter's
// sections (SectionIndexer) as an index bar along the right edge; touching the bar scrolls to the
// section and, when highlighting is on, shows its letter large in the middle.
package in.myinnos.alphabetsindexfastscrollrecycler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.SectionIndexer;

import androidx.recyclerview.widget.RecyclerView;

public class IndexFastScrollRecyclerView extends RecyclerView {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mIndexBarVisible = true;
    private boolean mHighlightVisible = true;
    private int mTouchedSection = -1;

    public IndexFastScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.DKGRAY);
        mPaint.setTextAlign(Paint.Align.CENTER);
        setIndexTextSize(12);
    }

    public void setIndexTextSize(int textSizeSp) {
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp, getResources().getDisplayMetrics()));
        invalidate();
    }

    public void setIndexBarVisibility(boolean visible) {
        mIndexBarVisible = visible;
        invalidate();
    }

    public void setIndexBarHighLightTextVisibility(boolean visible) {
        mHighlightVisible = visible;
    }

    private Object[] getSections() {
        Object[] sections = mIndexBarVisible && getAdapter() instanceof SectionIndexer ? ((SectionIndexer) getAdapter()).getSections() : null;
        return sections != null && sections.length > 0 ? sections : null;
    }

    /**
     * Draws only dark gray section letters with no bar behind them, unlike the library, whose
     * index bar has a rounded, semi-transparent background behind its letters.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Object[] sections = getSections();
        if (sections == null) {
            return;
        }
        float size = mPaint.getTextSize();
        float step = (float) getHeight() / sections.length;
        for (int i = 0; i < sections.length; i++) {
            canvas.drawText(String.valueOf(sections[i]), getWidth() - size, step * i + (step + size) / 2, mPaint);
        }
        if (mHighlightVisible && mTouchedSection >= 0 && mTouchedSection < sections.length) {
            mPaint.setTextSize(size * 4);
            canvas.drawText(String.valueOf(sections[mTouchedSection]), getWidth() / 2f, (getHeight() + size * 4) / 2, mPaint);
            mPaint.setTextSize(size);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        Object[] sections = getSections();
        if (sections == null || (mTouchedSection < 0 && event.getX() < getWidth() - 2 * mPaint.getTextSize())) {
            return super.dispatchTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mTouchedSection = -1;
        } else {
            mTouchedSection = Math.max(0, Math.min(sections.length - 1, (int) (event.getY() * sections.length / getHeight())));
            scrollToPosition(((SectionIndexer) getAdapter()).getPositionForSection(mTouchedSection));
        }
        invalidate();
        return true;
    }
}
