/*
 * Maps a certification between the api json, provider rows, Parcels and ContentValues, and gives
 * it an ordering and display names. The json field order is stored in and read from the sort_order
 * column, and compareTo sorts by it. The display name joins certificate_number and name. The
 * Spanned form escapes both parts and bolds the number.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

/**
 * Asset definition for Certification: a credit programme whose questions are delivered over
 * periods of days_in_period days.
 */
@Api(path = "certifications")
public class CertificationAsset extends BaseAsset {
    /**
     * Rebuilds a certification through the Parcel constructor; newArray gives the typed array used
     * for lists.
     */
    public static final Parcelable.Creator<CertificationAsset> CREATOR = new Parcelable.Creator<CertificationAsset>() {
        @Override
        public CertificationAsset createFromParcel(Parcel in) {
            return new CertificationAsset(in);
        }

        @Override
        public CertificationAsset[] newArray(int size) {
            return new CertificationAsset[size];
        }
    };

    /**
     * Json fields from api.
     */
    @Expose
    private String name;
    @Expose
    private int category_id;
    @Expose
    private String certificate_number;
    @Expose
    private int minimum_credits_required;
    @Expose
    private int questions_per_period;
    @Expose
    private int days_in_period;
    @Expose
    private int remedial_delay;
    @Expose
    private String description_html;
    /**
     * Kept in the sort_order column, not in one named order; the cursor constructor and
     * getContentValues both use that name.
     */
    @Expose
    private int order;
    /**
     * Parcelled as a byte, 1 for true and 0 for false.
     */
    @Expose
    private boolean is_trial;

    /**
     * Constructors.
     */
    public CertificationAsset(Cursor cursor) {
        super(cursor);
        name = readString(cursor, "name");
        category_id = readInt(cursor, "category_id");
        certificate_number = readString(cursor, "certificate_number");
        minimum_credits_required = readInt(cursor, "minimum_credits_required");
        questions_per_period = readInt(cursor, "questions_per_period");
        days_in_period = readInt(cursor, "days_in_period");
        remedial_delay = readInt(cursor, "remedial_delay");
        description_html = readString(cursor, "description_html");
        order = readInt(cursor, "sort_order");
        is_trial = readBoolean(cursor, "is_trial");
    }

    /**
     * Reads in exactly the order writeToParcel writes; is_trial comes back from a byte, where any
     * non-zero value means true.
     */
    protected CertificationAsset(Parcel in) {
        super(in);
        name = in.readString();
        category_id = in.readInt();
        certificate_number = in.readString();
        minimum_credits_required = in.readInt();
        questions_per_period = in.readInt();
        days_in_period = in.readInt();
        remedial_delay = in.readInt();
        description_html = in.readString();
        order = in.readInt();
        is_trial = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeInt(category_id);
        dest.writeString(certificate_number);
        dest.writeInt(minimum_credits_required);
        dest.writeInt(questions_per_period);
        dest.writeInt(days_in_period);
        dest.writeInt(remedial_delay);
        dest.writeString(description_html);
        dest.writeInt(order);
        dest.writeByte((byte) (is_trial ? 1 : 0));
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Certifications.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        // Adds all ten certification columns to the base values, with is_trial as a Boolean; the
        // names match the cursor constructor's reads.
        ContentValues values = super.getContentValues();
        values.put("name", name);
        values.put("category_id", category_id);
        values.put("certificate_number", certificate_number);
        values.put("minimum_credits_required", minimum_credits_required);
        values.put("questions_per_period", questions_per_period);
        values.put("days_in_period", days_in_period);
        values.put("remedial_delay", remedial_delay);
        values.put("description_html", description_html);
        values.put("sort_order", order);
        values.put("is_trial", is_trial);
        return values;
    }

    /**
     * Getters and Setters.
     */
    public String getName() {
        return name;
    }

    public int getCategoryId() {
        return category_id;
    }

    public String getCertificateNumber() {
        return certificate_number;
    }

    public int getMinimumCreditsRequired() {
        return minimum_credits_required;
    }

    public int getQuestionsPerPeriod() {
        return questions_per_period;
    }

    public int getDaysInPeriod() {
        return days_in_period;
    }

    public int getRemedialDelay() {
        return remedial_delay;
    }

    public String getDescriptionHtml() {
        return description_html;
    }

    public boolean isTrial() {
        return is_trial;
    }

    /**
     * Certifications sort by their sort_order.
     */
    @Override
    public int compareTo(@NonNull Asset asset) {
        // Against another certification this returns Integer.compare of the two orders; for
        // example, 2 against 5 gives -1, so the first sorts earlier. Against any other Asset it
        // returns 0 and treats them as equal.
        return asset instanceof CertificationAsset ? Integer.compare(order, ((CertificationAsset) asset).order) : 0;
    }

    /**
     * The certificate number and name, e.g. "CE-101 Pharmacology".
     */
    public String getDisplayName() {
        // Java string concatenation prints a null number or name as "null".
        return certificate_number + " " + name;
    }

    /**
     * The display name with the certificate number in bold.
     */
    public Spanned getDisplayNameAsSpanned() {
        // Each part goes through String.valueOf and then htmlEncode, so a null shows as "null" and
        // characters such as & or < appear literally; for example, the number "A&B" becomes
        // "A&amp;B" before parsing. FROM_HTML_MODE_LEGACY needs API level 24 or later.
        return Html.fromHtml("<b>" + TextUtils.htmlEncode(String.valueOf(certificate_number)) + "</b> "
                + TextUtils.htmlEncode(String.valueOf(name)), Html.FROM_HTML_MODE_LEGACY);
    }
}
