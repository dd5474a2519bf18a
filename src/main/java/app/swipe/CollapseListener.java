package app.swipe;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.ViewGroup;

/**
 * Ends the collapse of a {@link SwipeDismissListener}'s view: reports the view dismissed, then
 * restores its alpha, translation and height so that it can be reused.
 */
class CollapseListener extends AnimatorListenerAdapter {

    private final SwipeDismissListener mListener;
    private final ViewGroup.LayoutParams mLayoutParams;
    private final int mOriginalHeight;

    CollapseListener(SwipeDismissListener listener, ViewGroup.LayoutParams layoutParams, int originalHeight) {
        mListener = listener;
        mLayoutParams = layoutParams;
        mOriginalHeight = originalHeight;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        mListener.callbacks.onDismissed(mListener.view, mListener.token);
        mListener.view.setAlpha(1f);
        mListener.view.setTranslationX(0);
        mLayoutParams.height = mOriginalHeight;
        mListener.view.setLayoutParams(mLayoutParams);
    }
}
