/*
 * Renders the answered side of a flashcard as a RecyclerView list. It extends FlashcardAdapter
 * with a correctness banner at position 0, a row that shows or hides the question, and a rationale
 * row near the end. Answer rows are built by the superclass and restyled here to show which
 * choices were right. getItemViewType maps positions to view types from the collapse flag and
 * whether a rationale exists, onCreateViewHolder and onBindViewHolder dispatch on those types, and
 * getAnswersItemOffset tells the superclass where answers begin. The shared fields
 * mQuestionCollapsed, bLockRationale and mFlashcardMetaDataAsset steer every bind, so changing one
 * must be followed by an adapter notification, or, for the metadata, made through
 * startStatsAnimations.
 */
package com.qualadex.android.adapter;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.MediaHelper;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.ImagesDialogFragment;
import com.qualadex.android.dialog.MnemonicsDialogFragment;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.AnswerNumericEntry;
import com.qualadex.android.model.App;
import com.qualadex.android.model.AppAsset;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardMetaDataAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.HotspotAsset;
import com.qualadex.android.model.HotspotEntry;
import com.qualadex.android.ui.AssetAssociationFlexboxLayout;
import com.qualadex.android.ui.ContentSmartView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class FlashcardBackAdapter extends FlashcardAdapter {
    /**
     * Starts true, so the question row is absent until the toggle row is tapped. While it is
     * false, getItemViewType, getItemCount and getAnswersItemOffset all shift by one row.
     */
    boolean mQuestionCollapsed = true;
    /**
     * Per-answer and overall answer statistics. This stays null until startStatsAnimations is
     * called, and while it is null the bind methods draw neither the stats banner nor the
     * percentage bars.
     */
    private FlashcardMetaDataAsset mFlashcardMetaDataAsset;
    /**
     * Scratchpad button from the most recently bound rationale row, kept so updateCategory can
     * redraw it without a rebind.
     */
    private View mExplanationScratchpadButton;
    /**
     * When true, the rationale row shows an upgrade overlay and each answer rationale is dimmed
     * under its own overlay. It is set only through updateLockedRationales, which rebinds every
     * row.
     */
    private boolean bLockRationale;

    /**
     * Kept by reference rather than copied, and written to when an asset linked in the rationale
     * is viewed, so the caller's map sees that entry. It may be null, in which case nothing is
     * recorded.
     */
    HashMap<String, String> mAnalyticsProperties;

    public FlashcardBackAdapter(@NonNull final Context context, @Nullable final HashMap<String, String> analyticsProperties) {
        super(context);
        mAnalyticsProperties = analyticsProperties;
    }

    /**
     * Caches the rationale row views. The lock title, message and button are looked up inside the
     * overlay view, so the layout must nest them there or these fields end up null.
     */
    private class ExplanationHolder extends RecyclerView.ViewHolder {
        ContentSmartView explanation;
        ImageView mnemonicButton;
        ImageView imageButton;
        ImageView scratchpadButton;
        ViewGroup rationaleOverlayLockView;
        TextView rationaleOverlayLockTitleView;
        TextView rationaleOverlayLockMessageView;
        Button rationaleOverlayLockButton;
        AssetAssociationFlexboxLayout associationsHolderView;

        ExplanationHolder(@NonNull final View itemView) {
            super(itemView);
            explanation = itemView.findViewById(R.id.explanation);
            mnemonicButton = itemView.findViewById(R.id.btn_view_mnemonics);
            imageButton = itemView.findViewById(R.id.btn_view_image);
            scratchpadButton = itemView.findViewById(R.id.scratchpad_button);
            rationaleOverlayLockView = itemView.findViewById(R.id.rationale_overlay_lock);
            rationaleOverlayLockTitleView = rationaleOverlayLockView.findViewById(R.id.card_overlay_lock_title);
            rationaleOverlayLockMessageView = rationaleOverlayLockView.findViewById(R.id.card_overlay_lock_message);
            rationaleOverlayLockButton = rationaleOverlayLockView.findViewById(R.id.card_overlay_lock_button);
            associationsHolderView = itemView.findViewById(R.id.associations_holder);
        }
    }

    /**
     * Row that flips the question between shown and hidden. The click listener is attached once
     * per created holder and acts on the adapter's current state, so a rebind only has to refresh
     * the label and arrow.
     */
    class ToggleQuestionViewHolder extends RecyclerView.ViewHolder {
        View toggleQuestionButton;
        TextView toggleTextView;

        ToggleQuestionViewHolder(@NonNull final View itemView) {
            super(itemView);

            toggleQuestionButton = itemView.findViewById(R.id.toggle_button);
            toggleQuestionButton.setOnClickListener(view -> toggleQuestion());
            toggleQuestionButton.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_toggle_question));

            toggleTextView = itemView.findViewById(R.id.toggle_text);
        }
    }

    /**
     * Banner at position 0. Its status text and its two statistics lines are switched by alpha:
     * the status is visible before stats arrive, and the totals and percentage are visible after.
     */
    public class QuestionStatusHolder extends RecyclerView.ViewHolder {
        View questionStatusHolder;
        TextView questionStatus;
        TextView totalAnswered;
        TextView percentCorrect;

        QuestionStatusHolder(@NonNull final View itemView) {
            super(itemView);

            questionStatusHolder = itemView.findViewById(R.id.question_status_holder);
            questionStatus = itemView.findViewById(R.id.question_status);
            totalAnswered = itemView.findViewById(R.id.total_answered);
            percentCorrect = itemView.findViewById(R.id.percent_correct);
        }
    }

    private void bindExplanationView(@NonNull final ExplanationHolder explanationHolder) {
        Debug.v();

        explanationHolder.explanation.setContent(mFlashcardAsset, mFlashcardAsset.getRationale());
        explanationHolder.itemView.setContentDescription(mFlashcardAsset.getRationale());

        // Correctness is queried fresh here rather than read from the banner's cached tag. It
        // picks the correct or incorrect variants of both button icons.
        final boolean isCorrect = Utils.isAnsweredCorrectly(mContext, mFlashcardAsset);
        renderMnemonicButton(explanationHolder.mnemonicButton, isCorrect);
        renderImageButton(explanationHolder.imageButton, isCorrect);

        // Show the asset associations linked to the rationale.
        explanationHolder.associationsHolderView.setAssociations(mFlashcardAsset.getAssetAssociables(), "rationale", mFlashcardAsset.getId(), associable -> {
            // Every viewed asset writes the same property key, so the map ends up holding only the
            // id of the most recently viewed asset.
            if (mAnalyticsProperties != null) {
                mAnalyticsProperties.put(mContext.getString(R.string.property_viewed_asset_in_rationale), String.valueOf(associable.getAssetId()));
            }
        });

        // Stored before rendering so that a later updateCategory redraws this same button.
        mExplanationScratchpadButton = explanationHolder.scratchpadButton;
        renderScratchpadButton(mExplanationScratchpadButton);

        // The overlay only covers the rationale; the content above is still bound, so unlocking
        // needs no extra setup beyond hiding the overlay on rebind.
        if (bLockRationale) {
            explanationHolder.rationaleOverlayLockView.setVisibility(View.VISIBLE);
            AppAsset appAsset = App.getInstance(mContext);
            explanationHolder.rationaleOverlayLockTitleView.setText(
                AssetHelper.loadProductVar(
                    mContext,
                    mContext.getString(R.string.locked_rationale_alert_title),
                    mContext.getString(R.string.explanation_locked)
                )
            );

            // Chooses the message and button wording. A subscription with a trial period above
            // zero offers the trial, a subscription without one asks to subscribe, and any other
            // purchase type asks to unlock. For example, a subscription app with trial period 0
            // gets the subscribe texts.
            if ("Subscription".equals(appAsset.getPurchaseOrderTypeName())) {
                if (appAsset.getSubscriptionTrialPeriod() > 0) {
                    explanationHolder.rationaleOverlayLockMessageView.setText(mContext.getString(R.string.start_free_trial_to_access_explanations));
                    explanationHolder.rationaleOverlayLockButton.setText(mContext.getString(R.string.start_trial_now));
                } else {
                    explanationHolder.rationaleOverlayLockMessageView.setText(mContext.getString(R.string.subscribe_to_access_explanations));
                    explanationHolder.rationaleOverlayLockButton.setText(mContext.getString(R.string.subscribe_now));
                }
            } else {
                explanationHolder.rationaleOverlayLockMessageView.setText(mContext.getString(R.string.upgrade_now_to_access_explanation));
                explanationHolder.rationaleOverlayLockButton.setText(mContext.getString(R.string.unlock_now));
            }

            // A configured product-level body text replaces whichever message the branch above
            // chose, while the button text is kept. A null value leaves the branch's message in
            // place.
            String explanationDesc = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.locked_rationale_alert_body), null);
            if (explanationDesc != null) {
                explanationHolder.rationaleOverlayLockMessageView.setText(explanationDesc);
            }

            // The lambda reads mFlashcardAsset when tapped, so the upgrade screen receives the id
            // of the card the adapter holds at that moment.
            explanationHolder.rationaleOverlayLockButton.setOnClickListener((View v) -> {
                FragmentFactory.showUpgradeScreen(
                    mContext,
                    mContext.getString(R.string.property_upgrade_screen_source_locked_rationale),
                    String.valueOf(mFlashcardAsset.getId())
                );
            });
        } else {
            // Hidden explicitly because recycled holders may still show the overlay from an
            // earlier locked bind.
            explanationHolder.rationaleOverlayLockView.setVisibility(View.GONE);
        }
    }

    private void bindQuestionStatusHolder(@NonNull final QuestionStatusHolder questionStatusHolder) {
        Debug.v();

        // The banner is left untouched when the card has no answers.
        if (!mFlashcardAsset.getAnswers().isEmpty()) {
            // Correctness is computed once and cached in the row's tag. Later rebinds of the same
            // view reuse that first result instead of calling Utils again.
            Object tag = questionStatusHolder.itemView.getTag();
            final boolean isCorrect;

            if (tag == null) {
                isCorrect = Utils.isAnsweredCorrectly(mContext, mFlashcardAsset);
                questionStatusHolder.itemView.setTag(isCorrect);
            } else {
                isCorrect = (boolean) tag;
            }

            Debug.v("Answered correctly: %b", isCorrect);

            questionStatusHolder.questionStatusHolder.setBackgroundResource(isCorrect ? R.color.accent_four : R.color.accent_two);
            questionStatusHolder.questionStatusHolder.setContentDescription(mContext.getString(isCorrect ? R.string.correct : R.string.incorrect));

            questionStatusHolder.questionStatus.setText(isCorrect ? R.string.correct : R.string.incorrect);
            questionStatusHolder.questionStatus.setCompoundDrawablesWithIntrinsicBounds(isCorrect ? R.drawable.icon_correct : R.drawable.icon_incorrect, 0, 0, 0);
            questionStatusHolder.questionStatus.setTag("tag_question_status");

            // Once stats exist, for example on a rebind after startStatsAnimations, the banner is
            // drawn in the animation's end state: status hidden, totals and percentage fully
            // visible.
            if (mFlashcardMetaDataAsset != null) {
                setupStatsBanner(questionStatusHolder);

                questionStatusHolder.questionStatus.setAlpha(0f);
                questionStatusHolder.totalAnswered.setAlpha(1f);
                questionStatusHolder.percentCorrect.setAlpha(1f);
            }
        }
    }

    /**
     * Only the label and arrow change here. Whether the question row exists is decided by
     * getItemCount and getItemViewType.
     */
    private void bindToggleItem(@NonNull final ToggleQuestionViewHolder toggleQuestionViewHolder) {
        if (mQuestionCollapsed) {
            toggleViewCollapse(toggleQuestionViewHolder.toggleTextView);
        } else {
            toggleViewExpand(toggleQuestionViewHolder.toggleTextView);
        }
    }

    /**
     * Configure and set up the display for the image button on the back of the card.
     *
     * @param imageButton The image button
     * @param isCorrect True if the card was answered correctly, false otherwise
     */
    private void renderImageButton(@NonNull final ImageView imageButton, final boolean isCorrect) {
        Debug.v();

        // A product flag can switch off the image button entirely. It defaults to false, so images
        // show unless configured otherwise.
        boolean disableImages = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.flashcards_disable_image_ids), false);
        Debug.v("disableImages: %s", disableImages);

        if (!disableImages) {
            // Card images and image-type attachments are merged into one list for the dialog.
            // Attachments whose content type is not an image are skipped.
            final ArrayList imageAssets = new ArrayList<>();
            imageAssets.addAll(mFlashcardAsset.getImages());

            for (final AttachmentAsset attachmentAsset : mFlashcardAsset.getAttachments()) {
                if (MediaHelper.isMediaTypeImage(attachmentAsset.getContentContentType())) {
                    imageAssets.add(attachmentAsset);
                }
            }

            // The button is only made visible here and never hidden. With an empty list, its
            // visibility is left as the layout or an earlier bind set it.
            if (imageAssets.size() > 0) {
                imageButton.setVisibility(View.VISIBLE);
                imageButton.setBackgroundResource(isCorrect ? R.drawable.btn_icon_pic_correct : R.drawable.btn_icon_pic_incorrect);
                imageButton.setOnClickListener(view -> {
                    Debug.v("View image");

                    final ImagesDialogFragment fragment = ImagesDialogFragment.newInstance(imageAssets);
                    // The dialog is opened by casting mContext to FragmentActivity. The adapter
                    // must therefore be built with such an activity as its context, or the tap
                    // throws ClassCastException.
                    fragment.show(((FragmentActivity) mContext).getSupportFragmentManager(), ImagesDialogFragment.class.getSimpleName());
                });
            }
        }
    }

    /**
     * Configure and set up the display for the mnemonic button on the back of the card.
     *
     * @param mnemonicButton The mnemonic button
     * @param isCorrect True if the card was answered correctly, false otherwise
     */
    private void renderMnemonicButton(@NonNull final ImageView mnemonicButton, final boolean isCorrect) {
        Debug.v();

        // The button is shown only when the product flag does not hide it and the card has at
        // least one mnemonic.
        boolean hideMnemonicButton = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.practice_questions_rationale_mnemonic_button_hide), false);
        final ArrayList mnemonicAssets = mFlashcardAsset.getMnemonics();

        if (!hideMnemonicButton && mnemonicAssets.size() > 0) {
            mnemonicButton.setVisibility(View.VISIBLE);
            mnemonicButton.setBackgroundResource(isCorrect ? R.drawable.btn_icon_mnemonic_correct : R.drawable.btn_icon_mnemonic_incorrect);
            mnemonicButton.setOnClickListener(view -> {
                Debug.v("View mnemonics");

                final MnemonicsDialogFragment fragment = MnemonicsDialogFragment.newInstance(mnemonicAssets);
                fragment.show(((FragmentActivity) mContext).getSupportFragmentManager(), MnemonicsDialogFragment.class.getSimpleName());
            });
        }
    }

    /**
     * Finds the stat whose answer_id equals this answer's id and stops at the first match. An
     * answer with no matching stat shows 0%. The status icon is then hidden in favour of the
     * percentage bar.
     */
    private void setupAnswerStat(@NonNull final MultipleChoiceAnswerHolder multipleChoiceAnswerHolder, @NonNull final AnswerAsset answerAsset) {
        int percentage = 0;

        for (final FlashcardMetaDataAsset.AnswerStat answerStat : mFlashcardMetaDataAsset.answer_stats) {

            if (answerStat.answer_id == answerAsset.getId()) {
                percentage = answerStat.percentage;
                break;
            }
        }

        multipleChoiceAnswerHolder.answerStatusView.setVisibility(View.GONE);
        multipleChoiceAnswerHolder.answerCompareStatHolder.setVisibility(View.VISIBLE);

        multipleChoiceAnswerHolder.answerCompareStatView.setText(mContext.getString(R.string.value_percent, percentage));
    }

    /**
     * Fills the totals line and the percent-correct line. For example, 7 correct out of 9 answers
     * gives 700 / 9 = 77.8, which rounds to 78%.
     */
    private void setupStatsBanner(@NonNull final QuestionStatusHolder questionStatusHolder) {
        // The count is grouped for the default locale, so 12345 shows as 12,345 in an English
        // locale.
        questionStatusHolder.totalAnswered.setText(mContext.getString(R.string.answered_x_times, NumberFormat.getNumberInstance().format(mFlashcardMetaDataAsset.num_answered)));

        int percentage = 0;

        // With zero answers the percentage stays 0 instead of dividing by zero.
        if (mFlashcardMetaDataAsset.num_answered > 0) {
            percentage = Math.round(mFlashcardMetaDataAsset.num_answered_correctly * 100f / mFlashcardMetaDataAsset.num_answered);
        }

        questionStatusHolder.percentCorrect.setText(mContext.getString(R.string.x_percent_correct, percentage));
    }

    /**
     * Flips the collapse flag, then tells the RecyclerView that the collapsible rows starting at
     * position 1 were removed or inserted, and that the toggle row changed so its label is
     * rebound. With one collapsible row, expanding inserts at 1 and pushes the toggle to position
     * 2, which is then marked changed. Collapsing removes position 1 and marks the toggle, which
     * is back at position 1.
     */
    private void toggleQuestion() {
        Debug.v();

        // The flag must flip before the notifications, because getItemCount and getItemViewType
        // read it when the RecyclerView processes them.
        mQuestionCollapsed = !mQuestionCollapsed;

        final int collapsibleItemCount = getCollapsibleItemCount();

        if (mQuestionCollapsed) {
            Debug.v("Removing question and status");
            this.notifyItemRangeRemoved(1, collapsibleItemCount);
        } else {
            Debug.v("Inserting question and status");
            this.notifyItemRangeInserted(1, collapsibleItemCount);
            // The show-question event is tracked only when the question is expanded.
            Analytics.getInstance().trackEvent(R.string.event_tapped_show_question, mAnalyticsProperties);
        }

        final int toggleQuestionPosition = mQuestionCollapsed ? 0 : collapsibleItemCount;
        this.notifyItemChanged(1 + toggleQuestionPosition);
    }

    private void toggleViewCollapse(@NonNull final TextView toggleTextView) {
        toggleTextView.setText(mContext.getString(R.string.view_question));
        toggleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arrow_drop_down, 0);
    }

    private void toggleViewExpand(@NonNull final TextView toggleTextView) {
        toggleTextView.setText(mContext.getString(R.string.hide_question));
        toggleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arrow_drop_up, 0);
    }

    @Override
    int getAnswersItemOffset() {
        // Answers start after the toggle row, the banner and, when shown, the question. That gives
        // 2 when collapsed and 3 when expanded.
        return 1 + (hasQuestionStatusView() ? 1 : 0) + (mQuestionCollapsed ? 0 : 1);
    }

    @Override
    public int getItemCount() {
        // Adds the rationale, question and banner rows to the superclass count; the toggle row is
        // not added here.
        return super.getItemCount() + (hasExplanationView() ? 1 : 0) + (mQuestionCollapsed ? 0 : 1) + (hasQuestionStatusView() ? 1 : 0);
    }

    // View types: 1 = question status, 2 = toggle, 3 = question, 5 = explanation.
    @Override
    public int getItemViewType(int position) {
        switch (position) {
            case 0:
                return 1;
            case 1:
                // When collapsed, position 1 is the toggle. When expanded, the question takes
                // position 1 and pushes the toggle to 2.
                return mQuestionCollapsed ? 2 : 3;
            case 2:
                // When collapsed, position 2 is already the first answer, so the superclass
                // decides its type.
                return mQuestionCollapsed ? super.getItemViewType(position) : 2;
            default:
                // The rationale sits second from last, leaving one superclass row after it.
                // Without a rationale, that slot falls back to the superclass type.
                if (position == getItemCount() - 2 && hasExplanationView()) {
                    return 5;
                } else {
                    return super.getItemViewType(position);
                }
        }
    }

    boolean hasExplanationView() {
        // A null or empty rationale means there is no rationale row.
        return !TextUtils.isEmpty(mFlashcardAsset.getRationale());
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        // Types 1, 2 and 5 are bound here. The question row and the answer rows go to the
        // superclass.
        final int itemViewType = getItemViewType(position);

        switch (itemViewType) {
            case 1:
                bindQuestionStatusHolder((QuestionStatusHolder) holder);
                break;
            case 5:
                bindExplanationView((ExplanationHolder) holder);
                break;
            case 2:
                bindToggleItem((ToggleQuestionViewHolder) holder);
                break;
            default:
                super.onBindViewHolder(holder, position);
                break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        // Must create a holder for each view type that onBindViewHolder casts to. A mismatch
        // throws ClassCastException on bind.
        switch (viewType) {
            case 1:
                return new QuestionStatusHolder(mLayoutInflater.inflate(R.layout.question_status, parent, false));
            case 5:
                return new ExplanationHolder(mLayoutInflater.inflate(R.layout.flashcard_explanation, parent, false));
            case 2:
                return new ToggleQuestionViewHolder(mLayoutInflater.inflate(R.layout.toggle_view_item, parent, false));
            default:
                return super.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    void renderFractionNumericEntryAnswer(@NonNull final FractionNumericEntryAnswerHolder fractionNumericEntryAnswerHolder) {
        // Shows the user's fraction read-only, tinted by overall correctness. When the answer is
        // wrong, it also shows the correct fraction from the card's first answer, which must then
        // exist.
        Debug.v();

        final boolean isCorrect = Utils.isAnsweredCorrectly(mContext, mFlashcardAsset);

        fractionNumericEntryAnswerHolder.userAnswerLabel.setText(mContext.getString(R.string.your_answer));
        fractionNumericEntryAnswerHolder.userAnswerStatus.setImageResource(isCorrect ? R.drawable.icon_radio_correct : R.drawable.icon_radio_incorrect);
        fractionNumericEntryAnswerHolder.userAnswerStatus.setContentDescription(mContext.getString(isCorrect ? R.string.correct : R.string.incorrect));

        // Despite its name, this holds a resolved color value, which is what setTextColor expects.
        final int textColorResId = ContextCompat.getColor(mContext, R.color.text_primary);
        final int backgroundResId = isCorrect ? R.color.accent_four : R.color.accent_two;

        fractionNumericEntryAnswerHolder.userAnswerNumerator.setTextColor(textColorResId);
        fractionNumericEntryAnswerHolder.userAnswerNumerator.setBackgroundResource(backgroundResId);
        fractionNumericEntryAnswerHolder.userAnswerNumerator.setEnabled(false);

        fractionNumericEntryAnswerHolder.userAnswerDenominator.setTextColor(textColorResId);
        fractionNumericEntryAnswerHolder.userAnswerDenominator.setBackgroundResource(backgroundResId);
        fractionNumericEntryAnswerHolder.userAnswerDenominator.setEnabled(false);

        if (!isCorrect) {
            fractionNumericEntryAnswerHolder.correctAnswerHolder.setVisibility(View.VISIBLE);
            fractionNumericEntryAnswerHolder.correctAnswerLabel.setText(mContext.getString(R.string.correct_answer));
            fractionNumericEntryAnswerHolder.correctAnswerStatus.setImageResource(R.drawable.icon_radio_correct);

            // Set correct answer.
            final AnswerNumericEntry answerNumericEntry = mFlashcardAsset.getAnswers().get(0).getAnswerAsNumericEntry();
            fractionNumericEntryAnswerHolder.correctAnswerNumerator.setText(answerNumericEntry.getNumerator());
            fractionNumericEntryAnswerHolder.correctAnswerDenominator.setText(answerNumericEntry.getDenominator());
        }
    }

    @Override
    void renderMultipleChoiceAnswers(@NonNull final MultipleChoiceAnswerHolder multipleChoiceAnswerHolder, @NonNull final AnswerAsset answerAsset, final int position, final int answerOffset) {
        Debug.v();

        // Styles one choice. A correct answer is marked correct whether or not it was chosen, a
        // chosen wrong answer is marked incorrect, and any other choice is deselected. mIsSata
        // switches between checkbox and radio backgrounds.
        multipleChoiceAnswerHolder.itemView.setActivated(true);
        multipleChoiceAnswerHolder.answerHideView.setVisibility(View.GONE);

        if (answerAsset.getCorrect()) {
            multipleChoiceAnswerHolder.answerStatusView.setImageState(new int[]{R.attr.state_correct}, true);
            multipleChoiceAnswerHolder.answerStatusHolder.setContentDescription("Correct");
            multipleChoiceAnswerHolder.answerCompareStatHolder.setBackgroundResource(mIsSata ? R.drawable.bg_checkbox_correct : R.drawable.bg_radio_correct);
            multipleChoiceAnswerHolder.answerCompareStatView.setTextColor(ContextCompat.getColor(mContext, R.color.white));

            setAnswerStatusTag(multipleChoiceAnswerHolder.answerStatusView, position, answerOffset, "correct");
        } else if (answerAsset.isSelected()) {
            multipleChoiceAnswerHolder.answerStatusView.setImageState(new int[]{R.attr.state_incorrect}, true);
            multipleChoiceAnswerHolder.answerStatusHolder.setContentDescription("Incorrect");
            multipleChoiceAnswerHolder.answerCompareStatHolder.setBackgroundResource(mIsSata ? R.drawable.bg_checkbox_incorrect : R.drawable.bg_radio_incorrect);
            multipleChoiceAnswerHolder.answerCompareStatView.setTextColor(ContextCompat.getColor(mContext, R.color.white));

            setAnswerStatusTag(multipleChoiceAnswerHolder.answerStatusView, position, answerOffset, "incorrect");
        } else {
            multipleChoiceAnswerHolder.answerStatusView.setSelected(false);
            multipleChoiceAnswerHolder.answerCompareStatHolder.setBackgroundResource(mIsSata ? R.drawable.bg_checkbox_unselected : R.drawable.bg_radio_unselected);
        }

        // With stats already loaded, for example when rows are rebound after startStatsAnimations,
        // the bar is drawn at full width with its percentage fully visible instead of being
        // animated.
        if (mFlashcardMetaDataAsset != null) {
            setupAnswerStat(multipleChoiceAnswerHolder, answerAsset);
            multipleChoiceAnswerHolder.answerCompareStatHolder.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            multipleChoiceAnswerHolder.answerCompareStatView.setAlpha(1f);
        }

        // A per-answer rationale appears only when it is non-empty. While locked, it is half
        // transparent under an overlay.
        if (!TextUtils.isEmpty(answerAsset.getRawRationale())) {
            if (bLockRationale) {
                multipleChoiceAnswerHolder.answerRationaleView.setTextAlpha(0.5f);
                multipleChoiceAnswerHolder.answerRationaleViewOverlay.setVisibility(View.VISIBLE);
            } else {
                multipleChoiceAnswerHolder.answerRationaleView.setTextAlpha(1f);
                multipleChoiceAnswerHolder.answerRationaleViewOverlay.setVisibility(View.GONE);
            }
            multipleChoiceAnswerHolder.answerRationaleView.setContent(answerAsset, answerAsset.getRawRationale());
            multipleChoiceAnswerHolder.answerRationaleHolder.setVisibility(View.VISIBLE);
        }
    }

    @Override
    void renderNumericEntryAnswer(@NonNull final NumericEntryAnswerHolder numericEntryAnswerHolder, final AnswerNumericEntry correctAnswer) {
        Debug.v();

        // Same rules as the fraction case, for a single numeric value. A null correctAnswer still
        // reveals the correct-answer holder but leaves its value and unit as they were.
        final boolean isCorrect = Utils.isAnsweredCorrectly(mContext, mFlashcardAsset);

        numericEntryAnswerHolder.userAnswerLabel.setText(mContext.getString(R.string.your_answer));
        numericEntryAnswerHolder.userAnswerStatus.setImageResource(isCorrect ? R.drawable.icon_radio_correct : R.drawable.icon_radio_incorrect);
        numericEntryAnswerHolder.userAnswerStatus.setContentDescription(mContext.getString(isCorrect ? R.string.correct : R.string.incorrect));

        numericEntryAnswerHolder.userAnswer.setTextColor(ContextCompat.getColor(mContext, R.color.text_primary));
        numericEntryAnswerHolder.userAnswer.setBackgroundResource(isCorrect ? R.color.accent_four : R.color.accent_two);
        numericEntryAnswerHolder.userAnswer.setEnabled(false);

        if (!isCorrect) {
            numericEntryAnswerHolder.correctAnswerHolder.setVisibility(View.VISIBLE);
            numericEntryAnswerHolder.correctAnswerLabel.setText(mContext.getString(R.string.correct_answer));
            numericEntryAnswerHolder.correctAnswerStatus.setImageResource(R.drawable.icon_radio_correct);

            if (correctAnswer != null) {
                numericEntryAnswerHolder.correctAnswer.setText(correctAnswer.getNumeric());
                numericEntryAnswerHolder.correctAnswerUnit.setText(correctAnswer.getUnit());
            }
        }
    }

    @Override
    void renderOrderedResponseAnswers(@NonNull final ImageView answerStatusView, final int position, final int answerOffset) {
        // Maps the adapter position to an answer index. An answer is correct when its correct
        // order equals its 1-based place in the list. For example, offset 2 and position 4 give
        // index 2, which is correct only if getCorrectOrder() is 3.
        final int answerPosition = position - answerOffset;
        final AnswerAsset answerAsset = mFlashcardAsset.getAnswers().get(answerPosition);
        final int statusIndicator = answerAsset.getCorrectOrder() == (answerPosition + 1) ? R.drawable.icon_radio_correct : R.drawable.icon_radio_incorrect;
        answerStatusView.setImageResource(statusIndicator);
        // The chosen drawable id is kept in the tag so the indicator can be read back from the
        // view.
        answerStatusView.setTag(statusIndicator);
    }

    @Override
    void renderQuestion(@NonNull final QuestionHolder questionHolder) {
        Debug.v();

        // Only the accessibility text is set for the question here.
        questionHolder.questionContainer.setContentDescription(mFlashcardAsset.getQuestion());
    }

    @Override
    void setupHotspotImageView(@NonNull final HotSpotHolder hotSpotHolder, @NonNull final HotspotAsset hotspotAsset, final int resizeWidth) {
        Debug.v();

        // Markers are drawn only for a card with a saved answer state. The state's hotspot entry
        // is then used without a null check.
        final FlashcardState flashcardState = mFlashcardAsset.getFlashcardState();

        if (flashcardState != null) {
            final HotspotEntry hotspotEntry = flashcardState.getRawAnswerDataAsHotspotEntry();
            Debug.v("hotspot: %s", hotspotEntry);

            final boolean correct = hotspotEntry.isAnsweredCorrectly(hotspotAsset);
            Debug.v("correct: %b", correct);

            final int targetSize = mContext.getResources().getDimensionPixelSize(R.dimen.target_size);
            // Maps source-image coordinates to the displayed width; a 1080-wide image shown at 540
            // px gives 0.5. The cast makes this a float division, so the fraction is kept instead
            // of being truncated to 0.
            float scale = (float) resizeWidth / hotspotAsset.getWidth();

            Debug.v("Scale: %s", scale);

            // Set the selected and correct target.
            hotSpotHolder.hotspotTarget.setVisibility(View.VISIBLE);

            // The tap point is scaled, then shifted by half the marker size so the marker is
            // centred on it. A tap at x 400 with scale 0.5 and a 48 px target lands at 200 - 24 =
            // 176.
            hotSpotHolder.hotspotTarget.setX(((int) (hotspotEntry.getX() * scale)) - (targetSize / 2));
            hotSpotHolder.hotspotTarget.setY(((int) (hotspotEntry.getY() * scale)) - (targetSize / 2));
            hotSpotHolder.hotspotTarget.setImageResource(correct ? R.drawable.ic_target_correct : R.drawable.ic_target_incorrect);
            hotSpotHolder.hotspotTarget.setContentDescription(hotspotEntry.getX() * scale + "," + hotspotEntry.getY() * scale);

            // When the answer is wrong, a second marker is centred on the middle of the correct
            // rectangle, x1 + (x2 - x1) / 2 on each axis, using the same scale and half-size
            // shift.
            if (!correct) {
                hotSpotHolder.hotspotTargetCorrect.setVisibility(View.VISIBLE);
                hotSpotHolder.hotspotTargetCorrect.setX((hotspotAsset.getX1() + (hotspotAsset.getX2() - hotspotAsset.getX1()) / 2) * scale - targetSize / 2);
                hotSpotHolder.hotspotTargetCorrect.setY((hotspotAsset.getY1() + (hotspotAsset.getY2() - hotspotAsset.getY1()) / 2) * scale - targetSize / 2);
                hotSpotHolder.hotspotTargetCorrect.setContentDescription((hotspotAsset.getX1() + (hotspotAsset.getX2() - hotspotAsset.getX1()) / 2) * scale + "," + (hotspotAsset.getY1() + (hotspotAsset.getY2() - hotspotAsset.getY1()) / 2) * scale);
            }
        }
    }

    /**
     * Records the stats, then animates the rows currently on screen into the stats view. First the
     * banner status fades out while the selection icons play their vector animations. Then every
     * visible answer's percentage bar widens to its parent's width, all together. Finally the
     * percentages and banner totals fade in together. Rows off screen are not animated, but
     * because the stats are stored first they appear in the end state when bound later.
     */
    public void startStatsAnimations(@NonNull final RecyclerView rvPracticeQuestions, @NonNull final FlashcardMetaDataAsset flashcardMetaDataAsset) {
        mFlashcardMetaDataAsset = flashcardMetaDataAsset;
        // One duration is applied to the widening set, the fade set and the status fade, so the
        // three stages take equal time.
        int animationDuration = rvPracticeQuestions.getResources().getInteger(R.integer.answer_status_animation_component_duration);
        final ArrayList<Animator> animatorArrayList = new ArrayList<>();
        final AnimatorSet animatorSetQuestionAnswer = new AnimatorSet();
        final AnimatorSet animatorSetComparePercentage = new AnimatorSet();
        final AnimatorSet animatorSetFade = new AnimatorSet();
        animatorSetComparePercentage.setDuration(animationDuration);
        animatorSetFade.setDuration(animationDuration);

        // Remember vector.
        final ArrayList<AnimatedVectorDrawable> animatedVectorDrawables = new ArrayList<>();


        // Multiple choices and multiple choices sata.
        final int adapterAnswerOffset = this.getAnswersItemOffset();
        final int answersCount = getAnswersItemCount();

        // Only answer rows that are currently laid out return a holder. The others give null,
        // which the instanceof check skips.
        for (int i = 0; i < answersCount; i++) {
            final RecyclerView.ViewHolder viewHolder = rvPracticeQuestions.findViewHolderForAdapterPosition(i + adapterAnswerOffset);

            if (viewHolder instanceof MultipleChoiceAnswerHolder) {
                final AnswerAsset answerAsset = mFlashcardAsset.getAnswers().get(i);
                MultipleChoiceAnswerHolder multipleChoiceAnswerHolder = (MultipleChoiceAnswerHolder) viewHolder;
                // Assumes the status icon's drawable is a StateListDrawable. The drawable for its
                // current state is animated only if it is an AnimatedVectorDrawable.
                StateListDrawable stateListDrawable = (StateListDrawable) multipleChoiceAnswerHolder.answerStatusView.getDrawable();
                final Drawable drawableCurrent = stateListDrawable.getCurrent();

                // Collect vector for animation. Fill color animation in the animatorSetQuestionAnswer will start.
                if (drawableCurrent instanceof AnimatedVectorDrawable) {
                    animatedVectorDrawables.add((AnimatedVectorDrawable) drawableCurrent);
                }

                // Animates from the bar's present width to its parent's width.
                ValueAnimator valueAnimator = ValueAnimator.ofInt(multipleChoiceAnswerHolder.answerCompareStatHolder.getWidth(),
                        ((View) multipleChoiceAnswerHolder.answerCompareStatHolder.getParent()).getWidth());
                valueAnimator.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animator) {
                        // The text and visibility switch at the start of the widening, so the
                        // percentage is in place while the bar grows.
                        setupAnswerStat(multipleChoiceAnswerHolder, answerAsset);
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                valueAnimator.addUpdateListener(animation -> {
                    multipleChoiceAnswerHolder.answerCompareStatHolder.getLayoutParams().width = (int) valueAnimator.getAnimatedValue();
                    multipleChoiceAnswerHolder.answerCompareStatHolder.requestLayout();

                });
                // Separate play calls with no ordering between them make all bars in this set
                // start at the same time.
                animatorSetComparePercentage.play(valueAnimator);

                Animator answerPercentageFade = ObjectAnimator.ofFloat(multipleChoiceAnswerHolder.answerCompareStatView, View.ALPHA, 1f);
                animatorSetFade.play(answerPercentageFade);
            }
        }

        //FlashCard question status and percentage.
        final QuestionStatusHolder questionStatusHolder = (QuestionStatusHolder) rvPracticeQuestions.findViewHolderForAdapterPosition(0);

        if (questionStatusHolder != null) {
            setupStatsBanner(questionStatusHolder);

            final ObjectAnimator scoreStatusAnimator = ObjectAnimator.ofFloat(questionStatusHolder.questionStatus, View.ALPHA, 0f);
            scoreStatusAnimator.setDuration(animationDuration);
            scoreStatusAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    //play question button animated vector drawable
                    for (final AnimatedVectorDrawable animatedVectorDrawable : animatedVectorDrawables) {
                        // Drawables that are already running are skipped, so a repeated call does
                        // not restart them.
                        if (!animatedVectorDrawable.isRunning()) {
                            animatedVectorDrawable.start();
                        }
                    }
                }

                @Override
                public void onAnimationEnd(Animator animator) {

                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            animatorArrayList.add(scoreStatusAnimator);

            final ObjectAnimator totalAnsweredAnimator = ObjectAnimator.ofFloat(questionStatusHolder.totalAnswered, View.ALPHA, 1f);
            animatorSetFade.play(totalAnsweredAnimator);

            final ObjectAnimator percentAnimator = ObjectAnimator.ofFloat(questionStatusHolder.percentCorrect, View.ALPHA, 1f);
            animatorSetFade.play(percentAnimator);
        }

        //play in sequence: fade out the question status, expand the answer compare stats, then fade in the stats
        animatorArrayList.add(animatorSetComparePercentage);
        animatorArrayList.add(animatorSetFade);

        // playSequentially follows list order, so the status fade, when present, runs first.
        animatorSetQuestionAnswer.playSequentially(animatorArrayList);
        animatorSetQuestionAnswer.start();
    }

    @Override
    public void updateCategory(@NonNull CategoryAsset categoryAsset) {
        // After the superclass applies the category, the stored rationale scratchpad button is
        // redrawn to reflect it.
        super.updateCategory(categoryAsset);
        renderScratchpadButton(mExplanationScratchpadButton);
    }

    public void updateLockedRationales(boolean lockRationale) {
        bLockRationale = lockRationale;
        // A full rebind is needed because both the rationale row and every answer rationale read
        // the flag.
        notifyDataSetChanged();
    }

    int getCollapsibleItemCount() {
        // Number of rows the toggle inserts or removes starting at position 1. Here that is the
        // question row alone.
        return 1;
    }

    boolean hasQuestionStatusView() {
        // Always true here, so getItemCount and getAnswersItemOffset always count the banner row.
        return true;
    }
}
