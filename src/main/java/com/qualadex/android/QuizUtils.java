/*
 * Starts, resumes, restarts or reviews a quiz for a category or a user-made quiz, and builds the
 * status text shown for a category. checkForQuizStart is the entry point: it loads or creates the
 * category state, gathers the flashcards, then either asks the user through a dialog or goes
 * straight to a new session, depending on the stored status. Every session path records an
 * analytics event and then hands the chosen navigation item, cards and a ProgressMeterData to
 * FragmentFactory. The context must be an Activity, because each path casts it to one before
 * showing the fragment.
 */
package com.qualadex.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;

import androidx.annotation.NonNull;

import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.CategoryState;
import com.qualadex.android.model.CategoryStatus;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ProgressMeterData;
import com.qualadex.android.model.UserQuizAsset;

import java.util.ArrayList;
import java.util.HashMap;

public class QuizUtils {

    /**
     * A state is created when none is stored, so later steps can rely on a non-null categoryState.
     * The flashcards are loaded before any dialog opens so the button handlers can reuse the same
     * list. The two user-quiz destination strings take their cards from the user quiz and get an
     * empty list if it does not load; any other destination loads the cards for categoryId.
     */
    public static void checkForQuizStart(@NonNull final Context context, @NonNull final NavigationItemAsset navigationItemAsset, final int categoryId) {
        Debug.v("categoryId: %d", categoryId);

        final ContentResolver contentResolver = context.getContentResolver();

        CategoryState categoryState = AssetHelper.loadCategoryState(contentResolver, categoryId);

        if(categoryState == null) {
            categoryState = AssetHelper.createCategoryState(context, categoryId, false);
        }

        final ArrayList<FlashcardAsset> flashcards = new ArrayList<>();

        switch(navigationItemAsset.getNavigationDestination()) {
            case "internal_user_quiz_item_quiz_style":
            case "internal_user_quiz_item_questions_style":
                final UserQuizAsset userQuizAsset = AssetHelper.loadUserQuizWithFlashcards(context, navigationItemAsset.getId(), false);

                if(userQuizAsset != null) {
                    flashcards.addAll(userQuizAsset.getFlashcardAssets());
                }

                break;
            default:
                flashcards.addAll(AssetHelper.loadFlashcards(context, categoryId, false));
                break;
        }

        // The lambdas below need an effectively final variable, and categoryState may be
        // reassigned above, so it is copied first.
        final CategoryState categoryStateFinal = categoryState;

        // In progress offers continue or start over, completed offers start over or review, and
        // any other status, including a newly created state, starts a fresh session without
        // asking.
        if(CategoryStatus.getInstance(context).inProgress == categoryState.getCategoryStatusId()) {
            Debug.v("IN_PROGRESS");

            new AlertDialog.Builder(context)
                    .setMessage(R.string.continue_or_start_over)
                    .setPositiveButton(R.string.choice_continue, (dialog, which) -> {
                        continueQuizSession(context, navigationItemAsset, categoryStateFinal, flashcards);
                        dialog.dismiss();
                    })
                    .setNeutralButton(R.string.choice_start_over, (dialog, which) -> {
                        restartedQuizSession(context, navigationItemAsset, categoryStateFinal, flashcards);
                        dialog.dismiss();
                    })
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                        dialog.dismiss();
                    })
                    .create()
                    .show();
        } else if(CategoryStatus.getInstance(context).completed == categoryState.getCategoryStatusId()) {
            Debug.v("COMPLETED");

            new AlertDialog.Builder(context)
                    .setMessage(R.string.start_over)
                    .setPositiveButton(R.string.choice_start_over, (dialog, which) -> {
                        restartedQuizSession(context, navigationItemAsset, categoryStateFinal, flashcards);
                        dialog.dismiss();
                    })
                    .setNeutralButton(R.string.review, (dialog, which) -> {
                        reviewQuizSession(context, navigationItemAsset, categoryStateFinal);
                        dialog.dismiss();
                    })
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                        dialog.dismiss();
                    })
                    .create()
                    .show();
        } else {
            startNewQuizSession(context, navigationItemAsset, categoryState, flashcards);
        }
    }

    /**
     * Logs a custom-quiz event keyed by quiz name for user quizzes, otherwise a quiz event keyed
     * by category id. It then resumes at the saved position. The cards keep their stored order
     * except that cards with a recorded answer are moved to the front, and the meter is built with
     * zero counts.
     */
    private static void continueQuizSession(@NonNull final Context context, @NonNull final NavigationItemAsset navigationItemAsset, @NonNull final CategoryState categoryState, @NonNull final ArrayList<FlashcardAsset> flashcards) {
        Debug.v();

        final HashMap<String, String> properties = new HashMap<>();

        if(NavigationDestination.isUserQuiz(navigationItemAsset.getNavigationDestination())) {
            properties.put(context.getString(R.string.property_name_of_quiz), navigationItemAsset.getName());

            Analytics.getInstance().trackEvent(R.string.event_continued_custom_quiz, properties);
        } else {
            properties.put(context.getString(R.string.property_quiz_category_id), String.valueOf(categoryState.getCategoryId()));

            Analytics.getInstance().trackEvent(R.string.event_continued_quiz, properties);
        }

        // The saved number becomes the meter index, so the session opens at that position in the
        // reordered list.
        final int startFlashcard = categoryState.getNumber();

        final ProgressMeterData progressMeterData = new ProgressMeterData(
                context,
                flashcards.size(),
                0,
                0,
                0,
                0,
                0,
                false,
                FlashcardStatus.getInstance(context).unanswered,
                null
        );

        progressMeterData.setIndex(startFlashcard);

        FragmentFactory.setFragment((Activity) context, navigationItemAsset, orderFinishedFirst(flashcards), progressMeterData);
    }

    @NonNull
    public static String getQuizStatusText(@NonNull final Context context, final int categoryStatusId, final int number, final int total, final int correct, long timeInSeconds) {
        String statusText = "";

        if(categoryStatusId == 0 || categoryStatusId == CategoryStatus.getInstance(context).notStarted) {
            statusText = context.getString(R.string.not_started);
        } else if(categoryStatusId == CategoryStatus.getInstance(context).completed  && total > 0) {
            Debug.v("time: %d", timeInSeconds);

            final long sec = timeInSeconds % 60;

            // Taking the remainder by 3600 first keeps minutes in 0 to 59 once the hours are split
            // off; for 3725 that is 125 / 60 = 2.
            final long min = (timeInSeconds % 3600) / 60;

            final long hour = timeInSeconds / 3600;

            // Under an hour the hours field is left out, so 125 seconds shows as 2m 5s.
            if(hour == 0) {
                statusText = Utils.format("%s - %d%%   %s - %dm %ds",
                        context.getString(R.string.score).toUpperCase(),
                        Math.round(correct * 100.0f / total),
                        context.getString(R.string.time).toUpperCase(),
                        min,
                        sec
                );
            } else {
                statusText = Utils.format("%s - %d%%   %s - %dh %dm %ds",
                        context.getString(R.string.score).toUpperCase(),
                        Math.round(correct * 100.0f / total),
                        context.getString(R.string.time).toUpperCase(),
                        hour,
                        min,
                        sec
                );
            }
        } else if(categoryStatusId == CategoryStatus.getInstance(context).inProgress) {
            statusText = Utils.format("%s - %d %s %d %s", context.getString(R.string.in_progress), number, context.getString(R.string.of), total, context.getString(R.string.completed));
        }

        return statusText;
    }

    /**
     * Cards whose getCorrect() is non-null keep their relative order at the front, and the rest
     * follow in their original order. For example [a, B, c, D], with B and D answered, becomes [B,
     * D, a, c].
     */
    private static ArrayList<FlashcardAsset> orderFinishedFirst(@NonNull final ArrayList<FlashcardAsset> flashcards) {
        Debug.v(flashcards.size());

        final ArrayList<FlashcardAsset> orderedFlashcards = new ArrayList<>();

        int finishedLength = 0;

        for (int index = 0, length = flashcards.size(); index < length; index++) {
            final FlashcardAsset flashcard = flashcards.get(index);

            if(flashcard.getCorrect() != null) {
                // finishedLength is the next slot after the answered cards already placed, so each
                // answered card goes directly after the previous one.
                orderedFlashcards.add(finishedLength++, flashcard);
            } else {
                // Exactly index cards have been added at this point, so inserting at index appends
                // to the end of the list.
                orderedFlashcards.add(index, flashcard);
            }
        }

        return orderedFlashcards;
    }

    /**
     * Clears the category state, marks it in progress, then resets each given card. The timestamp
     * is taken once, so every card gets the same reset time.
     */
    private static void resetQuiz(@NonNull final Context context, @NonNull final CategoryState categoryState, @NonNull final ArrayList<FlashcardAsset> flashcards) {
        Debug.v();

        final long timestamp = System.currentTimeMillis();

        AssetHelper.resetCategoryState(context, categoryState, true);

        AssetHelper.updateCategoryState(context, categoryState, CategoryStatus.getInstance(context).inProgress, null, null);

        for (FlashcardAsset flashcard : flashcards) {
            AssetHelper.resetFlashcardState(context, flashcard, true, true, timestamp);
        }
    }

    /**
     * Logs a restarted event, then delegates to startNewQuizSession, which logs a started event as
     * well, so a restart records both.
     */
    private static void restartedQuizSession(@NonNull final Context context, @NonNull final NavigationItemAsset navigationItemAsset, @NonNull final CategoryState categoryState, @NonNull final ArrayList<FlashcardAsset> flashcards) {
        Debug.v();

        final HashMap<String, String> properties = new HashMap<>();
        properties.put(context.getString(R.string.property_quiz_category_id), String.valueOf(categoryState.getCategoryId()));

        Analytics.getInstance().trackEvent(R.string.event_restarted_quiz, properties);

        startNewQuizSession(context, navigationItemAsset, categoryState, flashcards);
    }

    /**
     * Builds a new navigation item instead of changing the caller's. It copies the id, name and
     * resource id, and points it at the custom or standard review destination depending on whether
     * the source is a user quiz.
     */
    private static void reviewQuizSession(@NonNull final Context context, @NonNull final NavigationItemAsset navigationItemAsset, @NonNull final CategoryState categoryState) {
        Debug.v("category: %d, navigationItemAsset: %s", categoryState.getCategoryId(), navigationItemAsset);

        final NavigationItemAsset reviewNavigationItemAsset = new NavigationItemAsset();
        reviewNavigationItemAsset.setId(navigationItemAsset.getId());
        reviewNavigationItemAsset.setName(navigationItemAsset.getName());

        if(NavigationDestination.isUserQuiz(navigationItemAsset.getNavigationDestination())) {
            reviewNavigationItemAsset.setNavigationDestination("internal_custom_quiz_review");
        } else {
            reviewNavigationItemAsset.setNavigationDestination("internal_quiz_review");
        }

        reviewNavigationItemAsset.setResourceId(navigationItemAsset.getResourceId());

        FragmentFactory.setFragment((Activity) context, reviewNavigationItemAsset);
    }

    /**
     * Cards are shuffled before the reset, and the shuffled list is both reset and shown. The
     * meter starts with zero counts and the unanswered flashcard status.
     */
    private static void startNewQuizSession(@NonNull final Context context, @NonNull final NavigationItemAsset navigationItemAsset, @NonNull final CategoryState categoryState, @NonNull final ArrayList<FlashcardAsset> flashcards) {
        Debug.v();

        final HashMap<String, String> properties = new HashMap<>();
        properties.put(context.getString(R.string.property_quiz_category_id), String.valueOf(categoryState.getCategoryId()));

        Analytics.getInstance().trackEvent(R.string.event_started_quiz, properties);

        final ArrayList<FlashcardAsset> randomizedFlashcards = Utils.randomizeFlashcards(context, flashcards);

        resetQuiz(context, categoryState, randomizedFlashcards);

        final ProgressMeterData progressMeterData = new ProgressMeterData(
                context,
                randomizedFlashcards.size(),
                0,
                0,
                0,
                0,
                0,
                false,
                FlashcardStatus.getInstance(context).unanswered,
                null
        );

        FragmentFactory.setFragment((Activity) context, navigationItemAsset, randomizedFlashcards, progressMeterData);
    }
}
