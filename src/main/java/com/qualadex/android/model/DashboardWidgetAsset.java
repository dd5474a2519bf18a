/*
 * Represents one dashboard widget record in its api JSON, provider cursor and Parcel forms, and as
 * ContentValues for the dashboard_widgets table, with BaseAsset handling the shared fields.
 * PROJECTION names the columns a query must return for the cursor constructor to fill every
 * exposed field. iconAttachmentUrl is the exception: it is not in the JSON, the cursor or the
 * ContentValues. It is only set through its setter and carried through a Parcel.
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
 * Asset definition for DashboardWidget: one widget of the widget home (its type, the
 * navigation group or question it shows, its icon and a JSON config text).
 */
@Api(path = "dashboard_widgets")
public class DashboardWidgetAsset extends BaseAsset {
    public static final Parcelable.Creator<DashboardWidgetAsset> CREATOR = new Parcelable.Creator<DashboardWidgetAsset>() {
        @Override
        public DashboardWidgetAsset createFromParcel(Parcel in) {
            return new DashboardWidgetAsset(in);
        }

        @Override
        public DashboardWidgetAsset[] newArray(int size) {
            return new DashboardWidgetAsset[size];
        }
    };

    /**
     * Provider columns to return with a query of a dashboard's widgets.
     */
    public static final String[] PROJECTION = new String[]{
            "dashboard_widgets.id",
            "dashboard_widgets.name",
            "dashboard_widgets.navigation_group_id",
            "dashboard_widgets.widget_type",
            "dashboard_widgets.question_id",
            "dashboard_widgets.icon_attachment_id",
            "dashboard_widgets.config"
    };

    /**
     * Json fields from api.
     */
    @Expose
    private String name;
    @Expose
    private int navigation_group_id;
    @Expose
    private String widget_type;
    @Expose
    private int question_id;
    @Expose
    private int icon_attachment_id;
    @Expose
    private String config;

    /**
     * Not exposed to JSON and not stored in the table; it stays null until setIconAttachmentUrl is
     * called, and only a Parcel carries it from one instance to another.
     */
    private String iconAttachmentUrl;

    /**
     * Constructors.
     */
    public DashboardWidgetAsset(Cursor cursor) {
        super(cursor);
        // Columns are read by short name, such as name and config, so a query must return them
        // under these names for the fields to fill.
        name = readString(cursor, "name");
        navigation_group_id = readInt(cursor, "navigation_group_id");
        widget_type = readString(cursor, "widget_type");
        question_id = readInt(cursor, "question_id");
        icon_attachment_id = readInt(cursor, "icon_attachment_id");
        config = readString(cursor, "config");
    }

    protected DashboardWidgetAsset(Parcel in) {
        super(in);
        name = in.readString();
        navigation_group_id = in.readInt();
        widget_type = in.readString();
        question_id = in.readInt();
        icon_attachment_id = in.readInt();
        config = in.readString();
        // iconAttachmentUrl is read last because writeToParcel writes it last; keeping the two
        // orders equal is what lets a widget survive a Parcel round trip with its url.
        iconAttachmentUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeInt(navigation_group_id);
        dest.writeString(widget_type);
        dest.writeInt(question_id);
        dest.writeInt(icon_attachment_id);
        dest.writeString(config);
        dest.writeString(iconAttachmentUrl);
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.DashboardWidgets.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        // Holds the six exposed fields on top of the base values. iconAttachmentUrl is left out,
        // so a widget saved and read back from the table has a null url until the setter is called
        // again.
        ContentValues values = super.getContentValues();
        values.put("name", name);
        values.put("navigation_group_id", navigation_group_id);
        values.put("widget_type", widget_type);
        values.put("question_id", question_id);
        values.put("icon_attachment_id", icon_attachment_id);
        values.put("config", config);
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

    public int getNavigationGroupId() {
        return navigation_group_id;
    }

    public String getWidgetType() {
        return widget_type;
    }

    public int getQuestionId() {
        return question_id;
    }

    public int getIconAttachmentId() {
        return icon_attachment_id;
    }

    public String getConfig() {
        return config;
    }

    public String getIconAttachmentUrl() {
        return iconAttachmentUrl;
    }

    public void setIconAttachmentUrl(String iconAttachmentUrl) {
        this.iconAttachmentUrl = iconAttachmentUrl;
    }
}
