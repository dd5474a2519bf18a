// Stand-in for the Sailthru Mobile SDK's MessageStream: the in-app message stream. For now the stream
// is empty; fetchMessages and report are the one place to point at a message server later.
// Handlers are called back on the main thread.
package com.sailthru.mobile.sdk;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.sailthru.mobile.sdk.enums.ImpressionType;
import com.sailthru.mobile.sdk.model.Message;

import java.util.ArrayList;

public class MessageStream {

    public interface MessagesHandler {
        void onSuccess(@Nullable ArrayList<Message> messages);

        void onFailure(@Nullable Error error);
    }

    public interface MessageDeletedHandler {
        void onSuccess();

        void onFailure(@Nullable Error error);
    }

    public interface MessagesReadHandler {
        void onSuccess();

        void onFailure(@Nullable Error error);
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public void getMessages(MessagesHandler handler) {
        ArrayList<Message> messages = fetchMessages();
        mMainHandler.post(() -> handler.onSuccess(messages));
    }

    public void deleteMessage(Message message, @Nullable MessageDeletedHandler handler) {
        report("deleted", message);
        if (handler != null) {
            mMainHandler.post(handler::onSuccess);
        }
    }

    public void setMessageRead(Message message, @Nullable MessagesReadHandler handler) {
        report("read", message);
        if (handler != null) {
            mMainHandler.post(handler::onSuccess);
        }
    }

    public void registerMessageImpression(ImpressionType type, Message message) {
        report(type.name(), message);
    }

    /** The stream's messages: none until a message server is set up. */
    private static ArrayList<Message> fetchMessages() {
        return new ArrayList<>();
    }

    /** Reports a change (read, deleted, an impression) of a message: nowhere to send it yet. */
    private static void report(String change, Message message) {
    }
}
