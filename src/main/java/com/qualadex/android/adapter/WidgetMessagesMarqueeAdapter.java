/*
 * Supplies ViewPager2 pages from a list of message-SDK messages, and refreshMessages replaces the
 * list and rebinds every page. Each bind sets the title, then either loads the message image with
 * Picasso or cancels any pending load and clears the image. A tap passes the message and the event
 * string resource to CarnivalHelper.openMessage.
 */
package com.qualadex.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.CarnivalHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.sailthru.mobile.sdk.model.Message;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Pages of the dashboard's message marquee (ViewPager2): image and title of each message; a tap
 * opens the message.
 */
public class WidgetMessagesMarqueeAdapter extends RecyclerView.Adapter<WidgetMessagesMarqueeAdapter.MessageHolder> {

    private final Context mContext;
    private ArrayList<Message> mMessages = new ArrayList<>();

    public WidgetMessagesMarqueeAdapter(@NonNull Context context) {
        mContext = context;
    }

    public void refreshMessages(@NonNull ArrayList<Message> messages) {
        Debug.v("messages: %d", messages.size());
        mMessages = messages;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mMessages.size();
    }

    @NonNull
    @Override
    public MessageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MessageHolder(LayoutInflater.from(mContext).inflate(R.layout.home_message_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MessageHolder holder, int position) {
        Message message = mMessages.get(position);
        holder.title.setText(message.getTitle());
        // Holders are recycled, so a message without an image must stop a load still running for
        // an earlier message and clear that message's picture. Otherwise the page could show
        // another message's image.
        if (TextUtils.isEmpty(message.getImageURL())) {
            Picasso.get().cancelRequest(holder.image);
            holder.image.setImageDrawable(null);
        } else {
            // Picasso ties a new request to the ImageView and cancels any earlier one for the same
            // view.
            Picasso.get().load(message.getImageURL()).into(holder.image);
        }
        // The lambda captures this page's message, so each rebind replaces the listener.
        holder.itemView.setOnClickListener(v -> CarnivalHelper.openMessage(mContext, message, R.string.event_viewed_sailthru_message));
    }

    static class MessageHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;

        MessageHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.media_image_view);
            title = itemView.findViewById(R.id.title_text_view);
        }
    }
}
