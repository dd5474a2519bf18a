/*
 * Builds the content URIs that name the tables and queries of the app's database provider. Every
 * URI starts from BASE_CONTENT_URI. Fixed paths are added by uri(), which keeps slashes as
 * separators. Row and query URIs are added by build(), which appends each argument as one encoded
 * segment. Each nested class groups one table's CONTENT_URI with its builders, so callers pass ids
 * and search text as strings and never assemble paths by hand.
 */
package com.qualadex.android.provider;

import android.net.Uri;

import com.qualadex.android.model.QuestionsAnsweredCountState;

import java.util.Calendar;

/**
 * The URIs of {@link DatabaseProvider}. Each CONTENT_URI ends with its table name (also the legacy
 * sync_history asset_uri value); the other URIs select rows or joins described in DatabaseProvider.
 */
public final class DatabaseContract {

    /**
     * The authority carried by every URI here. A ContentResolver sends these URIs to the provider
     * registered under this authority, so the two must be equal.
     */
    public static final String CONTENT_AUTHORITY = "com.gwhizmobile.barrons_nclexrn.provider.DatabaseProvider";
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    /**
     * withAppendedPath treats the path as already encoded. A fixed path with a slash, such as
     * app_dashboards/dashboard_widgets, therefore becomes two segments, app_dashboards and
     * dashboard_widgets.
     */
    private static Uri uri(String path) {
        return Uri.withAppendedPath(BASE_CONTENT_URI, path);
    }

    /**
     * Each segment goes through appendPath, which encodes it, so an argument always becomes
     * exactly one segment. A search text "a/b c" is stored as a%2Fb%20c, and getLastPathSegment
     * returns "a/b c" again. Segments follow the argument order, e.g. build on the flashcards URI
     * with "7" and "answers" gives flashcards/7/answers.
     */
    private static Uri build(Uri uri, String... segments) {
        Uri.Builder builder = uri.buildUpon();
        for (String segment : segments) {
            builder.appendPath(segment);
        }
        return builder.build();
    }

    public static final class Annotations {
        public static final Uri CONTENT_URI = uri("annotations");

        /**
         * Gives annotations/<id>, the one-segment row form that the other build...Uri(id) methods
         * of this class also use.
         */
        public static Uri buildAnnotationUri(String id) {
            return build(CONTENT_URI, id);
        }
    }

    public static final class Answers {
        public static final Uri CONTENT_URI = uri("answers");
    }

    public static final class App {
        public static final Uri CONTENT_URI = uri("app");
    }

    public static final class AppDashboards {
        public static final Uri CONTENT_URI = uri("app_dashboards");
        /**
         * A fixed second segment, not an id. It shares the app_dashboards prefix with the builder
         * below, which puts the dashboard id second and dashboard_widgets third.
         */
        public static final Uri CONTENT_URI_ALL_DASHBOARD_WIDGETS = uri("app_dashboards/dashboard_widgets");

        public static Uri buildAppDashboardDashboardWidgetsUri(String appDashboardId) {
            // e.g. dashboard id "3" gives app_dashboards/3/dashboard_widgets.
            return build(CONTENT_URI, appDashboardId, "dashboard_widgets");
        }
    }

    public static final class AppDashboardsDashboardWidgets {
        public static final Uri CONTENT_URI = uri("app_dashboards_dashboard_widgets");
    }

    public static final class AssetAssociationStates {
        public static final Uri CONTENT_URI = uri("asset_association_states");
        /**
         * Each CONTENT_URI_RESET is its table's URI plus the fixed segment reset, a URI of its own
         * rather than a row id.
         */
        public static final Uri CONTENT_URI_RESET = uri("asset_association_states/reset");
    }

    public static final class AssetAssociations {
        public static final Uri CONTENT_URI = uri("asset_associations");

        public static Uri buildTypeExhibitGroupingUri(String flashcardId) {
            // Every builder in this class puts a fixed kind segment before the id, giving
            // asset_associations/<kind>/<id>; e.g. buildTypeGroupingTopicUri("8") gives
            // asset_associations/grouping_topics/8. The kind strings are shorter than the method
            // names and are the only part that tells these URIs apart.
            return build(CONTENT_URI, "exhibit_grouping", flashcardId);
        }

