/*
 * Each method hands its object or JSON to Realm's copy, add or detach, ignoring the cache map
 * Realm's generated proxy consults.
 */
package io.realm;

import android.util.JsonReader;

import com.qualadex.android.fdb.model.Route;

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
// Route, whose objects the stand-in store (Realm) keeps.
public class com_qualadex_android_fdb_model_RouteRealmProxy extends Route implements RealmObjectProxy {

    static final class RouteColumnInfo extends ColumnInfo {
    }

    static RouteColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new RouteColumnInfo();
    }

    static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return new OsObjectSchemaInfo();
    }

    static Route copyOrUpdate(Realm realm, RouteColumnInfo columnInfo, Route object, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        return realm.copy(object);
    }

    /**
     * Realm's generated proxy returns null past maxDepth; this stub ignores depth.
     */
    static Route createDetachedCopy(Route object, int depth, int maxDepth, Map<RealmModel, CacheData<RealmModel>> cache) {
        return Realm.detach(object);
    }

    static Route createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update) {
        return realm.add(json.toString(), Route.class);
    }

    static Route createUsingJsonStream(Realm realm, JsonReader reader) throws IOException {
        return realm.add(reader, Route.class);
    }

    static void insert(Realm realm, Route object, Map<RealmModel, Long> cache) {
        realm.copy(object);
    }

    static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        objects.forEachRemaining(realm::copy);
    }

    static void insertOrUpdate(Realm realm, Route object, Map<RealmModel, Long> cache) {
        realm.copy(object);
    }

    static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        objects.forEachRemaining(realm::copy);
    }
}
