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

/**
 * Asset definition for MonographDrugName: one drug name of a monograph. Read through PROJECTION
 * its id is the monograph's id, so a search hit opens and unlocks as that monograph.
 */
@Api(path = "monograph_drug_names")
public class MonographDrugName extends BaseAsset {
    public static final Parcelable.Creator<MonographDrugName> CREATOR = new Parcelable.Creator<MonographDrugName>() {
        @Override
        public MonographDrugName createFromParcel(Parcel in) {
            return new MonographDrugName(in);
        }

        @Override
        public MonographDrugName[] newArray(int size) {
            return new MonographDrugName[size];
        }
    };

    /**
     * Provider columns to return with a search query.
     */
    public static final String[] PROJECTION = new String[]{
            DatabaseContractHelper.formatQueryDistinctParameter("monograph_drug_names.monograph_id AS id"),
            "monograph_drug_names.name"
    };

    /**
     * Json fields from api.
     */
    @Expose
    private String name;
    @Expose
    private int monograph_id;

    /**
     * Constructors.
     */
    public MonographDrugName(Cursor cursor) {
        super(cursor);
        name = readString(cursor, "name");
        monograph_id = readInt(cursor, "monograph_id");
    }

    protected MonographDrugName(Parcel in) {
        super(in);
        name = in.readString();
        monograph_id = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeInt(monograph_id);
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.MonographDrugNames.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("name", name);
        values.put("monograph_id", monograph_id);
        return values;
    }

    /**
     * Getters and Setters.
     */
    public String getDrugName() {
        return name;
    }

    /**
     * The old row is deleted first: the table replaces rows only on a clash of names, so a plain
     * insert of an existing id fails.
     */
    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = createDeleteDatabaseOperations();
        operations.addAll(super.createInsertDatabaseOperations());
        return operations;
    }
}
