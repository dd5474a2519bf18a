/*
 * Holds the Realm configuration for the drug reference database and serves drug lookups and name
 * searches from it. initialize must run on a worker thread before getDrug, getRealmInstance or
 * searchDrug, since each of them opens Realm with the configuration it builds. When the stored
 * data version differs, it deletes the local realm file so that a bundled asset copy, if any,
 * becomes the new starting file.
 */
package com.qualadex.android.fdb;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.preference.PreferenceManager;

import com.qualadex.android.Debug;
import com.qualadex.android.Utils;
import com.qualadex.android.fdb.model.Classification;
import com.qualadex.android.fdb.model.CounselingMessage;
import com.qualadex.android.fdb.model.DispensableGeneric;
import com.qualadex.android.fdb.model.DrugDiseaseContraindication;
import com.qualadex.android.fdb.model.DrugDrugInteraction;
import com.qualadex.android.fdb.model.DrugSearch;
import com.qualadex.android.fdb.model.GenericDrug;
import com.qualadex.android.fdb.model.GenericDrugRoute;
import com.qualadex.android.fdb.model.LabelWarningDrugLink;
import com.qualadex.android.fdb.model.PatientEducationMonograph;
import com.qualadex.android.fdb.model.PatientEducationMonographSection;
import com.qualadex.android.fdb.model.PrecautionsGeriatric;
import com.qualadex.android.fdb.model.PrecautionsLactation;
import com.qualadex.android.fdb.model.PrecautionsPregnancy;
import com.qualadex.android.fdb.model.RealmString;
import com.qualadex.android.fdb.model.Route;
import com.qualadex.android.fdb.model.SideEffectLink;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.annotations.RealmModule;

import java.io.File;
import java.io.InputStream;

public class FdbData {

    /**
     * Created lazily by getInstance; the synchronized method keeps two threads from each creating
     * one.
     */
    private static FdbData instance;
    private static final String FDB_DATA_VERSION_UPGRADE_KEY = "fdb_data_version_upgrade_key";
    public static final String FDB_REALM = "fdb.realm";

    /**
     * Null until initialize builds it, so the query methods depend on initialize having run first.
     */
    private RealmConfiguration mConfiguration;

    private FdbData() {
        Debug.v();
    }

    public static synchronized FdbData getInstance() {
        if (instance == null) {
            instance = new FdbData();
        }
        return instance;
    }

    @NonNull
    public GenericDrug getDrug(long drugId) {
        // findFirstAsync returns a placeholder object at once and fills it in later, which is why
        // the result is never null; callers must wait until it has loaded before reading its
        // fields.
        return Realm.getInstance(mConfiguration).where(GenericDrug.class).equalTo("id", (drugId)).findFirstAsync();
    }

    /**
     * Each call opens a new Realm reference that the caller owns and must close.
     */
    public Realm getRealmInstance() {
        return Realm.getInstance(mConfiguration);
    }

    @SuppressLint("CommitPrefEdits")
    @WorkerThread
    public void initialize(@NonNull Context context) {
        Debug.v();
        long start = System.currentTimeMillis();
        Utils.checkOnWorkerThread();
        context = context.getApplicationContext();
        Realm.init(context);

        // Delete existing FDB data file from version/schemVersion upgrade
        Debug.v("Checking for upgrade.");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Falls back to -1 when nothing was stored, so a fresh install always takes the upgrade
        // branch below.
        long oldVersion = prefs.getLong(FDB_DATA_VERSION_UPGRADE_KEY, -1);
        long newVersion = 5420L;
        Debug.v("oldVersion: %d, newVersion: %d", oldVersion, newVersion);
        if (oldVersion != newVersion) {
            File dataFile = new File(context.getFilesDir(), FDB_REALM);
            // delete() is evaluated as a log argument, so the file is removed whenever this line
            // runs, whether or not anything is printed.
            Debug.v("Data file exits: %b, delete: %b", dataFile.exists(), dataFile.delete());
            // commit writes synchronously, so the new version is saved before the configuration is
            // built; the CommitPrefEdits suppression above covers this call.
            prefs.edit().putLong(FDB_DATA_VERSION_UPGRADE_KEY, newVersion).commit();
        }

        Debug.v("Setting up realm file from assets.");
        boolean seedFileProvided = false;
        // The stream is opened only to test whether the asset exists and is closed again right
        // away by try-with-resources.
        try (InputStream seedStream = context.getAssets().open(FDB_REALM)) {
            seedFileProvided = true;
        } catch (Exception e) {
            // No seed file bundled in the assets
        }
        Debug.v("Seed file provided: %b", seedFileProvided);
        RealmConfiguration.Builder configurationBuilder = new RealmConfiguration.Builder()
                .name(FDB_REALM)
                .modules(new FdbDataModel())
                .schemaVersion(5420L);
        if (seedFileProvided) {
            // Realm copies this asset into place only when no local file exists, which is why an
            // outdated file is deleted first.
            configurationBuilder.assetFile(FDB_REALM);
        }
        mConfiguration = configurationBuilder.build();

        Debug.v("Time: %dms", System.currentTimeMillis() - start);
    }

    public RealmResults<DrugSearch> searchDrug(String searchString) {
        RealmQuery<DrugSearch> query = Realm.getInstance(mConfiguration).where(DrugSearch.class);
        // Matches entries with any linked string containing the text, ignoring case; for example
        // "ASP" matches a value "aspirin".
        query.contains("realm_strings.value", searchString, Case.INSENSITIVE);
        if (TextUtils.isEmpty(searchString)) {
            // For empty text, results are further limited to rows marked as generic names.
            query.equalTo("is_generic", Boolean.TRUE);
        }
        // Async query sorted by name; the results fill in after the call returns.
        return query.findAllAsync().sort("name");
    }

    /**
     * Shared by FdbData and FdbUtils so both open the same set of model classes in the same file.
     */
    @RealmModule(classes = {
            Classification.class,
            CounselingMessage.class,
            DispensableGeneric.class,
            DrugDiseaseContraindication.class,
            DrugDrugInteraction.class,
            DrugSearch.class,
            GenericDrug.class,
            GenericDrugRoute.class,
            LabelWarningDrugLink.class,
            PatientEducationMonograph.class,
            PatientEducationMonographSection.class,
            PrecautionsGeriatric.class,
            PrecautionsLactation.class,
            PrecautionsPregnancy.class,
            RealmString.class,
            Route.class,
            SideEffectLink.class
    })
    public static class FdbDataModel {}
}
