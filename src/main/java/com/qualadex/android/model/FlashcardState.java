package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

/**
 * The user's answer to a flashcard in a category: its flashcard status (red/yellow/green or
 * unanswered), whether it was correct (null: unanswered), the chosen answer ids, the raw answer
 * text of numeric, ordered and hotspot questions, the time taken, and the scratch pad drawing.
 * The drawing is saved on the device under {@link #getLocalImageUrl()} and, once uploaded
 * (scratch_pad_image, a data URL), comes back as the image of image_id (its url read with the
 * images join). synced is not read back from a row.
 */
@Api(path = "flashcard_states")
public class FlashcardState extends BaseState {
    public static final Parcelable.Creator<FlashcardState> CREATOR = new Parcelable.Creator<FlashcardState>() {
        @Override
        public FlashcardState createFromParcel(Parcel in) {
            return new FlashcardState(in);
        }

        @Override
        public FlashcardState[] newArray(int size) {
            return new FlashcardState[size];
        }
    };

    /**
     * Columns of the states with the url of their uploaded drawing and, for a question delivered
     * in a certification of the state's category, its certification flashcard row.
     */
    public static final String[] PROJECTION = new String[]{
            "flashcard_states.*",
            "images.url",
            "(SELECT ase_flashcards._id FROM ase_flashcards"
                    + " JOIN user_certifications ON ase_flashcards.user_certification_id=user_certifications.id"
                    + " JOIN certifications ON user_certifications.certification_id=certifications.id"
                    + " WHERE ase_flashcards.id=flashcard_states.flashcard_id"
                    + " AND certifications.category_id=flashcard_states.category_id)"
                    + " AS certification_flashcard_id"
    };

    private int id;
    @Expose
    private int flashcard_id;
    @Expose
    private int category_id;
    @Expose
    private int flashcard_status_id;
    @Expose
    private Boolean correct;
    @Expose
    private int[] answer_ids = new int[0];
    @Expose
    private String raw_answer_data;
    @Expose
    private int image_id;
    @Expose
    private int time_in_seconds;
    @Expose
    private long mobile_created_at;
    @Expose
    private long last_reset_at;
    @Expose
    private String scratch_pad_image;
    private boolean image_to_upload;
    private String imageUrl;
    private int certificationFlashcardId;
    private boolean synced;

    public FlashcardState() {
    }

    public FlashcardState(@NonNull Cursor cursor) {
        id = BaseAsset.readInt(cursor, "_id");
        flashcard_id = BaseAsset.readInt(cursor, "flashcard_id");
        category_id = BaseAsset.readInt(cursor, "category_id");
        flashcard_status_id = BaseAsset.readInt(cursor, "flashcard_status_id");
        int index = cursor.getColumnIndex("correct");
        correct = index != -1 && !cursor.isNull(index) ? cursor.getInt(index) != 0 : null;
        raw_answer_data = BaseAsset.readString(cursor, "raw_answer_data");
        image_id = BaseAsset.readInt(cursor, "image_id");
        image_to_upload = BaseAsset.readBoolean(cursor, "image_to_upload");
        time_in_seconds = BaseAsset.readInt(cursor, "time_in_seconds");
        mobile_created_at = BaseAsset.readLong(cursor, "mobile_created_at");
        last_reset_at = BaseAsset.readLong(cursor, "last_reset_at");
        imageUrl = BaseAsset.readString(cursor, "url");
        certificationFlashcardId = BaseAsset.readInt(cursor, "certification_flashcard_id");
    }

