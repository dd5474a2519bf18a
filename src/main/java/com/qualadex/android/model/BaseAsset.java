package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.AssetType;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Objects;

/**
 * Base of the content assets: the id row key, the purchased flag and the sync writes of one row.
 */
public abstract class BaseAsset extends Asset implements Syncable {
    @Expose
    protected int id;
    private boolean purchased;

    public BaseAsset() {
    }

    public BaseAsset(Cursor cursor) {
        id = readInt(cursor, "id");
    }

    public BaseAsset(Parcel in) {
        id = in.readInt();
        purchased = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeByte((byte) (purchased ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * The type name of the class's {@link AssetType} annotation, or null when it has none.
     */
    @Override
    public String getType() {
        AssetType assetType = getClass().getAnnotation(AssetType.class);
        return assetType != null ? assetType.type() : null;
    }

    public boolean isPurchased() {
        return purchased;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    @Override
    public boolean isHighlightable() {
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, purchased);
    }

    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", id);
        return contentValues;
    }

    public abstract Uri getDatabaseUri();

    /**
     * Inserts (or replaces) the row of this asset, as the sync adapter.
     */
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation
                .newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues()).build());
        return operations;
    }

    /**
     * Deletes the row of this asset by id, as the sync adapter.
     */
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation
                .newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{String.valueOf(id)}).build());
        return operations;
    }

    /**
     * Adds the operations that replace the rows of a join table linking this asset (column) to
     * the given values (otherColumn), e.g. a purchase order's category ids. Null values only clear.
     */
    protected void addJoinOperations(ArrayList<ContentProviderOperation> operations, Uri uri,
                                     String column, String otherColumn, Object values) {
        Uri syncUri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(uri);
        operations.add(ContentProviderOperation.newDelete(syncUri)
                .withSelection(column + "=?", new String[]{String.valueOf(id)}).build());
        for (int i = 0, n = values != null ? Array.getLength(values) : 0; i < n; i++) {
            operations.add(ContentProviderOperation.newInsert(syncUri)
                    .withValue(column, id)
                    .withValue(otherColumn, Array.get(values, i)).build());
        }
    }

    /**
     * Cursor readers: a column missing from the projection gives 0, false or null.
     */
    protected static int readInt(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index != -1 ? cursor.getInt(index) : 0;
    }

    protected static long readLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index != -1 ? cursor.getLong(index) : 0;
    }

    protected static boolean readBoolean(Cursor cursor, String column) {
        return readInt(cursor, column) != 0;
    }

    protected static String readString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index != -1 ? cursor.getString(index) : null;
    }
}
