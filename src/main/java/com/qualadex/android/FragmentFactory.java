/*
 * Turns a navigation item (a destination string plus resource id and extras) into either a
 * fragment shown inside the current activity or an intent that starts another activity, and also
 * launches a few screens directly (upgrade, onboarding, account, home, search, Zendesk). The
 * two-argument setFragment is the usual entry point: it handles destinations that need data loaded
 * first and passes everything else to the four-argument setFragment. That method asks
 * getNewActivityClass for a target class, then either replaces the fragment in place through
 * commitFragment and getFragment or packs a Bundle and calls startActivity. getRequestCode is read
 * in two places, the in-place test and startActivity, so a destination with a request code is
 * launched for a result. No state is held between calls; several methods write into the navigation
 * item passed to them.
 */
package com.qualadex.android;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.qualadex.android.activity.ExhibitTabActivity;
import com.qualadex.android.activity.HKActivity;
import com.qualadex.android.activity.HomeActivity;
import com.qualadex.android.activity.HomeWidgetActivity;
import com.qualadex.android.activity.InteractiveCaseStudyActivity;
import com.qualadex.android.activity.LearningModuleActivity;
import com.qualadex.android.activity.PlayerActivity;
import com.qualadex.android.activity.QuestionnaireActivity;
import com.qualadex.android.activity.SearchActivity;
import com.qualadex.android.activity.TiersUpgradeActivity;
import com.qualadex.android.activity.TransitionActivity;
import com.qualadex.android.activity.UserAccountActivity;
import com.qualadex.android.activity.ViewActivity;
import com.qualadex.android.activity.ViewPagerActivity;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.WebPageDialogFragment;
import com.qualadex.android.fragment.AboutFragment;
import com.qualadex.android.fragment.AttachmentsListFragment;
import com.qualadex.android.fragment.BaseFragment;
import com.qualadex.android.fragment.CardsListFragment;
import com.qualadex.android.fragment.CarnivalMessageFragment;
import com.qualadex.android.fragment.CarnivalMessageStreamFragment;
import com.qualadex.android.fragment.CategoriesFragment;
import com.qualadex.android.fragment.CategoriesHeaderFragment;
import com.qualadex.android.fragment.CategoriesMnemonicsFragment;
import com.qualadex.android.fragment.CertificationFragment;
import com.qualadex.android.fragment.CrossSellFragment;
import com.qualadex.android.fragment.CustomQuizBuilderFragment;
import com.qualadex.android.fragment.CustomQuizListFragment;
import com.qualadex.android.fragment.DashboardWidgetFragment;
import com.qualadex.android.fragment.DiscussionFragment;
import com.qualadex.android.fragment.DiscussionReplyFragment;
import com.qualadex.android.fragment.DrugFragment;
import com.qualadex.android.fragment.DrugListFragment;
import com.qualadex.android.fragment.HKFragment;
import com.qualadex.android.fragment.HomeFragment;
import com.qualadex.android.fragment.ImportantDatesFragment;
import com.qualadex.android.fragment.InteractiveCaseStudyListFragment;
import com.qualadex.android.fragment.LearnMoreFragment;
import com.qualadex.android.fragment.LearningModulesListFragment;
import com.qualadex.android.fragment.MonographFragment;
import com.qualadex.android.fragment.NavigationFragment;
import com.qualadex.android.fragment.PreferredSubscriptionFragment;
import com.qualadex.android.fragment.PreferredSubscriptionMasteryFragment;
import com.qualadex.android.fragment.ProgressFragment;
import com.qualadex.android.fragment.ResetPasswordFragment;
import com.qualadex.android.fragment.ReviewFragment;
import com.qualadex.android.fragment.SignInFragment;
import com.qualadex.android.fragment.SignUpFragment;
import com.qualadex.android.fragment.TopicFragment;
import com.qualadex.android.fragment.TransitionMessageFragment;
import com.qualadex.android.fragment.UpdatePasswordFragment;
import com.qualadex.android.fragment.UpgradeOptionFragment;
import com.qualadex.android.fragment.UserCertificationFragment;
import com.qualadex.android.fragment.UserProfileFragment;
import com.qualadex.android.fragment.WebPageFragment;
import com.qualadex.android.fragment.WelcomeFragment;
import com.qualadex.android.model.App;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.MnemonicAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ProgressMeterData;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.model.UserAsset;

import java.util.ArrayList;
import java.util.HashMap;

import zendesk.configurations.Configuration;
import zendesk.support.guide.HelpCenterActivity;
import zendesk.support.request.RequestActivity;
import zendesk.support.requestlist.RequestListActivity;

/**
 * Has only static methods and public key constants, so callers never create an instance.
 */
public class FragmentFactory {
    /**
     * Each intent that this class builds for its own activities stores one argument Bundle under
     * this key, and the keys below sit inside that Bundle.
     */
    public static final String KEY_INTENT_EXTRA = "key_intent_extra";
    /**
     * Bundle key for the NavigationItemAsset that the started activity should show.
     */
    public static final String KEY_NAVIGATION_ITEM_ASSET = "key_navigation_item_asset";
    /**
     * Bundle key for the asset list; the value is null when setFragment was called without assets.
     */
    public static final String KEY_ASSETS = "key_assets";
    /**
     * Prefix for the varargs extras: the extra at index i goes under this prefix followed by i, so
     * a single ProgressMeterData is stored as key_extras0.
     */
    public static final String KEY_EXTRAS = "key_extras";

