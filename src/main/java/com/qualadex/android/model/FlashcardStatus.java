/*
 * Holds one shared set of the ids of the four flashcard statuses, found by name in the
 * flashcard_statuses table. The first getInstance call, and the first after destroy, runs the
 * query. Later calls return the cached ids. Callers compare a state's status id against the public
 * fields.
 */
package com.qualadex.android.model;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;

import com.qualadex.android.provider.DatabaseContract;

/**
 * The ids of the flashcard statuses, read once from the flashcard_statuses table by name
 * ("unanswered", "red", "yellow", "green").
 */
public class FlashcardStatus {
    private static FlashcardStatus sInstance;

    public int unanswered;
    public int red;
    public int yellow;
    public int green;

    private FlashcardStatus(@NonNull Context context) {
        // The query asks for every row and column. If the cursor is null, all four ids stay at 0.
        Cursor cursor = context.getContentResolver().query(DatabaseContract.FlashcardStatuses.CONTENT_URI, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int id = BaseAsset.readInt(cursor, "id");
                // String.valueOf turns a null name into the text "null", so the switch does not
                // throw. Other names are skipped, and a later row with the same name overwrites
                // the earlier id.
                switch (String.valueOf(BaseAsset.readString(cursor, "name"))) {
                    case "unanswered":
                        unanswered = id;
                        break;
                    case "red":
                        red = id;
                        break;
                    case "yellow":
                        yellow = id;
                        break;
                    case "green":
                        green = id;
                        break;
                }
            }
            cursor.close();
        }
    }

    @NonNull
    public static synchronized FlashcardStatus getInstance(@NonNull Context context) {
        // Synchronized, so concurrent first calls query the table once. The context is used only
        // for the query and is not kept.
        if (sInstance == null) {
            sInstance = new FlashcardStatus(context);
        }
        return sInstance;
    }

    /**
     * Drops the ids, so the next getInstance reads the table again.
     */
    public static synchronized void destroy() {
        sInstance = null;
    }
}
