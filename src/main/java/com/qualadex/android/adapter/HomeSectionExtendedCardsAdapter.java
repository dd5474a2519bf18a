package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.qualadex.android.ApptimizeHelper;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.MediaHelper;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.activity.BaseActivity;
import com.qualadex.android.model.Asset;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ProgressMeterData;
import com.qualadex.android.model.TopicAsset;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Scanner;

/**
 * The adapter responsible to display the items on the section.
 */
public class HomeSectionExtendedCardsAdapter extends RecyclerView.Adapter<HomeSectionExtendedCardsAdapter.ViewHolder> {

    /**
     * Set number of item lines if there are multiple.
     */
    private static final int NUM_OF_LINES_3 = 3;

    /**
     * Set number of item lines if there is only one.
     */
    private static final int NUM_OF_LINES_1 = 1;

    /**
     * The context.
     */
    private Context mContext;

    /**
     * The inflater.
     */
    private LayoutInflater mLayoutInflater;

    /**
     * The data.
     */
    private ArrayList<Asset> mData = new ArrayList<>();

    /**
     * The navigation item for this section.
     */
    private NavigationItemAsset mNavigationItemAsset;

    /**
     * Store the text size of the card titles.
     */
    private float mCardTileFontSize;

    /**
     * The width of the card.
     */
    private int mCardWidth;

    /**
     * The number of lines the card title should fit in.
     */
    private int mNumberOfLines;

    /**
     * The horizontal gravity for the texts in the cards.
     */
    private int mTextHorizontalGravity;

    /**
     * Flag indicating if the simple filter options should be shown to the user.
     */
    private boolean mShowSimpleFilters;

