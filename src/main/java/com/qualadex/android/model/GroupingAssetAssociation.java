/*
 * An asset association that also carries the grouping's own associations as a nested list. The
 * cursor does not fill the list; it is set afterwards through the setter. It travels only through
 * parcels, after the superclass fields.
 */
package com.qualadex.android.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * An asset association whose B side is a grouping, with the grouping's own associations.
 */
public class GroupingAssetAssociation extends AssetAssociation {
    public static final Parcelable.Creator<GroupingAssetAssociation> CREATOR = new Parcelable.Creator<GroupingAssetAssociation>() {
        @Override
        public GroupingAssetAssociation createFromParcel(Parcel in) {
            return new GroupingAssetAssociation(in);
        }

        @Override
        public GroupingAssetAssociation[] newArray(int size) {
            return new GroupingAssetAssociation[size];
        }
    };

    private ArrayList<AssetAssociation> groupingAssetAssociations;

    /**
     * Constructors.
     */
    public GroupingAssetAssociation(Cursor cursor) {
        // The nested list stays null here until setGroupingAssetAssociations is called.
        super(cursor);
    }

    protected GroupingAssetAssociation(Parcel in) {
        super(in);
        // Read after the superclass fields, matching writeToParcel. A null list written by
        // writeTypedList comes back as null, not as an empty list.
        groupingAssetAssociations = in.createTypedArrayList(AssetAssociation.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(groupingAssetAssociations);
    }

    public ArrayList<AssetAssociation> getGroupingAssetAssociations() {
        // Returns the held list itself, so changes by the caller show up in this association.
        return groupingAssetAssociations;
    }

    public void setGroupingAssetAssociations(ArrayList<AssetAssociation> groupingAssetAssociations) {
        this.groupingAssetAssociations = groupingAssetAssociations;
    }
}
