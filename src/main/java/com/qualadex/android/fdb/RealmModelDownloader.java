package com.qualadex.android.fdb;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.Collection;
import java.util.List;

import io.realm.Realm;
import io.realm.RealmModel;

/**
 * A drug model that FdbUtils.createDatabase downloads. Each class has an @Api path and a
 * no-argument constructor.
 */
public interface RealmModelDownloader {

    /**
     * Downloads every row of this model's @Api path and saves them in one transaction. A failed
     * download saves nothing.
     */
    @SuppressWarnings("unchecked")
    default void downloadAndSaveModel(@NonNull Context context, @NonNull Realm realm) {
        List<? extends RealmModelDownloader> rows = FdbUtils.downloadModel(context, getClass());
        if (rows != null) {
            realm.executeTransaction(r -> r.insert((Collection<? extends RealmModel>) rows));
        }
    }
}
