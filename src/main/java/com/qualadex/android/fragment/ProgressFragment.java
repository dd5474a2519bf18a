/*
 * Shows progress statistics for either the top level or one chosen category, plus a daily
 * answered-questions calendar on the top level only. onCreate builds one navigation item per
 * category source: a single item for the chosen category, or one per progress category type.
 * onActivityCreated starts one loader per item, with ids counting up from LOADER_CATEGORIES.
 * onLoadFinished files each result under its item index, and updateView merges the results only
 * after every index has arrived. The calendar's counts and goal are reloaded on each resume and
 * after the goal dialog saves a new choice.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.StudyGoalHelper;
import com.qualadex.android.adapter.ProgressAdapter;
import com.qualadex.android.adapter.TodayCalendarAdapter;
import com.qualadex.android.loader.CategoriesLoader;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.CategoryInfoHolder;
import com.qualadex.android.model.CategoryTypeAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.RecyclerViewListDivider;

import org.apache.commons.lang3.time.DateFormatUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Progress: percent correct, average time and longest streak, and the categories from strongest
 * to weakest, for all progress category types or, from a category row, for that category's
 * subcategories. The top screen also shows the answered questions per day against the daily
 * study goal, which can be set here.
 */
public class ProgressFragment extends BaseProgressFragment implements TodayCalendarAdapter.SelectionUpdatedCallback {

    /**
     * Argument key for the chosen category. A null value means the top-level screen.
     */
    private static final String ARGS_CATEGORY = "args_category";
    /**
     * Base loader id. Loader id LOADER_CATEGORIES + i belongs to mCategoryItems index i; any other
     * id is handed to the superclass.
     */
    private static final int LOADER_CATEGORIES = 200;
    /**
     * The only goals the dialog offers. A saved goal outside this list leaves no choice checked.
     */
    private static final int[] STUDY_GOALS = {10, 25, 50, 100};

    private CategoryInfo mCategory;
    private ProgressAdapter mAdapter;
    private TodayCalendarAdapter mCalendarAdapter;
    /**
     * Answered counts keyed by "yyyy-MM-dd" day strings. The whole map is replaced on every
     * updateToday.
     */
    private HashMap<String, Integer> mQuestionsAnsweredCounts = new HashMap<>();
    /**
     * Zero or less means no goal is set, and the labels then show plain counts.
     */
    private int mStudyGoal;
    /**
     * One category list per progress category type, merged once all have loaded.
     */
    private final ArrayList<NavigationItemAsset> mCategoryItems = new ArrayList<>();
    /**
     * Loaded holders keyed by mCategoryItems index. A repeated delivery for the same index
     * overwrites the earlier one, so the size counts distinct loaded indexes.
     */
    private final HashMap<Integer, CategoryInfoHolder> mLoaded = new HashMap<>();

