/*
 * Shows one mnemonic as a pager page, driven by two loaders whose results both reach updateView
 * with their loader id. The mnemonic result fills the title, the content, the image button and the
 * collapsible subtopics, then sends a viewed event with analytics properties. The flashcards
 * result decides how the action button looks and reveals the bottom navigation bar. A tap on the
 * action button switches on the same studyNowState, so it starts flashcard study, opens the
 * upgrade screen, or moves to the next mnemonic to match its label. Pausing the page pauses
 * web-embedded media, and the options menu builds a support email about this mnemonic.
 */
package com.qualadex.android.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.loader.content.Loader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.ImagesDialogFragment;
import com.qualadex.android.loader.MnemonicAssetLoader;
import com.qualadex.android.loader.MnemonicFlashcardsLoader;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.MnemonicAsset;
import com.qualadex.android.model.MnemonicSubtopicAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ProgressMeterData;
import com.qualadex.android.ui.ContentSmartView;
import com.qualadex.android.ui.ContentWebView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * mAsset must already hold the mnemonic when the loaders are created, since both loaders are built
 * from it; the inherited bHasNext and bHasPrevious decide which navigation controls stay visible.
 */
public class MnemonicsFragment extends BasePagerLoaderFragment {

    /**
     * Public loader ids routed through onCreateLoader, onLoadFinished and updateView; they must
     * differ from each other and from any id the base class handles.
     */
    public static final int LOADER_MNEMONIC = 110;
    public static final int LOADER_MNEMONIC_FLASHCARDS = 120;

    /**
     * Values of MnemonicFlashcardsData.studyNowState. onClick and updateView switch on the same
     * value, so the button's label and its action stay matched, and any unknown value falls to the
     * DEFAULT branch in both.
     */
    public class StudyNowButtonConfig {
        public static final int DEFAULT = 0;
        public static final int STUDY_NOW = 1;
        public static final int STUDY_NOW_LOCKED = 2;
    }

    private Button mActionButton;
    private Button mImageButton;
    private ImageButton mNextButton;
    private View mNavigationHolder;
    private ImageButton mPreviousButton;
    private TextView mTitleView;
    private ContentSmartView mContentView;
    private LinearLayout mSubtopicHolderView;
    /**
     * Starts as a fresh instance rather than null, so onClick can read studyNowState before the
     * flashcards loader finishes; onLoadFinished replaces the whole object.
     */
    private MnemonicFlashcardsLoader.MnemonicFlashcardsData mMnemonicFlashcardsData = new MnemonicFlashcardsLoader.MnemonicFlashcardsData();

    /**
     * Reached only from the action button in the STUDY_NOW state, this hands the mnemonic's
     * flashcards to a flashcard study screen in shuffled order.
     */
    private void continueStudying() {
        Debug.v();

        // Set progress data.
        int unanswered = mMnemonicFlashcardsData.flashcardAssets.size();
        Debug.v("Total flashcards: %d", unanswered);
        ProgressMeterData progressMeterData = new ProgressMeterData(mContext, unanswered, 0, 0, 0, 0, 0, false, FlashcardStatus.getInstance(mContext).unanswered, null);

        // Randomize flashcard order for the currently selected method.
        ArrayList<FlashcardAsset> flashcards = Utils.randomizeFlashcards(mContext, mMnemonicFlashcardsData.flashcardAssets);

        // Create navigation item for a flashcard categories menu.
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        // The call that follows casts mContext to Activity, so this fragment must be hosted in an
        // Activity context or the cast throws ClassCastException.
        navigationItemAsset.setNavigationDestination("flashcard_categories");

        // Continue the selected study method.
        FragmentFactory.setFragment((Activity) mContext, navigationItemAsset, flashcards, progressMeterData);
    }

