/*
 * Shared behavior for a terminology flashcard face with question and answer views. updateView
 * fills both views from mFlashcardAsset for id 101, then makes rendered web content flip the card
 * when clicked. Every update also shows the scratchpad button when the category enables it. Flips
 * are forwarded to a TerminologyContainerFragment parent, and the scratchpad opens a drawing
 * dialog on the card's state. The question container's minimum height follows the screen height on
 * configuration changes, and embedded media pauses in onPause.
 */
package com.qualadex.android.fragment;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.dialog.DrawDialogFragment;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.ui.ContentSmartView;
import com.qualadex.android.ui.ContentWebView;

abstract public class BaseTerminologyFragment extends SuperFlashcardFragment {

    ContentSmartView mAnswerView;
    ContentSmartView mQuestionView;
    View mQuestionContainer;

    /**
     * Does nothing unless the parent is a TerminologyContainerFragment; resultType is only logged
     * and forwarded.
     */
    protected void flip(boolean animate, int resultType) {
        Debug.v("status: %d", resultType);
        Fragment parent = getParentFragment();
        if (parent instanceof TerminologyContainerFragment) {
            ((TerminologyContainerFragment) parent).flip(animate, resultType);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Clicking on the question text should flip the card...
            case R.id.question_container:
                // A tap on the question flips the card with the unanswered status value.
                flip(true, FlashcardStatus.getInstance(mContext).unanswered);
                break;
            case R.id.scratchpad_button:
                showScratchpad();
                break;
            default:
                break;
        }
    }

    /**
     * Passes both views as varargs; either one may be null and is then skipped.
     */
    private void setContentClickable() {
        ContentSmartView questionView = mQuestionView;
        ContentSmartView answerView = mAnswerView;
        setSmartViewClickable(questionView, answerView);
    }

    /**
     * Makes content rendered in a ContentWebView flip the card when clicked, ignoring drag
     * gestures; any other rendered content is made non-clickable.
     *
     * @param contentSmartViews the views to update
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setSmartViewClickable(@Nullable final ContentSmartView... contentSmartViews) {
        Debug.v();
        // The array is null only when a caller passes null explicitly; null elements are handled
        // inside the loop.
        if (contentSmartViews == null) {
            return;
        }
        for (ContentSmartView contentSmartView : contentSmartViews) {
            if (contentSmartView != null) {
                View view = contentSmartView.getRenderedView();
                if (view instanceof ContentWebView) {
                    // Only web-rendered content is made clickable; the click handler is attached
                    // to the rendered view itself.
                    contentSmartView.setClickable(true);
                    view.setHorizontalScrollBarEnabled(false);
                    // Consume move events only; other touch events still reach the web view.
                    view.setOnTouchListener((view1, motionEvent) -> motionEvent.getAction() == MotionEvent.ACTION_MOVE);
                    view.setOnClickListener(v -> {
                        flip(true, FlashcardStatus.getInstance(mContext).unanswered);
                    });
                } else {
                    contentSmartView.setClickable(false);
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Debug.v();
        // Recomputed because heightPixels changes when the screen rotates.
        setMinimumCardHeight();
    }

    /**
     * Sets the minimum height of the question container relative to the screen height.
     */
    void setMinimumCardHeight() {
        Debug.v();

        // The question container should always be 40% of the device height
        int questionHeight = (int) (getResources().getDisplayMetrics().heightPixels * 0.4);

        // Leave space for the navigation bar on the back flashcard
        if (this instanceof TerminologyBackFragment) {
            // With the 800 px example and a 100 px bar dimension, the back card gets 700 px.
            questionHeight -= mContext.getResources().getDimensionPixelSize(R.dimen.navigation_bar_height);
        }

        // mQuestionContainer must already be bound before this runs.
        mQuestionContainer.setMinimumHeight(questionHeight);
    }

    @Override
    public void onPause() {
        super.onPause();
        Debug.v();
        // pause active media in embedded viewers
        stopEmbeddedMediaPlayback(mQuestionView, mAnswerView);
    }

    /**
     * Only ContentWebView content is paused; other rendered views are left alone.
     */
    private void stopEmbeddedMediaPlayback(@Nullable ContentSmartView... contentSmartViews) {
        Debug.v();
        if (contentSmartViews == null) {
            return;
        }
        for (ContentSmartView contentSmartView : contentSmartViews) {
            if (contentSmartView != null) {
                View contentView = contentSmartView.getRenderedView();
                if (contentView instanceof ContentWebView) {
                    ((ContentWebView) contentView).pauseEmbeddedMedia();
                }
            }
        }
    }

    @Override
    public void updateView(int loaderId) {
        Debug.v(loaderId);
        // Only id 101 refreshes the card. Id 102 only logs, and any other id goes straight to the
        // scratchpad button.
        switch (loaderId) {
            case 101:
                Debug.v("Updating flashcards: %s", mFlashcardAsset);
                if (mFlashcardAsset != null) {
                    // Update question
                    if (mQuestionView != null) {
                        String questionContent = mFlashcardAsset.getQuestion();
                        mQuestionView.setContent(mFlashcardAsset, questionContent);

                        // Make the question description use the ID and raw content
                        StringBuilder builder = new StringBuilder();
                        // The description is the id and raw question joined by "::"; id 42 and
                        // "Mitosis" give "42::Mitosis".
                        builder.append(mFlashcardAsset.getId());
                        builder.append("::");
                        builder.append(questionContent);
                        mQuestionContainer.setContentDescription(builder.toString());
                    }

                    // Update answer
                    if (mAnswerView != null && mFlashcardAsset.getAnswers().size() > 0) {
                        AnswerAsset answerAsset = mFlashcardAsset.getAnswers().get(0);
                        mAnswerView.setContent(answerAsset, answerAsset.getRawContent());
                    }

                    // Runs after both setContent calls so it inspects the views just rendered.
                    setContentClickable();
                }
                break;
            case 102:
                Debug.v("Updating category: %s", mCategoryAsset);
                break;
        }

        // Runs for every id, including ones that leave the card content unchanged.
        renderScratchpadButton();
    }

    private void showScratchpad() {
        // Check to make sure we have a flashcard state object
        if (mFlashcardAsset.getFlashcardState() == null) {
            AssetHelper.resetFlashcardState(mContext, mFlashcardAsset, false, false);
        }
        DrawDialogFragment.newInstance(mFlashcardAsset.getFlashcardState(), true).show(mFragmentManager, DrawDialogFragment.class.getSimpleName());
    }

    private void renderScratchpadButton() {
        // Only ever shows the button; nothing here hides it again once the category has enabled
        // it.
        if (mCategoryAsset != null && mCategoryAsset.isScratchpadEnabled()) {
            ImageView scratchpadBtn = mView.findViewById(R.id.scratchpad_button);
            scratchpadBtn.setOnClickListener(this);
            scratchpadBtn.setVisibility(View.VISIBLE);
        }
    }
}
