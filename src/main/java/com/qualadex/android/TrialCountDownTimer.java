package com.qualadex.android;

import android.os.CountDownTimer;

import androidx.annotation.NonNull;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Counts down a trial second by second and hands the remaining hours, minutes and seconds to
 * {@link #updateTimerView(TimeHolder)}.
 */
public abstract class TrialCountDownTimer extends CountDownTimer {

    /**
     * Remaining time split into hours (not capped at a day), minutes and seconds.
     */
    public static class TimeHolder {
        public int hours;
        public int minutes;
        public int seconds;

        public String getHoursAsString() {
            return String.format(Locale.getDefault(), "%02d", hours);
        }

        public String getMinutesAsString() {
            return String.format(Locale.getDefault(), "%02d", minutes);
        }

        public String getSecondsAsString() {
            return String.format(Locale.getDefault(), "%02d", seconds);
        }
    }

    private final TimeHolder mTimeHolder = new TimeHolder();

    public TrialCountDownTimer(long millisInFuture) {
        super(millisInFuture, TimeUnit.SECONDS.toMillis(1));
    }

    public abstract void updateTimerView(@NonNull TimeHolder timeHolder);

    @Override
    public void onTick(long millisUntilFinished) {
        long totalSeconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished);
        mTimeHolder.hours = (int) (totalSeconds / 3600);
        mTimeHolder.minutes = (int) (totalSeconds / 60 % 60);
        mTimeHolder.seconds = (int) (totalSeconds % 60);
        updateTimerView(mTimeHolder);
    }
}
