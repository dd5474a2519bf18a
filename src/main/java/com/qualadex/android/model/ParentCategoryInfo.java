/*
 * Wraps a category asset as the parent row shown above its subcategories and adds nothing to what
 * CategoryInfo holds. It is built from a CategoryAsset or, through CREATOR, from a parcel that
 * CategoryInfo reads.
 */
package com.qualadex.android.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The parent category shown as the first row above its subcategories.
 */
public class ParentCategoryInfo extends CategoryInfo {
    public static final Parcelable.Creator<ParentCategoryInfo> CREATOR = new Parcelable.Creator<ParentCategoryInfo>() {
        @Override
        public ParentCategoryInfo createFromParcel(Parcel in) {
            return new ParentCategoryInfo(in);
        }

        @Override
        public ParentCategoryInfo[] newArray(int size) {
            return new ParentCategoryInfo[size];
        }
    };

    /**
     * Constructors.
     */
    public ParentCategoryInfo(CategoryAsset categoryAsset) {
        super(categoryAsset);
    }

    protected ParentCategoryInfo(Parcel in) {
        super(in);
    }
}
