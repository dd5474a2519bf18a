/*
 * Declares the string identifiers for navigation destinations as constants, plus static predicates
 * that classify a destination string. Every predicate compares the argument with these constants
 * using case-sensitive string equality. Most predicates are pure checks that depend only on the
 * string. isSupported is different: for web page, mnemonic and strategy destinations it also reads
 * flags from the TopicsMigrationHelper singleton, so its answer can differ between calls for the
 * same string. The family checks overlap, so one string can satisfy several of them. For example,
 * LEARNING_MODULE_ASSET satisfies both isFlashcard and isLearningModule.
 */
package com.qualadex.android.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.TopicsMigrationHelper;

@SuppressWarnings("WeakerAccess")
public abstract class NavigationDestination {

    /**
     * Like every "internal_" value here, this falls to the default branch of isSupported and so
     * reports as unsupported.
     */
    public static final String FDB_DRUG = "internal_fdb_drug";

    /**
     * Returns whether the destination can be shown inside a tab.
     */
    public static boolean isNavigationItemSupportedInsideTab(@NonNull final String navigationDestination) {
        // A String switch matches with equals, so it is case-sensitive, and a null argument would
        // throw NullPointerException. Any value not listed gives true, including values unknown to
        // this class. A newly added destination is therefore allowed inside a tab unless it is
        // added to these cases.
        switch (navigationDestination) {
            case NavigationDestination.SEARCH:
            case NavigationDestination.UPGRADE:
            case NavigationDestination.UPGRADE_SUBSCRIPTION:
            case NavigationDestination.CROSS_SELLS:
            case NavigationDestination.BOOKMARKS:
                return false;
            default:
                return true;
        }
    }

    /**
     * Only four values give false; every other string, known or not, gives true. The bare UPGRADE
     * labels refer to the same constants as the qualified ones.
     */
    public static boolean isStaticContentViewSupported(@NonNull final String navigationDestination) {
        switch (navigationDestination) {
            case NavigationDestination.MESSAGES:
            case UPGRADE:
            case UPGRADE_SUBSCRIPTION:
            case NavigationDestination.USER_ACCOUNT:
                return false;
            default:
                return true;
        }
    }

