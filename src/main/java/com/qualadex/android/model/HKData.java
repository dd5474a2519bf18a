package com.qualadex.android.model;

import com.google.gson.annotations.Expose;

/**
 * The Human Kit model an attachment opens: the SDK content id and its title.
 */
public class HKData {
    @Expose
    private String content_id;
    @Expose
    private String content_title;

    public String getContentId() {
        return content_id;
    }

    public String getContentTitle() {
        return content_title;
    }
}
