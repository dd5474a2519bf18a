package io.realm;

import com.qualadex.android.fdb.model.PatientEducationMonographSection;

// Stand-in for an accessor interface that Realm's annotation processor generates, for PatientEducationMonograph.
public interface com_qualadex_android_fdb_model_PatientEducationMonographRealmProxyInterface {

    long realmGet$generic_drug_id();

    void realmSet$generic_drug_id(long value);

    String realmGet$title();

    void realmSet$title(String value);

    RealmList<PatientEducationMonographSection> realmGet$sections();

    void realmSet$sections(RealmList<PatientEducationMonographSection> value);
}
