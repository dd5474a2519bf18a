/*
 * Represents one deck card and the asset it shows. For one user, getProjectionCards builds the
 * columns of a query across cards, attachments, attachment_states, topics and decks. It gives each
 * asset's columns an alias with its table prefix and adds subqueries for the featured image url,
 * the deck's card count and the user's episode counts. The Cursor constructor reads the card
 * columns and, chosen by asset_type, builds the matching asset from the same row through
 * PrefixCursor. Parcels carry the card, its derived values and the nested asset; getContentValues
 * writes only cards columns.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

/**
 * Asset definition for Card: one entry of a deck, showing an attachment, a topic or another deck
 * (the card's asset, read from the same row), with the user's episode progress of a deck card.
 */
@Api(path = "cards")
public class CardAsset extends BaseAsset {
    public static final Parcelable.Creator<CardAsset> CREATOR = new Parcelable.Creator<CardAsset>() {
        @Override
        public CardAsset createFromParcel(Parcel in) {
            return new CardAsset(in);
        }

        @Override
        public CardAsset[] newArray(int size) {
            return new CardAsset[size];
        }
    };

    /**
     * Provider columns to return with a cards query joined to the card assets and the given
     * user's attachment states. The asset's columns carry the prefix of its table.
     */
    public static String[] getProjectionCards(int userId) {
        // Episodes of a deck card: its deck's attachment cards the user has started or finished.
        String episodes = "(SELECT COUNT(*) FROM cards AS episodes JOIN attachment_states AS episode_states"
                + " ON episodes.asset_id=episode_states.attachment_id AND episodes.asset_type='Attachment'"
                + " AND episode_states.user_id=" + userId
                + " WHERE episodes.deck_id=decks.id AND episode_states.current_timestamp > 0";
        // The query must join attachments, attachment_states, topics and decks for these columns
        // to resolve. The episodes prefix is left without its closing parenthesis, so the
        // completed count can add one more condition before closing. Example: a deck with three
        // attachment cards whose states are (current 0, total 100), (40, 100) and (100, 100) gives
        // started_episodes 2 and completed_episodes 1.
        return new String[]{
                "cards.id",
                "cards.deck_id",
                "cards.sort_order",
                "cards.title",
                "cards.description",
                "cards.asset_type",
                "cards.asset_id",
                "cards.featured_image_id",
                "(SELECT large_content_url FROM attachments AS featured_images"
                        + " WHERE featured_images.id=cards.featured_image_id) AS featured_image_url",
                "attachments.id AS attachments_id",
                "attachments.name AS attachments_name",
                "attachments.content_content_type AS attachments_content_content_type",
                "attachments.content_meta AS attachments_content_meta",
                "attachments.url AS attachments_url",
                "attachments.small_content_url AS attachments_small_content_url",
                "attachments.large_content_url AS attachments_large_content_url",
                "attachments.small_custom_preview_url AS attachments_small_custom_preview_url",
                "attachments.large_custom_preview_url AS attachments_large_custom_preview_url",
                "attachment_states._id AS attachments__id",
                "attachment_states.attachment_id AS attachments_attachment_id",
                "attachment_states.elapsed_seconds AS attachments_elapsed_seconds",
                "attachment_states.current_timestamp AS attachments_current_timestamp",
                "attachment_states.total_time AS attachments_total_time",
                "attachment_states.mobile_created_at AS attachments_mobile_created_at",
                "topics.id AS topics_id",
                "topics.parent_id AS topics_parent_id",
                "topics.title AS topics_title",
                "topics.content AS topics_content",
                "topics.path AS topics_path",
                "topics.topic_type AS topics_topic_type",
                "decks.id AS decks_id",
                "decks.title AS decks_title",
                "decks.icon_id AS decks_icon_id",
                "decks.deck_type AS decks_deck_type",
                "(SELECT COUNT(*) FROM cards AS deck_cards WHERE deck_cards.deck_id=decks.id) AS deck_card_count",
                episodes + ") AS started_episodes",
                episodes + " AND episode_states.current_timestamp >= episode_states.total_time) AS completed_episodes"
        };
    }

    /**
     * Json fields from api.
     */
    @Expose
    private int deck_id;
    /**
     * Named order in JSON but stored in the sort_order column.
     */
    @Expose
    private int order;
    @Expose
    private String title;
    @Expose
    private String description;
    @Expose
    private String asset_type;
    @Expose
    private int asset_id;
    @Expose
    private int featured_image_id;

    /**
     * These four come only from the projection's subqueries and parcels; getContentValues does not
     * put them.
     */
    private String featuredImageUrl;
    private int deckCardCount;
    private int startedEpisodes;
    private int completedEpisodes;

