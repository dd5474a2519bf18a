/*
 * Maps a navigation icon between API JSON, a row of the NavigationIcons table and a Parcel. url is
 * its only own field, and the cursor, content values and parcel paths each handle it right after
 * the base fields.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

/**
 * Asset definition for NavigationIcon. The app draws icons from its own drawables named by
 * icon id, so only the row is kept.
 */
@Api(path = "navigation_icons")
public class NavigationIconAsset extends BaseAsset {
    public static final Parcelable.Creator<NavigationIconAsset> CREATOR = new Parcelable.Creator<NavigationIconAsset>() {
        @Override
        public NavigationIconAsset createFromParcel(Parcel in) {
            return new NavigationIconAsset(in);
        }

        @Override
        public NavigationIconAsset[] newArray(int size) {
            return new NavigationIconAsset[size];
        }
    };

    /**
     * Json fields from api.
     */
    @Expose
    private String url;

    /**
     * Constructors.
     */
    public NavigationIconAsset(Cursor cursor) {
        super(cursor);
        // Reads the url column, the same key that getContentValues writes, so a stored icon
        // reloads with its url.
        url = readString(cursor, "url");
    }

    protected NavigationIconAsset(Parcel in) {
        super(in);
        // Must stay the first read after super(in), matching the single writeString in
        // writeToParcel.
        url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(url);
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.NavigationIcons.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("url", url);
        return values;
    }
}
