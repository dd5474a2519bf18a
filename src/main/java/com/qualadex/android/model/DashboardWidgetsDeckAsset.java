/*
 * Links a deck to a dashboard widget at a sort position. It converts the link between api JSON, a
 * provider cursor row, a Parcel and ContentValues for the dashboard_widgets_decks table, with
 * BaseAsset handling the shared fields.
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
 * Asset definition for DashboardWidgetsDeck: places a deck on a dashboard widget.
 */
@Api(path = "dashboard_widgets_decks")
public class DashboardWidgetsDeckAsset extends BaseAsset {
    public static final Parcelable.Creator<DashboardWidgetsDeckAsset> CREATOR = new Parcelable.Creator<DashboardWidgetsDeckAsset>() {
        @Override
        public DashboardWidgetsDeckAsset createFromParcel(Parcel in) {
            return new DashboardWidgetsDeckAsset(in);
        }

        @Override
        public DashboardWidgetsDeckAsset[] newArray(int size) {
            return new DashboardWidgetsDeckAsset[size];
        }
    };

    /**
     * Json fields from api.
     */
    @Expose
    private int dashboard_widget_id;
    @Expose
    private int deck_id;
    @Expose
    private int order;

    /**
     * Constructors.
     */
    public DashboardWidgetsDeckAsset(Cursor cursor) {
        super(cursor);
        dashboard_widget_id = readInt(cursor, "dashboard_widget_id");
        deck_id = readInt(cursor, "deck_id");
        // The JSON field order is kept in the column sort_order, so the cursor and the
        // ContentValues use that name while the parcel and the JSON use order.
        order = readInt(cursor, "sort_order");
    }

    protected DashboardWidgetsDeckAsset(Parcel in) {
        super(in);
        dashboard_widget_id = in.readInt();
        deck_id = in.readInt();
        // Parcel order matches writeToParcel: base fields, then widget id, deck id and the sort
        // position.
        order = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(dashboard_widget_id);
        dest.writeInt(deck_id);
        dest.writeInt(order);
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.DashboardWidgetsDecks.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("dashboard_widget_id", dashboard_widget_id);
        values.put("deck_id", deck_id);
        // Stored under sort_order to match what the cursor constructor reads; a value written
        // under "order" would not be read back by it.
        values.put("sort_order", order);
        return values;
    }
}
