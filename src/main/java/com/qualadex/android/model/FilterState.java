package com.qualadex.android.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The filter chosen on a categories screen: which flashcards the lists count and start, and the
 * text that names it.
 */
public class FilterState implements Parcelable {
    public static final Parcelable.Creator<FilterState> CREATOR = new Parcelable.Creator<FilterState>() {
        @Override
        public FilterState createFromParcel(Parcel in) {
            return new FilterState(in);
        }

        @Override
        public FilterState[] newArray(int size) {
            return new FilterState[size];
        }
    };

    /**
     * The filters of the categories header.
     */
    public enum State {
        ALL, INCORRECT, CORRECT, RED, YELLOW, GREEN, SAVED
    }

    public State state = State.ALL;
    public String selectedText;

    public FilterState() {
    }

    protected FilterState(Parcel in) {
        state = State.values()[in.readInt()];
        selectedText = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(state.ordinal());
        dest.writeString(selectedText);
    }
}