    /**
     * Replaces whatever is in R.id.container with the given fragment and pushes the change on the
     * back stack, so Back brings the previous fragment back. The tag and the back-stack name are
     * both the fragment's simple class name. When fragment is null nothing is committed.
     */
    public static void commitFragment(@NonNull FragmentManager fragmentManager,
                                      @Nullable Fragment fragment) {
        Debug.v(fragment);

        if (fragment != null) {
            String name = fragment.getClass().getSimpleName();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.container, fragment, name);
            transaction.addToBackStack(name);
            // commitAllowingStateLoss does not throw if the activity has already saved its state,
            // but the transaction can then be lost when the activity is restored.
            transaction.commitAllowingStateLoss();
        } else {
            Debug.v("No fragment specified");
        }
    }

    /**
     * @return A configuration object for Zendesk's RequestActivity, RequestListActivity or HelpCenterActivity
     */
    private static Configuration createZendeskConfig(@NonNull Activity activity) {
        // Tags each Zendesk request with the platform string resource and a fixed second tag. Both
        // Zendesk cases in setFragment build their config here.
        return RequestActivity.builder()
                .withTags(activity.getString(R.string.api_header_platform_android), "6.22.5420")
                .config();
    }

    /**
     * Maps the item's destination to a fragment. It returns null for an unknown destination, for
     * user_account with an extraInt that has no case, and for purchase_order when no order or no
     * known order type is found. Some cases write into navigationItem before building
     * (extraSource, extraString, extraInt, extra bundle), so the caller's item changes too. Inside
     * this class it is reached only through the private commitFragment, which runs when the target
     * activity is already the current one.
     */
    @Nullable
    public static Fragment getFragment(@NonNull Activity activity,
                                       @NonNull NavigationItemAsset navigationItem) {
        Debug.v("NavigationItem: %s", navigationItem);

        BaseFragment fragment = null;
        String navigationDestination = navigationItem.getNavigationDestination();
        switch (navigationDestination) {
            case "flashcard_categories":
            case "term_categories":
            case "quiz_categories":
            case "quizzes":
                fragment = CategoriesHeaderFragment.newInstance(navigationItem);
                break;

            case "grad_status":
                // grad_status records itself as the extra source and then shares
                // ImportantDatesFragment with grad_date and exam_date.
                navigationItem.setExtraSource("grad_status");
                // falls through
            case "grad_date":
            case "exam_date":
                fragment = ImportantDatesFragment.newInstance(navigationItem);
                break;
            case "internal_deck":
                fragment = CardsListFragment.newInstance(navigationItem);
                break;
            case "learning_modules":
                fragment = LearningModulesListFragment.newInstance(navigationItem);
                break;
            case "internal_discussion":
                fragment = DiscussionFragment.newInstance(navigationItem);
                break;
            case "internal_discussion_reply":
                fragment = DiscussionReplyFragment.newInstance(navigationItem);
                break;
            case "web_page":
                // Copies the item's name into extraString before the fragment is built, which
                // overwrites any earlier extraString.
                navigationItem.setExtraString(navigationItem.getName());
                fragment = WebPageFragment.newInstance(navigationItem);
                break;

            case "messages":
                fragment = CarnivalMessageStreamFragment.newInstance(navigationItem);
                break;
            case "user_account":
                // no action given: show the user profile
                if (navigationItem.getExtraInt() == 0) {
                    navigationItem.setExtraInt(106);
                }
                // Only 100, 101, 103, 104, 105 and 106 have a case. Any other value, for example
                // 102, leaves fragment null and the method returns null. A value of 0 has already
                // been changed to 106 above, so it reaches the profile.
                switch (navigationItem.getExtraInt()) {
                    case 100:
                        fragment = SignInFragment.newInstance(navigationItem);
                        break;
                    case 101:
                        fragment = SignUpFragment.newInstance(navigationItem);
                        break;
                    case 103:
                        fragment = ResetPasswordFragment.newInstance(navigationItem);
                        break;
                    case 104:
                        fragment = UpdatePasswordFragment.newInstance(navigationItem);
                        break;
                    case 105:
                        fragment = WelcomeFragment.newInstance(navigationItem);
                        break;
                    case 106:
                        fragment = UserProfileFragment.newInstance(navigationItem);
                        break;
                }
                break;
            case "home":
            case "home_reference":
                // Uses the same mastery check as getNewActivityClass, so a mastery app pairs
                // DashboardWidgetFragment with HomeWidgetActivity and other apps pair HomeFragment
                // with HomeActivity.
                boolean isMasteryApp = App.getInstance(activity).isMasteryApp();
                Debug.v("isMasteryApp: %b", isMasteryApp);

                if (isMasteryApp) {
                    fragment = DashboardWidgetFragment.newInstance(navigationItem);
                } else {
                    fragment = HomeFragment.newInstance(navigationItem);
                }
                break;
            case "dashboard":
                fragment = DashboardWidgetFragment.newInstance(navigationItem);
                break;
            case "progress":
                fragment = ProgressFragment.newInstance(navigationItem, null);
                break;
            case "custom_quiz":
                fragment = CustomQuizListFragment.newInstance(navigationItem);
                break;
            case "internal_user_quiz_builder":
                fragment = CustomQuizBuilderFragment.newInstance(navigationItem);
                break;
            case "attachments":
                fragment = AttachmentsListFragment.newInstance(navigationItem);
                break;
            case "attachment_categories":
            case "learning_module_categories":
            case "web_page_categories":
                fragment = CategoriesFragment.newInstance(navigationItem);
                break;
            case "mnemonic_categories":
                // Same fragment as mnemonics; only the boolean argument differs, false here and
                // true for mnemonics.
                fragment = CategoriesMnemonicsFragment.newInstance(navigationItem, false);
                break;
            case "mnemonics":
                fragment = CategoriesMnemonicsFragment.newInstance(navigationItem, true);
                break;

            case "certification":
                fragment = CertificationFragment.newInstance(navigationItem);
                break;
            case "navigation_group":
                // The item's resourceId is passed as a separate argument as well as inside the
                // item.
                fragment = NavigationFragment.newInstance(navigationItem, navigationItem.getResourceId());
                break;
            case "upgrade":
            case "upgrade_subscription":
                // Puts the navigation-item source type into the extra bundle before the upgrade
                // fragment is chosen, replacing any source type that was already stored under that
                // key.
                navigationItem.getExtraBundle().putString(activity.getString(R.string.property_source_type), activity.getString(R.string.property_upgrade_screen_source_upgrade_navigation_item));
                fragment = SubscriptionHelper.getSubscriptionUpgradeFragment(activity, navigationItem);
                break;
            case "purchase_order":
                // Loads the order named by resourceId. If the order is null, its type name is
                // null, or the type is neither "Tiered Pricing" nor "Subscription", no case
                // matches and fragment stays null.
                PurchaseOrderAsset purchaseOrder = AssetHelper.loadPurchaseOrder(activity.getContentResolver(), navigationItem.getResourceId());

                if (purchaseOrder != null) {
                    String purchaseOrderType = purchaseOrder.getPurchaseOrderTypeName();

                    if (purchaseOrderType != null) {
                        switch (purchaseOrderType) {
                            case "Tiered Pricing":
                                fragment = UpgradeOptionFragment.newInstance(navigationItem, purchaseOrder, -1);
                                break;
                            case "Subscription":
                                // Subscription orders get the mastery variant of the fragment only
                                // in mastery apps.
                                fragment = App.getInstance(activity).isMasteryApp() ?
                                        PreferredSubscriptionMasteryFragment.newInstance(navigationItem, purchaseOrder) :
                                        PreferredSubscriptionFragment.newInstance(navigationItem, purchaseOrder);
                                break;
                        }
                    }
                }
                break;
            case "internal_user_certification_review":
            case "internal_quiz_review":
            case "internal_custom_quiz_review":
                // All three review destinations share ReviewFragment, which also receives
                // resourceId as its own argument.
                fragment = ReviewFragment.newInstance(navigationItem, navigationItem.getResourceId());
                break;
            case "internal_user_certification":
                fragment = UserCertificationFragment.newInstance(navigationItem);
                break;
            case "topic":
            case "interactive_case_study":
                fragment = TopicFragment.newInstance(navigationItem);
                break;
            case "interactive_case_studies":
                fragment = InteractiveCaseStudyListFragment.newInstance(navigationItem);
                break;
            case "fdb":
                fragment = DrugListFragment.newInstance(navigationItem);
                break;
            case "internal_fdb_drug":
                // extraInt is passed to DrugFragment as a separate argument.
                fragment = DrugFragment.newInstance(navigationItem, navigationItem.getExtraInt());
                break;
            case "internal_learn_more":
                fragment = LearnMoreFragment.newInstance(navigationItem);
                break;
            case "about":
                fragment = AboutFragment.newInstance(navigationItem, navigationItem.getResourceId());
                break;
            case "internal_humankit":
                fragment = HKFragment.newInstance(navigationItem);
                break;
            case "internal_transitions_message":
                fragment = TransitionMessageFragment.newInstance(navigationItem);
                break;
            case "monograph":
                fragment = MonographFragment.newInstance(navigationItem);
                break;
            case "cross_sells":
                fragment = CrossSellFragment.newInstance(navigationItem);
                break;
            case "internal_carnival_message":
                fragment = CarnivalMessageFragment.newInstance(navigationItem);
                break;
        }

        Debug.v(fragment);
        return fragment;
    }

    /**
     * Picks the activity class for the item. A non-null asset list, even an empty one, wins over
     * the destination: internal_player gives PlayerActivity, internal_exhibit gives
     * ExhibitTabActivity, and anything else gives ViewPagerActivity. Without assets, an unlisted
     * destination gives ViewActivity, and a null destination gives null. The email case starts the
     * support email itself and returns null, so setFragment launches nothing more.
     */
    public static Class<?> getNewActivityClass(@NonNull Activity activity,
                                               @NonNull NavigationItemAsset navigationItem,
                                               @Nullable ArrayList<? extends BaseAsset> assets) {
        Debug.v(navigationItem);

        Class<?> newActivityClass = null;
        if (assets != null) {
            switch (navigationItem.getNavigationDestination()) {
                case "internal_player":
                    newActivityClass = PlayerActivity.class;
                    break;
                case "internal_exhibit":
                    newActivityClass = ExhibitTabActivity.class;
                    break;
                default:
                    newActivityClass = ViewPagerActivity.class;
                    break;
            }
        } else if (navigationItem.getNavigationDestination() != null) {
            switch (navigationItem.getNavigationDestination()) {
                case "bookmarks":
                case "monograph_categories":
                case "monograph_category":
                case "monographs":
                case "topics":
                case "topic_categories":
                case "search":
                    newActivityClass = SearchActivity.class;
                    break;
                case "home":
                case "home_reference":
                    // Same mastery split as the home case in getFragment.
                    newActivityClass = App.getInstance(activity).isMasteryApp() ? HomeWidgetActivity.class : HomeActivity.class;
                    break;
                case "grad_date":
                case "exam_date":
                case "grad_status":
                case "user_account":
                    newActivityClass = UserAccountActivity.class;
                    break;
                case "questionnaire":
                    newActivityClass = QuestionnaireActivity.class;
                    break;
                case "quiz":
                case "exam_strategies":
                case "study_strategies":
                    newActivityClass = ViewPagerActivity.class;
                    break;
                case "upgrade":
                    String upgradeActivityClassDef = App.getInstance(activity).getPurchaseOrderTypeName();
                    UserAsset mUser = AssetHelper.loadUser(activity, UserHelper.getActiveUser(activity));
                    if (mUser != null && (mUser.isPreviewer() || mUser.isTester())) {
                        // previewers and testers use the preview purchase order type, if one is set
                        upgradeActivityClassDef = AssetHelper.loadProductVar(activity, activity.getString(R.string.purchase_order_type_preview), upgradeActivityClassDef);
                    }
                    // The string constant is compared first, so a null type is allowed and, like
                    // any type other than "Tiered Pricing", leads to ViewActivity.
                    if ("Tiered Pricing".equals(upgradeActivityClassDef)) {
                        newActivityClass = TiersUpgradeActivity.class;
                    } else {
                        newActivityClass = ViewActivity.class;
                    }
                    break;
                case "topic":
                    Parcelable asset = navigationItem.getExtraParcelable();
                    // A null extra or one that is not a TopicAsset fails instanceof, so that topic
                    // opens ViewActivity.
                    if (asset instanceof TopicAsset && "Case Study".equals(((TopicAsset) asset).getTopicType())) {
                        newActivityClass = InteractiveCaseStudyActivity.class;
                    } else {
                        newActivityClass = ViewActivity.class;
                    }
                    break;
                case "interactive_case_study":
                    newActivityClass = InteractiveCaseStudyActivity.class;
                    break;
                case "internal_transitions_message":
                    newActivityClass = TransitionActivity.class;
                    break;
                case "internal_humankit":
                    newActivityClass = HKActivity.class;
                    break;
                case "learning_module":
                    newActivityClass = LearningModuleActivity.class;
                    break;
                case "email":
                    // Starts the support email intent as a side effect; newActivityClass stays
                    // null, so the caller launches nothing.
                    new Utils.SupportEmailIntentBuilder(activity).startIntent();
                    break;
                default:
                    newActivityClass = ViewActivity.class;
                    break;
            }
        }
        return newActivityClass;
    }

    /**
     * Returns 0, which means no result is needed, unless the destination is questionnaire (79) or
     * internal_user_quiz_builder (74). A null item or a null destination gives 0. startActivity
     * uses the code to choose startActivityForResult, and setFragment uses it in its in-place
     * test.
     */
    private static int getRequestCode(@Nullable NavigationItemAsset navigationItem) {
        int requestCode = 0;
        if (navigationItem != null && navigationItem.getNavigationDestination() != null) {
            switch (navigationItem.getNavigationDestination()) {
                case "questionnaire":
                    requestCode = 79;
                    break;
                case "internal_user_quiz_builder":
                    requestCode = 74;
                    break;
            }
        }
        return requestCode;
    }

    /**
     * Entry point for opening an item. Destinations that need assets loaded, a special launch or a
     * dialog are handled here; all others go to the four-argument overload with no assets. The
     * destination must not be null, because a switch on a null String throws.
     */
    public static void setFragment(@NonNull Activity activity,
                                   @NonNull final NavigationItemAsset navigationItem) {
        Debug.v(navigationItem);

        switch (navigationItem.getNavigationDestination()) {
            case "internal_user_quiz_item_questions_style":
            case "internal_user_quiz_item_quiz_style":
            case "quiz":
                // Whether and how the quiz starts is decided inside QuizUtils, which receives
                // resourceId as the quiz id.
                QuizUtils.checkForQuizStart(activity, navigationItem, navigationItem.getResourceId());
                break;
            case "mnemonic":
                // The mnemonic lookup takes the id as a String, so resourceId is converted first.
                MnemonicAsset mnemonic = AssetHelper.loadMnemonic(activity.getContentResolver(),
                        String.valueOf(navigationItem.getResourceId()));
                if (mnemonic != null) {
                    ArrayList<MnemonicAsset> assets = new ArrayList<>();
                    assets.add(mnemonic);

                    int unanswered = FlashcardStatus.getInstance(activity).unanswered;
                    // The first count is assets.size(), which is 1 here; the unanswered count
                    // comes from the shared FlashcardStatus.
                    ProgressMeterData progressMeterData = new ProgressMeterData(activity, assets.size(), 0, 0, 0, 0, 0, false, unanswered, null);

                    // Passes a non-null asset list, so getNewActivityClass chooses
                    // ViewPagerActivity, and the meter data is stored as key_extras0. A mnemonic
                    // that fails to load opens nothing.
                    setFragment(activity, navigationItem, assets, progressMeterData);
                }
                break;
            case "flashcard":
            case "term":
                FlashcardAsset asset = AssetHelper.loadFlashcard(activity,
                        navigationItem.getResourceId(), navigationItem.getExtraInt(), false, false, false);
                // A flashcard or term that fails to load returns silently with nothing shown.
                if (asset == null) {
                    return;
                }
                ArrayList<FlashcardAsset> assets = new ArrayList<>();
                assets.add(asset);

                int unanswered = FlashcardStatus.getInstance(activity).unanswered;
                ProgressMeterData progressMeterData = new ProgressMeterData(activity, assets.size(), 0, 0, 0, 0, 0, false, unanswered, null);

                // As with a mnemonic, one asset and one extra lead to ViewPagerActivity.
                setFragment(activity, navigationItem, assets, progressMeterData);
                break;
            case "flashcard_quickstart":
            case "flashcard_category":
                // A resourceId of 0 opens nothing for either destination.
                if (navigationItem.getResourceId() == 0) {
                    break;
                }
                // The category is built in memory to hold the filter values, not loaded.
                CategoryAsset category = new CategoryAsset();
                switch (navigationItem.getNavigationDestination()) {
                    // Quickstart filters by type. For example, resourceId 3 gives category id 0
                    // (the root) and type 3, so only subcategories of type 3 are used.
                    case "flashcard_quickstart":
                        category.setId(0);
                        category.setCategoryTypeId(navigationItem.getResourceId());
                        break;
                    // A specific category accepts every type. For example, resourceId 12 gives id
                    // 12 and type 0, so category 12 and all its subcategories are used.
                    case "flashcard_category":
                        category.setId(navigationItem.getResourceId());
                        category.setCategoryTypeId(0);
                        break;
                }
                Debug.v("categoryId: %d, categoryTypeId: %d", category.getId(), category.getCategoryTypeId());

                ArrayList<FlashcardAsset> flashcards = new ArrayList<>();
                // Loads every subcategory below the category id, starting at the root for
                // quickstart.
                ArrayList<CategoryAsset> categories = AssetHelper.loadCategorySubcategoriesRecursive(activity.getContentResolver(), category.getId());
                if (category.getId() != 0) {
                    categories.add(category); // the category itself, unless it is the root (0)
                }
                // Purchase data is read once, before the loop, and every subcategory is checked
                // against the same set of purchased ids.
                final PurchaseOrderHelper.Data purchaseOrderData = PurchaseOrderHelper.getPurchaseCategoryData(activity);
                for (CategoryAsset subcategory : categories) {
                    // A type id of 0 accepts every subcategory; otherwise only subcategories of
                    // the same type pass.
                    if (category.getCategoryTypeId() == 0 || category.getCategoryTypeId() == subcategory.getCategoryTypeId()) {
                        // if category is purchased
                        if (purchaseOrderData.purchasedCategoryIds.contains(subcategory.getId())) {
                            boolean masteredOnly = false;
                            // masteredOnly is false, so every flashcard of a purchased subcategory
                            // is added.
                            flashcards.addAll(AssetHelper.loadFlashcards(activity, subcategory.getId(), masteredOnly));
                        }
                    }
                }
                // no purchased flashcards: offer an upgrade instead
                if (flashcards.size() > 0) {
                    // The onboarding tour is checked per resourceId; when it is on, the marker
                    // string goes into extraString for the next screen.
                    boolean isOnboardingFlow = TourHelper.isTourEnabled(activity, "category_onboarding", navigationItem.getResourceId());
                    if (isOnboardingFlow) {
                        navigationItem.setExtraString("key_onboarding_flow");
                    }

                    // The meter total is the size of the shuffled list that is actually shown.
                    ArrayList<FlashcardAsset> assetList = Utils.randomizeFlashcards(activity, flashcards);
                    int size = assetList.size();

                    ProgressMeterData data = new ProgressMeterData(activity, size, 0, 0, 0, 0, 0, false, FlashcardStatus.getInstance(activity).unanswered, null);

                    // A non-null asset list means ViewPagerActivity, with the meter data as
                    // key_extras0.
                    setFragment(activity, navigationItem, assetList, data);
                } else {
                    showUpgradeScreen(activity);
                }
                break;
            case "zendesk_tickets": {
                // Opens the Zendesk ticket list and then records the tap; the activity comes from
                // the Zendesk library, not from getNewActivityClass.
                RequestListActivity.builder().show(activity, createZendeskConfig(activity));

                Analytics.getInstance().trackEvent(R.string.event_tapped_on_zendesk_tickets);

                break;
            }
            case "zendesk": {
                // Opens the Zendesk help center with the same tagged config and then records the
                // tap.
                HelpCenterActivity.builder().show(activity, createZendeskConfig(activity));

                Analytics.getInstance().trackEvent(R.string.event_tapped_on_zendesk_help_center);

                break;
            }
            case "attachment":
                // An attachment that fails to load opens nothing.
                AttachmentAsset attachment = AssetHelper.loadAttachment(activity.getContentResolver(), navigationItem.getResourceId());
                if (attachment != null) {
                    MediaHelper.startMediaAttachments(activity, attachment, null);
                }
                break;
            case "monograph_categories":
            case "monograph_category":
            case "monographs":
            case "topic_categories":
            case "topics":
            case "bookmarks":
                // Goes straight to SearchActivity without the same-class test, so a new
                // SearchActivity starts even when the current activity is already one.
                startSearchTabActivity(activity, null, navigationItem);
                break;
            case "web_page_overlay":
                // The activity must be a FragmentActivity, because the dialog needs its support
                // fragment manager.
                WebPageDialogFragment.newInstance(navigationItem).show(((FragmentActivity) activity).getSupportFragmentManager(), WebPageDialogFragment.class.getSimpleName());
                break;
            default:
                // Passes null assets and no varargs, so extras is an empty array and no key_extras
                // entries are written.
                setFragment(activity, navigationItem, null);
                break;
        }
    }

    /**
     * Opens the upgrade screen with no purchase order, no source type and no source value.
     */
    public static void showUpgradeScreen(@NonNull Context context) {
        showUpgradeScreen(context, null, null);
    }

    /**
     * Wraps the arguments under KEY_INTENT_EXTRA and launches activityClass, for a result when the
     * item has a non-zero request code.
     */
    private static void startActivity(@NonNull Activity activity,
                                      @NonNull Bundle arguments,
                                      @Nullable NavigationItemAsset navigationItem,
                                      @NonNull Class<?> activityClass) {
        Debug.v();

        Intent intent = new Intent(activity, activityClass);
        intent.putExtra(KEY_INTENT_EXTRA, arguments);
        // the home screen starts as a fresh task, clearing everything above it
        if (activityClass == HomeActivity.class || activityClass == HomeWidgetActivity.class) {
            // The three flags are OR'ed into the intent's existing flags, so the home screen
            // starts a new task and clears everything that was on the old one.
            int flags = intent.getFlags();
            flags |= Intent.FLAG_ACTIVITY_NEW_TASK;
            flags |= Intent.FLAG_ACTIVITY_CLEAR_TASK;
            flags |= Intent.FLAG_ACTIVITY_CLEAR_TOP;
            intent.setFlags(flags);
        }

        // A null item, as passed by startHomeActivity, gives request code 0 and a plain
        // startActivity.
        int requestCode = getRequestCode(navigationItem);
        if (requestCode != 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * Does nothing when activity or navigationItem is null, or when no target class is found, for
     * example after the email destination has started its own intent.
     */
    public static void setFragment(@Nullable final Activity activity,
                                   @Nullable final NavigationItemAsset navigationItem,
                                   @Nullable final ArrayList<? extends BaseAsset> assets,
                                   @Nullable Parcelable... extras) {
        Debug.v("Activity: %s, navigationItem: %s", activity, navigationItem);

        if (activity != null && navigationItem != null) {
            Class<?> targetActivityClass = getNewActivityClass(activity, navigationItem, assets);
            Debug.v("class: %s, target: %s", activity.getClass(), targetActivityClass);

            if (targetActivityClass != null) {
                // Replaces the fragment in place only when the current activity is not a
                // ViewPagerActivity, has the same class as the target, and the item either needs
                // no result or the current activity was itself started for a result. For example,
                // "home" opened from HomeActivity in a non-mastery app swaps the fragment, while
                // "questionnaire" opened from a QuestionnaireActivity that was not started for a
                // result starts a new one with request code 79.
                if (!(activity instanceof ViewPagerActivity) && activity.getClass() == targetActivityClass && (FragmentFactory.getRequestCode(navigationItem) == 0 || activity.getCallingActivity() != null)) {
                    // the target activity is the current one, so only the fragment is replaced
                    FragmentFactory.commitFragment(activity, navigationItem);
                } else {
                    // The Bundle carries the item, the asset list (possibly null) and each extra
                    // under its indexed key.
                    Bundle bundle = new Bundle();
                    bundle.putParcelable(KEY_NAVIGATION_ITEM_ASSET, navigationItem);
                    bundle.putParcelableArrayList(KEY_ASSETS, assets);
                    // extras is null only when a caller passes an explicit null array; an omitted
                    // vararg arrives as an empty array.
                    if (extras != null) {
                        int i = 0;
                        for (Parcelable extra : extras) {
                            bundle.putParcelable(KEY_EXTRAS + i++, extra);
                        }
                    }

                    startActivity(activity, bundle, navigationItem, targetActivityClass);
                }
            }
        }
    }

    /**
     * Opens the upgrade screen with no purchase order but with the given source type and value.
     */
    public static void showUpgradeScreen(@NonNull Context context, @Nullable String sourceType, @Nullable String source) {
        showUpgradeScreen(context, null, sourceType, source);
    }

    /**
     * Builds an "upgrade" item and sends it through setFragment. That destination has no case in
     * the two-argument switch, so it goes to getNewActivityClass, which picks TiersUpgradeActivity
     * or ViewActivity.
     */
    public static void showUpgradeScreen(@NonNull Context context, @Nullable PurchaseOrderAsset purchaseOrder, @Nullable String sourceType, @Nullable String source) {
        Debug.v(purchaseOrder);
        // Wrap the purchase order id, if any, in an 'upgrade' navigation item
        int purchaseOrderId = 0;

        HashMap<String, String> dataMap = new HashMap<>();

        if (purchaseOrder != null) {
            purchaseOrderId = purchaseOrder.getId();
            dataMap.put(context.getString(R.string.property_purchase_order_id), String.valueOf(purchaseOrderId));
        }

        String source_type = sourceType;
        String source_value = source;

        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination("upgrade");
        // The resource id is the purchase order id, or 0 when no order is given.
        navigationItemAsset.setResourceId(purchaseOrderId);

        Bundle b = navigationItemAsset.getExtraBundle();
        // Source type and value are stored even when null, so the keys are present with null
        // values.
        b.putString(context.getString(R.string.property_source_type), source_type);
        b.putString(context.getString(R.string.property_source_value), source_value);

        // context must be an Activity, because it is cast here before navigation.
        setFragment((Activity) context, navigationItemAsset);

        // The event is recorded after navigation starts; without a purchase order the data map is
        // empty.
        Analytics.getInstance().trackEvent(R.string.event_tapped_on_upgrade, dataMap);
    }

    /**
     * Starts UserAccountActivity directly, bypassing setFragment, with the given destination and
     * source, a fixed extraInt of 505, and request code 78 for the result.
     */
    public static void startNewUserOnboardingForResults(@NonNull Activity activity,
                                                        @NonNull String destination,
                                                        @Nullable String source) {
        Bundle bundle = new Bundle();
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination(destination);
        navigationItemAsset.setExtraSource(source);
        navigationItemAsset.setExtraInt(505);
        bundle.putParcelable(KEY_NAVIGATION_ITEM_ASSET, navigationItemAsset);

        Intent intent = new Intent(activity, UserAccountActivity.class);
        intent.putExtra(KEY_INTENT_EXTRA, bundle);

        activity.startActivityForResult(intent, 78);
    }

    /**
     * The requestCode argument is not the activity request code. It goes into the item's extraInt,
     * where getFragment's user_account branch uses it to choose the fragment: for example 100
     * gives SignInFragment and 0 gives the profile. The request code passed to
     * startActivityForResult is always 71.
     */
    public static void startUserAccountActivityForResults(@NonNull Activity activity, @NonNull Intent intent, @Nullable String source, int requestCode) {
        Debug.v();

        Bundle bundle = new Bundle();
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination("user_account");
        navigationItemAsset.setExtraInt(requestCode);
        navigationItemAsset.setExtraSource(source);
        bundle.putParcelable(KEY_NAVIGATION_ITEM_ASSET, navigationItemAsset);

        Intent newIntent = new Intent(activity, UserAccountActivity.class);
        newIntent.setData(intent.getData()); // may be null
        // All extras of the incoming intent are copied first, and KEY_INTENT_EXTRA is written
        // afterwards, so the new navigation bundle replaces any value copied under that key.
        newIntent.putExtras(intent);
        newIntent.putExtra(KEY_INTENT_EXTRA, bundle);

        activity.startActivityForResult(newIntent, 71);
    }

    /**
     * Starts the home screen, carrying the splash results and the item taken from the launching
     * intent. When the intent holds no item, an internal_landing item is used.
     */
    public static void startHomeActivity(@NonNull Activity activity, @NonNull Intent intent, @Nullable SplashLoaderResults splashLoaderResults) {
        Debug.v();

        Bundle bundle = new Bundle();
        // The splash results may be null and are stored under their own key, outside the
        // navigation item.
        bundle.putParcelable("args_splash_loader_results", splashLoaderResults);

        NavigationItemAsset navigationItemAsset = Utils.getNavigationItemAssetFromIntent(intent);
        if (navigationItemAsset == null) {
            navigationItemAsset = new NavigationItemAsset();
            navigationItemAsset.setNavigationDestination("internal_landing");
        } else {
            // message id of a Sailthru push notification, if the app was opened from one
            navigationItemAsset.setExtraString(intent.getStringExtra("com.sailthru.mobile.sdk.MESSAGE_ID"));

            // if this was a shortcut
            if ("com.gwhizmobile.barrons_nclexrn.shortcuts".equalsIgnoreCase(intent.getAction())) {
                Debug.v("Opening app shortcut");

                HashMap<String, String> dataMap = new HashMap<>();
                // String.valueOf turns a null data Uri into the text "null", so the event is still
                // recorded.
                dataMap.put(activity.getString(R.string.property_app_shortcut), String.valueOf(intent.getData()));
                Analytics.getInstance().trackEvent(R.string.event_opened_app_shortcut, dataMap);

            }
        }
        bundle.putParcelable(KEY_NAVIGATION_ITEM_ASSET, navigationItemAsset);

        boolean isMasteryApp = App.getInstance(activity).isMasteryApp();
        Debug.v("isMasteryApp: %b", isMasteryApp);
        // mastery apps use the widget home screen
        Class<?> activityClass = isMasteryApp ? HomeWidgetActivity.class : HomeActivity.class;

        // Passing a null item gives request code 0, and the home class triggers the new-task and
        // clear flags in startActivity.
        startActivity(activity, bundle, null, activityClass);
    }

    /**
     * Starts SearchActivity with the item; when options is null, no options bundle is passed.
     */
    public static void startSearchTabActivity(@NonNull Activity activity,
                                              @Nullable ActivityOptions options,
                                              @NonNull NavigationItemAsset navigationItem) {
        Debug.v();

        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_NAVIGATION_ITEM_ASSET, navigationItem);

        Intent intent = new Intent(activity, SearchActivity.class);
        intent.putExtra(KEY_INTENT_EXTRA, bundle);

        activity.startActivity(intent, options != null ? options.toBundle() : null);
    }

    /**
     * Opens an item that arrived as a deeplink. It marks the item as purchased, records the source
     * for upgrade and purchase-order screens, checks topics first, and then calls setFragment.
     */
    public static void startDeeplinkNavigationItem(@NonNull Activity activity, @NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v(navigationItemAsset);

        // Loads every stored navigation item with the same destination and resource id, so the
        // purchase check can match on their ids; the deeplink item does not carry those ids
        // itself.
        ArrayList<NavigationItemAsset> navigationItems = AssetHelper.loadNavigationItems(activity.getContentResolver(), navigationItemAsset.getNavigationDestination(), navigationItemAsset.getResourceId());

        PurchaseOrderHelper.Data purchaseOrderData = PurchaseOrderHelper.getPurchaseNavigationItemData(activity);

        // the deeplink counts as purchased if any matching navigation item is purchased
        for (NavigationItemAsset navigationItem : navigationItems) {
            if (purchaseOrderData.purchasedNavigationItemIds.contains(navigationItem.getId())) {
                Debug.v("item is purchased");
                navigationItemAsset.setPurchased(true);
                break;
            }
        }

        // The resource id is stored as an int under the source value key for every deeplink
        // destination.
        navigationItemAsset.getExtraBundle().putInt(activity.getString(R.string.property_source_value), navigationItemAsset.getResourceId());

        switch (navigationItemAsset.getNavigationDestination()) {
            case "upgrade":
            case "upgrade_subscription":
                // upgrade_subscription gets the subscription-deeplink source type; plain upgrade
                // gets the upgrade-deeplink type.
                String sourceType = "upgrade_subscription".equals(navigationItemAsset.getNavigationDestination()) ? activity.getString(R.string.property_upgrade_screen_source_subscription_upgrade_deeplink) : activity.getString(R.string.property_upgrade_screen_source_upgrade_deeplink);
                navigationItemAsset.getExtraBundle().putString(activity.getString(R.string.property_source_type), sourceType);
                break;
            case "purchase_order":
                navigationItemAsset.getExtraBundle().putString(activity.getString(R.string.property_source_type), activity.getString(R.string.property_upgrade_screen_source_purchase_order_deeplink));
                break;
            case "topic":
                // An unknown topic id shows a long toast that includes the id and stops there.
                if (AssetHelper.loadTopicAsset(activity, navigationItemAsset.getResourceId()) == null) {
                    Toast.makeText(activity, activity.getString(R.string.topic_id_doesnt_exist, navigationItemAsset.getResourceId()), Toast.LENGTH_LONG).show();
                    return;
                } else {
                    PurchaseOrderHelper.Data purchaseTopicData = PurchaseOrderHelper.getPurchaseTopicData(activity);
                    // A known topic that is not purchased opens the upgrade screen, with the topic
                    // id as source value, instead of the topic.
                    if (!purchaseTopicData.purchasedTopicIds.contains(navigationItemAsset.getResourceId())) {
                        showUpgradeScreen(activity, activity.getString(R.string.property_upgrade_screen_source_upgrade_deeplink), String.valueOf(navigationItemAsset.getResourceId()));
                        return;
                    }
                }
                break;

        }

        // Reached for every destination except a topic that is missing or not purchased.
        setFragment(activity, navigationItemAsset);
    }

    /**
     * activity must be a FragmentActivity. getFragment may return null, in which case
     * commitFragment commits nothing.
     */
    private static void commitFragment(@NonNull Activity activity,
                                       @NonNull NavigationItemAsset navigationItem) {
        Debug.v();

        commitFragment(((FragmentActivity) activity).getSupportFragmentManager(),
                getFragment(activity, navigationItem));
    }
}