    private BaseAsset asset;

    /**
     * Constructors.
     */
    public CardAsset(Cursor cursor) {
        // Columns absent from the cursor give 0 or null. Asset columns are read only through the
        // prefixed wrapper, so the card's own "id" and "title" are not confused with the asset's.
        super(cursor);
        deck_id = readInt(cursor, "deck_id");
        order = readInt(cursor, "sort_order");
        title = readString(cursor, "title");
        description = readString(cursor, "description");
        asset_type = readString(cursor, "asset_type");
        asset_id = readInt(cursor, "asset_id");
        featured_image_id = readInt(cursor, "featured_image_id");
        featuredImageUrl = readString(cursor, "featured_image_url");
        deckCardCount = readInt(cursor, "deck_card_count");
        startedEpisodes = readInt(cursor, "started_episodes");
        completedEpisodes = readInt(cursor, "completed_episodes");
        // equals is called on the literal, so a null asset_type falls through every branch and
        // leaves asset null.
        if ("Attachment".equals(asset_type)) {
            // AttachmentAsset looks up "id" and gets attachments_id. Its AttachmentState looks up
            // "_id" and gets attachments__id, since the state aliases share the attachments_
            // prefix. Association lookups find no column and stay null.
            asset = new AttachmentAsset(new PrefixCursor(cursor, "attachments_"));
        } else if ("Topic".equals(asset_type)) {
            asset = new TopicAsset(new PrefixCursor(cursor, "topics_"));
        } else if ("Deck".equals(asset_type)) {
            asset = new DeckAsset(new PrefixCursor(cursor, "decks_"));
        }
    }

    /**
     * Mirrors writeToParcel field for field; readParcelable uses BaseAsset's class loader to find
     * the concrete asset class written there, and a null asset comes back null.
     */
    protected CardAsset(Parcel in) {
        super(in);
        deck_id = in.readInt();
        order = in.readInt();
        title = in.readString();
        description = in.readString();
        asset_type = in.readString();
        asset_id = in.readInt();
        featured_image_id = in.readInt();
        featuredImageUrl = in.readString();
        deckCardCount = in.readInt();
        startedEpisodes = in.readInt();
        completedEpisodes = in.readInt();
        asset = in.readParcelable(BaseAsset.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(deck_id);
        dest.writeInt(order);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(asset_type);
        dest.writeInt(asset_id);
        dest.writeInt(featured_image_id);
        dest.writeString(featuredImageUrl);
        dest.writeInt(deckCardCount);
        dest.writeInt(startedEpisodes);
        dest.writeInt(completedEpisodes);
        // writeParcelable records the asset's class name before its fields, so that class needs a
        // CREATOR like AttachmentAsset's.
        dest.writeParcelable(asset, flags);
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Cards.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        // super adds "id"; featuredImageUrl, the counts and the asset are left out, as they are
        // computed or stored elsewhere.
        ContentValues values = super.getContentValues();
        values.put("deck_id", deck_id);
        values.put("sort_order", order);
        values.put("title", title);
        values.put("description", description);
        values.put("asset_type", asset_type);
        values.put("asset_id", asset_id);
        values.put("featured_image_id", featured_image_id);
        return values;
    }

    /**
     * Getters and Setters.
     */
    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getAssetType() {
        return asset_type;
    }

    public int getAssetId() {
        return asset_id;
    }

    public String getFeaturedImageUrl() {
        return featuredImageUrl;
    }

    public int getDeckCardCount() {
        return deckCardCount;
    }

    public int getStartedEpisodes() {
        return startedEpisodes;
    }

    public int getCompletedEpisodes() {
        return completedEpisodes;
    }

    /**
     * The attachment, topic or deck the card shows; null for another type.
     */
    public BaseAsset getAsset() {
        return asset;
    }

    /**
     * Reads a column prefix + name when asked for name, so an asset reads its own columns.
     */
    private static class PrefixCursor extends CursorWrapper {
        /**
         * The prefix, including its trailing underscore, such as "topics_".
         */
        private final String mPrefix;

        PrefixCursor(Cursor cursor, String prefix) {
            super(cursor);
            mPrefix = prefix;
        }

        /**
         * Example: with prefix "topics_", getColumnIndex("title") returns the index of
         * topics_title, not of the card's own title. BaseAsset's readers and AttachmentState then
         * read by that index through the wrapped cursor, so for them redirecting the lookup is
         * enough.
         */
        @Override
        public int getColumnIndex(String columnName) {
            return super.getColumnIndex(mPrefix + columnName);
        }
    }
}
