package com.qualadex.android.model;

import android.os.Parcelable;

/**
 * Root of every model the app parcels, downloads or lists (content assets and user states).
 */
public abstract class Asset implements Parcelable {
}
