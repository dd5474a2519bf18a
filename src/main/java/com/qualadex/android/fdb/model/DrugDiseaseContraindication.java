/*
 * Realm row that pairs a generic drug id with a disease and a severity, both kept as free text.
 * The rows are filled from the drug_disease_contraindications path by RealmModelDownloader.
 */
package com.qualadex.android.fdb.model;

import com.qualadex.android.annotation.Api;
import com.qualadex.android.fdb.RealmModelDownloader;

import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.com_qualadex_android_fdb_model_DrugDiseaseContraindicationRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

/**
 * A disease in which a generic drug must not be used or needs care.
 */
@Api(path = "drug_disease_contraindications")
public class DrugDiseaseContraindication extends RealmObject implements RealmModelDownloader, com_qualadex_android_fdb_model_DrugDiseaseContraindicationRealmProxyInterface {

    /**
     * Indexed for Realm queries by drug id; disease and severity have no index.
     */
    @Index
    public long generic_drug_id;
    public String disease;
    public String severity;

    /**
     * Realm and the downloader both create rows through this public no-argument constructor.
     */
    public DrugDiseaseContraindication() {
        // Injects the Realm context only when the instance is a generated proxy.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Accessors of the Realm proxy interface. On an instance that Realm does not manage, they
     * touch only the field.
     */
    @Override
    public long realmGet$generic_drug_id() {
        return generic_drug_id;
    }

    @Override
    public void realmSet$generic_drug_id(long generic_drug_id) {
        this.generic_drug_id = generic_drug_id;
    }

    @Override
    public String realmGet$disease() {
        return disease;
    }

    @Override
    public void realmSet$disease(String disease) {
        this.disease = disease;
    }

    @Override
    public String realmGet$severity() {
        return severity;
    }

    @Override
    public void realmSet$severity(String severity) {
        this.severity = severity;
    }
}