    /**
     * Returns true for the listed destinations. Five families depend on the current
     * TopicsMigrationHelper flags. Anything else returns false.
     */
    public static boolean isSupported(@Nullable final String navigationDestination) {
        // This check must stay ahead of the switch, because switching on a null String throws
        // instead of returning false.
        if (navigationDestination == null) {
            return false;
        }
        // Only the listed values pass. Sibling values of the same family can still fail:
        // "flashcards" reaches the default false even though isFlashcard("flashcards") is true,
        // and the same holds for TERM, TERMINOLOGY and WEB_PAGES.
        switch (navigationDestination) {
            case NavigationDestination.FLASHCARD_CATEGORIES:
            case NavigationDestination.FLASHCARD:
            case NavigationDestination.FLASHCARD_CATEGORY:
            case NavigationDestination.FLASHCARD_QUICKSTART:
            case NavigationDestination.TOPICS:
            case NavigationDestination.TOPIC_CATEGORIES:
            case NavigationDestination.TOPIC:
            case NavigationDestination.QUESTIONNAIRE:
            case NavigationDestination.MONOGRAPHS:
            case NavigationDestination.MONOGRAPH_CATEGORIES:
            case NavigationDestination.MONOGRAPH_CATEGORY:
            case NavigationDestination.MONOGRAPH:
            case NavigationDestination.TERM_CATEGORIES:
            case NavigationDestination.INTERACTIVE_CASE_STUDIES:
            case NavigationDestination.INTERACTIVE_CASE_STUDY:
            case NavigationDestination.LEARNING_MODULES:
            case NavigationDestination.LEARNING_MODULE_CATEGORIES:
            case NavigationDestination.LEARNING_MODULE:
            case NavigationDestination.HOME:
            case NavigationDestination.HOME_REFERENCE:
            case NavigationDestination.DASHBOARD:
            case NavigationDestination.ATTACHMENT:
            case NavigationDestination.ATTACHMENTS:
            case NavigationDestination.ATTACHMENT_CATEGORIES:
            case NavigationDestination.MESSAGES:
            case NavigationDestination.UPGRADE:
            case NavigationDestination.USER_ACCOUNT:
            case NavigationDestination.ZENDESK:
            case NavigationDestination.ABOUT:
            case NavigationDestination.CREATE_NOTE:
            case NavigationDestination.BOOKMARKS:
            case NavigationDestination.FDB:
            case NavigationDestination.CERTIFICATIONS:
            case NavigationDestination.USER_CERTIFICATIONS:
            case NavigationDestination.EXAM_DATE:
            case NavigationDestination.GRAD_DATE:
            case NavigationDestination.GRAD_STATUS:
            case NavigationDestination.CROSS_SELLS:
            case NavigationDestination.NAVIGATION_GROUP:
            case NavigationDestination.UPGRADE_SUBSCRIPTION:
            case NavigationDestination.LOGIN:
            case NavigationDestination.CREATE_BOOKMARK:
            case NavigationDestination.SEARCH:
            case NavigationDestination.PURCHASE_ORDER:
            case NavigationDestination.EMAIL:
            case NavigationDestination.SHARE:
            case NavigationDestination.PROGRESS:
            case NavigationDestination.ZENDESK_TICKETS:
            case NavigationDestination.QUIZZES:
            case NavigationDestination.QUIZ_CATEGORIES:
            case NavigationDestination.QUIZ:
            case NavigationDestination.CUSTOM_QUIZ:
                return true;
            // The flag is read on every call, so results must not be cached across flag changes.
            // Example: "web_page" while isTopicsDisableWebPagesDestinations() is true returns
            // !true, which is false.
            case NavigationDestination.WEB_PAGE:
            case NavigationDestination.WEB_PAGE_CATEGORIES:
                return !TopicsMigrationHelper.getInstance().isTopicsDisableWebPagesDestinations();
            case NavigationDestination.WEB_PAGE_OVERLAY:
                return !TopicsMigrationHelper.getInstance().isTopicsDisableWebPageOverlay();
            // All three mnemonic values are controlled by one shared flag. MNEMONIC_VIEWPAGER is
            // not listed, so it goes to the default branch.
            case NavigationDestination.MNEMONIC_CATEGORIES:
            case NavigationDestination.MNEMONICS:
            case NavigationDestination.MNEMONIC:
                return !TopicsMigrationHelper.getInstance().isTopicsDisableMnemonicsDestinations();
            // Only the plural strategy values are gated by the flags. EXAM_STRATEGY and
            // STUDY_STRATEGY reach the default branch and return false.
            case NavigationDestination.EXAM_STRATEGIES:
                return !TopicsMigrationHelper.getInstance().isTopicsDisableExamStrategiesDestinations();
            case NavigationDestination.STUDY_STRATEGIES:
                return !TopicsMigrationHelper.getInstance().isTopicsDisableStudyStrategiesDestinations();
            // No "internal_" constant appears in any true case, so every one of them ends here and
            // returns false.
            default:
                return false;
        }
    }

    /**
     * Besides the flashcard values, this also matches USER_QUIZ_ITEM_QUESTIONS_STYLE,
     * USER_CERTIFICATION and LEARNING_MODULE_ASSET. Those also satisfy isUserQuiz,
     * isUserCertification and isLearningModule, so callers that test several families get
     * different results depending on the order of their checks.
     */
    public static boolean isFlashcard(@NonNull final String destination) {
        return (NavigationDestination.FLASHCARD_CATEGORIES.equals(destination))
                || (NavigationDestination.FLASHCARDS.equals(destination))
                || (NavigationDestination.FLASHCARD.equals(destination))
                || (NavigationDestination.FLASHCARD_QUICKSTART.equals(destination))
                || (NavigationDestination.FLASHCARD_CATEGORY.equals(destination))
                || (NavigationDestination.USER_QUIZ_ITEM_QUESTIONS_STYLE.equals(destination))
                || (NavigationDestination.USER_CERTIFICATION.equals(destination))
                || (NavigationDestination.LEARNING_MODULE_ASSET.equals(destination));
    }

