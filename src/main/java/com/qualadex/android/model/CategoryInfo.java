/*
 * Extends a category with display state that the category screens compute: the subcategory flag,
 * child rows, answer and quiz counts, label, selection and purchase order. Only the
 * has_sub_categories column is read beyond the category's own columns. Everything else starts at
 * its default and is assigned by the code that builds the list.
 */
package com.qualadex.android.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A category as the category screens list it: its subcategories and the counts the loaders fill
 * in (public fields), the destination it opens and the purchase order that unlocks it.
 */
public class CategoryInfo extends CategoryAsset {
    public static final Parcelable.Creator<CategoryInfo> CREATOR = new Parcelable.Creator<CategoryInfo>() {
        @Override
        public CategoryInfo createFromParcel(Parcel in) {
            return new CategoryInfo(in);
        }

        @Override
        public CategoryInfo[] newArray(int size) {
            return new CategoryInfo[size];
        }
    };

    /**
     * Filled from the cursor (PROJECTION_SUBCATEGORIES) and by the loaders; not parcelled.
     */
    public boolean hasSubCategories;
    /**
     * Starts as an empty list so callers can add child rows right away.
     */
    public ArrayList<CategoryInfo> subcategoryInfos = new ArrayList<>();
    public int unansweredTotal;
    public int unansweredPurchased;
    public int red;
    public int yellow;
    public int green;
    public int correct;
    public int incorrect;
    public int saved;
    public int savedRed;
    public int savedYellow;
    public int savedGreen;
    public int savedCorrect;
    public int savedIncorrect;
    public int redPurchased;
    public int yellowPurchased;
    public int greenPurchased;
    public int correctPurchased;
    public int incorrectPurchased;
    public int savedPurchased;
    public int quizTotal;
    public int quizFreeTotal;
    public int longestStreak;
    public int time;
    public int category_state_number;
    public int category_state_status_id;
    public String label;
    public boolean selected;
    private PurchaseOrderAsset purchaseOrder;

    /**
     * Constructors.
     */
    public CategoryInfo() {
    }

    /**
     * Needs a cursor from PROJECTION_SUBCATEGORIES, whose has_sub_categories column is the EXISTS
     * test on child categories.
     */
    public CategoryInfo(Cursor cursor) {
        super(cursor);
        hasSubCategories = readBoolean(cursor, "has_sub_categories");
    }

    /**
     * Copies the category fields, type and state; the counts start at zero, the flags at false and
     * the child list empty.
     */
    public CategoryInfo(CategoryAsset categoryAsset) {
        super(categoryAsset);
    }

    /**
     * Reads only what CategoryAsset.writeToParcel wrote, so an unparcelled CategoryInfo has zero
     * counts, an empty child list and a null purchase order.
     */
    protected CategoryInfo(Parcel in) {
        super(in);
    }

    public PurchaseOrderAsset getPurchaseOrder() {
        return purchaseOrder;
    }

    public void setPurchaseOrder(PurchaseOrderAsset purchaseOrder) {
        this.purchaseOrder = purchaseOrder;
    }
}
