/*
 * Shows a root topic and its sub-topics as one flat list of rows: the root row, then one header
 * row per sub-topic, with a content row right after each header whose sub-topic is expanded. The
 * row count, view type and bound topic for a position all come from the same walk over the
 * sub-topic list and its expanded flags, so the three stay in step. Tapping a header flips its
 * flag and notifies only the affected rows. A content row loads its sub-topic's children on a
 * background thread and draws them as links; tapping a link opens that child on its own topic
 * screen through FragmentFactory.
 */
package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.util.CollectionUtils;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.ui.AssetAssociationFlexboxLayout;
import com.qualadex.android.ui.ContentSmartView;
import com.qualadex.android.ui.ContentWebView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Populates {@link TopicAsset} sub-topics, and allows them to be expanded and nested.
 */
public class TopicAdapter extends BaseRecyclerViewAdapter {

    /**
     * View-type codes for the three row kinds; the walks in getItemViewType and getTopicAsset
     * decide which one a position gets.
     */
    private static final int TYPE_TOPIC_ROOT = 1;
    private static final int TYPE_TOPIC_HEADER = 2;
    private static final int TYPE_TOPIC_CONTENT = 3;

    /**
     * Kept so the static helpers and the background loader can be given a context for inflating
     * views and loading drawables and colors.
     */
    private Context mContext;
    /**
     * Receives the root row's bookmark and note views each time the root binds, and each sub-topic
     * that gets expanded.
     */
    private UiUpdate mUiUpdate;
    /**
     * Root of the list; null until updateData is called, and while null the adapter reports zero
     * rows.
     */
    private TopicAsset mTopicAsset;
    /**
     * Built once in the constructor from the given context and reused for every view holder.
     */
    private LayoutInflater mLayoutInflater;
    /**
     * Its destination decides whether the root title is shown and how it is padded; its extra int
     * is the level count handed to links.
     */
    private NavigationItemAsset mNavigationItemAsset;

    public interface UiUpdate {

        /**
         * Called with the tag "create_bookmark" or "create_note" and the matching view, which has
         * just been set to GONE.
         */
        void onViewReady(@NonNull String tag, @Nullable View view);

        /**
         * Called only after a header is switched from collapsed to expanded, once its content row
         * has been inserted.
         */
        void onSubtopicExpand(@NonNull TopicAsset topicAsset);
    }

    public TopicAdapter(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset, @NonNull UiUpdate uiUpdate) {
        Debug.v();
        mContext = context;
        mUiUpdate = uiUpdate;
        mNavigationItemAsset = navigationItemAsset;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        if (mTopicAsset == null) {
            return 0;
        }

        int count = 1;

        for (TopicAsset topicAsset : mTopicAsset.getSubTopics()) {
            count += topicAsset.isExpanded() ? 2 : 1;
        }

        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int iterator = 0;

        if (position == iterator) {
            return TYPE_TOPIC_ROOT;
        } else {
            for (TopicAsset topicAsset : mTopicAsset.getSubTopics()) {
                if (++iterator == position) {
                    return TYPE_TOPIC_HEADER;
                } else if (topicAsset.isExpanded()) {
                    if (++iterator == position) {
                        return TYPE_TOPIC_CONTENT;
                    }
                }
            }
        }

        return 0;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view type picks which layout is inflated and which holder class wraps it.
        Debug.v("viewType: %d", viewType);

        RecyclerView.ViewHolder viewHolder = null;

        switch (viewType) {
            case TYPE_TOPIC_ROOT:
                viewHolder = new TopicRootLayout(mLayoutInflater.inflate(R.layout.view_topic_root, parent, false));
                break;
            case TYPE_TOPIC_HEADER:
                viewHolder = new TopicHeaderLayout(mLayoutInflater.inflate(R.layout.view_topic_header, parent, false));
                break;
            case TYPE_TOPIC_CONTENT:
                viewHolder = new TopicContentLayout(mLayoutInflater.inflate(R.layout.view_topic_content, parent, false));
                break;
        }

        // Each new holder is recorded as a weak reference in the list inherited from the base
        // adapter, so the list does not keep recycled holders alive.
        mWeakReferenceViewHolders.add(new WeakReference<>(viewHolder));

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        Debug.v("position: %d", position);

        // Dispatches on the holder's own view type; getTopicAsset repeats the position walk, so a
        // header row and the content row below it both receive the same sub-topic.
        switch (viewHolder.getItemViewType()) {
            case TYPE_TOPIC_ROOT:
                bindTopicRootLayout((TopicRootLayout) viewHolder, getTopicAsset(position));
                break;
            case TYPE_TOPIC_HEADER:
                bindTopicHeaderLayout((TopicHeaderLayout) viewHolder, getTopicAsset(position));
                break;
            case TYPE_TOPIC_CONTENT:
                bindTopicContentLayout((TopicContentLayout) viewHolder, getTopicAsset(position));
                break;
        }
    }

