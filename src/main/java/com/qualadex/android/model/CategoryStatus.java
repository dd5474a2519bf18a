/*
 * Looks up the ids of the three category statuses once and keeps them in a process-wide singleton.
 * The constructor scans every category_statuses row and keeps the id of each row whose name
 * matches. A status with no matching row, or a null cursor, leaves its id at 0.
 */
package com.qualadex.android.model;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;

import com.qualadex.android.provider.DatabaseContract;

/**
 * The ids of the quiz category statuses, read once from the category_statuses table by name
 * ("not_started", "in_progress", "completed").
 */
public class CategoryStatus {
    private static CategoryStatus sInstance;

    public int notStarted;
    public int inProgress;
    public int completed;

    private CategoryStatus(@NonNull Context context) {
        Cursor cursor = context.getContentResolver().query(DatabaseContract.CategoryStatuses.CONTENT_URI, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int id = BaseAsset.readInt(cursor, "id");
                // String.valueOf turns a null name into "null", so switching on it does not throw;
                // unknown names are ignored.
                switch (String.valueOf(BaseAsset.readString(cursor, "name"))) {
                    case "not_started":
                        notStarted = id;
                        break;
                    case "in_progress":
                        inProgress = id;
                        break;
                    case "completed":
                        completed = id;
                        break;
                }
            }
            cursor.close();
        }
    }

    @NonNull
    public static synchronized CategoryStatus getInstance(@NonNull Context context) {
        if (sInstance == null) {
            sInstance = new CategoryStatus(context);
        }
        return sInstance;
    }
}
