/*
 * Maps one answer choice between the api JSON, a cursor row, a parcel and provider values. Most
 * fields are exposed api fields. Selected and hidden are screen state set through their setters;
 * the parcel carries them, but getContentValues does not put them into the database. The JSON
 * field order is stored under the column sort_order in both the cursor constructor and
 * getContentValues. getAnswerAsNumericEntry parses text as AnswerNumericEntry JSON.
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
 * Asset definition for Answer: one answer choice of a flashcard. A numeric entry or date
 * question keeps its correct entry, or its date format, in text.
 */
@Api(path = "answers")
public class AnswerAsset extends BaseAsset {
    public static final Parcelable.Creator<AnswerAsset> CREATOR = new Parcelable.Creator<AnswerAsset>() {
        @Override
        public AnswerAsset createFromParcel(Parcel in) {
            return new AnswerAsset(in);
        }

        @Override
        public AnswerAsset[] newArray(int size) {
            return new AnswerAsset[size];
        }
    };

    /**
     * Json fields from api.
     */
    @Expose
    private int flashcard_id;
    @Expose
    private String text;
    @Expose
    private String raw_content;
    @Expose
    private boolean correct;
    @Expose
    private int order;
    @Expose
    private String raw_rationale;
    @Expose
    private int correct_order;
    @Expose
    private int navigation_item_id;

    /**
     * Screen state set through setSelected; it is kept in the parcel but not in the provider
     * values.
     */
    private boolean selected;
    /**
     * Screen state set through setHidden; it is kept in the parcel but not in the provider values.
     */
    private boolean hidden;

    /**
     * Constructors.
     */
    public AnswerAsset(Cursor cursor) {
        super(cursor);
        flashcard_id = readInt(cursor, "flashcard_id");
        text = readString(cursor, "text");
        raw_content = readString(cursor, "raw_content");
        correct = readBoolean(cursor, "correct");
        // The column is sort_order, not order, matching getContentValues.
        order = readInt(cursor, "sort_order");
        raw_rationale = readString(cursor, "raw_rationale");
        correct_order = readInt(cursor, "correct_order");
        navigation_item_id = readInt(cursor, "navigation_item_id");
    }

    /**
     * Reads in exactly the order writeToParcel writes. A field added to one must be written and
     * read at the same position in the other, or every later field is misread.
     */
    protected AnswerAsset(Parcel in) {
        super(in);
        flashcard_id = in.readInt();
        text = in.readString();
        raw_content = in.readString();
        // Booleans travel as one byte, 1 for true and 0 for false.
        correct = in.readByte() != 0;
        order = in.readInt();
        raw_rationale = in.readString();
        correct_order = in.readInt();
        // Selected and hidden come last, after the api fields, as writeToParcel writes them.
        selected = in.readByte() != 0;
        hidden = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(flashcard_id);
        dest.writeString(text);
        dest.writeString(raw_content);
        dest.writeByte((byte) (correct ? 1 : 0));
        dest.writeInt(order);
        dest.writeString(raw_rationale);
        dest.writeInt(correct_order);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeByte((byte) (hidden ? 1 : 0));
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Answers.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("flashcard_id", flashcard_id);
        values.put("text", text);
        values.put("raw_content", raw_content);
        values.put("correct", correct);
        // Stored as sort_order, the same column the cursor constructor reads back into order.
        values.put("sort_order", order);
        values.put("raw_rationale", raw_rationale);
        values.put("correct_order", correct_order);
        values.put("navigation_item_id", navigation_item_id);
        return values;
    }

    /**
     * Getters and Setters.
     */
    public String getText() {
        return text;
    }

    public String getRawContent() {
        return raw_content;
    }

    public boolean getCorrect() {
        return correct;
    }

    public String getRawRationale() {
        return raw_rationale;
    }

    public int getCorrectOrder() {
        return correct_order;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * Other Helpers.
     */
    @NonNull
    public AnswerNumericEntry getAnswerAsNumericEntry() {
        // When text is empty or not valid JSON, the result is an entry with all fields null rather
        // than an exception, so both of its hasValid checks return false.
        return AnswerNumericEntry.fromJson(text);
    }

    public String getAnswerAsDateFormat() {
        return text;
    }
}