    public void updateData(@Nullable TopicAsset topicAsset) {
        // Replaces the whole tree and redraws every row; passing null empties the list.
        Debug.v();

        mTopicAsset = topicAsset;

        Debug.v(topicAsset == null ? "null" : topicAsset.getSubTopics().size());

        notifyDataSetChanged();
    }

    private void bindTopicRootLayout(@NonNull TopicRootLayout layout, @Nullable TopicAsset topicAsset) {
        // Fills the root row: an optional bold title, optional content, the associations bar, and
        // bookmark and note views that start hidden and go to the listener.
        Debug.v();

        if (topicAsset != null) {
            final String title = topicAsset.getTitle();
            final String topicType = topicAsset.getTopicType();

            if (TextUtils.isEmpty(title) || (("Standard".equals(topicType) || ("Reference".equals(topicType) && topicAsset.getParentId() != 0))
                    && !NavigationDestination.isLearningModule(mNavigationItemAsset.getNavigationDestination()))) {
                // hidden for "Standard" topics and non-root "Reference" topics, except in learning modules
                layout.titleSmartView.setVisibility(View.GONE);
            } else {
                // In the shown branch the title is bold, uses the raw title as content and uses
                // the title's HTML-stripped text as its accessibility description.
                layout.titleSmartView.setVisibility(View.VISIBLE);
                layout.titleSmartView.setTextTypeFace(Typeface.BOLD);
                layout.titleSmartView.setContent(topicAsset, title, "title");
                layout.titleSmartView.setContentDescription(String.valueOf(Html.fromHtml(title)));

                // Reference topics get the tinted title background on top of the bold title.
                if ("Reference".equals(topicType)) {
                    layout.titleSmartView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.primary_10_transparent));
                }

                // In learning modules the top padding of the title is set to zero while the other
                // three sides keep their padding.
                if (NavigationDestination.isLearningModule(mNavigationItemAsset.getNavigationDestination())) {
                    layout.titleSmartView.setPadding(layout.titleSmartView.getPaddingLeft(), 0, layout.titleSmartView.getPaddingRight(), layout.titleSmartView.getPaddingBottom());
                }
            }

            final String content = topicAsset.getContent();

            // Empty or null content hides the content view completely.
            if (TextUtils.isEmpty(content)) {
                layout.contentSmartView.setVisibility(View.GONE);
            } else {
                layout.contentSmartView.setVisibility(View.VISIBLE);
                layout.contentSmartView.setContent(topicAsset, content, "content");
                layout.contentSmartView.setContentDescription(String.valueOf(Html.fromHtml(content)));
            }

            // bookmark and note views start hidden
            layout.imageBookmark.setVisibility(View.GONE);
            layout.imageNote.setVisibility(View.GONE);

            // hand bookmark and note views to the listener
            mUiUpdate.onViewReady("create_bookmark", layout.imageBookmark);
            mUiUpdate.onViewReady("create_note", layout.imageNote);

