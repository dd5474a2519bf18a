/*
 * Shows the assets of one NavigationItemAsset in a RecyclerView. Each row's holder type comes from
 * the navigation destination and, for search results, from the extra source. Each holder's bind
 * reads its asset by adapter position, fills text through setContent (which bolds the search term
 * held in the extra string), dims locked rows and sets a click listener. On click, a purchased
 * asset opens a new screen through FragmentFactory, MediaHelper or QuizUtils and may be stored as
 * a recent search; a locked one opens the upgrade screen, and every click sends analytics. The
 * SectionIndexer part builds first-letter sections for monograph lists when the constructor turns
 * on the index bar.
 */
package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.MediaHelper;
import com.qualadex.android.QuizUtils;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.CategoryTypeAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.MnemonicAsset;
import com.qualadex.android.model.MonographAsset;
import com.qualadex.android.model.MonographDrugName;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ProgressMeterData;
import com.qualadex.android.model.SavedSearch;
import com.qualadex.android.model.TopicAsset;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * The holders are inner classes, so they read mNavigationItemAsset and mContext directly; its
 * asset list also backs getItemCount, so each holder's adapter position must index that same list.
 */
public class SearchResultsFragmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SectionIndexer {

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder;
     * GENERIC_ITEM and any other unmatched code inflate the plain ItemHolder row.
     */
    private static final int GENERIC_ITEM = 0;
    private static final int MONOGRAPH_ITEM = 1;
    private static final int TOPIC_ITEM = 2;
    private static final int CATEGORY_ITEM = 3;

    private Context mContext;
    private LayoutInflater mLayoutInflater;

    private NavigationItemAsset mNavigationItemAsset;
    /**
     * Set only in the constructor and read by setLockedItem and getSections; it stays false for
     * every destination not named there.
     */
    private boolean mIsIndexBarVisible;
    /**
     * Adapter position of the first item of each section, in the order getSections found them, so
     * entry i pairs with section i.
     */
    private ArrayList<Integer> mSectionPositions = new ArrayList<>();

    public SearchResultsFragmentAdapter(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mNavigationItemAsset = navigationItemAsset;

        // Monograph category lists always get the index bar. A plain monograph list gets it unless
        // it came from search, where the early break leaves the flag false. Any other destination
        // keeps the default false.
        switch (navigationItemAsset.getNavigationDestination()) {
            case "monograph_categories":
            case "monograph_category":
                mIsIndexBarVisible = true;
                break;

            case "monographs":
                if ("search".equals(mNavigationItemAsset.getExtraSource())) {
                    break;
                }

                mIsIndexBarVisible = true;
                break;
        }

        notifyDataSetChanged();
    }

