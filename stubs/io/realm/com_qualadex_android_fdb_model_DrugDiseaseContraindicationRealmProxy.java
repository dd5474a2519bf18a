/*
 * Hands DrugDiseaseContraindication's copy, insert, JSON and detach calls to the store's copy, add
 * and detach methods.
 */
package io.realm;

import android.util.JsonReader;

import com.qualadex.android.fdb.model.DrugDiseaseContraindication;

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
// DrugDiseaseContraindication, whose objects the stand-in store (Realm) keeps.
public class com_qualadex_android_fdb_model_DrugDiseaseContraindicationRealmProxy extends DrugDiseaseContraindication implements RealmObjectProxy {

    /**
     * Holds nothing, unlike Realm's column info, which keeps a column key for each field.
     */
    static final class DrugDiseaseContraindicationColumnInfo extends ColumnInfo {
    }

    static DrugDiseaseContraindicationColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new DrugDiseaseContraindicationColumnInfo();
    }

    static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return new OsObjectSchemaInfo();
    }

    static DrugDiseaseContraindication copyOrUpdate(Realm realm, DrugDiseaseContraindicationColumnInfo columnInfo, DrugDiseaseContraindication object, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        return realm.copy(object);
    }

    static DrugDiseaseContraindication createDetachedCopy(DrugDiseaseContraindication object, int depth, int maxDepth, Map<RealmModel, CacheData<RealmModel>> cache) {
        return Realm.detach(object);
    }

    static DrugDiseaseContraindication createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update) {
        return realm.add(json.toString(), DrugDiseaseContraindication.class);
    }

    static DrugDiseaseContraindication createUsingJsonStream(Realm realm, JsonReader reader) throws IOException {
        return realm.add(reader, DrugDiseaseContraindication.class);
    }

    static void insert(Realm realm, DrugDiseaseContraindication object, Map<RealmModel, Long> cache) {
        realm.copy(object);
    }

    static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        objects.forEachRemaining(realm::copy);
    }

    static void insertOrUpdate(Realm realm, DrugDiseaseContraindication object, Map<RealmModel, Long> cache) {
        realm.copy(object);
    }

    static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        objects.forEachRemaining(realm::copy);
    }
}
