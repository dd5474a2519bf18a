/*
 * A hotspot: the rectangle on a flashcard image that counts as a correct tap, with the image it
 * lies on and the width its coordinates refer to. It is read from a cursor, a parcel or the API's
 * exposed fields, and written to the hotspots table. HotspotEntry.isAnsweredCorrectly tests a
 * tapped point against x1 to x2 and y1 to y2, edges included.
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
 * Asset definition for Hotspot: the correct area (x1,y1)-(x2,y2) on a hotspot flashcard's image,
 * in the coordinates of an image width pixels wide.
 */
@Api(path = "hotspots")
public class HotspotAsset extends BaseAsset {
    public static final Parcelable.Creator<HotspotAsset> CREATOR = new Parcelable.Creator<HotspotAsset>() {
        @Override
        public HotspotAsset createFromParcel(Parcel in) {
            return new HotspotAsset(in);
        }

        @Override
        public HotspotAsset[] newArray(int size) {
            return new HotspotAsset[size];
        }
    };

    /**
     * Json fields from api.
     */
    @Expose
    private int v3_flashcard_id;
    @Expose
    private int image_id;
    @Expose
    private int x1;
    @Expose
    private int y1;
    @Expose
    private int x2;
    @Expose
    private int y2;
    /**
     * isAnsweredCorrectly never reads width, so a tapped point must already be in the same pixel
     * units as the corners before it is compared.
     */
    @Expose
    private int width;

    /**
     * Constructors.
     */
    public HotspotAsset(Cursor cursor) {
        super(cursor);
        // Each field comes from the column with its own name, after the BaseAsset columns that the
        // superclass reads.
        v3_flashcard_id = readInt(cursor, "v3_flashcard_id");
        image_id = readInt(cursor, "image_id");
        x1 = readInt(cursor, "x1");
        y1 = readInt(cursor, "y1");
        x2 = readInt(cursor, "x2");
        y2 = readInt(cursor, "y2");
        width = readInt(cursor, "width");
    }

    protected HotspotAsset(Parcel in) {
        // The seven ints are read in the same order writeToParcel writes them, after the
        // superclass fields; any change must be made on both sides.
        super(in);
        v3_flashcard_id = in.readInt();
        image_id = in.readInt();
        x1 = in.readInt();
        y1 = in.readInt();
        x2 = in.readInt();
        y2 = in.readInt();
        width = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(v3_flashcard_id);
        dest.writeInt(image_id);
        dest.writeInt(x1);
        dest.writeInt(y1);
        dest.writeInt(x2);
        dest.writeInt(y2);
        dest.writeInt(width);
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Hotspots.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        // Starts from the BaseAsset values, then adds the seven hotspot columns under the names
        // the cursor constructor reads back.
        ContentValues values = super.getContentValues();
        values.put("v3_flashcard_id", v3_flashcard_id);
        values.put("image_id", image_id);
        values.put("x1", x1);
        values.put("y1", y1);
        values.put("x2", x2);
        values.put("y2", y2);
        values.put("width", width);
        return values;
    }

    /**
     * Getters and Setters.
     */
    public int getImageId() {
        return image_id;
    }

    /**
     * The tap check uses x >= x1 and x <= x2, so it assumes x1 <= x2 and y1 <= y2. For example,
     * with x1 = 10 and x2 = 50, a tap at 10 or 50 is inside and 51 is outside. With the corners
     * swapped, no point is inside.
     */
    public int getX1() {
        return x1;
    }

    public int getY1() {
        return y1;
    }

    public int getX2() {
        return x2;
    }

    public int getY2() {
        return y2;
    }

    public int getWidth() {
        return width;
    }
}
