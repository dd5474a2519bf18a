/*
 * Shows one user's certification details and lets the user start its pending questions. onCreate
 * reads the default preferences and the paid subscription expiry, onCreateView binds the card
 * views, and onActivityCreated starts a loader keyed by the navigation item's resource id. When
 * the loader delivers a UserCertificationAsset, updateView draws the info line, the learn-more
 * card, the progress card, the core and remedial content cards, and the renewal text. Tapping a
 * content card runs startQuestions, which checks that every image the questions need is
 * downloaded, then shows either a download prompt or a one-time timer notice before opening the
 * question screen. Shared preferences keep a learn-more dismissal flag per certification and a
 * timer-notice flag per user.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.SubscriptionHelper;
import com.qualadex.android.UserHelper;
import com.qualadex.android.UserUtils;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.dialog.LoadingDialogFragment;
import com.qualadex.android.loader.UserCertificationLoader;
import com.qualadex.android.model.App;
import com.qualadex.android.model.CertificationAsset;
import com.qualadex.android.model.CertificationFlashcardAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.ImageAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.UserCertificationAsset;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashSet;
import java.util.Locale;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * mContext, mView, mNavigationItemAsset and mLoaderManager are inherited from BaseFragment. This
 * class is also the click listener for both learn-more buttons and the target of the loader
 * callbacks.
 */
public class UserCertificationFragment extends BaseFragment {

    /**
     * The same id is used in initLoader, onCreateLoader, onLoadFinished and destroyLoader, so it
     * must not clash with any loader id that the base class handles.
     */
    private static final int USER_CERTIFICATION_LOADER = 310;

    /**
     * The certification id is appended to form the key, so id 42 gives "user_dismissed_pref_42". A
     * stored true keeps that certification's learn-more card hidden on every later render.
     */
    private static final String USER_DISMISSED_PREF = "user_dismissed_pref_";
    /**
     * The user id is appended here, not the certification id, so confirming the timer notice once
     * covers every certification for that user. A missing key reads as true, which means the
     * notice is still due.
     */
    private static final String USER_TIME_LIMITED_DIALOG_PREF = "user_time_limited_pref_";

    /**
     * This stays null until the loader delivers, and updateView does nothing while it is null.
     */
    private UserCertificationAsset mUserCertificationAsset;
    private SharedPreferences mSharedPreferences;
    /**
     * This stays 0 unless the user has a paid, non-trial active order. renderCertificationInfo
     * treats 0 as having no known expiry and compares the value directly with the next question
     * delivery date.
     */
    private long mSubscriptionExpiresAt;

    private View mLearnMoreCard;
    private View mCertificationProgressCard;
    private View mCoreContentCard;
    private TextView mCertificationInfo;
    private View mSecondChanceContentCard;
    private TextView mSubscriptionRenewsAt;

    /**
     * Passing the navigation item through the argument bundle, not a constructor, lets Android
     * rebuild the fragment with the same item after recreation.
     */
    public static UserCertificationFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();

        UserCertificationFragment fragment = new UserCertificationFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(bundle);

