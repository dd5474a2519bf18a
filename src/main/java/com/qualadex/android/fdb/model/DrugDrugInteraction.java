/*
 * Realm row that links a generic drug id to an interacting drug named as a string, with a severity
 * and an explanatory text. RealmModelDownloader fills these rows from the drug_drug_interactions
 * path.
 */
package com.qualadex.android.fdb.model;

import com.qualadex.android.annotation.Api;
import com.qualadex.android.fdb.RealmModelDownloader;

import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.com_qualadex_android_fdb_model_DrugDrugInteractionRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

/**
 * Another drug (by name) that a generic drug interacts with, and the effect.
 */
@Api(path = "drug_drug_interactions")
public class DrugDrugInteraction extends RealmObject implements RealmModelDownloader, com_qualadex_android_fdb_model_DrugDrugInteractionRealmProxyInterface {

    /**
     * Indexed for Realm lookups by drug id. The other drug is matched only by its name string,
     * which has no index.
     */
    @Index
    public long generic_drug_id;
    public String name;
    public String severity;
    public String text;

    /**
     * The public no-argument constructor lets Realm and the downloader create instances of this
     * class.
     */
    public DrugDrugInteraction() {
        // Injects the Realm context only when the instance is a generated proxy.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Realm proxy interface accessors; an unmanaged instance uses them as plain getters and
     * setters of the public fields.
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
    public String realmGet$name() {
        return name;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public String realmGet$severity() {
        return severity;
    }

    @Override
    public void realmSet$severity(String severity) {
        this.severity = severity;
    }

    @Override
    public String realmGet$text() {
        return text;
    }

    @Override
    public void realmSet$text(String text) {
        this.text = text;
    }
}