    /**
     * Default constructor.
     *
     * @param context            The context.
     * @param navigationItemAsset The asset.
     */
    public HomeSectionExtendedCardsAdapter(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();

        // Store provided params.
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mNavigationItemAsset = navigationItemAsset;

        // Get the desired font size in DIP.
        mCardTileFontSize = mContext.getResources().getDimension(R.dimen.text_size_16) / mContext.getResources().getDisplayMetrics().density;

        // Load the product-specific font size if found, and apply it instead.
        mCardTileFontSize = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.card_title_font_size), mCardTileFontSize);

        Debug.v("cardTitleFontSize: %s", mCardTileFontSize);

        // See if we should show simple UI defaults.
        mShowSimpleFilters = ApptimizeHelper.getShowSimpleFilters(mContext);

        Debug.v("showSimpleFilters: %b", mShowSimpleFilters);
    }

    /**
     * Calculate the card size for elements using the metrics.
     */
    private void calculateCardSize() {
        Debug.v();

        boolean isCustomQuiz = "custom_quiz".equals(mNavigationItemAsset.getNavigationDestination());

        // Custom quiz sections never get the full-width single-card layout, even with one item.
        if (!isCustomQuiz && getItemCount() == 1) {

            // Set full screen width and use only one line.
            mNumberOfLines = NUM_OF_LINES_1;

            // Set the text gravity in center.
            mTextHorizontalGravity = Gravity.CENTER_HORIZONTAL;

            // Set width to match parent.
            mCardWidth = mContext.getResources().getDisplayMetrics().widthPixels - 2 * mContext.getResources().getDimensionPixelSize(R.dimen.global_padding);

        } else {

            // Set multiple lines to be used
            mNumberOfLines = NUM_OF_LINES_3;

            // Set the text gravity at the start.
            mTextHorizontalGravity = Gravity.START;

            mCardWidth = mContext.getResources().getDimensionPixelSize(R.dimen.home_card_width);

            // A throwaway title view, inflated without a parent and never attached, used only to
            // measure words at the same text size the bound titles get.
            TextView titleTextView = (TextView) LayoutInflater.from(mContext).inflate(R.layout.home_section_card_title, null, false);
            titleTextView.setTextSize(mCardTileFontSize);

            // Widen the card so that the longest single word of any title fits.
            for (Asset asset : mData) {
                // Every item in mData must be a NavigationItemAsset, both here and in the click
                // handlers.
                String name = ((NavigationItemAsset) asset).getName();
                if (name != null) {
                    Scanner scanner = new Scanner(name);
                    while (scanner.hasNext()) {
                        String word = scanner.next();
                        Rect bounds = new Rect();
                        titleTextView.getPaint().getTextBounds(word, 0, word.length(), bounds);
                        // The card grows to fit the widest single word of any title, so no word
                        // has to be split across lines in the fixed-width card.
                        mCardWidth = Math.max(mCardWidth, bounds.width());
                    }
                }
            }

            // Padding is added after taking the maximum, so both the default width and a widened
            // width get padding on each side.
            mCardWidth += 2 * mContext.getResources().getDimensionPixelSize(R.dimen.global_padding);
        }

        Debug.v("numberOfLines: %d, cardMinWidth: %d", mNumberOfLines, mCardWidth);
    }

    /**
     * Opening asset pager
     *
     * @param assets     The provided assets as ArrayList.
     * @param startIndex The first index of the list to be shown.
     */
    private void openAssetPager(@NonNull ArrayList<? extends BaseAsset> assets, int startIndex) {
        Debug.v();

        // Create the progress meter data for the pager.
        ProgressMeterData total = new ProgressMeterData(mContext, assets.size(), 0, 0, 0, 0, 0, false, 0, null);
        // Marks which page the pager opens on.
        total.setIndex(startIndex);
        // The context must be an Activity for this and every other FragmentFactory call in this
        // adapter.
        FragmentFactory.setFragment((Activity) mContext, mNavigationItemAsset, assets, total);
    }

    /**
     * Perform nav item click for attachment.
     */
    private void startAttachments(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v("navigationItem: %s", navigationItemAsset);

        // Cast the NavigationItemAsset extra object to attachment.
        AttachmentAsset selectedAttachment = (AttachmentAsset) navigationItemAsset.getExtraParcelable();

        // Create a collection to hold all playable attachments.
        ArrayList<AttachmentAsset> playableAttachments = new ArrayList<>();

        // Iterate all navigation items.
        for (Asset asset : mData) {

            NavigationItemAsset currNavigationItemAsset = (NavigationItemAsset) asset;

            // Check if the current item should not be skipped - if we have access to this item. Skip inaccessible items.
            boolean skipItem = !currNavigationItemAsset.isPurchased();

            // Skip the current navigation item, if the check above determined to do so.
            if (skipItem) {
                continue;
            }

            // Get the attachment asset of this nav item and keep it
            AttachmentAsset attachmentAsset = (AttachmentAsset) currNavigationItemAsset.getExtraParcelable();

            // If this is NOT an audio OR video attachment asset, skip it.
            boolean audioOrVideo = MediaHelper.isAttachmentMediaTypeAudioVideo(attachmentAsset);

            if (!audioOrVideo) {
                continue;
            }

            // Store the current attachment asset.
            playableAttachments.add(attachmentAsset);
        }

        // Try to start a media screen with the provided attachment, and all other attachments we've decided make sense to show.
        MediaHelper.startMediaAttachments(mContext, selectedAttachment, playableAttachments);
    }

    /**
     * Perform nav item click for flashcards.
     */
    private void startFlashcards(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v("Category ids: %s", Arrays.toString(navigationItemAsset.getExtraInts()));

        ArrayList<FlashcardAsset> flashcards = new ArrayList<>();

        // No null check here, so flashcard items must always carry extra ints; iterating over a
        // null array throws.
        for (int categoryId : navigationItemAsset.getExtraInts()) {
            flashcards.addAll(AssetHelper.loadFlashcardsForCategoryWithFlashcardStatusId(
                    mContext,
                    null,
                    categoryId,
                    FlashcardStatus.getInstance(mContext).unanswered,
                    true));
        }

        // With no unanswered cards nothing opens. The snackbar text depends on whether simple
        // filters are shown, and it appears only when a coordinator layout exists.
        if (flashcards.size() == 0) {
            // This cast requires the context to be a BaseActivity.
            CoordinatorLayout coordinatorLayout = ((BaseActivity) mContext).getCoordinatorLayout();

            if (coordinatorLayout != null) {
                int resId = (mShowSimpleFilters) ? R.string.answered_all_questions_in_category_without_filters : R.string.answered_all_questions_in_category_with_filters;
                Snackbar.make(coordinatorLayout, resId, Snackbar.LENGTH_LONG).show();
            }
            return;
        }

        // Cards are collected category by category, then shuffled as one list.
        ArrayList<FlashcardAsset> randomFlashcards = Utils.randomizeFlashcards(mContext, flashcards);

        FragmentFactory.setFragment((Activity) mContext, navigationItemAsset, randomFlashcards);
    }

    /**
     * Trying to start a mnemonic for the provided item.
     *
     * @param navigationItemAsset The NavigationItemAsset pointing the target terminology.
     */
    private void startMnemonics(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();

        int index = 0;
        ArrayList terminologies = new ArrayList<>();

        if (navigationItemAsset.getExtraInts() != null) {
            for (int i = 0, extraIntsLength = navigationItemAsset.getExtraInts().length; i < extraIntsLength; i++) {
                int extraInt = navigationItemAsset.getExtraInts()[i];

                // Load the terminology associated with the current resource ID.
                terminologies.add(AssetHelper.loadMnemonic(mContext.getContentResolver(), String.valueOf(extraInt)));

                // The pager opens on the mnemonic matching the clicked resource id. If none
                // matches it opens at 0, and with duplicate ids the last match wins.
                if (extraInt == navigationItemAsset.getResourceId()) {
                    index = i;
                }
            }
        }

        // Create the progress meter data for the pager.
        ProgressMeterData total = new ProgressMeterData(mContext, terminologies.size(), 0, 0, 0, 0, 0, false, FlashcardStatus.getInstance(mContext).unanswered, null);
        total.setIndex(index);

        // This changes the clicked item itself. With more than one mnemonic the pager is titled
        // with the section name, otherwise with the item's own name. Because this is the extra
        // string, the value also shows as the subtitle on the next bind.
        navigationItemAsset.setExtraString((terminologies.size() > 1) ? mNavigationItemAsset.getName() : navigationItemAsset.getName());

        // Display the selected terminologies pages.
        FragmentFactory.setFragment((Activity) mContext, navigationItemAsset, terminologies, total);
    }

    /**
     * Open the fragment for the provided navigation item.
     */
    private void startNavigationItem(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();

        FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
    }

    /**
     * Perform nav item click for a single topic.
     */
    private void startSingleTopic(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v("navigationItem: %s", navigationItemAsset);

        // If no topic is found for the resource id, the click does nothing.
        TopicAsset topicAsset = AssetHelper.loadTopicAsset(mContext, navigationItemAsset.getResourceId());

        if (topicAsset != null) {
            // If the topic is type of "Reference", just open the fragment right away.
            if ("Reference".equalsIgnoreCase(topicAsset.getTopicType())) {

                startNavigationItem(navigationItemAsset);

            } else {

                ArrayList<TopicAsset> topicAssets = new ArrayList<>();
                topicAssets.add(topicAsset);
                openAssetPager(topicAssets, 0);
            }
        }
    }

    /**
     * Perform nav item click for topics.
     */
    private void startTopics(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v("navigationItem: %s", navigationItemAsset);

        Parcelable parcelable = navigationItemAsset.getExtraParcelable();
        // Items whose extra is not a TopicAsset ignore the click.
        if (parcelable instanceof TopicAsset) {

            TopicAsset topicAsset = (TopicAsset) parcelable;

            // If the topic is type of "Reference", just open the fragment right away.
            if ("Reference".equalsIgnoreCase(topicAsset.getTopicType())) {

                startNavigationItem(navigationItemAsset);

            } else {

                ArrayList<TopicAsset> topicAssets = new ArrayList<>();
                for (Asset asset : mData) {

                    NavigationItemAsset currNavigationItemAsset = (NavigationItemAsset) asset;

                    // Check if the current item should not be skipped - if we have access to this item. Skip inaccessible items.
                    boolean skipItem = !currNavigationItemAsset.isPurchased();

                    // Skip the current navigation item, if the check above determined to do so.
                    if (skipItem) {
                        continue;
                    }

                    // Every purchased item in a topics section must carry a TopicAsset; this cast
                    // and the getTopicType call rely on it.
                    TopicAsset topicAssetNew = (TopicAsset) currNavigationItemAsset.getExtraParcelable();

                    if (!"Reference".equalsIgnoreCase(topicAssetNew.getTopicType())) {

                        topicAssets.add(topicAssetNew);
                    }
                }
                // The start index is counted within the filtered list, which holds only purchased
                // topics that are not "Reference" topics.
                openAssetPager(topicAssets, topicAssets.indexOf(topicAsset));
            }
        }
    }

    /**
     * Perform nav item click for upgrades.
     */
    private void startUpgradeScreen(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();

        FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
    }

    /**
     * Perform nav item click for web_pages.
     */
    private void startWebpages(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v("Category ids: %s", Arrays.toString(navigationItemAsset.getExtraInts()));

        ArrayList webPageAssets = new ArrayList<>();

        // Like startFlashcards, this requires non-null extra ints.
        for (int categoryId : navigationItemAsset.getExtraInts()) {

            webPageAssets.addAll(AssetHelper.loadWebPages(mContext.getContentResolver(), String.valueOf(categoryId)));
        }

        FragmentFactory.setFragment((Activity) mContext, navigationItemAsset, webPageAssets);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Set the new data.
     *
     * @param data The provided items.
     */
    public void setData(@NonNull ArrayList<Asset> data) {
        Debug.v();

        // The list is kept by reference, so later changes by the caller show up only after
        // updateAdapter.
        mData = data;

        updateAdapter();
    }

    /**
     * Update the adapter after some data/type change.
     */
    public void updateAdapter() {
        Debug.v();

        // Reloads the size of the items.
        calculateCardSize();
        // Notify the recycler view about items change
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder itemViewHolder, int position) {
        final NavigationItemAsset navigationItemAsset = (NavigationItemAsset) mData.get(position);

        ViewGroup.LayoutParams cardViewParams = itemViewHolder.cardView.getLayoutParams();
        // Width is set on the existing layout params, so every card in the section shares one
        // width.
        cardViewParams.width = mCardWidth;

        if (itemViewHolder.image != null) {

            // Set the image to have the minimum required size.
            itemViewHolder.image.setMinimumWidth(mCardWidth);

            Parcelable extraParcelable = navigationItemAsset.getExtraParcelable();

            if (extraParcelable instanceof CategoryAsset) {

                CategoryAsset categoryAsset = (CategoryAsset) extraParcelable;

                String url = categoryAsset.getSmallImageUrl();

                if (!TextUtils.isEmpty(url)) {

                    // Default to remote file path.
                    String imagePath = Utils.getImagePathWithUrlAsDefault(mContext, url);

                    Picasso.get()
                            .load(imagePath)
                            .resize(mCardWidth, 0)
                            .into(itemViewHolder.image);
                }
            }
        }

        if (itemViewHolder.subtitle != null) {
            if (TextUtils.isEmpty(navigationItemAsset.getExtraString())) {
                itemViewHolder.subtitle.setVisibility(View.GONE);
                // Text is cleared as well as hidden so a recycled holder does not keep an earlier
                // item's subtitle.
                itemViewHolder.subtitle.setText(null);
            } else {
                itemViewHolder.subtitle.setGravity(mTextHorizontalGravity | Gravity.CENTER_VERTICAL);
                itemViewHolder.subtitle.setVisibility(View.VISIBLE);
                // The extra string is rendered as HTML, not as plain text.
                Spanned text = Html.fromHtml(navigationItemAsset.getExtraString());
                itemViewHolder.subtitle.setText(text);
            }
        }

        if (itemViewHolder.cardColor != null) {
            itemViewHolder.cardColor.setBackgroundColor(Utils.getNavigationItemColor(mContext, mNavigationItemAsset));
        }

        // Fixing the line count gives every card in the row the same title height. Bottom gravity
        // keeps shorter titles against the bottom edge.
        itemViewHolder.title.setLines(mNumberOfLines);
        itemViewHolder.title.setGravity(mTextHorizontalGravity | Gravity.BOTTOM);
        itemViewHolder.title.setTextSize(mCardTileFontSize);
        itemViewHolder.title.setText(navigationItemAsset.getName());
        // Items that are not purchased show the lock, but the click handler below is still
        // attached to them.
        itemViewHolder.lock.setVisibility((navigationItemAsset.isPurchased()) ? View.GONE : View.VISIBLE);
        itemViewHolder.itemView.setOnClickListener(v -> {

            String navigationDestination = navigationItemAsset.getNavigationDestination();

            Debug.v("navigationDestination: %s", navigationDestination);

            // The destination must be non-null; a switch on a null String throws
            // NullPointerException.
            switch (navigationDestination) {

                // Open the attachments.
                case "attachment":
                    startAttachments(navigationItemAsset);
                    break;

                // Start flashcards.
                case "flashcards":
                // Terminology items use the same category-based flashcard loading.
                case "terminology":
                    startFlashcards(navigationItemAsset);
                    break;

                // Start webpages fragment.
                case "web_pages":
                    startWebpages(navigationItemAsset);
                    break;

                // Open fragment in the activity.
                case "upgrade":
                case "upgrade_subscription":
                    startUpgradeScreen(navigationItemAsset);
                    break;

                // Start reference pages pager, or single topic view.
                case "topic":
                    // A topic inside a "topics" section pages through its purchased sibling
                    // topics; anywhere else it opens only itself.
                    if ("topics".equals(mNavigationItemAsset.getNavigationDestination())) {
                        startTopics(navigationItemAsset);
                    } else {
                        startSingleTopic(navigationItemAsset);
                    }
                    break;
                case "internal_mnemonic_viewpager":
                    startMnemonics(navigationItemAsset);
                    break;

                // Open fragment in the activity.
                case "topics":
                case "topic_categories":
                    // Falls through to default on purpose: these destinations clear the extra
                    // string and then open like any other item.
                    navigationItemAsset.setExtraString(null);
                default:
                    startNavigationItem(navigationItemAsset);
                    break;
            }
        });

        itemViewHolder.itemView.setContentDescription(mContext.getString(R.string.card_x, navigationItemAsset.getName()));
        itemViewHolder.lock.setContentDescription(mContext.getString(R.string.card_lock_x, navigationItemAsset.getName()));
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int position) {
        // Every item uses the same layout, so the second argument is not used.
        return new ViewHolder(mLayoutInflater.inflate(R.layout.home_section_card_view, viewGroup, false));
    }

    /**
     * Default view holder.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * ImageView for the lock image.
         */
        ImageView lock;
        /**
         * Default card view.
         */
        CardView cardView;
        /**
         * TextView for the title.
         */
        TextView title;
        /**
         * TextView for the subtitle.
         */
        TextView subtitle;
        /**
         * ImageView for the image.
         */
        ImageView image;
        /**
         * Colored card.
         */
        View cardColor;

        ViewHolder(View itemView) {
            super(itemView);

            cardView = itemView.findViewById(R.id.card_view);
            title = itemView.findViewById(R.id.title);
            // Subtitle, image and card color may be missing from the layout; binding checks them
            // for null. Card view, title and lock are used without checks, so the layout must
            // provide them.
            subtitle = itemView.findViewById(R.id.subtitle);
            lock = itemView.findViewById(R.id.img_lock);
            image = itemView.findViewById(R.id.image);
            cardColor = itemView.findViewById(R.id.card_color);
        }
    }
}
