/*
 * Shows one case's text, plus images when it has any, in a dialog whose close-button container
 * slides in from the bottom on open and out on close. While the container moves, the scroll view's
 * bottom margin is set so text is not left hidden behind the button. onCreateView binds the views,
 * starts the scroll-driven gradient fade and the open animation, then reloads the case by id. It
 * also restores a saved content height and scroll offset from default SharedPreferences when the
 * device orientation matches the saved one. onDestroyView writes those three values under keys
 * suffixed with the flashcard id, so each flashcard keeps its own state.
 */
package com.qualadex.android.dialog;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnScrollChangedListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.CaseAsset;
import com.qualadex.android.ui.ContentSmartView;

public class CaseDialogFragment extends BaseDialogFragment {

    /**
     * The displayed flashcard id.
     * */
    private static final String KEY_FLASHCARD_ID = "KEY_FLASHCARD_ID";
    /**
     * Prefixes for the per-flashcard preference keys: each is joined with "_" and the flashcard
     * id, so flashcard 42's orientation is stored under KEY_CASE_ORIENTATION_42.
     */
    private final String KEY_CASE_ORIENTATION = "KEY_CASE_ORIENTATION";
    private final String KEY_CASE_SCROLL_POSITION = "KEY_CASE_SCROLL_POSITION";
    private final String KEY_CASE_CONTENT_HEIGHT = "KEY_CASE_CONTENT_HEIGHT";

    /**
     * Scroll distance in pixels over which the gradient goes from transparent to opaque, read from
     * a dimension resource in onCreateView.
     */
    private int maxGradientHeight;
    private Button mCloseButton;
    private View closeButtonContainer;
    private LinearLayout mContentLayout;
    private ScrollView mScrollView;
    private View mCaseGradient;

    /**
     * Taken from the arguments and used only as the preference-key suffix; when it is absent,
     * string concatenation makes the keys end in "_null".
     */
    private String mFlashcardId;

