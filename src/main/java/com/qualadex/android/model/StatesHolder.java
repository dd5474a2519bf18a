package com.qualadex.android.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Body of a state upload: each request sets one field, whose name is the JSON key the API reads
 * (e.g. {"flashcard_states":[…]} or {"bookmark":{…}}).
 */
public class StatesHolder {
    @Expose
    public UserAsset user;
    @Expose
    public ArrayList<UserState> user_states;
    @Expose
    public ArrayList<FlashcardState> flashcard_states;
    @Expose
    public ArrayList<CategoryState> category_states;
    @Expose
    public ArrayList<TopicState> topic_states;
    @Expose
    public ArrayList<AssetAssociationState> asset_association_states;
    @Expose
    public ArrayList<AttachmentState> attachment_states;
    @Expose
    public ArrayList<PurchaseReceiptAsset> purchase_receipts;
    @Expose
    public UserQuizAsset user_quiz_asset;
    @Expose
    public BookmarkState bookmark;
    @Expose
    public HighlightState highlight;
    @Expose
    public NoteState note;
    @Expose
    public HashMap<String, String> user_profile;
}
