/*
 * Holds one theme's content_css on top of the BaseAsset fields. It moves the theme between a
 * cursor row, a Parcel and ContentValues, each time letting the superclass handle its fields
 * before adding content_css.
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
 * Asset definition for Theme: the css the app's content pages use. The sync downloads the
 * app's theme alone, at themes/<theme id>.
 */
@Api(path = "themes")
public class ThemeAsset extends BaseAsset {
    /**
     * Required by Parcelable; delegates to the protected Parcel constructor.
     */
    public static final Parcelable.Creator<ThemeAsset> CREATOR = new Parcelable.Creator<ThemeAsset>() {
        @Override
        public ThemeAsset createFromParcel(Parcel in) {
            return new ThemeAsset(in);
        }

        @Override
        public ThemeAsset[] newArray(int size) {
            return new ThemeAsset[size];
        }
    };

    /**
     * Json fields from api.
     */
    @Expose
    private String content_css;

    /**
     * Constructors.
     */
    public ThemeAsset(Cursor cursor) {
        super(cursor);
        content_css = readString(cursor, "content_css");
    }

    protected ThemeAsset(Parcel in) {
        // Superclass fields come first and content_css last, matching writeToParcel's order.
        super(in);
        content_css = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay before writeString so the positions agree with the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(content_css);
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Themes.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        // The superclass supplies the base columns; content_css is appended under the same name
        // the Cursor constructor reads.
        ContentValues values = super.getContentValues();
        values.put("content_css", content_css);
        return values;
    }
}
