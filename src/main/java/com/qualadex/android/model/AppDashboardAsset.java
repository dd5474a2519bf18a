/*
 * Maps a dashboard between the api JSON, a parcel and provider values, and on insert also rewrites
 * its link rows to widgets. createInsertDatabaseOperations first adds the base operations. It then
 * adds a delete of every link row with this dashboard id, followed by one insert per listed widget
 * with its order and a 0 or 1 hidden flag. Once the batch runs, the stored links match the latest
 * api list. The widget list itself comes only from JSON; the parcel carries just the name,
 * platform and user classification.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;

/**
 * Asset definition for AppDashboard: a widget home layout for a platform and user
 * classification, listing its widgets in order (hidden ones kept but flagged).
 */
@Api(path = "app_dashboards")
public class AppDashboardAsset extends BaseAsset {
    public static final Parcelable.Creator<AppDashboardAsset> CREATOR = new Parcelable.Creator<AppDashboardAsset>() {
        @Override
        public AppDashboardAsset createFromParcel(Parcel in) {
            return new AppDashboardAsset(in);
        }

        @Override
        public AppDashboardAsset[] newArray(int size) {
            return new AppDashboardAsset[size];
        }
    };

    /**
     * Json fields from api.
     */
    @Expose
    private String name;
    @Expose
    private String platform;
    @Expose
    private String user_classification;

    /**
     * Filled from the api JSON only; it is used to build the link rows on insert and is kept
     * neither in the parcel nor in the dashboard row.
     */
    @Expose
    private ArrayList<DashboardWidgetLink> dashboard_widgets;

    /**
     * Constructors.
     */
    protected AppDashboardAsset(Parcel in) {
        super(in);
        name = in.readString();
        platform = in.readString();
        user_classification = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeString(platform);
        dest.writeString(user_classification);
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.AppDashboards.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("name", name);
        values.put("platform", platform);
        values.put("user_classification", user_classification);
        return values;
    }

    /**
     * Replaces the dashboard's widget rows with those of the api.
     */
    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = super.createInsertDatabaseOperations();
        Uri uri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.AppDashboardsDashboardWidgets.CONTENT_URI);
        // Deleting first means a widget dropped from the api list loses its row. The delete
        // precedes the inserts in the batch, so the new rows are not removed.
        operations.add(ContentProviderOperation.newDelete(uri)
                .withSelection("app_dashboard_id=?", new String[]{String.valueOf(id)}).build());
        // A null list, as from JSON without dashboard_widgets, still clears the old links and
        // inserts none.
        if (dashboard_widgets != null) {
            for (DashboardWidgetLink link : dashboard_widgets) {
                // Each link becomes one row in the join table, with hidden stored as the integer 1
                // or 0.
                operations.add(ContentProviderOperation.newInsert(uri)
                        .withValue("app_dashboard_id", id)
                        .withValue("dashboard_widget_id", link.dashboard_widget_id)
                        .withValue("sort_order", link.order)
                        .withValue("hidden", link.hidden ? 1 : 0).build());
            }
        }
        return operations;
    }

    /**
     * One widget of the dashboard, as the api lists it.
     */
    private static class DashboardWidgetLink {
        /**
         * The widget id, order and hidden flag are read by Gson from each entry of the api's
         * dashboard_widgets list.
         */
        @Expose
        private int dashboard_widget_id;
        @Expose
        private int order;
        @Expose
        private boolean hidden;
    }
}
