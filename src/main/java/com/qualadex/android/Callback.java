package com.qualadex.android;

/**
 * Called once a background task (e.g. a state upload or an image download) has finished.
 */
public interface Callback {
    void onCompleted(boolean successful);
}
