/*
 * Carries a flashcard between api JSON, provider cursor rows, a Parcel and ContentValues for the
 * flashcards table, on top of AssociableAsset. Four projections shape the cursor. PROJECTION gives
 * the stored columns, PROJECTION_FILTERS adds per-user state and grouping through aliases the
 * cursor constructor reads, and PROJECTION_FTS and PROJECTION_ASSET_ASSOCIATION serve search and
 * association queries. Answers, state, case, exhibits and other related objects are not table
 * columns; callers attach them through setters and a Parcel carries them. The id arrays from JSON
 * feed createInsertDatabaseOperations, which appends join rows after the base insert.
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
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Asset definition for Flashcard: a question of any type with its rationale. Loaded whole, it
 * carries its answers, state, case, images, mnemonics, attachments, exhibits and associations;
 * the filter projections add the user's status, the category and the grouping it is in.
 */
@Api(path = "flashcards")
@AssetType(type = "Flashcard")
public class FlashcardAsset extends AssociableAsset {
    public static final Parcelable.Creator<FlashcardAsset> CREATOR = new Parcelable.Creator<FlashcardAsset>() {
        @Override
        public FlashcardAsset createFromParcel(Parcel in) {
            return new FlashcardAsset(in);
        }

        @Override
        public FlashcardAsset[] newArray(int size) {
            return new FlashcardAsset[size];
        }
    };

    /**
     * Provider columns to return with a query.
     */
    public static final String[] PROJECTION = new String[]{
            "flashcards.id",
            "flashcards.question",
            "flashcards.rationale",
            "flashcards.case_id",
            "flashcards.case_order",
            "flashcards.question_type",
            "flashcards.blank_text_columns",
            "flashcards.exhibit_id"
    };

    /**
     * Provider columns to return with a category query joined to the user's states and the
     * flashcard's standard grouping.
     */
    public static final String[] PROJECTION_FILTERS = ArrayUtils.addAll(PROJECTION,
            "categories.id AS category_id",
            "flashcard_states.flashcard_status_id",
            "flashcard_states.correct",
            "asset_associations.asset_a_id AS grouping_id",
            "asset_associations.sort_order AS asset_association_order");

    /**
     * Provider columns to return with an FTS query.
     */
    public static final String[] PROJECTION_FTS = new String[]{
            DatabaseContractHelper.formatQueryDistinctParameter("flashcards.id"),
            "flashcards.question",
            "flashcards.rationale",
            "flashcards.question_type",
            "product_associations.category_id"
    };

    /**
     * Provider columns to return with an asset association query.
     */
    public static final String[] PROJECTION_ASSET_ASSOCIATION = new String[]{
            DatabaseContractHelper.formatQueryDistinctParameter("flashcards.id"),
            "flashcards.question",
            "flashcards.rationale",
            "flashcards.question_type",
            "asset_associations.button_text AS asset_association_button_text",
            "asset_associations.sort_order AS asset_association_order",
            "asset_associations.asset_a_context AS asset_association_asset_a_context"
    };

    /**
     * Json fields from api.
     */
    @Expose
    private String question;
    @Expose
    private String rationale;
    @Expose
    private int case_id;
    @Expose
    private int case_order;
    @Expose
    private String question_type;
    @Expose
    private int blank_text_columns;
    @Expose
    private int exhibit_id;
    /**
     * image_ids, mnemonic_ids and attachment_ids are filled only from JSON. No constructor here
     * sets them and writeToParcel skips them, so on a flashcard from a cursor or Parcel they are
     * null.
     */
    @Expose
    private int[] image_ids;
    @Expose
    private int[] mnemonic_ids;
    @Expose
    private int[] attachment_ids;

    /**
     * categoryId and flashcardStatusId come only from joined cursor columns, setters or a Parcel,
     * as does groupingId, which has no setter. category_id is returned by PROJECTION_FILTERS or
     * PROJECTION_FTS; the other two come only from PROJECTION_FILTERS. getContentValues writes
     * none of them.
     */
    private int categoryId;
    private int flashcardStatusId;
    private int groupingId;
    /**
     * Not read from any cursor column; set by setExhibitButtonText and kept across a Parcel.
     */
    private String exhibitButtonText;

