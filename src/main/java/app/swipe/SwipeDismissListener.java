/*
 * Turns a horizontal drag on one view into a dismissal. A gesture is tracked only when
 * callbacks.canDismiss allows it on ACTION_DOWN, and a non-null velocityTracker marks the gesture
 * as live until ACTION_UP or ACTION_CANCEL resets the transient fields. ACTION_MOVE decides when
 * the drag becomes a swipe and then moves and fades the view; ACTION_UP decides by distance or
 * fling whether to slide it off or snap it back. After the slide-off, a ValueAnimator shrinks the
 * height, with CollapseListener and CollapseUpdateListener receiving this listener and the view's
 * layout params.
 */
package app.swipe;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A {@link View.OnTouchListener} that allows dismissing the view it is attached to by swiping
 * horizontally. After the view has been swiped away its height is collapsed.
 */
public class SwipeDismissListener implements View.OnTouchListener {

    // Cached ViewConfiguration and system-wide constant values
    public final int touchSlop;
    public final int minFlingVelocity;
    public final int maxFlingVelocity;
    public final long animDuration;

    public final SwipeCallbacks callbacks;

    // Fixed properties
    public final View view;
    public final Object token;

    /**
     * Replaced by the view's width on each touch while it is below 2, then used for the distance,
     * alpha and slide-off calculations.
     */
    public int viewWidth = 1; // 1 and not 0 to prevent dividing by zero

    // Transient properties
    public float downX;
    public float downY;
    public boolean swiping;
    public int swipeOffset;
    public VelocityTracker velocityTracker;
    public float translationOffset;

    /**
     * The callback interface used by {@link SwipeDismissListener} to inform its client
     * about a successful dismissal of the view for which it was created.
     */
    public interface SwipeCallbacks {
        boolean canDismiss(Object token);

        void onDismissed(View view, Object token);
    }

    /**
     * Constructs a new swipe-to-dismiss touch listener for the given view.
     *
     * @param view      The view that should be dismissable.
     * @param token     An optional token passed to the callbacks.
     * @param callbacks The callback to trigger when the user has indicated that they
     *                  would like to dismiss this view.
     */
    public SwipeDismissListener(View view, Object token, SwipeCallbacks callbacks) {
        ViewConfiguration vc = ViewConfiguration.get(view.getContext());
        touchSlop = vc.getScaledTouchSlop();
        // The fling threshold is 16 times the system minimum, so only fast flicks count; a scaled
        // minimum of 50 px/s requires 800 px/s.
        minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        animDuration = view.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
        this.view = view;
        this.token = token;
        this.callbacks = callbacks;
    }

    @SuppressLint("ClickableViewAccessibility") @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {
        // Shifts the event's view-local coordinates by the drag distance held in
        // translationOffset, which is 0 outside a swipe.
        motionEvent.offsetLocation(translationOffset, 0);

        if (viewWidth < 2) {
            viewWidth = this.view.getWidth();
        }

        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                downX = motionEvent.getRawX();
                downY = motionEvent.getRawY();
                // Without a tracker, every later event of this gesture breaks out and returns
                // false, so a view that cannot be dismissed keeps its normal touch behavior.
                if (callbacks.canDismiss(token)) {
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(motionEvent);
                }
                // not consuming because we're not dragging yet
                return false;
            }

            case MotionEvent.ACTION_CANCEL: {
                if (velocityTracker == null) {
                    break;
                }
                // A cancelled gesture animates the view back to its resting position and full
                // opacity, and the gesture state is cleared.
                view.animate()
                        .translationX(0)
                        .alpha(1)
                        .setDuration(animDuration)
                        .setListener(null);
                velocityTracker.recycle();
                velocityTracker = null;
                translationOffset = 0;
                downX = 0;
                downY = 0;
                swiping = false;
                break;
            }

