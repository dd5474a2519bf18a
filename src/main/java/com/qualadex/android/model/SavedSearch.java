package com.qualadex.android.model;

/**
 * A recent search result the user opened: the asset id and name, the destination that opens it
 * again and its category. Only owned results are saved.
 */
public class SavedSearch {
    public int id;
    public String name;
    public String assetDestination;
    public int categoryId;
    public String extraString;
    public boolean owned = true;

    public SavedSearch(int id) {
        this.id = id;
    }

    public SavedSearch(int id, String name, String assetDestination) {
        this.id = id;
        this.name = name;
        this.assetDestination = assetDestination;
    }
}
