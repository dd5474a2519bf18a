/*
 * Builds the tabs of a search or of a browsed list as navigation items, each holding its results
 * as assets along with the query. loadInBackground branches on the item's destination. "search"
 * goes through loadSearchTabs, which may add several tabs, while each other known destination
 * yields one asset list wrapped into a single tab copied from the item. loadSearchTabs uses one
 * online response for categories, topics and monographs when available, otherwise local searches,
 * and adds a tab for a kind only when a navigation item exists for it and its results are not
 * empty. The result is cached in mTabs, so a later start does not search again.
 */
package com.qualadex.android.loader;

import android.content.ContentResolver;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.google.gson.JsonElement;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.CategoryTypeAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserAsset;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * Loads the tabs of SearchActivity: for "search", one tab per kind of result of the query (online
 * for categories, topics and monographs when possible), each kind offered only when the app has a
 * navigation item for it; for a browsed list (topics, topic or monograph categories, monographs,
 * bookmarks), one tab with the list, filtered by the query. Each tab is a navigation item holding
 * its results as assets, as SearchResultsFragment shows them.
 */
public class SearchLoader extends AsyncTaskLoader<ArrayList<NavigationItemAsset>> {

    private final NavigationItemAsset mNavigationItemAsset;
    private final String mQuery;
    /**
     * Null until a load completes; while it is set, onStartLoading starts no new load.
     */
    private ArrayList<NavigationItemAsset> mTabs;

    public SearchLoader(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset, @Nullable String query) {
        super(context);
        mNavigationItemAsset = navigationItemAsset;
        mQuery = query;
    }

    @Override
    protected void onStartLoading() {
        if (mTabs == null) {
            forceLoad();
        }
    }

    @Override
    public ArrayList<NavigationItemAsset> loadInBackground() {
        Debug.v("destination: %s, query: %s", mNavigationItemAsset.getNavigationDestination(), mQuery);
        Context context = getContext();
        ContentResolver contentResolver = context.getContentResolver();
        ArrayList<NavigationItemAsset> tabs = new ArrayList<>();

        String destination = mNavigationItemAsset.getNavigationDestination();
        // The item's extra int is the category id used to filter the browsed list.
        int categoryId = mNavigationItemAsset.getExtraInt();
        HashSet<Integer> categoryTypeIds = new HashSet<>();
        // The resource id is the only category type in this filter set.
        categoryTypeIds.add(mNavigationItemAsset.getResourceId());
        List<? extends BaseAsset> assets = null;
        // The destination must be non-null, because a switch on a String throws on null. An
        // unlisted destination leaves assets null, so the result is an empty list.
        switch (destination) {
            case "search":
                loadSearchTabs(tabs);
                break;
            case "topics":
                // The category type filter is passed only when the resource id is positive;
                // otherwise null is passed in its place.
                assets = AssetHelper.searchTopics(contentResolver, mQuery, mNavigationItemAsset.getResourceId() > 0 ? categoryTypeIds : null,
                        categoryId, PurchaseOrderHelper.getPurchaseTopicData(context).purchasedTopicIds);
                break;
            case "topic_categories":
            case "monograph_categories":
                HashSet<Integer> purchasedCategoryIds = PurchaseOrderHelper.getPurchaseCategoryData(context).purchasedCategoryIds;
                // The category id is passed as a string, along with the query and the purchased
                // category ids.
                ArrayList<CategoryInfo> categories = AssetHelper.loadCategories(contentResolver, categoryTypeIds, String.valueOf(categoryId),
                        mQuery, purchasedCategoryIds, false, true, false);
                // Topic categories are additionally set up through SearchOnlineHelper with the
                // category types loaded for this destination. Monograph categories are not.
                if ("topic_categories".equals(destination)) {
                    ArrayList<CategoryTypeAsset> categoryTypes = AssetHelper.loadCategoryTypes(contentResolver, destination);
                    for (CategoryInfo category : categories) {
                        SearchOnlineHelper.setupTopicCategory(context, categoryTypes, category, purchasedCategoryIds);
                    }
                }
                assets = categories;
                break;
            case "monographs":
            // Both destinations use the same drug-name search, filtered by the category id.
            case "monograph_category":
                assets = AssetHelper.searchMonographsDrugNames(contentResolver, mQuery, categoryId,
                        PurchaseOrderHelper.getPurchaseMonographData(context).purchasedMonographIds);
                break;
            case "bookmarks":
                // Topic bookmarks come first, then monograph bookmarks, in one list.
                ArrayList<BaseAsset> bookmarks = new ArrayList<>(AssetHelper.loadBookmarkedTypesTopic(context, mQuery,
                        PurchaseOrderHelper.getPurchaseTopicData(context).purchasedTopicIds));
                bookmarks.addAll(AssetHelper.loadBookmarkedTypesMonograph(context, mQuery,
                        PurchaseOrderHelper.getPurchaseMonographData(context).purchasedMonographIds));
                assets = bookmarks;
                break;
        }
        // A copy of the item becomes the tab. Its assets are cleared before the new ones are
        // added, so the tab holds exactly this load's results.
        if (assets != null) {
            NavigationItemAsset tab = new NavigationItemAsset(mNavigationItemAsset);
            tab.setExtraString(mQuery);
            tab.getAssets().clear();
            tab.getAssets().addAll(assets);
            tabs.add(tab);
        }

        mTabs = tabs;
        return tabs;
    }