    /**
     * Includes the internal viewpager value as well as the three public mnemonic values.
     */
    public static boolean isMnemonic(@NonNull final String destination) {
        return (NavigationDestination.MNEMONIC_CATEGORIES.equals(destination))
                || (NavigationDestination.MNEMONICS.equals(destination))
                || (NavigationDestination.MNEMONIC.equals(destination))
                || NavigationDestination.MNEMONIC_VIEWPAGER.equals(destination);
    }

    /**
     * LEARNING_MODULE_ASSET is matched both here and in isFlashcard.
     */
    public static boolean isLearningModule(@NonNull final String destination) {
        return (NavigationDestination.LEARNING_MODULE_CATEGORIES.equals(destination))
                || (NavigationDestination.LEARNING_MODULES.equals(destination))
                || (NavigationDestination.LEARNING_MODULE.equals(destination))
                || (NavigationDestination.LEARNING_MODULE_ASSET.equals(destination));

    }

    /**
     * Delegates to isQuizReview and isUserQuiz, so a value added to either of those becomes a quiz
     * here as well.
     */
    public static boolean isQuiz(@NonNull final String destination) {
        return (NavigationDestination.QUIZ_CATEGORIES.equals(destination))
                || (NavigationDestination.QUIZZES.equals(destination))
                || (NavigationDestination.QUIZ.equals(destination))
                || isQuizReview(destination)
                || isUserQuiz(destination);
    }

    /**
     * CUSTOM_QUIZ_REVIEW is also matched by isUserQuiz, so isQuiz reaches true for it by either
     * path.
     */
    public static boolean isQuizReview(@NonNull final String destination) {
        return (NavigationDestination.QUIZ_REVIEW.equals(destination))
                || (NavigationDestination.CUSTOM_QUIZ_REVIEW.equals(destination));
    }

    /**
     * USER_QUIZ_ITEM_QUESTIONS_STYLE is also claimed by isFlashcard.
     */
    public static boolean isUserQuiz(@NonNull final String destination) {
        return (NavigationDestination.USER_QUIZ_ITEM_QUIZ_STYLE.equals(destination))
                || (NavigationDestination.USER_QUIZ_ITEM_QUESTIONS_STYLE.equals(destination))
                || (NavigationDestination.CUSTOM_QUIZ_REVIEW.equals(destination));
    }

    /**
     * Matches all four monograph values, and each of them also passes isSupported unconditionally.
     */
    public static boolean isMonograph(@NonNull final String destination) {
        return (NavigationDestination.MONOGRAPH_CATEGORIES.equals(destination))
                || (NavigationDestination.MONOGRAPH_CATEGORY.equals(destination))
                || (NavigationDestination.MONOGRAPHS.equals(destination))
                || (NavigationDestination.MONOGRAPH.equals(destination));
    }

    /**
     * Includes WEB_PAGES, which isSupported rejects. WEB_PAGE_OVERLAY is not matched here.
     */
    public static boolean isWebPage(@NonNull final String destination) {
        return (NavigationDestination.WEB_PAGE_CATEGORIES.equals(destination))
                || (NavigationDestination.WEB_PAGES.equals(destination))
                || (NavigationDestination.WEB_PAGE.equals(destination));
    }

    /**
     * Of these three values, only TERM_CATEGORIES passes isSupported.
     */
    public static boolean isTerminology(@NonNull final String destination) {
        return (NavigationDestination.TERM_CATEGORIES.equals(destination) ||
                NavigationDestination.TERMINOLOGY.equals(destination) ||
                NavigationDestination.TERM.equals(destination));
    }

    /**
     * USER_CERTIFICATION also satisfies isFlashcard.
     */
    public static boolean isUserCertification(@NonNull final String destination) {
        return (NavigationDestination.USER_CERTIFICATIONS.equals(destination))
                || (NavigationDestination.USER_CERTIFICATION.equals(destination))
                || (NavigationDestination.USER_CERTIFICATION_REVIEW.equals(destination));
    }