    /**
     * The user's correct flag from the filter projections; null while unanswered.
     */
    private Boolean correct;
    /**
     * These related objects and lists are attached by callers through setters. None is stored by
     * getContentValues, and each survives a Parcel round trip.
     */
    private FlashcardState flashcardState;
    private CaseAsset caseAsset;
    private ArrayList<AnswerAsset> answers = new ArrayList<>();
    private ArrayList<AttachmentAsset> attachments = new ArrayList<>();
    private ArrayList<ImageAsset> images = new ArrayList<>();
    private ArrayList<MnemonicAsset> mnemonics = new ArrayList<>();
    private ArrayList<ExhibitAsset> exhibits = new ArrayList<>();
    private ArrayList<TopicAsset> exhibitTopics = new ArrayList<>();
    /**
     * Not parcelled.
     */
    private ArrayList<AssetAssociable> assetAssociables = new ArrayList<>();

    /**
     * Constructors.
     */
    public FlashcardAsset() {
    }

    public FlashcardAsset(Cursor cursor) {
        super(cursor);
        question = readString(cursor, "question");
        rationale = readString(cursor, "rationale");
        case_id = readInt(cursor, "case_id");
        case_order = readInt(cursor, "case_order");
        question_type = readString(cursor, "question_type");
        blank_text_columns = readInt(cursor, "blank_text_columns");
        exhibit_id = readInt(cursor, "exhibit_id");
        // Read under the aliases from PROJECTION_FILTERS, such as categories.id AS category_id and
        // asset_associations.asset_a_id AS grouping_id; a plain PROJECTION query returns none of
        // these three columns.
        categoryId = readInt(cursor, "category_id");
        flashcardStatusId = readInt(cursor, "flashcard_status_id");
        groupingId = readInt(cursor, "grouping_id");
        // getColumnIndex gives -1 when the projection has no correct column, and the isNull check
        // keeps an unanswered card at null. Otherwise 0 becomes false and any other value, such as
        // 1, becomes true.
        int index = cursor.getColumnIndex("correct");
        if (index != -1 && !cursor.isNull(index)) correct = cursor.getInt(index) != 0;
    }

