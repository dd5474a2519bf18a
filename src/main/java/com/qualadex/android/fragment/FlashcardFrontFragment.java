/*
 * Drives one pager page from question to answer. onCreate loads the card and its state,
 * onCreateView builds the front list and the flip button, and updateView fills the list as each
 * loader finishes. Answer time is summed from each resume to the next pause through mResumedAt and
 * mElapsedMillis, and the timer starts on resume only while bSubmitted is false. The flip button
 * first calls submitAnswers, which sets bSubmitted, writes the state, streak and progress, then
 * swaps in the back adapter or moves on; after that the same button calls showNextCard. The static
 * helpers loadFlashcard, recordAnswer and showNextPage use only their arguments.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.StudyGoalHelper;
import com.qualadex.android.SubmitButtonStateCallback;
import com.qualadex.android.Utils;
import com.qualadex.android.adapter.FlashcardAdapter;
import com.qualadex.android.adapter.FlashcardBackAdapter;
import com.qualadex.android.adapter.FlashcardFrontAdapter;
import com.qualadex.android.dialog.CreditValidationDialogFragment;
import com.qualadex.android.dialog.SuperDialogFragment;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.CategoryState;
import com.qualadex.android.model.CategoryStatus;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.QuestionTimer;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * One flashcard of a study, quiz or certification session. The front takes the answer; submitting
 * records the flashcard state (status, correctness, answers, time), the day's answered count, the
 * study goal and the longest streak, and in a quiz its progress. Then the back (answers and
 * rationale) shows, except in quizzes reviewed after finishing, which move straight on. A quiz
 * opens its review after its last card. A certification answer shows the credit card, and
 * certification questions are timed. In a quiz review the card shows its recorded answer.
 */
public class FlashcardFrontFragment extends SuperFlashcardFragment implements SubmitButtonStateCallback, QuestionTimer.QuestionTimerNotifications {

    /**
     * Argument key for the card's zero-based pager position; isLastCard and updateQuizProgress
     * compare that position with the pager's count.
     */
    private static final String KEY_INDEX = "key_index";

    /**
     * Correct answers in a row, across the sessions of this run of the app.
     */
    private static int sCurrentStreak;

    /**
     * Zero-based page of this card; mIndex + 1 is the answered count that quiz progress records,
     * so index 4 records at least 5.
     */
    private int mIndex;
    private RecyclerView mRecyclerView;
    private FlashcardFrontAdapter mFrontAdapter;
    private Button mFlipButton;
    /**
     * True once answered, or from the start in a quiz review. It turns the flip button from submit
     * into next, keeps the timer from starting, stops dragging and makes updateSubmitButtonState
     * leave the button alone.
     */
    private boolean bSubmitted;
    /**
     * Elapsed-realtime mark of the latest onResume; each onPause adds the span since it to
     * mElapsedMillis, so time counts only while the page shows.
     */
    private long mResumedAt;
    private long mElapsedMillis;

