package com.qualadex.android;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qualadex.android.model.BaseState;
import com.qualadex.android.model.ResponseData;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Builds models from the API's JSON, and saves user states in the background.
 * <p>
 * Every list the API serves (content, states, and the answer to a posted user quiz) comes in one
 * envelope, whatever the path:
 * <pre>
 * {"data": [ {...}, {...} ], "total_records": 250}
 * </pre>
 * "data" holds the records of the requested page (a single object counts as one record) and
 * "total_records" the number of records of all pages, which {@code SyncUtils.downloadContentFromApi}
 * pages through with {@code limit} and {@code offset}; without it only one page is read.
 * Fields are read by their {@code @Expose}d model field names (snake_case, e.g. "created_at").
 * <p>
 * An optional id mapping (product variable "model_mapping_&lt;path&gt;") renames fields before
 * reading: a JSON object of model field name to response field name, e.g. {"id": "flashcard_id"}.
 */
public class AssetFactory {

    static final String KEY_DATA = "data";
    static final String KEY_TOTAL_RECORDS = "total_records";

    private static AssetFactory sInstance;

    private final Context mContext;
    private final ExecutorService mStateExecutor = Executors.newSingleThreadExecutor();

    private AssetFactory(@NonNull Context context) {
        mContext = context.getApplicationContext();
    }

    @NonNull
    public static synchronized AssetFactory getInstance(@NonNull Context context) {
        if (sInstance == null) {
            sInstance = new AssetFactory(context);
        }
        return sInstance;
    }

    @NonNull
    private static Gson createGson() {
        return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
    }

    /**
     * Reads one model from a JSON object (no envelope); null when the JSON is empty or invalid.
     */
    @Nullable
    public static <T> T createAssetFromResponse(@NonNull Class<T> tClass, @Nullable String json) {
        try {
            return createGson().fromJson(json, tClass);
        } catch (Exception e) {
            Debug.w("Unable to read %s: %s", tClass.getSimpleName(), e);
            return null;
        }
    }

    @NonNull
    public static <T> ResponseData<T> createAssetsFromResponse(@NonNull Class<T> tClass, @Nullable String json) {
        return createAssetsFromResponse(tClass, json, null);
    }

    /**
     * Reads the records of an API list envelope (see the class comment) as models of the class.
     * Invalid JSON gives no records; a record that can't be read is skipped.
     */
    @NonNull
    public static <T> ResponseData<T> createAssetsFromResponse(@NonNull Class<T> tClass, @Nullable String json,
                                                               @Nullable JsonElement idMapping) {
        ResponseData<T> responseData = new ResponseData<>();
        try {
            JsonObject envelope = JsonParser.parseString(json).getAsJsonObject();
            JsonElement totalRecords = envelope.get(KEY_TOTAL_RECORDS);
            if (totalRecords != null && !totalRecords.isJsonNull()) {
                responseData.totalRecords = totalRecords.getAsInt();
            }
            JsonElement data = envelope.get(KEY_DATA);
            JsonArray records = new JsonArray();
            if (data != null && data.isJsonArray()) {
                records = data.getAsJsonArray();
            } else if (data != null && data.isJsonObject()) {
                records.add(data);
            }
            Gson gson = createGson();
            for (JsonElement record : records) {
                try {
                    if (idMapping != null && idMapping.isJsonObject() && record.isJsonObject()) {
                        applyIdMapping(record.getAsJsonObject(), idMapping.getAsJsonObject());
                    }
                    responseData.assets.add(gson.fromJson(record, tClass));
                } catch (Exception e) {
                    Debug.w("Skipping unreadable %s record: %s", tClass.getSimpleName(), e);
                }
            }
        } catch (Exception e) {
            Debug.w("Unable to read %s list: %s", tClass.getSimpleName(), e);
        }
        return responseData;
    }

    private static void applyIdMapping(@NonNull JsonObject record, @NonNull JsonObject idMapping) {
        for (Map.Entry<String, JsonElement> entry : idMapping.entrySet()) {
            JsonElement value = record.get(entry.getValue().getAsString());
            if (value != null) {
                record.add(entry.getKey(), value);
            }
        }
    }

    /**
     * Saves the state for the active user on a background thread; states are saved in the order
     * given. The sync uploads the unsynced ones.
     */
    public void startStateTask(@NonNull BaseState state) {
        Debug.v(state);
        mStateExecutor.execute(() -> AssetHelper.saveState(mContext, state));
    }
}