        public static Uri buildTypeFlashcardContextQuestionIdAttachmentsUri(String flashcardId) {
            return build(CONTENT_URI, "question_attachments", flashcardId);
        }

        public static Uri buildTypeFlashcardContextQuestionIdFlashcardsUri(String flashcardId) {
            return build(CONTENT_URI, "question_flashcards", flashcardId);
        }

        public static Uri buildTypeFlashcardContextQuestionIdTopicsUri(String flashcardId) {
            return build(CONTENT_URI, "question_topics", flashcardId);
        }

        public static Uri buildTypeFlashcardContextRationaleIdAttachmentsUri(String flashcardId) {
            return build(CONTENT_URI, "rationale_attachments", flashcardId);
        }

        public static Uri buildTypeFlashcardContextRationaleIdFlashcardsUri(String flashcardId) {
            return build(CONTENT_URI, "rationale_flashcards", flashcardId);
        }

        public static Uri buildTypeFlashcardContextRationaleIdTopicsUri(String flashcardId) {
            return build(CONTENT_URI, "rationale_topics", flashcardId);
        }

        public static Uri buildTypeGroupingAssetAssociationUri(String groupingId) {
            return build(CONTENT_URI, "grouping", groupingId);
        }

        public static Uri buildTypeGroupingTopicUri(String groupingId) {
            return build(CONTENT_URI, "grouping_topics", groupingId);
        }

        public static Uri buildTypeModuleSectionAssetAssociationUri(String moduleSectionId) {
            return build(CONTENT_URI, "module_section", moduleSectionId);
        }

        public static Uri buildTypeTopicAssetTrayUri(String topicId) {
            return build(CONTENT_URI, "topic_asset_tray", topicId);
        }

        public static Uri buildTypeTopicContextContentIdAttachmentsUri(String topicId) {
            return build(CONTENT_URI, "topic_attachments", topicId);
        }

        public static Uri buildTypeTopicContextContentIdFlashcardsUri(String topicId) {
            return build(CONTENT_URI, "topic_flashcards", topicId);
        }

        public static Uri buildTypeTopicContextContentIdTopicsUri(String topicId) {
            return build(CONTENT_URI, "topic_topics", topicId);
        }

        public static Uri buildTypeTopicPrimaryActionUri(String topicId) {
            return build(CONTENT_URI, "topic_primary_action", topicId);
        }
    }

    public static final class AttachmentStates {
        public static final Uri CONTENT_URI = uri("attachment_states");
        public static final Uri CONTENT_URI_RESET = uri("attachment_states/reset");
    }

    public static final class Attachments {
        public static final Uri CONTENT_URI = uri("attachments");

        public static Uri buildAttachmentUri(String id) {
            return build(CONTENT_URI, id);
        }
    }

    /**
     * FTS URIs take the search text as last segment; "%" matches everything.
     */
    public static final class AttachmentsFts {
        public static final Uri CONTENT_URI = uri("attachments_fts");

        public static Uri buildAttachmentFts(String query) {
            // The query is appended encoded, so spaces and slashes in the user's text stay inside
            // the one last segment.
            return build(CONTENT_URI, query);
        }
    }

    public static final class Bookmarks {
        public static final Uri CONTENT_URI = uri("bookmarks");
        public static final Uri CONTENT_URI_RESET = uri("bookmarks/reset");

        /**
         * The bookmarkable type is the second segment and the text the third, e.g.
         * bookmarks/monographs/<query>.
         */
        public static Uri buildBookmarkableTypeMonograph(String query) {
            return build(CONTENT_URI, "monographs", query);
        }

        public static Uri buildBookmarkableTypeTopic(String query) {
            return build(CONTENT_URI, "topics", query);
        }
    }

    public static final class Cards {
        public static final Uri CONTENT_URI = uri("cards");
    }

    public static final class Cases {
        public static final Uri CONTENT_URI = uri("cases");

        public static Uri buildCaseUri(String id) {
            return build(CONTENT_URI, id);
        }

        public static Uri buildImagesDirUri(String caseId) {
            // Puts the case id before images, e.g. cases/5/images.
            return build(CONTENT_URI, caseId, "images");
        }
    }

    public static final class CasesImages {
        public static final Uri CONTENT_URI = uri("cases_images");
    }

