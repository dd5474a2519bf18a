/*
 * Lists categories with a name, a strongest or weakest label, a percent-correct figure and a
 * segmented progress bar, ordered by how well each was answered. updateData drops section entries
 * and sorts the categories with at least one correct or incorrect answer by descending percent
 * correct. It labels the first of these strongest and the last weakest, then appends the
 * unattempted categories after them in their incoming order. Tapping a row that has subcategories
 * opens a new ProgressFragment for that category, carrying a navigation item tagged with the
 * category id. The bar layout is chosen once, at construction, from the simple-filters flag.
 */
package com.qualadex.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.ApptimizeHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.fragment.ProgressFragment;
import com.qualadex.android.model.CategoriesSection;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.ProgressMeter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ProgressAdapter extends RecyclerView.Adapter<ProgressAdapter.CategoryHolder> {

    private ArrayList<CategoryInfo> mCategories = new ArrayList<>();
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private FragmentManager mFragmentManager;
    private NavigationItemAsset mNavigationItemAsset;
    /**
     * Read once in the constructor, so a change to the flag takes effect only in a newly built
     * adapter.
     */
    private boolean mShowSimpleFilters;

    public ProgressAdapter(@NonNull Context context,
                           @NonNull NavigationItemAsset item,
                           @NonNull FragmentManager fragmentManager) {
        Debug.v();
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mFragmentManager = fragmentManager;
        mNavigationItemAsset = item;

        mShowSimpleFilters = ApptimizeHelper.getShowSimpleFilters(mContext);
        Debug.v("showSimpleFilters: %b", mShowSimpleFilters);
    }

    @Override
    public int getItemCount() {
        return mCategories.size();
    }

    public void updateData(@NonNull ArrayList<CategoryInfo> items) {
        Debug.v();
        List<CategoryInfo> attemptedCategories = new ArrayList<>();
        List<CategoryInfo> unattemptedCategories = new ArrayList<>();
        // Put unattempted categories on their own list so only the attempted ones are sorted;
        // the unattempted ones are added back at the end.
        for (CategoryInfo categoryData : items) {
            // skip section entries
            if (categoryData instanceof CategoriesSection) {
                continue;
            }

            // An attempted category has a non-zero answer total, which keeps the sort below from
            // dividing by zero.
            if (categoryData.correct > 0 || categoryData.incorrect > 0) {
                attemptedCategories.add(categoryData);
            } else {
                unattemptedCategories.add(categoryData);
            }
        }
        // sort according to % correct
        Collections.sort(attemptedCategories, (lhs, rhs) -> {
            // For example, 8 correct and 2 incorrect gives 80, and 3 correct and 1 incorrect gives
            // 75; comparing rhs to lhs puts the 80 first.
            double lhsPercent = (100.0 / (lhs.correct + lhs.incorrect)) * lhs.correct;
            double rhsPercent = (100.0 / (rhs.correct + rhs.incorrect)) * rhs.correct;
            return Double.compare(rhsPercent, lhsPercent);
        });
        // strongest and weakest text lines
        if (attemptedCategories.size() > 0) {
            // Because weakest is set first and strongest second, a single attempted category ends
            // up labeled strongest.
            attemptedCategories.get(attemptedCategories.size() - 1).label =
                    mContext.getResources().getString(R.string.weakest);
            attemptedCategories.get(0).label = mContext.getResources().getString(R.string.strongest);
        }
        mCategories.clear();
        mCategories.addAll(attemptedCategories);
        mCategories.addAll(unattemptedCategories);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(CategoryHolder holder, int position) {
        holder.bind(position);
    }

    @NonNull
    @Override
    public CategoryHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new CategoryHolder(mLayoutInflater.inflate(R.layout.progress_category_row, viewGroup, false));
    }

    class CategoryHolder extends RecyclerView.ViewHolder {

        TextView mCategoryName;
        TextView mStrength;
        ImageView mMore;
        ProgressMeter mBar;
        TextView mPercentComplete;

        private CategoryHolder(View itemView) {
            super(itemView);
            mCategoryName = itemView.findViewById(R.id.category);
            mStrength = itemView.findViewById(R.id.strength);
            mMore = itemView.findViewById(R.id.more);
            mBar = itemView.findViewById(R.id.bar);
            mPercentComplete = itemView.findViewById(R.id.lbl_percent_complete);
        }

        private void bind(int position) {
            Debug.v();
            final CategoryInfo category = mCategories.get(position);

            itemView.setEnabled(category.subcategoryInfos.size() > 0);
            itemView.setOnClickListener(view -> {
                if (category.subcategoryInfos.size() > 0) {
                    // The category id is set on a new item built from the adapter's item rather
                    // than on the adapter's item itself.
                    final NavigationItemAsset navigationItem = new NavigationItemAsset(mNavigationItemAsset);
                    navigationItem.setExtraInt(category.getId());

                    final ProgressFragment fragment = ProgressFragment.newInstance(navigationItem, category);
                    FragmentFactory.commitFragment(mFragmentManager, fragment);
                }
            });

            mCategoryName.setText(category.getName());

            // INVISIBLE keeps the arrow's space in the layout even on rows that cannot be tapped.
            mMore.setVisibility(category.subcategoryInfos.size() > 0 ? View.VISIBLE : View.INVISIBLE);

            mStrength.setText(category.label);

            // For an unattempted category both counts are zero, so the float math yields NaN and
            // Math.round returns 0, shown as 0%; 3 correct out of 4 shows 75%.
            int percentageCorrect = Math.round((100.0f / (category.correct + category.incorrect)) * category.correct);
            Debug.v("percentageCorrect: %d", percentageCorrect);
            mPercentComplete.setText(String.format(Locale.getDefault(), "%d%%", percentageCorrect));

            if (mShowSimpleFilters) {
                // Simple mode draws incorrect and correct answers with an empty middle segment;
                // for example, 5 unanswered, 3 correct and 2 incorrect give a total of 10.
                final int total = category.unansweredTotal + category.correct + category.incorrect;
                mBar.updateProgressBar(true, total, category.incorrect, 0, category.correct);
            } else {
                // Otherwise the red, yellow and green counts fill the three segments, and
                // unanswered questions add only to the total.
                final int total = category.unansweredTotal + category.red + category.yellow + category.green;
                mBar.updateProgressBar(true, total, category.red, category.yellow, category.green);
            }
        }
    }
}
