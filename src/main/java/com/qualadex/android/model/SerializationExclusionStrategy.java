package com.qualadex.android.model;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

import java.util.Arrays;
import java.util.List;

/**
 * Leaves out of state uploads the fields that only the server sets: the user's token and its
 * reset times.
 */
public class SerializationExclusionStrategy implements ExclusionStrategy {
    private static final List<String> SERVER_FIELDS = Arrays.asList(
            "authentication_token", "last_reset_at", "last_forced_mobile_data_reset_at");

    @Override
    public boolean shouldSkipField(FieldAttributes f) {
        return f.getDeclaringClass() == UserAsset.class && SERVER_FIELDS.contains(f.getName());
    }

    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        return false;
    }
}