    public static final class Categories {
        public static final Uri CONTENT_URI = uri("categories");
        /**
         * subcategories and resume are fixed second segments, in the same position where
         * buildCategoryUri puts a category id.
         */
        public static final Uri CATEGORIES_SUBCATEGORIES = uri("categories/subcategories");
        public static final Uri RESUME = uri("categories/resume");

        public static Uri buildCategoryUri(String id) {
            // e.g. id "4" gives categories/4.
            return build(CONTENT_URI, id);
        }

        /**
         * The subcategories of the category at every depth, without the category itself.
         */
        public static Uri buildCategoryStatsUri(String id) {
            return build(CONTENT_URI, id, "stats");
        }

        /**
         * The flashcards of the category and of its subcategories at every depth.
         */
        public static Uri buildCategoryRecursiveFlashcardsUri(String id) {
            return build(CONTENT_URI, id, "recursive_flashcards");
        }

        /**
         * The ids of the categories of the type and of their subcategories that hold assets.
         */
        public static Uri buildCategoryTypeRecursiveAssetsUri(String categoryTypeId) {
            // Adds three segments after categories: the fixed type, the category type id, then
            // recursive_assets. buildQuizzesUri has the same shape, ending in quizzes.
            return build(CONTENT_URI, "type", categoryTypeId, "recursive_assets");
        }

        public static Uri buildQuizzesUri(String categoryTypeId) {
            return build(CONTENT_URI, "type", categoryTypeId, "quizzes");
        }

        public static Uri buildMnemonicsDirUri(String id) {
            return build(CONTENT_URI, id, "mnemonics");
        }

        public static Uri buildWebPagesDirUri(String id) {
            return build(CONTENT_URI, id, "web_pages");
        }

        public static Uri buildFlashcardsDirSavedStatusUri(String id) {
            // Takes no status id and gives categories/<id>/flashcards_saved.
            return build(CONTENT_URI, id, "flashcards_saved");
        }

        public static Uri buildFlashcardsDirStateUri(String id, String flashcardStatusId) {
            // The status id comes last, e.g. categories/4/flashcards_status/2.
            return build(CONTENT_URI, id, "flashcards_status", flashcardStatusId);
        }

        /**
         * Like buildFlashcardsDirStateUri, plus the flashcards that have no state yet.
         */
        public static Uri buildFlashcardsDirStateUnansweredUri(String id, String flashcardStatusId) {
            // flashcards_status_unanswered is a different fixed segment from flashcards_status, so
            // the two builders give distinct URIs from the same arguments.
            return build(CONTENT_URI, id, "flashcards_status_unanswered", flashcardStatusId);
        }

        public static Uri buildFlashcardsDirCorrectUri(String id, boolean correct) {
            // The boolean becomes the segment "1" or "0", e.g. correct false gives
            // categories/4/flashcards_correct/0.
            return build(CONTENT_URI, id, "flashcards_correct", correct ? "1" : "0");
        }
    }

    public static final class CategoriesFts {
        public static final Uri CONTENT_URI = uri("categories_fts");

        public static Uri buildCategoriesFts(String query) {
            return build(CONTENT_URI, query);
        }
    }

    public static final class CategoriesMnemonics {
        public static final Uri CONTENT_URI = uri("categories_mnemonics");
    }

    public static final class CategoriesWebPages {
        public static final Uri CONTENT_URI = uri("categories_web_pages");
    }

    public static final class CategoryStates {
        public static final Uri CONTENT_URI = uri("category_states");
        public static final Uri CONTENT_URI_RESET = uri("category_states/reset");

        public static Uri buildCategoryStateCategoryIdUri(String categoryId) {
            // The fixed category segment comes before the id:
            // category_states/category/<categoryId>.
            return build(CONTENT_URI, "category", categoryId);
        }
    }

    public static final class CategoryStatuses {
        public static final Uri CONTENT_URI = uri("category_statuses");
    }

    public static final class CategoryTypes {
        public static final Uri CONTENT_URI = uri("category_types");
        public static final Uri CONTENT_NAVIGATION_DESTINATION_URI = uri("category_types/navigation_items");

        public static Uri buildCategoryTypeUri(String id) {
            return build(CONTENT_URI, id);
        }
    }

    public static final class CertificationFlashcards {
        /**
         * The path is ase_flashcards rather than the class name. The builder adds the user
         * certification id and then the category id, e.g. ase_flashcards/2/9.
         */
        public static final Uri CONTENT_URI = uri("ase_flashcards");

