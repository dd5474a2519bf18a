/*
 * Carries the progress meter's starting numbers through parcels. Every field but index is fixed at
 * construction. index starts at 0 and is set later through setIndex. writeToParcel carries it
 * last, so the receiving side sees the most recently set value.
 */
package com.qualadex.android.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The starting counts of the progress meter shown over a flashcard pager: number of cards,
 * answered incorrect/correct and red/yellow/green counts, whether unanswered cards are cleared,
 * the flashcard status and correct filter the cards were picked with, and the start index.
 */
public class ProgressMeterData implements Parcelable {
    public static final Parcelable.Creator<ProgressMeterData> CREATOR = new Parcelable.Creator<ProgressMeterData>() {
        @Override
        public ProgressMeterData createFromParcel(Parcel in) {
            return new ProgressMeterData(in);
        }

        @Override
        public ProgressMeterData[] newArray(int size) {
            return new ProgressMeterData[size];
        }
    };

    private final int total;
    private final int incorrect;
    private final int correct;
    private final int green;
    private final int yellow;
    private final int red;
    private final boolean clearUnanswered;
    private final int flashcardStatusId;
    /**
     * Nullable, so it travels through writeValue and readValue, which keep null apart from true
     * and false.
     */
    private final Boolean correctFilter;
    private int index;

    /**
     * Leaves index at 0 until setIndex is called.
     */
    public ProgressMeterData(@NonNull Context context, int total, int incorrect, int correct,
                             int green, int yellow, int red, boolean clearUnanswered,
                             int flashcardStatusId, @Nullable Boolean correctFilter) {
        this.total = total;
        this.incorrect = incorrect;
        this.correct = correct;
        this.green = green;
        this.yellow = yellow;
        this.red = red;
        this.clearUnanswered = clearUnanswered;
        this.flashcardStatusId = flashcardStatusId;
        this.correctFilter = correctFilter;
    }

    /**
     * Reads fields in the exact order writeToParcel writes them, with the boxed filter read back
     * through the Boolean class loader and index last.
     */
    protected ProgressMeterData(Parcel in) {
        total = in.readInt();
        incorrect = in.readInt();
        correct = in.readInt();
        green = in.readInt();
        yellow = in.readInt();
        red = in.readInt();
        clearUnanswered = in.readByte() != 0;
        flashcardStatusId = in.readInt();
        correctFilter = (Boolean) in.readValue(Boolean.class.getClassLoader());
        index = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(total);
        dest.writeInt(incorrect);
        dest.writeInt(correct);
        dest.writeInt(green);
        dest.writeInt(yellow);
        dest.writeInt(red);
        // The boolean goes out as one byte, 1 or 0, which the parcel constructor turns back into a
        // boolean by testing for nonzero.
        dest.writeByte((byte) (clearUnanswered ? 1 : 0));
        dest.writeInt(flashcardStatusId);
        dest.writeValue(correctFilter);
        dest.writeInt(index);
    }

    /**
     * The only setter, so the start index can be chosen after the counts are built.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
