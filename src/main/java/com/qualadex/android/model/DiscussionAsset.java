/*
 * Models one discussion comment and, through replies, the comments under it, as a tree of the same
 * type. It only moves between JSON and Parcel: unlike the BaseAsset records, it has no cursor
 * constructor or table mapping. isTopLevel, isExpanded and flashcardAsset are not exposed, so
 * toString's JSON holds only the api fields and the nested replies. A Parcel carries everything.
 */
package com.qualadex.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;

import java.util.ArrayList;

/**
 * A comment on a resource (e.g. a flashcard) in its discussion, with its replies: author, text
 * and time (epoch ms). A reply has the comment's id as parent_id. Its JSON text is the body that
 * posts it. The list keeps isTopLevel, isExpanded and, for replying, the flashcard.
 */
@Api(path = "discussions")
public class DiscussionAsset extends Asset {
    public static final Parcelable.Creator<DiscussionAsset> CREATOR = new Parcelable.Creator<DiscussionAsset>() {
        @Override
        public DiscussionAsset createFromParcel(Parcel in) {
            return new DiscussionAsset(in);
        }

        @Override
        public DiscussionAsset[] newArray(int size) {
            return new DiscussionAsset[size];
        }
    };

    @Expose
    private int id;
    @Expose
    private String resource_type;
    @Expose
    private int resource_id;
    @Expose
    private int parent_id;
    @Expose
    private String message;
    @Expose
    private int user_id;
    @Expose
    private String display_name;
    @Expose
    private long created_at;
    /**
     * Each reply is itself a DiscussionAsset with its own replies list, so the tree can be any
     * depth, and both the Parcel and the JSON forms recurse through it.
     */
    @Expose
    public ArrayList<DiscussionAsset> replies = new ArrayList<>();
    /**
     * Not exposed, so Gson neither reads nor writes isTopLevel, isExpanded or flashcardAsset; they
     * persist only across a Parcel.
     */
    public boolean isTopLevel;
    public boolean isExpanded;
    public FlashcardAsset flashcardAsset;

    public DiscussionAsset() {
    }

    protected DiscussionAsset(Parcel in) {
        id = in.readInt();
        resource_type = in.readString();
        resource_id = in.readInt();
        parent_id = in.readInt();
        message = in.readString();
        user_id = in.readInt();
        display_name = in.readString();
        created_at = in.readLong();
        // Uses this class's own CREATOR, so each reply is rebuilt by this constructor in turn,
        // down to the deepest reply.
        replies = in.createTypedArrayList(CREATOR);
        // Each boolean is written as one byte, 1 for true and 0 for false, and any non-zero byte
        // reads back as true.
        isTopLevel = in.readByte() != 0;
        isExpanded = in.readByte() != 0;
        // Read with FlashcardAsset's class loader; the result is null when no flashcard was set
        // before writing.
        flashcardAsset = in.readParcelable(FlashcardAsset.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(resource_type);
        dest.writeInt(resource_id);
        dest.writeInt(parent_id);
        dest.writeString(message);
        dest.writeInt(user_id);
        dest.writeString(display_name);
        dest.writeLong(created_at);
        dest.writeTypedList(replies);
        dest.writeByte((byte) (isTopLevel ? 1 : 0));
        dest.writeByte((byte) (isExpanded ? 1 : 0));
        dest.writeParcelable(flashcardAsset, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getId() {
        return id;
    }

    public String getResourceType() {
        return resource_type;
    }

    public void setResourceType(String resourceType) {
        this.resource_type = resourceType;
    }

    public int getResourceId() {
        return resource_id;
    }

    public void setResourceId(int resourceId) {
        this.resource_id = resourceId;
    }

    public void setParentId(int parentId) {
        this.parent_id = parentId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getUserId() {
        return user_id;
    }

    public String getDisplayName() {
        return display_name;
    }

    public long getCreatedAt() {
        return created_at;
    }

    @NonNull
    @Override
    public String toString() {
        // Builds a Gson that skips fields without @Expose. A reply with parent_id 5 serialises
        // with "parent_id":5 and its replies, but never with isTopLevel, isExpanded or
        // flashcardAsset.
        return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(this);
    }
}
