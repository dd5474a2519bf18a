/*
 * Maps the signed-in user's record between a content-provider row, a Parcel and ContentValues,
 * each time extending BaseAsset's handling with the user's own fields. Row columns are matched by
 * name, while the Parcel is read back in the exact order writeToParcel wrote it, after the
 * superclass's fields. The token setters let callers replace the stored api and social tokens
 * before the values are written.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

/**
 * A signed-in user (user row): e-mail and name, the api token, the account's longest streak,
 * tester/previewer flags, A/B test opt-out, test date (epoch ms), classification, and the times
 * (epoch s) of the server's last reset of the user's states and of the app's content. Its
 * download and upload are one object (limit 0: no paging).
 */
@Api(path = "users", limit = 0)
public class UserAsset extends BaseAsset {
    /**
     * Required by Parcelable; delegates to the protected Parcel constructor.
     */
    public static final Parcelable.Creator<UserAsset> CREATOR = new Parcelable.Creator<UserAsset>() {
        @Override
        public UserAsset createFromParcel(Parcel in) {
            return new UserAsset(in);
        }

        @Override
        public UserAsset[] newArray(int size) {
            return new UserAsset[size];
        }
    };

    @Expose
    private String email;
    @Expose
    private String first_name;
    /**
     * SerializationExclusionStrategy skips this field, last_reset_at and
     * last_forced_mobile_data_reset_at on UserAsset; where Gson uses that strategy they are read
     * from server JSON but left out when the user is serialized.
     */
    @Expose
    private String authentication_token;
    @Expose
    private String facebook_authentication_token;
    @Expose
    private int longest_streak;
    @Expose
    private long last_reset_at;
    @Expose
    private long last_forced_mobile_data_reset_at;
    @Expose
    private boolean tester;
    @Expose
    private boolean previewer;
    @Expose
    private boolean ab_test_opt_out;
    @Expose
    private long estimated_test_date;
    @Expose
    private String classification;

    /**
     * The superclass reads its columns first; the user columns are then looked up by name, so
     * projection order does not matter.
     */
    public UserAsset(@NonNull Cursor cursor) {
        super(cursor);
        email = readString(cursor, "email");
        first_name = readString(cursor, "first_name");
        authentication_token = readString(cursor, "authentication_token");
        facebook_authentication_token = readString(cursor, "facebook_authentication_token");
        longest_streak = readInt(cursor, "longest_streak");
        last_reset_at = readLong(cursor, "last_reset_at");
        last_forced_mobile_data_reset_at = readLong(cursor, "last_forced_mobile_data_reset_at");
        tester = readBoolean(cursor, "tester");
        previewer = readBoolean(cursor, "previewer");
        ab_test_opt_out = readBoolean(cursor, "ab_test_opt_out");
        estimated_test_date = readLong(cursor, "estimated_test_date");
        classification = readString(cursor, "classification");
    }

    protected UserAsset(Parcel in) {
        // Superclass fields first, then the user fields in writeToParcel's order: two strings, two
        // strings, int, two longs, three bytes, long, string.
        super(in);
        email = in.readString();
        first_name = in.readString();
        authentication_token = in.readString();
        facebook_authentication_token = in.readString();
        longest_streak = in.readInt();
        last_reset_at = in.readLong();
        last_forced_mobile_data_reset_at = in.readLong();
        // Each flag is one byte; any nonzero value reads back as true.
        tester = in.readByte() != 0;
        previewer = in.readByte() != 0;
        ab_test_opt_out = in.readByte() != 0;
        estimated_test_date = in.readLong();
        classification = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must precede the user fields so the positions match the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(email);
        dest.writeString(first_name);
        dest.writeString(authentication_token);
        dest.writeString(facebook_authentication_token);
        dest.writeInt(longest_streak);
        dest.writeLong(last_reset_at);
        dest.writeLong(last_forced_mobile_data_reset_at);
        dest.writeByte((byte) (tester ? 1 : 0));
        dest.writeByte((byte) (previewer ? 1 : 0));
        dest.writeByte((byte) (ab_test_opt_out ? 1 : 0));
        dest.writeLong(estimated_test_date);
        dest.writeString(classification);
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.User.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        // Starts from the superclass values; the user columns use the same names the Cursor
        // constructor reads.
        ContentValues values = super.getContentValues();
        values.put("email", email);
        values.put("first_name", first_name);
        values.put("authentication_token", authentication_token);
        values.put("facebook_authentication_token", facebook_authentication_token);
        values.put("longest_streak", longest_streak);
        values.put("last_reset_at", last_reset_at);
        values.put("last_forced_mobile_data_reset_at", last_forced_mobile_data_reset_at);
        // Flags are stored as integer 1 or 0.
        values.put("tester", tester ? 1 : 0);
        values.put("previewer", previewer ? 1 : 0);
        values.put("ab_test_opt_out", ab_test_opt_out ? 1 : 0);
        values.put("estimated_test_date", estimated_test_date);
        values.put("classification", classification);
        return values;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return first_name;
    }

    public String getAuthenticationToken() {
        return authentication_token;
    }

    /**
     * Replaces the api token held in memory; it reaches the database only when getContentValues is
     * called again.
     */
    public void setAuthenticationToken(String authenticationToken) {
        this.authentication_token = authenticationToken;
    }

    public String getFacebookAuthenticationToken() {
        return facebook_authentication_token;
    }

    /**
     * Same as setAuthenticationToken, for the social sign-in token.
     */
    public void setFacebookAuthenticationToken(String facebookAuthenticationToken) {
        this.facebook_authentication_token = facebookAuthenticationToken;
    }

    public int getLongestStreak() {
        return longest_streak;
    }

    public long getLastResetAt() {
        return last_reset_at;
    }

    public long getLastForcedMobileDataResetAt() {
        return last_forced_mobile_data_reset_at;
    }

    public boolean isTester() {
        return tester;
    }

    public boolean isPreviewer() {
        return previewer;
    }

    public boolean isABTestOptOut() {
        return ab_test_opt_out;
    }

    public long getEstimatedTestDate() {
        return estimated_test_date;
    }

    public String getClassification() {
        return classification;
    }
}