    @NonNull
    private SpannableString createBoldSpan(String content) {
        // Markup is stripped with Html.fromHtml and the result is trimmed; null content gives an
        // empty string, so callers can pass a missing field.
        SpannableString contentString = new SpannableString((content != null) ? Html.fromHtml(content).toString().trim() : "");

        // Make matched extra string bold
        if (StringUtils.containsIgnoreCase(content, mNavigationItemAsset.getExtraString())) {
            int startIndex = StringUtils.indexOfIgnoreCase(contentString, mNavigationItemAsset.getExtraString());

            if (startIndex > -1) {
                int endIndex = startIndex + mNavigationItemAsset.getExtraString().length();
                contentString.setSpan(new StyleSpan(Typeface.BOLD), startIndex, endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }

        return contentString;
    }

    private class ItemHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {

        ImageView mediaThumbnail;
        TextView content;
        ImageView lockIcon;

        ItemHolder(@NonNull View view) {
            super(view);

            mediaThumbnail = view.findViewById(R.id.media_thumbnail);
            content = view.findViewById(R.id.content);
            lockIcon = view.findViewById(R.id.lock_icon);
        }

        /**
         * Opens the destination with a one-item list, so the opened screen receives only the
         * clicked asset.
         */
        private void startAssetInPager(@NonNull BaseAsset baseAsset) {
            ArrayList<BaseAsset> insertAssetList = new ArrayList<>();
            insertAssetList.add(baseAsset);
            FragmentFactory.setFragment((Activity) mContext, mNavigationItemAsset, insertAssetList);
        }

        @Override
        public void bind() {
            // Each case below casts to the type it expects that destination's list to hold. An
            // unmatched destination leaves contentString null, which setContent shows as empty
            // text.
            BaseAsset baseAsset = mNavigationItemAsset.getAssets().get(getAdapterPosition());

            String contentString = null;

            switch (mNavigationItemAsset.getNavigationDestination()) {
                case "terminology":
                case "flashcards":
                    contentString = ((FlashcardAsset) baseAsset).getQuestion();
                    break;
                case "monographs":
                case "monograph_category":
                    MonographDrugName monographDrugName = (MonographDrugName) baseAsset;
                    contentString = monographDrugName.getDrugName();
                    break;
                case "attachments":
                    AttachmentAsset attachmentAsset = (AttachmentAsset) baseAsset;
                    // The thumbnail is made visible only after Picasso loads it. With no preview
                    // URL, any pending load into this reused view is cancelled and the view
                    // hidden, so an earlier row's image does not remain.
                    String previewUrl = Utils.getImagePreviewUrl(mContext, attachmentAsset, 1);

                    if (!TextUtils.isEmpty(previewUrl)) {
                        Picasso.get().load(previewUrl).into(mediaThumbnail, new Callback() {
                            @Override
                            public void onSuccess() {
                                mediaThumbnail.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onError(Exception e) {}
                        });
                    } else {
                        Picasso.get().cancelRequest(mediaThumbnail);
                        mediaThumbnail.setVisibility(View.GONE);
                    }

                    contentString = attachmentAsset.getName();
                    break;
                case "quizzes":
                    contentString = ((CategoryAsset) baseAsset).getName();
                    break;
                case "mnemonics":
                    contentString = ((MnemonicAsset) baseAsset).getRawContent();
                    break;
            }

            setContent(contentString, this.content);
            setLockedItem(baseAsset, itemView, lockIcon);

            // The listener reads the asset again by adapter position at click time instead of
            // using the one bound above, so it follows the row's current position.
            itemView.setOnClickListener(v -> {
                Debug.v();

                BaseAsset clickedItemAsset = mNavigationItemAsset.getAssets().get(getAdapterPosition());

                if (clickedItemAsset.isPurchased()) {
                    SavedSearch newSearch = new SavedSearch(clickedItemAsset.getId());
                    // The saved search name is the shown text, that is, the content after markup
                    // stripping and trimming.
                    newSearch.name = content.getText().toString();

                    // Each case opens the asset and fills in the saved search. Monographs open a
                    // new monograph screen that carries the drug name and the current extra int,
                    // and leave categoryId and assetDestination unset.
                    switch (mNavigationItemAsset.getNavigationDestination()) {
                        case "terminology":
                            startAssetInPager(clickedItemAsset);
                            newSearch.categoryId = ((FlashcardAsset) clickedItemAsset).getCategoryId();
                            newSearch.assetDestination = "term";
                            break;
                        case "monographs":
                        case "monograph_category":
                            MonographDrugName monographDrugName = (MonographDrugName) clickedItemAsset;

                            NavigationItemAsset monographNavigationItemAsset = new NavigationItemAsset();
                            monographNavigationItemAsset.setNavigationDestination("monograph");
                            monographNavigationItemAsset.setResourceId(monographDrugName.getId());
                            monographNavigationItemAsset.setExtraString(monographDrugName.getDrugName());
                            monographNavigationItemAsset.setExtraInt(mNavigationItemAsset.getExtraInt());
                            FragmentFactory.setFragment((Activity) mContext, monographNavigationItemAsset);
                            break;
                        case "flashcards":
                            startAssetInPager(clickedItemAsset);
                            newSearch.categoryId = ((FlashcardAsset) clickedItemAsset).getCategoryId();
                            newSearch.assetDestination = "flashcard";
                            break;
                        case "attachments":
                            MediaHelper.startMediaAttachments(mContext, (AttachmentAsset) clickedItemAsset, null);
                            newSearch.assetDestination = "attachment";
                            break;
                        case "quizzes":
                            // A quiz starts from its category id, which is also stored as the
                            // saved search's category.
                            QuizUtils.checkForQuizStart(mContext, mNavigationItemAsset, clickedItemAsset.getId());
                            newSearch.categoryId = clickedItemAsset.getId();
                            newSearch.assetDestination = "quiz";
                            break;
                        case "mnemonics":
                            startAssetInPager(clickedItemAsset);
                            newSearch.categoryId = ((MnemonicAsset) clickedItemAsset).getCategoryId();
                            newSearch.assetDestination = "mnemonic";
                            break;
                    }

                    // saveSearch stores it only when this list came from a search with a query.
                    saveSearch(newSearch);
                } else {
                    // A locked asset opens the upgrade screen with its id as text, and no search
                    // is saved.
                    FragmentFactory.showUpgradeScreen(mContext, mContext.getString(R.string.property_upgrade_screen_source_locked_search),
                        String.valueOf(clickedItemAsset.getId()));
                }

                sendAnalytics(clickedItemAsset);
            });
        }
    }

    private class MonographItemHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {

        private TextView monographName;
        private TextView tradeName;
        private TextView lrc;
        private ImageView lockIcon;

        MonographItemHolder(View view) {
            super(view);

            monographName = view.findViewById(R.id.monograph_name);
            tradeName = view.findViewById(R.id.trade_name);
            lrc = view.findViewById(R.id.lrc);
            lockIcon = view.findViewById(R.id.lock_icon);
        }

        @Override
        public void bind() {
            // The trade name and LRC rows are hidden when empty and shown otherwise; both branches
            // set visibility because holders are reused.
            MonographAsset monographAsset = (MonographAsset) mNavigationItemAsset.getAssets().get(getAdapterPosition());
            setContent(monographAsset.getGenericName(), monographName);

            if (TextUtils.isEmpty(monographAsset.getTradeNames())) {
                tradeName.setVisibility(View.GONE);
            } else {
                // Trade names go through setContent so the search term is bolded in them too; the
                // LRC rating is only converted from HTML.
                setContent(mContext.getString(R.string.trade_x, monographAsset.getTradeNames()), tradeName);
                tradeName.setVisibility(View.VISIBLE);
            }

            if (TextUtils.isEmpty(monographAsset.getLrcRating())) {
                lrc.setVisibility(View.GONE);
            } else {
                lrc.setVisibility(View.VISIBLE);
                lrc.setText(Html.fromHtml(monographAsset.getLrcRating()));
            }

            setLockedItem(monographAsset, itemView, lockIcon);

            itemView.setOnClickListener(v -> {
                Debug.v();

                // Here the asset captured in bind is used, not one read again on click. The saved
                // search carries the id, the generic name and the monograph destination.
                if (monographAsset.isPurchased()) {
                    NavigationItemAsset monographNavigationItemAsset = new NavigationItemAsset();
                    monographNavigationItemAsset.setNavigationDestination("monograph");
                    monographNavigationItemAsset.setResourceId(monographAsset.getId());
                    monographNavigationItemAsset.setExtraString(monographAsset.getGenericName());
                    FragmentFactory.setFragment((Activity) mContext, monographNavigationItemAsset);

                    SavedSearch savedSearch = new SavedSearch(monographAsset.getId(), monographAsset.getGenericName(),
                        "monograph");
                    saveSearch(savedSearch);
                } else {
                    FragmentFactory.showUpgradeScreen(mContext, mContext.getString(R.string.property_upgrade_screen_source_locked_search),
                        String.valueOf(monographAsset.getId()));
                }

                sendAnalytics(monographAsset);
            });
        }
    }

    private class CategoryItemHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {

        TextView category;
        TextView status;
        ImageView lockIcon;

        CategoryItemHolder(View view) {
            super(view);

            category = view.findViewById(R.id.category);
            status = view.findViewById(R.id.status);
            lockIcon = view.findViewById(R.id.lock_icon);
        }

        /**
         * With subcategories this opens the category list of the category's type, otherwise the
         * category's monograph list. newSearch is null when the click did not come from the
         * all-categories list, and then nothing is filled in.
         */
        private void onClickMonographCategory(@NonNull CategoryInfo categoryInfo, @Nullable SavedSearch newSearch) {
            NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
            navigationItemAsset.setExtraInt(categoryInfo.getId());

            if (categoryInfo.hasSubCategories) {
                navigationItemAsset.setNavigationDestination("monograph_categories");
                navigationItemAsset.setResourceId(categoryInfo.getCategoryTypeId());

                if (newSearch != null) {
                    // When the user drills into subcategories, the saved search id becomes the
                    // category type id, matching the resource id set above, while categoryId keeps
                    // the category itself.
                    newSearch.id = categoryInfo.getCategoryTypeId();
                    newSearch.categoryId = categoryInfo.getId();
                    newSearch.assetDestination = "monograph_categories";
                }
            } else {
                navigationItemAsset.setNavigationDestination("monograph_category");

                if (newSearch != null) {
                    newSearch.categoryId = categoryInfo.getId();
                    newSearch.assetDestination = "monograph_category";
                }
            }

            FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
        }

        /**
         * Same pattern for topic categories, except that the subcategory test uses the size of
         * subcategoryInfos instead of a flag, so that list must not be null here.
         */
        private void onClickTopicCategory(@NonNull CategoryInfo categoryInfo, @Nullable SavedSearch newSearch) {
            NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
            navigationItemAsset.setExtraInt(categoryInfo.getId());

            if (categoryInfo.subcategoryInfos.size() != 0) {
                navigationItemAsset.setNavigationDestination("topic_categories");
                navigationItemAsset.setResourceId(categoryInfo.getCategoryTypeId());

                if (newSearch != null) {
                    newSearch.id = categoryInfo.getCategoryTypeId();
                    newSearch.categoryId = categoryInfo.getId();
                    newSearch.assetDestination = "topic_categories";
                }
            } else {
                navigationItemAsset.setNavigationDestination("topics");

                if (newSearch != null) {
                    newSearch.categoryId = categoryInfo.getId();
                    newSearch.assetDestination = "topics";
                }
            }

            FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
        }

        @Override
        public void bind() {
            CategoryInfo categoryInfo = (CategoryInfo) mNavigationItemAsset.getAssets().get(getAdapterPosition());
            CategoryTypeAsset categoryTypeAsset = categoryInfo.getCategoryType();

            String navigationDestination = mNavigationItemAsset.getNavigationDestination();

            setContent(categoryInfo.getName(), category);
            setLockedItem(categoryInfo, itemView, lockIcon);

            // The unanswered-count status line shows only for topic categories, reached either
            // directly or as an entry of the all-categories list, and only when the category has a
            // type to name its items; a null type keeps it hidden.
            if (("topic_categories".equals(navigationDestination) || ("internal_all_categories".
                equals(navigationDestination) && "topic_categories".equals(categoryInfo.getNavigationDestination())))
                && categoryTypeAsset != null) {
                Spanned statusText = Utils.getStatusText(mContext, categoryTypeAsset.getDisplayNameSingular(),
                    categoryTypeAsset.getDisplayNamePlural(), categoryInfo.unansweredPurchased, categoryInfo.unansweredTotal);

                status.setText(statusText);
                status.setVisibility(View.VISIBLE);
            } else {
                status.setVisibility(View.GONE);
            }

            itemView.setOnClickListener(v -> {
                Debug.v();

                // Only the all-categories list records a search, and it routes on the category's
                // own destination. A category matching neither type still saves the search without
                // opening a screen.
                switch (navigationDestination) {
                    case "topic_categories":
                        onClickTopicCategory(categoryInfo, null);
                        break;
                    case "monograph_categories":
                        onClickMonographCategory(categoryInfo, null);
                        break;
                    case "internal_all_categories":
                        SavedSearch newSearch = new SavedSearch(categoryInfo.getId());
                        newSearch.name = category.getText().toString();

                        if ("monograph_categories".equals(categoryInfo.getNavigationDestination())) {
                            onClickMonographCategory(categoryInfo, newSearch);
                        }

                        if ("topic_categories".equals(categoryInfo.getNavigationDestination())) {
                            onClickTopicCategory(categoryInfo, newSearch);
                        }

                        saveSearch(newSearch);
                        break;
                }

                sendAnalytics(categoryInfo);
            });
        }
    }

    private class TopicItemHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {

        ImageView status;
        TextView header;
        TextView content;
        ImageView lockIcon;

        TopicItemHolder(View view) {
            super(view);

            status = view.findViewById(R.id.status);
            header = view.findViewById(R.id.header);
            content = view.findViewById(R.id.content);
            lockIcon = view.findViewById(R.id.lock_icon);
        }

        @Override
        public void bind() {
            TopicAsset topicAsset = (TopicAsset) mNavigationItemAsset.getAssets().get(getAdapterPosition());

            // Only Standard topics show the status icon, tinted accent_four when viewed and a
            // faint black otherwise.
            if ("Standard".equalsIgnoreCase(topicAsset.getTopicType())) {
                status.setVisibility(View.VISIBLE);

                String statusName = topicAsset.getStatus();
                Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.ic_topic_status);

                if (drawable != null) {
                    boolean isViewed = "viewed".equalsIgnoreCase(statusName);

                    // mutate gives this row its own drawable state, so the color filter does not
                    // tint the same icon in other rows.
                    drawable.mutate();
                    drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(mContext, isViewed
                        ? R.color.accent_four : R.color.black_10_transparent), PorterDuff.Mode.SRC_ATOP));
                }

                status.setImageDrawable(drawable);
                status.setContentDescription(statusName);
            } else {
                status.setVisibility(View.GONE);
            }

            setContent(topicAsset.getTitle(), content);

            // The root topic title appears as a header only for subtopics, meaning a non-zero
            // parent id and a root title.
            if (topicAsset.getParentId() != 0 && topicAsset.getRootTitle() != null) {
                setContent(topicAsset.getRootTitle(), header);
                header.setVisibility(View.VISIBLE);
            } else {
                header.setVisibility(View.GONE);
            }

            setLockedItem(topicAsset, itemView, lockIcon);

            itemView.setOnClickListener(v -> {
                Debug.v();
                // A topic with no root id is its own root: a root id of 0 and an id of 42 give 42,
                // which is used both to open it and to save the search.
                int rootId = (topicAsset.getRootId() != 0) ? topicAsset.getRootId() : topicAsset.getId();

                if (topicAsset.isPurchased()) {
                    NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                    navigationItemAsset.setNavigationDestination("topic");
                    navigationItemAsset.setExtraString(topicAsset.getTitle());

                    // A pager-capable topic opens in a pager over every purchased pager-capable
                    // topic in this list, in list order. The clicked topic passes the same filter,
                    // so indexOf finds it: with a locked T1, T2 and a clicked T3, the list is T2,
                    // T3, the meter total is 2 and the index is 1.
                    if (topicAsset.supportsViewPager()) {
                        ArrayList<BaseAsset> topicAssetList = new ArrayList<>();

                        for (BaseAsset asset : mNavigationItemAsset.getAssets()) {
                            if (asset instanceof TopicAsset) {
                                TopicAsset topic = (TopicAsset) asset;
                                if (topic.isPurchased() && topic.supportsViewPager()) {
                                    topicAssetList.add(topic);
                                }
                            }
                        }

                        ProgressMeterData progressMeterData = new ProgressMeterData(mContext, topicAssetList.size(), 0, 0,
                            0, 0, 0, false, 0, null);
                        progressMeterData.setIndex(topicAssetList.indexOf(topicAsset));

                        FragmentFactory.setFragment((Activity) mContext, navigationItemAsset, topicAssetList, progressMeterData);
                    } else {
                        // Otherwise the root topic opens by id with its category. When the topic
                        // has a path, a copy given the root id carries that path as the subtopic
                        // path.
                        navigationItemAsset.setResourceId(rootId);
                        navigationItemAsset.setExtraInts(new int[]{topicAsset.getCategoryId()});
                        navigationItemAsset.setExtraString(topicAsset.getTitle());

                        if (topicAsset.getPath() != null) {
                            TopicAsset wrappedTopic = new TopicAsset(topicAsset);
                            wrappedTopic.setId(rootId);
                            wrappedTopic.setSubTopicPath(topicAsset.getPath());
                            navigationItemAsset.setExtraParcelable(wrappedTopic);
                        }

                        FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
                    }

                    // The saved search uses the root id and the shown title, and stores the path
                    // as extraString.
                    SavedSearch savedSearch = new SavedSearch(rootId, content.getText().toString(), "topic");
                    savedSearch.categoryId = topicAsset.getCategoryId();
                    savedSearch.extraString = topicAsset.getPath();
                    saveSearch(savedSearch);
                } else {
                    FragmentFactory.showUpgradeScreen(mContext, mContext.getString(R.string.property_upgrade_screen_source_locked_search),
                        String.valueOf(topicAsset.getId()));
                }

                sendAnalytics(topicAsset);
            });
        }
    }

