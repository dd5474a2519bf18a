/*
 * Passes GenericDrug's copy, insert, JSON and detach calls to the store's copy, add and detach
 * methods.
 */
package io.realm;

import android.util.JsonReader;

import com.qualadex.android.fdb.model.GenericDrug;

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
// GenericDrug, whose objects the stand-in store (Realm) keeps.
public class com_qualadex_android_fdb_model_GenericDrugRealmProxy extends GenericDrug implements RealmObjectProxy {

    static final class GenericDrugColumnInfo extends ColumnInfo {
    }

    static GenericDrugColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new GenericDrugColumnInfo();
    }

    static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return new OsObjectSchemaInfo();
    }

    /**
     * Column info, update flag and cache go unused, unlike Realm, where update set replaces an
     * object with the same primary key.
     */
    static GenericDrug copyOrUpdate(Realm realm, GenericDrugColumnInfo columnInfo, GenericDrug object, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        return realm.copy(object);
    }

    static GenericDrug createDetachedCopy(GenericDrug object, int depth, int maxDepth, Map<RealmModel, CacheData<RealmModel>> cache) {
        return Realm.detach(object);
    }

    static GenericDrug createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update) {
        return realm.add(json.toString(), GenericDrug.class);
    }

    static GenericDrug createUsingJsonStream(Realm realm, JsonReader reader) throws IOException {
        return realm.add(reader, GenericDrug.class);
    }

    static void insert(Realm realm, GenericDrug object, Map<RealmModel, Long> cache) {
        realm.copy(object);
    }

    static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        objects.forEachRemaining(realm::copy);
    }

    static void insertOrUpdate(Realm realm, GenericDrug object, Map<RealmModel, Long> cache) {
        realm.copy(object);
    }

    static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        objects.forEachRemaining(realm::copy);
    }
}