            // The associations bar is filled on every bind, whether or not the title and content
            // are shown.
            layout.associationsHolderView.setAssociations(topicAsset.getAssetAssociables(), "content", topicAsset.getId(), null);
        }
    }

    private void bindTopicHeaderLayout(@NonNull TopicHeaderLayout layout, @Nullable TopicAsset topicAsset) {
        // Fills a header row; its look depends on the expanded flag, so expandOrCollapseView asks
        // for this row to be bound again after it flips the flag.
        Debug.v();

        if (topicAsset != null) {
            final String title = topicAsset.getTitle();

            if (TextUtils.isEmpty(title)) {
                layout.titleSmartView.setVisibility(View.GONE);
            } else {
                layout.titleSmartView.setVisibility(View.VISIBLE);
                // An expanded header's title is bold and a collapsed one is normal weight.
                layout.titleSmartView.setTextTypeFace(topicAsset.isExpanded() ? Typeface.BOLD : Typeface.NORMAL);
                layout.titleSmartView.setContent(topicAsset, title, "title");
                layout.titleSmartView.setContentDescription(String.valueOf(Html.fromHtml(title)));
            }

            // The divider shows only while the header is collapsed.
            layout.divider.setVisibility(topicAsset.isExpanded() ? View.GONE : View.VISIBLE);

            layout.graphic.setImageDrawable(getTopicHeaderExpandCollapseDrawable(mContext, topicAsset));

            // The same listener goes on the whole row and, when present, on the rendered web view
            // of the title, so a click on either toggles this sub-topic.
            final View.OnClickListener onClickListener = v -> expandOrCollapseView(layout, topicAsset);

            layout.itemView.setOnClickListener(onClickListener);

            final View renderedView = layout.titleSmartView.getRenderedView();

            if (renderedView instanceof ContentWebView) {
                // register click listener one-time for child ContentWebView
                renderedView.setOnClickListener(onClickListener);
            }

            // Headers of sub-topics that have a non-empty sub-topic path get the highlight color;
            // the rest stay transparent.
            final List<Integer> topicSubPath = TopicAsset.getPathAsList(topicAsset.getSubTopicPath());

            layout.itemView.setBackgroundColor(topicSubPath.size() == 0 ? Color.TRANSPARENT : getHighlightColor());
        }
    }

    private void bindTopicContentLayout(@NonNull TopicContentLayout layout, @Nullable TopicAsset topicAsset) {
        // Fills a content row with the sub-topic's content, then with links to that sub-topic's
        // children, loading them first if needed.
        Debug.v();

        if (topicAsset != null) {
            final String content = topicAsset.getContent();

            if (TextUtils.isEmpty(content)) {
                layout.contentSmartView.setVisibility(View.GONE);
            } else {
                layout.contentSmartView.setVisibility(View.VISIBLE);
                layout.contentSmartView.setContent(topicAsset, content, "content");
                layout.contentSmartView.setContentDescription(String.valueOf(Html.fromHtml(content)));
            }

            // A recycled holder may still show links from its last bind, so the container is
            // emptied and hidden before links are drawn again.
            layout.linksContainer.removeAllViews();
            layout.linksContainer.setVisibility(View.GONE);

            // The level count comes from the navigation item and is passed on to every link this
            // row opens.
            final int numberOfLevels = mNavigationItemAsset.getExtraInt();

            // A non-null sub-topic list means the children were loaded already, either by an
            // earlier loader or before this bind.
            if (topicAsset.getSubTopics() != null) {
                // sub-topic and children previously loaded
                layout.itemView.setTag(null);
                renderLinks(mContext, layout, topicAsset, numberOfLevels);
            } else {
                // attempt to load child sub-topics, and their children
                final LinkRequest linkRequest = new LinkRequest(mContext, topicAsset, layout, numberOfLevels);

                // The request object itself is the tag; the loader compares by reference, so only
                // the latest request started for this holder draws into it.
                layout.itemView.setTag(linkRequest);

                new LinksLoader(linkRequest).start();
            }

            layout.associationsHolderView.setAssociations(topicAsset.getAssetAssociables(), "content", topicAsset.getId(), null);
        }
    }

    private void expandOrCollapseView(@NonNull TopicHeaderLayout layout, @Nullable TopicAsset topicAsset) {
        // Uses the header's adapter position, and flips the flag before notifying so getItemCount
        // and getItemViewType already give the new layout.
        if (topicAsset != null) {
            final int position = layout.getAdapterPosition();
            final boolean expanded = topicAsset.isExpanded();

            Debug.v("position: %d, expanded: %b", position, expanded);

            topicAsset.setExpanded(!expanded);

            // update collapse or expand graphic
            notifyItemChanged(position);

            // Example: header at 3 collapsing removes the content row at 4; expanding inserts it
            // at 4 and each later row moves down by one.
            if (expanded) {
                // remove content from position below header
                notifyItemRangeRemoved(position + 1, 1);
            } else {
                // insert content at position below header
                notifyItemRangeInserted(position + 1, 1);

                // notify listener of the expanded sub-topic
                mUiUpdate.onSubtopicExpand(topicAsset);
            }
        }
    }

    private static Drawable getTopicHeaderExpandCollapseDrawable(@NonNull Context context, @NonNull TopicAsset topicAsset) {
        // An expanded header shows the collapse graphic and a collapsed one shows the expand
        // graphic; Case Study topics use their own pair.
        final int drawableCollapse;
        final int drawableExpand;

        if ("Case Study".equals(topicAsset.getTopicType())) {
            drawableCollapse = R.drawable.topics_case_study_graphic_collapse;
            drawableExpand = R.drawable.topics_case_study_graphic_expand;
        } else {
            drawableCollapse = R.drawable.topics_graphic_collapse;
            drawableExpand = R.drawable.topics_graphic_expand;
        }

        return ContextCompat.getDrawable(context, topicAsset.isExpanded() ? drawableCollapse : drawableExpand);
    }

    private static Drawable getTopicLinkDrawable(@NonNull Context context, @NonNull TopicAsset topicAsset) {
        // Case Study links get their own open graphic; all other topic types share one.
        return ContextCompat.getDrawable(context, "Case Study".equals(topicAsset.getTopicType()) ? R.drawable.topics_case_study_graphic_open : R.drawable.topics_graphic_open);
    }

    private static int getTopicLinkTypeface(@NonNull TopicAsset topicAsset) {
        // Case Study link titles are normal weight and all other types are bold.
        return "Case Study".equals(topicAsset.getTopicType()) ? Typeface.NORMAL : Typeface.BOLD;
    }

    @Nullable
    private TopicAsset getTopicAsset(int requestPosition) {
        int iterator = 0;

        if (requestPosition == iterator) {
            // return root topic
            return mTopicAsset;
        } else {
            for (TopicAsset topicAsset : mTopicAsset.getSubTopics()) {
                if (++iterator == requestPosition) {
                    // return header topic
                    return topicAsset;
                } else if (topicAsset.isExpanded()) {
                    if (++iterator == requestPosition) {
                        // return content topic
                        return topicAsset;
                    }
                }
            }
        }

        return null;
    }

    @ColorInt
    private static int getHighlightColor() {
        return Color.parseColor("#FEF7D2");
    }

    /**
     * Loads a content row's children off the main thread, then posts the drawing of the links back
     * through the handler.
     */
    private static class LinksLoader extends Thread {

        LinkRequest linkRequest;
        Handler handler;

        LinksLoader(@NonNull LinkRequest linkRequest) {
            this.linkRequest = linkRequest;
            // Created in the constructor, which runs during binding, so the handler is tied to the
            // binding thread's looper and posted drawing runs there.
            handler = new Handler();
        }

        @Override
        public void run() {
            Debug.v();

            TopicAsset parentTopic = linkRequest.topicAsset;

            // Loads the parent's children from AssetHelper; children that have no content of their
            // own get their children loaded as well, two levels in all.
            final ArrayList<TopicAsset> subTopics = AssetHelper.loadTopicAssetSubtopics(linkRequest.context, parentTopic.getId());

            for (TopicAsset subTopic : subTopics) {
                // load the children of sub-topics that have no content
                if (TextUtils.isEmpty(subTopic.getContent())) {
                    subTopic.setSubTopics(AssetHelper.loadTopicAssetSubtopics(linkRequest.context, subTopic.getId()));
                }
            }

            // Stored on the parent even if the holder has since been re-bound, so the next bind of
            // this topic takes the already-loaded branch.
            parentTopic.setSubTopics(subTopics);

            // Checked once here to skip posting for a stale request and again inside the posted
            // task, because the holder can be re-bound between the post and its run.
            if (linkRequest == linkRequest.topicContentLayout.itemView.getTag()) {
                // view holder has not been re-bound since link request was started

                handler.post(() -> {
                    if (linkRequest == linkRequest.topicContentLayout.itemView.getTag()) {
                        renderLinks(linkRequest.context, linkRequest.topicContentLayout, linkRequest.topicAsset, linkRequest.numberOfLevels);
                    }
                });
            }
        }
    }

    /**
     * Carries everything renderLinks needs after loading ends; it also serves as the content row's
     * tag.
     */
    private static class LinkRequest {

        Context context;
        TopicAsset topicAsset;
        TopicContentLayout topicContentLayout;
        int numberOfLevels;

        LinkRequest(@NonNull Context context, @NonNull TopicAsset topicAsset, @NonNull TopicContentLayout topicContentLayout, int numberOfLevels) {
            this.context = context;
            this.topicAsset = topicAsset;
            this.topicContentLayout = topicContentLayout;
            this.numberOfLevels = numberOfLevels;
        }

        @Override
        public boolean equals(Object otherObject) {
            if (this == otherObject) {
                return true;
            }

            if (otherObject == null || getClass() != otherObject.getClass()) {
                return false;
            }

            final LinkRequest linkRequest = (LinkRequest) otherObject;

            return Objects.equals(topicAsset.getId(), linkRequest.topicAsset.getId());
        }

        @Override
        public int hashCode() {
            return Objects.hash(topicAsset.getId());
        }
    }

    private static void renderLinks(@Nullable Context context, @Nullable TopicContentLayout topicContentLayout, @Nullable TopicAsset topicAsset, int numberOfLevels) {
        // Returns early without touching the container if any input is null or the topic has no
        // children, so the container stays as the bind left it.
        Debug.v();

        if ((context == null) || (topicContentLayout == null) || (topicAsset == null) || CollectionUtils.isEmpty(topicAsset.getSubTopics())) {
            return;
        }

        final LayoutInflater layoutInflater = LayoutInflater.from(context);

        topicContentLayout.linksContainer.removeAllViews();
        topicContentLayout.linksContainer.setVisibility(View.VISIBLE);

        // Child ids found in the parent's sub-topic path get their link card highlighted.
        final List<Integer> topicSubPath = TopicAsset.getPathAsList(topicAsset.getSubTopicPath());

        // inflate and configure sub-topic link views
        for (TopicAsset childTopic : topicAsset.getSubTopics()) {
            final View subTopicLinkLayout = layoutInflater.inflate(R.layout.view_topic_link, topicContentLayout.linksContainer, false);

            // configure title
            final ContentSmartView linkTitleSmartView = subTopicLinkLayout.findViewById(R.id.link_title);
            final String title = childTopic.getTitle();

            if (TextUtils.isEmpty(title)) {
                linkTitleSmartView.setVisibility(View.GONE);
            } else {
                linkTitleSmartView.setVisibility(View.VISIBLE);
                linkTitleSmartView.setTextTypeFace(getTopicLinkTypeface(childTopic));
                linkTitleSmartView.setContent(childTopic, title, "title");
                linkTitleSmartView.setContentDescription(String.valueOf(Html.fromHtml(title)));
                // The title view is not clickable, so a click on it goes to the link's listener.
                linkTitleSmartView.setClickable(false);
            }

            // highlight specified sub-topics
            final CardView linkCardView = subTopicLinkLayout.findViewById(R.id.topic_link_card);

            linkCardView.setBackgroundColor(topicSubPath.contains(childTopic.getId()) ? getHighlightColor() : ContextCompat.getColor(context, R.color.white));

            // Only checked for children without content, whose own children the loader fetched; if
            // there are none, there is nothing to open, so the card is flattened, the graphic
            // hidden and no listener set.
            if (TextUtils.isEmpty(childTopic.getContent()) && childTopic.getSubTopics().isEmpty()) {
                // flatten the card and hide the graphic for childless topics without content
                linkCardView.setElevation(0);
                subTopicLinkLayout.findViewById(R.id.graphic).setVisibility(View.GONE);
            } else {
                // The opened topic gets the parent's category id and this row's level count.
                final View.OnClickListener onClickListener = v -> openTopic(context, childTopic, topicAsset.getCategoryId(), numberOfLevels);

                final View renderedView = linkTitleSmartView.getRenderedView();

                if (renderedView instanceof ContentWebView) {
                    // register click listener one-time for optional ContentWebView child
                    renderedView.setOnClickListener(onClickListener);
                }

                final ImageView imageView = subTopicLinkLayout.findViewById(R.id.graphic);

                // set expansion link graphic
                imageView.setImageDrawable(getTopicLinkDrawable(context, childTopic));

                // register click listeners for top-level container view
                subTopicLinkLayout.setOnClickListener(onClickListener);
            }

            // add sub-topic link layout
            topicContentLayout.linksContainer.addView(subTopicLinkLayout);
        }
    }

    public static void openTopic(@NonNull Context context, @NonNull TopicAsset topicAsset, int categoryId, int numberOfLevels) {
        // Builds a navigation item for the "topic" destination and hands it to FragmentFactory;
        // the context must be an Activity, as it is cast to one.
        Debug.v("topic: %s", topicAsset);

        final boolean caseStudy = "Case Study".equals(topicAsset.getTopicType());
        final NavigationItemAsset navigationItemAsset = new NavigationItemAsset();

        navigationItemAsset.setNavigationDestination("topic");
        navigationItemAsset.setResourceId(topicAsset.getId());

        if (!caseStudy) {
            // only attach "numberOfLevels" to non-Case Study topics
            navigationItemAsset.setExtraInt(numberOfLevels + 1);
        }

        // The category id always travels as a one-element array.
        navigationItemAsset.setExtraInts(new int[]{categoryId});

        // Other topics go by resource id alone.
        if ((topicAsset.getSubTopicPath() != null) || caseStudy) {
            // pass the topic itself for Case Study topics or topics with a sub-topic path
            navigationItemAsset.setExtraParcelable(topicAsset);
        }

        FragmentFactory.setFragment((Activity) context, navigationItemAsset);
    }

    /**
     * Looks up the root row's views once by id when the holder is created, so binding does not
     * repeat the lookups.
     */
    private class TopicRootLayout extends RecyclerView.ViewHolder {

        ContentSmartView titleSmartView;
        ContentSmartView contentSmartView;
        View imageNote;
        View imageBookmark;
        AssetAssociationFlexboxLayout associationsHolderView;

        TopicRootLayout(View view) {
            super(view);

            titleSmartView = view.findViewById(R.id.title);
            contentSmartView = view.findViewById(R.id.content);
            imageNote = view.findViewById(R.id.image_note);
            imageBookmark = view.findViewById(R.id.image_bookmark);
            associationsHolderView = view.findViewById(R.id.associations_holder);
        }
    }

    private class TopicHeaderLayout extends RecyclerView.ViewHolder {

        ContentSmartView titleSmartView;
        ImageView graphic;
        View divider;

        TopicHeaderLayout(View view) {
            super(view);

            titleSmartView = view.findViewById(R.id.title);
            // Makes the title view not take clicks itself, so the listener set on the row and on
            // its web view handles them.
            titleSmartView.setClickable(false);
            graphic = view.findViewById(R.id.graphic);
            divider = view.findViewById(R.id.divider);
        }
    }

    /**
     * Holds a content row's text view, the container that renderLinks fills with link views, and
     * its associations bar.
     */
    private class TopicContentLayout extends RecyclerView.ViewHolder {

        ContentSmartView contentSmartView;
        ViewGroup linksContainer;
        AssetAssociationFlexboxLayout associationsHolderView;

        TopicContentLayout(View view) {
            super(view);

            contentSmartView = view.findViewById(R.id.content);
            linksContainer = view.findViewById(R.id.links_container);
            associationsHolderView = view.findViewById(R.id.associations_holder);
        }
    }
}
