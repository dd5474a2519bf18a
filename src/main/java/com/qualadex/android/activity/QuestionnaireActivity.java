/*
 * Runs a step-by-step questionnaire screen. A loader produces the current Questionnaire state, and
 * each finished load picks a fragment for it: welcome, date picker, multi-select question,
 * single-choice question or summary. That fragment is swapped into the container. Fragments report
 * answers or backward moves through the callback methods. Answers are stored on the current
 * Question, then loader 0 is restarted with the questionnaire and a go-back flag to compute the
 * next state. mQuestionnaire is the state shared between loader runs and fragments, and the
 * loading UI is switched on before every load and off after it finishes.
 */
package com.qualadex.android.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.QuestionnaireCallbacks;
import com.qualadex.android.QuestionnaireHelper;
import com.qualadex.android.QuestionnaireNavigation;
import com.qualadex.android.R;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.fragment.QuestionnaireDatePickerFragment;
import com.qualadex.android.fragment.QuestionnaireQuestionMCFragment;
import com.qualadex.android.fragment.QuestionnaireQuestionSATAFragment;
import com.qualadex.android.fragment.QuestionnaireSummaryFragment;
import com.qualadex.android.fragment.QuestionnaireWelcomeFragment;
import com.qualadex.android.loader.QuestionnaireLoader;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.questionnaire.Question;
import com.qualadex.android.model.questionnaire.Questionnaire;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class QuestionnaireActivity extends BaseActivity
        implements LoaderManager.LoaderCallbacks<Questionnaire>, QuestionnaireCallbacks, View.OnClickListener {

    private ProgressBar          mProgressBar;
    private View                 mCardNextView;
    private View                 mCardPreviousView;
    /**
     * Null until the first onLoadFinished. onBackPressed checks for null, but the answer and
     * previous-question callbacks read it directly, so they rely on a load having finished.
     */
    private Questionnaire        mQuestionnaire;
    /**
     * Taken from the navigation item's extra boolean. It decides whether a welcome screen can be
     * shown and whether leaving needs a confirmation dialog.
     */
    private boolean              bDisplayWelcomeScreen;

    @Override
    public int getContentView() {
        return R.layout.activity_questionnaire;
    }

    @Override
    boolean hasToolbarIcon() {
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        bDisplayWelcomeScreen = mNavigationItemAsset.getExtraBoolean();
        Debug.v("displayWelcomeScreen: %b", bDisplayWelcomeScreen);

        // Override toolbar display home as up button to false
        showHomeAsUp(false);

        mProgressBar = findViewById(R.id.progress_bar);
        mCardPreviousView = findViewById(R.id.card_previous);
        mCardNextView = findViewById(R.id.card_next);

        // Update UI to display loading state
        updateLoadingUi(true);

        // Hide the tangram graphic if the product var is set to true
        if (AssetHelper.loadProductVar(mContext, getString(R.string.hide_tangram_graphic), false)) {
            findViewById(R.id.graphic_tangram).setVisibility(View.GONE);
        }

        // Initialize the loader
        Bundle args = new Bundle();
        // On a first create mQuestionnaire is still null here, so the initial load gets no
        // questionnaire, only the welcome flag. Later loads use the go-back key instead of the
        // welcome key.
        args.putParcelable("args_questionnaire", mQuestionnaire);
        args.putBoolean("args_is_welcome", bDisplayWelcomeScreen);
        // Loader id 0 is the one id used throughout; restartLoader and getLoader in
        // updateLoadingUi refer to the same loader. initLoader reuses an existing loader with that
        // id, and forceLoad makes it run even if it already holds data.
        mLoaderManager.initLoader(0, args, QuestionnaireActivity.this).forceLoad();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Debug.v();
    }

    @Override
    public void onClick(View view) {
        Debug.v();
    }

    @Override
    public void onBackPressed() {
        Debug.v();

        Fragment currFrag = mFragmentManager.findFragmentById(R.id.container);
        // Three outcomes. From the welcome screen or before any data, the exit path is taken. With
        // no welcome screen and a previous question id of 0 there is nothing to go back to, so the
        // exit path is taken too. Otherwise one step back is loaded, and the summary flag only
        // changes which analytics event fires.
        if (currFrag instanceof QuestionnaireWelcomeFragment || mQuestionnaire == null) {
            checkToExitApp();
        } else if (!bDisplayWelcomeScreen && QuestionnaireHelper.getPreviousQuestionId(mQuestionnaire) == 0) {
            checkToExitApp();
        } else {
            onStartPreviousQuestion(currFrag instanceof QuestionnaireSummaryFragment);
        }
    }

    private void checkToExitApp() {
        Debug.v();

        // Without a welcome screen the activity closes at once. With one, the user must confirm:
        // the positive button has no listener attached, and only the negative button finishes.
        if (!bDisplayWelcomeScreen) {
            // Finish the activity
            finish();
        } else {

            // Create negative button onClick listener
            DialogInterface.OnClickListener exitListener = (dialog, which) -> {
                Debug.v();

                // Finish the activity
                finish();
            };

            // Create and show the dialog
            new CustomDialogFragment.Builder(mContext)
                    .setTitle(R.string.action_required)
                    .setSubTitle(R.string.complete_questionnaire)
                    .setPositiveButton(android.R.string.ok, null)
                    .setNegativeButton(R.string.exit_app, exitListener)
                    .create()
                    .show();
        }
    }


    @Override
    @NonNull
    public Loader<Questionnaire> onCreateLoader(int id, @Nullable Bundle args) {
        Debug.v();
        // The bundle is whichever one initLoader or restartLoader passed, so the loader sees
        // either the welcome flag or the go-back flag.
        return new QuestionnaireLoader(mContext, mNavigationItemAsset, args);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Questionnaire> loader, @NonNull Questionnaire data) {
        Debug.v("data: %s", data);

        // Save reference to questionnaire
        mQuestionnaire = data;

        // Update questionnaire to start questionnaire
        setNextQuestionnaireFragment();

        // Update the UI
        updateLoadingUi(false);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Questionnaire> loader) {
        Debug.v();
    }

    @Override
    public void onStartNextQuestion(@NonNull String response) {
        Debug.v("response: %s", response);
        // Gson turns a single String into a JSON primitive, while the list overload yields a JSON
        // array; for example "yes" stays one value and ["a","b"] becomes a two-item array.
        JsonElement eResponse = new Gson().toJsonTree(response);
        onStartQuestion(eResponse);
    }

    @Override
    public void onStartNextQuestion(@NonNull ArrayList<String> responses) {
        Debug.v("responses: %s", responses);
        JsonElement eResponse = new Gson().toJsonTree(responses);
        onStartQuestion(eResponse);

    }

    @Override
    public void onStartNextQuestion() {
        // Used when the screen has no answer to send; the null reaches setResponse unchanged
        // unless the question has a positive next id.
        onStartQuestion(null);
    }

    private void onStartQuestion(@Nullable JsonElement jsonElement) {
        Debug.v("jsonElement: %s", jsonElement);

        Question question = mQuestionnaire.getQuestion();

        if (question != null) {
            // A positive next-question id means the answer is wrapped together with that id by the
            // helper and an analytics event is sent. Otherwise the raw element is stored as is.
            // Example: with next id 5, the string "5" is passed to the helper and sent as the
            // question id property.
            if (question.getNextQuestion() > 0) {
                // Finish question
                question.setResponse(QuestionnaireHelper.createResponseJsonElement(String.valueOf(question.getNextQuestion()), jsonElement));

                // Analytics event
                Map<String, String> params = new HashMap<>();
                params.put(getString(R.string.property_question_id), String.valueOf(question.getNextQuestion()));
                params.put(getString(R.string.property_question_text), (question.getFlashcardAsset() != null ? question.getFlashcardAsset().getQuestion() : null));
                params.put(getString(R.string.property_selected_answers), QuestionnaireHelper.getResponses(jsonElement).toString());
                Analytics.getInstance().trackEvent(R.string.event_answered_onboarding_question, params);

            } else {
                question.setResponse(jsonElement);
            }
        }

        // The forward load starts only after the response is written onto the current question,
        // because the loader receives this same questionnaire.
        startLoadingQuestion(false);
    }

    @Override
    public void onStartPreviousQuestion(boolean isSummaryPage) {
        Debug.v();

        startLoadingQuestion(true);

        // Analytics event
        String question;
        Question q = mQuestionnaire.getQuestion();
        // Defaults to 0 when there is no current question, so the event still carries an id.
        int questionId = 0;
        if (q != null) {
            questionId = q.getNextQuestion();
            question = (q.getFlashcardAsset() != null ? q.getFlashcardAsset().getQuestion() : null);
        } else {
            question = null;
        }

        // The summary event is sent without parameters; only the question event includes the id
        // and text.
        if (isSummaryPage) {
            Analytics.getInstance().trackEvent(R.string.event_selected_previous_from_onboarding_summary_page);
        } else {
            Map<String, String> params = new HashMap<>();
            params.put(getString(R.string.property_question_id), String.valueOf(questionId));
            params.put(getString(R.string.property_question_text), question);
            Analytics.getInstance().trackEvent(R.string.event_selected_previous_from_onboarding_question, params);
        }
    }

    @Override
    public void onFinishQuestionnaire(boolean completed) {
        Debug.v("completed: %b", completed);

        // Only a completed questionnaire sets RESULT_OK. An abandoned one finishes without a
        // result, so the caller receives the platform default, RESULT_CANCELED.
        if(completed) {
            setResult(Activity.RESULT_OK);
        }
        finish();
    }

    public void updateQuestionnaire(@NonNull Fragment fragment) {
        Debug.v("fragment: %s", fragment);

        // Replace container content
        if (mFragmentManager != null) {
            // commitAllowingStateLoss lets the swap go through even after state has been saved,
            // for example when a load finishes while the activity is in the background. In that
            // case the change can be lost if the activity is restored.
            mFragmentManager.beginTransaction()
                    .replace(R.id.container, fragment)
                    .commitAllowingStateLoss();
        }

        // Welcome hides both navigation cards, the summary keeps only "previous", and question
        // screens show both. INVISIBLE keeps their layout space so the container does not shift.
        if (fragment instanceof QuestionnaireWelcomeFragment) {
            mCardPreviousView.setVisibility(View.INVISIBLE);
            mCardNextView.setVisibility(View.INVISIBLE);

            // Override toolbar display home as up button
            showHomeAsUp(false);
        } else if (fragment instanceof QuestionnaireSummaryFragment) {
            mCardPreviousView.setVisibility(View.VISIBLE);
            mCardNextView.setVisibility(View.INVISIBLE);

            // Override toolbar display home as up button
            showHomeAsUp(true);
        } else {
            mCardPreviousView.setVisibility(View.VISIBLE);
            mCardNextView.setVisibility(View.VISIBLE);

            // Override toolbar display home as up button
            showHomeAsUp(true);
        }
    }

    private void updateLoadingUi(boolean loading) {
        updateLoadingUi(loading, null);
    }

    private void updateLoadingUi(boolean loading, @Nullable String error) {
        Debug.v("loading: %b", loading);

        // Update progress bar
        mProgressBar.setIndeterminate(loading);
        mProgressBar.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);

        // Update prompt fragment
        Fragment containerFragment = mFragmentManager.findFragmentById(R.id.container);
        // Only fragments that implement QuestionnaireNavigation get the loading state and error.
        // Through the one-argument overload the error is always null.
        if (containerFragment instanceof QuestionnaireNavigation) {
            ((QuestionnaireNavigation) containerFragment).updateLoadingUi(loading, error);
        }

        // Starting a load first cancels any load still running on loader 0. In
        // startLoadingQuestion this happens just before restartLoader replaces it. On a first
        // create no loader exists yet, so nothing is cancelled.
        if (loading) {
            // Cancel loading
            Loader loader = mLoaderManager.getLoader(0);
            if (loader != null) {
                loader.cancelLoad();
            }
        }
    }

    private void startLoadingQuestion(boolean isPreviousQuestion) {
        Debug.v();

        // Update UI to display loading state
        updateLoadingUi(true);

        // Start loader
        Bundle extras = new Bundle();
        extras.putParcelable("args_questionnaire", mQuestionnaire);
        extras.putBoolean("args_questionnaire_go_back", isPreviousQuestion);
        // restartLoader discards the previous loader and builds a new one through onCreateLoader
        // with these extras.
        mLoaderManager.restartLoader(0, extras, this).forceLoad();
    }

    public void setNextQuestionnaireFragment() {
        Debug.v();

        Fragment fragment = null;
        // A fresh navigation item carries the questionnaire as its parcelable extra; every
        // fragment built below receives this same item.
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setExtraParcelable(mQuestionnaire);


        // Determine what Questionnaire screen to display
        if (bDisplayWelcomeScreen && QuestionnaireHelper.isWelcomeScreen(mQuestionnaire)) {
            // Display welcome facet

            if (!(mFragmentManager.findFragmentById(R.id.container) instanceof QuestionnaireWelcomeFragment)) {
                fragment = QuestionnaireWelcomeFragment.newInstance(navigationItemAsset);
            } else {
                fragment = mFragmentManager.findFragmentById(R.id.container);
            }
        } else if (QuestionnaireHelper.isQuestionAvailable(mQuestionnaire)) {
            // Display the correct questionnaire question facet

            // Determine the facet to display
            Question currQuestion = mQuestionnaire.getQuestion();
            FlashcardAsset flashcard = currQuestion.getFlashcardAsset();
            if (flashcard != null) {
                // The question type must match this exact text. Calling equals on the literal
                // avoids a null type throwing.
                if ("Date Picker".equals(flashcard.getQuestionType())) {
                    fragment = QuestionnaireDatePickerFragment.newInstance(navigationItemAsset);
                } else {
                    // More than one answer marked correct selects the multi-select fragment; zero
                    // or one selects the single-choice fragment. Example: four answers with two
                    // correct gives SATA, while a null answer list counts as 0 and gives MC.
                    int numCorrectAnswers = 0;
                    ArrayList<AnswerAsset> answers = flashcard.getAnswers();
                    if (answers != null) {
                        for (AnswerAsset answer : answers) {
                            if (answer.getCorrect()) {
                                numCorrectAnswers++;
                            }
                        }
                    }
                    if (numCorrectAnswers > 1) {
                        fragment = QuestionnaireQuestionSATAFragment.newInstance(navigationItemAsset);
                    } else {
                        fragment = QuestionnaireQuestionMCFragment.newInstance(navigationItemAsset);
                    }
                }
            }
        }

        // If a questionnaire fragment is not available display Summary fragment
        if (fragment == null) {
            fragment = QuestionnaireSummaryFragment.newInstance(navigationItemAsset);
        }

        // Update questionnaire screen
        updateQuestionnaire(fragment);
    }
}
