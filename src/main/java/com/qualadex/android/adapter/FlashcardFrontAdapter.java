package com.qualadex.android.adapter;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.res.Resources;
import android.util.SparseIntArray;
import android.view.DragEvent;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.SubmitButtonStateCallback;
import com.qualadex.android.fragment.FlashcardFrontFragment;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.AnswerNumericEntry;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.HotspotAsset;
import com.qualadex.android.model.HotspotEntry;
import com.qualadex.android.model.OrderedResponseEntry;
import com.qualadex.android.ui.QuestionTimer;

import java.util.Collections;

/**
 * Adapter enabling a dynamic-number/type of choices to be displayed on the front of a flashcard.
 */
@SuppressWarnings({"squid:MaximumInheritanceDepth"})
public class FlashcardFrontAdapter extends FlashcardAdapter implements ItemTouchHelperAdapter {
    // Keyed by adapter position; a missing key reads as 0, which leaves the row's minimum height
    // unset.
    private SparseIntArray mMinAnswerCellHeights = new SparseIntArray();
    private SubmitButtonStateCallback mSubmitButtonStateCallback;
    private QuestionTimer.QuestionTimerNotifications mQuestionTimerNotifications;
    private boolean mTimedQuestion;
    private long mQuestionTotalTimeMillis;
    private long mQuestionRemainingTimeMillis;
    private QuestionTimer mQuestionTimerView;

    /**
     * Constructor
     *
     * @param context Context to use
     */
    public FlashcardFrontAdapter(@NonNull Context context, @NonNull FlashcardFrontFragment flashcardFrontFragment) {
        super(context);
        mSubmitButtonStateCallback = flashcardFrontFragment;
        mQuestionTimerNotifications = flashcardFrontFragment;
    }

    /**
     * Convenience method for setting the user's selected image hotspot target based on their tap on the image and
     * updating the underlying state model to match.
     * @param hotspotTarget the target dot placed on the image at the user-set location
     * @param hotspotAsset current image hotspot model data to use for scaling calculation
     * @param imageWidthPx width in px to use for scaling calculation (width displayed on device dependent)
     * @param displayX target x location display position
     * @param displayY target y location display position
     */
    private void setImageHotspot(@NonNull View hotspotTarget,
                                 @NonNull HotspotAsset hotspotAsset,
                                 int imageWidthPx,
                                 int displayX,
                                 int displayY) {
        // Debug-only
        Debug.v("x: %d, y: %d", displayX, displayY);

        // The target is centred on the touch point: with a 24px target and a tap at x=100, its
        // left edge goes to 88. The halving is integer division.
        int targetSize = mContext.getResources().getDimensionPixelSize(R.dimen.target_size);

        // Set the hotspot target's view position
        hotspotTarget.setVisibility(View.VISIBLE);
        hotspotTarget.setX(displayX - (targetSize / 2));
        hotspotTarget.setY(displayY - (targetSize / 2));

        // store the tag for later persistence/retrieval
        hotspotTarget.setContentDescription(String.valueOf(displayX) + "," + String.valueOf(displayY));

        // Calculate scaling ratio if original image width differs from the image displayed width
        float originalToImageWidthRatio = (float) hotspotAsset.getWidth() / (float) imageWidthPx;

        // Scale the point measured on the displayed image to the original image size
        int scaledDisplayX = (int) (displayX * originalToImageWidthRatio);
        // Example: an original width of 1200 shown at 600 gives a ratio of 2, so a tap at (100,50)
        // is stored as (200,100). The int casts truncate.
        int scaledDisplayY = (int) (displayY * originalToImageWidthRatio);

        // Store response as a HotspotEntry with x,y points in original image coordinates
        HotspotEntry hotspotEntry = new HotspotEntry(scaledDisplayX, scaledDisplayY);

        // DEBUG:
        Debug.v("hotspotEntry: %s", hotspotEntry);

        // Set the RawAnswerData on the question for later persistence and retrieval as needed
        if (mFlashcardAsset.getFlashcardState() != null) {
            // Without a FlashcardState the target still moves, but no answer is recorded.
            mFlashcardAsset.getFlashcardState().setRawAnswerData(hotspotEntry.toString());
        }

        // Update the state of the SubmitButton
        updateSubmitButtonState();
    }

