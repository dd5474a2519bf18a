/*
 * Carries one web page between the api's json, its web_pages row and Parcels. title and content
 * travel everywhere. category_ids comes only from json and is turned into categories_web_pages
 * join operations when the page is inserted. url and categoryId are set by callers and travel only
 * in Parcels, never in the row. A page read back from a Cursor therefore has its title and
 * content, but no category ids, url or category id until they are set again.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.annotation.AssetType;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;

/**
 * Asset definition for WebPage: stored html content, or an outside url for a page with no id.
 */
@Api(path = "web_pages")
@AssetType(type = "WebPage")
public class WebPageAsset extends BaseAsset {
    public static final Parcelable.Creator<WebPageAsset> CREATOR = new Parcelable.Creator<WebPageAsset>() {
        @Override
        public WebPageAsset createFromParcel(Parcel in) {
            return new WebPageAsset(in);
        }

        @Override
        public WebPageAsset[] newArray(int size) {
            return new WebPageAsset[size];
        }
    };

    /**
     * Json fields from api.
     */
    @Expose
    private String title;
    @Expose
    private String content;
    /**
     * Read only by createInsertDatabaseOperations. It is not parceled, not written to the row and
     * not read from a Cursor.
     */
    @Expose
    private int[] category_ids;

    /**
     * Neither field is a column: both survive a Parcel round trip but not a save and reload
     * through the provider.
     */
    private String url;
    private int categoryId;

    /**
     * Constructors.
     */
    public WebPageAsset() {
    }

    public WebPageAsset(Cursor cursor) {
        super(cursor);
        title = readString(cursor, "title");
        content = readString(cursor, "content");
    }

    protected WebPageAsset(Parcel in) {
        // Reads in exactly the order writeToParcel writes: base data, title, content, url, then
        // categoryId.
        super(in);
        title = in.readString();
        content = in.readString();
        url = in.readString();
        categoryId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(url);
        dest.writeInt(categoryId);
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.WebPages.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        // Only title and content are added to the base values. The url, categoryId and category
        // ids are not part of the web_pages row.
        ContentValues values = super.getContentValues();
        values.put("title", title);
        values.put("content", content);
        return values;
    }

    /**
     * Getters and Setters.
     */
    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = super.createInsertDatabaseOperations();
        // Appends, after the base class's insert operations, the join operations for
        // categories_web_pages. It passes web_page_id and category_id as the two join columns and
        // category_ids as the ids to link to this page.
        addJoinOperations(operations, DatabaseContract.CategoriesWebPages.CONTENT_URI, "web_page_id", "category_id", category_ids);
        return operations;
    }
}