    protected FlashcardState(Parcel in) {
        id = in.readInt();
        flashcard_id = in.readInt();
        category_id = in.readInt();
        flashcard_status_id = in.readInt();
        correct = (Boolean) in.readValue(Boolean.class.getClassLoader());
        answer_ids = in.createIntArray();
        raw_answer_data = in.readString();
        image_id = in.readInt();
        time_in_seconds = in.readInt();
        mobile_created_at = in.readLong();
        last_reset_at = in.readLong();
        image_to_upload = in.readByte() != 0;
        imageUrl = in.readString();
        certificationFlashcardId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(flashcard_id);
        dest.writeInt(category_id);
        dest.writeInt(flashcard_status_id);
        dest.writeValue(correct);
        dest.writeIntArray(answer_ids);
        dest.writeString(raw_answer_data);
        dest.writeInt(image_id);
        dest.writeInt(time_in_seconds);
        dest.writeLong(mobile_created_at);
        dest.writeLong(last_reset_at);
        dest.writeByte((byte) (image_to_upload ? 1 : 0));
        dest.writeString(imageUrl);
        dest.writeInt(certificationFlashcardId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int getId() {
        return id;
    }

    public int getFlashcardId() {
        return flashcard_id;
    }

    public void setFlashcardId(int flashcardId) {
        this.flashcard_id = flashcardId;
    }

    public int getCategoryId() {
        return category_id;
    }

    public void setCategoryId(int categoryId) {
        this.category_id = categoryId;
    }

    public int getFlashcardStatusId() {
        return flashcard_status_id;
    }

    public void setFlashcardStatusId(int flashcardStatusId) {
        this.flashcard_status_id = flashcardStatusId;
    }

    public Boolean getCorrect() {
        return correct;
    }

    public void setCorrect(Boolean correct) {
        this.correct = correct;
    }

    public int[] getAnswerIds() {
        return answer_ids;
    }

    public void setAnswerIds(int[] answerIds) {
        this.answer_ids = answerIds;
    }

    public String getRawAnswerData() {
        return raw_answer_data;
    }

    public void setRawAnswerData(String rawAnswerData) {
        this.raw_answer_data = rawAnswerData;
    }

    /**
     * The tapped point; without one (unanswered), a point outside every image.
     */
    @NonNull
    public HotspotEntry getRawAnswerDataAsHotspotEntry() {
        HotspotEntry entry = new Gson().fromJson(raw_answer_data, HotspotEntry.class);
        return entry != null ? entry : new HotspotEntry(-1, -1);
    }

    @NonNull
    public AnswerNumericEntry getRawAnswerDataAsNumericEntry() {
        return AnswerNumericEntry.fromJson(raw_answer_data);
    }

    public void setTimeInSeconds(int timeInSeconds) {
        this.time_in_seconds = timeInSeconds;
    }

    public long getLastResetAt() {
        return last_reset_at;
    }

    public void setLastResetAt(long lastResetAt) {
        this.last_reset_at = lastResetAt;
    }

    @Override
    public long getMobileCreatedAt() {
        return mobile_created_at;
    }

    public void setMobileCreatedAt(long mobileCreatedAt) {
        this.mobile_created_at = mobileCreatedAt;
    }

    /**
     * The url of the state's drawing: the uploaded image's, or the one last set.
     */
    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * The key (hashed into the file name) of the drawing saved on the device for this flashcard
     * in this category.
     */
    @NonNull
    public String getLocalImageUrl() {
        return "flashcard_state_" + flashcard_id + "_" + category_id + ".png";
    }

    public boolean hasImageToUpload() {
        return image_to_upload;
    }

    public void setImageToUpload(boolean imageToUpload) {
        this.image_to_upload = imageToUpload;
    }

    /**
     * The drawing as a data URL, sent with the upload.
     */
    public void setScratchPadImage(String scratchPadImage) {
        this.scratch_pad_image = scratchPadImage;
    }

    public int getCertificationFlashcardId() {
        return certificationFlashcardId;
    }

    @Override
    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.FlashcardStates.CONTENT_URI;
    }

    /**
     * The row's columns; the answer ids go to flashcard_states_answers.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("flashcard_id", flashcard_id);
        values.put("category_id", category_id);
        values.put("flashcard_status_id", flashcard_status_id);
        values.put("correct", correct == null ? null : correct ? 1 : 0);
        values.put("raw_answer_data", raw_answer_data);
        values.put("image_id", image_id);
        values.put("image_to_upload", image_to_upload ? 1 : 0);
        values.put("time_in_seconds", time_in_seconds);
        values.put("mobile_created_at", mobile_created_at);
        values.put("last_reset_at", last_reset_at);
        values.put("synced", synced ? 1 : 0);
        return values;
    }
}