        public static Uri buildCertificationFlashcardDirUri(String userCertificationId, String categoryId) {
            return build(CONTENT_URI, userCertificationId, categoryId);
        }
    }

    public static final class Certifications {
        public static final Uri CONTENT_URI = uri("certifications");
        /**
         * available is a fixed segment in the position where buildCertificationUri puts an id.
         */
        public static final Uri CONTENT_URI_AVAILABLE = uri("certifications/available");

        public static Uri buildCertificationUri(String id) {
            return build(CONTENT_URI, id);
        }
    }

    public static final class Classifications {
        public static final Uri CONTENT_URI = uri("classifications");
    }

    public static final class CrossSells {
        public static final Uri CONTENT_URI = uri("cross_sells");
    }

    public static final class DashboardWidgets {
        public static final Uri CONTENT_URI = uri("dashboard_widgets");
    }

    public static final class DashboardWidgetsDecks {
        public static final Uri CONTENT_URI = uri("dashboard_widgets_decks");

        public static Uri buildDashboardWidgetsDeckDecksUri(String dashboardWidgetId) {
            // e.g. dashboard widget "6" gives dashboard_widgets_decks/6/decks.
            return build(CONTENT_URI, dashboardWidgetId, "decks");
        }
    }

    public static final class Decks {
        public static final Uri CONTENT_URI = uri("decks");

        public static Uri buildDeckUri(String id) {
            return build(CONTENT_URI, id);
        }
    }

    public static final class ExamStrategies {
        public static final Uri CONTENT_URI = uri("exam_strategies");

        public static Uri buildExamStrategyUri(String id) {
            return build(CONTENT_URI, id);
        }
    }

    public static final class Exhibits {
        public static final Uri CONTENT_URI = uri("exhibits");

        public static Uri buildExhibitItemUri(String exhibitItemId) {
            // The fixed item segment comes first. exhibits/item/<id> therefore names an exhibit
            // item, while exhibits/<id> from the builder below names an exhibit.
            return build(CONTENT_URI, "item", exhibitItemId);
        }

        public static Uri buildExhibitUri(String exhibitId) {
            return build(CONTENT_URI, exhibitId);
        }
    }

    public static final class FlashcardStates {
        public static final Uri CONTENT_URI = uri("flashcard_states");
        public static final Uri CONTENT_URI_RESET = uri("flashcard_states/reset");

        public static Uri buildFlashcardStateUri(String flashcardId, String categoryId) {
            // Flashcard id first, then category id, e.g. flashcard_states/12/3; swapping the
            // arguments gives a different URI.
            return build(CONTENT_URI, flashcardId, categoryId);
        }

        /**
         * The row id of a URI returned by an insert.
         */
        public static String getFlashcardStateId(Uri uri) {
            // getLastPathSegment decodes the segment, so the id comes back as plain text, or null
            // for a URI with no path.
            return uri.getLastPathSegment();
        }
    }

    public static final class FlashcardStatesAnswers {
        public static final Uri CONTENT_URI = uri("flashcard_states_answers");

        public static Uri buildFlashcardStateDirUri(String flashcardStateId) {
            // e.g. state id "40" gives flashcard_states_answers/40.
            return build(CONTENT_URI, flashcardStateId);
        }
    }

    public static final class FlashcardStatuses {
        public static final Uri CONTENT_URI = uri("flashcard_statuses");
    }

    public static final class Flashcards {
        public static final Uri CONTENT_URI = uri("flashcards");

        public static Uri buildAnswersDirUri(String id) {
            return build(CONTENT_URI, id, "answers");
        }

        public static Uri buildAttachmentsDirUri(String id) {
            return build(CONTENT_URI, id, "attachments");
        }

        public static Uri buildImagesDirUri(String id) {
            return build(CONTENT_URI, id, "images");
        }

        public static Uri buildMnemonicsDirUri(String id) {
            return build(CONTENT_URI, id, "mnemonics");
        }

        public static Uri buildFlashcardsMnemonicId(String mnemonicId) {
            // The fixed mnemonic segment comes before the id, unlike buildMnemonicsDirUri, where
            // the flashcard id comes first and mnemonics after: flashcards/mnemonic/5 against
            // flashcards/5/mnemonics.
            return build(CONTENT_URI, "mnemonic", mnemonicId);
        }

