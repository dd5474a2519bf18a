/*
 * Models a topic as it moves between the API (Gson-exposed fields), the local content provider and
 * Android parcels. The projection arrays list the columns that different topic queries select:
 * plain, with state, full-text search, category list and asset association. The cursor constructor
 * fills only the fields whose columns are present, so one class reads the results of all of them.
 * getContentValues and the insert and delete operations write the core topic columns back under
 * the sync-adapter URI. Sub-topics, expansion, category name and association data live only in
 * memory and are neither parceled nor stored.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.annotation.AssetType;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.Objects;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Asset definition for Topic.
 */
@Api(path = "topics")
@AssetType(type = "Topic")
public class TopicAsset extends BaseAsset implements AssetAssociable {
    /**
     * Rebuilds instances through the Parcel constructor, which Android requires of every
     * Parcelable and which must read fields in the exact order writeToParcel writes them.
     */
    public static final Parcelable.Creator<TopicAsset> CREATOR = new Parcelable.Creator<TopicAsset>() {
        @Override
        public TopicAsset createFromParcel(Parcel in) {
            return new TopicAsset(in);
        }

        @Override
        public TopicAsset[] newArray(int size) {
            return new TopicAsset[size];
        }
    };

    /**
     * Convenience constants.
     */
    public static final String CATEGORY_ID = "category_id";
    /**
     * These keys serve both as SQL aliases in the projections and as the names the cursor
     * constructor looks up, so a rename must change both sides together.
     */
    public static final String STATUS = "status";
    /**
     * In PROJECTION_FTS this alias holds the text before the first '.' of the path for a child
     * topic (path "12.40.41" gives "12"), and the topic's own id when parent_id is 0.
     */
    public static final String ROOT_ID = "root_id";
    public static final String ROOT_TITLE = "root_title";

    /**
     * Provider columns to return with a query.
     */
    public static final String[] PROJECTION = new String[]{
            DatabaseContractHelper.formatQueryDistinctParameter("topics.id"),
            "topics.id",
            "topics.parent_id",
            "topics.title",
            "topics.content",
            "topics.sort_order",
            "topics.path",
            "topics.topic_type",
            "topics.created_at",
            "topics.updated_at"
    };
    /**
     * Provider columns to return with a query.
     */
    public static final String[] PROJECTION_STATE = ArrayUtils.add(PROJECTION, "topic_states.status");

    /**
     * Provider columns to return with an FTS query.
     */
    public static final String[] PROJECTION_FTS = new String[]{
            DatabaseContractHelper.formatQueryDistinctParameter("topics.id"),
            "topics.parent_id",
            "topics.title",
            "topics.topic_type",
            "topics.path",
            "CASE" +
                " WHEN topics.parent_id != 0" +
                    " THEN SUBSTR(topics.path, 0, INSTR(topics.path, '.'))" +
                " ELSE topics.id" +
            " END AS " + ROOT_ID,
            "topics_root.title AS " + ROOT_TITLE,
            "product_associations.category_id",
            "product_associations.sort_order",
            "product_associations.visibility",
            "categories.category_type_id",
            "topic_states.status"
    };

    /**
     * Provider columns to return with a category list query.
     */
    public static final String[] PROJECTION_CATEGORY_LIST = new String[]{
            DatabaseContractHelper.formatQueryDistinctParameter("topics.id AS id"),
            "topics.title",
            "topics.topic_type",
            "categories.id AS category_id",
            "topic_states.status AS status"
    };

    /**
     * Provider columns to return with an asset association query.
     */
    public static final String[] PROJECTION_ASSET_ASSOCIATION = new String[]{
            DatabaseContractHelper.formatQueryDistinctParameter("topics.id"),
            "topics.title",
            "topics.content",
            "topics.topic_type",
            "asset_associations.button_text AS asset_association_button_text",
            "asset_associations.sort_order AS asset_association_order",
            "asset_associations.asset_a_context AS asset_association_asset_a_context"
    };

    /**
     * Json fields from api.
     */
    @Expose
    private int parent_id;
    @Expose
    private String title;
    @Expose
    private String content;
    /**
     * Stored and read as the sort_order column, not as a column named order.
     */
    @Expose
    private int order;
    @Expose
    private String path;
    @Expose
    private String topic_type;
    @Expose
    private long created_at;
    @Expose
    private long updated_at;
    /**
     * From here down the fields are not exposed to Gson; they come from joined query columns or
     * from callers' setters.
     */
    private int categoryId;
    private String categoryName;
    private String status;
    private int rootId;
    private String rootTitle;
    /**
     * Stays null until a caller sets it; it is not read from a cursor or a parcel.
     */
    private ArrayList<TopicAsset> subTopics;
    /**
     * View state only; the copy constructor carries it, but parcels and the database do not.
     */
    private boolean expanded = false;
    private String subTopicPath;
    private AssetAssociable assetAssociablePrimary;
    /**
     * Starts as an empty list, so callers can append without a null check unless the setter
     * replaces it with null.
     */
    private ArrayList<AssetAssociable> assetAssociables = new ArrayList<>();
    private String asset_association_button_text;
    private int asset_association_order;
    private String asset_association_asset_a_context;
    /**
     * Filled only from a mobile_created_at column, which none of this class's projections select,
     * so it stays 0 unless a caller's query adds that column.
     */
    private long topicStateMobileCreatedAt;