    /**
     * Pass a null category to get the top-level screen.
     */
    public static ProgressFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @Nullable CategoryInfo category) {
        Debug.v("category: %s", category);
        ProgressFragment fragment = new ProgressFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        args.putParcelable(ARGS_CATEGORY, category);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCategory = requireArguments().getParcelable(ARGS_CATEGORY);
        mParentCategoryInfo = mCategory;
        if (mCategory != null) {
            mTitle = mCategory.getName();
        } else {
            // An empty navigation item name falls back to the generic progress title.
            mTitle = TextUtils.isEmpty(mNavigationItemAsset.getName()) ? getString(R.string.progress) : mNavigationItemAsset.getName();
        }
        mAdapter = new ProgressAdapter(mContext, mNavigationItemAsset, mFragmentManager);

        if (mCategory != null) {
            // Copies the screen's own navigation item and retargets it at the category's type,
            // with the category id in extraInt so the loader is scoped to that category.
            NavigationItemAsset item = new NavigationItemAsset(mNavigationItemAsset);
            item.setNavigationDestination("flashcard_categories");
            item.setResourceId(mCategory.getCategoryTypeId());
            item.setExtraInt(mCategory.getId());
            mCategoryItems.add(item);
        } else {
            // Adds one item per progress category type. If there are none, no loaders start and
            // updateView is never reached from a load.
            for (CategoryTypeAsset categoryType : AssetHelper.loadProgressCategoryTypes(mContext.getContentResolver())) {
                NavigationItemAsset item = new NavigationItemAsset();
                item.setNavigationDestination("flashcard_categories");
                item.setResourceId(categoryType.getId());
                mCategoryItems.add(item);
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_progress, container, false);
        setUpPerformanceSection();
        mView.findViewById(R.id.lbl_quiz_category).setVisibility(View.GONE);
        TextView title = mView.findViewById(R.id.lbl_quiz_title);
        title.setVisibility(mCategory != null ? View.VISIBLE : View.GONE);
        if (mCategory != null) {
            title.setText(mCategory.getName());
        }

        mRecyclerView = mView.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.addItemDecoration(new RecyclerViewListDivider(mContext));
        mRecyclerView.setAdapter(mAdapter);

        View today = mView.findViewById(R.id.today_section);
        // mCalendarAdapter stays null on category screens, and updateToday relies on that null
        // check.
        today.setVisibility(mCategory == null ? View.VISIBLE : View.GONE);
        if (mCategory == null) {
            mCalendarAdapter = new TodayCalendarAdapter(mContext, 7);
            mCalendarAdapter.setSelectionUpdatedCallback(this);
            RecyclerView calendar = mView.findViewById(R.id.calendar);
            // newest day on the right, older weeks load while scrolling left
            calendar.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, true));
            calendar.setAdapter(mCalendarAdapter);
            calendar.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    // dx != 0 skips the zero-distance onScrolled call RecyclerView makes after
                    // layout. The earlier week is requested only once the list can no longer
                    // scroll further left.
                    if (dx != 0 && !recyclerView.canScrollHorizontally(-1)) {
                        mCalendarAdapter.loadPreviousWeek();
                    }
                }
            });
            Button goalButton = mView.findViewById(R.id.btn_daily_goal);
            goalButton.setOnClickListener(this);
            // The goal button is hidden entirely when no study goal configuration exists.
            goalButton.setVisibility(StudyGoalHelper.getStudyGoalConfig(mContext) != null ? View.VISIBLE : View.GONE);
        }
        // Draws the performance section before any data arrives; updateView draws it again after
        // the merge.
        updatePerformanceSection();
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts one loader per item. initLoader reuses a loader that survived recreation and
        // redelivers its last result.
        for (int i = 0; i < mCategoryItems.size(); i++) {
            mLoaderManager.initLoader(LOADER_CATEGORIES + i, null, this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume so that questions answered on other screens show in the calendar.
        updateToday();
    }

    /**
     * Reloads the answered counts per day and the goal into the calendar.
     */
    private void updateToday() {
        if (mCalendarAdapter != null) {
            mQuestionsAnsweredCounts = AssetHelper.loadQuestionsAnsweredCounts(mContext.getContentResolver(), null);
            mStudyGoal = StudyGoalHelper.getUserStudyGoal(mContext);
            mCalendarAdapter.updateCalendar(mQuestionsAnsweredCounts, mStudyGoal);
            mCalendarAdapter.resetCalendar();
            Button goalButton = mView.findViewById(R.id.btn_daily_goal);
            // Shows the goal on the button when one is set, otherwise a prompt to set one.
            goalButton.setText(mStudyGoal > 0 ? getString(R.string.daily_goal_x, mStudyGoal) : getString(R.string.set_daily_goal));
        }
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int id, @Nullable Bundle args) {
        // For example, id 201 maps to index 1.
        int index = id - LOADER_CATEGORIES;
        if (index >= 0 && index < mCategoryItems.size()) {
            return new CategoriesLoader(mContext, mCategoryItems.get(index), null, false);
        }
        return super.onCreateLoader(id, args);
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        int index = loader.getId() - LOADER_CATEGORIES;
        // Ids outside the item range belong to the superclass loaders.
        if (index < 0 || index >= mCategoryItems.size()) {
            super.onLoadFinished(loader, data);
            return;
        }
        // A null result is not stored, so that index stays unloaded and the merge keeps waiting.
        if (data != null) {
            mLoaded.put(index, (CategoryInfoHolder) data);
        }
        updateView(loader.getId());
    }

    /**
     * Shows the merged category lists once every one has loaded.
     */
    @Override
    public void updateView(int loaderId) {
        // With three category types, the first two deliveries return here and the third triggers
        // the merge.
        if (mLoaded.size() < mCategoryItems.size()) {
            return;
        }
        CategoryInfoHolder holder = new CategoryInfoHolder();
        // Correct, incorrect and time totals are summed across all sources, so the performance
        // section covers every category type together.
        for (CategoryInfoHolder loaded : mLoaded.values()) {
            holder.categoryInfoList.addAll(loaded.categoryInfoList);
            holder.allCorrectTotal += loaded.allCorrectTotal;
            holder.allIncorrectTotal += loaded.allIncorrectTotal;
            holder.allTime += loaded.allTime;
        }
        // Stored in the inherited field before updatePerformanceSection runs.
        mCategoryInfoHolder = holder;
        mAdapter.updateData(holder.categoryInfoList);
        updatePerformanceSection();
    }

    @Override // SelectionUpdatedCallback
    public void updatedSelectionTimestamp(long dateSelected) {
        // Formats the selected day as yyyy-MM-dd in the default time zone to match the map keys. A
        // day with no entry counts as 0.
        Integer count = mQuestionsAnsweredCounts.get(DateFormatUtils.format(dateSelected, "yyyy-MM-dd"));
        int answered = count != null ? count : 0;
        TextView label = mView.findViewById(R.id.lbl_today_answered);
        // With a goal of 25 and 10 answered, the label uses the "x of y" text. Without a goal, 1
        // answered picks the singular text and any other count the plural.
        label.setText(mStudyGoal > 0 ? getString(R.string.x_of_y_questions_answered, answered, mStudyGoal)
                : getString(answered != 1 ? R.string.number_questions : R.string.single_question, answered));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_daily_goal) {
            showStudyGoalDialog();
        }
    }

    /**
     * Lets the user pick a daily goal and saves it.
     */
    private void showStudyGoalDialog() {
        String[] choices = new String[STUDY_GOALS.length];
        // Stays -1 when the current goal is unset or not offered. A goal of 25 checks index 1.
        int checked = -1;
        for (int i = 0; i < STUDY_GOALS.length; i++) {
            choices[i] = getString(R.string.number_questions, STUDY_GOALS[i]);
            if (STUDY_GOALS[i] == mStudyGoal) {
                checked = i;
            }
        }
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.set_daily_goal)
                .setSingleChoiceItems(choices, checked, (dialog, which) -> {
                    // Saves the picked goal together with this screen's navigation destination.
                    // updateToday then refreshes the button label and the calendar.
                    StudyGoalHelper.setUserStudyGoal(mContext, STUDY_GOALS[which], mNavigationItemAsset.getNavigationDestination());
                    dialog.dismiss();
                    updateToday();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