    /**
     * True when either the exam or study check matches, so it covers exactly four values.
     */
    public static boolean isStrategy(@NonNull final String destination) {
        return isExamStrategy(destination) || isStudyStrategy(destination);
    }

    public static boolean isExamStrategy(@NonNull final String destination) {
        return NavigationDestination.EXAM_STRATEGIES.equals(destination)
                || NavigationDestination.EXAM_STRATEGY.equals(destination);
    }

    public static boolean isStudyStrategy(@NonNull final String destination) {
        return NavigationDestination.STUDY_STRATEGIES.equals(destination)
                || NavigationDestination.STUDY_STRATEGY.equals(destination);
    }

    public static boolean isTopic(@NonNull final String destination) {
        return (NavigationDestination.TOPIC_CATEGORIES.equals(destination))
                || (NavigationDestination.TOPICS.equals(destination))
                || (NavigationDestination.TOPIC.equals(destination));
    }

    /**
     * HOME_REFERENCE counts as home as well.
     */
    public static boolean isHome(@NonNull final String destination) {
        return (NavigationDestination.HOME.equals(destination))
                || (NavigationDestination.HOME_REFERENCE.equals(destination));
    }

    public static boolean isDashboard(@NonNull final String destination) {
        return (NavigationDestination.DASHBOARD.equals(destination));
    }

    public static boolean isAttachment(@NonNull final String destination) {
        return (NavigationDestination.ATTACHMENT_CATEGORIES.equals(destination))
                || (NavigationDestination.ATTACHMENTS.equals(destination))
                || (NavigationDestination.ATTACHMENT.equals(destination));
    }

    /**
     * Both upgrade values are excluded from tabs by isNavigationItemSupportedInsideTab and from
     * static content views by isStaticContentViewSupported.
     */
    public static boolean isUpgradeDestination(@NonNull final String destination) {
        return NavigationDestination.UPGRADE.equals(destination)
                || NavigationDestination.UPGRADE_SUBSCRIPTION.equals(destination);
    }