        return fragment;
    }

    private void dismissLearnMoreCard() {
        mLearnMoreCard.setVisibility(View.GONE);

        // The card is hidden at once, and the flag is then saved with an asynchronous apply.
        // renderLearnMoreCard reads the flag, so the card stays hidden after later loads.
        mSharedPreferences.edit().putBoolean(USER_DISMISSED_PREF + mUserCertificationAsset.getId(), true).apply();
    }

    /**
     * There are three outcomes. A delivery date of 0 or less hides the line. A date past a
     * non-zero expiry shows the expiring warning. Otherwise the line gives the certificate number,
     * the question word and the date. For example, with a delivery time of 1700 and an expiry of
     * 1600 the warning appears, but with an expiry of 0 it never does.
     */
    private void renderCertificationInfo() {
        Debug.v();

        long nextQuestionDate = mUserCertificationAsset.getNextQuestionsDeliveryDate();
        if (nextQuestionDate > 0) {
            boolean willExpire = nextQuestionDate > mSubscriptionExpiresAt && mSubscriptionExpiresAt != 0;

            if (willExpire) {
                mCertificationInfo.setText(R.string.subscription_expiring_soon);
            } else {
                String code = mUserCertificationAsset.getCertificationAsset().getCertificateNumber();
                // The questions-per-period count only picks the singular or plural word. The count
                // itself is not passed into the message.
                String questionStringId = mContext.getString(
                        mUserCertificationAsset.getCertificationAsset().getQuestionsPerPeriod() == 1 ? R.string.question_lower : R.string.questions_lower
                );

                // Using the same value for start and end makes formatDateRange print one day. The
                // "UTC" zone fixes which calendar day is shown whatever the device's zone is, and
                // the flags add the weekday and abbreviate the month.
                Formatter f = new Formatter(new StringBuilder(), Locale.getDefault());
                String date = DateUtils.formatDateRange(mContext, f, nextQuestionDate, nextQuestionDate, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH, "UTC").toString();

                mCertificationInfo.setText(mContext.getString(R.string.x_x_will_be_sent_on_x, code, questionStringId, date));
            }

            mCertificationInfo.setVisibility(View.VISIBLE);
        } else {
            mCertificationInfo.setVisibility(View.GONE);
        }
    }

    private void renderCertificationProgressCard() {
        // Answered
        int answeredQuestions = mUserCertificationAsset.getNumberOfAnsweredQuestions();
        Debug.v("answeredQuestions: %d", answeredQuestions);

        // Icon
        ImageView icon = mCertificationProgressCard.findViewById(R.id.icon);
        Utils.setResourceDrawableFromString(mContext, icon, "ic_certification_progress");

        // Title
        TextView title = mCertificationProgressCard.findViewById(R.id.title);
        title.setText(R.string.certification_progress);

        // Details
        TextView details = mCertificationProgressCard.findViewById(R.id.details);
        // With no answers yet, the text is dimmed to 40% alpha and no click listener is attached,
        // so the card only opens the review screen once at least one question has been answered.
        if (answeredQuestions == 0) {
            details.setText(R.string.complete_questions_to_view_progress);
            details.setTextColor(ContextCompat.getColor(mContext, R.color.text_tertiary));
            details.setAlpha(0.4f);
            details.setTypeface(null, Typeface.NORMAL);
        } else {
            String questionStringId = getString(
                    answeredQuestions == 1 ? R.string.question_lower : R.string.questions_lower);
            details.setText(getString(R.string.review_x_completed_question_x, answeredQuestions, questionStringId));
            details.setTextColor(ContextCompat.getColor(mContext, R.color.primary));
            details.setAlpha(1.0f);
            details.setTypeface(null, Typeface.BOLD);

            // Card Listener
            mCertificationProgressCard.setOnClickListener(v -> {
                CertificationAsset certificationAsset = mUserCertificationAsset.getCertificationAsset();

                NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                navigationItemAsset.setName(mNavigationItemAsset.getName());
                navigationItemAsset.setNavigationDestination("internal_user_certification_review");
                navigationItemAsset.setResourceId(certificationAsset.getCategoryId());
                navigationItemAsset.setExtraParcelable(mUserCertificationAsset.getCertificationAsset());

                // The cast requires mContext to be an Activity.
                FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
            });
        }

        // Details more
        View detailsMore = mCertificationProgressCard.findViewById(R.id.details_more);
        detailsMore.setVisibility(View.GONE);

        mCertificationProgressCard.setVisibility(View.VISIBLE);
    }

    /**
     * The available questions are split into those whose type matches questionType and all the
     * others. For example, with available types core, remedial, core and questionType "core", the
     * matching list holds 2, the other list holds 1, and the card shows 2 unanswered. Both lists
     * go to startQuestions, so the matching questions run first.
     */
    private void renderCoreContentCard(@NonNull View card, @NonNull String questionType) {
        // Questions subset available for start
        ArrayList<FlashcardAsset> questionsAvailable = new ArrayList<>();
        ArrayList<FlashcardAsset> packagedQuestionTypesAvailable = new ArrayList<>();

        ArrayList<CertificationFlashcardAsset> certificationFlashcardAssets = mUserCertificationAsset.getAvailableQuestions();
        for (CertificationFlashcardAsset certificationFlashcardAsset : certificationFlashcardAssets) {
            // Only the id and a category id are copied, and the category comes from the
            // certification, not from each question. startQuestions reloads each full flashcard
            // from these two values.
            FlashcardAsset flashcard = new FlashcardAsset();
            flashcard.setId(certificationFlashcardAsset.getId());
            flashcard.setCategoryId(mUserCertificationAsset.getCertificationAsset().getCategoryId());

            if (questionType.equals(certificationFlashcardAsset.getQuestionType())) {
                questionsAvailable.add(flashcard);
            } else {
                packagedQuestionTypesAvailable.add(flashcard);
            }
        }
        int availableCount = questionsAvailable.size();

        Debug.v("%s questions available: %d; Additional questions available: %d", questionType, availableCount, packagedQuestionTypesAvailable.size());

        ImageView icon = card.findViewById(R.id.icon);
        TextView title = card.findViewById(R.id.title);

        // Only "core" and "remedial" set an icon and title. Any other type leaves both as they are
        // in the layout.
        switch (questionType) {
            case "core": {
                Utils.setResourceDrawableFromString(mContext, icon, "ic_certification_content");
                title.setText(AssetHelper.loadProductVar(mContext,
                        getString(R.string.core_content_title),
                        getString(R.string.core_app_content, App.getInstance(mContext).getName())
                ));
            }
            break;
            case "remedial": {
                Utils.setResourceDrawableFromString(mContext, icon, "ic_certification_remedial");
                title.setText(R.string.second_chance_content);
            }
            break;
        }

        // Card Listener
        card.setOnClickListener(v -> {
            Debug.v();

            startQuestions(questionType, questionsAvailable, packagedQuestionTypesAvailable);
        });

        // Details
        TextView details = card.findViewById(R.id.details);
        TextView detailsMore = card.findViewById(R.id.details_more);

        // Only matching questions count here. When none match, the card is disabled even if other
        // types are still available.
        if (availableCount > 0) {
            // Details
            details.setText(Utils.buildString(
                    getString(R.string.x_unanswered, availableCount),
                    " ",
                    getString(availableCount == 1 ? R.string.question_lower : R.string.questions_lower))
            );
            details.setTextColor(ContextCompat.getColor(mContext, R.color.primary));
            details.setAlpha(1.0f);

            // Details more
            detailsMore.setVisibility(View.GONE);

            // Content card enabled
            card.setEnabled(true);
        } else {
            switch (questionType) {
                case "core": {
                    // The core card keeps its previous text colour and alpha here. Only the
                    // remedial branch dims its text.
                    details.setText(getString(R.string.all_caught_up));

                    detailsMore.setText(getString(R.string.notify_when_next_question_available));
                    detailsMore.setVisibility(View.VISIBLE);
                }
                break;
                case "remedial": {
                    // The text goes through Html.fromHtml, so this string resource may contain
                    // markup.
                    details.setText(Html.fromHtml(getString(R.string.return_soon_for_missed_credits)));
                    details.setTextColor(ContextCompat.getColor(mContext, R.color.text_tertiary));
                    details.setAlpha(0.4f);

                    // Details more
                    detailsMore.setVisibility(View.GONE);
                }
                break;
            }

            // Content card disabled
            card.setEnabled(false);
        }

        card.setVisibility(View.VISIBLE);
    }

    private void renderLearnMoreCard() {
        // A missing key reads as false, so the card shows until dismissed.
        if (!mSharedPreferences.getBoolean(USER_DISMISSED_PREF + mUserCertificationAsset.getId(), false)) {
            ImageView badge = mView.findViewById(R.id.learn_more_badge);
            Utils.setResourceDrawableFromString(mContext, badge, "ic_certification_maintenance");

            TextView title = mView.findViewById(R.id.learn_more_title);
            title.setText(
                    getString(
                            R.string.maintain_your_x_certification,
                            mUserCertificationAsset.getCertificationAsset().getCertificateNumber()
                    )
            );

            // Button x listener
            View buttonX = mView.findViewById(R.id.learn_more_btn_close);
            // Both buttons route to onClick, which tells them apart by view id.
            buttonX.setOnClickListener(this);

            // Learn More listener
            View learnMore = mView.findViewById(R.id.learn_more_button);
            learnMore.setOnClickListener(this);

            mLearnMoreCard.setVisibility(View.VISIBLE);
        } else {
            mLearnMoreCard.setVisibility(View.GONE);
        }
    }

    /**
     * The matching questions come first in the combined list, followed by the other types. The
     * result is either a dialog or navigation, and this method calls itself again after a
     * successful image download.
     */
    private void startQuestions(@NonNull final String questionType, @NonNull final ArrayList<FlashcardAsset> questionsAvailable, @NonNull final ArrayList<FlashcardAsset> packagedQuestionTypesAvailable) {
        Debug.v();

        ArrayList<FlashcardAsset> flashcardsAvailable = new ArrayList<>(questionsAvailable);
        flashcardsAvailable.addAll(packagedQuestionTypesAvailable);
        Debug.v("flashcardsToStart: %s", flashcardsAvailable);

        // Check if user needs to download missing images
        boolean missingImages = false;

        // Fetch all image urls
        HashSet<String> imageUrls = new HashSet<>();
        for (FlashcardAsset flashcardAsset : flashcardsAvailable) {
            // A flashcard that fails to load is skipped, and its images are not checked.
            FlashcardAsset flashcard = AssetHelper.loadFlashcard(mContext, flashcardAsset.getId(), flashcardAsset.getCategoryId(), false, false, false);
            if (flashcard != null) {
                // URLs come from the flashcard's image records and from the src attribute of every
                // img tag in the question HTML. The HashSet drops duplicates, and empty URLs are
                // ignored.
                ArrayList<ImageAsset> images = AssetHelper.loadImages(mContext.getContentResolver(), flashcard.getId());
                for (ImageAsset image : images) {
                    String imageUrl = image.getUrl();
                    if (!TextUtils.isEmpty(imageUrl)) {
                        imageUrls.add(imageUrl);
                    }
                }

                // Fetch/add images from questions
                Document questionDocument = Utils.createJsoupDocument(flashcard.getQuestion());
                Elements questionImageElements = questionDocument.getElementsByTag("img");
                for (Element questionImageElement : questionImageElements) {
                    String questionImageUrl = questionImageElement.attr("src");
                    if (!TextUtils.isEmpty(questionImageUrl)) {
                        imageUrls.add(questionImageUrl);
                    }
                }
            }
        }
        Debug.v("imageUrls: %s", imageUrls);

        // Check if all images are downloaded
        for (String imageUrl : imageUrls) {
            if (!Utils.verifyImageDownloaded(mContext, imageUrl, false)) {
                missingImages = true;
                break;
            }
        }
        Debug.v("missingImages: %b", missingImages);

        // Check if missing images dialog should be shown
        if (missingImages) {
            // Show missing images dialog
            new CustomDialogFragment.Builder(mContext)
                    .setIcon(R.drawable.ic_alert)
                    .setTitle(R.string.missing_images)
                    .setSubTitle(R.string.missing_images_text)
                    .setPositiveButton(R.string.download_now, (dialog, which) -> {
                        Debug.v();

                        // Show progress dialog
                        LoadingDialogFragment loadingDialogFragment = LoadingDialogFragment.newInstance(getString(R.string.downloading_images_please_wait));
                        loadingDialogFragment.show(mContext);

                        // Start image download
                        UserUtils.downloadImageUrls(mContext, imageUrls, (successful) -> {
                            Debug.v("successful: %b", successful);

                            // The loading dialog and the follow-up run only if mContext is still
                            // non-null when the callback arrives.
                            if (mContext != null) {
                                // Dismiss dialog
                                loadingDialogFragment.cancel();

                                if (successful) {
                                    // Proceed with originally selected screen.
                                    startQuestions(questionType, questionsAvailable, packagedQuestionTypesAvailable);
                                } else {
                                    Toast.makeText(mContext, R.string.unable_to_download_images, Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    })
                    .setNeutralButton(R.string.maybe_later, (dialog, which) -> {
                        Debug.v();
                    })
                    .create()
                    .show();
        } else {
            // Show the time-limited alert until the user has confirmed it once
            if (mSharedPreferences.getBoolean(USER_TIME_LIMITED_DIALOG_PREF + mUserCertificationAsset.getUserId(), true)) {
                // Time-limited alert
                new CustomDialogFragment.Builder(mContext)
                        .setGraphicLayout(R.layout.question_timer_view_pop_up)
                        .setTitle(R.string.certification_dialog_time_limited_title)
                        .setSubTitle(R.string.certification_dialog_time_limited_subtitle)
                        .setPositiveButton(R.string.certification_dialog_time_limited_action, (DialogInterface dialog, int w) -> {
                            Debug.v();

                            // Update shared pref
                            mSharedPreferences.edit().putBoolean(USER_TIME_LIMITED_DIALOG_PREF + mUserCertificationAsset.getUserId(), false).apply();

                            // Navigation happens only through this positive button. The flag is
                            // cleared first, so the notice does not appear again for this user.
                            startQuestions(flashcardsAvailable);

                            // Analytics
                            Analytics.getInstance().trackEvent(R.string.event_selected_button_on_alert_screen, mUserCertificationAsset.getCertificationAsset());
                        })
                        .create()
                        .show();
            } else {
                startQuestions(flashcardsAvailable);
            }

            // Analytics
            if ("core".equals(questionType)) {
                Analytics.getInstance().trackEvent(R.string.event_selected_core_ase_content, mUserCertificationAsset.getCertificationAsset());
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Debug.v();

        // The loader runs with null args. onCreateLoader ignores args for this id and uses the
        // navigation item's resource id instead.
        mLoaderManager.initLoader(USER_CERTIFICATION_LOADER, null, this);
    }

    @Override
    public void onClick(View v) {
        Debug.v(v.getId());

        // Ids other than the two learn-more buttons are ignored.
        switch (v.getId()) {
            case R.id.learn_more_btn_close: {
                dismissLearnMoreCard();
            }
            break;
            case R.id.learn_more_button: {
                // Create NavigationItemAsset
                NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                // The learn-more screen reuses this fragment's title and carries no resource id or
                // extra parcelable.
                navigationItemAsset.setName(mNavigationItemAsset.getName());
                navigationItemAsset.setNavigationDestination("internal_learn_more");

                // Set fragment
                FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
            }
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);

        // Only an active, non-trial, non-free order sets the expiry. Otherwise the field keeps its
        // default of 0.
        UserHelper.UpgradeStatus upgradeStatus = UserHelper.getUpgradeStatus(mContext);
        PurchaseOrderAsset nonTrialPurchaseOrder = upgradeStatus.highestNonTrialActivePurchaseOrder;
        if (nonTrialPurchaseOrder != null && !nonTrialPurchaseOrder.isFree()) {
            mSubscriptionExpiresAt = nonTrialPurchaseOrder.getPurchaseReceipt().getExpiresAt();
        }
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Debug.v("Loader id: %d", id);

        switch (id) {
            case USER_CERTIFICATION_LOADER:
                // The loader is given the navigation item's resource id, which identifies the user
                // certification to load.
                return new UserCertificationLoader(
                        mContext,
                        mNavigationItemAsset.getResourceId()
                );
            default:
                return super.onCreateLoader(id, args);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_user_certification_details, container, false);

        mCertificationInfo = mView.findViewById(R.id.certification_info);
        mLearnMoreCard = mView.findViewById(R.id.learn_more_card);
        mCertificationProgressCard = mView.findViewById(R.id.certification_progress_card);
        mCoreContentCard = mView.findViewById(R.id.core_content_card);
        mSecondChanceContentCard = mView.findViewById(R.id.second_chance_content_card);
        mSubscriptionRenewsAt = mView.findViewById(R.id.subscription_renews_at);

        return mView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Debug.v();

        // Destroying the loader with the view means onActivityCreated starts a fresh load when the
        // view is rebuilt.
        mLoaderManager.destroyLoader(USER_CERTIFICATION_LOADER);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        switch (loader.getId()) {
            case USER_CERTIFICATION_LOADER:
                // The asset is stored before updateView runs, because every render method reads
                // it. The view-tracking event then sends the certification asset.
                mUserCertificationAsset = (UserCertificationAsset) data;
                updateView(USER_CERTIFICATION_LOADER);

                // Analytics
                Analytics.getInstance().trackEvent(R.string.event_viewed_certification_detail_screen, mUserCertificationAsset.getCertificationAsset());

                break;
            default:
                super.onLoadFinished(loader, data);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The title is set on every resume, not just once, so it is restored when returning from
        // the question or review screens.
        setToolbarTitle(mNavigationItemAsset.getName());
    }

    @Override
    public void updateView(int id) {
        // The id argument is ignored. Every render method is called in turn once the asset exists,
        // and each one rewrites its own card in full.
        if (mUserCertificationAsset == null) {
            return;
        }

        renderCertificationInfo();
        renderLearnMoreCard();
        renderCertificationProgressCard();
        renderCoreContentCard(mCoreContentCard, "core");
        renderCoreContentCard(mSecondChanceContentCard, "remedial");

        // Trial certifications hide the renewal line. Real ones show the expiry of the highest
        // non-trial active order in "MMM d, yyyy" form inside the subscription string.
        if (mUserCertificationAsset.getCertificationAsset().isTrial()) {
            // Hide subscription renewal details for certification trial
            mSubscriptionRenewsAt.setVisibility(View.GONE);
        } else {
            // Show subscription renewal details for real certifications
            UserHelper.UpgradeStatus upgradeStatus = UserHelper.getUpgradeStatus(mContext);
            String subscriptionRenewsAt = getString(
                    R.string.subscription_x,
                    SubscriptionHelper.getExpiresAtString(
                            mContext,
                            upgradeStatus.highestNonTrialActivePurchaseOrder.getPurchaseReceipt(),
                            "MMM d, yyyy"
                    )
            );
            mSubscriptionRenewsAt.setText(subscriptionRenewsAt);
        }
    }

    /**
     * The question screen is keyed by the user certification id and titled with the
     * certification's display name. The flashcards are passed in the order startQuestions built
     * them.
     */
    private void startQuestions(ArrayList<FlashcardAsset> flashcardsToStart) {
        Debug.v();

        // Create NavigationItemAsset
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setId(mUserCertificationAsset.getId());
        navigationItemAsset.setName(mUserCertificationAsset.getCertificationAsset().getDisplayName());
        navigationItemAsset.setNavigationDestination("internal_user_certification");
        navigationItemAsset.setExtraParcelable(mUserCertificationAsset.getCertificationAsset());

        // Start question screen
        FragmentFactory.setFragment((Activity) mContext, navigationItemAsset, flashcardsToStart);
    }
}
