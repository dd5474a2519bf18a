/*
 * Each method hands its object or JSON to Realm's copy, add or detach, ignoring the cache map
 * Realm's generated proxy consults.
 */
package io.realm;

import android.util.JsonReader;

import com.qualadex.android.fdb.model.RealmString;

import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

// Stand-in for a proxy that Realm's annotation processor generates: the managed kind of
// RealmString, whose objects the stand-in store (Realm) keeps.
public class com_qualadex_android_fdb_model_RealmStringRealmProxy extends RealmString implements RealmObjectProxy {

    static final class RealmStringColumnInfo extends ColumnInfo {
    }

    static RealmStringColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new RealmStringColumnInfo();
    }

    static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return new OsObjectSchemaInfo();
    }

    static RealmString copyOrUpdate(Realm realm, RealmStringColumnInfo columnInfo, RealmString object, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        return realm.copy(object);
    }

    /**
     * Realm's generated proxy returns null past maxDepth; this stub ignores depth.
     */
    static RealmString createDetachedCopy(RealmString object, int depth, int maxDepth, Map<RealmModel, CacheData<RealmModel>> cache) {
        return Realm.detach(object);
    }

    static RealmString createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update) {
        return realm.add(json.toString(), RealmString.class);
    }

    static RealmString createUsingJsonStream(Realm realm, JsonReader reader) throws IOException {
        return realm.add(reader, RealmString.class);
    }

    static void insert(Realm realm, RealmString object, Map<RealmModel, Long> cache) {
        realm.copy(object);
    }

    static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        objects.forEachRemaining(realm::copy);
    }

    static void insertOrUpdate(Realm realm, RealmString object, Map<RealmModel, Long> cache) {
        realm.copy(object);
    }

    static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        objects.forEachRemaining(realm::copy);
    }
}