        public static Uri buildUserQuizzesFlashcardUri(String id) {
            // Same shape: the fixed user_quizzes segment, then the id.
            return build(CONTENT_URI, "user_quizzes", id);
        }
    }

    public static final class FlashcardsAttachments {
        public static final Uri CONTENT_URI = uri("flashcards_attachments");
    }

    public static final class FlashcardsImages {
        public static final Uri CONTENT_URI = uri("flashcards_images");
    }

    public static final class FlashcardsMnemonics {
        public static final Uri CONTENT_URI = uri("flashcards_mnemonics");
    }

    public static final class FlashcardsFts {
        public static final Uri CONTENT_URI = uri("flashcards_fts");

        public static Uri buildFlashcardFts(String query) {
            return build(CONTENT_URI, query);
        }
    }

    public static final class Groupings {
        public static final Uri CONTENT_URI = uri("groupings");

        public static Uri buildGroupingUri(String id) {
            return build(CONTENT_URI, id);
        }
    }

    public static final class Highlights {
        public static final Uri CONTENT_URI = uri("highlights");
    }

    public static final class Hotspots {
        public static final Uri CONTENT_URI = uri("hotspots");
    }

    public static final class Images {
        public static final Uri CONTENT_URI = uri("images");

        public static Uri buildImageUri(String id) {
            return build(CONTENT_URI, id);
        }
    }

    public static final class LearningModules {
        public static final Uri CONTENT_URI = uri("learning_modules");

        public static Uri buildLearningModuleUri(String id) {
            return build(CONTENT_URI, id);
        }
    }

    public static final class MathmlImages {
        public static final Uri CONTENT_URI = uri("mathml_images");

        public static Uri buildMathmlImageUri(String name) {
            // Takes a name, not a numeric id, as the last segment; it is encoded like any other
            // argument.
            return build(CONTENT_URI, name);
        }
    }

    public static final class MnemonicSubtopics {
        public static final Uri CONTENT_URI = uri("mnemonic_subtopics");

        public static Uri buildMnemonicUri(String mnemonicId) {
            // The mnemonic id follows the table name directly, e.g. mnemonic_subtopics/5.
            return build(CONTENT_URI, mnemonicId);
        }
    }

    public static final class Mnemonics {
        public static final Uri CONTENT_URI = uri("mnemonics");

        public static Uri buildMnemonicUri(String id) {
            return build(CONTENT_URI, id);
        }

        public static Uri buildImagesDirUri(String id) {
            return build(CONTENT_URI, id, "images");
        }
    }

    public static final class MnemonicsImages {
        public static final Uri CONTENT_URI = uri("mnemonics_images");
    }

    public static final class MnemonicsFts {
        public static final Uri CONTENT_URI = uri("mnemonics_fts");

        public static Uri buildMnemonicFts(String query) {
            return build(CONTENT_URI, query);
        }
    }

    public static final class ModuleSections {
        public static final Uri CONTENT_URI = uri("module_sections");
    }

    public static final class MonographDrugNames {
        public static final Uri CONTENT_URI = uri("monograph_drug_names");
    }

    /**
     * A null text matches every name.
     */
    public static final class MonographDrugNamesFts {
        public static final Uri CONTENT_URI = uri("monograph_drug_names_fts");

        public static Uri buildMonographDrugNamesFts(String query) {
            // Without a text the base URI is returned with no extra segment, so build is only
            // called with a non-null text.
            return query == null ? CONTENT_URI : build(CONTENT_URI, query);
        }
    }

    public static final class Monographs {
        public static final Uri CONTENT_URI = uri("monographs");

        public static Uri buildMonographUri(String id) {
            return build(CONTENT_URI, id);
        }
    }

    public static final class MonographsCategories {
        public static final Uri CONTENT_URI = uri("monographs_categories");
    }

    public static final class MonographsFts {
        public static final Uri CONTENT_URI = uri("monographs_fts");

        public static Uri buildMonographsFts(String query) {
            return build(CONTENT_URI, query);
        }
    }

    public static final class NavigationGroups {
        public static final Uri CONTENT_URI = uri("navigation_groups");

        public static Uri buildNavigationGroupUri(String id) {
            return build(CONTENT_URI, id);
        }
    }

    public static final class NavigationIcons {
        public static final Uri CONTENT_URI = uri("navigation_icons");