    /**
     * The mnemonic is stored whole under key_id, not just its id; the index and the two navigation
     * flags go under their own keys.
     */
    public static MnemonicsFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @NonNull MnemonicAsset mnemonicAsset, int index, boolean hasNavigationPrevious, boolean hasNavigationNext) {
        Debug.v("mnemonic: %s, index: %d, hasPrevious: %b, hasNext: %b", mnemonicAsset, index, hasNavigationPrevious, hasNavigationNext);
        MnemonicsFragment fragment = new MnemonicsFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("key_id", mnemonicAsset);
        arguments.putParcelable("key_navigation_item_asset", navigationItemAsset);
        arguments.putInt("key_index", index);
        arguments.putBoolean("key_nav_previous", hasNavigationPrevious);
        arguments.putBoolean("key_nav_next", hasNavigationNext);
        fragment.setArguments(arguments);
        return fragment;
    }

    private void showTalkToAnExpert() {
        Debug.v();

        // Create an extra email message including the mnemonic details.
        String extra = null;
        // With no asset, extra stays null and is still passed to email_intro. Otherwise three
        // label/value HTML paragraphs are built, and Locale.US keeps that formatting independent
        // of the device locale.
        if (mAsset != null) {
            extra = String.format(Locale.US, "<p>%s: %s</p><p>%s: %s</p><p>%s: %s</p>",
                    getString(R.string.mnemonic), ((MnemonicAsset) mAsset).getTitle(),
                    getString(R.string.mnemonic_id), mAsset.getId(),
                    getString(R.string.text), ((MnemonicAsset) mAsset).getText());
        }

        // Create the email message.
        String body = getString(R.string.email_intro, extra) + Utils.getAppAndDeviceInfo(mContext);
        // This cast also needs an Activity context; the body is the intro with the mnemonic
        // details, followed by the app and device info.
        Utils.SupportEmailIntentBuilder supportEmailIntentBuilder = new Utils.SupportEmailIntentBuilder((Activity) mContext);
        supportEmailIntentBuilder.setBody(body)
                .startIntent();
    }

    private void stopEmbeddedMedia() {
        Debug.v();

        // Stop embedded media on the content view, if any.
        if (mContentView != null) {
            View renderedView = mContentView.getRenderedView();
            if (renderedView instanceof ContentWebView) {
                ((ContentWebView) renderedView).pauseEmbeddedMedia();
            }
        }
    }

    /**
     * The arrow's rotation is the only state kept: 90 means collapsed, 270 means expanded, and any
     * other angle means first setup, which is how updateView calls it for each newly inflated
     * subtopic. Setup binds the title and content and installs a click handler that calls this
     * method again. It then parks the view collapsed at height 0 with a zero-length animation, and
     * later calls flip between expand and collapse.
     */
    private void toggleSubtopicView(final View subtopicView, final MnemonicSubtopicAsset mnemonicSubtopicAsset) {
        Debug.v();

        final ValueAnimator valueAnimator;
        final View titleHolder = subtopicView.findViewById(R.id.header_holder);
        final ImageView arrowView = subtopicView.findViewById(R.id.arrow);
        final TextView titleView = subtopicView.findViewById(R.id.title);
        final FrameLayout collapsibleView = subtopicView.findViewById(R.id.collapsible_holder);
        final ContentSmartView contentView = subtopicView.findViewById(R.id.content);
        // An UNSPECIFIED height and an AT_MOST width equal to the content's current width let the
        // content report its full natural height, even while its holder is clipped to 0.
        final int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(contentView.getWidth(), View.MeasureSpec.AT_MOST);
        contentView.measure(widthMeasureSpec, heightMeasureSpec);
        final ViewGroup.LayoutParams layoutParams = collapsibleView.getLayoutParams();
        final int startHeight;
        final int endHeight;
        // Height kept once the animation ends; an expanded view wraps its content.
        final int completedHeight;

        // The float rotation is truncated to int, so only 90 and 270 match a toggle case; for
        // example, 270.0 selects collapse.
        switch ((int) arrowView.getRotation()) {
            case 90: {
                Debug.v("expand");
                startHeight = 0;
                // Worked example: content measuring 340 px animates the holder from 0 to 340, then
                // the end listener sets WRAP_CONTENT so later changes in the content's size aren't
                // clipped.
                endHeight = contentView.getMeasuredHeight();
                completedHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
                valueAnimator = ValueAnimator.ofInt(startHeight, endHeight);
                valueAnimator.setDuration(getResources().getInteger(R.integer.animation_duration));
                arrowView.setRotation(270);
                titleView.setTypeface(null, Typeface.BOLD);
                titleHolder.setBackgroundColor(ContextCompat.getColor(mContext, R.color.primary_60_transparent));
                break;
            }

            case 270: {
                Debug.v("collapse");
                // Starts from the measured content height, not the holder's current height, and
                // ends pinned at 0.
                startHeight = contentView.getMeasuredHeight();
                endHeight = 0;
                completedHeight = 0;
                valueAnimator = ValueAnimator.ofInt(startHeight, endHeight);
                valueAnimator.setDuration(getResources().getInteger(R.integer.animation_duration));
                arrowView.setRotation(90);
                titleView.setTypeface(null, Typeface.NORMAL);
                titleHolder.setBackgroundColor(ContextCompat.getColor(mContext, R.color.primary_10_transparent));
                break;
            }

            // Nothing in this branch uses the measured height, so it works before the view is laid
            // out, while the content width is still 0.
            default: {
                Debug.v("setup");
                startHeight = 0;
                endHeight = 0;
                completedHeight = 0;
                valueAnimator = ValueAnimator.ofInt(startHeight, endHeight);
                valueAnimator.setDuration(0);
                arrowView.setRotation(90);
                titleView.setTypeface(null, Typeface.NORMAL);
                titleHolder.setBackgroundColor(ContextCompat.getColor(mContext, R.color.primary_10_transparent));
                titleHolder.setContentDescription(mnemonicSubtopicAsset.getTitle());
                // The listener passes the same view and subtopic back in, so each tap re-reads the
                // arrow rotation and toggles from there.
                titleHolder.setOnClickListener(view -> toggleSubtopicView(subtopicView, mnemonicSubtopicAsset));
                titleView.setText(mnemonicSubtopicAsset.getTitle());
                contentView.setContent(mnemonicSubtopicAsset, mnemonicSubtopicAsset.getRawContent());
                break;
            }
        }

        // Assign the animate interpolator.
        valueAnimator.setInterpolator(new DecelerateInterpolator());

        // Update the height as the animation runs.
        valueAnimator.addUpdateListener(animation -> {
            // Each frame writes the animated height into the shared layout params and reapplies
            // them, so the holder lays out again at that height.
            layoutParams.height = (int) animation.getAnimatedValue();
            collapsibleView.setLayoutParams(layoutParams);
        });

        // Assign the final height.
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                Debug.v();
                // Also runs for the zero-length setup animation, leaving the holder at
                // completedHeight: WRAP_CONTENT after expanding and 0 otherwise.
                layoutParams.height = completedHeight;
                collapsibleView.setLayoutParams(layoutParams);
            }
        });

        // Start the animation.
        valueAnimator.start();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Both loaders are built from mAsset in onCreateLoader, so it must be set before this
        // point. updateView handles each result on its own, so neither result waits for the other.
        super.onActivityCreated(savedInstanceState);

        // Load content.
        mLoaderManager.initLoader(LOADER_MNEMONIC, null, this);

        // Load user data.
        mLoaderManager.initLoader(LOADER_MNEMONIC_FLASHCARDS, null, this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lbl_flip: {
                // Study now starts the flashcards. The locked state opens the upgrade screen with
                // a source string naming this mnemonic's id. Anything else moves to the next
                // mnemonic.
                switch (mMnemonicFlashcardsData.studyNowState) {
                    case StudyNowButtonConfig.STUDY_NOW: {
                        continueStudying();
                        break;
                    }

                    case StudyNowButtonConfig.STUDY_NOW_LOCKED: {
                        // The user doesn't have access to the flashcards, so let them upgrade.
                        FragmentFactory.showUpgradeScreen(mContext, mContext.getString(R.string.property_upgrade_screen_source_mnemonic_screen_flashcards_button_x, mAsset.getId()), null);
                        break;
                    }

                    case StudyNowButtonConfig.DEFAULT:
                    default: {
                        // Display next mnemonic model.
                        nextModel();
                        break;
                    }
                }
                break;
            }
            case R.id.btn_view_image: {
                // Display an image view dialog.
                ImagesDialogFragment.newInstance(((MnemonicAsset) mAsset).getImages()).show(mFragmentManager, ImagesDialogFragment.class.getSimpleName());
                break;
            }
            case R.id.btn_next: {
                // Display next mnemonic model.
                nextModel();
                break;
            }
            case R.id.btn_previous: {
                // Display previous mnemonic model.
                previousModel();
                break;
            }
        }
    }

    @Override
    @NonNull
    public Loader onCreateLoader(int loaderId, Bundle arguments) {
        Debug.v("Loader id: %s", loaderId);
        switch (loaderId) {
            case LOADER_MNEMONIC:
                // The asset loader takes the id as a string, while the flashcards loader takes the
                // whole mnemonic.
                return new MnemonicAssetLoader(mContext, String.valueOf(mAsset.getId()));
            case LOADER_MNEMONIC_FLASHCARDS:
                return new MnemonicFlashcardsLoader(mContext, (MnemonicAsset) mAsset);
        }

        return super.onCreateLoader(loaderId, arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Debug.v();
        mView = inflater.inflate(R.layout.fragment_mnemonics, container, false);

        // Title.
        mTitleView = mView.findViewById(R.id.title);

        // Main content.
        mContentView = mView.findViewById(R.id.content);

        // View image button settings.
        mImageButton = mView.findViewById(R.id.btn_view_image);
        mImageButton.setOnClickListener(this);

        // Navigation buttons.
        mNavigationHolder = mView.findViewById(R.id.navigation_buttons);
        // Hidden until the flashcards result arrives; updateView shows it once the buttons are
        // configured.
        mNavigationHolder.setVisibility(View.GONE);
        mActionButton = mView.findViewById(R.id.lbl_flip);
        mActionButton.setOnClickListener(this);
        mPreviousButton = mView.findViewById(R.id.btn_previous);
        mPreviousButton.setOnClickListener(this);
        mNextButton = mView.findViewById(R.id.btn_next);
        mNextButton.setOnClickListener(this);

        // Mnemonic subtopics.
        mSubtopicHolderView = mView.findViewById(R.id.subtopic_holder);

        return mView;
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object object) {
        Debug.v("Loader id: %s", loader.getId());
        switch (loader.getId()) {
            case LOADER_MNEMONIC:
                // The loaded mnemonic replaces mAsset, so later reads such as the support email
                // and the analytics properties use this copy.
                mAsset = (MnemonicAsset) object;
                updateView(LOADER_MNEMONIC);
                break;
            case LOADER_MNEMONIC_FLASHCARDS:
                // Replaces the placeholder data, so from here on onClick acts on the loaded
                // studyNowState.
                mMnemonicFlashcardsData = (MnemonicFlashcardsLoader.MnemonicFlashcardsData) object;
                updateView(LOADER_MNEMONIC_FLASHCARDS);
                break;
            default:
                super.onLoadFinished(loader, object);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Debug.v();
        switch (item.getItemId()) {
            case R.id.action_talk_to_an_expert: {
                // Display a talk to an expert email window.
                showTalkToAnExpert();
                // Returning true consumes the menu event so the base class doesn't also handle it.
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        Debug.v();

        // Pauses any web-embedded media so it doesn't keep playing after the page leaves the
        // screen.
        stopEmbeddedMedia();
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.v();

        // Set the title using the extra string.
        setToolbarTitle(mNavigationItemAsset.getExtraString());
    }

    @Override
    public void updateView(int loaderId) {
        Debug.v();
        switch (loaderId) {
            // A null mnemonic result leaves the view untouched and sends no viewed event.
            case LOADER_MNEMONIC:
                // Title and content.
                if (mAsset != null) {
                    MnemonicAsset mnemonicAsset = (MnemonicAsset) mAsset;
                    mTitleView.setText(mnemonicAsset.getTitle());

                    mTitleView.setContentDescription(mnemonicAsset.getTitle());
                    mContentView.setContent(mnemonicAsset, mnemonicAsset.getRawContent());

                    // View image button settings.
                    if (mnemonicAsset.getImages().size() > 0) {
                        // This is the only place the button's visibility changes, and it is never
                        // hidden here, so its starting visibility comes from the layout.
                        mImageButton.setVisibility(View.VISIBLE);
                    }

                    // Mnemonic subtopics (collapsible lists of subtopic info, below the body).
                    ArrayList<MnemonicSubtopicAsset> mnemonicSubtopics = mnemonicAsset.getMnemonicSubtopics();
                    if (mnemonicSubtopics.size() > 0) {
                        LayoutInflater inflater = LayoutInflater.from(mContext);
                        // Cleared before re-adding so a repeated delivery doesn't duplicate the
                        // subtopics; with an empty list the holder is left as it was.
                        mSubtopicHolderView.removeAllViews();
                        for (MnemonicSubtopicAsset mnemonicSubtopicAsset : mnemonicSubtopics) {
                            View subtopicView = inflater.inflate(R.layout.mnemonic_subtopic_view, mSubtopicHolderView, false);
                            // Runs the setup branch before the view is attached, binding its
                            // content and collapsing it to height 0.
                            toggleSubtopicView(subtopicView, mnemonicSubtopicAsset);
                            mSubtopicHolderView.addView(subtopicView);
                        }
                    }

                    // Set the analytic properties.
                    addAnalyticsProperty(R.string.property_asset_id, String.valueOf(mnemonicAsset.getId()));
                    addAnalyticsProperty(R.string.property_mnemonic_name, mnemonicAsset.getTitle());
                    int categoryAssetId = mnemonicAsset.getCategoryId();
                    addAnalyticsProperty(R.string.property_category_id, String.valueOf(categoryAssetId));

                    // Track the mnemonic category.
                    CategoryAsset categoryAsset = AssetHelper.loadCategory(mContext.getContentResolver(), categoryAssetId, false, false);
                    if (categoryAsset != null) {
                        addAnalyticsProperty(R.string.property_category_name, categoryAsset.getName());
                    }

                    // Submit the VIEWED MNEMONIC event.
                    Analytics.getInstance().trackEvent(R.string.event_viewed_mnemonic, mAnalyticsProperties);
                }
                break;
            case LOADER_MNEMONIC_FLASHCARDS:
                // Configure the action button for the study now state.
                switch (mMnemonicFlashcardsData.studyNowState) {
                    case StudyNowButtonConfig.STUDY_NOW: {
                        // Both study states label the button from a product variable, falling back
                        // to the study now string; the locked state also adds a lock icon on the
                        // right.
                        mActionButton.setText(AssetHelper.loadProductVar(mContext, getString(R.string.mnemonics_study_now_button_title), getString(R.string.study_now)));
                        mActionButton.setBackgroundResource(R.drawable.btn_negative_color);
                        break;
                    }

                    case StudyNowButtonConfig.STUDY_NOW_LOCKED: {
                        mActionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_lock_text_primary, 0);
                        mActionButton.setText(AssetHelper.loadProductVar(mContext, getString(R.string.mnemonics_study_now_button_title), getString(R.string.study_now)));
                        mActionButton.setBackgroundResource(R.drawable.btn_negative_color);
                        break;
                    }

                    case StudyNowButtonConfig.DEFAULT:
                    default: {
                        // In the default state the action button stands in for next: it reads next
                        // or done according to bHasNext, and the separate next button is hidden.
                        // In both study states the next button stays visible.
                        mActionButton.setText(bHasNext ? R.string.next : R.string.done);
                        mNextButton.setVisibility(View.INVISIBLE);
                        break;
                    }
                }

                // Hide the previous button when there is no previous mnemonic.
                if (!bHasPrevious) {
                    // INVISIBLE rather than GONE keeps the button's space, so the bar's layout
                    // doesn't shift.
                    mPreviousButton.setVisibility(View.INVISIBLE);
                }

                // Display the bottom navigation layout.
                mNavigationHolder.setVisibility(View.VISIBLE);
                break;
        }
    }

}
