package com.qualadex.android.model;

import android.content.ContentValues;
import android.net.Uri;

/**
 * Base of the per-user states that are saved locally and synced with the api.
 */
public abstract class BaseState extends Asset {
    public abstract int getId();

    public abstract long getMobileCreatedAt();

    public abstract void setSynced(boolean synced);

    public abstract Uri getDatabaseUri();

    public abstract ContentValues getContentValues();
}
