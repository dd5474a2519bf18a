/*
 * Serves every content URI by resolving it to a route: routes are tried in the order the static
 * block registers them, and the first whose pattern fits the path segments wins. A Match turns
 * that route into a table for writes, a FROM clause for reads, a list of WHERE conditions and an
 * ordered list of bound values, which query, update and delete then join with the caller's own
 * selection. Per-user tables always get a user_id filter, and inserts into them fill user_id. The
 * provider keeps one shared state: the set of stale search indexes. Writes add to it, and the next
 * search that uses an index rebuilds it. Change notifications ask for a network sync unless the
 * URI marks the write as coming from the sync adapter.
 */
package com.qualadex.android.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import com.qualadex.android.Debug;
import com.qualadex.android.provider.DatabaseHelper.Tables;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * ContentProvider over {@link DatabaseHelper} for the {@link DatabaseContract} URIs. Each URI
 * matches a route: the table it writes, the FROM clause it reads, a WHERE for reads (and for
 * writes when it reads the table alone or names only that table's columns), the columns and
 * order used when the caller gives none,
 * and for search URIs the FTS index matched with the last path segment ("%" = everything).
 * Values of the ?s in the FROM clause and the WHERE, in order: u the override or active user,
 * n the current time in ms, a digit the path segment at that index. Reads and writes of per-user
 * tables keep to the user's rows, and inserts there fill user_id.
 */
public class DatabaseProvider extends ContentProvider {

    /**
     * Tables whose rows belong to one user: Match appends "<table>.user_id=?" for these, insert
     * fills user_id when missing, and the delete of the root URI leaves them untouched.
     */
    private static final Set<String> USER_TABLES = new HashSet<>(Arrays.asList("asset_association_states",
            "attachment_states", "bookmarks", "category_states", "flashcard_states", "highlights", "notes",
            "purchase_receipts", "questions_answered_count_states", "sync_user_history", "topic_states",
            "user_certifications", "user_profile_states", "user_quizzes", "user_states"));
    /**
     * Tables that have a search index named "<table>_fts"; markFtsStale ignores any table not
     * listed here, so a new indexed table must be added or its index is never rebuilt after
     * writes.
     */
    private static final List<String> FTS_TABLES = Arrays.asList("attachments", "categories", "flashcards",
            "mnemonics", "monograph_drug_names", "monographs", "topics");
    /**
     * insert compares the matched route's path with this exact string to decide whether to compute
     * the next daily count.
     */
    private static final String INCREMENT = "questions_answered_count_states/increment/*";
    /**
     * FROM clauses shared by several routes; like every FROM passed to from(String), each ? in
     * them is bound to the user id.
     */
    private static final String FLASHCARDS_WITH_STATES =
            Tables.PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_JOIN_CATEGORIES_JOIN_FLASHCARDS_JOIN_FLASHCARD_STATE_X_JOIN_CATEGORY_STATE_X_JOIN_BOOKMARKS_X_X;
    private static final String TOPICS_WITH_STATES = Tables.PRODUCT_ASSOCIATIONS_TYPE_TOPIC_JOIN_CATEGORIES_JOIN_TOPICS_JOIN_TOPIC_STATES_USER_ID_X;
    private static final String ATTACHMENTS_WITH_STATES =
            Tables.PRODUCT_ASSOCIATIONS_TYPE_ATTACHMENT_JOIN_CATEGORIES_JOIN_ATTACHMENTS_JOIN_ATTACHMENT_STATES_USER_ID_X;
    private static final String LEARNING_MODULES_WITH_STATES =
            Tables.PRODUCT_ASSOCIATIONS_TYPE_LEARNING_MODULE_JOIN_CATEGORIES_JOIN_LEARNING_MODULES_JOIN_MODULE_SECTIONS_JOIN_ASSET_ASSOCIATIONS_JOIN_ASSET_ASSOCIATION_STATES_USER_ID_X;
    /**
     * Purchase order rows plus the name of their type from the joined type table.
     */
    private static final String PURCHASE_ORDERS_COLUMNS = "purchase_orders.*, purchase_order_types.name AS purchase_order_type_name";
    /**
     * A receipt is active when it has no expiry (null or 0) or expires later than the ? bound
     * through an "n" spec, the current time in ms; with expires_at 5000 and a time of 4000 it is
     * active, with a time of 6000 it is not.
     */
    private static final String ACTIVE = "(IFNULL(purchase_receipts.expires_at,0)=0 OR purchase_receipts.expires_at>?)";
    private static final List<Route> ROUTES = new ArrayList<>();

    static {
        // Keeps only rows where the outer join actually found a flashcard.
        String flashcard = "flashcards.id IS NOT NULL";
        // No WHERE: reads return every joined app row, and writes go to the app table.
        route("app", "app").from(Tables.APP_JOIN_THEME_JOIN_PURCHASE_ORDER_TYPE).columns("app.*");
        // An empty spec means the condition holds no ?, so no values are bound for it.
        route("app_dashboards/dashboard_widgets", "app_dashboards")
                .from(Tables.APP_DASHBOARDS_JOIN_APP_DASHBOARDS_DASHBOARD_WIDGETS_JOIN_DASHBOARD_WIDGETS)
                .where("dashboard_widgets.id IS NOT NULL", "").columns("dashboard_widgets.*");
        // Spec "1" binds path segment 1: "app_dashboards/7/dashboard_widgets" gives
        // app_dashboards.id=7.
        route("app_dashboards/*/dashboard_widgets", "app_dashboards")
                .from(Tables.APP_DASHBOARDS_JOIN_APP_DASHBOARDS_DASHBOARD_WIDGETS_JOIN_DASHBOARD_WIDGETS)
                .where("app_dashboards.id=? AND dashboard_widgets.id IS NOT NULL", "1").columns("dashboard_widgets.*");
        association("exhibit_grouping", Tables.ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_QUESTION_TYPE_GROUPING_JOIN_FLASHCARDS_JOIN_GROUPINGS_JOIN_PRODUCT_ASSOCIATIONS_TYPE_GROUPING_CATEGORY_ID_NULL,
                "flashcards.id=? AND groupings.id IS NOT NULL", "groupings");
        association("question_attachments", Tables.ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_QUESTION_TYPE_ATTACHMENT_JOIN_FLASHCARDS_JOIN_ATTACHMENTS_JOIN_PRODUCT_ASSOCIATIONS_TYPE_ATTACHMENT_CATEGORY_ID_NULL,
                "flashcards.id=? AND attachments.id IS NOT NULL", "attachments");
        // This one filters on asset_a_id in the association table rather than on the joined
        // flashcard id.
        association("question_flashcards", Tables.ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_QUESTION_TYPE_FLASHCARD_JOIN_FLASHCARDS_JOIN_PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_CATEGORY_ID_NULL,
                "asset_associations.asset_a_id=? AND " + flashcard, "flashcards");
        association("question_topics", Tables.ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_QUESTION_TYPE_TOPIC_JOIN_FLASHCARDS_JOIN_TOPICS_JOIN_PRODUCT_ASSOCIATIONS_TYPE_TOPIC_CATEGORY_ID_NULL,
                "flashcards.id=? AND topics.id IS NOT NULL", "topics");
        association("rationale_attachments", Tables.ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_RATIONALE_TYPE_ATTACHMENT_JOIN_FLASHCARDS_JOIN_ATTACHMENTS_JOIN_PRODUCT_ASSOCIATIONS_TYPE_ATTACHMENT_CATEGORY_ID_NULL,
                "flashcards.id=? AND attachments.id IS NOT NULL", "attachments");
        association("rationale_flashcards", Tables.ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_RATIONALE_TYPE_FLASHCARD_JOIN_FLASHCARDS_JOIN_PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_CATEGORY_ID_NULL,
                "asset_associations.asset_a_id=? AND " + flashcard, "flashcards");
        association("rationale_topics", Tables.ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_RATIONALE_TYPE_TOPIC_JOIN_FLASHCARDS_JOIN_TOPICS_JOIN_PRODUCT_ASSOCIATIONS_TYPE_TOPIC_CATEGORY_ID_NULL,
                "flashcards.id=? AND topics.id IS NOT NULL", "topics");
        // Every qualified column in this condition is from asset_associations, the table written,
        // so updates and deletes through this URI keep the filter too.
        association("grouping", Tables.ASSET_ASSOCIATIONS_TYPE_GROUPING_CONTEXT_NULL_JOIN_ASSET_ASSOCIATION_STATES_USER_ID_X,
                "asset_associations.asset_a_type='Grouping' AND asset_associations.asset_a_context IS NULL AND asset_associations.asset_a_id=?", "asset_associations");
        association("grouping_topics", Tables.ASSET_ASSOCIATIONS_TYPE_GROUPING_CONTEXT_NULL_JOIN_GROUPINGS_JOIN_TOPICS_JOIN_PRODUCT_ASSOCIATIONS_TYPE_GROUPING_CATEGORY_ID_NULL,
                "groupings.id=? AND topics.id IS NOT NULL", "topics");
        association("module_section", Tables.ASSET_ASSOCIATIONS_TYPE_MODULE_SECTIONS_CONTEXT_NULL_JOIN_ASSET_ASSOCIATION_STATES_USER_ID_X,
                "asset_associations.asset_a_type='ModuleSection' AND asset_associations.asset_a_context IS NULL AND asset_associations.asset_a_id=?", "asset_associations");
        // The condition names topics, not the written table, so writes through this URI drop it
        // and only the caller's selection limits them.
        association("topic_asset_tray", Tables.ASSET_ASSOCIATIONS_TYPE_TOPIC_CONTEXT_ASSET_TRAY, "topics.id=?", "asset_associations");
        association("topic_attachments", Tables.ASSET_ASSOCIATIONS_TYPE_TOPIC_CONTEXT_CONTENT_TYPE_ATTACHMENT_JOIN_TOPICS_JOIN_ATTACHMENTS_JOIN_PRODUCT_ASSOCIATIONS_TYPE_ATTACHMENT_CATEGORY_ID_NULL,
                "topics.id=? AND attachments.id IS NOT NULL", "attachments");
        association("topic_flashcards", Tables.ASSET_ASSOCIATIONS_TYPE_TOPIC_CONTEXT_CONTENT_TYPE_FLASHCARD_JOIN_TOPICS_JOIN_FLASHCARDS_JOIN_PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_CATEGORY_ID_NULL,
                "topics.id=? AND " + flashcard, "flashcards");
        association("topic_topics", Tables.ASSET_ASSOCIATIONS_TYPE_TOPIC_CONTEXT_CONTENT_TYPE_TOPIC_JOIN_TOPICS_JOIN_PRODUCT_ASSOCIATIONS_TYPE_TOPIC_CATEGORY_ID_NULL,
                "asset_associations.asset_a_id=? AND topics.id IS NOT NULL", "topics");
        association("topic_primary_action", Tables.ASSET_ASSOCIATIONS_TYPE_TOPIC_CONTEXT_PRIMARY_ACTION, "topics.id=?", "asset_associations");
        // The condition names only attachments columns, so an update or delete of "attachments/5"
        // touches attachment 5 alone.
        route("attachments/*", "attachments").from(Tables.ATTACHMENTS_JOIN_ATTACHMENT_STATES_USER_ID_X)
                .where("attachments.id=?", "1").columns("attachments.*");
        // A search route: the last segment is the search text, and "%" lists every row without
        // using the index.
        route("attachments_fts/*", "attachments").from(ATTACHMENTS_WITH_STATES)
                .where("attachments.id IS NOT NULL", "").columns("attachments.*").fts("attachments_fts");
        // bookmarks is a per-user table, so reads also get bookmarks.user_id=?, while the search
        // term filters on monographs.id through monographs_fts.
        route("bookmarks/monographs/*", "bookmarks").from(Tables.BOOKMARKS_USER_ID_X_JOIN_MONOGRAPHS)
                .where("monographs.id IS NOT NULL", "").columns("monographs.*").fts("monographs_fts");
        route("bookmarks/topics/*", "bookmarks")
                .from(Tables.BOOKMARKS_USER_ID_X_JOIN_TOPICS_JOIN_PRODUCT_ASSOCIATIONS_TYPE_TOPIC_JOIN_TOPIC_STATES_USER_ID_X)
                .where("topics.id IS NOT NULL", "").columns("topics.*").fts("topics_fts");
        // Reads use the join; the ?s in that FROM are bound to the user id.
        route("cards", "cards").from(Tables.CARDS_JOIN_ASSET_USER_ID_X).columns("cards.*");
        // Names only cases_images columns, so writes are also limited to the case in segment 1.
        route("cases/*/images", "cases_images").from(Tables.CASES_IMAGES_JOIN_IMAGES)
                .where("cases_images.case_id=?", "1").columns("images.*");
        // The join can repeat a category, and GROUP BY collapses it to one row per category.
        route("categories/subcategories", "categories").from(Tables.CATEGORIES_JOIN_CATEGORIES)
                .columns("categories.*").group("categories.id");
        // "u" binds the user id, so only categories with that user's flashcard states are
        // returned.
        route("categories/resume", "categories")
                .from(Tables.CATEGORIES_JOIN_FLASHCARD_STATES_JOIN_NAVIGATION_ITEMS_JOIN_PRODUCT_ASSOCIATIONS)
                .where("flashcard_states.user_id=? AND product_associations.id IS NOT NULL", "u").columns("categories.*");
        // No FROM, so the condition also applies to writes: categories of the type in segment 2,
        // with all their descendants, that have at least one product association.
        route("categories/type/*/recursive_assets", "categories").columns("categories.id")
                .where("categories.id IN (" + tree("SELECT id FROM categories WHERE category_type_id=?")
                        + ") AND categories.id IN (SELECT category_id FROM product_associations)", "2");
        // The order applies only when the caller gives no sort order.
        route("categories/type/*/quizzes", "categories").where("categories.category_type_id=?", "2").order("categories.number");
        // The roots are the children of the category in segment 1, so the category itself is
        // excluded; "categories/0/stats" matches top-level categories (null parent) and all below
        // them.
        route("categories/*/stats", "categories")
                .where("categories.id IN (" + tree("SELECT id FROM categories WHERE IFNULL(parent_category_id,0)=CAST(? AS INTEGER)") + ")", "1");
        // Here the root is the category in segment 1 itself, so its own flashcards count along
        // with those of every descendant.
        route("categories/*/recursive_flashcards", "flashcards").where("flashcards.id IN (SELECT asset_id FROM product_associations"
                + " WHERE asset_type='V3Flashcard' AND category_id IN (" + tree("SELECT ?") + "))", "1");
        route("categories/*/mnemonics", "categories_mnemonics").from(Tables.CATEGORIES_MNEMONICS_JOIN_MNEMONICS)
                .where("categories_mnemonics.category_id=?", "1").columns("mnemonics.*");
        route("categories/*/web_pages", "categories_web_pages").from(Tables.CATEGORIES_WEB_PAGES_JOIN_WEB_PAGES)
                .where("categories_web_pages.category_id=?", "1").columns("web_pages.*");
        // The same category value is bound twice; when it is "0", CAST(? AS INTEGER)=0 holds and
        // every category matches.
        String categoryFlashcards = "(categories.id=? OR CAST(? AS INTEGER)=0) AND " + flashcard;
        // "11" binds segment 1 to both ?s; a non-null bookmarks._id keeps only bookmarked
        // flashcards.
        route("categories/*/flashcards_saved", "product_associations").from(FLASHCARDS_WITH_STATES)
                .where(categoryFlashcards + " AND bookmarks._id IS NOT NULL", "11").columns("flashcards.*");
        // "113" binds segment 1 twice and then segment 3: "categories/5/flashcards_status/2" binds
        // 5, 5, 2 after any FROM values.
        route("categories/*/flashcards_status/*", "product_associations").from(FLASHCARDS_WITH_STATES)
                .where(categoryFlashcards + " AND flashcard_states.flashcard_status_id=?", "113").columns("flashcards.*");
        // Also matches flashcards with no state row, which have not been answered.
        route("categories/*/flashcards_status_unanswered/*", "product_associations").from(FLASHCARDS_WITH_STATES)
                .where(categoryFlashcards + " AND (flashcard_states.flashcard_status_id=? OR flashcard_states._id IS NULL)", "113")
                .columns("flashcards.*");
        // Segment 3 is compared with the correct flag of the state.
        route("categories/*/flashcards_correct/*", "product_associations").from(FLASHCARDS_WITH_STATES)
                .where(categoryFlashcards + " AND flashcard_states.correct=?", "113").columns("flashcards.*");
        // Grouped like categories/subcategories so a search hit comes back once per category.
        route("categories_fts/*", "categories").from(Tables.CATEGORIES_JOIN_CATEGORIES).columns("categories.*")
                .group("categories.id").fts("categories_fts");
        // Adds category_id so each mnemonic row shows which category it came through.
        route("categories_mnemonics", "categories_mnemonics").from(Tables.CATEGORIES_JOIN_CATEGORIES_MNEMONICS_JOIN_MNEMONICS)
                .where("mnemonics.id IS NOT NULL", "").columns("mnemonics.*, categories_mnemonics.category_id");
        // category_states is per user, so both reads and writes get the user filter as well as the
        // category in segment 2.
        route("category_states/category/*", "category_states").where("category_states.category_id=?", "2");
        route("category_types/navigation_items", "category_types").from(Tables.CATEGORY_TYPES_JOIN_NAVIGATION_ITEMS)
                .columns("category_types.*");
        // An explicit FROM spec: its two ?s take segment 2 and then the user id, and then the
        // WHERE takes segment 1; writes skip the FROM values because they do not use the FROM.
        route("ase_flashcards/*/*", "ase_flashcards").from(Tables.CERTIFICATION_FLASHCARDS_JOIN_FLASHCARDS_JOIN_FLASHCARD_STATES, "2u")
                .where("ase_flashcards.user_certification_id=?", "1").columns("ase_flashcards.*");
        // Certifications the current user has not yet added, in their sort order.
        route("certifications/available", "certifications").order("certifications.sort_order")
                .where("certifications.id NOT IN (SELECT certification_id FROM user_certifications WHERE user_id=?)", "u");
        route("dashboard_widgets_decks/*/decks", "dashboard_widgets_decks").from(Tables.DASHBOARD_WIDGETS_DECKS_JOIN_DECKS_JOIN_ATTACHMENTS)
                .where("dashboard_widgets_decks.dashboard_widget_id=?", "1").columns("decks.*");
        route("decks/*", "decks").from(Tables.DECKS_JOIN_ATTACHMENTS).where("decks.id=?", "1").columns("decks.*");
        route("exhibits/item/*", "exhibits").where("exhibits.exhibit_item_id=?", "2");
        route("exhibits/*", "exhibits").where("exhibits.exhibit_id=?", "1");
        // flashcard_states is per user, so only the current user's states are read or written.
        route("flashcard_states", "flashcard_states").from(Tables.FLASHCARD_STATES_JOIN_IMAGES).columns("flashcard_states.*, images.url");
        // No condition of its own: an update or delete here reaches all of the current user's
        // states, narrowed only by the caller's selection.
        route("flashcard_states/reset", "flashcard_states");
        // "12" binds segment 1 to flashcard_id and segment 2 to category_id; both are
        // flashcard_states columns, so writes keep the filter.
        route("flashcard_states/*/*", "flashcard_states").from(Tables.FLASHCARD_STATES_JOIN_IMAGES)
                .where("flashcard_states.flashcard_id=? AND flashcard_states.category_id=?", "12").columns("flashcard_states.*, images.url");
        // A route without a FROM reads its own table, so the condition also limits writes.
        route("flashcard_states_answers/*", "flashcard_states_answers").where("flashcard_states_answers.flashcard_state_id=?", "1");
        route("flashcards/mnemonic/*", "flashcards_mnemonics").where("flashcards_mnemonics.mnemonic_id=?", "2");
        // The condition names flashcards, so writes to user_quizzes through this URI keep only the
        // user filter.
        route("flashcards/user_quizzes/*", "user_quizzes").from(Tables.USER_QUIZZES_JOIN_FLASHCARDS_JOIN_FLASHCARD_STATES)
                .where("flashcards.id=?", "2").columns("flashcards.*");
        route("flashcards/*/answers", "answers").where("answers.flashcard_id=?", "1");
        route("flashcards/*/attachments", "flashcards_attachments").from(Tables.FLASHCARDS_ATTACHMENTS_JOIN_ATTACHMENTS)
                .where("flashcards_attachments.flashcard_id=?", "1").columns("attachments.*");
        route("flashcards/*/images", "flashcards_images").from(Tables.FLASHCARDS_IMAGES_JOIN_IMAGES)
                .where("flashcards_images.flashcard_id=?", "1").columns("images.*");
        route("flashcards/*/mnemonics", "flashcards_mnemonics").from(Tables.FLASHCARDS_MNEMONICS_JOIN_MNEMONICS)
                .where("flashcards_mnemonics.flashcard_id=?", "1").columns("mnemonics.*");
        // Flashcard search; the term is matched through flashcards_fts against flashcards.id.
        route("flashcards_fts/*", "product_associations").from(FLASHCARDS_WITH_STATES)
                .where(flashcard, "").columns("flashcards.*").fts("flashcards_fts");
        // Segment 1 is matched as a name, not as an id.
        route("mathml_images/*", "mathml_images").where("mathml_images.name=?", "1");
        route("mnemonic_subtopics/*", "mnemonic_subtopics").where("mnemonic_subtopics.mnemonic_id=?", "1");
        route("mnemonics/*/images", "mnemonics_images").from(Tables.MNEMONICS_IMAGES_JOIN_IMAGES)
                .where("mnemonics_images.mnemonic_id=?", "1").columns("images.*");
        route("mnemonics_fts/*", "mnemonics").from(Tables.CATEGORIES_JOIN_CATEGORIES_MNEMONICS_JOIN_MNEMONICS)
                .where("mnemonics.id IS NOT NULL", "").columns("mnemonics.*, categories_mnemonics.category_id").fts("mnemonics_fts");
        // The bare path lists every drug name without a search, because only a path ending in "*"
        // takes a search term.
        for (String path : new String[]{"monograph_drug_names_fts", "monograph_drug_names_fts/*"}) {
            route(path, "monograph_drug_names").from(Tables.MONOGRAPH_DRUG_NAMES_JOIN_MONOGRAPHS_CATEGORIES_JOIN_CATEGORIES)
                    .columns("monograph_drug_names.*").fts("monograph_drug_names_fts");
        }
        // No FROM, so the search runs on the monographs table alone.
        route("monographs_fts/*", "monographs").fts("monographs_fts");
        route("product_associations/flashcards", "product_associations").from(FLASHCARDS_WITH_STATES)
                .where(flashcard, "").columns("flashcards.*");
        // "33" binds segment 3 twice, so category "0" returns flashcards of every category.
        route("product_associations/flashcards/category/*", "product_associations").from(FLASHCARDS_WITH_STATES)
                .where(categoryFlashcards, "33").columns("flashcards.*");
        route("product_associations/topics", "product_associations").from(TOPICS_WITH_STATES)
                .where("topics.id IS NOT NULL", "").columns("topics.*");
        route("product_associations/topics/category/*", "product_associations").from(TOPICS_WITH_STATES)
                .where("categories.id=? AND topics.id IS NOT NULL", "3").columns("topics.*");
        route("product_associations/topics/category_type/*", "product_associations").from(TOPICS_WITH_STATES)
                .where("categories.category_type_id=? AND topics.id IS NOT NULL", "3").columns("topics.*");
        route("product_associations/attachments", "product_associations").from(ATTACHMENTS_WITH_STATES)
                .where("attachments.id IS NOT NULL", "").columns("attachments.*");
        route("product_associations/attachments/category/*", "product_associations").from(ATTACHMENTS_WITH_STATES)
                .where("product_associations.category_id=? AND attachments.id IS NOT NULL", "3").columns("attachments.*");
        route("product_associations/attachments/category_type/*", "product_associations").from(ATTACHMENTS_WITH_STATES)
                .where("categories.category_type_id=? AND attachments.id IS NOT NULL", "3").columns("attachments.*");
        // The joins can repeat a module once per section or association, so results are grouped by
        // module.
        route("product_associations/learning_modules", "product_associations").from(LEARNING_MODULES_WITH_STATES)
                .where("learning_modules.id IS NOT NULL", "").columns("learning_modules.*").group("learning_modules.id");
        route("product_associations/learning_modules/category_type/*", "product_associations").from(LEARNING_MODULES_WITH_STATES)
                .where("categories.category_type_id=? AND learning_modules.id IS NOT NULL", "3")
                .columns("learning_modules.*").group("learning_modules.id");
        // Segment 2 holds the asset id in these three single-asset routes.
        route("product_associations/attachment/*", "product_associations").from(Tables.PRODUCT_ASSOCIATIONS_TYPE_ATTACHMENT_ID_CATEGORY_ID_NULL)
                .where("attachments.id=?", "2").columns("attachments.*");
        route("product_associations/flashcard/*", "product_associations").from(Tables.PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_ID_CATEGORY_ID_NULL)
                .where("flashcards.id=?", "2").columns("flashcards.*");
        route("product_associations/topic/*", "product_associations").from(Tables.PRODUCT_ASSOCIATIONS_TYPE_TOPIC_ID_CATEGORY_ID_NULL)
                .where("topics.id=?", "2").columns("topics.*");
        // "23" binds the flashcard id from segment 2 and the category id from segment 3.
        route("product_associations/flashcard/*/*", "product_associations").from(FLASHCARDS_WITH_STATES)
                .where("flashcards.id=? AND categories.id=?", "23").columns("flashcards.*");
        // The categories a flashcard in segment 2 belongs to.
        route("product_associations/categories/*", "product_associations")
                .from(Tables.PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_JOIN_CATEGORIES_CATEGORY_ID_NULL_JOIN_FLASHCARDS)
                .where("product_associations.asset_type='V3Flashcard' AND product_associations.asset_id=? AND categories.id IS NOT NULL", "2")
                .columns("categories.*");
        // Groupings reachable from the category type in segment 2.
        route("product_associations/interactive_case_studies/*", "product_associations")
                .from(Tables.PRODUCT_ASSOCIATIONS_TYPE_INTERACTIVE_CASE_STUDIES_JOIN_CATEGORY_TYPES_JOIN_CATEGORIES_JOIN_GROUPINGS)
                .where("category_types.id=? AND groupings.id IS NOT NULL", "2").columns("groupings.*");
        // Segment 1 is matched against the type's key, not its id.
        route("product_var_types/*/product_vars", "product_vars").from(Tables.PRODUCT_VAR_TYPES_JOIN_PRODUCT_VARS)
                .where("product_var_types.key=?", "1").columns("product_vars.*");
        // Reads return the order rows with their type name; writes go to purchase_orders.
        route("purchase_orders", "purchase_orders").from(Tables.PURCHASE_ORDERS_JOIN_PURCHASE_ORDER_TYPE).columns(PURCHASE_ORDERS_COLUMNS);
        // Receipt columns followed by the columns of the order they belong to.
        String receipts = "purchase_receipts.*, " + PURCHASE_ORDERS_COLUMNS;
        // Every receipt of the user with a known order, including expired ones.
        route("purchase_orders/owned/include_expired", "purchase_receipts").from(Tables.PURCHASE_RECEIPTS_JOIN_PURCHASE_ORDERS_JOIN_PURCHASE_ORDER_TYPE)
                .where("purchase_orders.id IS NOT NULL", "").columns(receipts);
        // Active receipts that are not in trial mode; a null trial_mode counts as not trial.
        route("purchase_orders/owned/exclude_trial", "purchase_receipts").from(Tables.PURCHASE_RECEIPTS_JOIN_PURCHASE_ORDERS_JOIN_PURCHASE_ORDER_TYPE)
                .where("purchase_orders.id IS NOT NULL AND IFNULL(purchase_receipts.trial_mode,0)=0 AND " + ACTIVE, "n").columns(receipts);
        // Active receipts only, trial ones included.
        route("purchase_orders/owned", "purchase_receipts").from(Tables.PURCHASE_RECEIPTS_JOIN_PURCHASE_ORDERS_JOIN_PURCHASE_ORDER_TYPE)
                .where("purchase_orders.id IS NOT NULL AND " + ACTIVE, "n").columns(receipts);
        // Each owned() call adds "purchase_orders/owned/<name>", the distinct ids of that kind
        // reachable from the user's active receipts.
        owned("attachments", Tables.PURCHASE_RECEIPTS_JOIN_PURCHASE_ORDERS_ATTACHMENTS, "purchase_orders_attachments.attachment_id");
        owned("categories", Tables.PURCHASE_RECEIPTS_JOIN_PURCHASE_ORDERS_CATEGORIES, "purchase_orders_categories.category_id");
        owned("features", Tables.PURCHASE_RECEIPTS_JOIN_PURCHASE_ORDERS_FEATURES, "purchase_orders_features.feature");
        owned("flashcards", Tables.PURCHASE_RECEIPTS_JOIN_PURCHASE_ORDERS_CATEGORIES_JOIN_PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD, "product_associations.asset_id");
        owned("learning_modules", Tables.PURCHASE_RECEIPTS_JOIN_PURCHASE_ORDERS_LEARNING_MODULES, "purchase_orders_learning_modules.learning_module_id");
        owned("mnemonics", Tables.PURCHASE_RECEIPTS_JOIN_PURCHASE_ORDERS_CATEGORIES_JOIN_CATEGORIES_MNEMONICS, "categories_mnemonics.mnemonic_id");
        owned("monographs", Tables.PURCHASE_RECEIPTS_JOIN_PURCHASE_ORDERS_CATEGORIES_JOIN_MONOGRAPHS_CATEGORIES, "monographs_categories.monograph_id");
        owned("navigation_items", Tables.PURCHASE_RECEIPTS_JOIN_PURCHASE_ORDERS_NAVIGATION_ITEMS, "purchase_orders_navigation_items.navigation_item_id");
        owned("topics", Tables.PURCHASE_RECEIPTS_JOIN_PURCHASE_ORDERS_CATEGORIES_JOIN_PRODUCT_ASSOCIATIONS_TYPE_TOPIC, "product_associations.asset_id");
        // These write routes name only their own table, so writes stay limited to the order in
        // segment 1.
        route("purchase_orders/*/attachments", "purchase_orders_attachments").where("purchase_orders_attachments.purchase_order_id=?", "1");
        route("purchase_orders/*/categories", "purchase_orders_categories").where("purchase_orders_categories.purchase_order_id=?", "1");
        route("purchase_orders/*/navigation_items", "purchase_orders_navigation_items")
                .from(Tables.PURCHASE_ORDERS_NAVIGATION_ITEMS_JOIN_NAVIGATION_ITEMS)
                .where("purchase_orders_navigation_items.purchase_order_id=?", "1")
                .columns("navigation_items.*, purchase_orders_navigation_items.navigation_item_id");
        // Registered after the owned routes, so "purchase_orders/owned" never reaches it.
        route("purchase_orders/*", "purchase_orders").from(Tables.PURCHASE_ORDERS_JOIN_PURCHASE_ORDER_TYPE)
                .where("purchase_orders.id=?", "1").columns(PURCHASE_ORDERS_COLUMNS);
        // insert recognizes this route by its path and computes the count itself.
        route(INCREMENT, "questions_answered_count_states");
        // Segment 1 holds a whole asset URI; Uri.getPathSegments returns it decoded.
        route("sync_user_history/*", "sync_user_history").where("sync_user_history.asset_uri=?", "1");
        // Matches the topic in segment 1 or any topic whose path starts with that value and a dot;
        // the LIMIT sits in the default order, so a caller's sort order returns every match.
        route("topics/*/last_viewed", "topic_states").from(Tables.TOPICS_JOIN_TOPICS_STATES)
                .where("topic_states._id IS NOT NULL AND (topics.id=? OR topics.path LIKE ? || '.%')", "11")
                .columns("topics.*").order("topic_states.mobile_created_at DESC LIMIT 1");
        // Topic search with no default columns, so all joined columns come back unless a
        // projection is given.
        route("topics_fts/*", "topics").from(Tables.TOPICS_JOIN_TOPICS_ROOT_JOIN_PRODUCT_ASSOCIATIONS_JOIN_CATEGORIES_JOIN_TOPICS_STATES)
                .fts("topics_fts");
        route("user_certifications", "user_certifications").from(Tables.USER_CERTIFICATIONS_JOIN_CERTIFICATIONS).columns("user_certifications.*");
        route("user_certifications/*", "user_certifications").from(Tables.USER_CERTIFICATIONS_JOIN_CERTIFICATIONS)
                .where("user_certifications.id=?", "1").columns("user_certifications.*");
        route("user_profile_configuration/*", "user_profile_configuration").from(Tables.USER_PROFILE_CONFIGURATION_JOIN_CLASSIFICATIONS)
                .where("user_profile_configuration.user_profile_column_name=?", "1").columns("user_profile_configuration.*");
        route("user_profile_states", "user_profile_states").from(Tables.USER_PROFILE_STATES_JOIN_USER_PROFILE_CONFIGURATION_JOIN_CLASSIFICATIONS)
                .columns("user_profile_states.*");
        route("user_profile_states/*", "user_profile_states").from(Tables.USER_PROFILE_STATES_JOIN_USER_PROFILE_CONFIGURATION_JOIN_CLASSIFICATIONS)
                .where("user_profile_states._id=?", "1").columns("user_profile_states.*");
        // These lists have no FROM, so their conditions also limit writes.
        route("user_quizzes/deleted", "user_quizzes").where("user_quizzes.deleted=1", "");
        route("user_quizzes/unsynced", "user_quizzes").where("user_quizzes.synced=0", "");
        // Keeps undeleted quizzes that have no category state row or whose state belongs to the
        // same user as the quiz.
        route("user_quizzes/category_states", "user_quizzes").from(Tables.USER_QUIZZES_JOIN_CATEGORY_STATES).columns("user_quizzes.*")
                .where("user_quizzes.deleted=0 AND IFNULL(category_states.user_id,user_quizzes.user_id)=user_quizzes.user_id", "");
        // Segment 1 is the local _id of the quiz, not a server id.
        route("user_quizzes/*/flashcards", "user_quizzes").from(Tables.USER_QUIZZES_JOIN_FLASHCARDS_JOIN_FLASHCARD_STATES)
                .where("user_quizzes._id=? AND " + flashcard, "1").columns("flashcards.*, user_quizzes_flashcards.flashcard_id");
        route("user_quizzes/*", "user_quizzes").where("user_quizzes._id=?", "1");
        // Any other table by name: all rows, the rows to reset, one row by id.
        route("*", "$0");
        route("*/reset", "$0");
        // "$0" is replaced by the first segment in both the table and the condition: "notes/9"
        // gives notes.id=9, and the user filter as well, since notes is per user.
        route("*/*", "$0").where("$0.id=?", "1");
    }

    /**
     * Names of indexes needing a rebuild, such as "topics_fts"; synchronized because provider
     * methods can run on several binder threads at once.
     */
    private final Set<String> mStaleFts = Collections.synchronizedSet(new HashSet<>());
    /**
     * Set in onCreate and used by every other method.
     */
    private DatabaseHelper mHelper;

    @Override
    public boolean onCreate() {
        mHelper = new DatabaseHelper(getContext());
        // The index of a seeded or upgraded database may lag its tables.
        markFtsStale(FTS_TABLES);
        // Returning true tells the framework the provider started.
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
                        @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        Debug.v("uri: %s, selection: %s", uri, selection);
        Match match = new Match(uri, true);
        // remove returns true only for the first search after the index went stale, so each
        // staleness costs one rebuild; listings with "%" never rebuild.
        if (match.term != null && mStaleFts.remove(match.route.fts)) {
            // The FTS 'rebuild' command rereads the whole content table into the index; it writes,
            // so it needs the writable database.
            mHelper.getWritableDatabase().execSQL("INSERT INTO " + match.route.fts + "(" + match.route.fts + ") VALUES('rebuild')");
        }
        // Must run before the query is built: it appends the caller's selection values after the
        // route's, in the same order as the ?s in the final SQL (FROM, route condition, term,
        // user, selection).
        String where = match.where(selection, selectionArgs);
        // A caller's sort order replaces the route's default, LIMIT included.
        String order = sortOrder != null ? sortOrder : match.route.order;
        // A projection replaces the route's columns; formatQueryDistinctParameter turns its first
        // entry into SELECT DISTINCT.
        String sql = "SELECT " + (projection != null ? TextUtils.join(", ", projection) : match.route.columns)
                + " FROM " + match.from + (where.isEmpty() ? "" : " WHERE " + where)
                + (match.route.group != null ? " GROUP BY " + match.route.group : "")
                + (order != null ? " ORDER BY " + order : "");
        Cursor cursor = mHelper.getReadableDatabase().rawQuery(sql, match.args.toArray(new String[0]));
        // Observers of this exact URI, or of a parent of it, are told when changed() notifies.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * Route conditions are built but not used here; only the table and the user id matter for an
     * insert.
     */
    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        Match match = new Match(uri, false);
        SQLiteDatabase db = mHelper.getWritableDatabase();
        // Copies the values so filling user_id or count does not change the caller's object.
        ContentValues row = values != null ? new ContentValues(values) : new ContentValues();
        // Per-user tables get the resolved user unless the caller set user_id itself.
        if (USER_TABLES.contains(match.table) && !row.containsKey("user_id")) {
            row.put("user_id", match.userId);
        }
        Uri rowUri;
        // Reading the highest count and inserting the next one in one transaction keeps them
        // together.
        db.beginTransaction();
        try {
            if (match.route.path.equals(INCREMENT)) {
                String date = uri.getLastPathSegment();
                row.put("date", date);
                // The next count for that date and user: with 3 as the highest stored count it
                // stores 4, and with no rows yet it stores 1.
                row.put("count", DatabaseUtils.longForQuery(db, "SELECT IFNULL(MAX(count),0)+1 FROM questions_answered_count_states"
                        + " WHERE date=? AND user_id=?", new String[]{date, row.getAsString("user_id")}));
            }
            // The tables' own ON CONFLICT clauses decide between replacing and ignoring.
            rowUri = ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), db.insert(match.table, null, row));
            // A rowid of -1 from a failed insert still commits and ends up as the last segment of
            // the returned URI.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Observers get the new row's URI, but the sync flag is read from the request URI.
        changed(match.table, rowUri, uri);
        return rowUri;
    }

    /**
     * Values are bound as route values, user id and then selection values, in that order; an empty
     * WHERE updates every row.
     */
    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection,
                      @Nullable String[] selectionArgs) {
        Match match = new Match(uri, false);
        int rows = mHelper.getWritableDatabase().update(match.table, values, match.where(selection, selectionArgs),
                match.args.toArray(new String[0]));
        // Notifies on the request URI, since no single row URI is known.
        changed(match.table, uri, uri);
        return rows;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        // An empty path clears the content; any other path deletes through its route.
        SQLiteDatabase db = mHelper.getWritableDatabase();
        int rows = 0;
        // The listing skips SQLite and Android metadata, every table with "fts" in its name, and
        // the two named tables; per-user tables are skipped in the loop.
        if (uri.getPathSegments().isEmpty()) {
            // Every content table; users and their states stay.
            try (Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'sqlite%'"
                    + " AND name NOT LIKE 'android%' AND name NOT LIKE '%fts%' AND name NOT IN ('user','questionnaire_state')", null)) {
                while (cursor.moveToNext()) {
                    if (!USER_TABLES.contains(cursor.getString(0))) {
                        rows += db.delete(cursor.getString(0), null, null);
                    }
                }
            }
            // The content under every index is gone, so all indexes are rebuilt at their next
            // search.
            markFtsStale(FTS_TABLES);
            // One notification on the root URI, which reaches observers registered with
            // descendants.
            getContext().getContentResolver().notifyChange(uri, null,
                    uri.getQueryParameter(DatabaseContractHelper.PARAM_CALLER_IS_SYNC_ADAPTER) == null);
        } else {
            // Same filtering as update: route condition where it applies, user filter, then the
            // caller's selection.
            Match match = new Match(uri, false);
            rows = db.delete(match.table, match.where(selection, selectionArgs), match.args.toArray(new String[0]));
            changed(match.table, uri, uri);
        }
        return rows;
    }

    /**
     * Applies the operations in one transaction.
     */
    @NonNull
    @Override
    public ContentProviderResult[] applyBatch(@NonNull ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        // Opening the transaction here makes each insert, update or delete that super.applyBatch
        // calls join it, so one failed operation rolls back the whole batch.
        SQLiteDatabase db = mHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentProviderResult[] results = super.applyBatch(operations);
            // Reached only if every operation returned without throwing.
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * No MIME types are given for any URI.
     */
    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    /**
     * Marks the table's search index stale and notifies observers; a sync adapter write asks for
     * no upload.
     */
    private void changed(String table, Uri changedUri, Uri uri) {
        // Only tables in FTS_TABLES mark an index; other tables change nothing here.
        markFtsStale(Collections.singletonList(table));
        // The third argument asks for a network sync unless the request carries the sync adapter
        // flag.
        getContext().getContentResolver().notifyChange(changedUri, null,
                uri.getQueryParameter(DatabaseContractHelper.PARAM_CALLER_IS_SYNC_ADAPTER) == null);
    }

    /**
     * Search indexes are rebuilt at the next search that uses them.
     */
    private void markFtsStale(List<String> tables) {
        // A table name maps to its index by adding "_fts", matching how Match strips it again.
        for (String table : tables) {
            if (FTS_TABLES.contains(table)) {
                mStaleFts.add(table + "_fts");
            }
        }
    }

    /**
     * The user that per-user rows belong to: the URI's override user, else the active user.
     */
    private String getUserId(Uri uri) {
        // The override parameter wins; otherwise the active user is stored as an int preference,
        // and 0 is used when none is set.
        String userId = uri.getQueryParameter(DatabaseContractHelper.PARAM_OVERRIDE_USER_ID);
        return userId != null ? userId
                : String.valueOf(PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("prefs_active_user", 0));
    }

    /**
     * Recursive query of the roots and every category below them; UNION drops repeats, so a loop
     * in the parent links still ends. With roots {1}, children 2 and 3 of 1, and 4 a child of 2,
     * it yields 1, 2, 3 and 4.
     */
    private static String tree(String rootsSql) {
        return "WITH RECURSIVE tree(id) AS (" + rootsSql + " UNION SELECT categories.id FROM categories"
                + " JOIN tree ON categories.parent_category_id=tree.id) SELECT id FROM tree";
    }

    /**
     * Every association lists the linked entity's columns in the association's sort order.
     */
    private static void association(String name, String from, String where, String entity) {
        route("asset_associations/" + name + "/*", "asset_associations").from(from).where(where, "2")
                .columns(entity + ".*").order("asset_associations.sort_order");
    }

    /**
     * A per-user table with a time-bound condition: the spec "n" binds the current time, and Match
     * adds the user filter for purchase_receipts.
     */
    private static void owned(String name, String from, String column) {
        route("purchase_orders/owned/" + name, "purchase_receipts").from(from).where(ACTIVE, "n").columns("DISTINCT " + column);
    }

    /**
     * Adds to ROUTES at the end, so the order of calls in the static block is the matching order.
     */
    private static Route route(String path, String table) {
        Route route = new Route(path, table);
        ROUTES.add(route);
        return route;
    }

    /**
     * One URI pattern ("*" matches any segment) and how it reads and writes.
     */
    private static final class Route {
        /**
         * Slash-separated pattern; its segment count must equal the URI's.
         */
        final String path;
        /**
         * Table written by insert, update and delete; "$0" stands for the URI's first segment.
         */
        final String table;
        /**
         * Null means reads use the table itself, and the route condition then also applies to
         * writes.
         */
        String from;
        /**
         * One spec character per ? in the FROM: "u" for the user id, "n" for the time, a digit for
         * a path segment.
         */
        String fromArgs;
        String where = "";
        /**
         * Spec for the ?s in the condition, read in the same way as fromArgs; a digit indexes a
         * single segment, 0 to 9.
         */
        String whereArgs = "";
        /**
         * Default SELECT columns, used when the caller passes no projection.
         */
        String columns = "*";
        String order;
        String group;
        /**
         * Name of the search index matched with the last segment; null for routes that do not
         * search.
         */
        String fts;

        Route(String path, String table) {
            this.path = path;
            this.table = table;
        }

        Route from(String from) {
            // Keeps only the ?s of the clause and turns each into "u": a FROM with two "user_id=?"
            // joins gets "uu".
            return from(from, from.replaceAll("[^?]", "").replace('?', 'u'));
        }

        Route from(String from, String args) {
            this.from = from;
            this.fromArgs = args;
            return this;
        }

        Route where(String where, String args) {
            this.where = where;
            this.whereArgs = args;
            return this;
        }

        Route columns(String columns) {
            this.columns = columns;
            return this;
        }

        Route order(String order) {
            this.order = order;
            return this;
        }

        Route group(String group) {
            this.group = group;
            return this;
        }

        Route fts(String fts) {
            this.fts = fts;
            return this;
        }

        boolean matches(List<String> segments) {
            String[] parts = path.split("/");
            if (parts.length != segments.size()) {
                return false;
            }
            for (int i = 0; i < parts.length; i++) {
                if (!parts[i].equals("*") && !parts[i].equals(segments.get(i))) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * A URI resolved against its route: table, FROM clause, WHERE parts and their values.
     */
    private final class Match {
        /**
         * The first route that fits, holding the defaults the calling method falls back on.
         */
        final Route route;
        final String table;
        final String from;
        /**
         * Resolved once here, so every "u" in the specs binds the same user.
         */
        final String userId;
        /**
         * The FTS query for a search, or null when the URI does not search or the text has no
         * letters or digits.
         */
        final String term;
        /**
         * Values for the ?s, in SQL order; where() appends the caller's values at the end.
         */
        final List<String> args = new ArrayList<>();
        private final List<String> mWhere = new ArrayList<>();

        Match(Uri uri, boolean read) {
            List<String> segments = uri.getPathSegments();
            Route found = null;
            for (Route candidate : ROUTES) {
                if (candidate.matches(segments)) {
                    found = candidate;
                    break;
                }
            }
            if (found == null) {
                // Unlike the other failures, an unknown path is reported to the caller as
                // IllegalArgumentException.
                throw new IllegalArgumentException("Unknown URI " + uri);
            }
            route = found;
            table = route.table.replace("$0", segments.get(0));
            from = route.from != null ? route.from : table;
            userId = getUserId(uri);
            String spec = "";
            // Reads always apply the route condition; writes apply it only when the route reads
            // its own table or its condition names only the written table, since other tables are
            // not in an UPDATE or DELETE.
            if (read || route.from == null || namesOnly(route.where, table)) {
                // FROM values are bound only for reads, because writes use no FROM.
                spec = (read && route.from != null ? route.fromArgs : "") + route.whereArgs;
                add(route.where.replace("$0", table));
            }
            // Only reads of a search route whose pattern ends in "*" take a term, and "%" means
            // list all.
            term = read && route.fts != null && route.path.endsWith("*") && !"%".equals(uri.getLastPathSegment())
                    ? toMatchQuery(uri.getLastPathSegment()) : null;
            if (term != null) {
                // "topics_fts" gives topics.id, so rows are kept whose id is a docid the index
                // matched.
                add(route.fts.replace("_fts", ".id") + " IN (SELECT docid FROM " + route.fts + " WHERE " + route.fts + " MATCH ?)");
                spec += "t";
            }
            // The filter is qualified with the table, so a read's FROM must include that table
            // under its own name.
            if (USER_TABLES.contains(table)) {
                add(table + ".user_id=?");
                spec += "u";
            }
            for (char c : spec.toCharArray()) {
                // A digit is an index into the path segments: for
                // "categories/5/flashcards_status/2" with spec "113", the values are "5", "5" and
                // "2".
                args.add(c == 'u' ? userId : c == 'n' ? String.valueOf(System.currentTimeMillis())
                        : c == 't' ? term : segments.get(c - '0'));
            }
        }

        /**
         * The parentheses keep an OR inside one condition from mixing with the AND that joins
         * them.
         */
        private void add(String condition) {
            if (!condition.isEmpty()) {
                mWhere.add("(" + condition + ")");
            }
        }

        /**
         * Whether every qualified column in the condition belongs to the given table.
         */
        private boolean namesOnly(String condition, String table) {
            // Any word followed by a dot counts as a table prefix; a condition with no prefix at
            // all returns true.
            Matcher matcher = Pattern.compile("(\\w+)\\.").matcher(condition);
            while (matcher.find()) {
                if (!matcher.group(1).equals(table)) {
                    return false;
                }
            }
            return true;
        }

        /**
         * The route's conditions and the caller's, the caller's values after the route's.
         */
        String where(@Nullable String selection, @Nullable String[] selectionArgs) {
            // The stored conditions are copied, but args is changed in place, so a Match should
            // serve one where() call.
            List<String> conditions = new ArrayList<>(mWhere);
            if (!TextUtils.isEmpty(selection)) {
                conditions.add("(" + selection + ")");
            }
            if (selectionArgs != null) {
                args.addAll(Arrays.asList(selectionArgs));
            }
            // With no conditions the result is empty: query then omits WHERE, and update or delete
            // affects every row.
            return TextUtils.join(" AND ", conditions);
        }
    }

    /**
     * Search text as an FTS query: each word as a prefix, all words required.
     */
    private static String toMatchQuery(String text) {
        // Splits at every run of characters that are not letters or digits and ends each word with
        // "*"; words joined by spaces must all match. "beta-blocker 2" becomes "beta* blocker*
        // 2*".
        StringBuilder query = new StringBuilder();
        for (String word : text.split("[^\\p{L}\\p{N}]+")) {
            if (!word.isEmpty()) {
                query.append(query.length() > 0 ? " " : "").append(word).append('*');
            }
        }
        // Null when there are no words, as with "--", so the search adds no filter.
        return query.length() > 0 ? query.toString() : null;
    }
}