    private void loadSearchTabs(@NonNull ArrayList<NavigationItemAsset> tabs) {
        Context context = getContext();
        ContentResolver contentResolver = context.getContentResolver();

        // Categories, topics and monographs come from the online search when it can be reached.
        UserAsset user = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
        JsonElement response = null;
        // The online search runs only with a user record and when shouldSearchOnline allows it for
        // these three kinds. Otherwise response stays null and the local searches below are used.
        if (user != null && SearchOnlineHelper.shouldSearchOnline(context, new HashSet<>(Arrays.asList("internal_all_categories", "topics", "monographs")))) {
            response = SearchOnlineHelper.getSearchResults(context, user, mQuery);
        }

        if (response != null) {
            // Monograph categories, then topic categories, go into one categories tab. It appears
            // only with an online response and at least one category.
            ArrayList<BaseAsset> categories = new ArrayList<>(SearchOnlineHelper.deserializeCategories(context, response, "monograph_categories"));
            categories.addAll(SearchOnlineHelper.deserializeCategories(context, response, "topic_categories"));
            if (!categories.isEmpty()) {
                tabs.add(createTab("internal_all_categories", context.getString(R.string.categories), categories));
            }
        }

        // Tabs are added in a fixed order: categories, topics, monographs, flashcards,
        // terminology, quizzes, mnemonics, attachments. Local topic search covers the category
        // types of both topic destinations, with category id 0.
        String[] topicDestinations = {"topics", "topic_categories"};
        if (hasNavigationItem(topicDestinations)) {
            addSearchTab(tabs, "topics", topicDestinations, response != null ? SearchOnlineHelper.deserializeTopics(context, response)
                    : AssetHelper.searchTopics(contentResolver, mQuery, getCategoryTypeIds(topicDestinations), 0,
                    PurchaseOrderHelper.getPurchaseTopicData(context).purchasedTopicIds));
        }
        // Monographs use the online results when there are any, and otherwise a local search over
        // all purchased monograph ids.
        String[] monographDestinations = {"monographs", "monograph_categories", "monograph_category"};
        if (hasNavigationItem(monographDestinations)) {
            addSearchTab(tabs, "monographs", monographDestinations, response != null ? SearchOnlineHelper.deserializeMonographs(context, response)
                    : AssetHelper.searchMonographs(contentResolver, mQuery, PurchaseOrderHelper.getPurchaseMonographData(context).purchasedMonographIds));
        }

        // Read once and shared by the flashcard and terminology tabs.
        HashSet<Integer> purchasedFlashcardIds = PurchaseOrderHelper.getPurchaseFlashcardData(context).purchasedFlashcardIds;
        String[] flashcardDestinations = {"flashcard_categories"};
        if (hasNavigationItem(flashcardDestinations)) {
            addSearchTab(tabs, "flashcards", flashcardDestinations, AssetHelper.searchFlashcards(contentResolver,
                    getCategoryTypeIds(flashcardDestinations), mQuery, purchasedFlashcardIds));
        }
        String[] termDestinations = {"term_categories"};
        if (hasNavigationItem(termDestinations)) {
            // The same flashcard search as above, limited to the terminology category types.
            addSearchTab(tabs, "terminology", termDestinations, AssetHelper.searchFlashcards(contentResolver,
                    getCategoryTypeIds(termDestinations), mQuery, purchasedFlashcardIds));
        }
        String[] quizDestinations = {"quiz_categories", "quizzes"};
        if (hasNavigationItem(quizDestinations)) {
            // Quiz results are categories of the quiz category types, with no category id filter
            // and the last flag set.
            addSearchTab(tabs, "quizzes", quizDestinations, AssetHelper.loadCategories(contentResolver, getCategoryTypeIds(quizDestinations),
                    null, mQuery, PurchaseOrderHelper.getPurchaseCategoryData(context).purchasedCategoryIds, false, true, true));
        }
        String[] mnemonicDestinations = {"mnemonic_categories", "mnemonics"};
        if (hasNavigationItem(mnemonicDestinations)) {
            addSearchTab(tabs, "mnemonics", mnemonicDestinations, AssetHelper.searchMnemonics(contentResolver,
                    getCategoryTypeIds(mnemonicDestinations), mQuery, PurchaseOrderHelper.getPurchaseMnemonicData(context).purchasedMnemonicIds));
        }
        String[] attachmentDestinations = {"attachment_categories", "attachments"};
        if (hasNavigationItem(attachmentDestinations)) {
            addSearchTab(tabs, "attachments", attachmentDestinations, AssetHelper.searchAttachments(context,
                    getCategoryTypeIds(attachmentDestinations), mQuery, PurchaseOrderHelper.getPurchaseAttachmentData(context).purchasedAttachmentsIds));
        }
    }

