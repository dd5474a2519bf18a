/*
 * Turns an online search response into a map from asset id to rank among results of one chosen
 * type. Ids of other types are skipped, and each kept id gets the count of matches seen before it.
 */
package com.qualadex.android.model;

import android.util.SparseIntArray;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

/**
 * Reads the online search response, {"suggest":…, "results":[{"type":"topic","id":12}, …]},
 * into a map of id to position among the results of one type.
 */
public class ResponseSearchAssetDeserializer implements JsonDeserializer<SparseIntArray> {
    private final String type;

    public ResponseSearchAssetDeserializer(String type) {
        this.type = type;
    }

    @Override
    public SparseIntArray deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        SparseIntArray positions = new SparseIntArray();
        for (JsonElement result : json.getAsJsonObject().getAsJsonArray("results")) {
            JsonObject asset = result.getAsJsonObject();
            if (type.equals(asset.get("type").getAsString())) {
                // The current map size is the rank. For results [topic 12, flashcard 5, topic 7]
                // with type "topic", the map is 12→0, 7→1.
                positions.put(asset.get("id").getAsInt(), positions.size());
            }
        }
        return positions;
    }
}
