package com.qualadex.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.sailthru.mobile.sdk.MessageStream;
import com.sailthru.mobile.sdk.enums.ImpressionType;
import com.sailthru.mobile.sdk.model.Message;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A helper for Carnival messages.
 */
public class CarnivalHelper {
    /**
     * The broadcast action sent when the status of the messages has changed.
     */
    public static final String BROADCAST_MESSAGES_STATUS_UPDATED = "com.gwhizmobile.barrons_nclexrn.MESSAGES_STATUS_UPDATED";

    public static final String ARGS_CARNIVAL_NOTIFICATION = "args_carnival_notification";

    public static final String ARGS_FORCE_SYNC = "args_force_sync";

    /**
     * Retained only in source, so nothing can read it at run time; here it just groups the keys
     * looked up in Message.getAttributes().
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface MessageAttributes {
        String IMPORTANT = "important";
    }

    /**
     * Open every unread important message.
     *
     * @param context  the context.
     * @param messages the messages.
     */
    public static void checkImportantMessages(@NonNull Context context, @NonNull ArrayList<Message> messages) {
        Debug.v();
        for (Message message : messages) {
            // The attribute value is cast to String, so this key must hold a string value. A
            // missing key gives null.
            String important = (String) message.getAttributes().get(MessageAttributes.IMPORTANT);
            Debug.v("Important: %s; Read: %s", important, message.isRead());
            // Boolean.parseBoolean is false for null and for anything but "true" in any case, so a
            // message without the attribute is never auto-opened.
            if (Boolean.parseBoolean(important) && !message.isRead()) {
                // Each match is opened in turn, and each open marks that message read and sends
                // its own status broadcast.
                openMessage(context, message, R.string.event_viewed_sailthru_message);
            }
        }
    }

    /**
     * A helper method to set if the messages finished loading.
     *
     * @param messages          the messages.
     * @param hasUnreadMessages if there are unread messages.
     * @param callback          the callback.
     */
    private static void completedMessagesLoading(@NonNull Context context, @NonNull final ArrayList<Message> messages,
                                                 boolean hasUnreadMessages, @Nullable final Callback callback) {
        Debug.v();
        // The context must be an Activity. The result is posted to its UI thread, so the callback
        // runs there whichever thread delivered the messages.
        if (callback != null) {
            ((Activity) context).runOnUiThread(() -> callback.onCompleted(messages, hasUnreadMessages));
        }
    }

    /**
     * Delete a single message.
     *
     * @param message the message.
     */
    public static void deleteMessage(@NonNull Context context, @NonNull Message message) {
        Debug.v();

        MessageStream messageStream = new MessageStream();
        // The status broadcast and the removal event happen only on success; a failed delete
        // leaves everything as it was.
        messageStream.deleteMessage(message, new MessageStream.MessageDeletedHandler() {
            @Override
            public void onSuccess() {
                // Fire off a message status change
                sendBroadcastForMessageStatusChanged(context);

                HashMap<String, String> properties = new HashMap<>();
                properties.put(context.getString(R.string.property_message_id), message.getMessageID());
                properties.put(context.getString(R.string.property_message_title), message.getTitle());
                Analytics.getInstance().trackEvent(R.string.event_removed_sailthru_message, properties);
            }

            @Override
            public void onFailure(@Nullable Error error) {
                // Do nothing with failure.
            }
        });
    }

    /**
     * Load the supported messages for the type:
     * - video_message
     * - image_message
     * - text_message
     * - link_message
     *
     * @param callback the callback.
     */
    public static void loadSupportedMessages(@NonNull final Context context,
                                             boolean trackReceivedEvent, @Nullable final Callback callback) {
        Debug.v();

        // Without an initialized Carnival the stream is not queried at all, and the callback gets
        // an empty list and no unread flag.
        if (Analytics.getInstance().isCarnivalInitialized()) {
            MessageStream messageStream = new MessageStream();
            messageStream.getMessages(new MessageStream.MessagesHandler() {
                @Override
                public void onSuccess(@Nullable ArrayList<Message> messages) {
                    if (messages != null) {
                        Debug.v("messages: %s", messages.size());

                        // Only supported messages count here, so an unread message of any other
                        // type leaves this false.
                        boolean hasUnreadMessages = false;
                        ArrayList<Message> supportedMessages = new ArrayList<>();
                        for (Message message : messages) {
                            String type = message.getType();
                            Debug.v("type: %s", type);

                            // These four types must match the cases in openMessage; any other type
                            // is dropped from the list the callback gets.
                            if ("video_message".equals(type) || "image_message".equals(type)
                                    || "text_message".equals(type) || "link_message".equals(type)) {
                                supportedMessages.add(message);
                                if (!message.isRead()) {
                                    hasUnreadMessages = true;
                                }

                                // Track that a message has been received.
                                if (trackReceivedEvent) {
                                    HashMap<String, String> properties = new HashMap<>();
                                    properties.put(context.getString(R.string.property_message_id), message.getMessageID());
                                    properties.put(context.getString(R.string.property_message_title), message.getTitle());
                                    Analytics.getInstance().trackEvent(R.string.event_received_message, properties);
                                }
                            }
                        }

                        completedMessagesLoading(context, supportedMessages, hasUnreadMessages, callback);
                    } else {
                        completedMessagesLoading(context, new ArrayList<>(), false, callback);
                    }
                }

                @Override
                public void onFailure(@Nullable Error error) {
                    // There was an error.
                    if (error != null) {
                        Debug.v("Failed to download Carnival messages: %s", error.getMessage());
                    }
                    // A failure is reported like an empty stream: no messages and nothing
                    // unread.
                    completedMessagesLoading(context, new ArrayList<>(), false, callback);
                }
            });
        } else {
            completedMessagesLoading(context, new ArrayList<>(), false, callback);
        }
    }

