// Stand-in for the Sailthru Mobile SDK's MessageStream: the in-app message stream, kept by the message
// server that the system property qualadex.server names (the replacement server); empty without it.
// Handlers are called back on the main thread.
package com.sailthru.mobile.sdk;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.sailthru.mobile.sdk.enums.ImpressionType;
import com.sailthru.mobile.sdk.model.Message;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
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

    /** The stream's messages: {"messages": [...]} of the message server, none without one. */
    private static ArrayList<Message> fetchMessages() {
        ArrayList<Message> messages = new ArrayList<>();
        try {
            String answer = call("GET", "");
            JSONArray list = answer != null ? new JSONObject(answer).getJSONArray("messages") : new JSONArray();
            for (int i = 0; i < list.length(); i++) {
                messages.add(new Message(list.getJSONObject(i)));
            }
        } catch (JSONException e) {
            messages.clear();
        }
        return messages;
    }

    /** Reports a change (read, deleted, an impression) of a message: POST /messages/{id}/{change}. */
    private static void report(String change, Message message) {
        call("POST", "/" + message.getMessageID() + "/" + change);
    }

    /**
     * A request to the message server, {@code <qualadex.server>/messages<path>} (the system property
     * the app's NetworkClient reads); its answer, or null when the property is unset or the call fails.
     */
    @Nullable
    private static String call(String method, String path) {
        String server = System.getProperty("qualadex.server");
        if (server == null) {
            return null;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(server + "/messages" + path).openConnection();
            connection.setRequestMethod(method);
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            return null;
        }
    }
}
