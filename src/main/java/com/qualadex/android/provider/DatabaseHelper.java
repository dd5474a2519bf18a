/*
 * Builds and migrates the app's local SQLite database and publishes its table names, column names
 * and join expressions to the rest of the package. On construction the helper copies a prebuilt
 * database from the app's assets whenever no database file exists yet; SQLiteOpenHelper then runs
 * onCreate for a database whose stored version is 0, or onUpgrade, whose switch enters at the
 * stored version and falls through every later migration step. Migrations lean on
 * addColumnIfNotExists, so a step does nothing when an earlier step already created the column.
 * They also mark assets for resync through requestModelSync, which writes sync_history rows and,
 * for priority assets, sets a preference flag and sends a local broadcast. onOpen turns on
 * recursive triggers for writable connections, so the AFTER DELETE cleanup triggers also fire when
 * an ON CONFLICT REPLACE constraint removes a row.
 */
package com.qualadex.android.provider;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.qualadex.android.Debug;
import com.qualadex.android.model.AnnotationAsset;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.AppAsset;
import com.qualadex.android.model.AppDashboardAsset;
import com.qualadex.android.model.AssetAssociation;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CardAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CertificationAsset;
import com.qualadex.android.model.ClassificationAsset;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.DashboardWidgetsDeckAsset;
import com.qualadex.android.model.DeckAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.GroupingAsset;
import com.qualadex.android.model.LearningModuleAsset;
import com.qualadex.android.model.ModuleSectionAsset;
import com.qualadex.android.model.NavigationGroupAsset;
import com.qualadex.android.model.NavigationIconAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ProductAssociation;
import com.qualadex.android.model.ProductVarAsset;
import com.qualadex.android.model.ProductVarTypeAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseOrderTypeAsset;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.model.UserProfileConfigurationAsset;
import com.qualadex.android.sync.SyncUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Constructing the helper does the asset copy at once, but the schema work in onCreate, onUpgrade
 * and onOpen runs only when SQLiteOpenHelper first opens the database, on the first
 * getWritableDatabase or getReadableDatabase call.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Used three ways: as the database name handed to SQLiteOpenHelper, as the file removed by
     * deleteDatabase, and as the file name of the seeded copy inside the assets folder, so the
     * asset must carry exactly this name.
     */
    public static final String DB_NAME = "data.db";
    /**
     * Assets subfolder that holds the seeded database; joined with DB_NAME it gives the path
     * opened through AssetManager, "databases/data.db".
     */
    public static final String ASSETS_DATABASES = "databases";

    /**
     * SQLiteOpenHelper compares this with the version stored in the file: a stored 0 runs
     * onCreate, and a lower value runs onUpgrade with the stored value as oldVersion. A seeded
     * copy whose stored version is below this number is therefore brought up to date by onUpgrade.
     * The switch in onUpgrade ends with case 83, so raising this to 85 needs a case 84 before its
     * final break and the same schema change in onCreate.
     */
    private static final int DB_VERSION = 84;

    /**
     * Kept for the default SharedPreferences and LocalBroadcastManager lookups in
     * sendUpgradingAssetBroadcast and updateTablesForUniqueUserIdDBVersion34, both of which run
     * during onUpgrade, long after the constructor returns.
     */
    private Context mContext;

    /**
     * The super call only records name, version and a null cursor factory (the default); it opens
     * nothing, so the seeded file can still be put in place below before the first open.
     */
    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);

        Debug.v();

        mContext = context;

        // Resolves the same path SQLiteOpenHelper will later open; checking the file directly lets
        // the copy run before the helper would create an empty database there itself.
        String dbPath = context.getDatabasePath(DB_NAME).getPath();
        File file = new File(dbPath);

        // Only a missing file triggers the copy, so an existing database, even one at an old
        // version, is kept with its data and left to onUpgrade.
        if(!file.exists()) {
            Debug.v("Setting up database from seeded file.");

            try {
                // Initialize file if it does not exist.
                file.getParentFile().mkdirs();
                // createNewFile returns false rather than failing when the file is already there;
                // its result is not checked because the FileOutputStream below creates or
                // truncates the file either way.
                file.createNewFile();

                // Reads the seeded database from the APK assets; a missing asset throws
                // IOException, which the catch below handles.
                InputStream is = context.getAssets().open(ASSETS_DATABASES + "/" + DB_NAME);
                OutputStream os = new FileOutputStream(file);

                // Copies in 1024-byte chunks. read returns -1 at end of stream, which ends the
                // loop, and each write passes readLength, so a short last chunk writes only its
                // real bytes: for a 2348-byte asset the loop writes 1024, 1024 and then 300 bytes.
                byte[] buffer = new byte[1024];

                int readLength;
                while ((readLength = is.read(buffer)) > 0) {
                    os.write(buffer, 0, readLength);
                }

                // The output is flushed and closed before the constructor returns, so the complete
                // copy is on disk when SQLiteOpenHelper later opens the file.
                os.flush();
                os.close();
                is.close();

                Debug.v("Database has been copied from assets.");
            } catch (Exception e) {
                // Errors are logged and the partly written file is removed, so the database opens
                // as a new one at version 0 and onCreate builds the schema in it.
                Debug.e("Database copy error: " + e);
                file.delete();
            }
        }
    }

    /**
     * Makes a migration step idempotent by adding the column only when the table lacks it. The
     * LIMIT 0 query returns no rows, but its cursor still carries every column name, so
     * getColumnIndex gives -1 exactly when the column is absent. The table itself must exist,
     * since SQLite rejects a query on an unknown table with an exception that aborts the upgrade.
     * columnType is appended as given, so it may carry a default or a REFERENCES clause, such as
     * "INTEGER DEFAULT 1".
     */
    private void addColumnIfNotExists(@NonNull SQLiteDatabase db,
                                      @NonNull String tableName,
                                      @NonNull String columnName,
                                      @NonNull String columnType) {
        String query = "SELECT * FROM " + tableName + " LIMIT 0";

        Cursor cursor = db.rawQuery(query, null);
        if (cursor != null) {
            int columnIndex = cursor.getColumnIndex(columnName);
            cursor.close();

            // Example: an upgrade from 39 creates certifications at case 40 through
            // createCertificationsTableWithIndex, which has sort_order but no is_trial; at case 60
            // the index for sort_order is found and nothing runs, while at case 65 is_trial gives
            // -1 and is added.
            if (columnIndex == -1) {
                // Example: table "app", column "theme_id" and type "INTEGER REFERENCES themes(id)"
                // build ALTER TABLE app ADD COLUMN theme_id INTEGER REFERENCES themes(id);
                // existing rows read the column's default, or NULL when none is given.
                String alterQuery = "ALTER TABLE " + tableName + " ADD COLUMN " + columnName + " " + columnType;
                db.execSQL(alterQuery);
            }
        }
    }

    /**
     * UNIQUE (id) ON CONFLICT REPLACE makes an insert with an existing id replace the stored
     * annotation instead of failing; an insert without an id gets a new one from AUTOINCREMENT.
     */
    private void createAnnotationsTableWithIndex(SQLiteDatabase db) {
        String columns = "(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "body TEXT, " +
                "UNIQUE (id) ON CONFLICT REPLACE)";
        db.execSQL("CREATE TABLE " + Tables.ANNOTATIONS + " " + columns);
        db.execSQL("CREATE INDEX index_annotation_id ON " + Tables.ANNOTATIONS + " (id)");
    }

    /**
     * One row per flashcard state, answer and user; writing the same triple again replaces the
     * older row. flashcard_state_id points at flashcard_states._id, which is what
     * createFlashcardStateDeleteTrigger matches. Only updateTablesForUniqueUserIdDBVersion34
     * creates this table, and case 37 drops it again.
     */
    private void createAnswerStatesTableWithIndex(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE answer_states (_id INTEGER PRIMARY KEY AUTOINCREMENT,flashcard_state_id INTEGER NOT NULL REFERENCES flashcard_states(_id),answer_id INTEGER NOT NULL REFERENCES answers(id),mobile_created_at INTEGER, user_id INTEGER, UNIQUE (flashcard_state_id, answer_id, user_id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE INDEX index_answer_state__id_user_id ON answer_states (_id, user_id)");
        db.execSQL("CREATE INDEX index_answer_state_flashcard_state_id ON answer_states (flashcard_state_id)");
    }

    /**
     * id has no AUTOINCREMENT, so rows keep the ids they are inserted with, and a second insert
     * with the same id replaces the first; the flashcard_id index serves fetching all answers of
     * one flashcard.
     */
    private void createAnswersTableWithIndex(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE answers (id INTEGER PRIMARY KEY,flashcard_id INTEGER,v2_answer_id INTEGER,text TEXT,raw_content TEXT,correct INTEGER,sort_order INTEGER,raw_rationale TEXT,correct_order INTEGER,navigation_item_id INTEGER,UNIQUE (id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE INDEX index_answer_id ON answers (id)");
        db.execSQL("CREATE INDEX index_answer_flashcard_id ON answers (flashcard_id)");
    }

    /**
     * Link table between dashboards and widgets with its own sort_order and hidden flag. It has no
     * UNIQUE constraint, so inserting the same pair twice stores two rows. hidden is already part
     * of this layout, so case 70 only alters tables created before the column existed.
     */
    private void createAppDashboardsDashboardWidgetsTableWithIndex(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE app_dashboards_dashboard_widgets (_id INTEGER PRIMARY KEY AUTOINCREMENT, app_dashboard_id INTEGER, dashboard_widget_id INTEGER, sort_order INTEGER, hidden INTEGER)");
        db.execSQL("CREATE INDEX index_app_dashboards_dashboard_widgets_app_dashboard_id ON app_dashboards_dashboard_widgets (app_dashboard_id)");
        db.execSQL("CREATE INDEX index_app_dashboards_dashboard_widgets_dashboard_widget_id ON app_dashboards_dashboard_widgets (dashboard_widget_id)");
        db.execSQL("CREATE INDEX index_app_dashboards_dashboard_widgets_sort_order ON app_dashboards_dashboard_widgets (sort_order)");
    }

    /**
     * Deletes the widget links whose app_dashboard_id equals the removed dashboard's id. With
     * recursive_triggers on, it also fires when an app_dashboards insert replaces a row with the
     * same id, so links stored before the replace are removed along with the old row.
     */
    private void createAppDashboardsDeleteTrigger(SQLiteDatabase db) {
        db.execSQL("CREATE TRIGGER app_dashboards_delete AFTER DELETE ON app_dashboards BEGIN DELETE FROM app_dashboards_dashboard_widgets WHERE app_dashboards_dashboard_widgets.app_dashboard_id=old.id; END;");
    }

    /**
     * The (platform, user_classification) index serves lookups that filter dashboards on both
     * columns together.
     */
    private void createAppDashboardsTableWithIndex(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE app_dashboards (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, platform TEXT, user_classification TEXT, UNIQUE (id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE INDEX index_app_dashboard_id ON app_dashboards (id)");
        db.execSQL("CREATE INDEX index_app_dashboard_platform_user_classification ON app_dashboards (platform, user_classification)");
    }

    /**
     * One state per association and user; a second write for the pair replaces the first. synced
     * is 0 for new rows unless the insert sets it.
     */
    private void createAssetAssociationStatesTableWithIndex(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE asset_association_states (_id INTEGER PRIMARY KEY AUTOINCREMENT,asset_association_id INTEGER NOT NULL, state TEXT NOT NULL, timestamp INTEGER, user_id INTEGER, synced INTEGER DEFAULT 0, UNIQUE (asset_association_id,user_id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE INDEX index_asset_association_states__id ON asset_association_states (_id)");
        db.execSQL("CREATE INDEX index_asset_association_states_user_id ON asset_association_states (user_id)");
        db.execSQL("CREATE INDEX index_asset_association_states_asset_association_id_user_id ON asset_association_states (asset_association_id, user_id)");
    }

    /**
     * Links two assets, each side given by an id, a type text and an optional context text; the
     * join strings in Tables select rows by asset_a_type and asset_a_context values such as
     * 'Topic' and 'content'. sort_order is part of this layout, so case 63's column add does
     * nothing when case 59 created the table in the same upgrade.
     */
    private void createAssetAssociationsTableWithIndex(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE asset_associations (id INTEGER PRIMARY KEY AUTOINCREMENT, asset_a_id INTEGER, asset_a_type TEXT, asset_a_context TEXT, asset_b_id INTEGER, asset_b_type TEXT, asset_b_context TEXT, button_text TEXT, created_at INTEGER, updated_at INTEGER, sort_order INTEGER, UNIQUE (id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE INDEX index_asset_association_id ON asset_associations (id)");
        db.execSQL("CREATE INDEX index_asset_association_asset_a_id ON asset_associations (asset_a_id)");
        db.execSQL("CREATE INDEX index_asset_association_asset_a_type ON asset_associations (asset_a_type)");
        db.execSQL("CREATE INDEX index_asset_association_asset_b_id ON asset_associations (asset_b_id)");
        db.execSQL("CREATE INDEX index_asset_association_asset_b_type ON asset_associations (asset_b_type)");
    }

    /**
     * Stores elapsed_seconds, current_timestamp and total_time for one attachment and user; a
     * repeat of the pair replaces the row. Case 83, the last migration step, creates it.
     */
    private void createAttachmentStatesTableWithIndex(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE attachment_states (_id INTEGER PRIMARY KEY AUTOINCREMENT, attachment_id INTEGER NOT NULL, elapsed_seconds INTEGER, current_timestamp INTEGER, total_time INTEGER, mobile_created_at INTEGER, user_id INTEGER, synced INTEGER DEFAULT 0, UNIQUE (attachment_id,user_id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE INDEX index_attachment_states__id ON attachment_states (_id)");
        db.execSQL("CREATE INDEX index_attachment_states_user_id ON attachment_states (user_id)");
        db.execSQL("CREATE INDEX index_attachment_states_attachment_id_user_id ON attachment_states (attachment_id, user_id)");
    }

    /**
     * The four small and large content and preview URL columns are already in this layout, so when
     * case 21 creates the table in an upgrade, case 81's addColumnIfNotExists calls find them and
     * change nothing.
     */
    private void createAttachmentsTableWithIndex(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE attachments (id INTEGER PRIMARY KEY,name TEXT,content_file_name TEXT,content_content_type TEXT,content_file_size INTEGER,content_updated_at TEXT,content_meta TEXT,created_at INTEGER,updated_at INTEGER,url TEXT,small_content_url TEXT,large_content_url TEXT,small_custom_preview_url TEXT,large_custom_preview_url TEXT,UNIQUE (id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE INDEX index_attachments_id ON attachments (id)");
    }

    /**
     * bookmarkable_id and bookmarkable_type name the bookmarked item, context_id and context_type
     * where it was bookmarked, such as a flashcard inside a category in the product association
     * join. The five-column UNIQUE with REPLACE means bookmarking the same item in the same
     * context for the same user replaces the row. The join strings in Tables test deleted=0, so a
     * row with deleted set is not matched there.
     */
    private void createBookmarksTableWithIndex(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE bookmarks (_id INTEGER PRIMARY KEY AUTOINCREMENT,bookmarkable_id INTEGER NOT NULL, bookmarkable_type TEXT NOT NULL,context_id INTEGER NOT NULL, context_type TEXT NOT NULL,mobile_created_at INTEGER, deleted INTEGER DEFAULT 0, user_id INTEGER, synced INTEGER DEFAULT 0, UNIQUE (bookmarkable_id,bookmarkable_type,context_id,context_type,user_id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE INDEX index_bookmarks__id ON bookmarks (_id)");
        db.execSQL("CREATE INDEX index_bookmarks_user_id ON bookmarks (user_id)");
        db.execSQL("CREATE INDEX index_bookmarks_bookmarkable_id_user_id ON bookmarks (bookmarkable_id, user_id)");
        db.execSQL("CREATE INDEX index_bookmarks_bookmarkable_type_user_id ON bookmarks (bookmarkable_type, user_id)");
        db.execSQL("CREATE INDEX index_bookmarks_context_id_user_id ON bookmarks (context_id, user_id)");
        db.execSQL("CREATE INDEX index_bookmarks_context_type_user_id ON bookmarks (context_type, user_id)");
    }

    /**
     * A card belongs to a deck through deck_id and points at one asset through asset_type and
     * asset_id; CARDS_JOIN_ASSET_USER_ID_X uses asset_type to choose which of attachments, topics
     * or decks to join.
     */
    private void createCardsTableWithIndex(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE cards (id INTEGER PRIMARY KEY AUTOINCREMENT, deck_id INTEGER, sort_order INTEGER, title TEXT, description TEXT, asset_type TEXT, asset_id INTEGER, featured_image_id INTEGER, UNIQUE (id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE INDEX index_card_id ON cards (id)");
        db.execSQL("CREATE INDEX index_card_deck_id ON cards (deck_id)");
    }

    /**
     * Removes a deleted case's links from cases_images; the images rows themselves are kept.
     */
    private void createCaseDeleteTrigger(SQLiteDatabase db) {
        db.execSQL("CREATE TRIGGER case_delete AFTER DELETE ON cases BEGIN DELETE FROM cases_images WHERE cases_images.case_id=old.id; END;");
    }

    /**
     * One row per category and user, replaced when the pair is written again; category_status_id
     * and category_id carry REFERENCES clauses.
     */
    private void createCategoryStatesTableWithIndex(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE category_states (_id INTEGER PRIMARY KEY AUTOINCREMENT,category_status_id INTEGER NOT NULL REFERENCES category_statuses(id),category_id INTEGER NOT NULL REFERENCES categories(id),number INTEGER, longest_streak INTEGER, mobile_created_at INTEGER, user_id INTEGER, synced INTEGER DEFAULT 0, UNIQUE (category_id,user_id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE INDEX index_category_state__id ON category_states (_id)");
        db.execSQL("CREATE INDEX index_category_state_user_id ON category_states (user_id)");
        db.execSQL("CREATE INDEX index_category_state_category_id_user_id ON category_states (category_id, user_id)");
    }

    /**
     * The table is named ase_flashcards: each row links a flashcard id to a user certification
     * with a question_type and delivery_date, one row per pair. The user_certifications_delete
     * trigger clears a certification's rows here.
     */
    private void createCertificationFlashcardsTableWithIndex(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE ase_flashcards (_id INTEGER PRIMARY KEY AUTOINCREMENT,id INTEGER NOT NULL REFERENCES flashcards(id),user_certification_id INTEGER NOT NULL REFERENCES user_certifications(id),question_type TEXT,delivery_date INTEGER,UNIQUE (id,user_certification_id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE INDEX index_content_type_id_id ON ase_flashcards (id)");
        db.execSQL("CREATE INDEX index_content_type_id_user_certification_id_id ON ase_flashcards (user_certification_id,id)");
    }

    /**
     * Layout used by the case 40 migration. It lacks is_trial, which case 65 adds, while onCreate
     * uses the V66 variant that has it from the start.
     */
    private void createCertificationsTableWithIndex(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE certifications (id INTEGER PRIMARY KEY,name TEXT,category_id INTEGER,certificate_number TEXT,maximum_questions INTEGER,minimum_credits_required INTEGER,questions_per_period INTEGER,lock_out_period INTEGER,days_in_period INTEGER,remedial_delay INTEGER,description_html TEXT,seconds_per_question INTEGER,sort_order INTEGER,UNIQUE (id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE INDEX index_certifications_id ON certifications (id)");
        db.execSQL("CREATE INDEX index_certifications_certificate_number ON certifications (certificate_number)");
    }

    /**
     * Same columns as createCertificationsTableWithIndex plus is_trial; onCreate uses this
     * variant, so a new database needs no later ALTER for that column.
     */
    private void createCertificationsTableWithIndexV66(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE certifications (id INTEGER PRIMARY KEY,name TEXT,category_id INTEGER,certificate_number TEXT,maximum_questions INTEGER,minimum_credits_required INTEGER,questions_per_period INTEGER,lock_out_period INTEGER,days_in_period INTEGER,remedial_delay INTEGER,description_html TEXT,seconds_per_question INTEGER,sort_order INTEGER,is_trial INTEGER,UNIQUE (id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE INDEX index_certifications_id ON certifications (id)");
        db.execSQL("CREATE INDEX index_certifications_certificate_number ON certifications (certificate_number)");
    }

    /**
     * preferred_purchase_order_id is part of this layout, so case 74's column add does nothing
     * when case 72 created the table earlier in the same upgrade.
     */
    private void createClassificationTableWithIndex(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE classifications (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, display_name TEXT, preferred_purchase_order_id INTEGER, UNIQUE (id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE INDEX index_classification_entry_id ON classifications (id)");
        db.execSQL("CREATE INDEX index_classification_entry_name ON classifications (name)");
    }

    /**
     * Keyed only by the generated _id, so the REPLACE on _id takes effect only when an insert
     * names an _id that already exists.
     */
    private void createCrossSellsTableWithIndex(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE cross_sells (_id INTEGER PRIMARY KEY AUTOINCREMENT,cta_link TEXT,app_icon_url TEXT,app_promotional_image_url TEXT,UNIQUE (_id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE INDEX index_cross_sells__id ON cross_sells (_id)");
    }

    /**
     * Orders decks within a dashboard widget; DASHBOARD_WIDGETS_DECKS_JOIN_DECKS_JOIN_ATTACHMENTS
     * reads it together with each deck and the deck's icon attachment.
     */
    private void createDashboardWidgetsDecksTableWithIndex(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE dashboard_widgets_decks (id INTEGER PRIMARY KEY AUTOINCREMENT, dashboard_widget_id INTEGER, deck_id INTEGER, sort_order INTEGER, UNIQUE (id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE INDEX index_dashboardWidgetsDeck_id ON dashboard_widgets_decks (id)");
    }

    /**
     * icon_attachment_id and config are part of this layout, so cases 79 and 82 only alter tables
     * created before those columns existed.
     */
    private void createDashboardWidgetsTableWithIndex(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE dashboard_widgets (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, navigation_group_id INTEGER, widget_type TEXT, question_id INTEGER, icon_attachment_id INTEGER, config TEXT, UNIQUE (id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE INDEX index_dashboard_widgets_id ON dashboard_widgets (id)");
    }

    /**
     * icon_id refers to an attachment; DECKS_JOIN_ATTACHMENTS joins it to attachments.id.
     */
    private void createDecksTableWithIndex(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE decks (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, icon_id INTEGER, deck_type TEXT, UNIQUE (id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE INDEX index_deck_id ON decks (id)");
    }

    /**
     * Keyed by exhibit_item_id, so one exhibit_id spans several rows, one per item with its own
     * number and deleted flags; the exhibit_id index serves fetching all items of one exhibit.
     */
    private void createExhibitsTableWithIndex(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE exhibits (exhibit_item_id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,exhibit_deleted INTEGER,exhibit_id INTEGER,title TEXT,content TEXT,raw_content TEXT,number INTEGER,exhibit_item_deleted INTEGER,UNIQUE (exhibit_item_id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE INDEX index_exhibit_exhibit_id ON exhibits (exhibit_id)");
        db.execSQL("CREATE INDEX index_exhibit_exhibit_item_id ON exhibits (exhibit_item_id)");
    }

    /**
     * Clears four link tables for a removed flashcard. This body names flashcards_categories,
     * which case 64 drops, so before that table goes the trigger must be swapped for the V65 body;
     * a trigger whose body names a missing table makes the delete that fires it fail.
     */
    private void createFlashcardDeleteTrigger(SQLiteDatabase db) {
        db.execSQL("CREATE TRIGGER flashcard_delete AFTER DELETE ON flashcards BEGIN DELETE FROM flashcards_categories WHERE flashcards_categories.flashcard_id=old.id; DELETE FROM flashcards_images WHERE flashcards_images.flashcard_id=old.id; DELETE FROM flashcards_mnemonics WHERE flashcards_mnemonics.flashcard_id=old.id; DELETE FROM flashcards_attachments WHERE flashcards_attachments.flashcard_id=old.id; END;");
    }

    /**
     * Same cleanup without flashcards_categories; onCreate and case 64 install this version.
     */
    private void createFlashcardDeleteTriggerV65(SQLiteDatabase db) {
        db.execSQL("CREATE TRIGGER flashcard_delete AFTER DELETE ON flashcards BEGIN DELETE FROM flashcards_images WHERE flashcards_images.flashcard_id=old.id; DELETE FROM flashcards_mnemonics WHERE flashcards_mnemonics.flashcard_id=old.id; DELETE FROM flashcards_attachments WHERE flashcards_attachments.flashcard_id=old.id; END;");
    }

    /**
     * Removes the answer_states rows whose flashcard_state_id equals the removed state's _id.
     */
    private void createFlashcardStateDeleteTrigger(SQLiteDatabase db) {
        db.execSQL("CREATE TRIGGER flashcard_states_delete AFTER DELETE ON flashcard_states BEGIN DELETE FROM answer_states WHERE answer_states.flashcard_state_id=old._id; END;");
    }

    /**
     * Same cleanup aimed at flashcard_states_answers, the table that takes over from answer_states
     * at case 37; onCreate and case 37 install this variant.
     */
    private void createFlashcardStateDeleteTriggerDBVersion38(SQLiteDatabase db) {
        db.execSQL("CREATE TRIGGER flashcard_states_delete AFTER DELETE ON flashcard_states BEGIN DELETE FROM flashcard_states_answers WHERE flashcard_states_answers.flashcard_state_id=old._id; END;");
    }

    /**
     * Links a flashcard state to an answer. Its only UNIQUE is on _id, so the same state and
     * answer pair can be stored more than once.
     */
    private void createFlashcardStatesAnswersTableWithIndexDBVersion38(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE flashcard_states_answers (_id INTEGER PRIMARY KEY AUTOINCREMENT,flashcard_state_id INTEGER NOT NULL REFERENCES flashcards(id),answer_id INTEGER NOT NULL REFERENCES answers(id),UNIQUE (_id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE INDEX index_flashcard_states_answers_flashcard_state_id ON flashcard_states_answers (flashcard_state_id)");
        db.execSQL("CREATE INDEX index_flashcard_states_answers_answer_id ON flashcard_states_answers (answer_id)");
    }

    /**
     * Older layout with answer_status_id, used only by updateTablesForUniqueUserIdDBVersion34; it
     * also installs the answer_states trigger, and case 37 later drops both that trigger and this
     * table.
     */
    private void createFlashcardStatesTableWithIndexAndTrigger(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE flashcard_states (_id INTEGER PRIMARY KEY AUTOINCREMENT,flashcard_id INTEGER NOT NULL REFERENCES flashcards(id),category_id INTEGER NOT NULL REFERENCES categories(id),flashcard_status_id INTEGER NOT NULL REFERENCES flashcard_statuses(id),answer_status_id INTEGER NOT NULL REFERENCES answer_statuses(id),raw_answer_data TEXT, image_id INTEGER, image_to_upload INTEGER DEFAULT 0, time_in_seconds INTEGER, mobile_created_at INTEGER, user_id INTEGER, synced INTEGER DEFAULT 0, UNIQUE (flashcard_id,category_id,user_id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE INDEX index_flashcard_state__id ON flashcard_states (_id)");
        db.execSQL("CREATE INDEX index_flashcard_state_user_id ON flashcard_states (user_id)");
        db.execSQL("CREATE INDEX index_flashcard_state_flashcard_status_id_user_id ON flashcard_states (flashcard_status_id, user_id)");
        db.execSQL("CREATE INDEX index_flashcard_state_category_id_flashcard_status_id_user_id ON flashcard_states (category_id, flashcard_status_id, user_id)");
        db.execSQL("CREATE INDEX index_flashcard_state_flashcard_id_category_id_user_id ON flashcard_states (flashcard_id, category_id, user_id)");
        createFlashcardStateDeleteTrigger(db);
    }

    /**
     * Current layout: no answer_status_id, with correct and last_reset_at added. The UNIQUE on
     * flashcard_id, category_id and user_id with REPLACE deletes the old row when a state for the
     * same triple is written; with recursive triggers on, that delete runs
     * flashcard_states_delete. Example: user 5, flashcard 10, category 3 stored as _id 40; a new
     * state for that triple removes _id 40 and its flashcard_states_answers rows and inserts a row
     * with a higher _id. The trigger is left to the callers.
     */
    private void createFlashcardStatesTableWithIndexDBVersion38(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE flashcard_states (_id INTEGER PRIMARY KEY AUTOINCREMENT,flashcard_id INTEGER NOT NULL REFERENCES flashcards(id),category_id INTEGER NOT NULL REFERENCES categories(id),flashcard_status_id INTEGER NOT NULL REFERENCES flashcard_statuses(id),raw_answer_data TEXT, image_id INTEGER, image_to_upload INTEGER DEFAULT 0, time_in_seconds INTEGER, mobile_created_at INTEGER, correct INTEGER, user_id INTEGER, synced INTEGER DEFAULT 0, last_reset_at INTEGER, UNIQUE (flashcard_id,category_id,user_id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE INDEX index_flashcard_state__id ON flashcard_states (_id)");
        db.execSQL("CREATE INDEX index_flashcard_state_user_id ON flashcard_states (user_id)");
        db.execSQL("CREATE INDEX index_flashcard_state_flashcard_status_id_user_id ON flashcard_states (flashcard_status_id, user_id)");
        db.execSQL("CREATE INDEX index_flashcard_state_category_id_flashcard_status_id_user_id ON flashcard_states (category_id, flashcard_status_id, user_id)");
        db.execSQL("CREATE INDEX index_flashcard_state_flashcard_id_category_id_user_id ON flashcard_states (flashcard_id, category_id, user_id)");
    }

    /**
     * One row per flashcard and attachment pair; flashcard_delete removes a flashcard's rows here.
     */
    private void createFlashcardsAttachmentsTableWithIndex(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE flashcards_attachments (_id INTEGER PRIMARY KEY AUTOINCREMENT,flashcard_id INTEGER NOT NULL REFERENCES flashcards(id),attachment_id INTEGER NOT NULL REFERENCES attachments(id),UNIQUE (flashcard_id,attachment_id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE INDEX index_flashcard_attachment_flashcard_id ON flashcards_attachments (flashcard_id)");
    }

    /**
     * External-content FTS4 table: it stores only the full-text index over attachments.name, reads
     * the text back from attachments by docid, which equals the attachments rowid and so its id,
     * and is not updated by writes to attachments on its own. IF NOT EXISTS lets a second call
     * pass without error.
     */
    private void createFtsTableAttachments(SQLiteDatabase db) {
        db.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS attachments_fts USING fts4 ( content='attachments',name)");
    }

    /**
     * Indexes category names from categories the same external-content way; case 43 adds it to
     * upgraded databases.
     */
    private void createFtsTableCategories(SQLiteDatabase db) {
        db.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS categories_fts USING fts4 ( content='categories', name)");
    }

    /**
     * Indexes question and rationale of flashcards; created by onCreate and by case 38, where IF
     * NOT EXISTS keeps any existing flashcards_fts as it is.
     */
    private void createFtsTableFlashcards(SQLiteDatabase db) {
        db.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS flashcards_fts USING fts4 ( content='flashcards', question, rationale)");
    }

    /**
     * Case 38 drops mnemonics_fts before calling this, so the new table is built with the title
     * and raw_content columns rather than kept by IF NOT EXISTS.
     */
    private void createFtsTableMnemonics(SQLiteDatabase db) {
        db.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS mnemonics_fts USING fts4 ( content='mnemonics', title, raw_content)");
    }

    /**
     * Indexes drug names; docid lines up with monograph_drug_names.id.
     */
    private void createFtsTableMonographDrugNames(SQLiteDatabase db) {
        db.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS monograph_drug_names_fts USING fts4 ( content='monograph_drug_names',name)");
    }

    /**
     * Indexes generic_name and trade_names of monographs; case 43 adds it together with the
     * monograph tables.
     */
    private void createFtsTableMonographs(SQLiteDatabase db) {
        db.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS monographs_fts USING fts4 ( content='monographs',generic_name, trade_names)");
    }

    /**
     * Indexes topic title and content; case 52 adds it after case 51 creates topics.
     */
    private void createFtsTableTopics(SQLiteDatabase db) {
        db.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS topics_fts USING fts4 ( content='topics',title, content)");
    }

    /**
     * grouping_type values are tested in the joins, such as 'Standard' in the flashcard product
     * association string.
     */
    private void createGroupingsTableWithIndex(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE groupings (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, grouping_type TEXT, created_at INTEGER, updated_at INTEGER, UNIQUE (id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE INDEX index_groupings_id ON groupings (id)");
    }

    /**
     * A highlight is identified by its text and occurrence within a section of a resource for one
     * user; the six-column UNIQUE replaces on repeat. The two indexes serve finding a user's rows
     * by synced flag and a resource's rows by deleted flag.
     */
    private void createHighlightsTableWithIndex(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE highlights (_id INTEGER PRIMARY KEY AUTOINCREMENT,highlight_text TEXT NOT NULL,occurrence INTEGER NOT NULL,section_id INTEGER NOT NULL,resource_id INTEGER NOT NULL,resource_type TEXT NOT NULL,mobile_created_at INTEGER,deleted INTEGER DEFAULT 0,user_id INTEGER,synced INTEGER DEFAULT 0,UNIQUE (highlight_text,occurrence,section_id,resource_id,resource_type,user_id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE INDEX index_user_id_synced ON highlights (user_id,synced)");
        db.execSQL("CREATE INDEX index_resource_id_resource_type_deleted_user_id ON highlights (resource_id,resource_type,deleted,user_id)");
    }

    /**
     * Each row stores x1, y1, x2, y2 and width for an image_id and a v3_flashcard_id; both id
     * columns are indexed for lookups from either side.
     */
    private void createHotspotsTableWithIndex(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE hotspots (id INTEGER PRIMARY KEY AUTOINCREMENT,v3_flashcard_id INTEGER,image_id INTEGER,x1 INTEGER,y1 INTEGER,x2 INTEGER,y2 INTEGER,width INTEGER,UNIQUE (id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE INDEX index_hotspot_id ON hotspots (id)");
        db.execSQL("CREATE INDEX index_hotspot_v3_flashcard_id ON hotspots (v3_flashcard_id)");
        db.execSQL("CREATE INDEX index_hotspot_image_id ON hotspots (image_id)");
    }

    /**
     * Content columns for a learning module; module_sections rows point back here through
     * learning_module_id.
     */
    private void createLearningModulesTableWithIndex(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE learning_modules (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, description TEXT, additional_information_html TEXT, completion_page_html TEXT, learning_module_type TEXT, featured_attachment_id INTEGER, created_at INTEGER, updated_at INTEGER, UNIQUE (id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE INDEX index_learning_modules_id ON learning_modules (id)");
    }

    /**
     * Removes a deleted mnemonic's category links and image links; the categories and images rows
     * are kept.
     */
    private void createMnemonicDeleteTrigger(SQLiteDatabase db) {
        db.execSQL("CREATE TRIGGER mnemonic_delete AFTER DELETE ON mnemonics BEGIN DELETE FROM categories_mnemonics WHERE categories_mnemonics.mnemonic_id=old.id; DELETE FROM mnemonics_images WHERE mnemonics_images.mnemonic_id=old.id; END;");
    }

    /**
     * Subtopics belong to a mnemonic through mnemonic_id, which is indexed for fetching them
     * together.
     */
    private void createMnemonicSubtopicsTableWithIndex(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE mnemonic_subtopics (id INTEGER PRIMARY KEY,number INTEGER,title TEXT,raw_content TEXT,mnemonic_id INTEGER,UNIQUE (id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE INDEX index_mnemonic_subtopics_id ON mnemonic_subtopics (id)");
        db.execSQL("CREATE INDEX index_mnemonic_subtopics_mnemonic_id ON mnemonic_subtopics (mnemonic_id)");
    }

    /**
     * learning_module_id ties a section to its module; the learning module join strings in Tables
     * follow it from learning_modules to module_sections.
     */
    private void createModuleSectionsTableWithIndex(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE module_sections (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, description TEXT, completion_page_html TEXT, learning_module_id INTEGER, sort_order INTEGER, created_at INTEGER, updated_at INTEGER, UNIQUE (id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE INDEX index_module_sections_id ON module_sections (id)");
    }

    /**
     * One row per monograph and category pair; the category_id index serves finding a category's
     * monographs.
     */
    private void createMonographCategoriesTableWithIndex(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE monographs_categories (_id INTEGER PRIMARY KEY AUTOINCREMENT,monograph_id INTEGER,category_id INTEGER,UNIQUE (monograph_id,category_id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE INDEX index_monograph_category_category_id ON monographs_categories (category_id)");
        db.execSQL("CREATE INDEX index_monograph_category_monograph_id_category_id ON monographs_categories (monograph_id,category_id)");
    }

    /**
     * UNIQUE on name with REPLACE means a drug name is stored once: writing the same name again
     * replaces the row, and an insert that omits id gets a new one from AUTOINCREMENT.
     */
    private void createMonographDrugNamesTableWithIndex(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE monograph_drug_names (id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,monograph_id INTEGER,UNIQUE (name) ON CONFLICT REPLACE)");
        db.execSQL("CREATE INDEX index_monograph_drug_name_name ON monograph_drug_names (name)");
    }

    /**
     * id has no AUTOINCREMENT, so rows keep their inserted ids; generic_name and trade_names are
     * indexed and also feed monographs_fts.
     */
    private void createMonographsTableWithIndex(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE monographs (id INTEGER PRIMARY KEY,publisher_id TEXT,description TEXT,publisher_last_updated_at INTEGER,updated_at INTEGER,data_attributes TEXT,generic_name TEXT,trade_names TEXT,lrc_rating TEXT,UNIQUE (id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE INDEX index_monograph_generic_name ON monographs (generic_name)");
        db.execSQL("CREATE INDEX index_monograph_trade_names ON monographs (trade_names)");
    }

    /**
     * Table and index creation are split, and every caller runs the table helper before the index
     * helper, since CREATE INDEX needs the table to exist.
     */
    private void createNavigationGroupsIndex(SQLiteDatabase db) {
        db.execSQL("CREATE INDEX index_navigation_group_id ON navigation_groups (id)");
    }

    private void createNavigationGroupsTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE navigation_groups (id INTEGER PRIMARY KEY,name TEXT,created_at INTEGER,updated_at INTEGER,UNIQUE (id) ON CONFLICT REPLACE)");
    }

    private void createNavigationIconsIndex(SQLiteDatabase db) {
        db.execSQL("CREATE INDEX index_navigation_icon_id ON navigation_icons (id)");
    }

    private void createNavigationIconsTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE navigation_icons (id INTEGER PRIMARY KEY,filename TEXT,url TEXT,created_at INTEGER,updated_at INTEGER,UNIQUE (id) ON CONFLICT REPLACE)");
    }

    private void createNavigationItemsIndex(SQLiteDatabase db) {
        db.execSQL("CREATE INDEX index_navigation_item_id ON navigation_items (id)");
    }

    /**
     * Earlier layout without active_name, active_navigation_icon_id and theme_color_key, used by
     * case 14; cases 27 and 44 add those three columns later in the same upgrade.
     */
    private void createNavigationItemsTableV1(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE navigation_items (id INTEGER PRIMARY KEY,name TEXT,navigation_icon_id INTEGER,resource_id INTEGER,navigation_destination TEXT,navigation_group_id INTEGER,sort_order INTEGER,created_at INTEGER,updated_at INTEGER,UNIQUE (id) ON CONFLICT REPLACE)");
    }

    /**
     * Full layout with all three later columns; onCreate uses it.
     */
    private void createNavigationItemsTableV2(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE navigation_items (id INTEGER PRIMARY KEY,name TEXT,active_name TEXT,navigation_icon_id INTEGER,active_navigation_icon_id INTEGER,resource_id INTEGER,navigation_destination TEXT,navigation_group_id INTEGER,sort_order INTEGER,created_at INTEGER,updated_at INTEGER,theme_color_key TEXT,UNIQUE (id) ON CONFLICT REPLACE)");
    }

    /**
     * Same identity scheme as bookmarks, a notable item plus a context per user, with UNIQUE
     * replace over those five columns and a deleted flag that defaults to 0.
     */
    private void createNotesTableWithIndex(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE notes (_id INTEGER PRIMARY KEY AUTOINCREMENT,notable_id INTEGER NOT NULL, notable_type TEXT NOT NULL,context_id INTEGER NOT NULL, context_type TEXT NOT NULL,content TEXT,created_at INTEGER, updated_at INTEGER, deleted INTEGER DEFAULT 0, user_id INTEGER, synced INTEGER DEFAULT 0, UNIQUE (notable_id,notable_type,context_id,context_type,user_id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE INDEX index_notes__id ON notes (_id)");
        db.execSQL("CREATE INDEX index_notes_user_id ON notes (user_id)");
        db.execSQL("CREATE INDEX index_notes_notable_id_user_id ON notes (notable_id, user_id)");
        db.execSQL("CREATE INDEX index_notes_notable_type_user_id ON notes (notable_type, user_id)");
        db.execSQL("CREATE INDEX index_notes_context_id_user_id ON notes (context_id, user_id)");
        db.execSQL("CREATE INDEX index_notes_context_type_user_id ON notes (context_type, user_id)");
    }

    /**
     * Links a category to an asset given by asset_type and asset_id, with sort_order and
     * visibility; the join strings in Tables repeatedly test category_id IS 0, which matches only
     * a stored 0, never NULL.
     */
    private void createProductAssociationsTableWithIndex(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE product_associations (id INTEGER PRIMARY KEY AUTOINCREMENT, category_id INTEGER, asset_id INTEGER, asset_type TEXT, sort_order INTEGER, visibility INTEGER, created_at INTEGER, updated_at INTEGER, UNIQUE (id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE INDEX index_product_association_id ON product_associations (id)");
        db.execSQL("CREATE INDEX index_product_association_category_id ON product_associations (category_id)");
        db.execSQL("CREATE INDEX asset_type ON product_associations (asset_type)");
        db.execSQL("CREATE INDEX asset_id ON product_associations (asset_id)");
    }

    /**
     * Removes a deleted order's category and navigation item links. Both link tables must exist
     * when a purchase order is deleted, since the body names them.
     */
    private void createPurchaseOrderDeleteTrigger(SQLiteDatabase db) {
        db.execSQL("CREATE TRIGGER purchase_orders_delete AFTER DELETE ON purchase_orders BEGIN DELETE FROM purchase_orders_categories WHERE purchase_orders_categories.purchase_order_id=old.id; DELETE FROM purchase_orders_navigation_items WHERE purchase_orders_navigation_items.purchase_order_id=old.id; END;");
    }

    /**
     * Case 18 drops and recreates this table; dropping a table in SQLite also drops its triggers,
     * so each creator calls createPurchaseOrderDeleteTrigger right after.
     */
    private void createPurchaseOrderTableAndIndex(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE purchase_orders (id INTEGER PRIMARY KEY,app_id INTEGER,name TEXT,description TEXT,google_product_id TEXT,amazon_product_id TEXT,sort_order INTEGER,tagline TEXT,background_color_red INTEGER,background_color_green INTEGER,background_color_blue INTEGER,background_color_alpha REAL,number_of_questions INTEGER,number_of_quizzes INTEGER,purchase_order_type_id INTEGER,parent_id INTEGER,is_free INTEGER DEFAULT 0,tagline_html TEXT,description_html TEXT,upgrade_image_url TEXT,show_on_mobile INTEGER DEFAULT 0,user_classification TEXT,UNIQUE (id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE INDEX index_purchase_order_id ON purchase_orders (id)");
        db.execSQL("CREATE INDEX index_purchase_order_google_product_id ON purchase_orders (google_product_id)");
    }

    /**
     * Indexes id and name of purchase_order_types; called after createPurchaseOrderTypesTable in
     * both onCreate and case 12.
     */
    private void createPurchaseOrderTypesIndex(SQLiteDatabase db) {
        db.execSQL("CREATE INDEX index_purchase_order_type_id ON purchase_order_types (id)");
        db.execSQL("CREATE INDEX index_purchase_order_type_name ON purchase_order_types (name)");
    }

    private void createPurchaseOrderTypesTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE purchase_order_types (id INTEGER PRIMARY KEY,name TEXT,UNIQUE (id) ON CONFLICT REPLACE)");
    }

    /**
     * One row per order and attachment pair; both ids are indexed for lookups from either side.
     */
    private void createPurchaseOrdersAttachmentsTableWithIndex(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE purchase_orders_attachments (_id INTEGER PRIMARY KEY AUTOINCREMENT,purchase_order_id INTEGER NOT NULL REFERENCES purchase_orders(id),attachment_id INTEGER NOT NULL REFERENCES attachments(id),UNIQUE (purchase_order_id,attachment_id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE INDEX index_purchase_orders_attachments_purchase_order_id ON purchase_orders_attachments (purchase_order_id)");
        db.execSQL("CREATE INDEX index_purchase_orders_attachments_attachment_id ON purchase_orders_attachments (attachment_id)");
    }

    /**
     * One row per order and category pair; the receipts join strings in Tables reach categories
     * through this table.
     */
    private void createPurchaseOrdersCategoriesTableAndIndex(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE purchase_orders_categories (_id INTEGER PRIMARY KEY AUTOINCREMENT,purchase_order_id INTEGER NOT NULL REFERENCES purchase_orders(id),category_id INTEGER NOT NULL REFERENCES categories(id),UNIQUE (purchase_order_id,category_id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE INDEX index_purchase_orders_categories_category_id ON purchase_orders_categories (category_id)");
        db.execSQL("CREATE INDEX index_purchase_orders_categories_purchase_order_id ON purchase_orders_categories (purchase_order_id)");
    }

    /**
     * The trigger is a second AFTER DELETE trigger on purchase_orders next to
     * purchase_orders_delete; SQLite runs every such trigger on each delete, so this one only
     * clears the features of the deleted order.
     */
    private void createPurchaseOrdersFeaturesTableWithIndexAndTrigger(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE purchase_orders_features (_id INTEGER PRIMARY KEY AUTOINCREMENT,purchase_order_id INTEGER NOT NULL REFERENCES purchase_orders(id),feature TEXT NOT NULL ,UNIQUE (purchase_order_id,feature) ON CONFLICT REPLACE)");
        db.execSQL("CREATE INDEX index_purchase_orders_features_purchase_order_id ON purchase_orders_features (purchase_order_id)");
        db.execSQL("CREATE INDEX index_purchase_orders_features_feature ON purchase_orders_features (feature)");
        db.execSQL("CREATE TRIGGER purchase_orders_features_delete AFTER DELETE ON purchase_orders BEGIN DELETE FROM purchase_orders_features WHERE purchase_orders_features.purchase_order_id=old.id; END;");
    }

    /**
     * Adds a further AFTER DELETE trigger on purchase_orders for the learning module links; the
     * table must already exist since CREATE TRIGGER names it in its ON clause.
     */
    private void createPurchaseOrdersLearningModulesTableWithIndexAndTrigger(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE purchase_orders_learning_modules (_id INTEGER PRIMARY KEY AUTOINCREMENT,purchase_order_id INTEGER NOT NULL REFERENCES purchase_orders(id),learning_module_id INTEGER NOT NULL REFERENCES learning_modules(id),UNIQUE (purchase_order_id,learning_module_id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE INDEX index_purchase_orders_learning_modules_purchase_order_id ON purchase_orders_learning_modules (purchase_order_id)");
        db.execSQL("CREATE INDEX index_purchase_orders_learning_modules_learning_module_id ON purchase_orders_learning_modules (learning_module_id)");
        db.execSQL("CREATE TRIGGER purchase_orders_learning_modules_delete AFTER DELETE ON purchase_orders BEGIN DELETE FROM purchase_orders_learning_modules WHERE purchase_orders_learning_modules.purchase_order_id=old.id; END;");
    }

    /**
     * Indexes both link columns of purchase_orders_navigation_items; called after the table
     * helper.
     */
    private void createPurchaseOrdersNavigationItemsIndex(SQLiteDatabase db) {
        db.execSQL("CREATE INDEX index_purchase_orders_navigation_items_purchase_order_id ON purchase_orders_navigation_items (purchase_order_id)");
        db.execSQL("CREATE INDEX index_purchase_orders_navigation_items_navigation_item_id ON purchase_orders_navigation_items (navigation_item_id)");
    }

    private void createPurchaseOrdersNavigationItemsTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE purchase_orders_navigation_items (_id INTEGER PRIMARY KEY AUTOINCREMENT,purchase_order_id INTEGER NOT NULL REFERENCES purchase_orders(id),navigation_item_id INTEGER NOT NULL REFERENCES navigation_items(id),UNIQUE (purchase_order_id,navigation_item_id) ON CONFLICT REPLACE)");
    }

    /**
     * Layout keyed by account_name; cases 12 and 14 create it and case 33 replaces it with the V34
     * layout keyed by user_id.
     */
    private void createPurchaseReceiptStateTableWithIndexDBVersion15(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE purchase_receipts (_id INTEGER PRIMARY KEY AUTOINCREMENT,purchase_order_id TEXT,platform TEXT,platform_receipt TEXT,payment_method TEXT,purchased_price INTEGER,purchased_currency TEXT,purchased_at INTEGER,mobile_created_at INTEGER,account_name TEXT,synced INTEGER DEFAULT 0,trial_mode INTEGER,starts_at INTEGER,expires_at INTEGER,subscription_data TEXT,UNIQUE (purchase_order_id,platform_receipt,account_name) ON CONFLICT REPLACE)");
        db.execSQL("CREATE INDEX index_purchase_receipt__id ON purchase_receipts (_id)");
        db.execSQL("CREATE INDEX index_purchase_receipt_starts_at_expires_at_trial_mode ON purchase_receipts (starts_at, expires_at, trial_mode)");
    }

    /**
     * Same as the V15 layout with user_id in place of account_name, also in the UNIQUE; case 54
     * later adds auto_renew to it.
     */
    private void createPurchaseReceiptStateTableWithIndexDBVersion34(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE purchase_receipts (_id INTEGER PRIMARY KEY AUTOINCREMENT,purchase_order_id TEXT,platform TEXT,platform_receipt TEXT,payment_method TEXT,purchased_price INTEGER,purchased_currency TEXT,purchased_at INTEGER,mobile_created_at INTEGER,user_id INTEGER,synced INTEGER DEFAULT 0,trial_mode INTEGER,starts_at INTEGER,expires_at INTEGER,subscription_data TEXT,UNIQUE (purchase_order_id,platform_receipt,user_id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE INDEX index_purchase_receipt__id ON purchase_receipts (_id)");
        db.execSQL("CREATE INDEX index_purchase_receipt_starts_at_expires_at_trial_mode ON purchase_receipts (starts_at, expires_at, trial_mode)");
    }

    /**
     * V34 layout plus auto_renew DEFAULT 0; onCreate uses this, so a new database never needs case
     * 54's ALTER.
     */
    private void createPurchaseReceiptStateTableWithIndexDBVersion53(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE purchase_receipts (_id INTEGER PRIMARY KEY AUTOINCREMENT,purchase_order_id TEXT,platform TEXT,platform_receipt TEXT,payment_method TEXT,purchased_price INTEGER,purchased_currency TEXT,purchased_at INTEGER,mobile_created_at INTEGER,user_id INTEGER,synced INTEGER DEFAULT 0,trial_mode INTEGER,starts_at INTEGER,expires_at INTEGER,subscription_data TEXT,auto_renew INTEGER DEFAULT 0,UNIQUE (purchase_order_id,platform_receipt,user_id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE INDEX index_purchase_receipt__id ON purchase_receipts (_id)");
        db.execSQL("CREATE INDEX index_purchase_receipt_starts_at_expires_at_trial_mode ON purchase_receipts (starts_at, expires_at, trial_mode)");
    }

    /**
     * No UNIQUE constraint, so every insert adds a row; the user column here is hlt_user_id, and
     * questionnaire_id is TEXT.
     */
    private void createQuestionnaireStateTableWithIndex(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE questionnaire_state (_id INTEGER PRIMARY KEY AUTOINCREMENT, question_id INTEGER, timestamp INTEGER, response TEXT, hlt_user_id INTEGER, questionnaire_id TEXT)");
        db.execSQL("CREATE INDEX index_questionnaire_state_question_id ON questionnaire_state (question_id)");
        db.execSQL("CREATE INDEX index_questionnaire_state_hlt_user_id ON questionnaire_state (hlt_user_id)");
        db.execSQL("CREATE INDEX index_questionnaire_state_questionnaire_id ON questionnaire_state (questionnaire_id)");
    }

    /**
     * One row per date text and user; writing the same pair replaces the row, so each write stores
     * the whole count for that day rather than adding to it.
     */
    private void createQuestionsAnsweredCountStatesTableWithIndex(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE questions_answered_count_states (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER, date TEXT, count INTEGER, UNIQUE (date, user_id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE INDEX index_questions_answered_count_states__id ON questions_answered_count_states (_id)");
        db.execSQL("CREATE INDEX index_questions_answered_count_states_user_id ON questions_answered_count_states (user_id)");
        db.execSQL("CREATE INDEX index_questions_answered_count_states_date_user_id ON questions_answered_count_states (date, user_id)");
    }

    private void createSyncHistoryIndex(SQLiteDatabase db) {
        db.execSQL("CREATE INDEX index_sync_history_asset_uri ON sync_history (asset_uri)");
    }

    /**
     * UNIQUE (asset_uri) with REPLACE keeps one row per asset_uri. requestModelSync writes class
     * simple names with updated_at 0, while the DELETE steps in onUpgrade remove rows keyed by
     * content URI path segments; priority defaults to 0.
     */
    private void createSyncHistoryTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE sync_history (id INTEGER PRIMARY KEY AUTOINCREMENT,asset_uri TEXT,updated_at INTEGER DEFAULT 0,priority INTEGER DEFAULT 0,UNIQUE (asset_uri) ON CONFLICT REPLACE)");
    }

    /**
     * Layout keyed by account_name; case 15 creates it and case 33 drops it for the V34 layout.
     */
    private void createSyncUserHistoryTableWithIndexDBVersion16(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE sync_user_history (id INTEGER PRIMARY KEY AUTOINCREMENT,asset_uri TEXT,updated_at INTEGER DEFAULT 0,account_name TEXT,UNIQUE (asset_uri,account_name) ON CONFLICT REPLACE)");
        db.execSQL("CREATE INDEX content_sync_user_history_asset_uri_account_name ON sync_user_history (asset_uri, account_name)");
    }

    /**
     * Keyed by asset_uri and user_id; onCreate and case 33 use this layout.
     */
    private void createSyncUserHistoryTableWithIndexDBVersion34(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE sync_user_history (id INTEGER PRIMARY KEY AUTOINCREMENT,asset_uri TEXT,updated_at INTEGER DEFAULT 0,user_id INTEGER,UNIQUE (asset_uri,user_id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE INDEX index_sync_user_history_asset_uri_user_id ON sync_user_history (asset_uri, user_id)");
    }

    /**
     * content_css is stored per theme; app.theme_id refers to these rows.
     */
    private void createThemeTableWithIndex(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE themes (id INTEGER PRIMARY KEY,name TEXT, content_css TEXT, UNIQUE (id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE INDEX index_theme_id ON themes (id)");
    }

    /**
     * status is free text; the join strings in Tables only attach rows with status 'viewed' and
     * deleted=0 for the bound user.
     */
    private void createTopicStatesTableWithIndex(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE topic_states (_id INTEGER PRIMARY KEY AUTOINCREMENT,topic_id INTEGER NOT NULL, status TEXT NOT NULL,mobile_created_at INTEGER, created_at INTEGER, updated_at INTEGER, deleted INTEGER DEFAULT 0, user_id INTEGER, synced INTEGER DEFAULT 0, UNIQUE (topic_id,user_id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE INDEX index_topic_states__id ON topic_states (_id)");
        db.execSQL("CREATE INDEX index_topic_states_user_id ON topic_states (user_id)");
        db.execSQL("CREATE INDEX index_topic_states_topic_id_user_id ON topic_states (topic_id, user_id)");
    }

    /**
     * topic_type is NOT NULL with an empty-string default, so an insert that omits it stores ''
     * instead of failing; parent_id links topics into a tree and is indexed.
     */
    private void createTopicsTableWithIndex(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE topics (id INTEGER PRIMARY KEY AUTOINCREMENT,parent_id INTEGER, title TEXT, content TEXT, sort_order INTEGER, path TEXT, topic_type TEXT NOT NULL DEFAULT '', created_at INTEGER, updated_at INTEGER, UNIQUE (id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE INDEX index_topic_id ON topics (id)");
        db.execSQL("CREATE INDEX index_topic_parent_id ON topics (parent_id)");
    }

    /**
     * Removes the ase_flashcards rows of a deleted user certification by matching
     * user_certification_id to old.id.
     */
    private void createUserCertificationsDeleteTrigger(SQLiteDatabase db) {
        db.execSQL("CREATE TRIGGER user_certifications_delete AFTER DELETE ON user_certifications BEGIN DELETE FROM ase_flashcards WHERE ase_flashcards.user_certification_id=old.id; END;");
    }

    /**
     * The UNIQUE is on certification_id and user_id rather than id, so a row for an existing pair
     * replaces the old one whatever its id. With recursive triggers on, that replace fires
     * user_certifications_delete and clears ase_flashcards rows of the old id.
     */
    private void createUserCertificationsTableWithIndex(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE user_certifications (id INTEGER PRIMARY KEY,user_id INTEGER,certification_id INTEGER NOT NULL REFERENCES certifications(id),starts_at INTEGER,paused_at INTEGER,expires_at INTEGER,certification_earned_at INTEGER,credits_earned INTEGER,cycle_starts_at INTEGER,cycle_ends_at INTEGER,next_questions_delivery_date INTEGER,UNIQUE (certification_id,user_id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE INDEX index_user_certifications_id ON user_certifications (id)");
        db.execSQL("CREATE INDEX index_user_certifications_user_id ON user_certifications (user_id)");
        db.execSQL("CREATE INDEX index_user_certifications_certification_id ON user_certifications (certification_id)");
    }

    /**
     * Maps a classification to profile columns with display_name, sort_order and data_type;
     * user_profile_column_name is matched against user_profile_states.key in the Tables joins.
     */
    private void createUserProfileConfigurationTableWithIndex(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE user_profile_configuration (id INTEGER PRIMARY KEY AUTOINCREMENT, classification_id INTEGER, user_profile_column_name TEXT, display_name TEXT, sort_order INTEGER, data_type TEXT, UNIQUE (id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE INDEX index_user_profile_configuration_entry_id ON user_profile_configuration (id)");
        db.execSQL("CREATE INDEX index_user_profile_configuration_entry_classification_id ON user_profile_configuration (classification_id)");
        db.execSQL("CREATE INDEX index_user_profile_configuration_entry_user_profile_column_name ON user_profile_configuration (user_profile_column_name)");
    }

    /**
     * _id is INTEGER PRIMARY KEY without AUTOINCREMENT, so SQLite assigns one above the current
     * largest rowid and may reuse an id freed from the top; uniqueness is on key and user_id,
     * replaced on repeat.
     */
    private void createUserProfileStatesTableWithIndex(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE user_profile_states (_id INTEGER PRIMARY KEY, key TEXT, value TEXT, user_id INTEGER, synced INTEGER DEFAULT 0, UNIQUE (key, user_id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE INDEX index_user_profile_state_entry_key ON user_profile_states (key)");
    }

    /**
     * Removes the flashcard links of a deleted quiz by matching user_quiz_id to old._id.
     */
    private void createUserQuizDeleteTrigger(SQLiteDatabase db) {
        db.execSQL("CREATE TRIGGER user_quizzes_delete AFTER DELETE ON user_quizzes BEGIN DELETE FROM user_quizzes_flashcards WHERE user_quizzes_flashcards.user_quiz_id=old._id; END;");
    }

    /**
     * One row per flashcard and quiz pair; both ids are indexed for lookups from either side.
     */
    private void createUserQuizzesFlashcardsTableWithIndex(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE user_quizzes_flashcards (_id INTEGER PRIMARY KEY AUTOINCREMENT,flashcard_id INTEGER NOT NULL REFERENCES flashcards(id),user_quiz_id INTEGER NOT NULL REFERENCES user_quizzes(_id),UNIQUE (flashcard_id,user_quiz_id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE INDEX index_user_quizzes_flashcards_user_quiz_id ON user_quizzes_flashcards (user_quiz_id)");
        db.execSQL("CREATE INDEX index_user_quizzes_flashcards_flashcard_id ON user_quizzes_flashcards (flashcard_id)");
    }

    /**
     * ON CONFLICT IGNORE, unlike the REPLACE used elsewhere: a second insert for the same category
     * and user is dropped and the first row stays with its _id and its user_quizzes_flashcards
     * links. Because nothing is deleted, user_quizzes_delete does not fire.
     */
    private void createUserQuizzesTableWithIndex(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE user_quizzes (_id INTEGER PRIMARY KEY,quiz_id INTEGER DEFAULT 0,quiz_name TEXT,category_id INTEGER,review_after_finish INTEGER DEFAULT 0,user_id INTEGER,synced INTEGER DEFAULT 0,deleted INTEGER DEFAULT 0,UNIQUE (category_id,user_id) ON CONFLICT IGNORE)");
        db.execSQL("CREATE INDEX index_user_quizzes__id ON user_quizzes (_id)");
        db.execSQL("CREATE INDEX index_user_quizzes_user_id_synced ON user_quizzes (user_id,synced)");
        db.execSQL("CREATE INDEX index_index_user_quizzes__id_user_id_deleted ON user_quizzes (user_id,deleted)");
    }

    /**
     * One row per user, replaced on every write, holding longest_streak and a synced flag.
     */
    private void createUserStatesTableWithIndex(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE user_states (_id INTEGER PRIMARY KEY AUTOINCREMENT,longest_streak INTEGER, mobile_created_at INTEGER, user_id INTEGER, synced INTEGER DEFAULT 0, UNIQUE (user_id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE INDEX index_user_state__id ON user_states (_id)");
        db.execSQL("CREATE INDEX index_user_state_user_id ON user_states (user_id)");
    }

    /**
     * Current user layout used by onCreate. It lacks the three content_preview columns of the V34
     * layout, so an upgraded user table keeps those while a new one never has them.
     */
    private void createUserTableWithIndex(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE user (id INTEGER PRIMARY KEY,email TEXT,first_name TEXT,last_name TEXT,authentication_token TEXT,reset_password_token TEXT,longest_streak INTEGER,last_reset_at INTEGER,tester INTEGER,previewer INTEGER,trial_mode INTEGER,trial_starts_at INTEGER,trial_expires_at INTEGER,sign_in_count INTEGER,ab_test_opt_out INTEGER,estimated_test_date INTEGER,expected_graduation_date INTEGER,classification TEXT,facebook_authentication_token TEXT,account_type TEXT,institution TEXT,last_forced_mobile_data_reset_at INTEGER,phone TEXT,UNIQUE (id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE INDEX index_user_id ON user (id)");
    }

    /**
     * Layout created at case 33; cases 39 to 77 then add previewer, ab_test_opt_out,
     * estimated_test_date, the Facebook token, expected_graduation_date, classification,
     * account_type, institution, last_forced_mobile_data_reset_at and phone through
     * addColumnIfNotExists.
     */
    private void createUserTableWithIndexDBVersion34(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE user (id INTEGER PRIMARY KEY,email TEXT,first_name TEXT,last_name TEXT,authentication_token TEXT,reset_password_token TEXT,longest_streak INTEGER,last_reset_at INTEGER,content_preview_object_type TEXT,content_preview_object_id INTEGER,previous_content_preview_object_id INTEGER,tester INTEGER,trial_mode INTEGER,trial_starts_at INTEGER,trial_expires_at INTEGER,sign_in_count INTEGER,UNIQUE (id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE INDEX index_user_id ON user (id)");
    }

    /**
     * Removes the category links of a deleted web page; the categories rows are kept.
     */
    private void createWebPageDeleteTrigger(SQLiteDatabase db) {
        db.execSQL("CREATE TRIGGER webpage_delete AFTER DELETE ON web_pages BEGIN DELETE FROM categories_web_pages WHERE categories_web_pages.web_page_id=old.id; END;");
    }

    /**
     * Removes the database file through Context.deleteDatabase, which returns false when nothing
     * was deleted. Because the constructor copies the seeded file whenever data.db is missing, the
     * next DatabaseHelper built after this starts again from the asset.
     */
    public static void deleteDatabase(Context context) {
        Debug.v();
        boolean result = context.deleteDatabase(DB_NAME);
        Debug.v("deleted: %b", result);
    }

    /**
     * Marks an asset class for resync by writing its simple class name into sync_history with
     * updated_at 0. Example: AppAsset with priority true runs INSERT OR REPLACE INTO sync_history
     * (asset_uri,updated_at,priority) VALUES ('AppAsset', 0, 1); with priority false the column is
     * left out and takes its default 0. One row is kept per class, so the last call in an upgrade
     * sets the priority: from 14, NavigationItemAsset ends at 0 because case 44 runs after cases
     * 14 and 27.
     */
    private void requestModelSync(SQLiteDatabase db, Class<? extends BaseAsset> assetClass, boolean priority) {
        String priorityColumn = "";
        String priorityValue = "";

        // Each priority call sets the flag and broadcasts again, so an upgrade with several
        // priority steps sends the broadcast several times.
        if(priority) {
            sendUpgradingAssetBroadcast();

            priorityColumn = ",priority";
            priorityValue = ", 1";
        }

        db.execSQL("INSERT OR REPLACE INTO sync_history (asset_uri,updated_at" + priorityColumn + ") VALUES ('" + assetClass.getSimpleName() + "', 0" + priorityValue + ");");
    }

    /**
     * Stores SYNC_PRIORITY_ASSETS as true in the default preferences, then sends a local broadcast
     * with the same action string. commit writes synchronously, so the flag is stored before the
     * broadcast goes out and a receiver that reads it sees true. LocalBroadcastManager delivers
     * only inside this process, and neither the flag nor the broadcast is undone if the upgrade
     * transaction later rolls back.
     */
    @SuppressLint("ApplySharedPref")
    private void sendUpgradingAssetBroadcast() {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        defaultSharedPreferences.edit()
                .putBoolean("SYNC_PRIORITY_ASSETS", true)
                .commit();

        // The Intent carries only its action; receivers get no extras and must read the preference
        // for state.
        Intent prioritySyncStartIntent = new Intent("SYNC_PRIORITY_ASSETS");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(prioritySyncStartIntent);
    }

    /**
     * Rebuilds the per-user tables around user_id by dropping them with all their rows and
     * creating new layouts. Plain DROP TABLE without IF EXISTS requires all seven tables to exist.
     * DROP TABLE also removes each table's indexes and triggers, which is why the create helpers
     * can reuse the same index names and createFlashcardStatesTableWithIndexAndTrigger can add
     * flashcard_states_delete again.
     */
    @SuppressLint("ApplySharedPref")
    private void updateTablesForUniqueUserIdDBVersion34(SQLiteDatabase db) {
        // Clear out the previous active user.
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // commit writes the removal synchronously, so the preference entry is gone from disk
        // before the tables are dropped below.
        defaultSharedPreferences.edit()
                .remove("prefs_active_user")
                .commit();

        // Drop existing tables.
        db.execSQL("DROP TABLE " + Tables.USER);
        db.execSQL("DROP TABLE " + Tables.SYNC_USER_HISTORY);
        db.execSQL("DROP TABLE " + Tables.USER_STATES);
        db.execSQL("DROP TABLE " + Tables.PURCHASE_RECEIPTS);
        db.execSQL("DROP TABLE answer_states");
        db.execSQL("DROP TABLE " + Tables.FLASHCARD_STATES);
        db.execSQL("DROP TABLE " + Tables.CATEGORY_STATES);

        // Create new tables with user_id columns.
        createUserTableWithIndexDBVersion34(db);
        createSyncUserHistoryTableWithIndexDBVersion34(db);
        createUserStatesTableWithIndex(db);
        createPurchaseReceiptStateTableWithIndexDBVersion34(db);
        createAnswerStatesTableWithIndex(db);
        createFlashcardStatesTableWithIndexAndTrigger(db);
        createCategoryStatesTableWithIndex(db);
    }

    /**
     * Runs when the stored version is 0 and builds the final schema directly with the newest
     * helper variants (navigation items V2, certifications V66, purchase receipts V53, flashcard
     * states V38, sync user history V34 and the V65 flashcard trigger) instead of replaying
     * onUpgrade, so any table or column added as a migration must also appear here. Unlike
     * onUpgrade it writes no sync_history rows and does not call SyncUtils.syncContent.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Debug.v();

        // Create tables.
        db.execSQL("CREATE TABLE flashcards (id INTEGER PRIMARY KEY,v2_flashcard_id INTEGER,question TEXT,rationale TEXT,case_id INTEGER,case_order INTEGER,question_type TEXT,blank_text_columns INTEGER,exhibit_id INTEGER,seconds_per_question_delta INTEGER,UNIQUE (id) ON CONFLICT REPLACE)");
        // published has no default here, while case 13 adds it with DEFAULT 1, so an insert that
        // omits it stores NULL in a new database and 1 in an upgraded one.
        db.execSQL("CREATE TABLE categories (id INTEGER PRIMARY KEY,name TEXT,number INTEGER,parent_category_id INTEGER,category_type_id INTEGER,randomize_answers INTEGER,scratchpad_enabled INTEGER,large_image_url TEXT,small_image_url TEXT,published INTEGER,UNIQUE (id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE TABLE category_types (id INTEGER PRIMARY KEY,name TEXT,display_name_singular TEXT,display_name_plural TEXT,UNIQUE (id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE TABLE cases (id INTEGER PRIMARY KEY,content TEXT,raw_content TEXT,button_text TEXT,UNIQUE (id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE TABLE images (id INTEGER PRIMARY KEY,name TEXT,number INTEGER,url TEXT,UNIQUE (id) ON CONFLICT REPLACE)");
        // Unique on name rather than id: writing an image with the same name replaces the row.
        db.execSQL("CREATE TABLE mathml_images (id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,content TEXT,url_content TEXT,UNIQUE (name) ON CONFLICT REPLACE)");
        db.execSQL("CREATE TABLE cases_images (_id INTEGER PRIMARY KEY AUTOINCREMENT,case_id INTEGER NOT NULL REFERENCES cases(id),image_id INTEGER NOT NULL REFERENCES images(id),UNIQUE (case_id,image_id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE TABLE mnemonics (id INTEGER PRIMARY KEY,number INTEGER,mnemonic_type_id INTEGER,title TEXT,text TEXT,raw_content TEXT,UNIQUE (id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE TABLE flashcards_mnemonics (_id INTEGER PRIMARY KEY AUTOINCREMENT,flashcard_id INTEGER NOT NULL REFERENCES flashcards(id),mnemonic_id INTEGER NOT NULL REFERENCES mnemonics(id),UNIQUE (flashcard_id,mnemonic_id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE TABLE categories_mnemonics (_id INTEGER PRIMARY KEY AUTOINCREMENT,category_id INTEGER NOT NULL REFERENCES categories(id),mnemonic_id INTEGER NOT NULL REFERENCES mnemonics(id),UNIQUE (category_id,mnemonic_id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE TABLE mnemonics_images (_id INTEGER PRIMARY KEY AUTOINCREMENT,mnemonic_id INTEGER NOT NULL REFERENCES mnemonics(id),image_id INTEGER NOT NULL REFERENCES images(id),UNIQUE (mnemonic_id,image_id) ON CONFLICT REPLACE)");
        createSyncHistoryTable(db);
        db.execSQL("CREATE TABLE flashcards_images (_id INTEGER PRIMARY KEY AUTOINCREMENT,flashcard_id INTEGER NOT NULL REFERENCES flashcards(id),image_id INTEGER NOT NULL REFERENCES images(id),UNIQUE (flashcard_id,image_id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE TABLE product_vars (id INTEGER PRIMARY KEY,product_var_type_id INTEGER,value TEXT,UNIQUE (id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE TABLE product_var_types (id INTEGER PRIMARY KEY,key TEXT,UNIQUE (id) ON CONFLICT REPLACE)");
        // theme_id and purchase_order_type_id carry REFERENCES clauses; case 35 adds theme_id to
        // upgraded databases with the same clause through References.THEME_ID.
        db.execSQL("CREATE TABLE app (id INTEGER PRIMARY KEY,name TEXT,product_name TEXT,product_email TEXT,product_phone TEXT,product_website TEXT,google_play_link TEXT,facebook_link TEXT,twitter_link TEXT,default_trial_duration INTEGER,last_forced_mobile_data_reset_at INTEGER,purchase_order_type_id INTEGER REFERENCES purchase_order_types(id),theme_id INTEGER REFERENCES themes(id),UNIQUE (id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE TABLE web_pages (id INTEGER PRIMARY KEY,title TEXT,content TEXT,UNIQUE (id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE TABLE categories_web_pages (_id INTEGER PRIMARY KEY AUTOINCREMENT,category_id INTEGER NOT NULL REFERENCES categories(id),web_page_id INTEGER NOT NULL REFERENCES web_pages(id),UNIQUE (category_id,web_page_id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE TABLE exam_strategies (id INTEGER PRIMARY KEY,content TEXT,raw_content TEXT,UNIQUE (id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE TABLE study_strategies (id INTEGER PRIMARY KEY,content TEXT,raw_content TEXT,UNIQUE (id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE TABLE category_statuses (id INTEGER PRIMARY KEY,name TEXT,UNIQUE (id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE TABLE flashcard_statuses (id INTEGER PRIMARY KEY,name TEXT,UNIQUE (id) ON CONFLICT REPLACE)");

        createAnswersTableWithIndex(db);

        // Each of these table helpers runs before its paired index helper, because CREATE INDEX
        // needs the table.
        createNavigationIconsTable(db);
        createNavigationIconsIndex(db);

        createNavigationItemsTableV2(db);
        createNavigationItemsIndex(db);

        createNavigationGroupsTable(db);
        createNavigationGroupsIndex(db);

        createHotspotsTableWithIndex(db);
        createExhibitsTableWithIndex(db);
        createMnemonicSubtopicsTableWithIndex(db);

        // Monograph tables
        createMonographsTableWithIndex(db);
        createMonographDrugNamesTableWithIndex(db);
        createMonographCategoriesTableWithIndex(db);

        createAnnotationsTableWithIndex(db);
        createTopicsTableWithIndex(db);

        createAssetAssociationsTableWithIndex(db);
        createProductAssociationsTableWithIndex(db);

        createAppDashboardsTableWithIndex(db);
        createDashboardWidgetsTableWithIndex(db);
        createAppDashboardsDashboardWidgetsTableWithIndex(db);

        createQuestionnaireStateTableWithIndex(db);
        createGroupingsTableWithIndex(db);

        createLearningModulesTableWithIndex(db);
        createModuleSectionsTableWithIndex(db);

        // Full Text Search tables
        createFtsTableMnemonics(db);
        createFtsTableFlashcards(db);
        createFtsTableCategories(db);
        createFtsTableMonographs(db);
        createFtsTableTopics(db);
        createFtsTableMonographDrugNames(db);
        createFtsTableAttachments(db);

        // Create index for improved performance.
        db.execSQL("CREATE INDEX index_flashcard_id ON flashcards (id)");
        db.execSQL("CREATE INDEX index_category_id ON categories (id)");
        db.execSQL("CREATE INDEX index_category_mnemonic_category_id ON categories_mnemonics (category_id)");
        db.execSQL("CREATE INDEX index_category_web_page_category_id ON categories_web_pages (category_id)");
        db.execSQL("CREATE INDEX index_flashcard_image_flashcard_id ON flashcards_images (flashcard_id)");
        db.execSQL("CREATE INDEX index_flashcard_mnemonic_flashcard_id ON flashcards_mnemonics (flashcard_id)");
        db.execSQL("CREATE INDEX index_category_type_id ON category_types (id)");
        db.execSQL("CREATE INDEX index_case_id ON cases (id)");
        db.execSQL("CREATE INDEX index_case_image_case_id ON cases_images (case_id)");
        db.execSQL("CREATE INDEX index_image_id ON images (id)");
        db.execSQL("CREATE INDEX index_mathml_image_name ON mathml_images (name)");
        db.execSQL("CREATE INDEX index_mnemonic_id ON mnemonics (id)");
        db.execSQL("CREATE INDEX index_mnemonic_image_mnemonic_id ON mnemonics_images (mnemonic_id)");
        db.execSQL("CREATE INDEX index_product_var_id ON product_vars (id)");
        db.execSQL("CREATE INDEX index_product_var_type_id ON product_var_types (id)");
        db.execSQL("CREATE INDEX index_product_var_type_key ON product_var_types (key)");
        db.execSQL("CREATE INDEX index_web_page_id ON web_pages (id)");
        db.execSQL("CREATE INDEX index_exam_strategy_id ON exam_strategies (id)");
        db.execSQL("CREATE INDEX index_study_strategy_id ON study_strategies (id)");

        // purchase_orders_delete is added with the other triggers at the end, once both link
        // tables its body names exist.
        createPurchaseOrderTableAndIndex(db);
        createPurchaseOrdersCategoriesTableAndIndex(db);

        createPurchaseOrdersNavigationItemsTable(db);
        createPurchaseOrdersNavigationItemsIndex(db);

        createPurchaseOrderTypesTable(db);
        createPurchaseOrderTypesIndex(db);

        createThemeTableWithIndex(db);
        createSyncHistoryIndex(db);

        createAttachmentsTableWithIndex(db);
        createPurchaseOrdersAttachmentsTableWithIndex(db);
        createFlashcardsAttachmentsTableWithIndex(db);

        createCrossSellsTableWithIndex(db);
        createUserTableWithIndex(db);

        createCertificationsTableWithIndexV66(db);
        createCertificationFlashcardsTableWithIndex(db);

        createUserQuizzesTableWithIndex(db);
        createUserQuizzesFlashcardsTableWithIndex(db);

        // These two helpers add their own AFTER DELETE triggers on purchase_orders at once, which
        // works because purchase_orders was created above.
        createPurchaseOrdersFeaturesTableWithIndexAndTrigger(db);
        createPurchaseOrdersLearningModulesTableWithIndexAndTrigger(db);

        createClassificationTableWithIndex(db);
        createUserProfileConfigurationTableWithIndex(db);

        createDecksTableWithIndex(db);
        createCardsTableWithIndex(db);
        createDashboardWidgetsDecksTableWithIndex(db);

        // Newest state-table variants: purchase receipts with auto_renew, flashcard_states without
        // answer_status_id plus flashcard_states_answers, and sync_user_history keyed by user_id.
        createPurchaseReceiptStateTableWithIndexDBVersion53(db);
        createFlashcardStatesTableWithIndexDBVersion38(db);
        createFlashcardStatesAnswersTableWithIndexDBVersion38(db);
        createCategoryStatesTableWithIndex(db);
        createUserStatesTableWithIndex(db);
        createSyncUserHistoryTableWithIndexDBVersion34(db);

        createUserCertificationsTableWithIndex(db);

        createBookmarksTableWithIndex(db);
        createHighlightsTableWithIndex(db);
        createNotesTableWithIndex(db);
        createTopicStatesTableWithIndex(db);
        createAssetAssociationStatesTableWithIndex(db);
        createQuestionsAnsweredCountStatesTableWithIndex(db);
        createUserProfileStatesTableWithIndex(db);
        createAttachmentStatesTableWithIndex(db);

        // Create triggers to automatically remove related records when base record is deleted.
        createFlashcardDeleteTriggerV65(db);
        // Every trigger here is created after both the table it watches and the tables its body
        // deletes from.
        createCaseDeleteTrigger(db);
        createMnemonicDeleteTrigger(db);
        createWebPageDeleteTrigger(db);
        createPurchaseOrderDeleteTrigger(db);
        createFlashcardStateDeleteTriggerDBVersion38(db);
        createUserQuizDeleteTrigger(db);
        createUserCertificationsDeleteTrigger(db);
        createAppDashboardsDeleteTrigger(db);
    }

    /**
     * Runs on every open, after onCreate or onUpgrade when those run. recursive_triggers is a
     * per-connection setting, so it has to be set on each open rather than stored in the file.
     * With it on, rows removed by an ON CONFLICT REPLACE also fire the AFTER DELETE triggers:
     * re-inserting flashcard 7 clears its flashcards_images, flashcards_mnemonics and
     * flashcards_attachments rows.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);

        Debug.v();

        if (!db.isReadOnly()) {
            db.execSQL("PRAGMA recursive_triggers = true");
        }
    }

    /**
     * SQLiteOpenHelper runs this inside one transaction with the stored oldVersion and newVersion
     * 84; an exception rolls every step back and leaves the stored version unchanged. Entry is at
     * the case equal to oldVersion. Example: from 80, decks, cards and dashboard_widgets_decks are
     * created with three priority requests, then case 81 adds the attachment URL columns, 82 the
     * dashboard widget config and 83 attachment_states before the break.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Debug.v("oldVersion: %d, newVersion: %d", oldVersion, newVersion);

        // Each case falls through so that every later migration step is applied.
        switch (oldVersion) {
            // Adds the trial columns; each addColumnIfNotExists passes over a column already
            // present, so entering here with some of them in place does not fail.
            case 1:
                addColumnIfNotExists(db, "user", "trial_mode", "INTEGER");
                addColumnIfNotExists(db, "user", "trial_starts_at", "INTEGER");
                addColumnIfNotExists(db, "user", "trial_expires_at", "INTEGER");
                addColumnIfNotExists(db, "app", "default_trial_duration", "INTEGER");
            // Versions 2, 3 and 4 share one step: entering at any of them starts at the answers
            // column add.
            case 2:
            case 3:
            case 4:
                addColumnIfNotExists(db, "answers", "v2_answer_id", "INTEGER");
            case 5:
                addColumnIfNotExists(db, "app", "last_forced_mobile_data_reset_at", "INTEGER");
                addColumnIfNotExists(db, "mathml_images", "url_content", "TEXT");
            case 6:
                addColumnIfNotExists(db, "flashcards", "question_type", "TEXT");
                addColumnIfNotExists(db, "flashcards", "blank_text_columns", "INTEGER");
                // Deletes the flashcards entry of sync_history, keyed by the last path segment of
                // the flashcards content URI rather than by a class name as requestModelSync
                // writes.
                db.execSQL("DELETE FROM " + Tables.SYNC_HISTORY + " WHERE asset_uri='" + DatabaseContract.Flashcards.CONTENT_URI.getLastPathSegment() + "';");
                addColumnIfNotExists(db, "flashcard_states", "raw_answer_data", "TEXT");
            // CREATE TRIGGER has no IF NOT EXISTS here, so these four statements fail if a trigger
            // of the same name already exists; later steps that change flashcard_delete drop it
            // first for that reason.
            case 7:
                // Create triggers to automatically remove related records when base record is deleted.
                createFlashcardDeleteTrigger(db);
                createCaseDeleteTrigger(db);
                createMnemonicDeleteTrigger(db);
                createWebPageDeleteTrigger(db);

                db.execSQL("DELETE FROM " + Tables.SYNC_HISTORY + " WHERE asset_uri='" + DatabaseContract.Flashcards.CONTENT_URI.getLastPathSegment() + "';");
                db.execSQL("DELETE FROM " + Tables.SYNC_HISTORY + " WHERE asset_uri='" + DatabaseContract.Cases.CONTENT_URI.getLastPathSegment() + "';");
                db.execSQL("DELETE FROM " + Tables.SYNC_HISTORY + " WHERE asset_uri='" + DatabaseContract.Mnemonics.CONTENT_URI.getLastPathSegment() + "';");
                db.execSQL("DELETE FROM " + Tables.SYNC_HISTORY + " WHERE asset_uri='" + DatabaseContract.WebPages.CONTENT_URI.getLastPathSegment() + "';");
            case 8:
                addColumnIfNotExists(db, "user", "first_name", "TEXT");
                addColumnIfNotExists(db, "user", "last_name", "TEXT");
            case 9:
                // The V15 receipts layout created at cases 12 and 14 already holds these three
                // columns, so they only matter until the table is rebuilt there.
                addColumnIfNotExists(db, "purchase_receipts", "purchased_price", "INTEGER");
                addColumnIfNotExists(db, "purchase_receipts", "purchased_currency", "TEXT");
                addColumnIfNotExists(db, "purchase_receipts", "purchased_at", "INTEGER");
            case 10:
                addColumnIfNotExists(db, "cases", "button_text", "TEXT");
                db.execSQL("DELETE FROM " + Tables.SYNC_HISTORY + " WHERE asset_uri='" + DatabaseContract.Cases.CONTENT_URI.getLastPathSegment() + "';");
            case 11:
                db.execSQL("DELETE FROM " + Tables.SYNC_HISTORY + " WHERE asset_uri='" + DatabaseContract.Flashcards.CONTENT_URI.getLastPathSegment() + "';");
            case 12:
                // The purchase tables are rebuilt rather than altered: IF EXISTS lets each drop
                // pass when the table is absent, and all stored orders, links and receipts are
                // discarded.
                db.execSQL("DROP TABLE IF EXISTS '" + Tables.PURCHASE_ORDERS + "'");
                db.execSQL("DROP TABLE IF EXISTS '" + Tables.PURCHASE_ORDERS_CATEGORIES + "'");
                db.execSQL("DROP TABLE IF EXISTS '" + Tables.PURCHASE_RECEIPTS + "'");

                createPurchaseOrderTableAndIndex(db);
                createPurchaseOrdersCategoriesTableAndIndex(db);
                createPurchaseOrderDeleteTrigger(db);
                createPurchaseReceiptStateTableWithIndexDBVersion15(db);
                createPurchaseOrderTypesTable(db);
                createPurchaseOrderTypesIndex(db);

                db.execSQL("DELETE FROM " + Tables.SYNC_HISTORY + " WHERE asset_uri='" + DatabaseContract.PurchaseOrders.CONTENT_URI.getLastPathSegment() + "';");
            case 13:
                // The DEFAULT 1 makes every existing category row read 1 in the new column.
                addColumnIfNotExists(db, "categories", "published", "INTEGER DEFAULT 1");

                db.execSQL("DELETE FROM " + Tables.SYNC_HISTORY + " WHERE asset_uri='" + DatabaseContract.Answers.CONTENT_URI.getLastPathSegment() + "';");
                db.execSQL("DELETE FROM " + Tables.SYNC_HISTORY + " WHERE asset_uri='" + DatabaseContract.Flashcards.CONTENT_URI.getLastPathSegment() + "';");
                db.execSQL("DELETE FROM " + Tables.SYNC_HISTORY + " WHERE asset_uri='" + DatabaseContract.Categories.CONTENT_URI.getLastPathSegment() + "';");
            case 14:
                // purchase_receipts is rebuilt again here, so an upgrade entering at 12 rebuilds
                // it twice and ends with the V15 layout either way.
                db.execSQL("DROP TABLE IF EXISTS '" + Tables.PURCHASE_RECEIPTS + "'");
                createPurchaseReceiptStateTableWithIndexDBVersion15(db);

                createNavigationIconsTable(db);
                createNavigationIconsIndex(db);
                // V1 navigation items; cases 27 and 44 bring the table to the V2 column set within
                // the same upgrade.
                createNavigationItemsTableV1(db);
                createNavigationItemsIndex(db);
                createNavigationGroupsTable(db);
                createNavigationGroupsIndex(db);
                createPurchaseOrdersNavigationItemsTable(db);
                createPurchaseOrdersNavigationItemsIndex(db);

                // sync_history is dropped and recreated here, which discards every earlier DELETE
                // result and sync row; the requestModelSync calls come after the recreate so their
                // rows are kept.
                db.execSQL("DROP TABLE IF EXISTS '" + Tables.SYNC_HISTORY + "'");
                createSyncHistoryTable(db);
                createSyncHistoryIndex(db);

                // Priority requests: each writes its row and also sets the preference flag and
                // sends the broadcast as it runs.
                requestModelSync(db, NavigationItemAsset.class, true);
                requestModelSync(db, NavigationIconAsset.class, true);
                requestModelSync(db, NavigationGroupAsset.class, true);

                requestModelSync(db, PurchaseOrderAsset.class, true);
                requestModelSync(db, PurchaseOrderTypeAsset.class, true);
            case 15:
                // Creates sync_user_history in its V16 form; case 33 drops it and builds the V34
                // layout.
                createSyncUserHistoryTableWithIndexDBVersion16(db);
            case 16:
            case 17:
                addColumnIfNotExists(db, "user", "sign_in_count", "INTEGER");

                // IF EXISTS lets the drop pass on databases that never had this table.
                db.execSQL("DROP TABLE IF EXISTS 'event_history'");

                requestModelSync(db, ProductVarTypeAsset.class, true);
                requestModelSync(db, ProductVarAsset.class, true);
            case 18:
                // Dropping purchase_orders also drops its triggers, purchase_orders_delete
                // included, so the trigger is recreated right after the table.
                db.execSQL("DROP TABLE IF EXISTS '" + Tables.PURCHASE_ORDERS + "'");

                createPurchaseOrderTableAndIndex(db);
                createPurchaseOrderDeleteTrigger(db);

                requestModelSync(db, PurchaseOrderAsset.class, true);
            case 19:
                addColumnIfNotExists(db, "categories", "scratchpad_enabled", "INTEGER");
                // flashcard_states gets these columns here, but cases 33 and 37 drop and rebuild
                // the table, and the V38 layout already carries image_id and image_to_upload.
                addColumnIfNotExists(db, "flashcard_states", "image_id", "INTEGER");
                addColumnIfNotExists(db, "flashcard_states", "image_to_upload", "INTEGER DEFAULT 0");

                requestModelSync(db, CategoryAsset.class, true);
            case 20:
                db.execSQL("DROP TABLE IF EXISTS 'opened'");
            case 21:
                // Attachment tables first, since the flashcard trigger recreated below deletes
                // from flashcards_attachments.
                createAttachmentsTableWithIndex(db);
                createPurchaseOrdersAttachmentsTableWithIndex(db);
                createFlashcardsAttachmentsTableWithIndex(db);

                // Dropped before it is recreated, because CREATE TRIGGER would fail on the
                // existing name.
                db.execSQL("DROP TRIGGER IF EXISTS 'flashcard_delete'");
                createFlashcardDeleteTrigger(db);
            case 22:
                addColumnIfNotExists(db, "answers", "raw_rationale", "TEXT");

                // Non-priority request: only the sync_history row is written, with no preference
                // flag and no broadcast.
                requestModelSync(db, AnswerAsset.class, false);
            case 23:
                db.execSQL("DROP TABLE IF EXISTS 'logger'");
            case 24:
                db.execSQL("DROP TABLE IF EXISTS 'menus'");
            case 25:
                createCrossSellsTableWithIndex(db);
            case 26:
                createHotspotsTableWithIndex(db);
            case 27:
                // Adds theme_color_key to the V1 navigation_items layout; V2 already has it.
                addColumnIfNotExists(db, "navigation_items", "theme_color_key", "TEXT");

                requestModelSync(db, NavigationItemAsset.class, true);
            case 28:
                // exhibits is created before flashcards gets exhibit_id.
                createExhibitsTableWithIndex(db);
                addColumnIfNotExists(db, "flashcards", "exhibit_id", "INTEGER");

                requestModelSync(db, FlashcardAsset.class, false);
            case 29:
                createMnemonicSubtopicsTableWithIndex(db);
            case 30:
                addColumnIfNotExists(db, "answers", "correct_order", "INTEGER");

                requestModelSync(db, AnswerAsset.class, false);
            case 31:
                db.execSQL("DROP TABLE IF EXISTS 'standards'");
                db.execSQL("DROP TABLE IF EXISTS 'flashcards_partner_integration_standards'");
                db.execSQL("DROP TABLE IF EXISTS 'flashcards_test_alignment_standards'");
            case 32:
                // Update trigger for flashcards to remove any associations with categories when flashcard deleted.
                db.execSQL("DROP TRIGGER IF EXISTS 'flashcard_delete'");
                // The recreated body still names flashcards_categories; case 64 swaps it for the
                // V65 body before that table is dropped.
                createFlashcardDeleteTrigger(db);
            case 33:
                // Recreate the user related tables with user_id columns.
                updateTablesForUniqueUserIdDBVersion34(db);

            // user_quizzes is created before its flashcards link table and trigger, since the
            // trigger's ON clause names it.
            case 34:
                // New tables and trigger for user quizzes.
                createUserQuizzesTableWithIndex(db);
                createUserQuizzesFlashcardsTableWithIndex(db);
                createUserQuizDeleteTrigger(db);
            case 35:
                createThemeTableWithIndex(db);
                // References.THEME_ID supplies the REFERENCES clause, giving app.theme_id the same
                // definition onCreate uses.
                addColumnIfNotExists(db, "app", "theme_id", "INTEGER " + References.THEME_ID);

                // AppAsset is requested at both 35 and 36; the second call replaces the first row,
                // so one entry remains.
                requestModelSync(db, AppAsset.class, true);
            case 36:
                addColumnIfNotExists(db, "app", "purchase_order_type_id", "INTEGER");

                requestModelSync(db, AppAsset.class, true);
            case 37:
                // Replace the flashcard state tables.
                db.execSQL("DROP TRIGGER IF EXISTS 'flashcard_states_delete'");
                db.execSQL("DROP TABLE IF EXISTS 'answer_statuses'");
                db.execSQL("DROP TABLE IF EXISTS 'answer_states'");
                // Dropping flashcard_states discards every stored flashcard state for all users;
                // nothing is carried over into the V38 table.
                db.execSQL("DROP TABLE IF EXISTS 'flashcard_states'");

                createFlashcardStatesTableWithIndexDBVersion38(db);

                // Answer states are now stored in flashcard_states_answers.
                createFlashcardStatesAnswersTableWithIndexDBVersion38(db);
                // The trigger now targets flashcard_states_answers, matching the table created
                // just above.
                createFlashcardStateDeleteTriggerDBVersion38(db);
            case 38:
                // Only mnemonics_fts is dropped; flashcards_fts relies on IF NOT EXISTS, so an
                // existing flashcards_fts is kept as it is.
                db.execSQL("DROP TABLE IF EXISTS 'mnemonics_fts'");
                createFtsTableMnemonics(db);
                createFtsTableFlashcards(db);
            case 39:
                addColumnIfNotExists(db, "user", "previewer", "INTEGER");
            case 40:
                // New tables for certifications.
                createCertificationsTableWithIndex(db);
                createUserCertificationsTableWithIndex(db);
                createCertificationFlashcardsTableWithIndex(db);

                // Create certifications flashcards delete trigger.
                createUserCertificationsDeleteTrigger(db);
            case 41:
                // Added to flashcards, a table created only in onCreate, so it exists in every
                // database this runs on.
                addColumnIfNotExists(db, "flashcards", "seconds_per_question_delta", "INTEGER");

                requestModelSync(db, FlashcardAsset.class, false);
            // Versions 42 and 43 share one step.
            case 42:
            case 43:
                addColumnIfNotExists(db, "categories", "large_image_url", "TEXT");
                addColumnIfNotExists(db, "categories", "small_image_url", "TEXT");

                // New categories full text search.
                createFtsTableCategories(db);

                // CategoryAsset was requested with priority at case 19; this non-priority call
                // replaces that row, so the stored priority becomes 0.
                requestModelSync(db, CategoryAsset.class, false);

                // New bookmarks table.
                createBookmarksTableWithIndex(db);

                // New monograph tables.
                createMonographsTableWithIndex(db);
                createMonographDrugNamesTableWithIndex(db);
                createMonographCategoriesTableWithIndex(db);

                // New monograph full text search.
                createFtsTableMonographs(db);
                createFtsTableMonographDrugNames(db);
            case 44:
                addColumnIfNotExists(db, "navigation_items", "active_name", "TEXT");
                addColumnIfNotExists(db, "navigation_items", "active_navigation_icon_id", "INTEGER");

                requestModelSync(db, NavigationItemAsset.class, false);
            case 45:
                addColumnIfNotExists(db, "user", "ab_test_opt_out", "INTEGER");
            case 46:
                createAnnotationsTableWithIndex(db);

                requestModelSync(db, AnnotationAsset.class, false);
            case 47:
                // user_certifications created at case 40 already has this column, so from 40 or
                // earlier this step changes nothing.
                addColumnIfNotExists(db, "user_certifications", "next_questions_delivery_date", "INTEGER");
            case 48:
                createNotesTableWithIndex(db);
            case 49:
                // Adds purchase_orders_features together with its own delete trigger on
                // purchase_orders.
                createPurchaseOrdersFeaturesTableWithIndexAndTrigger(db);

                requestModelSync(db, PurchaseOrderAsset.class, false);
            case 50:
                // New table for highlights.
                createHighlightsTableWithIndex(db);
            case 51:
                // New table topics.
                createTopicsTableWithIndex(db);

                requestModelSync(db, TopicAsset.class, false);
            case 52:
                // New table topics full text search.
                createFtsTableTopics(db);
            case 53:
                // New table topic_states.
                createTopicStatesTableWithIndex(db);
            case 54:
                // Existing receipt rows read 0 in auto_renew; the V53 layout that onCreate uses
                // has the column already.
                addColumnIfNotExists(db, "purchase_receipts", "auto_renew", "INTEGER DEFAULT 0");
            // Versions 55, 56 and 57 all enter at the same step.
            case 55:
            case 56:
            case 57:
                createQuestionsAnsweredCountStatesTableWithIndex(db);
            case 58:
                // Existing order rows read 0 in show_on_mobile; the layout from
                // createPurchaseOrderTableAndIndex has it, so from 18 or earlier this step changes
                // nothing.
                addColumnIfNotExists(db, "purchase_orders", "show_on_mobile", "INTEGER DEFAULT 0");

                requestModelSync(db, PurchaseOrderAsset.class, true);
            case 59:
                createAssetAssociationsTableWithIndex(db);

                requestModelSync(db, AssetAssociation.class, false);
            case 60:
                // certifications created at case 40 of the same upgrade already has sort_order, so
                // this only alters tables made otherwise.
                addColumnIfNotExists(db, "certifications", "sort_order", "INTEGER");

                requestModelSync(db, CertificationAsset.class, false);
            case 61:
                createProductAssociationsTableWithIndex(db);

                requestModelSync(db, ProductAssociation.class, true);

                db.execSQL("DROP TABLE IF EXISTS 'app_topics'");
                db.execSQL("DROP TABLE IF EXISTS 'app_attachments'");
            case 62:
                addColumnIfNotExists(db, "user", "estimated_test_date", "INTEGER");
                addColumnIfNotExists(db, "user", "facebook_authentication_token", "TEXT");
            case 63:
                addColumnIfNotExists(db, "asset_associations", "sort_order", "INTEGER");

                requestModelSync(db, AssetAssociation.class, false);
            case 64:
                // Order matters: the trigger gets the V65 body first, so that when
                // flashcards_categories is dropped next no trigger still names it.
                db.execSQL("DROP TRIGGER IF EXISTS 'flashcard_delete'");
                createFlashcardDeleteTriggerV65(db);
                db.execSQL("DROP TABLE IF EXISTS 'flashcards_categories'");
            case 65:
                addColumnIfNotExists(db, "certifications", "is_trial", "INTEGER");

                requestModelSync(db, CertificationAsset.class, true);
            case 66:
                addColumnIfNotExists(db, "user", "expected_graduation_date", "INTEGER");
            case 67:
                addColumnIfNotExists(db, "user", "classification", "TEXT");
                // createPurchaseOrderTableAndIndex includes user_classification, so a
                // purchase_orders table rebuilt at case 12 or 18 of this upgrade already has it.
                addColumnIfNotExists(db, "purchase_orders", "user_classification", "TEXT");

                addColumnIfNotExists(db, "answers", "navigation_item_id", "INTEGER");
                // Dashboard tables and the attachments FTS table; the dashboard delete trigger
                // follows separately at case 78.
                createAppDashboardsTableWithIndex(db);
                createDashboardWidgetsTableWithIndex(db);
                createAppDashboardsDashboardWidgetsTableWithIndex(db);
                createQuestionnaireStateTableWithIndex(db);
                createFtsTableAttachments(db);

                requestModelSync(db, AppDashboardAsset.class, true);
                requestModelSync(db, DashboardWidgetAsset.class, true);
            case 68:
                addColumnIfNotExists(db, "user", "account_type", "TEXT");
            case 69:
                createGroupingsTableWithIndex(db);

                requestModelSync(db, GroupingAsset.class, false);
            case 70:
                // app_dashboards_dashboard_widgets created at case 67 already has hidden, so this
                // only alters tables created before that.
                addColumnIfNotExists(db, "app_dashboards_dashboard_widgets", "hidden", "INTEGER");

                requestModelSync(db, AppDashboardAsset.class, true);
            case 71:
                addColumnIfNotExists(db, "user", "institution", "TEXT");
            case 72:
                // New tables for classifications and user profiles.
                createUserProfileStatesTableWithIndex(db);
                createClassificationTableWithIndex(db);
                createUserProfileConfigurationTableWithIndex(db);

                requestModelSync(db, ClassificationAsset.class, false);
                requestModelSync(db, UserProfileConfigurationAsset.class, false);
            case 73:
                // New table(s) for learning modules, module_sections, asset_association_states, purchase_orders_learning_modules
                createLearningModulesTableWithIndex(db);
                createModuleSectionsTableWithIndex(db);
                createAssetAssociationStatesTableWithIndex(db);
                // Puts a further AFTER DELETE trigger on purchase_orders for the new link table.
                createPurchaseOrdersLearningModulesTableWithIndexAndTrigger(db);

                requestModelSync(db, LearningModuleAsset.class, true);
                requestModelSync(db, ModuleSectionAsset.class, true);
                requestModelSync(db, PurchaseOrderAsset.class, true);
            case 74:
                // classifications created at case 72 of the same upgrade already has this column.
                addColumnIfNotExists(db, "classifications", "preferred_purchase_order_id", "INTEGER");

                requestModelSync(db, ClassificationAsset.class, true);
            case 75:
                addColumnIfNotExists(db, "user", "last_forced_mobile_data_reset_at", "INTEGER");
            case 76:
                // A flashcard_states table rebuilt at case 37 in the V38 layout already has
                // last_reset_at, so this step changes nothing then.
                addColumnIfNotExists(db, "flashcard_states", "last_reset_at", "INTEGER");
            case 77:
                addColumnIfNotExists(db, "user", "phone", "TEXT");
            case 78:
                // From here on, deleting or replacing an app_dashboards row also clears its widget
                // links.
                createAppDashboardsDeleteTrigger(db);
            case 79:
                addColumnIfNotExists(db, "dashboard_widgets", "icon_attachment_id", "INTEGER");

                requestModelSync(db, DashboardWidgetAsset.class, false);
            case 80:
                createDecksTableWithIndex(db);
                createCardsTableWithIndex(db);
                createDashboardWidgetsDecksTableWithIndex(db);

                requestModelSync(db, DeckAsset.class, true);
                requestModelSync(db, CardAsset.class, true);
                requestModelSync(db, DashboardWidgetsDeckAsset.class, true);
            case 81:
                addColumnIfNotExists(db, "attachments", "small_content_url", "TEXT");
                addColumnIfNotExists(db, "attachments", "large_content_url", "TEXT");
                addColumnIfNotExists(db, "attachments", "small_custom_preview_url", "TEXT");
                addColumnIfNotExists(db, "attachments", "large_custom_preview_url", "TEXT");

                requestModelSync(db, AttachmentAsset.class, true);
            case 82:
                addColumnIfNotExists(db, "dashboard_widgets", "config", "TEXT");

                requestModelSync(db, DashboardWidgetAsset.class, true);
            case 83:
                createAttachmentStatesTableWithIndex(db);
                // The break ends the fall-through after the newest step; a step for version 84
                // goes before it.
                break;
            // Reached only for an oldVersion outside 1 to 83; no step runs, but syncContent below
            // still does.
            default:
                break;
        }

        // Runs after the switch on every upgrade path, default included, once all migration steps
        // are done.
        SyncUtils.syncContent();
    }

    /**
     * Each value is the name given by one CREATE TRIGGER in this class, covering the dashboard,
     * case, flashcard, flashcard state, mnemonic, purchase order, certification, quiz and web page
     * triggers.
     */
    private interface Triggers {
        String APP_DASHBOARDS_DELETE = "app_dashboards_delete";
        String CASE_DELETE = "case_delete";
        String FLASHCARD_DELETE = "flashcard_delete";
        String FLASHCARD_STATES_DELETE = "flashcard_states_delete";
        String MNEMONIC_DELETE = "mnemonic_delete";
        String PURCHASE_ORDERS_DELETE = "purchase_orders_delete";
        String PURCHASE_ORDERS_FEATURES_DELETE = "purchase_orders_features_delete";
        String PURCHASE_ORDERS_LEARNING_MODULES_DELETE = "purchase_orders_learning_modules_delete";
        String USER_CERTIFICATIONS_DELETE = "user_certifications_delete";
        String USER_QUIZZES_DELETE = "user_quizzes_delete";
        String WEBPAGE_DELETE = "webpage_delete";
    }

    /**
     * Column names prefixed with their table or alias, for use where joins make a bare name such
     * as id ambiguous. categories_child and topics_root are aliases defined inside the Tables join
     * strings, so those two only resolve in queries that use those joins.
     */
    private interface Qualified {
        String APP_DASHBOARDS_DASHBOARD_WIDGETS_APP_DASHBOARDS_ID = "app_dashboards_dashboard_widgets.app_dashboard_id";
        String ASSET_ASSOCIATIONS_ASSET_A_CONTEXT = "asset_associations.asset_a_context";
        String ASSET_ASSOCIATIONS_ASSET_A_ID = "asset_associations.asset_a_id";
        String ASSET_ASSOCIATIONS_ASSET_A_TYPE = "asset_associations.asset_a_type";
        String ASSET_ASSOCIATIONS_ASSET_B_CONTEXT = "asset_associations.asset_b_context";
        String ASSET_ASSOCIATIONS_ASSET_B_ID = "asset_associations.asset_b_id";
        String ASSET_ASSOCIATIONS_ASSET_B_TYPE = "asset_associations.asset_b_type";
        String ASSET_ASSOCIATIONS_ID = "asset_associations.id";
        String ASSET_ASSOCIATIONS_ORDER = "asset_associations.sort_order";
        String ASSET_ASSOCIATION_STATES_ASSET_ASSOCIATION_ID = "asset_association_states.asset_association_id";
        String ASSET_ASSOCIATION_STATES_STATE = "asset_association_states.state";
        String ASSET_ASSOCIATION_STATES_USER_ID = "asset_association_states.user_id";
        String ATTACHMENT_STATES_ATTACHMENT_ID = "attachment_states.attachment_id";
        String ATTACHMENT_STATES_USER_ID = "attachment_states.user_id";
        String ATTACHMENTS_ID = "attachments.id";
        String BOOKMARKS_BOOKMARKABLE_ID = "bookmarks.bookmarkable_id";
        String BOOKMARKS_BOOKMARKABLE_TYPE = "bookmarks.bookmarkable_type";
        String BOOKMARKS_CONTEXT_ID = "bookmarks.context_id";
        String BOOKMARKS_CONTEXT_TYPE = "bookmarks.context_type";
        String BOOKMARKS_DELETED = "bookmarks.deleted";
        String BOOKMARKS_USER_ID = "bookmarks.user_id";
        String CARDS_ASSET_ID = "cards.asset_id";
        String CASES_IMAGES_CASE_ID = "cases_images.case_id";
        String CASES_IMAGES_IMAGE_ID = "cases_images.image_id";
        String CATEGORIES_CATEGORY_TYPE_ID = "categories.category_type_id";
        String CATEGORIES_CHILD_PARENT_CATEGORY_ID = "categories_child.parent_category_id";
        String CATEGORIES_ID = "categories.id";
        String CATEGORIES_MNEMONICS_CATEGORY_ID = "categories_mnemonics.category_id";
        String CATEGORIES_MNEMONICS_MNEMONIC_ID = "categories_mnemonics.mnemonic_id";
        String CATEGORIES_WEB_PAGES_CATEGORY_ID = "categories_web_pages.category_id";
        String CATEGORIES_WEB_PAGES_WEB_PAGE_ID = "categories_web_pages.web_page_id";
        String CATEGORY_STATES_CATEGORY_ID = "category_states.category_id";
        String CATEGORY_TYPES_ID = "category_types.id";
        String CERTIFICATIONS_ID = "certifications.id";
        String CERTIFICATION_FLASHCARDS_ID = "ase_flashcards.id";
        String CERTIFICATION_FLASHCARDS_USER_CERTIFICATION_ID = "ase_flashcards.user_certification_id";
        String CLASSIFICATION_ID = "classifications.id";
        String DASHBOARD_WIDGETS_DECKS_DECK_ID = "dashboard_widgets_decks.deck_id";
        String DECK_ID = "decks.id";
        String DECKS_ID = "decks.id";
        String DECKS_ICON_ID = "decks.icon_id";
        String FLASHCARDS_ATTACHMENTS_FLASHCARD_ID = "flashcards_attachments.flashcard_id";
        String FLASHCARDS_ATTACHMENTS_ATTACHMENT_ID = "flashcards_attachments.attachment_id";
        String FLASHCARDS_ID = "flashcards.id";
        String FLASHCARDS_IMAGES_FLASHCARD_ID = "flashcards_images.flashcard_id";
        String FLASHCARDS_IMAGES_IMAGE_ID = "flashcards_images.image_id";
        String FLASHCARDS_MNEMONICS_FLASHCARD_ID = "flashcards_mnemonics.flashcard_id";
        String FLASHCARDS_MNEMONICS_MNEMONIC_ID = "flashcards_mnemonics.mnemonic_id";
        String FLASHCARD_STATES_ANSWERS_FLASHCARD_STATE_ID = "flashcard_states_answers.flashcard_state_id";
        String FLASHCARD_STATES_CATEGORY_ID = "flashcard_states.category_id";
        String FLASHCARD_STATES_FLASHCARD_ID = "flashcard_states.flashcard_id";
        String FLASHCARD_STATES_IMAGE_ID = "flashcard_states.image_id";
        String FLASHCARD_STATES_USER_ID = "flashcard_states.user_id";
        String GROUPINGS_GROUPING_TYPE = "groupings.grouping_type";
        String GROUPINGS_ID = "groupings.id";
        String LEARNING_MODULES_ID = "learning_modules.id";
        String MNEMONICS_IMAGES_IMAGE_ID = "mnemonics_images.image_id";
        String MNEMONICS_IMAGES_MNEMONIC_ID = "mnemonics_images.mnemonic_id";
        String MODULE_SECTIONS_LEARNING_MODULE_ID = "module_sections.learning_module_id";
        String MODULE_SECTIONS_ID = "module_sections.id";
        String MONOGRAPH_CATEGORIES_CATEGORY_ID = "monographs_categories.category_id";
        String MONOGRAPH_CATEGORIES_MONOGRAPH_ID = "monographs_categories.monograph_id";
        String MONOGRAPH_DRUG_NAMES_MONOGRAPH_ID = "monograph_drug_names.monograph_id";
        String MONOGRAPH_ID = "monographs.id";
        String NAVIGATION_ITEMS_RESOURCE_ID = "navigation_items.resource_id";
        String PRODUCT_ASSOCIATIONS_ASSET_ID = "product_associations.asset_id";
        String PRODUCT_ASSOCIATIONS_ASSET_TYPE = "product_associations.asset_type";
        String PRODUCT_ASSOCIATIONS_CATEGORY_ID = "product_associations.category_id";
        String PRODUCT_ASSOCIATIONS_ID = "product_associations.id";
        String PRODUCT_ASSOCIATIONS_VISIBILITY = "product_associations.visibility";
        String PRODUCT_VAR_TYPES_ID = "product_var_types.id";
        String PURCHASE_ORDERS_CATEGORIES_CATEGORY_ID = "purchase_orders_categories.category_id";
        String PURCHASE_ORDERS_CATEGORIES_PURCHASE_ORDER_ID = "purchase_orders_categories.purchase_order_id";
        String PURCHASE_ORDERS_FEATURES_PURCHASE_ORDER_ID = "purchase_orders_features.purchase_order_id";
        String PURCHASE_ORDERS_LEARNING_MODULES_PURCHASE_ORDER_ID = "purchase_orders_learning_modules.purchase_order_id";
        String PURCHASE_ORDERS_NAVIGATION_ITEMS_NAVIGATION_ITEM_ID = "purchase_orders_navigation_items.navigation_item_id";
        String PURCHASE_ORDERS_NAVIGATION_ITEMS_PURCHASE_ORDER_ID = "purchase_orders_navigation_items.purchase_order_id";
        String PURCHASE_ORDERS_PURCHASE_ODER_TYPE_ID = "purchase_orders.purchase_order_type_id";
        String PURCHASE_RECEIPTS_PURCHASE_ORDER_ID = "purchase_receipts.purchase_order_id";
        String TOPICS_ID = "topics.id";
        String TOPICS_ROOT_ID = "topics_root.id";
        String USER_CERTIFICATIONS_CERTIFICATION_ID = "user_certifications.certification_id";
        String USER_PROFILE_CONFIGURATION_CLASSIFICATION_ID = "user_profile_configuration.classification_id";
        String USER_PROFILE_CONFIGURATION_USER_PROFILE_COLUMN_NAME = "user_profile_configuration.user_profile_column_name";
        String USER_PROFILE_STATES_KEY = "user_profile_states.key";
        String USER_QUIZZES_FLASHCARDS_FLASHCARD_ID = "user_quizzes_flashcards.flashcard_id";
        String USER_QUIZZES_FLASHCARDS_USER_QUIZ_ID = "user_quizzes_flashcards.user_quiz_id";
    }

    /**
     * Plain values are table names; values containing JOIN are whole FROM expressions built from
     * LEFT OUTER JOINs. In a LEFT OUTER JOIN, conditions in the ON clause never remove rows of the
     * left table, they only leave the joined columns NULL, so row filtering has to go in the WHERE
     * clause. Each ? is a bind argument; in a SELECT these come before any WHERE placeholders, so
     * their values lead the argument list.
     */
    public interface Tables {
        String ANNOTATIONS = "annotations";
        String ANSWERS = "answers";
        String APP = "app";
        String APP_DASHBOARDS = "app_dashboards";
        String APP_DASHBOARDS_DASHBOARD_WIDGETS = "app_dashboards_dashboard_widgets";
        /**
         * One row per dashboard and linked widget; a dashboard with no links still yields one row
         * with NULL widget columns.
         */
        String APP_DASHBOARDS_JOIN_APP_DASHBOARDS_DASHBOARD_WIDGETS_JOIN_DASHBOARD_WIDGETS = "app_dashboards LEFT OUTER JOIN app_dashboards_dashboard_widgets ON app_dashboards.id=app_dashboards_dashboard_widgets.app_dashboard_id LEFT OUTER JOIN dashboard_widgets ON app_dashboards_dashboard_widgets.dashboard_widget_id=dashboard_widgets.id";
        String APP_JOIN_THEME_JOIN_PURCHASE_ORDER_TYPE = "app LEFT OUTER JOIN themes ON app.theme_id=themes.id LEFT OUTER JOIN purchase_order_types ON app.purchase_order_type_id=purchase_order_types.id";
        String ASSET_ASSOCIATIONS = "asset_associations";
        /**
         * COLLATE NOCASE applies to the asset_a_context comparison, so 'question' also matches
         * 'Question'. category_id IS 0 matches only a stored 0; a NULL category_id does not match.
         */
        String ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_QUESTION_TYPE_ATTACHMENT_JOIN_FLASHCARDS_JOIN_ATTACHMENTS_JOIN_PRODUCT_ASSOCIATIONS_TYPE_ATTACHMENT_CATEGORY_ID_NULL = "asset_associations LEFT OUTER JOIN flashcards ON asset_associations.asset_a_id=flashcards.id AND asset_associations.asset_a_type='V3Flashcard' AND asset_associations.asset_a_context='question' COLLATE NOCASE AND asset_associations.asset_b_type='Attachment' LEFT OUTER JOIN attachments ON asset_associations.asset_b_id=attachments.id LEFT OUTER JOIN product_associations ON attachments.id=product_associations.asset_id AND product_associations.asset_type='Attachment' AND product_associations.category_id IS 0";
        /**
         * Here flashcards is joined through asset_b_id, the linked flashcard, while the
         * Attachment, Grouping and Topic variants join flashcards through asset_a_id, the
         * flashcard that owns the link.
         */
        String ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_QUESTION_TYPE_FLASHCARD_JOIN_FLASHCARDS_JOIN_PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_CATEGORY_ID_NULL = "asset_associations LEFT OUTER JOIN flashcards ON asset_associations.asset_b_id=flashcards.id AND asset_associations.asset_b_type='V3Flashcard' AND asset_associations.asset_a_type='V3Flashcard' AND asset_associations.asset_a_context='question' COLLATE NOCASE LEFT OUTER JOIN product_associations ON flashcards.id=product_associations.asset_id AND product_associations.asset_type='V3Flashcard' AND product_associations.category_id IS 0";
        String ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_QUESTION_TYPE_GROUPING_JOIN_FLASHCARDS_JOIN_GROUPINGS_JOIN_PRODUCT_ASSOCIATIONS_TYPE_GROUPING_CATEGORY_ID_NULL = "asset_associations LEFT OUTER JOIN flashcards ON asset_associations.asset_a_id=flashcards.id AND asset_associations.asset_a_type='V3Flashcard' AND asset_associations.asset_a_context='question' COLLATE NOCASE AND asset_associations.asset_b_type='Grouping' LEFT OUTER JOIN groupings ON asset_associations.asset_b_id=groupings.id LEFT OUTER JOIN product_associations ON groupings.id=product_associations.asset_id AND product_associations.asset_type='Grouping' AND product_associations.category_id IS 0";
        String ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_QUESTION_TYPE_TOPIC_JOIN_FLASHCARDS_JOIN_TOPICS_JOIN_PRODUCT_ASSOCIATIONS_TYPE_TOPIC_CATEGORY_ID_NULL = "asset_associations LEFT OUTER JOIN flashcards ON asset_associations.asset_a_id=flashcards.id AND asset_associations.asset_a_type='V3Flashcard' AND asset_associations.asset_a_context='question' COLLATE NOCASE AND asset_associations.asset_b_type='Topic' LEFT OUTER JOIN topics ON asset_associations.asset_b_id=topics.id LEFT OUTER JOIN product_associations ON topics.id=product_associations.asset_id AND product_associations.asset_type='Topic' AND product_associations.category_id IS 0";
        String ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_RATIONALE_TYPE_ATTACHMENT_JOIN_FLASHCARDS_JOIN_ATTACHMENTS_JOIN_PRODUCT_ASSOCIATIONS_TYPE_ATTACHMENT_CATEGORY_ID_NULL = "asset_associations LEFT OUTER JOIN flashcards ON asset_associations.asset_a_id=flashcards.id AND asset_associations.asset_a_type='V3Flashcard' AND asset_associations.asset_a_context='rationale' COLLATE NOCASE AND asset_associations.asset_b_type='Attachment' LEFT OUTER JOIN attachments ON asset_associations.asset_b_id=attachments.id LEFT OUTER JOIN product_associations ON attachments.id=product_associations.asset_id AND product_associations.asset_type='Attachment' AND product_associations.category_id IS 0";
        String ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_RATIONALE_TYPE_FLASHCARD_JOIN_FLASHCARDS_JOIN_PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_CATEGORY_ID_NULL = "asset_associations LEFT OUTER JOIN flashcards ON asset_associations.asset_b_id=flashcards.id AND asset_associations.asset_b_type='V3Flashcard' AND asset_associations.asset_a_type='V3Flashcard' AND asset_associations.asset_a_context='rationale' COLLATE NOCASE LEFT OUTER JOIN product_associations ON flashcards.id=product_associations.asset_id AND product_associations.asset_type='V3Flashcard' AND product_associations.category_id IS 0";
        String ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_RATIONALE_TYPE_TOPIC_JOIN_FLASHCARDS_JOIN_TOPICS_JOIN_PRODUCT_ASSOCIATIONS_TYPE_TOPIC_CATEGORY_ID_NULL = "asset_associations LEFT OUTER JOIN flashcards ON asset_associations.asset_a_id=flashcards.id AND asset_associations.asset_a_type='V3Flashcard' AND asset_associations.asset_a_context='rationale' COLLATE NOCASE AND asset_associations.asset_b_type='Topic' LEFT OUTER JOIN topics ON asset_associations.asset_b_id=topics.id LEFT OUTER JOIN product_associations ON topics.id=product_associations.asset_id AND product_associations.asset_type='Topic' AND product_associations.category_id IS 0";
        /**
         * One ?, bound to the user id. All tests sit in the ON clause, so associations of other
         * types still come back, with NULL state columns.
         */
        String ASSET_ASSOCIATIONS_TYPE_GROUPING_CONTEXT_NULL_JOIN_ASSET_ASSOCIATION_STATES_USER_ID_X = "asset_associations LEFT OUTER JOIN asset_association_states ON asset_associations.id=asset_association_states.asset_association_id AND asset_associations.asset_a_type='Grouping' AND asset_associations.asset_a_context IS NULL AND asset_association_states.user_id=?";
        String ASSET_ASSOCIATIONS_TYPE_GROUPING_CONTEXT_NULL_JOIN_GROUPINGS_JOIN_TOPICS_JOIN_PRODUCT_ASSOCIATIONS_TYPE_GROUPING_CATEGORY_ID_NULL = "asset_associations LEFT OUTER JOIN groupings ON asset_associations.asset_a_id=groupings.id AND asset_associations.asset_a_type='Grouping' AND asset_associations.asset_a_context IS NULL AND asset_associations.asset_b_type='Topic' LEFT OUTER JOIN topics ON asset_associations.asset_b_id=topics.id LEFT OUTER JOIN product_associations ON groupings.id=product_associations.asset_id AND product_associations.asset_type='Grouping' AND product_associations.category_id IS 0";
        String ASSET_ASSOCIATIONS_TYPE_MODULE_SECTIONS_CONTEXT_NULL_JOIN_ASSET_ASSOCIATION_STATES_USER_ID_X = "asset_associations LEFT OUTER JOIN asset_association_states ON asset_associations.id=asset_association_states.asset_association_id AND asset_associations.asset_a_type='ModuleSection' AND asset_associations.asset_a_context IS NULL AND asset_association_states.user_id=?";
        String ASSET_ASSOCIATIONS_TYPE_TOPIC_CONTEXT_ASSET_TRAY = "asset_associations LEFT OUTER JOIN topics ON asset_associations.asset_a_id=topics.id AND asset_associations.asset_a_type='Topic' AND asset_associations.asset_a_context='asset tray' COLLATE NOCASE";
        String ASSET_ASSOCIATIONS_TYPE_TOPIC_CONTEXT_CONTENT_TYPE_ATTACHMENT_JOIN_TOPICS_JOIN_ATTACHMENTS_JOIN_PRODUCT_ASSOCIATIONS_TYPE_ATTACHMENT_CATEGORY_ID_NULL = "asset_associations LEFT OUTER JOIN topics ON asset_associations.asset_a_id=topics.id AND asset_associations.asset_a_type='Topic' AND asset_associations.asset_a_context='content' COLLATE NOCASE AND asset_associations.asset_b_type='Attachment' LEFT OUTER JOIN attachments ON asset_associations.asset_b_id=attachments.id LEFT OUTER JOIN product_associations ON attachments.id=product_associations.asset_id AND product_associations.asset_type='Attachment' AND product_associations.category_id IS 0";
        String ASSET_ASSOCIATIONS_TYPE_TOPIC_CONTEXT_CONTENT_TYPE_FLASHCARD_JOIN_TOPICS_JOIN_FLASHCARDS_JOIN_PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_CATEGORY_ID_NULL = "asset_associations LEFT OUTER JOIN topics ON asset_associations.asset_a_id=topics.id AND asset_associations.asset_a_type='Topic' AND asset_associations.asset_a_context='content' COLLATE NOCASE AND asset_associations.asset_b_type='V3Flashcard' LEFT OUTER JOIN flashcards ON asset_associations.asset_b_id=flashcards.id LEFT OUTER JOIN product_associations ON flashcards.id=product_associations.asset_id AND product_associations.asset_type='V3Flashcard' AND product_associations.category_id IS 0";
        String ASSET_ASSOCIATIONS_TYPE_TOPIC_CONTEXT_CONTENT_TYPE_TOPIC_JOIN_TOPICS_JOIN_PRODUCT_ASSOCIATIONS_TYPE_TOPIC_CATEGORY_ID_NULL = "asset_associations LEFT OUTER JOIN topics ON asset_associations.asset_b_id=topics.id AND asset_associations.asset_b_type='Topic' AND asset_associations.asset_a_type='Topic' AND asset_associations.asset_a_context='content' COLLATE NOCASE LEFT OUTER JOIN product_associations ON topics.id=product_associations.asset_id AND product_associations.asset_type='Topic' AND product_associations.category_id IS 0";
        /**
         * A NULL asset_a_context counts as 'primary action' here.
         */
        String ASSET_ASSOCIATIONS_TYPE_TOPIC_CONTEXT_PRIMARY_ACTION = "asset_associations LEFT OUTER JOIN topics ON asset_associations.asset_a_id=topics.id AND asset_associations.asset_a_type='Topic' AND (asset_associations.asset_a_context IS NULL OR asset_associations.asset_a_context='primary action' COLLATE NOCASE)";
        String ASSET_ASSOCIATION_STATES = "asset_association_states";
        String ATTACHMENTS = "attachments";
        String ATTACHMENTS_FTS = "attachments_fts";
        /**
         * One ?, the user id; attachments without a state for that user keep NULL state columns.
         */
        String ATTACHMENTS_JOIN_ATTACHMENT_STATES_USER_ID_X = "attachments LEFT OUTER JOIN attachment_states ON attachments.id=attachment_states.attachment_id AND attachment_states.user_id=?";
        String ATTACHMENT_STATES = "attachment_states";
        String BOOKMARKS = "bookmarks";
        /**
         * bookmarks is the left table, so the user and deleted tests in ON only decide whether
         * monograph columns are filled; one ?, the user id.
         */
        String BOOKMARKS_USER_ID_X_JOIN_MONOGRAPHS = "bookmarks LEFT OUTER JOIN monographs ON bookmarks.bookmarkable_id=monographs.id AND bookmarks.bookmarkable_type='Monograph' AND bookmarks.user_id=? AND bookmarks.deleted=0";
        /**
         * Two ?: the first binds bookmarks.user_id and the second topic_states.user_id.
         */
        String BOOKMARKS_USER_ID_X_JOIN_TOPICS_JOIN_PRODUCT_ASSOCIATIONS_TYPE_TOPIC_JOIN_TOPIC_STATES_USER_ID_X = "bookmarks LEFT OUTER JOIN topics ON bookmarks.bookmarkable_id=topics.id AND bookmarks.bookmarkable_type='Topic' AND bookmarks.user_id=? AND bookmarks.deleted=0 LEFT OUTER JOIN product_associations ON topics.id=product_associations.asset_id AND product_associations.asset_type='Topic' LEFT OUTER JOIN topic_states ON topics.id=topic_states.topic_id AND topic_states.user_id=? AND topic_states.status='viewed' AND topic_states.deleted=0";
        String CARDS = "cards";
        /**
         * asset_type is unqualified, but among the joined tables only cards has that column, so it
         * reads cards.asset_type and at most one of attachments, topics and decks matches per
         * card. One ?, for attachment_states.user_id.
         */
        String CARDS_JOIN_ASSET_USER_ID_X = "cards LEFT OUTER JOIN attachments ON cards.asset_id=attachments.id AND asset_type='Attachment' LEFT OUTER JOIN attachment_states ON attachments.id=attachment_states.attachment_id AND attachment_states.user_id=? LEFT OUTER JOIN topics ON cards.asset_id=topics.id AND asset_type='Topic' LEFT OUTER JOIN decks ON cards.asset_id=decks.id AND asset_type='Deck'";
        String CARDS_JOIN_ATTACHMENTS = "cards LEFT OUTER JOIN attachments ON cards.asset_id=attachments.id AND asset_type='Attachment'";
        /**
         * No user test on attachment_states: an attachment with states from two users yields two
         * rows for the same card.
         */
        String CARDS_JOIN_ATTACHMENTS_JOIN_ATTACHMENT_STATES = "cards LEFT OUTER JOIN attachments ON cards.asset_id=attachments.id AND asset_type='Attachment' LEFT OUTER JOIN attachment_states ON attachments.id=attachment_states.attachment_id";
        String CASES = "cases";
        String CASES_IMAGES = "cases_images";
        String CASES_IMAGES_JOIN_IMAGES = "cases_images LEFT OUTER JOIN images ON cases_images.image_id=images.id";
        String CATEGORIES = "categories";
        String CATEGORIES_CHILD = "categories_child";
        String CATEGORIES_FTS = "categories_fts";
        /**
         * Joins categories to itself under the alias categories_child, giving one row per parent
         * and child pair and one row with NULL child columns for a category without children.
         */
        String CATEGORIES_JOIN_CATEGORIES = "categories LEFT OUTER JOIN categories AS categories_child ON categories.id=categories_child.parent_category_id";
        String CATEGORIES_JOIN_CATEGORIES_MNEMONICS_JOIN_MNEMONICS = "categories LEFT OUTER JOIN categories_mnemonics ON categories.id=categories_mnemonics.category_id LEFT OUTER JOIN mnemonics ON categories_mnemonics.mnemonic_id=mnemonics.id";
        /**
         * navigation_items is matched on the category's category_type_id against resource_id, and
         * product_associations only where both the category and the state's flashcard_id match a
         * V3Flashcard association.
         */
        String CATEGORIES_JOIN_FLASHCARD_STATES_JOIN_NAVIGATION_ITEMS_JOIN_PRODUCT_ASSOCIATIONS = "categories LEFT OUTER JOIN flashcard_states ON categories.id=flashcard_states.category_id LEFT OUTER JOIN navigation_items ON categories.category_type_id=navigation_items.resource_id LEFT OUTER JOIN product_associations ON categories.id=product_associations.category_id AND product_associations.asset_type='V3Flashcard' AND flashcard_states.flashcard_id=product_associations.asset_id";
        String CATEGORIES_MNEMONICS = "categories_mnemonics";
        String CATEGORIES_MNEMONICS_JOIN_CATEGORIES = "categories_mnemonics LEFT OUTER JOIN categories ON categories_mnemonics.category_id=categories.id";
        String CATEGORIES_MNEMONICS_JOIN_MNEMONICS = "categories_mnemonics LEFT OUTER JOIN mnemonics ON categories_mnemonics.mnemonic_id=mnemonics.id";
        String CATEGORIES_WEB_PAGES = "categories_web_pages";
        String CATEGORIES_WEB_PAGES_JOIN_CATEGORIES = "categories_web_pages LEFT OUTER JOIN categories ON categories_web_pages.category_id=categories.id";
        String CATEGORIES_WEB_PAGES_JOIN_WEB_PAGES = "categories_web_pages LEFT OUTER JOIN web_pages ON categories_web_pages.web_page_id=web_pages.id";
        String CATEGORY_STATES = "category_states";
        /**
         * Also joins user_quizzes on the same category_id, so a category state meets every quiz
         * row for that category.
         */
        String CATEGORY_STATES_JOIN_CATEGORY = "category_states LEFT OUTER JOIN categories ON category_states.category_id=categories.id LEFT OUTER JOIN user_quizzes ON category_states.category_id=user_quizzes.category_id";
        String CATEGORY_STATUSES = "category_statuses";
        String CATEGORY_TYPES = "category_types";
        String CATEGORY_TYPES_JOIN_CATEGORIES_JOIN_CATEGORIES_MNEMONICS_JOIN_MNEMONICS = "category_types LEFT OUTER JOIN categories ON category_types.id=categories.category_type_id LEFT OUTER JOIN categories_mnemonics ON categories.id=categories_mnemonics.category_id LEFT OUTER JOIN mnemonics ON categories_mnemonics.mnemonic_id=mnemonics.id";
        String CATEGORY_TYPES_JOIN_NAVIGATION_ITEMS = "category_types LEFT OUTER JOIN navigation_items ON category_types.id=navigation_items.resource_id";
        String CERTIFICATIONS = "certifications";
        String CERTIFICATION_FLASHCARDS = "ase_flashcards";
        /**
         * Two ?: the category id first, then the user id, in the order they appear.
         */
        String CERTIFICATION_FLASHCARDS_JOIN_FLASHCARDS_JOIN_FLASHCARD_STATES = "ase_flashcards LEFT OUTER JOIN flashcards ON ase_flashcards.id=flashcards.id LEFT OUTER JOIN flashcard_states ON ase_flashcards.id=flashcard_states.flashcard_id AND flashcard_states.category_id=? AND flashcard_states.user_id=?";
        String CLASSIFICATIONS = "classifications";
        String CROSS_SELLS = "cross_sells";
        String DASHBOARD_WIDGETS = "dashboard_widgets";
        String DASHBOARD_WIDGETS_DECKS = "dashboard_widgets_decks";
        String DASHBOARD_WIDGETS_DECKS_JOIN_DECKS_JOIN_ATTACHMENTS = "dashboard_widgets_decks LEFT OUTER JOIN decks ON dashboard_widgets_decks.deck_id=decks.id LEFT OUTER JOIN attachments ON decks.icon_id=attachments.id";
        String DECKS = "decks";
        String DECKS_JOIN_ATTACHMENTS = "decks LEFT OUTER JOIN attachments ON decks.icon_id=attachments.id";
        String EXAM_STRATEGIES = "exam_strategies";
        String EXHIBITS = "exhibits";
        String FLASHCARDS = "flashcards";
        String FLASHCARDS_ATTACHMENTS = "flashcards_attachments";
        String FLASHCARDS_ATTACHMENTS_JOIN_ATTACHMENTS = "flashcards_attachments LEFT OUTER JOIN attachments ON flashcards_attachments.attachment_id=attachments.id";
        String FLASHCARDS_FTS = "flashcards_fts";
        String FLASHCARDS_IMAGES = "flashcards_images";
        String FLASHCARDS_IMAGES_JOIN_IMAGES = "flashcards_images LEFT OUTER JOIN images ON flashcards_images.image_id=images.id";
        String FLASHCARDS_MNEMONICS = "flashcards_mnemonics";
        String FLASHCARDS_MNEMONICS_JOIN_MNEMONICS = "flashcards_mnemonics LEFT OUTER JOIN mnemonics ON flashcards_mnemonics.mnemonic_id=mnemonics.id";
        String FLASHCARD_STATES = "flashcard_states";
        String FLASHCARD_STATES_ANSWERS = "flashcard_states_answers";
        String FLASHCARD_STATES_JOIN_IMAGES = "flashcard_states LEFT OUTER JOIN images ON flashcard_states.image_id=images.id";
        String FLASHCARD_STATES_JOIN_IMAGES_JOIN_FLASHCARD = "flashcard_states LEFT OUTER JOIN images ON flashcard_states.image_id=images.id LEFT OUTER JOIN flashcards ON flashcard_states.flashcard_id=flashcards.id";
        String FLASHCARD_STATUSES = "flashcard_statuses";
        String GROUPINGS = "groupings";
        /**
         * Alias given inside the learning module join string to the second copy of
         * asset_associations.
         */
        String GROUPING_ASSET_ASSOCIATIONS = "grouping_asset_associations";
        String HIGHLIGHTS = "highlights";
        String HOTSPOTS = "hotspots";
        String IMAGES = "images";
        String LEARNING_MODULES = "learning_modules";
        String MATHML_IMAGES = "mathml_images";
        String MNEMONICS = "mnemonics";
        String MNEMONICS_FTS = "mnemonics_fts";
        String MNEMONICS_IMAGES = "mnemonics_images";
        String MNEMONICS_IMAGES_JOIN_IMAGES = "mnemonics_images LEFT OUTER JOIN images ON mnemonics_images.image_id=images.id";
        String MNEMONIC_SUBTOPICS = "mnemonic_subtopics";
        String MODULE_SECTIONS = "module_sections";
        String MONOGRAPHS = "monographs";
        String MONOGRAPHS_CATEGORIES = "monographs_categories";
        String MONOGRAPHS_FTS = "monographs_fts";
        String MONOGRAPHS_JOIN_MONOGRAPHS_CATEGORIES_JOIN_CATEGORIES = "monographs LEFT OUTER JOIN monographs_categories ON monographs.id=monographs_categories.monograph_id LEFT OUTER JOIN categories ON monographs_categories.category_id=categories.id";
        String MONOGRAPH_DRUG_NAMES = "monograph_drug_names";
        String MONOGRAPH_DRUG_NAMES_FTS = "monograph_drug_names_fts";
        String MONOGRAPH_DRUG_NAMES_JOIN_MONOGRAPHS_CATEGORIES_JOIN_CATEGORIES = "monograph_drug_names LEFT OUTER JOIN monographs_categories ON monograph_drug_names.monograph_id=monographs_categories.monograph_id LEFT OUTER JOIN categories ON monographs_categories.category_id=categories.id";
        String NAVIGATION_GROUPS = "navigation_groups";
        String NAVIGATION_ICONS = "navigation_icons";
        String NAVIGATION_ITEMS = "navigation_items";
        String NOTES = "notes";
        String PRODUCT_ASSOCIATIONS = "product_associations";
        String PRODUCT_ASSOCIATIONS_TYPE_ATTACHMENT_ID_CATEGORY_ID_NULL = "attachments LEFT OUTER JOIN product_associations ON attachments.id=product_associations.asset_id AND product_associations.asset_type='Attachment' AND product_associations.category_id IS 0";
        String PRODUCT_ASSOCIATIONS_TYPE_ATTACHMENT_JOIN_CATEGORIES_JOIN_ATTACHMENTS_JOIN_ATTACHMENT_STATES_USER_ID_X = "product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN attachments ON product_associations.asset_id=attachments.id AND product_associations.asset_type='Attachment' LEFT OUTER JOIN attachment_states ON attachments.id=attachment_states.attachment_id AND attachment_states.user_id=?";
        /**
         * flashcards is the left table, so every flashcard comes back, with product association
         * columns only where an association at category_id 0 exists.
         */
        String PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_ID_CATEGORY_ID_NULL = "flashcards LEFT OUTER JOIN product_associations ON flashcards.id=product_associations.asset_id AND product_associations.asset_type='V3Flashcard' AND product_associations.category_id IS 0";
        String PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_JOIN_CATEGORIES_CATEGORY_ID_NULL_JOIN_FLASHCARDS = "product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN flashcards ON product_associations.asset_id=flashcards.id AND product_associations.asset_type='V3Flashcard' AND product_associations.category_id IS 0";
        /**
         * Three ?, bound in order to flashcard_states.user_id, category_states.user_id and
         * bookmarks.user_id. The last join picks at most one asset_associations row per flashcard
         * through a scalar subquery: a 'Standard' grouping linked to the flashcard with NULL
         * contexts on both sides and a product association at category_id 0 with visibility 1;
         * when several qualify, the first row the subquery returns is used.
         */
        String PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_JOIN_CATEGORIES_JOIN_FLASHCARDS_JOIN_FLASHCARD_STATE_X_JOIN_CATEGORY_STATE_X_JOIN_BOOKMARKS_X_X = "product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN flashcards ON product_associations.asset_id=flashcards.id AND product_associations.asset_type='V3Flashcard' LEFT OUTER JOIN flashcard_states ON flashcards.id=flashcard_states.flashcard_id AND categories.id=flashcard_states.category_id AND flashcard_states.user_id=? LEFT OUTER JOIN category_states ON categories.id=category_states.category_id AND category_states.user_id=? LEFT OUTER JOIN bookmarks ON bookmarks.bookmarkable_id=flashcards.id AND bookmarks.bookmarkable_type='Flashcard' AND bookmarks.context_id=categories.id AND bookmarks.context_type='Category' AND bookmarks.user_id=? AND bookmarks.deleted=0 LEFT OUTER JOIN asset_associations ON asset_associations.id=( SELECT asset_associations.id FROM groupings LEFT OUTER JOIN asset_associations ON asset_associations.asset_a_id=groupings.id AND asset_associations.asset_a_type='Grouping' AND asset_associations.asset_a_context IS NULL AND asset_associations.asset_b_id=flashcards.id AND asset_associations.asset_b_type='V3Flashcard' AND asset_associations.asset_b_context IS NULL LEFT OUTER JOIN product_associations ON product_associations.asset_id=asset_associations.asset_a_id AND product_associations.asset_type='Grouping' AND product_associations.category_id IS 0 AND product_associations.visibility IS 1 WHERE groupings.id IS NOT NULL  AND groupings.grouping_type='Standard' AND asset_associations.id IS NOT NULL  AND product_associations.id IS NOT NULL )";
        String PRODUCT_ASSOCIATIONS_TYPE_INTERACTIVE_CASE_STUDIES_JOIN_CATEGORY_TYPES_JOIN_CATEGORIES_JOIN_GROUPINGS = "product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN category_types ON categories.category_type_id=category_types.id LEFT OUTER JOIN groupings ON product_associations.asset_id=groupings.id AND product_associations.asset_type='Grouping'";
        String PRODUCT_ASSOCIATIONS_TYPE_LEARNING_MODULE_JOIN_CATEGORIES_JOIN_LEARNING_MODULES = "product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN learning_modules ON product_associations.asset_id=learning_modules.id AND product_associations.asset_type='LearningModule'";
        /**
         * grouping_asset_associations is a second copy of asset_associations that goes from a
         * section's Grouping to its V3Flashcard or Topic members; asset_association_states
         * attaches at either level, so one section association can yield several rows. One ?, the
         * user id.
         */
        String PRODUCT_ASSOCIATIONS_TYPE_LEARNING_MODULE_JOIN_CATEGORIES_JOIN_LEARNING_MODULES_JOIN_MODULE_SECTIONS_JOIN_ASSET_ASSOCIATIONS_JOIN_ASSET_ASSOCIATION_STATES_USER_ID_X = "product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN learning_modules ON product_associations.asset_id=learning_modules.id AND product_associations.asset_type='LearningModule' LEFT OUTER JOIN module_sections ON learning_modules.id=module_sections.learning_module_id LEFT OUTER JOIN asset_associations ON module_sections.id=asset_associations.asset_a_id AND asset_associations.asset_a_type='ModuleSection' LEFT OUTER JOIN asset_associations AS grouping_asset_associations ON asset_associations.asset_b_id=grouping_asset_associations.asset_a_id AND asset_associations.asset_b_type='Grouping' AND (grouping_asset_associations.asset_b_type='V3Flashcard' OR grouping_asset_associations.asset_b_type='Topic') LEFT OUTER JOIN asset_association_states ON (asset_associations.id=asset_association_states.asset_association_id OR grouping_asset_associations.id=asset_association_states.asset_association_id) AND asset_association_states.user_id=?";
        String PRODUCT_ASSOCIATIONS_TYPE_TOPIC_ID_CATEGORY_ID_NULL = "topics LEFT OUTER JOIN product_associations ON topics.id=product_associations.asset_id AND product_associations.asset_type='Topic' AND product_associations.category_id IS 0";
        /**
         * One ?, the user id; only 'viewed' states that are not deleted are attached.
         */
        String PRODUCT_ASSOCIATIONS_TYPE_TOPIC_JOIN_CATEGORIES_JOIN_TOPICS_JOIN_TOPIC_STATES_USER_ID_X = "product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN topics ON product_associations.asset_id=topics.id AND product_associations.asset_type='Topic' LEFT OUTER JOIN topic_states ON topics.id=topic_states.topic_id AND topic_states.user_id=? AND topic_states.status='viewed' AND topic_states.deleted=0";
        String PRODUCT_VARS = "product_vars";
        String PRODUCT_VAR_TYPES = "product_var_types";
        String PRODUCT_VAR_TYPES_JOIN_PRODUCT_VARS = "product_var_types LEFT OUTER JOIN product_vars ON product_var_types.id=product_vars.product_var_type_id";
        String PURCHASE_ORDERS = "purchase_orders";
        String PURCHASE_ORDERS_ATTACHMENTS = "purchase_orders_attachments";
        String PURCHASE_ORDERS_CATEGORIES = "purchase_orders_categories";
        String PURCHASE_ORDERS_FEATURES = "purchase_orders_features";
        String PURCHASE_ORDERS_JOIN_PURCHASE_ORDER_TYPE = "purchase_orders LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id";
        String PURCHASE_ORDERS_LEARNING_MODULES = "purchase_orders_learning_modules";
        String PURCHASE_ORDERS_NAVIGATION_ITEMS = "purchase_orders_navigation_items";
        String PURCHASE_ORDERS_NAVIGATION_ITEMS_JOIN_NAVIGATION_ITEMS = "purchase_orders_navigation_items LEFT OUTER JOIN navigation_items ON purchase_orders_navigation_items.navigation_item_id=navigation_items.id";
        String PURCHASE_ORDERS_NAVIGATION_ITEMS_JOIN_PURCHASE_ORDERS_JOIN_PURCHASE_ORDER_TYPE = "purchase_orders_navigation_items LEFT OUTER JOIN purchase_orders ON purchase_orders_navigation_items.purchase_order_id=purchase_orders.id LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id";
        String PURCHASE_ORDERS_NAVIGATION_ITEMS_JOIN_PURCHASE_ORDERS_JOIN_PURCHASE_ORDER_TYPE_JOIN_PURCHASE_RECEIPTS = "purchase_orders_navigation_items LEFT OUTER JOIN purchase_orders ON purchase_orders_navigation_items.purchase_order_id=purchase_orders.id LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id LEFT OUTER JOIN purchase_receipts ON purchase_orders.id=purchase_receipts.purchase_order_id";
        String PURCHASE_ORDER_TYPES = "purchase_order_types";
        String PURCHASE_RECEIPTS = "purchase_receipts";
        /**
         * Each receipts join links purchase_order_id to one purchase order link table, so a
         * receipt yields one row per linked item and one row with NULL link columns when it has
         * none.
         */
        String PURCHASE_RECEIPTS_JOIN_PURCHASE_ORDERS_ATTACHMENTS = "purchase_receipts LEFT OUTER JOIN purchase_orders_attachments ON purchase_receipts.purchase_order_id=purchase_orders_attachments.purchase_order_id";
        String PURCHASE_RECEIPTS_JOIN_PURCHASE_ORDERS_CATEGORIES = "purchase_receipts LEFT OUTER JOIN purchase_orders_categories ON purchase_receipts.purchase_order_id=purchase_orders_categories.purchase_order_id";
        String PURCHASE_RECEIPTS_JOIN_PURCHASE_ORDERS_CATEGORIES_JOIN_CATEGORIES_MNEMONICS = "purchase_receipts LEFT OUTER JOIN purchase_orders_categories ON purchase_receipts.purchase_order_id=purchase_orders_categories.purchase_order_id LEFT OUTER JOIN categories_mnemonics ON purchase_orders_categories.category_id=categories_mnemonics.category_id";
        String PURCHASE_RECEIPTS_JOIN_PURCHASE_ORDERS_CATEGORIES_JOIN_MONOGRAPHS_CATEGORIES = "purchase_receipts LEFT OUTER JOIN purchase_orders_categories ON purchase_receipts.purchase_order_id=purchase_orders_categories.purchase_order_id LEFT OUTER JOIN monographs_categories ON purchase_orders_categories.category_id=monographs_categories.category_id";
        String PURCHASE_RECEIPTS_JOIN_PURCHASE_ORDERS_CATEGORIES_JOIN_PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD = "purchase_receipts LEFT OUTER JOIN purchase_orders_categories ON purchase_receipts.purchase_order_id=purchase_orders_categories.purchase_order_id LEFT OUTER JOIN product_associations ON purchase_orders_categories.category_id=product_associations.category_id AND product_associations.asset_type='V3Flashcard'";
        String PURCHASE_RECEIPTS_JOIN_PURCHASE_ORDERS_CATEGORIES_JOIN_PRODUCT_ASSOCIATIONS_TYPE_TOPIC = "purchase_receipts LEFT OUTER JOIN purchase_orders_categories ON purchase_receipts.purchase_order_id=purchase_orders_categories.purchase_order_id LEFT OUTER JOIN product_associations ON purchase_orders_categories.category_id=product_associations.category_id AND product_associations.asset_type='Topic'";
        String PURCHASE_RECEIPTS_JOIN_PURCHASE_ORDERS_FEATURES = "purchase_receipts LEFT OUTER JOIN purchase_orders_features ON purchase_receipts.purchase_order_id=purchase_orders_features.purchase_order_id";
        String PURCHASE_RECEIPTS_JOIN_PURCHASE_ORDERS_JOIN_PURCHASE_ORDER_TYPE = "purchase_receipts LEFT OUTER JOIN purchase_orders ON purchase_receipts.purchase_order_id=purchase_orders.id LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id";
        String PURCHASE_RECEIPTS_JOIN_PURCHASE_ORDERS_LEARNING_MODULES = "purchase_receipts LEFT OUTER JOIN purchase_orders_learning_modules ON purchase_receipts.purchase_order_id=purchase_orders_learning_modules.purchase_order_id";
        String PURCHASE_RECEIPTS_JOIN_PURCHASE_ORDERS_NAVIGATION_ITEMS = "purchase_receipts LEFT OUTER JOIN purchase_orders_navigation_items ON purchase_receipts.purchase_order_id=purchase_orders_navigation_items.purchase_order_id";
        String QUESTIONNAIRE_STATE = "questionnaire_state";
        String QUESTIONS_ANSWERED_COUNT_STATES = "questions_answered_count_states";
        String STUDY_STRATEGIES = "study_strategies";
        String SYNC_HISTORY = "sync_history";
        String SYNC_USER_HISTORY = "sync_user_history";
        String THEMES = "themes";
        String TOPICS = "topics";
        String TOPICS_FTS = "topics_fts";
        /**
         * Joins topics to itself under the alias topics_root; one ?, the user id for topic_states.
         */
        String TOPICS_JOIN_TOPICS_ROOT_JOIN_PRODUCT_ASSOCIATIONS_JOIN_CATEGORIES_JOIN_TOPICS_STATES = "topics LEFT OUTER JOIN topics AS topics_root ON root_id=topics_root.id LEFT OUTER JOIN product_associations ON root_id=product_associations.asset_id AND product_associations.asset_type='Topic' LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN topic_states ON topics.id=topic_states.topic_id AND topic_states.user_id=? AND topic_states.status='viewed' AND topic_states.deleted=0";
        String TOPICS_JOIN_TOPICS_STATES = "topics LEFT OUTER JOIN topic_states ON topics.id=topic_states.topic_id AND topic_states.user_id=? AND topic_states.status='viewed' AND topic_states.deleted=0";
        String TOPICS_ROOT = "topics_root";
        String TOPIC_STATES = "topic_states";
        String USER = "user";
        String USER_CERTIFICATIONS = "user_certifications";
        String USER_CERTIFICATIONS_JOIN_CERTIFICATIONS = "user_certifications LEFT OUTER JOIN certifications ON user_certifications.certification_id=certifications.id";
        String USER_PROFILE_CONFIGURATION = "user_profile_configuration";
        String USER_PROFILE_CONFIGURATION_JOIN_CLASSIFICATIONS = "user_profile_configuration LEFT OUTER JOIN classifications ON user_profile_configuration.classification_id=classifications.id";
        String USER_PROFILE_STATES = "user_profile_states";
        /**
         * Profile states reach their configuration through key equal to user_profile_column_name,
         * then the configuration's classification.
         */
        String USER_PROFILE_STATES_JOIN_USER_PROFILE_CONFIGURATION_JOIN_CLASSIFICATIONS = "user_profile_states LEFT OUTER JOIN user_profile_configuration ON user_profile_states.key=user_profile_configuration.user_profile_column_name LEFT OUTER JOIN classifications ON user_profile_configuration.classification_id=classifications.id";
        String USER_QUIZZES = "user_quizzes";
        String USER_QUIZZES_FLASHCARDS = "user_quizzes_flashcards";
        String USER_QUIZZES_JOIN_CATEGORY_STATES = "user_quizzes LEFT OUTER JOIN category_states ON user_quizzes.category_id=category_states.category_id";
        /**
         * One ?, the user id for flashcard_states; the state is matched on the quiz's own
         * category_id.
         */
        String USER_QUIZZES_JOIN_FLASHCARDS_JOIN_FLASHCARD_STATES = "user_quizzes LEFT OUTER JOIN user_quizzes_flashcards ON user_quizzes._id=user_quizzes_flashcards.user_quiz_id LEFT OUTER JOIN flashcards ON user_quizzes_flashcards.flashcard_id=flashcards.id LEFT OUTER JOIN flashcard_states ON flashcards.id=flashcard_states.flashcard_id AND flashcard_states.category_id=user_quizzes.category_id AND flashcard_states.user_id=?";
        String USER_STATES = "user_states";
        String WEB_PAGES = "web_pages";
    }

    /**
     * REFERENCES clauses for column definitions. SQLite checks them only while foreign key
     * enforcement is on, which this class does not turn on. THEME_ID is appended in the case 35
     * column add.
     */
    private interface References {
        String ANSWER_ID = "REFERENCES answers(id)";
        String ATTACHMENTS_ID = "REFERENCES attachments(id)";
        String ATTACHMENT_ID = "REFERENCES attachments(id)";
        String CASE_ID = "REFERENCES cases(id)";
        String CATEGORY_ID = "REFERENCES categories(id)";
        String CERTIFICATION_ID = "REFERENCES certifications(id)";
        String CATEGORY_STATUS_ID = "REFERENCES category_statuses(id)";
        String FLASHCARD_ID = "REFERENCES flashcards(id)";
        String FLASHCARD_STATE_ID = "REFERENCES flashcard_states(_id)";
        String FLASHCARD_STATUS_ID = "REFERENCES flashcard_statuses(id)";
        String IMAGE_ID = "REFERENCES images(id)";
        String MNEMONIC_ID = "REFERENCES mnemonics(id)";
        String LEARNING_MODULE_ID = "REFERENCES learning_modules(id)";
        String NAVIGATION_ITEM_ID = "REFERENCES navigation_items(id)";
        String PURCHASE_ORDER_ID = "REFERENCES purchase_orders(id)";
        String PURCHASE_ORDER_TYPE_ID = "REFERENCES purchase_order_types(id)";
        String THEME_ID = "REFERENCES themes(id)";
        String TOPIC_ID = "REFERENCES topics(id)";
        String USER_CERTIFICATION_ID = "REFERENCES user_certifications(id)";
        String USER_QUIZ_ID = "REFERENCES user_quizzes(_id)";
        String WEB_PAGE_ID = "REFERENCES web_pages(id)";
    }

    /**
     * docid is the FTS4 row id; for the external-content tables above it equals the rowid, and so
     * the id, of the matching content row, which is how a full-text hit is joined back to its
     * source table.
     */
    public interface BaseFtsColumns {
        String DOCID = "docid";
    }

    /**
     * Column names of app_dashboards_dashboard_widgets, the link table created by
     * createAppDashboardsDashboardWidgetsTableWithIndex.
     */
    public interface AppDashboardsDashboardWidgets {
        String APP_DASHBOARD_ID = "app_dashboard_id";
        String DASHBOARD_WIDGET_ID = "dashboard_widget_id";
        String HIDDEN = "hidden";
        String SORT_ORDER = "sort_order";
    }

    public interface MonographsCategories {
        String CATEGORY_ID = "category_id";
        String MONOGRAPH_ID = "monograph_id";
    }

    public interface PurchaseOrdersLearningModules {
        String LEARNING_MODULE_ID = "learning_module_id";
        String PURCHASE_ORDER_ID = "purchase_order_id";
    }

    public interface PurchaseOrdersFeatures {
        String FEATURE = "feature";
        String PURCHASE_ORDER_ID = "purchase_order_id";
    }

    public interface PurchaseOrdersAttachments {
        String ATTACHMENT_ID = "attachment_id";
        String PURCHASE_ORDER_ID = "purchase_order_id";
    }

    public interface PurchaseOrdersNavigationItems {
        String NAVIGATION_ITEM_ID = "navigation_item_id";
        String PURCHASE_ORDER_ID = "purchase_order_id";
    }

    public interface PurchaseOrdersCategories {
        String CATEGORY_ID = "category_id";
        String PURCHASE_ORDER_ID = "purchase_order_id";
    }

    /**
     * The user column of questionnaire_state is hlt_user_id, not the user_id used by the other
     * state tables.
     */
    public interface QuestionnaireState {
        String HLT_USER_ID = "hlt_user_id";
        String QUESTIONNAIRE_ID = "questionnaire_id";
        String QUESTION_ID = "question_id";
        String RESPONSE = "response";
        String TIMESTAMP = "timestamp";
    }

    public interface MnemonicsImages {
        String IMAGE_ID = "image_id";
        String MNEMONIC_ID = "mnemonic_id";
    }

    public interface CategoriesWebPages {
        String CATEGORY_ID = "category_id";
        String WEB_PAGE_ID = "web_page_id";
    }

    public interface CategoriesMnemonics {
        String CATEGORY_ID = "category_id";
        String MNEMONIC_ID = "mnemonic_id";
    }

    public interface CasesImages {
        String CASE_ID = "case_id";
        String IMAGE_ID = "image_id";
    }

    public interface FlashcardsAttachments {
        String ATTACHMENT_ID = "attachment_id";
        String FLASHCARD_ID = "flashcard_id";
    }

    public interface FlashcardsMnemonics {
        String FLASHCARD_ID = "flashcard_id";
        String MNEMONIC_ID = "mnemonic_id";
    }

    public interface FlashcardsImages {
        String FLASHCARD_ID = "flashcard_id";
        String IMAGE_ID = "image_id";
    }

    public interface UserQuizzesFlashcards {
        String FLASHCARD_ID = "flashcard_id";
        String USER_QUIZ_ID = "user_quiz_id";
    }

    /**
     * Columns of flashcard_states_answers; FLASHCARD_STATE_ID holds flashcard_states._id, the
     * value the flashcard_states_delete trigger matches.
     */
    public interface FlashcardStatesAnswers {
        String ANSWER_ID = "answer_id";
        String FLASHCARD_STATE_ID = "flashcard_state_id";
    }
}
