// Stand-in for the Sailthru Mobile SDK's Message: one message of the stream, read from its JSON
// (id, type, title, html_text, image_url, media_url, content_url, created_at in epoch ms, is_read and
// an attributes object of strings).
package com.sailthru.mobile.sdk.model;

import androidx.annotation.Nullable;

import org.json.JSONObject;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Message {

    private final JSONObject mJson;

    public Message(JSONObject json) {
        mJson = json;
    }

    public String getMessageID() {
        return mJson.optString("id");
    }

    public String getType() {
        return mJson.optString("type");
    }

    public String getTitle() {
        return mJson.optString("title");
    }

    /** The text, "" for none (the stream adapter parses it as it is). */
    public String getHtmlText() {
        return mJson.optString("html_text");
    }

    @Nullable
    public String getImageURL() {
        return string("image_url");
    }

    @Nullable
    public String getMediaURL() {
        return string("media_url");
    }

    @Nullable
    public String getContentURL() {
        return string("content_url");
    }

    public Date getCreatedAt() {
        return new Date(mJson.optLong("created_at"));
    }

    public boolean isRead() {
        return mJson.optBoolean("is_read");
    }

    public Map<String, String> getAttributes() {
        Map<String, String> attributes = new HashMap<>();
        JSONObject json = mJson.optJSONObject("attributes");
        if (json != null) {
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                attributes.put(key, json.optString(key));
            }
        }
        return attributes;
    }

    @Nullable
    private String string(String key) {
        return mJson.isNull(key) ? null : mJson.optString(key);
    }

    @Override
    public String toString() {
        return "Message: " + mJson;
    }
}
