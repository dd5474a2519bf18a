/*
 * Lazily creates one process-wide instance that caches six boolean product vars gating
 * topics-related destinations and behaviour. init must run with a Context before the getters mean
 * anything; until then every flag reads false, the Java default. init loads each flag through
 * AssetHelper.loadProductVar, keyed by a string resource, with false as the default. destroy drops
 * the instance, so the next getInstance builds a fresh one whose flags are false again until init
 * is called.
 */
package com.qualadex.android;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

/**
 * Holds the product var flags that control the migration to topics.
 */
public final class TopicsMigrationHelper {

    //==============================================================================================
    // Global Static Variables
    //==============================================================================================

    private static volatile TopicsMigrationHelper sInstance;

    //==============================================================================================
    // Global Member Variables
    //==============================================================================================

    // ProductVar: disables the mnemonics destinations
    private boolean topics_disable_mnemonics_destinations;

    // ProductVar: disables the web pages destinations
    private boolean topics_disable_web_pages_destinations;

    // ProductVar: disables the "Overlay" opening of a web page
    private boolean topics_disable_web_page_overlay;

    // ProductVar: disables the exam strategies destinations
    private boolean topics_disable_exam_strategies_destinations;

    // ProductVar: disables the study strategies destinations
    private boolean topics_disable_study_strategies_destinations;

    // ProductVar: disables the mnemonic flashcard associations
    private boolean topics_disable_mnemonic_flashcard_associations;

    //==============================================================================================
    // Class Methods
    //==============================================================================================

    public static void destroy() {
        Debug.v();
        // Only clears the static reference; code still holding the old instance keeps its cached
        // values.
        sInstance = null;
    }

    public static TopicsMigrationHelper getInstance() {
        Debug.v();
        // Double-checked locking: the outer check avoids the lock once the instance exists, and
        // the inner check stops two threads that both passed the first check from creating two
        // instances. Marking sInstance volatile makes the new instance fully visible to other
        // threads.
        if (sInstance == null) {
            synchronized (TopicsMigrationHelper.class) {
                if (sInstance == null) {
                    sInstance = new TopicsMigrationHelper();
                }
            }
        }
        return sInstance;
    }

    //==============================================================================================
    // Instance Methods
    //==============================================================================================

    private TopicsMigrationHelper() {
        // Private, so instances come only from getInstance.
        Debug.v();
    }

    private boolean initVar(@NonNull Context context, @StringRes int stringRes) {
        // The resource string is the product var key; a product var that is not set reads as
        // false.
        String key = context.getString(stringRes);
        boolean value = AssetHelper.loadProductVar(context, key, false);
        Debug.v("%s: %b", key, value);
        return value;
    }

    public void init(@NonNull Context context) {
        Debug.v();
        context = context.getApplicationContext();

        // Each call overwrites the cached value, so calling init again reloads all six flags.
        topics_disable_mnemonics_destinations = initVar(context, R.string.topics_disable_mnemonics_destinations);
        topics_disable_web_pages_destinations = initVar(context, R.string.topics_disable_web_pages_destinations);
        topics_disable_web_page_overlay = initVar(context, R.string.topics_disable_web_page_overlay);
        topics_disable_exam_strategies_destinations = initVar(context, R.string.topics_disable_exam_strategies_destinations);
        topics_disable_study_strategies_destinations = initVar(context, R.string.topics_disable_study_strategies_destinations);
        topics_disable_mnemonic_flashcard_associations = initVar(context, R.string.topics_disable_mnemonic_flashcard_associations);
    }

    public boolean isTopicsDisableExamStrategiesDestinations() {
        // The getters return what the last init cached and never read product vars themselves.
        return topics_disable_exam_strategies_destinations;
    }

    public boolean isTopicsDisableMnemonicFlashcardAssociations() {
        return topics_disable_mnemonic_flashcard_associations;
    }

    public boolean isTopicsDisableMnemonicsDestinations() {
        return topics_disable_mnemonics_destinations;
    }

    public boolean isTopicsDisableStudyStrategiesDestinations() {
        return topics_disable_study_strategies_destinations;
    }

    public boolean isTopicsDisableWebPageOverlay() {
        return topics_disable_web_page_overlay;
    }

    public boolean isTopicsDisableWebPagesDestinations() {
        return topics_disable_web_pages_destinations;
    }
}