    /**
     * Constructors.
     */
    public TopicAsset() {
    }

    /**
     * Sets only the type; the id, title and all other fields keep their defaults.
     */
    public TopicAsset(@NonNull String topicType) {
        this.topic_type = topicType;
    }

    /**
     * Copies the id, the core topic columns, expansion, category and status. Timestamps, root,
     * sub-topic, path and association fields stay at their defaults.
     */
    public TopicAsset(@NonNull TopicAsset topicAsset) {
        this.id = topicAsset.id;
        this.parent_id = topicAsset.parent_id;
        this.title = topicAsset.title;
        this.content = topicAsset.content;
        this.order = topicAsset.order;
        this.path = topicAsset.path;
        this.topic_type = topicAsset.topic_type;
        this.expanded = topicAsset.expanded;

        this.categoryId = topicAsset.categoryId;
        this.status = topicAsset.status;
    }

    /**
     * Each lookup uses the column name. A result of -1 means the query's projection lacked that
     * column, and the field then keeps its default of 0 or null.
     */
    public TopicAsset(Cursor cursor) {
        super(cursor);

        int index;

        index = cursor.getColumnIndex("parent_id");
        // Missing parent_id leaves 0, which supportsViewPager and the FTS root expression treat as
        // top-level.
        if (index != -1) parent_id = cursor.getInt(index);

        index = cursor.getColumnIndex("title");
        if (index != -1) title = cursor.getString(index);

        index = cursor.getColumnIndex("content");
        if (index != -1) content = cursor.getString(index);

        index = cursor.getColumnIndex("sort_order");
        if (index != -1) order = cursor.getInt(index);

        index = cursor.getColumnIndex("path");
        if (index != -1) path = cursor.getString(index);

        index = cursor.getColumnIndex("topic_type");
        if (index != -1) topic_type = cursor.getString(index);

        index = cursor.getColumnIndex("created_at");
        if (index != -1) created_at = cursor.getLong(index);

        index = cursor.getColumnIndex("updated_at");
        if (index != -1) updated_at = cursor.getLong(index);

        // This is product_associations.category_id in the FTS projection and categories.id aliased
        // as category_id in the category-list projection.
        index = cursor.getColumnIndex(CATEGORY_ID);
        if (index != -1) categoryId = cursor.getInt(index);

        index = cursor.getColumnIndex(STATUS);
        if (index != -1) status = cursor.getString(index);

        // The CASE expression can yield text from SUBSTR; the cursor converts it to an int here.
        index = cursor.getColumnIndex(ROOT_ID);
        if (index != -1) rootId = cursor.getInt(index);

        index = cursor.getColumnIndex(ROOT_TITLE);
        if (index != -1) rootTitle = cursor.getString(index);

        index = cursor.getColumnIndex("asset_association_button_text");
        if (index != -1) asset_association_button_text = cursor.getString(index);

        index = cursor.getColumnIndex("asset_association_order");
        if (index != -1) asset_association_order = cursor.getInt(index);

        index = cursor.getColumnIndex("asset_association_asset_a_context");
        if (index != -1) asset_association_asset_a_context = cursor.getString(index);


        index = cursor.getColumnIndex("mobile_created_at");
        if (index != -1)
            topicStateMobileCreatedAt = cursor.getLong(index);
    }

    /**
     * The base class reads its part first, mirroring super.writeToParcel, and every later read
     * must match the write order type for type.
     */
    public TopicAsset(Parcel in) {
        super(in);

        parent_id = in.readInt();
        title = in.readString();
        content = in.readString();
        order = in.readInt();
        path = in.readString();
        topic_type = in.readString();
        created_at = in.readLong();
        updated_at = in.readLong();

        categoryId = in.readInt();
        status = in.readString();
        rootId = in.readInt();
        rootTitle = in.readString();

        // Read last because writeToParcel writes it last; adding a field means inserting it at the
        // same position in both methods.
        subTopicPath = in.readString();
    }

