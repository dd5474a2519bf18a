/*
 * Flattens top categories and their subcategories into one list of check box rows. Each row is
 * bolded and indented by its level. A check writes the selected flag straight into the
 * CategoryInfo objects that setData received, so createCustomQuiz later reads the same objects.
 * Checking a top row sets all its children; checking a child sets its top row to whether every
 * sibling is checked. After each change the rows redraw and the submit callback, if set, is told.
 * createCustomQuiz checks the quiz limit, gathers flashcard ids, saves the quiz, opens it through
 * FragmentFactory and finishes the activity.
 */
package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.SubmitButtonStateCallback;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserQuizAsset;

import java.util.ArrayList;
import java.util.LinkedHashSet;

/**
 * The categories of the custom quiz builder, each top category followed by its subcategories,
 * with a check box each. Checking a top category checks its subcategories. createCustomQuiz saves
 * a user quiz of the checked categories' flashcards and starts it.
 */
public class CustomQuizBuilderAdapter extends RecyclerView.Adapter<CustomQuizBuilderAdapter.CategoryHolder> {

    private final Context mContext;
    /**
     * Holds the same objects as mRows, so flags set through a row are seen when createCustomQuiz
     * walks this list.
     */
    private ArrayList<CategoryInfo> mTopCategories = new ArrayList<>();
    /**
     * Top categories and subcategories in display order.
     */
    private final ArrayList<CategoryInfo> mRows = new ArrayList<>();
    private SubmitButtonStateCallback mSubmitButtonStateCallback;

    public CustomQuizBuilderAdapter(@NonNull Context context) {
        mContext = context;
    }

    public void setData(@NonNull ArrayList<CategoryInfo> topCategories) {
        mTopCategories = topCategories;
        mRows.clear();
        // Each top category comes first, then its subcategories. For example, A with [A1, A2] and
        // B with none gives the rows A, A1, A2, B.
        for (CategoryInfo topCategory : topCategories) {
            mRows.add(topCategory);
            mRows.addAll(topCategory.subcategoryInfos);
        }
        notifyDataSetChanged();
    }

    public void setSubmitButtonStateCallback(@NonNull SubmitButtonStateCallback submitButtonStateCallback) {
        mSubmitButtonStateCallback = submitButtonStateCallback;
    }

