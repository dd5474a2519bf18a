/*
 * An image that adds a url to the BaseAsset fields. It is read from a cursor, a parcel or the
 * API's exposed fields, and written to the images table. loadFromStorage travels only in parcels,
 * so an image built from a row or the API starts with it true.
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
 * Asset definition for Image. Images are shown from the local download of their url unless
 * loadFromStorage is off.
 */
@Api(path = "images")
public class ImageAsset extends BaseAsset {
    public static final Parcelable.Creator<ImageAsset> CREATOR = new Parcelable.Creator<ImageAsset>() {
        @Override
        public ImageAsset createFromParcel(Parcel in) {
            return new ImageAsset(in);
        }

        @Override
        public ImageAsset[] newArray(int size) {
            return new ImageAsset[size];
        }
    };

    /**
     * Json fields from api.
     */
    @Expose
    private String url;

    /**
     * It has no Expose annotation and getContentValues leaves it out, so it is never stored in the
     * database. It defaults to true.
     */
    private boolean loadFromStorage = true;

    /**
     * Constructors.
     */
    public ImageAsset() {
    }

    public ImageAsset(Cursor cursor) {
        super(cursor);
        url = readString(cursor, "url");
    }

    protected ImageAsset(Parcel in) {
        super(in);
        url = in.readString();
        // Read as one byte after the url, matching the 1 or 0 byte that writeToParcel writes; any
        // nonzero byte counts as true.
        loadFromStorage = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(url);
        dest.writeByte((byte) (loadFromStorage ? 1 : 0));
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Images.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        // Only url is added to the BaseAsset values; a loadFromStorage of false is lost when the
        // image is saved.
        ContentValues values = super.getContentValues();
        values.put("url", url);
        return values;
    }

    /**
     * Getters and Setters.
     */
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isLoadFromStorage() {
        return loadFromStorage;
    }

    public void setLoadFromStorage(boolean loadFromStorage) {
        this.loadFromStorage = loadFromStorage;
    }
}
