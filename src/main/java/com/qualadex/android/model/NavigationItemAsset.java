/*
 * Describes a navigation entry and the state handed along when one screen opens another. The api
 * fields, from name through theme_color_key, are stored in the NavigationItems table and read back
 * by the Cursor constructor, with order kept in the sort_order column. The extra fields, the asset
 * counts, the bundle and the asset list are never stored. Callers set them, the copy constructor
 * copies them, and only the Parcel pair carries them, writing and reading every field in one fixed
 * order. The no-argument constructor gives an item with an empty int array, an empty bundle and an
 * empty asset list.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;

/**
 * Asset definition for NavigationItem, the routing object: a destination (see
 * NavigationDestination) with its resource id, and the extras a screen hands to the next one.
 * FragmentFactory opens whatever an item names.
 */
@Api(path = "navigation_items")
public class NavigationItemAsset extends BaseAsset {
    public static final Parcelable.Creator<NavigationItemAsset> CREATOR = new Parcelable.Creator<NavigationItemAsset>() {
        @Override
        public NavigationItemAsset createFromParcel(Parcel in) {
            return new NavigationItemAsset(in);
        }

        @Override
        public NavigationItemAsset[] newArray(int size) {
            return new NavigationItemAsset[size];
        }
    };

    /**
     * Json fields from api.
     */
    @Expose
    private String name;
    @Expose
    private String active_name;
    @Expose
    private int navigation_icon_id;
    @Expose
    private int active_navigation_icon_id;
    @Expose
    private int resource_id;
    @Expose
    private String navigation_destination;
    @Expose
    private int navigation_group_id;
    @Expose
    private int order;
    @Expose
    private String theme_color_key;

    /**
     * Caller-set values for the next screen. None of these are columns, so an item read from a
     * cursor has them at zero, null or false.
     */
    private int extraInt;
    /**
     * Starts as an empty array, so getExtraInts is not null unless null is set.
     */
    private int[] extraInts = new int[0];
    private String extraString;
    private boolean extraBoolean;
    private String extraSource;
    private int purchasedAssetsCount;
    private int totalAssetsCount;

    /**
     * transient keeps these two fields out of Java serialization and, by default, out of Gson. The
     * Parcel pair still writes and reads both.
     */
    private transient Parcelable extraParcelable;
    private transient Bundle extraBundle = new Bundle();
    /**
     * The assets a screen lists for this item, e.g. search results.
     */
    private ArrayList<BaseAsset> assets = new ArrayList<>();

    /**
     * Constructors.
     */
    public NavigationItemAsset() {
    }

    /**
     * Only the api columns are read here. The extras keep their initial values: an empty array, an
     * empty bundle and an empty asset list.
     */
    public NavigationItemAsset(Cursor cursor) {
        super(cursor);
        name = readString(cursor, "name");
        active_name = readString(cursor, "active_name");
        navigation_icon_id = readInt(cursor, "navigation_icon_id");
        active_navigation_icon_id = readInt(cursor, "active_navigation_icon_id");
        resource_id = readInt(cursor, "resource_id");
        navigation_destination = readString(cursor, "navigation_destination");
        navigation_group_id = readInt(cursor, "navigation_group_id");
        // order comes from the sort_order column, the same key used in getContentValues.
        order = readInt(cursor, "sort_order");
        theme_color_key = readString(cursor, "theme_color_key");
    }

    /**
     * Copies every field; the extra bundle and the asset list are copied, not shared.
     */
    public NavigationItemAsset(NavigationItemAsset navigationItemAsset) {
        // The implicit base constructor takes no source item, so id is set directly on the
        // inherited field and the purchase flag is copied through setPurchased.
        id = navigationItemAsset.id;
        setPurchased(navigationItemAsset.isPurchased());
        name = navigationItemAsset.name;
        active_name = navigationItemAsset.active_name;
        navigation_icon_id = navigationItemAsset.navigation_icon_id;
        active_navigation_icon_id = navigationItemAsset.active_navigation_icon_id;
        resource_id = navigationItemAsset.resource_id;
        navigation_destination = navigationItemAsset.navigation_destination;
        navigation_group_id = navigationItemAsset.navigation_group_id;
        order = navigationItemAsset.order;
        theme_color_key = navigationItemAsset.theme_color_key;
        extraInt = navigationItemAsset.extraInt;
        // The array is the same object as in the source, as is extraParcelable. Changing an
        // element of extraInts shows in both items, while setting a new array affects only one.
        extraInts = navigationItemAsset.extraInts;
        extraString = navigationItemAsset.extraString;
        extraBoolean = navigationItemAsset.extraBoolean;
        extraSource = navigationItemAsset.extraSource;
        purchasedAssetsCount = navigationItemAsset.purchasedAssetsCount;
        totalAssetsCount = navigationItemAsset.totalAssetsCount;
        extraParcelable = navigationItemAsset.extraParcelable;
        // new Bundle copies the mappings but not the values inside them, and the new list holds
        // the same asset objects. So only adding or removing entries is independent of the source.
        extraBundle = new Bundle(navigationItemAsset.extraBundle);
        assets = new ArrayList<>(navigationItemAsset.assets);
    }

