package com.qualadex.android.adapter;

/**
 * Implemented by view holders that fill their views themselves from the adapter's data.
 */
public interface ViewHolderBinder {
    void bind();
}
