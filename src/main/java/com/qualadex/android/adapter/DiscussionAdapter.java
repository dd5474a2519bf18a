/*
 * Turns a list of top-level discussion assets, each with nested replies, into RecyclerView rows
 * shown below the flashcard rows handled by FlashcardBackAdapter. Row order is header, question
 * and answers (unless the question is collapsed), one type-2 row, then the discussions.
 * getItemCount, getItemViewType and getDiscussionItem must agree on this layout, and all three
 * depend on mQuestionCollapsed and on each discussion's isExpanded flag. Tapping a top-level
 * discussion that has replies flips isExpanded and notifies only the affected row range. The
 * more-options menu builds a support email to report a comment. The reply button opens a reply
 * screen.
 */
package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.App;
import com.qualadex.android.model.DiscussionAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class DiscussionAdapter extends FlashcardBackAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private NavigationItemAsset mNavigationItemAsset;
    /**
     * Holds only top-level discussions; replies live in each asset's replies list and become rows
     * only while that asset's isExpanded is true.
     */
    private ArrayList<DiscussionAsset> mAssets = new ArrayList<>();

    public DiscussionAdapter(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        super(context, null);

        Debug.v();

        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mNavigationItemAsset = navigationItemAsset;
        // Built once here and reused for both the report and the view-replies analytics events.
        mAnalyticsProperties = getEventProperties();
    }

    @Override
    boolean hasExplanationView() {
        return false;
    }

    @Override
    boolean hasQuestionStatusView() {
        return false;
    }

    @Override
    boolean hasFooterView() {
        return false;
    }

    @Override
    int getAnswersItemOffset() {
        // Answers start at row 2, after the header and the question, or at row 1 when the question
        // is collapsed.
        return 1 + (mQuestionCollapsed ? 0 : 1);
    }

    @Override
    int getCollapsibleItemCount() {
        return super.getCollapsibleItemCount() + getAnswersItemCount();
    }

    @Override
    public int getItemCount() {
        int count = 0;

        for (DiscussionAsset asset : mAssets) {
            // An expanded discussion adds its replies as rows, so one expanded discussion with 2
            // replies plus one collapsed discussion gives 4 rows.
            count += (asset.isExpanded ? 1 + asset.replies.size() : 1);
        }

        return count + getNonDiscussionItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 answers and the question shown, row 0 is type 0, row 1 is type 3, rows 2 to 4 are
        // type 4, row 5 is type 2 and rows 6 onward are type 6; with the question collapsed, row 1
        // is type 2 and rows 2 onward are type 6.
        switch (position) {
            case 0:
                return 0;
            case 1:
                return (mQuestionCollapsed ? 2 : 3);
            default:
                if (mQuestionCollapsed) {
                    // We must be looking at one of the discussions
                    return 6;
                }

                // For 3 answers this is 4, so row 5 is the type-2 row and discussions start at row
                // 6, matching getNonDiscussionItemCount.
                int lastAnswerPosition = getAnswersItemCount() + 1;

                if (position <= lastAnswerPosition) {
                    return 4;
                } else if (position == lastAnswerPosition + 1) {
                    return 2;
                }

                return 6;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 0:
                bindHeaderItem((HeaderHolder) holder);
                break;
            case 6:
                // The offset is the number of rows ahead of the first discussion, so the
                // discussion index starts at 0.
                bindDiscussionItem((DiscussionViewHolder) holder,
                        position, getNonDiscussionItemCount());
                break;
            default:
                super.onBindViewHolder(holder, position);
                break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The base class's holder is kept for types 2, 3 and 4; types 0 and 6 replace it with this
        // adapter's own holders.
        RecyclerView.ViewHolder holder =  super.onCreateViewHolder(parent, viewType);

        switch (viewType) {
            case 0:
                holder = new HeaderHolder(mLayoutInflater.inflate(R.layout.flashcard_header,
                        parent, false));
                // Fall through
            case 4: // Fall through
            case 3: // Fall through
            case 2:
                // Because cases 0, 4 and 3 fall through, the header and the types 2 to 4 all get
                // the small elevation; discussion rows get none.
                holder.itemView.setElevation(mContext.getResources()
                        .getDimension(R.dimen.elevation_small));
                break;
            case 6:
                // Inflate the discussion item view
                holder = new DiscussionViewHolder(mLayoutInflater.inflate(R.layout.discussion_item,
                        parent, false));
                break;
        }

        return holder;
    }

    public void updateData(@NonNull ArrayList<DiscussionAsset> assets) {
        Debug.v();

        // Keeps the caller's list object, so later changes the caller makes to that list show up
        // on the next bind or count.
        mAssets = assets;

        // A full refresh is needed because the row count and every discussion position can change.
        notifyDataSetChanged();
    }

    /**
     * Must match the non-discussion rows laid out by getItemViewType, or discussion rows will be
     * looked up at the wrong index.
     */
    private int getNonDiscussionItemCount() {
        // Header and footer, plus question and answers when not collapsed
        return 2 + (mQuestionCollapsed ? 0 : 1 + getAnswersItemCount());
    }

    private HashMap<String, String> getEventProperties() {
        HashMap<String, String> properties = new HashMap<>();

        properties.put(mContext.getString(R.string.property_flashcard_id),
                String.valueOf(mFlashcardAsset.getId()));

        properties.put(mContext.getString(R.string.property_category_id),
                String.valueOf(mFlashcardAsset.getCategoryId()));

        return properties;
    }

    private DiscussionAsset getDiscussionItem(int position, int offset) {
        int discussionPosition = position - offset;

        int currentPosition = 0;

        // Walks discussions and their expanded replies in display order; with A expanded (2
        // replies) then B, index 0 is A, 1 and 2 are A's replies, and 3 is B, so index 2 gives end
        // 3 > 2 and returns replies.get(1).
        for (DiscussionAsset asset : mAssets) {
            if (currentPosition == discussionPosition) {
                return asset;
            }

            currentPosition++;

            if (asset.isExpanded) {
                int end = currentPosition + asset.replies.size();

                if (end > discussionPosition) {
                    return asset.replies.get(discussionPosition - currentPosition);
                }

                currentPosition = end;
            }
        }

        // Reached when the index is past the last discussion or reply; bindDiscussionItem then
        // leaves the row unbound.
        return null;
    }

    private void showMoreOptionsMenu(@NonNull View view, @NonNull DiscussionAsset discussion) {
        PopupMenu popupMenu = new PopupMenu(mContext, view);
        popupMenu.getMenuInflater().inflate(R.menu.menu_discussions_more_options,
                popupMenu.getMenu());

        popupMenu.setOnMenuItemClickListener(item -> {
            // Only the report item is handled; returning false for other items lets the menu's
            // default handling run.
            if (item.getItemId() == R.id.report) {

                String reportMessageIntroduction =
                        AssetHelper.loadProductVar(mContext,
                                mContext.getString(R.string.comment_reported_message),
                                mContext.getString(R.string.report_comment));

                // The body is HTML: introduction, the quoted comment, a request for more details,
                // then app and device info.
                String emailBody = String.format(Locale.getDefault(),
                        "<p>%s</p><p>\"%s\"</p><p>%s</p><br><br>%s",
                        reportMessageIntroduction,
                        discussion.getMessage(),
                        mContext.getString(R.string.include_additional_info),
                        Utils.getAppAndDeviceInfo(mContext));

                // The cast requires the adapter to have been built with an Activity as its
                // context.
                new Utils.SupportEmailIntentBuilder((Activity) mContext)
                        .setSubject(mContext.getString(R.string.comment_reported,
                                App.getInstance(mContext).getProductName(), discussion.getId()))
                        .setBody(emailBody)
                        .startIntent();

                Analytics.getInstance().trackEvent(R.string.event_report_user_comment,
                        mAnalyticsProperties);

                return true;
            } else {
                return false;
            }
        });

        popupMenu.show();
    }

    private void bindHeaderItem(HeaderHolder viewHolder) {
        viewHolder.tagLeft.setVisibility(View.VISIBLE);
        viewHolder.tagLeft.setText(mNavigationItemAsset.getName());

        // Counts top-level discussions only; replies are not included in the header total.
        int size = mAssets.size();

        viewHolder.tagRight.setVisibility(View.VISIBLE);
        // The singular string is chosen only when there is exactly one discussion.
        viewHolder.tagRight.setText(mContext.getString(size == 1 ? R.string.no_x_comment :
                R.string.no_x_comments, size));
    }

    private void bindDiscussionItem(@NonNull DiscussionViewHolder viewHolder,
            int position, int offset) {
        Debug.v("position: %d, offset: %d", position, offset);

        DiscussionAsset discussion = getDiscussionItem(position, offset);

        // A null here means the position fell outside the discussion rows, and the recycled view
        // keeps whatever it showed before.
        if (discussion != null) {
            // Determine if this is a discussion from the current user
            boolean isActiveUser = (discussion.getUserId() ==
                    UserHelper.getActiveUser(mContext));

            View itemView = viewHolder.itemView;

            // Both branches set every styled property because holders are recycled, and a row
            // could otherwise keep another user's styling.
            if (isActiveUser) {
                // Style all views for an active user
                itemView.setBackgroundResource(R.color.primary_10_transparent);
                viewHolder.name.setTextColor(ContextCompat.getColor(mContext, R.color.primary));
                viewHolder.name.setAlpha(1);
                viewHolder.dividerLine.setBackgroundResource(R.color.primary);
            } else {
                // Un-style all views for non-active user
                itemView.setBackgroundResource(0);
                viewHolder.name.setTextColor(ContextCompat.getColor(mContext,
                        R.color.text_tertiary));
                viewHolder.name.setAlpha(.6f);
                viewHolder.dividerLine.setBackgroundResource(R.color.text_tertiary);
            }

            // Populate views

            String authorName = discussion.getDisplayName();
            viewHolder.name.setText(authorName);
            // The name row is hidden for a null or empty display name.
            viewHolder.name.setVisibility(TextUtils.isEmpty(authorName) ? View.GONE : View.VISIBLE);

            String timePosted = Utils.getTimeRelativeToNow(mContext, discussion.getCreatedAt());
            viewHolder.time.setText(mContext.getString(R.string.bullet_time,
                    timePosted));

            viewHolder.message.setText(discussion.getMessage());

            // Setup icon click listeners

            viewHolder.moreOptions.setOnClickListener(
                    view -> showMoreOptionsMenu(view, discussion));

            // Style, display, and setup click listeners based on top-level state
            if (discussion.isTopLevel) {
                viewHolder.divider.setVisibility(View.GONE);
                viewHolder.dividerLine.setVisibility(View.GONE);

                viewHolder.reply.setVisibility(View.VISIBLE);
                viewHolder.reply.setOnClickListener(view -> {
                    Debug.v();

                    // The flashcard is attached to the discussion before it is passed as the
                    // parcelable extra, so the reply screen receives it with the discussion.
                    discussion.flashcardAsset = mFlashcardAsset;

                    NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                    // This destination string is what FragmentFactory receives to pick the screen.
                    navigationItemAsset.setNavigationDestination("internal_discussion_reply");
                    navigationItemAsset.setExtraParcelable(discussion);

                    // Show the fragment
                    FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
                });

                viewHolder.message.setTypeface(null, Typeface.BOLD);
                viewHolder.message.setPadding(0, 0, 0, 0);

                int numReplies = discussion.replies.size();

                // The reply count and row tap are set only when replies exist, since a toggle with
                // zero replies would insert or remove no rows.
                if (numReplies > 0) {
                    viewHolder.numReplies.setVisibility(View.VISIBLE);
                    viewHolder.numReplies.setText(mContext.getString(
                            numReplies == 1 ? R.string.no_x_reply : R.string.no_x_replies,
                            numReplies));

                    // The position is read at tap time, not bind time, because earlier expansions
                    // may have moved this row since it was bound.
                    viewHolder.itemView.setOnClickListener(view -> {
                        Debug.v();

                        toggleDiscussion(discussion, viewHolder.getAdapterPosition());
                    });
                } else {
                    viewHolder.numReplies.setVisibility(View.GONE);

                    // Clearing the listener stops a recycled holder from keeping a toggle that
                    // belonged to another discussion.
                    viewHolder.itemView.setOnClickListener(null);
                }
            } else {
                viewHolder.divider.setVisibility(View.VISIBLE);
                viewHolder.dividerLine.setVisibility(View.VISIBLE);

                viewHolder.numReplies.setVisibility(View.GONE);

                viewHolder.reply.setVisibility(View.GONE);
                viewHolder.reply.setOnClickListener(null);

                // Replies cannot expand, so any row tap listener left from a top-level binding is
                // removed.
                viewHolder.itemView.setOnClickListener(null);

                viewHolder.message.setTypeface(null, Typeface.NORMAL);

                Resources resources = mContext.getResources();

                viewHolder.message.setPadding(0, 0, 0,
                        resources.getDimensionPixelSize(R.dimen.global_padding_large));
            }
        }
    }

    private void toggleDiscussion(DiscussionAsset discussion, int position) {
        Debug.v("position: %d, isTopLevel: %b, isExpanded: %b",
                position, discussion.isTopLevel, discussion.isExpanded);

        // The flag is flipped before notifying so that getItemCount and getDiscussionItem already
        // reflect the new row count when RecyclerView queries them.
        discussion.isExpanded = !discussion.isExpanded;

        // Replies sit directly after their parent row, so a parent at row 6 with 2 replies inserts
        // or removes rows 7 and 8.
        int offset = position + 1;
        int count = discussion.replies.size();

        if (discussion.isExpanded) {
            Debug.v("Inserting items");
            notifyItemRangeInserted(offset, count);

            // Analytics
            Analytics.getInstance().trackEvent(R.string.event_view_replies_button,
                    mAnalyticsProperties);
        } else {
            Debug.v("Removing items");
            notifyItemRangeRemoved(offset, count);
        }

        // Refresh the toggled item
        notifyItemChanged(position);
    }

    /**
     * Caches the child views of one discussion_item row so binding does not repeat the lookups.
     */
    private class DiscussionViewHolder extends RecyclerView.ViewHolder {

        TextView name;
        TextView time;
        ImageView moreOptions;
        TextView message;
        TextView reply;

        TextView numReplies;

        View divider;
        View dividerLine;

        DiscussionViewHolder(View itemView) {
            super(itemView);

            // Find views
            name = itemView.findViewById(R.id.name);
            time = itemView.findViewById(R.id.time);
            moreOptions = itemView.findViewById(R.id.more_options);
            message = itemView.findViewById(R.id.message);
            reply = itemView.findViewById(R.id.reply);
            numReplies = itemView.findViewById(R.id.number_replies);
            divider = itemView.findViewById(R.id.sub_level_divider);
            dividerLine = itemView.findViewById(R.id.sub_level_divider_line);
        }
    }
}
