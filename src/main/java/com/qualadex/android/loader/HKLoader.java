/*
 * Reads the content_meta column of one attachment row through the content resolver and parses the
 * JSON into HKData with AssetFactory. A parsed object without a content id is discarded, so
 * callers get either a model with a content id or null.
 */
package com.qualadex.android.loader;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetFactory;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.HKData;
import com.qualadex.android.provider.DatabaseContract;

/**
 * Loads the 3D model of a Human Kit attachment from its content_meta JSON, e.g.
 * {"content_id": "...", "content_title": "..."}; null when the attachment has none.
 */
public class HKLoader extends AsyncTaskLoader<HKData> {

    private final AttachmentAsset mAttachmentAsset;

    /**
     * Cached parse result; it remains null after a failed or empty lookup, so each start repeats
     * the query.
     */
    private HKData mData;

    public HKLoader(@NonNull Context context, @NonNull AttachmentAsset attachmentAsset) {
        super(context);
        mAttachmentAsset = attachmentAsset;
    }

    @Override
    protected void onStartLoading() {
        if (mData == null) {
            forceLoad();
        }
    }

    @Override
    public HKData loadInBackground() {
        Cursor cursor = getContext().getContentResolver().query(
                DatabaseContract.Attachments.buildAttachmentUri(String.valueOf(mAttachmentAsset.getId())),
                new String[]{"attachments.content_meta"}, null, null, null);
        if (cursor != null) {
            // Only the first row is read; an empty cursor skips parsing.
            if (cursor.moveToFirst()) {
                mData = AssetFactory.createAssetFromResponse(HKData.class, cursor.getString(0));
            }
            cursor.close();
        }
        // Metadata such as {} parses to an object with no content id, and it is treated as having
        // no model.
        if (mData != null && mData.getContentId() == null) {
            mData = null;
        }
        return mData;
    }
}
