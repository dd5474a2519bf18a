/*
 * Rebuilds the drug reference database from the remote API. createDatabase wipes the local realm
 * file and its rows, asks each listed model class to download and save its own data, then derives
 * DrugSearch rows from the stored GenericDrug names. downloadModel is the shared fetch step that
 * turns one model's API path into a list of objects. createDatabase also sets the default Realm
 * configuration, with the same file name, module and schema version that FdbData uses.
 */
package com.qualadex.android.fdb;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.qualadex.android.Debug;
import com.qualadex.android.Utils;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.fdb.model.Classification;
import com.qualadex.android.fdb.model.CounselingMessage;
import com.qualadex.android.fdb.model.DispensableGeneric;
import com.qualadex.android.fdb.model.DrugDiseaseContraindication;
import com.qualadex.android.fdb.model.DrugDrugInteraction;
import com.qualadex.android.fdb.model.DrugSearch;
import com.qualadex.android.fdb.model.GenericDrug;
import com.qualadex.android.fdb.model.LabelWarningDrugLink;
import com.qualadex.android.fdb.model.PatientEducationMonograph;
import com.qualadex.android.fdb.model.PrecautionsGeriatric;
import com.qualadex.android.fdb.model.PrecautionsLactation;
import com.qualadex.android.fdb.model.PrecautionsPregnancy;
import com.qualadex.android.fdb.model.RealmString;
import com.qualadex.android.fdb.model.Route;
import com.qualadex.android.fdb.model.SideEffectLink;
import com.qualadex.android.network.NetworkClient;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmResults;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class FdbUtils {

    /**
     * downloadModel appends each model's Api path to this base to form the request URL.
     */
    private static final String FDB_API_BASE_URL = "https://reference-api.example/v1/apps/1/";

    /**
     * Order in which createDatabase downloads; each class must have a no-arg constructor and
     * implement RealmModelDownloader.
     */
    private static List<Class<? extends RealmObject>> sResources = new ArrayList<>();

    static {
        sResources.add(Route.class);
        sResources.add(PrecautionsGeriatric.class);
        sResources.add(Classification.class);
        sResources.add(DispensableGeneric.class);
        sResources.add(SideEffectLink.class);
        sResources.add(CounselingMessage.class);
        sResources.add(LabelWarningDrugLink.class);
        sResources.add(DrugDiseaseContraindication.class);
        sResources.add(PrecautionsLactation.class);
        sResources.add(PrecautionsPregnancy.class);
        sResources.add(DrugDrugInteraction.class);
        sResources.add(PatientEducationMonograph.class);
        sResources.add(GenericDrug.class);
    }

    @WorkerThread
    public static void createDatabase(@NonNull Context context) {
        Debug.v();
        long start = System.currentTimeMillis();
        Utils.checkOnWorkerThread();
        Context appContext = context.getApplicationContext();

        File dataFile = new File(appContext.getFilesDir(), FdbData.FDB_REALM);
        // delete() runs as a log argument, so the old file is removed whenever this line executes.
        Debug.v("Data file exits: %b, delete: %b", dataFile.exists(), dataFile.delete());

        Realm.init(appContext);

        RealmConfiguration realmConfig = new RealmConfiguration.Builder()
                .name(FdbData.FDB_REALM)
                .modules(new FdbData.FdbDataModel())
                .schemaVersion(5420L)
                .deleteRealmIfMigrationNeeded()
                .build();
        // From here on, Realm.getDefaultInstance anywhere in the process opens this database.
        Realm.setDefaultConfiguration(realmConfig);

        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> {
            // Clears every row in case any data is still present before the downloads start.
            r.deleteAll();
        });
        for (Class<? extends RealmObject> resource : sResources) {
            try {
                String tag = "content_sync_error ERROR";
                // A failed cast, constructor or download is caught below and logged, and the loop
                // moves on, so one failing resource does not stop the others.
                RealmModelDownloader downloader = (RealmModelDownloader) resource.newInstance();
                downloader.downloadAndSaveModel(context, realm);
                Debug.v("Resource %d %s", realm.where(resource).count(), resource.getSimpleName());
                // An empty table after download is only logged as an error; nothing is thrown and
                // the build continues.
                if (realm.where(resource).count() == 0) {
                    Debug.e(tag + " Resource %s was not downloaded", resource.getSimpleName());
                }
            } catch (Exception e) {
                Debug.e("content_sync_error ERROR Resource %s, exception: %s", resource.getSimpleName(), e);
            }
        }
        Debug.v("Database created time: %dms", System.currentTimeMillis() - start);

        Debug.v("Building search table");
        // Runs after the download loop because it reads the GenericDrug rows stored there.
        RealmResults<GenericDrug> drugs = realm.where(GenericDrug.class).findAll();
        int done = 0;
        int total = drugs.size();
        for (GenericDrug drug : drugs) {
            // done is incremented before the test, so progress is logged at 100, 200 and so on.
            if (++done % 100 == 0) {
                Debug.v("completed %d of %d", done, total);
            }
            // Generic names come first, then brand names; this one list is shared by every search
            // row made for this drug.
            RealmList<RealmString> strings = new RealmList<>();
            strings.addAll(drug.realmGet$genericNames());
            strings.addAll(drug.realmGet$brandNames());
            for (RealmString string : strings) {
                // One transaction per name; a drug with generic name A and brand name B yields
                // rows A and B, each linked to both strings.
                realm.executeTransaction(r -> {
                    DrugSearch drugSearch = r.where(DrugSearch.class).equalTo("name", string.realmGet$value()).findFirst();
                    if (drugSearch != null) {
                        // A row with the same name already exists, so it gains this drug's strings
                        // but keeps its first generic_drug_id.
                        drugSearch.realmGet$realm_strings().addAll(strings);
                    } else {
                        drugSearch = new DrugSearch();
                        drugSearch.realmSet$generic_drug_id(drug.realmGet$id());
                        drugSearch.realmSet$name(string.realmGet$value());
                        // True only when this string object is among the drug's generic names.
                        drugSearch.realmSet$is_generic(drug.realmGet$genericNames().contains(string));
                        drugSearch.realmSet$realm_strings(strings);
                        r.copyToRealm(drugSearch);
                    }
                });
            }
        }
        // Closes the instance opened for the whole build above.
        realm.close();
        Debug.v("Total time: %dms", System.currentTimeMillis() - start);
    }

    @Nullable
    public static <T extends RealmModelDownloader> List<T> downloadModel(@NonNull Context context, @NonNull Class<T> model) {
        Debug.v("Model: %s", model);
        List<T> result;
        try {
            // getAnnotation returns null for a model without Api; the resulting exception is
            // caught below and null is returned.
            String path = model.getAnnotation(Api.class).path();
            String content = new NetworkClient.Builder(context)
                    .setUrl(FDB_API_BASE_URL + path)
                    .buildAndRunSynchronously().content;
            JsonObject root = JsonParser.parseString(content).getAsJsonObject();
            // The array is read from the root key equal to the path, so a path p is fetched from
            // base plus p and read from root[p].
            JsonArray array = root.getAsJsonArray(path);
            Gson gson = new Gson();
            result = gson.fromJson(array, TypeToken.getParameterized(List.class, model).getType());
        } catch (Exception e) {
            Debug.v("Exception: %s", e);
            // Network, parse and missing-key failures all produce null instead of an exception, so
            // callers must check the result.
            result = null;
        }
        return result;
    }
}
