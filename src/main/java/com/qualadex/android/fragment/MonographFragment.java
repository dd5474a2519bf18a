/*
 * Shows a monograph as HTML in a web view and reports analytics about it. onCreateView inflates
 * the layout, sets up the floating action menu with this fragment as its callback, and loads the
 * monograph whose id is the navigation item's resource id. It then fills a Mustache template, read
 * from a product variable, with the monograph's fields and data attributes, and passes the HTML to
 * ContentWebView. mMonograph is set there and read later by sendMenuAnalytics. onResume re-applies
 * the navigation item's search query, and the ViewActions callbacks only call Debug.v().
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.google.gson.JsonElement;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.AssetAssociable;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.MonographAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.ContentWebView;
import com.qualadex.android.ui.CustomCoordinatorLayout;
import com.samskivert.mustache.Mustache;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class MonographFragment extends BaseFragment implements CustomCoordinatorLayout.ViewActions {
    /* BEGIN lifecycle */

    private CustomCoordinatorLayout mCustomCoordinatorLayout;

    private ContentWebView mContentWebView;

    /**
     * Null when loadMonograph finds nothing; sendMenuAnalytics reads it without a check, so it is
     * only called from code reached after the null check in onCreateView.
     */
    private MonographAsset mMonograph;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Debug.v();

        // Inflated with attachToRoot false, because the fragment framework adds the returned view
        // to the container itself.
        mView = inflater.inflate(R.layout.fragment_monograph, container, false);
        mCustomCoordinatorLayout = mView.findViewById(R.id.floating_action_menu_view);
        mCustomCoordinatorLayout.syncUi("create_bookmark", R.id.image_bookmark);
        mCustomCoordinatorLayout.syncUi("create_note", R.id.image_note);
        // Registers this fragment as the ViewActions receiver for the menu's buttons.
        mCustomCoordinatorLayout.setupMenu(2, "menu_monograph", this);

        mContentWebView = mView.findViewById(R.id.webview);

        // The navigation item's resource id selects which monograph to load.
        int monographId = mNavigationItemAsset.getResourceId();
        Debug.v("monographId: %d", monographId);

        mMonograph = AssetHelper.loadMonograph(mContext.getContentResolver(), monographId);
        Debug.v("monograph: %s", mMonograph);

        // With no monograph the view is returned with no content and no menu asset.
        if (mMonograph != null) {
            String monographTemplate = mContext.getString(R.string.monograph_template);
            String template = AssetHelper.loadProductVar(mContext, monographTemplate, null);
            Debug.v("template: %s", template);

            // A missing or empty template skips rendering and the viewed event, but the menu still
            // gets the monograph below.
            if (template != null && !TextUtils.isEmpty(template)) {
                // One timestamp is taken so both relative times are measured from the same moment.
                long currentTime = System.currentTimeMillis();
                Map<String, Object> data = new HashMap<>();
                data.put("publisher_id", mMonograph.getPublisherId());
                data.put("description", mMonograph.getDescription());
                // Timestamps are in seconds; a value of zero renders as an empty string instead of
                // a date.
                data.put("publisher_last_updated_at", getReadableTime(currentTime, mMonograph.getPublisherLastUpdatedAt()));
                data.put("updated_at", getReadableTime(currentTime, mMonograph.getUpdatedAt()));
                JsonElement dataAttributes = mMonograph.getDataAttributes();

                // Attributes go in after the fixed keys, so an attribute named like "description"
                // replaces the monograph's own value. Values that are not JSON primitives (objects,
                // arrays and JSON null) are put as null and render as empty text.
                if (dataAttributes != null && dataAttributes.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> entry : dataAttributes.getAsJsonObject().entrySet()) {
                        JsonElement value = entry.getValue();
                        data.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : null);
                    }
                }

                // defaultValue("") makes both missing keys and null values render as empty text
                // rather than failing the render.
                Mustache.Compiler compiler = Mustache.compiler().defaultValue("");
                // The template is compiled anew on each view creation.
                String content = compiler.compile(template).execute(data);
                mContentWebView.setContent(mMonograph, content);
                // Reports the show-more event only when the clicked view's id is R.id.more.
                mContentWebView.setOnClickListener(view -> {
                    int i = view.getId();
                    if (i == R.id.more) {
                        sendMenuAnalytics(R.string.event_expanded_show_more);
                    }
                });

                // Sent once per view creation, and only after content has been rendered.
                sendMenuAnalytics(R.string.event_viewed_monograph);
            }

            mCustomCoordinatorLayout.setSyncableAsset(mMonograph);
        }

        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Debug.v();
    }

    /* END lifecycle */

    /* BEGIN static constructors */

    public static MonographFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();

        MonographFragment fragment = new MonographFragment();

        // Passing the navigation item as a fragment argument lets it survive the fragment being
        // recreated by the system.
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(bundle);

        return fragment;
    }

    /* END static constructors */

    /* BEGIN private methods */

    /**
     * Converts a date for a particular node (in seconds, as the server and the sync keep it) into a
     * friendly string, like "1 day ago".
     */
    private String getReadableTime(long currentTime, long updatedTime)
    {
        // Zero means "no date", so the template shows nothing for that field.
        if (updatedTime == 0) {
            return "";
        }

        // Seconds are scaled to milliseconds first; with day resolution, a value of 1,000 s
        // becomes 1,000,000 ms, and the text names whole days, for example "3 days ago".
        return (String) DateUtils.getRelativeTimeSpanString(TimeUnit.SECONDS.toMillis(updatedTime), currentTime, DateUtils.DAY_IN_MILLIS);
    }

    /* END private methods */

    /* BEGIN interface methods */

    @Override // ViewActions
    public void onButtonAssetTrayClick() {
        Debug.v();
    }

    @Override // ViewActions
    public void onButtonPrimaryClick() {
        Debug.v();
    }

    @Override // ViewActions
    public void onButtonSecondaryClick(@NonNull AssetAssociable asset) {
        Debug.v();
    }

    @Override // ViewActions
    public void onClick(View view) {
        Debug.v();
    }

    @Override // ViewActions
    public void onMenuItemSelected(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();
    }

    @Override // ViewActions
    public void updateView(int resId) {
        Debug.v();
    }

    /* END interface methods */

    /* BEGIN base class overrides */

    @Override // BaseFragment
    public void onResume() {
        super.onResume();
        // Re-applied on every resume, so the search view shows the query held in the navigation
        // item.
        String query = mNavigationItemAsset.getExtraString();
        setSearchViewQuery(query);
    }

    @Override // BaseFragment
    public void sendMenuAnalytics(@StringRes int event) {
        Debug.v();

        // The navigation item's extra int holds the category id; a category that is not found
        // gives a null name property.
        int categoryId = mNavigationItemAsset.getExtraInt();
        CategoryAsset category = AssetHelper.loadCategory(mContext.getContentResolver(), categoryId, false, false);

        HashMap<String, String> properties = new HashMap<>();
        // Property keys come from string resources, so they match the keys used elsewhere through
        // the same resources.
        properties.put(getString(R.string.property_asset_id), String.valueOf(mMonograph.getId()));
        properties.put(getString(R.string.property_asset_type), mMonograph.getType());
        properties.put(getString(R.string.property_monograph_title), mMonograph.getGenericName());
        properties.put(getString(R.string.property_category_id), String.valueOf(categoryId));
        properties.put(getString(R.string.property_category_name), category != null ? category.getName() : null);

        Analytics.getInstance().trackEvent(event, properties);
    }

    /* END base class overrides */
}
