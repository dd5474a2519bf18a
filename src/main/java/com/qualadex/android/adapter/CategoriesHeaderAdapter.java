/*
 * Adds a filter header as the first row of the inherited category list. The header shows
 * per-filter question counts, a filter description and a quick-start button. Every position is
 * shifted by one, so position 0 is the header (view type 2) and the rest go to the superclass one
 * slot lower. Header taps write the chosen filter into the shared FilterState and call
 * notifyDataSetChanged. On rebind, bind() reads that state back to mark the selected filter and
 * compute the quick-start count. Quick start sums the purchased categories' counts and passes them
 * to startContent.
 */
package com.qualadex.android.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.FilterState;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * hasHeader() reports true to the superclass, and the position arithmetic below assumes exactly
 * one header row.
 */
public class CategoriesHeaderAdapter extends CategoriesItemAdapter {
    private boolean mHideQuickStart;

    public CategoriesHeaderAdapter(@NonNull Context context,
                                   @NonNull FragmentManager fragmentManager,
                                   @NonNull NavigationItemAsset navigationItemAsset,
                                   @NonNull FilterState filterState, boolean displayParentCategory) {
        super(context, fragmentManager, navigationItemAsset, filterState);

        // Picks which product-variable key to read: terminology destinations use the terminology
        // key, and all others use the practice-questions key.
        int quickStartString = NavigationDestination.isTerminology(navigationItemAsset.getNavigationDestination()) ? R.string.terminology_quick_start_button_hide : R.string.practice_questions_quick_start_button_hide;
        // The variable defaults to false when absent, and a parent-category display always hides
        // the button. For example, a false variable with displayParentCategory true still gives
        // true.
        mHideQuickStart = AssetHelper.loadProductVar(mContext, mContext.getString(quickStartString), false) || displayParentCategory;
    }

    @Override
    public int getItemCount() {
        // One extra row for the header, so even with zero category rows the count is 1 and the
        // header is still shown.
        return super.getItemCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // view type 2 is the header
        return (position == 0) ? 2 : super.getItemViewType(position - 1);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only type 2 inflates the header layout; every other type is built by the superclass.
        return (viewType == 2) ? new HeaderHolder(mLayoutInflater.inflate(R.layout.category_list_header, parent, false)) : super.onCreateViewHolder(parent, viewType);
    }

    @Override
    boolean hasHeader() {
        return true;
    }

    /**
     * This is a non-static inner class, so it reads adapter state (mHideQuickStart, mFilterState,
     * mCategoryInfoHolder) directly. The "section" views are shown or hidden as whole groups, the
     * "holder" views are the clickable filter buttons, and the "text" views show their counts.
     */
    public class HeaderHolder extends RecyclerView.ViewHolder implements ViewHolderBinder, View.OnClickListener {
        // header
        public View tagsView;
        TextView tagsDescriptionView;
        View incorrectSection;
        View correctSection;
        View dontKnowSection;
        View somewhatKnowSection;
        View knowSection;
        View incorrectHolder;
        View correctHolder;
        View unansweredHolder;
        View dontKnowHolder;
        View somewhatKnowHolder;
        View knowHolder;
        View bookmarkHolder;
        TextView incorrectText;
        TextView correctText;
        TextView unansweredText;
        TextView dontKnowText;
        TextView somewhatKnowText;
        TextView knowText;
        TextView bookmarkText;
        Button quickStartView;

