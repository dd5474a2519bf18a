package com.qualadex.android.network;

import com.qualadex.android.model.Asset;

import java.util.ArrayList;

/**
 * Assets collected by a paged download, the server time to store as the new last update time,
 * and the status and success flag of the last page.
 */
public class AssetData<T extends Asset> {

    public ArrayList<T> assets = new ArrayList<>();
    public long lastUpdatedAt;
    public int status;
    public boolean successful;
}
