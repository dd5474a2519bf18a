package com.qualadex.android.model;

import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * Root of every model the app parcels, downloads or lists (content assets and user states).
 * Assets compare equal unless a type defines an order, so sorting a mixed list keeps its order.
 */
public abstract class Asset implements Parcelable, Comparable<Asset> {
    @Override
    public int compareTo(@NonNull Asset asset) {
        return 0;
    }
}
