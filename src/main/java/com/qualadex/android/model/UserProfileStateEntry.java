package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;

import androidx.annotation.NonNull;

import com.qualadex.android.Utils;
import com.qualadex.android.provider.DatabaseContract;

import org.apache.commons.lang3.math.NumberUtils;

import java.util.Calendar;

/**
 * One key and value of the user's profile (e.g. the study goal, a test date "yyyy-MM-dd" or a
 * status "true"/"false"), with the name of the classification its configuration belongs to. The
 * entries go up together as one map ({@link UserProfileState}). synced is not read back from a row.
 */
public class UserProfileStateEntry extends BaseState {
    public static final String[] PROJECTION = new String[]{
            "user_profile_states._id",
            "user_profile_states.key",
            "user_profile_states.value",
            "classifications.name AS classification_name"
    };

    private int id;
    private String key;
    private String value;
    private String classificationName;
    private boolean synced;

    public UserProfileStateEntry() {
    }

    public UserProfileStateEntry(@NonNull Cursor cursor) {
        id = BaseAsset.readInt(cursor, "_id");
        key = BaseAsset.readString(cursor, "key");
        value = BaseAsset.readString(cursor, "value");
        classificationName = BaseAsset.readString(cursor, "classification_name");
    }

    @Override
    public int getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getClassificationName() {
        return classificationName;
    }

    public void setClassificationName(String classificationName) {
        this.classificationName = classificationName;
    }

    /**
     * The value as a number, 0 when it is none.
     */
    public int getValueAsInt() {
        return NumberUtils.toInt(value);
    }

    /**
     * The value as a date (epoch ms), 0 when it is none.
     */
    public long getValueAsTime() {
        Calendar calendar = value != null ? Utils.parseISO8601StringAsCalendar(value) : null;
        return calendar != null ? calendar.getTimeInMillis() : 0;
    }

    public boolean isValueStatus() {
        return "true".equals(value) || "false".equals(value);
    }

    public boolean getStatusIsTrue() {
        return "true".equals(value);
    }

    @Override
    public long getMobileCreatedAt() {
        return 0;
    }

    @Override
    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.UserProfileStateEntries.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        values.put("synced", synced ? 1 : 0);
        return values;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Not passed in bundles: nothing is written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