    protected NavigationItemAsset(Parcel in) {
        // Reads must match writeToParcel in order and type, from the base fields through the asset
        // list. A new field has to be added at the same place in both methods.
        super(in);
        name = in.readString();
        active_name = in.readString();
        navigation_icon_id = in.readInt();
        active_navigation_icon_id = in.readInt();
        resource_id = in.readInt();
        navigation_destination = in.readString();
        navigation_group_id = in.readInt();
        order = in.readInt();
        theme_color_key = in.readString();
        extraInt = in.readInt();
        // createIntArray returns null when null was written, so an item parcelled after
        // setExtraInts(null) keeps a null array.
        extraInts = in.createIntArray();
        extraString = in.readString();
        extraBoolean = in.readByte() != 0;
        extraSource = in.readString();
        purchasedAssetsCount = in.readInt();
        totalAssetsCount = in.readInt();
        extraParcelable = in.readParcelable(NavigationItemAsset.class.getClassLoader());
        // Replaces the empty bundle from the field initializer. NavigationItemAsset's class loader
        // is given so the bundle can find the classes of its values.
        extraBundle = in.readBundle(NavigationItemAsset.class.getClassLoader());
        // Field initializers run right after super(in), so assets is already an empty list here,
        // and readList appends the parcelled elements into it.
        in.readList(assets, NavigationItemAsset.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeString(active_name);
        dest.writeInt(navigation_icon_id);
        dest.writeInt(active_navigation_icon_id);
        dest.writeInt(resource_id);
        dest.writeString(navigation_destination);
        dest.writeInt(navigation_group_id);
        dest.writeInt(order);
        dest.writeString(theme_color_key);
        dest.writeInt(extraInt);
        dest.writeIntArray(extraInts);
        dest.writeString(extraString);
        dest.writeByte((byte) (extraBoolean ? 1 : 0));
        dest.writeString(extraSource);
        dest.writeInt(purchasedAssetsCount);
        dest.writeInt(totalAssetsCount);
        // The write flags are passed on, so the nested Parcelable is written under the same flags
        // as this item.
        dest.writeParcelable(extraParcelable, flags);
        dest.writeBundle(extraBundle);
        dest.writeList(assets);
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.NavigationItems.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        // Only the api fields are columns. Extras, counts, the bundle and assets are not written,
        // so an item stored and read back has lost them.
        ContentValues values = super.getContentValues();
        values.put("name", name);
        values.put("active_name", active_name);
        values.put("navigation_icon_id", navigation_icon_id);
        values.put("active_navigation_icon_id", active_navigation_icon_id);
        values.put("resource_id", resource_id);
        values.put("navigation_destination", navigation_destination);
        values.put("navigation_group_id", navigation_group_id);
        // The JSON field order is stored under sort_order, which the Cursor constructor reads
        // back.
        values.put("sort_order", order);
        values.put("theme_color_key", theme_color_key);
        return values;
    }

    /**
     * Getters and Setters.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getActiveName() {
        return active_name;
    }

    public int getNavigationIconId() {
        return navigation_icon_id;
    }

    public int getActiveNavigationIconId() {
        return active_navigation_icon_id;
    }

    public int getResourceId() {
        return resource_id;
    }

    public void setResourceId(int resource_id) {
        this.resource_id = resource_id;
    }

    public String getNavigationDestination() {
        return navigation_destination;
    }

    public void setNavigationDestination(String navigation_destination) {
        this.navigation_destination = navigation_destination;
    }

    public int getOrder() {
        return order;
    }

    public String getThemeColorKey() {
        return theme_color_key;
    }

    public int getExtraInt() {
        return extraInt;
    }

    public void setExtraInt(int extraInt) {
        this.extraInt = extraInt;
    }

    public int[] getExtraInts() {
        return extraInts;
    }

    public void setExtraInts(int[] extraInts) {
        this.extraInts = extraInts;
    }

    public String getExtraString() {
        return extraString;
    }

    public void setExtraString(String extraString) {
        this.extraString = extraString;
    }

    public boolean getExtraBoolean() {
        return extraBoolean;
    }

    public void setExtraBoolean(boolean extraBoolean) {
        this.extraBoolean = extraBoolean;
    }

    public String getExtraSource() {
        return extraSource;
    }

    public void setExtraSource(String extraSource) {
        this.extraSource = extraSource;
    }

    public int getPurchasedAssetsCount() {
        return purchasedAssetsCount;
    }

    public int getTotalAssetsCount() {
        return totalAssetsCount;
    }

    public Parcelable getExtraParcelable() {
        return extraParcelable;
    }

    public void setExtraParcelable(Parcelable extraParcelable) {
        this.extraParcelable = extraParcelable;
    }

    /**
     * Never null; callers put analytics and screen values into it.
     */
    public Bundle getExtraBundle() {
        return extraBundle;
    }

    public ArrayList<BaseAsset> getAssets() {
        return assets;
    }

    /**
     * The two counts are set together here and nowhere else in the shown code; for example,
     * setAssetCounts(3, 10) records three purchased of ten. Neither value comes from the api or
     * the table.
     */
    public void setAssetCounts(int purchasedAssetsCount, int totalAssetsCount) {
        this.purchasedAssetsCount = purchasedAssetsCount;
        this.totalAssetsCount = totalAssetsCount;
    }
}
