package com.qualadex.android;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Guided tours (e.g. "category_onboarding"). A tour is enabled for the resource ids that the
 * product variable "tour_&lt;name&gt;" lists as a JSON array, e.g. [12, 15].
 */
public class TourHelper {

    private static final String KEY_TOUR_PREFIX = "tour_";

    public static boolean isTourEnabled(@NonNull Context context, @NonNull String tourName, int resourceId) {
        String resourceIdsJson = AssetHelper.loadProductVar(context, KEY_TOUR_PREFIX + tourName, null);
        boolean enabled = false;
        if (resourceIdsJson != null) {
            try {
                int[] resourceIds = new Gson().fromJson(resourceIdsJson, int[].class);
                enabled = resourceIds != null && ArrayUtils.contains(resourceIds, resourceId);
            } catch (Exception e) {
                Debug.w("Invalid tour resource ids: %s", resourceIdsJson);
            }
        }
        Debug.v("tour: %s, resourceId: %d, enabled: %b", tourName, resourceId, enabled);
        return enabled;
    }
}
