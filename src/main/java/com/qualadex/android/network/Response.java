package com.qualadex.android.network;

/**
 * Result of one network call: success flag, HTTP status, body text and the server time
 * (epoch seconds, from the Date header).
 */
public class Response {

    public boolean successful;
    public int status;
    public String content;
    public long time;
}
