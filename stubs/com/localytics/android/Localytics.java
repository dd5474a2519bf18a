// Stand-in for the Localytics SDK: events and identifiers go nowhere; it counts the app's sessions
// (one per integrate) and gives that count as custom dimension 9, the app's "number of sessions".
package com.localytics.android;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import java.util.Map;

public final class Localytics {

    private static final String KEY_SESSIONS = "sessions";
    private static SharedPreferences sPreferences;

    public static void integrate(Context context) {
        sPreferences = context.getSharedPreferences("localytics", Context.MODE_PRIVATE);
        sPreferences.edit().putInt(KEY_SESSIONS, sPreferences.getInt(KEY_SESSIONS, 0) + 1).apply();
    }

    public static void setIdentifier(String key, String value) {
    }

    public static void tagEvent(String eventName, Map<String, String> attributes, long customerValueIncrease) {
    }

    @Nullable
    public static String getCustomDimension(int dimension) {
        return dimension == 9 && sPreferences != null ? String.valueOf(sPreferences.getInt(KEY_SESSIONS, 0)) : null;
    }
}
