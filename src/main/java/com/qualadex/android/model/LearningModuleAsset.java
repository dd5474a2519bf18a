/*
 * Maps a learning module between API JSON, a row of the LearningModules table and a Parcel, and
 * also holds per-list state that is neither stored nor sent by the api. The Cursor constructor
 * reads the same five api columns that getContentValues writes. The Parcel pair moves every field
 * between screens, including the item counts, the owned flag and the sections. totalItems,
 * viewedItems, owned and moduleSectionAssets are filled only through their setters, so an instance
 * read from the database has zero counts, owned false and no section list until a caller sets
 * them.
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

import java.util.ArrayList;

/**
 * Asset definition for LearningModule: a course of module sections. Its item counts and
 * ownership are set by whoever loads it for a list.
 */
@Api(path = "learning_modules")
public class LearningModuleAsset extends BaseAsset {
    /**
     * Rebuilds instances from a Parcel through the protected Parcel constructor. Android finds
     * this field by name, so it must stay public, static and named CREATOR.
     */
    public static final Parcelable.Creator<LearningModuleAsset> CREATOR = new Parcelable.Creator<LearningModuleAsset>() {
        @Override
        public LearningModuleAsset createFromParcel(Parcel in) {
            return new LearningModuleAsset(in);
        }

        @Override
        public LearningModuleAsset[] newArray(int size) {
            return new LearningModuleAsset[size];
        }
    };

    /**
     * Provider columns to return with a list query.
     */
    public static final String[] PROJECTION_SIMPLE = new String[]{
            "learning_modules.id",
            "learning_modules.title",
            "learning_modules.description",
            "learning_modules.completion_page_html",
            "learning_modules.learning_module_type",
            "learning_modules.featured_attachment_id"
    };

    /**
     * Json fields from api.
     */
    @Expose
    private String title;
    @Expose
    private String description;
    @Expose
    private String completion_page_html;
    @Expose
    private String learning_module_type;
    @Expose
    private int featured_attachment_id;

    /**
     * These counts and the owned flag come neither from the api nor from the table, and
     * getContentValues leaves them out. They live only in memory and in a parcel.
     */
    private int totalItems;
    private int viewedItems;
    private boolean owned;

    /**
     * This is null after the Cursor constructor. createTypedArrayList gives back null when null
     * was written, so a module without sections stays null across a parcel.
     */
    private ArrayList<ModuleSectionAsset> moduleSectionAssets;

    /**
     * Constructors.
     */
    public LearningModuleAsset(Cursor cursor) {
        super(cursor);
        title = readString(cursor, "title");
        description = readString(cursor, "description");
        completion_page_html = readString(cursor, "completion_page_html");
        learning_module_type = readString(cursor, "learning_module_type");
        featured_attachment_id = readInt(cursor, "featured_attachment_id");
    }

    protected LearningModuleAsset(Parcel in) {
        // Reads must follow writeToParcel exactly in order and type: the base fields first, then
        // title through moduleSectionAssets. Changing one side without the other shifts every
        // later value.
        super(in);
        title = in.readString();
        description = in.readString();
        completion_page_html = in.readString();
        learning_module_type = in.readString();
        featured_attachment_id = in.readInt();
        totalItems = in.readInt();
        viewedItems = in.readInt();
        owned = in.readByte() != 0;
        moduleSectionAssets = in.createTypedArrayList(ModuleSectionAsset.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(completion_page_html);
        dest.writeString(learning_module_type);
        dest.writeInt(featured_attachment_id);
        dest.writeInt(totalItems);
        dest.writeInt(viewedItems);
        // The boolean travels as one byte, 1 for true and 0 for false, which the != 0 test in the
        // Parcel constructor turns back into a boolean.
        dest.writeByte((byte) (owned ? 1 : 0));
        dest.writeTypedList(moduleSectionAssets);
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.LearningModules.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        // Starts from the base class values and adds only the api fields. Counts, owned and
        // sections are not columns and are never written here.
        ContentValues values = super.getContentValues();
        values.put("title", title);
        values.put("description", description);
        values.put("completion_page_html", completion_page_html);
        values.put("learning_module_type", learning_module_type);
        values.put("featured_attachment_id", featured_attachment_id);
        return values;
    }

    /**
     * Getters and Setters.
     */
    public String getTitle() {
        return title;
    }

    public int getTotalItems() {
        return totalItems;
    }

    public void setTotalItems(int totalItems) {
        this.totalItems = totalItems;
    }

    public int getViewedItems() {
        return viewedItems;
    }

    public void setViewedItems(int viewedItems) {
        this.viewedItems = viewedItems;
    }

    public boolean isOwned() {
        return owned;
    }

    public void setOwned(boolean owned) {
        this.owned = owned;
    }

    public ArrayList<ModuleSectionAsset> getModuleSectionAssets() {
        return moduleSectionAssets;
    }

    public void setModuleSectionAssets(ArrayList<ModuleSectionAsset> moduleSectionAssets) {
        this.moduleSectionAssets = moduleSectionAssets;
    }
}