    protected FlashcardAsset(Parcel in) {
        super(in);
        question = in.readString();
        rationale = in.readString();
        case_id = in.readInt();
        case_order = in.readInt();
        question_type = in.readString();
        blank_text_columns = in.readInt();
        exhibit_id = in.readInt();
        categoryId = in.readInt();
        flashcardStatusId = in.readInt();
        groupingId = in.readInt();
        // After the stored columns the parcel continues with the non-column fields, nested
        // parcelables and typed lists, and this whole sequence must match writeToParcel exactly.
        exhibitButtonText = in.readString();
        // readValue restores the boxed flag together with its null, so all three states (true,
        // false, unanswered) survive; a plain boolean would lose the null.
        correct = (Boolean) in.readValue(Boolean.class.getClassLoader());
        flashcardState = in.readParcelable(FlashcardState.class.getClassLoader());
        caseAsset = in.readParcelable(CaseAsset.class.getClassLoader());
        answers = in.createTypedArrayList(AnswerAsset.CREATOR);
        attachments = in.createTypedArrayList(AttachmentAsset.CREATOR);
        images = in.createTypedArrayList(ImageAsset.CREATOR);
        mnemonics = in.createTypedArrayList(MnemonicAsset.CREATOR);
        exhibits = in.createTypedArrayList(ExhibitAsset.CREATOR);
        // assetAssociables is not read here. Its field initializer runs before this constructor
        // body, so after unparcelling it is an empty list.
        exhibitTopics = in.createTypedArrayList(TopicAsset.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(question);
        dest.writeString(rationale);
        dest.writeInt(case_id);
        dest.writeInt(case_order);
        dest.writeString(question_type);
        dest.writeInt(blank_text_columns);
        dest.writeInt(exhibit_id);
        dest.writeInt(categoryId);
        dest.writeInt(flashcardStatusId);
        dest.writeInt(groupingId);
        dest.writeString(exhibitButtonText);
        // writeValue keeps null distinct from true and false, which is what readValue in the
        // Parcel constructor relies on.
        dest.writeValue(correct);
        dest.writeParcelable(flashcardState, flags);
        dest.writeParcelable(caseAsset, flags);
        dest.writeTypedList(answers);
        dest.writeTypedList(attachments);
        dest.writeTypedList(images);
        dest.writeTypedList(mnemonics);
        dest.writeTypedList(exhibits);
        dest.writeTypedList(exhibitTopics);
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Flashcards.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        // Only the seven stored columns are added; filter fields, join fields and related lists
        // are rebuilt from queries or setters, not saved here.
        ContentValues values = super.getContentValues();
        values.put("question", question);
        values.put("rationale", rationale);
        values.put("case_id", case_id);
        values.put("case_order", case_order);
        values.put("question_type", question_type);
        values.put("blank_text_columns", blank_text_columns);
        values.put("exhibit_id", exhibit_id);
        return values;
    }

    /**
     * Getters and Setters.
     */
    public String getQuestion() {
        return question;
    }

    public String getRationale() {
        return rationale;
    }

    public int getCaseId() {
        return case_id;
    }

    public int getCaseOrder() {
        return case_order;
    }

    public String getQuestionType() {
        return question_type;
    }

    public int getBlankTextColumns() {
        return blank_text_columns;
    }

    public int getExhibitId() {
        return exhibit_id;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getFlashcardStatusId() {
        return flashcardStatusId;
    }

    public void setFlashcardStatusId(int flashcardStatusId) {
        this.flashcardStatusId = flashcardStatusId;
    }

    public int getGroupingId() {
        return groupingId;
    }

    public String getExhibitButtonText() {
        return exhibitButtonText;
    }

    public void setExhibitButtonText(String exhibitButtonText) {
        this.exhibitButtonText = exhibitButtonText;
    }

    public Boolean getCorrect() {
        // A boxed Boolean that is null for an unanswered card, so callers must check for null
        // before unboxing it.
        return correct;
    }

    public FlashcardState getFlashcardState() {
        return flashcardState;
    }

    public void setFlashcardState(FlashcardState flashcardState) {
        this.flashcardState = flashcardState;
    }

    public CaseAsset getCase() {
        return caseAsset;
    }

    public void setCase(CaseAsset caseAsset) {
        this.caseAsset = caseAsset;
    }

    public ArrayList<AnswerAsset> getAnswers() {
        return answers;
    }

    public void setAnswers(ArrayList<AnswerAsset> answers) {
        this.answers = answers;
    }

    public ArrayList<AttachmentAsset> getAttachments() {
        return attachments;
    }

    public void setAttachments(ArrayList<AttachmentAsset> attachments) {
        this.attachments = attachments;
    }

    public ArrayList<ImageAsset> getImages() {
        return images;
    }

    public void setImages(ArrayList<ImageAsset> images) {
        this.images = images;
    }

    public ArrayList<MnemonicAsset> getMnemonics() {
        return mnemonics;
    }

    public void setMnemonics(ArrayList<MnemonicAsset> mnemonics) {
        this.mnemonics = mnemonics;
    }

    public ArrayList<ExhibitAsset> getExhibits() {
        return exhibits;
    }

    public void setExhibits(ArrayList<ExhibitAsset> exhibits) {
        this.exhibits = exhibits;
    }

    public ArrayList<TopicAsset> getExhibitTopics() {
        return exhibitTopics;
    }

    public void setExhibitTopics(ArrayList<TopicAsset> exhibitTopics) {
        this.exhibitTopics = exhibitTopics;
    }

    public ArrayList<AssetAssociable> getAssetAssociables() {
        return assetAssociables;
    }

    public void setAssetAssociables(ArrayList<AssetAssociable> assetAssociables) {
        this.assetAssociables = assetAssociables;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        // Starts from the base insert operations, so the flashcard's own insert comes first in the
        // list. Operations for the FlashcardsImages, FlashcardsMnemonics and FlashcardsAttachments
        // uris are appended after it, each named by its two key columns and given the matching id
        // array.
        ArrayList<ContentProviderOperation> operations = super.createInsertDatabaseOperations();
        // The three arrays are set only by JSON deserialization, so on a flashcard built from a
        // cursor or Parcel each is null when passed here.
        addJoinOperations(operations, DatabaseContract.FlashcardsImages.CONTENT_URI, "flashcard_id", "image_id", image_ids);
        addJoinOperations(operations, DatabaseContract.FlashcardsMnemonics.CONTENT_URI, "flashcard_id", "mnemonic_id", mnemonic_ids);
        addJoinOperations(operations, DatabaseContract.FlashcardsAttachments.CONTENT_URI, "flashcard_id", "attachment_id", attachment_ids);
        return operations;
    }
}