            case MotionEvent.ACTION_UP: {
                if (velocityTracker == null) {
                    break;
                }

                float deltaX = motionEvent.getRawX() - downX;
                velocityTracker.addMovement(motionEvent);
                // Units of 1000 give velocities in pixels per second, matching the scaled fling
                // limits.
                velocityTracker.computeCurrentVelocity(1000);
                float velocityX = velocityTracker.getXVelocity();
                float absVelocityX = Math.abs(velocityX);
                float absVelocityY = Math.abs(velocityTracker.getYVelocity());
                boolean dismiss = false;
                boolean dismissRight = false;
                // Distance rule: with a width of 400, a drag of -250 passes half the width and
                // dismisses to the left. Only a gesture already marked as swiping can qualify.
                if (Math.abs(deltaX) > viewWidth / 2.0 && swiping) {
                    dismiss = true;
                    dismissRight = deltaX > 0;
                } else if (minFlingVelocity <= absVelocityX && absVelocityX <= maxFlingVelocity
                        && absVelocityY < absVelocityX && absVelocityY < absVelocityX && swiping) {
                    // dismiss only if flinging in the same direction as dragging
                    dismiss = (velocityX < 0) == (deltaX < 0);
                    // A fling counts only inside the velocity limits, when more horizontal than
                    // vertical, and in the drag's own direction; the slide direction then comes
                    // from the velocity sign.
                    dismissRight = velocityTracker.getXVelocity() > 0;
                }
                boolean consumed = true;
                if (dismiss) {
                    // dismiss
                    view.animate()
                            .translationX(dismissRight ? viewWidth : -viewWidth)
                            .alpha(0)
                            .setDuration(animDuration)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    ViewGroup.LayoutParams lp = view.getLayoutParams();
                                    int originalHeight = view.getHeight();
                                    // The collapse runs from the current height down to 1 over the
                                    // same short duration as the slide.
                                    ValueAnimator animator = ValueAnimator.ofInt(originalHeight, 1).setDuration(animDuration);
                                    animator.addListener(new CollapseListener(SwipeDismissListener.this, lp, originalHeight));
                                    animator.addUpdateListener(new CollapseUpdateListener(SwipeDismissListener.this, lp));
                                    animator.start();
                                }
                            });
                } else if (swiping) {
                    // cancel
                    view.animate()
                            .translationX(0)
                            .alpha(1)
                            .setDuration(animDuration)
                            .setListener(null);
                } else {
                    // A gesture that never became a swipe is not consumed, so a tap still reaches
                    // the view's click handling.
                    consumed = false;
                }
                velocityTracker.recycle();
                velocityTracker = null;
                translationOffset = 0;
                downX = 0;
                downY = 0;
                swiping = false;
                return consumed;
            }

            case MotionEvent.ACTION_MOVE: {
                if (velocityTracker == null) {
                    break;
                }

                velocityTracker.addMovement(motionEvent);
                float deltaX = motionEvent.getRawX() - downX;
                float deltaY = motionEvent.getRawY() - downY;
                // A swipe starts once horizontal travel passes the touch slop and vertical travel
                // stays under half of it; with slop 8, dx 20 and dy 9 qualify since 9 < 10.
                if (Math.abs(deltaX) > touchSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                    swiping = true;
                    // Subtracting the slop from the translation makes the view start moving from
                    // where the swipe began instead of jumping by the slop distance.
                    swipeOffset = (deltaX > 0 ? touchSlop : -touchSlop);
                    // Stops the parent, such as a scrolling list, from intercepting the rest of
                    // this gesture.
                    view.getParent().requestDisallowInterceptTouchEvent(true);

                    // Cancel the view's own touch handling
                    MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
                    // The cancel keeps the current pointer index in the action bits and makes the
                    // view drop the pressed state and pending click it began on the down event.
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL |
                            (motionEvent.getActionIndex()
                                    << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                    view.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }

                if (swiping) {
                    translationOffset = deltaX;
                    view.setTranslationX(deltaX - swipeOffset);
                    // Alpha falls linearly and reaches 0 at half the width; with width 400 and
                    // deltaX 100, alpha is 1 - 200/400 = 0.5.
                    view.setAlpha(Math.max(0f, Math.min(1f,
                            1f - 2f * Math.abs(deltaX) / viewWidth)));
                    return true;
                }
                break;
            }
            default:
            // ignore
        }
        return false;
    }
}
