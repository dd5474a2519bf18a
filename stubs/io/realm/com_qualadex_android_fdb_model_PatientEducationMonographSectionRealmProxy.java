/*
 * Each method hands its object or JSON to Realm's copy, add or detach, ignoring the cache map
 * Realm's generated proxy consults.
 */
package io.realm;

import android.util.JsonReader;

import com.qualadex.android.fdb.model.PatientEducationMonographSection;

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
// PatientEducationMonographSection, whose objects the stand-in store (Realm) keeps.
public class com_qualadex_android_fdb_model_PatientEducationMonographSectionRealmProxy extends PatientEducationMonographSection implements RealmObjectProxy {

    static final class PatientEducationMonographSectionColumnInfo extends ColumnInfo {
    }

    static PatientEducationMonographSectionColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new PatientEducationMonographSectionColumnInfo();
    }

    static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return new OsObjectSchemaInfo();
    }

    static PatientEducationMonographSection copyOrUpdate(Realm realm, PatientEducationMonographSectionColumnInfo columnInfo, PatientEducationMonographSection object, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        return realm.copy(object);
    }

    /**
     * Realm's generated proxy returns null past maxDepth; this stub ignores depth.
     */
    static PatientEducationMonographSection createDetachedCopy(PatientEducationMonographSection object, int depth, int maxDepth, Map<RealmModel, CacheData<RealmModel>> cache) {
        return Realm.detach(object);
    }

    static PatientEducationMonographSection createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update) {
        return realm.add(json.toString(), PatientEducationMonographSection.class);
    }

    static PatientEducationMonographSection createUsingJsonStream(Realm realm, JsonReader reader) throws IOException {
        return realm.add(reader, PatientEducationMonographSection.class);
    }

    static void insert(Realm realm, PatientEducationMonographSection object, Map<RealmModel, Long> cache) {
        realm.copy(object);
    }

    static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        objects.forEachRemaining(realm::copy);
    }

    static void insertOrUpdate(Realm realm, PatientEducationMonographSection object, Map<RealmModel, Long> cache) {
        realm.copy(object);
    }

    static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        objects.forEachRemaining(realm::copy);
    }
}
