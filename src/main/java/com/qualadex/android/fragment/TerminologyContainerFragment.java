/*
 * Shows one term of a terminology session as a child fragment that is swapped between a front face
 * and a back face. onCreate reads the term's index and restores which face was showing, then loads
 * the flashcard into mFlashcardAsset. Each face copies that field from this parent in its own
 * onCreate, so it must be set before any face is created. The back face calls flip with a rating.
 * Unanswered only turns the card; any other status is saved, and the session moves to the page
 * after mIndex.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * One term of a terminology session: its front face (the term) and its back face (the term, its
 * answer and the know buttons), flipped by the faces. A know level chosen on the back is saved as
 * the term's status and the session moves on.
 */
public class TerminologyContainerFragment extends SuperFlashcardFragment {

    /**
     * Argument key for the term's position in the session.
     */
    private static final String KEY_INDEX = "key_index";
    /**
     * Saved-state key for which face was showing.
     */
    private static final String KEY_SHOWING_BACK = "key_showing_back";

    /**
     * Position of this term, passed to showNextPage so it can find the page that follows.
     */
    private int mIndex;
    /**
     * True while the back face is shown; onSaveInstanceState saves it so it survives recreation.
     */
    private boolean bShowingBack;

    public static TerminologyContainerFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset,
                                                           @NonNull FlashcardAsset flashcardAsset, int index) {
        TerminologyContainerFragment fragment = new TerminologyContainerFragment();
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
        if (savedInstanceState != null) {
            bShowingBack = savedInstanceState.getBoolean(KEY_SHOWING_BACK);
        }
        mTitle = mNavigationItemAsset.getName();
        // Faces read this field from the parent rather than loading the card themselves.
        mFlashcardAsset = FlashcardFrontFragment.loadFlashcard(mContext, mNavigationItemAsset, mFlashcardAsset);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_terminology_container, container, false);
        // On recreation the child fragment manager restores the face that was showing, so only a
        // first creation has to add the front face.
        if (savedInstanceState == null) {
            showFace(false, false);
        }
        return mView;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_SHOWING_BACK, bShowingBack);
    }

    /**
     * Turns the card over; a know level (any status but unanswered) is saved and the next term
     * shows, or the session closes after the last.
     */
    void flip(boolean animate, int resultType) {
        // Unanswered is not a rating, so the card only turns over: front becomes back, back
        // becomes front.
        if (resultType == FlashcardStatus.getInstance(mContext).unanswered) {
            showFace(!bShowingBack, animate);
            return;
        }
        Debug.v("flashcard: %d, status: %d", mFlashcardAsset.getId(), resultType);
        // The rating is saved before the page changes, so the next term starts from stored state.
        AssetHelper.updateFlashcardState(mContext, mFlashcardAsset, resultType, null, null, null, null, null);
        FlashcardFrontFragment.recordAnswer(mContext);
        // A false result means there is no page after mIndex, so the activity closes and the
        // session ends.
        if (!FlashcardFrontFragment.showNextPage(mView, mIndex)) {
            requireActivity().finish();
        }
    }

    private void showFace(boolean back, boolean animate) {
        // Set before the transaction so that a save right after the flip records the face now
        // showing.
        bShowingBack = back;
        Fragment face = back ? new TerminologyBackFragment() : new TerminologyFrontFragment();
        // Each face gets a copy of the container's arguments, so it sees the same navigation item
        // and flashcard without sharing the container's Bundle.
        face.setArguments(new Bundle(requireArguments()));
        FragmentTransaction transaction = mChildFragmentManager.beginTransaction();
        if (animate) {
            // Only flips fade; the first face appears without animation.
            transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
        }
        transaction.replace(R.id.card_container, face).commit();
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void updateView(int loaderId) {
    }
}
