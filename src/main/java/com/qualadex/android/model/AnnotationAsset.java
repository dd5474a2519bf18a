/*
 * Maps an annotation between the api JSON, a database cursor, a parcel and provider values, adding
 * the body column to what BaseAsset already handles. The parcel constructor reads fields in the
 * same order writeToParcel writes them, so the two must change together.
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
 * Asset definition for Annotation: a note whose body a content link opens in an overlay.
 */
@Api(path = "annotations")
public class AnnotationAsset extends BaseAsset {
    public static final Parcelable.Creator<AnnotationAsset> CREATOR = new Parcelable.Creator<AnnotationAsset>() {
        @Override
        public AnnotationAsset createFromParcel(Parcel in) {
            return new AnnotationAsset(in);
        }

        @Override
        public AnnotationAsset[] newArray(int size) {
            return new AnnotationAsset[size];
        }
    };

    /**
     * Json fields from api.
     */
    @Expose
    private String body;

    /**
     * Constructors.
     */
    public AnnotationAsset(Cursor cursor) {
        super(cursor);
        body = readString(cursor, "body");
    }

    protected AnnotationAsset(Parcel in) {
        // The body is read after the base fields, matching writeToParcel.
        super(in);
        body = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(body);
    }

    @Override
    public Uri getDatabaseUri() {
        // Rows of this type are written to and read from the annotations table through this uri.
        return DatabaseContract.Annotations.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        // Starts from the base columns, so the body is stored alongside them in one row.
        ContentValues values = super.getContentValues();
        values.put("body", body);
        return values;
    }

    /**
     * Getters and Setters.
     */
    public String getBody() {
        return body;
    }
}
