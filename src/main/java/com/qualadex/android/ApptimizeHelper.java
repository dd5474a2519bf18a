package com.qualadex.android;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The values the app's A/B tests vary. There is no A/B service: each value is read from its
 * product variable, so all users get the same variant.
 */
public class ApptimizeHelper {

    static final String KEY_SHOW_SIMPLE_FILTERS = "apptimize_show_simple_filters";
    static final String KEY_HIDDEN_NAVIGATION_ITEM_IDS = "apptimize_hidden_navigation_item_ids";
    static final String KEY_PREFERRED_PO_IDS = "apptimize_preferred_po_ids";

    /**
     * The variable names with their current values (as stored), for the user datum upload.
     */
    @NonNull
    public static Map<String, String> getAllApptimizeValues(@NonNull Context context) {
        Map<String, String> values = new HashMap<>();
        for (String key : new String[]{KEY_SHOW_SIMPLE_FILTERS, KEY_HIDDEN_NAVIGATION_ITEM_IDS, KEY_PREFERRED_PO_IDS}) {
            String value = AssetHelper.loadProductVar(context, key, null);
            if (value != null) {
                values.put(key, value);
            }
        }
        return values;
    }

    /**
     * Navigation item ids to hide, from a JSON array such as [3, 7]. The list may be added to.
     */
    @NonNull
    public static List<Integer> getHiddenNavigationItemsIds(@NonNull Context context) {
        List<Integer> ids = fromJson(AssetHelper.loadProductVar(context, KEY_HIDDEN_NAVIGATION_ITEM_IDS, null),
                new TypeToken<List<Integer>>() {});
        return ids != null ? new ArrayList<>(ids) : new ArrayList<>();
    }

    /**
     * Preferred purchase order id per classification id, from a JSON object such as {"4": 17}.
     * The given classification is always present, with the default value when not configured.
     */
    @NonNull
    public static Map<String, Object> getPreferredPOIds(@NonNull Context context, @NonNull String classificationId,
                                                        @Nullable Integer defaultValue) {
        Map<String, Integer> configured = fromJson(AssetHelper.loadProductVar(context, KEY_PREFERRED_PO_IDS, null),
                new TypeToken<Map<String, Integer>>() {});
        Map<String, Object> preferredPOIds = new HashMap<>();
        if (configured != null) {
            preferredPOIds.putAll(configured);
        }
        if (preferredPOIds.get(classificationId) == null) {
            preferredPOIds.put(classificationId, defaultValue);
        }
        return preferredPOIds;
    }

    public static boolean getShowSimpleFilters(@NonNull Context context) {
        return AssetHelper.loadProductVar(context, KEY_SHOW_SIMPLE_FILTERS, false);
    }

    @Nullable
    private static <T> T fromJson(@Nullable String json, @NonNull TypeToken<T> typeToken) {
        if (json == null) {
            return null;
        }
        try {
            return new Gson().fromJson(json, typeToken.getType());
        } catch (Exception e) {
            Debug.w("Invalid product variable value: %s", json);
            return null;
        }
    }
}