        HeaderHolder(View view) {
            super(view);

            tagsView = view.findViewById(R.id.tags);
            tagsDescriptionView = (TextView) view.findViewById(R.id.tags_description);

            incorrectSection = tagsView.findViewById(R.id.tags_incorrect_section);
            correctSection = tagsView.findViewById(R.id.tags_correct_section);

            dontKnowSection = tagsView.findViewById(R.id.tags_dontknow_section);
            dontKnowSection.setTag("tag_category_filters_dont_know");
            somewhatKnowSection = tagsView.findViewById(R.id.tags_somewhatknow_section);
            knowSection = tagsView.findViewById(R.id.tags_know_section);

            incorrectHolder = tagsView.findViewById(R.id.btn_filter_incorrect);
            incorrectHolder.setOnClickListener(this);
            correctHolder = tagsView.findViewById(R.id.btn_filter_correct);
            correctHolder.setOnClickListener(this);
            unansweredHolder = tagsView.findViewById(R.id.btn_filter_unanswered);
            unansweredHolder.setOnClickListener(this);
            dontKnowHolder = tagsView.findViewById(R.id.btn_filter_dontknow);
            dontKnowHolder.setOnClickListener(this);
            somewhatKnowHolder = tagsView.findViewById(R.id.btn_filter_somewhatknow);
            somewhatKnowHolder.setOnClickListener(this);
            knowHolder = tagsView.findViewById(R.id.btn_filter_know);
            knowHolder.setOnClickListener(this);
            bookmarkHolder = tagsView.findViewById(R.id.btn_filter_bookmark);
            bookmarkHolder.setOnClickListener(this);

            incorrectText = (TextView) tagsView.findViewById(R.id.tag_text_incorrect);
            correctText = (TextView) tagsView.findViewById(R.id.tag_text_correct);
            unansweredText = (TextView) tagsView.findViewById(R.id.tag_text_unanswered);
            dontKnowText = (TextView) tagsView.findViewById(R.id.tag_text_dont_know);
            somewhatKnowText = (TextView) tagsView.findViewById(R.id.tag_text_somewhat_know);
            knowText = (TextView) tagsView.findViewById(R.id.tag_text_know);
            bookmarkText = (TextView) tagsView.findViewById(R.id.tag_text_bookmark);

            quickStartView = (Button) view.findViewById(R.id.btn_quick_start);
            // Visibility is fixed when the holder is built from the flag computed in the adapter
            // constructor; bind() does not change it.
            quickStartView.setVisibility(mHideQuickStart ? View.GONE : View.VISIBLE);
            quickStartView.setOnClickListener(this);

            // Simple filters keep incorrect, correct and unanswered and hide the three knowledge
            // levels. Otherwise incorrect and correct are hidden. Unanswered and bookmark are
            // never hidden here.
            if (mShowSimpleFilters) {
                ImageView unansweredGraphic = (ImageView) view.findViewById(R.id.graphic_unanswered);
                unansweredGraphic.setImageResource(R.drawable.icon_radio_unselected);

                // hide these
                dontKnowSection.setVisibility(View.GONE);
                somewhatKnowSection.setVisibility(View.GONE);
                knowSection.setVisibility(View.GONE);
            }
            else {
                // hide these
                incorrectSection.setVisibility(View.GONE);
                correctSection.setVisibility(View.GONE);
            }

            // Runs after the quick-start visibility above, so for quizzes the tags and the button
            // are hidden whatever mHideQuickStart says.
            if (NavigationDestination.isQuiz(mNavigationItemAsset.getNavigationDestination())) {
                // hide these
                tagsView.setVisibility(View.GONE);
                quickStartView.setVisibility(View.GONE);
            }
        }

        @Override
        public void bind() {
            // Each count shows the all-purchased total held in mCategoryInfoHolder.
            unansweredText.setText(String.valueOf(mCategoryInfoHolder.allUnansweredPurchased));
            incorrectText.setText(String.valueOf(mCategoryInfoHolder.allIncorrectPurchased));
            correctText.setText(String.valueOf(mCategoryInfoHolder.allCorrectPurchased));
            dontKnowText.setText(String.valueOf(mCategoryInfoHolder.allRedPurchased));
            somewhatKnowText.setText(String.valueOf(mCategoryInfoHolder.allYellowPurchased));
            knowText.setText(String.valueOf(mCategoryInfoHolder.allGreenPurchased));
            bookmarkText.setText(String.valueOf(mCategoryInfoHolder.allSavedPurchased));

            // At most one filter button is selected: the one whose state equals the current
            // FilterState.
            unansweredHolder.setSelected(mFilterState.state == FilterState.State.ALL);
            incorrectHolder.setSelected(mFilterState.state == FilterState.State.INCORRECT);
            correctHolder.setSelected(mFilterState.state == FilterState.State.CORRECT);
            dontKnowHolder.setSelected(mFilterState.state == FilterState.State.RED);
            somewhatKnowHolder.setSelected(mFilterState.state == FilterState.State.YELLOW);
            knowHolder.setSelected(mFilterState.state == FilterState.State.GREEN);
            bookmarkHolder.setSelected(mFilterState.state == FilterState.State.SAVED);

            final String description;
            // Quizzes describe completed versus total quizzes; other destinations describe the
            // currently selected filter text set in onClick.
            if (NavigationDestination.isQuiz(mNavigationItemAsset.getNavigationDestination())) {
                description = mContext.getString(R.string.filter_description_quizzes, mCategoryInfoHolder.quizCompleted, mCategoryInfoHolder.quizTotal);
            }
            else {
                description = mContext.getString(R.string.filter_description, mFilterState.selectedText);
            }
            // The description string is parsed as HTML, so markup in the resource is rendered as
            // styled text.
            tagsDescriptionView.setText(Html.fromHtml(description));

            int count;
            // Picks the same count that is displayed for the selected filter; a state outside
            // these seven falls to 0.
            switch (mFilterState.state) {
                case ALL:
                    count = mCategoryInfoHolder.allUnansweredPurchased;
                    break;
                case INCORRECT:
                    count = mCategoryInfoHolder.allIncorrectPurchased;
                    break;
                case CORRECT:
                    count = mCategoryInfoHolder.allCorrectPurchased;
                    break;
                case GREEN:
                    count = mCategoryInfoHolder.allGreenPurchased;
                    break;
                case RED:
                    count = mCategoryInfoHolder.allRedPurchased;
                    break;
                case YELLOW:
                    count = mCategoryInfoHolder.allYellowPurchased;
                    break;
                case SAVED:
                    count = mCategoryInfoHolder.allSavedPurchased;
                    break;
                default:
                    count = 0;
                    break;
            }

            // With a count of 0 the button is disabled.
            quickStartView.setEnabled(count > 0);
            // Restores clickability that onClick turns off when quick start is tapped, so a rebind
            // re-arms the button.
            quickStartView.setClickable(true);
            // The singular noun is used only for exactly one question, e.g. a count of 1 uses
            // mNameSingular and a count of 5 uses mNamePlural.
            quickStartView.setText(mContext.getString(R.string.quick_start_count_questions, count, (count == 1) ? mNameSingular : mNamePlural));
        }

