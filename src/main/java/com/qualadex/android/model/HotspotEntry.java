package com.qualadex.android.model;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

/**
 * The point a user tapped on a hotspot image, in original image pixels. Its JSON text is the
 * flashcard state's raw answer data.
 */
public class HotspotEntry {
    private int x;
    private int y;

    public HotspotEntry(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    /**
     * True when the point lies inside the hotspot's rectangle, edges included.
     */
    public boolean isAnsweredCorrectly(@NonNull HotspotAsset hotspotAsset) {
        return x >= hotspotAsset.getX1() && x <= hotspotAsset.getX2()
                && y >= hotspotAsset.getY1() && y <= hotspotAsset.getY2();
    }

    @NonNull
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