    public boolean isIndexBarVisible() {
        return mIsIndexBarVisible;
    }

    @Nullable
    private String getItemName(@NonNull BaseAsset baseAsset) {
        String itemName = null;

        switch (mNavigationItemAsset.getNavigationDestination()) {
            case "monographs":
            case "monograph_category":
                itemName = ((MonographDrugName) baseAsset).getDrugName();
                break;
            case "monograph_categories":
                itemName = ((CategoryAsset) baseAsset).getName();
                break;
        }

        return itemName;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row layout follows the view type, and any code without its own case gets the simple
        // list row with ItemHolder.
        switch (viewType) {
            case MONOGRAPH_ITEM:
                return new MonographItemHolder(mLayoutInflater.inflate(R.layout.search_monograph_item, parent, false));
            case TOPIC_ITEM:
                return new TopicItemHolder(mLayoutInflater.inflate(R.layout.search_topic_item, parent, false));
            case CATEGORY_ITEM:
                return new CategoryItemHolder(mLayoutInflater.inflate(R.layout.search_category_item, parent, false));
            default:
                return new ItemHolder(mLayoutInflater.inflate(R.layout.simple_list_item, parent, false));
        }
    }

    /**
     * Trims again after bolding and cuts a subsequence of the spannable, so the bold span is kept
     * on the text set in the view.
     */
    private void setContent(@Nullable String content, TextView contentTextView) {
        SpannableString contentSpan = createBoldSpan(content);
        contentTextView.setText(contentSpan.subSequence(0, contentSpan.toString().trim().length()), TextView.BufferType.SPANNABLE);
    }

