/*
 * Lists interactive case studies and either opens a purchased one or sends the user to the upgrade
 * screen. `updateData` swaps in a new list and refreshes everything. Each `ItemViewHolder.bind`
 * reads its `GroupingAsset` by adapter position, then sets the HTML-rendered name and a lock icon
 * for unpurchased items. The context is cast to `Activity` for navigation, so it must be one.
 */
package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.model.GroupingAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

public class InteractiveCaseStudyListAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private ArrayList<GroupingAsset> mGroupingAssets = new ArrayList<>();

    public InteractiveCaseStudyListAdapter(@NonNull Context context) {
        super();

        Debug.v();
        mContext = context;
    }

    public void updateData(@NonNull ArrayList<GroupingAsset> groupingAssets) {
        Debug.v();
        mGroupingAssets = groupingAssets;
        notifyDataSetChanged();
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // There is only one view type, so every row uses the same layout.
        View view = LayoutInflater.from(mContext).inflate(R.layout.interactive_case_study_list_item, parent, false);

        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        ((ItemViewHolder) viewHolder).bind();
    }

    @Override
    public int getItemCount() {
        return mGroupingAssets.size();
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {

        private TextView content;
        private ImageView lockIcon;

        ItemViewHolder(View view) {
            super(view);

            content = view.findViewById(R.id.content);
            lockIcon = view.findViewById(R.id.lock_icon);
        }

        @Override
        public void bind() {

            GroupingAsset groupingAsset = mGroupingAssets.get(getAdapterPosition());
            // The name is parsed as HTML, so markup in it is rendered rather than shown literally.
            content.setText(Html.fromHtml(groupingAsset.getName()));
            // The lock appears only for unpurchased items, matching the branch in the click
            // handler.
            lockIcon.setVisibility(groupingAsset.isPurchased() ? View.GONE : View.VISIBLE);

            itemView.setOnClickListener(v -> {
                // The purchase state is read at click time from the asset captured during bind.
                if (groupingAsset.isPurchased()) {
                    NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                    navigationItemAsset.setNavigationDestination("interactive_case_study");
                    navigationItemAsset.setResourceId(groupingAsset.getId());
                    FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
                } else {
                    // The upgrade screen receives a source label built from the item id.
                    FragmentFactory.showUpgradeScreen(mContext, mContext.getString(R.string.property_upgrade_screen_source_search_result_cell_x, groupingAsset.getId()), null);
                }
            });
        }
    }

}
