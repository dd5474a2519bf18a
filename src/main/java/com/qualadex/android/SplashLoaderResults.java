/*
 * Holds the outcome of the splash loading step: whether a connection is required, whether to offer
 * an upgrade, a message, and an optional questionnaire item. It is Parcelable so it can be passed
 * between Android components. The fields are written and read in one fixed order, and the two must
 * stay in step.
 */
package com.qualadex.android;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.qualadex.android.model.NavigationItemAsset;

public class SplashLoaderResults implements Parcelable {

    public boolean        requiresOnlineConnection;
    public boolean        showUpgrade;
    public String         message;
    public NavigationItemAsset questionnaireNavigationItem;

    @Override
    public int describeContents() {
        return 0;
    }

    @NonNull
    @Override
    public String toString() {
        // The object is serialized to JSON with Gson for logging, so every public field appears in
        // the output.
        return new Gson().toJson(this);
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Booleans are stored as 1 or 0, and any non-zero value reads back as true.
        dest.writeByte((byte) (this.requiresOnlineConnection ? 1 : 0));
        dest.writeInt((byte) (this.showUpgrade ? 1 : 0));
        dest.writeString(this.message);
        dest.writeParcelable(this.questionnaireNavigationItem, flags);
    }

    public SplashLoaderResults() {
    }

    /**
     * Reads fields in the order writeToParcel writes them. Reordering either side would give
     * fields the wrong values.
     */
    private SplashLoaderResults(Parcel in) {
        this.requiresOnlineConnection = in.readByte() != 0;
        this.showUpgrade              = in.readByte() != 0;
        this.message                  = in.readString();
        // The class loader of NavigationItemAsset is passed so the nested parcelable can be
        // rebuilt.
        this.questionnaireNavigationItem = in.readParcelable(NavigationItemAsset.class.getClassLoader());
    }

    /**
     * Android requires this static CREATOR field to rebuild instances from a Parcel.
     */
    public static final Creator<SplashLoaderResults> CREATOR = new Creator<SplashLoaderResults>() {
        @Override
        public SplashLoaderResults createFromParcel(final Parcel source) {
            return new SplashLoaderResults(source);
        }

        @Override
        public SplashLoaderResults[] newArray(final int size) {
            return new SplashLoaderResults[size];
        }
    };
}
