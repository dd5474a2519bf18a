/*
 * Maps the app's own row between the api JSON, a cursor, a parcel and provider values. The cursor
 * is expected to come from a query with PROJECTION, which joins the theme's content_css and the
 * purchase order type's name under aliases. Those two values are read and parcelled but left out
 * of getContentValues, since they belong to other tables. subscriptionTrialPeriod comes from
 * neither the api nor the database: it is set through its setter and carried only by the parcel.
 * The parcel order must match in the constructor and in writeToParcel.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

/**
 * Asset definition for App: the app's own row (its names, contact, trial and purchase set-up),
 * read joined to its theme and purchase order type.
 */
@Api(path = "apps")
public class AppAsset extends BaseAsset {
    public static final Parcelable.Creator<AppAsset> CREATOR = new Parcelable.Creator<AppAsset>() {
        @Override
        public AppAsset createFromParcel(Parcel in) {
            return new AppAsset(in);
        }

        @Override
        public AppAsset[] newArray(int size) {
            return new AppAsset[size];
        }
    };

    /**
     * Provider columns to return with a query joined to themes and purchase_order_types.
     */
    public static final String[] PROJECTION = new String[]{
            "app.id",
            "app.name",
            "app.product_name",
            "app.product_email",
            "app.default_trial_duration",
            "app.purchase_order_type_id",
            "app.theme_id",
            "themes.content_css AS theme_content_css",
            "purchase_order_types.name AS purchase_order_type_name"
    };

    /**
     * Json fields from api.
     */
    @Expose
    private String name;
    @Expose
    private String product_name;
    @Expose
    private String product_email;
    @Expose
    private int default_trial_duration;
    @Expose
    private int purchase_order_type_id;
    @Expose
    private int theme_id;

    /**
     * Filled from the joined query's theme_content_css alias.
     */
    private String themeContentCss;
    /**
     * Filled from the purchase_order_type_name alias of the same join.
     */
    private String purchaseOrderTypeName;
    /**
     * Not read from the cursor; it is set by setSubscriptionTrialPeriod and carried only through
     * the parcel.
     */
    private int subscriptionTrialPeriod;

    /**
     * Constructors.
     */
    public AppAsset(Cursor cursor) {
        super(cursor);
        name = readString(cursor, "name");
        product_name = readString(cursor, "product_name");
        product_email = readString(cursor, "product_email");
        default_trial_duration = readInt(cursor, "default_trial_duration");
        purchase_order_type_id = readInt(cursor, "purchase_order_type_id");
        theme_id = readInt(cursor, "theme_id");
        // These two names are the AS aliases in PROJECTION, so they come only from a cursor
        // queried with that join.
        themeContentCss = readString(cursor, "theme_content_css");
        purchaseOrderTypeName = readString(cursor, "purchase_order_type_name");
    }

    protected AppAsset(Parcel in) {
        super(in);
        name = in.readString();
        product_name = in.readString();
        product_email = in.readString();
        default_trial_duration = in.readInt();
        purchase_order_type_id = in.readInt();
        theme_id = in.readInt();
        themeContentCss = in.readString();
        purchaseOrderTypeName = in.readString();
        // Read last, because writeToParcel writes it last.
        subscriptionTrialPeriod = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeString(product_name);
        dest.writeString(product_email);
        dest.writeInt(default_trial_duration);
        dest.writeInt(purchase_order_type_id);
        dest.writeInt(theme_id);
        dest.writeString(themeContentCss);
        dest.writeString(purchaseOrderTypeName);
        dest.writeInt(subscriptionTrialPeriod);
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.App.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        // Only the app row's own columns are written; the joined theme and type values and the
        // trial period are not.
        ContentValues values = super.getContentValues();
        values.put("name", name);
        values.put("product_name", product_name);
        values.put("product_email", product_email);
        values.put("default_trial_duration", default_trial_duration);
        values.put("purchase_order_type_id", purchase_order_type_id);
        values.put("theme_id", theme_id);
        return values;
    }

    /**
     * Getters and Setters.
     */
    public String getName() {
        return name;
    }

    public String getProductName() {
        return product_name;
    }

    public String getProductEmail() {
        return product_email;
    }

    public int getDefaultTrialDuration() {
        return default_trial_duration;
    }

    public int getPurchaseOrderTypeId() {
        return purchase_order_type_id;
    }

    public int getThemeId() {
        return theme_id;
    }

    public String getThemeContentCss() {
        return themeContentCss;
    }

    public String getPurchaseOrderTypeName() {
        return purchaseOrderTypeName;
    }

    public int getSubscriptionTrialPeriod() {
        return subscriptionTrialPeriod;
    }

    /**
     * Only this setter and the parcel give the period a value, so an asset built from a cursor
     * starts at 0.
     */
    public void setSubscriptionTrialPeriod(int subscriptionTrialPeriod) {
        this.subscriptionTrialPeriod = subscriptionTrialPeriod;
    }
}
