package com.qualadex.android.ui;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.TrialCountDownTimer;
import com.qualadex.android.model.App;

/**
 * TrialTimer displays the remaining trial time in a low-fi visual format
 * using a countdown timer running in hours, minutes and seconds,
 * each represented by a different TimerProgressRing with a different
 * max time of (the default trial duration, an hour or a minute), respectively.
 */
public class TrialTimer extends LinearLayout {

    // Interface definitions
    public interface OnFinishedListener {
        void onFinished();
    }

    // Views
    private TimerProgressRing mHoursProgressRing;
    private TextView mHoursValue;
    private TextView mHoursUnit;
    private TimerProgressRing mMinutesProgressRing;
    private TextView mMinutesValue;
    private TextView mMinutesUnit;
    private TimerProgressRing mSecondsProgressRing;
    private TextView mSecondsValue;
    private TextView mSecondsUnit;
    private View mHoursHolder;
    private View mMinutesHolder;
    private View mSecondsHolder;

    // Listeners
    private OnFinishedListener mOnFinishedListener;

    // Timer schedulers
    private CountDownTimer mCountDownTimer;

    /**
     * Constructor for using class instance in code only.
     *
     * @param context An activity context.
     */
    public TrialTimer(@NonNull Context context) {
        super(context);
        initialize();
    }

     /**
     * Constructor for using class instance in XML layouts.
     *
     * @param context An activity context.
     * @param attrs Attributes from an XML layout file.
     */
    public TrialTimer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    /**
     * Count-down timer initialization.
     */
    private void initialize() {
        Debug.v();
        // Inflating with this as the root adds the layout's views directly to this LinearLayout.
        LinearLayout.inflate(getContext(), R.layout.timer_rings, this);

        // Set up hours progress ring
        mHoursProgressRing = findViewById(R.id.trial_hours);
        mHoursHolder = findViewById(R.id.timer_ring_hours);
        // All three holders reuse the value and units ids, so lookups are scoped to each holder. A
        // lookup on this view would return the first match.
        mHoursValue = mHoursHolder.findViewById(R.id.value);
        mHoursUnit = mHoursHolder.findViewById(R.id.units);

        // Set up minutes progress ring
        mMinutesProgressRing = findViewById(R.id.trial_minutes);
        mMinutesHolder = findViewById(R.id.timer_ring_minutes);
        mMinutesValue = mMinutesHolder.findViewById(R.id.value);
        mMinutesUnit = mMinutesHolder.findViewById(R.id.units);

        // Set up seconds progress ring
        mSecondsProgressRing = findViewById(R.id.trial_seconds);
        mSecondsHolder = findViewById(R.id.timer_ring_seconds);
        mSecondsValue = mSecondsHolder.findViewById(R.id.value);
        mSecondsUnit = mSecondsHolder.findViewById(R.id.units);
    }

    /**
     * Sets on finished listener.
     *
     * @param onFinishedListener {@link OnFinishedListener} instance.
     */
    public void setOnFinishedListener(OnFinishedListener onFinishedListener) {
        Debug.v();
        mOnFinishedListener = onFinishedListener;
    }

    /**
     * Starts countdown timer.
     */
    public void startCountDownTimer(final long expirationTime) {
        Debug.v();

        // Retrieve resources
        Context context = getContext();
        final String hoursText = context.getString(R.string.hour);
        final String minutesText = context.getString(R.string.min);
        final String secondsText = context.getString(R.string.sec);
        // Scales the hours ring, so the full default trial length in hours is a full ring.
        final int defaultTrialDuration = App.getInstance(context).getDefaultTrialDuration();

        // Stop the current count down timer and start with a new one
        stopCountDownTimer();
        // The expiration time is absolute in epoch milliseconds and is turned into a duration from
        // now.
        mCountDownTimer = new TrialCountDownTimer(expirationTime - System.currentTimeMillis()) {
            @Override
            public void updateTimerView(@NonNull TimeHolder timeHolder) {
                // Update hours, minutes and seconds progress bars
                float hoursProgress = timeHolder.hours / (float) defaultTrialDuration;
                float minutesProgress = timeHolder.minutes / 60F;
                float secondsProgress = timeHolder.seconds / 60F;
                // Minutes and seconds are added as fractions so the hours ring drains smoothly.
                // With a 24-hour duration and 12h 30m 0s left: 0.5 + 0.5/24 ≈ 0.521.
                mHoursProgressRing.setProgress(hoursProgress + (minutesProgress / defaultTrialDuration) + (secondsProgress / (defaultTrialDuration * 60)));
                // With 30m 30s left: 0.5 + 0.5/60 ≈ 0.508.
                mMinutesProgressRing.setProgress(minutesProgress + (secondsProgress / 60));
                mSecondsProgressRing.setProgress(secondsProgress);

                // Update hours, minutes and seconds value texts
                mHoursValue.setText(timeHolder.getHoursAsString());
                // Only exactly 1 is singular; 0 and other counts get "s" appended.
                mHoursUnit.setText(timeHolder.hours == 1 ? hoursText : hoursText + "s");
                mMinutesValue.setText(timeHolder.getMinutesAsString());
                mMinutesUnit.setText(timeHolder.minutes == 1 ? minutesText : minutesText + "s");
                mSecondsValue.setText(timeHolder.getSecondsAsString());
                mSecondsUnit.setText(timeHolder.seconds == 1 ? secondsText : secondsText + "s");
            }

            @Override
            public void onFinish() {
                Debug.v("Time's up!");
                // The listener is optional and may be unset when time runs out.
                if (mOnFinishedListener != null) {
                    mOnFinishedListener.onFinished();
                }
            }
        }.start();
    }

    /**
     * Stops countdown timer.
     */
    public void stopCountDownTimer() {
        Debug.v();
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }
}
