/*
 * Serves files of the app's cache directory to other apps for reading. openFile opens the file
 * read-only, query reports its display name and size, and getType reports an image type. openFile
 * and query both locate the file through getFile. insert, delete and update each throw
 * UnsupportedOperationException.
 */
package com.qualadex.android.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Read-only access to a file of the app's cache directory (the last path segment of the URI), for
 * other apps, such as the support e-mail's screenshot (content://com.gwhizmobile.barrons_nclexrn.cache/screenshot).
 */
public class CacheProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @NonNull
    private File getFile(@NonNull Uri uri) {
        // Keeps only the last name of the URI's path and joins it to the cache directory. A path
        // /a/screenshot and a path /screenshot both map to the cache directory's file named
        // screenshot, so subdirectories of the cache are never reached.
        return new File(getContext().getCacheDir(), new File(uri.getPath()).getName());
    }

    @Nullable
    @Override
    public ParcelFileDescriptor openFile(@NonNull Uri uri, @NonNull String mode) throws FileNotFoundException {
        Debug.v("uri: %s", uri);
        // The requested mode is not consulted: the file is always opened read-only. A missing file
        // throws FileNotFoundException.
        return ParcelFileDescriptor.open(getFile(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        File file = getFile(uri);
        // Projection, selection and sort order are ignored. The cursor always has the two
        // OpenableColumns, with one row when the file exists and no rows otherwise.
        MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        if (file.exists()) {
            cursor.addRow(new Object[]{file.getName(), file.length()});
        }
        return cursor;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        // The screenshot is a PNG or a JPEG (Utils.saveImage).
        return "image/*";
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
