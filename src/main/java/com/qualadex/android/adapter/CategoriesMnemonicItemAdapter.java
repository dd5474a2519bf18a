/*
 * Lets the category list switch to a flat list of mnemonic rows (view type 3). The switch happens
 * when list mode is on or a search query is non-empty; otherwise rows come from the superclass. A
 * query runs MnemonicsFilter, which searches mnemonics under this navigation item's resource id
 * and keeps them according to category ownership. The Android Filter then delivers the result
 * through setMnemonicsList, which swaps the backing list and refreshes. The superclass receives a
 * null FilterState.
 */
package com.qualadex.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.R;
import com.qualadex.android.model.MnemonicAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class CategoriesMnemonicItemAdapter extends CategoriesItemAdapter implements Filterable {
    private ArrayList<MnemonicAsset> mFilteredMnemonics = new ArrayList<>();
    private Filter mFilter = new MnemonicsFilter();
    private HashSet<Integer> mOwnedCategories;
    private String mQuery;
    private boolean mShowAsList;

    public CategoriesMnemonicItemAdapter(@NonNull Context context, @NonNull FragmentManager fragmentManager, @NonNull NavigationItemAsset navigationItemAsset) {
        super(context, fragmentManager, navigationItemAsset, null);

        // The owned category ids are read once here, so filtering uses this snapshot for the
        // adapter's lifetime.
        mOwnedCategories = PurchaseOrderHelper.getPurchaseCategoryData(mContext).purchasedCategoryIds;
    }

    public String getSearchQuery() {
        return mQuery;
    }

    /**
     * The filter runs only in mnemonic-list mode, while the refresh happens at once. The list
     * therefore redraws now with the old mnemonics and again when filter results arrive. An empty
     * query with list mode off falls straight back to category rows.
     */
    public void setSearchQuery(@Nullable String query) {
        Debug.v(query);
        mQuery = query;
        if (shouldShowAsMnemonicsList()) {
            getFilter().filter(mQuery);
        }

        notifyDataSetChanged();
    }

    /**
     * Only records the mode without refreshing, so it takes effect at the next notify or
     * setSearchQuery call.
     */
    public void setShowAsList(boolean showAsList) {
        Debug.v();
        mShowAsList = showAsList;
    }

    private boolean shouldShowAsMnemonicsList() {
        // For example, list mode off with query "abc" gives true, while list mode off with a null
        // or empty query gives false.
        return mShowAsList || !TextUtils.isEmpty(mQuery);
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    @Override
    public int getItemCount() {
        return shouldShowAsMnemonicsList() ? mFilteredMnemonics.size() : super.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        // view type 3 is a mnemonic row
        return shouldShowAsMnemonicsList() ? 3 : super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        int viewType = holder.getItemViewType();
        if (viewType == 3) {
            final MnemonicItemHolder mnemonicItemHolder = (MnemonicItemHolder) holder;
            // Positions index the filtered list directly, with no header offset in this mode.
            final MnemonicAsset mnemonicAsset = mFilteredMnemonics.get(position);
            mnemonicItemHolder.mnemonicTitle.setText(mnemonicAsset.getTitle());
            mnemonicItemHolder.mnemonicTitle.setContentDescription("Position " + position);
            mnemonicItemHolder.itemView.setContentDescription(mnemonicAsset.getTitle());
            // The pager receives the whole current filtered list plus the tapped item.
            mnemonicItemHolder.itemView.setOnClickListener(v -> startMnemonicPager(mFilteredMnemonics, mnemonicAsset));
        }
        else {
            super.onBindViewHolder(holder, position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return (viewType == 3) ? new MnemonicItemHolder(mLayoutInflater.inflate(R.layout.simple_mnemonic_row, parent, false)) : super.onCreateViewHolder(parent, viewType);
    }

    public void setMnemonicsList(@NonNull ArrayList<MnemonicAsset> mnemonicAssets) {
        Debug.v();
        // Stores the given list itself as the backing list rather than a copy.
        mFilteredMnemonics = mnemonicAssets;
        notifyDataSetChanged();
    }

    private class MnemonicsFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence mnemonicsQuery) {
            Debug.v(mnemonicsQuery);
            FilterResults filterResults = new FilterResults();
            ArrayList<MnemonicAsset> filteredMnemonics = new ArrayList<>();
            // A one-element set holding this navigation item's resource id, so the search is
            // limited to that id.
            HashSet<Integer> categoryIds = new HashSet<Integer>() {{
                add(mNavigationItemAsset.getResourceId());
            }};
            List<MnemonicAsset> queryResults = AssetHelper.searchMnemonics(mContext.getContentResolver(), categoryIds, mnemonicsQuery, null);
            for(MnemonicAsset mnemonicAsset : queryResults) {
                // When any categories are owned, only mnemonics in owned categories are kept. When
                // none are owned, all results are kept only in list mode, so a search with list
                // mode off yields an empty list.
                if (mOwnedCategories.size() > 0) {
                    if (mOwnedCategories.contains(mnemonicAsset.getCategoryId())) {
                        filteredMnemonics.add(mnemonicAsset);
                    }
                }
                else if (mShowAsList) {
                    filteredMnemonics.add(mnemonicAsset);
                }
            }

            filterResults.values = filteredMnemonics;
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence mnemonicsQuery, FilterResults filterResults) {
            // The cast holds because performFiltering always stores an ArrayList of MnemonicAsset
            // in values.
            setMnemonicsList((ArrayList<MnemonicAsset>) filterResults.values);
        }
    }

    private class MnemonicItemHolder extends RecyclerView.ViewHolder {
        TextView mnemonicTitle;

        MnemonicItemHolder(View view) {
            super(view);

            // Simple Mnemonic row
            mnemonicTitle = (TextView) view.findViewById(R.id.title);
        }
    }
}