    /**
     * Constructs a new {@link CaseDialogFragment} with the given parameters.
     */
    public static CaseDialogFragment newInstance(CaseAsset caseAsset, String flashcardId) {
        Debug.v(caseAsset);

        CaseDialogFragment fragment = new CaseDialogFragment();
        Bundle bundle = new Bundle();
        // Only the id of this parcelled case is used later, to reload the full case in
        // onCreateView.
        bundle.putParcelable("key_assets", caseAsset);
        bundle.putString(KEY_FLASHCARD_ID, flashcardId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Simple Case does not have images so remove the views that reference them
     */
    private void setSimpleCaseLayout() {
        // Hides the main image and the thumbnail strip, so only text is laid out.
        mDialogLayout.findViewById(R.id.main_image).setVisibility(View.GONE);
        mDialogLayout.findViewById(R.id.thumbnails_parent_parent).setVisibility(View.GONE);
    }

    /**
     * Slides the close-button container out and calls dismiss only when the slide has finished, so
     * the button is seen leaving before the dialog closes.
     */
    protected void animationClose() {
        Debug.v();

        Animation animationClose = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_bottom);
        animationClose.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                final FrameLayout.LayoutParams buttonParams = (FrameLayout.LayoutParams) mCloseButton.getLayoutParams();
                FrameLayout.LayoutParams scrollViewParams = (FrameLayout.LayoutParams) mScrollView.getLayoutParams();
                mScrollView.setVerticalScrollBarEnabled(false);
                // Determine how much overflow the content has below the visible area
                int overflow = mContentLayout.getBottom() - (mScrollView.getHeight() + mScrollView.getScrollY());

                // The margin is the button's height plus its vertical margins, minus what the
                // content already overflows, floored at 0. For example, content bottom 1500, view
                // height 1000 and scrollY 300 give overflow 200; a 120 px button with 16 px
                // margins gives 152 − 200, so the margin is 0. With overflow 50 the margin would
                // be 102.
                scrollViewParams.bottomMargin = Math.max(mCloseButton.getHeight() + buttonParams.bottomMargin + buttonParams.topMargin - overflow, 0);
                mScrollView.setLayoutParams(scrollViewParams);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Debug.v();
                dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        closeButtonContainer.startAnimation(animationClose);
    }

    /**
     * Slides the close-button container in, and reserves space under the text for the button once
     * the slide ends.
     */
    protected void animationCreate() {
        Debug.v();

        Animation animationOpen = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_bottom);
        animationOpen.setAnimationListener(new Animation.AnimationListener() {
            // These are set when the listener is built inside animationCreate, and both callbacks
            // then change and reapply the same params objects. The casts need both views to sit
            // directly in FrameLayout parents.
            final FrameLayout.LayoutParams buttonParams = (FrameLayout.LayoutParams) mCloseButton.getLayoutParams();
            final FrameLayout.LayoutParams scrollViewParams = (FrameLayout.LayoutParams) mScrollView.getLayoutParams();

            @Override
            public void onAnimationStart(Animation animation) {
                mScrollView.setVerticalScrollBarEnabled(false);
                // Determine how much overflow the content has below the visible area
                int overflow = mContentLayout.getBottom() - (mScrollView.getHeight() + mScrollView.getScrollY());

                // This branch runs when the content bottom is at or above the visible
                // bottom. Any positive overflow skips it.
                if (overflow <= 0) {
                    // If the text does not fill the screen, add padding so the text does not
                    // appear hidden behind the button
                    scrollViewParams.bottomMargin = mCloseButton.getHeight() + buttonParams.bottomMargin + buttonParams.topMargin;
                    mScrollView.setLayoutParams(scrollViewParams);

                    // If the case content completely fits within the available space we will
                    // forcibly scroll the text to the bottom
                    mScrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            // Posting defers the scroll to a later turn of the UI thread, after
                            // the margin change has been applied, so the scroll reaches the new
                            // bottom.
                            mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The scrollbar was hidden at the start of the slide and comes back only once the
                // button is in place.
                mScrollView.setVerticalScrollBarEnabled(true);
                // Always add padding to avoid hidden text behind the close button
                scrollViewParams.bottomMargin = mCloseButton.getHeight() + buttonParams.bottomMargin + buttonParams.topMargin;
                mScrollView.setLayoutParams(scrollViewParams);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        closeButtonContainer.startAnimation(animationOpen);
    }

    @Override
    public void onClick(View v) {
        Debug.v();
        switch (v.getId()) {
            case R.id.btn_close:
                // The close button does not dismiss at once; animationClose dismisses once its
                // slide ends.
                animationClose();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Debug.v("CaseDialogFragment setup");
        mDialogLayout = inflater.inflate(R.layout.fragment_case_overlay, container, false);

        // getDimension returns pixels as a float, and the cast truncates it.
        maxGradientHeight = (int)getResources().getDimension(R.dimen.dialog_gradient_height);
        mScrollView = mDialogLayout.findViewById(R.id.content_scroller);
        mContentLayout = mDialogLayout.findViewById(R.id.content_layout);
        mCaseGradient = mDialogLayout.findViewById(R.id.case_gradient);
        closeButtonContainer = mDialogLayout.findViewById(R.id.close_button_container);
        mCloseButton = mDialogLayout.findViewById(R.id.btn_close);
        mCloseButton.setOnClickListener(this);
        mContentView = (ContentSmartView) mDialogLayout.findViewById(R.id.content);
        mMainImage = (ImageView) mDialogLayout.findViewById(R.id.main_image);

        setupScrollViewListener();
        animationCreate();

        Bundle bundle = getArguments();
        if (bundle != null) {
            mFlashcardId = bundle.getString(KEY_FLASHCARD_ID);
            CaseAsset caseAssetToSet = bundle.getParcelable("key_assets");
            // The parcel only supplies the id; the case is loaded again from the content resolver.
            // Content and images are assigned only when the load returns a case.
            CaseAsset caseAsset = AssetHelper.loadCase(mContext.getContentResolver(),
                    String.valueOf(caseAssetToSet.getId()));
            if (caseAsset != null) {
                mContent = caseAsset.getRawContent();
                mImages = caseAsset.getImages();
            }

            // Restore any previous state if orientation still matches
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            // -1 is the default when nothing was saved, and no Configuration orientation value is
            // negative, so a first open skips restoring.
            if (getResources().getConfiguration().orientation == prefs.getInt(KEY_CASE_ORIENTATION +
                    "_" + mFlashcardId, -1)) {
                final int contentHeight = prefs.getInt(KEY_CASE_CONTENT_HEIGHT + "_" +
                        mFlashcardId, 0);
                // The minimum height is set first, so the content is at least as tall as when it
                // was saved and the saved scroll offset can be reached.
                mContentLayout.setMinimumHeight(contentHeight);
                final int scrollPosition = prefs.getInt(KEY_CASE_SCROLL_POSITION + "_" +
                        mFlashcardId, 0);
                if (scrollPosition > 0) {
                    // The scroll is posted so that it runs after the scroll view has been laid out
                    // with its content; applying it earlier would have nothing to scroll.
                    mScrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            mScrollView.setScrollY(scrollPosition);
                        }
                    });

                }
            }
        }

        // Null or empty content falls back to a load-error message, so the dialog never shows
        // blank text.
        if (TextUtils.isEmpty(mContent)) {
            mContent = getString(R.string.case_unable_to_load);
        }

        if (mImages == null || mImages.isEmpty()) {
            // A case with a null or empty image list drops the image views.
            setSimpleCaseLayout();
        }
        displayContent();

        return mDialogLayout;
    }

    @Override
    public void onDestroyView() {
        // Save state
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Saves whenever the view is torn down, whether by dismissal or rotation; apply() writes
        // in the background. The stored height is the content layout's actual height, which
        // becomes its minimum height on the next open.
        prefs.edit()
                .putInt(KEY_CASE_ORIENTATION + "_" + mFlashcardId,
                        getResources().getConfiguration().orientation)
                .putInt(KEY_CASE_CONTENT_HEIGHT + "_" + mFlashcardId, mContentLayout.getHeight())
                .putInt(KEY_CASE_SCROLL_POSITION + "_" + mFlashcardId,
                        mScrollView.getScrollY())
                .apply();

        super.onDestroyView();
    }

    /**
     * Watches the scrollview and animates the gradient UI
     */
    protected void setupScrollViewListener() {
        Debug.v();

        mScrollView.getViewTreeObserver()
                .addOnScrollChangedListener(new OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {
                        int yPosition = mScrollView.getScrollY();
                        // Alpha is 0 at the top, rises linearly with scrollY up to
                        // maxGradientHeight, then holds at 1. For example, a 48 px limit with
                        // scrollY 12 gives alpha 0.25.
                        if (yPosition == 0) {
                            mCaseGradient.setAlpha(0);
                        } else if (yPosition < maxGradientHeight) {
                            float remainder = (float) yPosition / (float) maxGradientHeight;
                            mCaseGradient.setAlpha(remainder);
                        } else {
                            mCaseGradient.setAlpha(1);
                        }
                    }
                });
    }
}
