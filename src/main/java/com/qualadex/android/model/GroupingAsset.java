/*
 * A grouping read from a cursor, a parcel or the API's exposed fields, adding name and
 * grouping_type to what AssociableAsset holds. It is written back to the groupings table as
 * ContentValues. Its two column lists shape the provider queries that return groupings either
 * through asset associations or by category. The parcel constructor and writeToParcel must keep
 * the same field order.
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
import com.qualadex.android.provider.DatabaseContractHelper;

/**
 * Asset definition for Grouping: a named group of assets (an exhibit group or an interactive
 * case study) whose members are its asset associations.
 */
@Api(path = "groupings")
public class GroupingAsset extends AssociableAsset {
    public static final Parcelable.Creator<GroupingAsset> CREATOR = new Parcelable.Creator<GroupingAsset>() {
        @Override
        public GroupingAsset createFromParcel(Parcel in) {
            // Android looks up this static CREATOR to rebuild a grouping from a parcel, through
            // the protected Parcel constructor.
            return new GroupingAsset(in);
        }

        @Override
        public GroupingAsset[] newArray(int size) {
            return new GroupingAsset[size];
        }
    };

    /**
     * Provider columns to return with an asset association query.
     */
    public static final String[] PROJECTION_ASSET_ASSOCIATION = new String[]{
            DatabaseContractHelper.formatQueryDistinctParameter("groupings.id"),
            "groupings.name",
            "groupings.grouping_type",
            "asset_associations.button_text AS asset_association_button_text",
            "asset_associations.sort_order AS asset_association_order",
            "asset_associations.asset_a_context AS asset_association_asset_a_context"
    };

    /**
     * Provider columns to return with a query of the groupings in categories.
     */
    public static final String[] PROJECTION_CATEGORIES = new String[]{
            DatabaseContractHelper.formatQueryDistinctParameter("groupings.id"),
            "groupings.name",
            "groupings.grouping_type"
    };

    /**
     * Json fields from api.
     */
    @Expose
    private String name;
    @Expose
    private String grouping_type;

    /**
     * Constructors.
     */
    public GroupingAsset(Cursor cursor) {
        super(cursor);
        // Only the plain name and grouping_type columns are read here; both projections list them
        // without aliases, so either query shape fills them. This class does not read the aliased
        // asset_association_ columns.
        name = readString(cursor, "name");
        grouping_type = readString(cursor, "grouping_type");
    }

    protected GroupingAsset(Parcel in) {
        // The superclass fields come first, then name, then grouping_type, which is the same order
        // writeToParcel uses. Reordering either side mismatches the fields.
        super(in);
        name = in.readString();
        grouping_type = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeString(grouping_type);
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Groupings.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        // Starts from the superclass's values so its columns are kept, then adds this class's two
        // columns.
        ContentValues values = super.getContentValues();
        values.put("name", name);
        values.put("grouping_type", grouping_type);
        return values;
    }

    /**
     * Getters and Setters.
     */
    public String getName() {
        return name;
    }
}
