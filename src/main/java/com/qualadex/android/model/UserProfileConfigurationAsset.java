/*
 * Holds one user profile configuration as it moves between the api's json, a provider row and a
 * Parcel. Gson fills the three exposed fields from the download, and getContentValues writes them
 * to the row under getDatabaseUri. The Cursor constructor reads them back through the columns in
 * PROJECTION, while writeToParcel and the Parcel constructor carry them between components. The
 * json field order is stored in the column sort_order, so the name differs on each side of the
 * database.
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
 * Asset definition for UserProfileConfiguration: a user profile field offered to users of a
 * classification.
 */
@Api(path = "user_profile_configurations")
public class UserProfileConfigurationAsset extends BaseAsset {
    public static final Parcelable.Creator<UserProfileConfigurationAsset> CREATOR = new Parcelable.Creator<UserProfileConfigurationAsset>() {
        @Override
        public UserProfileConfigurationAsset createFromParcel(Parcel in) {
            return new UserProfileConfigurationAsset(in);
        }

        @Override
        public UserProfileConfigurationAsset[] newArray(int size) {
            return new UserProfileConfigurationAsset[size];
        }
    };

    /**
     * Provider columns to return with a query.
     */
    public static final String[] PROJECTION = new String[]{
            "user_profile_configuration.id",
            "user_profile_configuration.classification_id",
            "user_profile_configuration.user_profile_column_name",
            "user_profile_configuration.sort_order"
    };

    /**
     * Json fields from api.
     */
    @Expose
    private int classification_id;
    @Expose
    private String user_profile_column_name;
    @Expose
    private int order;

    /**
     * Constructors.
     */
    public UserProfileConfigurationAsset(Cursor cursor) {
        super(cursor);
        classification_id = readInt(cursor, "classification_id");
        user_profile_column_name = readString(cursor, "user_profile_column_name");
        // The column is sort_order while the field is order. Reading a column named order here
        // would miss the value that getContentValues stores.
        order = readInt(cursor, "sort_order");
    }

    protected UserProfileConfigurationAsset(Parcel in) {
        // A Parcel is read in the order it was written, so these reads come after super's share
        // and match writeToParcel field by field. Reordering one side alone shifts every later
        // value.
        super(in);
        classification_id = in.readInt();
        user_profile_column_name = in.readString();
        order = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(classification_id);
        dest.writeString(user_profile_column_name);
        dest.writeInt(order);
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.UserProfileConfigurations.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        // Starts from the base class's values so the row keeps its base columns, then adds this
        // asset's three columns under the same names the Cursor constructor reads.
        ContentValues values = super.getContentValues();
        values.put("classification_id", classification_id);
        values.put("user_profile_column_name", user_profile_column_name);
        values.put("sort_order", order);
        return values;
    }
}
