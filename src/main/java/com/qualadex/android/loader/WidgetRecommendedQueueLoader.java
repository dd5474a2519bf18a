/*
 * Builds the widget's list from the active user's saved response to one questionnaire question.
 * The answer rows of that question are read in sort order. Each row whose text is among the user's
 * responses and which names a navigation item has that item loaded, marked owned or not,
 * optionally counted, and collected. The result reuses WidgetLoader's Data and describe.
 * mLastContent carries the previous description from one load to the next, so refreshViews is true
 * on the first load and after any change.
 */
package com.qualadex.android.loader;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.QuestionnaireHelper;
import com.qualadex.android.UserHelper;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.provider.DatabaseContract;

import java.util.HashSet;
import java.util.List;

/**
 * Loads the dashboard's recommended queue: the navigation items (answers.navigation_item_id) of
 * the answers the user gave to the widget's questionnaire question, with ownership and optionally
 * their asset counts. Reloads on every start; refreshViews tells whether they changed.
 */
public class WidgetRecommendedQueueLoader extends AsyncTaskLoader<WidgetLoader.Data> {

    private final int mQuestionId;
    private final boolean mIncludeNavItemCounts;

    /**
     * Description of the previous result; it is null until the first load finishes, so that load
     * always reports refreshViews as true.
     */
    private String mLastContent;

    public WidgetRecommendedQueueLoader(@NonNull Context context, int questionId, boolean includeNavItemCounts) {
        super(context);
        mQuestionId = questionId;
        mIncludeNavItemCounts = includeNavItemCounts;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public WidgetLoader.Data loadInBackground() {
        Context context = getContext();
        List<String> responses = QuestionnaireHelper.getResponses(
                QuestionnaireHelper.loadResponse(context, UserHelper.getActiveUser(context), mQuestionId));

        WidgetLoader.Data data = new WidgetLoader.Data();
        // With no saved response nothing can match, so the query and the ownership lookup are
        // skipped and an empty list is described.
        if (!responses.isEmpty()) {
            HashSet<Integer> purchasedIds = PurchaseOrderHelper.getPurchaseNavigationItemData(context).purchasedNavigationItemIds;
            Cursor cursor = context.getContentResolver().query(DatabaseContract.Flashcards.buildAnswersDirUri(String.valueOf(mQuestionId)),
                    new String[]{"text", "navigation_item_id"}, null, null, "sort_order");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Column 1 is navigation_item_id and column 0 is text, in the order of the
                    // projection above.
                    int navigationItemId = cursor.getInt(1);
                    // An id of 0 means the answer points to no navigation item; answers whose text
                    // the user did not pick are dropped as well.
                    if (navigationItemId == 0 || !responses.contains(cursor.getString(0))) {
                        continue;
                    }
                    NavigationItemAsset navigationItem = AssetHelper.loadNavigationItem(context.getContentResolver(), String.valueOf(navigationItemId));
                    // An item the database does not hold is left out rather than added as null.
                    if (navigationItem != null) {
                        navigationItem.setPurchased(purchasedIds.contains(navigationItemId));
                        if (mIncludeNavItemCounts) {
                            AssetHelper.setNavItemCounts(context, navigationItem);
                        }
                        data.navigationItemAssets.add(navigationItem);
                    }
                }
                cursor.close();
            }
        }
        String content = WidgetLoader.describe(data.navigationItemAssets);
        data.refreshViews = !content.equals(mLastContent);
        mLastContent = content;
        Debug.v("question: %d, items: %d", mQuestionId, data.navigationItemAssets.size());
        return data;
    }
}