    /**
     * Convenience method for setting up the timer if a timed test
     */
    private void setupTimer() {
        Debug.v();

        // Both the timed flag from updateTimedData and the view from renderQuestion are needed.
        // Each caller runs this, so the timer starts whichever of them arrives last.
        if (mTimedQuestion && mQuestionTimerView != null) {
            mQuestionTimerView.setVisibility(View.VISIBLE);
            mQuestionTimerView.setupTimer(mQuestionRemainingTimeMillis, mQuestionTotalTimeMillis, mQuestionTimerNotifications);
        }
    }

    @Override
    public void onClearView(RecyclerView.ViewHolder viewHolder) {
        // Reverses the elevation raised in onItemSelected once the drag or swipe ends.
        OrderedResponseAnswerHolder holder = (OrderedResponseAnswerHolder) viewHolder;
        holder.answerHolder.setElevation(0);
    }

    @Override
    public void onItemDismiss(int position, RecyclerView recyclerView, CoordinatorLayout view) {
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Adapter positions are one higher than indices in the answer list, hence the i - 1.
        // Moving from 2 to 4 swaps indices (1,2) and then (2,3), so the answer at index 1 ends at
        // index 3.
        if (fromPosition < toPosition) {
            // move forwards
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(mFlashcardAsset.getAnswers(), i - 1, i);
            }
        } else {
            // move backward
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(mFlashcardAsset.getAnswers(), i - 1, i - 2);
            }
        }

        // Get the full list of answers in reordered position with the selected answers
        OrderedResponseEntry orderedResponseEntry = new OrderedResponseEntry(mFlashcardAsset.getAnswers());

        // Add the raw answer
        if (mFlashcardAsset.getFlashcardState() != null) {
            // The whole current order is saved after every move, so the latest order is always the
            // recorded answer.
            mFlashcardAsset.getFlashcardState().setRawAnswerData(orderedResponseEntry.toString());
        }
        // Must follow the list swaps so the RecyclerView animates the row the data already moved.
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onItemSelected(RecyclerView.ViewHolder viewHolder) {
        // Lifts the dragged row while it is being moved.
        OrderedResponseAnswerHolder holder = (OrderedResponseAnswerHolder) viewHolder;
        Resources resources = mContext.getResources();
        holder.answerHolder.setElevation(resources.getDimensionPixelSize(R.dimen.default_elevation));
    }

    @Override
    void renderFractionNumericEntryAnswer(@NonNull FractionNumericEntryAnswerHolder holder) {
        Debug.v();

        holder.userAnswerLabel.setVisibility(View.GONE);
        holder.userAnswerStatus.setVisibility(View.GONE);

        // Reads the first answer, so at least one answer must exist.
        AnswerNumericEntry answerNumericEntry = mFlashcardAsset.getAnswers().get(0).getAnswerAsNumericEntry();

        holder.userAnswerNumerator.setContentDescription(answerNumericEntry.getNumerator());
        holder.userAnswerDenominator.setContentDescription(answerNumericEntry.getDenominator());
    }

    @Override
    void renderMultipleChoiceAnswers(@NonNull MultipleChoiceAnswerHolder holder,
                                     @NonNull final AnswerAsset answer,
                                     final int adapterPosition,
                                     final int indexMultiplier) {
        Debug.v();

        // get state
        boolean hidden = answer.isHidden();

        // update the state based on hidden answer attribute
        if (hidden) {
            // Hidden rows are deactivated and dimmed to 60% text opacity. The hide icon rotates 45
            // degrees to show the hidden state.
            holder.itemView.setActivated(false);
            holder.answerView.setTextAlpha(0.6f);
            holder.answerHideView.setRotation(45.0f);
            holder.answerHideView.setContentDescription(mContext.getString(R.string.answer_hidden));
        } else {
            holder.itemView.setActivated(true);
            holder.answerView.setTextAlpha(1.0f);
            holder.answerHideView.setRotation(0.0f);
            holder.answerHideView.setContentDescription(null);
        }

        // reapply the former cellular height to avoid resetting to xml defaults when hiding rows
        holder.itemView.setMinimumHeight(mMinAnswerCellHeights.get(adapterPosition, 0));

        // Hiding an answer also deselects it. The toggle uses the hidden state from bind time, and
        // the rebind from notifyItemChanged picks up the new value.
        holder.answerHideView.setOnClickListener(v -> {
            answer.setSelected(false);
            answer.setHidden(!hidden);
            notifyItemChanged(adapterPosition);
            updateSubmitButtonState();
        });

        holder.itemView.setOnClickListener(v -> {
            // deselect any previously selected answer
            for (AnswerAsset current : mFlashcardAsset.getAnswers()) {
                // The clicked answer's index comes from indexOf, which returns the first equal
                // element.
                int i = mFlashcardAsset.getAnswers().indexOf(current);
                boolean wasSelected = current.isSelected();

                // Single-answer mode clears every selection and rebinds only the rows that were
                // selected. indexMultiplier converts the list index to an adapter position.
                if (!mIsSata) {
                    current.setSelected(false);
                    if (wasSelected) {
                        notifyItemChanged(i + indexMultiplier);
                    }
                }

                if (i == mFlashcardAsset.getAnswers().indexOf(answer)) {
                    // Single-answer mode always selects the clicked answer. Select-all-that-apply
                    // toggles it instead.
                    answer.setSelected(!mIsSata || !wasSelected);
                }
            }
            // Selecting an answer always unhides it.
            answer.setHidden(false);

            // remember the current cell height so it can be reapplied when the row is rebound
            mMinAnswerCellHeights.put(adapterPosition, holder.itemView.getHeight());

            // update the state of the item
            notifyItemChanged(adapterPosition);
            updateSubmitButtonState();
        });
    }

    @Override
    void renderNumericEntryAnswer(@NonNull NumericEntryAnswerHolder holder,
                                  AnswerNumericEntry answerNumericEntry) {
        Debug.v();

        holder.userAnswerLabel.setVisibility(View.GONE);
        holder.userAnswerStatus.setVisibility(View.GONE);

        if (answerNumericEntry != null) {
            holder.userAnswer.setContentDescription(answerNumericEntry.getNumeric());
        }
    }

    @Override
    void renderOrderedResponseAnswers(@NonNull ImageView imageView,
                                      int adapterPosition,
                                      int indexMultiplier) {
        imageView.setImageResource(R.drawable.icon_reorder);
    }

    @Override
    void renderQuestion(@NonNull QuestionHolder holder) {
        Debug.v();

        // Kept so that setupTimer, startTimer and stopTimer can reach the timer after binding.
        mQuestionTimerView = holder.questionTimer;

        // question
        holder.questionContainer.setContentDescription((mIsSata ? "sata" : "") + String.valueOf(mFlashcardAsset.getAnswers().size()) + "::" + mFlashcardAsset.getQuestionType());
        // Format "<id>::<question text>".
        holder.question.setContentDescription(mFlashcardAsset.getId() + "::" +mFlashcardAsset.getQuestion());

        setupTimer();
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    void setupHotspotImageView(@NonNull HotSpotHolder holder, @NonNull HotspotAsset asset, int imageWidth) {
        Debug.v();

        // Detect single taps on the image
        final GestureDetector gestureDetector = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // The listener only returns true from onSingleTapUp, so only a completed tap
                // places the target. Scrolls and long presses do not.
                Debug.v();
                return true;
            }
        });

        holder.hotspotImage.setOnDragListener((view, event) -> {
            Debug.v();
            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    Debug.v("drag started");
                    // The local state is the hotspot target passed to startDrag below. It is
                    // hidden so that only the drag shadow shows while dragging.
                    View dragView = (View) event.getLocalState();
                    dragView.setVisibility(View.INVISIBLE);
                    break;
                case DragEvent.ACTION_DROP:
                    Debug.v("drag drop");
                    View droppedDragView = (View) event.getLocalState();

                    // DROP and ENDED both restore the target, so it reappears even when a drop
                    // lands outside the image.
                    droppedDragView.setVisibility(View.VISIBLE);

                    // get current x, y based on touch position relative to parent
                    int x = (int) event.getX();
                    int y = (int) event.getY();

                    setImageHotspot(holder.hotspotTarget,
                            asset,
                            imageWidth,
                            x,
                            y);

                    // return true; the value is ignored.
                    return true;
                case DragEvent.ACTION_DRAG_ENTERED:
                    // returns true to indicate that the View can accept the dragged data.
                    return true;
                case DragEvent.ACTION_DRAG_ENDED:
                    Debug.v("drag ended");
                    View finalDragView = (View) event.getLocalState();
                    finalDragView.setVisibility(View.VISIBLE);
                    break;
                default:
                    // nothing
                    break;
            }
            // Returning true, especially for DRAG_STARTED, keeps this view receiving the rest of
            // the drag events.
            return true;
        });

        holder.hotspotTarget.setOnTouchListener((view, event) -> {
            Debug.v();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // The view's tag is used as both the clip label and the clip text. Passing the
                // view as local state lets the drag listener find it again.
                ClipData.Item item = new ClipData.Item((String) view.getTag());
                ClipData dragData = new ClipData((String) view.getTag(), new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN}, item);
                View.DragShadowBuilder myShadow = new View.DragShadowBuilder(view);
                view.startDrag(dragData, myShadow, view, 0);
                return true;
            } else {
                return false;
            }
        });

        // Set listener(s)
        holder.hotspotImage.setOnTouchListener((v, event) -> {
            // Always returning true below makes the image consume the whole gesture, so the
            // detector also sees the ACTION_UP that completes a tap.
            boolean result = gestureDetector.onTouchEvent(event);
            if (result) {
                Debug.v();

                // get current x, y based on touch position relative to parent
                int x = (int) event.getX();
                int y = (int) event.getY();

                // add the hotspot
                setImageHotspot(holder.hotspotTarget, asset, imageWidth, x, y);
            }
            return true;
        });

        FlashcardState flashcardState = mFlashcardAsset.getFlashcardState();

        // has a previous answer been saved?  If so, restore it
        if (flashcardState != null && flashcardState.getRawAnswerData() != null) {
            // Restores a saved answer by mapping original-image coordinates back to display
            // pixels. This is the inverse ratio of setImageHotspot, for example (200,100) to
            // (100,50) for 1200 shown at 600.
            HotspotEntry hotspotEntry = flashcardState.getRawAnswerDataAsHotspotEntry();

            // Calculate scaling ratio if original image width differs from the image displayed width
            float originalToImageWidthRatio = (float) imageWidth / (float) asset.getWidth();

            // Scale the stored point from the original image size to the displayed image
            int displayX = (int) (hotspotEntry.getX() * originalToImageWidthRatio);
            int displayY = (int) (hotspotEntry.getY() * originalToImageWidthRatio);

            // set image hotspot, keeping the stored coordinates exactly as saved
            setImageHotspot(holder.hotspotTarget, asset, imageWidth, displayX, displayY);
            flashcardState.setRawAnswerData(hotspotEntry.toString());
        }
    }

    /**
     * Convenience method to start the timer if a timed test
     */
    public void startTimer() {
        Debug.v();

        // Does nothing until renderQuestion has supplied the timer view.
        if (mQuestionTimerView != null) {
            mQuestionTimerView.startTimer();
        }
    }

    /**
     * Convenience method to stop the timer if a timed test
     */
    public void stopTimer() {
        Debug.v();

        if (mQuestionTimerView != null) {
            mQuestionTimerView.stopTimer();
        }
    }

    @Override
    public void updateFlashcard(@NonNull FlashcardAsset flashcardAsset) {
        super.updateFlashcard(flashcardAsset);

        // Seeds the raw answer with the starting order, so an ordered response submitted without
        // any move still has an answer.
        if ("Ordered Response".equals(flashcardAsset.getQuestionType())) {

            // Get the full list of answers in reordered position with the selected answers
            OrderedResponseEntry orderedResponseEntry = new OrderedResponseEntry(flashcardAsset.getAnswers());

            // Add the raw answer
            if (flashcardAsset.getFlashcardState() != null) {
                flashcardAsset.getFlashcardState().setRawAnswerData(orderedResponseEntry.toString());
            }
        }
    }

    @Override
    void updateSubmitButtonState() {
        if (mSubmitButtonStateCallback != null) {
            mSubmitButtonStateCallback.updateSubmitButtonState();
        }
    }

    /**
     * Convenience method for passing timer data to the adapter for timer setup and timed tests
     *
     * @param timedQuestion if it's a timed test
     * @param questionRemainingTimeMillis remaining time (milliseconds)
     * @param questionTotalTimeMillis total time (milliseconds)
     */
    public void updateTimedData(boolean timedQuestion,
                                long questionRemainingTimeMillis,
                                long questionTotalTimeMillis) {
        // Debug-only
        Debug.v("timedQuestion: %b, questionRemainingTimeMillis: %s, questionTotalTimeMillis: %s", timedQuestion, questionRemainingTimeMillis, questionTotalTimeMillis);

        // These values are kept so that a later renderQuestion can set the timer up with them.
        mTimedQuestion = timedQuestion;
        mQuestionTotalTimeMillis = questionTotalTimeMillis;
        mQuestionRemainingTimeMillis = questionRemainingTimeMillis;

        setupTimer();
    }
}
