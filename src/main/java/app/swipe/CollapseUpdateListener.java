package app.swipe;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

/**
 * Collapses the dismissed view of a {@link SwipeDismissListener} by setting its height from the
 * animated value.
 */
class CollapseUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    private final SwipeDismissListener mListener;
    private final ViewGroup.LayoutParams mLayoutParams;

    CollapseUpdateListener(SwipeDismissListener listener, ViewGroup.LayoutParams layoutParams) {
        mListener = listener;
        mLayoutParams = layoutParams;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        mLayoutParams.height = (Integer) animation.getAnimatedValue();
        mListener.view.setLayoutParams(mLayoutParams);
    }
}
