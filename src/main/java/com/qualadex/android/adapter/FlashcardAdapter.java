/*
 * Renders one flashcard as a RecyclerView list: a question row at position 0, then one row per
 * answer (or per answer row), then a footer when hasFooterView() allows it. updateFlashcard()
 * swaps in the card, works out the select-all-that-apply flag and refreshes the list. The card's
 * question type then decides which holder createAnswerViewHolder() builds and which setup method
 * binds it. The package-private no-op methods are hooks that subclasses fill in for scoring,
 * status tags and the submit button. The numeric text watchers and the blank-text click handler
 * write the user's choices back into mFlashcardAsset or its flashcard state, and then call
 * updateSubmitButtonState().
 */
package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.qualadex.android.dialog.CaseDialogFragment;
import com.qualadex.android.dialog.DrawDialogFragment;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.AnswerNumericEntry;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CaseAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.HotspotAsset;
import com.qualadex.android.model.ImageAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.AnswerButtonType;
import com.qualadex.android.ui.AssetAssociationFlexboxLayout;
import com.qualadex.android.ui.ContentSmartView;
import com.qualadex.android.ui.QuestionTimer;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public abstract class FlashcardAdapter extends BaseRecyclerViewAdapter  {

    /**
     * Row view type ids. getItemViewType in this class only ever returns TYPE_QUESTION,
     * TYPE_ANSWER or TYPE_FOOTER, and onCreateViewHolder only builds holders for those three.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_QUESTION_STATUS = 1;
    public static final int TYPE_TOGGLE_QUESTION = 2;
    public static final int TYPE_QUESTION = 3;
    public static final int TYPE_ANSWER = 4;
    public static final int TYPE_EXPLANATION = 5;
    public static final int TYPE_DISCUSSION_ITEM = 6;
    public static final int TYPE_FOOTER = 7;
    Context mContext;
    LayoutInflater mLayoutInflater;
    /**
     * The card being shown. It starts as an empty asset and is replaced by updateFlashcard().
     * Every bind reads from this field, so it must hold the current card before rows are laid out.
     */
    FlashcardAsset mFlashcardAsset = new FlashcardAsset();
    /**
     * Read only by renderScratchpadButton. It is replaced through updateCategory(), which also
     * re-renders the scratch pad button.
     */
    private CategoryAsset mCategoryAsset = new CategoryAsset();
    /**
     * Set in updateFlashcard(). It picks checkbox icons instead of radio icons for multiple choice
     * rows, and it shows the select-all-that-apply label on the question row.
     */
    boolean mIsSata;
    /**
     * Kept from the last question bind so that updateCategory() can show or hide the button
     * without rebinding. It stays null until the question row has been bound once.
     */
    private View mScratchPadButton;
    private boolean mUsesMultipleChoiceLetters;  // Determines whether answer choices will display with toggle/checkmark or ['A', 'B', 'C'] etc.

    FlashcardAdapter(@NonNull Context context) {
        super();
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        // Read once from the product variables with a default of false, so the letter-style icons
        // are chosen for the adapter's whole life.
        mUsesMultipleChoiceLetters = AssetHelper.loadProductVar(
                context,
                context.getString(R.string.uses_answer_choice_letters),
                false
        );
    }

    @Override
    public int getItemCount() {
        // One question row, plus the answer rows, plus an optional footer. For example, a multiple
        // choice card with 4 answers gives 1 + 4 + 1 = 6 rows, at positions 0 to 5.
        int count = 1 + getAnswersItemCount();
        if (hasFooterView()) count++;
        return count;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
        // Any view type other than the three handled here leaves the holder as null.
        RecyclerView.ViewHolder holder = null;
        switch (type) {
            case TYPE_QUESTION:
                View questionRow = mLayoutInflater.inflate(R.layout.flashcard_question, parent, false);
                holder = new QuestionHolder(questionRow);
                break;
            case TYPE_ANSWER:
                // The answer holder class depends on the current card's question type. This is why
                // updateFlashcard must run before the answer rows are created.
                holder = createAnswerViewHolder(parent);
                break;
            case TYPE_FOOTER:
                View footer = mLayoutInflater.inflate(R.layout.flashcard_footer, parent, false);
                holder = new FooterHolder(footer);
                break;
        }
        // Each holder is also recorded as a weak reference in the list inherited from the base
        // adapter. This lets the base adapter reach the live holders without keeping recycled ones
        // alive.
        mWeakReferenceViewHolders.add(new WeakReference<>(holder));
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final int type = holder.getItemViewType();
        // Footer rows are not bound; they only show their inflated layout.
        switch (type) {
            case TYPE_QUESTION:
                setupQuestionHolder((QuestionHolder) holder);
                break;
            case TYPE_ANSWER:
                // The answer offset turns adapter positions into answer indexes. With an offset of
                // 1, position 1 maps to answer or row 0.
                setupAnswerViewHolder(holder, position, getAnswersItemOffset());
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is treated as the footer. With 6 rows, position 0 is the question,
        // position 5 is the footer and positions 1 to 4 are answers.
        final int count = getItemCount();
        if (position == 0) {
            return TYPE_QUESTION;
        } else if (position == (count - 1)) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ANSWER;
        }
    }

    /**
     * Create the ViewHolder for the answer(s), this should not be confused with selecting/rendering the actual answers
     */
    private RecyclerView.ViewHolder createAnswerViewHolder(ViewGroup parent) {
        // A switch on a String needs a non-null value, so the card must have a question type. The
        // cases must match setupAnswerViewHolder and getAnswersItemCount, because each setup
        // method casts the holder to the class built here.
        String questionType = mFlashcardAsset.getQuestionType();
        RecyclerView.ViewHolder holder;
        switch (questionType) {
            case "Ordered Response":
                holder = new OrderedResponseAnswerHolder(mLayoutInflater.inflate(R.layout.flashcard_ordered_response_answer_row, parent, false));
                break;
            case "Blank Text Completion":
                holder = new BlankTextCompletionAnswerHolder(
                        mLayoutInflater.inflate(R.layout.flashcard_blank_text_completion_row, parent, false),
                        mFlashcardAsset.getBlankTextColumns()
                );
                break;
            case "Numeric Entry":
                // The watcher flag is true only when this adapter is a FlashcardFrontAdapter, so
                // only that subclass records typed numeric answers.
                holder = new NumericEntryAnswerHolder(mLayoutInflater.inflate(R.layout.flashcard_numeric_entry, parent, false), this instanceof FlashcardFrontAdapter);
                break;
            case "Fractional Numeric Entry":
                holder = new FractionNumericEntryAnswerHolder(mLayoutInflater.inflate(R.layout.flashcard_fraction_entry, parent, false), this instanceof FlashcardFrontAdapter);
                break;
            case "Hotspot":
                holder = new HotSpotHolder(mLayoutInflater.inflate(R.layout.flashcard_hotspot_answer, parent, false));
                break;
            case "Multiple Choice":
            case "Single Correct SATA":
            // Any unrecognised question type falls through to the multiple choice row.
            default:
                holder = new MultipleChoiceAnswerHolder(mLayoutInflater.inflate(R.layout.flashcard_multiple_choice_answer_row, parent, false));
                break;
        }
        return holder;
    }

    /**
     * No-op hook, called after each change the user makes to an answer. Subclasses override it to
     * enable or disable their submit control.
     */
    void updateSubmitButtonState() {
        // Should be overridden in child class.
    }

    /**
     * Create answer state lists
     */
    private void createButtonStates(@NonNull StateListDrawable stateListDrawable, @NonNull String name, @Nullable String number) {
        // Android uses the first state set a view matches, so the order of these setupState calls
        // sets priority. Correct and incorrect come first, then the selected, focused and pressed
        // variants, and the empty default comes last so it matches everything else.
        Debug.v(name);
        // Checked
        setupState(stateListDrawable, name, number, "_correct", false, new int[] {R.attr.state_correct});
        setupState(stateListDrawable, name, number, "_incorrect", false, new int[] {R.attr.state_incorrect});

        // Selected
        setupState(stateListDrawable, name, number, "_selected", true, new int[] {android.R.attr.state_selected, android.R.attr.state_focused});
        // Selected and pressed maps to the same _selected icon as selected and focused, layered
        // with the pressed overlay when one exists.
        setupState(stateListDrawable, name, number, "_selected", true, new int[] {android.R.attr.state_selected, android.R.attr.state_pressed});
        setupState(stateListDrawable, name, number, "_unselected", true, new int[] {android.R.attr.state_focused});
        setupState(stateListDrawable, name, number, "_unselected", true, new int[] {android.R.attr.state_pressed});
        setupState(stateListDrawable, name, number, "_selected", false, new int[] {android.R.attr.state_selected});
        setupState(stateListDrawable, name, number, "_unselected", false, new int[] {android.R.attr.state_activated});

        // Default
        setupState(stateListDrawable, name, number, "_hidden", false, new int[] {});
    }

    /**
     * Render the attachments
     */
    private void renderAttachments(@NonNull ViewGroup attachmentHolder) {
        Debug.v();
        // The container is hidden and cleared first, so a recycled row never keeps attachments
        // from an earlier card. It is shown again only if at least one row gets added.
        attachmentHolder.setVisibility(View.GONE);
        attachmentHolder.removeAllViews();

        // When this product variable is true, no attachment rows are built and the container stays
        // hidden.
        final boolean disableAttachmentIds = AssetHelper.loadProductVar(
            mContext,
            mContext.getString(R.string.flashcards_disable_attachment_ids),
            false
        );
        Debug.v("disableAttachments: %s", disableAttachmentIds);
        if (!disableAttachmentIds) {
            for (final AttachmentAsset attachmentAsset : mFlashcardAsset.getAttachments()) {
                int icon = 0;
                int description = 0;
                String contentType = attachmentAsset.getContentContentType();
                // Only audio and video attachments get a row, each with its own icon and label.
                // Any other content type leaves both values at 0 and is skipped.
                if (MediaHelper.isMediaTypeAudio(contentType)) {
                    icon = R.drawable.icon_play;
                    description = R.string.listen_to_audio_clip;
                } else if (MediaHelper.isMediaTypeVideo(contentType)) {
                    icon = R.drawable.icon_play_video;
                    description = R.string.watch_video_clip;
                }
                if (icon != 0 && description != 0) {
                    View attachmentRow = mLayoutInflater.inflate(
                            R.layout.attachment,
                            attachmentHolder,
                            false
                    );
                    attachmentHolder.addView(attachmentRow);
                    // Click
                    attachmentRow.findViewById(R.id.attachment_clickable).setOnClickListener(v -> {
                        // An attachment with no URL still gets a row, but tapping it does nothing.
                        if (attachmentAsset.getUrl() != null) {
                            MediaHelper.startMediaAttachments(mContext, attachmentAsset, null);
                        }
                    });
                    // Thumb
                    String thumbUrl = Utils.getImagePreviewUrl(mContext, attachmentAsset, 1);
                    if (!TextUtils.isEmpty(thumbUrl)) {
                        ImageView thumb = attachmentRow.findViewById(R.id.attachment_thumb);
                        Picasso.get().load(thumbUrl).into(thumb);
                    }
                    // Icon
                    ImageView imageView = attachmentRow.findViewById(R.id.attachment_play);
                    TextView descriptionView = attachmentRow.findViewById(R.id.attachment_description);
                    imageView.setImageResource(icon);
                    descriptionView.setText(mContext.getString(description));
                }
            }
        }
        if (attachmentHolder.getChildCount() > 0) {
            attachmentHolder.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Render the case button
     */
    private void renderCaseButton(@NonNull Button caseButton) {
        Debug.v();
        // Without a case the button is hidden. With one, the button shows the case's text when
        // that text is non-empty and keeps the layout text otherwise.
        final CaseAsset caseAsset = mFlashcardAsset.getCase();
        Debug.v("caseAsset: %s", caseAsset);
        if (caseAsset != null) {
            if (!TextUtils.isEmpty(caseAsset.getButtonText())) {
                caseButton.setText(caseAsset.getButtonText());
            }
            caseButton.setVisibility(View.VISIBLE);
            caseButton.setOnClickListener(v -> {
                // The card id is passed as the dialog's resource type string, and the dialog is
                // shown through mContext. That context must therefore be a FragmentActivity, or
                // the click will fail on the cast.
                String resourceType = String.valueOf(mFlashcardAsset.getId());
                CaseDialogFragment.newInstance(caseAsset, resourceType).show(
                        ((FragmentActivity) mContext).getSupportFragmentManager(),
                        CaseDialogFragment.class.getSimpleName()
                );
            });
        } else {
            caseButton.setVisibility(View.GONE);
        }
    }

    /**
     * Render the exhibit button
     */
    private void renderExhibitButton(@NonNull Button exhibitButton) {
        Debug.v();

        // The product flag picks the exhibit source. When false, the card's exhibits are used and
        // the button keeps its layout text. When true, the card's exhibit topics are used and the
        // button text comes from the card.
        final boolean disableExhibitIds = AssetHelper.loadProductVar(
            mContext,
            mContext.getString(R.string.flashcards_disable_exhibit_ids),
            false
        );
        Debug.v("disableExhibitIds: %b", disableExhibitIds);

        // A fresh list is built on each bind and captured by the click listener, so each tap opens
        // the exhibits for the card that was bound.
        ArrayList<BaseAsset> exhibits = new ArrayList<>();
        if (!disableExhibitIds) {
            exhibits.addAll(mFlashcardAsset.getExhibits());
        } else {
            exhibits.addAll(mFlashcardAsset.getExhibitTopics());

            // Set exhibit button text
            String exhibitButtonText = mFlashcardAsset.getExhibitButtonText();
            exhibitButton.setText(exhibitButtonText);
        }
        Debug.v("exhibits: %s", exhibits);

        // With no exhibits from the chosen source, the button is hidden.
        if (exhibits.size() > 0) {
            exhibitButton.setVisibility(View.VISIBLE);
            exhibitButton.setOnClickListener(v -> showExhibit(exhibits));
        } else {
            exhibitButton.setVisibility(View.GONE);
        }
    }

    /**
     * Render the states for the multiple choice answers
     */
    private void setMultipleChoiceStates(@NonNull ImageView imageView, int position) {
        Debug.v();
        StateListDrawable stateListDrawable = new StateListDrawable();
        // Four icon families come from two flags: letters or plain, and radio or checkbox. A SATA
        // card uses checkboxes; any other card uses radio buttons.
        AnswerButtonType answerButtonType = mUsesMultipleChoiceLetters ? AnswerButtonType.TYPE_ABCD_RADIO : AnswerButtonType.TYPE_RADIO;
        if (mIsSata) {
            answerButtonType = mUsesMultipleChoiceLetters ? AnswerButtonType.TYPE_ABCD_CHECKBOX : AnswerButtonType.TYPE_CHECKBOX;
        }
        switch (answerButtonType) {
            case TYPE_RADIO:
                createButtonStates(stateListDrawable, "radio", null);
                break;
            case TYPE_CHECKBOX:
                createButtonStates(stateListDrawable, "checkbox", null);
                break;
            case TYPE_ABCD_RADIO:
                // Letter icons add the answer's index to the drawable name. For index 2 the names
                // take the form icon_abcd_radio_2_correct and similar.
                createButtonStates(stateListDrawable, "abcd_radio", "_" + position);
                break;
            case TYPE_ABCD_CHECKBOX:
                createButtonStates(stateListDrawable, "abcd_checkbox", "_" + position);
                break;
        }
        // A new drawable is built on every bind, and the row's selected state then picks which
        // icon shows.
        imageView.setImageDrawable(stateListDrawable);
    }

    /**
     * Setup the answer view holder
     */
    private void setupAnswerViewHolder(RecyclerView.ViewHolder holder, int position, int offset) {
        // Must use the same question type cases as createAnswerViewHolder, because each branch
        // casts the holder to the class built there.
        String questionType = mFlashcardAsset.getQuestionType();
        switch (questionType) {
            case "Hotspot":
                setupHotSpotAnswer((HotSpotHolder) holder);
                break;
            case "Ordered Response":
                setupOrderedResponseAnswers((OrderedResponseAnswerHolder) holder, position, offset);
                break;
            case "Blank Text Completion":
                setupBlankTextCompletionAnswers((BlankTextCompletionAnswerHolder) holder, position, offset, this instanceof FlashcardFrontAdapter);
                break;
            case "Numeric Entry":
                setupNumericEntryAnswer((NumericEntryAnswerHolder) holder);
                break;
            case "Fractional Numeric Entry":
                setupFractionNumericEntryAnswer((FractionNumericEntryAnswerHolder) holder);
                break;
            case "Multiple Choice":
            case "Single Correct SATA":
            default:
                setupMultipleChoiceAnswers((MultipleChoiceAnswerHolder) holder, position, offset);
                break;
        }
    }

    /**
     * Number of rows before the first answer row. The question row fills position 0, so the
     * default is 1; subclasses may change it if they add rows above.
     */
    int getAnswersItemOffset() {
        return 1;
    }

    /**
     * Setup the fraction numeric answers
     */
    private void setupFractionNumericEntryAnswer(@NonNull FractionNumericEntryAnswerHolder holder) {
        Debug.v();
        // Restores a previously typed fraction from the flashcard state when one exists. Setting
        // the text also fires any attached text watchers, which write the value back and refresh
        // the submit state.
        if (mFlashcardAsset.getFlashcardState() != null) {
            AnswerNumericEntry answerNumericEntry = mFlashcardAsset.getFlashcardState().getRawAnswerDataAsNumericEntry();
            holder.userAnswerNumerator.setText(answerNumericEntry.getNumerator());
            holder.userAnswerDenominator.setText(answerNumericEntry.getDenominator());
        }
        renderFractionNumericEntryAnswer(holder);
    }

    /**
     * Setup the hotspot answers
     */
    private void setupHotSpotAnswer(@NonNull final HotSpotHolder holder) {
        // Load the hotspot
        final HotspotAsset hotspotAsset = AssetHelper.loadHotspot(mContext.getContentResolver(), mFlashcardAsset.getId());
        Debug.v("Hotspot: %s", hotspotAsset);
        if (hotspotAsset != null) {
            // Load the image
            final ImageAsset imageAsset = AssetHelper.loadImage(mContext.getContentResolver(), hotspotAsset.getImageId());
            Debug.v("Image: %s", imageAsset);
            if (imageAsset != null && !TextUtils.isEmpty(imageAsset.getUrl())) {
                String path = Utils.getImagePathWithUrlAsDefault(mContext, imageAsset.getUrl());
                Debug.v("Image path: %s", path);
                final ImageView imageView = holder.hotspotImage;
                int spacing = mContext.getResources().getDimensionPixelSize(R.dimen.global_padding);
                // The image is scaled to the screen width minus twice the global padding, with
                // height 0 so Picasso keeps the aspect ratio. For example, 1080 px and 16 px
                // padding gives 1048 px.
                final int imageWidth = mContext.getResources().getDisplayMetrics().widthPixels - (spacing * 2);
                Debug.v("Image width: %s", imageWidth);
                Picasso.get().load(path).resize(imageWidth, 0).into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        Debug.v();
                        // The callback can arrive after the load finishes, so the context is
                        // checked before the row is touched. The same image width is then passed
                        // on so the hook can position targets on the scaled image.
                        if (mContext != null) {
                            // Set the hotspot imageview content description
                            String contentDescription = "Image id: " + hotspotAsset.getImageId();
                            holder.hotspotImage.setContentDescription(contentDescription);

                            setupHotspotImageView(holder, hotspotAsset, imageWidth);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        Debug.v();
                    }
                });
            }
        }
    }

    /**
     * No-op hook, run only after the hotspot image has loaded. Subclasses override it to place
     * targets on the image.
     */
    void setupHotspotImageView(@NonNull final HotSpotHolder holder, @NonNull HotspotAsset hotspotAsset, int imageWidth) {

    }

    /**
     * Setup the multiple choice answers
     */
    private void setupMultipleChoiceAnswers(
        @NonNull MultipleChoiceAnswerHolder multipleChoiceAnswerHolder,
        int position, int offset
    ) {
        // The answer index is the position minus the offset. For example, position 3 with offset 1
        // binds answer 2 and gets the content description "Answer row: 2".
        AnswerAsset answerAsset = mFlashcardAsset.getAnswers().get(position - offset);
        Debug.v("Multiple choice answer: %s", answerAsset);

        // Set multiple choice answer content description
        String contentDescription = "Answer row: " + (position - offset);
        multipleChoiceAnswerHolder.itemView.setContentDescription(contentDescription);
        // Set status icon
        setMultipleChoiceStates(multipleChoiceAnswerHolder.answerStatusView, mFlashcardAsset.getAnswers().indexOf(answerAsset));
        // Selected
        final boolean selected = answerAsset.isSelected();
        // The selected state is set on both the row and the status icon, so the row background and
        // the icon state list change together.
        multipleChoiceAnswerHolder.itemView.setSelected(selected);
        // Status
        multipleChoiceAnswerHolder.answerStatusView.setSelected(selected);
        contentDescription = selected ? "Selected" : "Unselected";
        multipleChoiceAnswerHolder.answerStatusHolder.setContentDescription(contentDescription);
        // Answer
        multipleChoiceAnswerHolder.answerView.setTextTypeFace(selected ? 1 : 0);
        multipleChoiceAnswerHolder.answerView.setClickable(false);
        // Status
        String selectionStatus = selected ? "selected" : "unselected";
        setAnswerStatusTag(multipleChoiceAnswerHolder.answerStatusView, position, offset, selectionStatus);

        // Subclasses may add UI behavior now...
        renderMultipleChoiceAnswers(multipleChoiceAnswerHolder, answerAsset, position, offset);

        multipleChoiceAnswerHolder.answerView.setContent(answerAsset, answerAsset.getRawContent());
    }

    /**
     * No-op hook; subclasses override it to tag the status icon with the answer's selection
     * status.
     */
    void setAnswerStatusTag(@NonNull ImageView imageView, int position, int offset, String selectionStatus) {

    }

    /**
     * No-op hook for subclass click handling and answer reveal on multiple choice rows.
     */
    void renderMultipleChoiceAnswers(@NonNull MultipleChoiceAnswerHolder multipleChoiceAnswerHolder, @NonNull AnswerAsset answerAsset, int position, int offset) {

    }

    /**
     * Setup the numeric answers
     */
    private void setupNumericEntryAnswer(@NonNull NumericEntryAnswerHolder holder) {
        Debug.v();
        if (mFlashcardAsset.getFlashcardState() != null) {
            // Restores the user's earlier entry from the flashcard state. Setting the text fires
            // the text watcher when one is attached.
            AnswerNumericEntry answerNumericEntry = mFlashcardAsset.getFlashcardState().getRawAnswerDataAsNumericEntry();
            holder.userAnswer.setText(answerNumericEntry.getNumeric());
        }
        // The unit label comes from the first answer, so a numeric entry card needs at least one
        // answer. The same entry is handed to the render hook.
        AnswerNumericEntry answerNumericEntry = mFlashcardAsset.getAnswers().get(0).getAnswerAsNumericEntry();
        holder.userAnswerUnit.setText(answerNumericEntry.getUnit());
        renderNumericEntryAnswer(holder, answerNumericEntry);
    }

    /**
     * No-op hook; subclasses override it to show the correct value and status for numeric answers.
     */
    void renderNumericEntryAnswer(@NonNull NumericEntryAnswerHolder holder, AnswerNumericEntry answerNumericEntry) {

    }

    /**
     * No-op hook; subclasses override it to show the correct fraction and status.
     */
    void renderFractionNumericEntryAnswer(@NonNull FractionNumericEntryAnswerHolder holder) {

    }

    private void setupOrderedResponseAnswers(
        @NonNull final OrderedResponseAnswerHolder orderedResponseAnswerHolder,
        int position, int offset
    ) {
        // One ordered response row per answer, found by position minus offset. The raw content is
        // also used as the row's content description.
        AnswerAsset answerAsset = mFlashcardAsset.getAnswers().get(position - offset);
        Debug.v("Ordered response answer: %s", answerAsset);

        // Answer
        orderedResponseAnswerHolder.answerView.setContent(answerAsset, answerAsset.getRawContent());
        orderedResponseAnswerHolder.answerView.setContentDescription(answerAsset.getRawContent());

        renderOrderedResponseAnswers(orderedResponseAnswerHolder.answerStatusView, position, offset);
    }

    /**
     * No-op hook; subclasses override it to set the status icon for an ordered response row.
     */
    void renderOrderedResponseAnswers(@NonNull ImageView imageView, int position, int offset) {};

    /**
     * Setup the blank text completion answers
     */
    private void setupBlankTextCompletionAnswers(
        @NonNull final BlankTextCompletionAnswerHolder blankTextCompletionAnswerHolder,
        final int position,
        final int offset,
        boolean selectable
    ) {
        Debug.v("Position %s; Selectable: %s", position, selectable);

        // Answers are stored row by row in one flat list, with blankTextColumns answers per row.
        // For example, with 3 columns, row 1 holds answers 3, 4 and 5.
        int answerRow = position - offset;
        int blankTextColumns = mFlashcardAsset.getBlankTextColumns();

        // Builds a label of answerRow + 1 letters "i": row 0 gets "i" and row 1 gets "ii". The
        // label goes into the header string.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i <= answerRow; i++) {
            sb.append("i");
        }
        blankTextCompletionAnswerHolder.rowDescription.setText(mContext.getString(R.string.blank_text_completion_header, sb.toString()));
        blankTextCompletionAnswerHolder.answerChoiceHolder.setContentDescription("Answer Row: " + answerRow);
        blankTextCompletionAnswerHolder.answerChoiceHolder.setWeightSum(blankTextColumns);

        for (int j = 0; j < blankTextColumns; j++) {
            int answerIndex = answerRow * blankTextColumns + j;
            AnswerAsset answerAsset = mFlashcardAsset.getAnswers().get(answerIndex);
            boolean selected = answerAsset.isSelected();

            // Expects the holder to have built one child per column, each a ViewGroup whose first
            // child is a ContentSmartView.
            ViewGroup answerChoice = (ViewGroup)blankTextCompletionAnswerHolder.answerChoiceHolder.getChildAt(j);
            ContentSmartView answerSmartView = (ContentSmartView)answerChoice.getChildAt(0);

            // Star with the default state
            answerChoice.setBackgroundResource(R.drawable.btn_blank_text_completion);
            answerChoice.setSelected(selected);
            answerSmartView.setTextTypeFace(selected ? 1 : 0);
            answerSmartView.setTextColor(ContextCompat.getColor(mContext, selected ? R.color.text_primary : R.color.text_tertiary));
            answerSmartView.setClickable(false);

            // Clicking
            if (selectable) {
                // The tag holds the answer's index in the flat list; selectBlankTextAnswer reads
                // it back to decide which choice in the row becomes selected.
                answerChoice.setTag(answerIndex);
                answerChoice.setOnClickListener(v -> selectBlankTextAnswer(answerChoice, answerRow, blankTextColumns, position, blankTextCompletionAnswerHolder, v));
            } else {
                // In the read-only view, correct choices get the correct background whether
                // selected or not. A selected wrong choice gets the incorrect background, and
                // unselected wrong choices keep the default.
                answerChoice.setEnabled(false);
                if (answerAsset.getCorrect()) {
                    answerChoice.setBackgroundResource(R.drawable.btn_blank_text_completion_correct);
                    answerSmartView.setTextColor(ContextCompat.getColor(mContext, R.color.text_primary));
                } else if (selected) {
                    answerChoice.setBackgroundResource(R.drawable.btn_blank_text_completion_incorrect);
                }
            }

            answerSmartView.setContent(answerAsset, answerAsset.getRawContent());
        }
    }

    public void selectBlankTextAnswer(
        ViewGroup answerChoice,
        int answerRow,
        int blankTextColumns,
        int position,
        final BlankTextCompletionAnswerHolder blankTextCompletionAnswerHolder,
        View v
    ) {
        // Clears every other choice in the row and selects the tapped one. For example, with row
        // 1, 3 columns and tag 4, indexes 3 and 5 become unselected and 4 becomes selected.
        int selectedAnswerIndex = (int)answerChoice.getTag();
        // Only one answer per row may be selected
        for (int k = (answerRow * blankTextColumns); k < (answerRow * blankTextColumns) + blankTextColumns; k++) {
            mFlashcardAsset.getAnswers().get(k).setSelected(selectedAnswerIndex == k);
        }
        int heightStatus = blankTextCompletionAnswerHolder.itemView.getHeight();
        // Only this row is refreshed, with its current height passed as the change payload. The
        // submit state is then updated from the new selection.
        notifyItemChanged(position, heightStatus);
        updateSubmitButtonState();
    }

    /**
     * Setup the question view holder
     */
    private void setupQuestionHolder(@NonNull QuestionHolder questionHolder) {
        Debug.v();

        // Question
        questionHolder.question.setContent(mFlashcardAsset, mFlashcardAsset.getQuestion());
        // The select-all-that-apply label shows only for SATA cards, using the flag set in
        // updateFlashcard.
        questionHolder.selectAllThatApply.setVisibility(mIsSata ? View.VISIBLE : View.GONE);
        renderQuestion(questionHolder);

        // Attachments
        renderAttachments(questionHolder.attachmentHolder);

        // Case Button
        renderCaseButton(questionHolder.caseButton);

        // Exhibit Button
        renderExhibitButton(questionHolder.exhibitButton);

        // Associations are set with the card's id and the "question" context label, so every bind
        // replaces the ones from an earlier card.
        questionHolder.associationsHolderView.setAssociations(
            mFlashcardAsset.getAssetAssociables(),
            "question",
            mFlashcardAsset.getId(),
            null
        );

        // Scratch pad
        mScratchPadButton = questionHolder.scratchPadButton;
        renderScratchpadButton(mScratchPadButton);

        switch (mFlashcardAsset.getQuestionType()) {
            case "Ordered Response":
                // Ordered response cards get a larger bottom margin under the question. Because
                // holders are recycled, this margin can stay on a reused question row.
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) questionHolder.itemView.getLayoutParams();
                layoutParams.bottomMargin = mContext.getResources().getDimensionPixelSize(R.dimen.margin_20);
                break;

            case "Blank Text Completion":
                // Encodes the number of answer rows before a fixed tag. For example, 6 answers in
                // 3 columns gives "2::Blank Text Completion".
                questionHolder.questionContainer.setContentDescription((mFlashcardAsset.getAnswers().size() / mFlashcardAsset.getBlankTextColumns()) + "::" + "Blank Text Completion");
                break;
        }
    }

    /**
     * No-op hook; subclasses override it for extra question row setup such as the timer.
     */
    void renderQuestion(@NonNull QuestionHolder questionHolder) {

    }

    void renderScratchpadButton(View scratchPadButton) {
        Debug.v();
        // The button shows only when the category enables the scratch pad. A null button is
        // ignored, as happens when updateCategory runs before any question bind.
        if (mCategoryAsset.isScratchpadEnabled() && scratchPadButton != null) {
            scratchPadButton.setVisibility(View.VISIBLE);
            // The draw dialog gets the card's flashcard state and is shown through mContext, so
            // the context must be a FragmentActivity.
            scratchPadButton.setOnClickListener(v -> DrawDialogFragment.newInstance(mFlashcardAsset.getFlashcardState(), true).show(
                ((FragmentActivity)mContext).getSupportFragmentManager(),
                DrawDialogFragment.class.getSimpleName()
            ));
        } else if (scratchPadButton != null) {
            scratchPadButton.setVisibility(View.GONE);
        }
    }

    /**
     * Header holder
     */
    class HeaderHolder extends RecyclerView.ViewHolder {
        TextView tagLeft;
        TextView tagRight;

        HeaderHolder(View itemView) {
            super(itemView);
            tagLeft = itemView.findViewById(R.id.tag_left);
            tagRight = itemView.findViewById(R.id.tag_right);
        }
    }

    /**
     * Question holder
     */
    class QuestionHolder extends RecyclerView.ViewHolder {
        View questionContainer;
        QuestionTimer questionTimer;
        ViewGroup attachmentHolder;
        ContentSmartView question;
        Button caseButton;
        Button exhibitButton;
        View scratchPadButton;
        AssetAssociationFlexboxLayout associationsHolderView;
        View selectAllThatApply;

        QuestionHolder(View itemView) {
            super(itemView);
            questionTimer = itemView.findViewById(R.id.question_timer);
            questionContainer = itemView.findViewById(R.id.question_container);
            attachmentHolder = itemView.findViewById(R.id.attachments_holder);
            question = itemView.findViewById(R.id.question);
            caseButton = itemView.findViewById(R.id.btn_case);
            exhibitButton = itemView.findViewById(R.id.btn_exhibit);
            scratchPadButton = itemView.findViewById(R.id.scratchpad_button);
            selectAllThatApply = itemView.findViewById(R.id.select_all_that_apply);
            associationsHolderView = itemView.findViewById(R.id.associations_holder);
        }
    }

    /**
     * Hotspot holder
     */
    class HotSpotHolder extends RecyclerView.ViewHolder {
        ImageView hotspotImage;
        ImageView hotspotTarget;
        ImageView hotspotTargetCorrect;

        HotSpotHolder(View itemView) {
            super(itemView);
            hotspotImage = itemView.findViewById(R.id.hotspot_image);
            hotspotTarget = itemView.findViewById(R.id.hotspot_target);
            hotspotTargetCorrect = itemView.findViewById(R.id.hotspot_target_correct);
        }
    }

    /**
     * Multiple choice answer holder
     */
    class MultipleChoiceAnswerHolder extends RecyclerView.ViewHolder {
        View answerItem;
        View answerStatusHolder;
        ImageView answerStatusView;
        View answerCompareStatHolder;
        TextView answerCompareStatView;
        ContentSmartView answerView;
        ImageView answerHideView;
        ViewGroup answerRationaleHolder;
        ContentSmartView answerRationaleView;
        View answerRationaleViewOverlay;

        MultipleChoiceAnswerHolder(View itemView) {
            super(itemView);
            answerStatusHolder = itemView.findViewById(R.id.answer_status_holder);
            answerStatusView = itemView.findViewById(R.id.answer_status_view);
            answerCompareStatHolder = itemView.findViewById(R.id.answer_compare_stat_holder);
            answerCompareStatView = itemView.findViewById(R.id.answer_compare_stat_view);
            answerView = itemView.findViewById(R.id.answer_view);
            answerHideView = itemView.findViewById(R.id.answer_hide);
            answerRationaleHolder = itemView.findViewById(R.id.answer_rationale_holder);
            answerRationaleView = itemView.findViewById(R.id.answer_rationale);
            answerRationaleViewOverlay = itemView.findViewById(R.id.view_overlay);
            answerItem = itemView.findViewById(R.id.answer_item);

            // Row background by state: selected uses the 10% primary tint converted to an opaque
            // color over white, activated uses white, and every other state uses the 10% accent
            // tint. The ordering makes selected win over activated.
            int white = ContextCompat.getColor(mContext, R.color.white);
            int primary10Rgba = ContextCompat.getColor(mContext, R.color.primary_10_transparent);
            int primary10Rgb = Utils.convertARGBToRGB(primary10Rgba, white);
            int accent10Rgba = ContextCompat.getColor(mContext, R.color.accent_one_10_transparent);
            StateListDrawable stateListDrawable = new StateListDrawable();
            stateListDrawable.addState(new int[] {android.R.attr.state_selected}, new ColorDrawable(primary10Rgb));
            stateListDrawable.addState(new int[] {android.R.attr.state_activated}, new ColorDrawable(white));
            stateListDrawable.addState(new int[] {}, new ColorDrawable(accent10Rgba));
            answerItem.setBackground(stateListDrawable);
        }
    }

    /**
     * Blank text Completion Answer Holder
     */
    private class BlankTextCompletionAnswerHolder extends RecyclerView.ViewHolder {
        TextView rowDescription;
        LinearLayout answerChoiceHolder;

        BlankTextCompletionAnswerHolder(View itemView, int blankTextColumns) {
            super(itemView);
            rowDescription = itemView.findViewById(R.id.row_description);
            answerChoiceHolder = itemView.findViewById(R.id.answer_choice_holder);

            // Add the answer row dynamically after inflating the holder
            for (int i = 0; i < blankTextColumns; i++) {
                View answerRow = mLayoutInflater.inflate(R.layout.flashcard_blank_text_completion_answer, answerChoiceHolder, false);
                answerChoiceHolder.addView(answerRow);
            }
        }
    }

    /**
     * Ordered response holder
     */
    class OrderedResponseAnswerHolder extends RecyclerView.ViewHolder {
        View answerHolder;
        ImageView answerStatusView;
        ContentSmartView answerView;

        OrderedResponseAnswerHolder(View itemView) {
            super(itemView);
            answerHolder = itemView.findViewById(R.id.answer_holder);
            answerStatusView = itemView.findViewById(R.id.answer_status_view);
            answerView = itemView.findViewById(R.id.answer_view);
            answerView.setClickable(false);
        }
    }

    /**
     * Numeric entry holder
     */
    class NumericEntryAnswerHolder extends RecyclerView.ViewHolder implements TextWatcher {
        View correctAnswerHolder;
        TextView correctAnswerLabel;
        ImageView correctAnswerStatus;
        EditText correctAnswer;
        TextView correctAnswerUnit;
        View userAnswerHolder;
        TextView userAnswerLabel;
        ImageView userAnswerStatus;
        EditText userAnswer;
        TextView userAnswerUnit;

        NumericEntryAnswerHolder(View itemView, boolean addTextWatcher) {
            super(itemView);
            correctAnswerHolder = itemView.findViewById(R.id.correct_answer);
            correctAnswerLabel = correctAnswerHolder.findViewById(R.id.answer_label);
            correctAnswerStatus = correctAnswerHolder.findViewById(R.id.icon_status);
            correctAnswer = correctAnswerHolder.findViewById(R.id.numeric);
            // The correct answer field is display only; the user's answer goes in the second
            // field.
            correctAnswer.setEnabled(false);
            correctAnswerUnit = correctAnswerHolder.findViewById(R.id.unit);
            userAnswerHolder = itemView.findViewById(R.id.user_answer);
            userAnswerLabel = userAnswerHolder.findViewById(R.id.answer_label);
            userAnswerStatus = userAnswerHolder.findViewById(R.id.icon_status);
            userAnswer = userAnswerHolder.findViewById(R.id.numeric);
            userAnswerUnit = userAnswerHolder.findViewById(R.id.unit);
            // The watcher is attached only when requested, so typing in other subclasses does not
            // change the stored answer.
            if (addTextWatcher) {
                userAnswer.addTextChangedListener(this);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            Debug.v(s);
            // The stored raw answer stays empty when the field is empty or the entry fails
            // validation, so invalid input clears any earlier answer.
            String raw = "";
            String userAnswerStr = s.toString();
            if (!TextUtils.isEmpty(userAnswerStr)) {
                AnswerNumericEntry answerNumericEntry = new AnswerNumericEntry();
                answerNumericEntry.setNumeric(userAnswerStr);
                if (answerNumericEntry.hasValidNumericEntryData()) {
                    raw = answerNumericEntry.toString();
                }
            }
            Debug.v("Raw answer: %s", raw);
            // With no flashcard state the typed value is not stored, but the submit state is still
            // updated.
            if (mFlashcardAsset.getFlashcardState() != null) {
                mFlashcardAsset.getFlashcardState().setRawAnswerData(raw);
            }
            updateSubmitButtonState();
        }
    }

    /**
     * Fraction numeric entry holder
     */
    class FractionNumericEntryAnswerHolder extends RecyclerView.ViewHolder implements TextWatcher {
        View correctAnswerHolder;
        TextView correctAnswerLabel;
        EditText correctAnswerDenominator;
        EditText correctAnswerNumerator;
        View userAnswerHolder;
        TextView userAnswerLabel;
        ImageView userAnswerStatus;
        EditText userAnswerDenominator;
        EditText userAnswerNumerator;

        ImageView correctAnswerStatus;

        FractionNumericEntryAnswerHolder(View itemView, boolean addTextWatcher) {
            super(itemView);
            correctAnswerHolder = itemView.findViewById(R.id.correct_answer);
            correctAnswerLabel = correctAnswerHolder.findViewById(R.id.answer_label);
            correctAnswerStatus = correctAnswerHolder.findViewById(R.id.icon_status);
            correctAnswerNumerator = correctAnswerHolder.findViewById(R.id.numerator);
            correctAnswerNumerator.setEnabled(false);
            correctAnswerDenominator = correctAnswerHolder.findViewById(R.id.denominator);
            correctAnswerDenominator.setEnabled(false);
            userAnswerHolder = itemView.findViewById(R.id.user_answer);
            userAnswerLabel = userAnswerHolder.findViewById(R.id.answer_label);
            userAnswerStatus = userAnswerHolder.findViewById(R.id.icon_status);
            userAnswerNumerator = userAnswerHolder.findViewById(R.id.numerator);
            userAnswerDenominator = userAnswerHolder.findViewById(R.id.denominator);
            if (addTextWatcher) {
                userAnswerNumerator.addTextChangedListener(this);
                // Both fraction fields share one watcher, so editing either one rebuilds the
                // stored answer from both.
                userAnswerDenominator.addTextChangedListener(this);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            Debug.v(s);
            String raw = "";
            String userAnswerStr = s.toString();
            // Only the edited field's text is checked for emptiness. The entry is then built from
            // both fields, so clearing either field stores an empty answer.
            if (!TextUtils.isEmpty(userAnswerStr)) {
                AnswerNumericEntry answerNumericEntry = new AnswerNumericEntry();
                answerNumericEntry.setNumerator(userAnswerNumerator.getText().toString());
                answerNumericEntry.setDenominator(userAnswerDenominator.getText().toString());
                if (answerNumericEntry.hasValidFractionalEntryData()) {
                    raw = answerNumericEntry.toString();
                }
            }
            Debug.v("Raw answer: %s", raw);
            if (mFlashcardAsset.getFlashcardState() != null) {
                mFlashcardAsset.getFlashcardState().setRawAnswerData(raw);
            }
            updateSubmitButtonState();
        }
    }

    /**
     * Footer holder
     */
    private class FooterHolder extends RecyclerView.ViewHolder {
        FooterHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Update the category
     */
    public void updateCategory(@NonNull CategoryAsset categoryAsset) {
        // Swaps the category and re-renders the scratch pad button on the question row already
        // bound. The rest of the list is not refreshed.
        mCategoryAsset = categoryAsset;
        renderScratchpadButton(mScratchPadButton);
    }

    /**
     * Update the flashcard
     */
    public void updateFlashcard(@NonNull FlashcardAsset flashcardAsset) {
        mFlashcardAsset = flashcardAsset;
        Debug.v("answers: %d", flashcardAsset.getAnswers().size());
        final String questionType = mFlashcardAsset.getQuestionType();
        // Blank text completion is never SATA. The "Single Correct SATA" type always is, and any
        // other type is SATA when the card has more than one correct answer as judged by Utils.
        mIsSata = !"Blank Text Completion".equals(questionType) &&
                ("Single Correct SATA".equals(questionType) ||
                        Utils.hasMultipleCorrectAnswers(mFlashcardAsset.getAnswers()));
        // A full refresh is needed because the question type can change the row count and the
        // answer holder class.
        notifyDataSetChanged();
    }

    /**
     * Default is true. A subclass that returns false removes the footer from getItemCount.
     */
    boolean hasFooterView() {
        return true;
    }

    private void setupState(@NonNull StateListDrawable stateListDrawable, @NonNull String name, @Nullable String number, @Nullable String suffix, boolean checkPressed, int[] attribute) {
        // The name is built as icon_ + name + optional number + suffix. For example, "checkbox"
        // with "_selected" gives icon_checkbox_selected, while a null suffix uses the name alone.
        String drawableName = suffix == null ? name : "icon_" + name + (number == null ? "" : number) + suffix;
        Debug.v("name: %s", drawableName);
        int drawableId = Utils.getResourceDrawableFromString(mContext, drawableName);
        // A resource id of 0 or less means no drawable has that name. That state is then left out
        // of the list, so a missing icon just falls through to later states.
        if (drawableId > 0) {
            Drawable drawable = ContextCompat.getDrawable(mContext, drawableId);
            Drawable pressedDrawable = null;
            if (checkPressed) {
                // The pressed overlay name never includes the number, so letter icons share one
                // overlay per family.
                String pressedDrawableName = "icon_" + name + "_pressed";
                Debug.v("pressed: %s", pressedDrawableName);
                int pressedDrawableId = Utils.getResourceDrawableFromString(mContext, pressedDrawableName);
                if (pressedDrawableId > 0) {
                    pressedDrawable = ContextCompat.getDrawable(mContext, pressedDrawableId);
                }
            }
            if (pressedDrawable != null) {
                // When an overlay exists, it is drawn on top of the base icon in a two-layer
                // drawable.
                LayerDrawable layerDrawable = new LayerDrawable(new Drawable[] {drawable, pressedDrawable});
                stateListDrawable.addState(attribute, layerDrawable);
            } else {
                stateListDrawable.addState(attribute, drawable);
            }
        }
    }

    private void showExhibit(ArrayList<BaseAsset> exhibits) {
        Debug.v();
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        // Opens the exhibits through FragmentFactory, tagged with the card id. The context must be
        // an Activity.
        navigationItemAsset.setNavigationDestination("internal_exhibit");
        navigationItemAsset.setResourceId(mFlashcardAsset.getId());
        FragmentFactory.setFragment((Activity)mContext, navigationItemAsset, exhibits);
    }

    int getAnswersItemCount() {
        int size;
        String questionType = mFlashcardAsset.getQuestionType();
        // Hotspot cards always have one answer row. Blank text completion has one row per group of
        // blankTextColumns answers. Every other type has one row per answer.
        switch (questionType) {
            case "Hotspot":
                size = 1;
                break;

            case "Blank Text Completion":
                // Integer division: 6 answers in 3 columns gives 2 rows. Any leftover answers that
                // do not fill a row get no row.
                size = mFlashcardAsset.getAnswers().size() / mFlashcardAsset.getBlankTextColumns();
                break;

            default:
                int answerSize = mFlashcardAsset.getAnswers().size();
                switch (questionType) {
                    case "Numeric Entry":
                    case "Fractional Numeric Entry":
                        // Numeric types are bound from the first answer only. When there are extra
                        // answers, a warning is logged, but the count still uses every answer.
                        if (answerSize > 1) {
                            Debug.w("Question type does not support multiple answers");
                        }
                        break;
                }
                size = answerSize;
                break;
        }
        return size;
    }
}
