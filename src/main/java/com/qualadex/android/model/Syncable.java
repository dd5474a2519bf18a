package com.qualadex.android.model;

/**
 * An asset with a server identity (id and type) that bookmarks, notes and highlights can refer to.
 */
public interface Syncable {
    int getId();

    String getType();

    boolean isHighlightable();
}