    private boolean hasNavigationItem(@NonNull String[] destinations) {
        // True when the app has at least one navigation item for any of the destinations.
        return !AssetHelper.loadNavigationItems(getContext().getContentResolver(), destinations).isEmpty();
    }

    @NonNull
    private HashSet<Integer> getCategoryTypeIds(@NonNull String[] destinations) {
        // Empty when no category type matches the destinations.
        HashSet<Integer> categoryTypeIds = new HashSet<>();
        for (CategoryTypeAsset categoryType : AssetHelper.loadCategoryTypes(getContext().getContentResolver(), destinations)) {
            categoryTypeIds.add(categoryType.getId());
        }
        return categoryTypeIds;
    }

    /**
     * Adds a tab of results, named as the app's navigation item of those results, unless empty.
     */
    private void addSearchTab(@NonNull ArrayList<NavigationItemAsset> tabs, @NonNull String destination,
                              @NonNull String[] navigationDestinations, @NonNull List<? extends BaseAsset> results) {
        if (!results.isEmpty()) {
            // The tab takes the name of the first navigation item for these destinations. Every
            // caller checks hasNavigationItem for the same destinations first, so the list is not
            // empty.
            String name = AssetHelper.loadNavigationItems(getContext().getContentResolver(), navigationDestinations).get(0).getName();
            tabs.add(createTab(destination, name, results));
        }
    }

    @NonNull
    private NavigationItemAsset createTab(@NonNull String destination, @Nullable String name, @NonNull List<? extends BaseAsset> assets) {
        // Each tab carries the query as its extra string and "search" as its extra source.
        NavigationItemAsset tab = new NavigationItemAsset();
        tab.setNavigationDestination(destination);
        tab.setName(name);
        tab.setExtraString(mQuery);
        tab.setExtraSource("search");
        tab.getAssets().addAll(assets);
        return tab;
    }
}