        public static Uri buildNavigationIconUri(String id) {
            return build(CONTENT_URI, id);
        }
    }

    public static final class NavigationItems {
        public static final Uri CONTENT_URI = uri("navigation_items");

        public static Uri buildNavigationItemUri(String id) {
            return build(CONTENT_URI, id);
        }
    }

    public static final class Notes {
        public static final Uri CONTENT_URI = uri("notes");
        public static final Uri CONTENT_URI_RESET = uri("notes/reset");
    }

    public static final class ProductAssociations {
        public static final Uri CONTENT_URI = uri("product_associations");
        /**
         * The TYPE URIs are fixed second segments. The builders below extend them with category or
         * category_type and an id, e.g. buildTopicsCategoryTypeIdUri("2") gives
         * product_associations/topics/category_type/2.
         */
        public static final Uri CONTENT_URI_TYPE_ATTACHMENTS = uri("product_associations/attachments");
        public static final Uri CONTENT_URI_TYPE_FLASHCARDS = uri("product_associations/flashcards");
        public static final Uri CONTENT_URI_TYPE_TOPICS = uri("product_associations/topics");
        public static final Uri CONTENT_URI_TYPE_LEARNING_MODULES_STATES = uri("product_associations/learning_modules");

        public static Uri buildAttachmentIdUri(String attachmentId) {
            return build(CONTENT_URI, "attachment", attachmentId);
        }

        public static Uri buildFlashcardIdUri(String flashcardId) {
            return build(CONTENT_URI, "flashcard", flashcardId);
        }

        public static Uri buildTopicIdUri(String topicId) {
            return build(CONTENT_URI, "topic", topicId);
        }

        public static Uri buildFlashcardIdCategoryIdUri(String flashcardId, String categoryId) {
            // One segment longer than buildFlashcardIdUri:
            // product_associations/flashcard/<flashcardId>/<categoryId>.
            return build(CONTENT_URI, "flashcard", flashcardId, categoryId);
        }

        public static Uri buildCategoriesFlashcardIdUri(String flashcardId) {
            // Here the fixed segment is categories and the id is a flashcard id:
            // product_associations/categories/<flashcardId>.
            return build(CONTENT_URI, "categories", flashcardId);
        }

        public static Uri buildAttachmentsCategoryIdUri(String categoryId) {
            return build(CONTENT_URI_TYPE_ATTACHMENTS, "category", categoryId);
        }

        public static Uri buildAttachmentsCategoryTypeIdUri(String categoryTypeId) {
            return build(CONTENT_URI_TYPE_ATTACHMENTS, "category_type", categoryTypeId);
        }

        public static Uri buildFlashcardsCategoryIdUri(String categoryId) {
            return build(CONTENT_URI_TYPE_FLASHCARDS, "category", categoryId);
        }

        public static Uri buildTopicsCategoryIdUri(String categoryId) {
            return build(CONTENT_URI_TYPE_TOPICS, "category", categoryId);
        }

        public static Uri buildTopicsCategoryTypeIdUri(String categoryTypeId) {
            return build(CONTENT_URI_TYPE_TOPICS, "category_type", categoryTypeId);
        }

        public static Uri buildLearningModulesCategoryTypeIdUri(String categoryTypeId) {
            return build(CONTENT_URI_TYPE_LEARNING_MODULES_STATES, "category_type", categoryTypeId);
        }

        public static Uri buildInteractiveCaseStudiesCategoryTypeIdUri(String categoryTypeId) {
            // Built on CONTENT_URI rather than on a TYPE URI, giving
            // product_associations/interactive_case_studies/<categoryTypeId>.
            return build(CONTENT_URI, "interactive_case_studies", categoryTypeId);
        }
    }

    public static final class ProductVarTypes {
        public static final Uri CONTENT_URI = uri("product_var_types");

        public static Uri buildProductVarDirUri(String key) {
            // The key sits between the two fixed names, e.g. product_var_types/<key>/product_vars.
            return build(CONTENT_URI, key, "product_vars");
        }
    }

    public static final class ProductVars {
        public static final Uri CONTENT_URI = uri("product_vars");
    }

    public static final class PurchaseOrderTypes {
        public static final Uri CONTENT_URI = uri("purchase_order_types");
    }

