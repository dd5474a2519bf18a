/*
 * Turns a search service's JSON into ordered lists of local categories, monographs and topics, and
 * fetches that JSON over the network. getSearchResults makes one blocking request and returns the
 * parsed body. Each deserialize method registers a ResponseSearchAssetDeserializer for one asset
 * kind, reduces the response to a SparseIntArray, and passes it with the matching purchase ids to
 * an AssetHelper loader. For topic categories, setupTopicCategory also attaches the category type,
 * loads and marks subcategories, and fills the unanswered counts through loadCategoryTotals.
 * shouldSearchOnline decides whether an online search applies at all.
 */
package com.qualadex.android.loader;

import android.content.Context;
import android.net.Uri;
import android.util.SparseIntArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.CategoryTypeAsset;
import com.qualadex.android.model.MonographAsset;
import com.qualadex.android.model.ResponseSearchAssetDeserializer;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;
import com.qualadex.android.provider.DatabaseContract;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;

public class SearchOnlineHelper {

    /**
     * Returns the current network availability as soon as any destination is one of the three
     * online-searchable ones, and false if none match. An empty set gives false without using the
     * network check. For example, {"monographs"} while offline returns false, and {"flashcards"}
     * returns false whether or not a network is present.
     */
    static boolean shouldSearchOnline(@NonNull Context context, @NonNull Set<String> navigationDestinations) {
        boolean networkAvailable = Utils.isNetworkAvailable(context);
        for (String destination : navigationDestinations) {
            switch (destination) {
                case "monographs":
                case "topics":
                case "internal_all_categories":
                    return networkAvailable;
            }
        }
        return false;
    }

    public static ArrayList<CategoryInfo> deserializeCategories(@NonNull Context context, @Nullable JsonElement response, @NonNull String... navigationDestinations) {
        PurchaseOrderHelper.Data purchaseData = PurchaseOrderHelper.getPurchaseCategoryData(context);
        // The anonymous TypeToken subclass captures the SparseIntArray type, so the registered
        // adapter is picked for this exact type and not for Gson's default reflection.
        Type categoryMapType = new TypeToken<SparseIntArray>() {}.getType();
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(categoryMapType, new ResponseSearchAssetDeserializer("category"));
        // Gson returns null for a null element, so a null response reaches loadCategoriesWithOrder
        // as a null map.
        SparseIntArray responseMap = gsonBuilder.create().fromJson(response, categoryMapType);
        // Collects the ids of the category types allowed by the requested destinations, so only
        // categories of those types are loaded.
        ArrayList<CategoryTypeAsset> categoryTypes = AssetHelper.loadCategoryTypes(context.getContentResolver(), navigationDestinations);
        HashSet<Integer> categoryTypeIds = new HashSet<>();
        for (CategoryTypeAsset categoryType : categoryTypes) {
            categoryTypeIds.add(categoryType.getId());
        }
        ArrayList<CategoryInfo> categories = AssetHelper.loadCategoriesWithOrder(context, responseMap, categoryTypeIds, purchaseData.purchasedCategoryIds);
        // Both checks run for each category. When both destinations are passed, setupTopicCategory
        // runs after the monograph step and overwrites the destination with "topic_categories".
        for (CategoryInfo category : categories) {
            if (ArrayUtils.contains(navigationDestinations, "monograph_categories")) {
                category.setNavigationDestination("monograph_categories");
            }
            if (ArrayUtils.contains(navigationDestinations, "topic_categories")) {
                setupTopicCategory(context, categoryTypes, category, purchaseData.purchasedCategoryIds);
            }
        }
        return categories;
    }

    public static ArrayList<MonographAsset> deserializeMonographs(@NonNull Context context, @Nullable JsonElement response) {
        PurchaseOrderHelper.Data purchaseData = PurchaseOrderHelper.getPurchaseMonographData(context);
        Type monographMapType = new TypeToken<SparseIntArray>() {}.getType();
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(monographMapType, new ResponseSearchAssetDeserializer("monograph"));
        // The adapter is keyed on "monograph", so only that kind of entry feeds the map that
        // loadMonographsWithOrder uses with the purchased monograph ids.
        SparseIntArray responseMap = gsonBuilder.create().fromJson(response, monographMapType);
        return AssetHelper.loadMonographsWithOrder(context.getContentResolver(), responseMap, purchaseData.purchasedMonographIds);
    }

    public static ArrayList<TopicAsset> deserializeTopics(@NonNull Context context, @Nullable JsonElement response) {
        PurchaseOrderHelper.Data purchaseData = PurchaseOrderHelper.getPurchaseTopicData(context);
        Type topicMapType = new TypeToken<SparseIntArray>() {}.getType();
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(topicMapType, new ResponseSearchAssetDeserializer("topic"));
        // Same steps as deserializeMonographs, but keyed on "topic" and filtered against the
        // purchased topic ids.
        SparseIntArray responseMap = gsonBuilder.create().fromJson(response, topicMapType);
        return AssetHelper.loadTopicsWithOrder(context.getContentResolver(), responseMap, purchaseData.purchasedTopicIds);
    }

