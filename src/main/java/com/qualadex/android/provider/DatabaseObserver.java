package com.qualadex.android.provider;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Observer of {@link DatabaseContract} URIs; subclasses override onChange.
 */
public class DatabaseObserver extends ContentObserver {

    public DatabaseObserver(Handler handler) {
        super(handler);
    }
}
