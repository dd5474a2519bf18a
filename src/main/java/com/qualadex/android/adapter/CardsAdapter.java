/*
 * Shows the cards of one deck in a RecyclerView. Each row's layout comes from the card's asset
 * type, unless a dashboard widget is supplied, in which case every row uses the widget card
 * layout. Binding first resets every optional view, then loads the featured image and lets
 * renderMetaData turn on the icon, progress bar and duration or deck-count text for attachment and
 * deck rows. Tapping a card either starts an audio/video playlist built from the same deck or
 * opens the card, and then tracks an analytics event with whichever navigation item, widget, deck
 * and card fields are present. updateData swaps the deck and redraws all rows.
 */
package com.qualadex.android.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.MediaHelper;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.CardAsset;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.DeckAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class CardsAdapter extends RecyclerView.Adapter<CardsAdapter.CardHolder> {
    /**
     * getItemViewType returns these values, onCreateViewHolder uses them to pick a layout, and
     * renderMetaData uses them to pick which metadata to draw.
     */
    private static final int VIEW_TYPE_STANDARD = 0;
    private static final int VIEW_TYPE_SERIES_ARTICLES = 1;
    private static final int VIEW_TYPE_TOPIC = 2;
    private Context mContext;
    /**
     * Read only when building analytics properties on tap, and may be null.
     */
    @Nullable
    private NavigationItemAsset mNavigationItemAsset;
    /**
     * Backs every position. When it is null the adapter reports zero rows, but
     * getCardAssetAtPosition and selectedCard index into it without checking for null.
     */
    private DeckAsset mDeckAsset;
    /**
     * When non-null, every row is inflated from the widget layout whatever its view type, and
     * icons, tints, strings and metadata alpha switch to the widget variants.
     */
    @Nullable
    private DashboardWidgetAsset mDashboardWidgetAsset;
    private LayoutInflater mLayoutInflater;

    public CardsAdapter(@NonNull Context context, @Nullable NavigationItemAsset navigationItemAsset, @Nullable DeckAsset deckAsset, @Nullable DashboardWidgetAsset dashboardWidgetAsset) {
        Debug.v();
        mContext = context;
        mNavigationItemAsset = navigationItemAsset;
        mDeckAsset = deckAsset;
        mDashboardWidgetAsset = dashboardWidgetAsset;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    /**
     * Replaces the whole deck and rebinds every row with no per-item diffing, so no item insert or
     * remove animations play.
     */
    public void updateData(@NonNull DeckAsset deckAsset) {
        Debug.v();
        mDeckAsset = deckAsset;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null deck yields zero rows instead of failing.
        return (mDeckAsset == null) ? 0 : mDeckAsset.getCards().size();
    }

    @Override
    public int getItemViewType(int position) {
        // "Topic" and any unrecognised type both map to VIEW_TYPE_TOPIC, which renders no
        // metadata. For example, "Attachment" gives VIEW_TYPE_STANDARD and "Deck" gives
        // VIEW_TYPE_SERIES_ARTICLES.
        CardAsset card = getCardAssetAtPosition(position);
        switch (card.getAssetType()) {
            case "Topic":
                return VIEW_TYPE_TOPIC;
            case "Attachment":
                return VIEW_TYPE_STANDARD;
            case "Deck":
                return VIEW_TYPE_SERIES_ARTICLES;
            default:
                return VIEW_TYPE_TOPIC;
        }
    }

    @Override
    @NonNull
    public CardHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Debug.v();
        int layoutResId;
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Widget rows share one layout. Only a "block" widget (case-insensitive) gets the fixed
        // card width from resources; every other row stays MATCH_PARENT.
        if (mDashboardWidgetAsset != null) {
            layoutResId = R.layout.dashboard_widget_card;
            if ("block".equalsIgnoreCase(mDashboardWidgetAsset.getWidgetType())) {
                width = mContext.getResources().getDimensionPixelSize(R.dimen.widget_card_width);
            }
        } else {
            switch (viewType) {
                case VIEW_TYPE_SERIES_ARTICLES:
                // The default case shares the series layout, although getItemViewType only returns
                // the three listed values.
                default:
                    layoutResId = R.layout.item_card_series_articles;
                    break;
                case VIEW_TYPE_TOPIC:
                    layoutResId = R.layout.item_card_topic;
                    break;
                case VIEW_TYPE_STANDARD:
                    layoutResId = R.layout.item_card_attachment;
                    break;
            }
        }
        // Inflating against the parent without attaching gives the view layout params of the
        // parent's type, so getLayoutParams is non-null and the width can be overwritten below.
        View view = mLayoutInflater.inflate(layoutResId, parent, false);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = width;
        view.setLayoutParams(layoutParams);
        return new CardHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CardHolder holder, int position) {
        Debug.v();
        CardAsset cardAsset = getCardAssetAtPosition(position);
        Debug.v("cardAsset: %s", cardAsset);

        // The card id is stored as the row's tag.
        holder.itemView.setTag(cardAsset.getId());
        // The lambda captures this bind's cardAsset. Rebinding a recycled row replaces the
        // listener, so a tap never opens the card shown there before.
        holder.itemView.setOnClickListener(view -> {
            Debug.v();
            selectedCard(cardAsset);
        });

        // bind title
        holder.title.setText(cardAsset.getTitle());

        // bind description
        if (holder.description != null) {
            // Stays null, which hides the view, for every card except those in a showcase widget
            // that have a non-null description. The description is parsed as HTML.
            Spanned description = null;
            // when the widget is the showcase type, show the description field if it's not null
            if (mDashboardWidgetAsset != null && "showcase".equalsIgnoreCase(mDashboardWidgetAsset.getWidgetType()) && cardAsset.getDescription() != null) {
                description = Html.fromHtml(cardAsset.getDescription());
            }
            holder.description.setText(description);
            holder.description.setVisibility(description != null ? View.VISIBLE : View.GONE);
        }

        // clear out the ImageView
        Picasso.get().cancelRequest(holder.imageView);
        holder.imageView.setImageDrawable(null);
        // hide/reset any views that should default to not shown
        // or remove any previous state that shouldn't get carried over
        if (holder.continueLabel != null) {
            holder.continueLabel.setVisibility(View.GONE);
        }
        if (holder.progressBar != null) {
            holder.progressBar.setVisibility(View.GONE);
        }
        // The icon tint is reset to the default for this adapter (tertiary text in widgets,
        // primary otherwise). renderMetaData may override it with primary for in-progress items.
        if (holder.icon != null) {
            holder.icon.setImageDrawable(null);
            holder.icon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(mContext, mDashboardWidgetAsset != null ? R.color.text_tertiary : R.color.primary)));
            holder.icon.setVisibility(View.GONE);
            holder.icon.setContentDescription(null);
        }
        if (holder.seriesLines != null) {
            holder.seriesLines.setVisibility(View.GONE);
        }
        if (holder.metaData != null) {
            holder.metaData.setText(null);
            // Alpha is reset because renderMetaData dims finished or unstarted durations to 0.4
            // outside widgets, and that would otherwise carry over to the next card.
            holder.metaData.setAlpha(1);
            holder.metaData.setVisibility(View.GONE);
        }

        // bind imageView and show it
        if (!TextUtils.isEmpty(cardAsset.getFeaturedImageUrl())) {
            String imageUrl = Utils.getImagePathWithUrlAsDefault(mContext, cardAsset.getFeaturedImageUrl());
            Debug.v("imageUrl: %s", imageUrl);
            // Picasso loads asynchronously into the view. The request is cancelled on the next
            // bind of this holder.
            Picasso.get().load(imageUrl).into(holder.imageView);
        }

        // Runs after all the resets, so it only has to switch on what applies to this card.
        renderMetaData(holder, cardAsset);
    }

    /**
     * Branches on the holder's view type, not directly on the card. It casts the card's asset to
     * AttachmentAsset or DeckAsset, so the asset's class must match the asset type that chose the
     * view type.
     */
    private void renderMetaData(@NonNull CardHolder holder, @NonNull CardAsset cardAsset) {
        Debug.v();
        int itemViewType = holder.getItemViewType();
        if (itemViewType == VIEW_TYPE_STANDARD) {
            Debug.v("attachment - audio video item");
            AttachmentAsset attachmentAsset = (AttachmentAsset) cardAsset.getAsset();
            Integer currentTimestamp = attachmentAsset.getAttachmentState().getCurrentTimestamp();
            long durationMillis = attachmentAsset.getDuration();
            Long currentMillis = null;
            Integer progress = null;
            // Progress is the saved position as a percentage of the duration. For example, a 90 s
            // timestamp with a 600000 ms duration gives 90000 * 100 / 600000 = 15. With no saved
            // position, or a duration of zero or less, progress stays null and the progress bar is
            // hidden.
            if (currentTimestamp != null && durationMillis > 0) {
                currentMillis = TimeUnit.SECONDS.toMillis(currentTimestamp);
                progress = (int) Math.round((currentMillis * 100.0) / durationMillis);
            }
            // A progress of 100 or more counts as finished. A timestamp past the duration gives
            // more than 100, which is also not in progress.
            boolean inProgress = (progress != null && progress < 100);

            if (holder.progressBar != null) {
                holder.progressBar.setProgress(progress != null ? progress : 0);
                holder.progressBar.setVisibility(progress != null ? View.VISIBLE : View.GONE);
            }

            String type = attachmentAsset.getContentContentType();
            Debug.v("contentType: %s", type);
            // Content type selects the audio or the video styling. Any other type leaves the icon
            // and metadata hidden, and only the progress bar may show.
            if (MediaHelper.isMediaTypeAudio(type)) {
                Debug.v("audio");
                if (holder.icon != null) {
                    int resId;
                    // In-progress items get a filled icon tinted primary. Widgets use the listen
                    // icons and list rows use the generic play icons.
                    if (inProgress) {
                        resId = mDashboardWidgetAsset != null ? R.drawable.ic_deck_listen_filled : R.drawable.icon_play_filled;
                        holder.icon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.primary)));
                    } else {
                        resId = mDashboardWidgetAsset != null ? R.drawable.ic_deck_listen : R.drawable.icon_play;
                    }
                    holder.icon.setImageDrawable(ContextCompat.getDrawable(mContext, resId));
                    holder.icon.setVisibility(View.VISIBLE);
                    holder.icon.setContentDescription("listen");
                }
                if (holder.metaData != null) {
                    String duration;
                    // In progress shows the time left; otherwise it shows the full length. For
                    // example, 600000 - 90000 = 510000 ms remaining.
                    if (inProgress) {
                        duration = Utils.getAttachmentDurationString(durationMillis - currentMillis);
                    } else {
                        duration = Utils.getAttachmentDurationString(durationMillis);
                    }
                    // Only widgets wrap the time in the x_remaining string, and only while in
                    // progress. Non-widget rows instead dim the text when the item is not in
                    // progress.
                    holder.metaData.setText(mDashboardWidgetAsset != null && inProgress ? mContext.getString(R.string.x_remaining, duration) : duration);
                    if (mDashboardWidgetAsset == null) {
                        holder.metaData.setAlpha(inProgress ? 1 : 0.4f);
                    }
                    holder.metaData.setVisibility(View.VISIBLE);
                }
            } else if (MediaHelper.isMediaTypeVideo(type)) {
                Debug.v("video");
                if (holder.icon != null) {
                    int resId;
                    if (inProgress) {
                        resId = mDashboardWidgetAsset != null ? R.drawable.ic_deck_watch_filled : R.drawable.icon_play_filled;
                        holder.icon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.primary)));
                    } else {
                        resId = mDashboardWidgetAsset != null ? R.drawable.ic_deck_watch : R.drawable.icon_play;
                    }
                    holder.icon.setImageDrawable(ContextCompat.getDrawable(mContext, resId));
                    holder.icon.setVisibility(View.VISIBLE);
                    holder.icon.setContentDescription("play");
                }
                if (holder.metaData != null) {
                    String duration;
                    if (inProgress) {
                        duration = Utils.getAttachmentDurationString(durationMillis - currentMillis);
                    } else {
                        duration = Utils.getAttachmentDurationString(durationMillis);
                    }
                    holder.metaData.setText(mDashboardWidgetAsset != null && inProgress ? mContext.getString(R.string.x_remaining, duration) : duration);
                    if (mDashboardWidgetAsset == null) {
                        holder.metaData.setAlpha(inProgress ? 1 : 0.4f);
                    }
                    holder.metaData.setVisibility(View.VISIBLE);
                }
            }
        } else if (itemViewType == VIEW_TYPE_SERIES_ARTICLES) {
            Debug.v("topics and decks - groups");
            DeckAsset deckAsset = (DeckAsset) cardAsset.getAsset();
            Debug.v("deckAsset: %s", deckAsset);
            int count = cardAsset.getDeckCardCount();
            // A deck counts as in progress when at least one episode has been started and fewer
            // have been completed than the deck's card count. For example, started 2 and completed
            // 3 of 5 is in progress; completed 5 of 5 is not.
            boolean inProgress = (cardAsset.getStartedEpisodes() > 0 && cardAsset.getCompletedEpisodes() < count);
            if (holder.continueLabel != null && inProgress) {
                holder.continueLabel.setVisibility(View.VISIBLE);
            }
            if (holder.seriesLines != null) {
                holder.seriesLines.setVisibility(View.VISIBLE);
            }
            if (holder.metaData != null) {
                String type = deckAsset.getDeckType();
                int resId;
                switch (type) {
                    case "Articles":
                        // A count of exactly 1 picks the singular label; every other count,
                        // including 0, picks the plural.
                        resId = count == 1 ? R.string.deck_type_article : R.string.deck_type_articles;
                        break;
                    case "Episodes":
                        resId = count == 1 ? R.string.deck_type_episode : R.string.deck_type_episodes;
                        break;
                    default:
                        resId = count == 1 ? R.string.deck_type_item : R.string.deck_type_items;
                        break;
                }
                String displayName = mContext.getString(resId, count);
                // The count is formatted twice, once into the widget or non-widget number string
                // and once into the type label. The two are joined with a space and parsed as HTML
                // so that markup in the resource renders.
                String deckNumberXResId = mContext.getString(mDashboardWidgetAsset != null ? R.string.deck_number_x_regular : R.string.deck_number_x_bold, count);
                holder.metaData.setText(Html.fromHtml(deckNumberXResId + " " + displayName));
                holder.metaData.setVisibility(View.VISIBLE);
            }
            if (holder.icon != null) {
                holder.icon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_deck_series));
                // Only in-progress decks are tinted primary; otherwise the tint set during the
                // reset in onBindViewHolder stays.
                if (inProgress) {
                    holder.icon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.primary)));
                }
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setContentDescription("deck");
            }
        } else if (itemViewType == VIEW_TYPE_TOPIC) {
            // Topic rows get no metadata, so every optional view stays as it was reset.
            Debug.v("topic item - topic asset");
        }
    }

    private void selectedCard(@NonNull CardAsset cardAsset) {
        Debug.v();
        // when the Selected Card is an audio video attachment card, create a playlist from all the audio video attachment cards in the deck,
        // all other card types use openCardAsset
        if (cardAsset.getAsset() instanceof AttachmentAsset && MediaHelper.isAttachmentMediaTypeAudioVideo(((AttachmentAsset) cardAsset.getAsset()).getContentContentType())) {
            AttachmentAsset attachmentAsset = (AttachmentAsset) cardAsset.getAsset();
            // The card id and the card resource type are put into the map returned by
            // getSourceProperties before playback starts.
            HashMap<String, String> sourceProperties = attachmentAsset.getSourceProperties();
            sourceProperties.put(mContext.getString(R.string.property_av_resource_id), String.valueOf(cardAsset.getId()));
            sourceProperties.put(mContext.getString(R.string.property_av_resource_type), mContext.getString(R.string.value_card));
            ArrayList<AttachmentAsset> attachmentAssets = new ArrayList<>();
            // The playlist holds every audio/video attachment in the deck, in card order and
            // including the tapped one. The tapped attachment is also passed on its own as a
            // separate argument.
            for (CardAsset item : mDeckAsset.getCards()) {
                if (item.getAsset() instanceof AttachmentAsset && MediaHelper.isAttachmentMediaTypeAudioVideo(((AttachmentAsset) item.getAsset()).getContentContentType())) {
                    attachmentAssets.add((AttachmentAsset) item.getAsset());
                }
            }
            Debug.v("Playlist Size: %d", attachmentAssets.size());
            MediaHelper.startMediaAttachments(mContext, attachmentAsset, attachmentAssets);
        } else {
            Utils.openCardAsset(mContext, cardAsset);
        }
        // analytics
        HashMap<String, String> properties = new HashMap<>();
        // Each group of properties is added only when its source object is present; the card
        // fields below are always added.
        if (mNavigationItemAsset != null) {
            properties.put(mContext.getString(R.string.property_dashboard_id), String.valueOf(mNavigationItemAsset.getId()));
            properties.put(mContext.getString(R.string.property_dashboard_title), mNavigationItemAsset.getName());
        }
        if (mDashboardWidgetAsset != null) {
            properties.put(mContext.getString(R.string.property_widget_id), String.valueOf(mDashboardWidgetAsset.getId()));
            properties.put(mContext.getString(R.string.property_widget_type), mDashboardWidgetAsset.getWidgetType());
            properties.put(mContext.getString(R.string.property_widget_title), mDashboardWidgetAsset.getName());
        }
        if (mDeckAsset != null) {
            properties.put(mContext.getString(R.string.property_deck_id), String.valueOf(mDeckAsset.getId()));
            properties.put(mContext.getString(R.string.property_deck_title), mDeckAsset.getTitle());
            properties.put(mContext.getString(R.string.property_deck_type), mDeckAsset.getDeckType());
        }
        properties.put(mContext.getString(R.string.property_card_id), String.valueOf(cardAsset.getId()));
        properties.put(mContext.getString(R.string.property_card_title), cardAsset.getTitle());
        properties.put(mContext.getString(R.string.property_card_asset_id), String.valueOf(cardAsset.getAssetId()));
        properties.put(mContext.getString(R.string.property_card_asset_type), cardAsset.getAssetType());
        // Tracked after the card has been opened or playback started, for both paths.
        Analytics.getInstance().trackEvent(R.string.event_viewed_card, properties);
    }

    /**
     * No bounds or null check. Callers only pass positions within getItemCount, which is zero when
     * the deck is null.
     */
    private CardAsset getCardAssetAtPosition(int position) {
        return mDeckAsset.getCards().get(position);
    }

    /**
     * Views are looked up once per inflated row. The nullable fields are absent from some of the
     * layouts, so findViewById returns null for them and the bind code checks before use. Title
     * and image are expected in every layout.
     */
    static class CardHolder extends RecyclerView.ViewHolder {
        @NonNull
        private TextView title;
        @Nullable
        private TextView description;
        @Nullable
        private View seriesLines;
        @NonNull
        private ImageView imageView;
        @Nullable
        private TextView continueLabel;
        @Nullable
        private ProgressBar progressBar;
        @Nullable
        private ImageView icon;
        @Nullable
        private TextView metaData;

        CardHolder(@NonNull View itemView) {
            super(itemView);
            Debug.v();
            title = itemView.findViewById(R.id.title);
            description = itemView.findViewById(R.id.description);
            seriesLines = itemView.findViewById(R.id.series_lines);
            imageView = itemView.findViewById(R.id.image);
            continueLabel = itemView.findViewById(R.id.continue_label);
            progressBar = itemView.findViewById(R.id.progress_bar);
            icon = itemView.findViewById(R.id.icon);
            metaData = itemView.findViewById(R.id.meta_data);
        }
    }
}