    /**
     * An unpurchased row is drawn at 60 percent opacity with the lock icon shown; both branches
     * reset the view because holders are reused. With the index bar visible, a lock icon inside a
     * LinearLayout also gets the large global padding as its right margin.
     */
    private void setLockedItem(@NonNull BaseAsset baseAsset, @NonNull View itemView, @NonNull View lockIcon) {
        if (baseAsset.isPurchased()) {
            itemView.setAlpha(1f);
            lockIcon.setVisibility(View.GONE);
        } else {
            itemView.setAlpha(0.6f);
            lockIcon.setVisibility(View.VISIBLE);
        }

        if (isIndexBarVisible()) {
            ViewGroup.LayoutParams params = lockIcon.getLayoutParams();

            if (params instanceof LinearLayout.LayoutParams) {
                ((LinearLayout.LayoutParams) params).rightMargin = mContext.getResources().getDimensionPixelSize(R.dimen.global_padding_large);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // Every holder implements ViewHolderBinder, so the cast holds for all types
        // onCreateViewHolder returns; no position is passed because each holder reads
        // getAdapterPosition.
        Debug.v("ViewType: %d; position: %d", viewHolder.getItemViewType(), position);

        ((ViewHolderBinder) viewHolder).bind();
    }

    @Override
    public int getItemCount() {
        return mNavigationItemAsset.getAssets().size();
    }

    @Override
    public int getItemViewType(int position) {
        // From search, one type chosen by destination covers the whole list. Elsewhere, both
        // category destinations use the category row and topics use the topic row. Bookmarks mix
        // types, so each position is checked, and anything that is neither a topic nor a monograph
        // falls to the generic row, as does any unmatched destination such as monograph_category.
        if ("search".equals(mNavigationItemAsset.getExtraSource())) {
            switch (mNavigationItemAsset.getNavigationDestination()) {
                case "monographs":
                    return MONOGRAPH_ITEM;
                case "topics":
                    return TOPIC_ITEM;
                case "internal_all_categories":
                    return CATEGORY_ITEM;
            }
        } else {
            switch (mNavigationItemAsset.getNavigationDestination()) {
                case "monograph_categories":
                    return CATEGORY_ITEM;
                case "topic_categories":
                    return CATEGORY_ITEM;
                case "topics":
                    return TOPIC_ITEM;
                case "bookmarks":
                    BaseAsset baseAsset = mNavigationItemAsset.getAssets().get(position);
                    if (baseAsset instanceof TopicAsset) {
                        return TOPIC_ITEM;
                    }
                    if (baseAsset instanceof MonographAsset) {
                        return MONOGRAPH_ITEM;
                    }
            }
        }

        return GENERIC_ITEM;
    }

    @Override
    public Object[] getSections() {
        // Each section is the upper-cased first letter of an item name, added once at the first
        // position where it appears, and a name must not be empty. For Aspirin, Atenolol,
        // Benazepril the sections are A and B at positions 0 and 2.
        if (isIndexBarVisible()) {
            List<String> sections = new ArrayList<>();

            int length = getItemCount();

            for (int i = 0; i < length; i++) {
                String sectionName = getItemName(mNavigationItemAsset.getAssets().get(i));

                if (sectionName != null) {
                    String section = String.valueOf(sectionName.charAt(0)).toUpperCase();

                    if (!sections.contains(section)) {
                        sections.add(section);
                        mSectionPositions.add(i);
                    }
                }
            }

            return sections.toArray(new String[0]);
        }

        // Without the index bar there are no sections.
        return new String[0];
    }

    @Override
    public int getSectionForPosition(int i) {
        return 0;
    }

    @Override
    public int getPositionForSection(int i) {
        // Returns the position that getSections recorded for section i, so getSections must run
        // first; an index beyond the recorded list throws.
        return mSectionPositions.get(i);
    }

    /**
     * Recent searches are recorded only for lists reached from search with a non-empty query in
     * the extra string.
     */
    private void saveSearch(@NonNull SavedSearch newSearch) {
        if ("search".equals(mNavigationItemAsset.getExtraSource()) &&
                !TextUtils.isEmpty(mNavigationItemAsset.getExtraString())) {
            UserHelper.addRecentSearch(mContext, newSearch);
        }
    }

    /**
     * Every click reports the asset's ownership, id and type as a viewed-search-result event; in
     * the bookmarks list the same properties are sent again as a bookmark event.
     */
    private void sendAnalytics(@NonNull BaseAsset baseAsset) {
        Debug.v(baseAsset);

        HashMap<String, String> analyticsPropertyMap = new HashMap<>();
        analyticsPropertyMap.put(mContext.getString(R.string.property_owned), String.valueOf(baseAsset.isPurchased()));
        analyticsPropertyMap.put(mContext.getString(R.string.property_asset_id), String.valueOf(baseAsset.getId()));
        analyticsPropertyMap.put(mContext.getString(R.string.property_asset_type), baseAsset.getType());
        Analytics.getInstance().trackEvent(R.string.event_viewed_search_result, analyticsPropertyMap);

        if ("bookmarks".equalsIgnoreCase(mNavigationItemAsset.getNavigationDestination())) {
            Analytics.getInstance().trackEvent(R.string.event_viewed_bookmarked_asset, analyticsPropertyMap);
        }
    }
}
