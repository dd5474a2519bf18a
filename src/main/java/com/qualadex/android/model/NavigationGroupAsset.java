/*
 * Models one navigation group record with a name and creation and update timestamps, on top of the
 * fields inherited from BaseAsset. It converts to and from the local database: it builds delete
 * and insert ContentProviderOperations against the NavigationGroups URI, produces ContentValues,
 * and rebuilds itself from a Cursor. It also implements Parcelable, where writeToParcel, the
 * Parcel constructor and CREATOR must agree on field order. The "name", "created_at" and
 * "updated_at" keys must match between getContentValues and the Cursor constructor for a stored
 * row to read back intact.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;

@Api(path = "navigation_groups")
public class NavigationGroupAsset extends BaseAsset
{

    /**
     * Types
     */

    public static final String TABBED_NAV  = "tabbed_nav";
    public static final String DASHBOARD_NAV  = "dashboard_nav";
    public static final String SHORTCUTS  = "shortcuts";

    public static final String MENU_TOPIC_STANDARD  = "menu_topic_standard";
    public static final String MENU_TOPIC_REFERENCE  = "menu_topic_reference";
    public static final String MENU_MONOGRAPH  = "menu_monograph";
    public static final String MENU_TOPIC_CASE_STUDY  = "menu_topic_case_study";

    /**
     * These hold the same strings as NavigationDestination.HOME and NavigationDestination.ABOUT.
     */
    public static final String HOME  = "home";
    public static final String ABOUT = "about";

    /**
     * Fields
     */

    @Expose
    private long    created_at;
    @Expose
    private long    updated_at;

    @Expose
    private String  name;

    /**
     * Constructor
     */

    public NavigationGroupAsset() {}

    /**
     * Implements {@link BaseAsset#createDeleteDatabaseOperations()}
     */

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        // A fresh list is returned on each call, holding a single operation.
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        // The URI is first passed through setUriAsCalledFromSyncAdapter. The inherited id is bound
        // as a string argument, so an id of 42 gives selection "id=?" with argument "42".
        operations.add(
                ContentProviderOperation.newDelete(
                        DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                        .withSelection("id=?",
                                new String[] { String.valueOf(id) })
                        .build()
        );

        return operations;
    }

    /**
     * Implements {@link BaseAsset#createInsertDatabaseOperations()}
     */

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        // The inserted row is built from getContentValues, so any column added there is also
        // inserted here.
        operations.add(
                ContentProviderOperation.newInsert(
                        DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                        .withValues(getContentValues())
                        .build()
        );

        return operations;
    }

    /**
     * Implements {@link BaseAsset#describeContents()}
     */

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries no special objects such as file descriptors.
        return 0;
    }

    /**
     * Getters/Setters
     */

    @Override
    public ContentValues getContentValues() {
        // Starts from the base class values and then adds this class's three columns on top.
        ContentValues values = super.getContentValues();

        values.put("name", getName());
        values.put("updated_at", getUpdatedAt());
        values.put("created_at", getCreatedAt());

        return values;
    }

    public long getCreatedAt() {
        return created_at;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.NavigationGroups.CONTENT_URI;
    }

    public String getName() {
        return name;
    }

    public long getUpdatedAt() {
        return updated_at;
    }

    public void setCreatedAt(long createdAt) {
        this.created_at = createdAt;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updated_at = updatedAt;
    }

    /**
     * Implements {@link BaseAsset#writeToParcel(Parcel, int)}
     */

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // BaseAsset's fields are written first, then name and both timestamps. The Parcel
        // constructor reads them in the same order; the two must stay in step.
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeLong(created_at);
        dest.writeLong(updated_at);
    }

    /**
     * Constructor
     */

    public NavigationGroupAsset(Parcel parcel) {
        super(parcel);
        this.name = parcel.readString();
        this.created_at = parcel.readLong();
        this.updated_at = parcel.readLong();
    }

    /**
     * Constructor
     */

    public NavigationGroupAsset(Cursor cursor) {
        super(cursor);

        // getColumnIndex returns -1 when the cursor's projection lacks the column. The field then
        // keeps its default, null for name and 0 for the timestamps.
        int name = cursor.getColumnIndex("name");
        if (name != -1) {
            this.name = cursor.getString(name);
        }

        int createdAt = cursor.getColumnIndex("created_at");
        if (createdAt != -1) {
            this.created_at = cursor.getLong(createdAt);
        }

        int updatedAt = cursor.getColumnIndex("updated_at");
        if (updatedAt != -1) {
            this.updated_at = cursor.getLong(updatedAt);
        }
    }

    /**
     * Creator
     */

    public static final Parcelable.Creator<NavigationGroupAsset> CREATOR =
            new Parcelable.Creator<NavigationGroupAsset>() {
                // Rebuilds an instance through the Parcel constructor, which reads the values in
                // the order writeToParcel wrote them.
                @Override
                public NavigationGroupAsset createFromParcel(Parcel in) {
                    return new NavigationGroupAsset(in);
                }

                @Override
                public NavigationGroupAsset[] newArray(int size) {
                    return new NavigationGroupAsset[size];
                }
            };

}
