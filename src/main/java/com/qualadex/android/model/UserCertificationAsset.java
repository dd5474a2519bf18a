package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;

/**
 * A certification the user is taking: the questions delivered to it so far, when the next ones
 * come and when it was earned (epoch ms). Read joined to its certification. The credits,
 * answered and available questions and the state (1 available, 2 started, 3 passed) are worked
 * out by AssetHelper. Its row gets the user from the provider.
 */
@Api(path = "user_certifications")
public class UserCertificationAsset extends BaseAsset {
    /**
     * The user certification's columns (its id as user_certification_id) and the certification's.
     */
    public static final String[] PROJECTION_JOIN_CERTIFICATIONS = new String[]{
            "user_certifications.id AS user_certification_id",
            "user_certifications.user_id",
            "user_certifications.certification_id",
            "user_certifications.certification_earned_at",
            "user_certifications.next_questions_delivery_date",
            "certifications.*"
    };

    private int user_id;
    @Expose
    private int certification_id;
    @Expose
    private long certification_earned_at;
    @Expose
    private long next_questions_delivery_date;
    @Expose
    private ArrayList<CertificationFlashcardAsset> questions_delivered = new ArrayList<>();
    private CertificationAsset certificationAsset;
    private ArrayList<CertificationFlashcardAsset> availableQuestions = new ArrayList<>();
    private int numberOfEarnedCredits;
    private int numberOfAnsweredQuestions;
    private int userCertificationState;

    private UserCertificationAsset() {
    }

    public UserCertificationAsset(@NonNull Cursor cursor) {
        super(cursor);
        id = readInt(cursor, "user_certification_id");
        user_id = readInt(cursor, "user_id");
        certification_id = readInt(cursor, "certification_id");
        certification_earned_at = readLong(cursor, "certification_earned_at");
        next_questions_delivery_date = readLong(cursor, "next_questions_delivery_date");
        certificationAsset = new CertificationAsset(cursor);
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.UserCertifications.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("certification_id", certification_id);
        values.put("certification_earned_at", certification_earned_at);
        values.put("next_questions_delivery_date", next_questions_delivery_date);
        return values;
    }

    /**
     * Replaces the row and its delivered questions. The old row is deleted first: a plain insert
     * of an existing id fails, and the row's delete trigger removes its questions.
     */
    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = createDeleteDatabaseOperations();
        operations.addAll(super.createInsertDatabaseOperations());
        Uri uri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.CertificationFlashcards.CONTENT_URI);
        for (CertificationFlashcardAsset question : questions_delivered) {
            ContentValues values = question.getContentValues();
            values.put("user_certification_id", id);
            operations.add(ContentProviderOperation.newInsert(uri).withValues(values).build());
        }
        return operations;
    }

    public int getUserId() {
        return user_id;
    }

    public int getCertificationId() {
        return certification_id;
    }

    /**
     * The certification, read from the same row; null for a downloaded user certification.
     */
    public CertificationAsset getCertificationAsset() {
        return certificationAsset;
    }

    public long getCertificationEarnedAt() {
        return certification_earned_at;
    }

    public long getNextQuestionsDeliveryDate() {
        return next_questions_delivery_date;
    }

    public ArrayList<CertificationFlashcardAsset> getQuestionsDelivered() {
        return questions_delivered;
    }

    public void setQuestionsDelivered(ArrayList<CertificationFlashcardAsset> questionsDelivered) {
        this.questions_delivered = questionsDelivered;
    }

    public ArrayList<CertificationFlashcardAsset> getAvailableQuestions() {
        return availableQuestions;
    }

    public void setAvailableQuestions(ArrayList<CertificationFlashcardAsset> availableQuestions) {
        this.availableQuestions = availableQuestions;
    }

    public int getNumberOfEarnedCredits() {
        return numberOfEarnedCredits;
    }

    public void setNumberOfEarnedCredits(int numberOfEarnedCredits) {
        this.numberOfEarnedCredits = numberOfEarnedCredits;
    }

    public int getNumberOfAnsweredQuestions() {
        return numberOfAnsweredQuestions;
    }

    public void setNumberOfAnsweredQuestions(int numberOfAnsweredQuestions) {
        this.numberOfAnsweredQuestions = numberOfAnsweredQuestions;
    }

    public int getUserCertificationState() {
        return userCertificationState;
    }

    public void setUserCertificationState(int userCertificationState) {
        this.userCertificationState = userCertificationState;
    }
}
