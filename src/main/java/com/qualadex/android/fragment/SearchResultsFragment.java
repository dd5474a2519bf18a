/*
 * Hosts an alphabet-indexed list of search results for one navigation item. The adapter is built
 * in onCreate from that item and attached in onCreateView, where the index bar and its highlight
 * text are shown only when the adapter reports them visible. onResume logs a tab-selection event,
 * then a screen event chosen by the destination string, and rebinds the list for the topics and
 * bookmarks destinations. Loader results are only logged, and updateView and onClick do nothing.
 */
package com.qualadex.android.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.adapter.SearchResultsFragmentAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.RecyclerViewListDivider;

import in.myinnos.alphabetsindexfastscrollrecycler.IndexFastScrollRecyclerView;

import java.util.HashMap;

public class SearchResultsFragment extends BaseFragment {

    private IndexFastScrollRecyclerView mIndexRecyclerView;
    private SearchResultsFragmentAdapter mAdapter;

    /**
     * Stores the navigation item in the arguments bundle, so it is available again when the
     * fragment is recreated.
     */
    @NonNull
    public static SearchResultsFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        SearchResultsFragment fragment = new SearchResultsFragment();

        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Re-reads the index text size because the integer resource can differ per configuration; this
     * relies on onCreateView having already set mIndexRecyclerView.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int indexTextSize = getResources().getInteger(R.integer.index_scroller_text_size);
        mIndexRecyclerView.setIndexTextSize(indexTextSize);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAdapter = new SearchResultsFragmentAdapter(mContext, mNavigationItemAsset);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_search_results, container, false);

        mIndexRecyclerView = mView.findViewById(R.id.recycler_view);

        // Tells the list that item changes do not change its own size, so it can skip re-measuring
        // itself.
        mIndexRecyclerView.setHasFixedSize(true);

        mIndexRecyclerView.setLayoutManager(new LinearLayoutManager(mContext,
            LinearLayoutManager.VERTICAL,
            false));

        RecyclerView.ItemDecoration itemDecoration = new RecyclerViewListDivider(mContext);
        mIndexRecyclerView.addItemDecoration(itemDecoration);

        // Both the index bar and its highlight text follow the same adapter flag.
        mIndexRecyclerView.setIndexBarVisibility(mAdapter.isIndexBarVisible());
        mIndexRecyclerView.setIndexBarHighLightTextVisibility(mAdapter.isIndexBarVisible());
        mIndexRecyclerView.setAdapter(mAdapter);
        mIndexRecyclerView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.accent_one_10_transparent));

        return mView;
    }

    /**
     * Loader results are logged and otherwise ignored; the adapter gets its content from the
     * navigation item.
     */
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Debug.v("Loader id: %d", loader.getId());
    }

    @Override
    public void onResume() {
        super.onResume();

        HashMap<String, String> properties = new HashMap<>();
        properties.put(getString(R.string.property_title), mNavigationItemAsset.getName());
        Analytics.getInstance().trackEvent(R.string.event_selected_search_tab, properties);

        String destination = mNavigationItemAsset.getNavigationDestination();
        // A destination matching no case gets only the tab-selection event.
        switch (destination) {
            case "topics":
                // Rebinds every row on each resume, so the list shows whatever the adapter holds
                // when the screen returns.
                mAdapter.notifyDataSetChanged();
                Analytics.getInstance().trackEvent(R.string.event_viewed_topics_screen);
                break;

            case "topic_categories":
                Analytics.getInstance().trackEvent(R.string.event_viewed_topic_category_screen);
                break;

            case "bookmarks":
                mAdapter.notifyDataSetChanged();
                Analytics.getInstance().trackEvent(R.string.event_viewed_bookmarks_screen);
                break;

            // Both destinations log the same medications screen event.
            case "monographs":
            case "monograph_category":
                Analytics.getInstance().trackEvent(R.string.event_viewed_medications_screen);
                break;

            case "monograph_categories":
                Analytics.getInstance().trackEvent(R.string.event_viewed_monograph_category_screen);
                break;
        }
    }

    /**
     * Nothing to refresh here, because the list is not fed by loader results.
     */
    @Override
    public void updateView(int loaderId) {

    }

    @Override
    public void onClick(View view) {

    }
}
