/*
 * Carries a deck record between api JSON, a provider cursor row and a Parcel, and back to
 * ContentValues for the decks table, on top of BaseAsset. Two fields live outside the table.
 * largeContentUrl comes from the attachments join in PROJECTION_ATTACHMENTS, and cards is filled
 * by a caller through setCards. Both travel through a Parcel, but getContentValues writes neither.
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
 * Asset definition for Deck: a titled list of cards ("Standard", "Articles" or "Episodes"), with
 * the large url of its icon attachment.
 */
@Api(path = "decks")
public class DeckAsset extends BaseAsset {
    public static final Parcelable.Creator<DeckAsset> CREATOR = new Parcelable.Creator<DeckAsset>() {
        @Override
        public DeckAsset createFromParcel(Parcel in) {
            return new DeckAsset(in);
        }

        @Override
        public DeckAsset[] newArray(int size) {
            return new DeckAsset[size];
        }
    };

    /**
     * Provider columns to return with a query joined to the icon attachment.
     */
    public static final String[] PROJECTION_ATTACHMENTS = new String[]{
            "decks.id",
            "decks.title",
            "decks.icon_id",
            "decks.deck_type",
            "attachments.large_content_url"
    };

    /**
     * Json fields from api.
     */
    @Expose
    private String title;
    @Expose
    private int icon_id;
    @Expose
    private String deck_type;

    /**
     * Comes only from the large_content_url column of a query joined to attachments, or from a
     * Parcel; it is never written to the decks table.
     */
    private String largeContentUrl;

    /**
     * Starts as an empty list for decks made by the no-argument or cursor constructor; the Parcel
     * constructor replaces it with the list that was written.
     */
    private ArrayList<CardAsset> cards = new ArrayList<>();

    /**
     * Constructors.
     */
    public DeckAsset() {
    }

    public DeckAsset(Cursor cursor) {
        super(cursor);
        title = readString(cursor, "title");
        icon_id = readInt(cursor, "icon_id");
        deck_type = readString(cursor, "deck_type");
        // The qualified projection column attachments.large_content_url is looked up here by its
        // short name, so a query without that join supplies no url.
        largeContentUrl = readString(cursor, "large_content_url");
    }

    protected DeckAsset(Parcel in) {
        super(in);
        title = in.readString();
        icon_id = in.readInt();
        deck_type = in.readString();
        largeContentUrl = in.readString();
        // Cards are read as a typed list after all scalar fields, matching writeTypedList at the
        // end of writeToParcel; each card is rebuilt by CardAsset.CREATOR.
        cards = in.createTypedArrayList(CardAsset.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(title);
        dest.writeInt(icon_id);
        dest.writeString(deck_type);
        dest.writeString(largeContentUrl);
        dest.writeTypedList(cards);
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Decks.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("title", title);
        values.put("icon_id", icon_id);
        values.put("deck_type", deck_type);
        // Only the three stored columns are added, so a caller who needs the cards saved must
        // store them separately.
        return values;
    }

    /**
     * Getters and Setters.
     */
    public String getTitle() {
        return title;
    }

    public String getDeckType() {
        return deck_type;
    }

    public String getLargeContentUrl() {
        return largeContentUrl;
    }

    public ArrayList<CardAsset> getCards() {
        return cards;
    }

    public void setCards(ArrayList<CardAsset> cards) {
        this.cards = cards;
    }
}