    private static void openFullScreenMessage(@NonNull Context context, @NonNull Message message) {
        Debug.v();

        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        // Only the message ID goes into the bundle, under "key_message_id"; the destination is
        // given no other message data.
        navigationItemAsset.setNavigationDestination("internal_carnival_message");
        navigationItemAsset.getExtraBundle().putString("key_message_id", message.getMessageID());
        // The context must be an Activity; the cast throws for any other context.
        FragmentFactory.setFragment((Activity) context, navigationItemAsset);
    }

    /**
     * Helper method to open a message fullscreen (text, image and unsupported link messages),
     * as a video or as an in-app destination.
     *
     * @param context    the context.
     * @param message    the message.
     * @param openEvent  the StringRes for the Analytics event to track or 0 if none.
     */
    public static void openMessage(@NonNull Context context, @NonNull Message message, @StringRes int openEvent) {
        Debug.v("message: %s", message);
        // A type with no case here opens nothing, but still gets the impression, the read flag,
        // the broadcast and the event below.
        switch (message.getType()) {
            case "video_message":
                // Open up the video in the mediaplayer.
                AttachmentAsset attachment = new AttachmentAsset();
                attachment.setUrl(message.getMediaURL());

                // Set the properties for tracking.
                HashMap<String, String> sourceProperties = attachment.getSourceProperties();
                // These source properties tag the playback as a message resource, keyed by the
                // message ID.
                sourceProperties.put(context.getString(R.string.property_av_resource_id), message.getMessageID());
                sourceProperties.put(context.getString(R.string.property_av_resource_type), context.getString(R.string.value_message));

                // With a null list, no sibling attachments are gathered and only this attachment
                // is considered.
                MediaHelper.startMediaAttachments(context, attachment, null);
                break;
            case "link_message":
                // Check if it's one of our links, if so open that, if not open the message in full view.
                String contentURL = message.getContentURL();
                // The content URL goes through the same Uri-to-destination mapping as a received
                // view intent, so a link to an in-app screen opens that screen.
                Intent receivedIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(contentURL));
                NavigationItemAsset receivedNavigationAsset = Utils.getNavigationItemAssetFromUri(receivedIntent.getData());
                // Falls back to the full-screen message when the URL maps to no destination or to
                // one that is not supported.
                if (receivedNavigationAsset != null && NavigationDestination.isSupported(receivedNavigationAsset.getNavigationDestination())) {
                    FragmentFactory.setFragment((Activity) context, receivedNavigationAsset);
                } else {
                    openFullScreenMessage(context, message);
                }
                break;
            case "image_message":
            case "text_message":
                // Open up the message in full view.
                openFullScreenMessage(context, message);
                break;
        }

        // Register an impression.
        MessageStream messageStream = new MessageStream();
        // Impression, read flag and broadcast run after the open for every message type, in this
        // order, so listeners see the message already marked read.
        messageStream.registerMessageImpression(ImpressionType.IMPRESSION_TYPE_IN_APP_VIEW, message);

        // Update that the messages are read.
        messageStream.setMessageRead(message, null);

        // Fire off a message status change
        sendBroadcastForMessageStatusChanged(context);

        // 0 means no event, since Android resource IDs are never 0.
        if (openEvent != 0) {
            // Track the message opened.
            HashMap<String, String> properties = new HashMap<>();
            properties.put(context.getString(R.string.property_message_id), message.getMessageID());
            properties.put(context.getString(R.string.property_message_title), message.getTitle());
            Analytics.getInstance().trackEvent(openEvent, properties);
        }
    }

    public static void openMessages(@NonNull Context context, int startingIndex) {
        Debug.v();

        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination("messages");
        // The starting index is handed to the "messages" destination unchanged, under
        // "key_starting_index".
        navigationItemAsset.getExtraBundle().putInt("key_starting_index", startingIndex);
        FragmentFactory.setFragment((Activity) context, navigationItemAsset);
    }

    /**
     * Send a broadcast that the status of messages has changed.
     */
    public static void sendBroadcastForMessageStatusChanged(@NonNull Context context) {
        Debug.v();
        // LocalBroadcastManager delivers only within this process, to receivers registered on the
        // same manager for this action.
        Intent intent = new Intent(BROADCAST_MESSAGES_STATUS_UPDATED);
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Callback for when messages have finished loading.
     */
    public interface Callback {
        /**
         * Called on the Activity's UI thread; the list holds only the four supported types and may
         * be empty.
         */
        void onCompleted(@NonNull ArrayList<Message> messages, boolean hasUnreadMessages);
    }
}