    /**
     * Splits a dotted id path into integers, so "12.40.41" gives [12, 40, 41]. A null path gives
     * an empty list. A segment that is not a number, such as the single empty segment of "", is
     * skipped after its stack trace is printed, so "12.x.41" gives [12, 41].
     */
    public static ArrayList<Integer> getPathAsList(String path) {
        ArrayList<Integer> list = new ArrayList<>();

        if (path != null) {
            String[] pathArray = path.split("\\.");

            for (String p : pathArray) {
                try {
                    list.add(Integer.parseInt(p));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return list;
    }

    /**
     * Asset methods.
     */

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields go first so that the Parcel constructor's super(in) finds them at the front.
        super.writeToParcel(dest, flags);

        dest.writeInt(parent_id);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeInt(order);
        dest.writeString(path);
        dest.writeString(topic_type);
        dest.writeLong(created_at);
        dest.writeLong(updated_at);

        dest.writeInt(categoryId);
        dest.writeString(status);
        dest.writeInt(rootId);
        dest.writeString(rootTitle);

        // Category, status, root and sub-topic path are parceled even though getContentValues
        // never stores them.
        dest.writeString(subTopicPath);
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Topics.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        // Adds topic columns to the base values; order goes under sort_order, and in-memory fields
        // such as category, status and root are left out.
        ContentValues contentValues = super.getContentValues();

        contentValues.put("parent_id", parent_id);
        contentValues.put("title", title);
        contentValues.put("content", content);
        contentValues.put("sort_order", order);
        contentValues.put("path", path);
        contentValues.put("topic_type", topic_type);
        contentValues.put("created_at", created_at);
        contentValues.put("updated_at", updated_at);

        return contentValues;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> contentProviderOperations = new ArrayList<>();

        // Returns a one-element list so callers can merge it with other operations into one batch;
        // the helper marks the URI as coming from the sync adapter.
        contentProviderOperations.add(ContentProviderOperation
                .newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues()).build());

        return contentProviderOperations;
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> contentProviderOperations = new ArrayList<>();

        // Deletes by the id column alone, so it removes whatever row has this topic's id.
        contentProviderOperations.add(ContentProviderOperation
                .newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{String.valueOf(id)})
                .build());

        return contentProviderOperations;
    }

    /**
     * Getters and Setters.
     */
    public AssetAssociable getAssetAssociablePrimary() {
        return assetAssociablePrimary;
    }

    public void setAssetAssociablePrimary(AssetAssociable assetAssociablePrimary) {
        this.assetAssociablePrimary = assetAssociablePrimary;
    }

    public ArrayList<AssetAssociable> getAssetAssociables() {
        // Returns the live list, so changes made through it change this topic.
        return assetAssociables;
    }

    public void setAssetAssociables(ArrayList<AssetAssociable> assetAssociables) {
        this.assetAssociables = assetAssociables;
    }

    public int getParentId() {
        return parent_id;
    }

    public void setParentId(int parent_id) {
        this.parent_id = parent_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTopicType() {
        return topic_type;
    }

    public void setTopicType(String topic_type) {
        this.topic_type = topic_type;
    }

    public long getCreatedAt() {
        return created_at;
    }

    public void setCreatedAt(long created_at) {
        this.created_at = created_at;
    }

    public long getUpdatedAt() {
        return updated_at;
    }

    public void setUpdatedAt(long updated_at) {
        this.updated_at = updated_at;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getRootId() {
        return rootId;
    }

    public void setRootId(int rootId) {
        this.rootId = rootId;
    }

    public String getRootTitle() {
        return rootTitle;
    }

    public ArrayList<TopicAsset> getSubTopics() {
        // Null unless setSubTopics was called.
        return subTopics;
    }

    public void setSubTopics(ArrayList<TopicAsset> subTopics) {
        this.subTopics = subTopics;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public String getSubTopicPath() {
        return subTopicPath;
    }

    public void setSubTopicPath(String subTopicPath) {
        this.subTopicPath = subTopicPath;
    }

    public void setRootTitle(String rootTitle) {
        this.rootTitle = rootTitle;
    }

    @Override
    public String getAssetAssociationButtonText() {
        return asset_association_button_text;
    }

    @Override
    public void setAssetAssociationButtonText(String asset_association_button_text) {
        this.asset_association_button_text = asset_association_button_text;
    }

    @Override
    public int getAssetAssociationOrder() {
        return asset_association_order;
    }

    @Override
    public void setAssetAssociationOrder(int asset_association_order) {
        this.asset_association_order = asset_association_order;
    }

    @Override
    public String getAssetAssociationAssetAContext() {
        return asset_association_asset_a_context;
    }

    @Override
    public int getAssetId() {
        // Uses the base id, so association code identifies a topic by its table id.
        return getId();
    }

    public long getTopicStateMobileCreatedAt() {
        return topicStateMobileCreatedAt;
    }

    public void setTopicStateMobileCreatedAt(long topicStateMobileCreatedAt) {
        this.topicStateMobileCreatedAt = topicStateMobileCreatedAt;
    }

    @Override
    public boolean isHighlightable() {
        // Every topic reports itself as highlightable, whatever its type or state.
        return true;
    }

    @Override
    public int hashCode() {
        // Hashes only the base hash, so topic fields do not affect it; Objects.hash of a single
        // value gives 31 plus that value, so a base hash of 100 yields 131.
        return Objects.hash(super.hashCode());
    }


    /**
     * Other Helpers.
     */
    public boolean supportsViewPager() {
        // True only for a top-level topic of type "Standard" in any letter case; a null type gives
        // false because equalsIgnoreCase returns false for null.
        return "Standard".equalsIgnoreCase(topic_type) && parent_id == 0;
    }
}
