/*
 * Shows saved searches as rows of HTML-rendered text and, on a tap, builds a navigation item from
 * the saved search and hands it to FragmentFactory to switch screens. setRecentSearches replaces
 * the list and redraws it; each bind sets a new click listener for the search at that holder's
 * position. Owned searches carry their destination and resource id plus extras chosen by
 * destination type. Searches the user does not own send the user to the upgrade destination
 * instead.
 */
package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.SavedSearch;
import com.qualadex.android.model.TopicAsset;

import java.util.ArrayList;

/**
 * Adapter that displays a collection of simple text views that represent recent searches the user has initiated.
 */
public class RecentSearchesAdapter extends RecyclerView.Adapter<RecentSearchesAdapter.RecentSearchHolder> {

    private ArrayList<SavedSearch> mRecentSearches = new ArrayList<>();
    private LayoutInflater mLayoutInflater;
    private Context mContext;

    public RecentSearchesAdapter(@NonNull Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getItemCount() {
        return mRecentSearches.size();
    }

    public void setRecentSearches(@NonNull ArrayList<SavedSearch> recentSearches) {
        // Keeps the caller's list object rather than a copy.
        mRecentSearches = recentSearches;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecentSearchHolder holder, int position) {
        holder.bind();
    }

    @NonNull
    @Override
    public RecentSearchHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RecentSearchHolder(mLayoutInflater.inflate(R.layout.recent_search_item, parent, false));
    }

    class RecentSearchHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {

        private TextView recentSearchItem;

        RecentSearchHolder(@NonNull View itemView) {
            super(itemView);
            recentSearchItem = itemView.findViewById(R.id.recent_search_item);
        }

        @Override
        public void bind() {
            // Captured at bind time, so the click listener acts on this search until the holder is
            // bound again.
            SavedSearch search = mRecentSearches.get(getAdapterPosition());
            // The name is parsed as HTML, so markup in it is rendered and entities are decoded.
            recentSearchItem.setText(Html.fromHtml(search.name));
            itemView.setOnClickListener(view -> {
                NavigationItemAsset navigationItem = new NavigationItemAsset();
                if (search.owned) {
                    navigationItem.setNavigationDestination(search.assetDestination);
                    navigationItem.setResourceId(search.id);
                    // Destinations not listed here get only the destination and the resource id.
                    switch (search.assetDestination) {
                        case "flashcard":
                        case "topic_categories":
                        case "monograph_categories":
                        case "topics":
                        case "term":
                        case "monograph_category":
                            // These category-scoped destinations need only the category id as
                            // their extra.
                            navigationItem.setExtraInt(search.categoryId);
                            break;
                        case "monograph":
                        case "mnemonic":
                            // Monographs and mnemonics carry both the category and the name.
                            navigationItem.setExtraInt(search.categoryId);
                            navigationItem.setExtraString(search.name);
                            break;
                        case "topic":
                            // A topic is rebuilt as a TopicAsset from the id, the category id and
                            // the search's extra string as its sub-topic path, then passed as a
                            // parcelable alongside the name.
                            TopicAsset topicAsset = new TopicAsset();
                            topicAsset.setId(search.id);
                            topicAsset.setCategoryId(search.categoryId);
                            topicAsset.setSubTopicPath(search.extraString);

                            navigationItem.setExtraParcelable(topicAsset);
                            navigationItem.setExtraString(search.name);
                            break;
                        default:
                            break;
                    }
                } else {
                    navigationItem.setNavigationDestination("upgrade");
                }
                // Casts the context to Activity, so the adapter must be built with an Activity for
                // taps to work.
                FragmentFactory.setFragment((Activity) mContext, navigationItem);
            });
        }
    }
}
