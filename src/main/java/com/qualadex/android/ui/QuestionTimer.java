/*
 * Shows a question countdown as a number of whole seconds in a circle, with a horizontal progress
 * bar on each side. A CountDownTimer ticks every 100 ms, writes the time left into
 * mMillisUntilFinished and redraws the text and both bars from it and mTotalTimeMillis. Callers
 * set the times and listener with setupTimer, then call startTimer. stopTimer cancels the
 * countdown but keeps the time left, so a later startTimer resumes from that point.
 */
package com.qualadex.android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.qualadex.android.Debug;
import com.qualadex.android.R;

import java.util.concurrent.TimeUnit;

public class QuestionTimer extends LinearLayout {
    /**
     * The full duration, used as the divisor for bar progress; while it is zero the bars are never
     * updated.
     */
    private long mTotalTimeMillis = 0;
    /**
     * Shared by the constructor, setupTimer and each tick; it is also the starting length of any
     * new countdown.
     */
    private long mMillisUntilFinished = 0;
    private ProgressBar mTimerBarLeft;
    private ProgressBar mTimerBarRight;
    private TextView mTimerText;
    /**
     * Holds a timer only while a countdown runs; startTimer checks for null so that two countdowns
     * never run at once.
     */
    private CountDownTimer mCountDownTimer;
    /**
     * May be null, in which case the time-up events are dropped.
     */
    private QuestionTimerNotifications mNotifications;

    public interface QuestionTimerNotifications {
        void onTimesUp(boolean timeUp);
        void startTimer();
        void stopTimer();
    }

    public QuestionTimer(Context context) {
        this(context, null);
    }

    public QuestionTimer(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuestionTimer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Adds the children in order: left bar, circle with text, right bar.
     */
    public QuestionTimer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        Debug.v();

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.QuestionTimer);
            // Index 0: total time in seconds, index 1: remaining time in seconds
            mTotalTimeMillis = TimeUnit.SECONDS.toMillis(typedArray.getInt(0, 0));
            mMillisUntilFinished = TimeUnit.SECONDS.toMillis(typedArray.getInt(1, 0));
            typedArray.recycle();
        }

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        FrameLayout timerBackground;
        int circleSize = getResources().getDimensionPixelSize(R.dimen.question_timer_circle_size);
        int innerPadding = getResources().getDimensionPixelSize(R.dimen.global_padding_xxsmall);
        int progressBarHeight = getResources().getDimensionPixelSize(
                R.dimen.question_timer_progress_bar_height);

        // Both bars share these params with weight 1, so they split the width left after the
        // circle equally.
        LayoutParams progressBarParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, 1);
        progressBarParams.height = progressBarHeight;

        // Left progress bar
        mTimerBarLeft = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        mTimerBarLeft.setLayoutParams(progressBarParams);
        // Turned by 180 degrees, the left bar fills from its edge next to the circle, like the
        // unrotated right bar, so both shrink toward the centre as time runs down.
        mTimerBarLeft.setRotation(180);
        mTimerBarLeft.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.question_timer_gradient));
        mTimerBarLeft.setPadding(innerPadding, 0, 0, 0);

        addView(mTimerBarLeft);

        // Timer text
        FrameLayout.LayoutParams timerTextBackgroundParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        timerTextBackgroundParams.width = circleSize;
        timerTextBackgroundParams.height = circleSize;
        timerTextBackgroundParams.gravity = Gravity.CENTER;

        timerBackground = new FrameLayout(context);
        timerBackground.setLayoutParams(timerTextBackgroundParams);

        View timerCircle = new View(context);
        timerCircle.setBackground(ContextCompat.getDrawable(context, R.drawable.question_timer_circle));
        timerBackground.addView(timerCircle);

        mTimerText = new TextView(context);
        mTimerText.setGravity(Gravity.CENTER);
        mTimerText.setTextColor(ContextCompat.getColor(context, R.color.text_primary));
        mTimerText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.text_size_14));
        timerBackground.addView(mTimerText);

        addView(timerBackground);

        // Right progress bar
        mTimerBarRight = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        mTimerBarRight.setLayoutParams(progressBarParams);
        mTimerBarRight.setRotation(0);
        mTimerBarRight.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.question_timer_gradient));
        mTimerBarRight.setPadding(innerPadding, 0, 0, 0);

        addView(mTimerBarRight);

        // Shows the starting time from XML, or 0, before setupTimer is called.
        updateProgress();
    }

    private void setTimerText(@NonNull TextView textView, long ms) {
        // toSeconds truncates, so 2900 ms shows "2" and anything under 1000 ms shows "0".
        textView.setText(String.valueOf(TimeUnit.MILLISECONDS.toSeconds(ms)));
    }

    private void updateProgress() {
        setTimerText(mTimerText, mMillisUntilFinished);

        // Progress bars are only updated when a total time is known
        if (mTotalTimeMillis > 0) {
            // Multiplying before dividing keeps integer precision in the 0 to 100 range a
            // ProgressBar uses by default; 4500 ms left of 9000 gives 50.
            int progress = (int) (mMillisUntilFinished * 100 / mTotalTimeMillis);
            mTimerBarLeft.setProgress(progress);
            mTimerBarRight.setProgress(progress);
        }
    }

    /**
     * Both times are in milliseconds. This stops any running countdown, stores values and redraws.
     * Counting begins with startTimer.
     */
    public void setupTimer(long remainingTimeMillis, long timeMillis,
            @Nullable QuestionTimerNotifications notifications) {

        Debug.v("remainingTimeMillis: %s, timeMillis: %s", remainingTimeMillis, timeMillis);

        // Cancels any earlier countdown first, so its ticks cannot overwrite the new values.
        stopTimer();
        mNotifications = notifications;
        mMillisUntilFinished = remainingTimeMillis;
        mTotalTimeMillis = timeMillis;

        updateProgress();
    }

    public void startTimer() {
        Debug.v("startTimer");
        Debug.v("mMillisUntilFinished: %s", mMillisUntilFinished);

        // With no time left, no countdown starts and the listener gets onTimesUp(true), unlike the
        // false passed when a countdown runs out.
        if (mMillisUntilFinished > 0) {
            // If a countdown is already running, the call does nothing.
            if (mCountDownTimer == null) {
                // Counts from the stored time left, so a countdown stopped at 4200 ms resumes from
                // 4200 ms.
                mCountDownTimer = new CountDownTimer(mMillisUntilFinished, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        mMillisUntilFinished = millisUntilFinished;
                        updateProgress();
                    }

                    @Override
                    public void onFinish() {
                        Debug.v();
                        // Set to zero explicitly, because the last onTick can report time above
                        // zero.
                        mMillisUntilFinished = 0;
                        // Clearing the reference lets a later startTimer build a new countdown.
                        mCountDownTimer = null;
                        updateProgress();
                        if (mNotifications != null) {
                            mNotifications.onTimesUp(false);
                        }
                    }
                }.start();
            }
        } else if (mNotifications != null) {
            mNotifications.onTimesUp(true);
        }
    }

    public void stopTimer() {
        Debug.v("stopTimer");
        Debug.v("mMillisUntilFinished: %s", mMillisUntilFinished);
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        // mMillisUntilFinished is left as it is, so stopping acts as a pause and startTimer can
        // resume.
        mCountDownTimer = null;
    }
}