    /**
     * The OWNED URIs read the purchase orders of the user's receipts that have not expired
     * (INCLUDE_EXPIRED: all receipts; EXCLUDE_TRIAL: no trial receipts).
     */
    public static final class PurchaseOrders {
        public static final Uri CONTENT_URI = uri("purchase_orders");
        /**
         * All OWNED URIs share the purchase_orders/owned prefix; each variant adds a fixed third
         * segment such as include_expired or topics.
         */
        public static final Uri PURCHASE_ORDERS_OWNED = uri("purchase_orders/owned");
        public static final Uri PURCHASE_ORDERS_OWNED_INCLUDE_EXPIRED = uri("purchase_orders/owned/include_expired");
        public static final Uri PURCHASE_ORDERS_OWNED_EXCLUDE_TRIAL = uri("purchase_orders/owned/exclude_trial");
        public static final Uri PURCHASE_ORDERS_OWNED_ATTACHMENTS_IDS = uri("purchase_orders/owned/attachments");
        public static final Uri PURCHASE_ORDERS_OWNED_CATEGORY_IDS = uri("purchase_orders/owned/categories");
        public static final Uri PURCHASE_ORDERS_OWNED_FEATURES = uri("purchase_orders/owned/features");
        public static final Uri PURCHASE_ORDERS_OWNED_FLASHCARD_IDS = uri("purchase_orders/owned/flashcards");
        public static final Uri PURCHASE_ORDERS_OWNED_LEARNING_MODULE_IDS = uri("purchase_orders/owned/learning_modules");
        public static final Uri PURCHASE_ORDERS_OWNED_MNEMONIC_IDS = uri("purchase_orders/owned/mnemonics");
        public static final Uri PURCHASE_ORDERS_OWNED_MONOGRAPH_IDS = uri("purchase_orders/owned/monographs");
        public static final Uri PURCHASE_ORDERS_OWNED_NAVIGATION_ITEM_IDS = uri("purchase_orders/owned/navigation_items");
        public static final Uri PURCHASE_ORDERS_OWNED_TOPIC_IDS = uri("purchase_orders/owned/topics");

        public static Uri buildPurchaseOrderUri(String id) {
            // Puts an id where the OWNED URIs have owned. The Dir builders below add attachments,
            // categories or navigation_items after that id.
            return build(CONTENT_URI, id);
        }

        public static Uri buildAttachmentsDirUri(String id) {
            return build(CONTENT_URI, id, "attachments");
        }

        public static Uri buildCategoriesDirUri(String id) {
            return build(CONTENT_URI, id, "categories");
        }

        public static Uri buildNavigationItemsDirUri(String id) {
            return build(CONTENT_URI, id, "navigation_items");
        }
    }

    public static final class PurchaseOrdersAttachments {
        public static final Uri CONTENT_URI = uri("purchase_orders_attachments");
    }

    public static final class PurchaseOrdersCategories {
        public static final Uri CONTENT_URI = uri("purchase_orders_categories");
    }

    public static final class PurchaseOrdersFeatures {
        public static final Uri CONTENT_URI = uri("purchase_orders_features");
    }

    public static final class PurchaseOrdersLearningModules {
        public static final Uri CONTENT_URI = uri("purchase_orders_learning_modules");
    }

    public static final class PurchaseOrdersNavigationItems {
        public static final Uri CONTENT_URI = uri("purchase_orders_navigation_items");
    }

    public static final class PurchaseReceipts {
        public static final Uri CONTENT_URI = uri("purchase_receipts");
    }

    public static final class QuestionsAnsweredCountStates {
        public static final Uri CONTENT_URI = uri("questions_answered_count_states");

        /**
         * An insert on this URI adds one to the count of the calendar's date.
         */
        public static Uri buildIncrementDateCountUri(Calendar calendar) {
            // The date comes from QuestionsAnsweredCountState.getFormattedDate and is appended as
            // one segment after the fixed increment segment, giving
            // questions_answered_count_states/increment/<date>.
            return build(CONTENT_URI, "increment", QuestionsAnsweredCountState.getFormattedDate(calendar));
        }
    }

    public static final class StudyStrategies {
        public static final Uri CONTENT_URI = uri("study_strategies");

        public static Uri buildStudyStrategyUri(String id) {
            return build(CONTENT_URI, id);
        }
    }

    public static final class SyncHistory {
        public static final Uri CONTENT_URI = uri("sync_history");
    }

