/*
 * Shows a list of flashcards as rows, each with its question content and a correct or incorrect
 * icon, and opens a flashcard screen at the tapped card. updateFlashcards replaces the backing
 * list and rebinds every row. onCreateViewHolder inflates the row layout and onBindViewHolder
 * hands the position to the holder, which reads the card from the shared list. A row click passes
 * that same list, a new NavigationItemAsset built from the adapter's one, and a progress meter set
 * to the tapped index to FragmentFactory, which needs the adapter's context to be an Activity.
 */
package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ProgressMeterData;
import com.qualadex.android.ui.ContentSmartView;

import java.util.ArrayList;

public class ReviewAdapter extends RecyclerView.Adapter<ReviewAdapter.FlashcardHolder> {

    /**
     * Starts empty, so getItemCount is 0 until updateFlashcards is called.
     */
    private ArrayList<FlashcardAsset> mFlashcards = new ArrayList<>();

    /**
     * Used both to load the icon drawables and, cast to Activity, to open the fragment; a context
     * that is not an Activity makes a row click throw ClassCastException.
     */
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private NavigationItemAsset mNavigationItemAsset;

    public ReviewAdapter(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();
        mContext = context;
        mNavigationItemAsset = navigationItemAsset;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return mFlashcards.size();
    }

    public void updateFlashcards(@NonNull ArrayList<FlashcardAsset> flashcards) {
        // The caller's list is stored by reference, and the row click hands this same list on to
        // FragmentFactory.
        mFlashcards = flashcards;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(FlashcardHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public FlashcardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FlashcardHolder(mLayoutInflater.inflate(R.layout.simple_flashcard_row, parent, false));
    }

    class FlashcardHolder extends RecyclerView.ViewHolder {

        ContentSmartView question;
        ImageView correctIncorrect;
        View flashcardRow;

        FlashcardHolder(View view) {
            super(view);
            flashcardRow = view.findViewById(R.id.flashcard_row);
            question = (ContentSmartView) view.findViewById(R.id.question);
            question.setClickable(false);
            correctIncorrect = (ImageView) view.findViewById(R.id.ic_correct_incorrect);
            // Kept hidden until bind has picked the correct or incorrect drawable.
            correctIncorrect.setVisibility(View.INVISIBLE);
        }

        private void bind(int position) {
            Debug.v("Holder position %s", position);
            FlashcardAsset flashcard = mFlashcards.get(position);
            question.setContent(flashcard, flashcard.getQuestion());
            // The row's content description is its index as text, e.g. "3" for the fourth card.
            flashcardRow.setContentDescription(String.valueOf(position));

            FlashcardState flashcardState = flashcard.getFlashcardState();

            int drawableId;
            String imageContentDescription;

            // A missing state, or a getCorrect of null or false, all fall to the incorrect icon;
            // Boolean.TRUE.equals compares without unboxing, so a null result cannot throw.
            if (flashcardState != null && Boolean.TRUE.equals(flashcardState.getCorrect())) {
                drawableId = R.drawable.icon_radio_correct;
                imageContentDescription = "correct";
            } else {
                drawableId = R.drawable.icon_radio_incorrect;
                imageContentDescription = "incorrect";
            }

            correctIncorrect.setImageDrawable(ContextCompat.getDrawable(mContext, drawableId));
            correctIncorrect.setContentDescription(imageContentDescription);
            correctIncorrect.setVisibility(View.VISIBLE);

            // The listener is replaced on every bind and captures this bind's position, so it
            // always opens the card the row currently shows.
            flashcardRow.setOnClickListener(v -> {
                Debug.v();
                // The meter gets the list size as its total, zeros and false for the remaining
                // numeric and flag arguments, and the unanswered status; setIndex then moves it to
                // the tapped card, e.g. index 2 of 10.
                ProgressMeterData progressMeterData = new ProgressMeterData(mContext,
                        mFlashcards.size(),
                        0, 0, 0, 0, 0, false,
                        FlashcardStatus.getInstance(mContext).unanswered, null);
                progressMeterData.setIndex(position);
                FragmentFactory.setFragment((Activity) mContext,
                        new NavigationItemAsset(mNavigationItemAsset),
                        mFlashcards,
                        progressMeterData);
            });
        }
    }
}