        @Override
        public void onClick(View view) {
            // Each filter button sets both the display text and the state, since bind() reads the
            // text for the description and the state for selection and counts.
            switch (view.getId()) {
                case R.id.btn_filter_incorrect: {
                    mFilterState.selectedText = mContext.getString(R.string.filter_incorrect);
                    mFilterState.state = FilterState.State.INCORRECT;
                    break;
                }
                case R.id.btn_filter_correct: {
                    mFilterState.selectedText = mContext.getString(R.string.filter_correct);
                    mFilterState.state = FilterState.State.CORRECT;
                    break;
                }
                case R.id.btn_filter_unanswered: {
                    mFilterState.selectedText = mContext.getString(R.string.filter_unanswered);
                    mFilterState.state = FilterState.State.ALL;
                    break;
                }
                case R.id.btn_filter_dontknow: {
                    mFilterState.selectedText = mContext.getString(R.string.filter_does_not_know);
                    mFilterState.state = FilterState.State.RED;
                    break;
                }
                case R.id.btn_filter_somewhatknow: {
                    mFilterState.selectedText = mContext.getString(R.string.filter_somewhat_known);
                    mFilterState.state = FilterState.State.YELLOW;
                    break;
                }
                case R.id.btn_filter_know: {
                    mFilterState.selectedText = mContext.getString(R.string.filter_known);
                    mFilterState.state = FilterState.State.GREEN;
                    break;
                }
                case R.id.btn_filter_bookmark: {
                    mFilterState.selectedText = mContext.getString(R.string.filter_favorites);
                    mFilterState.state = FilterState.State.SAVED;
                    break;
                }
                case R.id.btn_quick_start: {
                    // Blocks repeat taps on quick start until the next bind() sets it clickable
                    // again.
                    view.setClickable(false);

                    // calc category data for purchased categories
                    CategoryInfo categoryInfo = new CategoryInfo();
                    for (CategoryInfo categoryInfoTemp : mCategoryInfoHolder.categoryInfoList) {
                        if (categoryInfoTemp.isPurchased()) {
                            categoryInfo.incorrect += categoryInfoTemp.incorrect;
                            categoryInfo.savedIncorrect += categoryInfoTemp.savedIncorrect;
                            categoryInfo.correct += categoryInfoTemp.correct;
                            categoryInfo.savedCorrect += categoryInfoTemp.savedCorrect;
                            categoryInfo.green += categoryInfoTemp.green;
                            categoryInfo.savedGreen += categoryInfoTemp.savedGreen;
                            categoryInfo.yellow += categoryInfoTemp.yellow;
                            categoryInfo.savedYellow += categoryInfoTemp.savedYellow;
                            categoryInfo.red += categoryInfoTemp.red;
                            categoryInfo.savedRed += categoryInfoTemp.savedRed;
                        }
                    }

                    Debug.v("categoryInfo: %s", categoryInfo);
                    // The aggregate counts are passed alongside the category list chosen by
                    // getCategoriesToStart.
                    startContent(getCategoriesToStart(mCategoryInfoHolder.categoryInfoList), categoryInfo);
                    Analytics.getInstance().trackEvent(R.string.event_quick_start_button_pressed);
                    break;
                }
            }

            // Only filter taps are tracked as a filter selection and trigger a full rebind, so the
            // header and rows reflect the new FilterState; quick start does neither.
            if (view.getId() != R.id.btn_quick_start) {
                Analytics.getInstance().trackEvent(R.string.event_selected_category_tag_filter);
                notifyDataSetChanged();
            }
        }
    }
}