    /**
     * Packs the navigation item, the card and its pager index into the arguments; onCreate reads
     * only the index back from them.
     */
    public static FlashcardFrontFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset,
                                                     @NonNull FlashcardAsset flashcardAsset, int index) {
        FlashcardFrontFragment fragment = new FlashcardFrontFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        args.putParcelable(KEY_FLASHCARD, flashcardAsset);
        args.putInt(KEY_INDEX, index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIndex = requireArguments().getInt(KEY_INDEX);
        mTitle = mNavigationItemAsset.getName();
        // The loaded card replaces the argument card, so every later step reads and writes the
        // state that loadFlashcard prepared.
        mFlashcardAsset = loadFlashcard(mContext, mNavigationItemAsset, mFlashcardAsset);
        // A quiz review starts as submitted, so updateView flips straight to the back and onResume
        // never starts the timer.
        bSubmitted = NavigationDestination.isQuizReview(mNavigationItemAsset.getNavigationDestination());
    }

    /**
     * The card with its answers, case, images and mnemonics (the pager's may come without), and a
     * fresh state, saved on answering, which the answer views write into (in a review, its
     * recorded state). A quiz card counts in the quiz's category.
     */
    static FlashcardAsset loadFlashcard(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset,
                                        @NonNull FlashcardAsset flashcardAsset) {
        String destination = navigationItemAsset.getNavigationDestination();
        int categoryId = flashcardAsset.getCategoryId();
        // A card with no category (id 0) inside a quiz takes the quiz's resource id, so category 0
        // in quiz 42 loads as category 42.
        if (categoryId == 0 && NavigationDestination.isQuiz(destination)) {
            categoryId = navigationItemAsset.getResourceId();
        }
        boolean review = NavigationDestination.isQuizReview(destination);
        FlashcardAsset flashcard = AssetHelper.loadFlashcard(context, flashcardAsset.getId(), categoryId,
                review, NavigationDestination.isUserQuiz(destination), NavigationDestination.isLearningModule(destination));
        // If the full load returns null, the pager's card is used as it came.
        if (flashcard == null) {
            flashcard = flashcardAsset;
        }
        // Outside a review the state is reset so an earlier answer does not show; a review keeps
        // the recorded state.
        if (!review) {
            AssetHelper.resetFlashcardState(context, flashcard, false, false);
        }
        return flashcard;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_recycler_view, container, false);
        mRecyclerView = mView.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mFrontAdapter = new FlashcardFrontAdapter(mContext, this);
        mRecyclerView.setAdapter(mFrontAdapter);
        // Only this exact question type string gets drag handling for its answers.
        if ("Ordered Response".equals(mFlashcardAsset.getQuestionType())) {
            new ItemTouchHelper(new ReorderCallback()).attachToRecyclerView(mRecyclerView);
        }
        if (isCertification()) {
            // The product variable gives seconds, 60 by default, so the default becomes 60,000 ms,
            // passed for both time arguments.
            long millis = AssetHelper.loadProductVar(mContext, getString(R.string.certification_question_time), 60) * 1000L;
            mFrontAdapter.updateTimedData(true, millis, millis);
        }

        // Previous and next are hidden, so the flip button alone submits and then advances.
        mView.findViewById(R.id.navigation_buttons).setVisibility(View.VISIBLE);
        mView.findViewById(R.id.btn_previous).setVisibility(View.GONE);
        mView.findViewById(R.id.btn_next).setVisibility(View.GONE);
        mFlipButton = mView.findViewById(R.id.lbl_flip);
        mFlipButton.setText(R.string.submit);
        mFlipButton.setOnClickListener(this);
        return mView;
    }

    @Override
    public void updateView(int loaderId) {
        // Runs once per finished loader. The card loader fills the front and, in a review, flips
        // at once; a category that arrives later reaches only the front, while showBack adds one
        // that is already present.
        if (loaderId == LOADER_FLASHCARD) {
            mFrontAdapter.updateFlashcard(mFlashcardAsset);
            updateSubmitButtonState();
            if (bSubmitted) {
                showBack();
            }
        } else if (loaderId == LOADER_CATEGORY && mCategoryAsset != null) {
            mFrontAdapter.updateCategory(mCategoryAsset);
        }
    }

    /**
     * The pager resumes only its current page: the answer time and the timer run while it shows.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Taken before the timer starts, so time counting and the countdown begin together.
        mResumedAt = SystemClock.elapsedRealtime();
        // the timer view exists once the question row is bound
        mRecyclerView.post(() -> {
            // isResumed is checked again because the page may pause before the posted action runs;
            // a card answered meanwhile is skipped.
            if (isResumed() && !bSubmitted) {
                startTimer();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Banks this span. A submit made while the page is resumed must therefore add the running
        // span itself.
        mElapsedMillis += SystemClock.elapsedRealtime() - mResumedAt;
        stopTimer();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.lbl_flip) {
            // After submitting, the same button means next or done.
            if (bSubmitted) {
                showNextCard();
            } else {
                submitAnswers();
            }
        }
    }

    @Override
    public void updateSubmitButtonState() {
        // The button is null before onCreateView, and after submitting showBack owns it.
        if (mFlipButton == null || bSubmitted) {
            return;
        }
        boolean answered = false;
        for (AnswerAsset answer : mFlashcardAsset.getAnswers()) {
            answered |= answer.isSelected();
        }
        FlashcardState state = mFlashcardAsset.getFlashcardState();
        // Enabled when any answer is selected, or when the state holds raw answer data that the
        // answer views wrote.
        mFlipButton.setEnabled(answered || (state != null && !TextUtils.isEmpty(state.getRawAnswerData())));
    }

    @Override
    public void submitAnswers() {
        // Set first, so a timer callback or a second click during the remaining steps cannot
        // submit again.
        bSubmitted = true;
        stopTimer();
        String destination = mNavigationItemAsset.getNavigationDestination();
        boolean correct = Utils.isAnsweredCorrectly(mContext, mFlashcardAsset);
        Debug.v("flashcard: %d, correct: %b", mFlashcardAsset.getId(), correct);

        // Selected answer ids in list order, unboxed into the int array that the state update
        // takes.
        ArrayList<Integer> selected = new ArrayList<>();
        for (AnswerAsset answer : mFlashcardAsset.getAnswers()) {
            if (answer.isSelected()) {
                selected.add(answer.getId());
            }
        }
        int[] answerIds = new int[selected.size()];
        for (int i = 0; i < answerIds.length; i++) {
            answerIds[i] = selected.get(i);
        }
        FlashcardStatus flashcardStatus = FlashcardStatus.getInstance(mContext);
        // Banked time plus the running span, truncated to whole seconds: 12,300 ms banked plus
        // 4,900 ms now gives 17.
        long seconds = (mElapsedMillis + SystemClock.elapsedRealtime() - mResumedAt) / 1000;
        // Green status when correct, red otherwise.
        AssetHelper.updateFlashcardState(mContext, mFlashcardAsset, correct ? flashcardStatus.green : flashcardStatus.red,
                correct, answerIds, null, null, (int) seconds);
        recordAnswer(mContext);

        // The streak grows on a correct answer and drops to zero on a wrong one. Being static, it
        // outlives the fragment but not the process.
        sCurrentStreak = correct ? sCurrentStreak + 1 : 0;
        // Stored only when it beats the saved longest streak.
        if (sCurrentStreak > AssetHelper.getLongestStreak(mContext, null)) {
            AssetHelper.updateUserState(mContext, sCurrentStreak);
        }

        if (NavigationDestination.isQuiz(destination)) {
            updateQuizProgress();
        }

        if (isCertification()) {
            // The result key includes the card id, so each page's dialog answers only its own
            // listener. Continue moves on, and any other result closes the activity.
            String tag = "credit_validation_" + mFlashcardAsset.getId();
            getParentFragmentManager().setFragmentResultListener(tag, this, (key, result) -> {
                if (CreditValidationDialogFragment.RESULT_CONTINUE.equals(result.getString(SuperDialogFragment.KEY_RESULT))) {
                    showNextCard();
                } else {
                    requireActivity().finish();
                }
            });
            CreditValidationDialogFragment.newInstance(mNavigationItemAsset, correct).show(getParentFragmentManager(), tag);
        }

        // Quizzes other than the user quiz item questions style skip the back and advance at once;
        // everything else shows the back.
        if (NavigationDestination.isQuiz(destination) && !NavigationDestination.USER_QUIZ_ITEM_QUESTIONS_STYLE.equals(destination)) {
            // reviewed after finishing: no answer now
            showNextCard();
            return;
        }

        showBack();
    }

    /**
     * The back: the answers marked and the rationale.
     */
    private void showBack() {
        String destination = mNavigationItemAsset.getNavigationDestination();
        // The back adapter replaces the front one in the same list. ReorderCallback stays attached
        // but allows no drag once bSubmitted is set.
        FlashcardBackAdapter backAdapter = new FlashcardBackAdapter(mContext, null);
        backAdapter.updateFlashcard(mFlashcardAsset);
        if (mCategoryAsset != null) {
            backAdapter.updateCategory(mCategoryAsset);
        }
        mRecyclerView.setAdapter(backAdapter);
        // Enabled here because updateSubmitButtonState stops acting after submit.
        mFlipButton.setEnabled(true);
        // The label reads done only on the last card when no review follows, that is for a
        // non-quiz or a quiz already in review; a quiz's last card says next because showNextCard
        // then opens the review.
        boolean sessionEnds = !NavigationDestination.isQuiz(destination) || NavigationDestination.isQuizReview(destination);
        mFlipButton.setText(isLastCard() && sessionEnds ? R.string.done : R.string.next);
    }

    /**
     * Counts an answered question for today and shows the goal dialog when it meets the goal.
     */
    static void recordAnswer(@NonNull Context context) {
        // Counted against today's date from the device calendar.
        AssetHelper.incrementQuestionsAnsweredCountState(context.getContentResolver(), Calendar.getInstance());
        StudyGoalHelper.checkStudyGoalCompletedForToday(context);
    }

    /**
     * The quiz (its category is the item's resource id) counts this card answered, and is
     * completed once every card of the session is; it keeps the longest streak.
     */
    private void updateQuizProgress() {
        int categoryId = mNavigationItemAsset.getResourceId();
        CategoryState categoryState = AssetHelper.loadCategoryState(mContext.getContentResolver(), categoryId);
        // A missing state is created first, so the update always has one to write.
        if (categoryState == null) {
            categoryState = AssetHelper.createCategoryState(mContext, categoryId, false);
        }
        // Progress never goes back: a stored 7 with index 3 stays 7, and a stored 3 with index 5
        // becomes 6.
        int number = Math.max(categoryState.getNumber(), mIndex + 1);
        CategoryStatus categoryStatus = CategoryStatus.getInstance(mContext);
        // Completed once the number reaches the pager's count, such as 10 of 10. Outside a pager
        // the count is 1, so any answer completes.
        int status = number >= getCardCount() ? categoryStatus.completed : categoryStatus.inProgress;
        Debug.v("quiz: %d, number: %d", categoryId, number);
        AssetHelper.updateCategoryState(mContext, categoryState, status, number, sCurrentStreak);
    }

    private boolean isCertification() {
        return NavigationDestination.USER_CERTIFICATION.equals(mNavigationItemAsset.getNavigationDestination());
    }

    private int getCardCount() {
        // Uses the pager that directly holds this page, or 1 when there is no pager or it has no
        // adapter.
        ViewPager viewPager = getViewPager(mView);
        return viewPager != null && viewPager.getAdapter() != null ? viewPager.getAdapter().getCount() : 1;
    }

    private boolean isLastCard() {
        // With 10 cards, only index 9 or above is last.
        return mIndex >= getCardCount() - 1;
    }

    @Nullable
    private static ViewPager getViewPager(@Nullable View pageView) {
        // Only the direct parent is checked.
        return pageView != null && pageView.getParent() instanceof ViewPager ? (ViewPager) pageView.getParent() : null;
    }

    /**
     * Shows the pager page after the given one; false when there is none.
     */
    static boolean showNextPage(@Nullable View pageView, int index) {
        ViewPager viewPager = getViewPager(pageView);
        // False without a pager or adapter, or on the last page, such as index 9 of 10.
        if (viewPager == null || viewPager.getAdapter() == null || index >= viewPager.getAdapter().getCount() - 1) {
            return false;
        }
        viewPager.setCurrentItem(index + 1);
        return true;
    }

    /**
     * Moves the pager on; after the last card the session closes, opening the review of a quiz.
     */
    private void showNextCard() {
        // When a next page exists, the pager moves and the activity stays open.
        if (showNextPage(mView, mIndex)) {
            return;
        }
        Activity activity = requireActivity();
        String destination = mNavigationItemAsset.getNavigationDestination();
        // Only a quiz not yet in review opens its review, as a copy of the item with the review
        // destination; user quizzes get the custom review. The activity finishes in every case.
        if (NavigationDestination.isQuiz(destination) && !NavigationDestination.isQuizReview(destination)) {
            NavigationItemAsset review = new NavigationItemAsset();
            review.setId(mNavigationItemAsset.getId());
            review.setName(mNavigationItemAsset.getName());
            review.setNavigationDestination(NavigationDestination.isUserQuiz(destination) ? "internal_custom_quiz_review" : "internal_quiz_review");
            review.setResourceId(mNavigationItemAsset.getResourceId());
            FragmentFactory.setFragment(activity, review);
        }
        activity.finish();
    }

    @Override // QuestionTimerNotifications
    public void onTimesUp(boolean timeUp) {
        Debug.v("timeUp: %b", timeUp);
        if (!bSubmitted) {
            submitAnswers();
        }
    }

    @Override // QuestionTimerNotifications
    public void startTimer() {
        // The adapter is null before onCreateView, so these calls do nothing then.
        if (mFrontAdapter != null) {
            mFrontAdapter.startTimer();
        }
    }

    @Override // QuestionTimerNotifications
    public void stopTimer() {
        if (mFrontAdapter != null) {
            mFrontAdapter.stopTimer();
        }
    }

    /**
     * Drags the answers of an ordered response question until it is submitted.
     */
    private class ReorderCallback extends ItemTouchHelper.Callback {
        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            // Only answer rows can be dragged, only up or down and only before submit; no swipe
            // directions are ever allowed.
            boolean draggable = !bSubmitted && viewHolder.getItemViewType() == FlashcardAdapter.TYPE_ANSWER;
            return makeMovementFlags(draggable ? ItemTouchHelper.UP | ItemTouchHelper.DOWN : 0, 0);
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
            // A drop onto a non-answer row, such as the question, is refused.
            if (target.getItemViewType() != FlashcardAdapter.TYPE_ANSWER) {
                return false;
            }
            // Adapter positions give the move to the front adapter, which reorders its answers.
            mFrontAdapter.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
            return true;
        }

        /**
         * Never called, because the movement flags allow no swipe.
         */
        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            // Only a drag start is passed on; a null holder or idle state when the drag ends is
            // handled in clearView.
            if (viewHolder != null && actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                mFrontAdapter.onItemSelected(viewHolder);
            }
        }

        @Override
        public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            mFrontAdapter.onClearView(viewHolder);
        }
    }
}
