/*
 * Forwards DispensableGeneric's copy, insert, JSON and detach calls to the store's copy, add and
 * detach methods.
 */
package io.realm;

import android.util.JsonReader;

import com.qualadex.android.fdb.model.DispensableGeneric;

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
// DispensableGeneric, whose objects the stand-in store (Realm) keeps.
public class com_qualadex_android_fdb_model_DispensableGenericRealmProxy extends DispensableGeneric implements RealmObjectProxy {

    static final class DispensableGenericColumnInfo extends ColumnInfo {
    }

    static DispensableGenericColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new DispensableGenericColumnInfo();
    }

    /**
     * Gives an empty schema, unlike Realm, whose expected schema lists each field's name and type.
     */
    static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return new OsObjectSchemaInfo();
    }

    static DispensableGeneric copyOrUpdate(Realm realm, DispensableGenericColumnInfo columnInfo, DispensableGeneric object, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        return realm.copy(object);
    }

    static DispensableGeneric createDetachedCopy(DispensableGeneric object, int depth, int maxDepth, Map<RealmModel, CacheData<RealmModel>> cache) {
        return Realm.detach(object);
    }

    static DispensableGeneric createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update) {
        return realm.add(json.toString(), DispensableGeneric.class);
    }

    static DispensableGeneric createUsingJsonStream(Realm realm, JsonReader reader) throws IOException {
        return realm.add(reader, DispensableGeneric.class);
    }

    static void insert(Realm realm, DispensableGeneric object, Map<RealmModel, Long> cache) {
        realm.copy(object);
    }

    static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        objects.forEachRemaining(realm::copy);
    }

    static void insertOrUpdate(Realm realm, DispensableGeneric object, Map<RealmModel, Long> cache) {
        realm.copy(object);
    }

    static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        objects.forEachRemaining(realm::copy);
    }
}