    /**
     * These strings are what the predicates compare against. Changing a value changes which
     * incoming strings match, while code that only uses the constant names is unaffected.
     */
    public static final String HOME = "home";
    public static final String HOME_REFERENCE = "home_reference";
    public static final String DASHBOARD = "dashboard";
    public static final String BOOKMARKS = "bookmarks";
    public static final String EXAM_DATE = "exam_date";
    public static final String GRAD_DATE = "grad_date";
    public static final String GRAD_STATUS = "grad_status";
    public static final String ZENDESK = "zendesk";
    public static final String LOGIN = "login";
    public static final String SHARE = "share";
    public static final String ABOUT = "about";
    public static final String EMAIL = "email";
    public static final String CREATE_NOTE = "create_note";
    public static final String CREATE_BOOKMARK = "create_bookmark";
    public static final String TERM_CATEGORIES = "term_categories";
    public static final String TERM = "term";
    public static final String TERMINOLOGY = "terminology";
    public static final String CERTIFICATION = "certification";
    public static final String CERTIFICATIONS = "certifications";
    public static final String USER_CERTIFICATIONS = "user_certifications";
    public static final String USER_CERTIFICATION = "internal_user_certification";
    public static final String USER_CERTIFICATION_REVIEW = "internal_user_certification_review";
    public static final String TOPIC_CATEGORIES = "topic_categories";
    public static final String TOPIC = "topic";
    public static final String TOPICS = "topics";
    public static final String FLASHCARDS = "flashcards";
    public static final String FLASHCARD = "flashcard";
    public static final String FLASHCARD_CATEGORIES = "flashcard_categories";
    public static final String FLASHCARD_CATEGORY = "flashcard_category";
    public static final String FLASHCARD_QUICKSTART = "flashcard_quickstart";
    public static final String MONOGRAPH_CATEGORY = "monograph_category";
    public static final String MONOGRAPHS = "monographs";
    public static final String MONOGRAPH = "monograph";
    public static final String MONOGRAPH_CATEGORIES = "monograph_categories";
    public static final String ATTACHMENT_CATEGORIES = "attachment_categories";
    public static final String ATTACHMENTS = "attachments";
    public static final String ATTACHMENT = "attachment";
    public static final String INTERACTIVE_CASE_STUDIES = "interactive_case_studies";
    public static final String INTERACTIVE_CASE_STUDY = "interactive_case_study";
    public static final String CUSTOM_QUIZ = "custom_quiz";
    public static final String LEARNING_MODULES = "learning_modules";
    public static final String LEARNING_MODULE_CATEGORIES = "learning_module_categories";
    public static final String LEARNING_MODULE = "learning_module";
    public static final String WEB_PAGE = "web_page";
    public static final String WEB_PAGES = "web_pages";
    public static final String WEB_PAGE_CATEGORIES = "web_page_categories";
    public static final String WEB_PAGE_OVERLAY = "web_page_overlay";
    public static final String MESSAGES = "messages";
    public static final String UPGRADE = "upgrade";
    public static final String UPGRADE_SUBSCRIPTION = "upgrade_subscription";
    public static final String USER_ACCOUNT = "user_account";
    public static final String CROSS_SELLS = "cross_sells";
    public static final String NAVIGATION_GROUP = "navigation_group";
    public static final String LANDING = "internal_landing";
    public static final String PLAYER = "internal_player";
    public static final String EXHIBIT = "internal_exhibit";
    public static final String DECK = "internal_deck";
    public static final String LEARNING_MODULE_ASSET = "internal_learning_module_asset";
    public static final String MNEMONIC_CATEGORIES = "mnemonic_categories";
    public static final String MNEMONICS = "mnemonics";
    public static final String MNEMONIC = "mnemonic";
    public static final String MNEMONIC_VIEWPAGER = "internal_mnemonic_viewpager";
    public static final String ZENDESK_TICKETS = "zendesk_tickets";
    public static final String DISCUSSION_REPLY = "internal_discussion_reply";
    public static final String DISCUSSION = "internal_discussion";
    public static final String USER_QUIZ_BUILDER = "internal_user_quiz_builder";
    public static final String USER_QUIZ_ITEM_QUIZ_STYLE = "internal_user_quiz_item_quiz_style";
    public static final String USER_QUIZ_ITEM_QUESTIONS_STYLE = "internal_user_quiz_item_questions_style";
    public static final String CARNIVAL_MESSAGE = "internal_carnival_message";
    public static final String UNDEFINED = "internal_undefined";
    public static final String ALL_CATEGORIES = "internal_all_categories";
    public static final String PROGRESS = "progress";
    public static final String QUIZZES = "quizzes";
    public static final String QUIZ_CATEGORIES = "quiz_categories";
    public static final String QUIZ = "quiz";
    public static final String QUIZ_REVIEW = "internal_quiz_review";
    public static final String CUSTOM_QUIZ_REVIEW = "internal_custom_quiz_review";
    public static final String EXAM_STRATEGY = "exam_strategy";
    public static final String EXAM_STRATEGIES = "exam_strategies";
    public static final String STUDY_STRATEGY = "study_strategy";
    public static final String STUDY_STRATEGIES = "study_strategies";
    public static final String PURCHASE_ORDER = "purchase_order";
    public static final String HUMANKIT = "internal_humankit";
    public static final String SEARCH = "search";
    public static final String QUESTIONNAIRE = "questionnaire";
    public static final String FDB = "fdb";
    public static final String LEARN_MORE = "internal_learn_more";
    public static final String TRANSITIONS_MESSAGE = "internal_transitions_message";

    /**
     * Holds the scheme, host and path of one URL as separate parts; the path starts and ends with
     * "/". KEY is a separate string constant.
     */
    public static final class Deeplink {
        public static final String scheme = "https";
        public static final String host = "app.example";
        public static final String path = "/deeplinks/";
        public static final String KEY = "deeplink";
    }
}
