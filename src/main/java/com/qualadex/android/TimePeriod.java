package com.qualadex.android;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A date-based ISO-8601 period such as "P1M", "P7D", "P1W" or "P1Y2M10D" (as Play Billing gives
 * subscription, trial and intro price periods). Weeks are counted as 7 days.
 */
public class TimePeriod {

    private static final Pattern PATTERN = Pattern.compile("P(?:(\\d+)Y)?(?:(\\d+)M)?(?:(\\d+)W)?(?:(\\d+)D)?");

    private final int mYears;
    private final int mMonths;
    private final int mDays;

    private TimePeriod(int years, int months, int days) {
        mYears = years;
        mMonths = months;
        mDays = days;
    }

    @NonNull
    public static TimePeriod create(int years, int months, int days) {
        return new TimePeriod(years, months, days);
    }

    /**
     * Parses the period; an empty, null or malformed text gives a zero period.
     */
    @NonNull
    public static TimePeriod parse(@Nullable String text) {
        Matcher matcher = PATTERN.matcher(text == null ? "" : text.trim().toUpperCase());
        if (!matcher.matches()) {
            Debug.v("Not an ISO-8601 period: %s", text);
            return new TimePeriod(0, 0, 0);
        }
        return new TimePeriod(group(matcher, 1), group(matcher, 2), group(matcher, 3) * 7 + group(matcher, 4));
    }

    private static int group(@NonNull Matcher matcher, int group) {
        String value = matcher.group(group);
        return value == null ? 0 : Integer.parseInt(value);
    }

    public int getDays() {
        return mDays;
    }

    public int toTotalMonths() {
        return mYears * 12 + mMonths;
    }

}
