/*
 * Robolectric tests of SwipeDismissListener that send touches to a 200x50 view inside an activity.
 * swipeable builds the view and attaches the listener with callbacks: canDismiss answers a fixed
 * value, and onDismissed records each token in mDismissed. swipe presses at x 10, moves and lifts
 * at the target x, then advances the main looper two seconds so animations finish. The tests cover
 * dismissal at x 180, sliding back at x 60, and no movement when canDismiss is false.
 */
package app.swipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SwipeDismissListenerTest {

    private final List<Object> mDismissed = new ArrayList<>();
    private View mView;

    private SwipeDismissListener swipeable(Object token, boolean canDismiss) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        mView = new View(activity);
        root.addView(mView, new FrameLayout.LayoutParams(200, 50));
        activity.setContentView(root);
        // Runs layout, so the view has its 200x50 size before any touch.
        shadowOf(Looper.getMainLooper()).idle();
        SwipeDismissListener listener = new SwipeDismissListener(mView, token, new SwipeDismissListener.SwipeCallbacks() {
            @Override
            public boolean canDismiss(Object t) {
                return canDismiss;
            }

            @Override
            public void onDismissed(View view, Object t) {
                mDismissed.add(t);
            }
        });
        mView.setOnTouchListener(listener);
        return listener;
    }

    private void swipe(float toX) {
        long t = SystemClock.uptimeMillis();
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, (int) toX}, {MotionEvent.ACTION_UP, (int) toX}}) {
            // Each event has down time t, event time t + 100 and y 10; x comes from the pair.
            MotionEvent event = MotionEvent.obtain(t, t + 100, e[0], e[1], 10, 0);
            mView.dispatchTouchEvent(event);
            event.recycle();
        }
        // Two seconds of looper time let the slide and collapse animations and their callbacks
        // complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void swipedAwayViewCollapsesAndReportsTheCallersToken() {
        Object token = new Object();
        swipeable(token, true);
        swipe(180);
        assertEquals(1, mDismissed.size());
        assertSame(token, mDismissed.get(0));
        // After the dismissal the view is restored: opaque, no translation, its height 50 again.
        assertEquals(1f, mView.getAlpha(), 0f);
        assertEquals(0f, mView.getTranslationX(), 0f);
        assertEquals(50, mView.getLayoutParams().height);
    }

    @Test
    public void shortSwipeSlidesBack() {
        swipeable("token", true);
        // Moves 50 px on a 200 px wide view, and the view returns to its place.
        swipe(60);
        assertEquals(0, mDismissed.size());
        assertEquals(0f, mView.getTranslationX(), 0f);
    }

    @Test
    public void viewThatCannotBeDismissedStaysPut() {
        swipeable("token", false);
        swipe(180);
        assertEquals(0, mDismissed.size());
        assertEquals(0f, mView.getTranslationX(), 0f);
    }
}