    /**
     * Given a query, make a request to the search service and return the json response of the search.
     *
     * @param context {@link Context}
     * @return response {@link JsonElement}
     */
    @WorkerThread
    @Nullable
    public static JsonElement getSearchResults(@NonNull Context context,
                                               @NonNull UserAsset userAsset,
                                               @NonNull String query) {
        // Blocks the calling thread until the request finishes, which is why the method is marked
        // @WorkerThread.
        Debug.v("query: %s", query);
        // Uri.encode escapes the query before it is joined into the URL, so "heart rate" is sent
        // as "heart%20rate" and an "&" in the query cannot start a new parameter.
        Response response = new NetworkClient.Builder(context)
                .setUrl("https://api.example/api/v3/searches?q=" + Uri.encode(query) + "&show_subtopics=true")
                .setUserAsset(userAsset)
                .buildAndRunSynchronously();
        // Returns null for any unsuccessful response; only a successful body is parsed as JSON.
        return (response.successful) ? JsonParser.parseString(response.content) : null;
    }

    /**
     * Returns the "suggest" value as a string, or null when the response is not a JSON object or
     * that value is JSON null.
     */
    public static String deserializeSuggestion(@NonNull JsonElement response) {
        if (response.isJsonObject()) {
            JsonElement suggestion = response.getAsJsonObject().get("suggest");
            if (!suggestion.isJsonNull()) {
                return suggestion.getAsString();
            }
        }
        return null;
    }

    /**
     * For top level category searches, fetch the counts, etc. required around the online search.
     *
     * After, populate and initialize the CategoryInfo object for this class.
     *
     * @param context                  {@link Context}
     * @param categoryInfo             {@link CategoryInfo}
     * @param categoryTypes            {@link ArrayList}
     * @param purchasedTopLevelCatIds  {@link HashSet}
     */
    static void setupTopicCategory(@NonNull Context context, @NonNull ArrayList<CategoryTypeAsset> categoryTypes, @NonNull CategoryInfo categoryInfo, @NonNull HashSet<Integer> purchasedTopLevelCatIds) {
        // Set first, so the destination is "topic_categories" even if no category type matches.
        categoryInfo.setNavigationDestination("topic_categories");
        for (CategoryTypeAsset categoryTypeAsset : categoryTypes) {
            // Takes the first type whose id equals the category's type id; with no match, the
            // category keeps whatever type it already had.
            if (categoryTypeAsset.getId() == categoryInfo.getCategoryTypeId()) {
                categoryInfo.setCategoryType(categoryTypeAsset);
                break;
            }
        }
        // Load subcategories and mark the purchased ones
        categoryInfo.subcategoryInfos = AssetHelper.loadCategorySubcategoriesRecursive(context.getContentResolver(), categoryInfo, false);
        for (CategoryInfo subCat : categoryInfo.subcategoryInfos) {
            // A subcategory is marked purchased only if its own id is in the purchased set, and
            // each one is set explicitly to true or false.
            subCat.setPurchased(purchasedTopLevelCatIds.contains(subCat.getId()));
        }
        // true asks for the top-level category to be counted as well; the chunked passes inside
        // loadCategoryTotals pass false for the overflow.
        loadCategoryTotals(context, categoryInfo, categoryInfo.subcategoryInfos, true);
    }

    /**
     * For the given {@link CategoryInfo} and sub-categories, calculate answered and total counts.
     *
     * If there are more than 70 sub-categories, the ones past the first 70 are handled in a separate recursive pass.
     *
     * @param context              {@link Context}
     * @param categoryInfo         {@link CategoryInfo}
     * @param subcategoryInfos     {@link ArrayList}
     * @param loadTopLevelCategory {@link Boolean}
     */
    private static void loadCategoryTotals(@NonNull Context context, @NonNull CategoryInfo categoryInfo, @NonNull ArrayList<CategoryInfo> subcategoryInfos, boolean loadTopLevelCategory) {
        // result is the same object as categoryInfo, so every pass writes its counts straight into
        // the caller's category.
        CategoryInfo result = categoryInfo;
        int size = subcategoryInfos.size();
        // Subcategories are processed in chunks of at most 70, and the overflow is handled first.
        // With 150 subcategories, items 70–149 recurse, which in turn recurses on 140–149 and then
        // handles 70–139; the original call then handles 0–69.
        if (size > 70) {
            // The overflow pass uses false for loadTopLevelCategory, so the flag only affects the
            // first chunk.
            loadCategoryTotals(context, result, new ArrayList<>(subcategoryInfos.subList(70, size)), false);
            subcategoryInfos = new ArrayList<>(subcategoryInfos.subList(0, 70));
        }

        // selections[0] is used for the purchased unanswered count and selections[1] for the total
        // unanswered count.
        String[] selections = CategoriesLoader.buildCategoryInfoSelections(categoryInfo, subcategoryInfos, loadTopLevelCategory);
        result.unansweredPurchased = CategoriesLoader.getCategoryInfo(context, DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_TOPICS, selections[0]);
        result.unansweredTotal = CategoriesLoader.getCategoryInfo(context, DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_TOPICS, selections[1]);
    }
}
