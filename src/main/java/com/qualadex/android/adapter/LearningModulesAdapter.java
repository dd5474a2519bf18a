/*
 * Lists learning modules, each with a title, a viewing-progress status and a lock icon when the
 * module is not owned. `updateData` replaces the list and redraws every row. `ItemViewHolder.bind`
 * computes the status text and weight from the viewed and total item counts, then wires the row's
 * click either to the module or to the upgrade screen. Navigation casts the context to `Activity`.
 */
package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.model.LearningModuleAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

public class LearningModulesAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private ArrayList<LearningModuleAsset> mLearningModuleAssets = new ArrayList<>();

    public LearningModulesAdapter(@NonNull Context context) {
        super();

        mContext = context;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // A single generic row layout is reused, and the holder adjusts it in its constructor.
        View view = LayoutInflater.from(mContext).inflate(R.layout.simple_list_item, parent, false);

        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        ((ItemViewHolder) viewHolder).bind();
    }

    @Override
    public int getItemCount() {
        return mLearningModuleAssets.size();
    }

    public void updateData(@NonNull ArrayList<LearningModuleAsset> learningModuleAssets) {
        mLearningModuleAssets = learningModuleAssets;
        notifyDataSetChanged();
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {

        private TextView title;
        private TextView status;
        private ImageView lock;

        ItemViewHolder(View view) {
            super(view);

            title = view.findViewById(R.id.content);
            // Sets an explicit pixel size once per holder, overriding whatever size the shared
            // layout defines.
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getContext().getResources().getDimensionPixelSize(R.dimen.text_size_16));
            status = view.findViewById(R.id.status);
            // Forces the status line visible, since each bind gives it text.
            status.setVisibility(View.VISIBLE);
            lock = view.findViewById(R.id.lock_icon);
        }

        /**
         * Zero viewed items is tested first, so a module with 0 of 0 items reads "not started" and
         * never reaches the division. Partial progress is rounded, for example 3 of 8 gives 37.5,
         * which rounds to 38 percent.
         */
        private String getStatusText(Context context, int viewedItems, int totalItems) {

            if (viewedItems == 0) {
                return context.getString(R.string.not_started);
            } else if (viewedItems == totalItems) {
                return context.getString(R.string.completed);
            } else {
                return context.getString(R.string.in_progress_x_completed, Math.round((viewedItems * 100f) / totalItems));
            }
        }

        @Override
        public void bind() {

            LearningModuleAsset learningModuleAsset = mLearningModuleAssets.get(getAdapterPosition());

            title.setText(Html.fromHtml(learningModuleAsset.getTitle()));

            status.setText(getStatusText(itemView.getContext(), learningModuleAsset.getViewedItems(), learningModuleAsset.getTotalItems()));
            // The style is set explicitly in both cases: bold once anything has been viewed,
            // normal otherwise. A recycled holder would otherwise keep the bold style from a
            // previous row.
            status.setTypeface(Typeface.create(status.getTypeface(), learningModuleAsset.getViewedItems() == 0 ? Typeface.NORMAL : Typeface.BOLD));
            // The lock shows only for modules that are not owned, the same condition that gates
            // navigation on click.
            lock.setVisibility(learningModuleAsset.isOwned() ? View.GONE : View.VISIBLE);

            itemView.setOnClickListener(v -> {
                if (learningModuleAsset.isOwned()) {
                    NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                    navigationItemAsset.setResourceId(learningModuleAsset.getId());
                    navigationItemAsset.setNavigationDestination("learning_module");
                    FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
                } else {
                    // Modules that are not owned open the upgrade screen with no source label,
                    // unlike the case-study list.
                    FragmentFactory.showUpgradeScreen(mContext);
                }
            });
        }
    }
}