    public static final class SyncUserHistory {
        public static final Uri CONTENT_URI = uri("sync_user_history");

        public static Uri buildSyncUserHistoryAssetUri(String assetUri) {
            // The asset URI string is appended as one encoded segment, e.g. the table name
            // flashcard_states gives sync_user_history/flashcard_states. A string containing
            // slashes is encoded into that one segment rather than adding segments.
            return build(CONTENT_URI, assetUri);
        }
    }

    public static final class Themes {
        public static final Uri CONTENT_URI = uri("themes");

        public static Uri buildThemeUri(String id) {
            return build(CONTENT_URI, id);
        }
    }

    public static final class TopicStates {
        public static final Uri CONTENT_URI = uri("topic_states");
        public static final Uri CONTENT_URI_RESET = uri("topic_states/reset");
    }

    public static final class Topics {
        public static final Uri CONTENT_URI = uri("topics");

        public static Uri buildTopicUri(String id) {
            return build(CONTENT_URI, id);
        }

        /**
         * The topic of the tree under the root topic that the user viewed last.
         */
        public static Uri buildLastViewedTopicUri(String rootTopicId) {
            // The root topic id comes first and the fixed last_viewed after it, e.g.
            // topics/1/last_viewed.
            return build(CONTENT_URI, rootTopicId, "last_viewed");
        }
    }

    public static final class TopicsFts {
        public static final Uri CONTENT_URI = uri("topics_fts");

        public static Uri buildTopicsFts(String query) {
            return build(CONTENT_URI, query);
        }
    }

    public static final class User {
        public static final Uri CONTENT_URI = uri("user");

        public static Uri buildUserIdUri(String id) {
            // e.g. id "2" gives user/2.
            return build(CONTENT_URI, id);
        }
    }

    public static final class UserCertifications {
        public static final Uri CONTENT_URI = uri("user_certifications");

        public static Uri buildUserCertificationUri(String id) {
            return build(CONTENT_URI, id);
        }
    }

    public static final class UserProfileConfigurations {
        /**
         * The path is singular, user_profile_configuration, the same table name that prefixes the
         * columns of UserProfileConfigurationAsset.PROJECTION.
         */
        public static final Uri CONTENT_URI = uri("user_profile_configuration");

        public static Uri buildUserProfileConfigurationColumnNameUri(String columnName) {
            // The last segment is a column name rather than a row id, e.g.
            // user_profile_configuration/<columnName>.
            return build(CONTENT_URI, columnName);
        }

        /**
         * The row id at the end of a changed UserProfileStateEntries URI.
         */
        public static String getUserProfileConfigurationId(Uri uri) {
            return uri.getLastPathSegment();
        }
    }

    public static final class UserProfileStateEntries {
        public static final Uri CONTENT_URI = uri("user_profile_states");

        public static Uri buildUserProfileStateEntryUri(String id) {
            return build(CONTENT_URI, id);
        }
    }

    public static final class UserQuiz {
        public static final Uri CONTENT_URI = uri("user_quizzes");
        /**
         * deleted, unsynced and category_states are fixed second segments, in the position where
         * buildUserQuizUri puts an id.
         */
        public static final Uri CONTENT_URI_DELETED = uri("user_quizzes/deleted");
        public static final Uri CONTENT_URI_UNSYNCED = uri("user_quizzes/unsynced");
        public static final Uri CONTENT_URI_JOIN_CATEGORY_STATE_URI = uri("user_quizzes/category_states");

        public static Uri buildUserQuizUri(String id) {
            return build(CONTENT_URI, id);
        }

        public static Uri buildFlashcardsDirUri(String id) {
            // e.g. quiz "3" gives user_quizzes/3/flashcards.
            return build(CONTENT_URI, id, "flashcards");
        }
    }

    public static final class UserQuizzesFlashcards {
        public static final Uri CONTENT_URI = uri("user_quizzes_flashcards");
    }

    public static final class UserStates {
        public static final Uri CONTENT_URI = uri("user_states");
        public static final Uri CONTENT_URI_RESET = uri("user_states/reset");
    }

    public static final class WebPages {
        public static final Uri CONTENT_URI = uri("web_pages");

        public static Uri buildWebPageUri(String id) {
            return build(CONTENT_URI, id);
        }
    }
}