    /**
     * Saves a user quiz of the flashcards of the checked categories and starts it, then closes
     * the builder with RESULT_OK. At the custom_quiz_limit number of quizzes only the limit dialog
     * shows.
     */
    public void createCustomQuiz(@NonNull View view) {
        // This count also numbers the new quiz, as quizCount + 1.
        int quizCount = AssetHelper.loadUserQuizzesWithStates(mContext, false).size();
        int quizLimit = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.custom_quiz_limit), 25);
        Debug.v("quizCount: %d, quizLimit: %d", quizCount, quizLimit);
        // With a limit of 25 and 25 saved quizzes the dialog shows and nothing is saved; with 24
        // saved, building continues.
        if (quizLimit <= quizCount) {
            new CustomDialogFragment.Builder(mContext)
                    .setTitle(R.string.custom_quiz_limit_reached_title)
                    .setSubTitle(Html.fromHtml(mContext.getString(R.string.custom_quiz_limit_reached_subtitle)))
                    .setPositiveButton(R.string.got_it, (dialog, which) -> dialog.dismiss())
                    .create()
                    .show();
            return;
        }

        // The set drops an id that comes from several checked categories and keeps first-seen
        // order, which becomes the quiz's flashcard order.
        LinkedHashSet<Integer> flashcardIds = new LinkedHashSet<>();
        for (CategoryInfo topCategory : mTopCategories) {
            // A top category with no subcategories counts on its own. Otherwise only its
            // subcategories are read, each by its own selected flag.
            if (topCategory.subcategoryInfos.isEmpty()) {
                addFlashcardIds(topCategory, flashcardIds);
            } else {
                for (CategoryInfo subCategory : topCategory.subcategoryInfos) {
                    addFlashcardIds(subCategory, flashcardIds);
                }
            }
        }
        Debug.v("flashcards: %d", flashcardIds.size());
        // Returns with nothing saved and the view still enabled when no checked category yields a
        // flashcard.
        if (flashcardIds.isEmpty()) {
            return;
        }
        // blocks a second quiz from a double tap
        view.setEnabled(false);

        // Copies the set into an int array in iteration order for setFlashcardIds.
        int[] ids = new int[flashcardIds.size()];
        int i = 0;
        for (int id : flashcardIds) {
            ids[i++] = id;
        }

        UserQuizAsset userQuizAsset = new UserQuizAsset();
        userQuizAsset.setId(UserHelper.createUserQuizId(mContext));
        // For example, with 3 saved quizzes the name is formatted from custom_quiz_x with 4.
        userQuizAsset.setQuizName(mContext.getString(R.string.custom_quiz_x, quizCount + 1));
        // its own id until the upload returns the server's: saving a state under the quiz's id
        // files it under the quiz's category, whichever it is by then
        userQuizAsset.setCategoryId(userQuizAsset.getId());
        userQuizAsset.setReviewAfterFinish(true);
        userQuizAsset.setFlashcardIds(ids);
        AssetHelper.saveState(mContext, userQuizAsset);

        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setId(userQuizAsset.getId());
        navigationItemAsset.setName(userQuizAsset.getQuizName());
        navigationItemAsset.setNavigationDestination("internal_user_quiz_item_quiz_style");
        // At this point the category id equals the quiz id, set just above.
        navigationItemAsset.setResourceId(userQuizAsset.getCategoryId());
        navigationItemAsset.setPurchased(true);

        Activity activity = Utils.getActivity(mContext);
        // When no activity is found, the quiz stays saved but is not opened, the builder stays
        // open and the view stays disabled.
        if (activity != null) {
            FragmentFactory.setFragment(activity, navigationItemAsset);
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }

    private void addFlashcardIds(@NonNull CategoryInfo category, @NonNull LinkedHashSet<Integer> flashcardIds) {
        // An unchecked category adds nothing. For a checked one, the id of every flashcard from
        // the recursive load is added.
        if (category.selected) {
            for (FlashcardAsset flashcard : AssetHelper.loadFlashcardsForCategoryRecursive(mContext.getContentResolver(), category.getId())) {
                flashcardIds.add(flashcard.getId());
            }
        }
    }

    @Override
    public int getItemCount() {
        return mRows.size();
    }

    @NonNull
    @Override
    public CategoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CategoryHolder(LayoutInflater.from(mContext).inflate(R.layout.custom_quiz_builder_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryHolder holder, int position) {
        // The holder reads its own adapter position in bind, so the position argument is not used.
        holder.bind();
    }

    class CategoryHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {
        private final CheckBox checkBox;

        CategoryHolder(@NonNull View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.checkbox);
        }

        @Override
        public void bind() {
            CategoryInfo category = mRows.get(getAdapterPosition());
            // getTopCategory returns the row itself for a top category, and also for a category
            // found under no top, so such a row is treated as a top row.
            CategoryInfo topCategory = getTopCategory(category);
            boolean isTop = topCategory == category;
            checkBox.setText(category.getName());
            checkBox.setTypeface(null, isTop ? Typeface.BOLD : Typeface.NORMAL);
            // Top rows get global_padding at the start and subcategories the larger
            // global_padding_large, which indents them. The top, end and bottom paddings are kept.
            int padding = mContext.getResources().getDimensionPixelSize(isTop ? R.dimen.global_padding : R.dimen.global_padding_large);
            itemView.setPaddingRelative(padding, itemView.getPaddingTop(), itemView.getPaddingEnd(), itemView.getPaddingBottom());
            // The listener is removed before setChecked. Otherwise restoring a recycled row would
            // fire the listener of the row it last showed and change that other category.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(category.selected);
            checkBox.setOnCheckedChangeListener((button, checked) -> {
                category.selected = checked;
                if (isTop) {
                    for (CategoryInfo subCategory : category.subcategoryInfos) {
                        subCategory.selected = checked;
                    }
                } else {
                    // Example: with A1 checked and A2 unchecked, checking A2 makes all true and
                    // the top becomes checked; unchecking either makes it false.
                    boolean all = true;
                    for (CategoryInfo subCategory : topCategory.subcategoryInfos) {
                        all &= subCategory.selected;
                    }
                    topCategory.selected = all;
                }
                // A full refresh is needed because a check can change the parent or sibling rows
                // as well as this one.
                notifyDataSetChanged();
                if (mSubmitButtonStateCallback != null) {
                    mSubmitButtonStateCallback.updateSubmitButtonState();
                }
            });
        }

        private CategoryInfo getTopCategory(@NonNull CategoryInfo category) {
            for (CategoryInfo topCategory : mTopCategories) {
                // The top is matched by identity; subcategories are matched with contains, which
                // uses equals.
                if (topCategory == category || topCategory.subcategoryInfos.contains(category)) {
                    return topCategory;
                }
            }
            return category;
        }
    }
}
