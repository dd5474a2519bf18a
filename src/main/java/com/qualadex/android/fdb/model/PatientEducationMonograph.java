/*
 * Realm row holding a generic drug's patient leaflet as a title plus a list of titled sections,
 * marked with the Api path "patient_education_monographs" and as a RealmModelDownloader. Its
 * accessor pairs implement the Realm proxy interface over the public fields.
 */
package com.qualadex.android.fdb.model;

import com.qualadex.android.annotation.Api;
import com.qualadex.android.fdb.RealmModelDownloader;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.com_qualadex_android_fdb_model_PatientEducationMonographRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

/**
 * The patient education leaflet of a generic drug, in sections.
 */
@Api(path = "patient_education_monographs")
public class PatientEducationMonograph extends RealmObject implements RealmModelDownloader, com_qualadex_android_fdb_model_PatientEducationMonographRealmProxyInterface {

    /**
     * Indexed key back to GenericDrug.id; as an index rather than a primary key, it does not
     * enforce one leaflet per drug.
     */
    @Index
    public long generic_drug_id;
    public String title;
    /**
     * A RealmList keeps insertion order, so sections read back in the order they were stored.
     */
    public RealmList<PatientEducationMonographSection> sections;

    public PatientEducationMonograph() {
        // Injects the Realm context only when the instance is a generated proxy.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public long realmGet$generic_drug_id() {
        return generic_drug_id;
    }

    @Override
    public void realmSet$generic_drug_id(long generic_drug_id) {
        this.generic_drug_id = generic_drug_id;
    }

    @Override
    public String realmGet$title() {
        return title;
    }

    @Override
    public void realmSet$title(String title) {
        this.title = title;
    }

    @Override
    public RealmList<PatientEducationMonographSection> realmGet$sections() {
        return sections;
    }

    @Override
    public void realmSet$sections(RealmList<PatientEducationMonographSection> sections) {
        this.sections = sections;
    }
}
