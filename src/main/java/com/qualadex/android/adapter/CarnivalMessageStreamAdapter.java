/*
 * Lists messages from the Sailthru Mobile SDK in a RecyclerView and supports swipe-to-dismiss
 * through ItemTouchHelperAdapter, ignoring moves, selection and clear-view callbacks. A dismissed
 * message leaves the list at once. When a CoordinatorLayout is given, a Snackbar offers undo and
 * CarnivalHelper deletes the message only if the Snackbar closes without undo; without one, the
 * message is deleted immediately. updateMessages replaces the whole list, and each row binds its
 * message by adapter position.
 */
package com.qualadex.android.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.qualadex.android.CarnivalHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.sailthru.mobile.sdk.model.Message;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CarnivalMessageStreamAdapter extends RecyclerView.Adapter implements ItemTouchHelperAdapter {
    private Context mContext;
    /**
     * Starts empty so that getItemCount and hasMessages work before updateMessages is called.
     */
    private ArrayList<Message> mMessages = new ArrayList<>();

    public CarnivalMessageStreamAdapter(@NonNull Context context) {
        Debug.v();
        mContext = context;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.carnival_message_stream_item, parent, false);
        return new MessageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates MessageViewHolder.
        MessageViewHolder messageViewHolder = (MessageViewHolder) holder;
        messageViewHolder.bind();
    }

    @Override
    public int getItemCount() {
        return mMessages.size();
    }

    @Override
    public void onClearView(RecyclerView.ViewHolder holder) {
        // do nothing
    }

    @Override
    public void onItemDismiss(final int position, @NonNull final RecyclerView recyclerView, @Nullable CoordinatorLayout coordinatorLayout) {
        Debug.v(position);
        // The removed message and the RecyclerView's context are kept for the undo action and for
        // the deferred delete.
        final Message message = mMessages.remove(position);
        final Context context = recyclerView.getContext();
        notifyItemRemoved(position);
        // Row 0 is also rebound after every removal and every undo.
        notifyItemChanged(0);
        if (coordinatorLayout != null) {
            Snackbar.make(coordinatorLayout, mContext.getResources().getString(R.string.carnival_message_deleted), Snackbar.LENGTH_LONG)
                    .setAction(mContext.getResources().getString(R.string.action_undo), view -> {
                        Debug.v();
                        // Undo reinserts the message at its old index, notifies the insertion and
                        // scrolls back to it.
                        mMessages.add(position, message);
                        notifyItemInserted(position);
                        notifyItemChanged(0);
                        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                        if (layoutManager != null) {
                            layoutManager.scrollToPosition(position);
                        }
                    })
                    .addCallback(new Snackbar.Callback() {
                        @Override
                        public void onDismissed(Snackbar transientBottomBar, int event) {
                            Debug.v("event: %s", event);
                            // Any close other than pressing undo (timeout, swipe or being
                            // replaced) commits the delete. Pressing undo keeps the message,
                            // because it has already been reinserted.
                            if (DISMISS_EVENT_ACTION != event) {
                                CarnivalHelper.deleteMessage(context, message);
                            }
                        }
                    })
                    .show();
        } else {
            // Without a CoordinatorLayout there is nowhere to show the undo Snackbar, so the
            // delete is done immediately.
            CarnivalHelper.deleteMessage(context, message);
        }
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // do nothing
    }

    @Override
    public void onItemSelected(RecyclerView.ViewHolder holder) {
        // do nothing
    }

    public void updateMessages(@NonNull ArrayList<Message> messages) {
        Debug.v();
        // The caller's list is adopted rather than copied, so later dismiss and undo calls change
        // that same list.
        mMessages = messages;
        notifyDataSetChanged();
    }

    public boolean hasMessages() {
        return mMessages.size() != 0;
    }

    private class MessageViewHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {

        private ImageView messageGraphic;
        private TextView titleTextView;
        private TextView detailTextView;
        private TextView timeTextView;
        private TextView unreadIndicatorView;

        private MessageViewHolder(View itemView) {
            super(itemView);

            messageGraphic = itemView.findViewById(R.id.message_graphic);
            titleTextView = itemView.findViewById(R.id.title_text_view);
            detailTextView = itemView.findViewById(R.id.detail_text_view);
            timeTextView = itemView.findViewById(R.id.time_text_view);
            unreadIndicatorView = itemView.findViewById(R.id.unread_indicator_view);
        }

        @Override
        public void bind() {
            // Reads the message through the holder's current adapter position instead of a
            // position passed in by the caller.
            Message message = mMessages.get(getAdapterPosition());
            // With no image URL the graphic is cleared and hidden, so a recycled row does not keep
            // the previous message's image.
            if (TextUtils.isEmpty(message.getImageURL())) {
                messageGraphic.setImageDrawable(null);
                messageGraphic.setVisibility(View.GONE);
            } else {
                Picasso.get().load(message.getImageURL()).into(messageGraphic);
                messageGraphic.setVisibility(View.VISIBLE);
            }
            titleTextView.setText(message.getTitle());
            detailTextView.setText(Html.fromHtml(message.getHtmlText()));
            // The detail view is hidden when the HTML text is empty.
            detailTextView.setVisibility(TextUtils.isEmpty(message.getHtmlText()) ? View.GONE : View.VISIBLE);
            timeTextView.setText(Utils.getTimeRelativeToNow(mContext, message.getCreatedAt().getTime()));
            unreadIndicatorView.setVisibility(message.isRead() ? View.GONE : View.VISIBLE);
            // Tapping opens the message through CarnivalHelper, passing the analytics event id for
            // a message opened from the stream.
            itemView.setOnClickListener(v -> CarnivalHelper.openMessage(mContext, message, R.string.event_viewed_sailthru_message_stream_message));
        }
    }
}
